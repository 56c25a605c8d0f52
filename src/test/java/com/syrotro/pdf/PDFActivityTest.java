/*
 * Drives the PDF viewer activity end to end under Robolectric with a paused main looper. Each test
 * copies or writes a PDF to a temp file and launches the activity through start. It then pumps the
 * looper with waitFor until work finished off the main thread shows up in the activity's fields
 * (mPdfDocumentView, mPasswordDialog) or in a toast. After that the tests act as a user would,
 * through the toolbar radio group, the pen bar, dialogs and raw touch events on the ink layer.
 * They read results back from package-visible fields and getters of the activity, and several
 * tests finish by taking the controller through pause, stop and destroy.
 */
package com.syrotro.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The PDF viewer's job: given File_Path, it opens the PDF through PdfiumCore (the stand-in
 * renderer) and shows its pages in the document view.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = android.app.Application.class)
public class PDFActivityTest {

    /**
     * Copies the /files/sample.pdf test resource to a fresh temp file, so every test opens its own
     * file at a real path, which the save tests may write next to. If the resource is missing, the
     * stream is null and Files.copy throws.
     */
    private static File copyOfSample() throws Exception {
        File file = File.createTempFile("sample", ".pdf");
        file.deleteOnExit();
        try (InputStream in = PDFActivityTest.class.getResourceAsStream("/files/sample.pdf")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    /**
     * Grants both storage permissions on the application's shadow before launch, so permission
     * checks made by the activity pass. setup() takes the activity through create, start and
     * resume, so the returned controller holds a resumed activity whose file may still be opening.
     */
    private static ActivityController<PDFActivity> start(File file) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class);
        intent.putExtra("File_Path", file.getAbsolutePath());
        return Robolectric.buildActivity(PDFActivity.class, intent).setup();
    }

    /** The file is opened off the main thread, then the view is built on it. */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Runs up to 1000 rounds of running due main-looper tasks and then sleeping 20 ms, which
        // is about 20 seconds at most. It returns quietly on timeout, so every caller asserts the
        // condition again afterwards, and that assertion gives the failure message.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            // Because the looper is paused, results posted back from the background thread run
            // only when the test idles the main looper.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void opensThePdfAndShowsItsPages() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        assertNotNull("the document view is shown", activity.mPdfDocumentView);
        // The sample file has two pages.
        assertEquals(2, activity.getPageCount());

        android.view.View view = activity.mPdfDocumentView;
        // The view is measured and laid out by hand at 600 x 800, because no real window lays it
        // out, and then drawn into a bitmap of the same size.
        view.measure(android.view.View.MeasureSpec.makeMeasureSpec(600, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 600, 800);
        Bitmap shot = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        // the first page is drawn with its light blue background, the page's own colour
        int pixel = shot.getPixel(300, 200);
        // Blue must exceed red by more than 20, so a white or grey pixel fails; the failure
        // message shows the pixel in hex.
        assertTrue("page one is drawn, got " + Integer.toHexString(pixel),
                Color.blue(pixel) > Color.red(pixel) + 20);

        controller.pause().stop().destroy();
    }

    /** While the file opens, the loading screen's cancel button is on screen and leaves the viewer. */
    @Test
    public void cancellingTheLoadingScreenLeavesTheViewer() throws Exception {
        // There is no waitFor here: the file is still opening, so the latest dialog is the loading
        // dialog shown during setup.
        PDFActivity activity = start(copyOfSample()).get();
        android.app.Dialog loading = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View cancel = loading.findViewById(com.syrotro.R.id.yozo_id_cancel);
        // A positive height shows the button was laid out with a real size rather than collapsed
        // to nothing.
        assertTrue("the cancel button is on screen", cancel.getHeight() > 0);
        cancel.performClick();
        // isFinishing shows that the click called finish on the viewer.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aLockedPdfAsksForItsPasswordAndOpensWithIt() throws Exception {
        File locked = File.createTempFile("locked", ".pdf");
        locked.deleteOnExit();
        // PDFBox builds a one-page document encrypted with a 128-bit key, with owner password
        // "owner" and user password "secret"; the user password is the one later typed into the
        // dialog.
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy policy =
                    new org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy("owner", "secret",
                            new org.apache.pdfbox.pdmodel.encryption.AccessPermission());
            policy.setEncryptionKeyLength(128);
            doc.protect(policy);
            doc.save(locked);
        }
        ActivityController<PDFActivity> controller = start(locked);
        final PDFActivity activity = controller.get();
        // The first open fails for lack of a password, so the activity sets mPasswordDialog and
        // leaves mPdfDocumentView null.
        waitFor(() -> activity.mPasswordDialog != null);
        assertNotNull("the password is asked for", activity.mPasswordDialog);
        assertNull(activity.mPdfDocumentView);

        NewPasswordDialog dialog = activity.mPasswordDialog;
        ((android.widget.EditText) dialog.findViewById(com.syrotro.R.id.password_edit)).setText("secret");
        // The sure button hands the typed text back to the activity, which opens the file again;
        // the second waitFor waits for the document view that this produces.
        dialog.findViewById(com.syrotro.R.id.sure_btn).performClick();
        waitFor(() -> activity.mPdfDocumentView != null);
        assertNotNull("the document opens with its password", activity.mPdfDocumentView);
        assertEquals(1, activity.getPageCount());
    }

    @Test
    public void aFileThatIsNoPdfIsReportedAndNotShown() throws Exception {
        File notPdf = File.createTempFile("broken", ".pdf");
        notPdf.deleteOnExit();
        // Plain ASCII text under a .pdf name, so only the file's content can make the open fail.
        Files.write(notPdf.toPath(), "this is no PDF".getBytes("US-ASCII"));
        ActivityController<PDFActivity> controller = start(notPdf);
        final PDFActivity activity = controller.get();
        String failed = activity.getString(com.syrotro.R.string.yozo_pdf_open_failed);
        // The wait ends as soon as the latest toast reads the open-failed string from resources.
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull("no document view for a file that did not open", activity.mPdfDocumentView);
    }

    /**
     * The pen bar's buttons reach the viewer (onToolbarClick): in pen mode the eraser button
     * switches the ink layer to erasing. The viewer opens in read mode, with its read button checked.
     */
    @Test
    public void thePenBarsEraserButtonSwitchesToErasing() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        // The read button is a Checkable in the tool radio group, and its checked state marks read
        // mode.
        android.widget.Checkable read = activity.findViewById(com.syrotro.R.id.title_bar_read);
        assertTrue("the viewer opens in read mode", read.isChecked());
        ((com.syrotro.pdf.ui.widget.ToolRadioGroup) activity.findViewById(com.syrotro.R.id.tool_ti))
                .check(com.syrotro.R.id.title_bar_sign);
        assertEquals(android.view.View.VISIBLE, activity.findViewById(com.syrotro.R.id.layout_sign).getVisibility());

        android.view.View eraser = activity.findViewById(com.syrotro.R.id.sign_eraser);
        assertTrue(eraser.isEnabled());
        // After the click, mStateType is MODE_ERASER, the eraser button is disabled and the pen
        // button enter_sign is enabled, so the user can switch back to drawing.
        eraser.performClick();
        assertEquals(PDFActivityNormal.MODE_ERASER, activity.mStateType);
        assertTrue(!eraser.isEnabled() && activity.findViewById(com.syrotro.R.id.enter_sign).isEnabled());
        assertTrue("only the pen button is checked", !read.isChecked());
    }

    /**
     * With the pen picked (the attribute button's colour and width popup, then the pen button) a
     * stroke lands on the ink layer; leaving then asks whether to save the changes to the file, by
     * its name.
     */
    @Test
    public void aPenStrokeIsKeptAndLeavingAsksToSaveTheNamedFile() throws Exception {
        File file = copyOfSample();
        ActivityController<PDFActivity> controller = start(file);
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        ((com.syrotro.pdf.ui.widget.ToolRadioGroup) activity.findViewById(com.syrotro.R.id.tool_ti))
                .check(com.syrotro.R.id.title_bar_sign);
        // The attribute button opens the PenAttrPop popup, and the application's shadow records it
        // as the latest popup window.
        activity.findViewById(com.syrotro.R.id.sign_attribute).performClick();
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("the pen colour and width popup", popup instanceof com.syrotro.pdf.widget.PenAttrPop && popup.isShowing());
        activity.findViewById(com.syrotro.R.id.enter_sign).performClick();
        // Idling the looper runs the UI changes posted by the pen click before any touch reaches
        // the ink layer.
        ShadowLooper.idleMainLooper();
        android.view.View ink = activity.findViewById(com.syrotro.R.id.yozopdf_application_frame_trackView);
        long t = android.os.SystemClock.uptimeMillis();
        // Each row is {action, x, y}: ACTION_DOWN (0) at (50, 50), two ACTION_MOVE (2) to (80, 90)
        // and (120, 130), then ACTION_UP (1) at (120, 130). All events carry the same down and
        // event time.
        for (float[] p : new float[][] {{0, 50, 50}, {2, 80, 90}, {2, 120, 130}, {1, 120, 130}}) {
            // The arguments are downTime, eventTime, action, x, y and metaState; recycle hands
            // each event back to the pool once it has been dispatched.
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, (int) p[0], p[1], p[2], 0);
            ink.dispatchTouchEvent(e);
            e.recycle();
        }
        assertTrue("the stroke is on the ink layer", activity.getIsfTrackView().hasStrokes());
        // With an unsaved stroke, back brings up an AlertDialog instead of leaving, and its
        // message must name the temp file.
        activity.onBackPressed();

        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(file.getName()));
        controller.pause().stop().destroy();
    }

    /**
     * The pen popup shows its colours and its width buttons: a colour of the second row tapped and
     * the width raised to 2 are the next stroke's.
     */
    @Test
    public void aColourAndWidthPickedInThePenPopupDrawTheNextStroke() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        ((com.syrotro.pdf.ui.widget.ToolRadioGroup) activity.findViewById(com.syrotro.R.id.tool_ti))
                .check(com.syrotro.R.id.title_bar_sign);
        activity.findViewById(com.syrotro.R.id.sign_attribute).performClick();
        ShadowLooper.idleMainLooper();
        // penAttrPop is the activity's popup field; its content view holds the colour grid
        // color_cv and the width adjust buttons.
        android.view.View popup = activity.penAttrPop.getContentView();
        android.view.ViewGroup colours = popup.findViewById(com.syrotro.R.id.color_cv);
        // Child 12 of the colour grid is the swatch whose colour must match _phone_pen_color12.
        // getGlobalVisibleRect returns false if the swatch is clipped out of view, so the colour
        // must be visible on screen.
        android.view.View colour = colours.getChildAt(12).findViewById(com.syrotro.R.id.panel_solid);
        assertTrue("the colour is on screen", colour.getGlobalVisibleRect(new android.graphics.Rect()));
        colour.performClick();
        // One click on the increase button raises the pen width to 2, which the stroke's getWidth
        // must then report.
        popup.findViewById(com.syrotro.R.id._button_number_adjust_increase).performClick();

        android.view.View ink = activity.findViewById(com.syrotro.R.id.yozopdf_application_frame_trackView);
        long t = android.os.SystemClock.uptimeMillis();
        for (float[] p : new float[][] {{0, 50, 50}, {2, 80, 90}, {2, 120, 130}, {1, 120, 130}}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, (int) p[0], p[1], p[2], 0);
            ink.dispatchTouchEvent(e);
            e.recycle();
        }
        // The first stroke in the ink layer's list is the one just drawn, so it carries the colour
        // and width picked before it.
        com.github.barteksc.pdfviewer.isf.InkStroke stroke = activity.getIsfTrackView().getList().get(0);
        assertEquals(activity.getResources().getColor(com.syrotro.R.color._phone_pen_color12), stroke.getColor());
        assertEquals(2f, stroke.getWidth(), 0f);
    }

    /**
     * A double tap at the top of the document zooms to 2 while the scroll stays at 0; the ink layer
     * takes that zoom too, so a pen touch at (100, 100) on screen is the document's (50, 50).
     */
    @Test
    public void aPenStrokeAfterAZoomAtTheTopLandsWhereItIsDrawn() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        long t = android.os.SystemClock.uptimeMillis();
        // Each row is {time offset in ms, action}: down at 0, up at 50, down at 150 and up at 200,
        // all at (100, 100). The view's gesture handling reads this as a double tap.
        long[][] taps = {{0, 0}, {50, 1}, {150, 0}, {200, 1}};
        for (long[] tap : taps) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + tap[0], (int) tap[1], 100, 100, 0);
            activity.mPdfDocumentView.dispatchTouchEvent(e);
            e.recycle();
        }
        assertEquals(160f, activity.mPdfDocumentView.getViewRect().width(), 1e-3f);
        // The tap was at the top, so the zoom leaves the vertical scroll at 0, which keeps the
        // screen-to-document mapping in the pen check below a plain division.
        assertEquals(0, activity.mPdfDocumentView.getScrollY());

        ((com.syrotro.pdf.ui.widget.ToolRadioGroup) activity.findViewById(com.syrotro.R.id.tool_ti))
                .check(com.syrotro.R.id.title_bar_sign);
        activity.findViewById(com.syrotro.R.id.enter_sign).performClick();
        ShadowLooper.idleMainLooper();
        android.view.View ink = activity.findViewById(com.syrotro.R.id.yozopdf_application_frame_trackView);
        // Down at (100, 100), a move to (140, 140) and up there; at zoom 2 with scroll 0 the ink
        // layer divides by 2, so the first stored point is (50, 50).
        for (float[] p : new float[][] {{0, 100, 100}, {2, 140, 140}, {1, 140, 140}}) {
            android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t, (int) p[0], p[1], p[2], 0);
            ink.dispatchTouchEvent(e);
            e.recycle();
        }
        com.github.barteksc.pdfviewer.isf.StrokePoint first =
                activity.getIsfTrackView().getList().get(0).getPoints().get(0);
        assertEquals(50f, first.getX(), 1e-3f);
        assertEquals(50f, first.getY(), 1e-3f);
    }

    /**
     * Saving asks for a folder under the default save path (opened at its Office_Docs folder); the
     * list goes back no higher than that path, and that path itself takes no file.
     */
    @Test
    public void theSaveFolderListGoesBackNoHigherThanTheDefaultSavePath() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        // The default save path is created with a stray notes.txt in it, so that folder holds a
        // file alongside its folders.
        File top = new File(com.syrotro.ui.launchui.FileManagerUtility.getDefaultPath(activity));
        top.mkdirs();
        new File(top, "notes.txt").createNewFile();
        activity.showSelectSavePathDialog(PDFActivityNormal.SAVE_TARGET.SAVE_NORMAL);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View list = dialog.findViewById(com.syrotro.R.id.select_save_path_list_dir);
        // The folder list's tag holds the folder it currently lists, and it opens at Office_Docs
        // under the default path.
        assertEquals(new File(top, "Office_Docs"), list.getTag());

        // Two back presses: the first goes up from Office_Docs to the default path, and the second
        // is refused there, so the tag stays at top.
        dialog.findViewById(com.syrotro.R.id.select_save_path_btn_back).performClick();
        dialog.findViewById(com.syrotro.R.id.select_save_path_btn_back).performClick();
        assertEquals(top, list.getTag());
        // Next, pressed at the default path itself, keeps the dialog open and shows the
        // _phone_thispathisnot toast instead of moving on.
        dialog.findViewById(com.syrotro.R.id.select_save_path_btn_next).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(com.syrotro.R.string._phone_thispathisnot), ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }

    /**
     * After a save as, the title shows the new name; cancelling a later save-as dialog leaves that
     * title as it is (the dialog hands TitleRename a null name on cancel).
     */
    @Test
    public void cancellingASaveAsKeepsTheTitleOfTheLastSave() throws Exception {
        ActivityController<PDFActivity> controller = start(copyOfSample());
        final PDFActivity activity = controller.get();
        waitFor(() -> activity.mPdfDocumentView != null);
        // Office_Docs is made first so the folder dialog has its usual starting folder.
        new File(com.syrotro.ui.launchui.FileManagerUtility.getDefaultPath(activity), "Office_Docs").mkdirs();
        android.widget.TextView title = (android.widget.TextView) activity.findViewById(com.syrotro.R.id.file_name);

        activity.showSelectSavePathDialog(PDFActivityNormal.SAVE_TARGET.SAVE_AS);
        // Next in the folder dialog opens the save-as name dialog, which becomes the latest
        // dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.syrotro.R.id.select_save_path_btn_next).performClick();
        android.app.Dialog saveAs = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) saveAs.findViewById(com.syrotro.R.id.edit_save_name)).setText("renamed" + System.nanoTime());
        saveAs.findViewById(com.syrotro.R.id.btn_save).performClick();
        // The title takes the new name with .pdf as soon as btn_save is clicked, before the save
        // itself has finished.
        String saved = title.getText().toString();
        assertTrue(saved, saved.startsWith("renamed") && saved.endsWith(".pdf"));
        // While the save runs, the ProgressDialogHelper singleton shows its dialog. This loop
        // idles the looper in 100 ms steps, at most 500 times, until that dialog is hidden, so the
        // second dialog opens only after the save.
        for (int i = 0; i < 500 && com.syrotro.util.ProgressDialogHelper.getInstance().isShowing(); i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }

        activity.showSelectSavePathDialog(PDFActivityNormal.SAVE_TARGET.SAVE_AS);
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.syrotro.R.id.select_save_path_btn_next).performClick();
        // Cancel in the name dialog must leave the title exactly as the first save set it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(com.syrotro.R.id.btn_cancel).performClick();
        assertEquals(saved, title.getText().toString());
        // Tearing the activity down through its lifecycle ends the test with no viewer left
        // running.
        controller.pause().stop().destroy();
    }
}
