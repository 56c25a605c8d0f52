/*
 * Holds editor-wide static state and records edits into the undo manager. Recording runs
 * recordEdit(edit, book, name) → recordEditForBook → recordEdit(name, id) →
 * recordRangeEditWithFlag → recordSheetEdits. That last method may wrap the edit via
 * createStateEdit, adds it to the manager from getUndoManager, tags it with flag strings and calls
 * updateUndo. Setting discardPending turns the next recording call into a history wipe.
 */
package emo.commonkit;

import emo.book.model.Workbook;
import app.doors.Document2;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.doors.settings.AppSettings;
import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import emo.main.MainApp;
import emo.resource.error.InsertStrings;
import emo.resource.option.TitleStrings;

import java.util.Vector;

/**
 * 保存文档的一些系统状态，并提供记录撤销编辑的帮助方法。
 */
public class EditUndoHelper {
	/**
	 * Consumed by the next recordBookSheetEdit or recordSheetEdits call, which discards every edit
	 * in the manager, calls die on the passed edit, resets this flag and records nothing.
	 */
	public static boolean discardPending;
	public static int undoState;
	public static boolean rcMode = AppSettings.isSilentMode();

	public static final String[] imageExtensions = { "jpg", "jpeg", "bmp", "png", "gif", "tif",
			"tiff", "wmf", "emf", "dib", "fpx", "pgm", "ppm" };

	public static boolean enabledFlag = true;

	public static byte formatPainterMode;
	public static boolean auxFlag;
	public static boolean extraFlag;
	public static boolean formatPainting;
	public static boolean formatPaintingLocked;
	/** While set, the selection borders of edited objects are not painted. */
	public static boolean borderSuppressed;
	/** While set, the formula bar does not refresh its status. */
	public static boolean refreshSuppressed;

	public static boolean isBorderSuppressed() {
		return borderSuppressed;
	}

	public static void setBorderSuppressed(boolean suppressed) {
		borderSuppressed = suppressed;
	}

	/**
	 * Reads the registry value at (0, 17, 1); any non-Integer result, null included since
	 * instanceof rejects null, leaves the default 35.
	 */
	public static int getDefaultIndex() {
		Object ot = DocumentRegistry.getSheetValue(0, 17, 1);
		int i = 35;
		if (ot instanceof Integer && ot != null) {
			i = ((Integer) ot).intValue();
		}
		return i;
	}

	public static int getUndoState() {
		return undoState;
	}

	/**
	 * Unlike assigning the field directly, this also forwards the mode to the active mediator,
	 * keeping the two in step.
	 */
	public static void setFormatPainterMode2(byte b) {
		formatPainterMode = b;
		MainApp.getInstance().getActiveMediator().setFormatPainterMode(b);
	}

	public static byte getFormatPainterMode() {
		return formatPainterMode;
	}

	public static boolean isFormatPainting() {
		return formatPainting;
	}

	public static boolean isFormatPaintingLocked() {
		return formatPaintingLocked;
	}

	public static boolean isFormatPaintingActive() {
		return formatPainting || formatPaintingLocked;
	}

	public static boolean isEnabled() {
		return enabledFlag;
	}

	/**
	 * Works in two passes over the visible workbooks. When switching off, each workbook still
	 * flagged on clears unused attributes and validates its names, and one failure returns with
	 * rcMode and all flags unchanged. The second pass sets rcMode, the silent-mode setting, every
	 * workbook's flag and the given book's data table. The book's reset flag is cleared meanwhile
	 * and restored in finally, even on early return.
	 */
	public static void setRCMode(Workbook book, boolean rc) {
		Vector v;
		int size, i;

		boolean modify = true;
		if (book != null) {
			modify = book.getResetFlag();
			book.resetFlag(false);
		}
		try {
			v = DocumentRegistry.getVisibleBinders();
			size = v.size();
			for (i = 0; i < size; i++) {
				Workbook b = ((DoorsDocument) v.get(i)).getWorkBook();
				if (b != null && !rc) {
					if (rc != b.isRCFlag()) {
						b.clearUnusedAttrs();
						if (!b.validateName(rc)) {
							return;
						}
					}
				}
			}

			rcMode = rc;

			v = DocumentRegistry.getVisibleBinders();
			size = v.size();
			AppSettings.setSilentMode(rc);
			for (i = 0; i < size; i++) {
				Workbook b = ((Document2) v.get(i)).getWorkBook();
				if (b != null) {
					b.setRCFlag(rc);
				}
			}

			if (book != null) {
				book.setDataTableRC(rc);
			}
		} finally {
			if (book != null) {
				book.resetFlag(modify);
			}
		}
	}

	public static boolean isRCMode() {
		return rcMode;
	}

	/**
	 * 获取撤销管理器，嵌入模式下使用单独注册的管理器
	 */
	public static BookUndoManager getUndoManager() {
		// Embedded apps (type above 0) use a manager registered under the name EmbedSSUndoManager,
		// others the one keyed by class. Either is created with -1 and registered on first use, so
		// later calls share that instance.
		if (MainApp.getInstance().getAppType() > 0) {
			BookUndoManager manager = (BookUndoManager) MainApp.getInstance().getService("EmbedSSUndoManager");
			if (manager == null) {
				manager = new BookUndoManager(-1);
				MainApp.getInstance().registerService("EmbedSSUndoManager", manager);
			}
			return manager;
		} else {
			BookUndoManager manager = (BookUndoManager) MainApp.getInstance().getService(BookUndoManager.class);
			if (manager == null) {
				manager = new BookUndoManager(-1);
				MainApp.getInstance().registerService(BookUndoManager.class, manager);
			}
			return manager;
		}
	}
	

	public static void noOp() {
	}

	public static BookUndoManager getGlobalUndoManager() {
		BookUndoManager manager = (BookUndoManager) MainApp.getInstance().getService(
				BookUndoManager.class);
		if (manager == null) {
			manager = new BookUndoManager(-1);
			MainApp.getInstance().registerService(BookUndoManager.class, manager);
		}
		return manager;
	}

	/**
	 * 根据编辑名称，用工作簿的状态编辑包装编辑操作
	 */
	public static Edit createStateEdit(Edit edit, Workbook book, String string, boolean modifyArgs) {
		// Names are compared with != by reference, so only the identical String instance, such as
		// the same literal or constant, picks a branch; an equal string built at runtime takes the
		// default. The source-delete name or a null book returns the edit unwrapped.
		if (string != "源删除" && book != null) { // 源删除时不作记录
			book.mustSave();
			// The name picks the SSStateEdit constructor arguments, built through
			// ReflectionHelper. Text box, formula and insert message use (false, book, false,
			// modifyArgs, true). Shape, picture and object names use (book, modifyArgs).
			// Embed-cell uses (false, book, true). Every other name, delete, cut, fill and drag
			// included, uses (true, book, modifyArgs).
			CompoundEdit be = string != "插入文本框" && string != "插入公式" && string != InsertStrings.insertMessage
					? (string != "删除" && string != "剪切"
							? (string != "插入自选图形"
									&& string != "插入连接线"
									&& string != "插入自由曲线"
									&& string != "插入任意多边形"
									&& string != "插入曲线"
									&& string != "插入箭头"
									&& string != "插入直线"
									&& string != "插入文本框"
									&& string != "插入对象"
									&& string != TitleStrings.title1
									&& string != "浮于工作表上方" && string != "插入图片"
									? (string != "自动填充" && string != "拖放"
											? (string == "嵌入单元格"
													? (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
															"emo.ss.model.undo.SSStateEdit", false, book, true)
													: (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
															"emo.ss.model.undo.SSStateEdit", true, book, modifyArgs))
											: (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
													"emo.ss.model.undo.SSStateEdit", true, book, modifyArgs))
									: (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
											"emo.ss.model.undo.SSStateEdit", book, modifyArgs))
							: (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
									"emo.ss.model.undo.SSStateEdit", true, book, modifyArgs))
					: (CompoundEdit) ReflectionHelper.createInstanceWithArgs(
							"emo.ss.model.undo.SSStateEdit", false, book, false, modifyArgs, true);
			// The original edit becomes the state edit's child, and the ended state edit is
			// returned in its place.
			be.addEdit(edit);
			be.end();
			return be;
		} else {
			return edit;
		}
	}
	
	/**
	 * Wraps the edit in a state edit and tags it with the book's name and selection IDs; a null
	 * book records nothing.
	 */
	public static void recordEdit(Edit edit, Workbook book, String string) {
		recordEditForBook(edit, string, book, true);
	}
	
	/**
	 * 记录单工作簿的编辑状态
	 * 
	 * @param edit 编辑操作记录
	 * @param pres 编辑名称
	 * @param book 工作簿
	 * @param flag 是否包装为状态编辑
	 */
	private static void recordEditForBook(Edit edit, String pres, Workbook book, boolean flag) {
		if (book != null) {
			String bookName = book.getBookName();
			int[] id = book.getSelectID();
			recordEdit(edit, pres, bookName, id, flag, false);
		}
	}
	
	/**
	 * Each character of desc becomes one flag, nameFlagPrefix + character + sheetName. For
	 * example, desc "ab" on sheet "S1" yields flags ending in "aS1" and "bS1". The edit is wrapped
	 * with modifyArgs false.
	 */
	public static void recordBookSheetEdit(Edit edit, String name, String sheetName, String desc) {
		if (discardPending) {
			getUndoManager().discardAllEdits();
			if (edit != null) {
				edit.die();
			}
			discardPending = false;
			return;
		}
		if (desc == null || desc.equals("") || edit == null || edit.isEmpty()) {
			return;
		}

		DoorsDocument doc = DocumentRegistry.findBinder(sheetName);
		if(doc != null && doc.getState() != 0){ // 文档状态非0时不记录
			return;
		}
		Edit ce = EditUndoHelper.createStateEdit(edit, doc.getWorkBook(), name, false);
		ce.setPresentationName(name);

		getUndoManager().addEdit(ce);
		int count = desc.length();
		String[] strs = new String[count];
		for (int i = 0; i < count; i++) {
			String str = new String(new char[] { desc.charAt(i) });
			char prefix = BookUndoManager.nameFlagPrefix;
			str = prefix + str.concat(sheetName);
			strs[i] = str;
		}
		ce.setBookSheetFlag(strs);
		MainApp.getInstance().updateUndo(getUndoManager());
	}

	/**
	 * 使用多个标志记录编辑状态
	 * 
	 * @param edit 编辑内容
	 * @param name 编辑名称
	 * @param bookName 与cell标志相关联的名称，为空时不使用cell标志
	 * @param sheetName 与sheet标志相关联的名称
	 * @param cell 标志ID
	 * @param sheet 标志ID
	 * @param cr 是否包装为状态编辑
	 * @param scroll 传给状态编辑的参数
	 * @param cellflag2sheetflag 是否使用单元格标志前缀
	 */
	public static void recordSheetEdits(Edit edit, String name, String bookName, String sheetName,
			int[] cell, int[] sheet, boolean cr, boolean scroll, boolean cellflag2sheetflag) {
		if (discardPending) {
			getUndoManager().discardAllEdits();
			if (edit != null) {
				edit.die();
			}
			discardPending = false;
			return;
		}
		if (edit != null && !edit.isEmpty()) {
			DoorsDocument doc = DocumentRegistry.findBinder(sheetName);
			if(doc != null && doc.getState() != 0){ // 文档状态非0时不记录
				return;
			}
			
			if (cr) {
				edit = EditUndoHelper.createStateEdit(edit, DocumentRegistry.findBinder(sheetName).getWorkBook(), name, scroll);
			}
			edit.setPresentationName(name);

			getUndoManager().addEdit(edit);
			boolean b = false;
			int count = 0;
			// sheet must be non-null and its IDs always give flags against sheetName. Cell IDs add
			// flags against bookName only when bookName is non-empty, and a null cell then adds
			// none.
			int arrLen = sheet.length;
			if (bookName != null && bookName.length() > 0) {
				b = true;
				count = arrLen + (cell != null ? cell.length : 0);
			} else {
				count = arrLen;
			}
			String[] strs = new String[count];
			String str, s;
			char prefix;
			if (cellflag2sheetflag) {
				prefix = BookUndoManager.cellFlagPrefix;
			} else {
				prefix = BookUndoManager.nameFlagPrefix;
			}
			// Example with prefix p, sheetName S, bookName B, sheet {65} and cell {66}: strs is
			// {p+"AS", p+"BB"}, each ID cast to one char.
			if (b) {
				int i = 0;
				for (; i < arrLen; i++) {
					str = new String(new char[] { (char) sheet[i] });
					s = prefix + str.concat(sheetName);
					strs[i] = s;
				}
				for (int j = 0; i < count; i++, j++) {
					str = new String(new char[] { (char) cell[j] });
					s = prefix + str.concat(bookName);
					strs[i] = s;
				}
			} else {
				for (int i = 0; i < count; i++) {
					str = new String(new char[] { (char) sheet[i] });
					s = prefix + str.concat(sheetName);
					strs[i] = s;
				}
			}

			edit.setBookSheetFlag(strs);
			MainApp.getInstance().updateUndo(getUndoManager());
		}
	}

	/**
	 * 记录编辑状态
	 * 
	 * @param edit 编辑内容
	 * @param name 编辑名称
	 * @param bookName 工作簿名称
	 * @param id 标志ID
	 * @param cr 是否包装为状态编辑
	 * @param scroll 传给状态编辑的参数
	 */
	public static void recordEdit(Edit edit, String name, String bookName, int[] id, boolean cr,
			boolean scroll) {
		recordRangeEditWithFlag(edit, name, bookName, id, cr, scroll, false);
	}

	/**
	 * Passes bookName in the sheetName position with no cell IDs, so the binder lookup and every
	 * flag use the book name and id supplies the flag characters.
	 */
	public static void recordRangeEditWithFlag(Edit edit, String string, String bookName, int[] id,
			boolean cr, boolean scroll, boolean cellflag2sheetflag) {
		recordSheetEdits(edit, string, null, bookName, null, id, cr, scroll, cellflag2sheetflag);
	}

	// Forms that the callers use, joined to the members above.

	/** Set while track changes drops or rebuilds its history sheet, so sheet guards let it through. */
	public static boolean flagE;
}
