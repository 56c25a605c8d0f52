/*
 * Reads a dom4j element tree that describes a spreadsheet chart and writes what it finds as int,
 * double, string and object attributes on the host record for one chart handle. load walks the
 * top-level Chart, Scaling and Palette children. applyChart fans out to the title, plot area,
 * legend, 3D view and walls, and the plot area fans out to graphs, axes and the data table; each
 * graph yields series, data points, labels and trendlines. The readers readFont, readBorder,
 * readInterior, readAlignment and readMarker turn sub-elements into attribute ids, and several
 * leave side state (shadowed, fontAutoScale, fontFormat, labelSeparator, dataSource) that the
 * caller reads right after the call, so call order matters. Series are gathered in a vector and
 * written as one object list by flushSeries at the end of load, after which reset clears the
 * per-load state.
 */
package emo.fc.html;

import emo.commonkit.pool.IntList;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.base.format.FontFormat;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.wp.model.WPDocument;
import emo.doc.model.Paragraph;
import emo.chart.attr.ChartEditUtil;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.font.FontCache;
import emo.commonkit.format.FormatTypeResolver;
import emo.fc.util.NumberUtil;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.fc.biff.BiffSheetReader2;
import emo.fc.reader.EIBaseReader;
import emo.resource.object.format.CellsConstantsObj;
import emo.wp.model.StyleMerger;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.FontIndexer;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.WPDocument;
import emo.wp.model.WpTextUtils;

import java.util.List;
import java.util.Vector;

import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Reads an XML chart description and stores its settings as chart attributes.
 */
public class ChartXmlLoader
{
  /**
   * Scratch cursor shared with currentName by every walker loop. Each loop reassigns both at the
   * top of every iteration, so a nested apply call that overwrites them does not disturb the
   * caller's next child. Code that runs after a nested call within the same iteration must not
   * rely on them.
   */
  private Node currentNode;
  private String currentName;
  /**
   * Colour table indexed by the ColorIndex values in the XML. readPalette fills it, applyChart
   * falls back to EIBaseReader.DEFAULT_PALETTE when it is still null, and setPalette can preset
   * it. readFont indexes it directly and paletteIndex wraps indexes of 56 and above.
   */
  private com.android.a.a.g[] palette;
  /**
   * Side result of readInterior and readMarker: each resets it to false on entry and sets it when
   * a Shadow child is present. Callers test it immediately after the call to add their own shadow
   * flag, so any other reader call in between would lose it.
   */
  private boolean shadowed;
  /**
   * Side result of readFont, true only when the last Font element read had an AutoScale child.
   * Callers check it right after readFont to decide whether to write a 0 into their autoscale
   * attribute.
   */
  private boolean fontAutoScale;
  /**
   * Chart-wide bit set built up over one load. load seeds it from attribute -197 with bit 0
   * cleared, and flushSeries writes it back. Bits used here: 1 PlotVisible, 2 SizeWithWindow, 4
   * data table present, 8 toggled by a legend Delete, 16 << sclID for each visible axis, and 256
   * for series in rows.
   */
  private int chartFlags;
  /**
   * Set by readDataText from a DataSource child and reset to 0 on every call. applySeriesData
   * treats 0 as "the text is a cell reference to parse" and any other value as a literal name or
   * list held in the text itself.
   */
  private int dataSource;
  /**
   * Separator text picked up by applyLabelContent. applyLabelOptions and applyDataLabels clear it
   * on entry, and after their label flags are computed the value is copied into string attribute
   * 125 of each labelled item.
   */
  private String labelSeparator;
  /**
   * Series links indexed by series Index; gaps between indexes hold null. applySeriesData creates
   * it on the first series of the load, and flushSeries compacts it.
   */
  private Vector<LinkAttr> series;
  /**
   * First Category cell reference of the current graph, or, in categories, its first literal
   * category list. applyChartGroup clears both for each graph, and applySeriesData applies them to
   * every series after the first one of the load.
   */
  private ClipItemAttr categoryRef;
  private String[] categories;
  /**
   * Font format last built by readFont. readDataText trims or replaces it and extends it with
   * inline formatting, so a Font child read earlier in the same element sets the base format for
   * caption text.
   */
  private FontFormat fontFormat;
  /**
   * Running number of series over all graphs of the load. It becomes each series' order attribute
   * 16244, sizes the array built in flushSeries, and lets applyLegendEntry tell series entries
   * from trendline entries.
   */
  private int seriesCount;
  /**
   * Optional parser for FILL elements inside an Interior; when null, readInterior looks up fill id
   * 0 instead.
   */
  private ShapeReader styleResolver;
  /**
   * Chart type code of the graph being read: 0 Column, 1 Bar, 2 Line, 3 Pie, 4 Scatter, 5 Area, 6
   * Doughnut, 7 Radar, 8 Bubble, 13 Surface. seriesTypeCode can replace 0 or 1 with 10, 11 or 12
   * for shaped bars, and applyWalls reads it.
   */
  private int chartType;
  private DocumentLoader spec;
  private boolean useSpecFlag;
  private DoorsRecord host;
  /**
   * Load mode. Only mode 1 reads Options and the chart Width/Height, and mode 0 makes flushSeries
   * store -1 for both size attributes.
   */
  private int mode;
  /**
   * Chart handle passed to every attribute read and write on the host.
   */
  private int handle;
  /**
   * Workbook used by parseDataReference to turn a sheet name into a sheet id.
   */
  private Workbook sheetLookup;
  /**
   * Record cache in which readFont registers the font formats it builds.
   */
  private AttributeTable formatSource;

  /**
   * Captures the host record and chart handle that every attribute write targets, plus the owner's
   * workbook and record cache. spec is dereferenced here, so it must not be null, and
   * host.getOwner() must return an owner.
   */
  public ChartXmlLoader(DoorsRecord host, int mode, int handle, DocumentLoader spec)
  {
    this.spec = spec;
    this.useSpecFlag = spec.isActive();

    this.host = host;
    this.mode = mode;
    this.handle = handle;
    this.sheetLookup = host.getOwner().getWorkBook();
    this.formatSource = host.getOwner().getRecordCache();
  }

  /**
   * Returns the colour value of the palette entry for a ColorIndex, or defaultValue for any
   * negative index. The palette must be set and the chosen entry non-null.
   */
  private int paletteIndex(int paletteIdx, int defaultValue)
  {
    if (paletteIdx < 0)
      return defaultValue;
    // Indexes past the table wrap by repeated subtraction: 60 gives 4 and 120 gives 8.
    while (paletteIdx >= 56)
      paletteIdx -= 56;
    return this.palette[paletteIdx].d();
  }

  /**
   * Clears the per-load state after load. A palette passed to setPalette is dropped as well, so it
   * must be set again before the next load.
   */
  private void reset()
  {
    this.currentNode = null;
    this.currentName = null;
    this.palette = null;
    this.series = null;
  }

  /**
   * Builds a fresh 56-entry palette from the Entry children of a Palette element, parsing each
   * entry's text with StyleParser.parseColor.
   */
  private void readPalette(Node node)
  {
    // The table is replaced before the node-type check, so a Palette that is not an element leaves
    // every slot null.
    this.palette = new com.android.a.a.g[56];
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    int index = 0;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = (Node)children.get(i);
      if (!("Entry".equalsIgnoreCase(this.currentNode.getName())))
        continue;
      // Entries fill slots in document order from 0, and children with other names do not advance
      // the slot.
      this.palette[(index++)] = StyleParser.parseColor(this.currentNode.getText());
    }
  }

  /**
   * Applies the children of a Chart element. Chart-level attributes go to the 196608 group, and
   * titles, plot area, legend, 3D view and walls go to their own helpers. The collected corner and
   * shadow bits are written at the end, and in mode 1 the Width/Height size is scaled and stored.
   */
  private void applyChart(Node node)
  {
    // The default palette goes in before any child is read, because readFont, readBorder and
    // readInterior index the palette; a Palette element placed after Chart therefore has no effect
    // on this chart.
    if (this.palette == null)
    {
      this.palette = EIBaseReader.DEFAULT_PALETTE;
    }
    double[] chartSize = null;
    int flags = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      // A Walls element seen before PlotArea in document order makes the plot area ignore its own
      // Border and Interior. A Walls element after PlotArea does not.
      boolean hasWalls = false;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Title".equalsIgnoreCase(this.currentName))
        {
          applyChartTitle(this.currentNode, 0, false);
        }
        else if (("Options".equalsIgnoreCase(this.currentName)) && (this.mode == 1))
        {
          if (this.currentNode.getNodeType() == 1)
          {
            Element options = (Element)this.currentNode;
            int optionCount = options.nodeCount();
            List optionList = (optionCount > 0) ? options.content() : null;
            // Only the presence of a SizeWithWindow child matters; any number of them sets bit 2
            // of chartFlags once.
            for (int j = optionCount - 1; j >= 0; j--)
            {
              if ("SizeWithWindow".equalsIgnoreCase(((Node)optionList.get(j)).getName()))
              {
                this.chartFlags |= 2;
              }
            }
          }
        }
        else if ("PageSetup".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          // The font index is written first; readFont has just set fontAutoScale, which decides
          // whether attribute -194 is forced to 0.
          AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, 10, readFont(this.currentNode));
          if (!(this.fontAutoScale))
          {
            AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, -194, 0);
          }
        }
        else if ("Border".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, 27, readBorder(this.currentNode));
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          // readInterior resets and may set shadowed, and that value turns into bit 2 of the flags
          // written after the loop.
          AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, 19, readInterior(this.currentNode));
          if (this.shadowed)
            flags |= 2;
        }
        else if ("PlotArea".equalsIgnoreCase(this.currentName))
        {
          applyPlotArea(this.currentNode, hasWalls);
        }
        else if ("Legend".equalsIgnoreCase(this.currentName))
        {
          applyLegend(this.currentNode);
        }
        else if ("RoundedCorners".equalsIgnoreCase(this.currentName))
        {
          // Bit 4 records RoundedCorners; the element's text is not read.
          flags |= 4;
        }
        else if ("Width".equalsIgnoreCase(this.currentName))
        {
          // The size array is created on the first Width or Height, so a chart with only one of
          // them keeps 0 for the other.
          if (chartSize == null)
            chartSize = new double[2];
          chartSize[0] = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
        }
        else if ("Height".equalsIgnoreCase(this.currentName))
        {
          if (chartSize == null)
            chartSize = new double[2];
          chartSize[1] = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
        }
        else if ("View3D".equalsIgnoreCase(this.currentName))
        {
          applyView3D(this.currentNode);
        }
        else if ("Walls".equalsIgnoreCase(this.currentName))
        {
          applyWalls(this.currentNode);
          hasWalls = true;
        }
      }
    }
    // Written even when no child set a bit, which stores 0.
    AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, -199, flags);

    // Size is only stored in mode 1 and only when Width or Height was present.
    if ((this.mode == 1) && (chartSize != null))
    {
      Object zoomRef = this.host.getObject(210, 1);
      float zoom = 1.0F;
      if (zoomRef != null)
      {
        // The object at (210, 1) is read as an int array whose first element names the record that
        // holds the Float zoom at slot 11. Without either object the zoom stays 1.0.
        int zoomID = ((int[])zoomRef)[0];
        Object zoomValue = this.host.getObject(zoomID, 11);
        if (zoomValue != null)
          zoom = (Float)zoomValue;
      }
      double scale = zoom;
      // Example: Width 3988 with zoom 1.5 gives 3988 / 19.9379584 ≈ 200.02, times 1.5 ≈ 300.03.
      chartSize[0] = chartSize[0] / 19.9379584 * scale;
      chartSize[1] = chartSize[1] / 19.9379584 * scale;
      // The cast truncates, so 300.03 is stored as 300.
      AttrHelper.setAttrF(this.host, this.handle, 196608, 16197, (int)chartSize[0]);
      AttrHelper.setAttrF(this.host, this.handle, 196608, 16198, (int)chartSize[1]);
    }
  }

  /**
   * Applies a PlotArea element. Border and Interior go to the 262144 group unless walls were read
   * first, and Axis and DataTable are applied at once. Graph children are only gathered together
   * with their axis group and type code, then applied after the loop, once every graph's axis
   * group is known.
   */
  private void applyPlotArea(Node node, boolean hasWalls)
  {
    Vector vVector = new Vector();
    // Receives two ints per Graph from readChartGroupType: its axis group (-1, 0 or 1) followed by
    // its type code.
    IntList groupTypes = new IntList();

    boolean hasInterior = false;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();

        if (("Border".equalsIgnoreCase(this.currentName)) && (!(hasWalls)))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 262144, 27, readBorder(this.currentNode));
        }
        else if (("Interior".equalsIgnoreCase(this.currentName)) && (!(hasWalls)))
        {
          // An Interior with no child nodes is skipped and does not count as a plot-area interior.
          if (((Element)this.currentNode).nodeCount() > 0)
          {
            AttrHelper.setIntAttrDefault(this.host, this.handle, 262144, 19, readInterior(this.currentNode));
            hasInterior = true;
          }
        }
        else if ("Graph".equalsIgnoreCase(this.currentName))
        {
          // The graph is only queued here and applied after the loop, once every graph's axis
          // group is known.
          vVector.addElement(this.currentNode);

          readChartGroupType(this.currentNode, groupTypes);
        }
        else if ("Axis".equalsIgnoreCase(this.currentName))
        {
          applyAxis(this.currentNode);
        }
        else if ("DataTable".equalsIgnoreCase(this.currentName))
        {
          applyDataTable(this.currentNode);
        }
      }
    }
    // With neither an Interior nor walls, attribute -210 of the plot-area fill is set to 0.
    if ((!(hasInterior)) && (!(hasWalls)))
    {
      AttrHelper.setIntAttrEx(this.host, this.handle, 262144, 19, -210, 0);
    }

    int size = vVector.size();
    // A lone graph always goes to sub-chart 1 whatever axis group it named, and its type code is
    // also stored as chart attribute 16209.
    if (size == 1)
    {
      // Index 1 is the type code of the only pair; index 0 is its axis group, which is ignored
      // here.
      int groupType = groupTypes.get(1);
      applyChartGroup((Node)vVector.elementAt(0), 0, 1, groupType);

      AttrHelper.setAttrF(this.host, this.handle, 196608, 16209, groupType);
      return;
    }

    // the axis group of the first graph that names one decides the default for the others
    int firstGroup = -1;
    for (int i = 0; i < size; i++)
    {
      firstGroup = groupTypes.get(i * 2);
      if (firstGroup != -1)
        break;
    }
    // Example: groups [-1, 1] give firstGroup 1, so graph 0 gets group 0 and graph 1 keeps 1. If
    // every graph has -1, firstGroup stays -1 and all graphs get group 1.
    for (int i = 0; i < size; i++)
    {
      int group = groupTypes.get(i * 2);
      if (group == -1)
      {
        if (firstGroup == 1)
          group = 0;
        else
          group = 1;
      }

      // The graph's position i becomes its graph index, and the resolved group picks the 58 or 59
      // sub-chart in applyChartGroup.
      applyChartGroup((Node)vVector.elementAt(i), i, group, groupTypes.get(i * 2 + 1));
    }
  }

  /**
   * Applies a title-like element to item titleID of the 786432 group. The chart title is 0,
   * applyAxis passes sclID + 1 and applyDisplayUnits passes its own index. Border, Font, Interior
   * and Alignment are written as they appear, while the Caption is read after the loop.
   */
  private void applyChartTitle(Node node, int titleID, boolean vertical)
  {
    // Starting flag value for attribute -187. A shadowed interior adds 4, and an empty chart title
    // adds 1.
    int flags = 10;
    int fontID = -1;
    String text = null;
    boolean borderFlag = false;
    Node nCaption = null;

    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Caption".equalsIgnoreCase(this.currentName))
        {
          // The caption is deferred because readDataText builds rich text from this.fontFormat,
          // which a Font child anywhere in the title must have set first.
          nCaption = this.currentNode;
        }
        else if ("Border".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, 27, readBorder(this.currentNode));
          borderFlag = true;
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          fontID = readFont(this.currentNode);

          // fontID is kept because a plain-text caption below is stored as a text leaf in this
          // font; without a Font child the leaf gets -1.
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, 10, fontID);

          // With AutoScale the loop moves on; without it attribute -186 of the title is set to 0.
          if (this.fontAutoScale)
            continue;
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, -186, 0);
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, 19, readInterior(this.currentNode));

          // shadowed comes from the readInterior call just made.
          if (this.shadowed)
            flags |= 4;
        }
        else if ("Alignment".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, 26, readAlignment(this.currentNode));
        }
      }
    }

    // readDataText may itself link a rich text object to this title and return null. It returns
    // the text directly for simple captions.
    if (nCaption != null)
    {
      text = readDataText(nCaption, 786432, titleID);

      // Example: the caption "Sales", including its double quotes, becomes Sales.
      if ((text != null) && (text.startsWith("\"")) && (text.endsWith("\"")))
      {
        text = text.substring(1, text.length() - 1);
      }
    }
    // A plain text leaf ending in a newline is linked only when readDataText did not already link
    // an object to this title.
    if ((text != null) && (ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, titleID) == null))
    {
      text = text + "\n";

      TextLeafElement lelement = new TextLeafElement(fontID, text.toCharArray(), this.host);
      ChartEditUtil.setLinkedObject(this.host, this.handle, 786432, titleID, lelement);
    }

    // When the chart title has no caption and the object already linked to it is a text leaf
    // holding nothing or just a newline, bit 1 is added.
    if ((text == null) && (titleID == 0))
    {
      Object bObject = ChartEditUtil.getDoorsObjectAt(this.host, this.handle, 786432, 0);
      if ((bObject != null) && (bObject instanceof TextLeafElement))
      {
        String existing = ((TextLeafElement)bObject).getText();
        if ((existing == null) || (existing.length() == 0) || ("\n".equals(existing)))
        {
          flags |= 1;
        }
      }
    }
    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 786432, titleID, -187, flags);

    // Without a Border child, sub-attribute -155 of the title's border attribute 27 is set to 0.
    if (!(borderFlag))
      AttrHelper.setIntAttrTwo(this.host, this.handle, 786432, titleID, 27, -155, 0);
  }

  /**
   * Applies a Walls element to the same 262144 group the plot area uses; applyChart then marks
   * walls as present.
   */
  private void applyWalls(Node node)
  {
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();
      if ("Border".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrDefault(this.host, this.handle, 262144, 27, readBorder(this.currentNode));
      }
      else if ("Interior".equalsIgnoreCase(this.currentName))
      {
        int vInt = readInterior(this.currentNode);
        AttrHelper.setIntAttrDefault(this.host, this.handle, 262144, 19, vInt);

        int type = this.chartType;
        // For chart types 0, 1, 2, 5, 8, 11, 12 and 13 the wall interior is also copied to
        // attribute 69, after its -210 sub-attribute is set to 2. This uses the chartType of the
        // last graph read.
        if ((type == 0) || (type == 1) || (type == 2) || (type == 5) || (type == 8) || (type == 11) || (type == 12) || (type == 13))
        {
          AttrHelper.setIntAttrEx(this.host, this.handle, 262144, 69, -210, 2);
          AttrHelper.setIntAttrDefault(this.host, this.handle, 262144, 69, vInt);
        }
      }
    }
  }

  /**
   * Applies View3D settings to chart item 58 of the 196608 group. Missing or unparsable numbers
   * fall back to 15 elevation, 100 height percent, 20 rotation and 30 perspective.
   */
  private void applyView3D(Node node)
  {
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    int flag = 0;
    int nVal;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();
      if ("Elevation".equalsIgnoreCase(this.currentName))
      {
        nVal = NumberUtil.parseInt(this.currentNode.getText(), 15);
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -381, nVal);
      }
      else if ("HeightPercent".equalsIgnoreCase(this.currentName))
      {
        nVal = NumberUtil.parseInt(this.currentNode.getText(), 100);
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -100, nVal);
      }
      else if ("Rotation".equalsIgnoreCase(this.currentName))
      {
        nVal = NumberUtil.parseInt(this.currentNode.getText(), 20);
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -380, nVal);
      }
      else if ("Perspective".equalsIgnoreCase(this.currentName))
      {
        nVal = NumberUtil.parseInt(this.currentNode.getText(), 30);
        // Perspective is stored halved with integer division: 30 becomes 15 and 45 becomes 22.
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -69, nVal / 2);
      }
      else if ("RightAngleAxes".equalsIgnoreCase(this.currentName))
      {
        flag |= 2;
      }
      else if ("AutoScale".equalsIgnoreCase(this.currentName))
      {
        flag |= 1;
      }
    }
    // The RightAngleAxes (2) and AutoScale (1) bits are written even when both are absent, which
    // stores 0.
    AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -103, flag);
  }

  /**
   * Reads an axis DisplayUnits element. sclID arrives as the axis index plus 5, so the unit goes
   * back to axis sclID - 5 and a LabelEntry is applied as title sclID. Returns true only when a
   * LabelEntry was present.
   */
  private boolean applyDisplayUnits(Node node, int sclID)
  {
    boolean parsed = false;

    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        Node child = (Node)children.get(i);
        String name = child.getName();
        if ("Value".equalsIgnoreCase(name))
        {
          String unit = child.getText();
          int vUnit = 0;

          // Unit words map to 1 for Hundreds up to 9 for Trillions; any other text, including
          // none, stores 0.
          if ("Hundreds".equalsIgnoreCase(unit))
            vUnit = 1;
          else if ("Thousands".equalsIgnoreCase(unit))
            vUnit = 2;
          else if ("TenThousands".equalsIgnoreCase(unit))
            vUnit = 3;
          else if ("HundredThousands".equalsIgnoreCase(unit))
            vUnit = 4;
          else if ("Millions".equalsIgnoreCase(unit))
            vUnit = 5;
          else if ("TenMillions".equalsIgnoreCase(unit))
            vUnit = 6;
          else if ("HundredMillions".equalsIgnoreCase(unit))
            vUnit = 7;
          else if ("Billions".equalsIgnoreCase(unit))
            vUnit = 8;
          else if ("Trillions".equalsIgnoreCase(unit))
            vUnit = 9;
          // Example: applyAxis calls this for axis 2 with sclID 7, so the unit is written to axis
          // 7 - 5 = 2.
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID - 5, 29, -138, vUnit);
        }
        else if ("LabelEntry".equalsIgnoreCase(name))
        {
          applyChartTitle(child, sclID, false);

          parsed = true;
        }
      }
    }
    return parsed;
  }

  /**
   * Applies a Scaling element to one axis's -140 flags and its minimum/maximum doubles. ScaleID
   * has to come first, because the other children use the sclID it sets and start from -1 before
   * it.
   */
  private void applyAxisScale(Node node)
  {
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    int sclID = -1;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();
      if ("ScaleID".equalsIgnoreCase(this.currentName))
      {
        sclID = NumberUtil.parseInt(this.currentNode.getText(), 0);
        // ScaleID 2 or 5 stops the whole element, so none of its later children are applied.
        if ((sclID == 2) || (sclID == 5))
        {
          return;
        }

        // IDs above 1 shift down by one after 2 is excluded: 3 becomes 2 and 4 becomes 3, the same
        // mapping applyAxis uses for AxisID.
        if (sclID > 1)
          sclID -= 1;
      }
      else if ("Orientation".equalsIgnoreCase(this.currentName))
      {
        // maxMin turns on bit 0x80 of the axis flags; any other Orientation text leaves them
        // unchanged.
        if ("maxMin".equalsIgnoreCase(this.currentNode.getText()))
        {
          int iMaxMin = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140) | 0x80;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -140, iMaxMin);
        }
      }
      else if ("Minimum".equalsIgnoreCase(this.currentName))
      {
        // XOR toggles bit 1, so a second Minimum element would flip it back. The double itself
        // goes to attribute 135, defaulting to 0.0.
        int iMinMax = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140) ^ 1;
        AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -140, iMinMax);

        double nMin = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
        AttrHelper.setDoubleAttr(this.host, this.handle, 131072, sclID, 135, nMin);
      }
      else if ("Maximum".equalsIgnoreCase(this.currentName))
      {
        // The Maximum counterpart: toggles bit 2 and stores attribute 136.
        int iMinMax = 2 ^ AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140);
        AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -140, iMinMax);

        double nMax = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
        AttrHelper.setDoubleAttr(this.host, this.handle, 131072, sclID, 136, nMax);
      }
    }
  }

  /**
   * Applies one Graph element to sub-chart 58 or 59. Series are applied in order and the
   * group-wide options are collected while looping. The options are validated and written after
   * the loop, and group-level label flags are then spread over the series that were not excluded.
   */
  private void applyChartGroup(Node node, int graphID, int subChartID, int subChartType)
  {
    // subChartID 1 writes to chart item 58; any other value writes to 59.
    int chID = (subChartID == 1) ? 58 : 59;
    // Example: a code of 131075 splits into orderType 2 (131075 >> 16) and seriesType 3 (131075 &
    // 65535).
    int orderType = subChartType >> 16;
    int seriesType = subChartType & 65535;
    IntList kSeries = new IntList();
    Node nHiLow = null;
    // The saved category reference and list belong to one graph, so a new graph starts without
    // them.
    this.categoryRef = null;
    this.categories = null;

    // Values of -200 and -1 mean "not given"; later range checks skip storing them.
    String sizeRepresents = "area";
    int varyColors = 0;
    int iOverlap = -200;
    int gapWidth = -1;
    int iFSA = -1;
    int holeSize = -1;
    int iBubbleScale = 100;
    int iNegative = 0;
    int labels = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      int splitType = -1;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Series".equalsIgnoreCase(this.currentName))
        {
          // The type code is rebuilt from its two halves before applySeriesData, which may turn it
          // into its marker-less variant.
          int seriesID = applySeriesData(this.currentNode, (orderType << 16) + seriesType, chID, subChartID);
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, -180, subChartID);

          // Each series records its graph index (16242) and its place over all graphs (16244).
          // seriesCount grows only here.
          AttrHelper.setAttrFFull(this.host, this.handle, 655360, seriesID, 16242, graphID);

          AttrHelper.setAttrFFull(this.host, this.handle, 655360, seriesID, 16244, this.seriesCount);

          this.seriesCount += 1;
          kSeries.add(seriesID);
        }
        else if ("Overlap".equalsIgnoreCase(this.currentName))
        {
          iOverlap = NumberUtil.parseInt(this.currentNode.getText(), -200);
        }
        else if ("VaryColors".equalsIgnoreCase(this.currentName))
        {
          varyColors = 1;
        }
        else if ("PlotVisible".equalsIgnoreCase(this.currentName))
        {
          this.chartFlags |= 1;
        }
        else if ("GapWidth".equalsIgnoreCase(this.currentName))
        {
          gapWidth = NumberUtil.parseInt(this.currentNode.getText(), 150);
        }
        else if ("FirstSliceAngle".equalsIgnoreCase(this.currentName))
        {
          iFSA = NumberUtil.parseInt(this.currentNode.getText(), 0);
        }
        else if ("HiLowLines".equalsIgnoreCase(this.currentName))
        {
          nHiLow = this.currentNode;
        }
        else if ("HoleSize".equalsIgnoreCase(this.currentName))
        {
          holeSize = NumberUtil.parseInt(this.currentNode.getText(), 50);
        }
        else if ("DataLabels".equalsIgnoreCase(this.currentName))
        {
          // series that already carry their own labels keep them
          for (int j = kSeries.getSize() - 1; j >= 0; j--)
          {
            int id = kSeries.get(j);
            int labelAttr = AttrHelper.getItemAttr(this.host, this.handle, 655360, id, 31);
            if ((labelAttr != -1) && (labelAttr != Integer.MAX_VALUE))
            {
              kSeries.remove(j);
            }
          }

          // Only series read before this DataLabels element are in kSeries, so series listed after
          // it get no group label flags.
          labels = applyLabelOptions(this.currentNode, kSeries.toArray());
        }
        else if ("LabelContentEx".equalsIgnoreCase(this.currentName))
        {
          // A LabelContentEx sibling adds its Show bits to the group label flags collected so far.
          labels = applyLabelContent(this.currentNode, labels);
        }
        else if ("SplitType".equalsIgnoreCase(this.currentName))
        {
          // Position stores 0, Value stores 1, and any other text stores 2 into -114. The local
          // splitType then decides how a later SplitPos is stored.
          String splitTypeStr = this.currentNode.getText();
          if (splitTypeStr != null)
          {
            if (splitTypeStr.equalsIgnoreCase("Position"))
            {
              AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -114, 0);
              splitType = 0;
            }
            else if (splitTypeStr.equalsIgnoreCase("Value"))
            {
              AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -114, 1);
              splitType = 1;
            }
            else
            {
              AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -114, 2);
              splitType = 2;
            }
          }
        }
        else if ("SplitPos".equalsIgnoreCase(this.currentName))
        {
          // SplitPos depends on a SplitType read earlier in the same Graph; if it comes first,
          // splitType is still -1 and nothing is stored. The attribute ids differ between
          // sub-charts 58 and 59.
          int id1;
          int id2;
          int id3;
          if (chID == 58)
          {
            id1 = 16418; id2 = 32683; id3 = 16420;
          }
          else
          {
            id1 = 16419; id2 = 32682; id3 = 16421;
          }
          String tmp = this.currentNode.getText();
          if (tmp != null)
          {
            if (splitType == 0)
            {
              AttrHelper.setAttrF(this.host, this.handle, 196608, id1, NumberUtil.toInt(tmp));
            }
            else if (splitType == 1)
            {
              ChartEditUtil.setChartObject(this.host, this.handle, 196608, id2, Double.valueOf(NumberUtil.toDouble(tmp)));
            }
            else if (splitType == 2)
            {
              AttrHelper.setAttrF(this.host, this.handle, 196608, id3, NumberUtil.toInt(tmp));
            }
          }
        }
        else if ("BubbleScale".equalsIgnoreCase(this.currentName))
        {
          iBubbleScale = NumberUtil.parseInt(this.currentNode.getText(), 100);
        }
        else if ("NegativeBubble".equalsIgnoreCase(this.currentName))
        {
          iNegative = 1;
        }
        else if ("SizeRepresents".equalsIgnoreCase(this.currentName))
        {
          sizeRepresents = this.currentNode.getText();
        }
      }
    }

    // Written for every graph, as 1 when a VaryColors child was present and 0 otherwise.
    AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -458, varyColors);

    if (chID != -1)
    {
      // Overlap is stored only within -100..100, so the sentinel -200 and out-of-range values fall
      // through.
      if ((iOverlap >= -100) && (iOverlap <= 100))
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -132, iOverlap);
      }
      else if ((orderType < 2) && ((seriesType != 0) && (seriesType != 3)))
      {
        // Without a usable Overlap, column and bar groups (orderType 0 or 1) whose subtype is
        // neither 0 nor 3 get overlap 100. For example, subtype 1 from Stacked gets 100.
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -132, 100);
      }

      // Gap width is kept only within 0..500; an unparsable GapWidth parses to 150 and is kept.
      if ((gapWidth >= 0) && (gapWidth <= 500))
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -133, gapWidth);
      }

      // The first slice angle is kept within 0..360 and goes to -129 for doughnut graphs
      // (orderType 6), or to -126 otherwise.
      if ((iFSA >= 0) && (iFSA <= 360))
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, (orderType == 6) ? -129 : -126, iFSA);
      }

      // A HiLowLines element turns on -121 and then supplies the line format.
      if (nHiLow != null)
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -121, 1);
        applyHiLowLines(nHiLow, chID);
      }

      // Hole size is kept only within 10..90, so 5 or 95 is dropped.
      if ((holeSize >= 10) && (holeSize <= 90))
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -130, holeSize);
      }

      // The bubble settings always go to item 58, whichever sub-chart this graph is.
      if (orderType == 8)
      {
        if ("area".equalsIgnoreCase(sizeRepresents))
          AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -534, 0);
        else
          AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -534, 1);

        // Bubble scale is clamped to 0..300: 350 becomes 300 and -5 becomes 0.
        int bubbleScale = (iBubbleScale < 0) ? 0 : (iBubbleScale > 300) ? 300 : iBubbleScale;
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -533, bubbleScale);

        if (iNegative == 1)
          AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -532, 1);
        else
          AttrHelper.setIntAttrEx(this.host, this.handle, 196608, 58, -532, 0);
      }
    }

    // Without any group label flags, the series keep whatever their own DataLabels set.
    if (labels == 0)
    {
      return;
    }
    int index = kSeries.getSize();
    while (--index >= 0)
    {
      int seriesID = kSeries.get(index);

      // Group labels are stored as given, without the 0x40 bit that applySeriesData adds to a
      // series' own labels.
      AttrHelper.setIntAttrTwo(this.host, this.handle, 655360, seriesID, 31, -134, labels);

      String separator = this.labelSeparator;
      if (separator != null)
      {
        AttrHelper.setStringAttr(this.host, this.handle, 655360, seriesID, 31, 125, separator);
      }
    }
  }

  /**
   * Applies one Series element and returns its index. Data children set the link's ranges or
   * literal values, format children write series attributes, and the final type code is stored as
   * 16243. The link is then stored in the series vector at the series' own index.
   */
  private int applySeriesData(Node node, int graphType, int chID, int subChartID)
  {
    LinkAttr ah = new LinkAttr();
    String sheetName = this.host.getOwner().getBookName(); // choice: parseDataReference takes it as the book name of same-workbook refs (bookName = currentsheet), as ChartRecordParser2:267 gives ClipItemAttr workbook.getBookName()

    // Bit 1 for a name range, 2 for categories, 4 for values and 8 for bubble sizes; stored on the
    // link at the end.
    int rangeFlags = 0;
    int labels = 0;
    int seriesID = 0;
    boolean pointsFlag = false;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Index".equalsIgnoreCase(this.currentName))
        {
          // Index has to come before the children that use seriesID, which otherwise write to
          // series 0. Non-numeric text throws NumberFormatException from Integer.parseInt.
          seriesID = Integer.parseInt(this.currentNode.getText());
          // series IDs share an int with point indexes (seriesID << 16), so they span 16 bits
          if ((seriesID < 0) || (seriesID > 0xFFFF))
          {
            throw new NumberFormatException("Series index out of range: " + seriesID);
          }
        }
        else if ("Name".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("Caption".equalsIgnoreCase(this.currentName))
        {
          // readDataText with handle -1 returns the Data text unformatted and sets dataSource for
          // the branch below.
          String text = readDataText(this.currentNode, 0, -1);
          if (this.dataSource == 0)
          {
            ClipItemAttr cclip = parseDataReference(text, sheetName);
            if (cclip != null)
            {
              ArrayUtil.setDataRange(ah, 16236, this.host, this.handle, cclip);
              rangeFlags |= 1;
            }
          }
          else
          {
            // A literal name has its first and last characters dropped, so it must be at least two
            // characters long.
            ArrayUtil.setSeriesName(this.host, ah, text.substring(1, text.length() - 1));
          }
        }
        else if (("Category".equalsIgnoreCase(this.currentName)) || ("XValue".equalsIgnoreCase(this.currentName)))
        {
          String text = readDataText(this.currentNode, 0, -1);
          if (this.dataSource == 0)
          {
            // Category and XValue both fill range 16237, but only a Category reference is saved
            // for later series of this graph.
            ClipItemAttr cclip = parseDataReference(text, sheetName);
            if (cclip != null)
            {
              ArrayUtil.setDataRange(ah, 16237, this.host, this.handle, cclip);
              rangeFlags |= 2;

              if (("Category".equalsIgnoreCase(this.currentName)) && (this.categoryRef == null))
              {
                this.categoryRef = cclip;
              }
            }
          }
          else
          {
            // Literal categories are split at every comma by splitQuotedList.
            String[] string = splitQuotedList(text);

            ArrayUtil.setCategories(this.host, ah, string);

            if (("Category".equalsIgnoreCase(this.currentName)) && (this.categories == null))
            {
              this.categories = string;
            }
          }
        }
        else if (("Value".equalsIgnoreCase(this.currentName)) || ("YValue".equalsIgnoreCase(this.currentName)))
        {
          String text = readDataText(this.currentNode, 0, -1);
          if (this.dataSource == 0)
          {
            ClipItemAttr cclip = parseDataReference(text, sheetName);
            if (cclip != null)
            {
              ArrayUtil.setDataRange(ah, 16238, this.host, this.handle, cclip);
              rangeFlags |= 4;
            }
          }
          else
          {
            // Literal values and bubble sizes are parsed by parseDoubleList into attributes 32760
            // and 32761.
            ArrayUtil.setValues(this.host, ah, 32760, parseDoubleList(text));
          }
        }
        else if ("BubbleSize".equalsIgnoreCase(this.currentName))
        {
          String text = readDataText(this.currentNode, 0, -1);
          if (this.dataSource == 0)
          {
            ClipItemAttr cclip = parseDataReference(text, sheetName);
            if (cclip != null)
            {
              ArrayUtil.setDataRange(ah, 16239, this.host, this.handle, cclip);
              rangeFlags |= 8;
            }
          }
          else
          {
            ArrayUtil.setValues(this.host, ah, 32761, parseDoubleList(text));
          }
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, 66, readInterior(this.currentNode));
          if (this.shadowed)
            AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, -182, 1);
        }
        else if (("Border".equalsIgnoreCase(this.currentName)) || ("Line".equalsIgnoreCase(this.currentName)))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, 72, readBorder(this.currentNode));
        }
        else if ("Marker".equalsIgnoreCase(this.currentName))
        {
          // readMarker resets shadowed, so the shadow flag reflects this Marker only. A Marker
          // also keeps the type code from changing to its marker-less variant below.
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, 30, readMarker(this.currentNode, seriesID));
          if (this.shadowed)
          {
            AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesID, -182, 1);
          }
          pointsFlag = true;
        }
        else if ("DataPoint".equalsIgnoreCase(this.currentName))
        {
          applyDataPoint(this.currentNode, seriesID);
        }
        else if (("DataLabels".equalsIgnoreCase(this.currentName)) || ("DataLabels_V10".equalsIgnoreCase(this.currentName)))
        {
          labels = applyLabelOptions(this.currentNode, new int[] { seriesID });
        }
        else if ("LabelContentEx".equalsIgnoreCase(this.currentName))
        {
          labels = applyLabelContent(this.currentNode, labels);
        }
        else if ("Trendline".equalsIgnoreCase(this.currentName))
        {
          applyTrendline(this.currentNode, seriesID);
        }
        else if ("UpDownBars".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, -120, 1);
          applyUpDownBars(this.currentNode, chID);
        }
        else if ("Smooth".equalsIgnoreCase(this.currentName))
        {
          // Smooth marks the series with 16397 = 1, which the type mapping below checks.
          AttrHelper.setAttrFFull(this.host, this.handle, 655360, seriesID, 16397, 1);
        }
        else if ("Explode".equalsIgnoreCase(this.currentName))
        {
          String tmp = this.currentNode.getText();
          if (tmp != null)
          {
            // Explode is stored per sub-chart on the chart, not on the series: 16424 for sub-chart
            // 1, otherwise 16425.
            AttrHelper.setAttrF(this.host, this.handle, 196608, (subChartID == 1) ? 16424 : 16425, NumberUtil.toInt(tmp));
          }
        }
      }
    }

    // without a marker element the series type switches to its marker-less variant
    if (!(pointsFlag))
    {
      if (graphType == 131072)
        graphType = 131075;
      else if (graphType == 131073)
        graphType = 131076;
      else if (graphType == 262148)
        graphType = 262147;
    }
    int nFlag;
    // Example: a scatter Smooth graph has code 262148; with no Marker it becomes 262147, and with
    // 16397 not 1 it is stored as 262145.
    if ((AttrHelper.getIntAttrG(this.host, this.handle, 655360, seriesID, 16397) != 1) && ((graphType == 262147) || (graphType == 262148)))
    {
      nFlag = graphType - 2;
    }
    else
    {
      nFlag = graphType;
    }

    AttrHelper.setAttrFFull(this.host, this.handle, 655360, seriesID, 16243, nFlag);

    // The very first series of the load creates the vector. Every later one has the graph's saved
    // category reference, or its literal list, applied over its own.
    if (this.series == null)
    {
      this.series = new Vector<>();
    }
    else
    {
      ClipItemAttr cclip = this.categoryRef;
      if (cclip != null)
      {
        ArrayUtil.setDataRange(ah, 16237, this.host, this.handle, cclip);
        rangeFlags |= 2;
      }
      else
      {
        String[] string = this.categories;
        if (string != null)
        {
          ArrayUtil.setCategories(this.host, ah, string);
        }
      }
    }

    ah.setValue(seriesID);
    ArrayUtil.setRangeFlags(ah, rangeFlags);

    // Example: series with indexes 0 and 3 grow the vector to size 4, leaving slots 1 and 2 null
    // for flushSeries to skip.
    while (this.series.size() <= seriesID)
    {
      this.series.addElement(null);
    }

    this.series.set(seriesID, ah);

    if (labels != 0)
    {
      // A series' own label flags are stored with 0x40 added.
      AttrHelper.setIntAttrTwo(this.host, this.handle, 655360, seriesID, 31, -134, labels | 0x40);

      String separator = this.labelSeparator;
      if (separator != null)
      {
        AttrHelper.setStringAttr(this.host, this.handle, 655360, seriesID, 31, 125, separator);
      }
    }

    return seriesID;
  }

  /**
   * Applies a Legend element to the 458752 group: placement, border, fill, font, entries,
   * orientation and the Delete toggle. The flags and orientation are written after the loop.
   */
  private void applyLegend(Node node)
  {
    int vertical = 0;
    // Starting value 9 for -185; a shadowed interior adds 2 and Delete toggles bit 1.
    int flags = 9;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Placement".equalsIgnoreCase(this.currentName))
        {
          String text = this.currentNode.getText();
          int position;
          // Top stores 3 and Bottom 1. Left 5, Corner 2 and any other text 4 also mark the legend
          // vertical, which a later Type element can override.
          if (text.equalsIgnoreCase("Top"))
          {
            position = 3;
          }
          else if (text.equalsIgnoreCase("Bottom"))
          {
            position = 1;
          }
          else
          {
            position = text.equalsIgnoreCase("Left") ? 5 : text.equalsIgnoreCase("Corner") ? 2 : 4;
            vertical = 1;
          }
          AttrHelper.setAttrF(this.host, this.handle, 458752, 16220, position);
        }
        else if ("Border".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 458752, 27, readBorder(this.currentNode));
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 458752, 19, readInterior(this.currentNode));
          if (this.shadowed)
            flags |= 2;
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 458752, 10, readFont(this.currentNode));
          // Unlike the other font readers, the legend always stores its autoscale state, as 1 or
          // 0.
          AttrHelper.setIntAttrDefault(this.host, this.handle, 458752, -184, this.fontAutoScale ? 1 : 0);
        }
        else if ("LegendEntry".equalsIgnoreCase(this.currentName))
        {
          applyLegendEntry(this.currentNode);
        }
        else if ("Type".equalsIgnoreCase(this.currentName))
        {
          String text = this.currentNode.getText();
          if ("Horizontal".equalsIgnoreCase(text))
            vertical = 0;
          else if ("Vertical".equalsIgnoreCase(text))
            vertical = 1;
        }
        else if ("Delete".equalsIgnoreCase(this.currentName))
        {
          // Both toggles use XOR, so a second Delete element would flip them back.
          flags ^= 1;
          this.chartFlags ^= 8;
        }
      }
    }
    AttrHelper.setIntAttrDefault(this.host, this.handle, 458752, -185, flags);
    AttrHelper.setAttrF(this.host, this.handle, 458752, 16225, vertical);
  }

  /**
   * Applies a LegendEntry to either a series or a trendline. The 1-based Index decides which, so
   * Index must come before Font or Delete, which otherwise target entry 0.
   */
  private void applyLegendEntry(Node node)
  {
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    int entryID = 0;
    boolean adjust = false;
    int index = 0;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();

      if ("Index".equalsIgnoreCase(this.currentName))
      {
        // Entries up to seriesCount are series, so the series must already be counted, which needs
        // the PlotArea element to come before Legend.
        int vInt = NumberUtil.parseInt(this.currentNode.getText(), 1);
        int count = this.seriesCount;
        if (vInt > count)
        {
          // entries after the series belong to trendlines
          count++;
          // Example: with 3 series, Index 5 gives 5 - 4 = 1, which is matched against the -171
          // order of each trendline; a match gives entry id trendline + 65536.
          index = vInt - count;

          int[] llink = ChartEditUtil.getOrderedTrendLines(this.host, this.handle);
          for (int j = (llink == null) ? -1 : llink.length - 1; j >= 0; j--)
          {
            if (index == AttrHelper.getItemAttr(this.host, this.handle, 851968, llink[j], -171))
            {
              index = llink[j];
              entryID = index + 65536;
              adjust = true;
              break;
            }
          }
        }
        else
        {
          // Series entries become 0-based: Index 2 selects entry and series position 1.
          vInt--;
          entryID = vInt;
          index = entryID;
        }
      }
      else if ("Font".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 524288, entryID, 10, readFont(this.currentNode));

        if (this.fontAutoScale)
          continue;
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 524288, entryID, -183, 0);
      }
      else if ("Delete".equalsIgnoreCase(this.currentName))
      {
        if (!(adjust))
        {
          // The series is found by its running position 16244, not by its series Index, and -181
          // is set to 0.
          int seriesHandle = ChartEditUtil.findSeriesByAttr(this.host, this.handle, 16244, index);
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, seriesHandle, -181, 0);
        }
        else
        {
          // A trendline entry toggles bit 1 of its -172 flags instead.
          int visible = AttrHelper.getItemAttr(this.host, this.handle, 851968, index, -172) ^ 1;
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, index, -172, visible);
        }
      }
    }
  }

  /**
   * Reads a Graph's type, subtypes and scale ids without applying anything, and appends two ints
   * to result: the axis group (-1, 0 or 1) and subtype | chartType << 16.
   */
  private void readChartGroupType(Node node, IntList result)
  {
    int sclID = 0;
    // chartType defaults to 0 (Column) for a Graph without a recognised Type.
    this.chartType = 0;
    String subType = null;
    String modifier = null;
    IntList iScales = null;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("ScaleID".equalsIgnoreCase(this.currentName))
        {
          if (iScales == null)
          {
            iScales = new IntList();
          }

          iScales.add(NumberUtil.parseInt(this.currentNode.getText(), 0));
        }
        else if ("Type".equalsIgnoreCase(this.currentName))
        {
          String value = this.currentNode.getText();
          if ("Column".equalsIgnoreCase(value))
            this.chartType = 0;
          else if ("Bar".equalsIgnoreCase(value))
            this.chartType = 1;
          else if ("Line".equalsIgnoreCase(value))
            this.chartType = 2;
          else if ("Pie".equalsIgnoreCase(value))
            this.chartType = 3;
          else if ("Scatter".equalsIgnoreCase(value))
            this.chartType = 4;
          else if ("Area".equalsIgnoreCase(value))
            this.chartType = 5;
          else if ("Doughnut".equalsIgnoreCase(value))
            this.chartType = 6;
          else if ("Radar".equalsIgnoreCase(value))
            this.chartType = 7;
          else if ("Surface".equalsIgnoreCase(value))
            this.chartType = 13;
          else if ("Bubble".equalsIgnoreCase(value))
            this.chartType = 8;
        }
        else if ("SubType".equalsIgnoreCase(this.currentName))
        {
          // The first SubType is the subtype and the second is the modifier; any further SubType
          // overwrites the modifier.
          if (subType == null)
            subType = this.currentNode.getText();
          else
            modifier = this.currentNode.getText();
        }
      }
    }

    // seriesTypeCode must run before the shift below, because it may replace chartType with 10, 11
    // or 12.
    int subChart = seriesTypeCode(subType, modifier);

    if (iScales != null)
    {
      // Examples: ScaleID 1 alone gives 1, ScaleID 3 alone gives 0, the pair (3, 4) gives 0, the
      // pair (1, 4) gives 1, and three or more ids give 1.
      if ((iScales.getSize() == 2) ? ((iScales.get(0) <= 2) || (iScales.get(1) <= 2)) : ((iScales.getSize() != 1) || (iScales.get(0) <= 2)))
      {
        sclID = 1;
      }
    }
    else
    {
      // A graph with no ScaleID reports -1 and is resolved later by applyPlotArea.
      sclID = -1;
    }
    result.add(sclID);
    result.add(subChart | (this.chartType << 16));
  }

  /**
   * Turns the subtype and modifier words into the subtype code for the current chartType. For
   * column and bar shapes it also rewrites chartType. Unmatched words give 0.
   */
  private int seriesTypeCode(String subType, String modifier)
  {
    int type = this.chartType;
    int result = 0;
    if ((type == 0) || (type == 1))
    {
      // bar-based shapes count as the shifted variants
      boolean horizontal;

      // Cylinder, Cone and Pyramid switch chartType to 10, 11 and 12. horizontal records whether
      // the graph was a Bar.
      if (("Cylinder".equalsIgnoreCase(modifier)) || ("Cylinder".equalsIgnoreCase(subType)))
      {
        horizontal = (this.chartType == 1);
        this.chartType = 10;
      }
      else if (("Cone".equalsIgnoreCase(modifier)) || ("Cone".equalsIgnoreCase(subType)))
      {
        horizontal = (this.chartType == 1);
        this.chartType = 11;
      }
      else if (("Pyramid".equalsIgnoreCase(modifier)) || ("Pyramid".equalsIgnoreCase(subType)))
      {
        horizontal = (this.chartType == 1);
        this.chartType = 12;
      }
      else
      {
        horizontal = false;
      }

      int grouping;
      // Clustered 0, Stacked 1, 100% Stacked or 100% 2, anything else 3.
      if ("Clustered".equalsIgnoreCase(subType))
        grouping = 0;
      else if ("Stacked".equalsIgnoreCase(subType))
        grouping = 1;
      else if (("100% Stacked".equalsIgnoreCase(subType)) || ("100%".equalsIgnoreCase(subType)))
        grouping = 2;
      else
        grouping = 3;

      int vInt;
      // A Stacked modifier on Clustered counts as 1, and a 100% Stacked modifier counts as 2
      // whatever the subtype.
      if (("Clustered".equalsIgnoreCase(subType)) && ("Stacked".equalsIgnoreCase(modifier)))
        vInt = 1;
      else if ("100% Stacked".equalsIgnoreCase(modifier))
        vInt = 2;
      else
        vInt = grouping;

      if (("3D".equalsIgnoreCase(modifier)) || ("3D".equalsIgnoreCase(subType)) || (horizontal))
        vInt += 3;

      // Example: Bar, Stacked, Cylinder gives chartType 10, grouping 1 and, being horizontal, 1 +
      // 3 = 4.
      result = vInt;
    }
    else if ((type == 2) || (type == 5))
    {
      // Line and area share Standard 0, Stacked 1, 100% Stacked 2.
      if ("Standard".equalsIgnoreCase(subType))
        result = 0;
      else if ("Stacked".equalsIgnoreCase(subType))
        result = 1;
      else if ("100% Stacked".equalsIgnoreCase(subType))
        result = 2;
      else
        result = 0;

      if (this.chartType == 2)
      {
        // A 3D line is always 6, and a Marker line adds 3, so Stacked with Marker gives 4. A 3D
        // area adds 3 instead.
        if ("3D".equalsIgnoreCase(modifier))
          result = 6;
        else if ("Marker".equalsIgnoreCase(modifier))
          result += 3;
      }

      if ((this.chartType == 5) && ("3D".equalsIgnoreCase(modifier)))
      {
        result += 3;
      }
    }
    else if (type == 3)
    {
      // Pie: Standard is 0, or 1 in 3D; Exploded is 4, or 3 in 3D; Of Pie 2; Of Bar 5.
      if ("Standard".equalsIgnoreCase(subType))
      {
        if ("3D".equalsIgnoreCase(modifier))
          result = 1;
      }
      else if ("Exploded".equalsIgnoreCase(subType))
      {
        if ("3D".equalsIgnoreCase(modifier))
          result = 3;
        else
          result = 4;
      }
      else if ("Of Pie".equalsIgnoreCase(subType))
        result = 2;
      else if ("Of Bar".equalsIgnoreCase(subType))
        result = 5;
    }
    else if (type == 4)
    {
      if ((modifier == null) || (modifier.length() == 0))
      {
        if ("Marker".equalsIgnoreCase(subType))
          result = 0;
        else if ("Line".equalsIgnoreCase(subType))
          result = 2;
        else if ("Smooth".equalsIgnoreCase(subType))
          result = 4;
      }
      else if (("Line".equalsIgnoreCase(subType)) || ("Line".equalsIgnoreCase(modifier)))
      {
        result = 1;
      }
      else if (("Marker".equalsIgnoreCase(subType)) || ("Marker".equalsIgnoreCase(modifier)))
      {
        result = 3;
      }
    }
    else if (type == 6)
    {
      if ("Exploded".equalsIgnoreCase(subType))
        result = 1;
    }
    else if (type == 7)
    {
      // Radar: any subtype other than Standard gives 2, and Standard with Marker gives 1.
      if (!("Standard".equalsIgnoreCase(subType)))
        result = 2;
      else if ("Marker".equalsIgnoreCase(modifier))
        result = 1;
    }
    else if (type == 8)
    {
      if ("3D".equalsIgnoreCase(modifier))
        result = 1;
    }
    else if (type == 10)
    {
      result = "Contour".equalsIgnoreCase(subType) ? 1 : 0;

      if ("Wireframe".equalsIgnoreCase(modifier))
        result += 3;
    }
    else if (type == 13)
    {
      // Surface: a 3D subtype gives 1 with Wireframe and 0 without; otherwise Wireframe gives 3
      // and anything else 2.
      if ("3D".equalsIgnoreCase(subType))
      {
        if ("Wireframe".equalsIgnoreCase(modifier))
          result = 1;
      }
      else if ("Wireframe".equalsIgnoreCase(modifier))
        result = 3;
      else
        result = 2;
    }

    return result;
  }

  /**
   * Each Line child of HiLowLines is written to attribute 77 of the sub-chart, so the last one
   * read is the one kept.
   */
  private void applyHiLowLines(Node node, int chID)
  {
    if (node.getNodeType() != 1)
      return;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    for (int i = 0; i < size; i++)
    {
      Node child = (Node)children.get(i);
      if ("Line".equalsIgnoreCase(child.getName()))
      {
        AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, 77, readBorder(child));
      }
    }
  }

  /**
   * A DataTable element sets chartFlags bit 4 by its mere presence. Its border and font go to the
   * 393216 group, and its Show bits go to -192 after the loop, 0 when none is present.
   */
  private void applyDataTable(Node node)
  {
    this.chartFlags |= 4;
    int flags = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();

        if ("Border".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 393216, 27, readBorder(this.currentNode));
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrDefault(this.host, this.handle, 393216, 10, readFont(this.currentNode));
          if (!(this.fontAutoScale))
          {
            AttrHelper.setIntAttrDefault(this.host, this.handle, 393216, -191, 0);
          }
        }
        else if ("ShowHorzBorder".equalsIgnoreCase(this.currentName))
        {
          flags |= 2;
        }
        else if ("ShowVertBorder".equalsIgnoreCase(this.currentName))
        {
          flags |= 4;
        }
        else if ("ShowOutline".equalsIgnoreCase(this.currentName))
        {
          flags |= 8;
        }
        else if ("ShowKeys".equalsIgnoreCase(this.currentName))
        {
          flags |= 1;
        }
      }
    }
    AttrHelper.setIntAttrDefault(this.host, this.handle, 393216, -192, flags);
  }

  /**
   * Applies one Axis element. Flags are kept in three locals that are written at the end:
   * labelFlags (-190), tickFlags (-189) and scaleFlags (-140), the last seeded from the stored
   * axis value. Placement, CrossesAt and the date-unit elements also touch the crossing or partner
   * axis. An Axis without AxisID works on axis 0 with scaleFlags starting from 0.
   */
  private void applyAxis(Node node)
  {
    String placement = null;
    // Default 49 has bits 1, 16 and 32. tickFlags packs the type bits (1, 4, 8) in the low nibble,
    // major tick in 0xF0, minor tick in 0xF00, label position in 0xF000 and the automatic bit at
    // 0x10000.
    int labelFlags = 49;
    int tickFlags = 33088;
    int visible = 1;
    int crossAtMin = 1;
    int dateAxis = 0;
    int scaleFlags = 0;
    int crossAxis = -1;
    int sclID = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Placement".equalsIgnoreCase(this.currentName))
        {
          placement = this.currentNode.getText();
        }
        else if ("AxisID".equalsIgnoreCase(this.currentName))
        {
          int axisID = NumberUtil.parseInt(this.currentNode.getText(), 0);
          // AxisID 2 or 5 aborts the whole element, so nothing, not even the flags, is written for
          // it.
          if ((axisID == 2) || (axisID == 5))
          {
            return;
          }
          // 0 and 1 stay, 3 becomes 2 and 4 becomes 3.
          if (axisID > 2)
            sclID = axisID - 1;
          else
            sclID = axisID;
          // The stored flags are read here so the writes at the end keep bits set earlier by
          // applyAxisScale.
          scaleFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140);
          // Placement must come before AxisID for these tick adjustments. Axis 0 at Bottom
          // replaces the major tick field with 0x20, while axis 1 at Left only ORs 0x20 in.
          if ((axisID == 0) && ("Bottom".equalsIgnoreCase(placement)))
            tickFlags = 0xff0f & tickFlags | 0x20;
          else if ((axisID == 1) && ("Left".equalsIgnoreCase(placement)))
            tickFlags |= 0x20;
        }
        else if ("ScaleID".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("Title".equalsIgnoreCase(this.currentName))
        {
          // The title index is sclID + 1, since title 0 belongs to the chart.
          applyChartTitle(this.currentNode, sclID + 1, ("Right".equalsIgnoreCase(placement)) || ("Left".equalsIgnoreCase(placement)));
        }
        else if ("Line".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, 70, readBorder(this.currentNode));
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, 10, readFont(this.currentNode));
          if (!(this.fontAutoScale))
          {
            AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, -188, 0);
          }
        }
        else if ("Alignment".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, 26, readAlignment(this.currentNode));
        }
        else if ("LabelOffset".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 26, -148, NumberUtil.parseInt(this.currentNode.getText(), 100));
        }
        else if ("Number".equalsIgnoreCase(this.currentName))
        {
          // The Number format clears the default 0x10 label bit unless it is source-linked, so 49
          // becomes 33.
          if (!(applyNumberFormat(this.currentNode, 131072, sclID)))
            labelFlags ^= 0x10;
        }
        else if ("MajorTick".equalsIgnoreCase(this.currentName))
        {
          // Each tick element replaces only its own field: none 0x10, inside 0x40, cross 0x80, any
          // other text 0x20 for the major tick.
          int base = 0xff0f & tickFlags;
          String text = this.currentNode.getText();
          if (text.equalsIgnoreCase("none"))
            tickFlags = base | 0x10;
          else if (text.equalsIgnoreCase("inside"))
            tickFlags = base | 0x40;
          else if (text.equalsIgnoreCase("cross"))
            tickFlags = base | 0x80;
          else
            tickFlags = base | 0x20;
        }
        else if ("MinorTick".equalsIgnoreCase(this.currentName))
        {
          int base = 0xf0ff & tickFlags;
          String text = this.currentNode.getText();
          if (text.equalsIgnoreCase("outside"))
            tickFlags = base | 0x200;
          else if (text.equalsIgnoreCase("inside"))
            tickFlags = base | 0x400;
          else if (text.equalsIgnoreCase("cross"))
            tickFlags = base | 0x800;
          else
            tickFlags = base | 0x100;
        }
        else if ("TickLabelPosition".equalsIgnoreCase(this.currentName))
        {
          // Masking with 0xfff also drops the 0x10000 bit, so a TickLabelPosition after Type
          // Automatic removes it.
          int base = tickFlags & 0xfff;
          String text = this.currentNode.getText();
          if ("none".equalsIgnoreCase(text))
            tickFlags = base | 0x1000;
          else if ("High".equalsIgnoreCase(text))
            tickFlags = base | 0x2000;
          else if ("low".equalsIgnoreCase(text))
            tickFlags = base | 0x4000;
          else
            tickFlags = base | 0x8000;
        }
        else if ("TickMarkSkip".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -136, NumberUtil.parseInt(this.currentNode.getText(), 1));
        }
        else if ("TickLabelSkip".equalsIgnoreCase(this.currentName))
        {
          // A skip of 1 sets bit 0x20, and any other value toggles it and stores the skip in -139.
          int skip = NumberUtil.parseInt(this.currentNode.getText(), 1);
          if (skip == 1)
          {
            scaleFlags |= 0x20;
          }
          else
          {
            scaleFlags ^= 0x20;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -139, skip);
          }
        }
        else if ("CrossingAxis".equalsIgnoreCase(this.currentName))
        {
          // The crossing axis id goes through the AxisID mapping, with 2 and 5 turned into -1;
          // CrossesAt and Placement later use it.
          crossAxis = NumberUtil.parseInt(this.currentNode.getText(), 0);
          if ((crossAxis != 2) && (crossAxis != 5))
          {
            if (crossAxis > 2)
              crossAxis--;
          }
          else
          {
            crossAxis = -1;
          }
        }
        else if ("CrossesAt".equalsIgnoreCase(this.currentName))
        {
          String text = this.currentNode.getText();
          double crossValue;
          if ("Minimum".equalsIgnoreCase(text))
          {
            crossValue = 0.0;
            crossAtMin = 1;
          }
          else if ("Maximum".equalsIgnoreCase(text))
          {
            crossValue = 0.0;
            crossAtMin = 0;
          }
          else
          {
            crossValue = NumberUtil.parseDouble(this.currentNode.getText(), 1.0);
          }
          // Values at or below -0.999 write nothing: -5 is skipped, while Minimum and Maximum
          // store 0.0 and toggle bit 0x10 on the crossing axis.
          if (!(crossValue + 1.0 > 0.001))
            continue;
          AttrHelper.setDoubleAttr(this.host, this.handle, 131072, crossAxis, 139, crossValue);
          int flags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, crossAxis, 29, -140) ^ 0x10;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, crossAxis, 29, -140, flags);
        }
        else if ("CrossBetween".equalsIgnoreCase(this.currentName))
        {
          if ("MidCategory".equalsIgnoreCase(this.currentNode.getText()))
          {
            // MidCategory toggles bit 0x200 on the axis one below this one, e.g. axis 0 for axis
            // 1.
            int target = sclID - 1;
            int flags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, target, 29, -140) ^ 0x200;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, target, 29, -140, flags);
          }
        }
        else if ("BaseUnit".equalsIgnoreCase(this.currentName))
        {
          // BaseUnit and the unit-type elements toggle their own scale bit, store Years 2, Months
          // 1 or anything else 0, and mark the axis as a date axis.
          scaleFlags ^= 0x1000;
          String text = this.currentNode.getText();
          int unit = "Years".equalsIgnoreCase(text) ? 2 : "Months".equalsIgnoreCase(text) ? 1 : 0;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -470, unit);
          dateAxis = 1;
        }
        else if ("MajorUnitType".equalsIgnoreCase(this.currentName))
        {
          scaleFlags ^= 0x2000;
          String text = this.currentNode.getText();
          int unit = "Years".equalsIgnoreCase(text) ? 2 : "Months".equalsIgnoreCase(text) ? 1 : 0;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -471, unit);
          dateAxis = 1;
        }
        else if ("MajorUnit".equalsIgnoreCase(this.currentName))
        {
          // A MajorUnit means a double step on a value axis, or an integer count when a date
          // element or Type TimeScale came earlier, so element order changes its meaning.
          if (dateAxis == 0)
          {
            double unit = NumberUtil.parseDouble(this.currentNode.getText(), 1.0);
            scaleFlags ^= 4;
            AttrHelper.setDoubleAttr(this.host, this.handle, 131072, sclID, 137, unit);
          }
          else
          {
            scaleFlags &= 0xdfff;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -472, NumberUtil.parseInt(this.currentNode.getText(), 0));
          }
        }
        else if ("MinorUnitType".equalsIgnoreCase(this.currentName))
        {
          scaleFlags ^= 0x4000;
          String text = this.currentNode.getText();
          int unit = "Years".equalsIgnoreCase(text) ? 2 : "Months".equalsIgnoreCase(text) ? 1 : 0;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -473, unit);
          dateAxis = 1;
        }
        else if ("MinorUnit".equalsIgnoreCase(this.currentName))
        {
          // Same split for MinorUnit: double 138 with bit 8 toggled, or integer -474 with bit
          // 0x4000 toggled.
          if (dateAxis == 0)
          {
            double unit = NumberUtil.parseDouble(this.currentNode.getText(), 1.0);
            scaleFlags ^= 8;
            AttrHelper.setDoubleAttr(this.host, this.handle, 131072, sclID, 138, unit);
          }
          else
          {
            scaleFlags ^= 0x4000;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -474, NumberUtil.parseInt(this.currentNode.getText(), 0));
          }
        }
        else if ("Type".equalsIgnoreCase(this.currentName))
        {
          String axisType = this.currentNode.getText();
          // Automatic sets 8 on even axes and 1 on odd ones, plus 0x10000; Value sets 1, Category
          // 8 and TimeScale 4.
          if ("Automatic".equalsIgnoreCase(axisType))
          {
            tickFlags = ((sclID % 2 == 0) ? 8 : 1) | tickFlags | 0x10000;
          }
          else if ("Value".equalsIgnoreCase(axisType))
          {
            tickFlags |= 1;
          }
          else if ("Category".equalsIgnoreCase(axisType))
          {
            tickFlags |= 8;
          }
          else if ("TimeScale".equalsIgnoreCase(axisType))
          {
            tickFlags |= 4;
            dateAxis = 1;
          }
        }
        else if ("DisplayUnits".equalsIgnoreCase(this.currentName))
        {
          // Display units are passed index sclID + 5. A LabelEntry inside sets label bit 8, and
          // its absence clears scale bit 0x40.
          if (applyDisplayUnits(this.currentNode, sclID + 5))
            labelFlags |= 8;
          else
            scaleFlags &= 0xffbf;
        }
        else if ("MajorGridlines".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 2;
          // Only the first child node of a gridlines element is read as its line; an empty element
          // just sets the gridline bit.
          Element gridlines = (Element)this.currentNode;
          int lineCount = gridlines.nodeCount();
          List lines = gridlines.content();
          if ((lineCount <= 0) || (lines == null))
            continue;
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, 71, readBorder((Node)lines.get(0)));
        }
        else if ("MinorGridlines".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 0x40;
          Element gridlines = (Element)this.currentNode;
          int lineCount = gridlines.nodeCount();
          List lines = gridlines.content();
          if ((lineCount <= 0) || (lines == null))
            continue;
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, 82, readBorder((Node)lines.get(0)));
        }
        else if ("Delete".equalsIgnoreCase(this.currentName))
        {
          visible = 0;
        }
      }
    }
    // The whole -140 value is replaced by scaleFlags, which began from the stored value read at
    // AxisID.
    AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -140, scaleFlags);

    // Visibility lives in chartFlags bit sclID + 4: axis 2 uses 64. A deleted axis clears that bit
    // only when it was set.
    if (visible != 0)
    {
      this.chartFlags = this.chartFlags | (16 << sclID);
    }
    else if (EIBaseReader.isBitSet(this.chartFlags, sclID + 4))
    {
      this.chartFlags = this.chartFlags ^ (16 << sclID);
    }

    if (placement != null)
    {
      if (("Left".equalsIgnoreCase(placement)) || ("Right".equalsIgnoreCase(placement)))
      {
        labelFlags |= 4;
      }
      // Primary axes (0, 1) count Right and Top as opposite and secondary axes count Left and
      // Bottom; the vertical placements also set label bit 4.
      boolean opposite = (sclID < 2)
          ? (("Right".equalsIgnoreCase(placement)) || ("Top".equalsIgnoreCase(placement)))
          : (("Left".equalsIgnoreCase(placement)) || ("Bottom".equalsIgnoreCase(placement)));
      // The crossing axis is -1 when no valid CrossingAxis was read.
      int crossFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, crossAxis, 29, -140);
      if (sclID < 2)
      {
        if (crossAtMin != 0)
        {
          if (opposite)
          {
            // The partner pairs 0 with 1 and 2 with 3, and an opposite placement sets its bit
            // 0x80.
            int partner = ((sclID != 0) && (sclID != 2)) ? sclID - 1 : sclID + 1;
            int flags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, partner, 29, -140) | 0x80;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, partner, 29, -140, flags);
          }
        }
        else
        {
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, crossAxis, 29, -140, crossFlags | 0x100);
        }
      }
      else
      {
        // For a secondary axis, bit 0x100 of the crossing axis is set and then cleared again when
        // crossing at the minimum, the default unless CrossesAt was Maximum.
        int flags = crossFlags | 0x100;
        if (crossAtMin != 0)
        {
          flags ^= 0x100;
          if (opposite)
          {
            int partner = ((sclID != 0) && (sclID != 2)) ? sclID - 1 : sclID + 1;
            int partnerFlags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, partner, 29, -140) | 0x80;
            AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, partner, 29, -140, partnerFlags);
          }
        }
        AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, crossAxis, 29, -140, flags);
      }
    }
    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, -190, labelFlags);
    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 131072, sclID, -189, tickFlags);

    // whole-number minimum and maximum of date axes are also stored as integers
    if ((dateAxis != 0) || ((!EIBaseReader.isBitSet(tickFlags, 0)) && (sclID % 2 == 0)))
    {
      // Reached for a date axis, or for an even axis whose type bit 1 is clear. The stored minimum
      // and maximum are checked only while their auto bits 1 and 2 are clear.
      int flags = AttrHelper.getIntAttrB(this.host, this.handle, 131072, sclID, 29, -140);
      if (!EIBaseReader.isBitSet(flags, 0))
      {
        double min = AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 135);
        int intMin = (int)min;
        // Example: a minimum of 3.0 sets bit 1, toggles 0x400 and stores 3 in -468; a minimum of
        // 2.5 leaves everything as is.
        if (min - intMin == 0.0)
        {
          flags = (flags | 1) ^ 0x400;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -468, intMin);
        }
      }
      if (!EIBaseReader.isBitSet(flags, 1))
      {
        double max = AttrHelper.getDoubleAttr(this.host, this.handle, 131072, sclID, 136);
        int intMax = (int)max;
        if (max - intMax == 0.0)
        {
          flags = (flags | 2) ^ 0x800;
          AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -469, intMax);
        }
      }
      AttrHelper.setIntAttrTwo(this.host, this.handle, 131072, sclID, 29, -140, flags);
    }
  }

  /**
   * Reads an Alignment element into a font attribute id built by ChartEditUtil.createFontAttr.
   * Rotation text Vertical sets the vertical flag, and any other rotation text is parsed as an
   * angle with default 0.
   */
  private int readAlignment(Node node)
  {
    int alignment1 = 1;
    int alignment2 = 1;
    int rotation = 0;
    int rotate = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        Node child = (Node)children.get(i);
        String name = child.getName();
        if ("Rotation".equalsIgnoreCase(name))
        {
          if ("Vertical".equalsIgnoreCase(child.getText()))
            rotate = 1;
          else
            rotation = NumberUtil.parseInt(child.getText(), 0);
        }
        else if (("Horizontal".equalsIgnoreCase(name)) || ("Vertical".equalsIgnoreCase(name)))
        {
          String text = child.getText();
          int align;

          // Left/Top 1, Right/Bottom 2, Justify 3, Distributed 4; any other text, such as Center,
          // also gives 1.
          if (("Left".equalsIgnoreCase(text)) || ("Top".equalsIgnoreCase(text)))
            align = 1;
          else if (("Right".equalsIgnoreCase(text)) || ("Bottom".equalsIgnoreCase(text)))
            align = 2;
          else if ("Justify".equalsIgnoreCase(text))
            align = 3;
          else if ("Distributed".equalsIgnoreCase(text))
            align = 4;
          else
            align = 1;

          if ("Horizontal".equalsIgnoreCase(name))
            alignment1 = align;
          else
            alignment2 = align;
        }
      }
    }
    return ChartEditUtil.createFontAttr(this.host, 0, 100, rotate, rotation, alignment1, alignment2); // choice: (direction, scale, vertical, angle, alignments) is createFontAttr, as ChartXmlReader:469 calls it
  }

  /**
   * Builds a new FontFormat from a Font element, leaves it in this.fontFormat, updates
   * fontAutoScale, and returns the format's index in the record cache.
   */
  private int readFont(Node node)
  {
    int color = 0;
    this.fontAutoScale = false;
    this.fontFormat = new FontFormat();

    int bui = 0;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        Node child = (Node)children.get(i);
        String name = child.getName();
        if ("FontName".equalsIgnoreCase(name))
        {
          String fontName = child.getText();
          // fonts that can show a CJK character are stored as the Asian font
          if (FontCache.getFontByName(fontName, 0, 10.0F).canDisplay('人'))
          {
            this.fontFormat.setAsiaName(fontName);
            this.fontFormat.setAsiaNameFlag(true);
          }
          else
          {
            this.fontFormat.setLatinNameFlag(true);
            this.fontFormat.setLatinName(fontName);
          }
        }
        else if ("Size".equalsIgnoreCase(name))
        {
          // An unparsable size becomes 12.
          this.fontFormat.setFontSize(NumberUtil.parseFloat(child.getText(), 12.0F));
          this.fontFormat.setFontSizeFlag(true);
        }
        else if ("B".equalsIgnoreCase(name))
        {
          bui++;
        }
        else if ("I".equalsIgnoreCase(name))
        {
          bui += 2;
        }
        else if ("S".equalsIgnoreCase(name))
        {
          this.fontFormat.setStrike((byte) 2);
          this.fontFormat.setStrikeFlag(true);
        }
        else if ("ColorIndex".equalsIgnoreCase(name))
        {
          // Non-numeric ColorIndex text throws NumberFormatException from Integer.parseInt.
          color = Integer.parseInt(child.getText());
        }
        else if ("Sup".equalsIgnoreCase(name))
        {
          this.fontFormat.setSuperscript((byte) 2);
          this.fontFormat.setSuperscriptFlag(true);
        }
        else if ("Sub".equalsIgnoreCase(name))
        {
          this.fontFormat.setSubscript((byte) 2);
          this.fontFormat.setSubscriptFlag(true);
        }
        else if ("U".equalsIgnoreCase(name))
        {
          this.fontFormat.setUnderlineType(2);
          this.fontFormat.setUnderlineFlag(true);
        }
        else if ("DoubleUnderLine".equalsIgnoreCase(name))
        {
          this.fontFormat.setUnderlineType(3);
          this.fontFormat.setUnderlineFlag(true);
        }
        else if ("AutoScale".equalsIgnoreCase(name))
        {
          this.fontAutoScale = true;
        }
      }
    }

    // color starts at 0, so a font without ColorIndex still takes palette entry 0; indexes outside
    // 0..55 set no colour.
    if ((color >= 0) && (color < 56))
    {
      this.fontFormat.setColor(this.palette[color]);
      this.fontFormat.setColorFlag(true);
    }

    if (bui != 0)
    {
      this.fontFormat.setStyle(bui);
      this.fontFormat.setStyleFlag(true);
    }
    return FontIndexer.getFontIndex(this.fontFormat, this.formatSource);
  }

  /**
   * Reads a Border or Line element into a line attribute id, or returns -1 when the element set
   * nothing. show is 1 for ColorIndex none and 2 once a colour, style or weight is given.
   */
  private int readBorder(Node node)
  {
    int style = 1;
    int show;
    int width;
    int color;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      show = 0;
      width = 1;
      color = -1;
      for (int i = 0; i < size; i++)
      {
        Node child = (Node)children.get(i);
        String name = child.getName();
        if ("ColorIndex".equalsIgnoreCase(name))
        {
          // none hides the line but still counts as an explicit border, so a line attribute is
          // created instead of returning -1.
          if (child.getText().equalsIgnoreCase("none"))
          {
            show = 1;
            continue;
          }
          color = Integer.parseInt(child.getText());
          show = 2;
        }
        else if ("LineStyle".equalsIgnoreCase(name))
        {
          String text = child.getText();
          // Style names map to 1..8, and unknown text keeps the previous style while still marking
          // the border as shown.
          if ("solid".equalsIgnoreCase(text))
            style = 1;
          else if ("Dash".equalsIgnoreCase(text))
            style = 2;
          else if ("dot".equalsIgnoreCase(text))
            style = 3;
          else if ("DashDot".equalsIgnoreCase(text))
            style = 4;
          else if ("DashDotDot".equalsIgnoreCase(text))
            style = 5;
          else if ("Grey50".equalsIgnoreCase(text))
            style = 6;
          else if ("Grey75".equalsIgnoreCase(text))
            style = 7;
          else if ("Grey25".equalsIgnoreCase(text))
            style = 8;
          show = 2;
        }
        else if ("Weight".equalsIgnoreCase(name))
        {
          String text = child.getText();
          show = 2;
          // hairline 1, Medium 3, Wide 4, any other text 2.
          if ("hairline".equalsIgnoreCase(text))
            width = 1;
          else if ("Medium".equalsIgnoreCase(text))
            width = 3;
          else if ("Wide".equalsIgnoreCase(text))
            width = 4;
          else
            width = 2;
        }
      }
    }
    else
    {
      show = 0;
      width = 1;
      color = -1;
    }
    // Example: an empty Border returns -1. One holding only ColorIndex none gives show 1, style 1,
    // width 1 and colour paletteIndex(-1, 0) = 0.
    if (show == 0)
      return -1;
    return ChartEditUtil.createLineAttr(this.host, show, style, width, paletteIndex(color, 0)); // choice: the line attr set (show, style, width, colour) is createLineAttr, as ChartXmlReader:1091
  }

  /**
   * Reads an Interior element into a fill attribute id. Integer.MAX_VALUE is returned when nothing
   * usable was given, which label and point callers treat as "no interior". shadowed is left set
   * when a Shadow child was present.
   */
  private int readInterior(Node node)
  {
    int eID = 0;
    this.shadowed = false;
    Node fill = null;
    int type;
    int color;

    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      // type 0 means nothing given, 1 ColorIndex none, 2 a colour or a fill effect.
      type = 0;
      color = -1;
      for (int i = 0; i < size; i++)
      {
        Node child = (Node)children.get(i);
        String name = child.getName();
        if ("Shadow".equalsIgnoreCase(name))
        {
          this.shadowed = true;
        }
        else if ("ColorIndex".equalsIgnoreCase(name))
        {
          if ("none".equalsIgnoreCase(child.getText()))
          {
            type = 1;
            continue;
          }
          color = Integer.parseInt(child.getText());
          type = 2;
        }
        else if ("FillEffect".equalsIgnoreCase(name))
        {
          int size2;
          List colors;
          if (child.getNodeType() == 1)
          {
            Element element2 = (Element)child;
            size2 = element2.nodeCount();
            colors = (size2 > 0) ? element2.content() : null;
          }
          else
          {
            colors = null;
            size2 = 0;
          }
          // Walking backward makes the first FILL in document order the one kept.
          for (int j = size2 - 1; j >= 0; j--)
          {
            Node cTemp = (Node)colors.get(j);
            if ("FILL".equalsIgnoreCase(cTemp.getName()))
              fill = cTemp;
          }
          type = 2;
        }
      }
    }
    else
    {
      type = 0;
      color = -1;
    }
    if (fill != null)
    {
      Element fillreader = (Element)fill;
      // An empty FILL, with no child nodes and no attributes, returns Integer.MAX_VALUE like a
      // missing interior.
      if ((fillreader.nodeCount() == 0) && (fillreader.attributeCount() == 0))
      {
        return Integer.MAX_VALUE;
      }

      ShapeReader resolver = this.styleResolver;
      // Without a style resolver the fill id stays 0, and the attribute is still looked up with
      // -210 = 2.
      int fillID = (resolver != null)
          ? resolver.parseFill(this.spec, 0, 268435479, this.host.getOwner().getRecordCache(), fillreader, 1, 0, null)
          : eID;
      return AttrHelper.findAttrI(this.host, 268435479, fillID, -210, 2);
    }
    if (type == 0)
    {
      return Integer.MAX_VALUE;
    }

    // A none interior passes type 1 with colour -1, since paletteIndex(-1, -1) returns -1.
    return ChartEditUtil.createRangeAttr(this.host, type, paletteIndex(color, -1));
  }

  /**
   * Adds the Show bits of a LabelContentEx element to defaultLabel: series name 1, category 2,
   * value 4, percent 8, bubble size 16. A Separator child is kept in labelSeparator.
   */
  private int applyLabelContent(Node node, int defaultLabel)
  {
    int chTypes = defaultLabel;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("ShowValue".equalsIgnoreCase(this.currentName))
          chTypes |= 4;
        else if ("ShowCategoryName".equalsIgnoreCase(this.currentName))
          chTypes |= 2;
        else if ("ShowSeriesName".equalsIgnoreCase(this.currentName))
          chTypes |= 1;
        else if ("ShowPercent".equalsIgnoreCase(this.currentName))
          chTypes |= 8;
        else if ("ShowBubbleSize".equalsIgnoreCase(this.currentName))
          chTypes |= 16;
        else if ("Separator".equalsIgnoreCase(this.currentName))
          this.labelSeparator = this.currentNode.getText();
      }
    }
    return chTypes;
  }

  /**
   * Applies a Number element to item handle of group type. The parameter handle shadows the field,
   * so this.handle is still the chart. Returns true only when a SourceLinked child was present.
   */
  private boolean applyNumberFormat(Node node, int type, int handle)
  {
    if (node.getNodeType() != 1)
      return false;
    Element element = (Element)node;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    boolean linked = false;
    for (int i = 0; i < size; i++)
    {
      Node child = (Node)children.get(i);
      String name = child.getName();
      int fID;

      if ("FormatString".equalsIgnoreCase(name))
      {
        String format = child.getText();
        // A format whose type cannot be detected is skipped; a detected one stores its type in
        // -260 before the string is looked up under the item's current format category.
        int fmtType = FormatTypeResolver.detectFormatType(format);
        if ((fmtType == -1) || (format == null))
          continue;
        AttrHelper.setIntAttrTwo(this.host, this.handle, type, handle, 25, -260, fmtType);

        int category = AttrHelper.getItemAttr(this.host, this.handle, type, handle, 25);

        fID = AttrHelper.findStringAttr(this.host, 268435485, category, 124, format);
      }
      else if ("BuiltInFormat".equalsIgnoreCase(name))
      {
        // BuiltInFormat 0, or unparsable text, is skipped; other ids index
        // CellsConstantsObj.stringCustom and store type 11.
        int id = NumberUtil.parseInt(child.getText(), 0);
        if (id == 0)
          continue;
        String format = CellsConstantsObj.stringCustom[id];
        AttrHelper.setIntAttrTwo(this.host, this.handle, type, handle, 25, -260, 11);

        int category = AttrHelper.getItemAttr(this.host, this.handle, type, handle, 25);

        fID = AttrHelper.findStringAttr(this.host, 268435485, category, 124, format);
      }
      else
      {
        if ("SourceLinked".equalsIgnoreCase(name))
          linked = true;
        continue;
      }
      AttrHelper.setIntAttrWithIndex(this.host, this.handle, type, handle, 25, fID);
    }

    // An unlinked format sets -175 for series items and -177 for point items to 0; other groups
    // get nothing here.
    if (!(linked))
    {
      if (type == 655360)
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, type, handle, -175, 0);
      else if (type == 327680)
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, type, handle, -177, 0);
    }
    return linked;
  }

  /**
   * Applies one DataLabels element to every series in links and returns its label flags: 64 when
   * it has a Delete child, 0 for empty links. Format ids of -1 or Integer.MAX_VALUE are not
   * written.
   */
  private int applyLabelOptions(Node lNode, int[] links)
  {
    int size = (links == null) ? 0 : links.length;
    if (size == 0)
      return 0;
    Node fontNode = null;
    this.labelSeparator = null;
    int labelFlags = 0;
    boolean borderFlag = false;
    boolean deleted = false;
    if (lNode.getNodeType() == 1)
    {
      Element element = (Element)lNode;

      int nCount = element.nodeCount();
      List children = (nCount > 0) ? element.content() : null;
      for (int i = 0; i < nCount; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Alignment".equalsIgnoreCase(this.currentName))
        {
          int alignFlag = readAlignment(this.currentNode);
          if ((alignFlag >= 0) && (alignFlag != Integer.MAX_VALUE))
          {
            for (int j = 0; j < size; j++)
            {
              AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, links[j], 26, alignFlag);
            }
          }
        }
        else if ("Border".equalsIgnoreCase(this.currentName))
        {
          int borderID = readBorder(this.currentNode);
          if ((borderID >= 0) && (borderID != Integer.MAX_VALUE))
          {
            for (int j = 0; j < size; j++)
            {
              AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, links[j], 73, borderID);
            }
          }
          borderFlag = true;
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          int font = readFont(this.currentNode);
          if ((font >= 0) && (font != Integer.MAX_VALUE))
          {
            for (int j = 0; j < size; j++)
            {
              AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, links[j], 10, font);
            }
          }
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          int vInt = readInterior(this.currentNode);
          // A missing interior still writes -210 = 0 on attribute 67 when the element had a
          // shadow, and the shadow then sets -179.
          if ((vInt >= 0) || (this.shadowed))
          {
            for (int j = 0; j < size; j++)
            {
              if ((vInt != -1) && (vInt != Integer.MAX_VALUE))
                AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, links[j], 67, vInt);
              else
                AttrHelper.setIntAttrTwo(this.host, this.handle, 655360, links[j], 67, -210, 0);

              if (this.shadowed)
              {
                AttrHelper.setIntAttrWithIndex(this.host, this.handle, 655360, links[j], -179, 1);
              }
            }
          }
        }
        else if ("Number".equalsIgnoreCase(this.currentName))
        {
          for (int j = 0; j < size; j++)
          {
            applyNumberFormat(this.currentNode, 655360, links[j]);
          }
        }
        else if ("ShowLegendKey".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 32;
        }
        else if ("ShowValue".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 4;
        }
        else if ("ShowCategoryName".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 2;
        }
        else if ("ShowLeaderLines".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("ShowPercent".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 8;
        }
        else if ("ShowBubbleSize".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 16;
        }
        else if ("ShowSeriesName".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 1;
        }
        else if ("LabelEntry".equalsIgnoreCase(this.currentName))
        {
          // Per-point label entries apply only when the labels belong to a single series.
          if (size == 1)
            applyDataLabels(this.currentNode, links[0]);
        }
        else if ("LabelContentEx".equalsIgnoreCase(this.currentName))
        {
          // LabelContentEx is applied after the loop, so its bits merge with the Show bits
          // wherever it appears.
          fontNode = this.currentNode;
        }
        else if ("Delete".equalsIgnoreCase(this.currentName))
        {
          deleted = true;
        }
      }
    }

    // Labels without a Border and not deleted get -155 of attribute 73 set to 0.
    if ((!(borderFlag)) && (!(deleted)))
    {
      for (int j = 0; j < size; j++)
      {
        AttrHelper.setIntAttrTwo(this.host, this.handle, 655360, links[j], 73, -155, 0);
      }
    }

    int result = (fontNode != null) ? applyLabelContent(fontNode, labelFlags) : labelFlags;

    // Delete overrides every Show bit and returns 64.
    return deleted ? 64 : result;
  }

  /**
   * Applies the label format of a trendline (called from applyTrendline with its id) to the 851968
   * group, including an optional rich-text caption.
   */
  private void applyPointFormat(Node pNode, int ID)
  {
    if (pNode.getNodeType() != 1)
      return;
    Element element = (Element)pNode;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    boolean borderFlag = false;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();
      if ("Border".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, 74, readBorder(this.currentNode));

        borderFlag = true;
      }
      else if ("Interior".equalsIgnoreCase(this.currentName))
      {
        int vInt5 = readInterior(this.currentNode);
        // A missing interior stores a range attribute of type 0 with colour -1; an interior that
        // returned -1 stores nothing.
        if ((vInt5 == Integer.MAX_VALUE) || (vInt5 == -1))
        {
          if (vInt5 == Integer.MAX_VALUE)
          {
            int paletteColor = ChartEditUtil.createRangeAttr(this.host, 0, paletteIndex(-1, -1));
            AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, 68, paletteColor);
          }
        }
        else
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, 68, vInt5);
        }

        if (!(this.shadowed))
          continue;
        // A shadow ORs 64 into the trendline's -172 flags, which applyTrendline reads back after
        // this call.
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, -172, AttrHelper.getItemAttr(this.host, this.handle, 851968, ID, -172) | 64);
      }
      else if ("Font".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, 10, readFont(this.currentNode));
      }
      else if ("Number".equalsIgnoreCase(this.currentName))
      {
        applyNumberFormat(this.currentNode, 851968, ID);
      }
      else if ("Alignment".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, ID, 26, readAlignment(this.currentNode));
      }
      else if ("Caption".equalsIgnoreCase(this.currentName))
      {
        // readDataText links the caption text object to this trendline itself; its return value is
        // not needed.
        readDataText(this.currentNode, 851968, ID);
      }
    }
    if (!(borderFlag))
      AttrHelper.setIntAttrTwo(this.host, this.handle, 851968, ID, 74, -155, 0);
  }

  /**
   * Applies one DataPoint element of a series to the 327680 group. Index must come before the
   * format children, or they go to point 0.
   */
  private void applyDataPoint(Node pNode, int seriesID)
  {
    if (pNode.getNodeType() != 1)
      return;
    Element element = (Element)pNode;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    int pointID = 0;
    for (int i = 0; i < size; i++)
    {
      this.currentNode = ((Node)children.get(i));
      this.currentName = this.currentNode.getName();
      if ("Index".equalsIgnoreCase(this.currentName))
      {
        // Example: series 2, point 5 gives (2 << 16) + 5 = 131077.
        pointID = (seriesID << 16) + NumberUtil.parseInt(this.currentNode.getText(), 0);
      }
      else if (("Border".equalsIgnoreCase(this.currentName)) || ("Line".equalsIgnoreCase(this.currentName)))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, pointID, 74, readBorder(this.currentNode));
      }
      else if ("Interior".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, pointID, 68, readInterior(this.currentNode));
        if (this.shadowed)
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, pointID, -178, 1);
      }
      else if ("Marker".equalsIgnoreCase(this.currentName))
      {
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, pointID, 30, readMarker(this.currentNode, seriesID));
        if (this.shadowed)
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, pointID, -178, 1);
      }
      else if (("Explode".equalsIgnoreCase(this.currentName)) && (pointID != -1))
      {
        String text = this.currentNode.getText();
        if (text != null)
        {
          AttrHelper.setAttrFFull(this.host, this.handle, 327680, pointID, 16426, NumberUtil.toInt(text));
        }
      }
    }
  }

  /**
   * Adds a trendline to series ID. Its id and order come from the trendlines already stored, and
   * its type, period or order value, name, forecasts, intercept and display flags are stored. A
   * LabelEntry formats its label.
   */
  private void applyTrendline(Node tNode, int ID)
  {
    int[] groups = ChartEditUtil.getTrendLinesOfSeries(this.host, this.handle, ID);
    // Example: series 1 with one existing trendline gets id (1 << 16) + 1 = 65537.
    int id = (ID << 16) + ((groups == null) ? 0 : groups.length);
    int[] allGroups = ChartEditUtil.getOrderedTrendLines(this.host, this.handle);
    int order = (allGroups == null) ? 0 : allGroups.length;

    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -171, order);

    // Starting value 11 for -172; Name toggles 8, Intercept adds 4, DisplayEq 16 and DisplayRSqr
    // 32.
    int flags = 11;
    int vInt = -1;
    int tID = 0;
    if (tNode.getNodeType() == 1)
    {
      Element element = (Element)tNode;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Index".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("Type".equalsIgnoreCase(this.currentName))
        {
          String text = this.currentNode.getText();
          // Linear 0, Logarithmic 1, Polynomial 2, Power 3, Exponential 4, any other text 5.
          if (text.equalsIgnoreCase("Linear"))
            tID = 0;
          else if (text.equalsIgnoreCase("Logarithmic"))
            tID = 1;
          else if (text.equalsIgnoreCase("Polynomial"))
            tID = 2;
          else if (text.equalsIgnoreCase("Power"))
            tID = 3;
          else if (text.equalsIgnoreCase("Exponential"))
            tID = 4;
          else
            tID = 5;
        }
        else if ("Value".equalsIgnoreCase(this.currentName))
        {
          vInt = NumberUtil.parseInt(this.currentNode.getText(), -1);
        }
        else if ("Line".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, 76, readBorder(this.currentNode));
        }
        else if ("Name".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setStringAttrWithIndex(this.host, this.handle, 851968, id, 128, this.currentNode.getText());

          flags ^= 8;
        }
        else if ("ForWard".equalsIgnoreCase(this.currentName))
        {
          double value = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
          AttrHelper.setDoubleAttr(this.host, this.handle, 851968, id, 141, value);
        }
        else if ("BackWard".equalsIgnoreCase(this.currentName))
        {
          double value = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
          AttrHelper.setDoubleAttr(this.host, this.handle, 851968, id, 143, value);
        }
        else if ("Intercept".equalsIgnoreCase(this.currentName))
        {
          double value = NumberUtil.parseDouble(this.currentNode.getText(), 0.0D);
          AttrHelper.setDoubleAttr(this.host, this.handle, 851968, id, 142, value);

          flags |= 4;
        }
        else if ("DisplayEq".equalsIgnoreCase(this.currentName))
        {
          flags |= 16;
        }
        else if ("DisplayRSqr".equalsIgnoreCase(this.currentName))
        {
          flags |= 32;
        }
        else if ("LabelEntry".equalsIgnoreCase(this.currentName))
        {
          // Flags are stored before applyPointFormat and read back after it, so the 64 bit it may
          // add survives the final write.
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -172, flags);
          applyPointFormat(this.currentNode, id);
          flags = AttrHelper.getItemAttr(this.host, this.handle, 851968, id, -172);
        }
      }
    }

    // Value is stored in -168 for type 5 or -167 for type 2; other types ignore it.
    if (vInt != -1)
    {
      if (tID == 5)
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -168, vInt);
      else if (tID == 2)
        AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -167, vInt);
    }

    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -170, tID);
    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 851968, id, -172, flags);
  }

  /**
   * Applies UpDownBars to sub-chart chID: up bars use border 78 and fill 63, down bars border 81
   * and fill 64.
   */
  private void applyUpDownBars(Node upDownBars, int chID)
  {
    if (upDownBars.getNodeType() != 1)
      return;
    Element element = (Element)upDownBars;

    int size = element.nodeCount();
    List children = (size > 0) ? element.content() : null;
    for (int i = 0; i < size; i++)
    {
      Node child = (Node)children.get(i);
      String name = child.getName();
      if (("UpBars".equalsIgnoreCase(name)) || ("DownBars".equalsIgnoreCase(name)))
      {
        int borderAttr;
        int fillAttr;
        if ("UpBars".equalsIgnoreCase(name))
        {
          borderAttr = 78;
          fillAttr = 63;
        }
        else
        {
          borderAttr = 81;
          fillAttr = 64;
        }
        List parts;
        int partCount;
        if (child.getNodeType() == 1)
        {
          Element bars = (Element)child;
          partCount = bars.nodeCount();
          parts = (partCount > 0) ? bars.content() : null;
        }
        else
        {
          parts = null;
          partCount = 0;
        }
        // Parts are walked from the end, so for repeated Border or Interior children the first one
        // in document order is written last and wins.
        while (--partCount >= 0)
        {
          Node part = (Node)parts.get(partCount);
          String partName = part.getName();
          if ("Border".equalsIgnoreCase(partName))
          {
            AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, borderAttr, readBorder(part));
          }
          else if ("Interior".equalsIgnoreCase(partName))
          {
            AttrHelper.setIntAttrEx(this.host, this.handle, 196608, chID, fillAttr, readInterior(part));
          }
        }
      }
    }
  }

  /**
   * Reads a Marker element into a marker format id. shadowed reflects a Shadow inside its
   * Interior. Colours go through paletteIndex with default 0, and ColorIndex none gives
   * Integer.MAX_VALUE with state -2.
   */
  private int readMarker(Node mNode, int ID)
  {
    this.shadowed = false;
    int shown = 1;
    int vStyle;
    int markerSize;
    int borderColor;
    int fillColor;
    int borderState;
    int fillState;
    if (mNode.getNodeType() == 1)
    {
      Element element = (Element)mNode;

      int count = element.nodeCount();
      List children = (count > 0) ? element.content() : null;
      int index = 0;
      vStyle = 0;
      int symbolShown = 0;
      markerSize = 5;
      borderColor = Integer.MAX_VALUE;
      fillColor = Integer.MAX_VALUE;
      borderState = -1;
      fillState = -1;
      // shown ends as 0 when no Symbol was read, 2 after a non-none Symbol, and 1 when Symbol none
      // stops the loop, skipping the children after it. With shown 1 and ID 0 or more, the series'
      // default symbol replaces vStyle.
      while (true)
      {
        if (index >= count)
        {
          shown = symbolShown;
          break;
        }
        Node child = (Node)children.get(index);
        String name = child.getName();
        if ("Symbol".equalsIgnoreCase(name))
        {
          String text = child.getText();
          // Example: Size 7, then Symbol none, then Border keeps size 7, ignores the border, and
          // returns shown 1.
          if ("none".equalsIgnoreCase(text))
            break;
          if ("Diamond".equalsIgnoreCase(text))
            vStyle = 2;
          else if ("Square".equalsIgnoreCase(text))
            vStyle = 1;
          else if ("Triangle".equalsIgnoreCase(text))
            vStyle = 3;
          else if ("X".equalsIgnoreCase(text))
            vStyle = 4;
          else if ("Star".equalsIgnoreCase(text))
            vStyle = 5;
          else if ("Dot".equalsIgnoreCase(text))
            vStyle = 7;
          else if ("Dash".equalsIgnoreCase(text))
            vStyle = 6;
          else if ("Circle".equalsIgnoreCase(text))
            vStyle = 8;
          else if ("Plus".equalsIgnoreCase(text))
            vStyle = 9;
          // An unrecognised symbol name keeps style 0 but still counts as a shown symbol.
          symbolShown = 2;
        }
        else if ("Size".equalsIgnoreCase(name))
        {
          markerSize = NumberUtil.parseInt(child.getText(), 5);
        }
        else if ("Border".equalsIgnoreCase(name))
        {
          int partCount;
          List parts;
          if (child.getNodeType() == 1)
          {
            Element border = (Element)child;
            partCount = border.nodeCount();
            parts = (partCount > 0) ? border.content() : null;
          }
          else
          {
            partCount = 0;
            parts = null;
          }
          for (int j = 0; j < partCount; j++)
          {
            Node part = (Node)parts.get(j);
            if ("ColorIndex".equalsIgnoreCase(part.getName()))
            {
              String text = part.getText();
              if ("none".equalsIgnoreCase(text))
              {
                borderColor = Integer.MAX_VALUE;
                borderState = -2;
              }
              else
              {
                borderColor = paletteIndex(NumberUtil.parseInt(text, -1), 0);
              }
            }
          }
        }
        else if ("Interior".equalsIgnoreCase(name))
        {
          int partCount;
          List parts;
          if (child.getNodeType() == 1)
          {
            Element interior = (Element)child;
            partCount = interior.nodeCount();
            parts = (partCount > 0) ? interior.content() : null;
          }
          else
          {
            partCount = 0;
            parts = null;
          }
          for (int j = 0; j < partCount; j++)
          {
            Node part = (Node)parts.get(j);
            String partName = part.getName();
            if ("ColorIndex".equalsIgnoreCase(partName))
            {
              String text = part.getText();
              if ("none".equalsIgnoreCase(text))
              {
                fillColor = Integer.MAX_VALUE;
                fillState = -2;
              }
              else
              {
                fillColor = paletteIndex(NumberUtil.parseInt(text, -1), 0);
              }
            }
            else if ("Shadow".equalsIgnoreCase(partName))
            {
              this.shadowed = true;
            }
          }
        }
        index++;
        shown = 1;
      }
    }
    else
    {
      vStyle = 0;
      shown = 0;
      markerSize = 5;
      borderColor = Integer.MAX_VALUE;
      fillColor = Integer.MAX_VALUE;
      borderState = -1;
      fillState = -1;
    }
    int symbol = ((shown == 1) && (ID >= 0)) ? ChartUtils.getDefaultMarkerType(ID, AttrHelper.getAttr16629(this.host, this.handle)) : vStyle; // choice: the automatic marker symbol by series; the chart style 16629 does not change it
    return ChartEditUtil.createMarkerFormat(this.host, shown, symbol, markerSize, borderColor, fillColor, borderState, fillState); // choice: the marker format record (-163 type 1 none/2 custom, -162 symbol, -161 size, -157/-156 colours, -159/-158 masks, -2 no colour), as ChartParser:783 builds it
  }

  /**
   * Applies one per-point LabelEntry of series sID to the 327680 group. Formats are written as
   * children appear; shadow, default border and fill are fixed after the loop. The combined label
   * flags are stored with 0x40.
   */
  private void applyDataLabels(Node dNode, int sID)
  {
    Node fontNode = null;
    this.labelSeparator = null;
    int ID = 0;
    boolean borderFlag = false;
    boolean interiorFlag = false;
    boolean deleted = false;
    int labelFlags = 0;
    if (dNode.getNodeType() == 1)
    {
      Element element = (Element)dNode;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Index".equalsIgnoreCase(this.currentName))
        {
          // Index must come first, or the formats before it go to id 0; non-numeric text throws.
          ID = (sID << 16) + Integer.parseInt(this.currentNode.getText());
        }
        else if ("Alignment".equalsIgnoreCase(this.currentName))
        {
          int vInt = readAlignment(this.currentNode);

          if ((vInt < 0) || (vInt == Integer.MAX_VALUE))
          {
            continue;
          }
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, ID, 26, vInt);
        }
        else if ("Border".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, ID, 75, readBorder(this.currentNode));

          borderFlag = true;
        }
        else if ("Interior".equalsIgnoreCase(this.currentName))
        {
          // A missing interior leaves the fill marked empty, so -210 of attribute 69 is set to 0
          // after the loop.
          int vInt4 = readInterior(this.currentNode);
          if (vInt4 == Integer.MAX_VALUE)
          {
            interiorFlag = false;
            continue;
          }
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, ID, 69, vInt4);

          interiorFlag = true;
        }
        else if ("Font".equalsIgnoreCase(this.currentName))
        {
          AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, ID, 10, readFont(this.currentNode));
        }
        else if ("Number".equalsIgnoreCase(this.currentName))
        {
          applyNumberFormat(this.currentNode, 327680, ID);
        }
        else if ("ShowValue".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 4;
        }
        else if ("ShowBubbleSize".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 16;
        }
        else if ("ShowLegendKey".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 32;
        }
        else if ("ShowCategoryName".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 2;
        }
        else if ("ShowPercent".equalsIgnoreCase(this.currentName))
        {
          labelFlags |= 8;
        }
        else if ("ShowLeaderLines".equalsIgnoreCase(this.currentName))
        {
        }
        else if ("Caption".equalsIgnoreCase(this.currentName))
        {
          readDataText(this.currentNode, 327680, ID);
        }
        else if ("LabelContentEx".equalsIgnoreCase(this.currentName))
        {
          fontNode = this.currentNode;
        }
        else if ("Delete".equalsIgnoreCase(this.currentName))
        {
          deleted = true;
        }
      }
    }

    // shadowed holds whatever the last readInterior or readMarker call left, which, for a label
    // without an Interior, comes from an earlier element.
    AttrHelper.setIntAttrWithIndex(this.host, this.handle, 327680, ID, -176, this.shadowed ? 1 : 0);

    if (!(borderFlag))
    {
      AttrHelper.setIntAttrTwo(this.host, this.handle, 327680, ID, 75, -155, 0);
    }

    if (!(interiorFlag))
    {
      AttrHelper.setIntAttrTwo(this.host, this.handle, 327680, ID, 69, -210, 0);
    }

    if (fontNode != null)
      labelFlags = applyLabelContent(fontNode, labelFlags);

    // Delete discards every Show bit, so 64 plus the 0x40 added below is stored.
    if (deleted)
    {
      labelFlags = 64;
    }

    if (labelFlags != 0)
    {
      AttrHelper.setIntAttrTwo(this.host, this.handle, 327680, ID, 31, -134, labelFlags | 0x40);
      String separator = this.labelSeparator;
      if (separator != null)
      {
        AttrHelper.setStringAttr(this.host, this.handle, 327680, ID, 31, 125, separator);
      }
    }
  }

  /**
   * Turns a series reference such as Sheet1!$A$1:$A$5, or a parenthesised union of them, into a
   * ClipItemAttr holding parallel row/column lists, book name and sheet id. Null or empty text
   * returns null.
   */
  private ClipItemAttr parseDataReference(String label, String currentsheet)
  {
    if ((label == null) || (label.length() == 0))
    {
      return null;
    }

    // Any reference containing *REF! becomes an all-zero range on the current sheet with flag
    // 262144.
    if (label.contains("*REF!"))
    {
      ClipItemAttr result = new ClipItemAttr(currentsheet, ((SheetView)this.host.getSheetView()).getSheetIndex(), 0, 0, 0, 0, false);
      result.setFlags(262144);
      return result;
    }

    IntList[] parts = new IntList[4];
    String sheetName;
    // A union starts with '(' and ends with ')'. After those two are dropped, the parts between
    // commas each add one row/column entry, and the sheet name of the last part is kept.
    if (label.charAt(0) == '(')
    {
      // a union of ranges: "(ref1,ref2,...)"
      String list = label.substring(1, label.length() - 1);
      Vector vec = new Vector();
      int n = list.indexOf(',');
      do
      {
        vec.addElement(list.substring(0, n));
        list = list.substring(n + 1);
        n = list.indexOf(',');
      } while (n > 0);

      vec.addElement(list);

      int size = vec.size();
      sheetName = null;
      for (int i = 0; i < size; i++)
      {
        sheetName = parseCellRef(parts, (String)vec.elementAt(i));
      }
    }
    else
    {
      sheetName = parseCellRef(parts, label);
    }

    // Quotes around the sheet name are removed before the book checks, so 'My Sheet' becomes My
    // Sheet.
    if ((sheetName.startsWith("'")) && (sheetName.endsWith("'")))
    {
      sheetName = sheetName.substring(1, sheetName.length() - 1);
    }
    String bookName;
    int fileN;
    boolean extSn;
    // A name like [Book]Sheet splits into book Book and sheet Sheet, with sheet id 0 and the
    // external flag set.
    if (sheetName.startsWith("["))
    {
      int close = sheetName.lastIndexOf("]");

      bookName = (close > 1) ? sheetName.substring(1, close) : null;

      sheetName = sheetName.substring(close + 1);
      fileN = 0;
      extSn = true;
    }
    else if (!(sheetName.startsWith("\\")))
    {
      // A local sheet takes its id from the workbook; id -100 marks it external.
      fileN = this.sheetLookup.getSheetID(sheetName);
      bookName = currentsheet;
      extSn = (fileN == -100);
    }
    else
    {
      // A name starting with a backslash takes its book from the text after the first two
      // characters up to '[', joined with the bracketed name; without valid brackets the book is
      // null.
      int open = sheetName.lastIndexOf("[");
      int close = sheetName.lastIndexOf("]");

      if ((open > 2) && (close > 1) && (open < close))
      {
        bookName = sheetName.substring(2, open).concat(sheetName.substring(open + 1, close));
        sheetName = sheetName.substring(close + 1);
      }
      else
      {
        bookName = null;
      }
      fileN = 0;
      extSn = true;
    }

    // Each null part list is passed as null; after parseCellRef all four are filled.
    ClipItemAttr result = new ClipItemAttr(bookName, fileN, (parts[0] == null) ? null : parts[0].toArray(), (parts[1] == null) ? null : parts[1].toArray(), (parts[2] == null) ? null : parts[2].toArray(), (parts[3] == null) ? null : parts[3].toArray(), extSn);

    result.title = sheetName;

    int flags;
    // #REF sheets get flag 131072 and unresolved sheets (-100) flag 65536; other references return
    // with their flags unchanged.
    if (sheetName.equals("#REF"))
    {
      flags = result.getFlags() | 131072;
    }
    else
    {
      if (fileN != -100)
        return result;
      flags = 65536 | result.getFlags();
    }
    result.setFlags(flags);
    return result;
  }

  /**
   * Parses one reference into pageName (returned) and appends start row, start column, end row and
   * end column to the four lists in parts. The label must contain '!', or the scan runs past its
   * end and throws.
   */
  private String parseCellRef(IntList[] parts, String label)
  {
    int len = label.length();

    // The number of '$' decides the form: 4 means a range, 2 a single cell, anything else stores
    // zeros.
    int dollars = 0;
    for (int i = 0; i < len; i++)
    {
      if (label.charAt(i) == '$')
        dollars++;
    }

    String pageName = "";
    int pos = 0;
    for (char c = label.charAt(0); c != '!'; c = label.charAt(pos))
    {
      pageName = pageName + c;
      pos++;
    }

    // Skips the '!' and the '$' before the column letters.
    int start = pos + 2;
    int startCol;
    int startRow;
    int endCol;
    int endRow;
    if (start < label.length())
    {
      String cell = label.substring(start);

      int dollar = cell.indexOf('$');
      // One letter gives letter - 'A' (C is 2); two letters give (first - '@') * 26 + second - 'A'
      // (AB is 27); other positions of '$' give 0.
      if (dollar == 1)
        startCol = cell.charAt(0) - 65;
      else if (dollar != 2)
        startCol = 0;
      else
        startCol = (cell.charAt(0) - 64) * 26 + cell.charAt(1) - 65;

      String rest = cell.substring(dollar + 1);
      // Example: Sheet1!$B$2:$B$5 gives start column 1, start row 1, end column 1 and end row 4,
      // since rows are stored 0-based.
      if (dollars == 4)
      {
        int colon = rest.indexOf(':');
        startRow = Integer.parseInt(rest.substring(0, colon)) - 1;

        // Skipping two characters drops the ':' and the '$' of the end cell.
        String endCell = rest.substring(colon + 2);

        int endDollar = endCell.indexOf('$');
        if (endDollar == 1)
          endCol = endCell.charAt(0) - 65;
        else if (endDollar != 2)
          endCol = 0;
        else
          endCol = (endCell.charAt(0) - 64) * 26 + endCell.charAt(1) - 65;

        endRow = Integer.parseInt(endCell.substring(endDollar + 1)) - 1;
      }
      else if (dollars == 2)
      {
        // A single cell such as $C$3 gives row 2 and column 2 for both start and end.
        startRow = Integer.parseInt(rest.substring(0)) - 1;
        endRow = startRow;
        endCol = startCol;
      }
      else
      {
        endRow = 0;
        endCol = 0;
        startRow = 0;
      }
    }
    else
    {
      endRow = 0;
      endCol = 0;
      startRow = 0;
      startCol = 0;
    }

    // The four lists are created together on the first call, and later calls of a union append to
    // them in step.
    if ((parts[0] == null) || (parts[1] == null) || (parts[2] == null) || (parts[3] == null))
    {
      parts[0] = new IntList();
      parts[1] = new IntList();
      parts[2] = new IntList();
      parts[3] = new IntList();
    }

    parts[0].add(startRow);
    parts[1].add(startCol);
    parts[2].add(endRow);
    parts[3].add(endCol);
    return pageName;
  }

  /**
   * Parses a literal value list whose first and last characters are delimiters, e.g. {1.5,2,3}
   * gives 1.5, 2.0 and 3.0. The comma count sets the array size.
   */
  private double[] parseDoubleList(String value)
  {
    int len = value.length();
    int n = 0;
    for (int i = 0; i < len; i++)
    {
      if (value.charAt(i) != ',')
        continue;
      n++;
    }

    double[] dVal = new double[n + 1];

    // The trailing comma lets the last item be cut like the others.
    String str = value.substring(1, len - 1) + ',';

    int start = 0;
    for (int idx = 0; idx <= n; idx++)
    {
      // The search starts one past start, so each item is assumed to be at least one character
      // long.
      int end = str.indexOf(',', start + 1);
      dVal[idx] = NumberUtil.toDouble(str.substring(start, end));

      start = end + 1;
    }
    return dVal;
  }

  /**
   * Splits a literal category list whose first and last characters are delimiters at every comma,
   * e.g. {"East","West"} gives East and West. Commas inside quotes also split.
   */
  private String[] splitQuotedList(String value)
  {
    int len = value.length();
    int n = 0;
    for (int i = 0; i < len; i++)
    {
      if (value.charAt(i) != ',')
        continue;
      n++;
    }

    String[] cat = new String[n + 1];

    // The size was counted on the full text; only its delimiters are dropped before splitting.
    value = value.substring(1, len - 1);

    len = value.length();
    int idx = 0;
    for (int i = 0; i < len; i++)
    {
      char c = value.charAt(i);
      if (c == ',')
      {
        idx++;
      }
      else
      {
        if (cat[idx] == null)
          cat[idx] = String.valueOf(c);
        else
        {
          cat[idx] = (cat[idx] + String.valueOf(c));
        }
      }
    }
    for (int i = 0; i <= idx; i++)
    {
      // Items of more than two characters that start and end with a double quote lose those
      // quotes; shorter items are kept as they are.
      if (cat[i].length() <= 2) continue; if ((!(cat[i].startsWith("\""))) || (!(cat[i].endsWith("\""))))
        continue;
      String tmp = cat[i];
      cat[i] = tmp.substring(1, tmp.length() - 1);
    }

    return cat;
  }

  /**
   * Sets the fill parser readInterior uses for FILL elements; call before load.
   */
  protected void setStyleResolver(ShapeReader styleResolver)
  {
    this.styleResolver = styleResolver;
  }

  /**
   * Loads one chart from its root element: chart content, axis scalings and palette, in document
   * order. The series are then flushed and the per-load state is reset.
   */
  public void load(Node node)
  {
    // Bit 0 of the stored flags is cleared so only a PlotVisible element in this load can set it.
    this.chartFlags = AttrHelper.getIntAttr(this.host, this.handle, 196608, -197) & 0xfffe;
    if (node.getNodeType() == 1)
    {
      Element element = (Element)node;

      int size = element.nodeCount();
      List children = (size > 0) ? element.content() : null;
      // A Palette after Chart affects only the elements after it, since applyChart installs the
      // default palette when none is set.
      for (int i = 0; i < size; i++)
      {
        this.currentNode = ((Node)children.get(i));
        this.currentName = this.currentNode.getName();
        if ("Chart".equalsIgnoreCase(this.currentName))
        {
          applyChart(this.currentNode);
        }
        else if ("Scaling".equalsIgnoreCase(this.currentName))
        {
          applyAxisScale(this.currentNode);
        }
        else if ("Palette".equalsIgnoreCase(this.currentName))
        {
          readPalette(this.currentNode);
        }
      }
    }
    flushSeries();
    reset();
  }

  protected void setPalette(com.android.a.a.g[] palette)
  {
    this.palette = palette;
  }

  /**
   * Writes the collected series as one object list, settles the chart subtype, clears the size in
   * mode 0, and stores chartFlags with the row bit.
   */
  private void flushSeries()
  {
    Vector<LinkAttr> list = this.series;
    if (list != null)
    {
      // The array is sized by seriesCount and filled with the non-null links in index order.
      // Series that shared an Index overwrote each other, leaving null slots at the end.
      LinkAttr[] sreFlush = new LinkAttr[this.seriesCount];
      int size = list.size();
      int j = 0;
      for (int i = 0; i < size; i++)
      {
        LinkAttr la = this.series.elementAt(i);
        if (la != null)
        {
          sreFlush[j++] = la;
        }
      }
      AttrHelper.setAttrF(this.host, this.handle, 196608, 16208, this.host.addObjects(sreFlush));
    }
    ChartEditUtil.adjustChartSubType(this.host, this.handle); // choice: the chart type settled from the loaded series, as the twin passages SheetLoader:325 and ChartXmlReader:516 do (first-commit normalizeChartType, then the same flag 256 test)

    // In mode 0 both size attributes are stored as -1.
    if (this.mode == 0)
    {
      AttrHelper.setAttrF(this.host, this.handle, 196608, 16197, -1);
      AttrHelper.setAttrF(this.host, this.handle, 196608, 16198, -1);
    }

    if (ArrayUtil.isSeriesInRows(this.host, this.handle)) // choice: bit 8 of -197 is the by-row flag (VChart.chartIsRow), as at the twin UOF loader
    {
      this.chartFlags |= 256;
    }
    // chartFlags is written back last, after every apply step and the series-in-rows check have
    // added their bits.
    AttrHelper.setIntAttrDefault(this.host, this.handle, 196608, -197, this.chartFlags);
  }

  /**
   * Applies one inline formatting element of rich label text to fontF, which writeLabelText passes
   * in and then uses for the text below it.
   */
  private void applyFontNode(FontFormat fontF, Node fontNode)
  {
    if (fontF == null)
    {
      fontF = new FontFormat();
    }
    String name = fontNode.getName();
    if ("FontName".equalsIgnoreCase(name))
    {
      String fontName = fontNode.getText();
      if (FontCache.getFontByName(fontName, 0, 10.0F).canDisplay('人'))
      {
        fontF.setAsiaName(fontName);
        fontF.setAsiaNameFlag(true);
      }
      else
      {
        fontF.setLatinNameFlag(true);
        fontF.setLatinName(fontName);
      }
    }
    else if ("Size".equalsIgnoreCase(name))
    {
      float fontsize = (float)NumberUtil.parseDouble(fontNode.getText(), 12.0D);
      float diff = fontsize - 12.0F;
      // A size of exactly 12, within 0.001 above, is left unset, while any other size is rounded
      // and stored.
      if ((diff > 0.001) || (diff < 0.0F))
      {
        fontF.setFontSize(BiffSheetReader2.roundToHalf(fontsize)); // choice: font sizes read from the spreadsheet XML are rounded to half points, as HtmlWorkbookImporter:520 and StyleParser:146 do
        fontF.setFontSizeFlag(true);
      }
    }
    else if ("B".equalsIgnoreCase(name))
    {
      if (fontF.hasStyle())
      {
        fontF.setStyle(3);
      }
      else
      {
        fontF.setStyle(1);
        fontF.setStyleFlag(true);
      }
    }
    else if ("I".equalsIgnoreCase(name))
    {
      if (fontF.hasStyle())
      {
        fontF.setStyle(3);
      }
      else
      {
        fontF.setStyle(2);
        fontF.setStyleFlag(true);
      }
    }
    else if ("S".equalsIgnoreCase(name))
    {
      // Inline strike stores 3, while readFont and readDataText store 2.
      fontF.setStrike((byte) 3);
      fontF.setStrikeFlag(true);
    }
    else if ("Font".equalsIgnoreCase(name))
    {
      Element element = (Element)fontNode;
      // A Font element carries face, color and size as attributes; the face is sorted into the
      // Asian or Latin name like FontName.
      String tmp = element.attributeValue("face");
      if (tmp != null)
      {
        if (FontCache.getFontByName(tmp, 0, 10.0F).canDisplay('人'))
        {
          fontF.setAsiaName(tmp);
          fontF.setAsiaNameFlag(true);
        }
        else
        {
          fontF.setLatinNameFlag(true);
          fontF.setLatinName(tmp);
        }
      }
      tmp = element.attributeValue("color");
      if (tmp != null)
      {
        com.android.a.a.g color = StyleParser.parseColor(tmp);
        fontF.setColor(color);
        fontF.setColorFlag(true);
        // The underline colour follows the font colour only when an underline was already set.
        if (fontF.hasUnderline())
        {
          fontF.setUnderlineColor(color);
          fontF.setUnderlineColorFlag(true);
        }
      }
      tmp = element.attributeValue("size");
      if ((tmp != null) && (tmp.length() > 0))
      {
        fontF.setFontSize(Float.parseFloat(tmp));
        fontF.setFontSizeFlag(true);
      }
    }
    else if ("Sup".equalsIgnoreCase(name))
    {
      fontF.setSuperscript((byte) 2);
      fontF.setSuperscriptFlag(true);
    }
    else if ("Sub".equalsIgnoreCase(name))
    {
      fontF.setSubscript((byte) 2);
      fontF.setSubscriptFlag(true);
    }
    else if (("U".equalsIgnoreCase(name)) || ("DoubleUnderLine".equalsIgnoreCase(name)))
    {
      // An underline element with any attribute gives type 3, otherwise 2.
      if (((Element)fontNode).attributeCount() > 0)
        fontF.setUnderlineType(3);
      else
        fontF.setUnderlineType(2);
      fontF.setUnderlineFlag(true);
    }
  }

  /**
   * Reads the Data child of a caption-like element. With handle -1 it returns the raw text.
   * Otherwise it returns simple text directly, or builds a rich text object from the inline
   * formatting and links it to item handle of group type, then returns any plain text found.
   * dataSource is set from a DataSource child.
   */
  private String readDataText(Node labels, int type, int handle)
  {
    // dataSource is reset on each call, so a Data without a DataSource sibling counts as a
    // reference.
    this.dataSource = 0;
    int first = 1;
    if (labels.getNodeType() != 1)
    {
      return null;
    }
    Element ele = (Element)labels;

    int n = ele.nodeCount();
    List cls = (n > 0) ? ele.content() : null;
    String str = null;
    for (int i = 0; i < n; i++)
    {
      Node cla = (Node)cls.get(i);
      String name = cla.getName();
      if ("DataSource".equalsIgnoreCase(name))
      {
        this.dataSource = Integer.parseInt(cla.getText());
        continue;
      }
      if (!("Data".equalsIgnoreCase(name)))
        continue;
      // For series data the text of the last Data child is returned unformatted, with no text
      // object built.
      if (handle == -1)
      {
        str = cla.getText();
        continue;
      }

      // keep only the font size and names from the previous format
      if (this.fontFormat == null)
      {
        this.fontFormat = new FontFormat();
      }
      else if (this.fontFormat.hasFontSize())
      {
        float fSize = this.fontFormat.getFontSize();
        String lName = this.fontFormat.hasAsiaName() ? this.fontFormat.getAsiaName() : null;
        String eName = this.fontFormat.hasLatinName() ? this.fontFormat.getLatinName() : null;

        this.fontFormat = new FontFormat();
        this.fontFormat.setFontSize(fSize);
        this.fontFormat.setFontSizeFlag(true);
        if (lName != null)
        {
          this.fontFormat.setAsiaName(lName);
          this.fontFormat.setAsiaNameFlag(true);
        }
        if (eName != null)
        {
          this.fontFormat.setLatinNameFlag(true);
          this.fontFormat.setLatinName(eName);
        }
      }

      int pn;
      List plist;
      if (cla.getNodeType() == 1)
      {
        Element el = (Element)cla;

        pn = el.nodeCount();
        plist = (pn > 0) ? el.content() : null;
        // A double quote, a Font with one child, and a double quote return the font's text alone.
        if (pn == 3)
        {
          String s1 = ((Node)plist.get(0)).getText();
          String s2 = ((Node)plist.get(2)).getText();

          Node no = (Node)plist.get(1);
          String noName = no.getName();
          if (("\"".equals(s1)) && ("Font".equalsIgnoreCase(noName)) && ("\"".equals(s2))
              && (no.getNodeType() == 1) && (((Element)no).nodeCount() == 1))
          {
            return no.getText();
          }
        }
      }
      else
      {
        plist = null;
        pn = 0;
      }

      float fSize = -1.0F;
      // A single child returns its text directly, without formatting.
      if (pn == 1)
      {
        return ((Node)plist.get(0)).getText();
      }

      int last;
      String fontName;
      int fs;
      // For other counts, nodes 1 to pn - 2 are written as rich text, skipping the first and last
      // nodes.
      if (pn != 3)
      {
        last = pn - 2;
        fontName = null;
        fs = 0;
      }
      else
      {
        // follow the chain of single formatting elements down to the text
        cla = (Node)plist.get(1);
        String tagName = cla.getName();
        boolean flag = true;
        fs = 0;
        fontName = null;
        // Each formatting element updates this.fontFormat and sets an fs bit: 1 bold, 2 italic, 4
        // Asian name, 8 strike, 16 superscript, 32 subscript, 64 single underline, 128 double
        // underline.
        while (flag)
        {
          if ("FontName".equalsIgnoreCase(tagName))
          {
            fontName = cla.getText();
            if (FontCache.getFontByName(fontName, 0, 10.0F).canDisplay('人'))
            {
              this.fontFormat.setAsiaNameFlag(true);
              this.fontFormat.setAsiaName(fontName);
              // A font that can show the CJK test character sets bit 4, so it is applied as the
              // Asian name too.
              fs |= 4;
            }
            else
            {
              this.fontFormat.setLatinNameFlag(true);
              this.fontFormat.setLatinName(fontName);
            }
          }
          else if ("Size".equalsIgnoreCase(tagName))
          {
            float newsize = (float)NumberUtil.parseDouble(cla.getText(), 12.0D);
            float diff = newsize - 12.0F;
            // A size of 12 leaves fSize at -1, so no explicit size goes into the paragraph style.
            if ((diff > 0.001) || (diff < 0.0F))
            {
              this.fontFormat.setFontSize(newsize);
              this.fontFormat.setFontSizeFlag(true);
              fSize = newsize;
            }
          }
          else if ("B".equalsIgnoreCase(tagName))
          {
            fs |= 1;
            this.fontFormat.setStyle(this.fontFormat.getStyle() + 1);
            this.fontFormat.setStyleFlag(true);
          }
          else if ("I".equalsIgnoreCase(tagName))
          {
            fs |= 2;
            this.fontFormat.setStyle(this.fontFormat.getStyle() + 2);
            this.fontFormat.setStyleFlag(true);
          }
          else if ("S".equalsIgnoreCase(tagName))
          {
            fs |= 8;
            this.fontFormat.setStrike((byte) 2);
            this.fontFormat.setStrikeFlag(true);
          }
          else if ("Sup".equalsIgnoreCase(tagName))
          {
            fs |= 16;
            this.fontFormat.setSuperscript((byte) 2);
            this.fontFormat.setSuperscriptFlag(true);
          }
          else if ("Sub".equalsIgnoreCase(tagName))
          {
            fs |= 32;
            this.fontFormat.setSubscript((byte) 2);
            this.fontFormat.setSubscriptFlag(true);
          }
          else if ("U".equalsIgnoreCase(tagName))
          {
            if (((Element)cla).attributeCount() > 0)
            {
              fs |= 128;
              this.fontFormat.setUnderlineType(3);
            }
            else
            {
              fs |= 64;
              this.fontFormat.setUnderlineType(2);
            }
            this.fontFormat.setUnderlineFlag(true);
          }
          else if ("Font".equalsIgnoreCase(tagName))
          {
            Element ne = (Element)cla;

            fontName = ne.attributeValue("face");
            if (fontName != null)
            {
              if (FontCache.getFontByName(fontName, 0, 10.0F).canDisplay('人'))
              {
                this.fontFormat.setAsiaNameFlag(true);
                this.fontFormat.setAsiaName(fontName);
                fs |= 4;
              }
              else
              {
                this.fontFormat.setLatinNameFlag(true);
                this.fontFormat.setLatinName(fontName);
              }
            }

            String colorText = ne.attributeValue("color");
            if (colorText != null)
            {
              com.android.a.a.g color = StyleParser.parseColor(colorText);
              this.fontFormat.setColor(color);
              this.fontFormat.setColorFlag(true);
              if (this.fontFormat.hasUnderline())
              {
                this.fontFormat.setUnderlineColor(color);
                this.fontFormat.setUnderlineColorFlag(true);
              }
            }
            String sizeText = ne.attributeValue("size");
            if ((sizeText != null) && (sizeText.length() > 0))
            {
              float fs2 = NumberUtil.parseFloat(sizeText, 12.0F);

              this.fontFormat.setFontSize(fs2);
              this.fontFormat.setFontSizeFlag(true);
            }
          }

          flag = false;
          if (cla.getNodeType() == 1)
          {
            Element ne = (Element)cla;
            if (ne.nodeCount() == 1)
            {
              Node inner = (Node)ne.content().get(0);
              if (inner.getNodeType() == 1)
              {
                tagName = inner.getName();
                flag = true;
                cla = inner;
              }
            }
          }
        }
        // After the chain, the innermost element's children are written from index 0 to its last.
        plist = ((Element)cla).content();
        last = plist.size() - 1;
        first = 0;
      }
      if ((pn == 1) && (cla != null) && (cla.getNodeType() == 3))
      {
        return cla.getText();
      }

      // A new document and root element are made for each Data element that builds rich text; pID
      // is the row the paragraph and its text pieces are inserted into.
      TextObject labelTextObject = new TextObject(this.host, 19);
      WPDocument doc = new WPDocument(this.host, 19);
      ComposeElement pe = (ComposeElement)emo.simpletext.model.ElementFactory.createElementWithSheetAndRow(doc, this.host, 1); // choice: the first-commit twin passage StyleHandler:136 (TextObject and WPDocument of type 19 on the record, then the root element at row 1) calls createElementWithSheetAndRow
      int pID = pe.getStartRow();

      SimpleAttributeSet style = new SimpleAttributeSet();

      AttributeStyleManager am = (AttributeStyleManager)doc.getAttributeStyleManager();
      if (fontName != null)
      {
        // The Latin name is set whenever a name was found; the Asian name is added only when bit 4
        // was set.
        if (EIBaseReader.isBitSet(fs, 2))
        {
          am.setAsiaName(style, fontName);
        }
        am.setLatinName(style, fontName);
      }

      if (fSize > 0.0F)
      {
        am.setFontSize(style, fSize);
      }

      if ((fs & 0x1) == 1)
      {
        am.setBold(style, true);
      }

      if ((fs & 0x2) == 2)
      {
        am.setItalic(style, true);
      }

      if ((fs & 0x8) == 8)
      {
        am.setStrikeType(style, 1);
      }

      if ((fs & 0x10) == 16)
      {
        am.setScriptType(style, 1);
      }

      if ((fs & 0x20) == 32)
      {
        am.setScriptType(style, 2);
      }

      if ((fs & 0x40) == 64)
      {
        am.setUnderlineType(style, 2);
      }

      if ((fs & 0x80) == 128)
      {
        am.setUnderlineType(style, 3);
      }
      // The paragraph style combines the fs bits with this.fontFormat.
      SimpleAttributeSet merged = StyleMerger.merge(am, style, this.fontFormat);

      Paragraph pEle = WpTextUtils.createParagraph(doc, merged, 0L, 0L);
      // Column 0 holds the paragraph, and text pieces follow from column 1.
      this.host.insertCell(pID, 0, pEle);

      int col;
      // Several nodes are written one per column, each with a clone of the font format, so
      // formatting inside one piece does not leak into the next.
      if (first < last)
      {
        col = 1;
        for (; first <= last; first++)
        {
          Node tmp = (Node)plist.get(first);
          if (tmp != null)
          {
            col = writeLabelText(tmp, doc, (FontFormat)this.fontFormat.clone(), pID, col);
          }
        }
        first = 1;
      }
      else
      {
        // A single node is used only when it is a text node or the sole node in range; its text
        // becomes column 1.
        if ((first == last) || (cla.getNodeType() == 3))
        {
          str = cla.getText();
        }
        if ((str != null) && (str.length() > 0))
        {
          Paragraph para = WpTextUtils.createTextElement(doc, merged, str.toCharArray());
          first = 1;
          this.host.insertCell(pID, 1, para);
          col = 2;
        }
        else
        {
          first = 1;
          col = 1;
        }
      }

      // Only when at least one text piece was written does a newline close the paragraph and the
      // text object get linked. Example: two text runs end at column 3, where the newline goes.
      if (col >= 2)
      {
        Paragraph endEle = WpTextUtils.createTextElement(doc, merged, "\n".toCharArray());
        this.host.insertCell(pID, col, endEle);
        pe.setDataByPointer(doc);

        labelTextObject.setEditingRange(pe, null);

        ChartEditUtil.setLinkedObject(this.host, this.handle, type, handle, labelTextObject); // choice: stores the label text object of a title/label item (786432, 851968, 327680), as line 379 and StyleHandler:598 store text
      }
    }

    return str;
  }

  /**
   * Writes one node of rich label text starting at column colID and returns the next free column.
   * Empty text nodes and node types other than text and element write nothing.
   */
  private int writeLabelText(Node tmp, WPDocument doc, FontFormat fontF, int rowID, int colID)
  {
    if (tmp == null)
    {
      return colID;
    }
    short nodeType = tmp.getNodeType();
    if (nodeType == 3)
    {
      String text = tmp.getText();
      if ((text != null) && (text.length() > 0))
      {
        Paragraph leaf = WpTextUtils.createTextElement(doc, buildCharStyle(doc, fontF), text.toCharArray());
        this.host.insertCell(rowID, colID, leaf);
        colID++;
      }
    }
    else if (nodeType == 1)
    {
      applyFontNode(fontF, tmp);
      Element ele = (Element)tmp;
      List nds = ele.content();
      int n = ele.nodeCount();
      if (n == 1)
      {
        colID = writeLabelText((Node)nds.get(0), doc, fontF, rowID, colID);
      }
      else
      {
        for (int i = 0; i < n; i++)
        {
          // Several children each get a clone, so one sibling's formatting does not reach the
          // others.
          colID = writeLabelText((Node)nds.get(i), doc, (FontFormat)fontF.clone(), rowID, colID);
        }
      }
    }
    return colID;
  }

  /**
   * Copies the fields marked as set in cfNode into a new attribute set for a text piece; a null
   * format gives an empty set.
   */
  private SimpleAttributeSet buildCharStyle(WPDocument doc, FontFormat cfNode)
  {
    SimpleAttributeSet attr = new SimpleAttributeSet();
    if (cfNode == null)
    {
      return attr;
    }
    AttributeStyleManager asm = (AttributeStyleManager)doc.getAttributeStyleManager();

    if (cfNode.hasAsiaName())
    {
      asm.setAsiaName(attr, cfNode.getAsiaName());
    }
    if (cfNode.hasLatinName())
    {
      asm.setLatinName(attr, cfNode.getLatinName());
    }
    if (cfNode.hasFontSize())
    {
      asm.setFontSize(attr, cfNode.getFontSize());
    }
    if (cfNode.hasStyle())
    {
      byte style = cfNode.getStyle();
      if ((style & 0x1) == 1)
      {
        asm.setBold(attr, true);
      }
      if ((style & 0x2) == 2)
      {
        asm.setItalic(attr, true);
      }
    }
    if (cfNode.hasStrike())
    {
      // Any stored strike value becomes strike type 1.
      asm.setStrikeType(attr, 1);
    }
    if (cfNode.hasColor())
    {
      asm.setFontColor(attr, cfNode.getColor());
    }
    if (cfNode.hasUnderline())
    {
      asm.setUnderlineType(attr, cfNode.getUnderline());
    }
    if (cfNode.hasUnderlineColor())
    {
      asm.setUnderlineColor(attr, cfNode.getUnderlineColor());
    }
    if (cfNode.hasSuperscript())
    {
      asm.setScriptType(attr, 1);
    }
    // Subscript is applied after superscript, so a format with both ends as subscript.
    if (cfNode.hasSubscript())
    {
      asm.setScriptType(attr, 2);
    }

    return attr;
  }
}
