/*
 * Rebuilds PreferenceSlider.SavedState objects from a Parcel and creates typed arrays of them, as
 * the Android Parcelable.Creator contract requires.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

/* package */class PreferenceSliderSavedStateCreator implements Parcelable.Creator<PreferenceSlider.SavedState> {
  public PreferenceSlider.SavedState createFromParcel(Parcel in) {
    return new PreferenceSlider.SavedState(in);
  }

  public PreferenceSlider.SavedState[] newArray(int size) {
    return new PreferenceSlider.SavedState[size];
  }
}
