package emo.drawing.shape;

import com.android.a.a.g;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.d.i;
import com.android.a.a.d.a;
import com.android.a.a.e.e;
import emo.api.chart.ChartElement;
import app.table.action.TextEditor;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.i.view.CellState;
import emo.commonkit.ChartAttributes;
import emo.drawing.geom.ShapeGeometry;
import emo.commonkit.ShapeUtils;
import emo.commonkit.image.ImageKit;
import emo.commonkit.ink.InkObject;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.drawing.bounds.PaintBounds;
import emo.drawing.bounds.impl.AdjustableBounds;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.main.SystemConfig;
import emo.pg.animatic.ShapeAdjuster;
import emo.style.PictureObject;
import emo.ss.embed.EmbedTable;
import emo.system.link.paste.LinkHandler;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {
	private static transient boolean flagStatic;
	private static transient com.android.a.a.d.i sharedPath;
	public transient int threeDAttrIndex;
	public transient int shadowAttrIndex;
	public transient int lineFillAttrIndex;
	public transient int autoShapeAttrIndex;
	transient int editIndex;
	public transient com.android.a.a.d.n anchor;
	protected transient ElementStyle frame;
	transient CellState owner;
	transient Object attachment;
	transient boolean adjusting;
	protected transient boolean clipped;
	protected transient EditableObject[] childShapes;
	protected transient int childCount;
	transient boolean repainted;
	protected transient ArrayList<Float> pointList;
	protected transient int[] charSpacingIds;
	protected transient boolean dirtyFlag;
	protected transient ShapeAdjuster animation;
	public transient boolean changedFlip;
	private transient boolean locked;
	private transient int[] extraAttrs;
	private transient boolean pendingUpdate;
	private transient com.android.a.a.d.n[] cachedNodes;
	protected transient boolean adjustFlag;
	transient com.android.a.a.d.p cachedBounds;
	transient boolean editing;
	public transient boolean active;
	public transient boolean hidden;
	transient com.android.a.a.e.e[] handles;
	transient boolean hasShadow;
	private transient LinkHandler linkRef;
	private transient boolean charSpacingLoaded;
	private transient byte[] byteData;
	private transient Vector children;
	private transient List<Integer> indexList;
	private transient com.android.a.a.g borderPaint;
	private transient com.android.a.a.g backPaint;
	private transient com.android.a.a.g fillStyle;
	protected String name;
	protected float width;
	protected float height;
	protected float x;
	protected float y;
	public transient int fillAttrIndex;
	public transient int lineAttrIndex;
	private transient boolean previewing;
	private boolean autoFit;
	private transient float angleVal;
	protected int mode;
	protected int fillMode;
	private int contentIndex;
	private int auxIndex;
	private transient int cacheIndex;
	protected transient boolean flagged;
	transient double angle;
	transient int zOrderIndex;
	protected transient boolean flipped;
	protected transient boolean flipped2;
	private transient boolean embedded;
	public transient int level;
	public transient boolean visibleFlag;
	private transient int altText;
	public transient int orderKey;
	public boolean alwaysShow;
	private boolean canFlip;
	private boolean flippable;
	protected transient DoorsRecord documentRef;
	protected transient AttributeTable attrSet;
	private transient boolean wrapped;

	@Override
	public void bindContent(SolidObjectEditor content) {
		// A virtual shape or a null content gets -1 as its content index, and nothing is
		// registered.
		if (isVirtual() || content == null) {
			contentIndex = -1;
		} else {
			contentIndex = documentRef.addObject(48, content);

			// Only these content kinds, or types above 10000, are given a back reference to this
			// shape.
			if (content instanceof TextEditor
					|| content instanceof PictureObject
					|| content instanceof ChartElement
					|| content instanceof EmbedTable
					|| content instanceof InkObject
					|| content.getContentType() > 10000) {
				content.setSolidObject(this);

				// Chart content placed on a shape of content type 0 switches the page index to 14.
				if (content instanceof ChartElement && getContentType() == 0) {
					setPageIndex(14);
				}
			}
		}
	}

	@Override
	public void setCellState(CellState state) {
		owner = state;
	}

	@Override
	public void setAdjuster(ShapeAdjuster adjuster) {
		animation = adjuster;
	}

	@Override
	public void setLinkRef(LinkHandler link) {
		this.linkRef = link;
	}

	@Override
	public void setTarget(Object obj) {
		attachment = obj;

		// A target of content type 20 takes over that object's z-order. When the text direction is
		// 1, the z-order flows the other way, from this shape to the target.
		if (obj instanceof EditableObject && getContentType() == 20) {
			setZOrder(((EditableObject) obj).getZOrder());
		}

		if (attachment != null && getTextDirection() == 1) {
			((EditableObject) attachment).applyZOrder(getZOrder());
		}
	}

	@Override
	public void setOtherValue(Object obj, int type, int flag) {
		int value = documentRef.addObject(type, obj);
		others = CellRangeUtils.set(others, flag, value, false);
	}

	@Override
	public void setOtherFlag(Object obj, boolean flag) {
		if (flag) {
			// When flag is true, the existing record is overwritten in place. When it is false, a
			// new record is added and its index is stored.
			documentRef.setObject(24, CellRangeUtils.get(others, 0x7fc6), obj);
		} else {
			int value = documentRef.addObject(24, obj);
			others = CellRangeUtils.set(others, 0x7fc6, value, false);
		}
	}

	@Override
	public void setName(String str) {
		name = str;
	}

	public void setIndexList(List<Integer> list) {
		indexList = list;
	}

	public void setVectorList(Vector vector) {
		children = vector;
	}

	public void adjustLayout(boolean yes, boolean no) {
		SolidObjectEditor editor = getContentObject();

		// Only type-7 content is laid out here. The cast to TextEditor below relies on that.
		if (editor == null || editor.getContentType() != 7) {

			return;
		}

		int value = ChartAttributes.getLayout(getPage(), getAttrCategory(), getCheckedState());
		boolean flag = value == 0 || value == 4;
		boolean yes2 = false;

		// Fixed-size shapes never have the mode switched on here.
		if (!isFixedSize() && ((yes && flag) || (no && !flag))) {
			if (!ChartAttributes.isMode(attrSet, getAttrCategory(), getCheckedState())) {
				setGroupIndex(ChartAttributes.setMode(attrSet, getAttrCategory(), getCheckedState(), true));
				yes2 = true;
			}
		}

		if (getCount() != 2 && ((no && flag) || (yes && !flag))) {
			if (ChartAttributes.isVisible(attrSet, getAttrCategory(), getCheckedState())) {
				setGroupIndex(ChartAttributes.setVisible(attrSet, getAttrCategory(), getCheckedState(), false));
				yes2 = true;
			}
		}

		// Layout is redone only when one of the attributes actually changed.
		if (yes2) {
			((TextEditor) editor).dolayout();
		}
	}

	@Override
	public void setByteData(byte[] data) {
		byteData = data;
	}

	@Override
	public void setPoints(float[] points) {
		// A null array and an empty array are treated alike: both clear the point list.
		int length = (points == null) ? 0 : points.length;

		if (length == 0) {
			pointList = null;

			return;
		}

		if (pointList == null) {
			pointList = new ArrayList<Float>();
		} else {
			pointList.clear();
		}

		for (int i = 0; i < length; i++) {
			pointList.add(points[i]);
		}

		// The points are marked dirty so that the next computeScreenPoints call rebuilds the
		// screen coordinates.
		dirtyFlag = true;
		setCharSpacings();
	}

	@Override
	public void setExtraAttrs(int[] attrs) {
		// Exactly seven attribute indexes are expected. Any other length is ignored and leaves the
		// current indexes unchanged.
		if ((attrs == null) || (attrs.length != 7)) {
			return;
		}

		extraAttrs = attrs;
		setLayer(attrs[0]);
		setLineIndex(attrs[1]);
		setRotationIndex(attrs[2]);
		setOrderIndex(attrs[3]);
		setSharedAttrValue(attrs[4]);
		setGroupIndex(attrs[5]);
		this.setLineFillIndex(attrs[6]);
	}

	@Override
	public void applyAttrs(int[] attrs, EditorController controller) {
		int index;

		// With no attrs and no controller there is nothing to apply, so the method returns early.
		if (attrs == null) {
			if (controller == null) {
				return;
			}

			int type = getContentType();

			// These content types and layouts get a freshly created attribute set. Every other
			// shape takes the controller's custom libraries instead.
			if ((type == 10) || (getTextDirection() != 0) || ShapeFlags.isSet(this)
					|| (type == 21) || (type == 14)
					|| (type == 24) || (type == 23)
					|| LayoutHelper.isSpecialLayout(this) || type == 1001) {
				int[] shapeAttrs = ShapeHelper.createShapeAttrs(attrSet);

				int attr0 = attrSet.setInt(268435479, -1, -32766, shapeAttrs[0]);
				int attr1 = attrSet.setInt(268435483, -1, -32766, shapeAttrs[1]);
				int attr2 = attrSet.setInt(268435479, -1, -32766, shapeAttrs[1]);
				int attr3 = attrSet.setInt(268435481, -1, -32766, shapeAttrs[2]);
				int attr4 = attrSet.setInt(268435480, -1, -32766, shapeAttrs[3]);
				int attr5 = attrSet.setInt(268435474, -1, -32766, shapeAttrs[5]);
				int attr6 = attrSet.setInt(268435471, -1, -32766, shapeAttrs[4]);
				setLayer(attr0);
				setLineIndex(attr1);
				setLineFillIndex(attr2);
				setRotationIndex(attr3);
				setOrderIndex(attr4);
				setSharedAttrValue(attr6);
				setGroupIndex(attr5);
			} else {
				setLayer(attrSet.setInt(268435479, -1, -32766,
						controller.getCustomFillLib()));
				setLineIndex(attrSet.setInt(268435483, -1, -32766,
						controller.getCustomLineLib()));
				setLineFillIndex(attrSet.setInt(268435479, -1, -32766,
						controller.getCustomLineLib()));
				setRotationIndex(attrSet.setInt(268435481, -1, -32766,
						controller.getCustomShadowLib()));
				setOrderIndex(attrSet.setInt(268435480, -1, -32766,
						controller.getCustomThreeDLib()));
				setSharedAttrValue(attrSet.setInt(268435471, -1, -32766,
						controller.getCustomSolidObjectLib()));
				setGroupIndex(attrSet.setInt(268435474, -1, -32766,
						controller.getCustomAutoShapeLib()));

				index = controller.getCustomReflectLib();

				// A return value of -1 means the controller has no custom value, and the index is
				// then left untouched.
				if (index != -1) {
					index = attrSet.setInt(268435528, -1, -32766,
							index);
					setDepth(index);
				}

				index = controller.getCustomShineLib();

				if (index != -1) {
					index = attrSet.setInt(268435528, -1, -32766,
							index);
					setLevel(index);
				}
			}

			// 未设置时，填充类型默认为 1
			index = attrSet.getShortValue(268435479, getLevelValue(), -104);

			if (!CellRangeUtils.isValid(index)) {
				index = attrSet.setInt(268435479, getLevelValue(), -104, 1);
				setLayer(index);
			}

			index = attrSet.getShortValue(268435479, getAuxType(), -104);

			// This returns early when the line-fill value is already valid, so setLineFillIndex
			// below is skipped and the current index is kept.
			if (CellRangeUtils.isValid(index)) {
				return;
			}

			index = attrSet.setInt(268435479, getAuxType(), -104, 1);
		} else {
			if (attrs.length != 7) {
				return;
			}

			setLayer(attrSet.setInt(268435479, getLevelValue(), -32765, attrs[0]));
			setLineIndex(attrSet.setInt(268435483, getDepthValue(), -32765, attrs[1]));
			setRotationIndex(attrSet.setInt(268435481, getBottomIndex(), -32765, attrs[2]));
			setOrderIndex(attrSet.setInt(268435480, getTopIndex(), -32765, attrs[3]));
			setSharedAttrValue(attrSet.setInt(268435471, getSharedAttrIndex(), -32765, attrs[4]));
			setGroupIndex(attrSet.setInt(268435474, getCheckedState(), -32765, attrs[5]));
			index = attrSet.setInt(268435479, getAuxType(), -32765, attrs[6]);
		}

		// Both branches reach this line with index holding the line-fill attribute index.
		setLineFillIndex(index);
	}

	/**
	 * 设置调整值信息
	 *
	 * @param values 调整值信息
	 * @param local  是否写入已有的调整值记录
	 */
	public void setAdjustValues(int[] values, boolean local) {
		int index;

		// Without an existing point array, or when local is false, a new record is added. Passing
		// null values stores -1 as the adjust index.
		if (!local || (getPointArray() == null)) {
			index = documentRef.addObject(38, values);
			index = (values != null) ? index : -1;
			others = CellRangeUtils.set(others, 0x7fd2, index, false);
		} else {
			documentRef.setObject(38, getAdjustIndex(), values);

			// Writing null into the existing record also clears the stored adjust index to -1.
			if (values == null) {
				others = CellRangeUtils.set(others, 0x7fd2, -1, false);
			}
		}
	}

	@Override
	public void setStrings(String[] obj) {
		altText = documentRef.addObject(32651, (Object) obj);
		setSharedAttrValue(attrSet.setInt(getCoordState(), getSharedAttrIndex(), -510, altText));
	}

	/**
	 * 计算形状上各比例点的屏幕坐标
	 *
	 * @param flag 是否强制重新计算
	 * @param x    变换用的x坐标
	 * @param y    变换用的y坐标
	 * @param b    变换用的点
	 * @param z    是否按给定位置变换
	 * @return 坐标数组，无点时为null
	 */
	@Override
	public int[] computeScreenPoints(boolean flag, double x, double y, com.android.a.a.d.n b, boolean z) {
		// Until the stored spacings have been loaded once, the cached screen points are always
		// rebuilt, whatever flag the caller passed.
		flag = charSpacingLoaded ? flag : true;

		if (!charSpacingLoaded) {
			int[] points = getCharSpacings();

			if ((points != null) && (points.length > 0)) {
				if (pointList == null) {
					pointList = new ArrayList<Float>();
				}

				int len = points.length;

				for (int i = 0; i < len; i++) {
					// Stored spacings are hundredths of the shape size, so 50 becomes 0.5, the
					// middle of the box. They are appended, so this load runs only once per
					// object.
					pointList.add(points[i] / 100.0f);
				}
			}

			charSpacingLoaded = true;
		}

		int length = (pointList != null) ? pointList.size() : 0;

		// With no points the cached array is dropped as well, so a later call cannot return stale
		// coordinates.
		if (length == 0) {
			charSpacingIds = null;
			return null;
		}

		// The cache is rebuilt only when it is absent, dirty or a rebuild is forced. Otherwise the
		// previous array is returned as it is.
		if ((charSpacingIds == null) || dirtyFlag || flag) {
			charSpacingIds = new int[length];
			float angleValue = (float) (getRotation() * Math.PI / 180);

			if (angleValue == 0) { // 如果形状没有旋转
				com.android.a.a.d.p rectangle2d = getBaseBounds(false);

				if (z) {
					com.android.a.a.ag path = transform(rectangle2d);

					path = ShapeGeometry.transformShape(path, x, y, b);
					rectangle2d = path.getBounds2D();

				}

				PaintBounds paintBounds = getPaintBounds();

				// 对于水平或垂直翻转
				if (paintBounds.isFlipX()) {
					// A horizontal flip moves the origin to the right edge and makes the width
					// negative. A ratio of 0.25 then lands a quarter of the width in from the
					// right edge.
					rectangle2d.setRect(rectangle2d.getMaxX(), rectangle2d.getMinY(), -rectangle2d.getWidth(), rectangle2d.getHeight());
				}

				if (paintBounds.isFlipY()) {
					rectangle2d.setRect(rectangle2d.getMinX(), rectangle2d.getMaxY(), rectangle2d.getWidth(), -rectangle2d.getHeight());
				}

				// Points are read as x,y pairs, so an odd-length list would read past its end at i
				// + 1.
				for (int i = 0; i < length; i += 2) {
					// Adding 0.5 before the int cast rounds non-negative values to the nearest
					// pixel. For example, 10.6 becomes 11.
					charSpacingIds[i] = (int) (rectangle2d.getX() + rectangle2d.getWidth() * pointList.get(i) + 0.5);
					charSpacingIds[i + 1] = (int) (rectangle2d.getY() + rectangle2d.getHeight() * pointList.get(i + 1) + 0.5);
				}
			} else {
				// A rotated shape is first turned back by -angle about its centre, so the ratios
				// can be applied to an axis-aligned box. Each point is then rotated forward again.
				Shape path = z ? ShapeGeometry.transformShape(getPath(), x, y, b)
						: transform(getBaseBounds(false));

				com.android.a.a.d.p rect2dOld = path.getBounds2D();
				com.android.a.a.d.n pos;

				PaintBounds paintBounds = getPaintBounds();

				if (z) {
					// When the shape is transformed to a given position, the centre comes from the
					// transformed bounds rather than from the paint bounds.
					pos = new com.android.a.a.d.n.a(rect2dOld.getCenterX(), rect2dOld.getCenterY());
				} else {
					pos = paintBounds.getCenter();
				}

				com.android.a.a.ag path2 = ShapeUtils.transformShape(pos.getX(), pos.getY(), -angleValue, path);
				com.android.a.a.d.p rect2d = path2.getBounds2D();

				// 对于水平或垂直翻转
				if (paintBounds.isFlipX()) {
					rect2d.setRect(rect2d.getMaxX(), rect2d.getMinY(), -rect2d.getWidth(), rect2d.getHeight());
				}

				if (paintBounds.isFlipY()) {
					rect2d.setRect(rect2d.getMinX(), rect2d.getMaxY(), rect2d.getWidth(), -rect2d.getHeight());
				}

				com.android.a.a.d.n point = LayoutHelper.newPoint();
				com.android.a.a.d.a matrix = ShapeUtils.getTransformer();
				matrix.setToRotation(angleValue, pos.getX(), pos.getY());

				for (int i = 0; i < length; i += 2) {
					point.setLocation(rect2d.getX() + rect2d.getWidth() * pointList.get(i),
							rect2d.getY() + rect2d.getHeight() * pointList.get(i + 1));
					matrix.transform(point, point);

					charSpacingIds[i] = (int) (0.5 + point.getX());
					charSpacingIds[i + 1] = (int) (0.5 + point.getY());
				}
			}
		}

		// The dirty flag is cleared even when nothing was recomputed, because the cache already
		// matches the points.
		dirtyFlag = false;

		return charSpacingIds;
	}

	/**
	 * @param shadow 实际图片
	 * @param fill   填充阴影色
	 * @param line   线阴影色
	 * @return 阴影图片
	 */
	@Override
	public com.android.a.a.e.e[] getShadowImages(com.android.a.a.e.e shadow, com.android.a.a.g fill, com.android.a.a.g line) {

		// The shadow images are rebuilt when none exist yet or when the cached image size no
		// longer matches the source. Otherwise the cached pair is reused.
		if ((handles == null)
				|| (handles[0] != null && ((handles[0].getWidth() != shadow.getWidth())
				|| (handles[0].getHeight() != shadow.getHeight())))) {
			hasShadow = true;
		}
		if (hasShadow) {
			hasShadow = false;
			// The previous images are passed back in, presumably for reuse. On the first build
			// nulls are passed instead.
			handles = handles != null ? ImageKit.getShadowImage(shadow, handles[0], fill, handles[1], line) : ImageKit.getShadowImage(shadow, null, fill, null, line);
		}
		return handles;
	}

	public void setCanFlip(boolean can) {
		// On phones the canFlip setting is never changed.
		if (!SystemConfig.PHONE)
			this.canFlip = can;
	}

	@Override
	public boolean isFlagged() {
		return flagged;
	}

	@Override
	public com.android.a.a.ag getOutlineShape() {
		return buildShape(true);
	}

	@Override
	public void setFlippable(boolean flag) {
		this.flippable = flag;
	}

	@Override
	public com.android.a.a.d.p.b getDefaultFloatBounds() {
		return getFloatBounds(1);
	}

	@Override
	public double getAngle() {
		return angle;
	}

	@Override
	public int getEditIndex() {
		return editIndex;
	}

	@Override
	public com.android.a.a.ag getDefaultOutline() {
		return getOutline(true);
	}

	@Override
	public int getWrapType() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -294);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public boolean isFlippedHorizontally() {
		return attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -415) == 1;
	}

	@Override
	public boolean isFlippedVertically() {
		return attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -416) == 1;
	}

	@Override
	public float getScaleValue() {
		float value = attrSet.getFloatValue(getCoordState(), getSharedAttrIndex(), -457);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0.0F;
	}

	@Override
	public int getAnchorMode() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -417);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public int getHorizontalScale() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -418);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getVerticalScale() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -419);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getRepeatCount() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -420);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 1;
	}

	@Override
	public int getHorizontalOffset() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -421);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public int getVerticalOffset() {
		int value = attrSet.getShortValue(getCoordState(), getSharedAttrIndex(), -422);
		if (CellRangeUtils.isValid(value)) {
			return value;
		}
		return 0;
	}

	@Override
	public int getLevelValue() {
		return fillAttrIndex;
	}

	@Override
	public int getDepthValue() {
		return lineAttrIndex;
	}

	@Override
	public int getAuxType() {
		return lineFillAttrIndex;
	}

	@Override
	public int getTopIndex() {
		return threeDAttrIndex;
	}

	@Override
	public int getBottomIndex() {
		return shadowAttrIndex;
	}

	@Override
	public int getCheckedState() {
		return autoShapeAttrIndex;
	}

	@Override
	public int getPointsIndex() {
		return CellRangeUtils.get(others, 32721);
	}

	@Override
	public int[] getPointValues() {
		return (int[]) documentRef.getObject(27, getPointsIndex());
	}

	@Override
	public Object getTarget() {
		// A type-20 target is loaded lazily from the document the first time it is needed.
		if (attachment == null && getContentType() == 20) {
			attachment = (EditableObject) documentRef.getObject(49, getTargetIndex());
		}
		Object target = attachment;
		// A shape never reports itself as its own target.
		return target == this ? null : target;
	}

	public int getAdjustIndex() {
		return CellRangeUtils.get(others, 32722);
	}

	/**
	 * 按自身及各级父图形的翻转状态重新计算绘制边界，完成后恢复原位置和大小
	 */
	@Override
	public void updateFlipBounds() {
		// This method temporarily works on the position fields and puts them back at the end, so
		// callers see x, y, width and height unchanged.
		PaintBounds paintBounds = getPaintBounds();
		float oldX = this.x;
		float oldY = this.y;
		float oldWidth = this.width;
		float oldHeight = this.height;
		float offsetLeft = anchor != null ? (float) anchor.getX() : 0.0F;
		float offsetTop = anchor != null ? (float) anchor.getY() : 0.0F;
		float left = this.x;
		float top = this.y;
		float right = this.width + left;
		float bottom = this.height + top;
		boolean flipH = isFlippedHorizontally();
		boolean flipV = isFlippedVertically();
		GroupShape parent = (GroupShape) getParentObject();
		ArrayList list = new ArrayList<>();
		list.add(this);
		// The chain runs from this shape up through every enclosing group. Index 0 is this shape,
		// whose own flips were read above.
		for (; parent != null; parent = (GroupShape) parent.getParentObject()) {
			list.add(parent);
		}
		int size = list.size();
		for (int i = 1; i < size; i++) {
			EditableObject item = (EditableObject) list.get(i);
			// 父图形旋转四分之一圈时，水平与垂直翻转互换
			if (item.isFlippedHorizontally()) {
				// Each ancestor flip toggles the matching axis, except under a quarter-turn
				// rotation, where it toggles the other axis. Two flips on the same axis cancel
				// out.
				if (!ShapeGeometry.isQuarterTurn(getAbsoluteRotation(item))) {
					flipH ^= true;
				} else {
					flipV ^= true;
				}
			}
			if (item.isFlippedVertically()) {
				if (!ShapeGeometry.isQuarterTurn(getAbsoluteRotation(item))) {
					flipV ^= true;
				} else {
					flipH ^= true;
				}
			}
		}
		list.clear();
		paintBounds.setFlipX(flipH);
		paintBounds.setFlipY(flipV);
		if (!ShapeHelper.isFixedMode(fillMode, false, false)) {
			// In a non-fixed mode, a flip swaps the left and right edges, or the top and bottom
			// edges, so the bounds run backwards.
			if (flipH) {
				float w = this.width;
				left += w;
				right -= w;
			}
			if (flipV) {
				float h = this.height;
				top += h;
				bottom -= h;
			}
		}
		float x1 = left + offsetLeft;
		float y1 = top + offsetTop;
		float x2 = right + offsetLeft;
		float y2 = bottom + offsetTop;
		float deltaBottom;
		float deltaTop;
		float deltaLeft;
		float deltaRight;
		// For line shapes the start and end points keep their direction. The deltas are matched to
		// whichever end lies nearer each edge.
		if (ShapeGeometry.isLineShape(getShapeKind(), true)) {
			float startX = paintBounds.getX1();
			float startY = paintBounds.getY1();
			float endX = paintBounds.getX2();
			float endY = paintBounds.getY2();
			if (startX > endX) {
				float curX = this.x;
				deltaRight = curX + offsetLeft - endX;
				deltaLeft = curX + this.width + offsetLeft - startX;
			} else {
				float curX = this.x;
				deltaRight = curX + this.width + offsetLeft - endX;
				deltaLeft = curX + offsetLeft - startX;
			}
			if (startY > endY) {
				float curY = this.y;
				deltaTop = curY + this.height + offsetTop - startY;
				deltaBottom = curY + offsetTop - endY;
			} else {
				float curY = this.y;
				deltaTop = curY + offsetTop - startY;
				deltaBottom = curY + this.height + offsetTop - endY;
			}
			offsetBounds(deltaLeft, deltaTop, deltaRight, deltaBottom, 2);
		} else if (adjusting && isVirtual()) {
			// A virtual shape that is being adjusted moves its paint bounds directly, instead of
			// going through offsetBounds.
			paintBounds.offsetBounds(x1 - paintBounds.getX1(), y1 - paintBounds.getY1(), x2 - paintBounds.getX2(), y2 - paintBounds.getY2(), 2);
		} else if (adjusting && paintBounds instanceof AdjustableBounds) {
			((AdjustableBounds) paintBounds).setBounds(x1, y1, x2, y2);
		} else {
			deltaLeft = x1 - paintBounds.getX1();
			deltaTop = y1 - paintBounds.getY1();
			deltaRight = x2 - paintBounds.getX2();
			deltaBottom = y2 - paintBounds.getY2();
			offsetBounds(deltaLeft, deltaTop, deltaRight, deltaBottom, 2);
		}
		if (paintBounds.needsRepaint()) {
			ElementStyle style = frame;
			if (style != null) {
				style.setChanged(true);
			}
		}
		// The saved geometry is restored, because the offset calls above may have changed these
		// fields.
		this.x = oldX;
		this.y = oldY;
		this.width = oldWidth;
		this.height = oldHeight;
	}

	public void setZOrder(int index) {
		this.zOrderIndex = index;
	}

	@Override
	public void setMarked(boolean marked) {
		others = CellRangeUtils.set(others, 16356, marked ? 1 : 0, false);
	}

	@Override
	public void refresh() {
		updateBounds(false);
	}

	@Override
	public void setLayoutOption(int option) {
		others = CellRangeUtils.set(others, 16354, option, false);
	}

	@Override
	public void setWrapped(boolean wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public int getOtherInt(int name) {
		return CellRangeUtils.get(others, name);
	}

	public void clearLink() {
		applyController(null);
	}

	@Override
	public void setHidden(boolean value) {
		hidden = value;
	}

	public int getSharedAttr(int name) {
		int value = getPage().getShortValue(getAttrType(), getSharedAttrIndex(), name);
		// An invalid stored value is reported as 0.
		return !CellRangeUtils.isValid(value) ? 0 : value;
	}

	@Override
	public final void setStaticFlag(boolean flag) {
		// This flag is static, so setting it affects every ShapeObject, not only this one.
		ShapeObject.flagStatic = flag;
	}

	@Override
	public boolean isClipped() {
		return clipped;
	}
}
