/*
 * Manages the spreadsheet undo list, where each edit carries flag strings that tie it to a book or
 * sheet. The removal methods drop edits whose flags match a sheet, book or cell target, and move
 * indexOfNextAdd down so it keeps pointing at the same next slot. renameSheetFlag rewrites flag
 * names, and undoSteps undoes several edits while each owning workbook's reset flag is held off.
 * fireUndoActionName wraps a flagged edit in a workbook state edit before the base class fires it.
 * The removal, undo and firing paths may then ask MainApp to refresh its undo display, some only
 * for app type 0.
 */
package emo.commonkit;

import emo.doc.model.Document2;
import emo.book.model.Workbook;
import emo.commonkit.format.CellFormatUtil;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.simpletext.model.UndoEditManager;

import java.util.Vector;

/**
 * Each flag string holds a kind character, then a character whose code is the sheet ID, then a
 * name; substring(2) is the name and substring(1) is the ID plus the name.
 */
public class BookUndoManager extends UndoEditManager {

    /**
     * discardCellEdits tests the literal "c", not this field.
     */
    public static char cellFlagPrefix = 'c';

    public static char nameFlagPrefix = 'n';

    public BookUndoManager(final int limit) {
        super(limit);
    }

    /**
     * Returns the workbook of the first flag whose name resolves to a registered binder that has a
     * workbook, or null when the flags are null or none of them resolve.
     */
    private Workbook findSheetState(final Edit edit) {
        final String[] flag = edit.getBookSheetFlag();
        if (flag != null) {
            for (int i = 0; i < flag.length; i++) {
                DoorsDocument doc = DocumentRegistry.findBinder(flag[i].substring(2));
                Workbook book = null;
                if (doc != null) {
                    book = doc.getWorkBook();
                } else {
                    book = null;
                }
                if (book != null) {
                    return book;
                }
            }
        }
        return null;
    }

    /**
     * Caption for one cell: type 0 is typed text, 3 is inserted text, 1 is an inserted picture and
     * any other type is inserted multimedia; text is only used for types 0 and 3.
     */
    public static String describeCellEdit(final String text, final int r, final int c, final int type) {
        if (type == 0) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + " 中键入“" + text + "”";
        } else if (type == 3) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + " 中插入“" + text + "”";
        } else if (type == 1) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + " 中插入图片";
        } else {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + " 中插入多媒体";
        }
    }

    /**
     * Same captions with a start:end address; the end is written even when it equals the start.
     */
    public static String describeRangeEdit(final String text, final int r, final int c, final int r1, final int c1,
        final int type) {
        if (type == 0) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + ":" + CellTextUtil.formatCellAddress(r1, c1) + " 中键入“"
                + text + "”";
        } else if (type == 3) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + ":" + CellTextUtil.formatCellAddress(r1, c1) + " 中插入“"
                + text + "”";
        } else if (type == 1) {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + ":" + CellTextUtil.formatCellAddress(r1, c1) + " 中插入图片";
        } else {
            return "在 " + CellTextUtil.formatCellAddress(r, c) + ":" + CellTextUtil.formatCellAddress(r1, c1) + " 中插入多媒体";
        }
    }

    /**
     * Same captions for a selection of CellRange items, joined by the local decimal separator. A
     * one-row, one-column range prints one address and any larger range prints start:end. An empty
     * selection gives an empty address.
     */
    public static String describeSelectionEdit(final String text, final Vector selection, final int type) {
        final StringBuffer buf = new StringBuffer();
        final int count = selection.size();
        for (int i = 0; i < count; i++) {
            if (i != 0) {
                buf.append(CellFormatUtil.getLocalDecimalSeparator());
            }
            CellRange range = (CellRange) selection.get(i);
            buf.append(CellTextUtil.formatCellAddress(range.getStartRow(), range.getStartColumn()));
            if (range.getRowCount() != 1 || range.getColumnCount() != 1) {
                buf.append(":");
                buf.append(CellTextUtil.formatCellAddress(range.getEndRow(), range.getEndColumn()));
            }
        }
        if (type == 0) {
            return "在 " + buf + " 中键入“" + text + "”";
        } else if (type == 3) {
            return "在 " + buf + " 中插入“" + text + "”";
        } else if (type == 1) {
            return "在 " + buf + " " + "中插入图片";
        } else {
            return "在 " + buf + " " + "中插入多媒体";
        }
    }

    // 删除指定tab关联的所有undo操作
    private synchronized void removeEditsMatching(final String tabName, final int sheetID, int fire) {
        // Walking backward keeps each removal from shifting indexes that are not yet visited.
        final int loc = edits.size();
        // Matches substring(1), so an edit for sheetID 3 and tab S needs (char)3 followed by S
        // after its kind character; a sheet with the same name but another ID is kept.
        final String name = (char) sheetID + tabName;
        for (int i = loc - 1; i >= 0; i--) {
            final Edit edit = (Edit) edits.get(i);
            final String[] bookSheetFlag = edit.getBookSheetFlag();
            for (int j = bookSheetFlag.length - 1; j >= 0; j--) {
                if (!bookSheetFlag[j].substring(1).equals(name)) {
                    continue;
                }
                // One matching flag is enough; break keeps the edit from being removed twice.
                edit.die();
                edits.removeElementAt(i);
                // Example: with 5 edits and indexOfNextAdd 4, removing index 1 leaves 4 edits and
                // pointer 3, which is still the same next slot.
                if (i < indexOfNextAdd) {
                    indexOfNextAdd--;
                }
                break;
            }
        }

        // Bit 2 of fire asks for a refresh; -1 has all bits set, so both callers refresh when the
        // app type is 0.
        if ((fire & 2) > 0 && MainApp.getInstance().getAppType() == 0) {
            MainApp.getInstance().updateUndo(this);
        }
    }

    public synchronized void removeEditsByFlag(final String tabName, final int sheetID) {
        removeEditsMatching(tabName, sheetID, 2);
    }

    /**
     * Replaces the name part of every flag equal to oldName, keeps the first two characters and
     * stores the array back; null edits and null flag arrays are skipped.
     */
    public synchronized void renameSheetFlag(final String oldName, final String newName) {
        if (oldName.equals(newName)) {
            return;
        }
        final int loc = edits.size();
        for (int i = loc - 1; i >= 0; i--) {
            final Edit edit = (Edit) edits.get(i);
            if (edit == null) {
                continue;
            }
            final String[] bookSheetFlag = edit.getBookSheetFlag();
            if (bookSheetFlag == null) {
                continue;
            }
            boolean flag = false;
            for (int j = bookSheetFlag.length - 1; j >= 0; j--) {
                if (bookSheetFlag[j].substring(2).equals(oldName)) {
                    bookSheetFlag[j] = bookSheetFlag[j].substring(0, 2) + newName;
                    flag = true;
                }
            }

            if (flag) {
                edit.setBookSheetFlag(bookSheetFlag);
            }
        }
    }

    /**
     * Undoes indexID edits, capped at the list size; a value below 1 returns false at once. The
     * first indexID-1 steps run with the book's last-undo flag off and the final step runs with it
     * on, so indexID 3 gives two plain undos and then one flagged undo. The first failed step
     * returns false and keeps the earlier undos; only full success refreshes MainApp.
     */
    public synchronized boolean undoSteps(final Workbook book, int indexID) {
        boolean flag;
        if (indexID < 1) {
            return false;
        }
        if (indexID > edits.size()) {
            indexID = edits.size();
        }
        for (int i = 0; i < indexID - 1; i++) {
            // While inProgress, a step goes through editToBeUndone and undoTo rather than
            // super.undo.
            if (inProgress) {
                final Edit edit = editToBeUndone();
                if (edit == null) {
                    return false;
                }
                final Workbook lastWorkbook = findSheetState(edit);
                // The owning workbook's reset flag is turned off and must-save is set for the
                // undo; finally restores the reset flag even if undoTo throws.
                boolean save_f = true;
                if (lastWorkbook != null) {
                    save_f = lastWorkbook.getResetFlag();
                    lastWorkbook.resetFlag(false);
                    lastWorkbook.mustSave(true);
                }
                try {
                    flag = undoTo(edit);
                } finally {
                    if (lastWorkbook != null) {
                        lastWorkbook.resetFlag(save_f);
                    }
                }
                if (!flag) {
                    return false;
                }
            } else if (!super.undo()) {
                return false;
            }
        }
        // Set only for the final step; each return below clears it.
        book.setLastUndoFlag(true);
        if (inProgress) {
            final Edit edit = editToBeUndone();
            if (edit == null) {
                book.setLastUndoFlag(false);
                return false;
            }
            final Workbook lastWorkbook = findSheetState(edit);
            boolean save_f = true;
            if (lastWorkbook != null) {
                save_f = lastWorkbook.getResetFlag();
                lastWorkbook.resetFlag(false);
                lastWorkbook.mustSave(true);
            }
            try {
                flag = undoTo(edit);
                if (!flag) {
                    book.setLastUndoFlag(false);
                    return false;
                }
            } finally {
                if (lastWorkbook != null) {
                    lastWorkbook.resetFlag(save_f);
                }
            }
        } else if (!super.undo()) {
            book.setLastUndoFlag(false);
            return false;
        }
        book.setLastUndoFlag(false);
        MainApp.getInstance().updateUndo(this);
        return true;
    }

    /**
     * Like removeEditsMatching, but matches substring(2), the name alone, for any sheet ID, and
     * skips null edits and null flag arrays.
     */
    public synchronized void discardEditsInBook(final String name, int fire) {
        final int loc = edits.size();
        for (int i = loc - 1; i >= 0; i--) {
            final Edit edit = (Edit) edits.get(i);
            if (edit == null) {
                continue;
            }
            final String[] bookSheetFlag = edit.getBookSheetFlag();
            if (bookSheetFlag == null) {
                continue;
            }
            for (int j = bookSheetFlag.length - 1; j >= 0; j--) {
                if (!bookSheetFlag[j].substring(2).equals(name)) {
                    continue;
                }
                edit.die();
                edits.removeElementAt(i);
                if (i < indexOfNextAdd) {
                    indexOfNextAdd--;
                }
                break;
            }
        }
        indexOfNextAdd = indexOfNextAdd < 0 ? 0 : indexOfNextAdd;

        if ((fire & 2) > 0 && MainApp.getInstance().getAppType() == 0) {
            MainApp.getInstance().updateUndo(this);
        }
    }

    /**
     * Removes only edits with a flag that starts with "c" and whose rest equals (char) flag plus
     * tab, then refreshes MainApp for every app type.
     */
    public synchronized void discardCellEdits(final String tab, final int flag) {
        final int loc = edits.size();
        final String name = (char) flag + tab;
        for (int i = loc - 1; i >= 0; i--) {
            final Edit edit = (Edit) edits.get(i);
            final String[] bookSheetFlag = edit.getBookSheetFlag();
            for (int j = bookSheetFlag.length - 1; j >= 0; j--) {
                if (!bookSheetFlag[j].substring(0, 1).equals("c")) {
                    continue;
                }
                if (!bookSheetFlag[j].substring(1).equals(name)) {
                    continue;
                }

                edit.die();
                edits.removeElementAt(i);
                if (i < indexOfNextAdd) {
                    indexOfNextAdd--;
                }
                break;
            }
        }

        MainApp.getInstance().updateUndo(this);
    }

    /**
     * doc is not read.
     */
    @Override
    public void clearUndo(final Document2 doc, final String tabName, final int sheetId) {
        discardAllEditsInCertainSheet(tabName, sheetId);
    }

    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        MainApp.getInstance().updateUndo(this);
    }

    /**
     * -1 sets bit 2, so both whole-book and whole-sheet removal refresh in app type 0.
     */
    @Override
    public synchronized void discardAllEditsInCertainBook(final String bookname) {
        discardEditsInBook(bookname, -1);
    }

    @Override
    public synchronized void discardAllEditsInCertainSheet(final String name, final int flag) {
        removeEditsMatching(name, flag, -1);
    }

    /**
     * If checkActiveEdit fails, insertFlag is reset and nothing is fired. Otherwise the active
     * edit is ended and, when it has flags, wrapped in an SSStateEdit built with the workbook of
     * the binder named by its first flag, or of the default binder. The wrapper copies the name
     * and flags so removals and renames still match it.
     */
    @Override
    public void fireUndoActionName(final String name) {
        if (!checkActiveEdit()) {
            insertFlag = 0;
            return;
        }

        if (activeEdit != null) {
            activeEdit.end();
            final String[] bookSheetFlag = activeEdit.getBookSheetFlag();
            if (bookSheetFlag != null) {
                DoorsDocument doc = DocumentRegistry.findBinder(bookSheetFlag[0].substring(2));
                if (doc == null) {
                    doc = DocumentRegistry.getDefaultBinder();
                }
                // The class is named by a string and built by reflection, so a renamed class or a
                // changed constructor fails only at run time.
                final CompoundEdit compoundEdit = (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
                    "emo.ss.model.undo.SSStateEdit",
                    new Object[] { Boolean.valueOf(false), doc.getWorkBook(), Boolean.valueOf(false),
                        Boolean.valueOf(true), Boolean.valueOf(true) });
                compoundEdit.addEdit(activeEdit);
                compoundEdit.end();
                compoundEdit.setPresentationName(activeEdit.getPresentationName());
                compoundEdit.setBookSheetFlag(activeEdit.getBookSheetFlag());
                activeEdit = compoundEdit;
            }
        }
        super.fireUndoActionName(name);
        MainApp.getInstance().updateUndo(this);
    }

    /**
     * when fire UndoEvent, update UndoSate for BooK
     */
    @Override
    public void fireUndoActionName(final String name, final String parm1, final long parm2, final boolean updateCellMap) {
        // Same wrapping as the one-argument form; the extra arguments go to the base class
        // unchanged.
        if (!checkActiveEdit()) {
            insertFlag = 0;
            return;
        }

        if (activeEdit != null) {
            activeEdit.end();
            final String[] bookSheetFlag = activeEdit.getBookSheetFlag();
            if (bookSheetFlag != null) {
                DoorsDocument doc = DocumentRegistry.findBinder(bookSheetFlag[0].substring(2));
                if (doc == null) {
                    doc = DocumentRegistry.getDefaultBinder();
                }
                final CompoundEdit compoundEdit = (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
                    "emo.ss.model.undo.SSStateEdit",
                    new Object[] { Boolean.valueOf(false), doc.getWorkBook(), Boolean.valueOf(false),
                        Boolean.valueOf(true), Boolean.valueOf(true) });
                compoundEdit.addEdit(activeEdit);
                compoundEdit.end();
                compoundEdit.setPresentationName(activeEdit.getPresentationName());
                compoundEdit.setBookSheetFlag(activeEdit.getBookSheetFlag());
                activeEdit = compoundEdit;
            }
        }
        super.fireUndoActionName(name, parm1, parm2, updateCellMap);
        MainApp.getInstance().updateUndo(this);
    }

}
