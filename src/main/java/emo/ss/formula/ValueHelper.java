/*
 * Shared formula-engine helpers: rounding at a digit count in three directions, unwrapping of cell
 * values, summary statistics over a list of areas, and routing of a function id to the object that
 * evaluates it. dispatch picks a handler by the id's group of ten, creating it on first use and
 * caching it in a field of the FormulaEvaluator, so later calls on that evaluator reuse it. Ids
 * 800 to 802 are handled here by makeRangeReference, popFirstArg and applyFormula. Each of these
 * reports by storing a result token on the evaluator or by pushing an error code.
 */
package emo.ss.formula;

import emo.doc.model.Paragraph;
import emo.book.model.CellAttribute;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReferenceParser;
import emo.commonkit.format.NumberFormatter2;
import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.object.FormulaCommonError;
import emo.doors.object.NamedDoorsObject;
import emo.ss.formula.parser.FormulaParser;
import emo.ss.formula.token.ObjectToken;
import emo.ss.formula.token.Token;
import emo.ss.model.data.RangeObject;
import emo.ss1.attr.CellValueCalc;
import emo.sheet.data.Formula;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;
import emo.ss1.sparse.CellIterator;
import emo.style.FormulaToken;

import java.util.ArrayList;
import java.util.Vector;
import emo.ss.formula.calc.FormulaEvaluator;

public class ValueHelper {

    // mode: 1 rounds away from zero, 0 rounds half up, -1 rounds toward zero
    private static double roundWithMode(double value, double precision, int mode) {
        // Scales by 10^digits, rounds the magnitude to an integer in the chosen direction, scales
        // back and restores the sign. For example, roundUp(1.234, 2) scales to 123.4, takes the
        // ceiling 124 and returns 1.24. A zero input returns 0 at once.
        if (value == 0) {
            return 0;
        }

        boolean positive = value > 0;
        double shiftQuotient;
        int shiftLevel = 0;

        // Digits are truncated toward zero, so 2.7 acts as 2 and -2.7 as -2. A negative count
        // rounds left of the decimal point, e.g. -2 works in hundreds.
        if (precision > 0) {
            shiftQuotient = Math.floor(precision);
        } else {
            shiftQuotient = Math.ceil(precision);
        }

        double adjustedValue = value;

        // From 308 digits up, and from -308 down, a factor of 1e308 or 1e-308 is applied to the
        // value first and only the remainder goes into scale. shiftLevel records which split was
        // made, so the step back divides out both parts.
        if (shiftQuotient >= 308) {
            shiftQuotient -= 308;
            adjustedValue = value * 1e308;
            shiftLevel = 1;
        } else if (shiftQuotient <= -308) {
            shiftQuotient += 308;
            adjustedValue = value * (1e-308);
            shiftLevel = -1;
        }

        double scale = Math.pow(10, shiftQuotient);

        adjustedValue *= scale;

        // When the scaled product overflows, the original value is returned unrounded.
        if (Double.isInfinite(adjustedValue)) {
            return value;
        }

        // A zero product means the value underflowed at this scale. Only rounding away from zero
        // then gives a non-zero result: one unit of the scale with the value's sign, or an
        // infinity with that sign when scale itself is zero.
        if (adjustedValue == 0) {
            if (mode != 1) {
                return 0;
            }

            if (scale == 0) {
                return positive ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
            } else {
                adjustedValue = positive ? 1 : -1;
            }
        }

        adjustedValue = Math.abs(adjustedValue);

        // Adding 0.5 before the floor below turns truncation into half-up on the magnitude, so 2.5
        // gives 3 and, with the sign restored, -2.5 gives -3.
        if (mode == 0) {
            adjustedValue += 0.5;
        }

        double rounded = Math.rint(adjustedValue);

        // If NumberFormatter2.compare reports the value equal to its nearest integer, that integer
        // is used. This way, a product that is off an integer only by binary error is not pushed
        // to the next integer by the ceiling.
        if (NumberFormatter2.compare(adjustedValue, rounded) == 0) {
            adjustedValue = rounded;
        }

        // Modes 0 and -1 both floor here; mode 0 has already added 0.5, so only mode -1 plainly
        // truncates toward zero.
        if (mode == 1) {
            adjustedValue = Math.ceil(adjustedValue);
        } else if (mode == 0) {
            adjustedValue = Math.floor(adjustedValue);
        } else {
            adjustedValue = Math.floor(adjustedValue);
        }

        // Undo the scaling, dividing out the 1e308 or 1e-308 factor as well when a split shift was
        // made.
        switch (shiftLevel) {
            case 1:
                adjustedValue = adjustedValue * (1e-308 / scale);
                break;
            case -1:
                adjustedValue = adjustedValue * (1e308 / scale);
                break;
            default:
                adjustedValue = adjustedValue / scale;
                break;
        }

        if (positive == false) {
            adjustedValue = -adjustedValue;
        }

        return adjustedValue;
    }

    /**
     * Rounds away from zero at the given digit count: roundUp(-1.231, 2) gives magnitude 123.1,
     * ceiling 124, and returns -1.24.
     */
    public static double roundUp(double value, double digits) {
        return ValueHelper.roundWithMode(value, digits, 1);
    }

    /**
     * Rounds toward zero: roundDown(1.239, 2) returns 1.23 and roundDown(-1.239, 2) returns -1.23.
     */
    public static double roundDown(double value, double digits) {
        return ValueHelper.roundWithMode(value, digits, -1);
    }

    public static double roundHalfUp(double value, double digits) {
        // A digit count within a small tolerance of a whole number is snapped to it first, so a
        // computed count such as 1.9999999 rounds at 2 digits instead of being truncated to 1 by
        // roundWithMode.
        double roundedDigits = Math.rint(digits);

        if (Math.abs(roundedDigits - digits) <= 2.385349949785E-7) {
            digits = roundedDigits;
        }

        return ValueHelper.roundWithMode(value, digits, 0);
    }

    public static Object resolveValue(Object rawValue) {
        // A Formula is unwrapped before the Paragraph check, so a formula whose result is a
        // Paragraph has that result passed through deepClone. Any other value, including null, is
        // returned as given.
        Object resolved = rawValue;

        if (resolved instanceof Formula) {
            resolved = ((Formula) resolved).getValue();
        }

        if (resolved instanceof Paragraph) {
            resolved = CellTextUtil.deepClone((Paragraph) resolved);
        }

        return resolved;
    }

    private static boolean isCoveredByEarlier(Vector<CellRange> areas, int areaIndex, int row, int col) {
        // Scans only the areas listed before areaIndex, so a cell in two overlapping areas belongs
        // to the first. With A1:B2 then B2:C3, B2 is reported as covered while the second area is
        // visited.
        for (int earlier = areaIndex - 1; earlier >= 0; --earlier) {
            CellRange area = areas.get(earlier);
            if (area.contains(row, col)) {
                return true;
            }
        }

        return false;
    }

    static void copyRangeAttributes(RangeObject source, RangeObject target) {
        // Carries bold, italic, scale, sizes, alignment and wrapping from an existing range object
        // to a new one. makeRangeReference uses it when the calling cell already showed a range.
        target.setBold(source.isBold());
        target.setScale(source.getScale());
        target.setScaleX(source.getScaleX());
        target.setScaleY(source.getScaleY());
        target.setLineWidth(source.getLineWidth());
        target.setLineHeight(source.getLineHeight());
        target.setRowHeightPx(source.getRowHeightPx());
        target.setColumnWidthPx(source.getColumnWidthPx());
        target.setAlignment(source.getAlignment());
        target.setWrapText(source.isWrapText());
        target.setItalic(source.isItalic());
    }

    private static void applyFormula(FormulaEvaluator evaluator, ArrayList<Token> tokens) {
        // Handles id 802. The first argument's text is parsed as a formula at the current cell and
        // evaluated by the context's sub-evaluator, and that result token becomes this call's
        // result.
        CellFormulaEvaluator context = evaluator.calcContext;
        FormulaEvaluator subEvaluator = context.getEvaluator();

        // autoCalc is set only for the duration of the nested evaluation, so formula text that
        // reaches this function again fails with error 7 instead of recursing.
        if (context.autoCalc) {
            evaluator.pushError((short) 7);
            return;
        }

        Token arg = tokens.get(0);
        String formulaText = evaluator.resolver.evaluateText(arg);

        // A null text, like a failed parse below, yields error 7.
        if (formulaText == null) {
            evaluator.pushError((short) 7);
            return;
        }

        SheetView sheet = evaluator.getSheet();
        int row = evaluator.getRow();
        int col = evaluator.getCol();
        ValueWrapper wrapper = FormulaParser.parseFormulaAt(formulaText, sheet, row, col);

        if (wrapper == null) {
            evaluator.pushError((short) 7);
            return;
        }

        // A non-null array range makes the parsed formula type 2 instead of 0 and is passed on to
        // the sub-evaluation.
        CellRange range = evaluator.getArrayRange();
        boolean isArrayMode = false;

        if (range != null) {
            isArrayMode = true;
        }

        wrapper.setFormulaType(isArrayMode ? 2 : 0);
        context.autoCalc = true;
        subEvaluator.setFormulaWithModel(sheet, row, col, null, wrapper, range, false);
        context.autoCalc = false;
        // The sub-evaluator's result is stored before the sub-evaluator is released.
        evaluator.storeToken(subEvaluator.getResult());
        subEvaluator.release();
    }

    private static void popFirstArg(FormulaEvaluator evaluator, ArrayList<Token> tokens) {
        // Handles id 801. With exactly two arguments it pushes error 13; otherwise it removes the
        // first argument from the list and stores it as the result.
        if (tokens.size() == 2) {
            evaluator.pushError((short) 13);
            return;
        }

        evaluator.storeToken(tokens.remove(0));
    }

    static void makeRangeReference(FormulaEvaluator evaluator, ArrayList<Token> args) {
        // Handles id 800. Turns a reference argument into a RangeObject, which it stores wrapped
        // in an ObjectToken with code 117.
        SheetView sheet = evaluator.getSheet();

        // A protected sheet refuses the call with error 11 before the argument is looked at.
        if (sheet.isProtected()) {
            evaluator.pushError((short) 11);
            return;
        }

        Token firstToken = args.get(0);
        short type = firstToken.getCode();
        FormulaToken ref = ReferenceParser.parseDocumentRef(firstToken, sheet);

        // Codes 3 and 4 keep the current sheet. For codes 17 and 18, the document is found through
        // DocumentRegistry.findBinder from path and base name, then its workbook and then the
        // sheet by id; if any of these is missing, error 13 results. An error-code argument is
        // passed on as that error, and any other code gives error 7.
        if (type == 3 || type == 4) {
            // continue processing
        } else if (type == 17 || type == 18) {
            DoorsDocument doc = DocumentRegistry.findBinder(ref.dirPath + ref.baseName);

            if (doc == null) {
                evaluator.pushError((short) 13);
                return;
            }

            Workbook book = doc.getWorkBook();
            if (book == null) {
                evaluator.pushError((short) 13);
                return;
            }

            sheet = book.getSheet(ref.getSheetId());
            if (sheet == null) {
                evaluator.pushError((short) 13);
                return;
            }
        } else if (CellValueCalc.isErrorCode(type)) {
            evaluator.pushError(type);
            return;
        } else {
            evaluator.pushError((short) 7);
            return;
        }

        // indexA and indexC are the start and end rows, indexB and indexD the start and end
        // columns. An end row of -1 marks a single-cell reference, so the end is set to the start.
        int startRow = ref.indexA;
        int endRow = ref.indexC;
        int startCol = ref.indexB;
        int endCol = ref.indexD;

        if (endRow == -1) {
            endRow = startRow;
            endCol = startCol;
        }

        // A range lying entirely inside a merged area becomes that merged area, e.g. C3 inside
        // B2:D4 becomes B2:D4. Every merged area is tested in turn, and each later test uses the
        // bounds already widened.
        Vector<CellRange> mergeAreas = sheet.getMergeAreas();
        if (mergeAreas != null && mergeAreas.size() > 0) {
            int count = mergeAreas.size();

            for (int k = 0; k < count; ++k) {
                CellRange cr = mergeAreas.get(k);
                int mergeStartRow = cr.getStartRow();
                int mergeEndRow = cr.getEndRow();
                int mergeStartCol = cr.getStartColumn();
                int mergeEndCol = cr.getEndColumn();

                if (startRow >= mergeStartRow && startRow <= mergeEndRow &&
                        endRow >= mergeStartRow && endRow <= mergeEndRow &&
                        startCol >= mergeStartCol && startCol <= mergeEndCol &&
                        endCol >= mergeStartCol && endCol <= mergeEndCol) {
                    startRow = mergeStartRow;
                    endRow = mergeEndRow;
                    startCol = mergeStartCol;
                    endCol = mergeEndCol;
                }
            }
        }

        NamedDoorsObject namedObj = new NamedDoorsObject();
        namedObj.setText(sheet.getName());
        // The label is the current book's name when the reference has no directory path; otherwise
        // it is the path joined with the base name.
        namedObj.setLabel("".equals(ref.dirPath) ? sheet.getWorkbook().getBookName() : ref.dirPath.concat(ref.baseName));
        namedObj.setStartRow(startRow);
        namedObj.setStartColumn(startCol);
        namedObj.setEndRow(endRow);
        namedObj.setEndColumn(endCol);

        RangeObject newRange = new RangeObject(namedObj);

        // When the calling cell already holds a formula whose result is a RangeObject, that
        // object's display settings carry over to the new one.
        Object oldValue = evaluator.getSheet().getCellValue(evaluator.getRow(), evaluator.getCol());

        if (oldValue instanceof Formula) {
            Formula oldFormula = (Formula) oldValue;
            if (oldFormula.getValue() instanceof RangeObject) {
                RangeObject oldRange = (RangeObject) oldFormula.getValue();
                copyRangeAttributes(oldRange, newRange);
            }
        }

        evaluator.storeToken(new ObjectToken((short) 117, newRange));
    }

    /**
     * Fills stats with: [0] average, [1] count of non-empty cells, [2] count of numeric cells,
     * [3] maximum, [4] minimum, [5] sum. Entries stay NaN when they cannot be computed.
     */
    public static double[] computeStatistics(double[] stats, SheetView sheet, Vector<CellRange> areaList) {

        // stats must have at least six slots. It is reset to NaN and the same array is returned,
        // so a sheet with no rows or a null area list yields all NaN.
        stats[0] = Double.NaN;
        stats[1] = Double.NaN;
        stats[2] = Double.NaN;
        stats[3] = Double.NaN;
        stats[4] = Double.NaN;
        stats[5] = Double.NaN;

        int sheetRowCount = sheet.getRowCount();

        if (sheetRowCount < 1) {
            return stats;
        }

        if (areaList == null) {
            return stats;
        }

        int sheetColCount = sheet.getColumnCount();
        int areaCount = areaList.size();

        double sum = 0;
        // Max and min start at the extremes of the double range, so the first number replaces
        // both.
        double maxVal = -1 * Double.MAX_VALUE;
        double minVal = Double.MAX_VALUE;
        long totalCount = 0;

        long numericCount = 0;
        // Stays true until the first error value is seen; after that, sum, max and min stay NaN
        // while counting goes on.
        boolean firstNumericFound = true;

        for (int areaIndex = 0; areaIndex < areaCount; areaIndex++) {
            CellRange area = areaList.get(areaIndex);
            int areaStartRow = area.getStartRow();
            int areaStartCol = area.getStartColumn();

            // Areas that start past the sheet's row or column count are skipped, and ends beyond
            // those counts are clamped to them.
            if (areaStartRow >= sheetRowCount || areaStartCol >= sheetColCount) {
                continue;
            }

            int areaEndRow = area.getEndRow();
            int areaEndCol = area.getEndColumn();

            if (areaEndRow > sheetRowCount) {
                areaEndRow = sheetRowCount;
            }
            if (areaEndCol > sheetColCount) {
                areaEndCol = sheetColCount;
            }

            CellIterator<CellAttribute> iter = sheet.getCells(
                    areaStartRow, areaStartCol, areaEndRow, areaEndCol, true);

            // The hidden-row test is made once per row. Starting from -2 makes the first cell test
            // its row, and later cells of the same row reuse rowSkipped.
            int lastRespectedRow = -2;
            boolean rowSkipped = false;

            while (iter.hasNext()) {
                int cellRow = iter.currentRowIndex();
                int cellCol = iter.currentColIndex();

                if (cellRow == lastRespectedRow) {
                    if (rowSkipped) {
                        continue;
                    }
                } else {
                    rowSkipped = sheet.isRowHidden(cellRow); // choice: a skipped row is a hidden row
                    if (rowSkipped) {
                        lastRespectedRow = cellRow;
                        continue;
                    }
                    lastRespectedRow = cellRow;
                }

                // cells shared by several areas are counted only once
                if (isCoveredByEarlier(areaList, areaIndex, cellRow, cellCol)) {
                    continue;
                }

                CellAttribute attr = iter.next();
                Object cellValue = attr.getCellValue();

                // A formula cell contributes its exact result, not the formula.
                if (cellValue instanceof Formula) {
                    Formula formula = (Formula) cellValue;
                    cellValue = formula.getExactValue();
                }

                // Any non-null value counts toward slot 1 and only Number values toward slot 2. A
                // number is read through its concrete type, and any other Number is cast to
                // NumberValue.
                if (cellValue != null) {
                    ++totalCount;

                    if (cellValue instanceof Number) {
                        ++numericCount;

                        if (firstNumericFound) {
                            double numValue;
                            if (cellValue instanceof Long) {
                                numValue = (Long) cellValue;
                            } else if (cellValue instanceof LongValue) {
                                numValue = ((LongValue) cellValue).longValue();
                            } else if (cellValue instanceof Double) {
                                numValue = (Double) cellValue;
                            } else {
                                numValue = ((NumberValue) cellValue).doubleValue();
                            }

                            sum += numValue;

                            if (maxVal < numValue) {
                                maxVal = numValue;
                            }
                            if (minVal > numValue) {
                                minVal = numValue;
                            }
                        }
                    } else if (cellValue instanceof FormulaCommonError) {
                        // The first error value fixes sum, max and min at NaN for good. Text and
                        // other values only raise the non-empty count.
                        if (firstNumericFound) {
                            sum = Double.NaN;
                            maxVal = Double.NaN;
                            minVal = Double.NaN;
                            firstNumericFound = false;
                        }
                    }
                }
            }
        }

        // Only NaN is reported unless more than one non-empty cell was seen. For 3, 5 and a text
        // cell, the counts are 3 and 2, sum 8, average 4, max 5, min 3. With no numbers only slot
        // 1 is set, and an infinite sum leaves slots 0 and 5 as NaN while max and min are still
        // filled.
        if (totalCount > 1) {
            stats[1] = totalCount;

            if (numericCount == 0) {
                return stats;
            }

            if (!Double.isInfinite(sum)) {
                stats[5] = sum;
                stats[0] = sum / numericCount;
            }
            stats[2] = numericCount;
            stats[3] = maxVal;
            stats[4] = minVal;
        }

        return stats;
    }

    /**
     * Id groups 30-37, 38-41, 42-49, 50-59, 60-62, 63-65, 66-70, 71-73, 74-78 and 79 each go to
     * one handler type. Ids 800-802 are handled in this class, and ids of 1000 or more go to
     * SpecialFunction.
     */
    public static void dispatch(FormulaEvaluator evaluator, short funcId, ArrayList<Token> args) {
        // groups the function ids by tens
        switch (funcId * 6554 >> 16) {
            // funcId * 6554 >> 16 equals funcId / 10 for ids from 0 to 16383; e.g. 425 * 6554 =
            // 2785450, and 2785450 >> 16 = 42, so 425 lands in group 42.
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
                // Each handler is built with this evaluator on first use and kept in a field of
                // it, so later calls reuse the same instance.
                ReferenceOpHandler refOpHandler = evaluator.helper;
                if (refOpHandler == null) {
                    refOpHandler = new ReferenceOpHandler(evaluator);
                    evaluator.helper = refOpHandler;
                }
                refOpHandler.evaluate(funcId, args);
                break;
            case 60:
            case 61:
            case 62:
                ReferenceFunctions refFunc = evaluator.evaluator;
                if (refFunc == null) {
                    refFunc = new ReferenceFunctions(evaluator);
                    evaluator.evaluator = refFunc;
                }
                refFunc.dispatchFunction(funcId, args);
                break;
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
                evaluator.refHelper.dispatch(funcId, args); // choice: FunctionCalculator.dispatch's switch holds exactly the ids 420-493 of this group (42-49)
                break;
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
                LogicOpHandler logicOp = evaluator.mathHelper;
                if (logicOp == null) {
                    logicOp = new LogicOpHandler(evaluator);
                    evaluator.mathHelper = logicOp;
                }
                logicOp.evaluate(funcId, args);
                break;
            case 38:
            case 39:
            case 40:
            case 41:
                DateFunctions dateFunc = evaluator.parser;
                if (dateFunc == null) {
                    dateFunc = new DateFunctions(evaluator);
                    evaluator.parser = dateFunc;
                }
                dateFunc.evaluate(funcId, args);
                break;
            case 63:
            case 64:
            case 65:
                AggregateEvaluator aggEval = evaluator.funcEvaluator;
                if (aggEval == null) {
                    aggEval = new AggregateEvaluator(evaluator);
                    evaluator.funcEvaluator = aggEval;
                }
                // Only this group also receives the active binder from DocumentRegistry.
                aggEval.evaluate(DocumentRegistry.getActiveBinder(), funcId, args);
                break;
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
                TextFunctions textFunc = evaluator.paramInfo;
                if (textFunc == null) {
                    textFunc = new TextFunctions(evaluator);
                    evaluator.paramInfo = textFunc;
                }
                textFunc.callFunction(funcId, args);
                break;
            case 71:
            case 72:
            case 73:
                CellInfoFunction infoFunc = evaluator.functionRunner;
                if (infoFunc == null) {
                    // The cell-information handler is also given the evaluator's resolver.
                    infoFunc = new CellInfoFunction(evaluator, evaluator.resolver);
                    evaluator.functionRunner = infoFunc;
                }
                infoFunc.evaluate(funcId, args);
                break;
            case 74:
            case 75:
            case 76:
            case 77:
            case 78:
                EngineeringFunctions engFunc = evaluator.stackHelper;
                if (engFunc == null) {
                    engFunc = new EngineeringFunctions(evaluator);
                    evaluator.stackHelper = engFunc;
                }
                engFunc.dispatch(funcId, args);
                break;
            case 79:
                LogicEvaluator logicEval = evaluator.tokenBuilder;
                if (logicEval == null) {
                    logicEval = new LogicEvaluator(evaluator);
                    evaluator.tokenBuilder = logicEval;
                }
                logicEval.evaluateFunction(funcId, args);
                break;
            case 80:
                // Only 800, 801 and 802 act in group 80; 803 to 809 do nothing.
                if (funcId == 800) {
                    makeRangeReference(evaluator, args);
                } else if (funcId == 801) {
                    popFirstArg(evaluator, args);
                } else if (funcId == 802) {
                    applyFormula(evaluator, args);
                }
                break;
            default:
                // Any other unmatched id, such as one below 300, returns without storing a result
                // or pushing an error.
                if (funcId >= 1000) {
                    SpecialFunction specialFunc = evaluator.arrayHelper;
                    if (specialFunc == null) {
                        specialFunc = new SpecialFunction(evaluator);
                        evaluator.arrayHelper = specialFunc;
                    }
                    specialFunc.evaluate(funcId, args);
                }
                break;
        }
    }

}
