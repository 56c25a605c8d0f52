/*
 * Lays out, draws, labels and hit-tests a doughnut chart in which each non-empty series is one
 * concentric ring of slices, each slice sized by its share of 360 degrees. initSeries must run
 * before the other calls. In it, computeRingLayout derives the hole radius, ring width and explode
 * distance from the plot rectangle, and the shared ring field then carries each ring's center and
 * radii while its slices are built. Only the outermost ring is exploded and pulled back inside the
 * chart by adjustLabelPositions. Position i of seriesIndexes pairs with seriesList entry
 * seriesCount - 1 - i throughout, so entry 0 is the outermost ring. drawData, hitTest,
 * getHitIndex, getOffset and getPointIndices read the slice arcs stored in seriesList, and
 * buildLabels, run last in initSeries, places each label between the centers of two pathParts of
 * its slice.
 */
package emo.chart.pie;

import emo.chart.attr.ChartDataUtil;
import emo.chart.control.ChartCommage;
import emo.chart.control.VChartArea;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.FillAttrKit;
import emo.commonkit.font.CompositeFont;
import app.doors.AttributeTable;
import emo.ebeans.ThemeColors;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.AttributeUtils;
import emo.style.TextStyle;

public class PieRenderer2
  extends PieChartBase
{
  Track series;
  com.android.a.a.ac pointerShape;
  com.android.a.a.ac hitShape;
  /**
   * Radial thickness of one ring, set by computeRingLayout; it keeps its previous value when
   * seriesCount is zero.
   */
  private int ringWidth;
  /**
   * Radius of the hole in pixels, derived from a percentage attribute by computeRingLayout.
   */
  private int innerRadius;
  /**
   * Ring being laid out by initSeries and adjustLabelPositions; as setRingGeometry writes them,
   * left and right hold the center x and y, start the outer radius and stop the inner radius.
   */
  private Track ring;
  /**
   * Base explode distance in pixels, used by outer-ring slices with no own explode percentage and
   * added to those with a positive one.
   */
  private int explodeOffset;
  /**
   * Scratch path shared by every slice in drawRing, so it is rebuilt from the two arcs before each
   * shadow, fill or outline; release sets it to null.
   */
  private com.android.a.a.d.i areaBuilder = new com.android.a.a.d.i();
  
  /**
   * Places ring ringIndex, where 0 is the innermost, at the plot center, with inner radius
   * innerRadius + ringIndex * ringWidth and an outer radius one ringWidth further out. With
   * innerRadius 75 and ringWidth 25, ring 0 spans 75 to 100 and ring 2 spans 125 to 150.
   */
  private void setRingGeometry(int ringIndex)
  {
    com.android.a.a.ae plotRect = chart.getChartArea().getPlotRect();
    // Integer division halves the plot width and height, so an odd size puts the center half a
    // pixel left or up.
    this.ring.left = (plotRect.a + plotRect.c / 2);
    this.ring.right = (plotRect.b + plotRect.d / 2);
    
    int ringStart = innerRadius + ringIndex * ringWidth;
    this.ring.stop = ringStart;
    this.ring.start = (ringStart + ringWidth);
  }
  
  /**
   * Draws one ring: with shadowPass set it paints only drop shadows, otherwise it fills each slice
   * and then strokes its outline. sx and sy scale the stored arcs into device units, and outerArc,
   * innerArc and areaBuilder are reused for every slice, so each drawing step rebuilds them first.
   * Point attributes are looked up under (series << 16) + point and fall back to the series values
   * when unset.
   */
  private void drawRing(com.android.a.a.p rawGraphics, Track track, int seriesIdx, boolean shadowPass, boolean showLabels, int labelMode, com.android.a.a.d.b outerArc, com.android.a.a.d.b innerArc, float sx, float sy)
  {
    // Series-level default for the per-point shadow flag read in the shadow pass.
    int defaultFlag = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesIdx], -182, false);
    int fillAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesIdx], 66);
    int labelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[seriesIdx], 72);
    
    // Fill value the series itself uses; it replaces a point's own value when the point shares the
    // series fill.
    int alternateFill = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, fillAttr, -210);
    boolean singleSeries = isSingleSeries();
    
    float baseFloat = ChartUtils.getLineWidth(this.chart.isheet, -1, labelAttr); // choice: the line-format getter with this parameter list (as ChartSeriesRenderer:549-550)
    int labelFlagA = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, labelAttr, -154);
    
    int labelFlagB = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, labelAttr, -155);
    
    com.android.a.a.g labelColor = ChartUtils.getLineColor(this.chart.isheet, -1, labelAttr, labelFlagB); // choice: the line-format getter with this parameter list (as ChartSeriesRenderer:549-550)
    if (shadowPass)
    {
      for (int pointIdx = 0; pointIdx < track.countCells(); pointIdx++)
      {
        // A slice whose share is zero has no area, so it gets no shadow, fill or outline.
        if (track.cells[pointIdx].start != 0.0D)
        {
          // Integer.MAX_VALUE marks a point with no own setting, which then inherits defaultFlag;
          // only a resulting 1 draws a shadow, while 0 or a still-unset value draws nothing.
          int flag = AttrHelper.getIntAttrAltFlag(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[seriesIdx] << 16) + pointIdx, -178, false);
          if (flag == Integer.MAX_VALUE) {
            flag = defaultFlag;
          }
          if ((flag != Integer.MAX_VALUE) && (flag != 0))
          {
            com.android.a.a.d.b strokeBrush = track.cells[pointIdx].strokeBrush;
            com.android.a.a.d.b fillBrush = track.cells[pointIdx].fillBrush;
            outerArc.a(fillBrush.a() * sx, fillBrush.b() * sy, fillBrush.d() * sx, fillBrush.c() * sy, fillBrush.f(), fillBrush.g(), 0);
            
            innerArc.a(strokeBrush.a() * sx, strokeBrush.b() * sy, strokeBrush.d() * sx, strokeBrush.c() * sy, strokeBrush.f(), strokeBrush.g(), 0);
            
            areaBuilder.d();
            areaBuilder.a(outerArc, true);
            areaBuilder.a(innerArc, true);
            areaBuilder.b();
            if (flag == 1)
            {
              // The shadow width scales with sx but never drops below one pixel: at sx 0.25 the
              // product 0.75 truncates to 0 and is raised to 1.
              int lineWidth = (int)(3.0F * sx);
              if (lineWidth < 1) {
                lineWidth = 1;
              }
              ChartUtils.drawShadow((com.android.a.a.q)rawGraphics, areaBuilder, 2, lineWidth, labelMode); // choice: the effect of attribute -178 is the drop shadow (as in PieChartRenderer)
            }
          }
        }
      }
    }
    else
    {
      AttributeTable attrTable = this.chart.isheet.getOwner().getRecordCache();
      // Series fill paint, built once per ring and reused for every slice that keeps the series
      // fill; a labelMode equal to CellTextUtil.defaultIndex is passed on as 0.
      com.android.a.a.aa defaultPaint = FillAttrKit.buildSchemePaint(attrTable, 268435479, fillAttr, null, false, null, labelMode == CellTextUtil.defaultIndex ? 0 : labelMode);
      
      int effectIndex = FillAttrKit.getFillEffectIndex(attrTable, 268435479, fillAttr);
      boolean singleColored = FillAttrKit.isFillTransparent(attrTable, 268435479, fillAttr);
      
      com.android.a.a.q g2D = (com.android.a.a.q)rawGraphics;
      boolean needsDpiAdjust = false;
      float dpiScale = 1.0F;
      // Drawing switches to a DPI-adjusted space only when labels are shown and the theme's x DPI
      // scale is not 1; then dpiScale = 72 / dpiValues[0], for example 0.75 for 96.
      if ((showLabels) && (ThemeColors.dpiScaleX != 1))
      {
        dpiScale = 72.0F / ContentTypeUtil.dpiValues[0];
        needsDpiAdjust = true;
      }
      // Decides whether the series outline is drawn in the DPI-adjusted space; a point with its
      // own line format recomputes this.
      boolean isLabelVisible = ChartUtils.isLineScaled(this.chart.isheet, labelAttr, needsDpiAdjust);
      
      int styleIndex = AttrHelper.getAttrFlag196608(this.chart.isheet, this.chart.chartIndex);
      int colorScheme = AttrHelper.getAttr16432(this.chart.isheet, this.chart.chartIndex);
      int themeColor = AttrHelper.getAttr16629(this.chart.isheet, this.chart.chartIndex);
      int borderStyle = AttrHelper.getAttr16630(this.chart.isheet, this.chart.chartIndex);
      
      int cellCount = track.countCells();
      for (int pointIdx = 0; pointIdx < cellCount; pointIdx++)
      {
        if (track.cells[pointIdx].start != 0.0D)
        {
          // A point fill attribute of -1 means the point has none, so the series fill applies.
          int pointFill = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[seriesIdx] << 16) + pointIdx, 68);
          if (pointFill == -1) {
            pointFill = fillAttr;
          }
          int pointFillColor = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435479, pointFill, -210);
          
          // Same fallback for the line format that drives the slice outline.
          int pointLabel = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, (this.seriesIndexes[seriesIdx] << 16) + pointIdx, 74);
          if (pointLabel == -1) {
            pointLabel = labelAttr;
          }
          int pointLabelType = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, pointLabel, -155);
          
          com.android.a.a.d.b strokeBrush = track.cells[pointIdx].strokeBrush;
          com.android.a.a.d.b fillBrush = track.cells[pointIdx].fillBrush;
          
          float sx2 = sx;
          float sy2 = sy;
          // The canvas is scaled by 1 / dpiScale and the arc coordinates by dpiScale, so the slice
          // lands in the same place: with dpiScale 0.75 the canvas grows by 1.333 and a 200-unit
          // arc shrinks to 150. The matching scale after the fill must not be skipped, or later
          // slices would inherit the enlarged canvas.
          if (needsDpiAdjust)
          {
            double invDpi = 1.0F / dpiScale;
            g2D.scale(invDpi, invDpi);
            sx2 *= dpiScale;
            sy2 *= dpiScale;
          }
          outerArc.a(fillBrush.a() * sx2, fillBrush.b() * sy2, fillBrush.d() * sx2, fillBrush.c() * sy2, fillBrush.f(), fillBrush.g(), 0);
          
          innerArc.a(strokeBrush.a() * sx2, strokeBrush.b() * sy2, strokeBrush.d() * sx2, strokeBrush.c() * sy2, strokeBrush.f(), strokeBrush.g(), 0);
          
          areaBuilder.d();
          areaBuilder.a(outerArc, true);
          areaBuilder.a(innerArc, true);
          areaBuilder.b();
          
          com.android.a.a.g sliceColor = null;
          // A fill value below 1 picks an automatic color from the chart's color scheme, exactly 1
          // leaves the slice unfilled, and a value above 1 uses the attribute's own fill.
          if (pointFillColor < 1)
          {
            // A single-series doughnut colors each slice by its point index; with several rings
            // the whole ring takes the color of its series index. sliceColor is kept for the
            // styled border drawn afterwards.
            if (singleSeries)
            {
              sliceColor = ChartUtils.getSeriesColor(pointIdx, cellCount, colorScheme, styleIndex, themeColor);
              ChartUtils.fillShape(pointIdx, rawGraphics, areaBuilder, labelMode, cellCount, colorScheme, styleIndex, themeColor, borderStyle, showLabels);
            }
            else
            {
              sliceColor = ChartUtils.getSeriesColor(this.seriesIndexes[seriesIdx], cellCount, colorScheme, styleIndex, themeColor);
              ChartUtils.fillShape(this.seriesIndexes[seriesIdx], rawGraphics, areaBuilder, labelMode, cellCount, colorScheme, styleIndex, themeColor, borderStyle, showLabels);
            }
          }
          else if (pointFillColor > 1)
          {
            com.android.a.a.aa fillPaint = null;
            // A point sharing the series fill reuses defaultPaint and takes the series fill value.
            // The paint is reshaped to the slice area when effectIndex is neither MAX_VALUE nor
            // -1, singleColored holds, and the paint is not a com.android.a.a.g instance.
            if (pointFill == fillAttr)
            {
              fillPaint = defaultPaint;
              if ((pointFill != -1) && (effectIndex != Integer.MAX_VALUE) && (effectIndex != -1) && (singleColored) && (!(fillPaint instanceof com.android.a.a.g)))
              {
                fillPaint = FillAttrKit.adjustPaintToShape(attrTable, 268435479, fillAttr, effectIndex, fillPaint, areaBuilder, labelMode == CellTextUtil.defaultIndex ? 0 : labelMode);
              }
              pointFillColor = alternateFill;
            }
            ChartUtils.fillShapeWithAttr(this.chart.isheet, pointIdx, pointFill, rawGraphics, areaBuilder, fillPaint, attrTable, pointFillColor, showLabels, labelMode, cellCount, colorScheme, styleIndex, themeColor);
          }
          // Undoes the 1 / dpiScale scaling applied before the fill.
          if (needsDpiAdjust) {
            g2D.scale(dpiScale, dpiScale);
          }
          // An outline value below 1 means automatic. With neither a color scheme nor a theme
          // color a default outline is drawn; otherwise a styled border is drawn, whose fill,
          // spacing and alignment follow borderStyle and the slice color.
          if (pointLabelType < 1)
          {
            if ((colorScheme < 0) && (themeColor < 0))
            {
              // The arcs are rebuilt with the unadjusted sx and sy because the DPI scaling was
              // already undone after the fill.
              outerArc.a(fillBrush.a() * sx, fillBrush.b() * sy, fillBrush.d() * sx, fillBrush.c() * sy, fillBrush.f(), fillBrush.g(), 0);
              
              innerArc.a(strokeBrush.a() * sx, strokeBrush.b() * sy, strokeBrush.d() * sx, strokeBrush.c() * sy, strokeBrush.f(), strokeBrush.g(), 0);
              
              areaBuilder.d();
              areaBuilder.a(outerArc, true);
              areaBuilder.a(innerArc, true);
              areaBuilder.b();
              ChartUtils.drawDefaultOutline(rawGraphics, areaBuilder, sx, labelMode);
            }
            else if ((themeColor >= 0) || ((colorScheme >= 0) && (themeColor < 0)))
            {
              outerArc.a(fillBrush.a() * sx, fillBrush.b() * sy, fillBrush.d() * sx, fillBrush.c() * sy, fillBrush.f(), fillBrush.g(), 0);
              
              innerArc.a(strokeBrush.a() * sx, strokeBrush.b() * sy, strokeBrush.d() * sx, strokeBrush.c() * sy, strokeBrush.f(), strokeBrush.g(), 0);
              
              areaBuilder.d();
              areaBuilder.a(outerArc, true);
              areaBuilder.a(innerArc, true);
              areaBuilder.b();
              ChartUtils.drawStyledArcBorder(rawGraphics, areaBuilder, sx, labelMode, borderStyle, PieLabelUtil.resolveFill(borderStyle, sliceColor), PieLabelUtil.resolveSpacing(borderStyle), PieLabelUtil.resolveAlign(borderStyle));
            }
          }
          else
          {
            float pBase = baseFloat;
            int pFontSize = labelFlagB;
            int pFontStyle = labelFlagA;
            com.android.a.a.g pFontColor = labelColor;
            boolean needDpiScale = isLabelVisible;
            // A point with its own line format reads its own outline value and DPI choice, and its
            // base width, style and color are reset to -1 and null instead of being taken from the
            // series.
            if (pointLabel != labelAttr)
            {
              pFontSize = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435487, pointLabel, -155);
              needDpiScale = ChartUtils.isLineScaled(this.chart.isheet, pointLabel, needsDpiAdjust);
              pFontColor = null;
              pBase = -1.0F;
              pFontStyle = -1;
            }
            if (((colorScheme < 0) && (themeColor < 0)) || (pFontSize != 0))
            {
              float effectiveSx = sx;
              float effectiveSy = sy;
              // Same DPI round trip as for the fill, but keyed on needDpiScale; when
              // needsDpiAdjust is false, dpiScale is still 1, so both scalings leave the canvas
              // unchanged.
              if (needDpiScale)
              {
                double invDpi = 1.0F / dpiScale;
                g2D.scale(invDpi, invDpi);
                effectiveSy = sy * dpiScale;
                effectiveSx = sx * dpiScale;
              }
              outerArc.a(fillBrush.a() * effectiveSx, fillBrush.b() * effectiveSy, fillBrush.d() * effectiveSx, fillBrush.c() * effectiveSy, fillBrush.f(), fillBrush.g(), 0);
              
              innerArc.a(strokeBrush.a() * effectiveSx, strokeBrush.b() * effectiveSy, strokeBrush.d() * effectiveSx, strokeBrush.c() * effectiveSy, strokeBrush.f(), strokeBrush.g(), 0);
              
              areaBuilder.d();
              areaBuilder.a(outerArc, true);
              areaBuilder.a(innerArc, true);
              areaBuilder.b();
              ChartUtils.drawOutline(this.chart.isheet, pointLabel, rawGraphics, areaBuilder, pBase, pFontStyle, pFontColor, pFontSize, showLabels, labelMode, effectiveSx); // choice: the slice outline in its line format (same arguments as drawOutline)
              // Restores the canvas before the next slice, since scaling by dpiScale reverses the
              // earlier 1 / dpiScale.
              if (needDpiScale)
              {
                double invDpi = dpiScale;
                g2D.scale(invDpi, invDpi);
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Derives ring sizes from a square that fits the plot: its shorter side minus 2 pixels, floored
   * at 0. For example, a 402 by 302 plot gives 300, and a chart percent of 25 gives explodeOffset
   * 25 / 125 * 300 / 2 = 30. A percentage attribute of 50 gives innerRadius 50 * 300 * 0.01 / 2 =
   * 75, and three series give ringWidth (300 - 150) / 6 = 25, so here the rings reach radius 150.
   */
  private void computeRingLayout()
  {
    com.android.a.a.ae plotArea = this.chart.getChartArea().getPlotRect();
    
    int availWidth = plotArea.c - 2;
    availWidth = Math.max(0, availWidth);
    int availHeight = Math.max(0, plotArea.d - 2);
    if (availWidth > availHeight) {
      availWidth = availHeight;
    }
    int chartPct = this.chart.getChartPercent(isHorizontal());
    // A negative chart percent counts as 0, which keeps explodeOffset from going negative.
    if (chartPct < 0) {
      chartPct = 0;
    }
    float ringRatio = chartPct * 1.0F;
    this.explodeOffset = ((int)(ringRatio / (chartPct + 100) * availWidth / 2.0F));
    
    this.innerRadius = ((int)(AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -130) * availWidth * 0.01D / 2.0D));
    // With no series the ring width is left unchanged, which avoids dividing by zero.
    if (this.seriesCount != 0) {
      this.ringWidth = ((availWidth - this.innerRadius * 2) / (this.seriesCount * 2));
    }
  }
  
  /**
   * Returns the label rectangle for one slice, or null when the text is empty or measureLabelInto
   * gives no size. outerDot and innerDot are two pathParts rectangles of the slice, and the label
   * is normally centered on the midpoint between their centers.
   */
  protected com.android.a.a.ae layoutLabel(com.android.a.a.ae outerDot, com.android.a.a.ae innerDot, StringBuffer buffer, boolean visible, int index, int fontIndex, CompositeFont font, CharStyle charStyle, int altIndex, int seriesIdx, int ptIdx)
  {
    if ((buffer != null) && (buffer.length() >= 1))
    {
      int[] dims = measureLabelInto(buffer, visible, index, fontIndex, font, charStyle, altIndex, seriesIdx, ptIdx);
      if (dims == null) {
        return null;
      }
      int x = 0;
      int width = dims[0];
      int height = dims[1];
      // With no manual offset but a stored label position, the stored fractions are scaled by the
      // chart area's size, so 0.5 of a 400-wide area puts x at 200. The point is marked in row 0
      // of offsetFlags by its low 16 bits, and the rectangle is clamped.
      if ((getOffsetX(index) == -1.0F) && (getLabelX(index) != -1.0F))
      {
        int labelX = (int)(getLabelX(index) * this.chart.getChartArea().getWidth());
        
        int labelY = (int)(getLabelY(index) * this.chart.getChartArea().getHeight());
        if (this.offsetFlags != null) {
          this.offsetFlags[0][(index & 0xFFFF)] = true;
        }
        com.android.a.a.ae result = new com.android.a.a.ae(labelX, labelY, width, height);
        clampRect(result);
        
        return result;
      }
      int y;
      // With a manual offset the rectangle starts at the anchor itself; otherwise x and y take the
      // label size, so subtracting half of each centers the label.
      if (getOffsetX(index) != -1.0F)
      {
        y = 0;
      }
      else
      {
        y = height;
        x = width;
      }
      int outerLeft = outerDot.a;
      int outerTop = outerDot.b;
      int innerCenterX = innerDot.a + innerDot.c / 2;
      int innerCenterY = innerDot.b + innerDot.d / 2;
      
      int outerCenterX = outerDot.a + outerDot.c / 2;
      int outerCenterY = outerDot.b + outerDot.d / 2;
      
      // Midpoint of the two centers: an inner center at (100, 100) and an outer center at (140,
      // 120) give (120, 110), and a centered 40 by 10 label is then placed at (100, 105).
      int centerX = innerCenterX + (outerCenterX - innerCenterX) / 2;
      int centerY = innerCenterY + (outerCenterY - innerCenterY) / 2;
      
      return createLabelRect(index, centerX - x / 2, centerY - y / 2, width, height);
    }
    return null;
  }
  
  /**
   * Builds the whole doughnut in order: base series setup, ring layout, slice arcs ring by ring,
   * then label rectangles. An empty chart only clears its series.
   */
  @Override
  public void initSeries()
  {
    super.initSeries();
    if (this.emptySeries)
    {
      clearSeries();
      return;
    }
    buildSeries();
    computeRingLayout();
    // i counts down from the outermost ring to 0; rings without cells are skipped and get no
    // geometry.
    for (int i = this.seriesCount - 1; i >= 0; i--)
    {
      if ((this.ring = ((Track)this.seriesList.get(this.seriesCount - 1 - i))).countCells() != 0)
      {
        setRingGeometry(i);
        // The first slice starts at 90 degrees minus a chart angle attribute, kept non-negative,
        // so an attribute of 120 gives -30, which is stored as 330.
        double startAngle = 90 - AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, this.axisType, -129);
        if (startAngle < 0.0D) {
          startAngle += 360.0D;
        }
        // adjustLabelPositions sets each outer slice's center itself, so the loop writes the plain
        // ring center only for inner rings.
        if (i == this.seriesCount - 1) {
          adjustLabelPositions(startAngle, this.seriesIndexes[i]);
        }
        for (int j = 0; j < this.ring.countCells(); j++)
        {
          if (i != this.seriesCount - 1)
          {
            this.ring.cells[j].fontSize = this.ring.left;
            this.ring.cells[j].lineWidth = this.ring.right;
          }
          this.ring.cells[j].radius = startAngle;
          // Each cell's start is its share of the ring, so 0.25 sweeps 90 degrees.
          // drawSectorOutline gets the negated sweep, layoutSector the positive one, and
          // startAngle then drops by the sweep for the next slice.
          double delta = this.ring.cells[j].start * 360.0D;
          drawSectorOutline(this.ring.cells[j], this.ring.start, this.ring.stop, startAngle, -delta);
          
          layoutSector(this.ring.cells[j], this.ring.start, this.ring.stop, startAngle, delta);
          
          startAngle -= delta;
        }
      }
    }
    // Runs after the slice loop, so every slice has passed through drawSectorOutline and
    // layoutSector before its label is placed.
    buildLabels();
  }
  
  // Offsets exploded slices of the outer ring and pulls them back inside the chart bounds.
  public void adjustLabelPositions(double startAngle, int seriesIdx)
  {
    // Works on the ring field, which initSeries has set to the outermost ring with its center in
    // ring.left and ring.right and its outer radius in ring.start.
    int chartPercent = this.chart.getChartPercent(isHorizontal());
    VChartArea plotArea = this.chart.getChartArea();
    int plotX = plotArea.getX();
    int plotY = plotArea.getY();
    int chartWidth = this.chart.getModelWidth();
    int chartHeight = this.chart.getModelHeight();
    com.android.a.a.d.b drawArc = new com.android.a.a.d.b.a();
    for (int i = 0; i < this.ring.countCells(); i++)
    {
      double deltaValue = this.ring.cells[i].start * 360.0D;
      double delta = deltaValue / 2.0D;
      // Mid-slice angle in radians, negated to match the drawing direction: startAngle 90 with a
      // share of 0.25 gives -90 + 45 = -45 degrees, so cos is 0.707 and sin is -0.707.
      double midAngle = (-startAngle + delta) * 3.141592653589793D / 180.0D;
      
      int pointIdx = (seriesIdx << 16) + i;
      int pointPercent = this.chart.getDataPointPercent(pointIdx, isHorizontal());
      // Explode distance: -1 means there is no point setting, so explodeOffset is used. A positive
      // point percent adds (percent - chart percent) / 100 of the outer radius, so 30, 10, radius
      // 100 and offset 5 give 25. A value of 0 leaves the slice at the center.
      if (pointPercent == -1)
      {
        pointPercent = this.explodeOffset;
      }
      else if (pointPercent > 0)
      {
        pointPercent = (int)((pointPercent * 1.0F - chartPercent) / 100.0F * this.ring.start * 1.0D) + this.explodeOffset;
      }
      double radius = pointPercent;
      // Moves the slice center along its mid-angle; a distance of 25 at -45 degrees shifts it by
      // about (17.7, -17.7).
      double pdx = Math.cos(midAngle) * radius;
      double pdy = radius * Math.sin(midAngle);
      
      this.ring.cells[i].fontSize = ((float)(this.ring.left + pdx));
      this.ring.cells[i].lineWidth = ((float)(this.ring.right + pdy));
      
      // Bounds of the exploded slice, built with the outer radius around the moved center and then
      // shifted by the plot origin into chart coordinates.
      drawArc.a(this.ring.cells[i].fontSize - this.ring.start * 1.0D, this.ring.cells[i].lineWidth - this.ring.start * 1.0D, this.ring.start * 1.0D * 2.0D, this.ring.start * 1.0D * 2.0D, startAngle, -deltaValue, 2);
      
      com.android.a.a.d.p bounds = drawArc.getBounds2D();
      double left = bounds.a() + plotX;
      double top = bounds.b() + plotY;
      double right = bounds.d() + left;
      double bottom = bounds.c() + top;
      
      double pdx2 = 0.0D;
      double pdy2 = 0.0D;
      // Overshoot past a 3-pixel margin on each side: a right edge at 505 in a 500-wide chart
      // gives pdx2 = 505 - 500 + 3 = 8.
      if (left < 3.0D) {
        pdx2 = left - 3.0D;
      } else if (right > chartWidth - 3) {
        pdx2 = right - chartWidth + 3.0D;
      }
      if (top < 3.0D) {
        pdy2 = top - 3.0D;
      } else if (bottom > chartHeight - 3) {
        pdy2 = bottom - chartHeight + 3.0D;
      }
      // Marks angles whose tangent is unusable, for which the coupled correction of the other axis
      // is skipped.
      boolean flag = (Double.isInfinite(Math.tan(midAngle))) || (Double.isNaN(Math.tan(midAngle)));
      
      // The larger overshoot is removed on its own axis, and the other axis moves by the tangent,
      // so the slice slides back along its explode ray. With pdx2 of 8 at -45 degrees, where tan
      // is -1, x drops by 8 and y grows by 8.
      if (Math.abs(pdx2) >= Math.abs(pdy2))
      {
        this.ring.cells[i].fontSize = ((float)(this.ring.cells[i].fontSize - pdx2));
        if (!flag) {
          this.ring.cells[i].lineWidth = ((float)(this.ring.cells[i].lineWidth - pdx2 * Math.tan(midAngle)));
        }
      }
      else
      {
        this.ring.cells[i].lineWidth = ((float)(this.ring.cells[i].lineWidth - pdy2));
        // A zero tangent would divide by zero, so in that case only y is corrected.
        if ((!flag) && (Math.tan(midAngle) != 0.0D)) {
          this.ring.cells[i].fontSize = ((float)(this.ring.cells[i].fontSize - pdy2 / Math.tan(midAngle)));
        }
      }
      // Advances to the next slice's start angle in the same order initSeries uses.
      startAngle -= deltaValue;
    }
  }
  
  /**
   * Draws every ring with one scale, the smaller of ratioX and ratioY, so the rings stay circular
   * when the two ratios differ; for example, 1.5 and 1.2 both become 1.2.
   */
  @Override
  public void drawData(com.android.a.a.p rawGraphics, boolean showLabels, int labelMode, float ratioX, float ratioY)
  {
    if (this.emptySeries) {
      return;
    }
    if (!(ratioX < ratioY)) {
      ratioX = ratioY;
    }
    float ratio = ratioX;
    com.android.a.a.d.b.a outerArc = new com.android.a.a.d.b.a();
    com.android.a.a.d.b.a innerArc = new com.android.a.a.d.b.a();
    // The first pass draws only shadows and the second draws fills and outlines, so no shadow is
    // painted over a slice that is already filled.
    for (int i = 0; i < this.seriesCount; i++)
    {
      Track currentSeries = (Track)this.seriesList.get(this.seriesCount - 1 - i);
      if (!currentSeries.visible) {
        drawRing(rawGraphics, currentSeries, i, true, false, labelMode, outerArc, innerArc, ratio, ratio);
      }
    }
    for (int i = 0; i < this.seriesCount; i++)
    {
      Track currentSeries = (Track)this.seriesList.get(this.seriesCount - 1 - i);
      if (!currentSeries.visible) {
        drawRing(rawGraphics, currentSeries, i, false, showLabels, labelMode, outerArc, innerArc, ratio, ratio);
      }
    }
  }
  
  /**
   * Reports whether the point lies on any slice of the series encoded one-based in the upper 16
   * bits of index. The point must fall inside the shape built from a slice's fillBrush but not
   * inside the one built from its strokeBrush, the pair drawRing uses as outer and inner arcs,
   * both scaled by the ratios.
   */
  @Override
  public boolean hitTest(int index, com.android.a.a.ac pt_mp, float ratio_x, float ratio_y)
  {
    // An index of 0x30000, series 3 counted from one, gives 2 here before toSeriesIndex maps it to
    // a position; a result of -1 skips the test.
    int seriesIdx = (index >> 16) - 1;
    seriesIdx = toSeriesIndex(seriesIdx);
    if (seriesIdx != -1)
    {
      int seriesCount = 0;
      if (this.seriesList != null) {
        seriesCount = this.seriesList.size();
      }
      com.android.a.a.d.b brush = new com.android.a.a.d.b.a();
      com.android.a.a.d.b arcSmall1 = new com.android.a.a.d.b.a();
      Track currentSeries = (Track)this.seriesList.get(seriesCount - 1 - seriesIdx);
      int cellCount = currentSeries.countCells();
      for (int i = 0; i < cellCount; i++)
      {
        com.android.a.a.d.b fillBrush = currentSeries.cells[i].fillBrush;
        brush.a(fillBrush.a() * ratio_x, fillBrush.b() * ratio_y, fillBrush.d() * ratio_x, fillBrush.c() * ratio_y, fillBrush.f(), fillBrush.g(), 2);
        
        com.android.a.a.d.b smallFillBrush = currentSeries.cells[i].strokeBrush;
        arcSmall1.a(smallFillBrush.a() * ratio_x, smallFillBrush.b() * ratio_y, smallFillBrush.d() * ratio_x, smallFillBrush.c() * ratio_y, smallFillBrush.f(), smallFillBrush.g(), 2);
        
        if ((brush.contains(pt_mp)) && (!arcSmall1.contains(pt_mp))) {
          return true;
        }
      }
    }
    return false;
  }
  
  /**
   * Label anchor for series position i and point k: the midpoint between the centers of
   * pathParts[2] and pathParts[5], the same point layoutLabel centers labels on.
   */
  @Override
  protected int[] getPointIndices(int i, int k)
  {
    // labelRects has one row per series position, so its length gives the same reversed lookup as
    // seriesCount.
    PieSector cell = ((Track)this.seriesList.get(this.labelRects.length - i - 1)).cells[k];
    com.android.a.a.ae outer = cell.pathParts[5];
    com.android.a.a.ae inner = cell.pathParts[2];
    int popX0 = inner.a + inner.c / 2;
    int popY0 = inner.b + inner.d / 2;
    
    int popX1 = outer.a + outer.c / 2;
    int popY1 = outer.b + outer.d / 2;
    
    int popX = popX0 + (popX1 - popX0) / 2;
    int popY = popY0 + (popY1 - popY0) / 2;
    return new int[] { popX, popY };
  }
  
  /**
   * Resolves which data index a click selects and sets the percentage tip. A click inside the
   * pathParts[0] rectangle of the already-selected point keeps the chart's current data index.
   * Otherwise the rings are scanned from the outermost inward, and the first slice whose ring area
   * contains the point wins. Returns 0 for an empty chart or when nothing is hit.
   */
  @Override
  public int getHitIndex(int selectedIndex, com.android.a.a.ac hitPoint, float ratioX, float ratioY)
  {
    if (this.emptySeries) {
      return 0;
    }
    com.android.a.a.ae hit = new com.android.a.a.ae();
    com.android.a.a.d.b brush = new com.android.a.a.d.b.a();
    com.android.a.a.d.b arcSmall1 = new com.android.a.a.d.b.a();
    
    int defaultDataIndex = 0;
    boolean checkDataPoint = false;
    
    int selectedSeries = getSelectedSeries();
    int selectedPoint = getPointIndex(selectedSeries);
    
    int seriesCount = 0;
    if (this.seriesList != null) {
      seriesCount = this.seriesList.size();
    }
    // The shared buffer is cleared before each tip, which is written as "(p%)" from the
    // percentages table.
    StringBuffer tip = ChartUtils.sharedBuffer;
    if (selectedPoint != -1)
    {
      int seriesIdx = toSeriesIndex(selectedSeries);
      seriesIdx = seriesCount - 1 - seriesIdx;
      PieSector cell = ((Track)this.seriesList.get(seriesIdx)).cells[selectedPoint];
      com.android.a.a.ae outer = cell.pathParts[0];
      // The rectangle's origin is scaled and moved 3 pixels up and left, while its width and
      // height stay unscaled.
      hit.a((int)(outer.a * ratioX) - 3, (int)(outer.b * ratioY) - 3, outer.c, outer.d);
      
      if ((cell.visible) && (hit.b(hitPoint)))
      {
        checkDataPoint = true;
        
        defaultDataIndex = this.chart.getDataIndex();
        tip.setLength(0);
        tip.append("(");
        tip.append(this.percentages[toSeriesIndex(selectedSeries)][selectedPoint]);
        tip.append("%)");
        this.chart.setPieTip(tip.toString());
      }
    }
    if (!checkDataPoint)
    {
      int seriesIdx = seriesCount - 1;
      for (int i = seriesIdx; i >= 0; i--)
      {
        Track currentSeries = (Track)this.seriesList.get(seriesIdx - i);
        int cellCount = currentSeries.countCells();
        for (int k = 0; k < cellCount; k++)
        {
          com.android.a.a.d.b fillBrush = currentSeries.cells[k].fillBrush;
          brush.a(fillBrush.a() * ratioX, fillBrush.b() * ratioY, fillBrush.d() * ratioX, fillBrush.c() * ratioY, fillBrush.f(), fillBrush.g(), 2);
          
          com.android.a.a.d.b smallFillBrush = currentSeries.cells[k].strokeBrush;
          arcSmall1.a(smallFillBrush.a() * ratioX, smallFillBrush.b() * ratioY, smallFillBrush.d() * ratioX, smallFillBrush.c() * ratioY, smallFillBrush.f(), smallFillBrush.g(), 2);
          
          boolean hitBlock = (brush.contains(hitPoint)) && (!arcSmall1.contains(hitPoint));
          if (hitBlock)
          {
            tip.setLength(0);
            tip.append("(");
            tip.append(this.percentages[i][k]);
            tip.append("%)");
            this.chart.setPieTip(tip.toString());
            // Indexes are one-based: series index 1 with point 2 gives (2 << 16) + 3 = 131075 for
            // the point and 131072 for the whole series. A selectedIndex other than 0 or 2 always
            // selects the point, 0 selects it only when its series is already selected, and
            // otherwise the series is selected.
            if ((selectedIndex != 0) && (selectedIndex != 2)) {
              defaultDataIndex = (this.seriesIndexes[i] + 1 << 16) + k + 1;
            } else if ((selectedSeries == this.seriesIndexes[i]) && (selectedIndex == 0)) {
              defaultDataIndex = (this.seriesIndexes[i] + 1 << 16) + k + 1;
            } else {
              defaultDataIndex = this.seriesIndexes[i] + 1 << 16;
            }
            // Only a hit on the outermost ring hands the arc shapes and point index to the chart,
            // and not when selectedIndex is 1; a hit on any inner ring clears the stored arc.
            if ((i == seriesIdx) && (selectedIndex != 1))
            {
              this.chart.setArc(brush);
              this.chart.setSmallArc(arcSmall1);
              this.chart.setPieDataIndex((this.seriesIndexes[i] + 1 << 16) + k + 1);
            }
            if (i != seriesIdx) {
              this.chart.setArc(null);
            }
            // Leaves both loops at once; brush and arcSmall1 are reused for every slice, so
            // continuing would overwrite the shapes just handed to the chart.
            k = cellCount;i = -1;
          }
        }
      }
    }
    return defaultDataIndex;
  }
  
  @Override
  public void release()
  {
    // Drops the references this renderer holds before the base class releases its own; drawRing
    // cannot run afterwards because areaBuilder is null.
    this.ring = null;
    this.areaBuilder = null;
    this.series = null;
    this.pointerShape = null;
    this.hitShape = null;
    super.release();
  }
  
  /**
   * Returns the share of the ring held by a point of the series encoded one-based in the upper 16
   * bits of dataIndex, such as 0.25 for a quarter. Returns 0 when the series maps to -1 or the
   * point is past the cells array.
   */
  @Override
  public double getOffset(int dataIndex, int point)
  {
    int seriesIdx = (dataIndex >> 16) - 1;
    seriesIdx = toSeriesIndex(seriesIdx);
    if (seriesIdx != -1)
    {
      int seriesCount = 0;
      if (this.seriesList != null) {
        seriesCount = this.seriesList.size();
      }
      Track currentSeries = (Track)this.seriesList.get(seriesCount - 1 - seriesIdx);
      if ((currentSeries != null) && (currentSeries.cells != null) && (point < currentSeries.cells.length)) {
        return currentSeries.cells[point].start;
      }
    }
    return 0.0D;
  }
  
  /**
   * Builds label text and rectangles for each point with a finite value and stores them in
   * labelRects and showFlags by series position and point. Number format, display flags and
   * category text resolve from point to series to chart, and allocArrays returning false stops the
   * method before any label is made.
   */
  protected void buildLabels()
  {
    this.customFormat = false;
    int seriesCount = this.seriesIndexes.length;
    int maxPointNum = this.chart.getMaxPointNum();
    int labelAttr = AttrHelper.getIntAttr(this.chart.isheet, this.chart.chartIndex, 196608, 31);
    
    boolean hasPointLabels = hasSpecialObject();
    if (!allocArrays(seriesCount, maxPointNum, labelAttr, hasPointLabels)) {
      return;
    }
    String percentText = "0%";
    // Chart-level source text, used when a series has none of its own.
    String sourceRef = labelAttr == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, labelAttr, 125);
    
    // Labels whose font attribute equals this chart-wide one reuse its font and character style
    // instead of building new ones.
    int chartFontAttr = this.chart.getShareTextAttIndex(true, 1.0F, true, 17);
    
    CompositeFont shareFont = ChartUtils.getFont(chartFontAttr, this.chart.isheet);
    CharStyle shareCharStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(chartFontAttr, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
    
    boolean primary = isHorizontal();
    // Categories come from the primary or the secondary set according to isHorizontal, and only
    // the first row of each label array is used.
    boolean isGlobalcatIsString = primary ? this.chart.isCategoryString() : this.chart.isCategoryString2();
    
    String[] globalCats = primary ? this.chart.getCategoryLabels() == null ? null : this.chart.getCategoryLabels()[0] : this.chart.getCategoryLabels2() == null ? null : this.chart.getCategoryLabels2()[0];
    
    String[] globalFormatCats = primary ? this.chart.getFormatCategoryLabels() == null ? null : this.chart.getFormatCategoryLabels()[0] : this.chart.getFormatCategoryLabels2() == null ? null : this.chart.getFormatCategoryLabels2()[0];
    
    int globalFlag = AttrHelper.getIntAttrAlt(this.chart.isheet, this.chart.chartIndex, 196608, 31, -134);
    
    int seriesIdx = this.labelRects.length;
    for (int i = 0; i < seriesCount; i++)
    {
      Track currentSeries = (Track)this.seriesList.get(seriesIdx - i - 1);
      
      if (currentSeries.countCells() != 0)
      {
        double[] yValues = this.chart.getYValues(this.seriesIndexes[i]);
        String[] formatValues = this.chart.getFormatYValues(this.seriesIndexes[i]);
        
        String seriesName = this.chart.getNameValue(this.seriesIndexes[i], 0, false, true);
        
        int seriesLabelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31);
        
        String seriesSourceRef = seriesLabelAttr == -1 ? null : AttrHelper.getTextAttrF(this.chart.isheet, 268435491, seriesLabelAttr, 125);
        
        if (seriesSourceRef == null) {
          seriesSourceRef = sourceRef;
        }
        int pointNum = yValues.length;
        
        int labelFontAttr = getFontIndex(this.seriesIndexes[i], true);
        
        CompositeFont labelFont = null;
        CharStyle labelCharStyle = null;
        if (labelFontAttr == chartFontAttr)
        {
          labelFont = shareFont;
          labelCharStyle = shareCharStyle;
        }
        else
        {
          labelFont = ChartUtils.getFont(labelFontAttr, this.chart.isheet);
          labelCharStyle = emo.commonkit.ChartUtils.createChartStyle(AttributeUtils.buildStyleInto(labelFontAttr, this.chart.isheet.getOwner().getRecordCache(), ChartCommage.fontAttr));
        }
        int curSeriesAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 25);
        
        int seriesShowVal = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], -175);
        
        boolean isShowValue = seriesShowVal == 1;
        
        int seriesFlag = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 655360, this.seriesIndexes[i], 31, -134);
        
        // With bit 6 of the series flags clear, the chart-wide flags are merged in; with bit 3
        // set, the series' show-value setting is turned off. For example, series flags 0x08 with
        // global flags 0x01 become 0x09 and hide values.
        if ((seriesFlag >> 6 & 0x1) == 0) {
          seriesFlag |= globalFlag;
        }
        if ((seriesFlag >> 3 & 0x1) == 1) {
          isShowValue = false;
        }
        int labelFormat = 0;
        String labelFormatCode = null;
        // The format comes from the series' source cell when values are shown or the series has no
        // format record, and from the format record otherwise; a null cell style leaves format 0
        // and no code.
        if ((isShowValue) || (curSeriesAttr == -1))
        {
          TextStyle textStyle = ChartDataUtil.getCell(this.chart.isheet, this.chart.chartIndex, true, primary, this.seriesIndexes[i], true);
          if (textStyle != null)
          {
            labelFormat = textStyle.frameType;
            labelFormatCode = textStyle.frameText;
          }
        }
        else
        {
          labelFormat = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, curSeriesAttr, -260);
          labelFormatCode = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, curSeriesAttr, 124);
        }
        for (int k = 0; k < pointNum; k++)
        {
          // NaN and infinite values get no label, so their entries stay untouched.
          if ((!Double.isNaN(yValues[k])) && (!Double.isInfinite(yValues[k])))
          {
            int index = (this.seriesIndexes[i] << 16) + k;
            int pointLabelAttr = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, index, 31);
            
            // The point label attribute falls back to the series one, then to the chart one.
            if (pointLabelAttr == -1) {
              pointLabelAttr = seriesLabelAttr == -1 ? labelAttr : seriesLabelAttr;
            }
            int pointLabelAttr1 = curSeriesAttr;
            int flag1 = seriesFlag;
            boolean isShowValue1 = isShowValue;
            int labelFormat1 = labelFormat;
            String labelFormatCode1 = labelFormatCode;
            // Per-point settings are read only when hasSpecialObject reports point labels;
            // otherwise each point copies its series' format and flags.
            if (hasPointLabels)
            {
              pointLabelAttr1 = AttrHelper.getIntAttrDThird(this.chart.isheet, this.chart.chartIndex, 327680, index, 25);
              if (pointLabelAttr1 == -1) {
                pointLabelAttr1 = curSeriesAttr;
              }
              if (pointLabelAttr1 == curSeriesAttr)
              {
                labelFormat1 = labelFormat;
                labelFormatCode1 = labelFormatCode;
              }
              else
              {
                labelFormat1 = AttrHelper.getIntAttrDSecond(this.chart.isheet, 268435485, pointLabelAttr1, -260);
                
                labelFormatCode1 = AttrHelper.getTextAttrF(this.chart.isheet, 268435485, pointLabelAttr1, 124);
              }
              // Flags are reread for a point only when its label attribute differs from the series
              // one.
              if (pointLabelAttr == seriesLabelAttr) {
                flag1 = seriesFlag;
              } else {
                flag1 = AttrHelper.getIntAttrB(this.chart.isheet, this.chart.chartIndex, 327680, index, 31, -134);
              }
              isShowValue1 = isShownAt(index, isShowValue1);
            }
            // mergeFlags combines the chart, series and point levels into the flags that decide
            // what text appears.
            int flag = mergeFlags(globalFlag, seriesFlag, flag1);
            
            boolean catIsString = isGlobalcatIsString;
            // When any of the six low flag bits is set and bit 3 is among them, the label shows
            // values and treats the category as text. If neither the point nor the series has a
            // format record, it also falls back to the "0%" percent format, type 6.
            if (((flag & 0x3F) != 0) && ((flag >> 3 & 0x1) == 1))
            {
              if (pointLabelAttr1 == -1)
              {
                labelFormatCode1 = percentText;
                labelFormat1 = 6;
              }
              isShowValue1 = true;
              catIsString = true;
            }
            String category = "";
            // Text or value labels use the preformatted category text; otherwise the raw category
            // is formatted with the label's format. A point past the end of the category list gets
            // an empty category.
            if ((catIsString) || (isShowValue1))
            {
              if ((globalFormatCats != null) && (k < globalFormatCats.length)) {
                category = globalFormatCats[k];
              }
            }
            else if ((globalCats != null) && (k < globalCats.length)) {
              category = formatString(globalCats[k], labelFormat1, labelFormatCode1);
            }
            // percentages holds whole percents, so 25 becomes 0.25; a type-6 format with a custom
            // code uses the cell's end value instead.
            double percentValue = this.percentages[i][k] / 100.0D;
            if ((labelFormat1 == 6) && (!labelFormatCode1.equals(percentText))) {
              percentValue = currentSeries.cells[k].end;
            }
            StringBuffer buffer = measureLabel(index, pointLabelAttr, seriesName, formatValues == null ? null : formatValues[k], category, seriesSourceRef, yValues[k], percentValue, false, labelFormat1, labelFormatCode1, flag, isShowValue1, catIsString);
            
            // showFlags records customFormat as it stands after measureLabel, and the rectangle is
            // anchored between pathParts[5] and pathParts[2], as in getPointIndices.
            this.showFlags[i][k] = this.customFormat;
            this.labelRects[i][k] = layoutLabel(currentSeries.cells[k].pathParts[5], currentSeries.cells[k].pathParts[2], buffer, this.customFormat, index, labelFontAttr, labelFont, labelCharStyle, getAttrIndex(this.seriesIndexes[i], index), i, k);
          }
        }
      }
    }
  }
}
