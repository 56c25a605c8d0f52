package com.syrotro.shared;

/**
 * What the share list hands a picked share target to.
 */
public interface ShareDispatcher {

    /** Shares the file at filePath with the target in row position of the share list. */
    void dispatch(int position, String filePath);
}
