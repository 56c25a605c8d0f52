/*
 * Writes paths with FileManagerUtility.WriteFilePath, using the flag true to add and false to
 * remove, and reads them back with getWriteFilePath. The second test also reads the record file
 * properties.yozo directly from the app's files folder to check its exact bytes.
 */
package com.syrotro.ui.launchui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The launcher's recent-files list rests on these rules: an opened document goes to the top of
 * properties.yozo (UTF-16LE lines), appears only once, and only the 20 latest are kept.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FileManagerUtilityTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsTheTwentyLatestOpenedFilesNewestFirstWithoutRepeats() throws Exception {
        List<String> paths = new ArrayList<>();
        // Opens 22 files in order, two more than the list keeps, so doc0 and doc1 should drop off.
        for (int i = 0; i < 22; i++) {
            paths.add(tmp.newFile("doc" + i + ".docx").getAbsolutePath());
            FileManagerUtility.WriteFilePath(context, paths.get(i), true);
        }
        // Reopening doc5 moves it to the top instead of adding a second entry.
        FileManagerUtility.WriteFilePath(context, paths.get(5), true);

        List<String> expected = new ArrayList<>();
        expected.add(paths.get(5));
        // Worked: doc5, then doc21 down to doc6, then doc4 down to doc2, twenty in all; doc0 and
        // doc1 are gone.
        for (int i = 21; expected.size() < 20; i--) {
            if (i != 5) {
                expected.add(paths.get(i));
            }
        }
        assertEquals(expected, new ArrayList<>(FileManagerUtility.getWriteFilePath(context)));
    }

    @Test
    public void storesEachPathAsUtf16LeLineAndRemovesOnRequest() throws Exception {
        // A non-ASCII file name checks that such paths survive the UTF-16LE encoding.
        String first = tmp.newFile("\u62a5\u544a.doc").getAbsolutePath();
        String second = tmp.newFile("Plan.XLSX").getAbsolutePath();
        FileManagerUtility.WriteFilePath(context, first, true);
        FileManagerUtility.WriteFilePath(context, second, true);

        File record = new File(context.getFilesDir(), "properties.yozo");
        // Newest first, each path ended by "\n", and the whole text encoded as UTF-16LE with no
        // byte-order mark.
        byte[] expected = (second + "\n" + first + "\n").getBytes(StandardCharsets.UTF_16LE);
        assertArrayEquals(expected, Files.readAllBytes(record.toPath()));

        // Removing returns true while the path is listed and false on the second try, once it is
        // gone.
        assertTrue(FileManagerUtility.WriteFilePath(context, second, false));
        assertFalse(FileManagerUtility.WriteFilePath(context, second, false));
        List<String> left = new ArrayList<>(FileManagerUtility.getWriteFilePath(context));
        assertEquals(1, left.size());
        assertEquals(first, left.get(0));
    }
}
