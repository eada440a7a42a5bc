/*
 * Represents an image item of an article in one of three forms: a local Uri picked for upload, a
 * resolved article from the server, or a map read from saved JSON. The size, GIF and thumbnail
 * getters read only the saved map and otherwise fall back to 0 or null. toSaveMap prefers an
 * upload response when one is set, writing either the mediaType/htmlTag/param shape or the photo
 * map shape depending on the response class, and otherwise defers to Content. Only the local Uri
 * survives parceling.
 */
package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.api.ApiModels;
import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.model.ThumbnailUri;
import com.naver.plug.cafe.util.JsonValues;
import com.naver.plug.cafe.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class ImageAttachment extends Attachment {

    public static final Parcelable.Creator<ImageAttachment> CREATOR = new Parcelable.Creator<ImageAttachment>() {

        @Override
        public ImageAttachment createFromParcel(Parcel source) {
            // Only the Uri is read back, so an image rebuilt from a Parcel has no response,
            // resolved article or map, and it counts as needing attach.
            Uri imageUri = source.readParcelable(getClass().getClassLoader());

            return new ImageAttachment(imageUri);
        }

        @Override
        public ImageAttachment[] newArray(int size) {
            return new ImageAttachment[size];
        }
    };

    public final Uri imageUri;

    public ImageAttachment(Uri imageUri) {
        // The cast selects the resolved-article constructor, because a bare null would be
        // ambiguous with the Map constructor.
        super((Responses.ArticleProperty.ResolvedArticle) null);
        this.imageUri = imageUri;
    }

    public ImageAttachment(Responses.ArticleProperty.ResolvedArticle resolved) {
        super(resolved);
        this.imageUri = null;
    }

    public ImageAttachment(Map<String, Object> content) {
        super(content);
        this.imageUri = null;
    }

    public int getWidth() {
        if (content != null) {
            final Object width = content.get("width");
            // Only Integer counts: a width stored as Double, such as 640.0 from JSON, returns 0.
            if (width instanceof Integer) {
                return (Integer) width;
            }
        }

        return 0;
    }

    public int getHeight() {
        if (content != null) {
            final Object height = content.get("height");
            if (height instanceof Integer) {
                return (Integer) height;
            }
        }

        return 0;
    }

    private int getAnimatedCnt() {
        if (content != null) {
            final Object animatedCnt = content.get("animatedCnt");
            if (animatedCnt instanceof Integer) {
                return (Integer) animatedCnt;
            }
        }
        return 0;
    }

    public boolean isGif() {
        // A single frame (animatedCnt 1) or a missing count (0) means a still image; two or more
        // frames mean GIF.
        return getAnimatedCnt() > 1;
    }

    private String getContentThumbnail() {
        if (content != null) {
            return (String) content.get("thumbnail");
        }

        return null;
    }

    public Uri getViewerImageUri() {
        return ThumbnailUri.getViewer(getContentThumbnail());
    }

    public Uri getArticleImageUri() {
        return ThumbnailUri.getArticle(getContentThumbnail());
    }

    public Uri getModifyImageUri() {
        if (imageUri != null) {
            return imageUri;
        } else if (resolvedArticle != null) {
            // Swaps type=f1 for type=s3 in the server thumbnail URL; for example, a URL ending in
            // ?type=f1 comes out ending in ?type=s3.
            return UriUtil.parse(resolvedArticle.thumbnail.replace("type=f1", "type=s3"));
        } else if (content != null) {
            return ThumbnailUri.getArticle(getContentThumbnail());
        }

        return null;
    }

    @Override
    public Map<String, Object> toSaveMap() {
        Map<String, Object> saveMap;

        if (response != null) {
            // This response class produces the same mediaType, htmlTag and param shape that
            // Content writes for a resolved article.
            if (response instanceof Responses.ImageAttachResponse) {
                Responses.ImageAttachResponse response = (Responses.ImageAttachResponse) this.response;

                saveMap = new HashMap<>();
                saveMap.put("mediaType", "IMAGE");
                saveMap.put("htmlTag", JsonValues.wrap(response.imageHtmlTag));
                saveMap.put("param", JsonValues.wrap(response.attachfiles));
            } else {
                // Any other response is cast to ImageInfo, and a response of another class would
                // make this cast throw. The result is the photo map shape that parseSavedContents
                // reads back, and from which getWidth, getHeight and isGif later read.
                ApiModels.ImageInfo imageInfo = (ApiModels.ImageInfo) response;

                saveMap = new HashMap<>();
                saveMap.put("type", "photo");
                saveMap.put("url", imageInfo.url);
                saveMap.put("path", imageInfo.path);
                saveMap.put("fileName", imageInfo.fileName);
                saveMap.put("width", imageInfo.width);
                saveMap.put("height", imageInfo.height);
                saveMap.put("colorSpace", imageInfo.colorSpace);
                saveMap.put("fileSize", imageInfo.fileSize);
                saveMap.put("thumbnail", imageInfo.thumbnail);
                saveMap.put("animatedCnt", imageInfo.animatedCnt);
            }
        } else {
            // With no response, this falls back to the loaded form, or to an empty map for a local
            // image that is not yet uploaded.
            saveMap = super.toSaveMap();
        }

        return saveMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only imageUri, matching the single read in CREATOR.
        dest.writeParcelable(imageUri, flags);
    }

}
