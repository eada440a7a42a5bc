/*
 * Holds the settings for one screen recording: quality, bit rate, frame rate, audio flag and
 * output file. Quality is the pixel count along the screen height in landscape or the width in
 * portrait. The constructor accepts only the listed qualities and bit rates, falls back to 480
 * with the medium rate otherwise, and scales the bit rate down for lower qualities. RecordManager
 * reads the video size, rates, audio flag and output path from it when preparing its recorder.
 */
package com.naver.plug.cafe.ui.record;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.GlinkSdkHolder;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordConfig {

    /** 녹화 화질 */
    public static final int QUALITY_720 = 720;
    public static final int QUALITY_480 = 480;
    public static final int QUALITY_360 = 360;

    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_MEDIUM = 2200000;
    public static final int BITRATE_HIGH = 4000000;

    private int quality;
    private int bitRate;
    private int frameRate;
    private boolean withAudio;

    private static int DEFAULT_FRAME_RATE = 30;

    private String outputPath;

    public RecordConfig(int quality, int bitRate, boolean withAudio) {
        this.quality = quality;
        this.withAudio = withAudio;
        this.frameRate = DEFAULT_FRAME_RATE;

        // Runs before validation; applyDefaults overwrites the result when the quality or bit rate
        // is not one of the constants.
        computeBitRate(quality, bitRate);

        // Example: QUALITY_720 with BITRATE_HIGH keeps 4000000, and QUALITY_360 with BITRATE_LOW
        // gives 450000. Quality 1080 or a bit rate of 1000000 falls back to 480 with 2200000 * 0.7
        // = 1540000.
        if (quality == QUALITY_480 || quality == QUALITY_720 || quality == QUALITY_360) {
            if (!(bitRate == BITRATE_LOW || bitRate == BITRATE_MEDIUM || bitRate == BITRATE_HIGH)) {
                applyDefaults();
            }
        } else {
            applyDefaults();
        }
    }

    public static RecordConfig createDefault() {
        return new RecordConfig(QUALITY_480, BITRATE_MEDIUM, false);
    }

    private void applyDefaults() {
        this.quality = QUALITY_480;
        this.frameRate = DEFAULT_FRAME_RATE;
        computeBitRate(quality, BITRATE_MEDIUM);
    }

    /**
     * 720 keeps the rate, 480 takes 70 percent, 360 takes 50 percent, and any other quality also
     * takes 70 percent.
     */
    private void computeBitRate(int quality, int bitRate) {

        if (quality == QUALITY_720) {
            this.bitRate = bitRate;
        } else if (quality == QUALITY_480) {
            this.bitRate = (int)(bitRate * 0.7f);
        } else if (quality == QUALITY_360) {
            this.bitRate = (int)(bitRate * 0.5f);
        } else {
            this.bitRate = (int)(bitRate * 0.7f);
        }
    }


    int getFrameRate() {
        return frameRate;
    }

    int getBitRate() {
        return bitRate;
    }

    Point getVideoSize() {

        Point videoSize = new Point();

        // 녹화 화면의 크기를 계산
        boolean landscape = GlinkSdkHolder.isLandscape();
        Point screen = GlinkSdkHolder.getScreenInfo().getScreenSize();

        if (screen == null) {
            return null;
        }

        // Landscape example: a 1920x1080 screen at quality 720 gives scale 720/1080, so 1280x720,
        // already multiples of 16.
        if (landscape) {

            // width와 height중 quality에 해당하는 값을 제하곤 다시 구함.
            // 결국 화면을 quality로 나눠서 단위 크기 확인 후
            // 그 크기를 quality가 아닌 값들에 대입해준다.

            double scale = quality / (double)screen.y;

            videoSize.x = (int)(screen.x * scale);
            videoSize.y = quality;

        } else {

            // Portrait example: a 1080x1920 screen at quality 480 gives 480 wide and (int)(1920 *
            // 480 / 1080) = 853 high, which the rounding below turns into 864.
            double scale = quality / (double)screen.x;

            videoSize.x = quality;
            videoSize.y = (int)(screen.y * scale);
        }

        // width, height 를 16의 배수로 올림.
        if (videoSize.x % 16 != 0) {
            videoSize.x = (videoSize.x / 16 + 1) * 16;
        }

        if (videoSize.y % 16 != 0) {
            videoSize.y = (videoSize.y / 16 + 1) * 16;
        }

        return videoSize;
    }

    boolean hasAudio() {
        return this.withAudio;
    }

    /**
     * Built once on first call from the public Movies folder and a timestamped name such as
     * /NCR_yyyyMMdd_HHmmss.mp4, then reused, so the recorder and the saved callback see the same
     * path; mkdir creates only the last folder level.
     */
    public String getOutputPath() {
        if (outputPath == null) {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);

            if (!dir.exists()) {
                dir.mkdir();
            }

            outputPath = dir + buildFileName();
        }

        return outputPath;
    }

    private String buildFileName() {
        long current = System.currentTimeMillis();
        return "/NCR_"+formatTime(current)+".mp4";
    }

    private String formatTime(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return dateFormat.format(date);
    }
}
