package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.VideoAttachment;

/** A video picked for a lounge (Moot) post. */
public class MootVideo extends VideoAttachment {
    public MootVideo(Uri videoUri) {
        super(videoUri);
    }
}
