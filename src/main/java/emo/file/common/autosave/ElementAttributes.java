/*
 * Provides one shared ElementAttributes record stream, created eagerly when the class loads.
 */
package emo.file.common.autosave;

import emo.autosave.RecordStream;

public class ElementAttributes extends RecordStream {
    public static ElementAttributes instance;

    static {
        ElementAttributes.instance = new ElementAttributes();
    }
}
