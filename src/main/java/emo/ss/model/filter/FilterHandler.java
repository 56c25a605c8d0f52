/*
 * Drives the filter dialog for pivot fields: each handler works on a copy of the pivot model taken
 * at construction, looks up the edited field or fields in that copy, and after most changes passes
 * the whole copy to tryApply on the model. onViewUpdate routes dialog actions through handleAction
 * to sorting, clearing, condition, item-selection or condition-removal steps. onItemChanged picks
 * the current field from the touched pivot cell and fills a FilterInfo from that field's state. In
 * the multi-field form the current field is set only by onItemChanged, so it must run before any
 * action reaches handleAction.
 */
package emo.ss.model.filter;

import android.view.View;

import emo.book.model.FilterBase;
import emo.book.model.SheetDataProvider;
import app.doors.CellRange;
import emo.main.MainApp;
import emo.ss.embed.SheetView;
import emo.ss.model.h.api.FilterCallback;
import emo.ss.model.filter.info.FilterInfo;
import emo.ss.model.pivot2.BorderCalc;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.model.pivot.PivotField;
import emo.ss.model.pivot.PivotItem;
import emo.ss.model.pivot.RowModel;
import emo.ss1.attr.DateFilterUtil;
import emo.system.MessageDialog;

import java.util.Vector;

/**
 * 用于处理筛选事件的回调函数
 */
public class FilterHandler implements FilterCallback {
    // 各筛选条件代码对应的名称
    private static String[] conditionNames = {"unknown", "count", "percent", "sum", "captionEqual", "captionNotEqual",
            "captionBeginsWith", "captionNotBeginsWith", "captionEndsWith", "captionNotEndsWith", "captionContains",
            "captionNotContains", "captionGreaterThan", "captionGreaterThanOrEqual", "captionLessThan",
            "captionLessThanOrEqual", "captionBetween", "captionNotBetween", "valueEqual", "valueNotEqual",
            "valueGreaterThan", "valueGreaterThanOrEqual", "valueLessThan", "valueLessThanOrEqual", "valueBetween",
            "valueNotBetween", "dateEqual", "dateOlderThan", "dateNewerThan", "dateBetween", "tomorrow", "today",
            "yesterday", "nextWeek", "thisWeek", "lastWeek", "nextMonth", "thisMonth", "lastMonth", "nextQuarter",
            "thisQuarter", "lastQuarter", "nextYear", "thisYear", "lastYear", "yearToDate", "Q1", "Q2", "Q3", "Q4",
            "M1", "M2", "M3", "M4", "M5", "M6", "M7", "M8", "M9", "M10", "M11", "M12", "dateNotEqual",
            "dateOlderThanOrEqual", "dateNewerThanOrEqual", "dateNotBetween"};
    /**
     * Replaced on every handleAction call by the event's view, or by the active table when the
     * view is not a SheetView, and read for the workbook's date system.
     */
    private SheetView sheet;          //当前正在编辑的表格
    private SheetDataProvider model;        //数据透视表的处理模型
    private PivotField column;        //当前正被筛选的字段
    /**
     * Taken once in the constructor; every sort and filter edit lands here, and column and the
     * entries of columns point into this copy, not into the live model.
     */
    private RowModel columnSet;       //筛选字段的容器类,是数据透视表模型的副本
    /**
     * Left false by the multi-field constructor, so item selection there never uses the
     * single-index mode.
     */
    private boolean multiple;         //是否同时选择多项内容
    /**
     * Stays null in the single-field constructor, which getColumnNames and onItemChanged test to
     * tell the two forms apart.
     */
    private Vector<PivotField> columns;//在多项选择时用于存放多个字段


    /**
     * 初始化用于筛选的回调接口,用于单个字段的筛选
     *
     * @param sheet    正被编辑的表格
     * @param model    数据透视表的处理模型
     * @param column   正被筛选的字段
     * @param multiple 是否同时选择多项内容
     */
    public FilterHandler(SheetView sheet, SheetDataProvider model, PivotField column, boolean multiple) {
        this.sheet = sheet;
        this.model = model;
        // The field is looked up by id in the copy rather than kept as given, so edits stay off
        // the live model until the copy is passed to tryApply.
        this.columnSet = ((BorderCalc) model).getModel().copy();
        this.column = columnSet.getCellById(column.getFieldId());
        this.multiple = multiple;
    }

    /**
     * 初始化用于筛选的回调接口,用于一组需要同时筛选的字段
     *
     * @param sheet   正被编辑的表格
     * @param model   数据透视表的处理模型
     * @param fields 正被筛选的字段
     */
    public FilterHandler(SheetView sheet, SheetDataProvider model, Vector<FilterBase> fields) {
        this.sheet = sheet;
        this.model = model;
        this.columnSet = ((BorderCalc) model).getModel().copy();
        // Only PivotField entries are kept, each looked up by id in the copy; other FilterBase
        // kinds are skipped, so columns may end up shorter than fields or empty.
        columns = new Vector<PivotField>();
        for (FilterBase field : fields) {
            if (field instanceof PivotField) {
                columns.add(columnSet.getCellById(field.getFieldId()));
            }
        }
    }


    /**
     * 将一个筛选条件应用到数据透视表上
     *
     * @param type      筛选条件的类型
     * @param condition 筛选条件的具体数值,日期筛选时为日期条件的代码
     */
    private void applyCondition(int type, int condition) {
        // An existing rule of the same type is reused and edited in place; a new rule is created
        // only when the field has none of that type.
        FilterRule rule = column.findFilter(type);
        if (rule == null) {
            rule = new FilterRule();
        }

        //下面的代码只是用来判断是否弹出消息框,真正的处理请看switch语句
        if (type == 6 || type == 4) {
            // Types 4 and 6 need a non-empty cell list in the live model; when its count is 0 a
            // message is shown and the field is left unchanged.
            if (((BorderCalc) model).getModel().getCellList().getCount() == 0) {
                MessageDialog.showOnUiThread("w11842");
                return;
            }
        }
        switch (type) {
            //日期筛选的代码
            default:
                // Only type 8 reaches the date path, with condition as the date code; types 4 to 7
                // end here without touching the rule or calling tryApply.
                if (type != 4 && type == 8) {
                    applyDateCondition(rule, condition);
                }
                return;
        }
    }

    /**
     * 应用基于项目的筛选条件
     * @param type    筛选条件的类型
     * @param obj     条件值
     * @param flag    为 1 时在多选模式下设置为展开状态
     */
    private void applyItemSelection(int type, Object obj, int flag){
        // flag 1 means expanded; any other value means collapsed, which in multiple mode enables
        // the single selected index below.
        boolean	bl = flag == 1;
        PivotItem []item = column.getItems();
        int len = item.length;
        // In multiple mode the single selection is reset first, so it stays -1 unless the Integer
        // branch sets it again.
        if (multiple) {
            column.setSelectedIndex(-1);
            column.setExpanded(bl);
        }
        boolean loaded = true;

        // Type 9 shows every item and marks the items as not loaded, which getSelectMode later
        // reports back as mode 9.
        if (type == 9) {
            for (int i = 0; i < len; i++) {
                item[i].setHidden(false);
            }
            loaded = false;
        } else if ((type == 10) && (obj != null)) {
            // The array needs at least one entry per item; item i is hidden exactly when flags[i]
            // is false.
            if (obj instanceof boolean[]) {
                boolean []flags = (boolean[])obj;
                for (int i = 0; i < len; i++) {
                    item[i].setHidden(!flags[i]);
                }
            } else if (obj instanceof Integer) {
                // The value is 1-based: obj 3 selects index 2, and this only happens in multiple
                // mode while collapsed.
                if (multiple && !bl) {
                    column.setSelectedIndex(((Integer)obj).intValue()-1);
                }
            } else {
                loaded = false;
            }

        } else {
            loaded = false;
        }
        // Loaded ends true only for type 10 with a boolean[] or an Integer, so getSelectMode then
        // reports 10.
        column.setItemsLoaded(loaded);
    }

    /**
     * 应用时间段的筛选条件
     * @param rule  筛选数据项,用于确定日期的起始和结尾索引值
     * @param base 日期筛选条件的代码
     */
    private void applyDateCondition(FilterRule rule, int base) {
        int[] indexes = null;
        int offset = 0;
        int span = 0;
        // 每三个代码为一组(下一个,当前,上一个),组的起点决定日期范围的类型
        switch (base) {
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48: {
                int index = base - 34;
                span = index / 3 * 3;
                offset = 1 - index % 3;
                break;
            }
            // Span 15 selects the year-to-date range in the next switch, which takes no offset.
            case 49:
                span = 15;
                offset = 0;
                break;
            case 50:
            case 51:
            case 52:
            case 53:
                // Spans 20 and 30 have no case in the range switch, so indexes stays null and the
                // rule is reset to empty values.
                span = 20;
                offset = 0;
                break;
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
                span = 30;
                offset = 0;
                break;
            default:
                span = 0;
                offset = 0;
                break;
        }
        // The workbook's 1904 date-system flag is passed to every range call so the returned
        // serial values match that workbook.
        boolean bl = sheet.getActiveSheet().getWorkbook().is1904DateSystem();
        switch (span) {
            case 0:
                indexes = DateFilterUtil.getDayRange(offset, bl);
                break;
            case 3:
                indexes = DateFilterUtil.getWeekRange(offset, bl);
                break;
            case 6:
                indexes = DateFilterUtil.getMonthRange(-1, offset, bl);
                break;
            case 9:
                indexes = DateFilterUtil.getQuarterRange(-1, offset, bl);
                break;
            case 12:
                indexes = DateFilterUtil.getYearRange(offset, bl);
                break;
            case 15:
                indexes = DateFilterUtil.getYearToDateRange(bl);
                break;
            default:
                indexes = null;
                break;
        }

        if (indexes != null) {
            // The range start and end become the first and second compare values, with compare
            // modes 4 and 5 and the and/or flag set to false.
            int date = indexes[0];
            int date2 = indexes[1];
            rule.setValue(date);
            rule.setNumber(4);
            rule.setExtra(date2);
            rule.setColumnIndex(5);
            rule.setFlag(false);
        } else {
            // Without a range the compare values are emptied and both compare modes set to 0,
            // while the rule is still stored below.
            rule.setValue("");
            rule.setExtra("");
            rule.setNumber(0);
            rule.setColumnIndex(0);
        }
        // The base code is stored on the rule, so getConditionType later returns it for the
        // dialog.
        rule.setKind(column.getKey());
        rule.setCode((byte)base);
        column.addFilter(rule);

        // Hands the edited copy to the model so the date rule takes effect; handleAction returns
        // before its own tryApply for these actions.
        if (model != null) {
            ((BorderCalc) model).tryApply(columnSet, null);
        }
    }

    /**
     * 用正在编辑的字段的状态填充过滤信息类
     * @param info  过滤信息类
     */
    private void fillInfo(FilterInfo info){
        // Each value is read from the current field, so column must already be set, which
        // onItemChanged does just before calling this.
        info.setFilterState(getFilterState());
        info.setSortIndex(getOrderIndex());
        info.setSelectMode(getSelectMode());
        info.setConditionType(getConditionType());
        info.setSubType(getSubType(),true);
        info.setItemNames(getItemNames());
        info.setSelectedIndexes(getSelectedIndexes());
        info.setColumnName(getColumnName());
        info.setColumnNames(getColumnNames());
        info.setMultiple(isMultiple());
        info.setFullySelected(isFullySelected());
    }

    /**
     * 是否是多选模式,这是在初始化过滤回调函数时设置的
     * @return 是否是多选模式
     */
    private boolean isMultiple() {
        return multiple;
    }

    /**
     * 列表项是否已全部展开,是 true 否 false
     * @return 是否已全部展开
     */
    private boolean isFullySelected() {
        return column.isExpanded();
    }

    /**
     * 返回当前正被筛选的字段的筛选条件
     * @return 返回筛选条件
     */
    private int getConditionType() {
        // Types 5, 7 and 8 are checked in that order and the first rule found gives the code; 0
        // means none, and action 11 removes these same three types.
        int t = 5;
        if (column.findFilter(5) == null) {
            t = 7;
            if (column.findFilter(7) == null) {
                t = 8;
                if (column.findFilter(8) == null) {
                    return 0;
                }
            }
        }
        return column.findFilter(t).getCode();

    }

    /**
     * 返回当前正被筛选字段的时间筛选条件
     * @return  返回时间筛选条件
     */
    private int getSubType(){
        // An empty cell list in the live model always yields 0, matching the message
        // applyCondition shows for types 4 and 6.
        if (((BorderCalc) model).getModel().getCellList().getCount() == 0) {
            return 0;
        }
        // Type 6 is preferred over type 4; action 12 removes both.
        int t = 6;
        if (column.findFilter(6) == null) {
            t = 4;
            if (column.findFilter(4) == null) {
                return 0;
            }
        }

        return column.findFilter(t).getCode();
    }

    /**
     * 返回筛选对话框中被选中的字段列表项索引值
     * @return 选中列表项的索引值,多选且未展开时只返回当前选中的索引值
     */
    private int[] getSelectedIndexes() {
        // Collapsed multiple mode reports only the single selected index, which may be -1.
        if (multiple && !isFullySelected()) {
            return new int[]{column.getSelectedIndex()};
        }
        PivotItem[] items = column.getItems();
        int len = items.length;
        int max = len;
        // Visible indexes are packed to the front and then trimmed; with items hidden as false,
        // true, false the result is {0, 2}.
        int num = 0;
        int []index = new int[len];
        for (int i=0; i < max;i++) {
            if (!items[i].isHidden()) {
                index[num++] = i;
            }
        }
        int []selectedIds = new int[num];
        System.arraycopy(index, 0, selectedIds, 0, num);
        return selectedIds;
    }

    /**
     * 返回字段的列表项名称
     * @return 列表项名称向量组
     */
    private Vector<String> getItemNames() {
        Vector<String> v = new Vector<String>();
        // Texts are built against the live model, not the copy held in columnSet.
        String[] items = column.getItemTexts(((BorderCalc) model).getModel());
        for (String item : items) {
            v.add(item);
        }
        return v;
    }

    /**
     * 返回被正编辑的表格的列表项选择模式
     * @return 返回选择模式
     */
    private int getSelectMode() {
        // Mirrors applyItemSelection: loaded items report 10, otherwise 9, and a set single index
        // in collapsed multiple mode also reports 10.
        int mode = column.isItemsLoaded() ? 10 : 9;
        if (multiple && !isFullySelected()) {
            if (column.getSelectedIndex() != -1) {
                mode = 10;
            }
        }
        return mode;
    }
    /**
     * 返回当前列表的过滤状态
     * @return 如果列表正在过滤返回 2,否则返回 0
     */
    private int getFilterState() {
        return column.isFiltered() ? 2 : 0;
    }

    /**
     * 列表排序方式索引号
     * @return 返回排序索引号
     */
    private int getOrderIndex() {
        // Sort mode is stored as action + 1 by handleAction, so this returns the original action,
        // 0 or 1.
        return column.getSortMode()-1;
    }

    /**
     * 返回被正编辑的字段的字段名
     * @return 字段名
     */
    private String getColumnName() {
        return column.getName();
    }

    /**
     * 多项字段的字段名列表
     * @return 字段名列表
     */
    private String[] getColumnNames() {
        String []f = null;
        // Returns null for the single-field form and for a single field, so only real multi-field
        // filters get a name list.
        if (columns != null && columns.size() > 1) {
            int len = columns.size();
            f = new String[len];
            for (int i=0; i < len; i++) {
                f[i] = columns.get(i).getName();
            }
        }
        return f;
    }

    ///////////////以下重载FilterCallback中的方法/////////////////////////

    /**
     * 表格视图变化时回调
     *  根据action的值调用不同的方法来处理表格视图的变化
     *
     * @param v         发生变化的表格视图
     * @param colIndex  列号
     * @param rowIndex  行号
     * @param action    表格视图的变化动作
     * @param condition 筛选条件或标志
     * @param obj       筛选的具体内容对象
     * @param showMiniBox  附加标志
     */
    @Override
    public void onViewUpdate(View v, int colIndex, int rowIndex, int action, int condition, Object obj, boolean showMiniBox) {
        handleAction(v, action, condition, obj, showMiniBox);
    }

    /**
     * 处理筛选事件
     *
     * @param view     表格视图
     * @param action   筛选事件动作
     * @param flag     过滤条件或标志
     * @param obj      具体过滤对象
     * @param showMiniBox  附加标志
     */
    protected void handleAction(View view, int action, int flag, Object obj, boolean showMiniBox) {
        // Refreshed on every action because the date path reads the workbook through sheet.
        this.sheet = view instanceof SheetView ? (SheetView)view : MainApp.getInstance().getActiveTable();
        // Action 2 returns at once, with no change and no tryApply.
        if (action <= 2) {
            if (action == 2) {
                return;
            }
            column.setSortMode(action+1);
        } else if (action == 3) {
            // Action 3 removes all filters of the field, then falls through to tryApply.
            column.clearFilters();
        } else if (action <= 8) {
            // Actions 4 to 8 skip the tryApply below; only the date path inside applyCondition
            // applies the copy.
            applyCondition(action, flag);
            return;
        } else if (action <= 10) {
            applyItemSelection(action, obj, flag);
        } else if (action <= 12) {
            // Actions 11 and 12 remove only their own condition groups, leaving sorting and item
            // selection as they are.
            if (action == 12) {
                FilterRule rule = column.findFilter(6);
                if (rule != null) {
                    column.removeFilter(rule);
                }
                rule = column.findFilter(4);
                if (rule != null) {
                    column.removeFilter(rule);
                }
            }
            if (action == 11) {
                FilterRule rule = column.findFilter(5);
                if (rule != null) {
                    column.removeFilter(rule);
                }
                rule = column.findFilter(7);
                if (rule != null) {
                    column.removeFilter(rule);
                }
                rule = column.findFilter(8);
                if (rule != null) {
                    column.removeFilter(rule);
                }
            }
        }

        // Reached for actions 0, 1, 3 and 9 to 12, and also for any action above 12, which changes
        // nothing before this call.
        if (model != null) {
            ((BorderCalc) model).tryApply(columnSet,null);
        }
    }

    /**
     * 根据单元格位置确定当前筛选的字段,并填充过滤信息
     */
    @Override
    public void onItemChanged(Object table, int row, int column) {
        // Pivot cell flags are read with row and column taken relative to the start of the model's
        // source range.
        if (model != null && columns != null && columns.size() > 1) {
            CellRange range = model.getSource();
            long code = PivotCellUtils.getPivotCellFlags(model, row - range.getStartRow(), column - range.getStartColumn());
            int k = PivotCellUtils.getCellType(code);
            // Cell types 2 and 3 carry a field index; a negative index leaves the current field as
            // it was.
            if (k == 2 || k == 3) {
                int index = PivotCellUtils.getPivotIndex(code);
                if (index >= 0) {
                    PivotField f = columnSet.getCellById(index);
                    int i = columns.indexOf(f);
                    if (i  > -1) {
                        this.column = f;
                    } else {
                        // A field that is not among the filtered ones falls back to the first
                        // filtered field.
                        this.column = columns.get(0);
                    }
                }
            } else {
                // Any other cell type also falls back to the first filtered field.
                this.column = columns.get(0);
            }
        } else if (columns != null && columns.size() == 1) {
            // With exactly one field the cell position is not consulted.
            this.column = columns.get(0);
        }
        // Only a FilterInfo receives the field state; other table objects just update the current
        // field.
        if (table instanceof FilterInfo) {
            fillInfo((FilterInfo)table);
        }
    }
}
