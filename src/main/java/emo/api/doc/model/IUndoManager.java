package emo.api.doc.model;

/**
 * The undo manager as the text controls see it; emo.doc.model.UndoManager is the one kind, and
 * UndoRegistry tells the book-bound manager (emo.simpletext.model.undo.UndoManager) apart by its class.
 */
public interface IUndoManager {
}
