package emo.wp.layout;

import emo.commonkit.ChartAttributes;
import emo.drawing.shape.ShapeObject;
import emo.simpletext.model.ComposeElement;
import app.wp.control.EWord;
import emo.wp.funcs.comment.CommentHandler;
import emo.wp.funcs.track.TrackHandler;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WpTextUtils;
import java.util.Vector;

public class BasePageLayouter implements emo.i.i.layout.LayoutEngine {
	protected Object lock = new Object();
	
	protected int columnCount;
	protected int endNoteCount;

	protected emo.simpletext.layout.LayoutContext attrSet = new emo.simpletext.layout.LayoutContext();
	
	private emo.simpletext.model.TextModel fieldModel = new emo.simpletext.model.TextModel();
	protected boolean keepTogether;

	protected boolean continuedToNextPage;

	protected emo.simpletext.layout.ParagraphAttributes paraAttrs = new emo.simpletext.layout.ParagraphAttributes();
	protected emo.simpletext.layout.CharAttributes layoutState = new emo.simpletext.layout.CharAttributes();
	protected emo.simpletext.layout.ParagraphAttributes textBuffer;
	protected emo.simpletext.layout.CharAttributes groupParaStyle;
	protected emo.doc.model.Document2 document2;
	protected emo.doc.model.Paragraph currentElement;

	protected Vector leftFloats = new Vector<>();
	protected Vector rightFloats = new Vector<>();

	private emo.i.i.layout.PaintContext viewFactory = new LayoutPaintContext();

	protected AttributeStyleManager document;

	protected ContainerView2 model;
	
	protected emo.i.i.layout.FragmentSource borderA;
	protected emo.i.i.layout.FragmentSource borderB;
	protected emo.i.i.layout.FragmentSource endNoteView;

	protected long endLimit;
	protected long noteOffset;
	protected long pageLimit;
	private boolean deleting;
	protected int pageNumber = 1;
	
	ViewIterator viewCursor;
	private boolean isFirstNote;
	protected emo.doc.model.Paragraph[] elements;
	protected int pendingIndex;
	protected long lastOffset;
	
	protected boolean layoutSection(DocumentView docView, ParagraphView paragraphView, emo.i.i.layout.LayoutView nextpart, int nextstate, int startNext, long offset1, long offset2, long flags) {
		emo.i.i.layout.LayoutView child;
		long aux1 = 0;
		long loc = 0;
		boolean needskip=false;
		if (nextstate == 0 &&(paragraphView.getPreView() == null && docView.getType() != 47 )) {
			// first paragraph of documentview
			emo.doc.model.Paragraph section = document2.getSection(0);
			section.getEndOffset(document2);
			long aux = section.getStartOffset(document2);
			
			aux1 = document2.getAreaEndOffset(0);
			
			boolean hidden = document.isSectionHidden(section);
			offset1 = aux;
			// A run of hidden sections may be any length. If it reaches the area end, nothing is
			// visible and the method returns true without touching the page.
			while (hidden) {//需要跳过任意数量隐藏的分区
				offset1 = section.getEndOffset(document2);
				if (offset1 >= aux1) {
					return true;
				}
				section = document2.getSection(offset1);
				hidden = document.isSectionHidden(section);
			}
			// The cursor seeks only when hidden sections were skipped; otherwise layout starts
			// from body index 0 and offset 0.
			if(offset1 > aux) {
				viewCursor.seekBodyOffset( offset1);
				viewCursor.setBodyPending((emo.i.i.layout.LayoutView)null);
			}
			else{
				viewCursor.setBodyIndex(0);
				viewCursor.setBodyPending((emo.i.i.layout.LayoutView)null);
				offset1 = 0;
			}
			// Marks a fresh start so the head column is not synced against a previous pass.
			needskip = true;
		}
		else{
			viewCursor.setBodyIndex( startNext);
			viewCursor.setBodyPending(nextpart);
		}

		child = paragraphView.getChildView();
		boolean valid = true;
		if (child != null && !needskip) {  // prepare the second column
			child = ((SectionView) child).getHeadColumn();
			if (child != null) {
				loc = ((ComposeElement) child.getElement()).getLocation(document2);
				if(nextpart == null){
					nextpart = viewCursor.peekBody();
				}
				aux1 = (nextpart != null) ? nextpart.getStartOffset(document2) : loc;
				// The head column needs syncing only when its location lies in [0, aux1), before
				// the next body part starts; a negative location leaves it valid.
				valid = !(loc >= 0 && loc < aux1);
			}
		}

		if (valid) {
			elements = null;
			pendingIndex = 0;
			viewCursor.setHeadIndex((borderB != null) ? borderB.getChildTotal() : 0);
			viewCursor.setHeadPending((emo.i.i.layout.LayoutView)null);
		} else {
			this.pendingIndex = 0;
			long content = 0;

			elements = DirectionUtil.collectSections(document2, loc, aux1);
			// sync head column container
			emo.i.i.layout.LayoutView header = child.getChildView();
			if (header != null && header.getElement() != null) {
				long headerStart = header.getStartOffset(document2);
				// Only with this exact flags value can offset2 move the head column start; if
				// offset2 lies before the header, layout resumes at offset2 and the header is
				// dropped.
				if ((flags == 3458764513820540928L) && (offset2 < headerStart)) {
					content = offset2;
					header = null;
				} else {
					content = headerStart;
				}
			} else {
				content = (flags == 3458764513820540928L) &&(offset2
				>= child.getElemStart(document2)) ? offset2
				: child.getElemStart(document2);
				header = null;
			}

			viewCursor.seekHeadOffset( content);
			if (header != null) {
				int count = viewCursor.getHeadIndex();
				// When the seek lands inside the header rather than at its start, the cursor moves
				// one index past it and keeps the header pending so its remainder is laid out.
				if (content != header.getElemStart(document2)) {
					viewCursor.setHeadIndex( count + 1);
					viewCursor.setHeadPending(header);
				}
			}
		}

		viewCursor.setStartState(paragraphView);

		if (paragraphView.isEmptyLine()) {
			this.deleting = true;
		} else {
			this.deleting = false;
		}
		this.pageNumber = paragraphView.getStartIndex();
		
		// 设置当前段落
		emo.doc.model.Paragraph element = nextVisibleSection(document2.getSection(offset1));
		paragraphView.setElement(element);

		if (endNoteView != null) {
			// Zero numbering continues counting across sections, so earlier notes are counted; any
			// other value restarts the note count at zero.
			if(attrSet.noteNumbering == 0) {
				columnCount =  countNotesBefore(element);
				viewCursor.setNoteLength( WpTextUtils.queryNoteLength(document2, columnCount));
			}
			else{
				viewCursor.setNoteLength(0);
				columnCount = 0;
			}
		}

		if (document2.getFootNoteCount() > 0) {
			this.keepTogether = true;
		} else {
			this.keepTogether = false;
		}

		docView.setPageLimit(pageLimit);
		return false;
	}

	protected ParagraphView layoutNextView(boolean relayout) {
		// Saved state is restored once per request; clearing restorePending stops a later relayout
		// from rewinding the cursor again.
		if (relayout && model != null && viewCursor.restorePending) {
			DocumentView shape = (DocumentView) model;
			viewCursor.setBodyIndex(shape.savedBodyIndex);
			viewCursor.setBodyPending(shape.savedBodyPending);
			viewCursor.setNoteLength(shape.savedNoteLength);
			viewCursor.setTailContainer(shape.savedTailContainer);
			columnCount = shape.savedColumnCount;
			deleting = shape.savedDeleting;
			pageNumber = shape.savedPageNumber;
			continuedToNextPage = shape.savedContinued;
			elements = shape.savedElements;
			pendingIndex = shape.savedPendingIndex;
			viewCursor.setHeadIndex(shape.savedHeadIndex);
			viewCursor.setHeadPending(shape.savedHeadPending);
			keepTogether = shape.savedKeepTogether;
			noteOffset = shape.savedNoteOffset;
			pageLimit = shape.savedPageLimit;
			viewCursor.setStartState(shape.savedStartState);
			viewCursor.restorePending = false;
		}

		int type = 49;
		int size = document2.getAuxSheet().getObjectCount(type);
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				ShapeObject obj = (ShapeObject) document2.getAuxSheet().getObject(type, i);
				if (obj != null) {
					int shape_type = obj.getTypeCodeF();
					int eChartIDFloat = obj.getCheckedState();
					if (ChartAttributes.isVisible(document2.getSharedAttrLib(), shape_type, eChartIDFloat)) {
						// Cached data on visible floating shapes is cleared and the shape is
						// marked clean, so this pass starts from no cache; the shape is unlocked
						// only for the reset.
						if (obj.isFloating()) {
							obj.setLocked(false);
							obj.setCache((emo.api.shape.ShapeCache)null);
							obj.setLocked(true);
							obj.setDirty(false);
						}
					}
				}
			}
		}

		ParagraphView view = viewCursor.getStartState();
		if (view != null) {
			hasContentInRange(view, noteOffset, pageLimit);
			DocumentView docView = (DocumentView) this.model;

			if (isSpecialLayout(document2, viewCursor)) {
				docView.layoutFrom(document2, view, 0, relayout);
				return view;
			}
			
			// If the cursor has not finished, the next view is reused or a new one is placed 20
			// below. Otherwise trailing views are removed.
			if ((relayout && !viewCursor.isFinishedWithNotes()) || (!relayout && !viewCursor.isFinishedWithoutNotes())) {
				ParagraphView emptyview = (ParagraphView) view.getNextView();
				if (emptyview != null && !containsView(view, emptyview)) {
					emptyview.setElement(currentElement);
				} else {
					emptyview = (ParagraphView) NodeFactory.createView(currentElement, model.getViewContext(), null);
					emptyview.setPageIndex(view.getPageIndex() + 1);
					model.insertChild(view, emptyview);
					emptyview.setLocation(view.getX(), view.getY() + view.getHeight() + 20);
					emptyview.setSize(view.getWidth(), view.getHeight());
				}
				viewCursor.setStartState(emptyview);
				emptyview.setInvalidate(true);
				docView.layoutFrom(document2, view, 0, relayout);
			} else {
				viewCursor.setStartState((ParagraphView) null);
				// An empty view that is not the first child is removed and layout restarts from
				// its previous view.
				if (view.getChildView() == null && view != model.getChildView()) {
					ParagraphView preVw = (ParagraphView)view.getPreView();
					docView.removeFrom(view);
				    docView.layoutFrom(document2, preVw, 1, relayout);
				} else {
					docView.removeFrom(view.getNextView());
					docView.layoutFrom(document2, view, 1, relayout);
				}
			}

		}
		return view;
	}
	
	@Override
	public boolean isAutoLayout() {
		return isFirstNote;
	}
	
	protected boolean layoutAnnotations(ParagraphView node, int check) {
		if (document2 == null) {
			document2 = viewCursor.getTextRange();
		}
		EWord control = (EWord) node.getContainer();
		boolean isFront = ViewUtil.isExcluded(node);
		// Excluded nodes are processed only when viewMode is 2.
		if (!isFront || attrSet.viewMode == 2) {
			boolean changed = false;
			if (node != null && !node.isInvalidate()) {

				// check 0 runs comments, revisions and floats; 2 runs comments and revisions; 1
				// runs floats.
				if((check == 0 || check == 2)) {
					int count = document2.getRevisionViewMode();
					if(count == 0 || count == 2){
						int n1 = (node.getItems() != null) ? node.getItems().size() : 0;
						((CommentHandler) document2.getHandler(3)).layoutAll(node);
						((TrackHandler) document2.getHandler(22)).addHighlight((PageView)node, control);
						RevisionLayoutHelper.getInstance().layoutRevisions(control, node);
						int n3 = (node.getItems() != null) ? node.getItems().size() : 0;
						// Reports a change if the node had items before or after the annotation
						// pass.
						if (n1 != 0 || n3 != 0) {
							changed = true;
						}
					}
				}
				// layout the floats
				if (check == 0 || check == 1) {
					leftFloats.clear();
					node.filterLines( leftFloats);
					if(leftFloats.size()>0){
						FloatLayout.layoutObjectsAll(document2,node,null,0L,0L,leftFloats,false);
					}
					if(!node.isSplit())
						node.setWrapped(false);
				}
			}
			return changed;
		}
		return false;
	}
	
	/**
	 * Hook that returns false here, so the following view is always renamed to the current
	 * element; subclasses may override.
	 */
	protected boolean containsView(ParagraphView view, ParagraphView next) {
		return false;
	}
	
	/**
	 * Hook that returns false here, so the normal path is taken.
	 */
	protected boolean isSpecialLayout(emo.doc.model.Document2 doc, ViewIterator cursor) {
		return false;
	}
	
	
	protected int countNotesBefore(emo.doc.model.Paragraph node) {
		long startOffset = node.getStartOffset(document2);

		// 段落查询尾注应该以分区为单位，同一个分区内尾注查询面向node前面的所有段落
		long areaStartOffset = document2.getAreaStartOffset(startOffset);
		
		// Walks backwards into preceding sections marked with no end notes, within the same area,
		// only while notes are found.
		while (true) {
			int count = WpTextUtils.queryNoteRangeCount(document2, startOffset, 4611686018427387904L);
			if (count > 0 && startOffset > areaStartOffset) {
				node = document2.getSection(startOffset - 1);
				if (document.isNoEndNote(node.getAttributes())) {
					startOffset = node.getStartOffset(document2);
					continue;
				}
			}
			return count;
		}
	}
	

	/**
	 * After dispose most fields are null, so any further layout call will fail.
	 */
	@Override
	public void dispose() {
		
		attrSet.release();
		attrSet = null;
		fieldModel = null;
		if (paraAttrs != null) {
			paraAttrs.release();
			paraAttrs = null;
		}

		if (textBuffer != null) {
			textBuffer.release();
			textBuffer = null;
		}

		if (layoutState != null) {
			layoutState.release();
			layoutState = null;
		}

		if(groupParaStyle!=null){
			groupParaStyle.release();
			groupParaStyle = null;
		}
		document2 = null;
		currentElement = null;

		leftFloats.clear();
		leftFloats = null;

		rightFloats.clear();
		rightFloats = null;

		document = null;
		model = null;
		borderA = null;
		borderB = null;
		endNoteView = null;
		elements = null;
		viewCursor = null;
	}

	public void relayoutWithNotes() {
		synchronized (lock) {
			layoutNextView( true);
		}
	}
	
	protected void relayoutWithoutNotes() {
		synchronized (lock) {
			layoutNextView( false);
		}
	}

	/**
	 * Unlike dispose, this keeps the cursor and float lists, so the engine can be used again.
	 */
	public void resetState() {
		synchronized (lock) {
			document2 = null;
			currentElement = null;
			leftFloats.clear();
			rightFloats.clear();
			document = null;
			columnCount = 0;
			endNoteCount = 0;
			viewCursor.setStartState((ParagraphView) null);
			keepTogether = false;
		}
	}
	
	@Override
	public emo.i.i.layout.PaintContext getRootView() {
		return this.viewFactory;
	}

}
