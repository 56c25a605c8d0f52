/*
 * Tracks which revision balloons are highlighted as the caret or selection moves, and carries
 * revision authors across copy and paste. The addHighlight overloads find balloons at the caret or
 * inside a selection, set their state to 1 or 2 and collect them in editingview; cleareditingView
 * sets each back to 0, and getSelectingView and getSelectingDelView search that list. copy and cut
 * walk the leaves of a range and record each revision author in the CopyContext. paste maps those
 * authors to this document's indexes and rewrites the revision arrays in place. addListenerToView
 * must run first, because it sets documentView; endLayout then fires a whole-document change
 * whenever balloons appear or disappear, unless setOpenPage(true) has suppressed the next one.
 */
package emo.wp.funcs.track;

import com.android.a.a.ac;

import app.table.action.EditorControl;
import emo.doc.model.AttributeSet2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.CopyContext;
import emo.doc.model.Paragraph;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.ViewBounds;
import emo.i.i.layout.ViewTarget;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.control.TextDocumentListener;
import emo.simpletext.layout.RangeEvent;
import emo.simpletext.model.ChangeEvent;
import emo.simpletext.model.ElementCursor;
import app.wp.control.ControlUtil;
import app.wp.control.PasteController;
import emo.wp.layout.DocumentView;
import emo.wp.layout.PageView;
import emo.wp.layout.Balloon;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.ParagraphView;
import emo.wp.layout.NodeFactory;
import emo.wp.model.WPDocument;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import emo.wp.model.RevisionEditor;
import emo.wp.model.RevisionRangeFinder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * The constructor casts the document to WPDocument, so only that document type can be passed.
 */
public class TrackHandler implements ObjectHandler, ViewTarget, TextDocumentListener
{

	protected Document2 doc;
	/**
	 * Revision editor of the same document; addHighlight asks it which revision indexes it
	 * contains.
	 */
	private RevisionEditor tracker;
	/**
	 * Result of the previous endLayout scan, so the next scan can tell whether balloons appeared
	 * or vanished.
	 */
	private boolean hasBalloon;
	/**
	 * Raised by setOpenPage and lowered by any document event, or used up by the next endLayout,
	 * so it suppresses at most one change event.
	 */
	private boolean isOpenPage;

	public TrackHandler(Document2 doc)
	{
		this.doc = doc;
		tracker = ((WPDocument) doc).getRevisionEditor();
	}

	/**
	 * Key is the revision's author index, value the name; the first name stored for an index is
	 * kept and later duplicates are ignored.
	 */
	private void addAuthorToTable(Hashtable authorTable, String author, int authorIndex)
	{
		if (!isContainAuthor(authorTable, authorIndex))
		{
			authorTable.put(new Integer(authorIndex), author);
		}
	}

	/**
	 * Caret balloons take priority: one in state 1 or 2 that contains the caret becomes the only
	 * entry, in state 2. Otherwise, if entries already exist, they are kept. Failing both,
	 * revisions of the leaf and paragraph at offset are matched to balloons through setState.
	 */
	private void addHighlight(long offset, STWord ui)
	{
		EditorControl caret = ui.getCaret();
		long cursorPos = caret.getOffset();
		ParagraphView view = ViewUtil.getViewAtOffset(ui, cursorPos, caret.isBackward());
		if (view == null)
		{
			return;
		}
		// 判断光标所在视图,为当前视图不在继续添加高亮；
		List<Balloon> list = view.getLines();
		if (list != null && list.size() > 0)
		{
			for (Balloon balloon : list)
			{
				// Tests the forward side first; the next test repeats the check with the caret's
				// own direction.
				if ((balloon.getState() == 1 || balloon.getState() == 2) && balloon.containPosition(cursorPos, true))
				{
					cleareditingView();
					balloon.setState(2);
					editingview.add(balloon);
					return;
				}
				if ((balloon.getState() == 1 || balloon.getState() == 2) && balloon.containPosition(cursorPos, caret.isBackward())) // choice: the caret's own side, as getViewAtOffset above takes it (isBackward)
				{
					cleareditingView();
					balloon.setState(2);
					editingview.add(balloon);
					return;
				}

			}
			// With ishold true the list may still hold earlier entries, and they are left
			// untouched here.
			if (editingview != null && editingview.size() > 0)
			{
				return;
			}
		}

		AttributeStyleManager m = (AttributeStyleManager) doc.getAttributeStyleManager();
		Paragraph elem = doc.getLeaf(offset);
		Paragraph pElem = doc.getParagraph(offset);
		int[] ints = m.getRevision(elem);
		if (ints != null)
		{
			int count = m.getRevisionCount(ints);
			for (int i = 0; i < count; i++)
			{
				byte type = (byte) m.getRevisionType(ints, i);
				// Types 1 and 2 are never highlighted from the caret alone; only selections reach
				// them.
				if (type == 1 || type == 2)
				{
					continue;
				}
				if (tracker.containsRevisionType(tracker.getRevisionIndex(ints, i)))
				{
					setState(offset, type, ui);
				}
			}

		}
		// Only the first entry of the paragraph-level array is consulted, and it is matched as
		// type 17.
		ints = m.getRevision(pElem);
		if (ints != null)
		{
			if (tracker.containsRevisionType(tracker.getRevisionIndex(ints, 0)))
			{
				setState(offset, (byte) 17, ui);
			}
		}

	}

	/**
	 * Does nothing without a UI or a type-10 root view. documentView is assigned before
	 * registration, so endLayout can read it once layout events start.
	 */
	public static void addListenerToView(STWord ui)
	{
		if (ui == null)
			return;
		Document2 doc = ui.getDocument();
		// 22 is the number getHandlerType returns, so this fetches the handler of this class.
		TrackHandler trackHandler = (TrackHandler) doc.getHandler(22);
		DocumentView root = (DocumentView) ContentTypeUtil.getManager().getIRoot(doc, 10);
		if (root == null)
		{
			return;
		}
		trackHandler.documentView = root;
		root.addLayoutListener(trackHandler); // choice: addLayoutListener registers a ViewTarget whose endLayout DocumentView fires after layout (the comment above)

		ui.getUI().getLayout().addChangeListener(trackHandler); // choice: the UI layout root (ContainerView2) registers TextDocumentListeners and fires changedUpdate/updateStructure to them
	}

	/**
	 * Only content types 0, 1, 2 and 4 get the event, which spans offset 0 to getLength(0).
	 * changedUpdate runs endLayout for every event type except 1048576, the value passed last
	 * here.
	 */
	private void fireChangeEvt()
	{
		if (isOpenPage)
			return;
		int type = doc.getContentType();
		if (type == 0 || type == 1 || type == 2 || type == 4)
		{
			ChangeEvent evt = new ChangeEvent(doc, 0, doc.getLength(0), 4, 1048576);
			((WPDocument) doc).fireChangedUpdate(evt);
			ContentTypeUtil.getManager().getEWord(doc).startViewEvent();
		}
	}

	/**
	 * Linear key scan that returns the mapped value as an int, or Integer.MIN_VALUE when the index
	 * is absent. Values must already be Integers, which paste's remapping loop ensures.
	 */
	private int getReplaceAuhtorIndex(Hashtable authorTable, int authorIndex)
	{
		Enumeration enumeration = authorTable.keys();

		while (enumeration.hasMoreElements())
		{
			Integer key = (Integer) enumeration.nextElement();
			if (key.intValue() == authorIndex)
			{
				return ((Integer) authorTable.get(key)).intValue();
			}
		}
		return Integer.MIN_VALUE;
	}

	public static Balloon getRevisionBallbyPoint(STWord ui, ac point)
	{
		return getRevisionBallbyPoint(ui, point, false);
	}

	/**
	 * The screen point is divided by zoom to find the paragraph view, and each balloon's absolute
	 * bounds are multiplied back to compare in screen units. For example, at zoom 2 point (100,40)
	 * is looked up at (50,20), and a balloon at x 45 with width 10 spans 90 to 110, so it matches.
	 * The pooled bounds are recycled on both exits.
	 */
	private static Balloon getRevisionBallbyPoint(STWord ui, ac point, boolean exceptInOrRe)
	{
		float x = point.x;
		float y = point.y;
		float zoom = ui.getZoom();
		ParagraphView para = ViewUtil.getViewAtPoint(ui, x / zoom, y / zoom);
		if (para == null)
			return null;
		List<Balloon> list = para.getLines();
		if (list == null || list.size() == 0)
			return null;

		NodeFactory.getInstance();
		ViewBounds pos = NodeFactory.getInstance();
		for (Balloon bal : list)
		{
			pos = ViewUtil.getAbsoluteBounds(bal, pos); // choice: getAbsoluteBounds hands a Balloon (type 54) to its own getAbsoluteBounds
			pos.setBounds(pos.x * zoom, pos.y * zoom, pos.width * zoom, pos.height * zoom);
			if (pos.contains(point.x, point.y))
			{
				pos.recycle();
				return bal;
			}
			// Zeroed so the next balloon's bounds start from a clean object.
			pos.setBounds(0, 0, 0, 0);
		}
		pos.recycle();

		return null;
	}

	public static Balloon getRvBallByPointExceptInorRe(STWord ui, ac point)
	{
		return getRevisionBallbyPoint(ui, point, true);
	}

	/**
	 * Same result as a containsKey check on the int value, done by scanning the keys.
	 */
	private boolean isContainAuthor(Hashtable authorTable, int authorIndex)
	{
		Enumeration enumeration = authorTable.keys();
		boolean flag = false;
		while (enumeration.hasMoreElements())
		{
			Integer key = (Integer) enumeration.nextElement();
			if (key.intValue() == authorIndex)
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Finds where the revision of this type begins, then looks in the view at that offset for a
	 * balloon starting there whose current state equals the revision type. It marks that balloon
	 * state 1, appends it and returns 1, or returns 0.
	 */
	private int setState(long offset, byte type, STWord ui)
	{
		long start = getTrackerFind().getRevisionEdge(doc, offset, type);
		List<Balloon> list = ViewUtil.getViewAtOffset(ui, start, false).getLines();
		if (list != null)
		{
			for (Balloon balloon : list)
			{
				if (balloon.getState() == type && balloon.getStartOffset(doc) == start)
				{
					balloon.setState(1);
					editingview.add(balloon);
					return 1;
				}
			}
		}
		return 0;
	}

	/**
	 * First moves pos back to the earliest start of any revision at start, so balloons that begin
	 * before the selection are collected too. It then gathers balloons from the views between pos
	 * and end and highlights those overlapping the selection. Returns 2 when an already
	 * highlighted balloon encloses the selection, 1 if any balloon was marked, else 0.
	 */
	private int setStateForSelect1(long start, long end, STWord ui)
	{

		AttributeStyleManager att = (AttributeStyleManager) doc.getAttributeStyleManager();
		int mode = att.getRevisionViewMode((AttributeSet2) doc);
		Paragraph leaf = doc.getLeaf(start);
		int[] revisions = att.getRevision(leaf);
		// get revisions from inner paragraph， 从段内取
		long pos = start;
		if (revisions != null)
		{
			int count = att.getRevisionCount(revisions);
			for (int i = count - 1; i >= 0; i--)
			{
				long rpos;
				byte type = (byte) att.getRevisionType(revisions, i);
				// Type 2 extends back only in view mode 0, type 1 only in mode 2, any other type
				// only if it is 12; otherwise rpos stays at pos and changes nothing.
				if (type == 2)
				{
					if (mode == 0)
					{
						rpos = getTrackerFind().getRevisionEdge(doc, start, type);
					}
					else
					{
						rpos = pos;
					}
				}
				else if (type == 1 ? mode == 2 : type == 12)
				{
					rpos = getTrackerFind().getRevisionEdge(doc, start, type);
				}
				else
				{
					rpos = pos;
				}
				// Keeps the minimum, e.g. revisions starting at 8 and 5 for start 10 leave pos at
				// 5.
				if (rpos < pos)
				{
					pos = rpos;
				}
			}
		}
		// get revision from paragraphs
		int[] revisions2 = att.getRevision(doc.getParagraph(start));
		int ret = 0;
		if (revisions2 != null)
		{
			byte type = (byte) att.getRevisionType(revisions2, 0);
			long rpos = getTrackerFind().getRevisionEdge(doc, start, type);
			if (rpos < pos)
			{
				pos = rpos;
			}
		}

		ArrayList<Balloon> balloons = new ArrayList<Balloon>();
		ParagraphView lineView = ViewUtil.getViewAtOffset(ui, pos, false);
		ParagraphView lineEnd = ViewUtil.getViewAtOffset(ui, end, false);
		// Stops after the view holding end, or earlier at a null or non-PageView view.
		while (lineView != null && lineView instanceof PageView)
		{
			List<Balloon> list = lineView.getLines();
			balloons.addAll(list);
			if (lineView == lineEnd)
			{
				break;
			}
			lineView = (ParagraphView) lineView.getNextView();
		}
		long[] invertRangeid = getTrackerFind().getRanges();

		for (Balloon balloon : balloons)
		{
			if (balloon == null)
				continue;
			long spos = balloon.getStartOffset(doc);
			long epos = balloon.getEndOffset(doc);
			byte state = balloon.getState();
			// Overlap test: the balloon starts inside [start, end), or start lies inside the
			// balloon. With selection 10 to 20, a balloon 15 to 30 passes the first clause and 5
			// to 12 the second.
			if ((start <= spos && end > spos) || (start >= spos && start < epos))
			{
				if ((state == 1 || state == 2) && start >= spos && end <= epos)
				{
					balloon.setState(2);
					// The list is emptied directly, so balloons marked earlier in this loop keep
					// state 1.
					editingview.clear();
					editingview.add(balloon);
					return 2;
				}
				else if (invertRangeid == null || invertRangeid[2] == state)
				{
					balloon.setState(1);
					editingview.add(balloon);
					ret = 1;
				}

			}

		}
		return ret;
	}

	/**
	 * change remembers whether anything was highlighted before, so removing highlights also
	 * triggers a repaint. View modes 1 and 3 clear everything and return without repainting.
	 */
	public void addHighlight(long fromPos, long toPos, STWord ui, boolean ishold)
	{
		boolean change = editingview.size() > 0 ? true : false;
		if (!ishold)
		{
			cleareditingView();
		}
		AttributeStyleManager att = (AttributeStyleManager) doc.getAttributeStyleManager();
		int mode = att.getRevisionViewMode((AttributeSet2) doc);
		if (mode == 1 || mode == 3)
		{
			cleareditingView();
			return;
		}
		if (toPos == fromPos)
		{
			EditorControl caret = ui.getCaret();
			if (caret.isCollapsed())
			{
				addHighlight(toPos, ui);
			}

		}
		else
		{
			// Orders the two positions so backward selections give the same range.
			long start = fromPos <= toPos ? fromPos : toPos;
			long end = fromPos <= toPos ? toPos : fromPos;
			setStateForSelect1(start, end, ui);

		}
		change = change || editingview.size() > 0 ? true : false;
		if (change)
			ui.repaint();
	}

	/**
	 * Only acts when this view has balloons. A selection array is read as a count in element 0 and
	 * pairs from index 2: {2, x, 10, 20, 30, 40} gives ranges 10 to 20 and 30 to 40. The loop
	 * stops at the first range that returns 2. This overload never repaints.
	 */
	public void addHighlight(PageView lineView, STWord ui)
	{
		List<Balloon> list = lineView.getLines();
		if (list != null && list.size() > 0)
		{
			AttributeStyleManager att = (AttributeStyleManager) doc.getAttributeStyleManager();
			int mode = att.getRevisionViewMode((AttributeSet2) doc);
			if (mode == 1 || mode == 3)
			{
				cleareditingView();
				return;
			}
			EditorControl caret = ui.getCaret();
			long fromPos = caret.getOffset();
			long[] array = ui.getSelectionArray();
			if (array != null)
			{
				cleareditingView();
				for (int i = 0; i < array[0]; i++)
				{
					int state = setStateForSelect1(array[2 * (i + 1)], array[2 * (i + 1) + 1], ui);
					if (state == 2)
					{
						return;
					}
				}
				return;
			}
			addHighlight(fromPos, ui);

		}

	}

	/**
	 * Adds without changing the balloon's state and skips balloons already present.
	 */
	public void addeditingView(Balloon view)
	{
		if (!editingview.contains(view))
			editingview.add(view);
	}

	@Override
	public void beginLayout(long startOffset, long endOffset)
	{
	}

	@Override
	public void changedUpdate(DocumentEvent e)
	{
		isOpenPage = false;
		// Runs endLayout for every change except type 1048576, the type fireChangeEvt passes.
		if (e.getType() != 1048576)
		{
			endLayout();
		}

	}

	/**
	 * Resets every collected balloon to state 0 before emptying the list, so none stays drawn as
	 * highlighted.
	 */
	public void cleareditingView()
	{
		for (Balloon i : editingview)
		{
			i.setState(0);
		}
		editingview.clear();
	}

	/**
	 * Only ranges within a single area are scanned. Each leaf's revision entries are four ints
	 * wide, with the author index first. Paragraph and section revisions are read when the walk
	 * reaches their start. The authors go into cloneOption together with flag bit 22, and the
	 * method always returns null.
	 */
	@Override
	public int[][] copy(Document2 data, long from, long len, CopyContext cloneOption)
	{
		long startOffset = data.getAreaStartOffset(from);
		if (from >= startOffset && (from + len) <= data.getAreaEndOffset(from))
		{
			AttributeStyleManager att = (AttributeStyleManager) data.getAttributeStyleManager();
			Hashtable authorTable = new Hashtable();
			long end = from + len;

			Paragraph pElem = data.getParagraph(from);
			if (pElem == null)
			{
				return null;
			}
			long pos = pElem.getStartOffset(data);
			boolean sectionFlag = false;
			if (WpTextUtils.getAreaMask(from) == 0)
			{
				sectionFlag = true;
			}
			// Defaults only matter when sections are tracked, that is when the area mask of from
			// is 0.
			long nextSectionPos = from + 1;
			long sectionPos = from;
			Paragraph sectionElem = null;
			if (sectionFlag)
			{
				sectionElem = data.getSection(from);
				sectionPos = sectionElem.getStartOffset(data);
				nextSectionPos = sectionElem.getEndOffset(data);
			}
			ElementCursor cursor = data.getLeafPath(from);
			// oldCursor holds the last non-null cursor, so recycling still works after next()
			// returns null.
			ElementCursor oldCursor = cursor;
			Paragraph elem = null;
			while (from < end)
			{
				if (cursor != null)
				{
					elem = cursor.getElement();
				}
				if (elem == null)
				{
					ElementCursor.recycle(oldCursor);
					return null;
				}

				// cursor.element is used as the enclosing paragraph: on change, pos moves to its
				// start and the section is refreshed once pos passes the current section's end.
				if (pElem != cursor.element)
				{

					pElem = cursor.element;
					pos = pElem.getStartOffset(data);
					if (sectionFlag && pos >= nextSectionPos)
					{
						sectionElem = data.getSection(pos);
						sectionPos = sectionElem.getStartOffset(data);
						nextSectionPos = sectionElem.getEndOffset(data);
					}

				}
				int[] ints = att.getRevision(elem);
				int count = att.getRevisionCount(ints);

				for (int i = 0; i < count; i++)
				{
					int authorIndex = ints[(i * 4)];
					String author = att.getRevisionAuthor(ints, i);
					if (author != null)
					{
						addAuthorToTable(authorTable, author, authorIndex);
					}
				}
				if (from == pos)
				{
					ints = att.getRevision(pElem);
					if (att.getRevisionCount(ints) > 0)
					{
						int authorIndex = ints[0];
						String author = att.getRevisionAuthor(ints, ints[0]);
						if (author != null)
						{
							addAuthorToTable(authorTable, author, authorIndex);
						}
					}
				}
				if (sectionFlag)
				{
					if (from == sectionPos)
					{
						ints = att.getRevision(sectionElem);
						if (att.getRevisionCount(ints) > 0)
						{
							int authorIndex = ints[0];
							String author = att.getRevisionAuthor(ints, ints[0]);
							if (author != null)
							{
								addAuthorToTable(authorTable, author, authorIndex);
							}

						}

					}
				}
				// Advances to the next leaf; the loop ends once from reaches or passes end.
				from = cursor.getEndOffset();
				cursor = cursor.next();
				if (cursor != null)
					oldCursor = cursor;
				elem = null;
			}
			ElementCursor.recycle(oldCursor);
			if (authorTable.size() > 0)
			{
				cloneOption.setRevisionAuthors(authorTable);
				cloneOption.setFlagBit(true, 22);
			}

		}
		return null;
	}

	@Override
	public int[][] cut(Document2 data, long from, long len, CopyContext cloneOption)
	{
		// Gathers authors exactly as copy does and removes nothing itself.
		return copy(data, from, len, cloneOption);
	}

	@Override
	public void dispose()
	{
		// editingview and documentView are left as they are.
		doc = null;
		tracker = null;
	}

	@Override
	public void endLayout()
	{

		// Nothing happens until addListenerToView has set the root view.
		if (this.documentView == null)
			return;
		STWord gview = (STWord) this.documentView.getContainer();
		// Type-10 roots shown in a container of view type 25 never fire.
		if (this.documentView.getType() == 10 && gview.getViewType() == 25)
		{
			return;
		}
		boolean hasB = false;
		// Balloons count as present when any top-level page view ends a paragraph or has items.
		for (LayoutView view = this.documentView.getChildView(); view != null; view = view.getNextView())
		{
			if (view instanceof PageView)
			{
				PageView node = (PageView) view;
				if (node.isEndOfParagraph() || (node.getItems() != null && node.getItems().size() > 0))
				{
					hasB = true;
					break;
				}
			}
		}
		boolean old = hasBalloon;
		hasBalloon = hasB;

		// Both branches use up isOpenPage and otherwise return when presence is unchanged; only a
		// change reaches fireChangeEvt.
		if (old)
		{
			if (isOpenPage)
			{
				isOpenPage = false;
				return;
			}
			if (hasB)
			{
				return;// 前后都有气球
			}
		}
		else
		{
			if (isOpenPage)
			{
				isOpenPage = false;
				return;
			}
			if (!hasB)
			{
				return;
			}
		}
		fireChangeEvt();
	}

	@Override
	public long filter(long offset, long attr)
	{

		// Attributes pass through unchanged.
		return attr;
	}

	@Override
	public Document2 getDocument()
	{
		return doc;
	}

	public List getEditView()
	{
		// Returns the live list, so callers' changes affect the highlight state.
		return editingview;
	}

	public int getFlag()
	{
		// Same number that addListenerToView uses to look up this handler.
		return 22;
	}

	public int getHandlerType()
	{
		return 22;

	}

	/**
	 * First highlighted balloon, state 1 or 2, whose range covers from to to.
	 */
	public Balloon getSelectingDelView(long from, long to)
	{
		for (Balloon v : editingview)
		{
			if (v.getStartOffset(doc) <= from && v.getEndOffset(doc) >= to && (v.getState() == 2 || v.getState() == 1))
			{

				return v;
			}
		}
		return null;
	}

	/**
	 * Requires an exact range match and ignores state.
	 */
	public Balloon getSelectingView(long from, long to)
	{
		for (Balloon v : editingview)
		{
			if (v.getStartOffset(doc) == from && v.getEndOffset(doc) == to)
			{

				return v;
			}
		}
		return null;
	}

	public RevisionRangeFinder getTrackerFind()
	{
		// Created on first use and reused afterwards.
		if (trackerFind == null)
			trackerFind = new RevisionRangeFinder();
		return trackerFind;
	}

	public void insertUpdate(DocumentEvent e)
	{
		// Any edit cancels a pending open-page suppression.
		isOpenPage = false;
	}

	@Override
	public void layoutChanged(RangeEvent e)
	{
	}

	/**
	 * Works only on text content or type 13 that carries authors from copy. Each value in the
	 * table is replaced with this document's index for that author name, so keys map old index to
	 * new index. With track revisions on it stops after that step. Otherwise it rewrites author
	 * indexes inside the pasted revision arrays.
	 */
	@Override
	public void paste(Document2 data, long offset, long len, CopyContext cloneOption)
	{
		int type = data.getContentType();
		if (!ControlUtil.isTextType(type) && type != 13)
		{
			return;
		}
		AttributeStyleManager att = (AttributeStyleManager) data.getAttributeStyleManager();
		Hashtable authorTable = cloneOption.getRevisionAuthors();
		if (authorTable == null || authorTable.size() == 0)
		{
			return;
		}
		// map the copied author names to this document's author indexes
		Enumeration authors = authorTable.keys();
		while (authors.hasMoreElements())
		{
			Integer key = (Integer) authors.nextElement();
			String author = (String) authorTable.get(key);
			if (author != null)
			{
				RevisionEditor r = ((WPDocument) data).getRevisionEditor();
				int index = r.indexOfRevisionAuthor(author);
				authorTable.put(key, new Integer(index));
			}

		}
		if (data.isTrackRevisions())
		{
			return;
		}
		long end = offset + len;

		Paragraph pElem = data.getParagraph(offset);
		if (pElem == null)
		{
			return;
		}
		long pos = pElem.getStartOffset(data);
		boolean sectionFlag = false;
		if (WpTextUtils.getAreaMask(offset) == 0)
		{
			sectionFlag = true;
		}
		long nextSectionPos = offset + 1;
		long sectionPos = offset;
		Paragraph sectionElem = null;
		if (sectionFlag)
		{
			sectionElem = data.getSection(offset);
			sectionPos = sectionElem.getStartOffset(data);
			nextSectionPos = sectionElem.getEndOffset(data);
		}
		ElementCursor cursor = data.getLeafPath(offset);
		ElementCursor oldCursor = cursor;
		Paragraph elem = null;
		long from = offset;
		while (from < end)
		{
			if (cursor != null)
			{
				elem = cursor.getElement();
			}
			if (elem == null)
			{
				ElementCursor.recycle(oldCursor);
				return;
			}

			if (pElem != cursor.element)
			{

				pElem = cursor.element;
				pos = pElem.getStartOffset(data);
				if (sectionFlag && pos >= nextSectionPos)
				{
					sectionElem = data.getSection(pos);
					sectionPos = sectionElem.getStartOffset(data);
					nextSectionPos = sectionElem.getEndOffset(data);
				}

			}
			int[] ints = att.getRevision(elem);
			int count = att.getRevisionCount(ints);
			int auIndex = att.getAttribute(elem.getOtherAttr(), 16042);
			for (int i = 0; i < count; i++)
			{
				// The mask is keyed by the element's attribute 16042 and the entry number, so an
				// array shared by several elements is rewritten only once.
				if (PasteController.authorMask.isMarked(auIndex, i))
				{
					continue;
				}
				int index = i * 4;
				// An old index missing from the table is written as Integer.MIN_VALUE.
				ints[index] = getReplaceAuhtorIndex(authorTable, ints[index]);
				PasteController.authorMask.mark(auIndex, i);
			}
			if (from == pos)
			{
				ints = att.getRevision(pElem);
				if (att.getRevisionCount(ints) > 0)
				{
					auIndex = att.getAttribute(pElem.getOtherAttr(), 16042);
					if (!PasteController.authorMask.isMarked(auIndex, 0))
					{
						ints[0] = getReplaceAuhtorIndex(authorTable, ints[0]);
						PasteController.authorMask.mark(auIndex, 0);
					}

				}
			}
			if (sectionFlag)
			{
				if (from == sectionPos)
				{
					ints = att.getRevision(sectionElem);
					if (att.getRevisionCount(ints) > 0)
					{
						// Section entries are rewritten without consulting the mask.
						ints[0] = getReplaceAuhtorIndex(authorTable, ints[0]);

					}

				}
			}
			from = cursor.getEndOffset();
			cursor = cursor.next();
			if (cursor != null)
				oldCursor = cursor;
			elem = null;
		}
		ElementCursor.recycle(oldCursor);

	}

	@Override
	public void remove(long offset, long len)
	{

	}

	public void removeUpdate(DocumentEvent e)
	{
		// Clears the open-page suppression, as the other event callbacks do.
		isOpenPage = false;
	}

	public void setOpenPage(boolean b)
	{
		isOpenPage = b;
	}

	@Override
	public void updateStructure(DocumentEvent e)
	{
		isOpenPage = false;
	}

	/**
	 * Created lazily by getTrackerFind; use that method rather than the field.
	 */
	private RevisionRangeFinder trackerFind;
	/**
	 * Balloons currently highlighted; each is expected to hold state 1 or 2 until cleareditingView
	 * resets it.
	 */
	private List<Balloon> editingview = new ArrayList<Balloon>();
	private DocumentView documentView;

}
