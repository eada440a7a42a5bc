package com.naver.plug.moot.ui.write.model;

import android.net.Uri;

import com.naver.plug.cafe.ui.write.model.ImageAttachment;

/** A picture picked for a lounge (Moot) post. */
public class MootPhoto extends ImageAttachment {
    public MootPhoto(Uri imageUri) {
        super(imageUri);
    }
}
