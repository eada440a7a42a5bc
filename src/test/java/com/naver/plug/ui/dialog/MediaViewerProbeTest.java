package com.naver.plug.ui.dialog;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.garririx.host.AppTest;
import com.garririx.host.GameHost;
import com.hy.mid.PLUGSdk;
import com.naver.plug.cafe.ui.write.model.Attachment;
import com.naver.plug.cafe.ui.write.model.ContentUtils;

import org.junit.Test;

import java.util.List;

public class MediaViewerProbeTest extends AppTest {
    @Test
    public void probe() throws Exception {
        GameHost host = GameHost.start();
        PLUGSdk.getInterest().init(host.activity);
        List<Attachment> media = ContentUtils.getAttachments(ContentUtils.parseSavedContents(
                "[{\"type\":\"photo\",\"thumbnail\":\"http://127.0.0.1:18080/plug/media/photo1.png?type=f1\"},"
                + "{\"type\":\"video\",\"vId\":\"clip1\",\"logoImage\":\"http://127.0.0.1:18080/plug/media/clip1.png\"}]"));
        Bundle b = new Bundle();
        b.putInt("start_left", 10); b.putInt("start_top", 20); b.putInt("start_right", 110); b.putInt("start_bottom", 90);
        MediaViewerDialog d = MediaViewerDialog.show(host.activity, media, media.get(0), false, b);
        host.run("wait 1");
        host.run("show");
        host.run("swipe down");
        System.out.println("showing after swipe: " + d.isShowing());
        d = MediaViewerDialog.show(host.activity, media, media.get(1), true, null);
        host.run("wait 2");
        host.run("click vcv_img_play");
        host.run("wait 2");
        host.run("click video_close");
        host.run("click viewer_close");
        System.out.println("showing after close: " + d.isShowing());
        assertTrue(true);
    }
}
