/*
 * Projects chart points from 3D coordinates to screen positions, and picks shading and series
 * colours for 3D chart surfaces. The projection methods rewrite each Point3D in place. setPosition
 * stores the rotated coordinates, setScreen stores the projected ones, and the same array comes
 * back. transformPoints chooses between a polar rotation, an oblique shear and a two-matrix
 * rotation with a perspective divide; transformPointSets, transform and project run it over each
 * row. getViewAngleTable and buildSurfaces build a ChartMetrics, SeriesLayout and Projection3D
 * chain from the chart to read angles and edge point arrays, and getViewAngles picks one pair from
 * that table.
 */
package emo.chart.surface;

import emo.chart.control.VChart;
import emo.chart.attr.ChartEditUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable;

/**
 * Only static helpers and no state; the public constructor does nothing.
 */
public class ChartGeometry
{
  public ChartGeometry()
  {
  }

  // Darkens or lightens a face colour by the angle between the face normal and a fixed light direction.
  public static com.android.a.a.g shadeColor(com.android.a.a.g foreColor, Point3D[] transPoint, int chartType)
  {
    // Three points are needed to span a face, so fewer points, or a null argument, give null
    // instead of a colour.
    if ((foreColor == null) || (transPoint == null) || (transPoint.length < 3))
      return null;

    // The normal is the cross product (p1 - p0) x (p2 - p0), so its sign follows the point order:
    // p0=(0,0,0), p1=(1,0,0), p2=(0,1,0) gives (0,0,1), and swapping p1 and p2 gives (0,0,-1).
    double[] normalVector = new double[3];
    normalVector[0] = ((transPoint[1].getY() - transPoint[0].getY()) * (transPoint[2].getZ() - transPoint[0].getZ()) - (transPoint[2].getY() - transPoint[0].getY()) * (transPoint[1].getZ() - transPoint[0].getZ()));

    normalVector[1] = ((transPoint[1].getZ() - transPoint[0].getZ()) * (transPoint[2].getX() - transPoint[0].getX()) - (transPoint[1].getX() - transPoint[0].getX()) * (transPoint[2].getZ() - transPoint[0].getZ()));

    normalVector[2] = ((transPoint[1].getX() - transPoint[0].getX()) * (transPoint[2].getY() - transPoint[0].getY()) - (transPoint[2].getX() - transPoint[0].getX()) * (transPoint[1].getY() - transPoint[0].getY()));

    double[] lightish = new double[3];
    // Chart type 5 takes light straight along negative y; every other type takes it from negative
    // x, y and z.
    if (chartType == 5) {
      lightish[0] = 0.0D;
      lightish[1] = -10000.0D;
      lightish[2] = 0.0D;
    } else {
      lightish[0] = -50000.0D;
      lightish[1] = -50000.0D;
      lightish[2] = -10000.0D;
    }
    // cosine of the angle between light and normal (law of cosines)
    float insin = (float)(((lightish[0] * lightish[0] + lightish[1] * lightish[1] + lightish[2] * lightish[2]) + (normalVector[0] * normalVector[0] + normalVector[1] * normalVector[1] + normalVector[2] * normalVector[2]) - ((lightish[0] - normalVector[0]) * (lightish[0] - normalVector[0]) + (lightish[1] - normalVector[1]) * (lightish[1] - normalVector[1]) + (lightish[2] - normalVector[2]) * (lightish[2] - normalVector[2]))) / Math.sqrt(4.0D * (lightish[0] * lightish[0] + lightish[1] * lightish[1] + lightish[2] * lightish[2]) * (normalVector[0] * normalVector[0] + normalVector[1] * normalVector[1] + normalVector[2] * normalVector[2])));

    // Collinear points give a zero normal, so the division is 0/0 and yields NaN. NaN is the only
    // float not equal to itself, so this test resets it to 0.
    if (insin != insin) {
      insin = 0.0F;
    }

    float rate = 0.455F;

    // abs makes faces turned toward or away from the light shade alike. rate runs from 0.455 at
    // insin 0 up to 0.455 + 0.3/0.7 ≈ 0.884 at insin ±1; for example insin 0.35 gives 0.455 + 0.5
    // * 0.3 = 0.605.
    rate += Math.abs(insin / 0.7F) * 0.3F;
    // Types 13 and 5 are brightened by 30 percent, so rate can reach about 1.15 and the 255 caps
    // below can take effect.
    if ((chartType == 13) || (chartType == 5)) {
      rate = (float)(rate * 1.3D);
    }

    // Adding 0.5 before the int cast rounds to the nearest integer: 200 with rate 1.1 gives 220.5,
    // then 220.
    float red = foreColor.c() * rate + 0.5F;
    if (red > 255.0F)
      red = 255.0F;
    float green = foreColor.e() * rate + 0.5F;
    if (green > 255.0F)
      green = 255.0F;
    float blue = foreColor.f() * rate + 0.5F;
    if (blue > 255.0F) {
      blue = 255.0F;
    }
    return ConstantPool.colorFromRgb((int)red, (int)green, (int)blue);
  }

  /**
   * Passes -1 for compId and seriesInComp, so the palette lookup is keyed by serisCount, never by
   * component.
   */
  public static com.android.a.a.g getSeriesColor(VChart surface, int serisCount, int seriesIndex, int runModelIndex, boolean isAuto)
  {
    return resolveSeriesColor(surface, serisCount, seriesIndex, runModelIndex, isAuto, -1, -1);
  }

  public static com.android.a.a.g resolveSeriesColor(VChart surface, int serisCount, int seriesIndex, int runModelIndex, boolean isAuto, int compId, int seriesInComp)
  {
    // Every fill lookup below reads this table with the same key 268435479 and the given series
    // index.
    AttributeTable attrTable = surface.isheet.getOwner().getRecordCache();

    int fillstyle = FillAttrKit.getFillEffectIndex(attrTable, 268435479, seriesIndex);

    com.android.a.a.g color = null;
    // The palette branch runs only for seriesIndex -1 whose fill effect index is Integer.MAX_VALUE
    // or -1; any other case reads stored fill attributes below.
    if ((seriesIndex == -1) && ((fillstyle == 2147483647) || (fillstyle == -1))) {
      int seriesLength = ChartEditUtil.getLastSeriesIndex(surface.isheet, surface.chartIndex);

      int chartStyle65536 = AttrHelper.getAttrFlag196608(surface.isheet, surface.chartIndex);

      int markIndex = AttrHelper.getAttr16432(surface.isheet, surface.chartIndex);

      int mapIndex = AttrHelper.getAttr16629(surface.isheet, surface.chartIndex);
      // serisCount -1 gives g.A and isAuto false gives g.c. Otherwise ChartUtils picks a palette
      // entry, keyed by component and position when compId is 0 or more, else by serisCount and
      // the last series index.
      if (serisCount != -1) {
        if (isAuto)
          color = compId >= 0 ? ChartUtils.getSeriesColor(compId, seriesInComp, markIndex, chartStyle65536, mapIndex) : ChartUtils.getSeriesColor(serisCount, seriesLength, markIndex, chartStyle65536, mapIndex);
        else {
          color = com.android.a.a.g.c;
        }
      } else {
        color = com.android.a.a.g.A;
      }
    }
    else if (isAuto) {
      // With isAuto a stored fill colour wins; only a null result falls back to the palette
      // lookup, keyed here by serisCount alone.
      color = FillAttrKit.getFillColorWithMode(attrTable, 268435479, seriesIndex, null, 0, 0);

      if (color == null) {
        int seriesLength = ChartEditUtil.getLastSeriesIndex(surface.isheet, surface.chartIndex);

        int chartStyle65536 = AttrHelper.getAttrFlag196608(surface.isheet, surface.chartIndex);

        int markIndex = AttrHelper.getAttr16432(surface.isheet, surface.chartIndex);

        int mapIndex = AttrHelper.getAttr16629(surface.isheet, surface.chartIndex);

        color = ChartUtils.getSeriesColor(serisCount, seriesLength, markIndex, chartStyle65536, mapIndex);
      }
    }
    else {
      // Without isAuto there is no palette fallback: whatever getFillColor2 returns reaches the
      // caller.
      color = FillAttrKit.getFillColor2(attrTable, 268435479, seriesIndex);
    }

    return color;
  }

  // Rotates the point about the y axis, tilts it by endAlign and projects it in perspective.
  public static Point3D projectPoint(Point3D transPoint, double convertX, double convertY, int startAlign, int endAlign, boolean sysAuto)
  {
    // sysAuto returns the point untouched, with neither position nor screen values updated.
    if (sysAuto) {
      return transPoint;
    }
    // t turns the point about y by startAlign degrees: x' = x cos + z sin, z' = -x sin + z cos, y
    // unchanged.
    double[][] t = new double[3][3];
    double[] v = new double[3];
    double[] resultPoint = { 0.0D, 0.0D, 0.0D };

    double theta = startAlign * 3.141592653589793D / 180.0D;
    t[0][0] = (t[2][2] = Math.cos(theta));
    t[0][1] = (t[0][2] = t[1][0] = t[1][2] = t[2][0] = t[2][1] = 0.0D);
    t[1][1] = 1.0D;
    t[0][2] = Math.sin(theta);
    t[2][0] = (-Math.sin(theta));

    v[0] = transPoint.getX();
    v[1] = transPoint.getY();
    v[2] = transPoint.getZ();

    for (int i = 0; i < 3; i++) {
      for (int p = 0; p < 3; p++) {
        resultPoint[i] += t[i][p] * v[p];
      }
    }
    // The tilt scales x and z by cos(endAlign) and sets y from their horizontal length, so the
    // input y does not reach the result: (3, y, 4) with endAlign 60 becomes (1.5, 2.165, 2).
    double gamma = endAlign * 3.141592653589793D / 180.0D;
    resultPoint[0] *= Math.cos(gamma);
    resultPoint[2] *= Math.cos(gamma);
    resultPoint[1] = (Math.sqrt(resultPoint[0] * resultPoint[0] + resultPoint[2] * resultPoint[2]) * Math.sin(gamma));

    transPoint.setPosition(resultPoint[0], resultPoint[1], resultPoint[2]);
    // Perspective divide with convertY as viewer distance: convertY 1000, convertX 200, x 100
    // gives 80 at z 0 and 40 at z 1000; z equal to -convertY divides by zero.
    double screenPx = (convertY - convertX) * resultPoint[0] / (convertY + resultPoint[2]);
    double screenPy = (convertY - convertX) * resultPoint[1] / (convertY + resultPoint[2]);

    transPoint.setScreen(screenPx, screenPy);
    return transPoint;
  }

  public static int[] getViewAngles(VChart surface, int pointIndex)
  {
    // Index 0 reads entries 0 and 1, index 1 reads 2 and 3, and any other value, negatives
    // included, reads 4 and 5; each call rebuilds the table.
    int[] alignTable = getViewAngleTable(surface);
    int[] results = new int[2];

    if (pointIndex == 0) {
      results[0] = alignTable[0];
      results[1] = alignTable[1];
    } else if (pointIndex == 1) {
      results[0] = alignTable[2];
      results[1] = alignTable[3];
    } else {
      results[0] = alignTable[4];
      results[1] = alignTable[5];
    }
    return results;
  }

  // Rotates each point by polar angles and projects it in perspective.
  private static Point3D[] projectPoints(Point3D[] transPoint, double convertX, double convertY, int amatuerAngle, int elevation)
  {
    int l = transPoint.length;
    for (int i = 0; i < l; i++) {
      double x0 = transPoint[i].getX();
      double y0 = transPoint[i].getY();
      double z0 = transPoint[i].getZ();
      // Splitting on the sign of z covers the whole circle: acos gives the x-z angle in [0, pi]
      // for z >= 0, and the branch below negates it for z < 0.
      if (z0 >= 0.0D) {
        double r0 = Math.sqrt(x0 * x0 + z0 * z0);
        // A point with x = z = 0 makes acos(0/0) NaN, and the NaN flows into its position and
        // screen values.
        double a = Math.acos(x0 / Math.sqrt(x0 * x0 + z0 * z0));
        // Degrees become radians as angle * 2 * pi / 360, and the point turns back by that angle:
        // (x, z) = (1, 0) with 90 gives x1 ≈ 0, z1 = -1.
        double mathAlpha = amatuerAngle * 2 * 3.141592653589793D / 360.0D;
        double x1 = r0 * Math.cos(a - mathAlpha);
        double z1 = Math.sqrt(x0 * x0 + z0 * z0) * Math.sin(Math.acos(x0 / Math.sqrt(x0 * x0 + z0 * z0)) - mathAlpha);

        // Elevation repeats this in the y-z plane. asin gives an angle in [-pi/2, pi/2], a
        // negative z1 mirrors it to pi minus that angle so points behind keep their side, and beta
        // is then added.
        double r1 = Math.sqrt(y0 * y0 + z1 * z1);
        double beta = elevation * 2 * 3.141592653589793D / 360.0D;
        double y1;
        double z2;
        if (z1 >= 0.0D) {
          y1 = r1 * Math.sin(Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);

          z2 = Math.sqrt(y0 * y0 + z1 * z1) * Math.cos(Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);
        }
        else
        {
          y1 = r1 * Math.sin(3.141592653589793D - Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);

          z2 = Math.sqrt(y0 * y0 + z1 * z1) * Math.cos(3.141592653589793D - Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);
        }

        transPoint[i].setPosition(x1, y1, z2);
        // Same perspective divide as in projectPoint.
        double screenPx = (convertY - convertX) * x1 / (convertY + z2);
        double screenPy = (convertY - convertX) * y1 / (convertY + z2);
        transPoint[i].setScreen(screenPx, screenPy);
      }
      else if (z0 < 0.0D) {
        double r0 = Math.sqrt(x0 * x0 + z0 * z0);
        double a = -Math.acos(x0 / Math.sqrt(x0 * x0 + z0 * z0));
        double angle = amatuerAngle * 2 * 3.141592653589793D / 360.0D;
        double x1 = r0 * Math.cos(a - angle);
        double z1 = Math.sqrt(x0 * x0 + z0 * z0) * Math.sin(-Math.acos(x0 / Math.sqrt(x0 * x0 + z0 * z0)) - angle);

        double r1 = Math.sqrt(y0 * y0 + z1 * z1);
        double beta = elevation * 2 * 3.141592653589793D / 360.0D;
        double y1;
        double z2;
        if (z1 >= 0.0D) {
          y1 = r1 * Math.sin(Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);

          z2 = Math.sqrt(y0 * y0 + z1 * z1) * Math.cos(Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);
        }
        else
        {
          y1 = r1 * Math.sin(3.141592653589793D - Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);

          z2 = Math.sqrt(y0 * y0 + z1 * z1) * Math.cos(3.141592653589793D - Math.asin(y0 / Math.sqrt(y0 * y0 + z1 * z1)) + beta);
        }

        transPoint[i].setPosition(x1, y1, z2);
        double screenPx = (convertY - convertX) * x1 / (convertY + z2);
        double screenPy = (convertY - convertX) * y1 / (convertY + z2);
        transPoint[i].setScreen(screenPx, screenPy);
      }
    }
    return transPoint;
  }

  public static Point3D[] transformPoints(Point3D[] transPoint, double convertX, double convertY, int amatuerAngle, int elevation, boolean isThreeView, boolean isOblique)
  {
    // Only the matrix path below skips null entries; the polar and oblique paths read every
    // element.
    if (!isThreeView) {
      return projectPoints(transPoint, convertX, convertY, amatuerAngle, elevation);
    }
    if (isOblique) {
      return projectPointsOblique(transPoint, convertX, convertY, amatuerAngle, elevation);
    }

    double theta = amatuerAngle * 3.141592653589793D / 180.0D;
    double cos = Math.cos(theta);
    double sin = Math.sin(theta);

    // phi is negated, so positive elevation lifts far points: (0, 0, 100) at elevation 30 gives y
    // 50 and z 86.6 after the second matrix.
    double phi = elevation * -3.141592653589793D / 180.0D;
    double cosphi = Math.cos(phi);
    double sinphi = Math.sin(phi);

    // xRotate turns about y by amatuerAngle; yRotate, despite its name, turns about x by phi and
    // is applied second.
    double[][] xRotate = new double[3][3];
    double[][] yRotate = new double[3][3];
    double[] v = new double[3];
    double[] resultPoint = new double[3];
    xRotate[0][0] = (xRotate[2][2] = cos);
    xRotate[0][1] = (xRotate[0][2] = xRotate[1][0] = xRotate[1][2] = xRotate[2][0] = xRotate[2][1] = 0.0D);
    xRotate[1][1] = 1.0D;
    xRotate[0][2] = sin;
    xRotate[2][0] = (-sin);

    yRotate[0][0] = 1.0D;
    yRotate[0][1] = (yRotate[0][2] = yRotate[1][0] = yRotate[2][0] = 0.0D);
    yRotate[1][1] = cosphi;
    yRotate[1][2] = (-sinphi);
    yRotate[2][1] = sinphi;
    yRotate[2][2] = cosphi;
    int l = transPoint.length;
    for (int i = 0; i < l; i++) {
      if (transPoint[i] != null) {
        v[0] = transPoint[i].getX();
        v[1] = transPoint[i].getY();
        v[2] = transPoint[i].getZ();
        // The shared arrays are reused across points and both passes, so they are cleared before
        // each accumulation.
        resultPoint[0] = (resultPoint[1] = resultPoint[2] = 0.0D);
        for (int r = 0; r < 3; r++) {
          for (int c = 0; c < 3; c++) {
            resultPoint[r] += xRotate[r][c] * v[c];
          }
        }
        // Copying the first result back into v makes the second pass act on the rotated point,
        // giving yRotate * xRotate * p.
        v[0] = resultPoint[0];
        v[1] = resultPoint[1];
        v[2] = resultPoint[2];
        resultPoint[0] = (resultPoint[1] = resultPoint[2] = 0.0D);
        for (int r = 0; r < 3; r++) {
          for (int c = 0; c < 3; c++) {
            resultPoint[r] += yRotate[r][c] * v[c];
          }
        }
        transPoint[i].setPosition(resultPoint[0], resultPoint[1], resultPoint[2]);

        // Same perspective divide as in projectPoint, applied to the doubly rotated point.
        double screenPx = resultPoint[0] * (convertY - convertX) / (convertY + resultPoint[2]);
        double screenPy = (convertY - convertX) * resultPoint[1] / (convertY + resultPoint[2]);
        transPoint[i].setScreen(screenPx, screenPy);
      }
    }
    return transPoint;
  }

  public static double[][] getSeriesYValues(VChart surface)
  {
    // choice: series of level 0, hidden ones left out (getVisibleIndexesAt).
    // Flag 0 selects which series indexes are read. Each index gets one row of y values, in the
    // same order.
    int[] seriesIndex = ChartEditUtil.getVisibleIndexesAt(surface.isheet, surface.chartIndex, 0);

    // Each row is whatever getYValues returns for that series, so rows are not forced to one
    // length; no visible series gives a zero-row array.
    double[][] y = new double[seriesIndex.length][];
    for (int i = 0; i < seriesIndex.length; i++) {
      y[i] = surface.getYValues(seriesIndex[i]);
    }
    return y;
  }

  public static Point3D[][] transformPointSets(Point3D[][] transPoint, double convertX, double convertY, int amatuerAngle, int elevation, boolean isOblique)
  {
    for (int i = 0; i < transPoint.length; i++) {
      // isThreeView is always true, so rows go to the oblique or matrix path, never the polar one;
      // unlike transform, null rows are not skipped.
      transPoint[i] = transformPoints(transPoint[i], convertX, convertY, amatuerAngle, elevation, true, isOblique);
    }

    return transPoint;
  }

  // Oblique projection: rotates by the nearest multiple of 90 degrees, then shears by depth.
  private static Point3D[] projectPointsOblique(Point3D[] transPoint, double convertX, double convertY, int amatuerAngle, int elevation)
  {
    double x = amatuerAngle;

    // Adding 45 and truncating snaps the rotation to a multiple of 90: 100 gives 1.61, then 1,
    // then 90. Truncation goes toward zero, so -60 snaps to 0.
    double a = (x + 45.0D) / 90.0D;

    a = (int)a * 90;

    // c is 90 minus the leftover angle, and the shear moves x by z / tan(c): a leftover of 0 gives
    // almost no shift, and 10 gives about 0.176 z.
    double c = 90.0D - (x - a);

    double[] v = new double[3];

    double[] v1 = new double[3];

    double[][] r = new double[3][3];
    double theta = a * 3.141592653589793D / 180.0D;
    double cos = Math.cos(theta);
    double sin = Math.sin(theta);

    r[0][0] = (r[2][2] = cos);
    r[0][1] = (r[0][2] = r[1][0] = r[1][2] = r[2][0] = r[2][1] = 0.0D);
    r[1][1] = 1.0D;
    r[0][2] = sin;
    r[2][0] = (-sin);

    // Only x and z are rotated and y passes through. The sheared x, y become screen values
    // directly, with no perspective divide, so convertX and convertY are unused here.
    int noNaN = transPoint.length;
    for (int j = 0; j < noNaN; j++) {
      v[0] = transPoint[j].getX();
      v[1] = transPoint[j].getY();
      v[2] = transPoint[j].getZ();
      v1[1] = (v1[0] = v1[2] = 0.0D);
      for (int i = 0; i < 3; i++) {
        v1[0] += r[0][i] * v[i];
        v1[2] += r[2][i] * v[i];
      }
      v[0] = v1[0];
      v[2] = v1[2];
      v[0] += v[2] / Math.tan(c * 3.141592653589793D / 180.0D);
      // y rises by z * sin(elevation), so deeper points sit higher on screen for positive
      // elevation.
      v[1] += v[2] * Math.sin(elevation * 3.141592653589793D / 180.0D);

      transPoint[j].setPosition(v[0], v[1], v[2]);
      transPoint[j].setScreen(v[0], v[1]);
    }
    return transPoint;
  }

  public static Point3D[][] buildSurfaces(VChart surface)
  {
    // Each call builds a fresh metrics, layout and projection chain and returns the start, mid and
    // end edge arrays as rows 0, 1, 2.
    ChartMetrics metrics = new ChartMetrics(surface);
    SeriesLayout layout = new SeriesLayout(metrics);
    Projection3D projection = new Projection3D(layout);

    Point3D[] axisStart = projection.getEdgeStart();
    Point3D[] axisMid = projection.getEdgeMid();
    Point3D[] axisEnd = projection.getEdgeEnd();

    Point3D[][] polySurface = new Point3D[3][];
    polySurface[0] = axisStart;
    polySurface[1] = axisMid;
    polySurface[2] = axisEnd;
    return polySurface;
  }

  public static int[] getViewAngleTable(VChart surface)
  {
    int[] alignTable = new int[6];

    ChartMetrics metrics = new ChartMetrics(surface);
    SeriesLayout layout = new SeriesLayout(metrics);
    Projection3D projection = new Projection3D(layout);

    int startAngle = projection.getStartAlign();
    int midAngle = projection.getMidAlign();
    int endAngle = projection.getEndAlign();

    // Even entries hold the start, mid and end align angles; odd entries hold a second angle per
    // edge, which is 0 except in the case below.
    alignTable[0] = startAngle;
    alignTable[1] = 0;
    alignTable[2] = midAngle;
    alignTable[3] = 0;
    alignTable[4] = endAngle;
    alignTable[5] = 0;
    int chartType = layout.getChart().getChartType();
    int chartSubType = layout.getChart().getChartSubType();
    // The mid edge's second angle becomes -90 only for a mid angle of 54 or 52 with chart type 0,
    // 5 or 13, or subtype 2 or less, or subtype 6.
    if (((chartSubType <= 2) || (chartSubType == 6) || (chartType == 0) || (chartType == 5) || (chartType == 13)) && 
      ((alignTable[2] == 54) || (alignTable[2] == 52))) {
      alignTable[3] = -90;
    }

    return alignTable;
  }

  /**
   * Rotates and projects every row of points: rotation around the vertical axis, then elevation;
   * with perspective the points are projected through the view distance, otherwise (right-angle
   * axes) obliquely.
   */
  public static Point3D[][] transform(Point3D[][] points, double convertX, double convertY, int rotation, int elevation, boolean perspective)
  {
    // Null input returns null and null rows stay null; perspective false becomes isOblique true in
    // transformPoints.
    if (points == null) {
      return null;
    }
    for (int i = 0; i < points.length; i++) {
      if (points[i] != null) {
        points[i] = transformPoints(points[i], convertX, convertY, rotation, elevation, true, !perspective);
      }
    }
    return points;
  }

  /** As transform, with the right-angle-axes flag in place of the perspective flag. */
  public static Point3D[][] project(Point3D[][] points, double convertX, double convertY, int rotation, int elevation, boolean rightAngle)
  {
    // rightAngle true becomes perspective false and then isOblique true, so right-angle axes take
    // the shear projection with no perspective divide.
    return transform(points, convertX, convertY, rotation, elevation, !rightAngle);
  }
}
