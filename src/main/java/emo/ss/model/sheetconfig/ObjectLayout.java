/*
 * Holds a sheet view's pane layout and mirrors it into the host sheet view's row-object store. The
 * layout covers the split or freeze size, four optional panes, two scale factors and display
 * flags. A layout whose index is above 250 is host-backed: each setter writes its field into a
 * fixed slot of that row, and setWidth and setHeight also re-store every pane through syncToHost.
 * collectValues flattens the layout into 17 slots (sizes, eleven properties, four pane ids), which
 * registerWithHost stores. applyValues reads the same layout back, rebuilding panes from their own
 * host rows and dropping panes that a zero width or height cannot hold. flagBits decides whether
 * width and height are unscaled split pixels or freeze row and column numbers, and so how they are
 * converted.
 */
package emo.ss.model.sheetconfig;

import com.android.a.a.g;

import emo.book.model.PivotCell;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.image.ZoomRatio;
import app.doors.CellRange;
import app.doors.Disposable;

import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ObjectLayout implements Disposable, PivotModel {
	private boolean autoHeight = true;
	/**
	 * Row id of this layout in the host store; only a value above 250 marks it as stored there,
	 * and registerWithHost assigns one when it is not.
	 */
	private int index;
	/**
	 * Main-pane scroll offset that getOffsetX reports; setSize resets it to 0.
	 */
	private int anchorRow;
	private int left;
	private int top;
	private int right;
	private int offsetX, offsetY;
	private int viewX, viewY, viewWidth, viewHeight;
	/**
	 * Unscaled split width in pixels while flagBits has neither bit 4 nor bit 8, else the first
	 * unfrozen column; getScaledWidth gives the on-screen value.
	 */
	private int width;
	private int height;
	/**
	 * Compared with pane positions 0 to 3 in applyValues, which moves it off a pane that gets
	 * dropped.
	 */
	private int state;
	private g fillPaint;
	private boolean locked;
	/**
	 * Mask 12 (bits 4 and 8) marks a freeze, which changes how width and height are stored, read
	 * back and scaled.
	 */
	private int flagBits;
	private boolean vertical;
	/**
	 * Transient and absent from collectValues, so these ranges live only in memory; getPivotValue
	 * id 0 fills colRefs.
	 */
	private transient CellRange[] rowRefs;
	private transient CellRange[] colRefs;
	private int gap;
	/**
	 * Only getViewX takes this lock itself; the setters do not, so callers pair lockWrite and
	 * unlockWrite around changes they want guarded.
	 */
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	/**
	 * Creates a hostless layout with pane 0 only; until setHost gives a host, setters change
	 * fields and nothing is mirrored.
	 */
	public ObjectLayout() {
		cells = new RegionSettings[4];
		cells[0] = new RegionSettings(0);
	}

	/**
	 * Re-stores each pane in its own host row and writes the pane ids into slots 13 to 16 of this
	 * layout's row, so an empty pane writes -1.
	 */
	private void syncToHost() {
		int row;
		// Only indexes above 250 are kept in the host.
		if (host != null && index > 250) {
			for (int i = 0; i < cells.length; i++) {
				row = cells[i] == null ? -1 : cells[i].getRowId();
				if (row > 250) {
					host.setRowObject(row, cells[i].toArray());
				} else if (row != -1) {
					// A pane id of 250 or below, other than -1, is not in the host yet, so the
					// pane is added as a new row and adopts the returned id.
					int a = host.addRowObject(cells[i].toArray());
					cells[i].setRowId(a);
					row = a;
				}
				host.setIntValue(index, 13 + i, row);
			}
		}
	}

	public int getLeft() {
		return left;
	}

	public int getTop() {
		return top;
	}

	public int getRight() {
		return right;
	}

	/**
	 * Pane 0 is bound to the host, but the index stays 0, so nothing is mirrored until
	 * registerWithHost or setIndex gives an id above 250.
	 */
	public ObjectLayout(SheetView host) {
		this.host = host;
		cells = new RegionSettings[4];
		cells[0] = new RegionSettings(host, 0);
	}

	public void lockWrite() {
		lock.writeLock().lock();
	}

	public void unlockWrite() {
		lock.writeLock().unlock();
	}

	public void lockRead() {
		lock.readLock().lock();
	}

	public void unlockRead() {
		lock.readLock().unlock();
	}

	/**
	 * Copies the stored properties and rebuilds each pane through copyFor, replacing the pane 0
	 * the constructor made. Index, scroll and split offsets, view bounds, row and column refs and
	 * header visibility are not copied, so the copy starts at index 0 and reaches the host only
	 * through registerWithHost.
	 */
	public ObjectLayout copyForHost(SheetView host) {
		ObjectLayout ol = new ObjectLayout(host);
		ol.state = state;
		ol.fillPaint = fillPaint == null ? null : new g(fillPaint.d());
		ol.wrapText = wrapText;
		ol.clipText = clipText;
		ol.flagBits = flagBits;
		ol.vertical = vertical;
		ol.normalScale = normalScale;
		ol.cells = new RegionSettings[4];
		for (int i = 0; i < ol.cells.length; i++) {
			if (cells[i] != null) {
				ol.cells[i] = cells[i].copyFor(host);
			}
		}
		ol.locked = locked;
		ol.autoHeight = autoHeight;
		ol.width = width;
		ol.height = height;
		ol.gap = gap;
		ol.altScale = altScale;
		return ol;
	}

	/**
	 * Id 0 stores the given ranges and returns null. Ids 1 and 2 return a region's first row or
	 * column, or -1 when that region is missing. Id 3 returns the region itself. Any other id
	 * returns null.
	 */
	@Override
	public Object getPivotValue(int id, Object param) {
		switch (id) {
		case 0:
			this.setColRefs((CellRange[]) param);
			break;
		case 1:
			return ConstantPool.internInteger(this.getChildFirst(((Integer) param).intValue()));
		case 2:
			return ConstantPool.internInteger(this.getChildSecond(((Integer) param).intValue()));
		case 3:
			return this.getChild(((Integer) param).intValue());
		}
		return null;
	}

	/**
	 * Reads this layout's row back with cache off, so every pane listed with an id is rebuilt as a
	 * new object.
	 */
	public void loadFromHost() {
		applyValues(host.getRowData(index), false);
	}

	private float normalScale = 0.6F;

	/**
	 * Slot 10 here, like each setter's slot, is the position collectValues writes and applyValues
	 * reads for this field.
	 */
	public void setNormalScale(float normalScale) {
		this.normalScale = normalScale;
		if (host != null && index > 250) {
			host.setFloatValue(index, 10, normalScale);
		}
	}

	/**
	 * Only records the id and writes nothing; loadFromHost then reads that row, or
	 * registerWithHost writes it.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	/**
	 * This and the other pane setters change only the in-memory pane, ignoring a missing one; the
	 * pane's host row is refreshed later by syncToHost (through setWidth or setHeight) or by
	 * collectValues.
	 */
	public void setChildSpan(int pos, int span, int type) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setStartRow(span);
			rs.setStartCol(type);
		}
	}

	/**
	 * Kept only in memory, never in the host row.
	 */
	public void setViewBounds(int x, int y, int width, int height) {
		viewX = x;
		viewY = y;
		viewWidth = width;
		viewHeight = height;
	}

	public void setChildRefs(int pos, java.util.Vector<CellRange> data) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setCells(data);
		}
	}

	/**
	 * A null fill stores null, which applyValues reads back as no fill.
	 */
	public void setFillPaint(g fillPaint) {
		this.fillPaint = fillPaint;
		if (host != null && index > 250) {
			host.setPropertyValue(index, 4, fillPaint != null ? fillPaint.d() : null);
		}
	}

	public void setWrapText(boolean wrapText) {
		this.wrapText = wrapText;
		if (host != null && index > 250) {
			host.setBooleanValue(index, 3, wrapText);
		}
	}

	public void setRowRefs(CellRange[] refs) {
		rowRefs = refs;
	}

	/**
	 * Expects at least 17 slots laid out as collectValues writes them; a slot of the wrong type
	 * leaves its field as it was. With cache false every listed pane is rebuilt, and with cache
	 * true an existing pane object is reloaded in place.
	 */
	public void applyValues(Object[] values, boolean cache) {
		if (values == null)
			return;
		if (values[7] instanceof Integer) {
			this.flagBits = ((Integer) values[7]).intValue();
		}
		// Sizes fall back to 0 when slots 0 and 1 are not Floats, which then sets off the pane
		// pruning at the end.
		float width_ = values[0] instanceof Float ? ((Float) values[0]).floatValue() : 0f;
		float height_ = values[1] instanceof Float ? ((Float) values[1]).floatValue() : 0f;
		if (values[2] instanceof Integer) {
			this.state = ((Integer) values[2]).intValue();
		}
		if (values[3] instanceof Boolean) {
			this.wrapText = ((Boolean) values[3]).booleanValue();
		}
		if (values[4] == null) {
			this.fillPaint = null;
		} else if (values[4] instanceof Integer) {
			this.fillPaint = ConstantPool.colorFromArgbInt(((Integer) values[4]).intValue());
		}
		if (values[5] instanceof Boolean) {
			this.clipText = ((Boolean) values[5]).booleanValue();
		}
		if (values[6] instanceof Boolean) {
			this.locked = ((Boolean) values[6]).booleanValue();
		}
		if (values[7] instanceof Integer) {
			this.flagBits = ((Integer) values[7]).intValue();
		}
		if (values[8] instanceof Boolean) {
			this.vertical = ((Boolean) values[8]).booleanValue();
		}
		if (values[9] instanceof Boolean) {
			this.autoHeight = ((Boolean) values[9]).booleanValue();
		}
		if (values[10] instanceof Float) {
			this.normalScale = ((Float) values[10]).floatValue();
		}
		if (values[11] instanceof Float) {
			this.altScale = ((Float) values[11]).floatValue();
		}
		if (values[12] instanceof Integer) {
			this.gap = ((Integer) values[12]).intValue();
		}
		// Freeze sizes are row and column numbers and are kept as read; split sizes are points,
		// converted to pixels and rounded: with a factor of 2, 10.3 points gives (int)(20.6 + 0.5)
		// = 21.
		if ((flagBits & 12) != 0) {
			width = (int) width_;
			height = (int) height_;
		} else {
			width = (int) (width_ * MeasureUtil.pixelsPerPoint + 0.5);
			height = (int) (height_ * MeasureUtil.pixelsPerPoint + 0.5);
		}
		int i, j;
		// Slots 13 to 16 hold the host indexes of the four regions.
		for (i = 0; i < cells.length; i++) {
			if (values[13 + i] instanceof Integer) {
				j = ((Integer) values[13 + i]).intValue();
				// -1 marks an absent pane; any pane already at this position is left untouched.
				if (j == -1) {
					continue;
				}
				if (!cache) {
					cells[i] = new RegionSettings(host, i);
					cells[i].setRowId(j);
				} else if (cells[i] == null) {
					cells[i] = new RegionSettings(host, i);
				}
				// Each pane's values live in their own row of the workbook's store, addressed by
				// sheet index and pane id.
				Object[] params = host.getWorkbook()
						.getDoorsRowObject(host.getSheetIndex(), j);
				cells[i].load(params);
				// The region's pixel position is the sum of visible column widths and row heights
				// before its first column and row; hidden rows and columns add nothing.
				int rows = cells[i].getStartRow(), cols = cells[i].getStartCol(), wtemp = 0, htemp = 0;
				for (int k = 0; k < cols; k++) {
					wtemp += host.isColumnVisible(k) ? 0 : host.getColumnWidth(k, gap);
				}
				for (int k = 0; k < rows; k++) {
					htemp += host.isRowHidden(k) ? 0 : host.getRowHeight(k, gap);
				}
				cells[i].setSize(wtemp, htemp);
			}
		}
		// A zero width leaves no room for the right-hand panes 1 and 3, so they are dropped and a
		// state naming one moves left (1 to 0, 3 to 2).
		if (width == 0) {
			if (cells[1] != null) {
				cells[1] = null;
				if (state == 1) {
					state = 0;
				}
			}
			if (cells[3] != null) {
				cells[3] = null;
				if (state == 3) {
					state = 2;
				}
			}
			// Keeps only bit 1 of a split or bit 4 of a freeze: flagBits 3 becomes 1 and 12
			// becomes 4. With no lower pane left either, the layout falls back to state 0 and no
			// flags.
			flagBits &= flagBits <= 3 ? 1 : 4;
			if (cells[2] == null) {
				state = 0;
				flagBits = 0;
			}
		}
		// Mirrors the width case for the lower panes 2 and 3 (state 2 to 0, 3 to 1); flagBits 12
		// becomes 8 and 3 becomes 2.
		if (height == 0) {
			if (cells[2] != null) {
				cells[2] = null;
				if (state == 2) {
					state = 0;
				}
			}
			if (cells[3] != null) {
				cells[3] = null;
				if (state == 3) {
					state = 1;
				}
			}
			flagBits &= flagBits > 3 ? 8 : 2;
			if (cells[1] == null) {
				state = 0;
				flagBits = 0;
			}
		}
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Picks normalScale when vertical is set, else altScale, the same choice getCurrentScale
	 * makes.
	 */
	public void setScale(float scale) {
		if (vertical) {
			setNormalScale(scale);
		} else {
			setAltScale(scale);
		}
	}

	/**
	 * The sheet view whose row store mirrors this layout; while it is null, setters only change
	 * fields.
	 */
	private SheetView host;

	/**
	 * For a host-backed split, the given on-screen width is divided by the current scale and kept
	 * unscaled: 150 at scale 0.6 and zoom 1 keeps (int)(250 + 0.5) = 250, which getScaledWidth
	 * turns back into 150. Without a host or a stored id, the value is kept as given.
	 */
	public void setWidth(int width) {
		this.width = width;
		if (host != null && index > 250) {
			if ((this.flagBits & 12) == 0) {
				this.width = (int) (width / getCurrentScale() + 0.5);
				host.setPropertyValue(index, 0, this.width / MeasureUtil.pixelsPerPoint);
			} else {
				host.setPropertyValue(index, 0, Float.valueOf(width));
			}
			// Runs after the size slot is written, so the pane ids in slots 13 to 16 are refreshed
			// on every resize.
			syncToHost();
		}
	}

	/**
	 * Slots 0 and 1 get the kept sizes as Floats in the unit setWidth, setHeight, collectValues and
	 * applyValues use for them (points for a split, the first unfrozen column and row for a freeze).
	 */
	public void setSize(int w, int h) {
		// Resets the main-pane scroll offsets that getOffsetX and getOffsetY report.
		anchorRow = 0;
		left = 0;
		setWidth(w);
		setHeight(h);
		if (host != null && index > 250) {
			host.setFloatValue(index, 0, (this.flagBits & 12) == 0 ? this.width / MeasureUtil.pixelsPerPoint : this.width);
			host.setFloatValue(index, 1, (this.flagBits & 12) == 0 ? this.height / MeasureUtil.pixelsPerPoint : this.height);

		}
	}

	public void setChildBounds(int pos, int a, int b) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setStart(a, b);
		}
	}

	/**
	 * Passes the new host to each existing pane so later pane reads and writes reach the same
	 * sheet view; index is kept as it is.
	 */
	public void setHost(SheetView host) {
		this.host = host;
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == null) {
				continue;
			}
			cells[i].setHost(host);
		}
	}

	public void setClipText(boolean clipText) {
		this.clipText = clipText;
		if (host != null && index > 250) {
			host.setBooleanValue(index, 5, clipText);
		}
	}

	public void setColRefs(CellRange[] refs) {
		colRefs = refs;
	}

	/**
	 * collectValues runs first and stores any unstored pane, so the pane ids in slots 13 to 16 are
	 * valid; an index of 250 or below is replaced by the id addRowObject returns.
	 */
	public int registerWithHost() {
		if (index > 250) {
			host.setRowObject(index, this.collectValues());
		} else {
			index = host.addRowObject(this.collectValues());
		}
		return index;
	}

	private float altScale = 1.0F;

	public void setAltScale(float altScale) {
		this.altScale = altScale;
		if (host != null && index > 250) {
			host.setFloatValue(index, 11, altScale);
		}
	}

	/**
	 * Same conversion as setWidth, into slot 1.
	 */
	public void setHeight(int height) {
		this.height = height;
		if (host != null && index > 250) {
			if ((this.flagBits & 12) == 0) {
				this.height = (int) (height / getCurrentScale() + 0.5);
				host.setPropertyValue(index, 1, this.height / MeasureUtil.pixelsPerPoint);
			} else {
				host.setPropertyValue(index, 1, Float.valueOf(height));
			}
			syncToHost();
		}
	}

	public void setChildWidth(int pos, int width) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setStartRow(width);
		}
	}

	public void setChildRange(int pos, int a, int b) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setExtent(a, b);
		}
	}

	/**
	 * Removes each stored pane row, last pane first, then the layout's own row; ids of 250 or
	 * below were never stored and are skipped. Fields, including index, keep their values.
	 */
	public void detachFromHost(SheetView view) {
		if (view == null) {
			return;
		}
		int b;
		if (cells != null) {
			for (int i = cells.length - 1; i >= 0; i--) {
				if (cells[i] != null) {
					b = cells[i].getRowId();
					if (b > 250) {
						view.removeRowObject(b);
					}
				}
			}
		}
		if (index > 250) {
			view.removeRowObject(index);
		}
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
		if (host != null && index > 250) {
			host.setBooleanValue(index, 6, locked);
		}
	}

	@Override
	public Object clone() {
		return this.copyForHost(host);
	}

	public void setState(int state) {
		this.state = state;
		if (host != null && index > 250) {
			host.setIntValue(index, 2, state);
		}
	}

	public void setChildValue(int pos, int value) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setStartCol(value);
		}
	}

	/**
	 * Returns early when unchanged, so no host write happens; a change switches which scale
	 * getCurrentScale uses.
	 */
	public void setVertical(boolean vertical) {
		if (this.vertical == vertical)
			return;
		this.vertical = vertical;
		if (host != null && index > 250) {
			host.setBooleanValue(index, 8, vertical);
		}
	}

	private boolean clipText = true, wrapText = true;

	/**
	 * Needs a host whenever a pane exists, because it stores each pane and writes the resulting
	 * ids into slots 13 to 16.
	 */
	public Object[] collectValues() {
		Object[] values = new Object[17];
		int temp;
		// Freeze sizes go out as they are; split sizes go out in points, the inverse of
		// applyValues.
		if ((this.flagBits & 12) != 0) {
			values[0] = (float) width;
			values[1] = (float) height;
		} else {
			values[0] = (float) (width / MeasureUtil.pixelsPerPoint);
			values[1] = (float) (height / MeasureUtil.pixelsPerPoint);
		}
		values[2] = state;
		values[3] = wrapText;
		values[4] = fillPaint != null ? fillPaint.d() : null;
		values[5] = clipText;
		values[6] = locked;
		values[7] = flagBits;
		values[8] = vertical;
		values[9] = autoHeight;
		values[10] = normalScale;
		values[11] = altScale;
		values[12] = gap;

		for (int i = 0; i < cells.length; i++) {
			temp = cells[i] == null ? -1 : cells[i].getRowId();
			if (temp > 250) {
				host.setRowObject(temp, cells[i].toArray());
			} else if (temp != -1) {
				int a = host.addRowObject(cells[i].toArray());
				cells[i].setRowId(a);
				temp = a;
			}
			values[13 + i] = temp;
		}
		return values;
	}

	/**
	 * Afterwards cells is null, so getChild returns null for every position.
	 */
	@Override
	public void dispose() {
		fillPaint = null;
		if (rowRefs != null) {
			for (int i = 0; i < rowRefs.length; i++) {
				rowRefs[i] = null;
			}
			rowRefs = null;
		}
		if (colRefs != null) {
			for (int i = 0; i < colRefs.length; i++) {
				colRefs[i] = null;
			}
			colRefs = null;
		}
		if (cells != null) {
			for (int i = 0; i < cells.length; i++) {
				if (cells[i] == null)
					continue;
				cells[i].dispose();
				cells[i] = null;
			}
			cells = null;
		}
	}

	/**
	 * Takes the read lock, so it waits while another thread holds lockWrite; the other view
	 * getters read without it.
	 */
	public int getViewX() {
		lockRead();
		try {
			return viewX;
		} finally {
			unlockRead();
		}
	}

	public void setFlagBits(int bits) {
		this.flagBits = bits;
		if (host != null && index > 250) {
			host.setIntValue(index, 7, this.flagBits);
		}
	}

	public void setChildOffset(int pos, int a) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setKind(a);
		}
	}

	public void setAutoHeight(boolean autoHeight) {
		this.autoHeight = autoHeight;
		if (host != null && index > 250) {
			host.setBooleanValue(index, 9, autoHeight);
		}
	}

	public int getViewY() {
		return viewY;
	}

	/** The size setWidth and setHeight keep. */
	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * Positions 0 to 3 name the panes; a position above 3 gives null, as does any position after
	 * dispose.
	 */
	public PivotModel getChild(int pos) {
		if (pos <= 3 && cells != null) {
			return (cells[pos]);
		}
		return null;
	}

	public void setChildState(int pos, int state) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setSpan(state);
		}
	}

	public int getViewWidth() {
		return viewWidth;
	}

	/**
	 * Replaces any pane already at pos with a new empty one bound to the host, leaving that pane's
	 * host row to removeChild; out-of-range positions are ignored.
	 */
	public void createChild(int pos) {
		if (pos >= 0 && pos <= 3) {
			cells[pos] = new RegionSettings(host, pos);
		}
	}

	@Override
	public PivotCell[][] getPivotCell() {
		return null;
	}

	public int getViewHeight() {
		return viewHeight;
	}

	/**
	 * Also deletes the pane's host row when its id is above 250, before disposing the pane.
	 */
	public void removeChild(int pos) {
		if (pos >= 0 && pos <= 3 && cells[pos] != null) {
			int num = cells[pos].getRowId();
			if (num > 250) {
				host.removeRowObject(num);
			}
			cells[pos].dispose();
			cells[pos] = null;
		}
	}

	/**
	 * Freeze sizes are counts and are not scaled; a split width is kept unscaled, so this rounds
	 * the current scale times width.
	 */
	public int getScaledWidth() {
		return (this.flagBits & 12) != 0 ? width : (int) (getCurrentScale() * width + 0.5);
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	public int getGap() {
		return this.gap;
	}

	public int getScaledHeight() {
		return (this.flagBits & 12) != 0 ? height : (int) (getCurrentScale() * height + 0.5);
	}

	public void setAnchorRow(int anchorRow) {
		this.anchorRow = anchorRow;
	}

	public java.util.Vector<CellRange> getChildRefs(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? null : rs.getCells();
	}

	public int getAnchorRow() {
		return this.anchorRow;
	}

	public int getState() {
		return state;
	}

	public int getChildFirst(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getStartRow();
	}

	public int getChildSecond(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getStartCol();
	}

	public boolean isWrapText() {
		return wrapText;
	}

	public int getChildThird(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getKind();
	}

	public g getFillPaint() {
		return fillPaint;
	}

	public int getChildFourth(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getSpan();
	}

	public boolean isClipText() {
		return clipText;
	}

	public int getChildFifth(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getHeight();
	}

	public boolean isLocked() {
		return locked;
	}

	public int getChildSixth(int pos) {
		RegionSettings rs;
		rs = (RegionSettings) getChild(pos);
		return rs == null ? -1 : rs.getWidth();
	}

	public int getFlagBits() {
		return flagBits;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	public boolean isVertical() {
		return vertical;
	}

	public boolean isAutoHeight() {
		return autoHeight;
	}

	/**
	 * Both scale getters include ZoomRatio.ratio while the setters take the factor without it, so
	 * reading a scale and setting it back multiplies the zoom in again.
	 */
	public float getNormalScale() {
		return normalScale * ZoomRatio.ratio;
	}

	public float getAltScale() {
		return altScale * ZoomRatio.ratio;
	}

	public float getCurrentScale() {
		return (vertical ? normalScale : altScale) * ZoomRatio.ratio;
	}

	public CellRange[] getRowRefs() {
		return rowRefs;
	}

	public CellRange[] getColRefs() {
		return colRefs;
	}

	public RegionSettings[] getCells() {
		return cells;
	}

	private RegionSettings[] cells;

	/** This layout's first unfrozen row (the height kept while bit 4 is set), or -1 when no rows are frozen. */
	public int getFreezeRow() {
		return (flagBits & 4) != 0 ? height : -1;
	}

	/** This layout's first unfrozen column (the width kept while bit 8 is set), or -1 when no columns are frozen. */
	public int getFreezeColumn() {
		return (flagBits & 8) != 0 ? width : -1;
	}

	// ---- the names the sheet views, split bar and copiers use ----

	/** Whether the row and column headers show; not stored with the layout. */
	private boolean headersVisible = true;

	/**
	 * Unlike getFreezeRow, this does not check flagBits, so for a split it returns the kept split
	 * height.
	 */
	public int getFrozenRows() {
		return height;
	}

	public int getFrozenColumns() {
		return width;
	}

	/** The main panes' scroll offset, as the sheet view's setOffsetX (setAnchorRow) and setOffsetY (setLeft) store it. */
	public int getOffsetX() {
		return anchorRow;
	}

	public int getOffsetY() {
		return left;
	}

	/**
	 * The split offsets come from setOffset and stay in memory only.
	 */
	public int getSplitOffsetX() {
		return offsetX;
	}

	public int getSplitOffsetY() {
		return offsetY;
	}

	/** Sheet pixel position of the pane's first column and row. */
	public int getRegionX(int pos) {
		RegionSettings rs = (RegionSettings) getChild(pos);
		return rs == null ? 0 : rs.getOriginX();
	}

	public int getRegionY(int pos) {
		RegionSettings rs = (RegionSettings) getChild(pos);
		return rs == null ? 0 : rs.getOriginY();
	}

	/** Sets the sheet pixel position of the pane's first column (x) and row (y). */
	public void setChildOrigin(int pos, int x, int y) {
		RegionSettings rs = (RegionSettings) getChild(pos);
		if (rs != null) {
			rs.setSize(x, y);
		}
	}

	/** The first row that scrolls: that of the pane below a split, else of the first pane. */
	public int getFirstScrollRow() {
		// Gives 0 when pane 0 is missing as well.
		RegionSettings rs = cells[2] != null ? cells[2] : cells[0];
		return rs == null ? 0 : rs.getStartRow();
	}

	/** The first column that scrolls: that of the pane right of a split, else of the first pane. */
	public int getFirstScrollColumn() {
		RegionSettings rs = cells[1] != null ? cells[1] : cells[0];
		return rs == null ? 0 : rs.getStartCol();
	}

	/** The row header width and column header height that the sheet layout gives setViewBounds as viewX and viewY. */
	public int getLeftMargin() {
		return viewX;
	}

	public int getTopMargin() {
		return viewY;
	}

	public int getHeaderWidth() {
		return viewX;
	}

	public int getRowHeaderWidth() {
		return viewX;
	}

	public int getColumnHeaderHeight() {
		return viewY;
	}

	public void setHeadersVisible(boolean visible) {
		headersVisible = visible;
	}

	public boolean isShowHeader() {
		return headersVisible;
	}

	public boolean isRowHeaderVisible() {
		return headersVisible;
	}

	/** The row limit of the host sheet (the sheet view's getRowLimit). */
	public int getRowLimit() {
		// Needs a host; a hostless layout throws NullPointerException here.
		return host.getRowLimit();
	}
}
