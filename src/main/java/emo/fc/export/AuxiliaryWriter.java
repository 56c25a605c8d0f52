package emo.fc.export;

/**
 * A helper writer that an AbstractUofWriter holds while it writes, released by its dispose.
 */
public interface AuxiliaryWriter {

    /** Releases what the writer holds; it is not used afterwards. */
    void dispose();
}
