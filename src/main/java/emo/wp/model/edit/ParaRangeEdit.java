/*
 * Records each leaf paragraph's attribute id, length and extra attributes over a range so undo can
 * restore them, with instances reused through a pool. init walks leaves from the start offset,
 * storing each distinct attribute id once in attrIds and, per leaf, its length, an index into
 * attrIds and a copy of its extra attributes. undo runs apply, which merges the saved ids back
 * into the record cache and writes them onto the leaves in order, rebuilding leaves whose length
 * no longer matches. redo reapplies either the recorded attribute set or a style. Edits come from
 * obtain or obtainWithAttrs and go back to EditPool in die, which clears the per-leaf lists.
 */
package emo.wp.model.edit;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.action.DocumentChecker;
import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ParagraphEditor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.simpletext.section.SectionAttrHelper;
import emo.wp.funcs.spgm.EngSpGmChecker;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.WPDocument;

import java.util.ArrayList;
import java.util.List;

public class ParaRangeEdit extends AbstractEdit {

    private long startOffset;
    private long length;
    /**
     * One entry per recorded leaf, parallel with indices and otherAttrs; apply compares these
     * lengths against the current leaves.
     */
    ArrayList<Integer> lengths = new ArrayList<Integer>();
    /**
     * Position of each leaf's id in attrIds, so repeated ids are merged once: leaves with ids 7,
     * 9, 7 give two attrIds entries and indices 0, 1, 0.
     */
    ArrayList<Integer> indices = new ArrayList<Integer>();
    ArrayList<short[]> otherAttrs = new ArrayList<short[]>();
    private Document2 doc;
    AttributeSet2 attrs;
    /**
     * -1 makes redo reapply attrs; any other value is the style passed to applyLeafStyleWithAttr.
     */
    int styleType = -1;
    /**
     * When not -1, redo applies attrs through applyLeafAttributesWithId with this value.
     */
    private int attrIndex = -1;
    private int[] attrIds;
    private AttributeSet2 newAttrs;
    /**
     * Cleared by init; apply adjusts the range only when this is true together with the attrs
     * check.
     */
    private boolean dirty;

    /**
     * Package-private; callers obtain instances through the pool, which runs init before handing
     * them out.
     */
    ParaRangeEdit(Document2 doc) {
        this.doc = doc;
    }

    private void recycle(ParaRangeEdit edit) {
        EditPool.getInstance().recycle(edit);
    }

    private boolean apply() {
        try {
            doc.writeLock();
            ChangeEvent event = new ChangeEvent(doc, startOffset, length,
                    4, 65536);
            DoorsDocument tdoc = doc.getSysSheet().getOwner();
            DoorsDocument oldDoc = DocumentRegistry.getBinderRaw(tdoc);
            int id = doc.getSysSheet().getSheetId();
            // This local shadows the field, which is why the range length below is read as
            // this.length.
            int length = attrIds.length;
            int[] newIds = new int[length];
            //恢复前合并属性，并放回属性集
            for (int i = 0; i < length; i++) {
                // Each saved id is merged back from the binder's table into the owner's table, the
                // reverse direction of init, and registered under the sheet id; newIds keeps
                // attrIds' order.
                newIds[i] = AttributeTable.mergeAtWithDefault(oldDoc.getRecordCache(),
                        tdoc.getRecordCache(), 268435470, attrIds[i], id);
                tdoc.getRecordCache().replaceInt(-1, -1, -1, 268435470, newIds[i], id);
            }
            long mark = startOffset;

            ElementCursor cursor = doc.getLeafPath(mark);
            // With no leaf at the start offset nothing is changed and apply reports false.
            if (cursor == null) {
                return false;
            }
            ElementCursor firstCursor = cursor;
            Paragraph p;
            int size = lengths.size();
            int index = 0;
            //循环遍历将段落属性替换
            do {
                // index walks the recorded lists while mark tracks the offset of the leaf being
                // restored.
                int attrId = newIds[indices.get(index)];
                int paraLength = lengths.get(index);
                p = cursor.getElement();
                // When the current leaf has the recorded length, the saved attributes are written
                // in place and the walk moves one leaf on.
                if (p.getLength(doc) == paraLength) {
                    p.setAttrsID(attrId, doc);
                    p.setOtherAttr(copyOtherAttr(otherAttrs.get(index)));
                    mark += paraLength;
                    cursor = cursor.next();
                    if(cursor!=null) {
                    	// firstCursor follows the last non-null cursor, so the single recycle
                    	// after the loop can release it.
                    	firstCursor = cursor;
                    }
                    index++;
                } else {
                    //段落不匹配的话
                    ChangeEvent runningEvent = new ChangeEvent(doc, mark, paraLength,
                            4, 65536);

                    // On a length mismatch the recorded span is deleted so the leaves at mark can
                    // be rebuilt from it.
                    ParagraphEditor.INSTANCE.deleteRange(mark, paraLength, runningEvent);

                    // The old cursor is released before a fresh path is fetched at mark.
                    ElementCursor.recycle(firstCursor);
                    cursor = doc.getLeafPath(mark);
                    p = cursor.getElement();
                    p.setAttrsID(attrId, doc);
                    p.setOtherAttr(copyOtherAttr(otherAttrs.get(index)));
                    long len = p.getLength(doc);
                    firstCursor = cursor;
                    // Saved attributes go onto following leaves until their lengths reach the
                    // recorded one: for a recorded 12 and leaves of 5 and 7, the second leaf
                    // brings the total to 12 and stops the loop.
                    while (len < paraLength) {
                        cursor = cursor.next();
                        if(cursor!=null) {
                        	firstCursor = cursor;
                        }
                        p = cursor.getElement();
                        p.setAttrsID(attrId, doc);
                        p.setOtherAttr(copyOtherAttr(otherAttrs.get(index)));
                        len += p.getLength(doc);
                    }
                    cursor = cursor.next();
                    if(cursor!=null) {
                    	firstCursor = cursor;
                    }
                    mark += paraLength;
                    index++;
                }
            } while (cursor != null && index < size);
            ElementCursor.recycle(firstCursor);
            // After all leaves are restored, the whole range is split by leaves before the change
            // event is fired.
            ParagraphEditor.INSTANCE.splitByLeaves(doc, startOffset, this.length);
            ((WPDocument) doc).fireChangedUpdate(event);
            AttributeSet2 attrs = this.attrs;
            if (attrs != null) {
                short[] attr = attrs.getOtherAttr();
                // The range is adjusted only when a recorded set exists, its extra attributes lack
                // key 16369, and dirty is set.
                if ((attr == null || !AttributeTextBuilder.containsAttrSafe(attr,
                        16369)) && dirty) {
                    ((WPDocument) doc).adjustRange(startOffset, this.length);
                }
            }

            if (((WPDocument) doc).getWord() != null) {
                DocumentChecker checker = ((WPDocument) doc).getWord().getChecker();
                // With the English spelling and grammar checker active, the range is marked and
                // checking restarts from startOffset.
                if (checker != null && checker instanceof EngSpGmChecker) {
                    SectionAttrHelper.insertAuxRange(doc, startOffset, this.length, -1,
                            1, true);
                    checker.setCheckerFinshed(false);
                    checker.resumeCheck(startOffset, 1L);
                }
            }
            return true;
        } catch (Exception e) {
        } finally {
            doc.writeUnlock();
        }
        return true;
    }

    /**
     * Copies on both record and restore so neither side shares an array with a paragraph.
     */
    private short[] copyOtherAttr(short[] src) {
        return src == null ? null : src.clone();
    }

    /**
     * Static entry points; both go through the shared pool instead of the constructor.
     */
    public static ParaRangeEdit obtain(Document2 doc, long start, long length, int style) {
        return EditPool.getInstance().obtain(doc, start, length, style);
    }

    public static ParaRangeEdit obtainWithAttrs(Document2 doc, long start, long length, AttributeSet2 attrs) {
        return EditPool.getInstance().obtainWithAttrs(doc, start, length, attrs);
    }

    /**
     * Records the range with no attribute set, so redo takes the style branch with this style.
     */
    ParaRangeEdit initWithType(Document2 doc, long start, long length, int style) {
        init(doc, start, length, null);
        styleType = style;
        return this;
    }

    /**
     * 记录范围内各元素的属性，供撤销时还原
     */
    ParaRangeEdit init(Document2 doc, long start, long length, AttributeSet2 attrs) {
        // The per-leaf lists are appended to, so they must start empty; new instances start empty
        // and recycle clears reused ones.
        startOffset = start;
        this.length = length;
        this.doc = doc;
        DoorsDocument tdoc = doc.getSysSheet().getOwner();
        DoorsDocument oldDoc = DocumentRegistry.getBinderRaw(tdoc);
        AttributeTable table = tdoc.getRecordCache();
        AttributeTable oldTable = oldDoc.getRecordCache();
        if (attrs != null) {
            if (attrs instanceof SimpleAttributeSet) {
                this.attrs = (SimpleAttributeSet) ((SimpleAttributeSet) attrs)
                        .clone();
            } else {
                this.attrs = new SimpleAttributeSet(attrs
                        .getAttributes(doc));
            }
        }
        int id = doc.getSysSheet().getSheetId();
        // end is exclusive: only leaves ending at or before it are recorded, and the first leaf
        // crossing it stops the walk.
        long end = start + length;
        ElementCursor cursor = doc.getLeafPath(start);
        ElementCursor firstCursor = cursor;
        Paragraph p;
        ArrayList<Integer> ids = new ArrayList<Integer>();
        attrIds = new int[0];
        int count = 0;
        while (cursor != null && cursor.getEndOffset() <= end) {
            p = cursor.getElement();
            int paraLength = (int) p.getLength(doc);
            lengths.add(paraLength);
            int attrId = p.getAttrsID();
            // indexOf over ids deduplicates; a new id grows attrIds by one, copying the old
            // entries.
            int index = ids.indexOf(attrId);
            if (index < 0) {
                ids.add(attrId);
                // Merges from the owner's table into the binder's, the reverse of the merge in
                // apply.
                int newId = AttributeTable.mergeAtWithDefault(table, oldTable,
                        268435470,
                        attrId, id);
                int[] tmp = attrIds;
                count = tmp.length;
                attrIds = new int[count + 1];
                System.arraycopy(tmp, 0, attrIds, 0, count);
                attrIds[count] = newId;
                index = count;
            }
            indices.add(index);
            short[] otherAttr = p.getOtherAttr();
            otherAttrs.add(copyOtherAttr(otherAttr));
            cursor = cursor.next();
            if(cursor!=null) {
            	firstCursor = cursor;
            }
        }
        ElementCursor.recycle(firstCursor);
        dirty = false;
        return this;
    }

    public void setAttrIndex(int attrIndex) {
        this.attrIndex = attrIndex;
    }

    public void setNewAttrs(AttributeSet2 newAttrs) {
        if (newAttrs != null) {
            if (newAttrs instanceof SimpleAttributeSet) {
                this.newAttrs = (SimpleAttributeSet) ((SimpleAttributeSet) newAttrs)
                        .clone();
            } else {
                this.newAttrs = new SimpleAttributeSet(newAttrs
                        .getAttributes(doc));
            }
        }
        this.newAttrs = newAttrs;
    }

    @Override
    public void die() {
        // Only doc is cleared here; the pool clears the remaining state when the edit is recycled.
        this.doc = null;
        recycle(this);
    }

    @Override
    public boolean redo() {
        super.redo();
        // Without a style type the recorded attrs are reapplied, by index when attrIndex is set.
        if (styleType == -1) {
            if (attrIndex != -1) {
                ((WPDocument) doc).applyLeafAttributesWithId(startOffset, length, attrs, attrIndex);
            } else {
                ((WPDocument) doc).applyLeafAttributes(startOffset, length, attrs);
            }
        } else {
            ((WPDocument) doc).applyLeafStyleWithAttr(startOffset, length, styleType, newAttrs);
        }
        return true;
    }

    @Override
    public boolean undo() {
        super.undo();
        return apply();
    }

    /**
     * A single shared pool; every access synchronizes on it, so obtaining and recycling from
     * several threads do not interleave.
     */
    private static class EditPool {
        private static EditPool instance = new EditPool();
        private List<ParaRangeEdit> pool;

        public EditPool() {
            pool = new ArrayList<ParaRangeEdit>(11);
        }

        public static EditPool getInstance() {
            return instance;
        }

        /**
         * Reuses the most recently recycled edit, initialising it inside the lock; with an empty
         * pool a new edit is created and initialised outside it.
         */
        public ParaRangeEdit obtain(Document2 doc, long start, long length, int style) {
            ParaRangeEdit edit = null;
            synchronized (this) {
                int size = pool.size();
                if (size > 0) {
                    edit = pool.remove(size - 1);
                    edit.initWithType(doc, start, length, style);
                }
            }
            return edit == null ? new ParaRangeEdit(doc).initWithType(doc, start, length, style) : edit;
        }

        public ParaRangeEdit obtainWithAttrs(Document2 doc, long start, long length, AttributeSet2 attrs) {
            ParaRangeEdit edit = null;
            synchronized (this) {
                int size = pool.size();
                if (size > 0) {
                    edit = pool.remove(size - 1);
                    edit.init(doc, start, length, attrs);
                }
            }
            return edit == null ? new ParaRangeEdit(doc).init(doc, start, length, attrs) : edit;
        }

        public void recycle(ParaRangeEdit edit) {
            synchronized (this) {
                // The contains check stops the same edit from being pooled twice when die is
                // called again.
                if (pool.contains(edit))
                    return;
                edit.indices.clear();
                edit.otherAttrs.clear();
                edit.lengths.clear();
                edit.attrIds = null;
                edit.newAttrs = null;
                edit.attrs = null;
                edit.styleType = -1;
                edit.attrIndex = -1;
                pool.add(edit);
            }
        }
    }
}
