/*
 * Bridges the game's MQ calls to the MidSdk platform SDK and to Facebook, AppsFlyer, Firebase and
 * PLUGSdk. IBase.getInstance creates it by reflection, and IBase.init must supply the activity and
 * MQUtils first. onCreate must then run before any other call, because it builds mMidSdk and the
 * Facebook callback manager. Login, logout, pay and exit requests go out through mMidSdk, and
 * their results return later through mListener, which reports them via mUtils. MQInvoke sends
 * named string commands with JSON payloads to sharing, analytics or MidSdk role events, while
 * mqRecharge and isRecharge hold the pending payment, shared by MQRecharge, the listener and the
 * AfRecharge command.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.hy.mid.GoogleLogin;
import com.hy.mid.IMidSdk;
import com.hy.mid.MidListener;
import com.hy.mid.MidResult;
import com.hy.mid.MidSdk;
import com.hy.mid.PLUGSdk;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity extends IBase
{
    /**
     * Protected; instances come from IBase.getInstance, which loads this class by its full name,
     * so renaming or moving it makes getInstance fall back to the empty IBase.
     */
    protected Entity()
    {
        ;
    }

    ////////////////////////////////////
    //        interface
    ////////////////////////////////////

    // sdk login
    @Override
    public void MQLogin()
    {
        // Only starts the login; the result arrives in mListener as opt 3, which hands the token
        // to mUtils.loginEnd.
        mMidSdk.login();
    }

    // sdk logout
    @Override
    public void MQLogout()
    {
        // The platform logout result comes back through mListener as opt 6; the Google and
        // Facebook sign-outs below run right after the request, whatever that result is.
        mMidSdk.logout();

        try
        {
            Log.d("HYSdk","GoogleLogin MQLogout");
            // Facebook is logged out only when the Google logout returns true; any exception from
            // either is logged and swallowed, so nothing propagates from here.
            boolean googleLoggedOut = GoogleLogin.googleLogout();
            if(googleLoggedOut){
                LoginManager.getInstance().logOut();
                Log.d("HYSdk","facebook logOut");
            }
        }catch(Exception e)
        {
            Log.d("HYSdk","GoogleLogin: " + e.toString());
        }
    }

    /**
     * Payload for the ShareToFB result sent through mUtils.invokeEnd; ret is "0" on success and
     * "1" on cancel or error.
     */
    class Data
    {
        public String ret;
    }

    // call function
    @Override
    public void MQInvoke(String method, String value)
    {
        // Dispatches on the exact command name; any name not matched by the first four branches is
        // parsed as an Event and may become a MidSdk role event.
        Log.d("HYSdk", "method: " + method + " value:" + value);
        if ("ShareToFB".equals(method))
        {
            try
            {
                // A missing title, desc or url throws JSONException, which is only printed, so
                // neither a share nor a ShareToFB callback happens.
                JSONObject json = new JSONObject(value);
                String title = json.getString("title");
                String desc = json.getString("desc");
                String url = json.getString("url");

                shareToFb(title,desc,url);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if ("AppsFlye".equals(method))
        {
            try
            {
                // All seven keys are read before trackEvent, so one missing key aborts both the
                // AppsFlyer and the Firebase event; type serves as event name, content type and
                // description.
                JSONObject json = new JSONObject(value);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_content_type", json.getString("type"));
                eventValue.put("af_content_id",json.getString("id"));
                eventValue.put("af_level", json.getString("level"));
                eventValue.put("af_description",json.getString("type"));
                eventValue.put("af_customer_user_id",json.getString("roleid"));
                eventValue.put("af_param_1", json.getString("viplv"));
                eventValue.put("af_param_2",json.getString("active"));

                AppsFlyerLib.getInstance().trackEvent(mActivity, json.getString("type"), eventValue);

                Log.d("HYSdk", "AppsFlye event success");

                // Firebase gets a second event under the same name, carrying only the type and the
                // role id.
                Bundle params = new Bundle();
                params.putString("typr", json.getString("type"));
                params.putString("roleid", json.getString("roleid"));
                FirebaseAnalytics.getInstance(mActivity).logEvent(json.getString("type"),params);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if("AfRecharge".equals(method))
        {
            try{
                Log.d("HYSdk","AppsFlye  MQRechargeEnd beg");

                // Ignores value and reports the order stored by the last MQRecharge call; before
                // any recharge mqRecharge is null, and the resulting exception is caught and
                // printed. Revenue comes from getUSDPrice, e.g. com.hg.sftx.50 gives 8900, and an
                // unknown id gives 0.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                double price = getUSDPrice(mqRecharge.productId);
                eventValue.put("af_revenue",price);
                eventValue.put("af_currency","KRW");
                eventValue.put("af_quantity",1);
                eventValue.put("af_content_id",mqRecharge.productId);

                eventValue.put("order_id", mqRecharge.orderId);
                eventValue.put("af_receipt_id", mqRecharge.orderId);
                AppsFlyerLib.getInstance().trackEvent(mActivity, "af_purchase", eventValue);

                Log.d("HYSdk","AppsFlye  MQRechargeEnd end");
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        else if ("AfLoading".equals(method))
        {
            try
            {
                // Lighter variant of AppsFlye: only type and id are required, and nothing goes to
                // Firebase.
                JSONObject json = new JSONObject(value);

                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_content_type", json.getString("type"));
                eventValue.put("af_content_id",json.getString("id"));
                eventValue.put("af_description",json.getString("type"));

                AppsFlyerLib.getInstance().trackEvent(mActivity, json.getString("type"), eventValue);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            IMidSdk.EventParams eventParams = new IMidSdk.EventParams();
            Gson gson = new Gson();

            // Gson fills Event fields by their exact names; the numeric fields arrive as strings
            // and are converted below.
            Event event = gson.fromJson(value, Event.class);

            // Integer.valueOf throws NumberFormatException on a missing or non-numeric
            // PlayerLevel, PlayerVipLevel or ServerID, and it is not caught here.
            eventParams.userId = event.UserID;
            //平台唯一的用户编号

            eventParams.roleId = event.RoleID;
            //该用户在游戏中角色编号

            eventParams.roleName = event.PlayerName;
            //该用户在游戏中角色名称

            eventParams.roleLevel = Integer.valueOf(event.PlayerLevel);
            //该用户在游戏中角色等级

            eventParams.roleVipLevel = Integer.valueOf(event.PlayerVipLevel);
            //该用户在游戏中的VIP等级

            eventParams.serverId =  Integer.valueOf(event.ServerID);
            //该用户所在的游戏服务器编号

            eventParams.serverName = event.ServerName;
            //用户所在的游戏服务器名称

            eventParams.roleCreateTime = event.RoleTime;
            //该角色在游戏中的创建时间，注意单位为：毫秒

            eventParams.currentTime = event.ServerTime;
            //该游戏用户所处的游戏服务当前时间，注意单位为：毫秒

            if(method.equalsIgnoreCase("EnterGame")){

                // EnterGame also logs a Facebook GameLogin event and starts the PLUGSdk home with
                // the user id. Names in this chain match case-insensitively, and any other name
                // builds eventParams without sending anything.
                logger = AppEventsLogger.newLogger(mActivity);
                logger.logEvent("GameLogin");
                mMidSdk.event(1, eventParams); // login event

                PLUGSdk.getInstance().setGameUserId(event.UserID);
                PLUGSdk.getInstance().startHome();

            }else if(method.equalsIgnoreCase("CreateRole")){
                mMidSdk.event(0, eventParams); // create role event
            }else if (method.equalsIgnoreCase("LevelChanged")){
                mMidSdk.event(2, eventParams); // level up event
            }
        }
    }

    // sdk recharge begin
    @Override
    public void MQRechargeBegin() {
        ;
    }
    /**
     * Last accepted recharge, read later by the AfRecharge command.
     */
    MQRecharge mqRecharge;

    /**
     * Drops overlapping pay requests. mListener clears it on opt 9 or 10, or the timer thread
     * clears it 5 seconds after the request, whichever comes first.
     */
    private boolean isRecharge = false;

    // sdk recharge
    @Override
    public void MQRecharge(MQRecharge recharge)
    {
        // A second call while a payment is pending returns silently, and no result is reported for
        // it.
        if (isRecharge)
        {
            return;
        }

        mqRecharge = recharge;
        isRecharge = true;

        IMidSdk.PayParams payParams = new IMidSdk.PayParams();
        payParams.userId =            recharge.userId;
        payParams.orderId =           recharge.orderId;	                                        //订单编号
        // Price comes from the table in getUSDPrice, not from recharge, so an id missing from the
        // table is sent as 0.
        payParams.price =             getUSDPrice(recharge.productId);	                        //订单价格
        payParams.roleId =            recharge.roleId;	                                        //游戏中的角色ID
        payParams.roleName =          recharge.playerName;	                                    //游戏中的角色名称
        payParams.roleLevel =         recharge.playerLevel;	                                    //游戏中的角色等级
        payParams.roleVipLevel =      recharge.vipLevel;		                                //游戏中的角色VIP等级
        payParams.serverId =          recharge.serverId;	                                        //用户所在的游戏服务器编号
        payParams.serverName =        recharge.serverName;	                                    //用户所在的游戏服务器名称
        payParams.productId =         recharge.productId;	                                        //要充值的项目编号
        payParams.productName =       recharge.productName;	                                    //要充值的项目名称
        payParams.extraInfo =         recharge.orderId;	                                        //游戏透传参数，一般传游戏订单编号
        payParams.buyCount =          1;	                                                        //购买项目的个数（购买钻石的个数）

        // The result arrives in mListener: opt 9 reports success to mUtils.rechargeEnd and
        // unlocks, and opt 10 only unlocks.
        mMidSdk.pay(payParams);

        // release the recharge lock after 5 seconds
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    // Unlocks even if no pay result ever arrives, so one stuck payment does not
                    // block later purchases; a request made after 5 seconds can overlap an
                    // unfinished one.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                isRecharge=false;
            }});

        thread.start();
    }

    /**
     * Gson target for the default MQInvoke branch; field names must match the JSON keys exactly.
     * Union and GoldNum are parsed but never passed on.
     */
    class Event
    {
        public String UserID;
        public String RoleID;
        public String PlayerName;
        public String PlayerLevel;
        public String Union;
        public String ServerID;
        public String ServerName;
        public String GoldNum;
        public String PlayerVipLevel;
        public String RoleTime;
        public String ServerTime;
    }

    // sdk recharge end
    @Override
    public void MQRechargeEnd() {
        ;
    }

    // sdk destroy
    @Override
    public boolean MQDestroy()
    {
        // Returns true at once; the end of the exit arrives later through mListener opt 12, which
        // calls mUtils.destroy(true).
        mMidSdk.exit();
        return true;
    }

    ////////////////////////////////////
    //       life cycle
    ////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Must run first: every lifecycle forward and MQ call uses mMidSdk, and mActivity must
        // already be set by IBase.init. MidSdk reports that its init has finished as opt 1.
        mMidSdk = MidSdk.init(mActivity, mListener);

        // Creates callbackManager, which onActivityResult uses, so it must run before any activity
        // result arrives.
        fbShareInit();

        PLUGSdk.getInstance().init(mActivity);
        initAppsFlyer();

    }

    /**
     * Each lifecycle method below forwards unchanged to mMidSdk and fails with
     * NullPointerException if onCreate has not run.
     */
    @Override
    public void onStart() {
        mMidSdk.onStart();
    }

    @Override
    public void onStop() {
        mMidSdk.onStop();
    }

    @Override
    public void onPause()
    {
        mMidSdk.onPause();
    }

    @Override
    public void onResume() {
        mMidSdk.onResume();
    }

    @Override
    public void onNewIntent(Intent intent) {
        mMidSdk.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        mMidSdk.onActivityResult(requestCode, resultCode, data);
        // Facebook share dialog results reach the FacebookCallback in fbShareInit only through
        // this forward.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState){
        mMidSdk.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        mMidSdk.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        mMidSdk.onDestroy();
    }

    @Override
    public void onRestart(){
        mMidSdk.onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        mMidSdk.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed(){
        mMidSdk.onBackPressed();
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus){
        mMidSdk.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onAttachedToWindow(){
        mMidSdk.onAttachedToWindow();
    }

    @Override
    public void finish() {
        mMidSdk.finish();
    }

    ////////////////////////////////////
    //      mid callback listener
    ////////////////////////////////////
    private MidListener mListener = new MidListener() {
        @Override
        public void onCallback(MidResult result) {
            MQUtils.dumpD("listener: "+result.toString());
            // Branches on the operation code; codes not listed are only logged.
            if (result.opt == 6) {
                // logout finished
                mUtils.logoutEnd();
            } else if (result.opt == 1) {
                mUtils.setSdkInited(true); // SDK初始化结束时调用
            } else if (result.opt == 9) {
                // purchase finished
                mUtils.rechargeEnd(true);
                isRecharge=false;
            } else if (result.opt == 10) {
                // purchase cancelled
                isRecharge=false;
            }
            else if (result.opt == 12) {
                //sdk退出完成后回调,CP需要处理
                mUtils.destroy(true);
            }else if (result.opt == 3) {
                // login finished
                class LoginInfo{
                    public String platformId;   // open id
                    public String token;		// allow null
                }
                LoginInfo loginInfo =new LoginInfo();
                // platformId is read from the PartnerID config entry, not from the result; token
                // is the raw result.data string.
                loginInfo.platformId =MQUtils.getConfig(mActivity, "PartnerID");
                loginInfo.token =result.data; //must be verified
                mUtils.loginEnd(loginInfo);
            }
        }
    };

    /**
     * Set in onCreate and null until then.
     */
    private IMidSdk mMidSdk = null;

    private CallbackManager callbackManager;
    private ShareDialog shareDialog;
    /**
     * Recreated on each EnterGame command.
     */
    private AppEventsLogger logger;

    /**
     * Registers one callback for every share dialog: success sends ret 0, while cancel and error
     * both send ret 1, each via mUtils.invokeEnd under the ShareToFB name.
     */
    private void fbShareInit(){
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(mActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Data data = new Data();
                data.ret = "0";
                mUtils.invokeEnd("ShareToFB",  mUtils.classToJson(data).toString()); // CP如果有延时逻辑，在此调用

            }

            @Override
            public void onCancel() {
                Data data = new Data();
                data.ret = "1";
                mUtils.invokeEnd("ShareToFB",  mUtils.classToJson(data).toString()); // CP如果有延时逻辑，在此调用
            }

            @Override
            public void onError(FacebookException error) {
                Data data = new Data();
                data.ret = "1";
                mUtils.invokeEnd("ShareToFB",  mUtils.classToJson(data).toString()); // CP如果有延时逻辑，在此调用
            }
        });

    }

    private void shareToFb(String title, String desc, String url){
        // When the dialog cannot show link content, nothing happens and no ShareToFB result is
        // ever sent.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent content = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setContentUrl(Uri.parse(url))
                    .build();
            shareDialog.show(content);
        }
    }

    /**
     * Conversion and attribution callbacks are only logged. init registers the key and listener on
     * the application context, then startTracking is given the Application.
     */
    void initAppsFlyer()
    {
        String devKey = "YOUR_APPSFLYER_DEV_KEY";
        final AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {

                MQUtils.dumpD("onConversionDataSuccess: "+conversionData.toString());
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                MQUtils.dumpD("onConversionDataFail: "+errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                MQUtils.dumpD("onAppOpenAttribution: "+conversionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                MQUtils.dumpD("onAttributionFailure: "+errorMessage);
            }
        };
        AppsFlyerLib.getInstance().init(devKey, conversionListener, mActivity.getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(mActivity.getApplication());
    }

    /**
     * Maps a product id to the revenue figure used for pay requests and the AfRecharge event, e.g.
     * com.hg.sftx.198 gives 33000. Unmatched ids return 0, and a null pid throws
     * NullPointerException from the String switch.
     */
    private double getUSDPrice(String pid)
    {
        double price = 0;
        switch(pid)
        {
            case "com.hg.sftx.18":
                price = 3900;
                break;
            case "com.hg.sftx.50":
                price = 8900;
                break;
            case "com.hg.sftx.80":
                price = 13200;
                break;
            case "com.hg.sftx.98":
                price = 19000;
                break;
            case "com.hg.sftx.198":
                price = 33000;
                break;
            case "com.hg.sftx.328":
                price = 55000;
                break;
            case "com.hg.sftx.648":
                price = 119000;
                break;
            case "com.hg.sftx.1280":
                price = 220000;
                break;
            case "com.hg.sftx.1880":
                price = 299900;
                break;
            case "com.hg.sftx.100":
                price = 19000;
                break;
            case "com.hg.sftx.51":
                price = 8900;
                break;
            default:
                price = 0;
                break;
        }

        return price;
    }
}
