package emo.wp.funcs.comment;

import com.android.a.a.g;
import com.android.a.a.p;

import app.doors.DoorsRecord;
import app.wp.control.TextObject;
import emo.doc.model.Document2;
import emo.doors.settings.AppSettings;
import emo.drawing.shape.ShapeObject;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import emo.i.i.layout.InsetLayoutNode;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.simpletext.control.STWord;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.AbstractHandler;
import emo.wp.model.AuxSheetUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;

/**
 * 批注处理器（文档处理器类型3）。
 * 批注是文档里的批注框（EditableObject），存放在辅助表第65行，按锚点起点排序；
 * 其文字位于对象文字区（偏移量的高4位为5，与文本框共用），偏移量的32至59位是该区内文字的序号。
 */
public class CommentHandler extends AbstractHandler implements ICommentHandler {

	/** 辅助表中存放批注的行。 */
	public static final int COMMENT_ROW = 65;

	/** 批注文字区的偏移量高位。 */
	public static final long COMMENT_AREA = 5L << 60;

	/** 批注框区默认宽度（磅）。 */
	private static final float BALLOON_WIDTH = 180f;

	/** 作者颜色表，按作者序号循环使用。 */
	private static final int[][] AUTHOR_COLORS = {
			{255, 0, 0}, {0, 112, 192}, {0, 176, 80}, {112, 48, 160}, {255, 192, 0},
			{0, 176, 240}, {192, 0, 0}, {146, 208, 80}};

	private Document2 doc;

	/** 批注框区加宽的宽度；-1 表示需要重新计算。 */
	private float addWidthForBalloon = -1f;

	/** 撤销/恢复粘贴批注内容时的起止标记。 */
	private int startForURPCC;
	private int endForURPCC;

	/** 演示文稿中批注框的位移。 */
	private float shapeX;
	private float shapeY;

	/** 在本处理器中建立的批注的作者。 */
	private final IdentityHashMap<EditableObject, String> authors = new IdentityHashMap<EditableObject, String>();

	public CommentHandler(Document2 doc) {
		this.doc = doc;
	}

	@Override
	public Document2 getDocument() {
		return doc;
	}

	@Override
	public void dispose() {
		doc = null;
		authors.clear();
	}

	// ---- storage

	private DoorsRecord aux() {
		return doc.getAuxSheet();
	}

	public int getCommentCount() {
		return doc == null || aux() == null ? 0 : AuxSheetUtil.getCount(aux(), COMMENT_ROW);
	}

	/** The index-th comment in document order. */
	public EditableObject getWordComment(int index) {
		if (index < 0 || index >= getCommentCount()) {
			return null;
		}
		Object o = AuxSheetUtil.getValue(aux(), COMMENT_ROW, index);
		return o instanceof EditableObject ? (EditableObject) o : null;
	}

	private ArrayList<EditableObject> all() {
		ArrayList<EditableObject> list = new ArrayList<EditableObject>();
		int count = getCommentCount();
		for (int i = 0; i < count; i++) {
			EditableObject c = getWordComment(i);
			if (c != null) {
				list.add(c);
			}
		}
		return list;
	}

	/** The offset of a position handle, shifted by base. */
	public long getOffset(int positionId, long base) {
		return doc.getPosition(positionId) + base;
	}

	private long startOf(EditableObject c) {
		return doc.getPosition(c.getStartPosition());
	}

	private long endOf(EditableObject c) {
		return doc.getPosition(c.getEndPosition());
	}

	/** Puts the comments back in the order of their anchors. */
	public void commentSort(boolean refresh) {
		ArrayList<EditableObject> list = all();
		list.sort((a, b) -> Long.compare(startOf(a), startOf(b)));
		AuxSheetUtil.fillRange(doc, aux(), COMMENT_ROW, 0, getCommentCount(), list.toArray());
		if (refresh && !list.isEmpty()) {
			doc.styleChanged(startOf(list.get(0)), endOf(list.get(list.size() - 1)) - startOf(list.get(0)));
		}
	}

	/** Takes the comment out of the document's comment list. */
	public void removeCommentShape(EditableObject comment, int type) {
		int count = getCommentCount();
		for (int i = 0; i < count; i++) {
			if (getWordComment(i) == comment) {
				AuxSheetUtil.fillRange(doc, aux(), COMMENT_ROW, i, 1, null);
				break;
			}
		}
		if (type != 1) {
			authors.remove(comment);
		}
	}

	/** Deletes one comment (with undo). */
	public void deletecommentNum(EditableObject comment) {
		removeCommentShape(comment, 1);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CommentUndoEdit(this, comment, false, 0));
		}
		commentSort(false);
	}

	// ---- finding

	@Override
	public EditableObject[] getWordComments() {
		ArrayList<EditableObject> list = all();
		return list.toArray(new EditableObject[list.size()]);
	}

	/** The comments whose anchor overlaps [start, end] (or holds start when start == end). */
	@Override
	public EditableObject[] getWordComments(long start, long end) {
		ArrayList<EditableObject> list = new ArrayList<EditableObject>();
		for (EditableObject c : all()) {
			long s = startOf(c);
			long e = endOf(c);
			if (start == end ? s <= start && start <= e : s < end && start < e || s == start) {
				list.add(c);
			}
		}
		return list.toArray(new EditableObject[list.size()]);
	}

	@Override
	public EditableObject[] getWordComments(String creatName) {
		ArrayList<EditableObject> list = new ArrayList<EditableObject>();
		for (EditableObject c : all()) {
			if (authorOf(c).equals(creatName)) {
				list.add(c);
			}
		}
		return list.toArray(new EditableObject[list.size()]);
	}

	public boolean hasComment(long start, long end) {
		return getWordComments(start, end).length > 0;
	}

	/** Whether the offset lies in the text of a comment. */
	public boolean isInCommentShape(long pos) {
		return isInCommentShape(doc, pos) != null;
	}

	/** The comment whose text holds point, or null. */
	public static EditableObject isInCommentShape(Document2 doc, long point) {
		if ((point & 0xF000000000000000L) != COMMENT_AREA || !doc.existHandler(3)) {
			return null;
		}
		EditableObject obj = TableHelper.findObjectByIndex(doc, point);
		return obj != null && obj.getType() == 23 ? obj : null;
	}

	/** The comment whose text the caret of word is in, or null. */
	public EditableObject getEditCommentShape(STWord word) {
		if (word == null || word.getCaret() == null) {
			return null;
		}
		return isInCommentShape(doc, word.getCaret().getDot());
	}

	public boolean getIsEditComment(STWord word) {
		return getEditCommentShape(word) != null;
	}

	/** The comment balloon at view point (x, y), or null. */
	public EditableObject getCommentSolidObejct(STWord word, float x, float y) {
		for (EditableObject c : all()) {
			float cx = c.getX();
			float cy = c.getY();
			if (x >= cx && x <= cx + c.getWidth() && y >= cy && y <= cy + c.getHeight()) {
				return c;
			}
		}
		return null;
	}

	// ---- authors and colours

	private String authorOf(EditableObject c) {
		String a = authors.get(c);
		if (a == null) {
			String[] names = c.getNames();
			a = names != null && names.length > 0 && names[0] != null ? names[0] : "";
		}
		return a;
	}

	/** The distinct authors of the comments, in the order they first appear. */
	public String[] getCommentName() {
		ArrayList<String> names = new ArrayList<String>();
		for (EditableObject c : all()) {
			String a = authorOf(c);
			if (!names.contains(a)) {
				names.add(a);
			}
		}
		return names.toArray(new String[names.size()]);
	}

	public String getAuthorName(int index) {
		String[] names = getCommentName();
		return index >= 0 && index < names.length ? names[index] : null;
	}

	/** The colour of the author with the given index. */
	public g getCommentColor(int authorIndex) {
		int[] c = AUTHOR_COLORS[Math.floorMod(authorIndex, AUTHOR_COLORS.length)];
		return new g(c[0], c[1], c[2]);
	}

	/** The balloon fill (light, a blend towards white) or line (dark) colour of an author colour. */
	public g getColor(g color, boolean dark) {
		if (dark) {
			return new g(color.c() * 3 / 4, color.e() * 3 / 4, color.f() * 3 / 4);
		}
		return new g(255 - (255 - color.c()) / 4, 255 - (255 - color.e()) / 4, 255 - (255 - color.f()) / 4);
	}

	// ---- creating, editing and deleting

	@Override
	public EditableObject creatWordComment(STWord table, long start, long end) {
		ShapeObject shape = new ShapeObject(aux(), 23);
		shape.setTextBox(true);
		shape.setComment(true);
		shape.setStartPosition(doc.createPosition(Math.min(start, end), false));
		shape.setEndPosition(doc.createPosition(Math.max(start, end), false));
		String author = AppSettings.getUserName();
		shape.setAuthor(author);
		authors.put(shape, author == null ? "" : author);
		AuxSheetUtil.addObject(doc, aux(), COMMENT_ROW, getCommentCount(), shape);
		commentSort(false);
		if (doc.getUndoFlag()) {
			doc.fireUndoableEditUpdate(new CommentUndoEdit(this, shape, true, 0));
		}
		setAddWidthForBalloon(-1f);
		if (table != null) {
			table.repaint2();
		}
		return shape;
	}

	/** Puts the caret into the text of the comment anchored in [start, end]. */
	@Override
	public void editComment(STWord table, long start, long end) {
		EditableObject[] comments = getWordComments(start, end);
		if (comments.length == 0 || table == null) {
			return;
		}
		TextObject text = (TextObject) comments[0].getContent(); // as SpGmHandler.getCommnetRealStartOffset
		if (text != null) {
			table.getCaret().setDot(text.getInitCaretPosition(), false);
		}
		table.repaint2();
	}

	/**
	 * Deletes (isdelete) the comments anchored in [offset, end]; otherwise hides them.
	 */
	@Override
	public void deleteComment(long offset, long end, boolean isdelete) {
		for (EditableObject c : getWordComments(offset, end)) {
			if (isdelete) {
				deletecommentNum(c);
			} else {
				c.setHidden(true);
			}
		}
	}

	// Every caller (the delete-comment actions) passes false here and means deletion; false in the
	// three-argument form would only hide the comments.
	public void deleteComment(STWord word, long offset, long end, boolean isdelete) {
		deleteComment(offset, end, true);
		if (word != null) {
			word.repaint2();
		}
	}

	@Override
	public void deleteAllComments(STWord table) {
		for (EditableObject c : all()) {
			deletecommentNum(c);
		}
		setAddWidthForBalloon(-1f);
		if (table != null) {
			table.repaint2();
		}
	}

	@Override
	public void deleteShowComments(STWord table) {
		for (EditableObject c : all()) {
			if (c.isVisible()) {
				deletecommentNum(c);
			}
		}
		if (table != null) {
			table.repaint2();
		}
	}

	// ---- going from comment to comment

	/** The index of the first comment anchored after caretPos, or -1. */
	@Override
	public int nextComment(long caretPos) {
		ArrayList<EditableObject> list = all();
		for (int i = 0; i < list.size(); i++) {
			if (startOf(list.get(i)) > caretPos) {
				return i;
			}
		}
		return -1;
	}

	/** The index of the last comment anchored before caretPos, or -1. */
	@Override
	public int previousComment(long caretPos) {
		ArrayList<EditableObject> list = all();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (startOf(list.get(i)) < caretPos) {
				return i;
			}
		}
		return -1;
	}

	/** Moves the caret to the next comment after pos (past the one with currentId); answers its index. */
	public int nextCommentOrChange(STWord word, long pos, int currentId) {
		ArrayList<EditableObject> list = all();
		int from = nextComment(pos);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == currentId) {
				from = i + 1 < list.size() ? i + 1 : -1;
			}
		}
		if (from >= 0) {
			word.getCaret().setDot(startOf(list.get(from)), false);
			word.repaint2();
		}
		return from;
	}

	public int previousCommentOrChange(STWord word, long pos, int currentId) {
		ArrayList<EditableObject> list = all();
		int from = previousComment(pos);
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getId() == currentId) {
				from = i - 1;
			}
		}
		if (from >= 0) {
			word.getCaret().setDot(startOf(list.get(from)), false);
			word.repaint2();
		}
		return from;
	}

	// ---- layout

	public float getAddWidthForBalloon() {
		return addWidthForBalloon;
	}

	public void setAddWidthForBalloon(float width) {
		addWidthForBalloon = width;
	}

	/** Sets the width that the balloon area adds to the pages: the widest balloon, 0 without comments. */
	public void sizeComment(LayoutView root) {
		float width = 0f;
		for (EditableObject c : all()) {
			if (c.isVisible()) {
				width = Math.max(width, Math.max(c.getWidth(), BALLOON_WIDTH));
			}
		}
		addWidthForBalloon = width;
	}

	/** Lays out the text of the comments anchored in the view's range. */
	public void layoutAll(LayoutView view) {
		if (view == null) {
			return;
		}
		long s = view.getStartOffset(doc);
		long e = view.getEndOffset(doc);
		for (EditableObject c : getWordComments(s, e)) {
			SolidObjectEditor editor = c.getEditor();
			if (editor instanceof TextObject) {
				((TextObject) editor).dolayout();
			}
		}
	}

	public void setStartForURPCC(int value) {
		startForURPCC = value;
	}

	public void setEndForURPCC(int value) {
		endForURPCC = value;
	}

	public float getShapeX() {
		return shapeX;
	}

	public float getShapeY() {
		return shapeY;
	}

	public void setShapeX(float x) {
		shapeX = x;
	}

	public void setShapeY(float y) {
		shapeY = y;
	}

	// ---- painting

	/** Draws the anchor brackets of the comments in [startOffset, endOffset) in their author's colour. */
	@Override
	public void paintComments(p g, long startOffset, long endOffset, STWord table, Document2 document,
			ViewBounds rect, InsetLayoutNode root, float offsetX, float offsetY, float factor) {
		if (rect == null) {
			return;
		}
		g old = g.getColor();
		String[] names = getCommentName();
		int top = (int) ((rect.y + offsetY) * factor);
		int bottom = (int) ((rect.y + rect.height + offsetY) * factor);
		for (EditableObject c : getWordComments(startOffset, endOffset)) {
			int author = java.util.Arrays.asList(names).indexOf(authorOf(c));
			g.setColor(getColor(getCommentColor(author), true));
			if (startOf(c) >= startOffset) {
				int x = (int) ((rect.x + offsetX) * factor);
				g.drawLine(x, top, x, bottom);
			}
			if (endOf(c) <= endOffset) {
				int x = (int) ((rect.x + rect.width + offsetX) * factor);
				g.drawLine(x, top, x, bottom);
			}
		}
		g.setColor(old);
	}
}
