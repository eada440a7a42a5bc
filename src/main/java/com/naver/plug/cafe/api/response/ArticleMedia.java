package com.naver.plug.cafe.api.response;

import android.net.Uri;

import com.naver.plug.cafe.model.ThumbnailUri;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ImageAttachment;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.core.model.PlugBase;

/** One picture or video of an article, as the media viewer shows it. */
public class ArticleMedia extends PlugBase {
    /** The picture's address in the article's size; for a video its logo image. */
    public String imageUrl;
    /** The video's id; null for a picture. */
    public String vid;
    public String logoImage;

    /** The viewer's media of an article's attachment: its picture, or its video and logo image. */
    public static ArticleMedia of(Attachment attachment) {
        ArticleMedia media = new ArticleMedia();
        if (attachment instanceof VideoAttachment) {
            media.vid = ((VideoAttachment) attachment).getArticleVid();
            media.logoImage = ((VideoAttachment) attachment).getArticleLogoImage();
            media.imageUrl = media.logoImage;
        } else {
            Uri uri = ((ImageAttachment) attachment).getArticleImageUri();
            media.imageUrl = uri == null ? null : uri.toString();
        }
        return media;
    }

    /** In the viewer only a picture shows as one; elsewhere a video shows as its logo image. */
    public boolean isImage(boolean inViewer) {
        return vid == null || !inViewer;
    }

    /** The picture's address: the original for the viewer, else the article's size. */
    public String getImageUrl(boolean original) {
        Uri uri = original ? ThumbnailUri.getViewer(imageUrl) : null;
        return uri != null ? uri.toString() : imageUrl;
    }
}
