/*
 * Wraps android.util.Log with a fixed tag per instance; each getLogger call makes a new instance.
 */
package com.naver.plug.cafe.util;

import android.util.Log;

/** Debug log of the plug SDK, one tag per class. */
public class Logger {
    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger getLogger(String tag) {
        return new Logger(tag);
    }

    public void debug(String format, Object... args) {
        // Without args the text is logged as is, so a literal '%' in a plain message cannot make
        // String.format throw.
        Log.d(tag, args.length == 0 ? format : String.format(format, args));
    }

    public void error(Throwable t) {
        // A throwable with no message is logged with the text "null".
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }
}
