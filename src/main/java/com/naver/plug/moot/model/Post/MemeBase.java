/*
 * Parcelable model of a meme's base picture, holding its number and image URL.
 */
package com.naver.plug.moot.model.Post;

import android.os.Parcel;
import android.os.Parcelable;

/** The template picture a meme is made on. */
public class MemeBase implements Parcelable {
    int memeBaseNo;
    String imageUrl;

    /**
     * Fields are read in the same order writeToParcel writes them: number, then URL.
     */
    protected MemeBase(Parcel in) {
        memeBaseNo = in.readInt();
        imageUrl = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(memeBaseNo);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MemeBase> CREATOR = new Creator<MemeBase>() {
        public MemeBase createFromParcel(Parcel in) {
            return new MemeBase(in);
        }

        public MemeBase[] newArray(int size) {
            return new MemeBase[size];
        }
    };
}
