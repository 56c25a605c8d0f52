/*
 * Declares how table code reaches text editing. It applies paragraph, section and leaf attributes
 * to a ComposeElement without events, returns STWord editors by DoorsRecord and index, and
 * disposes sheet tables.
 */
package app.table.state;

import android.view.View;

import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.doors.DoorsRecord;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;

public interface TextEditorProvider {

    void setParaAttrNoEvent(Document2 doc, ComposeElement obj, AttributeSet2 attrs);

    TextEditor getManager();

    void setSectionAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 attrs);

    /**
     * Overload that adds a boolean named withStyle to the section attribute call.
     */
    void setSectionAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 applySet, boolean withStyle);

    void setLeafAttrNoEvent(Document2 doc, ComposeElement element, AttributeSet2 attrs);

    void disposeSheetTable();

    void disposeWordInSheet(DoorsRecord record, int i);

    STWord getTextEditor(DoorsRecord dr, int index);

    //获取表格编辑器key
    long getSheetEditorKey(int row, int col);

    /**
     * Maps an Android View to an int editor type.
     */
    int convertEditorType(View view);
}
