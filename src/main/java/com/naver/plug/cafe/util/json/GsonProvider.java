package com.naver.plug.cafe.util.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.naver.plug.moot.model.Post.Post;

/** The plug SDK's one Gson; a lounge post's content blocks are read by their contentType. */
public class GsonProvider {
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Post.Content.class, new Post.PostDeserializer())
            .create();

    public static Gson getGson() {
        return GSON;
    }
}
