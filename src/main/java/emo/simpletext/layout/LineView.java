package emo.simpletext.layout;

import android.graphics.Canvas;

import com.android.a.a.aa;
import com.android.a.a.ae;
import com.android.a.a.d_2;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.StyledView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.CompositeFont;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.CharUtil; // choice: the ss LineView twin puts CharUtil.isWordSeparator(c, flag) / !CharUtil.isCombining(c) in these slots
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.font.ScaledFontMetrics;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;
import emo.wp.layout.ViewUtil;
import emo.wp.border.ShadingRenderer;

import java.util.Vector;

public class LineView extends BaseElement implements TextLayoutEngine {

    private aa[] shadings;
    protected int startIndex;
    protected int length;
    protected float ascent;
    protected boolean spanning;
    protected boolean layoutDone;
    private float maxExtent;
    private float trailingSpace;
    private JustifyInfo justifyInfo;
    private boolean adjustSpacing;
    private KashidaRenderer decorator;
    private byte tabAlign;
    private float[] shadingBounds;
    private float savedAdjust = Float.MAX_VALUE;

    public LineView(Paragraph element) {
        this.element = element;
    }

    private float distributeWidth(Document2 doc, float avail, JustifyInfo info, byte vertical, CharAttributes charAttr) {
        long start = getStartOffset(doc);
        TextSegment text = doc.getText(start, getEndOffset(doc) - start);
        byte[] levels = FontNameUtil.getDistributeLevels(text.toCharArray());
        float pos = 0.0F;
        float major;
        if (levels != null) {
            int len = levels.length;
            int[] packed = new int[len];
            major = avail;
            int repeat = 0;
            for (int pass = 3; pass >= 0; pass--) {
                for (int i = len - 1; i >= 0; i--) {
                    if (levels[i] >> 2 == pass && (levels[i] & 3) != 0) {
                        LayoutView child = getChildView(i + start);
                        if (child != null) {
                            float used = ((StyledView) child).getAdjustedSpan(vertical, major);
                            if (!(used > 0.0F)) {
                                pass = -1;
                                break;
                            }
                            if (packed[i] == 0) {
                                packed[i] = i;
                                repeat++;
                                packed[i] |= (levels[i] & 3) << 16;
                            }
                            // the top byte counts how often this position received space
                            packed[i] += 16777216;
                            major -= used;
                        }
                    }
                }
                if (repeat > 0 && pass == 0 && major > 0.0F) {
                    pass = 4;
                }
            }
            if (repeat > 0) {
                int[] dest = new int[repeat];
                int pack = 0;
                for (int i = 0; i < len; i++) {
                    if (packed[i] != 0) {
                        dest[pack] = packed[i];
                        pack++;
                    }
                }
                info.packed = dest;
            }
        } else {
            major = avail;
        }
        if (info.packed != null) {
            LayoutView child = getChildView();
            if (vertical == 0) {
                for (; child != null; child = child.getNextView()) {
                    child.setX(pos);
                    pos += child.getLayoutSpan(vertical);
                }
                width += avail - major;
            } else {
                for (; child != null; child = child.getNextView()) {
                    child.setY(pos);
                    pos += child.getLayoutSpan(vertical);
                }
                height += avail - major;
            }
        }
        return major;
    }

    private void layoutHorizontalRow(LayoutContext context, ParagraphAttributes para, CharAttributes chars, short align) {
        Document2 doc = getDocument();
        StyledView child = (StyledView) getChildView();
        width = 0.0F;
        boolean reconcile = context.lineMode == 1;
        byte fontAlign = chars.fontAlign;
        float padl;
        if (fontAlign == 2 || fontAlign == 4) {
            float padTop = 0.0F;
            float padBottom = 0.0F;
            padl = 0.0F;
            while (child != null) {
                if (!child.isAdjustable()) { // choice: the flag updateChildFlags sets with setAdjustable just before this pass (layoutLine); no other run flag is set for it
                    if (child.getTextDirection() != 2 || child.getType() == 50 && !((TextRun) child).isPlaceholder()) {
                        width += child.getLayoutSpan((byte) 0);
                    }
                    child = (StyledView) child.getNextView();
                    continue;
                }
                if (child.getType() == 50) {
                    ((TextRun) child).scanSpaces(doc);
                }
                float branch;
                float descent;
                float fontHeight;
                if (child.getType() == 50 && reconcile && (child.getFlags() & 0x10) != 0) {
                    float[] elemYInsets = ((TextRun) child).getBaselineMetrics();
                    branch = elemYInsets[0];
                    descent = elemYInsets[1];
                    if (child.getTextDirection() == 1) {
                        descent = 0.0F;
                    }
                    fontHeight = branch + descent;
                } else {
                    fontHeight = child.getLineHeight(doc);
                    float jw;
                    if (reconcile && (child.getFlags() & 0x10) != 0) {
                        jw = child.getLeading();
                    } else {
                        jw = 0.0F;
                    }
                    branch = child.getAlignment(1) * fontHeight + 0.4F * jw;
                    descent = fontHeight + jw - branch;
                    if (jw != 0.0F) {
                        fontHeight = child.getFullHeight(doc);
                    }
                }
                width += child.getLayoutSpan((byte) 0);
                float yinset = child.getAdjustPosition();
                float topInset = child.getScale(true);
                float bottomInset = child.getScale(false);
                if (child.getType() != 22) {
                    padl = Math.max(padl, fontHeight + topInset + bottomInset);
                }
                float below = descent - yinset;
                float above = branch + yinset + topInset;
                if (above > padTop) {
                    padTop = above;
                }
                float belowTotal = below + bottomInset;
                if (belowTotal > padBottom) {
                    padBottom = belowTotal;
                }
                child = (StyledView) child.getNextView();
            }
            ascent = padTop;
            height = padBottom + padTop;
            LayoutView node = getChildView();
            while (true) {
                StyledView view = (StyledView) node;
                if (view == null) {
                    break;
                }
                view.setY(padTop - view.getLineHeight(doc) * view.getAlignment(1) - view.getAdjustPosition());
                node = view.getNextView();
            }
        } else {
            padl = 0.0F;
        }
        layoutHook(para, chars, padl, height, 0.0F);
    }

    private void updateChildFlags(ParagraphAttributes para, CharAttributes charAttr) {
        if (!(getChildView() instanceof StyledView)) {
            return;
        }
        StyledView child = (StyledView) getChildView();
        boolean hasIdeo = false;
        boolean hasCjkCase = false;
        boolean hasKanaCase = false;
        boolean hasEngCase = false;
        while (child != null) {
            byte cjkCase = child.getTextDirection();
            child = (StyledView) child.getNextView();
            if (cjkCase == 0) {
                child = (StyledView) getChildView();
                while (child != null) {
                    cjkCase = child.getTextDirection();
                    child.setAdjustable(cjkCase == 0 || cjkCase == 4);
                    child = (StyledView) child.getNextView();
                }
                return;
            } else if (cjkCase == 1) {
                hasIdeo = true;
            } else if (cjkCase == 2) {
                hasCjkCase = true;
            } else if (cjkCase == 3) {
                hasKanaCase = true;
            } else if (cjkCase == 4) {
                hasEngCase = true;
            }
        }

        if (hasIdeo && !hasCjkCase && !hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(true);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && hasCjkCase && !hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(true);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && !hasCjkCase && hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(true);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && !hasCjkCase && !hasKanaCase && hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(true);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (hasIdeo && hasCjkCase && !hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(child.getTextDirection() == 2);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (hasIdeo && !hasCjkCase && hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(child.getTextDirection() == 1);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (hasIdeo && !hasCjkCase && !hasKanaCase && hasEngCase) {
            byte lastCjkCase = 0;
            StyledView lastChild = null;
            child = (StyledView) getChildView();
            while (child != null) {
                byte currCjkCase = child.getTextDirection();
                child.setAdjustable(currCjkCase == 4);
                if (lastChild != null && currCjkCase == 4 && lastCjkCase == 1) {
                    lastChild.setAdjustable(true);
                }
                lastChild = child;
                lastCjkCase = currCjkCase;
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && hasCjkCase && hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(child.getTextDirection() == 2);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && hasCjkCase && !hasKanaCase && hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(child.getTextDirection() == 4 || charAttr.lineSpacingType != 3 && para.gridType == 0);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo && !hasCjkCase && hasKanaCase && hasEngCase) {
            StyledView lastChild = null;
            byte lastCjkCase = 0;
            child = (StyledView) getChildView();
            while (child != null) {
                byte currCjkCase = child.getTextDirection();
                child.setAdjustable(currCjkCase == 4);
                if (lastChild != null && currCjkCase == 4 && lastCjkCase == 3) {
                    lastChild.setAdjustable(true);
                }
                lastChild = child;
                lastCjkCase = currCjkCase;
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (hasIdeo && hasCjkCase && hasKanaCase && !hasEngCase) {
            child = (StyledView) getChildView();
            while (child != null) {
                child.setAdjustable(child.getTextDirection() == 2);
                child = (StyledView) child.getNextView();
            }
            return;
        }
        if (!hasIdeo || !hasCjkCase || hasKanaCase || !hasEngCase) {
            if (hasIdeo && !hasCjkCase && hasKanaCase && hasEngCase) {
                StyledView lastChild = null;
                byte lastCjkCase = 0;
                child = (StyledView) getChildView();
                while (child != null) {
                    byte currCjkCase = child.getTextDirection();
                    child.setAdjustable(currCjkCase == 4);
                    if (lastChild != null && currCjkCase == 4 && (lastCjkCase == 3 || lastCjkCase == 1)) {
                        lastChild.setAdjustable(true);
                    }
                    lastChild = child;
                    lastCjkCase = currCjkCase;
                    child = (StyledView) child.getNextView();
                }
                return;
            }
            if (!hasIdeo && hasCjkCase && hasKanaCase && hasEngCase) {
                StyledView lastChild = null;
                byte lastCjkCase = 0;
                boolean adjusted = false;
                child = (StyledView) getChildView();
                while (child != null) {
                    byte currCjkCase = child.getTextDirection();
                    child.setAdjustable(currCjkCase == 4);
                    if (lastChild != null && currCjkCase == 4 && lastCjkCase == 3 && charAttr.lineSpacingType != 3
                            && para.gridType == 0) {
                        lastChild.setAdjustable(true);
                        adjusted = true;
                    }
                    lastChild = child;
                    lastCjkCase = currCjkCase;
                    child = (StyledView) child.getNextView();
                }
                if (!adjusted && lastChild != null && lastCjkCase == 2 && charAttr.lineSpacingType != 3
                        && para.gridType == 0) {
                    lastChild.setAdjustable(true);
                }
            } else {
                if (!hasIdeo || !hasCjkCase || !hasKanaCase || !hasEngCase) {
                    return;
                }
                StyledView lastChild = null;
                byte lastCjkCase = 0;
                boolean adjusted = false;
                child = (StyledView) getChildView();
                while (child != null) {
                    byte currCjkCase = child.getTextDirection();
                    child.setAdjustable(currCjkCase == 4);
                    if (lastChild != null && currCjkCase == 4 && (lastCjkCase == 3 || lastCjkCase == 1)
                            && charAttr.lineSpacingType != 3 && para.gridType == 0) {
                        lastChild.setAdjustable(true);
                        adjusted = true;
                    }
                    lastChild = child;
                    lastCjkCase = currCjkCase;
                    child = (StyledView) child.getNextView();
                }
                if (!adjusted && lastChild != null && lastCjkCase == 2 && charAttr.lineSpacingType != 3
                        && para.gridType == 0) {
                    lastChild.setAdjustable(true);
                }
            }
        } else {
            StyledView lastChild = null;
            byte lastCjkCase = 0;
            boolean adjusted = false;
            child = (StyledView) getChildView();
            while (child != null) {
                byte currCjkCase = child.getTextDirection();
                child.setAdjustable(currCjkCase == 4);
                if (lastChild != null && currCjkCase == 4 && lastCjkCase == 1 && charAttr.lineSpacingType != 3
                        && para.gridType == 0) {
                    lastChild.setAdjustable(true);
                    adjusted = true;
                }
                lastChild = child;
                lastCjkCase = currCjkCase;
                child = (StyledView) child.getNextView();
            }
            if (!adjusted && lastChild != null && lastCjkCase == 2 && charAttr.lineSpacingType != 3
                    && para.gridType == 0) {
                lastChild.setAdjustable(true);
            }
        }
    }

    private void applyIndentShift(CharAttributes chars, float width, float indent, short align) {
        switch (chars.fontAlign) {
        default:
            break;
        case 0: // '\0'
            if (align == 0) {
                setRightInset(getRightInset() + indent);
            } else {
                setX(getX() + indent);
                setLeftInset(getLeftInset() + indent);
            }
            break;
        case 1: // '\001'
            indent /= 2.0F;
            setX(getX() + indent);
            setLeftInset(getLeftInset() + indent);
            setRightInset(getRightInset() + indent);
            break;
        case 2: // '\002'
        case 4: // '\004'
            float incre;
            if (savedAdjust == Float.MAX_VALUE) {
                incre = ascent * indent / width;
            } else {
                if (indent < 0.0F) {
                    savedAdjust = -savedAdjust;
                }
                incre = (indent - savedAdjust) * ascent / width + 0.4F * savedAdjust;
            }
            if (align == 0) {
                setX(getX() + incre);
                setLeftInset(getLeftInset() + incre);
                setRightInset(getRightInset() + indent - incre);
            } else {
                setX(getX() + indent - incre);
                setLeftInset(getLeftInset() + indent - incre);
                setRightInset(getRightInset() + incre);
            }
            break;
        case 3: // '\003'
            if (align == 0) {
                setX(getX() + indent);
                setLeftInset(getLeftInset() + indent);
            } else {
                setRightInset(getRightInset() + indent);
            }
            break;
        }
    }

    private boolean isSpecialNode(LayoutView view) {
        if (view == null) {
            return false;
        }
        int type = view.getType();
        if (type == 0) {
            return false;
        }
        return type == 19 || type == 22 || type == 13;
    }

    private StyledView breakLineHorizontal(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
            float avail) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        STAttrStyleManager mana = doc.getAttributeStyleManager();
        boolean rtl = charAttr.direction == 1; // choice: bidi-to-direction: the paragraph direction (-8, 1 right to left as RulerControl.setRightToLeft reads it) is what both fillParaAttrForView fillers write into CharAttributes, as direction; nothing writes bidi
        tabAlign = charAttr.alignment;
        KashidaRenderer decorator = this.decorator;
        float usedAll = (decorator != null ? decorator.getWidth() : 0.0F) + width;
        boolean invert = rtl && spanning;
        LayoutView cursor;
        if (invert) {
            cursor = getChildView();
        } else {
            cursor = getLastChild();
        }
        long end = length + start;
        TextSegment text = doc.getText(start, end - start);
        StyledView lineBreak;
        float majorSpace;
        int limit;
        if (!charAttr.noTrailingSpace) {
            // trailing blanks are measured from the line end backwards
            majorSpace = 0.0F;
            int spaceCount = 0;
            boolean onlySpaces = true;
            lineBreak = null;
            limit = -1;
            for (; cursor != null; cursor = invert ? cursor.getNextView() : cursor.getPreView()) {
                StyledView view = (StyledView) cursor;
                if (view.isRightToLeft() != rtl || isSpecialNode(cursor)) {
                    limit = -1;
                    break;
                }
                long viewStart = cursor.getStartOffset(doc);
                int viewLen = view.getLength();
                int is = (int) (text.begin + viewStart - start);
                limit = (int) (viewStart + viewLen - viewStart + is - 1L);
                float spaceWidth;
                float enWidth;
                float emWidth;
                float ideoWidth;
                if (cursor.getType() == 50) {
                    TextRun run = (TextRun) cursor;
                    spaceWidth = run.measureChar(adjustSpacing);
                    ideoWidth = run.getFont().measureCharWithFlags('\u3000', view.getCharStyle(), true, 0);
                    enWidth = run.getFont().measureCharWithFlags('\u2002', view.getCharStyle(), true, 0);
                    emWidth = run.getFont().measureCharWithFlags('\u2003', view.getCharStyle(), true, 0);
                } else {
                    ideoWidth = 0.0F;
                    emWidth = 0.0F;
                    enWidth = 0.0F;
                    spaceWidth = 0.0F;
                }
                for (; limit >= is; limit--) {
                    char ch = text.charAt(limit);
                    if (ch == ' ') {
                        spaceCount++;
                        if (spaceCount == 1 && cursor.getType() == 50) {
                            int removable = startIndex + limit - text.begin;
                            TextRun run = (TextRun) cursor;
                            majorSpace += run.measureChar(
                                    shouldAdjustPair('\0', '\0', removable, run.getFont().primaryFont.familyName));
                            continue;
                        }
                        majorSpace += spaceWidth;
                    } else if (ch == '\u2002') {
                        spaceCount++;
                        majorSpace += enWidth;
                    } else if (ch == '\u2003') {
                        spaceCount++;
                        majorSpace += emWidth;
                    } else if (ch == '\u3000') {
                        spaceCount++;
                        majorSpace += ideoWidth;
                    } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                        if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                            onlySpaces = false;
                            break;
                        }
                        spaceCount++;
                        lineBreak = view;
                    } else {
                        spaceCount++;
                        view.setMarkOffset(8.0F);
                    }
                }
                if (!onlySpaces) {
                    break;
                }
            }
        } else {
            lineBreak = null;
            limit = -1;
            majorSpace = 0.0F;
        }
        float trailing = trailingSpace = majorSpace + 0.0F;
        if (!rtl && charAttr.alignment == 0) {
            return lineBreak;
        }
        if (rtl) {
            x -= trailing;
            if (charAttr.alignment == 0) {
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
        }
        float freeSpace = avail - usedAll + majorSpace + 0.0F;
        if (freeSpace <= 0.0F) {
            return lineBreak;
        }
        byte align = tabAlign;
        if (align == 2) {
            x += freeSpace;
            justifyInfo = null;
        } else if (align != 1) {
            lastCheck: {
                if (align == 3) {
                    char last = text.last();
                    if (last != '\n' && last != '\r'
                            && (!context.treatVtAsBreak || last != '\u000b' && last != '\u000f' && last != '\f')) {
                        if (context.treatVtAsBreak || last != '\f') {
                            break lastCheck;
                        }
                        if (text.count > 2) {
                            char prev = text.charAt(text.begin + text.count - 2);
                            if (prev != '\n' && prev != '\r') {
                                break lastCheck;
                            }
                        }
                    }
                    if (findChildAt(doc, end, true) != null) {
                        if (rtl) {
                            x += freeSpace;
                        }
                        justifyInfo = null;
                        TextSegment.recycle(text);
                        return lineBreak;
                    }
                }
            }
            if (!(freeSpace < 3.0F)) {
                JustifyInfo info = justifyInfo;
                if (info == null) {
                    justifyInfo = new JustifyInfo();
                } else {
                    info.amountPerUnit = 0.0F;
                    justifyInfo.packed = null;
                    justifyInfo.indices = null;
                }
                if (spanning) {
                    if (context.charDistribute) {
                        freeSpace = distributeWidth(doc, freeSpace, justifyInfo, (byte) 0, charAttr);
                    }
                    if (freeSpace < 3.0F) {
                        TextSegment.recycle(text);
                        return lineBreak;
                    }
                }
                boolean center = tabAlign == 3;
                Vector<Integer> vector;
                if (spanning) {
                    vector = new Vector<>();
                } else {
                    vector = null;
                }
                boolean scanning = true;
                boolean firstChild = true;
                int elemCount = 0;
                long first = 0L;
                long last = 0L;
                while (cursor != null && scanning) {
                    long viewStart = cursor.getStartOffset(doc);
                    StyledView view = (StyledView) cursor;
                    long viewEnd = viewStart + view.getLength();
                    int is = (int) (text.begin + viewStart - start);
                    boolean spaceRTL = view.isRightToLeft();
                    if (isSpecialNode(cursor)) {
                        if (!firstChild) {
                            elemCount++;
                            if (spanning) {
                                if (invert && cursor.getNextView() == null) {
                                    elemCount--;
                                } else {
                                    vector.add(Integer.valueOf((int) (viewStart - start)));
                                }
                            } else {
                                first = viewStart;
                            }
                        } else {
                            if (invert) {
                                elemCount++;
                                vector.add(Integer.valueOf((int) (viewStart - start)));
                            }
                            last = viewStart - 1L;
                            firstChild = false;
                        }
                        cursor = invert ? cursor.getNextView() : cursor.getPreView();
                        continue;
                    }
                    if (!firstChild || firstChild && limit == -1) {
                        limit = (int) (viewEnd - viewStart + is - 1L);
                        if (!firstChild && invert && !view.isRightToLeft() && cursor.getNextView() == null) {
                            limit--;
                        }
                    }
                    if (firstChild) {
                        if ((!invert || view.isRightToLeft()) && text.charAt(limit) == '\t') {
                            break;
                        }
                        last = viewStart + limit - is;
                        firstChild = false;
                    }
                    boolean beforeSpecial = isSpecialNode(cursor.getNextView());
                    for (; limit >= is; limit--) {
                        char ch = text.charAt(limit);
                        if (ch == '\t') {
                            scanning = false;
                            break;
                        }
                        if (center && (beforeSpecial || FontNameUtil.isWordSeparator(ch)
                                || CharUtil.isWordSeparator(ch, spaceRTL))
                                || !center && !CharUtil.isCombining(ch)) {
                            elemCount++;
                            if (spanning) {
                                vector.add(Integer.valueOf((int) (viewStart + limit - is - start)));
                            } else {
                                first = viewStart + limit - is;
                            }
                            if (beforeSpecial) {
                                beforeSpecial = false;
                            }
                        }
                    }
                    cursor = invert ? cursor.getNextView() : cursor.getPreView();
                }
                if (elemCount <= 0) {
                    if (center) {
                        if (rtl) {
                            x += freeSpace;
                        }
                    } else {
                        freeSpace /= 2.0F;
                        x += freeSpace;
                    }
                    if (justifyInfo.packed == null) {
                        justifyInfo = null;
                    }
                } else {
                    if (spanning) {
                        int size = vector.size();
                        justifyInfo.indices = new int[size];
                        for (int i = 0; i < size; i++) {
                            justifyInfo.indices[i] = vector.get(i);
                        }
                        vector.clear();
                    } else {
                        justifyInfo.indices = new int[2];
                        justifyInfo.indices[0] = (int) (first - start);
                        justifyInfo.indices[1] = (int) (last - start);
                    }
                    justifyInfo.amountPerUnit = freeSpace / elemCount;
                    LayoutView child = getChildView();
                    if (center) {
                        boolean stop = false;
                        float offsetX = 0.0F;
                        while (child != null) {
                            if (stop) {
                                child.setX(offsetX + child.getLeftInset());
                                offsetX += child.getLayoutSpan((byte) 0);
                                child = child.getNextView();
                                continue;
                            }
                            long viewStart = child.getStartOffset(doc);
                            StyledView view = (StyledView) child;
                            long viewEnd = view.getLength() + viewStart;
                            boolean spaceRTL = view.isRightToLeft();
                            int is = (int) (text.begin + viewStart - start);
                            long rel = viewStart - start;
                            long is2 = is;
                            int as = (int) (is2 + viewEnd - viewStart);
                            long units = 0L;
                            while (is < as) {
                                if (!isSpecialNode(child)) {
                                    char ch = text.charAt(is);
                                    int index = (int) (is + rel - is2);
                                    boolean atEnd = ++is >= as && (isSpecialNode(child.getNextView())
                                            || mana.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0);
                                    if ((atEnd || FontNameUtil.isWordSeparator(ch)
                                            || CharUtil.isWordSeparator(ch, spaceRTL))
                                            && (!spanning && index >= justifyInfo.indices[0]
                                                    && index <= justifyInfo.indices[1]
                                                    || spanning && isJustifyIndex(index))) {
                                        units += 1L;
                                    }
                                    continue;
                                }
                                int index = (int) (is + rel - is2);
                                if (!spanning && index >= justifyInfo.indices[0] && index <= justifyInfo.indices[1]
                                        || spanning && isJustifyIndex(index)) {
                                    units += 1L;
                                }
                                break;
                            }
                            child.setX(offsetX + child.getLeftInset());
                            float extra = units * justifyInfo.amountPerUnit;
                            child.setWidth(child.getWidth() + extra);
                            offsetX += child.getLayoutSpan((byte) 0);
                            if (!spanning && rel + (viewEnd - viewStart) > justifyInfo.indices[1]) {
                                stop = true;
                            }
                            child = child.getNextView();
                        }
                    }
                    width += freeSpace;
                }
                TextSegment.recycle(text);
                return lineBreak;
            }
            justifyInfo = null;
        } else {
            x += freeSpace / 2.0F;
            justifyInfo = null;
        }
        TextSegment.recycle(text);
        return lineBreak;
    }

    private void layoutVerticalRow(LayoutContext context, ParagraphAttributes para, CharAttributes chars, short align) {
        Document2 doc = getDocument();
        StyledView child = (StyledView) getChildView();
        height = 0.0F;
        boolean reconcile = context.lineMode == 1;
        byte fontAlign = chars.fontAlign;
        if ((para.textDirection == 1 || para.textDirection == 5) && fontAlign == 4) { // the text flow (-362) that fillPageAttrForView writes
            fontAlign = 1;
        }
        float subScript;
        float maxRight;
        if (fontAlign != 1) {
            if (fontAlign != 2 && fontAlign != 4) {
                subScript = 0.0F;
                maxRight = 0.0F;
            } else {
                float padLeft = 0.0F;
                float padRight = 0.0F;
                subScript = 0.0F;
                maxRight = 0.0F;
                while (child != null) {
                    if (!child.isAdjustable()) {
                        if (child.getTextDirection() != 2 || child.getType() == 0 && !((TextRun) child).isPlaceholder()) {
                            height += child.getLayoutSpan((byte) 1);
                        }
                        child = (StyledView) child.getNextView();
                        continue;
                    }
                    if (child.getType() == 50) {
                        ((TextRun) child).scanSpaces(doc);
                    }
                    float branch;
                    float descent;
                    float fontHeight;
                    if (child.getType() == 50 && reconcile && (child.getFlags() & 0x10) != 0) {
                        float[] metrics = ((TextRun) child).getBaselineMetrics();
                        branch = metrics[0];
                        descent = metrics[1];
                        if (child.getTextDirection() == 1) {
                            descent = 0.0F;
                        }
                        fontHeight = branch + descent;
                    } else {
                        fontHeight = child.getLineHeight(doc);
                        float jw;
                        if (reconcile && (child.getFlags() & 0x10) != 0) {
                            jw = child.getLeading();
                        } else {
                            jw = 0.0F;
                        }
                        branch = child.getAlignment(1) * fontHeight + 0.4F * jw;
                        descent = fontHeight + jw - branch;
                        if (jw != 0.0F) {
                            fontHeight = child.getFullHeight(doc);
                        }
                    }
                    height += child.getLayoutSpan((byte) 1);
                    float xinset = child.getAdjustPosition();
                    float leftInset = child.getScale(true);
                    float rightInset = child.getScale(false);
                    if (child.getType() != 22) {
                        maxRight = Math.max(maxRight, fontHeight + leftInset + rightInset);
                    }
                    float rightPart = descent - xinset;
                    float leftVal = branch + xinset + leftInset;
                    if (leftVal > padLeft) {
                        padLeft = leftVal;
                    }
                    float rightVal = rightPart + rightInset;
                    if (rightVal > padRight) {
                        padRight = rightVal;
                    }
                    if (child.getCharStyle().size > 0) { // choice: the emphasis mark kind, as the twin ss LineView:982 reads it for the same h/3.6 room
                        subScript = Math.max(fontHeight / 3.6F, subScript);
                    }
                    child = (StyledView) child.getNextView();
                }
                ascent = padLeft;
                width = padRight + padLeft;
                StyledView view = (StyledView) getChildView();
                if (align == 0) {
                    for (; view != null; view = (StyledView) view.getNextView()) {
                        view.setX(padLeft - view.getLineHeight(doc) * view.getAlignment(1) - view.getAdjustPosition());
                    }
                } else {
                    for (; view != null; view = (StyledView) view.getNextView()) {
                        float offset = view.getLineHeight(doc) * view.getAlignment(1);
                        view.setX(width - (padLeft - offset - view.getAdjustPosition() + view.getLineHeight(doc)));
                    }
                }
            }
        } else {
            float padLeft = 0.0F;
            subScript = 0.0F;
            maxRight = 0.0F;
            boolean hasRubi = false;
            float padRight = 0.0F;
            for (; child != null; child = (StyledView) child.getNextView()) {
                if (!child.isAdjustable()) {
                    if (child.getTextDirection() != 2 || child.getType() == 0 && !((TextRun) child).isPlaceholder()) {
                        height += child.getLayoutSpan((byte) 1);
                    }
                } else {
                    if (child.getType() == 0) {
                        ((TextRun) child).scanSpaces(doc);
                    }
                    float fontHeight;
                    if (reconcile && (child.getFlags() & 0x10) != 0) {
                        fontHeight = child.getFullHeight(doc);
                    } else {
                        fontHeight = child.getLineHeight(doc);
                    }
                    height += child.getLayoutSpan((byte) 1);
                    float xinset = child.getAdjustPosition();
                    float leftInset = child.getScale(true);
                    float rightInset = child.getScale(false);
                    if (child.getType() != 22) {
                        maxRight = Math.max(maxRight, fontHeight + leftInset + rightInset);
                    }
                    float half = fontHeight / 2.0F;
                    float leftVal = leftInset + half + xinset;
                    float rightVal = half + rightInset - xinset;
                    if (leftVal > padLeft) {
                        padLeft = leftVal;
                    }
                    if (rightVal > padRight) {
                        padRight = rightVal;
                    }
                    int rubyLines = child.getCharStyle().size; // choice: as the twin ss LineView:1038 (emphasis > 1 sets the mark aside)
                    if (rubyLines > 0) {
                        hasRubi = rubyLines > 1;
                        subScript = Math.max(fontHeight / 3.6F, subScript);
                    }
                }
            }
            ascent = padLeft;
            width = padLeft + padRight;
            StyledView view = (StyledView) getChildView();
            if (align == 0) {
                for (; view != null; view = (StyledView) view.getNextView()) {
                    view.setX((hasRubi ? subScript + padLeft - view.getLineHeight(doc) / 2.0F
                            : padLeft - view.getLineHeight(doc) / 2.0F) - view.getAdjustPosition());
                }
            } else {
                for (; view != null; view = (StyledView) view.getNextView()) {
                    view.setX(width - ((hasRubi ? subScript + padLeft + view.getLineHeight(doc) / 2.0F
                            : view.getLineHeight(doc) / 2.0F + padLeft) - view.getAdjustPosition()));
                }
            }
        }
        alignHorizontal(para, chars, align, maxRight, width, subScript);
    }

    private StyledView breakLineVertical(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
            float avail) {
        Document2 doc = getDocument();
        long start = getStartOffset(doc);
        STAttrStyleManager mana = doc.getAttributeStyleManager();
        boolean rtl = charAttr.direction == 1; // choice: direction, the set name (see the first bidi-to-direction note in this class)
        boolean rightToLeftDir = direction == 2;
        tabAlign = charAttr.alignment;
        KashidaRenderer decorator = this.decorator;
        float usedSpace = (decorator != null ? decorator.getWidth() : 0.0F) + height;
        boolean invert = rtl && spanning;
        LayoutView cursor;
        if (invert) {
            cursor = getChildView();
        } else {
            cursor = getLastChild();
        }
        long end = length + start;
        TextSegment text = doc.getText(start, end - start);
        float majorSpace;
        StyledView lineBreak;
        int limit;
        scan: {
            stopSearch: {
                if (!charAttr.noTrailingSpace) {
                    int spaceCount = 0;
                    boolean onlySpaces = true;
                    majorSpace = 0.0F;
                    lineBreak = null;
                    limit = -1;
                    for (; cursor != null; cursor = invert ? cursor.getNextView() : cursor.getPreView()) {
                        StyledView view = (StyledView) cursor;
                        if (view.isRightToLeft() != rtl || isSpecialNode(cursor)) {
                            break stopSearch;
                        }
                        long viewStart = cursor.getStartOffset(doc);
                        long viewEnd = cursor.getEndOffset(doc);
                        int as = (int) (text.begin + viewStart - start);
                        limit = (int) (viewEnd - viewStart + as - 1L);
                        float spceWidth;
                        float emWidth;
                        float enWidth;
                        float ideoWidth;
                        if (cursor.getType() == 0) {
                            TextRun tr = (TextRun) cursor;
                            byte drawMode = tr.getPaintMode();
                            if ((byte) (drawMode >> 4) == 0 && (byte) (drawMode & 0xf) == 0
                                    && (cursor.getDirection() == 3 || cursor.getDirection() == 2)) {
                                spceWidth = tr.getLineHeight(doc);
                                emWidth = 0.0F;
                                enWidth = 0.0F;
                                ideoWidth = 0.0F;
                            } else {
                                spceWidth = tr.measureChar(adjustSpacing);
                                ideoWidth = tr.getFont().measureCharWithFlags('\u3000', view.getCharStyle(), true, 0);
                                enWidth = tr.getFont().measureCharWithFlags('\u2002', view.getCharStyle(), true, 0);
                                emWidth = tr.getFont().measureCharWithFlags('\u2003', view.getCharStyle(), true, 0);
                            }
                        } else {
                            emWidth = 0.0F;
                            enWidth = 0.0F;
                            ideoWidth = 0.0F;
                            spceWidth = 0.0F;
                        }
                        for (; limit >= as; limit--) {
                            char ch = text.charAt(limit);
                            if (ch == ' ') {
                                if (++spaceCount == 1 && cursor.getType() == 0) {
                                    int start_0 = startIndex + limit - text.begin;
                                    TextRun textRun = (TextRun) cursor;
                                    majorSpace += textRun.measureChar(shouldAdjustPair('\0', '\0', start_0,
                                            textRun.getFont().primaryFont.familyName));
                                } else {
                                    majorSpace += spceWidth;
                                }
                            } else if (ch == '\u2002') {
                                spaceCount++;
                                majorSpace += enWidth;
                            } else if (ch == '\u2003') {
                                spaceCount++;
                                majorSpace += emWidth;
                            } else if (ch == '\u3000') {
                                spaceCount++;
                                majorSpace += ideoWidth;
                            } else if (ch != '\u000b' && ch != '\n' && ch != '\r') {
                                if (ch != '\f' && ch != '\u000e' && ch != '\u000f') {
                                    onlySpaces = false;
                                    break;
                                }
                                spaceCount++;
                                lineBreak = view;
                            } else {
                                spaceCount++;
                                view.setMarkOffset(8.0F);
                            }
                        }
                        if (!onlySpaces) {
                            break;
                        }
                    }
                    break scan;
                }
                majorSpace = 0.0F;
                lineBreak = null;
            }
            limit = -1;
        }
        float trailing = majorSpace + 0.0F;
        trailingSpace = trailing;
        if (rightToLeftDir) {
            if (!rtl && charAttr.alignment == 0) {
                return lineBreak;
            }
            if (rtl && charAttr.alignment == 2) {
                setY(avail - height);
                return lineBreak;
            }
        } else if (!rtl) {
            setY(avail - height);
            if (charAttr.alignment == 0) {
                return lineBreak;
            }
        } else {
            setY(getTopInset());
            if (charAttr.alignment == 2) {
                return lineBreak;
            }
        }
        float freeSpace;
        if (rightToLeftDir) {
            byte align = tabAlign;
            if (align == 0) {
                y = -trailing;
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            freeSpace = avail - usedSpace + majorSpace + 0.0F;
            if (freeSpace <= 0.0F) {
                return lineBreak;
            }
            if (align == 2) {
                y += freeSpace;
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            if (align == 1) {
                if (!rtl) {
                    y += freeSpace / 2.0F;
                } else {
                    y = freeSpace / 2.0F - trailing;
                }
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            if (rtl) {
                y = -trailing;
            }
            lastCheck: {
                if (tabAlign == 3) {
                    char last = text.last();
                    if (last != '\n' && last != '\r' && last != '\u000b' && last != '\u000f' && last != '\f') {
                        if (last != '\f') {
                            break lastCheck;
                        }
                        if (text.count > 2) {
                            char prev = text.charAt(text.begin + text.count - 2);
                            if (prev != '\n' && prev != '\r') {
                                break lastCheck;
                            }
                        }
                    }
                    if (findChildAt(doc, end, true) != null) {
                        if (rtl) {
                            y = avail - height;
                        }
                        justifyInfo = null;
                        TextSegment.recycle(text);
                        return lineBreak;
                    }
                }
            }
        } else {
            byte align = tabAlign;
            if (align == 2) {
                y = -trailing;
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            freeSpace = avail - usedSpace + majorSpace + 0.0F;
            if (freeSpace <= 0.0F) {
                return lineBreak;
            }
            if (align == 0) {
                y += freeSpace;
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            if (align == 1) {
                if (rtl) {
                    y += freeSpace / 2.0F;
                } else {
                    y = freeSpace / 2.0F - trailing;
                }
                justifyInfo = null;
                TextSegment.recycle(text);
                return lineBreak;
            }
            if (!rtl) {
                y = -trailing;
            }
            lastCheck: {
                if (tabAlign == 3) {
                    char last = text.last();
                    if (last != '\n' && last != '\r' && last != '\u000b' && last != '\u000f' && last != '\f') {
                        if (last != '\f') {
                            break lastCheck;
                        }
                        if (text.count > 2) {
                            char prev = text.charAt(text.begin + text.count - 2);
                            if (prev != '\n' && prev != '\r') {
                                break lastCheck;
                            }
                        }
                    }
                    if (findChildAt(doc, end, true) != null) {
                        if (!rtl) {
                            y = avail - height;
                        }
                        justifyInfo = null;
                        TextSegment.recycle(text);
                        return lineBreak;
                    }
                }
            }
        }
        if (freeSpace < 3.0F) {
            justifyInfo = null;
            TextSegment.recycle(text);
            return lineBreak;
        }
        JustifyInfo info = justifyInfo;
        if (info == null) {
            justifyInfo = new JustifyInfo();
        } else {
            info.amountPerUnit = 0.0F;
            justifyInfo.packed = null;
            justifyInfo.indices = null;
        }
        if (spanning) {
            if (context.charDistribute) {
                freeSpace = distributeWidth(doc, freeSpace, justifyInfo, (byte) 1, charAttr);
            }
            if (freeSpace < 3.0F) {
                TextSegment.recycle(text);
                return lineBreak;
            }
        }
        boolean center = tabAlign == 3;
        Vector<Integer> vector;
        if (spanning) {
            vector = new Vector<>();
        } else {
            vector = null;
        }
        boolean scanning = true;
        boolean firstChild = true;
        int elemCount = 0;
        long first = 0L;
        long last = 0L;
        while (cursor != null && scanning) {
            long viewStart = cursor.getStartOffset(doc);
            long viewEnd = cursor.getEndOffset(doc);
            int is = (int) (text.begin + viewStart - start);
            StyledView view = (StyledView) cursor;
            boolean spaceRTL = view.isRightToLeft();
            if (isSpecialNode(cursor)) {
                if (!firstChild) {
                    elemCount++;
                    if (spanning) {
                        if (invert && cursor.getNextView() == null) {
                            elemCount--;
                        } else {
                            vector.add(Integer.valueOf((int) (viewStart - start)));
                        }
                    } else {
                        first = viewStart;
                    }
                } else {
                    if (invert) {
                        elemCount++;
                        vector.add(Integer.valueOf((int) (viewStart - start)));
                    }
                    last = viewStart - 1L;
                    firstChild = false;
                }
                cursor = invert ? cursor.getNextView() : cursor.getPreView();
                continue;
            }
            if (!firstChild || firstChild && limit == -1) {
                limit = (int) (viewEnd - viewStart + is - 1L);
                if (!firstChild && invert && !view.isRightToLeft() && cursor.getNextView() == null) {
                    limit--;
                }
            }
            if (firstChild) {
                if ((!invert || view.isRightToLeft()) && text.charAt(limit) == '\t') {
                    break;
                }
                last = viewStart + limit - is;
                firstChild = false;
            }
            boolean beforeSpecial = isSpecialNode(cursor.getNextView());
            for (; limit >= is; limit--) {
                char ch = text.charAt(limit);
                if (ch == '\t') {
                    scanning = false;
                    break;
                }
                if (center && (beforeSpecial || FontNameUtil.isWordSeparator(ch)
                        || CharUtil.isWordSeparator(ch, spaceRTL))
                        || !center && !CharUtil.isCombining(ch)) {
                    elemCount++;
                    if (spanning) {
                        vector.add(Integer.valueOf((int) (viewStart + limit - is - start)));
                    } else {
                        first = viewStart + limit - is;
                    }
                    if (beforeSpecial) {
                        beforeSpecial = false;
                    }
                }
            }
            cursor = invert ? cursor.getNextView() : cursor.getPreView();
        }
        if (elemCount <= 0) {
            if (center) {
                if (rtl && rightToLeftDir || !rtl && !rightToLeftDir) {
                    y = y + freeSpace;
                }
            } else {
                y = y + freeSpace / 2.0F;
            }
            if (justifyInfo.packed == null) {
                justifyInfo = null;
            }
        } else {
            if (spanning) {
                int size = vector.size();
                justifyInfo.indices = new int[size];
                for (int j = 0; j < size; j++) {
                    justifyInfo.indices[j] = vector.get(j);
                }
                vector.clear();
            } else {
                justifyInfo.indices = new int[2];
                justifyInfo.indices[0] = (int) (first - start);
                justifyInfo.indices[1] = (int) (last - start);
            }
            justifyInfo.amountPerUnit = freeSpace / elemCount;
            LayoutView child = getChildView();
            if (center) {
                boolean stop = false;
                float offsetY = 0.0F;
                while (child != null) {
                    if (stop) {
                        child.setY(child.getTopInset() + offsetY);
                        offsetY += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int is = (int) (text.begin + viewStart - start);
                    boolean spaceRTL = ((StyledView) child).isRightToLeft();
                    long rel = viewStart - start;
                    long viewLen = viewEnd - viewStart;
                    long is2 = is;
                    int as = (int) (viewLen + is2);
                    long units = 0L;
                    while (is < as) {
                        if (!isSpecialNode(child)) {
                            char ch = text.charAt(is);
                            int index = (int) (is + rel - is2);
                            boolean atEnd = ++is >= as && (isSpecialNode(child.getNextView())
                                    || mana.getTextAdjustWidth(doc.getLeaf(viewEnd)) > 0);
                            if ((atEnd || FontNameUtil.isWordSeparator(ch) || CharUtil.isWordSeparator(ch, spaceRTL))
                                    && (!spanning && index >= justifyInfo.indices[0]
                                            && index <= justifyInfo.indices[1]
                                            || spanning && isJustifyIndex(index))) {
                                units += 1L;
                            }
                            continue;
                        }
                        int index = (int) (is + rel - is2);
                        if (!spanning && index >= justifyInfo.indices[0] && index <= justifyInfo.indices[1]
                                || spanning && isJustifyIndex(index)) {
                            units += 1L;
                        }
                        break;
                    }
                    child.setY(offsetY + child.getTopInset());
                    float extra = units * justifyInfo.amountPerUnit;
                    if (!rightToLeftDir && child.getType() == 22) {
                        child.setTopInset(extra);
                    } else {
                        child.setHeight(child.getHeight() + extra);
                    }
                    offsetY += child.getLayoutSpan((byte) 1);
                    if (!spanning && rel + viewLen > justifyInfo.indices[1]) {
                        stop = true;
                    }
                    child = child.getNextView();
                }
            } else {
                float offsetY = 0.0F;
                boolean stop = false;
                while (child != null) {
                    ((StyledView) child).isRightToLeft();
                    if (stop) {
                        child.setY(child.getTopInset() + offsetY);
                        offsetY += child.getLayoutSpan((byte) 1);
                        child = child.getNextView();
                        continue;
                    }
                    long viewStart = child.getStartOffset(doc);
                    long viewEnd = child.getEndOffset(doc);
                    int is = (int) (text.begin + viewStart - start);
                    child.setY(child.getTopInset() + offsetY);
                    long units;
                    if (spanning) {
                        long is2 = is;
                        int as = (int) (viewEnd - viewStart + is2);
                        units = 0L;
                        for (; is < as; is++) {
                            text.charAt(is);
                            if (isJustifyIndex((int) (is + viewStart - is2 - start))) {
                                units += 1L;
                                if (isSpecialNode(child)) {
                                    break;
                                }
                            }
                        }
                    } else {
                        long rel = viewStart - start;
                        viewEnd -= start;
                        if (viewEnd > justifyInfo.indices[0] && rel <= justifyInfo.indices[1]) {
                            if (isSpecialNode(child)) {
                                units = 1L;
                            } else {
                                units = Math.min(justifyInfo.indices[1] + 1, viewEnd)
                                        - Math.max(justifyInfo.indices[0], rel);
                            }
                        } else {
                            units = 0L;
                        }
                    }
                    float extra = units * justifyInfo.amountPerUnit;
                    child.setHeight(child.getHeight() + extra);
                    offsetY += child.getLayoutSpan((byte) 1);
                    if (!spanning && viewEnd >= justifyInfo.indices[1] + 1) {
                        stop = true;
                    }
                    child = child.getNextView();
                }
            }
            height += freeSpace;
        }
        TextSegment.recycle(text);
        return lineBreak;
    }

    private void updateDecorator() {
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.setLocation(decorator.getX(), y + getChildView().getY());
        }
    }

    private boolean isJustifyIndex(int offset) {
        JustifyInfo info = justifyInfo;
        if (info != null && info.indices != null) {
            int count = justifyInfo.indices.length;
            for (int i = 0; i < count; i++) {
                if (justifyInfo.indices[i] == offset) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public float getCharSpacing(int wOffset) {
        if (justifyInfo != null && !invalidated && justifyInfo.indices != null) {
            int offset = wOffset - startIndex;
            if (spanning && isJustifyIndex(offset)
                    || !spanning && offset >= justifyInfo.indices[0] && offset <= justifyInfo.indices[1]) {
                return justifyInfo.amountPerUnit;
            }
        }
        return 0.0F;
    }

    @Override
    public float getKerning(int wOffset, char ch, char nch, CharStyle cstyle, ScaledFontMetrics font,
            boolean spaceRTL) {
        if (spaceRTL) {
            return 0.0F;
        }
        if (font.fontSpec.noKerning) {
            return 0.0F;
        }
        return FontFileParseKit.getKerning(font.familyName, font.style, font.fontSize, ch, nch);
    }

    @Override
    public float getExtraWidth(long offset, float width, LayoutContext context, CharAttributes cattr, Document2 doc) {
        return 0.0F;
    }

    @Override
    public byte getTabAlign() { // choice: the type TextLayoutEngine and its other implementers (wp LineView, wp TextRun) give, and the byte field tabAlign
        return tabAlign;
    }

    @Override
    public byte getGridType() { // choice: simple text (shapes, cells) lays out without a document grid
        return 0;
    }

    @Override
    public float getGridPitch() { // choice: no document grid, so no grid pitch (see getGridType)
        return 0.0F;
    }

    public LayoutView findChildAt(Document2 doc, long offset, boolean spaceRTL) {
        LayoutView child;
        for (child = getChildView(); child != null; child = child.getNextView()) {
            long childStart = child.getStartOffset(doc);
            long childEnd = child.getEndOffset(doc);
            if (childStart < offset && offset < childEnd || childStart == offset && !spaceRTL
                    || offset == childEnd && spaceRTL) {
                break;
            }
        }
        return child;
    }

    protected void updateShadings(float posX, float posY) {
        LayoutView v = getChildView();
        int index = 0;
        int shadingCount = 0;
        for (; v != null; v = v.getNextView()) {
            if (v.getShading() != null) {
                shadingCount++;
            }
        }
        shadings = new aa[shadingCount];
        shadingBounds = new float[shadingCount * 4];
        v = getChildView();
        LayoutView p = getParent();
        RootView root = getRoot();
        LayoutContext cfg;
        if (root != null) {
            cfg = root.getLayoutContext();
        } else {
            cfg = null;
        }
        boolean autoCut = cfg == null || cfg.autoCut;
        for (; v != null; v = v.getNextView()) {
            aa shading = v.getShading();
            if (shading == null) {
                continue;
            }
            float padLeft;
            float padTop;
            float padRight;
            float padBottom;
            if (v.getBorder() != null) {
                ManagedBorderBox box = (ManagedBorderBox) v.getBorder();
                padLeft = box.getLeftExtent() + 0.0F;
                padTop = box.getTopExtent() + 0.0F;
                padRight = box.getLeftExtent() + box.getRightExtent() + 0.0F;
                padBottom = box.getTopExtent() + box.getBottomExtent() + 0.0F;
            } else {
                padLeft = 0.0F;
                padTop = 0.0F;
                padRight = 0.0F;
                padBottom = 0.0F;
            }
            int base = index * 4;
            if (v.getDirection() != 0 && v.getDirection() != 1) {
                if (v.getDirection() == 2 || v.getDirection() == 3) {
                    shadings[index] = shading;
                    float offsetInLineY = v.getTopInset();
                    shadingBounds[base] = padLeft;
                    shadingBounds[base + 1] = v.getY() + padTop - offsetInLineY;
                    shadingBounds[base + 2] = width - padRight + 0.25F;
                    shadingBounds[base + 3] = v.getHeight() - padBottom + offsetInLineY + v.getBottomInset();
                }
            } else {
                shadings[index] = shading;
                float offsetInLineX = v.getLeftInset();
                shadingBounds[base] = v.getX() + padLeft - offsetInLineX;
                shadingBounds[base + 1] = padTop;
                shadingBounds[base + 2] = v.getWidth() - padRight + offsetInLineX + v.getRightInset();
                shadingBounds[base + 3] = height - padBottom + 0.25F;
            }
            if (getDirection() != 0 && getDirection() != 1) {
                if (getDirection() == 2) {
                    float shadingMaxHeight = getHeight();
                    if (autoCut) {
                        float pageHeight;
                        if (p != null && p.getType() == 2) {
                            pageHeight = maxExtent;
                            if (pageHeight <= 0.0F) {
                                pageHeight = p.getParent().getHeight() - p.getY();
                            }
                        } else {
                            pageHeight = p.getHeight();
                        }
                        if (getY() + shadingMaxHeight > pageHeight) {
                            float reserved = getType() == 1 ? getTrailingSpace() : 0.0F;
                            shadingMaxHeight = Math.max(pageHeight, shadingMaxHeight + getY() - reserved) - getY();
                        }
                    } else if (getType() == 1) {
                        shadingMaxHeight -= getTrailingSpace();
                    }
                    if (shadingBounds[base + 1] + shadingBounds[base + 3] > shadingMaxHeight) {
                        float pushOut = shadingBounds[base + 1] + shadingBounds[base + 3] - shadingMaxHeight;
                        shadingBounds[base + 3] = shadingMaxHeight - shadingBounds[base + 1];
                        shadingBounds[base + 3] += ViewUtil.adjustShadingExtent(p, v, direction, null, pushOut);
                        shadingBounds[base + 3] -= padBottom;
                        if (shadingBounds[base + 3] < 2.0F) {
                            shadingBounds[base + 3] = 0.0F;
                        }
                    }
                } else if (autoCut) {
                    if (shadingBounds[base + 1] + getY() < 0.0F) {
                        float pushOut = Math.abs(shadingBounds[base + 1] + getY());
                        shadingBounds[base + 1] -= getY();
                        shadingBounds[base + 3] += getY();
                        float adjust = ViewUtil.adjustShadingExtent(p, v, direction, null, pushOut);
                        shadingBounds[base + 1] -= adjust;
                        shadingBounds[base + 3] += adjust;
                        if (shadingBounds[base + 3] < 2.0F) {
                            shadingBounds[base + 3] = 0.0F;
                        }
                    }
                } else if (getType() == 1) {
                    float reserved = getTrailingSpace();
                    if (shadingBounds[base + 1] < reserved) {
                        float pushOut = reserved - shadingBounds[base + 1];
                        shadingBounds[base + 3] -= reserved - shadingBounds[base + 1];
                        shadingBounds[base + 1] = reserved;
                        float adjust = ViewUtil.adjustShadingExtent(p, v, direction, null, pushOut);
                        shadingBounds[base + 1] -= adjust;
                        shadingBounds[base + 3] += adjust;
                    }
                }
            } else {
                float shadingMaxWidth = getWidth();
                if (autoCut) {
                    float pageWidth;
                    if (p != null && p.getType() == 2) {
                        pageWidth = maxExtent;
                        if (pageWidth <= 0.0F) {
                            pageWidth = p.getParent().getWidth() - p.getX();
                        }
                    } else {
                        pageWidth = p.getWidth();
                    }
                    if (getX() + shadingMaxWidth > pageWidth) {
                        float reserved = getType() == 1 ? getTrailingSpace() : 0.0F;
                        shadingMaxWidth = Math.max(pageWidth, shadingMaxWidth + getX() - reserved) - getX();
                    }
                } else if (getType() == 1) {
                    shadingMaxWidth -= getTrailingSpace();
                }
                if (shadingBounds[base] + shadingBounds[base + 2] > shadingMaxWidth) {
                    float pushOut = shadingBounds[base] + shadingBounds[base + 2] - shadingMaxWidth;
                    shadingBounds[base + 2] = shadingMaxWidth - shadingBounds[base];
                    shadingBounds[base + 2] += ViewUtil.adjustShadingExtent(p, v, direction, null, pushOut);
                    shadingBounds[base + 2] -= padRight;
                    if (shadingBounds[base + 2] < 2.0F) {
                        shadingBounds[base + 2] = 0.0F;
                    }
                }
            }
            index++;
        }
    }

    protected void paintShadings(Canvas canvas, FontGraphics g, float posX, float posY, float pixelsPerPoint) {
        for (int i = 0; i < shadings.length; i++) {
            float x = shadingBounds[i * 4] + posX + this.x;
            float y = shadingBounds[i * 4 + 1] + posY + this.y;
            ShadingRenderer.drawShading(canvas, g, x, y, shadingBounds[i * 4 + 2], shadingBounds[i * 4 + 3],
                    pixelsPerPoint, shadings[i]);
        }
    }

    @Override
    public void paintLeader(Canvas canvas, FontGraphics g, float posX, float posY, int wOffset, byte type, short dir,
            byte mode, float pixelsPerPoint) {}

    public synchronized void paintLine(Canvas canvas, FontGraphics g, PaintContext d1, float posX, float posY,
            float pixelsPerPoint, boolean paintLeader) {
        if (invalidated) {
            return;
        }
        Document2 doc = getDocument();
        if (doc == null) {
            return;
        }
        Object key = d_2.a(g);
        ae clipRect = g.getClipBounds();
        if (!layoutDone) {
            updateShadings(this.x, this.y);
        }
        long elemStart = getStartOffset(doc);
        long elemEnd = getEndOffset(doc);
        LayoutView view = getParent();
        if (direction != 0 && direction != 1) {
            if (leftInset < 0.0F || rightInset < 0.0F) {
                float vaNew = getLayoutLocation((byte) 0);
                boolean atStart = elemStart == getElemStart(doc);
                boolean atEnd = elemEnd >= getElemEnd(doc);
                float limitLeft = atStart && direction == 3 || atEnd && direction == 2 ? view.getLeftInset() : 0.0F;
                float limitRight = atStart && direction == 2 || atEnd && direction == 3 ? view.getRightInset() : 0.0F;
                float lineX = posX + vaNew;
                int clipX = (int) ((lineX - limitLeft) * pixelsPerPoint);
                g.clipRect(clipX - 1, clipRect.b,
                        (int) ((lineX + getLayoutSpan((byte) 0) + limitRight) * pixelsPerPoint) - clipX + 2, clipRect.d);
            }
            if (maxExtent > 0.0F) {
                if (direction == 2) {
                    g.clipRect(clipRect.a, clipRect.b, clipRect.c,
                            (int) ((posY + this.y - getTopInset() + maxExtent) * pixelsPerPoint) - clipRect.b);
                } else {
                    g.clipRect(clipRect.a,
                            (int) ((posY + this.y + getLayoutSpan((byte) 1) - maxExtent) * pixelsPerPoint),
                            clipRect.c, (int) maxExtent);
                }
            }
        } else {
            if (topInset < 0.0F || bottomInset < 0.0F) {
                float vaNew = getLayoutLocation((byte) 1);
                float limitTop = elemStart == getElemStart(doc) ? view.getTopInset() : 0.0F;
                float limitBottom = elemEnd >= getElemEnd(doc) ? view.getBottomInset() : 0.0F;
                int clipLeft = clipRect.a;
                float lineY = posY + vaNew;
                int clipY = (int) ((lineY - limitTop) * pixelsPerPoint);
                g.clipRect(clipLeft, clipY - 1, clipRect.c,
                        (int) ((lineY + getLayoutSpan((byte) 1) + limitBottom) * pixelsPerPoint) - clipY + 2);
            }
            if (maxExtent > 0.0F) {
                g.clipRect(clipRect.a, clipRect.b,
                        (int) ((posX + this.x - getLeftInset() + maxExtent) * pixelsPerPoint) - clipRect.a,
                        clipRect.d);
            }
        }
        paintShadings(canvas, g, posX, posY, pixelsPerPoint);
        super.paint(canvas, g, d1, posX, posY, pixelsPerPoint);
        float vaNew = getLayoutLocation((byte) 0);
        ViewBounds viewBounds = ViewBounds.obtain();
        viewBounds.x = (int) vaNew;
        viewBounds.width = (int) (getLayoutSpan((byte) 0) + vaNew) - viewBounds.x;
        float vaNewY = getLayoutLocation((byte) 1);
        viewBounds.y = (int) vaNewY;
        viewBounds.height = (int) (getLayoutSpan((byte) 1) + vaNewY) - viewBounds.y;
        if (getContainer() != null) {
            ((STWord) getContainer()).getHighlighter().paintRange(g, elemStart, elemEnd, viewBounds, this, posX,
                    posY, pixelsPerPoint);
        }
        viewBounds.recycle();
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.paint(canvas, g, posX, posY, pixelsPerPoint);
        }
        d_2.a(g, key);
    }

    public void computeUnderlineMetrics(Document2 doc, LayoutView from, LayoutView to) {
        if (from == null) {
            return;
        }
        StyledView firstView = (StyledView) from;
        CharStyle firstStyle = firstView.getCharStyle();
        CompositeFont firstFont = firstView.getFont();
        short parentDirection = getParent().getDirection();
        boolean placeholder = false;
        float weightSum = 0.0F;
        boolean checkRatio = true;
        float maxExtra = 0.0F;
        float spanSum = 0.0F;
        float maxOffset = 0.0F;
        boolean hasNormal = false;
        boolean superscript = false;
        boolean unshifted = false;
        boolean shifted = false;
        float scriptScale = 1.0F;
        boolean flipped = false;
        for (LayoutView node = from; node != null; node = node.getNextView()) {
            StyledView view = (StyledView) node;
            if (view.getType() == 0) {
                placeholder = ((TextRun) view).isPlaceholder();
            }
            CharStyle style = view.getCharStyle();
            CompositeFont font = view.getFont();
            int fontStyle = font.primaryFont.style;
            float baseSize = firstFont.primaryFont.fontSize;
            float span = node.getLayoutSpan((byte) 0);
            superscript = style.strikeMode == 1;
            boolean subscript = style.strikeMode == 2;
            shifted = style.charPosition > 0.0F;
            float weightScale;
            if (style.strikeMode == 0) {
                weightScale = 1.0F;
                hasNormal = true;
            } else {
                weightScale = font.primaryFont.fontSize < 50.0F ? 0.5F : 1.0F;
            }
            float offsetScale = subscript ? 2.0F : 1.0F;
            if (style.charPosition == 0.0F) {
                unshifted = true;
            }
            if (style.underline > 1 && !placeholder) {
                float weight = font.getStrokeWeight(style);
                float descent = font.getDescent(style);
                weightSum += weight * span * weightScale;
                if (descent > weight * 0.24F) {
                    descent /= 2.0F;
                }
                maxOffset = Math.max(maxOffset, descent * offsetScale);
                spanSum += span;
            }
            maxExtra = Math.max(maxExtra, view.getLeading());
            float ratio = font.getDescent(style) * 16.0F / baseSize;
            if (ratio > 1.1359F && ratio < 1.1361F && checkRatio) {
                maxExtra *= 1.7F;
                checkRatio = false;
            }
            if (style.strikeMode == 1) {
                if (view.getType() == 0) {
                    flipped ^= ((TextRun) view).hasEastAsianChar();
                }
                scriptScale = Math.min(FontFileParseKit.getScriptData(font.secondaryFont.familyName, fontStyle)[3],
                        FontFileParseKit.getScriptData(font.primaryFont.familyName, fontStyle)[3]);
            }
            if (node.equals(to)) {
                break;
            }
        }
        float weight = weightSum / spanSum;
        if (superscript && !hasNormal) {
            weight *= 0.5F;
            float size = firstFont.primaryFont.fontSize;
            if (parentDirection == 2) {
                size *= scriptScale;
                float shift;
                if (!flipped) {
                    shift = size * 2.0F;
                } else {
                    shift = size * 2.5F;
                }
                maxOffset -= shift;
            } else if (parentDirection != 0) {
                maxOffset += size * 0.45F;
            } else {
                maxOffset -= size * 0.4F;
            }
        }
        if (shifted && !unshifted) {
            if (parentDirection != 1) {
                maxOffset -= firstStyle.charPosition / 0.55F;
            } else {
                maxOffset += firstStyle.charPosition / 0.55F;
            }
        }
        float offset = maxOffset + maxExtra * 0.6F;
        for (LayoutView node = from; node != null; node = node.getNextView()) {
            StyledView view = (StyledView) node;
            view.setIndentX(weight / 14.25F);
            view.setIndentY(offset * 0.5F);
            if (node.equals(to)) {
                break;
            }
        }
    }

    protected void wrapLine(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr, float avail) {
        float elemLeft = x;
        StyledView placedView = breakLineHorizontal(context, paraAttr, charAttr, avail);
        if (placedView != null) {
            LayoutView table = getParent();
            while (table != null) {
                int tableType = table.getType();
                table = table.getParent();
                if (tableType == 3) {
                    if (table.getType() == 29) {
                        table = null;
                    } else {
                        table = getParent();
                    }
                    break;
                }
            }
            if (table != null) {
                float pos = x;
                if (table.getType() == 2) {
                    pos += table.getX();
                    table = table.getParent();
                }
                float pad = table.getWidth() - 8F;
                if (charAttr.direction != 1) { // choice: direction, the set name (see the first bidi-to-direction note in this class)
                    pos = pad - pos - width;
                }
                placedView.setMarkOffset(!(pos > 0.0F) ? 0.0F : pos);
            }
        }
        setLeftInset(x - elemLeft);
    }

    public void layoutLine(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
            float lineHeight, short direction) {
        if (direction == 0 || direction == 1) {
            wrapVerticalLine(context, paraAttr, charAttr, lineHeight, direction);
            return;
        } else {
            wrapLine(context, paraAttr, charAttr, lineHeight);
            return;
        }
    }

    public void layoutLine(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
            float lineHeight, short direction, boolean remove) {
        updateChildFlags(paraAttr, charAttr);
        if (direction == 0 || direction == 1) {
            layoutVerticalRow(context, paraAttr, charAttr, direction);
            if (remove)
                wrapVerticalLine(context, paraAttr, charAttr, lineHeight, direction);
        } else {
            layoutHorizontalRow(context, paraAttr, charAttr, direction);
            updateDecorator();
            if (remove)
                wrapLine(context, paraAttr, charAttr, lineHeight);
        }
    }

    public void setDecorator(KashidaRenderer decorator) {
        this.decorator = decorator;
    }

    protected void layoutHook(ParagraphAttributes para, CharAttributes chars, float branch, float insetH, float insetV) {
    }

    protected void alignHorizontal(ParagraphAttributes para, CharAttributes chars, short align, float width,
            float lineWidth, float rightAllot) {
        if (chars.lineSpacingType == 3 || chars.lineSpacingType == 4) {
            width = lineWidth;
        }
        float indent = 0.0F;
        switch (chars.lineSpacingType) {
        case 1: // '\001'
            indent = width / 2.0F;
            break;

        case 2: // '\002'
            indent = width;
            break;

        case 3: // '\003'
            indent = Math.max(width, chars.lineSpacing) - width;
            break;

        case 4: // '\004'
            indent = ((float) chars.lineSpacing <= 0.0F ? 1.0F : chars.lineSpacing) - width;
            break;

        case 5: // '\005'
            indent = (float) chars.lineSpacing > 0.0F ? (float) chars.lineSpacing * width - width : width;
            break;

        case 0: // '\0'
        default:
            indent = 0.0F;
            break;
        }

        if (indent > 0.0F) {
            if (chars.lineSpacingType == 3) {
                if (indent > rightAllot) {
                    if (align == 0) {
                        setX(getX() + indent - rightAllot);
                        setLeftInset(getLeftInset() + indent - rightAllot);
                        setRightInset(getRightInset() + rightAllot);
                    } else {
                        setLeftInset(getLeftInset() + rightAllot);
                        setRightInset(getRightInset() + indent - rightAllot);
                    }
                } else if (align == 0) {
                    setX(getX() + indent);
                    setLeftInset(getLeftInset() + indent);
                } else {
                    setRightInset(getRightInset() + indent);
                }
            } else if (align == 0 ? ContentTypeUtil.isReversedFlow(getDocument().getContentType())
                    : !ContentTypeUtil.isReversedFlow(getDocument().getContentType())) {
                setX(getX() + indent);
                setLeftInset(getLeftInset() + indent);
            } else {
                setRightInset(getRightInset() + indent);
            }
        } else if (indent < 0.0F) {
            applyIndentShift(chars, width, indent, align);
        }
        if (chars.lineSpacingType != 4 && indent < rightAllot) {
            super.width += rightAllot;
        }
    }

    public void setAdjustSpacing(boolean val) {
        adjustSpacing = val;
    }

    @Override
    public boolean shouldAdjustPair(char spacePrev, char spaceNext, int wOffset, String fontSpecName) {
        if (adjustSpacing && !FontNameUtil.isSymbolFont(fontSpecName)) {
            if (spacePrev == '\0') {
                int offset = wOffset - startIndex - 1;
                if (offset >= 0) {
                    Document2 doc = getDocument();
                    spacePrev = doc.getChar(getStartOffset(doc) + offset);
                }
            }
            if (spaceNext == '\0') {
                Document2 doc = getDocument();
                if (getElemStart(doc) + wOffset < getElemEnd(doc)) {
                    int offset = wOffset - startIndex + 1;
                    spaceNext = doc.getChar(getStartOffset(doc) + offset);
                } else {
                    spaceNext = ' ';
                }
            }
            if (FontNameUtil.isAdjustablePair(spacePrev, spaceNext)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getTabStop(int wOffset) {
        if (justifyInfo != null && !invalidated && justifyInfo.packed != null) {
            int offset = wOffset - startIndex;
            int count = justifyInfo.packed.length;
            for (int i = 0; i < count; i++) {
                if (offset == (justifyInfo.packed[i] & 0xffff)) {
                    return justifyInfo.packed[i];
                }
            }
        }
        return 0;
    }

    protected void wrapVerticalLine(LayoutContext context, ParagraphAttributes paraAttr, CharAttributes charAttr,
            float height, short direction) {
        float elemTop = y;
        StyledView placedView = breakLineVertical(context, paraAttr, charAttr, height);
        float childTop = 0.0F;
        if (placedView != null) {
            LayoutView table = getParent();
            while (table != null) {
                int tableType = table.getType();
                table = table.getParent();
                if (tableType == 3) {
                    if (table.getType() == 29) {
                        table = null;
                    } else {
                        table = getParent();
                    }
                    break;
                }
            }
            if (table != null) {
                boolean rightAligned = false;
                byte rtl = charAttr.direction; // choice: direction, the set name (see the first bidi-to-direction note in this class)
                if (direction == 1 ? rtl == 1 : rtl == 0) {
                    rightAligned = true;
                }
                float pos = y;
                if (table.getType() == 2) {
                    pos += table.getY();
                    table = table.getParent();
                }
                float pad = table.getHeight() - 8F;
                if (!rightAligned) {
                    pos = pad - pos - super.height;
                }
                placedView.setMarkOffset(!(pos > 0.0F) ? 0.0F : pos);
            }
        }
        if (direction == 0) {
            LayoutView child = getChildView();
            float tmpHeight = getHeight();
            for (; child != null; child = child.getNextView()) {
                childTop += child.getLayoutSpan((byte) 1);
                child.setY(tmpHeight - childTop + child.getTopInset());
            }
        }
        setTopInset(y - elemTop);
    }

    public void setSpanning(boolean spanning) {
        this.spanning = spanning;
    }

    @Override
    public boolean isAtomic() {
        return true;
    }

    @Override
    public int getBreakType() { // choice: the type TextLayoutEngine and its other implementers give
        return 0;
    }

    @Override
    public int getTabStopCount(int wOffset) {
        return 0;
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public float getLeading() {
        return 0.0F;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    @Override
    public synchronized void deleteChild(LayoutView view, boolean removeElem) {
        super.deleteChild(view, removeElem);
    }

    @Override
    public synchronized void dispose() {
        LayoutView child = getChildView();

        super.dispose();
        startIndex = 0;
        length = 0;
        justifyInfo = null;
        ascent = 0.0F;
        maxExtent = 0.0F;
        trailingSpace = 0.0F;
        KashidaRenderer decorator = this.decorator;
        if (decorator != null) {
            decorator.dispose();
            this.decorator = null;
        }
        invalidated = false;
        spanning = false;
        tabAlign = 0;
        setInsets(0.0F, 0.0F, 0.0F, 0.0F);
        adjustSpacing = false;

        // recycle children views
        while (child != null) {
            LayoutView next = child.getNextView();
            child.dispose();
            child = next;
        }
    }

    public float getTrailingSpace() {
        return trailingSpace;
    }

    public void setLength(int endIndex) {
        length = endIndex - startIndex;
    }

    @Override
    public Recyclable getBorder() {
        return null;
    }

    @Override
    public LayoutView getChildView(long offset, boolean spaceRTL) {
        Document2 doc = getDocument();
        long areaEnd = doc.getAreaEndOffset(offset);
        LayoutView child = null;
        long lineEnd = -1L;
        long lineStart = -1L;
        boolean searching = true;
        boolean loose = false;
        while (searching) {
            for (child = getChildView(); child != null; child = child.getNextView()) {
                long childStart = child.getStartOffset(doc);
                long childEnd = child.getEndOffset(doc);
                if (childStart < offset && offset < childEnd
                        || childStart == offset && (!spaceRTL || loose)
                        || offset == childEnd && (spaceRTL || loose)) {
                    searching = false;
                    break;
                }
            }
            if (child == null) {
                if (!loose) {
                    loose = true;
                    continue;
                }
                if (lineEnd == -1L) {
                    lineEnd = getEndOffset(doc);
                    lineStart = getStartOffset(doc);
                    if (offset < lineStart || offset > lineEnd || offset > areaEnd || offset == areaEnd && !spaceRTL
                            || offset == lineStart && spaceRTL || offset == lineEnd && !spaceRTL) {
                        return child;
                    }
                    if (offset == lineEnd && spaceRTL) {
                        offset -= 1L;
                    }
                    if (spaceRTL) {
                        offset = doc.getLeafStartOffset(offset);
                        continue;
                    }
                } else {
                    if (offset < lineStart || offset > lineEnd || offset > areaEnd || offset == areaEnd && !spaceRTL
                            || offset == lineStart && spaceRTL || offset == lineEnd && !spaceRTL) {
                        return child;
                    }
                    if (spaceRTL) {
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
        return getElement().getStartOffset(doc) + startIndex + length;
    }

    @Override
    public long getPosStepCoord(long offset, boolean forward, boolean bias, boolean[] biasOut, boolean extend) {
        long pos;
        LayoutView child;
        if (offset >= 0L) {
            Document2 doc = getDocument();
            long areaEnd = doc.getAreaEndOffset(offset);
            child = null;
            pos = offset;
            long lineStart = -1L;
            long lineEnd = -1L;
            boolean searching = true;
            while (searching) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long childStart = child.getStartOffset(doc);
                    long childEnd = child.getEndOffset(doc);
                    if (childStart < pos && pos < childEnd || childStart == pos && !bias || pos == childEnd && bias) {
                        searching = false;
                        break;
                    }
                }
                if (child != null) {
                    continue;
                }
                if (lineEnd == -1L) {
                    lineEnd = getEndOffset(doc);
                    lineStart = getStartOffset(doc);
                    if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                            || pos == lineStart && bias || pos == lineEnd && !bias) {
                        break;
                    }
                    if (pos == lineEnd && bias) {
                        pos -= 1L;
                    }
                    if (bias) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                            || pos == lineStart && bias || pos == lineEnd && !bias) {
                        break;
                    }
                    if (bias) {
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
            offset = child.getPosStepCoord(pos, forward, bias, biasOut, extend);
            if (offset >= 0L) {
                break;
            }
            short dir = this.direction;
            if (forward) {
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
    public long getPosStepOffset(long offset, boolean forward, boolean bias, boolean[] biasOut, boolean extend) {
        Document2 doc = getDocument();
        if (offset == -1L) {
            biasOut[0] = false;
            return getEndOffset(doc) - 1L;
        }
        if (offset == -2L) {
            if (length == 1 && !extend) {
                biasOut[0] = false;
                return getStartOffset(doc);
            }
            biasOut[0] = true;
            return getStartOffset(doc) + 1L;
        }
        LayoutView child = null;
        long areaEnd = doc.getAreaEndOffset(offset);
        long pos = offset;
        long lineStart = -1L;
        long lineEnd = -1L;
        boolean searching = true;
        while (searching) {
            for (child = getChildView(); child != null; child = child.getNextView()) {
                long childStart = child.getStartOffset(doc);
                long childEnd = child.getEndOffset(doc);
                if (childStart < pos && pos < childEnd || childStart == pos && !bias || pos == childEnd && bias) {
                    searching = false;
                    break;
                }
            }
            if (child == null) {
                if (lineEnd == -1L) {
                    lineEnd = getEndOffset(doc);
                    lineStart = getStartOffset(doc);
                    if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                            || pos == lineStart && bias || pos == lineEnd && !bias) {
                        break;
                    }
                    if (pos == lineEnd && bias) {
                        pos -= 1L;
                    }
                    if (bias) {
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                } else {
                    if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                            || pos == lineStart && bias || pos == lineEnd && !bias) {
                        break;
                    }
                    if (bias) {
                        pos -= 1L;
                        pos = doc.getLeafStartOffset(pos);
                        continue;
                    }
                }
                pos = doc.getLeafEndOffset(pos);
            }
        }
        while (child != null) {
            offset = child.getPosStepOffset(pos, forward, bias, biasOut, extend);
            if (offset >= 0L) {
                break;
            }
            if (forward) {
                pos = child.getEndOffset(doc);
                bias = false;
            } else {
                pos = child.getStartOffset(doc);
                bias = true;
            }
            boolean scanning = true;
            while (scanning) {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    long childStart = child.getStartOffset(doc);
                    long childEnd = child.getEndOffset(doc);
                    if (childStart < pos && pos < childEnd || childStart == pos && !bias || pos == childEnd && bias) {
                        scanning = false;
                        break;
                    }
                }
                if (child == null) {
                    if (lineEnd == -1L) {
                        lineEnd = getEndOffset(doc);
                        lineStart = getStartOffset(doc);
                        if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                                || pos == lineStart && bias || pos == lineEnd && !bias) {
                            break;
                        }
                        if (pos == lineEnd && bias) {
                            pos -= 1L;
                        }
                        if (bias) {
                            pos = doc.getLeafStartOffset(pos);
                            continue;
                        }
                    } else {
                        if (pos < lineStart || pos > lineEnd || pos > areaEnd || pos == areaEnd && !bias
                                || pos == lineStart && bias || pos == lineEnd && !bias) {
                            break;
                        }
                        if (bias) {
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
        return getElement().getStartOffset(doc) + startIndex;
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public boolean isInPaintArea(float x, float y, float w, float h) {
        float ex = w + x;
        float ey = h + y;
        short dir = this.direction;
        boolean horizontal = dir == 0 || this.direction == 1;
        float lx = x - leftInset;
        float ly = y - topInset;
        float r = width + x + rightInset;
        float b = height + y + bottomInset;
        return !horizontal && TextLayoutUtil.isInRange(lx, ex, 2)
                && TextLayoutUtil.isInRange(x, r, 2)
                || horizontal && TextLayoutUtil.isInRange(y, b, 2)
                        && TextLayoutUtil.isInRange(ly, ey, 2);
    }

    @Override
    public synchronized ViewBounds modelToView(long offset, boolean spaceRTL, ViewBounds viewBounds) {
        LayoutView child = getChildView(offset, spaceRTL);
        if (child == null) {
            return viewBounds;
        }
        ViewBounds tmp = child.modelToView(offset, spaceRTL, viewBounds);
        if (direction != 0 && direction != 1) {
            tmp.x = x;
            tmp.y += y;
            tmp.width = width;
        } else {
            tmp.x += x;
            tmp.y = y;
            tmp.height = height;
        }
        return tmp;
    }

    @Override
    public void paint(Canvas canvas, FontGraphics g, PaintContext d1, float posX, float posY, float pixelsPerPoint) {
        paintLine(canvas, g, d1, posX, posY, pixelsPerPoint, false);
    }

    @Override
    public String toString() {
        return "Line :{[" + startIndex + "," + length + "][(x,y,h,w)" + x + "," + y + "," + height + "," + width
                + "][(t,l,b,r)" + topInset + "," + leftInset + "," + bottomInset + "," + rightInset + "]}";
    }

    @Override
    public synchronized long viewToModel(float posX, float posY, boolean[] abias, boolean spaceRTL) {
        float localX = posX - this.x;
        float localY = posY - this.y;
        float units = this.width;
        float childPos = this.height;
        short dir = this.direction;
        float clicksOffset = 0.0F;
        LayoutView child;
        if (dir != 0 && this.direction != 1) {
            if (this.direction == 2) {
                if (localY <= 0.0F) {
                    child = getChildView();
                } else if (!(localY > childPos)) {
                    for (child = getChildView(); child != null; child = child.getNextView()) {
                        clicksOffset += child.getHeight() + child.getTopInset() + child.getBottomInset();
                        if (localY < clicksOffset) {
                            break;
                        }
                    }
                } else {
                    child = getLastChild();
                }
                if (child == null) {
                    child = getLastChild();
                }
            } else {
                if (localY <= 0.0F) {
                    child = getLastChild();
                } else if (!(localY > childPos)) {
                    for (child = getChildView(); child != null; child = child.getNextView()) {
                        childPos -= child.getHeight() + child.getTopInset() + child.getBottomInset();
                        if (localY >= childPos) {
                            break;
                        }
                    }
                } else {
                    child = getChildView();
                }
                if (child == null) {
                    child = getChildView();
                }
            }
        } else if (!(localX <= 0.0F)) {
            if (localX > units) {
                child = getLastChild();
            } else {
                for (child = getChildView(); child != null; child = child.getNextView()) {
                    clicksOffset += child.getWidth() + child.getLeftInset() + child.getRightInset();
                    if (localX < clicksOffset) {
                        break;
                    }
                }
                if (child == null) {
                    child = getLastChild();
                }
            }
        } else {
            child = getChildView();
        }
        if (child == null) {
            return 0L;
        }
        return child.viewToModel(localX, localY, abias, spaceRTL);
    }
}
