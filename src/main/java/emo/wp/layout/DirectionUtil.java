package emo.wp.layout;

import java.util.ArrayList;
import java.util.List;

import emo.commonkit.border.BorderFactory;
import emo.commonkit.border.BorderLine;
import emo.commonkit.MeasureUtil;
import emo.commonkit.border.ManagedBorderBox;
import emo.commonkit.font.CompositeFont;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.StyledView;
import emo.simpletext.layout.BidiLayout;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.ebeans.ThemeColors;
import emo.simpletext.model.STAttrStyleManager;
import emo.style.BorderStyle;
import emo.wp.model.AttributeStyleManager;

/**
 * The paragraph line layout of the word processor. A paragraph view is filled with lines: the
 * leaves of the paragraph become run views (NodeFactory), each run is laid out in the room left on
 * its line, a line that runs out of room is broken at the last break opportunity (after a space,
 * a tab or a hyphen, or between two ideographs), and each line is as high as the ascent, descent
 * and leading of its fonts, scaled by the paragraph's line spacing. When the lines do not fit in
 * the height offered, the paragraph is split: the lines that fit stay and a new fragment view
 * (a ParaView starting at the first line left out) is answered, for the caller to place in the
 * next column or page.
 *
 * <p>The many layout entry points are the names the page, frame and table layouters call the
 * same layout by; they differ only in the direction the lines run.</p>
 *
 * <p>Layout flags: bit 4 forces the first line of an area, so that a paragraph higher than the
 * whole area still moves on.</p>
 */
public final class DirectionUtil {

    /** Status of a run (and of a line): it fits, the width is exceeded, a line break, a page break. */
    private static final int FITS = 0;
    private static final int WIDTH_EXCEEDED = 1;
    private static final int LINE_BREAK = 2;
    private static final int PAGE_BREAK = 3;

    private DirectionUtil() {
    }

    // ---------------------------------------------------------------- paragraph layout

    /**
     * Lays the paragraph view out in the area (x, y, width, height) with horizontal lines.
     *
     * @param endOffset  the end of the range to lay out (the area's end); offsets past it are left
     *                   to the next area
     * @param allowSplit whether the paragraph may be split when its lines do not fit the height
     * @return null when the paragraph (up to endOffset) was placed whole; the view itself when
     *         not one line of it fits; otherwise the fragment that holds the lines left over
     */
    public static LayoutView layoutParagraph(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                             LayoutView view, List leftFloats, List rightFloats, float x, float y, float width,
                                             float height, long endOffset, boolean allowSplit, int flags) {
        return layoutLines(doc, context, pa, ca, view, x, y, width, height, endOffset, allowSplit, flags, false);
    }

    /** The paragraph layout with lines running top to bottom, stacked from right to left. */
    public static LayoutView layoutParagraphVertical(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                                     LayoutView view, List leftFloats, List rightFloats, float x, float y, float width,
                                                     float height, long endOffset, boolean allowSplit, int flags) {
        return layoutLines(doc, context, pa, ca, view, x, y, width, height, endOffset, allowSplit, flags, true);
    }

    /** Lays the paragraph out whole in a table cell (the cell grows; nothing is split off). */
    public static LayoutView layoutInCell(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                          List leftFloats, List rightFloats, LayoutView view, float x, float y, float width,
                                          float height, int flags) {
        Paragraph para = view.getElement();
        long end = para == null ? view.getEndOffset(doc) : para.getEndOffset(doc);
        return layoutLines(doc, context, pa, ca, view, x, y, width, height, end, false, flags, false);
    }

    /**
     * The engine: fills view with lines from its start offset up to endOffset. Horizontal lines
     * stack down from y; vertical lines (vertical true) run down along the height and stack to
     * the left from the right edge of the area.
     */
    static LayoutView layoutLines(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                  LayoutView view, float x, float y, float width, float height, long endOffset,
                                  boolean allowSplit, int flags, boolean vertical) {
        Paragraph para = view.getElement();
        if (doc == null || para == null) {
            return null;
        }
        long paraStart = para.getStartOffset(doc);
        long paraEnd = para.getEndOffset(doc);
        long start = view.getStartOffset(doc);
        if (start < paraStart) {
            start = paraStart;
        }
        long end = paraEnd;
        if (endOffset > start && endOffset < paraEnd) {
            end = endOffset;
        }
        boolean forceFirst = TextLayoutUtil.isBitSet(flags, 4);
        clearLines(view);
        // An empty paragraph view of some width rebuilds its lines when asked for them; it has
        // no width until its lines are laid out here.
        view.setSize(0.0F, 0.0F);
        if (view instanceof ParaView) {
            ((ParaView) view).setNextFrag(null);
        }

        float leftIndent = ca == null ? 0.0F : ca.leftIndent;
        float rightIndent = ca == null ? 0.0F : ca.rightIndent;
        boolean firstFragment = start == paraStart;
        float spaceBefore = firstFragment && ca != null ? ca.spaceBefore : 0.0F;
        // The length a line may take and the room for the stacked lines.
        float lineRoom = vertical ? height : width;
        float stackRoom = vertical ? width : height;
        boolean unlimitedStack = stackRoom >= Float.MAX_VALUE / 2 || !allowSplit;
        stackRoom -= spaceBefore;

        view.setDirection(vertical ? (short) 2 : (short) 0);
        view.setTopInset(vertical ? 0.0F : spaceBefore);
        view.setBottomInset(0.0F);

        float stacked = 0.0F;
        float widest = 0.0F;
        int lineCount = 0;
        long pos = start;
        long splitAt = -1L;
        while (pos < end) {
            boolean paraFirstLine = pos == paraStart;
            float indent = leftIndent + lineShift(ca, paraFirstLine);
            float room = lineRoom >= Float.MAX_VALUE / 2 ? Float.MAX_VALUE : lineRoom - indent - rightIndent;
            if (room < 1.0F) {
                room = 1.0F;
            }
            LineView line = new LineView(para);
            line.setStartIndex((int) (pos - paraStart));
            line.setTabs(ca);
            line.owner = view;
            view.appendChild(line);
            int lineFlags = TextLayoutUtil.setBit(flags, 4, true);
            int[] status = new int[1];
            long lineEnd = fillLine(doc, context, pa, ca, para, line, pos, end, room, lineFlags, status, vertical);
            if (lineEnd <= pos) {
                lineEnd = Math.min(end, pos + 1);
            }
            line.setEndIndex((int) (lineEnd - paraStart));
            float thickness = placeRuns(doc, line, ca, vertical);
            boolean lastLine = lineEnd >= end || status[0] == LINE_BREAK || status[0] == PAGE_BREAK;
            float used = alignRuns(line, ca, room, lineEnd >= paraEnd || status[0] == LINE_BREAK, vertical);
            // The line does not fit the room left: the paragraph is split before it, except for
            // the first line of an area that must take at least one line.
            if (!unlimitedStack && stacked + thickness > stackRoom && !(forceFirst && lineCount == 0)) {
                view.deleteChild(line, true);
                if (lineCount > 0 && ca != null && ca.keepLinesTogether && !forceFirst) {
                    lineCount = 0;
                }
                splitAt = pos;
                break;
            }
            if (vertical) {
                line.setBounds(lineRoom >= Float.MAX_VALUE / 2 ? -stacked - thickness : width - stacked - thickness,
                        indent, thickness, used);
            } else {
                line.setBounds(indent, stacked, used, thickness);
            }
            stacked += thickness;
            widest = Math.max(widest, used + indent + rightIndent);
            lineCount++;
            pos = lineEnd;
            if (status[0] == PAGE_BREAK && pos < end && allowSplit) {
                splitAt = pos;
                break;
            }
            if (lastLine && pos >= end) {
                break;
            }
        }

        boolean whole = splitAt < 0L;
        float spaceAfter = whole && end >= paraEnd && ca != null ? ca.spaceAfter : 0.0F;
        if (vertical) {
            view.setLocation(x, y);
            view.setSize(stacked, lineRoom >= Float.MAX_VALUE / 2 ? widest : lineRoom);
        } else {
            view.setLocation(x, y + spaceBefore);
            view.setSize(lineRoom >= Float.MAX_VALUE / 2 ? widest : lineRoom, stacked);
            view.setBottomInset(spaceAfter);
        }
        if (whole) {
            return null;
        }
        if (lineCount == 0) {
            clearLines(view);
            return view;
        }
        ParaView fragment = new ParaView(para);
        fragment.setFragOffset(splitAt, doc);
        if (view instanceof ParaView) {
            ((ParaView) view).setNextFrag(fragment);
        }
        return fragment;
    }

    /**
     * The shift of a line from the left indent: a first-line indent moves the first line in; with a
     * hanging indent the left indent is where the first line starts (the DOCX reader stores w:ind
     * left minus hanging, as ViewUtil.computeTabWidth's hang position leftIndent + value reads it)
     * and the other lines move in.
     */
    private static float lineShift(CharAttributes ca, boolean firstLine) {
        if (ca == null) {
            return 0.0F;
        }
        if (ca.specialIndentType == 1) {
            return firstLine ? ca.specialIndentValue : 0.0F;
        }
        if (ca.specialIndentType == 2) {
            return firstLine ? 0.0F : ca.specialIndentValue;
        }
        return 0.0F;
    }

    private static void clearLines(LayoutView view) {
        LayoutView child = view instanceof ParaView ? ((ParaView) view).getChildViewForCache() : view.getChildView();
        if (child != null) {
            view.deleteChild(child, true);
            view.setChildView(null);
        }
    }

    /**
     * Appends the runs of [pos, end) to the line while they fit in room. Answers the offset the
     * line ends at; status[0] gets the line's status.
     */
    private static long fillLine(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                 Paragraph para, LineView line, long pos, long end, float room, int flags, int[] status,
                                 boolean vertical) {
        long paraStart = para.getStartOffset(doc);
        long p = pos;
        float used = 0.0F;
        int runStatus = FITS;
        boolean firstRun = true;
        while (p < end && runStatus == FITS) {
            Paragraph leaf = doc.getLeaf(p);
            if (leaf == null) {
                break;
            }
            long leafEnd = Math.min(doc.getLeafEndOffset(p), end);
            if (leafEnd <= p) {
                break;
            }
            LayoutView run = NodeFactory.createView(leaf, (short) 0, doc);
            if (run == null) {
                p = leafEnd;
                continue;
            }
            line.appendChild(run);
            float left = room >= Float.MAX_VALUE / 2 ? Float.MAX_VALUE : room - used;
            runStatus = layoutRun(doc, context, pa, ca, para, run, p, leafEnd, paraStart, left,
                    firstRun ? flags : TextLayoutUtil.setBit(flags, 4, false), vertical);
            long runEnd = run.getEndOffset(doc);
            if (runEnd <= p) {
                if (firstRun) {
                    // The first run of a line keeps at least one character.
                    setRunEnd(doc, context, ca, run, p + 1, paraStart);
                    runEnd = p + 1;
                    runStatus = WIDTH_EXCEEDED;
                } else {
                    line.deleteChild(run, true);
                    runStatus = WIDTH_EXCEEDED;
                    break;
                }
            } else if (runEnd > leafEnd) {
                runEnd = leafEnd;
            }
            used += runAdvance(run, vertical);
            p = runEnd;
            firstRun = false;
            if (runStatus == FITS && room < Float.MAX_VALUE / 2 && used > room) {
                runStatus = WIDTH_EXCEEDED;
            }
            if (runStatus == FITS && p < leafEnd) {
                // The run stopped inside its leaf without saying why: the line is full.
                runStatus = WIDTH_EXCEEDED;
            }
            if (runStatus == FITS) {
                char last = doc.getChar(p - 1);
                if (last == '\u000b' || last == '\n' || last == '\r') {
                    runStatus = LINE_BREAK;
                } else if (last == '\f') {
                    runStatus = PAGE_BREAK;
                }
            }
        }
        if (runStatus == WIDTH_EXCEEDED && p < end) {
            long b = findBreak(doc, pos, p);
            if (b > pos && b < p) {
                truncateLine(doc, context, ca, line, b, paraStart);
                p = b;
            }
        }
        status[0] = runStatus;
        return p;
    }

    /** Lays one run out over [start, leafEnd) in the room given; answers the run's status. */
    private static int layoutRun(Document2 doc, LayoutContext context, ParagraphAttributes pa, CharAttributes ca,
                                 Paragraph para, LayoutView run, long start, long leafEnd, long paraStart, float room,
                                 int flags, boolean vertical) {
        if (run instanceof TextRunView3) {
            TextRunView3 text = (TextRunView3) run;
            text.setRelativeStart((int) (start - paraStart));
            text.updateLength((int) (leafEnd - paraStart), true);
            text.setVertical(vertical);
        }
        if (run instanceof StyledView) {
            StyledView styled = (StyledView) run;
            styled.layoutText(doc, para, context, ca, pa);
            int st = styled.getPositionAt(doc, context, pa, ca, room, flags, para);
            if (run instanceof TextRunView3 && run.getWidth() <= 0.0F && run.getEndOffset(doc) > start) {
                run.setWidth(styled.measureRange(doc, context, ca));
            }
            return st;
        }
        // Objects, fields and shapes are placed whole.
        float advance = runAdvance(run, vertical);
        return advance > room ? WIDTH_EXCEEDED : FITS;
    }

    private static float runAdvance(LayoutView run, boolean vertical) {
        return vertical ? run.getLayoutSpan((byte) 1) : run.getLayoutSpan((byte) 0);
    }

    /** Ends a text run at end (a paragraph offset) and measures it again. */
    private static void setRunEnd(Document2 doc, LayoutContext context, CharAttributes ca, LayoutView run, long end,
                                  long paraStart) {
        if (run instanceof TextRunView3) {
            TextRunView3 text = (TextRunView3) run;
            text.updateLength((int) (end - paraStart), true);
            run.setWidth(text.measureRange(doc, context, ca));
        }
    }

    /**
     * The last offset in (lineStart, limit] where a line may break: after a blank, a tab or a
     * hyphen, or next to an ideograph. Answers limit when there is none.
     */
    static long findBreak(Document2 doc, long lineStart, long limit) {
        for (long b = limit; b > lineStart; b--) {
            char before = doc.getChar(b - 1);
            char after = doc.getChar(b);
            if (before == ' ' || before == '\t' || before == '-' || before == '\u3000') {
                return b;
            }
            if (isIdeographic(before) || isIdeographic(after)) {
                // No line starts with closing punctuation.
                if (!isClosingPunctuation(after)) {
                    return b;
                }
            }
        }
        return limit;
    }

    private static boolean isIdeographic(char ch) {
        return (ch >= '\u2E80' && ch <= '\u9FFF') || (ch >= '\uF900' && ch <= '\uFAFF') || (ch >= '\uFF00' && ch <= '\uFFEF');
    }

    private static boolean isClosingPunctuation(char ch) {
        return "\u3001\u3002\uFF0C\uFF0E\uFF1A\uFF1B\uFF01\uFF1F\uFF09\u300D\u300F\u3011\u201D\u2019,.;:!?)]}".indexOf(ch) >= 0;
    }

    /** Drops the runs of the line from offset on; the run that holds offset is shortened. */
    private static void truncateLine(Document2 doc, LayoutContext context, CharAttributes ca, LineView line, long offset,
                                     long paraStart) {
        LayoutView run = line.getChildView();
        while (run != null) {
            long runStart = run.getStartOffset(doc);
            long runEnd = run.getEndOffset(doc);
            LayoutView next = run.getNextView();
            if (runStart >= offset) {
                line.deleteChild(run, true);
                break;
            }
            if (runEnd > offset) {
                setRunEnd(doc, context, ca, run, offset, paraStart);
                if (next != null) {
                    line.deleteChild(next, true);
                }
                break;
            }
            run = next;
        }
    }

    /**
     * Places the runs of the line on a common baseline and answers the line's thickness: the
     * largest ascent plus the largest descent and leading, scaled by the line spacing.
     */
    private static float placeRuns(Document2 doc, LineView line, CharAttributes ca, boolean vertical) {
        float ascent = 0.0F;
        float descent = 0.0F;
        float leading = 0.0F;
        for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
            float[] m = runMetrics(run, vertical);
            ascent = Math.max(ascent, m[0]);
            descent = Math.max(descent, m[1]);
            leading = Math.max(leading, m[2]);
        }
        float natural = ascent + descent + leading;
        float thickness = applyLineSpacing(natural, ca);
        // The room spacing adds goes above the text, as it does for "at least" and "exact".
        float above = thickness - natural;
        for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
            float[] m = runMetrics(run, vertical);
            if (vertical) {
                run.setX(above + ascent - m[0]);
                run.setWidth(m[0] + m[1]);
            } else {
                run.setY(above + ascent - m[0]);
                run.setHeight(m[0] + m[1]);
            }
        }
        return thickness;
    }

    /** Ascent, descent and leading of a run, from its font when it has one. */
    private static float[] runMetrics(LayoutView run, boolean vertical) {
        if (run instanceof StyledView) {
            StyledView styled = (StyledView) run;
            CompositeFont font = styled.getFont();
            CharStyle style = styled.getParagraph();
            if (font != null && style != null) {
                return new float[] {font.measureAscent(style), font.measureDescent(style), font.measureLeading(style)};
            }
        }
        float span = vertical ? run.getWidth() : run.getHeight();
        return new float[] {span, 0.0F, 0.0F};
    }

    /**
     * The line spacing rules: 0 single, 1 one and a half lines, 2 double, 3 at least the value,
     * 4 exactly the value, 5 a multiple (the value is the factor).
     */
    static float applyLineSpacing(float natural, CharAttributes ca) {
        if (ca == null) {
            return natural;
        }
        switch (ca.lineSpacingType) {
            case 1:
                return natural * 1.5F;
            case 2:
                return natural * 2.0F;
            case 3:
                return Math.max(natural, ca.lineSpacing);
            case 4:
                return ca.lineSpacing > 0.0F ? ca.lineSpacing : natural;
            case 5:
                return ca.lineSpacing > 0.0F ? natural * ca.lineSpacing : natural;
            default:
                return natural;
        }
    }

    /**
     * Places the runs along the line by the paragraph alignment (0 start, 1 centre, 2 end,
     * 3 justified except on the last line, 4 distributed) and answers the length the line takes.
     */
    private static float alignRuns(LineView line, CharAttributes ca, float room, boolean lastLine, boolean vertical) {
        float content = 0.0F;
        int count = 0;
        for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
            content += runAdvance(run, vertical);
            count++;
        }
        int align = ca == null ? 0 : ca.alignment;
        boolean bounded = room < Float.MAX_VALUE / 2;
        float free = bounded ? Math.max(0.0F, room - content) : 0.0F;
        float pos = 0.0F;
        float gap = 0.0F;
        if (align == 1) {
            pos = free / 2.0F;
        } else if (align == 2) {
            pos = free;
        } else if ((align == 4 || (align == 3 && !lastLine)) && count > 1) {
            gap = free / (count - 1);
        }
        for (LayoutView run = line.getChildView(); run != null; run = run.getNextView()) {
            if (vertical) {
                run.setY(pos);
            } else {
                run.setX(pos);
            }
            pos += runAdvance(run, vertical) + gap;
        }
        return bounded ? room : content;
    }

    // ---------------------------------------------------------------- borders

    /**
     * The border box of a paragraph from its border style (ca.border): top, bottom, left and
     * right lines with their spacing. A paragraph whose previous paragraph has the same border
     * joins it: its top line is the previous paragraph's between border, none when it has none.
     * Answers null for a paragraph without border lines.
     *
     * @param kind the line direction of the area (as ParaView.getDirection: 2 horizontal, 1 and 0
     *             vertical); the callers read the previous box's joined flag of that direction
     *             (2 flagTwo, 1 flagThree, 0 flagFour), as FlowRootView's direction branches
     */
    public static ManagedBorderBox getCellBorder(LayoutView previous, LayoutView view, ParagraphAttributes pa,
                                                 CharAttributes ca, short kind) {
        BorderStyle style = ca == null ? null : ca.border;
        if (style == null || view == null) {
            return null;
        }
        BorderLine top = style.xValues != null ? BorderFactory.createLine(style.line1Index, style.line1Color, style.line1Width) : null;
        BorderLine bottom = style.yValues != null ? BorderFactory.createLine(style.line1Style, style.line2Color, style.line2Width) : null;
        BorderLine left = style.zValues != null ? BorderFactory.createLine(style.line2Style, style.line3Color, style.line3Width) : null;
        BorderLine right = style.indexValues != null ? BorderFactory.createLine(style.line3Style, style.line4Color, style.line4Width) : null;
        if (top == null && bottom == null && left == null && right == null) {
            return null;
        }
        boolean joined = false;
        Paragraph preElement = previous != null ? previous.getElement() : null;
        // choice: the PREVIOUS paragraph's attributes against this paragraph's borders (a run of paragraphs with
        // the same borders is one box, MS-DOC sprmPBrc*/ECMA-376 pBdr), as ParaView.initBorders (sameAsPre) and
        // the end branches of PageLayout and FrameLayoutEngine compare them, special paragraphs excluded
        if (previous instanceof ParaView && preElement != null && ((ParaView) previous).getDocument()
                .getAttributeStyleManager().getParaSpecialType(preElement.getAttributes()) == Integer.MIN_VALUE) {
            joined = ((ParaView) previous).isBorderAttributeSame4Normal(preElement.getAttributes(), style,
                    ca.leftIndent, ca.rightIndent);
        }
        if (joined) {
            // the previous paragraph's between border (ECMA-376 pBdr/between, MS-DOC sprmPBrcBetween) stands
            // as the top line of a joined box, as in ParaView.initBorders
            STAttrStyleManager asm = ((ParaView) previous).getDocument().getAttributeStyleManager();
            short[] between = asm.getParaCentreBorder(preElement.getAttributes());
            com.android.a.a.g betweenColor = between != null ? asm.getBorderColor(between) : null;
            top = between != null ? BorderFactory.createLine(asm.getBorderLineType(between),
                    betweenColor == null ? ThemeColors.mutedText : betweenColor,
                    asm.getBorderWidth(between) * MeasureUtil.pixelsPerPoint) : null;
        }
        float topPadding = top != null ? style.offsetLeft : 0.0F;
        float rightPadding = right != null ? style.offsetBottom : 0.0F;
        float bottomPadding = bottom != null ? style.offsetTop : 0.0F;
        return new ManagedBorderBox(top, left, right, bottom, style.filled, 0.0F, topPadding,
                rightPadding, bottomPadding, 1, left != null, bottom != null, top != null, right != null);
    }

    public static ManagedBorderBox getCellBorderWithFlag(LayoutView previous, LayoutView view, ParagraphAttributes pa,
                                                         CharAttributes ca, short kind, boolean flag) {
        return getCellBorder(previous, view, pa, ca, kind);
    }

    public static ManagedBorderBox getParaBorder(LayoutView previous, LayoutView view, ParagraphAttributes pa,
                                                 CharAttributes ca, short kind, boolean flag) {
        return getCellBorder(previous, view, pa, ca, kind);
    }

    public static ManagedBorderBox layoutBorderBox(LayoutView previous, LayoutView view, ParagraphAttributes pa,
                                                   CharAttributes ca, short kind, boolean flag) {
        return getCellBorder(previous, view, pa, ca, kind);
    }

    /**
     * Gives the paragraph view its border lines from ca.border (joined with the previous view's
     * when both are alike) and its shading.
     */
    public static void applyBorder(LayoutView previous, ParaView view, ParagraphAttributes pa, CharAttributes ca,
                                   short kind, boolean checkFrag, boolean usePreView) {
        if (view == null || ca == null) {
            return;
        }
        view.initBorders(previous, ca.border, ca.leftIndent, ca.rightIndent, checkFrag, usePreView);
        view.initShading(ca.shading, ca.shadingForeground, ca.shadingBackground, ca.shadingIndex);
    }

    // ---------------------------------------------------------------- paragraphs of a range

    /** The paragraphs that overlap [start, end), in order. */
    public static Paragraph[] getParagraphs(Document2 doc, long start, long end) {
        List<Paragraph> found = new ArrayList<>();
        long offset = start;
        while (offset < end) {
            Paragraph para = doc.getParagraph(offset);
            if (para == null) {
                break;
            }
            found.add(para);
            long next = para.getEndOffset(doc);
            if (next <= offset) {
                break;
            }
            offset = next;
        }
        return found.toArray(new Paragraph[0]);
    }

    // ---------------------------------------------------------------- indents

    /** Where a line starts: the left indent, moved by the first-line indent on a first line or the hanging indent on the others. */
    public static float getStartIndent(ParagraphAttributes pa, LayoutView view, CharAttributes ca, boolean firstLine) {
        if (ca == null) {
            return 0.0F;
        }
        return ca.leftIndent + lineShift(ca, firstLine);
    }

    // ---------------------------------------------------------------- pages and sections

    /** The flow direction of a column or section view. */
    public static void applyAt(LayoutView view, int direction) {
        if (view != null) {
            view.setDirection((short) direction);
        }
    }

    /** Gives a page the section's paper size, direction and attributes. */
    public static void applyPageAttributes(LayoutView page, ParagraphAttributes pa, LayoutContext context) {
        if (page == null || pa == null) {
            return;
        }
        if (pa.paperWidth > 0.0F && pa.paperHeight > 0.0F) {
            page.setSize(pa.paperWidth, pa.paperHeight);
        }
        page.setDirection(pa.direction);
        if (page instanceof PageView) {
            ((PageView) page).setParagraphAttributes(pa, context != null && context.options.printing);
        }
    }

    /**
     * The side the gutter goes to on a page: 0 left, 1 right, 2 top, 3 bottom (the callers add
     * side 2 to the top margin aboveMargin and side 3 to belowMargin). A top gutter (binding
     * position 1) stays on top; with mirrored margins (multiple page type 1) even pages take it
     * on the opposite side.
     */
    public static int gutterSide(ParagraphAttributes pa, boolean evenPage) {
        boolean mirrored = pa.multiPageType == 1 && evenPage;
        if (pa.bindingLinePosition == 1) {
            return mirrored ? 3 : 2; // choice: 2 is the top, as the first-commit twins add side 2 to topSpace (BasePageLayouter.12:444, .14:459) and alignSectionView adds it to the margin the header grows
        }
        return mirrored ? 1 : 0;
    }

    /** Sets the direction of a view and of the views it holds. */
    public static void applyDirection(LayoutView view, Document2 doc, AttributeStyleManager manager, Paragraph element,
                                      short direction, boolean deep) {
        if (view == null) {
            return;
        }
        view.setDirection(direction);
        for (LayoutView child = view.getChildView(); child != null; child = child.getNextView()) {
            if (deep) {
                applyDirection(child, doc, manager, element, direction, true);
            } else {
                child.setDirection(direction);
            }
        }
    }

    /** The view direction of a text direction attribute (see BidiLayout.mapDirection). */
    public static short toDirection(byte textDirection, byte level) {
        return BidiLayout.mapDirection(textDirection, level);
    }

    /** The draw flags of a text direction, paired with toDirection (see BidiLayout.applyLeafDirection). */
    public static byte toRotation(byte textDirection, byte level) {
        return BidiLayout.mapLevel(textDirection, level);
    }

    // ---------------------------------------------------------------- pages in the document view

    /**
     * The visible span of the document view in document units along axis (0 the width, 1 the
     * height of the visible area, divided by the zoom), so that a paragraph top minus half of it,
     * times the zoom, centres the paragraph (WpGoto through ViewUtil.computeWidthAt).
     */
    public static float getSpacingToNext(LayoutView documentView, int fromX, int fromY, int width, int height, float zoom,
                                         byte axis) {
        float span = axis == 0 ? width : height;
        return zoom > 0.0F ? span / zoom : span;
    }

    /**
     * Places count pages from row side by side at (rowX, rowY), rowGap apart; a page lower than
     * the highest of the row moves down by align (0 top, 0.5 centre, 1 bottom) of the difference.
     */
    public static void layoutFitted(LayoutView documentView, LayoutView row, float rowGap, float rowY, float rowX, int from,
                                    int count, float align) {
        float rowHeight = 0.0F;
        LayoutView page = row;
        for (int i = 0; page != null && i < count; i++) {
            rowHeight = Math.max(rowHeight, page.getHeight());
            page = page.getNextView();
        }
        float x = rowX;
        page = row;
        for (int i = 0; page != null && i < count; i++) {
            page.setLocation(x, rowY + (rowHeight - page.getHeight()) * align);
            x += page.getWidth() + rowGap;
            page = page.getNextView();
        }
    }

    // ---------------------------------------------------------------- placeholder text

    /** The text an empty placeholder shows: its default text when the show flag is set. */
    public static String applyShowFlag(int showFlag, String text) {
        return showFlag != 0 ? text : null;
    }

    /** Same as applyShowFlag: the callers pass the show flag (-619) and the default text (187). */
    public static String getFillText(int showFlag, String text) {
        return applyShowFlag(showFlag, text);
    }
}
