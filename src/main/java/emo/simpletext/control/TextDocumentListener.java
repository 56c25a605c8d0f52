package emo.simpletext.control;

import emo.doc.model.DocumentEvent;

import java.util.EventListener;

/**
 * Content changes and structure changes arrive through separate callbacks.
 */
public interface TextDocumentListener extends EventListener {
    /**
     * Called when the document changes.
     */
    void changedUpdate(DocumentEvent e);

    /**
     * Called when the document structure changes.
     */
    void updateStructure(DocumentEvent e);
}
