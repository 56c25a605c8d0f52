/*
 * Builds the privacy statement activity under Robolectric, takes the last URL its web view was
 * asked to load, and checks that this URL names a page inside the app's assets that opens and
 * holds at least one byte.
 */
package com.syrotro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syrotro.office.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;

/** The privacy statement screen loads its page from the app's assets, which ship it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PrivacyStatementActivityTest {

    @Test
    public void loadsTheStatementPageThatShipsInTheAssets() throws Exception {
        PrivacyStatementActivity activity = Robolectric.setupActivity(PrivacyStatementActivity.class);
        String url = shadowOf((WebView) activity.findViewById(R.id.wv_privacy_statement)).getLastLoadedUrl();
        String prefix = "file:///android_asset/";
        assertTrue(url, url.startsWith(prefix));
        try (InputStream page = activity.getAssets().open(url.substring(prefix.length()))) {
            assertTrue(page.read() != -1);
        }
    }
}
