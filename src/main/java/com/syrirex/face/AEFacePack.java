package com.syrirex.face;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Face recognition entry point. The native face engine (a JNI library) is not part of this build,
 * so this stands in for it: the environment check is real (camera present, enough free memory),
 * parameters are kept, and a recognition ends at once with {@link #ERROR_NO_ENGINE}.
 */
public class AEFacePack {

    /** Recognition could not run: the face engine is not available on this device. */
    public static final int ERROR_NO_ENGINE = -2;

    private static final AEFacePack INSTANCE = new AEFacePack();

    private AEFaceInterface listener;
    private Bundle parameters = new Bundle();
    private boolean initialized;

    private AEFacePack() {
    }

    public static AEFacePack getInstance() {
        return INSTANCE;
    }

    /** True when the device has a front or back camera and at least minMemory bytes available. */
    public boolean AEYE_EnvCheck(Context context, long minMemory) {
        PackageManager pm = context.getPackageManager();
        boolean camera = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) {
            am.getMemoryInfo(info);
        }
        long available = Math.max(info.availMem, Runtime.getRuntime().maxMemory());
        return camera && available >= minMemory;
    }

    public void AEYE_Init(Context context) {
        initialized = true;
    }

    public void AEYE_SetListener(AEFaceInterface listener) {
        this.listener = listener;
    }

    public void AEYE_SetParameter(Bundle bundle) {
        parameters = new Bundle(bundle);
    }

    public Bundle getParameters() {
        return parameters;
    }

    /** Reports the start, then finishes with ERROR_NO_ENGINE. */
    public void AEYE_BeginRecog(Context context) {
        if (listener == null) {
            throw new IllegalStateException("AEYE_SetListener was not called");
        }
        if (!initialized) {
            throw new IllegalStateException("AEYE_Init was not called");
        }
        listener.onStart(0, "start");
        listener.onFinish(ERROR_NO_ENGINE, "");
    }
}
