/*
 * Represents a video item of an article in the same three forms as images: a local Uri picked for
 * upload, a resolved article from the server, or a map read from saved JSON. toSaveMap chooses its
 * output by the class of the upload response. A movie attach response gives the
 * mediaType/htmlTag/param shape, a video upload result gives the video map, and any other response
 * gives an empty map. Without a response, it defers to Content.
 */
package com.naver.plug.cafe.ui.write.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.api.requests.VideoRequests;
import com.naver.plug.cafe.util.JsonValues;
import com.naver.plug.cafe.util.UriUtil;

import java.util.HashMap;
import java.util.Map;

public class VideoAttachment extends Attachment {

    public static final Parcelable.Creator<VideoAttachment> CREATOR = new Parcelable.Creator<VideoAttachment>() {
        @Override
        public VideoAttachment createFromParcel(Parcel source) {
            // As with images, only the Uri comes back from a Parcel, so the restored item has no
            // response and needs attaching.
            Uri videoUri = source.readParcelable(getClass().getClassLoader());
            return new VideoAttachment(videoUri);
        }

        @Override
        public VideoAttachment[] newArray(int size) {
            return new VideoAttachment[size];
        }
    };

    public final Uri videoUri;

    public VideoAttachment(Uri videoUri) {
        super((Responses.ArticleProperty.ResolvedArticle) null);
        this.videoUri = videoUri;
    }

    VideoAttachment(Responses.ArticleProperty.ResolvedArticle resolved) {
        super(resolved);
        this.videoUri = null;
    }

    VideoAttachment(Map<String, Object> content) {
        super(content);
        this.videoUri = null;
    }

    public String getArticleVid() {
        // String concatenation turns a missing key into the text "null" instead of a null result;
        // null is returned only when there is no saved map.
        return (content != null) ? "" + content.get("vId") : null;
    }

    public String getArticleLogoImage() {
        return (content != null) ? "" + content.get("logoImage") : null;
    }

    public Uri getModifyImageUri() {
        if (videoUri != null) {
            return videoUri;
        } else if (resolvedArticle != null) {
            // Unlike ImageAttachment, the server thumbnail is used as is, with no type parameter
            // swapped.
            return UriUtil.parse(resolvedArticle.thumbnail);
        } else if (content != null) {
            // A missing logoImage key hands UriUtil.parse the string "null".
            return UriUtil.parse("" + content.get("logoImage"));
        }

        return null;
    }

    @Override
    public Map<String, Object> toSaveMap() {
        Map<String, Object> saveMap;

        if (response != null) {
            // This response class gives the same mediaType, htmlTag and param shape that Content
            // writes for a resolved article.
            if (response instanceof Responses.MovieAttachResponse) {

                Responses.MovieAttachResponse response = (Responses.MovieAttachResponse) this.response;
                saveMap = new HashMap<>();
                saveMap.put("mediaType", "MOVIE");
                saveMap.put("htmlTag", JsonValues.wrap(response.movieHtmlTag));
                saveMap.put("param", JsonValues.wrap(response.attachmovielist));

            } else if (response instanceof VideoRequests.VideoUploadResult) {
                VideoRequests.VideoUploadResult response = (VideoRequests.VideoUploadResult) this.response;

                saveMap = new HashMap<>();
                // This "video" map is the shape parseSavedContents reads back; getArticleVid and
                // getArticleLogoImage read its vId and logoImage keys.
                saveMap.put("type", "video");
                saveMap.put("vId", JsonValues.wrap(response.data.videoId));
                saveMap.put("authFlag", JsonValues.wrap("N"));
                saveMap.put("sourceWidth", JsonValues.wrap(response.data.sourceWidth));
                saveMap.put("sourceHeight", JsonValues.wrap(response.data.sourceHeight));
                saveMap.put("originalWidth", JsonValues.wrap(response.data.sourceWidth));
                saveMap.put("originalHeight", JsonValues.wrap(response.data.sourceHeight));
                saveMap.put("fileSize", JsonValues.wrap(response.data.fileSize));
                saveMap.put("playTime", JsonValues.wrap(response.data.playTime));
                saveMap.put("logoImage", JsonValues.wrap(response.data.logoImage));
            } else {
                saveMap = new HashMap<>();
            }
        } else {
            // With no response, this falls back to the loaded form, or to an empty map for a local
            // video that is not yet uploaded.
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
        // Writes only videoUri, the single value that CREATOR reads back.
        dest.writeParcelable(videoUri, flags);
    }
}
