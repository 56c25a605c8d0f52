package emo.graphics;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ac;
import com.android.a.a.ag;
import com.android.a.a.d.n;

import emo.doors.undo.CompoundEdit;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.ViewController;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Turns the touches on a view of drawn objects into object editing: a press finds what lies under
 * the finger (see getContainState), a tap selects that object or clears the selection, a drag of a
 * selected object moves the selection (outlines follow the finger, the objects move when the finger
 * lifts), and a double tap starts editing the text of the object. The word processor and the slide
 * views extend it with their own rules.
 */
public class ShapeTouchHandler extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {
	/** Outlines being dragged or inked, painted over the view while a gesture lasts. */
	public static ArrayList<Object> rubberList = new ArrayList<Object>();

	/** The view whose objects are edited. */
	protected ViewController shapeView;
	/** The android view that the touches come from. */
	protected View component;
	/** True while a selected object is dragged. */
	public boolean isDragging;
	/** True when the press began on a selected object, which a drag then moves. */
	protected boolean isMoveObject;
	/** What lies under the last press. */
	protected ShapeState containState;
	/** The mediator of the view's objects (selection, synchronising). */
	protected EditorController shapeMediator;
	/** The object being inserted by a drag (a new shape, a text box), or null. */
	protected EditableObject currentInsertObject;
	/** The media object last played from the view. */
	protected EditableObject video;
	/** The horizontal and vertical view scales used by the last hit test. */
	protected double widthViewScale = 1;
	protected double heightViewScale = 1;
	/** Where the drag began, in the frame that moveObjects is given its end point in. */
	protected float xStartBackup;
	protected float yStartBackup;
	/** True while the anchor of an object is dragged. */
	protected boolean isDragAnchor;
	/** The handle being dragged (see ShapeState indices), -1 when none; 100 for a drag the shape layer takes whatever lies under it. */
	protected int draggedIndex = -1;
	/** True when the last press hit an object that was already selected. */
	protected boolean downHitSelectedObject;
	/** True while a handle of the selection is dragged to resize it. */
	protected boolean beginResize;
	/** Keeps the view origin that resize drags measure from. */
	protected ResizeUtil resizeUtil = new ResizeUtil();
	/** The view's origin in the document, for the hit tests. */
	protected n viewLocation;
	/** The tip shown while objects are dragged. */
	protected final Message message = new Message();

	private final GestureDetector detector;
	private final ac point = new ac();
	private float downX;
	private float downY;
	private float moveX;
	private float moveY;
	private boolean processObjInText;
	private final Vector<EditableObject> videos = new Vector<EditableObject>();
	private EditableObject hyperLinkObject;
	private EditableObject chartObject;
	private float pinchScale = 1f;

	/** The view origin that a resize drag measures from; updated when the view scrolls under the drag. */
	public static class ResizeUtil {
		private n location;

		public void updateLocation(n location) {
			this.location = location;
		}

		public n getLocation() {
			return location;
		}
	}

	/** The tip shown while objects are dragged: how far they have moved, in points. */
	public static class Message {
		private String text;
		private int x;
		private int y;

		void set(String text, int x, int y) {
			this.text = text;
			this.x = x;
			this.y = y;
		}

		void clear() {
			text = null;
		}

		public String getText() {
			return text;
		}

		/** Repaints the view that shows the tip, so that it follows a change of the view. */
		public void refreshView(ViewController view) {
			if (view != null && view.getComponent() != null) {
				view.getComponent().invalidate();
			}
		}

		public void paint(com.android.a.a.p g) {
			if (text == null) {
				return;
			}
			com.android.a.a.g old = g.getColor();
			com.android.a.a.m fm = g.getFontMetrics();
			int w = fm != null ? fm.stringWidth(text) + 8 : text.length() * 8;
			int h = fm != null ? fm.getHeight() + 4 : 16;
			g.setColor(com.android.a.a.g.a);
			g.fillRect(x, y - h, w, h);
			g.setColor(com.android.a.a.g.i);
			g.drawRect(x, y - h, w, h);
			g.drawString(text, x + 4, y - 4 - (fm != null ? fm.getDescent() : 0));
			g.setColor(old);
		}
	}

	public ShapeTouchHandler(ViewController shapeView) {
		this.shapeView = shapeView;
		this.component = shapeView != null ? shapeView.getComponent() : null;
		this.viewLocation = shapeView != null ? shapeView.getViewLocation() : null;
		this.shapeMediator = shapeView != null ? shapeView.getMediator() : null;
		this.resizeUtil.updateLocation(viewLocation);
		this.containState = ShapeState.create(null, -1, point);
		this.detector = new GestureDetector(component != null ? component.getContext() : null, this);
		this.detector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean handled = false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			handled = onTouchDown(v, event);
			break;
		case MotionEvent.ACTION_MOVE:
			handled = onTouchMove(v, event) || isDragging;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			handled = onTouchUp(v, event);
			break;
		default:
			break;
		}
		return detector.onTouchEvent(event) || handled;
	}

	/** A finger goes down: finds what lies under it. True when it is on an object. */
	protected boolean onTouchDown(View view, MotionEvent me) {
		downX = moveX = me.getX();
		downY = moveY = me.getY();
		point.x = (int) downX;
		point.y = (int) downY;
		isDragging = false;
		message.clear();
		reserveCurrentLocation(me);
		getContainState(point);
		EditableObject target = containState.getShape();
		isMoveObject = target != null && isSelected(target);
		downHitSelectedObject = isMoveObject;
		draggedIndex = target != null ? containState.getIndex() : -1;
		chartObject = target != null && target.getObjectType() == 3 ? target : null;
		hyperLinkObject = target != null && target.getHyperlink() != null ? target : null;
		return target != null;
	}

	/**
	 * The finger moves: a press on a selected object becomes a drag of the selection. True when the
	 * move was taken as a drag.
	 */
	protected boolean onTouchMove(View view, MotionEvent me) {
		if (!isMoveObject) {
			return false;
		}
		if (!isDragging) {
			int slop = component != null ? android.view.ViewConfiguration.get(component.getContext()).getScaledTouchSlop()
					: 8;
			if (Math.abs(me.getX() - downX) < slop && Math.abs(me.getY() - downY) < slop) {
				return false;
			}
			isDragging = true;
		}
		processMoveForDrag(me);
		return true;
	}

	/** Keeps where the drag begins, in the frame that moveObjects is given its end point in. */
	protected void reserveCurrentLocation(MotionEvent me) {
		xStartBackup = me.getX();
		yStartBackup = me.getY();
	}

	/** One step of a drag: the outlines of the selection follow the finger. */
	protected void processMoveForDrag(MotionEvent me) {
		moveX = me.getX();
		moveY = me.getY();
		EditableObject[] selected = getSelection();
		shapeView.setMoveRubbers(selected);
		rubberList.clear();
		if (selected != null) {
			for (EditableObject eo : selected) {
				rubberList.add(eo);
			}
		}
		float scale = viewScale();
		message.set(emo.commonkit.MeasureUtil.formatTwoDecimals((moveX - downX) / scale / emo.commonkit.MeasureUtil.pixelsPerPoint)
				+ ", " + emo.commonkit.MeasureUtil.formatTwoDecimals((moveY - downY) / scale / emo.commonkit.MeasureUtil.pixelsPerPoint),
				(int) moveX, (int) moveY);
		containState.setIndex(10);
		if (component != null) {
			component.invalidate();
		}
	}

	/** The finger lifts: a drag moves the selection by the distance dragged. */
	protected boolean onTouchUp(View view, MotionEvent me) {
		boolean moved = false;
		if (isDragging && isMoveObject) {
			EditableObject[] selected = getSelection();
			if (selected != null && selected.length > 0) {
				moveObjects(selected, me.getX(), me.getY());
				moved = true;
			}
		}
		isDragging = false;
		isMoveObject = false;
		isDragAnchor = false;
		beginResize = false;
		draggedIndex = -1;
		message.clear();
		if (containState.getIndex() == 10) {
			containState.setIndex(-1);
		}
		rubberList.clear();
		if (shapeView != null) {
			shapeView.setMoveRubbers(null);
		}
		if (component != null) {
			component.invalidate();
		}
		return moved;
	}

	/**
	 * Moves the objects by the distance from where the drag began (see reserveCurrentLocation) to
	 * endX, endY, in view pixels.
	 */
	public void moveObjects(EditableObject[] eos, float endX, float endY) {
		ac off = new ac(Math.round(endX - xStartBackup), Math.round(endY - yStartBackup));
		for (EditableObject eo : eos) {
			if (eo != null) {
				setWPPageLocation(eo, off);
			}
		}
		EditorController mediator = shapeView.getMediator();
		if (mediator != null) {
			mediator.synchronizeState(eos);
		}
		shapeView.repaint(eos, true);
	}

	/** Puts one moved object at its new place: moved by off view pixels. */
	protected void setWPPageLocation(EditableObject sh, ac off) {
		float scale = viewScale();
		sh.setLocation(sh.getX() + off.x / scale, sh.getY() + off.y / scale, true);
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		EditableObject target = containState.getShape();
		EditorController mediator = shapeView.getMediator();
		if (target != null) {
			selectObject(target, false, false);
			return true;
		}
		if (mediator != null && mediator.isObjectSelect()) {
			mediator.deSelectAll();
			return true;
		}
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		EditableObject target = containState.getShape();
		if (target == null) {
			return false;
		}
		processDoubleTap(e, target);
		return true;
	}

	/** A double tap on an object: it is selected and its text is edited. */
	protected void processDoubleTap(MotionEvent evt, EditableObject targ) {
		selectObject(targ, false, false);
		if (containState.isTextual()) {
			shapeView.beginEdit(targ, false);
		}
	}

	/**
	 * After an edit of the selection: when one object alone is selected and its text is being
	 * edited, the text editing stops so that the edit shows on the whole object.
	 */
	public void dealWithSingleText(EditableObject[] selected, int selectedxyz, CompoundEdit edit) {
		if (selected != null && selected.length == 1 && shapeView.isEditing()
				&& shapeView.getEditObject() == selected[0]) {
			shapeView.stopEdit(selected[0]);
		}
	}

	/** A pinch step: the view is scaled by factor, up when in is true, down otherwise, until zoomEnd. */
	public void zoom(boolean in, double factor) {
		if (factor <= 0) {
			return;
		}
		pinchScale = (float) (in ? pinchScale * factor : pinchScale / factor);
		if (component != null) {
			component.setScaleX(pinchScale);
			component.setScaleY(pinchScale);
		}
	}

	/** The pinch ends: the view is shown at its own scale again and repainted. */
	public void zoomEnd() {
		pinchScale = 1f;
		if (component != null) {
			component.setScaleX(1f);
			component.setScaleY(1f);
			component.invalidate();
		}
	}

	/** Plays the media object: it becomes the view's current video and is shown. */
	public void play(EditableObject targ) {
		video = targ;
		if (targ != null && !videos.contains(targ)) {
			videos.add(targ);
		}
		shapeView.repaint(new EditableObject[] { targ }, false);
	}

	/** Stops playing the media object. */
	protected void stop(EditableObject targ) {
		videos.remove(targ);
		if (video == targ) {
			video = null;
		}
		shapeView.repaint(new EditableObject[] { targ }, false);
	}

	/** Selects the object alone. */
	public void selectObject(EditableObject eo, boolean isSelectTableCell, boolean fromCollabration) {
		EditorController mediator = shapeView.getMediator();
		if (mediator != null) {
			mediator.deSelectAll(eo);
			mediator.select(eo, true);
		}
	}

	/** Whether the text being edited lies under the last press. */
	public boolean isInText() {
		return shapeView.isEditing() && containState.getShape() != null
				&& containState.getShape() == shapeView.getEditObject() && containState.isTextual();
	}

	/** Whether the point lies on another page than the container; views without pages have one page. */
	public boolean isInDiffrentPage(ObjectContainer container, ac pt) {
		return false;
	}

	/** Whether editing the object may stop now. */
	public boolean canStopEdit(EditableObject eo) {
		return eo == null || !isDragging;
	}

	/** Shows an ink stroke being drawn over the view. */
	public void paintInkMark(ag inkShape) {
		rubberList.add(inkShape);
		if (component != null) {
			component.invalidate();
		}
	}

	/**
	 * Inserts an ink stroke drawn over the view as an object of the document. The stroke's
	 * coordinates are in view pixels relative to viewLoc, the view origin when it was drawn (NaN
	 * when there was none, then the current origin counts); point receives where it was placed.
	 */
	public void insertInkMark(ac point, emo.graphics.shape.animation.AnimationObject ink, n viewLoc, boolean select) {
		if (ink == null || shapeView == null) {
			return;
		}
		EditorController mediator = shapeView.getMediator();
		if (mediator == null) {
			return;
		}
		n origin = viewLoc != null && !Double.isNaN(viewLoc.a()) ? viewLoc : shapeView.getViewLocation();
		float scale = viewScale();
		com.android.a.a.d.p bounds = ink.getPathBounds();
		// The stroke becomes a freeform shape of the record being edited, placed where it was drawn.
		emo.drawing.shape.ShapeObject shape = new emo.drawing.shape.ShapeObject(mediator.getActiveCellSheet(),
				ink.getType(), ink, null, mediator);
		float x = bounds != null ? (float) bounds.getX() / scale : 0;
		float y = bounds != null ? (float) bounds.getY() / scale : 0;
		if (origin != null) {
			x += (float) origin.a() / scale;
			y += (float) origin.b() / scale;
		}
		shape.setLocation(x, y, true);
		if (point != null) {
			point.x = Math.round(x * scale);
			point.y = Math.round(y * scale);
		}
		emo.doors.undo.Edit edit = mediator.addObject(shape);
		if (edit != null) {
			mediator.fireUndoableEditUpdate(edit, "ink");
		}
		if (select) {
			mediator.deSelectAll(shape);
			mediator.select(shape, true);
		}
		shapeView.repaint(new EditableObject[] { shape }, true);
	}

	/** What lies under the last press. */
	public ShapeState getContainState() {
		return containState;
	}

	/** Finds what lies under the point (view pixels) and keeps it as the current state. */
	public ShapeState getContainState(ac pt) {
		EditorController mediator = shapeView.getMediator();
		float scale = viewScale();
		n origin = viewLocation != null ? viewLocation : shapeView.getViewLocation();
		containState.reset(pt);
		ShapeState state = mediator != null
				? HitTester.hitTestView(mediator, scale, scale, origin, false, false, false, containState, pt)
				: null;
		if (state != null) {
			containState = state;
		}
		if (containState.getShape() == null && mediator != null && mediator.getModel() != null) {
			EditableObject found = HitTester.findObjectAt(mediator.getModel(), shapeView, scale, scale, origin,
					new n.a(pt.x, pt.y), null, null, false);
			if (found != null) {
				containState.init(found, -1, pt);
			}
		}
		return containState;
	}

	/** The view whose objects this handler edits. */
	public ViewController getViewController() {
		return shapeView;
	}

	public Message getMessage() {
		return message;
	}

	/** The media objects playing in the view. */
	public Vector<EditableObject> getVideos() {
		return videos;
	}

	/** Stops every media object playing in the view. */
	public void stopPlayMedia() {
		if (shapeView instanceof ObjectEditView) {
			((ObjectEditView) shapeView).stopMedia(true);
		}
		videos.clear();
	}

	public void setProcessObjInText(boolean process) {
		this.processObjInText = process;
	}

	public boolean isProcessObjInText() {
		return processObjInText;
	}

	public boolean isMoveObject() {
		return isMoveObject;
	}

	/** The view's origin in the document, for the hit tests. */
	public void setViewLocation(n location) {
		this.viewLocation = location;
		resizeUtil.updateLocation(location);
	}

	/** The point of the last press, in view pixels. */
	public ac getPoint() {
		return point;
	}

	/** The object with a hyperlink under the last press, or null. */
	public EditableObject getHyperLinkObject() {
		return hyperLinkObject;
	}

	/** The chart under the last press, or null. */
	public EditableObject getChartObject() {
		return chartObject;
	}

	public void dispose() {
		rubberList.clear();
		videos.clear();
		hyperLinkObject = null;
		chartObject = null;
		containState.reset(point);
	}

	private float viewScale() {
		double s = shapeView != null ? shapeView.getViewScale() : 1;
		widthViewScale = s;
		heightViewScale = shapeView != null && shapeView.getWHScale() > 0 ? s / shapeView.getWHScale() : s;
		return s > 0 ? (float) s : 1f;
	}

	private EditableObject[] getSelection() {
		EditorController mediator = shapeView.getMediator();
		return mediator != null ? mediator.getSelectedObjects() : null;
	}

	private boolean isSelected(EditableObject target) {
		EditableObject[] selected = getSelection();
		if (selected != null) {
			for (EditableObject eo : selected) {
				if (eo == target) {
					return true;
				}
			}
		}
		return false;
	}

	/** The handle being dragged (see draggedIndex), -1 when none. */
	public int getDraggedIndex() {
		return draggedIndex;
	}
}
