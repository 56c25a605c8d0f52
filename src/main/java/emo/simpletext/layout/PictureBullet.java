/*
 * Lays out a vertical stack of pictures and paints them centred, one under another, for a word
 * view. The constructor and setScale call relayout, which finds the current STWord and its view
 * size and passes them to computeLayout. computeLayout reads the pictures from the document's aux
 * sheet into the images cache, or copies them from imageList. It then sets width, height and
 * indent from the picture sizes, the page space and the visible area. paint draws the cached
 * pictures using width and gap, and dispose resets every field. The other LayoutView and RootView
 * members return fixed defaults or do nothing.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;
import android.view.View;

import app.table.action.EditorState;
import app.table.action.ViewVisibility;
import emo.doc.model.Document2;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import app.table.action.CaretListener;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsRecord;
import emo.shape.picture.PictureImage;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import emo.simpletext.model.CodeClassifier;

import java.util.ArrayList;
import emo.simpletext.control.ViewState;

/**
 * picture表示图片绘制
 *
 */
public class PictureBullet implements LayoutView, RootView {
	/**
	 * Width in unscaled units, since computeLayout divides the visible width by scale. It is set
	 * by computeLayout or setDocumentSize, and paint centres each picture within it.
	 */
	public float width;
	/**
	 * Height in unscaled units: the larger of the summed picture heights (plus the page space) and
	 * the visible height divided by scale.
	 */
	public float height;
	/**
	 * Side margin worked out from the first picture on each computeLayout, and never less than
	 * half the page space.
	 */
	public float indent;
	/**
	 * Vertical spacing used both in computeLayout's height sum and in paint's downward steps;
	 * dispose puts it back to 20.
	 */
	public int gap = 20;
	
	/**
	 * 放大因子
	 */
	public float scale;
	
	/**
	 * 图片条目
	 */
	private com.android.a.a.e.e[] images;
	/**
	 * 需要放在图片条目的收藏列表
	 */
	private ArrayList<com.android.a.a.e.e> imageList;
	/**
	 * Source of the aux sheet that holds the pictures. dispose sets it to null, and setDocument
	 * replaces it.
	 */
	private Document2 document;
	/**
	 * 是否优化初始化
	 */
	public boolean initialized;

	/**
	 * Leaves document null, so a document has to arrive through setDocument before computeLayout
	 * can load pictures.
	 */
	public PictureBullet(){
		scale = 1;
	}

	public PictureBullet(LayoutView rootView, Document2 document){
		this.document = document;

		// Scale is set to 1 before relayout, so the first layout is unscaled.
		initialized = true;
		scale = 1;
		relayout(false);
	}
	/**
	 * 重排
	 */
	private void relayout(boolean needRefresh) {
		// Prefers the active word and falls back to the one the manager keeps for this document.
		// With neither, the size stays as it was.
		STWord word = ContentTypeUtil.getActiveWord();
		if(word == null){
			word = ContentTypeUtil.getManager().getEWord(document);
		}
		if(word == null){
			return;
		}
		// Without an editor state there is no view size, so layout is skipped and the old width
		// and height remain.
		EditorState EditorState = ContentTypeUtil.getEditorState(word);
		if (EditorState == null){
			return;
		}
		com.android.a.a.j viewSize = EditorState.getSizeForWord(word);

		// needRefresh becomes computeLayout's last flag, which selects imageList (when it is set)
		// over the aux-sheet cache.
		computeLayout(word, viewSize.a,viewSize.b, needRefresh);
	}

	public void refresh() {
		STWord word = ContentTypeUtil.getActiveWord();
		if(word == null){
			word = ContentTypeUtil.getManager().getEWord(document);
		}
		// Passing zero sizes makes computeLayout take width and height from the word's visible
		// rect. A null word makes computeLayout return at once.
		computeLayout(word, 0, 0, false);
	}

 	/**
	 * 设置图片大小
	 * @param sc 放大因子
	 */
	public void setScale(float sc) {
		// Exact float comparison: setting the same scale again skips the relayout.
		if(scale != sc){
			scale = sc;
			relayout(false);
		}
	}

	public float getScale() {
		return scale;
	}

	@Override
	public boolean isPositionInRange(long start, long end, long rangeType) {
		return false;
	}

	@Override
	public void appendChild(LayoutView child) {

	}

	@Override
	public void changedUpdate(DocumentEvent event) {

	}

	@Override
	public void close() {
		dispose();
	}

	@Override
	public boolean containPosition(long offset, boolean off) {
		return false;
	}

	@Override
	public boolean contains(float x, float y) {
		return false;
	}
	
	/**
	 * 按照当前放大比例，计算页面大小
	 * @param word
	 * @param widthForVisibleTextArea 可见区域宽度，为0时使用可见矩形
	 * @param heightForVisibleTextArea 可见区域高度
	 * @param b 是否使用图片列表
	 */
	public void computeLayout(STWord word, int widthForVisibleTextArea,int heightForVisibleTextArea, boolean b) {
		if(word == null){
			return;
		}
		// Extra width for the ruler. It drops to 0 only when the ruler is absent or hidden and the
		// flag is true, so with the flag false the 24 is always added.
		float hh = 24;
		ViewVisibility rulerVisible = null;
		if(word.getRSManager() != null){
			rulerVisible = word.getRSManager().getVisibility();
		}
		if((rulerVisible == null || !rulerVisible.isShown()) && b){
			hh = 0;
		}
		float pageHeight = word.getViewPageSpace();
		// Scale cancels out, so h is half the page space: a page space of 40 gives h = 20 at any
		// scale.
		float h = pageHeight * scale/2/scale;
		float w = 0;

		// Zero width means "use the visible rect" for both dimensions. Otherwise the width is
		// unscaled and reduced by h: 800 at scale 2 with h = 20 gives w = 400 - 20 = 380.
		if (widthForVisibleTextArea == 0) {
			com.android.a.a.ae r = word.getVisibleRect();
			w = r.c/scale;
			heightForVisibleTextArea = r.d;
		} else {
			w = (widthForVisibleTextArea/scale - h);
		}

		float tw = 0;
		// imageList is used only when it is set and the flag is true. Otherwise the cached array
		// is used, and loaded first if it is empty.
		if (imageList == null || !b) {
			// The cache is loaded once per document and is reloaded only after dispose or
			// setDocument clears it.
			if (images == null) {
				DoorsRecord auxSheet = document.getAuxSheet();
				int index = 0;
				// Slot 0 holds the picture count and slots 1 to count hold the pictures, so index
				// advances after each read. A value of another type throws ClassCastException.
				int count = ((Integer) CodeClassifier.getValue(auxSheet, 93, index++)).intValue();
				images = new com.android.a.a.e.e[count];
				for(int i = 0; i < count; i++){
				
					PictureImage picimage = (PictureImage)CodeClassifier.getValue(auxSheet, 93, index++);
					float pw = picimage.getImageWidth();
					float ph = picimage.getImageHeight();
					if(i == 0){
						// Centres the first picture in w and adds h/2. With w = 380, pw = 300 and
						// h = 20: (380 - 300)/2 + 10 = 50, which is at least h, so it stays 50.
						indent = (w - pw)/2 + h/2;
						if(indent < h){
							indent = h;
						}
					}

					// Bounds are set to the picture's own size before it is turned into a bitmap
					// for the cache.
					picimage.setBounds(0, 0, pw, ph);
					tw = Math.max(tw, indent * 2 + pw);
					pageHeight += ph + gap;
					images[i] = picimage.toBitmap();
				}
			}
			// Walks the cached bitmaps, skipping null slots, and takes each size from the bitmap
			// itself. tw becomes indent*2 plus the widest picture, and pageHeight grows by each
			// height plus gap.
			for(int j = 0; j < images.length; j ++){
				if(images[j] == null){
					continue;
				}
				float pw = images[j].j();
				float ph = images[j].n();
				if(j == 0){
					indent = (w - pw)/2 + h/2;
					if(indent < h){
						indent = h;
					}
				}
				tw = Math.max(tw, indent * 2 + pw);
				pageHeight += ph + gap;
			}
		} else {
			// 使用外部提供的图片列表
			int size = imageList.size();
			// The array is rebuilt from the list on every call, so the list's current order and
			// contents decide what paint draws.
			images = new com.android.a.a.e.e[size];
			for(int i = 0; i < size; i ++){
				images[i] = imageList.get(i);
				float pw = images[i].j();
				float ph = images[i].n();
				if(i == 0){
					indent = (w - pw)/2 + h/2;
					if(indent < h){
						indent = h;
					}
				}
				tw = Math.max(tw, indent * 2 + pw);
				pageHeight += ph + gap;
			}
		}
		// Continuing the example: tw = 2*50 + 300 = 400 and w + h = 400, so width is 400 + 24 =
		// 424 when the ruler allowance applies.
		width = Math.max(tw, w + h) + hh;
		// The visible height is divided by scale so that height stays unscaled, like width.
		height = Math.max(pageHeight, heightForVisibleTextArea/scale);
		
	}

	@Override
	public LayoutEngine getDefaultLayoutEngine() {
		return null;
	}

	@Override
	public void deleteChild(LayoutView child, boolean adjustSize) {
		
	}

	@Override
	public void dispose() {
		// Returns every field to the values a new instance has, except initialized, which becomes
		// false. The list is cleared before it is dropped.
		width = 0;
		height = 0;
		gap = 20;
		scale = 1;
		document = null;
		images = null;
		initialized = false;
		if(imageList != null){
			imageList.clear();
			imageList = null;
		}
	}

	@Override
	public LayoutView dolayout(float arg0, float arg1, float arg2, float arg3, LayoutEngine arg4) {
		return null;
	}

	@Override
	public boolean hasNoContent() {
		return false;
	}

	@Override
	public void invalidateLayout() {

	}

	@Override
	public float getAdjustPosition() {
		return 0;
	}

	@Override
	public float getAlignment(int axis) {
		return 0;
	}

	@Override
	public Recyclable getBorder() {
		return null;
	}

	@Override
	public float getBorderSize(byte type) {
		return 0;
	}

	@Override
	public float getBottomInset() {
		return 0;
	}

	@Override
	public BoundsProvider getBounds() {
		return null;
	}

	@Override
	public int getChildCount() {
		return 0;
	}

	@Override
	public LayoutView getChildView() {
		return null;
	}

	@Override
	public LayoutView getChildView(long position) {
		return null;
	}

	@Override
	public LayoutView getChildView(long position, boolean isFront) {
		return null;
	}

	@Override
	public View getContainer() {
		return null;
	}

	@Override
	public Object getModelObject() { // choice: the default attributes read as the model object
		return null;
	}

	@Override
	public short getDirection() {
		return 0;
	}

	@Override
	public Document2 getDocument() {
		return null;
	}

	@Override
	public long getElemEnd(Document2 doc) {
		return 0;
	}

	@Override
	public long getElemStart(Document2 doc) {
		return 0;
	}

	@Override
	public Paragraph getElement() {
		return null;
	}

	@Override
	public long getEndOffset(Document2 doc) {
		return 0;
	}

	@Override
	public float getHeight() {
		return height;
	}

	@Override
	public LayoutView getLastChild() {
		return null;
	}

	@Override
	public LayoutEngine getLayoutEngine() {
		return null;
	}

	@Override
	public float getLayoutLocation(byte type) {
		return 0;
	}

	@Override
	public float getLayoutSpan(byte type) {
		return 0;
	}

	@Override
	public float getLeftInset() {
		return 0;
	}

	@Override
	public LayoutView getNextFrag() {
		return null;
	}

	@Override
	public LayoutView getNextView() {
		return null;
	}

	@Override
	public long getNextVisualPosition(long pos, boolean forward, boolean[] isRightWord, byte type, float x, float y,
			boolean allowNull, boolean allowFragment) {
		return 0;
	}

	@Override
	public LayoutView getParent() {
		return null;
	}

	@Override
	public long getPosStepCoord(long position, boolean right, boolean down, boolean[] dvalue, boolean wrap) {
		return 0;
	}

	@Override
	public long getPosStepOffset(long position, boolean right, boolean down, boolean[] dvalue, boolean wrap) {
		return 0;
	}

	@Override
	public LayoutView getPreView() {
		return null;
	}

	@Override
	public float getRightInset() {
		return 0;
	}

	@Override
	public RootView getRoot() {
		return null;
	}

	@Override
	public com.android.a.a.aa getShading() {
		return null;
	}

	@Override
	public Object getViewObject() { // choice: the source read as the view (source) object, as in FlowRootView
		return null;
	}

	@Override
	public long getStartOffset(Document2 doc) {
		return 0;
	}

	@Override
	public float getTopInset() {
		return 0;
	}

	@Override
	public int getType() {
		return 7;
	}

	@Override
	public ViewBounds getViewBounds(ViewBounds bounds) {
		return bounds;
	}

	@Override
	public float getWidth() {
		return width;
	}

	@Override
	public float getX() {
		return 0;
	}

	@Override
	public float getY() {
		return 0;
	}

	@Override
	public void insertChild(LayoutView newChild, LayoutView collator) {

	}

	@Override
	public boolean isFrag() {
		return false;
	}

	@Override
	public boolean isHidden() {
		return false;
	}

	@Override
	public boolean isInPaintArea(float px, float py, float pw, float ph) {
		return false;
	}

	@Override
	public boolean isInline() {
		return false;
	}

	@Override
	public boolean isInvalidate() {
		return false;
	}

	@Override
	public void handleEdit(DocumentEvent e) {

	}

	/** Brings the view up to date with a change of the document (as RootTextView and FlowRootView do). */
	@Override
	public void update(DocumentEvent event) {
		handleEdit(event);
	}

	@Override
	public void onDocumentChange(Document2 doc) {

	}

	@Override
	public void setBottomInset(float inset) {

	}

	@Override
	public void setBounds(float x, float y, float width, float height) {

	}

	@Override
	public void setChildView(LayoutView view) {

	}

	@Override
	public void setDirection(short dir) {

	}

	@Override
	public void setElement(Paragraph paragraph) {

	}

	@Override
	public void setHeight(float h) {

	}

	@Override
	public void setHidden(boolean state) {

	}

	@Override
	public void setInvalidate(boolean value) {

	}

	@Override
	public void setLeftInset(float inset) {

	}

	@Override
	public void setLocation(float x, float y) {

	}

	@Override
	public void setNextView(LayoutView view) {

	}

	@Override
	public void setParent(LayoutView view) {

	}

	@Override
	public void setPreView(LayoutView view) {

	}

	@Override
	public void updateRange(long offset, long start, long end) {

	}

	@Override
	public void setRightInset(float inset) {

	}

	@Override
	public void setSize(float width, float height) {

	}

	@Override
	public void setTopInset(float inset) {

	}

	@Override
	public void setAllocation(ViewBounds bounds) {

	}

	@Override
	public void setWidth(float w) {

	}

	@Override
	public void setX(float x) {

	}

	@Override
	public void setY(float y) {

	}

	@Override
	public void setOffset(float x, float y) { // choice: (x, y) read as RootView.setOffset

	}

	@Override
	public long viewToModel(float x, float y, boolean[] isRightWord, boolean allowNull) {
		return 0;
	}

	@Override
	public LayoutView getFrameParent() {
		return null;
	}

	@Override
	public com.android.a.a.aa getBorderInfo() { // choice: the root's one pattern/border getter (null, as in RootTextView and FlowRootView)
		return null;
	}

	@Override
	public boolean containsPoint(float x, float y) {
		return false;
	}

	@Override
	public void paint(Canvas canvas, FontGraphics graphics,
			PaintContext context, float x, float y, float availableSpace) {
		if(images == null){
			return;
		}
		// Pictures are placed relative to the graphics origin, with the first one starting gap
		// units down. The x and y arguments are not used for placement.
		int gh = gap;
		if(scale != 1){
			// Drawing happens in unscaled units under a canvas scaled by scale, matching the
			// unscaled width and height from computeLayout.
			graphics.scale(scale, scale);
		}
		for(int i = 0; i < images.length; i ++){
			if(images[i] == null){
				continue;
			}
			int aw = images[i].getWidth(null);
			int ah = images[i].getHeight(null);
			// Centres horizontally within width: width 424 and a 300-wide picture give gapx = 62.
			int gapx = (int)((width - aw)/2);
			graphics.drawImage(images[i], gapx, gh, null);
			// Null slots are skipped without advancing, so the next picture moves up into their
			// place.
			gh += ah + gap;
		}
		if(scale != 1){
			// Undoes the earlier scale so that later painting on the same graphics is not
			// affected.
			graphics.scale(1/scale,1/scale);
		}
	}

	@Override
	public ViewBounds getDirtyBounds() { // choice: the root's repaint bounds (null, as in RootTextView and FlowRootView)
		return null;
	}

	@Override
	public CaretListener getCaretListenerService() {
		return null;
	}

	@Override
	public com.android.a.a.x getShadingArea() {
		return null;
	}

	@Override
	public ViewState getBeforeLayoutViewState() {
		return null;
	}

	@Override
	public int getLayoutType() {
		return -1;
	}

	@Override
	public ViewBounds modelToView(long pos, ViewBounds dst, boolean before,
			ViewBounds relativeBounds) {
		return relativeBounds;
	}

	@Override
	public ViewBounds modelToView(long pos, boolean before, ViewBounds targetBounds) {
		return targetBounds;
	}

	@Override
	public DocumentEvent getDocumentModel() { // choice: the root's one change-event getter (null, as in RootTextView)
		return null;
	}

	/** The change kept as the model object (as RootTextView and FlowRootView keep it); a second call skips it. */
	@Override
	public DocumentEvent getIgnoredEvent() {
		// With getModelObject as written here returning null, the instanceof check fails and the
		// result is null.
		Object model = getModelObject();
		return model instanceof DocumentEvent ? (DocumentEvent) model : null;
	}

	/** The change kept as the view object (as RootTextView keeps it); only listeners need it again. */
	@Override
	public DocumentEvent getListenerOnlyEvent() {
		Object view = getViewObject();
		return view instanceof DocumentEvent ? (DocumentEvent) view : null;
	}

	@Override
	public int getFillType() {
		return 0;
	}

	@Override
	public boolean layoutContains(float x, float y) {
		return false;
	}

	@Override
	public LayoutView getViewAt(int type, long position) {
		return null;
	}

	@Override
	public LayoutView getViewByOffset(long position) {
		return null;
	}

	@Override
	public LayoutView getViewByPosition(long position, boolean isFront) {
		return null;
	}

	/** The view's own bounds, as a new ViewBounds (setAllocation keeps none). */
	@Override
	public ViewBounds getAllocation() {
		return new ViewBounds(0, 0, width, height); // choice: the size computeLayout gives, at the origin (getX/getY are 0 here)
	}

	/** The picture view lays out without layout settings (its layout engines are null too). */
	@Override
	public LayoutContext getAttributeSet() {
		return null;
	}

	@Override
	public LayoutContext getLayoutContext() {
		return null; // choice: as getAttributeSet, no layout settings are kept
	}

	/** Pictures carry no spelling or grammar marks. */
	@Override
	public emo.i.i.layout.ErrorPainter getErrorPainter() {
		return null;
	}

	/** computeLayout stacks the pictures on one page. */
	@Override
	public int getPageCount() {
		return 1;
	}

	/** One row for each picture (computeLayout stacks them one under another). */
	@Override
	public int getRowCount() {
		// Counts array slots, including null ones that paint skips, and gives 0 before any
		// pictures are loaded.
		return images == null ? 0 : images.length;
	}

	@Override
	public LayoutView getRootView() {
		return this;
	}

	/**
	 * The view lays out in place (computeLayout) and never asks the layout thread for more;
	 * choice: false, as RootTextView and FlowRootView answer.
	 */
	@Override
	public boolean isLayoutValid() {
		return false;
	}

	/** The document whose aux sheet holds the pictures; those read from another are read again. */
	@Override
	public void setDocument(Document2 doc) {
		// Compares by identity. Passing the same document keeps the cache, while a different one
		// empties it so the next computeLayout reloads it from that document's aux sheet.
		if (doc != document) {
			document = doc;
			images = null;
		}
	}

	/** The size of the view, as computeLayout sets it. */
	@Override
	public void setDocumentSize(float w, float h) {
		// Overrides the computed size directly; the next computeLayout replaces these values.
		width = w;
		height = h;
	}
}
