package com.naver.plug.core.model;

/** Base of the plug SDK's plain data classes (JSON models, events, parcelables). */
public class PlugBase {
    public PlugBase() {
    }
}
