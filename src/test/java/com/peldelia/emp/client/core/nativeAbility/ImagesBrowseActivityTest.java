/*
 * Starts the picture browser with three file URLs and the second one selected, then checks its
 * layout and its long-press menu through Robolectric. The activity is set up and made visible so
 * its views have real positions before they are measured.
 */
package com.peldelia.emp.client.core.nativeAbility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.peldelia.emp.client.Pages;
import com.peldelia.emp.client.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/** The picture browser started with the extras it reads (urlArray, currentItem). */
@RunWith(RobolectricTestRunner.class)
public class ImagesBrowseActivityTest {

    private static ImagesBrowseActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagesBrowseActivity.class)
                .putExtra("urlArray", new ArrayList<>(Arrays.asList("file:///a.png", "file:///b.png", "file:///c.png")))
                .putExtra("currentItem", 1);
        // visible() attaches the window so layout runs and getLeft and getRight hold laid-out
        // values.
        return Robolectric.buildActivity(ImagesBrowseActivity.class, intent).setup().visible().get();
    }

    @Test
    public void pageDotsStandSideBySide() {
        ViewGroup dots = (ViewGroup) start().findViewById(R.id.view_Group);
        // Each dot's right edge must not pass the next dot's left edge, so the three dots sit in
        // one row without overlapping.
        assertTrue(dots.getChildAt(0).getRight() <= dots.getChildAt(1).getLeft());
        assertTrue(dots.getChildAt(1).getRight() <= dots.getChildAt(2).getLeft());
    }

    @Test
    public void longPressOffersToSaveThePictureAndCancelCloses() {
        ViewPager pager = (ViewPager) start().findViewById(R.id.view_pager);
        // A long press on the first page view opens the dialog, which is then fetched as the
        // latest dialog shown.
        pager.getChildAt(0).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View content = dialog.getWindow().getDecorView();
        assertNotNull(Pages.findText(content, "保存到手机"));
        // Clicking the cancel label must dismiss the dialog.
        Pages.findText(content, "取消").performClick();
        assertFalse(dialog.isShowing());
    }
}
