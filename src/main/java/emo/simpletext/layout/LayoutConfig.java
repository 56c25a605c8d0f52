package emo.simpletext.layout;

import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextModel;

/**
 * The layout context a text root lays its blocks out with, together with the attribute filter it
 * reads page and paragraph settings through and the way its background is filled.
 */
public class LayoutConfig extends LayoutContext {

    /** Which page and paragraph attributes are read (the style managers' shared filter). */
    public TextModel attrContext = STAttrStyleManager.attrFilter;

    /** 0 the background is painted as set, 1 it is stretched over the whole frame. */
    public int fillMode;

    /** Top margin of the items of the presentation's slide list, set for the screen's orientation. */
    public static int itemTopMargin;

    // ---- As the layout of a presentation clip: what was copied (slides, objects or text), the
    // slide it came from, and one item per copied slide or object.

    /** What the clip holds: 1 text, 2 objects, 4 slides, 5 objects with pictures. */
    private int kind;
    /** The text of the slide the clip was copied from. */
    private String title;
    /** The ordinal of the slide the clip was copied from. */
    private int sourceId;
    /** The number of items announced (the copied slides). */
    private int count;
    /** The copied items in order. */
    private java.util.Vector<Item> items;
    /** The colour scheme record copied along, and the sheet it was copied into; -1 when none. */
    private int schemeIndex = -1;
    private int schemeSheet = -1;
    /** Whether the clip was captured whole (for a parse of the copied range). */
    private boolean complete;

    public LayoutConfig() {
        items = new java.util.Vector<Item>();
    }

    /** A clip layout with room for the given number of items. */
    public LayoutConfig(int capacity) {
        items = new java.util.Vector<Item>(Math.max(capacity, 1));
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getKind() {
        return kind;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSourceId(int id) {
        this.sourceId = id;
    }

    public int getSourceId() {
        return sourceId;
    }

    public void setCount(int count) {
        this.count = count;
        items.ensureCapacity(count);
    }

    public int getCount() {
        return count;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    /** The item at index, or null outside the items. */
    public Item getItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public Item getItem(int index) {
        return getItemAt(index);
    }

    /** Keeps the colour scheme record copied with the objects and the sheet that holds it. */
    public void setPair(int schemeIndex, int sheetId) {
        this.schemeIndex = schemeIndex;
        this.schemeSheet = sheetId;
    }

    public int getSchemeIndex() {
        return schemeIndex;
    }

    public int getSchemeSheet() {
        return schemeSheet;
    }

    /** The effects copied with the objects: their record ids and the map back to the original ids. */
    private emo.action.model.ObjectIdMap effects;

    public void setEffects(emo.action.model.ObjectIdMap effects) {
        this.effects = effects;
    }

    public emo.action.model.ObjectIdMap getEffects() {
        return effects;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public boolean isComplete() {
        return complete;
    }

    /**
     * One copied slide or object of a presentation clip: its record ids, the text content copied
     * with it, its children (group members, table cells, slide objects) and, for text, the clip
     * of the copied range.
     */
    public static class Item {
        /** 0 slide / 1 object, object type, sheet id, record kind, record index, -1, -1. */
        private int[] ids;
        private int subType;
        private int ordinal;
        private int flags;
        private String text;
        private boolean textStyle;
        private emo.api.content.ContentHolder content;
        private emo.api.content.ContentHolder singleObject;
        private emo.api.content.ContentHolder firstText;
        private emo.api.content.ContentHolder secondText;
        private emo.system.link.ClipItem clipItem;
        private java.util.Vector<Item> children = new java.util.Vector<Item>();
        private java.util.Vector<Item> groupItems;
        /** Record index per element kind, for the elements copied with a slide. */
        private java.util.Hashtable<Integer, Integer> values;

        public void setIds(int[] ids) {
            this.ids = ids;
        }

        public int[] getIds() {
            return ids;
        }

        public void setSubType(int subType) {
            this.subType = subType;
        }

        public int getSubType() {
            return subType;
        }

        public void setOrdinal(int ordinal) {
            this.ordinal = ordinal;
        }

        public int getOrdinal() {
            return ordinal;
        }

        public void setFlags(int flags) {
            this.flags = flags;
        }

        public int getFlags() {
            return flags;
        }

        /** The name of a picture saved for the item (or its text). */
        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setTextStyle(boolean textStyle) {
            this.textStyle = textStyle;
        }

        public boolean getTextStyle() {
            return textStyle;
        }

        public void setContent(emo.api.content.ContentHolder content) {
            this.content = content;
        }

        public emo.api.content.ContentHolder getContentHolder() {
            return content;
        }

        public void setSingleObject(emo.api.content.ContentHolder holder) {
            this.singleObject = holder;
        }

        public emo.api.content.ContentHolder getSingleObject() {
            return singleObject;
        }

        public void setFirstText(emo.api.content.ContentHolder holder) {
            this.firstText = holder;
        }

        public emo.api.content.ContentHolder getFirstText() {
            return firstText;
        }

        public void setSecondText(emo.api.content.ContentHolder holder) {
            this.secondText = holder;
        }

        public emo.api.content.ContentHolder getSecondText() {
            return secondText;
        }

        public void setClipItem(emo.system.link.ClipItem clip) {
            this.clipItem = clip;
        }

        public emo.system.link.ClipItem getClipItem() {
            return clipItem;
        }

        public void setChildCount(int count) {
            children.ensureCapacity(count);
        }

        public void addChild(Item child) {
            children.add(child);
        }

        public Item[] getChildren() {
            return children.toArray(new Item[children.size()]);
        }

        public void addGroupItem(Item item) {
            if (groupItems == null) {
                groupItems = new java.util.Vector<Item>();
            }
            groupItems.add(item);
        }

        public Item[] getGroupItems() {
            return groupItems == null ? new Item[0] : groupItems.toArray(new Item[groupItems.size()]);
        }

        /** Keeps the record index an element of the given kind was copied to. */
        public void setValueAt(int kind, int index) {
            if (values == null) {
                values = new java.util.Hashtable<Integer, Integer>();
            }
            values.put(kind, index);
        }

        /** The record index kept for the element kind, or -1. */
        public int getValueAt(int kind) {
            Integer v = values == null ? null : values.get(kind);
            return v == null ? -1 : v.intValue();
        }
    }
}
