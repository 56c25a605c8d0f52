package emo.table.view;

import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.FollowView;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.doc.model.Document2;
import emo.api.text.model.Element;
import emo.commonkit.border.BorderLine;
import emo.commonkit.font.FontGraphics;
import emo.interfacekit.table.RowList;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.layout.DirectionUtil;
import emo.wp.layout.ParaView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.AttributeStyleManager;
import java.util.Arrays;
import java.util.Vector;

public class CellMetrics {
	
	/**
	 * 布局单元格中的段落；对适配的段落临时关闭上下文中的相关设置后再布局。
	 */
	protected static LayoutView layoutCellParagraph(Document2 mController, LayoutContext context, ParagraphAttributes pAttr, CharAttributes cAttr, ParaView basic, Vector pLines,
	                                       Vector ol, float x, float y, float column, float pw, long pos, boolean needLayout, int flag, boolean adapted,
	                                       CellView model) {
		if (basic.getType() == 3 && adapted) {
			cAttr.layoutWidth = column;
			Math.min(1.0f, cAttr.layoutWidth);
			boolean an = context.settings.autoNumber;
			boolean bn = context.settings.bulletNumber;
			boolean numberF = context.settings.numberFormat;
			boolean nd = context.settings.excludeComments;
			// The four settings saved above are switched off for this one layout and restored
			// after it. Any setting changed here must also be put back below.
			context.settings.autoNumber = false;
			context.settings.bulletNumber = false;
			context.settings.numberFormat = false;
			context.settings.excludeComments = true;
			byte autoFit = pAttr.autoFit;
			// autoFit values above 1 are clamped to 1 for this layout only, and the saved byte is
			// restored afterwards.
			if (pAttr.autoFit > 1) {
				pAttr.autoFit = 1;
			}
			// Bit 0xa + 0x12 is set only when the integer part of column is above 1 and the cell's
			// fitText is on. compare truncates 1.337F to 1, so column 1.9 gives 1 > 1, which is
			// false, while 2.0 qualifies. The cast to TableCellView2 runs only after compare
			// passes. The bit takes the value of whether basic is the cell's first row.
			LayoutView por = DirectionUtil.layoutParagraph(mController, context, pAttr, cAttr, basic, pLines, ol, x, y, 1.0737418E09F, pw, pos, needLayout,
					compare(column, 1.337F, 0x4) && ((TableCellView2)model).properties.fitText ? TextLayoutUtil.setBit(flag, 0xa + 0x12, isFirstRowCell(model, basic)) : flag);
			// Both branches leave layoutWidth at 0 on return.
			cAttr.layoutWidth = 0;
			context.settings.bulletNumber = bn;
			context.settings.autoNumber = an;
			context.settings.numberFormat = numberF;
			context.settings.excludeComments = nd;
			pAttr.autoFit = autoFit;
			
			return por;
		} else {
			cAttr.layoutWidth = 0;
			return DirectionUtil.layoutParagraph(mController, context, pAttr, cAttr, basic, pLines, ol, x, y, column, pw, pos, needLayout, flag);
		}
	}
	
	/**
	 * mainV itself is checked first. Returns null when no type-5 view is found.
	 */
	public static LayoutView findTableAncestor(LayoutView mainV) {
		while (mainV != null) {
			if (mainV.getType() == 5) {
				return mainV;
			}
			mainV = mainV.getParent();
		}
		
		return null;
	}
	
	public static void unionBounds(float x, float y,
	                                  float width, float height, ViewBounds bounds) {
		// The result covers both boxes. For example, (0,0,10,10) united with (5,5,10,10) gives
		// (0,0,15,15).
		float x1 = Math.min(bounds.x, x);
		float x2 = Math.max(bounds.x + bounds.width, x + width);
		float y1 = Math.min(bounds.y, y);
		float y2 = Math.max(bounds.y + bounds.height, y + height);
		
		bounds.x = x1;
		bounds.y = y1;
		bounds.width = x2 - x1;
		bounds.height = y2 - y1;
	}
	
	
	public static void layoutNode(Document2 mController, LayoutContext context,
	                                 ParagraphAttributes pAttr, CharAttributes cAttr, Vector pLines, Vector ol,
	                                 long start, long end, int flag, ParaView basic, long pp, float maxWidth) {
		basic.layout(mController, context,
				pAttr, cAttr,
				pLines, ol,
				null,
				start, end,
				pp, (short) 2,
				flag, maxWidth);
	}
	
	/**
	 * 布局节点；随后在临时关闭上下文中的相关设置的情况下再布局一次。
	 */
	protected static void layoutForMeasure(Document2 mController, LayoutContext context,
	                                 ParagraphAttributes pAttr, CharAttributes cAttr, Vector pLines, Vector ol,
	                                 long start, long end, long pp, int flag, ParaView basic, boolean adapted) {
		
		// For an adapted type-3 view the plain layout is skipped. Every view still gets the second
		// layout with the settings switched off.
		if (!(basic.getType() == 3 && adapted)) {
			basic.layout(mController, context,
					pAttr, cAttr,
					pLines, ol,
					null,
					start, end,
					pp, (short) 0,
					flag, Float.MAX_VALUE);
		}
		boolean anumn = context.settings.autoNumber;
		boolean bulletn = context.settings.bulletNumber;
		boolean nd = context.settings.numberFormat;
		boolean ap = context.settings.excludeComments;
		context.settings.autoNumber = false;
		context.settings.bulletNumber = false;
		context.settings.numberFormat = false;
		context.settings.excludeComments = true;
		byte autofit = pAttr.autoFit;
		if (pAttr.autoFit > 1) {
			pAttr.autoFit = 1;
		}
		
		// This second layout always sets bit 0xa + 0x12 and has unbounded width.
		basic.layout(mController, context,
				pAttr, cAttr,
				pLines, ol,
				null,
				start, end,
				pp, (short) 0,
				TextLayoutUtil.setBit(flag, 0xa + 0x12, true), Float.MAX_VALUE);
		
		cAttr.layoutWidth = 0;
		
		context.settings.bulletNumber = bulletn;
		context.settings.autoNumber = anumn;
		context.settings.numberFormat = nd;
		context.settings.excludeComments = ap;
		
		pAttr.autoFit = autofit;
		
	}
	
	public static void joinCell(ParaView ot, TableCellView2 bk,
	                                     Document2 document2,
	                                     LayoutContext context,
	                                     ParagraphAttributes pAttr, int flag,
	                                     Vector pLines, Vector ol, boolean bn) {
		// ot is parented to bk only while it is laid out, and its old parent is put back at the
		// end.
		LayoutView bv = ot.getParent();
		ot.setParent(bk);
		bk.setDirection((short) 2);
		// These bit changes affect only this local copy of flag, because the caller's int is
		// passed by value.
		flag = TextLayoutUtil.setBit(flag, 0, true);
		flag = TextLayoutUtil.setBit(flag, 1, true);
		flag = TextLayoutUtil.setBit(flag, 6, false);
		flag = TextLayoutUtil.setBit(flag, 21, true);
		flag = TextLayoutUtil.setBit(flag, 3, false);
		flag = TextLayoutUtil.setBit(flag, 8, true);
		flag = TextLayoutUtil.setBit(flag, 2, false);
		flag = TextLayoutUtil.setBit(flag, 4, true);
		flag = TextLayoutUtil.setBit(flag, 22, true);
		Element element = ot.getElement();
		AttributeStyleManager attrManage = (AttributeStyleManager) document2.getAttributeStyleManager();
		CharAttributes cAttr = new CharAttributes();
		long pp = bk.getElemEnd(document2);
		boolean selected = bn;
		if (ViewUtil.isHidden(document2, attrManage, context, pAttr, element)) {
			// A hidden paragraph stays visible only when it ends at bk's element end and bn is
			// true. Its offset is reset either way.
			selected = pp == ot.getEndOffset(document2) ? bn : false;
			ot.setHidden(!selected);
			ot.setOffset(0);
		} else {
			ot.setHidden(false);
		}
		attrManage.fillParaAttrForView(context.settings, element, cAttr);
		// The level and the keep, break and widow attributes are cleared, so the paragraph is laid
		// out without them at unbounded width.
		cAttr.level = 0;
		
		if (!context.highlightAllowed) {
			cAttr.highlightEnabled = false;
		}
		cAttr.pageBreakBefore = false;
		cAttr.keepWithNext = false;
		cAttr.keepTogether = false;
		cAttr.widowControl = false;
		
		DirectionUtil.layoutParagraph(document2, context, pAttr, cAttr, ot, pLines, ol,
				0.0f, 0.0f, Float.MAX_VALUE, Float.MAX_VALUE, pp, true, flag);
		
		cAttr.clear();
		
		ot.setParent(bv);
	}
	
	/**
	 * 按比较方式比较两个数值的整数部分。
	 */
	static boolean compare(float anl, float column, int flag) {
		// Both values are truncated toward zero before comparing, so compare(1.9f, 1.2f, 3) is
		// true and -0.5 counts as 0. An unknown flag returns false.
		switch (flag) {
			case 1:
				return (int) anl < (int) column;
			case 2:
				return (int) anl <= (int) column;
			case 3:
				return (int) anl == (int) column;
			case 4:
				return (int) anl > (int) column;
			case 5:
				return (int) anl >= (int) column;
			case 6:
				return (int) anl != (int) column;
			default:
				return false;
		}
	}
	
	/**
	 * 判断是否为特殊视图节点
	 */
	public static boolean isSpecialType(int type) {
		if (type == 4 ||
				type == 25 ||
				type == 24) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断两个边线是否具有相同的外观
	 */
	private static boolean isSameExtent(BorderLine bold, BorderLine bnew) {
		return bold != null && bnew != null &&
				bold.getWidth() == bnew.getWidth() &&
				bold.getStyle() == bnew.getStyle();
	}
	
	public static boolean hasFontOverride(FontGraphics frc, LayoutView cv) {
		boolean result = false;
		return result;
	}
	
	/**
	 * 判断视图是否为所属单元格行列表中的第一个。
	 */
	private static boolean isFirstRowCell(CellView cv, LayoutView rv) {
		int type = rv.getType();
		if (type != 3) {
			return false;
		}
		
		if (cv == null) {
			return false;
		}
		RowList rl = cv.getRows();
		if (rl == null) {
			return false;
		}
		// Identity is compared, not equality.
		return rv == rl.get(0);
	}
	
	public static boolean isElementSelected(FollowView view) {
		if (view == null) {
			return false;
		}
		
		STWord win = view.getStrategy().getWord();
		if ((view.getType() != 4
				&& view.getType() != 29) || win == null) {
			return false;
		}
		long[] set = win.getSelectionArray();
		if (set == null) {
			return false;
		}
		long start = view.getElemStart(null);
		long end = view.getElemEnd(null);
		
		// Ranges are read as start/end pairs beginning at index 2. An element counts as selected
		// only when one range fully contains it.
		for (int i = 2, size = set.length; i < size; i+=2) {
			if (set[i] <= start && end <= set[i+1]) { // 用选区覆盖到当前元素即可
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * 看一个盒子是不是空盒子。
	 */
	public static boolean isBlankNode(RootView basic, FontGraphics cFrc) {
		// A null view counts as blank. Otherwise a view is blank when it has no layout lines and
		// ViewUtil finds no content.
		boolean blank = (basic == null || basic.getLayoutInfo() == null || basic.getLayoutInfo().lineCount == 0) &&
				(!(basic instanceof LayoutView) || !ViewUtil.hasContent((LayoutView) basic));
		return blank;
	}
	
	/**
	 * 判断视图是否为单元格中最后一个长度为1的行内元素，且未被选中。
	 */
	private static boolean isSelectedInlineEnd(TableCellView2 book, LayoutView basic,
	                                           Document2 mDocument, LayoutContext context) {
		RowList rl = book.getRows();
		int size = rl.size();
		LayoutView bookCell = rl.get(size - 1);
		if (bookCell != basic) {
			return false;
		}
		
		LayoutView last = rl.get(size - 2);
		if (last == null) {
			return false;
		}
		if (last.getType() != 4) {
			return false;
		}
		
		if (basic.getElemStart(mDocument) + 1 != basic.getElemEnd(mDocument)) { // 长度为1
			return false;
		}
		
		if (!basic.isInline()) {
			return false;
		}
		
		STWord win = book.getTableStrategy().getWord();
		if (win == null) {
			return false;
		}
		
		return !ViewUtil.isSelected(win, mDocument, context, basic.getElement());
	}

	/**
	 * <p> 计算各列的宽度
	 *
	 * @param widths
	 *            数组
	 * @param model
	 *            标表格模型
	 * @return 返回计算后的宽度
	 */
	static float[] fillColumnWidths(float[] widths, TableModel model) {
		int colCount = model.getColCount();
		// The array is reused only when its length matches the column count, and every entry is
		// then overwritten.
		if (widths == null || widths.length != colCount) {
			widths = new float[colCount];
		}
		
		Arrays.fill(widths, -1);
		for (int j = 0; j < colCount; j++) {
			widths[j] = model.getColumnWidthForGrid(j);
		}
		
		return widths;
	}
	
	/**
	 * <p> 复制数组内容，目的数组为空或长度不同时新建。
	 *
	 * @param src 源数组
	 * @param dec 目的数组
	 * @return 拷贝后的目的数组
	 */
	static float[] copyFloatArray(float[] src, float[] dec) {
		// A null src returns dec unchanged.
		if (src != null) {
			int fix = src.length;
			if (dec == null || dec.length != src.length) {
				dec = new float[fix];
			}
			System.arraycopy(src, 0, dec, 0, fix);
		}
		
		return dec;
	}
	
}
