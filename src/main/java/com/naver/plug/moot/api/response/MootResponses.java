package com.naver.plug.moot.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.ArrayList;
import java.util.List;

/** Answers of the lounge ("moot") API. */
public class MootResponses {
    public static class NullResponse extends Response {
    }

    /** The lounge a post is written in. */
    public static class MootCommunityInfo extends Response {
    }

    public static class MootLoungesResponse extends Response {
        public List<Lounge> data = new ArrayList<>();
    }
}
