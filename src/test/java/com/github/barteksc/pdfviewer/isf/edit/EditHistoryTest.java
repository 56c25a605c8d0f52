/*
 * Tests the pen's edit history against a PDF opened in PDFActivity. Each test builds finished
 * strokes, commits them as composite edits, then drives undo and redo and checks which strokes are
 * hidden. The setup opens a copy of a sample file and clears the page data, so every test begins
 * with no undo or redo steps. Strokes are added through EditHistory.getInstance(-1) but undone
 * through EditHistory.getDefault(), so the tests rely on both calls reaching the same history.
 */
package com.github.barteksc.pdfviewer.isf.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.RectF;

import com.belbevan.java.awt.geom.Point2D;
import com.github.barteksc.pdfviewer.isf.InkStroke;
import com.github.barteksc.pdfviewer.isf.PageRegion;
import com.github.barteksc.pdfviewer.isf.StrokePoint;
import com.syrotro.pdf.PDFActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;

/**
 * The undo and redo buttons of the PDF viewer's pen walk the edit history: each pen stroke and
 * each eraser gesture is one step, undone newest first and redone in order, like Swing's
 * UndoManager.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(application = android.app.Application.class)
public class EditHistoryTest {

    @Before
    public void openDocument() throws Exception {
        // The resource is copied to a real file because the activity takes a path in its
        // "File_Path" extra.
        File file = File.createTempFile("sample", ".pdf");
        file.deleteOnExit();
        try (InputStream in = EditHistoryTest.class.getResourceAsStream("/files/sample.pdf")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The storage permissions are granted before the activity is built, as a user would grant
        // them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFActivity.class);
        intent.putExtra("File_Path", file.getAbsolutePath());
        PDFActivity activity = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
        // The document view only appears after posted work runs. This polls up to 1000 times with
        // 20 ms sleeps, about 20 seconds, idling the main looper each time. It stops as soon as
        // mPdfDocumentView is set; if it never is, the loop just ends and the test carries on.
        for (int i = 0; i < 1000 && activity.mPdfDocumentView == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        // a new document starts with empty histories
        activity.getIsfTrackView().clearPageData(true);
    }

    /** A finished pen stroke on page 0, as the track view makes it. */
    private static InkStroke stroke(float y) {
        // Every stroke lies on page 0 with a 600 by 800 view rectangle; only y differs from one
        // stroke to the next.
        InkStroke st = new InkStroke(new PageRegion(0, 0, new RectF()));
        st.getRegion().viewRect = new RectF(0, 0, 600, 800);
        // This gives three points, at x = 100, 120 and 140, all on the given y, with 0 as the
        // second StrokePoint argument.
        for (int x = 100; x <= 140; x += 20) st.addPoint(new StrokePoint(new Point2D.Float(x, y), 0));
        st.setWidth(2);
        st.finish();
        return st;
    }

    /** Commits a stroke the way IsfTrackView.commitStroke does outside the slide show. */
    private static void draw(InkStroke st) {
        CompositeEdit ce = new CompositeEdit();
        ce.add(new DrawEdit(st.getPageIndex(), st));
        // The composite is finished before it is added, so the history gets a closed step that
        // holds the single DrawEdit.
        ce.finish();
        EditHistory.getInstance(-1).add(ce);
    }

    @Test
    public void strokesAreUndoneNewestFirstAndANewStrokeDropsTheRedos() {
        // Trace: after a, b and c are drawn, two undos hide c and then b, and one redo shows b
        // again, leaving c as the only redo. Drawing d must drop that redo, so three undos then
        // hide d, b and a, and nothing is left to undo.
        InkStroke a = stroke(100), b = stroke(200), c = stroke(300);
        draw(a);
        draw(b);
        draw(c);
        EditHistory history = EditHistory.getDefault();
        // Each && chain stops at the first false, so a failing undo fails the assertion without
        // running the rest.
        assertTrue(history.undo() && history.undo());
        assertTrue(c.isHidden() && b.isHidden());
        assertFalse(a.isHidden());
        assertTrue(history.redo());
        assertFalse(b.isHidden());

        InkStroke d = stroke(400);
        draw(d);
        assertFalse("a new stroke discards the redo of c", history.canRedo());
        assertTrue(history.undo() && history.undo() && history.undo());
        assertTrue(d.isHidden() && b.isHidden() && a.isHidden());
        assertFalse(history.canUndo());
    }

    @Test
    public void oneEraserGestureIsOneStepForAllItsStrokes() {
        InkStroke a = stroke(100), b = stroke(200);
        draw(a);
        draw(b);
        // the eraser hides both strokes in one gesture, then logs them as one composite
        a.erased = true;
        b.erased = true;
        // Both LoggedEdits sit in one composite, so a single undo must bring back both strokes and
        // a single redo must hide both.
        CompositeEdit ce = new CompositeEdit();
        ce.add(new LoggedEdit(a.getPageIndex(), a));
        ce.add(new LoggedEdit(b.getPageIndex(), b));
        ce.finish();
        EditHistory.getInstance(-1).add(ce);

        assertTrue(EditHistory.getDefault().undo());
        assertFalse("a is back", a.isHidden());
        assertFalse("b is back", b.isHidden());
        assertTrue(EditHistory.getDefault().redo());
        assertTrue(a.isHidden() && b.isHidden());
    }

    @Test
    public void theHistoryKeepsAsManyStepsAsUndoManagerWithTheSameLimit() {
        // Swing's UndoManager with a limit of 500 keeps at most 500 edits and trims the oldest.
        // After 504 additions it holds 500, and that is the count the history must match.
        UndoManager reference = new UndoManager();
        reference.setLimit(500);
        InkStroke first = stroke(10);
        for (int i = 0; i < 504; i++) {
            // Only the first stroke is kept in a variable; the others all share y = 20 and are
            // never checked.
            draw(i == 0 ? first : stroke(20));
            reference.addEdit(new AbstractUndoableEdit());
        }
        int steps = 0, expected = 0;
        // This undoes until canUndo or undo reports false, counting each step that worked.
        for (; EditHistory.getDefault().canUndo() && EditHistory.getDefault().undo(); steps++) {
        }
        for (; reference.canUndo(); expected++) {
            reference.undo();
        }
        assertEquals(expected, steps);
        // With 504 strokes and room for 500, the four oldest, first among them, are dropped, so
        // undoing everything never hides it.
        assertFalse("the oldest stroke fell out of the history", first.isHidden());
    }
}
