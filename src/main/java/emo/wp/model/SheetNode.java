/*
 * Describes a copied range as a tree of nodes and turns it back into plain text. A node of kind 0
 * heads a chain of child nodes linked through firstChild and nextSibling. Many of its queries
 * (computeValue, getValue, setSpan, collectObjects, the hasFlag methods) combine its kind-111
 * children or any child, while other nodes answer for themselves. Row references into the
 * document's sheets are int[7] rows, kept in extras lists or in the ranges array, where
 * insertRange stores them in spans each opened by a one-element marker row and extractRangeSpan
 * reads a span back. extractText and extractLinkText resolve those rows through getContentAt,
 * gather leaf text with appendRowsText and appendRangeText, splice in list text from textMap,
 * leave out skipRanges and finish with normalizeControlChars.
 */
package emo.wp.model;

import app.doors.AttributeTable;
import app.doors.CellRangeUtils;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.interfacekit.table.TableUtils;
import emo.api.content.ContentHolder;
import emo.doc.model.CopyContext;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import app.table.model.TableModel;
import emo.simpletext.table.TableHelper;
import emo.simpletext.edit.TextRun;
import emo.simpletext.segment.TextSegment;
import app.wp.control.ControlUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.TextLeafElement;
import emo.simpletext.model.TextRangeElement;
import emo.system.ErrorLog;
import emo.system.link.ClipItem;
import emo.system.link.paste.LinkHandler;
import emo.table.model.copy.CopiedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.wp.funcs.list.BNUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 复制内容的属性，可通过子对象链构成树状结构。
 */
public class SheetNode implements DoorsObject, ContentHolder, CopyContext, Serializable
{
	public long[] positionsA;
	public int[] positionsB;
	public int[] positionsC;
	public boolean selected;

	/**
	 * Node kind: 0 marks a node whose queries look at its child chain, 111 the nodes those queries
	 * pick out among the children; the one-document constructor sets 111 and the three-argument
	 * one takes any value.
	 */
	private short kind; // 类型
	private int sysSheetId; // 文档sysSheet
	private int auxSheetId; // 文档auxSheet
	private String title;
	private int contentKind; // 所属文档类型

	private int hash; // 原文档的identityHashCode

	private int contentType;

	private int sheetIndex;

	/**
	 * Transient, so it is not serialized; setDocument or operateContent codes 0 and 1 must put it
	 * back on every node before getRangeContent or flushLinks use it.
	 */
	private transient DoorsDocument doc;

	private boolean trackRevisions; // 文档的修订状态。

	/**
	 * A list whose int[][] entries hold row sets; extractText, getContentMatrix and collectRanges
	 * merge every int[][] entry in order and ignore entries of other types.
	 */
	private ArrayList extras;
	private long baseValue;
	private long totalSize;
	private long[] sizesL;
	private long[] sizesM;

	private String[] keys;

	/**
	 * List text to splice in front of a paragraph, keyed by {sheet index, paragraph row, 0}; int[]
	 * keys hash by identity, so lookups go through findRangeKey's scan rather than get with a
	 * fresh array.
	 */
	private HashMap<int[], String> textMap;

	private transient long[] copyBuffer;
	private ArrayList<Integer> idsO;

	private String[] otherNames;

	private int[] leftPads;

	private int[] rightPads;

	private transient long deduction;

	private transient long deduct2;

	private transient boolean changed;

	private static class StyleInfo
	{
		public transient boolean flagA;
		public transient boolean flagB;
		public transient boolean flagC;
		public transient boolean flagD;
		public ArrayList<Integer> styleIndexes;
	}

	private transient int adjust;
	private boolean flagK;
	private transient long startOffset = -1L;
	private transient boolean inFlag;
	private boolean flagA;
	private transient boolean flagC;
	private boolean hidden;

	private transient StyleInfo styleInfo; // 延迟创建

	private Hashtable attributes;
	private Hashtable tempTable;

	/**
	 * Bit set written by setFlag and read by hasFlagBit; it is a separate field from flags, which
	 * setFlagBit and isFlagSet use, so a bit set through one is not seen by the other.
	 */
	private int flagBits;

	private ArrayList<long[]> hiddenRanges;

	private ArrayList<long[]> rangeListA;

	private ArrayList<long[]> rangeListB;

	private transient ArrayList<Integer> pageOrdinals;

	private transient ArrayList<Integer> pageIndexes;

	private transient ArrayList<Long> lengths;

	private transient ArrayList<Long> offsets;

	private SheetNode[] children;

	private SheetNode[] siblings;
	private transient ArrayList<Object> objects;

	/**
	 * Bit set written by setFlagBit; insertRange sets the bit of each marker value it stores, and
	 * setMatrix sets bit 3.
	 */
	private int flags;
	/**
	 * Row spans, each a one-element marker row {n} followed by int[7] data rows; the setRangesN
	 * methods append a span and the getRangesN methods read one back through extractRangeSpan.
	 */
	private int[][] ranges;

	private int[][] cellRanges;

	private int leftBorder = -1;

	private int rightBorder = -1;

	private int topBorder = -1;

	private int bottomBorder = -1;

	private float scale = -1.0F;

	private int rowSpan = -1;

	private int colSpan;

	private long[] extents;

	private long[][] matrix;

	private Vector listeners;

	private ArrayList<Integer> idsP;

	private ArrayList<Integer> idsQ;

	private ArrayList<Integer> idsR;

	private ArrayList<Integer> pendingIndexes = new ArrayList<Integer>();

	private SheetNode parent;

	private SheetNode firstChild;

	/**
	 * Pairs laid out as (TextLeafElement, Integer attribute index) at even and odd positions,
	 * consumed by flushLinks.
	 */
	private Vector pendingObjects;

	private SheetNode nextSibling;

	private transient ArrayList<Integer> rowIndexes;

	private transient Vector<LinkHandler> linkHandles;

	private transient int[] sizeArray;

	public transient EditableObject formatInfo;

	private ArrayList<String> texts;

	private byte[] rawBytes = null;

	private ArrayList<Integer> idsS;

	public String caption;

	private int type = -1;

	private transient int lost;

	/**
	 * {sheet id, row, col} triples of leaves to leave out of the extracted text, matched by value
	 * in containsRange.
	 */
	private ArrayList<int[]> skipRanges;

	/**
	 * Keys are "row,col" strings; when the map holds entries, appendRowsText checks it for leaves
	 * whose outline value passes the justIndent test.
	 */
	private HashMap<String, Integer> indexMap;

	private long[][] spanArray;

	private int[] positionIds;
	// Revision author index -> name of the copied text (TrackHandler copy); paste turns it into index -> index.
	private Hashtable revisionAuthors;
	// Ids of the paste links the copied text carries and the length of each link's copied text.
	private ArrayList<Integer> linkIds;
	private ArrayList<Integer> linkLengths;

	public SheetNode()
	{
	}

	/**
	 * 构造器。
	 *
	 * @param a
	 *            文档
	 */
	public SheetNode(DoorsDocument a)
	{
		doc = a;
		// 111 is the kind that computeValue, getValue, setSpan and collectObjects pick out among a
		// kind-0 node's children.
		kind = 111;
	}

	/**
	 * 构造器。
	 *
	 * @param k
	 *            ElementAttributes种类
	 * @param a
	 *            文档
	 * @param b
	 *            源文档
	 */
	public SheetNode(short k, DoorsDocument a, Document2 b)
	{
		doc = a;
		kind = k;
		sysSheetId = b.getSysSheet().getSheetIndex();
		auxSheetId = b.getAuxSheet().getSheetIndex();
		title = b.getSysSheet().getDocument().getDocName();
		int cType = b.getContentType();
		// Content kind 2 for a simple-editor type, 1 for a word-processor type or type 12, 0
		// otherwise; the tests run in that order, so a type that passes both counts as 2.
		contentKind = (ContentTypeUtil.isSimpleEditor(cType)) ? 2 : (ContentTypeUtil.isWPType(cType) || cType == 12) ? 1
				: 0;
		hash = System.identityHashCode(b);
		// The source's tracking state at copy time; appendRowsText drops runs holding a deletion
		// record only when this is true.
		trackRevisions = b.isTrackRevisions();
		this.contentType = cType;
		sheetIndex = b.getSysSheet().getIndex();
	}
	
	
	/**
	 * Builds the plain text of ea's own rows: null for nodes that isFlag9, isTypeOne or
	 * isSimpleText report, and null when nothing is left after normalizing. Unlike extractLinkText
	 * it reads ea's extras rather than its children's, and it applies no length limit (-1).
	 */
	public static String extractText(DoorsDocument doc, SheetNode ea)
	{
		if(ea.isFlag9() || ea.isTypeOne() || ea.isSimpleText())
		{
			return null;
		}
		StringBuffer sb = new StringBuffer();
		int indexs[][] = null;
		// Every int[][] entry of extras joins one row list in order; other entry types are
		// skipped.
		if(ea.extras!=null)
		{
			int count = ea.extras.size();
			for(int i = 0; i < count; i++)
			{
				Object aa = ea.extras.get(i);
				if(aa instanceof int[][])
				{
					indexs = ea.mergeRanges(indexs, (int[][])aa);
				}
			}
		}
		if(indexs != null && indexs.length > 0)
		{
			appendRowsText(doc, indexs, ea, sb, -1);
			// The closing newline is added only when the text has at least two characters, so a
			// one-character result is left as it is.
			if (sb.length() > 1) 
			{
				// 如果最后一个字符不是换行符，补一个换行符
				char lastCh = sb.charAt(sb.length() - 1);
				// Codes 0x0b and 15 count as breaks here because normalizeControlChars later turns
				// them into '\n' and '\f'.
				if (lastCh != '\n' && lastCh != '\r' && lastCh != 0x000b && lastCh != 15 && lastCh != '\f') 
				{
					sb.append('\n');
				}
			}
		}

		// 对控制字符进行检测，替换或去除
		StringBuffer newSb = normalizeControlChars(sb);
		// A text made only of dropped control characters comes out empty and is reported as null,
		// not as an empty string.
		if (newSb.length() == 0) {
			return null;
		} else {
			return newSb.toString();
		}
	}
	
	
	
	/**
	 * Same as extractLinkTextLimited with no limit: -1 fails every maxChars > 0 test.
	 */
	public static String extractLinkText(ClipItem o)
	{
		return extractLinkTextLimited(o, -1);
	}
	
	
	/**
	 * Text of a clip item: a CopiedTable owner answers its own code 28, any other non-SheetNode
	 * owner gives an empty string, a clip with no document gives an empty string, and a node
	 * flagged by isFlag9, isTypeOne or isSimpleText gives null. Otherwise each child in the chain
	 * adds the rows merged from its extras, and a newline separates children unless the text
	 * already ends with a break.
	 */
	public static String extractLinkTextLimited(ClipItem o, int maxChars) {
		ContentHolder cont = o.getOwner();
		if (!(cont instanceof SheetNode)) {
			if (cont instanceof CopiedTable) {
				return (String) cont.getContent(28, o);
			} else {
				return "";
			}
		} else {
			DoorsDocument doc = o.getDocument();
			if (doc == null) {
				return "";
			}
			SheetNode ea = ((SheetNode) o.getOwner());
			if (ea.isFlag9() || ea.isTypeOne() || ea.isSimpleText()) {
				return null;
			}
			int count = ea.childCount();
			StringBuffer sb = new StringBuffer();
			// getChild(i) walks the chain from its head each time, so this loop costs the square
			// of the child count.
			for (int i = 0; i < count; i++) {
				SheetNode subea = (SheetNode) ea.getChild(i);
				int indexs[][] = null;
				if (subea.extras != null) {
					int subcount = subea.extras.size();
					for (int j = 0; j < subcount; j++) {
						Object aa = subea.extras.get(j);
						if (aa instanceof int[][]) {
							indexs = subea.mergeRanges(indexs, (int[][]) aa);
						}
					}
				}
				if (indexs != null && indexs.length > 0) {
					// appendRowsText stops only after the row that takes the shared buffer past
					// maxChars, so the buffer can overshoot; the final substring trims it.
					// Example: maxChars 10 and rows of 6 and 8 characters give 14 characters, cut
					// to 10.
					appendRowsText(o.getDocument(), indexs, subea, sb, maxChars);
					// No separator goes after the last child, and none when the buffer holds fewer
					// than two characters.
					if (count > 1 && i != count - 1 && sb.length() > 1) {
						// 如果最后一个字符不是换行符，补一个换行符
						char lastCh = sb.charAt(sb.length() - 1);
						if (lastCh != '\n' && lastCh != '\r'
								&& lastCh != 0x000b && lastCh != 15
								&& lastCh != '\f') {
							sb.append('\n');
						}
					}
				}
			}
			// 对控制字符进行检测
			StringBuffer newSb = normalizeControlChars(sb);
			if (newSb.length() == 0) {
				return null;
			} else {
				// A maxChars of 0 or less means no limit, and the text is returned whole.
				if (maxChars > 0) {
					if (newSb.length() > maxChars) {
						return newSb.substring(0, maxChars);
					} else {
						return newSb.toString();
					}
				} else {
					return newSb.toString();
				}
			}
		}
	}
	
	
	/**
	 * Scans backward so that deleting or inserting at i never moves a character still to be
	 * visited, and an inserted replacement is not looked at again. Codes up to 0x13 other than
	 * '\n' and tab are removed; '\r' and 0x0b come back as '\n', 15 as '\f', 2 as a space, and the
	 * rest, 12 among them, are dropped. Example: "a\rb" followed by code 7 becomes "a\nb". The
	 * buffer is changed in place and returned.
	 */
	private static StringBuffer normalizeControlChars(StringBuffer sb) {
		for (int i = sb.length() - 1; i >= 0; i--) {
			char ch = sb.charAt(i);
			if (ch <= 0x0013 && ch != '\n' && ch != 0x0009) {
				sb.deleteCharAt(i);
				if (ch == '\r' || ch == 0x000b) {
					sb.insert(i, '\n');
				} else if (ch == 15) {
					sb.insert(i, '\f');
				} else if (ch == 2) {
					sb.insert(i, ' ');
				}
			}
		}
		return sb;
	}
	
	
	/**
	 * Appends the text of every cell of a table model row by row, recursing into nested tables.
	 * Cells in a row are joined by tabs and a cell's trailing break is dropped unless it is in the
	 * last column, so each table row stays on one line. List text from ea's textMap and leaf skips
	 * from ea's skipRanges apply as in appendRowsText.
	 */
	private static void appendRangeText(DoorsDocument doc, TableModel model,
			SheetNode ea, StringBuffer buffer) {
		ArrayList<int[]> skipRanges = ea.skipRanges;
		HashMap<int[], String> textMap = ea.textMap;
		int sRow = model.getStartRow();
		int eRow = model.getEndRow();
		int sCol = model.getStartCol();
		int eCol = model.getEndCol();
		int sID = model.getSheetID();
		// The cell grid lives in the sheet with the model's id and the cell text in the sheet
		// whose id is 100000 higher; nested table models are looked up as object 89 in the text
		// sheet's parent.
		DoorsRecord sheet = ea.getDoc().getSheet(sID); // 获得表格对应的sheet
		DoorsRecord tSheet = ea.getDoc().getSheet(sID + 100000); // 获得表格中文字对应的sheet
		DoorsRecord gSheet = ea.getDoc().getSheet(tSheet.getParent().getSheetId()); 
		for (int r = sRow; r <= eRow; r++) {
			// Characters the previous cell of this row wrote; it starts at 0 for each row, so no
			// tab can precede the first column.
			int textCount = 0; // 上一个单元格写入的字符数
			for (int c = sCol; c <= eCol; c++) {
				Object obj = TableUtils.getCellValue((SheetView) sheet, r, c);
				// Only ComposeElement cells are read; empty cells and other values write nothing,
				// not even a tab.
				if (obj != null && obj instanceof ComposeElement) {
					// A tab goes before any middle column, and before the last column only when
					// the cell before wrote exactly one character. Example with columns 0 to 2:
					// none before 0, one before 1, and one before 2 only if column 1 gave a single
					// character.
					if (textCount == 1 || (c != sCol && c != eCol)) {
						buffer.append('\t');
					}
					ComposeElement ce = (ComposeElement) obj;
					int sIndex = ce.getStartParaRow(null);
					int eIndex = ce.getEndParaRow(null);
					textCount = 0;
					boolean hasText = false;
					int tmpIndex = -1;
					String insertText = null;
					// Rows sIndex up to eIndex (exclusive) of the text sheet are the cell's
					// paragraphs; column 0 of each holds the paragraph element and columns from 1
					// hold its leaves.
					for (int index = sIndex; index < eIndex; index++) {
						TextRangeElement ele = (TextRangeElement) FloatView
								.getElementAt(tSheet, index, 0);
						// List text found for the previous paragraph is inserted at that
						// paragraph's start only now, and only if the paragraph wrote some text,
						// so an empty paragraph gets no list text.
						if(tmpIndex!=-1 && hasText && insertText!=null)
						{
							buffer.insert(tmpIndex, insertText);
						}
						hasText = false;
						insertText = null;
						tmpIndex = -1;
						int tableRef = -1;// 检测当前段落是否存在嵌套表格
						short[] otherAttr = ele.getOtherAttr();
						// Attribute 16048 of a paragraph holds the index of a nested table; a
						// negative lookup result means there is none.
						tableRef = PackedTable.lookup(otherAttr, 16048);
						if (tableRef >= 0) {
							TableModel tempTable = (TableModel) gSheet
									.getObject(89, tableRef);
							if (tempTable != null) {
								appendRangeText(doc, tempTable, ea, buffer);
							}
						} else {
							
							// findRangeKey returns the stored key or null, and HashMap.get(null)
							// yields null here. Only the insertion point is recorded now; the text
							// goes in when the next paragraph starts or the cell ends.
							if(textMap!=null && (insertText = textMap.get(findRangeKey(textMap, tSheet
									.getSheetIndex(), index, 0)))!=null)
							{
								tmpIndex = buffer.length();
							}
							// getElementCount gives the number of leaves, which sit at columns 1
							// up to that count.
							int tCount = FloatView.getElementCount(tSheet, index);
							for (int i = 0; i < tCount; i++) {
								Object o = FloatView.getElementAt(tSheet,
										index, i + 1);
								if (o instanceof TextLeafElement) {
									// Skipped leaves add nothing to textCount and do not set
									// hasText.
									if(skipRanges!=null && containsRange(skipRanges, tSheet.getSheetIndex(),
											index, i + 1))
									{
										continue;
									}
									TextLeafElement tle = (TextLeafElement) o;
									char[] text = tle.getCharsRaw();
									buffer.append(text);
									hasText = true;
									textCount += text.length;
									// A leaf ending in '\r' gets '\n' in its place, so cell text
									// uses a single break character.
									if (buffer.length() >= 1
											&& buffer.charAt(buffer.length() - 1) == '\r') {
										buffer.deleteCharAt(buffer.length() - 1);
										buffer.append('\n');
									}
								}
							}
						}
					}
					if(tmpIndex!=-1 && hasText && insertText!=null)
					{
						buffer.insert(tmpIndex, insertText);
					}
					// Only the last column keeps its trailing break, which then ends the table row
					// in the output.
					if (c < eCol && buffer.length() >= 1
							&& (buffer.charAt(buffer.length() - 1) == '\n'
									|| buffer.charAt(buffer.length() - 1) == '\r')) {
						buffer.deleteCharAt(buffer.length() - 1);
					}
				}
			}
		}
	}
	
	
	/**
	 * Appends the text of rows, each int[7] row read with element 0 as the content type, 2 as the
	 * sheet id and 3 and 4 as row and column, resolved by getContentAt. Paragraph rows may bring a
	 * nested table or list text; leaf rows bring their characters unless deleted, skipped or a
	 * lone code 2. When maxLength is positive it returns early once the buffer passes it, after
	 * placing any pending list text.
	 */
	private static void appendRowsText(DoorsDocument doc, int[][] rows, SheetNode ea,
			StringBuffer buffer, int maxLength)
	{
		ArrayList<int[]> skipRanges = ea.skipRanges;
		HashMap<int[], String> textMap = ea.textMap;
		HashMap<String, Integer> indexMap = ea.indexMap;
		AttributeTable at = doc.getRecordCache();
		// indexMap changes the leaf path only when it holds entries.
		boolean hasIndexMap = indexMap!=null && !indexMap.isEmpty();
		String insertText = null;
		int tmpIndex = -1;
		boolean hasText = false;
		for (int i = 0; i < rows.length; i++) 
		{
			Object obj = ea.getContentAt(
					doc, rows[i][2], rows[i][0], rows[i][3], rows[i][4]);
			// Nested table models (object 89) and text runs (object 33) are read from the base
			// record of the row's sheet.
			DoorsRecord sheet = doc.getSheet(rows[i][2]).getBaseRecord();
			if(obj instanceof TextRangeElement)
			{
				// Pending list text belongs to the previous paragraph and is placed at that
				// paragraph's start only if some leaf after it produced text.
				if(tmpIndex!=-1 && hasText && insertText!=null)
				{
					buffer.insert(tmpIndex, insertText);
				}
				hasText = false;
				insertText = null;
				tmpIndex = -1;
				int tableRef = -1;
				TextRangeElement ele = (TextRangeElement) obj;
				short[] otherAttr = ele.getOtherAttr();
				tableRef = PackedTable.lookup(otherAttr, 16048);
				if (tableRef >= 0) 
				{
					TableModel tempTable = (TableModel) sheet
							.getObject(89, tableRef);
					if (tempTable != null) 
					{
						appendRangeText(doc, tempTable, ea, buffer);
					}
				} 
				else
				{
					// The insertion point is the buffer end before this paragraph's leaves; the
					// text itself is inserted later, once hasText shows the paragraph had content.
					if(textMap!=null && (insertText = textMap.get(findRangeKey(textMap, rows[i][2],
							rows[i][3], rows[i][4])))!=null)
					{
						tmpIndex = buffer.length();
					}
				}						
			}
			else if(obj instanceof TextLeafElement)
			{
				TextLeafElement tle = (TextLeafElement)obj;
				// flag stays -1 unless the source document was tracking revisions.
				int flag = -1;
				if (ea.trackRevisions)
				{
					flag = RevisionUtil.hasAttrValue(doc.getRecordCache(), tle, 2) ? 2 // choice: the first-commit RevisionUtil member no one called: whether the run's revision records hold type 2 (a deletion)
							: -1;
				}
				if (flag == 2)
				{
					// When revisions are tracked, leaf runs whose revision records hold type 2 (deleted)
					// are left out entirely.
					continue;
				}
				// A lone backspace leaf gets a space appended first; the backspace itself follows
				// unless skipped, and normalizeControlChars removes it, so it reads as one space.
				if (tle.getCharsRaw() != null
						&& tle.getCharsRaw().length == 1
						&& tle.getCharsRaw()[0] == '\b')
				{
					buffer.append(' ');
				}
				// The skip test comes after the backspace space, so a skipped backspace leaf still
				// leaves that space behind.
				if(skipRanges!=null && containsRange(skipRanges, rows[i][2], rows[i][3], rows[i][4]))
				{
					continue;
				}
				hasText = true;
				char[] text = tle.getCharsRaw();
				short[] otherAttr = tle.getOtherAttr();
				// The value under key 16043 is read as bit flags; a missing attribute gives -1,
				// whose bits 0 and 1 are both set, so justIndent stays false.
				int outline = PackedTable.lookup(otherAttr, 16043);
				// A value under key 32733 indexes a TextRun (object 33) whose text is appended in
				// parentheses after the leaf's own characters.
				int index = PackedTable.lookup(otherAttr, 32733);
				boolean justIndent = false;
				// justIndent needs a non-empty indexMap, bit 0 of the outline value set and bit 1
				// clear; example: 1 passes, while 2 and 3 do not.
				justIndent = hasIndexMap ? (outline & 1) == 1
						&& (outline & 2) != 2 : false;
				// When getValue() is 1, a leaf made only of code 2 adds nothing.
				if (ea.getValue() == 1 && text.length == 1 && text[0] == 2) {
					// 跳过单个值为2的字符
				} else {
					if (justIndent) {
						// indexMap keys join the row and column with a comma, e.g. row 12 and
						// column 3 give "12,3".
						Object indexValue = indexMap.get(String.valueOf(rows[i][3]) + "," + rows[i][4]);
						int tempIndex = indexValue == null ? -1 : (Integer) indexValue;
						if (tempIndex != -1) {
							TextSegment segment = (TextSegment)sheet.getObject(64, tempIndex);
						}
						buffer.append(text);
					} else if (index >= 0)
					{
						buffer.append(text);
						buffer.append("(" + ((TextRun) sheet.getObject(33, index))
								.getTextString() + ")");
					} else {
						// 全部大写显示
						int l = PackedTable
								.lookup(
										at.getShorts(
												268435470,
												tle.getAttrsID()),
										-295);
						// A positive value under key -295 in the character attributes (table
						// 268435470, row getAttrsID) turns on all capitals; a clone is upper-cased
						// so the leaf's own array is left untouched.
						if (l > 0) {
							char[] copyText = text.clone();
							for (int j = 0, len = copyText.length; j < len; j++) {
								copyText[j] = WpTextUtils
										.toUpperChar(copyText[j]);
							}
							buffer.append(copyText);
						} else {
							buffer.append(text);
						}
					}
				}
			}
			// The length check runs after each row, so the row that crosses maxLength is kept
			// whole.
			if(maxLength>0 && buffer.length() > maxLength)
			{
				if(tmpIndex!=-1 && hasText && insertText!=null)
				{
					buffer.insert(tmpIndex, insertText);
				}
				return;
			}
		}
		// The last paragraph's list text has no following paragraph to trigger it, so it is placed
		// here.
		if(tmpIndex!=-1 && hasText && insertText!=null)
		{
			buffer.insert(tmpIndex, insertText);
		}
	}

	protected int countExtras()
	{
		return (extras==null) ? 0 : extras.size();
	}

	private void bindSheet(DoorsRecord sheet, int sheetId) {

		DocumentEditHelper.copyParagraph((ContentHolder) this, sheet, sheetId); // choice: Layout2.bind -> DocumentEditHelper.copyParagraph, the (ContentHolder, DoorsRecord, int) writer of a node tree into a sheet row (ElementList writes its header nodes to row 25 with it; ClipItem asks operateContent(10, record, 25))

	}

	/**
	 * collectHiddenRangesAt with no rows trimmed at either end.
	 */
	public static void collectHiddenRanges(Document2 doc, DoorsRecord sysSheet, TableModel m, DoorsRecord oldSysSheet,
			TableModel oldm, ArrayList<int[]> hdRangeList, HashMap<int[], String> textMap, LayoutContext context)
	{
		collectHiddenRangesAt(doc, sysSheet, m, oldSysSheet, oldm,
				hdRangeList, textMap, context, 0, 0);
	}

	/**
	 * Walks table m of doc, trimmed by topRow rows at the top and bottomRow at the bottom, beside
	 * the matching table oldm of the copy's sheets. For each paragraph without a nested table it
	 * records two things in the old sheet's coordinates: its list text in textMap at {old text
	 * sheet, old row, 0}, and each leaf asm.isHiddenForView hides in hdRangeList at {old text
	 * sheet, old row, leaf column}. Those are the coordinates findRangeKey and containsRange later
	 * match; nothing happens when either model is null.
	 */
	public static void collectHiddenRangesAt(Document2 doc, DoorsRecord sysSheet, TableModel m,
			DoorsRecord oldSysSheet, TableModel oldm, ArrayList<int[]> hdRangeList,
			HashMap<int[], String> textMap, LayoutContext context, int topRow, int bottomRow)
	{
		if (m == null || oldm == null) {
			return;
		}
		
		AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();
		int sRow = m.getStartRow() + topRow;
		int eRow = m.getEndRow() - bottomRow;
		int sCol = m.getStartCol();
		int eCol = m.getEndCol();
		int sID = m.getSheetID();
		int sID2 = oldm.getSheetID();
		DoorsRecord sheet = sysSheet.getDocument().getSheet(sID); // 获得表格对应的sheet
		DoorsRecord tSheet = sysSheet.getDocument().getSheet(sID + 100000); // 获得表格中文字对应的sheet
		DoorsRecord oldSheet = oldSysSheet.getDocument().getSheet(sID2);
		DoorsRecord oldTSheet = oldSysSheet.getDocument().getSheet(sID2 + 100000);
		for (int r = sRow; r <= eRow; r++) {
			for (int c = sCol; c <= eCol; c++) {
				Object obj = TableUtils.getCellValue((SheetView) sheet, r, c);
				// The old table starts topRow rows earlier, so new row r pairs with old row r -
				// topRow, while columns pair one to one.
				Object obj2 = TableUtils.getCellValue((SheetView) oldSheet, r - topRow, c);
				if (obj != null && obj instanceof ComposeElement) {
					ComposeElement ce = (ComposeElement) obj;
					ComposeElement oldCe = (ComposeElement) obj2;
					int sIndex = ce.getStartParaRow(null);
					int eIndex = ce.getEndParaRow(null);
					// oldIndex advances in step with index, so both cells are taken to hold the
					// same number of paragraphs, and leaf columns are taken to line up as well.
					int oldIndex = oldCe.getStartParaRow(null);
					for (int index = sIndex; index < eIndex; index++) {
						TextRangeElement ele = (TextRangeElement) FloatView.getElementAt(tSheet, index, 0);
						TextRangeElement ele2 = (TextRangeElement) FloatView.getElementAt(oldTSheet, oldIndex, 0);
						int nestTableRef = PackedTable.lookup(ele.getOtherAttr(), 16048);
						int oldNestTableRef = PackedTable.lookup(ele2.getOtherAttr(), 16048);
						// 检测表格嵌套是否存在
						TableModel nestedTable = (TableModel) sysSheet.getObject(89, nestTableRef);
						TableModel oldNestedTable = (TableModel) oldSysSheet.getObject(89, oldNestTableRef);
						// Nested tables are walked in full, with no rows trimmed.
						if (nestedTable != null) {
							collectHiddenRanges(doc, sysSheet, nestedTable, oldSysSheet,
									oldNestedTable, hdRangeList, textMap, context);
						} else {
							int showBNIndexValueId = asm.getShowBNIndex(ele);
							byte showBNLevel = asm.getBNLevel(ele);
							// List text is produced only when the paragraph has an aux-sheet list
							// entry, its number is not hidden, and BNUtility.isInPG rejects the
							// document's content type.
							if (TableHelper.hasAuxSheetEntry(doc, showBNIndexValueId, showBNLevel)
									&& !asm.isHideBulletNumber(ele)
									&& !BNUtility.isInPG(doc.getContentType())) {
								Object value = BNUtility.getListText(doc, showBNIndexValueId, showBNLevel,
										asm.getParaListSequences(ele, showBNLevel), true);
								if (value instanceof String) {
									textMap.put(new int[]{oldTSheet.getSheetIndex(), oldIndex, 0}, (String) value);
								}
							}
							int tCount = FloatView.getElementCount(tSheet, index);
							for (int i = 0; i < tCount; i++) {
								Object o = FloatView.getElementAt(tSheet, index, i + 1);
								if (o instanceof TextLeafElement
										&& asm.isHiddenForView((TextLeafElement) o, ele, context, true)) {
									hdRangeList.add(new int[]{oldTSheet.getSheetIndex(), oldIndex, i + 1});
									TextLeafElement tle2 = (TextLeafElement) oldTSheet.getObject(oldIndex, i + 1);
								}
							}
						}
						oldIndex++;
					}
				}
			}
		}
	}
	
	/**
	 * Linear scan by value, since int[] does not compare by contents; entries are {sheet id, row,
	 * col}.
	 */
	private static boolean containsRange(ArrayList<int[]> ranges, int sheetId, int row, int col)
	{
		for(int[] temp : ranges)
		{
			if(temp[1]==row && temp[2]==col && temp[0]==sheetId)
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the map's own key instance with the same {sheet id, row, col} contents, because get
	 * with a new array would not find it; null when there is none.
	 */
	private static int[] findRangeKey(HashMap<int[], String> map, int sheetId, int row, int col)
	{
		for(int[] key : map.keySet())
		{
			if(key[1]==row && key[0]==sheetId && key[2]==col)
			{
				return key;
			}
		}
		return null;
	}

	/**
	 * Packs a flat list of triples into int[7] rows for sheetId: {index, a, sheetId, b, c, -1,
	 * -1}, where index lands in slot 0, which getContentAt later reads as the content type.
	 * Example: 5,7,2,6,8,3 with sheetId 40 and index 1 gives {1,5,40,7,2,-1,-1} and
	 * {1,6,40,8,3,-1,-1}. Elements past the last full triple are ignored; one or two elements give
	 * an empty array, and an empty list gives null.
	 */
	public static int[][] buildRangeArray(ArrayList<Integer> array, int sheetId,
			int index) {
		if (array.size() < 1) {
			return null;
		}
		int length = array.size() / 3;
		int[][] ranges = new int[length][7];
		for (int i = 0, index2 = 0; i < ranges.length; i++) {
			for (int j = 0; j < ranges[i].length; j++) {
				if (j == 0) {
					ranges[i][j] = index;
				} else if (j == 1) {
					if(index2<array.size())
					{
						ranges[i][j] = array.get(index2);
						index2++;
					}
					else
					{
						ranges[i][j] = -1;
					}
				} else if (j == 2) {
					ranges[i][j] = sheetId;
				} else if (j == 3 || j == 4) {
					if(index2<array.size())
					{
						ranges[i][j] = array.get(index2);
						index2++;
					}
					else
					{
						ranges[i][j] = -1;
					}
				} else {
					ranges[i][j] = -1;
				}
			}
		}
		return ranges;
	}

	/**
	 * Drops the span opened by marker flag: marker rows are those shorter than 7, and every row
	 * from a marker equal to flag up to the next other marker is left out. Example: [{2}, r1, {3},
	 * r2, r3, {4}, r4] with flag 3 gives [{2}, r1, {4}, r4]. Null in gives null out.
	 */
	private int[][] removeRangesFor(int[][] ranges, int flag)
	{
		if (ranges == null) {
			return null;
		}
		ArrayList<int[]> list = new ArrayList<int[]>();
		boolean find = false;
		for (int i = 0; i < ranges.length; i++) {
			if (ranges[i].length < 7 && ranges[i][0] == flag) {
				find = true;
			} else if (ranges[i].length < 7) {
				find = false;
			}
			if (!find) {
				list.add(ranges[i]);
			}
		}
		return (int[][]) list.toArray(new int[0][0]);
	}

	/**
	 * Concatenates source then source2; when one is null the other array itself is returned, not a
	 * copy.
	 */
	private int[][] mergeRanges(int[][] source, int[][] source2)
	{
		if(source==null) {return source2;}
		if(source2==null){return source;}
		int[][] ranges = new int[source.length + source2.length][];
		System.arraycopy(source, 0, ranges, 0, source.length);
		System.arraycopy(source2, 0, ranges, source.length, source2.length);
		return ranges;
	}

	/**
	 * Appends a span after outRanges: the marker {endFlag} and then innerRange's rows. The marker
	 * bit is set in flags even when innerRange is empty, in which case outRanges comes back
	 * unchanged; setFlagBit ignores a negative marker such as -17. Example: 2 outer and 3 inner
	 * rows give [o0, o1, {endFlag}, i0, i1, i2], where i - 1 - count maps slot 3 to inner row 0.
	 */
	private int[][] insertRange(int[][] outRanges, int[][] innerRange, int endFlag) {
		setFlagBit(true, endFlag);
		if (innerRange == null || innerRange.length == 0) {
			return outRanges;
		}
		int count = outRanges==null ? 0 : outRanges.length;
		int[][] t = new int[count + 1 + innerRange.length][];
		int r = 0;
		for (int i = 0; outRanges != null && i < outRanges.length; i++) {
			t[i] = outRanges[i];
			r++;
		}
		t[r++] = new int[]{endFlag};
		for (int i = r; i < t.length; i++) {
			t[i] = innerRange[i - 1 - count];
		}
		return t;
	}

	/**
	 * Returns the last node of the child chain, or null when there is no child; addChild links new
	 * children after it.
	 */
	private CopyContext getRoot() // 返回子对象链上的最后一个
	{
		SheetNode s = getFirstChild();
		while (s != null) {
			if (s.getNextSibling() != null) {
				s = s.getNextSibling();
			} else {
				break;
			}
		}
		return s;
	}

	private void unbindSheet(DoorsRecord sheet, int index)
	{
		DocumentEditHelper.restoreReferences(this, sheet, index); // choice: Layout2.unbind -> DocumentEditHelper.restoreReferences, the reader of what copyParagraph wrote (ElementList reads its header nodes back from row 25 with it)
	}


	/**
	 * Returns the rows of the span opened by marker b, from the row after the marker up to the
	 * next row of length 1 or 2, or through the last row of the array. Examples: in [{2}, r1, r2,
	 * {3}, r3], b 2 gives {r1, r2} and b 3 gives {r3}. A null array or an empty span gives null.
	 */
	private int[][] extractRangeSpan(int[][] a, int b) {
		if (a == null) {
			return null;
		}
		int ta = -1;
		int tb = 0;
		int tc;
		for (tc = 0; tc < a.length; tc++) {
			if (a[tc].length == 1 && a[tc][0] == b) {
				ta = tc;
			} else if (ta >= 0 && ((a[tc].length == 1) || tc == a.length - 1 || a[tc].length == 2)) {
				break;
			}

		}
		if (tc >= a.length) {
			tc = 0; // 未找到结束位置
		}
		int td = tc - ta - (tc == a.length - 1 ? 0 : 1);
		if (td <= 0) {
			return null;
		}
		int[][] ne = new int[td][];
		while (tb < td) {
			ne[tb++] = a[++ta];
		}
		return ne;
	}

	/**
	 * Returns a copy one slot longer, whose new last slot is 0 for the caller to fill. Example:
	 * {4, 9} becomes {4, 9, 0}; null becomes {0}.
	 */
	private long[] appendLong(long[] sizes) { // 自动扩充数组
		long[] temps;
		if (sizes == null) {
			temps = new long[1];
		} else {
			temps = new long[sizes.length + 1];
			System.arraycopy(sizes, 0, temps, 0, sizes.length);
		}
		return temps;
	}

	/**
	 * True when bit a of flagBits is set: OR-ing the bit in leaves the value unchanged only in
	 * that case.
	 */
	private boolean hasFlagBit(int a) {
		return flagBits == ((flagBits | (1 << a)));
	}

	@Override
	public int getRowSpan() {
		return rowSpan;
	}

	@Override
	public int getColSpan() {
		return colSpan;
	}

	@Override
	public ArrayList<long[]> getHiddenRanges() {
		return hiddenRanges;
	}

	@Override
	public ArrayList<long[]> getRangeListA() {
		return rangeListA;
	}

	@Override
	public ArrayList<long[]> getRangeListB() {
		return rangeListB;
	}

	@Override
	public ArrayList<Integer> getPageOrdinals() {
		return pageOrdinals;
	}

	@Override
	public ArrayList<Integer> getPageIndexes() {
		return pageIndexes;
	}

	@Override
	public Vector<LinkHandler> getLinkHandles() {
		return linkHandles;
	}

	@Override
	public long[][] getMatrix() {
		return matrix;
	}

	@Override
	public Vector getListeners() {
		return listeners;
	}

	@Override
	public ArrayList<Integer> getRowIndexes() {
		return rowIndexes;
	}

	@Override
	public ArrayList<Long> getLengths() {
		return lengths;
	}

	@Override
	public ArrayList<Long> getOffsets() {
		return offsets;
	}

	public Hashtable getTempTable() {
		return tempTable;
	}

	public SheetNode getNextSibling() {
		return nextSibling;
	}

	public SheetNode getFirstChild() {
		return firstChild;
	}

	public SheetNode getParent() {
		return parent;
	}

	public int childCount() {
		int count = 0;
		SheetNode a = firstChild;
		while (a != null) {
			count++;
			a = a.getNextSibling();
		}
		return count;
	}

	/**
	 * A kind-111 node gives baseValue, plus 1 when changed, minus deduction and deduct2, plus lost
	 * and adjust; a kind-0 node sums that over its kind-111 children, and other kinds give
	 * baseValue alone. Example: base 100, changed, deduction 3, deduct2 0, lost 2, adjust 1 gives
	 * 100 + 1 - 3 + 2 + 1 = 101.
	 */
	public long computeValue() {
		long a = 0;
		if (kind == 0) {
			SheetNode b = firstChild;
			while (b != null) {
				if (b.kind == 111) {
					a += b.baseValue;
					if (b.changed) {
						a += 1;
					}
					a -= b.deduction;
					a -= b.deduct2;
					a += b.lost;
					a += b.adjust;
				}
				b = b.getNextSibling();
			}
		} else if (kind == 111) {
			a = baseValue;
			if (changed) {
				a += 1;
			}
			a -= deduction;
			a -= deduct2;
			a += lost;
			a += adjust;
		} else {
			a = baseValue;
		}
		return a;
	}

	/**
	 * Every int[][] entry of extras merged in order, as extractText does.
	 */
	@Deprecated
	public int[][] getContentMatrix()
	{
		ArrayList tempRanges = extras;
		int count = tempRanges.size();
		int[][] ranges = null;
		for(int i = 0; i < count; i++)
		{
			Object aa = tempRanges.get(i);
			if(aa instanceof int[][])
			{
				ranges = mergeRanges(ranges, (int[][])aa);
			}
		}
		return ranges;
	}

	public int[][] getCellRanges() {
		return cellRanges;
	}

	protected int[][] getCellRangesInternal()
	{
		return cellRanges;
	}

	protected int[][] getCellRangesRaw()
	{
		return cellRanges;
	}

	/**
	 * Like computeValue but without adjustments: the raw baseValue, summed over kind-111 children
	 * for a kind-0 node.
	 */
	public long getValue() {
		long a = 0;
		if (kind == 0) {
			SheetNode b = firstChild;
			while (b != null) {
				if (b.kind == 111)
				{
					a += b.baseValue;
				}
				b = b.getNextSibling();
			}
		} else {
			a = baseValue;
		}
		return a;
	}

	public long getTotalSize() {
		return totalSize;
	}

	/**
	 * The first child in the chain whose kind equals type, or null.
	 */
	public CopyContext findChildByKind(short type) {
		SheetNode a = getFirstChild();
		while (a != null) {
			if(a.kind == type)
			{
				return a;
			}
			a = a.getNextSibling();
		}
		return null;
	}

	/**
	 * Type 0 reads a cell, 1 an object and 2 a whole row; any other type gives null. The sheet
	 * comes from this node's own document.
	 */
	@Override
	public Object getRangeContent(int sheetId, int type, int row, int col) {
		DoorsRecord sheet = doc.getSheet(sheetId);
		if (type == 0) {
			return sheet.getCell(row, col);
		} else if (type == 1) {
			return sheet.getObject(row, col);
		} else if (type == 2) {
			return sheet.getRow(row);
		} else {
			return null;
		}
	}
	
	/**
	 * Same dispatch as getRangeContent, but against the given document rather than this node's.
	 */
	public Object getContentAt(DoorsDocument doc, int sheetId, int type, int row, int col)
	{
		DoorsRecord sheet = doc.getSheet(sheetId);
		if (type == 0) {
			return sheet.getCell(row, col);
		} else if (type == 1) {
			return sheet.getObject(row, col);
		} else if (type == 2) {
			return sheet.getRow(row);
		} else {
			return null;
		}
	}

	@Override
	public Hashtable getAttributes()
	{
		// A shallow clone, so callers may change the table without touching the node's, while the
		// values themselves are shared.
		return (attributes==null) ? null : (Hashtable)attributes.clone();
	}

	public void setScale(float a) {
		scale = a;
	}

	/**
	 * On a kind-0 node the span goes to each kind-111 child as well as to the node itself.
	 */
	public void setSpan(int a, int b) {
		if (kind == 0) {
			SheetNode c = firstChild;
			while (c != null) {
				if (c.kind == 111) {
					c.setSpan(a, b);
				}
				c = c.getNextSibling();
			}
		}
		rowSpan = a;
		colSpan = b;
	}

	@Override
	public void setFlag(int a, boolean b) {
		// Sets or clears bit a of flagBits, the field hasFlagBit reads.
		flagBits = b ? (flagBits | (1 << a)) : (flagBits & (~(1 << a)));
	}

	void appendM(long a)
	{
		sizesM = appendLong(sizesM);
		sizesM[sizesM.length - 1] = a;
	}

	/**
	 * Reaches the whole tree: the first child and next sibling recursively, so one call on a
	 * chain's head covers the chain, plus the children and siblings arrays. Recursion depth grows
	 * with the chain's length.
	 */
	public void setDocument(DoorsDocument a) {
		doc = a;
		if(firstChild!=null)
		{
			firstChild.setDocument(a);
		}
		if(nextSibling!=null)
		{
			nextSibling.setDocument(a);
		}
		if(children!=null)
		{
			for(int i = 0; i < children.length; i++)
			{
				children[i].setDocument(a);
			}
		}
		if(siblings!=null)
		{
			for(int i = 0; i < siblings.length; i++)
			{
				siblings[i].setDocument(a);
			}
		}
	}

	/**
	 * Appends q at the end of the child chain and makes this node its parent. A node with no
	 * cellRanges, ranges, extras or children is not added. Finding the end walks the chain, so
	 * each add costs the chain's length.
	 */
	public void addChild(CopyContext q)
	{
		SheetNode a = (SheetNode)q;
		if (a == null || (a.cellRanges==null && a.ranges==null && a.extras==null && a.childCount()==0)) {
			return;
		}
		a.setParent(this); // 设置父节点，而不是平级。
		SheetNode c = (SheetNode) getRoot();
		if (c == null) {
			setFirstChild(a);
		} else {
			c.setNext(a);
		}
		// Cuts any chain q brought along, so only q itself is attached.
		a.setNext(null);
	}

	public void setNext(SheetNode a) {
		nextSibling = a;
	}

	public void setTitle(String a) {
		title = a;
	}

	@Override
	public void setObjects(ArrayList<Object> tobjects) {
		objects = tobjects;
	}

	@Override
	public void setIndexMap(HashMap<String, Integer> imap) {
		indexMap = imap;
	}

	@Override
	public void setAttributes(Hashtable ht) {
		attributes = ht;
	} // 设置属性表

	@Override
	public void setLinkHandles(Vector<LinkHandler> a) {
		linkHandles = a;
	}

	void setInFlag(boolean a) {
		inFlag = a;
	}

	/**
	 * Negative bit numbers are ignored, so the -17 marker sets no bit.
	 */
	@Override
	public void setFlagBit(boolean a, int b) {
		if (b < 0) {
			return;
		}
		flags = a ? (flags | (1 << b)) : (flags & (~(1 << b)));
	}

	/**
	 * StyleInfo is created on first use; until then its getters report false or null.
	 */
	public void setStyleFlags(boolean a, boolean b, boolean c, boolean d)
	{
		if (styleInfo == null) {
			styleInfo = new StyleInfo();
		}
		styleInfo.flagA = a;
		styleInfo.flagB = b;
		styleInfo.flagC = c;
		styleInfo.flagD = d;
	}

	/**
	 * Only null or a two-element array is stored; any other length is ignored and the old value
	 * kept.
	 */
	public void setSizeArray(int[] a) {
		if (a == null || a.length == 2) {
			sizeArray = a;
		}
	}

	public void setExtents(long[] a) {
		extents = a;
	}

	/**
	 * The array is replaced only when cs has elements; null or an empty array leaves the previous
	 * children in place. Each child gets this node as its parent.
	 */
	@Override
	public void setChildren(ContentHolder[] cs) {
		if (cs != null && cs.length > 0) {
			children = new SheetNode[cs.length];
		}
		for (int i = 0; cs != null && i < cs.length; i++) {
			SheetNode child = (SheetNode) cs[i];
			children[i] = child;
			child.setParent(this);
		}
	}

	/**
	 * Each node gets this one as parent but is kept in siblings; no chain links are made, so
	 * childCount and getChild do not see them.
	 */
	@Override
	public void setSiblings(CopyContext[] cs) {
		for (int i = 0; cs != null && i < cs.length; i++) {
			SheetNode s = (SheetNode) cs[i];
			s.setParent(this);
		}
		siblings = (SheetNode[]) cs;
	}

	@Override
	public void setKeys(String[] a) {
		keys = a;
	}

	@Override
	public void setRanges4(int[][] a) {
		ranges = insertRange(ranges, a, 4);
	}

	@Override
	public void setMatrix(long[][] a)
	{
		// Marks bit 3 of flags, one of the bits the range markers also use.
		setFlagBit(true,3);
		matrix = a;
	}

	@Override
	public boolean isFlagSet(int a) {
		// Reads bit a of flags, the field setFlagBit writes.
		return flags == (flags | (1 << a));
	}

	/**
	 * Clones the content each row names from this node's document into doc's sys sheet and returns
	 * it as paragraphs; no rows give null. A leaf's revision record, an int[] under attribute
	 * 16042 in the source's record cache, is stored again in doc's shared attribute library and
	 * the new index written into the clone, since the old index refers to the source's library. A
	 * type-0 paragraph whose table model has no document gets temporary data from doc.
	 */
	public Paragraph[] resolveCells(Document2 doc, int[][] a)
	{
		if (a == null || a.length == 0)
		{
			return null;
		}
		int count = a.length;
		Paragraph[] paras = new Paragraph[count];
		DoorsRecord sysSheet = doc.getSysSheet();
		DoorsDocument oldDoc = getDoc();
		for (int i = 0; i < count; i++)
		{
			// Row slots used: 2 the sheet id, 0 the content type, 3 the row and 4 the column.
			paras[i] = (Paragraph)getRangeContent(a[i][2], a[i][0], a[i][3], a[i][4]);
			int attribute;
			Object aa;
			int[] attrs = null;
			if(paras[i] instanceof TextLeafElement && (attribute = doc.getAttributeStyleManager().getAttribute(paras[i].getOtherAttr(), 16042)) >= 0 &&
					(aa=oldDoc.getRecordCache().getObjectAt(536870967, attribute)) instanceof int[])
			{
				attrs = (int[])aa;
			}
			// The revision record was read from the source element before this clone replaces
			// paras[i].
			paras[i] = (Paragraph) CellRangeUtils.cloneValue(paras[i], oldDoc.getSheet(a[i][2]), -1,  sysSheet, -1, 536870912);
			if(attrs!=null)
			{
				int index = doc.getSharedAttrLib().setValue(attrs, 536870967);
				AttributeTextBuilder.setAttribute(paras[i].getOtherAttr(), 16042, index);
			}
			if(paras[i] != null && paras[i].getType(doc) == 0)
			{
				TableModel model = TableUtils.getTableOfParagraph(paras[i], doc);
				if(model!=null && model.getDocument()==null)
				{
					model.setTempData(doc, paras[i]);
				}
			}
		}
		return paras;
	}

	public ArrayList<Integer> getStyleIndexes() {
		return styleInfo == null ? null : styleInfo.styleIndexes;
	}

	public boolean isStyleC() {
		return styleInfo == null ? false : styleInfo.flagC;
	}

	public boolean isStyleB() {
		return styleInfo == null ? false : styleInfo.flagB;
	}

	public boolean isStyleD()
	{
		return styleInfo == null ? false : styleInfo.flagD;
	}

	public boolean isHidden() {
		return hidden;
	}

	public float getScale() {
		return scale;
	}

	public long[] getExtents() {
		return extents;
	}

	public boolean isTrackRevisions()
	{
		return trackRevisions;
	}


	protected boolean isFlagC() {
		return flagC;
	}

	public int[] getSizeArray() {
		return sizeArray;
	}

	public int getContentType() {
		return contentType;
	}

	public EditableObject getFormatInfo() {
		return formatInfo;
	}

	public long[][] getSpanArray() {
		return spanArray;
	}

	public boolean hasAnyFlagK() {
		if (kind == 0) {
			SheetNode a = firstChild;
			while (a != null) {
				if (a.isFlagK()) {
					return true;
				}
				a = a.getNextSibling();
			}
		} else {
			return isFlagK();
		}
		return false;
	}

	public boolean isFlagK() {
		return flagK;
	}

	public boolean hasSpanArray() {
		if (kind == 0) {
			SheetNode a = firstChild;
			while (a != null) {
				if (a.getSpanArray() != null) {
					return true;
				}
				a = a.getNextSibling();
			}
		} else {
			return getSpanArray() != null;
		}
		return false;
	}

	public int getLeftBorder() {
		return leftBorder;
	}

	public int getRightBorder() {
		return rightBorder;
	}

	public int getTopBorder() {
		return topBorder;
	}

	public int getBottomBorder() {
		return bottomBorder;
	}

	public int[] getLeftPads() {
		return leftPads;
	}

	public int[] getRightPads() {
		return rightPads;
	}

	/**
	 * Applies each pending (leaf, index) pair through setAttrIndex against the sys sheet of doc,
	 * then drops the list so a second call does nothing. doc must be set first, and the list must
	 * hold whole pairs.
	 */
	public void flushLinks() // 刷新关联
	{
		if (pendingObjects != null) {
			int count = pendingObjects.size();
			for (int i = 0; i < count; i += 2) {
				((TextLeafElement) pendingObjects.get(i))
						.setAttrIndex(((Integer) pendingObjects.get(i + 1)).intValue(), doc
								.getSheet(sysSheetId));
			}
		}
		if (pendingObjects != null) {
			pendingObjects.clear();
			pendingObjects = null;
		}
	}

	public long getStartOffset() {
		return startOffset;
	}

	boolean isInFlag() {
		return inFlag;
	}

	protected final int[][] getCellRangesFinal()
	{
		return cellRanges;
	}

	/**
	 * Bits 3 and 4 of flagBits; on a kind-0 node any child that has one counts.
	 */
	public boolean hasMergeFlag() {
		if (kind == 0) {
			SheetNode a = firstChild;
			while (a != null) {
				if (a.hasFlagBit(3) || a.hasFlagBit(4)) {
					return true;
				}

				a = a.getNextSibling();
			}
		} else {
			if (hasFlagBit(3) || hasFlagBit(4)) {
				return true;
			}

		}
		return false;
	}

	@Override
	public void adjustAfterOpen(DoorsRecord sheet, int lo, int hi) {
	}

	@Override
	public void adjustAfterSave(DoorsRecord sheet, int lo, int hi) {
	}

	@Override
	public void adjustBeforeSave(DoorsRecord sheet, int lo, int hi) {
	}
	
	/**
	 * Only a kind-0 node can answer true, from bit 1 of flagBits.
	 */
	public boolean isTypeOne()
	{
		if(kind == 0) 
		{
			return hasFlagBit(1);
		}
		return false;
	}

	/**
	 * A kind-0 node with bit 0 of flagBits set, except when it has exactly one child and that
	 * child holds no span under marker 2.
	 */
	public boolean isSimpleText()
	{
		if(kind == 0)
		{
			boolean bb = hasFlagBit(0);
			if(!bb)
			{
				return false;
			}
			if(childCount()==1)
			{
				int[][] shp = ((SheetNode)getChild(0)).getRanges2();
				if(shp==null)
				{
					return false;
				}
			}
			return bb;
		}
		return false;
	}

	/**
	 * A kind-0 node with bits 0 and 2 of flagBits both set.
	 */
	public boolean isSpecial()
	{
		if(kind == 0)
		{
			boolean bb = hasFlagBit(0);
			if(!bb)
			{
				return false;
			}
			bb = hasFlagBit(2);
			if(bb)
			{
				return true;
			}
		}
		return false;
	}

	public boolean isFlag4() {
		if(kind == 0) 
		{
			return hasFlagBit(4);
		}
		return false;
	}

	/**
	 * Bit 8 of flagBits, which setCellRanges sets for non-null ranges; a node with exactly one
	 * cell range that is hidden does not count. A kind-0 node asks its children.
	 */
	public boolean hasFlag8()
	{
		if(kind == 0) 
		{
			SheetNode a = firstChild;
			while(a!=null)
			{
				if(a.hasFlagBit(8) && !(a.cellRanges.length==1 && a.hidden))
				{
					return true;
				}
				a = a.getNextSibling();
			}
		}
		else
		{
			if(hasFlagBit(8) && !(cellRanges.length==1 && hidden))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasFlag10()
	{
		if(kind == 0) 
		{
			SheetNode a = firstChild;
			while(a!=null)
			{
				if(a.hasFlagBit(10))
				{
					return true;
				}
				a = a.getNextSibling();
			}
		}
		else
		{
			if(hasFlagBit(10))
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasFlag12()
	{
		if(kind == 0) 
		{
			SheetNode a = firstChild;
			while(a!=null)
			{
				if(a.hasFlagBit(12))
				{
					return true;
				}
				a = a.getNextSibling();
			}
		}
		else
		{
			if(hasFlagBit(12))
			{
				return true;
			}
		}
		return false;
	}
	public boolean hasFlag17Or18() {
		if (kind == 0) {
			SheetNode a = firstChild;
			while (a != null) {
				if (a.hasFlagBit(17) || a.hasFlagBit(18)) {
					return true;
				}

				a = a.getNextSibling();
			}
		} else {
			if (hasFlagBit(17) || hasFlagBit(18)) {
				return true;
			}

		}
		return false;
	}

	public boolean hasFlag13()
	{
		if(kind == 0) 
		{
			SheetNode a = firstChild;
			while(a!=null)
			{
				if(a.hasFlagBit(13))
				{
					return true;
				}
				a = a.getNextSibling();
			}
		}
		else
		{
			if(hasFlagBit(13))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Whether a span under marker 2 exists, on this node or, for a kind-0 node, on any child.
	 */
	public boolean hasEntries()
	{
		if(kind == 0) 
		{
			SheetNode a = firstChild;
			while(a!=null)
			{
				if(a.getRanges2()!=null)
				{
					return true;
				}
				a = a.getNextSibling();
			}
		}
		else
		{
			if(getRanges2()!=null)
			{
				return true;
			}
		}
		return false;
	}

	public boolean hasFlag11()
	{
		if(hasFlagBit(11))
		{
			return true;
		}
		return false;
	}

	/**
	 * Only kind-111 nodes answer. The int[7] rows of ranges outside the marker-3 span are
	 * gathered, and with no cellRanges and no extras they are returned alone. Otherwise the rows
	 * merged from extras come first and those rows after them, and the result is null when extras
	 * holds no int[][].
	 */
	public int[][] collectRanges()
	{
		if(kind != 111)	{return null;}
		ArrayList<int[]> al = new ArrayList<int[]>();
		// removeRangesFor leaves the other marker rows in place, so the length test below keeps
		// only data rows.
		int[][] indexes = removeRangesFor(ranges, 3);
		for (int i = 0; indexes != null && i < indexes.length; i++) {
			if (indexes[i].length == 7) {
				al.add(indexes[i]);
			}
		}
		if(cellRanges==null && countExtras() == 0)
		{
			int[][] r = new int[al.size()][];
			al.toArray(r);
			return r;
		}
		int[][] tindexes = null;
		ArrayList tempRanges = extras;
		int count = tempRanges.size();
		for(int i = 0; i < count; i++)
		{
			Object aa = tempRanges.get(i);
			if(aa instanceof int[][])
			{
				tindexes = mergeRanges(tindexes, (int[][])aa);
			}
		}
		if(tindexes==null)
		{
			return null;
		}
		int[][] newArray = new int[tindexes.length+al.size()][];
		System.arraycopy(tindexes, 0, newArray, 0, tindexes.length);
		if (al.size() != 0) {
			count = al.size();
			int[][] extraIndexes = new int[count][];
			al.toArray(extraIndexes);
			System.arraycopy(extraIndexes, 0, newArray, tindexes.length, count);
		}
		return newArray;
	}

	/**
	 * Kind 0 only: concatenates the children arrays of every node in the chain, counting first so
	 * the result is sized exactly; other kinds give null.
	 */
	public SheetNode[] collectChildArrays()
	{
		if (kind != 0) {
			return null;
		}
		SheetNode[] ve;
		int length = 0;
		SheetNode a = firstChild;
		while (a != null) {
			if(a.children!=null)
			{
				length += a.children.length;
			}
			a = a.getNextSibling();
		}
		ve = new SheetNode[length];
		int k = 0;
		a = firstChild;
		while (a != null) {
			if(a.children!=null)
			{
				System.arraycopy(a.children, 0, ve, k, a.children.length);
				k += a.children.length;
			}
			a = a.getNextSibling();
		}
		return ve;
	}

	public ArrayList<String> getTexts() {
		if (texts == null) {
			texts = new ArrayList<String>();
		}
		return texts;
	}

	public ArrayList<Integer> getQIndexes()
	{
		if (idsQ == null) {
			idsQ = new ArrayList<Integer>();
		}
		return idsQ;
	}

	/**
	 * Kind 0 gathers the objects of its kind-111 children into a new list; other kinds return
	 * their own list, which may be null.
	 */
	public ArrayList collectObjects()
	{
		if (kind == 0) {
			ArrayList temps = new ArrayList();
			SheetNode a = firstChild;
			while (a != null) {
				if (a.kind == 111 && a.objects!=null) {
					temps.addAll(a.objects);
				}
				a = a.getNextSibling();
			}
			return temps;
		} else {
			return (ArrayList) objects;
		}
	}

	public SheetNode[] getSiblingsArray() {
		return siblings;
	}

	public SheetNode[] getChildrenArray() {
		return children;
	}

	protected boolean isFlag6()
	{
		return hasFlagBit(6);
	}

	public int[][] getRangesNeg17()
	{
		return extractRangeSpan(ranges, -17);
	}

	public int getTypeValue() {
		return type;
	}

	public boolean isStyleA() {
		return styleInfo == null ? false : styleInfo.flagA;
	}

	@Override
	public CopyContext getParentNode() {
		return getParent();
	}

	@Override
	public void setType(int value) {
		type = value;
	}

	void setBodyLength(long a)
	{
		sizesL = appendLong(sizesL);
		sizesL[sizesL.length - 1] = a;
	}

	public void setFirstChild(SheetNode a) {
		firstChild = a;
	}

	@Override
	public void setRangeListA(ArrayList<long[]> ranges)
	{
		// Also sets bit 0 of flags, not of flagBits.
		setFlagBit(true, 0);
		rangeListA = ranges;
	}
	
	public void setTextMap(HashMap<int[], String> textMap)
	{
		this.textMap = textMap;
	}

	public void setTempTable(Hashtable rt)
	{
		tempTable = rt;
	}

	@Override
	public void setListeners(Vector listeners)
	{
		this.listeners = listeners;
	}

	void setKind(short tkind) {
		kind = tkind;
	}

	public void setFlag0(boolean a) {
		setFlag(0, true);
	}

	public void setLeftPads(int[] ar) {
		leftPads = ar;
	}

	public void setCopyBuffer(long[] na)
	{
		copyBuffer = new long[na.length];
		System.arraycopy(na, 0, copyBuffer, 0, na.length);
	}

	@Override
	public void setOtherNames(String[] na)
	{
		otherNames = na;
	}

	@Override
	public void setRanges18(int[][] shp) {
		ranges = insertRange(ranges, shp, 18);
	}

	public CopyContext getChild(int index) {
		SheetNode a = getFirstChild();
		int i = 0;
		while (a != null) {
			if (index == i) {
				return a;
			} else {
				a = a.getNextSibling();
				i++;
			}
		}
		return null;
	}

	void setBaseValue(long a) {
		baseValue = a;
	}

	public void setParent(SheetNode a) {
		parent = a;
	}

	@Override
	public void setRangeListB(ArrayList<long[]> al)
	{
		rangeListB = al;
	}

	protected void setFlag6(boolean a)
	{
		setFlag(6, a);
	}

	public void setRightPads(int[] ar) {
		rightPads = ar;
	}
	
	@Override
	public void setRanges2(int[][] al)
	{
		ranges = insertRange(ranges, al, 2);
	}

	@Override
	public int[][] getRanges4() {
		return extractRangeSpan(ranges, 4);
	}
	
	@Override
	public void clear(DoorsRecord sheet, int lo, int hi) {
		
	}

	@Override
	public DoorsObject clone(DoorsRecord source, int sheetId, DoorsRecord target,
			int off, int cid) {
		return null;
	}

	@Override
	public Object clone() {
		return null;
	}

	public long getValueAt(int index) // 通过index取得值
	{
		if (index >= sizesM.length || index < 0) {
			ErrorLog.logException(new Exception("Illegimate index"));
		}
		return sizesM[index];
	}

	void setTotalSize(long a) {
		totalSize = a;
	}

	@Override
	public void setPageOrdinals(ArrayList<Integer> al)
	{
		pageOrdinals = al;
	}

	void setChanged(boolean bb) {
		changed = bb;
	}

	@Override
	public void setRanges0(int[][] ranges) {
		this.ranges = insertRange(this.ranges, ranges, 0);
	}

	@Override
	public int[][] getRanges18() {
		return extractRangeSpan(ranges, 18);
	}

	public Object getExtraAt(int index) // 获得拷贝属性
	{
		if (extras == null) {
			ErrorLog.logException(new Exception("copy error"));
		}
		if (index >= extras.size() || index < 0) {
			ErrorLog.logException(new Exception("Illegimate index"));
		}
		return extras.get(index);
	}

	void setStartOffset(long a) {
		startOffset = a;
	}

	@Override
	public void setPageIndexes(ArrayList<Integer> al) {
		pageIndexes = al;
	}

	protected void setFlagA(boolean a) {
		flagA = a;
	}

	@Override
	public void setRanges3(int[][] ranges) {
		this.ranges = insertRange(this.ranges, ranges, 3);
	}

	@Override
	public int[][] getRanges2() {
		return extractRangeSpan(ranges, 2);
	}


	public void setContentKind(int contentKind) {
		this.contentKind = contentKind;
	}

	public void setDeduction(long a) {
		deduction = a;
	}

	@Override
	public void setRowIndexes(ArrayList<Integer> al) {
		rowIndexes = al;
	}

	public void setStyleA(boolean a)
	{
		if (styleInfo == null) {
			styleInfo = new StyleInfo();
		}
		styleInfo.flagA = a;
	}
	
	@Override
	public void setRanges5(int[][] ranges) {
		this.ranges = insertRange(this.ranges, ranges, 5);
	}

	@Override
	public int[][] getRanges0() {
		return extractRangeSpan(ranges, 0);
	}

	protected void setLost(int a) {
		lost = a;
	}

	public void setDeduct2(long a) {
		deduct2 = a;
	}

	@Override
	public void setLengths(ArrayList<Long> al) {
		lengths = al;
	}

	public void setHidden(boolean a) {
		hidden = a;
	}

	@Override
	public void setRanges20(int[][] ranges) {
		this.ranges = insertRange(this.ranges, ranges, 20);
	}

	@Override
	public int[][] getRanges3() {
		return extractRangeSpan(ranges, 3);
	}

	@Override
	public byte[] getBytes(DoorsRecord sheet, int file) {
		return null;
	}
	
	

	/**
	 * Answers queries by code from 28 to 53; unknown codes give null. Code 28 expects a ClipItem,
	 * 34 a Short kind, and 47 a Document2 and an int[][] of rows.
	 */
	@Override
	public Object getContent(int type, Object... pars)
	{
		switch (type)
		{
		case 28:
			return extractLinkText((ClipItem) pars[0]);
		case 29:
			return getSizeArray();
		case 30:
			return getDoc();
		case 31:
			return getTitle();
		case 32:
			return getSysSheetId();
		case 33:
			return computeValue();
		case 34:
			return findChildByKind(((Short) pars[0]).shortValue());
		case 35:
			return getIdsO();
		case 36:
			return getIdsP();
		case 37:
			return collectRanges();
		case 38:
			return getChildrenArray();
		case 39:
			return getRanges2();
		case 40:
			return getContentKind();
		case 41:
			return getContentType();
		case 42:
			return getAuxSheetId();
		case 43:
			return getIdsQ();
		case 44:
			return getIdsR();
		case 45:
			return childCount();
		case 46:
			return getValue();
		case 47:
			return resolveCells((Document2)pars[0], (int[][])pars[1]);
		case 48:
			return getContentMatrix();
		case 49:
			return getCellRanges();
		case 50:
			return collectObjects();
		case 51:
			return getTypeValue();
		case 52:
			return getHash();
		case 53:
			return getFormatInfo();
		default:
			return null;
		}
	}

	@Override
	public int getDoorsObjectType() {
		return 17;
	}

	@Override
	public short getKind() {
		return kind;
	}

	@Override
	public int getInternalType() {
		return 17;
	}

	@Override
	public int getSharedAttrIndex() {
		return 0;
	}
	
	
	@Override
	public int getType() {
		return 1;
	}

	public void setAdjust(int a) {
		adjust = a;
	}

	@Override
	public void setOffsets(ArrayList<Long> al) {
		offsets = al;
	}

	public void setFlagC(boolean a) {
		flagC = a;
	}

	/**
	 * A non-null array also sets bit 8 of flagBits, which hasFlag8 reads; null only clears the
	 * field, leaving the bit as it was.
	 */
	public void setCellRanges(int[][] ranges) {
		if (ranges != null) {
			setFlag(8, true);
		}
		cellRanges = ranges;
	}

	@Override
	public int[][] getRanges5() {
		return extractRangeSpan(ranges, 5);
	}

	public void setLeftBorder(int a) {
		leftBorder = a;
	}

	public void setStyleE(ArrayList<Integer> al) {
		if (styleInfo == null) {
			styleInfo = new StyleInfo();
		}
		styleInfo.styleIndexes = al;
	}

	public void setFlagK(boolean a) {
		flagK = a;
	}

	protected void setCellRangesDirect(int[][] ranges)
	{
		cellRanges = ranges;
	}

	@Override
	public int[][] getRanges20() {
		return extractRangeSpan(ranges, 20);
	}

	/**
	 * Codes 0, 12, 13 and 14 map to single tests; 15 combines the three tests that make
	 * extractText return null, and other codes give false.
	 */
	@Override
	public boolean isType(int type) {
		switch(type)
		{
		case 0:
			return isSimpleText();
		case 12:
			return isTypeOne();
		case 13:
			return isFlag9();
		case 14:
			return isTrackRevisions();
		case 15:
			return isSimpleText() || isTypeOne() || isFlag9();
		}
		return false;
	}

	@Override
	public int getContentKind() {
		return contentKind;
	}

	public void setRightBorder(int a) {
		rightBorder = a;
	}

	public void setSkipRanges(ArrayList<int[]> skipRanges)
	{
		this.skipRanges = skipRanges;
	}

	protected void setCellRangesRaw(int[][] ranges)
	{
		cellRanges = ranges;
	}

	@Override
	public DoorsDocument getDoc() {
		return doc;
	}

	public void setTopBorder(int a) {
		topBorder = a;
	}

	public void setHiddenRanges(ArrayList<long[]> a) {
		hiddenRanges = a;
	}

	/**
	 * trimToSize after each add keeps the capacity equal to the size, so the next add always grows
	 * the backing array.
	 */
	void addExtra(int[][] r)
	{
		if (extras == null) {
			extras = new ArrayList();
		}
		extras.add(r);
		extras.trimToSize();
	}

	public void setBottomBorder(int a) {
		bottomBorder = a;
	}

	/** The position ids (start, end) of the copied range in the source's position map, or null. */
	public void setPositionIds(int[] ids) {
		positionIds = ids;
	}

	public int[] getPositionIds() {
		return positionIds;
	}

	public void setRevisionAuthors(Hashtable authors) {
		revisionAuthors = authors;
	}

	public Hashtable getRevisionAuthors() {
		return revisionAuthors;
	}

	public void setLinkIds(ArrayList<Integer> ids) {
		linkIds = ids;
	}

	public ArrayList<Integer> getLinkIds() {
		return linkIds;
	}

	public void setLinkLengths(ArrayList<Integer> lengths) {
		linkLengths = lengths;
	}

	public ArrayList<Integer> getLinkLengths() {
		return linkLengths;
	}

	public void setPendingIndexes(ArrayList<Integer> al) {
		pendingIndexes = al;
	}

	/**
	 * The span is stored and getRangesNeg17 reads it back, but a negative marker sets no bit in
	 * flags.
	 */
	public void setRangesNeg17(int[][] ranges) {
		this.ranges = insertRange(this.ranges, ranges, -17);
	}

	@Override
	public boolean isFlag9()
	{
		if (kind == 0) {
			return hasFlagBit(9);
		}
		return false;
	}

	@Override
	public boolean hasFlag14()
	{
		if (kind == 0) {
			SheetNode a = firstChild;
			while (a != null) {
				if (a.hasFlagBit(14)) {
					return true;
				}
				a = a.getNextSibling();
			}
		} else {
			if (hasFlagBit(14)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public ArrayList<Integer> getIdsO() {
		if (idsO == null) {
			idsO = new ArrayList<Integer>();
		}
		return idsO;
	}

	/**
	 * Codes 0 and 1 set the document across the tree, 6 the span, 7 the type, 8 adds a child, 10
	 * and 11 bind to and unbind from a sheet row; other codes do nothing. Parameters are cast
	 * without checks.
	 */
	@Override
	public void operateContent(int kind, Object... pars)
	{
		switch(kind)
		{
		case 0:
		case 1:
			setDocument((DoorsDocument)pars[0]);
			break;
		case 6:
			setSpan((Integer)pars[0], (Integer)pars[1]);
			break;
		case 7:
			setType((Integer)pars[0]);
			break;
		case 8:
			addChild((CopyContext)pars[0]);
			break;
		case 10:
			bindSheet((DoorsRecord)pars[0], (Integer)pars[1]);
			break;
		case 11:
			unbindSheet((DoorsRecord)pars[0], (Integer)pars[1]);
			break;
		}
	}

	@Override
	public ArrayList<Integer> getIdsP()
	{
		if(idsP==null)
		{
			idsP = new ArrayList<Integer>();
		}
		return idsP;
	}

	@Override
	public void prepareMove(DoorsRecord sheet, int file,
			DoorsRecord sheet2, int file2, int lo, int hi) {
		
	}

	@Override
	public ArrayList<Integer> getIdsQ() {
		if(idsR==null)
		{
			idsR = new ArrayList<Integer>();
		}
		return idsR;
	}


	@Override
	public ArrayList<Integer> getIdsR() {
		if(idsS==null)
		{
			idsS = new ArrayList<Integer>();
		}
		return idsS;
	}
	
	@Override
	public int getSysSheetId() {
		return sysSheetId;
	}
	
	@Override
	public int getAuxSheetId() {
		return auxSheetId;
	}

	/** The index of the source document's sys sheet (set from getSysSheet().getIndex()). */
	public int getSheetIndex() {
		return sheetIndex;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public int getHash() {
		return hash;
	}




	@Override
	public CopyContext[] getChildrenArr() {
		return getSiblingsArray();
	}

	@Override
	public CopyContext[] getSiblingsArr() {
		return getChildrenArray();
	}

	@Override
	public String[] getKeys() {
		return keys;
	}

	@Override
	public String[] getOtherNames() {
		return otherNames;
	}



	// The names the document's copy and paste code uses.

	/** Keeps where the pasted range sits: after an empty paragraph, inside a section, at its start or its end. */
	public void setPasteContext(boolean beforeEmpty, boolean inSection, boolean sectionStart, boolean sectionTail) {
		setStyleFlags(beforeEmpty, inSection, sectionStart, sectionTail);
	}

	/** The child node that holds the copy of the area of this kind (104 header, 105 footer ...). */
	public CopyContext getAreaNode(short kind) {
		return findChildByKind(kind);
	}

	/** The length of the copied text. */
	public long getLength() {
		return getTotalSize();
	}

	// CopyContext's names for the members above.

	public int getCount() { return getTypeValue(); }

	public void setCount(int count) { setType(count); }

	public int[][] getTable() { return getRanges0(); }

	public void setTable(int[][] table) { setRanges0(table); }

	public Hashtable getProperties() { return getAttributes(); }

	public void setProperties(Hashtable properties) { setAttributes(properties); }

	public int getSize() { return getHash(); }

	public ArrayList<long[]> getRangeList() { return getHiddenRanges(); }

	public Vector<LinkHandler> getHandlers() { return getLinkHandles(); }

	public void setHandlers(Vector<LinkHandler> handlers) { setLinkHandles(handlers); }

	public ArrayList<Integer> getSelectedRows() { return getIdsO(); }

	public ArrayList<Integer> getSelectedColumns() { return getIdsP(); }

	public ArrayList<Integer> getIndexes() { return getIdsQ(); }

	public ArrayList<Integer> getMarkers() { return getIdsR(); }

	public ArrayList<Integer> getFlagList() { return getPageOrdinals(); }

	public void setFlagList(ArrayList<Integer> flagList) { setPageOrdinals(flagList); }

	public ArrayList<Integer> getColumnIndexes() { return getPageIndexes(); }

	public void setColumnIndexes(ArrayList<Integer> colIndexes) { setPageIndexes(colIndexes); }

	public ArrayList<Long> getLongList() { return getLengths(); }

	public void setLongList(ArrayList<Long> longList) { setLengths(longList); }

	public ArrayList<Long> getOffsetList() { return getOffsets(); }

	public void setOffsetList(ArrayList<Long> offsetList) { setOffsets(offsetList); }

	public Object getCellValue(int row, int col, int dr, int dc) { return getRangeContent(row, col, dr, dc); }

	public DoorsDocument getDocument() { return getDoc(); }

	public Vector getVectorValues() { return getListeners(); }

	public void setVectorValues(Vector vector) { setListeners(vector); }

	public boolean isLocked() { return isFlag9(); }

	public boolean isActive() { return hasFlag14(); }

	public ArrayList<long[]> getSpanRanges() { return getRangeListA(); }

	public void setSpanRanges(ArrayList<long[]> spanRanges) { setRangeListA(spanRanges); }

	public void setCellRanges(ArrayList<long[]> cellRanges) { setRangeListB(cellRanges); }

	public int[][] getIntColumns() { return getRanges3(); }

	public void setIntColumns(int[][] table) { setRanges3(table); }

	public int[][] getFlagTable() { return getRanges4(); }

	public void setFlagTable(int[][] table) { setRanges4(table); }

	public int[][] getIntRows() { return getRanges5(); }

	public void setIntRows(int[][] table) { setRanges5(table); }

	public int[][] getRows() { return getRanges18(); }

	public void setRows(int[][] rows) { setRanges18(rows); }

	public int[][] getColumns() { return getRanges20(); }

	public void setColumns(int[][] columns) { setRanges20(columns); }

	public int[][] getSpans() { return getRanges2(); }

	public void setIntTable(int[][] table) { setCellRanges(table); }

	public void setTexts(String[] texts) { setKeys(texts); }

	public void setNames(String[] names) { setOtherNames(names); }

	public String[] getNames() { return getOtherNames(); }

	public void setNameIndexes(HashMap<String, Integer> nameIndexes) { setIndexMap(nameIndexes); }

	public void setItems(ArrayList<Object> children) { setObjects(children); }

	public boolean isSet(int key) { return isFlagSet(key); }

	public CopyContext duplicate() { return (CopyContext) clone(); }

	public int getRowCount() { return getRowSpan(); }

	public int getColumnCount() { return getColSpan(); }

	public void setState(boolean summary, int readonlyC) { setFlagBit(summary, readonlyC); }

	public int getStart() { return getSysSheetId(); }

	public int getEnd() { return getAuxSheetId(); }

	public String getName() { return getTitle(); }

	public CopyContext[] getSubContexts() { return getChildrenArr(); }

	public CopyContext[] getChildren() { return getSiblingsArr(); }

	public void setChildren(CopyContext[] contexts) { setSiblings(contexts); }

	public void setContents(ContentHolder[] copies) { setChildren(copies); }

	public void setLongTable(long[][] table) { setMatrix(table); }

	public long[][] getLongTable() { return getMatrix(); }

	/**
	 * A node variant that reports doors object and internal type 18 instead of 17 and takes its
	 * style-A flag from its parent, false when it has none.
	 */
	public static class SubNode extends SheetNode {

		public SubNode()
		{
			
		}
		
		public SubNode(short k, DoorsDocument a, Document2 c)
		{
			super(k, a, c);
		}
		
		@Override
		public boolean isStyleA() {
			return getParent() == null ? false : getParent().isStyleA();
		}

		@Override
		public CopyContext getParentNode() {
			return super.getParent();
		}

		@Override
		public int getDoorsObjectType()
		{
			return 18;
		}

		@Override
		public CopyContext[] getChildrenArr() {
			return super.getSiblingsArray();
		}

		@Override
		public int getInternalType() {
			return 18;
		}

		@Override
		public CopyContext[] getSiblingsArr() {
			return super.getChildrenArray();
		}
	}

	/** Adds a child copy context (see addChild). */
	public void addChildProxy(CopyContext child)
	{
		addChild(child);
	}

	/** Stores the copied ranges given as start and end offsets in one array (see setOffsets). */
	public void setOffsets(long[] startEndOffsets) {
		// Boxes the offsets in their order into a new list and stores it through
		// setOffsets(ArrayList).
		ArrayList<Long> list = new ArrayList<>(startEndOffsets.length);
		for (long offset : startEndOffsets) {
			list.add(offset);
		}
		setOffsets(list);
	}

	/** The first paragraph of the node's range is of special type -48, 1 or 0 (ParagraphLayout). */
	private boolean specialStart;

	public void setSpecialStart(boolean a) {
		specialStart = a;
	}

	/** The leaves ParagraphLayout collects when bit 0 of attribute 16043 is set: {span index, paragraph index, element start}. */
	private ArrayList<long[]> leafRanges;

	public void setLeafRanges(ArrayList<long[]> a) {
		leafRanges = a;
	}

	/** True when the copied range ends at the end of its last paragraph (WPDocument.buildClipboard); only set, kept as read. */
	private boolean endsWithParagraph;

	public void setEndsWithParagraph(boolean a) {
		endsWithParagraph = a;
	}
}
