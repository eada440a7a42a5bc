package com.hy.mid;

import android.app.Activity;
import android.util.Log;

import com.garririx.sdk.MQUtils;
import com.naver.glink.android.sdk.Glink;
import com.naver.glink.android.sdk.GlinkSdk;
import com.naver.glink.android.sdk.GlinkSdkHolder;
import com.naver.plug.cafe.util.AppPreferences;

/**
 * The game's bridge to the community (plug) SDK: Entity calls init on create and startHome on the
 * "EnterGame" event. The SDK settings come from the app's config (assets/android.cfg, then the
 * manifest meta-data).
 */
public class PLUGSdk {
    private static PLUGSdk sInstance;
    private Activity mActivity;

    public static synchronized PLUGSdk getInstance() {
        if (sInstance == null) {
            sInstance = new PLUGSdk();
        }
        return sInstance;
    }

    public void init(Activity activity) {
        mActivity = activity;
        GlinkSdkHolder.Settings settings = new GlinkSdkHolder.Settings();
        settings.apiUrl = MQUtils.getConfig(activity, "PlugApiUrl");
        settings.mootApiUrl = MQUtils.getConfig(activity, "MootApiUrl");
        settings.mootRsaPublicKey = MQUtils.getConfig(activity, "MootRsaPublicKey");
        settings.mootLoginUrl = MQUtils.getConfig(activity, "MootLoginUrl");
        settings.naverLogin.clientId = MQUtils.getConfig(activity, "PlugNaverClientId");
        settings.naverLogin.clientSecret = MQUtils.getConfig(activity, "PlugNaverClientSecret");
        settings.koreanCafe = "1".equals(MQUtils.getConfig(activity, "PlugKoreanCafe", "0"));
        settings.menuLinkEnabled = "1".equals(MQUtils.getConfig(activity, "PlugMenuLink", "0"));
        settings.widgetMode = Integer.parseInt(MQUtils.getConfig(activity, "PlugWidgetMode", "0"));
        GlinkSdk.setOnWidgetFileListener(WIDGET_FILES);
        Glink.init(activity, settings);
    }

    /** The game's user id, which the community links to its member when one joins. */
    public void setGameUserId(String userId) {
        if (mActivity != null) {
            AppPreferences.setGameUserId(mActivity, new AppPreferences.GameUserId(userId));
        }
    }

    /** The game keeps no screenshots or videos of its own: the community widget's files are logged. */
    private static final GlinkSdk.OnWidgetFileListener WIDGET_FILES = new GlinkSdk.OnWidgetFileListener() {
        @Override
        public void onScreenCaptured(String fileUri) {
            Log.i("PLUGSdk", "screen captured: " + fileUri);
        }

        @Override
        public void onRecordSaved(String fileUri) {
            Log.i("PLUGSdk", "record saved: " + fileUri);
        }
    };

    public void startHome() {
        if (mActivity != null) {
            Glink.startHome(mActivity);
        }
    }
}
