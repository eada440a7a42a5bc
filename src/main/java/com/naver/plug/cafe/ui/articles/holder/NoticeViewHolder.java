/*
 * Binds one notice row: the notice's board name, its subject, and its write time relative to now.
 * The views are found once in the constructor and refilled on every bind.
 */
package com.naver.plug.cafe.ui.articles.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.util.RelativeTimeFormatter;

/** A notice row at the top of a list: its board, subject and date. */
public class NoticeViewHolder {
    private final TextView type;
    private final TextView subject;
    private final TextView date;

    public NoticeViewHolder(View view) {
        type = (TextView) view.findViewById(R.id.notice_type);
        subject = (TextView) view.findViewById(R.id.notice_subject);
        date = (TextView) view.findViewById(R.id.notice_date);
    }

    public void bind(Context context, Article article) {
        type.setText(article.menuName);
        subject.setText(article.subject);
        date.setText(RelativeTimeFormatter.formatTimeAgo(article.writeDateTimestamp));
    }
}
