/*
 * Holds the fields that a video upload's answer is parsed into, nested under data as the server
 * returns them.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.plug.core.api.Response;

/** Answers of the video upload. */
public class VideoRequests {
    public static class VideoUploadResult extends Response {
        public Data data;

        public static class Data {
            public String videoId;
            public int sourceWidth;
            public int sourceHeight;
            public long fileSize;
            public int playTime;
            public String logoImage;
        }
    }
}
