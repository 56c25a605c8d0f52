/*
 * Paints a ruler along the vertical axis and turns touch events into drags of its items. bindView
 * fills the background strips, then translates and rotates the canvas so the ticks and items are
 * drawn along their own horizontal axis, and afterwards undoes both. A touch down hit-tests an
 * item and starts its drag, moves update that item's anchor, and touch up ends the drag and gives
 * focus back; touching, activeItem and focusView carry one gesture across these calls.
 * onStateChanged adds or removes the indent item and the left and right items when the bits 0x20,
 * 0x40 or 0x80 change.
 */
package emo.wp.ruler;

import android.view.MotionEvent;
import android.view.View;

import com.android.a.a.ae;
import com.javax.swing.SwingUtilities;

import app.table.action.EditorState;
import emo.display.layout.LayoutConstants;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWord;
import app.wp.control.SplitPaneHelper;

public class RulerController
  extends RulerTouchHandler
{
  RulerItem leftItem, rightItem;
  RulerElement indentItem;
  
  float length, margin, indent, offset;
  private transient RulerItem activeItem;
  private transient boolean touching;
  private transient View focusView;
  private ae bounds = new ae();
  
  @Override
  public void bindView(com.android.a.a.p g, View view) {
    ae clipRect = g.getClipBounds();
    // With no clip bounds there is nothing to repaint, so the method returns before changing any
    // color.
    if (clipRect == null) {
      return;
    }
    
    com.android.a.a.g oc = g.getColor();
    g.setColor(attach(rulerView));    
    g.fillRect(clipRect.a, clipRect.b, clipRect.c, clipRect.d);    
    g.setColor(oc);

    RulerView ruler = (RulerView) view;
    // trackPosition is reset to -1 on every paint.
    ruler.trackPosition = -1;

    if (ruler.isDirty()) {
      dispatchRefresh();
    }
    

    // moveTo is where the rotated origin lands: after the rotation by -90 degrees, ruler x 0 sits
    // at screen y offset + length and ruler x length at screen y offset, so the ruler runs upward.
    // Ruler y 0 to 12 becomes screen x 0 to 12.
    int vl = (int) length, moveTo = (int) offset + vl, vo = -vl;

    com.android.a.a.q g2d = (com.android.a.a.q) g;
    
    ae rulerRect = g.getClipBounds();
    rulerInfo.getLayoutState().update();
    
    if(rulerRect != null){
       // 画左矩形区域
       ae leftRect=new ae(0, 0, 12, (int)offset);		
	   leftRect = SwingUtilities.computeIntersection(rulerRect.a, rulerRect.b, rulerRect.c, rulerRect.d, leftRect);
	   g.setColor(attach(ruler));
	   g.fillRect(leftRect.a,leftRect.b,leftRect.c,leftRect.d);
	       
	   // 画下矩形区域
       ae bottomRect=new ae();
	   // Covers the strip from the ruler end to the view bottom; the fill reaches 2 pixels higher
	   // than the clipped rectangle.
	   bottomRect.a=0;
	   bottomRect.b=(int)(offset+this.length);
	   bottomRect.d=ruler.getHeight()-(int)(offset+this.length);
	   bottomRect.c=12;
	   bottomRect = SwingUtilities.computeIntersection(rulerRect.a, rulerRect.b, rulerRect.c, rulerRect.d, bottomRect);
	   g.fillRect(bottomRect.a, bottomRect.b-2, bottomRect.c, bottomRect.d+2);        
	  // top equals offset. The ruler body is skipped when the clip top lies more than one clip
	  // height above offset, or below offset + length; with offset 20 and length 300 it is drawn
	  // only for a clip top up to 320.
	  int top = vo + moveTo;
	  if(rulerRect.b<top-rulerRect.d||rulerRect.b>top+vl){
		  return;
	  }
    }
    g2d.translate(0, moveTo);
    g2d.rotate(-1.5707963267948966D);    
    
    g.setColor(attach(ruler));    
    g.fillRect(0, 0, vl, 12);
    painter.paintBackground(g);    

    // Plain ticks through drawRuler are used only when enabled is false and unitType has neither
    // bit 0x40 nor bit 0x80; otherwise painter.paint draws the ruler.
    if (!enabled && (ruler.getERulerInfo().unitType & 0x40) == 0
        && (ruler.getERulerInfo().unitType & 0x80) == 0)
    {
      hitTester.paintItems(g);
      drawRuler(g);
    }
    else
    {
      painter.paint(g);
      hitTester.paintItems(g);
    }
    // The rotation and translation are undone in reverse order, so the debug pass below draws in
    // view coordinates.
    g2d.rotate(1.5707963267948966D);
    g2d.translate(0, -moveTo);
    if (ruler.debugBounds) {
      hitTester.paintItems(g);
    }
    
    g.dispose();
  }
  
  private void drawRuler(com.android.a.a.p g)
  {
    g.setColor(this.middleColor);
    g.setFont(this.rulerView.getFont());
    int scaleType = this.rulerView.getScaleType();
    
    // An active item of type 29 selects the column layout; otherwise three tick runs cover 0 to
    // indent, indent to length less margin, and length less margin to length.
    if(this.activeItem.getType() == 29){
    	drawRulerWithTicks(g);
    } else {
    	this.painter.drawTicksForUnit(g, 0, (int)this.indent, scaleType);
    	this.painter.drawTicksForUnit(g, (int)this.indent, (int)(this.length - this.margin), scaleType);    
    	this.painter.drawTicksForUnit(g, (int)(this.length - this.margin), (int)this.length, scaleType);    
    }
  }
  /**
   * Ticks run from 0 to the indent and then up to the first column gap. Column labels follow from
   * the highest column down to column 1, each span starting tipsWidth (6 scaled pixels) past the
   * previous end. Label 0 ends at length less margin, and the last ticks run to length.
   */
  private void drawRulerWithTicks(com.android.a.a.p g) {
	    g.setColor(this.middleColor);
	    g.setFont(this.rulerView.getFont());
	    
	    int scaleType = this.rulerView.getScaleType();
	    int count = this.rulerView.rulerInfo.getColumnCount();
	    int findent = (int)this.indent;
	    int tipsWidth = (int)(this.rulerView.rulerInfo.scale * 6F);
	    
	    //left
	    this.painter.drawTicksForUnit(g, 0, findent, scaleType);
	    
	    //middle
	    int positionTemp = (int)(this.length - this.margin - this.rulerView.rulerInfo.columnGap * this.rulerView.rulerInfo.scale);
	    this.painter.drawTicksForUnit(g, findent, positionTemp, scaleType);
	    positionTemp = positionTemp + tipsWidth;
	    
	    //right
	    for (int j = count - 1; j > 0; j--) {
	    	// The distance is measured from the ruler end: length less the x of child j, plus the
	    	// scaled label offset.
	    	int fDistance = (int)(this.length - this.indentItem.findChild(j).getX() + LayoutConstants.columnLabelOffset * this.rulerView.rulerInfo.scale);
	    	this.painter.drawTickLabel(g, this.rulerView.rulerInfo.getColumnLabel(j), 
	    			positionTemp, fDistance, scaleType);
	    	positionTemp = fDistance + tipsWidth;
	    }
	    int lastDistance = (int)(this.length - this.margin);
    	this.painter.drawTickLabel(g, this.rulerView.rulerInfo.getColumnLabel(0), positionTemp, lastDistance, scaleType);
    	this.painter.drawTicksForUnit(g, (int)(this.length - this.margin), (int)this.length, scaleType);    
	}
  
  @Override
  protected void onSetup()
  {
    this.rulerView.setOnTouchListener(this);
  }

  @Override
  protected void onStateChanged(int newState, int changedFlags)
  {
    // A state of -1 reruns setupBehavior and skips the bit checks.
    if (newState == -1) {
      setupBehavior();
      return;
    }
    // When bit 0x20 differs between changedFlags and newState, a set bit drops the indent item and
    // a clear bit replaces it with a new type 27 item.
    if ((changedFlags & 0x20) != (newState & 0x20))
    {      
      if ( (newState & 0x20) != 0 ) 
      {
        this.hitTester.removeItem(this.indentItem);
        this.indentItem = null;
      } 
      else 
      {
        // The old indent item is removed first, so the hit tester never holds two of them.
        if ( this.indentItem != null ) 
        {
          this.hitTester.removeItem(this.indentItem);
          this.indentItem = null;
        }

        this.indentItem = (RulerElement)RulerItemFactory.createItem(27);
        this.hitTester.addItem(this.indentItem);
      }
    }

    if (  (changedFlags & 0x40) != (newState & 0x40) 
       || (changedFlags & 0x80) != (newState & 0x80) )
    {
      // If either bit is set, new type 9 and type 10 items are added; if both are clear, the two
      // items are removed and nulled.
      if ((newState & 0x40) != 0 || (newState & 0x80) != 0) 
      {
        this.leftItem = RulerItemFactory.createItem(9);
        this.hitTester.addItem(this.leftItem);

        this.rightItem = RulerItemFactory.createItem(10);
        this.hitTester.addItem(this.rightItem);

      }
      else 
      {

        this.hitTester.removeItem(this.leftItem);
        this.leftItem = null;

        this.hitTester.removeItem(this.rightItem);
        this.rightItem = null;
      }

    }
  }
  
  @Override
  public void onData(Object data)
  {

  }
  
  @Override
  public void onActionDown(MotionEvent event)
  {
	  /*
	   * 触摸点可能不属于当前活动窗口，所以先对点击的word进行
	   * 属性的主动绑定。  
	   * */
	 
	  STWord wpi = this.rulerInfo.getWord();
		// When the ruler's word is a split pane but not the active word, the active word is
		// switched and the touch ends there without a drag.
		if(wpi != null)
		{
			// 判断选择的对象
			EditorState ui=ContentTypeUtil.getEditorState(wpi);
							
		    if (ui!=null &&
		    		ContentTypeUtil.isSplitPaneType(wpi.getComponentType())){		     
				STWord currentWord =ui.getActiveWord();
			   if(wpi.equals(currentWord)== false){
				   SplitPaneHelper.switchSplitPaneWord(currentWord);
				   return ;
			   }
			}
		}
		onData(event.getSource());
    // A down event that comes while touching is still set clears the flag and is ignored.
    if (!this.rulerView.isEnabled() || this.touching)
    {
      this.touching = false;
      return;
    } 
    if( this.rulerInfo.busy || this.rulerInfo.locked )
    {
        this.touching = false;
        return;
    }
    // The current focus is saved so that touch up can give it back, and the ruler takes focus for
    // the gesture.
    this.focusView = MainApp.getInstance().getActivity().getCurrentFocus();
    this.rulerView.requestFocus();

    RulerItem item = null;
    if ( this.rulerView.rulerInfo.rightToLeft ) // choice: the first-commit RulerMarker reads this reversed flag of the same RulerInfo as d.reversed, kept as rightToLeft (RulerControl sets it for direction 1)
    {
      item = this.hitTester.findItemAtReversed((int) event.getX(), 
        (int) event.getY());
    }
    else
    {

      // A right-to-left ruler is hit-tested with the reversed lookup.
      item = this.hitTester.findItemAt((int) event.getX(), 
        (int) event.getY());
    }
    this.activeItem = item;
    // Only a hit item starts a drag; touching then gates onMove.
    if (this.activeItem != null)
    {
      this.activeItem.onDragStart(event);
      this.touching = true;
    }
    else    {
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
    if( this.rulerInfo.busy || this.rulerInfo.locked )
    {
      return;
    }
    // Touch up clears touching, gives focus back once, ends and drops the active item, and sets
    // enabled back to true.
    this.touching = false;
    if (this.focusView != null) {
      this.focusView.requestFocus();
      this.focusView = null;
    }
    if (this.activeItem != null)   {
      this.activeItem.onDragEnd(event);
      this.activeItem = null;
    }
    if( !this.enabled ){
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
  public void onSingleTap(MotionEvent event)  {
    onData(event.getSource());
    if( this.rulerView.isEnabled()
      && (this.rulerView.getERulerInfo().unitType & 0x40) == 0
      && (this.rulerView.getERulerInfo().unitType & 0x80) == 0 )
    {
      boolean busy = this.rulerInfo.busy;
    }
  }
  
  @Override
  public void onMove(MotionEvent event)   {
	  onData(event.getSource());
    // Moves count only between a down that hit an item and the matching up.
    if( !this.rulerView.isEnabled()  || !this.touching ){
      return;
    }
    if( this.rulerInfo.busy || this.rulerInfo.locked )
    {
      return;
    }
    // onHover runs the hover hit test before the anchor moves. activeItem is non-null here,
    // because touching is set only together with it and both are cleared on up.
    onHover(event);
    this.activeItem.setDragAnchor(event, true);
  }
  
  @Override
  public void onHover(MotionEvent event)   {
    onPointerDown(event);
    if (!this.rulerView.isEnabled()) {
      return;
    }
    if( this.rulerInfo.busy || this.rulerInfo.locked )
    {
      return;
    }
    // Bit 0x40 in unitType turns off hover hit testing.
    if ( ( this.rulerView.getERulerInfo().unitType & 0x40 ) != 0 ){ 
      return;
    }
    hitTest(Math.round(event.getX()), Math.round(event.getY()));
  }
  
  @Override
  public void onPointerDown(MotionEvent event)   {

  }
}
