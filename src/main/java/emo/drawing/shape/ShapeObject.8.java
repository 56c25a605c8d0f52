package emo.drawing.shape;
import android.graphics.Path;

import com.android.a.a.aa;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.n;
import com.android.a.a.d.p;
import com.android.a.a.e_2;
import com.android.a.a.q;

import emo.art.PathPainter;
import emo.layout.ColorHelper;
import emo.commonkit.AttrHelper;
import emo.commonkit.ChartAttributes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.FocusTypes;
import emo.commonkit.ShapeScaler;
import emo.commonkit.ShapeUtils;
import emo.commonkit.image.ImageRenderer;
import emo.commonkit.ink.InkObject;
import app.doors.AttributeTable;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsBaseObject;
import emo.g.style.BulletAttrs;
import app.shape.edit.LayoutHelper;
import app.shape.edit.OrgChartEditor;
import app.shape.edit.ShapeFlags;
import emo.drawing.edit.ShapeOwner;
import emo.graphics.path.ShapePath;
import emo.elbow.ShapeSegment;
import app.layout.AutoFit;
import emo.drawing.path.PathShape;
import emo.ebeans.ThemeColors;
import emo.api.chart.ChartElement;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.editor.effect.EffectContext;
import emo.ofd.control.OUtilities;
import emo.simpletext.control.ContentTypeUtil;
import emo.style.BorderedContent;
import emo.attr.ShapeStyleAttr;
import emo.system.link.paste.LinkOptions;
import emo.system.link.paste.PasteLinkUtil;
import app.wp.control.TextObject;
import java.io.Serializable;
import java.util.Enumeration;

public class ShapeObject extends DoorsBaseObject
                                  implements Disposable,
                                             Copyable,
                                             EditableObject,
											 Serializable, Enumeration {

    public transient int attrA;
    protected transient com.android.a.a.e.e cachedImage;
    public transient n anchor;
    protected transient ShapeOwner owner;
    transient EffectContext effectContext;
    transient p bounds2;
    protected transient boolean flipped2;
    private transient boolean locked;
    protected transient boolean boundsDirty;
    transient p bounds3;
    protected transient com.android.a.a.g fillPaint;
    public transient boolean hidden;
    private transient boolean highlighted;
    private transient e_2 strokeStyle;
    private transient boolean hidden3;
    private transient boolean noRotation;
    private transient com.android.a.a.g backPaint;
    private transient com.android.a.a.g fillStyle;
    private boolean autoFit;
	protected int mode;
	protected int fillMode;
	private int attrS;
    protected transient boolean editing;
	protected transient boolean clipped;
	protected transient AttributeTable attrSet;

	/**
	 * Draws the content object of this shape.
	 */
	public void paintContent(com.android.a.a.p g,
		double scaleX, double scaleY, n offset, boolean isFullScreen,
		boolean forPrinting, int focusType, boolean isThumbnail) {

		SolidObjectEditor editor = getContentObject();
		if (editor == null) {
			if (getAttrA() == 5 && FillAttrKit.getFillImagePath(attrSet, getTypeCodeB(), getLevel()) == null && getCount() != 2) {
                AutoFit.refreshLayout(g, this, scaleX, scaleY, offset);
            }
            return;
        }

		boolean isEditing = editor.isEditing();
		// An empty text box that is not being edited gets a placeholder label drawn, except in
		// thumbnails and simple mode.
		if (!isThumbnail && !ColorHelper.isSimpleMode() && getTextDirection() != 0 && !editor.isEditing() &&
						editor.getContentType() == 7 && !( (TextObject)editor).hasContentExceptEnter()) {

			// Placeholder for an empty text box
			double tmpOffsetX = offset != null ? offset.a() : 0;
			double tmpOffsetY = offset != null ? offset.b() : 0;
			OrgChartEditor.drawLabel(g, (float) (getLeft() * scaleX + tmpOffsetX), (float) (getTop() * scaleY + tmpOffsetY),
				(float) (getFrameWidth() * scaleX), (float) (getHeight() * scaleY),
				this);
		}

		if (getCount() != 2 && editor != null && editor.getContentType() == 7) {

			// 宽度小于1的形状中的文本不画
			if (getFrameWidth() < 1 || getHeight() < 1) {
				return;
			}
		}

		boolean hidden3 = this.hidden3;
		int extraFlags = 0;
		int anchorPoint;
		// While editing text on screen, a count other than 1 draws nothing unless links are drawn;
		// anchor point 0 means the content is laid out unrotated.
		if (!hidden3 && editor != null && (editor.getContentType() == 7 || editor.getContentType() == 15) && isEditing
						&& !ColorHelper.isSimpleMode() && !forPrinting) {
			if (this.getCount() == 1) {
				anchorPoint = 0;
			}
			else {
				if (!LinkOptions.isLinkDrawn()) {
					return;
				}
				anchorPoint = 1;
			}
		}
		else {
			anchorPoint = 1;
		}

		// The offset is divided by scale because bounds are in unscaled units and the editor
		// applies the scale itself.
		double offsetX = offset == null ? 0 : offset.a() / scaleX;
		double offsetY = offset == null ? 0 : offset.b() / scaleY;

		p bounds = ShapeUtils.isSimpleShape(this) ? LayoutHelper.getSimpleBounds(this,
						1, 1,
						null) : this.getPaintBounds().getPathBounds();

		boolean isTextObj = editor.getContentType() == 7;

		if ((isTextObj && !ChartAttributes.isEnabled(
						attrSet, this.getTypeCodeF(), this.getCheckedState())) || (!isTextObj && isEditing)) {

			anchorPoint = 0;
		}

		float angle = this.getRotation();
		int flipHVType = this.getWrapMode();
		int rotateType = 0;
		if (anchorPoint != 0 && editor.getContentType() == 7) {
			rotateType = ChartAttributes.getStyle(getPage(),
							getTypeCodeF(), getCheckedState());
		}

		if ((isTextObj && angle != 0) || (!isTextObj && isEditing)) {

			if (anchorPoint != 0) {

				// Rotate around the center, then back around the rotated bounds' center
				n offsetCenter = getOffsetAt(1, 1, null);
				com.android.a.a.d.a tx = ShapeUtils.getTransformer();
				double rotationAngle = angle * Math.PI / 180;
				tx.a(rotationAngle, offsetCenter.a(), offsetCenter.b());
				ag shp = tx.a(bounds);
				p recBounds = shp.getBounds2D();

				tx.a(-rotationAngle, recBounds.o(), recBounds.p());
				bounds = tx.a(shp).getBounds2D();
			}
			else {

				// With anchor 0 the non-text bounds are only centered on the shape center and
				// drawn unrotated.
				if (!isTextObj) {
					n offsetCenter = getOffsetAt(1, 1, null);
					bounds.b(
									bounds.a() +
									offsetCenter.a() - bounds.o(),
									bounds.b() +
									offsetCenter.b() - bounds.p(), bounds.d(),
									bounds.c());
				}

				angle = 0;
			}
		}
		else if (angle != 0 || (anchorPoint != 0 && !isTextObj)) {

			// Center the bounds on the shape's center
			n offsetCenter = getOffsetAt(1, 1, null);
			bounds.b((bounds.a() +
							offsetCenter.a() - bounds.o() ),
							(bounds.b() +
							offsetCenter.b() - bounds.p() ),
							bounds.d(), bounds.c());
		}

		// Vertical text: rotate by 90, 180 or 270 degrees
		if (rotateType >= 1 && rotateType <= 3) {
			n offsetCenter = getOffsetAt(1, 1, null);

			com.android.a.a.d.a tx = ShapeUtils.getTransformer();
			double rotationAngle = 0;
			if (rotateType == 1) {
				rotationAngle = Math.PI / 2;
			}
			else if (rotateType == 2) {
				rotationAngle = Math.PI;
			}
			else {
				rotationAngle = Math.PI * 3 / 2;
			}

			// A flip adds half a turn, so flipped type 1 text is rotated by 270 degrees.
			tx.a(flipHVType >= 1 ? rotationAngle + Math.PI : rotationAngle, offsetCenter.a(), offsetCenter.b());

			double[] newPos = {bounds.o(), bounds.p()};
			tx.a(newPos, 0, newPos, 0, 1);

			double w = bounds.d();
			double h = bounds.c();

			// The bounds keep their size and are recentered on the rotated center point.
			bounds.b(newPos[0] - w / 2.0, newPos[1] - h / 2.0, w, h);
			if (rotateType == 1) {
				angle += 90;
			}
			else if (rotateType == 2) {
				angle += 180;
			}
			else if (rotateType == 3) {
				angle += 270;
			}

		}

		if (anchorPoint != 0 && isTextObj && flipHVType >= 1) {
			angle += 180;
		}

		// 0-360
		angle = angle % 360;

		// 画内容
		q g2 = (q)g;

		// 保存
		af saveHint = g2.getRenderingHints();

		if (editor instanceof InkObject) {

			// Ink is drawn with its own rendering hint and returns early, restoring all hints.
			g2.setRenderingHint(af.b, af.c);
			editor.paint(g, (float)(bounds.a() + offsetX),
							(float)(bounds.b() + offsetY),
							(float) bounds.d(), (float) bounds.c(),
							angle, flipHVType, (float) scaleX,
							(float) scaleY, isFullScreen,
							getCount() == 2 && forPrinting ?
							focusType | 4 | (
											this.locked ? 3 : extraFlags) : (this.highlighted ?
							focusType + 100 : focusType), isThumbnail);
			g2.setRenderingHints(saveHint);
			return;
		}

		if (!isFullScreen) {
			g2.setRenderingHint(af.b,
							af.d);
		}

		if (editor instanceof ChartElement) {
			((ChartElement)editor).setSolidObject(this);
		}

		n offset2 = offset == null ? null : new n.a(offset.a(), offset.b());

		// In thumbnails, resolution-dependent shapes are painted at 72 dpi
		float scaleChange = 1;
		boolean cycle2 = false;
		// In thumbnails with non-unit display scale, resolution-dependent shapes are drawn at 72
		// dpi by shrinking the drawing scale and enlarging the graphics scale by the inverse,
		// restored after painting.
		if (isThumbnail && ThemeColors.dpiScaleX != 1) {

			if (ShapeFlags.isResolutionDependent(this) && !OUtilities.isOFDGraphics(g2)) {
				scaleChange = (72f / ContentTypeUtil.dpi[0]);
				cycle2 = true;
			}
		}
		if (cycle2) {
			g2.scale(1f / scaleChange, 1f / scaleChange);
			scaleX *= scaleChange;
			scaleY *= scaleChange;
			if(offset2 != null) {
				offset2.a(offset2.a() * scaleChange, offset2.b() * scaleChange);
			}
		}
		editor.paint(g, (float)(bounds.a() + offsetX),
						(float)(bounds.b() + offsetY),
						(float) bounds.d(), (float) bounds.c(),
						angle, flipHVType, (float) scaleX,
						(float) scaleY, isFullScreen,
						getCount() == 2 && forPrinting ?
						focusType | 4 | (
										this.locked ? 3 : extraFlags) : (this.highlighted ?
						focusType + 100 : focusType), isThumbnail);

		if (cycle2) {
			g2.scale(scaleChange, scaleChange);
		}
		if (!isFullScreen) {
			// Hints are restored only when they were changed, that is outside full screen.
			if(saveHint != null) {
				g2.setRenderingHints(saveHint);
			}
		}
	}

	@Override
	public void paintWithOptions(com.android.a.a.p g,
		double scaleX, double scaleY, n offset, boolean isFullScreen,
		boolean forPrinting, int focusType, boolean isThumbnail, boolean isPrint) {
		// Content type 10 is drawn only when it is drawable.
		if (getContentType() != 10) {
			draw(g, scaleX, scaleY, offset, isFullScreen, forPrinting, -1, focusType, isThumbnail, isPrint);
		}
		else if (isDrawable()) {
			draw(g, scaleX, scaleY, offset, isFullScreen, forPrinting, -1, focusType, isThumbnail, isPrint);
		}
	}

	@Override
	public void paintSimple(com.android.a.a.p g, double scaleX, double scaleY, n offset, boolean isFullScreen,
        boolean forPrinting, boolean isThumbnail) {
		paintWithOptions(g, scaleX, scaleY, offset, isFullScreen, forPrinting, 0, isThumbnail, false);
	}

	protected void paintAt(q g, double scaleX, double scaleY,
		n offset, boolean isFullScreen, int focusType, boolean isThumbnail) {

		paintShape(g, scaleX, scaleY, offset, isFullScreen, focusType, isThumbnail, null, null);
	}

	/**
	 * Paints this object's fill.
	 * @param g graphic object
	 * @param scaleX x direction scale
	 * @param scaleY y direction scale
	 * @param offset reference offset
	 * @param isFullScreen whether in full-screen state
	 * @param focusType focus object state type
	 */
	@Override
	public void paintShape(q g, double scaleX, double scaleY,
		n offset, boolean isFullScreen, int focusType, boolean isThumbnail, ag clipShape, com.android.a.a.g fillValue) {

		// While linked editing, a linked image whose first cell value is a style attribute
		// suppresses the fill unless its flag equals 1; any failure in the lookup also suppresses
		// the fill.
		if(this.isEditing2()){
			try {
				ChartElement te = PasteLinkUtil.getLinkedImage(this);
				boolean drawStyleValue = false;
				if(te != null && te.getSheet() != null && te.getSheet().getModel() != null) {
					Object[] dd = te.getSheet().getCellValues(te.getState());
					if(dd != null && dd[0] instanceof ShapeStyleAttr) {
						drawStyleValue = true;
					}
				}
				if(drawStyleValue && AttrHelper.getIntAttrFlag(te.getDrawView().getISheet(), te.getDrawView().getChartIndex(),
				        196608, 19, -210, true) != 1) {
				            return;
				}
			} catch (Exception e) {
				return;
			}
		}

		// Without a fill from the listener set and without a cached paint there is nothing to
		// fill.
		boolean isComplicated =  getListenerSet().hasFill(attrSet, getTypeCodeB(), getLevel());
		if(!isComplicated && this.fillPaint == null){
			return;
		}
		// When fill is disabled drawing is handed to drawFilledShape entirely, skipping
		// transparency and transform handling.
		if(FillAttrKit.isFillDisabled(attrSet, getTypeCodeB(), getLevel())){
			this.drawFilledShape(g, scaleX, scaleY, offset, isFullScreen, focusType, isThumbnail, clipShape, fillValue);
			return ;
		}

		// Fill transparency
		int fillType = FillAttrKit.getFillType(attrSet, getTypeCodeB(), getLevel());
		int transparency = FillAttrKit.getTransparency(attrSet, getTypeCodeB(), getLevel());
		com.android.a.a.h oldComposite;
		// Transparency applies to non-zero fill types, and to fill type 0 only when focus type is
		// 2. With alpha stacking the existing alpha is multiplied in, so 50 transparency over
		// alpha 0.8 gives 0.4.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && focusType == 2)) {
			float alpha = 1.0F;
			if (ColorHelper.alphaStacking) {
				com.android.a.a.h composite;
				oldComposite = composite = g.getComposite();
				alpha = ((com.android.a.a.c_2) composite).b();
			}
			else {
				oldComposite = null;
			}
			g.setComposite(com.android.a.a.c_2.a(3, (100.0F - transparency) * alpha / 100.0F));
		}
		else {
			oldComposite = null;
		}
		// The transform is saved before any translate, scale or rotate so every exit path below
		// can restore it in one call.
		com.android.a.a.d.a savedTransform = g.getTransform();
		if (offset != null) {
			g.translate(offset.a(), offset.b());
		}
		g.scale(scaleX, scaleY);
		ag frameShape;
		if (clipShape != null) {
			frameShape = clipShape;
		}
		else {
			frameShape = transform((ag) getFrame(false));
		}
		n center = getOffsetAt(1, 1, null);
		ShapePath shapePath = getPaintBounds();
		ag shape = shapePath.getShape();
		// Bordered content is filled one unit inside its bounds
		if (getContentObject() instanceof BorderedContent && !FillAttrKit.isOutlined(attrSet, getTypeCodeB(), getStyleLevel())) {
			p bounds2D = shape.getBounds2D();
			bounds2 = bounds2D;
			bounds2D.b(bounds2D.a() + 1.0, bounds2.b() + 1.0, bounds2.d() - 2.0, bounds2.c() - 2.0);
			shape = bounds2;
		}
		if (!noRotation) {
			if (clipShape != null) {
				shape = clipShape;
			}
			else {
				shape = transform(shape);
			}
		}
		float angle;
		if (!noRotation) {
			angle = (float) (getRotation() * Math.PI / 180);
		}
		else {
			angle = 0.0F;
		}
		com.android.a.a.g fillPaint = this.fillPaint;
		aa paint;
		if (fillPaint != null) {
			paint = fillPaint;
		}
		else {
			paint = null;
		}
		boolean useShapeBounds;
		if (FillAttrKit.getFillAlignment(attrSet, getTypeCodeB(), getSubLevel()) == 3) {
			useShapeBounds = shapePath.useShapeBounds();
		}
		else {
			useShapeBounds = false;
		}
		boolean rotated;
		boolean rotateWithShape;
		// Fill style 5 always rotates with the shape when rotated; other styles rotate only when
		// rotate-with-shape is set, rotation is not locked and the fill type is neither 2 nor -1.
		// Shapes are counter-rotated so the fill is computed unrotated.
		if (FillAttrKit.getFillStyle(attrSet, getTypeCodeB(), getLevel()) == 5) {
			useShapeBounds = shapePath.useShapeBounds();
			if (angle != 0.0F) {
				frameShape = ShapeUtils.rotateShape(center.a(), center.b(), -angle, frameShape);
				shape = ShapeUtils.rotateShape(center.a(), center.b(), -angle, shape);
				g.rotate(angle, center.a(), center.b());
				rotated = true;
			}
			else {
				rotated = false;
			}
			rotateWithShape = false;
		}
		else {
			rotateWithShape = FillAttrKit.isRotateWithShape(attrSet, getTypeCodeB(), getLevel());
			if (angle != 0.0F && !isRotationLocked() && fillType != 2 && fillType != -1 && rotateWithShape) {
				frameShape = ShapeUtils.rotateShape(center.a(), center.b(), -angle, frameShape);
				shape = ShapeUtils.rotateShape(center.a(), center.b(), -angle, shape);
				g.rotate(angle, center.a(), center.b());
				rotated = true;
			}
			else {
				rotated = false;
			}
		}
		boolean specialShape;
		if (paint == null) {
			int fillMode = this.fillMode;
			// These fill modes mark shapes passed to paint creation as special.
			if (fillMode != 3 && fillMode != 96 && fillMode != 120 && fillMode != 123 && fillMode != 124) {
				specialShape = false;
			}
			else {
				specialShape = true;
			}
			if (isThumbnail) {
				if (fillValue != null) {
					paint = fillValue;
				}
				else {
					paint = FillAttrKit.createPaint(attrSet, getTypeCodeB(), getLevel(), useShapeBounds ? shape : frameShape,
							useShapeBounds, getEffectContext() == null ? null : getEffectContext().getEffect(), focusType, false, 1,
							false, false, specialShape, transparency);
				}
			}
			else if (fillValue != null) {
				paint = fillValue;
			}
			else {
				paint = getListenerSet().createPaint(attrSet, getTypeCodeB(), getLevel(), useShapeBounds ? shape : frameShape,
						useShapeBounds, getEffectContext() == null ? null : getEffectContext().getEffect(), focusType, false, 1,
						specialShape);
			}
		}
		else {
			specialShape = false;
		}
		ShapeSegment[] segments;
		if (!isFullScreen) {
			segments = shapePath.getSegments();
		}
		else {
			segments = shapePath.getScreenSegments();
		}
		// Full screen prefers screen segments; if there are none, normal segments are used and the
		// paint is adjusted for full screen.
		boolean useScreenSegments = isFullScreen && segments != null;
		if (isFullScreen && !useScreenSegments) {
			segments = shapePath.getSegments();
			paint = ColorHelper.adjustPaint(paint);
		}
		int segmentCount;
		if (segments != null) {
			segmentCount = segments.length;
		}
		else {
			segmentCount = 0;
		}
		ag[] segmentShapes;
		if (segmentCount != 0) {
			segmentShapes = new ag[segmentCount];
		}
		else {
			segmentShapes = null;
		}
		for (int i = 0; i < segmentCount; i++) {
			segmentShapes[i] = transform(segments[i].getShape());
		}
		g.setPaint(paint);
		if (getContentType() == 2) {
			// Path-based shape
			Path path = ((PathShape) shapePath).getAndroidPath();
			// Type 2 fills on path shapes are filled with a device-space copy of the path, so the
			// user-space scale and offset are temporarily removed and reapplied in reverse order.
			if (fillType == 2) {
				n deviceCenter = getOffsetAt(scaleX, scaleY, offset);
				Path devicePath = PathPainter.transformPath(path, scaleX, scaleY, offset, getRotation(), deviceCenter);
				g.scale(1.0 / scaleX, 1.0 / scaleY);
				if (offset != null) {
					g.translate(-offset.a(), -offset.b());
				}
				PathPainter.fillPath(devicePath, 0.0F, deviceCenter, g, paint);
				if (offset != null) {
					g.translate(offset.a(), offset.b());
				}
				g.scale(scaleX, scaleY);
			}
			else {
				// For other fills, rotation applied for the fill is briefly taken back, since
				// fillPath rotates the path itself by the shape rotation and would otherwise
				// rotate twice.
				if (fillType != -1 && rotated) {
					g.rotate(-angle, center.a(), center.b());
				}
				PathPainter.fillPath(path, getRotation(), center, g, paint);
				if (fillType != -1 && rotated) {
					g.rotate(angle, center.a(), center.b());
				}
			}
			// The cached fill paint is single-use; it is cleared after every paint so later paints
			// rebuild it.
			this.fillPaint = null;
			if (rotated) {
				g.rotate(-angle, center.a(), center.b());
			}
			g.setTransform(savedTransform);
			// On this early return the composite is reset to a fresh one of the same rule instead
			// of the saved one, and only when alpha stacking is off.
			if (transparency != 0 && !ColorHelper.alphaStacking
					&& (fillType != 0 || focusType == 2 || focusType == FocusTypes.EXPORT)) {
				g.setComposite(com.android.a.a.c_2.a(3));
			}
			return;
		}
		// Fills other than type 2 take this branch unless a non-picture fill is drawn in a
		// thumbnail below 100% scale on either axis; a picture fill (type 1) in such a thumbnail
		// is split off below.
		if (fillType != 2 && (fillType == 1 || !isThumbnail || !(scaleX < 1.0) && !(scaleY < 1.0))) {
			if (fillType != 1 || !isThumbnail || !(scaleX < 1.0) && !(scaleY < 1.0)) {
				fillShape(g, fillType, paint, shape, isThumbnail,
						isThumbnail && fillType == 3 && FillAttrKit.getTextureMode(attrSet, getTypeCodeB(), getSubLevel()) == 2,
						shapePath, rotateWithShape, specialShape);
			}
			else {
				// Picture fill in small thumbnails is painted in device space
				ag scaledShape = ShapeScaler.scaleShape(shape, scaleX, scaleY, offset);
				// The graphics scale and translation must be undone in exactly the reverse order
				// they were applied (translate then scale) so the pre-scaled shape lands in device
				// pixels; the restore below repeats the steps inverted.
				g.scale(1.0 / scaleX, 1.0 / scaleY);
				if (offset != null) {
					g.translate(-offset.a(), -offset.b());
				}
				// With focus type 2 the paint chosen earlier is kept and no image paint is built.
				if (focusType != 2) {
					com.android.a.a.e.e image = FillAttrKit.getFillImage(attrSet, getTypeCodeB(), getLevel());
					if (image != null) {
						// The fill image is resampled to the device size so it is not scaled again
						// by the graphics; with scaleX 0.5 a 200-pixel-wide image becomes 100
						// pixels.
						com.android.a.a.e.e zoomImage = ImageRenderer.getZoomImage(image, (int) (image.j() * scaleX),
								(int) (image.n() * scaleY));
						paint = FillAttrKit.createImagePaint(attrSet, getTypeCodeB(), getLevel(), zoomImage, scaledShape,
								focusType, transparency);
					}
				}
				fillShape(g, fillType, paint, scaledShape, isThumbnail,
						isThumbnail && fillType == 3 && FillAttrKit.getTextureMode(attrSet, getTypeCodeB(), getSubLevel()) == 2,
						shapePath, rotateWithShape, specialShape);
				if (offset != null) {
					g.translate(offset.a(), offset.b());
				}
				g.scale(scaleX, scaleY);
			}
		}
		else {
			// Type 2 fills, and non-picture fills in thumbnails scaled below 1, are filled in
			// device space: the shape is pre-scaled and the scale and offset undone, then restored
			// in reverse order afterwards.
			ag scaledShape = ShapeScaler.scaleShape(shape, scaleX, scaleY, offset);
			g.scale(1.0 / scaleX, 1.0 / scaleY);
			if (offset != null) {
				g.translate(-offset.a(), -offset.b());
			}
			fillShape(g, fillType, paint, scaledShape, isThumbnail,
					isThumbnail && fillType == 3 && FillAttrKit.getTextureMode(attrSet, getTypeCodeB(), getSubLevel()) == 2,
					shapePath, rotateWithShape, specialShape);
			if (offset != null) {
				g.translate(offset.a(), offset.b());
			}
			g.scale(scaleX, scaleY);
		}
		if (rotated) {
			g.rotate(-angle, center.a(), center.b());
		}
		// Opaque composite restored here when alpha stacking is off, before drawing the segments,
		// so segments are not drawn transparent.
		if (transparency != 0 && (fillType != 0 || fillType == 0 && focusType == 2) && !ColorHelper.alphaStacking) {
			g.setComposite(com.android.a.a.c_2.d);
		}
		drawShapeParts(g, segmentCount, getTypeCodeB(), getSubLevel(), focusType, segments, isFullScreen, useScreenSegments,
				segmentShapes, isThumbnail);
		this.fillPaint = null;
		g.setTransform(savedTransform);
		// Only the alpha-stacking path keeps the old composite to restore.
		if (oldComposite != null) {
			g.setComposite(oldComposite);
		}
	}

	/**
	 * Draws a dashed outline of the given shape.
	 * @param g graphic object
	 * @param bounds shape to outline
	 */
	public void drawOutline(q g, ag bounds,
		double boundsScale, boolean editing) {

		com.android.a.a.ae rect = bounds == null ? null : bounds.getBounds();
		// Empty bounds and bounds over 100000 in either dimension are not outlined.
		if (bounds == null || (rect.c == 0 && rect.d == 0) ||
			rect.c > 100000 || rect.d > 100000) {
			return;
		}

		aa paint = g.getPaint();
		g.setPaint(com.android.a.a.g.k);
		BulletAttrs.getBulletSize(attrSet, getTypeCodeC(), getDepth());
		com.android.a.a.d.a originTx = g.getTransform();

		// Compensate for the scaling during view scaling
		double tempSX = originTx.b();
		double tempSY = originTx.c();
		// The view scale is cancelled and applied to the shape instead, so the dash pattern and
		// one-unit stroke stay constant in device pixels at any zoom.
		if ((tempSX != 1 || tempSY != 1) && tempSX != 0 && tempSY != 0) {
			// Cancel scaling
			g.scale( 1 / tempSX, 1 / tempSY);

			com.android.a.a.d.a tx = ShapeUtils.getTransformer();
			tx.b(tempSX, tempSY);
			bounds = tx.a(bounds);
		}

		// The dashed stroke of 2-on, 2-off is created once and reused.
		if (strokeStyle == null) {
			float[] dash = new float[2];

			dash[0] = 2f;
			dash[1] = 2f;

			strokeStyle = new e_2(1, 0, 1, 10, dash, 0f);
		}
		g.setStroke(strokeStyle);
		g.draw(bounds);

		// Restore the transform and paint
		g.setTransform(originTx);
		g.setPaint(paint);
	}
}
