/*
 * Suggests completions while a spreadsheet cell is being edited and routes editor key presses by
 * modifier combination. autoComplete scans up to 100 rows above and below the active cell in the
 * same column. It looks for text cells that start with the typed text, ignoring case. When every
 * match agrees, it replaces the editor text with the completion and selects the added suffix.
 * processKeyBinding handles the cell editor, the formula bar's function-name list and KeyHandler,
 * then calls updateFormulaBar so the formula bar mirrors the editor's text and selection. The
 * activeTable field is shared: processKeyBinding refreshes it on each key, autoComplete fills it
 * only if it is still null, and dispose clears it.
 */
package emo.ss.celleditor;

import android.view.KeyEvent;

import emo.book.model.ControlObject;
import emo.book.model.FormulaBarListener;
import emo.book.model.ValueWrapper;
import emo.doc.model.AttributeSet2;
import app.table.action.EditorControl;
import emo.style.TextStyle;
import app.doors.CellRange;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.control.SimpleTextInput;
import emo.simpletext.model.ComposeElement;
import emo.ss.embed.SheetView;
import emo.ss.c.keys.KeyHandler;
import emo.ss.explain.DataValidator;
import emo.system.ErrorLog;

import java.util.Vector;

public class AutoCompleteHandler extends SimpleTextInput {

    /**
     * Sheet the editor belongs to; processKeyBinding reloads it on every key, autoComplete fills
     * it lazily, and dispose sets it to null.
     */
    private SheetView activeTable;

    /**
     * Delimiters are ASCII punctuation, space, tab, CR, LF and one non-ASCII character. Digits and
     * letters are not delimiters. The entry-check in autoComplete uses this list, and so does the
     * key handling that runs autocorrect after a delimiter is typed.
     */
    private static boolean isDelimiter(char ch) {
        if (ch == '`' || ch == '~' || ch == '!' || ch == '@' ||
                ch == '#' || ch == '$' || ch == '%' || ch == '^' ||
                ch == '&' || ch == '*' || ch == '(' || ch == ')' ||
                ch == '_' || ch == '-' || ch == '+' || ch == '=' ||
                ch == '|' || ch == '\\' || ch == '{' || ch == '[' ||
                ch == '}' || ch == ']' || ch == ':' || ch == ';' ||
                ch == '\"' || ch == '\'' || ch == '<' || ch == ',' ||
                ch == '>' || ch == '.' || ch == '?' || ch == ' ' ||
                ch == '\t' || ch == '\n' || ch == '\'' || ch == '\r' || ch == '\u3002')

            return true;

        return false;
    }

    /**
     * Raw text of the cell that last supplied a completion, without a trailing CR; autoComplete
     * resets it to null at the start of every call.
     */
    protected String matchedText;

    /**
     * Copies the editor state into the formula bar: optionally the whole text, then either the
     * caret position or the selected range.
     */
    public void updateFormulaBar(STWord word, String string, boolean hasSetFormula) {
        // Does nothing while the formula bar itself has focus, so text the user is typing there is
        // not overwritten from the cell editor.
        if(MainApp.getInstance().getMainControl().formulaBar.isFormulaFocusOwner())
            return;
        // The editor text can end with a CR paragraph mark; it is dropped before the text is
        // pushed to the formula bar.
        if (string.endsWith("\r")) {
            string = string.substring(0, string.length() - 1);
        }
        // Ends any input in progress in the formula bar before its text or caret is changed.
        MainApp.getInstance().getMainControl().formulaBar.getFormula().stopInputState();
        int start, end;
        if (hasSetFormula)
            MainApp.getInstance().getMainControl().formulaBar.getFormula().setText(string);

        // Selection offsets from the cell editor are reused as formula bar offsets unchanged, so
        // both views are assumed to hold the same text.
        start = (int) word.getSelectionStart();
        end = (int) word.getSelectionEnd();
        FormulaBarListener formulaBarListener = MainApp.getInstance().getMainControl().formulaBar;
        // An empty selection only moves the formula caret; a non-empty one is mirrored as a range
        // selection.
        if (start == end) {
            EditorControl ec = formulaBarListener.getFormula().getCaret();
            if (ec != null)
                ec.setPosition((long) start);
        } else {
            formulaBarListener.formulaSelect(start, end);
        }
    }

    /**
     * Returns true only when a completion was written into the editor. Nothing changes and false
     * is returned if auto-complete is off, no sheet is active, the text is empty, a finished entry
     * is only digits and delimiters, or matching cells disagree.
     */
    public boolean autoComplete(Object object, STWord word) {
        if(!AppSettings.isAutoComplete())
            return false;
        if (activeTable == null)
            activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable == null)
            return false;

        // begin is the document offset where the cell's text starts inside the editor. It stays 0
        // if the editor control is not a SheetCellEditor, and it is later used to place the
        // selection of the completed suffix.
        ControlObject controlObject = activeTable.getSsMainControl().getEditorControl();
        long begin = 0;
        if (controlObject != null && controlObject instanceof SheetCellEditor) {
            begin = ((SheetCellEditor) controlObject).getEditStartOffset();
        }

        matchedText = null;
        String typedInputText = word.getText();
        if (typedInputText == null || typedInputText.length() <= 0) {
            return false;
        }

        int len = typedInputText.length();

        // a finished entry made only of digits and delimiters is not completed
        if (typedInputText.charAt(len - 1) == '\r' || (typedInputText.charAt(len - 1) == '\n' && typedInputText.length() > 1)) {
            // The trailing line break is removed, and the shortened text is also what gets matched
            // below. For example, "12.5\r" becomes "12.5"; every character is a digit or
            // delimiter, so the loop ends with i equal to the new length and no completion is
            // attempted.
            typedInputText = typedInputText.substring(0, len - 1);
            char[] inputData = typedInputText.toCharArray();
            int i = 0;
            for (; i < len - 1; i++) {
                if (Character.isDigit(inputData[i]) || isDelimiter(inputData[i]))
                    continue;
                break;
            }
            if (i == len - 1)
                return false;
        }

        emo.ss1.SheetView activeSheet = (emo.ss1.SheetView) activeTable.getActiveSheet();
        // passedCellCount is shared by both searches. A match above followed by a different match
        // below therefore still cancels the completion.
        int passedCellCount = 0;
        int activeRow = activeTable.getActiveRow();
        int activeCol = activeTable.getActiveColumn();
        int row = activeRow;
        // Merged ranges are looked up only for cells whose style has indent set. If the sheet has
        // no merged ranges, every cell is treated as unmerged.
        Vector<CellRange> ranges = activeSheet.getMergedRanges();
        int rangeCount = ranges == null ? 0 : ranges.size();
        CellRange range = null;
        boolean inMergeRange = false;
        // bestMatchString stays empty unless at least one matching cell is found; an empty value
        // at the end means no completion.
        String bestMatchString = "";
        Object cell;

        // search upwards from the active cell
        while (row >= 1 && Math.abs(row - activeRow) < 100) {
            // A style with indent set marks a cell that may be merged. The linear scan then finds
            // the merged range containing it, and range keeps that hit for the code below.
            TextStyle style = activeSheet.getCellStyle((row - 1), activeCol);
            boolean isMergedCell = (style != null && style.indent && rangeCount != 0);
            if (isMergedCell) {
                for (int i = 0; i < rangeCount; i++) {
                    range = ranges.get(i);
                    if (range.contains(row - 1, activeCol)) {
                        inMergeRange = true;
                        break;
                    } else
                        inMergeRange = false;
                }
            } else
                inMergeRange = false;

            // Within a merged block, only its top-left cell is read. row is moved so that, after
            // the row-- at the end of the loop, the next iteration looks at the row above the
            // block's start.
            if (inMergeRange) {
                int topRow = range.getStartRow();
                row = topRow;
                if (range.getStartColumn() <= activeCol && activeCol <= range.getEndColumn()) {
                    TextStyle style2 = activeSheet.getCellStyle(row, range.getStartColumn());
                    // Hidden cells are treated as empty, so they are never offered as completions
                    // and can end the search.
                    if (style2 != null && style2.hidden) {
                        cell = null;
                    } else {
                        cell = activeTable.getCellValue(row, range.getStartColumn());
                    }
                    row++;
                } else {
                    row--;
                    continue;
                }
            } else {
                if (style != null && style.hidden) {
                    cell = null;
                } else {
                    cell = activeTable.getCellValue(row - 1, activeCol);
                }
            }
            // A merged range contributes text only when its first column is the active column.
            // Blocks reaching in from the left are passed over.
            if (inMergeRange == false || (inMergeRange == true && range.getStartColumn() == activeCol)) {
                // Wrapped values are unwrapped so that only String and ComposeElement contents are
                // compared; numbers and other values never match.
                if (cell instanceof ValueWrapper) {
                    cell = ((ValueWrapper) cell).getValue();
                }
                if (cell instanceof String || cell instanceof ComposeElement) {
                    String stringCell;
                    if (cell instanceof ComposeElement) {
                        stringCell = ((ComposeElement) cell).getText();
                        if (stringCell.endsWith("\r")) {
                            stringCell = stringCell.substring(0, stringCell.length() - 1);
                        }
                    } else {
                        stringCell = (String) cell;
                    }
                    // Prefix matching ignores case, but the result keeps the typed characters. For
                    // example, typing "ap" above a cell "Apple" gives bestMatchString "ap" + "ple"
                    // = "apple".
                    if (stringCell.toLowerCase().startsWith(typedInputText.toLowerCase())) {
                        // After the first match, any later match must equal the current candidate
                        // ignoring case. For example, "Apple" followed by "Apricot" for typed "ap"
                        // clears the candidate and stops, so ambiguous input gets no completion.
                        if (passedCellCount != 0 && !stringCell.equalsIgnoreCase(bestMatchString.substring(0, bestMatchString.length() >= 1 ? bestMatchString.length() : 0))) {
                            bestMatchString = "";
                            break;
                        }
                        // Typed text that is only whitespace never completes, even though every
                        // cell would match it as a prefix.
                        if (typedInputText.trim().length() == 0) {
                            bestMatchString = "";
                            break;
                        }
                        ++passedCellCount;
                        bestMatchString = typedInputText + stringCell.substring(typedInputText.length());
                        matchedText = stringCell;
                    }
                }
            }
            // Columns outside 0..16383 skip the neighbour look-up, so the search stops at the
            // first empty cell.
            if (activeCol < 0 || activeCol > 16383) {
                if (cell == null)
                    break;
            } else {
                // The left and right neighbours are read so that the search continues across empty
                // cells that are still inside a data block. It ends only where the cell and both
                // neighbours are empty.
                Object leftCell;
                Object rightCell;

                // Column 16383 is treated as the last column, so it has no right neighbour; column
                // 0 has no left neighbour.
                if (activeCol == 16383) {
                    rightCell = null;
                } else {
                    TextStyle style2 = activeSheet.getCellStyle(row - 1, activeCol + 1);
                    CellRange cr = null;
                    // A merged neighbour is read from the top-left of its range, because other
                    // cells of a merged range are read as empty here.
                    if (style2 != null && style2.indent) {
                        cr = activeTable.getMergedRange(row - 1, activeCol + 1);
                    }
                    if (cr != null) {
                        rightCell = activeTable.getCellValue(cr.getStartRow(), cr.getStartColumn());
                    } else
                        rightCell = activeTable.getCellValue(row - 1, activeCol + 1);
                }
                if (activeCol == 0) {
                    leftCell = null;
                } else {
                    TextStyle style2 = activeSheet.getCellStyle(row - 1, activeCol - 1);
                    CellRange cr = null;
                    if (style2 != null && style2.indent) {
                        cr = activeTable.getMergedRange(row - 1, activeCol - 1);
                    }
                    if (cr != null) {
                        leftCell = activeTable.getCellValue(cr.getStartRow(), cr.getStartColumn());
                    } else
                        leftCell = activeTable.getCellValue(row - 1, activeCol - 1);
                }
                if (cell == null && rightCell == null && leftCell == null)
                    break;
            }
            row--;
        }

        // search downwards from the active cell
        activeCol = activeTable.getActiveColumn();
        row = activeRow;
        range = null;
        inMergeRange = false;

        while (row < 1048575 && Math.abs(row - activeRow) < 100) {
            TextStyle style = activeSheet.getCellStyle(row + 1, activeCol);
            boolean isMergedCell = (style != null && style.indent && rangeCount != 0);

            if (isMergedCell) {
                for (int i = 0; i < rangeCount; i++) {
                    range = ranges.get(i);
                    if (range.contains(row + 1, activeCol)) {
                        inMergeRange = true;
                        break;
                    } else
                        inMergeRange = false;
                }
            } else
                inMergeRange = false;

            // row is set to the block's end row and decremented, so the neighbour check and the
            // row++ below continue just after the block.
            if (inMergeRange) {
                int bottomRow = range.getEndRow();
                row = bottomRow;
                if (range.getStartColumn() <= activeCol && activeCol <= range.getEndColumn()) {
                    TextStyle style2 = activeSheet.getCellStyle(range.getStartRow(), range.getStartColumn());
                    if (style2 != null && style2.hidden) {
                        cell = null;
                    } else
                        cell = activeTable.getCellValue(range.getStartRow(), range.getStartColumn());
                    row--;
                } else {
                    row++;
                    continue;
                }
            } else if (style != null && style.hidden) {
                cell = null;
            } else
                cell = activeTable.getCellValue(row + 1, activeCol);

            if (inMergeRange == false || (inMergeRange == true && range.getStartColumn() == activeCol)) {
                if (cell instanceof ValueWrapper) {
                    cell = ((ValueWrapper) cell).getValue();
                }
                if (cell instanceof String || cell instanceof ComposeElement) {
                    String stringCell;
                    if (cell instanceof ComposeElement) {
                        stringCell = ((ComposeElement) cell).getText();
                        if (stringCell.endsWith("\r")) {
                            stringCell = stringCell.substring(0, stringCell.length() - 1);
                        }
                    } else {
                        stringCell = (String) cell;
                    }
                    if (stringCell.toLowerCase().startsWith(typedInputText.toLowerCase())) {
                        // The same two abort rules as in the upward search: a later match that
                        // differs from the candidate, or whitespace-only input, clears the
                        // completion and stops.
                        if (passedCellCount != 0 && !stringCell.equalsIgnoreCase(bestMatchString.substring(0, bestMatchString.length() >= 1 ? bestMatchString.length() : 0))
                                || typedInputText.trim().length() == 0) {
                            bestMatchString = "";
                            break;
                        }
                        ++passedCellCount;
                        bestMatchString = typedInputText + stringCell.substring(typedInputText.length());
                        matchedText = stringCell;
                    }
                }
            }
            if (activeCol < 0 || activeCol > 16383) {
                if (cell == null)
                    break;
            } else {
                Object rightCell;
                Object leftCell;

                if (activeCol == 16383) {
                    rightCell = null;
                } else {
                    TextStyle style2 = activeSheet.getCellStyle(row + 1, activeCol + 1);
                    CellRange cr = null;
                    if (style2 != null && style2.indent) {
                        cr = activeTable.getMergedRange(row + 1, activeCol + 1);
                    }
                    if (cr != null) {
                        rightCell = activeTable.getCellValue(cr.getStartRow(), cr.getStartColumn());
                    } else
                        rightCell = activeTable.getCellValue(row + 1, activeCol + 1);
                }
                if (activeCol == 0) {
                    leftCell = null;
                } else {
                    TextStyle style2 = activeSheet.getCellStyle(row + 1, activeCol - 1);
                    CellRange cr = null;
                    if (style2 != null && style2.indent) {
                        cr = activeTable.getMergedRange(row + 1, activeCol - 1);
                    }
                    if (cr != null) {
                        leftCell = activeTable.getCellValue(cr.getStartRow(), cr.getStartColumn());
                    } else
                        leftCell = activeTable.getCellValue(row + 1, activeCol - 1);
                }
                if (cell == null && rightCell == null && leftCell == null)
                    break;
            }
            row++;
        }

        // Applies the completion. The editor's cell text is replaced with the candidate as one
        // undoable edit, then the added suffix is selected so further typing overwrites it.
        if (!bestMatchString.equalsIgnoreCase("")) {
            // The caret is saved before editing so it can be restored when the completion adds no
            // characters.
            long caretPositionBefore = word.getCaret().getDot();
            word.getActionManager().editClearContent(word);
            if (bestMatchString.endsWith("\r")) {
                bestMatchString = bestMatchString.substring(0, bestMatchString.length() - 1);
            }

            AttributeSet2 attSet;
            long begin1 = ((SheetCellEditor) controlObject).getEditStartOffset();
            try {
                // The replaced span runs from the edit start offset to one before the end of the
                // current text. This leaves the final character, which the code treats as a
                // paragraph mark, in place.
                long end1 = word.getText().length() + begin1 - 1;
                attSet = word.getInputAttributes();
                // View events are paused while the text is replaced and resumed afterwards. If
                // replacement throws, the error is logged and startViewEvent is not reached.
                word.stopViewEvent();
                word.initActiveCompoundEdit();
                word.replaceSelection(bestMatchString, begin1, end1, attSet);
                word.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
                if (bestMatchString.endsWith("\r")) {
                    bestMatchString = bestMatchString.substring(0, bestMatchString.length() - 1);
                }
                // The formula bar text is only set when it is not being edited and the event did
                // not come from the formula bar itself.
                if (!activeTable.getSsMainControl().isFormulaBarEditing() && object != MainApp.getInstance().getMainControl().formulaBar.getFormula()) {
                    MainApp.getInstance().getMainControl().formulaBar.setFormula(bestMatchString);
                }
                word.startViewEvent();
            } catch (Exception e) {
                ErrorLog.logError("SS036030", e);
            }
            // For example, with begin 0, typed "ap" and completion "apple", characters 2 to 5
            // ("ple") are selected. When the completion equals the typed length, the saved caret
            // is restored instead.
            if (typedInputText.length() == bestMatchString.length()) {
                word.getCaret().setDot(caretPositionBefore);
            } else {
                word.select(begin + (long) typedInputText.length(), begin + (long) bestMatchString.length());
            }
            // When the editing row and column are visible (height and width above 0), or the event
            // came from the formula bar with a visible column, the method returns without copying
            // the selection to the formula bar.
            if (object == MainApp.getInstance().getMainControl().formulaBar.getFormula() || activeTable.getRowHeight(activeTable.getEditingRow()) > 0) {
                if (activeTable.getColumnWidth(activeTable.getEditingColumn()) > 0) {
                    return true;
                }
            }

            int start = (int) word.getSelectionStart();
            int end = (int) word.getSelectionEnd();
            FormulaBarListener formulaBarListener = MainApp.getInstance().getMainControl().formulaBar;
            if (start == end) {
                EditorControl ec = formulaBarListener.getFormula().getCaret();
                if (ec != null)
                    ec.setPosition((long) start);
            } else {
                formulaBarListener.formulaSelect(start, end);
            }
            return true;
        }
        return false;
    }

    @Override
    public void dispose() {
        activeTable = null;
    }

    /**
     * Returns true when the key was consumed here. Key-up events and a missing active sheet return
     * false. Keys that break out of a switch go to KeyHandler.dispatchKeyDown, and its result is
     * returned.
     */
    @Override
    public boolean processKeyBinding(KeyEvent event, Object object) {
        int keyCode = 0;
        boolean hasShiftDown = false;
        boolean hasCtrlDown = false;
        boolean hasAltDown = false;

        STWord word = (STWord) object;
        // The active sheet is looked up again on every key, so autoComplete reached from here uses
        // the current sheet.
        activeTable = MainApp.getInstance().getActiveTable();
        if (activeTable == null)
            return false;

        keyCode = event.getKeyCode();
        event.getModifiers();

        hasShiftDown = event.isShiftPressed();
        hasCtrlDown = event.isCtrlPressed();
        hasAltDown = event.isAltPressed();
        boolean matched = false;
        if (event.getAction() == KeyEvent.ACTION_UP)
            return false;

        // With Alt held, key code 0 toggles the function-name list and runs cell validation
        // against the sheet's Alt-down list once the list is closed. It then falls through to the
        // later branches. Key code 66 edits text and resyncs the formula bar, and any other Alt
        // key is consumed.
        if (hasAltDown) {
            switch (keyCode) {
                case 0:
                    MainApp.getInstance().getMainControl().formulaBar.showOrHideFunctionNames();
                    if (!MainApp.getInstance().getMainControl().
                            formulaBar.isFunctionNamesShowing()) {
                        Vector downList = activeTable.getAltDownList();
                        DataValidator.checkCellValidation(activeTable, downList);
                    }
                    break;
                case 66:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), true);
                    return true;
                default:
                    return true;
            }
        }
        // Ctrl without Shift: most codes are consumed unchanged. Key code 8 checks formula input,
        // 66 goes to KeyHandler, and 67 edits text and copies it to the formula bar. The listed
        // movement codes update only the formula selection, and 92 and 93 go to dispatchKeyDown.
        if (hasCtrlDown && !hasShiftDown) {
            switch (keyCode) {
                case 8:
                    activeTable.getSsMainControl().checkFormulaInput();
                    return true;
                case 66:
                    KeyHandler.dispatchKeyDown(event, activeTable);
                    return true;
                case 67:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), true);
                    return true;
                case 92:
                case 93:
                    break;
                case 19:
                case 20:
                case 21:
                case 22:
                case 122:
                case 123:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                default:
                    return true;
            }
        } else if (!hasCtrlDown && hasShiftDown) {
            switch (keyCode) {
                // Deletes the character before the caret, or the selection, without going before
                // the cell's edit start offset. An empty selection at that offset does nothing but
                // still consumes the key.
                case 4: {
                    long begin = ((SheetCellEditor) activeTable.getSsMainControl().getEditorControl()).getEditStartOffset();
                    long beginSL = word.getSelectionStart();
                    long endSL = word.getSelectionEnd();
                    if (beginSL == begin && beginSL == endSL) {
                        return true;
                    }
                    if (beginSL == endSL) {
                        word.select(beginSL - 1, endSL);
                    } else {
                        word.select(beginSL, endSL);
                    }
                    word.getActionManager().editClearContent(word);
                    return true;
                }
                case 16: {
                    // Autocorrect runs only when the caret sits just before the last character of
                    // the text. setNeedAutoCorrect brackets the call so the flag is on only for
                    // its duration.
                    int len = (int) word.getCaret().getDot();
                    if (len == word.getText().length() - 1) {
                        word.setNeedAutoCorrect(true);
                        ((SheetCellEditor) activeTable.getSsMainControl().
                                getEditorControl()).autoCorrectAt(len);
                        word.setNeedAutoCorrect(false);
                    }
                    return true;
                }
                case 61:
                case 66:
                    KeyHandler.dispatchKeyDown(event, activeTable);
                    return true;
                // Key codes 134 and 138 break out and are handled by dispatchKeyDown at the end.
                case 134:
                case 138:
                    break;
                case 19:
                case 20:
                case 21:
                case 122:
                case 123:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                case 22:
                    // An editor that is null or holds only a CR swallows key code 22 instead of
                    // passing it to the text input.
                    if (word.getText() == null || word.getText().equals("\r"))
                        return true;
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                default:
                    // The key is applied to the text first so that autocomplete and autocorrect
                    // see the updated content.
                    super.processKeyBinding(event, object);
                    matched = false;
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (event.getKeyCode() != 8) {
                            matched = autoComplete(Integer.valueOf(event.getSource()), word);
                        }
                    }
                    // Any range selection being built on the sheet is reset once the key has
                    // edited the cell text.
                    if (activeTable.getSsMainControl().isRangeSelecting())
                        activeTable.getSelectRange().reset();
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!matched) {
                            int len = (int) word.getCaret().getDot();
                            String text = word.getText();
                            // Autocorrect is triggered when the character just typed before the
                            // caret is a delimiter and the caret is not at the very end of the
                            // text.
                            if (len >= 1 &&
                                    len < text.length() &&
                                    isDelimiter(text.charAt(len - 1))) {
                                word.setNeedAutoCorrect(true);
                                ((SheetCellEditor) activeTable.getSsMainControl().getEditorControl()).autoCorrectAt(len);
                                word.setNeedAutoCorrect(false);
                            }
                            updateFormulaBar(word, word.getText(), true);

                            // After syncing the text, the formula bar shows its formula border
                            // when the input is recognised as a formula.
                            if (activeTable.getSsMainControl().checkFormulaInput()) {
                                if (MainApp.getInstance().getMainControl().formulaBar != null)
                                    MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
                            }
                        }
                    }
                    return true;
            }
        } else if (hasCtrlDown && hasShiftDown) {
            // Ctrl and Shift together: key codes 66 and 139 go to KeyHandler, 92 and 93 go to
            // dispatchKeyDown, and the movement codes update the formula selection without
            // resetting its text. Every other key is consumed.
            switch (keyCode) {
                case 66:
                case 139:
                    KeyHandler.dispatchKeyDown(event, activeTable);
                    return true;
                case 92:
                case 93:
                    break;
                case 19:
                case 20:
                case 122:
                case 123:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                case 21:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                case 22:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                default:
                    return true;
            }
        } else {
            // Alt keys that reach this branch are consumed without effect, including the Alt key
            // code 0 handled above.
            if (hasAltDown)
                return true;
            switch (keyCode) {
                case 4: {
                    // Deletion works as in the Shift branch. It then updates the editor width and
                    // repeats the same deletion in the formula bar, using its own selection,
                    // unless the formula bar has focus.
                    long begin = ((SheetCellEditor) activeTable.getSsMainControl().getEditorControl()).getEditStartOffset();
                    long beginSL = word.getSelectionStart();
                    long endSL = word.getSelectionEnd();
                    if (beginSL == begin && beginSL == endSL) {
                        return true;
                    }
                    if (beginSL == endSL) {
                        word.select(beginSL - 1, endSL);
                    } else {
                        word.select(beginSL, endSL);
                    }
                    word.getActionManager().editClearContent(word);
                    SheetCellEditor controlObject = (SheetCellEditor) activeTable.getSsMainControl().getEditorControl();
                    controlObject.updateWidth(); // twin: SheetTouchHandler clears the cell word then calls updateWidth()
                    if (!MainApp.getInstance().getMainControl().formulaBar.isFormulaFocusOwner()) {
                        beginSL = MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionStart();
                        endSL = MainApp.getInstance().getMainControl().formulaBar.getFormulaSelectionEnd();
                        if (beginSL == begin && beginSL == endSL)
                            return true;
                        if (beginSL == endSL)
                            MainApp.getInstance().getMainControl().formulaBar.formulaSelect(beginSL - 1, endSL);
                        else
                            MainApp.getInstance().getMainControl().formulaBar.formulaSelect(beginSL, endSL);

                        MainApp.getInstance().getMainControl().formulaBar.getFormula().getActionManager().
                                editClearContent(MainApp.getInstance().getMainControl().formulaBar.getFormula());
                    }
                    return true;
                }
                // Key code 66 is offered to the function-name list when it is showing, and focus
                // always returns to the sheet.
                case 66:
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing())
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(event);
                    activeTable.requestFocus();
                    return true;
                // Key code 111 navigates the function-name list when it is shown. Otherwise it is
                // ignored while a range selection is active, or it ends cell editing and repaints.
                case 111:
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing())
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(event);
                    else if (activeTable.getSelectRange().isActive())
                        return true;
                    else {
                        activeTable.stopCellEditing();
                        activeTable.invalidate();
                    }
                    return true;
                case 132:
                    // Key code 132 switches edit mode by the current scale value: 0 selects mode
                    // 1, and any other value refocuses the sheet and selects mode 0.
                    if (activeTable.getSsMainControl().getScale() == 0) {
                        activeTable.getSsMainControl().setEditMode(activeTable.getActiveSheet(), 1);
                    } else {
                        activeTable.requestFocus();
                        activeTable.getSsMainControl().setEditMode(activeTable.getActiveSheet(), 0);
                    }
                    return true;
                case 134:
                    break;
                case 61:
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(event);
                        return true;
                    }
                    break;
                case 62: {
                    // Before KeyHandler handles key code 62, autocorrect runs when the caret is
                    // just before the final character.
                    int len = (int) word.getCaret().getDot();
                    if (len == word.getText().length() - 1) {
                        word.setNeedAutoCorrect(true);
                        ((SheetCellEditor) activeTable.getSsMainControl().getEditorControl()).autoCorrectAt(len);
                        word.setNeedAutoCorrect(false);
                    }
                    KeyHandler.dispatchKeyDown(event, activeTable);
                    activeTable.refreshView();
                    return true;
                }
                case 138:
                case 139:
                    KeyHandler.dispatchKeyDown(event, activeTable);
                    activeTable.refreshView();
                    return true;
                case 19:
                case 20:
                case 122:
                case 123:
                    // While the function-name list is showing, these codes move within the list
                    // instead of moving the editor caret.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing())
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(event);
                    else {
                        super.processKeyBinding(event, object);
                        updateFormulaBar(word, word.getText(), false);
                    }
                    return true;
                case 21:
                case 22:
                    super.processKeyBinding(event, object);
                    updateFormulaBar(word, word.getText(), false);
                    return true;
                // Key code 124 turns overwrite mode on only when the sheet's input text is empty,
                // and turns it off otherwise.
                case 124:
                    ((SheetCellEditor) activeTable.getCellEditor())
                            .setOverwrite(activeTable.getSsMainControl().getInputText().length() == 0);
                    return true;
                case 92:
                case 93:
                    // Key codes 92 and 93 go to the function-name list when it is showing;
                    // otherwise they are treated like ordinary typing.
                    if (MainApp.getInstance().getMainControl().formulaBar.isFunctionNamesShowing()) {
                        MainApp.getInstance().getMainControl().formulaBar.processFuncListKey(event);
                        return true;
                    }
                    // fall through
                default:
                    super.processKeyBinding(event, object);
                    matched = false;
                    // In this branch autocomplete is also gated on the setting here, although
                    // autoComplete checks it again itself.
                    if (AppSettings.isAutoComplete()) {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (event.getKeyCode() != 8) {
                                matched = autoComplete(Integer.valueOf(event.getSource()), word);
                            }
                        }
                    }
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!matched) {
                            int len = (int) word.getCaret().getDot();
                            String text = word.getText();
                            if (len >= 1 &&
                                    len < text.length() &&
                                    isDelimiter(text.charAt(len - 1))) {
                                word.setNeedAutoCorrect(true);
                                ((SheetCellEditor) activeTable.getSsMainControl().
                                        getEditorControl()).autoCorrectAt(len);
                                word.setNeedAutoCorrect(false);
                            }
                            updateFormulaBar(word, word.getText(), true);
                            if (activeTable.getSsMainControl().checkFormulaInput()) {
                                if (MainApp.getInstance().getMainControl().formulaBar != null)
                                    MainApp.getInstance().getMainControl().formulaBar.disPlayFormulaBorder();
                            }
                        }
                    }
                    // Any range-selection reference string held by the formula bar is cleared
                    // after ordinary typing.
                    MainApp.getInstance().getMainControl().formulaBar.setSelectRangeStr(null);
                    return true;
            }
        }
        // Reached only by keys that broke out of a switch above.
        return KeyHandler.dispatchKeyDown(event, activeTable);
    }
}
