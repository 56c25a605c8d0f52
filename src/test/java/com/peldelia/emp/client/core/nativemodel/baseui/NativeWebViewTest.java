/*
 * Builds a page with a web view, grants the camera and storage permissions, and calls the view's
 * chrome client as a page's file input would. It then looks for the two choice texts in the dialog
 * the call shows.
 */
package com.peldelia.emp.client.core.nativemodel.baseui;

import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.webkit.WebView;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.StartUpActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The page's web view: a file field offers to pick a picture from the album or take one. */
@RunWith(RobolectricTestRunner.class)
public class NativeWebViewTest {

    @Test
    public void aFileFieldOffersTheAlbumAndTheCamera() throws Exception {
        StartUpActivity activity = Pages.start();
        activity.createPageOnStart(Pages.model("_page", "NativePanel", Pages.props("width", "100%", "height", "100%"),
                Pages.model("web", "NativeWebView", Pages.props("width", "100%", "height", "400"))));
        ShadowLooper.idleMainLooper();
        WebView web = (WebView) ((NativeWebView) activity.getObjects().get("web")).getNativeWidget();
        // Permissions are granted before the chooser is asked for, so the dialog is reached with
        // them already held.
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The callback ignores any chosen file and no chooser params are passed; only the dialog's
        // contents are checked.
        Shadows.shadowOf(web).getWebChromeClient().onShowFileChooser(web, v -> { }, null);
        ShadowLooper.idleMainLooper();
        android.view.View choices = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(Pages.findText(choices, "从相册选择"));
        assertNotNull(Pages.findText(choices, "拍照"));
    }
}
