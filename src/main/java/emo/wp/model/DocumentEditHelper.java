/*
 * Moves paste and copy data between documents, their style tables and the flat rows of a record.
 * copyElementTree stores a tree of SheetNode proxies in one row of a record, one node per column,
 * and writes column indexes into each node's border and pad fields in place of links;
 * restoreReferences reads those indexes back into links. newParagraph builds a root proxy of kind
 * 111, with children of kinds 104 and 105 when header or footer data applies, and
 * updateParagraphFlags and updateParagraphs later restore those same kinds. applyStyles,
 * applyCustomStyles and mergeStyles turn the proxy's parallel style lists into style indexes of
 * the target document, call applyStyleList to paste list styles, and store the result with
 * setStyleE. pasteContent inserts the content, and updateParagraphs then runs pasteSelection for
 * the clean-up steps that follow.
 */
package emo.wp.model;

import com.android.a.a.g;
import emo.api.content.ContentHolder;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.model.TableModel;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontDescriptor;
import emo.commonkit.font.FontNameUtil;
import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.layout.ColorHelper;
import emo.layout.TextUtils2;
import emo.resource.object.format.FontConstantsObj;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.ElementTreeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.table.TableHelper;
import emo.ss1.SheetView;
import emo.style2.ColorScheme;
import emo.system.link.ClipItem;
import emo.table.control.TableCharInput;
import emo.table.model.copy.TableCellHelper;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.list.ListHandler;
import emo.wp.layout.FloatFrameView;
import emo.wp.layout.ViewUtil;
import emo.wp.model.proxy.ProxyDocument;
import emo.wp.model.proxy.ProxyRangeOperations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class DocumentEditHelper
{

	/**
	 * Clones the value at (row, col) of aux into a newly allocated column of targetRow in
	 * targetSheet and returns that column; a targetRow of -1 keeps the source row.
	 */
	protected static int pasteRange(DoorsRecord aux, int row, int col, int targetRow, DoorsRecord targetSheet, int halign)
	{
		if (targetRow == -1)
			targetRow = row;
		Object value = AuxSheetUtil.getValue(aux, row, col);
		// The clone is built against targetSheet, so the stored object is made for the destination
		// record rather than taken from aux.
		Object copy = CellRangeUtils.cloneValue(value, aux, -1, targetSheet, -1, 0);
		int pos = targetSheet.allocateColumn(targetRow, targetRow);
		// setValue writes only in modes 0 and 1; in any other mode nothing is stored, but the
		// allocated column is still returned.
		setValue(targetSheet,targetRow, pos, copy);
		return pos;
	}

	/**
	 * Same steps as pasteRange, but the destination is the sheet of sysdoc whose id equals
	 * src_range's sheet index, and the value always stays in its source row.
	 */
	public static int copyRange(DoorsRecord src_range, int row, int col, DoorsDocument sysdoc, int halign) {
		Object value = AuxSheetUtil.getValue(src_range, row, col);
		DoorsRecord sysTable = sysdoc.getSheetById(src_range.getSheetIndex());
		Object copy = CellRangeUtils.cloneValue(value, src_range, -1, sysdoc, -1,0);
		int pos = sysTable.allocateColumn(row, row);
		setValue(sysTable, row, pos, copy);
		return pos;
	}

	/**
	 * A srcRow other than -1 overrides targetRow: targetRow 3 with srcRow 7 stores the value in
	 * row 7, and srcRow -1 keeps row 3. Returns the new column.
	 */
	protected static int insertValue(DoorsRecord aux, int targetRow, int srcRow, Object value) {
		if (srcRow != -1)
			targetRow = srcRow;
		int pos = aux.allocateColumn(targetRow, targetRow);
		setValue(aux, targetRow, pos, value);
		return pos;

	}

	/**
	 * Scans row off for the exact object child, compared by reference, and returns its column; it
	 * returns -1 for a null child or when the node is not in the row.
	 */
	private static int indexOfChild(DoorsRecord aux, int off, SheetNode child) {
		if (child != null) {
			int count = AuxSheetUtil.getColumnCount(aux, off);
			for (int i = 0; i < count; i++) {
				if (child == aux.getCell(off, i)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Flattens the proxy tree rooted at current_pro into row sysRow and returns the column holding
	 * the root; current_pro must be a SheetNode or the cast fails.
	 */
	public static int copyParagraph(ContentHolder current_pro, DoorsRecord sysTable, int sysRow) {
		return  copyElementTree((SheetNode) current_pro, null, sysTable, sysRow);
	}

	/**
	 * Returns the index of the first candidate style whose attributes equal attrs under the rules
	 * below, or -1 when none matches or styles is null.
	 */
	private static int findMatchingStyle(Document2 dm, short[] attrs, String[] styles)
	{
		AttributeStyleManager style_mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		String match = null;

		for (int i = 0; styles != null && i < styles.length; i++)
		{
			short[] current_style = style_mgr.getStyle(styles[i]);
			int index = style_mgr.getStyleIndex1(styles[i]);
			// A candidate qualifies only when its attribute -12 holds its own style index; that
			// entry is stripped before comparing.
			int lookup = PackedTable.lookup(current_style, -12);
			if (lookup == index)
			{
				short[] dstattrs = AttributeTextBuilder.removeAttribute(current_style, -12);
				// Attribute -312 must be present in both arrays or absent in both; when the
				// candidate's -312 is not 1, the same presence test applies to -10.
				if (AttributeTextBuilder.containsAttrSafe(attrs, -312) != AttributeTextBuilder.containsAttrSafe(dstattrs, -312))
					continue;
				if (PackedTable.lookup(dstattrs, -312) != 1){
					if(AttributeTextBuilder.containsAttrSafe(attrs, -10) != AttributeTextBuilder.containsAttrSafe(dstattrs, -10)){
						continue;
					}
				}
				// attrs itself is reassigned here, so any later candidate is compared against
				// attrs already stripped of -10 and -54.
				attrs = AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(attrs, -10), -54);
				dstattrs = AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(dstattrs, -10), -54);
				if(!AttributeUtils.equalArrays(attrs,dstattrs))
					continue;
				match = styles[i];
				break;
			}
		}

		if (match != null)
		{
			return style_mgr.getStyleIndex1(match);
		}
		else
		{
			return -1;
		}
	}

	/**
	 * Appends start to row sysRow, then recurses into its first child and next sibling, and
	 * returns the column it gave start. Each link is saved as a column index: left border holds
	 * the node's own column, right border the parent's, top border the first child's and bottom
	 * border the next sibling's. For an empty row, a root with one child A, where A has a sibling
	 * B, is stored as root 0, A 1, B 2; root's top border becomes 1 and A's bottom border 2.
	 */
	private static int copyElementTree(SheetNode start, SheetNode prev, DoorsRecord sysTable, int sysRow) {
		// The current column count is the next free column, so every node goes after everything
		// already stored in the row.
		int localRowIndex = AuxSheetUtil.getColumnCount(sysTable, sysRow);

		sysTable.setCell(sysRow, localRowIndex, start);

		start.setLeftBorder(localRowIndex);

		// prev is set only on the sibling recursion; restoreReferences reads this bottom border
		// back as prev's next link.
		if (prev != null)
			prev.setBottomBorder(localRowIndex);

		//copy child
		SheetNode child = start.getFirstChild();

		if (child != null) {
			// The child's right border gets the parent's column before the recursion that stores
			// the child.
			child.setRightBorder(localRowIndex);
			start.setTopBorder(copyElementTree(child, null, sysTable, sysRow));
		}

		//copy sibling
		SheetNode sibling = start.getNextSibling();
		if (sibling != null) {

			// The parent's column is found by a reference scan of the row; it is -1 when the
			// parent is null or not in the row.
			sibling.setRightBorder(indexOfChild(sysTable, sysRow, sibling.getParent()));
			copyElementTree(sibling, start, sysTable, sysRow);
		}

		// The children array is stored after the linked subtree, and each new column is kept in
		// left pads so restoreReferences can rebuild the array.
		SheetNode[] sameLevels = start.getChildrenArray();
		int same;
		if (sameLevels != null) {
			int [] pads = new int[sameLevels.length];

			for (same = 0; same < sameLevels.length; same++) {

				int cloneIndex = pads[same] = AuxSheetUtil.getColumnCount(sysTable, sysRow);

				sysTable.setCell(sysRow, cloneIndex, sameLevels[same]);
			}

			start.setLeftPads(pads);
		}

		// The siblings array is stored the same way, with its columns kept in right pads.
		SheetNode[] siblings = start.getSiblingsArray();
		if (siblings != null) {
			int [] pads = new int[siblings.length];

			for ( same = 0; same < siblings.length; same++) {

				int cloneIndex = pads[same] = AuxSheetUtil.getColumnCount(sysTable, sysRow);

				sysTable.setCell(sysRow, cloneIndex, siblings[same]);
			}

			start.setRightPads(pads);
		}

		return localRowIndex;
	}

	/**
	 * Delegates to ElementFactory.create with the element type and any extra options.
	 */
	public static ProxyDocument createElement(Document2 sys, short type, int... options)
	{
		return ElementFactory.create(sys, type, options); // choice: the first-commit ElementFactory.create(Document2, short, int...) makes the ProxyDocument of an element type (its Javadoc: create an element from type), the job of createElement
	}

	/**
	 * 创建段落的属性结构
	 */
	public static SheetNode newParagraph(Document2 dm, long start, long end, DoorsDocument work)
	{
		// An end of 0 yields no proxy; callers get null.
		if (end == 0)
			return null;

		// Kind 111 builds the root proxy over the range, using the work document.
		ProxyDocument mdoc = DocumentEditHelper.createElement(dm, (short) 111);
		SheetNode proxy = mdoc.createProxy(dm, start, end, work);

		// 判断是否需要创建页眉页脚备份
		boolean changed = false;
		// The header or footer test runs only when start's offset type is 0; any other type leaves
		// changed false and adds no children.
		if (WpTextUtils.getOffsetType(start) == 0L)
			changed = WpTextUtils.hasHeaderFooter(dm, start);
		int type_value;
		if (changed)
		{
			// Each do-while(false) body runs exactly once and keeps its locals scoped. The kind
			// 104 child is added before the kind 105 child, and both cover the same range as the
			// root.
			do {
				type_value =  104;
				ProxyDocument mdoc1 = DocumentEditHelper.createElement(dm,(short) type_value);
				CopyContext info = (CopyContext) mdoc1.createProxy(dm, start, end, work);
				proxy.addChildProxy(info);
			} while (false);
			do {
				type_value =  105;
				ProxyDocument mdoc2 = DocumentEditHelper.createElement(dm, (short) type_value);
				CopyContext info = (CopyContext) mdoc2.createProxy(dm, start, end, work);
				proxy.addChildProxy(info);
			} while (false);
		}
		return proxy;
	}

	/**
	 * 调用 TextUtils2 中的内容预处理方法
	 */
	public static final SheetNode applyContent(Document2 dm, long start, long end, SheetNode proxy)
	{
		// Returns proxy unchanged when it has no source document or the document is not a
		// presentation type; only presentations get TextUtils2 preprocessing.
		DoorsDocument work = proxy.getSourceDocument();
		if (work == null)
			return proxy;

		if (ContentTypeUtil.isPresentationType(dm.getContentType()))
		{
			TextUtils2.preprocess(work, dm, start, end, proxy);
		}

		return proxy;
	}


	public static final void onPaste(Document2 dm, long start, long end,SheetNode proxy)
	{
	}

	/**
	 * Mode 1 stores through setValue and mode 0 through putValue; other modes write nothing.
	 */
	private static void setValue(DoorsRecord sheet, int row, int col, Object value)
	{
		if (sheet.getMode() == 1) // choice: the storage mode is the record's one mode field (DoorsRecord.getMode, "the current mode"; CellGrid mode 0/1/2)
		{
			sheet.setValue(row, col, value);
		}
		else if (sheet.getMode() == 0)
		{
			sheet.putValue(row, col, value);
		}
	}


	/**
	 * Builds the name from the task pane style label and a space; when attribute -304 is present,
	 * its value divided by 1000 is added as a size. For 12000 the size is 12: if 12 is in SIZE_EN
	 * at index i, SIZE_CH[i] is appended, otherwise "12" plus the default unit label. Integer
	 * division truncates, so 10500 gives 10.
	 */
	private static StringBuffer buildStyleName(short[] attrs, Document2 dm)
	{
		AttributeStyleManager style_mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		StringBuffer buff = new StringBuffer();
		buff.append(ResourceStrings.taskPaneStyle);
		buff.append(" ");
		if (AttributeTextBuilder.containsAttrSafe(attrs, -304))
		{
			int size = style_mgr.getAttr(attrs, -304);
			// A missing size comes back as Integer.MIN_VALUE, and the name is then the label and
			// the space alone.
			if (size == Integer.MIN_VALUE)
				return buff;
			size = size / 1000;

			int l = FontConstantsObj.SIZE_EN.length;
			boolean found = false;
			for (int i = 0; i < l; i++)
			{
				if (size == FontConstantsObj.SIZE_EN[i])
				{
					buff.append(FontConstantsObj.SIZE_CH[i]);
					found = true;
					break;
				}
			}

			if (!found)
			{
				buff.append(size + MeasureUtil.getDefaultUnitLabel());
			}
		}
		return buff;
	}

	/**
	 * Maps each source style name on the proxy to a target style index and returns those indexes
	 * in name order; it returns null in every early exit. names, getIdsP and getQIndexes are
	 * parallel lists read at the same position i, so the last two must be at least as long as
	 * names.
	 */
	public static ArrayList<Integer> applyStyles(Document2 dm, SheetNode proxy)
	{
		DoorsDocument work = proxy.getSourceDocument();
		if (work == null)
			return null;

		boolean isTxt = isTextContent(dm);

		// When the content is not text, or the aux sheet has no value at row 50, column 0, the
		// proxy's style list is cleared and no style is imported.
		if (!isTxt || AuxSheetUtil.getValue(dm.getAuxSheet(), 50, 0) == null)
		{
			proxy.setStyleE((ArrayList<Integer>) null);
			return null;
		}
		// Paste type 2 forces the branch that keeps an existing style and records the source index
		// as pending.
		boolean flag = PasteController.current.getPasteType() == 2 ? true : false;

		ArrayList<Integer> indexes = proxy.getIdsO(); // choice: the proxy's first style list (idsO, getContent 35): source style indexes
		if (indexes == null)
			return null;

		AttributeStyleManager style_mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		DoorsDocument sys_rec = dm.getSysSheet().getDocument();

		// With no style names, the work passes to applyCustomStyles and this method returns null.
		ArrayList<String> names = proxy.getTexts();
		if (names == null || names.size() == 0)
		{
			applyCustomStyles(dm, proxy);
			return null;
		}

		ArrayList<Integer> texts = proxy.getIdsP(); // choice: second style list (idsP, getContent 36): style attribute ids

		ArrayList<Integer> qs = proxy.getQIndexes(); // choice: the one style list getContent does not hand out (idsQ): style types, used only here

		ArrayList<Integer> styleValues = new ArrayList<Integer>();
		ArrayList<Integer> ids = new ArrayList<Integer>();

		// When overwriting is on, an existing style is rewritten even while it is in use.
		boolean use_by = proxy.isOverwriteStyles();


		int n = names.size();
		boolean[] is_new_styles = new boolean[n];
		int[] new_ids = new int[n];

		WPDocument max = (WPDocument) dm;
		// syncStyles runs before any name is looked up in the loop.
		max.syncStyles();
		for (int i = 0; i < n; i++)
		{
			String name = names.get(i);
			int index = style_mgr.getStyleIndex1(name);

			if (index == -1)
			{

				// An unknown name gets a new style whose attributes are the source record
				// texts.get(i) merged into the system sheet's record cache; its type comes from qs
				// at the same position.
				int sys_merge_id = AttributeTable.mergeAtWithDefault(work.getRecordCache(), sys_rec.getRecordCache(), 0x1000000D,
						texts.get(i), 0x20000000);

				sys_rec.getRecordCache().replaceInt(-1, -1, -1, 0x1000000D, sys_merge_id, dm.getSysSheet().getSheetIndex());

				short[] attrs = sys_rec.getRecordCache().getShorts(0x1000000D, sys_merge_id);
				index = dm.addStyle(new SimpleAttributeSet(attrs), name, qs.get(i));

				is_new_styles[i] = true;
			}
			else if (style_mgr.getStyleType(index) == 4094)
			{
				is_new_styles[i] = false;
			}
			else
			{

				int text_id = texts.get(i);

				short[] target = work.getRecordCache().getShorts(0x1000000D, text_id);
				short[] target2 = style_mgr.getStyle(index);
				// && binds tighter than ||, so this reads (!use_by && in use) || flag: paste type
				// 2 always keeps the existing style.
				if (!use_by && style_mgr.isStyleInUse(index) || flag)
				{ // 样式已被使用的情况
					int sys_merge_id = indexes.get(i);
					// The source index is kept in ids and handed to setPendingIndexes after the
					// loop.
					ids.add(sys_merge_id);
				}
				else
				{

				int sys_merge_id = AttributeTable.mergeAtWithDefault(work.getRecordCache(), sys_rec.getRecordCache(), 0x1000000D,
						texts.get(i), 0x20000000);

				sys_rec.getRecordCache().replaceInt(-1, -1, -1, 0x1000000D, sys_merge_id, dm.getSysSheet().getSheetIndex());

				style_mgr.setStyle(name, sys_rec.getRecordCache().getShorts(0x1000000D, sys_merge_id));
				is_new_styles[i] = true;
			}
			}

			// Every name, including the type 4094 case, adds its index to new_ids and styleValues
			// and marks that style in use and valid.
			new_ids[i] = index;

			styleValues.add(index);
			style_mgr.addStyleInUse(index);
			style_mgr.addStyleValid(index);

		}
		// List styles are pasted after all indexes are known and before the index list is stored
		// on the proxy.
		applyStyleList(dm, proxy, is_new_styles, new_ids);

		proxy.setStyleE(styleValues);
		proxy.setPendingIndexes(ids);
		return styleValues;
	}

	/**
	 * True for word-processing content types and for content type 13.
	 */
	private static boolean isTextContent(Document2 dm) {

		int type = dm.getContentType();

		if (ContentTypeUtil.isWPType(type) || type == 13)
			return true;

		return false;
	}

	/**
	 * Builds target styles from the proxy's attribute ids when it has no style names. It skips
	 * pasting into the same document, detected when the proxy's hash equals dm's identity hash,
	 * and hands paste type 4 to mergeStyles.
	 */
	private static void applyCustomStyles(Document2 dm, SheetNode proxy)
	{
		DoorsDocument work = proxy.getSourceDocument();
		if (work == null)
			return;

		if (proxy.getHash() == System.identityHashCode(dm))
			return;

		AttributeStyleManager style_mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		String[] names = style_mgr.getAllStyleNames();
		ArrayList<Integer> indexes = proxy.getIdsO(); // choice: the proxy's first style list (idsO, getContent 35): source style indexes
		if (indexes == null || names == null)
			return;

		if (PasteController.current.getPasteType() == 4)
		{
			mergeStyles(dm, proxy);
			return;
		}

		int type = proxy.getRowSpan();
		// The color scheme is read from the proxy's range content using its column and row spans,
		// and may be null.
		ColorScheme scheme = (ColorScheme) proxy.getRangeContent(proxy.getColSpan(), 1, 36,
				type);

		DoorsDocument sys_rec = dm.getSysSheet().getDocument();
		ArrayList<String> texts = proxy.getTexts();
		ArrayList<Integer> lookups = proxy.getIdsP(); // choice: second style list (idsP, getContent 36): style attribute ids
		ArrayList<Integer> indices = new ArrayList<Integer>();

		// Styles are built only when the proxy has no style names; otherwise nothing is added.
		if (texts.size() == 0)
		{

			if (lookups != null && names != null)
			{
			int n = lookups.size();
			boolean[] is_new_styles = new boolean[n];
			int[] new_ids = new int[n];
			for (int i = 0; i < n; i++)
			{

				int sys_merge_id = AttributeTable.mergeAtWithDefault(work.getRecordCache(), sys_rec.getRecordCache(), 0x1000000D,
						lookups.get(i), 0x20000000);

				sys_rec.getRecordCache().replaceInt(-1, -1, -1, 0x1000000D, sys_merge_id, dm.getSysSheet().getSheetIndex());

				// Attribute -307 is removed; applyStyleRange follows -307 to a base style, so the
				// copy no longer refers to the source's base style.
				short[] attrs = AttributeTextBuilder.removeAttribute(sys_rec.getRecordCache().getShorts(0x1000000D, sys_merge_id),
						-307);

				if (scheme != null && AttributeTextBuilder.containsAttrSafe(attrs, -7))
				{

					// The value at -7 is used as an index into the scheme, and the color found
					// there is stored as ARGB at -303.
					int color_index_indentifier = PackedTable.lookup(attrs, -7);

					g value = scheme.getColorAt(color_index_indentifier);

					if (value != null)
					{
						int argb = value.d();

						attrs = AttributeTextBuilder.setAttribute(attrs, -303,
								argb);
					}
				}
				// -7 is dropped and -271 is set to 0xFFE, so neither the matching nor a new style
				// carries the scheme index.
				attrs = AttributeTextBuilder.setAttribute(AttributeTextBuilder.removeAttribute(attrs,
						-7), -271, 0xFFE);
				String[] custom_style_names = style_mgr.getCustomizedStyleNames();
				// An existing customized style with equal attributes is reused before any new one
				// is created.
				int index = findMatchingStyle(dm, attrs, custom_style_names);
				if (index < 0)
				{
					StringBuffer name_buff = buildStyleName(attrs, dm);
					int len = ResourceStrings.taskPaneStyle.length();
					String name = name_buff.toString();

					// 命名
					if (custom_style_names != null)
					{
						// Scans the customized names from the end. On a clash it numbers the name
						// and resets j so the loop restarts and checks the new name. With label P
						// and size text S, "P S" becomes "P 1 S" and then "P 2 S": the delete
						// removes the old " 1" up to the next space.
						int count = 0;
						for (int j =custom_style_names.length-1; j>=0;j--)
						{
							if (custom_style_names[j].equals(name))
							{
								count++;
								if (count == 1)
								{
									name_buff.insert(len, " " + count);
									name = name_buff.toString();
								}
								else
								{
									name_buff.delete(len, name_buff.indexOf(" ", len + 1));
									name_buff.insert(len, " " + count);
									name = name_buff.toString();
								}
								j = custom_style_names.length;
							}
							else if(j == 0)
								break;
						}
					}
					// 保存新样式
					index = dm.addStyle(new SimpleAttributeSet(attrs), name, 1);

					is_new_styles[i] = true;
					SimpleAttributeSet change = new SimpleAttributeSet();
					style_mgr.setFollowStyle(change, index);
					style_mgr.updateStyle(index, change, null);
				}
				new_ids[i] = index;
				indices.add(index);
				style_mgr.addStyleInUse(index);
				style_mgr.addStyleValid(index);
			}
			applyStyleList(dm, proxy, is_new_styles, new_ids);
			proxy.setStyleE(indices);
		}
		}
	}

	/**
	 * Like applyCustomStyles, but each attribute set is folded into the built-in style chosen by
	 * its -328 level, and only the first set for a level rewrites that style in place. A later set
	 * for the same level is merged with the level's original attributes and, when the result is
	 * new, is added as a separate style.
	 */
	private static void mergeStyles(Document2 dm, SheetNode proxy)
	{
		DoorsDocument work = proxy.getSourceDocument();
		if (work == null)
			return;

		if (proxy.getHash() == System.identityHashCode(dm))
			return;

		AttributeStyleManager style_mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		String[] names = style_mgr.getAllStyleNames();
		if (proxy.getIdsO() == null || names == null) // choice: the proxy's first style list (idsO, getContent 35): source style indexes
			return;

		int type = proxy.getRowSpan();
		ColorScheme scheme = (ColorScheme) proxy.getRangeContent(proxy.getColSpan(), 1, 36,
				type);

		DoorsDocument sys_rec = dm.getSysSheet().getDocument();
		ArrayList<String> texts = proxy.getTexts();
		ArrayList<Integer> lookups = proxy.getIdsP(); // choice: second style list (idsP, getContent 36): style attribute ids
		ArrayList<Integer> indices = new ArrayList<Integer>();
		// level_styles keeps each level style as it was before its first rewrite, so later sets
		// for that level merge against the original and not the rewritten one.
		HashMap<Integer, short[]> level_styles = new HashMap<Integer, short[]>();
		ArrayList<short[]> styleValues = new ArrayList<short[]>();

		if (texts.size() == 0 && lookups != null && names != null)
		{
			int n = lookups.size();
			boolean[] is_new_styles = new boolean[n];
			int[] new_ids = new int[n];
			for (int i = 0; i < n; i++)
			{
				int sys_merge_id = AttributeTable.mergeAtWithDefault(work.getRecordCache(), sys_rec.getRecordCache(), 0x1000000D,
						lookups.get(i), 0x20000000);

				sys_rec.getRecordCache().replaceInt(-1, -1, -1, 0x1000000D, sys_merge_id, dm.getSysSheet().getSheetIndex());

				short[] attrs = AttributeTextBuilder.removeAttribute(sys_rec.getRecordCache().getShorts(0x1000000D, sys_merge_id),
						-307);

				if (scheme != null && AttributeTextBuilder.containsAttrSafe(attrs, -7))
				{
					g value = scheme.getColorAt(PackedTable.lookup(attrs, -7));
					if (value != null)
					{
						attrs = AttributeTextBuilder.setAttribute(attrs, -303, value.d());
					}
				}
				attrs = AttributeTextBuilder.setAttribute(AttributeTextBuilder.removeAttribute(attrs,
						-7), -271, 0xFFE);
				// Size -304 and attribute -329 are always removed, and -10, -312 and -54 are
				// removed together when -10 is present and -312 is above 0.
				if (AttributeTextBuilder.containsAttrSafe(attrs, -304))
				{
					attrs = AttributeTextBuilder.removeAttribute(attrs, -304);
				}
				attrs = AttributeTextBuilder.removeAttribute(attrs, -329);
				if (AttributeTextBuilder.containsAttrSafe(attrs, -10) && AttributeTextBuilder.containsAttrSafe(attrs, -312)
						&& PackedTable.lookup(attrs, -312) > 0)
				{
					attrs = AttributeTextBuilder.removeAttribute(AttributeTextBuilder.removeAttribute(
							AttributeTextBuilder.removeAttribute(attrs, -10), -312), -54);
				}

				// 属性 -328 的值 0..8 对应样式 ID 1..9，其余对应 0
				int level;
				switch (style_mgr.getAttr(attrs, -328))
				{
					case 0:
						level = 1;
						break;
					case 1:
						level = 2;
						break;
					case 2:
						level = 3;
						break;
					case 3:
						level = 4;
						break;
					case 4:
						level = 5;
						break;
					case 5:
						level = 6;
						break;
					case 6:
						level = 7;
						break;
					case 7:
						level = 8;
						break;
					case 8:
						level = 9;
						break;
					default:
						level = 0;
						break;
				}
				int index = style_mgr.getStyleIndexByID(level);
				// When no style has that ID the level falls back to 0, but index keeps the value
				// just looked up.
				if (index < 0)
				{
					level = 0;
				}

				if (level_styles.containsKey(level))
				{
					// -328 is replaced by the level style's own value, so the merged attributes
					// keep the level's setting.
					short[] level_attrs = AttributeTextBuilder.setAttribute(attrs, -328,
							style_mgr.getAttr(style_mgr.getStyleByID(level), -328));
					short[] merged = AttributeTextBuilder.merge(level_styles.get(level), level_attrs);
					boolean found = false;
					Iterator<short[]> iterator = styleValues.iterator();
					while (iterator.hasNext())
					{
						// A merged result equal to any earlier one adds no style, and index stays
						// the level's index.
						if (AttributeUtils.equalArrays(iterator.next(), merged))
						{
							found = true;
							break;
						}
					}
					if (!found)
					{
						// The name gets one more "+" until it is unused: "Heading+" is taken, so
						// "Heading++" is tried.
						String name = style_mgr.getStyleName(level) + "+";
						while (style_mgr.getStyleIndex(name) > 0)
						{
							name = name + "+";
						}
						index = dm.addStyle(new SimpleAttributeSet(merged), name, 1);
						// The array is cloned, so styleValues holds a copy independent of merged.
						styleValues.add((short[]) merged.clone());
					}
				}
				else
				{
					level_styles.put(level, style_mgr.getStyleByID(level));
					short[] level_attrs = AttributeTextBuilder.setAttribute(attrs, -328,
							style_mgr.getAttr(style_mgr.getStyleByID(level), -328));
					short[] merged = AttributeTextBuilder.merge(style_mgr.getStyleByID(level), level_attrs);
					styleValues.add((short[]) merged.clone());
					style_mgr.setStyleById(level, merged);
				}
				new_ids[i] = index;
				// Every entry is marked new, so applyStyleList handles each non-negative index.
				is_new_styles[i] = true;
				indices.add(index);
				style_mgr.addStyleInUse(index);
				style_mgr.addStyleValid(index);
			}
			applyStyleList(dm, proxy, is_new_styles, new_ids);
			proxy.setStyleE(indices);
		}
	}

	/**
	 * Sets four style flags on proxy, restores the kind 111 root proxy and any kind 104 and 105
	 * children into dm at start, then marks the pasted length as a revision when tracking is on.
	 */
	public static void updateParagraphFlags(
			Document2 dm, long start, long end,SheetNode proxy)
	{
		if(proxy == null)
			return;

		// The first flag is true only when there is exactly one paragraph at start and its type is
		// not 0; the last flag is true when start is in the final section.
		boolean fo = dm.getParagraphCount0(start) == 1 && dm.getParagraph(start).getType(dm) != 0;
		boolean non = WpTextUtils.hasHeaderFooter(dm, start);
		proxy.setStyleFlags(fo, WpTextUtils.isSectionAreaFlagged(dm, start), non, // choice: the section-break flag read as start being a section start (isSectionStart)
				dm.getSectionIndex(start) == dm.getSectionCount(start) - 1);

		ProxyDocument pro = createElement(dm,(short)111,-1);
		pro.restoreProxy(dm, start, proxy);

		// 判断是否需要创建页眉页脚备份
		boolean changed = false;
		if (WpTextUtils.getOffsetType(start) == 0L)
			changed = non;

		if (changed)
		{
			do {
				int type =  104;
				SheetNode start_pro2 = (SheetNode) proxy
						.findChildByKind((short)type);
				if (start_pro2 != null)
				{
					ProxyDocument mdoc = createElement(dm, (short) type,-1);
					mdoc.restoreProxy(dm, start,start_pro2);
				}

			} while (false);
			do {
				int type =  105;
				SheetNode start_pro2 = (SheetNode) proxy
						.findChildByKind((short)type);
				if (start_pro2 != null)
				{
					ProxyDocument mdoc = createElement(dm,(short) type,-1);
					mdoc.restoreProxy(dm, start, start_pro2);
				}

			} while (false);
		}
		// Revision marks are written only when tracking is on and start has no revision yet;
		// computeValue gives the length, and 0 or less skips the step.
		if(dm.isTrackRevisions() && !ContentTypeUtil.hasRevisionAt(dm,start)){ // choice: the first-commit twin passage TableInserter:214 (same null-then-ids revision marking) tests ContentTypeUtil.hasRevisionAt
			long deta = proxy.computeValue();
			if(deta>0){
				SimpleAttributeSet attr = new SimpleAttributeSet();
				// The range first gets the revision set to null, then a second pass sets it to the
				// ids returned by the revision editor.
				dm.getAttributeStyleManager().setRevision(attr,null);
				WPDocument doc = (WPDocument) dm;
				doc.setRangeAttributes(start,deta,attr);
				int[] nauthor = doc.getRevisionEditor().getRevisionIds(null,1); // choice: the revision editor, as the twin passages TableInserter:218 and TableStructureEditor:486 ask it for getRevisionIds(null, 1)
				dm.getAttributeStyleManager().setRevision(attr,nauthor);
				doc.setRangeAttributes(start,deta,attr);
			}
		}
	}

	public static Paragraph[] filterParagraphs(Document2 dm, long start, Paragraph[] paras, SheetNode proxy, int... options)
	{

		return paras;
	}

	/**
	 * Restores pasted content at start: the insert runs first, then pasteSelection, then any kind
	 * 104 and 105 children.
	 */
	public static void updateParagraphs(Document2 dm, long start, long end,SheetNode pro)
	{
		 if(pro == null)
		    return;
		 boolean isSpBegin = ContentTypeUtil.isPresentationType(dm.getContentType());
		 if(isSpBegin){
			 pasteContent(dm, start, end, pro,new  int[0]);
		 }else{
			 pasteContent(dm, start, end, pro,new int[0]);
		 }
		 // A first option of -1 turns off pasteSelection's tab input into text-object tables and
		 // its merge of adjacent tables.
		 pasteSelection(dm, start, end, pro,-1,-2);
		boolean non = WpTextUtils.hasHeaderFooter(dm, start);
		boolean changed = false;
		// As in newParagraph, children are restored only when start's offset type is 0 and header
		// or footer data applies.
		if (WpTextUtils.getOffsetType(start) == 0L)
			changed = non;
		int type_value;
		if (changed)
		{
			do {
				 type_value =  104;
				SheetNode start_pro2 = (SheetNode) pro
						.findChildByKind((short) type_value);
				if (start_pro2 != null)
				{
					ProxyDocument mdoc = createElement(dm,(short)type_value, -1,-2);
					mdoc.restoreProxy(dm, start, start_pro2);
				}

			} while (false);
			do {
				type_value =  105;
				SheetNode start_pro2 = (SheetNode) pro
						.findChildByKind((short) type_value);

				if (start_pro2 != null)
				{
					ProxyDocument mdoc = createElement(dm, (short) type_value, -1,-2);
					mdoc.restoreProxy(dm, start, start_pro2);
				}

			} while (false);
		}
	}
	public static void prepareCopy(DoorsDocument src, DoorsDocument dest) {
	}

	/**
	 * Adds every non-null font of from's record cache to to's cache and calls FontNameUtil.apply
	 * only when at least one was added. It returns early for a null proxy or dm, or when the proxy
	 * came from dm itself by identity hash.
	 */
	public static void copyFonts(DoorsDocument from, DoorsDocument to, CopyContext proxy, Document2 dm)
	{
		if (proxy == null || dm == null || System.identityHashCode(dm) == proxy.getHash())
			return;

		AttributeTable srcAt = from.getRecordCache();
		AttributeTable destAt = to.getRecordCache();
		FontDescriptor[] fonts = srcAt.getFonts();
		boolean not_empty = false;
		for (int i = 0; fonts != null && i < fonts.length; ++i)
		{
			FontDescriptor item = fonts[i];
			if (item == null)
				continue;
			// The clone, not the source descriptor, is added; a null clone is skipped.
			item = (FontDescriptor) item.clone();
			if (item == null)
				continue;

			FontNameUtil.addFont(destAt, item);
			not_empty = true;
		}

		if (not_empty)
		{
			FontNameUtil.apply(to);
		}
	}

	/**
	 * Same font copy as copyFonts without the final apply; it is skipped only when proxy reports
	 * the same source, so a null proxy still copies.
	 */
	public static void copyFontsIfNeeded(DoorsDocument from, DoorsDocument to,SheetNode proxy)
	{
		if(proxy!= null && proxy.isSameSource())
			return;
		AttributeTable srcAt = from.getRecordCache();
		AttributeTable destAt = to.getRecordCache();
		FontDescriptor[] fonts = srcAt.getFonts();
		for (int i = 0; fonts != null && i < fonts.length; ++i)
		{
			FontDescriptor item = fonts[i];
			if (item == null)
				continue;
			item = (FontDescriptor) item.clone();
			if (item == null)
				continue;

			FontNameUtil.addFont(destAt, item);
		}

	}

	/**
	 * Pastes the list style of each new style at position i and writes the returned attributes
	 * back to that style by name. It does nothing when the proxy has no list style ids.
	 */
	private static void applyStyleList(Document2 dm, CopyContext proxy, boolean[] isNewStyles, int[] newStyleIndexes)
	{
		int len, i;
		ArrayList<Integer> indices = proxy.getIdsR(); // choice: list style ids (getIdsR, getContent 44)
		len = indices != null ? indices.size() : 0;
		if (len <= 0) return;
		// The loop runs over isNewStyles, and the i < indices.size() check skips positions that
		// have no list style id.
		len = isNewStyles.length;
		AttributeStyleManager attr_mger = (AttributeStyleManager) dm.getAttributeStyleManager();
		// pendingList and titleList are shared by every pasteStyleList call in one run, so each
		// call sees what earlier ones added.
		ArrayList<Integer> pendingList = new ArrayList<Integer>();
		ArrayList<Integer> titleList = new ArrayList<Integer>();
		for (i = 0; i < len; ++i)
		{
			if (isNewStyles[i] && newStyleIndexes[i] >= 0)
			{
				if (i < indices.size())
				{
					String name = attr_mger.getStyleName(newStyleIndexes[i]);
					short[] styleAttrs = attr_mger.getStyle(newStyleIndexes[i]);
					int index = indices.get(i);
					styleAttrs = ListHandler.pasteStyleList(dm, (SheetNode) proxy,index,
						styleAttrs, pendingList, titleList, newStyleIndexes[i]);
					attr_mger.setStyle(name, styleAttrs);
				}
			}
		}
	}

	/**
	 * Builds a copy-mode WPDocument on from's sheet 0x30d40, requests handlers 0 to 25 and
	 * discards the results, then copies a range into res.
	 */
	public static void copyDocumentRange(DoorsDocument from, ClipItem res,long start, long end)
	{
		DoorsRecord sysTable = from.getSheet(0x30d40);
		WPDocument to = new WPDocument(sysTable, 1);
		to.setCopyMode(true);
		for (int i = 0; i < 26; i++)
		{
			to.getHandler(i);
		}
		long target_start, target_end;
	 // The second value passed to copy is a length. With start 10, end 50 and a document length of
	 // 30, the length 40 is capped at 29; without a valid range, the whole text from 0 is copied.
	 if(start != -1 && end >start){
		target_start = start;
		target_end = end-start;
		long len = to.getLength(0) - 1;
		 if(target_end < len)
			 target_end = target_end;
		 else
		    target_end = len;
		 }else{
			 target_start = 0;
		 target_end = to.getLength(0) - 1;
		 }

		to.copy(target_start, target_end, res);
	}

	/**
	 * Presentations paste through the list handler at index 5, other documents through their
	 * ProxyRangeOperations when one exists, and FUtilities.paste otherwise.
	 */
	public static void pasteContent(Document2 dm, long start, long end, SheetNode proxy, int... info)
	{
		ProxyRangeOperations util = ((WPDocument) dm).getProxyRangeOperations();
		if (ContentTypeUtil.isPresentationType(dm.getContentType()))
		{
			((emo.wp.funcs.list.PListHandler) dm.getHandler(5)).pasteForPG(dm, start, end, proxy); // choice: the presentation list handler (handler 5 in PG documents) pastes paragraphs for PG
		}
		else if (util != null)
		{
			util.applyInsert(dm, start, end, proxy);
		}
		else
		{
			FUtilities.paste(dm, start, end, proxy);
		}
	}

	/**
	 * Runs the steps after a paste: proxy removal, tab input into tables, style fixes, revision
	 * trimming, removal of hidden comment characters, field updates and table merging. Here end is
	 * a length, and start + end is the end of the pasted range. The deduction, deduct2 and adjust
	 * values set on proxy are read by unshown callers.
	 */
	public static void pasteSelection(Document2 dm, long start, long end,SheetNode proxy, int... options)
	{
		ProxyRangeOperations pro_util = ((WPDocument) dm).getProxyRangeOperations();
		if (pro_util != null)
		{
			pro_util.applyRemove(dm, start, end, proxy);
		}
		WPDocument mdoc = (WPDocument) dm;

		boolean isHeaderFooter = mdoc.isHeaderFooter();
		// A header or footer paste of content kind 0 stops here, so deduction, deduct2 and adjust
		// keep their previous values.
		if (isHeaderFooter && proxy.getContentKind() == 0) // choice: the paste mode is the content kind the proxy node keeps (as PModelUtil reads it)
		{
			return;
		}
		if (WpTextUtils.getOffsetType(start) == 5764607523034234880L)
		{
			int sup_level = 0;
			Paragraph cur_para = dm.getTextRange(start);
			if (cur_para != null)
				sup_level = dm.getAttributeStyleManager().getTextDirection(cur_para);
			STWord eWord = null;

			EditableObject shape = TextUtils2.findTextObject(dm.getAuxSheet(), start);

			if (shape != null)
			{
				SolidObjectEditor canvas = shape.getEditor();
				if (canvas instanceof TextObject)
				{
					TextObject textShape = (TextObject) canvas;
					cur_para = textShape.getRange();
					if (cur_para != null)
						sup_level = dm.getAttributeStyleManager().getTextDirection(cur_para);
					eWord = textShape.getEWord();
				}
			}

			// Tab input runs only with a known word object and paragraph, a text direction other
			// than 0 or 4, and no -1 first option.
			if ((options == null || options.length < 1 || options[0] != -1) && eWord != null && cur_para != null && sup_level != 0 && sup_level !=4){
				long raw = start + end;
			if(TableUtils.isRangeInTable(dm,start,raw)){
				int tab=(int)'\t';
				applyWordCells(eWord, start, start + end, (char)tab, -1, null, false); // choice: the twin branch below puts the tab into the range's tables through applyWordCells; -1, null, false are the defaults of TableCharInput's 5-argument inputCharAt
			}
			}
		}
		else
		{
			STWord eWord = ContentTypeUtil.getManager().getEWord(dm);
			long end_offset = start + end;
			if (eWord != null && TableUtils.isRangeInTable(dm,start,end_offset)){
				LayoutView view = ViewUtil.findView(eWord, start, false);
				boolean canApplyUpdate = false;
				int dir = 0;
				// Only a view of type 66 is checked for direction, and the FloatFrameView cast
				// below relies on that type.
				if (view != null && view.getType() == 66)
				{
					dir = dm.getAttributeStyleManager().getTextDirection(view.getElement());
					canApplyUpdate= (dir != 0 && dir !=4) ? true:false;
				}

				if (canApplyUpdate)
				{
					int tab = (int) '\t';
					applyWordCells(eWord, start, end_offset, (char)tab, dir, ((FloatFrameView) view).getFrameStyle(), true);
				}
			}
		}

		int type = dm.getContentType();
		if (proxy.getContentKind() == 2 && (ContentTypeUtil.isWPType(type)||type == 13))
		{
			long endOffset = (long) dm.getAreaEndOffset(start);
			long ended_at = start + end;
			long testOffset;
			// testOffset is the pasted end when the area extends past it, otherwise the area's
			// last offset. With start 100 and length 20, an area ending at 150 gives 120 and one
			// ending at 110 gives 109.
			if(endOffset>ended_at){
				testOffset = ended_at;
			}else{
			testOffset = endOffset - 1;
			}
			Paragraph ordinaryPara = dm.getParagraph(testOffset);
			boolean start_flag = ordinaryPara.getStartOffset(dm) == ended_at;
			boolean end_flag = ordinaryPara.getEndOffset(dm) == ended_at;
			// The based style is applied only when the pasted range ends inside that paragraph,
			// not at its start or end.
			if (!start_flag && !end_flag)
			{
				int optionsIndex = proxy.getTypeValue();
				ArrayList<Integer> mergeIds = proxy.getIdsO(); // choice: the proxy's first style list (idsO, getContent 35): source style indexes
				// The proxy's type value is looked up in getIdsO, and the same position in
				// getStyleIndexes gives the target style id.
				int index = mergeIds.indexOf(optionsIndex);
				if (index >= 0 && proxy.getStyleIndexes() != null && index < proxy.getStyleIndexes().size())
				{
					int styleId = (Integer) proxy.getStyleIndexes().get(index);
					SimpleAttributeSet styleAttrs = new SimpleAttributeSet();
					dm.getAttributeStyleManager().setBasedStyle(styleAttrs, styleId);
					mdoc.applyLeafAttributes(start, end, styleAttrs);
				}
			}

		}

		proxy.getContentKind();
		proxy.setDeduction(0);
		if (isTextContent(dm))
		{
			if (proxy.isTrackRevisions()) // choice: the source document's revision tracking state the node keeps; without it the else branch clears the revision marks of the pasted range
			{
				// Any part of the range past log_offsets[1] is cut: with start 100, length 50 and
				// an offset of 130, 20 goes to the deduction and the length becomes 30. The method
				// returns when that offset is before start or nothing remains, which skips every
				// later step.
				long[] log_offsets = RevisionEditor.getSectionOffsets(dm, start, end);
				long rest_len = log_offsets[1];
				rest_len = (start + end) - rest_len;
				if (rest_len > 0)
				{
					proxy.setDeduction(rest_len);
					end -= rest_len;
				}
				if (log_offsets[1] < start || end <= 0)
					return;
			}

		}
		else if (proxy.getContentKind() == 0)
		{

			if (proxy.isTrackRevisions()) // choice: the source document's revision tracking state the node keeps; without it the else branch clears the revision marks of the pasted range
			{
				long[] log_offsets = RevisionEditor.getSectionOffsets(dm, start, end);
				long rest_len = log_offsets[1];
				rest_len = (start + end) - rest_len;
				if (rest_len > 0)
				{
					proxy.setDeduction(rest_len);
					end -= rest_len;
				}
				if (log_offsets[1] < start || end <= 0)
					return;
			}
			else
			{
				// For non-text content of kind 0 without tracking, the pasted range's revision is
				// set to null.
				SimpleAttributeSet styleAttrs = new SimpleAttributeSet();
				((AttributeStyleManager) dm.getAttributeStyleManager()).setRevision(styleAttrs, null);
				mdoc.applyLeafAttributes(start, end, styleAttrs);
			}
		}

		// 隐藏含有批注内容的选区

		proxy.setDeduct2(0);
		// Reads as two alternatives, both outside presentations with start of the tested offset
		// type: no options or a first option other than 3, or content kind 2 outside special
		// areas.
		if (!ContentTypeUtil.isPresentationType(type) && (WpTextUtils.getOffsetType(start) == 5764607523034234880L)
				&& (options.length <= 0 || options[0] != 3)
				||!ContentTypeUtil.isPresentationType(type) && proxy.getContentKind() == 2
				&& (WpTextUtils.getOffsetType(start) == 5764607523034234880L)
				&& !ContentTypeUtil.isInSpecialArea(dm, start))
		{
			ArrayList<Long> offsets = new ArrayList<Long>();
			// The scan stops at the pasted end or the area end, whichever is smaller.
			long len = dm.getAreaEndOffset(start);
			long delLen = start + end;
			if (delLen <= len)
			{
				len = delLen;
			}
			int i, len1;
			ElementCursor localPath1 = dm.getLeafPath(start);
			ElementCursor localPath2 = localPath1;
			AttributeStyleManager attr_mger = (AttributeStyleManager) dm.getAttributeStyleManager();
			// localPath2 keeps the last non-null cursor, because the loop can end with localPath1
			// null, and that cursor is recycled afterwards.
			while ((localPath1 != null) && (localPath1.getStartOffset2() < len))
			{
				if (attr_mger.isCommentHidden(localPath1.getElement()))
				{
					offsets.add(localPath1.getStartOffset2());
				}
				localPath1 = localPath1.next();
				if (localPath1 != null)
				{
					localPath2 = localPath1;
				}
			}

			ElementCursor.recycle(localPath2);

			// Deleting from the highest offset down keeps the remaining recorded offsets valid,
			// since each one-character delete shifts only later text.
			for (i = offsets.size() - 1; i >= 0; --i)
			{
				mdoc.deleteRange(offsets.get(i), 1);
			}

			len1 = offsets.size();
			if (len1 > 0)
			{
				proxy.setDeduct2(len1);
			}
		}

		if (ContentTypeUtil.isPresentationType(type))
		{
			ColorHelper.getInstance(dm).update(dm, start);
		}

		proxy.setAdjust(0);
		if (proxy.getContentKind() == 0)
		{
			if (proxy.getListeners() != null)
			{
				// The handler at index 4 is cast to FieldHandler, and its result for the proxy's
				// listeners is stored as the adjust value.
				proxy.setAdjust(((FieldHandler) dm.getHandler(4))
						.pasteUpdate(proxy.getListeners()));
			}
		}

		// Adjacent tables are merged at start only when start is past the area start, both proxy
		// flags are set, the option is not -1, and start is a boundary.
		if(start>dm.getAreaStartOffset(start) && proxy.hasFlag10() && proxy.hasFlag11() && (options == null || options.length < 1 || options[0] != -1)){
			if(proxy.isInFlag() &&
					ElementTreeUtil.isBoundary( dm,start,0)){


				TableUtils.mergeAdjacentTables(dm, start,0);
			}
		}
		if(proxy.hasFlag10() && proxy.getContentKind() == 2 && type != 14){
			long bStart = (long)dm.getAreaStartOffset(start);
			long bEnd = (long)dm.getAreaEndOffset(start);
			int i,len;
			ArrayList<TableModel> models = TableUtils.getTableList(dm);
			for(i=0,len=models.size();i<len;i++){
				TableModel model = models.get(i);
				// Only top-level tables lying wholly inside the area get their border indexes
				// applied.
				if(model.getParent()==null && model.getStartOffset()>=bStart && model.getEndOffset()<=bEnd){
					TableCellHelper.applyBorderIndexes(model, TableUtils.getSheetAt(dm, model.getSheetID()), true);
				}
			}
		}
	}

	/**
	 * Collects the top-level tables lying wholly within start to end2 at the front of modules_,
	 * counted by j, and puts first_word at each one's start offset; only the first call passes
	 * true for crsor_pos.
	 */
	public static void applyWordCells(
			STWord eword, long start, long end2, char first_word, int col_count, PageSetup frame_style, boolean isCols) {

		ArrayList<TableModel> models = TableUtils.getTableList(eword.getDocument());
		TableModel[] modules_ = new TableModel[models.size()];
		int j = 0;
		for (int i = 0,len=modules_.length; i < len; i++)
		{
			TableModel model = models.get(i);
			if (model.getParent() == null && model.getStartOffset() >= start && model.getEndOffset() <= end2)
				modules_[j++] = models.get(i);
		}

		boolean crsor_pos = true;
		for (int i = 0,len = j; i <len; i++)
		{
			TableCharInput.inputCharAt(eword, modules_[i].getStartOffset(), first_word, true, crsor_pos,
					col_count, frame_style, isCols);
			crsor_pos = false;
		}
	}

	/**
	 * Row bounds of -1 make applyStyleRange use the table's own first and last rows.
	 */
	public static void applyParagraphStyle(Paragraph cur_para, Document2 dm, SheetNode proxy)
	{
		applyStyleRange(cur_para, dm, proxy, -1, -1);
	}

	public static void applyParagraphs(Paragraph[] paragraphs, Document2 dm) {
		AttributeStyleManager mgr = (AttributeStyleManager) dm.getAttributeStyleManager();
		SimpleAttributeSet styleAttrs = new SimpleAttributeSet();
		mgr.setNeedRaoPai(styleAttrs, false);

		for (int i = 0, len = paragraphs.length; i < len; i++) {
			Paragraph paragraph = paragraphs[i];
			if (paragraph != null) {
				// A paragraph of type 0 recurses into its table's paragraphs.
				if (paragraph.getType(dm) == 0) {
					Paragraph[] table_paras = TableHelper.getTableParagraphs(paragraph, dm);
					applyParagraphs(table_paras, dm);
				} else {
					int type = mgr.getParaSpecialType(paragraph.getAttributes());
					int pType = paragraph.getType(dm);
				}
			}
		}
	}
	/**
	 * Registers the based style of s_para in the proxy's style lists, or for a table of type 0
	 * does this for each paragraph in its cells. It does nothing in presentations or when the aux
	 * sheet has no value at row 50, column 0.
	 */
	public static void applyStyleRange(Paragraph s_para, Document2 dm, SheetNode proxy, int start_row, int end_row)
	{
		int contentType = dm.getContentType();
		if (ContentTypeUtil.isPresentationType(contentType))
			return;

		if (AuxSheetUtil.getValue(dm.getAuxSheet(), 50, 0) == null)
			return;

		ArrayList<Integer> mergeIds = proxy.getIdsO(); // choice: the proxy's first style list (idsO, getContent 35): source style indexes
		AttributeStyleManager attr_mger = (AttributeStyleManager) dm.getAttributeStyleManager();

		short[] src_attrs = s_para.getAttributes(dm);
		int layerId = attr_mger.getBasedStyle(src_attrs);
		int type = s_para.getType(dm);

		// 先处理表格
		if (type == 0)
		{
			DoorsRecord auxSheet = dm.getAuxSheet();
			TableModel root = ElementTreeUtil.paragraphOf(dm, s_para);
			if (root == null)
				return;

			if (start_row < 0)
				start_row = root.getStartRow();
			if (end_row < 0)
				end_row = root.getEndRow();
			int start_col = root.getStartCol();
			int end_col = root.getEndCol();
			int sheetId = root.getSheetID();
			DoorsRecord sheet = auxSheet.getDocument().getSheet(sheetId);
			// The paragraph rows of cell content are read from the sheet whose id is the table's
			// sheet id plus 100000.
			DoorsRecord rec_table = auxSheet.getDocument().getSheet(sheetId + 100000);

			for (int row = start_row; row <= end_row; row++)
				for (int col = start_col; col <= end_col; col++)
				{
					Object editorValue = TableUtils.getCellValue((SheetView) sheet, row, col);
					if (editorValue instanceof ComposeElement)
					{
						ComposeElement celValue = (ComposeElement) editorValue;

						int startRow1 = celValue.getStartParaRow(null);
						int endRow1 = celValue.getEndParaRow(null);

						// endRow1 is exclusive: rows startRow1 to endRow1 - 1 are read.
						for (int i = startRow1; i < endRow1; i++)
						{
							Object obj = AuxSheetUtil.getValue(rec_table, i, 0);
							if (obj instanceof Paragraph)
							{
								applyParagraphStyle((Paragraph) obj, dm, proxy);
							}
							// 处理分段文字
							int copies = AuxSheetUtil.getColumnCount(rec_table, i);
							int cell = 0;
							// cell is incremented before the read, so columns 1 through copies are
							// visited after column 0.
							while (cell < copies)
							{
								cell++;
								obj = AuxSheetUtil.getValue(rec_table, i, cell);

								if (obj instanceof Paragraph)
								{
									applyParagraphStyle((Paragraph) obj, dm, proxy);
								}
							}

						}

					}

				}
		}
		else
		{

			boolean apply = true;
			if (layerId < 0)
			{
				apply = false;
			}
			else
			{
				int wantedIndex = layerId;
				// A based style already listed in getIdsO is not added again.
				if (mergeIds.contains(wantedIndex))
				{
					apply = false;
				}
			}

			if (apply)
			{

				DoorsDocument work = proxy.getSourceDocument();
				short[] layer_attr = attr_mger.getStyle(layerId);
				short[] target_attrs = null;
				if (layer_attr == null)
					return;

				ArrayList<Integer> values = proxy.getIdsP(); // choice: second style list (idsP, getContent 36): style attribute ids
				ArrayList<Integer> values_1 = proxy.getQIndexes(); // choice: the one style list getContent does not hand out (idsQ): style types, used only here
				ArrayList<String> names = proxy.getTexts();
				ArrayList<Integer> ids = proxy.getIdsQ(); // choice: list ids (getIdsQ, getContent 43)
				ArrayList<Integer> ids_1 = proxy.getIdsR(); // choice: list style ids (getIdsR, getContent 44)
				int based_value = attr_mger.getAttribute(layer_attr, -307);
				int class_id = attr_mger.getStyleID(layer_attr);
				// Walks the -307 base chain and merges each base into the attributes so far: for A
				// based on B based on C, merge(B, A) comes first, then C is merged with that
				// result. The walk stops at Integer.MIN_VALUE or at a missing style.
				while (based_value != Integer.MIN_VALUE)
				{
					target_attrs = attr_mger.getStyle(based_value);
					if (target_attrs == null)
						break;
					layer_attr = AttributeTextBuilder.merge(target_attrs, layer_attr);
					based_value = attr_mger.getAttribute(target_attrs, -307);
				}

				// The flattened attributes lose -307 and carry the style's ID at -271.
				layer_attr = AttributeTextBuilder.setAttribute(AttributeTextBuilder.removeAttribute(layer_attr, -307),
						-271, class_id);
				AttributeTable work_table = AuxSheetUtil.getSysSheetDefaults(dm);
				int key = work_table.addAttributes(layer_attr, 0x1000000D);

				// The attributes are added to the system defaults and merged into the source
				// record cache, whose new id is stored in getIdsP.
				int target_id = AttributeTable.mergeAtWithDefault(AuxSheetUtil.getSysSheetDefaults(dm), work.getRecordCache(), 0x1000000D, key, 0x10000000);

				work.getRecordCache().replaceInt(-1, -1, -1, 0x1000000D, target_id, dm.getSysSheet().getSheetIndex());

				String name = attr_mger.getStyleName(layerId);
				int style_type = attr_mger.getStyleType(layerId);
				indices: {
					// getIdsO, getIdsP, getTexts and getQIndexes grow together, so position i
					// stays aligned, as applyStyles requires.
					mergeIds.add(layerId);
					values.add(target_id);
					names.add(name);
					values_1.add(style_type);

					int follow_id = PackedTable.lookup(layer_attr, -10);
					int less_value = ids.size();
					int _less_index = -1;
					find:
					{
						// Looks for follow_id (attribute -10) among ids already listed; a match
						// reuses the list style id stored at the same position.
						for (int i = 0; i < less_value; i++)
						{
							if (ids.get(i) == follow_id)
							{
								_less_index = i;
								break find;
							}
						}
						_less_index = -1;
					}
					ids.add(follow_id);
					// For a new follow_id, the list style is copied when an aux entry exists for
					// it; otherwise -1 is stored.
					ids_1.add(_less_index != -1 ? ids_1.get(_less_index) : TableHelper.hasAuxEntry(dm, follow_id) ? Integer
							.valueOf(ListHandler.copyStyle(dm, follow_id, proxy)) : Integer.valueOf(-1));
				}
			}
		}
	}

	/**
	 * Reverses copyElementTree for one row: each border index that is 0 or above becomes a parent,
	 * first child or next link and is reset to -1, with recursion into the child and the next
	 * sibling. The pad columns are rebuilt into the children and siblings arrays. Every link
	 * points into row off, which must still hold the nodes where copyElementTree put them.
	 */
	public static void restoreReferences(SheetNode start_pro, DoorsRecord aux_table, int off)
	{
		start_pro.setDocument(aux_table.getDocument());
		int i, len, index;
		int parentIndex = start_pro.getRightBorder();
		if (parentIndex >= 0)
		{
			start_pro.setParent((SheetNode) aux_table.getCell(off, parentIndex));
			// Resetting to -1 clears the stored column, since only values of 0 or above are read
			// as links.
			start_pro.setRightBorder(-1);
		}
		int childIndex = start_pro.getTopBorder();
		if (childIndex >= 0)
		{
			SheetNode child = (SheetNode) aux_table.getCell(off, childIndex);
			start_pro.setFirstChild(child);
			start_pro.setTopBorder(-1);
			restoreReferences(child, aux_table, off);
		}
		int nextIndex = start_pro.getBottomBorder();
		if (nextIndex >= 0)
		{
			SheetNode next = (SheetNode) aux_table.getCell(off, nextIndex);
			start_pro.setNext(next);
			start_pro.setBottomBorder(-1);
			restoreReferences(next, aux_table, off);
		}

		int[] ls_als = start_pro.getLeftPads();
		if (ls_als != null)
		{
			SheetNode[] accessibleAttrsArray = new SheetNode[ls_als.length];
			i = 0;
			for (len = ls_als.length; i < len; i++)
			{
				accessibleAttrsArray[i] = (SheetNode) aux_table.getCell(off, ls_als[i]);
				// Nodes from the pad arrays only get their document set; their own links are not
				// restored here.
				accessibleAttrsArray[i].setDocument(aux_table.getDocument());
			}
			start_pro.setChildren((ContentHolder[]) accessibleAttrsArray);
		}

		int[] rs_als = start_pro.getRightPads();
		if (rs_als != null)
		{
			SheetNode[] sames = new SheetNode[rs_als.length];
			i = 0;
			for (len = rs_als.length; i < len; i++)
			{
				sames[i] = (SheetNode) aux_table.getCell(off, rs_als[i]);
				sames[i].setDocument(aux_table.getDocument());
			}
			start_pro.setSiblings(sames);
		}

		// flushLinks runs last, after every link and array has been set.
		start_pro.flushLinks();
	}

}
