/*
 * Watches the system auto-rotate setting (ACCELEROMETER_ROTATION) for a PDFActivity through that
 * activity's ContentResolver. startObserver registers without descendant URIs and stopObserver
 * unregisters, so the two calls are meant to be paired. onChange only defers to the base class.
 */
package com.syrotro.pdf;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;

public class PdfPhoneLockScreenObserver extends ContentObserver {
    private PDFActivity activity;
    private ContentResolver resolver;
    public PdfPhoneLockScreenObserver(Handler handler, PDFActivity activity) {
        super(handler);
        this.activity = activity;
        this.resolver = activity.getContentResolver();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    public void startObserver(){
        resolver.registerContentObserver(
                Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false, this);
    }

    public void stopObserver(){
        resolver.unregisterContentObserver(this);
    }
}
