/*
 * Records the screen to an MP4 file through a single shared instance built from MediaProjection, a
 * VirtualDisplay and MediaRecorder. When no projection is held, start asks for capture permission
 * through the fragment, and the host must pass the result to onActivityResult, which creates the
 * projection and calls startCapture. With a projection already held, start calls startCapture
 * directly. startCapture prepares a fresh recorder, renders a virtual display into its surface,
 * starts it and starts a one-second timer that reports ticks to the listener. The flags recording,
 * awaitingPermission, stopping and started block overlapping starts and stops, and the display's
 * onStopped callback reports the saved file and clears them.
 */
package com.naver.plug.cafe.ui.record;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;

import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
public class RecordManager {
    private static RecordManager instance;
    private static final String TAG = "naverRecord";

    /**
     * onActivityResult ignores any result whose request code differs from this value.
     */
    public static final int REQUEST_CODE = 88641;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder = new MediaRecorder();

    private VirtualDisplay virtualDisplay;

    /**
     * 0 means not yet read; start fills it once from the first fragment's default display and
     * reuses it afterwards.
     */
    private int densityDpi = 0;

    private RecordConfig config;
    private RecordListener listener;

    private RecordTimer timer;

    private ProjectionCallback projectionCallback = new ProjectionCallback();

    /**
     * Number of presentation displays seen at start; startCapture adds the 1x1 Unity display only
     * when it is 0.
     */
    private int displayCount = 0;

    private VirtualDisplay unityDisplay;

    /**
     * True from a successful prepareRecorder in startCapture until onStopped or reset; stop acts
     * only while it is set.
     */
    private boolean recording;

    private boolean awaitingPermission;

    private boolean stopping;
    /**
     * Set when the recording display resumes and cleared by onInfo and onStopped; isRecording
     * reports this value.
     */
    private boolean started;

    /**
     * Owner of the current session; stopForType and isRecording compare against it, and reset
     * clears it.
     */
    private RECORD_TYPE recordType;

    /**
     * instance is still null while the constructor runs, so reset does nothing here; the flags
     * start at their defaults of false and null.
     */
    private RecordManager() {
        reset();
    }

    /**
     * Clears only the state flags and the type; the recorder, displays, projection, config and
     * listener are left as they are.
     */
    public static void reset() {

        if (instance != null) {
            instance.recording = false;
            instance.awaitingPermission = false;
            instance.stopping = false;
            instance.started = false;
            instance.recordType = null;
        }
    }

    /**
     * Lazily creates the single instance, taking the lock only while it is still null.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }

        return instance;
    }

    /**
     * Does nothing before an instance exists; a null config is replaced by createDefault.
     */
    public static void setConfig(RecordConfig config) {
        if (instance != null) {
            if (config == null) {
                instance.config = RecordConfig.createDefault();
            } else {
                instance.config = config;
            }
        }

    }

    /**
     * Requires an existing instance; start calls getInstance before using it.
     */
    public static void setRecordType(RECORD_TYPE type) {
        instance.recordType = type;
    }

    /**
     * Returns without effect when any flag shows a session in progress, for example a second call
     * while the permission dialog is open. Otherwise it stores the config and type. On a first
     * capture it launches the permission intent; with a projection still held, it reuses that
     * projection and starts capturing at once. The fragment must be attached, since its activity
     * supplies the services.
     */
    public synchronized static void start(Fragment fragment, RecordConfig config, RECORD_TYPE type) {

        RecordManager.getInstance();

        if (instance == null
            || fragment == null

                // 이미 녹화 진행중.
            || instance.recording

                // 권한 체크중.
            || instance.awaitingPermission

            // Stop callback 진행중.
            || instance.stopping

                // Started callback 거침.
            || instance.started) {
            return;
        }

        DisplayManager displayManager = (DisplayManager) fragment.getActivity().getSystemService(Service.DISPLAY_SERVICE);
        if (displayManager != null) {
            // Counts existing presentation displays for startCapture's Unity check.
            android.view.Display[] displays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
            instance.displayCount = displays.length;

            setConfig(config);

            setRecordType(type);

            if (instance.densityDpi == 0) {
                DisplayMetrics metrics = new DisplayMetrics();
                fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                instance.densityDpi = metrics.densityDpi;
            }

            if (instance.projectionManager == null) {
                instance.projectionManager = (MediaProjectionManager) fragment.getActivity().getSystemService(Service.MEDIA_PROJECTION_SERVICE);
            }

            if (instance.mediaProjection == null) {
                Intent permissionIntent = instance.projectionManager.createScreenCaptureIntent();
                fragment.startActivityForResult(permissionIntent, REQUEST_CODE);

                // 이후 startCapture() 는 onActivityResult 에서 실행.
                instance.awaitingPermission = true;
            } else {
                instance.awaitingPermission = false;
                instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                instance.startCapture();
            }
        }
    }

    /**
     * Ignores the call unless the current session was started with the same type, so one
     * controller cannot end another's recording.
     */
    public static void stopForType(RECORD_TYPE type) {

        if (instance == null
                || instance.recordType != type) {
            return;
        }

        stop();
    }

    /**
     * Runs only while recording and not already stopping. It stops and releases the recorder, the
     * recording display and the projection, and cancels the timer, but leaves recording and
     * stopping set. The display's onStopped callback clears them, and until then start refuses new
     * sessions. Errors along the way are logged, not thrown.
     */
    public synchronized static void stop() {

        if (instance == null

                // 녹화 진행중만 로직 실행.
               || !instance.recording

               // 이미 stop 중인 경우 skip.
               || instance.stopping) {
            return;
        }

        try {
            instance.stopping = true;

            if (instance.mediaRecorder != null) {
                // stop() throws when nothing was recorded yet; the release calls still follow.
                try {
                    instance.mediaRecorder.stop();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                instance.mediaRecorder.reset();
                instance.mediaRecorder.release();
            }

            instance.releaseDisplay();
            instance.stopProjection();

            instance.timer.cancel();  // 타이머 종료

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
            Log.e(TAG, "record stop error!");
        }
    }

    /**
     * Returns true only when a capture was started from this result. awaitingPermission is cleared
     * for any result with the matching code, a denial included, so a later start can ask again.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (instance == null) {
            return false;
        }

        if (requestCode != REQUEST_CODE) {
            Log.e(TAG, "Unknown request code: " + requestCode);
            return false;
        }

        instance.awaitingPermission = false;

        if (resultCode != Activity.RESULT_OK) {
            Log.e(TAG, "Screen Cast Permission Denied " + requestCode);
            return false;
        }

        if (instance.recording) {
            return false;
        }

        instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, data);
        instance.mediaProjection.registerCallback(instance.projectionCallback, null);
        instance.startCapture();

        return true;
    }

    /**
     * Sets recording once the recorder is prepared, even if the display is not created afterward;
     * the recorder and timer start only when the recording display exists.
     */
    private void startCapture() {

        if (instance.prepareRecorder()) {

            instance.recording = true;

            // The field is cleared first so the delayed release acts only on the old display; new
            // Handler() posts to the calling thread's looper.
            if (unityDisplay != null) {
                // 이전 녹화 Display 는 100ms 후 해제.
                final VirtualDisplay previousDisplay = unityDisplay;
                unityDisplay = null;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previousDisplay.release();
                    }
                }, 100);

            }

            // Class.forName detects the Unity player at run time; when it is present and no
            // presentation display exists, an extra 1x1 display without a surface is created.
            try {
                // Unity 전용 처리
                Class.forName("com.unity3d.player.UnityPlayer");

                Log.d(TAG, "This is unity.");

                if (displayCount == 0) {
                    instance.unityDisplay = instance.createVirtualDisplay(true);
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "This is not unity. normal action.");
            }

            // This display renders into the recorder's surface, so the recorder must already be
            // prepared.
            instance.virtualDisplay = instance.createVirtualDisplay(false);

            if (instance.virtualDisplay != null) {
                this.mediaRecorder.start();

                if (instance.timer != null) {
                    instance.timer.cancel();
                }

                instance.timer = new RecordTimer();
                instance.timer.startTicking();
            }
        }
    }

    /**
     * Falls back to the default config when start was never given one.
     */
    private RecordConfig getConfig() {
        if (config == null) {
            config = RecordConfig.createDefault();
        }
        return config;
    }

    /**
     * Builds a new MediaRecorder on every call. MediaRecorder needs its sources set before the
     * output format, and encoders and sizes set after it. The method returns false when the video
     * size is unknown or the setup throws.
     */
    private synchronized boolean prepareRecorder() {
        boolean prepared = true;

        try {
            mediaRecorder = new MediaRecorder();
            mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            // Audio needs both the RECORD_AUDIO permission and the config flag; the same test
            // guards the encoder below, so the audio source and encoder are set together.
            if (GlinkSdkHolder.hasPermission(Manifest.permission.RECORD_AUDIO) && getConfig().hasAudio()) {
                mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

            mediaRecorder.setVideoFrameRate(getConfig().getFrameRate());
            mediaRecorder.setVideoEncodingBitRate(getConfig().getBitRate());

            if (GlinkSdkHolder.hasPermission(Manifest.permission.RECORD_AUDIO) && getConfig().hasAudio()) {
                mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                // 128000 bits per second for the AAC track.
                mediaRecorder.setAudioEncodingBitRate(128000);
            }

            Point videoSize = getConfig().getVideoSize();
            // Null when the screen size is unknown; the recorder is released and false returned.
            if (videoSize == null) {
                prepared = false;
                mediaRecorder.release();
            } else {
                mediaRecorder.setVideoSize(videoSize.x, videoSize.y);

                mediaRecorder.setOutputFile(getConfig().getOutputPath());

                mediaRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {

                        Log.i(TAG, "record onInfo" + what + " " + extra);
                        // Any info event marks the display as no longer started.
                        started = false;
                    }
                });

                mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {

                        Log.i(TAG, "record onError" + what + " " + extra);
                        // Releases the recorder and its display, then clears the flags. The
                        // projection is kept for the next start.
                        mr.release();
                        releaseDisplay();
                        reset();

                        if (listener != null) {
                            listener.onRecordError();
                        }
                    }
                });

                prepareMediaRecorder();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mediaRecorder.release();
            prepared = false;

            reset();
            if (listener != null) {
                listener.onRecordError();
            }
        }
        return prepared;
    }

    /**
     * For Unity, builds a 1x1 display with no surface and no callback. Otherwise builds a display
     * at the config's video size and stored density that renders into the recorder's surface, with
     * callbacks that drive the started flag and the saved report. The display name is TAG followed
     * by true or false.
     */
    private VirtualDisplay createVirtualDisplay(boolean isUnity) {
        VirtualDisplay display = null;

        Point videoSize = getConfig().getVideoSize();

        if (isUnity) {
            videoSize.x = 1;
            videoSize.y = 1;
        }

        if (videoSize != null) {
            display = mediaProjection.createVirtualDisplay(
                    TAG + String.valueOf(isUnity),
                    videoSize.x,
                    videoSize.y,
                    densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    isUnity ? null : mediaRecorder.getSurface(),

                    isUnity ? null : new VirtualDisplay.Callback() {
                        @Override
                        public void onPaused() {
                            super.onPaused();

                            Log.i(TAG, "record callback onPaused");
                        }

                        @Override
                        public void onResumed() {
                            super.onResumed();

                            Log.i(TAG, "record callback onResumed");

                            // Marks the session as running; isRecording turns true only from here.
                            started = true;

                            if (listener != null) {
                                listener.onRecordResumed();
                            }
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Log.i(TAG, "record callback onStopped");
                            // Stopping is completed here. The projection is dropped so the next
                            // start asks for permission again, and the listener gets the output
                            // path, which getOutputPath returns unchanged for this config. Then
                            // all flags are cleared.
                            started = false;

                            try {
                                if (mediaProjection != null) {
                                    mediaProjection.unregisterCallback(projectionCallback);
                                    mediaProjection = null;
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                Log.e(TAG, "record stop error!");
                            }

                            if (listener != null) {
                                listener.onRecordSaved(getConfig().getOutputPath());
                            }

                            instance.recording = false;
                            instance.stopping = false;

                            reset();
                        }
                    }, null);
        }

        return display;
    }

    /**
     * Does nothing when mediaRecorder is null; prepare may throw IOException, which
     * prepareRecorder catches.
     */
    private void prepareMediaRecorder() throws IOException {
        if (mediaRecorder != null) {
            mediaRecorder.prepare();
        }
    }

    /**
     * The field keeps the released display; a new one replaces it on the next capture.
     */
    private void releaseDisplay() {
        if (virtualDisplay != null) {
            virtualDisplay.release();
        }
    }

    /**
     * The field is set to null only by the display's onStopped callback.
     */
    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    /**
     * Only logs the projection's stop; start and onActivityResult register it on the projection
     * before capturing.
     */
    private class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {
            Log.i(TAG, "record MediaProjectionCallback onStop");
        }
    }

    //****************  Timer  ****************//

    private class RecordTimer extends Timer {

        /**
         * Created with the RecordTimer on the thread that runs startCapture, so onTick is
         * delivered through that thread's looper.
         */
        Handler handler = new TickHandler();

        /**
         * Runs on the timer's own thread. Once recording has ended it cancels itself so no later
         * runs happen; the current run still posts its tick.
         */
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (instance == null) {
                    cancel();
                }

                if (!instance.recording) {
                    cancel();
                }

                android.os.Message msg = new android.os.Message();
                msg.arg1 = tickCount++;
                handler.sendMessage(msg);
            }
        };

        int tickCount = 0;

        public void startTicking() {
            // First run after 1 ms, then every 1000 ms at a fixed rate, so ticks 0, 1, 2 and on
            // count elapsed seconds.
            this.scheduleAtFixedRate(task, 1, 1000);
        }
    }

    private class TickHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (listener != null) {
                listener.onTick(msg.arg1);
            }
        }
    }

    //****************   Param    ****************//

    public boolean isRecording(RECORD_TYPE type) {

        boolean record;

        // False for another type or without an instance; otherwise the started flag, true only
        // between the display's onResumed and onStopped or an info event.
        if (instance == null
                || instance.recordType != type) {
            record = false;
        } else {
            record = started;
        }

        return record;
    }

    //****************  Callback  ****************//

    public void setListener(RecordListener listener) {
        // One listener serves all record types; a later call replaces the earlier one.
        this.listener = listener;
    }

    /**
     * Events of one session: onRecordResumed when the display resumes, onTick about once a second
     * from 0, onRecordSaved with the output path after onStopped, and onRecordError after a
     * recorder error or failed setup.
     */
    public interface RecordListener {
        void onRecordResumed();
        void onTick(long elapsedSeconds);
        void onRecordSaved(String path);
        void onRecordError();
    }

    //****************  Enum Type ****************//

    public enum RECORD_TYPE {WIDGET, CUSTOM}
}
