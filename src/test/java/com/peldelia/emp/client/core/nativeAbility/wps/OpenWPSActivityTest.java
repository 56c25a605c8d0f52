package com.peldelia.emp.client.core.nativeAbility.wps;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The waiting page hands a document to WPS; when WPS says the document is closed (to this app's
 * package, as it was told in ThirdPackage), the page closes.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWPSActivityTest {

    @Test
    public void closesWhenWpsClosesTheDocument() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, openWPSActivity.class);
        open.putExtra("wpsSourcePath", "doc/a.doc");
        open.putExtra("wpsDestinationPath", "doc/a.doc");
        open.putExtra("params", "{\"isEdit\":\"false\"}");
        openWPSActivity page = Robolectric.buildActivity(openWPSActivity.class, open).setup().get();

        Intent closed = new Intent("cn.wps.moffice.broadcast.AfterClosed");
        closed.setPackage(app.getPackageName());
        closed.putExtra("CurrentPath", app.getFilesDir() + "/a.doc");
        app.sendBroadcast(closed);
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
    }
}
