/*
 * Controls the view of one OFD document. It owns the ODocument, its OWordUI and page root, and the
 * zoom, ink-mark, mouse, action and status helpers, and hands page, zoom, undo and status calls on
 * to them. The constructor builds the zoom and ink-mark handlers and sets the binder before
 * initInstall, because the mouse manager reads the ink-mark handler and the status manager reads
 * the binder as they are created. Undo calls go through the document's undo listener only when it
 * is an UndoManager. dispose unregisters from the shared manager and releases every helper.
 */
package emo.ofd.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.android.a.a.ae;
import com.android.a.a.b.a;
import com.android.a.a.b.b;
import com.android.a.a.g;

import emo.doors.undo.CompoundEdit;
import emo.doors.undo.Edit;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doc.model.UndoManager;
import emo.doc.model.IUndoListener;
import emo.ofd.funcs.inkmark.PathMarkHandler;
import emo.ofd.funcs.inkmark.PathMarkTask;
import emo.ofd.funcs.undo.OUndoManager;
import emo.ofd.funcs.zoom.ZoomHandler;
import emo.ofd.oobject.ODocument;

import java.util.Timer;

import org.htmlparser.lexer.Cursor;

/**
 * OFD 文档视图控制。
 */
public class OWord{
	
	private Context context;

	private int vScrollBarWidth;
	private boolean isMarkRubberMode;
	private int markPenType = 1;
	private static Timer timer;
	private boolean isIsfMark;
	private boolean isInkMark;
	private ZoomHandler zoomHandler;
	private OWordUI oWordUI;
	private OStatusManager statusManager;
	private OActionManager actionManager;
	private OMouseManager mouseManager;
	private PathMarkHandler pathMarkHandler;
	private PathMarkTask thread = null;
	private ODocument doc;
	private boolean isDraw = false;
	private DoorsDocument iBinder;
	private DoorsRecord sheet;
	public OWord(Context context,DoorsDocument iBinder, ODocument doc,DoorsRecord sheet) {
	
		this.context = context;
		this.iBinder=iBinder;
		this.sheet=sheet;
		zoomHandler = new ZoomHandler(this);
		pathMarkHandler = new PathMarkHandler(this);
		thread = new PathMarkTask(this);
		this.doc = doc;
		
		initInstall();
	}
	private void initInstall() {
		
		// getUI creates the OWordUI on demand, and installUI builds the page root that the page
		// count, index, size and layout calls all need.
		getUI().installUI(this);
		
		
		this.mouseManager  =new OMouseManager(this);	
		this.actionManager = new OActionManager();
		this.statusManager =new OStatusManager(this);

		new OUndoManager(1,100);

		// Cursor type 1 is the same default that resetCursor restores outside ink mode.
		mouseManager.setCursorType((byte) 1);
	}

	/**
     * 切换鼠标
     * @param type
     * @param markRubber
     * @return
     */
    private static final Cursor getInkMarkCursor(int type, boolean markRubber,boolean markType) {
          Cursor c = null;
          return c;
    }
    public static final Cursor createCursor(int type) {
        return createCursor(type, false);
    }
    public static final Cursor createCursor(int type, boolean markType) {
    	return null;
    }
    public void dispose(){
    	 // Unregisters first, then disposes and nulls each part; the null checks let a second
    	 // dispose skip parts already released.
    	 OUtilities.getOFDManager().unregister(this);
    	 
         if(zoomHandler !=null){
         	zoomHandler = null;
         }

         
         if(oWordUI!=null){
         	oWordUI.dispose();
         	oWordUI=null;
         }
         
         if(doc!=null){
         	doc.dispose();
         	doc=null;
         }
         
         if(mouseManager!=null){
         	mouseManager.dispose();
         	mouseManager=null;
         }
         if(actionManager!=null){
         	actionManager.dispose();
         	actionManager=null;
         }
         if(statusManager!=null){
         	statusManager.dispose();
         	statusManager=null;
         }
         if(pathMarkHandler!=null){
        	 pathMarkHandler.dispose();
        	 pathMarkHandler=null;
         }
         if(thread!=null){
         	// The task gets setFlag(true) before stop(), its reference is dropped, and only then
         	// is a collection requested.
         	thread.setFlag(true);
     		thread.stop();
     		thread=null;

     		System.gc();
         }

    }

	public void setBinder(DoorsDocument binder){
		this.iBinder=binder;
	}
	
	public DoorsDocument getBinder(){
		return iBinder;
	}
	
	public ODocument getDocument() {
		return doc;
	}
	
	public DoorsRecord getSheet() {
		return sheet;
	}
	
	public ae getVisibleRect(){
		return new ae(0,0,1,1);
	}
	public ae getParentBounds() {
		return new ae(0,0,1,1);
	}
	
	/**
	 * 获得页面总数。
	 * @return int
	 */
	public int getPageCount(){
		// After dispose, getUI makes a fresh OWordUI with no page root until installUI runs again,
		// so this needs an instance that is not yet disposed.
		return getUI().getPageRoot().getPageCount();
	}
	
	/**
	 * 获得坐标所在的页号，超出页数时返回 0。
	 */
	public int getPageIndex(float x, float y){
		int pageIndex = getUI().getPageRoot().getPageIndex(x, y);
		// Out-of-range results are clamped: with 3 pages, a reported index of 5 returns 0, while 2
		// is kept.
		return pageIndex >= getPageCount() ? 0 : pageIndex;
	}
	
	public PointF getPageSize(int index){
		// Uses the field directly, not getUI, so it relies on the UI installed by the constructor.
		return oWordUI.getPageSize(index);
	}
	
	public void drawPage(Bitmap bitmap, int index){
		oWordUI.getPageRoot().drawPage(bitmap, index);
	}
	
	public void drawPage(Bitmap bitmap, int index, int width, int height){
		oWordUI.getPageRoot().drawPage(bitmap, index, width, height);
	}
	
	/**
	 * @return float,返回当前缩放比。
	 */
	public float getZoom(){
		return 100f; 
	}
	
	

	/**
	 * 获得ZoomHandler实例。
	 * @return ZoomHandler
	 */
	public ZoomHandler getZoomHandler(){
		return zoomHandler;
	}
	
	public PathMarkHandler getPathMarkHandler(){
		return pathMarkHandler;
	}
	
	public PathMarkTask getThread(){
		return thread;
	}
	
	/**
	 * 调整视图位置。
	 * @param osx
	 * @param osy
	 */
	public void adjustViewPosition(int osx, int osy){
		
	}
	
	/**
	 * 自动滚动位置
	 * @param mx
	 * @param my
	 */
	public void adjustViewLocation(int mx, int my){
		
	}
	
	/**
	 * 是否获取焦点，true 获得焦点，否则失去。
	 * @return boolean
	 */
	public boolean isFocus(){
		// Delegates to the mouse manager, so it needs an instance that is not yet disposed.
		return mouseManager.isFocus();
	}
	
	/**
	 * 设置光标是否显示
	 * @param visible boolean
	 */
	public void setCursorVisible(boolean visible){
		resetCursor(visible);
	}
	
	/**
	 * 重设光标，非墨痕模式时恢复默认光标。
	 * @param flag boolean
	 */
	public void resetCursor(boolean flag){
		if(!isInkMark()) mouseManager.setCursorType((byte) 1);		
	}
	
	/**
	 * 获得 OWordUI
	 * @return OWordUI OWordUI
	 */
	public OWordUI getUI(){
		if (oWordUI == null) {
			oWordUI = new OWordUI();
		}
		return oWordUI;
	}
	
	public void fireLayout(){
		ae parentBounds = getParentBounds();
		// The c and d fields of the parent bounds are passed as width and height.
		fireLayout(parentBounds.c, parentBounds.d);
	}
	
	public void fireLayout(float width, float height){
		getUI().getPageRoot().doLayout(width, height);
		// Passing zeros makes resetSize fall back to the width and zoomed height of the page root
		// just laid out.
		resetSize(0, 0);
	}
	
	/**
	 * 重新设置大小
	 * @param sx float
	 * @param sy float
	 */
	public void resetSize(float sx, float sy){
		// Either value being zero or negative replaces both, so (300, 0) becomes the page root's
		// width and zoom height.
		if(sx<=0||sy<=0){
			sx = getUI().getPageRoot().getWidth();
			sy = getUI().getPageRoot().getZoomHeight();
		}
	}
	
	/**
	 * 是否处于墨痕模式。
	 * @return boolean
	 */
	public boolean isInkMark(){
		return isInkMark;
	}
	
	/**
	 * 开始或结束墨痕标注模式。
	 */
	public void setInkMark(boolean inkMark){
		// false ends ink marking and true starts it, with no check against the current mode.
		if(!inkMark){
			endInkMark();
		}else{
			startInkMark();
		}
	}
	
	/**
	 * 开始标注
	 */
	public void startInkMark(){
		
	}

	/**
	 * 结束墨痕标注模式。
	 */
	public void endInkMark(){
		
	}
	
	/**
	 * 返回墨痕线型
	 */
	public int getMarkLineStyle() {
		return 1;
		
	}
	
	/**
	 * 设置墨笔线型
	 * @param lineStyle 
	 */
	public void setMarkLineStyle(int lineStyle) {

	}
	/**
	 * 设置墨笔标注的纹理
	 * @param texture 纹理
	 */
	public void setMarkTexture(Object texture) {
		
		if(texture instanceof g){
			g textureImage = (g) texture;
			textureImage.d();
			
		}else if(texture==Boolean.FALSE){
		
		}else{
			Boolean t=Boolean.TRUE;

		}
	}
	/**
	 * 获得墨痕标注笔纹理
	 * @return texture
	 */
	public Object getMarkTexture() {
		return true;
	}
	/**
	 * 获得墨痕线宽
	 * @return 线宽
	 */
	public double getMarkLineWidth() {
		// Takes entry 1 of the width list, 0.5.
		return new double[]{0.25, 0.5, 0.75, 1.0, 1.5, 2.25, 3.0, 4.5, 6.0}[1];
	}
	
	public int getMarkPenType() {
		return markPenType;
	}
	
	/**
	 * 获取得擦除模式
	 * @return
	 */
	public boolean getMarkRubberMode(){
	    return isMarkRubberMode;
	}
	/**
	 * 设置墨痕橡皮擦模式。
	 * @param state boolean
	 */
	public void setMarkRubberMode(boolean state,boolean ui) {
        // The state is stored even when ui is false; only the ink-mode, cursor and status steps
        // depend on ui.
        isMarkRubberMode = state;
        if(ui) {
            // Turning the eraser on forces ink mode on by setting the field directly, so
            // startInkMark is not called; turning it off leaves ink mode as it was. With ink mode
            // then on, resetCursor skips restoring the default cursor.
            if(isMarkRubberMode && !isInkMark()){
                isInkMark = true;
            }
            resetCursor(true);
            fireStatusEvent();
        }
	}
    public void fireActiveCompoundEdit(CompoundEdit edit){
        if(getUndoManager()!=null){
            // A null edit is replaced by a new empty CompoundEdit; without an undo manager nothing
            // happens.
            getUndoManager().initActiveEdit(edit!=null?edit:new CompoundEdit());
        }
    }

    public void initActiveCompoundEdit() {
        fireActiveCompoundEdit(null);
    }

	public void fireStatusEvent(){
	    getStatusManager().updateDynamicStatus();
	}

	/**
	 * 立即更新状态栏动态数据。
	 */
	public void fireStatusBarEventImmediately(){	
		fireStatusBarEvent(false);
	}
	/**
	 * 重新更新状态数据。
	 * @param update
	 */
	public void fireStatusBarEvent(boolean update){
		// Only false refreshes. fireStatusBarEventImmediately passes false, so it always updates,
		// while true does nothing.
		if(!update){
		     getStatusManager().updateDynamicStatus();	
		}
	}
	
	public boolean isIsfMark(){
		return isIsfMark;
	}
	
	public void setIsfMark(boolean isfMark){
	    isIsfMark = isfMark;
	}
	
	/**
	 * 获得撤消管理器。
	 */
	public UndoManager getUndoManager(){
		// Needs the document, which dispose sets to null. A listener that is not an UndoManager
		// yields null, and each undo helper here then does nothing.
		IUndoListener undoManager = doc.getUndoListener();
        if(undoManager instanceof UndoManager){
            return (UndoManager) undoManager;
        }else{
            return null;
        }
	}
	public OStatusManager getStatusManager() {
	    return statusManager;
    }
	
	public OActionManager getActionManager() {
		// Recreated if missing, so after dispose this returns a new manager rather than null.
		if (actionManager == null) {
			actionManager = new OActionManager();
		}
		return (OActionManager) actionManager;
    }
	
	public void removeUndoableEditUpdate() {
        UndoManager undoManager = getUndoManager();
        if(undoManager!=null){
            if(undoManager instanceof OUndoManager){
            	
            }
        }
	}

	/**
	 * 触发更新命令名称列表。
	 * @param name
	 */
	public void fireUndoableEditUpdate(String name) {
		UndoManager undoManager = getUndoManager();
        if(undoManager!=null){
            undoManager.fireUndoActionName(name); 
        }
	}
	
	

	/**
	 * 触发更新命令。
	 * @param edit
	 * @param name
	 */
	@Deprecated
	public void fireUndoableEditUpdate(Edit edit,String name){
        UndoManager undoManager = getUndoManager();
        if(undoManager!=null){
            // A CompoundEdit passes through as is; any other edit is wrapped in a new one, so a
            // single edit becomes a one-entry compound.
            CompoundEdit compoundEdit = (edit instanceof CompoundEdit)?(CompoundEdit)edit:new CompoundEdit();
        	if(!(edit instanceof CompoundEdit)) compoundEdit.addEdit(edit);
            undoManager.fireUndoEdit(compoundEdit,name); 
        }
	}	
	
    public int getVScrollBarWidth() {
        return vScrollBarWidth;
    }
    public void setVScrollBarWidth(int scrollBarWidth) {
        vScrollBarWidth = scrollBarWidth;
    }
   
	private class ZoomAction implements b{
		private OWord edit;
        private boolean isUp;
        /**
         * 构造函数
         * @param edit OWord
         * @param isUp isUp
         */
		public ZoomAction(OWord edit, boolean isUp) {
			this.edit = edit;
			this.isUp = isUp;
		}
		/**
		 * 执行
		 *@param e 事件
		 */
		@Override
		public void actionPerformed(a e) {
			// Reacts only to events from the shared static timer, and drops its OWord reference
			// after reading the zoom.
			if(e.getSource()==timer){
			    float zoom = edit.getZoomHandler().getZoom();
			    edit = null;
			}
		}
		
	}
	/**
	 * 执行放大缩放
	 * @param flag boolean
	 */
	public void mouseWheelForZoom(boolean flag) {
        mouseWheelForZoom(this, flag);
	}	
	
    public void mouseWheelForZoom(OWord edit, boolean isUp) {


    }	
	   
	/**
     * 标记文档需要保存
     */
	public void mustSave() {
		// Sets the modified flag on the record passed to the constructor, which must not be null.
		this.sheet.setModified(true);
	}

}
