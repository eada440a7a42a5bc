package com.naver.plug.cafe.util;

import com.naver.glink.android.sdk.statistics.jackpot.JackpotEvent;

/** Usage statistics: the statistics service is not part of this app, so events go to the log. */
public class StatisticsLogger {
    private static final Logger LOG = Logger.getLogger("Statistics");

    public static void log(JackpotEvent.CLICK click) {
        LOG.debug("click %s", click);
    }

    public static void log(JackpotEvent.CLICK click, int value) {
        LOG.debug("click %s %d", click, value);
    }

    public static void log(JackpotEvent.CLICK click, int value, String label) {
        LOG.debug("click %s %d %s", click, value, label);
    }

    public static void log(JackpotEvent.SCENE_ENTER scene) {
        LOG.debug("scene %s", scene);
    }
}
