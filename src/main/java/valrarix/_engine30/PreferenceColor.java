/*
 * Keeps the colour in three places that setColor holds in step: the field, the persisted int, and
 * the SavedState parcel that carries it across a restore of the preference's state.
 */
package valrarix._engine30;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference holding an ARGB colour, persisted as an int.
 */
public class PreferenceColor extends Preference
{
	/**
	 * White until set; also the fallback when the XML default or persisted value is missing.
	 */
	private int color = 0xffffffff;

	public PreferenceColor(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public int getColor()
	{
		return color;
	}

	public void setColor(int color)
	{
		this.color = color;
		persistInt(color);
		// Lets the preference's view show the new colour.
		notifyChanged();
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, color);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue)
	{
		// Either way setColor stores the result, so an XML default is persisted on first use.
		setColor(restorePersistedValue ? getPersistedInt(color) : (Integer)defaultValue);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.color = color;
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
		setColor(((SavedState)state).color);
	}

	static class SavedState extends BaseSavedState
	{
		public static final Parcelable.Creator<SavedState> CREATOR = new PreferenceColorSavedStateCreator();

		int color;

		SavedState(Parcel source)
		{
			super(source);
			// Must read in the order writeToParcel writes: the superclass's data, then the colour.
			color = source.readInt();
		}

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(color);
		}
	}
}
