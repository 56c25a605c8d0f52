package emo.book.model;

import android.graphics.Canvas;
import android.view.View;

import emo.system.link.paste.LinkHandler;

/**
 * One visible region of a sheet: bounds, scroll position, zoom and painting.
 */
public interface SheetViewport extends emo.api.grid.FloatTable {

    public boolean isDragging();

    boolean isAnimating();

    void setSize(int width, int height);

    void setBorderVisible(boolean border);

    public void setColumnWidth(int w);

    boolean isReady();

    void attachView(View view);

    String getDescription();

    void setSticky(boolean sticky);

    public void setText ( String caption);

    String getText();

    boolean isFrozen();

    boolean isLocked();

    void setEnabled(boolean enable);

    public boolean isHidden();

    void setIndex(int ix);

    void setLinkHandler(LinkHandler link);

    /**
     * Returns a SheetViewport rather than nothing, so the result may be a different object from
     * the receiver.
     */
    SheetViewport withOffset(int left, int top, boolean draw);

    void setTag(int i);

    public boolean isReadOnly();

    public int getFlags();

    String getName();

    void setMode(int mode);

    int getZoom();


    void setStyle(int style);

    boolean isSplit();

    int getLeft();

    public void setLineWidth( int w );

    int getTop();

    int getRight();

    int getScrollX();

    int getBottom();

    int getScrollY();

    int getWidth();

    int getHeight();

    /** True when the viewport has a width of its own; Integer.MAX_VALUE marks none, as for its height. */
    default boolean hasWidth() {
        // choice: the no-width mark is the one RowHeightCalc reads for the height.
        return getWidth() != Integer.MAX_VALUE;
    }

    int getFirstRow();

    void setGridVisible( boolean visible );

    int getFirstColumn();

    int getLastRow();

    void setRowHeight(int h);

    int getLastColumn();

    SheetView getSheetView();

    /** The sheet the viewport shows (as getSheetView). */
    default SheetView getSheet() {
        return getSheetView();
    }

    /**
     * Unlike paint, takes separate horizontal and vertical scale plus a shell index.
     */
    void paintRegion(Workbook workbook, Canvas canvas, com.android.a.a.p graphics,
                     com.android.a.a.ae clipRect, boolean drawGrid, float scaleX, float scaleY,
                     int indexOfShell);

    void paint(Workbook workbook, Canvas canvas, com.android.a.a.p graphics,
         com.android.a.a.ae clipRect, boolean drawGrid, float scale);

    LinkHandler getLinkHandler();

    int getRowCount();

    int getColumnCount();

    int getColumnIndex();

    int getRowIndex();

    int getIndex();

	void setAnchor(int i);

	int getAnchor();

    void invalidate();

    float getOpacity();

    float getScale();

    /** The range's width at scale m (RangeObject measures and caches it). */
    float computeWidth(float m);

    /** The range's height at scale m (RangeObject measures and caches it). */
    float computeHeight(float m);

    /** Index of the entry that keeps the range's original cells in the document's aux sheet; Integer.MAX_VALUE while none is made. */
    int getInfoIndex();

    void setInfoIndex(int index);

    /**
     * The convert methods map lengths and positions through the viewport scale.
     */
    float convertX(float x);

    float convertY(float y);

    float convertSize(float size);

    float convertHeight(float height);

    float convertWidth(float width);

    float convertLength(float l);

    int getOffsetAt(int clipOffsetHorizontal);

    int getOffset();

    float getRatio();

    void setFlags(int i);
	void setPadding(int i);
	int getPadding();
	void setMargin(int i);
	int getMargin();
	int getMinRow();
	int getMaxRow();
	void setMinRow(int i);
	void setMaxRow(int i);
	void setMinColumn(int i);
	void setMaxColumn(int i);

	/**
	 * Takes deltas, not absolute coordinates, and returns a viewport.
	 */
	SheetViewport moveTo(int deltaX, int deltaY);

	int getStyle();

	int getMode();

	/**
	 * Grid of characters as a two-level array.
	 */
	public char[][] getGrid();

	/** True when the range is drawn as its text grid (getGrid) rather than as painted cells. */
	boolean isTextMode();

	// Members the link code calls on a linked range: the source sheet and cell range it shows,
	// the link handler it is bound to, and a refresh after the source changes.

	int getSheetIndex();

	void setSheetIndex(int index);

	void setStartRow(int row);

	void setStartColumn(int column);

	void setEndRow(int row);

	void setEndColumn(int column);

	int getStartRow();

	int getStartColumn();

	int getEndRow();

	int getEndColumn();

	/** The name of the source document. */
	default void setSource(String source) {
		setBookName(source);
	}

	/** Binds the range to the named source document. */
	void setBookName(String book);

	/** The name of the source document (set by setBookName). */
	String getBookName();

	// The first and last line (row or column, along the axis the range is cut) of the range.

	int getStartIndex();

	int getEndIndex();

	void setStartIndex(int index);

	void setEndIndex(int index);

	void setLinkFlag(boolean linked);

	void refresh();

	boolean isPreviewMode();

	/** Marks the range as rendered for print or preview output (isPreviewMode reads it). */
	void setPrintMode(boolean printMode);

	/** The value stored under an attribute key of the range. */
	int getAttribute(int key);

	/** Stores a value under an attribute key of the range (read back by getAttribute). */
	void setAttribute(int key, int value);

	/** Same as getAttribute. */
	default int getIntProperty(int key) {
		return getAttribute(key);
	}
	/** True when the range is the current one; PreviewRenderer.drawRangeScaled then marks it when the sheet's view options ask for it. */
	boolean isCurrent();

	/** Marks the range's values as changed since they were last read from the linked source (a new linked range starts unmodified). */
	void setModified(boolean modified);

	/** Names the sheet of the source document the range shows (the linked sheet record's name). */
	void setSourceName(String name);
}
