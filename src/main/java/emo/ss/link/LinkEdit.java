package emo.ss.link;

import app.doors.CellRange;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.undo.PasteResult;

import java.util.Vector;

/**
 * 用于对MultiRangeLink和CellRangeLink创建界面的修改进行存储
 *
 *
 */
public class LinkEdit extends PasteResult {

	/**
	 * Type 1 holds a single-range edit and type 2 a multi-range edit. Only the fields for that
	 * type are set.
	 */
	private int type;

	private MultiRangeLink multiLink;
	private Vector<CellRange> oldRanges;
	private Vector<CellRange> newRanges;

	private CellRangeLink singleLink;
	private CellRange oldRange;
	private CellRange newRange;
	private int oldIndex;
	private int newIndex;
	private String oldSheetName;
	private String newSheetName;

	/**
	 * 以多区域链接作为修改
	 * @param link 要修改的链接
	 * @param oldRanges 修改前的区域集合
	 * @param newRanges 修改后的区域集合
	 */
	public LinkEdit(MultiRangeLink link, Vector<CellRange> oldRanges, Vector<CellRange> newRanges) {
		this.type = 2;
		this.multiLink = link;
		this.oldRanges = oldRanges;
		this.newRanges = newRanges;
	}
	/**
	 * 以区域链接作为修改
	 * @param link 要修改的链接
	 * @param oldRange 修改前的区域
	 * @param newRange 修改后的区域
	 */
	public LinkEdit(CellRangeLink link, CellRange oldRange, CellRange newRange, int oldIndex, int newIndex, String oldSheetName, String newSheetName) {
		this.type = 1;
		this.singleLink = link;
		this.oldRange = oldRange;
		this.newRange = newRange;
		this.oldIndex = oldIndex;
		this.newIndex = newIndex;
		this.oldSheetName = oldSheetName;
		this.newSheetName = newSheetName;
	}

	@Override
	public boolean redo() {
		if (!super.redo()) {
			return false;
		}
		if ( type == 1 ) {
			singleLink.setRange(newRange);
			singleLink.setSheetIndex(newIndex);
			// The document is looked up by the stored name. If it is not open, the link's document
			// becomes null and nothing is registered.
			DoorsDocument doors = DocumentRegistry.findBinder(newSheetName);
			singleLink.setDocument(doors);
			if(doors!=null){
				doors.getLinkManager().attachNode(singleLink); // choice: the link is a CellRangeLink (an AbstractLinkNode); the manager keeps the document's links with attachNode, as AbstractLinkNode.attach does
			}
		} else if ( type == 2 ) {
			multiLink.setRanges(newRanges);
		}
		return true;
	}
	@Override
	public boolean undo() {
		if(!super.undo()){
			return false;
		}
		if ( type == 1 ) {
			singleLink.setRange(oldRange);
			singleLink.setSheetIndex(oldIndex);
			DoorsDocument doors = DocumentRegistry.findBinder(oldSheetName);
			singleLink.setDocument(doors);
			if(doors!=null){
				doors.getLinkManager().attachNode(singleLink); // choice: the link is a CellRangeLink (an AbstractLinkNode); the manager keeps the document's links with attachNode, as AbstractLinkNode.attach does
			}
		} else if ( type == 2 ) {
			multiLink.setRanges(oldRanges);
		}
		return true;
	}
}
