package emo.ss.layout.line;

import android.graphics.Canvas;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d_2;

import emo.doc.model.Document2;
import emo.simpletext.model.ParagraphElement;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.api.text.view.RunView;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.CharUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.ScaledFontMetrics;
import emo.commonkit.font.FontGraphics;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.FloatUtil;
import emo.simpletext.layout.JustifyInfo;
import emo.simpletext.layout.LayoutSettings;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.KashidaRenderer;
import emo.simpletext.layout.LineLayoutInfo;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.ss.font.cache.FallbackFontMetrics;
import emo.wp.border.ShadingRenderer;
import emo.wp.layout.ViewUtil;

import java.util.Vector;

public class LineView extends BaseElement implements LineLayoutInfo {
    private aa[] shadings;
    protected int elemStartOffset;
    protected int spanLength;
    protected float ascent;
    protected boolean justified;
    protected boolean layoutDone;
    private float prevFloatWidth;
    private float spaceAdvance;
    private JustifyInfo justifyInfo;
    private boolean vertical;
    private KashidaRenderer decorator;
    private byte justifyMode;
    private float[] shadingRects;
    private float shadingLimit = Float.MAX_VALUE;
    /** Offset of the line's runs from its left (posX) and top (posY) edge, set by alignment. */
    protected float posX;
    protected float posY;

    public LineView(ParagraphElement paragraph) {
        this.element = paragraph;
    }

    private float justifyChildren(Document2 doc, float extra, JustifyInfo info, byte axis, CharAttributes attr) {
        long start = getStartOffset(doc);
        byte[] levels = emo.commonkit.font.FontNameUtil.getDistributeLevels(doc.getText(start, getEndOffset(doc) - start).toCharArray());
        float pos = 0.0F;
        float rest;
        if (levels != null) {
            int length = levels.length;
            int[] marks = new int[length];
            rest = extra;
            int count = 0;
            // compress the characters level by level, from the highest level down
            for (int level = 3; level >= 0; level--) {
                for (int idx = length - 1; idx >= 0; idx--) {
                    if (levels[idx] >> 2 == level && (levels[idx] & 3) != 0) {
                        LayoutView child = getChildView(idx + start);
                        if (child != null) {
                            float compressed = ((RunView) child).getAdjustedSpan(axis, rest);
                            if (!(compressed > 0.0F)) {
                                level = -1;
                                break;
                            }
                            if (marks[idx] == 0) {
                                marks[idx] = idx;
                                count++;
                                marks[idx] |= (levels[idx] & 3) << 16;
                            }
                            marks[idx] += 16777216;
                            rest -= compressed;
                        }
                    }
                }
                if (count > 0 && level == 0 && rest > 0.0F) {
                    level = 4;
                }
            }
            if (count > 0) {
                int[] breakCounts = new int[count];
                int bIdx = 0;
                for (int idx = 0; idx < length; idx++) {
                    if (marks[idx] != 0) {
                        breakCounts[bIdx] = marks[idx];
                        bIdx++;
                    }
                }
                info.packed = breakCounts;
            }
        } else {
            rest = extra;
        }
        if (info.packed != null) {
            LayoutView cView = getChildView();
            if (axis == 0) {
                for (; cView != null; cView = cView.getNextView()) {
                    cView.setX(pos);
                    pos += cView.getLayoutSpan(axis);
                }
                width += extra - rest;
            } else {
                for (; cView != null; cView = cView.getNextView()) {
                    cView.setY(pos);
                    pos += cView.getLayoutSpan(axis);
                }
                height += extra - rest;
            }
        }
        return rest;
    }

    private void alignChildrenVertically(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, short pos) {
        Document2 doc = getDocument();
        RunView ce = (RunView) getChildView();
        width = 0.0F;
        boolean bl;
        if (set.lineGridMode == 1) {
            bl = true;
        } else {
            bl = false;
        }
        byte align = myAttr.verticalAlign;
        float size;
        if (align == 2 || align == 4) {
            float x = 0.0F;
            float y = 0.0F;
            size = 0.0F;
            while (ce != null) {
                if (!ce.isAdjustable()) { // choice: the flag updateChildFlags sets with setAdjustable just before this pass (layoutLine), as the simpletext LineView twin reads it
                    if (ce.getTextDirection() != 2 || ce.getType() == 50 && !((CellTextRun) ce).isPlaceholder()) {
                        width += ce.getLayoutSpan((byte) 0);
                    }
                    ce = (RunView) ce.getNextView();
                    continue;
                }
                if (ce.getType() == 50) {
                    ((CellTextRun) ce).scanWhitespace(doc);
                }
                float runAscent;
                float diff2;
                float h1;
                if (ce.getType() == 50 && bl && (ce.getLayoutFlags() & 0x10) != 0) {
                    float[] nLeadSpan = ((CellTextRun) ce).getMetricsArray();
                    runAscent = nLeadSpan[0];
                    diff2 = nLeadSpan[1];
                    if (ce.getTextDirection() == 1) {
                        diff2 = 0.0F;
                    }
                    h1 = runAscent + diff2;
                } else {
                    h1 = ce.getLineHeight(doc);
                    float diff;
                    if (bl && (ce.getLayoutFlags() & 0x10) != 0) {
                        diff = ce.getLeading();
                    } else {
                        diff = 0.0F;
                    }
                    runAscent = ce.getAlignment(1) * h1 + 0.4F * diff;
                    diff2 = h1 + diff - runAscent;
                    if (diff != 0.0F) {
                        h1 = ce.getFullHeight(doc);
                    }
                }
                width += ce.getLayoutSpan((byte) 0);
                float adjust = ce.getAdjustPosition();
                float leadTop = ce.getScale(true);
                float leadBottom = ce.getScale(false);
                if (ce.getType() != 22) {
                    size = Math.max(size, h1 + leadTop + leadBottom);
                }
                float descent = diff2 - adjust;
                float top = runAscent + adjust + leadTop;
                if (top > x) {
                    x = top;
                }
                float bottom = descent + leadBottom;
                if (bottom > y) {
                    y = bottom;
                }
                ce = (RunView) ce.getNextView();
            }
            ascent = x;
            height = y + x;
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    break;
                }
                run.setY(x - run.getLineHeight(doc) * run.getAlignment(1) - run.getAdjustPosition());
                cv = run.getNextView();
            }
        } else {
            size = 0.0F;
        }
        layoutSpacing(pAttr, myAttr, size, height, 0.0F);
    }

    /**
     * Decides for every child whether text may wrap around it, from the float types present on the line.
     */
    private void updateChildFlags(ParagraphAttributes pAttr, CharAttributes myAttr) {
        if (!(getChildView() instanceof RunView)) {
            return;
        }
        RunView cellView = (RunView) getChildView();
        boolean left = false;
        boolean right = false;
        boolean non = false;
        boolean stretch = false;
        while (cellView != null) {
            byte floatType = cellView.getTextDirection();
            cellView = (RunView) cellView.getNextView();
            if (floatType == 0) {
                LayoutView cv = getChildView();
                while (true) {
                    RunView run = (RunView) cv;
                    if (run == null) {
                        return;
                    }
                    byte type = run.getTextDirection();
                    run.setAdjustable(type == 0 || type == 4);
                    cv = run.getNextView();
                }
            }
            if (floatType == 1) {
                left = true;
                continue;
            }
            if (floatType == 2) {
                right = true;
                continue;
            }
            if (floatType == 3) {
                non = true;
                continue;
            }
            if (floatType == 4) {
                stretch = true;
            }
        }
        if (left && !right && !non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(true);
                cv = run.getNextView();
            }
        }
        if (!left && right && !non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(true);
                cv = run.getNextView();
            }
        }
        if (!left && !right && non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(true);
                cv = run.getNextView();
            }
        }
        if (!left && !right && !non && stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(true);
                cv = run.getNextView();
            }
        }
        if (left && right && !non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(run.getTextDirection() == 2);
                cv = run.getNextView();
            }
        }
        if (left && !right && non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(run.getTextDirection() == 1);
                cv = run.getNextView();
            }
        }
        RunView current = null;
        if (left && !right && !non && stretch) {
            RunView cv = (RunView) getChildView();
            byte aside = 0;
            while (true) {
                RunView prev = current;
                current = cv;
                if (current == null) {
                    return;
                }
                byte type = current.getTextDirection();
                current.setAdjustable(type == 4);
                if (prev != null && type == 4 && aside == 1) {
                    prev.setAdjustable(true);
                }
                cv = (RunView) current.getNextView();
                aside = type;
            }
        }
        if (!left && right && non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(run.getTextDirection() == 2);
                cv = run.getNextView();
            }
        }
        if (!left && right && !non && stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(run.getTextDirection() == 4 || myAttr.lineSpacingType != 3 && pAttr.gridType == 0); // choice: wrapStyle read as ParagraphAttributes.gridType (the twin simpletext LineView tests para.gridType here)
                cv = run.getNextView();
            }
        }
        if (!left && !right && non && stretch) {
            RunView cv = (RunView) getChildView();
            byte aside = 0;
            while (true) {
                RunView prev = current;
                current = cv;
                if (current == null) {
                    return;
                }
                byte type = current.getTextDirection();
                current.setAdjustable(type == 4);
                if (prev != null && type == 4 && aside == 3) {
                    prev.setAdjustable(true);
                }
                cv = (RunView) current.getNextView();
                aside = type;
            }
        }
        if (left && right && non && !stretch) {
            LayoutView cv = getChildView();
            while (true) {
                RunView run = (RunView) cv;
                if (run == null) {
                    return;
                }
                run.setAdjustable(run.getTextDirection() == 2);
                cv = run.getNextView();
            }
        }
        RunView prev;
        if (!left || !right || non || !stretch) {
            if (left && !right && non && stretch) {
                RunView cv = (RunView) getChildView();
                byte aside = 0;
                while (true) {
                    RunView before = current;
                    current = cv;
                    if (current == null) {
                        return;
                    }
                    byte type = current.getTextDirection();
                    current.setAdjustable(type == 4);
                    if (before != null && type == 4 && (aside == 3 || aside == 1)) {
                        before.setAdjustable(true);
                    }
                    cv = (RunView) current.getNextView();
                    aside = type;
                }
            }
            if (!left && right && non && stretch) {
                RunView cv = (RunView) getChildView();
                boolean needAdjust = false;
                byte aside = 0;
                while (true) {
                    prev = current;
                    current = cv;
                    if (current == null) {
                        break;
                    }
                    byte type = current.getTextDirection();
                    current.setAdjustable(type == 4);
                    if (prev != null && type == 4 && aside == 3 && myAttr.lineSpacingType != 3 && pAttr.gridType == 0) {
                        prev.setAdjustable(true);
                        needAdjust = true;
                    }
                    cv = (RunView) current.getNextView();
                    aside = type;
                }
                if (needAdjust || prev == null || aside != 2 || myAttr.lineSpacingType == 3 || pAttr.gridType != 0) {
                    return;
                }
            } else {
                if (!left || !right || !non || !stretch) {
                    return;
                }
                RunView cv = (RunView) getChildView();
                boolean needAdjust = false;
                byte aside = 0;
                while (true) {
                    prev = current;
                    current = cv;
                    if (current == null) {
                        break;
                    }
                    byte type = current.getTextDirection();
                    current.setAdjustable(type == 4);
                    if (prev != null && type == 4 && (aside == 3 || aside == 1) && myAttr.lineSpacingType != 3
                            && pAttr.gridType == 0) {
                        prev.setAdjustable(true);
                        needAdjust = true;
                    }
                    cv = (RunView) current.getNextView();
                    aside = type;
                }
                if (needAdjust || prev == null || aside != 2 || myAttr.lineSpacingType == 3 || pAttr.gridType != 0) {
                    return;
                }
            }
        } else {
            RunView cv = (RunView) getChildView();
            boolean needAdjust = false;
            byte aside = 0;
            while (true) {
                prev = current;
                current = cv;
                if (current == null) {
                    break;
                }
                byte type = current.getTextDirection();
                current.setAdjustable(type == 4);
                if (prev != null && type == 4 && aside == 1 && myAttr.lineSpacingType != 3 && pAttr.gridType == 0) {
                    prev.setAdjustable(true);
                    needAdjust = true;
                }
                cv = (RunView) current.getNextView();
                aside = type;
            }
            if (needAdjust || prev == null || aside != 2 || myAttr.lineSpacingType == 3 || pAttr.gridType != 0) {
                return;
            }
        }
        prev.setAdjustable(true);
    }

    private void adjustInsets(CharAttributes myAttr, float size, float gap, short pos) {
        byte align = myAttr.verticalAlign;
        if (align != 0) {
            if (align != 1) {
                if (align != 2) {
                    if (align == 3) {
                        if (pos == 0) {
                            setX(getX() + gap);
                            setLeftInset(getLeftInset() + gap);
                            return;
                        }
                        setRightInset(getRightInset() + gap);
                        return;
                    }
                    if (align != 4) {
                        return;
                    }
                }
                float limit = this.shadingLimit;
                float shift;
                if (limit == Float.MAX_VALUE) {
                    shift = ascent * gap / size;
                } else {
                    if (gap < 0.0F) {
                        this.shadingLimit = -limit;
                    }
                    float current = this.shadingLimit;
                    shift = (gap - current) * ascent / size + 0.4F * current;
                }
                float x = getX();
                float right;
                if (pos == 0) {
                    setX(x + shift);
                    setLeftInset(getLeftInset() + shift);
                    right = getRightInset() + gap - shift;
                } else {
                    setX(x + gap - shift);
                    setLeftInset(getLeftInset() + gap - shift);
                    right = getRightInset() + shift;
                }
                setRightInset(right);
                return;
            }
            gap /= 2.0F;
            setX(getX() + gap);
            setLeftInset(getLeftInset() + gap);
            setRightInset(getRightInset() + gap);
            return;
        }
        if (pos == 0) {
            setRightInset(getRightInset() + gap);
            return;
        }
        setX(getX() + gap);
        setLeftInset(getLeftInset() + gap);
    }

    private boolean isSpecialView(LayoutView v) {
        if (v == null) {
            return false;
        }
        int type = v.getType();
        if (type == 0) {
            return false;
        }
        return type == 19 || type == 22 || type == 13;
    }

    private RunView fillHorizontalRun(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float rest) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        boolean revert;
        if (myAttr.direction == 1) {
            revert = true;
        } else {
            revert = false;
        }
        this.justifyMode = myAttr.alignment;
        KashidaRenderer decorator = this.decorator;
        float used = (decorator != null ? decorator.getWidth() : 0.0F) + width;
        boolean forward = revert && justified;
        LayoutView child;
        if (forward) {
            child = getChildView();
        } else {
            child = getLastChild();
        }
        long end = spanLength + start;
        TextSegment text = doc.getText(start, end - start);
        RunView pv;
        float trailing;
        int removed;
        // measure the white space and marks at the end of the line
        if (!myAttr.noTrailingSpace) {
            trailing = 0.0F;
            int spaceCount = 0;
            boolean conti = true;
            pv = null;
            removed = -1;
            for (; child != null; child = forward ? child.getNextView() : child.getPreView()) {
                RunView run = (RunView) child;
                if (run.isRightToLeft() != revert || isSpecialView(child)) {
                    removed = -1;
                    break;
                }
                long s = child.getStartOffset(doc);
                int length = run.getLength();
                int ts = (int) (text.begin + s - start);
                removed = (int) (s + length - s + ts - 1L);
                float fWidth;
                float enFontWidth;
                float emFontWidth;
                float cjkFWidth;
                if (child.getType() == 50) {
                    CellTextRun cell = (CellTextRun) child;
                    fWidth = cell.measureWidth(vertical);
                    cjkFWidth = cell.getFontMetrics().measureChar('\u3000', run.getParagraph(), true, 0);
                    enFontWidth = cell.getFontMetrics().measureChar('\u2002', run.getParagraph(), true, 0);
                    emFontWidth = cell.getFontMetrics().measureChar('\u2003', run.getParagraph(), true, 0);
                } else {
                    cjkFWidth = 0.0F;
                    emFontWidth = 0.0F;
                    enFontWidth = 0.0F;
                    fWidth = 0.0F;
                }
                for (; removed >= ts; removed--) {
                    char c = text.charAt(removed);
                    if (c == ' ') {
                        spaceCount++;
                        if (spaceCount == 1 && child.getType() == 50) {
                            int lineOffset = elemStartOffset + removed - text.begin;
                            CellTextRun cell = (CellTextRun) child;
                            trailing += cell.measureWidth(
                                    checkBreakChars('\0', '\0', lineOffset, cell.getFontMetrics().baseFont.familyName));
                            continue;
                        }
                        trailing += fWidth;
                    } else if (c == '\u2002') {
                        spaceCount++;
                        trailing += enFontWidth;
                    } else if (c == '\u2003') {
                        spaceCount++;
                        trailing += emFontWidth;
                    } else if (c == '\u3000') {
                        spaceCount++;
                        trailing += cjkFWidth;
                    } else if (c != '\u000b' && c != '\n' && c != '\r') {
                        if (c != '\f' && c != '\u000e' && c != '\u000f') {
                            conti = false;
                            break;
                        }
                        spaceCount++;
                        pv = run;
                    } else {
                        spaceCount++;
                        run.setMarkOffset(8.0F);
                    }
                }
                if (!conti) {
                    break;
                }
            }
        } else {
            pv = null;
            removed = -1;
            trailing = 0.0F;
        }
        float trailingWidth = spaceAdvance = trailing + 0.0F;
        if (!revert && myAttr.alignment == 0) {
            return pv;
        }
        if (revert) {
            this.posX -= trailingWidth;
            if (myAttr.alignment == 0) {
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
        }
        float extra = rest - used + trailing + 0.0F;
        if (extra <= 0.0F) {
            return pv;
        }
        byte mode = this.justifyMode;
        if (mode == 2) {
            this.posX += extra;
            this.justifyInfo = null;
        } else if (mode != 1) {
            checkEnd: {
                if (mode == 3) {
                    // the last line of a paragraph is not justified
                    char last = text.last();
                    if (last != '\n' && last != '\r'
                            && (!set.breakAtMarks || last != '\u000b' && last != '\u000f' && last != '\f')) {
                        if (set.breakAtMarks || last != '\f') {
                            break checkEnd;
                        }
                        if (text.count > 2) {
                            char c = text.charAt(text.begin + text.count - 2);
                            if (c != '\n' && c != '\r') {
                                break checkEnd;
                            }
                        }
                    }
                    if (findChildAtOffset(doc, end, true) != null) {
                        if (revert) {
                            this.posX += extra;
                        }
                        this.justifyInfo = null;
                        TextSegment.recycle(text);
                        return pv;
                    }
                }
            }
            if (!(extra < 3.0F)) {
                JustifyInfo info = this.justifyInfo;
                if (info == null) {
                    this.justifyInfo = new JustifyInfo();
                } else {
                    info.amountPerUnit = 0.0F;
                    this.justifyInfo.packed = null;
                    this.justifyInfo.indices = null;
                }
                if (justified) {
                    if (set.compressEnabled) {
                        extra = justifyChildren(doc, extra, this.justifyInfo, (byte) 0, myAttr);
                    }
                    if (extra < 3.0F) {
                        TextSegment.recycle(text);
                        return pv;
                    }
                }
                boolean middle;
                if (this.justifyMode == 3) {
                    middle = true;
                } else {
                    middle = false;
                }
                Vector<Integer> vector;
                if (justified) {
                    vector = new Vector<>();
                } else {
                    vector = null;
                }
                boolean countEnd = true;
                boolean countStart = true;
                int needCount = 0;
                long numStart = 0L;
                long numEnd = 0L;
                // collect the break opportunities that receive the extra space
                while (child != null && countEnd) {
                    long s = child.getStartOffset(doc);
                    RunView run = (RunView) child;
                    long e = s + run.getLength();
                    int ts = (int) (text.begin + s - start);
                    boolean cLogic = run.isRightToLeft();
                    if (isSpecialView(child)) {
                        if (!countStart) {
                            needCount++;
                            if (justified) {
                                if (forward && child.getNextView() == null) {
                                    needCount--;
                                } else {
                                    vector.add(new Integer((int) (s - start)));
                                }
                            } else {
                                numStart = s;
                            }
                        } else {
                            if (forward) {
                                needCount++;
                                vector.add(new Integer((int) (s - start)));
                            }
                            numEnd = s - 1L;
                            countStart = false;
                        }
                        child = forward ? child.getNextView() : child.getPreView();
                        continue;
                    }
                    if (!countStart || countStart && removed == -1) {
                        removed = (int) (e - s + ts - 1L);
                        if (!countStart && forward && !run.isRightToLeft() && child.getNextView() == null) {
                            removed--;
                        }
                    }
                    if (countStart) {
                        if ((!forward || run.isRightToLeft()) && text.charAt(removed) == '\t') {
                            break;
                        }
                        numEnd = s + removed - ts;
                        countStart = false;
                    }
                    boolean canAppendEnd = isSpecialView(child.getNextView());
                    for (; removed >= ts; removed--) {
                        char c = text.charAt(removed);
                        if (c == '\t') {
                            countEnd = false;
                            break;
                        }
                        if (middle && (canAppendEnd || CharUtil.isExpandable(c) || CharUtil.isWordSeparator(c, cLogic))
                                || !middle && !CharUtil.isCombining(c)) {
                            needCount++;
                            if (justified) {
                                vector.add(new Integer((int) (s + removed - ts - start)));
                            } else {
                                numStart = s + removed - ts;
                            }
                            if (canAppendEnd) {
                                canAppendEnd = false;
                            }
                        }
                    }
                    child = forward ? child.getNextView() : child.getPreView();
                }
                if (needCount <= 0) {
                    if (middle) {
                        if (revert) {
                            this.posX += extra;
                        }
                    } else {
                        extra /= 2.0F;
                        this.posX += extra;
                    }
                    if (this.justifyInfo.packed == null) {
                        this.justifyInfo = null;
                    }
                } else {
                    if (justified) {
                        int size = vector.size();
                        this.justifyInfo.indices = new int[size];
                        for (int i = 0; i < size; i++) {
                            this.justifyInfo.indices[i] = vector.get(i);
                        }
                        vector.clear();
                    } else {
                        this.justifyInfo.indices = new int[2];
                        this.justifyInfo.indices[0] = (int) (numStart - start);
                        this.justifyInfo.indices[1] = (int) (numEnd - start);
                    }
                    this.justifyInfo.amountPerUnit = extra / needCount;
                    LayoutView cv = getChildView();
                    if (middle) {
                        boolean exceed = false;
                        float off = 0.0F;
                        while (cv != null) {
                            if (exceed) {
                                cv.setX(off + cv.getLeftInset());
                                off += cv.getLayoutSpan((byte) 0);
                                cv = cv.getNextView();
                                continue;
                            }
                            long s = cv.getStartOffset(doc);
                            RunView run = (RunView) cv;
                            long e = run.getLength() + s;
                            boolean cLogic = run.isRightToLeft();
                            int ts = (int) (text.begin + s - start);
                            long relStart = s - start;
                            long textStart = ts;
                            int te = (int) (textStart + e - s);
                            long count = 0L;
                            while (ts < te) {
                                if (!isSpecialView(cv)) {
                                    char c = text.charAt(ts);
                                    int rel = (int) (ts + relStart - textStart);
                                    boolean atEnd;
                                    if (++ts >= te && (isSpecialView(cv.getNextView())
                                            || attrManager.getTextAdjustWidth(doc.getLeaf(e)) > 0)) {
                                        atEnd = true;
                                    } else {
                                        atEnd = false;
                                    }
                                    if ((atEnd || CharUtil.isExpandable(c) || CharUtil.isWordSeparator(c, cLogic))
                                            && (!justified && rel >= this.justifyInfo.indices[0]
                                                    && rel <= this.justifyInfo.indices[1]
                                                    || justified && containsBreakAt(rel))) {
                                        count += 1L;
                                    }
                                    continue;
                                }
                                int rel = (int) (ts + relStart - textStart);
                                if (!justified && rel >= this.justifyInfo.indices[0] && rel <= this.justifyInfo.indices[1]
                                        || justified && containsBreakAt(rel)) {
                                    count += 1L;
                                }
                                break;
                            }
                            cv.setX(off + cv.getLeftInset());
                            float delt = count * this.justifyInfo.amountPerUnit;
                            cv.setWidth(cv.getWidth() + delt);
                            off += cv.getLayoutSpan((byte) 0);
                            if (!justified && relStart + (e - s) > this.justifyInfo.indices[1]) {
                                exceed = true;
                            }
                            cv = cv.getNextView();
                        }
                    }
                    width += extra;
                }
                TextSegment.recycle(text);
                return pv;
            }
            this.justifyInfo = null;
        } else {
            this.posX += extra / 2.0F;
            this.justifyInfo = null;
        }
        TextSegment.recycle(text);
        return pv;
    }

    private void layoutAlignment(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, short pos) {
        Document2 doc = getDocument();
        RunView ce = (RunView) getChildView();
        height = 0.0F;
        boolean bl;
        if (set.lineGridMode == 1) {
            bl = true;
        } else {
            bl = false;
        }
        byte align = myAttr.verticalAlign;
        if ((pAttr.gridType == 1 || pAttr.gridType == 5) && align == 4) {
            align = 1;
        }
        float z;
        float size;
        if (align != 1) {
            if (align != 2 && align != 4) {
                z = 0.0F;
                size = 0.0F;
            } else {
                float x = 0.0F;
                float y = 0.0F;
                z = 0.0F;
                size = 0.0F;
                while (ce != null) {
                    if (!ce.isAdjustable()) {
                        if (ce.getTextDirection() != 2 || ce.getType() == 0 && !((CellTextRun) ce).isPlaceholder()) {
                            height += ce.getLayoutSpan((byte) 1);
                        }
                        ce = (RunView) ce.getNextView();
                        continue;
                    }
                    if (ce.getType() == 50) {
                        ((CellTextRun) ce).scanWhitespace(doc);
                    }
                    float runAscent;
                    float diff2;
                    float h1;
                    if (ce.getType() == 50 && bl && (ce.getLayoutFlags() & 0x10) != 0) {
                        float[] nLeadSpan = ((CellTextRun) ce).getMetricsArray();
                        runAscent = nLeadSpan[0];
                        diff2 = nLeadSpan[1];
                        if (ce.getTextDirection() == 1) {
                            diff2 = 0.0F;
                        }
                        h1 = runAscent + diff2;
                    } else {
                        h1 = ce.getLineHeight(doc);
                        float diff;
                        if (bl && (ce.getLayoutFlags() & 0x10) != 0) {
                            diff = ce.getLeading();
                        } else {
                            diff = 0.0F;
                        }
                        runAscent = ce.getAlignment(1) * h1 + 0.4F * diff;
                        diff2 = h1 + diff - runAscent;
                        if (diff != 0.0F) {
                            h1 = ce.getFullHeight(doc);
                        }
                    }
                    height += ce.getLayoutSpan((byte) 1);
                    float adjust = ce.getAdjustPosition();
                    float leadTop = ce.getScale(true);
                    float leadBottom = ce.getScale(false);
                    if (ce.getType() != 22) {
                        size = Math.max(size, h1 + leadTop + leadBottom);
                    }
                    float descent = diff2 - adjust;
                    float top = runAscent + adjust + leadTop;
                    if (top > x) {
                        x = top;
                    }
                    float bottom = descent + leadBottom;
                    if (bottom > y) {
                        y = bottom;
                    }
                    if (ce.getParagraph().size > 0) {
                        z = Math.max(h1 / 3.6F, z);
                    }
                    ce = (RunView) ce.getNextView();
                }
                ascent = x;
                width = y + x;
                RunView cv = (RunView) getChildView();
                if (pos == 0) {
                    for (; cv != null; cv = (RunView) cv.getNextView()) {
                        cv.setX(x - cv.getLineHeight(doc) * cv.getAlignment(1) - cv.getAdjustPosition());
                    }
                } else {
                    for (; cv != null; cv = (RunView) cv.getNextView()) {
                        float diff = cv.getLineHeight(doc) * cv.getAlignment(1);
                        cv.setX(width - (x - diff - cv.getAdjustPosition() + cv.getLineHeight(doc)));
                    }
                }
            }
        } else {
            float y = 0.0F;
            z = 0.0F;
            size = 0.0F;
            boolean aside = false;
            float size1 = 0.0F;
            for (; ce != null; ce = (RunView) ce.getNextView()) {
                if (!ce.isAdjustable()) {
                    if (ce.getTextDirection() != 2 || ce.getType() == 0 && !((CellTextRun) ce).isPlaceholder()) {
                        height += ce.getLayoutSpan((byte) 1);
                    }
                } else {
                    if (ce.getType() == 0) {
                        ((CellTextRun) ce).scanWhitespace(doc);
                    }
                    float h1;
                    if (bl && (ce.getLayoutFlags() & 0x10) != 0) {
                        h1 = ce.getFullHeight(doc);
                    } else {
                        h1 = ce.getLineHeight(doc);
                    }
                    height += ce.getLayoutSpan((byte) 1);
                    float adjust = ce.getAdjustPosition();
                    float leadTop = ce.getScale(true);
                    float leadBottom = ce.getScale(false);
                    if (ce.getType() != 22) {
                        size = Math.max(size, h1 + leadTop + leadBottom);
                    }
                    float half = h1 / 2.0F;
                    float top = leadTop + half + adjust;
                    float bottom = half + leadBottom - adjust;
                    if (top > y) {
                        y = top;
                    }
                    if (bottom > size1) {
                        size1 = bottom;
                    }
                    int emphasis = ce.getParagraph().size;
                    if (emphasis > 0) {
                        if (emphasis > 1) {
                            aside = true;
                        } else {
                            aside = false;
                        }
                        z = Math.max(h1 / 3.6F, z);
                    }
                }
            }
            ascent = y;
            width = y + size1;
            RunView cv = (RunView) getChildView();
            if (pos == 0) {
                for (; cv != null; cv = (RunView) cv.getNextView()) {
                    cv.setX((aside ? z + y - cv.getLineHeight(doc) / 2.0F
                            : y - cv.getLineHeight(doc) / 2.0F) - cv.getAdjustPosition());
                }
            } else {
                for (; cv != null; cv = (RunView) cv.getNextView()) {
                    cv.setX(width - ((aside ? z + y + cv.getLineHeight(doc) / 2.0F
                            : cv.getLineHeight(doc) / 2.0F + y) - cv.getAdjustPosition()));
                }
            }
        }
        layoutInsets(pAttr, myAttr, pos, size, width, z);
    }

    private RunView fillVerticalRun(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float height) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        STAttrStyleManager attrManager = doc.getAttributeStyleManager();
        boolean revert;
        if (myAttr.direction == 1) {
            revert = true;
        } else {
            revert = false;
        }
        boolean forward;
        if (direction == 2) {
            forward = true;
        } else {
            forward = false;
        }
        this.justifyMode = myAttr.alignment;
        KashidaRenderer decorator = this.decorator;
        float used = (decorator != null ? decorator.getWidth() : 0.0F) + this.height;
        boolean nAxisDirAndfirst = revert && justified;
        LayoutView child;
        if (nAxisDirAndfirst) {
            child = getChildView();
        } else {
            child = getLastChild();
        }
        long end = spanLength + start;
        TextSegment text = doc.getText(start, end - start);
        float trailing;
        RunView pv;
        int removed;
        // measure the white space and marks at the end of the line
        scanned: {
            stopped: {
                if (!myAttr.noTrailingSpace) {
                    int spaceCount = 0;
                    boolean conti = true;
                    trailing = 0.0F;
                    pv = null;
                    removed = -1;
                    for (; child != null; child = nAxisDirAndfirst ? child.getNextView() : child.getPreView()) {
                        RunView run = (RunView) child;
                        if (run.isRightToLeft() != revert || isSpecialView(child)) {
                            break stopped;
                        }
                        long s = child.getStartOffset(doc);
                        long e = child.getEndOffset(doc);
                        int ts = (int) (text.begin + s - start);
                        removed = (int) (e - s + ts - 1L);
                        float fWidth;
                        float emFontWidth;
                        float enFontWidth;
                        float cjkFWidth;
                        if (child.getType() == 0) {
                            CellTextRun cell = (CellTextRun) child;
                            byte rotation = cell.getLayoutFlags(); // choice: the mode bits of the twin TextRun.getPaintMode test, CellTextRun's layoutFlags (its own measure tests them so)
                            if ((byte) (rotation >> 4) == 0 && (byte) (rotation & 0xf) == 0
                                    && (child.getDirection() == 3 || child.getDirection() == 2)) {
                                fWidth = cell.getLineHeight(doc);
                                emFontWidth = 0.0F;
                                enFontWidth = 0.0F;
                                cjkFWidth = 0.0F;
                            } else {
                                fWidth = cell.measureWidth(vertical);
                                cjkFWidth = cell.getFontMetrics().measureChar('\u3000', run.getParagraph(), true, 0);
                                enFontWidth = cell.getFontMetrics().measureChar('\u2002', run.getParagraph(), true, 0);
                                emFontWidth = cell.getFontMetrics().measureChar('\u2003', run.getParagraph(), true, 0);
                            }
                        } else {
                            emFontWidth = 0.0F;
                            enFontWidth = 0.0F;
                            cjkFWidth = 0.0F;
                            fWidth = 0.0F;
                        }
                        for (; removed >= ts; removed--) {
                            char c = text.charAt(removed);
                            if (c == ' ') {
                                if (++spaceCount == 1 && child.getType() == 0) {
                                    int lineOffset = elemStartOffset + removed - text.begin;
                                    CellTextRun cell = (CellTextRun) child;
                                    trailing += cell.measureWidth(
                                            checkBreakChars('\0', '\0', lineOffset, cell.getFontMetrics().baseFont.familyName));
                                } else {
                                    trailing += fWidth;
                                }
                            } else if (c == '\u2002') {
                                spaceCount++;
                                trailing += enFontWidth;
                            } else if (c == '\u2003') {
                                spaceCount++;
                                trailing += emFontWidth;
                            } else if (c == '\u3000') {
                                spaceCount++;
                                trailing += cjkFWidth;
                            } else if (c != '\u000b' && c != '\n' && c != '\r') {
                                if (c != '\f' && c != '\u000e' && c != '\u000f') {
                                    conti = false;
                                    break;
                                }
                                spaceCount++;
                                pv = run;
                            } else {
                                spaceCount++;
                                run.setMarkOffset(8.0F);
                            }
                        }
                        if (!conti) {
                            break;
                        }
                    }
                    break scanned;
                }
                trailing = 0.0F;
                pv = null;
            }
            removed = -1;
        }
        float trailingWidth = trailing + 0.0F;
        spaceAdvance = trailingWidth;
        if (forward) {
            if (!revert && myAttr.alignment == 0) {
                return pv;
            }
            if (revert && myAttr.alignment == 2) {
                setY(height - this.height);
                return pv;
            }
        } else if (!revert) {
            setY(height - this.height);
            if (myAttr.alignment == 0) {
                return pv;
            }
        } else {
            setY(getTopInset());
            if (myAttr.alignment == 2) {
                return pv;
            }
        }
        float extra;
        if (forward) {
            byte mode = this.justifyMode;
            if (mode == 0) {
                posY = -trailingWidth;
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            extra = height - used + trailing + 0.0F;
            if (extra <= 0.0F) {
                return pv;
            }
            if (mode == 2) {
                posY += extra;
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            if (mode == 1) {
                if (!revert) {
                    posY += extra / 2.0F;
                } else {
                    posY = extra / 2.0F - trailingWidth;
                }
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            if (revert) {
                posY = -trailingWidth;
            }
            checkEnd: {
                if (this.justifyMode == 3) {
                    // the last line of a paragraph is not justified
                    char last = text.last();
                    if (last != '\n' && last != '\r' && last != '\u000b' && last != '\u000f' && last != '\f') {
                        if (last != '\f') {
                            break checkEnd;
                        }
                        if (text.count > 2) {
                            char c = text.charAt(text.begin + text.count - 2);
                            if (c != '\n' && c != '\r') {
                                break checkEnd;
                            }
                        }
                    }
                    if (findChildAtOffset(doc, end, true) != null) {
                        if (revert) {
                            posY = height - this.height;
                        }
                        this.justifyInfo = null;
                        TextSegment.recycle(text);
                        return pv;
                    }
                }
            }
        } else {
            byte mode = this.justifyMode;
            if (mode == 2) {
                posY = -trailingWidth;
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            extra = height - used + trailing + 0.0F;
            if (extra <= 0.0F) {
                return pv;
            }
            if (mode == 0) {
                posY += extra;
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            if (mode == 1) {
                if (revert) {
                    posY += extra / 2.0F;
                } else {
                    posY = extra / 2.0F - trailingWidth;
                }
                this.justifyInfo = null;
                TextSegment.recycle(text);
                return pv;
            }
            if (!revert) {
                posY = -trailingWidth;
            }
            checkEnd: {
                if (this.justifyMode == 3) {
                    // the last line of a paragraph is not justified
                    char last = text.last();
                    if (last != '\n' && last != '\r' && last != '\u000b' && last != '\u000f' && last != '\f') {
                        if (last != '\f') {
                            break checkEnd;
                        }
                        if (text.count > 2) {
                            char c = text.charAt(text.begin + text.count - 2);
                            if (c != '\n' && c != '\r') {
                                break checkEnd;
                            }
                        }
                    }
                    if (findChildAtOffset(doc, end, true) != null) {
                        if (!revert) {
                            posY = height - this.height;
                        }
                        this.justifyInfo = null;
                        TextSegment.recycle(text);
                        return pv;
                    }
                }
            }
        }
        if (extra < 3.0F) {
            this.justifyInfo = null;
            TextSegment.recycle(text);
            return pv;
        }
        JustifyInfo info = this.justifyInfo;
        if (info == null) {
            this.justifyInfo = new JustifyInfo();
        } else {
            info.amountPerUnit = 0.0F;
            this.justifyInfo.packed = null;
            this.justifyInfo.indices = null;
        }
        if (justified) {
            if (set.compressEnabled) {
                extra = justifyChildren(doc, extra, this.justifyInfo, (byte) 1, myAttr);
            }
            if (extra < 3.0F) {
                TextSegment.recycle(text);
                return pv;
            }
        }
        boolean middle;
        if (this.justifyMode == 3) {
            middle = true;
        } else {
            middle = false;
        }
        Vector<Integer> vector;
        if (justified) {
            vector = new Vector<>();
        } else {
            vector = null;
        }
        boolean countEnd = true;
        boolean countStart = true;
        int needCount = 0;
        long numStart = 0L;
        long numEnd = 0L;
        // collect the break opportunities that receive the extra space
        while (child != null && countEnd) {
            long s = child.getStartOffset(doc);
            long e = child.getEndOffset(doc);
            int ts = (int) (text.begin + s - start);
            RunView run = (RunView) child;
            boolean cLogic = run.isRightToLeft();
            if (isSpecialView(child)) {
                if (!countStart) {
                    needCount++;
                    if (justified) {
                        if (nAxisDirAndfirst && child.getNextView() == null) {
                            needCount--;
                        } else {
                            vector.add(new Integer((int) (s - start)));
                        }
                    } else {
                        numStart = s;
                    }
                } else {
                    if (nAxisDirAndfirst) {
                        needCount++;
                        vector.add(new Integer((int) (s - start)));
                    }
                    numEnd = s - 1L;
                    countStart = false;
                }
                child = nAxisDirAndfirst ? child.getNextView() : child.getPreView();
                continue;
            }
            if (!countStart || countStart && removed == -1) {
                removed = (int) (e - s + ts - 1L);
                if (!countStart && nAxisDirAndfirst && !run.isRightToLeft() && child.getNextView() == null) {
                    removed--;
                }
            }
            if (countStart) {
                if ((!nAxisDirAndfirst || run.isRightToLeft()) && text.charAt(removed) == '\t') {
                    break;
                }
                numEnd = s + removed - ts;
                countStart = false;
            }
            boolean canAppendEnd = isSpecialView(child.getNextView());
            for (; removed >= ts; removed--) {
                char c = text.charAt(removed);
                if (c == '\t') {
                    countEnd = false;
                    break;
                }
                if (middle && (canAppendEnd || CharUtil.isExpandable(c) || CharUtil.isWordSeparator(c, cLogic))
                        || !middle && !CharUtil.isCombining(c)) {
                    needCount++;
                    if (justified) {
                        vector.add(new Integer((int) (s + removed - ts - start)));
                    } else {
                        numStart = s + removed - ts;
                    }
                    if (canAppendEnd) {
                        canAppendEnd = false;
                    }
                }
            }
            child = nAxisDirAndfirst ? child.getNextView() : child.getPreView();
        }
        if (needCount <= 0) {
            if (middle) {
                if (revert && forward || !revert && !forward) {
                    posY = posY + extra;
                }
            } else {
                posY = posY + extra / 2.0F;
            }
            if (this.justifyInfo.packed == null) {
                this.justifyInfo = null;
            }
        } else {
            if (justified) {
                int size = vector.size();
                this.justifyInfo.indices = new int[size];
                for (int i = 0; i < size; i++) {
                    this.justifyInfo.indices[i] = vector.get(i);
                }
                vector.clear();
            } else {
                this.justifyInfo.indices = new int[2];
                this.justifyInfo.indices[0] = (int) (numStart - start);
                this.justifyInfo.indices[1] = (int) (numEnd - start);
            }
            this.justifyInfo.amountPerUnit = extra / needCount;
            LayoutView cv = getChildView();
            if (middle) {
                boolean exceed = false;
                float off = 0.0F;
                while (cv != null) {
                    if (exceed) {
                        cv.setY(cv.getTopInset() + off);
                        off += cv.getLayoutSpan((byte) 1);
                        cv = cv.getNextView();
                        continue;
                    }
                    long s = cv.getStartOffset(doc);
                    long e = cv.getEndOffset(doc);
                    int ts = (int) (text.begin + s - start);
                    boolean cLogic = ((RunView) cv).isRightToLeft();
                    long relStart = s - start;
                    long length = e - s;
                    long textStart = ts;
                    int te = (int) (length + textStart);
                    long count = 0L;
                    while (ts < te) {
                        if (!isSpecialView(cv)) {
                            char c = text.charAt(ts);
                            int rel = (int) (ts + relStart - textStart);
                            boolean atEnd;
                            if (++ts >= te && (isSpecialView(cv.getNextView())
                                    || attrManager.getTextAdjustWidth(doc.getLeaf(e)) > 0)) {
                                atEnd = true;
                            } else {
                                atEnd = false;
                            }
                            if ((atEnd || CharUtil.isExpandable(c) || CharUtil.isWordSeparator(c, cLogic))
                                    && (!justified && rel >= this.justifyInfo.indices[0]
                                            && rel <= this.justifyInfo.indices[1]
                                            || justified && containsBreakAt(rel))) {
                                count += 1L;
                            }
                            continue;
                        }
                        int rel = (int) (ts + relStart - textStart);
                        if (!justified && rel >= this.justifyInfo.indices[0] && rel <= this.justifyInfo.indices[1]
                                || justified && containsBreakAt(rel)) {
                            count += 1L;
                        }
                        break;
                    }
                    cv.setY(off + cv.getTopInset());
                    float delt = count * this.justifyInfo.amountPerUnit;
                    if (!forward && cv.getType() == 22) {
                        cv.setTopInset(delt);
                    } else {
                        cv.setHeight(cv.getHeight() + delt);
                    }
                    off += cv.getLayoutSpan((byte) 1);
                    if (!justified && relStart + length > this.justifyInfo.indices[1]) {
                        exceed = true;
                    }
                    cv = cv.getNextView();
                }
            } else {
                float off = 0.0F;
                boolean exceed = false;
                while (cv != null) {
                    ((RunView) cv).isRightToLeft();
                    if (exceed) {
                        cv.setY(cv.getTopInset() + off);
                        off += cv.getLayoutSpan((byte) 1);
                        cv = cv.getNextView();
                        continue;
                    }
                    long s = cv.getStartOffset(doc);
                    long e = cv.getEndOffset(doc);
                    int ts = (int) (text.begin + s - start);
                    cv.setY(cv.getTopInset() + off);
                    long count;
                    if (justified) {
                        long textStart = ts;
                        int te = (int) (e - s + textStart);
                        count = 0L;
                        for (; ts < te; ts++) {
                            text.charAt(ts);
                            if (containsBreakAt((int) (ts + s - textStart - start))) {
                                count += 1L;
                                if (isSpecialView(cv)) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long rel = s - start;
                        e -= start;
                        if (e > this.justifyInfo.indices[0] && rel <= this.justifyInfo.indices[1]) {
                            if (isSpecialView(cv)) {
                                count = 1L;
                            } else {
                                count = Math.min(this.justifyInfo.indices[1] + 1, e)
                                        - Math.max(this.justifyInfo.indices[0], rel);
                            }
                        } else {
                            count = 0L;
                        }
                    }
                    float delt = count * this.justifyInfo.amountPerUnit;
                    cv.setHeight(cv.getHeight() + delt);
                    off += cv.getLayoutSpan((byte) 1);
                    if (!justified && e >= this.justifyInfo.indices[1] + 1) {
                        exceed = true;
                    }
                    cv = cv.getNextView();
                }
            }
            this.height += extra;
        }
        TextSegment.recycle(text);
        return pv;
    }

    private void updateWrapper() {
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.setLocation(decorator.getX(), posY + getChildView().getY());
        }
    }

    private boolean containsBreakAt(int offset) {
        JustifyInfo info = this.justifyInfo;
        if (info != null && info.indices != null) {
            int len = this.justifyInfo.indices.length;
            for (int i = 0; i < len; i++) {
                if (this.justifyInfo.indices[i] == offset) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getJustifySpace(int x) {
        if (justifyInfo != null && !invalidated && justifyInfo.indices != null) {
            int cx = x - elemStartOffset;
            if (justified && containsBreakAt(cx)
                    || !justified && cx >= justifyInfo.indices[0] && cx <= justifyInfo.indices[1]) {
                return justifyInfo.amountPerUnit;
            }
        }
        return 0.0F;
    }

    @Override
    public float getKerning(int index, char left, char right, CharStyle f, ScaledFontMetrics metrics, boolean hasHorizonal) {
        if (hasHorizonal) {
            return 0.0F;
        }
        if (metrics.fontSpec.noKerning) {
            return 0.0F;
        }
        return FontFileParseKit.getKerning(metrics.familyName, metrics.style, metrics.fontSize, left, right);
    }

    @Override
    public float getPositionAdvance(long offset, float x, LayoutSettings set, CharAttributes myAttr, Document2 doc) {
        return 0.0F;
    }

    @Override
    public int getJustifyMode() {
        return justifyMode;
    }

    public LayoutView findChildAtOffset(Document2 doc, long dot, boolean isTail) {
        LayoutView child;
        for (child = getChildView(); child != null; child = child.getNextView()) {
            long s = child.getStartOffset(doc);
            long e = child.getEndOffset(doc);
            if (s < dot && dot < e || s == dot && !isTail || dot == e && isTail) {
                break;
            }
        }
        return child;
    }

    protected void collectShadings(float left, float top) {
        LayoutView c = getChildView();
        int pointer = 0;
        int count = 0;
        for (; c != null; c = c.getNextView()) {
            if (c.getShading() != null) {
                count++;
            }
        }
        shadings = new aa[count];
        this.shadingRects = new float[count * 4];
        LayoutView cv = getChildView();
        LayoutView parent = getParent();
        RootView paper = getRoot();
        LayoutContext set; // choice: the root's layout context, as the simpletext LineView twin reads it (getLayoutContext, autoCut)
        if (paper != null) {
            set = paper.getLayoutContext();
        } else {
            set = null;
        }
        boolean LH;
        if (set != null && !set.autoCut) {
            LH = false;
        } else {
            LH = true;
        }
        for (; cv != null; cv = cv.getNextView()) {
            aa shading = cv.getShading();
            if (shading != null) {
                float leftOffset;
                float topOffset;
                float rightOffset;
                float bottomOffset;
                if (cv.getBorder() != null) {
                    ManagedBorderBox border = (ManagedBorderBox) cv.getBorder();
                    leftOffset = border.getLeftExtent() + 0.0F;
                    topOffset = border.getTopExtent() + 0.0F;
                    rightOffset = border.getLeftExtent() + border.getRightExtent() + 0.0F;
                    bottomOffset = border.getTopExtent() + border.getBottomExtent() + 0.0F;
                } else {
                    leftOffset = 0.0F;
                    topOffset = 0.0F;
                    rightOffset = 0.0F;
                    bottomOffset = 0.0F;
                }
                if (cv.getDirection() != 0 && cv.getDirection() != 1) {
                    if (cv.getDirection() == 2 || cv.getDirection() == 3) {
                        shadings[pointer] = shading;
                        float par = cv.getTopInset();
                        int base = pointer * 4;
                        shadingRects[base] = leftOffset;
                        shadingRects[base + 1] = cv.getY() + topOffset - par;
                        shadingRects[base + 2] = width - rightOffset + 0.25F;
                        shadingRects[base + 3] = cv.getHeight() - bottomOffset + par + cv.getBottomInset();
                    }
                } else {
                    shadings[pointer] = shading;
                    float par = cv.getLeftInset();
                    int base = pointer * 4;
                    shadingRects[base] = cv.getX() + leftOffset - par;
                    shadingRects[base + 1] = topOffset;
                    shadingRects[base + 2] = cv.getWidth() - rightOffset + par + cv.getRightInset();
                    shadingRects[base + 3] = height - bottomOffset + 0.25F;
                }
                // keep the shading inside the space available to the line
                if (getDirection() != 0 && getDirection() != 1) {
                    if (getDirection() == 2) {
                        float myHeight = getHeight();
                        if (LH) {
                            float contHeight;
                            if (parent != null && parent.getType() == 2) {
                                contHeight = this.prevFloatWidth;
                                if (contHeight <= 0.0F) {
                                    contHeight = parent.getParent().getHeight() - parent.getY();
                                }
                            } else {
                                contHeight = parent.getHeight();
                            }
                            if (getY() + myHeight > contHeight) {
                                float fill = getType() == 1 ? getSpaceAdvance() : 0.0F;
                                myHeight = Math.max(contHeight, myHeight + getY() - fill) - getY();
                            }
                        } else if (getType() == 1) {
                            myHeight -= getSpaceAdvance();
                        }
                        int base = pointer * 4;
                        int yIndex = base + 1;
                        int hIndex = base + 3;
                        if (shadingRects[yIndex] + shadingRects[hIndex] > myHeight) {
                            float fill = shadingRects[yIndex] + shadingRects[hIndex] - myHeight;
                            shadingRects[hIndex] = myHeight - shadingRects[yIndex];
                            shadingRects[hIndex] += ViewUtil.adjustShadingExtent(parent, cv, direction, null, fill); // choice: getShadingAdjust joined to adjustShadingExtent, the name the simpletext LineView twin calls in the same passage
                            shadingRects[hIndex] -= bottomOffset;
                            if (shadingRects[hIndex] < 2.0F) {
                                shadingRects[hIndex] = 0.0F;
                            }
                        }
                    } else if (LH) {
                        int base = pointer * 4;
                        int yIndex = base + 1;
                        if (shadingRects[yIndex] + getY() < 0.0F) {
                            float fill = Math.abs(shadingRects[yIndex] + getY());
                            shadingRects[yIndex] -= getY();
                            int hIndex = base + 3;
                            shadingRects[hIndex] += getY();
                            float adjust = ViewUtil.adjustShadingExtent(parent, cv, direction, null, fill);
                            shadingRects[yIndex] -= adjust;
                            shadingRects[hIndex] += adjust;
                            if (shadingRects[hIndex] < 2.0F) {
                                shadingRects[hIndex] = 0.0F;
                            }
                        }
                    } else if (getType() == 1) {
                        float advance = getSpaceAdvance();
                        int base = pointer * 4;
                        int yIndex = base + 1;
                        if (shadingRects[yIndex] < advance) {
                            float fill = advance - shadingRects[yIndex];
                            int hIndex = base + 3;
                            shadingRects[hIndex] -= advance - shadingRects[yIndex];
                            shadingRects[yIndex] = advance;
                            float adjust = ViewUtil.adjustShadingExtent(parent, cv, direction, null, fill);
                            shadingRects[yIndex] -= adjust;
                            shadingRects[hIndex] += adjust;
                        }
                    }
                } else {
                    float myWidth = getWidth();
                    if (LH) {
                        float contWidth;
                        if (parent != null && parent.getType() == 2) {
                            contWidth = this.prevFloatWidth;
                            if (contWidth <= 0.0F) {
                                contWidth = parent.getParent().getWidth() - parent.getX();
                            }
                        } else {
                            contWidth = parent.getWidth();
                        }
                        if (getX() + myWidth > contWidth) {
                            float fill = getType() == 1 ? getSpaceAdvance() : 0.0F;
                            myWidth = Math.max(contWidth, myWidth + getX() - fill) - getX();
                        }
                    } else if (getType() == 1) {
                        myWidth -= getSpaceAdvance();
                    }
                    int base = pointer * 4;
                    int wIndex = base + 2;
                    if (shadingRects[base] + shadingRects[wIndex] > myWidth) {
                        float fill = shadingRects[base] + shadingRects[wIndex] - myWidth;
                        shadingRects[wIndex] = myWidth - shadingRects[base];
                        shadingRects[wIndex] += ViewUtil.adjustShadingExtent(parent, cv, direction, null, fill);
                        shadingRects[wIndex] -= rightOffset;
                        if (shadingRects[wIndex] < 2.0F) {
                            shadingRects[wIndex] = 0.0F;
                        }
                    }
                }
                pointer++;
            }
        }
    }

    protected void paintShadings(Canvas canvas, FontGraphics g, float x, float y, float scale) {
        for (int i = 0; i < shadings.length; i++) {
            int base = i * 4;
            float left = shadingRects[base] + x + posX;
            float top = shadingRects[base + 1] + y + posY;
            ShadingRenderer.drawShading(canvas, g, left, top, shadingRects[base + 2], shadingRects[base + 3], scale,
                    shadings[i]);
        }
    }

    @Override
    public void paintMark(Canvas g, FontGraphics feature, float x, float y, int rotation, byte align, short side,
            byte type, float area) {}

    /**
     * Paints the line with its shadings, children, highlights and decorator.
     */
    public synchronized void paintLine(Canvas canvas, FontGraphics g, PaintContext alloc, float x, float y, float scale,
            boolean save) {
        if (invalidated) {
            return;
        }
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        Object oldSettings = d_2.a(g);
        ae oldClip = g.getClipBounds();
        if (!layoutDone) {
            collectShadings(posX, posY);
        }
        long startOffset = getStartOffset(doc);
        long endOffset = getEndOffset(doc);
        LayoutView parent = getParent();
        if (direction != 0 && direction != 1) {
            if (leftInset < 0.0F || rightInset < 0.0F) {
                float pos = getLayoutLocation((byte) 0);
                boolean st = startOffset == getElemStart(doc);
                boolean end = endOffset >= getElemEnd(doc);
                float offL = st && direction == 3 || end && direction == 2 ? parent.getLeftInset() : 0.0F;
                float offR = st && direction == 2 || end && direction == 3 ? parent.getRightInset() : 0.0F;
                float left = x + pos;
                int clipX = (int) ((left - offL) * scale);
                g.clipRect(clipX - 1, oldClip.b, (int) ((left + getLayoutSpan((byte) 0) + offR) * scale) - clipX + 2,
                        oldClip.d);
            }
            if (prevFloatWidth > 0.0F) {
                if (direction == 2) {
                    g.clipRect(oldClip.a, oldClip.b, oldClip.c,
                            (int) ((y + posY - getTopInset() + prevFloatWidth) * scale) - oldClip.b);
                } else {
                    g.clipRect(oldClip.a, (int) ((y + posY + getLayoutSpan((byte) 1) - prevFloatWidth) * scale),
                            oldClip.c, (int) prevFloatWidth);
                }
            }
        } else {
            if (topInset < 0.0F || bottomInset < 0.0F) {
                float pos = getLayoutLocation((byte) 1);
                float offT = startOffset == getElemStart(doc) ? parent.getTopInset() : 0.0F;
                float offB = endOffset >= getElemEnd(doc) ? parent.getBottomInset() : 0.0F;
                int clipLeft = oldClip.a;
                float top = y + pos;
                int clipY = (int) ((top - offT) * scale);
                g.clipRect(clipLeft, clipY - 1, oldClip.c, (int) ((top + getLayoutSpan((byte) 1) + offB) * scale) - clipY + 2);
            }
            if (prevFloatWidth > 0.0F) {
                g.clipRect(oldClip.a, oldClip.b, (int) ((x + posX - getLeftInset() + prevFloatWidth) * scale) - oldClip.a,
                        oldClip.d);
            }
        }
        paintShadings(canvas, g, x, y, scale);
        super.paint(canvas, g, alloc, x, y, scale);
        float pos = getLayoutLocation((byte) 0);
        ViewBounds rec = ViewBounds.obtain();
        rec.x = (int) pos;
        rec.width = (int) (getLayoutSpan((byte) 0) + pos) - rec.x;
        float posV = getLayoutLocation((byte) 1);
        rec.y = (int) posV;
        rec.height = (int) (getLayoutSpan((byte) 1) + posV) - rec.y;
        if (getContainer() != null) {
            ((STWord) getContainer()).getHighlighter().paintRange(g, startOffset, endOffset, rec, this, x, y, scale);
        }
        rec.recycle();
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.paint(canvas, g, x, y, scale);
        }
        d_2.a(g, oldSettings);
    }

    /**
     * Sets the common underline thickness and offset of the runs from root up to breakAt.
     */
    public void layoutRunOffsets(Document2 doc, LayoutView root, LayoutView breakAt) {
        if (root == null) {
            return;
        }
        CharStyle aTextSettings = ((RunView) root).getParagraph();
        FallbackFontMetrics rootMetrics = ((CellTextRun) root).getFontMetrics();
        short vType = getParent().getDirection();
        boolean collapsed = false;
        float weighted = 0.0F;
        boolean firstMatch = true;
        float leading = 0.0F;
        float totalSpan = 0.0F;
        float offset = 0.0F;
        boolean hasPlain = false;
        boolean superscript = false;
        boolean noPosition = false;
        boolean positioned = false;
        float scriptScale = 1.0F;
        boolean flipped = false;
        for (LayoutView view = root; view != null; view = view.getNextView()) {
            RunView eCell = (RunView) view;
            if (eCell.getType() == 0) {
                collapsed = ((CellTextRun) eCell).isPlaceholder();
            }
            CharStyle attrs = eCell.getParagraph();
            CellTextRun run = (CellTextRun) eCell;
            FallbackFontMetrics m = run.getFontMetrics();
            int style = m.baseFont.style; // choice: primary/fallback read as FallbackFontMetrics' baseFont/cjkFont (the twin uses CompositeFont.primaryFont/secondaryFont)
            float cPoint = rootMetrics.baseFont.fontSize;
            float cspan = view.getLayoutSpan((byte) 0);
            superscript = attrs.strikeMode == 1;
            boolean subscript = attrs.strikeMode == 2;
            if (attrs.charPosition > 0.0F) {
                positioned = true;
            } else {
                positioned = false;
            }
            float weight;
            if (attrs.strikeMode == 0) {
                weight = 1.0F;
                hasPlain = true;
            } else {
                weight = m.baseFont.fontSize < 50.0F ? 0.5F : 1.0F;
            }
            float factor = subscript ? 2.0F : 1.0F;
            if (attrs.charPosition == 0.0F) {
                noPosition = true;
            }
            if (attrs.underline > 1 && !collapsed) {
                float thickness = m.getUnderlineThickness(attrs);
                float position = m.getBaseDescent(attrs);
                weighted += thickness * cspan * weight;
                if (position > thickness * 0.24F) {
                    position /= 2.0F;
                }
                offset = Math.max(offset, position * factor);
                totalSpan += cspan;
            }
            leading = Math.max(leading, eCell.getLeading());
            float ratio = m.getBaseDescent(attrs) * 16.0F / cPoint;
            if (ratio > 1.1359F && ratio < 1.1361F && firstMatch) {
                leading *= 1.7F;
                firstMatch = false;
            }
            if (attrs.strikeMode == 1) {
                if (eCell.getType() == 0) {
                    flipped ^= run.hasNonSpace();
                }
                scriptScale = Math.min(FontFileParseKit.getScriptData(m.cjkFont.familyName, style)[3],
                        FontFileParseKit.getScriptData(m.baseFont.familyName, style)[3]);
            }
            if (view.equals(breakAt)) {
                break;
            }
        }
        float thickness = weighted / totalSpan;
        if (superscript && !hasPlain) {
            thickness *= 0.5F;
            float size = rootMetrics.baseFont.fontSize;
            if (vType == 2) {
                size *= scriptScale;
                float shift;
                if (!flipped) {
                    shift = size * 2.0F;
                } else {
                    shift = size * 2.5F;
                }
                offset -= shift;
            } else if (vType != 0) {
                offset += size * 0.45F;
            } else {
                offset -= size * 0.4F;
            }
        }
        if (positioned && !noPosition) {
            if (vType != 1) {
                offset -= aTextSettings.charPosition / 0.55F;
            } else {
                offset += aTextSettings.charPosition / 0.55F;
            }
        }
        float underlineOffset = offset + leading * 0.6F;
        for (LayoutView view = root; view != null; view = view.getNextView()) {
            RunView eCell = (RunView) view;
            eCell.setIndentX(thickness / 14.25F); // choice: underline thickness and offset under StyledView's setIndentX/setIndentY, as the simpletext LineView twin calls them
            eCell.setIndentY(underlineOffset * 0.5F);
            if (view.equals(breakAt)) {
                break;
            }
        }
    }

    protected void justifyHorizontally(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float space2) {
        float posX = this.posX;
        RunView run = fillHorizontalRun(set, pAttr, myAttr, space2);
        if (run != null) {
            LayoutView cv = getParent();
            while (cv != null) {
                int type = cv.getType();
                cv = cv.getParent();
                if (type != 3) {
                    continue;
                }
                if (cv.getType() == 29) {
                    cv = null;
                } else {
                    cv = getParent();
                }
                break;
            }
            if (cv != null) {
                float off = this.posX;
                if (cv.getType() == 2) {
                    off += cv.getX();
                    cv = cv.getParent();
                }
                float limit = cv.getWidth() - 8.0F;
                if (myAttr.direction != 1) {
                    off = limit - off - width;
                }
                run.setMarkOffset(!(off > 0.0F) ? 0.0F : off);
            }
        }
        setLeftInset(this.posX - posX);
    }

    public void justify(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float space2, short pos) {
        if (pos != 0 && pos != 1) {
            justifyHorizontally(set, pAttr, myAttr, space2);
        } else {
            justifyVertically(set, pAttr, myAttr, space2, pos);
        }
    }

    public void layoutLine(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float space2, short pos,
            boolean doJustify) {
        updateChildFlags(pAttr, myAttr);
        if (pos != 0 && pos != 1) {
            alignChildrenVertically(set, pAttr, myAttr, pos);
            updateWrapper();
            if (doJustify) {
                justifyHorizontally(set, pAttr, myAttr, space2);
            }
        } else {
            layoutAlignment(set, pAttr, myAttr, pos);
            if (doJustify) {
                justifyVertically(set, pAttr, myAttr, space2, pos);
            }
        }
    }

    public void setDecorator(KashidaRenderer decorator) {
        this.decorator = decorator;
    }

    protected void layoutSpacing(ParagraphAttributes pAttr, CharAttributes myAttr, float size1, float asc, float height2) {}

    protected void layoutInsets(ParagraphAttributes pAttr, CharAttributes myAttr, short pos, float size, float asc,
            float height) {
        if (myAttr.lineSpacingType == 3 || myAttr.lineSpacingType == 4) {
            size = asc;
        }
        float gap;
        byte attr = myAttr.lineSpacingType;
        switch (attr) {
            case 1:
                gap = size / 2.0F;
                break;
            case 2:
                gap = size;
                break;
            case 3:
                gap = Math.max(size, myAttr.lineSpacing) - size;
                break;
            case 4:
                gap = (myAttr.lineSpacing > 0.0F ? myAttr.lineSpacing : 1.0F) - size;
                break;
            case 5:
                if (myAttr.lineSpacing <= 0.0F) {
                    gap = size;
                } else {
                    gap = myAttr.lineSpacing * size - size;
                }
                break;
            default:
                gap = 0.0F;
                break;
        }
        if (gap > 0.0F) {
            if (myAttr.lineSpacingType == 3) {
                if (gap > height) {
                    if (pos == 0) {
                        setX(getX() + gap - height);
                        setLeftInset(getLeftInset() + gap - height);
                        setRightInset(getRightInset() + height);
                    } else {
                        setLeftInset(getLeftInset() + height);
                        setRightInset(getRightInset() + gap - height);
                    }
                } else if (pos == 0) {
                    setX(getX() + gap);
                    setLeftInset(getLeftInset() + gap);
                } else {
                    setRightInset(getRightInset() + gap);
                }
            } else if (pos == 0 ? ContentTypeUtil.isReversedFlow(getDocument().getContentType())
                    : !ContentTypeUtil.isReversedFlow(getDocument().getContentType())) {
                setX(getX() + gap);
                setLeftInset(getLeftInset() + gap);
            } else {
                setRightInset(getRightInset() + gap);
            }
        } else if (gap < 0.0F) {
            adjustInsets(myAttr, size, gap, pos);
        }
        if (myAttr.lineSpacingType != 4 && gap < height) {
            width += height;
        }
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    @Override
    public boolean checkBreakChars(char left, char right, int index, String fontName) {
        if (vertical && !emo.commonkit.font.FontNameUtil.isSymbolFont(fontName)) {
            if (left == '\0') {
                int prev = index - elemStartOffset - 1;
                if (prev >= 0) {
                    Document2 doc = getDocument();
                    left = doc.getChar(getStartOffset(doc) + prev);
                }
            }
            if (right == '\0') {
                Document2 doc = getDocument();
                if (getElemStart(doc) + index < getElemEnd(doc)) {
                    int next = index - elemStartOffset + 1;
                    right = doc.getChar(getStartOffset(doc) + next);
                } else {
                    right = ' ';
                }
            }
            if (emo.commonkit.font.FontNameUtil.isAdjustablePair(left, right)) { // choice: the twin simpletext LineView.shouldAdjustPair (same callers, same body) tests this pair
                return true;
            }
        }
        return false;
    }

    @Override
    public int getCompression(int x) {
        if (justifyInfo != null && !invalidated && justifyInfo.packed != null) {
            int cx = x - elemStartOffset;
            int count = justifyInfo.packed.length;
            for (int i = 0; i < count; i++) {
                if (cx == (justifyInfo.packed[i] & 0xffff)) {
                    return justifyInfo.packed[i];
                }
            }
        }
        return 0;
    }

    protected void justifyVertically(LayoutSettings set, ParagraphAttributes pAttr, CharAttributes myAttr, float space2,
            short pos) {
        float posY = this.posY;
        RunView run = fillVerticalRun(set, pAttr, myAttr, space2);
        float extra = 0.0F;
        if (run != null) {
            LayoutView cv = getParent();
            while (cv != null) {
                int type = cv.getType();
                cv = cv.getParent();
                if (type != 3) {
                    continue;
                }
                if (cv.getType() == 29) {
                    cv = null;
                } else {
                    cv = getParent();
                }
                break;
            }
            if (cv != null) {
                boolean leftToRight = false;
                byte textDirection = myAttr.direction;
                if (pos == 1 ? textDirection == 1 : textDirection == 0) {
                    leftToRight = true;
                }
                float off = this.posY;
                if (cv.getType() == 2) {
                    off += cv.getY();
                    cv = cv.getParent();
                }
                float limit = cv.getHeight() - 8.0F;
                if (!leftToRight) {
                    off = limit - off - height;
                }
                run.setMarkOffset(!(off > 0.0F) ? 0.0F : off);
            }
        }
        if (pos == 0) {
            LayoutView cView = getChildView();
            float bottomEdge = getHeight();
            for (; cView != null; cView = cView.getNextView()) {
                extra += cView.getLayoutSpan((byte) 1);
                cView.setY(bottomEdge - extra + cView.getTopInset());
            }
        }
        setTopInset(this.posY - posY);
    }

    public void setJustified(boolean justified) {
        this.justified = justified;
    }

    @Override
    public boolean isLine() {
        return true;
    }

    @Override
    public byte getLineType() {
        return 0;
    }

    @Override
    public int getCharFlags(int offset) {
        return 0;
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public float getExtraSpacing() {
        return 0.0F;
    }

    public void setElemStartOffset(int elemStartOffset) {
        this.elemStartOffset = elemStartOffset;
    }

    @Override
    public synchronized void deleteChild(LayoutView v, boolean modelUpdate) {
        super.deleteChild(v, modelUpdate);
    }

    @Override
    public synchronized void dispose() {
        LayoutView c = getChildView();
        super.dispose();
        elemStartOffset = 0;
        spanLength = 0;
        justifyInfo = null;
        ascent = 0.0F;
        prevFloatWidth = 0.0F;
        spaceAdvance = 0.0F;
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.dispose();
            this.decorator = null;
        }
        invalidated = false;
        justified = false;
        justifyMode = 0;
        setInsets(0.0F, 0.0F, 0.0F, 0.0F);
        vertical = false;
        LayoutView cv;
        for (; c != null; c = cv) {
            cv = c.getNextView();
            c.dispose();
        }
    }

    public float getSpaceAdvance() {
        return spaceAdvance;
    }

    public void setSpanEnd(int endOffset) {
        spanLength = endOffset - elemStartOffset;
    }

    @Override
    public Recyclable getBorder() {
        return null;
    }

    @Override
    public LayoutView getChildView(long offset, boolean isTail) {
        Document2 doc = getDocument();
        long areaEnd = doc.getAreaEndOffset(offset);
        LayoutView child = null;
        long endOffset = -1L;
        long startOffset = -1L;
        boolean searching = true;
        boolean loose = false;
        while (searching) {
            for (child = getChildView(); child != null; child = child.getNextView()) {
                long s = child.getStartOffset(doc);
                long e = child.getEndOffset(doc);
                if (s < offset && offset < e || s == offset && (!isTail || loose) || offset == e && (isTail || loose)) {
                    searching = false;
                    break;
                }
            }
            if (child == null) {
                if (!loose) {
                    loose = true;
                    continue;
                }
                if (endOffset == -1L) {
                    endOffset = getEndOffset(doc);
                    startOffset = getStartOffset(doc);
                    if (offset < startOffset || offset > endOffset || offset > areaEnd || offset == areaEnd && !isTail
                            || offset == startOffset && isTail || offset == endOffset && !isTail) {
                        return child;
                    }
                    if (offset == endOffset && isTail) {
                        offset -= 1L;
                    }
                    if (isTail) {
                        offset = doc.getLeafStartOffset(offset);
                        continue;
                    }
                } else {
                    if (offset < startOffset || offset > endOffset || offset > areaEnd || offset == areaEnd && !isTail
                            || offset == startOffset && isTail || offset == endOffset && !isTail) {
                        return child;
                    }
                    if (isTail) {
                        offset -= 1L;
                        offset = doc.getLeafStartOffset(offset);
                        continue;
                    }
                }
                offset = doc.getLeafEndOffset(offset);
            }
        }
        return child;
    }

    @Override
    public long getEndOffset(Document2 doc) {
        return getElement().getStartOffset(doc) + elemStartOffset + spanLength;
    }

    @Override
    public long getPosStepCoord(long offset, boolean next, boolean isTail, boolean[] rtn, boolean inclusive) {
        long pos;
        LayoutView child;
        if (offset >= 0L) {
            Document2 doc = getDocument();
            long areaEnd = doc.getAreaEndOffset(offset);
            child = null;
            pos = offset;
            long startOffset = -1L;
            long endOffset = -1L;
            boolean searching = true;
            while (searching) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long s = child.getStartOffset(doc);
                    long e = child.getEndOffset(doc);
                    if (s < pos && pos < e || s == pos && !isTail || pos == e && isTail) {
                        searching = false;
                        break;
                    }
                }
                if (child != null) {
                    continue;
                }
                if (endOffset == -1L) {
                    endOffset = getEndOffset(doc);
                    startOffset = getStartOffset(doc);
                    if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                            || pos == startOffset && isTail || pos == endOffset && !isTail) {
                        break;
                    }
                    if (pos == endOffset && isTail) {
                        pos -= 1L;
                    }
                    if (isTail) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                            || pos == startOffset && isTail || pos == endOffset && !isTail) {
                        break;
                    }
                    if (isTail) {
                        pos -= 1L;
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                }
                pos = doc.getLeafEndOffset(pos);
            }
        } else {
            child = (offset == -1L ? this.direction == 0 || this.direction == 2
                    : this.direction != 0 && this.direction != 2) ? getLastChild() : getChildView();
            pos = offset;
        }
        while (child != null) {
            offset = child.getPosStepCoord(pos, next, isTail, rtn, inclusive);
            if (offset >= 0L) {
                break;
            }
            short dir = this.direction;
            if (next) {
                child = dir != 0 && this.direction != 2 ? child.getPreView() : child.getNextView();
                pos = -2L;
                continue;
            }
            child = dir != 0 && this.direction != 2 ? child.getNextView() : child.getPreView();
            pos = -1L;
        }
        return offset;
    }

    @Override
    public long getPosStepOffset(long offset, boolean next, boolean isTail, boolean[] rtn, boolean inclusive) {
        Document2 doc = getDocument();
        if (offset == -1L) {
            rtn[0] = false;
            return getEndOffset(doc) - 1L;
        }
        if (offset == -2L) {
            if (spanLength == 1 && !inclusive) {
                rtn[0] = false;
                return getStartOffset(doc);
            }
            rtn[0] = true;
            return getStartOffset(doc) + 1L;
        }
        LayoutView child = null;
        long areaEnd = doc.getAreaEndOffset(offset);
        long pos = offset;
        long startOffset = -1L;
        long endOffset = -1L;
        boolean searching = true;
        while (searching) {
            for (child = getChildView(); child != null; child = child.getNextView()) {
                long s = child.getStartOffset(doc);
                long e = child.getEndOffset(doc);
                if (s < pos && pos < e || s == pos && !isTail || pos == e && isTail) {
                    searching = false;
                    break;
                }
            }
            if (child == null) {
                if (endOffset == -1L) {
                    endOffset = getEndOffset(doc);
                    startOffset = getStartOffset(doc);
                    if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                            || pos == startOffset && isTail || pos == endOffset && !isTail) {
                        break;
                    }
                    if (pos == endOffset && isTail) {
                        pos -= 1L;
                    }
                    if (isTail) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                            || pos == startOffset && isTail || pos == endOffset && !isTail) {
                        break;
                    }
                    if (isTail) {
                        pos -= 1L;
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                }
                pos = doc.getLeafEndOffset(pos);
            }
        }
        while (child != null) {
            offset = child.getPosStepOffset(pos, next, isTail, rtn, inclusive);
            if (offset >= 0L) {
                break;
            }
            if (next) {
                pos = child.getEndOffset(doc);
                isTail = false;
            } else {
                pos = child.getStartOffset(doc);
                isTail = true;
            }
            boolean seeking = true;
            while (seeking) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long s = child.getStartOffset(doc);
                    long e = child.getEndOffset(doc);
                    if (s < pos && pos < e || s == pos && !isTail || pos == e && isTail) {
                        seeking = false;
                        break;
                    }
                }
                if (child == null) {
                    if (endOffset == -1L) {
                        endOffset = getEndOffset(doc);
                        startOffset = getStartOffset(doc);
                        if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                                || pos == startOffset && isTail || pos == endOffset && !isTail) {
                            break;
                        }
                        if (pos == endOffset && isTail) {
                            pos -= 1L;
                        }
                        if (isTail) {
                            pos = doc.getLeafStartOffset(pos);
                            continue;
                        }
                    } else {
                        if (pos < startOffset || pos > endOffset || pos > areaEnd || pos == areaEnd && !isTail
                                || pos == startOffset && isTail || pos == endOffset && !isTail) {
                            break;
                        }
                        if (isTail) {
                            pos -= 1L;
                            pos = doc.getLeafStartOffset(pos);
                            continue;
                        }
                    }
                    pos = doc.getLeafEndOffset(pos);
                }
            }
        }
        return offset;
    }

    @Override
    public long getStartOffset(Document2 doc) {
        return getElement().getStartOffset(doc) + elemStartOffset;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        float right = w + x;
        float bottom = h + y;
        boolean horizontal;
        if (direction != 0 && this.direction != 1) {
            horizontal = false;
        } else {
            horizontal = true;
        }
        float left = posX - leftInset;
        float top = posY - topInset;
        float rightEdge = width + posX + rightInset;
        float bottomEdge = height + posY + bottomInset;
        return !horizontal && FloatUtil.lessOrEqual(left, right, 2) && FloatUtil.lessOrEqual(x, rightEdge, 2)
                || horizontal && FloatUtil.lessOrEqual(y, bottomEdge, 2) && FloatUtil.lessOrEqual(top, bottom, 2);
    }

    @Override
    public synchronized ViewBounds modelToView(long offset, boolean isTail, ViewBounds rect) {
        LayoutView child = getChildView(offset, isTail);
        if (child == null) {
            return rect;
        }
        ViewBounds result = child.modelToView(offset, isTail, rect);
        if (direction != 0 && direction != 1) {
            result.x = posX;
            result.y += posY;
            result.width = width;
        } else {
            result.x += posX;
            result.y = posY;
            result.height = height;
        }
        return result;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext alloc, float x, float y, float scale) {
        paintLine(canvas, g, alloc, x, y, scale, false);
    }

    @Override
    public String toString() {
        return "Line :{[" + elemStartOffset + "," + spanLength + "][(x,y,h,w)" + posX + "," + posY + "," + height + ","
                + width + "][(t,l,b,r)" + topInset + "," + leftInset + "," + bottomInset + "," + rightInset + "]}";
    }

    @Override
    public synchronized long viewToModel(float x, float y, boolean[] rtn, boolean isTailAffirmative) {
        float cx = x - posX;
        float cy = y - posY;
        float layoutWidth = this.width;
        float layoutHeight = this.height;
        float t = 0.0F;
        LayoutView rc;
        if (direction != 0 && this.direction != 1) {
            if (this.direction == 2) {
                if (cy <= 0.0F) {
                    rc = getChildView();
                } else if (!(cy > layoutHeight)) {
                    for (rc = getChildView(); rc != null; rc = rc.getNextView()) {
                        t += rc.getHeight() + rc.getTopInset() + rc.getBottomInset();
                        if (cy < t) {
                            break;
                        }
                    }
                } else {
                    rc = getLastChild();
                }
                if (rc == null) {
                    rc = getLastChild();
                }
            } else {
                if (cy <= 0.0F) {
                    rc = getLastChild();
                } else if (!(cy > layoutHeight)) {
                    for (rc = getChildView(); rc != null; rc = rc.getNextView()) {
                        layoutHeight -= rc.getHeight() + rc.getTopInset() + rc.getBottomInset();
                        if (cy >= layoutHeight) {
                            break;
                        }
                    }
                } else {
                    rc = getChildView();
                }
                if (rc == null) {
                    rc = getChildView();
                }
            }
        } else if (!(cx <= 0.0F)) {
            if (cx > layoutWidth) {
                rc = getLastChild();
            } else {
                for (rc = getChildView(); rc != null; rc = rc.getNextView()) {
                    t += rc.getWidth() + rc.getLeftInset() + rc.getRightInset();
                    if (cx < t) {
                        break;
                    }
                }
                if (rc == null) {
                    rc = getLastChild();
                }
            }
        } else {
            rc = getChildView();
        }
        if (rc == null) {
            return 0L;
        }
        return rc.viewToModel(cx, cy, rtn, isTailAffirmative);
    }
}
