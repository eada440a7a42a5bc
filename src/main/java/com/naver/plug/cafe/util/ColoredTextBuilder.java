/*
 * Appends parts to one SpannableStringBuilder, each covered by its own ForegroundColorSpan, and
 * returns that builder itself as the text.
 */
package com.naver.plug.cafe.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/** Builds a text of parts, each in its own colour. */
public class ColoredTextBuilder {
    private final SpannableStringBuilder text = new SpannableStringBuilder();

    public ColoredTextBuilder append(String part, int color) {
        int start = text.length();
        text.append(part);
        // The span is exclusive at both ends, so a part appended right after does not take on this
        // colour.
        text.setSpan(new ForegroundColorSpan(color), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        return text;
    }
}
