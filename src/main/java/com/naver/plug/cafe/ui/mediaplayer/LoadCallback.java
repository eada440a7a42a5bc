/*
 * Load callback that forwards each onLoaded result, with the player, context and video id it was
 * created with, to VideoPlayer.handleLoaded. The handling logic stays in VideoPlayer, and this
 * object only carries the arguments.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.content.Context;

final class LoadCallback implements VideoPlayer.PlaybackCallback {

    private final VideoPlayer owner;
    private final Context context;
    private final String videoId;

    private LoadCallback(VideoPlayer owner,
                         Context context,
                         String videoId) {
        this.owner = owner;
        this.context = context;
        this.videoId = videoId;
    }

    public static VideoPlayer.PlaybackCallback create(VideoPlayer owner,
                                                      Context context,
                                                      String videoId) {
        return new LoadCallback(owner, context, videoId);
    }

    @Override
    public void onLoaded(final boolean success) {
        VideoPlayer.handleLoaded(owner, context, videoId, success);
    }
}
