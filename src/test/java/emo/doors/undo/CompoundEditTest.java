/*
 * Runs CompoundEdit and javax.swing.undo.CompoundEdit side by side on matching steps that log into
 * separate lists, then compares the logs and the canUndo and canRedo answers. The first test
 * traces undo, redo and undo over three steps; the second covers a group that is still open and
 * one closed with end(). Where Swing refuses by throwing CannotUndoException, this class returns
 * false, so each call is checked in its own way.
 */
package emo.doors.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotUndoException;

import org.junit.Test;

/**
 * The editors gather the steps of one command in a CompoundEdit so that one undo takes them all
 * back; the order and the open/closed rules must be those of javax.swing.undo.CompoundEdit,
 * whose behaviour the class follows.
 */
public class CompoundEditTest {

    /** A step that logs its undo and redo. */
    private static class Step extends PasteResult {
        private final String name;
        private final List<String> log;

        Step(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public boolean undo() {
            // Logging only after super.undo() succeeds keeps refused undos out of the log, so the
            // log holds just the steps that really ran.
            if (!super.undo()) {
                return false;
            }
            log.add("undo " + name);
            return true;
        }

        @Override
        public boolean redo() {
            if (!super.redo()) {
                return false;
            }
            log.add("redo " + name);
            return true;
        }
    }

    /** The same step for the Swing reference. */
    private static class SwingStep extends AbstractUndoableEdit {
        private final String name;
        private final List<String> log;

        SwingStep(String name, List<String> log) {
            this.name = name;
            this.log = log;
        }

        @Override
        public void undo() {
            // AbstractUndoableEdit.undo throws CannotUndoException when the edit cannot be undone,
            // so the log line is skipped in that case.
            super.undo();
            log.add("undo " + name);
        }

        @Override
        public void redo() {
            super.redo();
            log.add("redo " + name);
        }
    }

    @Test
    public void undoRunsBackwardAndRedoForwardAsSwing() {
        List<String> got = new ArrayList<String>();
        List<String> want = new ArrayList<String>();
        CompoundEdit edit = new CompoundEdit();
        javax.swing.undo.CompoundEdit ref = new javax.swing.undo.CompoundEdit();
        for (String name : new String[] {"A", "B", "C"}) {
            assertTrue(edit.addEdit(new Step(name, got)));
            assertTrue(ref.addEdit(new SwingStep(name, want)));
        }
        // Both groups are closed before undoing, since an open group refuses undo.
        edit.end();
        ref.end();

        assertTrue(edit.undo());
        ref.undo();
        assertTrue(edit.redo());
        ref.redo();
        assertTrue(edit.undo());
        ref.undo();
        // Undo walks the steps from last to first and redo from first to last, which gives the
        // nine entries checked next.
        assertEquals(want, got);
        assertEquals("[undo C, undo B, undo A, redo A, redo B, redo C, undo C, undo B, undo A]",
                got.toString());
        // After the final undo, both report canUndo false and canRedo true.
        assertEquals(ref.canUndo(), edit.canUndo());
        assertEquals(ref.canRedo(), edit.canRedo());
    }

    @Test
    public void openGroupCannotUndoAndClosedGroupTakesNoEdit() {
        List<String> got = new ArrayList<String>();
        List<String> want = new ArrayList<String>();
        CompoundEdit edit = new CompoundEdit();
        javax.swing.undo.CompoundEdit ref = new javax.swing.undo.CompoundEdit();
        edit.addEdit(new Step("A", got));
        ref.addEdit(new SwingStep("A", want));

        // still in progress: nothing can be undone yet
        assertEquals(ref.canUndo(), edit.canUndo());
        // Swing's CompoundEdit checks canUndo before it touches any child, so neither log gains an
        // entry here.
        assertFalse(edit.undo());
        try {
            ref.undo();
        } catch (CannotUndoException expected) {
            // Swing throws where this class answers false
        }
        assertEquals(want, got);

        edit.end();
        ref.end();
        // Once ended, both groups reject a new step and return false, so B is never undone
        // afterwards.
        assertEquals(ref.addEdit(new SwingStep("B", want)), edit.addEdit(new Step("B", got)));
        assertTrue(edit.undo());
        ref.undo();
        assertEquals(want, got);
        assertEquals("[undo A]", got.toString());
    }
}
