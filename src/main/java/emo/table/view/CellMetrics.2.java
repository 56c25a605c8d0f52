package emo.table.view;

import app.table.model.BorderStyle;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.commonkit.border.ManagedBorderBox;
import emo.interfacekit.table.RowList;
import emo.interfacekit.table.TableUtils2;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.model.TextModel;
import emo.table.model.TableRow;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.HiddenTextUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.SectionView;
import emo.wp.model.AttributeStyleManager;
import java.util.Vector;

/**
 * Lays out a table cell's paragraphs either side by side (direction 0) or stacked (direction 2),
 * and records the resulting extent on the cell's RowList.
 */
public class CellMetrics {

    /**
     * Places paragraphs one after another along x, with acc summing their widths. Width is
     * unbounded here, and the paragraphs are fitted with xlimit Float.MAX_VALUE. Returns the view
     * to resume from, or null when the cell is finished or has been split into fragments.
     */
    public static LayoutView layoutHorizontal(float x, float y,
            float xlimit, float ylimit,
            SectionView sview,
            TableCellView2 cellview, Document2 idoc,  Vector fragments,
            Vector fragparas, LayoutContext context, ParagraphAttributes paraAttrs, BorderStyle linestyle, int fraglinetype, boolean invalidateSibling, boolean findstretch) {
        cellview.clearChildren();
        RowList inset = cellview.getCellInset();
        LayoutView pview = inset.nextRow();
        if(null == pview) {
            return null;
        }
        pview.setParent(cellview);
        pview.getStartOffset(idoc);
        long end = pview.getEndOffset(idoc);
        long leadingTrim = paraAttrs.trimEnd;
        cellview.setDirection((short)0);
        pview.setPreView(null);
        TableCellView2 prevcellview = (TableCellView2)cellview.getPrevCell();
        boolean mergeTop = prevcellview.isFlagSet(29);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 0, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 1, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 6, false);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 21, true);
        int cellConfig = context.textModel.layoutType;
        // Layout types 14 and 16 fix bits 3, 8 and 2 for the whole cell. Other types recompute
        // bits 2 and 8 per paragraph against trimEnd.
        if(cellConfig == 14 || cellConfig == 16)
        {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, true);
        }
        else if(invalidateSibling) {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, false);
        } else {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, end <= leadingTrim);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, end <= leadingTrim);
        }

        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, findstretch);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 22, true);

        AttributeStyleManager istyle = (AttributeStyleManager)idoc.getAttributeStyleManager();
        CharAttributes attr = new CharAttributes();
        long cellend = cellview.getElemEnd(idoc);
        cellview.setHidden(false);
        boolean setSpaceBefore = cellview.getPreFollow() == null;
        boolean layoutDone = cellview.isLayoutDone();
        if(!attr.inBlock) {
            attr.blockStart = -1;
        }
        boolean setSpaceAfter = true;
        float linelimit = Float.MAX_VALUE;
        ManagedBorderBox prevLineBorder = null;
        LayoutView beforefrag = null;
        float acc = 0;
        boolean fullfillfirst = false;
        LayoutView nexttry = null;
        boolean hasZeroSpan = false;
        while(pview != null) {
            Paragraph ele = pview.getElement();
            // 隐藏段落：跳过，直到单元格末尾
            if(HiddenTextUtil.getFirstBreakKind(idoc, istyle, context, paraAttrs, ele)) {
                attr.inBlock = true;
                if(attr.blockStart == -1) {
                    attr.blockStart = ele.getStartOffset(idoc);
                }
                attr.blockEnd = ele.getEndOffset(idoc);
                if(cellend == pview.getEndOffset(idoc)) {
                    cellview.setHidden(cellview.getChildView() == null);
                    ele = pview.getElement();
                    attr.inBlock = false;
                    attr.blockStart = -1;
                    attr.blockEnd = -1;
                } else {
                    pview.setHidden(true);
                    pview = inset.nextRow();
                    if(null != pview) {
                        ((ParaView)pview).setOffset(0);
                        // A next row at or past cellend belongs outside this cell, so the range is
                        // cleared and the loop ends.
                        if(cellend > pview.getStartOffset(idoc)) {
                            continue;
                        }
                        attr.inBlock = false;
                        attr.blockStart = -1;
                        attr.blockEnd = -1;
                        pview = null;
                    } else {
                        attr.inBlock = false;
                        attr.blockStart = -1;
                        attr.blockEnd = -1;
                    }
                }
            }

            if(null == pview)
                break;
            pview.setHidden(false);
            pview.setNextView(null);

            cellview.appendChild(pview);
            istyle.fillParaAttrForView(context.textModel, ele, attr);
            // Space-before is dropped only for the first paragraph of a cell with no preceding
            // follow. Space-after is dropped only for the paragraph that ends at the cell end.
            if(context.trimCellSpacing) {
                if(attr.stripBefore && setSpaceBefore) {
                    attr.spaceBefore = 0;
                }
                if(attr.stripAfter && (ele.getEndOffset(idoc) == cellend)) {
                    attr.spaceAfter = 0;
                }
            }

            if(setSpaceBefore) {
                setSpaceBefore = false;
            }

            if(invalidateSibling) {
                attr.kind = 0;
            }
            if(!(context.allowTrim))
                attr.trimFlag = false;

            //无边框
            attr.hasBorder = attr.hasFrame =  attr.hasShading = attr.hasLine = false;
            if(cellConfig != 14 && cellConfig != 16)
            {
                if(!invalidateSibling) {
                    // Bits 2 and 8 track whether this paragraph ends at or before
                    // paraAttrs.trimEnd.
                    long pviewEnd = pview.getEndOffset(idoc);
                    boolean beforeTrim = pviewEnd <= leadingTrim;
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, beforeTrim);
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, pviewEnd <= leadingTrim);
                }
            }

            // A block paragraph is laid out whole. If it does not fill, layout resumes at nexttry;
            // if it fits, the loop moves on to the next distinct row.
            if(attr.isBlock) {
                if(setSpaceAfter) {
                    setSpaceAfter = false;
                }
                nexttry = fitFragmentToMax(x, y, ylimit,
                        idoc, fragments, fragparas, context, paraAttrs,
                        fraglinetype, pview, attr, cellend, layoutDone, true);
                if(fragments.size() > 0) {
                    inset.setOffset(pview.getEndOffset(idoc));
                    return null;
                }
                if(null != nexttry) { //no fill
                    nexttry.setInvalidate(true);
                } else {
                    LayoutView next = inset.nextRow();
                    // A row list that hands back the same view would loop forever, so that case
                    // ends the loop with nothing left to resume.
                    if(next != pview && next != null) {
                        ((ParaView)next).setOffset(0);
                        next.setPreView(null);
                        beforefrag = pview;
                        pview = next;
                        continue;
                    }
                    pview.setNextView(null);
                    nexttry = null;
                }
                break;
            } else {
                ManagedBorderBox border = DirectionUtil.getCellBorder(beforefrag, (ParaView)pview, paraAttrs, attr, (short)0);

                // 与上一段边框相连时，收回上一段右侧的边框宽度
                boolean mergedBorder;
                float valign;
                // When this paragraph's border joins the previous one, the previous right padding
                // and extent are taken back before this paragraph is placed. With rightPadding 2
                // and extent 1, x moves back 3, linelimit grows by 3 and acc drops by 3. If the
                // new border is fixed on side 2 with thickness 1, one unit is added back, and line
                // 273 later sets the previous rightPadding to 1.
                if(null != prevLineBorder && null != border && prevLineBorder.flagFour) {
                    float detX = (prevLineBorder.rightPadding + prevLineBorder.getRightExtent());
                    x -= detX;
                    linelimit += detX;
                    acc -= detX;
                    if(border.fixedSide == 2) {
                        x += border.thickness;
                        linelimit -= border.thickness;
                        acc += border.thickness;
                        valign = border.thickness;
                    } else {
                        valign = 0;
                    }
                    mergedBorder = true;
                } else {
                    valign = 0;
                    mergedBorder = false;
                }

                nexttry = fitFragmentToMax(x, y, ylimit,
                                idoc, fragments, fragparas, context, paraAttrs,
                                fraglinetype, pview, attr, cellend, layoutDone, true);

                // In cell layout mode 2 the first paragraph gets no leading inset. A
                // character-based space-before is scaled by the first child's width, so 2 chars
                // times a width of 10 gives 20. Only the content shifts by the difference, and the
                // last paragraph gets no trailing inset.
                if(context.cellLayoutMode == 2) {
                    float leftInset = pview.getLeftInset();
                    AttributeSet2 attributes = ele.getAttributes();
                    float before;
                    if(setSpaceAfter) {
                        before = 0;
                        setSpaceAfter = false;
                    } else if(istyle.isParaBeforeSpaceByChar(attributes)) {
                        before = istyle.getParaBeforeSpace(attributes) * pview.getChildView().getWidth();
                    } else {
                        before = leftInset;
                    }
                    pview.setLeftInset(before);
                    pview.setX(pview.getX() + before - leftInset);
                    float rightInset = pview.getRightInset();
                    if(inset.peekRow() == null) {
                        rightInset = 0;
                    } else if(istyle.isParaAfterSpaceByChar(attributes)) {
                        rightInset = istyle.getParaAfterSpace(attributes) * pview.getLastChild().getWidth();
                    }
                    pview.setRightInset(rightInset);
                }

                float leftwidth = pview.getLayoutSpan((byte)0);
                // A zero span here feeds the cell's width flag. That flag is set only when nothing
                // is left to resume.
                if (!mergeTop && isSelectedInlineEnd(cellview, pview, idoc, context))
                {
                    leftwidth = 0;
                    hasZeroSpan = true;
                }
                // Once layout emits fragments, the cell is being split. The offset is saved so the
                // next pass resumes after this paragraph, and null is returned.
                long offset2 = pview.getEndOffset(idoc);
                if(fragments.size() > 0) {
                    inset.setOffset(offset2);
                    return null;
                }
                linelimit -= leftwidth;
                acc += leftwidth;

                // Stop after this paragraph if a later paragraph took no width (unless
                // invalidateSibling), the running limit went negative, or layout handed back a
                // resume view. If the resume view is this paragraph itself, it is unlinked and its
                // span removed from acc so the next pass lays it out again.
                if((null != beforefrag && leftwidth <= 0 && !invalidateSibling)
                		|| linelimit < 0 || (null != nexttry)) {
                    if (nexttry == pview)
                    {
                        if(pview.getPreView() != null) {
                            pview.getPreView().setNextView(null);
                        }
                        pview.setPreView(null);
                        if(cellview.getLastChild() == pview) {
                            cellview.clearChildren();
                        }
                        acc -= leftwidth;
                    }
                    fullfillfirst = true;
                }
                // Stretch finding applies only to the first paragraph laid out, so bit 4 is
                // cleared afterwards.
                if(findstretch) {
                    fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, false);
                    findstretch = false;
                }
                if(mergedBorder) {
                    prevLineBorder.setRightCollapsed(true);
                    prevLineBorder.rightPadding = valign;
                }
                x += leftwidth;
                LayoutView next;
                // An end offset past the element end means this paragraph consumed the rows that
                // follow. Those rows are hidden, and the next visible row is started at offset2 as
                // a fragment with hidden-para status 3.
                if(offset2 > pview.getElemEnd(idoc)) {
                    inset.hideRowsAfter(offset2, idoc);
                    next = inset.peekRow();
                    if(next != null) {
                        ParaView para = (ParaView)next;
                        para.setFragOffset(offset2, idoc);
                        para.setHiddenParaStatus(3);
                    }
                } else {
                    next = inset.peekRow();
                    if(next != null) {
                        ((ParaView)next).setOffset(0);
                    }
                }

                if(fullfillfirst) {
                    break;
                }

                // The row list advances only while room remains. No further row ends the pass with
                // no resume view.
                if(linelimit > 0) {
                    next = inset.nextRow();
                    if (next == pview || next == null) {
                        pview.setNextView(null);
                        nexttry = null;
                        break;
                    }
                }
                beforefrag = pview;
                prevLineBorder = border;
                pview = next;
            }
        }
        // The resume view is marked invalid and made the current row, so the next call starts from
        // it.
        if(null != nexttry) {
            nexttry.setInvalidate(true);
            inset.setCurrentRow(nexttry);
        }

        cellview.setWidthFlag(hasZeroSpan && nexttry == null);
        inset.setHeight(acc);
        return nexttry;
    }

    /**
     * Stacks paragraphs along y within ylimit, with acc summing their heights. An empty row list
     * sets height 0 and returns null. Returns the view to resume from, or null.
     */
    public static LayoutView layoutVertical(float x, float y,
        float xlimit, float ylimit,
        SectionView sview,
        TableCellView2 cellview, Document2 idoc,  Vector fragments,
        Vector fragparas, LayoutContext context, ParagraphAttributes paraAttrs, BorderStyle linestyle, int fraglinetype, boolean invalidateSibling, boolean findstretch, int viewtype, boolean useParentRow) {
    	boolean isMerge = cellview.isMerged();
        cellview.clearChildren();
        RowList inset = cellview.getCellInset();
        LayoutView pview = inset.nextRow();
        if(null == pview) {
            inset.setHeight(0);
            return null;
        }
        pview.setParent(cellview);
        pview.getStartOffset(idoc);
        long end = pview.getEndOffset(idoc);
        long leadingTrim = paraAttrs.trimEnd;
        long trimLag = paraAttrs.limitEnd;
        cellview.setDirection((short)2);
        pview.setPreView(null);
        TableCellView2 prevcellview = (TableCellView2)cellview.getPrevCell();
        boolean mergeTop = prevcellview.isFlagSet(29);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 0, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 1, true);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 6, false);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 21, true);
        if(viewtype == 14 || viewtype == 16)
        {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, true);
        }
        else if(invalidateSibling) {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, false);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, false);
        } else {
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 3, true);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, end <= leadingTrim);
            fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, end <= leadingTrim);
        }

        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, findstretch);
        fraglinetype = TextLayoutUtil.setBit(fraglinetype, 22, true);

        AttributeStyleManager istyle = (AttributeStyleManager)idoc.getAttributeStyleManager();
        CharAttributes attr = new CharAttributes();
        long cellend = cellview.getElemEnd(idoc);
        cellview.setHidden(false);
        boolean setSpaceBefore = cellview.getPreFollow() == null;
        // View types 18, 14 and 16 never take the block path.
        boolean wordTable = viewtype == 18 || viewtype == 14 || viewtype == 16;
        boolean layoutDone = cellview.isLayoutDone();
        // When the cell's grandparent element is type 54, blockStart is not reset.
        if(!attr.inBlock && cellview.getCellElement().getParent().getParent().getType() != 54) {
            attr.blockStart = -1;
        }
        // A continued cell lays out its later kind-4 paragraphs as kind 1 for the duration of the
        // layout call.
        boolean merge = cellview.getTableContext().isContinued(cellview);
        float curY = y;
        float linelimit = ylimit;
        ManagedBorderBox prevLineBorder = null;
        ManagedBorderBox border = null;
        boolean setSpaceAfter = true;
        boolean fullfillfirst = false;
        LayoutView nexttry = null;
        LayoutView left = null;
        boolean hasZeroSpan = false;
        float acc = 0;
        LayoutView beforefrag = null;
        while(true) {
            // The loop ends once the height is used up or the rows run out. left is the last
            // paragraph fully stacked.
            if(linelimit <= 0 || null == pview) {
                beforefrag = left;
                break;
            }
            Paragraph ele = pview.getElement();
            pview.setHidden(false);
            pview.setNextView(null);

            cellview.appendChild(pview);
            TextModel model = context.textModel;
            // The model lock flag is forced on while attributes are filled and then put back.
            // Merged cells read from TableUtils2.documentModel and carry the table key.
            boolean savemark = model.lockFlag;
            model.lockFlag = true;
            if (isMerge) {
                istyle.fillParaAttrForView(TableUtils2.documentModel, ele, attr);
                attr.tableKey = cellview.getTableContext().getTableKey();
            } else {
                istyle.fillParaAttrForView(model, ele, attr);
            }
            model.lockFlag = savemark;
            if (wordTable) attr.isBlock = false;
            if(context.trimCellSpacing) {
                if(attr.stripBefore && setSpaceBefore) {
                    attr.spaceBefore = 0;
                }
                if(attr.stripAfter && (ele.getEndOffset(idoc) == cellend)) {
                    attr.spaceAfter = 0;
                }
            }
            if(setSpaceBefore) {
                setSpaceBefore = false;
            }
            boolean beforeTrim = false;
            if(invalidateSibling) {
                attr.kind = 0;
            }
            if(!(context.allowTrim))
                attr.trimFlag = false;

            //无边框
            attr.hasBorder = attr.hasFrame =  attr.hasShading = attr.hasLine = false;
            attr.ratio = 0.35f;
            if(viewtype != 14 && viewtype != 16 && !invalidateSibling) {
                long pviewEnd = pview.getEndOffset(idoc);
                if(pviewEnd <= leadingTrim) {
                    beforeTrim = true;
                }
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 2, beforeTrim);
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 8, pviewEnd <= leadingTrim);
            }
            // 续接单元格中的后续段落临时改用 1 类型排版，排完后恢复
            byte kind = attr.kind;
            if(merge && pview.getPreView() != null && attr.kind == 4) {
                attr.kind = 1;
            }
            if(attr.isBlock) {
                // With useParentRow the paragraph keeps its own position, and the height left is
                // measured from it. For y=100, ylimit=500 and a paragraph at y=160, it gets 440.
                if(useParentRow) {
                    nexttry = layoutParaInCell(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                            pview.getX(), pview.getY(), xlimit, ylimit - pview.getY() + y, cellend, true, fraglinetype, false, cellview);
                    beforefrag = pview;
                } else {
                    nexttry = layoutParaInCell(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                            x, curY, xlimit, linelimit, cellend, true, fraglinetype, false, cellview);
                    beforefrag = pview;
                }
                long pviewEnd = beforefrag.getEndOffset(idoc);
                if(fragments.size() > 0) {
                    inset.setOffset(pviewEnd);
                    return null;
                }
                if(null != nexttry) {
                    nexttry.setInvalidate(true);
                    break;
                }
                pview = inset.nextRow();
                if(pview != beforefrag && pview != null) {
                    ((ParaView)pview).setOffset(0);
                    pview.setPreView(null);
                    left = beforefrag;
                    if(setSpaceAfter) {
                        setSpaceAfter = false;
                    }
                    continue;
                }
                beforefrag.setNextView(null);
                nexttry = null;
                break;
            }
            if(!isMerge) {
                border = DirectionUtil.getCellBorder(beforefrag, (ParaView)pview, paraAttrs, attr, (short)2);
            }
            // 与上一段边框相连时，收回上一段底部的边框高度
            boolean mergedBorder;
            float valign;
            // This is the vertical form of the border join. With bottomPadding 2 and bottom extent
            // 1, curY moves up 3 and acc drops by 3. If the new border is fixed on side 0 with
            // topThickness 1, one unit is added back, and line 565 sets the previous bottomPadding
            // to 1.
            if(null != prevLineBorder && null != border && prevLineBorder.bottomJoined) {
                float detY = prevLineBorder.bottomPadding + prevLineBorder.getBottomExtent();
                curY -= detY;
                linelimit += detY;
                acc -= detY;
                if(border.fixedSide == 0) {
                    curY += border.topThickness;
                    linelimit -= border.topThickness;
                    acc += border.topThickness;
                    valign = border.topThickness;
                } else {
                    valign = 0;
                }
                mergedBorder = true;
            } else {
                valign = 0;
                mergedBorder = false;
            }
            // For content types 0 through 5 on a hidden row, the cell and paragraph are hidden and
            // covered by the block range, but the paragraph is still laid out.
            if(idoc.getContentType() >= 0 && idoc.getContentType() <= 5
                    && ((AttributeStyleManager)idoc.getAttributeStyleManager()).isHiddenCell((TableRow)cellview.getCellElement().getRow(), context)) {
                cellview.setHidden(true);
                pview.setHidden(true);
                attr.inBlock = true;
                attr.blockStart = ele.getStartOffset(idoc);
                attr.blockEnd = ele.getEndOffset(idoc);
            }
            // The previous layout is reused only when siblings are not being invalidated.
            nexttry = layoutParaInCell(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, curY, xlimit, linelimit, cellend, true, fraglinetype, !invalidateSibling && layoutDone, cellview);
            // This is the vertical form of mode 2, scaled by the first or last child's height
            // instead of width.
            if(context.cellLayoutMode == 2) {
                float topInset = pview.getTopInset();
                AttributeSet2 attributes = ele.getAttributes();
                float before;
                if(setSpaceAfter) {
                    before = 0;
                    setSpaceAfter = false;
                } else if(istyle.isParaBeforeSpaceByChar(attributes)) {
                    before = istyle.getParaBeforeSpace(attributes) * pview.getChildView().getHeight();
                } else {
                    before = topInset;
                }
                pview.setTopInset(before);
                pview.setY(pview.getY() + before - topInset);
                float bottomInset = pview.getBottomInset();
                if(inset.peekRow() == null) {
                    bottomInset = 0;
                } else if(istyle.isParaAfterSpaceByChar(attributes)) {
                    bottomInset = istyle.getParaAfterSpace(attributes) * pview.getLastChild().getHeight();
                }
                pview.setBottomInset(bottomInset);
            }
            float layoutSpan = pview.getLayoutSpan((byte)1);
            if(!mergeTop && isSelectedInlineEnd(cellview, pview, idoc, context)) {
                layoutSpan = 0;
                hasZeroSpan = true;
            }
            if(merge && pview.getPreView() != null && attr.kind == 4) {
                attr.kind = kind;
            }
            long pviewEnd = pview.getEndOffset(idoc);
            // Fragments mean the cell is being split. The resume offset is recorded and no resume
            // view is returned.
            if(fragments.size() > 0) {
                inset.setOffset(pviewEnd);
                return null;
            }
            linelimit -= layoutSpan;
            acc += layoutSpan;
            // These are the same stop rules as the horizontal pass, measured in height. A resume
            // view equal to this paragraph is unlinked and its span is taken back out of acc.
            if((null != beforefrag && layoutSpan <= 0 && !invalidateSibling)
                    || linelimit < 0 || (null != nexttry)) {
                if(nexttry == pview) {
                    if(pview.getPreView() != null) {
                        pview.getPreView().setNextView(null);
                    }
                    pview.setPreView(null);
                    if(cellview.getLastChild() == pview) {
                        cellview.clearChildren();
                    }
                    acc -= layoutSpan;
                }
                fullfillfirst = true;
            }
            if(findstretch) {
                fraglinetype = TextLayoutUtil.setBit(fraglinetype, 4, false);
                findstretch = false;
            }
            if(mergedBorder) {
                prevLineBorder.setBottomCollapsed(true);
                prevLineBorder.bottomPadding = valign;
            }
            curY += layoutSpan;
            LayoutView next;
            if(pviewEnd > pview.getElemEnd(idoc)) {
                inset.hideRowsAfter(pviewEnd, idoc);
                next = inset.peekRow();
                if(next != null) {
                    ParaView para = (ParaView)next;
                    para.setFragOffset(pviewEnd, idoc);
                    para.setHiddenParaStatus(3);
                }
            } else if(trimLag > 0 && inset.getOffset() > 0 && pviewEnd >= trimLag) {
                beforefrag = pview;
                break;
            } else {
                next = inset.peekRow();
                if(next != null) {
                    ((ParaView)next).setOffset(0);
                }
            }
            // Rows are consumed only while height remains; otherwise the loop stops on this
            // paragraph.
            if(!fullfillfirst) {
                if(linelimit > 0) {
                    next = inset.nextRow();
                    if(next == pview || next == null) {
                        pview.setNextView(null);
                        beforefrag = pview;
                        nexttry = null;
                        break;
                    }
                }
                beforefrag = pview;
                left = beforefrag;
                prevLineBorder = border;
                pview = next;
                continue;
            }
            beforefrag = pview;
            break;
        }
        // If the resume view is the last paragraph, it is detached from its predecessor, or from
        // the cell when it is the cell's first child.
        if(null != nexttry) {
            if(nexttry == beforefrag) {
                LayoutView preView = beforefrag.getPreView();
                if(preView != null) {
                    preView.setNextView(null);
                } else if(cellview.getChildView() == beforefrag) {
                    cellview.setChildView(null);
                }
            }
            nexttry.setInvalidate(true);
            inset.setCurrentRow(nexttry);
        }
        inset.setHeight(acc);
        cellview.setWidthFlag(hasZeroSpan && nexttry == null);
        return nexttry;
    }

    /**
     * Type-3 views that are already laid out are refitted with line adjusting, widow control and
     * grid snapping off, fixed layout on, and levelLimit capped at 1. Each of these is restored
     * after the call.
     */
    private static LayoutView fitFragment(float x, float y, float ylimit, Document2 idoc, Vector fragments, Vector fragparas,
            LayoutContext context, ParagraphAttributes paraAttrs, int fraglinetype, LayoutView pview, CharAttributes attr, long cellend, float xlimit,
            boolean layoutDone, boolean allowSplit) {
        if(pview.getType() == 3 && layoutDone) {
            // 临时改动排版选项，排版后恢复
            boolean savedAdjust = context.textModel.adjustLines;
            boolean savedWidow = context.textModel.widowControl;
            boolean savedSnap = context.textModel.snapToGrid;
            boolean savedFixed = context.textModel.fixedLayout;
            context.textModel.adjustLines = false;
            context.textModel.widowControl = false;
            context.textModel.snapToGrid = false;
            context.textModel.fixedLayout = true;
            byte savedLevel = paraAttrs.levelLimit;
            if(paraAttrs.levelLimit > 1) {
                paraAttrs.levelLimit = 1;
            }
            LayoutView result = DirectionUtil.layoutPara(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, y, xlimit, ylimit, cellend, allowSplit, fraglinetype);
            attr.layoutShift = 0;
            context.textModel.widowControl = savedWidow;
            context.textModel.adjustLines = savedAdjust;
            context.textModel.snapToGrid = savedSnap;
            context.textModel.fixedLayout = savedFixed;
            paraAttrs.levelLimit = savedLevel;
            return result;
        }
        attr.layoutShift = 0;
        return DirectionUtil.layoutPara(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                x, y, xlimit, ylimit, cellend, allowSplit, fraglinetype);
    }

    /**
     * This is the same as fitFragment, but the paragraph is laid out without a width limit.
     */
    private static LayoutView fitFragmentToMax(float x, float y, float ylimit, Document2 idoc, Vector fragments, Vector fragparas,
            LayoutContext context, ParagraphAttributes paraAttrs, int fraglinetype, LayoutView pview, CharAttributes attr, long cellend,
            boolean layoutDone, boolean allowSplit) {
        if(pview.getType() == 3 && layoutDone) {
            // 临时改动排版选项，排版后恢复
            boolean savedAdjust = context.textModel.adjustLines;
            boolean savedWidow = context.textModel.widowControl;
            boolean savedSnap = context.textModel.snapToGrid;
            boolean savedFixed = context.textModel.fixedLayout;
            context.textModel.adjustLines = false;
            context.textModel.widowControl = false;
            context.textModel.snapToGrid = false;
            context.textModel.fixedLayout = true;
            byte savedLevel = paraAttrs.levelLimit;
            if(paraAttrs.levelLimit > 1) {
                paraAttrs.levelLimit = 1;
            }
            LayoutView result = DirectionUtil.layoutParaUnlimited(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                    x, y, Float.MAX_VALUE, ylimit, cellend, allowSplit, fraglinetype);
            attr.layoutShift = 0;
            context.textModel.widowControl = savedWidow;
            context.textModel.adjustLines = savedAdjust;
            context.textModel.snapToGrid = savedSnap;
            context.textModel.fixedLayout = savedFixed;
            paraAttrs.levelLimit = savedLevel;
            return result;
        }
        attr.layoutShift = 0;
        return DirectionUtil.layoutParaUnlimited(idoc, context, paraAttrs, attr, (ParaView)pview, fragparas, fragments,
                x, y, Float.MAX_VALUE, ylimit, cellend, allowSplit, fraglinetype);
    }
}
