/*
 * Parcelable lounge member holding a member number and nickname; the nickname is the only field
 * exposed through a getter.
 */
package com.naver.plug.moot.model.User;

import android.os.Parcel;
import android.os.Parcelable;

/** A lounge member as shown beside a post or comment. */
public class LoungeUserProfile implements Parcelable {
    long userNo;
    String nickname;

    public String getNickname() {
        return nickname;
    }

    /**
     * The read order (long userNo, then nickname) must stay in step with writeToParcel, or the
     * fields are swapped or misread.
     */
    protected LoungeUserProfile(Parcel in) {
        userNo = in.readLong();
        nickname = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(userNo);
        dest.writeString(nickname);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LoungeUserProfile> CREATOR = new Creator<LoungeUserProfile>() {
        public LoungeUserProfile createFromParcel(Parcel in) {
            return new LoungeUserProfile(in);
        }

        public LoungeUserProfile[] newArray(int size) {
            return new LoungeUserProfile[size];
        }
    };
}
