/*
 * Data holders for server replies, mostly plain public fields, with a few helpers that choose or
 * derive values. The config classes pick the login path and API base address according to the
 * SDK's staging and SSL flags. The article detail and draft replies turn their saved contents
 * string into a list of Content items on first request and keep that list. The reaction reply
 * looks up the entry of type "like" in its reaction list to answer whether the user reacted and
 * how many reactions there are.
 */
package com.naver.plug.cafe.api;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ContentUtils;
import com.naver.plug.core.model.PlugBase;
import com.naver.plug.core.api.Response;

import java.util.Collections;
import java.util.List;

public class ApiModels {

    /**
     * Server settings, split into connection (the API base address) and optional (login path,
     * finish path and video list).
     */
    public static class ServerConfigResponse extends Response {
        public ConnectionConfig connection;
        public OptionalConfig optional;

        public static class OptionalConfig {
            public ApiPaths apis;
        }

        public static class ApiPaths {
            private String login;
            private String login_stg;
            public String finish_path;
            public List<String> video;

            // Staging builds use the staging login path.
            public String getLoginUrl() {
                return GlinkSdkHolder.isStaging() ? login_stg : login;
            }
        }

        public static class ConnectionConfig {
            public ApiUrl apis;
        }

        public static class ApiUrl {
            private String url;
            private String ssl;

            public String getApiUrl() {
                // Returns the ssl field when GlinkSdkHolder.useSsl() is true, otherwise the url
                // field, so the SDK flag is read on every call and the result can change if the
                // flag changes.
                return GlinkSdkHolder.useSsl() ? ssl : url;
            }
        }
    }

    public static class SnsLinkResponse extends PlugBase {
        public SnsAccount rtn_data;
        String rtn_msg;
        public boolean isSuccess() {
            // Matches rtn_msg against LOGIN_SUCCESS ignoring case, so "Success" and "SUCCESS" both
            // count; a null rtn_msg gives false because equalsIgnoreCase returns false for a null
            // argument.
            return LOGIN_SUCCESS.equalsIgnoreCase(rtn_msg);
        }

        public static class SnsAccount {
            public String id;
            public String mode;
            public String sns_cd;
            public String token;
        }
    }

    /**
     * Shared marker for SnsLinkResponse.isSuccess; being static, it can be declared after the
     * nested class that reads it.
     */
    private static final String LOGIN_SUCCESS = "success";

    public static class ArticleDetailResponse extends Response {
        public String subject;
        public String contents;
        public boolean isLikeable; // 좋아요 가능 여부
        public String likeAuthDesc;
        public String linkUrl;
        public int articleId;
        public int menuId;
        public String menuName;
        public String writerNickname;
        public String writerProfileImageUrl;
        public String writeDateTime;
        public int readCount;
        public boolean isCommentWritable;
        public String commentAuthDesc;
        public String writerId;
        public int writerMemberLevel;
        public String writerMemberTypeName;
        public boolean isWriter; // 현재 접속자가 글 쓴이인지
        public int cafeMemberLevel;
        public int channelId;

        /**
         * The Expose flags mark this cache as outside the serialized form; it is built from
         * contents only when getItems runs.
         */
        @Expose(deserialize = false, serialize = false)
        private List<Content> items;

        public List<Content> getItems() {
            // The first call parses contents and keeps the result, and later calls return that
            // same list even if contents was changed in between; the parse runs again only while
            // the result is still null.
            if (items == null) {
                items = ContentUtils.parseSavedContents(contents);
            }
            return items;
        }

    }


    public static class ArticleDraftResponse extends Response {
        public String subject;
        public String contents;
        @Expose(deserialize = false, serialize = false)
        private List<Content> items;

        public List<Content> getItems() {
            // Same lazy parse and cache as ArticleDetailResponse.getItems, built from this draft's
            // contents.
            if (items == null) {
                items = ContentUtils.parseSavedContents(contents);
            }
            return items;
        }
    }

    public static class ReactionResponse extends Response {
        /**
         * Starts as an empty list, so a reply that never sets it reports not reacted and a count
         * of 0.
         */
        List<Reaction> reactions = Collections.emptyList();
        public String contentsId;
        public String guestToken;
        public String timestamp;

        public boolean isReacted() {
            Reaction likeReaction = findLikeReaction();
            // True only when a "like" entry exists and its isReacted flag is set; other reaction
            // types never count.
            return likeReaction != null && likeReaction.isReacted;
        }

        public int getCount() {
            Reaction likeReaction = findLikeReaction();
            // For reactions [{type "like", count 3}, {type "sad", count 5}] this returns 3; with
            // no "like" entry it returns 0.
            return likeReaction != null ? likeReaction.count : 0;
        }

        /**
         * Linear scan that returns the first entry whose reactionType equals "like" through the
         * null-safe TextUtils.equals; any later "like" entries are ignored.
         */
        private Reaction findLikeReaction() {
            for (Reaction reaction : reactions) {
                if (TextUtils.equals(reaction.reactionType, "like")) {
                    return reaction;
                }
            }
            return null;
        }

        public static class Reaction extends PlugBase {
            public int count;
            String reactionType;
            boolean isReacted;
        }
    }

    public static class ReactionCountResponse extends Response {
        public int count;
        public String contentsId;
        public boolean isReacted;
    }

    public static class ImageInfo extends Response {
        public String fileName;
        public String url;
        public String thumbnail;
        public int index;
        public int fileSize;
        public int height;
        public int width;
        public int animatedCnt;
        public String colorSpace;
        public String path;
    }
}
