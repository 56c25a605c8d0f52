package emo.wp.funcs.list;

import emo.doc.model.Document2;
import emo.i.i.document.DocumentHolder;

/**
 * Static helpers of bullets and numbering (lists).
 */
public class BNUtility {

    private BNUtility() {
    }

    /**
     * Whether the content type is one of the presentation's text kinds (8, 9, 10, 11, 14), whose
     * lists are handled by PListHandler.
     */
    public static boolean isInPG(int contentType) {
        switch (contentType) {
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
                return true;
            default:
                return false;
        }
    }

    /**
     * Whether the paragraph attributes mark a link-range (LR) paragraph: special type 1 or -48,
     * the test LinkRangeUtil.isLRPara makes on a paragraph.
     */
    public static boolean isLRPara(Document2 doc, short[] attributes) {
        int nt = doc.getAttributeStyleManager().getParaSpecialType(attributes);
        return nt == 1 || nt == -48;
    }

    /**
     * A new paragraph attribute set that takes a paragraph out of its list: list index -1 and
     * level -1, as STAttrStyleManager.setBNIndex/setBNLevel store them (keys -10 and -54).
     */
    public static emo.simpletext.model.SimpleAttributeSet getRemoveListAttrs() {
        emo.simpletext.model.SimpleAttributeSet attr = new emo.simpletext.model.SimpleAttributeSet();
        emo.simpletext.model.AttributeUtils.setAttrValue(attr, -10, -1);
        emo.simpletext.model.AttributeUtils.setAttrValue(attr, -54, Integer.MIN_VALUE);
        return attr;
    }

    /** Whether the offset lies in the text object (text box) area, 5L << 60. */
    public static boolean isTextObject(long offset) {
        return (offset >> 60) == 5;
    }

    /**
     * Stops (true) or restarts (false) the renumbering of the document's lists while its text
     * changes.
     */
    public static void setForbidListUpdate(Document2 doc, boolean forbid) {
        ListHandler handler = getListHandler(doc);
        if (handler != null) {
            handler.forbidListUpdate = forbid;
        }
    }

    /**
     * Stops (true) or restarts (false) the change events the document's list handler fires when
     * it renumbers paragraphs.
     */
    public static void setForbidListFireEvent(Document2 doc, boolean forbid) {
        ListHandler handler = getListHandler(doc);
        if (handler != null) {
            handler.isForbidFireEvent = forbid;
        }
    }

    /**
     * Keeps the list numbers of para: levels 0 to level of sequences go to the paragraph's other
     * attributes under keys 16372 to 16380 (read back by STAttrStyleManager.getParaListSequences);
     * the keys held before are dropped first, so null sequences leave the paragraph unnumbered.
     */
    public static void changeListSequences(emo.doc.model.Paragraph para, int[] sequences, int level) {
        if (para == null) {
            return;
        }
        short[] other = para.getOtherAttr();
        for (int key = 16372; key <= 16380; key++) {
            other = emo.simpletext.model.AttributeUtils.removeAttr(other, key);
        }
        if (sequences != null) {
            int last = Math.min(Math.max(level, 0), Math.min(8, sequences.length - 1));
            for (int i = 0; i <= last; i++) {
                other = emo.simpletext.model.AttributeUtils.setAttr(other, 16372 + i, sequences[i]);
            }
        }
        para.setOtherAttr(other);
    }

    /**
     * Where the first line of paragraph starts: its left indent plus its signed special indent
     * (first-line indent positive, hanging indent negative), in points.
     */
    public static float getLFIndent(Document2 doc, emo.simpletext.model.STAttrStyleManager asm,
            emo.doc.model.Paragraph paragraph, long offset) {
        // choice: offset (the paragraph's start at every caller) does not change the indent
        return asm.getParaLeftIndent(paragraph) + asm.getParaSpecialTrueValue(paragraph);
    }

    private static ListHandler getListHandler(Document2 doc) {
        if (doc == null) {
            return null;
        }
        DocumentHolder holder = doc.getHandler(5);
        return holder instanceof ListHandler ? (ListHandler) holder : null;
    }

    /**
     * The level (0 to 8) of the list listIndex of the document: the style kept in the document's
     * aux sheet at table level + 53, row listIndex; null for no such list or level.
     */
    public static emo.simpletext.style.TextStyle getSysListLevel(Document2 doc, int listIndex, byte level) {
        if (doc == null || listIndex < 0 || level < 0 || level > 8) {
            return null;
        }
        Object entry = emo.wp.model.AuxSheetUtil.getEntry(doc.getAuxSheet(), level + 53, listIndex);
        return entry instanceof emo.simpletext.style.TextStyle ? (emo.simpletext.style.TextStyle) entry : null;
    }

    /**
     * Unlinks the paragraph style styleID from every list but listIndex before it is bound to that
     * list (ListHandler.dealListLinkStyle): the levels bound to it get style id -1, and each list
     * changed so is added to changed, the list indexes the ListDataEdit records.
     */
    public static void removeLinkStyle(Document2 doc, int styleID, int listIndex,
            java.util.ArrayList<Integer> changed) {
        if (doc == null || styleID < 0) {
            return;
        }
        int count = emo.wp.model.AuxSheetUtil.getCount(doc.getAuxSheet(), 52);
        for (int i = 0; i < count; i++) {
            if (i == listIndex) {
                continue;
            }
            boolean unlinked = false;
            for (byte level = 0; level <= 8; level++) {
                emo.simpletext.style.TextStyle style = getSysListLevel(doc, i, level);
                if (style != null && style.getIntValue() == styleID) {
                    style.setIntValue(-1);
                    unlinked = true;
                }
            }
            if (unlinked && changed != null && !changed.contains(i)) {
                changed.add(i);
            }
        }
    }

    /**
     * Binds level level of the list listIndex to the paragraph style styleID (-1 unbinds it), the
     * step that ListDataEdit redoes and undoes with the new and the old style id of the level.
     */
    public static void addLinkStyle(Document2 doc, int listIndex, int styleID, byte level) {
        // choice: the edit's type is read as the list index and its link indexes as the style ids
        // of the level, the binding that removeLinkStyle clears with -1
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        if (style != null) {
            style.setIntValue(styleID);
        }
    }

    /**
     * Before the style at styleIndex (its name index, kept at row styleIndex + 2 of aux column 50)
     * is removed, unlinks it from the levels of every list; the lists changed go into changed.
     */
    public static void removeStyle(Document2 doc, int styleIndex, java.util.ArrayList<Integer> changed) {
        if (doc == null || styleIndex < 0) {
            return;
        }
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        Object style = asm.getData(doc.getAuxSheet(), 50, styleIndex + 2);
        if (style instanceof short[]) {
            removeLinkStyle(doc, styleIndex, -1, changed);
        }
    }

    /**
     * The special (first line) indent of a list level's paragraphs, in points: the number position
     * less the text indent (negative when hanging, as RtfWriter writes \\fi); 0 without the level.
     */
    public static float getListSpecialIndent(Document2 doc, int listIndex, byte level) {
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        return style == null ? 0.0F : style.getLeftIndentValue() - style.getRightIndentValue();
    }

    /** Whether some level of the list is bound to a paragraph style (its style id is not -1). */
    public static boolean hasLinkStyle(emo.simpletext.style.TextStyle[] styles) {
        if (styles == null) {
            return false;
        }
        for (emo.simpletext.style.TextStyle style : styles) {
            if (style != null && style.getIntValue() > -1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The list level (0 to 8) a paragraph takes from its indent in points: one level for each
     * full 21 points (the level step of the ListConstants indent tables and of ListHandler's
     * demote/promote) by which indent lies past baseIndent, allowing half a point for rounding.
     * Indents at or before baseIndent give level 0; callers cap the level at the list's last one.
     */
    public static byte getWPListLevel(float indent, float baseIndent) {
        int level = (int) ((indent - baseIndent + 0.5F) / 21.0F);
        return (byte) Math.max(0, Math.min(8, level));
    }

    /** The left indent of a list level's paragraphs, its text indent, in points; 0 without the level. */
    public static float getListLeftIndent(Document2 doc, int listIndex, byte level) {
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        return style == null ? 0.0F : style.getRightIndentValue();
    }

    /**
     * Whether the content type is a presentation slide text or a sheet text, whose lists are kept
     * apart from the word processor's.
     */
    public static boolean isPG_SSText(int contentType) {
        return emo.simpletext.control.ContentTypeUtil.isPresentationType(contentType)
                || emo.simpletext.control.ContentTypeUtil.isCellType(contentType);
    }

    /** The start offset of the header or footer story holding offset. */
    public static long getHFStartOffset(Document2 doc, long offset) {
        return doc.getAreaStartOffset(offset);
    }

    /** The end offset of the header or footer story holding offset. */
    public static long getHFEndOffset(Document2 doc, long offset) {
        return doc.getAreaEndOffset(offset);
    }

    /**
     * The range {start, end} of the header or footer story after the one holding offset (the next
     * object index, bits 32 to 59, of the same area); null when the document has no such story.
     */
    public static long[] getHFOffsetNext(Document2 doc, long offset) {
        long area = offset & 0xF000000000000000L;
        long index = ((offset & 0x0FFFFFFF00000000L) >> 32) + 1;
        if (index > 0x0FFFFFFFL) {
            return null;
        }
        long next = area | (index << 32);
        if (doc.getParagraphCount0(next) <= 0) {
            return null;
        }
        return new long[] {doc.getAreaStartOffset(next), doc.getAreaEndOffset(next)};
    }

    /**
     * Stores list listIndex of the document: its definition at aux table 52 and the style of each
     * level (0 to 8) at table 53 + level, all in row listIndex. Null list and levels clear the row.
     */
    public static void saveListData(Document2 doc, int listIndex, emo.simpletext.style.RangeStyle list,
            emo.simpletext.style.TextStyle[] levels) {
        app.doors.DoorsRecord aux = doc.getAuxSheet();
        emo.wp.model.AuxSheetUtil.setValue(doc, aux, 52, listIndex, list);
        for (int level = 0; level < 9; level++) {
            Object style = levels != null && level < levels.length ? levels[level] : null;
            emo.wp.model.AuxSheetUtil.setValue(doc, aux, 53 + level, listIndex, style);
        }
    }

    /**
     * Records an undo edit that renumbers the lists listIndexes over range: before is true for the
     * edit posted ahead of a list change (renumbering when undone), false for the one after it
     * (renumbering when redone); selectElement marks the handler's undo state as well.
     */
    public static void addListUpdateEdit(Document2 doc, ListHandler handler, long[] range,
            java.util.ArrayList<Integer> listIndexes, boolean before, boolean selectElement) {
        if (doc == null || handler == null) {
            return;
        }
        doc.fireUndoableEditUpdate(new ListDataEdit(handler, range, listIndexes,
                before ? ListDataEdit.UNDO : ListDataEdit.REDO, false, selectElement));
    }

    /**
     * Records an undo edit that marks the handler's list state around a change: before is true for
     * the edit posted ahead of the change, false for the one after it.
     */
    public static void addListUpdateEdit(Document2 doc, ListHandler handler, boolean before) {
        if (doc == null || handler == null) {
            return;
        }
        doc.fireUndoableEditUpdate(new ListDataEdit(handler, before ? ListDataEdit.UNDO : ListDataEdit.REDO));
    }

    /**
     * Applies the paragraph attributes gathered for a run of paragraphs: slot 0 holds the run's
     * start, slot 1 its end and slot 3 the attributes. An empty list does nothing.
     */
    public static void setRangeParaAttribute(Document2 doc, java.util.ArrayList<Object> run) {
        if (doc == null || run == null || run.size() < 4) {
            return;
        }
        long start = (Long) run.get(0);
        long end = (Long) run.get(1);
        doc.setParagraphAttributes(start, end - start, (emo.doc.model.AttributeSet2) run.get(3));
    }

    /**
     * The range {start, end} of the header or footer story before the one holding offset; null
     * when it is the first.
     */
    public static long[] getHFOffsetPre(Document2 doc, long offset) {
        long area = offset & 0xF000000000000000L;
        long index = ((offset & 0x0FFFFFFF00000000L) >> 32) - 1;
        if (index < 0) {
            return null;
        }
        long pre = area | (index << 32);
        if (doc.getParagraphCount0(pre) <= 0) {
            return null;
        }
        return new long[] {doc.getAreaStartOffset(pre), doc.getAreaEndOffset(pre)};
    }

    /**
     * Makes the list that a built-in list style starts with and returns its index: the default
     * bullet list for the list bullet styles (48, 54 to 57) and the default number list for the
     * list number styles (49, 58 to 61), nine levels each. The second to fifth style of a kind
     * indent their list one default indent step further for each.
     */
    public static int createDefaultList(Document2 doc, int styleId) {
        emo.simpletext.model.STAttrStyleManager manager = doc.getAttributeStyleManager();
        boolean bullet = styleId == 48 || (styleId >= 54 && styleId <= 57);
        int kind = bullet ? 1 : 2;
        int depth = styleId >= 54 && styleId <= 57 ? styleId - 53 : styleId >= 58 && styleId <= 61 ? styleId - 57 : 0;
        emo.simpletext.style.TextStyle first = emo.wp.list.NumberStyleFactory.getDefaultStyles(manager, kind, 1, false)[0];
        int shift = depth * first.getLeftIndent();
        if (shift != 0) {
            first.setLeftIndent(first.getLeftIndent() + shift);
        }
        emo.simpletext.style.TextStyle[] levels = emo.wp.list.NumberStyleFactory.buildLevels(manager, kind, first, shift);
        emo.simpletext.style.RangeStyle range = new emo.simpletext.style.RangeStyle();
        range.setTabbed(false);
        range.setPriority((byte) 4);
        return ListHandler.createListID(doc, range, levels);
    }

    /**
     * The kinds of the list listIndex at a level: [0] the list's kind (3 for a multilevel list,
     * whose levels do not all share the numbering type of the first, else the level's kind) and
     * [1] the level's kind (1 bullet, numbering type 23; 2 numbered; 0 none or no such list).
     */
    public static int[] getListType(Document2 doc, int listIndex, byte level) {
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, (byte) (level < 0 ? 0 : level));
        if (style == null || style.getNumberType() < 0) {
            return new int[]{0, 0};
        }
        int levelKind = style.getNumberType() == 23 ? 1 : 2;
        int listKind = levelKind;
        emo.simpletext.style.TextStyle first = getSysListLevel(doc, listIndex, (byte) 0);
        for (byte pos = 1; first != null && pos < 9; pos++) {
            emo.simpletext.style.TextStyle other = getSysListLevel(doc, listIndex, pos);
            if (other != null && other.getNumberType() != first.getNumberType()) {
                listKind = 3;
                break;
            }
        }
        return new int[]{listKind, levelKind};
    }

    /**
     * The list kind that the context menu's restart and continue numbering items act on: the
     * kind (see getListType) of the list of the paragraph at the selection start; 0 without a
     * list there.
     */
    public static int getRightMenuRestartListType(emo.simpletext.control.STWord word) {
        Document2 doc = word == null ? null : word.getDocument();
        if (doc == null) {
            return 0;
        }
        emo.doc.model.Paragraph paragraph = doc.getParagraph(word.getSelectionArray2()[2]);
        if (paragraph == null) {
            return 0;
        }
        emo.wp.model.AttributeStyleManager asm = (emo.wp.model.AttributeStyleManager) doc.getAttributeStyleManager();
        int listIndex = asm.getShowBNIndex(paragraph);
        if (listIndex < 0) {
            return 0;
        }
        return getListType(doc, listIndex, asm.getBNLevel(paragraph))[0];
    }

    /**
     * The list kind (see getListType: 1 bullet, 2 numbered) that all paragraphs of the word's
     * selection share; 0 when one of them is in no list or the kinds differ.
     */
    public static int getSelectListType(emo.simpletext.control.STWord word) {
        return getSelectListType(word == null ? null : word.getDocument(), word == null ? null : word.getSelectionArray2());
    }

    /**
     * The list kind that all paragraphs of the ranges sel ({count, -, start1, end1, ...}) share;
     * 0 when one of them is in no list or the kinds differ.
     */
    private static int getSelectListType(Document2 doc, long[] sel) {
        if (doc == null || sel == null || sel.length < 4) {
            return 0;
        }
        emo.wp.model.AttributeStyleManager asm = (emo.wp.model.AttributeStyleManager) doc.getAttributeStyleManager();
        int kind = -1;
        int count = (int) sel[0];
        for (int i = 1; i <= count && i * 2 + 1 < sel.length; i++) {
            long start = Math.min(sel[i * 2], sel[i * 2 + 1]);
            long end = Math.max(sel[i * 2], sel[i * 2 + 1]);
            long pos = start;
            while (true) {
                emo.doc.model.Paragraph paragraph = doc.getParagraph(pos);
                if (paragraph == null) {
                    return 0;
                }
                int listIndex = asm.getShowBNIndex(paragraph);
                int levelKind = listIndex < 0 ? 0 : getListType(doc, listIndex, asm.getBNLevel(paragraph))[1];
                if (levelKind == 0 || (kind != -1 && kind != levelKind)) {
                    return 0;
                }
                kind = levelKind;
                long next = paragraph.getEndOffset(doc);
                if (next <= pos || next >= end) {
                    break;
                }
                pos = next;
            }
        }
        return kind < 0 ? 0 : kind;
    }

    /**
     * The distinct list indexes (shown bullet/number index) of the paragraphs in the ranges of
     * selections ({count, -, start1, end1, ...}), in document order; an empty array when none of
     * them is in a list.
     */
    public static int[] getSelectListIndex(Document2 doc, long[] selections) {
        java.util.ArrayList<Integer> found = new java.util.ArrayList<Integer>();
        if (doc != null && selections != null && selections.length >= 4) {
            emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
            int count = (int) selections[0];
            for (int i = 1; i <= count && i * 2 + 1 < selections.length; i++) {
                long start = Math.min(selections[i * 2], selections[i * 2 + 1]);
                long end = Math.max(selections[i * 2], selections[i * 2 + 1]);
                long pos = start;
                while (true) {
                    emo.doc.model.Paragraph paragraph = doc.getParagraph(pos);
                    if (paragraph == null) {
                        break;
                    }
                    int listIndex = asm.getShowBNIndex(paragraph);
                    if (listIndex >= 0 && !found.contains(listIndex)) {
                        found.add(listIndex);
                    }
                    long next = paragraph.getEndOffset(doc);
                    if (next <= pos || next >= end) {
                        break;
                    }
                    pos = next;
                }
            }
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = found.get(i);
        }
        return result;
    }

    /**
     * Adds to list (made when null) each list index, shown and kept in the aux sheet, of the
     * paragraphs in the ranges of selections ({count, -, start1, end1, ...}) once; returns list.
     */
    public static java.util.ArrayList<Integer> getSelectListArray(Document2 doc, java.util.ArrayList<Integer> list,
            long[] selections) {
        if (list == null) {
            list = new java.util.ArrayList<Integer>();
        }
        int[] indexes = getSelectListIndex(doc, selections);
        for (int i = 0; i < indexes.length; i++) {
            if (emo.simpletext.table.TableHelper.hasAuxEntry(doc, indexes[i])) {
                emo.simpletext.table.TableHelper.addUnique(list, indexes[i]);
            }
        }
        return list;
    }

    /**
     * For a tracked deletion of [offset, offset + length): the list indexes of the paragraphs in
     * the range, whose numbers the deletion changes (ExportResources renumbers them afterwards), or
     * null when the document has no lists or none of those paragraphs is in a list.
     */
    public static java.util.ArrayList<Integer> handlerRemoveTrackChange(emo.wp.model.WPDocument doc, long offset,
            long length) {
        if (doc == null || length <= 0 || !emo.wp.funcs.FUtilities.hasList(doc)) {
            return null;
        }
        java.util.ArrayList<Integer> list = getSelectListArray(doc, offset, offset + length, null);
        return list.isEmpty() ? null : list;
    }

    /** The list indexes of the paragraphs from start to end added to list (see the long[] form). */
    public static java.util.ArrayList<Integer> getSelectListArray(Document2 doc, long start, long end,
            java.util.ArrayList<Integer> list) {
        return getSelectListArray(doc, list, new long[] { 1, 0, start, end });
    }

    /**
     * The list at the top of the link chain of listIndex: its list definition (aux table 52) links
     * to the list it continues, that one to the next and so on; -1 when listIndex links to none.
     */
    public static int getParentListIndex(Document2 doc, int listIndex) {
        if (doc == null || listIndex < 0) {
            return -1;
        }
        int parent = -1;
        int current = listIndex;
        // choice: a chain is cut after 1024 links, so a linked loop ends
        for (int steps = 0; steps < 1024; steps++) {
            Object entry = emo.wp.model.AuxSheetUtil.getEntry(doc.getAuxSheet(), 52, current);
            if (!(entry instanceof emo.simpletext.style.RangeStyle)) {
                break;
            }
            int link = ((emo.simpletext.style.RangeStyle) entry).getIndex();
            if (link < 0 || link == current || link == listIndex) {
                break;
            }
            parent = link;
            current = link;
        }
        return parent;
    }

    /**
     * The position of the list listIndex in listIndexes (the lists of a paste buffer, whose
     * parallel array gives the list each one becomes); -1 when it is not there.
     */
    public static int isSameList(int listIndex, int[] listIndexes) {
        if (listIndexes != null) {
            for (int i = 0; i < listIndexes.length; i++) {
                if (listIndexes[i] == listIndex) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * The position in listIndexes of the list that a paragraph's list index counts with: a list
     * equal to it first, else one it counts with through a link (see isSameList(Document2, int,
     * int, int)); linkIndexes gives each list's link, -1 for none. -1 when none matches.
     */
    public static int isSameList(Document2 doc, int index, int[] listIndexes, int[] linkIndexes) {
        int n = listIndexes == null ? 0 : listIndexes.length;
        for (int i = 0; i < n; i++) {
            if (listIndexes[i] == index) {
                return i;
            }
        }
        for (int i = 0; i < n; i++) {
            int link = linkIndexes != null && i < linkIndexes.length ? linkIndexes[i] : -1;
            if (isSameList(doc, index, listIndexes[i], link)) {
                return i;
            }
        }
        return -1;
    }

    /** As above, with each list's link read from its range style (a null style has none). */
    public static int isSameList(Document2 doc, int index, int[] listIndexes,
            emo.simpletext.style.RangeStyle[] rangeStyles) {
        int n = listIndexes == null ? 0 : listIndexes.length;
        int[] links = new int[n];
        for (int i = 0; i < n; i++) {
            links[i] = rangeStyles != null && i < rangeStyles.length && rangeStyles[i] != null
                    ? rangeStyles[i].getIndex() : -1;
        }
        return isSameList(doc, index, listIndexes, links);
    }

    /**
     * Whether the range from offset over length takes in a paragraph end (so paragraphs, and their
     * list attributes, go with it): a range inside one paragraph counts only when it spans that
     * whole paragraph up to a form-feed at its end; presentation and cell text skip that check
     * (as ListHandler's event form).
     */
    public static boolean isChangeParagraph(Document2 doc, long offset, long length) {
        long rangeEnd = offset + length;
        emo.doc.model.Paragraph paraStart = doc.getParagraph(offset);
        if (paraStart == null) {
            return false;
        }
        if (paraStart.getEndOffset(doc) > rangeEnd) {
            emo.doc.model.Paragraph paraEnd = doc.getParagraph(rangeEnd);
            if (paraEnd == null) {
                return false;
            }
            long paraEndStart = paraEnd.getStartOffset(doc);
            long paraEndEnd = paraEnd.getEndOffset(doc);
            if (offset != paraEndStart || rangeEnd != paraEndEnd - 1
                    || !isPG_SSText(doc.getContentType()) && doc.getTextString(rangeEnd, 1).charAt(0) != '\f') {
                return false;
            }
        }
        return true;
    }

    /**
     * How a paragraph of list index counts with the list listIndex whose range style is style (as
     * ListHandler's and WListHandler's backward number search read it): 0 when it does not, 1
     * when it is that list or counts with it through a link, 2 when it is another list of the link
     * chain and style restarts the numbering, so nothing carries over from it.
     */
    public static int isSameList(Document2 doc, int index, emo.simpletext.style.RangeStyle style, int listIndex) {
        if (index < 0) {
            return 0;
        }
        if (index == listIndex) {
            return 1;
        }
        int link = style != null ? style.getIndex() : -1;
        if (!isSameList(doc, index, listIndex, link)) {
            return 0;
        }
        // choice: a restarting list (RangeStyle.isRestart) takes no numbers from the other lists of its chain
        return style != null && style.isCompact() ? 2 : 1;
    }

    /**
     * Whether the list index of a paragraph counts with the list listIndex, whose definition links
     * to linkIndex (-1 for none): it is that list, the list it links to, or a list whose link chain
     * leads to one of them.
     */
    public static boolean isSameList(Document2 doc, int index, int listIndex, int linkIndex) {
        if (index < 0) {
            return false;
        }
        if (index == listIndex || linkIndex >= 0 && index == linkIndex) {
            return true;
        }
        // choice: lists linked to the same top list count together (the link chain read as one list)
        int parent = getParentListIndex(doc, index);
        return parent >= 0 && (parent == listIndex || parent == linkIndex);
    }

    /**
     * Moves a level style from level from to level to: each level placeholder of its text
     * (characters 0 to 8, see getListText) is shifted by to - from, so a style of level 0 moved to
     * level 2 shows the number of level 2 where it showed that of level 0.
     */
    public static void changeListLevel(emo.simpletext.style.TextStyle style, byte from, byte to) {
        if (style == null || from == to || from < 0 || to < 0) {
            return;
        }
        char[] chars = style.getChars();
        if (chars == null) {
            return;
        }
        char[] moved = chars.clone();
        for (int i = 0; i < moved.length; i++) {
            if (moved[i] <= 8) {
                // choice: placeholders shifted past the last level (8) are kept at 8, below 0 at 0
                int level = moved[i] + (to - from);
                moved[i] = (char) Math.max(0, Math.min(8, level));
            }
        }
        style.setChars(moved);
    }

    /**
     * The index of a list of the document whose level styles (aux tables 53 to 61) have the same
     * attributes as styles, so pasted list text can join it; -1 when there is none.
     */
    public static int canPasteStyle(Document2 doc, emo.simpletext.style.TextStyle[] styles) {
        if (doc == null || styles == null || styles.length == 0) {
            return -1;
        }
        app.doors.DoorsRecord aux = doc.getAuxSheet();
        int lists = emo.simpletext.model.CodeClassifier.getSuperRowAt(aux, 52);
        for (int k = 0; k < lists; k++) {
            if (!(emo.wp.model.AuxSheetUtil.getEntry(aux, 52, k) instanceof emo.simpletext.style.RangeStyle)) {
                continue;
            }
            boolean same = true;
            for (int n = 0; n < styles.length && n < 9 && same; n++) {
                Object level = emo.wp.model.AuxSheetUtil.getEntry(aux, 53 + n, k);
                if (styles[n] == null || !(level instanceof emo.simpletext.style.TextStyle)) {
                    same = styles[n] == null && level == null;
                } else {
                    same = emo.simpletext.style.TextStyle.isSameAttributes((emo.simpletext.style.TextStyle) level, styles[n]);
                }
            }
            if (same) {
                return k;
            }
        }
        return -1;
    }

    /** The list indexes of the paragraphs from offset over length (see the long[] form). */
    public static int[] getSelectListIndex(Document2 doc, long offset, long length) {
        return getSelectListIndex(doc, new long[] { 1, 0, offset, offset + length });
    }

    /**
     * The tab stop after the list number of the paragraph, in points: the tab position of its list
     * level; null when the paragraph is in no list, or its level is not followed by a tab (kind != 0)
     * or is a legacy level.
     */
    public static Float getListTabPosition(Document2 doc, emo.doc.model.Paragraph paragraph) {
        if (doc == null || paragraph == null) {
            return null;
        }
        emo.wp.model.AttributeStyleManager asm = (emo.wp.model.AttributeStyleManager) doc.getAttributeStyleManager();
        int listIndex = asm.getShowBNIndex(paragraph);
        if (listIndex < 0) {
            return null;
        }
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, asm.getBNLevel(paragraph));
        // as AttributeStyleManager's list tab stop: only a level followed by a tab (kind 0), not legacy
        return style == null || style.getKind() != 0 || style.isFlagged() ? null : style.getFirstLineIndentValue();
    }

    /**
     * Whether the paragraph attributes being applied change the list of the paragraphs: they carry
     * the list index (key -10) or the list level (key -54) themselves.
     */
    public static boolean hasChangeList(emo.doc.model.AttributeSet2 attr, emo.wp.model.WPDocument doc) {
        return attr != null && (emo.wp.model.AttrUtil.hasAttribute(attr, -10, doc)
                || emo.wp.model.AttrUtil.hasAttribute(attr, -54, doc));
    }

    /** Whether the paragraph style styleID gives its paragraphs a list (a list index of 0 or more). */
    public static boolean hasListInStyle(Document2 doc, int styleID) {
        emo.simpletext.model.STAttrStyleManager asm = doc == null ? null : doc.getAttributeStyleManager();
        short[] style = asm == null ? null : asm.getStyle(styleID);
        return style != null && asm.getBNIndex(style) >= 0;
    }

    /** The list index that the paragraph style styleID is bound to; -1 when it has no list. */
    public static int getListIndexInStyle(Document2 doc, int styleID) {
        emo.simpletext.model.STAttrStyleManager asm = doc == null ? null : doc.getAttributeStyleManager();
        short[] style = asm == null ? null : asm.getStyle(styleID);
        if (style == null) {
            return -1;
        }
        int listIndex = asm.getBNIndex(style);
        return listIndex < 0 ? -1 : listIndex;
    }

    /** Whether the paragraph shows a list number or bullet (a shown list index of 0 or more). */
    public static boolean hasListInPara(Document2 doc, emo.simpletext.model.STAttrStyleManager asm,
            emo.doc.model.Paragraph paragraph) {
        return asm != null && paragraph != null && asm.getShowBNIndex(paragraph) >= 0;
    }

    /**
     * The nearest paragraph at or before offset, in offset's area, that shows the list listIndex
     * or the list linkIndex links to (negative for none), at level level (negative for any level);
     * null when there is none.
     */
    public static emo.doc.model.Paragraph getFirstPreListPara(Document2 doc, long offset, int listIndex, int level,
            int linkIndex) {
        if (doc == null || offset < 0 || listIndex < 0 && linkIndex < 0) {
            return null;
        }
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        long areaStart = doc.getAreaStartOffset(offset);
        long pos = offset;
        while (pos >= areaStart) {
            emo.doc.model.Paragraph para = doc.getParagraph(pos);
            if (para == null) {
                break;
            }
            int index = asm.getShowBNIndex(para);
            // choice: a level given must match exactly; paragraphs of other levels are passed over
            if (index >= 0 && (index == listIndex || linkIndex >= 0 && index == linkIndex)
                    && (level < 0 || asm.getBNLevel(para) == level)) {
                return para;
            }
            long start = para.getStartOffset(doc);
            if (start <= areaStart) {
                break;
            }
            pos = start - 1;
        }
        return null;
    }

    /**
     * Makes the level style of level level of an outline (multi-level) list the style of a
     * single-level list, as sheet and slide texts keep their lists: its text keeps the number of
     * its own level only, now as level 0, and list (when given) is marked single-level.
     */
    public static void dealOutlineListToSingle(emo.simpletext.style.RangeStyle list,
            emo.simpletext.style.TextStyle style, byte level) {
        if (list != null) {
            list.setTabbed(true);
        }
        if (style == null || level <= 0) {
            return;
        }
        char[] chars = style.getChars();
        if (chars == null) {
            return;
        }
        // choice: the number of another level goes together with the delimiter that follows it
        // ("%1.%2.%3." at level 2 becomes "%1.")
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c <= 8) {
                if (c == level) {
                    sb.append((char) 0);
                } else if (i + 1 < chars.length && chars[i + 1] > 8) {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        style.setChars(sb.toString().toCharArray());
    }

    /**
     * The list state of para as ParaAttrEdit compares it before and after its attributes are
     * swapped: 1 when the paragraph shows a list, 0 when it does not.
     */
    public static int changeListType(emo.doc.model.Paragraph para, Document2 doc) {
        // choice: the state is the list/no-list of the paragraph, the values (1 and 0) that
        // ParaAttrEdit sets listState to by hand
        return doc != null && hasListInPara(doc, doc.getAttributeStyleManager(), para) ? 1 : 0;
    }

    /**
     * The deleted tab positions without the list's tab position: a list tab that a paragraph
     * deleted comes back when the paragraph joins the list again.
     */
    public static float[] clearDeleteTabPos(float[] deletedTabs, float listTab) {
        if (deletedTabs == null) {
            return null;
        }
        int count = 0;
        for (float tab : deletedTabs) {
            if (tab != listTab) {
                count++;
            }
        }
        float[] result = new float[count];
        int pos = 0;
        for (float tab : deletedTabs) {
            if (tab != listTab) {
                result[pos++] = tab;
            }
        }
        return result;
    }

    /**
     * Numbers the lists of the whole document again (the list handler's adjustAllBNSequence), as
     * after the document is opened. Mode 2 is a document that is saved and up to date.
     */
    public static void adjustList(Document2 doc, int mode) {
        ListHandler handler = getListHandler(doc);
        if (handler != null) {
            // choice: an up-to-date document (mode 2) is numbered without firing change events
            handler.adjustAllBNSequence(mode != 2);
        }
    }

    /**
     * Numbers the lists of the document again after a load, where flags (one per text area that a
     * loader filled: main text, notes, headers, comments, text boxes) marks the areas in which lists
     * were found; nothing is renumbered when no area holds a list. A null flags renumbers all.
     */
    public static void adjustList(Document2 doc, boolean[] flags, int mode) {
        boolean any = flags == null;
        for (int i = 0; !any && i < flags.length; i++) {
            any = flags[i];
        }
        // choice: the flags only gate the work; the handler renumbers every area in one pass
        if (any) {
            adjustList(doc, mode);
        }
    }

    /**
     * The list text that the word count counts for paragraph: its bullet or number text as the
     * layout shows it; null when the paragraph shows none (no list level, hidden numbering, a
     * presentation text, or a paragraph hidden in the view of context).
     */
    public static String getListTextForCount(emo.simpletext.control.STWord word, emo.doc.model.Paragraph paragraph,
            emo.simpletext.layout.LayoutContext context) {
        if (word == null || paragraph == null) {
            return null;
        }
        Document2 doc = word.getDocument();
        emo.simpletext.model.STAttrStyleManager styleManager = doc.getAttributeStyleManager();
        // choice: the paragraph mark's own hidden state decides whether its list text is counted
        if (context != null && emo.simpletext.model.ElementFactory.isHiddenElement(doc, context, paragraph, paragraph)) {
            return null;
        }
        int showBNIndex = styleManager.getShowBNIndex(paragraph);
        byte bnLevel = styleManager.getBNLevel(paragraph);
        if (emo.simpletext.table.TableHelper.hasAuxSheetEntry(doc, showBNIndex, bnLevel)
                && !styleManager.isHideBulletNumber(paragraph) && !isInPG(doc.getContentType())) {
            Object listText = getListText(doc, showBNIndex, bnLevel,
                    styleManager.getParaListSequences(paragraph, bnLevel));
            if (listText instanceof String) {
                return (String) listText;
            }
        }
        return null;
    }

    /** The list text of a paragraph as the layout shows it (see the five-argument form). */
    public static Object getListText(Document2 doc, int listIndex, byte level, int[] sequences) {
        return getListText(doc, listIndex, level, sequences, false);
    }

    /**
     * The list text of a paragraph of list listIndex at level: the level's characters, each level
     * placeholder (characters 0 to 8, as the exporters write them as %1 to %9) replaced by the
     * sequence number of that level written in that level's number format. Null without the level
     * or for a picture bullet.
     */
    public static Object getListText(Document2 doc, int listIndex, byte level, int[] sequences, boolean textMode) {
        // choice: textMode changes nothing here; picture bullets give null, as no image is loaded here
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        if (style == null || style.isPictureBullet()) {
            return null;
        }
        char[] chars = style.getChars();
        if (chars == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : chars) {
            if (c <= 8) {
                // the handlers keep each level's count from 0 (0 for a list's first paragraph), so
                // the number shown is the level's start (getLevel, iStartAt / w:start) plus it
                int number = sequences != null && c < sequences.length ? sequences[c] : 0;
                emo.simpletext.style.TextStyle placeholder = getSysListLevel(doc, listIndex, (byte) c);
                if (placeholder != null) {
                    number += placeholder.getLevel();
                }
                // legal numbering (isWrapped: isLgl, fLegal) shows every level of this text as decimal
                int type = placeholder == null || style.isWrapped() ? 0 : placeholder.getNumberType();
                sb.append(emo.wp.numbering.list.ListNumberFormatter.format(number, (byte) type));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Whether para shows a list number that a cross reference can point at: a numbered level
     * (not a bullet character, type 23, nor a picture or no numbering, -1) that is not hidden.
     */
    public static boolean hasListForCrossref(Document2 doc, emo.simpletext.model.STAttrStyleManager manager,
            emo.doc.model.Paragraph para) {
        if (doc == null || manager == null || para == null || isInPG(doc.getContentType())) {
            return false;
        }
        int listIndex = manager.getShowBNIndex(para);
        byte level = manager.getBNLevel(para);
        if (!emo.simpletext.table.TableHelper.hasAuxSheetEntry(doc, listIndex, level) || manager.isHideBulletNumber(para)) {
            return false;
        }
        emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, level);
        return style != null && !style.isPictureBullet() && style.getNumberType() != 23 && style.getNumberType() != -1;
    }

    /**
     * The list text that style styleIndex shows, as the style list previews it: the style's list
     * at the style's level, each level numbered with its start number; null when the style has
     * no list (or the level is a picture bullet).
     */
    public static Object getListTextInStyle(Document2 doc, int styleIndex) {
        emo.simpletext.model.STAttrStyleManager manager = doc.getAttributeStyleManager();
        short[] style = manager.getStyle(styleIndex);
        if (style == null) {
            return null;
        }
        int listIndex = manager.getBNIndex(style);
        byte level = manager.getBNLevel(style);
        if (listIndex < 0 || level < 0) {
            return null;
        }
        // no counts: getListText shows each level at its start number (getLevel; getSequence is
        // the level's linked style, -1 for none)
        return getListText(doc, listIndex, level, null);
    }

    /**
     * The list of listIndex at level as the format description names it: the level's text with
     * each level numbered with its start number; "" without the level or for a picture bullet.
     */
    public static String listToString(Document2 doc, int listIndex, byte level) {
        if (doc == null || listIndex < 0 || level < 0) {
            return "";
        }
        // no counts: getListText shows each level at its start number (getLevel; getSequence is
        // the level's linked style, -1 for none)
        Object listText = getListText(doc, listIndex, level, null);
        return listText instanceof String ? (String) listText : "";
    }

    /** getSpecialListText with no reference position and all the text kept. */
    public static String getSpecialListText(Document2 doc, emo.simpletext.model.STAttrStyleManager manager,
            emo.doc.model.Paragraph para, int mode) {
        return getSpecialListText(doc, manager, para, mode, -1L, false);
    }

    /**
     * The list number text of para for a reference, a caption or a page number; "" when the
     * paragraph shows no list number. Modes 0, 1 and 3 give the list text as the layout shows it
     * (references and outlines, style references, chapter numbers); 5 the number of the
     * paragraph's own level alone (no context, switch \n); 6 the numbers of all its levels (full
     * context, \w); 4 the levels that differ from the list position of the paragraph at refStart
     * (relative context, \r; all levels when refStart is negative or in another list).
     * numbersOnly (switch \t) keeps the numbers and their delimiters only.
     */
    public static String getSpecialListText(Document2 doc, emo.simpletext.model.STAttrStyleManager manager,
            emo.doc.model.Paragraph para, int mode, long refStart, boolean numbersOnly) {
        if (doc == null || manager == null || para == null || isInPG(doc.getContentType())) {
            return "";
        }
        int listIndex = manager.getShowBNIndex(para);
        byte level = manager.getBNLevel(para);
        if (!emo.simpletext.table.TableHelper.hasAuxSheetEntry(doc, listIndex, level) || manager.isHideBulletNumber(para)) {
            return "";
        }
        int[] sequences = manager.getParaListSequences(para, level);
        String text;
        if (mode == 4 || mode == 5 || mode == 6) {
            int first = mode == 5 ? level : 0;
            if (mode == 4 && refStart >= 0) {
                emo.doc.model.Paragraph ref = doc.getParagraph(refStart);
                if (ref != null && manager.getShowBNIndex(ref) == listIndex) {
                    byte refLevel = manager.getBNLevel(ref);
                    int[] refSequences = manager.getParaListSequences(ref, refLevel);
                    // the leading levels the two positions share are left out
                    while (first < level && first <= refLevel && refSequences != null && sequences != null
                            && first < refSequences.length && first < sequences.length
                            && refSequences[first] == sequences[first]) {
                        first++;
                    }
                }
            }
            StringBuilder sb = new StringBuilder();
            for (int l = first; l <= level; l++) {
                if (sb.length() > 0) {
                    // choice: the levels of a context number are joined with '.'
                    sb.append('.');
                }
                int number = sequences != null && l < sequences.length ? sequences[l] : 0;
                emo.simpletext.style.TextStyle style = getSysListLevel(doc, listIndex, (byte) l);
                if (style != null) {
                    // the level's start number, as getListText adds it
                    number += style.getLevel();
                }
                sb.append(emo.wp.numbering.list.ListNumberFormatter.format(number, (byte) (style == null ? 0 : style.getNumberType())));
            }
            text = sb.toString();
        } else {
            Object listText = getListText(doc, listIndex, level, sequences, false);
            text = listText instanceof String ? (String) listText : "";
        }
        if (numbersOnly) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == ':') {
                    sb.append(c);
                }
            }
            text = sb.toString();
        }
        return text;
    }

    /** Numbers the lists of one text range of the document again (from the range's start). */
    public static void adjustListTextRange(emo.simpletext.model.ComposeElement range, Document2 doc) {
        ListHandler handler = getListHandler(doc);
        if (handler != null && range != null) {
            handler.adjustBNSequence(range.getStartOffset(doc));
        }
    }

    /**
     * Whether the paragraph of the list listIndex shows its number or bullet at level: the list
     * exists (an index of 0 or more) and defines that level.
     */
    public static boolean isShowBN(Document2 doc, emo.doc.model.Paragraph paragraph,
            emo.simpletext.control.STWord word, emo.simpletext.layout.LayoutContext context, int listIndex, byte level) {
        if (doc == null || paragraph == null || listIndex < 0) {
            return false;
        }
        return getSysListLevel(doc, listIndex, level < 0 ? 0 : level) != null;
    }

    /**
     * The character attributes a list number or bullet is drawn with: those of the paragraph's
     * run (its paragraph mark) with the character attributes of the list level laid over them.
     */
    public static emo.simpletext.model.SimpleAttributeSet getListLeafAttr(Document2 doc, emo.doc.model.AttributeSet2 runAttrs,
            emo.simpletext.style.TextStyle listLevel) {
        emo.simpletext.model.SimpleAttributeSet attrs = runAttrs != null
                ? new emo.simpletext.model.SimpleAttributeSet(runAttrs, doc)
                : new emo.simpletext.model.SimpleAttributeSet(new short[0]);
        short[] levelAttrs = listLevel == null ? null : listLevel.getStyleIds();
        if (levelAttrs != null && levelAttrs.length >= 3) {
            short[] base = attrs.getAttributes(doc);
            attrs.setAttributes(emo.simpletext.model.AttributeUtils.mergeAttrArray(base == null ? new short[0] : base, levelAttrs));
        }
        return attrs;
    }

    /**
     * The character attributes of the list number of paragraph para (level level of list
     * listIndex): the run of its paragraph mark (its first run in slide and sheet text, as the
     * layout's TextRun takes it) with the level's attributes laid over.
     */
    public static emo.simpletext.model.SimpleAttributeSet getListLeafAttr(Document2 doc, int listIndex, byte level,
            emo.doc.model.Paragraph para) {
        emo.doc.model.AttributeSet2 runAttrs = null;
        if (para != null) {
            long start = para.getStartOffset(doc);
            long end = para.getEndOffset(doc);
            emo.doc.model.Paragraph leaf = doc.getLeaf(isPG_SSText(doc.getContentType()) ? start : end - 1L);
            runAttrs = leaf == null ? null : leaf.getAttributes();
        }
        return getListLeafAttr(doc, runAttrs, getSysListLevel(doc, listIndex, level));
    }

    /**
     * The character attributes of a list number in a text whose runs map to a root style
     * (content kind 27): the list level's own character attributes, or the run's when the level
     * defines none.
     */
    public static emo.simpletext.model.SimpleAttributeSet getListLeafAttrMapRoot(Document2 doc,
            emo.doc.model.AttributeSet2 runAttrs, emo.simpletext.style.TextStyle listLevel) {
        short[] levelAttrs = listLevel == null ? null : listLevel.getStyleIds();
        if (levelAttrs == null || levelAttrs.length < 3) {
            return getListLeafAttr(doc, runAttrs, null);
        }
        // choice: the "map root" set is the level's attributes alone (the font is then taken from style 89)
        short[] copy = new short[levelAttrs.length];
        System.arraycopy(levelAttrs, 0, copy, 0, levelAttrs.length);
        return new emo.simpletext.model.SimpleAttributeSet(copy);
    }

    /**
     * The picture of a picture bullet read from its image file; null when the path is empty or the
     * file cannot be decoded. A path that is not absolute lies under the application folder
     * (StoragePaths 7), as the writers resolve it.
     */
    public static com.android.a.a.x getBulletImage(String imagePath, boolean absolute) {
        if (imagePath == null || imagePath.length() == 0) {
            return null;
        }
        String path = absolute ? imagePath : emo.system.StoragePaths.getPath(7) + imagePath;
        if (!new java.io.File(path).isFile()) {
            return null;
        }
        android.graphics.Bitmap bitmap = emo.commonkit.image.EIOBitmapFactory.decodeFile(path,
                new android.graphics.BitmapFactory.Options());
        return bitmap == null ? null : new com.android.a.a.e.e(bitmap);
    }

    /**
     * Joins the ranges of a selection array ([count, direction, start1, end1, ...]) that touch or
     * overlap once the list numbers were cut off their starts, so that each paragraph run is one
     * range; a new array is returned, the given one is left as it is.
     */
    public static long[] mergeFTTableSelectRange(long[] ranges) {
        if (ranges == null || ranges[0] <= 1) {
            return ranges;
        }
        int count = (int) ranges[0];
        long[] merged = new long[2 + count * 2];
        merged[1] = ranges[1];
        int n = 0;
        for (int i = 1; i <= count; i++) {
            long start = ranges[2 * i];
            long end = ranges[2 * i + 1];
            if (n > 0 && start <= merged[2 * n + 1]) {
                merged[2 * n + 1] = Math.max(merged[2 * n + 1], end);
            } else {
                n++;
                merged[2 * n] = start;
                merged[2 * n + 1] = end;
            }
        }
        merged[0] = n;
        if (n == count) {
            return merged;
        }
        long[] result = new long[2 + n * 2];
        System.arraycopy(merged, 0, result, 0, result.length);
        return result;
    }

    /**
     * Whether an indent change on the selection array ([count, direction, start1, end1, ...])
     * changes the list level instead: every paragraph that the ranges touch shows a list number
     * or bullet (ListHandler.changeListLevel then moves them a level).
     */
    public static boolean canChangeListLevel(emo.simpletext.control.STWord word, long[] ranges) {
        if (word == null || ranges == null || ranges[0] < 1) {
            return false;
        }
        Document2 doc = word.getDocument();
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        for (int i = 1; i <= (int) ranges[0]; i++) {
            long start = ranges[2 * i];
            long end = Math.max(start + 1, ranges[2 * i + 1]);
            while (start < end) {
                emo.doc.model.Paragraph para = doc.getParagraph(start);
                if (para == null || !hasListInPara(doc, asm, para)) {
                    return false;
                }
                long next = para.getEndOffset(doc);
                if (next <= start) {
                    break;
                }
                start = next;
            }
        }
        return true;
    }

    /**
     * The selection array ({count, 0, start1, end1, ...}) over the whole text of each selected
     * text object, in the layout getSelectionArray2 returns (as ListSelectionUtil builds it for
     * selected shapes); objects without a text editor keep a 0/0 pair.
     * The flag is passed as false by every caller and is not read.
     */
    public static long[] getSelectRangeTextObject(emo.simpletext.control.STWord word,
            emo.editor.control.EditableObject[] objects, boolean flag) {
        long[] ranges = new long[2 + (objects.length << 1)];
        ranges[0] = objects.length;
        for (int i = 0; i < objects.length; i++) {
            emo.editor.control.SolidObjectEditor editor = objects[i].getEditor();
            if (editor instanceof app.wp.control.TextObject) {
                app.wp.control.TextObject textObject = (app.wp.control.TextObject) editor;
                Document2 textDoc = textObject.getEWord().getDocument();
                emo.simpletext.model.ComposeElement range = textObject.getRange();
                int index = (i + 1) << 1;
                ranges[index] = range.getStartOffset(textDoc);
                ranges[index + 1] = range.getEndOffset(textDoc);
            }
        }
        return ranges;
    }

    /**
     * The list kind (1 bullet, 2 numbered, as getSelectListType) that all paragraphs of the
     * selected text objects share; 0 when one of them is in no list or the kinds differ.
     */
    public static int getSelectListTypeTextObject(emo.simpletext.control.STWord word,
            emo.editor.control.EditableObject[] objects, boolean flag) {
        return getSelectListType(word.getDocument(), getSelectRangeTextObject(word, objects, flag));
    }

    /**
     * Removes the lists from the whole text of the selected text objects (the text-object branch
     * of ListHandler.removeListNode(STWord)).
     */
    public static void removeListSelectTextObject(emo.simpletext.control.STWord word,
            emo.editor.control.EditableObject[] objects) {
        ListHandler handler = (ListHandler) word.getDocument().getHandler(5);
        handler.removeListNode(getSelectRangeTextObject(word, objects, false), true);
    }

    /**
     * Applies the list (range style and level styles) to the whole text of the selected text
     * objects (the text-object branch of ListHandler.createList(STWord, ...)); the list state of
     * those ranges is computed by the handler.
     */
    public static void createListSelectTextObject(emo.simpletext.control.STWord word,
            emo.editor.control.EditableObject[] objects, emo.simpletext.style.RangeStyle rangeStyle,
            emo.simpletext.style.TextStyle[] styles, boolean createNew, int flag) {
        ListHandler handler = (ListHandler) word.getDocument().getHandler(5);
        handler.createList(word, getSelectRangeTextObject(word, objects, false), rangeStyle, styles, createNew,
                flag, null);
    }

    /**
     * Where the text of the paragraph starts once its leading spaces (' ', U+3000, tab: the
     * characters WListHandler counts before it turns them into a list indent) are taken into
     * account: the leading spaces are measured in the laid-out view and combined with indent the
     * way WListHandler.removeSpace2 does when it replaces them by an indent.
     */
    public static float getParaSpaceIndent(emo.simpletext.control.STWord word, Document2 doc,
            emo.doc.model.Paragraph para, float indent) {
        long start = para.getStartOffset(doc);
        long end = para.getEndOffset(doc);
        long pos = start;
        while (pos < end) {
            char c = doc.getChar(pos);
            if (c != ' ' && c != '\u3000' && c != '\t') {
                break;
            }
            pos++;
        }
        if (pos == start) {
            return indent;
        }
        float width = emo.wp.layout.ViewUtil.getRangeWidth(word, start, pos, false);
        if (!(width > 0.0F)) {
            return indent;
        }
        // As removeSpace2: an indent wider than the spaces is kept and the spaces follow it,
        // otherwise the spaces' width is the indent.
        return indent > 0.0F && indent > width ? indent + width : width;
    }

    /**
     * After the attributes of a paragraph style change from fromAttrs to toAttrs (StyleEdit),
     * adds to changed the lists whose numbering the change touches: when the list the style binds
     * (key -10) or its level (key -54) differs, both the list left and the list entered, the list
     * indexes that ListHandler.adjustAllBNSequence renumbers.
     */
    public static void changeStyle(Document2 doc, java.util.ArrayList<Integer> changed, short[] fromAttrs,
            short[] toAttrs) {
        if (doc == null || changed == null) {
            return;
        }
        emo.simpletext.model.STAttrStyleManager asm = doc.getAttributeStyleManager();
        int fromList = fromAttrs == null ? -1 : asm.getBNIndex(fromAttrs);
        int toList = toAttrs == null ? -1 : asm.getBNIndex(toAttrs);
        byte fromLevel = fromAttrs == null ? -1 : asm.getBNLevel(fromAttrs);
        byte toLevel = toAttrs == null ? -1 : asm.getBNLevel(toAttrs);
        if (fromList == toList && fromLevel == toLevel) {
            return;
        }
        if (fromList >= 0 && !changed.contains(fromList)) {
            changed.add(fromList);
        }
        if (toList >= 0 && !changed.contains(toList)) {
            changed.add(toList);
        }
    }
}
