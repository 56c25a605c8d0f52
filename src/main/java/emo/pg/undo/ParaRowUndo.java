/*
 * Undo entry for an added paragraph-row element in a presentation's text model. The constructor
 * captures the element's start and end paragraph rows. It also maps the element's attribute id
 * from the model's document into the binder document returned by DocumentRegistry. Redo trims the
 * neighbouring elements at index - 1 and index to those rows, maps the attribute id back and
 * inserts a rebuilt element at index. Undo acts only when hasNeighbour is set: it restores one
 * neighbour's row to savedParaRow and removes the entry at index.
 */
package emo.pg.undo;

import app.doors.AttributeTable;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.PasteResult;
import emo.doc.model.Document2;
import emo.pg.model.PresentationModel;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementFactory;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WpTextUtils;

public final class ParaRowUndo extends PasteResult {

    PresentationModel model;

    int index;
    /**
     * Attribute id as mapped into the binder document; redo maps it back with the two documents
     * swapped.
     */
    int attrsId;

    //起始元素原先的结束段落行
    int endParaRow;
    //结束元素原先的起始段落行
    int startParaRow;

    //要撤销所增加的段落行的值
    int savedParaRow;

    //是否有相邻元素参与撤销动作
    boolean hasNeighbour;
    //true:在起始位置新增段落行,选中的是起始位置的元素
    //false:在其余位置所新增的段落行,选择的是此位置的前一个元素
    //仅当hasNeighbour为true时有效
    boolean atStart;

    /**
     * Short form: savedParaRow is the element's own end row and hasNeighbour is false, so undo
     * changes nothing.
     */
    public ParaRowUndo(PresentationModel model, ComposeElement element, int index) {
        this(model, element, element.getEndParaRow(null), index, false, false);
    }

    public ParaRowUndo(PresentationModel model, ComposeElement element,
                       int savedParaRow, int index, boolean hasNeighbour, boolean atStart) {
        this.model = model;
        this.index = index;
        this.endParaRow = element.getEndParaRow(null);
        this.startParaRow = element.getStartParaRow(null);
        this.savedParaRow = savedParaRow;
        DoorsDocument docSrc = this.model.getModel().getDocument();
        DoorsDocument docDst = DocumentRegistry.getBinderRaw(docSrc);
        int sid = this.model.getModel().getSheetIndex();
        this.attrsId = computeAttrsId(element.getAttrsID(), docSrc, docDst, sid);
        this.hasNeighbour = hasNeighbour;
        this.atStart = atStart;
    }

    /**
     * The mapping direction follows argument order. The constructor passes the model document then
     * the binder; redo passes the binder then the sys-sheet document.
     */
    private int computeAttrsId(int attid, DoorsDocument docSrc, DoorsDocument docDst, int sid) {
        return AttributeTable.mergeAndSync(docSrc.getRecordCache(), docDst.getRecordCache(), 268435468, attid, sid); // choice: the copy of an attribute id between two tables that ShapeLayoutAction makes
    }

    @Override
    public void clear() {
        super.clear();
        this.model = null;
    }

    @Override
    public boolean redo() {
        if (!super.redo()) {
            return false;
        }
        DoorsRecord record = this.model.getModel();
        Document2 doc = this.model.getDocument2();
        int sid = this.model.getSelectionStart();
        {
            // Neighbours are adjusted before the insert, while index - 1 and index still name the
            // elements around the slot; after the insert, index names the new element. Example:
            // with startParaRow 4 and endParaRow 6, the previous element ends at 4 and the next
            // one starts at 6.
            ComposeElement preElement = (ComposeElement) AuxSheetUtil.getElement(record, sid, this.index - 1);
            if (preElement != null) {
                preElement.setEndParaRow(this.startParaRow);
            }
            ComposeElement folElement = (ComposeElement) AuxSheetUtil.getElement(record, sid, this.index);
            if (folElement != null) {
                folElement.setStartParaRow(this.endParaRow);
            }
        }
        
        // 构建新的元素
        {
            DoorsDocument docSrc = doc.getSysSheet().getDocument();
            DoorsDocument docDst = DocumentRegistry.getBinderRaw(docSrc);
            int sid2 = doc.getSysSheet().getSheetIndex();
            int attid = computeAttrsId(this.attrsId, docDst, docSrc, sid2);
            ComposeElement element = ElementFactory.newComposeElement(doc, attid, this.startParaRow, this.endParaRow, (short)101);

            // Puts the rebuilt element at index over a count of 0. Undo passes a count of 1 with
            // an empty array.
            emo.simpletext.model.CodeClassifier.setRangeValues(doc, element, record, sid, this.index, 0, new Object[]{element});
        }
        return true;
    }

    @Override
    public boolean undo() {
        if (!super.undo()) {
            return false;
        }
        if(this.hasNeighbour) {
            DoorsRecord record = this.model.getModel();
            Document2 doc = this.model.getDocument2();
            int sid = this.model.getSelectionStart();
            // The element at index is still present at this point, so when atStart the follower
            // sits at index + 1. Otherwise the element at index - 1 gets its end row back.
            if (this.atStart) {
                ComposeElement folElement = (ComposeElement) AuxSheetUtil.getElement(record, sid, this.index + 1);
                if (folElement != null) {
                    folElement.setStartParaRow(this.savedParaRow);
                }
            } else {
                ComposeElement preElement = (ComposeElement) AuxSheetUtil.getElement(record, sid, this.index - 1);
                if (preElement != null) {
                    preElement.setEndParaRow(this.savedParaRow);
                }
            }
            emo.simpletext.model.CodeClassifier.setRangeValues(doc, null, record, sid, this.index, 1, new Object[]{});
        }
        return true;
    }
}
