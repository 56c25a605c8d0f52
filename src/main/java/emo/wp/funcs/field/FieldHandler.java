package emo.wp.funcs.field;

import app.doors.DoorsRecord;
import app.table.action.PageRenderer;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.commonkit.NumberUtil;
import emo.doc.model.Paragraph;
import emo.simpletext.control.STWord;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.segment.TextSegment;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.AbstractHandler;
import emo.wp.funcs.bookmark.Bookmark;
import emo.wp.funcs.bookmark.BookmarkHandler;
import emo.wp.funcs.caption.CaptionHandler;
import emo.wp.funcs.crossref.CrossRefHandler;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 域处理器（文档处理器类型4）。
 * 一个域在正文中写作 "{" 域代码 "|" 域结果 "}"：起点位于 "{"，中间位置位于结果的第一个字符，
 * 终点位于 "}" 之后。域对象（TextSegment）存放在辅助表第64行，以父、首子、兄弟索引构成一棵树；
 * 域的类型（域标识）保存在其低32位标志中。
 */
public class FieldHandler extends AbstractHandler implements IFieldHandler, Runnable {

	/** 辅助表中存放域的行。 */
	public static final int FIELD_ROW = 64;

	private Document2 doc;

	/** 域的加载项数据（按域在辅助表中的索引）。 */
	private final HashMap<Integer, String> addinData = new HashMap<Integer, String>();

	/** 正在更新域结果时为true，此时不画域底纹。 */
	private boolean updating;

	public FieldHandler(Document2 doc) {
		this.doc = doc;
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		doc = null;
		addinData.clear();
	}

	// ---- storage and tree

	private DoorsRecord aux() {
		return doc.getAuxSheet();
	}

	/** Every stored field, in storage order. */
	private ArrayList<TextSegment> all() {
		ArrayList<TextSegment> list = new ArrayList<TextSegment>();
		if (doc == null || aux() == null) {
			return list;
		}
		int count = AuxSheetUtil.getCount(aux(), FIELD_ROW);
		for (int i = 0; i < count; i++) {
			Object o = AuxSheetUtil.getValue(aux(), FIELD_ROW, i);
			if (o instanceof TextSegment) {
				list.add((TextSegment) o);
			}
		}
		return list;
	}

	/** All fields sorted by start offset (outer fields before the fields they hold). */
	private ArrayList<TextSegment> sorted() {
		ArrayList<TextSegment> list = all();
		list.sort((a, b) -> {
			int c = Long.compare(a.getStartOffset(doc), b.getStartOffset(doc));
			return c != 0 ? c : Long.compare(b.getEndOffset(doc), a.getEndOffset(doc));
		});
		return list;
	}

	private boolean contains(TextSegment f, long pos) {
		return f.getStartOffset(doc) <= pos && pos < f.getEndOffset(doc);
	}

	/** The field id (type) of a field. */
	public static int getFieldID(TextSegment field) {
		return field.getLowFlags();
	}

	/** Stores a new field and links it under the innermost field that holds it. */
	private void register(TextSegment field) {
		int index = AuxSheetUtil.getCount(aux(), FIELD_ROW);
		field.setIndex(index);
		AuxSheetUtil.setValue(doc, aux(), FIELD_ROW, index, field);
		TextSegment parent = null;
		long s = field.getStartOffset(doc);
		long e = field.getEndOffset(doc);
		for (TextSegment f : sorted()) {
			if (f != field && f.getStartOffset(doc) <= s && e <= f.getEndOffset(doc)
					&& (parent == null || f.getStartOffset(doc) >= parent.getStartOffset(doc))) {
				parent = f;
			}
		}
		field.setParent(parent);
		// siblings: the fields with the same parent, in start order
		TextSegment prev = null;
		TextSegment next = null;
		for (TextSegment f : sorted()) {
			if (f == field || f.getParent(doc) != parent) {
				continue;
			}
			if (f.getStartOffset(doc) < s) {
				prev = f;
			} else if (next == null) {
				next = f;
			}
		}
		field.setPrev(prev);
		field.setNext(next);
		if (prev != null) {
			prev.setNext(field);
		} else if (parent != null) {
			parent.setFirstChild(field);
		}
		if (next != null) {
			next.setPrev(field);
		}
		// fields now inside the new one become its children
		TextSegment firstChild = null;
		TextSegment last = null;
		for (TextSegment f : sorted()) {
			if (f != field && f.getParent(doc) == parent && s <= f.getStartOffset(doc) && f.getEndOffset(doc) <= e
					&& !(f.getStartOffset(doc) == s && f.getEndOffset(doc) == e)) {
				TextSegment.unlink(f, f, doc);
				f.setParent(field);
				f.setPrev(last);
				f.setNext(null);
				if (last != null) {
					last.setNext(f);
				} else {
					firstChild = f;
				}
				last = f;
			}
		}
		if (firstChild != null) {
			field.setFirstChild(firstChild);
		}
	}

	/** Takes the field (and the fields inside it) out of storage. */
	private void unregister(TextSegment field) {
		Vector descendants = field.collectDescendants(new Vector(), doc);
		TextSegment.unlink(field, field, doc);
		for (Object o : descendants) {
			TextSegment d = (TextSegment) o;
			AuxSheetUtil.updateField(doc, aux(), FIELD_ROW, d.getIndex(), null);
		}
		AuxSheetUtil.updateField(doc, aux(), FIELD_ROW, field.getIndex(), null);
		addinData.remove(field.getIndex());
	}

	// ---- finding

	/** The outermost field that holds position. */
	@Override
	public TextSegment getOutsideField(long position) {
		for (TextSegment f : sorted()) {
			if (f.getParent(doc) == null && contains(f, position)) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The innermost field that holds position; with isBefore the character before position is
	 * looked at (the caret sits after it).
	 */
	@Override
	public TextSegment getInsideField(long position, boolean isBefore) {
		long pos = isBefore ? position - 1 : position;
		TextSegment found = null;
		for (TextSegment f : sorted()) {
			if (contains(f, pos)) {
				found = f;
			}
		}
		return found;
	}

	/** The first top-level field of the document (row is the storage row, FIELD_ROW). */
	public TextSegment getFirstField(int row) {
		for (TextSegment f : sorted()) {
			if (f.getParent(doc) == null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * The top-level field that holds position or, failing that, the nearest one after it
	 * (forward) or before it.
	 */
	public TextSegment getNearbyOutsideField(long position, boolean forward) {
		TextSegment holder = getOutsideField(position);
		if (holder != null) {
			return holder;
		}
		TextSegment best = null;
		for (TextSegment f : sorted()) {
			if (f.getParent(doc) != null) {
				continue;
			}
			long s = f.getStartOffset(doc);
			if (forward && s >= position) {
				return f;
			}
			if (!forward && f.getEndOffset(doc) <= position) {
				best = f;
			}
		}
		return best;
	}

	/** The fields whose range lies inside [start, start + length]. */
	public TextSegment[] getFields(long start, long length) {
		ArrayList<TextSegment> list = new ArrayList<TextSegment>();
		for (TextSegment f : sorted()) {
			if (f.getStartOffset(doc) >= start && f.getEndOffset(doc) <= start + length) {
				list.add(f);
			}
		}
		return list.toArray(new TextSegment[list.size()]);
	}

	/** Every field of the given id. */
	@Override
	public Vector getSeriesFields(int level) {
		Vector<TextSegment> v = new Vector<TextSegment>();
		for (TextSegment f : sorted()) {
			if (getFieldID(f) == level) {
				v.add(f);
			}
		}
		return v;
	}

	/** Every field whose id is one of ids, in document order. */
	public Vector<TextSegment> getSeriesFields(Vector<Integer> ids) {
		Vector<TextSegment> v = new Vector<TextSegment>();
		for (TextSegment f : sorted()) {
			if (ids.contains(getFieldID(f))) {
				v.add(f);
			}
		}
		return v;
	}

	/** Every field of the given id in the story (area) numbered area (0 the main text). */
	public Vector<TextSegment> getSeriesFields(int id, int area) {
		long areaBits = (long) area << 60;
		Vector<TextSegment> v = new Vector<TextSegment>();
		for (TextSegment f : sorted()) {
			if (getFieldID(f) == id && (f.getStartOffset(doc) & 0xF000000000000000L) == areaBits) {
				v.add(f);
			}
		}
		return v;
	}

	/** The fields of the given id that start in [start, end). */
	public Vector<TextSegment> getSeriesFields(int id, long start, long end) {
		Vector<TextSegment> v = new Vector<TextSegment>();
		for (TextSegment f : sorted()) {
			long s = f.getStartOffset(doc);
			if (getFieldID(f) == id && s >= start && s < end) {
				v.add(f);
			}
		}
		return v;
	}

	/**
	 * The sequence fields (id) of the given label in [start, start + length), added to into (a new
	 * vector when null, else emptied first: callers reuse one vector per label and count its size); with all unset
	 * only the first one is taken.
	 */
	public Vector<TextSegment> getSeriesFields(int id, String label, long start, long length, Vector<TextSegment> into,
			boolean all) {
		if (into == null) {
			into = new Vector<TextSegment>();
		} else {
			into.clear();
		}
		for (TextSegment f : getSeriesFields(id, start, start + length)) {
			if (label == null || label.equalsIgnoreCase(FieldUtility.getSEQLabel(getCode(f)))) {
				into.add(f);
				if (!all) {
					break;
				}
			}
		}
		return into;
	}

	@Override
	public boolean hasSeriesField(int level, long from, long end) {
		return !getSeriesFields(level, from, end).isEmpty();
	}

	@Override
	public TextSegment gotoPreField(long position) {
		TextSegment found = null;
		for (TextSegment f : sorted()) {
			if (f.getStartOffset(doc) < position) {
				found = f;
			}
		}
		return found;
	}

	@Override
	public TextSegment gotoNextField(long position) {
		for (TextSegment f : sorted()) {
			if (f.getStartOffset(doc) > position) {
				return f;
			}
		}
		return null;
	}

	// ---- text of fields

	/** The code of a field: the text between "{" and "|". */
	public String getCode(TextSegment field) {
		long s = field.getStartOffset(doc) + 1;
		long b = field.getBodyOffset(doc) - 1;
		if (b <= s) {
			return "";
		}
		String code = doc.getTextString(s, b - s);
		return code == null ? "" : code.trim();
	}

	/** The shown text of [start, end): field codes and field marks are left out. */
	@Override
	public String getText(long start, long end) {
		StringBuilder sb = new StringBuilder();
		long pos = start;
		while (pos < end) {
			TextSegment f = getInsideField(pos, false);
			if (f != null && pos < f.getBodyOffset(doc)) {
				pos = f.getBodyOffset(doc);
				continue;
			}
			if (f != null && pos == f.getEndOffset(doc) - 1) {
				pos++;
				continue;
			}
			String s = doc.getTextString(pos, 1);
			if (s != null) {
				sb.append(s);
			}
			pos++;
		}
		return sb.toString();
	}

	// ---- inserting and changing

	@Override
	public TextSegment insertField(long position, int binatureCode, String model) {
		return insertField(position, binatureCode, model, new SimpleAttributeSet());
	}

	/**
	 * Writes "{code|result}" at position with the given attributes, stores the field and computes
	 * its result.
	 */
	public TextSegment insertField(long position, int fieldID, String code, SimpleAttributeSet attrs) {
		if (attrs == null) {
			attrs = new SimpleAttributeSet();
		}
		SimpleAttributeSet markAttrs = attrs.copy();
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		if (asm != null) {
			asm.setIsField(markAttrs, true);
		}
		String head = "{" + code + "|";
		doc.insertString(position, head, markAttrs);
		long body = position + head.length();
		doc.insertString(body, "}", markAttrs);
		TextSegment field = new TextSegment(position, body, body + 1, doc);
		field.setLowFlags(fieldID);
		register(field);
		update(field);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new FieldUndoEdit(this, new TextSegment[]{field}, FIELD_ROW, true));
		}
		return field;
	}

	/**
	 * Makes fields of text already written: codes holds (start, body, end) offsets for each id of
	 * ids in turn, repeated for each entry; the fields go under parent.
	 */
	public TextSegment[] createFields(TextSegment parent, long[] codes, int[] ids) {
		ArrayList<TextSegment> made = new ArrayList<TextSegment>();
		int stride = ids.length * 3;
		for (int o = 0; o + stride <= codes.length; o += stride) {
			for (int k = 0; k < ids.length; k++) {
				long s = codes[o + k * 3];
				long b = codes[o + k * 3 + 1];
				long e = codes[o + k * 3 + 2];
				if (e <= s) {
					continue;
				}
				TextSegment field = new TextSegment(s, b, e, doc);
				field.setLowFlags(ids[k]);
				register(field);
				made.add(field);
			}
		}
		return made.toArray(new TextSegment[made.size()]);
	}

	/** Replaces the code text of the field at pos (inside its "{"), keeping or adding to it. */
	public void insertCode(long pos, String code, SimpleAttributeSet attrs, boolean replace) {
		TextSegment field = getInsideField(pos, false);
		if (field == null) {
			doc.insertString(pos, code, attrs);
			return;
		}
		long s = field.getStartOffset(doc) + 1;
		long b = field.getBodyOffset(doc) - 1;
		if (replace && b > s) {
			doc.remove(s, b - s);
			pos = s;
		}
		doc.insertString(pos, code, attrs);
	}

	/** Gives the field a new code; with update its result is computed again. */
	public void changeCode(TextSegment field, String code, boolean update) {
		long s = field.getStartOffset(doc) + 1;
		long b = field.getBodyOffset(doc) - 1;
		AttributeSet2 attrs = attributesAt(s);
		if (b > s) {
			doc.remove(s, b - s);
		}
		doc.insertString(s, code, attrs);
		doc.setPosition(field.getBodyPosition(), s + code.length() + 1);
		if (update) {
			update(field);
		}
	}

	/** Gives each field of the given id in [start, start + length) the new code. */
	public void changeFieldCode(long start, long length, int fieldID, String code) {
		for (TextSegment f : getFields(start, length)) {
			if (getFieldID(f) == fieldID) {
				changeCode(f, code, true);
			}
		}
	}

	/** Keeps the result text and drops the field: its code and marks go. */
	@Override
	public void changeFieldToNormalText(TextSegment field) {
		long s = field.getStartOffset(doc);
		long b = field.getBodyOffset(doc);
		long e = field.getEndOffset(doc);
		unregister(field);
		doc.remove(e - 1, 1);
		doc.remove(s, b - s);
	}

	public void setAddinData(TextSegment field, String data) {
		addinData.put(field.getIndex(), data);
	}

	public String getAddinData(TextSegment field) {
		return addinData.get(field.getIndex());
	}

	// ---- showing codes

	/** Shows the codes of the fields in [from, end) instead of their results, or back; answers end. */
	@Override
	public long switchTo(long from, long end) {
		for (TextSegment f : sorted()) {
			if (f.getStartOffset(doc) >= from && f.getStartOffset(doc) < end || contains(f, from)) {
				toggleCode(f);
			}
		}
		return end;
	}

	@Override
	public void switchTo(boolean isAll) {
		if (isAll) {
			for (TextSegment f : sorted()) {
				if (f.getParent(doc) == null) {
					toggleCode(f);
				}
			}
		}
	}

	private void toggleCode(TextSegment f) {
		boolean showCode = !f.isSpanFlag();
		f.setSpanFlag(showCode);
		STAttrStyleManager asm = doc.getAttributeStyleManager();
		if (asm == null) {
			return;
		}
		long s = f.getStartOffset(doc);
		long b = f.getBodyOffset(doc);
		long e = f.getEndOffset(doc);
		SimpleAttributeSet code = new SimpleAttributeSet();
		asm.setFieldHidden(code, !showCode);
		doc.setLeafAttributes(s + 1, b - 1 - (s + 1), code);
		SimpleAttributeSet result = new SimpleAttributeSet();
		asm.setFieldHidden(result, showCode);
		doc.setLeafAttributes(b, e - 1 - b, result);
	}

	// ---- updating results

	@Override
	public long update(long from, long end) {
		long newEnd = end;
		for (TextSegment f : sorted()) {
			long s = f.getStartOffset(doc);
			if (s >= from && s < newEnd) {
				long before = f.getEndOffset(doc);
				update(f);
				newEnd += f.getEndOffset(doc) - before;
			}
		}
		return newEnd;
	}

	/** Updates every field of the given id (every field for a negative id). */
	@Override
	public void update(int type) {
		for (TextSegment f : sorted()) {
			if (type < 0 || getFieldID(f) == type) {
				update(f);
			}
		}
	}

	/** Updates the fields whose id is one of types; answers whether there was any. */
	public boolean update(int[] types) {
		boolean any = false;
		for (TextSegment f : sorted()) {
			for (int t : types) {
				if (getFieldID(f) == t) {
					update(f);
					any = true;
					break;
				}
			}
		}
		return any;
	}

	/** Updates the fields whose id is one of types and that start in [start, start + len). */
	public void update(long start, long len, int[] types) {
		long end = start + len;
		for (TextSegment f : sorted()) {
			long s = f.getStartOffset(doc);
			if (s < start || s >= end) {
				continue;
			}
			for (int t : types) {
				if (getFieldID(f) == t) {
					long before = f.getEndOffset(doc);
					update(f);
					end += f.getEndOffset(doc) - before;
					break;
				}
			}
		}
	}

	/** Fields handed over by setThreadFild, updated later on the UI thread by run. */
	private final Vector<TextSegment> threadFields = new Vector<TextSegment>();

	/**
	 * Takes a field laid out in a frame: its result is computed later, on the UI thread (see run).
	 * choice: the handler posts itself when the first field is queued, so callers that do not post
	 * it (CaptionHandler) still get the update; CrossRefHandler also posts it, and that second run
	 * finds the queue empty.
	 */
	public void setThreadFild(TextSegment field) {
		boolean post = threadFields.isEmpty();
		threadFields.add(field);
		if (post) {
			com.javax.swing.SwingUtilities.invokeLater(this);
		}
	}

	/** Updates the fields queued by setThreadFild. */
	@Override
	public void run() {
		while (!threadFields.isEmpty()) {
			update(threadFields.remove(0));
		}
	}

	/** Updates the pasted fields; answers by how much their results changed the text length. */
	public int pasteUpdate(Vector fields) {
		int delta = 0;
		for (Object o : fields) {
			if (o instanceof TextSegment) {
				TextSegment f = (TextSegment) o;
				long before = f.getEndOffset(doc);
				update(f);
				delta += (int) (f.getEndOffset(doc) - before);
			}
		}
		return delta;
	}

	/**
	 * Computes the result of the field and writes it between "|" and "}". Fields whose result
	 * the page layout draws (page numbers and the like) keep their text.
	 */
	@Override
	public void update(TextSegment field) {
		long b = field.getBodyOffset(doc);
		long e = field.getEndOffset(doc) - 1;
		SimpleAttributeSet attrs = new SimpleAttributeSet(attributesAt(b < e ? b : b - 1), doc);
		String result = computeResult(field, attrs);
		// REF (73) and NOTEREF (70): CrossRefHandler writes the result itself at the body offset
		int id = getFieldID(field);
		if (result == null && id != 73 && id != 70) {
			return;
		}
		updating = true;
		try {
			if (e > b) {
				doc.remove(b, e - b);
			}
			if (result == null) {
				CrossRefHandler crossRef = (CrossRefHandler) doc.getHandler(15);
				if (id == 73) {
					crossRef.doRefResult(getCode(field), attrs, field);
				} else {
					crossRef.doNoteRefResult(getCode(field), attrs, field);
				}
			} else {
				doc.insertString(b, result, attrs);
				doc.setPosition(field.getEndPosition(), b + result.length() + 1);
			}
			doc.setPosition(field.getBodyPosition(), b);
		} finally {
			updating = false;
		}
	}

	private AttributeSet2 attributesAt(long pos) {
		Paragraph leaf = doc.getLeaf(Math.max(pos, 0L));
		return leaf != null ? leaf.getAttributes() : new SimpleAttributeSet();
	}

	private String computeResult(TextSegment field, SimpleAttributeSet attrs) {
		String name = FieldUtility.getFieldName(getFieldID(field));
		String code = getCode(field);
		if (name == null) {
			return null;
		}
		String n = name.toLowerCase();
		if (n.equals("seq")) {
			return ((CaptionHandler) doc.getHandler(16)).doSeqResult(field, FieldUtility.getSEQLabel(code), attrs);
		}
		if (n.equals("pageref")) {
			return ((CrossRefHandler) doc.getHandler(15)).doPageRefResult(field.getStartOffset(doc), code, field, attrs);
		}
		if (n.equals("date") || n.equals("time") || n.endsWith("date")) {
			String pattern = FieldUtility.getTimeDateFormat(code);
			if (pattern == null) {
				pattern = n.equals("time") ? "H:mm" : "yyyy-M-d";
			}
			// the \@ picture through the number formatter, as ComposeBuilder writes the result of the
			// DATE/TIME field it inserts (the app's pictures: aaaa, [DBNum1], 上午/下午, EEEE年O月A日)
			return TableHelper.formatNumber(NumberUtil.getCurrentDateObject(false).doubleValue(), pattern);
		}
		return null;
	}

	// ---- editing checks

	/** Whether [offset, offset + length) can be removed without cutting a field's marks apart. */
	public boolean canRemove(long offset, long length) {
		return securityCheckForRemove(offset, offset + length);
	}

	@Override
	public boolean securityCheckForRemove(long from, long end) {
		for (TextSegment f : all()) {
			long s = f.getStartOffset(doc);
			long e = f.getEndOffset(doc);
			boolean inside = from <= s && e <= end;
			boolean outside = e <= from || end <= s;
			boolean inResult = f.getBodyOffset(doc) <= from && end <= e - 1;
			if (!inside && !outside && !inResult) {
				return false;
			}
		}
		return true;
	}

	/** Whether text typed at offset should not take the field's attributes (it follows a field end). */
	public boolean isRemoveFieldAttr(long offset) {
		for (TextSegment f : all()) {
			if (f.getEndOffset(doc) == offset) {
				return true;
			}
		}
		return false;
	}

	/** Moves offset out of a field code: to the field start (isBack) or past the field end. */
	@Override
	public long getSuitedOffset(long start, boolean isBack) {
		TextSegment f = getInsideField(start, false);
		while (f != null && start > f.getStartOffset(doc) && start < f.getBodyOffset(doc)) {
			start = isBack ? f.getStartOffset(doc) : f.getEndOffset(doc);
			f = getInsideField(start, false);
		}
		return start;
	}

	/** The selection end adjusted so that it does not stop inside a field code. */
	public long getShiftDot(STWord word, long dot) {
		return getSuitedOffset(dot, false);
	}

	/** Widens the region so that it holds each field it cuts. */
	@Override
	public long[] getSuitedSelection(STWord word, long[] region) {
		long a = Math.min(region[0], region[1]);
		long b = Math.max(region[0], region[1]);
		boolean changed = true;
		while (changed) {
			changed = false;
			for (TextSegment f : all()) {
				long s = f.getStartOffset(doc);
				long e = f.getEndOffset(doc);
				boolean cuts = s < a && a < e && !(f.getBodyOffset(doc) <= a && b <= e - 1)
						|| s < b && b < e && !(f.getBodyOffset(doc) <= a && b <= e - 1);
				if (cuts) {
					a = Math.min(a, s);
					b = Math.max(b, e);
					changed = true;
				}
			}
		}
		return region[0] <= region[1] ? new long[]{a, b} : new long[]{b, a};
	}

	@Override
	public void remove(long offset, long length) {
		long end = offset + length;
		for (TextSegment f : all()) {
			if (f.getIndex() >= 0 && offset <= f.getStartOffset(doc) && f.getEndOffset(doc) <= end) {
				unregister(f);
			}
		}
	}

	// ---- going to a field's target

	/**
	 * The offset that the field at offset leads to (a hyperlink or page reference to a bookmark
	 * of this document), or -1.
	 */
	public long getGotoAim(long offset) {
		TextSegment f = getInsideField(offset, false);
		if (f == null || !doc.existHandler(0)) {
			return -1L;
		}
		String code = getCode(f);
		String name = null;
		int l = code.indexOf("\\l");
		if (l >= 0) {
			name = code.substring(l + 2).trim();
		} else {
			String[] parts = code.split("\\s+");
			String kind = parts[0].toLowerCase();
			if (parts.length > 1 && (kind.equals("ref") || kind.equals("pageref") || kind.equals("gotobutton"))) {
				name = parts[1];
			}
		}
		if (name == null || name.isEmpty()) {
			return -1L;
		}
		if (name.startsWith("\"")) {
			int q = name.indexOf('"', 1);
			name = q > 0 ? name.substring(1, q) : name.substring(1);
		} else {
			name = name.split("\\s+")[0];
		}
		Bookmark b = ((BookmarkHandler) doc.getHandler(0)).getBookmark(name);
		return b == null ? -1L : b.getStart(doc);
	}

	public boolean canGotoAim(long offset) {
		return getGotoAim(offset) >= 0;
	}

	// ---- painting

	/** Marks the fields around [mark, dot] for their shading to be drawn. */
	public void addHighlight(long mark, long dot, PageRenderer renderer) {
		if (renderer == null) {
			return;
		}
		TextSegment f = getOutsideField(Math.min(mark, dot));
		if (f == null) {
			f = getOutsideField(Math.max(mark, dot));
		}
		if (f != null) {
			renderer.updateRange(true, f.getStartOffset(doc), f.getEndOffset(doc), false, false);
		}
	}

	/** Field shading is not drawn while a result is being written. */
	public boolean getCanPaint() {
		return !updating;
	}
}
