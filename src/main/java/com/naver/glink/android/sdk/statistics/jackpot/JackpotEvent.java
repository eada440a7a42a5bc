/*
 * Two enums split the statistics events into clicks and scene entries; each constant names one
 * event kind.
 */
package com.naver.glink.android.sdk.statistics.jackpot;

/** Statistics events of the plug SDK. */
public class JackpotEvent {
    public enum CLICK {
        POPUP_CHANNEL_CHANGE, WIDGET_CAPTURE_SCREEN, WIDGET_RECORD_VIDEO, WIDGET_LIVE_START, ARTICLE_DETAIL_TRANSLATION
    }

    public enum SCENE_ENTER {
        ARTICLE_WRITE, PROFILE_JOIN
    }
}
