package emo.sheet;

import android.content.Context;

import emo.book.chart.AbstractChart;
import emo.book.model.CellValue;
import emo.book.model.DocumentStore;
import emo.book.model.PivotModel;
import emo.book.model.SheetController;
import emo.book.model.SheetView;
import emo.book.model.TableCursor;
import emo.book.model.ViewState;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.chart.attr.ChartRangeUndo;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.CellRange;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.ss.formula.token.Token;
import emo.ss.rangeset.RuleEntry;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.filter2.TableFunction;
import emo.ss.model.RangeShiftOperation;
import emo.ss.model.SheetRangeShifter;
import emo.ss.model.SheetRangeUtil;
import emo.ss.model.TrackChanges;
import emo.ss.model.cell.CellObjectHelper;
import emo.ss.model.format.ConditionalFormatter;
import emo.ss.model.data.ModelItem;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.ss.model.pivot2.PivotCellUtils;
import emo.ss.model.sheetconfig.ViewSettings;
import emo.ss.model.undo.MultiSupportEdit;
import emo.ss1.range.RangeSorter;
import emo.ss1.attr.SheetRangeHelper;
import emo.style.ShapeStyle;
import emo.style.TextStyle;
import emo.system.link.ClipItem;
import emo.wp.model.AuxSheetUtil;
import java.util.Vector;

public class WorkBook extends BaseSheetModel implements Disposable, Workbook, Runnable{

	private DoorsDocument parent;
	private Vector<SheetView> sheetVec;						// Sheet的集合
	private IntHashtable2 ftSheetVec;									// FT Sheet的集合
	private Vector<SheetView> tableSheetVec;						// 表格Sheet的集合
	private int activeViewID;											// 当前被激活的视图ID
	private ViewSettings[] bookViewModel;					// 视图表数据
	
	private Vector<DocumentStore> nameVector;						// 名称
	
	public TableCursor libSet;										// 属性存储库
	private TextStyle standardAttr ;									// 标准样式属性
	public TextStyle defAttr;															// 默认属性
	private boolean isCellPrecision;											// 是否按显示值设置精度
	private boolean autoShapeHide;										// 是否隐藏自选图形

	private short bookFlagMask;		// 工作簿标记量，0x80 表示含有MS密码
	
	
	// 获取Sheet
	@Override
	public SheetView getSheet(int sheetID) {
		SheetView sheet = null;
		
		// Only id types 10 (table sheets), 20 (FT sheets) and 0 (normal sheets) are looked up. Any
		// other type, or a missing FT table, gives null.
		switch (CellTextUtil.getSpecialIdType(sheetID)) {
			case 10:
				sheet = getSheet(tableSheetVec, sheetID);
				break;
				
			case 20:
				if(ftSheetVec != null) {
					sheet = (SheetView) ftSheetVec.get(sheetID);
				}
				break;
				
			case 0:
				sheet = getSheet(sheetVec, sheetID);				
				break;
		}
		
		return sheet;
	}
	

	// get sheet with name 
	@Override
	public SheetView getSheet(String name) {
		return getSheet(sheetVec, name);
	}
	
	@Override
	public int getSheetCount() {
		return (sheetVec != null ? sheetVec.size() : 0);
	}
	

	// get sheet with index
	@Override
	public SheetView getSheetFromIndex(byte type, int sheetID) {
		// Type 20 has no index lookup here, so it gives null like any unknown type.
		switch (type) {
			case 0:
				return getSheetFromIndex(sheetVec, sheetID);
				
			case 10:
				return getSheetFromIndex(tableSheetVec, sheetID);
				
			default:
				return null;
		}
	}
	

	@Override
	public SheetView getSheetFromIndex(int sheetID) {
		// Uses the id type of the sheet from getSheet(), so the index is taken in the same
		// collection as that sheet.
		SheetView sheet = getSheet();
		
		if(sheet != null) {
			byte type = CellTextUtil.getSpecialIdType(sheet.getId());
			return getSheetFromIndex(type, sheetID);
		}
		
		return null;
	}

	
	
	@Override
	public int getSheetID(byte type , int index) {
		SheetView sheet = getSheetFromIndex(type, index);
	
		if(sheet != null) {
			return sheet.getId();
		}
		
		return -1;
	}

	
	@Override
	public int getSheetID(int index) {
		SheetView sheet = getSheet();
		
		if(getSheet() == null) {
			return -1;
		}
		
		byte type = CellTextUtil.getSpecialIdType(sheet.getId());

		return getSheetID(type, index);
	}
	
	
	// get SheetID with sheet name.
	@Override
	public int getSheetID(String sheetName) {
		SheetView sheet = getSheet(sheetName);
		
		if(sheet == null){
			// Returns -100 rather than -1 when no sheet has the name, unlike the index lookups.
			return -100;
		}
		
		return sheet.getId();
	}
	
	
	public int[] getSheetID(SheetView[] sheets) {
		if (sheets == null) {
			return null;
		}
		
		int[] sheetIDs = new int[sheets.length];
	    
	    for (int i = 0; i < sheets.length; i++) {
	        // Every element must be non-null. A null entry raises NullPointerException.
	        sheetIDs[i] = sheets[i].getId();
	    }
	    
	    return sheetIDs;
	}
	
	
	@Override
	public int[] getSheetIDArray() {
		// Requires sheetVec to be non-null, unlike getSheetCount.
		int lengthi = sheetVec.size();
		int[] SheetID = new int[lengthi];
		
		for (int i = 0; i < lengthi; i++) {
			SheetView vector = sheetVec.get(i);
			SheetID[i] = vector.getId();
		}
		
		return SheetID;
	}
	
	@Override
	public int getSheetIndex(int id) {
		int index = -1;
		
		// Type 20 ids are not indexed and give -1.
		switch (CellTextUtil.getSpecialIdType(id)) {
			case 10:
				index = getSheetIndex(tableSheetVec, id);				
				break;
				
			case 0:
				index = getSheetIndex(sheetVec, id);				
				break;
		}
		
		return index;
	}
	
	@Override
	public int getSheetIndex(SheetView sheet) {
		if (sheet == null) {
			return -1;
		}
		
		int index = -1;
		
		if (sheet.isNormalSheet()) {
			index = getSheetIndex(sheetVec, sheet);				
		} else if (sheet.isTableSheet()) {
			index = getSheetIndex(tableSheetVec, sheet);				
		}
		
		return index;
	}

	@Override
	public int getSheetIndex(String sheetName) {
		if (sheetName == null || sheetName.length() == 0) {
            return -1;
        }
		int i = sheetVec.size(); 
		// Searches from the last sheet down, so with duplicate normalized names the highest index
		// is returned.
		while (i-- > 0) {
			if (CellTextUtil.equalsNormalized(sheetName, sheetVec.get(i).getName())) {
				return i;
			}
        }
		return -1;
	}
	
	/**
	 * 根据编号获得工作表名称
	 * 
	 * @param sheetId
	 *            工作表的编号
	 * @return 工作表名称,若没获取到则返回null
	 */
	@Override
	public String getSheetName(int sheetId) {
		SheetView sv = getSheet(sheetId);
		return  (sv != null ? sv.getName() : null);
	}
	
	@Override
	public boolean getSheetTabFlag() {
		// With no view model the tabs are shown. A missing level also gives true.
		if (bookViewModel == null) {
	        return true;
	    }
	    return getSheetTabFlag(activeViewID);
	}
	
	@Override
	public boolean getSheetTabFlag(int level) {
		ViewSettings s = getBookViewModel(level);
		return (s == null) ? true : s.isPrintable();
	}
	
	@Override
	public Vector<SheetView> getSheetVector() {
		return sheetVec;
	}
	
	public int[] getSheetsID(int start, int end) {
		// Ids of zero or below give an empty array. Reversed endpoints are swapped, so sheets at
		// indices 4 and 1 give the four ids at indices 1 through 4.
		if (start <= 0 || end <= 0) {
			return new int[0];
		}
		
		int s = getSheetIndex(start);
		int e = getSheetIndex(end);
		if (s > e) {
			int temp = s;
			s = e;
			e = temp;
		}
		int[] a = new int[e - s + 1];
		int c = 0;
		for (; s <= e; s++, c++) {
			a[c] = getSheetID(s);
		}
		return a;
		
	}
	
	
	@Override
	public ShapeStyle[] getSheetsProperty() {
		int s = sheetVec.size();
		ShapeStyle[] shapes = new ShapeStyle[s];
		
		for (int i = 0; i < s; i++) {
			SheetView sheet = sheetVec.get(i);
	        shapes[i] = new ShapeStyle(sheet.getId(), sheet.getName());
            shapes[i].setVisible(sheet.isVisible());
            shapes[i].setVisible(sheet.isShown());
            shapes[i].setSelected(sheet.isSelected());
	    }
		
		return shapes;
	}
	
	
	@Override
	public SheetController getSsMainControl() {
		return MainApp.getInstance().getMainControl().getSsMainControl();
	}
	
	
	// 获取标准样式
	@Override
	public TextStyle getStandardAttribute() {
		// Created on first request and reused afterwards.
		if(standardAttr == null) {
			standardAttr = new TextStyle();
		}
		return standardAttr;
	}
	
	
	@Override
	public CellValue getTableCellValue(Object value, Token[] words) {
		return SheetRangeUtil.createFormula(value, words);
	}
	
	@Override
	public SheetView getTableSheet(String name) {
		return getSheet(tableSheetVec, name);
	}
	
	@Override
	public Vector<SheetView> getTableSheetVector() {
		return tableSheetVec;
	}
	
	
	// 不兼容的属性
	@Override
	public int getUnCompatibleAttributeWithMSOffice(){
		int result = 0;
		// Bit 2 marks the book-level format. Per sheet, object type 24 sets bit 1 and types 25 to
		// 27 set bit 0x10.
		if(AppSettings.hasFormatFor(parent, 0)) result |= 2;
			int sheetSize = sheetVec.size();
			while(--sheetSize >= 0){
				SheetView sheet = sheetVec.elementAt(sheetSize);
				if (sheet == null) 
					continue;
				DoorsRecord record = sheet.getRecord();
				int[] array = (int[])AuxSheetUtil.getAttribute(record, 77, 1);
				if(array == null) continue;
				Integer integer = (Integer)AuxSheetUtil.getAttribute(record, 78, 1);
				int n = 0;
				// Without a count attribute, n stays 0 and no object of that sheet is checked.
				if(integer != null) n = integer.intValue();
				for(int i = 0; i < n; i++) {
					EditableObject ao = (EditableObject)AuxSheetUtil.getAttribute(record, 49, array[i]);
					if(ao != null && ao.getType() == 24) {
						result |= 1;
					}else if(ao != null && (ao.getType() == 26
							|| ao.getType() == 25 || ao.getType() == 27)) {
						result |= 0x10;
					}
				}
			}
		return result;
	}

	
	@Override
	public boolean getVerticalBarFlag(){
		return getVerticalBarFlag(-1);
	}
	
	/**
	 * 返回是否显示垂直滚动条的标志
	 * @param level	显示的视图级别
	 * @return 是否显示垂直滚动条
	 */
	@Override
	public boolean getVerticalBarFlag(int level){
		boolean scrolling = true;
		ViewSettings vs = getBookViewModel(level);
		SheetView sheet = getSheet();
		// Scrolling stays on when the view settings or the sheet are missing.
		if (vs != null && sheet != null) {
			boolean ct = true; // 图表可编辑时不显示垂直滚动条
			if (sheet.hasChart()) {
				AbstractChart chart = getIApplicationChart(sheet.getId());
				if (chart != null) {
					ct = !chart.canEdit(sheet.getBook().getDoorsSheet(sheet.getId()));
				}
			}		
			scrolling = vs.isVisible() && ct;
		}
		return scrolling;
	}
	
	public int getViewColumnWidth(SheetView sheet, int m, int n) {
		return (sheet != null ? sheet.getColumnWidth(m, n) : 0);
	}

	@Override
	public TextStyle getViewConditionalAttribtue(SheetView sheet, int m,
			int n, TextStyle attr) {
		Vector<RuleEntry> vRule = ConditionalFormatter.collectRules(sheet, m, n, 0);
		// Returns null when no rules apply, even if a non-null attr was passed in. attr is created
		// only once a rule contributes.
		if(vRule != null){
			for(RuleEntry r : vRule) {
				ModelItem item = r.getData();
				int attrID = item.getIndex();
				if(attrID >= 1) {					
					if(attr == null) {
						attr = new TextStyle();
					}
					attr.merge(getLibSet().cellAt(attrID));
				} else {
					// Rules without a library style index contribute only under modes 0 and 1,
					// through a color-scale color. Other modes add nothing.
					if(item.getMode() == 0 || item.getMode() == 1) {
						com.android.a.a.g c = ConditionalFormatter.getColorScaleColor(sheet, m, n, r);
						if (c != null) {
							if(attr == null) {
								attr = new TextStyle();
							}
							attr.setSharedAttr(this, c);
						}
					}
					
				}
			}
			return attr;
		}
		return null;
	}
	
	
	@Override
	public TextStyle getViewPaintAttribtue(SheetView sheet, int m, int n, TextStyle attr) {
		if(attr == null) {
			attr = new TextStyle();
		}
		
		// The caller's attr, or a new one, is modified in place, starting from the default
		// attribute.
		attr.merge(defAttr);

        TextStyle sheetTS = libSet.cellAt(sheet.getCellIndex(m, n));
        TableFunction tf = (TableFunction) sheet.getBook()
                .getFunction(10);
        TextStyle tfTS = null;
        if (tf != null) {
            tfTS = tf.findCellStyle(sheet, m, n);
        }

        if (tfTS != null) { // 优先级：表格式子---普通式子
            // The table style is merged first so the cell's own style overrides it.
            attr.merge(tfTS);
            if (sheetTS != null) {
                attr.merge(sheetTS);
                // 单元格样式带tab标记时，再叠加表格样式
                if (sheetTS.hasTabs && !sheetTS.extraFlagF) {
                    attr.applyOverride(tfTS);
                }
            }
        } else {
            attr.merge(sheetTS);
        }
        return attr;
	}
	
	@Override
	public TextStyle getViewPaintAttribtue(SheetView sheet, int m, int n, boolean unmergerCondition) {
		TextStyle attr;
		boolean isLibAttr = false;

        TableFunction tf = (TableFunction) sheet.getBook().getFunction(
                10);
        TextStyle tfTS = null;
        if (tf != null) {
            tfTS = tf.findCellStyle(sheet, m, n);
        }
        if (tfTS != null) {// 优先级：表格式子---普通式子
            // Clones the default style so that merging the table and cell styles never changes the
            // shared defAttr.
            attr = (TextStyle) defAttr.clone();
            attr.merge(tfTS);

            TextStyle sheetTS = libSet.cellAt(sheet.getCellIndex(m, n));
            if (sheetTS != null) {
                attr.merge(sheetTS);
                // 单元格样式带tab标记时，再叠加表格样式
                if (sheetTS.hasTabs && !sheetTS.extraFlagF) {
                    attr.applyOverride(tfTS);
                }
            }
        } else {
            // Without a table style, the result is the library's shared instance. It is cloned
            // before any conditional rule changes it and returned as is when no rule applies, so
            // callers must not modify it.
            attr = libSet.rowAt(sheet.getCellIndex(m, n));
            isLibAttr = true;
        }

		Vector<RuleEntry> vRule = ConditionalFormatter.collectRules(sheet, m, n, 0);
		if(vRule != null){
			for(RuleEntry r : vRule) {
				ModelItem idx = r.getData();
				int attrID = idx.getIndex();
				if (attrID >= 1) {
					// 属性库中的样式是共享的，修改前先复制一份
					if (isLibAttr) {
						attr = (TextStyle) attr.clone();
					}
					/**
					 * 将条件格式的样式融入到attr中
					 */
					attr.merge(getLibSet().cellAt(attrID));
				} else {
                    if (idx.getMode() == 0 || idx.getMode() == 1) {//颜色标尺渐变,图标渐变
                        com.android.a.a.g c = ConditionalFormatter.getColorScaleColor(sheet, m, n, r);
                        if (c != null) {
    						if(isLibAttr) {
                                attr = (TextStyle) attr.clone();
                            }
    						attr.setSharedAttr(this, c);
    					}
                    }
				}
			}
		}
		return attr;
	}

	public int getViewRowHeight(SheetView sheet, int m, int n) {
		return (sheet != null ? sheet.getRowHeight(m, n) : 0);
	}

	
	@Override
	public SheetView getViewSheet(int level) {
		ViewSettings vs = getBookViewModel(level);
		if(vs != null) {
			return getSheet(vs.getLevel());
		}
		return null;

	}
	
	
	@Override
	public boolean gotoHyperlinkRange(String code, Context context){
		ReferenceHelper refHelper = new ReferenceHelper(this);
		return refHelper.applyReference(code);
	}	

	
	public void gotoRange(String sheetName, int coverType, int index, int col, int row, int entityType){
		ReferenceHelper.locateAndSelect(sheetName, coverType, index, col, row, entityType);
	}
	
	
	@Override
	public boolean hasMSPassword(){
		// Bit 0x80 of bookFlagMask marks a book with an MS password.
		return ((bookFlagMask & 0x80) != 0);
	}
	
	public boolean hasNamedRange(int sheetId, String name){
		if(name == null) return false;
		if(nameVector == null || nameVector.size() == 0) return false;
		
		// Names are trimmed and compared ignoring case. A match counts if the entry is not dirty,
		// or if its count equals sheetId.
		name = name.trim();
		int n = nameVector.size();
		while (n-- > 0) {
			DocumentStore d = nameVector.get(n);
			String s = d.getName();
			if (s.equalsIgnoreCase(name) && !d.isDirty()) {
				return true;
			}
			if (s.equalsIgnoreCase(name) && d.getCount() == sheetId) {
				return true;
			}
		}
		
		return false;
	}

	
	/**
	 * 是否存在项被保护过
	 */
	public boolean hasPassword() {
		if (sheetVec == null) {
			return false;
		}
		for (int i = sheetVec.size() - 1; i >= 0; i--) {
			if (sheetVec.get(i).isPasswordProtected()) {
				return true;
			}
		}
		return false;
	}
	
	
	public boolean hasProtectBookPassWord(){
		int[] lockPwd = (int[])getDoorsUnit(0, 1, 11);
		// Needs an array of at least two entries. A second entry above zero means a book password
		// is set.
		return lockPwd != null && lockPwd[1] > 0;
	}
	
	/**
	 * 隐藏历史修订表
	 */
	public void hideHistorySheet(){
		TrackChanges.clearHistorySheet(this);
	}
		
	
	/**
	 * html内容复制到表格中
	 */
	@Override
	public void htmlToSS(DoorsDocument presetDoc, ClipItem item) {
		CellClipboard.pasteToSheet(presetDoc, item);
	}
	
	
	// 导入Sheet
	@Override
	public int[] importBook(Vector<SheetView> sheetVector, Workbook book, int type) {
		return RowSearch.importSheets(this, sheetVector, book, type);
	}
	
	
	public boolean inPivotArea(int sheetID, int startRow, int startCol, int endRow) {
		return PivotCellUtils.hasPivotInSelection(this, sheetID, startRow, startCol, endRow);
	}
	
	
	public void initAndOpenCalc() {
		// The dependency tree is built before calculation opens. setFCFlag(-1) runs only for MS
		// books.
		buildDependencyTree();
		openCalc();
		if(isMS()) {
			setFCFlag(-1);
		}
	}
	
	@Override
	public void insertColumns(boolean entireRow, boolean shiftRight) {
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入列", false);
		// Runs after insertRange even when that returned null, recording the arguments with a
		// leading 0.
		setECtrlY(this, new Object[]{0, entireRow, shiftRight});
	}
	

	public Edit insertObjectInCell(SheetView sheet, SheetView dsheet, int cellType, int pasteType, EditableObject[] objs){
		return insertObjectInCell(sheet ,dsheet, cellType, pasteType, objs, 0);
	}
	
	public Edit insertObjectInCell(SheetView sheet, SheetView dsheet, int cellType, int pasteType, EditableObject[] objs, int flag){		
		return CellObjectHelper.moveCells(this, sheet, dsheet, cellType ,pasteType, objs, flag);
		
	}
	
	public Edit insertPicture(PivotModel doorsSheet, String path, SheetView sheet, int flag, int index, boolean entireRow, boolean shiftRight) {
		return CellObjectHelper.insertPicture3(doorsSheet, path, sheet, flag, index, entireRow, shiftRight);
	}
	
	
	
	public Edit insertRange(Vector<CellRange> cellRangeVector, boolean entireRow, boolean shiftRight, String title, boolean expectSubTotal){
		if(cellRangeVector == null) {
			return null;
		}
		
		CellRange[] cellRanges = new CellRange[cellRangeVector.size()];
		
		cellRangeVector.toArray(cellRanges);

		// Packs the flags as entireRow<<1 | shiftRight and maps them to the codes canOperate
		// takes: 0→4, 1→2, 2→8, 3→6. For example, entireRow true and shiftRight false gives 2,
		// which becomes 8.
		int dir = ((entireRow ? 1 : 0) << 1 | (shiftRight ? 1 : 0));
		
		if (dir == 0){
			dir = 4;
		} else if (dir == 1){
			dir = 2;
		} else if (dir == 2){
			dir = 8;
		} else if (dir == 3){
			dir = 6;
		}

		// Any non-null result from canOperate cancels the insertion. Nothing changes, no undo is
		// recorded, and null is returned.
		Object errorOperation = canOperate(getSelectSheets(), cellRanges, dir, 0);
		if (errorOperation != null) {
			return null;
		}
		
		String eventData = String.valueOf(entireRow ? '1' : '0');
		
		// Uses insertMode 4 and ignoreRef true, so this path always builds an undo compound.
		Edit edit = insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, expectSubTotal, 4);
	
		// A null title, as the subtotal paths pass, skips undo recording and leaves
		// AutoShapeDefaults untouched.
		if( title != null ) {
			EditUndoHelper.recordRangeEdit(edit, title, getBookName(), getSelectID(), true, false);
			AutoShapeDefaults.reset();
		}
		
		return edit;
		
		
	}
	
	
	/**
	 * Defaults to ignoreRef true and insertMode 4.
	 */
	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, true);
	}

	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal, int insertMode) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, true, insertMode);
	}

	/**
	 * Defaults insertMode to 4, which keeps undo recording on.
	 */
	@Override
	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, boolean entireRow, boolean shiftRight, boolean expectSubTotal, boolean ignoreRef) {
		return insertRange(sheets, cellRangeVector, entireRow, shiftRight, expectSubTotal, ignoreRef, 4);
	}

	public Edit insertRange(SheetView[] sheets, Vector cellRangeVector, 
			boolean entireRow, boolean shiftRight, boolean expectSubTotal, boolean ignoreRef, int insertMode){
		// Here dir stays the raw two-bit value 0 to 3. It is not mapped to the 4/2/8/6 codes
		// before it reaches applyInsert.
		int dir = ((entireRow ? 1 : 0) << 1 | (shiftRight ? 1 : 0));
		CompoundEdit edit = null;
		
		if (sheets == null || cellRangeVector == null) {
			return null;
		}
		
		// The reset flag is switched off for the whole insertion. The finally block restores it
		// even if a step throws.
		boolean flag = getResetFlag();
		resetFlag(false);
		try {
			// Ranges are sorted and merged once. The same vCell feeds the shifter, the move
			// operation, every sheet and the chart undo, so all steps see identical ranges.
			Vector<CellRange> vCell = RangeSorter.sortAndMergeRanges(cellRangeVector, entireRow, shiftRight);
			SheetRangeShifter utility = new SheetRangeShifter(this, sheets, vCell);
			// 只有插入模式含有0x04时才记录撤销信息
			if((insertMode & 4) != 0) {
				edit = new CompoundEdit();
			}
			RangeShiftOperation moveUtil = new RangeShiftOperation(this, sheets, vCell);
			/**
			 * 处理的第一步
			 */
			Edit sheetEdit = moveUtil.createSheetEdit(this);
			if (edit != null) {
				edit.addEdit(sheetEdit);
			}

			// The array dependency edit is taken here, before any sheet is shifted.
			// changeTableAndArray runs only after every sheet has applied the insert.
			MultiSupportEdit mulEdit = new MultiSupportEdit(
					this, getSelectID(), vCell, entireRow, true, shiftRight,0, moveUtil);
			if (edit != null) {
				edit.addEdit(mulEdit.getAddRemoveArraysDep());
			}
			Edit nameEdit;
			// Partial inserts take the delete edit and the undoable shift. Whole-row inserts take
			// the insert edit and the reverse shift. Both branches add two edits in the same
			// order.
			if (!entireRow) {
				nameEdit = utility.buildDeleteEdit(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				nameEdit = moveUtil.createUndoableShift(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				
			} else {
				nameEdit = utility.buildInsertEdit(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
				nameEdit = moveUtil.createReverseShift(true, shiftRight);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
			}
			int sheetSize = sheets.length;
			// Each selected sheet applies the insertion in array order and contributes its own
			// edit.
			for (int i = 0; i < sheetSize; i++) {
				nameEdit = sheets[i].applyInsert(vCell, dir, expectSubTotal, ignoreRef, insertMode);
				if (edit != null) {
					edit.addEdit(nameEdit);
				}
			}
			mulEdit.changeTableAndArray();
			if (edit != null) {
				edit.addEdit(mulEdit);
			}
			nameEdit = moveUtil.shiftRegions(entireRow, true, shiftRight);
			if (edit != null) {
				edit.addEdit(nameEdit);
			}

			ChartRangeUndo chartUndo = new ChartRangeUndo(getBookName(),getSheetID(sheets), vCell, entireRow, true, shiftRight);
			if (edit != null) {
				edit.addEdit(chartUndo);
			}

			// The book is refreshed after every shift, and the compound is closed only afterwards.
			moveUtil.refreshBook(this);
			if (edit != null) {
				edit.addEdit(sheetEdit);
				edit.end();
			}
			mustSave();
			if((insertMode & 0x4000000)== 0){
				String eventData = String.valueOf(entireRow ? '1' :'0');
			}
		} finally {
			resetFlag(flag);
		}
		
		return edit;
	}	
	
	
	@Override
	public void insertRange(boolean entireRow, boolean shiftRight){
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入单元格", false);
		setECtrlY(this, new Object[]{0,entireRow, shiftRight});
	}

	
	/**
	 * Passes a null title, so no undo entry is recorded, and sets expectSubTotal to true.
	 */
	public void insertRangeForSubtotal(Vector cellRange, boolean entireRow, boolean shiftRight) {
		insertRange(cellRange, entireRow, shiftRight, null, true);
	}

	
	public void insertRangeForSubtotal(boolean entireRow, boolean shiftRight) {
		insertRange(getSelectVector(), entireRow, shiftRight, null, true);
	}
	
	
	/**
	 * Takes the defaults ignoreRef true and insertMode 4. The returned edit is not recorded under
	 * a title here.
	 */
	public Edit insertRangeWithUndo(boolean entireRow, boolean shiftRight,
			Vector cellRangeVector) {
		return insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, false);
	}
	
	
	public Edit insertRangeWithUndo(boolean entireRow, boolean shiftRight,
			Vector cellRangeVector, boolean auto) {
		return insertRange(getSelectSheets(), cellRangeVector, entireRow, shiftRight, auto);
	}
	
	
	@Override
	public void insertRows(boolean entireRow, boolean shiftRight){
		Vector<CellRange> tagVec = getSelectVector();
		insertRange(tagVec, entireRow, shiftRight, "插入行", false);
		setECtrlY(this, new Object[]{0, entireRow, shiftRight});
	}
	
	
	@Override
	public boolean is1904DateSystem(){
		return AppSettings.isRecalcOnChange(parent);
	}
	
	
	@Override
	public boolean isAutoShapeHide(){
		return autoShapeHide;
	}
	
	
	@Override
	public boolean isBackground(){
		return parent.isBackgroundEnabled();
	}
	
	
	@Override
	public boolean isBookProtect(){
		return false;
	}
	
	
	public boolean isCanReview(ViewState state, int startRow, int endRow, int startCol, CellRange[] cellRanges){
		return TrackChanges.isMatchingTrack(this, state, startRow, endRow, startCol, cellRanges);
	}
	
	
	@Override
	public int isCellLockOrHidden(SheetView sheet, int firstRow, int lastRow,
			int firstCol, int lastCol) {
		return SheetRangeHelper.getCellSpanMode(sheet, firstRow, lastRow, firstCol, lastCol);
	}
	
	
	/**
	 * 是否按显示值设置精度
	 */
	@Override
	public boolean isCellPrecision() {
		return isCellPrecision;
	}
	
}
