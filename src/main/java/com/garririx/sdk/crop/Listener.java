/*
 * Holds the single static CropListener and forwards each result string to it; cropListener must be
 * set before sendResult.
 */
package com.garririx.sdk.crop;

class Listener {
    public static CropListener cropListener = null;

    public static void sendResult(String result) {
        cropListener.onResult(result);
    }
}
