/*
 * Checks two preference widgets and a drawable under Robolectric. PreferenceColor and
 * PreferenceSlider must get their values back from saved state after a round trip through a
 * Parcel, and TintedDrawable must draw its source shape in the tint at the right place.
 */
package valrarix._engine30;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class PreferenceTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private static <T> T throughParcel(Parcelable state, Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		// Reading starts at the current position, so it is rewound to 0 after the write; otherwise
		// the creator would read past the data.
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	@Test
	public void colorAndSliderValuesSurviveTheirSavedStateThroughAParcel() {
		PreferenceColor color = new PreferenceColor(context, null);
		// An alpha of 0x80, below full, shows that the alpha byte survives too.
		color.setColor(0x80ff4020);
		PreferenceColor newColor = new PreferenceColor(context, null);
		newColor.onRestoreInstanceState(throughParcel(color.onSaveInstanceState(), PreferenceColor.SavedState.CREATOR));
		assertEquals(0x80ff4020, newColor.getColor());

		PreferenceSlider slider = new PreferenceSlider(context, null);
		slider.setValue(7);
		PreferenceSlider newSlider = new PreferenceSlider(context, null);
		newSlider.onRestoreInstanceState(throughParcel(slider.onSaveInstanceState(), PreferenceSlider.SavedState.CREATOR));
		assertEquals(7, newSlider.getValue());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tintedDrawableDrawsTheSourceShapeInTheTintCentredAtThreeQuartersHeight() {
		ShapeDrawable source = new ShapeDrawable(new OvalShape());
		source.setIntrinsicWidth(10);
		source.setIntrinsicHeight(10);
		source.setBounds(0, 0, 10, 10);
		TintedDrawable tinted = new TintedDrawable(source);
		tinted.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
		// The drawable is 40 x 40 while the source keeps its own 10 x 10 size, centred across at x
		// 20 and three quarters of the way down at y 30.
		tinted.setBounds(0, 0, 40, 40);
		Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		tinted.draw(new Canvas(bitmap));

		// The circle spans x 15 to 25 and y 25 to 35
		assertEquals(Color.RED, bitmap.getPixel(20, 30));
		assertEquals(Color.RED, bitmap.getPixel(16, 30));
		// (15, 25) is a corner of the circle's bounding box, outside the circle, so it stays
		// transparent 0.
		assertEquals(0, bitmap.getPixel(15, 25));
		assertEquals(0, bitmap.getPixel(20, 20));
		assertEquals(0, bitmap.getPixel(20, 36));
	}
}
