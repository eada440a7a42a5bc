/*
 * Static helpers for the article list screens: showing and binding write buttons, opening the
 * writer for a board, and coloring search keywords inside a title. bindWriteButton themes the
 * button and attaches a WriteClickListener, whose click comes back to writeArticle, which builds a
 * WritingArticle and hands it to TabsController.openWriting.
 */
package com.naver.plug.cafe.ui.articles;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.tabs.TabsController;
import com.naver.plug.cafe.ui.write.model.WritingArticle;

public class ArticleUiHelper {
    /**
     * Shows or hides the button. Its click goes to TabsController.onWriteButtonClicked, which opens
     * the writer with no board chosen.
     */
    public static void setWriteButtonVisibility(View button, boolean visible) {
        button.setVisibility(visible ? View.VISIBLE : View.GONE);
        button.setOnClickListener(WriteButtonClickListener.getInstance());
    }

    public interface WriteListener {
        void onWrite();
    }

    public static void bindWriteButton(View button, int menuId, WriteListener listener) {
        GlinkSdkHolder.getTheme().applyBackground(button, R.drawable.cf_btn_flwrite);
        button.setOnClickListener(WriteClickListener.create(menuId, listener));
    }

    /**
     * Menu id 0 is turned into -1 before building, and the second builder argument is always -1,
     * so a menuId of 0 gives newBuilder(-1, -1) while 12 gives newBuilder(12, -1).
     */
    static void writeArticle(int menuId) {
        WritingArticle writingArticle = WritingArticle.newBuilder(
                (menuId == 0) ? -1 : menuId,
                -1
        ).build();
        TabsController.openWriting(writingArticle);
    }

    public static CharSequence highlightKeyword(String text, String keyword, int color) {
        final SpannableStringBuilder sb = new SpannableStringBuilder(text);
        // With a null or empty keyword the text comes back unstyled, still wrapped in a
        // SpannableStringBuilder.
        if (!TextUtils.isEmpty(keyword)) {
            // Both the text and the keyword are lowercased so matching ignores case, while the
            // spans go on the original text at the same offsets.
            String lowercaseTitle = text.toLowerCase();
            // The split is on single whitespace characters, so two spaces in a row yield an empty
            // word, which the next check skips.
            for (String word : TextUtils.split(keyword.toLowerCase(), "\\s")) {
                if (!TextUtils.isEmpty(word)) {
                    int start = TextUtils.indexOf(lowercaseTitle, word);
                    while (start != -1) {
                        sb.setSpan(new ForegroundColorSpan(color), start, start + word.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Searching resumes after the end of the previous match, so overlapping
                        // hits are not colored twice: the word "aa" colors 0-2 and 2-4 in "aaaa",
                        // but only 0-2 in "aaa".
                        start = TextUtils.indexOf(lowercaseTitle, word, start + word.length());
                    }
                }
            }
        }
        return sb;
    }
}
