/*
 * Carries cell data parsed from spreadsheet records into a SheetView. It handles attribute
 * indexes, row font styles, extended attributes, raw cell values, data-table formulas, and the
 * record rows that hold pane or object styles. Nearly every method reads or writes through the
 * sheet that setSheet installs, so setSheet must be called before any of them. The two font
 * setters share a one-entry cache (cachedCell and the cached keys) so that a run of rows with the
 * same font reuses one cell object. The record readers take a length-prefixed record from a
 * DataStream and end by moving the stream to the record's end.
 */
package emo.fc.biff;

import emo.i.build.DataStream;
import emo.book.model.CellAttribute;
import emo.book.model.CellStyle;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellCache;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.fc.convert.ShapeUtil;
import emo.ss.formula.FormulaUtil;
import emo.ss.formula.token.Token;
import emo.ss.model.data.DefinedName;
import emo.sheet.Cell;
import emo.sheet.MergeMarker;
import emo.sheet.StyledCell;
import emo.sheet.data.Formula;
import emo.style.TextStyle;

import java.util.Hashtable;
import java.util.Vector;

// 将Excel记录中读取的单元格属性分解后写入工作表
public class CellAttrWriter {

    /**
     * 模拟运算表数据，每项保存类型、单元格范围和参数。
     */
    public Vector<int[]> dataTables;

    /**
     * Target of every read and write; it stays null until setSheet is called, and setSheet
     * replaces it.
     */
    private SheetView sheet;

    /**
     * When true, setFontStyle and setFontStyleColor write a row cell even if every font parameter
     * matches the defaults; setSheet clears it.
     */
    private boolean forceRefresh;

    /**
     * The cellRef value that cachedCell was built with, kept as a fifth cache key alongside the
     * four cached ints.
     */
    private boolean highlighted;

    /**
     * Style table that resolves an attribute index to a TextStyle with cellAt and a TextStyle back
     * to an index with indexOf.
     */
    private TableCursor styleTable;

    // 默认字号19
    private int defaultSize = 19;

    // 上一次生成cachedCell时使用的参数，相同时直接重用cachedCell
    private int cachedLeft = -1, cachedTop = -1, cachedSize = -1, cachedStyle = -1;

    /**
     * The shared row-header cell that the font setters hand to several rows; it is rebuilt only
     * when a cache key changes, and setSheet does not clear it.
     */
    private CellAttribute cachedCell = null;

    public CellAttrWriter(TableCursor table) {
        // Only the style table is set here; sheet stays null until setSheet.
        styleTable = table;
    }

    /**
     * 得到填充形状的样式记录号，不存在时新建一个。
     *
     * @param i 样式种类，决定所在列和样式类型。
     * @param fillType 填充形状的记录号。
     * @param paints 记录表。
     * @return 返回样式记录号。
     */
    private int styleIndexFor(int i, int fillType, DoorsRecord paints) {
        // The defaults, column 16 and type 3, apply to any kind other than 1, 2 or 3. Example:
        // kind 3 uses column 13 and type 0, the same column-to-type pairing that applyStyleIndex
        // uses.
        int loc = 16;
        int type = 3;
        switch (i) {
            case 1:
                loc = 14;
                type = 1;
                break;
            case 2:
                loc = 15;
                type = 2;
                break;
            case 3:
                loc = 13;
                type = 0;
                break;
        }
        // A non-null entry in column loc of the fillType row is an existing style row, which is
        // reused and only has its type refreshed.
        Integer shapeID = (Integer) paints.getRaw(fillType, loc);
        if (shapeID != null) {
            int styleIdx = shapeID.intValue();
            paints.setValue(styleIdx, 5, Integer.valueOf(type));
            return styleIdx;
        } else {
            // Otherwise a new six-slot row is added, and its index is stored back in the fillType
            // row so the next call with the same kind finds it.
            Object[] rv = new Object[6];
            rv[5] = Integer.valueOf(type);
            shapeID = Integer.valueOf(paints.addRow(rv));
            paints.setValue(fillType, loc, shapeID);
            return shapeID.intValue();
        }
    }

    /**
     * 设置样式记录的两个值，样式记录不存在时新建一个并登记到填充形状中。
     *
     * @param shapeIndex 填充形状的记录号。
     * @param shapeStyle 已有的样式记录号，可为null。
     * @param colType 样式记录号所在的列。
     * @param rowIndex
     * @param colIndex
     * @param shapeTable 记录表。
     */
    private void applyStyleIndex(int shapeIndex, Object shapeStyle, int colType, int rowIndex, int colIndex,
            DoorsRecord shapeTable) {
        // An existing style row only gets its first two columns updated; its range columns keep
        // what they held.
        if (shapeStyle != null) {
            int styleIdx = ((Integer) shapeStyle).intValue();
            shapeTable.setValue(styleIdx, 0, Integer.valueOf(rowIndex));
            shapeTable.setValue(styleIdx, 1, Integer.valueOf(colIndex));
        } else {
            // A new row stores the position twice (columns 0–1 and 2–3), plus a one-cell CellRange
            // at the same spot. Column 5 holds the type derived from colType.
            Object[] rv = new Object[6];
            rv[0] = rowIndex;
            rv[1] = colIndex;
            rv[2] = rowIndex;
            rv[3] = colIndex;
            rv[4] = new CellRange(rowIndex, colIndex, rowIndex, colIndex);
            switch (colType) {
                case 13:
                    rv[5] = 0;
                    break;
                case 14:
                    rv[5] = 1;
                    break;
                case 15:
                    rv[5] = 2;
                    break;
                default:
                    rv[5] = 3;
            }
            // The new row's index is linked into column colType of the owning row, so a later call
            // with the same colType takes the update branch.
            shapeStyle = shapeTable.addRow(rv);
            shapeTable.setValue(shapeIndex, colType, shapeStyle);
        }
    }

    /**
     * 获得工作表的限制值
     *
     * @return
     */
    public int getSheetLimit() {
        return sheet.getRowLimit(); // choice: the sheet's limit value read as its row limit (SheetView.getRowLimit)
    }

    /**
     * The number of rows of the sheet being written, as the sheet counts them.
     */
    public int getRowCount() {
        return sheet.getRowCount();
    }

    /**
     * 获得单元格的属性
     *
     * @param row
     * @param column
     * @return
     */
    public CellAttribute getCell(int row, int column) {
        return sheet.getCell(row, column);
    }

    /**
     * 根据输入流数据读取单元格的数值 注意在转换后会对输入流进行无关数据的读取
     *
     * @param ds
     * @return
     */
    public Object readCellValue(DataStream ds) {
        // The start position is kept so the stream can be rewound after peeking at the type marker
        // that sits 6 bytes into the 8-byte value.
        int beginPos = ds.available();
        ds.truncate(6);
        int vtype = ds.readInt();
        // The code relies on setFlags(beginPos) to return to the start, so that both branches
        // below read the value from its first byte.
        ds.setFlags(beginPos);
        // The marker value means the 8 bytes hold a typed special value, not a double. The first
        // byte gives the type.
        if (vtype == 65535) {
            vtype = ds.readByte();
            switch (vtype) {
                // Type byte, 1 skipped byte, the flag byte and 5 skipped bytes add up to the 8
                // value bytes, so the stream ends at the same place in every branch.
                case 1: // 布尔
                    ds.truncate(1);
                    boolean flag = ds.readByte() != 0;
                    ds.truncate(5);
                    return flag;

                case 2: // 错误代码
                    ds.truncate(1);
                    byte b = ds.readByte();
                    ds.truncate(5);
                    return FormulaEncoder.errorFromCode(b);

                default:
                    // Unknown types skip the remaining 7 bytes and return null.
                    ds.truncate(7);
            }
            return null;
        } else { // double // 8个字节
            // Whole-number doubles become interned Longs. Example: 3.0 gives Long 3, while 2.5
            // stays a Double.
            double t = ds.readDouble();
            long l = (long) t;
            if (l == t) {
                return ConstantPool.internLong(l);
            }
            return t;
        }
    }

    /**
     * 设置默认的字号
     *
     * @param fs
     */
    public void setDefaultSize(int fs) {
        defaultSize = fs;
    }

    /**
     * 设置单元格的属性
     *
     * @param row
     * @param column
     * @param attr
     */
    public void setCellAttrIndex(int row, int column, int attr) {
        // A type-2 cell is edited in place and then cloned before being stored. Other cells are
        // swapped for a cached cell that carries the same value with the new index, and an empty
        // slot gets a cell with a null value.
        CellAttribute cur = sheet.getCell(row, column);
        CellAttribute att;
        if (cur == null) {
            att = CellCache.getCellWithAttr(null, attr);
        } else {
            if (cur.getType() == 2) {
                cur.setAttrIndex(attr);
                att = (CellAttribute) ((DoorsObject) cur).clone();
            } else {
                att = CellCache.getCellWithAttr(cur.getCellValue(), attr);
            }
        }
        sheet.setCell(row, column, att);
    }

    /**
     * 设置行的字体风格等属性
     *
     * @param row
     * @param column
     * @param left
     * @param fs
     * @param bold
     * @param underline
     * @param cellRef
     */
    public void setFontStyle(int row, int column, int left, float fs, int bold, int underline, boolean cellRef) {
        // A negative size is made positive, then points are converted to pixels and rounded half
        // up. Example: if fs * pixelsPerPoint is 13.6, size becomes 14.
        fs = Math.abs(fs);
        int size = (int) (fs * MeasureUtil.pixelsPerPoint + 0.5);
        // Rows past this index are ignored.
        if (row > 1048575) {
            return;
        }
        // Any non-default parameter, forceRefresh or cellRef makes the row worth processing.
        // Parameters all at their defaults leave the row untouched.
        if (underline > 0 || size != defaultSize || column >= 0 || left > 0 || bold > 0 || forceRefresh || cellRef) {
            // The cached cell is rebuilt only when one of the five keys differs from the previous
            // call; otherwise the same cell object is shared by this row and the earlier ones.
            if (size != cachedSize || column != cachedLeft || left != cachedTop || bold != cachedStyle || highlighted != cellRef) {
                CellStyle cs = CellCache.getStyle(size, left, bold, cellRef ? -16776961 : ThemeColors.getDefaultColor());
                cs.setScale(fs);
                cachedCell = CellCache.getCellWithAttr(cs, column);
                cachedLeft = column;
                cachedTop = left;
                cachedSize = size;
                cachedStyle = bold;
                highlighted = cellRef;
            }
            // 优化不设置默认属性代码。
            if (size != defaultSize || column >= 0 || left > 0 || bold > 0 || forceRefresh || cellRef) {
                // Column -1 addresses the row's header cell. Underline is not part of this check,
                // so a call whose only non-default value is underline refreshes the cache but
                // writes nothing.
                sheet.setCell(row, -1, cachedCell);
            }
        }
    }

    /**
     * 设置行的字体风格等属性
     *
     * @param row
     * @param column
     * @param left
     * @param fs
     * @param bold
     * @param underline
     * @param cellRef
     */
    public void setFontStyleColor(int row, int column, int left, int fs, int bold, int underline, boolean cellRef) {
        // Same as setFontStyle, except that fs is already a pixel size: there is no rounding and
        // no setScale on the style.
        if (row > 1048575) {
            return;
        }
        if (underline > 0 || fs != defaultSize || column >= 0 || left > 0 || bold > 0 || forceRefresh || cellRef) {
            if (fs != cachedSize || column != cachedLeft || left != cachedTop || bold != cachedStyle || highlighted != cellRef) {
                cachedCell = CellCache.getCellWithAttr(CellCache.getStyle(fs, left, bold, cellRef ? -16776961 : ThemeColors.getDefaultColor()), column);
                cachedLeft = column;
                cachedTop = left;
                cachedSize = fs;
                cachedStyle = bold;
                highlighted = cellRef;
            }
            // 优化不设置默认属性代码。
            if (fs != defaultSize || column >= 0 || left > 0 || bold > 0 || forceRefresh || cellRef) {
                sheet.setCell(row, -1, cachedCell);
            }
        }
    }

    /**
     * 设置单元格的扩展属性
     *
     * @param row
     * @param column
     * @param type
     * @param value
     */
    public void setCellExtAttr(int row, int column, int type, int value) {
        // The attribute is promoted to a StyledCell, keeping its value and attribute index, unless
        // it is already type 2; an empty slot gets a StyledCell with a null value and index -1.
        CellAttribute att = sheet.getCell(row, column);
        if (att != null) {
            if (att.getType() != 2) {
                att = new StyledCell(att.getCellValue(), att.getAttrIndex());
            }
        } else {
            att = new StyledCell(null, -1);
        }
        att.setExtAttrValue(type, value);
        sheet.setCell(row, column, att);
    }

    
    /**
     * Gives every cell in the rectangle an indented copy of its current style. A whole-column
     * range edits each column's header cell at row -1, creating it if it is absent, and a
     * whole-row range edits each row's header cell. Any other range edits each cell, memoizing the
     * indented style per source index in fromStyleToIndex and the table index per style in
     * stylesCache, so indexOf runs once per distinct style.
     */
    public void remapStyleIndexes(int startRow, int startColumn, int endRow, int endColumn, int defCellAttrIndex, IntHashtable2 fromStyleToIndex, Hashtable<TextStyle, Integer> stylesCache, CellAttribute fillRow, Object initValueList) {
        TextStyle indentStyle = null;
        // 如果修改的是整列 则修改整列 保存一些性能
        if (startRow == 0 && endRow == 1048575) {
            // Columns and rows are walked from the end backwards in every branch.
            for (int i = endColumn; i >= startColumn; i--) {
                CellAttribute cell = sheet.getCell(-1, i);
                if (cell == null) {
                    sheet.setCell(-1, i, cell = new Cell());
                }
                int attrId = cell.getAttrIndex();
                TextStyle a = styleTable.cellAt(attrId);
                if (a != null) {
                    indentStyle = (TextStyle) a.clone();
                } else {
                    indentStyle = new TextStyle();
                }
                indentStyle.indent = true;
                indentStyle.hasIndent = true;
                cell.setAttrIndex(styleTable.indexOf(indentStyle));
            }
        } else {
            for (int j = endRow; j >= startRow; j--) {
                // 如果修改的是整行，则只修改整行不修改单格
                if (startColumn == 0 && endColumn == 16383) {
                    CellAttribute cell = sheet.getCell(j, -1);
                    
                    if (cell == null) {
                        // A row without a header cell uses fillRow as its cell, and this branch
                        // changes fillRow's attribute index.
                        cell = fillRow;
                    }
                    int attrId = cell.getAttrIndex();
                    
                    TextStyle a = styleTable.cellAt(attrId);
                    
                    if (a != null) {
                        indentStyle = (TextStyle)a.clone();
                    } else {
                        indentStyle = new TextStyle();
                    }
                    indentStyle.indent = true;
                    indentStyle.hasIndent = true;
                    cell.setAttrIndex(styleTable.indexOf(indentStyle));
                } else {
                    for (int i = endColumn; i >= startColumn; i--) {
                        CellAttribute attr = sheet.getCell(j, i);
                        if (attr == null) {
                            // Empty cells receive fillRow as they are and skip the style work.
                            sheet.setCell(j, i, fillRow);
                            continue;
                        }
                        int sindex = attr.getAttrIndex();
                        // A cell without its own index falls back to the row's header index. If
                        // that is also missing, and the column lies inside the row's length and
                        // the row's last cell exists, the column's header index is used.
                        if (sindex < 0) {
                            if (sheet.getCell(j, -1) != null) {
                                sindex = sheet.getRowAttrIndex(j);
                                if (sindex < 0) {
                                    if (i < sheet.getRowLength(j) && sheet.getCell(j, sheet.getRowLength(j) - 1) != null) {
                                        sindex = sheet.getColumnAttrIndex(i);
                                    }
                                }
                            }
                        }
                        if (sindex < 0) {
                            // If no index is found, defCellAttrIndex is applied as given, with no
                            // indent added.
                            sindex = defCellAttrIndex;
                        } else {
                            indentStyle = (TextStyle) fromStyleToIndex.get(sindex);
                            if (indentStyle == null) {
                                TextStyle a = styleTable.cellAt(sindex);
                                if (a != null) {
                                    indentStyle = (TextStyle) a.clone();
                                } else {
                                    indentStyle = new TextStyle();
                                }
                                indentStyle.indent = true;
                                indentStyle.hasIndent = true;
                                fromStyleToIndex.put(sindex, indentStyle);
                            }
                            Integer style = stylesCache.get(indentStyle);
                            if (style != null) {
                                sindex = style;
                            } else {
                                sindex = styleTable.indexOf(indentStyle);
                                stylesCache.put(indentStyle, sindex);
                            }
                        }
                        // Type-2 cells keep their object and take the new index. Other cells are
                        // replaced by a cached cell holding the same value.
                        if (attr.getType() != 2) {
                            sheet.setCell(j, i, CellCache.getCellWithAttr(attr.getCellValue(), sindex));
                        } else {
                            attr.setAttrIndex(sindex);
                            sheet.setCell(j, i, attr);
                        }
                    }
                }
            }
        }

    }

    /**
     * 填充列头的属性
     *
     * @param startColumn
     * @param endColumn
     * @param attr
     */
    public void fillColumnCells(int startColumn, int endColumn, CellAttribute attr) {
        // Only the end is clamped; startColumn is used as passed.
        endColumn = endColumn > 16383 ? 16383 : endColumn;
        for (int j = startColumn; j <= endColumn; j++) {
            setCell(-1, j, attr);
        }

    }

    /**
     * 设置数据到某个单元格中
     *
     * @param row
     * @param col
     * @param v
     * @param attrIndex
     */
    public void setCellValue(int row, int col, Object v, int attrIndex) {
        // An attrIndex of -1 gives a plain Cell with no attribute; any other index produces a
        // MergeMarker carrying both the value and the index.
        if (attrIndex == -1) {
            setCell(row, col, new Cell(v));
        } else {
            setCell(row, col, new MergeMarker(v, attrIndex));
        }

    }

    /**
     * 将模拟运算表的数据保存在dataTables中，并在区域内填入运算公式
     *
     * @param range
     * @param t1Code
     * @param rowTable
     * @param columnTable
     * @param b2rowInput
     * @param b2colunInput
     * @param book
     */
    public void addDataTable(CellRange range, int t1Code, int rowTable, int columnTable, int b2rowInput, int b2colunInput, Workbook book) {

        // The table is recorded and filled only when all four reference arguments are
        // non-negative. Callers pass 0 for the second pair when it is unused.
        if (rowTable >= 0 && columnTable >= 0 && b2rowInput >= 0 && b2colunInput >= 0) {

            book.setDataTableRC(AppSettings.isSilentMode());

            // One formula is built from the references, and a clone of it is placed in each cell
            // below.
            Token[] tokens = FormulaUtil.buildRefTokens(t1Code, rowTable, columnTable, b2rowInput, b2colunInput);
            ValueWrapper t1 = new Formula(3);
            t1.setTokenArray(tokens);
            if (dataTables == null) {
                dataTables = new Vector<int[]>(5);
            }
            // Each entry holds nine ints: type, startRow, startColumn, endRow, endColumn,
            // rowTable, columnTable, b2rowInput, b2colunInput. The list is created lazily and
            // discarded by setSheet.
            dataTables.addElement(new int[] { t1Code, range.getStartRow(), range.getStartColumn(), range.getEndRow(), range.getEndColumn(), rowTable, columnTable, b2rowInput, b2colunInput });

            int startRow = range.getStartRow();
            int endRow = range.getEndRow();
            int startColumn = range.getStartColumn();
            int endColumn = range.getEndColumn();

            // 首行和首列不填入公式
            for (int i = endRow; i > startRow; i--) {
                for (int c = endColumn; c > startColumn; c--) {
                    setCell(i, c, CellCache.getCell(((DoorsObject) t1).clone()));
                }
            }
        }
    }

    /**
     * 编译名称为DataBase的定义名称，其数据长度大于11时移除该名称。
     *
     * @param doc
     * @param t1Code
     * @param t1Table
     */
    public void updateDataBaseTables(DoorsDocument doc, int t1Code, DoorsRecord t1Table) {
        // Slot row 21 of t1Table holds the defined names. Empty slots are skipped.
        int length = t1Table.rowLength(21);
        for (int i = 0; i < length; i++) {
            DefinedName dName = (DefinedName) t1Table.getRaw(21, i);
            if (dName == null) {
                continue;
            }
            // Only a name whose count equals t1Code and whose name is DataBase, ignoring case, is
            // compiled. The scan stops at the first such name that gets removed and otherwise
            // continues to the end.
            if (dName.getCount() == t1Code) {
                if ("DataBase".equalsIgnoreCase(dName.getName())) {
                    dName.compile(doc);
                    if (dName.getData().length > 11) {
                        dName.dispose();
                        t1Table.setValue(21, i, null);
                        break;
                    }
                }
            }
        }
    }

    /**
     * 读取模拟运算表记录
     *
     * @param stream
     * @param row
     * @param col
     * @param value
     * @param codeVersion
     * @param book
     */
    public void readFormulaCell(DataStream stream, int row, int col, Object value, int codeVersion, Workbook book) {
        // The length is read first and the position is taken after it, so offset + recordLength in
        // the finally block marks the record's end whether parsing succeeds or fails.
        int recordLength = stream.readInt();
        int offset = stream.available();
        try {
            int r1 = stream.readInt();
            int r2 = stream.readInt();
            int c1 = stream.readStatus();
            int c2 = stream.readStatus();
            int flag = stream.readStatus();
            // Newer code versions keep the two option bits at 4 and 8, older ones at 1 and 2.
            // Example: flag 5 with codeVersion 0 sets t1Code to 1 and tt2rowColumn to 0, so the
            // table type is 0.
            int t1Code = codeVersion > 0 ? (flag & 4) == 4 ? 1 : 0 : (flag & 0x1) == 0x1 ? 1 : 0;
            int tt2rowColumn = codeVersion > 0 ? (flag & 8) == 8 ? 1 : 0 : (flag & 0x2) == 0x2 ? 1 : 0;
            stream.truncate(1);
            int rowTable = stream.readInt();
            int columnTable = stream.readInt();
            int b2rowInput = stream.readInt();
            int b2colunInput = stream.readInt();
            CellAttribute attr = getCell(r1, c1);
            // The attribute of the first formula cell is saved, because addDataTable overwrites
            // that cell with an attribute-less formula cell.
            int attrIndex = attr == null ? -1 : attr.getAttrIndex();

            // The range is widened one row and one column up and left, because addDataTable skips
            // its first row and column. Formulas then land exactly on rows r1–r2 by columns r1's
            // columns c1–c2.
            CellRange range = new CellRange(r1 - 1, c1 - 1, r2, c2);

            // The type is 2 when both inputs are used, 1 when the t1Code bit is clear, and 0
            // otherwise.
            if (tt2rowColumn != 0) {
                addDataTable(range, 2, rowTable, columnTable, b2rowInput, b2colunInput, book);
            } else if (t1Code == 0) {
                addDataTable(range, 1, rowTable, columnTable, 0, 0, book);
            } else if (t1Code != 0) {
                addDataTable(range, 0, rowTable, columnTable, 0, 0, book);
            }

            // The cached result is passed into the formula now at row, col, if that cell holds a
            // ValueWrapper.
            attr = getCell(row, col);
            if (attr != null && attr.getCellValue() instanceof ValueWrapper) {
                ((ValueWrapper) attr.getCellValue()).setValue(value);
            }

            // Only the attribute of cell (r1, c1) is restored. The other filled cells keep their
            // formula cells without an attribute.
            setCellAttrIndex(r1, c1, attrIndex);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        } finally {
            stream.setFlags(offset + recordLength);
        }
    }

    /**
     * 读取样式表
     *
     * @param stream
     * @param shapeIndex
     * @param paints
     */
    public void readCellStyle(DataStream stream, int shapeIndex, DoorsRecord paints) {
        int recordLength = stream.readInt();
        int offset = stream.available();
        try {
            // This kind value picks the column and type through styleIndexFor. The next two ints
            // go into columns 2 and 3 of that style row.
            int shapeStyle = stream.readStatus();

            int i = styleIndexFor(shapeStyle, shapeIndex, paints);
            int shapeTitle = stream.readInt();
            paints.setValue(i, 2, Integer.valueOf(shapeTitle));
            int color = stream.readInt();
            paints.setValue(i, 3, Integer.valueOf(color));
            stream.truncate(2);

            // The range count is checked against the bytes left in the record, so a corrupt count
            // cannot allocate an array larger than the record could hold.
            shapeTitle = stream.readInt();
            int remaining = offset + recordLength - stream.available();
            if (shapeTitle < 0 || shapeTitle > remaining) {
                throw new IllegalArgumentException("Invalid range count: " + shapeTitle);
            }
            CellRange[] r = new CellRange[shapeTitle];
            int r1, r2, c1, c2;
            for (int j = 0; j < r.length; j++) {
                r1 = stream.readInt();
                r2 = stream.readInt();
                c1 = stream.readStatus();
                c2 = stream.readStatus();
                // Row and column ends at these values are widened to the full row and column range
                // that the rest of this file uses.
                if (r2 == 16383) {
                    r2 = 1048575;
                }
                if (c1 == 0 && c2 >= 255) {
                    c2 = 16383;
                }
                r[j] = new CellRange(r1, c1, r2, c2);
            }
            // Column 4 of the style row gets the ranges. Any exception is logged, and the stream
            // is still moved to the record's end below.
            paints.setValue(i, 4, r);
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }
        stream.setFlags(offset + recordLength);
    }

    /**
     * 读取对象的尺寸和样式
     *
     * @param objectId
     * @param measureType
     * @param objectStyle
     * @param documentNumber
     * @param objectStyle1
     */
    void readChartStyle(DataStream objectId, int measureType, DoorsRecord objectStyle, int documentNumber, float objectStyle1) {
        int recordLength = objectId.readInt(); // recordLength
        int offset = objectId.available();
        // Records whose measureType is below 250 are skipped without reading their body.
        if (measureType >= 250) {
            try {
                int width = objectId.readInt();
                int height = objectId.readInt();
                int lineWidth = objectId.readInt();
                int lineColor = objectId.readInt();
                int alignment = objectId.readInt();
                // The alignment is remapped: 0 becomes 3, values of 3 or more become 0, and 1 and
                // 2 are kept.
                if (alignment == 0) {
                    alignment = 3;
                } else {
                    if (alignment >= 3) {
                        alignment = 0;
                    }
                }
                objectStyle.setValue(measureType, 2, Integer.valueOf(alignment));
                if (lineColor == 64) {
                    lineColor = 0;
                }

                // Column 13 of the measureType row points to another row, whose columns 0 and 1
                // provide fillColor and patternID. A missing value throws and is logged.
                int areaIndex = ((Integer) objectStyle.getRaw(measureType, 13)).intValue();
                int fillColor = ((Integer) objectStyle.getRaw(areaIndex, 0)).intValue();
                int patternID = ((Integer) objectStyle.getRaw(areaIndex, 1)).intValue();

                objectStyle.setValue(measureType, 7, Integer.valueOf(documentNumber));

                // For document number 12, positive sizes are offset by the linked row's values.
                // Otherwise the sizes arrive in twentieths of a point, are divided with integer
                // division first, and are then scaled and rounded. Example: width 2410 and
                // objectStyle1 2.0 give 2410/20 = 120, then 60.5 truncated to 60.
                if (documentNumber == 12) {
                    if (height > 0) {
                        height += fillColor;
                    }
                    if (width > 0) {
                        width += patternID;
                    }
                } else {
                    // 除以20 转化成point值，再按比例换算。
                    width = (int) (width / 20 / objectStyle1 + 0.5);
                    height = (int) (height / 20 / objectStyle1 + 0.5);
                }

                objectStyle.setValue(measureType, 0, Float.valueOf(width));
                objectStyle.setValue(measureType, 1, Float.valueOf(height));
                // Column 7 first holds documentNumber and is then overwritten by case. Both sizes
                // positive gives 12 or 3, only width gives 8 or 2, and only height gives 4 or 1.
                // If neither size is positive, column 7 keeps documentNumber.
                if (width > 0 && height > 0) {
                    applyStyleIndex(measureType, objectStyle.getRaw(measureType, 14), 14, fillColor, lineColor, objectStyle);
                    applyStyleIndex(measureType, objectStyle.getRaw(measureType, 15), 15, lineWidth, patternID, objectStyle);
                    applyStyleIndex(measureType, objectStyle.getRaw(measureType, 16), 16, lineWidth, lineColor, objectStyle);
                    objectStyle.setValue(measureType, 7, documentNumber == 12 ? Integer.valueOf(12) : Integer.valueOf(3));
                } else if (width > 0) {
                    applyStyleIndex(measureType, objectStyle.getRaw(measureType, 14), 14, fillColor, lineColor, objectStyle);
                    objectStyle.setValue(measureType, 7, documentNumber == 12 ? Integer.valueOf(8) : Integer.valueOf(2));
                } else if (height > 0) {
                    applyStyleIndex(measureType, objectStyle.getRaw(measureType, 15), 15, lineWidth, patternID, objectStyle);
                    objectStyle.setValue(measureType, 7, documentNumber == 12 ? Integer.valueOf(4) : Integer.valueOf(1));
                }
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
        objectId.setFlags(offset + recordLength);
    }

    /**
     * 设置工作表
     *
     * @param sheet
     */
    public void setSheet(SheetView sheet) {
        this.sheet = sheet;
        // Data tables and the force flag belong to one sheet, so they reset here. The font cache
        // is left as it is.
        dataTables = null;
        forceRefresh = false;
    }

    /**
     * 设置是否强制写入属性
     *
     * @param force
     */
    public void setForceRefresh(boolean force) {
        forceRefresh = force;
    }

    /**
     * 设置单元格的属性
     *
     * @param row
     * @param column
     * @param attr
     */
    public void setCell(int row, int column, CellAttribute attr) {
        sheet.setCell(row, column, attr);
    }

    /**
     * Sets the first row and column of one split pane of a sheet window (paneColumn 14 top right,
     * 15 bottom left, 16 bottom right), as the PANE record reader does, for the SpreadsheetML
     * reader (XLSXToSS) that reads the same pane from a sheetView.
     */
    public void setPaneStart(int windowRow, int paneColumn, int row, int column, DoorsRecord table) {
        // Uses applyStyleIndex with the window row as owner and paneColumn as the link column,
        // creating the pane row on first use.
        applyStyleIndex(windowRow, table.getRaw(windowRow, paneColumn), paneColumn, row, column, table);
    }

}
