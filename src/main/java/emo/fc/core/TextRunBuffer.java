package emo.fc.core;

import emo.fc.html.DocumentState;

/**
 * The compose state that AbstractDocumentImporter starts afresh when it enters a nested text
 * context (the outer one is kept in the saved state): the run attributes, string list and
 * bookmarks of the runs being built.
 */
public class TextRunBuffer extends DocumentState {

    public TextRunBuffer() {
        super();
    }
}
