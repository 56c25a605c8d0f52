package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.DocumentListener;
import emo.doc.model.Paragraph;
import emo.simpletext.model.SimpleAttributeSet;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Vector;

/**
 * 修订（跟踪更改）管理器。
 * 一条修订记录是以4个int为一组的数组：作者序号、修订类型、时间的高32位、时间的低32位；
 * 类型1为插入，2为删除，12为格式更改。文字的修订记录保存在其其它属性的16042键下。
 * 跟踪修订时，它作为文档的编辑跟踪器（先于文档收到编辑）：删除的文字只标记为删除，插入的文字
 * 带上插入标记，设置格式时带上格式更改标记。
 */
public class RevisionEditor implements DocumentListener {

	// choice: 1 an insertion and 2 a deletion, as the first-commit readers and writers use them
	// (StyleParser ins 1 / del 2, CharFormatEncoder 1 sprmCFRMarkIns / 2 sprmCFRMarkDel,
	// ExportResources.markInserted 1 / markLeafDeleted 2, HtmlExporter.hasNoDeletions 2)
	public static final int TYPE_DELETE = 2;
	public static final int TYPE_INSERT = 1;
	public static final int TYPE_FORMAT = 12;

	private Document2 doc;
	/** 0 显示标记的最终状态，1 最终状态，2 显示标记的原始状态，3 原始状态。 */
	private int viewMode;
	private int showMode;
	/** 1 不用批注框，其它使用批注框。 */
	private int balloonMode = 2;
	/** 0 按百分比，1 按绝对宽度。 */
	private int balloonWidthType = 1;
	/** 批注框宽度（磅）。 */
	private float balloonWidth = 180f;
	/** 0 左侧，1 右侧。 */
	private int balloonSide;
	private boolean connectorShown = true;
	/** 修订序号显示的设置：0 显示全部。 */
	private int revisionIndexSetting;
	private final HashSet<Object> hiddenReviewers = new HashSet<Object>();
	private final int[] shownTypes = {TYPE_DELETE, TYPE_INSERT, TYPE_FORMAT};
	private Vector<int[]> revisions;
	/** A position handle marking where the last tracked edit happened, -1 for none. */
	private int markedPosition = -1;

	public RevisionEditor(Document2 doc) {
		this.doc = doc;
	}

	/** The kind the document registers this tracker under: ExportResources' kind (1, may stop the edit). */
	public byte getTrackerType() {
		return ((WPDocument) doc).getRevisionHandler().getDocumentKind();
	}

	public void release() {
		doc = null;
		revisions = null;
	}

	/** Re-reads the settings that depend on the document's kind. */
	public void refresh() {
		if (doc != null) {
			((WPDocument) doc).getRevisionHandler().updateContentType();
		}
	}

	// ---- settings

	/** The document's track-revisions attribute, as ExportResources keeps it. */
	public boolean isTrackRevisions() {
		return ((WPDocument) doc).getRevisionHandler().isTrackRevisions();
	}

	public void setTrackRevisions(boolean track) {
		((WPDocument) doc).getRevisionHandler().setTrackRevisions(track);
	}

	/** 是否以段落为单位标记修订（列表编号修改时关闭）。 */
	public boolean isParagraphMode() {
		return ((WPDocument) doc).getRevisionHandler().isParagraphMode();
	}

	public void setParagraphMode(boolean mode) {
		((WPDocument) doc).getRevisionHandler().setParagraphMode(mode);
	}

	public int getViewMode() {
		return viewMode;
	}

	public void setViewMode(int mode) {
		viewMode = mode;
	}

	/** The document mode the revisions are shown in (the view mode). */
	public int getDocumentMode() {
		return viewMode;
	}

	public int getShowMode() {
		return showMode;
	}

	public void setShowMode(int mode) {
		showMode = mode;
	}

	public int getBalloonMode() {
		return balloonMode;
	}

	public void setBalloonMode(int mode) {
		balloonMode = mode;
	}

	public int getBalloonSide() {
		return balloonSide;
	}

	public int getBalloonWidthType() {
		return balloonWidthType;
	}

	public float getBalloonWidth() {
		return balloonWidth;
	}

	public boolean isConnectorShown() {
		return connectorShown;
	}

	public int getRevisionIndexSetting() {
		return revisionIndexSetting;
	}

	/**
	 * Changed-line bars beside revised text: 0 none, 1 and 2 the two sides (2 is the far side,
	 * see SectionView.paintTrackLines); slot 6 of the track options (ExportResources.getMarkStyle).
	 */
	public int getTrackLineMode() {
		return ((WPDocument) doc).getRevisionHandler().getMarkStyle();
	}

	/** The colour of the changed-line bars: slot 7 of the track options (ExportResources.getMarkColor). */
	public com.android.a.a.g getTrackLineColor() {
		return ((WPDocument) doc).getRevisionHandler().getMarkColor();
	}

	/**
	 * The document's track options (system sheet 19/3, ExportResources.getTrackOptions; the
	 * application defaults AppSettings.getDefaultFormatArray when the document holds none):
	 * [0] insertion mark, [1] its colour, [2] deletion mark, [3] its colour, [4] format mark,
	 * [5] its colour (marks -1 none, 1 bold, 2 italic, 3 underline, 4 double underline,
	 * 5 strike-through; colours as ExportResources.getColor, 0 by author), then the changed-line
	 * and balloon settings. The layout reads [0]/[1] with type 1 (insert) and [2]/[3] with type 2.
	 */
	public int[] getMarkFormats() {
		int[] o = ((WPDocument) doc).getRevisionHandler().getTrackOptions();
		return o != null ? o : emo.doors.settings.AppSettings.getDefaultFormatArray();
	}

	public int[] getRevisionRanges() {
		return getMarkFormats();
	}

	/** The revision options as saved with the document: its track options (MsoStyleImporter fills marks and colours). */
	public int[] getRevisionOptions() {
		return ((WPDocument) doc).getRevisionHandler().getTrackOptions();
	}

	public void setRevisionOptions(int[] o) {
		((WPDocument) doc).getRevisionHandler().setTrackOptions(o);
	}

	/** 1 while revisions are tracked, 0 otherwise. */
	public int getRevisionState() {
		return isTrackRevisions() ? 1 : 0;
	}

	// ---- authors

	/** The index of the author, added to the author list when new. */
	public int getAuthorIndex(String author) {
		if (author == null) {
			author = "";
		}
		// choice: the document's author table (system sheet 19/0) that ExportResources.getAuthorIndex
		// keeps, which STAttrStyleManager.getRevisionAuthor, TableWriter (SttbfRMark) and the UOF
		// writers read
		return ((WPDocument) doc).getRevisionHandler().getAuthorIndex(author);
	}

	public int getStyleIndex(String author) {
		return getAuthorIndex(author);
	}

	/** The index of the author, -1 when no revision is by that author. */
	public int indexOfRevisionAuthor(String author) {
		for (int i = 0; getAuthorName(i) != null; i++) {
			if (getAuthorName(i).equals(author)) {
				return i;
			}
		}
		return -1;
	}

	public String getAuthorName(int index) {
		return index >= 0 ? ((WPDocument) doc).getRevisionHandler().getAuthorName(index) : null;
	}

	public boolean isReviewerShown(Object reviewer) {
		return !hiddenReviewers.contains(reviewer);
	}

	public void setReviewerShown(Object reviewer, boolean shown) {
		if (shown) {
			hiddenReviewers.remove(reviewer);
		} else {
			hiddenReviewers.add(reviewer);
		}
	}

	/** The indexes of the authors whose revisions are shown. */
	public int[] getShownAuthorIds() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; getAuthorName(i) != null; i++) {
			if (!hiddenReviewers.contains(getAuthorName(i)) && !hiddenReviewers.contains(i)) {
				ids.add(i);
			}
		}
		int[] out = new int[ids.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = ids.get(i);
		}
		return out;
	}

	/**
	 * The colour of a mark: the colour kind of the track options as ExportResources.getColor reads
	 * it (0 the author's colour, 1 automatic, 2 on the named colours MsoStyleImporter maps); a
	 * negative kind also gives the author's colour.
	 */
	public com.android.a.a.g getAuthorColor(int colorIndex, int authorIndex) {
		return ((WPDocument) doc).getRevisionHandler().getColor(colorIndex < 0 ? 0 : colorIndex, authorIndex);
	}

	// ---- revision records

	/**
	 * The mark formats (RevisionRangeFinder.findRevisionItem reads the colour kinds [1], [3], [5]
	 * from it, as AttributeStyleManager reads them from getRevisionRanges).
	 */
	public int[] getRevisionIndexes() {
		return getMarkFormats();
	}

	public boolean containsRevisionType(int type) {
		for (int t : shownTypes) {
			if (t == type) {
				return true;
			}
		}
		return false;
	}

	/** The type of the index-th group of a revision record. */
	public int getRevisionIndex(int[] revision, int index) {
		return revision[index * 4 + 1];
	}

	/** Whether the record holds a group of a shown type by a shown author. */
	public boolean containsRevision(int[] revision) {
		if (revision == null) {
			return false;
		}
		for (int i = 0; i + 3 < revision.length; i += 4) {
			String author = getAuthorName(revision[i]);
			if (containsRevisionType(revision[i + 1]) && !hiddenReviewers.contains(author)
					&& !hiddenReviewers.contains(revision[i])) {
				return true;
			}
		}
		return false;
	}

	public boolean isRevisionShown(int[] revision) {
		return viewMode != 1 && viewMode != 3 && containsRevision(revision);
	}

	/** The records made so far, null when there is none. */
	public Vector<int[]> getRevisions() {
		return revisions;
	}

	/**
	 * A record of base (when merge is set and base is not null) with a group for the author, type
	 * and time added.
	 */
	public int[] createRevision(boolean merge, int[] base, String author, int type, long time) {
		// ExportResources.appendRevision has this very signature (no other caller); false puts the new group first
		int[] out = ((WPDocument) doc).getRevisionHandler().appendRevision(merge, base, author, type, time);
		if (revisions == null) {
			revisions = new Vector<int[]>();
		}
		revisions.add(out);
		return out;
	}

	public int[] addRevision(boolean merge, int[] base, String author, int type, long time) {
		return createRevision(merge, base, author, type, time);
	}

	/**
	 * The revision record of the current user (the user name of the settings) at the current time,
	 * of the given type (1 an insertion), added after base when base is not null, as
	 * createRevision builds it. The tracked paste and table inserts mark their range with it.
	 */
	public int[] getRevisionIds(int[] base, int type) {
		return createRevision(false, base, emo.doors.settings.AppSettings.getUserName(), type,
				System.currentTimeMillis());
	}

	/** Remembers where the last tracked edit took place. */
	public void markPosition(long offset) {
		markedPosition = doc.createPosition(offset, false);
	}

	/**
	 * Marks the anchor character of an object at offset with a format revision of the current
	 * user (WPShapeUtil.changeObjectAttr calls it while tracking, after the object's attributes
	 * changed), as remove marks deleted text.
	 */
	public void recordRevision(long offset) {
		markPosition(offset);
		doc.setLeafAttributes(offset, 1L, marked(TYPE_FORMAT));
	}

	/** The section starts that lie in [start, end), with start and end around them. */
	public static long[] getSectionOffsets(Document2 doc, long start, long end) {
		ArrayList<Long> list = new ArrayList<Long>();
		list.add(start);
		long pos = start;
		while (pos < end) {
			Paragraph section = doc.getSection(pos);
			if (section == null) {
				break;
			}
			long sEnd = section.getEndOffset(doc);
			if (sEnd <= pos || sEnd >= end) {
				break;
			}
			list.add(sEnd);
			pos = sEnd;
		}
		list.add(end);
		long[] out = new long[list.size()];
		for (int i = 0; i < out.length; i++) {
			out[i] = list.get(i);
		}
		return out;
	}

	// ---- accepting and rejecting

	public void acceptRevisions(long start, long count) {
		((WPDocument) doc).getRevisionHandler().acceptRevisions(start, count);
	}

	public void acceptAllRevisions() {
		((WPDocument) doc).getRevisionHandler().acceptAll();
	}

	public void rejectAllRevisions() {
		((WPDocument) doc).getRevisionHandler().rejectAll();
	}

	/** Accepts the revisions of the given type in [start, start + count) (ExportResources.acceptRevision). */
	public void applyRevisions(long start, long count, int policy) {
		((WPDocument) doc).getRevisionHandler().acceptRevision(start, count, policy);
	}

	// ---- tracking: the document's kind-1 tracker; each edit is handed on to ExportResources, which
	// makes the tracked edit itself and stops the document's own edit (isInterrupted)

	private SimpleAttributeSet marked(int type) {
		SimpleAttributeSet s = new SimpleAttributeSet();
		doc.getAttributeStyleManager().setRevision(s, createRevision(false, null,
				emo.doors.settings.AppSettings.getUserName(), type, System.currentTimeMillis()));
		return s;
	}

	@Override
	public void setInterrupted(boolean b) {
		((WPDocument) doc).getRevisionHandler().setInterrupted(b);
	}

	@Override
	public boolean isInterrupted() {
		return ((WPDocument) doc).getRevisionHandler().isInterrupted();
	}

	@Override
	public long insertString(long offset, String text, AttributeSet2 attr) {
		return ((WPDocument) doc).getRevisionHandler().insertString(offset, text, attr);
	}

	@Override
	public void insertNote(long offset, AttributeSet2 attr, int infoType, String text, int id) {
		((WPDocument) doc).getRevisionHandler().insertNote(offset, attr, infoType, text, id);
	}

	@Override
	public void insertString(long offset, String text, AttributeSet2 attr, AttributeSet2 pattr, int type) {
		((WPDocument) doc).getRevisionHandler().insertString(offset, text, attr, pattr, type);
	}

	@Override
	public void insertString(long offset, String[] paras, String separator, AttributeSet2[] attrs) {
		((WPDocument) doc).getRevisionHandler().insertString(offset, paras, separator, attrs);
	}

	/** While tracking, removed text is only marked deleted and the removal is stopped. */
	@Override
	public void remove(long offset, long end) {
		((WPDocument) doc).getRevisionHandler().remove(offset, end);
	}

	@Override
	public void setParagraphAttributes(long offset, int flag, int endOffset, AttributeSet2 att) {
		((WPDocument) doc).getRevisionHandler().setParagraphAttributes(offset, flag, endOffset, att);
	}

	@Override
	public void insertBreak(long offset, AttributeSet2 att, int flag, int len) {
		((WPDocument) doc).getRevisionHandler().insertBreak(offset, att, flag, len);
	}

	/** While tracking, a format change is marked as such. */
	@Override
	public void setLeafAttributes(long start, long end, AttributeSet2 attrs) {
		((WPDocument) doc).getRevisionHandler().setLeafAttributes(start, end, attrs);
	}

	@Override
	public void setLeafStyle(long start, long end, int sID) {
		((WPDocument) doc).getRevisionHandler().setLeafStyle(start, end, sID);
	}

	@Override
	public void setParagraphStyle(long start, long end, int sID) {
		((WPDocument) doc).getRevisionHandler().setParagraphStyle(start, end, sID);
	}

	@Override
	public void setDocAttributes(AttributeSet2 attr) {
		((WPDocument) doc).getRevisionHandler().setDocAttributes(attr);
	}

	@Override
	public void copy(long[] m, ClipItem clip) {
		((WPDocument) doc).getRevisionHandler().copy(m, clip);
	}

	@Override
	public void paste(long offset, ClipItem clip) {
		((WPDocument) doc).getRevisionHandler().paste(offset, clip);
	}

	@Override
	public void setParagraphAttributes(long startOffset, long offset, AttributeSet2 set) {
		((WPDocument) doc).getRevisionHandler().setParagraphAttributes(startOffset, offset, set);
	}

	@Override
	public void setSectionAttributes(long startOffset, long offset, AttributeSet2 attr) {
		((WPDocument) doc).getRevisionHandler().setSectionAttributes(startOffset, offset, attr);
	}

	@Override
	public void changeCase(long offset, long endOffset, int type) {
		((WPDocument) doc).getRevisionHandler().changeCase(offset, endOffset, type);
	}

	@Override
	public void insertShapeLeaf(long offset, AttributeSet2 attrs) {
		((WPDocument) doc).getRevisionHandler().insertShapeLeaf(offset, attrs);
	}

	@Override
	public void moveShapeLeaf(long fromOffset, long toOffset) {
		((WPDocument) doc).getRevisionHandler().moveShapeLeaf(fromOffset, toOffset);
	}

	@Override
	public void removeShapeLeaf(long startOffset, long endOffset) {
		((WPDocument) doc).getRevisionHandler().removeShapeLeaf(startOffset, endOffset);
	}
}
