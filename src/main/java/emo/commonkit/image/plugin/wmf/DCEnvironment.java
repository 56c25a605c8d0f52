package emo.commonkit.image.plugin.wmf;

import com.android.graphics.awt.Point2;
import com.android.graphics.awt.Rect2;
import com.android.graphics.awt.Shape;
import com.android.graphics.awt.ColorValue;
import com.android.graphics.awt.Graphics2;
import com.android.graphics.awt.image.Bitmap2;

import java.util.Stack;

public class DCEnvironment implements IDCEnvironment
{
	private int dpi;
	private Bitmap2 image;
	private Stack<DCEnvironment> savedDC = new Stack<DCEnvironment>();
	private GdiObject[] objects;
	private GdiBrush brush = new GdiBrush(0,ColorValue.WHITE,0);
	private GdiPen pen = new GdiPen(0,1,ColorValue.BLACK);
	private GdiFont font = new GdiFont();
	private Point2 current = new Point2(0,0);
	private Rect2 window = new Rect2(0,0,1,1);
	private Rect2 viewport = new Rect2(0,0,1,1);;
	private Shape clip = null;
	private int mapMode = 8;
	private int bkMode = 2;
	private ColorValue bkColor = ColorValue.WHITE;
	private int textAlign = 0;
	private ColorValue textColor = ColorValue.BLACK;
	private int polyfillMode = 1;
	private int rop2 = 13;
    private Rect2 mfBounds;
    private ColorValue[] changeColor;


	public DCEnvironment(int dpi)
	{
		this.dpi = dpi;
	}

	public DCEnvironment(int dpi, ColorValue[] changeColor, Rect2 mfBounds)
	{
		this.mfBounds = mfBounds;
		this.changeColor = changeColor;
		pen = new GdiPen(0,1,changeColor(ColorValue.BLACK));
		textColor = changeColor(ColorValue.BLACK);
		this.dpi = dpi;
	}

	// Map modes 2-6 convert from fixed physical units; 7 and 8 scale by the window/viewport extents.
	public int adjustX(int x)
	{
		int rx = 0;
		switch ( mapMode ) {
			default:
				rx = viewport.x + x - window.x;
				break;
			case 2:
				rx = viewport.x + (x - window.x)*254/dpi;
				break;
			case 3:
				rx = viewport.x + (x - window.x)*2540/dpi;
				break;
			case 4:
				rx = viewport.x + (x - window.x)*100/dpi;
				break;
			case 5:
				rx = viewport.x + (x - window.x)*1000/dpi;
				break;
			case 6:
				rx = viewport.x + (x - window.x)*1440/dpi;
				break;
			case 7:
				rx = viewport.x + getWidth((x - window.x));
				break;
			case 8:
				rx = viewport.x + getWidth((x - window.x));
				break;
		}
		return rx;
	}

	public double adjustX_(int x)
	{
		double rx = 0;
		switch ( mapMode ) {
			default:
				rx = viewport.x + x - window.x;
				break;
			case 2:
				rx = viewport.x + (double)((x - window.x)*254)/dpi;
				break;
			case 3:
				rx = viewport.x + (double)((x - window.x)*2540)/dpi;
				break;
			case 4:
				rx = viewport.x + (double)((x - window.x)*100)/dpi;
				break;
			case 5:
				rx = viewport.x + (double)((x - window.x)*1000)/dpi;
				break;
			case 6:
				rx = viewport.x + (double)((x - window.x)*1440)/dpi;
				break;
			case 7:
				rx = viewport.x + getWidth_((x - window.x));
				break;
			case 8:
				rx = viewport.x + getWidth_((x - window.x));
				break;
		}
		return rx;
	}

	public int adjustY(int y)
	{
		int ry = 0;
		switch ( mapMode ) {
			default:
				ry = viewport.y + y - window.y;
				break;
			case 2:
				ry = viewport.y + (y - window.y)*254/dpi;
				break;
			case 3:
				ry = viewport.y + (y - window.y)*2540/dpi;
				break;
			case 4:
				ry = viewport.y + (y - window.y)*100/dpi;
				break;
			case 5:
				ry = viewport.y + (y - window.y)*1000/dpi;
				break;
			case 6:
				ry = viewport.y + (y - window.y)*1440/dpi;
				break;
			case 7:
				ry = viewport.y + getHeight((y - window.y));
				break;
			case 8:
				ry = viewport.y + getHeight((y - window.y));
				break;
		}
		return ry;
	}

	public double adjustY_(int y)
	{
		double ry = 0;
		switch ( mapMode ) {
			default:
				ry = viewport.y + y - window.y;
				break;
			case 2:
				ry = viewport.y + (double)((y - window.y)*254)/dpi;
				break;
			case 3:
				ry = viewport.y + (double)((y - window.y)*2540)/dpi;
				break;
			case 4:
				ry = viewport.y + (double)((y - window.y)*100)/dpi;
				break;
			case 5:
				ry = viewport.y + (double)((y - window.y)*1000)/dpi;
				break;
			case 6:
				ry = viewport.y + (double)((y - window.y)*1440)/dpi;
				break;
			case 7:
				ry = viewport.y + getHeight_((y - window.y));
				break;
			case 8:
				ry = viewport.y + getHeight_((y - window.y));
				break;
		}
		return ry;
	}

	public ColorValue changeColor(ColorValue color)
	{
        ColorValue[] colors = getChangeColor();
		if(colors != null)
		{
			int len = colors.length;
			for( int i=0; i<len; i += 2 )
			{
				if(color.equals(colors[i]))
					return colors[++i];
			}
		}

		return color;
	}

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

	public void deleteObject(int indx)
	{
		if( objects == null || indx < 0 || indx >= objects.length )
			return;
		objects[indx] = null;
	}

	public ColorValue getBKColor( )
	{
		return this.bkColor;
	}

	public int getBKMode( )
	{
		return this.bkMode;
	}

    public ColorValue[] getChangeColor()
	{
		return changeColor;
	}

	public Shape getClipRegion( )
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

	public Point2 getCurrentPos()
	{
		return this.current;

	}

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

	public int getHeight(int y)
	{
		return y * viewport.height / window.height;
	}

    public double getHeight_(int y)
    {
        return (double) (y * viewport.height) / window.height;
    }

	public Bitmap2 getImage()
	{
		return this.image;
	}

	public  Rect2 getMFBounds()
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

	public ColorValue getTextColor( )
	{
		return this.textColor;
	}

	public Rect2 getViewport()
	{
		return new Rect2(this.viewport);
	}

	public int getWidth(int x)
	{
		return x* viewport.width / window.width;
	}

    public double getWidth_(int x)
    {
        return (double)(x* viewport.width) / window.width;
    }

	public Rect2 getWindow()
	{
		return new Rect2(this.window);
	}

	public void moveTo(int x, int y)
	{
		current.x=x;
		current.y=y;
	}

	public void offsetViewportOrg(int xDiff, int yDiff)
	{
		viewport.x += xDiff;
		viewport.y += yDiff;
	}

	public void offsetWindowOrg(int xDiff, int yDiff)
	{
		window.x += xDiff;
		window.y += yDiff;
	}

	public void restoreDC(int index)
	{
		if(index == -1)
		{
			DCEnvironment preenv = savedDC.pop();
			setEnv(preenv);
		}
		else
		{
			int end = savedDC.size();
			if(index >= end || index < 0)
				return;
			DCEnvironment dcEnv = savedDC.elementAt(index);
			for( int i=index; i<end; i++ )
			{
				savedDC.removeElementAt(index);
			}
			setEnv(dcEnv);
		}
	}

	public void saveDC()
	{
		DCEnvironment curEnv = new DCEnvironment(dpi, changeColor, mfBounds);
		savedDC.push(curEnv);
		curEnv.setEnv(this);
	}

	public void scaleViewportExt(int Xdenom, int Xnum, int Ydenom, int Ynum)
	{
		viewport.width = viewport.width * Xnum/Xdenom;
		viewport.height = viewport.height * Ynum/Ydenom;
	}

	public void scaleWindowExt(int Xdenom, int Xnum, int Ydenom, int Ynum)
	{
		int pc = window.width * Xnum/Xdenom;
		if( pc != 0 )
			window.width = pc;
		int pd = window.height * Ynum/Ydenom;
		if( pd != 0 )
			window.height = pd;

	}

	public void selectObject(int indx, Graphics2 g)
	{
		try
		{
			objects[indx].selectObject(g,this);
		}
		catch (ArrayIndexOutOfBoundsException e)
		{

		}
	}

	public void setBKColor(ColorValue cvBKColor)
	{
		this.bkColor = cvBKColor;
	}

	public void setBKMode(int mode)
	{
		this.bkMode=mode;
	}

    public void setChangeColor(ColorValue[] changeColor)
	{
		this.changeColor = changeColor;
        textColor = changeColor(textColor);
	}

	public void setClipRegion(Shape clip)
	{
		this.clip = clip;
	}

	public void setCurrentBrush(GdiBrush brush)
	{
		this.brush = brush;
	}

	public void setCurrentFont(BasicFont font)
	{
		this.font = (GdiFont)font;
	}

	public void setCurrentPen(BasicPen pen)
	{
		this.pen = (GdiPen)pen;
	}

	public void setDCStack(Stack<DCEnvironment> dcs)
	{
		this.savedDC = dcs;
	}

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
		Point2 curPos = dc.getCurrentPos();
		Point2 cur = new Point2(curPos.x, curPos.y);
		moveTo(cur.x,cur.y);
		setMapMode(dc.getMapMode());
		Rect2 window = dc.getWindow();
		setWindowOrg(window.x, window.y);
		setWindowExt(window.width, window.height);
		Rect2 viewport = dc.getViewport();
		setViewportOrg(viewport.x, viewport.y);
		setViewportExt(viewport.width, viewport.height);
		setClipRegion(dc.getClipRegion());
		setImage(dc.getImage());
	}

	public void setGdiObjectCount(int cnt)
	{
		objects = new GdiObject[cnt];
	}

	public void setGdiObjects(GdiObject[] allGdiObjects)
	{
		this.objects = allGdiObjects;
	}

	public void setImage(Bitmap2 image)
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

	public void setTextColor(ColorValue cv)
	{
		this.textColor = changeColor(cv);
	}

	public void setViewportExt(int nXExt, int nYExt)
	{
		viewport.width = nXExt;
		viewport.height = nYExt;
	}

	public void setViewportOrg(int x, int y)
	{
		viewport.x = x;
		viewport.y = y;
	}

	public void setWindowExt(int width, int height)
	{
		if( width != 0 )
			window.width = width;
		if( height != 0 )
			window.height = height;
	}

	public void setWindowOrg(int x, int y)
	{
		window.x = x;
		window.y = y;
	}

}
