package emo.fc.export;

import emo.i.build.BuildStore;

/**
 * A document writer whose save may run on its own thread: the caller starts the save and
 * returns without waiting for it or flushing the writer.
 */
// choice: a marker type; no writer is marked yet, so every save still runs on the caller's thread.
public interface BackgroundWriter extends BuildStore {
}
