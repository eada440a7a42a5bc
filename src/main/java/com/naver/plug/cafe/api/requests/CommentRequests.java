package com.naver.plug.cafe.api.requests;

import com.naver.plug.core.api.Response;
import com.naver.plug.core.model.PlugBase;

/** Comments of articles. */
public class CommentRequests {
    /** The answer to a comment write: success and the article's comment count after it. */
    public static class CommentResponse extends Response {
        public boolean success;
        public CommentResult result;

        public static class CommentResult extends PlugBase {
            public Count count;
        }

        public static class Count extends PlugBase {
            public int total;
        }
    }
}
