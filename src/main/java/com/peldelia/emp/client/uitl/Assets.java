package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Assets {
    final static String PRE_URL = "file:///android_asset/";

    /**
     * Returns null when the asset cannot be opened; otherwise the caller owns the stream and must
     * close it.
     */
    public static InputStream getFileStream(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        try {
            inputStream = assetManager.open(fileName);
        } catch (Exception e) {
            Log4j.debug(e.toString());
        }
        return inputStream;
    }

    public static String readAssetFile(Context context, String fileName) {
        String result = "";
        try {
            // The stream is closed in finally even when conversion fails, and any error leaves the
            // result as "".
            InputStream inputStream = context.getAssets().open(fileName);
            try {
                result = Stream.inputStream2String(inputStream);
            } finally {
                inputStream.close();
            }
        } catch (Exception e) {
            Log4j.debug(e.toString());
        }
        return result;
    }

    public static String getUrl(String fileName) {
        return PRE_URL + fileName;
    }

    /**
     * A path with no listed children is treated as a file and copied; otherwise the target
     * directory is created and each child is copied recursively, so asset "web" holding "a.js"
     * ends up at strSavePath/a.js.
     */
    public static void assetsToDataSpace(Context context, String strAssetsPath, String strSavePath) throws IOException {
        String[] fileNames = context.getAssets().list(strAssetsPath);
        if (fileNames.length <= 0) {
            InputStream in = null;
            FileOutputStream fos = null;
            in = context.getAssets().open(strAssetsPath);
            // Parent folders are created first so that FileOutputStream does not fail on a missing
            // directory.
            new File(strSavePath).getParentFile().mkdirs();
            fos = new FileOutputStream(new File(strSavePath));
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            // Copies in 1024-byte chunks until read returns -1 at end of stream.
            while ((byteCount = in.read(buffer)) != -1) {
                fos.write(buffer, 0, byteCount);
            }
            in.close();
            fos.close();
        } else {
            new File(strSavePath).mkdirs();
            for (String file : fileNames) {
                assetsToDataSpace(context,strAssetsPath + File.separator + file,strSavePath + File.separator + file);
            }
        }
    }

}
