/*
 * Sharing entry point whose share method forwards its argument to shareEx. The private
 * parseImagePath turns a path starting with "assets/" into a real file by copying that asset into
 * the app's writable directory. For example, "assets/img/logo.png" is copied to
 * "<writable>/share.png".
 */
package com.garririx.sdk;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MQShare {
    private String platform = null;

    MQShare() {
        IBase.getInstance().getMQActivity();
    }

    // 分享接口
    public void share(String value) {
        shareEx(value);
    }

    public void shareEx(String value) {
    }

    // 将assets中的图片先复制到可写目录
    private String parseImagePath(String path) {
        String assetPath = path;
        try {
            if (path.startsWith("assets/")) {
                // Drops the 7-character "assets/" prefix, leaving the name that AssetManager.open
                // expects.
                String assetName = path.substring(7);

                assetPath = MQUtils.getWritablePath(IBase.getInstance().getMQActivity())
                        + "/share" + assetName.substring(assetName.lastIndexOf('.'));

                File storeFile = new File(assetPath);
                if (storeFile.exists())
                    storeFile.delete();

                InputStream stream = IBase.getInstance().getMQActivity().getAssets()
                        .open(assetName);
                FileOutputStream output = new FileOutputStream(storeFile);

                byte[] data = new byte[512];
                int count = 0;
                // Copies in 512-byte chunks until read returns -1 at end of stream.
                while ((count = stream.read(data)) > 0) {
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 若图不存在，直接返回null
        if (!new File(assetPath).exists())
            assetPath = null;

        return assetPath;
    }
}
