/*
 * Rebuilds PreferenceColor.SavedState objects from a Parcel and creates typed arrays, as the
 * Android Parcelable.Creator contract requires.
 */
package valrarix._engine30;

import android.os.Parcel;
import android.os.Parcelable;

/* package */class PreferenceColorSavedStateCreator implements Parcelable.Creator<PreferenceColor.SavedState> {
  public PreferenceColor.SavedState createFromParcel(Parcel in) {
    return new PreferenceColor.SavedState(in);
  }

  public PreferenceColor.SavedState[] newArray(int size) {
    return new PreferenceColor.SavedState[size];
  }
}
