/*
 * Describes a slide layout as a layout type from 0 to 18 plus eight integer slots, and answers
 * questions about those slots. The setter rejects types outside that range, and getLayoutType
 * reads them as 1. getLayoutKind groups the types into kinds 0 to 5, and equals uses the kind as
 * the number of leading slots to compare. Cloning gives the copy its own slot array.
 */
package emo.style2;

import emo.common.SlotTypes;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;

/**
 * 幻灯片版面描述对象.
 */
public final class LayoutInfo extends DoorsBaseObject {

    private int layoutType = -1; // 版面类型

    private int slotCount = 8;

    /**
     * Holds eight entries by default. setSlots replaces the array as given, but the scans below
     * still read indexes 0 to 7, so a replacement needs at least eight entries.
     */
    private int[] slots = new int[slotCount]; // 各槽位的值

    public LayoutInfo() {
    }

    /**
     * An unset layout, whose type is still -1, therefore reports type 1.
     */
    public int getLayoutType() {
        if (layoutType < 0 || layoutType > 18) {
            return 1;
        }
        return layoutType;
    }

    /**
     * Values outside 0 to 18 are ignored, which keeps the previous type.
     */
    public void setLayoutType(int type) {
        if (type >= 0 && type <= 18) {
            if (layoutType != type) {
                layoutType = type;
            }
        }
    }

    public int getAttrType() {
        return -1;
    }


    /**
     * Indexes outside 0 to 7 are ignored; getSlot returns -1 for them.
     */
    public void setSlot(int index, int value) {
        if (index >= 0 && index <= 7) {
            slots[index] = value;
        }
    }

    public void setSlots(int[] values) {
        slots = values;
    }

    /**
     * Types not listed here, namely 2 to 6, 16 and the unset -1, give kind 0, so equals compares
     * no slots for them. Example: type 15 gives kind 1, so only slot 0 is compared.
     */
    public int getLayoutKind() {
        int kind = 0;
        switch (layoutType) {
            case 7:
            case 15:
                kind = 1;
                break;
            case 0:
            case 1:
            case 17:
                kind = 2;
                break;
            case 11:
            case 10:
            case 13:
            case 12:
                kind = 4;
                break;
            case 14:
                kind = 5;
                break;
            case 9:
            case 8:
            case 18:
                kind = 3;
                break;
        }
        return kind;
    }

    public int getSlot(int index) {
        return (index >= 0 && index <= 7) ? slots[index] : -1;
    }

    public boolean hasFlaggedSlot() {
        for (int i = 0; i < 8; i++) {
            if (SlotTypes.isFlagged(slots[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Zero and negative values never match, so an empty slot is never reported as contained.
     */
    public boolean containsSlot(int value) {
        if (value > 0) {
            for (int i = 0; i < 8; i++) {
                if (slots[i] == value) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 复制槽位数组，使克隆体不与原对象共享.
     */
    public Object clone() {
        LayoutInfo copy = (LayoutInfo) super.clone();
        slotCount = 8;
        // With a fresh eight-entry array, a later setSlot on either the copy or the original
        // leaves the other untouched.
        copy.slots = new int[8];
        System.arraycopy(slots, 0, copy.slots, 0, 8);
        return copy;
    }

    public boolean hasMarkedSlot() {
        for (int i = 0; i < 8; i++) {
            if (SlotTypes.isMarked(slots[i])) {
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialLayout() {
        // True for type 17 whatever the slots hold, or for type 1 when SlotTypes.isMarked accepts
        // one of the slots.
        return (layoutType == 1 && hasMarkedSlot()) || layoutType == 17;
    }

    /**
     * The types must match first; after that only the first getLayoutKind slots are compared, and
     * later slots may differ. Example: two type-14 layouts (kind 5) that differ only in slot 6 are
     * equal.
     */
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (other instanceof LayoutInfo) {
            LayoutInfo layout = (LayoutInfo) other;
            boolean same = layout.getLayoutType() == layoutType;
            if (same) {
                int i;
                int kind = getLayoutKind();
                for (i = 0; i < kind; i++) {
                    if (same) {
                        same = (layout.getSlot(i) == getSlot(i));
                    }

                    if (!same) {
                        break;
                    }
                }
            }
            return same;
        }

        return false;
    }

    public boolean isBlankLayout() {
        return layoutType == 8
                || layoutType == 18;
    }

    public int getInternalType() {
        return 2555904;
    }

    public int getDoorsObjectType() {
        return 2555904;
    }

    public byte[] getBytes(DoorsRecord record, int index) {
        return null;
    }

    public boolean isDoubleFrame() {
        // Slot 0 is not checked; only slots 1 and 2 must both hold body placeholders.
        return layoutType == 8 && slots[1] == 14 && slots[2] == 14;
    }


    /**
     * How many placeholders the layout places: the leading slots that hold a placeholder type
     * (an empty slot, 0, ends the list).
     */
    public int getPlaceholderCount() {
        int n = 0;
        // Example: slots 13, 14, 0, 14 give 2, because the scan stops at the first non-positive
        // slot even when later slots are set.
        while (n < 8 && slots[n] > 0) {
            n++;
        }
        return n;
    }

    /** Whether a slot holds a title placeholder (13 title, 15 centered title, 17 vertical title). */
    public boolean hasTitleSlot() {
        for (int i = 0; i < 8; i++) {
            if (slots[i] == 13 || slots[i] == 15 || slots[i] == 17) {
                return true;
            }
        }
        return false;
    }

    /** Whether a slot holds a body placeholder (14 body, 16 subtitle, 18 vertical body). */
    public boolean hasBodySlot() {
        for (int i = 0; i < 8; i++) {
            if (slots[i] == 14 || slots[i] == 16 || slots[i] == 18) {
                return true;
            }
        }
        return false;
    }

    /**
     * The body placeholders among the slots.
     */
    private int countBodies() {
        // Example: slots 13, 14 and 18 give 2, so usesBodyIndex and hasTwoBodies are true and
        // hasBodyGroups is false.
        int n = 0;
        for (int i = 0; i < 8; i++) {
            // choice: the body kinds counted are 14 (body) and 18 (vertical body); 16, the
            // subtitle of a title slide, is not counted
            if (slots[i] == 14 || slots[i] == 18) {
                n++;
            }
        }
        return n;
    }

    /** Bodies are numbered when the layout holds more than one body placeholder. */
    public boolean usesBodyIndex() {
        return countBodies() > 1;
    }

    /** choice: a layout with more than two bodies keeps them in placeholder groups. */
    public boolean hasBodyGroups() {
        return countBodies() > 2;
    }

    public boolean hasTwoBodies() {
        return countBodies() == 2;
    }

    public String toString() {
        return "SlideLayout[layoutType=" + layoutType + "]";
    }

    /** Same as setLayoutType. */
    public void setType(int type) {
        setLayoutType(type);
    }

    /** Same as getLayoutType. */
    public int getType() {
        return getLayoutType();
    }
}
