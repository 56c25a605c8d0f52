/*
 * Undoable edit that rewrites the paragraph alignment of one table model's element. Undo and redo
 * both go through applyAlign, which builds a fresh attribute set holding only the alignment,
 * registers it with the document's attribute style manager and stores the returned attribute id on
 * the element.
 */
package emo.table.model.undo;

import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.edit.AbstractEdit;
import emo.wp.model.AttributeStyleManager;

public class AlignEdit extends AbstractEdit {
    private Document2 document;
    private TableModel element;
    private int alignOn;
    private int alignOff;

    public AlignEdit(Document2 document, TableModel element, int alignOn, int alignOff) {
        super();
        this.document = document;
        this.element = element;
        this.alignOn = alignOn;
        this.alignOff = alignOff;
    }

    private void applyAlign(boolean isUndo) {
        // Undo applies alignOn and redo applies alignOff, so the caller passes the value in force
        // before the change first and the new value second.
        int align = isUndo ? alignOn : alignOff;
        AttributeStyleManager asm = ((AttributeStyleManager) document.getAttributeStyleManager());
        SimpleAttributeSet sas = new SimpleAttributeSet();
        asm.setParaAlignType(sas, align);
        // The element only takes the alignment once this id is written back with setAttrsID, and
        // resetAttrMemory runs after every such write.
        int attrsId = asm.addAttrToElement(element.getElement(), null, sas);
        element.getElement().setAttrsID(attrsId, document);
        asm.resetAttrMemory();
        long offset = element.getStartOffset();
    }

    @Override
    public void die() {
        this.document = null;
        this.element = null;
    }

    @Override
    public boolean redo() {
        if (canRedo()) {
            applyAlign(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean undo() {
        if (canUndo()) {
            applyAlign(true);
            return true;
        }
        return false;
    }

}
