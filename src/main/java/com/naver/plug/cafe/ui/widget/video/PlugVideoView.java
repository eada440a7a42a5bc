/*
 * Builds its controls from item_video_view and drives one MediaPlayer at a time. play releases any
 * previous player, shows the loading indicator and prepares the url asynchronously. onPrepared
 * sets prepared, swaps the indicator for the controls, sizes the seek bar to the duration and
 * starts the ticker. The surface callbacks keep display current and hand it to whichever player
 * exists, so play may run before the surface is made. updateTime and seeking touch the player only
 * while prepared, and release clears that flag along with the player and the ticker.
 */
package com.naver.plug.cafe.ui.widget.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.plug.cafe.util.DurationFormatter;

/**
 * Plays a video through a MediaPlayer on its surface, with its controls: play/pause, a seek bar,
 * the time (played / length) and a close button. It shows from play until close, which releases
 * the player.
 */
public class PlugVideoView extends RelativeLayout {
    /**
     * The time and seek bar refresh every half second while the video plays.
     */
    private static final int TICK_MS = 500;

    public interface VideoEventListener {
        void onVideoClose();
    }

    private final View controls;
    private final View progress;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView time;
    private MediaPlayer player;
    /** The surface to draw on, once it is made. */
    private SurfaceHolder display;
    private boolean prepared;
    private MediaPlayer.OnPreparedListener onPreparedListener;
    private MediaPlayer.OnErrorListener onErrorListener;
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private VideoEventListener videoEventListener;
    /**
     * It reposts itself only while the player plays, so a pause or the end of the video stops the
     * loop after one last refresh.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateTime();
            if (player != null && player.isPlaying()) {
                postDelayed(this, TICK_MS);
            }
        }
    };

    public PlugVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.item_video_view, this);
        controls = findViewById(R.id.rel_videocontrols);
        progress = findViewById(R.id.progress_indicator);
        playButton = findViewById(R.id.vcv_img_play);
        seekBar = findViewById(R.id.vcv_seekbar);
        time = findViewById(R.id.movie_play_time);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
                // Any posted tick is removed before running one now, so resuming playback never
                // leaves two self-posting chains.
                removeCallbacks(ticker);
                ticker.run();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int position, boolean fromUser) {
                // fromUser skips the setProgress calls from updateTime, which would otherwise seek
                // the player to its own position on every tick. The position is in milliseconds
                // because the bar's max is the duration.
                if (fromUser && prepared) {
                    player.seekTo(position);
                    updateTime();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        ((SurfaceView) findViewById(R.id.videoview_layout)).getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The holder is kept for a player made later, which gets it in play.
                display = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The player is detached so it never draws to a destroyed surface.
                display = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
    }

    /** Opens the video at url; once prepared its controls show, and it plays if autoPlay. */
    public void play(String url, final boolean autoPlay) {
        // The old player is freed and its ticker stopped first, and prepared stays false until the
        // new one is ready.
        release();
        setVisibility(VISIBLE);
        progress.setVisibility(VISIBLE);
        controls.setVisibility(GONE);
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                progress.setVisibility(GONE);
                controls.setVisibility(VISIBLE);
                // With max equal to the duration in milliseconds, progress maps straight to the
                // position: a 90000 ms video at 45000 ms puts the thumb halfway.
                seekBar.setMax(mp.getDuration());
                if (autoPlay) {
                    mp.start();
                }
                // It runs once even without autoPlay, showing the start time and the play icon,
                // and reposts itself only if playback started.
                ticker.run();
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        });
        MediaPlayer.OnErrorListener errors = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progress.setVisibility(GONE);
                // The result is true only when the outside listener handles the error, and false
                // lets MediaPlayer go on to call its completion listener.
                return onErrorListener != null && onErrorListener.onError(mp, what, extra);
            }
        };
        player.setOnErrorListener(errors);
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                updateTime();
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(mp);
                }
            }
        });
        // A bad url or IO failure while setting the source goes through the same error handler,
        // reported as an unknown error with an IO extra.
        try {
            player.setDataSource(url);
            // display is null if the surface is not made yet, and surfaceCreated attaches it
            // later.
            player.setDisplay(display);
            player.prepareAsync();
        } catch (Exception e) {
            errors.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    /** Shows or hides the controls of a prepared video. */
    public void toggleControls() {
        // Before preparation the controls stay hidden whatever is tapped.
        if (prepared) {
            controls.setVisibility(controls.getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    }

    /** Stops and releases the video, hides this view and tells the video event listener. */
    public void close() {
        release();
        setVisibility(GONE);
        if (videoEventListener != null) {
            videoEventListener.onVideoClose();
        }
    }

    private void release() {
        removeCallbacks(ticker);
        if (player != null) {
            player.release();
            player = null;
        }
        // prepared is cleared even when there was no player, so updateTime and seeking leave the
        // freed player alone.
        prepared = false;
    }

    private void updateTime() {
        if (prepared) {
            seekBar.setProgress(player.getCurrentPosition());
            time.setText(DurationFormatter.formatDuration(player.getCurrentPosition()) + " / "
                    + DurationFormatter.formatDuration(player.getDuration()));
            // The button shows the pause icon while playing and the play icon otherwise.
            playButton.setImageResource(player.isPlaying() ? R.drawable.cf_icon_pause_l : R.drawable.cf_icon_play_s);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setVideoEventListener(VideoEventListener listener) {
        videoEventListener = listener;
    }

    /**
     * The close button only calls the given listener, and it is up to that listener to call close.
     */
    public void setOnVideoCloseClickListener(View.OnClickListener listener) {
        findViewById(R.id.video_close).setOnClickListener(listener);
    }
}
