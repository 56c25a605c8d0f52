/*
 * Holds the drawing state a metafile player carries from record to record: the object table, the
 * current pen, brush and font, colors and modes, the current position, the clip, and the window
 * and viewport used to turn logical coordinates into pixels. Records and GdiObject.selectObject
 * read and change this state. adjustX and adjustY, with their double variants, map coordinates
 * using the map mode, dpi and those two rectangles. saveDC pushes a snapshot onto a stack that
 * every snapshot shares, and restoreDC copies one back with setEnv. An optional table of from/to
 * color pairs remaps pen and text colors as they are set.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ac;
import com.android.a.a.ae;
import com.android.a.a.ag;
import com.android.a.a.g;
import com.android.a.a.q;
import com.android.a.a.e.e;

import java.util.Stack;

public class DCEnvironment implements IDCEnvironment
{
	private int dpi;
	private com.android.a.a.e.e image;
	/**
	 * Snapshots pushed by saveDC. setEnv copies this reference, so the snapshots and the live
	 * environment all use the same Stack.
	 */
	private Stack<DCEnvironment> savedDC = new Stack<DCEnvironment>();
	/**
	 * Object table indexed by the numbers records carry. It is null until setGdiObjectCount or
	 * setGdiObjects runs, and null slots count as free for createObject.
	 */
	private GdiObject[] objects;
	private GdiBrush brush = new GdiBrush(0,com.android.a.a.g.WHITE,0);
	private GdiPen pen = new GdiPen(0,1,com.android.a.a.g.BLACK);
	private GdiFont font = new GdiFont();
	private com.android.a.a.ac current = new com.android.a.a.ac(0,0);
	private com.android.a.a.ae window = new com.android.a.a.ae(0,0,1,1);
	private com.android.a.a.ae viewport = new com.android.a.a.ae(0,0,1,1);;
	private com.android.a.a.ag clip = null;
	/**
	 * 8 selects the branch of adjustX and adjustY that scales by the extents through getWidth and
	 * getHeight.
	 */
	private int mapMode = 8;
	/**
	 * GdiBrush paints hatch backgrounds with bkColor only while this is 2.
	 */
	private int bkMode = 2;
	private com.android.a.a.g bkColor = com.android.a.a.g.WHITE;
	private int textAlign = 0;
	private com.android.a.a.g textColor = com.android.a.a.g.BLACK;
	private int polyfillMode = 0;
	private int rop2 = 13;
    private com.android.a.a.ae mfBounds;
    /**
     * Remap table read in pairs: each even entry is matched and the odd entry after it replaces
     * it. Null means no remapping.
     */
    private com.android.a.a.g[] changeColor;


	/**
	 * Leaves changeColor null, so changeColor returns every color unchanged.
	 */
	public DCEnvironment(int dpi)
	{
		this.dpi = dpi;
	}

	/**
	 * The default pen and text colors go through the remap table here, so a remapped black applies
	 * from the first record; the default brush and bkColor are not remapped.
	 */
	public DCEnvironment(int dpi, com.android.a.a.g[] changeColor, com.android.a.a.ae mfBounds)
	{
		this.mfBounds = mfBounds;
		this.changeColor = changeColor;
		pen = new GdiPen(0,1,changeColor(com.android.a.a.g.BLACK));
		textColor = changeColor(com.android.a.a.g.BLACK);
		this.dpi = dpi;
	}

	// Map modes 2-6 convert from fixed physical units (units per inch) to pixels at dpi, with y pointing up;
	// 7 and 8 scale by the window/viewport extents.
	public int adjustX(int x)
	{
		int rx = 0;
		// Example with both origins at 0 and dpi 96: mode 2 maps x 254 to 96, and mode 3 maps x
		// 2540 to 96. The int division truncates toward zero, and modes outside 2 to 8 only shift
		// by the two origins.
		switch ( mapMode ) {
			default:
				rx = viewport.a + x - window.a;
				break;
			case 2:
				rx = viewport.a + (x - window.a)*dpi/254;
				break;
			case 3:
				rx = viewport.a + (x - window.a)*dpi/2540;
				break;
			case 4:
				rx = viewport.a + (x - window.a)*dpi/100;
				break;
			case 5:
				rx = viewport.a + (x - window.a)*dpi/1000;
				break;
			case 6:
				rx = viewport.a + (x - window.a)*dpi/1440;
				break;
			case 7:
				rx = viewport.a + getWidth((x - window.a));
				break;
			case 8:
				rx = viewport.a + getWidth((x - window.a));
				break;
		}
		return rx;
	}

	/**
	 * Same mapping as adjustX, but the division is done in double, so fractional pixels are kept.
	 */
	public double adjustX_(int x)
	{
		double rx = 0;
		switch ( mapMode ) {
			default:
				rx = viewport.a + x - window.a;
				break;
			case 2:
				rx = viewport.a + (double)((x - window.a)*dpi)/254;
				break;
			case 3:
				rx = viewport.a + (double)((x - window.a)*dpi)/2540;
				break;
			case 4:
				rx = viewport.a + (double)((x - window.a)*dpi)/100;
				break;
			case 5:
				rx = viewport.a + (double)((x - window.a)*dpi)/1000;
				break;
			case 6:
				rx = viewport.a + (double)((x - window.a)*dpi)/1440;
				break;
			case 7:
				rx = viewport.a + getWidth_((x - window.a));
				break;
			case 8:
				rx = viewport.a + getWidth_((x - window.a));
				break;
		}
		return rx;
	}

	public int adjustY(int y)
	{
		int ry = 0;
		// The fixed-unit modes subtract the scaled offset, which flips the axis: with mode 2, dpi
		// 96 and y 254 above window.b the result is viewport.b - 96. Modes 7 and 8 add getHeight,
		// so the direction follows the signs of the extents.
		switch ( mapMode ) {
			default:
				ry = viewport.b + y - window.b;
				break;
			case 2:
				ry = viewport.b - (y - window.b)*dpi/254;
				break;
			case 3:
				ry = viewport.b - (y - window.b)*dpi/2540;
				break;
			case 4:
				ry = viewport.b - (y - window.b)*dpi/100;
				break;
			case 5:
				ry = viewport.b - (y - window.b)*dpi/1000;
				break;
			case 6:
				ry = viewport.b - (y - window.b)*dpi/1440;
				break;
			case 7:
				ry = viewport.b + getHeight((y - window.b));
				break;
			case 8:
				ry = viewport.b + getHeight((y - window.b));
				break;
		}
		return ry;
	}

	/**
	 * Double counterpart of adjustY that matches it case by case.
	 */
	public double adjustY_(int y)
	{
		double ry = 0;
		switch ( mapMode ) {
			default:
				ry = viewport.b + y - window.b;
				break;
			case 2:
				ry = viewport.b - (double)((y - window.b)*dpi)/254;
				break;
			case 3:
				ry = viewport.b - (double)((y - window.b)*dpi)/2540;
				break;
			case 4:
				ry = viewport.b - (double)((y - window.b)*dpi)/100;
				break;
			case 5:
				ry = viewport.b - (double)((y - window.b)*dpi)/1000;
				break;
			case 6:
				ry = viewport.b - (double)((y - window.b)*dpi)/1440;
				break;
			case 7:
				ry = viewport.b + getHeight_((y - window.b));
				break;
			case 8:
				ry = viewport.b + getHeight_((y - window.b));
				break;
		}
		return ry;
	}

	public com.android.a.a.g changeColor(com.android.a.a.g color)
	{
        com.android.a.a.g[] colors = getChangeColor();
		if(colors != null)
		{
			int len = colors.length;
			// Steps by 2 over the from/to pairs, and the first entry equal to color wins: with
			// {BLACK, X}, BLACK becomes X. With no match or no table, color itself is returned.
			for( int i=0; i<len; i += 2 )
			{
				if(color.equals(colors[i]))
					return colors[++i];
			}
		}

		return color;
	}

	/**
	 * Stores the object in the lowest null slot and returns that index. When every slot is taken,
	 * the object is not stored and 0 is returned. objects must be set beforehand.
	 */
	public int createObject(GdiObject in_object)
	{
		int objCount = objects.length;
		for( int i=0; i<objCount; i++ )
		{
			if( objects[i]==null )
			{
				objects[i]=in_object;
				return i;
			}
		}
		return 0;
	}

	/**
	 * Frees a slot so createObject can reuse it. A null table or an index out of range is ignored.
	 */
	public void deleteObject(int indx)
	{
		if( objects == null || indx < 0 || indx >= objects.length )
			return;
		objects[indx] = null;
	}

	public com.android.a.a.g getBKColor( )
	{
		return this.bkColor;
	}

	public int getBKMode( )
	{
		return this.bkMode;
	}

    public com.android.a.a.g[] getChangeColor()
	{
		return changeColor;
	}

	public com.android.a.a.ag getClipRegion( )
	{
		return this.clip;
	}

	public GdiBrush getCurrentBrush( )
	{
		return this.brush;
	}

	public GdiFont getCurrentFont( )
	{
		return this.font;
	}

	public GdiPen getCurrentPen( )
	{
		return this.pen;
	}

	public com.android.a.a.ac getCurrentPos()
	{
		return this.current;

	}

	/**
	 * Returns the current position mapped through adjustX; getCurrentPos gives the unmapped
	 * logical point.
	 */
	public int getCurrentX( )
	{
		return adjustX(this.current.x);
	}

	public int getCurrentY( )
	{
		return adjustY(this.current.y);
	}

	public Stack<DCEnvironment> getDCStack()
	{
		return savedDC;
	}

	public GdiObject[] getGdiObjects()
	{
		return this.objects;
	}

	/**
	 * Scales a logical height by viewport.d/window.d in int, with truncation: 200 with extents 500
	 * and 1000 gives 100. window.d starts at 1, and setWindowExt and scaleWindowExt never store 0
	 * in it.
	 */
	public int getHeight(int y)
	{
		return y * viewport.d / window.d;
	}

    public double getHeight_(int y)
    {
        return (double) (y * viewport.d) / window.d;
    }

	public com.android.a.a.e.e getImage()
	{
		return this.image;
	}

	public  com.android.a.a.ae getMFBounds()
	{
		return mfBounds;
	}

	public int getMapMode( )
	{
		return mapMode;
	}

	public int getPolyFillMode( )
	{
		return this.polyfillMode;
	}

	public int getROP2( )
	{
		return rop2;
	}

	public int getTextAlign( )
	{
		return this.textAlign;
	}

	public com.android.a.a.g getTextColor( )
	{
		return this.textColor;
	}

	/**
	 * Returns a new object built from the viewport, so a caller that changes its fields leaves
	 * this environment's viewport as it was.
	 */
	public com.android.a.a.ae getViewport()
	{
		return new com.android.a.a.ae(this.viewport);
	}

	public int getWidth(int x)
	{
		return x* viewport.c / window.c;
	}

    public double getWidth_(int x)
    {
        return (double)(x* viewport.c) / window.c;
    }

	public com.android.a.a.ae getWindow()
	{
		return new com.android.a.a.ae(this.window);
	}

	/**
	 * Stores the logical position unmapped; getCurrentX and getCurrentY map it when read.
	 */
	public void moveTo(int x, int y)
	{
		current.x=x;
		current.y=y;
	}

	public void offsetViewportOrg(int xDiff, int yDiff)
	{
		viewport.a += xDiff;
		viewport.b += yDiff;
	}

	public void offsetWindowOrg(int xDiff, int yDiff)
	{
		window.a += xDiff;
		window.b += yDiff;
	}

	public void restoreDC(int index)
	{
		// -1 pops the most recent snapshot.
		if(index == -1)
		{
			DCEnvironment preenv = savedDC.pop();
			setEnv(preenv);
		}
		else
		{
			int end = savedDC.size();
			// A positive index names a saved state counted from 1 (the EMF player takes saveDC - 1).
			index--;
			if(index >= end || index < 0)
				return;
			DCEnvironment dcEnv = savedDC.elementAt(index);
			// Removes the chosen snapshot and every entry above it. Each pass deletes at the same
			// position because the later entries shift down: with size 3 and index 2, position 1
			// is taken, entries 1 and 2 are removed, and one entry is left.
			for( int i=index; i<end; i++ )
			{
				savedDC.removeElementAt(index);
			}
			setEnv(dcEnv);
		}
	}

	/**
	 * The snapshot is pushed before setEnv(this) fills it, so it also takes this stack reference
	 * and object table. Pen, brush, font and clip are shared by reference, while position, window
	 * and viewport fields are written into the snapshot's own objects.
	 */
	public void saveDC()
	{
		DCEnvironment curEnv = new DCEnvironment(dpi, changeColor, mfBounds);
		savedDC.push(curEnv);
		curEnv.setEnv(this);
	}

	/**
	 * Multiplies the viewport extents by num/denom in int; note the arguments come denominator
	 * first. c 100 with Xnum 3 and Xdenom 2 gives 150.
	 */
	public void scaleViewportExt(int Xdenom, int Xnum, int Ydenom, int Ynum)
	{
		viewport.c = viewport.c * Xnum/Xdenom;
		viewport.d = viewport.d * Ynum/Ydenom;
	}

	/**
	 * Like scaleViewportExt, but a result of 0 keeps the old extent, so the divisions in getWidth
	 * and getHeight never get a zero window extent.
	 */
	public void scaleWindowExt(int Xdenom, int Xnum, int Ydenom, int Ynum)
	{
		int pc = window.c * Xnum/Xdenom;
		if( pc != 0 )
			window.c = pc;
		int pd = window.d * Ynum/Ydenom;
		if( pd != 0 )
			window.d = pd;

	}

	/**
	 * Hands off to the stored object's own selectObject. An index outside the table is ignored.
	 */
	public void selectObject(int indx, com.android.a.a.q g)
	{
		try
		{
			objects[indx].selectObject(g,this);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{

		}
	}

	public void setBKColor(com.android.a.a.g cvBKColor)
	{
		this.bkColor = cvBKColor;
	}

	public void setBKMode(int mode)
	{
		this.bkMode=mode;
	}

    /**
     * Also passes the current text color through the new table right away.
     */
    public void setChangeColor(com.android.a.a.g[] changeColor)
	{
		this.changeColor = changeColor;
        textColor = changeColor(textColor);
	}

	public void setClipRegion(com.android.a.a.ag clip)
	{
		this.clip = clip;
	}

	public void setCurrentBrush(GdiBrush brush)
	{
		this.brush = brush;
	}

	public void setCurrentFont(BasicFont font)
	{
		// The argument must be a GdiFont, because it is cast.
		this.font = (GdiFont)font;
	}

	public void setCurrentPen(BasicPen pen)
	{
		// The argument must be a GdiPen, because it is cast.
		this.pen = (GdiPen)pen;
	}

	public void setDCStack(Stack<DCEnvironment> dcs)
	{
		this.savedDC = dcs;
	}

	/**
	 * Copies all state from dc into this environment in this order, the stack and object table
	 * included. Text color goes through this environment's changeColor again, and setWindowExt
	 * skips zero extents coming from dc.
	 */
	public void setEnv(DCEnvironment dc)
	{
		setDCStack(dc.getDCStack());
		setGdiObjects(dc.getGdiObjects());
		setBKMode(dc.getBKMode());
		setBKColor(dc.getBKColor());
		setTextColor(dc.getTextColor());
		setPolyFillMode(dc.getPolyFillMode());
		setROP2(dc.getROP2());
		setTextAlign(dc.getTextAlign());
		setCurrentPen(dc.getCurrentPen());
		setCurrentBrush(dc.getCurrentBrush());
		setCurrentFont(dc.getCurrentFont());
		com.android.a.a.ac curPos = dc.getCurrentPos();
		com.android.a.a.ac cur = new com.android.a.a.ac(curPos.x, curPos.y);
		moveTo(cur.x,cur.y);
		setMapMode(dc.getMapMode());
		com.android.a.a.ae window = dc.getWindow();
		setWindowOrg(window.a, window.b);
		setWindowExt(window.c, window.d);
		com.android.a.a.ae viewport = dc.getViewport();
		setViewportOrg(viewport.a, viewport.b);
		setViewportExt(viewport.c, viewport.d);
		setClipRegion(dc.getClipRegion());
		setImage(dc.getImage());
	}

	/**
	 * Replaces the table with cnt empty slots, dropping any earlier objects.
	 */
	public void setGdiObjectCount(int cnt)
	{
		objects = new GdiObject[cnt];
	}

	public void setGdiObjects(GdiObject[] allGdiObjects)
	{
		this.objects = allGdiObjects;
	}

	public void setImage(com.android.a.a.e.e image)
	{
		this.image = image;
	}

	public void setMapMode(int mode)
	{
		mapMode = mode;
	}

	public void setPolyFillMode(int mode)
	{
		this.polyfillMode=mode;
	}

	public void setROP2(int draw)
	{
		rop2 = draw;
	}

	public void setTextAlign(int align)
	{
		this.textAlign=align;
	}

	public void setTextColor(com.android.a.a.g cv)
	{
		// Stores the remapped color, not cv itself.
		this.textColor = changeColor(cv);
	}

	public void setViewportExt(int nXExt, int nYExt)
	{
		viewport.c = nXExt;
		viewport.d = nYExt;
	}

	public void setViewportOrg(int x, int y)
	{
		viewport.a = x;
		viewport.b = y;
	}

	/**
	 * A zero width or height keeps the previous extent.
	 */
	public void setWindowExt(int width, int height)
	{
		if( width != 0 )
			window.c = width;
		if( height != 0 )
			window.d = height;
	}

	public void setWindowOrg(int x, int y)
	{
		window.a = x;
		window.b = y;
	}

}
