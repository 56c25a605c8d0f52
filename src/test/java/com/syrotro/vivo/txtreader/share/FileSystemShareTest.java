/*
 * Writes a text file under a stored name into the activity's files folder and shares it under the
 * shown name "report" through FileSystemShare.ShareCommonFiles. It then takes the send intent
 * wrapped in the started chooser and checks both the stream URI's last path segment and the
 * content read through it.
 */
package com.syrotro.vivo.txtreader.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

/** Sharing a text file under its shown name hands the chosen app a copy of the file under that name. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileSystemShareTest {

    @Test
    public void aFileSharedUnderItsShownNameReachesTheAppWithItsText() throws Exception {
        Activity app = Robolectric.setupActivity(Activity.class);
        File txt = new File(app.getFilesDir(), "a1b2.txt");
        Files.write(txt.toPath(), "hello".getBytes("UTF-8"));

        // The shown name has no extension; "report.txt" is expected below, so the stored file's
        // .txt is kept.
        FileSystemShare.ShareCommonFiles("com.example.mail", "com.example.mail.Send", "report",
                txt.getPath(), app, true);

        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("report.txt", stream.getLastPathSegment());
        // Reading through the content resolver shows that the URI opens to the file's text, not
        // just to a matching name.
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertEquals("hello", new String(in.readAllBytes(), "UTF-8"));
        }
    }
}
