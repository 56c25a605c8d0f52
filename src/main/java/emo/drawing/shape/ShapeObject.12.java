package emo.drawing.shape;

import com.android.a.a.aa;
import com.android.a.a.af;
import com.android.a.a.ah;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e.ap;
import com.android.a.a.e_2;
import com.android.a.a.q;
import emo.commonkit.AttributeAccess;
import emo.commonkit.ChartAttributes;
import emo.commonkit.DrawModes;
import emo.commonkit.LayerAttributes;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.ConstantPool;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.graphics.ShapeFactory;
import emo.simpletext.layout.LineAttributes;
import emo.wp.model.StyleAttributes;
import emo.elbow.ElbowConnector;
import emo.drawing.model.PathShapeData;
import emo.drawing.model.ShapeData;
import emo.drawing.model.effect.EffectShapeData;
import emo.drawing.util.BackdropPainter;
import app.shape.edit.CanvasLayout;
import app.shape.edit.CurveUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeFlags;
import emo.i.view.CellState;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.api.text.model.TextDocument;
import emo.api.text.model.TextElement;
import emo.i.i.layout.LayoutInfo;
import emo.form.control.FormControl;
import emo.main.MainApp;
import emo.objects.PictureContent;
import emo.style2.ShapeStyle;
import emo.pg.animatic.AnimaticController;
import emo.system.link.paste.LinkHandler;
import app.wp.control.TextObject;
import emo.core.ModelLookup;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * 绘图形状对象：保存形状的几何、样式与编辑状态，并负责绘制。
 */
public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

	private static transient boolean sharedFlag;
	private static transient com.android.a.a.d.i sharedTransform;
	public transient int layoutIndex;
	public transient int viewIndex;
	protected transient boolean initialized;				// 初始化标志。
	protected transient p pathBounds;						// 路径相对形状的偏移框
	protected transient com.android.a.a.e.e cachedImage;		// 缓存的预览图片
	public transient n anchor;								// 锚点
	protected transient ElementStyle frame;
	transient CellState owner;								// 所在集合 / 容器
	transient boolean dirty;
	protected transient boolean clipped;
	private boolean savedFlag;
	transient boolean layoutPending;
	protected transient AnimaticController animation;		// 保存当前动画信息
	public transient boolean changedFlip;
	private transient boolean locked;
	private transient boolean detached;
	protected transient boolean flipped2;
	transient p offsetBounds;
	transient boolean arranged;
	protected transient boolean visibleFlag;
	public transient boolean fcLayoutPending;
	protected transient com.android.a.a.g overlayColor;
	protected transient com.android.a.a.g currentPaint;
	public transient boolean hidden;
	transient boolean hidden2;
	protected transient boolean animating;
	transient double[] coords;
	transient com.android.a.a.e.e[] handles;
	transient boolean hasShadow;
	transient boolean hasEmptyChild;
	protected transient EditableObject[] childShapes;
	private transient SolidObjectEditor textBody;
	private transient LinkHandler linkRef;
	private transient boolean highlighted;
	private transient int stateFlags;
	private transient e_2 cachedStroke;
	private transient n.b[] cachedPoints;
	private transient int cachedIndex;
	private transient boolean hasName;
	private transient boolean drawing;						// 标识是否正在绘制
	private transient com.android.a.a.g borderPaint;
	private transient com.android.a.a.g backPaint;
	private transient com.android.a.a.g fillStyle;
	protected float offsetX;
	protected float offsetY;
	protected float originX;
	protected float originY;
	public transient int cacheIndex;
	public transient int lineIndex;
	private boolean flipped;
	private transient float angleVal;
	protected int mode;
	protected int fillMode;
	protected byte alignment;
	protected int typeCode;
	private int fillRef;
	private int layerRef;
	private transient int styleRef;
	protected transient boolean editing;
	transient boolean linked;
	private transient int depth;
	transient int anchorCount;
	private transient boolean borderSet;
	protected transient boolean layoutRequested;
	private transient byte coordState;
	private transient boolean pendingUpdate;
	private transient boolean moved;
	private transient boolean pinned;
	transient boolean adjusted;
	protected transient boolean childDirtyCheck;
	public transient boolean layoutEnabled;
	private transient boolean layoutDirty;
	public boolean alwaysShow;
	protected transient DoorsRecord dataStore;
	protected transient AttributeTable attributeTable;

	/**
	 * 获取路径的所有点，形状有旋转时点已按形状变换。
	 */
	@Override
	public n[] getSegments() {
		n[] points;
		// Points exist only for embed types; every other fill mode returns null. When the baseline
		// is non-zero, the points array is rewritten in place with the transformed points.
		if (ShapeHelper.isEmbedType(fillMode)) {
			points = ((PathShapeData) getShapeData()).getPoints();
			if (points != null && getBaseline() != 0.0F) {
				for (int i = 0; i < points.length; i++) {
					points[i] = CurveUtil.transformPoint(points[i], this, false);
				}
			}
		} else {
			points = null;
		}
		return points;
	}

	/**
	 * 场景内的边界框，已经过旋转处理。
	 */
	@Override
	public p getViewBounds() {
		p rb = getShapeData().getBounds();
		// Anchor types 1 and 3 treat the stored position as the centre: a box at (100, 50) of size
		// 40x20 moves to (80, 40).
		rotatePath(rb, false, getHitSector());

		if (ChartAttributes.hasAnchor(attributeTable, getAnchorTableId(), getAnchorIndex())) {
			int angleType = ChartAttributes.getAnchorType(getAttributeTable(), getAnchorTableId(), getAnchorIndex());
			if (angleType == 1 || angleType == 3) {
				rb.b(rb.o() - rb.c() / 2, rb.p() - rb.d()
						/ 2, rb.c(), rb.d());
			}
		}

		adjustRoundedCorners(rb);
		return rb;
	}

	@Override
	public void setLayoutDirty(boolean layoutDirty) {
		this.layoutDirty = layoutDirty;
	}

	public void setVisibleFlag2(boolean hasName) {
		this.hasName = hasName;
	}

	@Override
	public boolean isSpecialType() {
		int type = fillMode;
		return type == 1 || type == 2 || type == 109 || type == 176 || type == 202;
	}

	/**
	 * 获取自身实际路径的边界，路径到形状之间有相对的偏移量
	 * @return 边界
	 */
	@Override
	public p getPathBounds() {
		// Without an offset the cached path box is dropped and the view bounds are used. With an
		// offset, the path box is shifted by the shape's left and top, and only rotated when the
		// hit sector is non-zero. Its d() and c() values are passed in swapped order.
		if (!hasOffset()) {
			pathBounds = null;
			return getViewBounds();
		}
		if (offsetBounds == null) offsetBounds = new p.a();

		int a = getHitSector();
		if (a == 0) {
			offsetBounds.b(pathBounds.a() + getLeft(), pathBounds.b() + getTop(), pathBounds.d(), pathBounds.c());
		} else {
			offsetBounds.b(pathBounds.a(), pathBounds.b(), pathBounds.d(), pathBounds.c());
			offsetBounds.b(offsetBounds.a() + getLeft(), offsetBounds.b() + getTop(), offsetBounds.d(), offsetBounds.c());

			rotatePath(offsetBounds, false, a);
		}
		return offsetBounds;
	}

	@Override
	public void setAspectLocked(boolean alwaysShow) {
		this.alwaysShow = alwaysShow;
	}

	// get the type of this shape
	@Override
	public int getState() {
		return fillMode;
	}

	/**
	 * 获取位置。将所在组合的变换、缩放及偏移量考虑在内。
	 */
	@Override
	public n getOffsetAt(double sx, double sy, n po) {
		n p = getShapeData().getCenter();

		// Each enclosing group's transform is applied, innermost first, up to the outermost group.
		for (GroupShape2 ui = (GroupShape2) getBoundEditor(); ui != null; ui = (GroupShape2) ui.getBoundEditor()) {
			p = CurveUtil.transformPoint(p, ui, false);
		}

		// Scaling is skipped for the identity case: both factors 1 with no origin or a zero
		// origin.
		if (!(sx == 1 && sy == 1 && (po == null || (po.a() == 0 && po
				.b() == 0)))) {
			p = LayoutHelper.scale(p, sx, sy, po, false);
		}
		// Fill type 20 positions relative to its host object, so the host's offset is added.
		if (getFillType() == 20) {
			n p2 = ((EditableObject) getHostObject()).getOffsetAt(sx, sy, null);
			p.a(p.a() + p2.a(), p.b() + p2.b());
		}
		return p;
	}

	/**
	 * 按给定矩形框的尺寸准备缓存图片：尺寸相同时清空原图片，否则重新创建。
	 * @param r 加过偏移量的矩形框
	 * @return 缓存图片
	 */
	public com.android.a.a.e.e getPath(p r) {
		// The cached image is reused only when the integer width and height match; it is then
		// cleared to all-zero pixels and not reallocated.
		if (cachedImage != null &&
			(int) r.d() == cachedImage.j() &&
			(int) r.c() == cachedImage.n()) {
			ap raster = cachedImage.f();
			int w = raster.getWidth();
			int h = raster.getHeight();
			int[] pixel = {0, 0, 0, 0};
			for (int i = 0; i < w; i++) {
				for (int j = 0; j < h; j++) {
					raster.setPixel(i, j, pixel);
				}
			}
		} else {
			cachedImage = null;
			cachedImage = new com.android.a.a.e.e((int) r.d(),
										   (int) r.c(),
										   2);
		}
		return cachedImage;
	}

	@Override
	public com.android.a.a.x renderPreview(boolean flip, boolean mirror) {
		p.b evb = getExtendedBounds();
		// Empty extended bounds produce no preview.
		if (evb.equals(ShapeHelper.EMPTY_BOUNDS)) {
			return null;
		}
		q g = (q) (cachedImage = getPath(evb)).getGraphics();
		g.setRenderingHint(af.f, af.h);
		g.setRenderingHint(af.n, af.o);
		// When flip is false the image is first filled with a solid colour; otherwise it stays
		// cleared.
		if (!flip) {
			g.setColor(com.android.a.a.g.a);
			g.fillRect(0, 0, cachedImage.j(), cachedImage.n());
		}
		// The paint is shifted by minus the bounds' origin so the shape lands at (0, 0) in the
		// image; a mirror request flips horizontally via -1.
		paint(g, 1.0, 1.0, new n.b(-(float) evb.a(), -(float) evb.b()), false, false, mirror ? -1 : 1, 0, false);
		g.dispose();
		return cachedImage;
	}

	@Override
	public void setOpacity2(byte o2) {
		this.others = CellRangeUtils.put(this.others, 16351, o2, false);
	}

	@Override
	public void setRotation(float radian) {
		this.others = CellRangeUtils.put(this.others, 16005, radian, false);
	}

	/**
	 * 指定组件的位置
	 */
	@Override
	public void setLeftTop(float left, float top) {
		setLocation(left, top, false);
	}

	/**
	 * 设置对象的坐标范围。
	 */
	@Override
	public void setRect(float x, float y, float width, float height) {
		setBounds(x, y, width, height, null);
	}

	/**
	 * 拖动组件移动
	 */
	@Override
	public void dragBy(float s0x, float s0y, float s1x, float s1y, int cType) {
	    // A locked shape (lock mode 1) moves only when dirty; moves below 0.001 on all four deltas
	    // are ignored.
	    if (getLockMode() == 1 && !dirty || Math.abs(s0x) < 0.001 && Math.abs(s0y) < 0.001
	            && Math.abs(s1x) < 0.001 && Math.abs(s1y) < 0.001) {
	        return;
	    }
	    // clipped may change in applyFlip, so the original value decides later whether links are
	    // cleared.
	    boolean oClipped = clipped;
	    // 起点与终点的偏移相同，即整体平移
	    boolean adjustSubLevel = (Math.abs(s0x - s1x) < 0.001 && Math.abs(s0y - s1y) < 0.001);
	    if (isHidden() && !adjustSubLevel && !dirty) {
	        return;
	    }
	    if (adjustSubLevel) {
	        animating = true;
	    }
	    if (!adjustSubLevel && !clipped) {
	        applyFlip();
	    }
	    getShapeData().move(s0x, s0y, s1x, s1y, cType);
	    // Stored origin and offset follow the move only when the shape is not clipped; the offset
	    // tracks the difference between the end and start deltas.
	    if (!clipped) {
	        originX += s0x;
	        originY += s0y;
	        offsetX += s1x - s0x;
	        offsetY += s1y - s0y;
	    }

	    if (!adjustSubLevel && !oClipped) {
	        clearLink();
	        if (!dirty) applyOrder(0);
	    } else if (!dirty || !ShapeUtils2.isConnectorType(getState(), true)) {
	        applyOrder(0);
	    }
	    if (adjustSubLevel && frame != null && cType == 0) {
	        frame.offset(s0x, s0y);
	    }

	    animating = false;
	    moved = true;
	    if (CanvasLayout.getCanvas(this) != null) setLayoutChanged(true);
	}

	/**
	 * 更换形状类型，并按需重建形状数据。
	 */
	@Override
	public void setShapeType(int shapeType, boolean b) {
		// Group children are changed before this shape, and a path is rebuilt only when there is
		// no source shape.
		if (!LayoutHelper.acceptsShapeType(this, shapeType)) {
			return;
		}

		// 组合图形：子形状同步更换。
		if (getFillType() == 22) {
			EditableObject[] children = ((GroupShape2) this).getChildren();
			for (int i = 0; i < children.length; i++) {
				children[i].setShapeType(shapeType, b);
			}
		}

		if (getSourceShape() == null) {
			getShapeData().setPath(ShapeFactory.createPath(shapeType));
		}

		if (fillMode != shapeType) {
			fillMode = shapeType;
			if (b && shapeType != -1) {
				String s = getShapeData().getName();
				int recordType = getShapeData().getRecordType();
				int recordData = getShapeData().getRecordData();
				ShapeData p;
				// Types 33 to 36 use arrow type 1, 37 to 40 use type 2, and the other connector
				// types 0. The existing connector data is reused; any other type gets new data
				// that keeps the name and record fields.
				if (ShapeUtils2.isConnectorType(shapeType, false)) {
					int arrowType = shapeType >= 33 && shapeType < 37 ? 1 : (shapeType >= 37 && shapeType <= 40 ? 2 : 0);
					p = (ElbowConnector) getShapeData();
					p.setArrowType(arrowType);
					setConnectorType(p.getShapeType());
					p.setPath(ShapeFactory.createPath(shapeType));
				} else {
					p = ShapeFactory.createShapeData(shapeType);
				}
				p.setName(s);
				p.setRecordType(recordType);
				p.setRecordData(recordData);
				p.copyFrom(getShapeData());
				setShapeData(p);
				refreshBounds(true);
				applyOrder(0);
				setTextEffect(true);
			}

			// Arrow styles are cleared when the new type does not support arrows, unless the shape
			// keeps arrows.
			if (!ShapeHelper.supportsArrows(shapeType) && LineAttributes.getArrowStyle(attributeTable, getLineTableId(), lineIndex) != 0
					&& !ShapeFlags.keepsArrows(this)) {
				lineIndex = LineAttributes.setArrowStyle(attributeTable, getLineTableId(), lineIndex, 0);
			}
		}

		if (!ConstantPool.isSet(getBorderValue()) && getFillType() == 7 && shapeType != 202) {
			setBorderFlag(1);
		} else if (shapeType == 202) {
			setBorderFlag(7);
		}
		if (!LayoutHelper.keepsLayer(this)) {
			setLayerIndex(LayerAttributes.normalize(attributeTable, getLayerTableId(), getLayerIndex(), false));
		}
		if (!LayoutHelper.acceptsStyle(this, StyleAttributes.getValue(attributeTable, getStyleTableId(), getStyleIndex()))) {
			setStyleIndex(StyleAttributes.setValue(attributeTable, getStyleTableId(), getStyleIndex(), 20));
		}
	}

	@Override
	public void setCurrentPaint(com.android.a.a.g currentPaint) {
		this.currentPaint = currentPaint;
	}

	/**
	 * 绘制形状：依次处理动画、文本布局、阴影、内容与形状本身。
	 */
	public void paintTo(com.android.a.a.p p0, double sx, double sy, n per, boolean forExport, boolean b, int index,
			int cashState, boolean hiddenVisible, boolean isClip) {
		// Ink-type shapes (fill type 1001) are skipped entirely when hidden visibility is not
		// forced and the app is in sign view or play mode, and always in image-file mode or when
		// ink is globally hidden.
		if (getFillType() == 1001
				&& (!hiddenVisible && (MainApp.getInstance().isSignView() || MainApp.getInstance().isPlay())
						|| MainApp.getInstance().isImageFile() || MainApp.getInstance().getHideInkFlag())) {
			return;
		}

		// A non-zero gap width suppresses all painting of this shape.
		if (getGapWidth() != 0) {
			return;
		}

		com.android.a.a.p g;
		// With an animation, the animation supplies the graphics to draw on, unless the content is
		// a picture that is currently playing; a null result from the animation means nothing is
		// drawn this frame.
		if (animation != null) {
			SolidObjectEditor m1 = getContentObject();
			if (!(m1 instanceof PictureContent) || !((PictureContent) m1).isPlaying()) {
				g = animation.prepareGraphics(this, p0, index, sx, sy, per);
				if (g == null) {
					return;
				}
			} else {
				g = p0;
			}
		} else {
			g = p0;
		}

		// 文本中引用的自选图形：按其宽度在裁剪区内居中
		if (flipped) {
			SolidObjectEditor m1 = getContentObject();
			if (m1 instanceof TextObject) {
				TextObject object = (TextObject) m1;
				TextDocument doc = object.beginEditDoc();
				TextElement leaf = doc.getLeaf(object.getRange().getStartOffset(doc));
				int autoshape = doc.getAttributeStyleManager().getAutoshape(leaf.getAttributes());
				if (autoshape >= 0) {
					SolidObjectEditor m2 = ((ShapeObject) ModelLookup.getObject(doc.getAuxSheet(), 49, autoshape)).getContentObject();
					if (m2 instanceof PictureContent) {
						PictureContent picture = (PictureContent) m2;
						int width = (int) (picture.getWidth() * sx);
						int clipWidth = ((FontGraphics) g).getClipBounds().c;
						setRect(width < clipWidth ? (clipWidth - width) / 2 : 0, getTop(), picture.getWidth(), getHeight());
					}
				}
				flipped = false;
			}
		}

		// Shapes that force normal mode never paint in cache states 2 or SECONDARY; those states
		// fall back to 1.
		if (ShapeFlags.forcesNormalMode(this) && (cashState == 2 || cashState == DrawModes.SECONDARY)) {
			cashState = 1;
		}

		// The drawing flag and the data store's busy flag are set only for the duration of
		// painting; the finally block clears both even on an early return or exception.
		try {
			drawing = true;
			dataStore.setBusy(true);
			if (layoutEnabled && (visibleFlag || stateFlags != 0) && getContentObject() instanceof TextEditor) {
				// Without a path offset, text is relaid only when there is more than one
				// character, or a default text type in text mode 2; the layout lock is held around
				// it unless an FC layout is pending.
				if (!hasOffset()) {
					if (!fcLayoutPending) {
						setLayoutLocked(true);
					}
					TextEditor editor = (TextEditor) getContentObject();
					if (editor != null && (editor.getTextString() != null && editor.getTextString().length() > 1
							|| getTextMode() == 2 && editor.getDefaultTextType() != -1)) {
						relayoutText();
					}
					setLayoutLocked(false);
				} else if (isLayoutPending()) {
					// visibleFlag is forced true only for this relayout and then restored, so
					// other code sees the original value.
					boolean oldVisible = visibleFlag;
					visibleFlag = true;
					relayoutText();
					stateFlags = 0;
					visibleFlag = oldVisible;
				} else if (isRecalcPending()) {
					SolidObjectEditor m1 = getContentObject();
					if (m1 instanceof TextEditor) {
						if (m1.hasContent()) {
							((TextEditor) m1).dolayout();
						}
						EditorController activeMediator = MainApp.getInstance().getActiveMediator();
						if (activeMediator != null && activeMediator.getView() != null) {
							activeMediator.getView().recalcTextBox(this, 0);
						}
					}
					stateFlags = 0;
				} else if (isRelayoutPending()) {
					((TextEditor) getContentObject()).dolayout();
					stateFlags = 0;
				}
			}
			// These flags are consumed by this paint; the next paint does no text relayout unless
			// something sets them again.
			visibleFlag = false;
			layoutRequested = false;
			layoutEnabled = true;
			// The paint and stroke are saved here and restored after the shape and content are
			// drawn, so the caller's graphics state is left unchanged.
			q q1 = (q) g;
			aa paint = q1.getPaint();
			ah stroke = q1.getStroke();
			// An index of 0 skips the backdrop, shadow and outline passes; only the content layer
			// can still be drawn.
			if (index != 0) {
				if (CurveUtil.hasBackdrop(this)) {
					BackdropPainter.getInstance().paint(q1, this, sx, sy, per, cashState, false);
				} else if (getContentObject() instanceof PictureContent) {
					((PictureContent) getContentObject()).setTint((com.android.a.a.g) null);
				}
				p.b b1 = computeBounds(1);
				SolidObjectEditor m1 = getContentObject();
				if (overlayColor != null) {
					paintShadow(g, sx, sy, per, highlighted, locked ? 0 : cashState, false);
				} else if ((!(m1 instanceof PictureContent) || ((PictureContent) m1).getImage() != null
						|| AttributeAccess.isEnabled(attributeTable, getFillTableId(), getFillEffectIndex()))
						&& (b1 != null && b1.c > 1.0F && b1.d > 1.0F
								|| !AttributeAccess.isEnabled(attributeTable, getFillTableId(), getFillIndex()))) {
					paintShadow(g, sx, sy, per, highlighted, locked ? 0 : cashState, false);
				}
			}
			// Content goes in front of or behind the shape outline: picture and overlay or
			// underlay content is painted before the outline, except for text editors; render mode
			// 5 always paints content first.
			boolean contentLayer = index != 1 && (getContentObject() instanceof PictureContent || isPictureShape()
					|| !ConstantPool.isLegacy() && (ConstantPool.isOverlay(getBorderValue()) || ConstantPool.isUnderlay(getBorderValue())));
			boolean contentPainted;
			if (contentLayer && !(getContentObject() instanceof TextEditor) || getRenderMode() == 5) {
				paintContent(g, sx, sy, per, forExport, b, cashState, false);
				contentPainted = true;
			} else {
				contentPainted = false;
			}
			if (!CurveUtil.isInvisible(this) && index != 0) {
				n.a perCopy;
				// per is copied for the second pass, so a change made to it by the first
				// paintShape call does not shift the fill pass.
				if (per == null) {
					perCopy = null;
				} else {
					perCopy = new n.a(per.a(), per.b());
				}
				int dashType = AttributeAccess.getDashType(attributeTable, getLineTableId(), getLineStyleIndex());
				if (hasTextEffect() && getShapeData() instanceof EffectShapeData
						&& (((EffectShapeData) getShapeData()).hasOuterEffect() || ((EffectShapeData) getShapeData()).hasInnerEffect())
						&& (dashType < 100 || dashType > 117)) {
					// 先以加宽 2 的线条绘制，再以替换后的填充色绘制，随后恢复原属性
					int lineIdx = getLineIndex();
					boolean lineLocked = attributeTable.isLocked(getLineTableId(), lineIdx);
					boolean lineShared = attributeTable.isShared(getLineTableId(), lineIdx);
					float lineWidth = LineAttributes.getWidth(attributeTable, getLineTableId(), lineIdx);
					attributeTable.setLocked(getLineTableId(), lineIdx, false);
					attributeTable.setShared(getLineTableId(), lineIdx, false);
					setLineIndex(LineAttributes.setWidth(attributeTable, getLineTableId(), lineIdx, lineWidth + 2.0F));
					paintShape(g, sx, sy, per, highlighted, b, locked ? 0 : cashState, null, false);
					attributeTable.setLocked(getLineTableId(), lineIdx, lineLocked);
					attributeTable.setShared(getLineTableId(), lineIdx, lineShared);
					setLineIndex(lineIdx);
					int fillIdx = getFillIndex();
					boolean fillLocked = attributeTable.isLocked(getFillTableId(), fillIdx);
					boolean fillShared = attributeTable.isShared(getFillTableId(), fillIdx);
					attributeTable.setLocked(getFillTableId(), fillIdx, false);
					attributeTable.setShared(getFillTableId(), fillIdx, false);
					setFillIndex(getFillEditor().withColor(attributeTable, getFillTableId(), fillIdx, com.android.a.a.g.c));
					paintShape(g, sx, sy, perCopy, highlighted, b, locked ? 0 : cashState, null, false);
					attributeTable.setLocked(getFillTableId(), fillIdx, fillLocked);
					attributeTable.setShared(getFillTableId(), fillIdx, fillShared);
					setFillIndex(fillIdx);
					getFillEditor().reset();
				} else {
					paintShape(g, sx, sy, perCopy, highlighted, b, locked ? 0 : cashState, null, false);
				}
			}
			// Content that was not drawn before the outline is drawn after it, so each content
			// layer is painted exactly once.
			if (contentLayer && !contentPainted) {
				paintContent(g, sx, sy, per, forExport, b, cashState, false);
			}
			q1.setPaint(paint);
			q1.setStroke(stroke);
			SolidObjectEditor m1 = getContentObject();
			// Painting ends here unless the content is an active form control.
			if (m1 == null || !(m1 instanceof FormControl)) {
				return;
			}
			if (!((FormControl) m1).isActive()) {
				return;
			}
		} finally {
			drawing = false;
			dataStore.setBusy(false);
		}
	}

	@Override
	public void setShapeStyle(ShapeStyle sd) {
		int p = dataStore.add(29, sd);
		this.others = CellRangeUtils.put(this.others, 32727, p, false);
	}

	public final void mergeAttributes(AttributeTable currentProps, AttributeTable propsSetSrc, int attrI, int attrF, int mode) {
		int idx = getLineTableId();
		if (idx > 0) {
			lineIndex = AttributeTable.mergeAttribute(idx, lineIndex,
					attrF, currentProps, idx, attrI, mode,
					propsSetSrc);
		}
	}

	@Override
	public void setShapeData(DoorsRecord t1) {
	}

	@Override
	public void setShapeData(ShapeData d1) {
		if (d1 != null) {
			// Without a valid index the data is appended and its new slot stored in typeCode;
			// otherwise the existing slot is overwritten.
			int index = getIndex();
			if (!CellRangeUtils.isValid(index)) {
				this.typeCode = dataStore.add(26, d1);
			} else {
				dataStore.set(26, index, d1);
			}

			fillMode = d1.getShapeType();
		}
	}

	/**
	 * 应用视图相关信息，编辑状态下按视图比例更新内嵌对象尺寸。
	 */
	@Override
	public void applyView(EditorController b1) {
		// A disposed shape is skipped unless it is currently drawing. Exceptions are swallowed, so
		// a failing resize or layout leaves the view unchanged.
		if (!drawing && isDisposed()) {
			return;
		}
		try {
			if (linked) {
				SolidObjectEditor m1 = getContentObject();
				if (m1 != null && m1.getContentType() == 7) {
					TextEditor o1 = (TextEditor) m1;
					try {
						p p1 = getViewBounds();
						// Text box sizes are given in view pixels: 200x100 at view scale 1.5
						// becomes 300x150.
						double z9 = b1 != null && b1.getView() != null ? b1.getView().getViewScale() : 1.0;
						if (isFixedSize()) {
							fitText(o1, p1);
						}
						if (visibleFlag && fcLayoutPending && (!MainApp.getInstance().getPgPlayStatus() || !isFixedSize()
								|| !(o1 instanceof TextObject) || ((TextObject) o1).getViewForPG() != null)) {
							o1.resetSizeNoLayout(-1.0F, -1.0F, (float) (p1.d() * z9), (float) (p1.c() * z9), z9);
						} else {
							o1.resetSize(-1.0F, -1.0F, (float) (p1.d() * z9), (float) (p1.c() * z9), z9);
						}
					} catch (Exception e) { }

					int flag = -1;
					if (visibleFlag) {
						if (fcLayoutPending) {
							o1.dolayoutForFC(true);
							fcLayoutPending = false;
						} else {
							o1.dolayout();
						}
						flag = 0;
					}
					// A pending FC layout is dropped for hidden shapes, and a flag of 0 still
					// makes updateTextBox run.
					if (fcLayoutPending && hidden) {
						fcLayoutPending = false;
						flag = 0;
					}
					hidden = false;
					LayoutHelper.updateTextBox(this, b1 != null ? b1.getView() : null, flag);
				} else if (m1 != null) {
					m1.resetSize(Math.round(getWidth()), Math.round(getHeight()));
					if (m1.isEditing() && (m1.getContentType() == 31 || m1.getContentType() == 32)) {
						b1.stopAll();
					}
				}
			}
			hidden = false;
		} catch (Exception e) { }
	}

	/**
	 * 设置对象的编辑器。
	 */
	@Override
	public void setEditor(SolidObjectEditor bB) {
		if (bB instanceof ChartElement) {
			bB.setSolidObject(this);
		}
		textBody = bB;
	}

	@Override
	public void setAttributeValue(Object o) {
		int index = dataStore.add(34, o);
		this.others = CellRangeUtils.put(this.others, 32723, index, false);
	}

	@Override
	public void setLabelText(String s) {
		int index = dataStore.add(24, s);
		this.others = CellRangeUtils.put(this.others, 32674, index, false);
	}

	@Override
	public void setGroupIndexList(int[] pathFilter) {
		int idx = getGroupListIndex();
		// A null list clears the stored slot reference to -1; a null list with no existing slot
		// stores nothing.
		if (CellRangeUtils.isValid(idx) && idx != -1) {
			dataStore.set(27, idx, pathFilter);
			if (pathFilter == null) {
				this.others = CellRangeUtils.put(this.others, 32721, -1, false);
			}
		} else if (pathFilter != null) {
			int index = dataStore.add(27, pathFilter);
			this.others = CellRangeUtils.put(this.others, 32721, index, false);
		}
	}

	@Override
	public boolean removeChild(EditableObject obj) {
		Vector children = getChildVector();

		if (children != null && children instanceof Vector) {
			// The child list is cloned and replaced, not changed in place, so code that holds the
			// old vector does not see the removal.
			Vector v2 = (Vector) children.clone();
			boolean b = v2.remove(obj);
			setChildVector(v2);
			GroupShape2 parent = CanvasLayout.getParentGroup(this);
			if (parent != null) {
				parent.updateBounds();
			}
			return b;
		}
		return false;
	}

	@Override
	public int getLeftMargin() {
		return CellRangeUtils.get(others, 16031);
	}

	public int getTopMargin() {
		int i = CellRangeUtils.get(others, 16032);
		// An unset top margin reads as Integer.MAX_VALUE and falls back to 9.
		return i == Integer.MAX_VALUE ? 9 : i;
	}

	@Override
	public int getRightMargin() {
		return CellRangeUtils.get(others, 16014);
	}

	@Override
	public int getBottomMargin() {
		return CellRangeUtils.get(others, 16015);
	}

	@Override
	public int getColumnCount() {
		return CellRangeUtils.get(others, 16016);
	}

	public int getSecondIndex() {
		return CellRangeUtils.get(others, 32710);
	}

	@Override
	public Object getValueRef() {
		int index = getSecondIndex();
		return dataStore.get(24, index);
	}

	public int getStateValue() {
		return CellRangeUtils.get(others, 32719);
	}

	@Override
	public long getModelStamp() {
		int index = getStateValue();
		// Unboxing fails if no stamp is stored at this index.
		return (Long) dataStore.get(88, index);
	}

	@Override
	public int getPathCount() {
		return CellRangeUtils.get(others, 16293);
	}

	@Override
	public int getFlagValue() {
		return CellRangeUtils.get(others, 32731);
	}

	@Override
	public LayoutInfo asLayoutInfo() {
		return this;
	}
}
