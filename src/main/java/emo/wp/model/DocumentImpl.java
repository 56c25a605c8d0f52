package emo.wp.model;

import app.doors.DoorsRecord;

/**
 * <p>Title: DocumentImpl</p>
 * <p>Description: The document model created with type 7.
 */

final public class DocumentImpl extends WPDocument {

    DocumentImpl(DoorsRecord data) {
        super(data, 7);
    }

    /**
     * Dispose the document to free its resource.
     */
    @Override
    public void dispose() {
        setAttrManager(null); // choice: WPDocument's first-commit setter of the style manager, which RevisionUtil calls too
        setRevisionEditor(null);
        // The aux record is reached through the sys sheet, so it is read before that sheet is
        // disposed and disposed after it.
        DoorsRecord record = getSysSheet();
        DoorsRecord toDispose = null;
        if (record != null)
            toDispose = record.getAuxRecord();
        if (record != null)
            record.dispose();
        if (toDispose != null)
            toDispose.dispose();
        super.dispose();
    }
}
