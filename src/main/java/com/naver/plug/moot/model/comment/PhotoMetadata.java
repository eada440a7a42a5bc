/*
 * Parcelable pair of pixel dimensions for attached media, written and read as two ints: width,
 * then height.
 */
package com.naver.plug.moot.model.comment;

import android.os.Parcel;
import android.os.Parcelable;

/** Size of an attached photo or video still. */
public class PhotoMetadata implements Parcelable {
    int width;
    int height;

    /**
     * The read order must match writeToParcel exactly, or width and height are exchanged.
     */
    protected PhotoMetadata(Parcel in) {
        width = in.readInt();
        height = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotoMetadata> CREATOR = new Creator<PhotoMetadata>() {
        public PhotoMetadata createFromParcel(Parcel in) {
            return new PhotoMetadata(in);
        }

        public PhotoMetadata[] newArray(int size) {
            return new PhotoMetadata[size];
        }
    };
}
