package emo.wp.model;

/**
 * The view description of a block (frame) as AttributeStyleManager.getBlockView reads it: the int
 * data of the block attribute, held as given.
 */
public class BlockView {

    private final int[] data;

    public BlockView(int[] data) {
        this.data = data;
    }

    /** The block data (not copied). */
    public int[] getData() {
        return data;
    }
}
