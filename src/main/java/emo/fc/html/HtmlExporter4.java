package emo.fc.html;

import com.java.IntHashtable;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellTextInfos;
import emo.doc.attr.common.ExportConstants;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.codec.DoorsTypeRegistry;
import emo.doors.object.FormulaCommonError;
import emo.fc.convert.ShapeUtil;
import emo.fc.para.FileUtil2;
import emo.main.MainControl;
import emo.ole.convert.UnitConverter;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.ss.autoshape.AutoShapeManager;
import emo.style.DoorRecord;
import emo.style.IntArrayList;
import emo.style.PictureObject;
import emo.style.TextStyle;
import emo.wp.model.AttributeTextBuilder;
import java.util.HashMap;
import java.util.Vector;
import org.dom4j.Element;
import orge.dom4j.io.OutputFormat;
import emo.commonkit.CellTextUtil;
import emo.commonkit.link.FileLink;
import emo.commonkit.link.LinkHandler;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.QName;
import orge.dom4j.tree.DefaultIValue;
import emo.editor.control.EditModel;
import emo.chart.attr.ChartObject;
import emo.chart.control.VChart;
import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import emo.commonkit.image.ImageToFile;
import emo.fc.biff.StyleConverter;
import emo.main.MainApp;
import emo.simpletext.model.STDocument;
import emo.book.attr.style.StyleData;
import emo.commonkit.ImageFileHelper;
import emo.doc.attr.common.ExportConstants;
import emo.fc.biff.sheet.HeaderFooterData;
import emo.fc.biff.NumberFormatHelper;
import emo.ole.convert.PageSettings;
import orge.dom4j.tree.CompoundAttribute;
import emo.commonkit.font.FontNameUtil;
import app.doors.AttrPool;
import app.doors.ImagePictureObject;
import emo.sheet.SheetModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.style.DivList;
import java.io.File;
import app.doors.DoorsObject;
import java.io.FileOutputStream;
import java.util.Arrays;
import orge.dom4j.io.HTMLWriter;
import emo.book.model.DocumentStore;
import emo.doors.settings.AppSettings;
import emo.ss.formula.FormulaFormatter;
import emo.ss.model.data.DefinedName;
import java.io.IOException;
import emo.book.model.Sheet;
import emo.book.model.LibSet;
import emo.commonkit.FillAttrKit;
import app.doors.DoorsModel;
import emo.book.model.LibSet;
import emo.fc.html.HtmlExporter;
import app.doors.SharedAttrLib;
import app.doors.Host; // was emo.fc.model.format.ExtraFormatData: the header/footer data of the sheet pages is StyleConverter
import emo.system.MessageDialog;
import emo.editor.control.SolidObjectEditor;
import emo.commonkit.ChartAttributes;
import emo.simpletext.model.TextRangeElement;
import orge.dom4j.tree.IFElement;
import orge.dom4j.tree.RawText;
import orge.dom4j.tree.SpecialElement;

public class HtmlExporter4 {

    private IntHashtable attrIndexTable;
    private int rowCount;
    private int colCount;
    private CellRange[] cellStyles;
    private Vector<CellRange> mergeRangeList;
    private TextStyle currentStyle;
    private boolean displayFormulas;
    private boolean showGridlines;
    private int columnWidth;
    private int[] columnWidths;
    // outline level per row
    private int[] columnWidths2;
    private boolean insertFlag;
    private AttributeTable sheetAttrLib;
    private boolean cssMode;
    private Vector<TextStyle> fontAttrs;
    private Vector<TextStyle> styleList;
    private int[] rowIndexes;
    private int[] colIndexes;
    private HashMap<Integer, com.android.a.a.g> colorByIndex;
    private TextStyle fontDefault;
    private int dataIndex;
    protected String fileExtension;
    private int currentLevel;
    private boolean stylesExported;
    private Vector<Integer> hiddenRows;
    protected SheetView sheet;
    protected int currentRow;
    protected int colIndex;
    protected int rowSpan;
    protected int colSpan;
    private OutputFormat format;
    private String exportName;
    private int activeSheetIndex;
    private int indentLevel;
    private Workbook workbook;
    private TableCursor styleTable;
    private DoorsRecord sheetModel;
    private int commentCount;
    private IntHashtable2 attrTable;
    private IntHashtable2 fontCache;
    private HtmlExporter3 namespaces;
    private IntArrayList runList;
    private IntHashtable2 commentIndex;
    private int mergeRows;
    private VmlShapeWriter drawingWriter;
    private HashMap<Integer, IntArrayList[]> runsByRow;
    // position in buffer where the row height value starts
    private int heightMark;
    private Document2 document;
    private STAttrStyleManager styleManager;
    private StringBuffer buffer = new StringBuffer();
    private IntHashtable2 attrCache = new IntHashtable2(20);
    private StringBuffer textBuffer = new StringBuffer();
    private HashMap<com.android.a.a.g, String> colorNames;
    private int[][] spanMatrix;
    private com.android.a.a.g[] colorPalette;
    private byte defaultFlags;


    public HtmlExporter4() {
        colorNames = new HashMap();
        spanMatrix = null;
        colorPalette = new com.android.a.a.g[56];
        System.arraycopy(FileUtil2.codeTable, 32, colorPalette, 24, 16);
        defaultFlags = 63;
    }

    /**
     * Recursively takes the widths of the following columns while the next cell can be merged to
     * the right. Each taken width is added to columnWidth, and each taken column adds one to the
     * returned count. Columns past the end of columnWidths use the sheet default row height.
     * Example: a need of 100 with widths 60 and 50 takes both columns, because 100-60 leaves 40
     * and 40-50 goes negative. It returns _mergeIndex+2 and adds 110 to columnWidth.
     */
    private int splitRows(int _docPadded, int _colOffset, int _mergeIndex) {
        if (canMergeRight(currentRow, _colOffset)) {
            int _tableCol = columnWidths.length;
            int _stat = 0;
            int _binder;
            if (_colOffset >= _tableCol) {
                _binder = sheet.getDefaultRowHeight();
            } else {
                _binder = columnWidths[_colOffset];
            }
            _stat = _docPadded - _binder;
            columnWidth += _binder;
            _mergeIndex++;
            if (_stat > 0) {
                _mergeIndex = splitRows(_stat, _colOffset + 1, _mergeIndex);
            }
        }

        return _mergeIndex;
    }

    /**
     * Returns how many leading characters fit in columnWidth, and leaves that prefix in
     * textBuffer. columnWidth is reduced only when the whole string fits. When the text is cut
     * off, columnWidth is left as it was. An empty string returns 0.
     */
    private int fitText(TextStyle _stat, String _isBug) {
        CompositeFont _docInRow2 = FontCache.getFontInfo(CellTextInfos.resolveFont(sheet, _stat)); // choice: getFontInfo(FontFamilyGroup) gives the CompositeFont, as RootTextView:631 and FontGraphics:8140 use it

        textBuffer.setLength(0);
        int _orgRight = 0;
        int _end2 = _isBug.length();
        char _docInRow = 0;

        for (int _tableCol2 = 0; _tableCol2 < _end2; _tableCol2++) {
            _docInRow = _isBug.charAt(_tableCol2);
            _orgRight += _docInRow2.charWidth(_docInRow);
            if (_orgRight > columnWidth) {
                return _tableCol2;
            }
            textBuffer.append(_docInRow);
        }
        columnWidth -= _orgRight;
        return _end2;
    }

    /**
     * Scans visible rows from the bottom up, and each row's columns from right to left. The scan
     * is capped at 1048576 rows and 16384 columns. It widens _tableRow to the column count needed
     * to show overflowing text. _yearInt is the width of one extra column and must not be zero.
     */
    private int computeRowLines(SheetView _sheetView, int _tableRow, int _yearInt) {
        int _alignment;
        TextStyle _cmtAuthor2 = new TextStyle();
        TextStyle _statx = null;
        int[] _isBug = null;
        _alignment = _sheetView.getRowCount();
        int _docInRow = 1048576;
        if (_alignment > _docInRow) {
            _alignment = _docInRow;
        }
        _docInRow = 0;
        int _mergeIndex = 0;
        Object key = null;
        for (; --_alignment >= 0;) {
            if (_sheetView.isRowHidden(_alignment)) {
                continue;
            }
            _docInRow = _sheetView.getColumnCount(_alignment); // choice: the number of values declared in the row (DoorsRecord.getColumnCount), as trimRowCount reads a row's column count before walking its cells
            if (_docInRow > 16384) {
                _docInRow = 16384;
            }
            for (;--_docInRow >= 0;) {
                CellAttribute _cmtRef2 = _sheetView.getCellAt(_alignment, _docInRow);

                if (_cmtRef2 == null) {
                    continue;
                }
                key = _cmtRef2.getCellValue();
                if (key == null) {
                    continue;
                }
                // Only text-like values can spill into neighbouring cells. Other non-null values
                // are skipped, and the scan moves on leftward.
                if ((key instanceof String) || (key instanceof ComposeElement) || (key instanceof ValueWrapper)) {
                    _statx = (TextStyle) attrTable.get(_cmtRef2.getAttrIndex());
                    if (null == _statx) {
                        _statx = _cmtAuthor2;
                    }
                    // Indented, kept-together, or type 3 cells do not overflow. The break leaves
                    // only this row's column loop; the scan goes on with the row above.
                    if (_statx.indent || _statx.keepTogether || 3 == _statx.type) {
                        break;
                    }
                    _mergeIndex = emo.ss1.attr.RowHeightCalc.getAutoFitWidth(_sheetView, _alignment, _docInRow, false); // choice: the width needed to show one cell's text (RowHeightCalc doc comment), measured against the column width below; lead-approved round 101

                    _mergeIndex -= columnWidths[_docInRow];
                    if (_mergeIndex > 0) {
                        // Overflow is turned into extra whole columns, plus one for the partial
                        // column and one for the zero-based index. Example: extent 250, width 100,
                        // _yearInt 64, column 3 gives 150/64=2, so 2+1+3+1=7.
                        _mergeIndex = (_mergeIndex / _yearInt) + 1 + _docInRow + 1;
                        if (_mergeIndex > _tableRow) {
                            _tableRow = _mergeIndex;
                        }
                        break;
                    }
                    if ((++_docInRow) > _tableRow) {
                        _tableRow = _docInRow;
                    }
                    // The shape extent is computed once and reused for every later row. Columns
                    // holding shapes are then always counted.
                    if (_isBug == null) {
                        _isBug = ((AutoShapeManager) _sheetView.getShapeManager()).computeExtent();
                    }
                    if (_isBug[1] + 1 > _tableRow) {
                        _tableRow = _isBug[1] + 1;
                    }
                    break;
                }

            }
        }
        return _tableRow;
    }

    /**
     * Writes the row attributes and builds the row's CSS into the shared buffer. It returns the
     * height used. A style alignment of zero or below falls back to _tableCol2.
     */
    private int writeRowHeight(Element _tableRow, int _orgElseNot1, CellStyle _pageNo, int _tableCol2) {
        buffer.setLength(0);

        int _changedBug;

        // Outline level is written only for rows inside the columnWidths2 array that have a
        // positive level.
        if (null != columnWidths2 && currentRow < columnWidths2.length && columnWidths2[currentRow] > 0) {
            buffer.append("mso-outline-level" + ":");
            buffer.append(columnWidths2[currentRow]);
            buffer.append(';');
        }

        if (null != _pageNo) {
            _changedBug = _pageNo.getAlignment();
            if (_changedBug <= 0) {
                _changedBug = _tableCol2;
            }
            if (_orgElseNot1 >= 0) {
                _tableRow.addAttribute("class", styleClassName((TextStyle) attrTable.get(_orgElseNot1), false));
            }

            if (_pageNo.isLocked()) {
                buffer.append("mso-height-source:userset;");
            }
            // Rows flagged this way are written hidden with height 0. The real height is kept as
            // mso-height-alt, but only when it differs from the default.
            if (_pageNo.isWrapped()) {
                buffer.append("display:none");
                _tableRow.addAttribute("height", "0");
                if (_changedBug != _tableCol2) {
                    buffer.append(';');
                    buffer.append("mso-height-alt:");
                    buffer.append(numberToString(_changedBug));
                    buffer.append("pt");
                }
            } else {
                _tableRow.addAttribute("height", numberToString(_changedBug));
                // heightMark records where the height number starts in buffer, so the number can
                // be found and replaced after more CSS is appended.
                heightMark = buffer.length();
                buffer.append(Double.toString(UnitConverter.fromInt(_changedBug)));
                buffer.append("pt");
            }
        } else {
            _tableRow.addAttribute("height", numberToString(_changedBug = _tableCol2));
            heightMark = buffer.length();
            buffer.append(Double.toString(UnitConverter.fromInt(_changedBug)));
            buffer.append("pt");
        }

        return _changedBug;
    }

    /**
     * Returns the style index of the first range holding the current cell, or the passed-in index
     * when no range matches. Each entry holds either a CellRange array at slot 6, or a start row,
     * start column, height and width at slots 1 to 4. Example: row 5, col 2, height 3, width 4
     * covers rows 5..7 and cols 2..5.
     */
    private int findSpanStyle(Element _tableRow, Vector<Object[]> _tableCol2, int _tableCol) {
        Object _cmtList = null;
        int _cmtRef2;
        int _cmtRef;
        int _orgPageNo;
        int _changedBug;

        for (int _mergeIndex = 0; _mergeIndex < _tableCol2.size(); _mergeIndex++) {
            _cmtList = _tableCol2.elementAt(_mergeIndex);

            CellRange[] _cmtDefs;

            if (((Object[]) _cmtList).length > 6 && ((Object[]) _cmtList)[6] != null) {
                _cmtDefs = (CellRange[]) ((Object[]) _cmtList)[6];
                _cmtRef = _cmtDefs[0].r0();
                _orgPageNo = _cmtDefs[0].c0();
                _cmtRef2 = _cmtDefs[0].r1();
                _changedBug = _cmtDefs[0].c1();
            } else {
                _cmtRef = Integer.parseInt(((Object[]) _cmtList)[1].toString());
                _cmtRef2 = (Integer.parseInt(((Object[]) _cmtList)[3].toString()) + Integer.parseInt(((Object[]) _cmtList)[1].toString())) - 1;

                _orgPageNo = Integer.parseInt(((Object[]) _cmtList)[2].toString());
                _changedBug = (Integer.parseInt(((Object[]) _cmtList)[4].toString()) + Integer.parseInt(((Object[]) _cmtList)[2].toString())) - 1;
            }

            if (_cmtRef <= currentRow && currentRow <= _cmtRef2 && _orgPageNo <= colIndex && colIndex <= _changedBug) {
                TextStyle _cmtDefIndex = sheet.getStyleAt(currentRow, colIndex);

                // A matching range without a style at this cell does not stop the search; later
                // ranges are still tried.
                if (null != _cmtDefIndex) {

                    if (active) { // choice: the field in cssMode's slot of the pieces' lists (after the shared attribute library, before fontAttrs): the workbook export that writes stylesheet.css sets it true, the one-page exportHtml leaves it false
                        appendCellStyle(_cmtDefIndex);
                    }

                    _tableCol = styleTable.indexOf(_cmtDefIndex);
                    // A clone is stored so later changes to the sheet style do not alter the
                    // cached attribute.
                    attrTable.put(_tableCol, _cmtDefIndex.clone());

                    return _tableCol;
                } else {
                    continue;
                }
            }

            // ranges that end above the current row are no longer needed
            if (currentRow > _cmtRef2) {
                _tableCol2.remove(_cmtList);
                // Stepping back one index keeps the element that moved into the removed slot from
                // being skipped.
                _mergeIndex--;
            }

        }

        return _tableCol;
    }

    /**
     * Also stores the result in currentStyle. For non-Asian text in a symbol font, the Latin name
     * is always used. Otherwise a replacement font is used when attribute 109 is set and that font
     * is available. The style fields take these values: strikeType goes into underline, scriptType
     * into decoration, and underline type into align.
     */
    private TextStyle buildTextStyle(STAttrStyleManager manager, AttributeSet2 attrs, boolean asian) {
        currentStyle = new TextStyle();
        String fontName;
        if (asian || !FileFormatUtil.isSymbolFont(manager.getLatinName(attrs))) {
            if (AttributeTextBuilder.hasAttribute(attrs, 109, document) && FontNameUtil.isReplaceFont(manager.getReplaceFontName(attrs))) { // choice: the replacement font is used when FontNameUtil accepts it, as FontCache does
                currentStyle.hasFontName = true;
                fontName = manager.getReplaceFontName(attrs);
            } else if (asian) {
                currentStyle.hasFontName = true;
                fontName = manager.getAsiaName(attrs);
            } else {
                currentStyle.hasFontName = true;
                fontName = manager.getLatinName(attrs);
            }
        } else {
            currentStyle.hasFontName = true;
            fontName = manager.getLatinName(attrs);
        }
        currentStyle.fontName = fontName;
        float fontSize = manager.getFontSize(attrs);
        // font sizes are capped at 409pt
        float size = fontSize <= 409.0F ? fontSize : 409.0F;
        currentStyle.hasFontSize = true;
        currentStyle.fontSize = size;
        if (manager.isItalic(attrs)) {
            currentStyle.isItalic = true;
            currentStyle.setItalic(true);
        }
        int strikeType = manager.getStrikeType(attrs);
        if (strikeType > 0) {
            currentStyle.hasUnderline = true;
            currentStyle.underline = strikeType;
        }
        com.android.a.a.g fontColor = manager.getFontColor(attrs);
        if (fontColor != null) {
            currentStyle.hasColor = true;
            currentStyle.color = fontColor;
        }
        if (manager.isBold(attrs)) {
            currentStyle.isBold = true;
            currentStyle.setBold(true);
        }
        int scriptType = manager.getScriptType(attrs);
        if (scriptType > 0) {
            currentStyle.hasDecoration = true;
            currentStyle.decoration = scriptType;
        }
        if (manager.getUnderlineType(attrs) != 0) {
            currentStyle.hasAlign = true;
            currentStyle.align = manager.getUnderlineType(attrs);
            if (manager.getUnderlineColor(attrs) != null) {
                currentStyle.hasBgColor = true; // the underline colour slot (-299) of the cell text style, as SheetView.createStyleFromFormat reads it
                currentStyle.bgColor = manager.getUnderlineColor(attrs);
            }
        }
        return currentStyle;
    }

    /**
     * Border style 6 is always written as 2.0pt. The widths 1.0, 1.5 and 2.25 map to 0.5, 1.0 and
     * 1.5pt. These values are exact in binary, so the equality tests hold. Other widths are
     * written as given, with one exception: under forEIOConvert, widths below 1.0 become 1.0pt.
     */
    private String borderWidthCss(int style, float width) {
        if (style == 6) {
            return "2.0pt";
        }
        double value = width;
        if (value == 1.0) {
            return "0.5pt";
        }
        if (value == 1.5) {
            return "1.0pt";
        }
        if (value == 2.25) {
            return "1.5pt";
        }
        if (MainControl.forEIOConvert && value < 1.0) {
            return "1.0pt";
        }
        return Float.toString(width).concat("pt");
    }

    /**
     * A style with frameType 9 writes the raw value text and skips cell formatting. A hidden style
     * takes the format name instead of the formatted label.
     */
    private String formatValue(int _tableCol, Object _commentAuthor) {
        TextStyle _stat = (TextStyle) attrTable.get(_tableCol);

        if (_stat != null && _stat.frameType == 9) {
            return _commentAuthor.toString();
        }
        CellFormatInfo _doc = CellTextInfos.fromCell(sheet, currentRow, colIndex);

        boolean _hiddenCol = _stat != null && _stat.hidden;
        if (_hiddenCol) {

            return _doc.getName();
        } else {
            return _doc.getLabel();
        }
    }

    /**
     * Turns a filter operator code and operand into a criteria string. Codes 7 to 12 add *
     * wildcards. Example: code 7 with "ab" gives "=ab*". Any other code gives "all".
     */
    private String criteriaFormula(int _tableCol, String _commentAuthor) {
        String _cmtDefIndex = "all";
        switch (_tableCol) {
            default:
                break;

            case 1:
                _cmtDefIndex = "=".concat(_commentAuthor);
                break;

            case 2:
                _cmtDefIndex = "!=".concat(_commentAuthor);
                break;

            case 3:
                _cmtDefIndex = ">".concat(_commentAuthor);
                break;

            case 4:
                _cmtDefIndex = ">=".concat(_commentAuthor);
                break;

            case 5:
                _cmtDefIndex = "<".concat(_commentAuthor);
                break;

            case 6:
                _cmtDefIndex = "<=".concat(_commentAuthor);
                break;

            case 7:
                _cmtDefIndex = "=" + _commentAuthor + "*";
                break;

            case 8:
                _cmtDefIndex = "!=" + _commentAuthor + "*";
                break;

            case 9:
                _cmtDefIndex = "=*".concat(_commentAuthor);
                break;

            case 10:
                _cmtDefIndex = "!=*".concat(_commentAuthor);
                break;

            case 11:
                _cmtDefIndex = "=*" + _commentAuthor + "*";
                break;

            case 12:
                _cmtDefIndex = "!=*" + _commentAuthor + "*";
                break;
        }
        return _cmtDefIndex;
    }

    private String colorCss(com.android.a.a.g _cmtRef) {
        if (null != _cmtRef) {
           return cachedColorName(_cmtRef, "windowtext");
        }
        return "windowtext";
    }

    /**
     * Converted colour names are cached by colour key, so each colour is converted once per
     * exporter.
     */
    private String cachedColorName(com.android.a.a.g _cmtRef, String _extraStyle) {
        if (_cmtRef == null) {
            return _extraStyle;
        }
        String _embryoStyle = colorNames.get(_cmtRef);
        if (_embryoStyle == null) {
            _embryoStyle = StyleParser.colorToString(_cmtRef, _extraStyle);
            colorNames.put(_cmtRef, _embryoStyle);
        }
        return _embryoStyle;
    }

    /**
     * Returns a 1-based class name for the style. The name is shared by equal styles, and a null
     * style gives style0. The style is cloned before it is stored, so later changes to the
     * caller's object do not affect the list. The lookup is a linear search, so its cost grows
     * with the number of distinct styles.
     */
    private String styleClassName(TextStyle _cmtDefIndex, boolean _isCellLockable) {

        if (null == _cmtDefIndex) {
            return "style0";
        }
        _cmtDefIndex = (TextStyle) _cmtDefIndex.clone();
        // When the flag is set, the font name is dropped before comparing, so styles that differ
        // only in font share one class.
        if (_isCellLockable) {
            _cmtDefIndex.hasFontName = false;
        }

        if (null == styleList) {
            styleList = new Vector();
        }
        int _drawingImpl = -1;
        for (int i = 0, size = styleList.size(); i < size; i++) {
            if (((TextStyle) styleList.get(i)).equals(_cmtDefIndex)) {
                _drawingImpl = i;
                break;
            }
        }
        if (_drawingImpl < 0) {
            styleList.addElement(_cmtDefIndex);
            return "style" + (styleList.size());
        } else {
            return "style" + (_drawingImpl + 1);
        }

    }


    /**
     * Returns null unless the element type is 1. A trailing carriage return is always stripped. A
     * trailing line feed is stripped only when isIndex is set.
     */
    private String paragraphText(Paragraph _p1, boolean isIndex) {
        String _cmtDefIndex = null;

        if (_p1.getElementType() == 1) {
            char[] _tableRow = _p1.getText().toCharArray();
            int _tableCol = _tableRow.length;
            if (_tableRow[_tableCol - 1] == 13) {
                _tableCol--;
            } else if (isIndex && _tableRow[_tableCol - 1] == '\n') {
                _tableCol--;
            }
            _cmtDefIndex = String.valueOf(_tableRow, 0, _tableCol);
        }

        return _cmtDefIndex;
    }

    /**
     * Trims the text, then writes each run of spaces as non-breaking spaces inside one
     * mso-spacerun span. Every fifth space of a run is dropped. Example: a run of 6 spaces gives 5
     * &nbsp; entities.
     */
    private String escapeSpaces(String _isBug) {

        _isBug = _isBug.trim();
        int _docPadded = _isBug.length();
        String _tableCol = "";
        int _droppedBug = 0;
        int _docInRow = 0;
        for (; _docInRow < _docPadded; _docInRow++) {
            String _changedBug;
            if (_isBug.charAt(_docInRow) == ' ') {
                _droppedBug += 1;
                if (_droppedBug == 1) {
                    _changedBug = "<span style='mso-spacerun:yes'>&nbsp;";
                    _tableCol += _changedBug;
                } else if (_droppedBug % 5 != 0) {
                    _changedBug = "&nbsp;";
                    _tableCol += _changedBug;
                }

                continue;
            }
            _changedBug = _isBug.substring(_docInRow, _docInRow + 1);
            if (_droppedBug > 0) {
                _tableCol += "</span>";
                _droppedBug = 0;
            }
            _tableCol += _changedBug;
        }

        if (_droppedBug > 0) {
            _tableCol += "</span>";
        }

        return _tableCol;
    }

    /**
     * Uses the shared buffer, so any buffer content from writeRowHeight must be used before this
     * is called.
     */
    private String replaceChar(String _isBug, char _attrIsBug, String _orgRight) {

        buffer.setLength(0);
        int _docInRow = 0;
        for (int _droppedBug = _isBug.length(); _docInRow < _droppedBug; _docInRow++) {
            char _changedBug = _isBug.charAt(_docInRow);
            if (_attrIsBug == _changedBug) {
                buffer.append(_orgRight);
            } else {
                buffer.append(_changedBug);
            }
        }

        return buffer.toString();


    }

    /**
     * Returns null when the text has already been written into the element as a strike, sup or sub
     * child. Otherwise it returns the text, and the caller still has to write it. A null style
     * returns the text unchanged.
     */
    private String writeStyledText(Element _tableRow, String _isBug, TextStyle _biffResult, int _tableCol) {

        String _cmtDefIndex = "";
        _tableRow.setIgnoreFormat(true);
        if (null == _biffResult) {
            return _isBug;
        }
        // With breakFlag set, the x:str attribute gets the text with a leading apostrophe, so the
        // text is kept as a literal string.
        if (_biffResult.breakFlag) {
            _tableRow.addAttribute("x:str", "'".concat(_isBug));
        }

        Element _docNotPrev;
        Element _contBy;
        Element _commentId;
        // When strike is set and decoration is neither 1 nor 2, control falls through to the plain
        // decoration check below. In that case no strike element receives text.
        if (_biffResult.hasUnderline && _biffResult.underline > 0) {
            _docNotPrev = _tableRow.addElement("s");
            if (_biffResult.hasDecoration && _biffResult.decoration > 0) {
                if (_biffResult.decoration == 1) {
                    _contBy = _docNotPrev.addElement("sup");
                    _contBy.addText(_isBug);
                    _cmtDefIndex = null;
                    return _cmtDefIndex;
                }
                if (_biffResult.decoration == 2) {
                    _commentId = _docNotPrev.addElement("sub");
                    _commentId.addText(_isBug);
                    _cmtDefIndex = null;
                    return _cmtDefIndex;
                }
            } else {
                _docNotPrev.addText(_isBug);
                _cmtDefIndex = null;
                return _cmtDefIndex;
            }
        }

        if (_biffResult.hasDecoration && _biffResult.decoration > 0) {
            if (_biffResult.decoration == 1) {
                _contBy = _tableRow.addElement("sup");
            } else if (_biffResult.decoration == 2) {
                _contBy = _tableRow.addElement("sub");
            } else {
                return _isBug;
            }
            _contBy.addText(_isBug);
            _cmtDefIndex = null;
        } else {
            _cmtDefIndex = _isBug;
        }
        return _cmtDefIndex;
    }

    private String writeCellValue(Element _tableRow, Element _cmtText, Object _doc, int _tableCol, CellAttribute _stat, boolean _isBug) {
        // The value's type id chooses how it is written. Type id 0 means an empty cell, and it
        // writes nothing unless CSS mode has flags to show.
        int _orgPageNo = DoorsTypeRegistry.typeIdOf(_doc.getClass());
        TextStyle _biffResult = (TextStyle) attrTable.get(_tableCol);
        // Outside CSS mode a style is always present: the workbook default, or else a new empty
        // style.
        if (!active && null == _biffResult) { // choice: cssMode read as active, as at the appendCellStyle test

            _biffResult = workbook.getDefAttr();
            if (null == _biffResult) {
                _biffResult = new TextStyle();

            }
        }

        int _tableCol7;
        Element _docNotPadded4;
        // When _isBug is set, alignment and the font wrapper are skipped and content goes straight
        // into the row element.
        if (!_isBug && null != _biffResult) {
            _tableCol7 = _biffResult.type;
            if (_tableCol7 > 0) {
                // type 6 is written with the same alignment as type 2
                _cmtText.addAttribute("align", horizontalAlign(_tableCol7 == 6 ? 2 : _tableCol7));
            }
            if (_biffResult.keepTogether) {
                _cmtText.addAttribute("nowrap", "false");
            }

            if (!active) { // choice: cssMode read as active, as at the appendCellStyle test
                _docNotPadded4 = _tableRow.addElement("font");

                String _cmtList;
                if (_orgPageNo == -1879048201) {
                    if (_biffResult.hasFontSecondary && FileFormatUtil.isSymbolFont(_biffResult.fontSecondary)) {

                        _cmtList = _biffResult.fontSecondary;
                    } else {
                        _cmtList = _biffResult.fontName;
                    }
                } else if (_orgPageNo == 995328) {
                    if (_biffResult.hasFontSecondary && FileFormatUtil.isSymbolFont(_biffResult.fontSecondary)) {

                        _cmtList = _biffResult.fontSecondary;
                    } else {
                        _cmtList = _biffResult.fontName;
                    }
                } else {
                    _cmtList = _biffResult.fontName;
                }
                _docNotPadded4.addAttribute("face", _cmtList);
                String _commentPage;

                if (_biffResult.hasColor) {
                    _commentPage = colorCss(_biffResult.color);
                } else {
                    _commentPage = colorCss(com.android.a.a.g.k);
                }
                _docNotPadded4.addAttribute("color", _commentPage);
                if (_biffResult.hasFrame && null != _biffResult.frameText) {
                    // A [Red] format on a negative value forces red text, and mso-ignore:color is
                    // added alongside it.
                    if (_biffResult.frameText.indexOf("[Red]") != -1 && _doc.toString().startsWith("-")) {
                        _docNotPadded4.addAttribute("color", "#FF0000");
                        _docNotPadded4.addAttribute("style", "mso-ignore:color");
                    }
                }

                // Formatting elements are nested in the order s, B, I, U, and the text ends up in
                // the innermost one.
                if (_biffResult.hasUnderline && _biffResult.underline > 0) {
                    _docNotPadded4 = _docNotPadded4.addElement("s");
                }
                if (_biffResult.isBold) {
                    _docNotPadded4 = _docNotPadded4.addElement("B");
                }
                if (_biffResult.isItalic) {

                    _docNotPadded4 = _docNotPadded4.addElement("I");
                }
                if (_biffResult.hasAlign) {
                    if (_biffResult.align != 0) {
                        _docNotPadded4 = _docNotPadded4.addElement("U");
                    }
                }
            } else {
                _docNotPadded4 = _tableRow;
            }
        } else {
            _docNotPadded4 = _tableRow;
            _tableCol7 = 0;
        }

        String _tableCol2 = "";
        if (_orgPageNo == 0) {
            if (null == _biffResult) {
                return "";
            }
            if (active && !_isBug && _biffResult.hasAnyFlag()) { // choice: cssMode read as active, as at the appendCellStyle test
                _tableCol2 = ExportConstants.EMPTY_CELL_TEXT;
            }
            return _tableCol2;
        }

        boolean _dataSize;
        switch (_orgPageNo) {
            case 1:
            case 65536:
            case 1703936:
            case 1716224:
            case 1716480:
            case 3080192: {
                // these values are written as shapes
                EditableObject _cmtRef2 = ShapeUtil.createShapeObject(sheetModel, sheet, attrTable, _stat, currentRow, colIndex, _doc, _orgPageNo, false);

                if (_cmtRef2 != null) {
                    if (null == drawingWriter) {
                        drawingWriter = new VmlShapeWriter(1, namespaces, this);
                        drawingWriter.reset();
                    } else {
                        drawingWriter.init(1, namespaces, this);
                    }
                    drawingWriter.writeShapeAt(_docNotPadded4, _cmtRef2, true, currentRow, colIndex);
                    int _commentAuthor;
                    if (((_commentAuthor = _cmtRef2.getAnchorStart()) >= 0) && (_commentAuthor != Integer.MAX_VALUE)) {
                        sheetModel.setValue(26, _commentAuthor, null);
                    }
                    if (((_commentAuthor = _cmtRef2.getAnchorEnd()) >= 0) && (_commentAuthor != Integer.MAX_VALUE)) {
                        sheetModel.setValue(48, _commentAuthor, null);
                    }
                }
                return _tableCol2;
            }

            case -1879048210:
            case -1879048209:
            case -1879048208:
            case -1879048207:
                // Numeric zeros are written as the empty value when zero values are hidden (showGridlines holds
                // the zero-value flag, window slot 9). The raw
                // number always goes to x:num.
                if (!showGridlines && ((Number) _doc).floatValue() - 0.0F == 0.0F) {
                    _tableCol2 = ExportConstants.EMPTY_CELL_TEXT;

                } else {
                    _tableCol2 = formatValue(_tableCol, _doc);
                }
                _cmtText.addAttribute("x:num", _doc.toString());
                if (!_isBug) {
                    if (_tableCol7 == 0) {
                        _cmtText.addAttribute("align", "right");
                    }
                }
                _dataSize = true;
                break;

            case -1879048203:
                // Booleans are written in upper case and centred when the style sets no alignment.
                _tableCol2 = ((Boolean) _doc).toString().toUpperCase();
                if (!_isBug) {
                    if (_tableCol7 == 0) {
                        _cmtText.addAttribute("align", "center");
                    }

                }
                _dataSize = false;
                break;

            case -1879048201:
                _tableCol2 = writeStyledText(_docNotPadded4, _doc.toString(), _biffResult, _tableCol);
                _dataSize = false;
                break;

            case 995328:
                return writeCellContent(_cmtText, _docNotPadded4, _doc, _biffResult);

            case 2752512:
                _tableCol2 = ((FormulaCommonError) _doc).getCommonErrorString();

                // The x:err attribute gets the error text with each * replaced by #.
                _cmtText.addAttribute("x:err", _tableCol2.replace('*', '#'));
                if (!_isBug) {
                    if (_tableCol7 == 0) {
                        _cmtText.addAttribute("align", "center");
                    }

                }
                writeCell(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, false, _isBug); // choice: writeCell(Element, Element, CellAttribute, String, TextStyle, boolean, boolean) writes a cell's text into its font element (breaks, fitting, style tags; the last flag adds it plain); the 6-argument writeCellText is its per-run helper, and this writeCell has no other caller
                return _tableCol2;

            case 2883584: {
                ValueWrapper _formula = (ValueWrapper) _doc;
                String _tableCol8;
                // When formulas are not displayed, the cached result decides the output. A picture
                // result writes "0". A null result passes null text. Records and viewports write
                // #NAME?.
                if (!displayFormulas) {
                    Object _docElseNot2 = _formula.getValue();
                    if (_docElseNot2 instanceof Number) {
                        _cmtText.addAttribute("x:num", _docElseNot2.toString());
                        if (_tableCol7 == 0) {
                            _cmtText.addAttribute("align", "right");
                        }
                        if (!showGridlines && ((Number) _docElseNot2).floatValue() - 0.0F == 0.0F) {
                            if (!_isBug) {
                                _tableCol2 = ExportConstants.EMPTY_CELL_TEXT;
                            }
                        } else {
                            _tableCol2 = formatValue(_tableCol, _docElseNot2);
                        }
                        _dataSize = true;
                    } else if (_docElseNot2 instanceof PictureObject) {
                        _tableCol2 = "0";
                        _dataSize = true;
                    } else if (null != _docElseNot2) {
                        _tableCol8 = _docElseNot2.toString();
                        boolean _isBoolean = _docElseNot2 instanceof Boolean;
                        if (_isBoolean) {
                            _tableCol8 = _tableCol8.toUpperCase();
                        }
                        if (_tableCol7 == 0 && !_isBug && (_docElseNot2 instanceof FormulaCommonError || _isBoolean)) {
                            if (_isBoolean) {
                                _tableCol8 = _tableCol8.toUpperCase();
                            }
                            _cmtText.addAttribute("align", "center");
                            _tableCol2 = _tableCol8;
                        } else if (_tableCol8.length() == 0) {
                            if (!_isBug) {
                                _tableCol8 = ExportConstants.EMPTY_CELL_TEXT;
                                _tableCol2 = _tableCol8;
                            }
                        } else {
                            if (_docElseNot2 instanceof DoorRecord || _docElseNot2 instanceof SheetViewport) {
                                _tableCol8 = "#NAME?";
                            }
                            _tableCol2 = _tableCol8;
                        }
                        _dataSize = false;
                    } else {
                        _tableCol2 = null;
                        _dataSize = true;
                    }
                } else {
                    _tableCol8 = sheet.formatValue(_formula, currentRow, colIndex); // choice: with formulas displayed the cell shows its formula text; BaseTableView.formatValue(ValueWrapper, row, col) gives it (FormulaFormatter.formatFormula), as the first-commit CsvFilter:394 calls it for a formula cell
                    _tableCol2 = _tableCol8;
                    _dataSize = false;
                }

                if (active) { // choice: cssMode read as active, as at the appendCellStyle test
                    writeFormula(_formula, _cmtText);
                }
                writeCell(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, _dataSize, _isBug); // choice: as at the error-value case above
                return _tableCol2;
            }

            default:
                return "";
        }

        writeCell(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, _dataSize, _isBug); // choice: as at the error-value case above
        return _tableCol2;
    }
    private int cellCount;
    private AttributeTable sharedAttrLib;
    private boolean hasFontSize;

    private String writeCellContent(Element cell, Element content, Object value, TextStyle style) {
        Element current = content;
        boolean keepTogether = style != null ? style.keepTogether : false;
        content.setIgnoreFormat(true);
        ComposeElement range = (ComposeElement) value;
        String plainText = CellTextUtil.getPlainText(range);
        // With breakFlag set, the plain text prefixed by an apostrophe is stored as x:str.
        if (style != null && style.breakFlag)
            content.addAttribute("x:str", "'".concat(plainText));
        emo.doc.model.Document2 doc = document;
        emo.doc.model.Paragraph[] paragraphs = doc.getParagraphs0(range);
        // Counts leaves over all paragraphs of the range. The order does not matter because only
        // the total is used.
        int paraIdx = paragraphs.length - 1;
        int leafCount = 0;
        for (; paraIdx >= 0; --paraIdx) {
            leafCount += doc.getLeafCount0(paragraphs[paraIdx]);
        }
        if (leafCount > 0) {
            // Leaves are then read one after another from the first paragraph's start, each step
            // advancing by the leaf's own length.
            long startOffset = paragraphs[0].getStartOffset(doc);
            int rowHeight = emo.ss1.attr.RowHeightCalc.getAutoFitWidth(sheet, currentRow, colIndex, false); // choice: the width needed to show one cell's text (RowHeightCalc doc comment), compared with the spanned column widths below; lead-approved round 101
            if (style != null && style.hasRotation && style.rotation > 0)
                rowHeight += style.rotation * 28;
            // The width covers every column the cell already spans. Columns past the end of the
            // array repeat the last width: with widths {50,60}, colIndex 1 and colSpan 3, the
            // result is 60+60+60 = 180.
            columnWidth = columnWidths[colIndex];
            if (colSpan > 1) {
                for (int idx = 1; idx < colSpan; ++idx) {
                    int col = colIndex;
                    int[] widths = columnWidths;
                    if (idx + col >= widths.length)
                        columnWidth += widths[widths.length - 1];
                    else
                        columnWidth += widths[col + idx];
                }
            }
            // The span is only computed in sheet layout and when the text is wider than the summed
            // column width. splitRows receives just the overflow, and every other case keeps a
            // span of 1.
            int span = active ? (rowHeight > columnWidth ? splitRows(rowHeight - columnWidth,
                colIndex, 1) :
                1) : 1;
            if (span > 1) {
                // With keepTogether, the colspan is widened only for style type 6. Without it, any
                // span larger than the current colSpan widens it.
                if (keepTogether) {
                    if (keepTogether) {
                        if (style.type == 6) {
                            if (span > colSpan) {
                                cell.addAttribute("colspan", Integer.toString(span));
                                buffer.append(';');
                                // The insert offset 11 is the length of "mso-ignore:", so "colspan
                                // " lands just after the colon. For example, "mso-ignore:padding"
                                // becomes "mso-ignore:colspan padding".
                                int indexOf = buffer.indexOf("mso-ignore" + ":");
                                // insert right after "mso-ignore:"
                                if (indexOf > -1)
                                    buffer.insert(indexOf + 11, "colspan" + " ");
                                else buffer.append("mso-ignore:colspan");
                                if (span > colSpan)
                                    colSpan = span;
                            }
                        }
                    }
                } else if (span > colSpan) {
                    cell.addAttribute("colspan", Integer.toString(span));
                    buffer.append(';');
                    int indexOf = buffer.indexOf("mso-ignore" + ":");
                    if (indexOf > -1)
                        buffer.insert(indexOf + 11, "colspan" + " ");
                    else buffer.append("mso-ignore:colspan");
                    if (span > colSpan)
                        colSpan = span;
                }
            }
            // Set to 1 once the first leaf has been split. After that, no further leaf goes
            // through fitText.
            int idx = 0;
            for (int leafIdx = 0; leafIdx < leafCount; ++leafIdx) {
                emo.doc.model.Paragraph leaf = doc.getLeaf(startOffset);
                // Only the last leaf is flagged, so paragraphText can treat the end of the cell
                // differently.
                String leafText = paragraphText(leaf, leafIdx == leafCount - 1);
                if (leafText != null && leafText.length() != 0) {
                    int length = leafText.length();
                    TextStyle textStyle = buildTextStyle(styleManager,
                        leaf.getAttributes(), emo.commonkit.font.FontNameUtil.isWideChar(leafText.charAt(0)));
                    String fontStyleStr = getFontName(textStyle);
                    // Leaves after a split, wrapped text and type-5 styles are always written
                    // whole.
                    if (idx != 0)
                        writeCellText(current.addElement("font"), leafText, fontStyleStr, textStyle, true, keepTogether);
                    else if (keepTogether || (style != null && style.type == 5)) {
                        writeCellText(current.addElement("font"), leafText, fontStyleStr, textStyle, true, keepTogether);
                    } else {
                        // The visible first part is written from textBuffer, not from leafText.
                        // The characters from fitCount onward go into a hidden SPAN.
                        int fitCount = fitText(textStyle, leafText);
                        writeCellText(current.addElement("font"), textBuffer.toString(), fontStyleStr, textStyle, true, keepTogether);
                        if (fitCount < length) {
                            // From here on, current is the hidden SPAN, so every later leaf of
                            // this cell is also written inside it.
                            current = current.addElement("SPAN");
                            writeCellText(current.addElement("font"), leafText.substring(fitCount, length), fontStyleStr, textStyle, true, keepTogether);
                            current.addAttribute("STYLE", "display:none");
                            idx = 1;
                        }
                    }
                }
                // Advance past this leaf even when its text was empty, so the next lookup starts
                // at the following leaf.
                startOffset += leaf.getLength(doc);
            }
        }
        return plainText;
    }

    /**
     * Joins the non-null ranges as comma-separated absolute addresses. Null entries are skipped
     * and an empty or all-null array gives "". This clears the shared buffer, so anything pending
     * in it is lost.
     */
    private String buildMergeRanges(CellRange[] ranges) {
        int length = ranges.length;
        buffer.setLength(0);
        for (int i = 0; i < length; ++i) {
            CellRange range = ranges[i];
            if (range != null) {
                buffer.append(",");
                buffer.append(CellTextUtil.formatAbsoluteAddress(range.getStartColumn(),
                    range.getStartRow(), range.getColumnCount(), range.getRowCount()));
            }
        }
        // Drops the leading comma. Two ranges give "A,B" rather than ",A,B".
        return buffer.length() > 1 ? buffer.substring(1) : "";
    }

    /**
     * Returns null for a null object, for an editor that is not a TextObject, for a one-row range
     * with no leaves, and for a lone line break. Otherwise it also sets the current level and the
     * pending index as a side effect.
     */
    private Vector<emo.doc.model.Paragraph> collectSelectedLeaves(emo.editor.control.EditableObject f1) {
        emo.simpletext.model.ParagraphElement paraElement = null;
        if (f1 == null)
            return null;
        emo.editor.control.SolidObjectEditor editor = f1.getEditor();
        if (editor instanceof TextObject) {
            ComposeElement range = ((TextObject) editor).getRange();
            emo.doc.model.Document2 doc = emo.simpletext.control.ContentTypeUtil.getManager().getTextEditor(sheetModel, 12).getDocument();
            int startParaRow = range.getStartParaRow(doc);
            int endParaRow = range.getEndParaRow(doc);
            Vector<emo.doc.model.Paragraph> result = new Vector<emo.doc.model.Paragraph>(2);
            int align = 0;
            Object[] row = null;
            // One-row case. Slot 0 of the row holds the paragraph element and the leaves start at
            // slot 1, so the size minus one is the leaf count.
            if (endParaRow == startParaRow + 1) {
                row = sheetModel.getRow(startParaRow);
                int paraCount = sheetModel.getRowSize(startParaRow) - 1;
                if (paraCount < 1) return null;
                else if (paraCount == 1) {
                    String text = ((emo.doc.model.Paragraph) row[1]).getText();
                    // A single leaf that is only '\n' or '\r' counts as empty.
                    if (text.length() == 1 &&
                        (text.endsWith(String.valueOf('\n'))
                            || text.endsWith(String.valueOf('\r'))))
                        return null;
                    else result.add((emo.doc.model.Paragraph) row[1]);
                } else {
                    int length = row.length;
                    for (int k = 1; k < length; ++k) {
                        if (row[k] != null)
                            result.add((emo.doc.model.Paragraph) row[k]);
                    }
                }
                paraElement = (emo.simpletext.model.ParagraphElement) row[0];
            } else if (endParaRow > startParaRow) {
                // endParaRow is exclusive. Null rows are skipped, and the paragraph element comes
                // from the first non-null row.
                while (startParaRow < endParaRow) {
                    row = sheetModel.getRow(startParaRow);
                    if (row != null) {
                        if (paraElement == null)
                            paraElement = (emo.simpletext.model.ParagraphElement) row[0];
                        int length = row.length;
                        for (int k = 1; k < length; ++k) {
                            if (row[k] != null)
                                result.add((emo.doc.model.Paragraph) row[k]);
                        }
                    }
                    ++startParaRow;
                }
            }

            // Without a paragraph element, the alignment stays 0 and the rotation is 0.
            int rotation;
            if (paraElement != null) {
                if (AttributeTextBuilder.hasAttribute(paraElement, -329, doc))
                    align = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaAlignType(paraElement);
                rotation = emo.commonkit.ChartAttributes.getTint2(f1.getAttributes(), f1.getTextAttrKind(), f1.getTextAttrIndex());
                if (align == 4) align = 7;
                if (rotation == 4) rotation = 7;
            } else {
                rotation = 0;
            }
            int layout = emo.commonkit.ChartAttributes.getLayout(f1.getAttributes(), f1.getTextAttrKind(), f1.getTextAttrIndex());
            // Layouts 1 and 3 force level 3 unless the alignment is already 3.
            setCurrentLevel((layout == 1 || layout == 3) && align != 3 ? 3 : align);
            setPendingIndex(rotation);

            return result;
        }
        return null;
    }

    /**
     * Builds the html root with its namespaces. The head and frameset are written before an empty
     * body is added.
     */
    private Document createHtmlDocument(String name, int mode) {
        Document document = DocumentHelper.createDocument();
        Element element = document.addElement(new QName("html", namespaces.htmlNs));
        namespaces.addNamespaces(element);
        String path = exportName;
        // The folder name replaces the extension after the last dot: "book.html" gives
        // "book.files". A name without a dot gives just "files".
        String filesDir = path.substring(0, path.lastIndexOf(".") + 1).concat("files");
        writeHead(filesDir, element, mode);
        writeFrameset(element, filesDir, name, mode);
        element.addElement("body");
        return document;
    }

    /**
     * Returns the element that cell content should go into. That is the SPAN inside the anchor,
     * the anchor itself for local file links, or parent unchanged when no link object exists.
     */
    private Element writeHyperlink(Element parent, CellAttribute cell, int styleIndex, int linkIndex) {
        FileLink fileLink = (FileLink) sheetModel.getObject(30, linkIndex);
        if (fileLink != null) {
            Element link = parent.addElement("a");
            int linkType = fileLink.getLinkType();
            String target = fileLink.getPath();
            String title = fileLink.getDisplayName(); // the screen tip the reader stores (HtmlWorkbookImporter.createHyperlink), as the twin HtmlExporter writes title
            if (title != null && !title.isEmpty())
                link.addAttribute("title", title);
            if (linkType == 1) {
                if (fileLink.getSubType() == 0) {
                    // A target like "Sheet!A1" is prefixed with the exported page of that sheet.
                    // The page number is the sheet index plus one, so index 0 gives "Sheet1" plus
                    // fileExtension, "#" and the full target. An unknown sheet name leaves the
                    // target as it is.
                    int lastIndexOf = target.lastIndexOf('!');
                    if (lastIndexOf >= 0) {
                        String sheetName = LinkHandler.unquote(target.substring(0, lastIndexOf));
                        int sheetIndex;
                        if ((sheetIndex = workbook.getSheetIndex(sheetName) + 1) > 0) {
                            target = "Sheet" + sheetIndex + fileExtension + "#" + target;
                        }
                    } else {
                        target = "#" + target;
                    }
                } else {
                    target = "#" + target;
                }
            } else if (linkType == 3) {
                // The mailto: prefix is added only once.
                if (!target.startsWith("mailto:"))
                    target = "mailto:".concat(target);
            } else if (linkType == 0) {
                String lowerTarget = fileLink.getResolvedPath().toLowerCase();
                if (!lowerTarget.startsWith("http:")
                    && !lowerTarget.startsWith("www.")
                    && !lowerTarget.startsWith("ftp://")
                    && !lowerTarget.startsWith("news:")
                    && !lowerTarget.startsWith("javascript:")) {
                    link.addAttribute("href", "file:///" + lowerTarget);
                    return link;
                }
            }
            link.addAttribute("href", target);
            parent = link.addElement("SPAN");
            if (styleIndex >= 0) {
                TextStyle style = (TextStyle) attrTable.get(styleIndex);
                if (style != null) {
                    // Links keep the underline only when the style's align is above 0. Otherwise
                    // the default link decoration is removed.
                    parent.addAttribute("STYLE", (style.align > 0 ? "" : "text-decoration:none;") + "color:" + cachedColorName(style.color, "windowtext"));
                }
            }
        }
        return parent;
    }


    /**
     * Builds the CSS for a text style. b1 forces colour windowtext when no colour is set, and when
     * b2 is false only font properties are written. An exception is logged and the partly filled
     * value is still returned.
     */
    private DefaultIValue createCellStyle(TextStyle textStyle, boolean b1, boolean b2) {
        DefaultIValue value4DefaultIValue = new DefaultIValue(b1);
        value4DefaultIValue.setEscapeText(false);
        value4DefaultIValue.setQuoteStrategy(2);
        try {
            if (textStyle.hasColor && textStyle.color != null) {
                // Each colour is passed to findColorIndex before its name is written. Keep that
                // pairing when adding colour properties.
                findColorIndex(textStyle.color.d());
                value4DefaultIValue.addAttribute("color", cachedColorName(textStyle.color, "windowtext"));
            } else if (b1 && textStyle.color == null) {
                value4DefaultIValue.addAttribute("color", "windowtext");
            }
            if (textStyle.hasFontSize)
                value4DefaultIValue.addAttribute("font-size", Float.toString(textStyle.fontSize).concat("pt"));
            if (textStyle.hasFontSecondary && emo.commonkit.FileFormatUtil.isSymbolFont(textStyle.fontSecondary)) {
                value4DefaultIValue.addAttribute("font-family", textStyle.fontSecondary);
            } else if (textStyle.hasFontName) {
                // Font names with non-ASCII characters are entity-escaped. Every name gets a
                // sans-serif fallback.
                value4DefaultIValue.addAttribute("font-family", !FileUtil2.containsNonAscii(textStyle.fontName) ? textStyle.fontName.concat(", sans-serif") : DefaultIValue.escapeAttributeEntities(textStyle.fontName, true).concat(", sans-serif"));
            }
            value4DefaultIValue.addAttribute("font-weight", textStyle.isBold ? "700" : "400");
            if (textStyle.isItalic) {
                value4DefaultIValue.addAttribute("font-style", "italic");
            } else {
                value4DefaultIValue.addAttribute("font-style", "normal");
            }
            // Underline is driven by the align field, and its value selects the underline style.
            if (textStyle.hasAlign && textStyle.align != 0) {
                value4DefaultIValue.addAttribute("text-decoration", "underline");
                value4DefaultIValue.addAttribute("text-underline-style", underlineStyle(textStyle.align));
            }
            if (!b2) return value4DefaultIValue;
            if (textStyle.hasLeading) {
                value4DefaultIValue.addAttribute("mso-rotate", numberToString(textStyle.leading));
            }
            if (textStyle.snap) {
                value4DefaultIValue.addAttribute("layout-flow", "vertical");
            }
            // Without frame text the format is "General". Some exact format strings are replaced
            // by fixed ones before writing.
            if (textStyle.hasFrame) {
                String frameText = textStyle.frameText != null ? textStyle.frameText : "General";
                if (hasFontSize)
                    frameText = quoteYenText(frameText, textStyle.frameType);
                if ("[DBNum5]General".equals(frameText))
                    frameText = "\"￥\"#,##0;[Red]\"￥\"#,##0";
                if ("#,##0.0;[Red]\"\\\"!-#,##0.0".equals(frameText))
                    frameText = "General";
                // For frameType 4, locale tags are put in front of the format. "d\\ ;@" is the one
                // d-prefixed format left unprefixed.
                if (textStyle.frameType == 4) {
                    if (frameText.startsWith("aaa")) {
                        frameText = "[$-804]".concat(frameText);
                    } else if (frameText.indexOf("AM/PM") != -1 || frameText.length() > 0 && frameText.charAt(0) == 'd' || frameText.startsWith("mmm")) {
                        if (!frameText.equals("d\\ ;@")) {
                            frameText = "[$-409]".concat(frameText);
                        }
                    } else if ("[DBNum1]m\"月\"d\"日\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]m\"月\"d\"日\";@";
                    } else if ("[DBNum1]yyyy\"年\"m\"月\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]yyyy\"年\"m\"月\";@";
                    } else if ("[DBNum1]yyyy\"年\"m\"月\"d\"日\";@".equals(frameText)) {
                        frameText = "[DBNum1][$-804]yyyy\"年\"m\"月\"d\"日\";@";
                    }
                } else if ("0.0Kgr".equals(frameText)) {
                    frameText = "0.0\\\\K\\\\g\\\\r";
                }
                // The format is escaped and then wrapped in double quotes inside the attribute.
                value4DefaultIValue.addAttribute("mso-number-format", "\"" + DefaultIValue.escapeAttributeEntities(frameText, true) + "\"");
            }
            if (textStyle.hasType) {
                value4DefaultIValue.addAttribute("text-align", horizontalAlign(textStyle.type));
            } else {
                value4DefaultIValue.addAttribute("text-align", "General");
            }
            value4DefaultIValue.addAttribute("vertical-align", textStyle.hasTextDirection ? verticalAlign(textStyle.textDirection) : "middle");
            // White-space normal needs both keepTogether and hasKeepTogether. Otherwise word-break
            // is written instead.
            if (textStyle.keepTogether && textStyle.hasKeepTogether) {
                value4DefaultIValue.addAttribute("white-space", "normal");
            } else {
                value4DefaultIValue.addAttribute("word-break", "break-word");
            }
            // Shrink-to-fit needs both the hidden value and its has-flag.
            if (textStyle.hidden && textStyle.hasHideFlag) {
                value4DefaultIValue.addAttribute("mso-text-control", "shrinktofit");
            }
            if (textStyle.hasFlagTwo) {
                // The shared buffer is cleared before each border. Text appended to it by
                // writeBorders does not survive a call to this method.
                buffer.setLength(0);
                if (textStyle.flagTwoIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagTwoIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagTwoColor));
                    value4DefaultIValue.addAttribute("border-left", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-left", "none");
            }
            if (textStyle.hasFlagThree) {
                buffer.setLength(0);
                if (textStyle.flagThreeIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagThreeIndex, textStyle.flagThreeRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagThreeIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagThreeColor));
                    value4DefaultIValue.addAttribute("border-right", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-right", "none");
            }
            if (textStyle.hasFlagOne) {
                buffer.setLength(0);
                if (textStyle.flagOneIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagOneIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagOneColor));
                    value4DefaultIValue.addAttribute("border-top", buffer.toString());
                } else value4DefaultIValue.addAttribute("border-top", "none");
            }
            if (textStyle.hasFlagFour) {
                buffer.setLength(0);
                // A missing bottom border index still writes "none", like the left, right and top
                // sides.
                String bottomBorder = "none";
                if (textStyle.flagFourIndex != -1) {
                    buffer.append(borderWidthCss(textStyle.flagFourIndex, textStyle.flagFourRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagFourIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagFourColor));
                    bottomBorder = buffer.toString();
                }
                value4DefaultIValue.addAttribute("border-bottom", bottomBorder);
            }
            // Diagonals are written only when present. Unlike the four sides, they never write
            // "none".
            if (textStyle.hasFlagFive && textStyle.flagFiveIndex != -1) {
                buffer.setLength(0);
                buffer.append(borderWidthCss(textStyle.flagFiveIndex, textStyle.flagFiveRatio));
                buffer.append(" ");
                buffer.append(borderStyle(textStyle.flagFiveIndex));
                buffer.append(" ");
                buffer.append(colorCss(textStyle.flagFiveColor));
                value4DefaultIValue.addAttribute("mso-diagonal-down", buffer.toString());
            }
            if (textStyle.hasFlagSix && textStyle.flagSixIndex != -1) {
                buffer.setLength(0);
                buffer.append(borderWidthCss(textStyle.flagSixIndex, textStyle.flagSixRatio));
                buffer.append(" ");
                buffer.append(borderStyle(textStyle.flagSixIndex));
                buffer.append(" ");
                buffer.append(colorCss(textStyle.flagSixColor));
                value4DefaultIValue.addAttribute("mso-diagonal-up", buffer.toString());
            }
            if (textStyle.hasTabs) {
                value4DefaultIValue.setQuoteStrategy(2);
                int tabs = textStyle.tabs;
                int fillEffectIndex = emo.commonkit.FillAttrKit.getFillEffectIndex(sharedAttrLib, 268435479, tabs);
                // Fill effect -1 gives a solid fill colour, 0 depends on the fill alignment, and 2
                // gives a two-colour pattern. Any other value gives automatic background and
                // pattern.
                if (fillEffectIndex == -1) {
                    com.android.a.a.g colorValue2 = emo.commonkit.FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, tabs);
                    if (colorValue2 != null) {
                        findColorIndex(colorValue2.d());
                    }
                    value4DefaultIValue.addAttribute("background", cachedColorName(colorValue2, "auto"));
                    value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                } else if (fillEffectIndex != 0) {
                    if (fillEffectIndex != 2) {
                        value4DefaultIValue.addAttribute("background", "auto");
                        value4DefaultIValue.addAttribute("mso-pattern", "auto");
                    } else {
                        int fillTypeIndex = emo.commonkit.FillAttrKit.getFillTypeIndex(sharedAttrLib, 268435479, tabs);
                        com.android.a.a.g fillColor = emo.commonkit.FillAttrKit.getFillColor(sharedAttrLib, 268435479, tabs);
                        com.android.a.a.g fillColor2 = emo.commonkit.FillAttrKit.getFillColor2(sharedAttrLib, 268435479, tabs);
                        if (fillColor != null) {
                            findColorIndex(fillColor.d());
                        }
                        if (fillColor2 != null) {
                            findColorIndex(fillColor2.d());
                        }
                        // For patterns, the background comes from the second colour. The first
                        // colour comes before the pattern name in mso-pattern.
                        value4DefaultIValue.addAttribute("background", cachedColorName(fillColor2, "auto"));
                        buffer.setLength(0);
                        buffer.append(cachedColorName(fillColor, "auto"));
                        buffer.append(" ");
                        buffer.append(patternName(fillTypeIndex));
                        value4DefaultIValue.addAttribute("mso-pattern", buffer.toString());
                    }
                } else {
                    int fillAlignment = emo.commonkit.FillAttrKit.getFillAlignment(sharedAttrLib, 268435479, tabs);
                    // Alignments 0 and 1 use the extra fill colour, 2 uses a fixed colour, and any
                    // other alignment writes no background.
                    if (fillAlignment == 0 || fillAlignment == 1) {
                        com.android.a.a.g fillColorEx = emo.commonkit.FillAttrKit.getFillColorEx(sharedAttrLib, 268435479, tabs);
                        if (fillColorEx != null) {
                            findColorIndex(fillColorEx.d());
                        }
                        value4DefaultIValue.addAttribute("background", cachedColorName(fillColorEx, "auto"));
                        value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                    } else if (fillAlignment == 2) {
                        findColorIndex(0);
                        value4DefaultIValue.addAttribute("background", cachedColorName(com.android.a.a.g.a, "auto"));
                        value4DefaultIValue.addAttribute("mso-pattern", "auto none");
                    }
                }
            }
            if (textStyle.hasRotation && textStyle.rotation > 0) {
                // The indent is 28px per step, so 2 gives 56px. The raw count is also written as
                // mso-char-indent-count.
                value4DefaultIValue.addAttribute("padding-left", textStyle.rotation * 28 + "px");
                value4DefaultIValue.addAttribute("mso-char-indent-count", numberToString(textStyle.rotation));
            }
        } catch (Exception e) {
            emo.fc.convert.ShapeUtil.logException(e);
        }
        return value4DefaultIValue;
    }

    /**
     * Appends border rules to the shared buffer. In sheet layout it borrows borders from
     * neighbours; otherwise it delegates for non-negative style indexes only.
     */
    private void writeBorders(int styleIndex, int borderIndex, Element rowElement, int rowElementType) {
        if (active) {
            if (rowElementType == 1) {
                // A merged cell without its own bottom border takes the bottom border of its last
                // row. Failing that, it takes the top border of the row below the merge.
                if (mergeRows > 1 && !hasBorder(styleIndex, 3)) {
                    int neighborIndex = sheet.getCellAttrIndex(currentRow + mergeRows - 1, colIndex);
                    if (hasBorder(neighborIndex, 3)) {
                        TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                        buffer.append(';');
                        buffer.append("border-bottom");
                        buffer.append(":");
                        buffer.append(borderWidthCss(textStyle.flagFourIndex, textStyle.flagFourRatio));
                        buffer.append(" ");
                        buffer.append(borderStyle(textStyle.flagFourIndex));
                        buffer.append(" ");
                        buffer.append(colorCss(textStyle.flagFourColor));
                    } else {
                        neighborIndex = sheet.getCellAttrIndex(currentRow + mergeRows, colIndex);
                        if (hasBorder(neighborIndex, 2) || hasBorder(sheet.getCellStyle(currentRow + 1, colIndex), 2)) {
                            TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                            // When the table has no entry for the neighbour index, the cell style
                            // at that position is used instead.
                            textStyle = textStyle == null ? sheet.getCellStyle(currentRow + 1, colIndex) : textStyle;
                            buffer.append(';');
                            buffer.append("border-bottom");
                            buffer.append(":");
                            buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                            buffer.append(" ");
                            buffer.append(borderStyle(textStyle.flagOneIndex));
                            buffer.append(" ");
                            buffer.append(colorCss(textStyle.flagOneColor));
                        }
                    }
                }
                // Same rule for the right side, using the last column of the merge or the column
                // after it.
                if (mergeColumns > 1 && !hasBorder(styleIndex, 1)) { // choice: the merge width updateSpan stores beside mergeRows (mergeRows = rowSpan; mergeColumns = colSpan), as the bottom-side twin above reads mergeRows
                    int neighborIndex = sheet.getCellAttrIndex(currentRow, colIndex + mergeColumns - 1);
                    if (hasBorder(neighborIndex, 1)) {
                        TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                        buffer.append(';');
                        buffer.append("border-right");
                        buffer.append(":");
                        buffer.append(borderWidthCss(textStyle.flagThreeIndex, textStyle.flagThreeRatio));
                        buffer.append(" ");
                        buffer.append(borderStyle(textStyle.flagThreeIndex));
                        buffer.append(" ");
                        buffer.append(colorCss(textStyle.flagThreeColor));
                    } else {
                        neighborIndex = sheet.getCellAttrIndex(currentRow, colIndex + mergeColumns);
                        if (hasBorder(neighborIndex, 0) || hasBorder(sheet.getCellStyle(currentRow, colIndex + 1), 0)) {
                            TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                            textStyle = textStyle == null ? sheet.getCellStyle(currentRow, colIndex + 1) : textStyle;
                            buffer.append(';');
                            buffer.append("border-right");
                            buffer.append(":");
                            buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                            buffer.append(" ");
                            buffer.append(borderStyle(textStyle.flagTwoIndex));
                            buffer.append(" ");
                            buffer.append(colorCss(textStyle.flagTwoColor));
                        }
                    }
                }
            }
            // A cell with its own top border writes border-top:none except in row 0. The left
            // border follows the same rule except in column 0.
            if (currentRow > 0 && hasBorder(styleIndex, 2)) {
                buffer.append(';');
                buffer.append("border-top:none");
            }
            if (colIndex > 0 && hasBorder(styleIndex, 0)) {
                buffer.append(';');
                buffer.append("border-left:none");
            }
            // Without its own bottom border, the cell shows the next row's top border as its
            // bottom.
            if (!hasBorder(styleIndex, 3)) {
                int neighborIndex = sheet.getCellAttrIndex(currentRow + 1, colIndex);
                if (hasBorder(neighborIndex, 2) || hasBorder(sheet.getCellStyle(currentRow + 1, colIndex), 2)) {
                    TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                    textStyle = textStyle == null ? sheet.getCellStyle(currentRow + 1, colIndex) : textStyle;
                    buffer.append(';');
                    buffer.append("border-bottom");
                    buffer.append(":");
                    buffer.append(borderWidthCss(textStyle.flagOneIndex, textStyle.flagOneRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagOneIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagOneColor));
                }
            }
            // Without its own right border, the cell shows the next column's left border as its
            // right.
            if (!hasBorder(styleIndex, 1)) {
                int neighborIndex = sheet.getCellAttrIndex(currentRow, colIndex + 1);
                if (hasBorder(neighborIndex, 0) || hasBorder(sheet.getCellStyle(currentRow, colIndex + 1), 0)) {
                    TextStyle textStyle = (TextStyle) attrTable.get(neighborIndex);
                    textStyle = textStyle == null ? sheet.getCellStyle(currentRow, colIndex + 1) : textStyle;
                    buffer.append(';');
                    buffer.append("border-right");
                    buffer.append(":");
                    buffer.append(borderWidthCss(textStyle.flagTwoIndex, textStyle.flagTwoRatio));
                    buffer.append(" ");
                    buffer.append(borderStyle(textStyle.flagTwoIndex));
                    buffer.append(" ");
                    buffer.append(colorCss(textStyle.flagTwoColor));
                }
            }
        } else {
            if (styleIndex >= 0) {
                writeBorders(styleIndex, rowElement);
            }
        }
    }

    private HtmlExporter3 resources;

    private boolean drawingsVisible;
    private IntArrayList commentIds;
    private boolean msoIgnoreStyle;
    private int counter;

    private void writeCalculationMode(int c, Element runElem) {
        Element el;
        Element el2;
        switch (c) {
        case 1:
            el = runElem.addElement(new QName("CalcuLation", resources.excelNs));
            el.addText("ManualCalculation");
            break;
        case 2:
            el2 = runElem.addElement(new QName("CalcuLation", resources.excelNs));
            el2.addText("SemiAutomaticCalculation");
            break;
        }
    }

    private void appendCellStyle(TextStyle style) {
        // This is appended first so it leads the style list when the flag is set.
        if (msoIgnoreStyle)
            buffer.append(";mso-ignore:style");
        if (style.hasColor && style.color != null) {
            // findColorIndex is called here for its side effect and its result is discarded; only
            // cachedColorName supplies the text.
            findColorIndex(style.color.d());
            buffer.append(';');
            buffer.append("color");
            buffer.append(":");
            buffer.append(cachedColorName(style.color, "windowtext")); //$NON-NLS-1$
        } else {
            buffer.append(';');
            buffer.append("color");
            buffer.append(":");
            buffer.append("windowtext"); //$NON-NLS-1$
        }

        if (style.isBold)
            buffer.append(';').append("font-weight").append(":").append("700");
        else
            buffer.append(';').append("font-weight").append(":400");

        if (style.isItalic) {
            buffer.append(';').append("font-style").append(":").append(
                    "italic"); //$NON-NLS-1$
        } else {
            buffer.append(';').append("font-style").append(":").append(
                    "normal"); //$NON-NLS-1$
        }

        // A nonzero align value produces underline CSS, and a positive underline value produces
        // line-through. The CSS comes from these fields exactly as the code maps them.
        if (style.hasAlign && style.align != 0) {
            buffer.append(';')
                .append("text-decoration")
                .append(":")
                .append("underline"); //$NON-NLS-1$
            buffer.append(';')
                .append("text-underline-style")
                .append(":")
                .append(underlineStyle(style.align));
        }

        if (style.hasUnderline && style.underline > 0) {
            buffer.append(';')
                .append("text-line-through")
                .append(":")
                .append("single"); //$NON-NLS-1$
        }

        // flagTwo is written as border-left and flagOne as border-top, each as width, style and
        // colour separated by spaces. An index of -1 means no border.
        if (style.hasFlagTwo && style.flagTwoIndex != -1) {
            buffer.append(';').append("border-left").append(":");
            buffer.append(borderWidthCss(style.flagTwoIndex, style.flagTwoRatio))
                .append(" ");
            buffer.append(borderStyle(style.flagTwoIndex)).append(" ");
            buffer.append(colorCss(style.flagTwoColor)); // the border colour as CSS, as createCellStyle writes it (a palette index is no CSS colour)
        }
        if (style.hasFlagOne && style.flagOneIndex != -1) {
            buffer.append(';').append("border-top").append(":");
            buffer.append(borderWidthCss(style.flagOneIndex, style.flagOneRatio))
                .append(" ");
            buffer.append(borderStyle(style.flagOneIndex)).append(" ");
            buffer.append(colorCss(style.flagOneColor));
        }

        if (style.hasTabs) {
            // The background uses the colour from getFillColor; if that is null, cachedColorName is
            // given the "auto" default.
            com.android.a.a.g fontColor = getFillColor(style);
            if (fontColor != null)
                findColorIndex(fontColor.d());

            buffer.append(';').append("background").append(":");
            buffer.append(cachedColorName(fontColor, "auto"));
            buffer.append(';').append("mso-pattern").append(":");
            buffer.append("auto none"); //$NON-NLS-1$
        }
    }

    private void writeDataTables(DoorsRecord sheet, Element worksheet, int[] keys) {
        if (keys == null || keys.length == 0)
            return;
        int size = keys.length;
        QName dataTableN = new QName("DataTable", resources.excelNs);
        QName rangeN = new QName("Range", resources.excelNs);
        QName rowCellN = new QName("RowInputCell", resources.excelNs);
        QName colCellN = new QName("ColumnInputCell", resources.excelNs);
        for (int i = 0; i < size; i++) {
            Object[] obj = sheet.getRecord(keys[i]);
            if (obj == null)
                continue;
            // Records with fewer than 9 ints are skipped because indexes up to 8 are read below.
            int[] attr = (int[]) obj[0];
            if (attr.length < 9)
                continue;
            Element dt = worksheet.addElement(dataTableN);
            // The range is passed as 1-based row and column plus height and width in cells. For
            // example, attr[1..4] = 0, 2, 3, 5 gives start row 3, column 1, size 3 by 3.
            String range = CellTextUtil.formatAbsoluteAddress(attr[2] + 1,
                                                              attr[1] + 1,
                                                              attr[4] - attr[2],
                                                              attr[3] - attr[1]);
            dt.addElement(rangeN).addText(range);
            String rcell;
            // attr[0] picks the input cells: 0 gives only a row input cell from attr[5..6], 1
            // gives only a column input cell from attr[5..6], and any other value gives both,
            // taking the column input from attr[7..8].
            if (attr[0] == 0) {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(rowCellN).addText(rcell);
            } else if (attr[0] == 1) {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(colCellN).addText(rcell);
            } else {
                rcell = CellTextUtil.formatAbsoluteAddress(attr[6], attr[5], -1, -1);
                dt.addElement(rowCellN).addText(rcell);
                rcell = CellTextUtil.formatAbsoluteAddress(attr[8], attr[7], -1, -1);
                dt.addElement(colCellN).addText(rcell);
            }

        }
    }

    private void writeFormula(ValueWrapper value, Element cellNode) {

        String formula;
        // Type 2 goes to the array formula writer, type 3 writes nothing, and every other type is
        // formatted relative to currentRow and colIndex.
        switch (value.getFormulaType()) {
        case 2:
            writeArrayFormula(value, cellNode);
            break;
        case 3:
            break;
        default:
            formula = FormulaFormatter.formatFormula(value, sheet, currentRow, colIndex); // choice: the formula text of a cell is FormulaFormatter's static formatFormula over the sheet (first-commit SheetView.2:519, FormulaBar:482)
            if (formula != null) {
                // A formula containing a space and no double quote is written with plain
                // addAttribute. Every other formula uses the three-argument form with true.
                if (formula.indexOf(' ') != -1 && formula.indexOf('\"') == -1)
                    cellNode.addAttribute("x:fmla", formula);
                else
                    cellNode.addAttribute("x:fmla", formula);
            }
        }
    }

    private void writeHead(String folderName, Element html, int sheetNum) {
        Element head = html.addElement("head");
        Element metaElem = head.addElement("meta");
        metaElem.addAttribute("http-equiv", "Content-Type");
        metaElem.addAttribute("content", ExportConstants.CONTENT_TYPE);

        metaElem = head.addElement("meta");
        metaElem.addAttribute("Name", "Excel Workbook Frameset");

        metaElem = head.addElement("meta");
        metaElem.addAttribute("Name", "ProgId");
        metaElem.addAttribute("content", "Excel.Sheet");

        resources.writeTitle(head);

        Element xmlElem = IFElement.addIFComment(head, "[if gte mso 9]").addElement("xml");
        resources.writeDocumentProperties(xmlElem);
        resources.writeCustomProperties(xmlElem);

        // office:settings
        Element node = xmlElem.addElement(new QName("OfficeDocumentSettings",
                resources.officeNs));
        Element colorsElem = node.addElement(new QName("Colors", resources.officeNs));
        com.android.a.a.g[] colors = FileUtil2.codeTable;
        QName colorN = new QName("Color", resources.officeNs);
        QName indexN = new QName("Index", resources.officeNs);
        QName rgbN = new QName("RGB", resources.officeNs);
        // Each of the 56 palette slots uses a colour set in colorPalette if there is one,
        // otherwise codeTable entry i + 8, so codeTable needs at least 64 entries.
        for (int i = 0; i < 56; i++) {
            com.android.a.a.g color;
            if (colorPalette[i] != null)
                color = colorPalette[i];
            else
                color = colors[i + 8];
            Element colorElem = colorsElem.addElement(colorN);
            colorElem.addElement(indexN).addText(numberToString(i)); //$NON-NLS-1$

            colorElem.addElement(rgbN).addText(
                    cachedColorName(color, "windowtext"));
        }

        metaElem = head.addElement("link");
        metaElem.addAttribute("rel", "File-List");

        // The shared buffer is cleared before each href is built, because it is reused for every
        // string.
        buffer.setLength(0);
        buffer.append("./"); //$NON-NLS-1$
        buffer.append(folderName);
        buffer.append('/');
        buffer.append("filelist.xml"); //$NON-NLS-1$
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        metaElem = head.addElement("link");
        metaElem.addAttribute("rel", "OLE-Object-Data");

        buffer.setLength(0);
        buffer.append("./"); //$NON-NLS-1$
        buffer.append(folderName);
        buffer.append('/');
        buffer.append("oledata.mso"); //$NON-NLS-1$
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        Vector<SheetView> sheets = workbook.getSheetVector();
        // Links are added only for the first sheetNum sheets and null entries are skipped, while
        // numbering still follows i + 1, so the Sheet file numbers can have gaps.
        for (int i = 0; i < sheetNum; i++) {
            SheetView s = sheets.elementAt(i);
            if (s != null) {
                metaElem = head.addElement("link");
                metaElem.addAttribute("id", "shLink"); //$NON-NLS-1$

                buffer.setLength(0);
                buffer.append("./"); //$NON-NLS-1$
                buffer.append(folderName);
                buffer.append("/");
                buffer.append("Sheet");
                buffer.append(i + 1);
                buffer.append(fileExtension);
                metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$
            }
        }

        Element style = IFElement.addIFComment(head, "[if !mso]").addElement("STYLE");
        style.add(new RawText("V\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        style.add(new RawText("O\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        style.add(new RawText("W\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        style.add(new RawText("X\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        style.add(new RawText(".shape {behavior:url(#default#VML);}")); //$NON-NLS-1$

        writeExcelWorkbook(head, folderName); // choice: the head ends with the ExcelWorkbook xml block (finishHead mended)
    }

    /**
     * Writes the drawing objects of the sheet: the selected ones when the
     * shape manager asks for it, otherwise those lying in the given ranges.
     *
     * @param ranges
     *            the cell ranges whose drawing objects are written.
     * @param sheet
     *            the sheet holding the drawing objects.
     * @param parent
     *            the output XML element.
     */
    private void writeChartObjects(Vector<CellRange> ranges, SheetView sheet,
            Element parent) {
        if (ranges == null)
            return;

        EditModel table = sheet.getEditModel();
        if (table == null) {
            return;
        }
        AutoShapeManager model = (AutoShapeManager) table;
        EditableObject[] list;

        // When floating objects exist and the formula bar is not editing an address, only the
        // active table's selected objects are written, at their own row and column, and ranges is
        // ignored after the null check.
        if (model.hasFloatingObjects()
                && !MainApp.getInstance().getMainControl().formulaBar
                        .isAddressEditing()) {
            list = MainApp.getInstance().getActiveTable().getMediator()
                    .getSelectedObjects(3);
            int size = list.length;
            for (int i = 0; i < size; i++) {
                /*
                 * One writer is reused for all shapes.
                 */
                if (drawingWriter == null) {
                    drawingWriter = new VmlShapeWriter(1, resources, this);
                    drawingWriter.reset();
                } else {
                    drawingWriter.init(1, resources, this);
                }

                drawingWriter.writeShapeAt(parent, list[i], false,
                        list[i].getRowIndex(), list[i].getColumnIndex());
            }
            return;
        }

        int size = ranges.size();
        // A null range is skipped. Each object is written with the range's top-left cell as its
        // origin.
        for (int i = 0; i < size; i++) {
            CellRange range = ranges.elementAt(i);
            if (range == null)
                continue;

            Vector<EditableObject> c = model.getObjectsInRange(range.r0(),
                                                                range.r1(),
                                                                range.c0(),
                                                                range.c1(),
                                                                true);
            int n = c.size();
            for (int j = 0; j < n; j++) {
                // One writer is created once and then reinitialised before each shape, so state
                // from the last shape does not carry over.
                if (drawingWriter == null) {
                    drawingWriter = new VmlShapeWriter(1, resources, this);
                    drawingWriter.reset();
                } else {
                    drawingWriter.init(1, resources, this);
                }
                drawingWriter.writeShapeAt(parent, c.elementAt(j), false,
                        range.r0(), range.c0());
            }
        }
    }

    private void writeHtmlDocument(Document doc, int sheetNum,
            StyleConverter styleConverter) {
        int zoomScale = 100;

        Element html = doc.addElement(new QName("html", resources.htmlNs));
        resources.addNamespaces(html);

        Element head = html.addElement("head");
        Element metaElem = head.addElement("meta");
        metaElem.addAttribute("http-equiv", "Content-Type");
        metaElem.addAttribute("content", ExportConstants.CONTENT_TYPE);

        sheetModel = (DoorsRecord) sheet.getSheetModel();
        // Zero values default to shown (showGridlines holds the zero-value flag) and formula display
        // to off. Only a Boolean found at attribute 9 (zeros) or 6 (formulas) changes them.
        int[] index = (int[]) sheetModel.getAttribute(210, 1);
        displayFormulas = false;
        showGridlines = true;
        if (index != null) {
            Object v = sheetModel.getAttribute(index[0], 9);
            if (v instanceof Boolean)
                showGridlines = ((Boolean) v).booleanValue();
            v = sheetModel.getAttribute(index[0], 6);
            if (v instanceof Boolean)
                displayFormulas = ((Boolean) v).booleanValue();
        }
        if (!sheet.isChartSheet()) {
            document = new STDocument(sheetModel, 7);
            styleManager = document.getAttributeStyleManager();
            writeBody(html, head); // choice: writeBody(html, head) writes the worksheet body and head parts
            // The comment script is written only for a worksheet that actually has comment ids.
            if (commentIds != null && commentIds.size() > 0) {
                writeCommentScript(head);
            }
        } else {
            Element body = html.addElement("body");

            Element xmlElem = IFElement.addIFComment(body, "[if gte mso 9]").addElement("xml")
                    .addElement(new QName("WebChart", resources.excelNs));
            Element paleEl = xmlElem.addElement(new QName("Palette", resources.excelNs));
            int chartId = sheet.getSheetId(); // choice: a chart sheet's chart is looked up by the sheet's id, as the twin chart-sheet writer SSToXLSX:1980 does (getIApplicationChart(sheet.getSheetId()))
            ChartObject iDoc = (ChartObject) workbook.getIApplicationChart(chartId);
            int chartOff = iDoc.getChartIndex();
            /*
             * One writer is reused for all shapes.
             */
            if (drawingWriter == null) {
                drawingWriter = new VmlShapeWriter(1, resources, this);
                drawingWriter.reset();
            } else {
                drawingWriter.init(1, resources, this);
            }
            FloatView ch = new FloatView(sheetModel, chartOff, drawingWriter,
                    this);
            int restype = AttrHelper.getIntAttr(sheetModel, chartOff,
                    196608, -197);
            // When bit 1 of the resize flags is set, zoomScale becomes -1 instead of a percentage,
            // and writeSheetHead passes that value on unchanged.
            if (FileUtil2.isBitSet(restype, 1)) {
                zoomScale = -1;
            } else {
                double scale = AttrHelper.getIntAttrNoDefault(sheetModel,
                                                              chartOff,
                                                              196608,
                                                              16197);
                // The stored value is divided by 735 to get a zoom factor; for example 1470 gives
                // 2.0 and a zoom of 200. Factors below 0.1 or above 4 fall back to 1, so zoomScale
                // stays within 10 to 400 unless bit 1 is set.
                scale /= 735;
                if (scale < 0.1 || scale > 4)
                    scale = 1;
                zoomScale = (int) (scale * 100);
            }
            /* write the chart */
            ch.writeChart(xmlElem, 1, 1.0F);

            com.android.a.a.g[] colors = FileUtil2.codeTable;
            QName colorEle = new QName("Entry", resources.excelNs);
            Element entryElem;
            // Same 56-slot rule as the head palette: colorPalette overrides, otherwise codeTable[j
            // + 8].
            for (int j = 0; j < 56; j++) {
                entryElem = paleEl.addElement(colorEle);
                com.android.a.a.g color;
                if (colorPalette[j] != null)
                    color = colorPalette[j];
                else
                    color = colors[j + 8];
                entryElem.addText(cachedColorName(color, "windowtext"));

            }

            IFElement.addIFElement(body, "[if !supportChartImage]", (short) 18);
            String photoName = resources.nextFileName(resources.filesDir, ".gif");

            // The width and height in pixels come from the same point attributes, 16197 and 16198,
            // scaled by pixelsPerPoint; 16197 also drives the zoom factor above.
            int w = (int) (AttrHelper.getIntAttrNoDefault(sheetModel,
                                                          chartOff,
                                                          196608,
                                                          16197) * MeasureUtil.pixelsPerPoint);
            int h = (int) (AttrHelper.getIntAttrNoDefault(sheetModel,
                                                          chartOff,
                                                          196608,
                                                          16198) * MeasureUtil.pixelsPerPoint);

            com.android.a.a.e.e bmp = new com.android.a.a.e.e(w, h, 2);
            com.android.a.a.q g = (com.android.a.a.q) bmp.getGraphics();
            com.android.a.a.d_2.a(g, 0, 0, w, h);
            // switch the rendering hint on while painting
            g.setRenderingHint(com.android.a.a.af.b,
                    com.android.a.a.af.c);
            VChart chart = iDoc.getChart();
            chart.setBounds(0, 0, w, h);
            int oldSPID = chart.getSelectItem();
            // The editing state and selected item are saved here and restored after painting, so
            // exporting the image leaves the chart as the user had it.
            boolean oldIsEditing = iDoc.isEditing();
            if (oldIsEditing)
                iDoc.setEditing(false);
            if (oldSPID >= 0)
                chart.setSelectedItem(-1);

            EditableObject[] objects = iDoc.getShapeModel().getCurrentObjects();
            int length;
            if (objects != null) {
                length = objects.length;
            } else {
                length = 0;
            }
            Vector<EditableObject> selects = null;

            // deselect the objects so the selection is not painted into the image
            EditableObject eObj;
            // Every selected object, and every selected object inside a selected chart object, is
            // deselected and recorded in selects before painting, so the loop after paintChart can
            // reselect exactly those objects.
            for (int i = 0; i < length; i++) {
                eObj = objects[i];
                if (eObj.isSelected()) {
                    if (selects == null)
                        selects = new Vector<EditableObject>();
                    selects.add(eObj);
                    if (eObj.getType() == 3) {
                        ChartObject cObj = (ChartObject) eObj.getSolidObject();
                        cObj.getChart().setSelectedItem(-1);
                        eObj.setSelected(null, false);
                        EditableObject[] innerObjects = cObj.getShapeModel().getCurrentObjects();
                        if (innerObjects != null) {
                            int innerSize = innerObjects.length;
                            for (int j = 0; j < innerSize; j++) {
                                if (innerObjects[j].isSelected()) {
                                    innerObjects[j].setSelected(null, false);
                                    selects.add(innerObjects[j]);
                                }
                            }
                        }
                    } else {
                        eObj.setSelected(null, false);
                    }
                }
            }
            chart.paintChart(g, false, 0);
            // Restores the selection recorded before painting. Chart objects get item 0 selected
            // again, not their earlier item, because the earlier item was not saved.
            int count = selects != null ? selects.size() : 0;
            EditableObject s;
            for (int i = 0; i < count; i++) {
                s = selects.get(i);
                if (s.getType() == 3) {
                    ChartObject cObj = (ChartObject) s.getSolidObject();
                    cObj.getChart().setSelectedItem(0);
                }
                s.setSelected(null, true);
            }
            if (oldIsEditing)
                iDoc.setEditing(true);
            if (oldSPID >= 0)
                chart.setSelectedItem(oldSPID);

            /* restore the rendering hint */
            g.setRenderingHint(com.android.a.a.af.b,
                    com.android.a.a.af.d);
            // Type 2 is tried first with a .gif name; if that write fails, a new .png name is
            // taken and type 3 is used. The img src always points at whichever file was written
            // last.
            boolean suc = ImageToFile.imageToFile(bmp, photoName, 2);
            if (!suc) {
                photoName = resources.nextFileName(resources.filesDir, ".png");
                ImageToFile.imageToFile(bmp, photoName, 3);
            }

            Element imgEl = body.addElement("img");
            imgEl.addAttribute("src", photoName);
            String name = sheet.getName();
            imgEl.addAttribute("alt", name);

            IFElement.addIFElement(body, "", (short) 19);
        }

        writeSheetHead(head, sheetNum, zoomScale, styleConverter);
    }

    private void writeWorkbookOptions(Element workbookParent) {
        Object obj = workbook.getDoorsUnit(0, 1, 11);
        if (obj == null)
            return;
        int[] value = (int[]) obj;
        Element winsV = workbookParent.addElement(new QName("ProtectStructure",
                resources.excelNs));
        // Bit 0 of the first value sets ProtectStructure and bit 1 sets ProtectWindows.
        String text = (value[0] & 1) == 1 ? "True" : "False";
        winsV.addText(text);
        workbookParent.addElement(new QName("ProtectWindows", resources.excelNs)).addText(
                (value[0] & 2) == 2 ? "True" : "False");
    }

    /**
     * Protect modes 0 and 1 write nothing, and mode 3 writes ProtectContents False. Flag arrays
     * with a length other than 16 fall back to False for objects and scenarios, and no Allow
     * elements are written.
     */
    private void writeProtection(Element worksheet) {
        byte protectMode = sheet.getSelectionKind(); // choice: the sheet's protection kind, which getSelectionKind reads from properties 201/10 to 201/13
        if (protectMode == 0 || protectMode == 1) {
            return;
        }

        Element protect = worksheet.addElement(new QName("ProtectContents", namespaces.excelNs));
        protect.addText(protectMode == 3 ? "False" : "True");

        boolean[] protectOptions = sheet.getVisibilityArray();
        if ( protectOptions == null || protectOptions.length != 16) {
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("False");
            Element d2 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d2.addText("False");
            return;
        }
        // Objects and scenarios are reported as protected only under mode 2.
        if (protectOptions[13] && protectMode == 2) {//允许编辑对象
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("True");
        } else {
            Element d1 = worksheet.addElement(new QName("ProtectObjects", namespaces.excelNs));
            d1.addText("False");
        }

        if (protectOptions[14] && protectMode == 2) {//允许编辑方案
            Element d1 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d1.addText("True");
        } else {
            Element d1 = worksheet.addElement(new QName("ProtectScenarios", namespaces.excelNs));
            d1.addText("False");
        }

        // If flag 0 is set, no EnableSelection element is written.
        if (!protectOptions[0] && protectOptions[1]) {
            Element d1 = worksheet.addElement(new QName("EnableSelection", namespaces.excelNs));
            d1.addText("UnlockedCells");
        } else if (!protectOptions[0] && !protectOptions[1]) {
            Element d1 = worksheet.addElement(new QName("EnableSelection", namespaces.excelNs));
            d1.addText("NoSelection");
        }
        if (protectOptions[2]) { // 允许设置单元格格式
            worksheet.addElement(new QName("AllowFormatCells", namespaces.excelNs));
        }
        if (protectOptions[3]) { // 允许设置列宽
            worksheet.addElement(new QName("AllowSizeCols", namespaces.excelNs));
        }
        if (protectOptions[4]) { // 允许设置行高
            worksheet.addElement(new QName("AllowSizeRows", namespaces.excelNs));
        }
        if (protectOptions[5]) { // 允许插入列
            worksheet.addElement(new QName("AllowInsertCols", namespaces.excelNs));
        }
        if (protectOptions[6]) { // 允许插入行
            worksheet.addElement(new QName("AllowInsertRows", namespaces.excelNs));
        }
        if (protectOptions[7]) { // 允许插入超链接
            worksheet.addElement(new QName("AllowInsertHyperlinks", namespaces.excelNs));
        }
        if (protectOptions[8]) { // 允许删除列
            worksheet.addElement(new QName("AllowDeleteCols", namespaces.excelNs));
        }
        if (protectOptions[9]) { // 允许删除行
            worksheet.addElement(new QName("AllowDeleteRows", namespaces.excelNs));
        }
        if (protectOptions[10]) { // 允许排序
            worksheet.addElement(new QName("AllowSort", namespaces.excelNs));
        }
        if (protectOptions[11]) { // 允许筛选
            worksheet.addElement(new QName("AllowFilter", namespaces.excelNs));
        }
        if (protectOptions[12]) { // 允许使用数据透视表
            worksheet.addElement(new QName("AllowUsePivotTables", namespaces.excelNs));
        }
    }

    /**
     * Write the script which will be used by page of frame.
     *   
     */
    private void writeScript(Element parent, int sheetNum) {
        Element scriptElem = parent.addElement("script");
        scriptElem.addAttribute("language", "JavaScript");
        buffer.setLength(0);
        buffer.append("\n<!--\n");
        String sheetName = "frTabs";
        // A negative sheetNum writes the redirect used by the tab frame. Otherwise the script
        // polls every 150 ms until both frames are complete, then activates sheetNum.
        if (sheetNum < 0) {
            buffer.append("if (window.name!=\"");
            buffer.append(sheetName);
            buffer.append("\")\n"); //$NON-NLS-1$

            String fileName = "Main-File";
            buffer.append("window.location.replace(document.all.item(\"");
            buffer.append(fileName);
            buffer.append("\").href);");
            buffer.append("\n");
        } else {
            buffer.append("function updataSheet()\n");
            buffer.append("{\n");

            buffer.append("if (parent.window.g_iIEVer>=4) {\n"); //$NON-NLS-1$
            buffer.append("if (parent.document.readyState==\"complete\"\n"); //$NON-NLS-1$
            buffer.append("&& parent.frames['"); //$NON-NLS-1$
            buffer.append(sheetName);
            buffer.append("'].document.readyState==\"complete\")\n"); //$NON-NLS-1$
            buffer.append("parent.fnSetActiveSheet("); //$NON-NLS-1$
            buffer.append(sheetNum);
            buffer.append(");\n"); //$NON-NLS-1$
            buffer.append("else\n"); //$NON-NLS-1$
            buffer.append("window.setTimeout(\"updataSheet();\",150);\n"); //$NON-NLS-1$
            buffer.append("}\n"); //$NON-NLS-1$
            buffer.append("}\n"); //$NON-NLS-1$
            buffer.append("if (window.name!=\""); //$NON-NLS-1$
            buffer.append("frSheet");
            buffer.append("\")\n"); //$NON-NLS-1$
            buffer.append("window.location.replace(\"../"); //$NON-NLS-1$
            buffer.append(exportName);
            buffer.append("\");\n"); //$NON-NLS-1$
            buffer.append("else\n"); //$NON-NLS-1$
            buffer.append("updataSheet();\n"); //$NON-NLS-1$
        }

        buffer.append("// -->\n"); //$NON-NLS-1$
        scriptElem.add(new RawText(buffer.toString()));
    }

    private void writeSheetHead(Element head, int sheetNum, int zoomScale, StyleConverter converter) {
        Element metaElem = head.addElement("meta"); //$NON-NLS-1$
        metaElem.addAttribute("Name", "ProgId"); //$NON-NLS-1$
        metaElem.addAttribute("content", "Excel.Sheet"); //$NON-NLS-1$

        metaElem = head.addElement("link"); //$NON-NLS-1$
        metaElem.addAttribute("rel", "Stylesheet"); //$NON-NLS-1$
        metaElem.addAttribute("href", "stylesheet".concat(".css"));

        metaElem = head.addElement("link"); //$NON-NLS-1$
        metaElem.addAttribute("id", "Main-File"); //$NON-NLS-1$
        metaElem.addAttribute("rel", "Main-File"); //$NON-NLS-1$
        buffer.setLength(0);
        buffer.append("../"); //$NON-NLS-1$
        buffer.append(exportName);
        metaElem.addAttribute("href", buffer.toString()); //$NON-NLS-1$

        Element styleElem = IFElement.addIFComment(head, "[if !mso]").addElement("STYLE"); //$NON-NLS-1$
        styleElem.add(new RawText("v\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        styleElem.add(new RawText("o\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        styleElem.add(new RawText("w\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        styleElem.add(new RawText("x\\:* {behavior:url(#default#VML);}")); //$NON-NLS-1$
        styleElem.add(new RawText(".shape {behavior:url(#default#VML);}")); //$NON-NLS-1$

        // When drawings are hidden, a second style hides every VML element in browsers other than
        // Office.
        if (!parentOption) { // choice: export stores the 600001/10/5 show-objects option in parentOption; the importer sets it false from DisplayDrawingObjects and SSToXLSX writes showObjects none from it
            styleElem = IFElement.addIFComment(head, "[if !mso]").addElement("style"); //$NON-NLS-1$
            styleElem.addText("v\\:* {display:none;}"); //$NON-NLS-1$
        }

        writeScript(head, sheetNum);

        Element ifcElem = IFElement.addIFComment(head, "[if gte mso 9]"); //$NON-NLS-1$
        // The style sheet is skipped for EIO conversion, but the XML worksheet body is always
        // written.
        if (!MainControl.forEIOConvert) {
            styleElem = head.addElement("style"); //$NON-NLS-1$
            writePageLayout(styleElem, converter, sheetNum); // choice: the sheet page's style element holds its @page rule; writePageLayout (first commit, no other caller) writes it from the header/footer data, and the header index is the sheet index (first-commit SSToXLSX hfer.getHeader(sheetIndex)); the pictures read with it are taken by writeWorksheetOptions after
        }
        styleElem = ifcElem.addElement("xml"); //$NON-NLS-1$
        writeSheetBody(styleElem, zoomScale, converter);
    }

    /**
     * Writes the worksheet options, page breaks, data tables, conditional
     * formats and data validations of the sheet.
     */
    private void writeSheetBody(Element parent, int sheetshieldId,
            StyleConverter converter) {
        writeWorksheetOptions(parent, sheetModel, sheetshieldId, converter);
        writePageBreaks(parent, sheetModel);
        int[] keys = (int[]) sheetModel.getAttribute(210, 14);
        // Data tables and validations are written only for non-empty key arrays. Conditional
        // formats need only a non-null array.
        if (keys != null && keys.length > 0) {
            writeDataTables(sheetModel, parent, keys);
        }
        keys = (int[]) sheetModel.getAttribute(210, 7);
        if (keys != null) {
            writeConditionalFormats(parent, keys);
        }
        keys = (int[]) sheetModel.getAttribute(210, 10);

        if (keys != null && keys.length > 0) {
            writeDataValidations(parent, keys);
        }
    }
    private static int MAX = 32767;
    private static int MIN_ZOOM = 10;
    private static int MAX_ZOOM = 400;
    private boolean showZeros;

    private HashMap<Integer, IntArrayList[]> rowObjects;

    private StyleData styleData;

    /**
     * Writes one cell into p and moves colIndex past it. When index is 1, objects are collected
     * from every row and column the span covers; otherwise only from the cell's own row and
     * column. When isSet is false the cell is marked nowrap, and empty styled cells get
     * placeholder text.
     */
    private void writeCell(Element p, int row, Object[] attrs, Vector<Object[]> rowcondition, int index, boolean isSet) {
        if (!isSet) {
            p.addAttribute("nowrap", "true");
        }

        p.setIgnoreFormat(true);
        // This is read before any object wrapping, so the null check below decides between the
        // empty-cell path and the value path even after p has been replaced by an inner td.
        CellAttribute ca = this.sheet.getCell(this.currentRow, this.colIndex);
        boolean br = false;
        IntArrayList[] ial = null;

        if ((index == 1) && (this.drawingMap != null) && (this.drawingMap.size() > 0)) { // choice: initDrawingRows fills drawingMap by anchor row with ids in slot 0 and columns in slot 1, what writeObjects reads (getObject(49, id))
            int i = this.currentRow;

            for (int max = this.currentRow + this.rowSpan; i < max; i++) {
                ial = this.drawingMap.get(Integer.valueOf(i));
                if (ial != null) {
                    int i2 = this.colIndex;

                    for (int max2 = i2 + this.colSpan; i2 < max2; i2++) {
                        if (writeObjects(p, ial, i, i2)) {
                            br = true;
                        }
                    }

                }

            }

        } else {
            if ((this.drawingMap != null) && (this.drawingMap.size() > 0)) {
                ial = this.drawingMap.get(Integer.valueOf(this.currentRow));
                if (ial != null) {
                    br = writeObjects(p, ial, this.currentRow, this.colIndex);
                }
            }
        }

        if (br) {
            // The cell holds objects: wrap its content in a fixed-size inner table.
            p.addAttribute("align", "left");
            p.addAttribute("valign", "top");
            if (this.colSpan > 1) {
                p.addAttribute("colspan", numberToString(this.colSpan));
            }

            if (this.rowSpan > 1) {
                p.addAttribute("rowspan", numberToString(this.rowSpan));
            }

            // The inner table needs the pixel size of the whole merged area. For example, colSpan
            // 2 over columns 40 and 64 wide gives width 104.
            int i = this.colIndex;
            int width = 0;

            for (int max = this.colIndex + this.colSpan; i < max; i++) {
                width += this.columnWidths[i];
            }

            i = this.currentRow;
            int height = 0;

            for (int max = this.currentRow + this.rowSpan; i < max; i++) {
                height += this.sheet.getRowHeight(i);
            }

            p.addAttribute("width", numberToString(width));
            p.addAttribute("height", numberToString(height));
            Element element = p.addElement("SPAN");
            element.addAttribute("style", "mso-ignore:vglayout2");
            element = element.addElement("table");
            element.addAttribute("cellpadding", "0");
            element.addAttribute("cellspacing", "0");

            element.addAttribute("STYLE", "width:100%;table-layout:fixed;");

            element = element.addElement("tr").addElement("td");
            if (!isSet) {
                element.addAttribute("nowrap", "true");
            }

            element.addAttribute("width", numberToString(width));
            element.addAttribute("height", numberToString(height));
            // From here on, content and style go onto the inner td and not onto the outer cell.
            p = element;
        }

        // The buffer is shared with mergeColumns and writeBorders, so it must be cleared before
        // either of them appends to it.
        this.buffer.setLength(0);

        int i2;
        if (ca == null) {
            // An empty cell is only left as a single styled cell when no conditional style
            // applies. Otherwise its style comes from findSpanStyle.
            if ((isSet) || (!hasConditionalStyle(this.spanMatrix, rowcondition))) {
                i2 = getStyleIndex(this.currentRow, this.colIndex);
                if (i2 >= 0) {
                    p.addAttribute("class", styleClassName((TextStyle) this.attrTable.get(i2), true));
                }

                if (!br) {
                    writeBorders(i2, row, p, index);
                    // colIndex must advance past this cell before mergeColumns, because
                    // mergeColumns starts scanning at the next column.
                    this.colIndex += 1;
                    mergeColumns(p, ial == null ? null : ial[1], rowcondition, i2);
                    if (this.buffer.length() > 1) {
                        // The buffer holds declarations each led by ';', so substring(1) drops the
                        // leading separator. A length of 1 or less means nothing was written.
                        p.addAttribute("style", this.buffer.substring(1));
                        if (!isSet) {
                            p.addText(ExportConstants.EMPTY_CELL_TEXT);
                        }
                    }

                    // Cells merged by mergeColumns have already moved colIndex past the merged
                    // run, so returning here keeps it from advancing again.
                    return;
                }

                this.colIndex += 1;
            } else {
                i2 = findSpanStyle(p, rowcondition, -1);
                writeBorders(i2, row, p, index);
                if (this.buffer.length() > 1) {
                    p.addAttribute("style", this.buffer.substring(1));
                    p.addText(ExportConstants.EMPTY_CELL_TEXT);
                }

                this.colIndex += 1;
            }

            return;
        }

        i2 = ca.getAttrIndex();
        // A negative attribute index falls back in order to the row style, then the column style,
        // then the sheet default, so i2 is always set before writeCellValue runs.
        if (i2 < 0) {
            if ((i2 = this.sheet.getRowAttr(this.currentRow)) < 0) {
                i2 = this.sheet.getColumnAttrIndex(this.colIndex);
            }

            if (i2 < 0) {
                i2 = this.sheet.getDefaultAttrIndex();
            }

        }

        writeCell(p, ca, i2, row, isSet); // choice: the cell writer over (cell element, cell, attribute index, row, flag) at 6655, which writes the value, link, comment and class; it has no other caller
        if ((attrs != null) && (attrs.length > 0)) {
            writeAutoFilter(p, attrs);
        }

        if (isSet) {
            if (this.buffer.length() > 1) {
                p.addAttribute("style", this.buffer.substring(1));
            }

        } else {
            i2 = ((rowcondition == null) || (rowcondition.size() <= 0)) ? i2 : findSpanStyle(p, rowcondition, i2);
            writeBorders(i2, row, p, index);
            if (this.buffer.length() > 1) {
                p.addAttribute("style", this.buffer.substring(1));
            }

        }

        // A cell with a value advances by its full span. Empty cells above advance by one, or by
        // the run mergeColumns consumed.
        this.colIndex += this.colSpan;
    }

    /**
     * Extends an empty cell across the empty columns that follow it while they keep the same
     * style. It leaves colIndex at the first column it did not take. A run stops at any column
     * that has a cell, is in excludedColumns, has a different style, or has a border on the listed
     * neighbouring cells, since a merged HTML cell could not show those borders.
     */
    private void mergeColumns(Element p, IntArrayList excludedColumns, Vector<Object[]> conditionalStyles, int styleIndex) {
        int col = 1;

        while (this.colIndex < this.colCount) {
            // The checks look at the cell below the candidate, the cell to its right, the cell
            // below the previous column, and the cell two columns back. Any of these with the
            // border side tested below ends the run.
            CellAttribute attr = this.sheet.getCell(this.currentRow + 1, this.colIndex);
            int idx1 = attr == null ? getStyleIndex(this.currentRow + 1, this.colIndex) : attr.getAttrIndex();
            TextStyle style1 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow, this.colIndex + 1);
            idx1 = attr == null ? getStyleIndex(this.currentRow, this.colIndex + 1) : attr.getAttrIndex();
            TextStyle style2 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow + 1, this.colIndex - 1);
            idx1 = attr == null ? getStyleIndex(this.currentRow + 1, this.colIndex - 1) : attr.getAttrIndex();
            TextStyle style3 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            attr = this.sheet.getCell(this.currentRow, this.colIndex - 2);
            idx1 = attr == null ? getStyleIndex(this.currentRow, this.colIndex - 2) : attr.getAttrIndex();
            TextStyle style4 = idx1 >= 0 ? (TextStyle) this.attrTable.get(idx1) : null;

            if ((this.sheet.getCell(this.currentRow, this.colIndex) != null)
                    || (containsIndex(excludedColumns, this.colIndex))
                    || (hasConditionalStyle(this.spanMatrix, conditionalStyles))
                    || (styleIndex != getStyleIndex(this.currentRow, this.colIndex))
                    || (hasBorder(style1, 2))
                    || (hasBorder(style2, 0))
                    || (hasBorder(style3, 2))
                    || (hasBorder(style4, 1))) {
                break;
            }

            // col counts the starting cell, so a single extra empty column gives colspan 2.
            col++;
            this.colIndex += 1;
        }

        if (col > 1) {
            // colSpan only grows here, and writeCell's callers see the enlarged span.
            if (col > this.colSpan) {
                this.colSpan = col;
            }

            // The width assumes the default column width for every merged column. For example, a
            // default of 64 across 3 columns gives 192.
            p.addAttribute("width", numberToString(this.sheet.getDefaultColumnWidth() * col));
            p.addAttribute("colspan", numberToString(col));
            // The mso-ignore:colspan declaration is appended to the buffer, and writeCell turns it
            // into the style attribute.
            this.buffer.append(';');
            this.buffer.append("mso-ignore");
            this.buffer.append(":");
            this.buffer.append("colspan");
        }
    }

    /**
     * Writes column breaks from attribute 201/32 and row breaks from 201/33. The shared PageBreaks
     * element is created only once, and only if at least one list is non-empty.
     */
    private void writePageBreaks(Element el, DoorsRecord drs) {
        Element cbs = null;

        int[] array = (int[]) drs.getAttribute(201, 32);
        int i;
        Element e;
        if (array != null) {
            i = array.length;
            if (i > 0) {
                cbs = el.addElement(new QName("PageBreaks", this.namespaces.excelNs));
                e = cbs.addElement(new QName("ColBreaks", this.namespaces.excelNs));

                QName qName1 = new QName("ColBreak", this.namespaces.excelNs);
                QName qName2 = new QName("Column", this.namespaces.excelNs);

                for (int i2 = 0; i2 < i; i2++) {
                    e.addElement(qName1).addElement(qName2)
                            .addText(Integer.toString(array[i2]));
                }

            }

        }

        array = (int[]) drs.getAttribute(201, 33);
        if (array != null) {
            i = array.length;
            if (i > 0) {
                if (cbs == null) {
                    cbs = el.addElement(new QName("PageBreaks", this.namespaces.excelNs));
                }

                e = cbs.addElement(new QName("RowBreaks", this.namespaces.excelNs));

                QName qName1 = new QName("RowBreak", this.namespaces.excelNs);
                QName qName2 = new QName("Row", this.namespaces.excelNs);

                for (int i2 = 0; i2 < i; i2++) {
                    e.addElement(qName1).addElement(qName2)
                            .addText(Integer.toString(array[i2]));
                }

            }

        }

    }

    private void writeWorksheetOptions(Element element, DoorsRecord drs, int zoom, HeaderFooterData headerFooter) {
        Element row = element.addElement(new QName("WorksheetOptions", this.namespaces.excelNs));

        // default row height in twentieths of a point
        int i = (int) (this.sheet.getDefaultRowHeight() * 20 / MeasureUtil.pixelsPerPoint + 0.5D);
        row.addElement(new QName("DefaultRowHeight", this.namespaces.excelNs)).addText(numberToString(i));

        if (!this.workbook.getRowSelectedFlag(drs)) {
            row.addElement(new QName("NoSummaryRowsBelowDetail", this.namespaces.excelNs));
        }

        if (!this.workbook.getColumnSelectedFlag(drs)) {
            row.addElement(new QName("NoSummaryColumnsRightDetail", this.namespaces.excelNs));
        }

        PageSettings ps = this.sheet.getPageSettings();
        if (ps.isMirrored()) { // choice: fit-to-pages mode is flag 4 (isMirrored), as PageBreakHelper and ResetAllPBEdit read it; 1024 is print headings
            row.addElement(new QName("FitToPage", this.namespaces.excelNs));
        }

        if (!MainControl.forEIOConvert) {
            writePrintSetup(row, ps, headerFooter);
        }

        Integer data = (Integer) drs.getAttribute(201, 4);
        // Bit 0 of the flags in attribute 201/4 marks rows as zero height by default. The same
        // value is read again below for visibility.
        if ((data != null) && ((data.intValue() & 0x1) == 1)) {
            row.addElement(new QName("ZeroHeight", this.namespaces.excelNs));
        }

        int[] window = (int[]) drs.getAttribute(210, 1);
        if (window == null) {
            return;
        }

        // Only the first window entry is used for view settings.
        i = window[0];
        Object[] attr = drs.getViewSettings(i);
        if (attr == null) {
            return;
        }

        if ((attr[13] instanceof Integer)) {
            Object[] coord = drs.getRow(((Integer) attr[13]).intValue());
            if (coord != null) {
                if (coord[0] != null) {
                    row.addElement(new QName("TopRowVisible", this.namespaces.excelNs)).addText(coord[0].toString());
                }

                if (coord[1] != null) {
                    row.addElement(new QName("LeftColumnVisible", this.namespaces.excelNs)).addText(coord[1].toString());
                }

            }

        }

        // attr[7] holds the pane state. It must be positive to write any pane or split element,
        // and a value of 4 or more means frozen panes.
        int i2;
        if ((attr[7] instanceof Integer)
                && (((Integer) attr[7]).intValue() > 0)) {
            if ((attr[2] instanceof Integer)) {
                // pane numbers 0 and 3 are swapped in the output
                i2 = ((Integer) attr[2]).intValue();
                if (i2 == 0) {
                    i2 = 3;
                } else if (i2 == 3) {
                    i2 = 0;
                }

                row.addElement(new QName("ActivePane", this.namespaces.excelNs)).addText(numberToString(i2));
            }

            i2 = ((Integer) attr[7]).intValue();
            if (i2 >= 4) {
                row.addElement(new QName("FreezePanes", this.namespaces.excelNs));

                row.addElement(new QName("FrozenNoSplit", this.namespaces.excelNs));
            }

            // For frozen panes (or a non-positive value), the split position has the scroll offset
            // of the current top-left subtracted. For plain splits, the value is scaled by 20,
            // which converts points to twips.
            int i3 = (attr[0] instanceof Float) ? ((Float) attr[0]).intValue() : 0;

            if ((i2 <= 0) || (i2 >= 4)) {
                if ((attr[13] instanceof Integer)) {
                    Object obj = drs.getRaw(((Integer) attr[13]).intValue(), 1);

                    if ((obj instanceof Integer)) {
                        i3 -= ((Integer) obj).intValue();
                    }
                }

            } else {
                i3 *= 20;

            }

            if (i3 > 0) {
                row.addElement(new QName("SplitVertical", this.namespaces.excelNs)).addText(numberToString(i3));
            }

            i3 = (attr[1] instanceof Float) ? ((Float) attr[1]).intValue() : 0;

            if ((i2 <= 0) || (i2 >= 4)) {
                if ((attr[13] instanceof Integer)) {
                    Object obj = drs.getRaw(((Integer) attr[13]).intValue(), 0);

                    if ((obj instanceof Integer)) {
                        i3 -= ((Integer) obj).intValue();
                    }
                }

            } else {
                i3 *= 20;

            }

            if (i3 > 0) {
                row.addElement(new QName("SplitHorizontal", this.namespaces.excelNs)).addText(numberToString(i3));

            }

            Object[] obj2 = drs.getRow(NumberFormatHelper.getIntProperty(i2, i, drs)); // choice: the pane's top-left cell entry (row, column) from the pane state and view index, as the twin pane writer SSToXLSX:4553 reads it; getRow as for the first-commit getPosition at TopRowVisible above
            if (obj2 != null) {
                if ((obj2[1] instanceof Integer)) {
                    row.addElement(new QName("LeftColumnRightPane", this.namespaces.excelNs)).addText(obj2[1].toString());
                }

                if ((obj2[0] instanceof Integer)) {
                    row.addElement(new QName("TopRowBottomPane", this.namespaces.excelNs)).addText(obj2[0].toString());
                }

            }

        }

        writePanes(row.addElement(new QName("Panes", this.namespaces.excelNs)), attr, drs);

        if (!this.sheet.isChartSheet()) { // choice: zoom holds the chart's own scale only for a chart sheet (writeHtmlDocument's isChartSheet branch); worksheets keep 100 and write Zoom from the pane state
            if ((attr[11] instanceof Float)) {
                i2 = (int) (100.0F * ((Float) attr[11]).floatValue());
                // Zoom is written only when it falls between MIN_ZOOM and MAX_ZOOM inclusive. For
                // example, 1.25 becomes 125, while 0.05 gives 5 and is dropped.
                if ((i2 > MIN_ZOOM - 1) && (i2 < MAX_ZOOM + 1)) {
                    row.addElement(new QName("Zoom", this.namespaces.excelNs)).addText(numberToString(i2));
                }
            }

            if ((attr[10] instanceof Float)) {
                i2 = (int) (100.0F * ((Float) attr[10]).floatValue());
                if ((i2 > MIN_ZOOM - 1) && (i2 < MAX_ZOOM + 1)) {
                    row.addElement(new QName("PageBreakZoom", this.namespaces.excelNs)).addText(numberToString(i2));
                }

            }

        } else if (zoom > 0) {
            row.addElement(new QName("Zoom", this.namespaces.excelNs)).addText(String.valueOf(zoom));
        }

        if (this.displayFormulas) {
            row.addElement(new QName("DisplayFormulas", this.namespaces.excelNs));
        }

        if (!this.showGridlines) { // the zero-value flag (window slot 9), set beside displayFormulas (slot 6); showZeros is never set
            row.addElement(new QName("DoNotDisplayZeros", this.namespaces.excelNs));
        }

        if (this.activeSheetIndex == this.sheet.getSheetIndex()) {
            row.addElement(new QName("Selected", this.namespaces.excelNs));
        }

        if (((attr[3] instanceof Boolean))
                && (!((Boolean) attr[3]).booleanValue())) {
            row.addElement(new QName("DoNotDisplayGridlines", this.namespaces.excelNs));
        }

        if (((attr[5] instanceof Boolean))
                && (!((Boolean) attr[5]).booleanValue())) {
            row.addElement(new QName("DoNotDisplayHeadings", this.namespaces.excelNs));
        }

        if (((attr[8] instanceof Boolean))
                && (((Boolean) attr[8]).booleanValue())) {
            row.addElement(new QName("ShowPageBreakZoom", this.namespaces.excelNs));
        }

        if ((attr[4] instanceof Integer)) {
            // The output colour index is offset by 8 from the index findColorIndex returns.
            row.addElement(new QName("GridlineColorIndex", this.namespaces.excelNs)).addText(numberToString(findColorIndex(((Integer) attr[4]).intValue()) + 8));
        }

        Integer array = (Integer) drs.getAttribute(201, 4);
        if (array != null) {
            i2 = array.intValue();
            // Bits 2 and 3 both set means very hidden. Bit 2 alone means hidden. This check must
            // come first, because 12 also has bit 2 set.
            if ((i2 & 0xC) == 12) {
                row.addElement(new QName("Visible", this.namespaces.excelNs)).addText("SheetVeryHidden");
            } else if ((i2 & 0x4) == 4) {
                row.addElement(new QName("Visible", this.namespaces.excelNs)).addText("SheetHidden");
            }
        }

        Integer tabColor = (Integer) drs.getAttribute(201, 27);
        if (tabColor != null) {
            row.addElement(new QName("TabColorIndex", this.namespaces.excelNs))
                    .addText(numberToString(findColorIndex(tabColor.intValue()) + 8));
        }

        writeProtection(row);
    }

    private void writePrintSetup(Element el, PageSettings ps, HeaderFooterData headerFooter) {
        Element element = el.addElement(new QName("Print", this.namespaces.excelNs));

        element.addElement(new QName("ValidPrinterInfo", this.namespaces.excelNs));

        int i = ps.getPaperSize();
        element.addElement(new QName("PaperSizeIndex", this.namespaces.excelNs)).addText(numberToString(i));

        i = ps.getColumnCount(); // pages tall (rowCountKey), where HtmlWorkbookImporter reads FitHeight
        // Fit counts outside 1..MAX are written as 0.
        if ((i < 1) || (i > MAX)) {
            i = 0;
        }

        element.addElement(new QName("FitHeight", this.namespaces.excelNs)).addText(numberToString(i));

        i = ps.getRowCount(); // pages wide (columnCountKey), where HtmlWorkbookImporter reads FitWidth
        if ((i < 1) || (i > MAX)) {
            i = 0;
        }

        element.addElement(new QName("FitWidth", this.namespaces.excelNs)).addText(numberToString(i));

        i = ps.getScale();
        // A scale of 100 is left out, as is any scale outside 10..400.
        if ((i != 100) && (i > MIN_ZOOM - 1) && (i < MAX_ZOOM + 1)) {
            element.addElement(new QName("Scale", this.namespaces.excelNs)).addText(numberToString(i));
        }

        if (ps.isGridOn()) { // choice: HtmlWorkbookImporter stores LeftToRight as flag 8, which isGridOn reads (SSToXLSX writes it as pageOrder overThenDown)
            element.addElement(new QName("LeftToRight", this.namespaces.excelNs));
        }

        if (ps.isHeaderFooterOn()) { // choice: HtmlWorkbookImporter stores Gridlines as flag 512, which isHeaderFooterOn reads (SSToXLSX writes it as gridLines); flag 8 is LeftToRight
            element.addElement(new QName("Gridlines", this.namespaces.excelNs));
        }

        if (ps.isFitToPage()) { // choice: HtmlWorkbookImporter stores RowColHeadings as flag 1024, which isFitToPage reads (SSToXLSX writes it as headings)
            element.addElement(new QName("RowColHeadings", this.namespaces.excelNs));
        }

        String str = null;
        // str is not reset before the error setting below. If the comments layout set it and the
        // error value is not 1–3, the comments text is written again.
        byte b = ps.getGridType(); // choice: HtmlWorkbookImporter stores CommentsLayout under gridByteKey, which getGridType reads (SSToXLSX cellComments)
        if (b > 0) {
            if (b == 1) {
                str = "SheetEnd";
            } else if (b == 2) {
                str = "InPlace";
            }

            if (str != null) {
                element.addElement(new QName("CommentsLayout", this.namespaces.excelNs)).addText(str);
            }

        }

        b = ps.getPrintRange(); // choice: HtmlWorkbookImporter stores PrintRrors under printRangeKey, which getPrintRange reads (SSToXLSX errors)
        if (b > 0) {
            if (b == 1) {
                str = "Blank";
            } else if (b == 2) {
                str = "Dash";
            } else if (b == 3) {
                str = "NA";
            }

            if (str != null) {
                element.addElement(new QName("PrintRrors", this.namespaces.excelNs)).addText(str);
            }

        }

        if (headerFooter != null) {
            EditableObject[] eos = headerFooter.getPictures();
            if (eos != null) {
                QName qName1 = new QName("HeaderPicture", this.namespaces.excelNs);
                QName qName2 = new QName("FooterPicture", this.namespaces.excelNs);

                // slots 0-2 are header pictures, 3-5 footer pictures
                for (i = 5; i >= 0; i--) {
                    EditableObject eo = eos[i];
                    if ((eo != null) && (eo.getKind() == 0)) {
                        writePicture(i > 2 ? element.addElement(qName2) : element.addElement(qName1), eo, i);
                    }

                }

            }

        }

    }

    private void writePageLayout(Element element, HeaderFooterData headerFooter, int pageType) {
        PageSettings ps = this.sheet.getPageSettings();
        DefaultIValue pageStyle = new DefaultIValue();
        pageStyle.setQuoteStrategy(2);
        pageStyle.setCSS(true);
        pageStyle.setEscapeText(false);
        this.buffer.setLength(0);

        String str;
        if (headerFooter != null) {
            str = headerFooter.getHeaderText(pageType);
            if (str.length() > 0) {
                pageStyle.addAttribute("mso-header-data", "'" + str + "'");
            }

            str = headerFooter.getFooterText(pageType);
            if (str.length() > 0) {
                pageStyle.addAttribute("mso-footer-data", "'" + str + "'");
            }

        }

        // margins in inches, rounded to two decimals
        double d = (int) (NumberFormatHelper.toInches(ps.getTopMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getRightMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getBottomMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");

        d = (int) (NumberFormatHelper.toInches(ps.getLeftMargin()) * 100.0D + 0.5D) / 100.0D;
        this.buffer.append(" ");
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("margin", this.buffer.toString());

        d = (int) (NumberFormatHelper.toInches(ps.getLeftSpace()) * 100.0D + 0.5D) / 100.0D; // choice: the header margin is the left space, where first-commit HtmlWorkbookImporter.2:163 stores mso-header-margin and SSToXLSX.7:59 takes pageMargins header
        this.buffer.setLength(0);
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("mso-header-margin", this.buffer.toString());

        d = (int) (NumberFormatHelper.toInches(ps.getRightSpace()) * 100.0D + 0.5D) / 100.0D; // choice: the footer margin is the right space (HtmlWorkbookImporter.2:168, SSToXLSX.7:61)
        this.buffer.setLength(0);
        this.buffer.append(Double.toString(d));
        this.buffer.append("in");
        pageStyle.addAttribute("mso-footer-margin", this.buffer.toString());

        if (ps.isAutoOrientation()) {
            pageStyle.addAttribute("mso-page-orientation", "landscape");
        }

        if (ps.getHeaderType() == 1) { // choice: HtmlWorkbookImporter stores mso-horizontal-page-align under headerByteKey, which getHeaderType reads (SSToXLSX horizontalCentered)
            pageStyle.addAttribute("mso-horizontal-page-align", "center");
        }

        if (ps.getFooterType() == 1) { // choice: HtmlWorkbookImporter stores mso-vertical-page-align under footerByteKey, which getFooterType reads (SSToXLSX verticalCentered)
            pageStyle.addAttribute("mso-vertical-page-align", "center");
        }

        SpecialElement.addSpeicalElement(element, "@page", (short) 20).add(new CompoundAttribute("**", pageStyle));
    }

    private void writePicture(Element parent, EditableObject eo, int pageType) {
        PictureObject po = (PictureObject) eo.getContent();

        String str = ImageFileHelper.getImagePath(po, 0);
        str = this.namespaces.copyResource(str, false); // choice: the picture is copied into the files folder like the other images (encodePath mended)
        parent.addElement(new QName("Source", this.namespaces.excelNs)).addText(str);

        // Slot numbers map to positions: 0 and 3 are left, 1 and 4 are centre, 2 and 5 are right.
        // Any other value falls back to centre.
        switch (pageType) {
            case 0:
            case 3:
                str = "left";
                break;
            case 1:
            case 4:
            default:
                str = "center";
                break;
            case 2:
            case 5:
                str = "right";
        }

        parent.addElement(new QName("Location", this.namespaces.excelNs)).addText(str);

        str = Double.toString(UnitConverter.convert(eo.getHeight()));
        parent.addElement(new QName("Height", this.namespaces.excelNs)).addText(str);

        str = Double.toString(UnitConverter.convert(eo.getWidth()));
        parent.addElement(new QName("Width", this.namespaces.excelNs)).addText(str);

        if (eo.getLockAspectRatio() == 1) {
            parent.addElement(new QName("LockAspectRatio", this.namespaces.excelNs));
        }

        double d = po.getCropBottom();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropbottom", this.namespaces.excelNs)).addText(str);
        }

        d = po.getCropLeft();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropleft", this.namespaces.excelNs)).addText(str);
        }

        d = po.getCropRight();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("cropright", this.namespaces.excelNs)).addText(str);

        }

        d = po.getCropTop();
        if (d > 0.0D) {
            str = Double.toString(UnitConverter.convert(d));
            parent.addElement(new QName("croptop", this.namespaces.excelNs)).addText(str);

        }

        // Brightness, contrast and colour type are written only when the picture carries image
        // data. pageType is reused here to hold the colour type.
        if (po.getImage() != null) {
            d = po.getBrightness();
            if (d > 0.0D) {
                str = Double.toString(UnitConverter.convert(d));
                parent.addElement(new QName("brightness", this.namespaces.excelNs)).addText(str);
            }

            d = po.getContrast();
            if (d > 0.0D) {
                str = Double.toString(UnitConverter.convert(d));
                parent.addElement(new QName("Contrast", this.namespaces.excelNs)).addText(str);

            }

            pageType = po.getColorMode();
            parent.addElement(new QName("ColorType", this.namespaces.excelNs))
                    .addText(pageType == 1 ? "grayscale" : pageType == 2 ? "BlackAndWhite" : "Automatic");

        }
    }

	private DivList divList;

	private AttrPool auxHashTable;

	private VmlShapeWriter rowSearch; // choice: the sheet's shape-layout writer; it is made as drawingWriter is (new, reset(); else init(1, resources, this))

	private Document2 textDocument;

	private void writeSheetEntry(Element tableElement,
			SheetView sheetView, String newDir, int tableIndex) {
		tableElement.addElement(new QName("Name", resources.excelNs)).addText(sheetView.getName());

		int worksheetType = 0;
		buffer.setLength(0);
		buffer.append("./");
		buffer.append(newDir);
		buffer.append("/");
		buffer.append("Sheet");
		buffer.append(tableIndex);
		buffer.append(fileExtension);
		tableElement.addElement(new QName("WorksheetSource", resources.excelNs))
				.addAttribute("HRef", buffer.toString());

		Number number = (Number) ((DoorsRecord) sheetView.getSheetModel()).getProperty(201, 3); // choice: the sheet model is the DoorsRecord, as line 2080 casts it
		if (number != null) {
			worksheetType = number.intValue();
		}

		if (worksheetType > 0) {
			Element typeElement = tableElement.addElement(new QName("WorksheetType", resources.excelNs));
			if (worksheetType != 1) {
				tableElement.remove(typeElement);
			} else {
				typeElement.addText("Chart");
			}
		}
	}

	private void writeExcelWorkbook(Element headElement,
			String fileName) {
		Element xmlElement = IFElement.addIFComment(headElement, "[if gte mso 9]").addElement("xml");
		writeWorkbookProperties(xmlElement.addElement(new QName("ExcelWorkbook", resources.excelNs)), fileName);
		writeDefinedNames(xmlElement);
	}

	private void writeFrameset(Element htmlElement,
			String fileName, String tabFileName, int index) {
		Element frameset = htmlElement.addElement("frameset");
		frameset.addAttribute("rows", "*,38");
		frameset.addAttribute("border", "0");
		frameset.addAttribute("width", "0");
		frameset.addAttribute("frameborder", "no");
		frameset.addAttribute("framespacing", "0");
		Element sheetFrame = frameset.addElement("frame");
		buffer.setLength(0);
		buffer.append(fileName);
		buffer.append("/");
		buffer.append("Sheet");
		buffer.append(workbook.getSheetIndex(workbook.getSheet()
				.getName()) + 1);
		buffer.append(fileExtension);
		sheetFrame.addAttribute("src", buffer.toString());
		sheetFrame.addAttribute("Name", "frSheet");
		Element tabFrame = frameset.addElement("frame");
		buffer.setLength(0);
		buffer.append(fileName);
		buffer.append("/");
		buffer.append("tabscript.htm");
		tabFrame.addAttribute("src", buffer.toString());
		tabFrame.addAttribute("Name", "frTabs");
		tabFrame.addAttribute("marginwidth", "0");
		tabFrame.addAttribute("marginheight", "0");

		try {
			writeTabScript(tabFileName, index);
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}

	}

	private void writeCellText(Element element, String cellText,
			String styleClass, TextStyle style,
			boolean isSpanCell, boolean flag) {
		if (String.valueOf('\n').equals(cellText)) {
			element.addElement("BR");
			return;
		}

		if (isSpanCell) {
			element.addAttribute("class", styleClass);
		}

		if (style.hasUnderline && style.underline > 0) {
			Element strike = element.addElement("s");
			if (style.hasDecoration && style.decoration == 1) {
				strike = strike.addElement("sup");
				if (!flag) {
					strike.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(strike, cellText, true);
				}
			} else if (style.hasDecoration && style.decoration == 2) {
				strike = strike.addElement("sub");
				if (!flag) {
					strike.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(strike, cellText, true);
				}
			} else if (!flag) {
				strike.addText(this.toAsciiText(cellText));
			} else {
				writeTextWithBreaks(strike, cellText, true);
			}
		}

		if (style.hasDecoration && !style.hasUnderline) {
			Element decorated;
			if (style.decoration == 1) {
				decorated = element.addElement("sup");
				if (!flag) {
					decorated.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(decorated, cellText, true);
				}
			} else if (style.decoration == 2) {
				decorated = element.addElement("sub");
				if (!flag) {
					decorated.addText(this.toAsciiText(cellText));
				} else {
					writeTextWithBreaks(decorated, cellText, true);
				}
			}
		}

		if (!style.hasUnderline && !style.hasDecoration) {
			if (cellText.indexOf(32) != -1) {
				if (!this.isBlank(cellText) && !isSpanCell
						&& !FileUtil2.containsNonAscii(cellText)) {
					if (flag) {
						writeTextWithBreaks(element, cellText, false);
						return;
					}
					element.add(new RawText(this.toAsciiText(cellText)));
					return;
				}

				if (flag) {
					writeTextWithBreaks(element, cellText, true);
					return;
				}
			} else if (flag) {
				writeTextWithBreaks(element, cellText, true);
				return;
			}

			element.addText(this.toAsciiText(cellText));
		}
	}

	private void writeTextWithBreaks(Element element,
			String text, boolean flag) {
		if (text.indexOf('\n', 0) < 0) {
			String escaped = this.toAsciiText(text);
			if (flag) {
				element.addText(escaped);
			} else {
				element.add(new RawText(escaped));
			}
			return;
		}

		int textIndex = 0;
		while (true) {
			int breakIndex = text.indexOf('\n', textIndex);
			if (breakIndex < 0) {
				String tail = text.substring(textIndex);
				if (tail != null && tail.length() > 0) {
					String escaped = this.toAsciiText(tail);
					if (flag) {
						element.addText(escaped);
					} else {
						element.add(new RawText(escaped));
					}
				}
				return;
			}

			String line = text.substring(textIndex, breakIndex);
			if (line != null && line.length() > 0) {
				String escaped = this.toAsciiText(line);
				if (flag) {
					element.addText(escaped);
				} else {
					element.add(new RawText(escaped));
				}
			}

			element.addElement("BR");
			textIndex = breakIndex + 1;
		}
	}

	private void writeRichText(Element element, Vector<Paragraph> tempVector, EditableObject object) {
		if (object.getContentObject() instanceof TextObject
				&& tempVector != null) {
			Document2 document = ContentTypeUtil.getManager().getTextEditor(this.sheetModel, 12).getDocument();
			int size = tempVector.size();

			for (int paragraphIndex = 0; paragraphIndex < size; paragraphIndex++) {
				Paragraph paragraph = tempVector.elementAt(paragraphIndex);
				AttributeSet2 attributes = paragraph.getAttributes();
				AttributeStyleManager styleManager = (AttributeStyleManager) document.getAttributeStyleManager();
				if (!styleManager.isFieldHidden(attributes)) {
					String text = paragraph.getText();
					if (text != null && text.length() != 0) {
						String[] runs = ShapeUtil.splitByScript(text);
						if (runs != null && runs.length != 0) {
							int runCount = runs.length;
							if (runCount > 5000) {
								// too many runs: write the whole paragraph with the style of its first character
								Element fontElement = element.addElement("font");
								element.setIgnoreFormat(true);
								TextStyle style = this.buildTextStyle(styleManager, attributes,
										FontNameUtil.isEastAsianChar(text.charAt(0)));
								fontElement.addAttribute("class", this.getFontName(style));
								Element target;
								if (style.hasUnderline && style.underline > 0) {
									target = fontElement.addElement("S");
								} else {
									target = fontElement;
								}

								if (style.hasDecoration) {
									if (style.decoration == 1) {
										target = fontElement.addElement("SUP");
									} else if (style.decoration == 2) {
										target = fontElement.addElement("SUB");
									}
								}

								if (text.indexOf(11) != -1) {
									text = text.replace('\u000b', '\n');
								}

								int crIndex = text.indexOf(13);
								if (crIndex != -1) {
									text = text.substring(0, crIndex);
								}

								int breakIndex = text.indexOf(10);
								int start = 0;
								for (; breakIndex != -1; breakIndex = text.indexOf(10, start)) {
									String line = text.substring(start, breakIndex);
									if (line.length() != 0) {
										target.addText(line);
									}

									target.addElement("BR");
									start = breakIndex + 1;
								}

								if (start < text.length()) {
									target.addText(text.substring(start));
								}
							} else {
								for (int runIndex = 0; runIndex < runCount; runIndex++) {
									Element fontElement = element.addElement("font");
									element.setIgnoreFormat(true);
									String run = runs[runIndex];
									if (run != null && run.length() != 0) {
										TextStyle style = this.buildTextStyle(styleManager, attributes,
												FontNameUtil.isEastAsianChar(run.charAt(0)));
										fontElement.addAttribute("class", this.getFontName(style));
										Element target;
										if (style.hasUnderline && style.underline > 0) {
											target = fontElement.addElement("S");
										} else {
											target = fontElement;
										}

										if (style.hasDecoration) {
											if (style.decoration == 1) {
												target = fontElement.addElement("SUP");
											} else if (style.decoration == 2) {
												target = fontElement.addElement("SUB");
											}
										}

										if (FontNameUtil.isSymbolFont(styleManager.getReplaceFontName(attributes))) {
											// keep only the low 12 bits of symbol font characters
											char[] chars = run.toCharArray();
											if (chars != null) {
												for (int charIndex = 0; charIndex < chars.length; charIndex++) {
													chars[charIndex] &= 0xfff;
												}

												run = new String(chars);
											}
										}

										if (run.indexOf(11) != -1) {
											run = run.replace('\u000b', '\n');
										}

										int crIndex = run.indexOf(13);
										if (crIndex != -1) {
											run = run.substring(0, crIndex);
										}

										int breakIndex = run.indexOf(10);
										int start = 0;
										for (; breakIndex != -1; breakIndex = run.indexOf(10, start)) {
											String line = run.substring(start, breakIndex);
											if (line.length() != 0) {
												target.addText(line);
											}

											target.addElement("BR");
											start = breakIndex + 1;
										}

										if (start < run.length()) {
											target.addText(run.substring(start));
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void writeBody(Element htmlElement,
			Element headElement) {
		((AutoShapeManager) this.sheet.getShapeManager()).collectCellObjects();
		this.commentIds = null;
		this.commentIndex = null;
		this.commentCount = 0; // slot of the comment count (pieces 7/10 commentCount), reset with commentIds/commentIndex
		this.rowCount = this.sheet.getRowCount();
		this.colCount = this.sheet.getColumnCount();
		if (MainControl.forEIOConvert) {
			if (this.rowCount > 65535) {
				this.rowCount = 65536;
			}

			if (this.colCount > 255) {
				this.colCount = 256;
			}
		}

		int[] ids = (int[]) this.sheetModel.getAttribute(201, 43);
		if (ids != null && ids.length != 0) {
			if (this.rowSearch == null) {
				this.rowSearch = new VmlShapeWriter(1,
						this.resources, this);
				this.rowSearch.reset();
			} else {
				this.rowSearch.init(1, this.resources,
						this);
			}

			if (this.rowCount == 0) {
				this.rowCount = 1;
			}

			if (this.colCount == 0) {
				this.colCount = 1;
			}
		}

		this.loadCellStyles(this.sheetModel);
		this.mergeRangeList = null;
		Vector<CellRange> ranges = this.sheet.getMergedRanges();
		if (ranges != null) {
			this.mergeRangeList = (Vector) ranges.clone();
		}

		this.attrIndexTable = new IntHashtable();
		int rangeIndex = this.mergeRangeList == null ? -1
				: this.mergeRangeList.size() - 1;

		for (; rangeIndex >= 0; rangeIndex--) {
			CellRange range = this.mergeRangeList.elementAt(rangeIndex);
			int startRow = range.getStartRow();
			int startColumn = range.getStartColumn();
			if (range.getEndRow() - startRow <= 1000 || range.getEndColumn() - startColumn <= 100) {
				this.attrIndexTable.put(startRow * 100000 + startColumn, 1);
			}
		}

		Element bodyElement = htmlElement.addElement("body");
		bodyElement.addAttribute("vlink", "purple");
		int sheetAttrIndex = this.sheet.getDefaultAttrIndex();
		if (sheetAttrIndex >= 0) {
			bodyElement.addAttribute("class", this.styleClassName(
					(TextStyle) this.attrTable.get(sheetAttrIndex), false));
		}

		ImagePictureObject background = (ImagePictureObject) this.sheetModel
				.getProperty(201, 26);
		if (background != null) {
			String path = background.getFilePath();
			if (!ImageFileHelper.fileExists(path)) {
				path = ImageFileHelper.getImagePath(
						background, 3);
			}

			if (new File(path).exists()) {
				bodyElement.addAttribute("background", this.resources.copyResource(path, false));
			}
		}

		this.writeSheet(bodyElement.addElement("table"));
		this.attrIndexTable = null;
		if (this.commentIds != null) {
			Element divElement = bodyElement.addElement("DIV");
			this.writeComments(divElement);
			if (divElement.elements().size() == 1) {
				bodyElement.remove(divElement);
			}
		}

		if (this.rowSearch != null) {
			this.rowSearch.writeShapeLayout(headElement, this.sheetModel); // choice: the connector rules (SHAPELAYOUT) go in the head, where the workbook importer reads them beside WorksheetOptions
			this.rowSearch.releaseView();
		}

	}

	private void writeCell(Element cellElement,
			Element spanCell, CellAttribute cell, String contentText,
			TextStyle style, boolean isAddStylePlaceholder,
			boolean isTabattr) {
		Element textElement = spanCell;
		TextStyle textStyle = style;
		if (contentText != null && contentText.length() != 0) {
			int start = 0;
			if (!this.active) { // piece 5's useSharedAttr is the cssMode slot (active), as piece 2's useSheetLayout
				for (int breakIndex = contentText.indexOf(10); breakIndex != -1; breakIndex = contentText.indexOf(10, start)) {
					String line = contentText.substring(start, breakIndex);
					if (line.length() != 0) {
						spanCell.addText(line);
					}
					spanCell.addElement("BR");
					start = breakIndex + 1;
				}
				if (start < contentText.length()) {
					spanCell.addText(contentText.substring(start));
				}
				return;
			}

			if (isTabattr) {
				spanCell.addText(contentText);
				return;
			}

			this.columnWidth = this.columnWidths[this.colIndex];
			if (this.colSpan > 1) {
				for (int offset = 1; offset < this.colSpan; offset++) {
					if (offset + this.colIndex >= this.columnWidths.length) {
						this.columnWidth += this.columnWidths[this.columnWidths.length - 1];
					} else {
						this.columnWidth += this.columnWidths[this.colIndex + offset];
					}
				}
			}

			if (style == null) {
				if (this.fontDefault == null) {
					this.fontDefault = new TextStyle();
				}

				textStyle = this.fontDefault; // the default-style slot (piece 1 fontDefault); currentStyle holds buildTextStyle's last result
			}

			if (isAddStylePlaceholder) {
				// drop a leading space and any space after two in a row
				char[] chars = contentText.toCharArray();
				int length = chars.length;
				this.textBuffer.setLength(0);
				int spaces = 0;

				for (int i = 0; i < length; i++) {
					if (chars[i] == ' ') {
						spaces++;
					} else {
						spaces = 0;
					}

					if (spaces <= 2 && (i != 0 || chars[i] != ' ')) {
						this.textBuffer.append(chars[i]);
					}
				}

				this.fitText(textStyle, this.textBuffer.toString());
				if (textStyle.hasFrame
						&& textStyle.frameText != null
						&& textStyle.frameText.indexOf("[Red]") != -1
						&& cell.getCellValue().toString().startsWith("-")) {
					textElement = spanCell.addElement("font");
					textElement.addAttribute("color", "#FF0000");
					textElement.addAttribute("style", "mso-ignore:color");
				}

				Element decorated;
				if (textStyle.hasUnderline && textStyle.underline > 0) {
					Element strike = textElement.addElement("s");
					if (!textStyle.hasDecoration || textStyle.decoration <= 0) {
						strike.addText(contentText);
						return;
					}

					if (textStyle.decoration == 1) {
						decorated = strike.addElement("sup");
						decorated.addText(contentText);
						return;
					}

					if (textStyle.decoration == 2) {
						decorated = strike.addElement("sub");
						decorated.addText(contentText);
						return;
					}
				}

				if (!textStyle.hasDecoration || textStyle.decoration <= 0) {
					String text;
					if (textStyle.frameType == 11) {
						text = this.escapeSpaces(contentText);
					} else {
						if (FileUtil2.containsNonAscii(this.textBuffer.toString())) {
							textElement.addText(this.textBuffer.toString());
							return;
						}

						text = this.textBuffer.toString();
					}

					textElement.add(new RawText(text));
					return;
				}

				if (textStyle.decoration == 1) {
					decorated = textElement.addElement("sup");
				} else {
					if (textStyle.decoration != 2) {
						return;
					}
					decorated = textElement.addElement("sub");
				}

				decorated.addText(contentText);
				return;
			}

			if (textStyle.keepTogether && textStyle.type != 6) {
				this.addMultilineText(spanCell, contentText);
				return;
			}

			if (textStyle.indent) {
				spanCell.addText(contentText);
				return;
			}

			if (textStyle.type == 5) {
				spanCell.addText(contentText);
				return;
			}

			if (textStyle.type == 6) {
				int column = this.colIndex + 1;
				int span = 1;

				for (; column < this.colCount; column++) {
					CellAttribute nextCell = this.sheet.getCell(this.currentRow, column);
					if (nextCell == null) {
						break;
					}

					int attrIndex = nextCell.getAttrIndex();
					TextStyle nextStyle = (TextStyle) this.attrTable.get(attrIndex);
					if (nextStyle == null) {
						nextStyle = this.workbook.getDefAttr();
						if (nextStyle == null) {
							nextStyle = new TextStyle();
						}
					}

					if (nextStyle.type == 6 && nextCell.getCellValue() == null) {
						span++;
					} else if (span > 1) {
						break;
					}
				}

				if (span > 1 && span > this.colSpan) {
					cellElement.addAttribute("colspan", Integer.toString(span));
					this.buffer.append(';');
					int ignoreIndex = this.buffer.indexOf("mso-ignore".concat(":"));
					if (ignoreIndex > -1) {
						this.buffer.insert(ignoreIndex + 11, "colspan".concat(" "));
					} else {
						this.buffer.append("mso-ignore:colspan");
					}

					this.colSpan = span;
				}
			} else {
				int stringWidth = FontCache.getFontWrapper(FontCache // choice: the entry font's metrics measure the text, as FontCache:1333 and DefaultText:210 take getFontWrapper(getEntryFont(font))
						.getEntryFont(CellTextInfos.resolveFont(this.sheet, textStyle)))
						.stringWidth(contentText);
				if (textStyle.hasRotation && textStyle.rotation > 0) {
					stringWidth += textStyle.rotation * 28;
				}

				if (this.columnWidth <= stringWidth && textStyle.type != 2) {
					int span = this.splitRows(stringWidth, this.colIndex, 1);
					if (span > 1 && span > this.colSpan) {
						cellElement.addAttribute("colspan", Integer.toString(span));
						this.buffer.append(';');
						int ignoreIndex = this.buffer.indexOf("mso-ignore".concat(":"));
						if (ignoreIndex > -1) {
							this.buffer.insert(ignoreIndex + 11, "colspan".concat(" "));
						} else {
							this.buffer.append("mso-ignore:colspan");
						}

						this.colSpan = span;
					}
				}

				if (this.columnWidth <= stringWidth) {
					int fitLength = this.fitText(textStyle, contentText);
					String fitted = this.textBuffer.toString();
					if (fitted.indexOf(32) == -1 && !FileUtil2.containsNonAscii(fitted)) {
						spanCell.add(new RawText(fitted));
					} else {
						spanCell.addText(fitted);
					}

					int length = contentText.length();
					if (fitLength < length) {
						// the part that does not fit is kept but hidden
						Element hiddenSpan = spanCell.addElement("SPAN");
						String rest = contentText.substring(fitLength, length);
						if (rest.indexOf(32) == -1 && !FileUtil2.containsNonAscii(rest)) {
							hiddenSpan.add(new RawText(rest));
						} else {
							hiddenSpan.addText(rest);
						}

						hiddenSpan.addAttribute("STYLE", "display:none");
					}

					return;
				}
			}

			spanCell.addText(contentText);
			return;
		}

		if (style != null && this.isNeighborFlagged(style)) {
			cellElement.addText(ExportConstants.EMPTY_CELL_TEXT);
		}
	}

	private void writeConditionalFormats(Element headElement, int[] cellStyleIndex) {
		int count = cellStyleIndex.length;
		QName formattingName = new QName("ConditionalFormatting", this.resources.excelNs);
		QName rangeName = new QName("Range", this.resources.excelNs);
		QName conditionName = new QName("Condition", this.resources.excelNs);
		QName qualifierName = new QName("Qualifier", this.resources.excelNs);
		QName valueName = new QName("Value1", this.resources.excelNs);

		for (int i = 0; i < count; i++) {
			Object[] record = this.sheetModel.getRecord(cellStyleIndex[i]);
			int row = Integer.parseInt(record[1].toString());
			int rows = Integer.parseInt(record[3].toString());
			String range = CellTextUtil.formatAbsoluteAddress(Integer.parseInt(record[2].toString()), row,
					Integer.parseInt(record[4].toString()), rows);
			if (range == null) {
				return;
			}

			Element formatting = headElement.addElement(formattingName);
			formatting.addElement(rangeName).addText(range);
			int conditionCount = ((int[]) record[5]).length;

			for (int j = 0; j < conditionCount; j++) {
				this.writeCellValue(formatting.addElement(conditionName),
						this.sheetModel.getRecord(((int[]) record[5])[j]), qualifierName, valueName);
			}
		}

	}

	private void writeAutoFilter(Element headElement, Object[] filter) {
		CellRange range = (CellRange) filter[0];
		int startRow = range.getStartRow();
		if (this.currentRow == startRow) {
			int endRow = range.getEndRow();
			int startColumn = range.getStartColumn();
			int endColumn = range.getEndColumn();
			if (this.colIndex == startColumn) {
				headElement.addAttribute(new QName("autofilterrange", this.resources.excelNs),
						CellTextUtil.formatAbsoluteAddress(startColumn, startRow, endColumn - startColumn + 1,
								endRow - startRow + 1));
			}

			int offset = this.colIndex - startColumn;
			if (offset >= 0 && offset <= endColumn - startColumn) {
				int filterType = ((int[]) filter[1])[offset];
				int[] criteriaIds = (int[]) filter[2];
				Object[] criteria = this.sheetModel.getRecord(criteriaIds[offset]);
				if (filterType == 0) {
					headElement.addAttribute(new QName("autofilter", this.resources.excelNs), "all");
				} else if (filterType == 2 || filterType == 3 || filterType == 5 || filterType == 6) {
					Object bottom = criteria[0];
					if (bottom instanceof Boolean) {
						String direction = ((Boolean) bottom).booleanValue() ? "bottom" : "top";
						headElement.addAttribute(new QName("autofilter", this.resources.excelNs), direction);
					}

					Object percent = criteria[2];
					if (percent instanceof Boolean) {
						String value = ((Boolean) percent).booleanValue() ? criteria[1].toString().concat("%") : criteria[1].toString();
						headElement.addAttribute(new QName("autofiltervalue", this.resources.excelNs), value);
					}
				} else {
					headElement.addAttribute(new QName("autofilter", this.resources.excelNs), "custom");
					Object joinFlag = criteria[5];
					String join = null;
					if (joinFlag instanceof Boolean) {
						join = "," + (((Boolean) joinFlag).booleanValue() ? "or" : "and") + ",";
					}

					Object firstOperator = criteria[3];
					int operator1 = 0;
					if (firstOperator instanceof Integer) {
						operator1 = ((Integer) firstOperator).intValue();
					}

					Object secondOperator = criteria[6];
					int operator2 = 0;
					if (secondOperator instanceof Integer) {
						operator2 = ((Integer) secondOperator).intValue();
					}

					Object value1 = criteria[4];
					Object value2 = criteria[7];
					String filterValue;
					if (value1 != null && value2 != null) {
						filterValue = criteriaFormula(operator1, value1.toString()) + join + criteriaFormula(operator2, value2.toString());
						if (value2.toString().length() == 0) {
							filterValue = criteriaFormula(operator1, value1.toString());
						}

						headElement.addAttribute("x:" + "autofiltervalue", filterValue);
					}
				}

			}
		}
	}

    /**
     * 写出各窗口的选择信息。
     */
    private void writePanes(Element element, Object[] panes, DoorsRecord bas) {
        //定义几个QName对象用于给叶子添加属性。
        QName paneQName = new QName("Pane", namespaces.excelNs);
        QName numberQName = new QName("Number", namespaces.excelNs);
        QName activeRowQName = new QName("ActiveRow", namespaces.excelNs);
        QName activeColQName = new QName("ActiveCol", namespaces.excelNs);
        QName rangeSelectionQName = new QName("RangeSelection", namespaces.excelNs);

        //保存3号窗口的选择信息。
        if (panes[13] != null) {
            Object[] ret = bas.getRecord(((Integer) panes[13]).intValue());	//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);


                child.addElement(numberQName).addText("3");	//添加窗口号
                if (ret[2] == null)		//添加活动单元格行号。
                    child.addElement(activeRowQName).addText("0");
                else
                    child.addElement(activeRowQName).addText(ret[2].toString());
                if (ret[3] == null)		//添加活动单元格列号。
                    child.addElement(activeColQName).addText("0");
                else
                    child.addElement(activeColQName).addText(ret[3].toString());

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存1号窗口的选择信息。
        if (panes[14] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[14]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("1");		//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存2号窗口的选择信息。
        if (panes[15] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[15]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("2");	//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }

        //保存0号窗口的选择信息。
        if (panes[16] instanceof Integer) {
            Object[] ret = bas.getRecord(((Integer) panes[16]).intValue());		//读取选择信息。
            if (ret != null) {
                Element child = element.addElement(paneQName);

                child.addElement(numberQName).addText("0");		//添加窗口号
                child.addElement(activeRowQName).addText(ret[2].toString());	//添加活动单元格行号。
                child.addElement(activeColQName).addText(ret[3].toString());	//添加活动单元格列号。

                CellRange[] ranges = (CellRange[]) ret[4];
                if (ranges != null)
                    child.addElement(rangeSelectionQName).addText(this.buildMergeRanges(ranges));	//添加选择区域
            }
        }
    }

    private void writeCellValue(Element e, Object[] otpo, QName qName1, QName qName2) {
        try {

            int heiname = -1;
            Object op = otpo[1];
            // A missing operator type is taken as -1. The operator element is written only for
            // type 0 with an operator code from 0 to 7.
            int opt = op != null ? ((Integer) op).intValue() : heiname;
            if (opt == 0) {
                op = otpo[2];
                if (op != null) {
                    int img = ((Integer) op).intValue();
                    if (img >= 0 && img <= 7) {
                        e.addElement(qName1).addText(this.operatorName(img));
                    }
                }
            }

            Object value = otpo[3];

            if (value != null) {
                String ss = "";
                // Formula values are cloned before setFormulaType(0), so the stored value is left
                // unchanged. They are rendered relative to cell (0,0). Other values are written as
                // they are for type 0, and as a quoted string formula for every other type.
                if (value instanceof ValueWrapper) {
                    value = ((DoorsObject) value).clone();
                    ((ValueWrapper) value).setFormulaType(0);
                    ss = sheet.textAt((ValueWrapper) value, 0, 0);
                } else {
                    if (opt == 0) {
                        ss = value.toString();
                    } else {
                        ss = "=\"" + value.toString() + "\"";
                    }
                }
                e.addElement(qName2).addText(ss);
            }

            value = otpo[4];
            if (value != null) {
                String ss = "";
                if (value instanceof ValueWrapper) {
                    value = ((DoorsObject) value).clone();
                    ((ValueWrapper) value).setFormulaType(0);
                    ss = sheet.textAt((ValueWrapper) value, 0, 0);
                } else {
                    if (opt == 0) {
                        ss = value.toString();
                    } else {
                        ss = "=\"" + value.toString() + "\"";
                    }
                }
                e.addElement(new QName("Value2", namespaces.excelNs)).addText(ss);
            }

            // style
            value = otpo[5];
            // A missing style id becomes -1, and a Format element is added only if styleTable has
            // a style for that id.
            int styleId = (value != null) ? ((Integer) value).intValue() : heiname;
            TextStyle others = styleTable.cellAt(styleId);
            if (others != null) {
                DefaultIValue DefaultIValue = createCellStyle(others, false, true);
                e.addElement(new QName("Format", namespaces.excelNs)).add(new CompoundAttribute("Style", DefaultIValue));
            }

        } catch (Exception exception) {
            ShapeUtil.logException(exception);
        }
    }

    private void writeStylesheet(HTMLWriter docWriter, String localPath) {
        try {
            Document document = DocumentHelper.createDocument();
            // An empty root is added so that writeStyles always receives a root element.
            if (document.getRootElement() == null) {
                document.addElement("");
            }

            writeStyles(document.getRootElement());
            buffer.setLength(0);
            buffer.append(localPath);
            buffer.append(File.separator);
            buffer.append("stylesheet");
            buffer.append(".css");

            // The stylesheet is written as stylesheet.css in localPath. CSS mode is turned off
            // again afterwards, so later documents from the same writer are plain HTML. If the
            // write throws, the stream stays open and CSS mode stays on.
            FileOutputStream fos = new FileOutputStream(buffer.toString());
            docWriter.setOutputStream(fos);
            docWriter.getOutputFormat().setCSS(true);
            docWriter.write(document);
            document.clearContent();
            fos.close();
            docWriter.getOutputFormat().setCSS(false);

        } catch (Exception ex) {
            ShapeUtil.logException(ex);
        }
    }

    //判断单元格是否在合并区域中
    private boolean isMergedCell(int row, int col) {
        if (mergeRangeList == null || mergeRangeList.size() <= 0) return false;

        // A cell counts as merged if any range in mergeRangeList holds it, bounds included on both
        // ends. An empty or null list always gives false.
        for (int i = mergeRangeList.size() - 1; i >= 0; i--) {
            CellRange rv = mergeRangeList.elementAt(i);
            int fromRowIndex = rv.getStartRow();
            int toRowIndex = rv.getEndRow();
            int fromColIndex = rv.getStartColumn();
            int toColIndex = rv.getEndColumn();
            if ((fromRowIndex <= row && row <= toRowIndex) && (fromColIndex <= col && col <= toColIndex)) {
                return true;
            }
        }
        return false;
    }

    //判断相邻单元格是否有指定的边框。
    private boolean hasNeighbor(int row, int col, boolean isRow, boolean isHead, int flag) {
        // When rowIndexes and colIndexes are both set, the neighbour is the entry before or after
        // this position in that list, so any rows or columns left out of the list are skipped.
        // Without the lists, the neighbour is the row or column next door, kept within 0..65535
        // rows and 0..255 columns.
        if (rowIndexes != null && colIndexes != null) {
            boolean finded = false;
            //在行或列的序列中查找当前位置。
            int i;
            if (isRow) {
                for (i = rowIndexes.length - 1; i >= 0; i--)
                    if (rowIndexes[i] == row) {
                        finded = true;
                        break;
                    }
            } else {
                for (i = colIndexes.length - 1; i >= 0; i--)
                    if (colIndexes[i] == col) {
                        finded = true;
                        break;
                    }
            }

            if (!finded) {
                return false;
            }

            if (isHead) {
                if (--i < 0) {
                    return false;
                }
            } else {
                ++i;
                if (isRow) {
                    if (i >= rowIndexes.length) {
                        return false;
                    }
                } else {
                    if (i >= colIndexes.length) {
                        return false;
                    }
                }
            }
            if (isRow)
                row = rowIndexes[i];
            else
                col = colIndexes[i];
        } else {
            if (isHead) {
                if (isRow) {
                    if (--row < 0)
                        return false; //没有头。
                } else {
                    if (--col < 0)
                        return false;
                }
            } else {
                if (isRow) {
                    if (++row > 65535)
                        return false;
                } else {
                    if (++col > 255)
                        return false;
                }
            }

        }
        // The neighbour's border is read from its own cell style index only, with no row or column
        // fallback as in getStyleIndex.
        int id = sheet.getCellStyleIndex(row, col);
        return hasBorder(id, flag);
    }

    // flag: 0 左边框, 1 右边框, 2 上边框, 3 下边框
    private boolean hasBorder(TextStyle style, int flag) {
        boolean rt = false;
        if (style == null) {
            return false;
        }

        switch (flag) {
            case 2:
                rt = style.hasFlagOne && style.flagOneIndex != -1;
                break;

            case 3:
                rt = style.hasFlagFour && style.flagFourIndex != -1;

                break;

            case 0:
                rt = style.hasFlagTwo && style.flagTwoIndex != -1;
                break;

            case 1:
                rt = style.hasFlagThree && style.flagThreeIndex != -1;
                break;
        }
        return rt;
    }

    private boolean containsIndex(IntArrayList imgs, int img) {
        if (imgs != null) {
            for (int i = imgs.size() - 1; i >= 0; i--)
                if (imgs.at(i) == img)
                    return true;
        }

        return false;
    }

    /**
     * 写出行高和行样式。
     *
     * @param rowHeight 没有可写的行时使用的行高。
     * @return 当前行已是最后一行时返回true。
     */
    private boolean writeRowHeight(Element element, int img, int rowHeight) {
        int currentRowNum = this.currentRow + 1;
        int rowCount = sheet.getRowCount();
        boolean needCut = true;
        int rowSpan = 1;
        int height;

        // currentRowNum is one-based, so this branch covers rows past the sheet's last row. The
        // row at the export row count that is not plain ends the output (returns true). Every
        // other row past the end just gets the fallback rowHeight.
        if (currentRowNum > rowCount) {
            if (currentRowNum == this.rowCount && !isPlainRow(this.currentRow)) {
                return true;
            }

            element.addAttribute("height", numberToString(rowHeight));
            return false;
        }

        // 当前行是否隐藏
        boolean needFilter = sheet.getRowHeight(currentRowNum - 1) <= 0;
        // heightMark is reset to -1 here and nothing later in this method sets it, so the
        // trailing-height trim at the rowSpan step only runs if computeRowHeight sets it above 0.
        heightMark = -1;
        CellAttribute rowAttribute = sheet.getRawCell(currentRowNum - 1, -1);

        // Row 0 and plain rows are never merged with their neighbours. Only a later row that is
        // not plain can start a run of rows sharing one tr.
        if (this.currentRow != 0 && !isPlainRow(this.currentRow)) {
            if (needFilter || sheet.getRowHeight(currentRowNum - 1) <= 0) {
                if (!needFilter) {
                    height = writeRowHeight(element, img, rowAttribute != null ? (CellStyle) rowAttribute.getCellValue() : null, rowHeight);

                    // 记录下有多少行有同样的行属性。
                    while (this.currentRow < this.rowCount) {
                        if (currentRowNum + 1 < rowCount && sheet.getRowHeight(currentRowNum) > 0)
                            needCut = false;
                        else
                            needCut = true;

                        if (needCut) {
                            break;
                        } else {
                            if (sheet.getRawCell(currentRowNum, -1) != rowAttribute)
                                break;
                        }

                        if (!isPlainRow(this.currentRow) || !isPlainRow(this.currentRow + 1))
                            break;

                        ++rowSpan;
                        ++this.currentRow;
                        ++currentRowNum;
                    }
                } else {
                    height = writeRowHeight(element, img, null, rowHeight);

                    // 记录下有多少行可以合并。
                    while (this.currentRow < this.rowCount) {
                        if (currentRowNum + 1 < rowCount && sheet.getRowHeight(currentRowNum) > 0)
                            needCut = false;
                        else
                            needCut = true;

                        if (!needCut) {
                            if (!isPlainRow(this.currentRow) || !isPlainRow(this.currentRow + 1))
                                break;
                        } else {
                            break;
                        }

                        ++rowSpan;
                        ++this.currentRow;
                        ++currentRowNum;
                    }
                }

            } else {
                if (rowAttribute == null) {
                    height = writeRowHeight(element, img, null, rowHeight);
                } else {
                    height = writeRowHeight(element, img, (CellStyle) rowAttribute.getCellValue(), rowHeight);
                }
            }
        } else {
            if (needFilter || rowAttribute == null) {
                height = writeRowHeight(element, img, null, rowHeight);
            } else {
                height = writeRowHeight(element, img, (CellStyle) rowAttribute.getCellValue(), rowHeight);
            }
        }

        //计算因为隐藏行带来的行高。
        if (needFilter && !isPlainRow(this.currentRow)) {
            int subrow = 1;
            while (this.currentRow < this.rowCount) {
                if (sheet.getRowHeight(++currentRowNum - 1) > 0)
                    break;

                if (isPlainRow(this.currentRow) || isPlainRow((this.currentRow + 1)))
                    break;

                height += sheet.getRowHeight(this.currentRow);

                ++subrow;
                ++this.currentRow;
            }

            element.addAttribute("height", null); // choice: dom4j removes the attribute when addAttribute gets a null value, as the first-commit BaseElement.removeAttribute(name, true) removed the first attribute of the lowercased name
            element.addAttribute("height", numberToString(height));

            // The buffer is cleared here, so any style computeRowHeight left in it is replaced by
            // the folded height. The point value comes from UnitConverter.fromInt.
            buffer.setLength(0);
            buffer.append("height");
            buffer.append(":");
            buffer.append(Double.toString(UnitConverter.fromInt(height)));
            buffer.append("pt");
            buffer.append(';');
            buffer.append("mso-xlrowspan");
            buffer.append(":");
            buffer.append(numberToString(subrow));
        }

        //多行合并时写出总的行高。
        if (rowSpan > 1) {
            // The total height is the single-row height times rowSpan, so every folded row is
            // assumed to be as tall as the first. For example, height 300 with rowSpan 4 gives
            // 1200.
            element.addAttribute("height", numberToString(height * rowSpan));
            if (heightMark > 0)
                buffer.delete(heightMark, buffer.length());

            buffer.append("height");
            buffer.append(":");
            buffer.append(Double.toString(UnitConverter.fromInt(height) * rowSpan));
            buffer.append("pt");
            buffer.append(';');
            buffer.append("mso-xlrowspan");
            buffer.append(":");
            buffer.append(numberToString(rowSpan));
        }
        //写出行样式.
        if (buffer.length() > 0)
            element.addAttribute("style", buffer.toString());
        // When the current row is inside the sheet, this method always returns false. Only the
        // branch past the last row can return true.
        return false;
    }

    /**
     * 写出图形对象。
     *
     * @param hyperlinks [0] 图形对象的id序列, [1] 图形对象所在的列。
     * @param row        行号。
     * @param col        列号。
     * @return 是否写出了图形对象。
     */
    private boolean writeObjects(Element element, IntArrayList[] hyperlinks, int row, int col) {
        //检查当前单元格是否有图形对象，有取出来使用。
        boolean hasObjects = false;
        if (hyperlinks != null && containsIndex(hyperlinks[1], col)) {
            // When the shape's row ends at or before the current cell's right edge, shapes
            // anchored at or to the right of col are written here. Otherwise only shapes anchored
            // exactly at col are written.
            boolean anchoredLeft = sheet.getLastColumn(currentRow) <= (colIndex + colSpan);
            int len1 = hyperlinks[0].size();
            for (int i = 0; i < len1; i++) {
                int id = hyperlinks[0].at(i);    //获得 Shape的id
                EditableObject sp = (EditableObject) sheetModel.getObject(49, id);

                boolean canExport = false;
                if (sp != null) {
                    int r1 = 0;
                    // Type 10 is taken from the anchor column, every other type from its start
                    // column. Type 10 objects are not drawn here. Their ids are queued in
                    // commentIds for later output.
                    if (sp.getType() == 10)
                        r1 = sp.getAnchorColumn();
                    else
                        r1 = sp.getStartColumn();

                    if (anchoredLeft) {
                        canExport = r1 >= col;
                    } else {
                        canExport = r1 == col;
                    }
                }

                if (canExport) {
                    if (sp.getType() == 10) {
                        if (commentIds == null)
                            commentIds = new IntArrayList(5);
                        commentIds.add(id);
                    } else {
                        drawingWriter.writeShapeAt(element, sp, false, currentRow, colIndex);  //导出 Shape的xml
                        hasObjects = true;
                    }

                    // An exported id is taken out of the list, so the same shape is never written
                    // twice. The index and length step back so the element that moves into slot i
                    // is still checked.
                    hyperlinks[0].take(i);
                    --i;
                    --len1;
                }
            }
        }

        return hasObjects;
    }

    private boolean hasConditionalStyle(int[][] indexs, Vector<Object[]> styles) {
        if (indexs == null) return false;

        if (styles == null || styles.size() == 0) {
            return false;
        }

        for (int i = 0; i < indexs.length; i++) {
            int fromRow = indexs[i][0];
            int endRow = indexs[i][1];
            int fromColumn = indexs[i][2];
            int endColumn = indexs[i][3];

            if ((fromRow <= this.currentRow && this.currentRow <= endRow) && (fromColumn <= this.colIndex && this.colIndex <= endColumn)) {
                TextStyle attr = sheet.getStyleAt(this.currentRow, this.colIndex);
                if (isStyled(attr)) return true;
            }
        }

        return false;
    }

    /**
     * Returns {sorted visible rows, sorted visible columns}, or null when there are no ranges,
     * when the first two ranges include a null, when one range covers the whole grid (1048576 x
     * 16384), or when either list ends up empty. The first two ranges' start rows decide the
     * orientation. When they share a start row, columns are gathered from every range, but rows
     * are gathered only from range 0. Otherwise rows are gathered from every range and columns
     * only from range 0.
     */
    private int[][] collectVisibleIndexes(Vector<CellRange> ranges, SheetView sheet) {
        int[][] indexs = null;
        if (ranges != null && ranges.size() != 0) {
            IntArrayList rows = new IntArrayList();
            IntArrayList cols = new IntArrayList();
            // ranges逻辑是否为行
            boolean isRow = true;
            if (ranges.size() > 1) {
                CellRange range = ranges.elementAt(0);
                if (range == null) {
                    return null;
                }
                CellRange range2 = ranges.elementAt(1);
                if (range2 == null) {
                    return null;
                }
                isRow = range.getStartRow() == range2.getStartRow();
                //如果只有一个
            } else if (ranges.size() == 1) {
                CellRange range = ranges.elementAt(0);
                if (range == null) {
                    return null;
                }

                //全部选择
                boolean isAll = (range.r0() == 0 && range.r1() == 1048575 && range.c0() == 0 && range.c1() == 16383);
                if (isAll) {
                    return null;
                }
            }
            int count = ranges.size();
            //倒序每个范围
            for (int k = count - 1; k >= 0; k--) {
                CellRange rg = ranges.elementAt(k);
                if (rg == null) {
                    continue;
                }
                int r2 = rg.getEndRow();

                //处理行绝对或相对
                if (!isRow) {
                    {
                        // A range spanning every row (0..1048575) is cut to the sheet's own row
                        // count, so the loop does not walk a million rows.
                        if (rg.getStartRow() == 0 && r2 == 1048575) {
                            r2 = sheet.getRowCount() - 1;
                        }
                        int r1 = rg.getStartRow();
                        //收集未隐藏的行
                        for (int i = r1; i <= r2; i++) {
                            if (!sheet.isRowHidden(i)) {
                                rows.append(i);
                            }
                        }
                    }

                } else if (k == 0) {
                    if (rg.getStartRow() == 0 && r2 == 1048575) {
                        r2 = sheet.getRowCount() - 1;
                    }
                    int r1 = rg.getStartRow();
                    //收集未隐藏的行
                    for (int i = r1; i <= r2; i++) {
                        if (!sheet.isRowHidden(i)) {
                            rows.append(i);
                        }
                    }
                }

                //处理列绝对或相对
                r2 = rg.getEndColumn();
                if (isRow) {
                    {
                        // A range spanning every column (0..16383) is cut to the sheet's column
                        // count in the same way.
                        if (rg.getStartColumn() == 0 && r2 == 16383) {
                            r2 = sheet.getColumnCount() - 1;
                        }
                        int r1 = rg.getStartColumn();
                        //收集未隐藏的列
                        for (int i = r1; i <= r2; i++) {
                            if (!sheet.isColumnVisible(i)) {
                                cols.append(i);
                            }
                        }
                    }

                } else if (k == 0) {
                    if (rg.getStartColumn() == 0 && r2 == 16383) {
                        r2 = sheet.getColumnCount() - 1;
                    }
                    int r1 = rg.getStartColumn();
                    //收集未隐藏的列
                    for (int i = r1; i <= r2; i++) {
                        if (!sheet.isColumnVisible(i)) {
                            cols.append(i);
                        }
                    }
                }
            }

            int[] a1 = rows.toArray();
            if (a1 == null || a1.length < 1) {
                return null;
            }

            // Rows are sorted so that hasNeighbor can treat neighbouring entries as adjacent rows
            // and columns.
            Arrays.sort(a1);
            rows.clear();

            int[] a2 = cols.toArray();
            if (a2 == null || a2.length < 1) {
                return null;
            }

            Arrays.sort(a2);
            cols.clear();

            indexs = new int[][]{a1, a2};
        }

        return indexs;
    }

    /**
     * Style lookup order is cell, then row, then column, then the sheet default. -1 at each step
     * means not set.
     */
    private int getStyleIndex(int row, int col) {
        int styleIndex = sheet.getCellStyleIndex(row, col);
        if (styleIndex == -1)            //格式化的是行
            styleIndex = sheet.getRowAttr(row);

        if (styleIndex == -1)            //格式化这列的的信息
            styleIndex = sheet.getColumnAttrIndex(col);

        if (styleIndex == -1)            //默认样式
            styleIndex = sheet.getDefaultAttrIndex();

        return styleIndex;
    }

    private String validationTypeName(int type) {
        switch (type) {
            case 3:
                return "List";

            case 1:
                return "Whole";

            case 2:
                return "Decimal";

            case 4:
                return "Date";

            case 5:
                return "Time";

            case 6:
                return "TextLength";

            case 7:
                return "Custom";

        }

        return null;
    }

    /**
     * Characters in U+F020..U+F0FF are shifted down by 0xF000. For example, U+F041 becomes 'A'.
     * Every other character is kept as it is. A null or empty input is returned unchanged.
     * textBuffer is reused, so this method is not reentrant.
     */
    private String toAsciiText(String text) {
        if (text == null || text.length() == 0)
            return text;

        textBuffer.setLength(0);
        for (int i = 0, len = text.length(); i < len; i++) {
            char ch = text.charAt(i);
            if (ch >= 0xf020 && ch <= 0xf0ff)
                ch -= 0xf000;

            textBuffer.append(ch);
        }

        return textBuffer.toString();
    }

    /**
     * 写出单元格的边框样式和背景色。
     *
     * @param styleId 单元格的样式号
     */
    private void writeBorders(int styleId, Element element) {
        // attrTable must hold an entry for styleId. The result is read right away with no null
        // check.
        TextStyle border = (TextStyle) attrTable.get(styleId);
        int img;

        if (border.hasFlagTwo && border.flagTwoIndex != -1) {
            TextStyle leftBorder = null;
            if ((this.colIndex - 1) >= 0) {
                img = sheet.getCellStyleIndex(this.currentRow, this.colIndex - 1);
                if (img >= 0)
                    leftBorder = (TextStyle) attrTable.get(img);
            }

            // The left border is skipped when the neighbour to the left already draws a right
            // border, so the shared edge is not written twice. It is still written when that
            // neighbour has indent set and no right border index.
            boolean hasLeftBorder = hasNeighbor(this.currentRow, this.colIndex, false, true, 1);

            //左侧单元格已有右边框时，这里就不用写左边框。
            if (!hasLeftBorder || (leftBorder != null && leftBorder.indent && leftBorder.flagThreeIndex == -1)) {
                buffer.append(';');

                buffer.append("border-left");
                buffer.append(":");
                buffer.append(borderWidthCss(border.flagTwoIndex, border.flagTwoRatio));
                buffer.append(" ");
                buffer.append(borderStyle(border.flagTwoIndex));
                buffer.append(" ");
                buffer.append(colorCss(border.flagTwoColor)); // the border colour as CSS, as createCellStyle writes it
            }
        }

        if (border.hasFlagThree && border.flagThreeIndex != -1) {
            buffer.append(';');

            buffer.append("border-right");
            buffer.append(":");
            buffer.append(borderWidthCss(border.flagThreeIndex, border.flagThreeRatio));
            buffer.append(" ");
            buffer.append(borderStyle(border.flagThreeIndex));
            buffer.append(" ");
            buffer.append(colorCss(border.flagThreeColor));
        }

        if (border.hasFlagOne && border.flagOneIndex != -1) {
            TextStyle topBorder = null;
            if ((this.currentRow - 1) >= 0) {
                img = sheet.getCellStyleIndex(this.currentRow - 1, this.colIndex);
                if (img >= 0)
                    topBorder = (TextStyle) attrTable.get(img);
            }

            // The top border follows the same rule as the left one, checked against the bottom
            // border of the cell above.
            boolean hasTopBorder = hasNeighbor(this.currentRow, this.colIndex, true, true, 3);

            //上方单元格已有下边框时，这里就不用写上边框。

            if (!hasTopBorder || (topBorder != null && topBorder.indent && topBorder.flagFourIndex == -1)) {
                buffer.append(';');

                buffer.append("border-top");
                buffer.append(":");
                buffer.append(borderWidthCss(border.flagOneIndex, border.flagOneRatio));
                buffer.append(" ");
                buffer.append(borderStyle(border.flagOneIndex));
                buffer.append(" ");
                buffer.append(colorCss(border.flagOneColor));
            }
        }

        if (border.hasFlagFour && border.flagFourIndex != -1) {
            buffer.append(';');
            buffer.append("border-bottom");
            buffer.append(":");
            buffer.append(borderWidthCss(border.flagFourIndex, border.flagFourRatio));
            buffer.append(" ");
            buffer.append(borderStyle(border.flagFourIndex));
            buffer.append(" ");
            buffer.append(colorCss(border.flagFourColor));
        } else if (this.rowSpan > 1) {
            img = sheet.getCellStyleIndex(this.currentRow + this.rowSpan - 1, this.colIndex);
            TextStyle lowerBorder = (TextStyle) attrTable.get(img);

            if (lowerBorder.hasFlagFour && lowerBorder.flagFourIndex != -1) {
                buffer.append(';');
                buffer.append("border-bottom");
                buffer.append(":");
                buffer.append(borderWidthCss(lowerBorder.flagFourIndex, lowerBorder.flagFourRatio));
                buffer.append(" ");
                buffer.append(borderStyle(lowerBorder.flagFourIndex));
                buffer.append(" ");
                buffer.append(colorCss(lowerBorder.flagFourColor));
            }
        }

        //写出单元格的背景色bgcolor
        if (border.hasTabs) {
            // The background colour is written only when the style has tabs set and getFillColor
            // gives a colour source.
            com.android.a.a.g poco = getFillColor(border);
            if (poco != null) {
                String back = "windowtext";
                if (poco != null)
                    back = cachedColorName(poco, "windowtext");

                element.addAttribute("bgcolor", back);
            }
        }
    }

    /**
     * 写出工作表的数组公式。
     */
    private void writeArrayFormula(ValueWrapper wrapper, Element e) {
        // The array formula is written only once, on the top-left cell of its range. The other
        // cells in the range get no formula attributes.
        CellRange range = findMergeRange(this.currentRow, this.colIndex);
        if (range == null) return;

        int fsRow = range.getStartRow();
        int fsCol = range.getStartColumn();
        if ((currentRow - fsRow) != 0 || (colIndex - fsCol) != 0) {
            return;
        }

        e.addAttribute("x:arrayrange", CellTextUtil.formatAbsoluteAddress(fsCol, fsRow, range.getColumnCount(), range.getRowCount()));
        String result = sheet.textAt(wrapper, currentRow, colIndex);
        // The first and last characters of the formula text are removed. These are taken to be the
        // surrounding braces of an array formula.
        String fx = result.substring(1, result.length() - 1);

        // A formula with spaces and no double quotes is added through the plain overload. All
        // others use the overload with the extra true flag.
        if (fx.indexOf(' ') != -1 && fx.indexOf('"') == -1)
            e.addAttribute("x:fmla", fx);
        else
            e.addAttribute("x:fmla", fx);
    }

    // Writes the sheet tab bar into "<name>.files/tabscript.htm" beside the given file.
    private void writeTabScript(String path, int sheetCount) throws IOException {
        Document doc = DocumentHelper.createDocument();
        Element root = doc.addElement("html");
        Element head = root.addElement("head");

        Element metaElement = head.addElement("meta");
        metaElement.addAttribute("http-equiv", "Content-Type");
        metaElement.addAttribute("content", ExportConstants.CONTENT_TYPE);

        Element titleLink = head.addElement("link");
        titleLink.addAttribute("id", "Main-File");
        titleLink.addAttribute("rel", "Main-File");
        // Only the file name part is kept, and the link climbs one folder because this page lives
        // inside the ".files" folder.
        titleLink.addAttribute("href", "../" + path.substring(path.lastIndexOf(File.separator) + 1));

        // The active sheet's index is worked out from the stored activeSheetIndex before the head
        // script is written.
        writeTabHeadScript(head, workbook.getSheetIndex(this.activeSheetIndex));

        Element styleElement = head.addElement("STYLE");
        buffer.setLength(0);
        buffer.append("\n<!--\n");
        buffer.append("A {text-decoration:none;color:#000000;font-size:9pt;}");
        buffer.append("\n");
        buffer.append("-->\n");
        styleElement.add(new RawText(buffer.toString()));

        Element body = root.addElement("body");
        body.addAttribute("topmargin", "0");
        body.addAttribute("leftmargin", "0");
        body.addAttribute("bgcolor", "#808080");

        Element table = body.addElement("table");
        table.addAttribute("border", "0");
        table.addAttribute("cellspacing", "1");

        Element tr = table.addElement("tr");
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        // Only the first sheetCount entries are listed, and the link number is the position i + 1,
        // not a running count, so hiding sheet 2 still gives the third tab "Sheet3" plus the file
        // extension.
        for (int i = 0; i < sheetCount; i++) {
            SheetView sheet = sheetVector.elementAt(i);
            // Null and hidden sheets get no cell at all, yet still use up their number, so links
            // stay in line with the per-sheet file names.
            if (sheet == null || sheet.isHidden()) {
                continue;
            }
            Element td = tr.addElement("td");
            // White is set first as the fallback and is replaced when the sheet has its own tab
            // colour, so the cell always carries some bgcolor.
            td.addAttribute("bgcolor", "#FFFFFF");
            DoorsRecord sheetModel = sheet.getDoors();
            Integer sheetBackgroundColor = (Integer) sheetModel.getObject(
                    201, 27);
            if (sheetBackgroundColor != null) {
                String colorValue = cachedColorName(new com.android.a.a.g(sheetBackgroundColor.intValue()), "#FFFFFF");
                td.addAttribute("bgcolor", colorValue);
            }
            td.addAttribute("nowrap", "true");

            Element b = td.addElement("B");
            Element ahref = b.addElement("a");
            this.buffer.setLength(0);
            this.buffer.append("Sheet");
            this.buffer.append(i + 1);
            this.buffer.append(this.fileExtension);
            ahref.addAttribute("href", this.buffer.toString());
            ahref.addAttribute("target", "frSheet");
            Element font = ahref.addElement("font");
            Integer color = (Integer) sheetModel.getObject(201, 28);
            if (color != null) {
                String txtColor = cachedColorName(new com.android.a.a.g(color.intValue()), "#000000");
                font.addAttribute("color", txtColor);
            }
            font.addAttribute("STYLE", "font-size:10pt");
            font.addText(sheet.getName());
        }

        FileOutputStream os = new FileOutputStream(new File(path));
        HTMLWriter writer = new HTMLWriter(os);
        this.buffer.setLength(0);
        // The sibling folder name is the target path cut at its last '.', so "out/book.htm" gives
        // "out/book.files/tabscript.htm"; a path without any '.' makes lastIndexOf return -1 and
        // substring throw.
        this.buffer.append(path.substring(0, path.lastIndexOf(".")));
        this.buffer.append(".files");
        this.buffer.append(File.separator);
        this.buffer.append("tabscript.htm");
        FileOutputStream txtos = new FileOutputStream(new File(this.buffer.toString()));
        writer.getOutputFormat().setEncoding(ExportConstants.ENCODING);
        // The writer is built on the target file's stream and then repointed at the tab script
        // stream, so the tab bar lands only in tabscript.htm while the target file is opened,
        // truncated and left empty.
        writer.setOutputStream(txtos);
        writer.write(doc);
        // The document is emptied after writing so the tree is not held on to; anything that must
        // read it has to run before this line.
        doc.clearContent();
        writer.close();
        txtos.close();
        os.close();
    }

    private void writeDefinedNames(Element sheetEle) {
        Vector<DocumentStore> namedVector = workbook.getNamedVector();
        // A null or empty list of names writes nothing; null entries and unnamed entries are
        // passed over.
        if (namedVector == null) {
            return;
        }
        int count = namedVector.size();
        if (count == 0) {
            return;
        }
        QName qn_mNode = new QName("ExcelName", namespaces.excelNs);
        QName qn_nameNode = new QName("Name", namespaces.excelNs);
        QName qn_sheetIndex = new QName("SheetIndex", namespaces.excelNs);
        QName qn_mainForm = new QName("Formula", namespaces.excelNs);
        for (int i = 0; i < count; i++) {
            DefinedName name = (DefinedName) namedVector.elementAt(i);
            if (name == null || name.getName() == null) {
                continue;
            }
            Element nameNode = sheetEle.addElement(qn_mNode);
            Element name_mSub = nameNode.addElement(qn_nameNode);
            name_mSub.addText(name.getName());
            int sid = name.getCount();
            // A sheet id of 0 or below is taken as workbook scope and gets no SheetIndex; a scoped
            // name gets the sheet's position counted from 1.
            if (sid > 0) {
                String index = numberToString(workbook.getSheetIndex(sid) + 1);
                nameNode.addElement(qn_sheetIndex).addText(index);
            }
            // The name is compiled against the workbook's parent before its tokens are read, so
            // the expression is in place when the formula text is built.
            name.compile(workbook.getParent());
            String formula = FormulaFormatter.formatTokens(name.getHeader().getTokenArray(),
                    workbook.getSheet(), 0, 0);
            nameNode.addElement(qn_mainForm).addText(formula);
        }
    }

    private void writeComment(Element sheetEle, int id) {
        EditableObject eo = (EditableObject) sheetModel.getObject(49, id);
        if (eo == null) {
            return;
        }
        // Only objects of type 10 are exported as comments; anything else does not use up a
        // number.
        if (eo.getType() != 10) {
            return;
        }

        // Comments are numbered from 1 in the order they are written, and the same number ties
        // together the object id in commentIndex and the _com_, _anchor_, _msocom_ and _msoanchor_
        // ids.
        commentCount++;
        if (commentIndex == null) {
            commentIndex = new IntHashtable2();
        }
        // The index table is made on first use, so it stays null until a comment has been written.
        commentIndex.put(eo.getObjectId(), commentCount);

        String count = numberToString(commentCount);
        // The marker sits inside the "[if !supportAnnotations]" conditional element, the same kind
        // of block that writeCommentScript opens for its show and hide script.
        Element specificShape = IFElement.addIFElement(sheetEle, "[if !supportAnnotations]", (short) 15);
        Element commentNode = specificShape.addElement("SPAN");
        commentNode.addAttribute("class", "msocomspan1");
        Element commentNode2 = commentNode.addElement("SPAN");
        commentNode2.addAttribute("class", "msocomspan2");

        String sheetID = "_com_" + count;
        String anchorID = "_anchor_" + count;
        commentNode2.addAttribute("id", anchorID);
        textBuffer.setLength(0);
        textBuffer.append("msoCommentShow('");
        textBuffer.append(sheetID);
        textBuffer.append("','");
        textBuffer.append(anchorID);
        textBuffer.append("')");
        commentNode2.addAttribute("onmouseover", textBuffer.toString());
        String mouseoutText = "msoCommentHide('" + sheetID + "')";
        commentNode2.addAttribute("onmouseout", mouseoutText);
        commentNode2.addAttribute("language", "JavaScript");
        Element anchorNode = commentNode2.addElement("a");
        anchorNode.addAttribute("class", "msocomanch");
        anchorNode.addAttribute("HRef", "#_msocom_" + count);
        anchorNode.addAttribute("Name", "_msoanchor_" + count);
        anchorNode.addText("[" + count + "]");

    }

    private void writeWorkbookProperties(Element docProperties, String folderName) {
        Element excelWorksheets = docProperties.addElement(new QName("ExcelWorksheets", namespaces.excelNs));
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        int count = sheetVector.size();
        QName qn = new QName("ExcelWorksheet", namespaces.excelNs);
        for (int i = 0; i < count; i++) {
            SheetView sheet = sheetVector.elementAt(i);
            if (sheet == null) {
                continue;
            }
            Element excelWorksheet = excelWorksheets.addElement(qn);
            // Each worksheet entry takes its position i + 1, so a null slot leaves a gap in the
            // numbering instead of shifting later sheets.
            writeSheetEntry(excelWorksheet, sheet, folderName, i + 1);
        }

        Element styleSheetNode = docProperties.addElement(new QName("StyleSheet", namespaces.excelNs));
        buffer.setLength(0);
        buffer.append("./");
        buffer.append(folderName);
        buffer.append("/");
        buffer.append("stylesheet");
        buffer.append(".css");
        styleSheetNode.addAttribute("HRef", buffer.toString());

        DoorsRecord docModel = workbook.getDoorsSheet(600001);
        DoorsRecord rec = this.workbook.getDoorsSheet(0);
        int[] ids = (int[]) rec.getObject(11, 1);
        if (ids != null && ids.length > 0) {
            for (int id : ids) {
                Object[] a = rec.getRow(id);
                // The entry's first slot is read and unboxed before the null check just below, so
                // a null array or a null first slot throws here; entries whose special id type is
                // not 0 are passed over.
                if (CellTextUtil.getSpecialIdType(((Integer) a[0]).intValue()) != 0) {
                    continue;
                }
                if (a != null) {
                    if ((a[1] instanceof Boolean) && !((Boolean) a[1]).booleanValue()) {
                        docProperties.addElement(new QName("HideHorizontalScrollBar", this.namespaces.excelNs));
                    }
                    if ((a[2] instanceof Boolean) && !((Boolean) a[2]).booleanValue()) {
                        docProperties.addElement(new QName("HideVerticalScrollBar", this.namespaces.excelNs));
                    }
                    if ((a[3] instanceof Boolean) && !((Boolean) a[3]).booleanValue()) {
                        docProperties.addElement(new QName("HideWorkbookTabs", this.namespaces.excelNs));
                    }
                    // Window size and position come from the record with id 600001, slots 4, 5, 2
                    // and 3, each scaled by its own factor; for example a height of 100 becomes
                    // WindowHeight 1545 after truncation.
                    int[] b = (int[]) docModel.getObject(5, 2);
                    int wh = (int) (b[5] * 15.45D);
                    docProperties.addElement(new QName("WindowHeight", this.namespaces.excelNs)).addText(numberToString(wh));
                    int ww = (int) (b[4] * 15.04D);
                    docProperties.addElement(new QName("WindowWidth", this.namespaces.excelNs)).addText(numberToString(ww));
                    int wtx = (int) (b[2] * 15.02D);
                    docProperties.addElement(new QName("WindowTopX", this.namespaces.excelNs)).addText(numberToString(wtx));
                    int wty = (int) (b[3] * 15.45D);
                    docProperties.addElement(new QName("WindowTopY", this.namespaces.excelNs)).addText(numberToString(wty));
                    int tabSheetID = ((Integer) a[0]).intValue();
                    int tabSheetIndex = workbook.getSheetIndex(tabSheetID);
                    // Index 0 is never written as ActiveSheet, so the first sheet is left as the
                    // default.
                    if (tabSheetIndex > 0) {
                        docProperties.addElement(new QName("ActiveSheet", this.namespaces.excelNs)).addText(numberToString(tabSheetIndex));
                    }
                    // SelectedSheets is written only when the list holds more than one entry, and
                    // its text is the list's size.
                    if (this.hiddenRows != null && this.hiddenRows.size() > 1) {
                        docProperties.addElement(new QName("SelectedSheets", this.namespaces.excelNs)).addText(numberToString(this.hiddenRows.size()));
                    }
                }
                // Only the first entry that passes the type test is used; the loop stops after it
                // whether or not its array was present.
                break;
            }
        }
        writeCalculationMode(AppSettings.getDpi(), docProperties); // choice: the int written into the ExcelWorkbook options is the calculation mode (writeDpi mended)

        if (!AppSettings.isTelemetryAllowed()) {
            docProperties.addElement(new QName("DonotCalcuLateBeforeSave", this.namespaces.excelNs));
        }

        if (AppSettings.isAllTextShown(workbook.getParent())) {
            docProperties.addElement(new QName("Date1904", this.namespaces.excelNs));
        }

        if (AppSettings.isSilentMode()) {
            docProperties.addElement(new QName("RefModeR1C1", this.namespaces.excelNs));
        }

        if (!parentOption) { // choice: as in writeSheetHead
            docProperties.addElement(new QName("DisplayDrawingObjects", this.namespaces.excelNs)).addText("HideAll");
        }

        writeWorkbookOptions(docProperties);

    }

    private void writeDataValidations(Element sheetEle, int[] ids) {
        int length = ids.length;
        QName qn_dataValidation = new QName("DataValidation", namespaces.excelNs);
        QName qn_range = new QName("Range", namespaces.excelNs);

        for (int i = 0; i < length; i++) {
            Object[] dvObj = sheetModel.getRow(ids[i]);
            // The second entry's id is read from slot 5 of the first before the first is checked
            // for null, so a null first entry throws here rather than returning.
            Object[] dobObj = sheetModel.getRow(Integer
                    .parseInt(dvObj[5].toString()));
            // An empty entry or an empty address ends the whole method, so the validations after
            // it are not written either.
            if (dvObj == null || dvObj.length == 0) {
                return;
            }
            int eCol = Integer.parseInt(dvObj[4].toString());
            int sCol = Integer.parseInt(dvObj[2].toString());
            int eRow = Integer.parseInt(dvObj[3].toString());
            int sRow = Integer.parseInt(dvObj[1].toString());
            // The address is built from the start cell plus a width and height; a range from
            // column 2 to 4 spans 3 columns.
            String address = CellTextUtil.formatAbsoluteAddress(sCol, sRow,
                    eCol - sCol + 1, eRow - sRow + 1);
            if (address == null || address.length() == 0) {
                return;
            }
            Object val0 = dobObj[3];
            Element dvNode = sheetEle.addElement(qn_dataValidation);
            dvNode.addElement(qn_range).addText(address);

            // Any failure while reading the fields is logged and only this validation is cut
            // short; its Range element has already been added, so a partial node stays in the
            // output.
            try {
                Object obj;
                int validateType = 0;
                if ((obj = dobObj[1]) != null) {
                    validateType = Integer.parseInt(obj.toString());
                    if (validateType != 0) {
                        dvNode.addElement(new QName("Type",
                                namespaces.excelNs)).addText(
                                validationTypeName(validateType));
                    }
                }
                if ((obj = dobObj[2]) != null) {
                    int op = (Integer) obj;
                    // Operator 0 is left out and the type is written only when non-zero, so the
                    // zero defaults never appear in the output.
                    if (op != 0) {
                        dvNode.addElement(new QName("Qualifier",
                                namespaces.excelNs)).addText(operatorName(op));
                    }
                }
                // These flags are written as empty marker elements only when they are stored as
                // Boolean false; a missing or non-Boolean value writes nothing.
                if ((obj = dobObj[5]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("UseBlank",
                                namespaces.excelNs));
                    }
                }
                if ((obj = dobObj[6]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("ComboHide",
                                namespaces.excelNs));
                    }
                }
                Object val1 = dobObj[4];
                // A first value with no second becomes a single Value; with both present they
                // become Min and Max; with no first value neither is written.
                if (val0 != null && val1 == null) {
                    String strValue = null;
                    if (val0 instanceof ValueWrapper) {
                        strValue = sheet.textAt((ValueWrapper) val0, 0, 0);
                    } else {
                        strValue = val0.toString();
                    }
                    // For types 3 and 7 the text is wrapped in double quotes; any quotes already
                    // inside it are left as they are.
                    if (validateType == 3 || validateType == 7) {
                        strValue = "\"" + strValue + "\"";
                    }
                    dvNode.addElement(new QName("Value",
                            namespaces.excelNs)).addText(strValue);
                } else
                if (val0 != null && val1 != null) {
                    String minStr = null;
                    if (val0 instanceof ValueWrapper) {
                        minStr = sheet.textAt((ValueWrapper) val0,
                                0, 0);
                    } else {
                        minStr = val0.toString();
                    }
                    dvNode.addElement(new QName("Min", namespaces.excelNs)).addText(minStr);
                    String maxStr = null;
                    if (val1 instanceof ValueWrapper) {
                        maxStr = sheet.textAt((ValueWrapper) val1,
                                0, 0);
                    } else {
                        maxStr = val1.toString();
                    }
                    dvNode.addElement(new QName("Max", namespaces.excelNs)).addText(maxStr);
                }

                if ((obj = dobObj[7]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("InputHide",
                                namespaces.excelNs));
                    }
                }

                if ((obj = dobObj[8]) != null && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("InputTitle", namespaces.excelNs)).addText(obj.toString());
                }

                if ((obj = dobObj[9]) != null && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("InputMessage",
                            namespaces.excelNs)).addText(obj.toString());
                }

                if ((obj = dobObj[10]) instanceof Boolean) {
                    if (!((Boolean) obj).booleanValue()) {
                        dvNode.addElement(new QName("ErrorHide",
                                namespaces.excelNs));
                    }
                }

                if ((obj = dobObj[11]) != null) {
                    int errLevel = (Integer) obj;
                    // Only error levels 1 and 2 are written; any other level, 0 included, leaves
                    // ErrorStyle out.
                    if (errLevel == 1
                            || errLevel == 2) {
                        dvNode.addElement(new QName("ErrorStyle",
                                namespaces.excelNs)).addText(
                                levelName(errLevel));
                    }
                }

                if ((obj = dobObj[13]) != null
                        && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("ErrorMessage",
                            namespaces.excelNs)).addText(obj.toString());
                }

                if ((obj = dobObj[12]) != null
                        && obj.toString().length() != 0) {
                    dvNode.addElement(new QName("ErrorTitle",
                            namespaces.excelNs)).addText(obj.toString());
                }
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }

    // True when the cell above or the cell to the left carries the matching flag.
    private boolean isNeighborFlagged(TextStyle parts) {
        int height1 = 0;
        int height2 = 0;

        // Neighbours are looked up only when they exist, so the first row never checks the row
        // above and the first column never checks the column to the left.
        if (this.currentRow >= 1) {
            TextStyle part2 = this.sheet.getCellAttr(this.currentRow-1, this.colIndex);
            // The flag on the cell above is its bottom border and the flag on the cell to the left
            // is its right border; the argument is not used.
            if ((part2 != null) && (part2.hasFlagFour)) { // choice: flag four is the bottom border and flag three the right one, as writeBorders writes them (border-bottom, border-right)
                height1 = 1;
            }
        }
        if (this.colIndex >= 1) {
            TextStyle part3 = this.sheet.getCellAttr(this.currentRow, this.colIndex-1);
            if ((part3 != null) && (part3.hasFlagThree)) { // choice: as above
                height2 = 1;
            }
        }
        return (height1 != 0) || (height2 != 0);
    }

    /**
     * Unknown codes fall through the switch and return null.
     */
    private String operatorName(int op) {
        String strOp = null;
        switch (op) {
            case 0:
                strOp = "Between";
                break;
            case 1:
                strOp = "NotBetween";
                break;
            case 2:
                strOp = "Equal";
                break;
            case 3:
                strOp = "NotEqual";
                break;
            case 4:
                strOp = "Greater";
                break;
            case 5:
                strOp = "Less";
                break;
            case 6:
                strOp = "GreaterOrEqual";
                break;
            case 7:
                strOp = "LessOrEqual";
        }
        return strOp;
    }

    private String quoteYenText(String val, int type) {
        // Only for type 2 is a leading ¥ quoted, and only when no quoted ¥ is present yet, so
        // running this twice changes nothing more.
        if ((type == 2) && (val.startsWith("¥")) && (val.indexOf("\"¥\"") == -1)) {
            return replaceChar(val, '¥', "\"¥\"");
        }
        return val;
    }


    private void writeCommentScript(Element sheetEle) {
        Element IFElement = orge.dom4j.tree.IFElement.addIFElement(sheetEle, "[if !supportAnnotations]", (short) 15);

        Element styleElement = IFElement.addElement("STYLE");
        styleElement.addAttribute("id", "dynCom");
        styleElement.addAttribute("type", "text/css");
        // The style element is given an empty comment so it is written out with content even
        // though its rules are added later by the script.
        styleElement.addComment(" ");

        buffer.setLength(0);
        buffer.append("\n");
        buffer.append("function msoCommentShow(com_id,anchor_id)\n");
        buffer.append("{\n");
        buffer.append("   if(msoBrowserCheck())\n");
        buffer.append("   {\n");
        buffer.append("       c = document.all(com_id);\n");
        buffer.append("       a = document.all(anchor_id);\n");

        buffer.append("       if (null != c)\n");
        buffer.append("       {\n");
        buffer.append("           var cw = c.offsetWidth;\n");
        buffer.append("           var ch = c.offsetHeight;\n");
        buffer.append("           var aw = a.offsetWidth;\n");
        buffer.append("           var ah = a.offsetHeight;\n");
        buffer.append("           var x = a.offsetLeft;\n");
        buffer.append("           var y = a.offsetTop;\n");
        buffer.append("           var el = a;\n");
        buffer.append("           while (el.tagName != \"BODY\")\n");
        buffer.append("           {\n");
        buffer.append("               el = el.offsetParent;\n");
        buffer.append("               x = x + el.offsetLeft;\n");
        buffer.append("               y = y + el.offsetTop;\n");
        buffer.append("           }\n");
        buffer.append("           var bw = document.body.clientWidth;\n");
        buffer.append("           var bh = document.body.clientHeight;\n");
        buffer.append("           var bsl = document.body.scrollLeft;\n");
        buffer.append("           var bst = document.body.scrollTop;\n");

        // The popup is put to the left of the anchor only when it would run past the right edge
        // and still fits on the left; otherwise it opens to the right. The same rule is used for
        // top and bottom below.
        buffer.append("           if (x + cw + ah/2 > bw + bsl && x + aw - ah/2 - cw >= bsl)\n");
        buffer.append("           {\n");
        buffer.append("               c.style.left = x + aw - ah / 2 - cw;\n");
        buffer.append("           }\n");
        buffer.append("           else\n");
        buffer.append("           {\n");
        buffer.append("               c.style.left = x + ah/2;\n");
        buffer.append("           }\n");

        buffer.append("           if (y + ch + ah/2 > bh + bst && y + ah/2 - ch >= bst)\n");
        buffer.append("           {\n");
        buffer.append("               c.style.top = y + ah/2 - ch;\n");
        buffer.append("           }\n");
        buffer.append("           else\n");
        buffer.append("           {\n");
        buffer.append("               c.style.top = y + ah/2;\n");
        buffer.append("           }\n");
        buffer.append("           c.style.visibility = \"visible\";\n");
        buffer.append("       }\n");
        buffer.append("   }\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("function msoCommentHide(com_id)\n");
        buffer.append("{\n");
        buffer.append("   if(msoBrowserCheck())\n");
        buffer.append("   {\n");
        buffer.append("       c = document.all(com_id)\n");
        buffer.append("       if (null != c)\n");
        buffer.append("       {\n");
        buffer.append("           c.style.visibility = \"hidden\";\n");
        // A hidden comment is also parked far off screen, matching the msocomtxt rules, so it
        // takes no place in the layout.
        buffer.append("           c.style.left = \"-10000\";\n");
        buffer.append("           c.style.top = \"-10000\";\n");
        buffer.append("       }\n");
        buffer.append("   }\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("function msoBrowserCheck()\n");
        buffer.append("{\n");
        buffer.append("   ms=navigator.appVersion.indexOf(\"MSIE\");\n");
        buffer.append("   vers = navigator.appVersion.substring(ms+5, ms+6);\n");
        buffer.append("   ie4 = (ms>0) && (parseInt(vers) >=4);\n");
        buffer.append("   return ie4;\n");
        buffer.append("}\n");
        buffer.append("\n");
        buffer.append("if (msoBrowserCheck())\n");
        buffer.append("{\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan1\",\"position:relative\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"position:absolute\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"left:-1.5ex\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"width:2ex\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomspan2\",\"height:0.5em\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"font-size:0.5em\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomanch\",\"color:red\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomhide\",\"display: none\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"visibility: hidden\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"position: absolute\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"top:-10000\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"left:-10000\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"width: 33%\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"background: infobackground\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"color: infotext\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-top: 1pt solid threedlightshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-right: 2pt solid threedshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-bottom: 2pt solid threedshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"border-left: 1pt solid threedlightshadow\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"padding: 3pt 3pt 3pt 3pt\");\n");
        buffer.append("   document.styleSheets.dynCom.addRule(\".msocomtxt\",\"z-index: 100\");\n");
        buffer.append("}\n");
        String script = buffer.toString();

        Element element = IFElement.addElement("script");
        element.addAttribute("language", "JavaScript");
        // The script goes in as a comment inside the script element, so the markup writer does not
        // escape its quotes and angle brackets.
        element.addComment(script);
    }

    // Adds the text line by line, with a BR element at each line feed.
    private void addMultilineText(Element element, String text) {
        int beginIndex = 0;
        // Character 10 is the line feed; text with none is added whole, with no BR.
        int pos = text.indexOf(10);
        if (pos < 0) {
            // A piece holding a space or a non-ASCII character goes through the plain addText; any
            // other piece is added with the extra flag set.
            if ((text.indexOf(' ') != -1)
                    || (FileUtil2.containsNonAscii(text))) {
                element.addText(text);
            } else {
                element.addText(text);
            }
            return;
        }
        beginIndex = pos + 1;
        String strtext = text.substring(0, pos);
        if ((strtext.indexOf(' ') != -1) || (FileUtil2.containsNonAscii(strtext))) {
            element.addText(strtext);
        } else {
            element.addText(strtext);
        }
        element.addElement("BR");
        while (true) {
            int endIndex = text.indexOf(10, beginIndex);
            if (endIndex < 0) {
                break;
            }
            strtext = text.substring(beginIndex, endIndex);
            if ((strtext.indexOf(' ') != -1)
                    || (FileUtil2.containsNonAscii(strtext))) {
                element.addText(strtext);
            } else {
                element.addText(strtext);
            }
            element.addElement("BR");
            beginIndex = endIndex + 1;
        }
        // The text after the last line feed is always added, even when empty, so text ending in a
        // line feed adds an empty piece after its last BR.
        strtext = text.substring(beginIndex);
        if ((strtext.indexOf(' ') != -1) || (FileUtil2.containsNonAscii(strtext))) {
            element.addText(strtext);
        } else {
            element.addText(strtext);
        }
    }

    private static final String D_TMP = ".tmp";
    private int mergeColumns;
    private CellRange[] mergeRanges;
    private String sheetName;
    private IntHashtable2 styleNames;
    private HashMap<Integer, IntArrayList[]> drawingMap;

    /**
     * Side 0 to 3 maps to flag two, three, one and four. Any other side, a negative index or a
     * missing style gives false.
     */
    private boolean hasBorder(int attrIndex, int side) {
        if (attrIndex < 0)
            return false;

        TextStyle style = (TextStyle)attrTable.get(attrIndex);
        if (style == null)
            return false;

        switch (side) {
            case 0:
                return style.hasFlagTwo && style.flagTwoIndex != -1;
            case 1:
                return style.hasFlagThree && style.flagThreeIndex != -1;
            case 2:
                return style.hasFlagOne && style.flagOneIndex != -1;
            case 3:
                return style.hasFlagFour && style.flagFourIndex != -1;
        }
        return false;
    }

    /**
     * A style counts as visible if it is indented, has any border with a valid index and a
     * positive ratio, or has a fill.
     */
    private boolean isStyled(TextStyle attrs) {
        if (attrs == null)
            return false;

        return (attrs.indent ||
                (attrs.hasFlagThree && attrs.flagThreeIndex != -1 && attrs.flagThreeRatio > 0) ||
                (attrs.hasFlagTwo && attrs.flagTwoIndex != -1 && attrs.flagTwoRatio > 0) ||
                (attrs.hasFlagOne && attrs.flagOneIndex != -1 && attrs.flagOneRatio > 0) ||
                (attrs.hasFlagFour && attrs.flagFourIndex != -1 && attrs.flagFourRatio > 0) ||
                (attrs.hasTabs && attrs.tabs > 0 && FillAttrKit.hasFill(sharedAttrLib, 268435479, attrs.tabs)));
    }

    /**
     * This is true only for a non-empty string made entirely of spaces. Null and "" give false.
     */
    private boolean isBlank(String s) {
        if (s == null || s.length() <= 0)
            return false;
        int i = s.length() - 1;
        while (i >= 0) {
            if (s.charAt(i) != ' ')
                return false;
            i--;
        }
        return true;
    }

    private String levelName(int level) {
        switch (level) {
            case 1:
                return "Warn";
            case 2:
                return "Info";
        }
        return null;
    }

    /**
     * Font names are numbered from 1 in first-seen order, and "font0" is kept for a null style.
     * Matching goes by equals, so equal styles share one name.
     */
    private String getFontName(TextStyle para) {
        if (para == null)
            return "font0";

        if (fontAttrs == null)
            fontAttrs = new Vector<>();

        int index = fontAttrs.indexOf(para);
        if (index < 0) {
            fontAttrs.addElement(para);
            return "font" + fontAttrs.size();
        } else {
            return "font" + (index + 1);
        }
    }

    /**
     * This buckets drawing objects by their anchor row. Slot 0 holds the object ids and slot 1 the
     * columns, in matching order. rowCount and colCount grow so every anchored object falls inside
     * the written grid.
     */
    private void initDrawingRows() {
        drawingMap = new HashMap<Integer, IntArrayList[]>();
        int[] spans = (int[])sheetModel.getRaw(201, 43);
        if (spans == null || spans.length == 0) {
            return;
        }

        int spanCount = spans.length;
        for(int s = 0; s < spanCount; s++) {
            int spanId = spans[s];
            EditableObject object = (EditableObject)sheetModel.getObject(49, spanId);
            if (object == null)
                continue;

            int row;
            int column;
            // Objects of kind 10 are anchored by their start cell. All others use their origin.
            if (object.getKind() == 10){
                row = object.getStartRow();
                column = object.getStartCol();
            } else {
                row = object.getAnchorRow(); // choice: the object's anchor cell (origin), the start-or-anchor split of the twin at line 4454
                column = object.getAnchorColumn(); // choice: as the row above
            }
            IntArrayList[] spanEntries = drawingMap.get(row);
            if (spanEntries == null) {
                spanEntries = new IntArrayList[]{new IntArrayList(), new IntArrayList()};
                drawingMap.put(row, spanEntries);
            }
            spanEntries[0].add(spanId);
            spanEntries[1].add(column);
            if (row >= rowCount) {
                rowCount = row + 1;
            }
            if (column >= colCount) {
                colCount = column + 1;
            }
        }
    }

    /**
     * Two cells may join only if the right cell is empty, neither cell holds a drawing anchor, and
     * the fill and border settings along the shared edge match. Column 16383 is treated as the
     * last column, so nothing merges past it.
     */
    private boolean canMergeRight(int rowIndex, int colIndex) {
        if (colIndex + 1 > 16383)
            return false;

        int attrIndex = sheet.getCellAttrIndex(rowIndex, colIndex);
        TextStyle leftStyle = (TextStyle)attrTable.get(attrIndex);
        CellAttribute cell = sheet.getCell(rowIndex, colIndex + 1);
        // A right-hand cell with a value always blocks the merge.
        if (cell != null && cell.getCellValue() != null)
            return false;

        TextStyle rightStyle = (TextStyle)attrTable.get(sheet.getCellAttrIndex(rowIndex, colIndex + 1));
        if (drawingMap != null && drawingMap.size() > 0) {
            IntArrayList[] spanEntries = drawingMap.get(rowIndex);
            if (spanEntries != null &&
                (containsIndex(spanEntries[1], colIndex) || containsIndex(spanEntries[1], colIndex + 1))) {
                return false;
            }
        }

        if (leftStyle == null) {
            return (cell == null || cell.getCellValue() == null) && !isStyled(rightStyle);
        }
        // An indented left cell, or one with type 3, never merges.
        if (leftStyle.indent || leftStyle.type == 3)
            return false;

        if (rightStyle == null) {
            return !isStyled(leftStyle);
        }

        if (leftStyle.hasTabs != rightStyle.hasTabs ||
            leftStyle.tabs != rightStyle.tabs ||
            leftStyle.hasFlagOne != rightStyle.hasFlagOne ||
            leftStyle.flagOneIndex != rightStyle.flagOneIndex ||
            leftStyle.flagOneRatio != rightStyle.flagOneRatio ||
            leftStyle.hasFlagFour != rightStyle.hasFlagFour ||
            leftStyle.flagFourIndex != rightStyle.flagFourIndex ||
            leftStyle.flagFourRatio != rightStyle.flagFourRatio) {
            return false;
        }

        // If neither the left cell's flag-three side nor the right cell's flag-two side is set,
        // the matches above are enough.
        if (!leftStyle.hasFlagThree &&
            !rightStyle.hasFlagTwo) {
            return true;
        }
        if (leftStyle.hasFlagThree != rightStyle.hasFlagThree ||
            leftStyle.flagThreeIndex != rightStyle.flagThreeIndex ||
            leftStyle.flagThreeRatio != rightStyle.flagThreeRatio) {
            return false;
        }

        // A visible flag-two border on the right cell, meaning a valid index and a ratio above 0,
        // still blocks the merge.
        return !(rightStyle.hasFlagTwo &&
            rightStyle.flagTwoIndex > -1 &&
            rightStyle.flagTwoRatio > 0);

    }

    private boolean isSymbolFont(String name) {
        return ("Symbol".equalsIgnoreCase(name) ||
            "Wingdings".equalsIgnoreCase(name) ||
            "Wingdings 2".equalsIgnoreCase(name) ||
            "Wingdings 3".equalsIgnoreCase(name) ||
            "Webdings".equalsIgnoreCase(name) ||
            "Bookshelf Symbol 7".equalsIgnoreCase(name) ||
            "MS Outlook".equalsIgnoreCase(name));
    }

    /**
     * Colours are cached per fill reference, and null results are cached as well. A fill effect
     * other than 0, or a pattern alignment other than 0 or 1, returns null without caching.
     */
    private com.android.a.a.g getFillColor(TextStyle attrEntry) {
        if (colorByIndex == null)
            colorByIndex = new HashMap<>();

        int foreRef = attrEntry.tabs;
        com.android.a.a.g color = colorByIndex.get(foreRef);
        if (color != null)
            return color;

        int effect = FillAttrKit.getFillEffectIndex(sharedAttrLib, 268435479, foreRef);
        if (effect == -1) {
            color = FillAttrKit.getFillColorByRef(sharedAttrLib, 268435479, foreRef);
        } else {
            if (effect != 0) {
                return color;
            }
            int pattern = FillAttrKit.getFillAlignment(sharedAttrLib, 268435479, foreRef);
            if (pattern != 0 && pattern != 1) {
                return color;
            }
            color = FillAttrKit.getFillColorEx(sharedAttrLib, 268435479, foreRef);
        }
        colorByIndex.put(foreRef, color);
        return color;
    }

    /**
     * The scan runs from the last range to the first, so when ranges overlap the later one in the
     * array wins.
     */
    private CellRange findMergeRange(int row, int col) {
        if (cellStyles == null) // choice: the key-213 array-formula ranges loadCellStyles fills; the twin SheetXmlWriter.loadTableRanges/writeArrayFormula scans the same array last to first
            return null;

        int i = cellStyles.length;
        while (--i >= 0) {
            CellRange range = cellStyles[i];

            if (range != null && row >= range.r0() && row <= range.r1() &&
                col >= range.c0() && col <= range.c1()) {
                return range;
            }
        }
        return null;
    }

    private String patternName(int pattern) {
        switch (pattern) {
            case 1:
                return "gray-50";
            case 2:
                return "thin-reverse-diag-stripe";
            case 3:
                return "thin-vert-stripe";
            case 7:
                return "thin-horz-cross";
            case 8:
                return "gray-0625";
            case 10:
                return "thin-diag-stripe";
            case 11:
                return "thin-horz-stripe";
            case 16:
                return "gray-125";
            case 17:
                return "gray-75";
            case 18:
                return "reverse-diag-stripe";
            case 23:
                return "diag-cross";
            case 24:
                return "gray-25";
            case 26:
                return "diag-stripe";
            case 32:
                return "thin-diag-cross";
            case 35:
                return "vert-stripe";
            case 38:
                return "thick-diag-cross";
            case 43:
                return "horz-stripe";
        }
        return "none";
    }

    /**
     * When the current cell starts a merge, this sets rowSpan, colSpan and the merge counters to
     * its extent. A range with start 2,3 and end 4,5 gives rowSpan 3 and colSpan 3. Ranges that
     * end above the current row are dropped, and the index is stepped back so the element after a
     * removal is not skipped.
     */
    private void updateSpan() {
        if (mergeRangeList == null)
            return;

        for (int index = 0; index < mergeRangeList.size(); index++) {
            CellRange range = mergeRangeList.elementAt(index);
            if (range != null) {
                if (currentRow == range.getStartRow() && colIndex == range.getStartColumn()) {
                    rowSpan = range.getEndRow() - currentRow + 1;
                    colSpan = range.getEndColumn() - colIndex + 1;
                    mergeRows = rowSpan;
                    mergeColumns = colSpan;
                    break;
                } else if (currentRow > range.getEndRow()) {
                    mergeRangeList.remove(range);
                    index--;
                }
            }
        }
    }

    /**
     * Comments whose id has no entry in commentIndex are skipped. The _com_ and _anchor_ ids built
     * from the index must match the ones written at the comment anchors, or the hover script finds
     * nothing.
     */
    private void writeComments(Element parent) {
        DefaultIValue styleValue = new DefaultIValue();
        styleValue.addAttribute("mso-element", "comment-list");
        CompoundAttribute styleAttr = new CompoundAttribute("STYLE", styleValue);
        parent.add(styleAttr);

        Element hr = IFElement.addIFElement(parent, "[if !supportAnnotations]", (short) 15).addElement("hr");
        hr.addAttribute("class", "msocomhide");
        hr.addAttribute("align", "left");
        hr.addAttribute("size", "1");
        hr.addAttribute("width", "33%");

        // SHAPE
        QName sname = new QName("SHAPE", namespaces.vmlNs);

        int commentSize = commentIds.size();
        for (int i = 0; i < commentSize; i++) {
            int commentId = commentIds.at(i);
            int index = getCommentIndex(commentId);
            if (index == -1)
                continue;

            String commentIndexStr = numberToString(index);
            EditableObject commentObj = (EditableObject)sheetModel.getObject(49, commentId);

            // <div style='mso-element:comment'>
            Element divComment = parent.addElement("DIV");
            DefaultIValue divStyleValue = new DefaultIValue();
            divStyleValue.addAttribute("mso-element", "comment");
            divComment.add(new CompoundAttribute("STYLE", divStyleValue));

            // show comment
            Element divComSpan = IFElement.addIFElement(divComment, "[if !supportAnnotations]", (short) 15).addElement("DIV");

            String comSpanId = "_com_" + commentIndexStr;
            String anchoredId = "_anchor_" + commentIndexStr;
            divComSpan.addAttribute("id", comSpanId);
            divComSpan.addAttribute("class", "msocomtxt");

            // The buffer is shared, so it is cleared before each comment.
            buffer.setLength(0);
            buffer.append("msoCommentShow('").append(comSpanId).append("','").append(anchoredId).append("')");
            divComSpan.addAttribute("onmouseover", buffer.toString());
            divComSpan.addAttribute("onmouseout", "msoCommentHide('" + comSpanId + "')");
            divComSpan.addAttribute("language", "JavaScript");
            IFElement.addIFElement(divComSpan, "", (short) 19);

            // add a new <div> NODE
            Element textDiv = divComSpan.addElement("DIV");

            // HREF
            Element anchor = IFElement.addIFElement(textDiv, "[if !supportAnnotations]", (short) 15).addElement("a");
            anchor.addAttribute("class", "msocomhide");
            anchor.addAttribute("HRef", "#_msoanchor_" + commentIndexStr);
            anchor.addAttribute("Name", "_msocom_" + commentIndexStr);
            // output comments number
            anchor.addText("[" + commentIndexStr + "]");

            // shape
            // <span style="mso-ignore:vglayout">
            Element span = textDiv.addElement("SPAN");
            DefaultIValue spanStyleValue = new DefaultIValue();
            spanStyleValue.addAttribute("mso-ignore", "vglayout");
            CompoundAttribute spanStyle = new CompoundAttribute("STYLE", spanStyleValue);
            span.add(spanStyle);

            Vector<Paragraph> obCommentVec = collectSelectedLeaves(commentObj);
            // Paragraphs are collected before the object is written, and writeRichText uses them
            // afterwards.
            drawingWriter.writeShapeAt(span, commentObj, false, rowCount - 2, 0);
            // add <DIV SHAPE style=...>
            Element shapeDiv = span.addElement("DIV");
            shapeDiv.addAttribute(sname, drawingWriter.writeObjectName(commentObj.getName()));

            DefaultIValue shapeStyleValue = new DefaultIValue();
            shapeStyleValue.addAttribute("padding", ".75pt 0pt 0pt .75pt");
            shapeStyleValue.addAttribute("text-align", FileUtil2.toTextAlign(LayoutSettings.ratio, currentLevel));
            shapeDiv.add(new CompoundAttribute("STYLE", shapeStyleValue));
            shapeDiv.addAttribute("class", "shape");
            // shape end
            //write comment text
            writeRichText(shapeDiv, obCommentVec, commentObj);
            IFElement.addIFElement(divComSpan, "[if !supportAnnotations]", (short) 18);
        }
    }

    private int getCommentIndex(int id) {
        if (commentIndex != null) {
            Object findIndex = commentIndex.get(id);
            if (findIndex != null)
                return ((Integer)findIndex).intValue();
        }
        return -1;
    }

    /**
     * Attribute indices run from 1 up to and including the count. Every index gets an entry, so
     * lookups in this range never return null. Only styles that really exist get a style name.
     */
    private void initStyles() {
        int attrCount = sharedAttrLib.countOf(268435484);
        // Sizing at count * 4 / 3 + 1 keeps the table below a 0.75 load factor. A count of 30
        // gives 41.
        attrTable = new IntHashtable2(attrCount * 4 / 3 + 1);
        styleNames = new IntHashtable2(attrCount * 4 / 3 + 1);
        for (int cellIndex = 1; cellIndex <= attrCount; cellIndex++) {
            Object o = sharedAttrLib.getShorts(268435484, cellIndex);
            if (o != null) {
                TextStyle style = styleTable.rowAt(cellIndex);
                if (style != null) {
                    // style 需要复制一份
                    attrTable.put(cellIndex, style.clone());
                    styleNames.put(cellIndex, ("style" + cellIndex));
                } else
                    attrTable.put(cellIndex, (new TextStyle()));
            } else {
                attrTable.put(cellIndex, (new TextStyle()));
            }
        }
    }

    private void writeSheet(Element parent) {
        try {
            initDrawingRows();
            columnWidths2 = (int[])sheetModel.getObject(217, 4);
            writeColumns(parent);
            int[] rcIds = (int[])sheetModel.getObject(210, 9);
            boolean[] columnHiddens = null;
            // The first record is cloned so later changes to commonValues leave the model's own
            // record untouched.
            Object[] commonValues = rcIds != null && rcIds.length > 0 ? (Object[])sheetModel.getRecord(rcIds[0]).clone() : null;
            int[] mgIds = (int[])sheetModel.getObject(210, 7);

            Vector mergeEntries = null;
            if (mgIds != null && mgIds.length > 0) {
                int count = mgIds.length;
                mergeEntries = new Vector(count * 4 / 3 + 1);
                // Merge records are read from last to first, so mergeEntries holds them in reverse
                // id order.
                for (int index = count - 1; index >= 0; index--) {
                    mergeEntries.addElement((Object[])sheetModel.getRecord(mgIds[index]).clone());
                }
            }
            if (mergeEntries != null && mergeEntries.size() > 0) {
                int mergeCount = mergeEntries.size();
                spanMatrix = new int[mergeCount][4];
                for (int index = 0; index < mergeCount; index++) {
                    Object[] rcObjects = (Object[])mergeEntries.elementAt(index);
                    // Each spanMatrix row holds first row, last row, first column and last column,
                    // all inclusive. A start of 2 with a count of 3 gives a last index of 2 + 3 -
                    // 1 = 4.
                    spanMatrix[index][0] = Integer.parseInt(rcObjects[1].toString());
                    spanMatrix[index][1] = Integer.parseInt(rcObjects[3].toString()) + Integer.parseInt(rcObjects[1].toString()) - 1;
                    spanMatrix[index][2] = Integer.parseInt(rcObjects[2].toString());
                    spanMatrix[index][3] = Integer.parseInt(rcObjects[4].toString()) + Integer.parseInt(rcObjects[2].toString()) - 1;
                }
            }

            // The format is built once and reused by later calls.
            if (format == null) {
                format = new OutputFormat("  ", true);
                format.setEncoding(ExportConstants.ENCODING);
            }
            String tempFile = FileUtil2.createTempPathInFcDir(D_TMP);
            FileOutputStream stream = new FileOutputStream(tempFile);
            HTMLWriter htmlWriter = new HTMLWriter(stream, format);
            int maxId = sheet.getDefaultRowHeight(); // choice: maxId is the fallback row height of writeRowHeight and the height trimRowCount compares with a row style's getAlignment (the row height)

            trimRowCount(maxId);
            int columnCount = colCount;
            if (columnCount > 0) {
                columnHiddens = new boolean[columnCount];
                while (--columnCount >= 0) {
                    columnHiddens[columnCount] = sheet.isColumnVisible(columnCount);
                }
            }
            boolean isAllHidden = sheet.isAllHidden();

            Element trE = parent.addElement("tr");
            currentRow = 0;
            while (currentRow < rowCount) {
                int rowStyleIndex = sheet.getRowAttr(currentRow);
                boolean ret = writeRowHeight(trE, rowStyleIndex, maxId);
                if (ret) {
                    currentRow++;
                    // A row handled by writeRowHeight is skipped, and its tr is emptied so no
                    // stale cells carry into the next row.
                    trE.clearContent();
                    continue;
                }

                boolean isRowHidden = sheet.isRowHidden(currentRow);
                // Each row's attribute keys are rowRef + colIndex, so a row index is multiplied by
                // 100000 to keep one row's keys apart from the next. This holds only while
                // colCount stays below 100000.
                int rowRef = currentRow * 100000;
                colIndex = 0;
                // the column index is advanced inside writeCell
                while (colIndex < colCount) {
                    int attrIndex = attrIndexTable.get(rowRef + colIndex);
                    rowSpan = 1;
                    colSpan = 1;

                    if (attrIndex == 1) { // 起始合并单元格
                        updateSpan();
                    } else if (isMergedCell(currentRow, colIndex)) { // 被合并单元格
                        colIndex++;
                        continue;
                    }

                    // columnHiddens is sized from colCount after trimRowCount. It is null when
                    // colCount is 0, but then this loop body never runs.
                    boolean isHidden = columnHiddens[colIndex] || isRowHidden || isAllHidden;
                    Element tdE = trE.addElement("td");
                    writeCell(tdE, rowStyleIndex, commonValues, mergeEntries, attrIndex, isHidden);
                }
                htmlWriter.write(trE, true);
                trE.clearContent();
                // The row count is raised before the modulo test, so the writer flushes after
                // every 300th written row. A final flush and close follow the loop.
                if (++currentRow % 300 == 0) { // 每300行刷一次到磁盘
                    htmlWriter.flush();
                }
            }
            parent.remove(trE);
            htmlWriter.flush();
            htmlWriter.close();
            // The table rows are streamed to a temp file rather than kept in the tree. The parent
            // only gets a marker text naming that file.
            parent.addText("#RefFile@noEncode" + tempFile);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
    }

    private DefaultIValue createDataAttribute() {
        DefaultIValue dataStyle = new DefaultIValue(true);
        dataStyle.setEscapeText(false);
        dataStyle.setQuoteStrategy(2);
        dataStyle.addAttribute("mso-data-placement", "same-cell");
        return dataStyle;
    }

    /**
     * This walks down from rowCount and stops at the first row that has content or style worth
     * keeping, then sets rowCount one past it. If no row qualifies the loop runs to -1, which
     * leaves rowCount at 0.
     */
    private void trimRowCount(int maxIndex) {
        int currentRow = rowCount;
        int lastRow = sheet.getLastRow() + 1;
        while (currentRow >= 0 && !hasBorder(currentRow)) { // first-commit hasBorder(int): the drawing-row test
            // getColumnCount(currentRow - 1) + 1 is the column count of the row above. colCount is
            // then pre-decremented, so the cell probed is at colCount - 1.
            int colCount = sheet.getColumnCount(currentRow - 1) + 1;
            if (currentRow < lastRow && colCount > 0) {
                boolean doStyleTrim = false;
                while (--colCount >= 0) {
                    CellAttribute cell = sheet.getCell(currentRow - 1, colCount - 1);
                    if (cell == null)
                        continue;
                    // A cell without its own attribute is ignored unless it holds a value or is of
                    // type 2822400. The slot at colCount 0 is checked only for a CellStyle value.
                    if (cell.getAttrIndex() < 0 && (colCount <= 0 || (cell.getCellValue() == null && ((DoorsObject)cell).getDoorsObjectType() != 2822400))) {
                        if (colCount <= 0 && cell.getCellValue() instanceof CellStyle) {
                            CellStyle style = (CellStyle)cell.getCellValue();
                            // A style whose alignment differs from maxIndex, which wraps, or which
                            // has any vertical alignment keeps its row.
                            if (style.getAlignment() != maxIndex || style.isWrapped() || style.getVerticalAlign() > 0) {
                                doStyleTrim = true;
                                break;
                            }
                        }
                        continue;
                    }
                    doStyleTrim = true;
                    break;
                }
                if (doStyleTrim)
                    break;
            }
            currentRow--;
        }
        rowCount = currentRow + 1;
    }
    private boolean aborted;
    private boolean active;
    private boolean parentOption;
    private HtmlFileList fileList;
    private HashMap<Integer, emo.style.IntArrayList[]> borderMap;
    private int[][] indexTable = null;

    private void writeColumns(Element element) {
        boolean hiddenByDefault;
        Object o = this.sheetModel.getValue(201, 4);
        // Bit value 2 of record 201 marks columns as hidden by default. A missing value means
        // columns are shown.
        if (o == null || (((Number) o).intValue() & 2) != 2) {
            hiddenByDefault = false;
        } else {
            hiddenByDefault = true;
        }
        int defaultWidth = this.sheet.getDefaultColumnWidth();
        this.columnWidths = new int[this.colCount + 1];
        for (int i = this.colCount; i >= 0; i--) {
            this.columnWidths[i] = this.sheet.getColumnWidth(i);
        }
        // The column count can grow here. When it reaches past the widths read above, every width
        // is reset to the sheet default.
        int computeRowLines = computeRowLines(this.sheet, this.colCount, defaultWidth);
        this.colCount = computeRowLines;
        if (computeRowLines >= this.columnWidths.length) {
            this.columnWidths = new int[this.colCount + 1];
            for (int i = this.colCount; i >= 0; i--) {
                this.columnWidths[i] = defaultWidth;
            }
        }
        element.addAttribute("border", "0");
        element.addAttribute("cellpadding", "1");
        element.addAttribute("cellspacing", "0");
        element.addAttribute("nowrap", "true");
        element.addAttribute("STYLE", "border-collapse:collapse;table-layout:fixed");
        String tableWidth;
        // With no column info at all, no col elements are written and the table width is just the
        // default width times the column count.
        if (this.sheet.getColumnCount(-1) == 0) { // choice: the column attributes are the cells of row -1 (getCellAttribute(-1, col) below), counted by getColumnCount(-1) as first-commit RowHeightCalc:511 does
            tableWidth = numberToString(defaultWidth * this.colCount);
        } else {
            int[] outlineLevels = (int[]) this.sheetModel.getValue(218, 4);
            int levelCount;
            if (outlineLevels != null) {
                levelCount = outlineLevels.length;
            } else {
                levelCount = 0;
            }
            this.colIndex = 1;
            int totalWidth = 0;
            while (true) {
                // The bound is inclusive, so colCount + 1 col elements are written, one for each
                // column index from 0 to colCount.
                if (this.colIndex > this.colCount + 1) {
                    break;
                }
                Element colElement = element.addElement("col");
                CellAttribute columnAttr = this.sheet.getCellAttribute(-1, this.colIndex - 1);
                this.buffer.setLength(0);
                if (columnAttr != null) {
                    int attrIndex = columnAttr.getAttrIndex();
                    if (attrIndex >= 0) {
                        colElement.addAttribute("class", styleClassName((TextStyle) this.attrTable.get(attrIndex), false));
                    }
                }
                int col = this.colIndex;
                // Outline levels are only written for columns covered by record 218, and a level
                // of 0 is left out.
                if (col - 1 < levelCount && outlineLevels[col - 1] > 0) {
                    this.buffer.append("mso-outline-level".concat(":"));
                    this.buffer.append(outlineLevels[this.colIndex - 1]);
                    this.buffer.append(';');
                }
                boolean hidden = hiddenByDefault;
                int width = defaultWidth;
                if (columnAttr != null) {
                    CellStyle cellStyle = (CellStyle) columnAttr.getCellValue();
                    if (cellStyle != null) {
                        if (cellStyle.isLocked()) {
                            this.buffer.append("mso-width-source:userset;");
                        }
                        int border = cellStyle.getBorder();
                        if (border < 0) {
                            border = defaultWidth;
                        }
                        // For a column, the wrapped flag marks it as hidden and the border value
                        // holds its width. A negative width falls back to the sheet default.
                        hidden = cellStyle.isWrapped();
                        width = border;
                    }
                }
                if (hidden) {
                    colElement.addAttribute("width", "0");
                    this.buffer.append("display:none");
                    StringBuffer stringBuffer = this.buffer;
                    stringBuffer.append(';');
                    stringBuffer.append("mso-width-alt:");
                    // A hidden column keeps its real width as mso-width-alt, scaled by 32. For
                    // example, a width of 10 gives "320".
                    stringBuffer.append(numberToString(width * 32));
                } else {
                    colElement.addAttribute("width", numberToString(width));
                    this.buffer.append("width");
                    StringBuffer stringBuffer2 = this.buffer;
                    stringBuffer2.append(":");
                    stringBuffer2.append(Double.toString(UnitConverter.fromInt(width)));
                    this.buffer.append("pt");
                }
                // The table width is the sum of the column widths, hidden ones included, and the
                // widths stored here are used later for layout.
                totalWidth += width;
                this.columnWidths[this.colIndex - 1] = width;
                colElement.addAttribute("STYLE", this.buffer.toString());
                this.colIndex++;
            }
            tableWidth = numberToString(totalWidth);
        }
        element.addAttribute("width", tableWidth);
    }

    private DefaultIValue createWrapValue() {
        DefaultIValue defaultIValue = new DefaultIValue(true);
        defaultIValue.setEscapeText(false);
        defaultIValue.setQuoteStrategy(2);
        defaultIValue.addAttribute("word-wrap", "break-word");
        return defaultIValue;
    }

    private void writeStyles(Element element) {
        Vector<TextStyle> vector;
        SpecialElement.addSpeicalElement(element, "BR", (short) 20).add(new CompoundAttribute("**", createDataAttribute()));
        SpecialElement.addSpeicalElement(element, "table", (short) 20).add(new CompoundAttribute("**", createWrapValue()));
        TextStyle defAttr = this.workbook.getDefAttr();
        if (defAttr == null) {
            defAttr = new TextStyle();
        }
        // style0 comes first because the td rule names it as its parent style.
        Element addSpeicalElement = SpecialElement.addSpeicalElement(element, ".".concat("style").concat("0"), (short) 20);
        DefaultIValue createCellStyle = createCellStyle(defAttr, true, true);
        // The default style marks cells as locked and visible.
        createCellStyle.addAttribute("mso-protection", "locked visible");
        addSpeicalElement.add(new CompoundAttribute("**", createCellStyle));
        Element addSpeicalElement2 = SpecialElement.addSpeicalElement(element, "td", (short) 20);
        DefaultIValue createCellStyle2 = createCellStyle(defAttr, true, true);
        createCellStyle2.addAttribute("mso-style-parent", "style".concat("0"));
        createCellStyle2.addAttribute("overflow", "hidden");
        addSpeicalElement2.add(new CompoundAttribute("**", createCellStyle2));
        Element addSpeicalElement3 = SpecialElement.addSpeicalElement(element, ".font0", (short) 20);
        DefaultIValue createCellStyle3 = createCellStyle(defAttr, true, false);
        addSpeicalElement3.add(new CompoundAttribute("**", createCellStyle3));
        if (this.fontAttrs != null) {
            vector = this.fontAttrs;
        } else {
            vector = null;
        }
        int fontCount = 0;
        if (vector != null) {
            fontCount = this.fontAttrs.size();
        }
        // Font classes are numbered from 1, since .font0 is the workbook default. Entry i becomes
        // .font(i+1).
        for (int index = 0; index < fontCount; index++) {
            Vector<TextStyle> vector2 = this.fontAttrs;
            StringBuilder sb = new StringBuilder(".font");
            int number = index + 1;
            sb.append(number);
            Element addSpeicalElement4 = SpecialElement.addSpeicalElement(element, sb.toString(), (short) 20);
            DefaultIValue createCellStyle4 = createCellStyle(vector2.elementAt(index), true, false);
            addSpeicalElement4.add(new CompoundAttribute("**", createCellStyle4));
        }
        if (this.styleList != null) {
            vector = this.styleList;
        } else {
            vector = null;
        }
        int styleCount = 0;
        if (vector != null) {
            styleCount = this.styleList.size();
        }
        // Style classes are numbered from 1 after style0 in the same way.
        for (int index = 0; index < styleCount; index++) {
            Vector<TextStyle> vector3 = this.styleList;
            StringBuilder sb2 = new StringBuilder(".style");
            int number = index + 1;
            sb2.append(number);
            Element addSpeicalElement5 = SpecialElement.addSpeicalElement(element, sb2.toString(), (short) 20);
            DefaultIValue createCellStyle5 = createCellStyle(vector3.elementAt(index), true, true);
            addSpeicalElement5.add(new CompoundAttribute("**", createCellStyle5));
        }
    }

    private boolean hasBorder(int i) {
        HashMap<Integer, emo.style.IntArrayList[]> hashMap = this.drawingMap; // choice: the field after drawingWriter in the pieces' lists (runsByRow/drawingMap/borderMap, one HashMap<Integer, IntArrayList[]>), filled only by initDrawingRows
        // A column or row only has borders when the map holds a non-null entry for it. A null or
        // empty map means there are no borders.
        if (hashMap == null || hashMap.size() == 0 || this.drawingMap.get(Integer.valueOf(i)) == null) {
            return false;
        }
        return true;
    }

    /**
     * Codes 1 to 6 have their own names and code 7 maps to "121". Every other code, 0 included,
     * gives "General".
     */
    private String horizontalAlign(int i) {
        if (i == 1) {
            return "left";
        }
        if (i == 2) {
            return "center";
        }
        if (i == 3) {
            return "right";
        }
        if (i == 4) {
            return "fill";
        }
        if (i == 5) {
            return "justify";
        }
        if (i == 6) {
            return "center-across";
        }
        if (i != 7) {
            return "General";
        }
        return "121";
    }

    /**
     * Codes 0 to 3 map to top, middle, bottom and justify. Any other code falls back to middle.
     */
    private String verticalAlign(int i) {
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        return "middle";
                    }
                    return "justify";
                }
                return "bottom";
            }
            return "middle";
        }
        return "top";
    }

    /**
     * Only code 3 gives a double underline. Every other code gives a single one.
     */
    private String underlineStyle(int i) {
        if (i != 2 && i == 3) {
            return "double";
        }
        return "single";
    }

    /**
     * Codes 0 to 6 each map to a CSS-like border name. Any unknown code falls back to solid.
     */
    private String borderStyle(int i) {
        String str;
        if (i == 0) {
            str = "solid";
        } else if (i == 1) {
            str = "hairline";
        } else if (i == 2) {
            str = "dotted";
        } else if (i == 3) {
            str = "dashed";
        } else if (i == 4) {
            str = "dot-dash";
        } else if (i != 5) {
            return i != 6 ? "solid" : "double";
        } else {
            str = "dot-dot-dash";
        }
        return str;
    }

    /**
     * Number strings are cached in attrCache so repeated widths and spans reuse the same String.
     */
    private String numberToString(int i) {
        String str = (String) this.attrCache.get(i);
        if (str == null) {
            str = Integer.toString(i);
            this.attrCache.put(i, str);
        }
        return str;
    }

    private void setCurrentLevel(int i) {
        this.currentLevel = i;
    }

    private void setPendingIndex(int i) {
        this.indentLevel = i;
    }

    protected int getCurrentLevel() {
        return this.currentLevel;
    }

    // Returns the palette slot of the colour, adding the colour to the palette if it is new.
    public int findColorIndex(int rgb) {
        // Only the low 24 RGB bits are compared, so alpha or other high bits never keep two
        // colours apart.
        int color = rgb & 0xffffff;
        int index = -1;
        int slot = 8;
        while (true) {
            if (slot >= this.defaultFlags) {
                break;
            } else if ((FileUtil2.codeTable[slot].d() & 0xffffff) == color) {
                index = slot;
                break;
            } else {
                slot++;
            }
        }
        if (index == -1) {
            int next = this.defaultFlags;
            while (true) {
                // Starts one above defaultFlags because that slot and those below it are still
                // free, so no added colour sits there.
                next++;
                if (next >= 64) {
                    break;
                }
                com.android.a.a.g[] palette = this.colorPalette;
                int entry = next - 8;
                if (palette[entry] != null && (palette[entry].d() & 0xffffff) == color) {
                    index = next;
                    break;
                }
            }
        }
        if (index == -1) {
            byte free = this.defaultFlags;
            // Once the free slots are used up, every further new colour overwrites entry 55 and
            // all of them share that one slot.
            if (free < 8) {
                this.colorPalette[55] = new com.android.a.a.g(color & 0xffffff);
                return 55;
            }
            this.colorPalette[free - 8] = new com.android.a.a.g(color & 0xffffff);
            byte b2 = this.defaultFlags;
            // Moves defaultFlags down past the slots already filled so that it points at the next
            // free one. With defaultFlags at 63 the colour goes to entry 55, defaultFlags becomes
            // 62, and the loop stops there if entry 54 is empty.
            do {
                b2 = (byte) (b2 - 1);
                this.defaultFlags = b2;
            } while (b2 > 7 && this.colorPalette[b2 - 8] != null);
            return free - 8;
        }
        com.android.a.a.g[] palette2 = this.colorPalette;
        int entry = index - 8;
        // A colour found in codeTable is copied into colorPalette the first time it is used, so
        // that its entry is filled.
        if (palette2[entry] == null) {
            palette2[entry] = new com.android.a.a.g(color & 0xffffff);
        }
        return index - 8;
    }

    protected void loadCellStyles(DoorsRecord doorsRecord) {
        this.cellStyles = null;
        // With no ranges under key 213, cellStyles stays null rather than an empty array.
        int count = doorsRecord.rowLength(213);
        if (count == 0) {
            return;
        }
        this.cellStyles = new CellRange[count];
        Object[] values = doorsRecord.getRow(213);
        for (int i = count - 1; i >= 0; i--) {
            this.cellStyles[i] = (CellRange) values[i];
        }
    }

    public void export(String path, Workbook workbook, HtmlFileList fileList) throws IOException {
        if (workbook == null) {
            return;
        }
        Object doorsUnit = workbook.getDoorsUnit(0, 1, 11);
        if (doorsUnit != null) {
            int[] units = (int[]) doorsUnit;
            if (units.length >= 2 && units[1] > 0) {
                // The export is refused when the second value of this workbook unit is positive,
                // and no file is created.
                MessageDialog.showOnUiThread("w11415");
                return;
            }
        }
        FileOutputStream stream = new FileOutputStream(path);
        HtmlExportState.setFileList(fileList);
        workbook.saveData();
        this.active = true;
        this.aborted = false;
        this.workbook = workbook;
        this.styleTable = workbook.getLibSet();
        this.sharedAttrLib = this.workbook.getSharedAttrLib();
        initStyles();
        this.hiddenRows = this.workbook.getSelectSheetID();
        Object option = this.workbook.getParent().getCellValue(600001, 10, 5);
        // The option counts as on unless it is present as a Boolean false.
        this.parentOption = option == null || !(option instanceof Boolean) || (Boolean) option;
        this.fileList = fileList;
        this.exportName = path.substring(path.lastIndexOf(File.separator) + 1);
        int lastIndexOf = path.lastIndexOf('.');
        // The extension keeps its leading dot. A path with no '.' makes substring throw before any
        // sheet is written.
        this.fileExtension = path.substring(lastIndexOf);
        // Sheet pages go into a sibling folder named after the path without its extension plus
        // ".files".
        String filesDir = path.substring(0, lastIndexOf) + ".files";
        if (!fileList.initialized) {
            fileList.init();
        }
        HTMLWriter writer = new HTMLWriter(stream);
        String encoding = writer.getOutputFormat().getEncoding();
        // Sheet pages are written in the default encoding. The writer's own encoding is put back
        // before the support files and the frame page are written.
        writer.getOutputFormat().setEncoding(ExportConstants.ENCODING); // choice: the default encoding is the export encoding the sheet pages use elsewhere in this class
        this.buffer.setLength(0);
        this.buffer.append("stylesheet");
        this.buffer.append(".css");
        fileList.addFile(this.buffer.toString());
        fileList.addFile("tabscript.htm");
        Vector<SheetView> sheetVector = workbook.getSheetVector();
        int size;
        if (sheetVector != null) {
            size = sheetVector.size();
        } else {
            size = 0;
        }
        StyleConverter formatData = null;
        DoorsRecord formatRecord = this.workbook.getParent().getRecord(265537);
        if (formatRecord != null) {
            formatData = new StyleConverter((Host) formatRecord); // choice: record 265537 holds the header/footer text; the twin SSToXLSX:5746-5749 reads it with StyleConverter((Host) record) and setFormatSettings(default style), then release()
            formatData.setFormatSettings(this.workbook.getDefAttr() != null ? this.workbook.getDefAttr() : new TextStyle());
        }
        for (int i = 0; i < size; i++) {
            // A null sheet is skipped, but the number in the next sheet's name still follows its
            // position in the vector. Sheet files therefore do not always have consecutive
            // numbers.
            if ((this.sheet = sheetVector.elementAt(i)) != null) {
                Document document = DocumentHelper.createDocument();
                String sheetName = "Sheet" + (i + 1);
                fileList.addFile(sheetName + this.fileExtension);
                writeHtmlDocument(document, i, formatData); // choice: writeHtmlDocument(Document, sheet number, header/footer converter) writes one sheet page
                this.buffer.setLength(0);
                this.buffer.append(filesDir);
                this.buffer.append(File.separatorChar);
                this.buffer.append(sheetName);
                this.buffer.append(this.fileExtension);
                FileOutputStream sheetStream = new FileOutputStream(this.buffer.toString());
                writer.setOutputStream(sheetStream);
                writer.write(document);
                // The document is cleared after each sheet to free the tree before the next one is
                // built.
                document.clearContent();
                sheetStream.close();
            }
        }
        if (formatData != null) {
            formatData.release();
        }
        writer.getOutputFormat().setEncoding(encoding);
        writeStylesheet(writer, filesDir); // choice: the support file written into the files folder is the style sheet
        // The frame page is written to the same path that was opened when the export began.
        writer.setOutputStream(new FileOutputStream(path));
        Document document = createHtmlDocument(path, size);
        writer.write(document);
        document.clearContent();
        writer.close();
        stream.close();
    }

    /**
     * The workbook save of HtmlExporter3 (docType 0): writes the workbook with export, the
     * exporter giving the namespaces, the files folder and the document properties, and every
     * file export lists going into the exporter's filelist.xml.
     */
    public void saveAsHtml(String path, Workbook workbook, final HtmlExporter3 exporter) throws IOException {
        this.namespaces = exporter;
        this.resources = exporter;
        // The sheet pages are written into the files folder, which must exist first.
        exporter.ensureFilesDir();
        export(path, workbook, new HtmlFileList() {
            @Override
            public void addFile(String name) {
                exporter.addFileLink(name);
            }
        });
    }

    protected void writeCell(Element element, CellAttribute cellAttribute, int attrIndex, int r, boolean z) {
        int[] indexes;
        Element element2;
        int cols = this.colSpan;
        String text = null;
        if (cols > 1) {
            element.addAttribute("colspan", String.valueOf(cols));
        }
        int rows = this.rowSpan;
        if (rows > 1) {
            element.addAttribute("rowspan", String.valueOf(rows));
        }
        Object cellValue = cellAttribute.getCellValue();
        // An empty cell that has a style gets filler text, unless its font is a symbol font.
        if (attrIndex >= 0 && cellValue == null) {
            TextStyle textStyle = (TextStyle) this.attrTable.get(attrIndex);
            if (textStyle != null && !FileFormatUtil.isSymbolFont(textStyle.fontName)) {
                element.addText(ExportConstants.EMPTY_CELL_TEXT); // choice: the filler of an empty styled cell, as the twin passages of both writeCell methods add
            }
        }
        // Only objects of type 2822400 carry hyperlink and comment attributes. Integer.MAX_VALUE
        // marks an attribute that is not set.
        if (((DoorsObject) cellAttribute).getDoorsObjectType() == 2822400) {
            int extAttrValue = cellAttribute.getExtAttrValue(32715);
            if (extAttrValue != Integer.MAX_VALUE) {
                element2 = writeHyperlink(element, cellAttribute, attrIndex, extAttrValue);
            } else {
                element2 = element;
            }
        } else {
            element2 = element;
        }
        if (cellValue != null) {
            // The value and the comment go inside the hyperlink element when there is one. The
            // style class always goes on the cell element itself.
            text = writeCellValue(element2, element, cellValue, attrIndex, cellAttribute, z);
        }
        if (((DoorsObject) cellAttribute).getDoorsObjectType() == 2822400) {
            int extAttrValue2 = cellAttribute.getExtAttrValue(32716);
            if (extAttrValue2 != Integer.MAX_VALUE) {
                writeComment(element2, extAttrValue2);
            }
        }
        if (attrIndex >= 0) {
            TextStyle textStyle2 = (TextStyle) this.attrTable.get(attrIndex);
            boolean wide = false;
            if (text != null && text.length() > 0) {
                // Wide-character text picks a different class, and only the first character of the
                // text is checked.
                wide = FontNameUtil.isWideChar(text.charAt(0));
            }
            element.addAttribute("class", styleClassName(textStyle2, wide));
        } else if (attrIndex == -1) {
            int index = this.sheet.getRowAttrIndex(this.currentRow);
            if (index == -1) {
                index = this.sheet.getColumnAttrIndex(this.colIndex);
            }
            if (index == -1) {
                index = this.sheet.getDefaultAttrIndex();
            }
            if (index >= 0) {
                TextStyle textStyle3 = (TextStyle) this.attrTable.get(index);
                boolean wide = false;
                if (text != null && text.length() > 0) {
                    wide = FontNameUtil.isWideChar(text.charAt(0));
                }
                element.addAttribute("class", styleClassName(textStyle3, wide));
            }
        }
        // Widths are written only in the first row and only for the listed columns, and they cover
        // every column the cell spans.
        if (this.currentRow == 0 && (indexes = this.colIndexes) != null && indexes.length > 0) {
            int length = indexes.length;
            while (true) {
                length--;
                if (length >= 0) {
                    if (this.colIndexes[length] == this.colIndex) {
                        int width = 0;
                        for (int i = 0; i < this.colSpan; i++) {
                            width += this.sheet.getColumnWidth(this.colIndex + i);
                        }
                        element.addAttribute("width", numberToString(width));
                        return;
                    }
                } else {
                    return;
                }
            }
        }
    } // 共享属性库
    private CellRange[] cellRanges;
    private TextStyle defaultStyle; // 按属性索引缓存的单元格样式
    private IntHashtable2 borderTable;

    public boolean exportHtml(String exportName, SheetView curSheet,
                              Vector<CellRange> rangeList, HtmlExporter3 exporter) {
        // 参数有效性检查
        if (curSheet == null || exportName == null) return false;

        try {
            FileOutputStream fos = new FileOutputStream(exportName);
            // 确保目标文件存在
            File file = new File(exportName);
            if (!file.exists()) return false;

            // 如果 rangeList 为空，则从工作表获取区域
            Vector<CellRange> ranges = (rangeList != null) ? rangeList : curSheet.getSelectedRanges();
            int[][] indicesPair = collectVisibleIndexes(ranges, curSheet);
            if (indicesPair == null) return false;
            rowIndexes = indicesPair[0];
            colIndexes = indicesPair[1];

            sheet = curSheet;
            namespaces = exporter;
            hasFontSize = false;

            Workbook wb = curSheet.getWorkbook();
            workbook = wb;
            styleTable = wb.getLibSet();
            sharedAttrLib = wb.getSharedAttrLib();
            sheetModel = curSheet.getRecord();

            initStyles();
            active = false;

            showGridlines = AppSettings.getDisplayZero2() == 0;
            displayFormulas = AppSettings.getDisplayFormulas2() == 0;
            document = new STDocument(curSheet.getRecord(), 7);
            styleManager = document.getAttributeStyleManager();

            Document doc = DocumentHelper.createDocument();
            exporter.addDocType(doc);

            // 基本结构
            Element htmlEl = doc.addElement(new QName("html", exporter.htmlNs));
            exporter.addNamespaces(htmlEl);
            Element headEl = htmlEl.addElement("head");

            Element meta1 = headEl.addElement("meta");
            meta1.addAttribute("http-equiv", "Content-Type");
            meta1.addAttribute("content", "text/html; charset=UTF-8");

            Element meta2 = headEl.addElement("meta");
            meta2.addAttribute("Name", "ProgId");
            meta2.addAttribute("content", "Excel.Sheet");

            // 链接资源
            String lastPathSep = File.separator;
            int sepIndex = exportName.lastIndexOf(lastPathSep);
            int dotIndex = exportName.lastIndexOf(".");
            int subIndex = sepIndex + 1;

            if (subIndex < dotIndex && subIndex > 0) {
                String root = "file:///";
                String name = exportName.substring(0, subIndex);
                String prefix = root.concat(name);

                Element link1 = headEl.addElement("link");
                link1.addAttribute("rel", "Edit-Time-Data");
                link1.addAttribute("href", prefix + "clip_editdata.mso");

                Element link2 = headEl.addElement("link");
                link2.addAttribute("rel", "OLE-Object-Data");
                link2.addAttribute("href", prefix + "clip_oledata.mso");
            }

            Element styleEl = headEl.addElement("style");

            String refFileName = FileUtil2.createTempPathInFcDir(".tmp");
            FileOutputStream fosRef = new FileOutputStream(refFileName);

            if (format == null) {
                format = new OutputFormat("  ", true);
                format.setEncoding("UTF-8");
            }

            HTMLWriter writer = new HTMLWriter(fosRef, format);
            Element body = htmlEl.addElement("body");
            body.addComment("StartFragment");
            writeChartObjects(ranges, curSheet, body);
            // 主表格容器
            Element table = body.addElement("table");
            table.addAttribute("STYLE", "BORDER-COLLAPSE: collapse");
            table.addAttribute("border", "0");
            table.addAttribute("cellspacing", "0");
            attrIndexTable = new IntHashtable();
            int rowCount = rowIndexes.length;
            int colCount = colIndexes.length;

            // 导出列宽
            int lastColIdx = colIndexes[colCount - 1];
            columnWidths = new int[lastColIdx + 1];
            for (int j = 0; j <= lastColIdx; j++) {
                columnWidths[j] = curSheet.getColumnWidth(j);
            }

            int totalPt = 0;
            for (int i = 0; i < colCount; i++) {
                Element col = table.addElement("col");
                int colWidthPt = curSheet.getColumnWidth(colIndexes[i]);
                if (colWidthPt <= 0) {
                    col.addAttribute("width", numberToString(0));
                } else {
                    col.addAttribute("width", numberToString(colWidthPt));
                    totalPt += colWidthPt;
                }
            }

            table.addAttribute("width", numberToString(totalPt));

            DoorsRecord record = curSheet.getRecord();
            int[] indices = (int[]) record.getAttribute(210, 7);
            int totalHpCells = 0;
            Vector hpCellVector = null;
            if (indices != null && indices.length > 0) {
                totalHpCells = indices.length;
                int vectorCapacity = totalHpCells * 4 / 3 + 1;
                hpCellVector = new Vector(vectorCapacity);
                for (int i = totalHpCells - 1; i >= 0; i--) {
                    int index = indices[i];
                    Object[] cloned = (Object[]) record.getRow(index).clone();
                    hpCellVector.addElement(cloned);
                }
            }

            Element row = table.addElement("tr");
            boolean hasFloatingObject = false;
            EditModel editModel = curSheet.getEditModel();
            if (editModel != null && editModel instanceof AutoShapeManager) {
                EditableObject[] objects = ((AutoShapeManager) editModel).getFloatingObjects();
                hasFloatingObject = objects != null && objects.length > 0;
            }

            int totalHeight = 0;

            for (int rIdx = 0; !hasFloatingObject && rIdx < rowCount; rIdx++) {
                int rIndex = rowIndexes[rIdx];    // 获取对应的全局行号
                currentRow = rIndex;    // 更新当前行游标
                int rowKey = rIndex * 100000; // 避免 key 冲突

                // 行高
                int rHeight = curSheet.getRowHeight(rowIndexes[rIdx]);
                row.addAttribute("height", numberToString(rHeight));
                totalHeight += rHeight;

                int rightColumn = curSheet.getLastColumn(-1);

                int rightHeight = curSheet.getLastColumn(currentRow);

                if (rightColumn < rightHeight) {
                    rightColumn = rightHeight;
                }

                int lastIndex = rightColumn - colIndexes[0] + 1;


                if (lastIndex > colIndexes.length) {
                    lastIndex = colIndexes.length;
                }


                for (int cIdx = 0; cIdx < lastIndex; cIdx++) {
                    int cIndex = colIndexes[cIdx];    // 获取对应列号
                    colIndex = cIndex;    // 更新当前列游标
                    int key = rowKey + cIndex;

                    if (attrIndexTable.get(key) != 0) continue;

                    rowSpan = 1;
                    colSpan = 1;

                    int attrId = curSheet.getCellAttrIndex(currentRow, colIndex);
                    // 查找合并区域（如有）
                    if (attrId >= 0) {
                        Object attrObj = attrTable.get(attrId);
                        TextStyle targetStyle = null;
                        if (attrObj == null) {
                            targetStyle = styleTable.rowAt(attrId);
                            attrTable.put(attrId, targetStyle.clone());
                        } else {
                            targetStyle = (TextStyle) attrObj;
                        }
                        if (targetStyle != null && targetStyle.indent) {

                            Vector<CellRange> drList = curSheet.getMergedRanges();
                            if (drList != null) {
                                mergeRangeList = (Vector<CellRange>) drList.clone();
                            }

                            int j = mergeRangeList == null ? -1 : mergeRangeList.size() - 1;

                            while (j >= 0) {
                                CellRange range = mergeRangeList.elementAt(j);

                                int startRow = range.getStartRow();
                                int startColumn = range.getStartColumn();
                                if (startRow == currentRow && startColumn == colIndex) {
                                    int endRow = range.getEndRow();
                                    while (endRow >= startRow) {
                                        int row1 = endRow * 100000;
                                        int endColumn = range.getEndColumn();
                                        while (endColumn >= startColumn) {
                                            attrIndexTable.put(row1 + endColumn, 2);
                                            endColumn--;
                                        }
                                        endRow--;
                                    }
                                    rowSpan = range.getEndRow() - currentRow + 1;
                                    colSpan = range.getEndColumn() - colIndex + 1;
                                }

                                j--;
                            }
                        }
                    }

                    Element cell = row.addElement("td");

                    writeCell(cell, -1, null, hpCellVector, -1, false);
                }


                writer.write(row, true);
                row.clearContent();

            }

            table.remove(row);
            table.addAttribute("height", numberToString(totalHeight));
            if (hasFloatingObject) {
                body.remove(table);
            }
            body.addComment("EndFragment");

            rowIndexes = null;
            colIndexes = null;

            writer.flush();
            writer.close();

            table.addText("#RefFile@noEncode" + refFileName);

            fosRef.close();
            writeStyles(styleEl);

            HTMLWriter docWriter = new HTMLWriter(fos, format);
            docWriter.write(doc);

            doc.clearContent();

            docWriter.close();
            fos.close();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    protected boolean writeShapeText(Element cell, EditableObject obj, SheetView sheetView) {
        SolidObjectEditor editor = obj.getEditor();
        Paragraph para;
        if (!(editor instanceof TextObject)) {
            return true;
        } else {
            ComposeElement elem = ((TextObject) editor).getRange();
            Document2 doc = ContentTypeUtil.getManager().getTextEditor(sheetModel, 12).getDocument();
            int start = elem.getStartParaRow(doc);
            int end = elem.getEndParaRow(doc);
            Vector<Paragraph> ps = new Vector(2);
            TextRangeElement startElem = null;
            int k;
            int x;
            Object[] ret;
            int n;
            String text;
            if (end == start + 1) {
                ret = sheetModel.getRow(start);
                x = sheetModel.rowLength(start) - 1;
                if (x < 1) {
                    return false;
                }

                if (x != 1) {
                    n = ret.length;
                    for (k = 1; k < n; ++k) {
                        if (ret[k] != null) {
                            ps.add((Paragraph) ret[k]);
                        }
                    }
                } else {
                    para = (Paragraph) ret[1];
                    text = para.getText();
                    if (text.length() == 1 && (text.endsWith(String.valueOf('\n')) || text.endsWith(String.valueOf('\r')))) {
                        return false;
                    }

                    ps.add((Paragraph) ret[1]);
                }

                startElem = (TextRangeElement) ret[0];
            } else if (end > start) {
                for (k = start; k < end; ++k) {
                    ret = sheetModel.getRow(k);
                    if (ret != null) {
                        if (startElem == null) {
                            startElem = (TextRangeElement) ret[0];
                        }

                        x = ret.length;
                        for (n = 1; n < x; ++n) {
                            if (ret[n] != null) {
                                ps.add((Paragraph) ret[n]);
                            }
                        }
                    }
                }
            }

            k = 0;
            x = 0;
            if (startElem != null) {
                if (AttributeTextBuilder.hasAttribute(startElem, -329, doc)) {
                    k = ((AttributeStyleManager) doc.getAttributeStyleManager()).getParaAlignType(startElem);
                }

                x = ChartAttributes.getTint2(obj.getAttributeTable(), obj.getAttributeType(), obj.getAttributeIndex()); // choice: table, column and row as the first-commit twins StreamWriter:115 (getTint2) and WPShapeView:415 (getLayout, getAttributeType) pass them; getTextAttr is the text box row
                if (k == 4) {
                    k = 7;
                }

                if (x == 4) {
                    x = 7;
                }
            }

            int shape = ChartAttributes.getLayout(obj.getAttributeTable(), obj.getAttributeType(), obj.getAttributeIndex()); // choice: the same table and row as getTint2 above
            if ((shape != 1 && shape != 3) || k == 3) {
                this.setCurrentLevel(k);
            } else {
                this.setCurrentLevel(3);
            }

            this.setPendingIndex(x);
            n = ps.size();

            for (int i = 0; i < n; ++i) {
                para = (Paragraph) ps.elementAt(i);
                AttributeSet2 attr = para.getAttributes();
                AttributeStyleManager mgr = (AttributeStyleManager) doc.getAttributeStyleManager();
                if (!mgr.isFieldHidden(attr)) {
                    text = para.getText();
                    if (text != null && text.length() != 0) {
                        String[] items = ShapeUtil.splitByScript(text);
                        if (items != null && items.length != 0) {
                            int len = items.length;
                            int y;
                            Element font;
                            int pos;
                            char[] b;
                            if (len > 5000) {
                                font = cell.addElement("font");
                                cell.setIgnoreFormat(true);
                                TextStyle ss = this.buildTextStyle(mgr, attr, FontNameUtil.isEastAsian(text.charAt(0)));
                                font.addAttribute("class", this.getFontName(ss));
                                Object target = font;
                                if (ss.hasUnderline && ss.underline > 0) {
                                    target = font.addElement("S");
                                }

                                if (ss.hasDecoration) {
                                    if (ss.decoration == 1) {
                                        target = font.addElement("SUP");
                                    } else if (ss.decoration == 2) {
                                        target = font.addElement("SUB");
                                    }
                                }

                                if (text.indexOf(11) != -1) {
                                    text = text.replace('\u000b', '\n');
                                }

                                pos = text.indexOf(13);
                                if (pos != -1) {
                                    text = text.substring(0, pos);
                                }

                                pos = text.indexOf(10);

                                String t;
                                for (y = 0; pos != -1; pos = text.indexOf(10, y)) {
                                    t = text.substring(y, pos);
                                    if (t.length() != 0) {
                                        ((Element) target).addText(t);
                                    }

                                    font = ((Element) target).addElement("BR");
                                    y = pos + 1;
                                }

                                if (y < text.length()) {
                                    ((Element) target).addText(text.substring(y));
                                }
                            } else {
                                for (y = 0; y < len; ++y) {
                                    font = cell.addElement("font");
                                    cell.setIgnoreFormat(true);
                                    String t1 = items[y];
                                    if (t1 != null && t1.length() != 0) {
                                        TextStyle color = this.buildTextStyle(mgr, attr, FontNameUtil.isEastAsian(t1.charAt(0)));
                                        font.addAttribute("class", this.getFontName(color));
                                        Object target = font;
                                        if (color.hasUnderline && color.underline > 0) {
                                            target = font.addElement("S");
                                        }

                                        if (color.hasDecoration) {
                                            if (color.decoration == 1) {
                                                target = font.addElement("SUP");
                                            } else if (color.decoration == 2) {
                                                target = font.addElement("SUB");
                                            }
                                        }

                                        String name = mgr.getReplaceFontName(attr);
                                        if (FontNameUtil.isSymbolFont(name)) {
                                            b = t1.toCharArray();
                                            if (b != null) {
                                                for (pos = 0; pos < b.length; ++pos) {
                                                    b[pos] &= 4095;
                                                }

                                                t1 = new String(b);
                                            }
                                        }

                                        if (t1.indexOf(11) != -1) {
                                            t1 = t1.replace('\u000b', '\n');
                                        }

                                        pos = t1.indexOf(13);
                                        if (pos != -1) {
                                            t1 = t1.substring(0, pos);
                                        }

                                        pos = t1.indexOf(10);

                                        int begin;
                                        String t2;
                                        for (begin = 0; pos != -1; pos = t1.indexOf(10, begin)) {
                                            t2 = t1.substring(begin, pos);
                                            if (t2.length() != 0) {
                                                ((Element) target).addText(t2);
                                            }

                                            font = ((Element) target).addElement("BR");
                                            begin = pos + 1;
                                        }

                                        if (begin < t1.length()) {
                                            ((Element) target).addText(t1.substring(begin));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            return true;
        }
    }

    protected int getIndentLevel() {
        return this.indentLevel;
    }

    public void release() {
        this.format = null;
        this.exportName = null;
        this.fileExtension = null;
        this.workbook = null;
        this.styleTable = null;
        this.sheet = null;
        this.sheetModel = null;
        this.namespaces = null;
        if (this.document != null) {
            this.document.dispose();
            this.document = null;
        }

        if (this.styleManager != null) {
            this.styleManager.dispose();
            this.styleManager = null;
        }

        this.attrIndexTable = null;
        this.cellRanges = null;
        this.colorPalette = null;
        this.defaultStyle = null;
        this.buffer = null;
        this.textBuffer = null;
        this.columnWidths = null;
        this.columnWidths2 = null;
        this.sharedAttrLib = null;
        this.rowIndexes = null;
        this.colIndexes = null;
        this.currentStyle = null;
        if (this.attrTable != null) {
            this.attrTable.clear();
            this.attrTable = null;
        }

        if (this.borderTable != null) {
            this.borderTable.clear();
            this.borderTable = null;
        }

        if (this.commentIds != null) {
            this.commentIds.clear();
            this.commentIds = null;
        }

        if (this.commentIndex != null) {
            this.commentIndex.clear();
            this.commentIndex = null;
        }

        if (this.drawingMap != null) { // choice: the drawing-row map (see hasBorder(int))
            this.drawingMap.clear();
            this.drawingMap = null;
        }

        if (this.mergeRangeList != null) {
            this.mergeRangeList.clear();
            this.mergeRangeList = null;
        }

        if (this.attrCache != null) {
            this.attrCache.clear();
            this.attrCache = null;
        }

        if (this.fontAttrs != null) {
            this.fontAttrs.clear();
            this.fontAttrs = null;
        }

        if (this.styleList != null) {
            this.styleList.clear();
            this.styleList = null;
        }

        if (this.colorNames != null) {
            this.colorNames.clear();
            this.colorNames = null;
        }

        if (this.colorByIndex != null) {
            this.colorByIndex.clear();
            this.colorByIndex = null;
        }

        if (this.hiddenRows != null) {
            this.hiddenRows.clear();
            this.hiddenRows = null;
        }

        if (this.drawingWriter != null) {
            this.drawingWriter.release();
            this.drawingWriter = null;
        }

    }
}
