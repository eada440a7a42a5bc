// Part of the start command's host (the device): screen capture and its recorder, Robolectric shadows
// named in robolectric.properties. Robolectric has no screen projection and its recorder keeps only its
// settings. Here the user's consent (an OK result) gives a projection whose virtual displays start at
// once and stop with it, and the recorder, when stopped, writes its output file: one line telling what
// it was set to record and for how long.
package com.garririx.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class ScreenRecorder {

    /** The consent screen's answer turned into a projection. */
    @Implements(MediaProjectionManager.class)
    public static class Consent {
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new MediaProjection(RuntimeEnvironment.getApplication(), null) : null;
        }
    }

    /** Mirrors the screen into virtual displays: each resumes when made and stops with the projection. */
    @Implements(MediaProjection.class)
    public static class Projection {
        private final List<Runnable> stops = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl) {
        }

        @Implementation
        protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        }

        @Implementation
        protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        }

        @Implementation
        protected void unregisterCallback(MediaProjection.Callback callback) {
        }

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags, Surface surface,
                                                      VirtualDisplay.Callback callback, Handler handler) {
            VirtualDisplay display = ReflectionHelpers.callConstructor(VirtualDisplay.class, ClassParameter.from(DisplayManagerGlobal.class, null),
                    ClassParameter.from(Display.class, null), ClassParameter.from(IVirtualDisplayCallback.class, null), ClassParameter.from(Surface.class, surface));
            if (callback != null) {
                Handler to = handler != null ? handler : new Handler(Looper.myLooper());
                to.post(callback::onResumed);
                stops.add(() -> to.post(callback::onStopped));
            }
            return display;
        }

        @Implementation
        protected void stop() {
            stops.forEach(Runnable::run);
            stops.clear();
        }
    }

    /** The recorder: its output file tells the size, bit rate, frame rate, sound and length it recorded. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        private long started;

        @Override
        @Implementation
        protected void start() {
            super.start();
            started = SystemClock.uptimeMillis();
        }

        @Override
        @Implementation
        protected void stop() {
            super.stop();
            String recorded = "screen recording " + getVideoWidth() + "x" + getVideoHeight() + ", " + getVideoEncodingBitRate() + " bps, "
                    + getVideoFrameRate() + " fps, sound " + (getAudioSource() == MediaRecorder.AudioSource.MIC ? "mic" : "none") + ", "
                    + (SystemClock.uptimeMillis() - started) / 1000 + " s\n";
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                out.write(recorded.getBytes(StandardCharsets.UTF_8));
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
