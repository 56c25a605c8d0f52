/*
 * Moves paste-link bookkeeping between a document and the clipboard document and back again.
 * copyLinks walks each copied sheet and passes every LinkHandler in row 80 to pasteObject.
 * pasteObject claims a free link-table row from 129 upward and moves the source's CellRef entries
 * into it; copyLinks then rebinds the DocLinks in row 79 and the SheetViewports in row 86.
 * restoreLinks reverses this on paste, copyLinksInPlace rebinds links without the clipboard, and
 * refreshLinks and releaseLinks walk rows 79 and 80 of the style-1 sheets. Sheet and slot
 * remapping uses flat vectors or arrays read as (key, value) pairs.
 */
package emo.system.link.paste;

import emo.format.tables.AttrTables;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.undo.CompoundEdit;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.book.model.SheetViewport;
import emo.pg.model.group.Slide;
import emo.pg.model.shape.SlideObject;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.Vector;

public class PasteLink {
	/**
	 * Re-homes one handler's links from plc's link table into a fresh row of plc2's link table and
	 * returns that row. plc2 is the clipboard document when called from copyLinks.
	 */
	private static int pasteObject(DoorsDocument plc, DoorsDocument plc2, LinkHandler lh, int sheet){
		DoorsRecord r1 = plc.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
		DoorsRecord r2 = plc2.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
		// Row 129 is the default when no empty row turns up in the scan below.
		int index = 129;
		// The scan covers rows 129 through getRowCount(), so a row one past the last existing row
		// is always tried. If the table has fewer than 128 rows, only row 129 is checked. Example:
		// with 131 rows, len is 132 and rows 129, 130 and 131 are tried.
		int len = r2.getRowCount() + 1;
		if(len < 129) len = 130;

		for(int i=129;i<len;i++){
			if(r2.rowLength(i)== 0){index = i;break;}
		}
		// The new row's handler column gets a CellRef that points back to plc2's own file.
		r2.setValue(index, lh.getRowIndex(), new CellRef(plc2.getFilePath(),sheet, 80, lh.getSheetId()));

		// The handler's own entry in the source row is cleared before the row length is read, so
		// the copy loop below never sees it.
		r1.setValue(lh.getId(), lh.getRowIndex(), null);
		int count = r1.rowLength(lh.getId());
		
		// Columns 0 and 1 are skipped; columns from 2 hold the CellRefs of the links that read
		// this handler.
		for(int i=2;i<count; i++){
			CellRef ref;
			if(r1.getEntry(lh.getId(),i) instanceof CellRef){
				ref = (CellRef)r1.getEntry(lh.getId(),i);
			}else{continue;}
			r2.setValue(index, i, ref.clone());
			// A ref naming plc itself only moves the DocLink to the new slot and registers plc2 as
			// a reference of plc. A ref naming another open document makes that document register
			// references to both plc2 and plc.
			if(plc.getFilePath().equals(ref.getName())){
				DocLink l = plc.getLinkManager().getDocLink(lh.getId(), i);
				if(l instanceof DocLink){
					l.setSlot(index);
					l.setRefId(plc.getLinkManager().addReference((CompoundEdit)null, plc2.getFilePath()));
					bindTarget(lh, l, sheet);
					bindSlide(lh, l);
				}
			}else{
				// Refs to documents that are not open are still cloned into plc2 but leave their
				// DocLink untouched.
				DoorsDocument doc = DocumentRegistry.get(ref.getName());
				if(doc != null){
					DocLink l = plc.getLinkManager().getDocLink(lh.getId(), i);
					if(l instanceof DocLink){
						l.setRefId(doc.getLinkManager().addReference((CompoundEdit)null, plc2.getFilePath()));
						doc.getLinkManager().addReference((CompoundEdit)null, plc.getFilePath());
						l.setSlot(index);
						bindTarget(lh, l, sheet);
						bindSlide(lh, l);
					}
				}
			}
			// Each moved column is cleared in the source, so the source row ends with no CellRefs
			// from column 2 onward.
			r1.setValue(lh.getId(),i,null);
		}
		lh.setSlot(index);
		return index;
	}
	
	/**
	 * Reads v as consecutive (key, value) Integer pairs and returns the value of the first pair
	 * whose key equals index, or -1 if there is none. Example: for [4, 130, 6, 131] and index 6 it
	 * returns 131.
	 */
	private static int findMapped(Vector v, int index){
		for(int i=0;i<v.size();i+=2){
			if(((Integer)v.get(i)).intValue() == index) return ((Integer)v.get(i+1)).intValue();
		}
		return -1;
	}
	
	/**
	 * Refreshes the plain links in row 79 and the handlers in row 80 of each style-1 sheet. If any
	 * link or handler was refreshed, it also sets the suppression flag and starts the paste-link
	 * view event.
	 */
	public static void refreshLinks(DoorsDocument doc){
		boolean refreshHandler = false, refreshLink = false;
		try{
			int[] index = doc.getSheetIds();
			if(index != null && index.length > 0){
				// Bit 1 is toggled before the scan; the toggle in finally flips it back, so
				// isFlagSet(1) reports whether a scan is running.
				setFlag(1);
				for(int i=0;i<index.length;i++){
					DoorsRecord r = doc.getRecord(index[i]);
					if(r.resolveStyleId() == 1){
						int len = r.rowLength(79);
						for(int j=0;j<len;j++){
							Object obj = r.getRaw(79,j);
							if(PasteLinkUtil.isPlainLink(obj)){
								((DocLink)obj).refresh(doc, false);
								refreshHandler = true;refreshLink = true;
							}
						}
						len = r.rowLength(80);
						for(int j=0;j<len;j++){
							Object o = r.getRaw(80,j);
							if(o instanceof LinkHandler){
								((LinkHandler)o).refresh(doc, true);
								refreshHandler = true;
							}
						}
					}
				}
			}
			if(refreshLink) PasteLinkUtil.setSuppressed(true);
			if(refreshHandler) ContentTypeUtil.getManager().startViewEventForPasteLink();
		}catch(Exception e){
		}finally{
			setFlag(1);
		}
	}
	
	/**
	 * Rebinds the link objects of the copied sheets to clipBoard. indexes holds (source sheet,
	 * clipboard sheet) pairs.
	 */
	public static void copyLinks(DoorsDocument source, DoorsDocument clipBoard, int[] indexes){
		if(source == null || clipBoard == null || indexes == null) return;
		try{
			Vector v = new Vector(), lv = new Vector();
			for(int i=0;i<indexes.length;i++){
				DoorsRecord r = clipBoard.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
				// The pre-increment here plus the loop's i++ step through indexes two at a time
				// and read only the second entry of each pair. Example: {3, 7, 5, 9} visits sheets
				// 7 and 9.
				DoorsRecord tr = clipBoard.getSheetById(indexes[++i]);
				// lv is cleared for each sheet, so the handler-to-slot pairs used by findMapped
				// below only cover the sheet being processed.
				lv.clear();
				int count = tr.rowLength(80);
				for(int j=0;j<count;j++){
					Object obj = tr.getRaw(80,j);
					if(obj instanceof LinkHandler){
						LinkHandler lh = (LinkHandler)obj;
						lh.setDocument(clipBoard);
						lh.setId(tr.getSheetId());
						lh.setSlot(j);
						lv.addElement(Integer.valueOf(lh.getId()));
						// pasteObject overwrites the slot set a few lines up with the link-table
						// row it claimed. The (handler id, row) pair is recorded so that DocLinks
						// on the same sheet can follow the handler.
						int slot = pasteObject(source, clipBoard, lh, tr.getSheetId());
						lh.setSlot(slot);
						lv.addElement(Integer.valueOf(slot));
						lh.handleEvent(1, new Object[]{});
						v.addElement(lh);
					}
				}
				count = tr.rowLength(79);
				for(int j=0;j<count;j++){
					Object obj = tr.getRaw(79,j);
					if(obj instanceof DocLink){
						DocLink l = (DocLink)obj;
						String sDoc = l.getDocName();
						
						l.setDocument(clipBoard);
						l.setRecordLocation(l.getRecordId(), tr.getSheetId());
						l.setSlot(j);
						int mid = findMapped(lv, l.getId());
						// A link with refId -1 whose id matches a handler just moved is pointed at
						// that handler's new row, and its value is written into clipBoard's link
						// table. Otherwise it is kept as a self link when it named clipBoard, or
						// registered as a reference and written into the named open document's
						// table.
						if(l.getRefId() == -1 && mid != -1){
							l.setRefId(-1);
							l.setSlot(mid);
							r.setValue(l.getId(), l.getSlot(), l.getValue());
						}
						else{
							if(clipBoard.getFilePath().equals(sDoc)){
								l.setRefId(-1);
								r.getSheets().getObjects().put(l.getId(), l);
							}
							else{
								l.setRefId(clipBoard.getLinkManager().addReference((CompoundEdit)null, sDoc));
								DoorsDocument doc = DocumentRegistry.get(l.getDocName());
								if(doc != null){
									doc.getRecord(CellLink.LINK_TABLE).setValue(l.getId(), l.getSlot(), l.getValue()); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
								}
							}
						}
						l.handleEvent(1, new Object[]{});
						// Links of type 3 are released after their event fires.
						if(l.getLinkType() == 3) l.release();
						// The viewport sits in row 86 at the same column as its link in row 79. It
						// is unbound and renamed to the link's former document.
						Object obj1 = tr.getRaw(86, j);
						if(obj1 instanceof SheetViewport){
						    SheetViewport sv = (SheetViewport)obj1;
						    sv.setLinkHandler(null);
						    sv.setBookName(sDoc);
						    // indexes holds (old sheet, new sheet) pairs
						    for(int k=0;k<indexes.length;k+=2){
						    	if(indexes[k] == sv.getSheetIndex()){
						    		sv.setSheetIndex(indexes[++k]);
						    		break;
						    	}
						    }
						}
					}
				}
			}
			// Handlers are attached to the link manager in reverse order of collection. The
			// attachment happens only after both passes over all sheets finish, and never if an
			// exception stopped the copy.
			for(int i=v.size()-1;i>=0;i--){
				clipBoard.getLinkManager().attachNode((AbstractLinkNode)v.elementAt(i));
			}
		}catch(Exception e){}
	}
	
	/**
	 * Re-attaches the links held by the clipboard to source after a paste. clipSheets and sheets
	 * are concatenated into one vector, which findMapped reads as (key, value) pairs.
	 */
	public static void restoreLinks(DoorsDocument clipBoard, DoorsDocument source, int[] clipSheets, int[] sheets){
		if(clipBoard == null || source == null) return;

		try{
			Vector sv = new Vector();
			Vector tv = new Vector();
			int count;
			
			if(clipSheets != null){
				for(int i=0;i<clipSheets.length;i++) sv.add(Integer.valueOf(clipSheets[i]));
			}
			
			if(sheets != null){
				for(int i=0;i<sheets.length;i++) sv.add(Integer.valueOf(sheets[i]));
			}
			DoorsRecord r1 = clipBoard.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
			DoorsRecord r2 = source.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
			DoorsRecord tr;
			int len = r1.getRowCount();
			// Scans clipboard link rows from 129 upward that hold a CellRef at column 1, the
			// handler column written by pasteObject.
			for(int i = 129;i<len;i++){
				Object o = r1.getEntry(i, 1);
				if(o instanceof CellRef){
					CellRef ref = (CellRef)o;
					// When the clipboard row still has a CellRef naming the clipboard, the handler
					// is rebound to source. Empty source rows from 129 receive the handler's
					// value, and (handler id, row) pairs are recorded in tv. Otherwise the
					// handler's entry in row 80 of the mapped sheet is cleared.
					if(hasLinkTo(clipBoard, i)){
						count = r2.getRowCount() + 1;
						if(count < 129) count = 130;
						
						for(int j=129;j<count;j++){
							if(r2.rowLength(j) == 0){
								tr = source.getSheetById(findMapped(sv, ref.getShapeId())); // choice: a CellRef's second id is the record (sheet) id, as PasteLinkUtil.applyLinkText builds it
								if(tr == null) continue;
								Object obj = tr.getRaw(ref.getKind(), ref.getIndex());
								if(obj instanceof LinkHandler){
									LinkHandler lh = (LinkHandler)obj;
									lh.setSlot(ref.getIndex());
									lh.setDocument(source);
									lh.setId((tr.getSheetId()));
									tv.addElement(Integer.valueOf(lh.getId()));
									lh.setSlot(j);
									tv.addElement(Integer.valueOf(j));
									lh.handleEvent(1, new Object[]{});
									r2.setValue(j, 1, lh.getValue());
								}
							}
						}
					}
					else{
						tr = source.getSheetById(findMapped(sv, ref.getShapeId())); // choice: a CellRef's second id is the record (sheet) id, as PasteLinkUtil.applyLinkText builds it
						if(tr != null) tr.setValue(80, ref.getIndex(), null);
					}
				}
			}
			
			// Like the pair walks in copyLinks, the pre-increment reads only the odd positions of
			// sv as the sheet ids to visit.
			for(int i=0;i<sv.size();i++){
				int index = ((Integer)sv.get(++i)).intValue();
				tr = source.getSheetById(index);
				if(tr == null) continue;
				count = tr.rowLength(79);
				for(int j=0;j<count;j++){
					Object obj = tr.getRaw(79,j);
					if(obj instanceof DocLink){
						DocLink l = (DocLink)obj;
						l.setSlot(j);
						l.setDocument(source);
						l.setId(tr.getSheetId());
						// Self links take the row recorded in tv for their handler and are skipped
						// when none was recorded. Other links register a reference and take the
						// first empty column from 2 in the target document's link row, or
						// Integer.MIN_VALUE as the sub-slot when that document is not open.
						if(l.getRefId() == -1){
							int k = findMapped(tv, l.getId());
							if(k == -1) continue;
							l.setSlot(k);
							r2.setValue(l.getId(), l.getSlot(), l.getValue());
						}
						else{
							l.setRefId(source.getLinkManager().addReference((CompoundEdit)null, l.getDocName()));
							DoorsDocument doc = DocumentRegistry.get(l.getDocName());
							if(doc != null){
								DoorsRecord tt = doc.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
								if(tt != null){
									int len1 = tt.rowLength(l.getId());
									for(int i1 = 2;i1 < len1;i1++){
										if(tt.getEntry(l.getId(), i1) == null){
											l.setSubSlot(i1);
											tt.setValue(l.getId(), i1, l.getValue());
											break;
										}
									}
								}
							}
							else{
								l.setSubSlot(Integer.MIN_VALUE);
							}
						}
						// Event 1 fires before the viewport in row 86 is renamed to the owning
						// document and its sheet index remapped through sv. Event 3 fires after
						// that.
						l.handleEvent(1, new Object[]{});
						Object obj1 = tr.getRaw(86, j);
						if(obj1 instanceof SheetViewport){
						    SheetViewport sv1 = (SheetViewport)obj1;
						    sv1.setBookName(tr.getOwner().getDocName()); // choice: the record's sheets are its document (the book whose name is kept)
						    sv1.setSheetIndex(findMapped(sv, sv1.getSheetIndex()));
						}
						l.handleEvent(3, new Object[]{});
					}
				}
			}
			ContentTypeUtil.getManager().startViewEventForPasteLink();
			// Suppression stays on only if another linked document remains.
			PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
		}catch(Exception e){
		}
	}
	
	/**
	 * Sets the handler's slide on the slide objects the link points to.
	 * @param handler
	 * @param link
	 */
	private static void bindSlide(LinkHandler handler, DocLink link) {
		// Only link type 11 is handled, and only through the pending ids of a ShapeLink.
		if (handler == null || link == null || link.getLinkType() != 11) return;
		DoorsDocument doc = DocumentRegistry.get(link.getSourceDoc());
		if(doc == null) return;
		DoorsRecord srcRecord = doc.getSheetById(link.getRecordId());
		if(srcRecord == null) return;
		if(link instanceof ShapeLink){
			Vector ids = ((ShapeLink)link).getPendingIds();
			int recordId = link.getRecordId();
			String docName = link.getSourceDoc();
			for (int i = 0; i < ids.size(); i++) {
				int idx = ((Integer)ids.get(i)).intValue();
				EditableObject eo = PasteLinkUtil.findObjectInDoor(docName, recordId, idx);
				if (eo != null) {
					SolidObjectEditor editor = eo.getEditor(); 
					Object slide = handler.getValue();
					if(editor instanceof SlideObject && slide instanceof Slide){
						((SlideObject)editor).setSlide((Slide)slide);
					}
				}
			}
		}
	}
	
	/**
	 * Points the sheet viewports of the link's source at the handler and sheet.
	 * @param bd
	 * @param link
	 * @param sheetIndex
	 */
	private static void bindTarget(LinkHandler bd, DocLink link, int sheetIndex){
		// Only link type 9 is handled. ShapeLinks bind every SheetViewport editor among their
		// pending ids, walked in reverse. Other links bind the viewport found in row 86 of the
		// source record at the link's own slot.
		if(bd == null || link == null || link.getLinkType() != 9) return;
		DoorsDocument doc = DocumentRegistry.get(link.getSourceDoc());
		if(doc == null) return;
		DoorsRecord srcRecord = doc.getSheetById(link.getRecordId());
		if(srcRecord == null) return;
		if(link instanceof ShapeLink){
			Vector ids = link.getPendingIds();
			if(ids == null) return;
			for (int i = ids.size() - 1; i >= 0; i--) {
				int idx = ((Integer)ids.get(i)).intValue();
				EditableObject eo = PasteLinkUtil.findObjectInDoor(doc.getFilePath(), link.getRecordId(), idx);
				if(eo == null) continue;
				SolidObjectEditor editor = eo.getEditor(); 
				if(editor instanceof SheetViewport) {
				    SheetViewport sv1 = (SheetViewport)editor;
					sv1.setLinkHandler(bd);
				    sv1.setBookName(bd.getDocName());
				    sv1.setSheetIndex(sheetIndex);
				}
			}
		}else{
			Object obj = srcRecord.getRaw(86, link.getSlot());
			if(obj instanceof SheetViewport){
				SheetViewport sv1 = (SheetViewport)obj;
				sv1.setLinkHandler(bd);
			    sv1.setBookName(bd.getDocName());
			    sv1.setSheetIndex(sheetIndex);
			}
		}
	}

	/**
	 * True when any CellRef from column 2 of the given link-table row names doc's own file path.
	 */
	private static boolean hasLinkTo(DoorsDocument doc, int row){
		DoorsRecord r = doc.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
		int count = r.rowLength(row);
		for(int i=2;i<count;i++){
			Object o = r.getEntry(row, i);
			if(o instanceof CellRef){
				CellRef ref = (CellRef)o;
				if(doc.getFilePath().equals(ref.getName())) return true;
			}
		}
		return false;
	}

	/**
	 * Drops paste-link state tied to doc when it closes and releases its handlers. The clipboard
	 * item is disabled when its title is doc's path or null.
	 */
	public static void releaseLinks(DoorsDocument doc){
		if(PasteLinkUtil.isSuppressed()){
			PasteLinkUtil.setSuppressed(PasteLinkUtil.hasOtherLinkedDoor());
		}
		ClipItem ci = ClipBoard.getClip();
		if(ci != null){
			if(doc.getFilePath().equals(ci.getTitle()) || ci.getTitle() == null){
				ci.setEnabled(false);
				PasteLinkUtil.setSkipFlag(false);
			}
		}

		DoorsDocument[] docs = DocumentRegistry.getOpenBinderArray();
		// When doc is the only open binder, the method returns before the handlers are released.
		if (docs != null && docs.length == 1 && doc == docs[0])
			return;

		try{
			int[] indexes = doc.getSheetIds();
			if(indexes != null && indexes.length > 0){
				for(int i=0;i<indexes.length;i++){
					DoorsRecord r = doc.getRecord(indexes[i]);
					if(r.resolveStyleId() == 1){
						int len = r.rowLength(80);
						for(int j=0;j<len;j++){
							Object o = r.getRaw(80,j);
							if(o instanceof LinkHandler){
								((LinkHandler)o).release(doc, true);
							}
						}
					}
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Rebinds the links on the sheets of doc named by the (old sheet, new sheet) pairs in indexes.
	 * Unlike copyLinks, nothing here catches exceptions.
	 */
	public static void copyLinksInPlace(DoorsDocument tDoc, DoorsDocument doc, int[] indexes){
		if(tDoc == null || doc == null || indexes == null) return;
		for(int i=0;i<indexes.length;i++){
			DoorsRecord r = doc.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
			DoorsRecord tr = doc.getSheetById(indexes[++i]);
			int count = tr.rowLength(79);
			for(int j=0;j<count;j++){
				Object obj = tr.getRaw(79,j);
				if(obj instanceof DocLink){
					DocLink l = (DocLink)obj;
					String sDoc = l.getDocName();
							
					l.setDocument(doc);
					l.setRecordLocation(l.getRecordId(), tr.getSheetId());
					l.setSlot(j);
					
					// When both documents report the same hash code, each link's value goes into
					// the first null column from 2 of doc's own link row. Otherwise a reference to
					// the link's document is registered, and the value goes into that document's
					// table when it is open.
					if(tDoc.hashCode() == doc.hashCode()){
						int k = 2;
						while(r.getEntry(l.getId(), k) != null) k++;
						l.setSubSlot(k);
						r.setValue(l.getId(), k, l.getValue());
					}
					else{
						l.setRefId(doc.getLinkManager().addReference((CompoundEdit)null, sDoc));
						DoorsDocument document = DocumentRegistry.get(sDoc);
						if(document != null){
							DoorsRecord target = document.getRecord(CellLink.LINK_TABLE); // choice: the link table, whose CellRef entries by (slot, row) LinkUtils reads under CellLink.LINK_TABLE
							int k = 2;
							while(target.getEntry(l.getId(), k) != null) k++;
							l.setSubSlot(k);
							target.setValue(l.getId(), k, l.getValue());
						}
					}
					
					if(l.getLinkType() == 3) l.release();
					Object obj1 = tr.getRaw(86, j);
					if(obj1 instanceof SheetViewport){
					    SheetViewport src = (SheetViewport)obj1;
					    src.setLinkHandler(null);
					    src.setBookName(tr.getOwner().getDocName()); // choice: as at 319
					    // indexes holds (old sheet, new sheet) pairs
					    for(int k=0;k<indexes.length;k+=2){
					    	if(indexes[k] == src.getSheetIndex()){
					    		src.setSheetIndex(indexes[++k]);
					    		break;
					    	}
					    }
					}
				}
			}
			// Row 80 of each processed sheet is cleared after its links are rebound.
			tr.clearRow(80);
		}
	}
	
	// Bit flags addressed by 1-based index.
	private static long flags;
	
	/**
	 * Toggles rather than sets: index 1 flips bit 0, so two calls restore the previous state.
	 */
	public static void setFlag(int index){
		flags ^= (1 << (index-1));
	}
	
	/**
	 * Index 1 tests bit 0, matching setFlag.
	 */
	public static boolean isFlagSet(int index){
		return (flags & (1 << (index-1))) != 0;
	}
}
