/*
 * Presents one article media item inline in a VideoPlayer: images are shown directly, while videos
 * get wrapped load, close and completion handlers. While shown it stays registered on the EventBus
 * to hear drag events. A drag sets a flag that makes the next load callback be skipped. The
 * pendingStart flag lets a caller ask for playback before the media is shown; the next video
 * showMedia consumes it.
 */
package com.naver.plug.cafe.ui.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.View;

import com.naver.plug.cafe.api.response.ArticleMedia;
import com.naver.plug.cafe.ui.widget.dragviewer.DragView;
import com.naver.plug.cafe.util.EventBus;
import com.naver.plug.ui.dialog.MediaViewerDialog;
import com.squareup.otto.Subscribe;

/**
 * {@link MediaViewer} implementation that shows media in a {@link VideoPlayer}.
 */
public class InlineMediaView implements MediaViewer {

    /**
     * Guards EventBus registration so that register and unregister stay idempotent across repeated
     * shows and hides.
     */
    private boolean registered;
    boolean dragging;
    /**
     * Set through setPendingStart and cleared only when a video is shown, which then starts
     * playback; showing an image leaves it set.
     */
    private boolean pendingStart;


    private final View view;
    final VideoPlayer player;

    public InlineMediaView(final View view) {
        this.view = view;
        this.player = new VideoPlayer(view, true);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void showMedia(final Context context,
                          final MediaViewerDialog.From from,
                          final ArticleMedia media,
                          final boolean show) {
        if (show) {
            if (media.isImage(true)) {
                player.showImage(media.getImageUrl(true));
            } else {
                player.prepareVideo(context, media.vid, media.logoImage);
                // The current callback is read before it is replaced, so the wrapper forwards to
                // it; reading it afterwards would make the wrapper call itself.
                final VideoPlayer.PlaybackCallback callback = player.getPlaybackCallback();
                player.setPlaybackCallback(new VideoPlayer.PlaybackCallback() {
                    @Override
                    public void onLoaded(final boolean success) {
                        // a callback arriving after a drag is skipped once
                        if (dragging) {
                            dragging = false;
                        } else {
                            callback.onLoaded(success);
                            // After a forwarded load a GONE visibility event is posted; the
                            // non-banner close path below posts VISIBLE to undo it.
                            EventBus.post(new MediaViewerDialog.VisibilityEvent(View.GONE));
                        }
                    }
                });
                player.videoView.setOnVideoCloseClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // From a banner, closing ends the whole viewer through a CloseEvent; from
                        // anywhere else only the video is closed and reset in place.
                        if (from == MediaViewerDialog.From.BANNER) {
                            postCloseEvent();
                        } else {
                            player.videoView.close();
                            player.reset();
                            EventBus.post(new MediaViewerDialog.VisibilityEvent(View.VISIBLE));
                        }
                    }
                });
                player.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Only banner playback closes the viewer when the video ends; other
                        // sources leave the finished video in place.
                        if (from == MediaViewerDialog.From.BANNER) {
                            postCloseEvent();
                        }
                    }
                });
                if (pendingStart) {
                    pendingStart = false;
                    player.start(true);
                }
            }
            register();
        } else {
            // Hiding stops playback and drops the EventBus registration; onHidden also unregisters
            // but does not stop the player.
            player.stop();
            unregister();
        }
    }

    public void setPendingStart(boolean pendingStart) {
        this.pendingStart = pendingStart;
    }

    final void postCloseEvent() {
        EventBus.post(new MediaViewerDialog.CloseEvent());
    }

    private void register() {
        if (!registered) {
            registered = true;
            EventBus.register(this);
        }
    }

    private void unregister() {
        if (registered) {
            registered = false;
            EventBus.unregister(this);
        }
    }

    @Subscribe
    public void onDrag(final DragView.DragStateEvent event) {
        if (event.state == DragView.DragState.DRAGGING) {
            dragging = true;
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public void onHidden() {
        unregister();
    }
}
