package emo.commonkit;

/**
 * The running group number of an import: all children of one group take the current value, and
 * the importer advances it once per group (ElementAttributes).
 */
public class GroupCounter {

    /** The number the next group's children take. */
    public static int value;

    private GroupCounter() {
    }
}
