/*
 * Turns one chart, identified by an index into a DoorsRecord's attribute store, into a tree of
 * dom4j elements under a parent element supplied by the caller. writeChart sets chartId, the font
 * scale and the attribute table, adds the 图表 element, and then calls the section writers in a
 * fixed order. Size comes first, because the chartWidth, chartHeight and chartType it sets are
 * read by the plot area, legend, title, series and data-point writers. The section writers share
 * the helpers writeBorder, writeFill, writeFont, writeAlignment and writeLineStyle. These helpers
 * treat -1 and Integer.MAX_VALUE as "no attribute index". Font names are registered through the
 * owner, and colored fills go through the owner's shape exporter.
 */
package emo.fc.export;

import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.editor.control.EditableObject;
import emo.book.model.SheetView;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.chart.edit.ArrayUtil;
import emo.chart.pie.ChartUtils;
import emo.commonkit.AttrHelper;
import emo.commonkit.MeasureUtil;
import app.doors.AttributeTable;
import app.doors.DoorsObject;
import app.doors.DoorsRecord;
import emo.fc.util.ValueUtil;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextLeafElement;
import app.wp.control.TextObject;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;

import org.dom4j.Element;

/**
 * Holds per-chart state that the section writers share; writeChart overwrites chartId, scale and
 * docLibrary at the start of each call.
 */
public class ChartWriter
{
  /**
   * Wrapper of the chart on the sheet; set only when writeChart gets a para other than 1, and
   * writeChartSize reads it only on that path.
   */
  private EditableObject chartObject;
  /**
   * Index of the chart inside context; every chart attribute lookup passes it.
   */
  private int chartId;
  /**
   * Attribute table of context, which writeFont uses to build attribute sets and writeFill hands
   * to the shape exporter; it must be set before any section writer runs.
   */
  private AttributeTable docLibrary;
  /**
   * Main chart type, the high 16 bits of the value at key 16209. writeChartSize and
   * writeSeriesFill both store it, and only writeChartSize folds 9 to 2. writeSeries and
   * writeDataPoints branch on 3 and 6.
   */
  private int chartType;
  /**
   * Font scale for embedded charts; it stays 1.0 unless writeChart computes a zoom, and writeFont
   * multiplies sizes by it when asked.
   */
  private float scale;
  /**
   * Chart width in the units written to 宽度; fractional x positions and widths of the plot area,
   * legend and titles are multiplied by it.
   */
  private float chartWidth;
  /**
   * Chart height, used the same way for y positions and heights.
   */
  private float chartHeight;
  private DoorsRecord context;
  private AbstractUofWriter owner;
  private ShapeExporter fillWriter;

  /**
   * Keeps the record and owner, and takes the owner's shape exporter so that writeFill can
   * delegate colored fills to it.
   */
  protected ChartWriter(DoorsRecord rec, AbstractUofWriter owner)
  {
    this.context = rec;
    this.owner = owner;
    this.fillWriter = owner.shapeExporter;
  }

  // Maps a chart type and its sub type to an index into UofConstants.chartSubtypes.
  private int mapSubType(int chartType, int subType)
  {
    // Each case offsets the sub type into its block of the table. For example, type 2 with sub
    // type 3 gives 3 + 2*6 + 1 = 16. Type 0 keeps the sub type as is, type 8 always gives 38, and
    // any type outside 0 to 12 gives 0.
    switch (chartType) {
    case 0:
      break;
    case 1:
    case 2:
    case 3:
    case 4:
      subType = subType + chartType * 6 + 1;
      break;
    case 5:
      subType += 30;
      break;
    case 6:
      subType += 33;
      break;
    case 7:
      subType += 35;
      break;
    case 8:
      subType = 38;
      break;
    case 9:
      subType += 39;
      break;
    case 10:
      subType += 43;
      break;
    case 11:
      subType += 50;
      break;
    case 12:
      subType += 57;
      break;
    default:
      subType = 0;
    }

    return subType;
  }

  /**
   * Builds a brace list of the values that are not NaN. For example, {1.5, NaN, 2} gives ={x,y},
   * where x and y come from ArrayUtil.formatNumber. Null or empty input gives an empty string, and
   * an array of only NaN gives ={}.
   */
  private String formatValues(double[] values)
  {
    StringBuffer valueText = new StringBuffer();

    if ((values == null) || (values.length <= 0)) {
      return valueText.toString();
    }

    valueText.append("={");

    int count = values.length;
    for (int i = 0; i < count; i++) {
      if (!Double.isNaN(values[i])) {
        // A length of 2 means only the opening ={ has been written, so a comma goes before every
        // kept value except the first; skipped NaN entries therefore never leave a stray comma.
        if (valueText.length() != 2)
          valueText.append(",");
        String txt = ArrayUtil.formatNumber(values[i]);
        valueText.append(txt);
      }
    }
    valueText.append("}");

    return valueText.toString();
  }

  /**
   * Builds the category list. If every name passes ArrayUtil.isNumeric, the names are joined bare,
   * as ={1,2,3}; otherwise each name is quoted. Null or empty input gives an empty string.
   */
  private String formatNames(String[] names)
  {
    StringBuffer nameText = new StringBuffer();

    if ((names == null) || (names.length <= 0)) {
      return nameText.toString();
    }

    nameText.append("={");

    boolean isNumeric = allNumeric(names);
    int count;
    if (isNumeric) {
      count = names.length;
      for (int i = 0; i < count; i++) {
        nameText.append(names[i]);
        if (i < names.length - 1)
          nameText.append(",");
      }
    }
    else {
      count = names.length;
      for (int i = 0; i < count; i++) {
        // A name is quoted unless it already starts with a double quote, so a pre-quoted name is
        // kept as is. A null name gets quotes around the text StringBuffer appends for null, and
        // an empty name becomes a pair of quotes.
        boolean needQuote = (names[i] == null) || (names[i].length() == 0) || ((names[i].length() > 0) && (names[i].charAt(0) != '"'));
        if (needQuote)
          nameText.append('"');
        nameText.append(names[i]);
        if (needQuote)
          nameText.append('"');
        if (i < names.length - 1)
          nameText.append(",");
      }
    }
    nameText.append("}");

    return nameText.toString();
  }

  private void onFinish()
  {
  }

  /**
   * Writes the 图表区 element with the font, border and fill of the whole chart area. The value read
   * at key 10 is passed to writeFont as its attribute index, and is replaced by
   * AttrHelper.getDefaultAttr when unset. The font size is always written, and the -194 flag
   * decides whether it is scaled.
   */
  private void writeChartArea(Element parent)
  {
    Element ele = XmlElementUtil.addChildElement(parent, "图表区", "s0056");
    int color = AttrHelper.getIntAttr(this.context, this.chartId, 196608, 10);

    boolean autoColor = AttrHelper.getIntAttr(this.context, this.chartId, 196608, -194) != 0;
    if ((color == -1) || (color == 2147483647)) {
      color = AttrHelper.getDefaultAttr(this.context);
    }
    writeFont(ele, color, autoColor, true);
    // The shadow is bit 1 of the -199 flags; when it is set, writeBorder writes the border element
    // even if no border index exists.
    writeBorder(ele, AttrHelper.getIntAttr(this.context, this.chartId, 196608, 27), ValueUtil.isBitSet(AttrHelper.getIntAttr(this.context, this.chartId, 196608, -199), 1), "边框", "s0057");

    int attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 196608, 19);
    writeFill(ele, attrIdx);
  }

  /**
   * Writes one axis: id 0 gives the category axis 分类轴 and any other id the value axis 数值轴, and id
   * also selects the per-axis attributes. Tick types, line, number format, font, scale and
   * alignment follow in that order.
   */
  private void writeAxis(Element parent, int id)
  {
    Element ele;
    if (id == 0)
      ele = XmlElementUtil.addChildElementWithAttr(parent, "分类轴", "s0061", "主刻度类型 次刻度类型 刻度线标志");
    else {
      ele = XmlElementUtil.addChildElementWithAttr(parent, "数值轴", "s0082", "主刻度类型 次刻度类型 刻度线标志");
    }
    int flag = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, -190);
    long posFlags = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, -189);

    // Each tick field is a 4-bit value taken from posFlags and mapped to a table index: 8 to 3, 4
    // to 2, 2 to 1, and anything else, including 0 or combined bits such as 6, to 0.
    short posIdx = ValueUtil.extractBits(4, 4, posFlags);
    int posIdx1 = posIdx == 8 ? 3 : posIdx == 4 ? 2 : posIdx == 2 ? 1 : 0;

    XmlElementUtil.addAttribute(ele, "s0061", "主刻度类型", UofConstants.axisTickPositions[posIdx1]);

    posIdx = ValueUtil.extractBits(8, 4, posFlags);
    posIdx1 = posIdx == 8 ? 3 : posIdx == 4 ? 2 : posIdx == 2 ? 1 : 0;
    XmlElementUtil.addAttribute(ele, "s0061", "次刻度类型", UofConstants.axisTickPositions[posIdx1]);

    posIdx = ValueUtil.extractBits(12, 4, posFlags);
    // The tick label field uses a different mapping into the same table: 8 to 4, 4 to 1, 2 to 2,
    // otherwise 0.
    posIdx1 = posIdx == 8 ? 4 : posIdx == 4 ? 1 : posIdx == 2 ? 2 : 0;

    XmlElementUtil.addAttribute(ele, "s0061", "刻度线标志", UofConstants.axisTickPositions[posIdx1]);

    int attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, 70);
    writeBorder(ele, attrIdx, false, "线型", "s0062");

    attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, 25);
    // Bit 4 of the -190 flags marks the number format as linked to the source, which makes
    // writeNumberFormat write its element even without a format index.
    writeNumberFormat(ele, attrIdx, ValueUtil.isBitSet(flag, 4));

    attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, 10);
    // An alternate flag equal to 2 turns on size scaling in writeFont. The size itself is written
    // only if the font attributes carry one, because forced is false here.
    boolean autoColor = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 131072, id, -188, false) == 2;
    writeFont(ele, attrIdx, autoColor, false);

    writeScale(ele, id);

    attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, id, 26);
    writeAlignment(ele, attrIdx, 0);
  }

  /**
   * Writes the 对齐 element. para 0 is the axis form, with rotation and offset; any other para, as
   * used for titles, adds horizontal and vertical alignment. A value of 1 at -256 selects text
   * direction index 3, otherwise index 0.
   */
  private void writeAlignment(Element parent, int attrIdx, int para)
  {
    if ((attrIdx == -1) || (attrIdx == 2147483647))
      return;
    int dirIdx = 0;
    boolean isVer = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -256) == 1;
    if (isVer) {
      dirIdx = 3;
    }

    Element ele = XmlElementUtil.addChildElement(parent, "对齐", "s0020");

    if (para == 0)
    {
      // When -149 is 1, the axis branch writes no direction or rotation. Otherwise the direction
      // is written, and the rotation angle from -255 is added only for horizontal text whose -149
      // value is 0.
      boolean canEmpty = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -149) != 1;

      Element ele2;
      int idx;
      if (canEmpty) {
        ele2 = XmlElementUtil.addChildElement(ele, "文字排列方向", "s0118");
        XmlElementUtil.setOrRemoveText(ele, ele2, UofConstants.textDirections[dirIdx]);
        idx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -149);
        if ((dirIdx == 0) && (idx == 0)) {
          idx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -255);
          Element ele3 = XmlElementUtil.addChildElement(ele, "文字旋转角度", "s0119");
          XmlElementUtil.addText(ele3, Integer.toString(idx));
        }
      }

      idx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -148);
      // The offset is written only when it differs from 100 and lies in 0 to 1000, so 150 is
      // written while 100 and 1200 are not.
      if ((idx != 100) && (idx >= 0) && (idx <= 1000)) {
        ele2 = XmlElementUtil.addChildElement(ele, "偏移量", "s0081");
        XmlElementUtil.setOrRemoveText(ele, ele2, Integer.toString(idx));
      }
    }
    else {
      // Both alignment values index their tables directly, so they must fall inside
      // paragraphJustifications and verticalCellAlignments.
      int hIdx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -259);
      Element ele4 = XmlElementUtil.addChildElement(ele, "水平对齐方式", "s0115");
      XmlElementUtil.setOrRemoveText(ele, ele4, UofConstants.paragraphJustifications[hIdx]);

      hIdx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -258);
      Element ele5 = XmlElementUtil.addChildElement(ele, "垂直对齐方式", "s0116");
      XmlElementUtil.setOrRemoveText(ele, ele5, UofConstants.verticalCellAlignments[hIdx]);

      Element ele6 = XmlElementUtil.addChildElement(ele, "文字排列方向", "s0118");
      XmlElementUtil.setOrRemoveText(ele, ele6, UofConstants.textDirections[dirIdx]);
      // In the title form, the rotation is written for horizontal text whenever it is non-zero,
      // without the -149 check that the axis form uses.
      if (dirIdx == 0) {
        int idx = AttrHelper.getIntAttrDSecond(this.context, 268435486, attrIdx, -255);

        if (idx != 0) {
          Element ele7 = XmlElementUtil.addChildElement(ele, "文字旋转角度", "s0119");
          XmlElementUtil.addText(ele7, Integer.toString(idx));
        }
      }
    }
  }

  /**
   * Writes the 数值 element when the format is linked to the source or a format index exists. The
   * category name is written only for category values 0 to 11, and the format code only when the
   * text lookup returns one.
   */
  private void writeNumberFormat(Element parent, int attrIdx, boolean isSrc)
  {
    if ((isSrc) || ((attrIdx != -1) && (attrIdx != 2147483647))) {
      Element ele = XmlElementUtil.addChildElementWithAttr(parent, "数值", "s0063", "链接到源 分类名称 格式码");

      if (isSrc) {
        XmlElementUtil.addAttribute(ele, "s0063", "链接到源", UofConstants.booleanTexts[(isSrc ? 1 : 0)]);
      }

      int idx = AttrHelper.getIntAttrDSecond(this.context, 268435485, attrIdx, -260);
      if ((idx >= 0) && (idx <= 11)) {
        XmlElementUtil.addAttribute(ele, "s0063", "分类名称", UofConstants.numberCategories[idx]);
      }
      String formatCode = AttrHelper.getTextAttrF(this.context, 268435485, attrIdx, 124);
      if (formatCode != null)
        XmlElementUtil.addAttribute(ele, "s0063", "格式码", formatCode);
    }
  }

  /**
   * Writes a line element named by name and locId. Without a shadow, nothing is written for an
   * unset index or a line type of 0; with a shadow the element is always written, and an unset
   * index counts as type 0. Type 1 writes 线型 none. Type 0 writes a width 1 line of style 1 and
   * passes null as the color. Any other type reads width, style and color from the line
   * attributes. 阴影 is written whenever the element is produced.
   */
  private void writeBorder(Element parent, int attrIdx, boolean hasShadow, String name, String locId)
  {
    if ((!hasShadow) && ((attrIdx == -1) || (attrIdx == 2147483647))) {
      return;
    }

    // When a shadow is requested, the line type is read even for an unset index, and the result is
    // then replaced by 0.
    int type = AttrHelper.getIntAttrDSecond(this.context, 268435487, attrIdx, -155);
    if ((type == 0) && (!hasShadow)) {
      return;
    }

    if ((attrIdx == -1) || (attrIdx == 2147483647)) {
      type = 0;
    }

    Element ele = XmlElementUtil.addChildElementWithAttr(parent, name, locId, "线型 虚实 宽度 边距 颜色 阴影");
    int width = 2;
    int style = 1;

    if (type == 1) {
      XmlElementUtil.addAttribute(ele, "u", "线型", "none");
    } else {
      if (type == 0) {
        width = 1;
      } else {
        width = AttrHelper.getIntAttrDSecond(this.context, 268435487, attrIdx, -153);
      }

      // Widths outside 1 to 4 fall back to 2, so a stored width of 7 is written as 2.
      if ((width < 1) || (width > 4)) {
        width = 2;
      }
      if (type == 0)
        style = 1;
      else {
        style = AttrHelper.getIntAttrDSecond(this.context, 268435487, attrIdx, -154);
      }
      int color;
      if (type == 0) {
        color = 2147483647;
      } else {
        color = AttrHelper.getIntAttrD(this.context, 268435487, attrIdx, -151, false);
      }

      writeLineStyle(ele, style);
      XmlElementUtil.addAttribute(ele, "u", "宽度", Integer.toString(width));
      // Integer.MAX_VALUE means no color and is passed to ColorUtil.toColorString as null rather
      // than wrapped.
      XmlElementUtil.addAttribute(ele, "u", "颜色", ColorUtil.toColorString(color == 2147483647 ? null : new com.android.a.a.g(color)));
    }

    XmlElementUtil.addAttribute(ele, "u", "阴影", hasShadow ? UofConstants.booleanTexts[1] : UofConstants.booleanTexts[0]);
  }

  /**
   * Writes the 字体 element from the character attributes at attrIdx in docLibrary, so writeChart
   * must have set docLibrary first. Latin and Asian font names are registered with the owner and
   * written as the references it returns. scaleSize multiplies the size by scale: 10 at a scale of
   * 0.5 gives 5.0. forced writes the size even when the set has no size attribute.
   */
  private void writeFont(Element parent, int attrIdx, boolean scaleSize, boolean forced)
  {
    if ((attrIdx == -1) || (attrIdx == 2147483647)) {
      return;
    }
    int i;
    // The style manager reads values out of the attribute set, using docLibrary as its table.
    AttributeStyleManager styleMgr = new AttributeStyleManager(null, -1);
    styleMgr.setLib(this.docLibrary);
    SimpleAttributeSet source = new SimpleAttributeSet(this.docLibrary.getShorts(268435470, attrIdx));

    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "字体", "s0059", "式样引用");

    Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "字体", "t0088", "西文字体引用 中文字体引用 特殊字体引用 西文绘制 字号 相对字号 颜色");

    int count = 0;

    if (AttributeTextBuilder.hasAttribute(source, 106)) {
      String fontName = styleMgr.getLatinName(source);
      String mid = this.owner.registerFont(fontName);
      XmlElementUtil.addAttribute(ele2, "t0088", "西文字体引用", mid);
      count = 1;
    }

    if (AttributeTextBuilder.hasAttribute(source, 107)) {
      XmlElementUtil.addAttribute(ele2, "t0088", "中文字体引用", this.owner.registerFont(styleMgr.getAsiaName(source)));

      count = 1;
    }

    if ((forced) || (AttributeTextBuilder.hasAttribute(source, -304))) {
      float fSize = styleMgr.getFontSize(source);
      if (scaleSize)
        fSize *= this.scale;
      XmlElementUtil.addAttribute(ele2, "t0088", "字号", String.valueOf(fSize));

      count = 1;
    }

    if (AttributeTextBuilder.hasAttribute(source, -303)) {
      XmlElementUtil.addAttribute(ele2, "t0088", "颜色", ColorUtil.toColorString(styleMgr.getFontColor(source)));

      count = 1;
    }

    // The inner 字体 element is detached if no name, size or color was written, so no empty element
    // remains.
    if (count == 0)
      ele2.detach();
    Element ele3;
    if (AttributeTextBuilder.hasAttribute(source, -306)) {
      XmlElementUtil.addBooleanAttr(ele, "粗体", "t0089", "值", styleMgr.isBold(source));
    }

    if (AttributeTextBuilder.hasAttribute(source, -305)) {
      XmlElementUtil.addBooleanAttr(ele, "斜体", "t0090", "值", styleMgr.isItalic(source));
    }

    if (AttributeTextBuilder.hasAttribute(source, -298)) {
      ele2 = XmlElementUtil.addChildElementWithAttr(ele, "删除线", "t0094", "类型");
      i = styleMgr.getStrikeType(source);
      XmlElementUtil.addAttribute(ele2, "t0094", "类型", UofConstants.strikeTypes[i]);
    }

    // The underline element is added first and detached below if neither a type nor a color is
    // found.
    ele2 = XmlElementUtil.addChildElementWithAttr(ele, "下划线", "t0095", "线型 虚实 颜色 字下划线");
    count = 0;
    int underlineType = -1;
    if (AttributeTextBuilder.hasAttribute(source, -301)) {
      underlineType = styleMgr.getUnderlineType(source);
      // Only types 0 to 17 are passed to the owner's line-type writer, but a type outside that
      // range still counts as present.
      if ((underlineType >= 0) && (underlineType < 18)) {
        this.owner.writeLineType(ele2, underlineType);
      }
      count = 1;
    }

    if (AttributeTextBuilder.hasAttribute(source, -299)) {
      XmlElementUtil.addAttribute(ele2, "t0095", "颜色", ColorUtil.toColorString(styleMgr.getUnderlineColor(source)));

      count = 1;
    }

    if (count != 0) {
      // Underline type 1 additionally sets 字下划线 to true.
      if (underlineType == 1)
        XmlElementUtil.addAttribute(ele2, "t0095", "字下划线", "true");
    }
    else {
      ele2.detach();
    }

    if (AttributeTextBuilder.hasAttribute(source, -296)) {
      i = styleMgr.getDecorateType(source);

      // Decoration 1 becomes a shadow, 8 and 4 become the two relief kinds, and any other value
      // writes nothing.
      if (i == 1) {
        XmlElementUtil.addBooleanAttr(ele, "阴影", "t0100", "值", true);
      }
      else if (i == 8) {
        ele2 = XmlElementUtil.addChildElementWithAttr(ele, "浮雕", "t0099", "类型");
        XmlElementUtil.addAttribute(ele2, "t0099", "类型", UofConstants.reliefEffects[1]);
      }
      else if (i == 4) {
        ele2 = XmlElementUtil.addChildElementWithAttr(ele, "浮雕", "t0099", "类型");

        XmlElementUtil.addAttribute(ele2, "t0099", "类型", UofConstants.reliefEffects[0]);
      }
    }

    if (AttributeTextBuilder.hasAttribute(source, -295)) {
      // Caps and script types index their tables directly, so the style manager's values must lie
      // within fontCaseModes and scriptPositions.
      i = styleMgr.getCapsType(source);

      ele2 = XmlElementUtil.addChildElementWithAttr(ele, "醒目字体", "t0101", "类型");
      XmlElementUtil.addAttribute(ele2, "t0101", "类型", UofConstants.fontCaseModes[i]);
    }

    if (AttributeTextBuilder.hasAttribute(source, -297)) {
      i = styleMgr.getScriptType(source);
      ele3 = XmlElementUtil.addChildElementWithAttr(ele, "上下标", "t0205", "值");
      XmlElementUtil.addAttribute(ele3, "t0205", "值", UofConstants.scriptPositions[i]);
    }
  }

  // Writes series border and fill, falling back to the default palette colors where the series has none.
  private void writeSeriesFill(Element parent, Element ele, int id, String elebdName, String locId, int flag, int seed)
  {
    // The series count is passed to the palette so that default colors spread across the series.
    int totalCount = ChartEditUtil.getLastSeriesIndex(this.context, this.chartId);

    // The main type is the high 16 bits of the value at key 16209. It is stored in chartType,
    // which writeDataPoints later reads.
    int chartType = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16209) >> 16;

    this.chartType = chartType;
    // Types 2 and 7 get only a border: a palette-colored line of width 1 when the series has no
    // border index, otherwise the series' own border. Types other than 0, 1, 2, 3, 5, 6 and 7
    // write nothing here.
    if ((chartType != 0) && (chartType != 1) && (chartType != 5) && (chartType != 3) && (chartType != 6))
    {
      if ((chartType != 2) && (chartType != 7)) {
        return;
      }
      int attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, 72);
      if ((attrIdx == -1) || (attrIdx == 2147483647)) {
        String colorText = ColorUtil.toColorString(ChartUtils.getSeriesColor(id, totalCount, seed, flag, AttrHelper.getAttr16629(this.context, this.chartId))); // choice: twin passage ChartXmlWriter:870 (getSeriesColor(index, count, colour index 16432, colour mode, theme 16629))

        Element ele4 = XmlElementUtil.addChildElementWithAttr(ele, elebdName, locId, "线型 虚实 宽度 边距 颜色 阴影");

        writeLineStyle(ele4, 1);
        XmlElementUtil.addAttribute(ele4, "u", "宽度", Integer.toString(1));
        XmlElementUtil.addAttribute(ele4, "u", "颜色", colorText);
      }
      else {
        boolean hasShadow = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, -182) == 1;

        writeBorder(ele, attrIdx, hasShadow, "边框", "s0057");
      }

      return; }
    int attrIdx;
    // For types 0, 1, 3, 5 and 6, a missing border index is written as an explicit none line. A
    // missing fill becomes a palette color from ChartUtils.getSeriesColor.
    if (((attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, 72)) == -1) || (attrIdx == 2147483647)) {
      Element ele3 = XmlElementUtil.addChildElementWithAttr(ele, elebdName, locId, "线型 虚实 宽度 边距 颜色 阴影");

      XmlElementUtil.addAttribute(ele3, "u", "线型", "none");
    }
    else {
      boolean hasShadow = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, -182) == 1;

      writeBorder(ele, attrIdx, hasShadow, "边框", "s0057");
    }

    int attrIdx2 = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, 66);

    if ((attrIdx2 == -1) || (attrIdx2 == 2147483647)) {
      String colorText = ColorUtil.toColorString(ChartUtils.getSeriesColor(id, totalCount, seed, flag, AttrHelper.getAttr16629(this.context, this.chartId))); // choice: twin passage ChartXmlWriter:870 (getSeriesColor(index, count, colour index 16432, colour mode, theme 16629))

      Element ele2 = XmlElementUtil.addChildElement(ele, "填充", "s0058");

      Element ele4 = XmlElementUtil.addChildElement(ele2, "颜色", "g0034");
      XmlElementUtil.addText(ele4, colorText);
    }
    else {
      writeFill(ele, attrIdx2);
    }

    // Types 3 and 6 also get one 数据点 entry per value, each with its own palette color, because
    // writeDataPoints skips these types.
    if ((this.chartType == 3) || (this.chartType == 6))
    {
      LinkAttr label = ChartEditUtil.getLabelAt(this.context, this.chartId, id);
      int valueCount = 0;
      int flags = ArrayUtil.getRangeFlags(label);
      int[] posArray;
      int[] sizeArray;
      // With bit 2 of the range flags set, the count comes from the linked range: each item adds
      // margin + offset - position - size + 1, so position 0, size 1, margin 4 and offset 0 adds
      // 4. Otherwise the count is the length of the cached values.
      if ((flags & 0x4) == 4) {
        ClipItemAttr clip = ArrayUtil.getLinkedAttr(label, 16238, this.context, this.chartId);

        int length = clip.getPositions().length;
        posArray = clip.getPositions();
        sizeArray = clip.getSizes();
        int[] margins = clip.getMargins();
        int[] offsets = clip.getOffsets();
        for (int i = 0; i < length; i++) {
          valueCount += margins[i] + offsets[i] - posArray[i] - sizeArray[i] + 1;
        }
      }
      else
      {
        double[] values = ArrayUtil.getValues(this.context, label, 32760);

        if (values != null) {
          valueCount = values.length;
        }
      }
      // No values means no point entries and no 数据点集 element.
      if (valueCount == 0) {
        return;
      }
      int[] dataId = ChartEditUtil.getBarIndexesOfSeries(this.context, this.chartId, id);

      int length2 = dataId == null ? 0 : dataId.length;
      // The 数据点集 element is looked up by locId under the chart element, so all series share one
      // set instead of each adding its own.
      Element ele5 = XmlElementUtil.findChildByLocId(parent, "s0090");

      if (ele5 == null) {
        ele5 = XmlElementUtil.addChildElement(parent, "数据点集", "s0090");
      }
      for (int k = 0; k < valueCount; k++) {
        // Both the series and the point are written 1-based.
        Element ele7 = XmlElementUtil.addChildElementWithAttr(ele5, "数据点", "s0091", "系列 点");
        XmlElementUtil.addAttribute(ele7, "s0091", "系列", Integer.toString(id + 1));
        XmlElementUtil.addAttribute(ele7, "s0091", "点", Integer.toString(k + 1));

        int rangeId = k;

        flags = 0;

        // Each packed bar index holds the series in its high 16 bits and the point in its low 16
        // bits; series 2, point 3 matches (2 << 16) | 3 = 131075. On a match, rangeId becomes that
        // packed value and flags becomes 1; otherwise rangeId stays k.
        for (int i = 0; i < length2; i++) {
          if ((dataId[i] >> 16 == id) && (k == (dataId[i] & 0xFFFF))) {
            rangeId = dataId[i];
            flags = 1;
          }
        }
        int borderId = AttrHelper.getIntAttrDThird(this.context, this.chartId, 327680, rangeId, 74);

        if (flags != 0) {
          // The shadow here comes from the series flag at -182, not from a per-point flag.
          boolean hasShadow = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, id, -182) == 1;

          writeBorder(ele7, borderId, hasShadow, "边框", "s0057");
        }
        int fillId = AttrHelper.getIntAttrDThird(this.context, this.chartId, 327680, rangeId, 68);
        // Points without their own entry always take the palette fill, even if an attribute exists
        // at rangeId.
        if ((fillId == -1) || (fillId == 2147483647) || (flags == 0)) {
          // The point palette is spread over valueCount - 1, whereas series colors use the last
          // series index.
          String colorText = ColorUtil.toColorString(ChartUtils.getSeriesColor(k, valueCount - 1, seed, flag, AttrHelper.getAttr16629(this.context, this.chartId))); // choice: twin passage ChartXmlWriter:870

          Element ele2 = XmlElementUtil.addChildElement(ele7, "填充", "s0058");

          Element ele4 = XmlElementUtil.addChildElement(ele2, "颜色", "g0034");
          XmlElementUtil.addText(ele4, colorText);
        }
        else {
          writeFill(ele7, fillId);
        }
      }
    }
  }

  /**
   * Writes the 绘图区 plot area. Position and size are stored as fractions of the chart and converted
   * with chartWidth and chartHeight from writeChartSize. A position is written only when both
   * fractions lie in [0, 1), and a size only when both lie in (0, 1]. With chartWidth 400, a left
   * fraction of 0.1 gives 40.0.
   */
  private void writeDrawingArea(Element parent)
  {
    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "绘图区", "s0060", "x坐标 y坐标 宽度 高度");

    float dleft = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 262144, 16211);
    float dtop = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 262144, 16212);
    float dwidth = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 262144, 16213);
    float dheight = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 262144, 16214);
    float left;
    float top;
    if ((dleft >= 0.0F) && (dleft < 1.0F) && (dtop >= 0.0F) && (dtop < 1.0F)) {
      left = dleft * this.chartWidth;
      top = dtop * this.chartHeight;
      XmlElementUtil.addAttribute(ele, "s0060", "x坐标", String.valueOf(left));
      XmlElementUtil.addAttribute(ele, "s0060", "y坐标", String.valueOf(top));
    }

    if ((dwidth > 0.0F) && (dwidth <= 1.0F) && (dheight > 0.0F) && (dheight <= 1.0F)) {
      float w = dwidth * this.chartWidth;
      dheight *= this.chartHeight;
      XmlElementUtil.addAttribute(ele, "s0060", "宽度", String.valueOf(w));
      XmlElementUtil.addAttribute(ele, "s0060", "高度", String.valueOf(dheight));
    }

    int attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 262144, 27);
    writeBorder(ele, attrIdx, false, "边框", "s0057");

    attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 262144, 19);
    writeFill(ele, attrIdx);
  }

  /**
   * Sets chartType, chartWidth and chartHeight, which later writers read, and writes size,
   * position and placement onto the 图表 element. para 1 takes the size from the chart's stored
   * values times pixelsPerPoint and places the chart at 0,0. Other values take size and position
   * from chartObject, and para 2 forces the position to 0,0.
   */
  private void writeChartSize(Element parent, int para)
  {
    String placeStr = null;
    int chartType = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16209) >> 16;

    this.chartType = chartType;
    // Type 9 is stored as 2, so the series and data-point checks treat it like type 2.
    if (chartType == 9) {
      this.chartType = 2;
    }
    if (para == 1) {
      this.chartWidth = (AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16197) * MeasureUtil.pixelsPerPoint);

      this.chartHeight = (AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16198) * MeasureUtil.pixelsPerPoint);

      XmlElementUtil.addAttribute(parent, "s0055", "宽度", String.valueOf(this.chartWidth));
      XmlElementUtil.addAttribute(parent, "s0055", "高度", String.valueOf(this.chartHeight));
      XmlElementUtil.addAttribute(parent, "s0055", "x坐标", String.valueOf(0));
      XmlElementUtil.addAttribute(parent, "s0055", "y坐标", String.valueOf(0));

      // Bit 1 of the -197 flags selects placement index 0; otherwise index 2 is used.
      int placement = ValueUtil.isBitSet(AttrHelper.getIntAttr(this.context, this.chartId, 196608, -197), 1) ? 0 : 2;

      placeStr = UofConstants.objectPlacements[placement];
    } else {
      this.chartWidth = this.chartObject.getWidth();
      this.chartHeight = this.chartObject.getHeight();

      XmlElementUtil.addAttribute(parent, "s0055", "宽度", String.valueOf(this.chartWidth));
      XmlElementUtil.addAttribute(parent, "s0055", "高度", String.valueOf(this.chartHeight));

      float left = para == 2 ? 0.0F : this.chartObject.getX();
      float top = para == 2 ? 0.0F : this.chartObject.getY();
      XmlElementUtil.addAttribute(parent, "s0055", "x坐标", String.valueOf(left));
      XmlElementUtil.addAttribute(parent, "s0055", "y坐标", String.valueOf(top));

      // A placement outside objectPlacements yields null from ValueUtil.getStringAt and falls back
      // to the first lock mode.
      placeStr = ValueUtil.getStringAt(UofConstants.objectPlacements, this.chartObject.getPlacement());
      if (placeStr == null)
        placeStr = UofConstants.objectLockModes[0];
    }
    XmlElementUtil.addAttribute(parent, "s0055", "随动方式", placeStr);
  }

  /**
   * Returns false for null or empty input, so formatNames treats a list as numeric only when it is
   * non-empty and every entry passes ArrayUtil.isNumeric.
   */
  private boolean allNumeric(String[] names)
  {
    if ((names == null) || (names.length == 0)) {
      return false;
    }
    for (String item : names) {
      if (!ArrayUtil.isNumeric(item)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Writes the 图例 element. A valid pair of size fractions writes position and size together, with
   * the position unchecked. Otherwise a valid pair of position fractions writes only the position.
   * Otherwise the value at key 16220 is mapped to 位置: 1 to 0, 3 to 1, 2 to 2, 5 to 3, and anything
   * else to 4.
   */
  private void writeLegend(Element parent)
  {
    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "图例", "s0083", "x坐标 y坐标 宽度 高度 位置");

    float dleft = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 458752, 16221);
    float dtop = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 458752, 16222);
    float dwidth = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 458752, 16223);
    float dheight = AttrHelper.getFloatAttrDefault(this.context, this.chartId, 458752, 16224);

    float left;
    float top;
    if ((dwidth > 0.0F) && (dwidth <= 1.0F) && (dheight > 0.0F) && (dheight <= 1.0F)) {
      left = dleft * this.chartWidth;
      top = dtop * this.chartHeight;
      XmlElementUtil.addAttribute(ele, "s0060", "x坐标", String.valueOf(left));
      XmlElementUtil.addAttribute(ele, "s0060", "y坐标", String.valueOf(top));
      float w = dwidth * this.chartWidth;
      dheight *= this.chartHeight;
      XmlElementUtil.addAttribute(ele, "s0060", "宽度", String.valueOf(w));
      XmlElementUtil.addAttribute(ele, "s0060", "高度", String.valueOf(dheight));
    }
    else if ((dleft >= 0.0F) && (dleft < 1.0F) && (dtop >= 0.0F) && (dtop < 1.0F)) {
      left = dleft * this.chartWidth;
      top = dtop * this.chartHeight;
      XmlElementUtil.addAttribute(ele, "s0060", "x坐标", String.valueOf(left));
      XmlElementUtil.addAttribute(ele, "s0060", "y坐标", String.valueOf(top));
    }
    else {
      int pos1 = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 458752, 16220);
      int pos = 4;
      if (pos1 == 1)
        pos = 0;
      else if (pos1 == 3)
        pos = 1;
      else if (pos1 == 2)
        pos = 2;
      else if (pos1 == 5) {
        pos = 3;
      }
      XmlElementUtil.addAttribute(ele, "s0083", "位置", UofConstants.legendPositions[pos]);
    }

    int attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 458752, 27);
    // Bit 1 of the -185 flags is the legend shadow, and a -184 value of 2 turns on font size
    // scaling.
    writeBorder(ele, attrIdx, ValueUtil.isBitSet(AttrHelper.getIntAttr(this.context, this.chartId, 458752, -185), 1), "边框", "s0057");

    attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 458752, 10);
    writeFont(ele, attrIdx, AttrHelper.getIntAttr(this.context, this.chartId, 458752, -184) == 2, false);

    attrIdx = AttrHelper.getIntAttr(this.context, this.chartId, 458752, 19);
    writeFill(ele, attrIdx);

    int[] lineList = ChartEditUtil.getLabelIndexes(this.context, this.chartId); // choice: the legend-entry list (720896), as the twin ChartXmlWriter.writeLegendEntries reads it

    // Only entries whose high 16 bits are 0 become 图例项 items, each with its own font, and the
    // series number written is the entry value itself. If no such entry exists, nothing more is
    // written.
    int length = lineList == null ? 0 : lineList.length;
    if (length <= 0)
      return;
    int found = 0;
    for (int i = 0; i < length; i++) {
      if (lineList[i] >> 16 == 0) {
        found = 1;
        break;
      }
    }
    if (found == 0) {
      return;
    }
    for (int i = 0; i < length; i++) {
      int k = lineList[i];

      if (k >> 16 != 0)
      {
        continue;
      }
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "图例项", "s0084", "系列");
      XmlElementUtil.addAttribute(ele2, "s0084", "系列", Integer.toString(k));

      attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 524288, k, 10);

      writeFont(ele2, attrIdx, AttrHelper.getIntAttrDThird(this.context, this.chartId, 524288, k, -183) == 2, false);
    }
  }

  /**
   * Always writes the solid 线型 from borderStyles[1], then adds 虚实 for stored styles 2, 3, 4 and 5,
   * mapped to dash indexes 5, 3, 4 and 7. Any other style, including 1, writes no dash attribute.
   */
  private void writeLineStyle(Element parent, int rep)
  {
    int style = -1;

    XmlElementUtil.addAttribute(parent, "u", "线型", UofConstants.borderStyles[1]);

    if (rep == 2)
      style = 5;
    else if (rep == 3)
      style = 3;
    else if (rep == 4)
      style = 4;
    else if (rep == 5)
      style = 7;
    else {
      style = -1;
    }
    if ((style >= 0) && (style < 8))
      XmlElementUtil.addAttribute(parent, "u", "虚实", UofConstants.dashStyles[style]);
  }

  /**
   * Writes the 数据表 element. Bit 0 of the -192 flags gives 是否显示图例, and a -191 value of 2 turns on
   * size scaling for its font.
   */
  private void writeDataTable(Element parent)
  {
    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "数据表", "s0085", "是否显示图例");

    XmlElementUtil.addAttribute(ele, "s0085", "是否显示图例", ValueUtil.isBitSet(AttrHelper.getIntAttr(this.context, this.chartId, 393216, -192), 0) ? "true" : "false");

    int idx = AttrHelper.getIntAttr(this.context, this.chartId, 393216, 27);
    writeBorder(ele, idx, false, "边框", "s0110");

    idx = AttrHelper.getIntAttr(this.context, this.chartId, 393216, 10);
    writeFont(ele, idx, AttrHelper.getIntAttr(this.context, this.chartId, 393216, -191) == 2, false);
  }

  /**
   * Writes the 填充 element based on the interior style of the fill attributes. An unset index
   * counts as style 0 and gets the color text auto. Style 1 writes no fill at all. Other styles go
   * to the shape exporter, and if it returns false the color falls back to auto.
   */
  private void writeFill(Element parent, int attrIdx)
  {
    int interiorStyle = 0;
    if ((attrIdx == -1) || (attrIdx == 2147483647))
      interiorStyle = 0;
    else {
      interiorStyle = AttrHelper.getIntAttrDSecond(this.context, 268435479, attrIdx, -210);
    }

    if (interiorStyle == 1) {
      return;
    }

    Element ele = XmlElementUtil.addChildElement(parent, "填充", "s0058");

    if (interiorStyle == 0) {
      Element ele2 = XmlElementUtil.addChildElement(ele, "颜色", "g0034");

      ele2.addText("auto");
      return;
    }

    if (!this.fillWriter.writeColorFill(this.docLibrary, 268435479, attrIdx, ele))
    {
      Element ele3 = XmlElementUtil.addChildElement(ele, "颜色", "g0034");

      ele3.addText("auto");
    }
  }

  /**
   * Writes one 数据系列 per series in stored order, with its border, fill and label flags. When the
   * chart uses the default palette (flag 1 with a seed of 0 to 15), writeSeriesFill supplies
   * palette colors; otherwise the series' own border and fill attributes are written.
   */
  private void writeSeries(Element parent)
  {
    int[] seriesList = ChartEditUtil.getSeriesIndexes(this.context, this.chartId, false);

    int length = seriesList == null ? 0 : seriesList.length;
    if (length < 0) {
      return;
    }
    Element ele = XmlElementUtil.addChildElement(parent, "数据系列集", "s0086");
    // Series are placed by their stored order at key 16244, falling back to the list position;
    // series [5, 7] with orders [1, 0] give [7, 5]. Each order must lie in 0 to length - 1, and a
    // repeated order leaves some slot at 0, which then writes series index 0.
    int[] seriesList2 = new int[length];
    for (int i = 0; i < length; i++) {
      int sequence = AttrHelper.getIntAttrG(this.context, this.chartId, 655360, seriesList[i], 16244);

      if ((sequence == -1) || (sequence == 2147483647))
        sequence = i;
      seriesList2[sequence] = seriesList[i];
    }
    int chartShowAttr = AttrHelper.getIntAttrAlt(this.context, this.chartId, 196608, 31, -134);

    // The chart-level label flags count only when their low five bits are non-zero.
    boolean hasShowAttr = (chartShowAttr != -1) && (chartShowAttr != 2147483647) && (ValueUtil.extractBits(0, 5, (long)chartShowAttr) != 0);

    for (int i = 0; i < length; i++) {
      int seriesIdx = seriesList2[i];
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "数据系列", "s0087", "系列");

      XmlElementUtil.addAttribute(ele2, "s0087", "系列", Integer.toString(seriesIdx + 1));

      int flag = AttrHelper.getAttrFlag196608(this.context, this.chartId);
      int seed = AttrHelper.getAttr16432(this.context, this.chartId);
      if ((flag != 1) || (seed < 0) || (seed > 15))
      {
        int value = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, seriesIdx, 72);

        boolean hasShadow = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, seriesIdx, -182) == 1;

        writeBorder(ele2, value, hasShadow, "边框", "s0057");
        value = AttrHelper.getIntAttrDThird(this.context, this.chartId, 655360, seriesIdx, 66);

        writeFill(ele2, value);
      } else {
        writeSeriesFill(parent, ele2, seriesIdx, "边框", "s0057", flag, seed);
      }
      int showAttr = AttrHelper.getIntAttrB(this.context, this.chartId, 655360, seriesIdx, 31, -134);

      // Series label flags are merged with the chart's unless bit 6 is set; missing ones take the chart's.
      boolean shouldRaw = (showAttr == -1) || (showAttr == 2147483647);
      if (!shouldRaw) {
        if ((!ValueUtil.isBitSet(showAttr, 6)) && (hasShowAttr))
          showAttr |= chartShowAttr;
      }
      else if (hasShowAttr)
        showAttr = chartShowAttr;
      // Masking with 0x6F keeps bits 0, 1, 2, 3, 5 and 6, and the element is written when any of
      // them remain. Bits 0, 1, 2 and 5 become the series name, category, value and legend key
      // flags. Bit 3 becomes the percentage only for types 3 and 6.
      if ((showAttr != -1) && (showAttr != 2147483647) && ((showAttr &= 0x6F) != 0))
      {
        Element ele4 = XmlElementUtil.addChildElementWithAttr(ele2, "显示标志", "s0088", "系列名 类别名 数值 百分数 分隔符 图例标志");

        boolean flag2 = false;

        flag2 = ValueUtil.isBitSet(showAttr, 0);
        XmlElementUtil.addAttribute(ele4, "s0088", "系列名", UofConstants.booleanTexts[(flag2 ? 1 : 0)]);

        flag2 = ValueUtil.isBitSet(showAttr, 1);
        XmlElementUtil.addAttribute(ele4, "s0088", "类别名", UofConstants.booleanTexts[(flag2 ? 1 : 0)]);

        flag2 = ValueUtil.isBitSet(showAttr, 2);
        XmlElementUtil.addAttribute(ele4, "s0088", "数值", UofConstants.booleanTexts[(flag2 ? 1 : 0)]);

        if ((this.chartType == 3) || (this.chartType == 6))
        {
          flag2 = ValueUtil.isBitSet(showAttr, 3);
          XmlElementUtil.addAttribute(ele4, "s0088", "百分数", UofConstants.booleanTexts[(flag2 ? 1 : 0)]);
        }

        // The separator is written as its index in separatorCharacters, and only when it is found
        // there.
        String separator = AttrHelper.getTextAttrD(this.context, this.chartId, 655360, seriesIdx, 31, 125);

        if ((separator != null) && (separator != "")) {
          int ind = ColorUtil.indexOf(UofConstants.separatorCharacters, separator);
          if (ind >= 0) {
            XmlElementUtil.addAttribute(ele4, "s0088", "分隔符", Integer.toString(ind));
          }
        }
        flag2 = ValueUtil.isBitSet(showAttr, 5);
        XmlElementUtil.addAttribute(ele4, "s0088", "图例标志", UofConstants.booleanTexts[(flag2 ? 1 : 0)]);
      }
    }
  }

  /**
   * Writes the 刻度 element for the axis industryId. For each of bits 0 to 4 of the -140 mask that
   * is clear, the matching stored value is written for minimum, maximum, major unit, minor unit
   * and crossing point. The doubles are truncated to long, so 2.7 is written as 2. When the mask
   * is unset, none of these values are written.
   */
  private void writeScale(Element parent, int industryId)
  {
    int attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, industryId, 29);

    Element ele = XmlElementUtil.addChildElement(parent, "刻度", "s0064");
    int mask = AttrHelper.getIntAttrDSecond(this.context, 268435489, attrIdx, -140);
    if ((mask != -1) && (mask != 2147483647)) {
      if (!ValueUtil.isBitSet(mask, 0)) {
        long value = (long)AttrHelper.getDoubleAttr(this.context, this.chartId, 131072, industryId, 135);
        Element ele2 = XmlElementUtil.addChildElement(ele, "最小值", "s0065");
        XmlElementUtil.setOrRemoveText(ele, ele2, String.valueOf(value));
      }
      if (!ValueUtil.isBitSet(mask, 1)) {
        long value = (long)AttrHelper.getDoubleAttr(this.context, this.chartId, 131072, industryId, 136);
        Element ele3 = XmlElementUtil.addChildElement(ele, "最大值", "s0066");
        XmlElementUtil.setOrRemoveText(ele, ele3, String.valueOf(value));
      }
      if (!ValueUtil.isBitSet(mask, 2)) {
        long value = (long)AttrHelper.getDoubleAttr(this.context, this.chartId, 131072, industryId, 137);
        Element ele4 = XmlElementUtil.addChildElement(ele, "主单位", "s0067");
        XmlElementUtil.setOrRemoveText(ele, ele4, String.valueOf(value));
      }
      if (!ValueUtil.isBitSet(mask, 3)) {
        long value = (long)AttrHelper.getDoubleAttr(this.context, this.chartId, 131072, industryId, 138);
        Element ele5 = XmlElementUtil.addChildElement(ele, "次单位", "s0068");
        XmlElementUtil.setOrRemoveText(ele, ele5, String.valueOf(value));
      }
      if (!ValueUtil.isBitSet(mask, 4)) {
        long value = (long)AttrHelper.getDoubleAttr(this.context, this.chartId, 131072, industryId, 139);
        Element ele6 = XmlElementUtil.addChildElement(ele, "分类交叉点", "s0069");
        XmlElementUtil.setOrRemoveText(ele, ele6, String.valueOf(value));
      }
    }

    attrIdx = AttrHelper.getIntAttrB(this.context, this.chartId, 131072, industryId, 29, -138);
    boolean flag = false;
    // Display units 1 to 8 write the unit name and a 显示单位 flag taken from bit 6 of the mask.
    if ((attrIdx > 0) && (attrIdx < 9)) {
      Element ele7 = XmlElementUtil.addChildElement(ele, "单位", "s0070");
      XmlElementUtil.setOrRemoveText(ele, ele7, UofConstants.displayUnits[attrIdx]);
      flag = (attrIdx > 0) && (mask != -1) && (mask != 2147483647) && (ValueUtil.isBitSet(mask, 6));
      Element ele8 = XmlElementUtil.addChildElementWithAttr(ele, "显示单位", "s0071", "值");
      XmlElementUtil.addAttribute(ele8, "s0071", "值", UofConstants.booleanTexts[(flag ? 1 : 0)]);
    }

    // Bit 7 of the mask reverses value order on axis 1 and category order on axis 0.
    if ((industryId == 1) && (mask != -1) && (mask != 2147483647) && (ValueUtil.isBitSet(mask, 7))) {
      XmlElementUtil.addChildElement(ele, "数值次序反转", "s0073");
    }

    int value = (int)AttrHelper.getFloatAttrEFull(this.context, this.chartId, 131072, industryId, 29, -137);
    int count1 = AttrHelper.getIntAttrB(this.context, this.chartId, 131072, industryId, 29, -139);
    int count2 = AttrHelper.getIntAttrB(this.context, this.chartId, 131072, industryId, 29, -136);
    // The crossing value and the label and tick counts are written only when above 1, so 0 and 1
    // are both left out.
    if (value > 1) {
      Element ele10 = XmlElementUtil.addChildElement(ele, "数值交叉点", "s0074");
      XmlElementUtil.setOrRemoveText(ele, ele10, String.valueOf(value));
    }

    if (count1 > 1) {
      Element ele11 = XmlElementUtil.addChildElement(ele, "分类标签数", "s0075");

      XmlElementUtil.setOrRemoveText(ele, ele11, Integer.toString(count1));
    }

    if (count2 > 1) {
      Element ele12 = XmlElementUtil.addChildElement(ele, "分类刻度数", "s0076");

      XmlElementUtil.setOrRemoveText(ele, ele12, Integer.toString(count2));
    }

    if ((industryId == 0) && (mask != -1) && (mask != 2147483647) && (ValueUtil.isBitSet(mask, 7))) {
      XmlElementUtil.addChildElement(ele, "分类次序反转", "s0077");
    }
  }

  /**
   * Writes 数据点集 with one entry per packed bar index, with the series in the high 16 bits and the
   * point in the low 16 bits, both written 1-based. For example, 65536 is written as series 2,
   * point 1. It reads chartType as left by earlier writers and writes nothing for types 3 and 6,
   * whose points come from writeSeriesFill.
   */
  private void writeDataPoints(Element parent)
  {
    int chartType = this.chartType;
    if ((chartType == 3) || (chartType == 6)) {
      return;
    }

    int[] barIndexes = ChartEditUtil.getBarIndexes(this.context, this.chartId);

    int length = barIndexes == null ? 0 : barIndexes.length;
    if (length == 0) {
      return;
    }
    Element ele = XmlElementUtil.addChildElement(parent, "数据点集", "s0090");

    for (int i = 0; i < length; i++) {
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "数据点", "s0091", "系列 点");
      int pos1 = barIndexes[i] >> 16;
      int pos2 = barIndexes[i] & 0xFFFF;

      XmlElementUtil.addAttribute(ele2, "s0091", "系列", Integer.toString(pos1 + 1));
      XmlElementUtil.addAttribute(ele2, "s0091", "点", Integer.toString(pos2 + 1));

      int attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 327680, barIndexes[i], 74);

      // A point's border shadow comes from its own -178 flag, not the series flag.
      boolean hasShadow = AttrHelper.getIntAttrDThird(this.context, this.chartId, 327680, barIndexes[i], -178) == 1;

      writeBorder(ele2, attrIdx, hasShadow, "边框", "s0057");

      attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 327680, barIndexes[i], 68);
      writeFill(ele2, attrIdx);

      int showAttr = AttrHelper.getIntAttrB(this.context, this.chartId, 327680, barIndexes[i], 31, -134);

      // Points whose masked label flags are unset or zero keep only their border and fill.
      if ((showAttr == -1) || (showAttr == 2147483647) || ((showAttr = showAttr & 0x6F) <= 0))
      {
        continue;
      }
      Element ele4 = XmlElementUtil.addChildElementWithAttr(ele2, "显示标志", "s0088", "系列名 类别名 数值 百分数 分隔符 图例标志");

      boolean flag = false;

      flag = ValueUtil.isBitSet(showAttr, 0);
      XmlElementUtil.addAttribute(ele4, "s0088", "系列名", UofConstants.booleanTexts[(flag ? 1 : 0)]);

      flag = ValueUtil.isBitSet(showAttr, 1);
      XmlElementUtil.addAttribute(ele4, "s0088", "类别名", UofConstants.booleanTexts[(flag ? 1 : 0)]);

      flag = ValueUtil.isBitSet(showAttr, 2);
      XmlElementUtil.addAttribute(ele4, "s0088", "数值", UofConstants.booleanTexts[(flag ? 1 : 0)]);

      if ((this.chartType == 3) || (this.chartType == 6))
      {
        flag = ValueUtil.isBitSet(showAttr, 3);
        XmlElementUtil.addAttribute(ele4, "s0088", "百分数", UofConstants.booleanTexts[(flag ? 1 : 0)]);
      }

      String separator = AttrHelper.getTextAttrD(this.context, this.chartId, 327680, barIndexes[i], 31, 125);

      // The separator is handled as in writeSeries: written as its index in separatorCharacters,
      // and only when found.
      if ((separator != null) && (separator != "")) {
        int ind = ColorUtil.indexOf(UofConstants.separatorCharacters, separator);
        if (ind >= 0) {
          XmlElementUtil.addAttribute(ele4, "s0088", "分隔符", Integer.toString(ind));
        }
      }
      flag = ValueUtil.isBitSet(showAttr, 5);
      XmlElementUtil.addAttribute(ele4, "s0088", "图例标志", UofConstants.booleanTexts[(flag ? 1 : 0)]);
    }
  }

  /**
   * "major" is the gridline flag of axis 0 and "minor" that of axis 1, both bit 1 of -190, each
   * written with its axis's 位置 and line (71), as ChartXmlLoader.applyAxisPosition reads them. Type 2
   * writes the full line, and other types write a plain or "none" line.
   */
  private void writeGridlines(Element parent)
  {
    boolean major = ValueUtil.isBitSet(AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, 0, -190), 1);

    boolean minor = ValueUtil.isBitSet(AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, 1, -190), 1);

    if ((!major) && (!minor)) {
      return;
    }
    Element ele = XmlElementUtil.addChildElement(parent, "网格线集", "s0092");

    int type = 0;
    int idx = 0;
    if (major) {
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "网格线", "s0093", "线型 虚实 宽度 边距 颜色 阴影 位置");

      XmlElementUtil.addAttribute(ele2, "s0093", "位置", UofConstants.chartAxisNames[0]); // choice: the 位置 names ChartXmlLoader reads back (chartAxisNames)

      idx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, 0, 71);

      type = (idx == -1) || (idx == 2147483647) ? 0 : AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -155);

      if (type == 1) {
        XmlElementUtil.addAttribute(ele2, "u", "线型", "none");
      }
      else if (type == 2) {
        // Unlike writeBorder, this writes the width as stored, without limiting it to 1 to 4.
        int width = AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -153);

        int style = AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -154);

        int color = AttrHelper.getIntAttrD(this.context, 268435487, idx, -151, false);

        writeLineStyle(ele2, style);
        XmlElementUtil.addAttribute(ele2, "u", "宽度", Integer.toString(width));
        XmlElementUtil.addAttribute(ele2, "u", "颜色", ColorUtil.toColorString(color == 2147483647 ? null : new com.android.a.a.g(color)));
      }
      else if (type == 0) {
        // Type 0 writes only the solid line style.
        XmlElementUtil.addAttribute(ele2, "u", "线型", UofConstants.borderStyles[1]);
      }

    }

    if (minor) {
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "网格线", "s0093", "线型 虚实 宽度 边距 颜色 阴影 位置");

      XmlElementUtil.addAttribute(ele2, "s0093", "位置", UofConstants.chartAxisNames[1]);

      idx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 131072, 1, 71);

      type = (idx == -1) || (idx == 2147483647) ? 0 : AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -155);

      if (type == 1) {
        XmlElementUtil.addAttribute(ele2, "u", "线型", "none");
      }
      else if (type == 2) {
        int width = AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -153);

        int style = AttrHelper.getIntAttrDSecond(this.context, 268435487, idx, -154);

        int color = AttrHelper.getIntAttrD(this.context, 268435487, idx, -151, false);

        writeLineStyle(ele2, style);
        XmlElementUtil.addAttribute(ele2, "u", "宽度", Integer.toString(width));
        XmlElementUtil.addAttribute(ele2, "u", "颜色", ColorUtil.toColorString(color == 2147483647 ? null : new com.android.a.a.g(color)));
      }
      else if (type == 0)
        XmlElementUtil.addAttribute(ele2, "u", "线型", UofConstants.borderStyles[1]);
    }
  }

  /**
   * Writes 数据源 with one 系列 per series, in the same stored order as writeSeries. For each series,
   * the name, values and categories are written as range text when the series links to a usable
   * range. Otherwise they are written as literals from the cached data.
   */
  private void writeDataSource(Element parent)
  {
    String deftName;
    int[] seriesList = ChartEditUtil.getSeriesIndexes(this.context, this.chartId, false);

    int length = seriesList == null ? 0 : seriesList.length;
    if (length == 0) {
      return;
    }
    int[] seriesList2 = new int[length];
    for (int i = 0; i < length; i++) {
      int sequence = AttrHelper.getIntAttrG(this.context, this.chartId, 655360, seriesList[i], 16244);

      if ((sequence == -1) || (sequence == 2147483647))
        sequence = i;
      seriesList2[sequence] = seriesList[i];
    }
    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "数据源", "s0094", "数据区域 系列产生");

    // The record's view is cast to SheetView; it supplies the book name and is passed when range
    // text is built.
    SheetView obj = (SheetView)this.context.getView();
    String bookName = obj.getOwner().getBookName();

    String name = null;
    String valueStr = null;
    // A missing book name is replaced by an empty string so that the equalsIgnoreCase checks below
    // have a receiver.
    if (bookName == null) {
      bookName = "";
    }
    for (int i = 0; i < length; i++) {
      Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "系列", "s0095", "系列名 系列值 分类名 类型 子类型");

      LinkAttr linkAttr = ChartEditUtil.getLabelAt(this.context, this.chartId, seriesList2[i]);

      // A series without link data keeps an empty 系列 element.
      if (linkAttr == null) continue;
      int flags = ArrayUtil.getRangeFlags(linkAttr);

      name = null;
      if (ValueUtil.isBitSet(flags, 0))
      {
        ClipItemAttr clip = ArrayUtil.getLinkedAttr(linkAttr, 16236, this.context, this.chartId);

        int flagval = clip.getFlags();
        // A reference flagged with 0x10000 whose text equals this book's name, ignoring case, has
        // its upper bits cleared, and the cleared flags are written back into the clip. References
        // that still carry bit 16 or any bit of 0x60000 are not written as ranges.
        if (((flagval & 0x10000) != 0) && (bookName.equalsIgnoreCase(clip.getText()))) {
          flagval &= 65535;
          clip.setFlags(flagval);
        }
        if ((!ValueUtil.isBitSet(flagval, 16)) && ((flagval & 0x60000) == 0))
          name = emo.fc.i.chartxml.ChartXmlWriter.getRangeText(clip, obj); // choice: twin passage ChartXmlWriter:1303 (the range text of a series reference on the chart sheet)
      }
      if (name == null) {
        name = ArrayUtil.getSeriesName(this.context, linkAttr);
        // A literal series name is wrapped in double quotes.
        if (name != null) name = "\"" + name + "\"";
      }
      if ((name != null) && (name.length() > 0)) {
        XmlElementUtil.addAttribute(ele2, "s0095", "系列名", name);
      }

      if (ValueUtil.isBitSet(flags, 2))
      {
        ClipItemAttr clip = ArrayUtil.getLinkedAttr(linkAttr, 16238, this.context, this.chartId);

        int flagval = clip.getFlags();
        if (((flagval & 0x10000) != 0) && (bookName.equalsIgnoreCase(clip.getText()))) {
          flagval &= 65535;
          clip.setFlags(flagval);
        }
        if ((ValueUtil.isBitSet(flagval, 16)) || ((flagval & 0x60000) != 0))
        {
          valueStr = null;
        }
        else
          valueStr = emo.fc.i.chartxml.ChartXmlWriter.getRangeText(clip, obj); // choice: twin passage ChartXmlWriter:1325
      }
      else {
        valueStr = null;
      }
      // Without range text, the values come from the cached data, formatted by formatValues.
      if (valueStr == null)
      {
        double[] values = ArrayUtil.getValues(this.context, linkAttr, 32760);

        if ((values != null) && (values.length > 0)) {
          valueStr = formatValues(values);
        }
      }
      if ((valueStr != null) && (valueStr.length() > 0)) {
        XmlElementUtil.addAttribute(ele2, "s0095", "系列值", valueStr);
      }
      if (ValueUtil.isBitSet(flags, 1)) {
        ClipItemAttr clip = ArrayUtil.getLinkedAttr(linkAttr, 16237, this.context, this.chartId);

        int flagval = clip.getFlags();
        if (((flagval & 0x10000) != 0) && (bookName.equalsIgnoreCase(clip.getText()))) {
          flagval &= 65535;
          clip.setFlags(flagval);
        }
        if ((ValueUtil.isBitSet(flagval, 16)) || ((flagval & 0x60000) != 0))
        {
          deftName = null;
        }
        else
          deftName = emo.fc.i.chartxml.ChartXmlWriter.getRangeText(clip, obj); // choice: twin passage ChartXmlWriter:1347
      }
      else {
        deftName = null;
      }
      // Likewise, categories fall back to formatNames over the cached category texts.
      if (deftName == null)
      {
        String[] names2 = ArrayUtil.getCategories(this.context, linkAttr);

        if ((names2 != null) && (names2.length > 0)) {
          deftName = formatNames(names2);
        }
      }
      if ((deftName != null) && (deftName.length() > 0)) {
        XmlElementUtil.addAttribute(ele2, "s0095", "分类名", deftName);
      }

      // The type is read at key 16243 using the loop position i, and only -1 falls back to the
      // chart value at 16209. The high 16 bits give the main type and the low 16 bits the sub
      // type.
      int sid = AttrHelper.getIntAttrG(this.context, this.chartId, 655360, i, 16243);

      if (sid == -1)
        sid = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16209);

      int mainType = sid >> 16;
      int subType = sid & 0xFFFF;
      // Type 9 is written as type 2 with sub type 1.
      if (mainType == 9) {
        mainType = 2;
        subType = 1;
      }
      int subIndex = mapSubType(mainType, subType);
      // Main types above 3 are written as chartTypes[0]. The sub type text is the part after the
      // first hyphen of its table entry, or the whole entry when it has no hyphen.
      XmlElementUtil.addAttribute(ele2, "s0095", "类型", UofConstants.chartTypes[(mainType > 3 ? 0 : mainType)]);

      XmlElementUtil.addAttribute(ele2, "s0095", "子类型", UofConstants.chartSubtypes[subIndex].substring(UofConstants.chartSubtypes[subIndex].indexOf("-") + 1));
    }
  }

  /**
   * Writes 标题集 with one 标题 per title index 0, 1 or 2. Each title gets its text, position, border,
   * fill, font and alignment, with coordinates stored as fractions and scaled by the chart size.
   */
  private void writeTitles(Element parent)
  {
    int[] indices = ChartEditUtil.getTitleIndexes(this.context, this.chartId); // choice: the ids of the 786432 title items read below by getDoorsObjectAt
    int length = indices == null ? 0 : indices.length;
    if (length == 0) {
      return;
    }
    boolean found = false;
    int index = 0;
    // Indexes of 3 and above are overwritten with -1 in the array returned by getTitleIndexes. A
    // negative index counts as found here but is skipped below, so the set can end up empty.
    for (int i = 0; i < length; i++) {
      index = indices[i];
      if (index < 3)
        found = true;
      else {
        indices[i] = -1;
      }
    }
    if (!found) {
      return;
    }
    Element ele = XmlElementUtil.addChildElement(parent, "标题集", "s0096");
    for (int i = 0; i < length; i++) {
      index = indices[i];
      if ((index >= 0) && (index <= 2))
      {
        Element ele2 = XmlElementUtil.addChildElementWithAttr(ele, "标题", "s0097", "名称 位置 x坐标 y坐标 宽度 高度");

        DoorsObject obj = ChartEditUtil.getDoorsObjectAt(this.context, this.chartId, 786432, index);

        String textContent = null;
        if (obj != null)
          if ((obj instanceof TextLeafElement)) {
            textContent = ((TextLeafElement)obj).getText();
          } else if ((obj instanceof TextObject)) {
            // A rich text title is flattened by joining the cell texts of each paragraph row, from
            // the start row up to but not including the end row, over columns 1 through the row's
            // maximum length.
            TextObject tObj = (TextObject)obj;
            ComposeElement elem = tObj.getRange();
            int sRow = elem.getStartParaRow(null);
            int eRow = elem.getEndParaRow(null);

            textContent = "";
            for (; sRow < eRow; sRow++) {
              int col = 0;
              int sc = this.context.maxLengthInRange(sRow, sRow);
              TextLeafElement cell = null;
              for (; col < sc; col++) {
                cell = (TextLeafElement)this.context.getRaw(sRow, col + 1);
                if (cell == null)
                  continue;
                textContent = textContent.concat(cell.getText());
              }
            }
          }
        if ((textContent != null) && (textContent.length() > 0)) {
          // A single trailing newline is dropped.
          if (textContent.endsWith("\n")) {
            textContent = textContent.substring(0, textContent.length() - 1);
          }
          XmlElementUtil.addAttribute(ele2, "s0097", "名称", textContent);
        }

        // Title 0 maps to chartAxisNames[2], and titles 1 and 2 map to entries 0 and 1.
        int pos = index == 0 ? 2 : index - 1;
        XmlElementUtil.addAttribute(ele2, "s0097", "位置", UofConstants.chartAxisNames[pos]);

        float posVal = AttrHelper.getFloatAttrH(this.context, this.chartId, 786432, index, 16215);
        // -1 means no stored position; otherwise the fraction is scaled, so 0.25 with chartWidth
        // 400 gives 100.0.
        if (posVal != -1.0F) {
          posVal *= this.chartWidth;
          XmlElementUtil.addAttribute(ele2, "s0097", "x坐标", String.valueOf(posVal));
        }
        posVal = AttrHelper.getFloatAttrH(this.context, this.chartId, 786432, index, 16216);
        if (posVal != -1.0F) {
          posVal *= this.chartHeight;
          XmlElementUtil.addAttribute(ele2, "s0097", "y坐标", String.valueOf(posVal));
        }

        // Bit 2 of the -187 value is the title shadow.
        boolean hasShadow = ValueUtil.isBitSet(AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 786432, index, -187, true), 2);

        int attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 786432, index, 27);

        writeBorder(ele2, attrIdx, hasShadow, "边框", "s0057");

        int attrVal = AttrHelper.getIntAttrAltFlag(this.context, this.chartId, 786432, index, 19, false);

        // Fill is skipped only for Integer.MAX_VALUE; -1 still reaches writeFill and comes out as
        // an auto color.
        if (attrVal != 2147483647) {
          writeFill(ele2, attrVal);
        }

        boolean autoColor = AttrHelper.getIntAttrDThird(this.context, this.chartId, 786432, index, -186) == 2;

        attrIdx = AttrHelper.getIntAttrDThird(this.context, this.chartId, 786432, index, 10);

        writeFont(ele2, attrIdx, autoColor, false);

        attrVal = AttrHelper.getIntAttrDThird(this.context, this.chartId, 786432, index, 26);
        // para 1 selects the title form of the alignment element.
        writeAlignment(ele2, attrVal, 1);
      }
    }
  }

  /**
   * Entry point. With para 1, obj is the ChartObject itself; otherwise obj is the EditableObject
   * that holds it, and its on-sheet size is compared with the stored size to get scale. The
   * section writers must run in this order, because writeChartSize sets the dimensions and chart
   * type that the others read.
   */
  protected void writeChart(Element parent, Object obj, int para)
  {
    this.scale = 1.0F;
    if (para == 1) {
      ChartObject chart = (ChartObject)obj;
      this.chartId = chart.getChartIndex();
    }
    else {
      this.chartObject = ((EditableObject)obj);
      ChartObject chart = (ChartObject)this.chartObject.getSolidObject();

      this.chartId = chart.getChartIndex();

      // If any of the four dimensions is zero or negative, scale stays 1.0.
      int width = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16197);

      int height = AttrHelper.getIntAttrNoDefault(this.context, this.chartId, 196608, 16198);

      // The object's pixel size is divided by pixelsPerPoint to match the stored size's units. For
      // example, a stored 400 by 300 against 200 by 240 gives ratios 0.5 and 0.8, so scale becomes
      // 0.5.
      float width2 = this.chartObject.getWidth() / MeasureUtil.pixelsPerPoint;
      float height2 = this.chartObject.getHeight() / MeasureUtil.pixelsPerPoint;
      float scale1;
      float scale2;
      // font sizes follow the smaller of the horizontal and vertical zoom of the embedded chart
      if ((height > 0) && (width > 0) && (height2 > 0.0F) && (width2 > 0.0F))
      {
        scale1 = width2 / width;
        scale2 = height2 / height;
        this.scale = (scale1 < scale2 ? scale1 : scale2);
      }
    }
    this.docLibrary = this.context.getAttributeTable(); // choice: the chart record's shared attribute table, as the twin ChartXmlWriter:2863 takes its lib (first-commit getSharedData().getAttributeTable())

    Element ele = XmlElementUtil.addChildElementWithAttr(parent, "图表", "s0055", "宽度 高度 x坐标 y坐标 随动方式");

    writeChartSize(ele, para);
    writeChartArea(ele);
    writeDrawingArea(ele);
    // Bits of the -197 flags select the optional parts: bit 4 the category axis, bit 5 the value
    // axis, bit 3 the legend and bit 2 the data table.
    int ids = AttrHelper.getIntAttr(this.context, this.chartId, 196608, -197);
    if (ValueUtil.isBitSet(ids, 4))
      writeAxis(ele, 0);
    if (ValueUtil.isBitSet(ids, 5))
      writeAxis(ele, 1);
    if (ValueUtil.isBitSet(ids, 3))
      writeLegend(ele);
    if (ValueUtil.isBitSet(ids, 2)) {
      writeDataTable(ele);
    }
    // writeSeries runs before writeDataPoints, so any 数据点集 that writeSeriesFill creates for types
    // 3 and 6 already exists; writeDataPoints adds none for those types.
    writeSeries(ele);
    writeDataPoints(ele);
    writeGridlines(ele);
    writeDataSource(ele);
    writeTitles(ele);

    onFinish();
  }
}
