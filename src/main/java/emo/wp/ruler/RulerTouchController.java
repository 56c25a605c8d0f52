package emo.wp.ruler;

import java.util.ArrayList;
import java.util.List;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ae;

import emo.main.MainApp;

/**
 * Touch controller for the horizontal ruler (RulerView gives it to orientation 0): paints the
 * ruler unrotated, routes touch events to the item under the pointer and shows the guide line
 * over the document while a marker is dragged.
 */
public class RulerTouchController
  extends RulerTouchHandler
{
  /** Snap bits of a drag: 0x10 snaps to the indent of the left marker, 0x20 to the column start. */
  int dragFlags;
  RulerItem leftMarker, rightMarker;
  /** The item being dragged and the item it is measured against (RulerElement hides its indicator). */
  RulerItem dragItem, anchorItem;
  RulerElement indentItem;
  /** Left edge and width, in pixels, of the span that markers may be dragged in. */
  float originX, contentWidth;
  /** The dashed guide line over the document that follows a dragged marker. */
  RulerPainter2 guide = new RulerPainter2(0);
  /** Markers grabbed with the secondary button while the word takes no right clicks. */
  final List<RulerItem> pendingViews = new ArrayList<RulerItem>();
  /** True while a drag started from such a grab is going on. */
  boolean hasPendingDrag;
  private transient boolean touching;
  private transient View focusView;

  @Override
  public void bindView(com.android.a.a.p g, View view) {
    ae clipRect = g.getClipBounds();
    // Nothing is painted without a clip region.
    if (clipRect == null) {
      return;
    }
    RulerView ruler = (RulerView) view;
    com.android.a.a.g oc = g.getColor();
    g.setColor(attach(ruler));
    g.fillRect(clipRect.a, clipRect.b, clipRect.c, clipRect.d);
    g.setColor(oc);
    // the band and the scale under the markers, as RulerController paints the vertical ruler
    painter.paintBackground(g);
    painter.paint(g);
    hitTester.paintItems(g);
  }

  /**
   * Takes the ruler data again and recomputes the span that markers may be dragged in, then
   * repaints the ruler.
   */
  public void refreshUi() {
    dispatchRefresh();
    if (this.rulerInfo != null) {
      // originX stays 0: leftStart is the paragraph's right indent (RulerView.applyRangeChange), and no first-commit line gives the span's origin
      this.contentWidth = Math.max(0, this.rulerInfo.maxRight);
    }
    dispatchDraw();
  }

  @Override
  protected void onSetup()
  {
    this.rulerView.setOnTouchListener(this);
    this.guide.setView(this.rulerView);
  }

  @Override
  protected void onStateChanged(int newState, int changedFlags)
  {
    if (newState == -1) {
      setupBehavior();
      return;
    }
    // choice: the same state bits as the vertical ruler's RulerController: 0x20 drops the indent
    // item, 0x40 or 0x80 bring the left and right margin markers.
    if ((changedFlags & 0x20) != (newState & 0x20))
    {
      if (this.indentItem != null)
      {
        this.hitTester.removeItem(this.indentItem);
        this.indentItem = null;
      }
      if ((newState & 0x20) == 0)
      {
        this.indentItem = (RulerElement) RulerItemFactory.createItem(27);
        this.hitTester.addItem(this.indentItem);
      }
    }
    if ((changedFlags & 0x40) != (newState & 0x40)
        || (changedFlags & 0x80) != (newState & 0x80))
    {
      if ((newState & 0x40) != 0 || (newState & 0x80) != 0)
      {
        this.leftMarker = RulerItemFactory.createItem(9);
        this.hitTester.addItem(this.leftMarker);
        this.rightMarker = RulerItemFactory.createItem(10);
        this.hitTester.addItem(this.rightMarker);
      }
      else
      {
        this.hitTester.removeItem(this.leftMarker);
        this.leftMarker = null;
        this.hitTester.removeItem(this.rightMarker);
        this.rightMarker = null;
      }
    }
  }

  @Override
  public void onData(Object data)
  {
    // The source of an event carries no ruler data for the horizontal ruler.
  }

  @Override
  public void onActionDown(MotionEvent event)
  {
    onData(event.getSource());
    // A second down while already touching resets touching and is ignored.
    if (!this.rulerView.isEnabled() || this.touching)
    {
      this.touching = false;
      return;
    }
    // Focus is remembered so that onActionUp can hand it back to the view that had it.
    this.focusView = MainApp.getInstance().getActivity().getCurrentFocus();
    this.rulerView.requestFocus();

    RulerItem item = this.hitTester.findItemAt((int) event.getX(), (int) event.getY());
    this.dragItem = item;
    this.anchorItem = item != null && item.getParent() != null ? item.getParent() : item;
    if (item != null)
    {
      this.pendingViews.clear();
      this.guide.setPosition(Math.round(item.getX()));
      item.onDragStart(event);
      this.hasPendingDrag = !this.pendingViews.isEmpty();
      this.touching = true;
    }
    else
    {
      this.touching = false;
    }
    this.rulerView.postInvalidate();
  }

  @Override
  public void onActionUp(MotionEvent event)
  {
    onData(event.getSource());
    if (!this.rulerView.isEnabled()) {
      return;
    }
    this.touching = false;
    if (this.focusView != null) {
      this.focusView.requestFocus();
      this.focusView = null;
    }
    // The item is released after onDragEnd so a later move cannot drag it.
    if (this.dragItem != null) {
      this.dragItem.onDragEnd(event);
      this.dragItem = null;
      this.anchorItem = null;
    }
    this.pendingViews.clear();
    this.hasPendingDrag = false;
    this.guide.setActive(false);
    if (!this.enabled) {
      this.enabled = true;
    }
    this.rulerView.postInvalidate();
  }

  @Override
  public void onActionOutside(MotionEvent event)
  {
    onData(event.getSource());
  }

  @Override
  public void onSingleTap(MotionEvent event)
  {
    onData(event.getSource());
  }

  @Override
  public void onMove(MotionEvent event)
  {
    onData(event.getSource());
    if (!this.rulerView.isEnabled() || !this.touching || this.dragItem == null) {
      return;
    }
    onHover(event);
    // A moved marker shows the guide; the marker itself moves it along (setDragAnchor).
    this.guide.setActive(true);
    this.dragItem.setDragAnchor(event, false);
  }

  @Override
  public void onHover(MotionEvent event)
  {
    onPointerDown(event);
    if (!this.rulerView.isEnabled()) {
      return;
    }
    hitTest(Math.round(event.getX()), Math.round(event.getY()));
  }

  @Override
  public void onPointerDown(MotionEvent event)
  {
    // A second pointer does not change the drag.
  }
}
