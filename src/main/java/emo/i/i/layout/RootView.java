package emo.i.i.layout;

import com.android.a.a.aa;
import com.android.a.a.x;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.simpletext.layout.LayoutContext;

/**
 * 渲染树的顶级节点元素。
 *
 */
public interface RootView {

	/**
	 * 判断固定位置是否存在。
	 * @param offsitex x 轴偏移量
	 * @param offsitey y 轴偏移量
	 * @return true ，存在固定位置，否则不存在。
	 */
	public boolean containsPoint(float offsitex, float offsitey);

	/**
	 * 销毁 L-树，释放内存。
	 */
	public void close();

	/**
	 * The root view of the layout tree (LayoutEngine.getPaintContext gives a layout's paint
	 * context).
	 */
	public LayoutView getRootView();

	/** The first child view of the root (the first page of a document root), as LayoutView gives it. */
	public LayoutView getChildView();

	public ErrorPainter getErrorPainter();

	public int getRowCount();

	public int getPageCount();

	/**
	 * The allocation is a mutable ViewBounds. Edit a getCopy() result rather than the returned
	 * instance, since the root may still hold that instance.
	 */
	public ViewBounds getAllocation();

	public void setAllocation(ViewBounds alloc);

	public int getType();

	/**
	 * 获取文档的修改事件。
	 * @return 文档的修改事件。
	 * @see DocumentEvent 文档事件类型
	 */
	public DocumentEvent getDocumentModel();

	public LayoutContext getAttributeSet();

	public LayoutEngine getLayoutEngine();

	public void setDocument(Document2 document);

	public boolean isLayoutValid();

	public aa getBorderInfo();

	public x getShadingArea();

	/** The fill type of the root's background (the fill attribute read from the document). */
	public int getFillType();

	public void handleEdit(DocumentEvent event);

	public boolean isPositionInRange(long pos, long start, long end);

	public void invalidateLayout();

	public void setDocumentSize(float f, float g);

	public LayoutEngine getDefaultLayoutEngine();

	public LayoutView getViewByOffset(long offset);


	/**
	 * The type is passed as a long, unlike getType, which returns an int.
	 */
	public void updateRange(long offset, long length, long type);

	public void changedUpdate(DocumentEvent e);

	/**
	 * 获取对指定位置的视图。
	 * @param type 类型。
	 * @param offset 指定位置的偏移量。
	 * @return 指定位置的视图。
	 */
	public LayoutView getViewAt(int type, long offset);

	public Object getViewObject();

	/**
	 * 获取视图关联的文档对象。
	 * @return 文档对象。
	 */
	public Object getModelObject();

	public LayoutView getViewByPosition(long pos, boolean b);


	/** The layout settings the root lays its views out with. */
	public LayoutContext getLayoutContext();

	/** The render state of the layout context the root lays its views out with. */
	public default LayoutContext.LayoutState getLayoutState() {
		return getLayoutContext().model;
	}

	/** The part of the root that must be painted again. */
	public ViewBounds getDirtyBounds();

	/** Brings the views up to date with a change of the document. */
	public void update(DocumentEvent event);

	/** The change event the root is to leave alone (it caused it itself). */
	public DocumentEvent getIgnoredEvent();

	/** The change event that only the listeners (not the layout) are to see. */
	public DocumentEvent getListenerOnlyEvent();

	/** The root is to show the given document (rebuilds unless it is the one already shown). */
	public void onDocumentChange(Document2 doc);

	/** The offset the root's content is painted at. */
	public void setOffset(float x, float y);

	// Root members that one implementer declares with @Override in the first commit (PictureBullet,
	// RootTextView); the other roots keep no such state.
	/** Whether the root shows nothing: it has no child view. */
	public default boolean hasNoContent() {
		return getChildView() == null;
	}
	/** The frame view that holds the root. */
	public default LayoutView getFrameParent() {
		return null; // choice: as PictureBullet; a root that keeps no holding frame has none
	}
	/** The caret listener of the root's editor. */
	public default app.table.action.CaretListener getCaretListenerService() {
		return null; // choice: as PictureBullet; a root that keeps no editor has none
	}
	/** The view state saved before the last layout. */
	public default emo.simpletext.control.ViewState getBeforeLayoutViewState() {
		return null; // choice: as PictureBullet; a root that keeps no saved state has none
	}
	/** The kind of layout the root does. */
	public default int getLayoutType() {
		return -1; // choice: as PictureBullet; -1 is no particular layout type
	}
	/** The marker the root keeps of its marked range. */
	public default app.table.action.ViewMarker getMarker() {
		return null; // choice: as RootTextView; a root that keeps no marker has none
	}
}
