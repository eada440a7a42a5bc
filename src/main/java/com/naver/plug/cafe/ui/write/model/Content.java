/*
 * Base for every piece of an article body, holding at most one of two loaded forms: a resolved
 * article from the server or a map read from saved JSON. Each constructor sets one and leaves the
 * other null, and toSaveMap turns whichever is present into the map that gets written out.
 */
package com.naver.plug.cafe.ui.write.model;

import android.os.Parcelable;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.model.PlugBase;

import java.util.HashMap;
import java.util.Map;

public abstract class Content extends PlugBase implements Parcelable {

    final Responses.ArticleProperty.ResolvedArticle resolvedArticle;

    final public Map<String, Object> content;

    public Content(Responses.ArticleProperty.ResolvedArticle resolved) {
        this.resolvedArticle = resolved;
        this.content = null;
    }

    public Content(Map<String, Object> content) {
        this.resolvedArticle = null;
        this.content = content;
    }

    /**
     * When the saved map is present, that map object itself is returned, so changes to the result
     * also change this item.
     */
    public Map<String, Object> toSaveMap() {
        Map<String, Object> saveMap;

        if (resolvedArticle != null) {
            saveMap = new HashMap<>();
            saveMap.put("mediaType", resolvedArticle.mediaType);
            saveMap.put("htmlTag", resolvedArticle.htmlTag);
            saveMap.put("param", resolvedArticle.param);
        } else if (content != null) {
            saveMap = content;
        } else {
            saveMap = new HashMap<>();
        }

        return saveMap;
    }

}
