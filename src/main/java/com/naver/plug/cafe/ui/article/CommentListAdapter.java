package com.naver.plug.cafe.ui.article;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentCounter;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentListResponse.CommentPage;
import com.naver.plug.cafe.api.requests.CommentRequests.CommentResponse;
import com.naver.plug.cafe.api.requests.LikeRequests;
import com.naver.plug.cafe.api.requests.comment.model.CommentItem;
import com.naver.plug.cafe.ui.article.viewholder.RecyclableViewHolder;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentImpl;
import com.naver.plug.ui.article.detail.ArticleDetailFragmentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the article detail screen: the article (or, on the replies screen, the parent comment),
 * a row that loads the earlier page while there is one, then the comments oldest first. Taps go to
 * the screen's view.
 */
public class CommentListAdapter extends BaseAdapter {
    private static final int HEADER = 0;
    private static final int MORE = 1;
    private static final int COMMENT = 2;

    private final Context context;
    private final ArticleDetailFragmentView view;
    private final boolean articleMode;
    private ApiModels.ArticleDetailResponse article;
    private CommentItem parentComment;
    private final List<CommentItem> comments = new ArrayList<>();
    private int prevPage;
    private int commentCount;
    private int likeCount;
    private boolean liked;

    public CommentListAdapter(Context context, ArticleDetailFragmentView view, boolean articleMode) {
        this.context = context;
        this.view = view;
        this.articleMode = articleMode;
    }

    /** A newly loaded article: its comments are loaded again. */
    public void setArticle(ApiModels.ArticleDetailResponse article, Responses.CafeInfoResponse cafeInfo) {
        this.article = article;
        comments.clear();
        prevPage = 0;
        notifyDataSetChanged();
    }

    public void setParentComment(CommentItem parentComment) {
        this.parentComment = parentComment;
        comments.clear();
        prevPage = 0;
        notifyDataSetChanged();
    }

    /** A loaded page is older than the comments shown, so it goes before them. */
    public void addComments(CommentPage page) {
        comments.addAll(0, page.commentList);
        prevPage = page.pageModel.prevPage;
        setCount(page.count);
        notifyDataSetChanged();
    }

    public void addComment(CommentResponse response) {
        comments.add(response.result.comment);
        setCount(response.result.count);
        notifyDataSetChanged();
    }

    public void updateComment(CommentItem comment) {
        if (parentComment != null && parentComment.commentNo == comment.commentNo) {
            parentComment = comment;
        }
        for (int i = 0; i < comments.size(); i++) {
            if (comments.get(i).commentNo == comment.commentNo) {
                comments.set(i, comment);
            }
        }
        notifyDataSetChanged();
    }

    public void removeComment(CommentResponse response) {
        updateComment(response.result.comment);
        setCount(response.result.count);
    }

    /** The replies screen changed a thread: its root comment and the article's count follow. */
    public void applyCommentChange(ArticleDetailFragmentImpl.ArticleCommentChange change) {
        updateComment(change.comment);
        setCount(change.count);
    }

    public void applyLikeResult(LikeRequests.LikeResult result) {
        likeCount = result.count;
        liked = result.isReacted;
        notifyDataSetChanged();
    }

    /** A tap on the article opens its link, if it has one. */
    public void handleArticleClick(Context context, int articleId) {
        if (article != null && !TextUtils.isEmpty(article.linkUrl)) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(article.linkUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** A tap on a comment: its replies open (on the replies screen: a reply to it). */
    public void handleCommentClick(Context context, CommentItem comment) {
        if (!comment.deleted) {
            view.onReplyClick(comment, false);
        }
    }

    public CommentItem getComment(int position) {
        Object item = getItem(position);
        return item instanceof CommentItem ? (CommentItem) item : null;
    }

    public List<CommentItem> getComments() {
        return comments;
    }

    public void refreshVisibleItems(ListView listView, int first, int last) {
        for (int i = first; i <= last && i >= 0; i++) {
            View row = listView.getChildAt(i - first);
            if (row != null) {
                getView(i, row, listView);
            }
        }
    }

    private void setCount(CommentCounter count) {
        if (count != null) {
            commentCount = count.total;
        }
    }

    private boolean hasHeader() {
        return articleMode ? article != null : parentComment != null;
    }

    @Override
    public int getCount() {
        return (hasHeader() ? 1 : 0) + (prevPage > 0 ? 1 : 0) + comments.size();
    }

    @Override
    public Object getItem(int position) {
        if (hasHeader() && position-- == 0) {
            return articleMode ? article : parentComment;
        }
        if (prevPage > 0 && position-- == 0) {
            return null;
        }
        return position >= 0 && position < comments.size() ? comments.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        return item == null ? MORE : item == article && articleMode ? HEADER : COMMENT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        LayoutInflater inflater = LayoutInflater.from(context);
        if (type == HEADER) {
            View row = convertView != null ? convertView : inflater.inflate(R.layout.item_article_header, parent, false);
            bindArticle(row);
            return row;
        }
        if (type == MORE) {
            TextView row = (TextView) (convertView != null ? convertView : inflater.inflate(R.layout.item_article_comments_header, parent, false));
            row.setText(articleMode ? R.string.comments_more_view : R.string.replies_more_view);
            row.setOnClickListener(v -> view.onLoadMore(prevPage, prevPage));
            return row;
        }
        CommentHolder holder = convertView != null ? (CommentHolder) convertView.getTag() : new CommentHolder(inflater.inflate(R.layout.item_article_comment, parent, false));
        holder.bind((CommentItem) getItem(position), position);
        return holder.row;
    }

    private void bindArticle(View row) {
        ((TextView) row.findViewById(R.id.subject)).setText(article.subject);
        TextView writer = (TextView) row.findViewById(R.id.writer_nickname);
        writer.setText(article.writerNickname);
        writer.setOnClickListener(v -> view.onAuthResult(article.writerId, article.isWriter));
        ArticleDetailFragmentView.setStaffIconResource((ImageView) row.findViewById(R.id.staff_image), article.writerMemberLevel);
        ((TextView) row.findViewById(R.id.write_date)).setText(article.writeDateTime);
        ((TextView) row.findViewById(R.id.read_count)).setText(context.getString(R.string.count_format, article.readCount));
        TextView contents = (TextView) row.findViewById(R.id.contents);
        contents.setText(text(article));
        contents.setOnClickListener(v -> view.onArticleClick());
        row.findViewById(R.id.more_actions).setOnClickListener(v -> view.showArticleMenu(v));
        TextView like = (TextView) row.findViewById(R.id.like_count);
        like.setText(context.getString(R.string.like_article_count_txt, likeCount));
        like.setActivated(liked);
        like.setOnClickListener(v -> view.onLikeClick());
        ((TextView) row.findViewById(R.id.comment_count)).setText(context.getString(R.string.article_comments_count, commentCount));
    }

    /** The article's text blocks, one paragraph each. */
    static String text(ApiModels.ArticleDetailResponse article) {
        StringBuilder text = new StringBuilder();
        for (Content item : article.getItems()) {
            if (item instanceof Text) {
                text.append(text.length() > 0 ? "\n" : "").append(((Text) item).getText());
            }
        }
        return text.toString();
    }

    /** One comment row; recycled rows let go of the comment they showed. */
    private class CommentHolder implements RecyclableViewHolder {
        final View row;
        final TextView writer;
        final TextView date;
        final TextView text;
        final TextView reply;
        final View more;
        CommentItem comment;

        CommentHolder(View row) {
            this.row = row;
            writer = (TextView) row.findViewById(R.id.writer_nickname);
            date = (TextView) row.findViewById(R.id.date);
            text = (TextView) row.findViewById(R.id.text);
            reply = (TextView) row.findViewById(R.id.reply);
            more = row.findViewById(R.id.more_actions);
            row.setTag(this);
        }

        void bind(CommentItem item, int position) {
            comment = item;
            writer.setText(item.userName);
            date.setText(item.writeDate);
            String replyTo = TextUtils.isEmpty(item.replyToUserName) ? "" : "@" + item.replyToUserName + " ";
            text.setText(item.deleted ? context.getString(R.string.deleted_comment) : replyTo + item.content);
            boolean thread = articleMode || item != parentComment;
            reply.setVisibility(item.deleted || !thread ? View.GONE : View.VISIBLE);
            reply.setText(articleMode && item.replyCount > 0 ? context.getString(R.string.reply) + " " + item.replyCount : context.getString(R.string.reply));
            reply.setOnClickListener(v -> view.onReplyClick(position, true));
            more.setVisibility(item.isWriter && !item.deleted ? View.VISIBLE : View.GONE);
            more.setOnClickListener(v -> view.showCommentMenu(v, comment));
            row.setOnClickListener(v -> view.writeComment(comment));
        }

        @Override
        public void recycle() {
            comment = null;
        }
    }
}
