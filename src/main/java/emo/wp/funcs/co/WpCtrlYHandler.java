/*
 * Records the arguments of the last editing operation on an EWord and replays that operation on
 * request. The recording methods clear the shared list currentEditData, store an edit type on the
 * word through setCtrlYEditType, and fill the list in a fixed order; most of them then report both
 * through uploadParams. doCtrlYAction reads the type back from the word, picks list entries by
 * index according to that type, and calls the matching action on the word's action manager, with
 * the word flagged as replaying until it returns. The order in which a recorder fills the list
 * must therefore match the indices that the replay case for the same type reads.
 */
package emo.wp.funcs.co;

import android.view.View;

import com.javax.swing.KeyStroke;

import emo.style.TableDefaults;
import app.ui.widget.ListParaInfo;
import emo.editor.control.EditableObject;
import emo.table.model.TableCell;
import app.table.action.TextEditor;
import app.table.action.WordActionHandler;
import emo.doc.model.Document2;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableBorderHelper;
import emo.interfacekit.table.TableUtils;
import emo.main.MainApp;
import emo.simpletext.control.TextKeyAction;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.MessageDialog;
import emo.system.link.ClipItem;
import emo.table.control.TableControl;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import emo.wp.insert.frame.InsertionUtil;
import emo.wp.layout.WatermarkDialogs;

import java.util.ArrayList;
import java.util.Vector;

public class WpCtrlYHandler {
    /**
     * Editor whose operations are recorded and replayed; dispose sets it to null, so no other
     * method may be called afterwards.
     */
    private EWord word;

    /**
     * Positional arguments of the recorded operation, whose meaning depends on the word's edit
     * type; when it is empty, doCtrlYAction replays nothing.
     */
    private ArrayList<Object> currentEditData;

    public WpCtrlYHandler(EWord word) {
        this.word = word;
        currentEditData = new ArrayList<Object>();
    }

    /**
     * Passes the current edit type and the list object itself, not a copy, to the application pane
     * under info code 263, but only for component types that ControlUtil reports as supported.
     */
    private void uploadParams(){
        if (ControlUtil.isSupported(word.getComponentType())) {
            MainApp.getInstance().getApplicationPane().getApplicationInfo(263,
                     new Object[]{word.getCtrlYEditType(), currentEditData});
        }
    }

    /**
     * Records a backspace as type 7 with no real arguments; after the upload a placeholder is
     * added if the list is still empty, because doCtrlYAction treats an empty list as nothing
     * recorded, and case 7 never reads the entry.
     */
    public void backspace() {
        clearData();
        word.setCtrlYEditType(7);
        uploadParams();
        if (currentEditData.size() == 0) {
            currentEditData.add(Integer.valueOf(7));
        }
    }

    /**
     * Accepts a null list, the state that dispose leaves behind.
     */
    public void clearData(){
        if (currentEditData != null && currentEditData.size() > 0) {
            currentEditData.clear();
        }
    }

    /**
     * Stores the undo name at index 0 and the clip at index 1, the order that case 5 of
     * doCtrlYAction reads them in.
     */
    public void copypaste(ClipItem selItems, String name) {
        clearData();
        word.setCtrlYEditType(5);
        currentEditData.add(name);
        currentEditData.add(selItems);
        uploadParams();
    }

    /**
     * Same pattern as backspace, with type 6 and a placeholder so the replay is not skipped as
     * empty.
     */
    public void delete() {
        clearData();
        word.setCtrlYEditType(6);
        uploadParams();
        if (currentEditData.size() == 0) {
            currentEditData.add(Integer.valueOf(6));
        }
    }

    /**
     * Clears before dropping the reference, so a holder of the uploaded list sees it emptied.
     */
    public void dispose(){
        clearData();
        currentEditData = null;
        word = null;
    }

    /**
     * Replays the recorded operation; the doing-replay flag is set first and cleared in the
     * finally block, so it is reset on early returns and on exceptions as well.
     */
    public void doCtrlYAction(){
        word.setDoingCtrlY(true);
        word.setKeyPressing(false);
        int byID = word.getCtrlYEditType();
        try {
            // An empty list forces type -1, which matches no branch and falls to default, so
            // nothing is replayed.
            if (currentEditData.size() == 0){
                byID = -1;
            }
            // Replays a recorded insert of the text at index 0 inside an actionBegin/actionEnd
            // pair; if actionBegin refuses, nothing is inserted and actionEnd is not called.
            if (byID == -3) {
                // insert text
                if (!word.getActionManager().actionBegin(word, 1023)) {
                    return;
                }
                word.initActiveCompoundEdit();
                AttrApplier.insertText((String) currentEditData.get(0), word, true, true);
                word.getActionManager().actionEnd(word, 15);
                return;
            } else if (byID == -2) {
                ((Integer) currentEditData.get(1)).intValue();
                return;
            }
            switch (byID) {
                case 18: {
                    int type = (Integer) currentEditData.get(0);
                    // When the view is editing an embedded object, the formatting goes to that
                    // object; otherwise the action gets null and uses the word itself.
                    if (word.getMediator()!=null && word.getMediator().getView()!=null && word.getMediator().getView().isEditing() && word.getMediator().getView().getEditObject()!=null) {
                        WordActionHandler actionManager = word.getActionManager();
                        actionManager.formatTextDirect(word, type, word.getMediator().getView().getEditObject());
                    } else {
                        word.getActionManager().formatTextDirect(word, type, null);
                    }
                    break;
                }
                case 27: {
                    InsertionUtil.insertSymbol(word, (String) currentEditData.get(0), (String) currentEditData.get(1),((Boolean) currentEditData.get(2)).booleanValue());
                    break;
                }
                case 29: {
                    // The caption is inserted only when the flag at index 1 is 0; case 35 uses the
                    // same rule for index entries.
                    Object caption = currentEditData.get(0);
                    if (((Integer) currentEditData.get(1)).intValue() == 0) {
                        word.getActionManager().insertCaption(word, caption);
                    }
                    break;
                }
                case 52:
                    word.getActionManager().editPasteReference(word, currentEditData.get(0));
                    break;
                case 54:
                    word.getActionManager().tableToText(word, currentEditData.get(0));
                    break;
                case 72:
                    word.getActionManager().formatDropCap(word, currentEditData.get(0));
                    break;
                case 78:
                    word.getActionManager().formatAdjustWidth(word, currentEditData.get(0), (Boolean) currentEditData.get(1));
                    break;
                case 22:
                    word.getActionManager().insertNumMode(word,currentEditData.get(0));
                    break;
                case 23:
                    word.getActionManager().insertBreakSign(word,currentEditData.get(0));
                    break;
                case 35: {
                    Object xe = currentEditData.get(0);
                    if (((Integer) currentEditData.get(1)).intValue() == 0) {
                        word.getActionManager().insertXE(word, xe);
                    }
                    break;
                }
                case 36: {
                    // Index 0 selects the table kind: 0 inserts an FT table from TableDefaults at
                    // index 1 and a Boolean at index 2; any other value passes index 1 to
                    // insertSSTable.
                    if (((Integer) currentEditData.get(0)).intValue() == 0) {
                        word.getActionManager().insertFTTable(word, (TableDefaults) currentEditData.get(1), (Boolean) currentEditData.get(2));
                    } else {
                        word.getActionManager().insertSSTable(word, currentEditData.get(1));
                    }
                    break;
                }
                case 46: {
                    // insert table cells, rows or columns
                    int kind = (Integer) currentEditData.get(0);
                    // Kind 0 inserts rows above or below for options 5 and 6; kind 2 merges cells;
                    // kind 1 uses options 0 to 3 for cells, row or column; other values do
                    // nothing.
                    if (kind == 0) {
                        int option = (Integer) currentEditData.get(1);
                        if (option == 5) {
                            ((TableControl) word.getTableManager().getTableActionManager()).insertRowsAbove(word);
                        } else if (option == 6) {
                            ((TableControl) word.getTableManager().getTableActionManager()).insertRowsBelow(word);
                        }
                    } else if (kind == 2) {
                        word.getActionManager().mergeFTCell(word);
                    } else if (kind == 1) {
                        int option = (Integer) currentEditData.get(1);
                        if (option == 0) {
                            word.getActionManager().insertFTCell(word, true);
                        } else if (option == 1) {
                            word.getActionManager().insertFTCell(word, false);
                        } else if (option == 2) {
                            // The row is inserted with a false flag only when the selection is
                            // collapsed inside a merged cell, for example start = end = 10 in a
                            // merged cell; a range from 10 to 12 gives true.
                            long start = word.getSelectionStart();
                            long end = word.getSelectionEnd();
                            Document2 doc = word.getDocument();
                            TableCell cell = (TableCell) emo.table.model.copy.TableCellHelper.getRangeTable(new long[]{start, end}, doc).getCell(start, doc);
                            word.getActionManager().insertFTRow(word, !(start == end && cell.isMerged()));
                        } else if (option == 3) {
                            word.getActionManager().insertFTColumn(word, true);
                        }
                    }
                    break;
                }
                case 47: {
                    // remove table cells, rows or columns
                    int kind = (Integer) currentEditData.get(0);
                    // The cell is removed and the method returns unless three things all hold: the
                    // suited range has two elements, the selection spans zero or one position, and
                    // the cell at start is merged. For example, start 5 and end 6 in a merged cell
                    // show message w11022 instead.
                    if (kind == 0) {
                        long start = word.getSelectionStart();
                        long end = word.getSelectionEnd();
                        long[] suitedRange = FTControlUtil.getSuitedRange(word);
                        Document2 doc = word.getDocument();
                        if (suitedRange.length != 2
                                || start != end && end != 1L + start
                                || !TableUtils.getTableContaining(start, doc).getCell(start, doc).isMerged()) {
                            word.getActionManager().removeFTCell(word, true);
                            return;
                        }
                        MessageDialog.showOnUiThread("w11022");
                    } else if (kind == 1) {
                        long start = word.getSelectionStart();
                        long end = word.getSelectionEnd();
                        long[] suitedRange = FTControlUtil.getSuitedRange(word);
                        Document2 doc = word.getDocument();
                        if (suitedRange.length != 2
                                || start != end && end != 1L + start
                                || !TableUtils.getTableContaining(start, doc).getCell(start, doc).isMerged()) {
                            return;
                        }
                        MessageDialog.showOnUiThread("w11022");
                    } else if (kind == 2) {
                        word.getActionManager().removeFTRow(word);
                    } else if (kind == 3) {
                        word.getActionManager().removeFTColumn(word);
                    }
                    break;
                }
                case 1: {
                    WordActionHandler actionManager = word.getActionManager();
                    actionManager.formatFont(word, word.getMediator(),
                            currentEditData.get(0));
                    break;
                }
                case 2: {
                    WordActionHandler actionManager = word.getActionManager();
                    actionManager.formatPara(word, word.getMediator(),
                            currentEditData.get(0));
                    break;
                }
                case 3: {
                    Object o = currentEditData.get(0);
                    // Index 0 is either a ListParaInfo, which reapplies a whole list format, or a
                    // Byte level passed to changeListLevel.
                    if (o instanceof ListParaInfo){
                        word.getActionManager().formatList(word, o);
                    }else {
                        word.getActionManager().changeListLevel(word, null, (Byte)o);
                    }
                    break;
                } case 4:{
                    WordActionHandler actionManager = word.getActionManager();
                    actionManager.formatBoderAndShading(word, currentEditData.get(0));
                    break;
                }
                case 5: {
                    // paste
                    int type = ControlUtil.getAreaType(word
                            .getSelectionStart());
                    TextEditor textObject;
                    EditableObject boxObj = null;
                    if (type == 5
                            && (textObject = word.getTextObject()) != null) {
                        boxObj = textObject.getSolidObject();
                    }
                    // Pasting is refused with a message in areas 3 and 4 and into a box object of
                    // type 23; this check comes before actionBegin, so a refused paste never opens
                    // an action.
                    if (type == 3
                            || type == 4
                            || (boxObj != null && boxObj.getObjectType() == 23)) {
                        MessageDialog.showOnUiThread("w10141");
                        return;
                    }
                    if (!word.getActionManager().actionBegin(word, 1023)) {

                        return;
                    }
                    word.initActiveCompoundEdit();
                    // Inside a text box with a live view, the selection is dropped and the caret
                    // moved to the box's document position, so the paste lands at the box.
                    if (boxObj != null && word.getMediator().getView() != null) {
                        long start = word.getDocument().getPosition(
                                boxObj.getPositionID());
                        word.getMediator().deSelectAll();
                        word.getCaret().moveTo(start);
                    }
                    ClipItem selItems = (ClipItem) currentEditData.get(1);
                    // The undo entry is named with the recorded string only when editPaste0
                    // reports success; actionEnd runs either way.
                    if (((ActionManager) word.getActionManager())
                            .editPaste0(word, selItems, null)) {
                        word.fireUndoableEditUpdate((String) currentEditData.get(0));
                    }
                    word.getActionManager().actionEnd(word, 15);
                    break;
                }
                case 6: {
                    // Replays delete by running the key action bound to keystroke 67 with no
                    // modifiers and a null event; if no action is bound, nothing happens.
                    TextKeyAction deleteAction = word
                            .getKeyManager().getAction(
                                    KeyStroke
                                            .getKeyStroke(67, 0) ,
                                    word);
                    if (deleteAction != null) {
                        deleteAction.actionPerformed(null);
                    }

                    break;
                }
                case 7: {
                    // Backspace is replayed the same way through the action bound to keystroke 4.
                    TextKeyAction backspaceAction = word
                            .getKeyManager()
                            .getAction(
                                    KeyStroke
                                            .getKeyStroke(4,
                                                    0), word);
                    if (backspaceAction != null) {
                        backspaceAction.actionPerformed(null);
                    }
                    break;
                }
                case 8:
                    word.getActionManager().formatColumnBreak(word, currentEditData.get(0));
                    break;
                case 9:
                    word.getActionManager().formatTab(word, currentEditData.get(0));
                    break;
                case 10: {
                    WordActionHandler actionManager = word.getActionManager();
                    // Index 0 holds the case-change kind as an Integer.
                    actionManager.formatChangeCase((Integer)(currentEditData.get(0)), word, word.getMediator());
                    break;
                }
                case 11: {
                    WordActionHandler actionManager = word.getActionManager();
                    // Field arguments are the kind at index 0 and the text at index 1; the flag
                    // passed is true when index 2 equals 0.
                    actionManager.insertField(word, word.getSelectionStart(), word.getSelectionEnd(),
                            (Integer) currentEditData.get(0), (String) currentEditData.get(1),
                            ((Integer) currentEditData.get(2)).intValue() == 0);
                    break;
                }
                case 12: {
                    // Source 0 replays a normal paste; sources 1 to 3 use the bar paste variants
                    // at offset + 2, so a recorded offset of 3 pastes at 5; other sources do
                    // nothing.
                    int offset = (Integer) currentEditData.get(0);
                    int pasteType = (Integer) currentEditData.get(1);
                    int source = (Integer) currentEditData.get(2);
                    if (source == 0) {
                        word.getActionManager().editPaste(word, pasteType);
                    } else if (source == 1) {
                        word.getActionManager().barPasteFountain(word, offset + 2, pasteType);
                    } else if (source == 2) {
                        word.getActionManager().barPasteGoal(word, offset + 2, pasteType);
                    } else if (source == 3) {
                        word.getActionManager().barPasteText(word, offset + 2, pasteType);
                    }
                    break;
                }
                case 13: {
                    // Index 0 chooses the target: 0 font color, 3 underline with the color at
                    // index 2, 5 three-d side color with an extra Integer at index 3.
                    int type = ((Integer) currentEditData.get(0)).intValue();
                    ((Integer) currentEditData.get(1)).intValue();
                    com.android.a.a.g color1 = (com.android.a.a.g) currentEditData
                            .get(2);
                    if (type == 0) {
                        word.getActionManager().barFontColor(word, color1);
                    } else if (type == 3) {
                        word.getActionManager().barUnderLine(word, -1, color1, 2);
                    } else if (type == 5) {
                        word.getMediator().method_setThreedSideColor(color1,
                                (Integer) currentEditData.get(3));
                    }
                    break;
                }
                case 14:
                	word.getActionManager().insertDateAndTime(word, currentEditData.get(0));
                	break;
                case 15: {
                    // Kind 0 carries short values and float positions at indices 1 and 2; kind 1
                    // carries only float positions at index 1.
                    int kind = (Integer) currentEditData.get(0);
                    if (kind == 0) {
                        short[] values = (short[]) currentEditData.get(1);
                        float[] positions = (float[]) currentEditData.get(2);
                        // pass copies so the recorded data stays unchanged
                        word.getRSManager().getScrollState() // choice: the ruler control (RulerControl) recorded this kind-0 data in applyTabStops (setDialogModel(15, 0, ...)) and replays it there while isDoingCtrlY
                                .setTabStops(values != null ? (short[]) values.clone() : null,
                                        positions != null ? (float[]) positions.clone() : null, null);
                    } else if (kind == 1) {
                        // The recorded array is passed as it is here, unlike the tab stops above,
                        // which are cloned.
                        float[] positions = (float[]) currentEditData.get(1);
                        word.getRSManager().getScrollState().applyParagraphIndents(positions); // choice: kind 1 is recorded by RulerControl.applyParagraphIndents (setDialogModel(15, 1, ...))
                    }
                    break;
                }
                case 42:
                    word.getActionManager().fileMargine(word, currentEditData.get(0));

                    break;
                case 43: {
                    WordActionHandler actionManager = word.getActionManager();
                    actionManager.editSelectedPaste(word, word.getMediator(),currentEditData.get(0));
                    break;
                }
                case 44: {
                    // The compound edit is started before the circled-character format is built,
                    // so the change is grouped as one edit.
                    word.initActiveCompoundEdit();
                    // The recorded vector needs at least three entries; with no current circled
                    // info a new vector is built from recorded entries 0 to 2, otherwise the
                    // current entry 0 is kept and entries 1 and 2 are taken from the recording.
                    Vector recorded = (Vector) currentEditData.get(0);
                    Vector circled = (Vector) WatermarkDialogs.getCircledCharInfo(word);
                    if (circled == null) {
                        circled = new Vector(3);
                        circled.add(recorded.get(0));
                        circled.add(recorded.get(1));
                        circled.add(recorded.get(2));
                    } else {
                        circled.set(1, recorded.get(1));
                        circled.set(2, recorded.get(2));
                    }
                    word.getActionManager().formatCircledChar(word, circled);
                    break;
                }
                case 63: {
                    int kind = (Integer) currentEditData.get(0);
                    // Kind 0 splits a cell using the two Integers at indices 1 and 2 and the
                    // Boolean at index 3; kind 1 splits the table, passing false only when index 1
                    // equals 2.
                    if (kind == 0) {
                        word.getActionManager().splitFTCell(word, (Integer) currentEditData.get(1),
                                (Integer) currentEditData.get(2), (Boolean) currentEditData.get(3));
                    } else if (kind == 1) {
                        if (((Integer) currentEditData.get(1)).intValue() == 2) {
                            word.getActionManager().splitFTTable(word, false);
                        } else {
                            word.getActionManager().splitFTTable(word, true);
                        }
                    }
                    break;
                }
                case 64:
                    word.getActionManager().tableProtity(word, currentEditData.get(0));
                    break;
                case 65:
                    ((ActionManager) word.getActionManager()).tablePosition(word, currentEditData.get(0));
                    break;
                default:
                    break;
            }
        } finally{
            word.setDoingCtrlY(false);
        }
    }

    /**
     * Records six values as type -2 in the order action1, action2, level2, source, x, y.
     */
    public void editAction(int action1, int action2, int level2, View.OnClickListener source, int x, int y) {
        clearData();
        word.setCtrlYEditType(-2);
        currentEditData.add(Integer.valueOf(action1));
        currentEditData.add(Integer.valueOf(action2));
        currentEditData.add(Integer.valueOf(level2));
        currentEditData.add(source);
        currentEditData.add(Integer.valueOf(x));
        currentEditData.add(Integer.valueOf(y));
        uploadParams();
    }

    /**
     * Records type -3 with the text at index 0 and the attributes at index 1; the replay reads
     * only the text.
     */
    public void insert(String text, SimpleAttributeSet attr) {
        clearData();
        word.setCtrlYEditType(-3);
        currentEditData.add(text);
        currentEditData.add(attr);
        uploadParams();
    }

    /**
     * Generic recorder: the params are stored in order, so each call must match the indices its
     * replay case reads. For example, setDialogModel(36, 0, defaults, Boolean.TRUE) replays as
     * insertFTTable with those defaults. With no params the list stays empty and nothing is
     * replayed.
     */
    public void setDialogModel(int type, Object... params){
        clearData();
        word.setCtrlYEditType(type);
        int len = params.length;
        for (int i = 0; i < len; i++) {
            currentEditData.add(params[i]);
        }
        uploadParams();
    }

    /**
     * Adopts the caller's list as the live data without clearing or uploading, so a later recorder
     * call clears that same list; anything other than an ArrayList fails the cast with
     * ClassCastException.
     */
    public void setParams(int type, Object data){
        word.setCtrlYEditType(type);
        currentEditData = (ArrayList)data;
    }
}
