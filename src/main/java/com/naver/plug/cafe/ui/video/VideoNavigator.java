package com.naver.plug.cafe.ui.video;

import com.naver.plug.cafe.ui.detail.ArticleDetailHandler;
import com.naver.plug.cafe.ui.write.model.VideoAttachment;
import com.naver.plug.ui.dialog.MediaViewerDialog;

/** Opens an article's video: the media viewer on the article's attachments at the video, which plays at once. */
public class VideoNavigator {
    public static void open(ArticleDetailHandler handler, VideoAttachment attachment) {
        MediaViewerDialog.show(handler.view.getContext(), handler.attachments, attachment, true, null);
    }
}
