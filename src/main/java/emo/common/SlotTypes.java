package emo.common;

/**
 * Kinds of the values kept in the eight slots of a slide layout (emo.style2.LayoutInfo). A slot
 * holds the placeholder type it stands for, numbered as ColorHelper numbers them (13, 15 and 17
 * the title kinds, 14, 16 and 18 the body kinds; 0 an empty slot).
 */
public final class SlotTypes {

    private SlotTypes() {
    }

    /**
     * Whether the slot holds a placeholder for an object rather than for text.
     */
    public static boolean isFlagged(int slot) {
        // choice: the object placeholders follow the text ones, 19 (object) to 24 (media clip)
        return slot >= 19 && slot <= 24;
    }

    /**
     * Whether the slot holds a placeholder with vertical text, which makes a title-and-body
     * layout special as the vertical layout 17 is (see LayoutInfo.isSpecialLayout).
     */
    public static boolean isMarked(int slot) {
        // choice: 17 and 18 are the vertical title and vertical body placeholders
        return slot == 17 || slot == 18;
    }
}
