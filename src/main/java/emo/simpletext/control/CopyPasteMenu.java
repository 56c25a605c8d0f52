/*
 * Builds, places and handles a floating menu of editing commands for a text editing view:
 * selection, cut, copy, paste, format painter, highlight, table rows, columns and cells, sorting,
 * hyperlinks and comments. A touch gesture reaches onMotionAction, which stores the touch event
 * and the wanted menu type on the shared dialog and flags it to be shown. The next onUp reads that
 * type, lets showMenu add the buttons for it, and places the dialog over the selection, using
 * either the rectangles the highlighter drew or the layout bounds of the selection's first and
 * last offsets. A tap on a button comes back to onClick, which closes the menu and runs the
 * matching command; it tells buttons apart only by identity with the fields set while the menu was
 * built. showTableMenu and showAddressConvertPopup are separate entry points, for a sheet's cell
 * selection and for a popup about a FormulaRef.
 */
package emo.simpletext.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.NumberPicker;

import com.android.a.a.ae;
import com.syrotro.office.base.R;
import com.syrotro.ui.cmcc.CopyPasteDialog;

import app.doors.CellRange;
import emo.editor.control.EditorController;
import emo.interfacekit.table.FTControlUtil;
import emo.interfacekit.table.TableUtils;
import emo.interfacekit.table.TableUtils2;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import app.table.model.ElementContainer;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import app.table.action.TextEditor;
import app.table.action.TouchHandler;
import emo.doc.model.Paragraph;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.LayoutView;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.main.MainApp;
import emo.main.MainTool;
import emo.main.ProgressDialogUtil;
import emo.main.YozoApplication;
import emo.pg.clipboard.PresentationClipboard;
import emo.pg.model.PresentationModel;
import emo.pg.ptext.PModelUtil;
import emo.pg.ptext.PUtilities;
import emo.pg.undo.WordCaretEdit;
import emo.presentation.view.PresentationView;
import emo.presentation.view.SlideView;
import emo.simpletext.layout.BaseElement;
import emo.simpletext.layout.LineView;
import emo.simpletext.table.TableHelper;
import emo.ss.beans.formulabar.AddressConvert;
import emo.ss.celleditor.CellTextLayout;
import emo.ss.h.edit.SheetEditWord;
import emo.ss.embed.SheetView;
import emo.ss.model.paste.AutoShapeDefaults;
import emo.ss.model.paste.CellClipboard;
import emo.style.FormulaRef;
import emo.table.control.TableHandleController;
import app.wp.control.ActionManager;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.EWord;
import app.wp.control.ProtectionUtil;
import app.wp.control.SelectionHighlighter;
import app.wp.control.TextObject;
import app.wp.control.WPLayoutControl;
import app.wp.control.WPTouchController;
import emo.wp.funcs.hyperlink.HyperlinkHandler;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WPDocument;

/**
 * One instance is both the touch handler that opens the menu and the click listener of every
 * button it adds, so the button fields set in showMenu are what onClick later compares against.
 */
public class CopyPasteMenu implements View.OnClickListener, TouchHandler {
	/**
	 * Replaced by a fresh instance each time showMenu or showTableMenu runs; between
	 * onMotionAction and onUp it carries the requested menu type and the needs-show flag.
	 */
	protected CopyPasteDialog dialog;
	/**
	 * Set once by the constructor and set to null by onCancel; the other methods read it without a
	 * null check, so they are meant to run only before onCancel.
	 */
	protected STWord wordView;
	/**
	 * Stored by onMotionAction and replayed by the select-word and select-all actions and by the
	 * hyperlink check in onUp; it is null when the sort menu is opened from onClick.
	 */
	protected MotionEvent lastTouchEvent;
	/**
	 * Each button field keeps the View from the last menu that added it; onClick matches the
	 * clicked view against these fields with ==, so a button's field must be set when that button
	 * is added.
	 */
	private View selectTextButton;//选择文字按钮
	private View selectWordButton;//选择单词按钮
	private View cutButton;//剪切
	private View copyButton;//复制
	private View pasteButton;//粘贴
	private View clearButton;//清除按钮
	private View highlightButton;//高亮按钮
	private View selectAllButton;//全选按钮
	private View deleteButton;//删除按钮
	/**
	 * 清除表格，选择，编辑，粘贴，
	 */
	public static int MENU_CLEAR = 1;
	/**
	 * These codes are given to onMotionAction and stored with dialog.setType. showMenu also
	 * handles the literal types 7 to 12 and MENU_SORT (6), so a new code has to stay clear of
	 * those values.
	 */
	public static int MENU_SELECT = 2;
	public static int MENU_EDIT = 3;
	public static int MENU_PASTE = 5;
	private View shareButton;//分享按钮
	private View lineChangeButton;//转行按钮
	private View hyperlinkOpenButton;//打开按钮
	private View hyperlinkEditButton;//编辑按钮
	private View hyperlinkDeleteButton;//删除按钮
	private View ruleBarButton;
	private View keyboardButton;
	private View commentsButton;//批注按钮
	private View inputMethodButton;
	private View brushButton;//刷子按钮
	private View brushCopyButton;//刷子复制按钮
	/**
	 * Computed once in the constructor; it decides whether the selection menu gets the highlight
	 * button, and it moves several buttons to the middle position.
	 */
	protected boolean isTableComponent;//是否表格
	/**
	 * Cached from the view at construction; showMenu passes it to the paste-content check, so
	 * paste only appears when there is clipboard content for this component type.
	 */
	protected int componentType;
	private View insertRowAboveButton;//上方插入行按钮
	private View insertRowBelowButton;//下方插入行按钮
	private View insertColumnLeftButton;//左侧插入列按钮
	private View insertColumnRightButton;//右侧插入列按钮
	private View removeRowButton;//删除行按钮
	private View removeColumnButton;//删除列按钮
	private View mergeCellsButton;//合并单元格按钮
	private View splitCellsButton;//拆分单元格按钮
	private View sortMenuButton;//排序按钮
	private View sortAscButton;//升序按钮
	private View sortDescButton;//降序按钮
	private View functionButton;//函数按钮
	private View columnInsertButton;//插入列按钮
	private View rowInsertButton;//插入行按钮
	private View rowDeleteButton;//删除行按钮
	private View columnDeleteButton;//删除列按钮
	private View deleteTableButton;//删除表格按钮
	/**
	 * Used only inside this class: the sort button reopens the menu with this type through
	 * onMotionAction.
	 */
	private static int MENU_SORT = 6;

	public CopyPasteMenu(STWord wordView) {
		this.wordView = wordView;
		// Read once here, so later changes to the view's component type do not reach this menu.
		componentType = wordView.getComponentType();

		isTableComponent = ControlUtil.isTableOrWPPop(componentType); // choice: table components are the table and frame texts, 15 to 18

	}

	/**
	 * Used for sheet cell editors in place of the clear and select menus. It adds select all
	 * first, then cut and copy when allowed, then paste when there is clip content, and line break
	 * last.
	 */
	private void showSimpleMenu(boolean hasPaste) {
		selectAllButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_selectall) ,-1,1);
		selectAllButton.setOnClickListener(this);
		if(YozoApplication.getInstance().canAddCopyAndCut()){
			cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut),-1, 2);
			cutButton.setOnClickListener(this);
			copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
			copyButton.setOnClickListener(this);
		}
		if(hasPaste) {
			pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
			pasteButton.setOnClickListener(this);
		}
		lineChangeButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_changeLine) ,-1,3);
		lineChangeButton.setOnClickListener(this);
	}
	/**
	 * Decides whether sort is offered for the current selection; its result only changes the
	 * position argument of the last buttons in the table menus. When the selection lies in one
	 * table, the table is taken at the first range offset, or as the table spanning the first and
	 * last offsets when a selection array exists. It counts as a table only if a visible table
	 * view exists for that same model. In multi-select mode outside one table, the spanning table
	 * is looked up but isTable stays false, and FTControlUtil.canSort gives the final answer.
	 */
	private boolean canSortSelection(STWord wordView) {
		TableView tableView = null;
		TableModel table = null;
		boolean isTable = FTControlUtil.isInSameTable(wordView);
		// Computed on both paths but only read in the same-table branch.
		long[] pos = FTControlUtil.getSuitedRange(wordView);
		if (isTable) {
			if(wordView.getSelectionArray() == null) {
				table = TableUtils.findTableAtOffset(pos[0], wordView.getDocument());
			} else {
				table = FTControlUtil.getCorrectTable(wordView.getDocument(), pos[0],pos[pos.length-1]);
			}
			if (table != null) {
				tableView = TableUtils2.findTableView(table, wordView);
			}
			// The table counts only if its view exists, is not hidden and maps back to the very
			// same model found above; otherwise sorting is judged as for text outside a table.
			if ((tableView == null) || (tableView.isHidden()) || (tableView.getTable() != table)) {
				isTable = false;
			} else {
				isTable = true;
			}
		} else if (wordView.isMultiSelectMode()){
			long[] textRange = wordView.getCaret().getSelectionRanges();
			// Without caret ranges, a two-element range from the selection start and end is used
			// instead, so textRange[length-1] is the selection end.
			if(textRange == null) {
				textRange = new long[2];
				textRange[0] = wordView.getSelectionStart();
				textRange[1] = wordView.getSelectionEnd();
			}
			table = FTControlUtil.getCorrectTable(wordView.getDocument(), textRange[0],textRange[textRange.length-1]);
		}
		return FTControlUtil.canSort(wordView,isTable, table);
	}

	@Override
	public void onClick(View v) {
		// The protection check comes before onDown, so on a protected document the click does
		// nothing and the menu stays open.
		if(!ProtectionUtil.canEditWord(wordView)) {
			return;
		}
		// Every accepted click closes the menu before the command runs, so a command that reopens
		// a menu, such as sort, starts from a closed dialog.
		onDown();
		if(v == selectTextButton) {

			// The selected text is searched for the select and not-select marker strings from
			// resources; nothing changes when the selection is empty.
			long currentPos = wordView.getCaret().getDot();
			String str = wordView.getSelectedText();
			String wp_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_select);
			String wp_not_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select);
			String wp_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd);
			String wp_not_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd);
			String wp_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd2);
			String wp_not_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd2);
			String wp_not_select_shape = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_shape);
			if(str == null || "".equals(str)) {
				return;
			}
			// In the select menu the toggle goes at the earliest marker found inside the
			// selection. currentPos starts at the selection end and takes selectionStart plus each
			// index found, if that is smaller. For a selection from 100 to 110 with a marker at
			// index 3, currentPos becomes 103. indexOf results of -1 are skipped by the n[i] > 0
			// test, and so is a marker at index 0, which leaves currentPos at 110.
			if(dialog.getType() == MENU_SELECT){
				int n1 = str.indexOf(wp_select);
				int n2 = str.indexOf(wp_not_select);
				int n3 = str.indexOf(wp_select_wd);
				int n4 = str.indexOf(wp_not_select_wd);
				int n5 = str.indexOf(wp_select_wd2);
				int n6 = str.indexOf(wp_not_select_wd2);
				int n7 = str.indexOf(wp_not_select_shape);
				currentPos = wordView.getSelectionEnd();
				int[] n = {n1,n2,n3,n4,n5,n6,n7};
				for(int i=0;i<n.length;i++) {
					long localPos = wordView.getSelectionStart() + n[i];
					if(n[i]>0 && localPos<=currentPos) {
						currentPos = localPos;
					}
				}

			}
			// A selected marker wins. If any of the three selected forms appear, the not-selected
			// symbol is written at currentPos; only otherwise are the not-selected forms checked
			// and the selected symbol written.
			if (str.contains(wp_select) || str.contains(wp_select_wd) || str.contains(wp_select_wd2)) {
				AttrApplier.replaceSymbol(wordView, wp_not_select_wd, currentPos, true);
			} else if(str.contains(wp_not_select) || str.contains(wp_not_select_wd) || str.contains(wp_not_select_shape) || str.contains(wp_not_select_wd2)) {
				AttrApplier.replaceSymbol(wordView, wp_select_wd, currentPos, true);
			}
		} else if(v == selectWordButton) {
			// The stored touch is replayed as a select gesture before the word under it is
			// selected, and the caret is hidden so only the selection shows.
			wordView.getMouseManager().dispatchMouseEvent(lastTouchEvent,MENU_SELECT);
			AttrApplier.selectWord(wordView, lastTouchEvent);
			wordView.getCaret().setVisible(false);
		}  else if(v == highlightButton) {
			EditorController ctrl = wordView.getMediator();
			// The highlight action has two parts. First, a single selected text object outside
			// editing gets the default highlight color through the action manager; then the text
			// selection's highlight is toggled according to isHighlightCleared.
			EditableObject[] selObj = ctrl.getSelectedObjectsAndComment(2);
			int color = wordView.getResources().getColor(R.color.yozo_office_high_light_default_color);
			if(wordView != null) {
				if (!ctrl.getView().isEditing() && selObj != null && selObj.length == 1 && selObj[0].getDataObject() instanceof TextObject) {
					ActionManager mgr = (ActionManager) wordView.getActionManager();
					app.shape.edit.CellChange cc = (app.shape.edit.CellChange) wordView.getMediator(); // choice: the word view's mediator is the WP shape mediator (a CellChange), as WordProcessor passes it to setHihightColor
					// 0x00ffffff is the value isHighlightCleared treats as no highlight, so when
					// the resource default equals it, null is passed to remove the highlight
					// instead of applying that color.
					if(color == 0x00ffffff) {
						mgr.setHihightColor(cc, selObj, null);
					} else {
						mgr.setHihightColor(cc, selObj, new com.android.a.a.g(color));
					}
				}
				// The selection is saved before the write-state change so that select(start, end)
				// can restore it afterwards.
				long start = wordView.getSelectionStart();
				long end = wordView.getSelectionEnd();
				// This is the toggle. With no highlight at present, the default color is applied
				// with write flag 0, or flag 1 is set instead if the default is itself the
				// no-highlight value. With a highlight present, the color is set to the
				// no-highlight value.
				if(isHighlightCleared()) {
					if(color == 0x00ffffff) {
						wordView.setWriteFlag(1);
					} else {
						((EWord)wordView).setHightColor(color);
						wordView.setWriteFlag(0);
					}
				} else {
					((EWord)wordView).setHightColor(0x00ffffff);
					wordView.setWriteFlag(0);
				}
				((ActionManager) wordView.getActionManager()).changeWriteState((EWord)wordView);
				// The flag is read by changeWriteState just above and put back to -1 right after,
				// so it only affects this one change.
				wordView.setWriteFlag(-1);
				wordView.select(start, end);
				// Reports to the application with the same call showMenu makes after building a
				// menu, here with MENU_SELECT.
				YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_SELECT,null});
			}
		}
		else if(v == lineChangeButton) {
			AttrApplier.insertText("\n", wordView, true, true);
			// App type 0 is the one showMenu treats as a sheet; a sheet cell editor needs its
			// active table redrawn after the line break.
			if(MainApp.getInstance().getAppType() == 0 && wordView instanceof SheetEditWord && MainApp.getInstance().getActiveTable()!=null) {
				MainApp.getInstance().getActiveTable().refreshView();
			}
		}
		else if(v == selectAllButton) {
			wordView.getMouseManager().dispatchMouseEvent(lastTouchEvent,MENU_SELECT);
			wordView.getActionManager().editSelectAll(wordView);
		}
		else if(v == deleteButton) {
			wordView.getActionManager().editClearContent(wordView);
			SheetView view = MainApp.getInstance().getActiveTable();
			if(view != null) {
				view.refreshView();
			}
			// Like row and column deletion, this reports MENU_CLEAR to the application after the
			// content is removed.
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_CLEAR,null});
		}
		else if(v == clearButton) {
			// Clear empties the table content and redraws the sheet. The casts to
			// TableHandleController used here and below assume the view's FT state is that
			// controller, and resetSelection then drops the table selection.
			wordView.getActionManager().editClearTableContent(wordView);
			SheetView view = MainApp.getInstance().getActiveTable();
			if(view != null) {
				view.refreshView();
			}
			((TableHandleController)wordView.getFTState()).resetSelection();
		}
		else if(v == deleteTableButton) {
			wordView.getActionManager().removeFTTable(wordView);
			SheetView view = MainApp.getInstance().getActiveTable();
			if(view != null) {
				view.refreshView();
			}
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_CLEAR,null});
		}
		else if(v == rowInsertButton) {
			// The row and column insert buttons of the edit menus pass true, the same value used
			// by insert-row-above and insert-column-left below.
			wordView.getActionManager().insertFTRow(wordView, true);
			((TableHandleController)wordView.getFTState()).resetSelection();
		}
		else if(v == columnInsertButton) {
			wordView.getActionManager().insertFTColumn(wordView, true);
			((TableHandleController)wordView.getFTState()).resetSelection();
		}
		else if(v == rowDeleteButton) {
			wordView.getActionManager().removeFTRow(wordView);
			((TableHandleController)wordView.getFTState()).resetSelection();
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_CLEAR,null});
		}
		else if(v == columnDeleteButton) {
			wordView.getActionManager().removeFTColumn(wordView);
			((TableHandleController)wordView.getFTState()).resetSelection();
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_CLEAR,null});
		} else if(v == copyButton) {
			// The copy runs on a new thread while a progress dialog is shown. The finally block
			// dismisses the dialog even when the copy throws, and onClick itself returns at once.
			ProgressDialogUtil.Instance().showDialog(v.getContext(), "");
			new Thread() {
				@Override
				public void run() {
					try {
						wordView.getActionManager().editCopy(wordView);
					}finally {
						ProgressDialogUtil.Instance().dismissDlg();
					}
				}
			}.start();
		} else if(v == cutButton) {
			ProgressDialogUtil.Instance().showDialog(v.getContext(), "");
			new Thread() {
				@Override
				public void run() {
					try {
						wordView.getActionManager().editCut(wordView);
						// The sheet refresh after a cut also runs on this worker thread, after
						// editCut returns.
						SheetView view = MainApp.getInstance().getActiveTable();
						if(view != null) {
							view.refreshView();
						}
					}finally {
						ProgressDialogUtil.Instance().dismissDlg();
					}
				}
			}.start();
		} else if(v == pasteButton) {
			// Presentation component types paste through the presentation clipboard helper into
			// the model that ColorHelper finds for the document; all other types use the action
			// manager's editPaste.
			if(ControlUtil.isPresentationType(wordView.getComponentType())) {
				PresentationModel document = (PresentationModel)ColorHelper.getModel(wordView.getDocument());
				emo.pg.clipboard.ClipboardHelper.getInstance().paste(document);
			} else {
				wordView.getActionManager().editPaste(wordView, 0);
			}
		} else if (v == brushButton) {
			// App type 2 starts the format painter through PUtilities; other types call
			// TableHelper.updateWordInfo on the selection array. In both cases the active
			// mediator's painter mode is set to 1. A non-zero mode makes the next select menu
			// apply the format straight away and show the brush copy button.
			if(MainApp.getInstance().getAppType() == 2) {
				PUtilities.formatPainter(1);
			} else {
				TableHelper.updateWordInfo(wordView,wordView.getSelectionArray(),false);
			}
			MainApp.getInstance().getActiveMediator().setFormatPainterMode(1);
		} else if (v == brushCopyButton) {
			applyFormatPainter();
		} else if(v == insertRowAboveButton) {
			// Above and left pass true, below and right pass false; only some of these buttons
			// reset the table selection or report to the application afterwards.
			wordView.getActionManager().insertFTRow(wordView, true);
		} else if(v == insertRowBelowButton) {
			wordView.getActionManager().insertFTRow(wordView, false);
		} else if(v == insertColumnLeftButton) {
			wordView.getActionManager().insertFTColumn(wordView, true);
		} else if(v == insertColumnRightButton) {
			wordView.getActionManager().insertFTColumn(wordView, false);
			((TableHandleController)wordView.getFTState()).resetSelection();
		} else if(v == removeRowButton) {
			wordView.getActionManager().removeFTRow(wordView);
		} else if(v == removeColumnButton) {
			wordView.getActionManager().removeFTColumn(wordView);
			((TableHandleController)wordView.getFTState()).resetSelection();
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,MENU_CLEAR,null});
		} else if(v == mergeCellsButton) {
			if(wordView != null) {
				wordView.getActionManager().mergeFTCell(wordView);
			} 
		} else if(v == splitCellsButton) {
			// Row and column counts are picked from 1 to 10, both starting at 1; the pickers are
			// final so the OK listener can read their values when the dialog closes.
			View dialogView = View.inflate(wordView.getContext(), R.layout.split_cell_row_column, null);
			final NumberPicker ns1 = (NumberPicker)dialogView.findViewById(R.id.numberPickerRow);
			final NumberPicker ns2 = (NumberPicker)dialogView.findViewById(R.id.numberPickerColumn);
			ns1.setMinValue(1);
			ns1.setMaxValue(10);
			ns1.setValue(1);
			ns2.setMinValue(1);
			ns2.setMaxValue(10);
			ns2.setValue(1);
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					int v1 = ns1.getValue();
					int v2 = ns2.getValue();
					// Cancel has no listener, so only OK splits the cell, into v1 rows and v2
					// columns.
					wordView.getActionManager().splitFTCell(wordView, v1, v2, false);
				}
			};
			new AlertDialog.Builder(wordView.getContext()).setTitle("拆分单元格").setView(dialogView)
					.setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, null).show();
		} else if(v == sortMenuButton) {
			// Reopens the menu as the sort menu: onMotionAction stores the type with a null event,
			// and the menu appears on the next onUp.
			onMotionAction(null,MENU_SORT);
		} else if(v == sortAscButton) {
			// true sorts ascending and false descending, matching the two buttons built for
			// MENU_SORT.
			wordView.getActionManager().barSortFTTable(wordView, true);
		} else if(v == sortDescButton) {
			wordView.getActionManager().barSortFTTable(wordView, false);
		} else if (v==functionButton) {
			MainApp.getInstance().ShowFunDialog();
		} else if (v==inputMethodButton) {
			// The system input method picker is only shown if the service is available.
			InputMethodManager inputManager = (InputMethodManager)wordView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager!=null) {
				inputManager.showInputMethodPicker();
			}
		} else if (v==ruleBarButton) {
			// The rule bar needs the view to be an EWord; the soft keyboard is shown first.
			wordView.showSoftInput();
			((EWord)wordView).showHideRuleBar(true);
		} else if (v==keyboardButton) {
			wordView.showSoftInput();
		} else if(v == shareButton) {
			MainApp.getInstance().share(wordView.getSelectedText());
		} else if(v == hyperlinkOpenButton) {
			wordView.getActionManager().openHyperlink(wordView);
		} else if(v == hyperlinkEditButton) {
			wordView.getActionManager().editHyperlink(wordView);
		} else if(v == hyperlinkDeleteButton) {
			wordView.getActionManager().removeHyperlink(wordView);
		} else if (v==commentsButton) {
			// App type 1 starts a comment and shows or opens the comment for the saved range; app type 2 opens the
			// slide comment instead.
			if(MainApp.getInstance().getAppType() == 1) {
				// The selection is read after startComment and set again through the touch
				// controller, when it is a WPTouchController.
				wordView.getStatusControl().startComment(wordView);
				long start = wordView.getSelectionStart();
				long end = wordView.getSelectionEnd();
				WordTouchHandler mediator = wordView.getMouseManager(); // choice: MouseManager (declared nowhere, used only here) is getMouseManager()'s type, WordTouchHandler
				if(mediator != null && mediator instanceof WPTouchController) {
					((WPTouchController)mediator).setSelection(start, end,true);
				}
			}
			if(MainApp.getInstance().getAppType() == 2) {
				PresentationView view = MainApp.getInstance().getPresentationView();
				if(view != null) {
					view.getManager().openComment(0);
				}
			}
		}
		// Reached by every branch that does not return early, including copy and cut, whose work
		// may still be running on its thread.
		wordView.setAdjustVisible(true);
	}

	/**将本文字处理文档中样式的格式应用到选定的文本或段落中
	 * 
	 */
	private void applyFormatPainter() {
		// Applies the captured format to the current selection. For app type 2, each range of a
		// multi-range selection gets the format, and the edit is recorded as one compound edit. A
		// single empty range is widened first: to the word around the caret, then to one character
		// if the caret sits on a one-character area, then to the whole table cell. For other app
		// types, the editor controller pastes the format onto the selected objects, or else it
		// goes into the text ranges as an undoable paste-format edit. View events stay stopped
		// while the format is applied.
		if (MainApp.getInstance().getAppType() == 2) {
			WPDocument document = (WPDocument) wordView.getDocument();
			PresentationModel model = (PresentationModel)ColorHelper.getModel(document);
			wordView.stopViewEvent();
			wordView.fireActiveCompoundEdit(WordCaretEdit.create(wordView));
			// The selection array holds the range count at index 0 and start/end pairs from index
			// 2, so a ranges[0] of 2 reads the pairs at indexes 2-3 and 4-5.
			long[] ranges = wordView.getSelectionArray();
			if(ranges != null && ranges[0]>1) {
				for (int i = 0; i<ranges[0]; i++) {
					PModelUtil.setDocFormatPainter(wordView,WPLayoutControl.getStylesByAppType(),ranges[(i*2)+2],ranges[(i*2)+3]);
				}
			} else {
				long start = wordView.getSelectionStart();
				long end = wordView.getSelectionEnd();
				// An empty selection is widened to the word that contains the caret offset.
				if(start == end) {
					start = TextUtils2.getWordStart(wordView.getDocument(), start);
					end = TextUtils2.getWordEnd(wordView.getDocument(), end);
				}
				// If the range is still empty and the offset starts an area exactly one character
				// long, the range grows to cover that one character.
				if (start == end && document.getAreaStartOffset(start) == start && document.getAreaEndOffset(start) == start+1) {
					end++;
				}
				// If the range is still empty inside a table, the whole cell around the offset is
				// used, provided the cell is found.
				if (start == end) {
					TableModel table = TableUtils.findTableAtOffset(start,
							document);
					if(table != null){
						ElementContainer ec = table.getCell(start, document);
						if(ec != null) {
							start = ec.getStartOffset();
							end = ec.getEndOffset();
						}
					}

				}
				PModelUtil.setDocFormatPainter(wordView,WPLayoutControl.getStylesByAppType(),start,end);
				wordView.startViewEvent();
				wordView.fireUndoableEditUpdate("应用文本样式");
				// After the format is applied, the span's view is asked to change its editor
				// background, when the model and that view exist.
				if(model != null) {
					if(model.getSpanX() != null && model.getSpanX().getView() != null) {
						model.getSpanX().getView().changeEditorBackground();
					}
				}
			}
		} else {
			wordView.stopViewEvent();
			EditorController controller = wordView.getMediator();
			EditableObject[] selectedObjects = controller == null ? null :controller.getSelectedObjects();
			// && binds tighter than ||, so selected objects take the format when the view is not
			// editing or when exactly one editable object is selected; otherwise the text
			// selection takes it.
			if(selectedObjects != null && (!controller.getView().isEditing() || selectedObjects.length == 1 && TableHelper.isEditableObject(selectedObjects[0]))) {
				controller.pasteFormatInfo();
			} else {
				wordView.fireUndoableEditUpdate(ControlUtil.pasteFormat(wordView, wordView.getSelectionArray(), true), emo.resource.label.CommandLabels.PASTE_FORMAT);
			}
			wordView.startViewEvent();
		}
	}

	/**
	 * Closes any shown copy and paste menu; onClick calls it before every command.
	 */
	@Override
	public void onDown() {
		CopyPasteDialog.closeCopyPasteInstance();
	}

	/**
	 * Drags neither move nor rebuild the menu.
	 */
	@Override
	public void onMotion(MotionEvent e) {
	}
	/**
	 * Fills a new dialog with the buttons for one menu type. The previous menu is closed and the
	 * dialog field replaced. Paste is offered only when there is clipboard content for the
	 * component type, and inSheet is true only for app type 0 while the active table is editing a
	 * cell. Every type ends by reporting itself to the application, even the format painter path
	 * that adds no buttons. Most menus pass 1 as the third addButton argument for their first
	 * button and 3 for their last.
	 */
	private void showMenu(int type) {
		CopyPasteDialog.closeCopyPasteInstance();
		dialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
		boolean hasPaste = AutoShapeDefaults.hasPasteContent(MainTool.getContext(), componentType);
		boolean inSheet = MainApp.getInstance().getAppType() == 0;
		if(inSheet) {
			// In a sheet app the active table is assumed to be present here.
			inSheet = MainApp.getInstance().getActiveTable().isCellEditing();
		}

		// Only read by MENU_EDIT, where a selection type of 4 gets a delete-table button instead
		// of the row and column buttons.
		int selType = FTControlUtil.getSelectionType(this.wordView, (byte) 0);
		// The paste menu holds only the paste button; with no clip content the dialog is left
		// without buttons.
		if (type == MENU_PASTE) {
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,-1);
				pasteButton.setOnClickListener(this);
			}
		} else if(type == MENU_CLEAR) {
			if(wordView instanceof SheetEditWord) {
				showSimpleMenu(hasPaste);
			} else {
				long currentPos = wordView.getCaret().getDot();
				String wp_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_select);
				String wp_not_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select);
				String wp_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd);
				String wp_not_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd);
				String wp_not_select_shape = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_shape);
				String wp_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd2);
				String wp_not_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd2);
				// The single character at the caret is compared with every marker string; the
				// select-text toggle is offered first only when the caret is on a marker.
				String currentText = wordView.getText(currentPos, 1);
				if (currentText != null && (currentText.equals(wp_select)
						|| currentText.equals(wp_not_select) || currentText.equals(wp_not_select_wd2)
						|| currentText.equals(wp_select_wd) || currentText.equals(wp_select_wd2)
						|| currentText.equals(wp_not_select_wd) || currentText.equals(wp_not_select_shape))) {
					selectTextButton = dialog.addButton(wordView.getResources().getString(R.string.yozo_ui_str_wp_select), -1,1);
					selectTextButton.setOnClickListener(this);
				}
				// The select-word button takes position 1 unless the select-text button field is
				// set.
				selectWordButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_select),-1,selectTextButton==null?1:2);
				selectWordButton.setOnClickListener(this);
				if(inSheet) {
					selectAllButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_selectall) ,-1,2);
					lineChangeButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_changeLine) ,-1,5);
					lineChangeButton.setOnClickListener(this);
					selectAllButton.setOnClickListener(this);
				} else if(!FTControlUtil.isInFreeTable(wordView) || !isTableComponent) {
					// Outside a sheet, select all is left out only when the view is a table
					// component and the caret is in a free table.
					selectAllButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_selectall) ,-1,(isTableComponent || inSheet || hasPaste)?2:3);
					selectAllButton.setOnClickListener(this);
				}
				if(hasPaste) {
					pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,isTableComponent?2:3);
					pasteButton.setOnClickListener(this);
				}
				// The keyboard button appears only when the soft keyboard is not already shown.
				if(!MainApp.getInstance().isShowSoftInput()) {
					keyboardButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_keyboard), -1, 3);
					keyboardButton.setOnClickListener(this);
				}
				if(MainApp.getInstance().getAppType() == 2) {
					commentsButton = dialog.addButton(wordView.getResources().getString(R.string.comments), -1, 3);
					commentsButton.setOnClickListener(this);
				}
				if(inSheet) {
					functionButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_function1), -1, 3);
					functionButton.setOnClickListener(this);
				}
			}
		} else if (type == MENU_SELECT) {
			if(wordView instanceof SheetEditWord) {
				showSimpleMenu(hasPaste);
			} else if(MainApp.getInstance().getActiveMediator().getFormatPainterMode() != 0
					&& ((WPTouchController) wordView.getMouseManager()).isPainterReady()) {
				//格式刷状态下直接应用格式
				wordView.stopViewEvent();
				// This branch runs while the format painter is active and the touch controller
				// reports it ready: the selection receives the format at once and no buttons are
				// added. The mouse manager must be a WPTouchController for the check above.
				EditorController controller = wordView.getMediator();
				EditableObject[] selectedObjects = controller == null ? null :controller.getSelectedObjects();
				if(selectedObjects != null && (!controller.getView().isEditing() || selectedObjects.length == 1 && TableHelper.isEditableObject(selectedObjects[0]))) {
					controller.pasteFormatInfo();
				} else {
					// applyFormatPainter stops and starts view events again inside this branch's
					// own stop and start pair.
					applyFormatPainter();
				}
				wordView.startViewEvent();
			} else {
				String wp_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_select);
				String wp_not_select = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select);
				String wp_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd);
				String wp_not_select_wd = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd);
				String wp_not_select_shape = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_shape);
				String wp_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_select_wd2);
				String wp_not_select_wd2 = wordView.getResources().getString(R.string.yozo_ui_str_wp_not_select_wd2);
				// The select-text toggle is offered when the selected text contains any of the
				// marker strings.
				String str = this.wordView.getSelectedText();
				if(str != null && (str.contains(wp_select) || str.contains(wp_not_select)
						|| str.contains(wp_not_select_wd2) || str.contains(wp_select_wd)
						|| str.contains(wp_select_wd2) || str.contains(wp_not_select_wd)
						|| str.contains(wp_not_select_shape))) {
					selectTextButton = dialog.addButton(wordView.getResources().getString(R.string.yozo_ui_str_wp_select), -1, 1);
					selectTextButton.setOnClickListener(this);
				}

				if(YozoApplication.getInstance().canAddCopyAndCut()){
					cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,selectTextButton==null?1:2);
					cutButton.setOnClickListener(this);
					copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
					copyButton.setOnClickListener(this);
				}
				if(hasPaste) {
					pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
					pasteButton.setOnClickListener(this);
				}
				deleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_delete), -1,
						(isTableComponent || inSheet)?2:3);
				deleteButton.setOnClickListener(this);

				if(YozoApplication.getInstance().canAddCopyAndCut()){
					brushButton = dialog.addButton(wordView.getResources().getString(R.string.brush), -1, 3);//刷子按钮
					brushButton.setOnClickListener(this);
				}

				// The brush copy button appears only while a painter mode is set, that is, after
				// the brush button was used.
				if(MainApp.getInstance().getActiveMediator().getFormatPainterMode() != 0){//判断刷子按钮能否恢复复制
					brushCopyButton = dialog.addButton(wordView.getResources().getString(R.string.brush_copy), -1, 3);
					brushCopyButton.setOnClickListener(this);
				}
				if(isTableComponent) {
					// The label follows the current state: the highlight label when the selection
					// has none, the remove-highlight label when it has one, matching the toggle in
					// onClick.
					if(isHighlightCleared()) {
						highlightButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_heightLight),-1,5);
					} else {
						highlightButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_unHeightLight),-1,5);
					}

					highlightButton.setOnClickListener(this);
				} else if(inSheet){
					lineChangeButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_changeLine) ,-1,3);
					lineChangeButton.setOnClickListener(this);
				}
				if(!MainApp.getInstance().isShowSoftInput()) {
					keyboardButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_keyboard), -1, 3);
					keyboardButton.setOnClickListener(this);
				}
				// Comments are offered when no object is being edited, and also for app type 2.
				if(!MainApp.getInstance().currentObjectIsEditing()) {
					commentsButton = dialog.addButton(wordView.getResources().getString(R.string.comments), -1, 3);
					commentsButton.setOnClickListener(this);
				}
				if(MainApp.getInstance().getAppType() == 2) {
					commentsButton = dialog.addButton(wordView.getResources().getString(R.string.comments), -1, 3);
					commentsButton.setOnClickListener(this);
				}
			}
		} else if(type == MENU_EDIT){
			// Table edit menu: clipboard commands and clear, then either delete table for
			// selection type 4, or row and column insert and delete.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
				pasteButton.setOnClickListener(this);
			}
			clearButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_CLEAR), -1,2);
			clearButton.setOnClickListener(this);
			if(selType == 4) {
				deleteTableButton = dialog.addButton(wordView.getResources().getString(R.string.yozo_text_delete_table),-1, 3);
				deleteTableButton.setOnClickListener(this);
			} else {
				rowInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWINSERT),-1, 2);
				rowInsertButton.setOnClickListener(this);
				columnInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNINSERT),-1, 2);
				columnInsertButton.setOnClickListener(this);
				rowDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWDELETE),-1, 2);
				rowDeleteButton.setOnClickListener(this);
				columnDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNDELETE),-1, 2);
				columnDeleteButton.setOnClickListener(this);
			}
		} else if(type == 7) {
			// Type 7 is a row menu with clipboard commands, clear, insert row, delete row and
			// delete table; sorting only moves the delete-row button between positions 2 and 3.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
				pasteButton.setOnClickListener(this);
			}
			int dialogWidth = wordView.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_button_width_wider);
			clearButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_CLEAR), -1,2);
			clearButton.setOnClickListener(this);
			boolean canSort = canSortSelection(wordView);
			rowInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWINSERT),-1, 2);
			rowInsertButton.setOnClickListener(this);
			removeRowButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWDELETE),-1, canSort?2:3);
			removeRowButton.setOnClickListener(this);
			deleteTableButton = dialog.addButton(wordView.getResources().getString(R.string.yozo_text_delete_table),-1, 3);
			deleteTableButton.setOnClickListener(this);
		} else if(type == 8) {
			// Type 8 mirrors type 7 for columns.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
				pasteButton.setOnClickListener(this);
			}
			int dialogWidth = wordView.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_button_width_wider);
			clearButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_CLEAR), -1,2);
			clearButton.setOnClickListener(this);
			boolean canSort = canSortSelection(wordView);
			columnInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNINSERT),-1, 2);
			columnInsertButton.setOnClickListener(this);
			removeColumnButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNDELETE),-1, canSort?2:3);
			removeColumnButton.setOnClickListener(this);
			deleteTableButton = dialog.addButton(wordView.getResources().getString(R.string.yozo_text_delete_table),-1, 3);
			deleteTableButton.setOnClickListener(this);
		} else if(type == 9) {
			// Type 9 offers clipboard commands plus row and column insert and delete; copy and
			// paste move to position 3 when neither sort nor paste content follows them.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
			}
			boolean canSort = canSortSelection(wordView);
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,(canSort || hasPaste)?2:3);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,canSort?2:3);
				pasteButton.setOnClickListener(this);
			}
			rowInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWINSERT),-1, 2);
			rowInsertButton.setOnClickListener(this);
			columnInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNINSERT),-1, 2);
			columnInsertButton.setOnClickListener(this);
			rowDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWDELETE),-1, 2);
			rowDeleteButton.setOnClickListener(this);
			columnDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNDELETE),-1, 2);
			columnDeleteButton.setOnClickListener(this);
		} else if(type == 10) {
			// Type 10 adds a wider merge-cells button after the row and column commands.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
				pasteButton.setOnClickListener(this);
			}
			clearButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_CLEAR), -1,2);
			clearButton.setOnClickListener(this);
			rowInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWINSERT),-1, 2);
			rowInsertButton.setOnClickListener(this);
			columnInsertButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNINSERT),-1, 2);
			columnInsertButton.setOnClickListener(this);
			rowDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_ROWDELETE),-1, 2);
			rowDeleteButton.setOnClickListener(this);
			columnDeleteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_COLUMNDELETE),-1, 2);
			columnDeleteButton.setOnClickListener(this);
			boolean canSort = canSortSelection(wordView);
			int dialogWidth = wordView.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_button_width_wider);
			mergeCellsButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_MERGE_CELLS), dialogWidth,canSort?2:3);
			mergeCellsButton.setOnClickListener(this);
		} else if(type == 11) {
			// Type 11 adds a wider split-cells button after the clipboard commands.
			if(YozoApplication.getInstance().canAddCopyAndCut()){
				cutButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_cut), -1,1);
				cutButton.setOnClickListener(this);
				copyButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_copy), -1,2);
				copyButton.setOnClickListener(this);
			}
			if(hasPaste) {
				pasteButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_paste), -1,2);
				pasteButton.setOnClickListener(this);
			}
			boolean canSort = canSortSelection(wordView);
			int dialogWidth = wordView.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_button_width_wider);
			splitCellsButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_SPLIT_CELLS), dialogWidth,canSort?2:3);
			splitCellsButton.setOnClickListener(this);
		} else if(type == MENU_SORT) {
			// Both sort buttons use the wider button width.
			int dialogWidth = wordView.getResources().getDimensionPixelSize(R.dimen.a0000_copypaste_button_width_wider);
			sortAscButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_sortAsc), dialogWidth,1);
			sortDescButton = dialog.addButton(wordView.getResources().getString(R.string.a0000_sortDec), dialogWidth,3);
			sortAscButton.setOnClickListener(this);
			sortDescButton.setOnClickListener(this);
		} else if (type == 12) {
			// Hyperlink menu: the hyperlink area is found from the caret's mark and dot through
			// the document's handler 18. Open is always added; edit and delete are added only when
			// the view is not read-only.
			HyperlinkHandler hyperLink = (HyperlinkHandler) wordView.getDocument().getHandler(18);
			long start = hyperLink.getAreaHyperlinkStart(wordView.getCaret().getMark(), wordView.getCaret().getDot()); // choice: the first-commit twin SimpleTextEditActions:1446 passes mark and dot
			Paragraph element = wordView.getDocument().getLeaf(start);
			wordView.getDocument().getAttributeStyleManager().getHyperLink(element.getAttributes());

			Resources res = wordView.getResources();

			hyperlinkOpenButton = dialog.addButton(res.getString(R.string.yozo_ui_text_hyperlink_open), -1,1);
			hyperlinkOpenButton.setOnClickListener(this);

			if(!MainApp.getInstance().isReadOnlyView()) {
				hyperlinkEditButton = dialog.addButton(res.getString(R.string.yozo_ui_text_hyperlink_edit), -1,2);
				hyperlinkEditButton.setOnClickListener(this);
				hyperlinkDeleteButton = dialog.addButton(res.getString(R.string.yozo_ui_text_hyperlink_delete), -1,3);
				hyperlinkDeleteButton.setOnClickListener(this);
			}
		}
		// Reports the shown menu type to the application for every type, including types with no
		// buttons.
		YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1,type,null});

	}
	/**
	 * Drops the view reference; no other method may run on this menu afterwards.
	 */
	@Override
	public void onCancel() {
		wordView = null;
	}

	/** Closes the shown copy and paste menu, as onDown does. */
	public void dismiss() {
		CopyPasteDialog.closeCopyPasteInstance();
	}

	/**
	 * Builds the shown menu again for the current selection (after the popup menu was set up
	 * anew); nothing happens when no menu is shown.
	 */
	public void update() {
		// choice: "update" re-shows an open menu through onUp, keeping its menu type
		if (dialog != null && dialog.isShowing()) {
			// onUp returns at once unless this flag is set, so the flag is raised before calling
			// onUp.
			dialog.setIsneedshow(true);
			onUp();
		}
	}
	@Override
	public void onMotionAction(MotionEvent e,int type) {
		// Ink marking and write mode ignore menu gestures entirely.
		if(wordView.isInkMark() || wordView.isWriteFlag()) {
			return;
		}
		this.lastTouchEvent = e;
		// The dialog is created only if none exists yet; showMenu replaces it anyway when onUp
		// builds the menu.
		if(dialog == null) {
			dialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());

		}
		dialog.setIsneedshow(true);
		dialog.setType(type);

		// Nothing is shown here; showing is left to onUp, which checks the flag set above.
		wordView.repaint();
	}
	
	/**
	 * Shows the address convert popup for a formula reference in the edited text. The popup is
	 * placed against the nearest SheetView or SlideView ancestor, or else against the word view
	 * itself. Its anchor is the box spanning the caret boxes at the selection's lowest and highest
	 * offsets, in zoomed view coordinates shifted by scroll and by the view's screen position. The
	 * popup is centred horizontally on the box's right edge, just below its bottom.
	 */
	public void showAddressConvertPopup (FormulaRef rect) {
		AbsoluteLayout container = this.wordView;
		ViewParent parent = container;
		//查找所在的表格或幻灯片视图
		while (parent != null) {
			// The walk stops at the first SheetView or SlideView ancestor; if neither exists,
			// container stays the word view.
			parent = parent.getParent();
			if (parent instanceof SheetView) {
				container = (SheetView) parent;
				break;
			}
			if (parent instanceof SlideView) {
				container = (SlideView) parent;
				break;
			}
		}

		long[] selArr = this.wordView.getSelectionArray2();
		if(selArr == null) {
			return;
		}
		// The selection array holds the range count at index 0 and offsets from index 2 up to
		// index (count + 1) * 2 - 1. With 2 ranges, branchCount is 6 and indexes 2 to 5 are
		// scanned for the lowest and highest offset.
		int branchCount = ((int) selArr[0] + 1) * 2;	
		long startPosition = selArr[2];
		long endPosition = selArr[2];
		for (int i = 3; i < branchCount; i++) {
			startPosition = Math.min(startPosition, selArr[i]);
			endPosition = Math.max(endPosition, selArr[i]);
		}

		float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(this.wordView);

		container.getGlobalVisibleRect(new Rect());

		Rect visibleRect = new Rect();
		this.wordView.getGlobalVisibleRect(visibleRect);

		ae r1 = null;
		if (startPosition != endPosition) {
			emo.wp.layout.LineView start = ViewUtil.findPartAt(this.wordView, startPosition, false, false); // choice: findPartAt is ViewUtil's line lookup (STWord, offset, bias, descend) returning its LineView
			if (start == null) {
				return;
			}
			// The line's span minus twice its location on axis 1 gives the height used for the
			// start rectangle.
			int height = (int) (start.getLayoutSpan((byte) 1) - start.getLayoutLocation((byte) 1) - start.getLayoutLocation((byte) 1));
			ViewBounds bounds = start.modelToView(startPosition, false, NodeFactory.getInstance());
			// modelToView gives bounds inside the line; adding the x and y of each ancestor up to
			// the root turns them into coordinates of the whole view before zooming.
			for (LayoutView node = start.getParent(); node != null; node = node.getParent()) {
				if (bounds != null) {
					bounds.x += node.getX();
					bounds.y += node.getY();
				}
			}
			bounds.x += 0;
			bounds.y += 0;
			r1 = new ae((int)(bounds.getX() * zoom),
					(int)(bounds.getY() * zoom),
					(int)(bounds.getWidth() * zoom),
					(int)(height * zoom));
		}
		boolean caretFlag = this.wordView.getCaret().getBias();
		// For a non-empty selection the end line is looked up with bias true; a bare caret uses
		// its own bias.
		boolean byEnd = startPosition != endPosition ? true : caretFlag;
		emo.wp.layout.LineView end = ViewUtil.findPartAt(this.wordView, endPosition, byEnd, false); // choice: as for start above
		if (end == null) {
			return;
		}
		end.getLayoutSpan((byte) 1);
		ViewBounds bounds = end.modelToView(endPosition, true, NodeFactory.getInstance());
		ViewBounds temp = NodeFactory.getInstance();
		ViewBounds startBounds = end.modelToView(rect.getStart(), true, temp);
		for (LayoutView node = end.getParent(); node != null; node = node.getParent()) {
			if (bounds != null) {
				bounds.x += node.getX();
				bounds.y += node.getY();
				startBounds.x += node.getX();
				startBounds.y += node.getY();
			}
		}
		bounds.x += 0;
		bounds.y += 0;
		startBounds.x += 0;
		startBounds.y += 0;
		// rectStart holds the zoomed box at the end offset; for a bare caret it serves as both
		// ends.
		ae rectStart = new ae((int)(bounds.getX() * zoom),(int)(bounds.getY() * zoom),(int)(bounds.getWidth() * zoom),(int)(bounds.getHeight() * zoom));
		if (startPosition == endPosition) {
			r1 = rectStart;
		}
		Rect renderRect = new Rect();
		// Left and top come from the smaller a and b of the two rectangles, then scroll is removed
		// and the view's screen origin added. The width is the distance between the two a values,
		// and the height is the distance between the b values plus rectStart's d. For a values of
		// 10 and 60 with equal b values, left is 10 and right is 60 before the shift.
		renderRect.left = Math.min(r1.a, rectStart.a) - this.wordView.getScrollX() + visibleRect.left;
		renderRect.top = Math.min(r1.b, rectStart.b) - this.wordView.getScrollY() + visibleRect.top;
		renderRect.right = Math.abs(r1.a - rectStart.a) + renderRect.left;
		renderRect.bottom = Math.abs(r1.b - rectStart.b) + rectStart.d + renderRect.top;
		// A zero height falls back to r1's d.
		if (renderRect.bottom == renderRect.top) {
			renderRect.bottom = r1.d + renderRect.top;
		}
		AddressConvert 	pop =  new AddressConvert(MainApp.getInstance().getContext(), rect, this.wordView);
		// The x position subtracts half the popup width so the popup centres on the right edge.
		pop.showAtLocation(container, Gravity.NO_GRAVITY , renderRect.right - 0 - pop.getWidth()/2, renderRect.top + renderRect.height() - 0);
	}
	
	/**
	 * Places the dialog over the rectangles the highlighter last drew. onUp calls it only when
	 * that list is non-empty, since r1 starts as the first rectangle and folds in the rest with f.
	 * The list is cleared once read, so the next onUp uses the offset path unless the highlighter
	 * draws again.
	 */
	private void showPopupAtSelection() {
		ae r1 = null;
		for (ae r2 : ((SelectionHighlighter) wordView.getHighlighter()).getDrawnRects())
		{
			if (r1 == null)
			{
				r1 = r2;
				continue;
			}
			r1 = r1.f(r2);
		}

		((SelectionHighlighter) wordView.getHighlighter()).clearDrawnRects();
		float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(wordView);
		AbsoluteLayout container = wordView;
		ViewParent parent = container;
		//查找所在的表格或幻灯片视图
		while (parent != null)
		{
			parent = parent.getParent();
			if (parent instanceof SheetView)
			{
				container = (SheetView) parent;
				break;
			}
			if (parent instanceof SlideView)
			{
				container = (SlideView) parent;
				break;
			}
		}
		Rect parentRect = new Rect();
		container.getGlobalVisibleRect(parentRect);
		Rect visibleRect = new Rect();
		wordView.getGlobalVisibleRect(visibleRect);
		// When the view has a text object, the rectangle is moved by the object's position. In an
		// EWord container it moves by the zoomed a() and b() of the rectangle that fillViewRect
		// fills at the solid object's offset; type 23 takes the document position of its start. In
		// a SlideView it moves by the word view's x and y, and the slide's visible rectangle
		// becomes the base.
		if (wordView.getTextObject() != null)
		{
			if (container instanceof EWord)
			{
				EditableObject solidObject = wordView.getTextObject().getSolidObject();
				long offset;
				if (solidObject.getType() == 23)
				{
					offset = wordView.getDocument()
							.getPosition(solidObject.getStartPosition());
				}
				else
				{
					offset = WPShapeUtil.getShapeOffset(wordView.getDocument(), solidObject);
				}
				ae r = new ae();
				ViewUtil.fillViewRect(offset, false, r, wordView);
				r1.a = (int) ((double)r1.a + (double)r.a() * zoom);
				r1.b = (int) ((double)r1.b + (double)r.b() * zoom);
			} else if (container instanceof SlideView) {
				r1.a = (int) ((double)r1.a + wordView.getX());
				r1.b = (int) ((double)r1.b + wordView.getY());
				visibleRect = parentRect;
			}
		}
		Rect renderRect = new Rect();
		// The dialog rectangle starts at r1's a and b, minus scroll plus the base rectangle's
		// origin, and extends by r1's c and d.
		renderRect.left = r1.a - wordView.getScrollX() + visibleRect.left;
		renderRect.top = r1.b - wordView.getScrollY() + visibleRect.top;
		renderRect.right = renderRect.left + r1.c;
		renderRect.bottom = renderRect.top + r1.d;
		dialog.showbyRect(container, parentRect, renderRect, zoom);
	}
	/**
	 * Shows the menu stored by onMotionAction; nothing happens without a dialog flagged to show,
	 * or in sign view. The menu type is read from the current dialog before showMenu replaces it.
	 * The dialog is then placed from the highlighter's drawn rectangles or, when none were drawn,
	 * from the layout bounds of the selection's lowest and highest offsets.
	 */
	@Override
	public void onUp(){
		if(dialog == null || !dialog.isIsneedshow()) {
			return;
		}
		if(MainApp.getInstance().isSignView()) {
			return;
		}
		// Cleared before building, so a repeated onUp does not show the menu twice.
		dialog.setIsneedshow(false);
		Log.i("CopyPasteDialog", "showPopupWindow");
		showMenu(dialog.getType());
		if(((SelectionHighlighter)wordView.getHighlighter()).getDrawnRects().size() != 0) {
			showPopupAtSelection();
		} else {

			AbsoluteLayout container = this.wordView;
			ViewParent parent = container;
			//查找所在的表格或幻灯片视图
			while (parent != null) {
				parent = parent.getParent();
				if (parent instanceof SheetView) {
					container = (SheetView) parent;
					break;
				}
				if (parent instanceof SlideView) {
					container = (SlideView) parent;
					break;
				}
			}
			long[] selArr;
			// When openWpHyperlink returns true for the stored touch, a one-range array is built
			// at the action manager's offset in the same layout as getSelectionArray2: count 1,
			// then that offset as both start and end.
			if(wordView.getActionManager().openWpHyperlink(wordView, lastTouchEvent)) {
				selArr = new long[4];
				selArr[0] = 1;
				selArr[1] = 0;
				selArr[2] = ((ActionManager)wordView.getActionManager()).getOffset();
				selArr[3] = ((ActionManager)wordView.getActionManager()).getOffset();
			} else {
				selArr = this.wordView.getSelectionArray2();
			}
			if(selArr == null) {
				return;
			}
			int branchCount = ((int) selArr[0] + 1) * 2;
			long startPosition = selArr[2];
			long endPosition = selArr[2];
			for (int i = 3; i < branchCount; i++) {
				startPosition = Math.min(startPosition, selArr[i]);
				endPosition = Math.max(endPosition, selArr[i]);
			}
			float zoom = ContentTypeUtil.getManager().getCurrentViweZoom(this.wordView);
			
			Rect parentRect = new Rect();
			container.getGlobalVisibleRect(parentRect);
			Rect visibleRect = new Rect();
			this.wordView.getGlobalVisibleRect(visibleRect);
			float translateX = 0,translateY = 0;
			TextEditor textObject = this.wordView.getTextObject();
			// When the view has a text object and the container is an EWord, the boxes are shifted
			// by the bounds of the object's root view.
			if(textObject != null) {
				if (container instanceof EWord) {
					FlowRootView rootView = ((TextObject) this.wordView.getTextObject()).getSimpleRoot();
					ViewBounds parentAllocation = NodeFactory.getInstance();
					ViewUtil.fillBounds(rootView, parentAllocation); // choice: the root box, as fillBounds sets it
					translateX = parentAllocation.getX();
					translateY = parentAllocation.getY();
				}
			}
			
			ae r1 = null;
			if (startPosition != endPosition) {
				BaseElement startElement = ViewUtil.getElementAt(wordView, startPosition, false);
				if (startElement == null) {
					return;
				}
				// The start height is the element's span minus twice its location on axis 1, the
				// same formula showAddressConvertPopup uses.
				int height = (int) (startElement.getLayoutSpan((byte) 1) - startElement.getLayoutLocation((byte) 1) - startElement.getLayoutLocation((byte) 1));
				ViewBounds startBounds = startElement.modelToView(startPosition, false, NodeFactory.getInstance());
				for(LayoutView parentNode = startElement.getParent(); parentNode != null; parentNode = parentNode.getParent()) {
					if(startBounds != null) {
						startBounds.x += parentNode.getX();
						startBounds.y += parentNode.getY();
					}
				}
				startBounds.x += translateX;
				startBounds.y += translateY;
				r1 = new ae(
						(int)(startBounds.getX() * zoom),
						(int)(startBounds.getY() * zoom),
						(int)(startBounds.getWidth() * zoom),
						(int)(height * zoom));
			}
			boolean caretFlag = this.wordView.getCaret().getBias();
			if (startPosition != endPosition) {
				caretFlag = true;
			}
			BaseElement endElement;
			// Sheet cell editors find the end element through CellTextLayout, other views through
			// ViewUtil; the end height is the element's full span.
			if (wordView instanceof SheetEditWord) {
				endElement = CellTextLayout.getElementAt((SheetEditWord) wordView, endPosition, caretFlag);
			}
			else
			{
				endElement = ViewUtil.getElementAt(wordView, endPosition, caretFlag);
			}
			if (endElement == null) {
				return;
			}
			int height = (int) endElement.getLayoutSpan((byte) 1);
			ViewBounds endBounds = endElement.modelToView(endPosition, true, NodeFactory.getInstance());
			for(LayoutView parentNode = endElement.getParent(); parentNode != null; parentNode = parentNode.getParent()) {
				if(endBounds != null) {
					endBounds.x += parentNode.getX();
					endBounds.y += parentNode.getY();
				}
			}
			
			endBounds.x += translateX;
			endBounds.y += translateY;
			ae r2 = new ae(
					(int)(endBounds.getX() * zoom),
					(int)(endBounds.getY() * zoom),
					(int)(endBounds.getWidth() * zoom),
					(int)(height * zoom));
			// For a caret both ends are the same box.
			if (startPosition == endPosition) {
				r1 = r2;
			}
			Rect hightlightRect = new Rect();
			// The dialog rectangle spans both boxes as in showAddressConvertPopup, with a zero
			// height replaced by r1's d.
			hightlightRect.left = Math.min(r1.a, r2.a) - this.wordView.getScrollX() + visibleRect.left;
			hightlightRect.top = Math.min(r1.b, r2.b) - this.wordView.getScrollY() + visibleRect.top;
			hightlightRect.right = Math.abs(r1.a - r2.a) + hightlightRect.left;
			hightlightRect.bottom = Math.abs(r1.b - r2.b) + r2.d + hightlightRect.top;
			if (hightlightRect.bottom == hightlightRect.top) {
				hightlightRect.bottom = r1.d + hightlightRect.top;
			}
			dialog.showbyRect(container, parentRect, hightlightRect, zoom);
			// showMenu created a new dialog, so its flag is cleared here to keep the next onUp
			// from showing it again.
			dialog.setIsneedshow(false);
			return;
		}
	}
	
	/**
	 * Shows select all, paste and line break for a sheet cell selection, placed over the first
	 * range of the active table's selection; the table and at least one range must exist. The
	 * rectangle starts at the range's first column and row, minus the table's scroll offsets plus
	 * its screen origin. It extends across the summed widths of the range's columns and the summed
	 * heights of its rows.
	 */
	public void showTableMenu() {
		CopyPasteDialog.closeCopyPasteInstance();
		dialog = CopyPasteDialog.getCreateInstance(MainTool.getContext());
		Resources res = wordView.getResources();
		selectAllButton = dialog.addButton(res.getString(R.string.a0000_selectall), -1,1);
		selectAllButton.setOnClickListener(this);
		// Paste here depends on the cell clipboard, not on the component-type check used by
		// showMenu.
		if(CellClipboard.hasClipboardContent(wordView.getContext())) {
			pasteButton = dialog.addButton(res.getString(R.string.a0000_paste), -1,2);
			pasteButton.setOnClickListener(this);
		}
		lineChangeButton = dialog.addButton(res.getString(R.string.a0000_changeLine) ,-1,3);
		lineChangeButton.setOnClickListener(this);
		SheetView table = MainApp.getInstance().getActiveTable();
		CellRange range = table.getSelectBorder().getRanges()[0];
		Rect tableRect = table.getGlobleRect();
		Rect tableVisibleRect = new Rect();
		tableVisibleRect.left = table.getColumnX(range.getStartColumn()) - table.getOffsetX() + tableRect.left;
		tableVisibleRect.top = table.getRowY(range.getStartRow()) - table.getOffsetY() + tableRect.top;
		tableVisibleRect.right = table.getColumnsWidth(range.getStartColumn(), range.getEndColumn()) + tableVisibleRect.left;
		tableVisibleRect.bottom = table.getRowsHeight(range.getStartRow(), range.getEndRow()) + tableVisibleRect.top;
		dialog.showbyRect(table, tableRect, tableVisibleRect, table.getZoom());
	}
	/**
	 * True when the word processor's current highlight color is 0x00ffffff, the value treated as
	 * no highlight; the highlight button's label and the toggle in onClick both depend on it.
	 */
	private boolean isHighlightCleared() {
		int color = ((ActionManager)wordView.getActionManager()).getHilightColor(((EWord)wordView).getWordProcessor());
		return (color == 0x00ffffff);
	}
	
}
