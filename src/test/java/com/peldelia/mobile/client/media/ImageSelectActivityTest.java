/*
 * Runs the picture picker against a fake media store holding three rows, then drives its views
 * with clicks. The @Before provider must be registered before grid builds the activity, since the
 * grid's rows come from its query. The second test takes the preview intent the grid starts and
 * builds the preview activity from that same intent. It then checks the preview's position text,
 * its radio and its back button.
 */
package com.peldelia.mobile.client.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.peldelia.emp.client.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Picking pictures from the media store: the grid's and the preview's original-mode radio, and the
 * preview that a tapped thumbnail opens and whose back button returns to the grid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ImageSelectActivityTest {

    @Before
    public void mediaStoreHoldsThreePictures() {
        // Registered under the media store authority, so media store queries reach this provider;
        // it ignores the URI, the selection and the order.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                // The cursor takes the caller's column list, but each row holds two values, so a
                // query asking for any other number of columns would make addRow throw.
                MatrixCursor rows = new MatrixCursor(columns);
                rows.addRow(new Object[] {"/sdcard/a.jpg", 1});
                rows.addRow(new Object[] {"/sdcard/b.jpg", 2});
                rows.addRow(new Object[] {"/sdcard/c.jpg", 3});
                return rows;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
    }

    private static ImageSelectActivity grid(boolean canPreview) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class);
        // At most two pictures may be picked; the preview flag decides whether a tapped thumbnail
        // opens the preview.
        intent.putExtra(ImageSelectActivity.KEY_MAX_NUMBER, 2);
        intent.putExtra(ImageSelectActivity.KEY_PREVIEW, canPreview);
        // setup takes the activity through create, start and resume and makes it visible, so the
        // grid has child views to click.
        return Robolectric.buildActivity(ImageSelectActivity.class, intent).setup().get();
    }

    @Test
    public void theOriginalModeRadioTurnsOnAndOffByTaps() {
        RadioButton mode = grid(false).findViewById(R.id.pictureModeRadio);
        mode.performClick();
        assertTrue(mode.isChecked());
        // A plain RadioButton stays checked when clicked again, so this unchecking depends on the
        // picker's own click handling.
        mode.performClick();
        assertFalse(mode.isChecked());
    }

    @Test
    public void aTappedThumbnailOpensThePreviewWhoseBackReturnsToTheGrid() {
        ImageSelectActivity activity = grid(true);
        GridView gridView = activity.findViewById(R.id.imageSelectGridView);
        // Child 1 is the second thumbnail, so the preview must show position 2 of 3.
        gridView.getChildAt(1).findViewById(R.id.imageSelectThumb).performClick();
        // The preview is started for a result, and the shadow records the intent instead of
        // launching it.
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PreviewGalleryActivity.class.getName(), open.getComponent().getClassName());
        PreviewGalleryActivity preview = Robolectric.buildActivity(PreviewGalleryActivity.class, open).setup().get();
        assertEquals("2/3", ((TextView) preview.findViewById(R.id.positionIndicator)).getText().toString());
        RadioButton mode = preview.findViewById(R.id.pictureModeRadio);
        mode.performClick();
        assertTrue(mode.isChecked());
        preview.findViewById(R.id.returnBackBtn).performClick();
        // isFinishing shows that the back button called finish, which returns to the grid that
        // started the preview.
        assertTrue(preview.isFinishing());
    }
}
