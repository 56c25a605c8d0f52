package com.peldelia.emp.client.core.component.bridge;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;

/** A page writes, reads, copies and deletes its files through the file bridge. */
@RunWith(RobolectricTestRunner.class)
public class EmpFileBridgeTest {

    /**
     * One-key argument object; the key is the argument name the bridge method reads, such as
     * filePath or srcFile.
     */
    private static JSONObject path(String key, String value) {
        JSONObject o = new JSONObject();
        o.put(key, value);
        return o;
    }

    @Test
    public void pageWritesReadsCopiesAndDeletesAFile() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);

        JSONObject write = path("filePath", "file://notes/today.txt");
        write.put("content", "会议 10:00");
        // The reply is text, and containing true is taken as success.
        assertTrue(bridge.fireBridgeMethod("empFileBridge", call("writeFile", write)).contains("true"));
        File written = new File(ResourceManager.getInstallRootPath() + "notes/today.txt");
        assertTrue(written.isFile());

        String read = bridge.fireBridgeMethod("empFileBridge", call("readFile", path("filePath", "file://notes/today.txt")));
        assertTrue(read, read.contains("会议 10:00"));

        JSONObject copy = path("srcFile", "file://notes/today.txt");
        copy.put("destFile", "file://notes/copy.txt");
        bridge.fireBridgeMethod("empFileBridge", call("copyFile", copy));
        // The copy is decoded as UTF-8, so the Chinese text must come through the write and the
        // copy unchanged.
        assertEquals("会议 10:00", new String(java.nio.file.Files.readAllBytes(
                new File(ResourceManager.getInstallRootPath() + "notes/copy.txt").toPath()), "UTF-8"));

        assertTrue(bridge.fireBridgeMethod("empFileBridge", call("deleteFile", path("filePath", "file://notes/today.txt"))).contains("true"));
        assertFalse(written.exists());
        // a file that is not there is reported, not deleted
        String again = bridge.fireBridgeMethod("empFileBridge", call("deleteFile", path("filePath", "file://notes/today.txt")));
        // The second delete replies with the not-found message instead of true.
        assertTrue(again, again.contains("文件不存在"));
    }
}
