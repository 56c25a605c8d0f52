package emo.chart.control;

import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.chart.undo.ChartFormatUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.ChartUtils;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.ReflectionHelper;
import emo.commonkit.ShapeUtils2;
import app.doors.AttributeTable;
import app.doors.Sheet;
import emo.book.model.PivotModel;
import emo.book.model.Workbook;
import emo.editor.control.EditableObject;
import emo.simpletext.control.STWord;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.STAttrStyleManager;

public class ChartCommage {

    // created by reflection from its class name
    private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper.newInstance(
            "emo.simpletext.model.STAttrStyleManager", new Object[]{null, Integer.valueOf(19)});
    public static FormatAttributes fontAttr = new FormatAttributes();

    static final void setPaintLinkChart(boolean flag) {
        ChartUtils.setEditingEnabled(flag);
    }

    public static void setRelativePlace(EditableObject comp, VChart vChart) {
        float x, y, w, h;
        int chartWidth = vChart.getInitWidth();
        int chartHeight = vChart.getInitHeight();
        x = comp.getX();
        y = comp.getY();
        w = comp.getWidth();
        h = comp.getHeight();
        // a vertically rotated shape keeps its centre while width and height swap
        if (ShapeUtils2.isRotatedVertical(comp.getRotation())) {
            // This keeps the centre fixed. With x=10, y=20, w=100 and h=40, the centre is (60,40).
            // After the swap, x=40, y=-10, w=40 and h=100, and the centre is still (60,40).
            x = x + w / 2 - h / 2;
            y = y + h / 2 - w / 2;

            float temp = h;
            h = w;
            w = temp;
        }
        // Edges are stored as fractions of the chart's initial size. With x=50, w=100 and width
        // 400, left is 0.125 and right is 0.375.
        comp.setRelativeLeft(x / chartWidth);
        comp.setRelativeTop(y / chartHeight);
        comp.setRelativeRight((x + w) / chartWidth);
        comp.setRelativeBottom((y + h) / chartHeight);
    }

    public static int setScaleFontIndex(VChart vChart, double d, int curFontIndex) {
        int fontIndex = curFontIndex;
        // The static fontAttr is overwritten on every call and is returned to callers through the
        // public field.
        fontAttr = AttributeUtils.buildStyleInto(fontIndex, vChart.isheet.getModel().getAttrLib(), fontAttr);
        // The stored size is divided by the scale, so 12 at scale 2 gives 6. A result that is not
        // positive falls back to the sheet's default attribute.
        float fontsize = (float) (fontAttr.getFontSize() / d);
        if (fontsize > 0) {
            fontAttr.setFontSize(fontsize * 1.0);
            AttributeUtils.enableAllFlags(fontAttr);
            fontIndex = AttributeUtils.getStyleIndex(fontAttr, vChart.isheet.getModel().getAttrLib());
        } else {
            fontIndex = AttrHelper.getDefaultAttr(vChart.isheet);
        }
        return fontIndex;
    }

    public static void showPopMenu(VChart vChart, int x, int y) {
    }

    public Object doAction(Object args, int comp_id, int act_id) {
        VChart vChart = getActiveVChart();
        // While a title is being edited, the format goes straight to the text editor, and the undo
        // recording and refresh below are skipped.
        if (vChart.isTitleEdit()) {
            STWord stWord = vChart.getWord();
            stWord.getActionManager().formatFont(stWord, null, args);
        } else {
            ChartFormatUndo undo = EmoFormatHandler.getChartUndoEdit(vChart, false);
            int titleIndex = vChart.getSelectItem();
            int index = 0;
            AttributeTable lib = vChart.isheet.getModel().getAttrLib();
            // The style manager is static and shared by all charts, so it is pointed at this
            // sheet's attribute library on every call.
            asm.setLib(vChart.isheet.getModel().getAttrLib());
            // Item numbers that match no branch change no attribute, but they still reach the undo
            // record and refresh below.
            if (titleIndex == 0) {
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrDefault(vChart.isheet, vChart.chartIndex, 196608, 10, attrIndex);
                deleteChartTextIndex(vChart, attrIndex);
            } else if (titleIndex == 2) {
                // legend
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrDefault(vChart.isheet, vChart.chartIndex, 458752, 10, attrIndex);
                deleteLegendTextIndex(vChart);
            } else if (titleIndex == 3) {
                int index1 = vChart.getDataIndex();
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 524288, index1, 10, attrIndex);
            } else if (titleIndex == 6 || titleIndex == 5 || titleIndex == 33 || titleIndex == 20
                    || titleIndex == 19) {
                // The mapping is 6→0, 5→1, 20→2, 19→3 and 33→4.
                index = titleIndex == 6 ? 0 : titleIndex == 5 ? 1 : titleIndex == 20 ? 2 : titleIndex == 33 ? 4 : 3;
                VAxis vAxis;
                if (titleIndex == 6) {
                    vAxis = vChart.getChartArea().getXAxes(0);
                    if (vAxis != null) {
                        vAxis.invalidateRadar();
                    }
                } else if (titleIndex == 20) {
                    vAxis = vChart.getChartArea().getXAxes(1);
                    if (vAxis != null) {
                        vAxis.invalidateRadar();
                    }
                }
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 131072, index, 10, attrIndex);
            } else if (titleIndex == 12) {
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrDefault(vChart.isheet, vChart.chartIndex, 393216, 10, attrIndex);
            } else if (titleIndex == 7 || titleIndex == 9 || titleIndex == 8 || titleIndex == 22
                    || titleIndex == 23 || titleIndex == 15 || titleIndex == 16 || titleIndex == 24
                    || titleIndex == 25 || titleIndex == 34) {
                // Item 24 keeps slot 7 and item 23 falls to slot 4 in the final else. Every other
                // listed item gets its own slot from 0 to 9.
                index = 7;
                if (titleIndex == 7) {
                    index = 0;
                } else if (titleIndex == 9) {
                    index = 1;
                } else if (titleIndex == 8) {
                    index = 2;
                } else if (titleIndex == 15) {
                    index = 5;
                } else if (titleIndex == 16) {
                    index = 6;
                } else if (titleIndex != 24) {
                    if (titleIndex == 25) {
                        index = 8;
                    } else if (titleIndex == 22) {
                        index = 3;
                    } else if (titleIndex == 34) {
                        index = 9;
                    } else {
                        index = 4;
                    }
                }
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                // This runs before the new index is stored under the same key and slot.
                deleteChartTitleIndex(vChart, 786432, attrIndex, index);
                AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 786432, index, 10, attrIndex);
            } else if (titleIndex == 17 || titleIndex == 18) {
                // the high and low 16 bits of the data index are 1-based
                int index1 = vChart.getDataIndex();
                if (titleIndex == 17) {
                    // Only the high 16 bits are used here, so 0x00030005 gives series index 2.
                    index = (index1 >> 16) - 1;
                    FormatAttributes attr = (FormatAttributes) args;
                    int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                    AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 655360, index, 10, attrIndex);
                    clearPoint(vChart, ChartEditUtil.getRangeIndexes(vChart.isheet, vChart.chartIndex, index),
                            -173);
                    deleteLabelTextIndex(vChart, attrIndex);
                } else {
                    // Both halves of the data index are 1-based, so each is lowered by one and the
                    // two are packed again. For example, 0x00030005 (series 3, point 5) becomes
                    // 0x00020004, which is 131076.
                    index = ((index1 >> 16) - 1 << 16) + ((0xffff & index1) - 1);
                    FormatAttributes attr = (FormatAttributes) args;
                    int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                    AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 327680, index, 10, attrIndex);
                    deleteDataPointTextIndex(vChart, index);
                }
            } else if (titleIndex == 32) {
                int index1 = vChart.getDataIndex();
                // This is the same repacking as for a data point. The low and high halves are each
                // reduced by one, so 0x00030005 gives 0x00020004.
                index = (0xffff & index1) - 1 + ((index1 >> 16) - 1 << 16);
                // This branch replaces the undo object built above with the one-argument variant,
                // and that is the one recorded below.
                undo = EmoFormatHandler.getChartUndoEdit(vChart);
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                deleteChartTitleIndex(vChart, 851968, attrIndex, index);
                AttrHelper.setIntAttrByIndex(vChart.isheet, vChart.chartIndex, 851968, index, 10, attrIndex);
            }
            setFormatBarStates(vChart);
            Workbook iBook = vChart.isheet.getModel().getWorkbook();
            // A chart whose parent is a pivot model and that is not a sheet chart records undo on
            // its own manager. All others record it on the workbook.
            if (vChart.getParent() instanceof PivotModel && !vChart.isSheetChart()) {
                ApplicationUtil.fireUndo(vChart.getUndoManager(), undo, "字体"); //$NON-NLS-1$
            } else {
                EditUndoHelper.recordBookEditFlags(undo, "字体", iBook.getBookName(), iBook.getSelectID(), true, true, true); //$NON-NLS-1$
            }
            AttrHelper.setFlagAttr(vChart.isheet, vChart.chartIndex, true);
            ApplicationUtil.repaintMTable(iBook, false);
            vChart.isheet.getModel().refresh();
        }
        return null;
    }
}
