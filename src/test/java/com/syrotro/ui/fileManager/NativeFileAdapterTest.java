/*
 * Checks NativeFileAdapter with local File items and with FileInfoEntity items built from JSON
 * carrying name and folder fields. sortFiles must put folders before files and order each group by
 * name ignoring case. getView must show a local file's size rounded down to whole B, KB or MB.
 * Files get exact lengths through RandomAccessFile.setLength, so the size expectations never
 * depend on content.
 */
package com.syrotro.ui.fileManager;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.syrotro.office.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * The file list shows folders first, then files, each in name order regardless of case, and a
 * local file's size in whole B, KB or MB (1024-based, rounded down).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NativeFileAdapterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Creates the file in the temporary folder and fixes its length, padding it when the length
     * grows.
     */
    private File file(String name, long length) throws IOException {
        File f = tmp.newFile(name);
        try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
            raf.setLength(length);
        }
        return f;
    }

    /**
     * The adapter holds either type, so the name is read from whichever one the item is.
     */
    private static String name(Object o) {
        return o instanceof File ? ((File) o).getName() : ((FileInfoEntity) o).getName();
    }

    @Test
    public void sortsFoldersFirstThenNamesIgnoringCase() throws Exception {
        NativeFileAdapter local = new NativeFileAdapter(RuntimeEnvironment.getApplication(), 0);
        local.add(file("beta.txt", 1));
        local.add(tmp.newFolder("Zeta"));
        local.add(file("Alpha.doc", 1));
        local.add(tmp.newFolder("alpha"));
        local.sortFiles();
        // "alpha" precedes "Zeta" only because case is ignored; by plain character order 'Z' comes
        // before 'a'.
        String[] expected = {"alpha", "Zeta", "Alpha.doc", "beta.txt"};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], name(local.getItem(i)));
        }

        NativeFileAdapter remote = new NativeFileAdapter(RuntimeEnvironment.getApplication(), 0);
        remote.add(new FileInfoEntity(new JSONObject("{\"name\":\"b.pdf\",\"folder\":false}")));
        remote.add(new FileInfoEntity(new JSONObject("{\"name\":\"C\",\"folder\":true}")));
        remote.add(new FileInfoEntity(new JSONObject("{\"name\":\"A.ppt\",\"folder\":false}")));
        remote.sortFiles();
        // Folder "C" comes first although its name sorts last; the files follow by name.
        assertEquals("C", name(remote.getItem(0)));
        assertEquals("A.ppt", name(remote.getItem(1)));
        assertEquals("b.pdf", name(remote.getItem(2)));
    }

    @Test
    public void showsLocalFileSizeInWholeUnits() throws Exception {
        // Worked: 1536 / 1024 = 1.5 shows "1 KB", and 3 MB minus one byte shows "2 MB". 1048575
        // bytes stays at "1023 KB", so MB starts at exactly 1024 * 1024.
        long[] lengths = {1023, 1024, 1536, 1024 * 1024 - 1, 3 * 1024 * 1024 - 1, 5L * 1024 * 1024};
        String[] expected = {"1023 B", "1 KB", "1 KB", "1023 KB", "2 MB", "5 MB"};
        NativeFileAdapter adapter = new NativeFileAdapter(RuntimeEnvironment.getApplication(), 0);
        for (int i = 0; i < lengths.length; i++) {
            adapter.add(file("f" + i + ".txt", lengths[i]));
        }
        for (int i = 0; i < lengths.length; i++) {
            // A null convertView means no recycled row, so a fresh row is built for each position.
            View row = adapter.getView(i, null, null);
            TextView size = row.findViewById(R.id._text_file_list_item_file_size);
            assertEquals(expected[i], size.getText().toString());
        }
    }
}
