/*
 * Fills a temporary folder with files of many extensions in mixed case, plus one visible and one
 * hidden folder. It runs FetchFileTask.startFetch on that folder and waits on a latch released by
 * onFileFetched. The names delivered are then compared with the expected list, and stopFetch ends
 * the task.
 */
package com.syrotro.ui.launchui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The local file browser lists a folder through this task: only visible sub-folders and office or
 * PDF documents (by extension, in any letter case) are shown, folders first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FetchFileTaskTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void listsFoldersThenOfficeAndPdfFilesWhateverTheCase() throws Exception {
        File dir = tmp.getRoot();
        // Mixed-case .doc, .docx, .xls, .xlsx, .ppt, .pptx, .pdf, .csv and .wps must pass. .txt,
        // .docm, a .bak ending, .png and the dotless "pdf" must fall out.
        String[] files = {"a.doc", "B.DOCX", "c.Xls", "d.XLSX", "e.PPT", "f.pptx", "g.PDF",
                "h.txt", "i.TXT", "j.csv", "k.WPS", "l.docm", "m.doc.bak", "n.png", "pdf"};
        for (String name : files) {
            new File(dir, name).createNewFile();
        }
        new File(dir, "Sub").mkdir();
        // A folder whose name starts with a dot must be left out.
        new File(dir, ".hidden").mkdir();

        // The callback may run on another thread, so the result goes through an AtomicReference,
        // and the latch holds the test until it is set.
        final AtomicReference<File[]> fetched = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        FetchFileTask.startFetch(dir, new FetchFileTask.Callback() {
            @Override
            public void onFetchBegin() {
            }

            @Override
            public void onFetchEnd() {
            }

            @Override
            public void onFileFetched(File[] found) {
                fetched.set(found);
                done.countDown();
            }
        });
        // The test fails rather than hangs if no result arrives within 10 seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // The folder comes first, then files in plain character order, which puts "B.DOCX" before
        // "a.doc".
        String[] expected = {"Sub", "B.DOCX", "a.doc", "c.Xls", "d.XLSX", "e.PPT", "f.pptx",
                "g.PDF", "j.csv", "k.WPS"};
        String[] names = new String[fetched.get().length];
        for (int i = 0; i < names.length; i++) {
            names[i] = fetched.get()[i].getName();
        }
        assertArrayEquals(expected, names);
        FetchFileTask.stopFetch();
    }
}
