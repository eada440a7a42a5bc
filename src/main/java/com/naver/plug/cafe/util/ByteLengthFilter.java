/*
 * Limits an edited text to maxBytes, counting a char below 0x80 as one byte and any other char as
 * two. filter() takes the budget left outside the replaced range and keeps typed chars from the
 * left while they fit.
 */
package com.naver.plug.cafe.util;

import android.text.InputFilter;
import android.text.Spanned;

/** Keeps a text within a number of bytes: a character past ASCII counts two (a Korean syllable). */
public class ByteLengthFilter implements InputFilter {
    private final int maxBytes;

    public ByteLengthFilter(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The replaced span dstart..dend is left out of the count, because the new input takes its
        // place.
        int room = maxBytes - bytes(dest, 0, dstart) - bytes(dest, dend, dest.length());
        int keep = start;
        while (keep < end && room - bytes(source, keep, keep + 1) >= 0) {
            room -= bytes(source, keep, keep + 1);
            keep++;
        }
        // null accepts the input unchanged; otherwise the prefix that fits is kept, e.g. with room
        // 3 the input "가나" keeps "가".
        return keep == end ? null : source.subSequence(start, keep);
    }

    private static int bytes(CharSequence text, int start, int end) {
        int count = 0;
        for (int i = start; i < end; i++) {
            count += text.charAt(i) < 0x80 ? 1 : 2;
        }
        return count;
    }
}
