/*
 * Parcelable subtype of LoungeUserProfile that adds no fields, so it reads and writes the same
 * parcel layout as its parent.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;

/** A member of a looking-for-group block. */
public class LfgUserProfile extends LoungeUserProfile {
    protected LfgUserProfile(Parcel in) {
        // The parent constructor reads userNo and nickname.
        super(in);
    }

    public static final Creator<LfgUserProfile> CREATOR = new Creator<LfgUserProfile>() {
        public LfgUserProfile createFromParcel(Parcel in) {
            return new LfgUserProfile(in);
        }

        public LfgUserProfile[] newArray(int size) {
            return new LfgUserProfile[size];
        }
    };
}
