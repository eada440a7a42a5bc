/*
 * Callback that receives the crop flow's outcome string, "success" or "error".
 */
package com.garririx.sdk.crop;

public interface CropListener {
    void onResult(String result);
}
