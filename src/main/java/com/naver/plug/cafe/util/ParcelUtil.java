package com.naver.plug.cafe.util;

import android.os.Parcel;

/** Parcel values that may be null: a presence flag, then the value. */
public class ParcelUtil {
    public static Long readNullableLong(Parcel in) {
        return in.readByte() == 0 ? null : in.readLong();
    }

    public static void writeNullableLong(Parcel dest, Long value) {
        dest.writeByte((byte) (value == null ? 0 : 1));
        if (value != null) {
            dest.writeLong(value);
        }
    }
}
