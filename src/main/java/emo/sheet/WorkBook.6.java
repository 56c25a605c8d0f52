package emo.sheet;

import emo.book.model.CellChangeHandler;
import emo.book.model.ChartController;
import emo.book.model.DocumentStore;
import emo.book.model.ExternDataManager;
import emo.book.model.LinkFactory;
import emo.book.model.SheetObject;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ValueWrapper;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.api.chart.ChartElement;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import app.doors.CellRange;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.object.NamedDoorsObject;
import emo.autosave.DocumentSaver;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import emo.ss.beans.grid.OutlineColumn;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.model.RangeEditChecker;
import emo.ss.model.TrackChanges;
import emo.ss.model.data.DefinedName;
import emo.ss.model.format.ExternalRefTable;
import emo.ss.model.named.NamedRangeManager;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.pivot.PivotCache;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss1.attr.ReferManager;
import emo.ss1.sparse.CellIterator;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import java.util.Vector;

/**
 * 功能:工作簿<br>
 */
public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable {

    private int activeViewID; // 视图ID

    private int[] chartSheetID; // 选择图表数据的工作表ID

    private Vector<SheetView> sheetVec; // 工作表

    private Vector<SheetView> tableSheetVec; // 嵌入式工作表

    /**
     * Keyed by sheet ID, unlike the two vectors, so lookup and ID allocation use its keys.
     */
    private IntHashtable2 ftSheetVec; // 精灵式工作表

    private SheetView actSheet; // 活动工作表

    private DoorsRecord doorsSheet; // 主文档的Doors表格

    private int fcFlag; // 与中间层相关操作的标识

    public int bookAttrIndex;

    private LinkFactory linkManager;// 链接管理对象

    private DocumentSaver mainSave;// 自动保存

    private ChartController pasteManager;

    private ExternalRefTable edm; // 外部引用的数据

    private CellChangeHandler errorManager;

    public TableCursor libSet; // 保存样式列表

    public TextStyle defAttr;// 默认格式

    public int rowHeight; // 默认行高

    public int columnWidth; // 默认列宽

    private ViewSettings[] bookViewModel;// 视图配置信息

    private DoorsDocument parent;

    private Vector<PivotCache> pivotDataVector;

    /**
     * 最后一次保存路径
     */
    private String lastSavePath;

    /**
     * 获取AuxBinderSheet
     *
     * @param sheetID 工作表ID
     */
    @Override
    public SheetView getAuxBinderSheet(int sheetID, DoorsRecord doorsSheet) {
        // Only a sheet not already present is built. Type 0 goes to sheetVec, type 20 to
        // ftSheetVec keyed by ID, and type 10 to tableSheetVec, each created on first use. A sheet
        // of any other type is returned but kept in none of them.
        SheetView sheet = getSheet(sheetID);
        if (sheet == null) {
            byte doorsType = CellTextUtil.getSpecialIdType(sheetID);
            sheet = new Sheet(this, sheetID, doorsSheet, doorsType);
            if (doorsType == 0) {
                if (sheetVec == null) {
                    sheetVec = new Vector<SheetView>();
                }
                sheetVec.add(sheet);
            } else if (doorsType == 20) {
                if (ftSheetVec == null) {
                    ftSheetVec = new IntHashtable2();
                }
                ftSheetVec.put(sheetID, sheet);
            } else if (doorsType == 10) {
                if (tableSheetVec == null) {
                    tableSheetVec = new Vector<SheetView>();
                }
                tableSheetVec.add(sheet);
            }
        }
        return sheet;
    }

    /**
     * 获取ID
     *
     * @return ID
     */
    @Override
    public int getBookAttrIndex() {
        return bookAttrIndex;
    }

    /**
     * 返回工作簿的ID
     *
     * @return int 工作簿ID
     */
    @Override
    public int getBookID() {
        // parent must be set. Only getBookName tolerates a missing parent.
        return parent.getBookID();
    }

    /**
     * 返回工作簿的名称
     *
     * @return 工作簿名称
     */
    @Override
    public String getBookName() {
        return parent != null ? parent.getName() : null;
    }

    /**
     * <p>
     * 说明: 获取视图配置信息
     * </p>
     *
     * @param id 视图ID值，-1表示当前视图
     * @return ViewSettings 视图配置信息
     */
    public ViewSettings getBookViewModel(int id) {
        // -1 selects the active view. Null slots are skipped, the first entry whose key matches
        // wins, and null means no view has that key.
        if (id == -1) {
            id = activeViewID;
        }
        if (bookViewModel != null) {
            for (int i = 0, length = bookViewModel.length; i < length; i++) {
                if (bookViewModel[i] != null) {
                    if (bookViewModel[i].getEntryKey() == id) {
                        return bookViewModel[i];
                    }
                }
            }
        }
        return null;
    }

    /**
     * <p>
     * 说明: 获取视图配置信息
     * </p>
     *
     * @return ViewSettings[] 视图配置信息数组
     */
    @Override
    public ViewSettings[] getBookViewModel() {
        return bookViewModel;
    }

    /**
     * 获取视图配置信息
     *
     * @return ViewSettings[] 视图配置信息数组
     */
    public ViewSettings[] getBookViewModel(SheetView sheet) {
        // Status is rechecked only for sheets with an ID below 100000 and only when view settings
        // exist. sheet must not be null.
        if (bookViewModel != null && (sheet.getID() < 100000)) {
            checkAllStatus();
        }
        return bookViewModel;
    }

    /**
     * <p>
     * 获取『sheet』中坐标为(row,col)的单元格支持的数字格式
     * </p>
     *
     * @param sid : sheet的id
     * @param row : 单元格的纵向坐标
     * @param col : 单元格的横向坐标
     * @return TextStyle : 对应到newview的单元格支持的数字格式
     */
    @Override
    public TextStyle getCellNumberFormat(int sid, int row, int col) {
        SheetView sheet = getSheet(sid);
        TextStyle source = null;
        TextStyle dest = null;
        // Only frame fields are copied into a new style, and the source style is left unchanged.
        // null is returned when the sheet, the format or a frame is absent.
        if (sheet != null && (source = sheet.getNumberFormat(row, col)) != null && source.hasFrame) {
            dest = new TextStyle();
            dest.hasFrame = true;
            dest.frameType = source.frameType;
            dest.frameText = source.frameText;
        }
        return dest;
    }

    /**
     * <p>
     * 获取『sheet』中单元格(row,col)的内容
     * </p>
     *
     * @param sid : sheet的id
     * @param row : 单元格的纵向坐标
     * @param col : 单元格的横向坐标
     * @return Object : 该单元格对应的数据
     */
    @Override
    public Object getCellValue(int sid, int row, int col) {
        SheetView sheet = getSheet(sid);
        return (sheet != null) ? sheet.getCellValue(row, col) : null;
    }

    /**
     * 获取默认图表面板工作表名称
     *
     * @return String 默认图表面板工作表名称
     */
    @Override
    public String getChartSheetName() {
        return ChartWizardConstantsObj.STEP_FOUR[5] + getSheetNameID(chartSheetID)[0];
    }

    /**
     * 获得新建图表时sheet页名字重复时的编号方式
     *
     * @param sheetName 原始名字
     * @return String 根据已有sheet名字决定的新名字
     */
    @Override
    public String getChartSheetName(String sheetName) {
        // When the split point is the last character, the whole name is the stem and the result is
        // the stem plus one more than the highest suffix found on sheets with that stem. For
        // example, with suffixes 1 and 3 present the result is stem + "4", and with no match it is
        // stem + "1". Otherwise the name is returned unchanged unless an existing sheet has
        // exactly this name, in which case the tail is appended in parentheses. sheetVec must not
        // be null once the name is non-empty.
        if (sheetName == null || sheetName.length() == 0) {
            return sheetName;
        }
        int x, y, size, j, digitPos;
        String temp, tempName;
        digitPos = getDigitPoint(sheetName);
        if (digitPos + 1 == sheetName.length()) {
            temp = null;
            tempName = sheetName;
        } else {
            tempName = sheetName.substring(0, digitPos);
            temp = sheetName.substring(digitPos);
        }
        size = sheetVec.size();
        j = 1;
        for (x = 0; x < size; x++) {
            String oldName = sheetVec.get(x).getName();
            if (temp == null) {
                y = getDigitPoint(oldName) + 1;
                if (y < oldName.length() && tempName.equals(oldName.substring(0, y))) {
                    try {
                        y = Integer.parseInt(oldName.substring(y));
                    } catch (NumberFormatException nfe) {
                        // 后缀不是数字时沿用位置值
                    }
                    if (y >= j) {
                        j = y + 1;
                    }
                }
            } else {
                if (sheetName.equals(oldName)) {
                    return sheetName + "(" + temp + ")";
                }
            }
        }
        if (temp == null) {
            return tempName + Integer.toString(j);
        }
        return sheetName;
    }

    /**
     * 得到最大列数
     *
     * @return 最大列数
     */
    @Override
    public int getColumnCount() {
        // 0x4000 is 16384 columns.
        return 0x4000;
    }

    /**
     * 获取某一列的选择状态
     *
     * @param column 列
     * @return 某一列的选择状态
     */
    @Override
    public boolean getColumnSelectedFlag(DoorsRecord column) {
        return OutlineColumn.isColumnSelected(column);
    }

    /**
     * 获取修改了的单元格对应的串联信息
     * @param viewState 当前视图
     * @return 显示消息所需要的信息的集合
     */
    public Vector getConnectTrack(ViewState viewState) {
        return TrackChanges.collectRelated(this, viewState);
    }

    /**
     * 获取CtrlEmbedSheetID
     *
     * @return CtrlEmbedSheetID
     */
    public int getCtrlEmbedSheetID() {
        // Same rule as getCtrlSheetID but over embedded sheets, with a floor of 465537. The local
        // name shadows the sheetVec field and refers to tableSheetVec.
        Vector<SheetView> sheetVec = tableSheetVec;
        int count = sheetVec != null ? sheetVec.size() : 0;
        int i, id;
        for (i = count - 1, id = 465537; i >= 0; i--) {
            SheetView sheet = tableSheetVec.get(i);
            int sheetID = sheet.getID();
            if (id <= sheetID) {
                id = sheetID + 1;
            }
        }
        return id;
    }

    /**
     * 获取CtrlFTSheetID
     *
     * @return ID
     */
    @Override
    public int getCtrlFTSheetID() {
        // Same rule over the keys of the floating-sheet table, with a floor of 65537 when the
        // table is empty or all keys are lower.
        int count;
        IntHashtable2 ftSheetVec2;
        ftSheetVec2 = ftSheetVec;
        count = ftSheetVec2 != null ? ftSheetVec2.size() : 0;
        if (count == 0) {
            return 65537;
        }
        int[] values = ftSheetVec2.keys();
        int id = 65537;
        for (count--; count >= 0; count--) {
            int ID = values[count];
            if (id <= ID) {
                id = ID + 1;
            }
        }
        return id;
    }

    /**
     * 获取CtrlSheetID
     *
     * @return ID
     */
    @Override
    public int getCtrlSheetID() {
        // The next free ordinary sheet ID is one past the highest in use, and never below 1. For
        // example, IDs 1, 2 and 5 give 6.
        Vector<SheetView> sheetVec = this.sheetVec;
        int count = sheetVec != null ? sheetVec.size() : 0;
        int i, id;
        for (i = count - 1, id = 1; i >= 0; i--) {
            SheetView sheet = this.sheetVec.get(i);
            int sheetID = sheet.getID();
            if (id <= sheetID) {
                id = sheetID + 1;
            }
        }
        return id;
    }

    /**
     * 获取默认属性
     *
     * @return 默认属性
     */
    @Override
    public TextStyle getDefAttr() {
        return defAttr;
    }

    /**
     * 获取默认的东亚字体
     */

    public com.android.a.a.k getDefaultAsiaFont() {
        return DefaultAttrs.defaultAsiaFont;
    }

    /**
     * 获取默认的东亚字体名称
     */
    public String getDefaultAsiaName() {
        return DefaultAttrs.defaultAsiaName;
    }

    /**
     * 获取默认列宽
     */
    @Override
    public int getDefaultColumnWidth() {
        return columnWidth;
    }

    /**
     * 获取默认的英文字体名称
     */

    public String getDefaultEnName() {
        return DefaultAttrs.defaultEnName;
    }

    /**
     * 获取默认字体
     */

    public com.android.a.a.k getDefaultFont() {
        return DefaultAttrs.defaultFont;
    }

    /**
     * 获取默认字体名称
     */
    public String getDefaultFontName() {
        return DefaultAttrs.defaultFontName;
    }

    /**
     * 获取默认字体大小
     */
    public float getDefaultFontSize() {
        return DefaultAttrs.defaultFontSize;
    }

    /**
     * 获取默认行高
     */
    @Override
    public int getDefaultRowHeight() {
        return rowHeight;
    }

    /**
     * 是否显示公式
     *
     * @return -1:有些显示公式，有些不显示公式 0：都显示公式 1：都不显示公式
     */
    @Override
    public int getDisplayFormulas() {
        int index[] = getSelectSheetsIndex();
        SheetView sheet;
        boolean haveYes = false;
        for (int i = 0; i < index.length; ++i) {
            sheet = getSheetFromIndex(index[i]);
            // A null sheet counts as not displaying formulas.
            if (sheet != null && sheet.isDisplayFormulas(activeViewID)) { // 显示公式
                haveYes = true;
            } else {
                if (haveYes) {
                    return -1;
                }
            }
        }
        return haveYes ? 0 : 1;
    }

    /**
     * 是否显示零值
     *
     * @return -1:有些显示零值，有些则不显示 0：都显示零值 1：都不显示零值
     */
    @Override
    public int getDisplayZero() {
        // A null selection, meaning some selected index has no sheet, is reported as "none show
        // zeros".
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1;
        }
        boolean haveYes = false;
        for (int i = 0; i < sels.length; ++i) {
            if (sels[i] != null && sels[i].isDisplayZero(activeViewID)) { // 显示零值
                haveYes = true;
            } else {
                if (haveYes) {
                    return -1;
                }
            }
        }
        return haveYes ? 0 : 1;
    }

    /**
     * 获取Doors表格中该行的所有单元格对象
     *
     * @param sid 文档或子表ID
     * @param row 行号
     * @return 单元格对象
     */
    @Override
    public Object[] getDoorsRowObject(int sid, int row) {
        DoorsRecord sheet = getDoorsSheet(sid);
        if (sheet == null) {
            return null;
        }

        // Units addressed two-dimensionally are gathered one by one. A row with no units gives
        // null rather than an empty array.
        if (isValidUnit(sid, row)) {// 单元格使用二维方式访问
            int cols = sheet.getUnitCount(row);
            if (cols <= 0) {
                return null;
            }
            Object[] data = new Object[cols];
            for (int i = 0; i < cols; i++) {
                data[i] = sheet.getUnit(row, i);
            }
            return data;
        }
        return sheet.getRowObject(row);
    }

    /**
     * 获取Doors表格
     *
     * @param sid 文档或子表ID
     * @return Doors表格对象, null 为不存在
     */
    @Override
    public DoorsRecord getDoorsSheet(int sid) {
        // sid 0 is the main document's record. Other IDs are looked up among this book's sheets
        // first and then in the parent document, which must not be null on that path.
        if (sid == 0) {
            return doorsSheet;
        }
        SheetView tSheetView = getSheet(sid);
        if (tSheetView != null) {
            return tSheetView.getDoorsSheet();
        }
        return parent.getDoorsSheet(sid);
    }

    /**
     * 取的Doors表格
     *
     * @param sid 工作表
     * @return Doors表格对象, null 为不存在
     */
    @Override
    public DoorsRecord getDoorsSheet(SheetView sid) {
        return sid != null ? sid.getDoorsSheet() : null;
    }

    /**
     * 获取Doors文档的单元格
     *
     * @param sid  文档或子表ID, 0是主文档
     * @param row  行号
     * @param type 类型
     * @return 单元格对象
     */
    @Override
    public Object getDoorsUnit(int sid, int row, int type) {
        // doorsSheet must be set for sid 0. For IDs that are not sheets, getDoorsSheet repeats the
        // sheet lookup before asking the parent.
        if (sid == 0) {
            return doorsSheet.getUnit(row, type);
        }
        SheetView tSheetView = getSheet(sid);
        if (tSheetView != null) {
            return tSheetView.getDoorsUnit(row, type);
        }
        // 是子表
        DoorsRecord ts = getDoorsSheet(sid);
        if (ts != null) {
            return ts.getUnit(row, type);
        }
        return null;// 数据不存在
    }

    /**
     * 得到嵌入式表对象
     *
     * @param db  源工作簿
     * @param src 源对象
     * @param xs  缩放值
     * @return 内嵌表格对象
     */
    public SheetObject getEmbedTable(DoorsDocument db, ClipItem src, float xs) {
        return CellClipboard.createPasteTarget(db, src, xs);
    }

    /**
     * 获取错误检查管理对象
     *
     * @return 错误检查管理对象
     */
    @Override
    public CellChangeHandler getErrorCheckManager() {
        // These managers are created lazily, one instance per workbook, and reused afterwards.
        if (errorManager == null) {
            errorManager = new emo.ss1.attr.EditChecker();
        }
        return errorManager;
    }

    /**
     * 获取外部数据管理对象
     *
     * @return 外部数据管理对象, 可能为null
     */
    @Override
    public ExternDataManager getExternDataManager() {
        return edm;
    }

    /**
     * 获取外部数据管理对象, 不存在时创建
     *
     * @return 外部数据管理对象
     */
    @Override
    public ExternDataManager getExternDataManagerFC() {
        if (edm == null) {
            edm = new ExternalRefTable(this);
        }
        return edm;
    }

    /**
     * 获取中间层标识
     *
     * @return 中间层标识
     */
    @Override
    public int getFCFlag() {
        return fcFlag;
    }

    /**
     * 获取精灵式工作表向量
     *
     * @return 工作表向量, 没有时为null
     */
    @Override
    @SuppressWarnings("unchecked")
    public Vector<SheetView> getFTSheetVector() {
        IntHashtable2 ftSheetVec2 = ftSheetVec;
        if (ftSheetVec2 != null) {
            // A fresh vector is built on each call, so adding or removing entries does not change
            // the floating-sheet table. Order follows the table's values().
            Object[] values = ftSheetVec2.values();
            int count = values.length;
            Vector<SheetView> vec = new Vector<SheetView>(count);
            for (int i = 0; i < count; ++i) {
                vec.add(((SheetView) values[i]));
            }
            return vec;
        }
        return null;
    }

    /**
     * 获得网格的颜色
     *
     * @return 颜色 null 则表示需要查看更多设置
     */
    public com.android.a.a.g getGridlineColor() {
        // Once a sheet with visible gridlines has been seen, the first later sheet without them
        // ends the scan with the fixed constant a. Otherwise the active sheet's colour is
        // returned, or null when there is no active sheet.
        SheetView[] sels = getSelectSheets();
        int selLen = sels != null ? sels.length : 0;
        boolean found = false;
        for (int i = 0; i < selLen; ++i) {
            if (sels[i].isGridlineVisible(activeViewID)) {
                found = true;
            } else if (found) {
                return com.android.a.a.g.a;
            }
        }
        SheetView activeSheet = getSheet();
        return activeSheet != null ? activeSheet.getGridlineColor(activeViewID) : null;
    }

    /**
     * 获得网格线是否显示的标识
     *
     * @return -1:有些显示，有些不显示 0：都显示 1：都不显示
     */
    public int getGridlineFlag() {
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1; // 默认所有隐藏的工作表都不显示
        }
        // sels must be non-empty because element 0 is read unguarded. The result is -1 as soon as
        // any later sheet's visibility differs from the first sheet's.
        boolean flag = sels[0] != null && sels[0].isGridlineVisible(activeViewID);
        for (int i = 1; i < sels.length; i++) {
            if (flag != sels[i].isGridlineVisible(activeViewID)) { // 有些显示，有些不显示
                return -1;
            }
        }
        return flag ? 0 : 1;
    }

    /**
     * 获取当前视图的水平滚动条标识
     *
     * @return 水平滚动条标识
     */
    @Override
    public boolean getHorizontalBarFlag() {
        return getHorizontalBarFlag(-1);
    }

    /**
     * 获得水平滚动条标识
     *
     * @param viewID 视图 viewID
     * @return 水平滚动条标识
     */
    @Override
    public boolean getHorizontalBarFlag(int viewID) {
        ViewSettings vs = getBookViewModel(viewID);
        SheetView actSheet = getSheet();
        boolean b = true;
        // The bar defaults to shown when there is no view configuration or active sheet. For a
        // chart sheet whose chart is editable in its record it is hidden, and the view's enabled
        // flag can hide it in all cases.
        if (vs != null && actSheet != null) {
            if (actSheet.isChartSheet()) {
                int id = actSheet.getID();
                ChartElement ace = getIApplicationChart(id);
                if (ace != null) {
                    // The record is taken through the sheet's own book, not necessarily this one.
                    DoorsRecord sheet = actSheet.getBook().getDoorsSheet(actSheet.getID());
                    b = !ace.canEdit2(sheet);
                }
            }
            b = vs.isEnabled() && b;
        }
        return b;
    }

    /**
     * 获取图表对象
     *
     * @param id 工作表ID
     * @return 图表对象
     */
    @Override
    public ChartElement getIApplicationChart(int id) {
        return getApplicationChart(id);
    }

    /**
     * 最后一次的保存路径
     *
     * @return 保存路径
     */
    @Override
    public String getLastSavePath() {
        return lastSavePath;
    }

    @Override
    public TableCursor getLibSet() {
        return libSet;
    }

    /**
     * 获取链接管理对象
     *
     * @return 链接管理对象
     */
    @Override
    public LinkFactory getLinkManager() {
        if (linkManager == null) {
            linkManager = new emo.ss.link.BookLinkManager(this);
        }
        return linkManager;
    }

    /**
     * 获取自动保存对象
     *
     * @return 自动保存对象
     */
    @Override
    public DocumentSaver getMainSave() {
        return mainSave;
    }

    /**
     * <p>
     * 说明: 获得指定区域数组公式的类型
     * </p>
     *
     * @param r  行
     * @param c  列
     * @return int 数组公式的类型
     */
    public int getMultiCalculationType(int r, int c) {
        return RangeEditChecker.checkCellRange(this, r, c);
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息
     */
    @Override
    public ValueWrapper getNameFormula(SheetView actSheet, String name) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getHeader() : null;
    }

    /**
     * 获取已定义的名称列表
     *
     * @return String[] 已定义的名称列表
     */
    public String[] getNameList() {
        return NamedRangeManager.getNameList(this);
    }

    /**
     * 获取名字文件路径
     *
     * @return 名字文件路径
     */
    @Override
    public String getNamePath() {
        return parent.getNamePath();
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息堆栈
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息堆栈
     */
    public byte[] getNameStack(SheetView actSheet, int row, int col, String name, byte flag) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getData() : null;
    }

    /**
     * 通过名称从Name表中获取名称对应的缓存信息堆栈
     *
     * @param actSheet 工作表
     * @param name     名称
     * @return 名称对应的缓存信息堆栈
     */
    @Override
    public byte[] getNameStack(SheetView actSheet, String name) {
        DefinedName sRange = null;

        NamedRangeManager nameTable = NamedRangeManager.getManager(this);
        if (nameTable != null) {
            sRange = nameTable.getRange(actSheet, name);
        }

        return sRange != null ? sRange.getData() : null;
    }

    /**
     * 获取对应的参数
     */
    @Override
    public DocumentStore getNamedRange(int pos, String str) {
        return NamedRangeManager.findNamedRange(this, pos, str);
    }

    /**
     * 获取已定义名称的向量
     *
     * @return 已定义名称的向量
     */
    @SuppressWarnings("unchecked")
    @Override
    public Vector<DocumentStore> getNamedVector() {
        // The name manager is fetched by function slot 3. Null is returned when that slot is
        // empty.
        NamedRangeManager nm = (NamedRangeManager) getFunction(3);
        return nm != null ? nm.getAllRanges() : null;
    }

    /**
     * 寻找或者添加参数
     */
    @Override
    public int getNamesIndex(String fileName, String categ, String num, String name) {
        // The table is created on demand, as in getExternDataManagerFC. getExternDataManager, by
        // contrast, can return null.
        if (edm == null) {
            edm = new ExternalRefTable(this);
        }

        return edm.addOrFindRef(fileName, categ, num, name);
    }

    /**
     * 获取文件名称
     *
     * @return 文件名称
     */
    @Override
    public String getOnlyName() {
        return parent.getOnlyName();
    }

    /**
     * 返回父对象
     *
     * @return 父对象
     */
    @Override
    public DoorsDocument getParent() {
        return parent;
    }

    /**
     * 获取粘贴管理对象
     *
     * @return 粘贴管理对象
     */
    @Override
    public ChartController getPasteManager() {
        if (pasteManager == null) {
            pasteManager = new SheetFunctionHandler(this);
        }
        return pasteManager;
    }

    /**
     * 获取工作簿背景
     *
     * @return 工作簿背景
     */
    @Override
    public com.android.a.a.x getPicture() {
        SheetView actSheet = getSheet();
        return actSheet != null ? actSheet.getPicture() : null;
    }

    public Vector<PivotCache> getPivotData() {
        return pivotDataVector;
    }

    public NamedDoorsObject getPrintAreaAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintAreaRange(this, actSheet);
    }

    public String getPrintAreaString(SheetView actSheet) {
        return NamedRangeManager.getPrintArea(this, actSheet);
    }

    public NamedDoorsObject getPrintColumnTitleAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleRowRange(this, actSheet);
    }

    public String getPrintColumnTitleString(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleRows(this, actSheet);
    }

    public NamedDoorsObject getPrintRowTitleAddress(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleColumnRange(this, actSheet);
    }

    public String getPrintRowTitleString(SheetView actSheet) {
        return NamedRangeManager.getPrintTitleColumns(this, actSheet);
    }

    public NamedDoorsObject getRangeAddress(String rangeStr) {
        return NamedRangeManager.resolveRange(this, rangeStr);
    }

    @Override
    public String getRangeName(int id) {
        // Unlike getRangeNameIndex, this tolerates a missing style list.
        return libSet != null ? ((SheetLibSet) libSet).getName(id) : null;
    }

    /**
     * 返回实际使用的选择区域名在NameManager中的序号
     */
    @Override
    public int getRangeNameIndex(Workbook b, SheetView activeSheet, String name) {
        DefinedName range = null;
        NamedRangeManager nameTable = NamedRangeManager.getManager(b != null ? b : this);
        if (nameTable != null) {
            range = nameTable.getRange(activeSheet, name);
        }

        // An unresolved name is looked up as given. The index comes from this book's style list,
        // which must be a non-null SheetLibSet here, whichever book supplied the name table.
        name = range != null ? range.getName() : name;

        return ((SheetLibSet) libSet).indexOfName(name);
    }

    /**
     * 返回实际使用的选择区域名在NameManager中的序号
     */
    @Override
    public int getRangeNameIndex(String name) {
        return getRangeNameIndex(this, null, name);
    }

    public Vector getRangeVectors(String rangeStr, boolean isCompress2R1C) {
        return ReferenceHelper.parseRanges(this, rangeStr, isCompress2R1C);
    }

    @Override
    public int getRecalcType() {
        // Recalc type is read from unit type 7 of row 1 of the main document record. Any
        // non-Integer value found there is cleared as a side effect and 0 is returned.
        Object o = getDoorsUnit(0, 1, 7);
        if (o instanceof Integer) {
            return ((Integer) o).intValue();
        } else if (o != null) {
            setDoorsUnit(0, 1, 7, null);
        }
        return 0;
    }

    /**
     * 表函数，根据外部数据索引取得所对应的工作表的数据所占行数
     *
     * @param idx : 外部数据引用索引
     * @return int 行数, 没有外部数据时为-1
     */
    @Override
    public int getRefSheetMaxDataRow(int idx, int id) {
        // -1 means there is no external reference table at all.
        if (edm == null) {
            return -1;
        }
        return edm.getRefSheetIndex(idx, id);
    }

    @Override
    public String[] getRefText(int pos) {
        String[] str = null;

        if (edm == null) {
            // Without external references, four empty strings are returned instead of null, so
            // callers may index 0 to 3.
            str = new String[]{"", "", "", ""};
        } else {
            str = edm.getRefNames(pos);
        }
        return str;
    }

    @Override
    public Object getReferData(int pos, int x, int y) {
        return getReferData(pos, -1, x, y);
    }

    public Object getReferData(int pos, int sheetPos, int x, int y) {

        // With no external reference table, a single-cell lookup yields the reference error value.
        // Range lookups and iterators yield null instead.
        if (edm == null) {
            return ReferManager.ERROR_REF;
        }
        return edm.getCellValue(pos, sheetPos, x, y);
    }

    @Override
    public Object[][] getReferData(int pos, int sId, int eId, int sx, int sy) {
        if (edm == null) {
            return null;
        }
        return edm.getCellArray(pos, sId, eId, sx, sy);
    }

    /**
     * 获取外部引用
     */
    public CellIterator<Object> getReferIterator(int pos, int sId, int eId, int sx, int sy) {
        // -1 for both sheet and table position selects the default, as the four-argument
        // getReferData does.
        return getReferIterator(pos, -1, -1, sId, eId, sx, sy);
    }

    /**
     * 获取外部引用
     */
    public CellIterator<Object> getReferIterator(int pos, int sheetPos, int zbbPos, int sId, int eId, int sx, int sy) {
        if (edm == null) {
            return null;
        }
        return edm.createRangeIterator(pos, sheetPos, zbbPos, sId, eId, sx, sy);
    }

    @Override
    public Object[] getReference(int pos) {
        return edm != null ? edm.getRefObjects(pos) : null;
    }

    @Override
    public boolean getRightToLeftForTable() {
        SheetView activeSheet = getSheet();
        return activeSheet != null ? activeSheet.isRightToLeft() : false;
    }

    /**
     * 获得行标题、列标题可见标识
     *
     * @return 行列表头是否显示的标识 -1:有些显示，有些不显示 0:都显示 1：都不显示
     */
    public int getRowColumnHeaderFlag() {
        // A null entry counts as a hidden header. The result is -1 only when a hidden entry
        // follows a visible one.
        SheetView[] sels = getSelectSheets();
        if (sels == null) {
            return 1; // 默认所有隐藏的工作表都不显示
        }
        boolean flag = false;
        for (int i = 0; i < sels.length; ++i) {
            if (sels[i] != null && sels[i].isHeaderVisible()) {
                flag = true;
            } else if (flag) {
                return -1;
            }
        }
        return flag ? 0 : 1;
    }

    /**
     * 电子表格显示的总行数
     *
     * @return 最大行数
     */
    public int getRowCount() {
        // 0x100000 is 1048576 rows.
        return 0x100000;
    }

    /**
     * 获取某一行的选择状态
     *
     * @param row 行
     * @return 某一行的选择状态
     */
    @Override
    public boolean getRowSelectedFlag(DoorsRecord row) {
        return OutlineColumn.isRowSelected(row);
    }

    public String getSecondComment(ViewState viewState) {
        return TrackChanges.describeTrack(this, viewState);
    }

    /**
     * <p>
     * 说明:获取选中的sheet互换ID的数组
     * </p>
     *
     * @return int[] 选中的sheet互换ID的数组
     */
    @Override
    public int[] getSelectID() {
        return getSheetID(getSelectSheets());
    }

    /**
     * <p>
     * 说明: 获取选中sheet的ID，按sheet的位置排序
     * </p>
     *
     * @return 选中sheet的ID向量
     */
    @Override
    public Vector<Integer> getSelectSheetID() {
        Vector<Integer> v = new Vector<Integer>();
        int index[] = getSelectSheetsIndex();
        int len = index.length;
        // The selection is copied so that sorting leaves the view's own index array untouched.
        int temp[] = new int[len];

        for (int i = 0; i < len; i++) {
            temp[i] = index[i];
        }

        int i, j, k;
        // Exchange sort in ascending order by sheet position. Slot i is final before its ID is
        // added, so {3, 0, 2} yields the IDs of positions 0, 2 and 3 in that order.
        for (i = 0; i < len; i++) {
            k = i + 1;
            for (j = k; j < len; j++) {
                if (temp[i] > temp[j]) {
                    k = temp[i];
                    temp[i] = temp[j];
                    temp[j] = k;
                }
            }
            v.add(ConstantPool.getInteger(getSheetID(temp[i])));
        }

        return v;
    }

    /**
     * <p>
     * 说明: 获取所有选中的sheet
     * </p>
     *
     * @return SheetView工作表数组
     */
    @Override
    public SheetView[] getSelectSheets() {
        // The result is either null, when any selected index has no sheet, or an array with no
        // null entries. Callers such as getGridlineFlag rely on this when they skip null checks
        // after element 0.
        int[] selIndex = getSelectSheetsIndex();

        int len = selIndex.length;
        SheetView[] allSel = new SheetView[len];
        for (int i = 0; i < len; i++) {
            allSel[i] = getSheetFromIndex(selIndex[i]);
            if (allSel[i] == null) {
                return null;
            }
        }
        return allSel;
    }

    /**
     * <p>
     * 说明: 获取选中的sheet个数以及所有sheet的位置存放在一个int的数组中
     * </p>
     *
     * @return int[] 选中的sheet索引的数组
     */
    @Override
    public int[] getSelectSheetsIndex() {
        return getSelectSheetsIndex(activeViewID);
    }

    /**
     * <p>
     * 说明: 获取指定视图选中的sheet个数以及所有sheet的位置存放在一个int的数组中
     * </p>
     *
     * @return int[] 选中的sheet索引的数组
     */
    @Override
    public int[] getSelectSheetsIndex(int id) {
        // With no view configuration the first sheet position alone counts as selected, so an
        // empty selection never comes from here.
        ViewSettings vs = getBookViewModel(id);
        if (vs == null) {
            return new int[]{0};
        }
        return vs.getValues();
    }

    /**
     * <p>
     * 说明: 获取选中区域的范围
     * </p>
     *
     * @return 选中区域向量
     */
    @SuppressWarnings("unchecked")
    @Override
    public Vector<CellRange> getSelectVector() {
        SheetView actSheet = getSheet();
        return actSheet != null ? actSheet.getSelectVector() : null;
    }

    /**
     * 获取共享属性库
     *
     * @return sharedAttrLib
     */
    @Override
    public AttributeTable getSharedAttrLib() {
        return parent.getSharedAttrLib();
    }

    /**
     * 获取活动工作表
     */
    @Override
    public SheetView getSheet() {
        // This also refreshes the cached actSheet field. When the active view names no sheet, the
        // first ordinary sheet is used, and null is returned only if there are none.
        actSheet = getViewSheet(getActiveViewID());
        if (actSheet == null && sheetVec != null && sheetVec.size() > 0) {
            actSheet = sheetVec.get(0);
        }
        return actSheet;
    }

}
