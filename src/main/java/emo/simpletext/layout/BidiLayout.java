package emo.simpletext.layout;

import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.StyledView;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.i18n.BidiUtils;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextSegment;

public class BidiLayout {

    private static int layoutLeafHorizontal(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                            Paragraph paragraph, LineView line, StyledView leaf, float x, float y, float width, byte level,
                                            long startOffset, long endOffset, int flags, long blockStart) {
        line.appendChild(leaf);
        long start = paragraph.getStartOffset(document2);
        leaf.setOffset(startOffset - blockStart);
        applyLeafDirection(attributes, charAttributes, level, leaf);
        leaf.setRightToLeft(level == 1);
        leaf.setRelativeStart((int) (startOffset - start));
        leaf.setLength((int) (endOffset - start));
        leaf.setLocation(x, y);
        leaf.layoutText(document2, paragraph, layoutContext, charAttributes, attributes);
        float span = leaf.getLineHeight(document2);
        int breakStatus = leaf.getPositionAt(document2, layoutContext, attributes, charAttributes, width, flags, paragraph);
        leaf.setSize(leaf.getWidth(), span);
        return breakStatus;
    }

    public static int layoutRunHorizontal(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                          Paragraph paragraph, ContainerView container, LineView line, long startOffset, float x, float y, float width, float height, int flags) {
        line.setDecorator(layoutContext.decorator);
        StyledView leaf = null;
        float lineWidth = 0.0F;
        float spanWidth = width;
        float offset = 0.0F;
        boolean firstLeaf = true;
        boolean hitLimit = false;
        long blockEnd = paragraph.getEndOffset(document2);
        byte pendingDirection = 0;
        int upstream = TextLayoutUtil.setBit(flags, 4, true);
        long blockStart = paragraph.getStartOffset(document2);
        long fragStart = document2.getLeafStartOffset(startOffset);
        long currentOffset = startOffset;
        Paragraph fragElement = document2.getBidiRun(startOffset);
        int status = 0;
        if (fragElement != null) {
            pendingDirection = fragElement.getBidiDirection(document2);
        }
        while (currentOffset < blockEnd && status == 0) {
            Paragraph element = document2.getLeaf(currentOffset);
            long fragEnd = document2.getLeafEndOffset(currentOffset);
            if (document2.getContentType() == 17) {
                leaf = new EchoTextLayout(element);
            } else if (document2.getAttributeStyleManager().getLeafType(element) == 20) {
                leaf = new PlaceHolderElement(element);
            } else {
                leaf = new TextRun(element);
            }
            status = layoutLeafHorizontal(document2, layoutContext, attributes, charAttributes, paintContext, paragraph, line, leaf, offset, 0.0F, spanWidth, pendingDirection, currentOffset, fragEnd, upstream, fragStart);
            float leafWidth = leaf.getWidth();
            lineWidth += leafWidth;
            spanWidth -= leafWidth;
            offset += leafWidth;
            currentOffset = leaf.getEndOffset(document2);
            hitLimit = lineWidth >= width;
            Paragraph bidiRun = document2.getBidiRun(currentOffset);
            if (bidiRun != null) {
                pendingDirection = bidiRun.getBidiDirection(document2);
            } else {
                pendingDirection = 0;
            }
            if (currentOffset == fragEnd) {
                fragStart = fragEnd;
            }
            if (firstLeaf) {
                upstream = TextLayoutUtil.setBit(upstream, 4, false);
                firstLeaf = false;
            }
        }
        line.setLength((int) (currentOffset - blockStart));
        if (status == 1) {
            TextSegment segment = document2.getText(startOffset, blockEnd - startOffset);
            int wordLength = (int) (currentOffset - startOffset);
            long splitOffset = startOffset + FontNameUtil.findLineBreak(segment, hitLimit, wordLength, false, pendingDirection, (short) charAttributes.scriptType, false, charAttributes);
            STAttrStyleManager manager = document2.getAttributeStyleManager();
            if (manager.getFormula(leaf.getElement().getAttributes()) == 1) {
                splitOffset = leaf.getStartOffset(document2);
            }
            if (splitOffset == startOffset) {
                line.deleteChild(line.getChildView(), true);
                return status;
            } else {
                if (splitOffset > currentOffset) {
                    if (leaf != null) {
                        leaf.setLength((int) (splitOffset - blockStart));
                        leaf.setWidth(leaf.measureRange(document2, layoutContext, charAttributes));
                        char ch = segment.charAt(segment.begin + ((int) (splitOffset - startOffset - 1)));
                        if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                            leaf.setWidth(leaf.getWidth() - 8.0F);
                            status = 2;
                        }
                    }
                }
                boolean showSpace = false;
                if (layoutContext.kashidaEnabled && status != 3 && status != 2 && pendingDirection == 1 && charAttributes.scriptType == 1) {
                    int[] splitResult = FontNameUtil.findKashidaBreak(segment.toCharArray(), (int) (splitOffset - startOffset), wordLength);
                    if (splitResult != null) {
                        splitOffset = splitResult[0] + startOffset;
                        showSpace = splitResult[1] == 1;
                    }
                }
                LayoutView lastLeaf = findSplitView(document2, layoutContext, attributes, charAttributes, line, x, splitOffset, true);
                if (showSpace && lastLeaf != null) {
                    KashidaRenderer decorator = new KashidaRenderer();
                    decorator.prepare(document2, attributes, charAttributes, paragraph, lastLeaf.getElement());
                    LayoutView child = line.getChildView();
                    float totalWidth = 0.0F;
                    while (child != null) {
                        totalWidth += child.getWidth();
                        child = child.getNextView();
                    }
                    if (width - totalWidth - decorator.getFillWidth() <= 0.0F) {
                        int[] splitResult = FontNameUtil.findKashidaBreak(segment.toCharArray(), (int) (splitOffset - startOffset), wordLength);
                        findSplitView(document2, layoutContext, attributes, charAttributes, line, x, splitResult[0] + startOffset, true);
                    }
                    decorator.setOrigin(line.getX(), line.getY());
                    line.setDecorator(decorator);
                    line.setLocation(decorator.getFillWidth() + decorator.getFillOffset(), line.getY());
                }
                TextSegment.recycle(segment);
            }
        }
        reorderChildViews(line, document2);
        line.layoutLine(layoutContext, attributes, charAttributes, width, (short) 2, !TextLayoutUtil.isBitSet(upstream, 9));
        mergeLeafRuns(line, document2, charAttributes, blockStart);
        return status;
    }

    public static LayoutView layoutBlockHorizontal(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                                   Paragraph paragraph, ContainerView container, float x, float y, float width, float height, int flags) {
        LineView line;
        long blockStart = paragraph.getStartOffset(document2);
        long blockEnd = paragraph.getEndOffset(document2);
        boolean forceFirst = TextLayoutUtil.isBitSet(flags, 4);
        line = new LineView(paragraph);
        long startOffset = blockStart;
        line.setStartIndex((int) (startOffset - blockStart));
        int lineLength = (int) (blockEnd - blockStart);
        line.setLength(lineLength);
        line.setDirection((short) 0);
        container.appendChild(line);
        container.setLeftInset(charAttributes.leftIndent); // choice: the simpletext fillParaAttrForView that RootTextView runs before this layout writes the side indents as leftIndent (-327) / rightIndent (-326); nothing writes startIndent/endIndent (RootTextView's width passage takes the same pair off the block's width, and logicHeight for vertical text)
        container.setRightInset(charAttributes.rightIndent);
        container.setLocation(x + container.getLeftInset(), y + container.getTopInset());
        float y2 = 0.0F;
        float advance = height;
        float total = 0.0F;
        while (advance > 0.0F && startOffset < blockEnd) {
            line.setLocation(0.0F, y2);
            line.setDirection((short) 0);
            layoutRunHorizontal(document2, layoutContext, attributes, charAttributes, paintContext, paragraph, container, line, startOffset, 0.0F, y2, width, advance, flags);
            line.setInvalidate(false);
            float span = line.getLayoutSpan((byte) 1);
            if (span <= 0.0F) {
                break;
            }
            y2 += span;
            advance -= span;
            if (!forceFirst && TextLayoutUtil.isInRange(advance, 0.0F, 1)) {
                break;
            }
            startOffset = line.getEndOffset(document2);
            total += span;
            if (startOffset < blockEnd) {
                LineView nextLine = new LineView(paragraph);
                nextLine.setStartIndex((int) (startOffset - blockStart));
                nextLine.setLength(lineLength);
                linkView(container, line, nextLine);
                line = nextLine;
            }
            if (forceFirst) {
                flags = TextLayoutUtil.setBit(flags, 4, false);
                forceFirst = false;
            }
        }
        container.setInvalidate(false);
        container.setSize(width, total);
        return null;
    }

    private static LayoutView findSplitView(Document2 document, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, LineView lineView,
                                            float x, long targetOffset, boolean expectSplit) {
        LayoutView runView = lineView.getChildView();
        short direction = lineView.getDirection();
        STAttrStyleManager manager = document.getAttributeStyleManager();
        LayoutView lastView = null;
        while (runView != null) {
            long startOffset = runView.getStartOffset(document);
            StyledView leaf = (StyledView) runView;
            long endOffset = leaf.getLength() + startOffset;
            if (targetOffset <= startOffset) {
                if (runView != lineView.getChildView() || !expectSplit || manager.getTextAdjustWidth(document.getLeaf(targetOffset)) > 0) {
                    lastView = runView.getPreView();
                    if (startOffset == endOffset && startOffset > lastView.getEndOffset(document)) {
                        long prevEnd = lastView.getEndOffset(document);
                        for (long checkIndex = startOffset - 1; checkIndex >= prevEnd; checkIndex--) {
                            char ch = document.getChar(checkIndex);
                            if (ch != '\b' && ch != '\u0001') {
                                break;
                            }
                            targetOffset = checkIndex;
                        }
                    }
                    break;
                }
                // the first run of the line keeps at least one character
                targetOffset = startOffset + 1;
            }
            LayoutView nextView;
            if (targetOffset == endOffset) {
                nextView = runView.getNextView();
            } else {
                if (targetOffset <= startOffset || targetOffset >= endOffset) {
                    LayoutView following = runView.getNextView();
                    lastView = runView;
                    runView = following;
                    continue;
                }
                if (runView.getType() == 50) {
                    StyledView head = (StyledView) leaf.createView(document, startOffset, targetOffset);
                    lastView = head;
                    lineView.insertChild(leaf.getPreView(), lastView);
                    head.setLocation(runView.getX(), runView.getY());
                    float width;
                    float height;
                    if (direction != 0 && direction != 1) {
                        width = leaf.getWidth();
                        height = head.measureRange(document, layoutContext, charAttributes);
                    } else {
                        width = head.measureRange(document, layoutContext, charAttributes);
                        height = leaf.getHeight();
                    }
                    head.setSize(width, height);
                    runView = head.getNextView();
                    break;
                }
                if (runView != lineView.getChildView() || !expectSplit) {
                    lastView = runView.getPreView();
                    targetOffset = startOffset;
                    break;
                }
                nextView = runView.getNextView();
                targetOffset = endOffset;
            }
            lastView = runView;
            runView = nextView;
            break;
        }
        if (runView != null) {
            lineView.deleteChild(runView, true);
        }
        lineView.setLength((int) (targetOffset - lineView.getElement().getStartOffset(document)));
        return lastView;
    }

    public static short mapDirection(byte attrDirection, byte paragraphLevel) {
        if (paragraphLevel == 0) {
            if (attrDirection == 1) {
                return 2;
            }
            if (attrDirection == 2) {
                return 3;
            }
            if (attrDirection == 3 || attrDirection == 5) {
                return 2;
            }
        } else {
            if (attrDirection == 0) {
                return 1;
            }
            if (attrDirection == 1) {
                return 3;
            }
            if (attrDirection == 2) {
                return 2;
            }
            if (attrDirection == 3) {
                return 3;
            }
            if (attrDirection == 4) {
                return 1;
            }
            if (attrDirection == 5) {
                return 3;
            }
        }
        return 0;
    }

    private static void linkView(LayoutView layoutView, LayoutView preView, LayoutView nextView) {
        preView.setNextView(nextView);
        nextView.setPreView(preView);
        nextView.setParent(layoutView);
        nextView.setNextView(null);
    }

    public static void applyLeafDirection(ParagraphAttributes attributes, CharAttributes charAttributes, byte level, StyledView leaf) {
        leaf.setDirection(mapDirection(attributes.textDirection, level));
        leaf.setBidiLevel(mapLevel(attributes.textDirection, level));
    }

    private static void reorderChildViews(LineView line, Document2 document) {
        Paragraph bidiElement = document.getBidiRun(line.getStartOffset(document));
        long limitOffset;
        if (bidiElement != null) {
            limitOffset = bidiElement.getEndOffset(document);
        } else {
            limitOffset = Long.MAX_VALUE;
        }
        if (limitOffset >= line.getEndOffset(document)) {
            LayoutView firstChildView = line.getChildView();
            if (firstChildView != null) {
                boolean isReorder = ((StyledView) firstChildView).isRightToLeft(); // choice: the line lies in one bidi run, whose views reorderVisually reverses only at an odd level; layoutLeafHorizontal/Vertical set each run's setRightToLeft(level == 1) from that run's getBidiDirection (BidiRun: odd level gives 1)
                line.setSpanning(isReorder);
                if (!isReorder) {
                    return;
                }
            }
        }
        line.setSpanning(true);

        byte level = bidiElement.getLevel(document);
        int count = 10;
        byte[] levels = new byte[count];
        LayoutView[] views = new LayoutView[count];
        int index = 0;
        LayoutView child = line.getChildView();
        while (child != null) {
            if (index >= count) {
                count += 10;
                byte[] expandedLevels = new byte[count];
                System.arraycopy(levels, 0, expandedLevels, 0, count - 10);
                LayoutView[] expandedViews = new LayoutView[count];
                System.arraycopy(views, 0, expandedViews, 0, count - 10);
                levels = expandedLevels;
                views = expandedViews;
            }
            views[index] = child;
            long childStart = child.getStartOffset(document);
            if (limitOffset <= childStart) {
                Paragraph childBidi = document.getBidiRun(childStart);
                if (childBidi != null) {
                    limitOffset = childBidi.getEndOffset(document);
                    level = childBidi.getLevel(document);
                } else {
                    limitOffset = Long.MAX_VALUE;
                    level = 0;
                }
            }
            levels[index] = level;
            child = child.getNextView();
            index++;
        }
        if (index < count) {
            byte[] compactLevels = new byte[index];
            System.arraycopy(levels, 0, compactLevels, 0, index);
            LayoutView[] compactViews = new LayoutView[index];
            System.arraycopy(views, 0, compactViews, 0, index);
            levels = compactLevels;
            views = compactViews;
        }
        if (!BidiUtils.reorderVisually(levels, views)) {
            return;
        }
        short direction = line.getDirection();
        float rtlOffset = 0.0F;
        float ltrOffset = 0.0F;
        for (int i = 0; i < index; i++) {
            if (direction == 0 || direction == 1) {
                views[i].setX(views[i].getLeftInset() + ltrOffset);
            } else {
                views[i].setY(views[i].getTopInset() + rtlOffset);
            }
            if (i == 0) {
                line.setChildView(views[i]);
                views[i].setPreView(null);
            } else {
                views[i].setPreView(views[i - 1]);
            }
            if (i + 1 < index) {
                views[i].setNextView(views[i + 1]);
            } else {
                views[i].setNextView(null);
            }
            if (direction == 0 || direction == 1) {
                ltrOffset += views[i].getLayoutSpan((byte) 0);
            } else {
                rtlOffset += views[i].getLayoutSpan((byte) 1);
            }
        }
    }

    private static void mergeLeafRuns(LineView line, Document2 document, CharAttributes charAttributes, long startOffset) {
        LayoutView child = line.getChildView();
        LayoutView preView = null;
        while (child != null) {
            StyledView leaf = (StyledView) child;
            CharStyle style = leaf.getCharStyle();
            if (style.underline > 1) { // choice: the underline kind (computeUnderlineMetrics tests underline > 1 the same way); runs group by it
                LayoutView next = child.getNextView();
                while (next != null) {
                    if (next.getType() == 50 && ((TextRun) next).isAttachedToPrevious()) {
                        preView = next.getPreView();
                    } else {
                        preView = next;
                    }
                    if (preView == null) {
                        preView = next;
                    }
                    StyledView preLeaf = (StyledView) preView;
                    CharStyle preStyle = preLeaf.getCharStyle();
                    // choice: the first-commit scriptKind read as CharStyle.strikeMode (its only script field)
                    boolean dirChange = (style.strikeMode == 2) != (preStyle.strikeMode == 2);
                    boolean levelChange = ((style.charPosition >= 0.0F) != (preStyle.charPosition >= 0.0F));
                    boolean spanChange = ((style.strikeMode == 1) && (preStyle.strikeMode == 2));
                    boolean directionChange = (style.strikeMode == 2) && (preStyle.strikeMode == 2) && (style != preStyle);
                    if (style.underline != preStyle.underline || dirChange || levelChange || spanChange || directionChange) {
                        preView = preView.getPreView();
                        line.computeUnderlineMetrics(document, child, preView); // choice: the one LineView member over a run range (doc, from, to), the underline metrics of a merged group
                        break;
                    }
                    next = next.getNextView();
                }
                if (next == null) {
                    line.computeUnderlineMetrics(document, child, preView);
                    return;
                }
                child = next;
            } else {
                child = child.getNextView();
            }
        }
    }

    public static byte mapLevel(byte attrLevel, byte paragraphLevel) {
        byte level = 0;
        if (attrLevel == 1) {
            level = 1;
        } else if (attrLevel == 2) {
            level = 51;
        } else if (attrLevel == 3) {
            level = 17;
        } else if (attrLevel == 4) {
            level = 48;
        }
        return level;
    }

    private static int layoutLeafVertical(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                          Paragraph paragraph, LineView line, StyledView leaf, float x, float y, float height, byte level, long startOffset, long endOffset, int flags, long blockStart) {
        line.appendChild(leaf);
        long start = paragraph.getStartOffset(document2);
        leaf.setOffset(startOffset - blockStart);
        applyLeafDirection(attributes, charAttributes, level, leaf);
        leaf.setRightToLeft(level == 1);
        leaf.setRelativeStart((int) (startOffset - start));
        leaf.setLength((int) (endOffset - start));
        leaf.setLocation(x, y);
        leaf.layoutText(document2, paragraph, layoutContext, charAttributes, attributes);
        float span = leaf.getLineHeight(document2);
        int breakStatus = leaf.getPositionAt(document2, layoutContext, attributes, charAttributes, height, flags, paragraph);
        leaf.setSize(span, leaf.getHeight());
        return breakStatus;
    }

    public static int layoutRunVertical(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                        Paragraph paragraph, ContainerView container, LineView line, long startOffset, float x, float y, float width, float height, int flags) {
        line.setDecorator(layoutContext.decorator);
        StyledView leaf = null;
        float lineHeight = 0.0F;
        float spanHeight = height;
        float offset = 0.0F;
        boolean firstLeaf = true;
        boolean hitLimit = false;
        long blockEnd = paragraph.getEndOffset(document2);
        byte pendingDirection = 0;
        int upstream = TextLayoutUtil.setBit(flags, 4, true);
        long blockStart = paragraph.getStartOffset(document2);
        long fragStart = document2.getLeafStartOffset(startOffset);
        long currentOffset = startOffset;
        Paragraph fragElement = document2.getBidiRun(startOffset);
        int status = 0;
        if (fragElement != null) {
            pendingDirection = fragElement.getBidiDirection(document2);
        }
        while (currentOffset < blockEnd && status == 0) {
            Paragraph element = document2.getLeaf(currentOffset);
            long fragEnd = document2.getLeafEndOffset(currentOffset);
            if (document2.getContentType() == 17) {
                leaf = new EchoTextLayout(element);
            } else if (document2.getAttributeStyleManager().getLeafType(element) == 20) {
                leaf = new PlaceHolderElement(element);
            } else {
                leaf = new TextRun(element);
            }
            status = layoutLeafVertical(document2, layoutContext, attributes, charAttributes, paintContext, paragraph, line, leaf, 0.0F, offset, spanHeight, pendingDirection, currentOffset, fragEnd, upstream, fragStart);
            float leafHeight = leaf.getHeight();
            lineHeight += leafHeight;
            spanHeight -= leafHeight;
            offset += leafHeight;
            currentOffset = leaf.getEndOffset(document2);
            hitLimit = lineHeight >= height;
            Paragraph bidiRun = document2.getBidiRun(currentOffset);
            if (bidiRun != null) {
                pendingDirection = bidiRun.getBidiDirection(document2);
            } else {
                pendingDirection = 0;
            }
            if (currentOffset == fragEnd) {
                fragStart = fragEnd;
            }
            if (firstLeaf) {
                upstream = TextLayoutUtil.setBit(upstream, 4, false);
                firstLeaf = false;
            }
        }
        line.setLength((int) (currentOffset - blockStart));
        if (status == 1) {
            TextSegment segment = document2.getText(startOffset, blockEnd - startOffset);
            int wordLength = (int) (currentOffset - startOffset);
            long splitOffset = startOffset + FontNameUtil.findLineBreak(segment, hitLimit, wordLength, false, pendingDirection, (short) charAttributes.scriptType, false, charAttributes);
            if (splitOffset == startOffset) {
                line.deleteChild(line.getChildView(), true);
                return status;
            } else {
                if (splitOffset > currentOffset) {
                    if (leaf != null) {
                        leaf.setLength((int) (splitOffset - blockStart));
                        leaf.setWidth(leaf.measureRange(document2, layoutContext, charAttributes));
                        char ch = segment.charAt(segment.begin + ((int) (splitOffset - startOffset - 1)));
                        if (ch == '\u000b' || ch == '\n' || ch == '\r') {
                            leaf.setWidth(leaf.getWidth() - 8.0F);
                            status = 2;
                        }
                    }
                }
                boolean showSpace = false;
                if (layoutContext.kashidaEnabled && status != 3 && status != 2 && pendingDirection == 1 && charAttributes.scriptType == 1) {
                    int[] splitResult = FontNameUtil.findKashidaBreak(segment.toCharArray(), (int) (splitOffset - startOffset), wordLength);
                    if (splitResult != null) {
                        splitOffset = splitResult[0] + startOffset;
                        showSpace = splitResult[1] == 1;
                    }
                }
                LayoutView lastLeaf = findSplitView(document2, layoutContext, attributes, charAttributes, line, x, splitOffset, true);
                if (showSpace && lastLeaf != null) {
                    KashidaRenderer decorator = new KashidaRenderer();
                    decorator.prepare(document2, attributes, charAttributes, paragraph, lastLeaf.getElement());
                    LayoutView child = line.getChildView();
                    float totalHeight = 0.0F;
                    while (child != null) {
                        totalHeight += child.getWidth();
                        child = child.getNextView();
                    }
                    if (width - totalHeight - decorator.getFillWidth() <= 0.0F) {
                        int[] splitResult = FontNameUtil.findKashidaBreak(segment.toCharArray(), (int) (splitOffset - startOffset), wordLength);
                        findSplitView(document2, layoutContext, attributes, charAttributes, line, x, splitResult[0] + startOffset, true);
                    }
                    decorator.setOrigin(line.getX(), line.getY());
                    line.setDecorator(decorator);
                    line.setLocation(decorator.getFillWidth() + decorator.getFillOffset(), line.getY());
                }
                TextSegment.recycle(segment);
            }
        }
        reorderChildViews(line, document2);
        line.layoutLine(layoutContext, attributes, charAttributes, height, (short) 1, !TextLayoutUtil.isBitSet(upstream, 9));
        mergeLeafRuns(line, document2, charAttributes, blockStart);
        return status;
    }

    public static LayoutView layoutBlockVertical(Document2 document2, LayoutContext layoutContext, ParagraphAttributes attributes, CharAttributes charAttributes, PaintContext paintContext,
                                                 Paragraph paragraph, ContainerView container, float x, float y, float width, float height, int flags) {
        LineView line;
        long blockStart = paragraph.getStartOffset(document2);
        long blockEnd = paragraph.getEndOffset(document2);
        boolean forceFirst = TextLayoutUtil.isBitSet(flags, 4);
        line = new LineView(paragraph);
        long startOffset = blockStart;
        line.setStartIndex((int) (startOffset - blockStart));
        int lineLength = (int) (blockEnd - blockStart);
        line.setLength(lineLength);
        line.setDirection((short) 2);
        container.appendChild(line);
        container.setTopInset(charAttributes.leftIndent); // choice: the simpletext fillParaAttrForView that RootTextView runs before this layout writes the side indents as leftIndent (-327) / rightIndent (-326); nothing writes startIndent/endIndent (RootTextView's width passage takes the same pair off logicHeight for vertical text)
        container.setBottomInset(charAttributes.rightIndent);
        container.setLocation(x - container.getRightInset(), y + container.getTopInset());
        container.setHeight(height);
        float y2 = 0.0F;
        float advance = width;
        float total = 0.0F;
        while (advance > 0.0F && startOffset < blockEnd) {
            line.setLocation(y2, 0.0F);
            line.setDirection((short) 2);
            layoutRunVertical(document2, layoutContext, attributes, charAttributes, paintContext, paragraph, container, line, startOffset, y2, 0.0F, advance, height, flags);
            line.setInvalidate(false);
            float span = line.getLayoutSpan((byte) 0);
            if (span <= 0.0F) {
                break;
            }
            y2 -= span;
            advance -= span;
            if (!forceFirst && TextLayoutUtil.isInRange(advance, 0.0F, 1)) {
                break;
            }
            startOffset = line.getEndOffset(document2);
            total += span;
            if (startOffset < blockEnd) {
                LineView nextLine = new LineView(paragraph);
                nextLine.setStartIndex((int) (startOffset - blockStart));
                nextLine.setLength(lineLength);
                linkView(container, line, nextLine);
                line = nextLine;
            }
            if (forceFirst) {
                flags = TextLayoutUtil.setBit(flags, 4, false);
                forceFirst = false;
            }
        }
        container.setInvalidate(false);
        container.setSize(total, height);
        // columns run from right to left
        LayoutView child = container.getChildView();
        float prevWidth = 0.0F;
        while (child != null) {
            prevWidth += child.getLayoutSpan((byte) 0);
            child.setX(total - prevWidth + child.getLeftInset());
            child = child.getNextView();
        }
        return null;
    }
}
