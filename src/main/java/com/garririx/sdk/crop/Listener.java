package com.garririx.sdk.crop;

class Listener {
    public static CropListener cropListener = null;

    /**
     * Throws if cropListener was never set. selectImage sets it.
     */
    public static void CropListenerResult(String result) {
        cropListener.OnResultListener(result);
    }
}
