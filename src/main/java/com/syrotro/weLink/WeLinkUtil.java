package com.syrotro.weLink;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.syrotro.storage.StoragePaths;

import java.io.File;

/**
 * Talks to the WeLink app that opened a document: files it hands over live under
 * StoragePaths.weLinkDir, and the office tells it by broadcast when such a file is saved or
 * closed (the broadcast carries the file's path). The file is sent as it is: the app's own
 * encryption library is not part of this build.
 */
public class WeLinkUtil {

    public static final String EXTRA_FILE_PATH = "filePath";

    private static WeLinkUtil instance;

    /** The broadcast the WeLink app asked for when it opened the file; null for AfterSaved. */
    private String currentType;

    public static synchronized WeLinkUtil getInstance() {
        if (instance == null) {
            instance = new WeLinkUtil();
        }
        return instance;
    }

    public String getCurrentType() {
        return currentType;
    }

    public void setCurrentType(String type) {
        currentType = type;
    }

    public void release() {
        currentType = null;
    }

    /** Whether the file came from the WeLink app. */
    public static boolean isWeLinkFile(String path) {
        if (path == null) {
            return false;
        }
        String dir = new File(StoragePaths.weLinkDir).getAbsolutePath() + File.separator;
        return new File(path).getAbsolutePath().startsWith(dir);
    }

    public static Bundle getCloseBundle(String path) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_FILE_PATH, path);
        return bundle;
    }

    public static void sendBroadCastToWeLink(Context context, String action, Bundle extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.sendBroadcast(intent);
    }

    /** Tells the WeLink app, with the broadcast type, that its file has been written. */
    public static void sendWeLinkAndEncrypt(Context context, String path, String type) {
        if (!isWeLinkFile(path) || type == null) {
            return;
        }
        sendBroadCastToWeLink(context, type, getCloseBundle(path));
    }
}
