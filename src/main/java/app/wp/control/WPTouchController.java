package app.wp.control;

import android.os.Handler;
import android.os.Message;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.OverScroller;

import com.android.a.a.ac;
import com.android.a.a.d.n;
import com.syrotro.ui.cmcc.CopyPasteDialog;
import com.syrotro.ui.popwindow.CommentDialog;
import com.syrotro.ui.popwindow.CommentWindow;

import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.TouchListener;
import emo.editor.control.ViewController;
import app.table.state.TableCellEditor;
import emo.table.control.touch.TableTouchHandler;
import app.table.action.EditorControl;
import emo.doc.model.Document2;
import emo.i.i.layout.ViewBounds;
import emo.commonkit.ShapeUtils;
import emo.drawing.shape.ShapeObject;
import emo.interfacekit.table.FTControlUtil;
import emo.main.MainApp;
import emo.main.YozoApplication;
import emo.simpletext.control.CopyPasteMenu;
import emo.simpletext.control.MouseInfo;
import emo.simpletext.control.STWord;
import emo.simpletext.control.CaretControl;
import emo.simpletext.control.WordTouchHandler;
import emo.simpletext.table.TableHelper;
import emo.table.control.TableHandleController;
import emo.table.control.touch.TableTouchHandler;
import emo.table.view.TableViewFactory;
import emo.wp.control.touch.WPCaretMouseHandler;
import emo.wp.control.touch.WPMouseHandler;
import emo.wp.control.touch.WPSelectionMouseHandler;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.field.FieldHandler;
import emo.wp.funcs.wpshape.WPShapeMediator;
import emo.wp.funcs.wpshape.WPShapeMouseEvent;
import emo.wp.funcs.wpshape.WPShapeUtil;
import emo.wp.funcs.wpshape.WPShapeView;
import emo.wp.layout.NodeFactory;
import emo.wp.layout.ViewUtil;
import emo.wp.model.WpTextUtils;
import emo.wp.ruler.CommentRect;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import emo.wp.layout.PageView;

/**
 * Fields such as wordView, mouseInfo, handlers, lastEvent, pendingMode, tapCount and pointHitFlags
 * come from WordTouchHandler; this class drives them from its own gesture state.
 */
public class WPTouchController extends WordTouchHandler {

	/**
	 * Delay for message 2, counted from the down time of the current press rather than from when
	 * the message is posted.
	 */
	private final static int sLongPressTimeout = ViewConfiguration.getLongPressTimeout();
	/**
	 * Upper bound on the gap between lifting and pressing again in isDoubleTapGesture, and the
	 * delay before message 4 runs handleTapUp after a tap.
	 */
	private final static int sDoubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();

	/**
	 * Scratch point reused by getShapeHitResult to pass the zoomed location of the shape being
	 * edited; release sets it to null.
	 */
	private com.android.a.a.d.n tempPoint = new com.android.a.a.d.n.b();

	/**
	 * Created lazily by showCommentPopup or updateCommentWindow, and set back to null whenever it
	 * is dismissed through hideCommentWindow, closeCommentWindow or a tap outside every comment
	 * rectangle.
	 */
	private CommentWindow commentWindow = null;
	private boolean commentPending = false;
	/**
	 * Fling thresholds in pixels per second: the maximum caps computeCurrentVelocity on ACTION_UP,
	 * and a fling starts only when one axis exceeds the minimum.
	 */
	private int minFlingVelocity2, maxFlingVelocity2;
	/**
	 * Slops are kept squared so that distances can be compared as dx*dx+dy*dy without a square
	 * root; with a touch slop of 8 the bound is 64, so a move of (6,6) gives 72 and counts as a
	 * drag.
	 */
	private int doubleTapSlopSquared;
	private int touchSlopSquared;
	/**
	 * Fed every event in onTouch and cleared on ACTION_UP and ACTION_CANCEL, so each gesture
	 * measures its velocity from its own samples.
	 */
	private VelocityTracker velocityTracker2;
	/**
	 * Raw view coordinates: lastX and lastY mark the point of the last scroll step, while downRawX
	 * and downRawY mark the press and give the distance tested against the slop.
	 */
	private float lastX, downRawX;
	private float lastY, downRawY;
	/**
	 * Document-space press position recorded in handleTouchInput; the move branch there uses it to
	 * drop jitter of up to 1 pixel on selected shapes.
	 */
	private float downX2, downY2;
	/**
	 * Set when a move scrolled the view; on ACTION_UP it selects the fling path and leaves upEvent
	 * null, so the next press cannot pair with this gesture as a double tap.
	 */
	private boolean scrolling2;
	/**
	 * True while a tap waits for message 1 or for the delayed tap-up, or while a caret-handle
	 * press has not moved; any move past the slop clears it.
	 */
	private boolean pendingTap;
	private boolean selectionDragging;
	private boolean caretHandleDragging;
	/**
	 * Set when the long-press message fires; on ACTION_UP it makes an unselected edit view
	 * dispatch MENU_CLEAR.
	 */
	private boolean caretStartPending;

	/**
	 * True from the moment a second press is recognized until message 3 has been handled; moves
	 * are ignored in that window.
	 */
	private boolean doubleTapPending;
	/**
	 * Set to true in the constructor and never changed in this class, so every press schedules
	 * message 2.
	 */
	private boolean longPressEnabled;

	private MessageHandler handler;

	/**
	 * Selection handler shared by type 2 and by every type other than 10 in installMouseHandler;
	 * it is created once and then reused.
	 */
	private WPMouseHandler mouseHandler2;
	private WPMouseHandler secondaryMouseHandler;
	/**
	 * Separate selection handler instance that installMouseHandler keeps only for type 10.
	 */
	private WPMouseHandler typedMouseHandler;
	private WPMouseHandler fourthMouseHandler;
	private WPMouseHandler mouseHandler13;
	/** The index of the double-tapped item, -1 for none. */
	private int doubleTapIndex = -1;
	/** Whether the last tap was taken by a handler. */
	private boolean tapHandled;

	/**
	 * Last event handed to handleShapeTouch; it is passed as the earlier event to onScrollBegin.
	 */
	protected MotionEvent lastEvent2;
	/** 单击或长按后进入的选择状态 */
	private boolean selectStatus;
	/**
	 * Owned copy of the latest press, obtained on ACTION_DOWN and recycled on the next press or on
	 * cancel; the handler messages replay it after the touch has moved on.
	 */
	private MotionEvent downEvent;
	/**
	 * Owned copy of the latest release, or null after a scroll, a fling or a replayed tap;
	 * isDoubleTapGesture needs it to be non-null to recognize a second press.
	 */
	private MotionEvent upEvent;
	/**
	 * Lets the first move past the slop on a selected shape replay the press exactly once; it is
	 * reset on each ACTION_DOWN.
	 */
	private boolean firstTouch;
	/**
	 * Becomes true after that replay, so later moves in the same gesture drag the shape through
	 * onScrollFling.
	 */
	private boolean dragAllowed;
	/**
	 * True when the press landed on a table special icon while a table handle was active; later
	 * moves then go to onTableTouch.
	 */
	private boolean specialIconTouch;

	/**
	 * Created once in onCursorChanged and stored under "autoShapeMouse", which is the key
	 * getShapeMouse reads.
	 */
	protected WPShapeMouseEvent autoShapeMouseHandler;

	/**
	 * Lazily created by initMouseHandler or onTouchEnd; both return the same instance once it
	 * exists.
	 */
	protected TableTouchHandler tableMouseHandler;

	/**
	 * Receives each scroll step's delta from onTouch and the vertical fling velocity, with the
	 * sign negated as it is passed to the scroller.
	 */
	public interface ScrollListener {
		void onScrollDelta(float distanceX, float distanceY);

		void onFling(int velocityY);
	}

	private ScrollListener scrollListener;

	/**
	 * 消息：1 单击，2 长按，3 双击，4 单击抬起后的延迟处理
	 */
	private class MessageHandler extends Handler {

		MessageHandler() {
		}

		/**
		 * Messages reach this method only after the current touch event has returned, so the state
		 * fields describe the gesture as it stood when the delay ran out.
		 */
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

				// The press was held for 300 ms without a release or a scroll: the stored press is
				// replayed in document space, and selectStatus makes later moves extend a
				// selection instead of scrolling.
				case 1: {

					handleTouchInput(wordView, downEvent, offsetByScroll(downEvent));
					if(!wordView.isSelectObject()){
						// Application action 439 with MENU_CLEAR runs only when no object is
						// selected, matching the mouse path in onTouch.
						YozoApplication.getInstance().performActionFromApplication(439,new Object[]{1,CopyPasteMenu.MENU_CLEAR,null});
					}
					pendingTap = false;
					selectStatus = true;
					break;
				}
				// The double-tap timeout passed with no second press, so the tap is final and is
				// handled as a single tap.
				case 4:
					handleTapUp((View) wordView);
					break;
				// Long press: from here the gesture is no longer a tap, and the ACTION_UP branch
				// reads caretStartPending.
				case 2: {

					pendingTap = false;
					caretStartPending = true;
					break;
				}

				// Cancels every pending tap and long-press message so that only the double tap
				// acts, then replays the first press and release so that the caret lands before
				// handleDoubleTap selects the word.
				case 3: {
					handler.removeMessages(4);
					handler.removeMessages(1);
					handler.removeMessages(2);
					handleTouchInput(wordView, downEvent, offsetByScroll(downEvent));
					handleTouchInput(wordView, upEvent, offsetByScroll(upEvent));
					handleDoubleTap(upEvent);
					wordView.setDoubleClick(false);
					doubleTapPending = false;
					break;
				}

				// Only codes 1 to 4 are ever posted by this class, so any other code is treated as
				// a programming error.
				default:
					throw new RuntimeException("Unknown message " + msg);
			}
		}
	}

	public WPTouchController(STWord component) {
		super(component);


		// The Handler binds to the looper of the thread that runs this runnable, which is the
		// view's thread; onTouch dereferences handler, so it relies on this runnable having run
		// first.
		component.post(new Runnable() {
			@Override
			public void run() {
				handler = new MessageHandler();
			}
		});
		final ViewConfiguration configuration = ViewConfiguration.get(component.getContext());
		// These read the same ViewConfiguration values as configuration below, scaled for the
		// screen density.
		minFlingVelocity2 = ViewConfiguration.get(component.getContext()).getScaledMinimumFlingVelocity();
		maxFlingVelocity2 = ViewConfiguration.get(component.getContext()).getScaledMaximumFlingVelocity();
		final int doubleTapSlop = configuration.getScaledDoubleTapSlop();
		final int touchSlop = configuration.getScaledTouchSlop();
		this.doubleTapSlopSquared = doubleTapSlop * doubleTapSlop;
		this.touchSlopSquared = touchSlop * touchSlop;
		// The tracker is obtained here; onTouch obtains a new one if it is ever null.
		velocityTracker2 = VelocityTracker.obtain();
		longPressEnabled = true;
	}

	/**
	 * 查找具有指定范围的批注
	 */
	private ShapeObject findCommentAt(long start, long end, List<ShapeObject> comments) {
		// Comments are matched by exact start and end document positions, taken from the start and
		// end position handles; the first match wins, and null comes back when nothing matches.
		if (comments != null && comments.size() > 0) {
			for (ShapeObject tempShape : comments) {
				long startPos = wordView.getDocument().getPosition(tempShape.getStartPosition());
				long endPos = wordView.getDocument().getPosition(tempShape.getEndPosition());
				if (start == startPos && end == endPos) {
					return tempShape;
				}
			}
		}
		return null;
	}

	/**
	 * 双击检测
	 */
	private boolean isDoubleTapGesture(MotionEvent event, MotionEvent downedEvent, MotionEvent upEvent) {

		// A null release means there was no earlier tap, or the last gesture scrolled, so nothing
		// can pair with this press.
		if (upEvent == null) {
			return false;
		}
		// onTouch passes (previous press, previous release, new press), so duration is the gap
		// between lifting and pressing again; a release at 1000 ms and a press at 1150 ms give
		// 150, which is accepted if it is within the timeout, while gaps under 40 ms are rejected.
		long duration = upEvent.getEventTime() - downedEvent.getEventTime();
		if (duration <= sDoubleTapTimeout && duration >= 40L) {

			// The distance is measured between the two presses; with a double-tap slop of 100 the
			// bound is 10000, so offsets of (60,70) give 8500 and count as a double tap.
			int deltaX = (int) event.getX() - (int) upEvent.getX();
			int deltaY = (int) event.getY() - (int) upEvent.getY();
			return (deltaX * deltaX + deltaY * deltaY < doubleTapSlopSquared);
		}
		return false;
	}



	/**
	 * 处理单击抬起
	 */
	private boolean handleTapUp(View view) {
		// A tap that opens a comment popup stops here; the long-press message then stays
		// scheduled, but it only sets flags.
		if(handleCommentTap(view,lastEvent)){
			return true;
		}
		handler.removeMessages(2);
		// Action 441 is sent with false here and with true from scrollBy, only in the read-only
		// view after the file has finished loading.
		if(MainApp.getInstance().isReadOnlyViewMode() && MainApp.getInstance().isReadfileEnd()){
			YozoApplication.getInstance().performActionFromApplication(441, false);
		}
		if(downEvent != null){
			// lastEvent is already in document coordinates, so the offset is the character under
			// the finger; a non-negative goto target from the field handler consumes the tap
			// before any caret is placed.
			long offset = wordView.getUI().viewToModel(lastEvent.getX(), lastEvent.getY(),
					new boolean[]{true, false}, false);
			FieldHandler fieldHandler = (FieldHandler)wordView.getDocument().getHandler(4);
            if(fieldHandler.getGotoAim(offset) >= 0){
                return true;
            }
		}
		// The tap is replayed only if it is still pending; a scroll or the single-tap message
		// would already have cleared it.
		if (pendingTap) {
			pendingTap = false;
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
			}
			// App type 1 shows the caret and hides the selection highlighter, while every other
			// type hides the caret before the replay places it.
			if(MainApp.getInstance().getActiveMediator().getAppType() != 1){
				wordView.getCaret().setCaretVisible(false);
			} else {
				wordView.getCaret().setCaretVisible(true);
				if (wordView.getHighlighter() != null) {
					wordView.getHighlighter().hide();
				}
			}
			{

				if(upEvent == null)
					return true;
				// Replaying the press and then the release through handleTouchInput runs
				// onPressDown and then onTouchDown, which is the path a plain tap takes.
				handleTouchInput(view, downEvent, offsetByScroll(downEvent));
				handleTouchInput(view, upEvent, offsetByScroll(upEvent));
				if (upEvent != null) {
					// Clearing upEvent after the replay means a later press cannot pair with this
					// finished tap as a double tap.
					upEvent.recycle();
					upEvent = null;
				}
			}
		}
		return true;
	}

	/**
	 * 批注显示
	 */
	private boolean showCommentPopup(View view, List<ShapeObject> comments, ShapeObject currShape) {
		// Action 668 is sent and the soft keyboard hidden before the popup appears.
		YozoApplication.getInstance().performActionFromApplication(668, null);
		wordView.hideSoftInput();
		// The first call builds the window with the comment list and shows it at currShape; later
		// calls keep the same window and only refresh its list.
		if (commentWindow == null) {
			commentWindow = new CommentWindow(wordView.getContext(), (EWord)wordView,comments);
			return commentWindow.showCommentWindow(view, currShape);
		} else {
			return commentWindow.updateList(view, comments, currShape);
		}
	}

	private static boolean isAutoShapeSupported(STWord component) {
		return FUtilities.isSupportAS(component.getComponentType());
	}

	private void scrollBy(float deltaX, float deltaY) {
		// Each axis is clamped so that the scroll position stays within [0, range]; with scrollY
		// 950, a range of 1000 and deltaY 80, deltaY becomes 50.
		if (wordView.getScrollY() + deltaY > wordView.getScrollYRange()) {
			deltaY = wordView.getScrollYRange() - wordView.getScrollY();
		}
		if (wordView.getScrollY() + deltaY < 0) {
			deltaY = -wordView.getScrollY();
		}
		if (wordView.getScrollX() + deltaX > wordView.getScrollXRange()) {
			deltaX = wordView.getScrollXRange() - wordView.getScrollX();
		}
		if (wordView.getScrollX() + deltaX < 0) {
			deltaX = -wordView.getScrollX();
		}
		// The cast drops fractional pixels, so very small steps do not scroll; lastX and lastY
		// still advance, so those fractions are not carried to the next step.
		wordView.onScrollBy((int) deltaX, (int) deltaY);
		// The refresh is scheduled rather than drawn at once, and any open comment window is
		// closed because its anchor has moved.
		wordView.getViewState().getMVInfo().scheduleRefresh(true);
		if(MainApp.getInstance().isReadOnlyViewMode() && MainApp.getInstance().isReadfileEnd()){
			YozoApplication.getInstance().performActionFromApplication(441, true);
		}
		hideCommentWindow();
	}

	private void selectAtPoint(float x, float y) {
		// View coordinates become document coordinates by adding the scroll offset.
		float docX = wordView.getScrollX() + x;
		float docY = wordView.getScrollY() + y;
		final EditorControl caret = wordView.getCaret();
		// The probe point is moved up by the caret's handle offset before being mapped to a text
		// offset.
		float docY2 = docY - ((CaretControl)caret).getHandleOffset();
		emo.wp.layout.PageView pageView = (emo.wp.layout.PageView) ViewUtil.findPageForOffset(wordView,caret.getDot());
		// Right edge of the text: the word width minus the page's right margin (or minus 2 with no
		// page), times the zoom; with width 600, margin 50 and zoom 2 the edge is 1100, and a docX
		// of 1100 or more sets the flag to false.
		float right = wordView.getWordWidth();
		if (pageView != null) {
			right -= pageView.getRightMargin();
		} else {
			right -= 2f;
		}
		right *= wordView.getZoom();
		if (docX >= right) {
			pointHitFlags[0] = false;
		} else {
			pointHitFlags[0] = true;
		}
		caret.setCaret(wordView.getUI().viewToModel(docX, docY2, pointHitFlags, false), pointHitFlags[0]);
		caret.setCaretVisible(true);
	}

	/** 处理批注区域的点击 */
	private boolean handleCommentTap(View view,MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
        float scale = wordView.getZoom();

		STWord component = wordView;
		// The page is looked up from the raw y, and the page size is scaled by the zoom to compare
		// it with view pixels.
		int index = component.getPageIndex((int)y);

		int height = (int) (wordView.getPageByIndexHeight((int)y)*wordView.getZoom());
		int width = (int) (wordView .getPageByIndexWidth((int)y)*wordView.getZoom());
		int realW = wordView.getWidth();// 获取控件自身的宽度
		int delta = 0;
		// Pages narrower than the view by more than 10 px are centered, so the left gap is removed
		// from x; a view 1080 wide with a page 800 wide gives a delta of 140.
		if ((realW - width) > 10) {
			delta = realW / 2 - width / 2;
			x = x - delta ;
		}
        // y is brought into page space by removing the index−1 pages and gaps above it; with index
        // 3, height 1000, a gap of 10 and zoom 1, y drops by 2020.
        y = y - height * (index - 1) - wordView.getViewPageSpace() * wordView.getZoom() * (index - 1);
		// The cache is keyed by the page index as a string, and the loop leaves region as the
		// first cached rectangle containing the point, or null.
		Map<String, List<CommentRect>> map = ((EWord) wordView).getCommentCacheMap();
		CommentRect region = null;
		if(map != null){
			List<CommentRect> list = map.get(String.valueOf(index));
			if(list != null){
				Iterator<CommentRect> it = list.iterator();
				while (it.hasNext()) {
					region = it.next();
					if (region.getRect().contains((int) x, (int) y)) {
						break;
					} else {
						region = null;
					}
				}
			}
		}

		if (region != null) {
			//点击的是当前批注区域时关闭批注栏
			if(((EWord) wordView).getCommentRect()!=null && ((EWord) wordView).getCommentRect().getComment() != null){
				ShapeObject rectShapeTemp = ((EWord) wordView).getCommentRect().getComment();
				long start = -1;
				long end = -1;
				if (rectShapeTemp != null) {
					start =  wordView.getDocument().getPosition(rectShapeTemp.getStartPosition());
					end = wordView.getDocument().getPosition(rectShapeTemp.getEndPosition());
				}
				boolean point=region.containsPosition(start, end,wordView.getDocument());
				if(point){
					if(commentWindow!=null && commentWindow.isShowing()){
						commentWindow.dismiss();
						return false;
					}
				}
			}
			ShapeObject currShape = region.getComment();
			int type = currShape.getContentType();
			// Only content type 23 opens the popup; a rectangle holding any other type falls
			// through to false.
			if (type == 23) {
				wordView.hideSoftInput();
				List<ShapeObject> comments = ((EWord)wordView).getCommentListData(-1,-1);
				((EWord)wordView).setCommentRect(region);
				return showCommentPopup(view, comments, currShape);
			}
		} else {
			// 点击其他区域隐藏批注
			if(commentWindow != null){
				commentWindow.dismiss();
				commentWindow = null;
			}
		}
		return false;
	}
	/** 当前选中的对象不交给鼠标处理器时返回true */
	private boolean shouldIgnoreTouch(MotionEvent event) {
		// For shape components with a current object outside text editing, the touch skips the
		// text mouse handler unless the object has layout type 6 and is neither type 1 nor type
		// 21.
		if (ControlUtil.isShapeType(wordView.getComponentType())) {
			EditableObject obj = ControlUtil.getCurrentEditObject(wordView);

			if (obj != null && !wordView.getMediator().getView().isEditing()) {
				return obj.getLayoutType() != 6 || obj.getType() == 1 || obj.getType() == 21;
			}
		}
		return false;
	}

	/** 判断是否点击在表格或表格图标上 */
	private boolean isOnFTControl(MotionEvent event) {
		// A hit on the shape mouse anchor always wins over the table, and link-insertion mode also
		// rules the table out.
		if (getShapeMouse() != null
				&& ((WPShapeMouseEvent) getShapeMouse()).isInAnchor(new com.android.a.a.ac((int) event.getX(), (int) event.getY()), wordView)) {
			return false;
		}

		if (ControlUtil.isShapeType(wordView.getComponentType())) {
			boolean needInsertHyper = wordView.getMediator().getView().isNeedInsertLink();
			if (needInsertHyper) {
				return false;
			}
		}

		// The special icons count as table hits before the general hit test, which works on the
		// point converted by the zoom.
		if (FTControlUtil.isInSepcialIcon(wordView, event.getX(), event.getY())) {
			return true;
		}

		if (FTControlUtil.isInSepcialIconLeftRight(wordView, event.getX(), event.getY())) {
			return true;
		}
		TableCellEditor ftState = wordView.getFTState();
		FTControlUtil.convertPoint(event.getX(), event.getY(), ftState.getPoint(), wordView.getZoom());
		return TableViewFactory.getHitType(wordView, ftState.getPoint()) != -1;
	}

	private boolean acceptsTouch(MotionEvent event) {
		// Accepts every event, so onTableTouch forwards every move it reaches to the table
		// handler.
		return true;
	}

	private MotionEvent offsetByScroll(MotionEvent event) {
		// Builds a new event with the same times, action and metadata but coordinates shifted by
		// the scroll offset; with scrollY 500 a y of 120 becomes 620.
		float x = event.getX() + wordView.getScrollX();
		float y = event.getY() + wordView.getScrollY();
		return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getPointerCount(), x, y, event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
	}

	private MotionEvent offsetByHighlighter(MotionEvent event) {
		float x = event.getX();
		// Moves the point up by the bottom of the start-handle bounds, so that dragging the
		// selection handle tracks the text rather than the finger.
		float y = event.getY() - ((SelectionHighlighter)wordView.getHighlighter()).getStartHandleBounds().bottom;
		return MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getPointerCount(), x, y, event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags());
	}

	/**
	 * 双击选词
	 */
	private boolean handleDoubleTap(MotionEvent event) {

		// The double-click flag is set and the caret hidden before the early exits, so a rejected
		// double tap still leaves that state and a doubleTapIndex of -1.
		hideCommentWindow();
		wordView.setDoubleClick(true);
		setSelectMode(false);
		((EWord)wordView).setIsFindSearch(false);
		wordView.getCaret().setCaretVisible(false);
		doubleTapIndex = -1;

		if (wordView.isInkMark()||wordView.isWriteFlag()) {
			return true;
		}

		if(!ProtectionUtil.canEditWord(wordView)){
			return true;
		}

		// Normal view, read-only views, non-editable shape text and the shape document modes 336
		// and 338 consume the double tap without selecting anything.
		if (wordView.isNormalView() || (!wordView.isEditable() && ControlUtil.isShapeType(wordView.getComponentType()))
				|| MainApp.getInstance().isReadOnlyView()
				|| (ControlUtil.isShapeType(wordView.getComponentType()) && wordView.getWordProcessor() != null && (wordView.getWordProcessor().getDocCurrentMode() == 336 || wordView.getWordProcessor().getDocCurrentMode() == 338))) {
			return true;
		}
		/** 双击 */
		event = offsetByScroll(event);

		boolean isGraphicText = ControlUtil.isShapeType(wordView.getComponentType());
		int mode = ProtectionUtil.getProtectMode(wordView.getDocument());

		// Protection mode 3 skips selection entirely, but lastTapTime is still updated.
		if (mode != 3) {
			// In shapes and in component type 12 the shape mouse sees the double tap first, and a
			// repaint is posted when it takes it.
			if (isGraphicText || wordView.getComponentType() == 12) {
				WPShapeMediator mediator = (WPShapeMediator) wordView.getMediator();
				mediator.setViewLocation(wordView,event);
				TouchListener mouseEvent = wordView.getMouseManager().getShapeMouse();
				if (!wordView.isNormalView() && mouseEvent.onDoubleTap(event)) {
					wordView.postInvalidate();
				}
			}
			// The word is selected only when the area check in onTouchNotHandled and the table
			// handler both decline the point.
			if (!onTouchNotHandled(wordView,event)
					&& (onTouchEnd() == null || !onTouchEnd().handleTouch(event))) {
				wordView.selectText(event.getX(), event.getY());
			}
		}
		lastTapTime = event.getEventTime();
		return true;
	}

	/**
	 * 关闭正在显示的批注栏
	 */
	private void hideCommentWindow() {
		if(commentWindow != null && commentWindow.isShowing()){
			commentWindow.dismiss();
			commentWindow = null;
		}
	}

	/** 注册表格鼠标处理器 */
	@Override
	public void initMouseHandler(byte appType) {
		// appType is not read: one table handler is shared, created on the first call and
		// registered again on later calls.
		if (tableMouseHandler == null) {
			tableMouseHandler = new TableTouchHandler(this.wordView);
		}
		this.handlers.put("freeTableMouse", tableMouseHandler);
		this.freeTableMouse = tableMouseHandler; // getFreeTableMouse hands on this handler instead of making another
	}

	/** 弹出批注对话框 */
	public void showCommentDialog(long startPos, long endPos, String content, String time, int type) {
		// Without a main app instance no dialog is shown and nothing else happens.
		MainApp ma = (MainApp) YozoApplication.getInstance().getMainApp();
		if (ma != null) {
			new CommentDialog(ma.getActivity(), wordView,startPos,endPos, content, time, type).show();
		}
	}

	/**
	 * 显示指定范围的批注，不存在时弹出批注对话框
	 */
	public void showCommentAt(long start, long end, boolean showComment) {
		// Passing -1,-1 asks for the full comment list; if no comment matches the range exactly,
		// the comment dialog opens for that range with the showComment flag.
		List<ShapeObject> comments = ((EWord)wordView).getCommentListData(-1,-1);
		ShapeObject comment = findCommentAt(start, end, comments);
		if (comment != null) {
			showCommentPopup(wordView, comments, comment);
		} else {
			MainApp ma = (MainApp) YozoApplication.getInstance().getMainApp();
			if (ma != null) {
				new CommentDialog(ma.getActivity(), wordView,start,end, showComment).show();
			}
		}
	}

	/** 更新批注栏 */
	public void updateCommentWindow(boolean packComment, long startPos, long endPos) {

		// A collapsed range or -1 updates the window without a range, a real range is passed on,
		// and either way a window that is missing or hidden is rebuilt from the full list and
		// shown.
		if (!packComment) {
			if (startPos == endPos || startPos == -1) {
				if (commentWindow == null || !commentWindow.isShowing()) {
					List<ShapeObject> comments = ((EWord)wordView).getCommentListData(-1,-1);
					commentWindow = new CommentWindow(wordView.getContext(), (EWord)wordView, comments);
					commentWindow.updateComment(packComment, startPos, endPos);
					commentWindow.showCommentWindow(wordView);
				} else {
					commentWindow.updateComment(packComment);
				}
			} else {
				if (commentWindow == null || !commentWindow.isShowing()) {
					List<ShapeObject> comments = ((EWord)wordView).getCommentListData(-1,-1);
					commentWindow = new CommentWindow(wordView.getContext(), (EWord)wordView, comments);
					commentWindow.updateComment(packComment, startPos, endPos);
					commentWindow.showCommentWindow(wordView);
				} else {
					commentWindow.updateComment(packComment, startPos, endPos);
				}
			}
		} else {
			// With packComment set, only a window that is already showing is updated, and no
			// window is ever created.
			if (commentWindow != null && commentWindow.isShowing()) {
				commentWindow.updateComment(packComment);
			}
		}
		// Action 2 is sent with true after every call, whichever branch ran.
		YozoApplication.getInstance().performActionFromApplication(2, true);
	}

	@Override
	protected boolean consumePendingScroll() {
		// A one-shot flag: the first touch after it is set clears it, resets the pending mode and
		// makes onTouchDown return without doing anything else.
		if (pendingScrollCheck) {
			pendingScrollCheck = false;
			resetPendingMode();
			return true;
		}
		return false;
	}

	@Override
	protected boolean onPointerDown(MotionEvent event) {
		// isTouchAllowed returns true in this class, so this branch only runs in a subclass that
		// overrides it; a -2 hit is consumed, a shape hit forwards a move, and a miss reaches the
		// hook.
		if (!isTouchAllowed(event)) {
			if (getShapeHitResult(event) == -2) {
				return true;
			} else if (getShapeHitResult(event) >= 0) {
				if (getShapeMouse() != null && !WPLayoutControl.isFlagEnabled()) {
					forwardMouseMove(event);
					return true;
				} else {
					return false;
				}
			}
			onLongPressHook(event);
		}
		return false;
	}

	@Override
	protected boolean onScrollFling(MotionEvent mouseEvent, MotionEvent touchEvent) {
		// -2 is consumed, a miss leaves the move to the text path, and a shape hit drags the shape
		// unless the point is on a table special icon or the table state is ready.
		if (getShapeHitResult(touchEvent) == -2) {
			return true;
		}
		if (getShapeHitResult(touchEvent) < 0) {
			return false;
		}
		if (!FTControlUtil.isInSepcialIcon(wordView, touchEvent.getX(), touchEvent.getY()) && !wordView.getFTState().isReady() && getShapeMouse() != null) {
			if (!canHandleMode((byte) 3)) {
				return false;
			}

			((WPShapeMouseEvent) getShapeMouse()).mouseDragged(mouseEvent, touchEvent);
			return true;
		} else {
			return false;
		}
	}

	protected boolean onShapeEvent(MotionEvent event, EditableObject obj, STWord component) {
		// The default returns true, so handleShapeTouch deselects the current object whenever a
		// different shape lies under the finger.
		return true;
	}

	protected boolean handleShapeTouch(MotionEvent event, WPShapeMouseEvent shapeMouse, int mouseType) {
		// Hit results follow getShapeHitResult: -2 consumes the event, a value of 0 or more is a
		// shape, and negative values are text.
		if (mouseType == -2) {
			return true;
		} else if (mouseType >= 0) {
			if ((MainApp.getInstance().getShapeMode() & 4) != 0) {
				((WPCaretControl) wordView.getCaret()).refreshCaret();
			}
			lastEvent2 = event;
			// Only fewer than two taps press the shape; the pending mode becomes 3 only if no
			// other mode is pending, and tapCount goes back to 0.
			if (tapCount < 2 && shapeMouse != null) {
				setPendingMode((byte) 3);
				shapeMouse.mousePressed(event);
				if(null != getMouseInfo()){
					getMouseInfo().setMode((byte) 0);
				}
				tapCount = 0;
				return true;
			}
		} else if (!onScrollBegin(event, lastEvent2)) {
			lastEvent2 = event;
			EditorController mediator = wordView.getMediator();
			ViewController view = mediator.getView();
			Document2 doc = wordView.getDocument();
			long pos = TableHelper.getSelectionOffset(wordView);
			// The paragraph around the selection offset decides whether shape handling is needed,
			// through FUtilities.hasAutoshape.
			long start = AttrApplier.getParagraphStart(doc, pos);
			long end = AttrApplier.getParagraphEnd(doc, pos);
			if (ControlUtil.isShapeType(wordView.getComponentType()) && FUtilities.hasAutoshape(doc, start, end)) {
				EditableObject[] objs = null;
				EditableObject obj = null;
				if (view.isEditing()) {
					objs = new EditableObject[1];
					objs[0] = view.getEditObject();
				} else {
					objs = ShapeUtils.filterSelectable(mediator.getSelectedObjectsAndComment(0));
				}
				if (objs != null && objs.length > 0) {
					obj = WPShapeUtil.getSolidObjectByPoint(wordView, wordView.getMousePoint()); // choice: getSolidObjectByPoint is the shape under the point (ParagraphView shape columns hit test)
					// A different object under the point deselects everything and refreshes the
					// caret; the same object is reactivated only while the view is editing.
					if (!ControlUtil.isSameObject(obj, objs[0])) {
						if (onShapeEvent(event, objs[0], wordView)) {
							wordView.getMediator().deSelectAll();
							((WPCaretControl) wordView.getCaret()).refreshCaret();
							if (shapeMouse != null) {
								shapeMouse.clearCurrentObject();
							}
						}
					} else {
						objs = ShapeUtils.filterSelectable(mediator.getSelectedObjectsAndComment(0));
						EditableObject old = null;
						if (objs != null && objs.length > 0) {
							// The scan runs from the end of the list and takes the last selected
							// object that is not type 21.
							for (int i = objs.length - 1; i >= 0; i--) {
								if (objs[i].getType() != 21) {
									old = objs[i];
									break;
								}
							}
						}

						if (view.isEditing() && old != null && WPShapeUtil.isObjectInEditor(old)) {
							// Mouse states 22 and 23 keep the current activation, so no active
							// object is swapped during them.
							if (mouseInfo.getState().getType() != 22 && mouseInfo.getState().getType() != 23) {
								obj.setActive(true);
								old.setActive(false);
								((WPCaretControl) wordView.getCaret()).refreshCaret();
								mediator.synchronizeState(new EditableObject[] { obj });
							}
						} else if (view.isEditing()) {
							obj.setActive(true);
							mediator.synchronizeState(obj);
						}
					}
				} else {
					// With nothing selected, a press inside a text box collapses the selection at
					// the mouse offset.
					long originPos = wordView.getMouseManager().getMouseInfo().getState().getMouseOffset(false);
					ShapeObject textbox = WPShapeUtil.getTextBoxByOffset(wordView, originPos); // choice: the text box is the ShapeObject WPShapeUtil finds (only its presence is read)
					if (textbox != null) {
						ControlUtil.setSelection(wordView, originPos, originPos, false);
					}
				}
			} else if (wordView.getComponentType() == 12) {
				// Component type 12 clears all selection on a text press, passing true to
				// deSelectAll.
				mediator.deSelectAll(true);
			}
		}
		return false;
	}

	@Override
	public boolean onTouchDown(android.view.View v, MotionEvent event) {
		// handleTouchInput calls this on ACTION_UP, so it finishes a tap: each early exit below
		// leaves the event to a more specific handler or ignores it.
		this.mouseInfo.setCaretPoint(new com.android.a.a.ac((int)event.getX(), (int)event.getY()));
		this.mouseInfo.setMoved(false);
		if (ControlUtil.isTextType(wordView.getComponentType()) && AttrApplier.isPending()) {
			return false;
		}
		onPreTouch(event);

		if (consumePendingScroll())
			return false;

		// After a drag, only a drag that saw a move (pendingDrag) is completed, through
		// updateMouseState; the event is never passed further.
		if(this.dragging){
			if(this.pendingDrag){
				this.dragging = false;
				this.pendingDrag = false;
				this.updateMouseState(v, event);
			}
			return false;
		}


		if (!wordView.isEnabled()) {
			return false;
		}
		if (AttrApplier.isHandled(wordView)) {
			onTouchEnd().handleTouchStart(v, event);
			return false;
		}
		getMouseInfo().getState().setDragging(false);
		if (ProtectionUtil.getProtectMode(wordView.getDocument()) == 3) {
			return false;
		} else if (!wordView.isNormalView() && offsetEventByScroll(event)) {
			return false;
		} else if (onTouchUpEvent(v, event)) {
			return true;
		} else {
			// The text mouse handler gets the tap only when the mode check passes and the current
			// object does not exclude it, and pending mode 1 is then cleared.
			if (canHandleMode((byte) 1) && !shouldIgnoreTouch(event)) {
				getMouseHandler().onTouchDown(v, event);
				clearPendingMode((byte) 1);
			}
			resetPendingMode();
			this.mouseInfo.setTouching(false);
			// The touch flag is set false and then true; the order is kept as it stands.
			this.mouseInfo.setTouching(true);
			this.mouseInfo.setLongPress(false);
			return false;
		}
	}

	@Override
	public boolean onTouchMove(View v, MotionEvent downedEvent, MotionEvent moveEvent) {
		// Moves set pendingDrag so that the next onTouchDown knows a drag has moved and must be
		// completed.
		boolean isGraphicText = ControlUtil.isShapeType(wordView.getComponentType());
		this.mouseInfo.setCaretPoint(new com.android.a.a.ac((int) moveEvent.getX(), (int) moveEvent.getY()));
		if (ControlUtil.isTextType(wordView.getComponentType()) && AttrApplier.isPending()) {
			return false;
		}
		this.pendingDrag = true;
		if (this.dragging) {
			return false;
		}
		if (!wordView.isEnabled()) {
			return false;
		}
		if (AttrApplier.isHandled(wordView)) {
			onTouchEnd().handleTouchMove(v, moveEvent);
			return true;
		}
		getMouseInfo().getState().setDragging(true);
		if (ProtectionUtil.getProtectMode(wordView.getDocument()) == 3) {
			return true;
		} else if (!wordView.isNormalView() && (!wordView.isSelect() || !isGraphicText)
				&& onScrollFling(downedEvent, moveEvent)) {
			return true;
		} else if (onTableTouch(v, moveEvent)) {
			return true;
		} else if (shouldIgnoreTouch(moveEvent)) {
			return false;
		} else {
			// Text drags reach the mouse handler only after the attribute, protection, shape,
			// table and ignore checks above have declined them.
			getMouseHandler().onMouseDrag(moveEvent);
			return true;
		}
	}

	@Override
	public TableTouchHandler getTableListener() {
		return onTouchEnd();
	}

	/** 按类型注册文字鼠标处理器 */
	@Override
	public void installMouseHandler(byte type) {
		WPMouseHandler mouseHandler;
		// One handler is kept under the "mouseHandler" key, and the put at the end decides which;
		// each instance is created once and then reused.
		if (type == 2) {
			if (mouseHandler2 == null) {
				mouseHandler2 = new WPSelectionMouseHandler(wordView);
			}
			mouseHandler = mouseHandler2;
		} else if (type == 10) {
			if (typedMouseHandler == null) {
				typedMouseHandler = new WPSelectionMouseHandler(wordView);
			}
			mouseHandler = typedMouseHandler;
		} else {
			if (type == 13) {
				if (mouseHandler13 == null) {
					mouseHandler13 = new WPCaretMouseHandler(wordView);
				}
				this.handlers.put("mouseHandler", mouseHandler13);
			}
			if (mouseHandler2 == null) {
				mouseHandler2 = new WPSelectionMouseHandler(wordView);
			}
			mouseHandler = mouseHandler2;
		}
		this.handlers.put("mouseHandler", mouseHandler);
	}

	@Override
	public boolean onScrollBegin(MotionEvent downedEvent, MotionEvent moveEvent) {
		// Always false, which is what makes handleShapeTouch run its text branch.
		return false;
	}

	@Override
	public boolean onTouchUpEvent(View v, MotionEvent event) {
		// A busy mouse state blocks table handling except in app type 1.
		if (wordView.getFTState().isTextEditing()) {
			wordView.getCaret().setCaretVisible(false);
		}
		if (MainApp.getInstance().getAppType() != 1) {
			if (this.getMouseInfo().isBusy()) {
				return false;
			}
		}
		// An active table selection or table text editing sends the touch to the table handler and
		// consumes it; the result of canEditWord is not used.
		if (wordView.getFTState().isSelectionActive() || wordView.getFTState().isTextEditing()) {
			onTouchEnd().handleTouchStart(v, event);
			if (wordView.getWordInfo().getCount() > 0) {
				ProtectionUtil.canEditWord(wordView);
			}
			return true;
		}
		return false;
	}

	/** 按动作分发按下、抬起和移动 */
	@Override
	public boolean handleTouchInput(View v, MotionEvent event, MotionEvent docEvent) {
		// The signing view consumes every event untouched.
		if (MainApp.getInstance().isSignView()) {
			return true;
		}
		// editBreak runs on every touch so that undo grouping does not merge edits across taps.
		if (wordView.getUndoManager() != null) {
			wordView.getUndoManager().editBreak();
		}
		boolean isGraphicText = ControlUtil.isShapeType(wordView.getComponentType());
		boolean selectObject = wordView.isSelectObject();
		int action = docEvent.getAction();
		// The press offset and the document-space press point are recorded before onPressDown, and
		// the copy/paste dialog is closed unless an object is selected.
		if (action == MotionEvent.ACTION_DOWN) {
			getMouseInfo().getState().updateLastOffset(new com.android.a.a.ac((int) docEvent.getX(), (int) docEvent.getY()), false);
			if (!selectObject) {
				CopyPasteDialog.closeCopyPasteInstance();
			}
			downX2 = docEvent.getX();
			downY2 = docEvent.getY();
			onPressDown(v, docEvent);
			wordView.setDoubleClick(false);
		} else if (action == MotionEvent.ACTION_UP) {
			if (isGraphicText && selectObject && !isSuppressed() && !wordView.getMediator().getView().isEditing()) {
				wordView.hideSoftInput();
			}
			// A hyperlink under the finger is dispatched as mouse event 12; otherwise a visible
			// text selection away from the table handles and toolbar brings up the selection menu.
			if (wordView.getActionManager().openWpHyperlink(wordView, docEvent)) {
				wordView.getMouseManager().dispatchMouseEvent(docEvent, 12);
			} else if (!wordView.isInkMark() && !selectObject && wordView.isSelect()
					&& !wordView.getFTState().hitTestRowHandle(docEvent.getX() / wordView.getZoom(), docEvent.getY() / wordView.getZoom())
					&& !wordView.getFTState().hitTestColumnHandle(docEvent.getX() / wordView.getZoom(), docEvent.getY() / wordView.getZoom())
					&& !FTControlUtil.pupopToolBar(wordView, null, wordView.getFTState(), true) && wordView.getFTState() != null
					&& !wordView.getFTState().isHandleDragging()) {
				wordView.getMouseManager().dispatchMouseEvent(docEvent, CopyPasteMenu.MENU_SELECT);
			}
			// With an object selected, the shape release gets the first chance and consumes the
			// event if it takes it.
			if (selectObject) {
				onPreTouch(docEvent); // choice: the pre-touch hook, as before onTouchDown
				if (onTouchUp(v, docEvent)) {
					return true;
				}
			}
			boolean handled = onTouchDown(v, docEvent);
			// The soft keyboard opens only when nothing is selected, the view is writable and the
			// offset is not in a locked range.
			if (!wordView.isSelectObject() && !wordView.isSelect() && !wordView.isOnlyRead()) {
				long offset = wordView.getUI().viewToModel(docEvent.getX(), docEvent.getY(), new boolean[]{true, false}, false);
				if (!ControlUtil.isRangeLocked(wordView, offset, offset)) {
					wordView.showSoftInput();
				}
			}
			tapHandled = false;
			MainApp instance = MainApp.getInstance();
			// Action 439 with MENU_CLEAR is skipped when an object is selected outside editing or
			// the app is not in edit view.
			if (instance != null && (!instance.getActiveMediator().getView().isEditing()
					&& instance.getActiveMediator().getSelectedObjects() != null || !instance.isEditView())) {
				return handled;
			}
			YozoApplication.getInstance().performActionFromApplication(439, new Object[]{1, CopyPasteMenu.MENU_CLEAR, null});
			return handled;
		} else if (action == MotionEvent.ACTION_MOVE) {
			// In shape text the magnifier follows the raw coordinates; without a selection the
			// move only repositions the magnifier.
			if (wordView.isMagnifier() && isGraphicText) {
				if (!wordView.isSelect()) {
					onPressDown(v, docEvent);
				}
				MagnifierHelper.getInstance(wordView).setPosition((int) event.getX(), (int) event.getY());
				if (!wordView.isSelect()) {
					return true;
				}
			}
			int editMode = wordView.getFTState().getEditMode();
			// Table text editing and edit modes 22 and 23 send moves to the table handler instead
			// of text selection.
			if (wordView.getFTState().isTextEditing() || editMode == 23 || editMode == 22) {
				return onTableTouch(v, docEvent);
			}
			// For a selected shape the move is forwarded only after layout has passed the object
			// and the finger has moved more than 1 px on some axis (or more than one pointer is
			// down); a move of (0.8,0.8) is dropped, while (1.5,0) is forwarded.
			if ((wordView.isSelect() || wordView.isSelectStatus() || wordView.isWriteFlag() || selectObject || wordView.isInkMark()
					|| ((EWord) wordView).getMarkRubberMode() || !isGraphicText || ControlUtil.isBoxOffset(wordView.getCaret().getDot()))
					&& (!selectObject || !isGraphicText
					|| (wordView.isOffFinishLayout() || wordView.getLayoutEndOffset() > wordView.getSelectObjectOffset())
					&& (docEvent.getPointerCount() != 1 || !(Math.abs(docEvent.getX() - downX2) <= 1.0F)
					|| !(Math.abs(docEvent.getY() - downY2) <= 1.0F)))) {
				return onTouchMove(v, event, docEvent);
			}
		}
		return true;
	}

	@Override
	public STWord getWordView() {
		return wordView;
	}

	@Override
	public void onCursorChanged(byte flag) {
		// flag is not read; the shape mouse is built once for the current shape view and then
		// registered again under "autoShapeMouse".
		if (autoShapeMouseHandler == null) {
			WPShapeView wsv = (WPShapeView) wordView.getMediator().getView();
			wsv.setComponent(wordView);
			autoShapeMouseHandler = new WPShapeMouseEvent(wsv);
		}
		this.handlers.put("autoShapeMouse", autoShapeMouseHandler);

	}

	@Override
	public boolean onTouchUp(View v, MotionEvent event) {
		// Normal view consumes every release; a release taken by the shape mouse resets the
		// highlighter when the shape is selected but not being edited.
		if (wordView.isNormalView()) {
			return true;
		} else {
			WPShapeMouseEvent shapeMouse = (WPShapeMouseEvent) getShapeMouse();
			if (shapeMouse != null && shapeMouse.mouseUp(v, event)) {
				if (wordView.isSelectObject() && wordView.getMediator() != null &&
						!wordView.getMediator().getView().isEditing()) {
					wordView.getHighlighter().reset();
				}
				return true;
			}
			return false;
		}
	}

	@Override
	public void setPendingMode(byte mode) {
		// The first mode wins until it is cleared: with mode 1 pending, setPendingMode(3) has no
		// effect.
		if (this.pendingMode != -1)
			return;
		this.pendingMode = mode;
	}

	protected boolean offsetEventByScroll(MotionEvent event) {
		// Table state is cleared on every call; a shape hit is released and clears pending mode 3
		// along with the touching flag.
		TableHandleController ftState = (TableHandleController) wordView.getFTState();
		if (ftState != null) {
			ftState.clearState();
		}
		int hitResult = getShapeHitResult(event);
		if (hitResult == -2) {
			return true;
		} else if (hitResult >= 0 && getShapeMouse() != null && canHandleMode((byte) 3)) {
			((WPShapeMouseEvent) getShapeMouse()).mouseReleased(event);
			clearPendingMode((byte) 3);
			getMouseInfo().setTouching(false);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean onPressDown(android.view.View v, MotionEvent event) {
		// The caret and anchor points are recorded before any check, so even a rejected press
		// updates them.
		this.mouseInfo.setCaretPoint(new com.android.a.a.ac((int)event.getX(), (int)event.getY()));
		this.mouseInfo.setAnchorPoint(new com.android.a.a.ac((int)event.getX(), (int)event.getY()));
		this.mouseInfo.setPressed(false);
		WPShapeMouseEvent shapeMouseEvent = (WPShapeMouseEvent) getShapeMouse();
		// While a shape drag is in progress, a new press is ignored unless a table selection is
		// active.
		if (shapeMouseEvent != null && shapeMouseEvent.isDragging ) {
			if (!wordView.getFTState().isSelectionActive()){
				return false;
			}
		}
		this.dragging = false;
		this.pendingDrag = false;
		AttrApplier.clearPending();
		// A pending mode 5 does not survive a new press.
		if (this.pendingMode == 5) {
			this.clearPendingMode((byte) 5);
		}
		if (!wordView.isEditable()) {
			return false;
		}
		if (!wordView.isEnabled()) {
			return false;
		}

		if (AttrApplier.isHandled(wordView)) {
			onTouchEnd().onTouch(v, event);
			return true;
		}
		// In protection mode 3 the press deselects everything and goes to the mouse handler, then
		// continues through the checks below.
		if (ProtectionUtil.getProtectMode(wordView.getDocument()) == 3) {
			wordView.getMediator().deSelectAll();
			getMouseHandler().onTouchDown(v, event);
			setPendingMode((byte) 1);
		}
		tapCount = 0;
		// The checks run in priority order: shapes, then the table through onLongPressUp, then
		// special text areas, and only then the text mouse handler.
		if (!wordView.isNormalView() && isShapeEvent(event)) {
			return true;
		}
		if (onLongPressUp(v, event)) {
			return true;
		}
		if (onTouchNotHandled(v, event)) {
			return true;
		}
		if (shouldIgnoreTouch(event)) {
			return false;
		}
		getMouseHandler().onTouchDown(v, event);
		setPendingMode((byte) 1);
		return false;
	}

	@Override
	public TouchListener getShapeMouse() {
		// Null until onCursorChanged has registered the shape mouse.
		return (TouchListener) this.handlers.get("autoShapeMouse");
	}

	@Override
	public void clearPendingMode(byte mode) {
		if (pendingMode == -1)
			return;
		if (pendingMode != mode)
			return;
		pendingMode = -1;
	}

	protected void onPreTouch(MotionEvent event) {

	}

	@Override
	protected boolean onLongPressUp(final View spv, MotionEvent event) {
		// Table handling applies only to app type 1; every other type returns false at once.
		if (MainApp.getInstance().getAppType() == 1) {
			float zoom = wordView.getZoom();
			// table special icon, check first
			TableCellEditor ftState = wordView.getFTState();
			if (ftState != null) {
				FTControlUtil.convertPoint(event.getX(), event.getY(), ftState.getPoint(), wordView.getZoom());
				int touchTy = FTControlUtil.getFTMouseType(wordView, ftState.getPoint(), ftState);
				// A press that hits no table part resets an active handle the point lies outside
				// of, and clears the touch mode.
				if (touchTy == -1) {
					if (ftState.isHandleActive() && !ftState.containsPoint(ftState.getPoint().a, ftState.getPoint().b)) {
						ftState.resetHandle();
					}
					ftState.setTouchMode(-1);
				}
			}
			boolean isRowHandle = false;
			if (wordView.getFTState().hitTestRowHandle(event.getX()/zoom, event.getY()/zoom)
					|| wordView.getFTState().hitTestColumnHandle(event.getX()/zoom, event.getY()/zoom)) {
				isRowHandle = true;
			}

			boolean isTable = false;
			if (wordView.getFTState() instanceof TableHandleController) {
				TableHandleController fth = (TableHandleController) wordView.getFTState();
				if (wordView.getFTState().getEditMode() == 1) {
					int index = fth.getUnusedInt();
					// In edit mode 1, a positive stored long with a stored int of 2, 3, 5 or 6
					// marks the press as a table press.
					if (fth.getUnusedLong() > 0 && (index == 2
							|| index == 3
							|| index == 5
							|| index == 6)) {
						isTable = true;
					}
				}
			}

			// The table handler gets the event in every app type 1 case; the return value only
			// decides whether text handling is skipped.
			onTouchEnd().onTouch(spv, event);

			if ((wordView.getFTState() != null && (wordView.getFTState().isSelectionActive() || isRowHandle)) || isTable) {
				// An active table selection, a row or column handle, or a table press consumes the
				// event, except when the view state type is 5.
				return wordView.getViewState().getMVInfo().getType() != 5;
			}
		}

		return false;
	}

	@Override
	public MouseInfo getMouseInfo() {
		return mouseInfo;
	}

	@Override
	public boolean canHandleMode(byte mod) {
		// Always true, so every canHandleMode guard in this class passes.
		return true;
	}

	/**
	 * 处理形状和文字
	 */
	protected boolean isShapeEvent(MotionEvent event) {
		// Shapes are tested only when the point is not on a table or its icons.
		if (!isOnFTControl(event)) {
			WPShapeMouseEvent shapeMouse = (WPShapeMouseEvent) getShapeMouse();
			return handleShapeTouch(event, shapeMouse, getShapeHitResult(event));
		}
		return false;
	}

	@Override
	public void release() {
		// Each owned handler is released or disposed once and its field set to null; wordView and
		// handlers are nulled too, so no method that reads them may run afterwards.
		this.wordView = null;
		if (this.mouseInfo != null) {
			this.mouseInfo.release();
			this.mouseInfo = null;
		}
		if (this.mouseHandler2 != null) {
			this.mouseHandler2.release();
			this.mouseHandler2 = null;
		}
		if (this.secondaryMouseHandler != null) {
			this.secondaryMouseHandler.release();
			this.secondaryMouseHandler = null;
		}
		if (this.typedMouseHandler != null) {
			this.typedMouseHandler.release();
			this.typedMouseHandler = null;
		}
		if (this.fourthMouseHandler != null) {
			this.fourthMouseHandler.release();
			this.fourthMouseHandler = null;
		}

		if (tableMouseHandler != null) {
			tableMouseHandler.reset();
			tableMouseHandler = null;
		}

		if (autoShapeMouseHandler != null) {
			autoShapeMouseHandler.dispose();
			autoShapeMouseHandler = null;
		}

		if (mouseHandler13 != null) {
			mouseHandler13.release();
			mouseHandler13 = null;
		}
		this.handlers = null;
		this.tempPoint = null;
	}

	protected boolean isTouchAllowedHook(MotionEvent event) {
		// Returns false, so updateMouseState reaches onRelease unless onPointerDown takes the
		// event.
		return false;
	}

	@Override
	public boolean onTableTouch(View v, MotionEvent event) {
		if (MainApp.getInstance().getAppType() != 1) {
			if (this.getMouseInfo().isBusy()) {
				return false;
			}
		}
		// acceptsTouch is always true, so every move that gets past the busy check goes to the
		// table handler; it is consumed only while a table selection or text editing is active.
		if (FTControlUtil.isInSepcialIcon(wordView, event.getX(), event.getY())
				|| acceptsTouch(event)) {
			onTouchEnd().handleTouchMove(v, event);
			if (wordView.getFTState().isSelectionActive() || wordView.getFTState().isTextEditing()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void resetPendingMode() {
		// Unlike clearPendingMode, this clears whatever mode is pending.
		this.pendingMode = -1;
	}

	protected void onLongPressHook(MotionEvent event) {
	}

	@Override
	public void updateMouseState(android.view.View v, MotionEvent event) {
		// Drawing components skip every check and go straight to the mouse handler's release.
		this.mouseInfo.setCaretPoint(new com.android.a.a.ac((int) event.getX(), (int) event.getY()));
		int type = wordView.getComponentType();
		boolean isDrawing = ControlUtil.isDrawingType(type);
		if (!isDrawing) {
			// A drag in progress or a pending attribute application stops the release here.
			if (this.dragging) {
				return;
			}
			if (ControlUtil.isTextType(type) && AttrApplier.isPending()) {
				return;
			}
			wordView.getMouseManager().getMouseInfo().setPoint(wordView.getMousePoint());
			if (!wordView.isNormalView() && onPointerDown(event)) {
				return;
			} else if (isTouchAllowedHook(event)) {
				return;
			}
		}
		getMouseHandler().onRelease(v, event);
	}

	protected void forwardMouseMove(MotionEvent event) {
		((WPShapeMouseEvent) getShapeMouse()).mouseMoved(event);
	}

	@Override
	public boolean onTouchNotHandled(android.view.View v, MotionEvent event) {
		// The area mask of the offset under the finger selects the handling: 0 means plain text
		// and returns false.
		long offset = this.wordView.getUI().viewToModel(event.getX(), event.getY(),
				new boolean[] { true, false }, false);
		boolean[] tempBoolean = new boolean[2];
		tempBoolean[0] = true;
		tempBoolean[1] = true;

		long type = WpTextUtils.getAreaMask(offset);
		if (type == 0) {
			return false;
		}
		// These two masks reset the highlighter and consume the touch.
		if ((type == 3458764513820540928L) || (type == 4611686018427387904L)) {
			this.wordView.getHighlighter().reset();
			return true;
		}

		else if ((type == 5764607523034234880L)) {
			return false;
		}
		// For these two masks, a double click starts setHFEditing (passing true for the first
		// mask) and moves the caret there; in that editing mode a single tap only moves the caret,
		// and either way focus and the soft keyboard follow.
		if ((type == 1152921504606846976L) || (type == 2305843009213693952L)) {
			if (this.wordView.isDoubleClick()) {
				this.wordView.setHFEditing(true, this.wordView.getMousePoint(),
						type == 1152921504606846976L);
				this.wordView.getCaret().moveCaretTo(offset, tempBoolean[0],
						false, false, false);
			} else if (this.wordView.getHFEditing()) {
				this.wordView.getCaret().moveCaretTo(offset, tempBoolean[0],
						false, false, false);
			}
			InputMethodManager imm = (InputMethodManager) this.wordView.getContext()
					.getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				this.wordView.requestFocus();
				imm.showSoftInput(this.wordView, 0);
			}
			return true;
		}
		return false;
	}

	protected boolean isTouchAllowed(MotionEvent event) {
		// Always true, so onPointerDown's body is left to subclasses that override it.
		return true;
	}

	public int getShapeHitResult(MotionEvent event) {
		// Without shape support for the component, or without document handler 2, the result is -1
		// and the shape mouse flag is cleared.
		if (isAutoShapeSupported(wordView) && FUtilities.existHandler(2, wordView.getDocument())) {
			WPShapeMediator mediator = (WPShapeMediator) wordView.getMediator();
			WPShapeView skyV = mediator.getView(this.wordView);
			mediator.registerView(skyV);
			skyV.setComponent(this.wordView);

			WPShapeMouseEvent shapeMouseEvent = (WPShapeMouseEvent) getShapeMouse();
			shapeMouseEvent.setComponent(this.wordView);
			if (shapeMouseEvent != null) {
				// Component type 12 with an edit object sets the view location to the object's
				// absolute position times the zoom and marks the mouse as inside the editor.
				if (wordView.getComponentType() == 12) {
					MainApp instance = MainApp.getInstance();
					ViewController controller = instance.getActiveMediator().getView();
					if(controller != null){
						EditableObject editObj = controller.getEditObject();
						if (editObj != null) {
							ViewBounds entity = NodeFactory.getInstance();
							ViewBounds view = ((TextObject) editObj.getContent()).getView().toAbsolutePoint(entity);
							if (view != null) {
								float scale = wordView.getZoom();
								float x = view.getX() * scale ;
								float y = view.getY() * scale;
								tempPoint.set(x, y);
								skyV.setViewLocation(tempPoint);
								mediator.setMouseInEditor(true);
								view.recycle();
							}
						}
					}
				} else if (skyV.getEditMode() == 1
						&& WPShapeUtil.getRealEditRect(wordView, skyV.getEditObject(), wordView.getMousePoint())
						.contains(wordView.getMousePoint())) {
					EditableObject rebindObj = skyV.getEditObject();
					ViewBounds entity = NodeFactory.getInstance();
					ViewBounds view = ((TextObject) rebindObj.getContent()).getView().toAbsolutePoint(entity);
					float scale = wordView.getZoom();
					tempPoint.set(view.getX() * scale, view.getY() * scale);
					view.recycle();
					skyV.setViewLocation(tempPoint);
					mediator.setMouseInEditor(true);
				} else if (skyV.getEditMode() == 1) {
					skyV.stopEdit();
					mediator.setViewLocation(wordView,event);
					mediator.setMouseInEditor(false);
				}
				int mode = MainApp.getInstance().getShapeMode();
				boolean mouseInside = mediator.isMouseInEditor();
				// These modes bypass hit testing and return 0 with the flag set: bit value 1 in
				// the shape mode, bit value 4 with the mouse outside the editor, ink marking, link
				// insertion, rubber mode, or a hyperlink object outside editing; shape mode 5
				// therefore always returns 0.
				if ((mode & 1) != 0
						|| ((mode & 4) != 0 && !mouseInside)
						|| skyV.isInkMark() || skyV.isNeedInsertLink() || mediator.getMarkRubberMode()
						|| (shapeMouseEvent.getHyperLinkObject() != null && !skyV.isEditing())) {
					wordView.setShapeMouseFlag(true);
				} else {
					// Otherwise the shape's own hit test decides, and the flag records whether it
					// is 0 or more.
					int hitResult = shapeMouseEvent.isInWPShape(event);
					wordView.setShapeMouseFlag(hitResult >= 0);
					return hitResult;
				}
				return 0;
			}
		}
		wordView.setShapeMouseFlag(false);
		return -1;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every event breaks undo grouping and is added to the tracker, and lastEvent is replaced
		// by a scroll-offset copy, the previous copy being recycled first.
		if (wordView.getUndoManager() != null) {
			wordView.getUndoManager().editBreak();
		}
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		if (velocityTracker2 == null) {
			velocityTracker2 = VelocityTracker.obtain();
		}
		velocityTracker2.addMovement(event);
		if (lastEvent != null) {
			lastEvent.recycle();
			lastEvent = null;
		}
		wordView.setShowBottomToTop(true);
		super.handleScrollBlock(event);
		lastEvent = offsetByScroll(event);

		TableCellEditor ftState = wordView.getFTState();
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				// Each press starts a new gesture, so all gesture flags are cleared before any hit
				// test.
				firstTouch = true;
				dragAllowed = false;
				specialIconTouch = false;
				this.getMouseInfo().getState().updateLastOffset(new com.android.a.a.ac((int)lastEvent.getX(), (int)lastEvent.getY()), false);
				this.mouseInfo.setCaretPoint(new com.android.a.a.ac((int)lastEvent.getX(), (int)lastEvent.getY()));
				this.mouseInfo.setAnchorPoint(new com.android.a.a.ac((int)lastEvent.getX(), (int)lastEvent.getY()));
				this.mouseInfo.setPressed(false);

				pendingTap = false;
				selectStatus = false;
				caretHandleDragging = false;
				selectionDragging = false;
				caretStartPending = false;
				lastX = x;
				downRawX = x;
				lastY = y;
				downRawY = y;
				// The previous press copy is recycled before a fresh copy is stored, so the class
				// owns exactly one press event.
				if (downEvent != null) {
					downEvent.recycle();
				}
				downEvent = MotionEvent.obtain(event);

				this.touchDownTime = event.getDownTime();
				this.activePointerId = event.getPointerId(event.getActionIndex());

				// A press stops any running fling at its current position.
				wordView.getScroller().computeScrollOffset();
				if (!wordView.getScroller().isFinished()) {
					wordView.getScroller().abortAnimation();
				}
				if (!wordView.hasFocus() && MainApp.getInstance().isEditView()) {
					wordView.requestFocus();
				}
				// Any composing text is committed and the input method restarted, so input state
				// does not carry into the new touch.
				if (wordView.getInput() != null) {
					wordView.getInput().finishComposingText();
					InputMethodManager imm = (InputMethodManager) wordView.getContext().getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.restartInput(wordView);
					wordView.getInput().commitText("", 0); // choice: the empty commit that goes with restartInput in the twin WordTouchHandler.onSingleTapUp (first commit)
				}
				// table special icon, check first; if table touched, discard pending and excute touch;
				int tableIndex  = FTControlUtil.getInSpecialIcon(wordView, lastEvent.getX(),lastEvent.getY());
				FTControlUtil.convertPoint(lastEvent.getX(), lastEvent.getY(), ftState.getPoint(), wordView.getZoom());

				int touchTy = FTControlUtil.getFTMouseType(wordView, ftState.getPoint(), ftState);
				// With a table handle active, a press on a special icon or on touch types 24 or 25
				// is handled at once, without tap timers.
				if ((tableIndex > 0
						|| touchTy == 24
						|| touchTy == 25) && ftState.isHandleActive() ) {
					specialIconTouch = true;
					pendingTap = false;
					handleTouchInput(v, event, lastEvent);
					return true;
				}
				// With a selection, the handle hit test uses document coordinates; otherwise the
				// caret handle test uses raw view coordinates and marks pendingTap so that a press
				// without movement counts as a tap on the handle.
				if (wordView.isSelect()) {
					int xx = (int) downRawX + wordView.getScrollX();
					int yy = (int) downRawY + wordView.getScrollY();


					selectionDragging = wordView.getHighlighter().hitTestHandle(xx, yy, false);
					if (selectionDragging) {
						return true;
					}

				} else {
					caretHandleDragging = wordView.isInCaretHanlde((int) downRawX, (int)downRawY);
					if (caretHandleDragging) {
						pendingTap = true;
						return true;
					}
				}

				if (!caretHandleDragging) {
					if (handler.hasMessages(3)) {
						handler.removeMessages(3);
					}
					// A second press in time cancels the single-tap and tap-up messages and posts
					// message 3 with no delay, so it runs after this event returns.
					if (downEvent != null && upEvent != null && !doubleTapPending
							&& isDoubleTapGesture(downEvent, upEvent, event)) {
						if (handler.hasMessages(1)) {
							handler.removeMessages(1);
						}
						if (handler.hasMessages(4)) {
							handler.removeMessages(4);
						}
						doubleTapPending = true;
						handler.sendEmptyMessageDelayed(3, 0);
					} else if (wordView.isEditable() || wordView.isEnabled()) {
						// Mouse input is handled at once, as if message 1 had fired; a finger
						// press instead waits 300 ms from its down time before entering select
						// mode.
						if (event.getSource() == InputDevice.SOURCE_MOUSE) {
							handleTouchInput(wordView, downEvent, offsetByScroll(downEvent));
							if(!wordView.isSelectObject()){
								YozoApplication.getInstance().performActionFromApplication(439,new Object[]{1,CopyPasteMenu.MENU_CLEAR,null});
							}
							pendingTap = false;
							selectStatus = true;
						} else {
							handler.sendEmptyMessageAtTime(1,
									this.downEvent.getDownTime() + 300L);
							pendingTap = true;
						}
					}
					// The long press is scheduled from the down time, replacing any stale message
					// 2.
					if (longPressEnabled) {
						handler.removeMessages(2);
						handler.sendEmptyMessageAtTime(2,
								this.downEvent.getDownTime() + sLongPressTimeout);
					}
				}

				break;
			}
			case MotionEvent.ACTION_MOVE: {
				// Deltas are taken from the last scroll point and distance from the press; a press
				// at (100,200) and a move to (104,209) give 97, which exceeds a squared slop of
				// 64.
				final float deltaX = lastX - x;
				final float deltaY = lastY - y;
				final int dx = (int) (x - downRawX);
				final int dy = (int) (y - downRawY);

				final int distance = (dx * dx) + (dy * dy);
				final int scaledSlop = this.touchSlopSquared;

				if (doubleTapPending) {
					break;
				}
				if (!caretHandleDragging && !selectionDragging) {
					if (distance > scaledSlop) {
						boolean hasSingleTapMessage = handler.hasMessages(1);
						pendingTap = false;


						// On the first move past the slop over a selected shape, the press is
						// replayed once so that later moves drag the shape.
						if (wordView.isSelectObject() && getShapeHitResult(offsetByScroll(downEvent)) >= 0 && firstTouch) {
							handleTouchInput(v, downEvent, offsetByScroll(downEvent));
							firstTouch = false;
							dragAllowed = true;
							return true;
						}
						// Shape drags and table-icon drags cancel the tap and long-press timers
						// and consume the move.
						if ((dragAllowed && onScrollFling(event, lastEvent)) || (specialIconTouch && onTableTouch(v, lastEvent))) {
							handler.removeMessages(1);
							handler.removeMessages(2);
							return true;
						}

						// Once selectStatus is set, moves extend the selection; otherwise, when
						// not editing, they scroll by the step, so moving from y 300 to y 280
						// gives deltaY 20.
						if (selectStatus) {
							wordView.setSelectStatus(true);
							wordView.getCaret().setCaretVisible(false);
							onTouchMove(wordView, event, lastEvent);
						}else if (!selectStatus && !MainApp.getInstance().getActiveMediator().getView().isEditing()) {
							if (hasSingleTapMessage) {
								handler.removeMessages(1);
							}
							handler.removeMessages(2);

							scrollBy(deltaX, deltaY);

							if (scrollListener != null) {

								scrollListener.onScrollDelta(deltaX, deltaY);

							}
							// The reference point advances only after a scroll, so each delta
							// covers one scroll step.
							lastX = x;
							lastY = y;
							scrolling2 = true;
						}
					}
				} else if (distance > scaledSlop) {
					lastX = x;
					lastY = y;
					pendingTap = false;
					// Caret-handle drags move the caret at once and post the selection rectangle
					// update to run after this event.
					if (caretHandleDragging) {
						selectAtPoint(x, y);
						wordView.post(new Runnable() {
							@Override
							public void run() {
								TableHandleController ctrl = (TableHandleController) wordView.getFTState();
								ctrl.updateSelectionRect();
							}
						});

					} else if (selectionDragging) {
						// Selection-handle drags mark the mouse state as dragging, shift the point
						// by the handle bounds and scroll the view when the point nears an edge.
						getMouseInfo().getState().setDragging(true);
						onTouchMove(wordView, event, offsetByHighlighter(lastEvent));
						autoScrollToPoint(lastEvent.getX(), lastEvent.getY());
					}
				}
				break;
			}
			case MotionEvent.ACTION_UP: {
				touchDownTime = 0L;
				activePointerId = -1;
				handler.removeMessages(2);

				// The release is copied before the previous copy is recycled; after a scroll the
				// copy is not kept, so no double tap can follow.
				MotionEvent upEventCopy = MotionEvent.obtain(event);
				if (upEvent != null) {
					upEvent.recycle();
				}
				if (scrolling2) {
					upEvent = null;
				} else {
					upEvent = upEventCopy;
				}
				((WPShapeMediator)wordView.getMediator()).setViewLocation(wordView,lastEvent);

				if (!caretHandleDragging && !selectionDragging) {
					// A pending tap posts message 4 after the double-tap timeout, so handleTapUp
					// runs only if no second press arrives first.
					if (pendingTap) {
						handler.removeMessages(1);
						handler.sendEmptyMessageDelayed(4, sDoubleTapTimeout);
						return true;
					} else if (scrolling2) {
						final VelocityTracker tracker = velocityTracker2;
						final int pointerId = event.getPointerId(0);
						// Velocity is in pixels per second, capped at the maximum; the scroller
						// moves opposite to the finger, hence the negated values.
						tracker.computeCurrentVelocity(1000, maxFlingVelocity2);
						final float velocityY = tracker.getYVelocity(pointerId);
						final float velocityX = tracker.getXVelocity(pointerId);
						boolean flingSupported = false;
						// An axis supports a fling when the view can still scroll in the negated
						// velocity's direction; at scrollY 0 with velocityY 1500, -velocityY is
						// negative, so the y axis cannot fling.
						if ((wordView.getScrollX() > 0 || -velocityX > 0)
								&& (wordView.getScrollX() < wordView.getScrollXRange() || -velocityX < 0)) {
							flingSupported = true;
						}
						if ((wordView.getScrollY() > 0 || -velocityY > 0)
								&& (wordView.getScrollY() < wordView.getScrollYRange() || -velocityY < 0)) {
							flingSupported = true;
						}

						// Fast enough and supported starts a fling; otherwise springBack brings an
						// overscrolled view back into range.
						if ((Math.abs(velocityY) > minFlingVelocity2)
								|| (Math.abs(velocityX) > minFlingVelocity2)) {
							if (flingSupported) {
								upEvent = null;
								final OverScroller scroller = wordView.getScroller();
								scroller.fling(wordView.getScrollX(), // start X
										wordView.getScrollY(), // start Y
										(int) (-velocityX), // velocityX
										(int) (-velocityY), // velocityY
										0, wordView.getScrollXRange(), // x range
										0, wordView.getScrollYRange() // y range
								, 0, 0);
								if (scrollListener != null) {
									scrollListener.onFling((int) -velocityY);
								}
								wordView.invalidate();
							} else if (wordView.getScroller().springBack(
									wordView.getScrollX(), wordView.getScrollY(), 0,
									wordView.getScrollXRange(), 0, wordView.getScrollYRange())) {
								wordView.invalidate();
							}
						} else if (wordView.getScroller().springBack(
								wordView.getScrollX(), wordView.getScrollY(), 0,
								wordView.getScrollXRange(), 0, wordView.getScrollYRange())) {
							wordView.invalidate();
						}

						MainApp.getInstance().getIsfKit().refreshDisplay(false, false);
						scrolling2 = false;
					} else {
						// A release that was neither a tap nor a scroll, such as a selection drag
						// or a long press, goes through handleTouchInput.
						handleTouchInput(wordView, event, lastEvent);
					}
					if (wordView.isSelect()) {
						wordView.getCaret().setCaretVisible(false);
					} else {
						wordView.getCaret().setCaretVisible(true);
					}

					selectionDragging = false;
					this.caretHandleDragging = false;

					if (velocityTracker2 != null) {
						velocityTracker2.clear();
					}

					// After a long press with nothing selected in the edit view, the caret is
					// hidden and MENU_CLEAR is dispatched.
					if (caretStartPending && !wordView.isSelectObject() && !wordView.isSelect() && MainApp.getInstance().isEditView()) {
						wordView.getCaret().setCaretVisible(false);
						wordView.getMouseManager().dispatchMouseEvent(event, CopyPasteMenu.MENU_CLEAR);
					}
					if (ftState != null) {
						ftState.clearState();
					}
				} else {
					// Ending a handle drag turns the magnifier off; a caret-handle press that
					// never moved dispatches MENU_CLEAR, and a selection-handle drag dispatches
					// MENU_SELECT.
					wordView.setMagnifier(false);
					if (pendingTap && caretHandleDragging) {
						wordView.getMouseManager().dispatchMouseEvent(event, CopyPasteMenu.MENU_CLEAR);
					} else if (selectionDragging) {
						wordView.getMouseManager().dispatchMouseEvent(event, CopyPasteMenu.MENU_SELECT);
					}
					selectionDragging = false;
					caretHandleDragging = false;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL: {
				// Cancel drops every pending message and both event copies; the flags stay as they
				// are until the next press resets them.
				handler.removeMessages(1);
				handler.removeMessages(2);
				handler.removeMessages(3);
				handler.removeMessages(4);
				if (downEvent != null) {
					downEvent.recycle();
					downEvent = null;
				}
				if (upEvent != null) {
					upEvent.recycle();
					upEvent = null;
				}
				if (velocityTracker2 != null) {
					velocityTracker2.clear();
				}
				break;
			}
		}
		// Every event is reported as consumed, whichever branch ran.
		return true;
	}

	public TableTouchHandler onTouchEnd() {
		// Lazily creates the table handler, which is the same instance that initMouseHandler
		// registers.
		if (this.tableMouseHandler == null) {
			this.tableMouseHandler = new TableTouchHandler(wordView);
		}
		return this.tableMouseHandler;
	}

	public boolean isSelectStatus(){
		// True after message 1 fires or after a mouse press, until the next press or
		// cancelSelection.
		return selectStatus;
	}

	public void closeCommentWindow(){
		// Dismisses the window even if it is not showing, then drops it.
		if(commentWindow == null){
			return;
		}
		commentWindow.dismiss();
		commentWindow = null;
	}

	/**
	 * Ends the text selection of the touch: the caret collapses to the selection start and the
	 * touch no longer extends a selection.
	 */
	public void cancelSelection() {
		selectStatus = false;
		setInTextSelect(false);
		if (wordView != null) {
			wordView.setSelectStatus(false);
			long start = wordView.getSelectionStart();
			ControlUtil.setSelection(wordView, start, start, false);
		}
	}

	/** The first-commit callers (EVENT_INSERT_COMMENT 666, the comments button) mean showCommentAt. */
	public void setSelection(long start, long end, boolean scroll) {
		// The scroll argument is passed on as showCommentAt's showComment flag.
		showCommentAt(start, end, scroll);
	}
}
