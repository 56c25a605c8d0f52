/*
 * Implements LayoutView with stateless defaults that a view type can extend and override one
 * method at a time. Most queries answer 0, false or null, and every void method, from the setters
 * and child edits to paint and dispose, has an empty body. Because nothing is stored, a setter
 * followed by its getter still reads the default: setX(5) then getX() gives 0. Methods that take a
 * ViewBounds buffer hand it back untouched, and getChildView(long) forwards to the two-argument
 * overload, so overriding that one changes both.
 */
package emo.simpletext.layout;

import android.graphics.Canvas;
import android.view.View;
import com.android.a.a.aa;
import emo.commonkit.border.Recyclable;
import emo.commonkit.font.FontGraphics;
import emo.doc.model.DocumentEvent;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.layout.BoundsProvider;
import emo.i.i.layout.LayoutEngine;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.PaintContext;
import emo.i.i.layout.RootView;
import emo.i.i.layout.ViewBounds;

public class BaseView implements LayoutView
{
	@Override
	public void close()
	{
	}

	@Override
	public boolean isHidden()
	{
		// Never hidden, and setHidden below stores nothing, so this stays false for the base
		// class.
		return false;
	}

	@Override
	public long getElemStart( Document2 doc )
	{
		return 0;
	}

	@Override
	public long getElemEnd( Document2 doc )
	{
		return 0;
	}

	@Override
	public Document2 getDocument()
	{
		return null;
	}

	@Override
	public short getDirection()
	{
		return 0;
	}

	@Override
	public Paragraph getElement()
	{
		return null;
	}

	@Override
	public LayoutView getParent()
	{
		return null;
	}

	@Override
	public float getAdjustPosition()
	{
		return 0;
	}

	@Override
	public RootView getRoot()
	{
		return null;
	}

	@Override
	public View getContainer()
	{
		return null;
	}

	@Override
	public LayoutView getChildView( long ofs, boolean axis )
	{
		// No children exist at this level, so a lookup by offset always misses; getChildCount
		// below agrees by returning 0.
		return null;
	}

	@Override
	public float getHeight()
	{
		return 0;
	}

	@Override
	public float getLayoutLocation( byte direction )
	{
		return 0;
	}

	@Override
	public float getLayoutSpan( byte direction )
	{
		return 0;
	}

	@Override
	public void setParent( LayoutView parent )
	{
	}

	@Override
	public float getWidth()
	{
		return 0;
	}

	@Override
	public float getX()
	{
		return 0;
	}

	@Override
	public float getY()
	{
		return 0;
	}

	@Override
	public void setX( float x )
	{
	}

	@Override
	public void setY( float y )
	{
	}

	@Override
	public void setLocation( float x, float y )
	{
	}

	@Override
	public void setBounds( float x, float y, float w, float h )
	{
	}

	@Override
	public void setSize( float width, float height )
	{
	}

	@Override
	public void setWidth( float width )
	{
	}

	@Override
	public void setHeight( float height )
	{
	}

	@Override
	public boolean contains( float x, float y )
	{
		return false;
	}

	@Override
	public BoundsProvider getBounds()
	{
		// The view serves as its own BoundsProvider, so callers asking for bounds get this same
		// object back rather than a separate holder.
		return this;
	}

	@Override
	public ViewBounds getViewBounds( ViewBounds ret )
	{
		// Returns the caller's buffer as given, without filling it; a null argument comes back as
		// null.
		return ret;
	}

	@Override
	public ViewBounds modelToView( long pos, boolean after, ViewBounds b )
	{
		// Leaves the result buffer b as it came in; pos and after are not read.
		return b;
	}

	@Override
	public ViewBounds modelToView( long pos, ViewBounds a, boolean after, ViewBounds b )
	{
		return b;
	}

	@Override
	public long viewToModel( float x, float y, boolean[] biasReturn, boolean b )
	{
		// Answers -1 for any point, below the start and end offsets of 0 that the other defaults
		// report, and biasReturn is left unwritten.
		return -1;
	}

	@Override
	public int getChildCount()
	{
		return 0;
	}

	@Override
	public LayoutView getChildView()
	{
		return null;
	}

	@Override
	public LayoutView getLastChild()
	{
		return null;
	}

	/**
	 * Child edits are ignored: after appendChild or insertChild, getChildCount still returns 0 and
	 * getLastChild returns null.
	 */
	@Override
	public void insertChild( LayoutView child, LayoutView nextChild )
	{

	}

	@Override
	public void appendChild( LayoutView child )
	{

	}

	@Override
	public void deleteChild( LayoutView child, boolean flag )
	{

	}

	@Override
	public boolean containPosition( long pos, boolean flag )
	{
		return false;
	}

	@Override
	public float getTopInset()
	{
		return 0;
	}

	@Override
	public float getBottomInset()
	{
		return 0;
	}

	@Override
	public float getLeftInset()
	{
		return 0;
	}

	@Override
	public float getRightInset()
	{
		return 0;
	}

	@Override
	public void setTopInset( float inset )
	{
	}

	@Override
	public void setBottomInset( float inset )
	{
	}

	@Override
	public void setLeftInset( float inset )
	{
	}

	@Override
	public void setRightInset( float inset )
	{
	}

	@Override
	public float getAlignment( int flag )
	{
		// Unlike the zero defaults around it, alignment answers 1 whatever the flag.
		return 1;
	}

	@Override
	public Recyclable getBorder()
	{
		return null;
	}

	@Override
	public float getBorderSize( byte side )
	{
		return 0;
	}


	@Override
	public int getType()
	{
		return 0;
	}

	@Override
	public boolean isFrag()
	{
		return false;
	}

	@Override
	public long getStartOffset( Document2 doc )
	{
		return 0;
	}

	@Override
	public long getEndOffset( Document2 doc )
	{
		return 0;
	}

	@Override
	public void setHidden( boolean isHidden )
	{
	}

	@Override
	public boolean isInline()
	{
		// Defaults to true, unlike the boolean queries around it, which all answer false.
		return true;
	}

	@Override
	public void changedUpdate( DocumentEvent e )
	{
	}


	@Override
	public long getNextVisualPosition( long pos, boolean flag, boolean[] biasReturn, byte direction, float x, float y, boolean followComplex, boolean test )
	{
		// Caret movement always yields offset 0 regardless of direction or coordinates, and
		// biasReturn is left as passed; the two step methods below behave the same way.
		return 0;
	}

	@Override
	public long getPosStepOffset( long pos, boolean flag, boolean b, boolean[] biasReturn, boolean test )
	{
		return 0;
	}

	@Override
	public long getPosStepCoord( long pos, boolean flag, boolean b, boolean[] biasReturn, boolean test )
	{
		return 0;
	}

	@Override
	public LayoutView getChildView( long ofs )
	{
		// Delegates with false as the axis flag, so a subclass that overrides only the
		// two-argument form also changes this overload.
		return getChildView( ofs, false );
	}

	@Override
	public boolean layoutContains( float x, float y )
	{
		return false;
	}
	
	@Override 
	public LayoutView getNextView()
	{
		return null;
	}
	
	@Override 
	public LayoutView getPreView()
	{
		return null;
	}
	
	@Override 
	public LayoutView getNextFrag()
	{
		return null;
	}
	
	@Override
	public void dispose()
	{
		
	}
	
	@Override
	public LayoutView dolayout( float RectX, float RectY, float RectWidth, float RectHeight, LayoutEngine loadThread )
	{
		// Layout produces no view and does not touch loadThread; callers receive null.
		return null;
	}

	@Override
	public boolean isInvalidate()
	{
		return false;
	}

	@Override
	public void setInvalidate( boolean invalidate )
	{
	}

	@Override
	public void setElement(Paragraph para)
	{
		
	}

	/**
	 * Draws nothing; neither the canvas nor the font graphics is used.
	 */
	@Override
	public void paint(Canvas g2, FontGraphics g, PaintContext p, float x, float y, float text) 
	{	
	}

	@Override
	public void setNextView(LayoutView nextView) 
	{
	}

	@Override
	public void setPreView( LayoutView preView )
	{
	}

	@Override
	public boolean isInPaintArea( float x, float y, float paintOffsetX, float paintOffsetY )
	{
		return false;
	}

	@Override
	public void setChildView(LayoutView newRow)
	{	
	}

	@Override
	public void setDirection( short dir )
	{
	}

	@Override
	public aa getShading()
	{
		return null;
	}
	
}
