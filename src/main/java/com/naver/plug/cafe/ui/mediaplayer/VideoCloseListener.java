/*
 * Video event listener that forwards each video-close event to VideoPlayer.handleVideoClose for
 * the player it was created with.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import com.naver.plug.cafe.ui.widget.video.PlugVideoView;

final class VideoCloseListener implements PlugVideoView.VideoEventListener {

    private final VideoPlayer owner;

    private VideoCloseListener(VideoPlayer owner) {
        this.owner = owner;
    }

    public static PlugVideoView.VideoEventListener create(VideoPlayer owner) {
        return new VideoCloseListener(owner);
    }

    @Override
    public void onVideoClose() {
        VideoPlayer.handleVideoClose(owner);
    }
}
