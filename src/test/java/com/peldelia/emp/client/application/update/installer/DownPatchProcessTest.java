/*
 * Checks DownPatchProcess.onSuccess on its own, with no download involved. The client is started,
 * a patch zip is written where a download would leave it, and onSuccess is called directly. The
 * zip carries a config/appConfig.xml with patch version 3 and one source file. Afterwards the test
 * checks that the file is installed under the portal's application directory and that the
 * configuration read back reports version 3.
 */
package com.peldelia.emp.client.application.update.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;
import com.peldelia.emp.client.core.component.progress.ProgressListener;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The application update installs a downloaded patch over the installed application; the
 * configuration the patch ships (its patch version, which the next update check reports to the
 * server) must survive the install.
 */
@RunWith(RobolectricTestRunner.class)
public class DownPatchProcessTest {

    /**
     * Writes one zip entry whose content is the given text encoded as UTF-8.
     */
    private static void entry(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }

    @Test
    public void aDownloadedPatchKeepsTheConfigurationItShips() throws Exception {
        StartUpActivity activity = Pages.start();
        // The version before the install is "0", so a later "3" can only come from the patch.
        assertEquals("0", ConfigManager.getAppConfig("portal").getPatchVersion());

        // the patch as Updater.downPatch saves it: update dir + appId + patch
        File patch = new File(ResourceManager.getUpdateDir() + "portal" + "3");
        // The update directory may not exist yet; mkdirs creates it along with any missing
        // parents.
        patch.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(patch))) {
            entry(zip, "config/appConfig.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n"
                    + "  <appId>portal</appId>\n  <appName>门户</appName>\n  <appVersion>1.0.0</appVersion>\n"
                    + "  <patchVersion>3</patchVersion>\n  <entryPage>/index.html</entryPage>\n</config>\n");
            entry(zip, "src/patched.txt", "patched");
        }
        // appInfo names the application and the patch version, both as strings, matching the "3"
        // in the file name and in the zip's configuration.
        JSONObject appInfo = new JSONObject();
        appInfo.put("appId", "portal");
        appInfo.put("patch", "3");

        // The process gets the finished file as if its download had just succeeded.
        new DownPatchProcess(activity, appInfo, new ProgressListener()).onSuccess(patch);

        String app = ResourceManager.getInstAppDir() + "portal" + File.separator;
        assertTrue(new File(app + "src/patched.txt").isFile());
        // reloadAppConfig reads the configuration again after the install, and the patch update
        // time must be set as well.
        assertEquals("3", ConfigManager.reloadAppConfig("portal").getPatchVersion());
        assertNotNull(ConfigManager.getAppConfig("portal").getPatchUpdateTime());
    }
}
