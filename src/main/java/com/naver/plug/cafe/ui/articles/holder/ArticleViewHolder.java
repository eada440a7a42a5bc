/*
 * Binds one article row in a list. The constructor looks up the six text views once, so a recycled
 * row only needs bind. The read-count visibility is set on every bind, so a reused row never keeps
 * the state it had for another cafe type.
 */
package com.naver.plug.cafe.ui.articles.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.ui.articles.ArticleUiHelper;
import com.naver.plug.cafe.util.RelativeTimeFormatter;

/** An article row: subject (a search's words coloured), writer, date, reads, comments and likes. */
public class ArticleViewHolder {
    private final TextView subject;
    private final TextView writer;
    private final TextView date;
    private final TextView readCount;
    private final TextView commentCount;
    private final TextView likeCount;

    public ArticleViewHolder(View view) {
        subject = (TextView) view.findViewById(R.id.subject);
        writer = (TextView) view.findViewById(R.id.writer_nickname);
        date = (TextView) view.findViewById(R.id.date);
        readCount = (TextView) view.findViewById(R.id.read_count);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        likeCount = (TextView) view.findViewById(R.id.like_count);
    }

    /** A restricted cafe ("R") hides how often an article was read. */
    public void bind(Context context, Article article, String query, String cafeType) {
        // Search words are coloured with the SDK theme colour, through
        // ArticleUiHelper.highlightKeyword.
        subject.setText(ArticleUiHelper.highlightKeyword(article.subject, query, GlinkSdkHolder.getTheme().themeColor));
        writer.setText(article.writerNickname);
        // writeDateTimestamp is formatted as time relative to now, by
        // RelativeTimeFormatter.formatTimeAgo.
        date.setText(RelativeTimeFormatter.formatTimeAgo(article.writeDateTimestamp));
        readCount.setText(context.getString(R.string.count_format, article.readCount));
        // The count text is still filled in, so only the visibility changes between cafe types.
        readCount.setVisibility("R".equals(cafeType) ? View.GONE : View.VISIBLE);
        commentCount.setText(context.getString(R.string.article_comments_count, article.commentCount));
        likeCount.setText(context.getString(R.string.like_article_count_txt, article.likeCount));
        // Activated mirrors whether the user liked the article, which lets the layout style the
        // like count.
        likeCount.setActivated(article.likeIt);
    }
}
