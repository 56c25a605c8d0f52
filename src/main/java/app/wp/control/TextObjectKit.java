/*
 * Maps editor views and records to numeric editor types and keeps a per-document cache of STWord
 * editors inside the TextObject service registered on MainApp. getTextEditor builds a key from a
 * record's hash code and the editor type, checks a one-entry shortcut (tempEditor and
 * tempEditorKey) before the hashtable, and creates editors through ControlUtil when nothing usable
 * is cached. Both dispose methods take editors out of that table and clear the shortcut whenever
 * the service exists, so a disposed editor is not handed out again. The remaining methods write
 * attribute sets onto auxiliary-sheet cells of a ComposeElement and then reset the style manager's
 * attribute memory.
 */
package app.wp.control;

import android.view.View;

import emo.api.chart.ChartContext;
import app.table.action.TextEditor;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.state.TextEditorProvider;
import app.doors.DoorsRecord;
import emo.graphics.ObjectEditView;
import emo.main.MainApp;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.wp.model.AuxSheetUtil;

import java.util.Enumeration;
import java.util.Hashtable;

public class TextObjectKit implements TextEditorProvider {

    @Override
    public TextEditor getManager(){
        // The service is created and registered on first use, so later calls and getManager2 see
        // the same instance.
        TextObject powerpoint = (TextObject) MainApp.getInstance().getService(TextObject.class);
        if (powerpoint == null) {
            powerpoint = new TextObject();
            MainApp.getInstance().registerService(TextObject.class, powerpoint);
        }
        return powerpoint;
    }

    /**
     * Unlike getManager this never creates the service and yields null when none is registered, so
     * disposeWordInSheet does not create a service just to dispose from it.
     */
    public TextEditor getManager2(){
        return  (TextObject) MainApp.getInstance().getService(TextObject.class);
    }

    /**
     * Calling getManager creates the service if needed, but the result can still be null because
     * only getTextEditor creates the table.
     */
    public Hashtable<Long, STWord> getEditorTable() {
        return ((TextObject)getManager()).editorTable;
    }

    @Override
    public int convertEditorType(View editorView) {
        // Order matters: an ObjectEditView maps to 14 only when its app type is 2, and any view
        // matching none of the checks falls back to 12.
        if (editorView instanceof STWord) {
            return 13;
        }
        if (editorView instanceof ObjectEditView && ((ObjectEditView)editorView).getAppType() == 2) {
            return 14;
        }
        if (editorView instanceof ChartContext) {
            return 19;
        }
        return 12;
    }

    public int convertEditorType(DoorsRecord record, int editorId){
        // Editor id 3 returns 19 without consulting the record; otherwise the resolved style id
        // decides, with 0 and 23 giving 12, 1 and 26 giving 13, and every other id giving 14.
        if(editorId == 3){
            return 19;
        }

        int type = record.resolveStyleId();
        switch (type) {
            case 0:
                return 12;
            case 1:
            case 26:
                return 13;
            case 23:
                return 12;
            default:
                return 14;
        }
    }

    @Override
    public void disposeSheetTable() {
        // The instance returned from registering null for the service is the one torn down here; a
        // null result means there is nothing to dispose.
        TextObject textObject = (TextObject) MainApp.getInstance().registerService(TextObject.class, null);
        if (textObject == null) {
            return;
        }
        if (textObject.editorTable != null) {
            Enumeration<STWord> e = textObject.editorTable.elements();
            STWord editor;
            while (e.hasMoreElements()) {
                // Each editor is disposed before the table is cleared and dropped; the next
                // getTextEditor call builds a fresh table.
                editor = (STWord) e.nextElement();
                editor.dispose();
            }
            textObject.editorTable.clear();
            textObject.editorTable = null;
        }
        textObject.tempEditor = null;
        textObject.tempEditorKey = -1;
    }

    @Override
    public void disposeWordInSheet(DoorsRecord doc, int docType) {
        TextObject textObject = (TextObject) getManager2();
        if (textObject == null) {
            return;
        }

        if (textObject.editorTable != null) {
            // The key uses the parent's hash code, which matches getTextEditor because that method
            // replaces kind-0 records with their parent.
            DoorsRecord shape = doc.getParent();
            if (shape != null) {
                long key;
                key = getSheetEditorKey(shape.hashCode(), docType);
                if (textObject.editorTable.get(key) != null) {
                    STWord editor;
                    editor = textObject.editorTable.remove(key);
                    if (editor != null) {
                        editor.dispose();
                    }
                }
            }
        }
        textObject.tempEditor = null;
        textObject.tempEditorKey = -1;
    }

    /* The editor type goes into the high 32 bits, the hash code is added to the low part. */
    @Override
    public long getSheetEditorKey(int ppt, int docType) {
        // For example docType 2 and ppt 5 give 2 * 4294967296 + 5 = 8589934597.
        return ((long) docType << 32) + ppt;
    }

    @Override
    public STWord getTextEditor(DoorsRecord doc, int type) {
        TextObject textObject = (TextObject) getManager();
        if (textObject.editorTable == null) {
            textObject.editorTable = new Hashtable<Long, STWord>();
        }

        // A kind-0 record is swapped for its parent, so it shares the parent's editor; a missing
        // parent resets the shortcut and returns null.
        if (doc.getKind() == 0) {
            doc = doc.getParent();
        }
        if (doc == null) {
            textObject.tempEditorKey = -1;
            textObject.tempEditor = null;
            return null;
        }
        long key = getSheetEditorKey(doc.hashCode(), type);
        // The shortcut is used only while its editor still has a document with a system sheet;
        // otherwise the table lookup below runs.
        if (key == textObject.tempEditorKey) {
            if (textObject.tempEditor != null &&
                    textObject.tempEditor.getDocument() != null &&
                    textObject.tempEditor.getDocument().getSysSheet() != null) {
                return textObject.tempEditor;
            }
        }

        STWord editor = textObject.editorTable.get(key);
        // Drop cached editors whose document or sheet is gone
        if (editor != null) {
            if (editor.getDocument() == null) {
                textObject.editorTable.remove(key);
                editor = null;
            } else if (editor.getDocument() != null) {
                Document2 doc2 = editor.getDocument();
                if (doc2 != null) {
                    if (doc2.getSysSheet() == null) {
                        textObject.editorTable.remove(key);
                        editor = null;
                    }
                }
            }
        }
        if (editor == null) {
            // Types 7 and 24 get a default editor; every other type gets one built for that type.
            if (type != 7 && type != 24) {
                editor = ControlUtil.createEditor(doc, type);
            } else {
                editor = ControlUtil.createDefaultEditor(doc);
            }
            textObject.editorTable.put(key, editor);
        }
        // Reading back from the table makes the shortcut hold exactly what is stored under the
        // key.
        editor = (STWord) textObject.editorTable.get(key);
        textObject.tempEditorKey = key;
        textObject.tempEditor = editor;
        return editor;
    }

    @Override
    public void setLeafAttrNoEvent(Document2 document2, ComposeElement word, AttributeSet2 attr) {
        if (document2 == null || word == null)
            return;

        int start = word.getStartParaRow(null);
        int end = word.getEndParaRow(null);
        int paraRow;
        int charRow;
        Paragraph para;
        int style;
        // Rows run from start inclusive to end exclusive, and column 0 is skipped; with a column
        // count of 4 only columns 1, 2 and 3 are styled.
        for (paraRow = start; paraRow < end; paraRow++) {
            int count = word.getSheet(document2).getColumnCount(paraRow);
            for (charRow = 1; charRow < count; charRow++) {
                para = AuxSheetUtil.getElement(word.getSheet(document2), paraRow, charRow);
                if (para != null) {
                    style = document2.getAttributeStyleManager().addAttrToElement(para, null, attr);
                    para.setAttrsID(style, document2);
                }
            }
        }
        // Attribute memory is reset once, after every cell has its new style id.
        document2.getAttributeStyleManager().resetAttrMemory();
    }

    @Override
    public void setParaAttrNoEvent(Document2 document2, ComposeElement word, AttributeSet2 attr) {
        if (document2 == null || word == null)
            return;

        int start = word.getStartParaRow(null);
        int end = word.getEndParaRow(null);
        int paraRow;
        int charRow;
        Paragraph para;
        int style;
        for (paraRow = start; paraRow < end; paraRow++) {
            // Only column 0 of each row is styled, the column the leaf method skips.
            for (charRow = 0; charRow < 1; charRow++) {
                para = AuxSheetUtil.getElement(word.getSheet(document2), paraRow, charRow);
                if (para != null) {
                    style = document2.getAttributeStyleManager().addAttrToElement(para, null, attr);
                    para.setAttrsID(style, document2);
                }
            }
        }
        document2.getAttributeStyleManager().resetAttrMemory();
    }

    @Override
    public void setSectionAttrNoEvent(Document2 document2, ComposeElement word, AttributeSet2 attr) {
        setSectionAttrNoEvent(document2, word, attr, false);
    }

    @Override
    public void setSectionAttrNoEvent(Document2 document2, ComposeElement word, AttributeSet2 attr, boolean resfresh) {
        if (document2 == null || word == null)
            return;

        int style = document2.getAttributeStyleManager().addAttrToElement(word, null, attr);
        // The new style id is also stored in the owner's shared attribute library under the
        // document's system sheet id.
        AuxSheetUtil.getAuxSheet(document2).getOwner().getSharedAttrLib().replaceInt(-1, -1, -1, 268435468, style, document2.getSysSheet().getSheetId());
        word.setAttrsID(style, document2);
        document2.getAttributeStyleManager().resetAttrMemory();


        // Only when refresh is requested is the system sheet marked modified and dirty; the
        // four-argument overload without the flag passes false.
        if(resfresh){
            if(document2.getSysSheet()!=null){
                document2.getSysSheet().setModified(true);
                document2.getSysSheet().setDirty(true);
            }
        }
    }
}
