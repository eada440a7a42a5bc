/*
 * Plain-text piece of an article body with editable text, filled from a literal string, from a
 * resolved article's htmlTag, or from a saved map's content entry. toSaveMap ignores the loaded
 * forms and always rebuilds the map from the current text, in a shape chosen by
 * GlinkSdkHolder.isCafe().
 */
package com.naver.plug.cafe.ui.write.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.api.Responses;

import java.util.HashMap;
import java.util.Map;

public class Text extends Content {

    public static final Parcelable.Creator<Text> CREATOR = new Parcelable.Creator<Text>() {

        @Override
        public Text createFromParcel(Parcel source) {
            return new Text(source.readString());
        }

        @Override
        public Text[] newArray(int size) {
            return new Text[size];
        }
    };

    protected String text;

    public Text(String text) {
        super((Responses.ArticleProperty.ResolvedArticle) null);
        this.text = text;
    }

    public Text(Responses.ArticleProperty.ResolvedArticle resolved) {
        super(resolved);
        this.text = resolved.htmlTag;
    }

    public Text(Map<String, Object> content) {
        super(content);
        // A missing content key leaves text null; a value that is not a String would make this
        // cast throw.
        this.text = (String) content.get("content");
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public Map<String, Object> toSaveMap() {
        Map<String, Object> saveMap = new HashMap<>();

        // The isCafe() branch writes the mediaType/htmlTag shape used for resolved articles, and
        // the other branch writes the type/content shape that parseSavedContents reads.
        if (GlinkSdkHolder.isCafe()) {
            saveMap.put("mediaType", "TEXT");
            saveMap.put("htmlTag", text);
        } else {
            saveMap.put("type", "text");
            saveMap.put("content", text);
        }

        return saveMap;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only text is parceled, so a restored Text loses its resolved article or map, which
        // toSaveMap does not use anyway.
        dest.writeString(text);
    }


}
