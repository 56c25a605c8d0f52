/*
 * Keeps a shared static list of cell bounds so table cells can be repainted locally. updateRegion
 * repaints the stored bounds, trims entries from lastSpace onward, and stores the new bounds at
 * index space. It then repaints every stored bound through wordView, scaled and padded. updateCell
 * and updateRange forward to the table action manager only when the view's document contains
 * tables.
 */
package emo.interfacekit.table;

import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;

import java.util.ArrayList;

/**
 * 单元格回绘优化:缓存单元格区域,实现单元格局部更新
 */
public class TableRepaint {
	/**
	 * Shared by all callers; created on the first updateRegion call with the first region.
	 */
	public static ArrayList cells = null;
	public static boolean sticky = false;
	public static boolean flagC = false;
	private static STWord wordView;

	public TableRepaint() {
	}

	public static void updateRegion(float x, float y, float width, float height,
			int space, int lastSpace, float scale) {
		if (cells != null) {
			// A space of -1 empties the cached regions and stores nothing new.
			if (space == -1) {
				cells.clear();
				return;
			}
			int size = cells.size();
			int cur;
			for (int i = 0; i < size; i++) {
				ViewBounds bounds = (ViewBounds) cells.get(i);
				if (bounds!=null && bounds.width > 0) {
					// Example: with scale 2, a bound at x 10 and width 20 repaints from x 19 with
					// width 45, so the edges are covered.
					wordView.repaint((int) (bounds.x * scale) - 1,
							(int) (bounds.y * scale - 1), (int) (bounds.width * scale) + 5,
							(int) (bounds.height * scale) + 5);
				}
			}
			// Entries from lastSpace to the end are repainted once more and removed; walking from
			// the end keeps lower indices valid.
			if (lastSpace < size) {
				cur = size - 1;
				for (; cur >= lastSpace; cur--) {
					ViewBounds bounds = (ViewBounds) cells.get(cur);
					if (bounds!=null && bounds.width > 0) {
						wordView.repaint((int) (bounds.x * scale) - 1,
								(int) (bounds.y * scale - 1), (int) (bounds.width * scale) + 5,
								(int) (bounds.height * scale) + 5);
					}
					cells.remove(cur);
				}
			}
		}
		if (cells == null) {
			cells = new ArrayList();
			ViewBounds bounds = new ViewBounds(x, y, width, height);
			cells.add(bounds);
		} else if (cells.size() >= (space+1)) {
			ViewBounds bounds = (ViewBounds) cells.get(space);
			bounds.setBounds(x, y, width, height);
		} else {
			ViewBounds bounds = new ViewBounds(x, y, width, height);
			cells.add(bounds);
		}
		
		int size = cells.size();
		for (int i = 0; i < size; i++) {
			ViewBounds bounds = (ViewBounds) cells.get(i);
			if (bounds!=null && bounds.width > 0) {
				wordView.repaint((int) (bounds.x * scale) - 1,
						(int) (bounds.y * scale - 1), (int) (bounds.width * scale) + 5,
						(int) (bounds.height * scale) + 5);
			}
		}
	}

	/**
	 * 更新表格单元格
	 * @param view STView
	 * @param offset- 要更新的单元格元素起始位置
	 */
	public static void updateCell(STWord view,long offset){
		// Documents with no tables skip the cell update entirely.
		if(TableUtils.hasTables(view.getDocument())){
			view.getTableManager().getTableActionManager().updateTableCell(offset, view.getDocument());
		}
	}
	/**
	 * 更新表格单元格
	 * 
	 * @param start - 更新范围起始位置
	 * @param end - 更新范围结束位置
	 */
	public static void updateRange(STWord p, long start, long end, boolean flag) {
		if(TableUtils.hasTables(p.getDocument())){
			p.getTableManager().getTableActionManager().moveCaretInTable(p,start,end,flag);
		}
	}

	public static void setRepaintEnabled(boolean b) {
		flagC = b;
	}
}
