/*
 * Application class that runs the base office application's setup, then logs an init message under
 * the WriteActionLog tag.
 */
package com.syrotro;

import android.util.Log;

import emo.main.OfficeBaseApplication;

public class EbenApplication extends OfficeBaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i("WriteActionLog", "init");

    }

}
