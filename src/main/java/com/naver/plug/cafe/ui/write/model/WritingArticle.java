/*
 * Editable article draft holding a menu, an article id, a subject and an ordered list of Content
 * items. It is built through Builder, updated from server write info, checked before saving, and
 * serialized to JSON. A menuId or articleId of -1 means unset, and an articleId of -1 marks a new
 * article, which decides how updateFrom treats server data. Attachments are viewed in pages of
 * attachmentsPerPage, counting every Attachment in contents, and toJson keeps the editor's item
 * order.
 */
package com.naver.plug.cafe.ui.write.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.GsonBuilder;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.Menu;
import com.naver.plug.cafe.util.JsonValues;
import com.naver.plug.cafe.util.TextValidator;
import com.naver.plug.cafe.util.UriUtil;
import com.naver.plug.core.model.PlugBase;
import com.naver.plug.moot.api.response.MootResponses;
import com.naver.plug.moot.ui.write.model.MootPhoto;
import com.naver.plug.moot.ui.write.model.MootVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class WritingArticle extends PlugBase implements Parcelable {

    /**
     * -1 means no menu is chosen; getSaveErrorMessage reports this before any other problem.
     */
    private int menuId = -1;

    /**
     * -1 means the article has not been posted yet; see isNewArticle.
     */
    private int articleId = -1;

    private String subject;

    private List<Content> contents = new ArrayList<>();

    /**
     * getPageCount divides by this value and getAttachmentPage steps by it, so it has to be above
     * zero before either runs.
     */
    private int attachmentsPerPage;

    private static final int DEFAULT_ATTACHMENTS_PER_PAGE = 4;

    /**
     * Created in the constructor only when GlinkSdkHolder.isMoot() is true; otherwise it stays
     * null until setCommunityInfo is called.
     */
    private MootResponses.MootCommunityInfo communityInfo;

    public static final Parcelable.Creator<WritingArticle> CREATOR = new Parcelable.Creator<WritingArticle>() {
        @Override
        public WritingArticle createFromParcel(Parcel source) {
            // Fields are read in exactly the order writeToParcel writes them: menuId, articleId,
            // subject, contents, attachmentsPerPage. communityInfo is not in the parcel, so it
            // comes only from the constructor.
            WritingArticle model = new WritingArticle();
            model.menuId = source.readInt();
            model.articleId = source.readInt();
            model.subject = source.readString();
            List<Content> contents = new ArrayList<>();
            // Each element is rebuilt through its own class's CREATOR; the cast holds because
            // every element was a Content when written.
            Parcelable[] parcelables = source.readParcelableArray(getClass().getClassLoader());
            for (Parcelable parcelable : parcelables) {
                contents.add((Content) parcelable);
            }
            model.contents = contents;
            model.attachmentsPerPage = source.readInt();
            return model;
        }

        @Override
        public WritingArticle[] newArray(int size) {
            return new WritingArticle[size];
        }
    };

    public static Builder newBuilder() {
        // -1 for both ids gives a new article with no menu chosen.
        return newBuilder(-1, -1);
    }

    public static Builder newBuilder(int menuId, int articleId) {
        return new Builder(menuId, articleId, DEFAULT_ATTACHMENTS_PER_PAGE);
    }

    private WritingArticle() {
        if (GlinkSdkHolder.isMoot()) {
            this.communityInfo = new MootResponses.MootCommunityInfo();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(menuId);
        dest.writeInt(articleId);
        dest.writeString(subject);
        // Each item writes only its own parcel fields; attachments keep just their local Uri, so
        // responses and loaded data are not parceled.
        dest.writeParcelableArray(contents.toArray(new Content[contents.size()]), flags);
        dest.writeInt(attachmentsPerPage);
    }

    public int getArticleId() {
        return articleId;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public List<Content> getContents() {
        return contents;
    }

    public int getAttachmentsPerPage() {
        return attachmentsPerPage;
    }

    public void setAttachmentsPerPage(int attachmentsPerPage) {
        this.attachmentsPerPage = attachmentsPerPage;
    }

    public MootResponses.MootCommunityInfo getCommunityInfo() {
        return communityInfo;
    }

    public void setCommunityInfo(MootResponses.MootCommunityInfo info) {
        this.communityInfo = info;
    }

    public void updateFrom(Responses.ArticleWriteInfo writeInfo) {
        // For a new article, only the menu is checked: the menuId is kept if writeInfo knows that
        // menu and reset to -1 otherwise. For an existing article, the subject, menu and contents
        // are all replaced from the server, and local edits to them are discarded.
        if (isNewArticle()) {
            Menu menu = writeInfo.findMenu(menuId);
            if (menu == null) {
                menuId = -1;
            } else {
                menuId = menu.getMenuId();
            }
        } else {
            subject = writeInfo.property.subject;
            menuId = writeInfo.getMenu().getMenuId();
            // The list from writeInfo becomes the draft's own list, so later addContent and
            // removeContent calls change it.
            contents = writeInfo.getContents();
        }
    }

    public void initialize(String subject, int menuId, List<Content> contents) {
        this.subject = subject;
        this.menuId = menuId;
        // The given list is kept as is, not copied, so later edits go into the caller's list.
        this.contents = contents;
    }

    public void addContent(Content content) {
        contents.add(content);
    }

    public void removeContent(Content content) {
        // Removes only the first matching item; nothing happens if the item is absent.
        contents.remove(content);
    }

    public void replaceContent(Content original, Content replacement) {
        // indexOf finds the first match; an original that is absent leaves the list unchanged.
        final int idx = contents.indexOf(original);
        if (idx != -1) {
            contents.set(idx, replacement);
        }
    }

    public boolean isNewArticle() {
        return articleId == -1;
    }

    public String getSaveErrorMessage() {
        // Checks run in order and return the first failure: menu, then subject, then the first
        // Text item's text; null means the article may be saved.
        if (menuId == -1) {
            return GlinkSdkHolder.getString(R.string.save_error_menu);
        } else if (TextValidator.isEmpty(getSubject())) {
            return GlinkSdkHolder.getString(R.string.save_error_subject);
        } else if (TextValidator.isEmpty(getFirstTextContent())) {
            return GlinkSdkHolder.getString(R.string.save_error_contents);
        }

        return null;
    }

    /**
     * Same as getSaveErrorMessage but without the body text check.
     */
    public String getBasicSaveErrorMessage() {
        if (menuId == -1) {
            return GlinkSdkHolder.getString(R.string.save_error_menu);
        } else if (TextValidator.isEmpty(getSubject())) {
            return GlinkSdkHolder.getString(R.string.save_error_subject);
        }

        return null;
    }

    public boolean isBlank() {
        final String subject = getSubject();
        final String text = getFirstTextContent();

        // The draft is blank only when the subject and the first text are both empty and there are
        // no attachments of any kind, including ones loaded from the server.
        if (TextUtils.isEmpty(subject) && TextUtils.isEmpty(text)) {
            return getAllAttachments().isEmpty();
        }

        return false;
    }

    String getFirstTextContent() {
        for (Content content : contents) {
            if (content instanceof Text) {
                return ((Text) content).getText();
            }
        }

        return null;
    }

    private List<Attachment> getAllAttachments() {
        return ContentUtils.getAttachments(contents);
    }

    public List<Attachment> getNewAttachments() {
        List<Attachment> newAttachments = new ArrayList<>();

        for (Attachment attachment : getAllAttachments()) {
            if (attachment.isNeedAttach()) {
                newAttachments.add(attachment);
            }
        }

        return newAttachments;
    }

    public List<ImageAttachment> getImages() {
        return ContentUtils.getImageAttachments(contents);
    }

    public List<VideoAttachment> getVideos() {
        return ContentUtils.getVideoAttachments(contents);
    }

    public int getPageCount() {
        final int attachmentsCount = getAllAttachments().size();
        // Ceiling division: with 4 per page, 9 attachments give 9/4 = 2 plus 1 for the remainder,
        // so 3 pages; 8 give exactly 2, and 0 give 0.
        return attachmentsCount / attachmentsPerPage + ((attachmentsCount % attachmentsPerPage > 0) ? 1 : 0);
    }

    public List<Attachment> getAttachmentPage(int page) {
        final List<Attachment> attachments;

        // Out-of-range pages, including every page when there are no attachments, give an
        // immutable empty list.
        if (page >= 0 && page < getPageCount()) {
            final List<Attachment> all = getAllAttachments();
            int fromIndex = page * attachmentsPerPage;
            int toIndex = fromIndex + attachmentsPerPage;
            // The last page is cut at the list end: with 9 attachments and 4 per page, page 2 runs
            // from index 8 to the end at index 9 and holds one item.
            attachments = new ArrayList<>(all.subList(fromIndex, (toIndex >= all.size()) ? all.size() : toIndex));
        } else {
            attachments = Collections.emptyList();
        }

        return attachments;
    }

    public String toEncodedJson() {
        return JsonValues.encode(toJson());
    }

    public String toJson() {
        final List<Map<String, Object>> list = new ArrayList<>();

        for (Content content : contents) {
            list.add(content.toSaveMap());
        }

        // Each item's save map is serialized as is with a plain Gson; reading back needs
        // ListDeserializer so that whole numbers return as Integer.
        return new GsonBuilder().create().toJson(list);
    }

    /**
     * Collects the initial subject, text and media before build, then hands its list to the
     * article without copying it.
     */
    public static class Builder {

        private final int menuId;
        private final int articleId;
        private String subject;
        private List<Content> contents = new ArrayList<>();

        private int attachmentsPerPage;

        Builder(int menuId, int articleId, int attachmentsPerPage) {
            this.menuId = menuId;
            this.articleId = articleId;
            this.attachmentsPerPage = attachmentsPerPage;

            // Every built article starts with an empty Text at index 0, which setText relies on.
            contents.add(new Text(""));
        }

        public Builder setSubject(String subject) {
            this.subject = subject;

            return this;
        }

        /**
         * Replaces the text of the Text that the constructor placed at index 0; it can be called
         * before or after adding media.
         */
        public Builder setText(String text) {
            ((Text) contents.get(0)).setText(text);

            return this;
        }

        public Builder addImage(String uri) {
            // Empty or null uris are ignored; isCafe() chooses between this package's
            // ImageAttachment and MootPhoto.
            if (!TextUtils.isEmpty(uri)) {
                if (GlinkSdkHolder.isCafe()) {
                    contents.add(new ImageAttachment(UriUtil.parse(uri)));
                } else {
                    contents.add(new MootPhoto(UriUtil.parse(uri)));

                }
            }

            return this;
        }

        public Builder addVideo(String uri) {
            if (!TextUtils.isEmpty(uri)) {
                // isCafe() chooses between this package's VideoAttachment and MootVideo.
                if (GlinkSdkHolder.isCafe()) {
                    contents.add(new VideoAttachment(UriUtil.parse(uri)));
                } else {
                    contents.add(new MootVideo(UriUtil.parse(uri)));
                }
            }

            return this;
        }

        public WritingArticle build() {
            WritingArticle article = new WritingArticle();
            article.menuId = menuId;
            article.articleId = articleId;
            article.subject = subject;
            // The builder's list is handed over as is, so builder calls made after build also
            // change the built article's contents.
            article.contents = contents;
            article.attachmentsPerPage = attachmentsPerPage;
            return article;
        }

    }

}
