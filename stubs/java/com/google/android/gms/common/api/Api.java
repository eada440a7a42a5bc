// Stand-in for Google Play services sign-in (called members only).
package com.google.android.gms.common.api;

public class Api<O> {
    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
