/*
 * Base bridge with empty defaults for each MQ call and activity lifecycle hook, plus a lazily
 * created singleton. getInstance returns an Entity loaded by reflection, or a plain IBase when
 * that class is absent, so the subclass overrides only what it needs. init must run before
 * anything touches mUtils or mHelper, since it creates them and records the activity.
 */
package com.garririx.sdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public class IBase
{
    ////////////////////////////////////
    //             base
    ////////////////////////////////////
    public static IBase getInstance()
    {
        // If Entity is missing, a plain IBase is used; if it exists but cannot be instantiated,
        // mBase stays null, null is returned, and the next call retries.
        if (null == mBase) {
            try {
                Class<?> klass = Class.forName("com.garririx.sdk.Entity");
                try {
                    mBase = (IBase) klass.newInstance();

                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();

                mBase = new IBase();
            }
        }

        return mBase;
    }

    /**
     * Each call replaces mUtils and mHelper with new instances.
     */
    public void init(MQActivity activity)
    {
        mActivity = activity;
        mUtils = new MQUtils();
        mHelper = new MQHelper();
    }

    public MQUtils getMQUtils()
    {
        return mUtils;
    }

    public MQHelper getMQHelper()
    {
        return mHelper;
    }

    public MQHandler getMQHandler()
    {
        // Throws NullPointerException if init has not run.
        return mHelper.getMQHandler();
    }

    public MQActivity getMQActivity() {return mActivity;}

    ////////////////////////////////////
    //             private
    ////////////////////////////////////
    private static IBase mBase = null;

    ////////////////////////////////////
    //         public interface
    ////////////////////////////////////

    public void MQEnter(String json)    {   ; }
    public void MQExit()                {   ; }
    public void MQLogin()               {   ; }
    /**
     * The default logout reports completion right away, with no SDK round trip.
     */
    public void MQLogout()              {   mUtils.logoutEnd();}

    public void MQInvoke(String method, String value)
    {
        ;
    }

    public void MQRechargeBegin()
    {
        ;
    }

    public void MQRecharge(MQRecharge recharge)
    {
        ;
    }

    public void MQRechargeEnd()
    {
        ;
    }

    /**
     * Returns false, unlike Entity, which starts an SDK exit and returns true.
     */
    public boolean MQDestroy()          {   return false; }

    public boolean MQShare(String json)
    {
        return false;
    }

    public void MQBackground()
    {
        ;
    }

    public void MQForeground()
    {
        ;
    }

    ////////////////////////////////////
    //             MQActivity
    ////////////////////////////////////
    public MQActivity mActivity = null;
    ////////////////////////////////////
    //             MQUtils
    ////////////////////////////////////
    public MQUtils mUtils = null;
    ////////////////////////////////////
    //             MQHelper
    ////////////////////////////////////
    private MQHelper mHelper = null;
    ////////////////////////////////////
    //          activity life
    ////////////////////////////////////
    public void onCreate(Bundle savedInstanceState){}
    /**
     * These hooks do nothing by default; Entity forwards them to its SDK.
     */
    public void onStart(){}
    public void onStop(){}
    public void onPause(){}
    public void onResume(){}
    public void onNewIntent(Intent intent){}
    public void onActivityResult(int requestCode, int resultCode, Intent data){}
    public void onSaveInstanceState(Bundle outState){}
    public void onRestoreInstanceState(Bundle savedInstanceState){}
    public void onDestroy(){}
    public void onRestart(){}
    public void onConfigurationChanged(Configuration newConfig){}
    public void onBackPressed(){}
    public void onWindowFocusChanged(boolean hasFocus){}
    public void onAttachedToWindow(){}
    public void finish(){}
}
