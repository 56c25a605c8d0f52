/*
 * Checks values entered into spreadsheet cells against the data-validation rule that covers the
 * cell, and drives the error dialog and the marks on cells that fail. validateAndSet and
 * validateActiveCell evaluate the typed text, dispatch on the rule type (1 to 7) to a checker, and
 * turn the dialog button into -1, 0 or 1 for the caller. isValidInput runs the same dispatch on
 * stored values, and findInvalidCells uses it to collect every failing cell for
 * updateValidationCell to mark. The checkers share static state: loadOperands writes firstOperand
 * and secondOperand, and findInvalidCells sets the inherited baseRow and baseCol from which
 * relative operand formulas are shifted, so each check reads whatever the most recent load or scan
 * left there.
 */
package emo.ss.explain;

import emo.book.model.Sheet;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.link.ChainValue;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.doors.object.FormulaCommonError;
import emo.main.MainApp;
import emo.simpletext.model.ComposeElement;
import emo.ss.beans.arrays.ArrayHolder;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.embed.SheetView;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.formula.FormulaFormatter;
import emo.ss.formula.CellFormulaEvaluator; // choice: the list reference is the value the list formula evaluates to
import emo.ss.recalc.FormulaRecalc;
import emo.ss.model.RangeMatcher;
import emo.ss.model.ValidationRule;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.named.RangeBase;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.FormulaToken;
import emo.style.TextStyle;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * Holds only static helpers; getRule, baseRow, baseCol and evaluateRelative are used unqualified
 * or through RangeBase and so come from the superclass.
 */
public class DataValidator extends RangeBase
{
  /**
   * Set by collectListValues to the sheet a range list was read from; package-visible so other
   * code can read it after a list is built.
   */
  static emo.book.model.SheetView lastSheet;
  /**
   * Value of the rule's first formula as left by the last loadOperands call; Boolean.TRUE marks a
   * reference to an empty cell, which checkNumericRange lets pass without comparing.
   */
  private static Object firstOperand;
  private static Object secondOperand;
  
  // Maps the dialog button to -1 (cancel), 1 (retry) or 0 (accept)
  private static int resolveDialogChoice(SheetView sheetView, int dialogResult)
  {
    // Focus goes back to the sheet view whatever button was pressed, before the result is mapped.
    sheetView.requestFocus();
    switch (dialogResult)
    {
    case 2: 
      return 1;
    case 1: 
      return -1;
    case 5: 
      return -1;
    }
    return 0;
  }
  


  /**
   * Returns 0 when the value may be stored (no view, sheet, book or rule, a blank value the rule
   * ignores, a passing value, or a failing value whose rule shows no error), otherwise the mapped
   * dialog result: -1 to cancel the entry, 1 to retry, 0 to accept.
   */
  public static int validateAndSet(SheetView sheetView, emo.book.model.SheetView localSheet, Object newValue, int targetRow, int targetCol)
  {
    // A missing view or sheet counts as accepted, so entry is never blocked for lack of a model.
    if ((sheetView == null) || (localSheet == null)) return 0;
    Workbook book = localSheet.getWorkbook();
    if (book == null) { return 0;
    }
    int fromEditMode = 0;
    // Negative row and column mean the current cell: the editing cell while the view edits, else
    // the sheet's active cell. Editor text also loses one trailing carriage return, so "abc\r" is
    // checked as "abc", and fromEditMode records that this path was taken.
    if ((targetRow < 0) && (targetCol < 0))
    {
      if (sheetView.isEditing())
      {
        targetRow = sheetView.getEditingRow();
        targetCol = sheetView.getEditingColumn();
      }
      else
      {
        targetRow = localSheet.getActiveRow();
        targetCol = localSheet.getActiveColumn();
      }
      if ((newValue instanceof String)) {
        String strVal = (String)newValue;
        int len = strVal.length();
        if ((len > 0) && (strVal.charAt(len - 1) == '\r')) {
          newValue = strVal.substring(0, len - 1);
        }
      }
      
      fromEditMode = 1;
    }
    
    ValidationRule rule = getRule(localSheet, targetRow, targetCol, false);
    if (rule == null)
      return 0;
    // With no validate address on the view and error alerts turned off, nothing is checked.
    if ((sheetView.getValidateAddress() == null) && (!rule.isShowError())) { return 0;
    }
    // Ignore-blank rules accept null or empty text at once; the invalid-cell marks are then
    // recomputed or cleared according to the sheet's frozenFlag.
    if ((rule.isIgnoreBlank()) && ((newValue == null) || (newValue.toString().length() == 0))) {
      updateValidationCell(sheetView, book, localSheet, ((emo.ss1.SheetView)localSheet).frozenFlag, false);
      return 0;
    }
    


    int ruleType = rule.getType();
    TextStyle cellStyle = localSheet.getCellStyle(targetRow, targetCol);
    Object processedValue;
    // breakFlag cells keep the raw value only when the cell came from the caller, not from edit
    // mode; frameType 9 cells always keep it. Every other value is run through evaluateFormula so
    // the checkers get a typed value rather than text.
    if ((cellStyle != null) && (((cellStyle.breakFlag) && (fromEditMode == 0)) || (cellStyle.frameType == 9))) {
      processedValue = newValue;
    } else
      processedValue = ReferenceHelper.evaluateFormula(localSheet, targetRow, targetCol, newValue.toString());
    // An evaluated string loses a trailing carriage return as well; a wrapped value is stamped
    // with the sheet's calc version through setRecalculated.
    if ((processedValue instanceof String)) {
      String sv = (String)processedValue;
      if ((sv.length() > 0) && (sv.charAt(sv.length() - 1) == '\r')) {
        processedValue = sv.substring(0, sv.length() - 1);
      }
    } else if ((processedValue instanceof ValueWrapper)) {
      ((ValueWrapper)processedValue).setRecalculated(localSheet.getCalcVersion());
    }
    
    // The value is put into the cell for the check and then restored
    Object originalValue = localSheet.getCellValue(targetRow, targetCol);
    // With the candidate in the cell and the external cell recalculated, formulas that read this
    // cell, such as a custom rule's formula, see the new value during the check.
    localSheet.setCellValue(targetRow, targetCol, processedValue);
    FormulaRecalc.suspend();
    FormulaRecalc.recalcExternalCell(localSheet.getOwner().getBookName(), localSheet.getSheetIndex(), targetRow, targetCol);
    
    boolean isValid = true;
    
    // Types 1 and 2 compare numbers (type 1 also rejects a Double with a fractional part), 3 is a
    // list, 4 a date, 5 a time, 6 a text length and 7 a custom formula; any other type leaves
    // isValid true.
    switch (ruleType) {
    case 1: 
      isValid = validateCell(localSheet, targetRow, targetCol, processedValue, rule, false);
      break;
    case 2: 
      isValid = validateValue(localSheet, targetRow, targetCol, processedValue, rule);
      break;
    case 3: 
      isValid = isInList(localSheet, targetRow, targetCol, processedValue, rule);
      break;
    case 4: 
      isValid = checkDateRange(localSheet, targetRow, targetCol, processedValue, rule);
      break;
    case 5: 
      isValid = checkTimeRange(localSheet, targetRow, targetCol, processedValue, rule);
      break;
    case 6: 
      isValid = checkTextLength(localSheet, targetRow, targetCol, processedValue, rule);
      break;
    case 7: 
      isValid = checkCustomFormula(localSheet, targetRow, targetCol, processedValue, rule);
    }
    
    
    // The original value is put back and recalculated before any dialog opens, so the sheet never
    // keeps the candidate while the user decides.
    if ((originalValue instanceof ValueWrapper)) {
      ((ValueWrapper)originalValue).setRecalculated(localSheet.getCalcVersion());
    }
    localSheet.setCellValue(targetRow, targetCol, originalValue);
    FormulaRecalc.suspend();
    FormulaRecalc.recalcExternalCell(localSheet.getOwner().getBookName(), localSheet.getSheetIndex(), targetRow, targetCol);
    
    // A failing value whose rule has showError off falls through to return 0 without a refresh.
    if (!isValid) {
      if (rule.isShowError())
      {
        int dialogResult = showValidationMessage(sheetView, rule);
        dialogResult = resolveDialogChoice(sheetView, dialogResult);
        // Accept on a sheet whose frozenFlag is set reselects the cell; retry puts the typed text
        // back into the formula bar so the user can edit it.
        if ((dialogResult == 0) && (((emo.ss1.SheetView)localSheet).frozenFlag)) {
          sheetView.selectCell(sheetView.getActiveRegionViewID(), targetRow, targetCol);
        } else if (dialogResult == 1) {
          MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(targetRow, targetCol, newValue.toString());
        }
        
        return dialogResult;
      }
    }
    else { sheetView.refreshCell(targetRow, targetCol);
    }
    return 0;
  }
  
  /**
   * Empty title and message are replaced by built-in defaults. Alert style 0 shows one dialog
   * form, style 1 another with an extra flag argument, and any other style a third; styles other
   * than 0 append a question asking whether to continue. The raw dialog result goes to
   * resolveDialogChoice.
   */
  private static int showValidationMessage(SheetView sheetView, ValidationRule rule)
  {
    String title = rule.getErrorTitle();
    if (title.length() == 0)
      title = "Example Suite";
    String message = rule.getErrorMessage();
    if (message.length() == 0)
      message = "输入值非法。\n\n某用户已经限定了可以输入该单元格的数值。";
    int alertType = rule.getAlertStyle();
    int dialogResult;
    if (alertType == 0) {
      dialogResult = MessageDialog.show(title, -1, -4, message);
    } else {
      if (alertType == 1)
      {
        dialogResult = MessageDialog.show(title, -2, -6, message + "\n\n继续吗？", 2097152);
      }
      else
      {
        dialogResult = MessageDialog.show(title, -3, -2, message + "\n\n继续吗？"); }
    }
    return dialogResult;
  }
  

  /**
   * Checks the active cell of the view's model sheet and runs only when the rule shows errors.
   * Unlike validateAndSet it does not put the candidate into the cell first, and a blank value
   * under ignore-blank is stored at once with setCellValue2 before the marks are refreshed.
   */
  public static int validateActiveCell(SheetView sheetView, Object inputValue)
  {
    Workbook book = sheetView.getModel();
    if (book == null) return 0;
    emo.book.model.SheetView localSheet = book.getSheet();
    if (localSheet == null) { return 0;
    }
    int currentRow = localSheet.getActiveRow();
    int currentCol = localSheet.getActiveColumn();
    ValidationRule rule = getRule(localSheet, currentRow, currentCol, false);
    if ((rule != null) && (rule.isShowError())) {
      if ((rule.isIgnoreBlank()) && ((inputValue == null) || (inputValue.toString().length() == 0))) {
        localSheet.setCellValue2(currentRow, currentCol, inputValue, 1);
        updateValidationCell(sheetView, book, localSheet, ((emo.ss1.SheetView)localSheet).frozenFlag, false);
        return 0;
      }
      
      int ruleType = rule.getType();
      TextStyle cellStyle = localSheet.getCellStyle(currentRow, currentCol);
      Object processedValue;
      // breakFlag or frameType 9 cells keep the raw input here regardless of how the value was
      // entered; others evaluate the text into a typed value.
      if ((cellStyle != null) && ((cellStyle.breakFlag) || (cellStyle.frameType == 9))) {
        processedValue = inputValue;
      } else
        processedValue = ReferenceHelper.evaluateFormula(localSheet, currentRow, currentCol, inputValue.toString());
      if ((processedValue instanceof String)) {
        String sv = (String)processedValue;
        if ((sv.length() > 0) && (sv.charAt(sv.length() - 1) == '\r')) {
          processedValue = sv.substring(0, sv.length() - 1);
        }
      }
      
      boolean isValid = true;
      switch (ruleType) {
      case 1: 
        isValid = validateCell(localSheet, currentRow, currentCol, processedValue, rule, false);
        break;
      case 2: 
        isValid = validateValue(localSheet, currentRow, currentCol, processedValue, rule);
        break;
      case 3: 
        isValid = isInList(localSheet, currentRow, currentCol, processedValue, rule);
        break;
      case 4: 
        isValid = checkDateRange(localSheet, currentRow, currentCol, processedValue, rule);
        break;
      case 5: 
        isValid = checkTimeRange(localSheet, currentRow, currentCol, processedValue, rule);
        break;
      case 6: 
        isValid = checkTextLength(localSheet, currentRow, currentCol, processedValue, rule);
        break;
      case 7: 
        isValid = checkCustomFormula(localSheet, currentRow, currentCol, processedValue, rule);
        
      }
      
      if (!isValid) {
        int dialogResult = showValidationMessage(sheetView, rule);
        dialogResult = resolveDialogChoice(sheetView, dialogResult);
        // The current marks are read before updateValidationCell may replace them; on accept or
        // retry these earlier marks are put back on the view, while on cancel the recomputed marks
        // stay.
        emo.ss1.SheetView sheetObj = (emo.ss1.SheetView)localSheet;
        ArrayHolder validationHolder = sheetObj.getAuditingHolder(); // choice: the validation marks are the ArrayHolder setValidateAddress stores, which getAuditingHolder reads
        int[][] invalidCells = validationHolder == null ? null : validationHolder.matrix;
        updateValidationCell(sheetView, book, localSheet, sheetObj.frozenFlag, false);
        if ((dialogResult == 1) || (dialogResult == 0)) {
          if (dialogResult == 1)
          {
            MainApp.getInstance().getMainControl().formulaBar.setFormulaBar(currentRow, currentCol, inputValue.toString());
          }
          sheetView.setValidationCell( invalidCells);
        }
        return dialogResult;
      }
    }
    // Reached when there is no rule, the rule shows no error, or the value passed.
    sheetView.refreshCell(currentRow, currentCol);
    return 0;
  }
  
  /**
   * Recurses until the value is no longer a ValueWrapper, so nested wrappers are flattened; null
   * and plain values pass through unchanged.
   */
  private static Object unwrapValue(Object value)
  {
    if ((value instanceof ValueWrapper))
      return unwrapValue(((ValueWrapper)value).getValue());
    return value;
  }
  
  // Collects the list items as (text, row, column) triples; items read from a range are followed by their sheet
  static Vector collectListValues(emo.book.model.SheetView localSheet, int refRow, int refCol, ValidationRule rule)
  {
    emo.book.model.SheetView listSheet = localSheet;
    int start = 0;
    if (!loadOperands(localSheet, refRow, refCol, rule, false))
      return null;
    Vector resultValues = new Vector();
    Object operand = firstOperand;
    if ((operand instanceof ValueWrapper))
    {
      // The formula is shifted by (refRow - baseRow, refCol - baseCol) before evaluation, e.g.
      // base row 2 and checked row 5 move the reference three rows down; the result must evaluate
      // to a reference token.
      FormulaToken listRef = CellFormulaEvaluator.getValue((ValueWrapper)RangeBase.evaluateRelative(localSheet, (ValueWrapper)operand, baseRow, baseCol, refRow - baseRow, refCol - baseCol), (emo.book.model.SheetView) localSheet, refRow, refCol);
      // Every failure to resolve the list gives one empty item with null row and column, the same
      // shape as an empty list.
      if (listRef == null) {
        resultValues.addElement("");
        resultValues.addElement(null);
        resultValues.addElement(null);
        return resultValues;
      }
      int startRow = listRef.indexA;
      int startCol = listRef.indexB;
      int endRow = listRef.indexC;
      int endCol = listRef.indexD;
      DoorsDocument doc = DocumentRegistry.findBinder(listRef.baseName); // choice: the token's book name is its baseName (empty for the current book)
      Workbook book;
      // An empty book name means the validated sheet's own workbook; otherwise only a document
      // registered under that name is used, and an unknown name gives the empty result.
      if (listRef.baseName.length() == 0) {
        book = localSheet.getWorkbook();
      } else if (doc != null) {
        book = doc.getWorkBook();
      } else {
        book = null;
      }
      if (book == null) {
        resultValues.addElement("");
        resultValues.addElement(null);
        resultValues.addElement(null);
        return resultValues;
      }
      // An empty sheet name keeps the validated sheet as the list source.
      if (listRef.sheetName.length() != 0) {
        listSheet = book.getSheet(listRef.sheetName);
      }
      if (listSheet == null) {
        resultValues.addElement("");
        resultValues.addElement(null);
        resultValues.addElement(null);
        return resultValues;
      }
      lastSheet = listSheet;
      // The end is clamped to the sheet's last row and column, and an inverted range collapses to
      // its start, e.g. start row 5 with end row 2 reads row 5 only.
      int maxRow = listSheet.getRowCount() - 1;
      if (endRow > maxRow) {
        endRow = maxRow;
      }
      int maxCol = listSheet.getColumnCount() - 1;
      if (endCol > maxCol) {
        endCol = maxCol;
      }
      if (endRow < startRow) {
        endRow = startRow;
      }
      if (endCol < startCol) {
        endCol = startCol;
      }
      // When the sheet hides zeros, a numeric zero is listed as empty text so the list matches
      // what the sheet shows.
      boolean hideZero = !listSheet.isDisplayZero(book.getActiveViewID());
      for (; startRow <= endRow; startRow++) {
        for (int col = startCol; col <= endCol; col++) {
          Object cellValue = listSheet.getCellValue(startRow, col);
          if ((cellValue instanceof DoorsObject)) {
            int objectType = ((DoorsObject)cellValue).getDoorsObjectType();
            // Objects of these two types are skipped entirely, with no triple added for their
            // cell.
            if ((objectType == 65536) || (objectType == 3080192)) {
              continue;
            }
            resultValues.addElement(CellTextUtil.formatValue(book, cellValue, listSheet.getCellFormat(startRow, col)));
          } else if (((cellValue instanceof Number)) && (hideZero) && (((Number)cellValue).doubleValue() == 0.0D)) {
            resultValues.addElement("");
          } else {
            resultValues.addElement(CellTextUtil.formatValue(book, cellValue, listSheet.getCellFormat(startRow, col)));
          }
          resultValues.addElement(Integer.valueOf(startRow));
          resultValues.addElement(Integer.valueOf(col));
        }
      }
      // The sheet is appended after the triples, so a range list has 3n+1 elements; isInList
      // checks this last element.
      resultValues.add(listSheet);
    }
    else
    {
      // Literal list: with separator ',' the text " a, b ,,c" yields "a", "b" and "c", each with
      // null row and column; the empty item between the two commas is dropped.
      String listText = operand.toString();
      int length = listText.length();
      char separator = CellFormatUtil.getListSeparator();
      int end;
      for (; start < length; start = end + 1) {
        end = listText.indexOf(separator, start);
        if (end < 0) {
          end = length;
        }
        // skip the blanks around each item
        while ((start < end) && (listText.charAt(start) == ' ')) {
          start++;
        }
        int itemEnd = end;
        while ((start < itemEnd) && (listText.charAt(itemEnd - 1) == ' ')) {
          itemEnd--;
        }
        if (start < itemEnd) {
          resultValues.addElement(listText.substring(start, itemEnd));
          resultValues.addElement(null);
          resultValues.addElement(null);
        }
      }
    }
    // An empty result gets one placeholder triple so callers always see at least one item.
    if (resultValues.size() == 0) {
      resultValues.addElement("");
      resultValues.addElement(null);
      resultValues.addElement(null);
    }
    return resultValues;
  }
  

  /**
   * Clears only the two operands; lastSheet is left as it was.
   */
  public static void reset()
  {
    firstOperand = null;
    secondOperand = null;
  }
  
  /**
   * Acts only for the application's active table. Validation hints are handled first through
   * checkCurrentCell, then the rule's input prompt is shown for the focused cell when the rule
   * asks for it and the prompt text is not empty.
   */
  public static void checkActiveCell(SheetView sheetView)
  {
    if ((sheetView == null) || (sheetView != MainApp.getInstance().getActiveTable())) { return;
    }
    Workbook book = sheetView.getModel();
    if (book == null) return;
    emo.book.model.SheetView localSheet = book.getSheet();
    if (localSheet == null) return;
    int focusRow = sheetView.getActiveRow();
    int focusCol = sheetView.getActiveColumn();
    
    checkCurrentCell(sheetView);
    
    ValidationRule rule = getRule(localSheet, focusRow, focusCol, false);
    
    if ((rule != null) && (rule.isShowInput())) {
      // No prompt is shown while the sheet has floating objects.
      if (((AutoShapeManager)localSheet.getShapeManager()).hasFloatingObjects()) {
        return;
      }
      String inputPrompt = rule.getInputMessage();
      if (inputPrompt.length() != 0) {
        showInputMessage(sheetView, focusRow, focusCol, rule.getInputTitle(), inputPrompt, true);
      }
    }
  }
  




  private static void showInputMessage(SheetView sheetView, int row, int col, String promptTitle, String promptMessage, boolean showCommentOnMouseOut) {}
  




  /**
   * isFrozenState false clears all marks and the sheet's frozenFlag; true recomputes the marks
   * from the sheet's validations and stores the flag. A null sheet falls back to the view's model
   * sheet, and markUndoState records the sheet as changed with the undo manager.
   */
  public static void updateValidationCell(SheetView sheetView, Workbook book, emo.book.model.SheetView localSheet, boolean isFrozenState, boolean markUndoState)
  {
    if (sheetView == null)
      return;
    if (localSheet == null) {
      book = sheetView.getModel();
      localSheet = book.getSheet();
    }
    
    if (!isFrozenState) {
      if (markUndoState) EditUndoHelper.getUndoManager().markSheetChanged(book
          .getBookName(), localSheet.getSheetIndex());
      sheetView.setValidationCell(null);
      ((emo.ss1.SheetView)localSheet).frozenFlag = false;
      return;
    }
    Vector ruleRanges = localSheet.getValidations();
    // A sheet without validations gets no marks and keeps its previous frozenFlag.
    if ((ruleRanges == null) || (ruleRanges.size() == 0)) {
      sheetView.setValidationCell(null);
      return;
    }
    sheetView.setValidationCell(findInvalidCells(ruleRanges, localSheet));
    if (markUndoState) { EditUndoHelper.getUndoManager().markSheetChanged(book.getBookName(), localSheet.getSheetIndex());
    }
    ((emo.ss1.SheetView)localSheet).frozenFlag = isFrozenState;
  }
  

  /**
   * Only acts for the active table's active cell. A list rule with an in-cell dropdown clears the
   * validation hint, any other rule returns at once, and a cell without a rule refreshes the
   * display only when changed ranges are given, so checkCurrentCell, which passes null, then does
   * nothing.
   */
  public static void checkCellValidation(SheetView sheetView, Vector changedRanges)
  {
    if ((sheetView == null) || (sheetView != MainApp.getInstance().getActiveTable())) return;
    emo.book.model.SheetView localSheet = sheetView.getActiveSheet();
    if (localSheet == null) return;
    int activeRow = sheetView.getActiveRow();
    int activeCol = sheetView.getActiveColumn();
    ValidationRule rule = getRule(localSheet, activeRow, activeCol, false);
    if (rule != null) {
      if ((rule.getType() == 3) && (rule.isInCellDropdown())) {
        clearValidationHint(sheetView);
      } else {
        return;
      }
    } else if (changedRanges != null) {
      updateDisplay(sheetView, false);
    }
  }
  

  public static void refreshValidation(SheetView sheetView, boolean isMoving) {}
  

  /**
   * Operator 0 is between (inclusive) and 1 is not between, both using the two bounds; 2 to 7
   * compare with the first bound only as =, !=, >, <, >=, <=. For example, bounds 1 and 10 with
   * value 10 pass operator 0 and fail operator 1. Unknown operators pass.
   */
  private static boolean compareByOperator(int operator, double value, double firstBoundary, double secondBoundary)
  {
    switch (operator) {
    case 0: 
      return (firstBoundary <= value) && (value <= secondBoundary);
    case 1: 
      return (value > secondBoundary) || (value < firstBoundary);
    case 2: 
      return value == firstBoundary;
    case 3: 
      return value != firstBoundary;
    case 4: 
      return value > firstBoundary;
    case 5: 
      return value < firstBoundary;
    case 6: 
      return value >= firstBoundary;
    case 7: 
      return value <= firstBoundary;
    }
    
    return true;
  }
  







  // Evaluates the rule's first (and, if asked, second) operand into firstOperand and secondOperand
  private static boolean loadOperands(emo.book.model.SheetView localSheet, int checkRow, int checkCol, ValidationRule rule, boolean loadSecond)
  {
    // Only a null rule returns false; every other path returns true, including the early error
    // exit.
    if (rule == null)
      return false;
    Object operand = rule.getFormula1();
    int ruleType = rule.getType();
    Workbook book = localSheet.getWorkbook();
    int operandIndex = 0;
    // Runs once for formula1 and, when loadSecond is set, a second time for formula2, storing into
    // firstOperand and then secondOperand.
    while (true)
    {
      Object evaluated = "";
      if ((operand instanceof ValueWrapper)) {
        // An error operand returns before anything is stored, so the static operands keep what an
        // earlier load left.
        if ((operand instanceof FormulaCommonError))
          return true;
        // Non-list rules evaluate the formula relative to the base cell at the checked cell, and a
        // null result leaves "". List rules keep the wrapper so collectListValues can resolve the
        // reference itself.
        if (ruleType != 3) {
          Object result = ConditionalFormatter.evaluateValue(localSheet, (ValueWrapper)operand, baseRow, baseCol, checkRow, checkCol);
          if (result != null) {
            evaluated = result;
          }
        } else {
          evaluated = operand;
        }
        // a reference to an empty cell counts as satisfied
        if (evaluated.equals("0")) {
          // The formula is formatted, the text after '=' parsed as a sheet reference, and the
          // referenced cell read on the validated sheet; only when that cell holds null does the
          // operand become Boolean.TRUE.
          String operandFormula = FormulaFormatter.formatFormula((ValueWrapper)operand, localSheet, 0, 0);
          FormulaToken operandRef = ReferenceParser.parseSheetReference(operandFormula
            .substring(operandFormula.indexOf("=") + 1), book, checkRow, checkCol);
          if ((operandRef != null) && (localSheet.getCellValue(operandRef.indexA, operandRef.indexB) == null)) {
            operand = Boolean.TRUE;
          } else {
            operand = evaluated;
          }
        } else {
          operand = evaluated;
        }
      } else if ((operand instanceof ComposeElement)) {
        operand = CellTextUtil.getPlainText((ComposeElement)operand);
      } else if (operand == null) {
        operand = evaluated;
      }
      if (operandIndex == 0) {
        firstOperand = operand;
      } else {
        secondOperand = operand;
      }
      if (!loadSecond)
        return true;
      operand = rule.getFormula2();
      loadSecond = false;
      operandIndex = 1;
    }
  }
  
  private static boolean validateValue(emo.book.model.SheetView localSheet, int row, int col, Object value, ValidationRule rule)
  {
    return validateCell(localSheet, row, col, value, rule, true);
  }
  
  /**
   * Loads both operands for the checked cell, then compares; the flag is passed on as
   * mustBeInteger. Used for rule types 1, 2 and 6.
   */
  private static boolean validateCell(emo.book.model.SheetView localSheet, int row, int col, Object value, ValidationRule rule, boolean validateValue)
  {
    if (!loadOperands(localSheet, row, col, rule, true)) {
      return false;
    }
    return checkNumericRange(value, rule, validateValue);
  }
  
  /**
   * Checks a stored value without evaluating text or placing it in the cell, except inside the
   * custom-formula check. Blank values pass under ignore-blank and are otherwise checked as "".
   * Relative operands use whatever baseRow and baseCol the caller set.
   */
  public static boolean isValidInput(emo.book.model.SheetView localSheet, Object value, int row, int col, ValidationRule rule)
  {
    if ((value == null) || (value.toString().length() == 0)) {
      if (rule.isIgnoreBlank()) {
        return true;
      }
      value = "";
    }
    
    boolean isValid = true;
    switch (rule.getType())
    {
    case 1: 
      isValid = validateCell(localSheet, row, col, value, rule, false);
      break;
    case 2: 
      isValid = validateValue(localSheet, row, col, value, rule);
      break;
    case 3: 
      isValid = isInList(localSheet, row, col, value, rule);
      break;
    case 4: 
      isValid = checkDateRange(localSheet, row, col, value, rule);
      break;
    case 5: 
      isValid = checkTimeRange(localSheet, row, col, value, rule);
      break;
    case 6: 
      isValid = checkTextLength(localSheet, row, col, value, rule);
      break;
    case 7: 
      isValid = checkCustomFormula(localSheet, row, col, value, rule);
    }
    
    
    return isValid;
  }
  









  /**
   * Empty or null operands count as 0, numbers are used as they are, and anything else is parsed
   * as text. A parse failure fails the check unless firstOperand is Boolean.TRUE, in which case
   * the bounds are ignored and the value later passes once its own type checks succeed.
   */
  private static boolean checkNumericRange(Object value, ValidationRule rule, boolean mustBeInteger)
  {
    double minVal = 0.0D;double maxVal = 0.0D;
    
    try
    {
      if ((firstOperand == null) || ((((firstOperand instanceof String)) && (((String)firstOperand).length() == 0))))
      {
        minVal = 0.0D;
      }
      else if ((firstOperand instanceof Number)) {
        minVal = ((Number)firstOperand).doubleValue();
      } else {
        minVal = Double.parseDouble((firstOperand instanceof String) ? (String)firstOperand : firstOperand.toString());
      }
      if ((secondOperand == null) || ((((secondOperand instanceof String)) && (((String)secondOperand).length() == 0))))
      {

        maxVal = 0.0D;
      }
      else if ((secondOperand instanceof Number)) {
        maxVal = ((Number)secondOperand).doubleValue();
      } else {
        maxVal = Double.parseDouble((secondOperand instanceof String) ? (String)secondOperand : secondOperand.toString());
      }
    }
    catch (NumberFormatException e)
    {
      if ((firstOperand == null) || (!firstOperand.equals(Boolean.TRUE)))
      {
        return false;
      }
    }
    


    // One wrapper level is removed and a Paragraph becomes plain text; a remaining ComposeElement
    // fails.
    if ((value instanceof ValueWrapper)) {
      value = ((ValueWrapper)value).getValue();
    }
    else if ((value instanceof Paragraph)) {
      value = CellTextUtil.getPlainText((Paragraph)value);
    }
    

    if ((value instanceof ComposeElement)) {
      return false;
    }
    
    // Numbers are used directly and non-empty text must parse, e.g. "12.5" gives 12.5 while "abc"
    // fails; null or empty text counts as 0.
    double numericValue = 0.0D;
    if ((value instanceof Number)) {
      numericValue = ((Number)value).doubleValue();
    } else {
      String currentValue = null;
      if ((value instanceof String)) {
        currentValue = (String)value;
      } else if (value != null) {
        currentValue = value.toString();
      }
      if ((currentValue != null) && (currentValue.length() > 0)) {
        try
        {
          numericValue = Double.parseDouble(currentValue);
        } catch (NumberFormatException e) {
          return false;
        }
      } else {
        numericValue = 0.0D;
      }
    }
    
    // With the flag false a Double with a fraction fails: 3.5 - rint(3.5) = -0.5, while 4.0
    // passes. Only Double values are tested, so the text "3.5" is not rejected here.
    if ((!mustBeInteger) && ((value instanceof Double)) && (numericValue - Math.rint(numericValue) != 0.0D)) { return false;
    }
    if ((firstOperand != null) && (firstOperand.equals(Boolean.TRUE)))
      return true;
    return compareByOperator(rule.getOperator(), numericValue, minVal, maxVal);
  }
  
  /**
   * Scans every cell of every validation run with isValidInput and returns the failing (row,
   * column) pairs, or null when none fail or the user abandons the scan.
   */
  private static int[][] findInvalidCells(Vector ruleRanges, emo.book.model.SheetView localSheet)
  {
    int[][] invalidCells = new int[50][2];
    
    int rangeCount = ruleRanges.size();
    Workbook book = localSheet.getWorkbook();
    // With runs present and a non-zero undo state, a dialog is shown first: result 0 recalculates
    // the whole book, 2 abandons the scan with null, and any other result scans without
    // recalculating.
    if ((rangeCount > 0) && (EditUndoHelper.getUndoState() != 0))
    {

      int dialogResult = MessageDialog.showOnUiThread("c60871");
      if (dialogResult == 0) {
        FormulaRecalc.recalcAllBook(book);
      } else if (dialogResult == 2) {
        return null;
      }
    }
    
    int arrayRowCapacity = 50;
    int invalidCount = 0;
    for (int i = 0; i < rangeCount; i++) {
      emo.ss.model.ModelRun rm = (emo.ss.model.ModelRun)((emo.ss.model.ModelRun)ruleRanges.elementAt(i)).clone(); // choice: getValidations holds ModelRun runs (StyleAttrCache, SheetXmlWriter, SpreadsheetXmlWriter cast them so)
      // As used here, getLeft and getTop give the run's first row and column, and getRight and
      // getBottom its last.
      int startRow = rm.getLeft();
      int startCol = rm.getTop();
      int endRow = rm.getRight();
      int endCol = rm.getBottom();
      
      // The base is the run's first cell so relative operand formulas shift from there; the shared
      // fields keep this value after the scan.
      baseRow = startRow;
      baseCol = startCol;
      
      ValidationRule rule = rm.getValidation(); // choice: the run's validation (RangeMatcher is the ValidationRule)
      
      for (int r = startRow; r <= endRow; r++) {
        for (int c = startCol; c <= endCol; c++) {
          if (!isValidInput(localSheet, localSheet.getCellValue(r, c), r, c, rule))
          {
            invalidCount++;
            // The buffer doubles when full: the 51st failing cell raises the capacity to 100 and
            // copies the first 50 pairs across.
            if (invalidCount > arrayRowCapacity) {
              arrayRowCapacity *= 2;
              int[][] newArray = new int[arrayRowCapacity][2];
              System.arraycopy(invalidCells, 0, newArray, 0, invalidCount - 1);
              invalidCells = newArray;
            }
            invalidCells[(invalidCount - 1)] = new int[] { r, c };
          }
        }
      }
    }
    if (invalidCount == 0)
      return null;
    // The pairs are copied into an array of exact length so callers can use its length as the
    // count.
    int[][] finalArray = new int[invalidCount][2];
    System.arraycopy(invalidCells, 0, finalArray, 0, invalidCount);
    return finalArray.length == 0 ? null : finalArray;
  }
  
  public static void checkCurrentCell(SheetView sheetView)
  {
    checkCellValidation(sheetView, null);
  }
  

  public static void updateDisplay(SheetView sheetView, boolean isFrozenState) {}
  

  /**
   * Fails when the list was read from a range on a sheet other than the validated one. A range
   * item matches when it is the target cell itself, or when the validated sheet's current content
   * at that position equals the value, numbers numerically and text against the formatted value.
   */
  private static boolean isInList(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule)
  {
    Vector validValues = collectListValues(localSheet, targetRow, targetCol, rule);
    if (validValues == null)
      return false;
    int listCount = validValues.size();
    Object lastValue = validValues.get(listCount - 1);
    if ((lastValue instanceof Sheet))
    {
      if (lastValue != localSheet)
        return false;
    }
    value = unwrapValue(value);
    
    // The value is formatted with the target cell's own format so text compares as displayed.
    String formattedValue = CellTextUtil.formatValue(localSheet.getWorkbook(), value, localSheet.getCellFormat(targetRow, targetCol));
    int i = 0; for (int listRow = 0; i < listCount; listRow += 3) {
      try
      {
        String validCellRef = (String)validValues.elementAt(i);
        Object validRowObj = validValues.elementAt(i + 1);
        Object validColObj = validValues.elementAt(i + 2);
        Object validContent = null;
        // Row and column are non-null only for items read from a range; ChainValue and wrapper
        // contents are resolved before comparing.
        if ((validRowObj != null) && (validColObj != null)) {
          try {
            listRow = ((Integer)validRowObj).intValue();
            int listCol = ((Integer)validColObj).intValue();
            if ((targetRow == listRow) && (targetCol == listCol)) return true;
            validContent = localSheet.getCellValue(listRow, listCol);
            if ((validContent instanceof ChainValue))
              validContent = ((ChainValue)validContent).resolve();
            if ((validContent instanceof ValueWrapper))
              validContent = ((ValueWrapper)validContent).getValue();
          } catch (NumberFormatException e) {
            return false;
          }
        }
        if ((validContent instanceof Number)) {
          if (((value instanceof Number)) && 
            (((Number)validContent).doubleValue() == ((Number)value).doubleValue()))
            return true;
        } else if ((validContent instanceof String)) {
          if (((value instanceof String)) && (formattedValue.equals(validContent))) return true;
        } else {
          // A literal item is compared numerically by calculating its text, e.g. item "10" matches
          // input 10, and otherwise textually against the formatted value.
          if ((value instanceof Number)) {
            double validVal = FormulaEvaluator.calcValueIn((String)validValues.elementAt(i), localSheet);
            if (((Number)value).doubleValue() == validVal) { return true;
            }
          }
          if (formattedValue.equals(validCellRef)) {
            return true;
          }
        }
        // Any exception while reading an item ends the scan, and the value fails.
        i += 3; 
      }
      catch (Exception e) { break; }
    }
    return false;
  }
  

  /**
   * Reads the rule's formulas directly rather than through loadOperands; the local firstOperand
   * and secondOperand shadow the static fields. The value must be a Long, a Double or empty text,
   * and numeric values are recalculated from their text into timeVal, while empty text keeps
   * timeVal at 0.
   */
  private static boolean checkDateTimeRange(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule, boolean checkDate)
  {
    Object dateTime = value;
    if ((dateTime instanceof ValueWrapper))
      dateTime = ((ValueWrapper)dateTime).getValue();
    if (dateTime == null)
      dateTime = "";
    double timeVal = 0.0D;
    
    if (((dateTime instanceof ValueWrapper)) || ((dateTime instanceof Long)) || ((dateTime instanceof Double)))
    {
      Object timeObj = FormulaEvaluator.calcValueIn(dateTime.toString(), localSheet);
      if ((timeObj instanceof Number)) {
        timeVal = ((Number)timeObj).doubleValue();
      } else
        return false;
    } else {
      if ((!(dateTime instanceof String)) || (dateTime.toString().length() != 0)) {
        return false;
      }
    }
    // Dates outside 2 to 2958466 fail; times outside 0 to 1 fail unless the first formula, shifted
    // to the checked cell, yields "0" from a reference to an empty cell.
    if (checkDate) {
      if ((timeVal > 2958466.0D) || (timeVal < 2.0D)) {
        return false;
      }
    }
    else if ((timeVal > 1.0D) || (timeVal < 0.0D)) {
      Object firstOperand = rule.getFormula1();
      if ((firstOperand instanceof ValueWrapper)) {
        Object value1 = RangeBase.evaluateRelative(localSheet, (ValueWrapper)firstOperand, baseRow, baseCol, targetRow - baseRow, targetCol - baseCol);
        
        if (value1.toString().equals("0"))
        {
          String valueFormula = FormulaFormatter.formatFormula((ValueWrapper)value1, localSheet, 0, 0);
          FormulaToken valueRef = ReferenceParser.parseSheetReference(valueFormula
            .substring(valueFormula.indexOf("=") + 1), localSheet.getWorkbook(), targetRow, targetCol);
          if ((valueRef != null) && (localSheet.getCellValue(valueRef.indexA, valueRef.indexB) == null))
            return true;
        }
      }
      return false;
    }
    Object secondOperand = rule.getFormula2();
    Object firstOperand = rule.getFormula1();
    double[] boundary = new double[2];
    // The upper bound comes from the shifted second formula; a result of 0 from a reference to an
    // empty cell passes at once, and a non-numeric result fails. Plain operands that do not
    // calculate to a number leave the bound at 0.
    if ((secondOperand instanceof ValueWrapper)) {
      Object value2 = RangeBase.evaluateRelative(localSheet, (ValueWrapper)secondOperand, baseRow, baseCol, targetRow - baseRow, targetCol - baseCol);
      
      Object boundaryObj = FormulaEvaluator.calcValueIn(value2.toString(), localSheet);
      if (!(boundaryObj instanceof Number))
        return false;
      boundary[1] = ((Number)boundaryObj).doubleValue();
      if (boundary[1] == 0.0D)
      {
        String valueFormula = FormulaFormatter.formatFormula((ValueWrapper)value2, localSheet, 0, 0);
        FormulaToken valueRef = ReferenceParser.parseSheetReference(valueFormula
          .substring(valueFormula.indexOf("=") + 1), localSheet.getWorkbook(), targetRow, targetCol);
        if ((valueRef != null) && (localSheet.getCellValue(valueRef.indexA, valueRef.indexB) == null))
          return true;
      }
    } else if (secondOperand != null) {
      Object boundaryObj = FormulaEvaluator.calcValueIn(secondOperand.toString(), localSheet);
      if ((boundaryObj instanceof Number)) {
        boundary[1] = ((Number)boundaryObj).doubleValue();
      }
    }
    if ((firstOperand instanceof ValueWrapper)) {
      Object value1 = RangeBase.evaluateRelative(localSheet, (ValueWrapper)firstOperand, baseRow, baseCol, targetRow - baseRow, targetCol - baseCol);
      
      Object boundaryObj;
      // A first formula that yields empty text sets the lower bound one below the value, e.g.
      // timeVal 0.5 gives -0.5.
      if (value1.toString().length() == 0) {
        boundaryObj = new Double(timeVal - 1.0D);
      } else {
        boundaryObj = FormulaEvaluator.calcValueIn(value1.toString(), localSheet);
      }
      if (!(boundaryObj instanceof Number))
        return false;
      boundary[0] = ((Number)boundaryObj).doubleValue();
      if (boundary[0] == 0.0D)
      {
        String valueFormula = FormulaFormatter.formatFormula((ValueWrapper)value1, localSheet, 0, 0);
        FormulaToken valueRef = ReferenceParser.parseSheetReference(valueFormula
          .substring(valueFormula.indexOf("=") + 1), localSheet.getWorkbook(), targetRow, targetCol);
        if ((valueRef != null) && (localSheet.getCellValue(valueRef.indexA, valueRef.indexB) == null))
          return true;
      }
    } else if (firstOperand != null) {
      Object boundaryObj = FormulaEvaluator.calcValueIn(firstOperand.toString(), localSheet);
      if ((boundaryObj instanceof Number)) {
        boundary[0] = ((Number)boundaryObj).doubleValue();
      }
    }
    return compareByOperator(rule.getOperator(), timeVal, boundary[0], boundary[1]);
  }
  


  private static boolean checkDateRange(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule)
  {
    return checkDateTimeRange(localSheet, targetRow, targetCol, value, rule, true);
  }
  
  public static void clearValidationHint(SheetView sheetView)
  {
    hideValidationHint(sheetView);
  }
  
  private static void hideValidationHint(SheetView sheetView) {}
  
  private static boolean checkTimeRange(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule)
  {
    return checkDateTimeRange(localSheet, targetRow, targetCol, value, rule, false);
  }
  


  /**
   * Fails on null. Text length leaves out a leading apostrophe and a trailing carriage return,
   * e.g. "'abc\r" counts 3; other values use their text form, so 12345 counts 5. The count is then
   * compared as an Integer, so the fraction test does not apply.
   */
  private static boolean checkTextLength(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule)
  {
    if ((value instanceof ChainValue))
      value = ((ChainValue)value).resolve();
    if ((value instanceof ValueWrapper))
      value = ((ValueWrapper)value).getValue();
    int textLength = 0;
    if (value == null)
      return false;
    if ((value instanceof String)) {
      String textValue = (String)value;
      if (textValue.length() > 0) {
        if (textValue.charAt(0) == '\'') {
          textLength = textValue.length() - 1;
        } else {
          textLength = textValue.length();
        }
        if (textValue.charAt(textValue.length() - 1) == '\r') {
          textLength--;
        }
      }
    } else {
      textLength = value.toString().length();
    }
    return validateCell(localSheet, targetRow, targetCol, Integer.valueOf(textLength), rule, false);
  }
  

  /**
   * The unwrapped candidate is stored with setCellValue2 so the rule's formula sees it, the
   * operands are loaded, and the original value is put back on both the failing and the passing
   * path.
   */
  private static boolean checkCustomFormula(emo.book.model.SheetView localSheet, int targetRow, int targetCol, Object value, ValidationRule rule)
  {
    Object originalValue = localSheet.getCellValue(targetRow, targetCol);
    Object formulaValue = (value instanceof ValueWrapper) ? ((ValueWrapper)value).getValue() : value;
    localSheet.setCellValue2(targetRow, targetCol, formulaValue, 1);
    
    if (!loadOperands(localSheet, targetRow, targetCol, rule, true)) {
      localSheet.setCellValue2(targetRow, targetCol, originalValue, 1);
      return false;
    }
    // The result is the first operand read as a boolean by ConditionalFormatter.
    boolean isTrue = ConditionalFormatter.toBoolean(firstOperand);
    localSheet.setCellValue2(targetRow, targetCol, originalValue, 1);
    return isTrue;
  }
}
