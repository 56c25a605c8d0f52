/*
 * Carries out viewer commands on an OWord: page navigation, zoom changes, undo and redo, starting
 * and stopping ink marking, and bulk removal of ink marks. Navigation multiplies page coordinates
 * by the current zoom and passes the result to adjustViewLocation. Most commands end with
 * actionEnd, which may refresh the status bar depending on the fire bit mask. The class keeps no
 * state between calls.
 */
package emo.ofd.control;

import emo.doors.undo.CompoundEdit;
import emo.ofd.funcs.inkmark.PathMarkHandler;
import emo.ofd.funcs.undo.OUndoManager;
import emo.ofd.funcs.undo.RemoveMarkEdit;
import emo.ofd.funcs.zoom.ZoomData;
import emo.ofd.oobject.Dest;
import emo.ofd.oobject.GotoAction;
import emo.ofd.oobject.GraphicUnit;
import emo.ofd.oobject.OAction;
import emo.ofd.oobject.OBox;
import emo.ofd.oobject.ODocElement;
import emo.ofd.oobject.OLayer;
import emo.ofd.oobject.OObjectRef;
import emo.ofd.oobject.OPage;
import emo.ofd.oobject.OPathMark;
import emo.ofd.oobject.OutlineElem;

import java.util.Vector;

public class OActionManager {

	public OActionManager() {
	}

	/**
	 * Bit 1 blocks the refresh and bit 2 requests it: fire 2 refreshes, while 3 (used by most
	 * callers here) and 4 do not.
	 */
	public void actionEnd(OWord eView, int fire) {
		// 只有不带状态标志且带状态栏标志时才刷新状态栏
		if ((fire & 1) != 1 && (fire & 2) == 2)
			eView.fireStatusBarEvent(false);
	}

	public void barZoom(OWord eView, Object str) {
		String zoomStr = "";
		if (str instanceof String) {
			zoomStr = (String) str;
		}
		if (zoomStr.length() > 0) {
			if (zoomStr.indexOf("%") == -1) {
				try {
					Math.round(Float.parseFloat(zoomStr));
				} catch (Exception e) {
				}
			}
			ZoomData zd = new ZoomData(0.0f);
			// A type other than -1 selects a named zoom mode with a value of 1.0; -1 means a plain
			// numeric zoom taken from the data's value.
			if (zd.getType() != -1) {
				setZoom(eView, zd.getType(), 1.0F);
			} else {
				setZoom(eView, -1, zd
						.getValue());
			}
		}
	}

	public void cancelZoomType(OWord oword) {
		oword.getZoomHandler().cancelZoomType();
	}

	/**
	 * 删除所有页中的手写签批
	 * */
	public void delectInkMarksByMarkID(OWord eView, String id) {
		// The compound edit is initialized before any marks change, so the removals can be grouped
		// as one action.
		eView.initActiveCompoundEdit();
		CompoundEdit edit = new CompoundEdit();
		OPage pages[] = eView.getDocument().getPages();
		int pagesLength = eView.getPageCount();
		PathMarkHandler pHandler = eView.getPathMarkHandler();
		for (int i = 0; i < pagesLength; i++) {
			OLayer layers[] = pages[i].getLayers();
			// Only layer 0 of each page is scanned, and every annotation in it is cast to
			// OPathMark, so that layer must contain only path marks.
			Vector<GraphicUnit> annot = layers[0].getAnnots();
			// A null annotation vector counts as size 0, the inner loop is skipped, and null is
			// written back through setAnnots.
			int aSize = annot != null ? annot.size() : 0;
			// Removing from last to first keeps the indexes still to be visited unchanged, and
			// each RemoveMarkEdit records page i and the slot j the mark held.
			for (int j = aSize - 1; j >= 0; j--) {
				OPathMark mark = (OPathMark) annot.get(j);
				edit.addEdit(new RemoveMarkEdit(pHandler, mark, i, j));
				annot.remove(j);
			}
			layers[0].setAnnots(annot);
		}
		// The edit is closed before it goes to the document, so the removals from every page
		// travel as one edit.
		edit.end();
		eView.getDocument().fireUndoableEditUpdate(edit);
		eView.fireUndoableEditUpdate("擦除手写签批");
		actionEnd(eView, 3);
		eView.mustSave();
	}

	/**
	 * 删除所有页中的手写签批
	 * */
	public void delectInkMarksByUserName(OWord eView, String name) {
		// Runs the same steps as delectInkMarksByMarkID: every annotation in layer 0 of every page
		// is removed from last to first and collected into one compound edit.
		eView.initActiveCompoundEdit();
		CompoundEdit edit = new CompoundEdit();
		OPage pages[] = eView.getDocument().getPages();
		int pagesLength = eView.getPageCount();
		PathMarkHandler pHandler = eView.getPathMarkHandler();
		for (int i = 0; i < pagesLength; i++) {
			OLayer layers[] = pages[i].getLayers();
			Vector<GraphicUnit> annot = layers[0].getAnnots();
			int aSize = annot != null ? annot.size() : 0;
			for (int j = aSize - 1; j >= 0; j--) {
				OPathMark mark = (OPathMark) annot.get(j);
				edit.addEdit(new RemoveMarkEdit(pHandler, mark, i, j));
				annot.remove(j);
			}
			layers[0].setAnnots(annot);
		}
		edit.end();
		eView.getDocument().fireUndoableEditUpdate(edit);
		eView.fireUndoableEditUpdate("擦除手写签批");
		actionEnd(eView, 3);
		eView.mustSave();
	}

	public void dispose() {
	}

	/**
	 * 跳转书签
	 * */
	public void gotoBookmark(OWord word, OutlineElem element) {
		OAction actions[] = null;
		Dest dest = null;
		// Only the first action is examined, and only a GotoAction supplies a destination; any
		// other action leaves dest null, and the method returns.
		if (element.getActions() != null) {
			actions = element.getActions();
			if (actions[0] instanceof GotoAction) {
				GotoAction action = (GotoAction) actions[0];
				dest = action.getDest();
			}
		}
		if (dest == null)
			return;
		int page = dest.getPage().getPageIndex();
		if (page < 0)
			return;
		float zoom = word.getZoom();

		OPage pag = word.getUI().getPageRoot().getPageView(page);
		word.getUI().getPageRoot().isPageIntersectViewport(page, zoom);
		// A positive destination zoom is applied as a numeric zoom (type -1) before the view is
		// scrolled.
		if(dest.getZoom()>0){
			this.setZoom(word,-1,dest.getZoom());
		}
		if (pag != null) {
				int left = (int) pag.getX();
				int top = (int) pag.getY();

				// With a non-zero offset, each part is scaled and truncated separately; for
				// example, page x 100, destination left 20 and zoom 1.5 give 150 + 30 = 180. A
				// zero offset leaves the page coordinate unscaled.
				float ff = dest.getZoom();
				word.adjustViewLocation(
						dest != null && dest.getLeft() != 0.0f ? (int) (left*ff)+(int)(dest.getLeft()*ff) : left,
						dest != null && dest.getTop() != 0.0f ? (int) (top*ff)+(int)(dest.getTop()*ff) : top);
		}
	}

	/**
	 * 跳转到指定节点所在区域
	 * */
	public void gotoDocField(OWord eView, ODocElement node) {
		// Only leaf nodes that carry a value are handled; nodes with children or with no value are
		// ignored.
		if (eView == null || node.getChilds() != null)
			return;
		if (node.getValue() == null)
			return;
		Vector<OObjectRef> val = node.getValue();
		// The first reference decides both the page and the target box; an empty vector makes
		// firstElement throw.
		OObjectRef objRf = val.firstElement();
		int pageIndex = objRf.getPage().getPageIndex();
		if (pageIndex < 0) {
			return;
		}
		float zoom = eView.getZoom();
		boolean isIntersect = eView.getUI().getPageRoot().isPageIntersectViewport(pageIndex, zoom);
		if (isIntersect) {
			eView.getUI().getPageRoot().setIsHighlighter(false);
		}

		OPage pag = eView.getUI().getPageRoot().getPageView(pageIndex);
		if (pag != null && pageIndex >= 0 && pageIndex<eView.getPageCount()) {
			OBox box = val.firstElement().getObject().getBound();
			// x = (pageX + boxX) * zoom and y = (pageY - pageSpace + 3 + boxY) * zoom; for
			// example, pageY 1000, gap 10, boxY 50 and zoom 2 give y = 2086.
			int left = (int) ((pag.getX()+box.getX()) * zoom);
			int top = (int) ((pag.getY()-
					eView.getUI().getPageRoot().getPageSpace()+3.0f+box.getY()) * zoom);
			eView.adjustViewLocation(left, top);
		}
		if (val != null) {
			// The references are passed to the page root along with the highlight flag, so the
			// field's objects can be marked in the view.
			eView.getUI().getPageRoot().setIsHighlighter(true);
			eView.getUI().getPageRoot().setRef(val);
		}
		actionEnd(eView, 3);
	}

	/**
	 * 最后一页
	 * */
	public void gotoEndPage(OWord eView) {
		// The last index is count - 1, and nothing runs when the current page is already the last
		// one.
		int index = eView.getPageCount() - 1;
		int cur = OUtilities.getCurrentPageIndex(eView);
		if (cur != index) {
			gotoPage(eView, index);
			actionEnd(eView, 3);
		}
	}

	/**
	 * 跳转首页
	 * */
	public void gotoFirstPage(OWord word) {
		if (OUtilities.getCurrentPageIndex(word) != 0) {
			gotoPage(word, 0);
			actionEnd(word, 3);
		}
	}

	/**
	 * 跳转到下一页
	 * */
	public void gotoNextPage(OWord word) {
		// No bounds check is done here: on the last page, gotoPage ignores the out-of-range index
		// and only actionEnd runs.
		int pageIndex = OUtilities.getCurrentPageIndex(word);
		gotoPage(word, pageIndex + 1);
		actionEnd(word, 3);
	}

	/**
	 * 跳转到指定页
	 * 
	 */
	public void gotoPage(OWord eView, int count) {
		// Only indexes 0 to pageCount - 1 move the view; any other index still reaches actionEnd.
		if (count >= 0 && count < eView.getPageCount()) {
			OPage page = eView.getUI().getPageRoot().getPageView(count);
			float zoom = eView.getZoom();
			// The page gap is subtracted and 3 is added before scaling; for example, page y 800,
			// gap 20 and zoom 1.5 give (800 - 20 + 3) * 1.5 = 1174.5, which truncates to 1174.
			int pageY = (int) ((page.getY() - eView.getUI().getPageRoot()
					.getPageSpace()+3.0f) * zoom);
			int pageX=(int)(page.getX() * zoom);
			eView.adjustViewLocation(pageX, pageY);
		}
		actionEnd(eView, 3);
	}

	/**
	 * 跳转到上一页
	 * */
	public void gotoPreviousPage(OWord eView) {
		int pageIndex = OUtilities.getCurrentPageIndex(eView);
		gotoPage(eView, pageIndex - 1);
		actionEnd(eView, 3);
	}

	/**
	 * 开始签批
	 * */
	public void insertInMark(OWord oWord) {
		oWord.startInkMark();
		// Fire value 4 sets neither bit 1 nor bit 2, so actionEnd does not refresh the status bar
		// here.
		actionEnd(oWord, 4);
	}

	/**
	 * 重做
	 * */
	public void redo(OWord word) {
		// Requires the word's undo manager to be an OUndoManager; a false result from redo skips
		// actionEnd.
		OUndoManager manager = (OUndoManager) word.getUndoManager();
		if (!manager.redo())
			return;
		actionEnd(word, 3);
	}

	public void redo(OWord eView, int times) {
		// A count of 1 goes through the single-step path, and any other count goes to
		// compoundRedo.
		if (times == 1) {
			redo(eView);
			return;
		}
		if (!eView.getUndoManager().compoundRedo(times))
			return;
		actionEnd(eView, 3);
	}

	/**
	 * 按照比例缩放
	 * */
	public void setZoom(OWord word, int type, float zoomValue) {
		// The zoom handler changes first, so the viewport layout that follows sees the new zoom.
		word.getZoomHandler().setZoom(type, zoomValue);
		OUtilities.getOFDApp(word).layoutViewport();
		this.actionEnd(word, 3);
	}

	public void setZoom(OWord word, String zoom) {
	}

	/**
	 * 关闭手写签批
	 * */
	public void stopInMark(OWord word) {
		// Only the ink-mark flag is cleared; unlike insertInMark, actionEnd is not called.
		word.setInkMark(false);
	}

	/**
	 * 撤销操作
	 * */
	public void undo(OWord word) {
		OUndoManager manager = (OUndoManager) word.getUndoManager();
		if (!manager.undo())
			return;
		actionEnd(word, 3);
	}

	public void undo(OWord word, int steps) {
		// A count of 1 goes through the single-step path, and any other count goes to
		// compoundUndo.
		if (steps == 1) {
			undo(word);
			return;
		}
		if (!word.getUndoManager().compoundUndo(steps))
			return;
		actionEnd(word, 3);

	}

	/**
	 * 减小视图
	 * */
	public void zoom_decrease(OWord word) {
		// Here actionEnd runs before the viewport layout, the reverse of the order in setZoom.
		word.getZoomHandler().setZoomOut();
		this.actionEnd(word, 3);
		OUtilities.getOFDApp(word).layoutViewport();
	}

	/**
	 * 增大视图
	 * */
	public void zoom_increase(OWord word) {
		word.getZoomHandler().setZoomIn();
		this.actionEnd(word, 3);
		OUtilities.getOFDApp(word).layoutViewport();
	}
}
