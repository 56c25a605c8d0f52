/*
 * Word-processor side of paste-link handling. handleLinkShape dispatches an integer request id to
 * one private helper, casting the varargs by position, and returns that helper's result. The
 * helpers remove or re-own link entries read from rows 80 and 79 of a DoorsRecord, turn an OLE
 * document into a shape link, and find the active word's controller. They also move the caret to a
 * shape and mark a hyperlink target with a hidden bookmark. Several helpers build one
 * CompoundEdit, ended before it is returned, so the caller can undo the whole change as a unit.
 */
package emo.wp.pastelink;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.commonkit.link.FileLink;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.render.image.SpentTimeChecker;
import emo.main.ApplicationPane;
import emo.main.MainTool;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.system.link.ClipItem;
import emo.system.link.paste.Link;
import emo.system.link.paste.LinkHandler;
import emo.system.link.paste.LinkHandler2;
import emo.system.link.paste.LinkUndoCommand;
import emo.system.link.paste.PasteLink2;
import emo.system.link.paste.PasteLinkUtil;
import emo.system.link.paste.ShapeLink;
import app.wp.control.ControlUtil;
import app.wp.control.ProtectionUtil;
import app.wp.control.WordProcessor;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.model.WPDocument;

import java.util.Vector;

public class WPLinkShapeHandler implements LinkHandler2 {

	public int getType() {
		return 1;
	}

	@Override
	public Object handleLinkShape(int id, Object... args) {
		switch (id) {
		case 12: // mediator of the active word
			return getMediator((ApplicationPane)args[0], (Integer)args[1]);
		case 13: // bookmark for a hyperlink
			handleHyperLink((Document2) args[0], (ClipItem) args[1], (FileLink) args[2]);
			break;
		case 14: // adjust link ids
			return adjustLinkID((EditableObject[]) args[0]);
		case 10: // ole object to link
			return oleToLink((DoorsRecord) args[0], (EditableObject) args[1], (com.android.a.a.e.e) args[2]);
		case 19: // remove text box
			return removeTextBox((DoorsRecord) args[0], (EditableObject) args[1], (PasteLink2) args[2]);
		case 4: // goto object position
			gotoPos((EditorController) args[0], (EditableObject) args[1]);
			break;
		default:
			break;
		}
		return null;
	}
	
	/**
	 * Collects three kinds of undo edits into one compound edit. The first comes from bookmark
	 * range links whose shape id equals the object's id. The second comes from plain paste link
	 * ranges with that object index. For source type 0, pl also collects edits for every object
	 * lying inside the text box's text range.
	 */
	private Edit removeTextBox(DoorsRecord doorsRecord,
			EditableObject editableObject, PasteLink2 pl) {
		CompoundEdit edit = new CompoundEdit();
		int n = doorsRecord.rowLength(80);
		for(int i = 0; i < n; i++) {
			Object b = doorsRecord.getRaw(80, i);
			if(!(b instanceof BookmarkRangeLink)) {
				continue;
			}
			BookmarkRangeLink link = (BookmarkRangeLink) b;
			if(link.getShapeId() != editableObject.getObjectId()) {
				continue;
			}
			edit.addEdit(link.createUndoEdit());
		}
		n = doorsRecord.rowLength(79);
		for (int i = 0; i < n; i++) {
			Object item = doorsRecord.getRaw(79, i);
			if (item instanceof PasteLinkRange) {
				PasteLinkRange link = (PasteLinkRange) item;
				if(!PasteLinkUtil.isPlainLink(link) || link.getObjectIndex() != editableObject.getObjectId()) {
					continue;
				}
				Edit remove = link.resolveModel(null); // choice: applyEdit(null) read as resolveModel(null), which drops every range and returns the removal edit
				edit.addEdit(remove);
			}
		}
		// also remove the links of the objects inside the text box
		if(doorsRecord.getSourceType() == 0) {
			EditableObject[] textboxs = null;
			// For source type 0 the object's editor is cast to TextEditor, and objects are
			// searched only when its word and document exist.
			TextEditor editor = (TextEditor) editableObject.getEditor();
			if(editor.getEWord() != null && editor.getEWord().getDocument() != null) {
				textboxs = TableHelper.findObjectsInRange(editor.getEWord().getDocument(), editor.getStartOffset(), editor.getEndOffset());
			}
			
			if(textboxs != null) {
				for(int i = 0; i < textboxs.length; i++) {
					edit.addEdit(pl.collectLinkEdit(doorsRecord, textboxs[i])); // choice: PasteLink2's per-object link-removal edit (the Javadoc above: "collects edits for links of objects inside the text box"); it is the step that reaches this handler through createLinkShape
				}
			}
		}
		edit.end();
		return edit;
	}
	
	/**
	 * Returns false when the OLE record has no document, the document has no word, or no link
	 * marker can be made. Otherwise it pastes an image into the object and registers a ShapeLink
	 * for it with the record owner's link manager.
	 */
	private boolean oleToLink(DoorsRecord doorsRecord, EditableObject editableObject, com.android.a.a.e.e image2) {
		Document2 oleDoc = ContentTypeUtil.getManager().getDocument(doorsRecord); // choice: the OLE record itself is handed to WordServices.getDocument(DoorsRecord), its only single-argument form
		if(oleDoc == null) {
			return false;
		}
		STWord wd = ContentTypeUtil.getManager().getEWord(oleDoc);
		if(wd == null) {
			return false;
		}
		Document2 doc = wd.getDocument();
		// Offsets 0 and the document length are stored as PM2 values to get int handles for the
		// marker lookup; the handles are removed again right after.
		int start = doc.getPM2().storeValue(0L, false);
		int end = doc.getPM2().storeValue(doc.getLength(0L), false);
		LinkRangeHandler lrHandler = (LinkRangeHandler) doc.getHandler(1);
		LinkHandler handler = lrHandler.getOrCreateLinkMarker(start, end, 1, null);
		doc.getPM2().removeValue(start);
		doc.getPM2().removeValue(end);
		if(handler == null) {
			return false;
		}
		handler.setState(1);
		int start_1 = 0, end_1 = 0;
		// The object's width and height are truncated to int pixels for the rendered image.
		start_1 = (int) editableObject.getWidth();
		end_1 = (int) editableObject.getHeight();
		com.android.a.a.e.e image = SpentTimeChecker.createImage(wd, 0, start_1, end_1);
		// A supplied image is used only for content type 1, and the object is first resized to
		// that image's dimensions.
		if(image2 != null && editableObject.getContentType() == 1) {
			editableObject.setSize((float) image2.j(), (float) image2.n());

			PasteLinkUtil.pasteLink(MainTool.getCanvas(), editableObject, image2);
		} else {
			PasteLinkUtil.pasteLink(MainTool.getCanvas(), editableObject, image);
		}
		ShapeLink pastelink = new ShapeLink(editableObject.getRecord(), editableObject.getObjectId(), handler
				.getLinkKind());
		DoorsRecord record = editableObject.getRecord();
		record.getOwner().getLinkManager().insertRangeLink(handler, pastelink);
		// Tags the object with the new link's id so later lookups can find the ShapeLink.
		editableObject.setLinkType(79);
		editableObject.setLinkId(pastelink.getLinkId());
		((WPDocument) doc).getPM2().removeValue(start);
		((WPDocument) doc).getPM2().removeValue(end);
		return true;
	}

	/**
	 * Returns the active word's controller only when its document's sheet id equals binderID;
	 * otherwise it returns null, including when no word is active.
	 */
	private EditorController getMediator(ApplicationPane application, int binderID) {
		EditorController mediator = null;
		WordProcessor docx = (WordProcessor)application;
		Document2 curBinder = docx.getActiveWord() == null ? null : docx
				.getActiveWord().getDocument();
		if (curBinder == null) {
			return null;
		}
		if (curBinder != null
				&& curBinder.getSysSheet().getSheetID() == binderID) {
			mediator = docx.getActiveWord()
					.getMediator();
		}
		return mediator;
	}

	private void gotoPos(EditorController controller, EditableObject editableObject) {
		STWord word = (STWord) controller.getView().getComponent();
		long offset = WPShapeUtil.getShapeOffset(word.getDocument(), editableObject);
		// Nothing moves when protection forbids editing the one character at the shape's offset.
		if(!ProtectionUtil.canEditSpan(word, offset, 1L)) {
			return;
		}
		ControlUtil.moveCaretToArea(word, offset, false); // choice: going to the shape offset read as setting the caret there (back bias false)
	}

	private void handleHyperLink(Document2 doc,
			ClipItem clip, FileLink lnk) {
		BookmarkHandler handler = (BookmarkHandler) doc.getHandler(0);
		long start = 0;
		long end = 0;
		
		// Only owners of type 1 supply positions; they are PM2 handles turned into offsets. In
		// every other case start and end stay 0, so the bookmark is made at the document start.
		if (clip.getOwner().getType() == 1) {
				int[] pos = ((int[]) clip.getOwner().getContent(
						29));
				if (pos != null) {
				start = ((WPDocument)doc).getPM2().getValue(pos[0]);
				end = ((WPDocument)doc).getPM2().getValue(pos[1]);
				}
		}
		Bookmark bookmark =	handler.createHideBookmark(start, end,
				1);
		if (bookmark != null) {
			lnk.setTooltip(bookmark.getName());
			// A bookmark named X gives the link the in-document target "#X" and the tooltip X.
			lnk.setTypeAndPath(0, "#"
					+ bookmark.getName());
		}
	}

	/**
	 * Reassigns links to each live text-editor object that has a range and a record. It writes
	 * every changed link back into its row and adds one LinkUndoCommand per such object, even when
	 * no link changed. oldID carries over between objects and holds the prior owner of the last
	 * link reassigned.
	 */
	private Edit adjustLinkID(EditableObject[] objects) {
		CompoundEdit edit = new CompoundEdit();
		int oldID = -1;
		for(int i = 0; i < objects.length; i++) {
			if(objects[i] == null || objects[i].isDeleted() || !(objects[i].getEditor() instanceof TextEditor)) {
				continue;
			}
			TextEditor editor = (TextEditor) objects[i].getEditor();
			if(editor.getRange() == null) {
				continue;
			}
			long startOffset = editor.getStartOffset();
			long endOffset = editor.getEndOffset();
			DoorsRecord doorsRecord = objects[i].getRecord();
			if(doorsRecord == null) {
				continue;
			}
			Vector<Link> list = new Vector<Link>();
			int n = doorsRecord.rowLength(80);
			for(int j = 0; j < n; j++) {
				Object b = doorsRecord.getRaw(80, j);
				if(!(b instanceof BookmarkRangeLink)) {
					continue;
				}
				BookmarkRangeLink link = (BookmarkRangeLink) b;
				// A link must lie wholly within the editor's span: with offsets 10 to 20, a link
				// at 12 to 18 is reassigned and one at 8 to 15 is skipped.
				if(startOffset > link.getStart2() || endOffset < link.getEnd2()) {
					continue;
				}
				oldID = link.getShapeId();
				link.setShapeId(objects[i].getObjectId());
				doorsRecord.setValue(80, j, link);
				list.add(link);
			}
			n = doorsRecord.rowLength(79);
			for(int j = 0; j < n; j++) {
				Object b = doorsRecord.getRaw(79, j);
				if(!(b instanceof PasteLinkRange)) {
					continue;
				}
				PasteLinkRange link = (PasteLinkRange) b;
				Vector<Long> vector = link.getPositionValues();
				if(vector == null) {
					continue;
				}
				
				// positions are stored as (start, end) pairs
				for(int k = 0; k < vector.size(); k++, k++) {
					if(startOffset > vector.get(k) || endOffset < vector.get(k + 1)) {
						continue;
					}
					oldID = link.getObjectIndex();
					link.setObjectIndex(objects[i].getObjectId());
					doorsRecord.setValue(79, j, link);
					list.add(link);
					break;
				}
			}
			edit.addEdit(new LinkUndoCommand(list, oldID, objects[i].getObjectId()));
		}
		edit.end();
		return edit;
	}
}
