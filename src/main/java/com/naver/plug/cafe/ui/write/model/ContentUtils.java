/*
 * Builds the typed content list for the editor from two sources: resolved articles from the
 * server, keyed by mediaType, and saved JSON, keyed by a type field and read through
 * ListDeserializer so that numbers stay Integer or Double. Entries with any other type are dropped
 * without error. The filter methods then pick Attachment items out of such a list, and the image
 * and video filters keep only items that carry a local Uri.
 */
package com.naver.plug.cafe.ui.write.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.reflect.TypeToken;
import com.naver.plug.cafe.api.Responses;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContentUtils {

    private static JsonDeserializer<List> deserializer = ListDeserializer.getInstance();

    public static List<Content> fromArticles(List<Responses.ArticleProperty.ResolvedArticle> articles) {
        List<Content> contents = new ArrayList<>();

        // The input order is kept; a null mediaType matches no branch, because TextUtils.equals
        // treats null as equal only to null.
        for (Responses.ArticleProperty.ResolvedArticle article : articles) {
            if (TextUtils.equals(article.mediaType, "TEXT")) {
                contents.add(new Text(article));
            } else if (TextUtils.equals(article.mediaType, "IMAGE")) {
                contents.add(new ImageAttachment(article));
            } else if (TextUtils.equals(article.mediaType, "MOVIE")) {
                contents.add(new VideoAttachment(article));
            }
        }

        return contents;
    }

    private static Gson createGson() {
        // Registering on the raw List type routes fromJson(json, List.class) through
        // ListDeserializer, which gives a list of LinkedHashMap with Integer or Double numbers
        // instead of Double for every number, so Integer checks such as ImageAttachment.getWidth
        // can succeed.
        return new GsonBuilder().registerTypeAdapter(new TypeToken<List>() {}.getType(), deserializer).create();
    }

    public static List<Content> parseSavedContents(String json) {
        final List<Content> contents = new ArrayList<>();

        // parse json string with the custom list deserializer
        final List<Map> contentsList = createGson().fromJson(json, List.class);

        for (Map contentProperties : contentsList) {
            // The values text, photo and video are the same type values that the map-based
            // branches of the toSaveMap methods write.
            String contentType = (String) contentProperties.get("type");

            if (TextUtils.equals(contentType, "text")) {
                contents.add(new Text(contentProperties));
            } else if (TextUtils.equals(contentType, "photo")) {
                contents.add(new ImageAttachment(contentProperties));
            } else if (TextUtils.equals(contentType, "video")) {
                contents.add(new VideoAttachment(contentProperties));
            }
        }

        return contents;
    }

    /**
     * The input order is kept and every Attachment subclass is included; Text items are left out.
     */
    public static List<Attachment> getAttachments(List<Content> contents) {
        final List<Attachment> attachments = new ArrayList<>();

        for (Content content : contents) {
            if (content instanceof Attachment) {
                attachments.add((Attachment) content);
            }
        }

        return attachments;
    }

    static List<ImageAttachment> getImageAttachments(List<Content> contents) {
        final List<ImageAttachment> imageAttachments = new ArrayList<>();

        for (Attachment attachment : getAttachments(contents)) {
            if (attachment instanceof ImageAttachment) {
                ImageAttachment image = (ImageAttachment) attachment;
                if (image.imageUri != null) { // only newly added images
                    imageAttachments.add(image);
                }
            }
        }

        return imageAttachments;
    }

    static List<VideoAttachment> getVideoAttachments(List<Content> contents) {
        final List<VideoAttachment> videoAttachments = new ArrayList<>();

        for (Attachment attachment : getAttachments(contents)) {
            if (attachment instanceof VideoAttachment) {
                VideoAttachment video = (VideoAttachment) attachment;
                // Same rule as for images: only videos picked from a local Uri are returned, not
                // those loaded from an article or a saved map.
                if (video.videoUri != null) {
                    videoAttachments.add(video);
                }
            }
        }

        return videoAttachments;
    }
}
