/*
 * Keeps the caret of an STWord: the dot (insertion offset), the mark (anchor offset) and the bias
 * flag isBack, and turns them into screen geometry, blinking and scrolling. Moves go through
 * moveCaretTo and moveDot, which clamp offsets into the target's document area via updateMark and
 * updateDot, update the highlighter, refresh the magic position and fire caret updates.
 * updateCaretBounds derives the caret rectangle from the layout and font metrics, and drawCaret
 * flips the hidden flag on each paint, so the repaints requested by ETimer ticks in
 * actionPerformed make it blink. Scrolls to offsets not yet laid out are parked and retried from
 * layoutUpdated.
 */
package emo.simpletext.control;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;

import com.android.a.a.e_2;
import com.android.a.a.m;
import com.android.a.a.k;
import com.android.a.a.z;
import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.b.a;
import com.javax.swing.SwingUtilities;
import com.syrotro.office.base.R;

import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.font.FontMetricsUtil;
import emo.commonkit.i18n.BidiUtils;
import emo.ui.bar.BarSizes;
import emo.ebeans.ETimer;
import emo.main.MainApp;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import emo.wp.model.WPDocument;
import emo.api.shape.FloatView;
import emo.book.model.BaseTableView;

/**
 * The instance is handed to ETimer as its listener (see setBlinkInterval), so timer ticks arrive
 * in actionPerformed, and it registers itself as the word's focus listener in init and removes
 * itself in uninstall.
 */
public class CaretControl implements View.OnFocusChangeListener, com.android.a.a.b.b, EditorControl {
    /**
     * Static, so setBlinkEnabled and setCaretEnabled switch it for every caret at once, not only
     * this one.
     */
    protected static boolean enabled = true;
    /** Caret moves in bidi text follow the logical (stored) order instead of the visual one. */
    protected static boolean logicalMove; // choice: option meaning read from EWord.setLogicalForOption

    /**
     * Static like enabled: one call changes the setting for all carets.
     */
    public static void setLogicalMove(boolean logical) {
        logicalMove = logical;
    }
    /**
     * Created lazily by setBlinkInterval with a non-zero interval and discarded when the interval
     * is set to zero; setFocused, startBlink and stopBlink all do nothing while it is null.
     */
    protected ETimer blinkTimer;
    protected boolean slanted;
    /**
     * Flipped by each drawCaret call and reset to false by every early exit of canDrawCaret and by
     * losing focus; drawCaret paints with the caret color only while it is true and with -1
     * otherwise.
     */
    protected boolean hidden;
    /**
     * Set true by every moveCaretTo; actionPerformed clears it on the first tick whose dot equals
     * the dot of the previous tick.
     */
    protected boolean stable;
    protected boolean needsRefresh;
    protected Path caretPath;
    /**
     * While true, canDrawCaret refuses to draw; selectRange sets it around the first half of a
     * two-step selection.
     */
    protected boolean suspended;
    protected byte auxState;
    protected WordSource caretListener;
    /**
     * Explicit selection ranges; any non-null value also makes hasSelection true. Most moves reset
     * it to null before repositioning.
     */
    protected long[] highlightRanges;
    protected boolean multiLine;
    protected boolean searchMode;
    protected boolean balloonLock;
    protected boolean balloonEnd;
    public boolean active;
    protected boolean dotFlag;
    protected boolean autoScroll;
    protected long timestamp;
    protected boolean showHandle;
    protected boolean extraFlag;
    /**
     * Index of this caret's entry in the WP document's PM2 store; zero means no entry yet, so the
     * first updateDot stores one and later calls overwrite it.
     */
    private int pmIndex;
    /**
     * One-shot permission for updateMark to leave the mark exactly at the area end; setFlag sets
     * it and updateMark clears it after each use.
     */
    protected boolean allowAreaEnd;
    protected boolean forceDisplay;
    protected boolean mirror;
    protected boolean listening;
    protected boolean focused;
    protected boolean focusedBackup;
    protected com.android.a.a.ac anchorPoint;
    protected int blinkInterval;// 光标闪烁间隔
    /**
     * Insertion point. updateDot keeps it inside the document area it falls in; setSelection(from,
     * to, isMouseDrag) and setPositions assign it without clamping.
     */
    protected long dot;
    /**
     * Anchor of the selection; equal to dot when nothing is selected.
     */
    protected long mark;
    /**
     * Bias: which side of the offset the caret belongs to when one offset maps to two places (line
     * wrap, area end, bidi run edge). updateMark and updateDot read it, so it must be set before
     * them.
     */
    protected boolean isBack;
    /**
     * caretX, caretY, caretWidth and caretHeight are recomputed by updateCaretBounds and reset to
     * 0, 0, 1, 1 when focus is lost.
     */
    protected int caretX;
    protected int caretY;
    protected int lineHeight;
    protected int italicOffset;
    /**
     * Far end of a selection whose scroll was deferred because an end was not yet a legal dot; -1
     * means none is pending.
     */
    private long pendingDot = -1L;
    /**
     * Fixed at construction; isBlinkPhase counts blink periods from this instant.
     */
    private long startTime = SystemClock.uptimeMillis();
    protected boolean blinkOn = true;
    protected boolean caretVisible = true;
    protected boolean selectionVisible = true;
    protected boolean allowCaret = true;
    protected boolean showCaret = true;
    /**
     * Scratch holder for touchPoint divided by the zoom, passed to layout lookups that work in
     * unzoomed coordinates.
     */
    protected com.android.a.a.d.n.b pointMetrics = new com.android.a.a.d.n.b();
    protected boolean selectable = true;//是否可以选择
    protected int caretWidth = 1;//光标宽度
    protected int caretHeight = 1;//光标高度
    protected int caretColor = -16777216;//光标颜色
    protected Paint paint = new Paint();
    protected com.android.a.a.e_2 thickStroke = new com.android.a.a.e_2(2.0F);
    protected com.android.a.a.e_2 thinStroke = new com.android.a.a.e_2(1.5F);
    protected boolean updateEnabled = true;
    protected boolean needsUpdate = true;
    /**
     * Dot seen by the previous timer tick; actionPerformed compares against it to decide when the
     * caret has stayed put.
     */
    protected long lastRepaintDot = -1L;
    /**
     * Dot before the latest updateDot call.
     */
    protected long lastOffset = -1L;
    protected com.android.a.a.ae scrollRect = new com.android.a.a.ae();
    /**
     * Reused result array of computeSelectionOffsets: {mark, clamped caret, dot}; each call
     * overwrites it.
     */
    protected long[] offsets = new long[3];
    /**
     * Selection direction state driven by setPassThrough, values 0 to 6, starting at 2; moveDot
     * only pushes a range to the highlighter when it is not 2 (or while dragging in multi-line
     * mode).
     */
    protected byte state = 2;
    /**
     * Corner coordinates of the small bidi direction triangle built into caretPath.
     */
    protected int[] xs = new int[3];
    protected int[] ys = new int[3];
    protected boolean visibleFlag = true;
    /**
     * Offset of a scroll that could not be done yet; -1 means nothing is pending. layoutUpdated
     * retries it when layout changes.
     */
    protected long pendingStart = -1L;//等待开始状态
    protected com.android.a.a.ae visibleRect = new com.android.a.a.ae();//可见矩形
    protected com.android.a.a.ae cursorRect = new com.android.a.a.ae();//光标矩形
    protected boolean focusable = true;//是否能获取焦点
    protected boolean editable = true;//是否可以编辑
    protected boolean caretMagic = true;
    /**
     * Filled by getFont: index 0 is shifted by the caret along the line, index 1 caps the caret
     * height when positive, index 2 is used for the back-biased font case.
     */
    protected float[] charWidths = new float[3];//字符宽度
    protected float[] altWidths = new float[3];
    protected char[] charBuf = new char[1];//光标所在字符
    protected boolean paintable = true;//是否可以绘制
    protected long pending = -1L;
    /**
     * Lower bound for caretWidth; with the default 3 drawCaret uses the filled-rectangle branch
     * rather than a line.
     */
    protected int minWidth = 3;
    protected int handleHeight = 0;
    protected STWord word;
    /**
     * Point the layout uses to disambiguate positions; updated by setTouchPoint and by drawCaret
     * to the caret position while hidden is false. restore may set it to null, and getEditingPoint
     * recreates it.
     */
    protected com.android.a.a.d.n.b touchPoint;
    protected Drawable handle;

    /**
     * Loads the selection handle drawable and the gap between the caret bottom and the handle from
     * the word's resources.
     */
    public CaretControl(STWord word) {
        this.word = word;
        touchPoint = new com.android.a.a.d.n.b();
        handle = word.getResources().getDrawable(R.drawable.a0000_select_control_wp);
        handleHeight = word.getResources().getDimensionPixelSize(R.dimen.yozo_caret_handle_height);
    }

    /**
     * Recomputes geometry first so the repaint covers the caret's current rectangle.
     */
    private void refreshCaret() {
        updateCaretBounds();
        word.repaint(caretX, caretY, caretWidth, caretHeight);
    }

    private boolean isStable() {
        return stable;
    }

    /**
     * 是否可以获取焦点
     */
    private boolean isFocusable() {
        return focusable;
    }

    /**
     * 滚动视图到光标的位置
     *
     * @param adjustView 为false时只计算，不滚动
     */
    private void scrollCaretIntoView(long dot, boolean isBack, boolean adjustView) {
        // While the word pauses events nothing is scrolled and nothing is recorded as pending.
        if (word.isPauseEvent()) {
            return;
        }
        if (!word.isLegalDot(dot, isBack)) {//不能小于最小值，不能大于最大值
            pendingStart = dot;//待开始状态
            dotFlag = isBack;
            return;
        }
        // viewBounds comes from the pool; getCaretViewBounds may return it or another instance,
        // and whichever path exits recycles the one it holds.
        ViewBounds viewBounds = ViewBounds.obtain();
        ViewBounds bounds = getCaretViewBounds(dot, isBack, viewBounds);
        // A zero-size rectangle means the offset has no usable layout yet, which falls to the
        // bottom of the method and parks the request.
        if (bounds != null && (bounds.width != 0.0F || bounds.height != 0.0F)) {
            int x = (int) bounds.getX();
            int y = (int) bounds.getY();
            // The width used for scrolling is at least 2: a width of 0.5 becomes 2, a width of 5
            // stays 5.
            int width = (int) (!(bounds.width <= 2.0F) ? bounds.width : 2.0F);
            int height = (int) bounds.height;
            // Clearing pending state first means a successful scroll ends any earlier deferred
            // request.
            pendingStart = -1L;
            dotFlag = false;
            RangeEvent event = word.getCurrentLayoutEvent();
            // A type 1 layout event in progress keeps the request pending, so layoutUpdated
            // scrolls again once that layout is done.
            if (event != null && event.getType() == 1) {
                pendingStart = dot;
                dotFlag = isBack;
            }
            float zoomFactor = word.getZoom();
            // Layout lookups work in unzoomed coordinates, so the touch point is divided by the
            // zoom; at zoom 2 a touch at 300 becomes 150.
            pointMetrics.a = touchPoint.a / zoomFactor;
            pointMetrics.b = touchPoint.b / zoomFactor;
            // With isBack false the visible rectangle is divided by the zoom, so it matches the
            // unzoomed caret bounds used by the root-element branch below.
            com.android.a.a.ae rect = computeVisibleRect(word, visibleRect, dot, false, pointMetrics);
            visibleRect = rect;
            // Proceeds when the visible rectangle has any non-zero field, or when an embedded
            // component has a parent, even if its visible rectangle is empty.
            if (rect != null && (rect.c != 0 || visibleRect.d != 0 || visibleRect.a != 0 || visibleRect.b != 0)
                    || ContentTypeUtil.isEmbeddedType(word.getComponentType()) && word.getParent() != null) {
                LayoutView nView = word.getUI().getLayout().getCurrentView();
                // Only the low four bits of the direction are compared; 0 and 4 take the second
                // branch of each test below, every other value the first.
                int direction = ContentTypeUtil.getTextDirection(word).intValue() & 0xf;
                int cpType = word.getComponentType();//当前组件类型
                // Components other than types 15, 17, 12 and 7 that do not auto-scroll by caret
                // are scrolled with scrollRectToVisible; the rest move their root element with
                // setLocation in the block after this one.
                if (cpType != 15 && cpType != 17 && cpType != 12 && cpType != 7
                        && !word.isAutoSrcollByCaret()) {
                    bounds.recycle();
                    // With adjustView false the checks above run but the view is left untouched.
                    if (!adjustView) {
                        return;
                    }
                    if (visibleRect == null) {
                        visibleRect = new com.android.a.a.ae();
                    }
                    // The visible rectangle is fetched again without dividing by the zoom, because
                    // scrollRectToVisible works in view pixels; the caret bounds are scaled up to
                    // match.
                    word.computeVisibleRect(visibleRect);
                    int x2 = (int) (x * zoomFactor);
                    int y2 = (int) (y * zoomFactor);
                    int width2 = (int) (width * zoomFactor);
                    int height2 = (int) (height * zoomFactor);
                    scrollRect.a = x2;
                    scrollRect.b = y2;
                    boolean isRescroll;
                    // First branch: x gets margins of 80 before and 100 after the caret and y a
                    // margin of 50. Example: visibleRect.a 0, c 400, d 600, caret x2 450, width2
                    // 2: 400 is not greater than 452 and 2 - 600 is negative, so the target
                    // becomes x 550 and a scroll is requested.
                    if (direction != 0 && direction != 4) {
                        if (x2 <= visibleRect.a) {
                            // When the caret is at least as wide as the visible height, no
                            // horizontal scroll is requested.
                            if (width2 - visibleRect.d >= 0) {
                                isRescroll = false;
                            } else {
                                scrollRect.a = x2 - 80;
                                isRescroll = true;
                            }
                        } else if (visibleRect.a + visibleRect.c > x2 + width2 || width2 - visibleRect.d >= 0) {
                            isRescroll = false;
                        } else {
                            scrollRect.a = x2 + 100;
                            isRescroll = true;
                        }
                        // A caret at or below the visible bottom, or above the top, is brought in
                        // with 50 pixels to spare.
                        if (visibleRect.b + visibleRect.d <= y2) {
                            scrollRect.b = y2 + 50;
                            isRescroll = true;
                        } else if (visibleRect.b > y2) {
                            scrollRect.b = y2 - 50;
                            isRescroll = true;
                        }
                    } else {
                        // Second branch: the caret's left edge alone is tested; left of the view
                        // aims 80 pixels before it, right of the view aims 100 after it.
                        if (x2 <= visibleRect.a) {
                            scrollRect.a = x2 - 80;
                            isRescroll = true;
                        } else if (visibleRect.a + visibleRect.c > x2) {
                            isRescroll = false;
                        } else {
                            // Type 8 keeps scrollRect.a at the caret x when scrolling right.
                            if (word.getComponentType() != 8) {
                                scrollRect.a = x2 + 100;
                            }
                            isRescroll = true;
                        }
                        // Vertical test for the second branch: only scrolls when the caret is
                        // shorter than the visible height, and keeps the target at y2 for non-WP
                        // components; WP components keep the target y already set to y2 at the top
                        // of this block.
                        int visibleBottom = visibleRect.b + visibleRect.d;
                        int caretBottom = y2 + height2;
                        if (visibleBottom <= caretBottom) {
                            // The formula editor with a caret shorter than the view takes the else
                            // branch: it scrolls only if the caret bottom is strictly below the
                            // visible bottom, so a caret ending exactly at the edge is left alone.
                            if (!word.isFormulaEditor() || height2 - visibleRect.d > 0) {
                                if (height2 - visibleRect.d < 0) {
                                    if (!ContentTypeUtil.isWPType(word.getComponentType())) {
                                        scrollRect.b = y2;
                                    }
                                    isRescroll = true;
                                }
                            } else if (visibleRect.b + visibleRect.d < caretBottom) {
                                scrollRect.b = y2;
                                isRescroll = true;
                            }
                        } else if (visibleRect.b > y2) {
                            if (!word.isFormulaEditor() || height2 - visibleRect.d > 0) {
                                if (height2 - visibleRect.d < 0) {
                                    if (!ContentTypeUtil.isWPType(word.getComponentType())) {
                                        scrollRect.b = y2;
                                    }
                                    isRescroll = true;
                                }
                            } else {
                                scrollRect.b = y2;
                                isRescroll = true;
                            }
                        }
                    }
                    // Width and height are set after the position so all four fields describe the
                    // caret in zoomed pixels.
                    scrollRect.c = width2;
                    scrollRect.d = height2;
                    if (isRescroll) {
                        // The RS manager is told the scroll comes from the caret for exactly the
                        // span of the call; both the set and the reset check for a null manager.
                        if (word.getRSManager() != null) {
                            word.getRSManager().setCaretScrolling(true);
                        }
                        // With autoScroll set the scroll is computed but not performed.
                        if (!autoScroll) {
                            word.scrollRectToVisible(scrollRect);
                        }
                        if (word.getRSManager() != null) {
                            word.getRSManager().setCaretScrolling(false);
                        }
                    }
                    return;
                }
                // Root-element branch for component types 15, 17, 12 and 7 and for
                // auto-scroll-by-caret: the view is shifted by changing the root element's
                // translation, in unzoomed coordinates, and only when the visible rectangle has
                // non-zero c and d.
                if (visibleRect.c != 0 && visibleRect.d != 0) {
                    BaseElement rootElement = (BaseElement) nView;
                    float y2 = rootElement.getTranslateY();
                    float x2 = rootElement.getTranslateX();
                    int xInset;
                    // Types 15 and 17 keep their left inset (insets.b) in the horizontal test;
                    // others use 0.
                    if (cpType != 15 && cpType != 17) {
                        xInset = 0;
                    } else {
                        xInset = word.getInsets().b;
                    }
                    // First direction branch: types 12 and 7 never shift vertically; x is shifted
                    // so the caret right edge stays inside.
                    if (direction != 0 && direction != 4) {
                        if (cpType != 12 && cpType != 7) {
                            // A caret above or at the visible top moves the root so the caret
                            // lands at the top; a caret past the bottom moves it by the distance
                            // beyond the bottom.
                            if (y > visibleRect.b) {
                                if (y >= visibleRect.b + visibleRect.d) {
                                    y -= visibleRect.d;
                                    y2 -= (float) y;
                                    rootElement.setLocation(x2, y2);
                                }
                            } else {
                                y2 -= (float) y;
                                rootElement.setLocation(x2, y2);
                            }
                        }
                        // Horizontal shift: x before the visible left moves by x; a right edge
                        // past the visible right moves by the overflow, e.g. visible a 0, c 300,
                        // caret x 310 width 3 gives a shift of 13.
                        if (x > visibleRect.a) {
                            int right = x + width;
                            if (right >= visibleRect.a + visibleRect.c) {
                                x = right - visibleRect.a - visibleRect.c;
                                x2 -= (float) x;
                                rootElement.setLocation(x2, y2);
                            }
                        } else {
                            x2 -= (float) x;
                            rootElement.setLocation(x2, y2);
                        }
                    } else {
                        // Second direction branch: types 12 and 7 do not shift horizontally;
                        // otherwise the caret, widened by xInset on each side, is kept between the
                        // visible left and right.
                        if (cpType != 12 && cpType != 7) {
                            //如果x向移动 计算 保证x相对不变
                            int left = x - xInset;
                            if (left <= visibleRect.a) {
                                if (left <= visibleRect.a) {
                                    x2 -= (float) left;
                                    rootElement.setLocation(x2, y2);
                                } else {
                                    int right = x + xInset;
                                    if (right >= visibleRect.a + visibleRect.c) {
                                        x2 -= (float) (right - visibleRect.c);
                                        rootElement.setLocation(x2, y2);
                                    }
                                }
                            } else {
                                int right = x + xInset;
                                if (right >= visibleRect.a + visibleRect.c) {
                                    x2 -= (float) (right - visibleRect.c);
                                    rootElement.setLocation(x2, y2);
                                }
                            }
                        }
                        //如果y向移动 计算 保证y相对不变
                        if (y > visibleRect.b) {
                            // Example: visible b 0, d 300, caret y 320 and height 20 give bottom
                            // 340, so y becomes 40 and the root moves up by 40; a caret at or
                            // above the top moves by its y.
                            int bottom = y + height;
                            if (bottom >= visibleRect.b + visibleRect.d) {
                                y = bottom - visibleRect.b - visibleRect.d;
                                y2 -= (float) y;
                                rootElement.setLocation(x2, y2);
                            }
                        } else {
                            y2 -= (float) y;
                            rootElement.setLocation(x2, y2);
                        }
                    }
                    // setLocation only changes the translation, so the whole word is invalidated
                    // to redraw at the new offset.
                    word.invalidate();
                    bounds.recycle();
                    return;
                }
                bounds.recycle();
                return;
            }
            // A visible rectangle with all four fields zero parks the request for layoutUpdated to
            // retry.
            bounds.recycle();
            pendingStart = dot;
            dotFlag = isBack;
            return;
        }
        // Reached when the caret bounds are null or zero-sized: the request waits for the next
        // layout update.
        pendingStart = dot;//待开始状态
        dotFlag = isBack;
        viewBounds.recycle();
    }

    /**
     * 保证偏移量正常，不越界
     */
    private long clampOffset(long offset, boolean isBack, boolean forceNext) {
        //如果是标题，不能小于最小偏移量
        return word.isCaptionType() && offset < word.getMinOffset() ? word.getMinOffset() : offset;
    }

    private boolean isSameRange(long dot, long offset) {
        return false;
    }

    /**
     * 计算选择区范围
     */
    private long[] computeSelectionOffsets(long point1, long point2) {
        // Clamps point2 into the document area holding it and returns {point1, clamped point2,
        // dot} in the shared offsets array.
        Document2 doc = word.getDocument();
        long mark1 = doc.getAreaStartOffset(point2);//获得单元格起始位置
        long areaEnd = doc.getAreaEndOffset(dot);//获得单元格结束位置
        // point2 at or before its area start is pulled to that start; past its area end it becomes
        // the area end of the current dot.
        if (point2 <= mark1) {
            point2 = mark1;
        } else if (point2 > doc.getAreaEndOffset(point2)) {
            point2 = areaEnd;
        }
        //如果是文档 并且中心点超出单元格
        if (ContentTypeUtil.isWPType(word.getComponentType())) {
            if (point2 >= areaEnd) {
                point2 = areaEnd - 1L;
            }
        }
        offsets[0] = point1;
        offsets[1] = point2;
        offsets[2] = dot;
        return offsets;
    }

    /**
     * Clamps point1 into its document area and makes it the dot. Example for an area running to
     * 150 with isBack false: 150 becomes 149 via moveDotTo, but 150 with the bias set to back via
     * setDotAllowEnd (updateDown true).
     */
    private void updateDot(long point1, boolean updateDown) {
        Document2 doc = word.getDocument();
        long space = doc.getAreaStartOffset(point1);//获得单元格起始位置
        long value = point1;
        if (point1 <= space) {
            value = space;
        } else {
            long end = doc.getAreaEndOffset(point1);
            if (point1 > end || (point1 == end && !isBack)) {
                if (!updateDown) {
                    value = end - 1L;
                } else {
                    setBack(true);
                    value = end;
                }
            }
        }
        // clampOffset keeps caption-type words from going before their minimum offset.
        value = clampOffset(value, true, updateDown);
        // lastOffset records the old dot before it is overwritten.
        lastOffset = dot;
        dot = value;
        // A document with a track state resets the word's FT state to -2 on every dot change.
        if (AttrApplier.hasTrackState(doc)) {
            word.getFTState().setState(-2);
        }
        // WP documents keep the dot in their PM2 store, presumably so the document can adjust it
        // as text changes; pmIndex zero marks that no entry exists yet.
        if (ContentTypeUtil.isWPType(word.getComponentType())) {
            WPDocument wpDoc = (WPDocument) doc;
            if (pmIndex == 0) {
                pmIndex = wpDoc.getPM2().storeValue(dot, false);
            } else {
                //修改index偏移量
                wpDoc.getPM2().putValue(pmIndex, dot);
            }
        }
        // Any dot change leaves read mode.
        if (word.isReadMode()) {//是否阅读模式
            word.setReadMode(false);
        }
    }

    public static void setBlinkEnabled(boolean b) {
        enabled = b;
    }

    /**
     * Returns its argument unchanged; setFocused routes the new focus value through it.
     */
    private boolean passThrough(boolean b) {
        return b;
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public boolean isCaretEnabled() {
        return enabled;
    }

    /**
     * 获取光标周围的矩形
     */
    @Override
    public com.android.a.a.ae getCaretBounds() {
        // Returns a square centered on the caret's top-left corner with side twice the caret
        // height: caretX 100, caretY 50, height 20 give 90, 40, 40, 40. The shared cursorRect is
        // reused, so callers must not keep it.
        com.android.a.a.ae rect2 = cursorRect;
        int x = caretX;
        int size = caretHeight;
        rect2.setBounds(x - size / 2, caretY - size / 2, size * 2, size * 2);
        return cursorRect;
    }

    /**
     * 是否显示光标
     */
    @Override
    public boolean isCaretShown() {
        return showCaret;
    }

    /**
     * 是否应该强制显示
     */
    @Override
    public boolean isForceDisplay() {
        return forceDisplay;
    }

    @Override
    public boolean isMirror() {
        return mirror;
    }

    /**
     * 是否绘制光标
     */
    protected boolean canDrawCaret() {
        //先判断是否处于阅读模式
        if (word.isReadMode()) {
            return false;
        }
        // Each refusal below also clears hidden, so the next successful draw starts from the
        // caret-color state.
        if (isSuspended()) {
            setHidden(false);
            return false;
        }
        // Type 7 components draw the caret without focus; others need focus or a pending refresh.
        if (!word.hasFocus() && !isNeedsRefresh() && word.getComponentType() != 7) {
            setHidden(false);
            return false;
        }
        if (!word.isEnabled() || !word.isEditable() || word.getVisibility() != View.VISIBLE) {
            setHidden(false);
            return false;
        }
        //有选择区时不绘制
        if (getHighlights() != null || word.getHighlighter().getCount() != -1) {
            setHidden(false);
            return false;
        }
        return true;
    }

    /**
     * 更新光标边界
     */
    protected void updateCaretBounds() {
        // Runs the same checks as drawing, so an undrawable caret keeps its previous geometry.
        if (!canDrawCaret()) {
            return;
        }
        if (updateEnabled) {
            try {
                Document2 doc = word.getDocument();
                float scale = word.getZoom();//缩放
                // isOverlayMode always returns true here, so this class always takes the vertical
                // branches; subclasses may override it.
                boolean vertical = isOverlayMode(word, dot);
                int compType = word.getComponentType();//获取组件类型
                STAttrStyleManager styleManager = doc.getAttributeStyleManager();
                TextUI nView = word.getUI();//获得视图
                boolean backup = this.isBack;
                // Looks up the caret rectangle with the current bias, retrying with the opposite
                // bias when the result is null or has zero c and d; the chosen bias, in backup, is
                // used for the remaining lookups.
                com.android.a.a.ae bounds = nView.modelToRectInBounds(this.dot, backup, this.touchPoint);
                if (bounds == null || bounds.c == 0 && bounds.d == 0) {
                    backup = !backup;
                    bounds = nView.modelToRectInBounds(this.dot, backup, this.touchPoint);
                }
                if (bounds != null && (bounds.c != 0 || bounds.d != 0)) {
                    // forceDisplay forces the vertical layout even if a subclass's isOverlayMode
                    // says otherwise.
                    if (forceDisplay) {
                        vertical = true;
                    }
                    caretX = (int) bounds.getX();
                    caretY = (int) bounds.getY();
                    // Vertical: width from c and height from d; otherwise the two are swapped.
                    // Either is at least 2.
                    caretWidth = vertical ? (bounds.c > 2 ? bounds.c : 2) : (bounds.d > 2 ? bounds.d : 2);
                    caretHeight = vertical ? (bounds.d > 2 ? bounds.d : 2) : (bounds.c > 2 ? bounds.c : 2);
                    // If the caret's child view sits above its root (negative y) and is marked
                    // shifted, the root's top inset is taken off caretY so the caret follows the
                    // shifted text.
                    if (!ControlUtil.skipsTopInset(word.getComponentType())) {
                        LayoutView rootNode = getLayoutNodeAt(word, dot, backup);
                        if (rootNode != null) {
                            LayoutView node = rootNode.getChildView(dot);
                            if (node != null && node.getY() < 0.0F && ((StyledView) node).isShifted()
                                    && rootNode.getTopInset() > 0.0F) {
                                caretY = (int) (caretY - rootNode.getTopInset());
                            }
                        }
                    }
                    AttributeSet2 attr = word.getInputAttributes();// 获取输入样式
                    long offset = word.getSelectionStart();//获取开始偏移量
                    // 位置是否在首位
                    long pos = doc.getAreaStartOffset(offset);
                    Paragraph para = doc.getParagraph(offset);//获得段落
                    long start = para.getStartOffset(doc);//起始位置
                    // Unless the caret is at its area start or paragraph start, attributes come
                    // from the character before it: caret 57 in a paragraph starting at 50 reads
                    // offset 56.
                    boolean flag = offset == pos || offset == start;
                    if (!flag) {
                        offset = offset - 1L;
                    }
                    AttributeSet2 lattr = doc.getLeaf(offset).getAttributes();//获得属性
                    AttributeSet2 lineAttr = doc.getParagraph(offset).getAttributes();//获得段落属性
                    // Attributes set for typing (-304 size, -305 italic) take precedence over the
                    // text's own; isItalicForView forces italic regardless.
                    boolean fontSizeInput = AttributeUtils.hasAttribute(attr, -304, doc);//是否包含自定义字号
                    boolean italicInput = AttributeUtils.hasAttribute(attr, -305, doc);// 是否包含斜体
                    int value = (int) (fontSizeInput ? styleManager.getFontSize(attr) : styleManager.getFontSize(lattr, lineAttr));
                    boolean italic = styleManager.isItalicForView(lattr, lineAttr) ? true :
                            (italicInput ? styleManager.isItalic(attr) : styleManager.isItalic(lattr, lineAttr));
                    // These component types, and words without italic caret support, never get a
                    // slanted caret.
                    if (compType == 19 || ControlUtil.isNonItalicType(compType) || compType == 14 || compType == 7 || compType == 12) {
                        italic = false;
                    }
                    if (!AttrApplier.supportsItalicCaret(word)) {
                        italic = false;
                    }
                    // right is 0 only when italic carets are supported and the typing font size
                    // differs from the laid-out size at the dot; then the caret height is scaled
                    // from the typing size instead of the font's box.
                    int left = (int) word.getWordInfo().getFontSizeAt(dot);
                    int right = AttrApplier.supportsItalicCaret(word) && value != left ? 0 : 1;
                    italicOffset = 0;
                    com.android.a.a.k fontSpec = word.getWordInfo().getFont(dot, backup, charWidths);
                    if (fontSpec != null) {
                        com.android.a.a.m fm = getFontMetrics(fontSpec);
                        float ascent = fm.getAscent() * scale;
                        float descent = fm.getDescent() * scale;
                        float lineSpace = ContentTypeUtil.isWPType(compType) ? fm.getLeading() * scale : 0.0F;
                        float boxHeight = descent + ascent;
                        // The zoomed ascent plus descent becomes lineHeight and, plus 2, the caret
                        // height.
                        int currentType = lineHeight = (int) boxHeight;
                        // charWidths[0] is scaled in place here; charWidths[2] is scaled where it
                        // is used.
                        charWidths[0] *= scale;
                        if (right != 0) {
                            caretHeight = currentType + 2;
                            LayoutView view = getLayoutNodeAt(word, dot, isBack);
                            int alignType = styleManager.getChineseAlignType(para);
                            if (vertical) {
                                int oldY = caretY;
                                // When the caret sits at the start of a view but not at a
                                // paragraph or area start, it is sized by the back-biased font and
                                // aligned by the paragraph's Chinese align type: 0 at top, 1 half,
                                // 3 full box, others by the ascent.
                                if (!flag && view != null && view.getStartOffset(doc) == dot) {
                                    com.android.a.a.k alt = word.getWordInfo().getFont(dot, true, altWidths);
                                    if (alt != null) {
                                        com.android.a.a.m altFm = FontMetricsUtil.getFontMetrics(alt);
                                        int altBoxSize = (int) (altFm.getAscent() * scale + altFm.getDescent() * scale) + 2;
                                        caretHeight = altBoxSize;

                                        int yOffset;
                                        if (alignType == 0) {
                                            yOffset = 0;
                                        } else if (alignType == 1) {
                                            yOffset = altBoxSize / 2;
                                        } else if (alignType == 3) {
                                            yOffset = altBoxSize;
                                        } else {
                                            yOffset = (int) (altFm.getAscent() * scale);
                                        }
                                        caretY += (int) (charWidths[2] * scale + lineSpace - yOffset);
                                    } else {
                                        caretY += (int) (charWidths[0] + lineSpace);
                                    }
                                } else {
                                    caretY += (int) (charWidths[0] + lineSpace);
                                }
                                // Script type 1 keeps about 48% of the height near the top, type 2
                                // the lower part. Example with height 22 and zoom 1: type 1 gives
                                // offset2 3, caretY +1, height 13; type 2 gives offset2 2, caretY
                                // +9, height 14.
                                int scriptType = styleManager.getScriptType(attr);
                                if (scriptType == 1) {
                                    int offset2 = (int) (2 * scale) + 1;
                                    caretY += (offset2) / 2;
                                    caretHeight = (int) (caretHeight * 0.48f) + (offset2);
                                } else if (scriptType == 2) {
                                    int offset2 = (int) (2 * scale);
                                    caretY += (int) (caretHeight * 0.52f) - (offset2);
                                    caretHeight = (int) (caretHeight - (caretHeight * 0.52f)) + (offset2) * 2;
                                }
                                // The caret never moves before its layout position.
                                if (caretY <= oldY) {
                                    caretY = oldY;
                                }
                                // Leading with a fractional part above 0.2 adds one pixel: 3.3
                                // adds 1, 3.1 adds nothing.
                                if (lineSpace > (int) lineSpace + 0.2) {
                                    caretY += 1;
                                }
                            } else {
                                // Horizontal counterpart of the block above, with the script types
                                // swapped and a different alignment formula for views of direction
                                // 2.
                                int oldX = caretX;
                                if (!flag && view != null && view.getStartOffset(doc) == dot) {
                                    com.android.a.a.k alt = word.getWordInfo().getFont(dot, true, altWidths);
                                    if (alt != null) {
                                        com.android.a.a.m altFm = FontMetricsUtil.getFontMetrics(alt);
                                        int altCaretHeight = (int) (altFm.getAscent() * scale + altFm.getDescent() * scale) + 2;
                                        caretHeight = altCaretHeight;

                                        if (view.getDirection() == 2) {
                                            int yOffset;
                                            if (alignType == 0) {
                                                yOffset = 0;
                                            } else if (alignType == 1 || alignType == 4) {
                                                yOffset = altCaretHeight / 2;
                                            } else if (alignType == 3) {
                                                yOffset = altCaretHeight;
                                            } else {
                                                yOffset = (int) (altFm.getAscent() * scale);
                                            }
                                            caretX += (int) (charWidths[2] * scale + lineSpace + yOffset - altCaretHeight);
                                        } else {
                                            int yOffset;
                                            if (alignType == 0) {
                                                yOffset = 0;
                                            } else if (alignType == 1) {
                                                yOffset = -altCaretHeight / 2;
                                            } else if (alignType == 3) {
                                                yOffset = -altCaretHeight;
                                            } else {
                                                yOffset = -altCaretHeight + (int) (altFm.getDescent() * scale);
                                            }
                                            caretX += (int) (charWidths[2] * scale + lineSpace + yOffset);
                                        }
                                    } else {
                                        caretX += (int) (charWidths[0] + lineSpace);
                                    }
                                } else {
                                    caretX += (int) (charWidths[0] + lineSpace);
                                }
                                int scriptType = styleManager.getScriptType(attr);
                                if (scriptType == 2) {
                                    int offset2 = (int) (2 * scale) + 1;
                                    caretX += offset2 / 2;
                                    caretHeight = (int) (caretHeight * 0.48f) + offset2;
                                } else if (scriptType == 1) {
                                    int offset2 = (int) (2 * scale);
                                    caretX += (int) (caretHeight * 0.52f) - offset2;
                                    caretHeight = (int) (caretHeight - (caretHeight * 0.52f)) + offset2 * 2;
                                }
                                if (caretX <= oldX) {
                                    caretX = oldX;
                                }
                                if (lineSpace > (int) lineSpace + 0.2) {
                                    caretX += 1;
                                }
                            }
                        } else {
                            // value * 7 / 5 is integer arithmetic before scaling: size 10 gives
                            // 14, times zoom 1.5 gives 21. The caret is shifted so its top matches
                            // that height's share of the ascent.
                            int ch = caretHeight;
                            int ht = (int) (value * 7 / 5 * scale);
                            if (vertical) {
                                int oldY = caretY;
                                caretY = (int) (oldY + (lineSpace + charWidths[0] + (ascent - ht * ascent / boxHeight)));
                                caretHeight = ht;
                                // If the shift would not move the caret forward, its position and
                                // previous height are restored.
                                if (caretY <= oldY) {
                                    caretY = oldY;
                                    caretHeight = ch;
                                }
                            } else {
                                int oldX = caretX;
                                caretX = (int) (oldX + (lineSpace + charWidths[0] + (ascent - ht * ascent / boxHeight)));
                                caretHeight = ht;
                                if (caretX <= oldX) {
                                    caretX = oldX;
                                    caretHeight = ch;
                                }
                            }
                        }
                        // A positive charWidths[1] caps the caret height.
                        if (charWidths[1] > 0.0F && caretHeight > charWidths[1] * scale) {
                            caretHeight = (int) (charWidths[1] * scale);
                        }
                    }

                    charBuf[0] = doc.getChar(offset);
                    // Bidi characters get no slant; instead the triangle path below marks the
                    // direction.
                    boolean requiresBidi = BidiUtils.requiresBidi(charBuf);//requiresBidi判断是否有阿拉伯字符
                    if (italic && !requiresBidi) {
                        slanted = true;
                        // The slant is tan(0.16) times the height: height 25 gives 4 pixels, which
                        // then widens the caret to 7 in the next step.
                        italicOffset = (int) (caretHeight * Math.tan(0.16));
                        caretWidth = italicOffset;
                    } else {
                        slanted = false;
                    }
                    // Width becomes caretWidth + 3 unless the slant needs more (slant + 2); the
                    // minWidth floor applies last.
                    caretWidth = caretWidth + 3 >= italicOffset + 1 ? caretWidth + 3 : italicOffset + 2;
                    int minWidth = this.minWidth;
                    if (minWidth > caretWidth) {
                        caretWidth = minWidth;
                    }
                    // The caret height never exceeds the component's height (vertical) or width
                    // minus 2.
                    if (vertical) {
                        if (caretHeight >= word.getHeight()) {
                            caretHeight = word.getHeight();
                        }
                    } else {
                        if (caretHeight >= word.getWidth()) {
                            caretHeight = word.getWidth() - 2;
                        }
                    }
                    // Without a visible area the caret is left hidden and no further geometry is
                    // computed.
                    com.android.a.a.ae rect2 = ContentTypeUtil.getVisibleBounds(word, true);
                    visibleRect = rect2;
                    if (rect2 == null || (rect2.c == 0 && visibleRect.d == 0)) {
                        setHidden(false);
                        return;
                    }
                    //二次计算光标范围，去掉边距
                    if (ContentTypeUtil.isWPType(compType)) {
                        com.android.a.a.z insets = word.getInsets();
                        if (visibleRect.c > insets.b + insets.d && visibleRect.d > insets.a + insets.c) {
                            visibleRect.a += insets.b;
                            visibleRect.c -= (insets.b + insets.d);
                            visibleRect.b += insets.a;
                            visibleRect.d -= (insets.a + insets.c);
                        }
                    }
                    // Keeps the caret inside the trimmed area: past the right edge it moves to the
                    // last pixel, never below 0.
                    if (ContentTypeUtil.isWPType(compType)) {
                        if (vertical) {
                            //是否越界
                            if (caretX + caretWidth > visibleRect.a + visibleRect.c) {
                                caretX = visibleRect.a + visibleRect.c - 1 > 0 ? visibleRect.a + visibleRect.c - 1 : 0;
                            }
                        } else {
                            //是否越界
                            if (caretY + caretWidth > visibleRect.b + visibleRect.d) {
                                caretY = visibleRect.b + visibleRect.d - 1 > 0 ? visibleRect.b + visibleRect.d - 1 : 0;
                            }
                        }
                    }
                    //计算三角路径
                    if (requiresBidi) {
                        // The direction is read from the character the caret belongs to: one back
                        // when biased back and still in the area, and one back at the area end.
                        long dot2 = dot;
                        if (backup && dot2 - 1L >= doc.getAreaStartOffset(dot2)) {
                            dot2 -= 1L;
                        }
                        long finalOffset = dot2 == doc.getAreaEndOffset(dot2) ? dot2 - 1L : dot2;//结束位置 -1
                        byte val = doc.getBidiRun(finalOffset).getBidiDirection(doc);
                        int strokeWidth = (int) thickStroke.getLineWidth();
                        // The triangle's size is a seventh of the caret height (21 gives 3); its
                        // corner points to one side for direction 0 and to the other for any other
                        // value.
                        if (vertical) {
                            xs[0] = xs[1] = caretX + (val == 0 ? strokeWidth - 1 : 0);
                            xs[2] = caretX + (val == 0 ? caretHeight / 7 + caretWidth / 2 : -caretHeight / 7);
                            ys[2] = ys[0] = caretY;
                            ys[1] = ys[0] + caretHeight / 7;
                        } else {
                            xs[2] = xs[0] = caretX;
                            xs[1] = caretX + caretHeight / 7;
                            ys[0] = ys[1] = caretY + (val == 0 ? strokeWidth - 1 : 0);
                            ys[2] = caretY + (val == 0 ? caretHeight / 7 + caretWidth / 2 : -caretHeight / 7);
                        }
                        caretPath = new Path();
                        caretPath.moveTo(xs[0], ys[0]);
                        caretPath.lineTo(xs[1], ys[1]);
                        caretPath.lineTo(xs[2], ys[2]);
                        caretPath.close();
                    }
                    if (vertical) {
                        // The vertical caret is clipped to the visible area; a caret whose slanted
                        // edge is one pixel before the visible left is nudged right, and one at or
                        // past the word width is pulled back a pixel.
                        visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretWidth, caretHeight, visibleRect);
                        if (caretX + italicOffset + 1 == visibleRect.a) {
                            caretX += 1;
                        }
                        if (caretX >= word.getWidth()) {
                            caretX--;
                        }
                    }
                } else {
                    setHidden(false);
                }
            } catch (Exception e) {
            }
        }
    }

    protected void selectionChanged() {
    }

    /**
     * 获得光标间隔时间（毫秒）
     */
    public int getBlinkInterval() {
        return blinkInterval;
    }

    /**
     * 获得的是光标的颜色
     */
    public int getCaretColor() {
        return caretColor;
    }

    public void scrollToCaret() {
        scrollToCaret(dot, isBack);
    }

    public boolean isNeedsRefresh() {
        return needsRefresh;
    }

    public boolean isMultiLine() {
        return multiLine;
    }

    protected boolean isVisibleFlag() {
        return visibleFlag;
    }

    public boolean isCaretMagic() {
        return caretMagic;
    }

    public boolean isPaintable() {
        return paintable;
    }

    /**
     * 获得当前位置
     */
    public long getCurrentDot() {
        return dot;
    }

    /**
     * 获得选择区域的副本
     */
    public long[] getHighlightRanges() {
        // Returns a copy, so callers can change the result without touching the caret's ranges.
        if (highlightRanges != null) {
            int length = highlightRanges.length;
            long[] offsets = new long[length];
            System.arraycopy(highlightRanges, 0, offsets, 0, length);
            return offsets;
        }
        return null;
    }

    public Drawable getHandle() {
        return handle;
    }

    public com.android.a.a.ae getHandleBounds() {
        // Centers the handle under the caret, handleHeight below its bottom edge.
        return new com.android.a.a.ae(caretX - handle.getIntrinsicWidth() / 2, caretY + caretHeight + handleHeight,
                handle.getIntrinsicWidth(), handle.getIntrinsicHeight());
    }

    public int getHandleOffset() {
        // Vertical distance from the caret's middle to the handle's middle.
        return handle.getIntrinsicHeight() / 2 + handleHeight + caretHeight / 2;
    }

    /**
     * Computes the bounds of the visible part of the component.
     *
     * @param isBack 为false时按缩放比例换算
     */
    public com.android.a.a.ae computeVisibleRect(STWord word,
                                    com.android.a.a.ae rect, long offset,
                                    boolean isBack, com.android.a.a.d.n.b metrics) {
        // Returns rect filled in, or a new one when rect is null; the unscaled case divides every
        // field, e.g. 800 at zoom 2 becomes 400.
        float scale = word.getZoom();
        com.android.a.a.ae result = rect;
        if (result == null) {
            result = new com.android.a.a.ae();
        }
        word.computeVisibleRect(result);
        if (!isBack) {
            result.a = (int) (result.a / scale);
            result.b = (int) (result.b / scale);
            result.c = (int) (result.c / scale);
            result.d = (int) (result.d / scale);
        }
        // Type 7 shortens the area so it ends above the bottom bar inside the parent view, never
        // below zero height.
        if (word.getComponentType() == 7) {
            int height = ((View) word.getParent()).getHeight();
            int oldbot = word.getTop();
            if (result.d + oldbot > height - BarSizes.bottomBarHeight) {
                result.d = height - oldbot - BarSizes.bottomBarHeight;
                if (result.d < 0) {
                    result.d = 0;
                }
            }
        }
        return result;
    }

    /**
     * 获得字号文字高度
     */
    public com.android.a.a.m getFontMetrics(com.android.a.a.k fontSpec) {
        return FontMetricsUtil.getFontMetrics(fontSpec);
    }

    /**
     * 获得光标的边界bounds
     */
    @Override
    public ViewBounds getCaretViewBounds(long offset, boolean isBack, ViewBounds bounds) {
        float scale = word.getZoom();//缩放
        // Touch coordinates are divided by the zoom and truncated, then a second lookup with the
        // opposite bias is tried if the first gives nothing or an empty rectangle.
        pointMetrics.a = (int) (touchPoint.a / scale);
        pointMetrics.b = (int) (touchPoint.b / scale);
        ViewBounds viewBounds = word.getUI().getLayout().mapModelToView(offset, isBack, pointMetrics, bounds);
        if (viewBounds == null || (viewBounds.width == 0.0F && viewBounds.height == 0.0F)) {
            viewBounds = word.getUI().getLayout().mapModelToView(offset, !isBack, pointMetrics, viewBounds);
        }
        if (viewBounds != null && viewBounds.width == 0.0F) {
            float height1 = viewBounds.height;
        }
        return viewBounds;
    }

    /**
     * 计算当前光标所在的叶节点
     */
    public LayoutView getLayoutNode(STWord word, long dot, boolean isBefore) {
        // Returns the leaf layout view at dot, while getLayoutNodeAt finds the enclosing view;
        // moveDot tries this one only when that lookup fails.
        return TextLayoutUtil.findLeafView(word, dot, isBefore);
    }

    @Override
    public void init() {
        //组件内才依据焦点设置，其他都为false
        if (ContentTypeUtil.isWPType(word.getComponentType())) {
            // WP components take focus from the word; all others start unfocused, so their blink
            // timer is stopped.
            if (word.hasFocus()) {
                setFocused(true);
            }
        } else {
            setFocused(false);
        }
        word.setOnFocusChangeListener(this);
    }

    @Override
    public void setState(byte step) {
        state = step;
    }

    /**
     * Sets the width of the stroke used for the caret.
     */
    @Override
    public void setCaretStrokeWidth(float f) {
        // Replaces the thick stroke, whose width also sets the offset of the bidi triangle.
        thickStroke = new com.android.a.a.e_2(f);
    }

    @Override
    public void setTouchPoint(float x, float y) {
        touchPoint.setLocation(x, y);
    }

    @Override
    public void setBlinkInterval(int l) {
        // A non-zero interval creates the timer once and updates its period; zero stops it,
        // unregisters this caret and drops the timer.
        blinkInterval = l;
        if (l != 0) {
            if (blinkTimer == null) {
                blinkTimer = new ETimer(l, this, "STCaretTimer");
            }
            blinkTimer.setPeriod(l);
        } else {
            ETimer timer = blinkTimer;
            if (timer != null) {
                timer.stop();
                blinkTimer.removeListener(this);
                blinkTimer = null;
            }
        }
    }

    /**
     * 设置光标的位置
     */
    @Override
    public void setCaretOffset(long offset) {
        Document2 doc = word.getDocument();
        boolean formulaEditor = word.isFormulaEditor();
        boolean isBack = false;
        //公式编辑器中空格后的位置取前一侧
        if (formulaEditor && doc != null && offset > 0L) {
            // In the formula editor, a caret after an ASCII or ideographic space looks up its view
            // with back bias.
            char c = doc.getChar(offset - 1L);
            if (c == ' ' || c == '　') {
                isBack = true;
            }
        }
        LayoutView view = getLayoutNodeAt(word, offset, isBack);
        // The caret is biased back whenever the offset is not the start of the view found at it.
        moveCaretTo(offset, view != null && offset != view.getStartOffset(doc), true, false, false);
    }

    public void setSelection(long anchorPosition, long insertionPosition) {
        // During the shown half of the blink the old caret is redrawn so it does not linger at its
        // old place.
        if (isBlinkPhase()) {
            refreshCaret();
        }
        // The mark is placed before the dot, because updateDot and the highlighter update read the
        // mark's final value.
        highlightRanges = null;
        word.getHighlighter().clearCache();
        placeCaretAt(anchorPosition);
        moveDotTo(insertionPosition);
        word.getHighlighter().updateRange(true, mark, dot, true, true);
    }

    @Override
    public void selectRange(long pos1, long pos2, boolean updateScroller) {
        if (isBlinkPhase()) {
            refreshCaret();//刷新光标
        }
        // Suspension keeps the caret from drawing while only the mark has moved; moveDot then
        // extends the selection to pos2.
        setSuspended(true);
        if (updateScroller) {
            moveCaretNoNotify(pos1, false);
        } else {
            moveCaretSilently(pos1);
        }
        setSuspended(false);
        moveDot(pos2);
    }

    @Override
    public void setDot(long offset, boolean isBack) {
        placeCaret(offset, isBack);
    }

    public void updateMark(long offset, boolean adjust, boolean allowEnd) {
        Document2 doc = word.getDocument();
        long areaStart = doc.getAreaStartOffset(offset);
        // Same clamping as updateDot but for the mark; allowAreaEnd or a back bias lets it rest on
        // the area end itself.
        if (offset <= areaStart) {
            offset = areaStart;
        } else {
            long areaEnd = doc.getAreaEndOffset(offset);
            if (offset > areaEnd || offset == areaEnd && !isBack && !allowAreaEnd) {
                if (allowEnd) {
                    setBack(true);
                    offset = areaEnd;
                } else {
                    offset = areaEnd - 1L;
                }
            }
        }
        // With adjust set, caption-type words are kept off offsets below their minimum.
        mark = adjust ? clampOffset(offset, false, allowEnd) : offset;
        allowAreaEnd = false;
    }

    @Override
    public void moveCaretTo(long offset, boolean isBack, boolean scroll, boolean multiSelect) {
        moveCaretTo(offset, isBack, true, scroll, multiSelect);
    }

    /**
     * 切换光标
     *
     * @param offset      用来划分偏移量范围
     * @param isBack      如果偏移量为非区间对象，该值决定取哪一端
     * @param scroll      是否把光标滚动到可见区域
     * @param multiSelect 是否保留多区域选择
     * @param keepMark    是否保持锚点不变
     */
    @Override
    public void moveCaretTo(long offset, boolean isBack, boolean scroll, boolean multiSelect, boolean keepMark) {
        // Negative offsets are ignored, leaving the caret unchanged.
        if (offset < 0L) {
            return;
        }
        if (word.isAltSelectMode()) {//多区域
            word.setAltSelectMode(false);
        }
        // A highlighter holding positions is reset and the word invalidated, so the old highlight
        // is erased before the caret moves.
        if (word.getHighlighter().getCount() != -1) {
            word.getCaret().setFocused(true);
            word.getHighlighter().setResetting(true);
            word.getHighlighter().clearPage();
            word.getHighlighter().updateBounds(false, null, -1);
            word.invalidate();
        }
        word.getHighlighter().setDirty(false);
        Document2 doc = word.getDocument();
        // Offsets of this area type are refused unless the component is type 11 or holds a text
        // object.
        if (ContentTypeUtil.getAreaType(offset) == 5764607523034234880L && word.getComponentType() != 11 && word.getTextObject() == null) {
            return;
        }
        //确保处于同一单元格或Tab内
        long mark1 = doc.getAreaStartOffset(offset);
        setMultiLine(multiSelect);
        if (isFocusable() && isSameRange(lastOffset, offset)) {
            word.repaint(getCaretBounds());
            setHidden(false);
        }
        // The multi-selection is kept only when the new offset or the current dot has area type 1
        // or 2; otherwise, or without multiSelect and display-together, it is cleared.
        if (multiSelect || word.isDisplayTogether()) {
            int dotLocationType = ControlUtil.getAreaType(offset);//选择区类型
            int markLocationType = ControlUtil.getAreaType(dot);// 当前位置类型
            if (dotLocationType != 1 && markLocationType != 2 && dotLocationType != 2 && markLocationType != 1) {
                word.setMultiSelectMode(false);
                clearMultiSelection();//清除非连续选择
            }
        } else {
            word.setMultiSelectMode(false);
            clearMultiSelection();//清除非连续选择
        }
        highlightRanges = null;
        setStable(true);
        needsUpdate = true;
        // The target is the area start, the offset itself, or the last offset before the area end:
        // with an area end of 50, offset 50 becomes 49.
        if (offset > mark1) {
            mark1 = offset > 0L && offset >= doc.getAreaEndOffset(offset) ? doc.getAreaEndOffset(offset) - 1L : offset;
        }
        // The bias must be set before placeCaretAt and moveDotTo, whose end-of-area checks read
        // it.
        setBack(isBack);
        if (!keepMark) {
            placeCaretAt(mark1);
        }
        //切换光标位置
        moveDotTo(mark1);
        if (isVisibleFlag()) {
            word.getInputAttrManager().updateCurrentAttrs();
        }
        if (isCaretMagic()) {
            word.setNeedCaretMagic(true);//魔术光标开关
            updateCaretPosition();
        }
        fireCaretUpdate();
        // fireCaretUpdate runs before the scroll, so listeners see the new dot first.
        if (scroll) {
            scrollToCaret();
        }
        long[] allRanges = new long[3];
        long current = this.dot;
        allRanges[0] = current;
        allRanges[1] = current;
        allRanges[2] = current;
        if (allRanges[0] != allRanges[1]) {
            moveDotAndScroll(allRanges[1], true);
        }
    }

    @Override
    public void paint(Canvas canvas) {
        if (word != null) {
            // Geometry is recomputed on every paint, so the caret follows layout changes without
            // an explicit update.
            updateCaretBounds();
            drawCaret(canvas);
        }
    }

    @Override
    public void setMagicPosition(com.android.a.a.ac anchor) {
        this.anchorPoint = anchor;
    }

    @Override
    public void layoutUpdated(RangeEvent event) {
        STWord current = word;
        if (current != null) {
            // Nothing is done unless a scroll is pending; a pending range goes to
            // selectPendingRange, a single offset to scrollToCaret, which parks it again if it is
            // still illegal.
            long start = pendingStart;
            if (start >= 0L) {
                if (current.isLegalDot(start, isBack)) {
                    dotFlag = isBack;
                }
                long end = pendingDot;
                if (end >= 0L) {
                    selectPendingRange(pendingStart, end);
                } else {
                    scrollToCaret(pendingStart, dotFlag);
                }
            }
        }
    }

    @Override
    public void restore(CaretInfo caretInfo) {
        if (caretInfo != null) {
            // The caret is repainted at its old bounds before they change.
            if (isBlinkPhase()) {
                word.repaint(getCaretBounds());
            }
            dot = caretInfo.dot;
            mark = caretInfo.mark;
            isBack = caretInfo.isBack;
            needsUpdate = caretInfo.needsUpdate;
            extraFlag = caretInfo.extraFlag;
            multiLine = caretInfo.multiLine;
            // setFocused starts or stops the blink timer to match the saved focus.
            setFocused(caretInfo.focused);
            setHighlightRanges(caretInfo.getSpans());
            com.android.a.a.ac point2 = caretInfo.getCaretInfo();
            // A saved null point clears the magic position and the editing point; the getters
            // recreate them at their defaults later.
            if (point2 != null) {
                getMagicPosition().setLocation(point2.x, point2.y);
            } else {
                anchorPoint = null;
            }
            com.android.a.a.d.n.b point3 = caretInfo.getLayoutInfo();
            if (point3 != null) {
                getEditingPoint().setLocation(point3.a, point3.b);
            } else {
                touchPoint = null;
            }
        }
    }

    /**
     * 当前组件是否聚焦
     */
    @Override
    public void setFocused(boolean isFocus) {
        boolean current = focused;
        // No change: only the backup is refreshed, so save records the current focus.
        if (current == isFocus) {
            focusedBackup = current;
            return;
        }
        boolean nowFocused = focused = passThrough(isFocus);
        ETimer timer = blinkTimer;
        if (timer != null) {
            // Gaining focus restarts a running timer, which starts a fresh period; losing it
            // erases a hidden caret and shrinks its rectangle to 1 by 1 at the origin.
            if (nowFocused) {
                if (timer.isRunning()) {
                    blinkTimer.restart();
                } else {
                    blinkTimer.start();
                }
            } else {
                if (hidden && word.getUI().getLayout() != null) {
                    word.repaint(caretX, caretY, caretWidth, caretHeight);
                }
                setHidden(false);
                caretX = 0;
                caretY = 0;
                caretWidth = 1;
                caretHeight = 1;
                blinkTimer.stop();
            }
        }
        focusedBackup = focused;
    }

    /**
     * 根据选择方向更新状态
     *
     * @param backward   锚点是否在插入点之后
     * @param markOffset 锚点位置
     * @param dotOffset  插入点位置
     */
    protected void setPassThrough(boolean backward, long markOffset, long dotOffset) {
        // Moves the direction state on: backward from 2, 3 or 4 to 0, from 1 or 5 to 6; collapsed
        // from 0 or 6 to 3, from 1 or 5 to 4, otherwise to 2; forward from 2, 3 or 4 to 1, from 0
        // or 6 to 5. Other values stay put.
        if (backward) {
            byte current = state;
            if (current != 2 && current != 3 && current != 4) {
                if (current == 1 || current == 5) {
                    state = 6;
                }
            } else {
                state = 0;
            }
        } else if (dotOffset == markOffset) {
            byte current = state;
            if (current != 0 && current != 6) {
                if (current != 1 && current != 5) {
                    state = 2;
                } else {
                    state = 4;
                }
            } else {
                state = 3;
            }
        } else if (dotOffset > markOffset) {
            byte current = state;
            if (current != 2 && current != 3 && current != 4) {
                if (current == 0 || current == 6) {
                    state = 5;
                }
            } else {
                state = 1;
            }
        }
    }

    public void moveCaretIf(boolean requestUpdate, boolean cdActive) {
        if (requestUpdate) {
            // Scrolling with cdActive false only computes and never moves the view.
            scrollCaretIntoView(dot, isBack, cdActive);
        }
    }

    @Override
    public void setSelectionArray(long[] selRange) {
        setSelectionArray(selRange, 0);
    }

    @Override
    public void setSelectionArray(long[] ranges, int direction) {
        setSelectionArray(ranges, direction, true, true);
    }

    @Override
    public void setSelectionArray(long[] ranges, int direction, boolean isUpdate, boolean updataRect) {
        // lastDot is captured before the caret moves, and the scroll below targets it rather than
        // the new dot.
        int selLen = ranges.length;
        long lastDot = dot;
        highlightRanges = ranges;
        needsUpdate = false;
        long mark;
        // Mark and dot ends for each direction, with ranges {10, 20, 30, 40}: 0 gives mark 10, dot
        // 40; 1 gives 20, 30; 2 gives 30, 20; 3 gives 40, 10; 4 only moves the dot, to 10. Other
        // directions keep mark and dot.
        if (direction == 0) {
            placeCaretAt(ranges[0]);
            mark = ranges[selLen - 1];
            setDotAllowEnd(mark);
        } else if (direction == 1) {
            placeCaretAt(ranges[1]);
            mark = ranges[selLen - 2];
            setDotAllowEnd(mark);
        } else if (direction == 2) {
            placeCaretAt(ranges[selLen - 2]);
            mark = ranges[1];
            setDotAllowEnd(mark);
        } else if (direction == 3) {
            placeCaretAt(ranges[selLen - 1]);
            mark = ranges[0];
            setDotAllowEnd(mark);
        } else if (direction == 4) {
            mark = ranges[0];
            setDotAllowEnd(mark);
        }
        setBack(updataRect);
        if (isUpdate) {
            scrollToCaret(lastDot, updataRect);
        }
    }

    /**
     * 设置高亮
     */
    public void setSelectionArray(long[] highlights, long highLowMark, long highHighMark, boolean forward,
                                  long[] offsets) {
        // Unlike the other overloads, the highlighter gets its positions directly and the dot is
        // set before the mark.
        clearMultiSelection();
        highlightRanges = offsets;
        word.getHighlighter().setPositions(highlights);
        setBack(forward);
        moveDotTo(highLowMark);
        placeCaretAt(highHighMark);
    }

    protected boolean isOverlayMode(STWord word, long offset) {
        return true;
    }

    @Override
    public void actionPerformed(com.android.a.a.b.a e) {
        try {
            MainApp app = MainApp.getInstance();
            // Only a focused caret with non-zero geometry in an editing view repaints; in app type
            // 1 that needs the edit view.
            if (app != null && isFocused() && caretWidth != 0 && caretHeight != 0 && !word.isFitScreenView()
                    && (app.getAppType() != 1 || app.getAppType() == 1 && app.isEditView())) {
                com.android.a.a.ae rect = word.getUI().modelToRectInBounds(getDot(), isBack, touchPoint);
                // Without layout bounds there is nothing to repaint yet.
                if (rect == null || (rect.a == 0 && rect.b == 0 && rect.c == 0 && rect.d == 0)) {//如果没有获得过bounds数据
                    return;
                }
                // The repaint area is widened by the slant, or by 10 pixels if that is larger, so
                // an italic caret is fully erased.
                int italicDelta = Math.max((int) (caretHeight * Math.tan(0.16)), 10);
                // After a move (stable) the first tick at an unchanged dot clears stable and
                // repaints; each later tick posts an invalidation, so a moving caret stays steady
                // and blinks only once it rests.
                if (!isStable()) {
                    word.postInvalidate(rect.a - 5, rect.b - 2, rect.a + rect.c + italicDelta, rect.b + rect.d + 4);
                } else if (dot == lastRepaintDot) {
                    setStable(false);
                    word.repaint(rect.a - 5, rect.b - 2, rect.c + italicDelta, rect.d + 4);
                }
            }
        } catch (Exception e2) {
        }
        // Updated even when the checks fail or an exception is swallowed, so the next tick
        // compares against this dot.
        lastRepaintDot = dot;
    }

    public LayoutView getLayoutNodeAt(STWord word, long dot, boolean isBefore) {
        // Returns the view holding dot; callers compare offsets with its start to pick the caret
        // bias.
        return TextLayoutUtil.findView(word, dot, isBefore);
    }

    @Override
    public void uninstall() {
        // Unfocusing first stops the blink timer before the listener is removed.
        setFocused(false);
        word.setOnFocusChangeListener(null);
    }

    @Override
    public void setCaretColor(int color) {
        caretColor = color;
    }

    @Override
    public void moveCaretSilently(long offset) {
        Document2 doc = word.getDocument();
        // A caret not at the start of its view is biased back; nothing is scrolled.
        LayoutView view = getLayoutNodeAt(word, offset, false);
        moveCaretTo(offset, view != null && offset != view.getStartOffset(doc), false, false, false);
    }

    /**
     * 在两个位置都合法且位于同一单元格时选中，否则记下等待布局完成
     */
    public void selectPendingRange(long start, long end) {
        // Orders the pair: start 80, end 20 gives low 20 and start 80; start 20, end 80 gives
        // start 80.
        long low;
        if (start > end) {
            low = end;
        } else {
            low = start;
        }
        if (start <= end) {
            start = end;
        }
        this.pendingDot = -1L;
        // When both ends are legal, the deferred pair is dropped; the scroll only happens when
        // both ends give the same non-zero cell index.
        if (word.isLegalDot(low, false) && word.isLegalDot(start, true)) {
            int cell = getCellIndex(low, false);
            if (cell != 0 && getCellIndex(start, true) == cell) {
                scrollToCaret(start, true);
            }
            return;
        }
        // Otherwise the pair waits for layoutUpdated, with pendingStart as the low end.
        pendingStart = low;
        this.pendingDot = start;
    }

    @Override
    public void setSelection(long from, long to, boolean isMouseDrag) {
        clearHighlights();//清除选择区
        highlightRanges = null;
        setState((byte) 2);
        word.getHighlighter().clearCache();
        // Unlike the other setters, mark and dot are assigned without area clamping.
        this.mark = from;
        this.dot = to;
        setBack(isMouseDrag);
        if (this.mark != this.dot) {
            word.getHighlighter().updateRange(true, this.mark, this.dot, false, true);
        }
        updateCaretPosition();//修正
    }

    @Override
    public void moveCaretNoNotify(long offset, boolean keepSelection) {
        Document2 doc = word.getDocument();
        LayoutView view = getLayoutNodeAt(word, offset, false);
        // keepSelection is passed as the scroll argument of moveCaretTo, and multi-selection is
        // kept.
        moveCaretTo(offset, view != null && offset != view.getStartOffset(doc), keepSelection, true, false);
    }

    /**
     * 绘制光标和手柄
     */
    protected void drawCaret(Canvas canvas) {
        // The handle is drawn even when the caret itself is not.
        if (showHandle) {
            int handleLeft = caretX - handle.getIntrinsicWidth() / 2;
            int handleTop = caretY + caretHeight;
            Drawable drawable = handle;
            drawable.setBounds(handleLeft, handleTop, drawable.getIntrinsicWidth() + handleLeft, handle.getIntrinsicHeight() + handleTop);
            handle.draw(canvas);
        }
        if (!canDrawCaret()) {
            return;
        }
        if (updateEnabled && isFocused() && canvas != null) {
            // The canvas is saved so the clip below never reaches other drawing; the finally block
            // restores it even after an exception.
            canvas.save();
            try {
                Document2 doc = word.getDocument();
                boolean vertical = isOverlayMode(word, dot);
                paint.setColor(getCaretColor());//光标COLOR
                // While hidden is false the paint switches to -1 and the touch point follows the
                // caret; drawing then flips hidden, so successive paints alternate the two states.
                if (!hidden) {
                    paint.setColor(-1);
                }
                if (!hidden) {
                    touchPoint.setLocation(caretX, caretY);
                }
                long offset = word.getSelectionStart();//获取开始偏移量
                long pos = doc.getAreaStartOffset(offset);
                long start = doc.getParagraph(offset).getStartOffset(doc);//起始位置
                boolean flag = offset == pos || offset == start;
                if (!flag) {
                    offset = offset - 1L;
                }
                charBuf[0] = doc.getChar(offset);
                // The filled triangle from updateCaretBounds marks bidi direction when the
                // character before the caret needs bidi.
                if (BidiUtils.requiresBidi(charBuf)) {//判断是否有阿拉伯字符
                    paint.setStyle(Paint.Style.FILL);
                    canvas.drawPath(caretPath, paint);
                }
                //光标粗细
                paint.setStrokeWidth(slanted ? 2.0F : 1.5F);
                if (vertical) {
                    visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretWidth, caretHeight, visibleRect);
                    // The clip is one pixel wider on the left and two on the right so the stroke's
                    // edges are not cut.
                    canvas.clipRect(visibleRect.a - 1, visibleRect.b, visibleRect.a + visibleRect.c + 2, visibleRect.b + visibleRect.d);
                    // A minWidth above 2 draws a filled bar offset by the slant; otherwise a
                    // stroked line from the slanted top to the straight bottom.
                    if (minWidth > 2) {
                        paint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(caretX + italicOffset, caretY,
                                caretX + italicOffset + minWidth, caretY + caretHeight, paint);
                    } else {
                        paint.setStyle(Paint.Style.STROKE);
                        canvas.drawLine(italicOffset + caretX, caretY, caretX, caretY + caretHeight, paint);
                    }
                } else {
                    visibleRect = SwingUtilities.computeIntersection(caretX, caretY, caretHeight, caretWidth, visibleRect);
                    canvas.clipRect(visibleRect.a, visibleRect.b - 1, visibleRect.a + visibleRect.c, visibleRect.b + visibleRect.d + 2);
                    paint.setStyle(Paint.Style.STROKE);
                    canvas.drawLine(caretX, caretY, caretX + caretHeight, caretY + italicOffset, paint);
                }
                //切换闪烁状态
                setHidden(!hidden);
            } catch (Exception e) {
            } finally {
                canvas.restore();
            }
        }
    }

    @Override
    public void setBack(boolean isBack) {
        this.isBack = isBack;
    }

    @Override
    public void setSelectionRanges(long[] ranges) {
        setSelectionRanges(ranges, 0);
    }

    @Override
    public void setSelectionRanges(long[] ranges, int direction) {
        setSelectionArray(ranges, direction, false, true);
    }

    @Override
    public void moveDotAndScroll(long offset) {
        Document2 doc = word.getDocument();
        long mark = doc.getAreaEndOffset(offset);
        int type = word.getComponentType();
        // These component types keep the dot before the area end: with an end of 40, offset 45
        // becomes 39.
        if (type == 16 || type == 15 || type == 18 || type == 17) {
            long last = mark - 1L;
            if (offset > last) {
                offset = last;
            }
        }
        LayoutView positionView = getLayoutNodeAt(word, offset, false);
        // At the start of its view the dot is biased forward; elsewhere back.
        if (positionView != null && offset == positionView.getStartOffset(doc)) {
            moveDotAndScroll(offset, false);
        } else {
            moveDotAndScroll(offset, true);
        }
    }

    public void setPositions(long dot, long mark, boolean isBack) {
        // Assigns all three with no clamping, store update or notification; lastOffset also takes
        // the new dot.
        this.dot = dot;
        lastOffset = dot;
        this.mark = mark;
        this.isBack = isBack;
    }

    @Override
    public void moveCaretSilently(long offset, boolean isBack) {
        moveCaretTo(offset, isBack, false, false, false);
    }

    @Override
    public void scrollToCaret(boolean requestUpdate) {
        if (requestUpdate) {
            scrollToCaret(dot, isBack);
        }
    }

    public void setHighlightRanges(long[] ranges) {
        if (ranges != null) {
            // Stores a copy, so later changes to the caller's array do not change the selection.
            System.arraycopy(ranges, 0, highlightRanges = new long[ranges.length], 0, ranges.length);
        } else {
            highlightRanges = null;
        }
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    @Override
    public com.android.a.a.ac getMagicPosition() {
        // Created lazily at the origin; restore may clear it to null.
        if (anchorPoint == null) {
            anchorPoint = new com.android.a.a.ac(0, 0);
        }
        return anchorPoint;
    }

    @Override
    public void moveDot(long offset) {
        Document2 doc = word.getDocument();
        long mark = doc.getAreaEndOffset(offset);
        int type = word.getComponentType();
        // Same end clamping as moveDotAndScroll.
        if (type == 16 || type == 15 || type == 18 || type == 17) {
            long last = mark - 1L;
            if (offset > last) {
                offset = last;
            }
        }
        // Biased back when the offset is inside a view; without a view, a leaf of type 24 or 25
        // whose start differs also gives back bias; otherwise forward.
        LayoutView nextView = getLayoutNodeAt(word, offset, true);
        if (nextView != null) {
            if (offset != nextView.getStartOffset(doc)) {
                moveDot(offset, true);
                return;
            }
        } else {
            LayoutView lastView = getLayoutNode(word, offset, true);
            if (lastView != null && (lastView.getType() == 24 || lastView.getType() == 25)
                    && offset != lastView.getStartOffset(doc)) {
                moveDot(offset, true);
                return;
            }
        }
        moveDot(offset, false);
    }

    @Override
    public void placeCaret(long position, boolean forward) {
        // Collapses the selection at position, scrolling to it.
        moveCaretTo(position, forward, true, false, false);
    }

    @Override
    public void setHidden(boolean visible) {
        hidden = visible;
    }

    @Override
    public void resetBias(long dot) {
        setBack(false);
    }

    @Override
    public void moveDotAndScroll(long dot, boolean forward) {
        moveDot(dot, forward);
        scrollToCaret();
    }

    @Override
    public void setFocusable(boolean b) {
        focusable = b;
    }

    @Override
    public void setSearchMode(boolean search) {
        searchMode = search;
    }

    @Override
    public boolean isSearchMode() {
        return searchMode;
    }

    @Override
    public void setBalloonLock(boolean lock) {
        balloonLock = lock;
    }

    @Override
    public boolean isBalloonLock() {
        return balloonLock;
    }

    @Override
    public void setBalloonEnd(boolean end) {
        balloonEnd = end;
    }

    protected boolean restoring;
    protected boolean afterTableInsert;

    @Override
    public void setRestoring(boolean restoring) {
        this.restoring = restoring;
    }

    @Override
    public boolean isRestoring() {
        return restoring;
    }

    @Override
    public void setAfterTableInsert(boolean afterTableInsert) {
        this.afterTableInsert = afterTableInsert;
    }

    @Override
    public boolean isAfterTableInsert() {
        return afterTableInsert;
    }

    @Override
    public boolean isBalloonEnd() {
        return balloonEnd;
    }

    @Override
    public boolean getBias() {
        return isBack;
    }

    /** The mark's bias, set where a drag anchors the mark (see setMarkBias). */
    protected boolean markBack;

    @Override
    public void setMarkBias(boolean back) {
        markBack = back;
    }

    @Override
    public boolean getMarkBias() {
        return markBack;
    }

    @Override
    public long getDot() {
        return dot;
    }

    @Override
    public void placeCaretAt(long dot) {
        // Goes through updateMark with adjust on and without area-end permission, so an offset at
        // the area end becomes the last offset before it unless the bias is back.
        setMark(dot, true);
    }

    /**
     * 扩展选择区到指定位置
     *
     * @param caret 光标偏移量
     * @param bias  靠近的方向
     */
    @Override
    public void moveDot(long caret, boolean bias) {
        // Negative offsets are ignored, and so is a move to the offset where a collapsed caret
        // already sits.
        if (caret != -1L && caret >= 0L) {
            long currentDot = this.dot;
            long currentMark = this.mark;
            if (currentDot == currentMark && caret == currentDot) {
                return;
            }
            // The dot may only extend a selection within the area type of the mark; other moves
            // are ignored.
            if (ContentTypeUtil.getAreaType(currentMark) != ContentTypeUtil.getAreaType(caret)) {
                return;
            }
            highlightRanges = null;
            setBack(bias);
            long[] result = computeSelectionOffsets(this.mark, caret);
            offsets = result;
            // If clamping moved the mark, it is re-placed there before the dot is set.
            if (result[0] != this.mark) {
                placeCaretAt(result[0]);
            }
            // The dot may land on the area end itself, with the bias set to back.
            setDotAllowEnd(offsets[1]);
            boolean isBefore = (mark > dot);
            // A collapsed result takes its bias from whether the offset is the start of its view:
            // start means forward.
            if (mark == dot) {
                //同一个字符，重新判断isBack
                LayoutView rootNode = getLayoutNodeAt(word, caret, false);
                if (rootNode != null && caret != rootNode.getStartOffset(word.getDocument())) {
                    setBack(true);
                } else {
                    setBack(false);
                }
            }
            setPassThrough(isBefore, mark, dot);
            // The highlighter is updated only when the direction state is not 2, or during a
            // multi-line mouse drag.
            if (state != 2 || isMultiLine() && word.getMouseManager().getMouseInfo().getState().isDragging()) {
                word.getHighlighter().updateRange(needsUpdate, mark, dot, false, true);
            }
            selectionChanged();
            if (isCaretMagic()) {
                word.setNeedCaretMagic(true);//魔术光标开关
                updateCaretPosition();
            }
            //输入属性
            if (isVisibleFlag()) {
                word.getInputAttrManager().updateCurrentAttrs();
            }
            fireCaretUpdate();//更新光标
        }
    }

    @Override
    public void setVisibleFlag(boolean r1) {
        visibleFlag = r1;
    }

    @Override
    public void resetAuxState() {
        auxState = 0;
    }

    @Override
    public void moveDotTo(long position) {
        // Clamps to the last offset before the area end (no end permission).
        updateDot(position, false);
    }

    @Override
    public void scrollToCaret(long dot, boolean isBack) {
        scrollCaretIntoView(dot, isBack, true);
    }

    @Override
    public void setSelectable(boolean b) {
        selectable = b;
    }

    @Override
    public byte getPositionState() {
        return state;
    }

    protected int getCellIndex(long offset, boolean isBack) {
        // Always -1 here; selectPendingRange compares two such values, so subclasses supply real
        // indices.
        return -1;
    }

    /**
     * 设置结束位置
     */
    @Override
    public void setDotAllowEnd(long position) {
        // Lets the dot sit on the area end with back bias.
        updateDot(position, true);
    }

    @Override
    public void setEditable(boolean b) {
        editable = b;
    }

    @Override
    public long getMark() {
        return mark;
    }

    @Override
    public void setMarkUnadjusted(long offset) {
        // Stores the mark without the caption clamp, allowing the area end with back bias.
        updateMark(offset, false, true);
    }

    public void setMark(long offset, boolean adjust) {
        updateMark(offset, adjust, false);
    }

    @Override
    public void setCaretMagic(boolean b) {
        caretMagic = b;
    }

    @Override
    public void clearHighlights() {
        highlightRanges = null;
        word.getHighlighter().clearPage();
    }

    @Override
    public void setSuspended(boolean b) {
        suspended = b;
    }

    @Override
    public void setAllowCaret(boolean b) {
        allowCaret = b;
    }

    @Override
    public long[] getHighlights() {
        // A null array or one with 0 in its first element counts as no highlight.
        long[] offsets = word.getHighlighter().getPositions();
        if (offsets != null && offsets[0] != 0L) {
            return offsets;
        }
        return null;
    }

    @Override
    public void dispose() {
        // After dispose the word is null; paint and layoutUpdated check for that, other methods
        // would fail.
        word = null;
        anchorPoint = null;
        ETimer timer = blinkTimer;
        if (timer != null) {
            timer.stop();
        }
        blinkTimer = null;
        thickStroke = null;
        scrollRect = null;
        touchPoint = null;
        offsets = null;
        xs = null;
        ys = null;
        caretListener = null;
        charWidths = null;
        altWidths = null;
        charBuf = null;
        visibleRect = null;
        cursorRect = null;
        pointMetrics = null;
    }

    @Override
    public void setListening(boolean b) {
        listening = b;
    }

    @Override
    public void setActive(boolean b) {
        active = b;
    }

    /**
     * 当前是否处于闪烁周期的奇数段
     */
    @Override
    public boolean isBlinkPhase() {
        // Counts whole blink periods since construction; odd counts are the shown half. Interval
        // 500 and 1200 ms elapsed give 2, so false. A zero interval throws ArithmeticException.
        long h = SystemClock.uptimeMillis();
        int r = getBlinkInterval();
        long b = (h - startTime) / r;
        boolean result = b % 2L == 1L;
        return result;
    }

    @Override
    public com.android.a.a.d.n.b getEditingPoint() {
        // Created lazily; restore and dispose can set it to null.
        if (touchPoint == null) {
            touchPoint = new com.android.a.a.d.n.b();
        }
        return touchPoint;
    }

    @Override
    public void setCaretEnabled(boolean b) {
        enabled = b;
    }

    @Override
    public int getCaretX() {
        return caretX;
    }

    @Override
    public void setVisible(boolean b) {
        showCaret = b;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        boolean currentRefresh = isNeedsRefresh();
        if (hasFocus) {
            // A pending refresh while hidden repaints the caret area on regaining focus.
            if (currentRefresh && hidden) {
                word.repaint2(caretX, caretY, caretWidth, caretHeight);
            }
            setFocused(true);
            if (word.isNeedShowNullParaList()) {
                word.setShowNullParaList(true);
            }
        } else {
            // With a refresh pending, losing focus keeps the caret focused; otherwise the hidden
            // caret is erased and focus cleared, while the backup keeps the earlier value for
            // save.
            if (!currentRefresh) {
                if (hidden && word.getUI().getLayout() != null) {
                    STWord current = word;
                    int x = caretX;
                    int size = caretHeight;
                    current.repaint(x - size / 2, caretY - size / 2, size * 2, size * 2);
                }
                boolean currentFocus = focused;
                setFocused(false);
                focusedBackup = currentFocus;
                if (!word.isActive()) {
                    word.invalidate();
                }
            }
            if (word.isNeedShowNullParaList()) {
                word.setShowNullParaList(false);
            }
        }
    }

    @Override
    public int getCaretY() {
        return caretY;
    }

    @Override
    public void setDisplayState(boolean displayOnly) {
        forceDisplay = displayOnly;
    }

    @Override
    public int getCaretHeight() {
        return caretHeight;
    }

    @Override
    public void setMirror(boolean b) {
        mirror = b;
    }

    /**
     * 通知光标更新
     */
    @Override
    public void fireCaretUpdate() {
        // The FloatView listener is created once and reused for every notification.
        if (caretListener == null) {
            caretListener = new FloatView(word);
        }
        word.fireCaretUpdate(caretListener);
    }

    @Override
    public void setBlinkOn(boolean b) {
        blinkOn = b;
    }

    /**
     * 只有手机上显示手柄
     */
    @Override
    public void setShowHandle(boolean b) {
        // Handles are shown only when the active mediator's app type is 1; other types always get
        // false.
        showHandle = MainApp.getInstance().getActiveMediator().getAppType() != 1 ? false : b;
    }

    @Override
    public boolean isSelectable() {
        return selectable;
    }

    /**
     * 据当前位置更新/修正坐标
     */
    @Override
    public void updateCaretPosition() {
        ViewBounds result = ViewBounds.obtain();
        // The magic position is stored in zoomed coordinates, while caretHeight takes the unzoomed
        // height until updateCaretBounds recomputes it.
        ViewBounds viewBounds = getCaretViewBounds(dot, isBack, result);
        // An illegal dot leaves magic position, geometry and the need-magic flag unchanged.
        if (viewBounds != null && word.isLegalDot(dot, isBack)) {
            float zoom = word.getZoom();
            int x = (int) (viewBounds.x * zoom);
            int y = (int) (viewBounds.y * zoom);
            getMagicPosition().setLocation(x, y);
            caretY = y;
            caretHeight = (int) viewBounds.height;
            word.setNeedCaretMagic(false);
            updateCaretBounds();//更新光标
        }
        if (viewBounds != null) {
            viewBounds.recycle();
        }
    }

    @Override
    public void setNeedsRefresh(boolean b) {
        needsRefresh = b;
    }

    @Override
    public String toString() {
        String base = super.toString();
        return "dot=" + dot + "\nmark=" + mark + "\nisBack=" + isBack + "\n" + base;
    }

    @Override
    public long getTimestamp() {
        return timestamp;
    }

    public void setAutoScroll(boolean b) {
        autoScroll = b;
    }

    /**
     * 复制光标状态
     */
    @Override
    public CaretInfo save() {
        // Records focusedBackup, which keeps the earlier focus across a focus loss handled in
        // onFocusChange.
        CaretInfo info = new CaretInfo();
        info.set(
                dot, mark,
                isBack, needsUpdate,
                extraFlag, multiLine,
                focusedBackup, highlightRanges,
                touchPoint, anchorPoint);
        return info;
    }

    protected void setStable(boolean b) {
        stable = b;
    }

    public void setMultiLine(boolean b) {
        multiLine = b;
    }

    @Override
    public boolean isListening() {
        return listening;
    }

    @Override
    public long[] getSelectionRanges() {
        // Explicit ranges win; otherwise a non-collapsed caret gives its ordered ends in
        // multi-select mode, or the outer ends of the highlighter positions.
        long[] offsets = highlightRanges;
        if (offsets == null && dot != mark) {
            offsets = null;
            if (word.isMultiSelectMode()) {//多区域
                offsets = new long[]{Math.min(dot, mark), Math.max(dot, mark)};
            } else {
                long[] highlights = getHighlights();//非连续选择
                if (highlights != null) {
                    // The first element is the count n; the outer ends are at indices 2 and (n +
                    // 1) * 2 - 1: with n 2, indices 2 and 5.
                    int length = (int) highlights[0];
                    offsets = new long[]{highlights[2], highlights[(length + 1) * 2 - 1]};
                }
            }
        }
        return offsets;
    }

    /**
     * 移除非连续选择
     */
    @Override
    public void clearMultiSelection() {
        word.getHighlighter().clearPage();
    }

    @Override
    public boolean isSuspended() {
        return suspended;
    }


    // ---------------------------------------------------------------- EditorControl
    // The caret as the editors drive it: positions, ranges, blinking and selection modes, each
    // carried out through the caret's own moves above.

    protected boolean dragging;
    protected boolean extending;
    protected boolean scrollLocked;
    protected boolean markActive = true;
    protected boolean inTable;
    protected boolean vertical;
    protected boolean keepColumn;
    protected boolean highlighted;
    protected boolean mouseSelecting;
    protected boolean wordSelecting;
    protected boolean lineSelecting;
    protected boolean tableSelecting;
    protected boolean columnSelecting;
    protected boolean locked;
    protected byte caretDirection;
    protected float paintLocation;
    protected int pageIndex;
    protected int selectionType;
    protected long lastPosition = -1L;
    protected long dragPosition = -1L;

    @Override
    public boolean isCaretVisible() {
        // Both flags must be on: setVisible controls showCaret, setCaretVisible controls
        // caretVisible.
        return showCaret && caretVisible;
    }

    @Override
    public void setCaretVisible(boolean visible) {
        caretVisible = visible;
    }

    @Override
    public void setSelectionVisible(boolean visible) {
        // Repaints only on an actual change.
        if (selectionVisible != visible) {
            selectionVisible = visible;
            repaint();
        }
    }

    @Override
    public boolean isSelectionVisible() {
        return selectionVisible;
    }

    @Override
    public void hideCaret() {
        setVisible(false);
    }

    @Override
    public void showCaret() {
        setVisible(true);
    }

    @Override
    public boolean isBlinking() {
        return blinkTimer != null && blinkTimer.isRunning();
    }

    @Override
    public void startBlink() {
        if (blinkTimer != null && !blinkTimer.isRunning()) {
            blinkTimer.start();
        }
    }

    @Override
    public void stopBlink() {
        if (blinkTimer != null) {
            blinkTimer.stop();
        }
    }

    @Override
    public void setBlinking(boolean blinking) {
        if (blinking) {
            startBlink();
        } else {
            stopBlink();
        }
    }

    @Override
    public boolean isDragging() {
        return dragging;
    }

    @Override
    public void setDragging(boolean dragging) {
        this.dragging = dragging;
    }

    @Override
    public boolean isExtending() {
        return extending;
    }

    @Override
    public void setExtending(boolean extending) {
        this.extending = extending;
    }

    @Override
    public boolean isScrollLocked() {
        return scrollLocked;
    }

    @Override
    public void setScrollLocked(boolean locked) {
        this.scrollLocked = locked;
    }

    /** Back to a collapsed caret at the start of the word, with no ranges or modes. */
    @Override
    public void reset() {
        clearHighlights();
        // Needs a live word; calling it after dispose fails.
        dot = mark = word.getMinOffset();
        isBack = false;
        selectionType = 0;
        dragging = extending = false;
        mouseSelecting = wordSelecting = lineSelecting = tableSelecting = columnSelecting = false;
    }

    @Override
    public void setDirection(byte direction) {
        this.caretDirection = direction;
    }

    @Override
    public byte getDirection() {
        return caretDirection;
    }

    @Override
    public void setPaintLocation(float paintLocation) {
        this.paintLocation = paintLocation;
    }

    /** Puts the caret at the offset under the view point x, y. */
    @Override
    public void moveToPoint(float x, float y) {
        boolean[] split = new boolean[2];
        // split[0] from viewToModel becomes the bias; negative offsets mean no position and leave
        // the caret as it is.
        long offset = word.getUI().viewToModel(x, y, split, true);
        if (offset >= 0) {
            setDot(offset, split[0]);
        }
    }

    @Override
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    @Override
    public int getPageIndex() {
        return pageIndex;
    }

    /** Collapses the selection and puts the caret at position. */
    @Override
    public void setPosition(long position) {
        setDot(position, false);
    }

    @Override
    public long getPosition() {
        return getDot();
    }

    /** Puts the caret at position; with select the selection is extended there from the mark. */
    @Override
    public void moveTo(long position, boolean select) {
        if (select) {
            // Extending keeps the current bias.
            moveDot(position, isBack);
        } else {
            setDot(position, false);
        }
    }

    @Override
    public void updateCaret(long position, boolean select, boolean scroll, boolean repaint) {
        // Scrolling happens after the move, so it targets the new dot.
        moveTo(position, select);
        if (scroll) {
            scrollToCaret();
        }
        if (repaint) {
            repaint();
        }
    }

    @Override
    public void updateCaretAndView(long position, boolean select, boolean scroll, boolean repaint,
            boolean notify) {
        updateCaret(position, select, scroll, repaint);
        if (notify) {
            fireCaretUpdate();
        }
    }

    @Override
    public void paintCaret(Canvas canvas) {
        paint(canvas);
    }

    @Override
    public void setLocation(com.android.a.a.ac point) {
        setMagicPosition(point);
    }

    @Override
    public com.android.a.a.ac getLocation() {
        return getMagicPosition();
    }

    @Override
    public void onRangeChanged(RangeEvent event) {
        layoutUpdated(event);
    }

    @Override
    public void setCaretInfo(CaretInfo info) {
        restore(info);
    }

    @Override
    public CaretInfo getCaretInfo() {
        return save();
    }

    @Override
    public void setRanges(long[] ranges) {
        setSelectionRanges(ranges);
    }

    @Override
    public long[] getRanges() {
        return getSelectionRanges();
    }

    @Override
    public long[] getSelectedRanges() {
        return getSelectionRanges();
    }

    /** Keeps the ranges before index and puts ranges after them. */
    @Override
    public void replaceRanges(long[] ranges, int index) {
        // Example: current {1, 2, 3, 4}, index 2, ranges {9, 10} give {1, 2, 9, 10}. With no
        // current ranges, a non-positive index or null ranges, ranges replaces everything, and
        // null clears it.
        long[] current = highlightRanges;
        if (current == null || index <= 0 || ranges == null) {
            setHighlightRanges(ranges);
            return;
        }
        int keep = Math.min(index, current.length);
        long[] merged = new long[keep + ranges.length];
        System.arraycopy(current, 0, merged, 0, keep);
        System.arraycopy(ranges, 0, merged, keep, ranges.length);
        setHighlightRanges(merged);
    }

    @Override
    public void addRanges(long[] ranges) {
        if (ranges == null) {
            return;
        }
        long[] current = highlightRanges;
        // Appends by keeping every current element; an empty current set just takes ranges.
        replaceRanges(ranges, current == null ? 0 : current.length);
    }

    @Override
    public void addSelection(long offset, long endPosition, boolean start) {
        // The pair is stored in ascending order; with start set, the mark goes to endPosition and
        // the dot to offset.
        addRanges(new long[]{Math.min(offset, endPosition), Math.max(offset, endPosition)});
        if (start) {
            setMark(endPosition, false);
            moveDot(offset, isBack);
        }
    }

    @Override
    public void updateRanges(long[] ranges, int type) {
        setSelectionType(type);
        setHighlightRanges(ranges);
    }

    @Override
    public void selectRanges(long[] ranges, int type, boolean scroll, boolean repaint) {
        setSelectionType(type);
        setSelectionRanges(ranges);
        if (scroll) {
            scrollToCaret();
        }
        if (repaint) {
            repaint();
        }
    }

    @Override
    public int getSelectionCount() {
        // The highlighter's count wins; otherwise one range when dot and mark differ, else 0.
        long[] highlights = getHighlights();
        if (highlights != null) {
            return (int) highlights[0];
        }
        return dot != mark ? 1 : 0;
    }

    @Override
    public void repaint() {
        word.repaint();
    }

    @Override
    public void setSelectionType(int type) {
        this.selectionType = type;
    }

    @Override
    public int getSelectionType() {
        return selectionType;
    }

    @Override
    public void setMark(long offset) {
        setMark(offset, true);
    }

    @Override
    public void setCaret(long position, boolean repaint) {
        // Keeps the current bias and collapses any selection.
        setDot(position, isBack);
        if (repaint) {
            repaint();
        }
    }

    @Override
    public void moveCaret(long offset) {
        setDot(offset, false);
    }

    /** At the end of a line the caret keeps to the line (back bias), unless the line runs right to left. */
    @Override
    public void moveToLineEnd(long lineEnd, boolean rtl) {
        setDot(lineEnd, !rtl);
    }

    @Override
    public void moveToLineStart(long lineStart, boolean rtl) {
        setDot(lineStart, rtl);
    }

    @Override
    public boolean hasSelection() {
        // Explicit ranges count as a selection even if dot equals mark.
        return dot != mark || highlightRanges != null;
    }

    @Override
    public boolean isCollapsed() {
        return !hasSelection();
    }

    @Override
    public boolean isRangeSelected() {
        return dot != mark;
    }

    @Override
    public void setSelectionStart(long startPos) {
        // Keeps the larger end: dot 30, mark 10 and start 5 give mark 5, dot 30.
        setSelection(startPos, Math.max(dot, mark), false);
    }

    @Override
    public void setSelectionEnd(long position) {
        // Keeps the smaller end as the mark and moves the dot to position.
        setSelection(Math.min(dot, mark), position, false);
    }

    /** Remembers position as the last valid caret place; an invalid one forgets it. */
    @Override
    public void markPosition(long position, boolean valid) {
        lastPosition = valid ? position : -1L;
    }

    @Override
    public void setLastPosition(long pos) {
        lastPosition = pos;
    }

    @Override
    public void scrollToPosition(long position) {
        // Scrolls with the current bias; the caret itself does not move.
        scrollToCaret(position, isBack);
    }

    /** Sets the mark, or extends the selection to the offset. */
    @Override
    public void setCurrentOrMark(long currentOrMark, boolean mark) {
        if (mark) {
            setMark(currentOrMark, true);
        } else {
            moveDot(currentOrMark, isBack);
        }
    }

    @Override
    public void update() {
        refresh(true);
    }

    @Override
    public void refresh(boolean repaint) {
        // Recomputes geometry from the current dot before the optional repaint.
        updateCaretPosition();
        if (repaint) {
            repaint();
        }
    }

    @Override
    public void setAnchor(long position) {
        setMark(position, true);
    }

    @Override
    public long getAnchor() {
        return getMark();
    }

    @Override
    public void extendTo(long position, boolean value) {
        moveDot(position, value);
    }

    @Override
    public void setMarkActive(boolean active) {
        this.markActive = active;
    }

    @Override
    public boolean isMarkActive() {
        return markActive;
    }

    @Override
    public void setDragPosition(long position) {
        this.dragPosition = position;
    }

    @Override
    public void setInTable(boolean inTable) {
        this.inTable = inTable;
    }

    @Override
    public boolean isInTable() {
        return inTable;
    }

    @Override
    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public boolean isVertical() {
        return vertical;
    }

    @Override
    public void setOverwrite(boolean overwrite) {
        word.setOverwrite(overwrite);
    }

    /** Keeps the caret's column (magic position) over vertical moves. */
    @Override
    public void setKeepColumn(boolean keepColumn) {
        this.keepColumn = keepColumn;
        // The magic flag decides whether moves refresh the stored position (see moveCaretTo and
        // moveDot).
        setCaretMagic(keepColumn);
    }

    @Override
    public com.android.a.a.d.n.b getCaretShape() {
        return getEditingPoint();
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    @Override
    public void setMouseSelecting(boolean selecting) {
        this.mouseSelecting = selecting;
    }

    @Override
    public void setWordSelecting(boolean selecting) {
        this.wordSelecting = selecting;
    }

    @Override
    public void setLineSelecting(boolean selecting) {
        this.lineSelecting = selecting;
    }

    @Override
    public void setTableSelecting(boolean selecting) {
        this.tableSelecting = selecting;
    }

    @Override
    public void setColumnSelecting(boolean selecting) {
        this.columnSelecting = selecting;
    }

    /** Whether a selection gesture is under way: by mouse, word, line, table or column. */
    @Override
    public boolean isSelecting() {
        return mouseSelecting || wordSelecting || lineSelecting || tableSelecting || columnSelecting;
    }

    /** A locked caret is not moved by layout updates (suspended). */
    @Override
    public void setLocked(boolean locked) {
        this.locked = locked;
        // Suspension makes canDrawCaret refuse, so a locked caret is not drawn.
        setSuspended(locked);
    }

    /** Drops every range and collapses the selection to the caret. */
    @Override
    public void clearSelection() {
        clearHighlights();
        // Collapses the mark onto the dot without the caption clamp.
        setMark(dot, false);
    }

    /** Selects the word at offset. */
    @Override
    public void selectWord(long offset, boolean bias) {
        long start = ContentTypeUtil.getWordStart(word, offset);
        long end = ContentTypeUtil.getWordEnd(word, offset);
        // The mark goes to the word start and the dot to the word end, unclamped.
        setSelection(start, end, false);
    }

    @Override
    public void placeCaret(long position, boolean back, boolean scroll, boolean multiSelect, boolean keepMark) {
        moveCaretTo(position, back, scroll, multiSelect, keepMark);
    }

    /** Whether the caret is in the shown half of its blink period (isBlinkPhase). */
    public boolean isBlinkPhaseOn() {
        return isBlinkPhase();
    }

    // ---- Caret steps under the names the word processor's caret (app.wp.control.WPCaretControl)
    // overrides (release only leads to dispose, which it overrides); the base keeps the behaviour
    // of the members above.

    protected void onCaretMoved() {
        selectionChanged();
    }

    public void refreshSelection() {
        updateCaretPosition();
    }

    public long getModelOffset() {
        return getCurrentDot();
    }

    public ViewBounds computeCaretRect(long offset, boolean isBack, ViewBounds rtn) {
        return getCaretViewBounds(offset, isBack, rtn);
    }

    protected boolean isCaretBlocked(STWord word, long offset) {
        // Delegates to isOverlayMode, so the base class always answers true.
        return isOverlayMode(word, offset);
    }

    protected int getLineIndex(long offset, boolean isBack) {
        // Delegates to getCellIndex, so the base class always answers -1.
        return getCellIndex(offset, isBack);
    }

    /** Lets go of the word and the caret's state (dispose). */
    public void release() {
        dispose();
    }

    public void notifyCaretUpdate() {
        fireCaretUpdate();
    }

    @Override
    public void setFlag(boolean allowAreaEnd) {
        // Read by the next updateMark and cleared there, so it covers a single mark update.
        this.allowAreaEnd = allowAreaEnd;
    }

    /** The bounds of the caret at position (see getCaretViewBounds). */
    @Override
    public ViewBounds getPositionBounds(long position, boolean forward, ViewBounds rect) {
        // Same lookup as getCaretViewBounds, including the retry with the opposite bias.
        return getCaretViewBounds(position, forward, rect);
    }

    /**
     * The caret's section protection state: whether it is in a protected section. The form field
     * Tab step (FormFieldUtility) resets it to false before it looks for an unprotected section;
     * only set, kept as set.
     */
    protected boolean inProtectedSection;

    @Override
    public void setInProtectedSection(boolean inProtectedSection) {
        this.inProtectedSection = inProtectedSection;
    }
}
