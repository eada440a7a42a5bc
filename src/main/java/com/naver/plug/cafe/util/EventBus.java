package com.naver.plug.cafe.util;

import com.squareup.otto.Bus;

/** The plug SDK's one event bus (otto, main thread). */
public class EventBus {
    private static final Bus BUS = new Bus();

    public static void post(Object event) {
        BUS.post(event);
    }

    public static void register(Object subscriber) {
        BUS.register(subscriber);
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }
}
