package emo.interfacekit.table;

import app.table.model.ElementContainer;
import app.table.model.MergeInfo;
import app.table.model.TableModel;
import app.table.view.node.CellView;
import app.table.view.node.LayoutStrategy;
import app.table.view.node.RowView;
import app.table.view.node.TableView;
import app.table.view.node.ViewFactory;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.TextModel;
import emo.simpletext.model.TextSegment;
import emo.table.view.FTView;
import emo.wp.layout.ParaView;

/**
 * 
 *  该类提供表格视觉结构相关的操作方法。
 */
public class TableUtils2 {

	public static TextModel documentModel = null;

	public static int baseOffset;

	/**
	 * 获取表格中高于指定高度且未隐藏的子行的最大高度。
	 * 
	 * @param table 包含多个子行的表格视觉结构。
	 * @param scale 高度下限，只统计高于该值的行。
	 * @return 最大行高
	 */
	public static float getMaxChildHeight(TableView table, float scale) {
		if (table.isWrap()) {
			return 0;
		}
		float max = 0;
		if (table != null) {
			LayoutView child = table.getChildView();
			while (child != null) {
				float h = child.getHeight();
				if ( h > scale && h > max && !((RowView) child).isRowHidden()) {
					max = Math.max(max, h);
				}
				child = child.getNextView();
			}
		}
		return max;
	}

	/**
	 * 获取文档模型事件对表格的修改类型。
	 * 
	 * @param modelEvent 指定的模型事件
	 * @param root 文档的根视觉结构
	 * @param calculate 事件类型为1或2且不涉及特殊元素时，为<code>true</code>返回-2，否则返回-1
	 * 
	 * @return 修改类型，无法确定时为-1。
	 */
	public static int getSelectionType(DocumentEvent modelEvent, RootView root, boolean calculate) {
		int type = modelEvent.getChangeType();
		if (type == 64 || type == 32) {
			return -1;
		}

		MergeInfo[] infos = modelEvent.getMergeInfos();
		if (infos == null) {
			if (isSpecialElement(modelEvent, root)) {
				if (modelEvent.getView() != null) { // choice: the event's source is the container view set on it (setView/setSheet)
					return 1;
				} else {
					long start = modelEvent.getOffset();
					TableView ft = getTableAt(root, start);
					ParaView cell = findCellAt(ft, start, false);
					if (cell != null && cell.containPosition(start, false)) {
						TableModel table = TableUtils.getTableContaining(start, modelEvent.getDocument());
						if (table != null && table.getParent() != null && table.getWrapTextType() != 0) { // choice: a table's wrap style is its model's wrap text type (LayoutInfo, key 16306), tested != 0 as ActionManager.setFTWrap does
							return 2;
						} else {
							return 0;
						}
					} else {
						return 2;
					}
				}
			}

			if (type == 1 || type == 2) {
				return calculate ? -2 : -1;
			}

			long start = modelEvent.getOffset(), end = modelEvent.getLength() + modelEvent.getOffset() - 1;

			Document2 smd = modelEvent.getDocument();
			long minStart = TableUtils.getMinStartOffset(smd, start, end);

			if (minStart != -1) {
				if (minStart <= start) {
					TableModel table = TableUtils.getTableContaining(minStart, smd);
					if (table != null) {
						if (table.getEndOffset() > end) { // 该表格完全包含当前事件范围
							if (!isCellSpanning(start, end, root, table, smd)) {
								return 3;
							} else {
								long evstart = modelEvent.getOffset(), evlen = modelEvent.getLength();
								if (modelEvent.getChangeType() == 4) {
									ElementContainer c = table.getCell(start, smd);
									if (c != null && c.isMerged()) {
										return 3;
									}
									Paragraph startPara = smd.getParagraph(evstart);
									if (startPara != null && startPara.getEndOffset(smd) > evstart + evlen - 1) { // 不横跨段落
										return 0;
									}
									if (startPara != null && startPara.getEndOffset(smd) == evstart + evlen - 1 && modelEvent.getChangeType() == 4) { // 结束处在段落尾
										return 0;
									}
									return 1;
								}
								if (modelEvent.getChangeType() != 1024 && smd.getParagraph(evstart) != smd.getParagraph(evstart + evlen)) { // 横跨段落
									return 1;
								}
								return 2;
							}
						}
						TableModel last = TableUtils.findTableAtOffset(minStart, smd);
						if (last.getEndOffset() > end) {
							return 4;
						} else {
							return 5;
						}
					}
					return -1;
				} else {
					return 5;
				}
			} else {
				return -1;
			}
		} else {
			for (int i = 0, size = infos.length; i < size; i++) {
				if (infos[i].getType() == 1024) {
					return 10;
				}
				if (infos[i].getType() == 2048) {
					return 11;
				}
			}

			return 7;
		}
	}

	/**
	 * <p>
	 * 在<code>offset1</code>到<code>offset2</code>之间查找断行位置，并将结果记录到<code>alter</code>中。
	 * 
	 * 
	 * @param doc 所操作的文档
	 * @param sp 正处理的文本片段
	 * @param alter 记录断行偏移的属性对象
	 * @param offset1 起始偏移
	 * @param offset2 结束偏移
	 * @param base 文本片段对应的基准偏移
	 * @param mode 布局模式
	 * @param measure 为<code>false</code>时直接以<code>offset2</code>作为结果
	 * 
	 * @return 断行处的偏移
	 */
	public static final long findLineBreak(Document2 doc, TextSegment sp, CharAttributes alter, long offset1, long offset2, long base, short mode, boolean measure) {
		if (measure) {
			int length = (int) (offset2 - offset1);
			char[] grid = sp.getArray();
			int index = sp.begin + (int) (offset1 - base);
			boolean found = false;

			boolean goon = false;
			int i = 0;
			// 最多检查30个字符，遇到制表符或行段结束字符时停止
			while (i < length) {
				char ch = grid[index + i];
				if (ch == '\t') {
					goon = true;
					break;
				}
				i++;
				if (isLineBreakChar(ch)) {
					found = true;
					break;
				}
				if (i >= 30) {
					break;
				}
			}

			if (alter.alignWidth > 0) {
				if (goon) {
					if (i - 1 > 0) {
						i--;
					}
				} else if (found) {
					if (i - 2 > 0) {
						i -= 2;
					}
				} else if (i < length) {
					char ch = sp.charAt(index + i);
					if (isLineBreakChar(ch)) {
						i--;
					}
				} else if (i >= length) {
					if (i - 1 > 0) {
						i--;
					}
				}
			}

			if (!goon) {
				alter.breakOffset = offset1 + i;
			}
			return offset1 + i;

		} else {
			alter.breakOffset = offset2;
		}
		return offset2;
	}

	/**
	 * <p>
	 * 根据表格模型在文档中查找与其对应的表格对象。
	 * 
	 * <p>
	 * 通常表格模型相当于表格视觉结构的数据对象。
	 * 
	 * @param model 指定的表格模型
	 * @param word 指定的文档控件
	 * @return 对应的表格对象，如果没找到，则为<code>null</code>
	 */
	public static TableView findTableView(TableModel model, STWord word) {
		TableView table = (TableView) getTableNode(word, model.getStartOffset());
		if (table != null) {
			if(model == table.getTable()) {
				return table;
			}
			return table.getStrategy().findView(model.getStartOffset(), model, word.getDocument()); // choice: getTablePart -> findView: LayoutStrategy's member (offset, table model, document) that returns the part of the table, or of a table nested in it, that holds the offset
		}
		return null;
	}

	/**
	 * 根据指定的表格行对象，由表格布局策略的工厂将表格分开。
	 * 
	 * @param row 分解点
	 * @param ft 所操作的表格
	 * @param doc 所操作文档
	 * @param con 布局上下文
	 * @param itrt 行段属性对象
	 * @param bound 传给工厂的尺寸
	 * @param type 传给工厂的类型
	 * 
	 * @return 工厂创建的表格对象，<code>row</code>为<code>null</code>或没有工厂时为<code>null</code>
	 */
	public static TableView splitTableAt(RowView row, TableView ft, Document2 doc, LayoutContext con, ParagraphAttributes itrt, float bound,
			int type) {
		if (row == null) {
			return null;
		}

		LayoutStrategy frsr = ft.getStrategy();
		ViewFactory f = frsr.getFactory();
		if (f != null) { // 工厂

			return f.createTableView(row, ft, doc, con, itrt, type, bound); // choice: createSplitTable -> createTableView: ViewFactory's one member of this form (row, table, document, layout context, paragraph attributes, int, float), declared in the first commit beside this call
		}
		return null;
	}

	/**
	 * 查找根视觉结构中指定偏移处的表格。
	 * 
	 * @param root 所操作的文档的根视觉结构
	 * @param offset 指定的偏移
	 * @return 指定的表格对象，该偏移处不是表格时为<code>null</code>
	 */
	public static TableView getTableAt(RootView root, long offset) {
		if (root == null) {
			return null;
		}

		LayoutView part = root.getViewByPosition(offset, false);
		if (part == null) {
			return null;
		}

		if (part.getType() != 4) {
			return null;
		}
		return (TableView) part;
	}

	/**
	 * 获取该视觉结构相对根视觉结构的绝对地址。
	 * 
	 * @param ele 指定的排版对象
	 * @param bounds 如果不为<code>null</code>，则函数的返回值存入该参数中
	 * @return 存放着绝对地址的Box对象
	 */
	public static ViewBounds getAbsoluteLocation(LayoutView ele, ViewBounds bounds) {
		if (ele == null) {
			return null;
		}

		if (bounds == null) {
			bounds = new ViewBounds();
		} else {
			bounds.setBounds(0, 0, 0, 0);
		}

		int type = ele.getType();
		if (type == 8 || type == 16 || type == 14) {
			return bounds;
		}

		float x = ele.getX(), y = ele.getY();

		bounds.x = x;
		bounds.y = y;

		for (ele = ele.getParent(); ele != null; ele = ele.getParent()) {
			type = ele.getType();
			if (type != 8 && type != 16 && type != 14) {
				bounds.x += ele.getX();
				bounds.y += ele.getY();
			} else {
				break;
			}
		}
		return bounds;
	}

	/**
	 * <p>
	 * 查找<code>offset</code>指定的偏移处对应的表格视觉结构。
	 * 
	 * <p>
	 * 如果表格的布局策略能找到该偏移处的表格分区视觉结构，则返回该分区，否则返回表格本身。
	 * 
	 * @param word 指定的视图显示方式对象
	 * @param offset 指定的文档中对应的偏移
	 * @return 指定的表格的视觉结构
	 */
	public static LayoutView getTablePartView(STWord word, long offset) {
		LayoutView ele = getTableNode(word, offset);
		if (ele == null) {
			return null;
		}

		LayoutView em = ((TableView) ele).getStrategy().locateView((TableView) ele, offset, false); // choice: the twin FTControlUtil.getInnerFTView finds the table part at an offset with locateView
		if (em != null) {
			return em;
		}
		return ele;
	}

	/**
	 * 获取给定文档偏移处的根视觉结构的下一级子结构。
	 * 
	 * @param word 指定的文档字处理对象
	 * @param offset 指定的文档偏移
	 * @param before 传给根视觉结构的查找标志
	 * @return 下一级可显示的视觉结构
	 */
	private static final LayoutView getRootChildAt(STWord word, long offset, boolean before) {
		LayoutView par = word.getUI().getLayout().getChildView();
		if (par instanceof RootView) {
			return ((RootView) par).getViewByPosition(offset, before);
		}
		return null;
	}

	/**
	 * <p>
	 * 查找指定偏移处的视觉结构对象。
	 *
	 * <p>
	 * 在<code>ele</code>及其后续分区的子结构中查找包含该偏移的第一个视觉结构，如果没有找到，则返回<code>null</code>。<br>
	 * <br>
	 * 注意，调用者需细心判断返回值的类型以及该视觉结构内容的偏移范围。
	 *
	 * @param ele 指定的视觉结构
	 * @param offset 指定的文档实际偏移
	 * @return 指定偏移处的可显示的第一视觉结构。
	 */
	public static LayoutView findViewAt(FTView ele, long offset) {
		for (LayoutView em = ele; em != null; em = em.getNextFrag()) {
			LayoutView em0 = em.getChildView();
			while (em0 != null) {
				if (em0.containPosition(offset, false)) {
					return em0;
				}
				em0 = em0.getNextView();
			}
		}
		return null;
	}

	/**
	 * <p>
	 * 从<code>ele</code>的子结构中逐层查找包含指定偏移、类型为3、24或25的段落视觉结构。
	 * 
	 * <p>
	 * <b>注意：</b> 程序不检查<code>offset</code>的有效性。
	 * 
	 * @param ele 所查找的视觉结构
	 * @param offset 指定的文档偏移
	 * @param before 是否查找前一个
	 * @return 找到的视觉结构，<code>ele</code>为<code>null</code>或已失效，或没有找到时为<code>null</code>。
	 */
	public static ParaView findCellAt(LayoutView ele, long offset, boolean before) {
		if (ele == null || ele.isInvalidate()) {
			return null;
		}

		LayoutView em = ele;
		em = em.getChildView();
		while (em != null) {
			boolean can = em.containPosition(offset, before);
			if (can && (em.getType() == 3
					|| em.getType() == 24 || em.getType() == 25)) {
				break;
			}
			if (can) {
				em = em.getChildView();
			} else {
				em = em.getNextView();
			}
		}
		return (ParaView) em;
	}

	/**
	 * <p>
	 * 从<code>ele</code>的子结构中逐层查找包含指定偏移、类型为3、24或25的段落视觉结构。
	 * 
	 * <p>
	 * 与{@link #findCellAt(LayoutView,long,boolean)}相同，但<code>ele</code>不能为<code>null</code>。
	 * 
	 * <p>
	 * <b>注意：</b> 程序不检查<code>offset</code>的有效性。
	 * 
	 * @param ele 所查找的表格视觉结构
	 * @param offset 指定的文档偏移
	 * @param before 是否查找前一个
	 * @return 找到的视觉结构，<code>ele</code>已失效或没有找到时为<code>null</code>。
	 */
	public static ParaView findCellInView(FTView ele, long offset, boolean before) {
		if (!ele.isInvalidate()) {

			LayoutView em = ele;
			em = em.getChildView();

			while (em != null) {
				boolean can = em.containPosition(offset, before);
				if (can && (em.getType() == 3
						|| em.getType() == 24 || em.getType() == 25)) {
					break;
				}
				if (can) {
					em = em.getChildView();
				} else {
					em = em.getNextView();
				}
			}

			return (ParaView) em;

		}
		return null;
	}

	/**
	 * 布置指定的表格视觉结构在目标文档布局区域中的位置。
	 * 
	 * @param ft 需要布置的表格视觉结构
	 * @param align 表格的对齐方式
	 * @param width 表格所在文档视觉结构的宽度
	 */
	public static void layoutTable(TableView ft, int align, float width) {
		float span;
		switch (align) {
		case 1:
			span = (width - ft.getWidth()) / 2;
			break;

		case 2:
			span = width + ft.getTableLeftSpan() + ft.getStrategy().getRightSpan() - ft.getWidth(); // choice: the right margin span of the strategy, as the twin FTView.getTableX (align 2) adds strategy.getRightSpan()
			if (ft.getTableDirection() == 1) {
				span -= ft.getLeftIndent();
			}
			break;
		default:
			span = 0 - ft.getTableLeftSpan();
			if (ft.getTableDirection() == 0) {
				span += ft.getLeftIndent();
			}
			break;
		}

		float left = span - ft.getLayoutLocation((byte) 0);

		float right = ft.getLayoutSpan((byte) 0) - left - ft.getWidth();
		ft.setX(span);
		ft.setLeftInset(left);
		ft.setRightInset(right);
	}

	/**
	 * 返回指定的字符是否是行段结束字符。
	 * 
	 * @param ch 指定的字符
	 * @return <code>true</code> 行段结束字符，<code>false</code>不是。
	 */
	public static boolean isLineBreakChar(char ch) {
		return (ch == 15 || ch == '\f' || ch == '\n' || ch == '\013' || ch == '\r' || ch == 14 || ch == '\u0002') || ch == '\u0002' || ch == '\b'
				|| ch == '\t';
	}

	/**
	 * 判断由(rx, ry, rw, rh)定义的矩形是否位于由(tx, ty, tw, th)定义的目标矩形之内。
	 * 
	 * @param tx 目标矩形的起始横坐标
	 * @param ty 目标矩形的起始纵坐标
	 * @param tw 目标矩形的宽度
	 * @param th 目标矩形的高度
	 * @param rx 参与计算的矩形的起始横坐标
	 * @param ry 参与计算的矩形的起始纵坐标
	 * @param rw 参与计算的矩形的宽度
	 * @param rh 参与计算的矩形的高度
	 * 
	 * @return <code>true</code> 在目标矩形之内，<code>false</code>不在。
	 */
	public static boolean intersects(float tx, float ty, float tw, float th, float rx, float ry, float rw, float rh) {
		if (rw < 0f || rh < 0f || tw < 0f || th < 0f) { // 有不合法的矩形
			return false;
		}
		if (rx < tx || ry < ty) {
			return false;
		}
		rw += rx;
		tw += tx;

		if (rw <= rx) {
			if (tw >= tx || rw > tw) {
				return false;
			}
		} else if (tw >= tx && rw > tw) {
			return false;
		}

		rh += ry;
		th += ty;
		if (rh <= ry) {
			if (th >= ty || rh > th) {
				return false;
			}
		} else if (th >= ty && rh > th) {
			return false;
		}
		return true;
	}

	/**
	 * 指定的偏移范围是否在单元格之中。<br>
	 * <br>
	 * 起始和结束偏移相同时，只要起始偏移处存在单元格即返回<code>true</code>；否则要求该单元格的结束位置大于<code>end</code>。
	 * 
	 * @param start 起始偏移
	 * @param end 结束偏移
	 * @param root 文档段落视觉结构
	 * @param table 目标表格
	 * @param doc 表格所在文档
	 * @return <code>true</code> 覆盖，<code>false</code> 不覆盖。
	 * 
	 */
	public static boolean isCellSpanning(long start, long end, RootView root, TableModel table, Document2 doc) {
		LayoutView para = root.getViewAt(ElementFactory.getParaRowOffset(doc, start), start); // choice: the area view at the paragraph index, as WordCounter.countLinesInRange does (getViewAt(doc.getParagraphIndex0(..), ..), getParagraphIndex0 = getParaRowOffset)
		if (para != null && para.getType() == 4) {
			TableView ft = (TableView) para;
			if (ft != null && !ft.isDispose()) {
				TableView part = ft.getStrategy().findView(start, table, doc); // choice: getTablePart -> findView: LayoutStrategy's member (offset, table model, document) that returns the part of the table, or of a table nested in it, that holds the offset
				if (part != null && !part.isDispose()) {
					CellView is = part.getStrategy().getCellAt(start);
					if (is == null) {
						return false;
					}
					if (start == end && is != null) {
						return true;
					}
					if (is.getElemEnd(null) > end) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 返回指定的表格是否锁定。
	 * @param ft 指定的表格
	 * @return <code>true</code> 锁定，<code>false</code>不是或表格为<code>null</code>。
	 */
	public static boolean isTableLocked(TableView ft) {
		return ft != null && ft.getStrategy().isLocked();
	}

	/**
	 * 返回事件是否是对特殊段落元素（类型10000）的类型1或2的修改。
	 */
	public static boolean isSpecialElement(DocumentEvent modelEvent, RootView root) {
		Object obj = modelEvent.getAttribute(3);
		if (obj != null) {
			return false;
		}

		Paragraph[] els = modelEvent.getElements();
		boolean b1 = ((els == null || els[0].getElementType() != 10000));
		if (b1) {
			return false;
		}

		int type = modelEvent.getChangeType();
		return type == 1 || type == 2;
	}

	/**
	 * 返回指定的根布局视觉对象中是否可能容纳表格视觉对象。为<code>null</code>时返回<code>true</code>。
	 * 
	 * @param root 指定的根布局视觉对象
	 * @return <code>true</code> 可能容纳有表格视觉对象，<code>false</code>不可能。
	 */
	public static final boolean isTableContainer(RootView root) {
		if (root != null) {
			int type = root.getType();
			return type != 14 && type != 16;
		}
		return true;
	}

	/**
	 * 获取指定的布局视图对象是否是空的。
	 * 
	 * @param ele 指定的视图对象窗口
	 * @return 总是<code>false</code>。
	 */
	public static boolean isEmptyNode(LayoutView ele) {
		ele.getType();
		return false;
	}

	/**
	 * 获得指定的表格的所有子行在该表格中显示的高度。
	 * 
	 * @param ft 所操作的表格
	 * @param temp 临时存储空间，它不一定会被此方法使用，它用于提高效率，防止频繁创建对象
	 * @return 各子行的高度
	 */
	public static float[] getChildHeights(TableView ft, float[] temp) {
		int count = ft.getChildCount();
		LayoutStrategy strategy = ft.getStrategy();
		float[] actualHeight = temp;
		if (actualHeight == null || actualHeight.length != count) {

			actualHeight = new float[count];
		}

		RowView row;
		for (int i = 0; i < count; i++) {
			row = strategy.getRowAt(i);
			actualHeight[i] = row.getHeight();
		}
		return actualHeight;
	}

	/**
	 * 由表格的布局策略获得各子行的高度。
	 * 
	 * @param rheight 传给布局策略的高度数组
	 * @param ft 所操作的表格
	 * @return 各子行的高度，表格为<code>null</code>时为<code>null</code>
	 */
	public static float[] adjustHeights(float[] rheight, TableView ft) {
		if (ft != null) {
			return ft.getStrategy().adjust(rheight);
		} else {
			return null;
		}
	}

	/**
	 * 获得指定表格视图对应的表格的高度。
	 * 
	 * @param ft 指定的表视图
	 * @return 表格视图的高度，表格为<code>null</code>或已释放时为0。
	 */
	public static float getTableHeight(TableView ft) {
		float h = 0f;
		if (ft != null && !ft.isDispose()) {
			LayoutStrategy str = ft.getStrategy();
			if (str.getSizeMode() == 1) {
				if (str.isSplit()) {
					h = str.getAdjustedPartSpan();
				} else {
					h = str.getAdjustedSpan(true, (byte) 0);
				}
			} else
				if (str.isSplit()) {
					h = str.getPreferredPartSpan();
				} else {
					h = str.getPreferredSpan(true, (byte) 0);
				}
		}
		return h;
	}

	/**
	 * 返回包含指定偏移的单元格。如果给定对象不是表格视觉结构或偏移不在任何单元格视觉结构对应的范围内，则返回<code>null</code>。
	 * 
	 * @param part
	 *            表格视觉结构
	 * @param offset
	 *            指定的文档偏移
	 * @param before
	 *            如果<code>offset</code>对应范围位于两个单元格或更多单元格视觉结构的交界处，
	 *            是获取前面还是后面的单元格，<code>true</code>为获取前一个，后者则为<code>false</code>。
	 * @return 包含指定偏移的单元格视觉结构
	 */
	public static CellView findCell(LayoutView part, long offset, boolean before) {
		CellView cell = null;
		if (part != null && part.getType() == 4) {
			LayoutView line = part.getChildView();
			while (line != null) {
				if (((RowView) line).containPosition(offset, before)) {
					LayoutView icell = line.getChildView();
					while (icell != null) {
						if (icell.containPosition(offset, before)) {
							return (CellView) icell;
						}
						icell = icell.getNextView();
					}
					break;
				}
				line = line.getNextView();
			}
		}
		return cell;
	}

	/**
	 * <p>
	 * 查找指定偏移处的表格对象。
	 * 
	 * <p>
	 * 查找根结构下包含偏移<code>offset</code>的子结构，若该子结构类型为66，则取其包含该偏移的子结构。<br>
	 * <br>
	 * 与{@link #getTableAt(RootView,long)}的区别在于，该方法从文档控件中获取根视觉结构。
	 * 
	 * @param word 所操作的文档
	 * @param offset 指定的文档偏移，该方法自动获取该偏移处对应的表格视觉结构对象
	 * @return 指定偏移处的表格对象
	 */
	public static LayoutView getTableNode(STWord word, long offset) {
		LayoutView ele = getRootChildAt(word, offset, false);
		if (ele != null && ele.getType() == 66) {
			ele = ele.getChildView(offset, false);
		}
		if (ele == null || ele.getType() != 4) {
			return null;
		}
		return ele;
	}


	/**
	 * 获得指定的表格的宽度。
	 * 
	 * @param ft 指定的的表格
	 * @return 显示的宽度，表格为<code>null</code>或已释放时为0。
	 */
	public static float getTableWidth(TableView ft) {
		float w = 0;
		if (ft != null && !ft.isDispose()) {
			LayoutStrategy str = ft.getStrategy();
			if (str.getSizeMode() == 0) {

				w = str.getAdjustedSpan(true, (byte) 0);
			} else {
				w = str.getPreferredSpan(true, (byte) 0);
			}
		}
		return w;

	}

	/**
	 * 返回包含指定偏移的单元格中，包含该偏移的段落的起始文档偏移。
	 * 
	 * @param word 所操作的文档
	 * @param offset 指定的的文档偏移
	 * @return 段落的起始文档偏移，没有找到时为-1
	 */
	public static long getTextStartOffset(STWord word, long offset) {
		LayoutView part = getTablePartView(word, offset);
		if (part == null) {
			return -1;
		}
		ParaView cell = findCellAt(part, offset, false);
		LayoutView line = cell.getChildView();
		while (line != null) {
			if (line.containPosition(offset, false) && line.getType() == 1) {

				return line.getStartOffset(word.getDocument());
			}
			line = line.getNextView();
		}
		return -1;
	}

	/**
	 * 获取由指定偏移所在的单元格的位置和大小。
	 * 
	 * @param word 所操作的文档
	 * @param offset 指定的文档偏移
	 * @return 单元格对应的绝对位置，其中<code>x</code> 存放单元格的起始X坐标，<code>y</code>
	 *         存放单元格的起始Y坐标， <code>width</code> 存放单元格的宽，<code>height</code>
	 *         存放单元格的高，
	 */
	public static ViewBounds getCellBounds(STWord word, long offset) {
		if (word == null) {
			return null;
		}
		TableView ft = (TableView) getTablePartView(word, offset);
		if (ft == null) {
			return null;
		}
		CellView cell = findCell(ft, offset, false);
		if (cell != null) {
			ViewBounds bt = getAbsoluteLocation(cell, new ViewBounds());
			if (bt == null) {
				return null;
			}
			ViewBounds pt = ViewBounds.obtain();
			pt = cell.getContentBounds(pt, word.getZoom());
			bt.setBounds(bt.getX() + pt.x, bt.getY() + pt.y, pt.width, pt.height);
			if (pt != null) {
				pt.recycle();
			}
			return bt;
		}
		return null;
	}

	/** Same as getSelectionType: the kind of table change of the event, -1 when none. */
	public static int a(DocumentEvent modelEvent, RootView root, boolean calculate) {
		return getSelectionType(modelEvent, root, calculate);
	}

	/** Same as layoutTable: places the table by its alignment in the given width. */
	public static void a(TableView ft, int align, float width) {
		layoutTable(ft, align, width);
	}

	/**
	 * The widths of the columns of the table: those of the cells of its first row.
	 *
	 * @param temp room that is used when it has the right length, as in getChildHeights
	 * @param ft the table
	 * @return the column widths, an empty array for a table without rows
	 */
	public static float[] getColumnWidths(float[] temp, TableView ft) {
		if (ft == null || ft.getChildCount() == 0) {
			return new float[0];
		}
		RowView row = ft.getStrategy().getRowAt(0);
		int count = 0;
		for (LayoutView cell = row.getChildView(); cell != null; cell = cell.getNextView()) {
			count++;
		}
		float[] widths = temp;
		if (widths == null || widths.length != count) {
			widths = new float[count];
		}
		int i = 0;
		for (LayoutView cell = row.getChildView(); cell != null; cell = cell.getNextView()) {
			widths[i++] = cell.getWidth();
		}
		return widths;
	}
}
