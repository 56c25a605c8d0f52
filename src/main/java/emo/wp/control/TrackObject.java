/*
 * Turns editor commands into changes on an STWord editor: underline, zoom, write-state toggles and
 * deletes. barUnderLine builds an attribute set, applies it with setLeafAttributes, records an
 * undo label, and ends the action inside an AttrApplier begin/end pair. With no selection it edits
 * the editor's input attribute set in place; otherwise it uses a fresh set. barZoom turns typed
 * text into a percent string, saves the old zoom, caret visibility and the on-screen paragraph
 * view, then sets the zoom and relays out. changeWriteState dispatches on the editor's write flag,
 * and both public delete overloads forward to the abstract five-argument delete.
 */
package emo.wp.control;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.WordViewUtil;

import com.android.a.a.ae;
import com.android.a.a.g;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.table.model.TableModel;
import emo.interfacekit.table.TableUtils;
import emo.resource.label.CommandLabels;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.wp.funcs.list.BNUtility;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.ViewUtil;
import app.wp.control.EWord;
import app.wp.control.WordControlAdapter;

public abstract class TrackObject extends WordControlAdapter {

	// Written in ActionManager, which extends this class.
	protected abstract void delete(STWord comp, long[] selectRanges, boolean isSetUndoFlag, boolean isFuncDeal, boolean isCombineNote);

	public abstract void setStrike(STWord word, boolean strike);

	/**
	 * 下划线操作
	 *
	 * @param word
	 * @param type
	 *            下划线类型，为-1表示不添加下划线
	 * @param c
	 *            下划线颜色
	 * @param flag
	 *            标识：为1时只设置类型，为2时设置下划线颜色
	 * @param isCtrlAvailable
	 *            是否考虑Ctrl键
	 * @param isControlDown
	 *            Ctrl键是否按下
	 */
	public void barUnderLine(STWord word, int type, g c, int flag, boolean isCtrlAvailable,
			boolean isControlDown) {
		word.initActiveCompoundEdit();
		// The editor's compound edit is started first; if actionBegin refuses, the method returns
		// and nothing is changed.
		if (!actionBegin(word, 1023)) {
			return;
		}

		long[] selectionArray = word.getSelectionArray();
		Document2 doc = word.getDocument();
		STAttrStyleManager attrStyle = doc.getAttributeStyleManager();

		SimpleAttributeSet sas = null;

		if (selectionArray == null) { // 选区为空
			sas = (SimpleAttributeSet) (word.getInputAttributes());
			if (flag == 1) { // 底纹
				attrStyle.setUnderlineType(sas, type);
			} else if (flag == 2 || (type == -1 && isCtrlAvailable)) { // 下划线色
				if (attrStyle.getUnderlineType(sas) == 0) {
					attrStyle.setUnderlineType(sas, 2);
				}
				attrStyle.setUnderlineColor(sas, c);
			}else {
				// A repeated type toggles it off: if type 3 is already set and 3 is requested
				// again, the type becomes 0; otherwise the type and color are both set.
				if (attrStyle.getUnderlineType(sas) != 0
						&& attrStyle.getUnderlineType(sas) == type) {
					// 底纹去掉
					attrStyle.setUnderlineType(sas, 0);
				} else {
					// 添加样式
					attrStyle.setUnderlineType(sas, type);
					attrStyle.setUnderlineColor(sas, c);
				}
			}
		} else { // 选区不为空
			sas = new SimpleAttributeSet();
			if (flag == 1) { // 底纹
				attrStyle.setUnderlineType(sas, type);
			} else if (flag == 2 || (type == -1 && isCtrlAvailable)) { // 下划线色，按住ctrl键，去掉底纹
				boolean removeLine = false;
				// Element 0 holds the range count and range i spans indices 2i and 2i+1, so {2, x,
				// x, 10, 20, 30, 40} gives ranges 10–20 and 30–40.
				for (int i = 1; i <= selectionArray[0]; i++) {
					long start = selectionArray[i * 2], end = selectionArray[i * 2 + 1];
					Paragraph p = doc.getLeaf(start);
					Paragraph pe = doc.getParagraph(start);
					// Walks leaf by leaf through getLeafEndOffset until the range end, stopping at
					// the first leaf whose underline type, resolved from leaf and paragraph
					// attributes, is nonzero.
					while (p != null && pe != null) {
						// 有一段有底纹，就去掉底色
						if (attrStyle.getUnderlineType(p.getAttributes(), pe.getAttributes()) != 0) {
							removeLine = true;
							break;
						}
						start = doc.getLeafEndOffset(start);
						if (start >= end) {
							break;
						}
						p = doc.getLeaf(start);
						pe = doc.getParagraph(start);
					}
					if (removeLine) {
						break;
					}
				}
				// Only when no scanned leaf was underlined does the set carry type 2; otherwise it
				// carries just the color, so existing types stay.
				if (!removeLine) {
					attrStyle.setUnderlineType(sas, 2);
				}
				attrStyle.setUnderlineColor(sas, c);
			}else {
				boolean removeBk = false;
				// removeBk is true only when Ctrl is down and the text at the selection start is
				// underlined; the else branch always yields false.
				if (isControlDown) {
					long start = word.getSelectionStart();
					Paragraph p = doc.getLeaf(start);
					Paragraph pe = doc.getParagraph(start);
					removeBk = attrStyle.getUnderlineType(p.getAttributes(), pe.getAttributes()) != 0;
				} else {
					removeBk = isControlDown;
				}
				// 按住ctrl键，去掉底纹
				if (removeBk || type == -1) {
					attrStyle.setUnderlineType(sas, 0);
				} else {
					// 添加样式
					attrStyle.setUnderlineType(sas, type);
					attrStyle.setUnderlineColor(sas, c);
				}
			}
		}

		setLeafAttributes(word, selectionArray, sas, false);
		// flag 2 records the underline-color label; every other flag records the font-underline
		// label.
		word.fireUndoableEditUpdate(
				flag == 2 ? CommandLabels.UNDERLINE_COLOR : CommandLabels.FONT_UNDERLINE);

		AttrApplier.beginApply(word);
		actionEnd(word, selectionArray != null ? 15 : 4);
		AttrApplier.endApply(word);
	}

	/**
	 * 缩放功能
	 *
	 * @param zoomContent
	 *            缩放的内容
	 */
	public void barZoom(STWord word, String zoomContent) {
		// Text without a percent sign is read as a number and rounded, so "87.6" becomes "88%";
		// text that fails to parse is passed on unchanged.
		if (zoomContent.indexOf("%") == -1) { // 名称框中输入的字符串转换处理
			try {
				float f = Float.parseFloat(zoomContent);
				zoomContent = Math.round(f) + "%";
			} catch (Exception e) {
			}
		}
		// The old zoom and caret visibility are taken before the zoom changes, because relayout
		// needs both.
		double oldZoom = word.getZoom();
		ae cr = word.getUI().modelToView(word.getCaret().getDot(), word.getCaret().getBias());
		boolean isCaretInVisibleRect = false;
		if(cr!=null)
		isCaretInVisibleRect = word.getVisibleRect().f(cr.a, cr.b);
		short value = ContentTypeUtil.getManager().parseString(word, zoomContent, new ZoomData2());
		ParagraphView pv = null;
		// Only parsed values from 10 to 500 are applied, but layout, relayout and actionEnd still
		// run for other values.
		if (value >= 10 && value <= 500) {
			// 记录当前屏幕所在处
			pv = ViewUtil.findViewAt(word, word.getVisibleRect().a / word.getZoom(), (word.getVisibleRect().b + 20) / word.getZoom());
			ContentTypeUtil.getManager().setZoomData(word, zoomContent, true);
		}
		ContentTypeUtil.getScrollPane(word).requestLayout();
		WordViewUtil.relayout(word, (float)oldZoom, isCaretInVisibleRect, pv);
		actionEnd(word, 4);
		word.onScrollBy(0, 0, 0);
	}

	@Override
	public void barZoomOrder(STWord word, int flag) {
		String zoomContent = null;
		if (flag == 1) { // 100%
			zoomContent = "100%";
		} else if (flag == 2) {// 整页
			zoomContent = "整页";
		} else if (flag == 3) {// 双页
			zoomContent = "双页";
		} else if (flag == 4) {// 页面宽度
			zoomContent = "页面宽度";
		} else {
			return;
		}
		barZoom(word, zoomContent);
	}

	/**
	 * 判断右键菜单是否加入【编号重新开始】
	 *
	 * @return 有编号格式，且选区不同时落在两个不同的表格中
	 */
	public boolean canAddNumberRestartMenu(STWord editor) {
		long beginPos = editor.getSelectionStart();
		long endPos = editor.getSelectionEnd();
		TableModel beginTable = TableUtils.getTableContaining(beginPos, editor.getDocument());
		// The end table is looked up at endPos - 1 so that the last selected character decides it;
		// a collapsed selection reuses the begin table.
		TableModel endTable = beginPos == endPos ? beginTable
						: TableUtils.getTableContaining(endPos - 1, editor.getDocument());
		boolean nonTable = (beginTable == null || endTable == null || beginTable == endTable);
		int value = BNUtility.getRightMenuRestartListType(editor);
		boolean able = (value == 2 || value == 3);
		return able && nonTable;
	}

	public void changeWriteState(EWord editor) {
		// State 3 passes type -1 with flag 0 and Ctrl off, so with a selection the type == -1 test
		// sets underline type 0; states outside 0–5 do nothing.
		int state = editor.getWriteFlag();
		if (state == 0) { // 标亮
			barHighLight(editor, new g(editor.getHightColor()), false);
		} else if (state == 1) { // 去除标亮
			barHighLight(editor, null, false);
		} else if (state == 2) {// 下划线
			barUnderLine(editor, editor.getUnderlineType(), new g(editor.getHightColor()), 0, false, false);
		} else if (state == 3) {
			barUnderLine(editor, -1, new g(editor.getHightColor()), 0, false, false);
		} else if (state == 4) {
			setStrike(editor, true);
		}else if(state == 5){
			setStrike(editor, false);
		}

	}

	@Override
	public void changeListLevel(STWord editor, long[] sel, byte type) {

	}

	public void degradeStyle4MapPan(STWord editor) {

	}

	public void delectInkMarksByMarkID(STWord editor, String ID) {

	}

	public void delectInkMarksByUserName(STWord editor, String userName) {

	}

	/**
	 * 删除功能，sel为word控件中的选区
	 */
	@Override
	public void delete(STWord word, long[] sel) {
		// Forwards with isSetUndoFlag true, isFuncDeal false and isCombineNote true.
		delete(word, sel, true, false, true);
	}

	/**
	 * 删除功能,sel为选区
	 */
	@Override
	public void delete(STWord word, long[] sel, boolean isSTORE) {
		// isSTORE becomes isSetUndoFlag, and isCombineNote is false here, unlike the two-argument
		// overload.
		delete(word, sel, isSTORE, false, false);
	}


}
