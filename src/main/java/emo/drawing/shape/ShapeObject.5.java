package emo.drawing.shape;

import com.android.a.a.ag;
import com.android.a.a.q;
import com.android.a.a.d.n;
import com.android.a.a.d.p;

import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.ShadowHelper;
import emo.commonkit.ShapeUtils;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import app.shape.edit.CurveUtil;
import app.shape.edit.ElementStyle;
import app.shape.edit.LayoutHelper;
import app.shape.edit.ShapeDrawer;
import app.shape.edit.ShapeFlags;
import emo.drawing.geom.ShapeGeometry;
import emo.ebeans.DisplayInfo;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import emo.editor.event.ChangeRecord;
import app.table.action.TextEditor;
import emo.layout.ColorHelper;
import emo.ofd.control.OUtilities;
import emo.simpletext.control.ContentTypeUtil;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;

public class ShapeObject extends DoorsBaseObject implements Disposable, Copyable, EditableObject, Serializable, Enumeration {

	public transient int primaryIndex;
	public transient int secondaryIndex;

	protected transient p bounds;
	protected transient com.android.a.a.e.e cachedImage;
	public transient n anchor;
	protected transient ElementStyle frame;
	transient ChangeRecord changeRecord;
	transient boolean dirty;

	protected transient boolean clipped;

	protected transient ArrayList<Float> pointList;
	protected transient int[] charSpacingIds;
	protected transient boolean autoSized;
	private transient boolean locked;
	transient p layoutBounds;
	transient boolean editing;
	protected transient boolean visibleFlag;
	public transient boolean active;
	protected transient com.android.a.a.g fillPaint;
	protected transient com.android.a.a.g currentPaint;
	public transient boolean hidden;
	transient boolean refreshPending;
	transient double[] coords;
	private transient String label;
	private boolean grouped;
	private transient com.android.a.a.g borderPaint;
	private transient com.android.a.a.g backPaint;
	private transient com.android.a.a.g fillStyle;
	private transient double rotation;

	protected byte opacity;

	protected float offsetX;
	protected float offsetY;
	protected float originX;
	protected float originY;
	protected int mode;
	protected int shapeType;
	protected int fillMode;

	private int topIndex;

	protected transient boolean contentChanged;
	transient int outlineIndex;

	private transient boolean pendingUpdate;
	private transient boolean autoFitDone;

	protected transient boolean cacheEnabled;
	public transient int layerOrder;
	private transient boolean imageFlag;

	protected transient DoorsRecord documentRef;

	protected transient AttributeTable attrSet;

	@Override
	public Object getValueAt(int flag, int column) {
		int real = this.getOtherInt(column);
		return this.documentRef.getValue(flag, real);
	}

	@Override
	public void setOpacity(byte opacity) {
		this.opacity = opacity;
	}

	@Override
	public void setRotation(double angle) {
		this.rotation = angle;
	}

	@Override
	public void setAngle(float angle) {
		if (isAutoFit() && !isRotated()) {
			if (angle != getFloatAttr()) {
				if (ShadowHelper.isEnabled(getPage(), this.getShadowAttrType(), this.getTopIndex())) {
					pendingUpdate = true;
				} else {
					autoFitDone = true;
				}
			}
			this.updateSharedAttrIndex(attrSet.setFloat(getCoordState(), getSharedAttrIndex(), -457, angle));
			applyOrder(2);
		}
	}

	@Override
	public void resize(float w, float h) {
		if (Math.abs(w - this.offsetX) >= 0.01 || Math.abs(this.offsetY - h) >= 0.01) {
			setEdges(getLeft(), getTop(), w, h);
		}
	}

	@Override
	public void setBounds(float minx, float miny, float maxx, float maxy) {
		// The origin is the smaller corner and the size is the absolute span, so callers may pass
		// the corners in either order; for example, minx 50 and maxx 10 give originX 10 and
		// offsetX 40, before the anchor shift.
		this.originX = minx < maxx ? minx : maxx;
		this.originY = miny < maxy ? miny : maxy;
		n point = anchor;
		float d1 = 0;
		if (point != null) {
			d1 = (float) (point.a());
		}
		float d2 = 0;
		if (point != null) {
			d2 = (float) (point.b());
		}
		// The anchor offset is taken off the stored origin, so originX and originY stay relative
		// to the anchor, while the special-type branch adds d1 and d2 back to reach absolute
		// coordinates.
		this.originX -= d1;
		this.originY -= d2;
		float w = maxx - minx;
		this.offsetX = Math.abs(w);
		float h = maxy - miny;
		this.offsetY = Math.abs(h);

		ShapeGeometry geom;
		geom = this.getPaintBounds();
		if (geom == null) {
			return;
		}

		if (ShapeUtils2.isSpecialType(getState(), true)) {
			float srcl = geom.getLeft();
			float srct = geom.getTop();
			float srcr = geom.getRight();
			float srcb = geom.getBottom();
			float dstx, dsty, dstr, dstb;
			// When the geometry's left edge lies past its right edge (a reversed shape), the far
			// edge is matched to the left coordinate so the reversal is kept after the move.
			if (srcl > srcr) {
				dstx = this.originX + offsetX + d1 - srcl;
				dstr = this.originX + d1 - srcr;
			} else {
				dstr = this.originX + offsetX + d1 - srcr;
				dstx = this.originX + d1 - srcl;
			}
			if (srct > srcb) {
				dsty = this.originY + offsetY + d2 - srct;
				dstb = this.originY + d2 - srcb;
			} else {
				dstb = this.originY + offsetY + d2 - srcb;
				dsty = this.originY + d2 - srct;
			}
			geom.moveBy(dstx, dsty, dstr, dstb, 2);

		} else {
			boolean b = clipped;
			if (!b) {
				applyFlip();
			}
			applyEdges(minx - geom.getLeft(), miny - geom.getTop(), maxx - geom.getRight(), maxy - geom.getBottom(), 2);
			if (!b) {
				commitUpdate(null);
			}
		}
		this.applySize(w, h);
	}

	@Override
	public void setBounds(float lx, float ly, float width, float height, EditorController editor) {

		// 尺寸未变时，只有强制重排且存在非零偏移才继续
		if (Math.abs(this.originX - lx) >= 0.01 || Math.abs(this.originY - ly) >= 0.01
				|| Math.abs(width - this.offsetX) >= 0.01 || Math.abs(this.offsetY - height) >= 0.01
				|| LayoutHelper.forceRelayout && anchor != null && (anchor.a() != 0.0 || anchor.b() != 0.0)) {
			if (isHidden() && !dirty) {
				width = this.offsetX;
				height = this.offsetY;
			}

			// Arrow shapes and type 21 are not allowed a zero width or height; a zero is raised to
			// 1.
			if (!isDisposed() && (isArrowShape() || shapeType == 21)) {
				if (width == 0) {
					width = 1;
				}
				if (height == 0) {
					height = 1;
				}
			}
			ShapeGeometry value = this.getPaintBounds();
			n center = null;
			if (value != null) {
				center = value.getCenter();
			}
			n point = this.anchor;

			float dx = 0.0F;
			float dy = 0.0F;

			if (point != null) {
				dx = (float) point.a();
			}
			if (point != null) {
				dy = (float) point.b();
			}

			lx -= dx;
			ly -= dy;

			boolean v = applyFlip();
			// A negative stored size means the shape is mirrored on that axis, so the requested
			// box is reflected to keep the same orientation before the edge deltas are worked out.
			if (this.offsetX < 0) {
				lx += width;
				width = -width;
			}
			if (this.offsetY < 0) {
				ly += height;
				height = -height;
			}
			this.applyEdges(lx - this.originX, ly - this.originY, lx + width - (this.originX + this.offsetX), ly + height - (this.originY + this.offsetY), 2);
			if (v) {
				commitUpdate(editor);
			}
			// value is dereferenced here with no null check, although it is checked for null a few
			// lines above.
			if (value.needsUpdate()) {
				if (frame != null)
					frame.setChanged(true);
			}
			if (center != null) {
				moveChildren(value, (float) center.a(), (float) center.b());
			}
			setLayoutChanged(true);
			setDirty(true);

		}
	}

	@Override
	public void setBounds(float lx, float ly, float width, float height, boolean b) {
		if (b) {

			this.originX = lx;
			this.originY = ly;

			// In this overload, width and height are the right and bottom coordinates, not sizes,
			// so the offset is the far coordinate minus the near one.
			this.offsetX = width - lx;
			this.offsetY = height - ly;

			if (!isDisposed() && isArrowShape()) {
				if (this.offsetX == 0) {
					this.offsetX = 1;
					width++;
				}
				if (this.offsetY == 0) {
					this.offsetY = 1;
					height++;
				}
			}

			ShapeGeometry r = this.getPaintBounds();

			// 每一层组合的翻转都会叠加
			boolean flagH = isHorizontalFlip(), flagI = isVerticalFlip();
			ContainerShape gg = (ContainerShape) getBoundEditor();
			while (gg != null) {
				if (gg.isHorizontalFlip())
					flagH = flagH ^ true;
				if (gg.isVerticalFlip())
					flagI = flagI ^ true;
				gg = (ContainerShape) gg.getBoundEditor();
			}

			float temp;
			// When the combined flip is set, the near and far coordinates on that axis are swapped
			// before the edges are applied.
			if (flagH) {
				temp = width;
				width = lx;
				lx = temp;
			}
			if (flagI) {
				temp = height;
				height = ly;
				ly = temp;
			}
			if (!isDisposed()
					|| ((ShapeHelper.isGraphicTypeChecked(this.fillMode, false, false) || ShapeUtils2.isSimpleType(getState()))
							&& this.getShapeType() != 21)) {
				boolean flag = clipped;
				if (!flag)
					this.applyFlip();
				// The group's resizing flag is held only for the duration of applyEdges and is
				// always cleared afterwards in this path.
				if (isGroup()) {
					GroupShape group = (GroupShape) this;
					group.setResizing(true);
				}
				this.applyEdges(lx - r.getLeft(), ly - r.getTop(), width - r.getRight(), height - r.getBottom(), 2);

				if (!flag) {
					this.clearLink();
				}

				if (isGroup()) {
					GroupShape group = (GroupShape) this;
					group.setResizing(false);
				}
				if (isDisposed())
					r.onReset();
			} else {
				r.setTopLeft(lx, ly);
				r.setBottomRight(width, height);
				applyOrder(0);
			}

			r.resetBounds();
			return;
		}
		setBounds(lx, ly, width, height);
	}

	@Override
	public void setOrigin(float x, float y, boolean resize) {
		if (hasEmptyChildren()) {
			return;
		}
		if (this.getCopyMode() == 1) {
			return;
		}

		float ox = originX;
		float oy = originY;
		n p;
		if (!resize && (p = anchor) != null) {
			originX = (float) (x - p.a());
			originY = (float) (y - anchor.b());
		} else {
			originX = x;
			originY = y;
		}
		if (ox != originX || oy != originY) {
			refreshBounds(false);
			setLayoutChanged(true);
		}
	}

	@Override
	public void setAngle(float angle, boolean rotate) {
		// IEEEremainder gives a value in [-180, 180], and negatives are then shifted by 360, so
		// the stored angle ends up in [0, 360); for example, -90 becomes 270 and 540 becomes 180.
		angle = (float) Math.IEEEremainder(angle, 360.0);// 将角度规范到在-180度到180度之间
		if (angle < 0)
			angle += 360;
		if (angle != 0) {
			// Each flip of this shape or of an enclosing container mirrors the angle once, so an
			// even number of horizontal flips cancels out; with one horizontal and one vertical
			// flip the angle is mirrored twice and returns to its first value.
			boolean flagH = this.isHorizontalFlip(), flagV = this.isVerticalFlip();
			ContainerShape group = (ContainerShape) this.getBoundEditor();
			if (group != null) {
				while (group != null) {
					if (group.isHorizontalFlip())
						flagH = !flagH;
					if (group.isVerticalFlip())
						flagV = !flagV;
					group = (ContainerShape) group
							.getBoundEditor();
				}
			}

			// Mirroring maps an angle a to 360 - a; for example, 30 becomes 330, and 0 is skipped
			// above so it never becomes 360.
			if (flagH)
				angle = 360 - angle;
			if (flagV)
				angle = 360 - angle;
		}

		setAngle(angle);

		if (rotate) {
			float angle0 = getRotation();
			angle0 = angle0 < 0 ? angle0 + 360 : angle0;
			if (ShapeUtils2.isRotatedVertical(angle0)) {
				SolidObjectEditor obejct = (SolidObjectEditor)this.getContentObject();
				if (obejct != null) {
					if (obejct.getContentType() == 7
							&& !ChartAttributes.isEnabled(this.attrSet, this.getChartAttrType(), this
							.getCheckedState())) {
						this.setGroupIndex(ChartAttributes.setMode(this.attrSet, this
								.getChartAttrType(), this.getCheckedState(), true));
						this.setGroupIndex(ChartAttributes.setVisible(this.attrSet, this
							.getChartAttrType(), this.getCheckedState(), false));
						bounds = null;
						setLayoutChanged(true);
						((TextEditor) obejct).dolayout();
					}
				}
			}
		}
	}

	@Override
	public void removePoint(int count1, int count2, boolean modified) {
		int[] ints = this.charSpacingIds = getPathIds();
		if (ints != null) {
			// The path ids are stored as pairs, so i steps by 2, and a matching pair removes two
			// neighbouring pointList entries at index i; the second remove(i) takes the element
			// that shifted down into that slot.
			for (int i = 0; i < ints.length; i += 2) {
				if ((ints[i] == count1) && (ints[i + 1] == count2)) {
					pointList.remove(i);
					pointList.remove(i);
					setDirty(true);
					if (modified) {
						this.setCharSpacings();
                    }
					break;
				}
			}
		}
	}

	@Override
	public void setFillMode(int value, boolean shadow) {
		if (shadow) {
			setStyleIndex(value);
		} else {
			if (LayoutHelper.acceptsFillMode(this, value)) {
				this.fillMode = value;
			}
		}
	}

	@Override
	public void setAttribute(long attr) {
		int t = this.documentRef.putValue(88, Long.valueOf(attr));
	
		this.others = CellRangeUtils.setIntKeep(
				this.others, 32719, t, false);
	}

	@Override
	public void setOffset(n point) {
	
		if (this.getCopyMode() == 1 && !isFirstFlag()) {
			return;
		}
		// x或y为Float的最大值时表示超出范围
		if (point != null
				&& (point.a() == Float.MAX_VALUE || point.b() == Float.MAX_VALUE)) {
			return;
		}
	
		if (hasEmptyChildren()) {
			return;
		}
		// The anchor, the offset and the bounds refresh are updated together under this object's
		// lock.
		synchronized (this) {
			this.anchor = point;
			this.applyOffset(point);
			refreshBounds(true);
		}

	}

	@Override
	public void alignTo(n againstPoint, int flags, boolean useBaseline) {
		if (this.getCopyMode() == 1) {
			return;
		}
		if (hasEmptyChildren()) {
			return;
		}
		if (useBaseline) {
			float baseline = getBaseline();
			com.android.a.a.ae box;
			// The !useBaseline test here is always false inside this branch, so only a zero
			// baseline selects the plain left, top, width, height box.
			if (!useBaseline || baseline == 0.0) {
				box = new com.android.a.a.ae();
				box.b(getLeft(), getTop(), getWidth(), getHeight());
			} else {
				box = (transform((ag) getFrameBounds(false)).getBounds());
			}
			box.c(getExtraBounds());
			float dx, dy;
			if ((flags & 1) != 0) {
				dx = (float) (againstPoint.a() + originX) - box.a;
			} else {
				dx = 0;
			}

			if ((flags & 2) != 0) {
				dy = (float) (againstPoint.b() + originY) - box.b;
			} else {
				dy = 0;
			}

			// clipped is set to true only while applyEdges runs, so setBounds and similar paths
			// skip applyFlip during this shift; it is cleared right afterwards.
			clipped = true;
			applyEdges(dx, dy, dx, dy, 0);
			clipped = false;
			float orgx = this.originX;
			float orgy = this.originY;
			p.b pts = this.getFramePoints();
			float x = pts.c >= 0.0 ? pts.a : (float) (pts.a + pts.c);
			float y = pts.d >= 0.0 ? pts.b : (float) (pts.b + pts.d);
			getOutlineOrCreate().a(x - orgx, y - orgy);
			applyOffset(againstPoint);
			// The origin saved before the shift is restored, so the alignment moves the outline
			// and the offset but not the stored origin.
			originX = orgx;
			originY = orgy;
		} else {
			setOffset(againstPoint);
		}
	}

	@Override
	public void setClipPath(p geometry) {

		if (geometry != null && !geometry.equals(bounds)) {
			if (bounds == null) {
				bounds = new p.b();
			}
			// The second and third arguments are passed as d() then c(), the reverse of their
			// order in the accessors.
			bounds.a(geometry.a(), geometry.b(), geometry.d(), geometry.c());
			setLayoutChanged(true);
		} else if (geometry == null) {
			bounds = geometry;
			setLayoutChanged(true);
		}
		if (bounds != null) {
			rotatePath(bounds, true, getHitSector());
		}
		if (bounds != null) {
			p geom = bounds;
			geom.b(geom.a() - getLeft(), geom.b() - getTop(), geom.d(), geom.c());
		}
	}

	@Override
	public final void rotatePath(p path, boolean negative, int align) {
		// Align values 1, 2 and 3 and above map to quarter, half and three-quarter turns; 0, or a
		// shape that is not simple, leaves the path unchanged.
		if (align == 0 || !ShapeUtils.isSimpleShape(this))
			return;
		double x = path.o();
		double y = path.p();
		double degress;
		if (align == 1) {
			degress = Math.PI / 2;
		} else if (align == 2) {
			degress = Math.PI;
		} else {
			degress = Math.PI * 3 / 2;
		}
		if (degress != 0) {
			n ct = getPaintBounds().getCenter();
			com.android.a.a.d.a trans = ShapeUtils.getTransformer();
			trans.a(negative ? -degress : degress, ct.a(), ct.b());
			n pt = trans.a(new n.a(x, y), null);
			x = pt.a();
			y = pt.b();
			path.b(path.a() + x - path.o(), path.b() + y - path.p(), path.d(), path.c());
		}
		ag shape = ShapeUtils.transformShape(x, y, negative ? -degress : degress, path);
		path.d(shape.getBounds2D());
	}

	@Override
	public void setStartEdge(com.android.a.a.g color) {
		fillPaint = color;
	}

	@Override
	public void setConnectors(com.android.a.a.g arrows, com.android.a.a.g width, com.android.a.a.g color) {
		this.borderPaint = arrows;
		this.backPaint = width;
		this.fillStyle = color;
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point) {

		draw(p1, origx, origy, point, false, false);

	}

	@Override
	public void draw(com.android.a.a.p g, double origx, double origy, n point, boolean highQuality, int drawMode, boolean dpiScale) {
		q g2 = (q) g;
		boolean b = false;
		float per = 1;
		if (dpiScale && DisplayInfo.dpiScaleX != 1 && !OUtilities.isOFDGraphics(g2)) {
			// The pixel scale is 72 / screen dpi; for example, at 144 dpi per is 0.5, so the
			// graphics is scaled by 2 and the coordinates are halved, and the scale is undone
			// after drawing.
			per = 72f / ContentTypeUtil.screenDpi[0];

			b = true;
		}

		if (CurveUtil.isCurveShape(this)) {
			if (frame == null) {
				frame = new ElementStyle();
			}
			if (fillPaint != null) {
				frame.setFillPaint(fillPaint);
			} else if (currentPaint != null) {
				frame.setCurrentPaint(currentPaint);
			}
			if (b) {
				g2.scale(1 / per, 1 / per);
				origx *= per;
				origy *= per;
				n o = null;
				if (point != null) {
					o = new n.a();
					o.a(point);
					o.a(o.a() * per, o.b() * per);
				}
				// A locked shape is always drawn with draw mode 0.
				ShapeDrawer.drawWithScale(g, this, frame, origx, origy, o, highQuality, locked ? 0 : drawMode, dpiScale);
				g2.scale(per, per);
			} else {
				ShapeDrawer.drawWithScale(g, this, frame, origx, origy, point, highQuality, locked ? 0 : drawMode, dpiScale);
			}
			// The one-shot paints are cleared after each curve draw, so they apply to a single
			// draw call only.
			fillPaint = null;
			currentPaint = null;
			return;
		}

		if (!ShapeFlags.isDrawable(this)) {
			return;
		} else {
			if (ColorHelper.isPlainColorMode()) {
				int fillEffect = FillAttrKit.getFillEffectIndex(this.attrSet, this.getFillAttrType(), this.getLevel());
				// In plain colour mode, shapes whose fill effect index is 1 or 3 are not drawn at
				// all.
				if (fillEffect == 1 || fillEffect == 3) {
					return;
				}
			}
		}
		if (b) {
			g2.scale(1 / per, 1 / per);
			origx *= per;
			origy *= per;
			n o = null;
			if (point != null) {
				o = new n.a();
				o.a(point);
				o.a(o.a() * per, o.b() * per);
			}
			paintAt(g2, origx, origy, o, highQuality, drawMode, dpiScale);
			g2.scale(per, per);
		} else {
			paintAt(g2, origx, origy, point, highQuality, drawMode, dpiScale);
		}
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpiScale) {
		draw(p1, origx, origy, point, highQuality, false, dpiScale);
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7) {
		draw(p1, origx, origy, point, highQuality, dpi, p6, p7, false);
	}

	@Override
	public void draw(com.android.a.a.p p1, double origx, double origy, n point, boolean highQuality, boolean dpi, int p6, int p7, boolean bigpic) {
		draw(p1, origx, origy, point, highQuality, dpi, p6, p7, bigpic, false);
	}
}
