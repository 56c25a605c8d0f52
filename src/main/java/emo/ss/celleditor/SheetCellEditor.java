package emo.ss.celleditor;

import android.view.View;

import com.android.a.a.ae;
import com.android.a.a.g;

import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.CaretListener;
import app.table.action.EditorControl;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.format.NumberFormatParser;
import emo.commonkit.format.NumberFormatter2;
import emo.commonkit.format.NumberParser;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.doors.object.FormulaCommonError;
import emo.doors.settings.AppSettings;
import emo.main.MainApp;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.STWordCache;
import emo.simpletext.control.WordSource;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import emo.ss.beans.formulabar.FormulaBar;
import emo.ss.beans.formulabar.FormulaBarViewInteractive;
import emo.ss.explain.DataValidator;
import emo.ss.embed.SheetControl;
import emo.ss.formula.FormulaFormatter;
import emo.ss.layout.ElementOps;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.h.edit.SheetEditWord;
import emo.ss.h.edit.SheetFormatControl;
import emo.ss1.attr.AttrOps;
import emo.style.TextStyle;
import emo.system.ErrorLog;
import emo.system.ViewSettings;
import emo.wp.funcs.autocorrect.AutoCorrectHandler;
import emo.wp.model.AttributeTextBuilder;

/**
 * 单元格编辑器：在工作表单元格上打开富文本编辑框，并同步宽度、对齐与字体属性。
 */
public class SheetCellEditor extends EventSourceBase implements View.OnFocusChangeListener, CaretListener, emo.book.model.CellEditor {
    protected static boolean percentInput;
    protected static boolean percentEnabled;
    private byte valueType;
    private boolean overwriteMode;
    private SheetEditWord richEditor;
    private TextEditor editBox;
    private TextStyle styleAttr;
    private int editRow;
    private int editColumn;
    private boolean attrsChanged;
    private boolean dirty;
    private TextStyle attrSnapshot;
    private SheetControl sheetControl;
    private Workbook sheetModel;
    private SheetView activeSheet;
    private int row;
    private int column;
    private CellRange mergedRange;
    private boolean ready = true;
    private boolean visible = true;
    private int wrapTextType;
    private float maxWidth = 1f;
    private String savedState;
    private STAttrStyleManager styleManager;
    private SimpleAttributeSet sectionAttr = new SimpleAttributeSet(new short[0]);
    private SimpleAttributeSet paraAttr = new SimpleAttributeSet(new short[0]);
    private SimpleAttributeSet charAttr = new SimpleAttributeSet(new short[0]);

    public SheetCellEditor(SheetControl control, DoorsRecord record) {
        SheetFormatControl spreadSheetHeaderFormatControl = new SheetFormatControl(null, record.getAttributeTable(), record, 7, (byte) -1);
        editBox = spreadSheetHeaderFormatControl;
        richEditor = (SheetEditWord) spreadSheetHeaderFormatControl.getEWord();
        styleManager = richEditor.getDocument().getAttributeStyleManager();
        richEditor.setViewBackground(g.c);
        richEditor.addCaretListener(this);
    }

    /**
     * 计算单元格合并后的实际像素宽度。
     */
    private float scaleToFit(SheetView sheet, CellRange range, float baseWidth, ae bounds) {
        int startCol = range.getStartColumn();
        int endCol = range.getEndColumn();
        float totalWidth = 0;
        for (int col = startCol; col <= endCol; col++) {
            totalWidth = totalWidth + (sheet.isColumnVisible(col) ? 0 : sheet.getColumnWidth(col));
        }
        return baseWidth * (bounds.c / (totalWidth * baseWidth));
    }

    /**
     * 根据对齐方式索引与文本属性计算段落对齐类型。
     */
    private static int mapAlignType(byte alignType, TextStyle frame) {
        if (alignType == -1 || alignType == 0 || alignType == 1) {
            if (frame == null) {
                return -1;
            }
            if (frame.type == 4 || frame.type == 5) {
                return 1;
            }
            if (frame.type != 6) {
                return frame.type;
            }
        } else if (alignType != 2 && alignType != 3) {
            if (alignType == 4) {
                if (frame != null && frame.type == 5) {
                    return 1;
                }
            } else {
                if (frame == null) {
                    return -1;
                }
                if (frame.type >= 1 && frame.type <= 3) {
                    return (byte) frame.type;
                }
                if (frame.type != 6 && frame.type != 7) {
                    return 0;
                }
            }
        } else {
            if (frame == null) {
                return 1;
            }
            if (frame.type != 2) {
                if (frame.type == 1) {
                    return 1;
                }
                if (frame.type != 6) {
                    return 3;
                }
            }
        }
        return 2;
    }

    private String formulaText(ValueWrapper value) {
        int formulaType = value.getFormulaType();
        String formulaStr = FormulaFormatter.formatFormula(value, activeSheet, row, column);
        // 公式类型为 2 时去掉首尾字符，并同步公式栏光标
        if (formulaType == 2) {
            formulaStr = formulaStr.substring(1, formulaStr.length() - 1);
            int offset = (int) MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().getOffset();
            MainApp.getInstance().getMainControl().formulaBar.setFormula(formulaStr);
            if (offset != 0)
            {
                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setOffset(offset - 1);
            }
            else
            {
                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setOffset(offset);
            }

            return formulaStr;
        }
        return formulaStr;
    }

    private void applyUnderline(int type, g color, boolean enable) {
        if (sheetModel.getSsMainControl().isProtected()) {
            return;
        }
        richEditor.getActionManager().barUnderLine(richEditor, type, color, enable);
        markDirty();
    }

    private void updatePercentFlag(TextStyle frameAttr) {
        if (frameAttr == null || frameAttr.frameText == null
                || !(frameAttr.frameType == 6
                && frameAttr.frameText.endsWith("%")
                || frameAttr.frameType == 11
                && NumberFormatParser.getFormatType(frameAttr.frameText) == 6)) {
            percentInput = false;
            return;
        }
        if (!AppSettings.isSaveOnExit())
        {
            percentEnabled = false;
        }
        else
        {
            percentEnabled = true;
        }
        percentInput = true;
    }

    private void applyAttributes(TextEditor target, TextStyle frameAttr, byte alignType, int width, int height, boolean applyDefaults) {
        int activeRegionViewID = sheetControl.getActiveRegionViewID();
        int regionWidth = sheetControl.getRegionLength(0, activeRegionViewID);
        int regionHeight = sheetControl.getRegionLength(1, activeRegionViewID);
        int heightClipped = 0;
        if (width / 2 < regionWidth) {
            regionWidth = width;
        }
        if (height / 2 < regionHeight) {
            regionHeight = height;
        } else {
            heightClipped = 1;
        }
        styleManager = richEditor.getDocument().getAttributeStyleManager();
        sectionAttr.setAttributes(new short[0]);
        paraAttr.setAttributes(new short[0]);
        charAttr.setAttributes(new short[0]);
        ContentTypeUtil.applySectionSize(styleManager, sectionAttr, regionWidth / sheetControl.getZoom(), regionHeight / sheetControl.getZoom());
        boolean plainFormat = AttributeUtils.isDefaultSheet(richEditor.getDocument());
        if (frameAttr == null) {
            wrapTextType = 1;
            int viewType = mapAlignType(alignType, frameAttr);
            if (viewType > 0) {
                if (viewType == 1) {
                    styleManager.setParaAlignType(paraAttr, 0);
                } else if (viewType == 2) {
                    styleManager.setParaAlignType(paraAttr, 1);
                } else if (viewType == 3) {
                    styleManager.setParaAlignType(paraAttr, 2);
                }
            }
            return;
        }
        int frameType = frameAttr.type;
        if (frameType == 0 || frameType == 7) {
            int curRow = sheetControl.getActiveRow();
            int curColumn = sheetControl.getActiveColumn();
            Object value = sheetControl.getCellValue(curRow, curColumn);
            if (value instanceof Double || value instanceof Long) {
                styleManager.setParaAlignType(paraAttr, 2);
            } else if (value instanceof Boolean) {
                styleManager.setParaAlignType(paraAttr, 1);
            } else {
                if (frameType == 0) {
                    if (plainFormat) {
                        styleManager.setParaAlignType(paraAttr, 3);
                    } else {
                        styleManager.setParaAlignType(paraAttr, 0);
                    }
                } else {
                    styleManager.setParaAlignType(paraAttr, 7);
                }
            }
        }

        if (!plainFormat) {
            if (frameAttr.hasRotation) {
                styleManager.setParaLeftIndent(paraAttr, (frameAttr.rotation * 28 / MeasureUtil.pixelsPerPoint));
            }
            if (frameAttr.hasScale) {
                styleManager.setParaRightIndent(paraAttr, (frameAttr.scale * 28 / MeasureUtil.pixelsPerPoint));
            }
        }
        if (applyDefaults) {
            if (frameAttr.hasFontName) {
                styleManager.setLatinName(charAttr, frameAttr.fontName);
            }
            if (FontFileParseKit.isCJKFont(frameAttr.fontName)) {
                styleManager.setAsiaName(charAttr, frameAttr.fontName);
            }
            if (FontFileParseKit.isArabicFont(frameAttr.fontName)) {
                styleManager.setComplexTextName(charAttr, frameAttr.fontName);
            }
            if (frameAttr.hasFontSecondary) {
                styleManager.setReplaceFontName(charAttr, frameAttr.fontSecondary);
            }
        }
        styleManager.setDirection(paraAttr, frameAttr.charset);
        if (frameAttr.hasFontFamily) {
            styleManager.setComplexTextName(charAttr, frameAttr.fontFamily);
        }
        if (frameAttr.hasFontSize) {
            styleManager.setFontSizeComplexText(charAttr, frameAttr.fontSize);
        }
        styleManager.setFontSize(
                charAttr,
                frameAttr.hasFontSize ? frameAttr.fontSize : sheetModel.getDefAttr().fontSize
        );

        if (frameAttr.hasColor && !containsCustomAttr(target)) {
            styleManager.setFontColor(charAttr, frameAttr.color);
        }
        if (frameAttr.hasFontStyle) {
            if (frameAttr.isBold) {
                styleManager.setBold(charAttr, true);
            }
            if (frameAttr.isItalic) {
                styleManager.setItalic(charAttr, true);
            }
        }
        if (frameAttr.hasTextAlign) {
            if (frameAttr.isAlignRight()) {
                styleManager.setCapsType(charAttr, 2);
            }
            if (frameAttr.isAlignCenter()) {
                styleManager.setCapsType(charAttr, 1);
            }
        }
        if (frameAttr.hasDecoration) {
            if (frameAttr.decoration == 2) {
                styleManager.setScriptType(charAttr, 2);
            } else if (frameAttr.decoration == 1) {
                styleManager.setScriptType(charAttr, 1);
            }
        }
        if (frameAttr.hasAlign && frameAttr.align >= 0) {
            styleManager.setUnderlineType(charAttr, frameAttr.align);
        }
        if (frameAttr.hasBgColor) {
            styleManager.setUnderlineColor(charAttr, frameAttr.bgColor);
        }
        if (frameAttr.hasUnderline) {
            if (frameAttr.underline == 1) {
                styleManager.setStrikeType(charAttr, 1);
            } else if (frameAttr.underline == 2) {
                styleManager.setStrikeType(charAttr, 2);
            }
        }
        if (frameAttr.hasFlagBits) {
            if ((frameAttr.flagBits & 0x1) != 0) {
                styleManager.setShadow(charAttr, true);
            }
            if ((frameAttr.flagBits & 0x4) != 0) {
                styleManager.setEmboss(charAttr, true);
            }
            if ((frameAttr.flagBits & 0x8) != 0) {
                styleManager.setEngrave(charAttr, true);
            }
            if ((frameAttr.flagBits & 0x2) != 0) {
                styleManager.setHollow(charAttr, true);
            }
        }
        SimpleAttributeSet docAttr;
        if (frameAttr.hasTabs) {
            docAttr = new SimpleAttributeSet();
            styleManager.setDocFill(docAttr, frameAttr.tabs);
        } else {
            docAttr = new SimpleAttributeSet();
            styleManager.setDocFill(docAttr, 0);
        }

        richEditor.getDocument().setDocAttributes(docAttr, false);
        int viewType;
        if (heightClipped != 0) {
            viewType = 1;
        } else {
            viewType = sectionAlignOf(frameAttr);
        }

        if (frameType == 1) {
            styleManager.setParaAlignType(paraAttr, 0);
        } else if (frameType == 2) {
            styleManager.setParaAlignType(paraAttr, 1);
        } else if (frameType == 3) {
            styleManager.setParaAlignType(paraAttr, 2);
        }

        if (frameType == 5) {
            styleManager.setParaAlignType(paraAttr, 0);
        } else if (frameType == 7) {
            styleManager.setParaAlignType(paraAttr, 1);
        }

        if (viewType == 1) {
            styleManager.setSectionAlignType(sectionAttr, 0);
        } else if (viewType == 2) {
            styleManager.setSectionAlignType(sectionAttr, 1);
        } else if (viewType == 3) {
            styleManager.setSectionAlignType(sectionAttr, 2);
        } else if (viewType == 4) {
            styleManager.setSectionAlignType(sectionAttr, 3);
        }

        if (frameAttr.keepTogether) {
            wrapTextType = 0;
        } else {
            wrapTextType = 1;
        }
    }

    private void setValueType(Object value) {
        byte type;
        if (value == null) {
            type = -1;
        } else if (value instanceof String) {
            type = 0;
        } else if (value instanceof ComposeElement) {
            type = 1;
        } else if (value instanceof Double) {
            type = 2;
        } else if (value instanceof Long) {
            type = 3;
        } else if (value instanceof Boolean) {
            type = 4;
        } else {
            if (!(value instanceof ValueWrapper)) {
                return;
            }

            type = 5;
        }
        valueType = type;
    }

    private void formatDisplay(Object value, TextStyle frameAttr, int type) {
        if (type == -1) {
            return;
        }
        if (type == 1 || type == 5) {
            return;
        }
        if (frameAttr.frameType == 9) {
            return;
        }

        boolean allText = AppSettings.isAllTextShown(sheetModel.getParent());
        double number;
        String formatted;
        int spaceIndex;
        if (type == 2) {
            if (value instanceof FormulaCommonError) {
                value.toString();
                return;
            }

            number = (Double) value;
            if (frameAttr.frameType == 5 && number >= (double) 0 && number < (double) 1) {
                formatted = FormatterFactory.formatWithCode(number, frameAttr.frameType, frameAttr.frameText, allText);
                spaceIndex = formatted.indexOf(32);
                if (spaceIndex < 0 || spaceIndex >= formatted.length() - 1) {
                    return;
                }
                formatted.substring(spaceIndex + 1);
                return;
            }
        } else {
            if (type != 3) {
                boolean parse = true;
                try {
                    if (type == 0) {
                        int length = ((String) value).length();

                        char last = ((String) value).charAt(length - 1);
                        if (last == 'd' || last == 'f' || last == 'D' || last == 'F' || last == '\n') {
                            parse = false;
                        } else {
                            if (styleAttr != null && styleAttr.breakFlag) {
                                parse = false;
                            }
                        }
                    }

                    if (parse) {
                        double parsed = NumberFormatter2.parseNumber(value.toString());
                        // 排除 NaN
                        if (parsed == parsed) {
                            FormatterFactory.formatWithCode(parsed, frameAttr.frameType, frameAttr.frameText, allText);
                            return;
                        }
                    }

                    return;
                } catch (Exception e) {
                    return;
                }
            }
            if (value instanceof Long) {
                number = ((Long) value).doubleValue();
            } else {
                number = (double) 0;
            }

            if (number == (double) 0 && frameAttr.frameType == 5) {
                formatted = FormatterFactory.formatWithCode(number, frameAttr.frameType, frameAttr.frameText, allText);
                spaceIndex = formatted.indexOf(32);
                if (spaceIndex < 0 || spaceIndex >= formatted.length() - 1) {
                    return;
                }
                formatted.substring(spaceIndex + 1);
                return;
            }
        }

        FormatterFactory.formatWithCode(number, frameAttr.frameType, frameAttr.frameText, allText);
    }

    private void setEditorValue(Object valueIn, TextStyle frameAttr, TextStyle textStyle, byte valueType, int width, int height) {
        boolean fullStyle = true;
        Paragraph element;
        Object display = valueIn;
        if (valueIn instanceof Paragraph) {
            if (!frameAttr.breakFlag) {
                element = (Paragraph) valueIn;
                markDirty();
                fullStyle = false;
            } else {
                SimpleAttributeSet quoteAttr = new SimpleAttributeSet();
                element = (Paragraph) valueIn;
                ElementOps.insertQuote(activeSheet, element, quoteAttr);
            }
        } else if (valueIn instanceof String) {
            if (!frameAttr.breakFlag) {
                element = ElementOps.createTextCell(activeSheet, (String) valueIn);
            } else {
                String quoted = '\'' + (String) valueIn;
                element = ElementOps.createTextCell(activeSheet, quoted);
            }
        } else if (valueIn instanceof ValueWrapper) {
            String formula = formulaText((ValueWrapper) valueIn);
            element = ElementOps.createTextCell(activeSheet, formula);
        } else {
            double number;
            String text;
            if (!(valueIn instanceof Boolean) && !(valueIn instanceof Double) && !(valueIn instanceof Long)) {
                if (valueIn instanceof FormulaCommonError) {
                    text = valueIn.toString().toUpperCase();
                    element = ElementOps.createTextCell(activeSheet, text);
                } else {
                    element = null;
                }
            } else {
                boolean allText = AppSettings.isAllTextShown(sheetModel.getParent());
                String formatCode = frameAttr.frameText;
                byte numberKind = -1;
                if (valueIn instanceof Double) {
                    numberKind = 0;
                }

                if (valueIn instanceof Long) {
                    numberKind = 1;
                }

                int formatType = frameAttr.frameType;
                int spaceIndex;
                String formatted;
                if (numberKind == 0) {
                    number = (Double) valueIn;
                    if (formatType == 5
                            && number >= (double) 0
                            && number < (double) 1) {
                        formatted = FormatterFactory.formatWithCode(number, formatType, formatCode, allText);
                        display = formatted;
                        spaceIndex = formatted.indexOf(32);
                        if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
                            display = formatted.substring(spaceIndex + 1);
                        }
                    } else {
                        display = FormatterFactory.formatWithCode(number, formatType, formatCode, allText);
                    }
                } else if (numberKind == 1) {
                    number = ((Long) valueIn).doubleValue();
                    if (number == (double) 0 && formatType == 5) {
                        formatted = FormatterFactory.formatWithCode(number, formatType, formatCode, allText);
                        display = formatted;
                        spaceIndex = formatted.indexOf(32);
                        if (spaceIndex >= 0 && spaceIndex < formatted.length() - 1) {
                            display = formatted.substring(spaceIndex + 1);
                        }
                    } else {
                        display = FormatterFactory.formatWithCode(number, formatType, formatCode, allText);
                    }
                }

                text = display.toString().toUpperCase();
                element = ElementOps.createTextCell(activeSheet, text);
            }
        }

        editBox.changeRange(element, false);
        applyAttributes(editBox, frameAttr, valueType, width, height, fullStyle);
        editBox.setWrapTextType(wrapTextType);
        String fontName = activeSheet.getWorkbook().getDefAttr().fontName;
        float fontSize = activeSheet.getWorkbook().getDefAttr().fontSize;
        if (frameAttr.hasFontName) {
            fontName = frameAttr.fontName;
        } else if (frameAttr.hasFontFamily) {
            fontName = frameAttr.fontFamily;
        }

        if (frameAttr.hasFontSize) {
            fontSize = frameAttr.fontSize;
        }

        int[] digitSize = CellTextUtil.measureDigitSize(fontName, fontSize);
        float leftMargin = (int) (digitSize[1] / 2 * 100 / MeasureUtil.pixelsPerPoint) * MeasureUtil.pixelsPerPoint / 100.0F;
        int digitHeight = digitSize[1];
        float rightMargin = (float) digitHeight - leftMargin;
        STAttrStyleManager manager = ((STWord) editBox.getEditor()).getDocument().getAttributeStyleManager();
        short[] margins = new short[4];
        margins = manager.setAboveMargin(margins, 0.0F / MeasureUtil.pixelsPerPoint);
        margins = manager.setBelowMargin(margins, 0.0F / MeasureUtil.pixelsPerPoint);
        margins = manager.setLeftMargin(margins, leftMargin / MeasureUtil.pixelsPerPoint);
        margins = manager.setRightMargin(margins, rightMargin / MeasureUtil.pixelsPerPoint);
        manager.setSectionMargin(sectionAttr, margins);
        editBox.changeVerAlignType(sectionAttr);
        editBox.setValue(element, 0.0, sectionAttr, paraAttr, charAttr, true);
        if (textStyle != null) {
            applyAttributes(editBox, textStyle, valueType, width, height, true);
            editBox.setValue(element, 0.0, null, null, charAttr, false);
        }
    }

    private boolean containsCustomAttr(TextEditor textEditor) {
        if (textEditor == null) {
            return false;
        }

        Document2 document = textEditor.getEWord().getDocument();
        ComposeElement range = textEditor.getRange();
        int startRow = range.getStartParaRow(document);
        int endRow = range.getEndParaRow(document);
        DoorsRecord sheet = range.getSheet();

        for (int row = startRow; row < endRow; ++row) {
            Object[] cells = sheet.getRow(row);
            int length = sheet.getRowLength(row);
            if (this.hasAttrInRange(cells, length, document)) {
                return true;
            }
        }

        return false;
    }

    private boolean hasAttrInRange(Object[] cells, int length, Document2 document) {
        if (length <= 1) {
            return false;
        } else {
            for (int i = 1; i < length; ++i) {
                Object cell = cells[i];
                if (cell == null) {
                    break;
                }

                AttributeSet2 attrs = ((TextLeafElement) cell).getAttributes();
                if (AttributeTextBuilder.hasAttribute(attrs, -303, document)) {
                    return true;
                }
            }

            return false;
        }
    }

    private static int sectionAlignOf(TextStyle frame) {
        if (frame == null) {
            return -1;
        } else {
            return frame.textDirection >= 0 && frame.textDirection <= 2 ? frame.textDirection + 1 : 0;
        }
    }

    private void changeFontSizeByList(boolean increase) {
        richEditor.getActionManager().barChangeFontSizeByList(richEditor, increase);
        richEditor.startViewEvent();
        markDirty();
        invalidateView();
        int fontSize = currentFontSize();
        float current = ViewSettings.instance.scale;
        if (current != fontSize) {
            ViewSettings.instance.scale = fontSize;
        }

    }

    /**
     * 编辑模式下按工作表视图重新计算编辑框的最大宽度。
     */
    private void refreshWidthFromSheet() {
        boolean plainFormat = AttributeUtils.isDefaultSheet(richEditor.getDocument());
        this.styleAttr = AttrOps.getLibAttr(this.sheetModel.getLibSet(), this.activeSheet, this.row, this.column);
        if (this.styleAttr == null) {
            this.styleAttr = this.sheetModel.getStandardAttribute();
        }

        CellRange range = SheetLayoutUtil.findRangeAt(this.activeSheet, this.row, this.column);
        boolean merged;
        if (range != null) {
            merged = true;
        } else {
            merged = false;
        }

        int activeSheetViewID = this.sheetControl.getActiveSheetViewID();
        int viewType = ((emo.ss1.SheetView) this.sheetControl.getActiveSheet()).getSheetViewInfo(activeSheetViewID).getViewType();
        int activeRegionViewID = this.sheetControl.getActiveRegionViewID();
        int regionStartColumn = this.sheetControl.getRegionStartColumn(activeRegionViewID);
        int cornerOffset = (int) this.sheetControl.getCorner().getBounds().getY();
        int viewWidth = this.sheetControl.getViewWidth();
        Object value = this.sheetControl.getCellValue(this.row, this.column);

        int valueKind;
        if (value instanceof Double || value instanceof Long) {
            valueKind = 0;
        } else if (value instanceof Boolean) {
            valueKind = 1;
        } else {
            valueKind = 2;
        }

        int width;
        if (!this.styleAttr.keepTogether || this.styleAttr.leading != 0) {
            if (this.styleAttr.type != 1 && this.styleAttr.type != 4
                    && (plainFormat || this.styleAttr.type != 0 || valueKind != 2)) {
                if (this.styleAttr.type != 2 && this.styleAttr.type != 7 && valueKind != 1 && this.styleAttr.type != 6) {
                    float limit;
                    if (this.styleAttr.type != 3 && valueKind != 0
                            && (!plainFormat || this.styleAttr.type != 0 || valueKind != 2)) {
                        if (this.styleAttr.type != 5) {
                            return;
                        }

                        limit = this.sheetControl.getColumnWidth(this.column);
                    } else {
                        if (merged) {
                            int fitWidth = this.activeSheet.getFitWidth(activeSheetViewID);
                            if (this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > fitWidth) {
                                this.editBox.setMaxWidth(fitWidth / this.sheetControl.getZoom());
                                this.editBox.setWrapTextType(1);
                                return;
                            }
                        }
                        int available = viewWidth
                                - this.sheetControl.getColumnOffset(activeRegionViewID, range == null ? this.column : range.getStartColumn(), true)
                                + cornerOffset;
                        limit = available - 2;
                    }

                    this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                } else {
                    int startColumn = this.sheetControl.getRegionStartColumn(activeRegionViewID);
                    int endColumn = this.sheetControl.getRegionEndColumn(activeRegionViewID);
                    int activeColumn = this.sheetControl.getActiveColumn();
                    int rightSpace;
                    int cellWidth;
                    if (merged) {
                        int fitWidth = this.activeSheet.getFitWidth(activeSheetViewID);
                        if (this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > fitWidth) {
                            this.editBox.setMaxWidth(fitWidth / this.sheetControl.getZoom());
                            this.editBox.setWrapTextType(1);
                            return;
                        }

                        if (range.getStartColumn() - startColumn < endColumn - range.getEndColumn()) {
                            int extra = startColumn > range.getStartColumn() ? startColumn - startColumn : range.getStartColumn() - startColumn;
                            this.editBox.setMaxWidth((this.sheetControl.getColumnsWidth(startColumn, range.getEndColumn() + extra) - 2) / this.sheetControl.getZoom());
                        } else {
                            int regionWidth = this.sheetControl.getRegionWidth(activeRegionViewID);
                            int nextColumn;
                            if (range.getEndColumn() > endColumn) {
                                nextColumn = endColumn + 1;
                            } else {
                                nextColumn = range.getEndColumn() + 1;
                            }
                            int nextOffset = this.sheetControl.getColumnOffset(activeRegionViewID, nextColumn, false);
                            rightSpace = regionWidth - nextOffset;
                            cellWidth = range.getEndColumn() > endColumn
                                    ? this.sheetControl.getColumnsWidth(range.getStartColumn(), endColumn)
                                    : this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                            width = (rightSpace + cellWidth / 2) * 2;
                            this.editBox.setMaxWidth(width / this.sheetControl.getZoom());
                        }
                    } else {
                        int leftColumns = activeColumn - startColumn;
                        if (leftColumns < endColumn - activeColumn) {
                            this.editBox.setMaxWidth(this.sheetControl.getColumnsWidth(startColumn, activeColumn + leftColumns) / this.sheetControl.getZoom());
                        } else {
                            rightSpace = this.sheetControl.getRegionWidth(activeRegionViewID)
                                    - this.sheetControl.getColumnOffset(activeRegionViewID, activeColumn + 1, false);
                            cellWidth = this.sheetControl.getColumnsWidth(activeColumn, activeColumn);
                            width = (rightSpace + cellWidth / 2) * 2;
                            this.editBox.setMaxWidth(width / this.sheetControl.getZoom());
                        }
                    }
                }
            } else {
                if (viewType != 0) {
                    int leftWidth;
                    int cellWidth;
                    if (merged) {
                        leftWidth = this.sheetControl.getColumnPosition(this.column) - this.sheetControl.getColumnPosition(regionStartColumn);
                        cellWidth = this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                    } else {
                        leftWidth = this.sheetControl.getColumnPosition(this.column) - this.sheetControl.getColumnPosition(regionStartColumn);
                        cellWidth = this.sheetControl.getColumnsWidth(this.column, this.column);
                    }
                    width = leftWidth + cellWidth;
                } else {
                    if (merged) {
                        int fitWidth = this.activeSheet.getFitWidth(activeSheetViewID);
                        if (this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > fitWidth) {
                            this.editBox.setMaxWidth(fitWidth / this.sheetControl.getZoom());
                            this.editBox.setWrapTextType(1);
                            return;
                        }
                    }

                    width = this.sheetControl.getRegionEndColumn(activeRegionViewID) != 255
                            ? this.sheetControl.getColumnOffset(activeRegionViewID, (merged ? range.getEndColumn() : this.column) + 1, true) - cornerOffset - 1
                            : this.sheetControl.getColumnOffset(activeRegionViewID, 256, true) - this.sheetControl.getColumnOffset(activeRegionViewID, this.column, true);
                }

                this.editBox.setMaxWidth(width / this.sheetControl.getZoom());
            }
        } else {
            width = range != null
                    ? this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn())
                    : this.sheetControl.getColumnWidth(this.column);
            this.editBox.setMaxWidth(width / this.sheetControl.getZoom());
        }

        this.editBox.setWrapTextType(1);
    }

    /**
     * 获取光标处文字的字号。
     */
    private int currentFontSize() {
        EditorControl caret = richEditor.getCaret();
        Document2 document = richEditor.getDocument();
        long start = Math.min(caret.getOffset(), caret.getMark());
        AttributeSet2 attributes = document.getLeaf(start).getAttributes();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        return (int) manager.getFontSize(attributes);
    }

    @Override
    public View createView(PivotModel pivotModel, Object value, boolean removeMode, int index, int row, int column, ae bounds) {
        return this.bindCell(pivotModel, value, removeMode, index, row, column, bounds);
    }

    @Override
    public Object getEditedValue() {
        editBox.clearChangedVerAlignAttr();
        if (percentInput && !this.sheetModel.getSsMainControl().isProtected()) {
            String curText = getText();
            String trimmed = curText.trim();
            if (trimmed != null && trimmed.length() > 1 && trimmed.charAt(0) == '.') {
                try {
                    trimmed = trimmed.substring(1);
                    Integer.parseInt(trimmed);
                    curText += "%";
                    this.insertText(curText);
                } catch (NumberFormatException nfe) {
                }
            }
        }

        Paragraph element = editBox.getValue();
        if (element instanceof TextLeafElement) {
            Paragraph paragraph = (Paragraph) element;
            return CellTextUtil.deepClone(element);
        } else {
            ComposeElement composeElement = (ComposeElement) element;
            return composeElement.clone(activeSheet.getDoors(), composeElement.getRangeRow(),
                    activeSheet.getDoors(), composeElement.getRangeRow(), 0);
        }
    }

    public void setCaretPosition(int position) {
        Document2 doc = richEditor.getDocument();
        long offset = getEditStartOffset();
        if (doc != null) {
            if (position > doc.getLength(offset)) {
                position = (int) doc.getLength(offset);
            }
            if (position < 0) {
                position = 0;
            }
            EditorControl caret = richEditor.getCaret();
            caret.setOffset(offset + position);
            MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setOffset(position);
        }
    }

    public void applyUnderlineAt(int type, g color) {
        applyUnderline(type, color, true);
    }

    public void setFontEffect(int effect, boolean enable) {
        richEditor.getActionManager().setFontEffect(richEditor, effect, enable);
        markDirty();
        invalidateView();
    }

    public void setUnderline(g color) {
        applyUnderline(-1, color, true);
    }

    public void updateFormulaBar(WordSource event) {
        if (richEditor != null) {
            String ss = richEditor.getText();

            String s = ss.substring(0, ss.length() - 1);
            if (s.length() > 0 && SheetLayoutUtil.isFormulaPrefix(s.charAt(0))) {
                FormulaBarViewInteractive formulaBarViewInteractive =
                        MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
                // 公式栏视图未显示或公式为空时，弹出公式栏对话框。
                if (formulaBarViewInteractive == null ||
                        !formulaBarViewInteractive.isShowing() ||
                        FormulaBar.formula == null) {
                    sheetControl.getCellEditor().getWord().getCaret().setVisible(false);
                    MainApp.getInstance().getMainControl().getFormulaBar().showFormulaBarDialog(s);
                } else {
                    // s 是不是 formulaBar 上的公式。
                    if (s.equals(FormulaBar.formula.getText())) {
                        long offset = event.getStart();
                        long offset1 = sheetControl.getCellEditor().getEditStartOffset();
                        FormulaBar.formula.getCaret().setOffset(offset - offset1);
                    } else {
                        sheetControl.getCellEditor().getWord().getCaret().setVisible(false);
                        MainApp.getInstance().getMainControl().getFormulaBar().showFormulaBarDialog(s);
                    }
                }
            } else {
                FormulaBarViewInteractive formulaBarViewInteractive =
                        MainApp.getInstance().getMainControl().getFormulaBar().getFormulaBarViewInteractive();
                long offset = sheetControl.getCellEditor().getWord().getCaret().getOffset();
                long offset1 = sheetControl.getCellEditor().getEditStartOffset();
                formulaBarViewInteractive.setText(s);
                formulaBarViewInteractive.showBtn();
                FormulaBar.formula.getCaret().setOffset(offset - offset1);
            }
        }
    }

    public void insertText(String startText) {
        if (startText.endsWith("\r")) {
            startText = startText.substring(0, startText.length() - 1);
        }
        long offset = getEditStartOffset();
        try {
            long offset2 = offset + this.richEditor.getText().length() - 1;

            AttributeSet2 inputAttributes = richEditor.getInputAttributes();

            richEditor.initActiveCompoundEdit();
            richEditor.replaceSelection(startText, offset, offset2, inputAttributes);
            richEditor.startViewEvent();
            if (startText.trim().endsWith(")")) {
                richEditor.getCaret().setOffset(offset + startText.trim().length() - 1);
            } else {
                richEditor.getCaret().setOffset(offset + startText.trim().length());
            }
            richEditor.fireUndoableEditUpdate(CommandLabels.TYPING_ALT);
            if (startText.endsWith("\r")) {
                startText = startText.substring(0, startText.length() - 1);
            }
            MainApp.getInstance().getMainControl().formulaBar.setFormula(startText);
            richEditor.stopViewEvent();
            richEditor.repaint();
            sheetControl.refresh();
        } catch (Exception e) {
            ErrorLog.logError("SS036030", e);
        }

    }

    public void setOverwrite(boolean overwrite) {
        overwriteMode = overwrite;
        sheetModel.getSsMainControl().setStatusText(overwrite ? "\u6539\u5199" : "");
        richEditor.setOverwrite(overwrite);
    }

    public STWord bindCell(PivotModel event, Object value, boolean removeMode, int index, int row, int column, ae bounds) {
        Object displayValue = value;
        dirty = false;
        sheetControl = (SheetControl) event;
        sheetModel = sheetControl.getModel();
        SheetView newActiveSheet = sheetControl.getActiveSheet();
        if (this.activeSheet != newActiveSheet) {
            this.activeSheet = newActiveSheet;
            this.editBox.setCellObjectSheet(newActiveSheet.getDoors());
            this.richEditor = (SheetEditWord) this.editBox.getEWord();
            this.styleManager = this.richEditor.getDocument().getAttributeStyleManager();
            richEditor.addCaretListener(this);
        }

        g bg = (!AppSettings.isFullScreen() || EditUndoHelper.isFormatPaintingLocked())
                ? g.c
                : AppSettings.getHighlightColor();
        richEditor.setBackgroundColor(bg.d());

        if (!removeMode && row >= 0) {
            mergedRange = SheetLayoutUtil.findRangeAt(activeSheet, row, column);
            if (mergedRange != null) {
                row = mergedRange.getEndRow() + 1;
            } else {
                row++;
            }

        }

        savedState = ViewSettings.instance.label;
        TextStyle paintAttr = sheetModel.getViewPaintAttribtue(activeSheet, row, column, null);
        TextStyle conditionalAttr = sheetModel.getViewConditionalAttribtue(activeSheet, row, column, null);
        this.maxWidth = activeSheet.getDefaultWidth()
                * Math.min(activeSheet.getZoomX(), activeSheet.getZoomY());
        this.editRow = row;
        this.editColumn = column;
        this.mergedRange = SheetLayoutUtil.findRangeAt(activeSheet, row, column);
        if (mergedRange != null) {
            this.row = mergedRange.getStartRow();
            this.column = this.mergedRange.getStartColumn();

            this.maxWidth = scaleToFit(this.activeSheet, this.mergedRange, this.maxWidth, bounds);
        } else {
            this.row = row;
            this.column = column;
        }

        setValueType(value);
        if (valueType == 1) {
            if (value instanceof FormulaCommonError) {
                displayValue = value.toString();
            } else {
                ComposeElement valueElem = (ComposeElement) value;
                displayValue = valueElem.clone(activeSheet.getDoors(), valueElem.getRangeRow(),
                        activeSheet.getDoors(), valueElem.getRangeRow(), 0);
            }
        }
        updatePercentFlag(paintAttr);
        formatDisplay(displayValue, paintAttr, valueType);
        setEditorValue(displayValue, paintAttr, conditionalAttr, valueType, bounds.c, bounds.d);
        setOverwrite(false);

        return richEditor;
    }

    @Override
    public void update() {
        setOverwrite(false);
        fireUpdated();
        ViewSettings.instance.label = savedState;
    }

    public void autoCorrectAt(int type) {
        if (type >= 1) {
            if (!percentInput) {
                AutoCorrectHandler handler = (AutoCorrectHandler) richEditor.getDocument().getHandler(10);
                if (!handler.isNeedCorrect()) {
                    return;
                }
                long offset = richEditor.getCaret().getOffset() + 1;
                String text = richEditor.getText();
                char lastChar = text.charAt(text.length() - 2);
                char correctChar;
                SheetEditWord word;
                if (type == richEditor.getText().length() - 1) {
                    richEditor.initActiveCompoundEdit();
                    if (AutoCorrectHandler.isSpecialCharCorrect(lastChar)) {
                        word = richEditor;
                        offset = word.getCaret().getOffset();
                        correctChar = text.charAt(text.length() - 2);
                    } else {
                        word = richEditor;
                        correctChar = '\u000b';
                    }
                    handler.autoCorrectWord(word, offset, correctChar);
                    if (AutoCorrectHandler.isAutoCorrect()) {
                        if (AutoCorrectHandler.isNeedSetDot()) {
                            richEditor.getCaret().setOffset(richEditor.getCaret().getOffset() + 1);
                        }
                        handler.setIsAutoCorrect(false);
                        richEditor.fireUndoableEditUpdate("\u81ea\u52a8\u66f4\u6b63");
                    }
                }
            }
        }
    }

    public void setFontColor(g color) {
        richEditor.getActionManager().barFontColor(richEditor, color);
        markDirty();
    }

    public void setText(String text) {
        sheetModel.getSsMainControl().setEditStatus(this.activeSheet, 0);
        richEditor.getCaret().setVisible(true);
        insertText(text);
        if(MainApp.getInstance().getMainControl().formulaBar.getFormula() != null)
        {
            if(MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret() != null)
                MainApp.getInstance().getMainControl().formulaBar.getFormula().getCaret().setOffset(text.length() - 1);
        }

    }

    public void setBold(boolean bold) {
        if (sheetModel.getSsMainControl().isProtected()) {
            return;
        }
        richEditor.getActionManager()
                .barBold(richEditor, bold);
        markDirty();
        richEditor.startViewEvent();
    }

    public void clearUnderline(int type) {
        applyUnderline(type, null, true);
    }

    public void setFontSize(String size) {
        richEditor.getActionManager().barFontSize(richEditor, size);
        markDirty();
        invalidateView();
        sheetControl.refresh();
    }

    public void setItalic(boolean italic) {
        if (sheetModel.getSsMainControl().isProtected()) {
            return;
        }
        richEditor.getActionManager()
                .barItalic(richEditor, italic);
        markDirty();
    }

    /**
     * 结束编辑前校验输入；返回 true 表示可以结束编辑。
     */
    @Override
    public boolean notifyChange() {
        String curText = richEditor.getText();
        if (sheetControl == null) {
            setOverwrite(false);
            return true;
        }
        int checkInputStatus = DataValidator.validateAndSet((emo.ss.embed.SheetView) sheetControl, activeSheet,
                curText, -1, -1);
        if (checkInputStatus == -1) {
            MainApp.getInstance().getMainControl().formulaBar.getFormula().selectAll();
            richEditor.getActionManager().editSelectAll(richEditor);
            sheetModel.getSsMainControl().setEditStatus(this.activeSheet, 1);
            return false;
        }
        if (checkInputStatus == 1) {
            this.sheetControl.finishEdit();
            setOverwrite(false);
            return false;
        }

        String text = curText.trim();
        if (percentInput && !sheetModel.getSsMainControl()
                .isProtected()) {
            try {
                double value = NumberParser.parseNumber(text);
                if (!text.endsWith("%") && !Double.isNaN(value)) {
                    if (!AppSettings.isSaveOnExit()) {
                        text = value * 100.0F + "" ;
                    }

                    TextEditor targetBox = ((SheetCellEditor) sheetControl.getCellEditor()).getEditBox();
                    int activeRow = sheetControl.getActiveRow();
                    int activeColumn = sheetControl.getActiveColumn();
                    CellRange mergeRange = SheetLayoutUtil.findRangeAt(activeSheet, activeRow, activeColumn);
                    int cellWidth;
                    int cellHeight;
                    if (mergeRange != null) {
                        cellHeight = sheetControl.getRowsHeight(mergeRange.getStartRow(), mergeRange.getEndRow());
                        cellWidth = sheetControl.getColumnsWidth(mergeRange.getStartColumn(), mergeRange.getEndColumn());
                    } else {
                        cellHeight = sheetControl.getRowsHeight(activeRow, activeRow);
                        cellWidth = sheetControl.getColumnWidth(activeColumn);
                    }
                    text += "%";
                    Document2 doc = richEditor.getDocument();
                    SimpleAttributeSet inputAttributes =
                            (SimpleAttributeSet) ((SheetCellEditor) sheetControl.getCellEditor()).getWord().getInputAttributes();
                    int attrs = doc.getAttributeStyleManager()
                            .addAttrToPool(inputAttributes.getAttributes(doc), 268435470); // the pooled attribute id, as ElementFactory builds text leaves
                    targetBox.setValue(new TextLeafElement(attrs, text, doc), cellWidth, cellHeight, 0.0);
                }
            } catch (NumberFormatException ignored) {
            }
        }

        setValueType(new Object[0]);
        setOverwrite(false);
        return true;
    }

    @Override
    public void caretUpdate(WordSource event) {
        if (richEditor != null) {
            checkVisibility();
            if(MainApp.getInstance().getAppType() == 0)
            {
                updateFormulaBar(event);
            }
            richEditor.fireStatusEvent();
        }
    }

    @Override
    public View getView() {
        return richEditor;
    }

    @Override
    public void dispose() {
        super.dispose();
        sheetControl = null;
        sheetModel = null;
        styleAttr = null;
        mergedRange = null;
        ready = true;
        styleManager = null;
        sectionAttr = null;
        paraAttr = null;
        charAttr = null;
        if (editBox != null) {
            editBox.dispose();
            editBox = null;
        }
        richEditor = null;
        SheetView sheet = activeSheet;
        if (sheet != null && sheet.getDoors() != null) {
            STWordCache.removeWord(activeSheet, 7);
        }
        activeSheet = null;
    }

    @Override
    public STWord getWord() {
        return richEditor;
    }

    @Override
    public long getEditStartOffset() {
        return editBox.getRange().getStartOffset(richEditor.getDocument());
    }

    public TextEditor getEditBox() {
        return editBox;
    }

    public String getText() {
        return richEditor.getText();
    }

    public boolean isOverwrite() {
        return overwriteMode;
    }

    public void invalidateView() {
        richEditor.invalidate();
    }

    public void updateWidth() {
        if (this.sheetControl.isInEditMode()) {
            refreshWidthFromSheet();
            return;
        }
        this.styleAttr = AttrOps.getLibAttr(this.sheetModel.getLibSet(), this.activeSheet, this.row, this.column);
        if (this.styleAttr == null) {
            this.styleAttr = this.sheetModel.getStandardAttribute();
        }

        CellRange range = SheetLayoutUtil.findRangeAt(this.activeSheet, this.row, this.column);
        boolean merged;
        if (range != null) {
            merged = true;
        } else {
            merged = false;
        }
        int regionID;
        if (merged
                && (this.activeSheet.getViewFlags(this.sheetControl.getActiveSheetViewID())
                & 12) != 0) {
            regionID = SheetLayoutUtil.getFreezeRegion((emo.ss.embed.SheetView) this.sheetControl, true,
                    range.getStartColumn(), range.getStartRow());
        } else {
            regionID = this.sheetControl.getActiveRegionViewID();
        }

        int startColumn = this.sheetControl.getRegionStartColumn(regionID);
        int endColumn = this.sheetControl.getRegionEndColumn(regionID);
        ae regionRect = this.sheetControl.getRegionRect(regionID);
        Object value = this.sheetControl.getCellValue(this.row, this.column);

        int valueKind;
        if (value instanceof Double || value instanceof Long) {
            valueKind = 0;
        } else if (value instanceof Boolean) {
            valueKind = 1;
        } else {
            valueKind = 2;
        }

        int regionWidth = regionRect.c;
        if (this.styleAttr.keepTogether) {
            int width = merged
                    ? range.getEndColumn() > endColumn
                    ? regionRect.a + regionRect.c - this.sheetControl.getColumnOffset(regionID, Math.max(startColumn, range.getStartColumn()), true)
                    : Math.min(regionRect.c, this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn()))
                    : this.sheetControl.getColumnWidth(this.column);
            this.editBox.setMaxWidth(width / this.sheetControl.getZoom());
            this.editBox.setWrapTextType(0);
        } else {
            if ((this.styleAttr.type != 0 || valueKind != 2)
                    && this.styleAttr.type != 1 && this.styleAttr.type != 4) {
                if (this.styleAttr.type != 2
                        && this.styleAttr.type != 7
                        && this.styleAttr.type != 6 && valueKind != 1) {
                    if (this.styleAttr.type != 3 && valueKind != 0) {
                        if (this.styleAttr.type != 5) {
                            return;
                        }
                        float limit = this.sheetControl.getColumnWidth(this.column);
                        this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                    } else {
                        if (merged) {
                            if (range.getEndColumn() > endColumn) {
                                int limit = regionRect.a + regionRect.c
                                        - this.sheetControl.getColumnOffset(regionID, Math.max(startColumn, range.getStartColumn()), true) - 1;
                                this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                                this.editBox.setWrapTextType(1);
                                return;
                            }

                            if (this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) > regionRect.c) {
                                int limit = regionRect.c;
                                this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                                this.editBox.setWrapTextType(1);
                                return;
                            }
                        }
                        int firstColumn = this.sheetControl.getRegionStartColumn(regionID);
                        int spanWidth = range == null
                                ? this.sheetControl.getColumnsWidth(firstColumn, this.column)
                                : this.sheetControl.getColumnsWidth(firstColumn, range.getEndColumn());
                        int limit = spanWidth - 2;
                        this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                    }
                } else {
                    if (merged) {
                        if (range.getEndColumn() > endColumn) {
                            int limit = regionRect.a + regionRect.c
                                    - this.sheetControl.getColumnOffset(regionID, Math.max(startColumn, range.getStartColumn()), true);
                            this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                            this.editBox.setWrapTextType(1);
                            return;
                        }

                        if (range.getStartColumn() - startColumn >= endColumn - range.getEndColumn()) {
                            int spread;
                            if (range.getEndColumn() >= endColumn) {
                                spread = regionRect.a + regionRect.c
                                        - this.sheetControl.getColumnOffset(regionID, Math.max(startColumn, range.getStartColumn()), true);
                            } else {
                                int nextOffset = this.sheetControl.getColumnOffset(regionID, range.getEndColumn() + 1, true);
                                spread = (regionRect.a + regionRect.c - nextOffset) * 2
                                        + this.sheetControl.getColumnsWidth(range.getStartColumn(), range.getEndColumn());
                            }
                            float limit = spread;
                            this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                        } else {
                            int extra = startColumn > range.getStartColumn() ? startColumn - startColumn : range.getStartColumn() - startColumn;
                            int limit = this.sheetControl.getColumnsWidth(startColumn, range.getEndColumn() + extra) - 2;
                            this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                        }
                    } else {
                        int leftSpace = this.sheetControl.getColumnOffset(regionID, this.column, true) - regionRect.a;
                        int cellWidth = this.sheetControl.getColumnWidth(this.column);
                        int rightSpace = regionRect.c - leftSpace - cellWidth;
                        if (leftSpace >= rightSpace) {
                            float limit = rightSpace * 2 + cellWidth;
                            this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                        } else {
                            int limit = leftSpace * 2 + cellWidth;
                            this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
                        }
                    }
                }
            } else {
                int limit = regionRect.a + regionRect.c - this.sheetControl.getCellOffset(regionID, this.column, true);
                this.editBox.setMaxWidth(limit / this.sheetControl.getZoom());
            }
            this.editBox.setWrapTextType(1);
        }
    }

    public void checkVisibility() {
        richEditor.getVisibility();
    }

    public void markDirty() {
        dirty = true;
    }

    public TextStyle collectAttributes() {
        if (!dirty) {
            return null;
        }
        richEditor.stopViewEvent();
        attrSnapshot = new TextStyle();
        AttributeSet2 attrs;
        if (CellTextUtil.startsWithQuote(richEditor.getText())) {
            attrs = richEditor.getCharacterAttributes(editBox.getStartOffset() + 1);
        } else {
            attrs = richEditor.getCharacterAttributes(editBox.getStartOffset());
        }
        attrSnapshot.hasFlagBits = true;
        if (styleManager.isHollow(attrs)) {
            attrSnapshot.flagBits = 2;
        }
        if (styleManager.isShadow(attrs)) {
            attrSnapshot.flagBits = 1;
        }
        if (styleManager.isShadow(attrs) && styleManager.isHollow(attrs)) {
            attrSnapshot.flagBits = 3;
        }
        if (styleManager.isEmboss(attrs)) {
            attrSnapshot.flagBits = 4;
        }
        if (styleManager.isEngrave(attrs)) {
            attrSnapshot.flagBits = 8;
        }
        attrSnapshot.setBold(styleManager.isBold(attrs));
        attrSnapshot.setItalic(styleManager.isItalic(attrs));
        attrSnapshot.hasTextAlign = true;
        attrSnapshot.hasColor = true;
        attrSnapshot.hasDecoration = true;
        attrSnapshot.color = styleManager.getFontColor(attrs);
        attrSnapshot.decoration = styleManager.getScriptType(attrs);
        attrSnapshot.hasAlign = true;
        attrSnapshot.hasBgColor = true;
        attrSnapshot.align = styleManager.getUnderlineType(attrs);
        styleManager.getStrikeType(attrs);
        attrSnapshot.hasUnderline = true;
        attrSnapshot.underline = styleManager.getStrikeType(attrs);
        attrSnapshot.hasFontName = true;
        attrSnapshot.hasFontNameEa = true;
        attrSnapshot.fontNameEa = styleManager.getAsiaName(attrs);
        attrSnapshot.fontName = styleManager.getLatinName(attrs);
        if (attrSnapshot.fontName == null) {
            attrSnapshot.fontName = styleManager.getAsiaName(attrs);
        }
        attrSnapshot.hasFontSecondary = true;
        attrSnapshot.fontSecondary = styleManager.getReplaceFontName(attrs);
        attrSnapshot.hasFontFamily = true;
        attrSnapshot.fontFamily = styleManager.getComplexTextName(attrs);
        attrSnapshot.hasFontSize = true;
        attrSnapshot.fontSize = styleManager.getFontSize(attrs);
        attrSnapshot.bgColor = styleManager.getUnderlineColor(attrs);
        attrSnapshot.textAlign = styleManager.getCapsType(attrs);
        richEditor.fireStatusEvent();
        richEditor.startViewEvent();
        attrsChanged = false;
        dirty = false;
        return attrSnapshot;
    }

    @Override
    public void onFocusChange(View editor, boolean hasFocus) {
        View nextView = sheetControl.focusSearch(View.FOCUS_LEFT);
        if (hasFocus) {
            if (!AppSettings.isShowWelcome()) {
                richEditor.clearFocus();
                if (sheetControl != null) {
                    sheetControl.requestFocus();
                }
            }
        } else if (isOverwrite() && nextView == null) {
            setOverwrite(false);
        }
    }

    public void increaseFontSize() {
        changeFontSizeByList(true);
    }

    public void decreaseFontSize() {
        changeFontSizeByList(false);
    }

    public void reset() {
        styleAttr = null;
        maxWidth = 1f;
        sheetControl = null;
        percentInput = false;
        percentEnabled = false;
        attrsChanged = false;
        ready = true;
    }

    public SimpleAttributeSet getCharAttr() {
        return charAttr;
    }
}
