/*
 * A single rectangle is modelled as one Face over four corners. computeGeometry places the corners
 * from the plot's total width, depth and scale height. rebuild, run by the constructor and by
 * setModel, wraps the corners in a Face, decides whether it is visible and reads the label
 * indexes. For sub-types above 2 other than 6, on chart types other than 0, 5 and 13, the
 * rectangle stands upright at the minimum X; otherwise it lies flat at the minimum Y. drawFace
 * paints it only while it is visible, and release disposes the Face.
 */
package emo.chart.surface;

import com.android.a.a.ac;
import com.android.a.a.p;

import emo.commonkit.AttrHelper;

/**
 * 只有一个面的三维图形。
 * 
 */
public class SingleFace extends Shape3DBase
{
    /**
     * 图形面。
     * 
     */
    protected Face plane;
    /**
     * 是否可见。
     * 
     */
    protected boolean visible;

    /**
     * 构造函数指定图表数据准备上下文。
     * 
     * @param context
     *            图表数据准备上下文
     */
    public SingleFace(SeriesLayout context)
    {
        // The context must be set before rebuild, which reads it throughout.
        this.context = context;
        rebuild();
    }

    /**
     * 点击测试面
     */
    public int hitTestFace(int index, com.android.a.a.ac point, float zoom, float zoomY)
    {
        // Returns 1 when the Face contains the point at the given zoom, otherwise 0.
        if(plane.contains(point, zoom, zoomY))
            return 1;
        return 0;
    }

    /**
     * 重建模型。
     *
     */
    @Override
    public void rebuild()
    {
        super.rebuild();
        // The Face is created from the four corners in points[0] with the current plot offset and
        // scale.
        plane = new Face(points[0], context.getPlotX(), context.getPlotY(), scale);
        visible = true;
        int chartType = context.getChart().getChartType();
        int subType = context.getChart().getChartSubType();
        // An upright rectangle always stays visible. A flat one is hidden when it faces away,
        // unless the series gap is 90 or the layout is compact. In a compact layout it is hidden
        // whenever the series gap is negative.
        if (subType > 2 && subType != 6
        		&& chartType != 0 && chartType != 5 && chartType != 13) {
        	;
        } 
        else 
        {
            if(!plane.isFront() && context.getContext().getSeriesGap() != 90 && !context.getContext().isCompactLayout())
                visible = false;
            if(context.getContext().isCompactLayout() && context.getContext().getSeriesGap() < 0)
                visible = false;
        }
        // Both label indexes are read at chart level, not per series or point.
        labelIndex = AttrHelper.getIntAttr(context.getChart().isheet, context.getChart().chartIndex, 262144, 68);
        labelIndexAlt = AttrHelper.getIntAttr(context.getChart().isheet, context.getChart().chartIndex, 262144, 74);
      
    }

    /**
     * 绘制面。
     * 
     * @param graphics
     *            绘图上下文
     * @param pixelHeight
     *            像素高度
     * @param zoom
     *            缩放值
     * @param zoomY
     *            缩放值
     */
    public void drawFace(com.android.a.a.p graphics, boolean flag, int pixelHeight, float zoom, float zoomY)
    {
        if(!visible)
        {
            return;
        } else
        {
        	int chartFlag = AttrHelper.getAttrFlag196608(context.getChart().isheet, context.getChart().chartIndex);
        	plane.draw(context.getChart().isheet, context.getChart().chartIndex, graphics,
        			-1, -11, labelIndex, labelIndexAlt, flag, pixelHeight,
        			chartFlag, zoom, zoomY, true);
            return;
        }
    }

    /**
     * 修改模型。
     *
     * @param context
     *            图表数据准备上下文
     */
    public void setModel(SeriesLayout context)
    {
        this.context = context;
        rebuild();
    }

    @Override
    protected void computeGeometry()
    {
		if (points == null)
			points = new Point3D[1][4];
		if (points[0][0] == null) {
			points[0][0] = new Point3D();
			points[0][1] = new Point3D();
			points[0][2] = new Point3D();
			points[0][3] = new Point3D();
		}
		// The values are negated halves, so each coordinate is plus or minus half the extent. A
		// total width of 400 gives X values of -200 and 200.
		double halfWidth = -context.getTotalWidth() / 2.0D;
		double halfDepth = -context.getGapWidth() / 2.0D;
		double halfHeight = -context.getScaleHeight() / 2.0D;
		int chartType = context.getChart().getChartType();
        int subType = context.getChart().getChartSubType();
        if (subType > 2 && subType != 6
        		&& chartType != 0 && chartType != 5 && chartType != 13) {
			points[0][0].setPosition(halfWidth, halfHeight, halfDepth);
			points[0][1].setPosition(halfWidth, halfHeight, -halfDepth);
			points[0][2].setPosition(halfWidth, -halfHeight, -halfDepth);
			points[0][3].setPosition(halfWidth, -halfHeight, halfDepth);
		} else {
			points[0][0].setPosition(halfWidth, halfHeight, halfDepth);
			points[0][1].setPosition(-halfWidth, halfHeight, halfDepth);
			points[0][2].setPosition(-halfWidth, halfHeight, -halfDepth);
			points[0][3].setPosition(halfWidth, halfHeight, -halfDepth);
		}
    }

    @Override
    protected void prepareData()
    {
        // A new Projection3D is built from the current context on each rebuild, so the origin and
        // scale follow context changes.
        Projection3D p3d = new Projection3D(context);
        originX = p3d.getRadius();
        originY = p3d.getDepthOffset();
        scale = p3d.getScale();
    }

    @Override
    public void release()
    {
        super.release();
        // plane is null after release, so rebuild must run again before drawFace or hitTestFace is
        // called.
        plane.dispose();
        plane = null;
    }
    
    /**
     * 是否显示图形面。
     * 
     * @return boolean
     */
    public boolean isVisible()
    {
    	return visible;
    }

}
