/*
 * Application subclass that runs MQApplication's startup first, then installs MQCrash with this
 * application.
 */
package com.garririx.sdk;

public class GameApplication extends MQApplication
{
    ////////////////////////////////////
    //        application
    ////////////////////////////////////
    @Override
    public void onCreate()
    {
        super.onCreate();
        //init crash
        MQCrash crash = MQCrash.getInstance();
        crash.init(this);
    }
}
