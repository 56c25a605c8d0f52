/*
 * Runs a local EmpServer and grants storage permissions, then creates DownLoadTask objects on the
 * page and starts them. The first test checks that start asks for DownFileService and then runs
 * that service by hand. It waits for the success callback, reads the written file, and checks the
 * task list for the full remote URL, the local path and progress 100. The second test starts two
 * tasks for the same remote and local file. It checks that only one service start is requested and
 * that the second task fails at once.
 */
package com.peldelia.emp.client.core.component.downfile;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.nio.file.Files;

import empserver.EmpServer;

/**
 * A page downloads a file from the application server: the download object starts
 * DownFileService, which writes the file, keeps the task in its table and tells the page.
 */
@RunWith(RobolectricTestRunner.class)
public class DownFileTest {

    private EmpServer server;

    @Before
    public void startServer() throws Exception {
        server = EmpServer.start(18080, "emp");
        // Clears shared download state so a task left by another test does not block this one as
        // already downloading.
        DownFileManagerBridge.setNULL();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    @After
    public void stopServer() {
        server.stop();
        DownFileManagerBridge.setNULL();
    }

    @Test
    public void pageDownloadsAFileThroughTheService() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject props = new JSONObject();
        props.put("remoteUrl", "/doc/report7.html");
        props.put("localPath", "report7.html");
        Pages.createObject(bridge, "dl1", "DownLoadTask", props);
        // Callback names are the object id followed by the event name, here dl1 and onSuccess.
        Pages.listen(activity, "dl1onSuccess");

        bridge.fireModelMethod("dl1", call("start", null));
        // Robolectric records service starts without running them. The service is therefore built
        // and started by hand with the recorded intent.
        Intent started = Shadows.shadowOf(activity).getNextStartedService();
        assertEquals(DownFileService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(DownFileService.class, started).create().startCommand(0, 1);

        // The page is not told at once, so the test polls until the success callback has been
        // heard. Its single argument is the local file name.
        assertTrue("page told", Pages.waitFor(() -> !Pages.heard(bridge, "dl1onSuccess").isEmpty()));
        assertEquals("[\"report7.html\"]", Pages.heard(bridge, "dl1onSuccess"));
        File file = new File(ResourceManager.getDownLoadDir() + "report7.html");
        assertTrue(new String(Files.readAllBytes(file.toPath()), "UTF-8").contains("<h1>report7</h1>"));
        com.alibaba.fastjson.JSONObject task = com.alibaba.fastjson.JSONArray.parseArray(JSONObject.parseObject(
                bridge.fireBridgeMethod("donwFileBridge", call("getAllTaskList", null))).getString("data")).getJSONObject(0);
        assertEquals("http://127.0.0.1:18080/emp/doc/report7.html", task.getString("remoteUrl"));
        assertEquals(file.getPath(), task.getString("localPath"));
        // A finished task reports progress 100.
        assertEquals(100, task.getIntValue("progress"));
    }

    @Test
    public void aFileAlreadyDownloadingIsNotStartedTwice() throws Exception {
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        JSONObject props = new JSONObject();
        props.put("remoteUrl", "/doc/big.html");
        props.put("localPath", "big.html");
        Pages.createObject(bridge, "dlA", "DownLoadTask", props);
        // Both objects get the same properties, so they point at the same remote URL and local
        // file.
        Pages.createObject(bridge, "dlB", "DownLoadTask", props);
        Pages.listen(activity, "dlBonFailure");

        bridge.fireModelMethod("dlA", call("start", null));
        bridge.fireModelMethod("dlB", call("start", null));
        assertEquals(DownFileService.class.getName(),
                Shadows.shadowOf(activity).getNextStartedService().getComponent().getClassName());
        // The second start requests no service, and null means no further start was recorded.
        assertEquals(null, Shadows.shadowOf(activity).getNextStartedService());
        com.alibaba.fastjson.JSONArray failure = com.alibaba.fastjson.JSONArray.parseArray(Pages.heard(bridge, "dlBonFailure"));
        // The failure message ends with the file name followed by the downloading text, and its
        // second argument is 100.
        assertTrue(failure.getString(0), failure.getString(0).endsWith("big.html正在下载..."));
        assertEquals(100, failure.getIntValue(1));
    }
}
