/*
 * Models a rectangular block of cells in one workbook sheet, addressed by book name, sheet index
 * and start and end rows and columns, so the block can be embedded, sized, drawn and saved as a
 * document object. The workbook is found by passing the book name to DocumentRegistry. If it is
 * not found when the object is built, getSheet and paint retry the lookup. Once bound, the object
 * registers itself as a table listener, so data events clear its cached sizes. Display options are
 * short-valued attributes in cellData, read with getAttribute and written with setAttribute, and
 * most setters then call clearCache. computeWidth and computeHeight cache one result for scale 1
 * and one for the last other scale; the save hooks blank a self-referencing book name and restore
 * it afterwards.
 */
package emo.ss.model.data;

import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.android.a.a.p;
import com.android.a.a.x;
import com.android.a.a.ae;
import com.android.a.a.d.n;

import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.CellAttribute;
import emo.book.model.DataEvent;
import emo.book.model.FunctionHandler;
import emo.book.model.RangeRenderable;
import emo.book.model.SheetView;
import emo.book.model.SheetViewport;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.CellTextInfos;
import emo.commonkit.format.CellFormatInfo;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import emo.editor.control.ContentObject;
import app.doors.DefaultAttrs;
import app.doors.Disposable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import app.doors.RangeListener;
import emo.doors.codec.ArrayCodec;
import emo.doors.codec.ByteBuf;
import emo.doors.object.NamedDoorsObject;
import emo.resource.icon.IconStrings;
import emo.ss.cellref.ReferenceHelper;
import emo.ss.formula.FormulaFormatter;
import emo.ss.layout.LayoutUtil;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.link.CellRangeLink;
import emo.ss.i.render.PreviewRenderer;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.PasteLinkUtil;

/**
 * One object serves as content object, table listener, document object, editor, renderable and
 * sheet viewport for the range. The reference is held in sheetIndex and the four row and column
 * bounds, which start at -1 until a constructor or setter fills them.
 */
public class RangeObject implements Disposable, ContentObject, RangeListener, DoorsObject, SolidObjectEditor,
	RangeRenderable, FunctionHandler, SheetViewport, emo.book.model.CompoundValue{
	
	/**
	 * 操作的表格
	 */
	private transient  Workbook table;
	
	/**
	 * 串行化属性数据
	 */
	private short[] 	cellData;
	
	/**
	 * 所在表的编号
	 */
	private int sheetIndex = -1;
	
	/**
	 * 起始行
	 */
	private int startRow = -1;
	
	/**
	 * 起始列
	 */
	private int startColumn = -1;
	
	/**
	 * 结束行
	 */
	private int endRow = -1;
	
	/**
	 * 结束列
	 */
	private int endColumn = -1;
	
	/**
	 * 单元格数据
	 */
	private transient char[][] cellText;
	
	/**
	 * Set through setSolidObject, which casts to EditableObject, so an object of another type
	 * fails at that cast; getSolidObject returns it as stored.
	 */
	private transient EditableObject solidObject;
	/**
	 * 缓存的宽度和高度
	 */
	private transient float scaledHeight 	= 10;
	/**
	 * Width computed at the last scale other than 1; valid while widthScale equals that scale.
	 */
	private transient float scaledWidth 	= 10;
	/**
	 * Height computed at scale 1; returned while heightUnitScale is non-zero.
	 */
	private transient float unitHeight 	= 10;
	/**
	 * Width computed at scale 1; returned while widthUnitScale is non-zero.
	 */
	private transient float unitWidth 		= 10;
	
	/**
	 * 缓存对应的比例
	 */
	private transient float widthScale		= 0;
	/**
	 * Scale that scaledHeight belongs to; 0 means no scaled height is cached, and clearCache sets
	 * it back to 0.
	 */
	private transient float heightScale	= 0;
	/**
	 * Becomes 1 once unitWidth has been computed; 0 means unitWidth must be recomputed.
	 */
	private transient float widthUnitScale	= 0;
	/**
	 * Becomes 1 once unitHeight has been computed; 0 means unitHeight must be recomputed.
	 */
	private transient float heightUnitScale= 0;
	/**
	 * Stays true unless the five-int constructor clears it. setBookName moves the table listener
	 * between workbooks only while this is true.
	 */
	private transient boolean constructing = true;
	/**
	 * Set while the range is rendered for print or share output rather than on screen.
	 */
	private transient boolean printMode;
	
	/**
	 * 引用名字
	 */
	private String bookName;
	
	/**
	 * 保存前的文档名
	 */
	private transient String oldBookName;
	
	/**
	 * 前景色,背景色和边框线颜色
	 */
	private transient int fontColor 		= -1;
	/**
	 * Starts at -1 and changes only through setFillColor; clearCache leaves the font and fill
	 * colours alone.
	 */
	private transient int fillColor 		= -1;
	/**
	 * Reset to -1 by clearCache together with the diagonal and four side border colours below.
	 */
	private transient int borderColor 	= -1;
	/**
	 * Like the other side colours, changed only by its setter and by clearCache.
	 */
	private transient int diagonalBorder 	= -1;
	private transient int rightBorder 	= -1;
	private transient int leftBorder 		= -1;
	private transient int bottomBorder 	= -1;
	private transient int topBorder 		= -1;
	
	/**
	 * 更新状态
	 */
	private transient boolean updating;
	
	/**
	 * 选中状态
	 */
	private transient boolean selected;
	
	/**
	 * 是否包含标题
	 */
	private transient boolean includeBorder;
	/**
	 * 是否固定尺寸
	 */
	private transient boolean fixedSize;
	/**
	 * 是否已附加
	 */
	private transient boolean attached;
	
	/**
	 * 计算尺寸时附加的行范围和列范围
	 */
	private transient int marginLeft 	= -1;
	/**
	 * Together with marginLeft, bounds the extra rows that computeHeight and computeHeightPx add.
	 * The end row used is the smaller of this value and startRow.
	 */
	private transient int marginRight 	= -1;
	/**
	 * First column of the extra column range that computeWidth and computeWidthPx add. It is used
	 * only when it is 0 or more and lies before startColumn.
	 */
	private transient int marginTop 	= -1;
	/**
	 * End column of that extra range; startColumn is used instead when this value is larger.
	 */
	private transient int marginBottom 	= -1;
	
	/**
	 * Rect缓存
	 */
	private transient int cachedHeight = 10;
	/**
	 * Last rounded width from computeWidth or computeWidthPx. Both return it unchanged while the
	 * sheet cannot be resolved, so the initial 10 is returned before any sheet is found.
	 */
	private transient int cachedWidth 	= 10;
	
	/**
	 * 行数
	 */
	private transient int rowCount;
	
	/**
	 * Set by setLinkHandler. When non-null, paint reloads the sheet index, bounds and book name
	 * from it before drawing.
	 */
	private transient CellRangeLink sheetLink;
	
	private transient int extraIndex = -1;

	/**
	 * Aux sheet entry (slot 96) holding the range as it was before a paste link rewrote it;
	 * Integer.MAX_VALUE while no entry is made (PasteLinkRange makes it once).
	 */
	private int infoIndex = Integer.MAX_VALUE;
	
	/*********************************************************************************/
	
	/**
	 * 构造方法
	 */
	public RangeObject(){
		
	}
	
	/**
	 * 构造一个区域引用对象
	 * @param bookName 			文档名字
	 * @param sheetIndex 		所在sheet位置
	 * @param sRow 				起始行
	 * @param sCol			     起始列
	 * @param eRow 				终止行
	 * @param eCol 				终止列
	 */
	public RangeObject(String bookName, int sheetIndex, int sRow, int sCol, int eRow, int eCol) {
	    this.bookName =bookName;
	    this.sheetIndex =sheetIndex;
	    this.startRow=sRow;
	    this.startColumn=sCol;
	    this.endRow = eRow;
	    this.endColumn =eCol;
	    //设置其他文档对象指针
		DoorsDocument doc = DocumentRegistry.findBinder(bookName);
		// When no document is open under the name, table stays null and no listener is added;
		// getSheet and paint retry the lookup later.
		if(doc != null) {
			table = doc.getWorkBook();
		}
		if(table!=null){
			table.addTableModelListener(this);
		}
	  }
	
	/**
	 * @param sheetIndex
	 * @param sRow
	 * @param sCol
	 * @param eRow
	 * @param eCol
	 */
	public RangeObject(int sheetIndex, int sRow, int sCol, int eRow, int eCol) {
		this.sheetIndex =sheetIndex;
	    this.startRow=sRow;
	    this.startColumn=sCol;
	    this.endRow = eRow;
	    this.endColumn =eCol;
	    // No book name or workbook is bound here. Clearing constructing afterwards means later
	    // setBookName calls change table without adding or removing the listener.
	    attached = true;
	    setBold(true);
	    constructing = false;
	}
	
	
	public RangeObject(NamedDoorsObject nameObj) {
		// Defaults passed on: no spacing or pixel sizes, not italic, bold, scale 1 on all three
		// scale attributes, alignment 0 and wrap on.
		this(nameObj, 0, 0, 0, 0, false, true, 1, 1, 1, 0, true);
	}
	/**
	 * 根据名称对象构造一个区域引用对象
	 * @param nameObj 			名称对象
	 */
	public RangeObject(NamedDoorsObject nameObj, int spaceTop, int spaceBottom, int narrowRow, int torrentColumn,
			boolean incline, boolean bold, float outLayer, float lineHeight, float glyphHeight, int properGravity,
			boolean lfOnly) {
		
		// The label, when present, is prefixed to the text; for example, label "A" and text "B"
		// give the book name "AB".
		this.bookName = (nameObj.getLabel()!=null) ? nameObj.getLabel().concat(nameObj.getText()) : nameObj.getText();
		//设置其他文档对象指针
		DoorsDocument doc = DocumentRegistry.findBinder(bookName);
		if(doc != null) {
			table = doc.getWorkBook();
		}
	    this.sheetIndex =nameObj.getSheetIndex();
	    this.startRow=nameObj.getStartRow();
	    this.startColumn = nameObj.getStartColumn();
	    this.endRow = nameObj.getEndRow();
	    this.endColumn = nameObj.getEndColumn();
	    if(table!=null){
			table.addTableModelListener(this);
		}
	    
	    // spaceTop and spaceBottom go to setLineHeight and setLineWidth, which clamp them to 0..2;
	    // negative pixel sizes become 0 in the next two setters.
	    setLineHeight(spaceTop);
	    setLineWidth(spaceBottom);
	    setRowHeightPx(narrowRow);
	    setColumnWidthPx(torrentColumn);
	    setItalic(incline);
	    setBold(bold);
	    setScale(outLayer);
	    setScaleX(lineHeight);
	    setScaleY(glyphHeight);
	    setAlignment(properGravity);
	    setWrapText(lfOnly);
	  }
	
	/****************************************************************/
	/**
	 * 获取解析后的引用名
	 * @return bookName 文档名字
	 */
	@Override
	public String getResolvedBookName() {
		// Returns null while no workbook is bound, whereas getBookName falls back to the stored
		// name.
		return table != null ? table.getBookName() : null;
	}

	/**
	 * 获取行数
	 * @return rowCount 行数
	 */
	@Override
	public int getRowCount() {
		return rowCount;
	}
	
	/**
	 * 获取选中状态
	 * @return true or false
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	/** Marks the range as rendered for print or share output. */
	public void setPrintMode(boolean printMode) {
		this.printMode = printMode;
	}

	/** A range rendered for print or share output counts as a preview for the object painters. */
	@Override
	public boolean isPreviewMode() {
		// choice: preview mode is the print mode that setPrintMode sets
		return printMode;
	}

	/**
	 * 获取是否包含标题
	 * @return true or false
	 */
	@Override
	public boolean isIncludeBorder() {
		return includeBorder;
	}

	@Override
	public int getMarginLeft() {
		return marginLeft;
	}

	@Override
	public int getMarginRight() {
		return marginRight;
	}

	@Override
	public int getMarginTop() {
		return marginTop;
	}

	@Override
	public int getMarginBottom() {
		return marginBottom;
	}

	/**
	 * 获取前景色
	 */
	@Override
	public int getFontColor() {
		return fontColor;
	}

	/**
	 * 获取背景色
	 */
	@Override
	public int getFillColor() {
		return fillColor;
	}

	/**
	 * 获取边框颜色
	 */
	@Override
	public int getBorderColor() {
		return borderColor;
	}

	/**
	 * 获取对角线边框颜色
	 */
	@Override
	public int getDiagonalBorder() {
		return diagonalBorder;
	}

	/**
	 * 获取右边框颜色
	 */
	@Override
	public int getRightBorder() {
		return rightBorder;
	}

	/**
	 * 获取左边框颜色
	 */
	@Override
	public int getLeftBorder() {
		return leftBorder;
	}

	/**
	 * 获取下边框颜色
	 */
	@Override
	public int getBottomBorder() {
		return bottomBorder;
	}

	/**
	 * 获取上边框颜色
	 */
	@Override
	public int getTopBorder() {
		return topBorder;
	}

	/**
	 * 是否固定尺寸
	 */
	@Override
	public boolean isFixedSize() {
		return fixedSize;
	}

	/**
	 * 获取单元格数据
	 */
	@Override
	public char[][] getCellText() {
		return cellText;
	}

	/** The cell text as a grid of characters, the same array as getCellText. */
	@Override
	public char[][] getGrid() {
		return getCellText();
	}

	/**
	 * 是否是文本
	 */
	@Override
	public boolean isTextMode() {
		int attr = getAttribute(16648);
		// Reads bit 0x01 of attribute 16648; it returns false when the attribute is not set,
		// meaning isValidIndex rejects the stored value.
		return CellTextUtil.isValidIndex(attr) && (attr & 0x01) != 0;
	}

	/** The name isTextMode goes by at the layout's text-overflow check. */
	public boolean isText() { return isTextMode(); }
	
	/**
	 * 获取描述信息
	 * @return 描述信息
	 */
	public String getDescription() {
		// For rows 2..5 and columns 1..3 this gives "Range[4R x 3C]".
		return "Range["+ ( endRow-startRow+1 ) + "R" + " x "+ (endColumn-startColumn+1)+ 'C' + ']';
	}

	/**
	 * 清除缓存的比例和边框颜色
	 */
	public void clearCache() {
		// While updating is true, nothing is cleared. Zeroing the four scale fields forces the
		// next computeWidth or computeHeight call to recompute instead of returning a cached
		// float.
		if (!updating) {
			//清空范围框大小的缓存
			this.widthScale = 0;
			this.heightScale = 0;
			this.widthUnitScale = 0;
			this.heightUnitScale = 0;
			
			this.borderColor = -1;
			this.diagonalBorder = -1;
			this.rightBorder = -1;
			this.leftBorder = -1;
			this.bottomBorder = -1;
			this.topBorder = -1;
		}
	}


	/**
	 * 获取链接对象
	 */
	public CellRangeLink getSheetLink() {
		return sheetLink;
	}

	/**
	 * 获取图片
	 */
	public com.android.a.a.x toImage() {
		return PreviewRenderer.renderToImage(this);
	}


	/**
	 * 获取起始行
	 * @return startRow 起始行
	 */
	@Override
	public int getStartRow() {
		return startRow;
	}
	
	/**
	 * 生成一个新的SheetViewport对象
	 */
	@Override
	public SheetViewport clipRange(int exclude, int pos, boolean ignoreHidden) {
		return PreviewRenderer.clipRange(this, exclude, pos, ignoreHidden);
	}
	
	/***
	 * 设置比例
	 * @param value 比例因子
	 */
	@Override
	public void setScale(float value) {
		// The scale is stored as a rounded integer percent: 0.336 gives 33.6 + 0.5 = 34.1, stored
		// as 34, and getScale reads it back as 0.34.
		setAttribute(16259, (int)(value * 100.0f + 0.5));
		clearCache();
	}
	
	/***
	 * 设置起始行
	 * @param sRow 起始行
	 */
	@Override
	public void setStartRow(int sRow) {
		this.startRow=sRow;
		clearCache();
	}
	
	/***
	 * 设置属性
	 * @param pos 属性键
	 * @param value 属性值
	 */
	@Override
	public void setAttribute(int pos, int value) {
		// cellData is replaced by whatever array copyShortRange returns. This method does not
		// clear the cache, so setters whose attribute affects size call clearCache afterwards.
		cellData = CellTextUtil.copyShortRange(cellData, pos, value);
	}
	
	/**
	 * Has no effect for a range.
	 */
	@Override
	public void setHostView(View v) {
	}
	
	/**
	 * 绘制区域
	 * @param book 表格
	 * @param canvas 绘图面板
	 * @param g 绘图对象
	 * @param r 边界
	 * @param ss 是否选中
	 * @param tmpHSpace 缩放因子
	 */
	@Override
	public void drawScaled(Workbook book, Canvas canvas, com.android.a.a.p g, com.android.a.a.ae r, boolean ss, float tmpHSpace) {
		// The canvas argument is not passed on; drawing goes through g and r only.
		PreviewRenderer.drawRangeScaled(book, g, r, this, ss, tmpHSpace);
	}
	
	@Override
	public void drawWithFlags(Workbook book, Canvas canvas, com.android.a.a.p g, com.android.a.a.ae r, boolean ss, float a, float b, int flags) {
		PreviewRenderer.drawRangeWithFlags(book, g, r, this, ss, a, b, flags);
	}

	@Override
	public void onWorkbookReplaced(Workbook oldModel, Workbook newModel, int oldIndex, int newIndex) {
		// The listener moves from the old workbook to the new one, and the new book name is taken,
		// only when this range is bound to oldModel.
		if (oldModel == table && newModel != null) {
            // If oldModel and table are both null and newModel is not, the method returns here,
            // before the sheet index remap below.
            if (table == null)
                return;

            table.removeTableModelListener(this);
            table = newModel;
            table.addTableModelListener(this);
            bookName = table.getBookName();
        }
        // Apart from that early return, the sheet index is remapped whether or not the workbook
        // matched: an oldIndex equal to sheetIndex becomes newIndex.
        if (oldIndex == sheetIndex)
            sheetIndex = newIndex;
	}

	@Override
	public void dataChanged(DataEvent e) {
		long id = e.getType();
		// Any bit from 0x4 up to 0x2000 clears the cache; a type carrying only 0x1 or 0x2, or only
		// higher bits, leaves it. For example, type 0x3 does nothing and type 0x6 clears.
		if ((id & 0x4L) != 0L 
				|| (id & 0x8L) != 0L 
				|| (id & 0x10L) != 0L 
				|| (id & 0x20L) != 0L 
				|| (id & 0x40L) != 0L 
				|| (id & 0x80L) != 0L 
				|| (id & 0x100L) != 0L 
				|| (id & 0x200L) != 0L 
				|| (id & 0x400L) != 0L 
				|| (id & 0x800L) != 0L
				|| (id & 0x1000L) != 0L 
				|| (id & 0x2000L) != 0L) {
			clearCache();
		}
	}

	/** The workbook's table events (registered through addTableModelListener) go to dataChanged. */
	@Override
	public void onTableChanged(DataEvent e) {
		dataChanged(e);
	}

	/** After the source changes: the cached sizes and border colour are dropped, as dataChanged does. */
	@Override
	public void refresh() {
		clearCache(); // choice: a refresh is the cache drop of a data change
	}

	@Override
	public void setLinkHandler(LinkHandler link) {
		// Any other handler type is ignored, and the previous sheetLink stays. The workbook is
		// rebound from the link's book name, but no listener is added here.
		if (link instanceof CellRangeLink) {
			sheetLink = (CellRangeLink) link;
			bookName = sheetLink.getBookName();
			table = DocumentRegistry.findBinder(bookName).getWorkBook();
		}
	}

	/**
	 * 设置引用的文档名
	 * @param book 绑定的文档名
	 */
	@Override
	public void setBookName(String book) {
        // If no document is open under the new name, table becomes null. The listener is moved
        // only while constructing is true, and the cache is cleared in every case.
        bookName = book;
        DoorsDocument doc = DocumentRegistry.findBinder(book);
        if(constructing && table!=null){
			table.removeTableModelListener(this);
		}
        table = doc != null ? doc.getWorkBook() : null;
        if(constructing && table!=null){
			table.addTableModelListener(this);
		}
        clearCache();
	}


	@Override
	public void setIncludeBorder(boolean flag) {
		includeBorder = flag;
		clearCache();
	}


	@Override
	public void adjustAfterOpen(DoorsRecord dr, int mode, int first) {
        DoorsDocument doc = DocumentRegistry.findBinder(bookName);
        // An empty book name is what adjustBeforeSave writes for a range pointing at its own
        // document, so the opened record's document is used instead of a registry lookup.
        if (bookName != null && bookName.equals("")) {
            doc = dr.getDocument();
        }
        if (doc != null) {
        	table = doc.getWorkBook();
            if(table!=null){
				table.addTableModelListener(this);
			}
            // The stored name becomes the bound document's real name, replacing "" or the
            // looked-up name.
            bookName = doc.getDocName();
        }

	}


	@Override
	public void adjustAfterSave(DoorsRecord dr, int mode, int first) {
        // During save-as, the name kept in oldBookName by adjustBeforeSave is restored.
        if (dr != null && dr.getDocument() != null && dr.getDocument().getLinkManager() != null) {
            if (dr.getDocument().getLinkManager().isSavingAs()) {
                bookName = oldBookName;
            }
        }
        // If the restored name is the empty self-reference, it becomes the current document's name
        // again.
        if ("".equals(bookName) && dr != null && dr.getDocument() != null) {
            bookName = dr.getDocument().getDocName();
        }
	}


	@Override
	public void adjustBeforeSave(DoorsRecord dr, int mode, int first) {
		// Order matters: the live workbook name is taken first, then blanked if it equals the
		// saving document's name. The saved copy therefore refers to its own file by "".
		if (table != null) {
			bookName = table.getBookName();
		}
        if (dr != null && dr.getDocument() != null && dr.getDocument().getDocName().equals(bookName)) {
            bookName = "";
        }
        if (dr != null && dr.getDocument() != null && dr.getDocument().getLinkManager() != null) {
            if (dr.getDocument().getLinkManager().isSavingAs()) {
                // During save-as the possibly blanked name is kept, then the range is registered
                // with the link manager; adjustAfterSave reads oldBookName back.
                oldBookName = bookName;
                PasteLinkUtil.registerLink(this, dr.getDocument().getLinkManager());
            }
        }
	}
	
	/**
	 * 获取终止行
	 * @return endRow 终止行
	 */
	@Override
	public int getEndRow() {
		return endRow;
	}
	
	/**
	 * 生成一个新的SheetViewport对象
	 * @param first 起始行或列
	 * @param last 结束行或列
	 */
	@Override
	public SheetViewport subRange(int first, int last) {
		return PreviewRenderer.subRange(this, first, last);
	}


	@Override
	public void setScaleX(float b) {
		setAttribute(16257, (int)(b * 100.0f + 0.5));
		clearCache();
	}
	
	@Override
	public void setLineWidth(int hAlign) {
		// The value is clamped to 0..2, so 5 is stored as 2 and -1 as 0.
		if (hAlign < 0)
            hAlign = 0;
        else if (hAlign > 2)
            hAlign = 2;
		setAttribute(16252, hAlign);
        clearCache();
	}
	
	@Override
	public void setTextMode(boolean b) {
        // An unset attribute counts as 0. Setting ORs in 0x01; clearing ANDs with 0xfe, which also
        // drops any bits above the low byte. Unlike most setters, the cache is not cleared.
        int attr = getAttribute(16648);
        if (!CellTextUtil.isValidIndex(attr))
            attr = 0;
        setAttribute(16648, b ? attr | 0x01 : attr & 0xfe);
	}


	@Override
	public void beginEdit(ViewGroup container, float x, float y, float width, float height, double scaleX, float scaleY) {
	}

	@Override
	public boolean canEdit() {
		// A range is never edited in place, so beginEdit and stopEdit do nothing.
		return false;
	}

	/**
	 * 获取起始列
	 * @return startColumn 起始列
	 */
	@Override
	public int getStartColumn() {
		return startColumn ;
	}
	
	@Override
	public void setScaleY(float c) {
		setAttribute(16258, (int)(c * 100.0f + 0.5));
		clearCache();
	}
	
	@Override
	public void setLineHeight(int value) {
		// The value is clamped to 0..2 before it is stored under attribute 16253.
		if (value < 0)
            value = 0;
        else if (value > 2)
            value = 2;
        setAttribute(16253, value);
        clearCache();
	}
	
	public void setSelected(boolean b) {
		selected = b;
	}
	
	@Override
	public void clear(DoorsRecord dr, int objectIndex, int contentType) {
		// References in the attribute data are dropped first, then dispose unregisters the
		// listener and unbinds the workbook.
		CellRangeUtils.clearRefs(cellData, dr, contentType);
		dispose();
	}

	/**
	 * 复制改变置当前文档和sheet
	 * @param dr 源文档
	 * @param src_sheet_n 源文档的表编号
	 * @param dest 目标文档
	 * @param dest_sheet_n 目标文档的表编号
	 * @param n 复制或移动
	 * @return 复制后的对象
	 */
	@Override
	public DoorsObject clone(DoorsRecord dr, int src_sheet_n, DoorsRecord dest, int dest_sheet_n, int n) {
		try {
			// super.clone gives a shallow copy that shares table. The copy gets attribute data
			// adjusted for the destination, and it is registered as a listener only when the
			// workbook has a parent. Any exception yields null.
			RangeObject io = (RangeObject)super.clone();
			io.cellData = CellRangeUtils.adjustRefs(cellData, dr, dest, n);
			io.clearCache();
			if (io.table != null && io.table.getParent() != null) {
				io.table.addTableModelListener(io);
			}
			return io;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public Object clone() {
	 try {
		  // Unlike the record-aware clone, this copy registers whenever a workbook is bound.
		  // cellData.clone gives it its own array.
		  RangeObject io = (RangeObject)super.clone();
		  io.clearCache();
		  io.cellData = cellData.clone();
		  if (io.table != null) {
			  io.table.addTableModelListener(io);
		  }
		  return io;
	  } catch (Exception e) {
		  return null;
	  }
	}


	@Override
	public float computeWidth(float m) {
		// Without a resolvable sheet, the last rounded width is returned.
		SheetView sheet = getSheet();
		if (sheet == null) {
			return cachedWidth;
		}
		
		if (sheet.isChartSheet()) {
			// Chart sheets use the drawing area instead, and nothing is cached. A width of 200 at
			// m 1.5 gives (int)(300 + 0.5) - 3 = 297.
			return table != null ? (int)(table.getSheet(sheetIndex).getDrawingArea().getWidth()*m+0.5)-3 : 0;
		}
		
		// 缓存有效时直接返回
		if((widthUnitScale != 0 || m != 1) && (widthScale != 0 || m == 1) && (widthScale == m || m == 1)){
			return m == widthUnitScale ? unitWidth : scaledWidth;
		}
		
	    if (m != 1) {
	    	widthScale = m;
	    } else {
	    	widthUnitScale = m;
	    }
        // The base width of the range is computed first, and the row header width is added when
        // includeBorder is set.
        float width = LayoutUtil.getRangeWidth(sheet,startRow, startColumn, endRow, endColumn, m);
        if(includeBorder){
        	width += LayoutUtil.getRowHeaderWidth(sheet.getHeader(), endRow, m);
        }
        
        /*if no sheetColumn hide but startColumn hide*/
        int col = startColumn;
        // When marginTop is a column before startColumn, the width of columns marginTop up to
        // min(marginBottom, startColumn) is added over rows 0 to min(maxRow, 1048575). The scan
        // below then starts at marginTop.
        if(marginTop >= 0 && marginTop < startColumn ){
        	int maxRow = sheet.getMaxRow();
        	int renderEndRow = maxRow > 1048575 ? 1048575 : maxRow;
        	int renderEndColumn = marginBottom <= startColumn ? marginBottom : startColumn;
			width += LayoutUtil.getRangeWidth(sheet, 0, marginTop, renderEndRow, renderEndColumn, m);
			col = marginTop;
        }
        // The loop has an empty body and moves col forward while isColumnVisible holds, stopping
        // at the first column it rejects or at MAX_COLUMN.
        for(; sheet.isColumnVisible(col) && col<DefaultAttrs.MAX_COLUMN; col++){
		}
        // Each extra span is rounded with Math.round before it is added to the float width.
        width += Math.round(LayoutUtil.getMergeSpan(sheet, startRow, endRow, col));
        width += Math.round(LayoutUtil.getRowSpan(sheet, startRow, endRow, endColumn));
		
		// The unrounded float goes to unitWidth or scaledWidth depending on m; the rounded int
		// goes to cachedWidth for the no-sheet fallback.
		int nWidth  = (int)(width+0.5);
		if (m != 1) {
			scaledWidth = width;
		} else {
			unitWidth = width; 
		}
		cachedWidth = nWidth;
		return m == widthUnitScale ? unitWidth : scaledWidth;
	}
	
	@Override
	public int getEndColumn() {
		return endColumn;
	}
	
	@Override
	public void setRowHeightPx(int hAlign) {
		// Negative values are stored as 0.
		setAttribute(16254, hAlign < 0 ? 0 : hAlign);
		clearCache();
	}
	
	@Override
	public void setBold(boolean b) {
		// Bold is bit 0x02 of attribute 16251, which it shares with wrap (0x01) and italic (0x04);
		// an unset attribute counts as 0.
		int attr = getAttribute(16251);
		if (!CellTextUtil.isValidIndex(attr))
			attr = 0;
        setAttribute(16251, b ? attr | 0x02 : attr & 0xfd);
        clearCache();
	}

	@Override
	public void dispose() {
		// After unregistering, all shared sheet layouts are disposed when the main control reports
		// state 0. Nulling table lets getSheet rebind by name on the next use.
		if(table!=null){
			table.removeTableModelListener(this);
			//在关闭文档的时候回收内存
			if(table.getSsMainControl()!=null&&table.getSsMainControl().getState()==0){
				SheetLayoutUtil.disposeAll();
			}
			table = null;
		}
	}

	@Override
	public float computeHeight(float m) {
		// Mirrors computeWidth for rows, with its own cache fields heightScale, heightUnitScale,
		// unitHeight and scaledHeight.
		SheetView sheet = getSheet();
		if (sheet == null) {
			return cachedHeight;
		}
		
		if (sheet.isChartSheet()) {
			return table != null ? (int)(table.getSheet(sheetIndex).getDrawingArea().getHeight()*m+0.5)-3 : 0;
		}
		
		// 缓存有效时直接返回
		if((heightUnitScale != 0 || m != 1) && (heightScale != 0 || m == 1) && (heightScale == m || m == 1)){
			return m == heightUnitScale ? unitHeight : scaledHeight;
		}
		
	    if (m != 1) {
	    	heightScale = m;
	    } else {
	    	heightUnitScale = m;
	    }
        float height = LayoutUtil.getRangeHeight(sheet,startRow, startColumn, endRow, endColumn, m);
        
        if(includeBorder){
        	height += LayoutUtil.scaledRowHeight(sheet.getHeader(), m);
        }
        /*if no sheetRow hide but startRow hide*/
        int row = startRow;
        // When marginLeft is a row before startRow, rows marginLeft up to min(marginRight,
        // startRow) are added over columns 0 to min(maxColumn, 16383), and the scan starts there.
        if(marginLeft >= 0 && marginLeft < startRow ){
        	int maxColumn = sheet.getMaxColumn();
			int renderEndRow =  marginRight <= startRow ? marginRight : startRow;
			int renderEndColumn = maxColumn > 16383 ? 16383 : maxColumn;
			height += LayoutUtil.getRangeHeight(sheet, marginLeft, 0, renderEndRow, renderEndColumn, m);
			row = marginLeft;
        }
        // The loop has an empty body and moves row forward while isRowHidden reports the row
        // hidden, stopping at the first shown row or at MAX_ROW.
        for(;sheet.isRowHidden(row) && row<DefaultAttrs.MAX_ROW; row++){
		}
        height += Math.round(LayoutUtil.getColumnSpan(sheet, startColumn,endColumn, row));
        height += Math.round(LayoutUtil.getRowSpanCount(sheet, startColumn, endColumn, endRow));
		
		int nHeight = (int)(height+0.5);
		if (m != 1) {
			scaledHeight = height;
		} else {
			unitHeight = height; 
		}
		cachedHeight = nHeight;
		
		return m == heightUnitScale ? unitHeight : scaledHeight;
	}

	@Override
	public SheetView getSheet() {
		// The workbook is bound lazily by book name, and each successful bind registers the
		// listener. The method returns null while no document is open under that name.
		if (table == null) {
			DoorsDocument doc = DocumentRegistry.findBinder(bookName);
			table = (doc == null) ? null : doc.getWorkBook();
			if (table == null) {
				return null;
			} else {
				table.addTableModelListener(this);
	        }
		}
		return table.getSheet(sheetIndex);
	}
	
	@Override
	public void setColumnWidthPx(int vAlign) {
		// Negative values are stored as 0.
		setAttribute(16255, vAlign < 0 ? 0 : vAlign);
        clearCache();
	}
	
	@Override
	public void setItalic(boolean b) {
        // Italic is bit 0x04 of attribute 16251; masking with 0xfb clears it.
        int attr = getAttribute(16251);
        if (!CellTextUtil.isValidIndex(attr))
            attr = 0;
        setAttribute(16251, b ? attr | 0x04 : attr & 0xfb);
        clearCache();
	}

	/**
	 * 获取显示高度，对齐方式为1或3时宽高互换
	 */
	@Override
	public float getDisplayHeight(float dpi) {
		// The scale is getScale when the bold bit is set, otherwise getScaleY, times dpi. With
		// bold set, scale 1.5 and dpi 2, rScale is 3.0: alignment 0 calls computeHeight(3.0), and
		// alignment 1 or 3 calls computeWidth(3.0).
		float scaleY = getScaleY();
		float rScale = (isBold() ? getScale() : scaleY) * dpi;
		if (getAlignment() != 1 && getAlignment() != 3) {
			if (fixedSize) {
				// The fixed-size branch scales the drawing area by dpi alone, not by rScale.
				return table == null ? 0 : (int)(table.getSheet(sheetIndex).getDrawingArea().getHeight()*dpi+0.5)-3;
			}
			return computeHeight(rScale);
		}
		return computeWidth(rScale);
	}

	@Override
	public String getBookName() {
		// The live workbook name wins only when the workbook has a parent; otherwise the stored
		// name, possibly "" after adjustBeforeSave, is returned.
		if(table!=null&& table.getParent() != null) {
			return table.getBookName();
		}else {
			return bookName;
		}
	}
	
	@Override
	public void setAlignment(int hAlign) {
		// The value is clamped to 0..3; only 1 and 3 make the display getters swap width and
		// height.
		if (hAlign < 0)
            hAlign = 0;
        else if (hAlign > 3)
            hAlign = 3;
		setAttribute(16256, hAlign);
        clearCache();
	}
	
	@Override
	public void setWrapText(boolean b) {
		 // Wrap is bit 0x01 of attribute 16251. Unlike bold and italic, setting it does not clear
		 // the cache.
		 int attr = getAttribute(16251);
	     if (!CellTextUtil.isValidIndex(attr))
        attr = 0;
	     setAttribute(16251, b ? attr | 0x01 : attr & 0xfe);
	}

	@Override
	public void fireAttrChange(int a) {
	}
	
	@Override
	public float getContentWidth(float m) {
		// Returns -1 without a sheet. Otherwise it gives the plain range width, with no header,
		// extra columns or spans, and caches nothing.
		SheetView sheet = getSheet();
		if (sheet == null) {
			return -1;
		} else {
			return LayoutUtil.getRangeWidth(sheet,startRow, startColumn, endRow, endColumn, m);
		}
	}

	/**
	 * 获取所引用的Sheet的编号
	 * @return sheetIndex 所引用的Sheet索引
	 */
	@Override
	public int getSheetIndex() {
		return sheetIndex;
	}
	
	@Override
	public void setEndRow(int eRow) {
		endRow = eRow;
		clearCache();
	}
	
	public void setAttached(boolean b) {
		attached = b;
	}

	@Override
	public int getInfoIndex() {
		return infoIndex;
	}

	@Override
	public void setInfoIndex(int index) {
		infoIndex = index;
	}

	/** Sets whether the range stays linked to its source (read back by isAttached). */
	@Override
	public void setLinkFlag(boolean linked) {
		// choice: the paste-link flag is kept as the attached state of the range
		setAttached(linked);
	}
	
	@Override
	public byte[] getBytes(DoorsRecord dr, int objectIndex) {
		// The layout is the attribute bytes, then the encoded book name, then 20 bytes holding the
		// sheet index and four bounds as ints at offsets 0, 4, 8, 12 and 16.
		ByteBuf buf = new ByteBuf();
		byte[] data = CellRangeUtils.toBytes(cellData, dr, objectIndex);
		// Both optional parts are skipped when null, so the coordinates may directly follow the
		// attribute bytes or even start the array.
		if(data != null)
		 buf.writeBytes(data);
		if(bookName != null)
		 buf.writeBytes(ArrayCodec.encodeString(bookName));
		data = new byte[20];
		ArrayCodec.writeInt(data, 0, sheetIndex);
		ArrayCodec.writeInt(data, 4, startRow);
		ArrayCodec.writeInt(data, 8, startColumn);
		ArrayCodec.writeInt(data, 12, endRow);
		ArrayCodec.writeInt(data, 16, endColumn);
		buf.writeBytes(data);
		return buf.toByteArray();
	}
	
	@Override
	public int getClickMode() {
		return -1;
	}
	
	@Override
	public int getContentType(){
		return 9;
	}
	
	@Override
	public int getDoorsObjectType() {
		// Same constant as getInternalType.
		return 4390912;
	}
	
	@Override
	public View getEditor() {
		return null;
	}

	@Override
	public com.android.a.a.d.n getEditorOffset() {
		return new com.android.a.a.d.n.b(0.0F, 0.0F);
	}
	
	@Override
	public int getInternalType() {
		return 4390912;
	}
	
	@Override
	public int getSharedAttrIndex() {
		return 0;
	}
	
	@Override
	public Object getSolidObject() {
		return solidObject;
	}

	@Override
	public float getContentHeight(float m) {
		SheetView sheet = getSheet();
		if (sheet == null) {
			return -1;
		} else {
			return LayoutUtil.getRangeHeight(sheet,startRow, startColumn, endRow, endColumn, m);
		}
	}
	
	@Override
	public int getLineWidth() {
		int a = getAttribute(16252);
		// Returns 0 when the attribute is unset.
		return CellTextUtil.isValidIndex(a) ? a : 0;
	}
	
	@Override
	public void setStartColumn(int sCol) {
		startColumn = sCol;
		clearCache();
	}

	@Override
	public boolean hasContent() {
		return true;
	}

	/**
	 * 获取显示宽度，对齐方式为1或3时宽高互换
	 */
	@Override
	public float getDisplayWidth(float dpi) {
		// Mirrors getDisplayWidth's counterpart: with alignment 1 or 3 the width comes from
		// computeHeight.
		float scaleX = getScaleX();
		float rScale = (isBold() ? getScale() : scaleX) * dpi;
		if (getAlignment() != 1 && getAlignment() != 3) {
			if (fixedSize) {
				return table == null ? 0 : (int)(table.getSheet(sheetIndex).getDrawingArea().getWidth()*dpi+0.5)-3;
			}
			return computeWidth(rScale);
		}
		return computeHeight(rScale);
	}

	@Override
	public int getLineHeight() {
		int a = getAttribute(16253);
		return CellTextUtil.isValidIndex(a) ? a : 0;
	}

	@Override
	public void setEndColumn(int eCol) {
		endColumn = eCol;
		clearCache();
	}
	
	@Override
	public boolean isEditing (){
		return false;
	}

	@Override
	public int getRowHeightPx() {
		int a = getAttribute(16254);
		return CellTextUtil.isValidIndex(a) ? a : 0;
	}

	/**
	 * 获取与dpi相乘后的高度
	 */
	public int computeHeightPx(float dpi) {
		// The integer variant uses no scale cache and recomputes on each call. Only the
		// chart-sheet path leaves cachedHeight unchanged.
		SheetView sheet = getSheet();
		if (sheet == null) {
			return cachedHeight;
		} else if (sheet.isChartSheet()) {
			return table == null ? 0 : (int)(table.getSheet(sheetIndex).getDrawingArea().getHeight()*dpi+0.5)-3;
		}
		
		int height = CellTextUtil.getRangeHeight(sheet,startRow, startColumn, endRow, endColumn, dpi);
		
		if(includeBorder){
        	height += LayoutUtil.scaledRowHeight(sheet.getHeader(), dpi);
        }
	    /*if no sheetRow hide but startRow hide*/
	    int row = startRow;
	    if(marginLeft >= 0 && marginLeft < startRow ){
	    	int maxColumn = sheet.getMaxColumn();
	    	int renderEndRow =  marginRight <= startRow ? marginRight : startRow;
			int renderEndColumn = maxColumn > 16383 ? 16383 : maxColumn;
			height += CellTextUtil.getRangeHeight(sheet, marginLeft, 0, renderEndRow, renderEndColumn, dpi);
			row = marginLeft;
	    }
	    // As in computeHeight, the loop stops at the first row that isRowHidden reports as shown.
	    for(;sheet.isRowHidden(row) && row<DefaultAttrs.MAX_ROW; row++){
		}
	    height += Math.round(LayoutUtil.getColumnSpan(sheet, startColumn,endColumn, row));
	    height += Math.round(LayoutUtil.getRowSpanCount(sheet, startColumn, endColumn, endRow));
	    
	    // The result replaces cachedHeight, which computeHeight also returns when the sheet is
	    // lost.
	    cachedHeight = height;
		return height;
	}
	
	/**
	 * 获取属性值
	 * @param v 属性键
	 * @return 属性值
	 */
	@Override
	public int getAttribute(int v) {
		// Readers pass the result through isValidIndex to tell a stored value from an unset key;
		// getRenderMode returns it without that check.
		return CellTextUtil.indexOfShort(cellData, v);
	}
	
	@Override
	public int getColumnWidthPx() {
		int a = getAttribute(16255);
		return CellTextUtil.isValidIndex(a) ? a : 0;
	}
	
	/**
	 * 获取与dpi相乘后的宽度
	 */
	public int computeWidthPx(float dpi) {
		// Integer counterpart of computeWidth, with the same extra columns and column scan,
		// recomputed on each call.
		SheetView sheet = getSheet();
		if (sheet == null) {
			return cachedWidth;
		} else if (sheet.isChartSheet()) {
			return table == null ? 0 : (int)(table.getSheet(sheetIndex).getDrawingArea().getWidth()*dpi+0.5)-3;
		}
		
	    int width  = CellTextUtil.getRangeWidth(sheet,startRow, startColumn, endRow, endColumn, dpi);
	    if(includeBorder){
        	width += LayoutUtil.getRowHeaderWidth(sheet.getHeader(), endRow, dpi);
        }
	    /*if no sheetColumn hide but startColumn hide*/
	    int col = startColumn;
	    if(marginTop >= 0 && marginTop < startColumn ){
	    	int maxRow = sheet.getMaxRow();
	    	int renderEndRow = maxRow > 1048575 ? 1048575 : maxRow;
			int renderEndColumn = marginBottom <= startColumn ? marginBottom : startColumn;
			width += CellTextUtil.getRangeWidth(sheet, 0, marginTop, renderEndRow, renderEndColumn, dpi);
			col = marginTop;
	    }
	    for(; sheet.isColumnVisible(col) && col<DefaultAttrs.MAX_COLUMN; col++){
	    }
	    width += Math.round(LayoutUtil.getMergeSpan(sheet, startRow, endRow, col));
	    width += Math.round(LayoutUtil.getRowSpan(sheet, startRow, endRow, endColumn));
	    
	    // Only this path and computeWidth update cachedWidth; the chart-sheet return leaves it
	    // unchanged.
	    cachedWidth = width;
		return width;
	}
	
	@Override
	public void setSheetIndex(int n_Sheet) {
		// Changing the sheet invalidates both cached widths and heights.
		this.sheetIndex =n_Sheet;
		clearCache();
	}
	
	/**
	 * 获取与dpi相乘后的显示高度，对齐方式为1或3时宽高互换
	 */
	public int getScaledHeightPx(float dpi) {
		// Integer counterpart of getDisplayHeight. Here the fixed-size height is the drawing area
		// height times rScale, truncated without +0.5, minus 3.
		float scaleY = getScaleY();
		float rScale = (isBold() ? getScale() : scaleY) * dpi;
		if (getAlignment() != 1 && getAlignment() != 3) {
			if (fixedSize) {
				return table == null ? 0 : (int)(table.getSheet(sheetIndex).getDrawingArea().getHeight()*rScale)-3;
			}
			return computeHeightPx(rScale);
		}
		return computeWidthPx(rScale);
	}
	
	@Override
	public void setRenderMode(int b) {
		// Stored as given, with no clamping.
		setAttribute(32702, b);
		clearCache();
	}
	
	@Override
	public boolean isBold() {
		int a = getAttribute(16251);
		return CellTextUtil.isValidIndex(a) && (a & 0x02) != 0;
	}
	
	@Override
	public float getScale() {
		int a = getAttribute(16259);
		// Returns 1 when unset, otherwise the stored percent over 100, so 150 gives 1.5.
		return CellTextUtil.isValidIndex(a) ? a/100.0f : 1;
	}
	
	/**
	 * 设置前景色
	 */
	@Override
	public void setFontColor(int color) {
		fontColor = color;
	}
	
	@Override
	public float getScaleX() {
		 int a = getAttribute(16257);
	     return CellTextUtil.isValidIndex(a) ? a/100.0f : 1;
	}
	
	/**
	 * 设置背景色
	 */
	@Override
	public void setFillColor(int color) {
		fillColor = color;
	}
	
	@Override
	public float getScaleY() {
		 int a = getAttribute(16258);
	     return CellTextUtil.isValidIndex(a) ? a/100.0f : 1;
	}
	
	/**
	 * 设置边框线的颜色
	 */
	@Override
	public void setBorderColor(int color) {
		borderColor = color;
	}
	
	@Override
	public void setDiagonalBorder(int color) {
		diagonalBorder = color;
	}
	
	@Override
	public boolean isItalic() {
		 int a = getAttribute(16251);
		 return CellTextUtil.isValidIndex(a) && (a & 0x04) != 0;
	}
	
	@Override
	public void paint(com.android.a.a.p g, float sx, float sy, float width, float height, float left, int position, float hdpi, float vdpi,
			boolean prn, int renderFlags, boolean fixed) {
		getAlignment();
		// Resetting both scales to 1 first means getPixelWidth and getPixelHeight measure the
		// range at scale 1 when bold is unset. Then scaleX = width / pixel width; for example, 300
		// / 200 stores 150.
		setScaleX(1);
		setScaleY(1);
		setScaleX(width/getPixelWidth());
		setScaleY(height/getPixelHeight());
		
		// A range created before its source document opened gets bound here, on its first paint.
		if (table == null) {
			DoorsDocument doc = DocumentRegistry.findBinder(bookName);
			if(doc != null) {
				table = doc.getWorkBook();
				if(table!=null){
					table.addTableModelListener(this);
				}
			}
		}
		if(table!=null&&table.getParent()!=null){
			// With a link, the record it names must exist in the parent document, or nothing is
			// drawn. The sheet, bounds and book name are then reloaded from the link, and each
			// setter clears the cache.
			if(sheetLink!=null ){
				DoorsRecord dr = table.getParent().getRecord(sheetLink.getRecordId());
				if(dr==null){
					return;
				}
				setSheetIndex(dr.getSheetIndex());
				CellRange range = sheetLink.getRange();
				setStartRow(range.getStartRow());
				setStartColumn(range.getStartColumn());
				setEndRow(range.getEndRow());
				setEndColumn(range.getEndColumn());
				setBookName(sheetLink.getBookName());
			}
			
			// Flags 4..6 become 0..2 and flags from 7 up drop by 7; for example, 5 becomes 2 and 9
			// becomes 2.
			if(renderFlags>=4&&renderFlags<7) {
				renderFlags-=4;
			}else if(renderFlags>=7) {
				renderFlags-=7;
			}
			// The renderer calls stay paired: the value read from isRangeActive is written back
			// through setPreview2 after drawing, then the range-object switch is turned off and
			// rendering stops.
			PreviewRenderer.acquireRenderer();
			// The four ints are sx, sy, width and height times hdpi or vdpi, rounded; sx 10 at
			// hdpi 2 gives 20.
			com.android.a.a.ae r = new com.android.a.a.ae((int)(sx*hdpi+0.5),(int)(sy*vdpi+0.5),(int)(width*hdpi+0.5),(int)(height*vdpi+0.5));
			PreviewRenderer.setRangeObjectEnabled(true);
			boolean flag = PreviewRenderer.isRangeActive();
			PreviewRenderer.setPreview2(false);
			PreviewRenderer.drawRangeWithFlags(null, g, r, this, true, hdpi, vdpi, renderFlags);
			PreviewRenderer.setPreview2(flag);
			PreviewRenderer.setRangeObjectEnabled(false);
			PreviewRenderer.stopRendering();
		}		
	}
	
	@Override
	public void prepareMove(DoorsRecord oldRecord, int objIndex, DoorsRecord refRecord, int refRow, int refCol, int type) {
	}
	
	@Override
	public int getPixelWidth() {
		// Display width at dpi 1, rounded to the nearest int.
		return (int)(getDisplayWidth(1)+0.5);
	}
	
	@Override
	public void setRightBorder(int color) {
		rightBorder = color;
	}
	
	@Override
	public int getPixelHeight() {
		return (int)(getDisplayHeight(1)+0.5);
	}

	/** The viewport's width and height are the range's pixel size (getPixelWidth/getPixelHeight). */
	@Override
	public int getWidth() { return getPixelWidth(); }

	@Override
	public int getHeight() { return getPixelHeight(); }
	
	@Override
	public void setLeftBorder(int color) {
		leftBorder = color;
	}

	/**
	 * Size is derived from the referenced cells, so both resetSize overloads do nothing.
	 */
	@Override
	public void resetSize(float width, float height) {

	}

	@Override
	public void resetSize(float sx, float sy, float sw, float sh, double resizeScale) {

	}
	
	@Override
	public int getAlignment() {
		// Returns 0 when the attribute is unset.
		int a = getAttribute(16256);
		return CellTextUtil.isValidIndex(a) ? a : 0;
	}
	
	@Override
	public void setBottomBorder(int color) {
		bottomBorder = color;
	}
	
	@Override
	public void setSolidObject(Object so) {
		solidObject = (EditableObject)so;
	}

	@Override
	public void stopEdit(ViewGroup container) {
	}
	
	@Override
	public void setTopBorder(int color) {
		topBorder = color;
	}
	
	@Override
	public boolean isWrapText() {
		// Unlike isBold and isItalic, an unset attribute counts as true here.
		int a = getAttribute(16251);
		return !CellTextUtil.isValidIndex(a) || (a & 0x01) != 0;
	}
	
	@Override
	public String toString(){
		// Without a sheet, only the placeholder title is returned.
		SheetView view = getSheet();
		if (view == null)
            return "<<"+IconStrings.iconTitle+">>";
		
		StringBuffer sb = new StringBuffer();
		// In formula view, wrapped values print their formula text instead of their value.
		boolean mode = view.isShowFormulas();
		int firstRow = getStartRow();
		int endRow = getEndRow();
		int firstColumn = getStartColumn();
		int endColumn = getEndColumn();
		// Each cell is followed by two spaces and each row by a newline. A cell whose value is
		// null skips its two spaces through the continue, while an empty cell slot still adds
		// them.
		for(;firstRow <= endRow; firstRow++) {
			for(int c = firstColumn; c <= endColumn; c++) {
				CellAttribute mc = view.getCell(firstRow, c);
				if (mc != null) {
		            Object cellValue = mc.getCellValue();
		            if (cellValue == null) {
		            	continue;
		            }
	            	// Plain numbers are printed through the cell's format info name rather than
	            	// toString.
	            	if(cellValue instanceof Integer || cellValue instanceof Long
	            			|| cellValue instanceof Double|| cellValue instanceof Float){
	            		CellFormatInfo info = CellTextInfos.fromCell(view, firstRow, c);
	                    sb.append(info.getName());
	            	}else if(cellValue instanceof ValueWrapper) {
	            		ValueWrapper v = (ValueWrapper)cellValue;
	            		Object realValue = v.getValue();
	            		if(mode) {
	            			sb.append(FormulaFormatter.formatFormula(v, view, firstRow, c));
	            		}else {
	            			// A value that is itself a range viewport prints as the placeholder
	            			// title inside double angle brackets.
	            			if(realValue instanceof SheetViewport) {
	            				sb.append("<<");
	                            sb.append(IconStrings.iconTitle);
	                            sb.append(">>");
	            			}else {
		            			if(realValue instanceof Integer || realValue instanceof Long 
		            				|| realValue instanceof Double || realValue instanceof Float) {
		            				CellFormatInfo info = CellTextInfos.fromCell(view, firstRow, c);
			                        sb.append(info.getName());
		            			}else {
		            				sb.append(v.getValueString());
		            			}
		            		}
	            		}
	            	}else if(cellValue != null){
	            		sb.append(cellValue.toString());
	            	}
		    }
			sb.append("  ");
		}
		sb.append("\n");
		}
		return sb.toString();
	}
	
	@Override
	public int getRenderMode() {
		return getAttribute(32702);
	}
	
	@Override
	public void selectSource() {
		// Acts only when bound to a workbook with a parent, and passes counts rather than end
		// indices; for example, rows 2..5 give 4.
		if (table != null && table.getParent() != null) {
			String bookName = table.getBookName();
			ReferenceHelper.locateAndSelect(bookName, sheetIndex, startRow, startColumn, endRow-startRow+1, endColumn-startColumn+1);
		}
	}
	
	@Override
	public LinkHandler getLinkHandler() {
		return getSheetLink();
	}
	
	@Override
	public String getOldBookName() {
		return oldBookName;
	}
	
	@Override
	public boolean isAttached() {
		return attached;
	}

	@Override
	public int getDisplayHeightPx() {
		// Same as getScaledHeightPx at dpi 1.
		return getScaledHeightPx(1.0F);
	}
	

	/** A range change between two books is handled by onWorkbookReplaced. */
	@Override
	public void onRangeChanged(Workbook source, Workbook dest, int rangeIndex, int deltaRange) {
		// rangeIndex and deltaRange are handed on as the old and new sheet index.
		onWorkbookReplaced(source, dest, rangeIndex, deltaRange);
	}

	/** The workbook the range belongs to, resolved from its book name on first use (see getSheet). */
	public Workbook getOwnerBook() {
		// getSheet is called only for its side effect of binding table; the result is null while
		// no document is open under the book name.
		if (table == null) {
			getSheet();
		}
		return table;
	}

	/** Whether the range is drawn as visible; set on the range built for share rendering. */
	private transient boolean visible;

	/**
	 * Stored as given.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * The name of the linked source sheet; the text link reader (TableHelper.getLinkedViewport)
	 * sets it from the sheet record its link handler names. Only set, kept as given.
	 */
	private transient String sourceName;

	@Override
	public void setSourceName(String name) {
		// Stored as given.
		this.sourceName = name;
	}

	/**
	 * Whether the range's values changed since they were last read from the linked source; the
	 * paste-link handler (LinkRangeHandler) starts a new linked range unmodified. Only set, kept as given.
	 */
	private transient boolean modified;

	@Override
	public void setModified(boolean modified) {
		// Stored as given.
		this.modified = modified;
	}
}
