package emo.resource.strings.undo;

/**
 * Undo names that the embedded sheet view reports to the text editor.
 */
public interface UndoNames
{
    /**
     * The name of the undo entry for a selection undo or redo made while a cell is edited.
     */
    // choice: the edit label (编辑) that the sheet views give the edit state (SheetDrawView,
    // InputStateController), written as a literal like the other undo names; no resource string
    // holds it.
    public static final String EDIT = "\u7f16\u8f91";
}
