// The start command's host part (a stand-in for the device and the native game's caller): it
// starts GameApplication and MQActivity under Robolectric and reads typed lines, one per action:
// the native game's MQHelper.Jni* calls and a user's touches. It prints what the app shows:
// toasts, dialogs, started intents and services; the native stand-in prints its own callbacks.
// It also plays the device's system: it mounts the sd card, answers memory queries, runs the
// services and activities the app starts, sends system broadcasts and answers picture picks.
package com.garririx.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManagerGlobal;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupMenu;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class GameHost {
    public ActivityController<MQActivity> controller;
    public MQActivity activity;
    private int mToasts;
    private Dialog mDialog;
    private PopupMenu mMenu;
    private String mDialogText;
    private final Map<WebView, String> mPages = new WeakHashMap<>();
    private String mClip;
    private Intent mPick;
    private final Map<String, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final List<ActivityController<? extends Activity>> mOthers = new ArrayList<>();

    private GameHost() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        memory(DeviceMemory.kb("/proc/meminfo", "MemAvailable:") / 1024);
        DeviceMedia.install();
        controller = Robolectric.buildActivity(MQActivity.class).setup();
        activity = controller.get();
        settle();
    }

    /** The device's free memory in MB; its low-memory threshold is a sixteenth of the total. */
    private void memory(long availMb) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = DeviceMemory.kb("/proc/meminfo", "MemTotal:") * 1024;
        info.availMem = availMb * 1024 * 1024;
        info.threshold = info.totalMem / 16;
        info.lowMemory = info.availMem <= info.threshold;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    public static GameHost start() throws Exception {
        LocalServer.start();
        return new GameHost();
    }

    /** Runs one typed line and prints what the app shows after it. */
    public void run(String line) throws Exception {
        String[] w = line.split(" ", 2);
        String arg = w.length > 1 ? w[1] : null;
        int logs = ShadowLog.getLogsForTag("MQLib").size(), plugLogs = ShadowLog.getLogsForTag("PLUGSdk").size();
        switch (w[0]) {
            case "login": game(MQHelper::JniLogin); break;
            case "logout": game(MQHelper::JniLogout); break;
            case "recharge": game(() -> MQHelper.JniRecharge(arg)); break;
            case "invoke": String[] m = arg.split(" ", 2); game(() -> MQHelper.JniInvoke(m[0], m.length > 1 ? m[1] : "")); break;
            case "openurl": game(() -> MQHelper.JniOpenUrl("null".equals(arg) ? null : arg)); break;
            case "webview": String[] v = arg.split(" ", 5);
                int x = Integer.parseInt(v[0]), y = Integer.parseInt(v[1]), width = Integer.parseInt(v[2]), height = Integer.parseInt(v[3]);
                game(() -> MQHelper.JniOpenWebView(x, y, width, height, v[4])); break;
            case "closewebview": game(() -> MQHelper.JniCloseWebView(0)); break;
            case "copy": game(() -> MQHelper.JniCopyWords(arg)); break;
            case "error": game(() -> MQHelper.JniSendError(arg)); break;
            case "lowmem": if (arg != null) memory(Long.parseLong(arg));
                game(() -> System.out.println("JniIsLowMemory " + MQHelper.JniIsLowMemory())); activity.onLowMemory(); break;
            case "crash": game(() -> MQHelper.JniCrash(arg)); break;
            case "reboot": game(MQHelper::JniReboot); break;
            case "destroy": game(MQHelper::JniDestroy); break;
            case "background": game(MQHelper::JniBackground); break;
            case "foreground": game(MQHelper::JniForeground); break;
            case "step": game(() -> MQHelper.JniStepInfo(1, 1, arg)); break;
            case "pick": pick(arg); break;
            case "mqcfg": Files.write(new File(Environment.getExternalStorageDirectory(), ".mqcfg").toPath(), arg.getBytes(StandardCharsets.UTF_8)); break;
            case "home": broadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", arg == null ? "homekey" : arg)); break;
            case "screen": broadcast(new Intent("off".equals(arg) ? Intent.ACTION_SCREEN_OFF : Intent.ACTION_SCREEN_ON)); break;
            case "battery": String[] b = arg.split(" ");
                RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(b[0]))
                        .putExtra("scale", Integer.parseInt(b[1])).putExtra("temperature", Integer.parseInt(b[2]))); break;
            case "wait": for (int i = 0; i < Integer.parseInt(arg) * 10; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(100); } break;
            case "show": StringBuilder screen = new StringBuilder("screen:"); collect(activity.getWindow().getDecorView(), screen); System.out.println(screen); break;
            case "js": js(arg); break;
            case "click": if (!menuItem(arg)) tap(arg.matches("\\d+ \\d+") ? under(arg.split(" ")) : find(arg)); break;
            case "scroll": AbsListView list = (AbsListView) find(arg); list.setSelection(list.getCount() - 1); break;
            case "pull": View pulled = find(arg); long down = SystemClock.uptimeMillis(), at = down; // a finger's drag down from the top of the view
                for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}}) {
                    finger(pulled, down, at += 50, e[0], new int[]{pulled.getWidth() / 2, e[1]}, new int[2]);
                }
                endAnimations(pulled.getRootView()); break;
            case "longclick": find(arg).performLongClick(); break;
            case "type": String[] t = arg.split(" ", 2); ((TextView) find(t[0])).setText(t[1]); break;
            case "key": key(Integer.parseInt(arg)); break;
            case "back": key(KeyEvent.KEYCODE_BACK); break;
            case "swipe": swipe("down".equals(arg) ? 1 : -1); break;
            case "screenshot": screenshot(arg); break;
            case "tap": touch(find(arg), null); break;
            case "drag": String[] d = arg.split(" ", 2); touch(find(d[0]), d[1]); break;
            case "consent": shadowOf(activity).receiveResult(mPick, "allow".equals(arg) ? Activity.RESULT_OK : Activity.RESULT_CANCELED, "allow".equals(arg) ? new Intent() : null); break;
            case "permission": permission(arg.split(" ")); break;
            default: System.out.println("unknown: " + line);
        }
        settle();
        if (w[0].equals("home") || w[0].equals("screen")) {
            List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MQLib");
            for (int i = logs; i < items.size(); i++) System.out.println("log: " + items.get(i).msg);
        }
        List<ShadowLog.LogItem> told = ShadowLog.getLogsForTag("PLUGSdk");
        for (int i = plugLogs; i < told.size(); i++) System.out.println("plug: " + told.get(i).msg);
    }

    /** The native game's call, made on its GL thread; what it throws goes to the uncaught handler. */
    private void game(Runnable call) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        activity.runOnGLThread(() -> {
            try {
                call.run();
            } catch (RuntimeException e) {
                System.out.println("uncaught: " + e);
                Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                if (ShadowProcess.wasKilled(android.os.Process.myPid())) System.out.println("process killed");
                ShadowProcess.clearKilledProcesses();
            } finally {
                done.countDown();
            }
        });
        done.await(5, TimeUnit.SECONDS);
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /** The user's answer to the last picture pick or camera intent: a picture (made here unless FILE is given) or cancel. */
    private void pick(String file) throws Exception {
        Intent data = null;
        if (!"cancel".equals(file)) {
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.rgb(40, 120, 200));
            new Canvas(picture).drawCircle(320, 240, 150, new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG));
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(mPick.getAction())) {
                data = new Intent().putExtra("data", picture);
            } else {
                if (file == null) {
                    file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png").getPath();
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                }
                data = new Intent().setData(Uri.fromFile(new File(file)));
            }
        }
        shadowOf(activity).receiveResult(mPick, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
    }

    /**
     * A finger on a shown view: a tap on its centre, or (with a target: a view or a point X Y) a press
     * held half a second, moved to the target's centre and lifted there. Events carry screen coordinates.
     */
    private void touch(View view, String target) {
        View root = view.getRootView();
        int[] from = centre(view), window = new int[2];
        root.getLocationOnScreen(window);
        long down = SystemClock.uptimeMillis();
        finger(root, down, down, MotionEvent.ACTION_DOWN, from, window);
        if (target != null) {
            finger(root, down, down + 500, MotionEvent.ACTION_MOVE, from, window);
            shadowOf(Looper.getMainLooper()).idle();
            String[] point = target.split(" ");
            from = point.length == 2 ? new int[]{Integer.parseInt(point[0]), Integer.parseInt(point[1])} : centre(find(target));
            finger(root, down, down + 600, MotionEvent.ACTION_MOVE, from, window);
        }
        finger(root, down, down + (target != null ? 700 : 100), MotionEvent.ACTION_UP, from, window);
    }

    private static int[] centre(View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return new int[]{at[0] + view.getWidth() / 2, at[1] + view.getHeight() / 2};
    }

    private static void finger(View root, long down, long time, int action, int[] at, int[] window) {
        MotionEvent event = MotionEvent.obtain(down, time, action, at[0], at[1], 0);
        event.offsetLocation(-window[0], -window[1]);
        root.dispatchTouchEvent(event);
        event.recycle();
    }

    /**
     * The system's permission prompt: `permission allow|deny` answers the app's last request (after a
     * deny the app should explain); `permission allow|deny NAME` sets it in the system's settings.
     */
    private void permission(String[] w) {
        Application app = RuntimeEnvironment.getApplication();
        boolean allow = w[0].equals("allow");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        String[] names = w.length > 1 ? new String[]{w[1]} : request.requestedPermissions;
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        if (w.length == 1) {
            for (String name : names) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(name, !allow);
            int[] results = new int[names.length];
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            activity.onRequestPermissionsResult(request.requestCode, names, results);
        }
    }

    private void key(int code) {
        Dialog dialog = topDialog();
        Window.Callback target = dialog != null ? dialog : !mOthers.isEmpty() ? mOthers.get(mOthers.size() - 1).get() : activity;
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    /**
     * Runs the main looper for a second of its clock (longer while the app's "HY-" network or
     * billing threads or a community or lounge request work), lets the game thread finish, prints news.
     */
    private void settle() throws Exception {
        for (int i = 0, busy = 0; i < 250; i++) {
            // seen before the looper runs too: a worker that ends while it runs has posted its answer after it
            boolean working = appThreadsBusy();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            CountDownLatch gl = new CountDownLatch(1);
            activity.runOnGLThread(gl::countDown);
            gl.await(5, TimeUnit.SECONDS);
            finishPages();
            busy = system() ? 5 : working || appThreadsBusy() ? Math.max(busy, 2) : busy - 1;
            if (i >= 2 && busy <= 0) break;
            // a quiet round lasts a little too, so that a task just handed to a pool's thread is seen running
            Thread.sleep(busy > 0 ? 20 : 5);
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
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing() && menu != mMenu) {
            StringBuilder items = new StringBuilder("menu:");
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (menu.getMenu().getItem(i).isVisible()) items.append(" [").append(menu.getMenu().getItem(i).getTitle()).append("]");
            }
            System.out.println(items);
        }
        mMenu = menu;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard.hasPrimaryClip() && !String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()).equals(mClip)) {
            mClip = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            System.out.println("clipboard: " + mClip);
        }
    }

    /**
     * The system's part: prints started intents and services, runs the services and the app's own
     * activities (a new MQActivity replaces the old one, whose game has ended; another pauses the game
     * until it ends), keeps a pick for `pick`.
     */
    @SuppressWarnings("unchecked")
    private boolean system() throws Exception {
        boolean acted = false;
        Application app = RuntimeEnvironment.getApplication();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; acted = true) {
            System.out.println("intent: " + i + (i.getData() != null ? " " + i.getData() : ""));
            // An intent with no component or for another package is not started as it would be on
            // a device; it is only kept in mPick for pick and consent to answer.
            if (i.getComponent() == null || !i.getComponent().getPackageName().equals(activity.getPackageName())) {
                mPick = i;
            } else if (i.getComponent().getClassName().equals(MQActivity.class.getName())) {
                // Any intent for MQActivity replaces the running instance here, whatever its flags
                // or launch mode, whereas on Android those decide whether a new instance is made.
                controller.pause().stop().destroy();
                controller = Robolectric.buildActivity(MQActivity.class, i).setup();
                activity = controller.get();
            } else if (i.getComponent().getPackageName().equals(activity.getPackageName())) {
                if (mOthers.isEmpty()) controller.pause();   // the new screen covers the game
                mOthers.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup());
            }
        }
        if (mOthers.removeIf(other -> other.get().isFinishing() && other.pause().stop().destroy() != null) && mOthers.isEmpty()) controller.resume();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; acted = true) {
            String name = i.getComponent().getClassName();
            System.out.println("service: " + name);
            if (!mServices.containsKey(name)) {
                mServices.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), i).create());
            }
            // Every start gets flags 0 and start id 1, whereas Android gives a service a new,
            // increasing start id for each start.
            mServices.get(name).withIntent(i).startCommand(0, 1);
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = mServices.remove(i.getComponent().getClassName());
            if (service != null) service.destroy();
        }
        return acted;
    }

    /** A finger drawn down (1) or up (-1) across two fifths of the top window, from a third of its height. */
    private static void swipe(int direction) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View root = roots.get(roots.size() - 1);
        float x = root.getWidth() / 2f, y = root.getHeight() / 3f, dy = direction * root.getHeight() * 0.4f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, y + dy, 0));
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
        for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey().getName().startsWith("HY-") && e.getKey().isAlive()) return true;
            // the community SDK's request workers stay in their pool: busy unless they wait there for a task
            if (e.getKey().getName().equals("PlugRequest") && !waitsIn(e.getValue(), "getTask")) return true;
            // so do the lounge API's Volley dispatchers (the lounge login): busy unless they wait on their queue
            if (e.getKey().getClass().getName().startsWith("com.android.volley.") && !waitsIn(e.getValue(), "take")) return true;
        }
        return false;
    }

    private static boolean waitsIn(StackTraceElement[] stack, String method) {
        for (StackTraceElement frame : stack) {
            if (frame.getMethodName().equals(method)) return true;
        }
        return false;
    }

    /** The browser engine's part: a shown web view that was given a new URL finishes loading it. */
    private void finishPages() {
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            for (WebView view : webViews(root, new ArrayList<>())) {
                String url = shadowOf(view).getLastLoadedUrl();
                if (url == null || url.equals(mPages.get(view))) continue;
                mPages.put(view, url);
                System.out.println("page: " + url);
                // Only onPageFinished is called, with no onPageStarted before it and nothing
                // actually loaded, unlike a real WebView, which reports the start of a load first.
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
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadData() != null) {
            ViewGroup.MarginLayoutParams at = (ViewGroup.MarginLayoutParams) ((View) view.getParent()).getLayoutParams();
            text.append(" [web ").append(at.leftMargin).append(",").append(at.topMargin).append(" ").append(at.width).append("x")
                    .append(at.height).append(": ").append(shadowOf((WebView) view).getLastLoadData().data).append("]");
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(view instanceof Button ? " [" : " ").append(((TextView) view).getText()).append(view instanceof Button ? "]" : "");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), text);
        }
    }

    /** The screen's next frames, which are not drawn here: the views' running animations come to their end. */
    private static void endAnimations(View view) throws Exception {
        if (view.getAnimation() != null) {
            // Only the view's own onAnimationEnd runs; the Animation's AnimationListener is not
            // told, as it would be when a drawn frame reaches the end of the animation.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(view);
            view.clearAnimation();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) endAnimations(((ViewGroup) view).getChildAt(i));
    }

    /** Picks an item of the shown popup menu by its title; false when none shows it. */
    private static boolean menuItem(String title) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; menu != null && shadowOf(menu).isShowing() && i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (item.isVisible() && title.equals(String.valueOf(item.getTitle()))) {
                menu.dismiss();
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return true;
            }
        }
        return false;
    }

    /** Finds a shown view by its text, hint, content description or id name, top window first. */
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
        if (key.equals(String.valueOf(view.getContentDescription()))) return view;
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

    /** The innermost shown view under a point X Y of the top window (as its screenshot shows it). */
    private static View under(String[] point) {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View view = roots.get(roots.size() - 1);
        for (View inner = view; inner != null; ) {
            view = inner;
            inner = null;
            for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0 && inner == null; i--) {
                View child = ((ViewGroup) view).getChildAt(i);
                int[] at = new int[2];
                child.getLocationInWindow(at);
                int x = Integer.parseInt(point[0]) - at[0], y = Integer.parseInt(point[1]) - at[1];
                inner = child.getVisibility() == View.VISIBLE && x >= 0 && y >= 0 && x < child.getWidth() && y < child.getHeight() ? child : null;
            }
        }
        return view;
    }

    /** A finger's tap: the nearest clickable view from the one found up (a disabled one takes it and does nothing), or the item click of a list row. */
    private static void tap(View view) {
        // The tap calls performClick or performItemClick directly, so no touch events reach the
        // views and their OnTouchListeners never see it, unlike a finger on a device.
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.isClickable()) {
                if (v.isEnabled()) v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    private void screenshot(String file) throws Exception {
        List<View> roots = WindowManagerGlobal.getInstance().getWindowViews();
        View top = roots.get(roots.size() - 1);
        // Only the top window is drawn, while a device's screenshot shows every window on screen
        // composed together.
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
        org.junit.runner.Result result = JUnitCore.runClasses(Session.class);
        result.getFailures().forEach(f -> System.out.println("failed: " + f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
