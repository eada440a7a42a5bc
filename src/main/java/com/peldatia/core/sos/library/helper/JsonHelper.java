/*
 * Turns already parsed org.json objects from the upload and video servers into model objects.
 * Optional fields are read with opt* getters, so missing keys become null, 0 or false instead of
 * errors. Only the required fields (the response code, a video's status, and the key or success
 * markers once checked) can throw.
 */
package com.peldatia.core.sos.library.helper;

import com.peldatia.core.sos.library.model.response.ChunkResponse;
import com.peldatia.core.sos.library.model.response.Session;
import com.peldatia.core.sos.library.model.response.SosResponseBody;
import com.peldatia.core.sos.library.model.response.VideoStatus;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the servers' JSON answers.
 * Upload server: {"code":0,"message":"..","sos":false,"object":{"id","url","length","complete",
 * "ipAddr","countryCode","udServer","expiryTimeInMillis"}}. Video server: a session {"key"}, a chunk
 * {"success","chunkIndex"}, and the GraphQL status {"data":{"video":[{"status","data":{"videoId",
 * "path"},"errors":[{"code","message"}]}]}} or {"errors":[..]}.
 */
public final class JsonHelper {
    private JsonHelper() {
    }

    public static SosResponseBody parseJsonResponseBody(JSONObject json) throws Exception {
        JSONObject object = json.optJSONObject("object");
        // A missing or non-object "object" gives null data. Inside it, absent strings become null,
        // absent numbers 0 and absent booleans false.
        SosResponseBody.Data data = object == null ? null : new SosResponseBody.Data(
                object.optString("id", null), object.optString("url", null), object.optLong("length"),
                object.optBoolean("complete"), object.optString("ipAddr", null), object.optString("countryCode", null),
                object.optString("udServer", null), object.optLong("expiryTimeInMillis"));
        // getInt throws when "code" is absent; a missing message becomes the empty string.
        return new SosResponseBody(json.getInt("code"), json.optString("message"), json.optBoolean("sos"), data);
    }

    public static Session parseJsonVideoSession(JSONObject json) throws Exception {
        // With no "key" field there is no session: the method returns null instead of throwing.
        return json.has("key") ? new Session(json.getString("key")) : null;
    }

    public static ChunkResponse parseJsonVideoChunkResponse(JSONObject json) throws Exception {
        // "success" decides whether a chunk answer is present at all; a missing chunkIndex reads
        // as 0.
        return json.has("success") ? new ChunkResponse(json.getBoolean("success"), json.optInt("chunkIndex")) : null;
    }

    public static VideoStatus parseJsonVideoStatus(JSONObject json) throws Exception {
        JSONArray errors = json.optJSONArray("errors");
        JSONObject data = json.optJSONObject("data");
        JSONArray videos = data == null ? null : data.optJSONArray("video");
        // With no video entries, a top-level errors array becomes a FAIL status that carries the
        // errors' JSON text; with neither present, the result is null.
        if (videos == null || videos.length() == 0) {
            return errors == null ? null : new VideoStatus(VideoStatus.STATUS.FAIL, null, null, errors.toString());
        }
        // Only the first video entry is read. Its status must name a VideoStatus.STATUS constant,
        // or valueOf throws; an empty errors array is stored as null.
        JSONObject video = videos.getJSONObject(0);
        JSONObject videoData = video.optJSONObject("data");
        JSONArray videoErrors = video.optJSONArray("errors");
        return new VideoStatus(VideoStatus.STATUS.valueOf(video.getString("status")),
                videoData == null ? null : videoData.optString("videoId", null),
                videoData == null ? null : videoData.optString("path", null),
                videoErrors == null || videoErrors.length() == 0 ? null : videoErrors.toString());
    }
}
