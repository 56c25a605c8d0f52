/*
 * Builds the chart part of an HTML export from the chart attributes stored in a sheet record.
 * writeChart is the only public entry point. It first stores per-call state in fields (namespace,
 * mode, scale factor, attribute table and style manager), which every private writer reads, so one
 * instance writes one chart at a time. It then writes a Scaling element for each axis whose flag
 * bit is set, and then the Chart element. From there writeChartElement goes down through the plot
 * area, its graphs and series, the axes and the legend. Each format writer (font, border,
 * interior, alignment, marker) takes an index into the attribute table and writes nothing, or only
 * a bare element, when that index is unset. Every colour is written as a palette index from the
 * exporter, and fills that are not plain colours are passed to the VML fill writer.
 */
package emo.fc.html;

import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.book.model.SheetView;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.FillAttrKit;
import emo.fc.i.chartxml.ChartXmlWriter;
import emo.fc.util.ExceptionLogger;
import app.doors.AttributeTable;
import app.doors.DoorsBaseObject;
import app.doors.DoorsRecord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeTextBuilder;

import java.util.TreeSet;

import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;

/**
 * Writes a chart as the Excel web-chart XML of the HTML export: the content of an x:WebChart
 * element (Scaling, then Chart with Title, Font, Border, Interior, View3D, PlotArea with its Graph,
 * Series (data, points, labels, trendlines), Axis and DataTable elements, Legend, Width and
 * Height). The element names and type codes are the ones ChartXmlLoader reads back into the chart
 * attributes, and each value is read through the getter that pairs with the setter ChartXmlLoader
 * uses.
 */
public class FloatView
{
  /** The chart type names of Graph/Type by the main type code (type &gt;&gt; 16), as ChartXmlLoader reads them. */
  private static final String[] TYPE_NAMES = { "Column", "Bar", "Line", "Pie", "Scatter", "Area", "Doughnut", "Radar", "Bubble" };

  /** The grouping names of column, bar, line and area sub types 0 to 3. */
  private static final String[] GROUPINGS = { "Clustered", "Stacked", "100% Stacked", "Standard" };

  /** Border LineStyle names by the line style code 1 to 8. */
  private static final String[] LINE_STYLES = { "Solid", "Dash", "Dot", "DashDot", "DashDotDot", "Grey50", "Grey75", "Grey25" };

  /** Border Weight names by the line width code 1 to 4. */
  private static final String[] WEIGHTS = { "Hairline", "Narrow", "Medium", "Wide" };

  /** Marker Symbol names by the symbol code 1 to 9. */
  private static final String[] SYMBOLS = { "Square", "Diamond", "Triangle", "X", "Star", "Dash", "Dot", "Circle", "Plus" };

  /** Alignment names by the alignment code 1 to 4. */
  private static final String[] H_ALIGNS = { "Left", "Right", "Justify", "Distributed" };
  /**
   * Vertical alignment names for the codes 1 to 4 that writeAlignment reads; codes outside that
   * range write no Vertical element.
   */
  private static final String[] V_ALIGNS = { "Top", "Bottom", "Justify", "Distributed" };

  /** DisplayUnits/Value names by the display unit code 1 to 9. */
  private static final String[] DISPLAY_UNITS = { "Hundreds", "Thousands", "TenThousands", "HundredThousands", "Millions", "TenMillions", "HundredMillions", "Billions", "Trillions" };

  /** Trendline Type names by the trendline type code 0 to 5. */
  private static final String[] TRENDLINE_TYPES = { "Linear", "Logarithmic", "Polynomial", "Power", "Exponential", "MovingAvg" };

  /**
   * The record that every AttrHelper and ChartEditUtil lookup reads; it is fixed when the object
   * is built.
   */
  private DoorsRecord host;
  /**
   * Selects this chart among the objects of host; it is passed with host to every attribute
   * lookup.
   */
  private int handle;
  /**
   * Used only by writeInterior, both for its VML namespace and for writeFill.
   */
  private VmlShapeWriter fillWriter;
  /**
   * Its findColorIndex turns every colour written here into a ColorIndex value.
   */
  private HtmlExporter4 exporter;
  /**
   * Set by writeChart from the owner's record cache. writeFont reads character-style shorts from
   * it, and writeInterior passes it to FillAttrKit and to the fill writer.
   */
  private AttributeTable table;
  /**
   * Created again on each writeChart call and pointed at table, so that the style indexes read
   * from host resolve in the same table.
   */
  private STAttrStyleManager styleManager;
  /**
   * The namespace of the WebChart element; add() creates every element in it.
   */
  private Namespace ns;
  /**
   * 1 for a chart sheet and 0 for an embedded chart; it gates the Options/SizeWithWindow element
   * and the Width and Height elements.
   */
  private int mode;
  /**
   * Multiplies the font size only when a font is flagged auto-scaled.
   */
  private float factor;

  /**
   * @param host the sheet record that holds the chart
   * @param handle the chart's index in host
   * @param fillWriter the VML writer whose fill writer writes gradient, texture and picture fills
   * @param exporter the sheet exporter whose palette gives the colour indexes
   */
  public FloatView(DoorsRecord host, int handle, VmlShapeWriter fillWriter, HtmlExporter4 exporter)
  {
    // The constructor only stores its arguments; nothing is read from host until writeChart runs.
    this.host = host;
    this.handle = handle;
    this.fillWriter = fillWriter;
    this.exporter = exporter;
  }

  /**
   * Writes the chart into the WebChart element parent.
   *
   * @param parent the x:WebChart element; its namespace is used for every element written
   * @param mode 1 for a chart sheet (window options and chart size are written), 0 for a chart
   *        embedded in a sheet, as ChartXmlLoader's mode
   * @param factor the scale of auto-scaled font sizes (the shape size over the stored chart size)
   */
  public void writeChart(Element parent, int mode, float factor)
  {
    // The per-call state is set before anything is written, because every helper reads these
    // fields instead of taking them as parameters.
    this.ns = parent.getNamespace();
    this.mode = mode;
    this.factor = factor;
    // The record cache of the host's owner is the attribute table in which the style, line, fill
    // and marker indexes are looked up.
    this.table = this.host.getOwner().getRecordCache();
    this.styleManager = new STAttrStyleManager(null, -1);
    this.styleManager.setLib(this.table);
    try
    {
      // One flags word drives the layout: bit 0 marks the plot visible, bit 1 is size-with-window,
      // bit 2 the data table, bit 3 the legend, and bits 4 to 7 show axes 0 to 3.
      int flags = AttrHelper.getIntAttr(this.host, this.handle, 196608, -197);
      // Scaling is read before Chart, because the axes read the scale flags it sets
      for (int sclID = 0; sclID < 4; sclID++)
      {
        // Axis sclID tests bit sclID + 4. With flags 0x30, for example, Scaling is written for
        // axes 0 and 1 only.
        if (isBitSet(flags, sclID + 4))
          writeScaling(parent, sclID);
      }
      // Chart is added after every Scaling element, so the Scaling elements come first among the
      // WebChart children.
      writeChartElement(add(parent, "Chart"), flags);
    }
    catch (Exception e)
    {
      // Any exception is logged and swallowed, and parent keeps the elements written up to the
      // point of failure.
      ExceptionLogger.log(e);
    }
  }

  /**
   * Every element is created in the WebChart's namespace, so the whole tree shares its prefix.
   */
  private Element add(Element parent, String name)
  {
    return parent.addElement(new QName(name, this.ns));
  }

  /**
   * Returns the new element, so a caller can add children under the text.
   */
  private Element addText(Element parent, String name, String text)
  {
    Element el = add(parent, name);
    el.addText(text);
    return el;
  }

  /**
   * Tests one bit of value; for example, isBitSet(0x30, 5) is true and isBitSet(0x30, 6) is false.
   */
  private static boolean isBitSet(int value, int bit)
  {
    return (value & (1 << bit)) != 0;
  }

  /**
   * Both -1 and Integer.MAX_VALUE stand for "no index", and each format writer checks this before
   * it reads any attribute.
   */
  private static boolean isSet(int index)
  {
    return (index != -1) && (index != Integer.MAX_VALUE);
  }

  /**
   * The children are written in the order Options, Title, Font, Border, Interior, RoundedCorners,
   * View3D, PlotArea, Legend, Width and Height.
   */
  private void writeChartElement(Element chart, int flags)
  {
    // SizeWithWindow is written only for a chart sheet whose flags have bit 1 set.
    if ((this.mode == 1) && isBitSet(flags, 1))
      add(add(chart, "Options"), "SizeWithWindow");
    // The chart title is written only when title object 0 exists.
    if (ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, 0) != null)
      writeTitle(chart, "Title", 0);
    // The chart font is auto-scaled when the -194 value is nonzero.
    writeFont(chart, AttrHelper.getIntAttr(this.host, this.handle, 196608, 10),
        AttrHelper.getIntAttr(this.host, this.handle, 196608, -194) != 0);
    writeBorder(chart, "Border", AttrHelper.getIntAttr(this.host, this.handle, 196608, 27));
    // In these area flags, bit 1 adds a Shadow to the chart interior and bit 2 adds
    // RoundedCorners.
    int areaFlags = AttrHelper.getIntAttr(this.host, this.handle, 196608, -199);
    writeInterior(chart, AttrHelper.getIntAttr(this.host, this.handle, 196608, 19), isBitSet(areaFlags, 1));
    if (isBitSet(areaFlags, 2))
      add(chart, "RoundedCorners");

    // The chart type holds the main type in its high 16 bits and the sub type in its low 16 bits.
    // For example, 0x00010004 is type 1 with sub type 4, which is3D accepts, so View3D is written.
    int chartType = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 196608, 16209);
    if (is3D(chartType >> 16, chartType & 0xffff))
      writeView3D(chart);
    writePlotArea(add(chart, "PlotArea"), flags, chartType);
    if (isBitSet(flags, 3))
      writeLegend(add(chart, "Legend"));
    else
      add(add(chart, "Legend"), "Delete"); // the default flags show a legend; Delete hides it

    // The size is written only for a chart sheet.
    if (this.mode == 1)
    {
      // the inverse of ChartXmlLoader: the stored size is the written size / 19.9379584 * zoom
      int w = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 196608, 16197);
      int h = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 196608, 16198);
      // The size is skipped when either stored value is missing or not positive.
      if ((w > 0) && (h > 0) && (w != Integer.MAX_VALUE) && (h != Integer.MAX_VALUE))
      {
        float zoom = 1.0F;
        // The zoom is found in two steps: the object at (210, 1) is an int array whose first
        // element selects the record whose slot 11 holds a Float. Without a positive Float the
        // zoom stays 1.
        Object zoomRef = this.host.getObject(210, 1);
        if (zoomRef != null)
        {
          Object zoomValue = this.host.getObject(((int[])zoomRef)[0], 11);
          if ((zoomValue instanceof Float) && ((Float)zoomValue).floatValue() > 0.0F)
            zoom = ((Float)zoomValue).floatValue();
        }
        // With a width of 400 and a zoom of 1, the written width is round(7975.18) = 7975. With a
        // zoom of 2 it is round(3987.59) = 3988.
        addText(chart, "Width", Integer.toString((int)Math.round(w * 19.9379584 / zoom)));
        addText(chart, "Height", Integer.toString((int)Math.round(h * 19.9379584 / zoom)));
      }
    }
  }

  // ---- Scaling and 3-D view

  private void writeScaling(Element parent, int sclID)
  {
    // ScaleID goes through axisXmlID, so axes 2 and 3 are written as 3 and 4.
    Element scaling = add(parent, "Scaling");
    addText(scaling, "ScaleID", Integer.toString(axisXmlID(sclID)));
    // Bit 7 of the scale flags reverses the axis, which is written as MaxMin.
    int scaleFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140);
    addText(scaling, "Orientation", isBitSet(scaleFlags, 7) ? "MaxMin" : "MinMax");
    int tickFlags = AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, -189);
    // Minimum and Maximum are written only for a value axis (tick bit 0, the same test writeAxis
    // uses). A category axis gets only ScaleID and Orientation.
    if (!isBitSet(tickFlags, 0))
      return;
    // bits 0 and 1 are the automatic minimum and maximum
    if (!isBitSet(scaleFlags, 0))
      addText(scaling, "Minimum", ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 135)));
    // The maximum is written only when it is not automatic, in the same way as the minimum.
    if (!isBitSet(scaleFlags, 1))
      addText(scaling, "Maximum", ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 136)));
  }

  /** The AxisID/ScaleID of an axis: ChartXmlLoader skips ids 2 and 5 and maps 3 and 4 to axes 2 and 3. */
  private static int axisXmlID(int sclID)
  {
    return (sclID < 2) ? sclID : sclID + 1;
  }

  private void writeView3D(Element chart)
  {
    // All of the view values are read from the primary chart group record 58.
    Element view = add(chart, "View3D");
    addText(view, "Elevation", Integer.toString(AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -381)));
    addText(view, "HeightPercent", Integer.toString(AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -100)));
    addText(view, "Rotation", Integer.toString(AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -380)));
    // The stored perspective is doubled on output; for example, 15 is written as 30.
    addText(view, "Perspective", Integer.toString(AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -69) * 2));
    // In this flag, bit 1 adds RightAngleAxes and bit 0 adds AutoScale.
    int flag = AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -103);
    if (isBitSet(flag, 1))
      add(view, "RightAngleAxes");
    if (isBitSet(flag, 0))
      add(view, "AutoScale");
  }

  /** The types that ChartXmlLoader reads from a "3D" sub type (and the 3-D shapes and surfaces). */
  private static boolean is3D(int type, int sub)
  {
    // This follows the sub types that writeGraphType marks "3D". Type 2 sub 6 is a 3-D line, and
    // pie sub types 1 and 3 are 3-D. Types 10 to 13 are always 3-D, and types 4, 6, 7, 8 and 9
    // never are.
    switch (type)
    {
      case 0:
      case 1:
        return sub >= 3;
      case 2:
        return sub == 6;
      case 3:
        return (sub == 1) || (sub == 3);
      case 5:
        return sub >= 3;
      case 10:
      case 11:
      case 12:
      case 13:
        return true;
      default:
        return false;
    }
  }

  // ---- plot area, chart groups and series

  private void writePlotArea(Element plot, int flags, int chartType)
  {
    // The plot area's border and interior come from record 262144, and the interior is written
    // without a shadow.
    writeBorder(plot, "Border", AttrHelper.getIntAttr(this.host, this.handle, 262144, 27));
    writeInterior(plot, AttrHelper.getIntAttr(this.host, this.handle, 262144, 19), false);

    // the series in their order (16244), grouped by their graph (16242), as ChartXmlWriter.writeSeriesGroups
    int[] series = ChartEditUtil.getOrderedSeriesIndexes(this.host, this.handle, false);
    int count = (series == null) ? 0 : series.length;
    int[] ordered = new int[count];
    int[] groupIds = new int[count];
    boolean[] primary = new boolean[count];
    int[] types = new int[count];
    TreeSet<Integer> set = new TreeSet<>();
    for (int i = 0; i < count; i++)
    {
      // A display order outside 0 to count - 1 falls back to the series' position. With 3 series
      // and an order of 7, for example, the series goes into slot i.
      int order = AttrHelper.getIntAttrG(this.host, this.handle, 655360, series[i], 16244);
      if ((order < 0) || (order >= count))
        order = i;
      // All four arrays are indexed by display order, so the later loop walks the series in the
      // order they are shown.
      ordered[order] = series[i];
      groupIds[order] = AttrHelper.getIntAttrG(this.host, this.handle, 655360, series[i], 16242);
      // The TreeSet keeps each group id once and in ascending order, so Graph elements come out by
      // ascending group id.
      set.add(groupIds[order]);
      primary[order] = AttrHelper.getItemAttr(this.host, this.handle, 655360, series[i], -180) != 0;
      int type = AttrHelper.getIntAttrG(this.host, this.handle, 655360, series[i], 16243);
      // A series type of -1 means the series uses the chart's own type.
      types[order] = (type == -1) ? chartType : type;
    }
    // Only the first Graph written receives PlotVisible, because the flag is cleared once a graph
    // has been written.
    boolean plotVisible = isBitSet(flags, 0);
    for (Integer group : set)
    {
      Element graph = null;
      int first = -1;
      for (int i = 0; i < count; i++)
      {
        if (groupIds[i] != group.intValue())
          continue;
        // The first series of a group sets the Graph's type and axes. Later series of the group
        // are written with that first series' type and primary setting.
        if (graph == null)
        {
          first = i;
          graph = add(plot, "Graph");
          writeGraphType(graph, types[i], primary[i]);
        }
        // Only the first series of a group carries the group-level Explode and UpDownBars.
        writeSeries(graph, ordered[i], types[first], i == first, primary[first]);
      }
      if (graph != null)
      {
        // The group options follow all of the group's Series elements.
        writeGraphOptions(graph, types[first], primary[first], plotVisible);
        plotVisible = false;
      }
    }

    // A hidden axis 2 or 3 is left out entirely; only axes 0 and 1 get a deleted placeholder.
    for (int sclID = 0; sclID < 4; sclID++)
    {
      if (isBitSet(flags, sclID + 4))
        writeAxis(add(plot, "Axis"), sclID);
      else if (sclID < 2)
      {
        // ChartXmlLoader starts from the chart's default flags, which show axes 0 and 1: a
        // hidden one is written deleted
        Element axis = add(plot, "Axis");
        addText(axis, "AxisID", Integer.toString(axisXmlID(sclID)));
        add(axis, "Delete");
      }
    }
    // The data table comes after all the axes, and only when flags bit 2 is set.
    if (isBitSet(flags, 2))
      writeDataTable(add(plot, "DataTable"));
  }

  /** The data table (393216), as ChartXmlLoader.applyDataTable reads it. */
  private void writeDataTable(Element dataTable)
  {
    // Bits 0 to 3 of the -192 flags add the key, horizontal border, vertical border and outline
    // markers.
    writeBorder(dataTable, "Border", AttrHelper.getIntAttr(this.host, this.handle, 393216, 27));
    writeFont(dataTable, AttrHelper.getIntAttr(this.host, this.handle, 393216, 10),
        AttrHelper.getIntAttr(this.host, this.handle, 393216, -191) != 0);
    int flags = AttrHelper.getIntAttr(this.host, this.handle, 393216, -192);
    if (isBitSet(flags, 0))
      add(dataTable, "ShowKeys");
    if (isBitSet(flags, 1))
      add(dataTable, "ShowHorzBorder");
    if (isBitSet(flags, 2))
      add(dataTable, "ShowVertBorder");
    if (isBitSet(flags, 3))
      add(dataTable, "ShowOutline");
  }

  /** Type, SubType and ScaleID of a Graph, the inverse of ChartXmlLoader.readChartGroupType/seriesTypeCode. */
  private void writeGraphType(Element graph, int code, boolean primary)
  {
    // The code splits the same way as chartType in writeChartElement: the main type in the high
    // half and the sub type in the low half.
    int type = code >> 16;
    int sub = code & 0xffff;
    String name;
    String subType;
    String modifier = null;
    switch (type)
    {
      case 0:
      case 1:
        name = TYPE_NAMES[type];
        // Sub types 0 to 2 index the groupings directly; from 3 up they are 3-D, with the grouping
        // at sub - 3 capped at 3. For example, sub 5 gives "100% Stacked" plus "3D", and sub 8
        // gives "Standard" plus "3D".
        subType = GROUPINGS[(sub >= 3) ? Math.min(sub - 3, 3) : sub];
        if (sub >= 3)
          modifier = "3D";
        break;
      case 10:
      case 11:
      case 12:
        // the bar shapes: a horizontal bar adds 3 to the grouping, as a 3-D column does
        name = (sub >= 3) ? "Bar" : "Column";
        // For example, a cone (type 11) with sub 4 is written as Bar, Stacked, Cone, and with sub
        // 1 as Column, Stacked, Cone.
        subType = GROUPINGS[(sub >= 3) ? Math.min(sub - 3, 3) : Math.min(sub, 3)];
        modifier = (type == 10) ? "Cylinder" : (type == 11) ? "Cone" : "Pyramid";
        break;
      case 2:
      case 9:
        // choice: type 9 (stock) is written as a stacked line, as ChartWriter.writeDataSource maps it
        name = "Line";
        // A stock chart is forced to sub type 1, so it always comes out as a stacked line.
        if (type == 9)
          sub = 1;
        // Sub 6 is the 3-D line. Sub types 3 to 5 are the marker versions of 0 to 2; for example,
        // sub 4 gives Stacked plus Marker.
        if (sub == 6)
        {
          subType = "Standard";
          modifier = "3D";
        }
        else
        {
          subType = lineGrouping((sub >= 3) ? sub - 3 : sub);
          if (sub >= 3)
            modifier = "Marker";
        }
        break;
      case 5:
        name = "Area";
        // Area uses the same split, but its sub types from 3 up are 3-D instead of marker
        // versions.
        subType = lineGrouping((sub >= 3) ? sub - 3 : sub);
        if (sub >= 3)
          modifier = "3D";
        break;
      case 3:
        name = "Pie";
        switch (sub)
        {
          case 1: subType = "Standard"; modifier = "3D"; break;
          case 2: subType = "Of Pie"; break;
          case 3: subType = "Exploded"; modifier = "3D"; break;
          case 4: subType = "Exploded"; break;
          case 5: subType = "Of Bar"; break;
          default: subType = "Standard"; break;
        }
        break;
      case 4:
        name = "Scatter";
        switch (sub)
        {
          case 1: subType = "Line"; modifier = "Marker"; break;
          case 2: subType = "Line"; break;
          case 3: subType = "Marker"; modifier = "Smooth"; break;
          case 4: subType = "Smooth"; break;
          default: subType = "Marker"; break;
        }
        break;
      case 6:
        name = "Doughnut";
        subType = (sub == 1) ? "Exploded" : "Standard";
        break;
      case 7:
        name = "Radar";
        subType = (sub == 2) ? "Filled" : "Standard";
        if (sub == 1)
          modifier = "Marker";
        break;
      case 8:
        name = "Bubble";
        subType = "Standard";
        if (sub == 1)
          modifier = "3D";
        break;
      case 13:
        name = "Surface";
        // Sub 0 gives a 3-D surface and sub 1 its wireframe. Sub 2 gives a contour and sub 3 its
        // wireframe.
        subType = (sub <= 1) ? "3D" : "Contour";
        if ((sub == 1) || (sub == 3))
          modifier = "Wireframe";
        break;
      // An unknown main type is written as a clustered column.
      default:
        name = "Column";
        subType = "Clustered";
        break;
    }
    addText(graph, "Type", name);
    addText(graph, "SubType", subType);
    // The modifier is written as a second SubType element after the grouping.
    if (modifier != null)
      addText(graph, "SubType", modifier);
    // a primary graph names axes 0 and 1, a secondary one axes 3 and 4
    addText(graph, "ScaleID", primary ? "0" : "3");
    addText(graph, "ScaleID", primary ? "1" : "4");
  }

  private static String lineGrouping(int sub)
  {
    // Any sub type other than 1 or 2, including negative ones, gives "Standard".
    return (sub == 1) ? "Stacked" : (sub == 2) ? "100% Stacked" : "Standard";
  }

  /** The chart group values ChartXmlLoader.applyChartGroup reads (group record 58 primary, 59 secondary). */
  private void writeGraphOptions(Element graph, int code, boolean primary, boolean plotVisible)
  {
    int type = code >> 16;
    int chID = primary ? 58 : 59;
    // PlotVisible is the first child of the options, ahead of VaryColors.
    if (plotVisible)
      add(graph, "PlotVisible");
    if (AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -458) != 0)
      add(graph, "VaryColors");
    // Overlap is written only for column, bar and bar-shape groups, and only within -100 to 100;
    // any other value is left out.
    if ((type == 0) || (type == 1) || ((type >= 10) && (type <= 12)))
    {
      int overlap = AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -132);
      if ((overlap >= -100) && (overlap <= 100))
        addText(graph, "Overlap", Integer.toString(overlap));
    }
    if ((type == 0) || (type == 1) || ((type >= 10) && (type <= 12)) || (type == 3))
    {
      // GapWidth also applies to pies, and values outside 0 to 500 are left out.
      int gap = AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -133);
      if ((gap >= 0) && (gap <= 500))
        addText(graph, "GapWidth", Integer.toString(gap));
    }
    if ((type == 3) || (type == 6))
    {
      // A doughnut reads its first slice angle from -129 and a pie from -126. Only angles from 0
      // to 360 are written.
      int angle = AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, (type == 6) ? -129 : -126);
      if ((angle >= 0) && (angle <= 360))
        addText(graph, "FirstSliceAngle", Integer.toString(angle));
    }
    if (type == 6)
    {
      int hole = AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -130);
      // The hole size is written only within 10 to 90.
      if ((hole >= 10) && (hole <= 90))
        addText(graph, "HoleSize", Integer.toString(hole));
    }
    // The high-low lines are written only when -121 equals exactly 1, and their line format is
    // taken from slot 77 of the group.
    if (AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -121) == 1)
    {
      Element hiLow = add(graph, "HiLowLines");
      writeBorder(hiLow, "Line", AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, 77));
    }
    if (type == 8)
    {
      addText(graph, "SizeRepresents", (AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -534) == 0) ? "Area" : "Width");
      addText(graph, "BubbleScale", Integer.toString(AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -533)));
      if (AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, 58, -532) == 1)
        add(graph, "NegativeBubble");
    }
  }

  /**
   * One Series: its index, name, categories (or x values), values (or y values), bubble sizes,
   * fill, line, marker and smoothing, as ChartXmlLoader.applySeriesData reads them.
   */
  private void writeSeries(Element graph, int seriesID, int code, boolean firstInGroup, boolean primary)
  {
    // Only the main type matters in this method, except for the scatter smoothing test, which
    // reads the sub type.
    int type = code >> 16;
    Element el = add(graph, "Series");
    addText(el, "Index", Integer.toString(seriesID));
    // Without a label link no data elements are written, but the series formats, points, labels
    // and trendlines still are.
    LinkAttr link = ChartEditUtil.getLabelAt(this.host, this.handle, seriesID);
    if (link != null)
    {
      // Bits 0 to 3 of the range flags say whether the name, categories, values and bubble sizes
      // are references. A reference that rangeText cannot express falls back to the literal data.
      int flags = ArrayUtil.getRangeFlags(link);
      // Scatter and bubble series name their data XValue and YValue instead of Category and Value.
      boolean xy = (type == 4) || (type == 8);

      String name = isBitSet(flags, 0) ? rangeText(ArrayUtil.getLinkedAttr(link, 16236, this.host, this.handle)) : null;
      if (name != null)
        writeData(el, "Caption", name, false);
      else
      {
        String text = ArrayUtil.getSeriesName(this.host, link);
        // A literal name is quoted and marked as literal; for example, the name Sales is written
        // as Data "Sales" with DataSource 1.
        if (text != null)
          writeData(el, "Caption", "\"" + text + "\"", true);
      }

      String category = isBitSet(flags, 1) ? rangeText(ArrayUtil.getLinkedAttr(link, 16237, this.host, this.handle)) : null;
      if (category != null)
        writeData(el, xy ? "XValue" : "Category", category, false);
      else
      {
        // Literal categories become a braced list; for example, A and B give {"A","B"}.
        String[] names = ArrayUtil.getCategories(this.host, link);
        if ((names != null) && (names.length > 0))
          writeData(el, xy ? "XValue" : "Category", formatNames(names), true);
      }

      String values = isBitSet(flags, 2) ? rangeText(ArrayUtil.getLinkedAttr(link, 16238, this.host, this.handle)) : null;
      if (values != null)
        writeData(el, xy ? "YValue" : "Value", values, false);
      else
      {
        // Literal values become a braced, comma-separated list of formatNumber texts; an empty
        // array writes nothing.
        double[] numbers = ArrayUtil.getValues(this.host, link, 32760);
        if ((numbers != null) && (numbers.length > 0))
          writeData(el, xy ? "YValue" : "Value", formatValues(numbers), true);
      }

      if (type == 8)
      {
        String sizes = isBitSet(flags, 3) ? rangeText(ArrayUtil.getLinkedAttr(link, 16239, this.host, this.handle)) : null;
        if (sizes != null)
          writeData(el, "BubbleSize", sizes, false);
        else
        {
          // Bubble sizes are handled like the values, but they are read with the other key passed
          // to getValues.
          double[] numbers = ArrayUtil.getValues(this.host, link, 32761);
          if ((numbers != null) && (numbers.length > 0))
            writeData(el, "BubbleSize", formatValues(numbers), true);
        }
      }
    }

    // The series interior gets a Shadow only when -182 equals 1.
    boolean shadow = AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, -182) == 1;
    writeInterior(el, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 66), shadow);
    // Line, scatter, radar and stock series write their line as Line and always get a Marker; the
    // other types write Border.
    boolean lined = (type == 2) || (type == 4) || (type == 7) || (type == 9);
    writeBorder(el, lined ? "Line" : "Border", AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 72));
    // line, scatter and radar series always carry a Marker: without one ChartXmlLoader turns
    // some of their types into the marker-less ones, and the sub types written say it already
    if (lined)
      writeMarker(el, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 30));
    // the smoothed scatter types (3, 4) need Smooth too, or ChartXmlLoader reads them as 1 and 2
    if ((AttrHelper.getIntAttrG(this.host, this.handle, 655360, seriesID, 16397) == 1)
        || ((type == 4) && (((code & 0xffff) == 3) || ((code & 0xffff) == 4))))
      add(el, "Smooth");
    // Explode on a pie or doughnut is taken from the chart-level value for the group's axis set,
    // and only the first series of the group carries it.
    if (firstInGroup && ((type == 3) || (type == 6)))
    {
      int explode = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 196608, primary ? 16424 : 16425);
      if ((explode > 0) && (explode != Integer.MAX_VALUE))
        addText(el, "Explode", Integer.toString(explode));
    }
    // After the series formats come its points, then its data labels, its trendlines and, for the
    // first series, the up-down bars.
    writeDataPoints(el, seriesID, lined);
    writeSeriesLabels(el, seriesID);
    writeTrendlines(el, seriesID);
    int chID = primary ? 58 : 59;
    // The up-down bars are written on the first series of a group when -120 is 1, with line and
    // fill slots for the up bars and for the down bars.
    if (firstInGroup && (AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, -120) == 1))
    {
      Element bars = add(el, "UpDownBars");
      Element up = add(bars, "UpBars");
      writeBorder(up, "Border", AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, 78));
      writeInterior(up, AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, 63), false);
      Element down = add(bars, "DownBars");
      writeBorder(down, "Border", AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, 81));
      writeInterior(down, AttrHelper.getIntAttrAlt(this.host, this.handle, 196608, chID, 64), false);
    }
  }

  /** The points with their own format (327680, id = series &lt;&lt; 16 + point), as ChartXmlLoader.applyDataPoint reads them. */
  private void writeDataPoints(Element series, int seriesID, boolean lined)
  {
    // The high 16 bits of a point id hold its series and the low 16 bits the point. For example,
    // 0x00020005 is point 5 of series 2.
    int[] points = ChartEditUtil.getBarIndexesOfSeries(this.host, this.handle, seriesID);
    int count = (points == null) ? 0 : points.length;
    for (int i = 0; i < count; i++)
    {
      int pointID = points[i];
      // Negative ids and the points of other series are skipped.
      if ((pointID < 0) || ((pointID >> 16) != seriesID))
        continue;
      Element point = add(series, "DataPoint");
      addText(point, "Index", Integer.toString(pointID & 0xffff));
      writeBorder(point, lined ? "Line" : "Border", AttrHelper.getItemAttr(this.host, this.handle, 327680, pointID, 74));
      boolean shadow = AttrHelper.getItemAttr(this.host, this.handle, 327680, pointID, -178) == 1;
      writeInterior(point, AttrHelper.getItemAttr(this.host, this.handle, 327680, pointID, 68), shadow);
      int marker = AttrHelper.getItemAttr(this.host, this.handle, 327680, pointID, 30);
      // Unlike the series, a point writes a Marker only when it has a marker index of its own.
      if (isSet(marker))
        writeMarker(point, marker);
      // A point's Explode is written only when it is positive and set.
      int explode = AttrHelper.getIntAttrG(this.host, this.handle, 327680, pointID, 16426);
      if ((explode > 0) && (explode != Integer.MAX_VALUE))
        addText(point, "Explode", Integer.toString(explode));
    }
  }

  /**
   * The series data labels (655360 item 31, -134: 1 series name, 2 category, 4 value, 8 percent,
   * 16 bubble size, 32 legend key), as ChartXmlLoader.applyLabelOptions reads them.
   */
  private void writeSeriesLabels(Element series, int seriesID)
  {
    // The flags value 6, for example, writes ShowValue and ShowCategoryName. A value of MAX_VALUE,
    // or one with none of the six low bits set, writes no DataLabels at all.
    int flags = AttrHelper.getIntAttrB(this.host, this.handle, 655360, seriesID, 31, -134);
    if ((flags == Integer.MAX_VALUE) || ((flags & 0x3f) == 0))
      return;
    Element labels = add(series, "DataLabels");
    writeFont(labels, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 10), false);
    writeBorder(labels, "Border", AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 73));
    writeInterior(labels, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 67),
        AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, -179) == 1);
    writeAlignment(labels, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, 26));
    // The labels' number format counts as linked to the source when -175 is nonzero.
    writeNumber(labels, 655360, seriesID, AttrHelper.getItemAttr(this.host, this.handle, 655360, seriesID, -175) != 0);
    if (isBitSet(flags, 5))
      add(labels, "ShowLegendKey");
    if (isBitSet(flags, 2))
      add(labels, "ShowValue");
    if (isBitSet(flags, 1))
      add(labels, "ShowCategoryName");
    if (isBitSet(flags, 3))
      add(labels, "ShowPercent");
    if (isBitSet(flags, 4))
      add(labels, "ShowBubbleSize");
    if (isBitSet(flags, 0))
      add(labels, "ShowSeriesName");
    // The separator is written only when it is not empty.
    String separator = AttrHelper.getTextAttrD(this.host, this.handle, 655360, seriesID, 31, 125);
    if ((separator != null) && (separator.length() > 0))
      addText(add(labels, "LabelContentEx"), "Separator", separator);
  }

  /**
   * The number format of labels (25, a format of 268435485 whose text is 124); linked to the
   * source writes SourceLinked, as ChartXmlLoader.applyNumberFormat reads it.
   */
  private void writeNumber(Element parent, int type, int id, boolean linked)
  {
    // Linked with no format text, nothing is written. Linked with text, FormatString and
    // SourceLinked are written. Unlinked with no text, an empty Number element is written.
    int format = AttrHelper.getItemAttr(this.host, this.handle, type, id, 25);
    String code = isSet(format) ? AttrHelper.getTextAttrF(this.host, 268435485, format, 124) : null;
    boolean hasCode = (code != null) && (code.length() > 0);
    if (linked && !hasCode)
      return;
    Element number = add(parent, "Number");
    if (hasCode)
      addText(number, "FormatString", code);
    if (linked)
      add(number, "SourceLinked");
  }

  /** The trendlines of a series (851968), as ChartXmlLoader.applyTrendline reads them. */
  private void writeTrendlines(Element series, int seriesID)
  {
    // A series without trendlines returns null or an empty array and writes nothing.
    int[] lines = ChartEditUtil.getTrendLinesOfSeries(this.host, this.handle, seriesID);
    int count = (lines == null) ? 0 : lines.length;
    for (int i = 0; i < count; i++)
    {
      int id = lines[i];
      Element line = add(series, "Trendline");
      int type = AttrHelper.getItemAttr(this.host, this.handle, 851968, id, -170);
      // A type code outside the table is written as Linear.
      if ((type < 0) || (type >= TRENDLINE_TYPES.length))
        type = 0;
      addText(line, "Type", TRENDLINE_TYPES[type]);
      // Only polynomial (type 2) and moving-average (type 5) trendlines write a Value, each read
      // from its own slot.
      if (type == 2)
        addText(line, "Value", Integer.toString(AttrHelper.getItemAttr(this.host, this.handle, 851968, id, -167)));
      else if (type == 5)
        addText(line, "Value", Integer.toString(AttrHelper.getItemAttr(this.host, this.handle, 851968, id, -168)));
      writeBorder(line, "Line", AttrHelper.getItemAttr(this.host, this.handle, 851968, id, 76));
      int flags = AttrHelper.getItemAttr(this.host, this.handle, 851968, id, -172);
      // The trendline name is written only while bit 3 of its flags is clear.
      if (!isBitSet(flags, 3))
      {
        String name = AttrHelper.getTextAttrD(this.host, this.handle, 851968, id, -1, 128);
        if ((name != null) && (name.length() > 0))
          addText(line, "Name", name);
      }
      double forward = AttrHelper.getDoubleAttr(this.host, this.handle, 851968, id, 141);
      // ForWard and BackWard are left out when they are zero.
      if (forward != 0.0)
        addText(line, "ForWard", ArrayUtil.formatNumber(forward));
      double backward = AttrHelper.getDoubleAttr(this.host, this.handle, 851968, id, 143);
      if (backward != 0.0)
        addText(line, "BackWard", ArrayUtil.formatNumber(backward));
      // Bit 2 writes the intercept, and bits 4 and 5 add the equation and R-squared displays.
      if (isBitSet(flags, 2))
        addText(line, "Intercept", ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 851968, id, 142)));
      if (isBitSet(flags, 4))
        add(line, "DisplayEq");
      if (isBitSet(flags, 5))
        add(line, "DisplayRSqr");
    }
  }

  /** A Caption/Category/Value element: DataSource 1 marks literal data, a reference needs none. */
  private void writeData(Element parent, String name, String text, boolean literal)
  {
    // Data always follows DataSource, when present, inside the element.
    Element el = add(parent, name);
    if (literal)
      addText(el, "DataSource", "1");
    addText(el, "Data", text);
  }

  /**
   * The reference text of a series range on this workbook ("Sheet1!$A$1:$A$4", several areas in
   * parentheses), or null for a reference to another book or a broken one, which is then written
   * as literal data, as ChartWriter.writeDataSource decides.
   */
  private String rangeText(ClipItemAttr clip)
  {
    // A missing clip gives null, so the caller falls back to literal data.
    if (clip == null)
      return null;
    int flags = clip.getFlags();
    // Bit 16 marks an external book. When the book named is this workbook, the high bits are
    // dropped so the range is treated as local; for example, 0x10003 becomes 0x0003.
    if ((flags & 0x10000) != 0)
    {
      String bookName = this.host.getOwner().getBookName();
      if ((bookName != null) && bookName.equalsIgnoreCase(clip.getText()))
        flags &= 0xffff;
    }
    // A remaining external bit, or either 0x20000 or 0x40000, gives null.
    if (((flags & 0x10000) != 0) || ((flags & 0x60000) != 0))
      return null;
    // The range is turned into text against the host's sheet view.
    String text = ChartXmlWriter.getRangeText(clip, (SheetView)this.host.getView());
    // A range with more than one area is wrapped in parentheses.
    if ((text != null) && (clip.getSizes().length > 1))
      text = "(" + text + ")";
    return text;
  }

  /**
   * Produces "{}" for an empty array; the callers check for emptiness before calling it.
   */
  private static String formatValues(double[] values)
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < values.length; i++)
    {
      if (i > 0)
        sb.append(',');
      sb.append(ArrayUtil.formatNumber(values[i]));
    }
    return sb.append('}').toString();
  }

  private static String formatNames(String[] names)
  {
    StringBuilder sb = new StringBuilder("{");
    for (int i = 0; i < names.length; i++)
    {
      if (i > 0)
        sb.append(',');
      // Each name is quoted, and a null name becomes "".
      sb.append('"').append((names[i] == null) ? "" : names[i]).append('"');
    }
    return sb.append('}').toString();
  }

  /** The marker format (268435490) as ChartXmlLoader.readMarker reads it; Symbol comes last, since "none" ends the reading. */
  private void writeMarker(Element parent, int index)
  {
    // The Marker element is added before the index check, so a series with no marker index still
    // gets an empty Marker, as the lined series need.
    Element marker = add(parent, "Marker");
    if (!isSet(index))
      return;
    // A shown value of 1 writes Symbol none and 2 a named symbol; any other value writes no
    // Symbol.
    int shown = AttrHelper.getAttr(this.host, 268435490, index, -163);
    addText(marker, "Size", Integer.toString(AttrHelper.getAttr(this.host, 268435490, index, -161)));
    writeMarkerColor(marker, "Border", index, -157, -159);
    writeMarkerColor(marker, "Interior", index, -156, -158);
    if (shown == 1)
      addText(marker, "Symbol", "none");
    else if (shown == 2)
    {
      int symbol = AttrHelper.getAttr(this.host, 268435490, index, -162);
      // For example, symbol 3 is written as Triangle, and codes outside 1 to 9 write nothing.
      if ((symbol >= 1) && (symbol <= SYMBOLS.length))
        addText(marker, "Symbol", SYMBOLS[symbol - 1]);
    }
  }

  private void writeMarkerColor(Element marker, String name, int index, int colorKey, int maskKey)
  {
    // A mask value of -2 writes ColorIndex none. Otherwise a set colour writes its palette index,
    // and an unset one writes no element.
    if (AttrHelper.getIntAttrD(this.host, 268435490, index, maskKey, false) == -2)
    {
      addText(add(marker, name), "ColorIndex", "none");
      return;
    }
    int color = AttrHelper.getIntAttrD(this.host, 268435490, index, colorKey, false);
    if (color != Integer.MAX_VALUE)
      addText(add(marker, name), "ColorIndex", Integer.toString(this.exporter.findColorIndex(color)));
  }

  // ---- axes

  /** One Axis, as ChartXmlLoader.applyAxis reads it (Placement before AxisID). */
  private void writeAxis(Element axis, int sclID)
  {
    // The label flags, tick flags and scale flags of this axis drive every choice below.
    int labelFlags = AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, -190);
    int tickFlags = AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, -189);
    int scaleFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140);
    boolean vertical = isBitSet(labelFlags, 2);
    // Bit 2 of the label flags chooses the vertical placement. Axes 0 and 1 go Left or Bottom, and
    // axes 2 and 3 go Right or Top.
    String placement = (sclID < 2) ? (vertical ? "Left" : "Bottom") : (vertical ? "Right" : "Top");
    addText(axis, "Placement", placement);
    addText(axis, "AxisID", Integer.toString(axisXmlID(sclID)));
    addText(axis, "ScaleID", Integer.toString(axisXmlID(sclID)));
    String axisType;
    // The bits are checked in order of precedence: bit 16 Automatic, then bit 2 TimeScale, then
    // bit 0 Value, and otherwise Category.
    if (isBitSet(tickFlags, 16))
      axisType = "Automatic";
    else if (isBitSet(tickFlags, 2))
      axisType = "TimeScale";
    else if (isBitSet(tickFlags, 0))
      axisType = "Value";
    else
      axisType = "Category";
    addText(axis, "Type", axisType);

    // The title of axis sclID is title object sclID + 1.
    if (ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, sclID + 1) != null)
      writeTitle(axis, "Title", sclID + 1);
    writeBorder(axis, "Line", AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, 70));
    writeFont(axis, AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, 10),
        AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, -188) != 0);
    writeAlignment(axis, AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, 26));

    // Each tick field is one nibble of the tick flags. For example, 0x2081 gives MajorTick cross,
    // MinorTick none, TickLabelPosition High and a value axis.
    int major = tickFlags & 0xf0;
    addText(axis, "MajorTick", (major == 0x10) ? "none" : (major == 0x40) ? "inside" : (major == 0x80) ? "cross" : "outside");
    int minor = tickFlags & 0xf00;
    addText(axis, "MinorTick", (minor == 0x200) ? "outside" : (minor == 0x400) ? "inside" : (minor == 0x800) ? "cross" : "none");
    int labels = tickFlags & 0xf000;
    addText(axis, "TickLabelPosition", (labels == 0x1000) ? "none" : (labels == 0x2000) ? "High" : (labels == 0x4000) ? "Low" : "NextTo");

    // For a category axis, the mark and label skips are written only when they are above 1 and
    // set.
    if (!isBitSet(tickFlags, 0))
    {
      // the category axis: the tick mark and label spacing
      int markSkip = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -136);
      if ((markSkip > 1) && (markSkip != Integer.MAX_VALUE))
        addText(axis, "TickMarkSkip", Integer.toString(markSkip));
      // The label skip is written only while bit 5 of the scale flags is clear.
      if (!isBitSet(scaleFlags, 5))
      {
        int labelSkip = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -139);
        if ((labelSkip > 1) && (labelSkip != Integer.MAX_VALUE))
          addText(axis, "TickLabelSkip", Integer.toString(labelSkip));
      }
    }
    else
    {
      // the value axis: the units that are not automatic (bits 2 and 3)
      if (!isBitSet(scaleFlags, 2))
        addText(axis, "MajorUnit", ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 137)));
      // The minor unit is written only when it is not automatic, in the same way as the major
      // unit.
      if (!isBitSet(scaleFlags, 3))
        addText(axis, "MinorUnit", ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 138)));
    }

    // bit 4 of the label flags is "linked to the source"; a format of its own clears it
    if (!isBitSet(labelFlags, 4))
      writeNumber(axis, 131072, sclID, false);

    // the axis this one crosses: its automatic crossing (bit 4) off writes the crossing value,
    // bit 8 the maximum
    int cross = ((sclID % 2) == 0) ? sclID + 1 : sclID - 1;
    // Axes cross in pairs, 0 with 1 and 2 with 3. Axis 2, for example, crosses axis 3, so
    // CrossingAxis is written as 4.
    addText(axis, "CrossingAxis", Integer.toString(axisXmlID(cross)));
    // The crossing settings come from the crossed axis, not from the axis being written.
    int crossFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, cross, 29, -140);
    if (!isBitSet(crossFlags, 4))
      addText(axis, "CrossesAt", isBitSet(crossFlags, 8) ? "Maximum"
          : ArrayUtil.formatNumber(AttrHelper.getDoubleAttr(this.host, this.handle, 131072, cross, 139)));
    // Only the second axis of a pair writes CrossBetween, and it reads bit 9 from the first axis
    // of the pair.
    if ((sclID % 2) == 1)
    {
      // bit 9 of the category axis: the value axis crosses between the categories
      int categoryFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID - 1, 29, -140);
      if (!isBitSet(categoryFlags, 9))
        addText(axis, "CrossBetween", "MidCategory");
    }

    // Display unit code 2, for example, is written as Thousands. The units label is title object
    // sclID + 5.
    int unit = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -138);
    if ((unit >= 1) && (unit <= DISPLAY_UNITS.length))
    {
      Element units = add(axis, "DisplayUnits");
      addText(units, "Value", DISPLAY_UNITS[unit - 1]);
      if (ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, sclID + 5) != null)
        writeTitle(units, "LabelEntry", sclID + 5);
    }

    // Bits 1 and 6 of the label flags add the major and minor gridlines.
    if (isBitSet(labelFlags, 1))
      writeGridlines(axis, "MajorGridlines", AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, 71));
    if (isBitSet(labelFlags, 6))
      writeGridlines(axis, "MinorGridlines", AttrHelper.getItemAttr(this.host, this.handle, 131072, sclID, 82));
  }

  private void writeGridlines(Element axis, String name, int lineIndex)
  {
    // The gridline element is written even when its line index is unset, and it is then empty.
    Element grid = add(axis, name);
    writeBorder(grid, "Border", lineIndex);
  }

  // ---- legend and titles

  private void writeLegend(Element legend)
  {
    // Position 1 is Bottom, 2 Corner, 3 Top and 5 Left. Every other value, unset included, is
    // Right.
    int position = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 458752, 16220);
    String placement;
    switch (position)
    {
      case 1: placement = "Bottom"; break;
      case 2: placement = "Corner"; break;
      case 3: placement = "Top"; break;
      case 5: placement = "Left"; break;
      default: placement = "Right"; break;
    }
    addText(legend, "Placement", placement);
    int vertical = AttrHelper.getIntAttrNoDefault(this.host, this.handle, 458752, 16225);
    // The legend is written as Vertical only when 16225 is 1.
    addText(legend, "Type", (vertical == 1) ? "Vertical" : "Horizontal");
    int flags = AttrHelper.getIntAttr(this.host, this.handle, 458752, -185);
    writeFont(legend, AttrHelper.getIntAttr(this.host, this.handle, 458752, 10),
        AttrHelper.getIntAttr(this.host, this.handle, 458752, -184) == 1);
    writeBorder(legend, "Border", AttrHelper.getIntAttr(this.host, this.handle, 458752, 27));
    // Bit 1 of the legend flags adds a Shadow to its interior.
    writeInterior(legend, AttrHelper.getIntAttr(this.host, this.handle, 458752, 19), isBitSet(flags, 1));

    // the entries of hidden series (-181 is 0), by their 1-based order
    int[] series = ChartEditUtil.getOrderedSeriesIndexes(this.host, this.handle, false);
    int count = (series == null) ? 0 : series.length;
    for (int i = 0; i < count; i++)
    {
      // Visible series are skipped. A hidden series at order 0, for example, is written as
      // LegendEntry Index 1 with Delete.
      if (AttrHelper.getItemAttr(this.host, this.handle, 655360, series[i], -181) != 0)
        continue;
      int order = AttrHelper.getIntAttrG(this.host, this.handle, 655360, series[i], 16244);
      if ((order < 0) || (order >= count))
        order = i;
      Element entry = add(legend, "LegendEntry");
      addText(entry, "Index", Integer.toString(order + 1));
      add(entry, "Delete");
    }
  }

  /**
   * A Title (the chart title 0 or the title of axis id - 1), or the LabelEntry of display units
   * (id = axis + 5), with its text, font, border, fill and alignment, as
   * ChartXmlLoader.applyChartTitle reads it.
   */
  private void writeTitle(Element parent, String name, int titleID)
  {
    // A Caption is written only when titleText finds some text; the formats are written either
    // way.
    Element title = add(parent, name);
    String text = titleText(ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, titleID));
    if (text != null)
    {
      Element caption = add(title, "Caption");
      addText(caption, "Data", "\"" + text + "\"");
    }
    writeFont(title, AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, 10),
        AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, -186) != 0);
    int border = AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, 27);
    writeBorder(title, "Border", border);
    int flags = AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, -187);
    writeInterior(title, AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, 19), isBitSet(flags, 2));
    writeAlignment(title, AttrHelper.getItemAttr(this.host, this.handle, 786432, titleID, 26));
  }

  /** The title text without its closing newline, read as ChartWriter.writeTitles reads it. */
  private String titleText(DoorsBaseObject obj)
  {
    // Any other kind of object leaves text null, and the title then gets no Caption.
    String text = null;
    if (obj instanceof TextLeafElement)
    {
      text = ((TextLeafElement)obj).getText();
    }
    else if (obj instanceof TextObject)
    {
      ComposeElement elem = ((TextObject)obj).getRange();
      // The cells are joined row by row, from the start paragraph row up to, but not including,
      // the end row.
      int sRow = elem.getStartParaRow(null);
      int eRow = elem.getEndParaRow(null);
      text = "";
      for (; sRow < eRow; sRow++)
      {
        // Columns are read from 1 up to the row's length, so col + 1 is passed to getRaw.
        int sc = this.host.maxLengthInRange(sRow, sRow);
        for (int col = 0; col < sc; col++)
        {
          TextLeafElement cell = (TextLeafElement)this.host.getRaw(sRow, col + 1);
          if (cell != null)
            text = text.concat(cell.getText());
        }
      }
    }
    // Only one trailing newline is removed, and text that ends up empty becomes null.
    if ((text != null) && text.endsWith("\n"))
      text = text.substring(0, text.length() - 1);
    return ((text == null) || (text.length() == 0)) ? null : text;
  }

  // ---- formats

  /** A Font from a character style (268435470), as ChartXmlLoader.readFont reads it back. */
  private void writeFont(Element parent, int index, boolean autoScale)
  {
    // An unset style index writes no Font element at all.
    if (!isSet(index))
      return;
    SimpleAttributeSet aset = new SimpleAttributeSet(this.table.getShorts(268435470, index));
    Element font = add(parent, "Font");
    String latin = this.styleManager.getLatinName(aset);
    // The Latin font name is used when there is one, and the Asian name otherwise.
    String name = ((latin != null) && (latin.length() > 0)) ? latin : this.styleManager.getAsiaName(aset);
    if ((name != null) && (name.length() > 0))
      addText(font, "FontName", name);
    if (AttributeTextBuilder.hasAttribute(aset, -304))
    {
      // An auto-scaled size is multiplied by factor; for example, a size of 10 with a factor of
      // 1.5 is written as 15.0.
      float size = this.styleManager.getFontSize(aset);
      addText(font, "Size", Float.toString(autoScale ? size * this.factor : size));
    }
    if (this.styleManager.isBold(aset))
      add(font, "B");
    if (this.styleManager.isItalic(aset))
      add(font, "I");
    if (AttributeTextBuilder.hasAttribute(aset, -301))
    {
      // Underline type 3 writes a double underline, and any other nonzero type a single one.
      int underline = this.styleManager.getUnderlineType(aset);
      if (underline == 3)
        add(font, "DoubleUnderLine");
      else if (underline != 0)
        add(font, "U");
    }
    if (AttributeTextBuilder.hasAttribute(aset, -298) && (this.styleManager.getStrikeType(aset) != 0))
      add(font, "S");
    if (AttributeTextBuilder.hasAttribute(aset, -297))
    {
      // Script type 1 writes Sup and type 2 writes Sub.
      int script = this.styleManager.getScriptType(aset);
      if (script == 1)
        add(font, "Sup");
      else if (script == 2)
        add(font, "Sub");
    }
    if (AttributeTextBuilder.hasAttribute(aset, -303))
    {
      // The colour's d() value is passed to the exporter's palette lookup.
      com.android.a.a.g color = this.styleManager.getFontColor(aset);
      if (color != null)
        addText(font, "ColorIndex", Integer.toString(this.exporter.findColorIndex(color.d())));
    }
    // AutoScale is the last child of Font.
    if (autoScale)
      add(font, "AutoScale");
  }

  /** A line (268435487): -155 show (1 none, 2 set), -154 style, -153 width, -151 colour; automatic writes nothing. */
  private void writeBorder(Element parent, String name, int index)
  {
    if (!isSet(index))
      return;
    // Show 0 (automatic) writes nothing, 1 writes ColorIndex none, and any other value writes the
    // style, weight and colour.
    int show = AttrHelper.getAttr(this.host, 268435487, index, -155);
    if (show == 0)
      return;
    Element border = add(parent, name);
    if (show == 1)
    {
      addText(border, "ColorIndex", "none");
      return;
    }
    int style = AttrHelper.getAttr(this.host, 268435487, index, -154);
    if ((style >= 1) && (style <= LINE_STYLES.length))
      addText(border, "LineStyle", LINE_STYLES[style - 1]);
    int width = AttrHelper.getAttr(this.host, 268435487, index, -153);
    // A width outside 1 to 4 falls back to Narrow; for example, a width of 0 gives WEIGHTS[1].
    addText(border, "Weight", WEIGHTS[((width < 1) || (width > 4)) ? 1 : width - 1]);
    int color = AttrHelper.getIntAttrD(this.host, 268435487, index, -151, false);
    if (color != Integer.MAX_VALUE)
      addText(border, "ColorIndex", Integer.toString(this.exporter.findColorIndex(color)));
  }

  /**
   * A fill (268435479): -210 1 is no fill, 2 a set fill; a plain colour (no fill effect) is its
   * ColorIndex, any other fill a FillEffect whose FILL the VML fill writer writes.
   */
  private void writeInterior(Element parent, int index, boolean shadow)
  {
    // Even without a fill index, a shadow still gets an Interior that holds only a Shadow.
    if (!isSet(index))
    {
      if (shadow)
        add(add(parent, "Interior"), "Shadow");
      return;
    }
    // A type other than 1 or 2 writes an empty Interior, with a Shadow if one is asked for.
    int type = AttrHelper.getAttr(this.host, 268435479, index, -210);
    Element interior = add(parent, "Interior");
    if (type == 1)
    {
      addText(interior, "ColorIndex", "none");
    }
    else if (type == 2)
    {
      boolean written = false;
      // A fill effect is written as a FILL element in the VML namespace. If writeFill reports
      // failure, FillEffect is removed and the plain fill colour is tried instead.
      if (FillAttrKit.getFillEffectIndex(this.table, 268435479, index) != -1)
      {
        Element effect = add(interior, "FillEffect");
        Element fill = effect.addElement(new QName("FILL", this.fillWriter.context.vmlNs));
        written = this.fillWriter.writeFill(fill, this.table, 268435479, index);
        if (!written)
          interior.remove(effect);
      }
      if (!written)
      {
        com.android.a.a.g color = FillAttrKit.getFillColorByRef(this.table, 268435479, index);
        if (color != null)
          addText(interior, "ColorIndex", Integer.toString(this.exporter.findColorIndex(color.d())));
      }
    }
    // Shadow is the last child of Interior.
    if (shadow)
      add(interior, "Shadow");
  }

  /** An Alignment (268435486): -256 vertical text, -255 rotation, -259 and -258 the alignments. */
  private void writeAlignment(Element parent, int index)
  {
    // An unset alignment index writes no Alignment element.
    if (!isSet(index))
      return;
    Element align = add(parent, "Alignment");
    int h = AttrHelper.getAttr(this.host, 268435486, index, -259);
    if ((h >= 1) && (h <= H_ALIGNS.length))
      addText(align, "Horizontal", H_ALIGNS[h - 1]);
    int v = AttrHelper.getAttr(this.host, 268435486, index, -258);
    if ((v >= 1) && (v <= V_ALIGNS.length))
      addText(align, "Vertical", V_ALIGNS[v - 1]);
    // Vertical text (-256 equal to 1) is written as Rotation Vertical; otherwise the stored angle
    // is written as a number.
    if (AttrHelper.getAttr(this.host, 268435486, index, -256) == 1)
      addText(align, "Rotation", "Vertical");
    else
      addText(align, "Rotation", Integer.toString(AttrHelper.getAttr(this.host, 268435486, index, -255)));
  }
}
