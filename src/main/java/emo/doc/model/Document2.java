/*
 * Combines TextEditor's editing operations, AttributeSet2's attribute queries and
 * CompatibilityInfo. It adds offset-based access to the element tree: paragraphs, sections,
 * headers, footers, footnotes, endnotes, leaves and bidi runs, all returned as Paragraph. It also
 * covers read and write locking, document and undo listener registration, event firing, clipboard
 * copy, cut and paste, revision tracking and int position handles. Positions are long offsets into
 * the text, while notes, headers, footers and sections can also be reached by int index. Locking
 * is exposed as separate acquire and release calls, with int-flag overloads of the read pair.
 */
package emo.doc.model;

import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import app.doors.DoorsDocument;
import emo.doors.undo.Edit;
import app.ui.widget.PositionCache;
import emo.api.CompatibilityInfo;
import emo.api.content.ContentHolder;
import emo.i.i.document.DocumentHolder;
import emo.i.i.document.StateFlags;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRunCache;
import emo.simpletext.model.TextSegment;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ProxyDocument;
import emo.style.TableDefaults;
import emo.system.link.ClipItem;
import app.table.model.TableModel;

import java.util.ArrayList;

public interface Document2 extends CompatibilityInfo,TextEditor,AttributeSet2 {

	void changeSheet(DoorsRecord sheet);
	
	DoorsRecord getSysSheet();

	AttributeTable getSharedAttrLib();

	boolean existHandler(int handlerType);

	DocumentHolder getHandler(int handlerType);

	void resumeFireStructureUpdate();

	void suspendFireStructureUpdate();

	void styleChanged(long offset, long elementCount);

	IUndoListener getUndoListener();

	int getEndNoteIndex(long offset);

	int getFooterCount();

	int getHeaderCount();

	Paragraph getEndNoteElement(int index);

	Thread getAccessThread();

	void readLock();

	/**
	 * Flagged overload of readLock; readUnlock(int) is its flagged counterpart.
	 */
	void readLock(int flag);

	emo.api.text.model.Caret getAreaDirector(short type);

	StateFlags getUpdatemanager();

	void addHandler(int type, DocumentHolder handler);

	boolean isDataValid();

	Paragraph getFootNote(long offset);

	Thread getCurrentWriter();
	
	long getPosition(int type);
	
	Paragraph getParagraph(long offset);

	Paragraph getParagraph0(long offset);

	/**
	 * Adds an int index to the offset-only getParagraph0 above.
	 */
	Paragraph getParagraph0(long offset, int index);

	Paragraph getSection(long offset);

	Paragraph getHeader(long offset);

	void removeDocumentListener(IDocumentListener l);

	boolean isCanEditByZeroFlag();

	int getSectionCount(long offset);

	Paragraph[] getEndNotes(long start, long end);

	Paragraph getTextRange(long offset);

	void setFlag(int flag, boolean yes);

	STAttrStyleManager getAttributeStyleManager();

	ElementIterator getIterator(long pos);

	void insertOffset(long pos, long offset, boolean leadingEdge);

	/**
	 * Overloads TextEditor.setDocAttributes(AttributeSet2) with an extra compare flag.
	 */
	void setDocAttributes(AttributeSet2 attributeSet2, boolean compare);

	/**
	 * isSynch, loginSynch and logoutSynch each take another Document2 as their partner.
	 */
	boolean isSynch(Document2 doc);

	/**
	 * One of three paste entry points: this one places a ContentHolder at an offset,
	 * paste(ContentHolder, ComposeElement) places it at an element, and TextEditor.paste takes a
	 * ClipItem.
	 */
	void paste(long offset, ContentHolder content);
	
	TextRunCache getFormattedText(long start, long end, LayoutContext context, TextRunCache word);

	void logoutSynch(Document2 doc);

	void fireUndoableEditUpdate(Edit edit);

	long getAreaStartOffset(long pos);

	boolean isTrackRevisions();

	void paste(ContentHolder content, ComposeElement position);

	PageModelInterface getPM();

	void resetNoTrackWarning();

	int getComplexTextNumber();

	/**
	 * Void, unlike replaceText further down, which answers a boolean.
	 */
	void replace(long offset, long length, String str, AttributeSet2 attributeSet2);

	void loginSynch(Document2 doc);

	void addDocTracker(DocumentListener tracker, byte next);

	void removeShapeLeaf(long offset);

	long getLeafEndOffset(long offset);

	Paragraph getElement(long offset, int type, int level);

	Paragraph getElement(int type, int index);

	int getAttrsID();

	void setAttrsID(int attrsID);

	ArrayList<TableModel> getTableList();

	Paragraph getFooter(long offset);

	Paragraph getFooterElement(int index);

	void setTableList(ArrayList<TableModel> tableList);

	void removeOffset(long pos, long offset, boolean leadingEdge);

	void setTBDocAttribute(long start, long end, AttributeSet2 attr);

	Paragraph getHeaderElement(int index);

	boolean isSupportPageNum();

	ChangeEvent createSpecialEvent(Document2 doc, long offset1, long offset2, int type, int id);

	DoorsRecord getAuxSheet();

	/**
	 * Hands out an int handle for an offset; getPosition and setPosition work on such int handles.
	 */
	int createPosition(long offset, boolean leadingEdge);

	void setRevisionViewMode(int showFinal);

	void addDocumentListener(IDocumentListener l);

	void dispose();

	void insertWorkTable(long offset, String str, AttributeSet2 attrs);

	TableModel insertFreeTable(long offset, AttributeSet2 attrs, TableDefaults table, ViewBounds rect, float rotation, boolean createIf);

	void setPrintConstructDoc(boolean lock);

	boolean isSupportFt();

	void setTrackRevisions(boolean track);

	void addUndoListener(IUndoListener listener);

	int addStyle(SimpleAttributeSet attr, String name, int flag);

	boolean getUndoFlag();

	int getRevisionViewMode();

	void setPosition(int fIndex, long offset);

	ElementCursor getLeafPath(long leafStartOffset);

	DoorsRecord getSheet(long pos);

	Paragraph getLeaf(long offset);

	int getFootNoteCount();

	Paragraph getEndNote(long pos);

	void addParaEndOffset(Document2 paragraphsTableDoc, Paragraph pe);

	int getEndNoteCount();

	Paragraph getBidiRun(long pos);

	void setInEquPaste(long offset);

	TextSegment getText(long offset, long endOffset);

	IBidiStrategy getBidiStrategy();

	Paragraph getFootNoteElement(int index);

	void setNoTrackWarning();

	String getTextString(long offset, long length);

	int getParagraphIndex0(long sheetStartPos);

	void removeUndoListener(IUndoListener listener);

	int getFootNoteIndex(long offset);

	Paragraph getRange(long pos);

	boolean replaceText(long offset, long offset2, String str);

	long getAreaEndOffset(long pos);

	int getParagraphCount0(long sheetOnly);

	ArrayList getTrackerState();

	long getLength(long offset);

	int getSectionIndex(long pos);

	long getLeafStartOffset(long pos);

	/**
	 * Carries the revision-tracking choice per call, alongside the document-wide setting handled
	 * by setTrackRevisions and isTrackRevisions.
	 */
	void insertString(long offset, String str, AttributeSet2 attributeSet2, boolean isTrackRevisions);

	ProxyDocument getProxyDocument();

	void readUnlock(int flag);

	int getContentType();

	void setContentType(int type);

	void writeLock();

	ElementCursor getParagraphPath(long pos);

	void cut(long offset, long end, ClipItem clip);

	void setTBAttribute(long start, long end, AttributeSet2 attr);

	/**
	 * Fills a ClipItem, unlike the two copy overloads that return a ContentHolder which
	 * paste(long, ContentHolder) accepts.
	 */
	void copy(long start, long end, ClipItem clip);

	boolean isSupportTrackChange();

	Paragraph[] getParagraphs0(Paragraph sheetOnly);

	char getChar(long offset);

	Paragraph[] getFootNotes(long start, long end);
	
    void fireChangedUpdate(DocumentEvent e);

	ContentHolder copy(DoorsDocument cliboardDocument, ComposeElement composeElement);

	int getSectionCount();

	void readUnlock();

	Paragraph getSectionElement(int sectionIndex);

	/**
	 * Builds the returned ContentHolder against the given clipboard document for the offset range.
	 */
	ContentHolder copy(long startOffset, long endOffset, DoorsDocument cliboardDocument);

	int getLeafCount0(Paragraph pe);

	Paragraph getSectionElement(long offset, int end);

	/**
	 * Returns a PositionCache, while getPM returns a PageModelInterface.
	 */
	PositionCache getPM2();

	void writeUnlock();

	void fireStructureUpdate(DocumentEvent e);

	Paragraph getRoot(long pos);

	public void fireInsertUpdate(DocumentEvent e);

}
