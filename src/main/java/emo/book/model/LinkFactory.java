package emo.book.model;

import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;

/**
 * Builds undoable edits that link a sheet record to pasted content.
 */
public interface LinkFactory extends LinkManager { // choice: the workbook's link factory is the link manager RangeShifter reads it as (one implementer, emo.ss.link.LinkFactory, is both)

    Edit createLink(DoorsRecord sheet, DocLink link);

    Edit createLinkFromHandle(DoorsRecord sheet, LinkHandler handler);

    /**
     * The book name, the sheet index, the first cell and the row and column counts plus a type make
     * up the linked range (as emo.ss.link.LinkFactory builds it).
     */
    LinkHandler buildLinkHandle(String name, int sheetIndex, int row, int col, int rowCount, int colCount, int type);
}
