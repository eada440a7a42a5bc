package com.naver.plug.cafe.model;

import com.naver.plug.core.model.PlugBase;

/** An article in a board's list. */
public class Article extends PlugBase {
    public int articleId;
    public String subject;
}
