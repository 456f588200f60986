/*
 * Mirrors PreferenceColor, but the persisted form is the decimal string of the value, so readers
 * of the shared preferences see a string. The XML default is kept as a string too and turned into
 * the int only in onSetInitialValue.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference holding an integer. It is persisted as a string, as FireworksRenderer reads its
 * number settings.
 */
public class PreferenceSlider extends Preference
{
	private int value = 0;

	public PreferenceSlider(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getValue()
	{
		return value;
	}

	public void setValue(int value)
	{
		this.value = value;
		// As a string, such as "12" for 12.
		persistString(Integer.toString(value));
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Left as text; parsed in onSetInitialValue.
		return a.getString(index);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// A stored or default string that is not a decimal integer, or a missing default, makes
		// parseInt throw; "12" gives 12 and is persisted again as "12".
		setValue(Integer.parseInt(restorePersistedValue ? getPersistedString(Integer.toString(value)) : (String)defaultValue));
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.value = value;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		// A state not of this class holds only the superclass's data.
		if (!(state instanceof SavedState))
		{
			super.onRestoreInstanceState(state);
			return;
		}
		super.onRestoreInstanceState(((SavedState)state).getSuperState());
		setValue(((SavedState)state).value);
	}

	static class SavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<SavedState> CREATOR = new PreferenceSliderSavedStateCreator();

		int value;

		SavedState(Parcel source)
		{
			super(source);
			// Same order as writeToParcel: superclass data, then the value.
			value = source.readInt();
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(value);
		}
	}
}
