/*
 * Reads one chart part per call into the attributes of a chart object in a host record. load
 * resets the per-chart state and applies the c:chart element: the title, the 3-D view, the plot
 * area, then the legend. It then applies the chart space's own fill, font and rounded corners, and
 * finishes in flushSeries. Within the plot area, the axis ids of all groups are mapped to model
 * axis indexes before any group or axis is read, so series and axes find their primary or
 * secondary place. Series links collect in a vector indexed by series id, and chartFlags
 * accumulates over the whole read and is written once at the end. The fill, line, font and marker
 * readers return an attribute id, or -1 when nothing is set, and callers write only when the
 * result is not -1.
 */
package emo.fc.oox.chart;

import app.doors.CellRange;
import app.doors.DoorsRecord;
import emo.attr.ClipItemAttr;
import emo.attr.LinkAttr;
import emo.attr.ShapeStyleAttr;
import emo.base.format.FontFormat;
import emo.book.model.SheetView;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartObject;
import emo.chart.edit.ArrayUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.NumberParser2;
import emo.drawing.shape.ShapeObject;
import emo.fc.oox.drawing.DrawingMlConverter;
import emo.fc.oox.xlsx.XLSXToSS;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ooxml.RelationResolver;
import emo.fc.ooxml.ThemeColorParser;
import emo.simpletext.model.FontIndexer;
import emo.simpletext.model.TextLeafElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.dom4j.Element;

/**
 * Reads a DrawingML chart part (c:chartSpace, the chartN.xml of a package) into the chart
 * attributes of a chart record, with the model calls of the web-chart reader
 * emo.fc.html.ChartXmlLoader and the UOF chart reader emo.fc.i.chartxml.ChartXmlReader: the chart
 * area (196608), the plot area (262144), the axes (131072), the legend (458752), the titles
 * (786432) and the series (655360) with their data links. ElementAttributes reads through it the
 * charts of a spreadsheet drawing (a(...), whose series point at the workbook's cells), and
 * DrawingReader the charts of a word-processing drawing (importExternalChart), whose data lives
 * in an embedded workbook outside the document, so their series keep the values cached in the
 * chart part. a() gives the chart's user-shapes drawing part (chartDrawing), which ElementAttributes
 * reads after the chart.
 */
public class ChartImporter {

    /**
     * Package the chart part, its relationships and its theme colours are read from.
     */
    private OoxmlDocument context;
    private XLSXToSS converter;
    private DoorsRecord host;
    /**
     * Chart object index in host that every attribute call writes to. It is set by a(...) or by
     * importExternalChart.
     */
    private int handle;
    /**
     * 0 for a floating chart and 1 for a chart sheet. Only 0 makes flushSeries set 16197 and 16198
     * to -1.
     */
    private int mode;
    /**
     * Relationships of the chart part being read. They are used for the user-shapes target and for
     * fills that reference images.
     */
    private RelationResolver relations;
    /** True when the series keep the cached values of the part instead of cell ranges. */
    private boolean literalData;
    /**
     * Cleared at the start of every load and set only when user shapes are read.
     */
    private String userShapesPath;
    /**
     * Starts from the model's -197 value and gathers plotVisOnly (1), legend (8), shown axes (16
     * << axis index) and series in rows (256). flushSeries writes it.
     */
    private int chartFlags;
    /**
     * Series read so far in this chart. It gives the default id and order of a series without idx
     * or order.
     */
    private int seriesCount;
    /**
     * Indexed by series id, with null gaps for unused ids.
     */
    private Vector<LinkAttr> series;
    /** Series count of the chart, read before the chart groups (for the automatic title). */
    private int totalSeries;
    /** axId of the file -> axis index of the model (0 X, 1 Y, 2 secondary X, 3 secondary Y). */
    private HashMap<String, Integer> axisIndexes;
    /**
     * Set as a side effect of readLabelFlags to the separator of the dLbls or dLbl it was last
     * given, or null. It is read right after that call.
     */
    private String labelSeparator;
    /** c:autoTitleDeleted of the chart read last: no automatic title. */
    private boolean titleDeleted;

    /**
     * @param context the package the chart part is read from
     * @param converter the spreadsheet reader when the chart lies in a workbook, else null
     */
    public ChartImporter(OoxmlDocument context, XLSXToSS converter) {
        // converter decides the data mode: without it, every chart read by a(...) keeps cached
        // values.
        this.context = context;
        this.converter = converter;
    }

    /**
     * Reads the chart part partPath into chart chartIndex of host. chartMode 0 is a chart floating
     * on a sheet (its size follows its shape), 1 the chart of a chart sheet. chartFlag is set when
     * the chart lies in the drawing of another chart; its own user shapes are then not read, as
     * ElementAttributes reads one chart drawing at a time.
     */
    public void a(String partPath, DoorsRecord host, int chartIndex, int chartMode, boolean chartFlag) {
        // Every call sets host, handle and mode afresh, so one importer can read several charts in
        // turn.
        this.host = host;
        this.handle = chartIndex;
        this.mode = chartMode;
        // without the workbook reader the series keep the cached values of the part
        this.literalData = converter == null;
        // Passes !chartFlag, so a chart inside another chart's drawing records no user-shapes
        // path.
        load(partPath, !chartFlag);
    }

    /**
     * The user-shapes drawing part of the chart read last (package path), or null when it has
     * none.
     */
    public String a() {
        // Holds a path only after a(...) with chartFlag false. It is null after
        // importExternalChart, after a failed read, and for a chart without c:userShapes.
        return userShapesPath;
    }

    /**
     * Reads the chart part partPath of a word-processing document into a new chart of host and
     * binds it to shape (content type 3, made by DrawingReader), sized w by h. The series keep the
     * values cached in the part, since the workbook they come from is embedded outside the
     * document. docId, when not -1, is the file's id of the drawing (docPr id), kept as the
     * shape's id as ElementAttributes keeps the cNvPr id of a chart frame.
     */
    public void importExternalChart(String partPath, DoorsRecord host, ShapeObject shape, float w, float h, int docId) {
        // A missing argument returns before host gets a new object.
        if (partPath == null || host == null || shape == null) {
            return;
        }
        this.host = host;
        // A new, empty ShapeStyleAttr is added to host, and its index becomes the handle every
        // read below writes to.
        this.handle = host.addObjects(new ShapeStyleAttr[]{new ShapeStyleAttr()});
        this.mode = 0;
        this.literalData = true;
        // The ChartObject is made on the handle before load fills its attributes. The shape is
        // bound to it afterwards.
        ChartObject chart = new ChartObject(host, this.handle);
        load(partPath, false);
        shape.bindContent(chart);
        shape.setSize(w, h);
        if (docId != -1) {
            shape.setShapeId(docId);
        }
    }

    private void load(String partPath, boolean readUserShapes) {
        // Cleared before the argument checks, so an early return never leaves the path of an
        // earlier chart.
        userShapesPath = null;
        if (partPath == null || context == null || host == null) {
            return;
        }
        try {
            // A part that cannot be read as XML yields a null root, and nothing is written.
            Element root = context.readRootElement(partPath);
            if (root == null) {
                return;
            }
            relations = context.loadPartRelationships(partPath);
            if (readUserShapes && relations != null) {
                Element userShapes = root.element("userShapes");
                if (userShapes != null) {
                    String id = userShapes.attributeValue("id");
                    // The r:id of c:userShapes is resolved through this part's relationships to a
                    // package path.
                    userShapesPath = id != null ? context.resolveTargetPath(relations, id, null, 0) : null;
                }
            }
            // Per-chart state is reset here, so a reused importer starts each chart clean.
            series = null;
            seriesCount = 0;
            axisIndexes = new HashMap<String, Integer>();
            titleDeleted = false;
            // Keeps the bits under 0xfffe of the model's existing flags and drops bit 1.
            // applyChart sets bit 1 again only for plotVisOnly.
            chartFlags = AttrHelper.getIntAttr(host, handle, 196608, -197) & 0xfffe;

            Element chart = root.element("chart");
            if (chart != null) {
                applyChart(chart);
            }
            Element spPr = root.element("spPr");
            if (spPr != null) {
                // The chart area uses fill key 19 and line key 27. The plot area, legend and
                // titles use the same keys on their own parts.
                applyShapeProperties(spPr, 196608, -1, 19, 27);
            }
            int font = readFont(root.element("txPr"));
            if (font != -1) {
                AttrHelper.setIntAttrDefault(host, handle, 196608, 10, font);
            }
            // isOn reads an element without val as true, so a bare c:roundedCorners turns the
            // corners on.
            if (isOn(root.element("roundedCorners"))) {
                // flag 4 of -199, as the web-chart reader's RoundedCorners
                AttrHelper.setIntAttrDefault(host, handle, 196608, -199, 4);
            }
            // Must come last: it needs every series link and the final chartFlags.
            flushSeries();
        } catch (Exception e) {
            // An exception stops the read where it is. Attributes already written stay, and
            // flushSeries is skipped.
            e.printStackTrace();
        }
    }

    private void applyChart(Element chart) {
        // Read first, because flushSeries decides the automatic title from it.
        titleDeleted = isOn(chart.element("autoTitleDeleted"));
        Element plotArea = chart.element("plotArea");
        // Counted over every group before any is read. flushSeries uses the count for the
        // one-series automatic title.
        totalSeries = plotArea == null ? 0 : countSeries(plotArea);
        Element title = chart.element("title");
        if (title != null) {
            // Title ID 0 is the chart title. Axis titles are read later in applyAxis.
            applyTitle(title, 0);
        }
        Element view3D = chart.element("view3D");
        if (view3D != null) {
            applyView3D(view3D);
        }
        if (plotArea != null) {
            applyPlotArea(plotArea);
        }
        Element legend = chart.element("legend");
        if (legend != null) {
            // The legend bit is set or cleared explicitly. The axis bits change only where an axis
            // has c:delete.
            chartFlags |= 8;
            applyLegend(legend);
        } else {
            chartFlags &= ~8;
        }
        if (isOn(chart.element("plotVisOnly"))) {
            chartFlags |= 1;
        }
    }

    /**
     * Counts the c:ser children of every plot-area child. Axes and spPr have none, so only chart
     * groups add to the count.
     */
    private int countSeries(Element plotArea) {
        int count = 0;
        List groups = plotArea.elements();
        for (int i = 0; i < groups.size(); i++) {
            count += ((Element) groups.get(i)).elements("ser").size();
        }
        return count;
    }

    // ---- Plot area and chart groups

    private void applyPlotArea(Element plotArea) {
        // Partitions the children by name. Names ending in Chart are groups, the four axis kinds
        // are axes, and the plot area's spPr is applied at once. Anything else, such as layout, is
        // ignored.
        List children = plotArea.elements();
        ArrayList<Element> groups = new ArrayList<Element>();
        ArrayList<Element> axes = new ArrayList<Element>();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if (name.endsWith("Chart")) {
                groups.add(child);
            } else if ("catAx".equals(name) || "valAx".equals(name) || "dateAx".equals(name) || "serAx".equals(name)) {
                axes.add(child);
            } else if ("spPr".equals(name)) {
                applyShapeProperties(child, 262144, -1, 19, 27);
            }
        }

        // The axes of the first group are the primary ones; a later group on other axes is
        // drawn on the secondary axes.
        for (int i = 0; i < groups.size(); i++) {
            List ids = groups.get(i).elements("axId");
            // For example, a bar group with axIds 10 and 20 maps them to 0 and 1. A following line
            // group with 30 and 40 maps them to 2 and 3; one reusing 10 and 20 adds nothing and
            // stays primary. A group without axIds, such as a pie, leaves the map empty, so the
            // next group still starts at 0.
            int base = axisIndexes.isEmpty() ? 0 : 2;
            for (int j = 0; j < ids.size() && j < 2; j++) {
                String id = ((Element) ids.get(j)).attributeValue("val");
                if (id != null && !axisIndexes.containsKey(id) && base + j < 4) {
                    axisIndexes.put(id, Integer.valueOf(base + j));
                }
            }
        }

        for (int i = 0; i < groups.size(); i++) {
            Element group = groups.get(i);
            int groupType = readGroupType(group);
            // The first axId decides. An unknown id, or index 0 or 1, is primary (subChartID 1,
            // chID 58); index 2 or 3 is secondary (subChartID 0, chID 59). A group without axIds
            // stays primary.
            boolean primary = true;
            List ids = group.elements("axId");
            if (ids.size() > 0) {
                Integer index = axisIndexes.get(((Element) ids.get(0)).attributeValue("val"));
                primary = index == null || index.intValue() < 2;
            }
            applyChartGroup(group, i, primary ? 1 : 0, groupType);
            if (i == 0) {
                // Only the first group's type goes to 16209. Every series still gets its own type
                // in applySeries.
                AttrHelper.setAttrF(host, handle, 196608, 16209, groupType);
            }
        }

        for (int i = 0; i < axes.size(); i++) {
            applyAxis(axes.get(i));
        }
    }

    /**
     * The model's chart type of a chart group (type << 16 + subtype), numbered as the web-chart
     * reader's readChartGroupType and seriesTypeCode: 0 column, 1 bar, 2 line, 3 pie, 4 scatter,
     * 5 area, 6 doughnut, 7 radar, 8 bubble, 10 cylinder, 11 cone, 12 pyramid, 13 surface.
     */
    private int readGroupType(Element group) {
        String name = group.getName();
        // The test is indexOf > 0, because "3D" never starts a group element's name.
        boolean threeD = name.indexOf("3D") > 0;
        String grouping = value(group.element("grouping"));
        int type;
        int result = 0;
        // For example, bar3DChart with barDir col, grouping stacked and no shape gives type 0 and
        // subtype 1 + 3 = 4. The same group with barDir bar and c:shape cylinder gives (10 << 16)
        // | 4 = 0xA0004.
        if ("barChart".equals(name) || "bar3DChart".equals(name)) {
            boolean horizontalBars = "bar".equals(value(group.element("barDir")));
            type = horizontalBars ? 1 : 0;
            boolean horizontal = false;
            Element shapeElement = group.element("shape");
            String shape = value(shapeElement);
            if (shape == null) {
                // c:shape may also stand on the series (first one wins)
                Element ser = group.element("ser");
                shape = ser == null ? null : value(ser.element("shape"));
            }
            if ("cylinder".equals(shape)) {
                horizontal = horizontalBars;
                type = 10;
            } else if ("cone".equals(shape) || "coneToMax".equals(shape)) {
                horizontal = horizontalBars;
                type = 11;
            } else if ("pyramid".equals(shape) || "pyramidToMax".equals(shape)) {
                horizontal = horizontalBars;
                type = 12;
            }
            if ("stacked".equals(grouping)) {
                result = 1;
            } else if ("percentStacked".equals(grouping)) {
                result = 2;
            } else if ("standard".equals(grouping)) {
                result = 3;
            } else {
                result = 0;
            }
            // 3-D groups, and shaped bars laid horizontally, move up three subtypes. So standard
            // (3) becomes 6 and clustered (0) becomes 3.
            if (threeD || horizontal) {
                result += 3;
            }
        } else if ("lineChart".equals(name) || "line3DChart".equals(name) || "stockChart".equals(name)) {
            // Stacked gives 1 and percent gives 2. Any 3-D line is 6 whatever its grouping.
            // Otherwise a marker flag adds 3, so a stacked line with markers is 4.
            type = 2;
            if ("stacked".equals(grouping)) {
                result = 1;
            } else if ("percentStacked".equals(grouping)) {
                result = 2;
            }
            if (threeD) {
                result = 6;
            } else if (isOn(group.element("marker"))) {
                result += 3;
            }
        } else if ("areaChart".equals(name) || "area3DChart".equals(name)) {
            type = 5;
            if ("stacked".equals(grouping)) {
                result = 1;
            } else if ("percentStacked".equals(grouping)) {
                result = 2;
            }
            if (threeD) {
                result += 3;
            }
        } else if ("pieChart".equals(name) || "pie3DChart".equals(name)) {
            // An exploded pie is 3 in 3-D and 4 in 2-D. A plain pie is 1 in 3-D and 0 in 2-D.
            type = 3;
            boolean exploded = isExploded(group);
            if (exploded) {
                result = threeD ? 3 : 4;
            } else {
                result = threeD ? 1 : 0;
            }
        } else if ("ofPieChart".equals(name)) {
            type = 3;
            // A bar-of-pie is 5. Any other ofPieType, or none, is 2.
            result = "bar".equals(value(group.element("ofPieType"))) ? 5 : 2;
        } else if ("doughnutChart".equals(name)) {
            type = 6;
            result = isExploded(group) ? 1 : 0;
        } else if ("scatterChart".equals(name)) {
            type = 4;
            String style = value(group.element("scatterStyle"));
            if ("lineMarker".equals(style)) {
                result = 1;
            } else if ("line".equals(style)) {
                result = 2;
            } else if ("smoothMarker".equals(style)) {
                result = 3;
            } else if ("smooth".equals(style)) {
                result = 4;
            }
        } else if ("radarChart".equals(name)) {
            type = 7;
            String style = value(group.element("radarStyle"));
            if ("filled".equals(style)) {
                result = 2;
            } else if ("marker".equals(style)) {
                result = 1;
            }
        } else if ("bubbleChart".equals(name)) {
            type = 8;
            result = isOn(group.element("bubble3D")) ? 1 : 0;
        } else if ("surfaceChart".equals(name) || "surface3DChart".equals(name)) {
            type = 13;
            boolean wireframe = isOn(group.element("wireframe"));
            // A 3-D surface is 0, or 1 as wireframe. A 2-D surface is 2, or 3 as wireframe.
            if (threeD) {
                result = wireframe ? 1 : 0;
            } else {
                result = wireframe ? 3 : 2;
            }
        } else {
            // Any other group name falls back to column (type 0, subtype 0).
            type = 0;
        }
        // The type goes in the high 16 bits and the subtype in the low 16. Callers split them with
        // >> 16 and & 0xffff.
        return (type << 16) | result;
    }

    private boolean isExploded(Element group) {
        // True as soon as any series has an explosion above 0. An unparsable value counts as 0.
        List list = group.elements("ser");
        for (int i = 0; i < list.size(); i++) {
            if (NumberParser2.parseInt(value(((Element) list.get(i)).element("explosion")), 0) > 0) {
                return true;
            }
        }
        return false;
    }

    private void applyChartGroup(Element group, int graphID, int subChartID, int groupType) {
        // Every group-level attribute below goes to the primary (58) or secondary (59) subchart.
        int chID = subChartID == 1 ? 58 : 59;
        int orderType = groupType >> 16;
        int seriesType = groupType & 0xffff;
        ArrayList<Integer> groupSeries = new ArrayList<Integer>();
        int varyColors = isOn(group.element("varyColors")) ? 1 : 0;
        // These defaults lie outside the ranges tested after the loop, so only values that come
        // from the file get written.
        int overlap = -200;
        int gapWidth = -1;
        int firstSlice = -1;
        int holeSize = -1;
        Element hiLowLines = null;
        Element dLbls = null;

        List children = group.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("ser".equals(name)) {
                // Each series records its subchart (-180) and its group index (16242) as soon as
                // it is read.
                int seriesID = applySeries(child, groupType, chID, subChartID);
                AttrHelper.setIntAttrWithIndex(host, handle, 655360, seriesID, -180, subChartID);
                AttrHelper.setAttrFFull(host, handle, 655360, seriesID, 16242, graphID);
                groupSeries.add(Integer.valueOf(seriesID));
            } else if ("overlap".equals(name)) {
                // An unparsable value keeps the -200 default, so it is never written.
                overlap = NumberParser2.parseInt(value(child), -200);
            } else if ("gapWidth".equals(name)) {
                // An unparsable value becomes 150, which passes the range test and is written.
                gapWidth = NumberParser2.parseInt(value(child), 150);
            } else if ("firstSliceAng".equals(name)) {
                firstSlice = NumberParser2.parseInt(value(child), 0);
            } else if ("holeSize".equals(name)) {
                holeSize = NumberParser2.parseInt(value(child), 50);
            } else if ("hiLowLines".equals(name)) {
                hiLowLines = child;
            } else if ("upDownBars".equals(name)) {
                AttrHelper.setIntAttrEx(host, handle, 196608, chID, -120, 1);
                applyUpDownBars(child, chID);
            } else if ("dLbls".equals(name)) {
                dLbls = child;
            } else if ("splitType".equals(name)) {
                applySplit(group, child, chID);
            } else if ("bubbleScale".equals(name)) {
                int scale = NumberParser2.parseInt(value(child), 100);
                // Clamped to 0..300 and always written to subchart 58, as are -532 and -534 below.
                AttrHelper.setIntAttrEx(host, handle, 196608, 58, -533, scale < 0 ? 0 : scale > 300 ? 300 : scale);
            } else if ("showNegBubbles".equals(name)) {
                AttrHelper.setIntAttrEx(host, handle, 196608, 58, -532, isOn(child) ? 1 : 0);
            } else if ("sizeRepresents".equals(name)) {
                AttrHelper.setIntAttrEx(host, handle, 196608, 58, -534, "w".equals(value(child)) ? 1 : 0);
            }
        }

        AttrHelper.setIntAttrEx(host, handle, 196608, chID, -458, varyColors);
        // Without a valid overlap, column and bar groups (order type 0 or 1) get 100 unless their
        // subtype is 0 or 3.
        if (overlap >= -100 && overlap <= 100) {
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, -132, overlap);
        } else if (orderType < 2 && seriesType != 0 && seriesType != 3) {
            // stacked bars overlap fully when the file gives no overlap
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, -132, 100);
        }
        // Order type 3 is the pie family. A bar-of-pie or pie-of-pie gap lands in -112, and every
        // other group uses -133.
        if (gapWidth >= 0 && gapWidth <= 500) {
            // an ofPieChart's gap between the pies is -112, as the BopPop reader and PieChartRenderer keep it
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, orderType == 3 ? -112 : -133, gapWidth);
        }
        if (firstSlice >= 0 && firstSlice <= 360) {
            // Doughnuts (order type 6) keep their first-slice angle in -129, and every other group
            // in -126.
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, orderType == 6 ? -129 : -126, firstSlice);
        }
        if (holeSize >= 10 && holeSize <= 90) {
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, -130, holeSize);
        }
        // High-low lines are switched on even without an spPr. Their line is written only when one
        // is given.
        if (hiLowLines != null) {
            AttrHelper.setIntAttrEx(host, handle, 196608, chID, -121, 1);
            int line = readLine(hiLowLines.element("spPr"));
            if (line != -1) {
                AttrHelper.setIntAttrEx(host, handle, 196608, chID, 77, line);
            }
        }

        if (dLbls != null) {
            // series that carry their own labels keep them
            int labels = readLabelFlags(dLbls);
            if (labels != 0) {
                for (int i = 0; i < groupSeries.size(); i++) {
                    int id = groupSeries.get(i).intValue();
                    // -1 and Integer.MAX_VALUE count as no label attribute of the series' own. Any
                    // other value means applySeries already wrote the series' labels.
                    int labelAttr = AttrHelper.getItemAttr(host, handle, 655360, id, 31);
                    if (labelAttr != -1 && labelAttr != Integer.MAX_VALUE) {
                        continue;
                    }
                    AttrHelper.setIntAttrTwo(host, handle, 655360, id, 31, -134, labels);
                    if (labelSeparator != null) {
                        AttrHelper.setStringAttr(host, handle, 655360, id, 31, 125, labelSeparator);
                    }
                }
            }
        }
    }

    /** c:splitType and c:splitPos of a pie-of-pie group, as the web-chart reader's SplitType and SplitPos. */
    private void applySplit(Element group, Element splitType, int chID) {
        // pos maps to 0, val to 1 and percent to 2. Any other value returns before anything is
        // written.
        String text = value(splitType);
        int type;
        if ("pos".equals(text)) {
            type = 0;
        } else if ("val".equals(text)) {
            type = 1;
        } else if ("percent".equals(text)) {
            type = 2;
        } else {
            return;
        }
        AttrHelper.setIntAttrEx(host, handle, 196608, chID, -114, type);
        String position = value(group.element("splitPos"));
        if (position == null) {
            return;
        }
        // Position and percent splits keep an int, and a value split keeps a Double through
        // setChartObject. Each key pair has one key per subchart.
        if (type == 0) {
            AttrHelper.setAttrF(host, handle, 196608, chID == 58 ? 16418 : 16419, NumberParser2.parseInt(position, 0));
        } else if (type == 1) {
            ChartEditUtil.setChartObject(host, handle, 196608, chID == 58 ? 32683 : 32682,
                    Double.valueOf(NumberParser2.parseDouble(position, 0.0)));
        } else {
            AttrHelper.setAttrF(host, handle, 196608, chID == 58 ? 16420 : 16421, NumberParser2.parseInt(position, 0));
        }
    }

    // ---- Series

    private int applySeries(Element ser, int graphType, int chID, int subChartID) {
        LinkAttr link = new LinkAttr();
        int rangeFlags = 0;
        // A series without idx takes the running count, so the third series read without idx gets
        // 2.
        int seriesID = NumberParser2.parseInt(value(ser.element("idx")), seriesCount);
        if (seriesID < 0 || seriesID > 0xffff) {
            // series IDs share an int with point indexes (seriesID << 16)
            seriesID = seriesCount;
        }
        // A missing order also defaults to the running count, before seriesCount is incremented
        // below.
        int order = NumberParser2.parseInt(value(ser.element("order")), seriesCount);
        int labels = 0;
        boolean noMarker = false;
        boolean noLine = false;

        List children = ser.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            // The name comes from a reference when one parses. Otherwise it is the first cached
            // point of strRef, or the literal c:v.
            if ("tx".equals(name)) {
                Element strRef = child.element("strRef");
                ClipItemAttr clip = strRef != null ? parseReference(strRef.elementText("f")) : null;
                if (clip != null) {
                    ArrayUtil.setDataRange(link, 16236, host, handle, clip);
                    // rangeFlags gathers one bit per reference used: 1 name, 2 categories, 4
                    // values, 8 bubble sizes. It is stored on the link after the loop.
                    rangeFlags |= 1;
                } else {
                    String text = strRef != null ? firstText(strRef.element("strCache")) : child.elementText("v");
                    if (text != null) {
                        ArrayUtil.setSeriesName(host, link, text);
                    }
                }
            } else if ("cat".equals(name) || "xVal".equals(name)) {
                // Categories and scatter x values share 16237. Without a usable reference their
                // cached texts are kept.
                ClipItemAttr clip = parseReference(formulaOf(child));
                if (clip != null) {
                    ArrayUtil.setDataRange(link, 16237, host, handle, clip);
                    rangeFlags |= 2;
                } else {
                    String[] texts = readTexts(child);
                    if (texts != null) {
                        ArrayUtil.setCategories(host, link, texts);
                    }
                }
            } else if ("val".equals(name) || "yVal".equals(name)) {
                ClipItemAttr clip = parseReference(formulaOf(child));
                if (clip != null) {
                    ArrayUtil.setDataRange(link, 16238, host, handle, clip);
                    rangeFlags |= 4;
                } else {
                    // Cached values keep NaN for missing points. Plain values go to 32760 and
                    // bubble sizes to 32761.
                    double[] values = readNumbers(child);
                    if (values != null) {
                        ArrayUtil.setValues(host, link, 32760, values);
                    }
                }
            } else if ("bubbleSize".equals(name)) {
                ClipItemAttr clip = parseReference(formulaOf(child));
                if (clip != null) {
                    ArrayUtil.setDataRange(link, 16239, host, handle, clip);
                    rangeFlags |= 8;
                } else {
                    double[] values = readNumbers(child);
                    if (values != null) {
                        ArrayUtil.setValues(host, link, 32761, values);
                    }
                }
            } else if ("spPr".equals(name)) {
                // A series takes fill key 66 and line key 72. A line with noFill is noted for the
                // scatter type below.
                applyShapeProperties(child, 655360, seriesID, 66, 72);
                Element ln = child.element("ln");
                noLine = ln != null && ln.element("noFill") != null;
            } else if ("marker".equals(name)) {
                // Only symbol none clears the marker for the type choice. The marker format itself
                // is written whenever readMarker finds anything.
                noMarker = "none".equals(value(child.element("symbol")));
                int marker = readMarker(child);
                if (marker != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 655360, seriesID, 30, marker);
                }
            } else if ("dLbls".equals(name)) {
                labels = readLabelFlags(child);
                // per-point labels as the web-chart reader's LabelEntry, under (seriesID << 16) + idx
                String separator = labelSeparator;
                List points = child.elements("dLbl");
                for (int j = 0; j < points.size(); j++) {
                    Element dLbl = (Element) points.get(j);
                    // For example, series 2 with point idx 3 gives (2 << 16) + 3 = 131075.
                    int pointID = (seriesID << 16) + NumberParser2.parseInt(value(dLbl.element("idx")), 0);
                    int pointLabels = readLabelFlags(dLbl);
                    if (pointLabels != 0) {
                        // A point's labels are ORed with 0x40, as the series labels are below. A
                        // point whose flags come to 0 gets nothing.
                        AttrHelper.setIntAttrTwo(host, handle, 327680, pointID, 31, -134, pointLabels | 0x40);
                        if (labelSeparator != null) {
                            AttrHelper.setStringAttr(host, handle, 327680, pointID, 31, 125, labelSeparator);
                        }
                    }
                }
                labelSeparator = separator;
                Element numFmt = child.element("numFmt");
                if (numFmt != null) {
                    applyNumberFormat(numFmt, 655360, seriesID);
                }
                int font = readFont(child.element("txPr"));
                if (font != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 655360, seriesID, 10, font);
                }
            } else if ("dPt".equals(name)) {
                applyDataPoint(child, seriesID);
            } else if ("trendline".equals(name)) {
                applyTrendline(child, seriesID);
            } else if ("smooth".equals(name)) {
                if (isOn(child)) {
                    AttrHelper.setAttrFFull(host, handle, 655360, seriesID, 16397, 1);
                }
            } else if ("explosion".equals(name)) {
                String text = value(child);
                if (text != null) {
                    // Stored on a chart-level key chosen by subchart, so the last series with an
                    // explosion in a subchart decides its value.
                    AttrHelper.setAttrF(host, handle, 196608, subChartID == 1 ? 16424 : 16425, NumberParser2.parseInt(text, 0));
                }
            }
        }

        // A series without markers (line, radar) or without lines (scatter) takes the matching
        // variant of its group's type.
        int type = graphType;
        int orderType = graphType >> 16;
        int subType = graphType & 0xffff;
        // A line with markers (subtypes 3 to 5) whose symbol is none drops back by 3, so 3 becomes
        // 0. A scatter with markers (1 or 3) without markers moves to 2 or 4. A scatter with lines
        // but a noFill line drops to subtype 0.
        if (orderType == 2 && noMarker && subType >= 3 && subType <= 5) {
            type = graphType - 3;
        } else if (orderType == 4) {
            if (noMarker && (subType == 1 || subType == 3)) {
                type = graphType + 1;
            } else if (noLine && subType >= 1) {
                type = graphType - subType;
            }
        }
        // Written after the loop, so the adjusted type is the one stored.
        AttrHelper.setAttrFFull(host, handle, 655360, seriesID, 16243, type);
        AttrHelper.setAttrFFull(host, handle, 655360, seriesID, 16244, order);
        seriesCount++;

        link.setValue(seriesID);
        ArrayUtil.setRangeFlags(link, rangeFlags);
        if (series == null) {
            series = new Vector<LinkAttr>();
        }
        // The vector is padded with nulls up to the id. A repeated idx replaces the earlier link,
        // and flushSeries skips the gaps.
        while (series.size() <= seriesID) {
            series.addElement(null);
        }
        series.set(seriesID, link);

        // labels holds the flags of the series' own dLbls, and labelSeparator was restored to that
        // dLbls' separator above.
        if (labels != 0) {
            AttrHelper.setIntAttrTwo(host, handle, 655360, seriesID, 31, -134, labels | 0x40);
            if (labelSeparator != null) {
                AttrHelper.setStringAttr(host, handle, 655360, seriesID, 31, 125, labelSeparator);
            }
        }
        return seriesID;
    }

    /**
     * A c:dPt: fill and line (68, 74), marker (30) and explosion (16426) of one point of the
     * series, under (seriesID << 16) + idx, as the web-chart reader's DataPoint.
     */
    private void applyDataPoint(Element dPt, int seriesID) {
        // Same point key as the per-point labels: (seriesID << 16) + idx, where a missing idx
        // counts as 0.
        int pointID = (seriesID << 16) + NumberParser2.parseInt(value(dPt.element("idx")), 0);
        Element spPr = dPt.element("spPr");
        if (spPr != null) {
            // A point takes fill key 68 and line key 74, unlike a series' 66 and 72.
            applyShapeProperties(spPr, 327680, pointID, 68, 74);
        }
        Element marker = dPt.element("marker");
        if (marker != null) {
            int format = readMarker(marker);
            if (format != -1) {
                AttrHelper.setIntAttrWithIndex(host, handle, 327680, pointID, 30, format);
            }
        }
        String explosion = value(dPt.element("explosion"));
        if (explosion != null) {
            AttrHelper.setAttrFFull(host, handle, 327680, pointID, 16426, NumberParser2.parseInt(explosion, 0));
        }
    }

    /**
     * A c:trendline of the series, as the web-chart reader's Trendline: its order (-171), type
     * (-170: 0 linear, 1 logarithmic, 2 polynomial, 3 power, 4 exponential, 5 moving average),
     * polynomial order (-167) or period (-168), name (128), forecasts (141, 143), intercept (142),
     * line (76) and flags (-172).
     */
    private void applyTrendline(Element trendline, int seriesID) {
        int[] groups = ChartEditUtil.getTrendLinesOfSeries(host, handle, seriesID);
        // The new trendline is numbered after the series' existing ones. With one already listed
        // for series 1, the id is (1 << 16) + 1 = 65537.
        int id = (seriesID << 16) + (groups == null ? 0 : groups.length);
        int[] allGroups = ChartEditUtil.getOrderedTrendLines(host, handle);
        // The order (-171) is the length of the list ChartEditUtil.getOrderedTrendLines returns
        // before this one is written.
        AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, -171, allGroups == null ? 0 : allGroups.length);

        // 11 includes bit 8, which a name flips off. A named trendline that shows its equation
        // ends at (11 ^ 8) | 16 = 19.
        int flags = 11;
        String type = value(trendline.element("trendlineType"));
        int tID;
        if ("log".equals(type)) {
            tID = 1;
        } else if ("poly".equals(type)) {
            tID = 2;
        } else if ("power".equals(type)) {
            tID = 3;
        } else if ("exp".equals(type)) {
            tID = 4;
        } else if ("movingAvg".equals(type)) {
            tID = 5;
        } else {
            tID = 0;
        }
        String name = trendline.elementText("name");
        if (name != null) {
            AttrHelper.setStringAttrWithIndex(host, handle, 851968, id, 128, name);
            flags ^= 8;
        }
        int line = readLine(trendline.element("spPr"));
        if (line != -1) {
            AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, 76, line);
        }
        String forward = value(trendline.element("forward"));
        if (forward != null) {
            AttrHelper.setDoubleAttr(host, handle, 851968, id, 141, NumberParser2.parseDouble(forward, 0.0));
        }
        String backward = value(trendline.element("backward"));
        if (backward != null) {
            AttrHelper.setDoubleAttr(host, handle, 851968, id, 143, NumberParser2.parseDouble(backward, 0.0));
        }
        String intercept = value(trendline.element("intercept"));
        if (intercept != null) {
            AttrHelper.setDoubleAttr(host, handle, 851968, id, 142, NumberParser2.parseDouble(intercept, 0.0));
            flags |= 4;
        }
        if (isOn(trendline.element("dispEq"))) {
            flags |= 16;
        }
        if (isOn(trendline.element("dispRSqr"))) {
            flags |= 32;
        }
        // The polynomial order and the moving-average period are written only for their own types.
        // An unparsable value becomes 2.
        if (tID == 2) {
            String order = value(trendline.element("order"));
            if (order != null) {
                AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, -167, NumberParser2.parseInt(order, 2));
            }
        } else if (tID == 5) {
            String period = value(trendline.element("period"));
            if (period != null) {
                AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, -168, NumberParser2.parseInt(period, 2));
            }
        }
        // Type and flags are written last, after every optional part has adjusted flags.
        AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, -170, tID);
        AttrHelper.setIntAttrWithIndex(host, handle, 851968, id, -172, flags);
    }

    /** c:upDownBars: the frames of the up bars (78, 63) and down bars (81, 64), as the web-chart reader's UpDownBars. */
    private void applyUpDownBars(Element upDownBars, int chID) {
        // The arrays are parallel: index 0 is the up bars and index 1 the down bars. A bar kind
        // without spPr is skipped.
        String[] names = {"upBars", "downBars"};
        int[] lineKeys = {78, 81};
        int[] fillKeys = {63, 64};
        for (int i = 0; i < names.length; i++) {
            Element bars = upDownBars.element(names[i]);
            Element spPr = bars == null ? null : bars.element("spPr");
            if (spPr == null) {
                continue;
            }
            int line = readLine(spPr);
            if (line != -1) {
                AttrHelper.setIntAttrEx(host, handle, 196608, chID, lineKeys[i], line);
            }
            int fill = readFill(spPr);
            if (fill != -1) {
                AttrHelper.setIntAttrEx(host, handle, 196608, chID, fillKeys[i], fill);
            }
        }
    }

    /** The label contents of a dLbls element (bits as the web-chart reader's LabelContentEx). */
    private int readLabelFlags(Element dLbls) {
        // Side effect: labelSeparator becomes this element's separator, or null when it has none.
        labelSeparator = dLbls.elementText("separator");
        // A deleted label set returns 64 alone, whatever else the element shows.
        if (isOn(dLbls.element("delete"))) {
            return 64;
        }
        // For example, showCatName and showVal together give 2 | 4 = 6.
        int flags = 0;
        if (isOn(dLbls.element("showLegendKey"))) {
            flags |= 32;
        }
        if (isOn(dLbls.element("showSerName"))) {
            flags |= 1;
        }
        if (isOn(dLbls.element("showCatName"))) {
            flags |= 2;
        }
        if (isOn(dLbls.element("showVal"))) {
            flags |= 4;
        }
        if (isOn(dLbls.element("showPercent"))) {
            flags |= 8;
        }
        if (isOn(dLbls.element("showBubbleSize"))) {
            flags |= 16;
        }
        return flags;
    }

    /**
     * A marker format (see ChartEditUtil.createMarkerFormat) of a c:marker element, or -1 when it
     * sets nothing. The symbols are numbered as the chart's marker renderer draws them (0 none,
     * 1 square, 2 diamond, 3 triangle, 4 x, 5 star, 6 short dash, 7 long dash, 8 circle, 9 plus).
     */
    private int readMarker(Element marker) {
        String symbolName = value(marker.element("symbol"));
        Element spPr = marker.element("spPr");
        String size = value(marker.element("size"));
        // Returns -1 only when symbol, spPr and size are all absent.
        if (symbolName == null && spPr == null && size == null) {
            return -1;
        }
        int type;
        int symbol;
        // Type 1 hides the marker. Type 2 shows it with the symbol from markerSymbol, where -1
        // leaves the symbol automatic.
        if ("none".equals(symbolName)) {
            type = 1;
            symbol = 0;
        } else {
            type = 2;
            symbol = markerSymbol(symbolName);
        }
        // Integer.MAX_VALUE leaves a colour unset, and a mask of -2 marks noFill. Only solidFill
        // colours are read.
        int borderColor = Integer.MAX_VALUE;
        int fillColor = Integer.MAX_VALUE;
        int borderMask = -1;
        int fillMask = -1;
        if (spPr != null) {
            Element fill = spPr.element("solidFill");
            if (fill != null) {
                com.android.a.a.g color = parseColor(fill);
                if (color != null) {
                    fillColor = color.getRgb();
                }
            } else if (spPr.element("noFill") != null) {
                fillMask = -2;
            }
            Element ln = spPr.element("ln");
            if (ln != null) {
                Element lineFill = ln.element("solidFill");
                if (lineFill != null) {
                    com.android.a.a.g color = parseColor(lineFill);
                    if (color != null) {
                        borderColor = color.getRgb();
                    }
                } else if (ln.element("noFill") != null) {
                    borderMask = -2;
                }
            }
        }
        // Sizes outside 2..72, a missing size and an unparsable size all become 5.
        int markerSize = NumberParser2.parseInt(size, 5);
        if (markerSize < 2 || markerSize > 72) {
            markerSize = 5;
        }
        return ChartEditUtil.createMarkerFormat(host, type, symbol, markerSize, borderColor, fillColor, borderMask, fillMask);
    }

    /** The renderer's number of an ST_MarkerStyle name; -1 (automatic) for auto, picture or none given. */
    private static int markerSymbol(String name) {
        if ("square".equals(name)) {
            return 1;
        } else if ("diamond".equals(name)) {
            return 2;
        } else if ("triangle".equals(name)) {
            return 3;
        } else if ("x".equals(name)) {
            return 4;
        } else if ("star".equals(name)) {
            return 5;
        } else if ("dash".equals(name)) {
            return 6;
        } else if ("dot".equals(name)) {
            return 7;
        } else if ("circle".equals(name)) {
            return 8;
        } else if ("plus".equals(name)) {
            return 9;
        }
        return -1;
    }

    // ---- Data references and cached values

    /** The formula (c:f) of a data source (strRef, numRef or multiLvlStrRef child), or null. */
    private String formulaOf(Element source) {
        // Returns the formula of the first child whose name ends in Ref. A source with only
        // literals gives null.
        List children = source.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            if (child.getName().endsWith("Ref")) {
                return child.elementText("f");
            }
        }
        return null;
    }

    /**
     * The cell range of a series reference such as Sheet1!$B$2:$B$5 on the chart's workbook, as
     * the UOF chart reader's parseSeriesRange builds it; null for a chart whose data lies outside
     * the document or a reference that names no range of one sheet.
     */
    private ClipItemAttr parseReference(String formula) {
        // With literalData set, every reference is refused, so the series keep the part's cached
        // values.
        if (literalData || formula == null || formula.length() == 0) {
            return null;
        }
        try {
            // A host without a SheetView has no cells to point at, so the cache is used.
            Object view = host.getSheetView();
            if (!(view instanceof SheetView)) {
                return null;
            }
            // The parentheses around a multi-area reference such as
            // (Sheet1!$A$1:$A$3,Sheet1!$C$1:$C$3) are stripped, so parseRanges sees the list.
            if (formula.startsWith("(") && formula.endsWith(")")) {
                formula = formula.substring(1, formula.length() - 1);
            }
            Vector ranges = new Vector();
            SheetView sheetView = ArrayUtil.parseRanges(formula, ranges, (SheetView) view);
            if (sheetView == null || ranges.size() == 0) {
                return null;
            }
            // The ranges are bounded by the sheet's last row and last column, one below getMaxRow
            // and getMaxColumn.
            ArrayList cells = ArrayUtil.normalizeRanges(ranges, sheetView.getMaxRow() - 1, sheetView.getMaxColumn() - 1);
            int[] startRows = null;
            int[] startColumns = null;
            int[] endRows = null;
            int[] endColumns = null;
            // Builds four parallel arrays with one entry per range. Start rows go to setSizes,
            // start columns to setPositions, end columns to setMargins and end rows to setOffsets,
            // and this pairing must stay.
            for (int i = 0; i < cells.size(); i++) {
                CellRange range = (CellRange) cells.get(i);
                startRows = ArrayUtil.appendInt(startRows, range.getStartRow());
                startColumns = ArrayUtil.appendInt(startColumns, range.getStartColumn());
                endRows = ArrayUtil.appendInt(endRows, range.getEndRow());
                endColumns = ArrayUtil.appendInt(endColumns, range.getEndColumn());
            }
            ClipItemAttr attr = new ClipItemAttr();
            attr.setSizes(startRows);
            attr.setPositions(startColumns);
            attr.setMargins(endColumns);
            attr.setOffsets(endRows);
            // The clip also names the book, the sheet index and the sheet name that parseRanges
            // resolved.
            attr.setText(sheetView.getOwner().getBookName());
            attr.setIndex(sheetView.getSheetIndex());
            attr.title = sheetView.getName();
            return attr;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The cached or literal points of a data source (strCache, numCache, strLit, numLit, or the
     * last level of a multiLvlStrCache) by their idx, as texts; null when it has none.
     */
    private String[] readTexts(Element source) {
        Element cache = findCache(source);
        if (cache == null) {
            return null;
        }
        // The array is sized to whichever is larger: ptCount, or the highest idx plus 1. With
        // ptCount 3 and points at idx 0 and 4, the result has 5 entries, and entries 1 to 3 stay
        // "".
        int count = NumberParser2.parseInt(value(cache.element("ptCount")), 0);
        List points = cache.elements("pt");
        for (int i = 0; i < points.size(); i++) {
            count = Math.max(count, NumberParser2.parseInt(((Element) points.get(i)).attributeValue("idx"), 0) + 1);
        }
        String[] texts = new String[count];
        for (int i = 0; i < count; i++) {
            texts[i] = "";
        }
        for (int i = 0; i < points.size(); i++) {
            Element pt = (Element) points.get(i);
            // A point without idx takes its position among the pt elements. Indexes outside the
            // array and points without c:v are dropped.
            int idx = NumberParser2.parseInt(pt.attributeValue("idx"), i);
            String text = pt.elementText("v");
            if (idx >= 0 && idx < count && text != null) {
                texts[idx] = text;
            }
        }
        return texts;
    }

    /** The cached or literal numbers of a data source by their idx; a missing point is NaN (a gap). */
    private double[] readNumbers(Element source) {
        String[] texts = readTexts(source);
        if (texts == null) {
            return null;
        }
        double[] values = new double[texts.length];
        for (int i = 0; i < texts.length; i++) {
            // Both an empty text and an unparsable one become NaN, the gap value.
            values[i] = texts[i].length() == 0 ? Double.NaN : NumberParser2.parseDouble(texts[i], Double.NaN);
        }
        return values;
    }

    private Element findCache(Element source) {
        List children = source.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            // Literals are taken directly. A Ref child yields its first cache; a Ref child without
            // one lets the search go on to the next child.
            if ("strLit".equals(name) || "numLit".equals(name)) {
                return child;
            }
            if (name.endsWith("Ref")) {
                List parts = child.elements();
                for (int j = 0; j < parts.size(); j++) {
                    Element part = (Element) parts.get(j);
                    String partName = part.getName();
                    if ("strCache".equals(partName) || "numCache".equals(partName)) {
                        return part;
                    }
                    if ("multiLvlStrCache".equals(partName)) {
                        // the innermost level (the first lvl) names the points
                        return part.element("lvl");
                    }
                }
            }
        }
        return null;
    }

    private String firstText(Element cache) {
        if (cache == null) {
            return null;
        }
        // Only the first pt element is used, whatever its idx.
        Element pt = cache.element("pt");
        return pt == null ? null : pt.elementText("v");
    }

    /**
     * Stores the series links in series order as the chart's link list (16208) and the chart
     * flags (-197), as the web-chart reader's flushSeries.
     */
    private void flushSeries() {
        if (series != null) {
            // in series id order; a repeated idx keeps its last series
            int count = 0;
            // Counted first, so the array is sized to the links that exist and keeps id order
            // without the null gaps.
            for (int i = 0; i < series.size(); i++) {
                if (series.elementAt(i) != null) {
                    count++;
                }
            }
            LinkAttr[] links = new LinkAttr[count];
            int j = 0;
            for (int i = 0; i < series.size(); i++) {
                LinkAttr link = series.elementAt(i);
                if (link != null) {
                    links[j++] = link;
                }
            }
            // The compacted links are added to host as one object, and its index goes into 16208.
            AttrHelper.setAttrF(host, handle, 196608, 16208, host.addObjects(links));
        }
        // Called after the link list is stored, and before the flags are written.
        ChartEditUtil.adjustChartSubType(host, handle);
        // applyTitle always writes -187 for the title it reads. A value still at Integer.MAX_VALUE
        // therefore means the part had no chart title.
        if (totalSeries == 1 && !titleDeleted && ChartEditUtil.getDoorsObjectAt(host, handle, 786432, 0) == null
                && AttrHelper.getIntAttrDThird(host, handle, 786432, 0, -187) == Integer.MAX_VALUE) {
            // one series, no title of its own and the automatic title not deleted: the automatic
            // title (the series name), as the UOF chart reader
            AttrHelper.setIntAttrWithIndex(host, handle, 786432, 0, -187, 4096);
        }
        // Only a floating chart (mode 0) gets 16197 and 16198 set to -1.
        if (mode == 0) {
            AttrHelper.setAttrF(host, handle, 196608, 16197, -1);
            AttrHelper.setAttrF(host, handle, 196608, 16198, -1);
        }
        if (ArrayUtil.isSeriesInRows(host, handle)) {
            chartFlags |= 256;
        }
        // The only write of -197: every flag gathered during the read lands here at once.
        AttrHelper.setIntAttrDefault(host, handle, 196608, -197, chartFlags);
    }

    // ---- Titles, legend, 3-D view

    /** A title (titleID 0 the chart, 1 + axis index an axis) with its text and frame. */
    private void applyTitle(Element title, int titleID) {
        // Starts at 10. Bit 1 is added only for a chart title without text, and the value goes to
        // -187.
        int flags = 10;
        String text = null;
        // A txPr font is overridden by a font found in the rich text's own first paragraph.
        int fontID = readFont(title.element("txPr"));
        Element tx = title.element("tx");
        if (tx != null) {
            Element rich = tx.element("rich");
            if (rich != null) {
                text = richText(rich);
                int richFont = readFont(rich);
                if (richFont != -1) {
                    fontID = richFont;
                }
            } else {
                Element strRef = tx.element("strRef");
                // A referenced title keeps only the first cached text; the reference itself is not
                // kept.
                text = strRef != null ? firstText(strRef.element("strCache")) : null;
            }
        }
        Element spPr = title.element("spPr");
        boolean borderFlag = false;
        if (spPr != null) {
            applyShapeProperties(spPr, 786432, titleID, 19, 27);
            // A title frame counts as bordered only when its spPr has an a:ln. Otherwise (27,
            // -155) is set to 0.
            borderFlag = spPr.element("ln") != null;
        }
        if (fontID != -1) {
            AttrHelper.setIntAttrWithIndex(host, handle, 786432, titleID, 10, fontID);
        }
        if (text != null) {
            // The title text is stored as a text leaf ending in a new line, in the title's font.
            TextLeafElement leaf = new TextLeafElement(fontID, (text + "\n").toCharArray(), host);
            ChartEditUtil.setLinkedObject(host, handle, 786432, titleID, leaf);
        } else if (titleID == 0) {
            // a chart title without text shows the automatic title (the series name)
            flags |= 1;
        }
        AttrHelper.setIntAttrWithIndex(host, handle, 786432, titleID, -187, flags);
        if (!borderFlag) {
            AttrHelper.setIntAttrTwo(host, handle, 786432, titleID, 27, -155, 0);
        }
    }

    /** The text of a c:rich body: its paragraphs' runs (a:t), paragraphs joined by new lines. */
    private String richText(Element rich) {
        // For example, two paragraphs "Sales" and "Total" give "Sales\nTotal". An a:br inside a
        // paragraph also adds a new line.
        StringBuilder text = new StringBuilder();
        List paragraphs = rich.elements("p");
        for (int i = 0; i < paragraphs.size(); i++) {
            if (i > 0) {
                text.append('\n');
            }
            List runs = ((Element) paragraphs.get(i)).elements();
            for (int j = 0; j < runs.size(); j++) {
                Element run = (Element) runs.get(j);
                if ("r".equals(run.getName()) || "fld".equals(run.getName())) {
                    String t = run.elementText("t");
                    if (t != null) {
                        text.append(t);
                    }
                } else if ("br".equals(run.getName())) {
                    text.append('\n');
                }
            }
        }
        // An empty body gives null, so an empty chart title is treated as having no text.
        return text.length() == 0 ? null : text.toString();
    }

    private void applyLegend(Element legend) {
        // t maps to 3 and b to 1, both laid out horizontally. l maps to 5 and tr to 2. r, or no
        // position, maps to 4. Any position other than t or b keeps the legend vertical.
        int flags = 9;
        int vertical = 1;
        String position = value(legend.element("legendPos"));
        int placement;
        if ("t".equals(position)) {
            placement = 3;
            vertical = 0;
        } else if ("b".equals(position)) {
            placement = 1;
            vertical = 0;
        } else if ("l".equals(position)) {
            placement = 5;
        } else if ("tr".equals(position)) {
            placement = 2;
        } else {
            placement = 4;
        }
        AttrHelper.setAttrF(host, handle, 458752, 16220, placement);
        Element spPr = legend.element("spPr");
        if (spPr != null) {
            applyShapeProperties(spPr, 458752, -1, 19, 27);
        }
        int font = readFont(legend.element("txPr"));
        if (font != -1) {
            AttrHelper.setIntAttrDefault(host, handle, 458752, 10, font);
        }
        // Legend flags 9 are written for every legend read, whatever its content.
        AttrHelper.setIntAttrDefault(host, handle, 458752, -185, flags);
        AttrHelper.setAttrF(host, handle, 458752, 16225, vertical);
    }

    /** c:view3D: rotX and rotY onto the primary group's elevation and rotation, as the binary chart reader keeps them. */
    private void applyView3D(Element view3D) {
        String rotX = value(view3D.element("rotX"));
        if (rotX != null) {
            int elevation = NumberParser2.parseInt(rotX, 0);
            // An out-of-range value is skipped. Both angles go to subchart 58 only.
            if (elevation >= -90 && elevation <= 90) {
                AttrHelper.setIntAttrEx(host, handle, 196608, 58, -381, elevation);
            }
        }
        String rotY = value(view3D.element("rotY"));
        if (rotY != null) {
            int rotation = NumberParser2.parseInt(rotY, 0);
            if (rotation >= 0 && rotation <= 360) {
                AttrHelper.setIntAttrEx(host, handle, 196608, 58, -380, rotation);
            }
        }
    }

    // ---- Axes

    private void applyAxis(Element axis) {
        // An axId no group uses has no index, and the axis is skipped with all its children.
        Integer index = axisIndexes.get(value(axis.element("axId")));
        if (index == null) {
            // the series axis of 3-D charts has no place in the model, as the web-chart reader skips it
            return;
        }
        int sclID = index.intValue();
        String kind = axis.getName();
        // 33088 is 0x8140: the 0x8000 label-position bit and the 0x100 and 0x40 tick-mark bits,
        // which the branches below replace.
        int labelFlags = 49;
        int tickFlags = 33088;
        // The scale flags are read here and written back at the end. crossesAt, crosses and
        // crossBetween edit the flags of the other axis directly. That axis keeps those edits
        // whether it is read before this one or after, because its own read happens at its start.
        int scaleFlags = AttrHelper.getIntAttrB(host, handle, 131072, sclID, 29, -140);
        Integer crossIndex = axisIndexes.get(value(axis.element("crossAx")));
        int crossAxis = crossIndex == null ? -1 : crossIndex.intValue();
        boolean dateAxis = "dateAx".equals(kind);

        if ("valAx".equals(kind)) {
            tickFlags |= 1;
        } else if (dateAxis) {
            tickFlags |= 4;
        } else if (isOn(axis.element("auto"))) {
            // An automatic category axis gets 8 when it is an X axis (even index) and 1 when it is
            // a Y axis, plus 0x10000.
            tickFlags = ((sclID % 2 == 0) ? 8 : 1) | tickFlags | 0x10000;
        } else {
            tickFlags |= 8;
        }

        List children = axis.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            if ("scaling".equals(name)) {
                scaleFlags = applyScaling(child, sclID, scaleFlags);
            } else if ("delete".equals(name)) {
                if (isOn(child)) {
                    // Each axis owns one bit from 16 << index: 16, 32, 64 or 128 for indexes 0 to
                    // 3.
                    chartFlags &= ~(16 << sclID);
                } else {
                    chartFlags |= 16 << sclID;
                }
            } else if ("majorGridlines".equals(name)) {
                labelFlags |= 2;
                int line = readLine(child.element("spPr"));
                if (line != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, 71, line);
                }
            } else if ("minorGridlines".equals(name)) {
                labelFlags |= 0x40;
                int line = readLine(child.element("spPr"));
                if (line != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, 82, line);
                }
            } else if ("title".equals(name)) {
                applyTitle(child, sclID + 1);
            } else if ("majorTickMark".equals(name)) {
                // The major tick mark replaces the 0xf0 field: none 0x10, in 0x40, cross 0x80,
                // anything else 0x20. Only the bits of 0xff0f are kept.
                int base = 0xff0f & tickFlags;
                String text = value(child);
                if ("none".equals(text)) {
                    tickFlags = base | 0x10;
                } else if ("in".equals(text)) {
                    tickFlags = base | 0x40;
                } else if ("cross".equals(text)) {
                    tickFlags = base | 0x80;
                } else {
                    tickFlags = base | 0x20;
                }
            } else if ("minorTickMark".equals(name)) {
                // The minor tick mark replaces the 0xf00 field, where none, or any other value,
                // maps to 0x100.
                int base = 0xf0ff & tickFlags;
                String text = value(child);
                if ("out".equals(text)) {
                    tickFlags = base | 0x200;
                } else if ("in".equals(text)) {
                    tickFlags = base | 0x400;
                } else if ("cross".equals(text)) {
                    tickFlags = base | 0x800;
                } else {
                    tickFlags = base | 0x100;
                }
            } else if ("tickLblPos".equals(name)) {
                // The label position replaces the 0xf000 field, and nextTo, or any other value,
                // maps to 0x8000.
                int base = tickFlags & ~0xf000;
                String text = value(child);
                if ("none".equals(text)) {
                    tickFlags = base | 0x1000;
                } else if ("high".equals(text)) {
                    tickFlags = base | 0x2000;
                } else if ("low".equals(text)) {
                    tickFlags = base | 0x4000;
                } else {
                    tickFlags = base | 0x8000;
                }
            } else if ("spPr".equals(name)) {
                int line = readLine(child);
                if (line != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, 70, line);
                }
            } else if ("crossesAt".equals(name)) {
                // Writes onto the axis this one crosses. If that axis is a category axis, the
                // crossing value goes to (29, -137) as a float. Otherwise it goes to 139 as a
                // double and flips 0x10 in that axis's -140 flags.
                if (crossAxis != -1) {
                    double crossValue = NumberParser2.parseDouble(value(child), 0.0);
                    boolean catCross = false;
                    List catAxes = axis.getParent().elements("catAx");
                    for (int k = 0; k < catAxes.size(); k++) {
                        catCross |= crossIndex.equals(axisIndexes.get(value(((Element) catAxes.get(k)).element("axId"))));
                    }
                    if (catCross) {
                        // a category axis keeps its crossing category in (29, -137), as ChartParser.writeBarStyle (CatSerRange)
                        AttrHelper.setFloatAttrFull(host, handle, 131072, crossAxis, 29, -137, (float) crossValue);
                    } else {
                        AttrHelper.setDoubleAttr(host, handle, 131072, crossAxis, 139, crossValue);
                        int flags = AttrHelper.getIntAttrB(host, handle, 131072, crossAxis, 29, -140) ^ 0x10;
                        AttrHelper.setIntAttrTwo(host, handle, 131072, crossAxis, 29, -140, flags);
                    }
                }
            } else if ("crosses".equals(name)) {
                // Only max is recorded, as 0x100 on the crossed axis. autoZero and min leave the
                // flags alone.
                if ("max".equals(value(child)) && crossAxis != -1) {
                    int flags = AttrHelper.getIntAttrB(host, handle, 131072, crossAxis, 29, -140) | 0x100;
                    AttrHelper.setIntAttrTwo(host, handle, 131072, crossAxis, 29, -140, flags);
                }
            } else if ("crossBetween".equals(name)) {
                if ("midCat".equals(value(child)) && crossAxis != -1) {
                    int flags = AttrHelper.getIntAttrB(host, handle, 131072, crossAxis, 29, -140) ^ 0x200;
                    AttrHelper.setIntAttrTwo(host, handle, 131072, crossAxis, 29, -140, flags);
                }
            } else if ("majorUnit".equals(name)) {
                // A date axis keeps whole units in -472 and clears 0x2000. Any other axis keeps a
                // double in 137, defaulting to 1.0, and flips 4.
                if (dateAxis) {
                    scaleFlags &= 0xdfff;
                    AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -472, NumberParser2.parseInt(value(child), 0));
                } else {
                    scaleFlags ^= 4;
                    AttrHelper.setDoubleAttr(host, handle, 131072, sclID, 137, NumberParser2.parseDouble(value(child), 1.0));
                }
            } else if ("minorUnit".equals(name)) {
                if (dateAxis) {
                    scaleFlags &= 0xbfff;
                    AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -474, NumberParser2.parseInt(value(child), 0));
                } else {
                    scaleFlags ^= 8;
                    AttrHelper.setDoubleAttr(host, handle, 131072, sclID, 138, NumberParser2.parseDouble(value(child), 1.0));
                }
            } else if ("baseTimeUnit".equals(name)) {
                // The base unit flips 0x1000. The major and minor time units clear 0x2000 and
                // 0x4000, like the date-axis units above.
                scaleFlags ^= 0x1000;
                AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -470, timeUnit(value(child)));
            } else if ("majorTimeUnit".equals(name)) {
                scaleFlags &= 0xdfff;
                AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -471, timeUnit(value(child)));
            } else if ("minorTimeUnit".equals(name)) {
                scaleFlags &= 0xbfff;
                AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -473, timeUnit(value(child)));
            } else if ("tickLblSkip".equals(name)) {
                // A skip of 1, or an unparsable value, sets 0x20 and stores nothing. Any other
                // value clears 0x20 and is stored in -139.
                int skip = NumberParser2.parseInt(value(child), 1);
                if (skip == 1) {
                    scaleFlags |= 0x20;
                } else {
                    scaleFlags &= ~0x20;
                    AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -139, skip);
                }
            } else if ("tickMarkSkip".equals(name)) {
                AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -136, NumberParser2.parseInt(value(child), 1));
            } else if ("txPr".equals(name)) {
                int font = readFont(child);
                if (font != -1) {
                    AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, 10, font);
                }
            } else if ("numFmt".equals(name)) {
                // A format that does not follow the source cells flips 0x10 in the label flags.
                if (!applyNumberFormat(child, 131072, sclID)) {
                    labelFlags ^= 0x10;
                }
            } else if ("axPos".equals(name)) {
                String position = value(child);
                // An axis placed left or right gets label flag 4.
                if ("l".equals(position) || "r".equals(position)) {
                    labelFlags |= 4;
                }
            }
        }
        // All three flag sets are written once, after every child is read.
        AttrHelper.setIntAttrTwo(host, handle, 131072, sclID, 29, -140, scaleFlags);
        AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, -190, labelFlags);
        AttrHelper.setIntAttrWithIndex(host, handle, 131072, sclID, -189, tickFlags);
    }

    /** c:scaling of an axis: orientation, minimum and maximum, as the web-chart reader's Scaling. */
    private int applyScaling(Element scaling, int sclID, int scaleFlags) {
        // maxMin sets 0x80. A given min flips 1 and is stored in 135; a given max flips 2 and is
        // stored in 136.
        if ("maxMin".equals(value(scaling.element("orientation")))) {
            scaleFlags |= 0x80;
        }
        String min = value(scaling.element("min"));
        if (min != null) {
            scaleFlags ^= 1;
            AttrHelper.setDoubleAttr(host, handle, 131072, sclID, 135, NumberParser2.parseDouble(min, 0.0));
        }
        String max = value(scaling.element("max"));
        if (max != null) {
            scaleFlags ^= 2;
            AttrHelper.setDoubleAttr(host, handle, 131072, sclID, 136, NumberParser2.parseDouble(max, 0.0));
        }
        return scaleFlags;
    }

    /**
     * A c:numFmt (formatCode, sourceLinked) onto item index of a chart part, as the web-chart
     * reader's Number; returns whether the format follows the source cells.
     */
    private boolean applyNumberFormat(Element numFmt, int type, int index) {
        String format = numFmt.attributeValue("formatCode");
        String sourceLinked = numFmt.attributeValue("sourceLinked");
        boolean linked = "1".equals(sourceLinked) || "true".equalsIgnoreCase(sourceLinked);
        // The type is written first. The category read back from attribute 25 is then used to look
        // up or add the format string, and the index found replaces attribute 25.
        int fmtType = format == null ? -1 : FormatTypeResolver.detectFormatType(format);
        if (fmtType != -1) {
            AttrHelper.setIntAttrTwo(host, handle, type, index, 25, -260, fmtType);
            int category = AttrHelper.getItemAttr(host, handle, type, index, 25);
            int fID = AttrHelper.findStringAttr(host, 268435485, category, 124, format);
            AttrHelper.setIntAttrWithIndex(host, handle, type, index, 25, fID);
        }
        // Only series record an unlinked format, by setting -175 to 0.
        if (!linked && type == 655360) {
            AttrHelper.setIntAttrWithIndex(host, handle, type, index, -175, 0);
        }
        return linked;
    }

    /** 0 days, 1 months, 2 years, as the web-chart reader's BaseUnit. */
    private static int timeUnit(String text) {
        // days, a missing unit, or any other text all map to 0.
        return "years".equals(text) ? 2 : "months".equals(text) ? 1 : 0;
    }

    // ---- Fills, lines and colours

    /**
     * The fill (fillKey) and line (lineKey) of a c:spPr onto a chart part: the default part when
     * index is -1, else its item index.
     */
    private void applyShapeProperties(Element spPr, int part, int index, int fillKey, int lineKey) {
        int fill = readFill(spPr);
        if (fill != -1) {
            // Index -1 writes the part's default attribute, and any other index writes that item's
            // attribute.
            if (index == -1) {
                AttrHelper.setIntAttrDefault(host, handle, part, fillKey, fill);
            } else {
                AttrHelper.setIntAttrWithIndex(host, handle, part, index, fillKey, fill);
            }
        }
        int line = readLine(spPr);
        if (line != -1) {
            if (index == -1) {
                AttrHelper.setIntAttrDefault(host, handle, part, lineKey, line);
            } else {
                AttrHelper.setIntAttrWithIndex(host, handle, part, index, lineKey, line);
            }
        }
    }

    /**
     * The chart fill of a spPr, or -1 when it gives none: no fill as the web-chart reader's
     * ColorIndex none, any other fill read by the DrawingML fill reader into the chart fill kind
     * (268435479) and marked as set, as the web-chart reader does with a fill effect.
     */
    private int readFill(Element spPr) {
        if (spPr == null) {
            return -1;
        }
        // noFill wins over any other fill in the same spPr.
        if (spPr.element("noFill") != null) {
            return ChartEditUtil.createRangeAttr(host, 1, -1);
        }
        List children = spPr.elements();
        for (int i = 0; i < children.size(); i++) {
            Element child = (Element) children.get(i);
            String name = child.getName();
            // Only the first fill child is read. Its failure gives -1 rather than a search for the
            // next one.
            if ("solidFill".equals(name) || "gradFill".equals(name) || "pattFill".equals(name) || "blipFill".equals(name)) {
                int fillID = DrawingMlConverter.readFill(host.getOwner().getRecordCache(), 268435479, -1, context, child,
                        relations, null, null, -1);
                if (fillID == -1) {
                    return -1;
                }
                return AttrHelper.findAttrI(host, 268435479, fillID, -210, 2);
            }
        }
        return -1;
    }

    /**
     * The chart line format (ChartEditUtil.createLineAttr: shown, dash style, weight, colour) of
     * the a:ln of a spPr, or -1 when there is none. The dash styles and the four weights are
     * those of the web-chart reader's Border (1 solid, 2 dash, 3 dot, 4 dash-dot, 5
     * dash-dot-dot; 1 hairline, 2 thin, 3 medium, 4 wide), the weights taken at Excel's 0.25,
     * 0.75, 1.5 and 2.25 pt lines.
     */
    private int readLine(Element spPr) {
        Element ln = spPr == null ? null : spPr.element("ln");
        if (ln == null) {
            return -1;
        }
        // A line with noFill is still returned, as hidden (shown 1, style 0, weight 1, no colour).
        if (ln.element("noFill") != null) {
            return ChartEditUtil.createLineAttr(host, 1, 0, 1, Integer.MAX_VALUE);
        }
        int color = Integer.MAX_VALUE;
        Element fill = ln.element("solidFill");
        // Only a solid line fill gives a colour. A gradient line, or no fill element, keeps
        // Integer.MAX_VALUE.
        if (fill != null) {
            com.android.a.a.g parsed = parseColor(fill);
            if (parsed != null) {
                color = parsed.getRgb();
            }
        }
        int style = 1;
        // A missing or solid dash, and any name not listed, keeps style 1.
        String dash = value(ln.element("prstDash"));
        if ("dash".equals(dash) || "lgDash".equals(dash) || "sysDash".equals(dash)) {
            style = 2;
        } else if ("dot".equals(dash) || "sysDot".equals(dash)) {
            style = 3;
        } else if ("dashDot".equals(dash) || "lgDashDot".equals(dash) || "sysDashDot".equals(dash)) {
            style = 4;
        } else if ("lgDashDotDot".equals(dash) || "sysDashDotDot".equals(dash)) {
            style = 5;
        }
        int width = 2;
        String w = ln.attributeValue("w");
        if (w != null) {
            // For example, w 3175 is 0.25 pt and weight 1, 9525 is 0.75 pt and weight 2, 19050 is
            // 1.5 pt and weight 3, and 28575 is 2.25 pt and weight 4. A missing w stays at weight
            // 2, and an unparsable one reads as 9525.
            float points = NumberParser2.parseInt(w, 9525) / 12700f;
            if (points < 0.5f) {
                width = 1;
            } else if (points < 1.25f) {
                width = 2;
            } else if (points < 2.0f) {
                width = 3;
            } else {
                width = 4;
            }
        }
        return ChartEditUtil.createLineAttr(host, 2, style, width, color);
    }

    /**
     * The chart font attribute of a text body (c:txPr or c:rich), or -1 when it sets no font: the
     * first paragraph's default run properties (a:pPr/a:defRPr), then those of its first run,
     * read into a FontFormat and added as the web-chart reader's Font does (FontIndexer): sz in
     * hundredths of a point, b and i as the style bits, strike, u (single or double), a baseline
     * above or below zero as super- or subscript, the solid fill as the colour, and the latin and
     * east Asian typefaces (theme font references such as +mn-lt are left to the theme).
     */
    private int readFont(Element body) {
        Element p = body == null ? null : body.element("p");
        if (p == null) {
            return -1;
        }
        FontFormat font = new FontFormat();
        Element pPr = p.element("pPr");
        // The first run's properties are read into the same FontFormat after the paragraph
        // defaults, so any value the run gives overrides the default.
        boolean set = readRunProperties(pPr == null ? null : pPr.element("defRPr"), font);
        Element r = p.element("r");
        if (readRunProperties(r == null ? null : r.element("rPr"), font)) {
            set = true;
        }
        // A font is added to the record cache only when at least one property was set; otherwise
        // the result is -1.
        return set ? FontIndexer.getFontIndex(font, host.getOwner().getRecordCache()) : -1;
    }

    private boolean readRunProperties(Element rPr, FontFormat font) {
        if (rPr == null) {
            return false;
        }
        boolean set = false;
        String size = rPr.attributeValue("sz");
        if (size != null) {
            // sz is in hundredths of a point, so 1800 gives 18 pt and an unparsable value gives 10
            // pt.
            font.setFontSize(NumberParser2.parseInt(size, 1000) / 100f);
            font.setFontSizeFlag(true);
            set = true;
        }
        String bold = rPr.attributeValue("b");
        String italic = rPr.attributeValue("i");
        if (bold != null || italic != null) {
            // Bold adds 1 and italic adds 2. Giving only b="1" sets the style to 1, which also
            // clears italic.
            int style = ("1".equals(bold) || "true".equals(bold) ? 1 : 0) + ("1".equals(italic) || "true".equals(italic) ? 2 : 0);
            font.setStyle(style);
            font.setStyleFlag(true);
            set = true;
        }
        String strike = rPr.attributeValue("strike");
        // Any strike value other than noStrike, single or double alike, sets strike 2.
        if (strike != null && !"noStrike".equals(strike)) {
            font.setStrike((byte) 2);
            font.setStrikeFlag(true);
            set = true;
        }
        String underline = rPr.attributeValue("u");
        if (underline != null && !"none".equals(underline)) {
            // dbl maps to underline type 3, and every other underline kind to 2.
            font.setUnderlineType("dbl".equals(underline) ? 3 : 2);
            font.setUnderlineFlag(true);
            set = true;
        }
        // Only the sign counts: baseline 30000 is superscript and -25000 is subscript.
        int baseline = NumberParser2.parseInt(rPr.attributeValue("baseline"), 0);
        if (baseline > 0) {
            font.setSuperscript((byte) 2);
            font.setSuperscriptFlag(true);
            set = true;
        } else if (baseline < 0) {
            font.setSubscript((byte) 2);
            font.setSubscriptFlag(true);
            set = true;
        }
        Element fill = rPr.element("solidFill");
        if (fill != null) {
            com.android.a.a.g color = parseColor(fill);
            if (color != null) {
                font.setColor(color);
                font.setColorFlag(true);
                set = true;
            }
        }
        String latin = typeface(rPr.element("latin"));
        if (latin != null) {
            font.setLatinName(latin);
            font.setLatinNameFlag(true);
            set = true;
        }
        String asian = typeface(rPr.element("ea"));
        if (asian != null) {
            font.setAsiaName(asian);
            font.setAsiaNameFlag(true);
            set = true;
        }
        return set;
    }

    private static String typeface(Element element) {
        String name = element == null ? null : element.attributeValue("typeface");
        // An empty typeface, and theme references starting with "+" such as +mn-lt, give null.
        return name == null || name.length() == 0 || name.startsWith("+") ? null : name;
    }

    /** The colour of a colour-holding element (srgbClr, schemeClr ... child) through the theme. */
    private com.android.a.a.g parseColor(Element element) {
        // The package's helper does the parsing and holds the result, so getColor must follow
        // parseColor directly.
        ThemeColorParser helper = context.getRelationshipHelper();
        if (helper == null) {
            return null;
        }
        helper.parseColor(element, null, -1);
        return helper.getColor();
    }

    private static String value(Element element) {
        return element == null ? null : element.attributeValue("val");
    }

    /** The CT_Boolean reading of DrawingML: an element without val is true; absent is false. */
    private static boolean isOn(Element element) {
        if (element == null) {
            return false;
        }
        String val = element.attributeValue("val");
        // For example, val="0" or val="false" is off, and a bare element is on.
        return val == null || "1".equals(val) || "true".equalsIgnoreCase(val);
    }
}
