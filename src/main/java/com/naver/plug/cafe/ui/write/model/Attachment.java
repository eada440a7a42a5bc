/*
 * Base for media items whose upload state decides whether they still have to be attached.
 */
package com.naver.plug.cafe.ui.write.model;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.core.api.Response;

import java.util.Map;

public abstract class Attachment extends Content {

    public Response response;

    Attachment(Responses.ArticleProperty.ResolvedArticle resolved) {
        super(resolved);
    }

    Attachment(Map<String, Object> content) {
        super(content);
    }

    public void setResponse(Response response) {
        this.response = response;
    }

    /**
     * True only while no upload response is set and the item was built from neither a resolved
     * article nor a saved map.
     */
    boolean isNeedAttach() {
        return response == null && resolvedArticle == null && content == null;
    }

}
