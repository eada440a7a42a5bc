package com.naver.glink.android.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.naver.plug.cafe.api.Responses;
import com.naver.plug.cafe.login.LoginHelper;
import com.naver.plug.cafe.ui.floating.FloatingWidgetController;
import com.naver.plug.cafe.ui.record.RecordManager;
import com.naver.plug.cafe.ui.session.PlugSessionManager;
import com.naver.plug.cafe.util.CafeManager;
import com.naver.plug.cafe.util.AppPreferences;
import com.naver.plug.cafe.util.DisplayUtil;
import com.naver.plug.cafe.util.EventBus;

import java.lang.ref.WeakReference;

/**
 * The plug SDK's state: its settings (from the app's config, handed in by Glink.init), the app
 * context and current activity, the channel settings, and the screen's size, theme and dimensions.
 */
public class GlinkSdkHolder {
    private static final GlinkSdkHolder INSTANCE = new GlinkSdkHolder();
    private static Settings settings = new Settings();
    private static Context context;
    private static WeakReference<Activity> currentActivity = new WeakReference<>(null);
    private static ChannelSettings channelSettings = new ChannelSettings(false, -1);
    private static boolean reloadNeeded;
    private static final Theme THEME = new Theme();
    private static final Dimensions DIMENSIONS = new Dimensions();

    public final Info plugInfo = new Info();
    public final Info cafeInfo = new Info();
    public final Info user = new Info();

    /** SDK settings: the API base URLs and the options the app's config gives. */
    public static class Settings {
        public String apiUrl;
        public String mootApiUrl;
        public String mootRsaPublicKey;
        /** The lounge's account sign-in service. */
        public String mootLoginUrl;
        public boolean koreanCafe;
        /** 0: no floating widget over the game. */
        public int widgetMode;
        public String plugNeoIdServiceId;
        public String plugNeoIdServiceKey;
        public boolean menuLinkEnabled;
        public final NaverLogin naverLogin = new NaverLogin();

        /** The language lounges are on: the channel shown is a lounge, not the Korean cafe. */
        public boolean isMootEnabled() {
            return !isCafe();
        }

        /** The id of the channel shown (from the loaded cafe info), -1 before it loads. */
        public int getChannelCode() {
            Responses.CafeInfoResponse info = CafeManager.getInstance().getCafeInfo();
            return info == null ? -1 : info.channelId;
        }

        public static class NaverLogin {
            public String clientId;
            public String clientSecret;
        }
    }

    public static class Info {
        public int id;
    }

    /** The language channel shown: a lounge number, or -1 for the Korean cafe. */
    public static class ChannelSettings {
        private final boolean koreanCafe;
        private int loungeNo;

        ChannelSettings(boolean koreanCafe, int loungeNo) {
            this.koreanCafe = koreanCafe;
            this.loungeNo = loungeNo;
        }

        public boolean hasKoreanCafe() {
            return koreanCafe;
        }

        public int getLoungeNo() {
            return loungeNo;
        }

        public void setLoungeNo(int loungeNo) {
            this.loungeNo = loungeNo;
        }
    }

    /** The theme colour: tab icons show it when activated. */
    public static class Theme {
        public int themeColor = Color.rgb(0x00, 0xC7, 0x3C);

        public void apply(View view) {
            if (view instanceof ImageView) {
                ((ImageView) view).setImageTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_activated}, {}},
                        new int[]{themeColor, Color.LTGRAY}));
            } else if (view instanceof CompoundButton) {
                ((CompoundButton) view).setButtonTintList(new ColorStateList(
                        new int[][]{{android.R.attr.state_checked}, {}},
                        new int[]{themeColor, Color.LTGRAY}));
            }
        }

        /** A button in the theme colour: filled (white text on a rounded box of radiusDp) or its text only. */
        public void apply(View view, boolean filled, int radiusDp) {
            if (filled) {
                GradientDrawable box = new GradientDrawable();
                box.setColor(themeColor);
                box.setCornerRadius(DisplayUtil.dpToPx(radiusDp));
                view.setBackground(box);
            }
            if (view instanceof TextView) {
                ((TextView) view).setTextColor(filled ? Color.WHITE : themeColor);
            }
        }

        public void applyBackground(View view, int drawableRes) {
            view.setBackgroundResource(drawableRes);
        }

        /** A button in the theme colour, grey while disabled; outline: coloured text, no fill. */
        public void applyButtonStyle(TextView button, boolean outline) {
            ColorStateList colors = new ColorStateList(new int[][]{{android.R.attr.state_enabled}, {}},
                    new int[]{themeColor, Color.LTGRAY});
            if (outline) {
                button.setTextColor(colors);
            } else {
                button.setBackgroundTintList(colors);
                button.setTextColor(Color.WHITE);
            }
        }
    }

    /** Sizes of the plug screen's parts, in pixels. */
    public static class Dimensions {
        public int tabWidth = DisplayUtil.dpToPx(60);
        public int tabHeight = DisplayUtil.dpToPx(48);

        public void setSize(View view, int widthDp, int heightDp) {
            DisplayUtil.setLayoutSize(view, DisplayUtil.dpToPx(widthDp), DisplayUtil.dpToPx(heightDp));
        }

        public int toPixel(int dp) {
            return DisplayUtil.dpToPx(dp);
        }
    }

    /** The screen the SDK draws on. */
    public static class ScreenInfo {
        public Point getScreenSize() {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            return new Point(metrics.widthPixels, metrics.heightPixels);
        }
    }

    /** Posted on the EventBus when the SDK's state changes (the device's configuration). */
    public static class SdkEvent {
    }

    private static final ComponentCallbacks CONFIGURATION = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            EventBus.post(new SdkEvent());
        }

        @Override
        public void onLowMemory() {
        }
    };

    static void init(Activity activity, Settings sdkSettings) {
        settings = sdkSettings;
        context = activity.getApplicationContext();
        currentActivity = new WeakReference<>(activity);
        channelSettings = new ChannelSettings(sdkSettings.koreanCafe, LoginHelper.getLoungeNo(context));
        widgetRemoved = false;
        activity.getApplication().unregisterActivityLifecycleCallbacks(LIFECYCLE);
        activity.getApplication().registerActivityLifecycleCallbacks(LIFECYCLE);
        activity.getApplication().unregisterComponentCallbacks(CONFIGURATION);
        activity.getApplication().registerComponentCallbacks(CONFIGURATION);
    }

    /** Follows the host's current activity; a resumed game refreshes an open plug screen. */
    private static final Application.ActivityLifecycleCallbacks LIFECYCLE = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityResumed(Activity activity) {
            setCurrentActivity(activity);
            PlugSessionManager.onResume();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    public static GlinkSdkHolder getInstance() {
        return INSTANCE;
    }

    public boolean isPlug() {
        return plugInfo.id != 0;
    }

    /** The lounge of the channel shown. */
    public int getLoungeNo() {
        return channelSettings.getLoungeNo();
    }

    /** A language lounge is shown (not the Korean cafe). */
    public boolean isGlobal() {
        return !isCafe();
    }

    public boolean isKoreanChannelAllowed() {
        return channelSettings.hasKoreanCafe();
    }

    public static Settings getSettings() {
        return settings;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity.get();
    }

    public static ChannelSettings getChannelSettings() {
        return channelSettings;
    }

    /** The Korean cafe is shown (not a language lounge). */
    public static boolean isCafe() {
        return channelSettings.hasKoreanCafe() && channelSettings.getLoungeNo() == -1;
    }

    /** The Korean cafe uses the Naver login; the language lounges use their own. */
    public static boolean useNaverLogin() {
        return isCafe();
    }

    /** The Korean cafe is shown: Korean texts and rules (a nickname counted in bytes). */
    public static boolean isKorean() {
        return isCafe();
    }

    public static boolean isPlugTheme() {
        return INSTANCE.isPlug();
    }

    /** The app's config turns on the link to the cafe's page (PlugMenuLink). */
    public static boolean isMenuLinkEnabled() {
        return settings.menuLinkEnabled;
    }

    public static boolean isStaging() {
        return false;
    }

    public static boolean useSsl() {
        return false;
    }

    /** A context that is no activity starts activities in a new task. */
    public static boolean needsNewTask(Context context) {
        return !(context instanceof Activity);
    }

    /** Closes the plug screen and opens it again from the start (a restored screen). */
    public static void restart(Context context) {
        Activity activity = getCurrentActivity();
        PlugSessionManager.close();
        if (activity != null) {
            Glink.startHome(activity);
        }
    }

    public static void setReloadNeeded(Context context, boolean needed) {
        reloadNeeded = needed;
    }

    public static boolean isLandscape() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static Dimensions getDimensions() {
        return DIMENSIONS;
    }

    public static Theme getTheme() {
        return THEME;
    }

    public static ScreenInfo getScreenInfo() {
        return new ScreenInfo();
    }

    public static String getString(int resId, Object... args) {
        return context.getString(resId, args);
    }

    /** The language lounges (Moot) are shown, not the Korean cafe. */
    public static boolean isMoot() {
        return !isCafe();
    }

    public static boolean isLoggedIn() {
        return LoginHelper.currentLoginType().isLogin(context);
    }

    public static boolean isRecordSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    // The floating widget and its recordings (FloatingWidgetController)

    private static boolean widgetRemoved;

    /** What the SDK shows over the game: the floating widget, unless the user removed it since the start. */
    public static class State {
        final boolean widget;

        State(boolean widget) {
            this.widget = widget;
        }
    }

    public static State getState() {
        return new State(!widgetRemoved);
    }

    /** Shows again what the state holds (the widget that a record prompt closed). */
    public static void restoreState(State state) {
        Activity activity = getCurrentActivity();
        if (state.widget && activity != null) {
            FloatingWidgetController.getInstance().showFloatingButton(activity, activity.getFragmentManager());
        }
    }

    public static void removeWidget(Activity activity) {
        widgetRemoved = true;
        FloatingWidgetController.getInstance().hideFloatingButton();
    }

    public static boolean canRecord() {
        return isRecordSupported() && AppPreferences.isUseRecord(context);
    }

    public static void stopRecording(Activity activity) {
        RecordManager.stopForType(RecordManager.RECORD_TYPE.WIDGET);
    }

    public static boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** This SDK has no live streaming. */
    public static boolean isStreamingSupported() {
        return false;
    }
}
