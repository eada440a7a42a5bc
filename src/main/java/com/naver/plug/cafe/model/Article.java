/*
 * Plain fields for one article row in a list. ArticleViewHolder and NoticeViewHolder read them,
 * and CommentInputPresenter builds one that carries only articleId.
 */
package com.naver.plug.cafe.model;

import com.naver.plug.core.model.PlugBase;

/** An article in a board's list. */
public class Article extends PlugBase {
    public int articleId;
    public int menuId;
    public String menuName;
    public String subject;
    public String writerNickname;
    public long writeDateTimestamp;
    public int readCount;
    public int commentCount;
    public int likeCount;
    public boolean likeIt;
}
