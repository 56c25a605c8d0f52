package emo.commonkit;

/**
 * Bit sets packed in an int: the layout passes its options to views and layouters as one value.
 */
public final class BitFlags {

    private BitFlags() {
    }

    /** flags with bit number bit (0 = lowest) set when on, cleared otherwise. */
    public static int set(int flags, int bit, boolean on) {
        return on ? flags | (1 << bit) : flags & ~(1 << bit);
    }
}
