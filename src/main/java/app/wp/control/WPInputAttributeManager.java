/*
 * Works out the input attributes that text typed at the caret, or over a selection, will take in a
 * word-processing host. computeAttributes picks a logical offset, copies that leaf's attributes,
 * then strips keys when helper checks find a hyperlink, text-adjust, double-line, highlight or
 * hidden-text boundary at the caret. The offset is usually the character before a collapsed caret,
 * with special cases at paragraph and area starts, inside shapes and around notes.
 * updateCurrentAttrs stores the result in currentAttrs from the caret's dot and mark unless cached
 * is set. startSelectionAttr sets attrPending and forceAttr, which alter several of these
 * decisions, before freezing the result.
 */
package app.wp.control;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import app.doors.DoorsRecord;
import emo.wp.funcs.field.FieldHandler;
import emo.commonkit.link.FileLink;
import emo.simpletext.control.InputAttributeManager;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.style2.ShapeStyle;
import emo.interfacekit.table.TableUtils;
import emo.wp.layout.TextBoundaryHelper;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;

import java.io.FileOutputStream;
import java.io.PrintWriter;

public class WPInputAttributeManager extends InputAttributeManager {

    public WPInputAttributeManager(STWord stHost) {
        super(stHost);
    }

    /**
     * Passes the offset as both ends, so computeAttributes treats it as a collapsed caret and
     * applies the shape adjustment.
     */
    @Override
    public AttributeSet2 getAttributes2(long offset) {
        return this.computeAttributes(offset, offset, true);
    }

    /**
     * The same collapsed-caret query as getAttributes2, but the caller chooses whether the shape
     * adjustment runs.
     */
    @Override
    public AttributeSet2 getAttributesAt(long offset, boolean checkShape) {
        return this.computeAttributes(offset, offset, checkShape);
    }

    /**
     * Moves an offset that falls in note text onto a neighbouring position outside the note
     * leaves. Only note text type 1 is moved; leaves with other note values, and offsets with no
     * leaf, come back unchanged. Example, in a paragraph starting at 100: offset 109 in a type-1
     * leaf that starts at 108 begins at 107. If the leaf at 107 has note type 1 and starts at 105,
     * the walk steps to 104, and 104 is returned once its leaf is not a note leaf.
     */
    private long adjustNoteOffset(long offset, long paragraphStart, long paragraphEnd) {
        Document2 doc = this.host.getDocument();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();

        Paragraph leaf = doc.getLeaf(offset);
        if (leaf == null) {
            return offset;
        }
        int noteType = attrStyleManager.getNoteType(leaf);
        int noteTextType = attrStyleManager.getNoteTextType(leaf);
        Paragraph p = doc.getParagraph(offset);
        long pStartOffset = p.getStartOffset(doc);
        if (noteType <= 0 && noteTextType <= 0)
            return offset;

        long end1;
        if (noteTextType == 1) {
            end1 = doc.getLeafStartOffset(offset);
            // Steps one position before the caret's leaf, unless that leaf already begins the
            // paragraph.
            if (end1 > pStartOffset) {
                end1--;
            }

            leaf = doc.getLeaf(end1);
            // walks backwards over note leaves; once the paragraph start is reached it walks forwards
            boolean offsetCheck = true;

            while (attrStyleManager.getNoteType(leaf) == 1) {
                if (end1 <= pStartOffset) {
                    offsetCheck = false;
                }
                if (offsetCheck) {
                    end1 = doc.getLeafStartOffset(end1);
                    if (end1 <= pStartOffset) {
                        // Reaching the paragraph start skips the leaf refresh, so the same note
                        // leaf runs the loop again and the next pass, with offsetCheck now false,
                        // steps forward by leaf ends.
                        continue;
                    }
                    --end1;
                } else {
                    end1 = doc.getLeafEndOffset(end1);
                }
                leaf = doc.getLeaf(end1);
            }

            return end1;
        }

        return offset;
    }

    /**
     * Two spaces per level; a level of 0 or less gives an empty string.
     */
    private final String indent(int level) {
        String s = "";

        for(int i = 0; i < level; ++i) {
            s = s + "  ";
        }

        return s;
    }

    /**
     * Builds a text tree of e's children across its index range. Type-3 children become an
     * indented line with the child and its run values; other children recurse with the indent
     * raised by two levels, that is four more spaces.
     */
    private String buildDump(Document2 doc, Paragraph e, int indentLevel) {
        String s = "";
        long endOffset = e.getEndIndex(doc);
        long index = e.getStartIndex(doc);

        while(true) {
            while(index <= endOffset) {
                Paragraph _e = e.getChildOfIndex(doc, index);
                if (_e.getType(doc) == 3) {
                    s = s + this.indent(indentLevel);
                    s = s + "para1" + _e;
                    DoorsRecord ds = e.getSheet(doc);
                    int run = AuxSheetUtil.getRunCount(ds, (int)index);

                    // Run 0 is not printed, so a child with 3 runs lists the values of runs 1 and
                    // 2.
                    for(int i = 1; i < run; ++i) {
                        s = s + "][Run:" + AuxSheetUtil.getRunValue(ds, (int)index, i);
                    }

                    s = s + "\n";
                } else {
                    s = s + this.buildDump(doc, _e, indentLevel + 2);
                }

                index = e.getNextIndex(doc, index);
            }

            return s;
        }
    }

    /**
     * Decides whether the double-line keys are stripped from attr. For a caret, the signs of the
     * double-line values of attr, attrRight and attrLeft are compared. It returns true when attr
     * and attrRight are positive, attrLeft is negative and no selection is running. It also
     * returns true when attr is positive and both others are negative. When attr and attrRight are
     * negative but attrLeft is positive, attrLeft's double-line and KuoHaoType values are copied
     * into attr and false is returned, except during a selection, which returns true. Any zero
     * value falls through to false.
     */
    private boolean isDoubleLineChanged(SimpleAttributeSet attr, AttributeSet2 attrLeft, AttributeSet2 attrRight, long pos, long dot) {
        Document2 doc = this.host.getDocument();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
        if (pos == dot) {
            int aAttr = attrStyleManager.getDoubleline(attr);
            int lAttr = attrStyleManager.getDoubleline(attrRight);
            int rAttr = attrStyleManager.getDoubleline(attrLeft);
            boolean isSelecting = this.host.getCaret().isSelecting();
            if (aAttr > 0 && lAttr > 0 && lAttr > 0 && rAttr < 0 && !isSelecting) {
                return true;
            }

            if (aAttr < 0 && lAttr < 0 && rAttr > 0) {
                if (isSelecting) {
                    return true;
                }

                attrStyleManager.setDoubleline(attr, attrStyleManager.getDoubleline(attrLeft));
                attrStyleManager.setKuoHaoType(attr, attrStyleManager.getKuoHaoType(attrLeft));
                return false;
            }

            if (aAttr > 0 && lAttr < 0 && rAttr < 0) {
                return true;
            }

            return false;
        } else {
            long start = TextBoundaryHelper.getInstance().getStart(doc, attrStyleManager, pos);
            long end = TextBoundaryHelper.getInstance().getEnd(doc, attrStyleManager, pos);
            // A range keeps the keys only when it lies strictly inside the text boundary; e.g.
            // with a boundary from 10 to 20, the range 12–18 keeps them, while 10–18 or 12–20
            // drops them.
            return pos > start && dot < end ? false : true;
        }
    }

    /**
     * Always true, so computeAttributes always drops key 16370 from the copy.
     */
    @Override
    public boolean isAttrUpdateNeeded(SimpleAttributeSet attr, AttributeSet2 matchLeft, AttributeSet2 matchRight, long offStart, long offEnd) {
        return true;
    }

    /**
     * Reports whether the highlight key should be dropped for a caret at offEnd. At a paragraph or
     * area start the answer is false. Otherwise the highlight colours of the leaves at offEnd - 1
     * and offEnd are compared by reference. The answer is true only when they differ, forceAttr is
     * off, and one side has no highlight; two different non-null colours give false.
     */
    @Override
    public boolean isHighlightChanged(boolean isParaStart, long offEnd) {
        if (isParaStart) {
            return false;
        } else {
            Document2 doc = this.host.getDocument();
            STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
            AttributeSet2 attrLeft = doc.getLeaf(offEnd - 1L).getAttributes();
            AttributeSet2 attrRight = doc.getLeaf(offEnd).getAttributes();
            com.android.a.a.g leftColor = attrStyleManager.getHighlightColor(attrLeft);
            com.android.a.a.g rightColor = attrStyleManager.getHighlightColor(attrRight);
            if (leftColor != rightColor) {
                if (this.forceAttr) {
                    return false;
                }

                if (leftColor == null || rightColor == null) {
                    return true;
                }
            }

            return false;
        }
    }

    @Override
    public boolean isAttrPending() {
        return this.attrPending;
    }

    /**
     * Tells computeAttributes whether the hyperlink-related keys should be dropped, and its answer
     * becomes attrChanged. Nothing is checked unless attr carries a hyperlink, a click action or a
     * move action. For a range, the handler registered under 18 reports the hyperlink area around
     * the range, using the Pg variants for presentation hosts. For a caret, the links and click
     * actions on either side are compared by reference; move actions on either side are not
     * compared.
     */
    @Override
    public boolean needsBoundaryUpdate(SimpleAttributeSet attr, AttributeSet2 matchLeft, AttributeSet2 matchRight, long offStart, long offEnd) {
        Document2 doc = this.host.getDocument();
        STAttrStyleManager attrstyleManager = doc.getAttributeStyleManager();
        long start = AttrApplier.getAreaStart(doc, offStart);
        if (attrstyleManager.getHyperLink(attr) != null || attrstyleManager.getClickActionInfo(attr) != null || attrstyleManager.getMoveActionInfo(attr) != null) {
            HyperlinkHandler handler = (HyperlinkHandler)doc.getHandler(18);
            FileLink xLeftLink = attrstyleManager.getHyperLink(matchLeft);
            FileLink xRightLink = attrstyleManager.getHyperLink(matchRight);
            ShapeStyle styleLeft = attrstyleManager.getClickActionInfo(matchLeft);
            ShapeStyle styleRight = attrstyleManager.getClickActionInfo(matchRight);
            if (offStart != offEnd) {
                long pEnd;
                // A range ending at the paragraph's end offset stops one short, e.g. a paragraph
                // ending at 80 with offEnd 80 is tested with 79.
                if (offEnd == doc.getParagraph(offStart).getEndOffset(doc)) {
                    pEnd = offEnd - 1L;
                } else {
                    pEnd = offEnd;
                }

                long start1;
                long end;
                if (ControlUtil.isPresentationType(this.host.getComponentType())) {
                    start1 = handler.getAreaHyperlinkStartForPg(offStart, pEnd);
                    end = handler.getAreaHyperlinkEndForPg(offStart, pEnd, start1);
                } else {
                    start1 = handler.getAreaHyperlinkStart(offStart, pEnd);
                    end = handler.getAreaHyperlinkEnd(offStart, pEnd, start1);
                }

                // With a link area from 40 to 60, selecting 45–50 returns false and the keys are
                // kept. Selecting 35–50 returns true. Exactly 40–60 returns true only while
                // attrPending is set.
                if (pEnd <= end && offStart >= start1) {
                    if (this.attrPending && pEnd == end && offStart == start1) {
                        return true;
                    }

                    return false;
                }

                return true;
            }

            // For a caret, the right link is compared only away from the area start. At the
            // area start the left link is compared against null.
            if (offStart == offEnd && (xLeftLink != (offStart == start ? null : xRightLink) || styleLeft != styleRight)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public AttributeSet2 getCurrentAttrs() {
        return this.currentAttrs;
    }

    /**
     * Decides whether the text-adjust width key is dropped from attr, using the widths read from
     * attr, matchLeft and matchRight. A caret keeps the key only when attr's width is 0 or less,
     * or when it is away from the paragraph start and matchLeft and matchRight have the same
     * nonzero width. A range is decided by the run ending checks below.
     */
    public boolean isTextAdjustChanged(SimpleAttributeSet attr, AttributeSet2 matchLeft, AttributeSet2 matchRight, long dotStart, long dotEnd) {
        Document2 doc = this.host.getDocument();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
        Paragraph p = doc.getParagraph(dotStart);
        long start = p.getStartOffset(doc);
        short aValue = attrStyleManager.getTextAdjustWidth(attr);
        short lValue = attrStyleManager.getTextAdjustWidth(matchLeft);
        short rValue = attrStyleManager.getTextAdjustWidth(matchRight);
        if (dotStart != dotEnd) {
            if (lValue > 0) {
                Paragraph leaf1 = doc.getLeaf(dotEnd - 1L);
                // A range whose matchLeft width is positive keeps the key when its last character
                // has that width and the character at dotEnd does not. This also requires
                // matchRight's width to differ or the range to start at the area start; e.g. width
                // 3 across the selection and 0 after it keeps the key.
                if (leaf1 != null && (rValue != lValue || dotStart == AttrApplier.getAreaStart(doc, dotStart)) && lValue == attrStyleManager.getTextAdjustWidth(leaf1)
                        && attrStyleManager.getTextAdjustWidth(doc.getLeaf(dotEnd)) != lValue) {
                    return false;
                }
            }

            if (dotStart == start) {
                return true;
            } else if (rValue != 0 && lValue != 0) {
                if (rValue != lValue) {
                    return true;
                } else {
                    // With equal nonzero widths on both sides, the leaves at dotEnd and dotStart
                    // decide; the key is kept only if both are nonzero and equal.
                    AttributeSet2 rightLeaf = doc.getLeaf(dotEnd).getAttributes();
                    AttributeSet2 leftLeaf = doc.getLeaf(dotStart).getAttributes();
                    short currValue = attrStyleManager.getTextAdjustWidth(rightLeaf);
                    short left = attrStyleManager.getTextAdjustWidth(leftLeaf);
                    if (dotStart == start) {
                        return true;
                    } else {
                        return left != 0 && currValue != 0 ? left != currValue : true;
                    }
                }
            } else {
                return true;
            }
        } else if (aValue > 0) {
            if (dotStart == start) {
                return true;
            } else {
                // For example, widths 4 and 4 keep the key, while 4 and 6, or 4 and 0, drop it.
                return rValue != 0 && lValue != 0 ? lValue != rValue : true;
            }
        } else {
            return false;
        }
    }

    @Override
    public void updateCurrentAttrs() {
        // The dot and mark are put in order first, so a backward selection is computed from its
        // lower offset.
        if (!this.cached) {
            long dot = this.host.getCaret().getDotOffset();
            long mark = this.host.getCaret().getMark();
            long offsetStart = Math.min(dot, mark);
            long offsetEnd = Math.max(dot, mark);
            AttributeSet2 attrs;
            if (ContentTypeUtil.isShapeType(this.host.getComponentType()) && AttrApplier.isInText(this.host, dot)) {
                TextObject textObject = (TextObject)this.host.getTextObject();
                if (textObject != null) {
                    String text = textObject.getTextString();
                    // len is the position just after the first character code 7 in the text
                    // object's string, shifted by the object's start offset; with no such
                    // character, indexOf gives -1 and len equals the start offset.
                    long len = (long)(text.indexOf(7) + 1);
                    len += textObject.getStartOffset();
                    if (len < 5764607523034234880L) {
                        return;
                    }

                    // A caret exactly at len is computed one position later on both ends.
                    if (offsetStart == offsetEnd && offsetStart == len) {
                        attrs = this.computeAttributes(len + 1L, offsetStart + 1L, true);
                    } else {
                        attrs = this.computeAttributes(offsetStart, offsetEnd, true);
                    }
                } else {
                    attrs = this.computeAttributes(offsetStart, offsetEnd, true);
                }
            } else {
                attrs = this.computeAttributes(offsetStart, offsetEnd, true);
            }

            // A null result from computeAttributes clears currentAttrs.
            this.currentAttrs = (SimpleAttributeSet)attrs;
        }

    }

    /**
     * Freezes the attributes at the selection start, so later caret moves during selection keep
     * them. A collapsed caret at an area start is skipped.
     */
    @Override
    public void startSelectionAttr() {
        WPCaretControl control = (WPCaretControl)this.host.getCaret();
        long dot = control.getDotOffset();
        Document2 doc = this.host.getDocument();
        long mark = control.getMark();
        if (dot == mark && dot == AttrApplier.getAreaStart(doc, dot)) {
            return;
        }

        // The flags are set before the update so that this computation already follows the pending
        // rules, such as paragraph-begin offsets and the exact hyperlink-area match. cached is set
        // only afterwards, because updateCurrentAttrs returns early once it is true.
        this.attrPending = true;
        this.forceAttr = true;
        this.updateCurrentAttrs();
        this.cached = true;
    }

    @Override
    public void setCached(boolean cached) {
        this.cached = cached;
    }

    @Override
    public void setCurrentAttrs(SimpleAttributeSet currentAttrs) {
        this.currentAttrs = currentAttrs;
    }

    @Override
    public boolean isAttrChanged() {
        return this.attrChanged;
    }

    /**
     * Builds the attribute set for text entered over dotStart..dotEnd. A negative offset, a
     * missing root or a missing paragraph gives null, and a missing leaf at the chosen offset
     * gives the previous currentAttrs. Otherwise it copies that leaf's attributes and returns the
     * copy as is for component type 7. For other hosts it first clears note markers and strips
     * keys according to the helper checks, recording needsBoundaryUpdate's answer in attrChanged.
     */
    @Override
    public AttributeSet2 computeAttributes(long dotStart, long dotEnd, boolean checkShape) {
        Document2 doc = this.host.getDocument();
        STAttrStyleManager attrStyleManager = doc.getAttributeStyleManager();
        if (dotStart >= 0L && dotEnd >= 0L) {
            if (doc.getRoot(dotStart) == null) {
                return null;
            } else {
                long start = AttrApplier.getAreaStart(doc, dotStart);
                long end = AttrApplier.getAreaEnd(doc, dotStart);
                boolean isParaStart = dotStart == start;
                Paragraph p = doc.getParagraph(dotStart);
                if (p == null) {
                    return null;
                } else {
                    boolean isParaBegin = p.getStartOffset(doc) == dotStart;
                    long offStart;
                    if (dotStart == dotEnd) {
                        // For a caret away from area and paragraph starts, the character before
                        // the caret supplies the attributes, e.g. dot 57 reads offset 56.
                        if (!isParaStart && !isParaBegin) {
                            offStart = dotStart - 1L;
                        } else if (isParaBegin && this.attrPending) {
                            TableModel leaf = TableUtils.getTableContaining(dotStart, doc);
                            if (attrStyleManager.getBNIndex(p) != -1 || TableUtils.isRangeInTable(leaf, dotStart, doc)) {
                                offStart = dotStart;
                            } else if (dotStart > start + 1L) {
                                offStart = dotStart - 2L;
                            } else {
                                offStart = dotStart - 1L;
                            }
                        } else {
                            // A caret at the area start, or at a paragraph beginning without
                            // attrPending, reads its own leaf; a range always starts from
                            // dotStart.
                            offStart = dotStart;
                        }
                    } else {
                        offStart = dotStart;
                    }
                    // The shape adjustment runs only when requested and the host is not a page
                    // component; the note adjustment always follows, on the possibly shifted
                    // offset.
                    if (checkShape && !ControlUtil.isPageComponentType(this.host.getComponentType())) {
                        offStart = WPShapeUtil.adjustShapeOffset(doc, offStart);
                    }
                    offStart = adjustNoteOffset(offStart, start, end);
                    if (this.debugEnabled) {
                        System.out.println("更新输入属性：物理位置:　"
                                + dotStart + "逻辑位置：" + offStart);
                    }

                    Paragraph matchLeft = doc.getLeaf(offStart);
                    // With no leaf at the logical offset, the previous result is returned
                    // unchanged.
                    if (matchLeft == null) {
                        return this.currentAttrs;
                    } else {
                        AttributeSet2 leftAttr = matchLeft.getAttributes();
                        SimpleAttributeSet attr;
                        // A leaf without document attributes gets a set built from a clone of its
                        // other-attribute array, or an empty array when it has none, so later
                        // removals on attr do not touch that array.
                        if (matchLeft.getAttributes(doc) == null) {
                            attr = new SimpleAttributeSet(matchLeft.getOtherAttr() == null ? new short[0] : (short[])matchLeft.getOtherAttr().clone());
                        } else {
                            attr = ContentTypeUtil.createLeafAttributes(doc, leftAttr);
                        }

                        if (this.host.getComponentType() == 7) {
                            return attr;
                        } else {
                            Paragraph matchRight = doc.getLeaf(dotStart);
                            if (matchRight == null) {
                                // debug dump of the section structure when no leaf exists at the offset
                                try {
                                    FileOutputStream fout = new FileOutputStream("d:/268102.txt/", false);
                                    PrintWriter p1 = new PrintWriter(fout);
                                    String aaaa = this.buildDump(doc, doc.getRoot(WpTextUtils.getAreaMask(dotStart)), 0);
                                    String message = "len offStart: " + dotStart + "   Caret dot: " + this.host.getCaret().getDotOffset() + "  Caret Mark: " + this.host.getCaret().getMark() + "  Word: " + this.host.toString() + "\n-------------------------------\n" + aaaa + "\n-------------------------------\n";
                                    p1.println(message);
                                    System.out.println(message);
                                    p1.flush();
                                    p1.close();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // matchRightAttr belongs to the caret's own leaf; it and rightAttr are
                            // passed to each helper in that order, as its left and right
                            // arguments.
                            AttributeSet2 matchRightAttr = matchRight.getAttributes();

                            AttributeSet2 rightAttr;
                            // Away from the area start, rightAttr is the character before the
                            // caret. At the area start it is the caret's own leaf.
                            if (dotStart > AttrApplier.getAreaStart(doc, dotStart)) {
                                Paragraph matchRightT = doc.getLeaf(dotStart - 1L);
                                rightAttr = matchRightT.getAttributes();
                            } else {
                                rightAttr = matchRightAttr;
                            }

                            int noteType = attrStyleManager.getNoteType(attr);
                            int noteTextType = attrStyleManager.getNoteTextType(attr);
                            // Note type, note text type, script type and based style are cleared
                            // together: for note text type 1 always, for type 2 only at a caret.
                            if (noteType > 0 || noteTextType > 0) {
                                if (noteTextType == 2 && dotStart == dotEnd) {
                                    attrStyleManager.setNoteTextType(attr, 0);
                                    attrStyleManager.setNoteType(attr, 0);
                                    attrStyleManager.setScriptType(attr, 0);
                                    attrStyleManager.setBasedStyle(attr, 0);
                                }

                                if (noteTextType == 1) {
                                    attrStyleManager.setNoteTextType(attr, 0);
                                    attrStyleManager.setNoteType(attr, 0);
                                    attrStyleManager.setScriptType(attr, 0);
                                    attrStyleManager.setBasedStyle(attr, 0);
                                }
                            }

                            // When needsBoundaryUpdate answers true, the four keys below are
                            // removed, and isAttrChanged reports the same answer afterwards.
                            this.attrChanged = this.needsBoundaryUpdate(attr, matchRightAttr, rightAttr, dotStart, dotEnd);
                            if (this.attrChanged) {
                                attr.removeAttr(32728);
                                attr.removeAttr(-307);
                                attr.removeAttr(32727);
                                attr.removeAttr(32726);
                            }

                            if (this.isTextAdjustChanged(attr, matchRightAttr, rightAttr, dotStart, dotEnd)) {
                                attr.removeAttr(16428);
                            }

                            if (this.isDoubleLineChanged(attr, matchRightAttr, rightAttr, dotStart, dotEnd)) {
                                attr.removeAttr(-487);
                                attr.removeAttr(-488);
                                attr.removeAttr(-489);
                            }

                            // Field hiding is always reset on the copy; key 16043 is dropped only
                            // when a handler registered under 4 exists and reports the dot.
                            if (attrStyleManager.isFieldHidden(attr)) {
                                attrStyleManager.setFieldHidden(attr, false);
                            }

                            if (doc.existHandler(4) && ((FieldHandler)doc.getHandler(4)).isRemoveFieldAttr(dotStart)) {
                                attr.removeAttr(16043);
                            }

                            attr.removeAttr(-272);
                            if (attrStyleManager.getPinYin(attr) != null) {
                                attr.removeAttr(32733);
                            }

                            attr.removeAttr(16042);
                            // The highlight key is dropped only when attr has a highlight and
                            // isHighlightChanged finds an edge at the dot; a paragraph or area
                            // start never counts as one.
                            if (attrStyleManager.getHighlightColor(attr) != null && this.isHighlightChanged(isParaBegin || isParaStart, dotStart)) {
                                attr.removeAttr(-287);
                            }

                            if (attrStyleManager.isAutoshape(attr)) {
                                attr.removeAttr(32732);
                            }

                            if (attrStyleManager.getSource(attr) > -1) {
                                attr.removeAttr(16369);
                            }

                            if (this.isAttrUpdateNeeded(attr, matchRightAttr, rightAttr, dotStart, dotEnd)) {
                                attr.removeAttr(16370);
                            }

                            if (attrStyleManager.getCircledCharStyle(attr) > 0) {
                                attr.removeAttr(-282);
                                attr.removeAttr(-292);
                            }

                            if (attrStyleManager.isUnitedChar(attr)) {
                                attr.removeAttr(-277);
                                attr.removeAttr(111);
                                attr.removeAttr(110);
                                attr.removeAttr(-276);
                            }

                            // Hidden text stays hidden in the copy unless the caret read from an
                            // earlier position and the two neighbouring leaves disagree on hiding,
                            // or rightAttr is visible and no view exists at offStart. For example,
                            // a caret after hidden text and before visible text types visible
                            // text.
                            if (attrStyleManager.isHidden(attr)) {
                                boolean otherHidden = attrStyleManager.isHidden(rightAttr);
                                boolean dotHidden = attrStyleManager.isHidden(matchRightAttr);
                                boolean needRemoveAdjust = offStart < dotStart && otherHidden != dotHidden;
                                needRemoveAdjust = needRemoveAdjust || !otherHidden && ViewUtil.findViewAt(this.host, offStart, false) == null;
                                if (needRemoveAdjust) {
                                    attrStyleManager.setHidden(attr, false);
                                }
                            }

                            if (attr.contains(-5)) {
                                attr.removeAttr(-5);
                            }

                            // These keys are removed from every result whatever the leaf held;
                            // 16524 is removed only when the node type is positive.
                            attr.removeAttr(109);
                            attr.removeAttr(-58);
                            attr.removeAttr(-141);
                            attr.removeAttr(16362);
                            attr.removeAttr(16363);
                            if (attrStyleManager.getNodeType(attr) > 0) {
                                attr.removeAttr(16524);
                            }

                            attr.removeAttr(16527);
                            attr.removeAttr(16525);
                            attr.removeAttr(16526);
                            attr.removeAttr(16528);
                            attr.removeAttr(16507);
                            return attr;
                        }
                    }
                }
            }
        } else {
            return null;
        }
    }

}
