package emo.pg.animatic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.n;
import com.android.a.a.d.i;
import com.android.a.a.e.e;

import emo.style2.ShapeStyle;
import emo.commonkit.ChartAttributes;
import emo.commonkit.pool.ObjectPool;
import emo.commonkit.draw.anim.AnimationHelper;
import emo.commonkit.font.AndroidCanvasHolder;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.link.FileLink;
import emo.graphics.HitTester;
import app.shape.edit.CurveUtil;
import app.shape.edit.LayoutHelper;
import emo.graphics.shape.animation.AnimationObject;
import emo.editor.control.EditableObject;
import emo.i.i.layout.LayoutView;
import emo.main.MainApp;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.TextAnimUtilities;
import app.wp.control.TextObject;
import emo.wp.layout.ParaView;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class AnimaticController implements ShapeAdjuster, PlayController {

    private static com.android.a.a.ae[] sharedRects;

    private static final int[] SHADOW_COLORS = {-16777216, -16777216, 2007673514};

    private static final float[] SHADOW_STOPS = {0.0F, 0.8F, 1.0F};

    public boolean enabled;

    public boolean ready;

    public boolean finished;

    public float glowRadius;

    public boolean overlayEnabled;

    public Bitmap overlayBitmap;

    public com.android.a.a.ag overlayClip;

    public float offsetX;

    public float offsetY;

    public com.android.a.a.ag startShape;

    public com.android.a.a.ag endShape;

    public boolean advancing;

    protected AnimationHelper animationHelper;

    public boolean finished2;

    public boolean paused;

    public boolean touched;

    protected boolean dirty;

    private com.android.a.a.ae clipRect;

    private int offsetX2, offsetY2, offsetX3, offsetY3;

    private int currentIndex2;

    private int pageMark;

    private PresentationModel document;

    private SlideView view2;

    private AnimaticView animator;

    private ObjectPool objectPool;

    private ReleasableHandler controller;

    private int baseIndex;

    private int[] pageIndexes;

    private int hitPart;

    private Hashtable<Integer, com.android.a.a.ae> boundsMap, boundsCache;

    private Hashtable<Integer, int[][]> paraMap;

    private Hashtable<Integer, int[][]> frameMap;

    private EditableObject[] shapes;

    private int count;

    private int bufferDepth;

    private com.android.a.a.d.n context;

    private int[][] shapeFlags;

    private int[][] cellData;

    private Hashtable<Integer,Integer> indexMap2;

    private int playState;

    private int maxIndex;

    private ShapeStyle clickAction;

    private ShapeStyle endBorder;

    private FileLink hyperlink;

    private boolean disableHelper;

    private boolean firstRun;

    private boolean drawOverlay;

    private boolean initialized2;

    private boolean clickPending;

    private Paint glowPaint;

    private PorterDuffXfermode glowMode;

    public int selectedIndex;

    public Matrix matrix;

    public float scaleRatio;

    public int firstIndex = -1;

    public int lastIndex = -1;

    private double scaleX = 1.0;

    private double scaleY = 1.0;

    private boolean dragStarted = true;

    private int hitSubIndex = -1;

    boolean stopped = false;

    public int focusIndex = -1;

    private int lastHitIndex = -1;
    private int lastHitSub = -1;

    public final com.android.a.a.d.n identityTransform = new com.android.a.a.d.n.b();

    public com.android.a.a.d.p tmpRect = new com.android.a.a.d.p.a(0.0F, 0.0F, 0.0F, 0.0F);

    public com.android.a.a.d.a stats = new com.android.a.a.d.a();

    private Map<Integer, com.android.a.a.e.e> glowCache = new Hashtable<Integer, com.android.a.a.e.e>();

    private PGPlayActivity activity;


    public interface PlayListener {
        public void onStart();
        public void onStep(int step);
        public void onPause();
        public void onCancel();
    }
    private void saveSnapshot(int p) {
        if (paraMap == null) {
            paraMap = new Hashtable<Integer, int[][]>();
            frameMap = new Hashtable<Integer, int[][]>();
        }
        // Rows of cellData and shapeFlags are deep-copied per page so later edits do not change
        // the snapshot. Both arrays must have the same length, and null rows stay null.
        int size = cellData.length;
        int[][] paras = new int[size][];
        int[][] frames = new int[size][];
        for (int i = 0; i < size; i++) {
            if (cellData[i] != null) {
                int len = cellData[i].length;
                paras[i] = new int[len];
                System.arraycopy(cellData[i], 0, paras[i], 0, len);
            }
            if (shapeFlags[i] != null) {
                int len = shapeFlags[i].length;
                frames[i] = new int[len];
                System.arraycopy(shapeFlags[i], 0, frames[i], 0, len);
            }
        }
        paraMap.put(p, paras);
        frameMap.put(p, frames);
    }

    private void applyFlag(boolean flag) {
        paintFrame(flag, false);
    }

    private boolean isCellVisible(int index) {
        // Column 11 equal to 0 means always visible. Otherwise visibility depends on canSelect.
        return shapeFlags[index][11] == 0 ? true : canSelect(shapes[index]);
    }

    private void setCurrentStep(int messageId) {
        Toast toast = Toast.makeText(activity, messageId, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void requestStop() {
        drawOverlay = false;
        if (disableHelper) {
            setShowing(false);
        } else {
            // The animator is ticked only on the first switch to state 3, so repeated stop
            // requests do not advance it again.
            if (playState != 3) {
                playState = 3;
                animator.animator.tick();
            }
        }
    }

    public void reset() {
        pausePlayback(false);
    }

    public int getPlayMode() {
        return playState;
    }

    public boolean isAnimationReady() {
        return animator == null ? false :
                animator.animator == null ? false : animator.animator.isReady();
    }

    public void dismissDialog() {
        MainApp.getInstance().dialogHide();
    }

    protected int getStartOffset() {
        return pageMark;
    }

    protected int getPageIndex() {
        return this.baseIndex;
    }

    public int getActiveIndex() {
        return advancing ? 0 : this.currentIndex2;
    }

    public int[] getPageOffsets() {
        return pageIndexes;
    }

    public PresentationModel getDocument5() {
        return document;
    }

    public com.android.a.a.d.i getRenderInfo() {
        return view2 == null ? null : controller == null ? null : ((SlideGestureHandler) controller).getTempRect();
    }

    protected void hideOverlay() {
        notifyStateChanged(false);
    }

    public boolean isLastStep() {
        return this.count >= this.bufferDepth;
    }

    public boolean isAtEnd() {
        // The value 1073741823 (2^30 - 1) for maxIndex is also treated as the end.
        return (this.baseIndex >= this.maxIndex - 1) || (this.maxIndex == 1073741823);
    }

    protected int getTotalSteps() {
        return this.bufferDepth;
    }

    public boolean isStopped() {
        return this.firstRun;
    }

    public void saveLocked() {
        this.clickPending = this.finished2;
    }

    public int getOffsetX3() {
        return this.offsetX3;
    }

    public int getOriginY() {
        return this.offsetY3;
    }

    public com.android.a.a.ae getBounds5() {
        return this.animator.getBounds();
    }

    public com.android.a.a.ae getRawBounds() {
        return this.clipRect;
    }

    public AnimaticView getAnimator() {
        return this.animator;
    }

    public boolean isInteractive() {
        return true;
    }

    @Override
    public int getStepIndex(int p) {
        Integer index = indexMap2.get(p);
        return index == null ? -1 : index;
    }

    // Returns a hit code for the shape under (x, y), or 0 when nothing is hit.
    protected int hitTest(int mode, int x, int y) {
        int count = shapes != null ? shapes.length : 0;

        hitPart = -1;
        hitSubIndex = -1;
        this.hyperlink = null;
        this.clickAction = null;
        this.endBorder = null;
        // When an origin offset is set, points outside the animator bounds are rejected before the
        // coordinates are shifted into slide space.
        if ((offsetX3 != 0 || offsetY3 != 0) && !getBounds5().contains(x, y))
        {
            this.dragStarted = true;
            return 0;
        }

        x -= offsetX3;
        y -= offsetY3;

        // Parts are scanned from last to first, so the topmost shape wins. Each part's hyperlink
        // and action fields are reset so nothing carries over from a shape underneath.
        for (int part = count - 1; part >= 0; part--) {
            this.hyperlink = null;
            this.clickAction = null;
            this.endBorder = null;


            // With flag 13 set, only the part's own shape is tested. A hit or an invisible part
            // ends the search, so lower shapes are never reached.
            if (shapeFlags[part][13] == 1) {
                if (!isCellVisible(part)) {
                    return 0;
                }
                com.android.a.a.ag r = transformShape(shapes[part].getShape(), scaleX, scaleY, context);
                if (r.contains(x, y)) {

                    ShapeStyle action = shapes[part].getClickAction();
                    ShapeStyle hover = shapes[part].getHoverAction();
                    if (hover != null) {
                        if (hover.getState() != 0) {
                            return 7;
                        }
                    }
                    if (action != null) {
                        if (action.getState() != 0) {
                            hitPart = part;
                            return 1;
                        }
                    }
                    return 0;
                }
            }

            if (shapeFlags[part][0] == 0) {
                continue;
            }


            int length = 1;
            EditableObject[] cells = null;
            // Groups and type 21 are tested child by child. A single child is treated as the shape
            // itself so hitSubIndex stays -1.
            if (this.shapes[part].isGroup() || this.shapes[part].getType() == 21) {
                cells = this.shapes[part].getChildren();
                length = cells == null ? 0 : cells.length;
                if (length == 1) {
                    cells = null;
                }
            }
            for (int cell = length - 1; cell >= 0; --cell) {
                EditableObject cellShape = cells == null ? this.shapes[part] : cells[cell];
                com.android.a.a.ag area = transformShape(cellShape.getShape(), scaleX, scaleY, context);

                Vector areas = TextAnimUtilities.getHyperlinkArea(cellShape);
                if (areas != null) {
                    for (int i = 0; i < areas.size(); i++) {
                        int stepIndex = (Integer) ((Object[]) areas.get(i))[4];
                        if (length != 1 || canSelectStep(cellShape, stepIndex)) {
                            if (length <= 1 || isCellVisible(part)) {
                                com.android.a.a.ag shape = (com.android.a.a.ag) ((Object[]) areas.get(i))[0];
                                if (ChartAttributes.needsRotation(cellShape.getShapeType(), cellShape.getTextLayout(),
                                        cellShape.getTextRotation())) {
                                    double rotation = cellShape.getRotation();
                                    if (cellShape.isFlipped()) {
                                        rotation += 180.0;
                                    }
                                    if (rotation != 0.0) {
                                        com.android.a.a.d.n p = cellShape.getCenter(1.0, 1.0, null);
                                        com.android.a.a.d.a at = stats;
                                        at.setToRotation(rotation * Math.PI / 180.0, p.getX(), p.getY());
                                        shape = at.transform(shape);
                                    }
                                }
                                com.android.a.a.ag r = transformShape(shape, scaleX, scaleY, context);
                                this.hyperlink = (FileLink) ((Object[]) areas.get(i))[3];
                                this.clickAction = (ShapeStyle) ((Object[]) areas.get(i))[1];
                                this.endBorder = (ShapeStyle) ((Object[]) areas.get(i))[2];
                                if (hyperlink != null) {
                                    // Flag columns 6 and 7 hold a per-part offset that is
                                    // subtracted from the point before testing.
                                    if (!r.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                                        continue;
                                    }
                                    hitSubIndex = length > 1 ? cell : -1;
                                    if (endBorder == null || ((endBorder.getState() == 0) && !endBorder.isHidden()
                                            && !endBorder.isLocked())) {
                                        return 1;
                                    }
                                }
                                int state = this.clickAction.getState();
                                boolean p = (this.clickAction.isHidden() || this.clickAction.isLocked());
                                // 2 means only the click action is active. 1 is refined to 3 when
                                // the hover style is active too, or stays 1 when only the hover
                                // style is active.
                                int hitCode = (state <= 0) && (!p) ? 2 : 1;

                                if (hitCode == 1) {
                                    // endBorder is dereferenced without a null check here. This
                                    // path assumes an area whose click action is active also
                                    // carries a hover style.
                                    boolean p2 = endBorder.isHidden() || endBorder.isLocked();
                                    hitCode = (endBorder.getState() <= 0) && (!p2) ? 1 : 3;
                                }

                                boolean hasAction = ((clickAction != null)
                                        && ((clickAction.getState() != 0) || (clickAction
                                                .isLocked())))
                                        || ((endBorder != null)
                                        && ((endBorder.getState() != 0) || (endBorder
                                                .isLocked())));
                                if (hasAction
                                        && r.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                                    if ((mode != 0) && (dragStarted == false)) {
                                        if ((mode == 1) && (hitCode == 3)
                                                && (dragStarted == false)) {
                                            hitPart = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            return 4;
                                        }
                                        else if ((mode == 1) && (hitCode == 1)) {
                                            hitPart = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            return 5;
                                        }
                                        else {
                                            return 0;
                                        }
                                    }
                                    else {
                                        dragStarted = false;
                                        hitPart = part;
                                        hitSubIndex = length > 1 ? cell : -1;
                                        return hitCode;
                                    }
                                }
                            }
                        }
                    }
                    hyperlink = null;
                }
                if (isCellVisible(part)) {
                    clickAction = cellShape.getClickAction();
                    if (this.clickAction == null) {
                        this.hyperlink = (FileLink) cellShape.getHyperlink();

                        if (this.hyperlink != null && area.contains(x - shapeFlags[part][6], y - shapeFlags[part][7])) {
                            hitSubIndex = (length > 1) ? cell : -1;
                            return 1;
                        }
                    } else {
                        int state = this.clickAction.getState();
                        boolean p3 = this.clickAction.isHidden() || this.clickAction.isLocked();
                        endBorder = cellShape.getHoverAction();
                        boolean p4 = (p3) ? p3 : endBorder.isHidden() || endBorder.isLocked();
                        int state3 = endBorder.getState();
                        if (state == 0 && state3 == 0 && !p4) {
                            this.hyperlink = (FileLink) cellShape.getHyperlink();
                            if (this.hyperlink != null && area.contains(x, y)) {
                                hitSubIndex = (length > 1) ? cell : -1;
                                return 1;
                            }
                        } else {
                            boolean flagged = this.clickAction.isHidden() || this.clickAction.isLocked();
                            int hitCode = (state <= 0) && (!flagged) ? 2 : 1;
                            if (hitCode == 1) {
                                p4 = endBorder.isHidden() || endBorder.isLocked();
                                hitCode = (endBorder.getState() <= 0) && (!p4) ? 1 : 3;
                            }
                            boolean hit;
                            if (CurveUtil.isCurve(cellShape)) {
                                com.android.a.a.d.n.b point = new com.android.a.a.d.n.b(x - shapeFlags[part][6], y
                                        - shapeFlags[part][7]);
                                com.android.a.a.d.n logical = LayoutHelper.toLogical(point, scaleX, scaleY, null);
                                int hitTest = HitTester.hitTestObject(document.getSpanX(),
                                        cellShape, logical, point, scaleX, scaleY, null, null);
                                hit = hitTest == 13;
                            } else if (cellShape.getDataObject() instanceof AnimationObject) {
                                com.android.a.a.ag shape = cellShape.getShape();
                                hit = HitTester.containsPoint(cellShape, shape, x
                                        - shapeFlags[part][6], y - shapeFlags[part][7], scaleX,
                                        scaleY, null);
                            } else {
                                hit = area.contains(x - shapeFlags[part][6], y - shapeFlags[part][7]);
                            }
                            if (hit) {
                                if (hitCode != 0) {
                                    if ((mode != 0) && (dragStarted == false)) {
                                        if ((mode == 1) && (hitCode == 3)
                                                && (dragStarted == false)) {

                                            // A repeated hit on the same part and cell in mode 1
                                            // returns 4 instead of the hit code. This lets the
                                            // caller tell a fresh hover from a continuing one.
                                            if (lastHitIndex != part
                                                    || (lastHitSub != -1 && lastHitSub != cell))

                                            {
                                                dragStarted = false;
                                                hitPart = part;
                                                this.lastHitIndex = part;
                                                hitSubIndex = length > 1 ? cell : -1;
                                                this.lastHitSub = hitSubIndex;
                                                return hitCode;
                                            }

                                            hitPart = part;
                                            this.lastHitIndex = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            this.lastHitSub = hitSubIndex;
                                            return 4;
                                        }
                                        else if ((mode == 1) && (hitCode == 1)) {
                                            hitPart = part;
                                            this.lastHitIndex = part;
                                            hitSubIndex = length > 1 ? cell : -1;
                                            this.lastHitSub = hitSubIndex;
                                            return 5;
                                        }
                                        else {
                                            if (lastHitIndex != part
                                                    || (lastHitSub != -1 && lastHitSub != cell))

                                            {
                                                dragStarted = false;
                                                hitPart = part;
                                                this.lastHitIndex = part;
                                                hitSubIndex = length > 1 ? cell : -1;
                                                this.lastHitSub = hitSubIndex;
                                                return hitCode;
                                            }

                                            return 0;
                                        }
                                    }
                                    else {
                                        dragStarted = false;
                                        hitPart = part;
                                        this.lastHitIndex = part;
                                        hitSubIndex = length > 1 ? cell : -1;
                                        this.lastHitSub = hitSubIndex;
                                        return hitCode;
                                    }
                                }
                                // A hit with code 0 falls back to the part's own flag value from
                                // column 0.
                                return shapeFlags[part][0];
                            }
                        }

                    }
                }
            }
        }

        // Missing every shape re-arms dragStarted, so the next hit is treated as a new press.
        dragStarted = true;
        return 0;
    }

    @Override
    public View getView2() {
        return view2;
    }

    public com.android.a.a.ag transformShape(com.android.a.a.ag shape, double scaleX, double scaleY, com.android.a.a.d.n transform) {
        return transformShapeOpt(shape, scaleX, scaleY, transform, false);
    }

    public com.android.a.a.ag transformShapeOpt(com.android.a.a.ag shape, double scaleX, double scaleY, com.android.a.a.d.n offset,
            boolean always) {
        if (!always) {
            // The shape itself comes back with no copy when there is no offset and no scale.
            // Callers must not change the result.
            if (offset == null || offset.equals(identityTransform)) {
                if (scaleX == 1.0 && scaleY == 1.0) {
                    return shape;
                }
            }
        }
        if (offset == null) {
            // A null offset resets the shared identityTransform to (0,0) before use.
            identityTransform.setLocation(0.0, 0.0);
            offset = identityTransform;
        }
        // Rectangles reuse the shared tmpRect. The result is overwritten by the next call, and
        // negative sizes become an empty box at the origin.
        if (shape instanceof com.android.a.a.d.p) {
            com.android.a.a.d.p rect = (com.android.a.a.d.p) shape;
            tmpRect.setRect(rect.getX() * scaleX + offset.getX(), rect.getY() * scaleY + offset.getY(), rect.getWidth()
                    * scaleX, rect.getHeight() * scaleY);

            if (tmpRect.getWidth() < 0.0 || tmpRect.getHeight() < 0.0) {
                tmpRect.setRect(0.0, 0.0, 0.0, 0.0);
            }
            shape = tmpRect;
        }
        else {
            stats.setToTranslation(offset.getX(), offset.getY());
            stats.scale(scaleX, scaleY);
            shape = stats.transform(shape);
        }
        return shape;
    }

    @Override
    public com.android.a.a.p adjustShape(EditableObject node, com.android.a.a.p g,
            int status, double scaleX, double scaleY, com.android.a.a.d.n point) {
        if (scaleX != this.scaleX || scaleY != this.scaleY) {
            // Glow bitmaps are cached per scale, so when the requested scale differs from this
            // controller's scaleX/scaleY the caller's graphics is returned untouched and nothing
            // is cached or drawn here.
            return g;
        }

        int objId = node.getObjectId();
        // Packs the status and the object id into one cache key.
        int key = (status + 10) << 10 | (objId + 10) << 20;
        // Unboxing throws NullPointerException when the object id has no entry in indexMap2, so
        // every node passed here must already be registered.
        int shapeIndex = indexMap2.get(objId);

        com.android.a.a.ae clip = boundsMap.get(shapeIndex);
        com.android.a.a.ae rect = boundsCache.get(shapeIndex);
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        // A cached image means this pass draws it instead of painting the shape. Returning null
        // tells the caller that drawing is done.
        if (glowCache.containsKey(key)) {
            com.android.a.a.d.a old = g2.getTransform();
            com.android.a.a.e.e img = glowCache.get(key);
            // The cached bitmap starts at the clip origin, matching the translate by -clip.x,
            // -clip.y applied when it was created. The inverse translate afterwards keeps the glow
            // and overlay in the caller's space.
            g2.translate(point.getX() + clip.a, point.getY() + clip.b);
            applyEffect(g2, img);
            g2.translate(-(point.getX() + clip.a), -(point.getY() + clip.b));

            com.android.a.a.ag clipShape = g2.getClip();
            if (clipShape != null) {
                if (finished) {
                    // Setting glowRadius to -1 after drawing makes the radial glow a one-shot
                    // effect. It is drawn only again after glowRadius is set positive.
                    if (glowRadius > 0.0F) {
                        float x = (float) clipShape.getBounds().getCenterX();
                        float y = (float) clipShape.getBounds().getCenterY();

                        com.android.a.a.d_2.applyBounds(g2, clip);

                        // The paint and ADD transfer mode are built lazily on first use and shared
                        // by the glow and overlay branches.
                        if (glowPaint == null) {
                            glowPaint = new Paint();
                            glowPaint.setAntiAlias(false);
                            glowMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                        }
                        RadialGradient grad = new RadialGradient(x, y, glowRadius, SHADOW_COLORS,
                                SHADOW_STOPS, Shader.TileMode.CLAMP);
                        glowPaint.setShader(grad);
                        glowPaint.setXfermode(glowMode);

                        Canvas canvas;
                        // FontGraphics and AndroidCanvasHolder expose a real Canvas that can take
                        // the shader paint. Any other Graphics2 falls back to drawOval, which
                        // ignores the gradient.
                        if (g2 instanceof FontGraphics) {
                            canvas = ((FontGraphics) g2).getCanvas();
                            canvas.drawCircle(x, y, glowRadius, glowPaint);
                        } else if (!(g2 instanceof AndroidCanvasHolder)) {
                            g2.drawOval((int) x, (int) y, (int) glowRadius, (int) glowRadius);
                        } else {
                            canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
                            canvas.drawCircle(x, y, glowRadius, glowPaint);
                        }

                        // Shader and xfermode are cleared so the shared paint does not carry this
                        // glow into the overlay branch or the next call.
                        glowPaint.setShader(null);
                        glowPaint.setXfermode(null);
                        glowRadius = -1.0F;
                    }
                } else if (overlayEnabled && overlayBitmap != null) {
                    // The clip narrows the rest of this draw to overlayClip, and setTransform(old)
                    // below does not undo it.
                    g2.clip(overlayClip);
                    if (glowPaint == null) {
                        glowPaint = new Paint();
                        glowPaint.setAntiAlias(false);
                        glowMode = new PorterDuffXfermode(PorterDuff.Mode.ADD);
                    }
                    glowPaint.setXfermode(glowMode);
                    Canvas canvas;

                    if (g2 instanceof FontGraphics) {
                        canvas = ((FontGraphics) g2).getCanvas();
                        canvas.drawBitmap(overlayBitmap, offsetX, offsetY, glowPaint);
                    } else if (!(g2 instanceof AndroidCanvasHolder)) {
                        g2.drawImage(new com.android.a.a.e.e(overlayBitmap, overlayBitmap.getWidth(),
                                overlayBitmap.getHeight(), 2),
                            null,
                                (int) offsetX, (int) offsetY);
                    } else {
                        canvas = ((AndroidCanvasHolder) g2).getAndroidCanvas();
                        canvas.drawBitmap(
                                overlayBitmap, offsetX, offsetY, glowPaint);
                    }
                    glowPaint.setXfermode(null);
                }
            }
            g2.setTransform(old);
            return null;
        }

        // Five pixels of padding is added to each side. The width comes from boundsCache but the
        // height from boundsMap.
        int realWidth = rect.width + 5;
        int realHeight = clip.d + 5;

        com.android.a.a.e.e img = new com.android.a.a.e.e(realWidth, realHeight, 2);

        FontGraphics fg = FontGraphics.createGraphics(view2.getContext(), img.getBitmap());

        // The image is cached before the caller paints into the returned graphics. The next call
        // with the same key then finds and draws the finished bitmap.
        glowCache.put(key, img);

        fg.translate(-clip.a, -clip.b);

        return fg;
    }

    @Override
    public FontGraphics adjustFont(EditableObject node, LayoutView lv, FontGraphics g, int status,
            float x, float y, float scale) {
        int objId = node.getObjectId();
        // This key is built differently from the one in adjustShape: status+10 fills the low bits
        // and is not shifted by 10. For example status 2 and id 5 give 12 | 15728640.
        int key = status + 10 | ((objId + 10) << 20);

        if (glowCache.containsKey(key)) {
            com.android.a.a.e.e img = glowCache.get(key);

            com.android.a.a.d.a old = g.getTransform();
            // The -5 and -15 offsets undo the +5/+15 margin that was translated into the bitmap
            // when it was created below.
            g.translate(x * scale - 5.0F, y * scale - 15.0F);
            applyEffect(g, img);
            g.translate(-x * scale + 5.0F, -y * scale + 15.0F);
            g.setTransform(old);
            return null;
        }

        // Thirty pixels of horizontal and fifteen of vertical slack are added to the scaled view
        // size. Paragraph views of text objects widen this to their content width when that is
        // larger.
        int cwidth = (int) (lv.getWidth() * scale + 30.0F);

        if (node.getContent() instanceof TextObject) {
            if (lv instanceof ParaView) {
                ParaView parav = (ParaView) lv;
                float width = parav.getContentWidth();
                if (lv.getWidth() < width) {
                    cwidth = (int) (width * scale) + 30;
                }
            }
        }

        int cheight = (int) (lv.getHeight() * scale) + 15;

        com.android.a.a.e.e img = new com.android.a.a.e.e(cwidth, cheight, 2);
        FontGraphics fg = FontGraphics.createGraphics(view2.getContext(), img.getBitmap());
        glowCache.put(key, img);
        fg.translate(-x * scale + 5.0F, -y * scale
                + 15.0F);
        return fg;
    }

    public void handleSwipe(float x1, float y1, float x2, float y2) {
        if (finished2) {
            return;
        }

        // Moves of 20 pixels or less on both axes are ignored as taps.
        if ((Math.abs(x2 - x1) > 20) || (Math.abs(y2 - y1) > 20)) {
            // A leftward move that is mostly horizontal, or an upward move that is mostly
            // vertical, finishes or goes forward. Any other direction calls nextStep.
            boolean lastStep = ((x2 < x1) && (Math.abs(x2 - x1) > Math.abs(y2 - y1)))
                    || ((y2 < y1) && (Math.abs(y2 - y1) > Math.abs(x2 - x1)));

            if (lastStep) {
                finishOrNext();
            } else {
                nextStep();
            }
        }
    }

    public void setOffset(int x, int y) {
        if (initialized2) {
            // Once initialized, the offset comes from the size of the second shared rect and the
            // arguments are ignored.
            this.offsetX2 = sharedRects[1].width;
            this.offsetY2 = sharedRects[1].height;
        } else {
            this.offsetX2 = x;
            this.offsetY2 = y;
        }
    }
}
