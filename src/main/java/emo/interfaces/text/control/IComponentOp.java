package emo.interfaces.text.control;

import app.table.action.EditorState;

/**
 * A component that shows one or two words of a document (top and bottom panes of a split view)
 * and knows which of them is active: the editor state as the text component operates on it.
 */
public interface IComponentOp extends EditorState {
}
