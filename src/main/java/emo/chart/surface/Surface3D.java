/*
 * Builds and renders a box-like 3D chart shape with two visible faces, a front face and a side
 * face, sized from the host series layout's total width, gap width and scale height. Six corners
 * are kept in the inherited 2x3 points array, placed either by rotation quadrant or in a fixed
 * flat layout, and rebuild groups them into the two faces. draw paints the faces and hitTest
 * checks which face contains a point. Both need rebuild to have run, and after release they need
 * another rebuild. The constructor and setContext both set the host before rebuilding, because
 * every step reads it.
 */
package emo.chart.surface;

import com.android.a.a.ac;

import emo.commonkit.AttrHelper;

import com.android.a.a.p;

import java.lang.reflect.Array;

public class Surface3D
  extends Shape3DBase
{
  /**
   * Quad made of columns 0 and 1 of both point rows. It is replaced on each rebuild and is null
   * after release.
   */
  private Face frontFace;
  /**
   * Fill style for the front face, read from chart attribute group 262144 on each rebuild.
   */
  private int frontStyle;
  private int frontBorder;
  private Face sideFace;
  
  public Surface3D(SeriesLayout host)
  {
    this.context = host;
    rebuild();
  }
  
  // Corner order follows the quadrant of the current rotation angle.
  private void updateRotatedVertices()
  {
    // Halving centers the box on the origin; a total width of 40, for example, puts the corners at
    // x = -20 and x = 20.
    double halfWidth = this.context.getTotalWidth() / 2.0D;
    double halfDepth = this.context.getGapWidth() / 2.0D;
    double halfHeight = this.context.getScaleHeight() / 2.0D;
    // The grid is allocated lazily and then reused, so later rebuilds only move the existing
    // points.
    if (this.points == null) {
      this.points = ((Point3D[][])Array.newInstance(Point3D.class, new int[] { 2, 3 }));
    }
    // All six points are created together, so checking one slot is enough to know whether any
    // exist.
    if (this.points[0][0] == null)
    {
      this.points[0][0] = new Point3D();
      this.points[0][1] = new Point3D();
      this.points[0][2] = new Point3D();
      this.points[1][0] = new Point3D();
      this.points[1][1] = new Point3D();
      this.points[1][2] = new Point3D();
    }
    // The value from getDataLabelOffset picks the quadrant. In each branch column 1 holds the
    // corner shared by both faces. For 120, for example, the second branch puts points[0][0] at
    // (+halfWidth, -halfHeight, -halfDepth).
    int rotation = this.context.getContext().getDataLabelOffset();
    // Negative values also land here, and 360 is handled the same as 0.
    if ((rotation < 90) || (this.context.getContext().getDataLabelOffset() == 360))
    {
      this.points[0][0].setPosition(-halfWidth, -halfHeight, -halfDepth);
      this.points[0][1].setPosition(-halfWidth, -halfHeight, halfDepth);
      this.points[0][2].setPosition(halfWidth, -halfHeight, halfDepth);
      this.points[1][0].setPosition(-halfWidth, halfHeight, -halfDepth);
      this.points[1][1].setPosition(-halfWidth, halfHeight, halfDepth);
      this.points[1][2].setPosition(halfWidth, halfHeight, halfDepth);
    }
    else if ((this.context.getContext().getDataLabelOffset() < 180) && (this.context.getContext().getDataLabelOffset() >= 90))
    {
      this.points[0][0].setPosition(halfWidth, -halfHeight, -halfDepth);
      this.points[0][1].setPosition(-halfWidth, -halfHeight, -halfDepth);
      this.points[0][2].setPosition(-halfWidth, -halfHeight, halfDepth);
      this.points[1][0].setPosition(halfWidth, halfHeight, -halfDepth);
      this.points[1][1].setPosition(-halfWidth, halfHeight, -halfDepth);
      this.points[1][2].setPosition(-halfWidth, halfHeight, halfDepth);
    }
    else if ((this.context.getContext().getDataLabelOffset() < 270) && (this.context.getContext().getDataLabelOffset() >= 180))
    {
      this.points[0][0].setPosition(halfWidth, -halfHeight, halfDepth);
      this.points[0][1].setPosition(halfWidth, -halfHeight, -halfDepth);
      this.points[0][2].setPosition(-halfWidth, -halfHeight, -halfDepth);
      this.points[1][0].setPosition(halfWidth, halfHeight, halfDepth);
      this.points[1][1].setPosition(halfWidth, halfHeight, -halfDepth);
      this.points[1][2].setPosition(-halfWidth, halfHeight, -halfDepth);
    }
    else if ((this.context.getContext().getDataLabelOffset() < 360) && (this.context.getContext().getDataLabelOffset() >= 270))
    {
      this.points[0][0].setPosition(-halfWidth, -halfHeight, halfDepth);
      this.points[0][1].setPosition(halfWidth, -halfHeight, halfDepth);
      this.points[0][2].setPosition(halfWidth, -halfHeight, -halfDepth);
      this.points[1][0].setPosition(-halfWidth, halfHeight, halfDepth);
      this.points[1][1].setPosition(halfWidth, halfHeight, halfDepth);
      this.points[1][2].setPosition(halfWidth, halfHeight, -halfDepth);
    }
  }
  
  private void updateFlatVertices()
  {
    double halfWidth = this.context.getTotalWidth() / 2.0D;
    double halfDepth = this.context.getGapWidth() / 2.0D;
    double halfHeight = this.context.getScaleHeight() / 2.0D;
    if (this.points == null) {
      this.points = ((Point3D[][])Array.newInstance(Point3D.class, new int[] { 2, 3 }));
    }
    if (this.points[0][0] == null)
    {
      this.points[0][0] = new Point3D();
      this.points[0][1] = new Point3D();
      this.points[0][2] = new Point3D();
      this.points[1][0] = new Point3D();
      this.points[1][1] = new Point3D();
      this.points[1][2] = new Point3D();
    }
    // In the flat layout the two rows split along x instead of y. Row 0 sits at -halfWidth and row
    // 1 at +halfWidth, and the columns step through (y, z) as (-h, -d), (-h, +d), (+h, +d).
    this.points[0][0].setPosition(-halfWidth, -halfHeight, -halfDepth);
    this.points[0][1].setPosition(-halfWidth, -halfHeight, halfDepth);
    this.points[0][2].setPosition(-halfWidth, halfHeight, halfDepth);
    this.points[1][0].setPosition(halfWidth, -halfHeight, -halfDepth);
    this.points[1][1].setPosition(halfWidth, -halfHeight, halfDepth);
    this.points[1][2].setPosition(halfWidth, halfHeight, halfDepth);
  }
  
  /**
   * Returns 0 for a miss, 1 for the whole shape, 2 for the front face and 3 for the side face.
   * Mode 3 with selected item 38 reports a face hit as 1, while mode 1 with the same item reports
   * 2 or 3.
   */
  public int hitTest(int mode, com.android.a.a.ac point, float x, float y)
  {
    int selectItem = this.context.getChart().getSelectItem();
    if (mode == 3)
    {
      if ((selectItem == 38) && ((this.frontFace.contains(point, x, y)) || (this.sideFace.contains(point, x, y)))) {
        return 1;
      }
      if ((selectItem == 39) || (selectItem == 40))
      {
        if (this.frontFace.contains(point, x, y)) {
          return 2;
        }
        if (this.sideFace.contains(point, x, y)) {
          return 3;
        }
      }
      else if ((this.frontFace.contains(point, x, y)) || (this.sideFace.contains(point, x, y)))
      {
        return 1;
      }
    }
    // Mode 3 gets here only after a miss. Its faces are then tested again in the later branches
    // and still miss, so the result is 0.
    if (mode == 1)
    {
      if (this.frontFace.contains(point, x, y)) {
        return 2;
      }
      if (this.sideFace.contains(point, x, y)) {
        return 3;
      }
    }
    else if ((selectItem == 38) || (selectItem == 40) || (selectItem == 39))
    {
      if (this.frontFace.contains(point, x, y)) {
        return 2;
      }
      if (this.sideFace.contains(point, x, y)) {
        return 3;
      }
    }
    else if ((this.frontFace.contains(point, x, y)) || (this.sideFace.contains(point, x, y)))
    {
      return 1;
    }
    return 0;
  }
  
  @Override
  public void rebuild()
  {
    // The parent rebuild has to run first, because the faces below read this.points right after
    // it.
    super.rebuild();
    Point3D[] frontCorners = new Point3D[4];
    Point3D[] sideCorners = new Point3D[4];
    
    frontCorners[0] = this.points[0][0];
    frontCorners[1] = this.points[0][1];
    frontCorners[2] = this.points[1][1];
    frontCorners[3] = this.points[1][0];
    // The faces are projected around the host's center with the scale set in prepareData.
    this.frontFace = new Face(frontCorners, this.context.getCenterX(), this.context.getCenterY(), this.scale);
    
    // The side face uses columns 1 and 2, so it shares the edge points[0][1] to points[1][1] with
    // the front face.
    sideCorners[0] = this.points[0][1];
    sideCorners[1] = this.points[0][2];
    sideCorners[2] = this.points[1][2];
    sideCorners[3] = this.points[1][1];
    this.sideFace = new Face(sideCorners, this.context.getCenterX(), this.context.getCenterY(), this.scale);
    
    // These two values become the side face's fill and outline parameters in draw.
    this.labelIndex = AttrHelper.getIntAttr(this.context.getChart().isheet, this.context.getChart().chartIndex, 262144, 19);
    this.labelIndexAlt = AttrHelper.getIntAttr(this.context.getChart().isheet, this.context.getChart().chartIndex, 262144, 27);
    this.frontStyle = AttrHelper.getIntAttr(this.context.getChart().isheet, this.context.getChart().chartIndex, 262144, 69);
    this.frontBorder = AttrHelper.getIntAttr(this.context.getChart().isheet, this.context.getChart().chartIndex, 262144, 75);
  }
  
  public void draw(com.android.a.a.p graphics, boolean selected, int mode, float offsetX, float offsetY)
  {
    int chartFlag = AttrHelper.getAttrFlag196608(this.context.getChart().isheet, this.context.getChart().chartIndex);
    // Both faces are filled before either outline is drawn, so the side fill cannot paint over the
    // front outline along the shared edge.
    this.frontFace.paint(this.context.getChart().isheet, this.context.getChart().chartIndex, graphics, -1, -13, this.frontStyle, this.frontBorder, selected, mode, chartFlag, offsetX, offsetY, true);
    this.sideFace.paint(this.context.getChart().isheet, this.context.getChart().chartIndex, graphics, -1, -4, this.labelIndex, this.labelIndexAlt, selected, mode, chartFlag, offsetX, offsetY, true);
    this.frontFace.paintOutline(this.context.getChart().isheet, this.context.getChart().chartIndex, graphics, -1, -13, this.frontBorder, selected, mode, chartFlag, offsetX, offsetY);
    this.sideFace.paintOutline(this.context.getChart().isheet, this.context.getChart().chartIndex, graphics, -1, -4, this.labelIndexAlt, selected, mode, chartFlag, offsetX, offsetY);
  }
  
  public void setContext(SeriesLayout host)
  {
    // Rebuilding straight away keeps the points, faces and attributes in step with the new host.
    this.context = host;
    rebuild();
  }
  
  @Override
  protected void computeGeometry()
  {
    int chartType = this.context.getChart().getChartType();
    int chartSubType = this.context.getChart().getChartSubType();
    // The flat layout is used only for subtypes 3 to 5 outside chart types 0, 5 and 13. Type 1
    // with subtype 4 is laid out flat, for example, while type 5 with subtype 4 uses the rotated
    // layout.
    if ((chartSubType >= 3) && (chartSubType <= 5) && (chartType != 0) && (chartType != 5) && (chartType != 13)) {
      updateFlatVertices();
    } else {
      updateRotatedVertices();
    }
  }
  
  @Override
  protected void prepareData()
  {
    // A new projection is built from the current host on each call. Its scale is what rebuild
    // passes to both faces.
    Projection3D projection = new Projection3D(this.context);
    this.originX = projection.getRadius();
    this.originY = projection.getDepthOffset();
    this.scale = projection.getScale();
  }
  
  @Override
  public void release()
  {
    super.release();
    // The null checks make a second release call do nothing. After release, draw and hitTest need
    // a rebuild because they dereference both faces.
    if (this.sideFace != null)
    {
      this.sideFace.dispose();
      this.sideFace = null;
    }
    if (this.frontFace != null)
    {
      this.frontFace.dispose();
      this.frontFace = null;
    }
  }
}
