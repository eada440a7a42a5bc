// The device's media player (a stand-in): Robolectric's MediaPlayer decodes nothing, so for each
// address the app plays, this fetches the file and gives the player the length that the MP4 file's
// movie header (mvhd) states; a file that cannot be had fails to open, as the shadow fails on an
// address it has no media for.
package com.garririx.host;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class DeviceMedia {
    static void install() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> info(ReflectionHelpers.getField(source, "dataSource")));
    }

    private static MediaInfo info(String url) {
        String failure = "no movie header";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            if (connection.getResponseCode() != 200) {
                failure = "HTTP " + connection.getResponseCode();
            } else {
                try (InputStream in = connection.getInputStream()) {
                    byte[] file = in.readAllBytes();
                    int at = new String(file, StandardCharsets.ISO_8859_1).indexOf("mvhd");
                    if (at >= 0) {
                        // version 0: flags, creation and modification times, then time scale and duration
                        ByteBuffer header = ByteBuffer.wrap(file, at + 16, 8);
                        long scale = header.getInt() & 0xffffffffL;
                        long duration = header.getInt() & 0xffffffffL;
                        return new MediaInfo((int) (duration * 1000 / scale), 200);
                    }
                }
            }
        } catch (IOException e) {
            failure = e.toString();
        }
        throw new IllegalArgumentException("cannot play " + url + ": " + failure);
    }
}
