/*
 * Reply models for cafe info, channels, menus, article lists, write info, banners, popups and
 * assorted status results. Most are plain fields whose initializers supply defaults such as -1
 * ids, true flags and empty lists. CafeInfoResponse hides "ko" channels unless the SDK allows
 * them, and it resolves channel ids only against that visible list. ArticleWriteInfo resolves its
 * menu by id and builds the editable content list once, either from the saved contents string or
 * from the resolved article list. HomeBanner implements Parcelable, so its constructor and
 * writeToParcel have to read and write the same fields in the same order.
 */
package com.naver.plug.cafe.api;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.naver.plug.cafe.model.Article;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.ui.write.model.Content;
import com.naver.plug.cafe.ui.write.model.ContentUtils;
import com.naver.plug.cafe.ui.write.model.Text;
import com.naver.plug.core.model.PlugBase;
import com.naver.plug.core.api.Response;
import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Responses {
    public static class CafeInfoResponse extends Response {
        public int cafeId;
        public String cafeName;
        public String cafeUrl;
        public String desc;
        public String cafeType;
        public String topCoverImageUrl;
        public String fullCoverImageUrl;
        public String iconImageUrl;
        public int memberCount;
        public boolean liveAuthority;   //라이브 권한
        public boolean live;
        /**
         * These menu ids start at -1 and keep that value when the reply does not set them.
         */
        public int noticeMenuId = -1;
        public int eventMenuId = -1;
        public int tipMenuId = -1;
        public boolean popularArticle;
        public boolean hasNewNoticeArticle;
        public long noticeUpdateTimestamp;
        public boolean hasNewEventArticle;
        public long eventUpdateTimestamp;
        /**
         * Starts at -1, which equals ChannelInfo.INVALID_CHANNEL_ID, so getChannel returns null
         * until a real id is set.
         */
        public int channelId = -1;
        /**
         * Kept private so callers reach channels only through the language filter in
         * getVisibleChannels.
         */
        private List<ChannelInfo> channels = Collections.emptyList();

        // Channels with the "ko" language code are left out unless the SDK allows them.
        List<ChannelInfo> getVisibleChannels() {
            if (GlinkSdkHolder.getInstance().isKoreanChannelAllowed()) {
                // When Korean channels are allowed, this returns the field itself rather than a
                // new list.
                return channels;
            }
            List<ChannelInfo> visibleChannels = new ArrayList<>();
            for (ChannelInfo channel : channels) {
                // "ko".equals is null-safe, so channels with a null langCode are kept; for
                // channels with codes [en, ko, ja] the result is [en, ja].
                if (!"ko".equals(channel.langCode))
                    visibleChannels.add(channel);
            }
            return visibleChannels;
        }

        public ChannelInfo getChannel() {
            // Looks up the reply's own channelId in the visible channels.
            return findChannel(channelId);
        }

        public ChannelInfo findChannel(int channelId) {
            // -1 returns null at once; otherwise the search covers only visible channels, so with
            // Korean not allowed the id of a "ko" channel also yields null.
            if (channelId != ChannelInfo.INVALID_CHANNEL_ID) {
                for (ChannelInfo channel : getVisibleChannels()) {
                    if (channel.channelId == channelId) {
                        return channel;
                    }
                }
            }
            return null;
        }

        public boolean isRestrictedCafe() {
            // Restricted only when cafeType is exactly "R"; null, "r" or any other value gives
            // false.
            return "R".equals(cafeType);
        }

    }

    public static class ChannelInfo extends PlugBase {
        /**
         * Used both as the default channelId and as the value findChannel treats as "no channel".
         */
        public static final int INVALID_CHANNEL_ID = -1;
        public String language;
        public int channelId = INVALID_CHANNEL_ID;
        String langCode;

        public String getLangCode() {
            return langCode;
        }

        public int getChannelId() {
            return channelId;
        }
    }

    public static class CafeSummaryResponse extends Response {
        public int cafeId;
        public String cafeName;
        public String cafeUrl;
        public String desc;
        public String topCoverImageUrl;
        public String iconImageUrl;
        public int memberCount;
        public int articleCount;
        public List<ManagerInfo> managers;
        public int todayVisitCount;
    }

    public static class ManagerInfo extends PlugBase {
        public String nickname;
    }

    public static class MenuListResponse extends Response {
        /**
         * Menus and metadata start non-null, so readers can iterate or read counts when the reply
         * omits them.
         */
        public List<Menu> menus = new ArrayList<>();
        public MenuCountMetadata metadata = new MenuCountMetadata();

        public static class MenuCountMetadata extends PlugBase {
            public String allPhotos;
            public String allPosts;
            public String allVideos;
        }
    }

    public static class MenuArticleListResponse extends Response {
        public Menu menu;
        public List<Article> articles = new ArrayList<>();
        public MenuArticleListMetadata metadata = new MenuArticleListMetadata();
        public List<Article> notices = new ArrayList<>();

        public static class MenuArticleListMetadata extends Responses {
            public boolean isLast;
            public boolean isLastPage;
            public int totalCount;
            public int lastArticleId;
        }
    }

    public static class StatusResponse extends Response {
        public boolean success;
    }

    public static class ResultTextResponse extends Response {
        public String result;
    }

    public static class SuccessResponse extends Response {
        public boolean success;
    }

    public static class NicknameCheckResponse extends Response {
        public String nickname;
        public boolean available;
        public int messageCode;
    }

    public static class ArticleWriteInfo extends Response {
        /**
         * Starts empty, so findMenu returns null instead of failing when the reply has no menus.
         */
        public List<Menu> menus = Collections.emptyList();
        public int articleId;
        public int menuId;
        public ArticleProperty property;
        private List<Content> contents;

        public Menu getMenu() {
            return findMenu(menuId);
        }

        public Menu findMenu(int menuId) {
            // -1 returns null without searching; otherwise the first menu whose getMenuId matches
            // wins.
            if (menuId != -1) {
                for (Menu menu : menus) {
                    if (menu.getMenuId() == menuId) {
                        return menu;
                    }
                }
            }
            return null;
        }

        // Builds the content list once; appends an empty text item when the list does not start with text.
        public List<Content> getContents() {
            // Built once and cached; later calls return the same list, so edits made to it by
            // callers persist.
            if (contents == null) {
                // property must be set before the first call, or this line throws
                // NullPointerException; the contents string takes priority over
                // resolvedArticleList.
                if (property.contents != null) {
                    contents = ContentUtils.parseSavedContents(property.contents);
                } else {
                    contents = ContentUtils.fromArticles(property.resolvedArticleList);
                }
                // The list from ContentUtils must accept add; for [Image] the result is [Image,
                // Text("")], for an empty list [Text("")], and a list already starting with Text
                // is left unchanged.
                if (contents.isEmpty() || !(contents.get(0) instanceof Text)) {
                    contents.add(new Text(""));
                }
            }
            return contents;
        }
    }

    public static class ArticleProperty extends PlugBase {
        public String subject;
        public String contents;
        /**
         * Starts empty and is consulted by getContents only when contents is null.
         */
        List<ResolvedArticle> resolvedArticleList = Collections.emptyList();

        public static class ResolvedArticle extends PlugBase {
            public String mediaType;
            public String htmlTag;
            public String thumbnail;
            public String param;
        }
    }

    public static class ArticleMenuResponse extends Response {
        public int menuId;
        public int articleId;
        public boolean success;
    }

    public static class ItemKeyResponse extends Response {
        public int index = 0;
        public String key;
    }

    public static class ImageAttachResponse extends Response {
        public String imagePath;
        public String attachfiles;
        public String imageHtmlTag;
    }

    public static class MovieAttachResponse extends Response {
        public String movieHtmlTag;
        public String attachmovielist;
    }

    public static class ReturnValueResponse extends Response {
        public String returnValue;
        public boolean success;
    }

    public static class WriteResultResponse extends Response {
        public String returnValue;
        public boolean success;
    }

    public static class ModifyResultResponse extends Response {
        public String returnValue;
        public boolean success;
    }

    public static class ActionResultResponse extends Response {
        public String returnValue;
        public boolean success;
    }

    public static class CommentWritableResponse extends Response {
        public boolean commentWritable;
        /**
         * Defaults to true, so a reply that does not set it treats the user as a member.
         */
        public boolean isCafeMember = true;
    }

    public static class BannersResponse extends Response {
        /**
         * Layout codes compared with layout; the portrait forms of 1 and 2 are those values plus
         * 100 (101, 102), and 103 has no non-portrait counterpart among these constants.
         */
        public static final int FULL_BANNERS_LAYOUT = 1;
        public static final int MAIN_AND_BANNERS_LAYOUT = 2;
        public static final int FULL_BANNERS_LAYOUT_FOR_PORTRAIT = 101;
        public static final int MAIN_AND_BANNERS_LAYOUT_FOR_PORTRAIT = 102;
        public static final int BANNERS_LAYOUT_FOR_PORTRAIT = 103;
        public int layout;
        public List<HomeBanner> mains = new ArrayList<>();
        public List<HomeBanner> banners = new ArrayList<>();

        public static class HomeBanner extends PlugBase implements Parcelable {
            public String imageUrl;
            public String mediaType;
            public String videoId;
            /**
             * -1 is kept when the banner does not point to an article.
             */
            public int articleId = -1;
            public int index;
            public String appScheme;
            public String androidLink;
            public String iosLink;
            public String iosScheme;

            public HomeBanner() {}

            /**
             * Reads the fields in exactly the order writeToParcel writes them; changing the order
             * on one side only would put values into the wrong fields.
             */
            HomeBanner(Parcel in) {
                imageUrl = in.readString();
                mediaType = in.readString();
                videoId = in.readString();
                articleId = in.readInt();
                index = in.readInt();
                appScheme = in.readString();
                androidLink = in.readString();
                iosLink = in.readString();
                iosScheme = in.readString();
            }

            public boolean isMovie() {
                // Exact, null-safe match on "M"; a mediaType that is neither "M" nor "I" makes
                // both isMovie and isImage false.
                return TextUtils.equals(mediaType, "M");
            }

            public boolean isImage() {
                return TextUtils.equals(mediaType, "I");
            }

            @Override
            public int describeContents() {
                // 0 tells Android the parcel holds no special objects such as file descriptors.
                return 0;
            }

            /**
             * Parcelable requires this public static CREATOR field for Android to rebuild banners
             * from a Parcel and to allocate arrays of them.
             */
            public static final Parcelable.Creator<HomeBanner> CREATOR = new Parcelable.Creator<HomeBanner>() {
                @Override
                public HomeBanner createFromParcel(Parcel in) {
                    return new HomeBanner(in);
                }

                @Override
                public HomeBanner[] newArray(int size) {
                    return new HomeBanner[size];
                }
            };

            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // Field order here must match the Parcel constructor one to one.
                parcel.writeString(imageUrl);
                parcel.writeString(mediaType);
                parcel.writeString(videoId);
                parcel.writeInt(articleId);
                parcel.writeInt(index);
                parcel.writeString(appScheme);
                parcel.writeString(androidLink);
                parcel.writeString(iosLink);
                parcel.writeString(iosScheme);
            }
        }
    }

    public static class VideoPlayResponse extends Response {
        public boolean success;
        /**
         * Defaults to true, so a reply that does not set it is treated as fully encoded.
         */
        public boolean isEncodingComplete = true;
        public String playUrl;
    }

    public static class MemberProfileResponse extends Response {
        public String memberId;
        public String memberLevelName;
        public String profileImage;
        public String nickname;
        public int cafeId;
        public boolean live;
        public int visitCount;
        public List<Article> articles = new ArrayList<>();
        public MemberActivityCount count = new MemberActivityCount();

        public static class MemberActivityCount extends Responses {
            public int comment;
            public int like;
            public int live;
            public int write;
        }
    }

    public static class ArticlePageResponse extends Response {
        public List<Article> articles = new ArrayList<>();
        public ArticlePageMetadata metadata = new ArticlePageMetadata();

        public static class ArticlePageMetadata extends Responses {
            public boolean isLastPage;
            public boolean lastPage;
            public int totalCount;
            public int nextOffset;
        }
    }

    public static class EmptyResponse extends Response {

    }

    public static class PopupListResponse extends Response {
        /**
         * Starts as an empty list so a reply without popups can be iterated directly.
         */
        public List<PopupItem> data = new ArrayList<>();

        public static class PopupItem extends PlugBase {
            public int id;
            public String popupType;
            public boolean stopOption;
            /**
             * Starts non-null so the getters on details can be called even when the reply omits
             * them.
             */
            public PopupDetails details = new PopupDetails();

            public static class PopupDetails extends Responses {
                /**
                 * Package-private fields that code outside this package reads only through the
                 * getters below.
                 */
                String title;
                String image;
                String content;
                String theme;
                int postNo;
                String targetType;
                String target;

                public String getTitle() {
                    return title;
                }

                public String getContent() {
                    return content;
                }

                public String getTheme() {
                    return theme;
                }

                public String getImage() {
                    return image;
                }

                public String getTargetType() {
                    return targetType;
                }

                public String getTarget() {
                    return target;
                }

                public int getPostNo() {
                    return postNo;
                }
            }
        }
    }
}
