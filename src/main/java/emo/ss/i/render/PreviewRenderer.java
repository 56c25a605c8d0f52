/*
 * Paints spreadsheet ranges, either into a new offscreen bitmap or onto a caller's graphics, by
 * driving SheetView renderers kept per thread in a shared static list. acquireRenderer binds a
 * free or new renderer to the calling thread, stopRendering unbinds the caller's renderers so
 * acquireRenderer can reuse them, and releaseAll disposes all of them. Calls that need a renderer
 * get it from currentRenderer, which creates and binds one on a thread's first use. drawRange and
 * drawRangeScaled lead into drawCellRange, which either writes a text grid itself or sets a
 * renderer's bounds and scale before painting.
 */
package emo.ss.i.render;

import com.android.a.a.ae;
import com.android.a.a.k;
import com.android.a.a.m;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.a.a.x;
import emo.editor.control.EditableObject;
import emo.book.model.SheetViewport;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.commonkit.EditUndoHelper;
import app.doors.DefaultAttrs;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import app.doors.DoorsObject;
import emo.ebeans.ThemeColors;
import emo.main.MainTool;
import emo.ss.embed.SheetView;

import java.util.ArrayList;
import java.util.Vector;

public class PreviewRenderer  {

	/**
	 * Identity-compared set of registered objects; passing null to setListener drops the whole set
	 * rather than one entry.
	 */
	private static Vector<EditableObject> listeners;

	private static SheetView renderer;
	/**
     * 预览范围
     */
    private static SheetViewport range;
    /**
     * Each entry is bound to at most one thread at a time; a null bound thread marks it free for
     * acquireRenderer.
     */
    private static ArrayList<SheetView> renderers = new ArrayList<SheetView>();
    /**
     * 由SheetViewport构造一张图片
     *
     * @param c
     */
    public static x renderToImage(SheetViewport c){
		x img = null;
		// The workbook is found through the registry by the viewport's book name; a null workbook
		// or sheet yields null instead of an image.
		Workbook wb = DocumentRegistry.findBinder(c.getBookName()).getWorkBook();
		if(wb==null){
			return img;
		}
		emo.book.model.SheetView sheet = wb.getSheet(c.getSheetIndex()); // choice: the range's sheet (RangeObject keeps it as sheetIndex)
		if (sheet == null)
			return img;
		int width = c.getWidth();
		int height = c.getHeight();

		com.android.a.a.e.e bitmap = null;
		// The third argument is 2 when no DPI scale is set or the JVM reports an x86 architecture,
		// and 1 otherwise.
		if(ThemeColors.dpiScaleX == 0 || System.getProperty("os.arch").equalsIgnoreCase("i386") || System.getProperty("os.arch").equalsIgnoreCase("amd64"))
		{
			bitmap =new com.android.a.a.e.e(width,height,2);
		}else
		{
			bitmap = new com.android.a.a.e.e(width,height,1);
		}
		q g2 = (q) bitmap.getGraphics();

		// The view spans the whole bitmap from its origin, and the update uses view type 0.
		currentRenderer().setViewBounds(0.0F, 0.0F, width, height, wb, sheet);
		currentRenderer().updateSheet(sheet, c, 0);
		currentRenderer().paintView(g2);

		img = bitmap;
		return img;
	}
    /*
     * 从c的范围中拿出下标为start至end部分的范围，输出
     */
    public static SheetViewport subRange(SheetViewport c, int start, int end){
    	if ( c == null)
    		return null;

    	int cstart = c.getStartIndex();
    	int cend = c.getEndIndex();
    	// Rejects requests lying wholly outside the range. For example, with indexes 3..10, a
    	// request of 5..20 has its end clamped to 10 and yields 5..10, while 12..20 yields null.
    	if ( start > cend)
    		return null;
    	if ( end < cstart)
    		return null;
    	if ( end > cend)
    		end = cend;

    	SheetViewport ret = (SheetViewport)((DoorsObject)c).clone();
    	if ( start > end)
    		return null;
    	ret.setStartIndex(start);
    	ret.setEndIndex(end);
    	return ret;
    }
    /*
     * 从c的范围中取出一部分，也就是宽度为单位width的整数被。flag为片断
     * 中第一个单元格是否在输出范围之内
     */
    public static SheetViewport clipRange(SheetViewport c, int start, int width, boolean flag){
    	if ( c == null)
    		return null;
    	// The range is returned whole when width is at least its height, and unchanged when start
    	// lies outside it.
    	if (width >= getEndColumn(c))
    		return c;

    	int cstart = c.getStartIndex();
    	int cend = c.getEndIndex();
    	if ( start > cend)
    		return c;
    	if ( start < cstart)
    		return c;

    	emo.book.model.SheetView sheet = c.getSheet();
    	float k = c.getZoom();

    	int pos = 0;
    	// 循环没有中断时取到末尾之后，下面再截到cend
    	int dd = cend + 1;
    	// Adds each row's zoomed height until the total passes width. For example, with zoom 1,
    	// 20-pixel rows, width 50 and start 3, the totals are 20, 40 and 60, so dd becomes 4. If
    	// the first row alone overflows, flag keeps that row anyway.
    	for ( int i = start ; i <= cend ; i++ ) {
    		pos += (int)( sheet.getRowHeight(i) * k); // choice: the lines are rows, since the whole range is kept when width reaches its height (getEndColumn above)
    		if ( pos > width) {
    			if ( flag && i == start)
    				dd = i;
    			else
    				dd = i -1;
    			break;
    		}
    		else if ( pos == width) {
    			dd = i;
    			break;
    		}
    	}

    	SheetViewport ret = (SheetViewport)((DoorsObject)c).clone();
    	// dd falls below start only when the first row overflows and flag is off, so nothing fits
    	// and null is returned.
    	if ( start > dd) {
    		ret.setStartIndex(start);
    		ret.setEndIndex(dd);
    		return null;
    	}
    	else if ( dd > cend)
    		dd = cend;
    	ret.setStartIndex(start);
    	ret.setEndIndex(dd);
    	return ret;
    }

	public PreviewRenderer() {

	}

	public static void setListener(EditableObject listener) {
		if (listener == null) {
			listeners = null;
		} else {
			if (listeners == null) {
				listeners = new Vector();
			}
			listeners.add(listener);
		}
	}

	public static void drawCellRange(Workbook book, p g, int offX, int offY, int width, int height, SheetViewport range, boolean isfix, float offsetX, float offsetY, int viewType) {

		emo.book.model.SheetView sheet = null;
		Workbook wb = null;
        // The registry's workbook wins, and the book argument is used only when no document is
        // registered. The sheet falls back to the workbook's own sheet.
        DoorsDocument doc =DocumentRegistry.findBinder(range.getBookName());
		if (doc != null) {
			wb = doc.getWorkBook();
		}
		else {
			wb = book;
		}

		sheet = range.getSheet();
		if (wb != null && sheet == null)
            sheet = wb.getSheet();

		if (wb == null || sheet == null) {
			return;
		}

		// Text mode draws the grid itself and never touches a renderer.
		if(range.isTextMode()){
			int x;
			com.android.a.a.g old = g.getColor();
			char[][] values = range.getGrid();
			if (values == null){
				return;
			}
			// A single factor, the smaller of the two, scales the font and the left and top
			// positions.
			if(offsetX > offsetY){
				offsetX = offsetY;
			}
			g.setColor(com.android.a.a.g.k);
			k spec;
			if(wb.getDefAttr()!=null){
				spec = wb.getDefAttr().fontObj;
			}else{
				spec  = DefaultAttrs.defaultFont;
			}
			m fm = CellTextUtil.getFontMetrics(CellTextUtil.createFont(spec.d(), spec.j(), (float)(int)(spec.k() * offsetX)));
			//提示“单元格:”“备注:”加粗显示
			k spec1 = new k(spec.d(), spec.j()|1, (int)(spec.k() * offsetX));
			m fm1 = CellTextUtil.getFontMetrics(spec1);
			int dy = fm.getAscent() + fm.getDescent() + fm.getLeading();
			int x0 = 0;
			// x0 is the left edge of the text column, placed after the wider of the two labels so
			// that either label can end exactly at x0.
			x0 = (int)(range.getLeft() * offsetX) + Math.max(fm1.stringWidth("\u5907\u6ce8:"),fm1.stringWidth("\u5355\u5143\u683c:"));
			int y0 = (int)(range.getTop() * offsetX) + fm.getAscent();

			for(int j = 0; j < values.length ; j++){
				int lix = 1;
				String s = "";
				// Element 0 of each row is a marker that picks the label (1 or 2, otherwise none).
				// The characters after it are split on newlines. For example, {1,'a','b','\n','c'}
				// draws "ab", moves down one line, draws "c", then moves down again before the
				// next row.
				if ( values[j][0] == 1) {
					s = "\u5355\u5143\u683c:";
				}
				else if ( values[j][0] == 2) {
					s = "\u5907\u6ce8:";
				}

				int ii = 1;
				if(s.length() != 0){
					g.setFont(spec1);
					x = fm1.stringWidth(s);
					g.drawString(s, x0-x, y0);
				}
				g.setFont(new k(spec.d(), spec.j(), (int)(spec.k() * offsetX)));
				for(; ii < values[j].length; ii++){
					if ( values[j][ii] == '\n') {
						if ( ii > lix ) {
							g.drawChars(values[j], lix, ii-lix, x0, y0);
						}
						y0 += dy;
						lix = ii+1;
					}
				}
				//最后一段不以换行结尾时，补画剩余的字符
				if(ii > lix){
					g.drawChars(values[j], lix, ii-lix, x0, y0);
				}
				y0 += dy;
			}
			g.setColor(old);
			return;
		}


		com.android.a.a.g old = g.getColor();

		q g2 = (q) g;
		com.android.a.a.d.a save = g2.getTransform();
		SheetView controller = null;
		controller = currentRenderer();
		controller.setIsLinkRange(true);
		if(isfix){ //由数据输出决定
			if(EditUndoHelper.isFormatPaintingActive() && !controller.isFrozenRange()){		//格式刷开启
				controller.setViewBounds(offX, offY, width, height, wb, sheet);
				controller.setUserScale(offsetX, offsetY); // choice: setViewBounds then the draw scale, as the window-sized branch below does with setUserScale
			}else{
					// 这里用的是静态的预览范围，不是参数range
					int vWidth =getStartColumn(PreviewRenderer.range);
					int vHeight =getEndColumn(PreviewRenderer.range);

					float strechX = width / (float) vWidth;
					float strechY = height / (float) vHeight;

					// choice: RangeObject.computeWidth/computeHeight(m) return the range's width/height at scale m, the size scaled by the stretch.
					int orgWidth = PreviewRenderer.range==null?0:(int)PreviewRenderer.range.computeWidth(strechX);
					int orgHeight = PreviewRenderer.range==null?0:(int)PreviewRenderer.range.computeHeight(strechY);

					float oX=width / (float) vWidth * orgWidth / width;
			        float oY=height / (float) vHeight * orgHeight / height;

					controller.setViewBounds(offX, offY, (float) orgWidth, (float) orgHeight, wb, sheet);
					controller.setUserScale(oX , oY); // choice: setViewBounds then the draw scale, as the window-sized branch below does with setUserScale
			}
		} else { // 由窗口决定
			double ox = 0;
			double oy = 0;
			double dscalex = 1.0d;
			double dscaley = 1.0d;
			// On screen, the graphics is scaled by the reciprocal of the saved transform's
			// factors, and the box is multiplied by them and rounded outward. For example, offX
			// 10, width 100 and factor 1.5 give tx 15.5, offX 15 and width ceil(165.5) - 15 = 151.
			if (!controller.isPrintMode()) {
				ox = save.b();
				oy = save.c();
				if (ox <= 0d || oy <= 0d) {
					ox = 0d;
					oy = 0d;
				}
				dscalex = 1 / ox;
				dscaley = 1 / oy;
				g2.scale(dscalex, dscaley);

				double tx = 0.5d + offX * ox;
				double ty = 0.5d + offY * oy;
				offX = (int) Math.floor(tx);
				offY = (int) Math.floor(ty);
				width = (int) Math.ceil(tx + width * ox) - offX;
				height = (int) Math.ceil(ty + height * oy) - offY;
			} else {
				ox = 1.0;
				oy = 1.0;
			}

			controller.setViewBounds(offX, offY, width, height, wb, sheet);
			controller.setUserScale(ox, oy);
		}

		controller.updateSheet(sheet, range, viewType);
		controller.paintView(g2);
		// Restoring the saved transform undoes the reciprocal scale applied above, so callers get
		// their graphics state back.
		g2.setTransform(save);
		g.setColor(old);
	}

	/**
	 * 按1:1比例绘制范围
	 */
	public static void drawRange(Workbook book, p g, ae rect, SheetViewport x, boolean isfix) {

		drawRangeScaled(book, g, rect, x, isfix, 1.0f);
	}
	/**
	 * 绘制引用范围
	 * @param range 横向和纵向共用的缩放比例
	 */
	public static void drawRangeScaled(Workbook book, p g, ae rect, SheetViewport x, boolean isfix, float range) {

		// The view type is CellTextUtil.defaultIndex only for a current range whose sheet's view
		// options mark the current range, and 0 otherwise.
		int type = 0;
		if(x.isCurrent()){
			if(x.getSheet().getViewOptions().isMarkCurrent()){
				type = CellTextUtil.defaultIndex;
			}
		}
		drawRangeWithFlags(book, g, rect, x, isfix, range,range, type);
	}
	/**
	 * 在rect指定的区域内绘制范围
	 */
	public static void drawRangeWithFlags(Workbook book, p g, ae rect, SheetViewport range, boolean isfix, float offsetX, float offsetY, int viewType){

		drawCellRange(book, g, rect.a, rect.b, rect.c, rect.d, range, isfix, offsetX, offsetY, viewType);
	}

	public static void setRangeObjectEnabled(boolean state){
		currentRenderer().setRangeObject(state);
	}
	public static boolean isRangeActive(){
		return currentRenderer().isPreview();
	}
	/**
	 * Returns the range's width, or 0 for null. getEndColumn below returns the height, or -1 for
	 * null.
	 */
	private static int getStartColumn(SheetViewport range){
		if(range==null)
			return 0;
		return range.getWidth();
	}

	private static int getEndColumn(SheetViewport range){
		if(range==null)
			return -1;
		return range.getHeight();
	}

	/**
	 * Disposes the last renderer created by currentRenderer and every listed one, then nulls the
	 * list. currentRenderer and acquireRenderer recreate the list on their next call.
	 */
	public static synchronized void releaseAll() {
		if(renderer!=null){
			renderer.dispose();
			renderer = null;
		}
		if(renderers!=null && renderers.size()>0){
			for (SheetView l : renderers) {
				l.dispose();
			}
			renderers.clear();
		}
		renderers = null;
		range = null;
	}

	public static void setPreview2(boolean preview){
		currentRenderer().setPreview(preview);
	}

	/** Marks the current thread's renderer as drawing for print (on) or for the screen (off). */
	public static void setPrinting(boolean printing){
		currentRenderer().setPrinting(printing);
	}
	public static boolean containsListener(EditableObject l) {
		if (listeners != null) {
			// Matches by reference, not equals, so an equal but distinct object is not found.
			for (int i = (listeners.size() - 1); i >= 0; i--) {
				if (listeners.get(i) == l) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Prefers a renderer no thread holds and creates one only when none is free.
	 */
	public static synchronized void acquireRenderer() {
		if(renderers!=null && renderers.size()>0){
			for (SheetView l : renderers) {
				if(l.getcurrentThread()==null){
					l.bindRenderThread();
					return;
				}
			}
		}
		SheetView newRenderer = new SheetView(MainTool.getContext());
		newRenderer.bindRenderThread();
		if(renderers==null)
			renderers = new ArrayList<SheetView>();

		renderers.add(newRenderer);
	}

	public static void setPreviewPicture2(boolean isPreViewPicture) {
		currentRenderer().setPreviewPicture(isPreViewPicture);
	}

	/**
	 * Unbinding without disposing leaves the renderer in the list for the next acquireRenderer.
	 */
	public static synchronized void stopRendering() {
		if (renderers!=null && renderers.size() > 0)
		{
			Thread currentThread =Thread.currentThread();
			for (SheetView l : renderers) {
				if(l.getcurrentThread()!=null && currentThread == l.getcurrentThread()){
					l.unbindRenderThread();
				}
			}
		}
	}


	private static SheetView currentRenderer()
	{
		if (renderers!=null && renderers.size() > 0)
		{
			Thread currentThread = Thread.currentThread();
			for (SheetView l : renderers)
			{
				if(l.getcurrentThread()!=null && currentThread == l.getcurrentThread()){
					 return l;
				}
			}
		}
        // With no renderer bound to this thread, a new one is created, bound and listed, so later
        // calls on the same thread find it in the loop above.
        renderer = new SheetView(MainTool.getContext());
		renderer.bindRenderThread();
		if(renderers==null)
			renderers = new ArrayList<SheetView>();
		renderers.add(renderer);
		return renderer;
	}
}
