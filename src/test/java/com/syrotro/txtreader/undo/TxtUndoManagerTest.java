/*
 * Drives the singleton TxtUndoManager against FakeView, an in-memory one-paragraph view, so each
 * undo or redo can be checked against the exact text and selection. Every test first changes the
 * view itself and then records a TxtInsertUndoEdit or TxtDeleteUndoEdit describing that change;
 * the manager only replays these records. setUp disposes the singleton before fetching it, so
 * history never carries over between tests. Edits added with addEdit are separate steps, while
 * consecutive addActiveEdit calls are expected to undo together.
 */
package com.syrotro.txtreader.undo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syrotro.txtreader.ITxtView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Undo and redo of the text reader's editing rest on these rules: each edit puts the text back
 * exactly as it was, typing in a row is one undo step, and only the last 16 steps are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class TxtUndoManagerTest {

    /** One-paragraph text view that records the last selection. */
    private static class FakeView implements ITxtView {
        /**
         * A plain builder, so offsets map straight onto insert and delete positions.
         */
        final StringBuilder text = new StringBuilder();
        int[] selection;

        @Override
        public void insertText(String s, int para, int offset) {
            // Any edit aimed at another paragraph fails the test, since only paragraph 0 exists.
            assertEquals(0, para);
            text.insert(offset, s);
        }

        @Override
        public void deleteText(int startPara, int startOffset, int endPara, int endOffset) {
            assertEquals(0, startPara);
            assertEquals(0, endPara);
            text.delete(startOffset, endOffset);
        }

        @Override
        public void setSelection(int startPara, int startOffset, int endPara, int endOffset) {
            // Kept so tests can check which range an undo selects again.
            selection = new int[]{startPara, startOffset, endPara, endOffset};
        }
    }

    private FakeView view;
    private TxtUndoManager manager;

    @Before
    public void setUp() {
        view = new FakeView();
        // getUndoManager hands out a shared instance; disposing first gives each test an empty
        // history.
        TxtUndoManager.dispose();
        manager = TxtUndoManager.getUndoManager();
    }

    /** Types text at offset the way TxtScrollView.insert does and returns the recorded edit. */
    private TxtInsertUndoEdit type(String s, int offset) {
        // The text changes before the edit is built. The select range is empty at offset, and the
        // cursor ends after the typed text: "!" at 9 leaves the cursor at 10.
        view.insertText(s, 0, offset);
        TxtInsertUndoEdit edit = new TxtInsertUndoEdit(view, new TxtUndoInfo());
        edit.setInsertStr(s);
        edit.setSelectInfo(0, offset, 0, offset);
        edit.setCursorInfo(0, offset + s.length());
        return edit;
    }

    @Test
    public void typingOverSelectionIsUndoneAndRedoneExactly() {
        view.text.append("hello world");
        // Replace the selected "hello" with "bye", then type "!" at the end.
        view.deleteText(0, 0, 0, 5);
        view.insertText("bye", 0, 0);
        TxtInsertUndoEdit replace = new TxtInsertUndoEdit(view, new TxtUndoInfo());
        replace.setInsertStr("bye");
        // The replaced "hello" is recorded so undo can restore it, together with the 0..5
        // selection checked below.
        replace.setSelectStr("hello");
        replace.setSelectInfo(0, 0, 0, 5);
        replace.setCursorInfo(0, 3);
        manager.addEdit(replace);
        // "bye world" is nine characters long, so the "!" goes at offset 9.
        manager.addEdit(type("!", 9));
        assertEquals("bye world!", view.text.toString());

        assertTrue(manager.undo());
        assertEquals("bye world", view.text.toString());
        assertTrue(manager.undo());
        assertEquals("hello world", view.text.toString());
        // Undoing the replace selects the original 0..5 range of "hello" again.
        assertArrayEquals(new int[]{0, 0, 0, 5}, view.selection);
        assertFalse(manager.canUndo());

        assertTrue(manager.redo());
        assertTrue(manager.redo());
        assertEquals("bye world!", view.text.toString());
        assertFalse(manager.canRedo());
    }

    @Test
    public void deleteIsUndoneAndRedoneExactly() {
        view.text.append("hello world");
        // Removes " world" at 5..11, leaving "hello".
        view.deleteText(0, 5, 0, 11);
        TxtDeleteUndoEdit delete = new TxtDeleteUndoEdit(view, new TxtUndoInfo());
        delete.setDeleteStr(" world");
        delete.setSelectInfo(0, 5, 0, 11);
        delete.setCursorInfo(0, 5);
        manager.addEdit(delete);

        assertTrue(manager.undo());
        assertEquals("hello world", view.text.toString());
        assertArrayEquals(new int[]{0, 5, 0, 11}, view.selection);
        assertTrue(manager.redo());
        assertEquals("hello", view.text.toString());
    }

    @Test
    public void continuousTypingIsOneUndoStep() {
        view.text.append("xyz");
        // Each letter lands right after the previous one, at offsets 0, 1 and 2, giving "abcxyz".
        manager.addActiveEdit(type("a", 0));
        manager.addActiveEdit(type("b", 1));
        manager.addActiveEdit(type("c", 2));
        assertEquals("abcxyz", view.text.toString());

        // All three active edits come off in one undo, back to "xyz".
        assertTrue(manager.undo());
        assertEquals("xyz", view.text.toString());
        assertFalse(manager.canUndo());
        assertTrue(manager.redo());
        assertEquals("abcxyz", view.text.toString());
    }

    @Test
    public void onlyTheLastSixteenStepsCanBeUndone() {
        String letters = "abcdefghijklmnopqrst";
        for (int i = 0; i < letters.length(); i++) {
            // Twenty one-letter steps, each added as a separate step with addEdit.
            manager.addEdit(type(letters.substring(i, i + 1), i));
        }
        int undone = 0;
        // canUndo is checked first, so the loop ends when the history runs out; undo returning
        // false also ends it.
        while (manager.canUndo() && manager.undo()) {
            undone++;
        }
        assertEquals(16, undone);
        // Only 16 of the 20 steps are undone, so the first four letters "abcd" remain.
        assertEquals("abcd", view.text.toString());
    }
}
