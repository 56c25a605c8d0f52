/*
 * Creates a Record object through the EmpBridge, then starts and at once stops a recording without
 * giving a path. It reads the file path the object passes to its success callback. The page script
 * stores the callback's arguments as a JSON array, and the first element is that path.
 */
package com.peldelia.emp.client.baseauth;

import static com.peldelia.emp.client.Pages.call;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.EmpBridge;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** A page records without naming a file: the recording goes into the sd card folder the recorder makes for it. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordingWithoutAPathIsWrittenUnderTheSdCard() throws Exception {
        // RECORD_AUDIO is granted along with the storage permissions so that the recorder may
        // start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.RECORD_AUDIO",
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        StartUpActivity activity = Pages.start();
        EmpBridge bridge = new EmpBridge(activity);
        Pages.createObject(bridge, "rec1", Record.class.getName(), null);
        // The event name is the object id followed by onSuccess, the same name the test reads back
        // through heard.
        Pages.listen(activity, "rec1onSuccess");

        bridge.fireModelMethod("rec1", call("startRecord", null));
        bridge.fireModelMethod("rec1", call("stopRecord", null));

        String path = JSONArray.parseArray(Pages.heard(bridge, "rec1onSuccess")).getString(0);
        // the folder that the recorder makes for its recordings
        String dir = ResourceManager.getResourcePathFormRes("sd://DCIM/RECORD/");
        // The path is the assertion message, so a failure shows where the file went. It must start
        // with the folder plus the prefix "recored_", spelled as it stands, and end with ".amr".
        assertTrue(path, path.startsWith(dir + "recored_") && path.endsWith(".amr"));
    }
}
