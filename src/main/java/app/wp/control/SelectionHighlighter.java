package app.wp.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.android.a.a.c_2;
import com.android.a.a.g;
import com.android.a.a.h;
import com.android.a.a.d_2;
import com.android.a.a.ae;
import com.android.a.a.ac;
import com.syrotro.office.base.R;

import app.table.action.PageRenderer;
import app.wp.control.TextObject;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.FontGraphics;
import emo.drawing.shape.ShapeObject;
import emo.ebeans.EBeanColors;
import emo.interfacekit.table.FTControlUtil;
import emo.main.MainApp;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.table.control.TableControlUtil;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.Balloon;
import emo.wp.layout.CompositeView;
import emo.i.i.layout.FloatView;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.LineView;
import emo.wp.layout.ObjectView;
import emo.wp.layout.PageView;
import emo.wp.layout.PositionHint;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;

import java.util.ArrayList;

public class SelectionHighlighter implements PageRenderer {
    /**
     * ranges[0] holds the number of ranges; range k occupies ranges[2k] and ranges[2k + 1].
     */
    protected long[] ranges;
    protected STWord view;
    long visibleStart;
    long visibleEnd;
    private LineView startSpan, endSpan;
    private ViewBounds[] selectionRects, lastRects;
    private int[][] rectSizes;
    private com.android.a.a.g highlightColor, spare;
    private com.android.a.a.ae startHitRect, endHitRect;
    private long lastOffset, lastEnd;
    private byte caretMode = 2;
    private ArrayList<com.android.a.a.ae> drawnRects = new ArrayList<>();
    private Drawable startDrawable, endDrawable;
    private com.android.a.a.ae startHandle = new com.android.a.a.ae(), endHandle = new com.android.a.a.ae();
    private com.android.a.a.ae tempRect = new com.android.a.a.ae(0, 0, 0, 0);
    /**
     * Tag to indicate not selection rects
     */
    private int selectionIndex = -1;
    private byte direction;
    private com.android.a.a.ae dirtyRect = new com.android.a.a.ae();
    private long lowOffset = -1, highOffset = Long.MAX_VALUE;
    ViewBounds startPoint = new ViewBounds(), endPoint = new ViewBounds(),
            startHint = new ViewBounds(), endHint = new ViewBounds();

    private boolean enabled = true, startsBackward;
    private boolean paused, showHandles = true, handleInside = true, anchored;
    int textDirection = 0;
    private float zoom = 1.0f;
    private com.android.a.a.ae lastBounds = new com.android.a.a.ae();

    private Paint paint;
    private float[] tmpFloats = new float[4];

    public SelectionHighlighter(STWord view) {
        paint = new Paint();
        this.view = view;
        startDrawable = view.getResources().getDrawable(R.drawable.a0000_select_control_wp);
        endDrawable = startDrawable;
    }

    @Override
    public int findRangeIndex(long startOffset, long endOffset) {
        if (startOffset > endOffset) {
            long temp = startOffset;
            startOffset = endOffset;
            endOffset = temp;
        }
        if (ranges != null && ranges[0] > 0) {
            for (int i = 2; i < (ranges[0] + 1) * 2; i += 2) {
                if (ranges[i] == startOffset && ranges[i + 1] == endOffset) {
                    return i / 2;
                }
            }
        }
        return -1;
    }

    @Override
    public void init() {
        ranges = new long[10];
        setHighlightColor(new com.android.a.a.g(view.getResources().getColor(R.color.yozo_ui_high_light_color)));
    }

    @Override
    public void removeRangeAt(int index) {
        startHitRect = null;
        endHitRect = null;
        if (ranges[0] > 0)
            ranges[0]--;
        ranges[index * 2] = -1;
        ranges[index * 2 + 1] = -1;
        view.getCaret().setMode((byte) 2);
        view.getCaret().reset();
        resetOffsets();
        removeRange(ranges, index * 2);
        clearDrawnRects();
        clearHandles();
        repaintAll();
    }

    public void setLastOffset(long o) {
        lastOffset = o;
    }

    @Override
    public void paint(Canvas canvas) {
        if (FTControlUtil.getSelection(view) >= 2)
            return;
        if (getRanges() == null || getRanges()[0] == 0)
            return;
        view.getCaret().setVisible(false);
        if (startHandle.a != 0 || startHandle.b != 0 || startHandle.c != 0 || startHandle.d != 0) {
            startDrawable.setBounds(startHandle.a, startHandle.b, startHandle.a + startHandle.c, startHandle.b + startHandle.d);
            startDrawable.draw(canvas);
        }
        if (endHandle.a != 0 || endHandle.b != 0 || endHandle.c != 0 || endHandle.d != 0) {
            endDrawable.setBounds(endHandle.a, endHandle.b, endHandle.a + endHandle.c, endHandle.b + endHandle.d);
            endDrawable.draw(canvas);
        }
    }

    /*
     * Setting up highlight color
     */
    @Override
    public void setHighlightColor(com.android.a.a.g c) {
        highlightColor = c;
    }

    /**
     * Draws a highlight rectangle.
     *
     * @param g    The graphics context to use.
     * @param x    x coordinate of upper-left corner
     * @param y    y coordinate of upper-left corner
     * @param xmax width of the rectangle
     * @param ymax height of the rectangle
     */
    private void paintRect(com.android.a.a.p g, int x, int y, int xmax, int ymax) {
        com.android.a.a.g oldColor = g.getColor();
        Object alphaComposite = com.android.a.a.d_2.save(g);
        if (selectionIndex != -1) {
            com.android.a.a.ae rect = view.getVisibleRect();
            rect = new com.android.a.a.ae(x, y, xmax, ymax).intersection(rect);
            com.android.a.a.d_2.setClip(g, rect.a, rect.b, rect.c, rect.d);
            g.setXORMode(com.android.a.a.g.XOR_BASE);
            g.setColor(com.android.a.a.g.RECT_COLOR);
            g.fillRect(rect.a, rect.b, rect.c, rect.d);
        }
        g.setPaintMode();
        com.android.a.a.d_2.restore(g, alphaComposite);
        g.setColor(oldColor);
    }

    private void addRect(LayoutView v, float zoom, com.android.a.a.ae r) {
        offsetByParents(v, zoom, r);
        drawnRects.add(r);
    }

    @Override
    public void paintRects(com.android.a.a.p g) {
        if (!view.isActive())
            return;
        if (selectionRects != null) {
            for (int i = 0; i < selectionRects.length; i++) {
                paintRect(g, (int) (selectionRects[i].x), (int) (selectionRects[i].y), (int) selectionRects[i].width, (int) selectionRects[i].height);
            }
        }
    }

    /*
     * Paint highlight for selected texts
     */

    @Override
    public void paintRange(com.android.a.a.p g, long start, long end, ViewBounds p0, LayoutView v, float xLoc, float yLoc, float zoom) {
        if (view.isReadMode()) {
            // 阅读模式不显示高亮
            if (!MainApp.getInstance().showHiggLight()) {
                return;
            }
        }
        if (getPageLayoutMode() == 2) {
            return;
        }
        if (getSelectionIndex() != -1)
            return;
        if (!isEnabled() || !view.isActive())
            return;
        if (ranges == null)
            return;
        if (v.getParent().getParent() instanceof Balloon) {
            Balloon b = (Balloon) v.getParent().getParent();
            byte area = b.getShapeType();
            if (area != 1 && area != 2) {
                return;
            }
            long l = b.getStartOffset(view.getDocument());
            long r = b.getEndOffset(view.getDocument());
            for (int i = (int) ranges[0]; i > 0; i--) {
                if ((ranges[i * 2] < l && ranges[i * 2 + 1] > r) || (ranges[i * 2] == l && ranges[i * 2 + 1] > r) ||
                        (ranges[i * 2] < l && ranges[i * 2 + 1] == r))
                    return;
            }
        }
        for (int i = (int) ranges[0]; i > 0; i--) {
            if ((start < ranges[i * 2] && end > ranges[i * 2])
                    || (start >= ranges[i * 2] && start < ranges[i * 2 + 1])) {
                if (FTControlUtil.isCellHightMode(view.getDocument(), v, start, end, ranges[i * 2], ranges[i * 2 + 1])) {
                    com.android.a.a.ae rt = TableControlUtil.paintCellBackground(view, g, start, end, p0, v, xLoc, yLoc, zoom, highlightColor);
                    addRect(v, zoom, new com.android.a.a.ae(rt));
                    if (!view.isWriteFlag()) {
                        boolean isWPshape = ControlUtil.isWPShape(view.getComponentType());
                        boolean isTableOrWPPop = ControlUtil.isTableOrWPPop(view.getComponentType());
                        if (start == ranges[2]) {
                            startHitRect = new com.android.a.a.ae(rt);
                            if (isWPshape || isTableOrWPPop) {
                                int intrinsicWidth = startDrawable.getIntrinsicWidth();
                                if (!isWPshape) {
                                    intrinsicWidth = (int) (intrinsicWidth * 0.75);
                                }
                                int intrinsicHeight = startDrawable.getIntrinsicHeight();
                                if (!isWPshape) {
                                    intrinsicHeight = (int) (intrinsicHeight * 0.75);
                                }
                                com.android.a.a.g macColor = g.getColor();
                                Object macComposite = com.android.a.a.d_2.save(g);
                                com.android.a.a.ae macClip = g.getClipBounds();
                                com.android.a.a.d_2.setClip(g, macClip.a - 10, macClip.b - 10,
                                        macClip.c + 50, macClip.d + 50);
                                g.setColor(new com.android.a.a.g(0x74cd));
                                if (rt.d > 0) {
                                    g.fillRect(rt.a + 5, rt.b, 3, rt.d);
                                }
                                if (isWPshape) {
                                    startHandle.setBounds(startHitRect.a - 10, startHitRect.b - 10,
                                            intrinsicWidth, intrinsicHeight);
                                } else {
                                    startHandle.setBounds(startHitRect.a - 6, startHitRect.b - 7,
                                            intrinsicWidth, intrinsicHeight);
                                }
                                offsetByParents(v, zoom, startHandle);
                                g.setColor(macColor);
                                com.android.a.a.d_2.restore(g, macComposite);
                            }
                        }
                        if (end == ranges[(int) ranges[0] * 2 + 1]) {
                            endHitRect = new com.android.a.a.ae(rt.a + rt.c, rt.b, rt.c, rt.d);
                            if (isWPshape || isTableOrWPPop) {
                                int intrinsicWidth = endDrawable.getIntrinsicWidth();
                                if (!isWPshape) {
                                    intrinsicWidth = (int) (intrinsicWidth * 0.75);
                                }
                                int intrinsicHeight = endDrawable.getIntrinsicHeight();
                                if (!isWPshape) {
                                    intrinsicHeight = (int) (intrinsicHeight * 0.75);
                                }
                                com.android.a.a.g macColor = g.getColor();
                                Object macComposite = com.android.a.a.d_2.save(g);
                                com.android.a.a.ae macClip = g.getClipBounds();
                                com.android.a.a.d_2.setClip(g, macClip.a - 10, macClip.b - 10,
                                        macClip.c + 50, macClip.d + 50);
                                g.setColor(new com.android.a.a.g(0x74cd));
                                if (rt.d > 0) {
                                    g.fillRect(rt.a + rt.c - 5, rt.b, 3, rt.d);
                                }
                                if (isWPshape) {
                                    endHandle.setBounds(endHitRect.a - 20, endHitRect.b + endHitRect.d - 20, intrinsicWidth, intrinsicHeight);
                                } else {
                                    endHandle.setBounds(endHitRect.a - 16, endHitRect.b + endHitRect.d - 16, intrinsicWidth, intrinsicHeight);
                                }
                                offsetByParents(v, zoom, endHandle);
                                g.setColor(macColor);
                                com.android.a.a.d_2.restore(g, macComposite);
                            }
                        }
                    }
                } else {
                    long ms = start >= ranges[i * 2] ? start : ranges[i * 2];
                    long me = end >= ranges[i * 2 + 1] ? ranges[i * 2 + 1] : end;
                    long segmentEnd;
                    if (!view.isEnterHighligtDisply()) {
                        // leave a trailing line break out of the highlight
                        segmentEnd = me - 1;
                        String text = view.getText(segmentEnd, 1);
                        if (text != null) {
                            char charAt = text.charAt(0);
                            if (charAt != '\n' && charAt != '\r') {
                                segmentEnd = me;
                            }
                        } else {
                            segmentEnd = me;
                        }
                    } else {
                        segmentEnd = me;
                    }
                    paintSegment(g, ms, segmentEnd, p0, v, xLoc, yLoc, zoom, start <= ranges[i * 2], end >= ranges[i * 2 + 1]);
                }
            }
        }
    }

    private com.android.a.a.ae paintSegment(com.android.a.a.p g, long start, long end, ViewBounds p, LayoutView v,
                               float xOff, float yOff, float zoom,
                               boolean isSelectionStart, boolean isSelectionEnd) {
        // special case for paragraph end or section end.
        if ((start == end - 1 && ControlUtil.isParagraphEnd(view, start, end))
                && (view.getComponentType() == 0 ||
                view.getComponentType() == 25 || WpTextUtils.getAreaMask(start) == 0x5000000000000000L)) {
            if (ranges != null && ranges[0] == 1 && (ranges[3] - ranges[2]) == 1) return null;
        }
        com.android.a.a.g oldcolor = g.getColor();
        g.setColor(highlightColor);
        int type = v.getType();
        boolean flag = start == (end - 1)
                && (type == 24 || type == 25);
        if (flag) {
            if (ranges != null && ranges[0] == 1 && (ranges[3] - ranges[2]) == 1) return null;
            Object clipBackup = com.android.a.a.d_2.save(g);
            float vwidth = v.getWidth();
            float vheight = v.getHeight();
            tempRect.a = (int) (xOff * zoom);
            tempRect.b = (int) (yOff * zoom);
            tempRect.c = (int) (vwidth * zoom);
            tempRect.d = (int) (vheight * zoom);
            g.clipRect(tempRect.a, tempRect.b, tempRect.c, tempRect.d);
            if (shouldUseXor()) {
                g.setXORMode(com.android.a.a.g.XOR_BASE);
            }
            g.fillRect(tempRect.a, tempRect.b, tempRect.c, tempRect.d);
            addRect(v, zoom, new com.android.a.a.ae(tempRect));
            g.setPaintMode();
            com.android.a.a.d_2.restore(g, clipBackup);
            g.setColor(oldcolor);
        } else {
            LayoutView rootView = v.getParent();
            while (rootView != null && rootView.getType() != 3) {
                rootView = rootView.getParent();
            }
            if (rootView != null && rootView.getParent().getType() == 27) {
                return null;
            }
            float locX = v.getLayoutLocation((byte) 0);
            float locY = v.getLayoutLocation((byte) 1);
            if (rootView == null) {
                rootView = v.getParent();
            }
            byte dir = rootView != null ? (byte) rootView.getDirection() : 2;
            direction = dir;
            float startOffsetX = locX + xOff;
            tempRect.a = (int) (startOffsetX * zoom);
            float startOffsetY = locY + yOff;
            tempRect.b = (int) (startOffsetY * zoom);
            long viewStart = v.getStartOffset(view.getDocument());
            long viewEnd = v.getEndOffset(view.getDocument());
            long parStart = rootView.getStartOffset(view.getDocument());
            long parEnd = rootView.getEndOffset(view.getDocument());
            ManagedBorderBox border = rootView.getBorder() instanceof ManagedBorderBox ? (ManagedBorderBox) rootView.getBorder() : null;
            boolean vparent = v.getParent() != null && v.getParent().getType() == 41;
            boolean oparent = v.getParent() != null && v.getParent().getType() == 40;
            boolean reachesEnd;
            boolean reachesStart;
            if (vparent) {
                CompositeView cView = (CompositeView) v.getParent();
                LayoutView frv = v.getParent().getParent();
                reachesStart = !cView.isWhole() && cView.getChildView() == v
                        && parStart == frv.getStartOffset(view.getDocument());
                reachesEnd = !cView.isWhole() && cView.getLastChild() == v
                        && parEnd == frv.getEndOffset(view.getDocument());
                if (cView.isWhole() && parEnd == frv.getEndOffset(view.getDocument())) {
                    reachesEnd = true;
                }
                if (cView.isWhole() && parStart == frv.getStartOffset(view.getDocument())) {
                    reachesStart = true;
                }
            } else {
                if (v.getParent().getType() == 3) {
                    viewStart = v.getStartOffset(view.getDocument());
                    viewEnd = v.getEndOffset(view.getDocument());
                } else if (v.getParent().getType() == 40) {
                    viewStart = v.getParent().getStartOffset(view.getDocument());
                    viewEnd = v.getParent().getEndOffset(view.getDocument());
                }
                reachesEnd = false;
                reachesStart = false;
            }
            float startPad = 0f;
            if (dir != 2 && dir != 3) {
                float endPad;
                if (dir == 1) {
                    if (viewEnd != parEnd && !reachesEnd) {
                        endPad = 0f;
                    } else {
                        endPad = rootView.getLeftInset() + (border != null ? border.getLeftExtent() + border.thickness : 0f);
                        tempRect.a = (int) ((startOffsetX - endPad) * zoom);
                    }
                    if (viewStart == parStart || reachesStart) {
                        float rightInset = rootView.getRightInset();
                        if (border != null) {
                            startPad = border.getRightExtent() + border.rightPadding;
                        }
                        startPad += rightInset;
                    }
                    tempRect.c = (int) ((v.getLayoutSpan((byte) 0) + locX + xOff + endPad) * zoom)
                            - (int) ((startOffsetX - startPad) * zoom);
                    if (!handleInside) {
                        tempRect.c -= v.getRightInset();
                        tempRect.a += v.getLeftInset();
                    }
                } else {
                    if (viewEnd != parEnd && !reachesEnd) {
                        endPad = 0f;
                    } else {
                        endPad = rootView.getRightInset() + (border != null ? border.getRightExtent() + border.rightPadding : 0f);
                    }
                    if (viewStart == parStart || reachesStart) {
                        float leftInset = rootView.getLeftInset();
                        if (border != null) {
                            startPad = border.getLeftExtent() + border.thickness;
                        }
                        startPad += leftInset;
                        tempRect.a = (int) ((startOffsetX - startPad) * zoom);
                    }
                    tempRect.c = (int) ((v.getLayoutSpan((byte) 0) + locX + xOff + endPad) * zoom)
                            - (int) ((startOffsetX - startPad) * zoom);
                    if (!handleInside) {
                        tempRect.c -= v.getLeftInset();
                        tempRect.a += v.getRightInset();
                    }
                }
                if (oparent) {
                    ObjectView oView = (ObjectView) v.getParent();
                    tempRect.a -= oView.getLeftInset() * zoom;
                    tempRect.c += (oView.getLeftInset() + oView.getRightInset()) * zoom;
                }
                if (vparent) {
                    CompositeView cv = (CompositeView) v.getParent();
                    ObjectView gr = (ObjectView) cv.getParent();
                    if (cv.isWhole()) {
                        tempRect.a -= (int) ((cv.getLeftInset() + gr.getLeftInset()) * zoom);
                        tempRect.c = (int) ((cv.getLayoutSpan((byte) 0) + endPad + startPad + gr.getLeftInset() + gr.getRightInset()) * zoom);
                    } else if (dir == 1 ? cv.getChildView() == v : cv.getChildView() != v) {
                        tempRect.c += (int) ((cv.getRightInset() + gr.getRightInset()) * zoom);
                    } else {
                        tempRect.a -= (int) ((cv.getLeftInset() + gr.getLeftInset()) * zoom);
                        tempRect.c += (int) ((cv.getLeftInset() + gr.getLeftInset()) * zoom);
                    }
                }
            } else {
                float endPad;
                if (viewEnd != parEnd && !reachesEnd) {
                    endPad = 0f;
                } else {
                    endPad = rootView.getBottomInset() + (border != null ? border.getBottomExtent() + border.bottomPadding : 0f);
                }
                if (viewStart == parStart || reachesStart) {
                    float topInset = rootView.getTopInset();
                    if (border != null) {
                        startPad = border.getTopExtent() + border.topPadding;
                    }
                    startPad += topInset;
                    tempRect.b = (int) ((startOffsetY - startPad) * zoom);
                }
                tempRect.d = (int) ((v.getLayoutSpan((byte) 1) + locY + yOff + endPad) * zoom)
                        - (int) ((startOffsetY - startPad) * zoom);
                if (!handleInside) {
                    tempRect.d -= v.getBottomInset();
                    tempRect.b += v.getTopInset();
                }
                if (oparent) {
                    ObjectView oView = (ObjectView) v.getParent();
                    tempRect.b -= oView.getTopInset() * zoom;
                    tempRect.d += (oView.getTopInset() + oView.getBottomInset()) * zoom;
                }
                if (vparent) {
                    CompositeView cv = (CompositeView) v.getParent();
                    ObjectView gr = (ObjectView) cv.getParent();
                    if (cv.isWhole()) {
                        tempRect.b -= (int) ((cv.getTopInset() + gr.getTopInset()) * zoom);
                        tempRect.d = (int) ((cv.getLayoutSpan((byte) 1) + endPad + startPad + gr.getTopInset() + gr.getBottomInset()) * zoom);
                    } else if (cv.getChildView() == v) {
                        tempRect.b -= (int) ((cv.getTopInset() + gr.getTopInset()) * zoom);
                        tempRect.d += (int) ((cv.getTopInset() + gr.getTopInset()) * zoom);
                    } else {
                        tempRect.d += (int) ((cv.getBottomInset() + gr.getBottomInset()) * zoom);
                    }
                }
            }

            LayoutView childView = v.getChildView();
            Document2 document = v.getDocument();
            FontGraphics fontGraphics = (FontGraphics) g;
            com.android.a.a.h composite = fontGraphics.getComposite();
            int alpha = EBeanColors.SELECTION.getAlpha();
            com.android.a.a.c_2 translucent = com.android.a.a.c_2.create(3, 0.25F);
            if (alpha != 255) {
                fontGraphics.setComposite(translucent);
            }
            boolean firstChild = true;
            while (childView != null) {
                long childStart = childView.getStartOffset(document);
                long childEnd = childView.getEndOffset(document);
                if (childStart <= end && childEnd >= start) {
                    long from = Math.max(childStart, start);
                    long to = Math.min(childEnd, end);
                    if (!isHandleInside()) {
                        // a trailing control character is not highlighted
                        char ch = view.getDocument().getChar(to - 1);
                        if (ch >= '\n' && ch <= '\u000f') {
                            to = to - 1;
                        }
                    }
                    ViewBounds fromBounds = v.modelToView(from, false, PositionHint.get());
                    ViewBounds toBounds = v.modelToView(to, true, PositionHint.get());
                    if (dir != 2 && dir != 3 ? fromBounds.y > toBounds.y : fromBounds.x > toBounds.x) {
                        ViewBounds swap = toBounds;
                        toBounds = fromBounds;
                        fromBounds = swap;
                    }
                    if (dir != 2 && dir != 3) {
                        if (dir == 1 && vparent) {
                            CompositeView cv = (CompositeView) v.getParent();
                            float maxExtent = Math.max(((LineView) cv.getChildView()).getExtent(),
                                    ((LineView) cv.getLastChild()).getExtent());
                            if (from == v.getStartOffset(document) && to == v.getEndOffset(document)) {
                                tempRect.b = (int) (yOff * zoom);
                                tempRect.d = (int) ((cv.getLayoutSpan((byte) 1) - maxExtent) * zoom);
                            } else if (from == v.getStartOffset(document) && to < v.getEndOffset(document)) {
                                tempRect.b = (int) (yOff * zoom);
                                tempRect.d = (int) ((toBounds.y + yOff) * zoom) - tempRect.b;
                            } else if (from > v.getStartOffset(document) && to == v.getEndOffset(document)) {
                                tempRect.b = (int) ((fromBounds.y + yOff) * zoom);
                                tempRect.d = (int) ((cv.getLayoutSpan((byte) 1) - fromBounds.y - maxExtent) * zoom);
                            } else if (from > v.getStartOffset(document) && to < v.getEndOffset(document)) {
                                tempRect.b = (int) ((fromBounds.y + yOff) * zoom);
                                tempRect.d = (int) ((toBounds.y + yOff) * zoom) - tempRect.b;
                            }
                        } else if (dir != 1 && vparent) {
                            CompositeView cv = (CompositeView) v.getParent();
                            float maxExtent = Math.max(((LineView) cv.getChildView()).getExtent(),
                                    ((LineView) cv.getLastChild()).getExtent());
                            if (from == v.getStartOffset(document) && to == v.getEndOffset(document)) {
                                tempRect.b = (int) (yOff * zoom);
                                tempRect.d = (int) ((cv.getLayoutSpan((byte) 1) - maxExtent) * zoom);
                            } else if (from == v.getStartOffset(document) && to < v.getEndOffset(document)) {
                                tempRect.b = (int) ((fromBounds.y + yOff) * zoom);
                                tempRect.d = (int) ((cv.getLayoutSpan((byte) 1) - fromBounds.y) * zoom);
                            } else if (from > v.getStartOffset(document) && to == v.getEndOffset(document)) {
                                tempRect.b = (int) (yOff * zoom);
                                tempRect.d = (int) (toBounds.y * zoom);
                            } else if (from > v.getStartOffset(document) && to < v.getEndOffset(document)) {
                                tempRect.b = (int) ((fromBounds.y + yOff) * zoom);
                                tempRect.d = (int) ((toBounds.y + yOff) * zoom) - tempRect.b;
                            }
                        } else {
                            tempRect.b = (int) ((fromBounds.y + yOff) * zoom);
                            tempRect.d = (int) ((toBounds.y + yOff) * zoom) - tempRect.b;
                        }
                    } else if (vparent) {
                        CompositeView cv = (CompositeView) v.getParent();
                        float maxExtent = Math.max(((LineView) cv.getChildView()).getExtent(),
                                ((LineView) cv.getLastChild()).getExtent());
                        if (from == v.getStartOffset(document) && to == v.getEndOffset(document)) {
                            tempRect.a = (int) (xOff * zoom);
                            tempRect.c = (int) ((cv.getLayoutSpan((byte) 0) - maxExtent) * zoom);
                        } else if (from == v.getStartOffset(document) && to < v.getEndOffset(document)) {
                            tempRect.a = (int) (xOff * zoom);
                            tempRect.c = (int) ((toBounds.x + xOff) * zoom) - tempRect.a;
                        } else if (from > v.getStartOffset(document) && to == v.getEndOffset(document)) {
                            tempRect.a = (int) ((fromBounds.x + xOff) * zoom);
                            tempRect.c = (int) ((cv.getLayoutSpan((byte) 0) - fromBounds.x - maxExtent) * zoom);
                        } else if (from > v.getStartOffset(document) && to < v.getEndOffset(document)) {
                            tempRect.a = (int) ((fromBounds.x + xOff) * zoom);
                            tempRect.c = (int) ((toBounds.x + xOff) * zoom) - tempRect.a;
                        }
                    } else {
                        tempRect.a = (int) ((fromBounds.x + xOff) * zoom);
                        tempRect.c = (int) ((toBounds.x + xOff) * zoom) - tempRect.a;
                    }

                    if (shouldUseXor()) {
                        g.setXORMode(com.android.a.a.g.XOR_BASE);
                    }
                    addRect(v, zoom, new com.android.a.a.ae(tempRect));
                    g.fillRect(tempRect.a, tempRect.b, tempRect.c, tempRect.d);
                    g.setPaintMode();
                    if (!view.isWriteFlag()) {
                        boolean isWPshape = ControlUtil.isWPShape(view.getComponentType());
                        boolean isTableOrWPPop = ControlUtil.isTableOrWPPop(view.getComponentType());
                        if ((from == ranges[2] && from == start)
                                || (viewStart == ranges[2] && firstChild)) {
                            startHitRect = new com.android.a.a.ae(tempRect);
                            if (isWPshape || isTableOrWPPop) {
                                com.android.a.a.g macColor = g.getColor();
                                fontGraphics.setComposite(composite);
                                Object macComposite = com.android.a.a.d_2.save(g);
                                com.android.a.a.ae macClip = g.getClipBounds();
                                com.android.a.a.d_2.setClip(g, macClip.a - 100, macClip.b - 100,
                                        macClip.c + 200, macClip.d + 200);
                                g.setColor(new com.android.a.a.g(0x74cd));
                                int intrinsicWidth = startDrawable.getIntrinsicWidth();
                                if (!isWPshape) {
                                    intrinsicWidth = (int) (intrinsicWidth * 0.75);
                                }
                                int intrinsicHeight = startDrawable.getIntrinsicHeight();
                                if (!isWPshape) {
                                    intrinsicHeight = (int) (intrinsicHeight * 0.75);
                                }
                                if (dir == 2 || dir == 3 || dir == 0) {
                                    int s = Math.max(tempRect.a - 1, 1);
                                    if (tempRect.d > 0) {
                                        addRect(v, zoom, new com.android.a.a.ae(s, tempRect.b, 3, tempRect.d));
                                        g.fillRect(s, tempRect.b, 3, tempRect.d);
                                        startHandle.setBounds(s - intrinsicWidth / 2, tempRect.b + tempRect.d, intrinsicWidth, intrinsicHeight);
                                        offsetByParents(v, zoom, startHandle);
                                    }
                                } else if (dir == 1 && tempRect.c > 0) {
                                    int s = Math.max(tempRect.a - 2, 1);
                                    addRect(v, zoom, new com.android.a.a.ae(s, tempRect.b - 1, tempRect.c, 3));
                                    g.fillRect(s, tempRect.b - 1, tempRect.c, 3);
                                    startHandle.setBounds(s - intrinsicWidth / 2, tempRect.b + tempRect.d, intrinsicWidth, intrinsicHeight);
                                    offsetByParents(v, zoom, startHandle);
                                }
                                fontGraphics.setComposite(translucent);
                                com.android.a.a.d_2.restore(g, macComposite);
                                g.setColor(macColor);
                            }
                        }
                        if ((end == ranges[(int) ranges[0] * 2 + 1] && to == end)
                                || (childView.getNextView() != null
                                && !(childView.getNextView().getStartOffset(document) <= end
                                && childView.getNextView().getEndOffset(document) >= start))) {
                            endHitRect = new com.android.a.a.ae(tempRect.a + tempRect.c, tempRect.b, tempRect.c, tempRect.d);
                            if (isWPshape || isTableOrWPPop) {
                                com.android.a.a.g macColor = g.getColor();
                                fontGraphics.setComposite(composite);
                                Object macComposite = com.android.a.a.d_2.save(g);
                                com.android.a.a.ae macClip = g.getClipBounds();
                                com.android.a.a.d_2.setClip(g, macClip.a - 100, macClip.b - 100,
                                        macClip.c + 200, macClip.d + 200);
                                g.setColor(new com.android.a.a.g(0x74cd));
                                int intrinsicWidth = endDrawable.getIntrinsicWidth();
                                if (!isWPshape) {
                                    intrinsicWidth = (int) (intrinsicWidth * 0.75);
                                }
                                int intrinsicHeight = endDrawable.getIntrinsicHeight();
                                if (!isWPshape) {
                                    intrinsicHeight = (int) (intrinsicHeight * 0.75);
                                }
                                if (dir == 2 || dir == 3 || dir == 0) {
                                    if (tempRect.d > 0) {
                                        addRect(v, zoom, new com.android.a.a.ae(tempRect.a + tempRect.c - 1, tempRect.b, 3, tempRect.d));
                                        g.fillRect(tempRect.a + tempRect.c - 1, tempRect.b, 3, tempRect.d);
                                        endHandle.setBounds(tempRect.a + tempRect.c - intrinsicWidth / 2, tempRect.b + tempRect.d, intrinsicWidth, intrinsicHeight);
                                        offsetByParents(v, zoom, endHandle);
                                    }
                                } else if (dir == 1) {
                                    addRect(v, zoom, new com.android.a.a.ae(tempRect.a, tempRect.b + tempRect.d - 1, tempRect.c, 3));
                                    g.fillRect(tempRect.a, tempRect.b + tempRect.d - 1, tempRect.c, 3);
                                }
                                fontGraphics.setComposite(translucent);
                                com.android.a.a.d_2.restore(g, macComposite);
                                g.setColor(macColor);
                            }
                        }
                    }
                    fromBounds.recycle();
                    toBounds.recycle();
                }
                childView = childView.getNextView();
                firstChild = false;
            }
            g.setColor(oldcolor);
            fontGraphics.setComposite(composite);
        }
        return tempRect;
    }

    @Override
    public void setEnabled(boolean e) {
        enabled = e;
    }

    /*
     * Setting up the range that is highlighted
     */

    @Override
    public void setSelectionRange(boolean p, long start, long end, boolean isLowToHigh, boolean isCaret) {
        try {
            startHitRect = null;
            endHitRect = null;
            boolean isReversed;
            long startO;
            long endO;
            if (end < start) {
                isReversed = true;
                startO = end;
                endO = start;
            } else {
                isReversed = false;
                startO = start;
                endO = end;
            }
            int index = findInsertIndex(ranges, startO, true);
            int endIndex = findInsertIndex(ranges, endO, false);
            updateOffsets(p, isReversed, startO, endO, index, endIndex);
            int del;
            if (isLowToHigh)
                del = mergeRange(isReversed, ranges, startO, endO, index, endIndex, isCaret);
            else
                del = insertRange(isReversed, ranges, startO, endO, index, endIndex, isCaret);
            if (del != -1)
                removeRange(ranges, del);
            removeEmptyRanges(ranges);
        } catch (Exception e) {
            for (int i = 2; i < ranges.length; i += 1) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
        }
        clearDrawnRects();
    }

    /*
     Setup the rectangles to be paint
     */
    @Override
    public void setRects(boolean p, ViewBounds[] rects, int index) {
        selectionIndex = index;
        selectionRects = rects;
        if (lastRects != null)
            for (int i = 0; i < lastRects.length; i++)
                view.repaint2((int) lastRects[i].x, (int) lastRects[i].y, (int) (lastRects[i].width + 2), (int) (lastRects[i].height + 2));
        if (rects != null) {
            for (int i = 0; i < rects.length; i++)
                view.repaint2((int) rects[i].x, (int) rects[i].y, (int) rects[i].width + 2, (int) rects[i].height + 2);
        }
        lastRects = rects;
        if (rects != null) {
            float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(view);
            rectSizes = new int[rects.length][2];
            com.android.a.a.ae r = new com.android.a.a.ae();
            for (int i = 0; i < rects.length; i++) {
                r = ViewUtil.getRectAtPoint(rects[i].x, rects[i].y, r, view);
                rectSizes[i][0] = (int) (r.getX() * zoom);
                rectSizes[i][1] = (int) (r.getY() * zoom);
            }
        } else
            rectSizes = null;
    }

    @Override
    public void replaceRanges(long[] rngs) {
        startHitRect = null;
        endHitRect = null;
        if (rngs == null) {
            if (ranges != null && ranges[0] > 0) {
                for (int i = 2; i < (ranges[0] + 1) * 2; i += 1) {
                    ranges[i] = -1;
                }
                ranges[0] = 0;
            }
        } else {
            if (ranges == null || (ranges.length != rngs.length))
                ranges = new long[rngs.length];
            System.arraycopy(rngs, 0, ranges, 0, ranges.length);
        }
        clearDrawnRects();
    }

    @Override
    public boolean touchesHandle(float x, float y, boolean force) {
        if (getEndDropRect().contains(x, y)) {
            if (!force)
                view.getCaret().setDot(view.getSelectionEnd());
            return true;
        }
        if (getStartDropRect(true).contains(x, y)) {
            if (!force)
                view.getCaret().setDot(view.getSelectionStart());
            return true;
        }
        if (getStartDropRect(false).contains(x, y)) {
            if (!force)
                view.getCaret().setDot(view.getSelectionStart());
            return true;
        }
        return false;
    }

    @Override
    public void release() {
        ranges = null;
        highlightColor = null;
    }

    public void setLastEnd(long end) {
        lastEnd = end;
    }

    @Override
    public void setShowHandles(boolean show) {
        showHandles = show;
    }

    @Override
    public void setRanges(long[] rngs) {
        startHitRect = null;
        endHitRect = null;
        if (rngs == null) {
            ranges = null;
        } else {
            if (ranges == null || (ranges.length != rngs.length))
                ranges = new long[rngs.length];
            System.arraycopy(rngs, 0, ranges, 0, ranges.length);
        }
        repaintDirty();
        clearDrawnRects();
        clearHandles();
    }

    @Override
    public void clearSelection() {
        startHitRect = null;
        endHitRect = null;
        if (ranges != null && ranges[0] > 0) {
            for (int i = 2; i < (ranges[0] + 1) * 2; i += 1) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
            CaretControl caret = (CaretControl) view.getCaret();
            caret.setMode((byte) 2);
            caret.reset();
            long start = caret.getDot();
            long areaEnd = view.getDocument().getAreaEndOffset(start);
            if (start >= areaEnd) {
                start = areaEnd - 1;
            }
            caret.setMark(start);
            caret.setDot(start);
            caret.setPosition(caret.getDot());
            resetOffsets();
            repaintDirty();
        }
        clearDrawnRects();
        clearHandles();
    }

    public ArrayList<com.android.a.a.ae> getDrawnRects() {
        return drawnRects;
    }

    @Override
    public void setHandleInside(boolean inside) {
        handleInside = inside;
    }

    /**
     * Removes every range of the ranges array that equals one of the given pairs.
     *
     * @param rngs start and end offsets of the ranges to remove, in pairs.
     */
    public void removeRanges(long[] rngs) {
        startHitRect = null;
        endHitRect = null;
        if (rngs != null) {
            int size = (int) ((ranges[0] + 1) * 2);
            for (int i = 0; i < rngs.length; i += 2) {
                for (int j = 2; j < size; j += 2) {
                    if (ranges[j] == rngs[i] && ranges[j + 1] == rngs[i + 1]) {
                        ranges[j] = -1;
                        ranges[j + 1] = -1;
                        ranges[0] -= 1;
                        compactRanges(j);
                        break;
                    }
                }
            }
            view.getCaret().setMode((byte) 2);
            view.getCaret().reset();
            resetOffsets();
        }
        clearDrawnRects();
        clearHandles();
    }

    @Override
    public void clearSelectionState() {
        startHitRect = null;
        endHitRect = null;
        if (ranges != null && ranges[0] > 0) {
            for (int i = 2; i < (ranges[0] + 1) * 2; i += 1) {
                ranges[i] = -1;
            }
            ranges[0] = 0;
            CaretControl caret = (CaretControl) view.getCaret();
            caret.setMode((byte) 2);
            caret.reset();
            resetOffsets();
            repaintDirty();
        }
        clearDrawnRects();
        clearHandles();
    }

    public boolean shouldUseXor() {
        return false;
    }

    @Override
    public void setPaused(boolean p) {
        paused = p;
    }

    @Override
    public long[] getRanges() {
        return ranges;
    }

    @Override
    public ViewBounds[] getSelectionRects() {
        return selectionRects;
    }

    @Override
    public int getSelectionIndex() {
        return selectionIndex;
    }

    @Override
    public void resetOffsets() {
        lowOffset = -1;
        highOffset = Long.MAX_VALUE;
    }

    @Override
    public void dispose() {
        view = null;
        ranges = null;
        selectionRects = null;
        dirtyRect = null;
        spare = null;
        startPoint = endPoint = startHint = endHint = null;
        startSpan = endSpan = null;
        lastBounds = null;
    }

    public void clearDrawnRects() {
        if (drawnRects != null) {
            drawnRects.clear();
        }
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isHandleInside() {
        return handleInside;
    }

    public boolean isPaused() {
        return paused;
    }

    protected void repaintAll() {
        view.repaint();
    }

    protected void repaintDirty() {
        view.repaint2();
    }

    public Rect getStartHandleBounds() {
        Rect result = new Rect();
        result.set(0, 0, startDrawable.getIntrinsicWidth(), startDrawable.getIntrinsicHeight());

        return result;
    }

    private int insertRange(boolean isReversed, long[] rngs, long start, long end,
                            int index, int endIndex, boolean isCaret) {
        if (isCaret) {
            caretMode = view.getCaret().getPositionState();
        } else
            caretMode = 2;
        if (index % 2 == 0) {
            rngs[index] = start;
            if (index + 2 < (rngs[0] + 1) * 2) {
                if (end > rngs[index + 2]) {
                    if (endIndex % 2 == 0) {
                        rngs[index + 1] = end;
                        for (int j = index + 2; j <= endIndex + 1; j++)
                            rngs[j] = -1;
                        return (index + 2);
                    } else {
                        rngs[index + 1] = end;
                        for (int j = index + 2; j <= endIndex; j++)
                            rngs[j] = -1;
                        return (index + 2);
                    }
                } else {
                    rngs[index + 1] = end;
                }
            } else {
                rngs[index + 1] = end;
            }
        } else {
            if (endIndex - index == 0) {
                if (caretMode == 5) {
                    rngs[index - 1] = start;
                    rngs[index] = end;
                } else if (caretMode == 6) {
                    rngs[index + 1] = start;
                    rngs[index + 2] = end;
                } else {
                    boolean splits = false;
                    for (int i = 1; i <= rngs[0]; i++) {
                        if (start == rngs[i * 2 + 1]) {
                            rngs[i * 2 + 1] = end;
                            splits = true;
                        } else if (end == rngs[i * 2]) {
                            rngs[i * 2] = start;
                            splits = true;
                        }
                    }
                    if (!splits) {
                        if ((rngs[0] + 1) * 2 >= rngs.length) {
                            rngs = growArray(10);
                        }
                        long nextS = rngs[index + 1];
                        long nextE = rngs[index + 2];
                        rngs[0] += 1;
                        for (int i = (int) rngs[0] * 2 - 1; i > index + 2; i--) {
                            rngs[i + 2] = rngs[i];
                        }
                        if (index + 3 < (rngs[0] + 1) * 2) {
                            rngs[index + 3] = nextS;
                            rngs[index + 4] = nextE;
                        }
                        rngs[index + 1] = start;
                        rngs[index + 2] = end;
                    }
                }
            } else if (endIndex - index > 0 && endIndex - index <= 2) {
                rngs[index + 1] = start;
                rngs[index + 2] = end;
            } else if (index != endIndex + 1) {
                if (endIndex % 2 == 0) {
                    rngs[index + 2] = end;
                    for (int j = index + 3; j <= endIndex + 1; j++)
                        rngs[j] = -1;
                    rngs[index + 1] = start;
                    return (index + 3);
                } else {
                    rngs[index + 2] = end;
                    for (int j = index + 3; j <= endIndex; j++)
                        rngs[j] = -1;
                    rngs[index + 1] = start;
                    return (index + 3);
                }
            } else {
                if (caretMode == 3) {
                    rngs[index] = start;
                    rngs[endIndex] = end;
                } else if (caretMode == 4) {
                    rngs[index + 1] = start;
                    rngs[index + 2] = end;
                }
            }
        }
        return -1;
    }

    /**
     * Binary search for the slot of the ranges array where the given offset falls.
     */
    private int findInsertIndex(long[] rngs, long offset, boolean isStart) {
        int index = 1;
        int high = ((int) rngs[0] + 1) * 2 - 1;
        int mid = (high + 2) / 2;
        if (rngs[0] != 0) {
            if (rngs[0] == 1) {
                if (isStart) {
                    if (offset < rngs[2]) {
                        return 1;
                    }
                    if (offset >= rngs[3]) {
                        return 3;
                    }
                } else {
                    if (offset <= rngs[2]) {
                        return 1;
                    }
                    if (offset > rngs[3]) {
                        return 3;
                    }
                }
            } else {
                int low = 2;
                boolean movedUp = false, movedDown = false, found = false;
                int last = 0;
                while (high != low + 1) {
                    if (offset > rngs[mid]) {
                        low = mid;
                        last = low;
                        movedUp = true;
                    } else if (offset < rngs[mid]) {
                        high = mid;
                        movedDown = true;
                    } else {
                        last = isStart ? mid : mid - 1;
                        found = true;
                        break;
                    }
                    mid = (low + high) / 2;
                }
                if (movedUp && !movedDown && !found) {
                    return (isStart ? offset < rngs[high] : offset <= rngs[high]) ? high - 1 : high;
                }
                if (!movedUp && movedDown && !found) {
                    if (isStart ? offset < rngs[2] : offset <= rngs[2]) {
                        return 1;
                    }
                } else {
                    return last;
                }
            }
            index = 2;
        }
        return index;
    }

    private long resolveStart(boolean p, long start, int index) {
        if (p)
            setLastOffset(-1);
        long v = index % 2 == 0 ? (start <= lastOffset || lastOffset == -1) ? ranges[index] : start : start;
        lastOffset = start;
        return v;
    }

    private void updateOffsets(boolean p, boolean low, long start, long end, int index, int endIndex) {
        if (low) {
            anchored = true;
            if (p) {
                visibleEnd = resolveEnd(p, end, endIndex);
                highOffset = end;
                lowOffset = start;
            }
            if (highOffset < end) {
                highOffset = end;
                visibleEnd = end;
            }
            visibleStart = resolveStart(p, start, index);
        } else {
            if (start == end) {
                if (anchored) {
                    visibleStart = start;
                } else {
                    visibleEnd = end;
                }
            } else {
                anchored = false;
                if (p) {
                    visibleStart = resolveStart(p, start, index);
                    lowOffset = start;
                    highOffset = end;
                }
                if (lowOffset > start) {
                    lowOffset = start;
                    visibleStart = start;
                }
                visibleEnd = resolveEnd(p, end, endIndex);
            }
        }
        if (visibleStart > visibleEnd) {
            long t = visibleStart;
            visibleStart = visibleEnd;
            visibleEnd = t;
        }
        if (visibleStart != visibleEnd) {
            refreshSelection(p, visibleStart, visibleEnd);
        }
        if (low)
            visibleEnd = start;
        else {
            if (start == end)
                visibleEnd = end;
            visibleStart = end;
        }
    }

    /**
     * Repaints the part of the view covered by the given offsets.
     */
    private void refreshSelection(boolean p, long start, long end) {
        if (p) {
            zoom = view.getZoom();
        }
        if (isPaused()) {
            repaintAll();
            return;
        }
        if (ControlUtil.needsFullRepaint(view.getComponentType())) {
            repaintAll();
            return;
        }
        Document2 document = view.getDocument();
        if (start == 0 && end == view.getDocument().getAreaEndOffset(0)) {
            repaintAll();
            return;
        }
        TextObject textObject = (TextObject) view.getTextObject();
        if (TableControlUtil.isInTable(document, start) || TableControlUtil.isInTable(document, end - 1)) {
            repaintAll();
            return;
        }
        if (textObject != null && textObject.isEditing()) {
            if (ControlUtil.isWPShape(view.getComponentType())) {
                ShapeObject solidObject = (ShapeObject) textObject.getSolidObject();
                if (!ShapeUtils2.isInvalid(solidObject)) {
                    com.android.a.a.d.p realEditRect = WPShapeUtil.getRealEditRect(view, solidObject,
                            view.getCaret().getLocation());
                    view.repaint2((int) realEditRect.getX(), (int) realEditRect.getY(), (int) realEditRect.getWidth(),
                            (int) realEditRect.getHeight());
                    return;
                }
            }
            repaintAll();
            return;
        }
        if (p) {
            int flowType = ControlUtil.getAreaType(start);
            startsBackward = flowType == 1 || flowType == 2;
        }
        Paragraph paragraph = AttrApplier.getParagraph(view, end, true);
        if (paragraph == null) {
            repaintAll();
            return;
        }
        textDirection = document.getAttributeStyleManager().getTextDirection(paragraph);
        Paragraph section = document.getSection(end);
        Paragraph startSection = document.getSection(start);
        if (startSection != null) {
            if (startSection != section) {
                repaintAll();
                return;
            }
            if (document.getAttributeStyleManager().getColumnCount(startSection) > 1
                    && ViewUtil.getChildIndexAt(view, start, false, ViewUtil.getRootViewType(view, 0)) != ViewUtil.getChildIndexAt(view, end, true, ViewUtil.getRootViewType(view, 0))) {
                repaintAll();
                return;
            }
        }
        if (section == null) {
            repaintAll();
            return;
        }
        if (document.getAttributeStyleManager().getColumnCount(section) > 1
                && ViewUtil.getChildIndexAt(view, start, false, ViewUtil.getRootViewType(view, 0)) != ViewUtil.getChildIndexAt(view, end, true, ViewUtil.getRootViewType(view, 0))) {
            repaintAll();
            return;
        }
        PageView startPage = WordViewUtil.getPageAt(view, start);
        PageView endPage = WordViewUtil.getPageAt(view, end);
        if (startPage == null || endPage == null || startPage != endPage) {
            repaintAll();
            return;
        }
        if (view.getComponentType() == 8 || view.getComponentType() == 1 || view.getComponentType() == 2
                || view.getComponentType() == 11) {
            textDirection = 0;
        }
        endSpan = null;
        if (startsBackward) {
            textDirection = 0;
            com.android.a.a.d.n.b location = new com.android.a.a.d.n.b(view.getCaret().getLocation().x, view.getCaret().getLocation().y);
            startSpan = (LineView) ViewUtil.findCompositeView(view, start, location.a, location.b, false, zoom);
            endSpan = (LineView) ViewUtil.findCompositeView(view, end, location.a, location.b, true, zoom);
            lastBounds = ViewUtil.getRectAtPoint(location.a, location.b, lastBounds, view);
            startPage = WordViewUtil.getPageAt(view, location.a / zoom, location.b / zoom);
        } else {
            startSpan = ViewUtil.findView(view, start, false);
            endSpan = ViewUtil.findView(view, end, true);
        }
        if (startSpan == null || endSpan == null) {
            repaintAll();
            return;
        }
        startPoint = PositionUtil.computeBounds(startsBackward, textDirection, startSpan, startHint, startPoint, startPage);
        endPoint = PositionUtil.computeBounds(startsBackward, textDirection, endSpan, endHint, endPoint, startPage);
        if (startPoint != null && endPoint != null) {
            if (textDirection != 0 && textDirection != 4) {
                if (textDirection == 2) {
                    dirtyRect.a = (int) ((startPoint.x - 3.0F) * zoom);
                    dirtyRect.b = 0;
                    dirtyRect.c = (int) ((Math.abs(endPoint.x - startPoint.x) + endPoint.getWidth() + 6.0F) * zoom);
                } else {
                    dirtyRect.b = 0;
                    dirtyRect.a = (int) ((endPoint.x - 3.0F) * zoom);
                    dirtyRect.c = (int) ((Math.abs(startPoint.x - endPoint.x) + startPoint.getWidth() + 6.0F) * zoom);
                }
                dirtyRect.d = view.getHeight();
            } else {
                dirtyRect.a = 0;
                dirtyRect.b = (int) ((startPoint.y - 3.0F) * zoom);
                dirtyRect.c = view.getWidth();
                dirtyRect.d = (int) ((Math.abs(endPoint.y - startPoint.y) + endPoint.getHeight() + 6.0F) * zoom);
            }
            view.repaint2(dirtyRect);
        } else {
            view.repaint2(view.getVisibleRect());
        }
    }

    private long resolveEnd(boolean p, long end, int index) {
        if (p)
            setLastEnd(-1);
        long v = index % 2 == 0 ? (end >= lastEnd) ? ranges[index + 1] : end : end;
        lastEnd = end;
        return v;
    }

    /**
     * Removes the blank slots that follow the given index by shifting the
     * remaining ranges down.
     *
     * @param rngs  an array of ranges.
     * @param index the first blank slot.
     */
    private void removeRange(long[] rngs, int index) {
        int i;
        int count = -1;
        for (i = index + 2; i <= (rngs[0] + 1) * 2 - 1; i += 2) {
            if (rngs[i] != -1) {
                count = i;
                break;
            }
        }
        if (count != -1) {
            for (i = count; i <= (rngs[0] + 1) * 2 - 1; i += 1) {
                rngs[i - (count - index)] = rngs[i];
                rngs[i] = -1;
            }
            rngs[0] -= (count - index) / 2;
        } else
            rngs[0] -= ((rngs[0] + 1) * 2 - index) / 2;
    }

    /**
     * Merges a range to the ranges array.
     *
     * @param rngs     an array of ranges.
     * @param start    the range start.
     * @param end      the range end.
     * @param index    the slot of the range start.
     * @param endIndex the slot of the range end.
     */
    private int mergeRange(boolean isReversed, long[] rngs, long start, long end,
                           int index, int endIndex, boolean isCaret) {
        if (isCaret) {
            caretMode = view.getCaret().getPositionState();
        } else
            caretMode = 2;
        if (index % 2 == 0) {
            if (index + 2 < (rngs[0] + 1) * 2) {
                if (end > rngs[index + 2]) {
                    if (endIndex % 2 == 0) {
                        rngs[index + 1] = rngs[endIndex + 1];
                        for (int j = index + 2; j <= endIndex + 1; j++)
                            rngs[j] = -1;
                        return (index + 2);
                    } else {
                        rngs[index + 1] = end;
                        for (int j = index + 2; j <= endIndex; j++)
                            rngs[j] = -1;
                        return (index + 2);
                    }
                } else if (endIndex % 2 != 0) {
                    rngs[index + 1] = end;
                }
            } else {
                if (end > rngs[index + 1]) {
                    rngs[index + 1] = end;
                }
            }
        } else {
            if (endIndex - index == 0) {
                if (caretMode == 5) {
                    rngs[index - 1] = start;
                    rngs[index] = end;
                } else if (caretMode == 6) {
                    rngs[index + 1] = start;
                    rngs[index + 2] = end;
                } else {
                    if ((rngs[0] + 1) * 2 >= rngs.length) {
                        rngs = growArray(10);
                    }
                    long nextS = rngs[index + 1];
                    long nextE = rngs[index + 2];
                    rngs[0] += 1;
                    for (int i = (int) rngs[0] * 2 - 1; i > index + 2; i--) {
                        rngs[i + 2] = rngs[i];
                    }
                    if (index + 3 < (rngs[0] + 1) * 2) {
                        rngs[index + 3] = nextS;
                        rngs[index + 4] = nextE;
                    }
                    rngs[index + 1] = start;
                    rngs[index + 2] = end;
                }
            } else if (endIndex - index > 0 && endIndex - index <= 2) {
                rngs[index + 1] = start;
                if (endIndex - index == 2)
                    rngs[index + 2] = end;
                else
                    rngs[index + 2] = rngs[endIndex + 1];
            } else if (index != endIndex + 1) {
                if (endIndex % 2 == 0) {
                    rngs[index + 2] = rngs[endIndex + 1];
                    for (int j = index + 3; j <= endIndex + 1; j++)
                        rngs[j] = -1;
                    rngs[index + 1] = start;
                    return (index + 3);
                } else {
                    rngs[index + 2] = end;
                    for (int j = index + 3; j <= endIndex; j++)
                        rngs[j] = -1;
                    rngs[index + 1] = start;
                    return (index + 3);
                }
            } else {
                if (caretMode == 3) {
                    rngs[index] = start;
                    rngs[endIndex] = end;
                } else if (caretMode == 4) {
                    rngs[index + 1] = start;
                    rngs[index + 2] = end;
                }
            }
        }
        return -1;
    }

    private long[] growArray(int size) {
        long[] newRanges = new long[ranges.length + size];
        System.arraycopy(ranges, 0, newRanges, 0, ranges.length);
        return (ranges = newRanges);
    }

    private void removeEmptyRanges(long[] rngs) {
        for (int i = 2; i < (rngs[0] + 1) * 2; i += 2) {
            if (rngs[i] == rngs[i + 1] && rngs[i] != -1) {
                boolean del = true;
                for (int j = i + 2; j < (rngs[0] + 1) * 2; j += 2) {
                    if (rngs[j] != rngs[j + 1]) {
                        rngs[i] = rngs[j];
                        i++;
                        rngs[i] = rngs[j + 1];
                        rngs[j] = -1;
                        rngs[j + 1] = -1;
                        i = j;
                        del = false;
                    }
                }
                if (del) {
                    rngs[i] = -1;
                    rngs[i + 1] = -1;
                }
                rngs[0] -= 1;
            }
        }
    }

    /**
     * Shrinks the range array, get rid of the blanks.
     */
    private void compactRanges(int i) {
        int size = (int) ((ranges[0] + 1) * 2);
        while (i < size) {
            ranges[i] = ranges[i + 2];
            ranges[i + 1] = ranges[i + 3];
            i += 2;
        }
        ranges[size] = -1;
        ranges[size + 1] = -1;
    }

    private void offsetByParents(LayoutView v, float zoom, com.android.a.a.ae rect) {
        if (!ContentTypeUtil.isInTextBox(v.getStartOffset(v.getDocument()))) {
            for (LayoutView parent = v.getParent(); parent != null; parent = parent.getParent()) {
                if (rect != null && parent instanceof FloatView) {
                    rect.a += parent.getX() * zoom;
                    rect.b += parent.getY() * zoom;
                }
            }
            return;
        }
        FlowRootView root = ViewUtil.getParentRow(v);
        if (root != null) {
            long offset = root.getStartOffset(view.getDocument());
            PageView page = WordViewUtil.getPageAt(view, offset);
            if (page != null) {
                rect.a += page.getX() * zoom;
                rect.b += page.getY() * zoom;
            }
        }
    }

    private com.android.a.a.ae getStartDropRect(boolean notEnd) {
        com.android.a.a.ae startDrop = new com.android.a.a.ae(0, 0, 0, 0);
        if (endHandle.a != 0 || endHandle.b != 0 || endHandle.c != 0 || endHandle.d != 0) {
            int width = MainApp.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_text_select_drop_width);
            startDrop = new com.android.a.a.ae(endHandle.a + width / 2, endHandle.b, endHandle.c, endHandle.d);
        }
        return startDrop;
    }

    private com.android.a.a.ae getEndDropRect() {
        com.android.a.a.ae endDrop = new com.android.a.a.ae(0, 0, 0, 0);
        if (startHandle.a != 0 || startHandle.b != 0 || startHandle.c != 0 || startHandle.d != 0) {
            int width = MainApp.getInstance().getActivity().getResources().getDimensionPixelSize(R.dimen.yozo_office_base_text_select_drop_width);
            endDrop = new com.android.a.a.ae(startHandle.a - width / 2, startHandle.b, startHandle.c, startHandle.d);
        }
        return endDrop;
    }

    private void clearHandles() {
        startHandle.setBounds(0, 0, 0, 0);
        endHandle.setBounds(0, 0, 0, 0);
    }

    private int getPageLayoutMode() {
        try {
            return view.getUI().getLayout().getRoot().getLayoutState().renderMode; // choice: the root's render state PageThumbnailer writes (2 while painting page thumbnails), read through getLayout().getRoot() as first-commit ZoomHandler/WPManager reach the root
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // ---- PageRenderer under its page names: each is this highlighter's own member.

    @Override
    public void setPaged(boolean paged) {
        setEnabled(paged);
    }

    @Override
    public void setVisible(boolean visible) {
        setShowHandles(visible);
    }

    @Override
    public void drawPage(com.android.a.a.p graphics) {
        paintRects(graphics);
    }

    @Override
    public long[] getPositions() {
        return getRanges();
    }

    @Override
    public void drawRange(com.android.a.a.p graphics, long start, long end, ViewBounds bounds,
            LayoutView layoutView, float offsetX, float offsetY, float phaseZoom) {
        paintRange(graphics, start, end, bounds, layoutView, offsetX, offsetY, phaseZoom);
    }

    @Override
    public ViewBounds[] getBounds() {
        return getSelectionRects();
    }

    @Override
    public void setBackground(com.android.a.a.g color) {
        setHighlightColor(color);
    }

    @Override
    public void setDirty(boolean dirty) {
        setHandleInside(dirty);
    }

    @Override
    public void clearPage() {
        clearSelection();
    }

    @Override
    public void setPageIndex(int pageIndex) {
        removeRangeAt(pageIndex);
    }

    @Override
    public void setRendering(boolean rendering) {
        setPaused(!rendering);
    }

    @Override
    public void updateRange(boolean dirtyState, long start, long end, boolean scroll, boolean doubleTap) {
        setSelectionRange(dirtyState, start, end, scroll, doubleTap);
    }

    @Override
    public void updateBounds(boolean dirtyState, ViewBounds[] bounds, int pageIndex) {
        setRects(dirtyState, bounds, pageIndex);
    }

    @Override
    public void setPositions(long[] positions) {
        replaceRanges(positions);
    }

    @Override
    public void prepare() {
        init();
    }

    @Override
    public void flush() {
        dispose();
    }

    @Override
    public boolean hitTest(float x, float y, boolean dirty) {
        return touchesHandle(x, y, dirty);
    }

    @Override
    public void clearCache() {
        clearSelectionState();
    }

    @Override
    public int getCount() {
        return getSelectionIndex();
    }

    @Override
    public void markDirty(long[] positions) {
        setRanges(positions);
    }

    @Override
    public void invalidate() {
        resetOffsets();
    }

    @Override
    public int measureRange(long start, long end) {
        return findRangeIndex(start, end);
    }
}
