package com.peldelia.emp.client.core.component.downfile;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.core.component.db.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A page lists a download it paused part way and removes it: the task table keeps the bytes
 * received and the file's size, and the page shows the share done and deletes by its sd:// path.
 */
@RunWith(RobolectricTestRunner.class)
public class DownFileManagerBridgeTest {

    private EmpBridge bridge;
    private File file;

    @Before
    public void pausedDownload() throws Exception {
        // This runs before Pages.start, so the bridge created next does not pick up state from a
        // previous test.
        DownFileManagerBridge.setNULL();
        StartUpActivity activity = Pages.start();
        bridge = new EmpBridge(activity);
        // The file must exist so that delete has something to remove. It is left empty, so only
        // the table carries the sizes.
        file = new File(Environment.getExternalStorageDirectory(), "Download/report.bin");
        file.getParentFile().mkdirs();
        file.createNewFile();
        // the row as the download service leaves it when the page pauses after 512 of 2048 bytes
        SQLiteDatabase db = new DatabaseHelper(activity).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("url", "http://example.com/emp/report.bin");
        values.put("fileName", "report.bin");
        values.put("toPath", file.getPath());
        // Sizes are stored as strings and come back unchanged as size and totalSize.
        values.put("currentSize", "512");
        values.put("totalSize", "2048");
        values.put("state", "0");
        values.put("down_date", "2026-01-05 09:30:00");
        db.insert(DownFileSetings.FILE_TABLE_NAME, null, values);
        db.close();
    }

    @After
    public void reset() {
        DownFileManagerBridge.setNULL();
    }

    /**
     * Fires getTask with the path and unpacks the reply, whose data field is itself a JSON array
     * string of the matching tasks.
     */
    private JSONArray task(String path) {
        JSONObject param = new JSONObject();
        param.put("path", path);
        return JSONArray.parseArray(JSONObject.parseObject(
                bridge.fireBridgeMethod("donwFileBridge", call("getTask", param))).getString("data"));
    }

    @Test
    public void pausedTaskShowsTheShareReceived() {
        JSONArray tasks = task("sd://Download/report.bin");
        assertEquals(1, tasks.size());
        JSONObject t = tasks.getJSONObject(0);
        assertEquals(file.getPath(), t.getString("localPath"));
        assertEquals("512", t.getString("size"));
        assertEquals("2048", t.getString("totalSize"));
        // 512 of 2048 bytes is a quarter
        assertEquals(25.0, t.getDoubleValue("progress"), 1e-9);
    }

    @Test
    public void deletedTaskLeavesNeitherRowNorFile() {
        JSONObject param = new JSONObject();
        param.put("path", "sd://Download/report.bin");
        String result = bridge.fireBridgeMethod("donwFileBridge", call("deleteDownFile", param));
        // On success the data field is the string "true".
        assertEquals("true", JSONObject.parseObject(result).getString("data"));
        assertFalse(file.exists());
        // A query after the delete returns an empty array, not an error.
        assertEquals(0, task("sd://Download/report.bin").size());
    }
}
