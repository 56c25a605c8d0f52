package emo.book.model;

import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;

/**
 * Builds undoable edits that link a sheet record to pasted content.
 */
public interface LinkFactory {

    Edit createLink(DoorsRecord sheet, DocLink link);

    Edit createLinkFrom(DoorsRecord sheet, LinkHandler handler);

    /**
     * Two corners plus a sheet index and a type make up the linked range.
     */
    LinkHandler buildLinkHandle(String name, int row1, int col1, int row2, int col2, int sheetIndex, int type);
}
