package emo.main;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import emo.system.StoragePaths;

/** The auto-save of a new document (MainApp's timer save) numbers its manuscript copy after its own earlier copies only. */
@RunWith(RobolectricTestRunner.class)
public class AutoSaveHandleTest {

    private final List<File> made = new ArrayList<>();

    private String newDocumentCopy(String... present) throws Exception {
        File dir = new File(StoragePaths.manuscriptDir);
        for (File d = dir; d != null && !d.exists(); d = d.getParentFile()) {
            made.add(0, d);
        }
        dir.mkdirs();
        for (String name : present) {
            File f = new File(dir, name);
            f.createNewFile();
            made.add(f);
        }
        AutoSaveHandle handle = new AutoSaveHandle(RuntimeEnvironment.getApplication(), "/data/docs/AshtPlan.docx", null);
        // As MainApp marks a new document before its first save (no timer pending, so no save now).
        handle.reStartNow(true, true);
        return new File(handle.getAutoSavePath()).getName();
    }

    @After
    public void removeFiles() {
        for (int i = made.size() - 1; i >= 0; i--) {
            made.get(i).delete();
        }
    }

    @Test
    public void otherDocumentsNumbersAreNotCounted() throws Exception {
        assertEquals("AshtPlan(1).docx", newDocumentCopy("AshtReport(7).docx"));
    }
}
