package com.naver.glink.android.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The plug SDK's calls for the host app: the files the floating widget makes, told to the host's listener. */
public class GlinkSdk {
    /** The host app's listener for the widget's screen captures and recordings (file:// URIs). */
    public interface OnWidgetFileListener {
        void onScreenCaptured(String fileUri);

        void onRecordSaved(String fileUri);
    }

    private static OnWidgetFileListener listener;

    public static void setOnWidgetFileListener(OnWidgetFileListener fileListener) {
        listener = fileListener;
    }

    /** Draws the game screen (the current activity's window) into a PNG file under Pictures. */
    public static void captureScreen() {
        Activity activity = GlinkSdkHolder.getCurrentActivity();
        if (activity == null) {
            return;
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File file = new File(dir, "NCS_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            Log.e("glink", "[error] captureScreen. " + e.getMessage());
            return;
        }
        if (listener != null) {
            listener.onScreenCaptured("file://" + file.getPath());
        }
    }

    public static void notifyRecordSaved(String fileUri) {
        if (listener != null) {
            listener.onRecordSaved(fileUri);
        }
    }
}
