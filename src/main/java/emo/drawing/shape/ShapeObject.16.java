package emo.drawing.shape;

import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import emo.commonkit.ChartAttributes;
import emo.commonkit.ShapeUtils;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.graphics.ShapeFactory;
import app.shape.edit.CurveUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import emo.commonkit.ink.ShapeFrame;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.main.MainApp;
import emo.resource.slide.MasterStrings;
import emo.style.FillPainter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

public class ShapeObject extends DoorsBaseObject implements Serializable, Disposable, Enumeration,
		Copyable, EditableObject {
	public transient int attrA;
	public transient int attrB;
	public transient int attrC;
	public transient int attrD;
	public transient int attrSlotE;
	public transient int attrSlotF;

	protected transient boolean initialized;

	transient int flipFlags;

	public transient com.android.a.a.d.i cachedAttrs;

	protected transient boolean needsRedraw;

	protected transient com.android.a.a.e.e cachedBitmap;

	public transient n anchor;

	protected transient ElementStyle frame;

	transient CellState owner;
	transient boolean dirty;
	transient p cachedBounds;

	protected transient boolean clipped;

	transient boolean hiddenFlag;

	protected transient ArrayList<Float> pointList;

	private transient boolean locked;

	private transient boolean pending2;

	protected transient boolean flipped2;

	transient double oldPosX;
	transient double oldPosY;
	transient p oldBounds;

	protected transient boolean visibleFlag;

	public transient boolean pendingLayout;

	transient double[] coords;

	private transient String label;

	private transient boolean pending;

	private transient int charIndex;

	private transient int rightIndex;

	private transient int endPara;

	private transient int lineIndex;

	private transient boolean childWrap;

	private transient FillPainter clickHandler;

	private transient FillPainter shadowPainter;

	private transient Vector children;

	private transient boolean needsUpdate;

	private transient com.android.a.a.g borderPaint;
	private transient com.android.a.a.g backPaint;
	private transient com.android.a.a.g fillStyle;

	protected String name;
	protected float offsetX;
	protected float offsetY;
	protected float originX;
	protected float originY;

	public transient int arrowType;
	public transient int attrY;

	private boolean noRotation;

	private transient float angleVal;

	protected int mode;
	protected int pageIndex;
	protected int shapeType;
	protected byte styleType;

	private int auxType;

	protected boolean sizeFlag;

	private int topIndexValue;

	private transient int bottomIndexValue;

	protected transient boolean dirtyLayout;

	protected transient boolean markDirtyFlag;

	transient double aspectRatio;

	private transient int childIndex;

	transient int anchorIndex;

	private transient float pageX;

	private transient float pageY;

	private transient long oldOffset;

	private transient byte coordState;

	protected transient boolean editable;

	private transient boolean pendingUpdate;

	private transient boolean autoFitDone;

	protected transient DoorsRecord documentRef;

	protected transient AttributeTable attrSet;

	@Override
	public boolean isAnchorLock() {
		// An invalid lookup means the key was never written. The app default is stored, then the
		// method re-reads itself, so the result always comes from the stored value.
		int id = CellRangeUtils.lookupRef(this.others, 16302);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isWrapText();
			setAnchorLock(fullFlag);
			// This recursion ends after one level because setAnchorLock has just written a valid 0
			// or 1 under the same key.
			fullFlag = isAnchorLock();
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean isMovedByText() {
		// Same lazy default as isAnchorLock, but the default is returned directly instead of being
		// re-read after it is stored.
		int id = CellRangeUtils.lookupRef(this.others, 16301);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isAutoFit();
			setMovedByText(fullFlag);
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public boolean isTableLayout() {
		// Same lazy default pattern. After setTableLayout stores the flag, the recursive call
		// finds a valid value and stops.
		int id = CellRangeUtils.lookupRef(this.others, 16304);
		if (!CellRangeUtils.isValid(id)) {
			boolean fullFlag = AppSettings.isAnimationEnabled();
			setTableLayout(fullFlag);
			fullFlag = isTableLayout();
			return fullFlag;
		} 
		if (id == 1) {
			return true;
		} 
		return false;
	}

	@Override
	public p.b getBounds3(boolean justCache) {
		
		refreshLayout();
		ShapeFrame so = getPaintBounds();
		if (so == null) {
			return new p.b(this.originX, this.originY, this.offsetX, this.offsetY);
		}
		
		p.b rect = so.getBoundsRect();
		
		// With justCache false, a negative width or height is normalised by moving the corner and
		// flipping the sign. For example x=10, width=-4 becomes x=6, width=4. With justCache true
		// the rect is returned with its signs as stored.
		if (!justCache && ((rect.c < 0.0F) || (rect.d < 0.0F))) {
			
			if (rect.c < 0.0F) {
				
				rect.a += rect.c;
				
				rect.c = -rect.c;
			} 
			if (rect.d < 0.0F) {
				
				rect.b += rect.d;
				
				rect.d = -rect.d;
			} 
		} 
		return rect;
	}

	// Height to width ratio; flag 1 marks a negative width, flag 2 a negative height.
	@Override
	public void reset2() {
		this.aspectRatio = 1.0D;

		this.flipFlags = 0;

		p rect1 = getFramePoints();
		// A zero width would divide by zero, so the ratio falls back to 0 instead.
		if (rect1.d() != 0.0D) {
			this.aspectRatio = rect1.c() / rect1.d();

		} else {

			this.aspectRatio = 0.0D;
		}

		// The sign checks run after the ratio is taken, so a shape flipped on both axes gets a
		// positive ratio and flipFlags 3.
		if (rect1.d() < 0.0D)
			this.flipFlags++;

		if (rect1.c() < 0.0D)
			this.flipFlags += 2;
	}

	public void setInsetLeft(float i) {
		others = CellRangeUtils.setFloatKeep(others, 16313, i, false);

	}

	@Override
	public void setAuxType(int auxType) {
		this.auxType = auxType;
	}

	public void setTextAttr(int i, boolean b) {
		int ct = getContentType();
		// Content types 3 and 14 ignore text attributes.
		if (ct == 3 || ct == 14) {
			return;
		} 
		// When b is false and the index is unchanged, the call returns early to avoid a table
		// replace. When b is true, a fresh entry is always created.
		if (!b && attrSlotF == i)
			return;
		if (b) {
		
			this.attrSlotF = attrSet.replaceInt(-1, -1, -1, getAttrType2(), i, this.documentRef.getSheetId());
		} else {
			this.attrSlotF = attrSet.replaceInt(getAttrType2(), this.attrSlotF, this.documentRef.getSheetId(),
					getAttrType2(), i, this.documentRef.getSheetId());
		} 
	}

	public void reset3() {
		
	}

	public void setInsetTop(float i) {
		others = CellRangeUtils.setFloatKeep(others, 16314, i, false);
	}

	@Override
	public void setBaseValue(int j) {
		// Only the first call sets mode. Later calls are ignored.
		if (!this.initialized) {
			this.initialized = true;

			this.mode = j;
		} 
	}

	@Override
	public void setVisibleFlag3(boolean b) {
	}

	public void setInsetRight(float fc) {
		others = CellRangeUtils.setFloatKeep(others, 16315, fc, false);
	}

	@Override
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public void setLocked2(boolean b) {
		this.visibleFlag = b;
	}

	@Override
	public boolean applyFlip() {
		// This runs only once per object; clipped stays true afterwards, so later calls return
		// false without touching the offsets.
		if (!this.clipped) {
	
			this.flipped2 = true;
			this.clipped = true;
			// The unflipped offsets are saved before any sign change, so they can be recovered
			// later.
			this.oldPosX = this.offsetX;
			this.oldPosY = this.offsetY;
			ShapeFrame so = getPaintBounds();
			if (so == null) {
				return false;
			}
			// Left minus right is positive only for a reversed frame. The 0.001 tolerance stops
			// rounding noise from triggering a flip.
			double width = so.getLeft() - so.getRight();
			double height = so.getTop() - so.getBottom();
			if (width > 0.001D) {
				// Moving the origin by the offset and then negating the offset keeps the same
				// covered area. For example origin 10, offset 5 becomes origin 15, offset -5,
				// which still spans 10 to 15.
				this.originX += this.offsetX;
			
				this.offsetX = -this.offsetX;
			}
		
			if (height > 0.001D) {
				this.originY += this.offsetY;
			
				this.offsetY = -this.offsetY;
			} 
			// Content type 20 is moved by its parent's offset, so that its origin and paint frame
			// stay in the parent's coordinate space.
			if (getContentType() == 20) {
			
				EditableObject parent = (EditableObject) getTag();
				if (parent != null) {
					n point = parent.getOffsetAt(1.0D, 1.0D, null);
				
					this.originX = (float) (this.originX + point.a());
					this.originY = (float) (this.originY + point.b());
					getPaintBounds().moveBy((float)point.a(), (float)point.b(), (float)point.a(), (float)point.b(), 0);
				}
			}

			// The frame is pinned only for top-level objects or type-20 content.
			if (getTag() == null || getContentType() == 20)
			
				so.setPinned(true);
			return true;
		} 
		return false;
	}
	
	@Override
	public void setRotationAngle(float rotationAngle) {
		this.angleVal = rotationAngle;
	}

	@Override
	public void setTextStyle(int style) {
		setFillMode(style, false);
	}
	
	@Override
	public void setHidden(boolean hidden) {
		others = CellRangeUtils.setIntKeep(this.others, 16294, (hidden ? 1 : 0), false);
	}

	@Override
	public void setStyleIndex(int index) {
		setShapeType(index, true);
		setFlagH(true);
		if (CurveUtil.isCurve(this) && this.frame != null) {
			this.frame.setActive(true);
		}
		
	}

	public void setSizeFlag(boolean sizeFlag) {
		this.sizeFlag = sizeFlag;
	}

	@Override
	public boolean isGroup() {
		return false;
	}

	@Override
	public Object nextElement() {
		return null;
	}

	@Override
	public float getPosX(boolean flag) {
		refreshLayout();
		// Passing true reads the scale from the paint frame. That path assumes getPaintBounds is
		// not null.
		return (flag ? getPaintBounds().getScaleX() : this.offsetX);
	}

	@Override
	public p.b getPointBounds(int index) {
		this.markDirtyFlag = true;
		return computeBounds(index);
	}
	
	@Override
	public EditableObject[] getChildren2() {
		return null;
	}

	@Override
	public float getPosY(boolean flag) {
		refreshLayout();
		return (flag ? getPaintBounds().getScaleY() : this.offsetY);
	}

	@Override
	public void setLineStyle(int lineStyle) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -294, lineStyle));
	}

	@Override
	public void prepareMove(DoorsRecord dr2, int attrIndex0, DoorsRecord toObj, int attrIndex1, int rowIndex, int colIndex) {
		// Every attribute index is merged from the source book's table into the target book's
		// table before attach, so the indexes stay valid in the new book.
		AttributeTable set0 = dr2.getBook().getAttributeTable();
		AttributeTable set1 = toObj.getBook().getAttributeTable();
		int loc = getAttrType();
		if (loc > 0) {
			setSharedAttrIndex(set0, set1, AttributeTable.mergeAt(set0, set1, loc, getSharedAttrIndex()),
					rowIndex, colIndex);
		} 

		// Cell references in the others block are rewritten against the target record and shifted
		// by rowIndex and colIndex.
		others = CellRangeUtils.updateRefs(others, getOtherSheet(dr2),
				toObj, rowIndex, colIndex);

		// getTypeCodeB is also the key for attrC further down, so arrowType and attrC are merged
		// under the same table type.
		loc = getTypeCodeB();
		this.applyTransform(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.arrowType), rowIndex, colIndex);

	
		loc = getTypeCodeC();
		this.updateAttrB(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrY), rowIndex,
				colIndex);

	
		loc = getTypeCodeB();
		this.updateCellStyle(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrC), rowIndex,
				colIndex);

	
		loc = getTypeCodeE();
		this.applyTextLayout(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrB), rowIndex, colIndex);

		loc = getTypeCodeD();
		this.updateAttrA(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrA), rowIndex,
				colIndex);

		
		loc = getTypeCodeF();
		this.updateAttrD(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrD), rowIndex,
				colIndex);

		loc = getTypeCodeG();
		this.updateAttrE(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrSlotE), rowIndex,
				colIndex);

	
		loc = getAttrType2();
		this.updateAttrF(set0, set1,
				AttributeTable.mergeAt(set0, set1, loc, this.attrSlotF), rowIndex, colIndex);

		// -1 means no shared index, so nothing needs to be moved.
		if (getSharedAttrIndex2() != -1) {
			setFlagW(CellRangeUtils.moveCell(dr2, 26, getSharedAttrIndex2(),
					toObj, 26, -1, rowIndex, colIndex));
		} 
		if (getRotationValue() != -1) {
			setAuxType(CellRangeUtils.moveCell(dr2, 48, getRotationValue(),
					toObj, 48, -1, rowIndex, colIndex));
		} 
		// attach runs last, after every index has been translated against the old record.
		attach(toObj);
	}
	
	@Override
	public float getWidth(boolean bl) {
		refreshLayout();
		// anchor holds a pending offset that has not yet been committed into originX. Passing true
		// returns the committed value without it.
		return !bl && anchor != null ? (float) (originX + anchor.a()) : originX;
	}
	
	@Override
	public Enumeration elements() {
        Vector v = getChildVector();
        if (v != null) {
            return v.elements();
        }
		// With no child vector, this object acts as its own empty Enumeration, because nextElement
		// returns null.
		return this;
	}

	@Override
	public void setBorderStyle(int lineColor) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -417, lineColor));
	}

	@Override
	public float getHeight(boolean bl) {
		this.refreshLayout();
		return !bl && this.anchor != null ? (float)(this.originY + this.anchor.b()) : this.originY;
	}

	@Override
	public void removeAll() {
		// The loop walks the ids backwards, so removeMemberId can drop entries without disturbing
		// the ids that are still to be visited.
		int[] childIds = this.getPathPoints();
		EditableObject childObj;
		if (childIds != null) {
			for (int id = childIds.length - 1; id >= 0; id--) {
				if ((childObj = getChildAt(childIds[id])) != null) {
					childObj.setTarget(this);
				} else {
					removeMemberId(childIds[id]);
				}
			}
		}
	}

	@Override
	public void setShadow(int i) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -418, i));
	}

	@Override
	public void setAlpha(int al) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -419, al));
	}
	
	public void setPrintable(final boolean boolean1) {
		// The stored value is inverted: printable true is stored as 0.
		others = CellRangeUtils.setIntKeep(others, 16567, boolean1?0:1, false);
	}

	@Override
	public void setAllowOverlap(boolean allowOverlap) {
		others = CellRangeUtils.setIntKeep(others, 16303, allowOverlap?1:0, false);
	}

	@Override
	public void setAnchorLock(boolean anchorLock) {
		others = CellRangeUtils.setIntKeep(others, 16302, anchorLock?1:0, false);
	}

	@Override
	public void setCoordinateState(byte coordinateState) {
		this.coordState = coordinateState;
	}

	@Override
	public void setHorAlignTo(byte horAlignTo) {
		others = CellRangeUtils.setIntKeep(others, 16298, horAlignTo, false);
	}

	@Override
	public void setHorAlignType(byte horAlignType) {
		others = CellRangeUtils.setIntKeep(others, 16297, horAlignType, false);
	}

	@Override
	public void setLayoutType(byte layoutType) {
		 // Bounds are reset only when the layout leaves mode 1 or 2 for a valid mode outside that
		 // pair. The old value must be read before it is overwritten.
		 int oBw = CellRangeUtils.lookupRef(this.others, 16305);
         if (CellRangeUtils.isValid(layoutType) && (
                 oBw == 1 || oBw == 2) && layoutType != 1 && layoutType != 2)
             resetBounds();
         
         others = CellRangeUtils.setIntKeep(others, 16305, layoutType, false);
	}

	@Override
	public void setLevelDown(float levelDown) {
		others = CellRangeUtils.setFloatKeep(others, 16308, levelDown, false);
	}

	@Override
	public void setLevelLeft(float levelLeft) {
		others = CellRangeUtils.setFloatKeep(others, 16309, levelLeft, false);
	}

	@Override
	public void setLevelRight(float levelRight) {
		others = CellRangeUtils.setFloatKeep(others, 16310, levelRight, false);
	}

	@Override
	public void setLevelUp(float levelUp) {
		others = CellRangeUtils.setFloatKeep(others, 16307, levelUp, false);
	}

	@Override
	public void setMovedByText(boolean movedByText) {
		others = CellRangeUtils.setIntKeep(others, 16301, movedByText?1:0, false);
	}

	@Override
	public void setOldOffset(long oldOffset) {
		this.oldOffset = oldOffset;
	}

	@Override
	public void setPageX(float posX) {
		this.pageX = posX;
	}

	@Override
	public void setPageY(float postY) {
		this.pageY = postY;
	}

	@Override
	public void setPositionID(int positionID) {
		others = CellRangeUtils.setIntKeep(others, 16311, positionID, false);
	}

	@Override
	public void setTableLayout(boolean tableLayout) {
		others = CellRangeUtils.setIntKeep(others, 16304, tableLayout?1:0, false);
	}

	@Override
	public void setVerAlignTo(byte verAlignTo) {
		others = CellRangeUtils.setIntKeep(others, 16300, verAlignTo, false);
	}

	@Override
	public void setVerAlignType(byte verAlignType) {
		others = CellRangeUtils.setIntKeep(others, 16299, verAlignType, false);
	}

	@Override
	public void setWrapTextType(byte wrapTextType) {
		others = CellRangeUtils.setIntKeep(others, 16306, wrapTextType, false);
	}
	
	public void setFillType(int fillType) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -420, fillType));
	}

	@Override
	public void setFlipped2(boolean flipped2) {
		this.editable = flipped2;
	}

	@Override
	public String toString() {
        StringBuffer sb = new StringBuffer("sheet:" + this.getSheetRef().hashCode() + ";id=" + this.getAttrIndex2() + ";appType=" + this.getCount() + ";column=" + this.getAttrValue() + ";hide=" + this.getGapWidth() + ";" + this.getOutlineOrCreate());
        sb.append(";att " + this.getSharedAttrIndex() + "," + this.getLevelValue() + "," + this.getDepthValue() + "," + this.getAuxType() + "," + this.getBottomIndex() + "," + this.getTopIndex() + ", " + this.getCheckedState());
        sb.append(";" + this.getLeft() + "," + this.getTop() + "," + this.getWidthValue() + "," + this.getHeightValue() + ",[" + this.getEndIndex() + "," + this.getStartIndex() + "," + this.getStartRow() + "," + this.getStartColumn() + "]");
        sb.append(";" + this.getMarginLeft() + "," + this.getMarginTop() + "," + this.getMarginRight() + "," + this.getMarginBottom());
        sb.append(";" + this.getPaintBounds().getExtraText() + "," + this.getPaintBounds().getAnchorX());
        sb.append(";" + super.toString());
        sb.append(";" + this.getName() + "," + this.getPaintBounds());
        sb.append(";" + this.getContentObject());
        return sb.toString();
    }

	@Override
	public void setTransparency(int tv) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -421, tv));
	}

	@Override
	public void setNeedsRedraw(boolean needsRedraw) {
		this.needsRedraw = needsRedraw;
	}

	@Override
	public EditableObject[] getSubObjects() {
		return null;
	}

	@Override
	public void commitOffset() {
		// This folds the pending anchor offset into the origin. It then clears the anchor, syncs
		// the page position and marks the coordinates as committed (state 0). With no anchor it
		// does nothing.
		if (anchor != null) {
			originX += anchor.a();
			originY += anchor.b();
			anchor = null;
			
			setOffset2((n) null);
			
			setPageX(originX);
			setPageY(originY);

			setCoordinateState((byte) 0);
		} 
	}

	@Override
	public void setArrowType(int i) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -414, i));
	}

	@Override
	public void attachToView(boolean flag) {
		activate(MainApp.getInstance().getActiveMediator().getView(), flag);
	}

	@Override
	public void setEndArrow(int ea) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -422, ea));
	}

	@Override
	public void setNoFill(boolean noStroke) {
		setSharedAttrIndex2(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -508, noStroke?0:1));
	}

	@Override
	public void setLayer(int layerIndex) {
		setStrokeIndex(layerIndex, false);
	}

	@Override
	public void setLocked3(boolean lock) {
		// Locking propagates upward through the tag parents. Unlocking does not propagate. The
		// image cache is cleared in both cases.
		this.markDirtyFlag = lock;
		if (lock) {
			EditableObject parent = (EditableObject)this.getTag();
			if (parent != null) {
				parent.setLocked3(true);
			}
		}
		clearImageCache();
	}

	/**
	 * Returns the outline rotated about the current anchor. When rotate is false, rotating the
	 * bounds back by the opposite angle gives an upright box that encloses the rotated shape.
	 */
	@Override
	public ag getRotatedShape(boolean rotate) {
		SolidObjectEditor content = getContentObject();
		if(content == null) {
			return null;
		}
		p shape = null;
		
        if (ShapeUtils.isSimpleShape(this)) {
			shape = LayoutHelper.getTransformedBounds(this, 1d, 1d, null);
		}else{
			 shape = getPaintBounds().getPathBounds();
		}

		boolean isTextEditor = content.isEditing();
		boolean isTextObject = content.getContentType() == 7;
		boolean enableRotation;
		// A text object being edited never rotates. Other text objects rotate only when the chart
		// attribute allows it. Non-text content rotates whenever it is not being edited.
		if (isTextObject) {
			enableRotation = isTextEditor ? false : ChartAttributes.isEnabled(this.attrSet, getTypeCodeF(), this.getCheckedState());
		} else {
			enableRotation = !isTextEditor;
		}

		float angle = getRotation();
		if ((isTextObject && angle != 0) || (!isTextObject && isTextEditor)) {

			if (enableRotation) {
				
				n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);

				com.android.a.a.d.a  at = ShapeUtils.getTransformer();
				
                if (rotate && enableRotation && isTextObject) {
                	int types = ChartAttributes.getStyle(getPage(), getTypeCodeF(), this.getCheckedState());
                	// Style types 1 to 3 rotate the text by 90, 180 or 270 degrees. A wrap mode of
                	// 1 or more adds another half turn to the reference angle.
                	if (types >= 1 && types <= 3) {
                		at.a(angle * Math.PI / 180.0D, curAnchor.a(), curAnchor.b());
                		ag s = at.a(shape);
                		p bounds = s.getBounds2D();
                		at.a(-angle * Math.PI / 180.0D, bounds.o(), bounds.p());
                		bounds = at.a(s).getBounds2D();
                		double yAnchor;
                		if (types == 1) {
                			yAnchor = Math.PI / 2;
                		} else if (types == 2) {
                			yAnchor = Math.PI;
                		} else {
                			yAnchor = Math.PI * 3 / 2;
                		}
                		if (this.getWrapMode() >= 1) {
                			yAnchor += Math.PI;
                		}
                		
                		at.a(yAnchor, curAnchor.a(), curAnchor.b());
                		double[] pts = new double[] { bounds.o(),
        						bounds.p() };
                		
        				at.a(pts, 0, pts, 0, 1);
        				// Width and height are swapped because the box is turned a quarter turn.
        				// It is then recentred on the rotated centre point.
        				double w = bounds.d();
        				double h = bounds.c();
        				bounds.b(pts[0] - w / 2, pts[1] - h / 2, w, h);
        				
                		if (types == 1) {
                			angle += 90.0F;
                		} else if (types == 2) {
                			angle += 180.0F;
                		} else if (types == 3) {
                			angle += 270.0F;
                		}
                		at.a(angle * Math.PI / 180.0D, bounds.o(), bounds.p());
                		return at.a(bounds);
                	}
                }
				
				at.a(angle * Math.PI / 180.0D, curAnchor.a(), curAnchor.b());
				ag poly = at.a(shape);
                if (rotate) {
                	return poly;
				}
				p bounds = poly.getBounds2D();
				at.a(-angle * Math.PI / 180.0D, bounds.o(), bounds.p());
				return at.a(poly);
			} else {
				// When rotation is disabled, the shape is only moved so that its centre lies on
				// the anchor.
				if (!isTextObject) {
					n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);
					shape.b(shape.a() + curAnchor.a() - shape.o(),
							shape.b() + curAnchor.b() - shape.p(),
							shape.d(), shape.c());
				}
			}
		} else if (angle != 0) {
			
			// The shape is first centred on the anchor, then rotated about its own centre. The
			// angle is in degrees and is converted to radians.
			n curAnchor = this.getOffsetAt(1.0D, 1.0D, null);
			shape.b(shape.a() + curAnchor.a() - shape.o(),
					shape.b() + curAnchor.b() - shape.p(),
					shape.d(), shape.c());

			
			com.android.a.a.d.a at = ShapeUtils.getTransformer();
			
			at.a(angle * Math.PI / 180.0D, shape.o(), shape.p());
			return at.a(shape);

		}
		return shape;
	
	}
	
	@Override
	public void setGroupIndex3(int groupIndex) {
		setOrder(groupIndex, false);
	}

	@Override
	public boolean isPendingUpdate() {
		return this.pendingUpdate;
	}

	@Override
	 public String getName() {
		 // A locked object recomputes its name on every call. Otherwise the first computed name is
		 // kept.
		 if (this.name == null || this.isLocked()) {
			int contentType = this.getContentType();
			String s;
			switch (contentType){
			case 0:
				s = "图片";
			    this.name = s;
			    break;
			case 1:
				// For content type 1, the text value takes priority. Next comes the name stored on
				// the frame, then a generic name derived from shapeType, which is written back to
				// the frame.
				this.label = this.getTextValue();
			    if (this.label != null && this.label.length() != 0) {
			        this.name = this.label;
			    } else if (this.getPaintBounds() != null) {
			        if ((this.name = this.getPaintBounds().getName()) == null) {
			           
			            this.name = ShapeFactory.getShapeName(this.shapeType);
			            this.getPaintBounds().setName(this.name);
			        }
			    } else {
			        s = " ";
			    	this.name = s;
			    }
			    break;
			case 2: 
				s = "艺术字";
			    this.name = s;
			    break;
			case 3: 
				s = "图表";
			    this.name = s;
			    break;
			case 5: 
			case 6: 
				s = "多媒体";
			    this.name = s;
			    break;
			case 7:
			 	if (this.isFixedSize()) {
                    s = MasterStrings.masterStyles;
                } else {
                    s = "文本框";
                }
			    this.name = s;
			    break;
			case 10: 
				s = "批注";
			    this.name = s;
			    break;
			case 12: 
				s = "多媒体";
			    this.name = s;
			    break;
			case 18: 
				s = "公文域";
			    this.name = s;
			    break;
			default: 
				s = "对象";
			    this.name = s;
			    break;
			}
		} 
		return this.name;
	}

	@Override
	public void setLayerIndex2(int layerIndex) {
		setLayerIndex(layerIndex, false);
	}

	@Override
	 public void setAutoFit(final boolean autoFit) {
	        // The change takes effect only for named, unrotated objects. The layout is marked
	        // dirty only if the flag actually changes.
	        if (this.hasName() && !this.isRotated()) {
	            if (this.getFlagH() != autoFit) {
	                this.autoFitDone = true;
	                this.dirtyLayout = true;
	            }
	            this.setSharedAttrIndex2(this.attrSet.setInt(this.getCoordState(), this.getSharedAttrIndex(), -415, autoFit ? 1 : 0));
	        }
	    }
}
