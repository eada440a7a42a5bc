// The start command's host part (a stand-in for the device and the native game's caller): it
// starts GameApplication and MQActivity under Robolectric and reads typed lines, one per action:
// the native game's MQHelper.Jni* calls and a user's touches. It prints what the app shows:
// toasts, dialogs, started intents and services; the native stand-in prints its own callbacks.
package com.garririx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garririx.sdk.MQActivity;
import com.garririx.sdk.MQHelper;
import com.garririx.server.LocalServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GameHost {
    public final ActivityController<MQActivity> controller;
    public final MQActivity activity;
    private int mToasts;
    private Dialog mDialog;
    private String mDialogText;
    private final Map<WebView, String> mPages = new WeakHashMap<>();

    private GameHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        controller = Robolectric.buildActivity(MQActivity.class).setup();
        activity = controller.get();
        settle();
    }

    public static GameHost start() throws Exception {
        LocalServer.start();
        return new GameHost();
    }

    /** Runs one typed line and prints what the app shows after it. */
    public void run(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : null;
        switch (w[0]) {
            case "login": MQHelper.JniLogin(); break;
            case "logout": MQHelper.JniLogout(); break;
            case "recharge": MQHelper.JniRecharge(arg); break;
            case "invoke": String[] m = arg.split(" ", 2); MQHelper.JniInvoke(m[0], m.length > 1 ? m[1] : ""); break;
            case "openurl": MQHelper.JniOpenUrl("null".equals(arg) ? null : arg); break;
            case "webview": String[] v = arg.split(" ", 5);
                MQHelper.JniOpenWebView(Integer.parseInt(v[0]), Integer.parseInt(v[1]), Integer.parseInt(v[2]), Integer.parseInt(v[3]), v[4]); break;
            case "closewebview": MQHelper.JniCloseWebView(0); break;
            case "copy": MQHelper.JniCopyWords(arg); break;
            case "error": MQHelper.JniSendError(arg); break;
            case "lowmem": System.out.println("JniIsLowMemory " + MQHelper.JniIsLowMemory()); activity.onLowMemory(); break;
            case "crash": MQHelper.JniCrash(arg); break;
            case "reboot": MQHelper.JniReboot(); break;
            case "destroy": MQHelper.JniDestroy(); break;
            case "background": MQHelper.JniBackground(); break;
            case "foreground": MQHelper.JniForeground(); break;
            case "step": MQHelper.JniStepInfo(1, 1, arg); break;
            case "js": js(arg); break;
            case "click": find(arg).performClick(); break;
            case "longclick": find(arg).performLongClick(); break;
            case "type": String[] t = arg.split(" ", 2); ((TextView) find(t[0])).setText(t[1]); break;
            case "key": key(Integer.parseInt(arg)); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "screenshot": screenshot(arg); break;
            default: System.out.println("unknown: " + line);
        }
        settle();
    }

    private void key(int code) {
        Dialog dialog = topDialog();
        if (dialog != null) {
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
            dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        } else if (!activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)) && code == KeyEvent.KEYCODE_BACK) {
            activity.onBackPressed();
        }
    }

    /**
     * Runs the main looper for a second of its clock (longer while the app's "HY-" network or
     * billing threads work), lets the game thread finish, prints news.
     */
    private void settle() throws Exception {
        for (int i = 0; i < 250; i++) {
            boolean busy = appThreadsBusy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            CountDownLatch gl = new CountDownLatch(1);
            activity.runOnGLThread(gl::countDown);
            gl.await(5, TimeUnit.SECONDS);
            finishPages();
            startActivities();
            if (i >= 2 && !busy && !appThreadsBusy()) break;
            if (appThreadsBusy()) Thread.sleep(20);
        }
        for (; mToasts < ShadowToast.shownToastCount(); mToasts++) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog dialog = topDialog();
        if (dialog != null) {
            StringBuilder text = new StringBuilder("dialog:");
            collect(dialog.getWindow().getDecorView(), text);
            for (int which = -1; dialog instanceof AlertDialog && which >= -3; which--) {
                Button button = ((AlertDialog) dialog).getButton(which);
                if (button != null && button.getText().length() > 0 && !text.toString().contains("[" + button.getText() + "]")) {
                    text.append(" [").append(button.getText()).append("]");
                }
            }
            // a dialog is printed when it is new or shows another page
            if (dialog != mDialog || !text.toString().equals(mDialogText)) System.out.println(text);
            mDialog = dialog;
            mDialogText = text.toString();
        } else {
            mDialog = null;
        }
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("service: " + i.getComponent().getClassName());
        }
    }

    /** The last shown dialog that still shows. */
    private static Dialog topDialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) return shown.get(i);
        }
        return null;
    }

    private static boolean appThreadsBusy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("HY-") && t.isAlive()) return true;
        }
        return false;
    }

    /** Prints the started activities; the device starts those of this app (the main one runs already). */
    private void startActivities() throws Exception {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            System.out.println("intent: " + i + (i.getData() != null ? " " + i.getData() : ""));
            ComponentName c = i.getComponent();
            if (c == null || !c.getPackageName().equals(activity.getPackageName()) || c.getClassName().equals(MQActivity.class.getName())) continue;
            Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), i).setup();
        }
    }

    /** The browser engine's part: a shown web view that was given a new URL finishes loading it. */
    private void finishPages() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (WebView view : webViews(root, new ArrayList<>())) {
                String url = shadowOf(view).getLastLoadedUrl();
                if (url == null || url.equals(mPages.get(view))) continue;
                mPages.put(view, url);
                System.out.println("page: " + url);
                if (shadowOf(view).getWebViewClient() != null) shadowOf(view).getWebViewClient().onPageFinished(view, url);
            }
        }
    }

    private static List<WebView> webViews(View view, List<WebView> found) {
        if (view.getVisibility() == View.GONE) return found;
        if (view instanceof WebView) found.add((WebView) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) webViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** A shown page's script calls its app bridge: `js NAME.METHOD ARG`. */
    private void js(String arg) throws Exception {
        String[] w = arg.split(" ", 2);
        String[] call = w[0].split("\\.");
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (WebView view : webViews(roots.get(r), new ArrayList<>())) {
                Object bridge = shadowOf(view).getJavascriptInterface(call[0]);
                if (bridge == null) continue;
                Method method = bridge.getClass().getMethod(call[1], String.class);
                if (!method.isAnnotationPresent(JavascriptInterface.class)) break;
                method.invoke(bridge, w.length > 1 ? w[1] : "");
                return;
            }
        }
        throw new IllegalArgumentException("no page bridge: " + w[0]);
    }

    private static void collect(View view, StringBuilder text) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(view instanceof Button ? " [" : " ").append(((TextView) view).getText()).append(view instanceof Button ? "]" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** Finds a shown view by its text, hint or id name, top window first. */
    public View find(String key) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), key);
            if (found != null) return found;
        }
        throw new IllegalArgumentException("no view: " + key);
    }

    private static View find(View view, String key) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // a key of spaces finds a label of spaces, such as the version label
            if (key.equals(text) || key.equals(String.valueOf(((TextView) view).getHint()))
                    || (key.isBlank() && !text.isEmpty() && text.isBlank())) return view;
        }
        if (view.getId() > 0) {
            try {
                if (key.equals(view.getResources().getResourceEntryName(view.getId()))) return view;
            } catch (RuntimeException e) {
                // an id made in code has no name
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) view).getChildAt(i), key);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void screenshot(String file) throws Exception {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View top = roots.get(roots.size() - 1);
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
        top.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Session {
        @Test
        public void run() throws Exception {
            GameHost host = start();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    host.run(line);
                } catch (Exception e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(Session.class).wasSuccessful() ? 0 : 1);
    }
}
