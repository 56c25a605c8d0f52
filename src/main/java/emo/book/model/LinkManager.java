package emo.book.model;

import app.doors.DoorsRecord;
import emo.doors.undo.Edit;
import emo.ss.link.CellRangeLink;
import emo.ss.link.MultiRangeLink;
import emo.system.link.paste.DocLink;
import emo.system.link.paste.LinkHandler;

/**
 * LinkManager - a workbook's maker of links between cell ranges (within the book or to other
 * books): it creates a link and the undoable edit that records it, and builds the handle that
 * names a linked range.
 */
public interface LinkManager {
    Edit createLink(DoorsRecord record, DocLink link);

    Edit createLinkFromHandle(DoorsRecord record, LinkHandler lh);

    Edit createMultiRangeEdit(MultiRangeLink link);

    Edit createSingleRangeEdit(CellRangeLink link);

    LinkHandler buildLinkHandle(String bookName, int sheetIndex, int row, int col, int rowCount, int colCount, int type);
}
