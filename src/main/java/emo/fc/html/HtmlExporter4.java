package emo.fc.html;

import com.java.IntHashtable;
import emo.editor.control.EditableObject;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.api.sheet.Workbook;
import emo.api.text.model.AttributeSet2;
import emo.api.text.model.Document2;
import emo.api.text.model.Paragraph;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontCache;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.CellTextInfos;
import emo.doc.app.common.ExportConstants;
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
import orge.dom4j.Element;
import orge.dom4j.io.OutputFormat;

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
    private ExportResources namespaces;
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
        CompositeFont _docInRow2 = FontCache.getFontWrapper(CellTextInfos.resolveFont(sheet, _stat));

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
            _docInRow = _sheetView.getColumnCountInRow(_alignment);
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
                    _mergeIndex = _sheetView.getCellExtent(_alignment, _docInRow, false);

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

                    if (cssMode) {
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
            if (AttributeTextBuilder.hasAttribute(attrs, 109, document) && isFontAvailable(manager.getReplaceFontName(attrs))) {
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
                currentStyle.hasUnderlineColor = true;
                currentStyle.underlineColor = manager.getUnderlineColor(attrs);
            }
        }
        return currentStyle;
    }

    /**
     * Border style 6 is always written as 2.0pt. The widths 1.0, 1.5 and 2.25 map to 0.5, 1.0 and
     * 1.5pt. These values are exact in binary, so the equality tests hold. Other widths are
     * written as given, with one exception: under forEIOConvert, widths below 1.0 become 1.0pt.
     */
    private String borderWidth(int style, float width) {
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
            _tableRow.addAttribute("x:str", "'".concat(_isBug), true);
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
        if (!cssMode && null == _biffResult) {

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

            if (!cssMode) {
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
            if (cssMode && !_isBug && _biffResult.hasAnyFlag()) {
                _tableCol2 = ExportConstants.EMPTY_VALUE;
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
                        sheetModel.setProperty(26, _commentAuthor, null);
                    }
                    if (((_commentAuthor = _cmtRef2.getAnchorEnd()) >= 0) && (_commentAuthor != Integer.MAX_VALUE)) {
                        sheetModel.setProperty(48, _commentAuthor, null);
                    }
                }
                return _tableCol2;
            }

            case -1879048210:
            case -1879048209:
            case -1879048208:
            case -1879048207:
                // Numeric zeros are written as the empty value when gridlines are off. The raw
                // number always goes to x:num.
                if (!showGridlines && ((Number) _doc).floatValue() - 0.0F == 0.0F) {
                    _tableCol2 = ExportConstants.EMPTY_VALUE;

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
                writeCellText(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, false, _isBug);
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
                                _tableCol2 = ExportConstants.EMPTY_VALUE;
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
                                _tableCol8 = ExportConstants.EMPTY_VALUE;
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
                    _tableCol8 = sheet.getDisplayText(_formula, currentRow, colIndex);
                    _tableCol2 = _tableCol8;
                    _dataSize = false;
                }

                if (cssMode) {
                    writeFormula(_formula, _cmtText);
                }
                writeCellText(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, _dataSize, _isBug);
                return _tableCol2;
            }

            default:
                return "";
        }

        writeCellText(_cmtText, _docNotPadded4, _stat, _tableCol2, _biffResult, _dataSize, _isBug);
        return _tableCol2;
    }

}
