/*
 * Holds a list of Element2 members and writes the whole member graph into a DoorsRecord and reads
 * it back. Each member may link to a parent, children, four content holders and a clip item.
 * operateContent code 10 saves: it puts the list and every member into record group 25 and keeps
 * the returned positions in transient id arrays. Code 11 loads: it rebuilds the members from those
 * same arrays, so it depends on a save having filled them. getContent and isType answer queries by
 * numeric code, and setLayer pushes a layer value down to every member's content holders.
 */
package emo.style2;

import emo.api.content.ContentHolder;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.simpletext.model.ComposeElement;
import emo.system.link.ClipItem;
import emo.wp.model.DocumentEditHelper;
import emo.wp.model.SheetNode;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 成员列表，成员可写入文档记录并从中读回.
 */
public final class ElementList implements DoorsObject, ContentHolder, Serializable {

    private String label;         // 名称
    /**
     * Can hold unfilled slots after a capacity constructor or allocateItems, because getSize and
     * every loop here use the full array length rather than itemCount.
     */
    private Element2[] items;      // 成员列表
    private int kind;              // 类型
    private int itemCount = 0;    // 实际成员数（用于动态增长分支）
    private int height;
    /**
     * Stays -1 until setLayer runs.
     */
    private int layer = -1;
    private Element2[] secondaryItems; // 备用成员列表
    private Vector<Integer> indexList; // 索引列表
    private Hashtable<Integer, Integer> indexMap;  // 索引表
    private boolean selected;      // 选择状态


    private int primaryIndex = -1;


    /**
     * These are transient, so Java serialization drops them; they only carry positions from
     * saveChildren to loadChildren.
     */
    private transient int[] elementIds;  // items 成员对应的 Id
    private transient int[] secondaryItemIds;  // secondaryItems 成员对应的 Id


    /**
     * A capacity of zero or less leaves items null, so the first addItem then creates a
     * one-element array.
     */
    public ElementList(int capacity) {
        if (capacity > 0) {
            items = new Element2[capacity];
        }
    }

    /**
     * Writes the list itself at the position record.usedLength(25) reports, then each member
     * through writeRefs, which also writes that member's parent, children and content holders and
     * returns the member's own position.
     */
    private void saveChildren(DoorsRecord record) {
        record.putObject(25, record.usedLength(25), this);
        if (items != null) {
            elementIds = new int[items.length];
            for (int i = 0; i < items.length; i++) {
                // The id array lines up index for index with items, which is what lets
                // loadChildren rebuild the same order.
                elementIds[i] = items[i].writeRefs(record);
            }
        }

        if (secondaryItems != null) {
            secondaryItemIds = new int[secondaryItems.length];
            for (int i = 0; i < secondaryItems.length; i++) {
                secondaryItemIds[i] = secondaryItems[i].writeRefs(record);
            }
        }
    }

    /**
     * Rebuilds items and secondaryItems from the positions saveChildren stored. A null id array
     * leaves the matching list untouched, so calling this before any save changes nothing.
     */
    private void loadChildren(DoorsRecord record) {
        if (elementIds != null) {   // 加载子成员列表
            items = new Element2[elementIds.length];
            for (int i = 0; i < items.length; i++) {
                items[i] = (Element2) record.getObject(25, elementIds[i]);
                // readRefs must run after the member is fetched, because the member's own
                // transient positions are what locate its parent, children and holders.
                items[i].readRefs(record);
            }
        }

        if (secondaryItemIds != null) {   // 加载副子成员列表
            secondaryItems = new Element2[secondaryItemIds.length];
            for (int i = 0; i < secondaryItems.length; i++) {
                secondaryItems[i] = (Element2) record.getObject(25, secondaryItemIds[i]);
                secondaryItems[i].readRefs(record);
            }
        }
    }


    public int getLayer() {
        return layer;
    }

    public void setHeight(int newHeight) {
        height = newHeight;
    }

    /**
     * Both lists forward newLayer and extra to their members before layer is stored, so getLayer
     * reports the new value only after every member has been notified.
     */
    public void setLayer(int newLayer, int extra) {
        int i;

        if (items != null) {
            for (i = 0; i < items.length; i++) {
                items[i].notifyChildren(newLayer, extra);
            }
        }

        if (secondaryItems != null) {  // 将备用节点列表也设置
            for (i = 0; i < secondaryItems.length; i++) {
                secondaryItems[i].notifyChildren(newLayer, extra);
            }
        }

        layer = newLayer;
    }

    /**
     * Null items are ignored. The next free slot is filled while itemCount is below the array
     * length; otherwise the array grows by exactly one. Example: after allocateItems(2), three
     * adds fill slots 0 and 1 and then copy into a length-3 array, leaving itemCount at 3.
     */
    public void addItem(Element2 item) {
        if (item == null) {
            return;
        }
        if (items == null) {
            items = new Element2[1];
            items[0] = item;
            itemCount = 1;
        } else {    // 动态增长
            if (itemCount < items.length) {
                items[itemCount] = item;
                itemCount++;
            } else {
                Element2[] grown = new Element2[items.length + 1];
                System.arraycopy(items, 0, grown, 0, items.length);
                grown[grown.length - 1] = item;
                items = grown;
                itemCount = items.length;
            }
        }
    }

    /**
     * Only items is walked; secondaryItems never receive the document.
     */
    public void applyToItems(DoorsDocument document) {
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                items[i].applyToChildren(document);
            }
        }
    }

    public void setLabel(String newLabel) {
        label = newLabel;
    }

    public void setIndexes(Vector<Integer> list, Hashtable<Integer, Integer> map) {
        indexList = list;
        indexMap = map;
    }

    public void setSelected(boolean value) {
        selected = value;
    }

    public void adjustAfterOpen(DoorsRecord record, int first, int second) {
    }

    public void adjustAfterSave(DoorsRecord record, int first, int second) {
    }

    public void adjustBeforeSave(DoorsRecord record, int first, int second) {
    }

    /**
     * Discards the current members. A capacity of zero or less keeps both the existing array and
     * its count.
     */
    public void allocateItems(int capacity) {
        if (capacity > 0) {
            items = new Element2[capacity];
            itemCount = 0;
        }
    }

    public void clear(DoorsRecord record, int first, int second) {
    }

    public DoorsObject clone(DoorsRecord source, int index, DoorsRecord target, int first, int second) {
        return null;
    }

    public Object clone() {
        return null;
    }

    /**
     * Counts array slots, including ones addItem has not filled yet, so the result can exceed
     * itemCount.
     */
    public int getSize() {
        return items == null ? 0 : items.length;
    }

    public int getType() {
        return 2;
    }

    public int getDoorsObjectType() {
        return 25;
    }

    public int getInternalType() {
        return 25;
    }

    public Hashtable<Integer, Integer> getIndexMap() {
        return this.indexMap;
    }


    public void prepareMove(DoorsRecord source, int index, DoorsRecord target, int first, int second, int third) {
    }

    /**
     * Dispatches on a query code and returns null for unknown codes. Codes 23, 25, 26 and 27 read
     * args[0] as a member index and pass it to getItem, which does no range check.
     */
    public Object getContent(int type, Object... args) {
        switch (type) {
            case 22:
                return getLayer();
            case 19:
                return getHeight();
            case 24:
                return getSize();
            case 20:
                return getLabel();
            case 25:
                return getItem((Integer) args[0]).header;
            case 26: {   // 获得指定索引子项的RIGHT,LEFT,FOOTER
                Element2 item = getItem((Integer) args[0]);
                return new ContentHolder[]{item.right, item.left, item.footer};
            }
            case 27: {   // 获得index子项 子成员的HEADER列表
                Element2 item = getItem((Integer) args[0]);
                Element2[] children = item.children;
                // A member without children yields an empty array rather than null.
                ContentHolder[] headers = new ContentHolder[children == null ? 0 : children.length];
                for (int i = 0; i < headers.length; i++) {
                    headers[i] = children[i].header;   // 子成员的
                }
                return headers;
            }
            case 18:
                return getIndexList();
            case 23:
                return getItem((Integer) args[0]).attr;
            case 28: { // 获取首个成员链接的文本
                // Only the first member is consulted. When items is null or that member has no
                // clip item, the result is the empty string.
                if (items != null && items[0].attr != null) {
                    ClipItem clip = items[0].attr;
                    return SheetNode.extractLinkText(clip);
                }
                return "";
            }
            default:
                return null;
        }
    }

    /**
     * Codes 0 and 1 both apply a document, code 10 saves into a record and code 11 loads from one;
     * any other code is ignored.
     */
    public void operateContent(int type, Object... args) {
        if (type == 0 || type == 1) {
            applyToItems((DoorsDocument) args[0]);
        } else if (type == 10) {
            saveChildren((DoorsRecord) args[0]);
        } else if (type == 11) {
            loadChildren((DoorsRecord) args[0]);
        }
    }

    /**
     * Codes 0, 7, 8, 10 and 11 test kind against the values 2, 1, 3, 4 and 5, and code 9 reports
     * the selection flag. Code 15 is true only for an unselected list of kind 2, 3 or 4, and
     * unlisted codes give false.
     */
    public boolean isType(int type) {
        switch (type) {
            case 0:
                return kind == 2;
            case 7:
                return kind == 1;
            case 8:
                return kind == 3;
            case 9:
                return isSelected();
            case 10:
                return kind == 4;
            case 11:
                return kind == 5;
            case 15:
                return !isSelected() && (kind == 2
                        || kind == 3
                        || kind == 4);
        }
        return false;
    }

    /**
     * One node of the member graph. It turns its parent, children, content holders and clip item
     * into record positions on write, and turns those positions back into objects on read.
     */
    public static class Element2 implements DoorsObject, Serializable {

        /**
         * Together with ownerId, this is the key that resolve uses to look the element up in a
         * record.
         */
        int slotId;    // 自定义编号
        int ownerId;   // 编号

        private int order = 0;       // 顺序

        private int weight = -1;
        private String text;

        private Element2 parent;
        private Element2 children[];

        /**
         * Positions of the children, filled by writeRefs in the same order as children and
         * consumed by readRefs.
         */
        private transient int childRefs[];

        private transient int headerId = -1,   // HEADER，FOOTER，RIGHT，LEFT 四个成员在写入时存储的ID
                footerId = -1,
                leftId = -1,
                rightId = -1;

        /**
         * A value of -1 means no parent was written, and readRefs then leaves parent unchanged.
         */
        private transient int parentId = -1;
        /**
         * Carries the clip item's file path from writeRefs to readRefs, because only the path is
         * written and not the clip item itself.
         */
        private transient String attrText;

        private boolean enabled;

        private int sortKey = -1;    // 排序码

        /**
         * Counts the slots filled by addChild, while getChild and the write and read loops use
         * children.length instead.
         */
        private int childCount = 0;   // 实际子项数目

        private ClipItem attr;

        private int[] childIds;

        private ContentHolder left;

        private ContentHolder footer;

        private ContentHolder right;

        private ContentHolder header;

        /**
         * A null lookup gives null; any other object is cast to ComposeElement.
         */
        public ComposeElement resolve(DoorsRecord record) {
            Object found = record.findObject(ownerId, slotId);
            return found == null ? null : (ComposeElement) found;
        }

        public void setSortKey(int key) {
            this.sortKey = key;
        }

        public void adjustAfterOpen(DoorsRecord record, int first, int second) {
        }

        public void adjustAfterSave(DoorsRecord record, int first, int second) {
        }

        public void adjustBeforeSave(DoorsRecord record, int first, int second) {
        }

        public void clear(DoorsRecord record, int first, int second) {
        }

        public DoorsObject clone(DoorsRecord source, int index, DoorsRecord target, int first, int second) {
            return null;
        }

        public Object clone() {
            return null;
        }

        public int getDoorsObjectType() {
            return 26;
        }

        public int getInternalType() {
            return 26;
        }

        public void prepareMove(DoorsRecord source, int index, DoorsRecord target, int first, int second, int third) {
        }

        public void setIds(int owner, int slot) {
            ownerId = owner;
            slotId = slot;
        }

        int writeRefs(DoorsRecord record) {    // 将成员对象写入文档中#写入成员关系#返回当前成员Id键值
            // The position is taken and filled before any linked object is written, so the
            // returned index points at this member even though its links take later positions.
            int index = record.usedLength(25);
            record.putObject(25, index, this);   // 写入主文档

            if (parent != null) {  // 写入父级对象并存储Id键值
                // Nothing records what has already been written, so a parent shared by several
                // members is written again for each member that refers to it.
                parentId = parent.writeRefs(record);
            }

            if (children != null) {   // 写入子成员并存储子成员Id键值列表
                childRefs = new int[children.length];
                for (int i = 0; i < children.length; i++) {
                    childRefs[i] = children[i].writeRefs(record);
                }
            }

            if (header != null) {  // 写入HEADER项并存储Id键值
                // The position copyParagraph returns is what readRefs later uses to fetch the
                // holder from group 25.
                headerId = DocumentEditHelper.copyParagraph(header, record, 25);
            }

            if (footer != null) {   // 写入FOOTER项并存储ID
                footerId = DocumentEditHelper.copyParagraph(footer, record, 25);
            }

            if (left != null) {    // 写入LEFT项并存储ID
                leftId = DocumentEditHelper.copyParagraph(left, record, 25);
            }

            if (right != null) {  // 写入RIGHT项并存储ID
                rightId = DocumentEditHelper.copyParagraph(right, record, 25);
            }

            if (attr != null) {   // 获取附加项路径并且存储
                attrText = attr.getFilePath();
            }

            return index;
        }

        /**
         * Returns null for a negative index, an index past the array, or when there are no
         * children, instead of throwing.
         */
        public Element2 getChild(int index) {   // 获取子节点
            return (index >= 0 && children != null && index < children.length) ? children[index] : null;
        }

        /**
         * Grows the same way as addItem on the list: it fills slots up to the allocated length,
         * then enlarges the array by one per add.
         */
        public void addChild(Element2 child) {
            if (child == null) {
                return;
            }
            if (children == null) {
                children = new Element2[1];
                children[0] = child;
                childCount = 1;
            } else {    // 动态增长列表
                if (childCount < children.length) {
                    children[childCount] = child;
                    childCount++;
                } else {
                    Element2[] grown = new Element2[children.length + 1];
                    System.arraycopy(children, 0, grown, 0, children.length);
                    grown[grown.length - 1] = child;
                    children = grown;

                    childCount = children.length;
                }
            }
        }

        /**
         * Sends operation 0 with the document to each holder that is present, then recurses up
         * into the parent and down into every child.
         */
        public void applyToChildren(DoorsDocument document) {
            if (header != null) {
                header.operateContent(0, document);
            }
            if (footer != null) {
                footer.operateContent(0, document);
            }
            if (left != null) {
                left.operateContent(0, document);
            }
            if (right != null) {
                right.operateContent(0, document);
            }

            if (parent != null) {
                parent.applyToChildren(document);
            }

            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    children[i].applyToChildren(document);
                }
            }
        }

        public void setHeader(ContentHolder holder) {
            header = holder;
        }

        public void setAttr(ClipItem clip) {
            attr = clip;
        }

        public void setText(String value) {
            text = value;
        }

        public void setEnabled(boolean value) {
            enabled = value;
        }

        public void setChildIds(int[] ids) {
            childIds = ids;
        }

        public boolean isEnabled() {
            return enabled;
        }

        /**
         * Sends operation 6 with layer and extra to each present holder and to the owner of the
         * clip item. Unlike applyToChildren, it does not move on to the parent or the children.
         */
        public void notifyChildren(int layer, int extra) {
            if (header != null) {
                header.operateContent(6, layer, extra);
            }
            if (footer != null) {
                footer.operateContent(6, layer, extra);
            }
            if (left != null) {
                left.operateContent(6, layer, extra);
            }
            if (right != null) {
                right.operateContent(6, layer, extra);
            }
            if (attr != null) {
                attr.getOwner().operateContent(6, layer, extra);
            }
        }

        public void setParent(Element2 newParent) {
            parent = newParent;
        }

        public void setLeft(ContentHolder holder) {
            left = holder;
        }

        public Element2[] getChildren() {
            return children;
        }

        public ContentHolder getHeader() {
            return header;
        }

        /**
         * A capacity of zero or less keeps the current children and count.
         */
        public void allocateChildren(int capacity) {
            if (capacity > 0) {
                children = new Element2[capacity];
                childCount = 0;
            }
        }

        /**
         * Reverses writeRefs: each stored position becomes an object fetched from group 25 and is
         * read recursively. A position of -1 or a null childRefs leaves the matching link as it
         * was.
         */
        void readRefs(DoorsRecord record) {
            int i;

            if (parentId != -1) {  // 读取父节点
                parent = (Element2) record.getObject(25, parentId);
                parent.readRefs(record);
            }

            if (childRefs != null) {  // 读取子节点
                children = new Element2[childRefs.length];
                for (i = 0; i < childRefs.length; i++) {
                    children[i] = (Element2) record.getObject(25, childRefs[i]);
                    children[i].readRefs(record);   // 递归读取
                }
            }
            // 获取文档中对应的 HEADER，FOOTER，RIGHT ，LEFT项目
            if (headerId != -1) {
                header = (ContentHolder) record.getObject(25, headerId);
                // The holder is cast to SheetNode so that its own references can be restored from
                // the same group.
                DocumentEditHelper.restoreReferences((SheetNode) header, record, 25);
            }

            if (footerId != -1) {
                footer = (ContentHolder) record.getObject(25, footerId);
                DocumentEditHelper.restoreReferences((SheetNode) footer, record, 25);
            }

            if (leftId != -1) {
                left = (ContentHolder) record.getObject(25, leftId);
                DocumentEditHelper.restoreReferences((SheetNode) left, record, 25);
            }

            if (rightId != -1) {
                right = (ContentHolder) record.getObject(25, rightId);
                DocumentEditHelper.restoreReferences((SheetNode) right, record, 25);
            }

            if (attrText != null) {  // 读取附加项
                // A new ClipItem is built from the saved path and reloaded, so after reading, the
                // clip item is a different object from the one written.
                attr = new ClipItem();
                attr.setFilePath(attrText);
                attr.reload();
            }
        }

        public void setRight(ContentHolder holder) {
            right = holder;
        }

        public void setOrder(int value) {
            order = value;
        }

        public void setFooter(ContentHolder holder) {
            footer = holder;
        }

        public int[] getChildIds() {
            return childIds;
        }

        public ContentHolder getLeft() {
            return left;
        }

        public void setWeight(int value) {
            weight = value;
        }

        public ContentHolder getRight() {
            return right;
        }

        public ContentHolder getFooter() {
            return footer;
        }

        public byte[] getBytes(DoorsRecord record, int index) {
            return null;
        }

        public int getSharedAttrIndex() {
            return 0;
        }

        public ClipItem getAttr() {
            return attr;
        }

        public String getText() {
            return text;
        }

        public Element2 getParent() {
            return parent;
        }

        public int getWeight() {
            return weight;
        }

    }

    public ElementList() {

    }

    /**
     * The caller must pass an index inside items, because there is no range check here.
     */
    public Element2 getItem(int index) {
        return items[index];
    }

    public String getLabel() {
        return label;
    }

    public int getHeight() {
        return height;
    }

    public void setKind(int value) {
        kind = value;
    }

    public int getKind() {
        return kind;
    }

    public boolean isSelected() {
        return selected;
    }

    public Vector<Integer> getIndexList() {
        return this.indexList;
    }

    public byte[] getBytes(DoorsRecord record, int index) {
        return null;
    }

    public int getSharedAttrIndex() {
        return 0;
    }
}
