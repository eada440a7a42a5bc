/*
 * Player error listener that passes each error, with its owning player and context, to
 * VideoPlayer.handleError.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Listener implementation for player errors
 */
final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    private final VideoPlayer owner;
    private final Context context;

    private MediaErrorListener(VideoPlayer owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    public static MediaPlayer.OnErrorListener create(VideoPlayer owner,
                                                     Context context) {
        return new MediaErrorListener(owner, context);
    }

    @Override
    public boolean onError(final MediaPlayer mediaPlayer, final int what, final int extra) {
        // The boolean returned is MediaPlayer's handled flag; false makes MediaPlayer go on to
        // call the completion listener.
        return VideoPlayer.handleError(owner, context, mediaPlayer, what, extra);
    }
}
