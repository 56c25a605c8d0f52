package emo.fc.para;

/**
 * Positions registered while a document is converted (see IdAllocator): the id is positive for a
 * forward-biased position and negative otherwise.
 */
public class PositionRegistry extends IdAllocator {

    public PositionRegistry() {
    }

    /** Stores the offset and returns its id. */
    public int register(long offset, boolean forward) {
        return allocate(offset, forward);
    }
}
