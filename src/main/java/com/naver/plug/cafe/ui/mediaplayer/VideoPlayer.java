package com.naver.plug.cafe.ui.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.bumptech.glide.Glide;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.ui.widget.video.PlugVideoView;
import com.naver.plug.cafe.util.Logger;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.moot.api.request.MootErrorListener;
import com.naver.plug.moot.api.request.MootRequests;
import com.naver.plug.moot.api.response.MootResponses;

/**
 * Shows a picture or a video on a page view: the picture, or the video's logo image with a play
 * button, through Glide into R.id.video_thumb. A video plays in the page's PlugVideoView
 * (R.id.video_view) from the lounge API's play address, opened with the play key the server gives.
 */
public class VideoPlayer {
    private static final Logger logger = Logger.getLogger("VideoPlayer");

    public interface PlaybackCallback {
        void onLoaded(boolean success);
    }

    final PlugVideoView videoView;
    private final ImageView imageView;
    private final View playButton;
    private final View errorView;
    private final boolean showLogo;
    private PlaybackCallback playbackCallback;
    private String videoId;
    /** Counts the starts and resets, so that a play key answered after another one is dropped. */
    private int request;

    public VideoPlayer(View view, boolean showLogo) {
        this.showLogo = showLogo;
        imageView = view.findViewById(R.id.video_thumb);
        playButton = view.findViewById(R.id.video_thumb_play);
        errorView = view.findViewById(R.id.video_error_view);
        videoView = view.findViewById(R.id.video_view);
        playButton.setOnClickListener(PlayerClickListener.create(this));
        errorView.setOnClickListener(PlayerBackListener.create(this));
        videoView.setOnClickListener(PlayerTapListener.create(this));
        videoView.setVideoEventListener(VideoCloseListener.create(this));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                playbackCallback.onLoaded(true);
            }
        });
    }

    public void showImage(String url) {
        videoId = null;
        playButton.setVisibility(View.GONE);
        load(url);
    }

    /** Shows the video's logo image and play button; the video opens on start. */
    public void prepareVideo(Context context, String vid, String logoImage) {
        videoId = vid;
        playbackCallback = LoadCallback.create(this, context, vid);
        videoView.setOnErrorListener(MediaErrorListener.create(this, context));
        if (showLogo) {
            load(logoImage);
        }
        showLogoState();
    }

    public PlaybackCallback getPlaybackCallback() {
        return playbackCallback;
    }

    public void setPlaybackCallback(PlaybackCallback callback) {
        playbackCallback = callback;
    }

    /** Asks the server for the video's play key, then opens the video; autoPlay plays it once loaded. */
    public void start(final boolean autoPlay) {
        final int current = ++request;
        playButton.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        MootRequests.getVideoPlayKey(videoId, new Response.Listener<MootResponses.MootVideoPlayKey>() {
            @Override
            public void onResponse(MootResponses.MootVideoPlayKey key) {
                if (current == request) {
                    videoView.play(Uri.parse(GlinkSdkHolder.getSettings().mootApiUrl).buildUpon().appendEncodedPath("video/play")
                            .appendQueryParameter("videoId", videoId).appendQueryParameter("key", key.data).toString(), autoPlay);
                }
            }
        }, new MootErrorListener() {
            @Override
            public void onError(PlugError error) {
                if (current == request) {
                    playbackCallback.onLoaded(false);
                }
            }
        });
    }

    /** Drops a play key still asked for and shows the logo image again. */
    public void reset() {
        request++;
        showLogoState();
    }

    public void stop() {
        reset();
        videoView.close();
    }

    private void load(String url) {
        errorView.setVisibility(View.GONE);
        Glide.with(imageView.getContext()).load(url).dontAnimate().into(imageView);
    }

    private void showLogoState() {
        errorView.setVisibility(View.GONE);
        playButton.setVisibility(videoId != null ? View.VISIBLE : View.GONE);
    }

    static void handleLoaded(VideoPlayer owner, Context context, String videoId, boolean success) {
        logger.debug("video %s loaded: %s", videoId, success);
        if (!success) {
            owner.videoView.close();
            owner.playButton.setVisibility(View.GONE);
            owner.errorView.setVisibility(View.VISIBLE);
            Toast.makeText(context, R.string.unable_load_videos, Toast.LENGTH_SHORT).show();
        }
    }

    /** A player error is a failed load; it is handled here, so no completion follows. */
    static boolean handleError(VideoPlayer owner, Context context, MediaPlayer mediaPlayer, int what, int extra) {
        logger.debug("video %s error %d/%d", owner.videoId, what, extra);
        owner.playbackCallback.onLoaded(false);
        return true;
    }

    /** A tap on the error goes back to the logo image and its play button. */
    static void handlePlayerBack(VideoPlayer owner, View view) {
        owner.showLogoState();
    }

    static void handlePlayerTap(VideoPlayer owner, View view) {
        owner.videoView.toggleControls();
    }

    static void handlePlayerClick(VideoPlayer owner, View view) {
        owner.start(true);
    }

    static void handleVideoClose(VideoPlayer owner) {
        owner.showLogoState();
    }
}
