/*
 * Receives a TextViewState through setState; ToolbarState hands such listeners out.
 */
package app.table.action;

import emo.simpletext.control.TextViewState;

public interface DocumentListener{

    void setState(TextViewState state);
}
