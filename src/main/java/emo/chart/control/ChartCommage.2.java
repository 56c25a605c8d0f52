package emo.chart.control;

import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartEditUtil;
import emo.chart.attr.ChartStyles;
import emo.chart.edit.ArrayUtil;
import emo.chart.undo.ChartObjectUndo;
import emo.commonkit.AttrHelper;
import emo.commonkit.EditUndoHelper;
import emo.doors.undo.UndoEdit;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import app.shape.edit.CellChange;
import emo.system.MessageDialog;

/**
 * VChart对应的命令集合
 */
public class ChartCommage {

    /**
     * 删除选中的图表元素
     */
    public static void delete(VChart chart, boolean recordUndo) {
        Workbook book = chart.isheet.getSheetManager().getWorkbook();

        // 工作表受保护且不允许编辑对象时只给出提示
        if (book != null && book.getSheet() != null && book.getSheet().isProtected()
                && (book.getSheet().getProtectOptions() & 0x2000) == 0) {
            MessageDialog.showOnUiThread("w11393");
            return;
        }

        PivotModel activeTable = MainApp.getInstance().getActiveTable();

        // Deletion is silently skipped when the workbook behind the active table has its
        // track-change flag set. No message is shown, and no undo or refresh follows.
        if (activeTable != null && ((Workbook) activeTable.getPivotValue(23, null)).isTrackChangeFlag()) {
            return;
        }

        // While any of the three titles is being edited, the whole command returns before anything
        // changes. The key press belongs to the text editor then.
        if (((chart.getTitle() != null) && (chart.getTitle().isEditing()))
                || ((chart.getXTitle() != null) && (chart.getXTitle().isEditing()))
                || ((chart.getYTitle() != null) && (chart.getYTitle().isEditing()))) {
            return;
        }

        // undo stays null on paths that change nothing, and then no undo is recorded.
        UndoEdit undo = null;
        int flags;
        int index;
        int selectItem = chart.getSelectItem();
        switch (selectItem) {
        case 2: // 图例
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // This is a read-modify-write of the -197 word, so only bit 3 changes. The same
            // pattern repeats for bits 9, 4, 5, 6, 7 and 2 in the cases below.
            flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 3);
            AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 458752, -1);
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 524288, -1);
            chart.disposeLegend();
            break;
        // Case 38 resets both groups (19/27 and 69/75), case 40 only 19/27, and case 39 only
        // 69/75. In each pair the attribute is removed first and then its flag is set to 1.
        case 38:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 69, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 69, -210, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 75, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 75, -155, 1);
            break;
        case 40:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            break;
        case 39:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 69, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 69, -210, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 75, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 75, -155, 1);
            break;
        case 37:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 68, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 68, -210, 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 74, true);
            AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 74, -155, 1);
            break;
        case 33:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 9);
            AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        case 34:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeTitle();
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 9);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 786432, 9, -187), false, 0);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 786432, 9, -187, flags);
            break;
        case 35:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 4, -190), false, 1);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 4, -190, flags);
            break;
        case 36:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 4, -190), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 4, -190, flags);
            break;
        case 3: {
            // A legend with a single entry keeps it. The message is shown and the command returns
            // before any undo or refresh.
            if (chart.getLegend().isOneSize()) {
                MessageDialog.showOnUiThread("w10280");
                return;
            }
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            if (chart.getChartType() == 13) {
                // For type 13, the entry is hidden through an extended attribute. The break skips
                // the 524288 removal below.
                AttrHelper.setIndexedExtAttr(chart.isheet, chart.chartIndex, 524288, dataIndex, 16225, 1);
                break;
            }
            // dataIndex packs a 1-based row in the high 16 bits and an entry in the low 16. When
            // row > 0, the row is made 0-based for the 851968 index. For example, 0x00020005 gives
            // row 2 and index 0x00010005 (65541).
            int row = dataIndex >> 16;
            if (row > 0) {
                index = (row - 1 << 16) + (dataIndex & 0xffff);
                flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -172), false, 0);
                AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -172, flags);
            } else {
                // 判断图例项是否属于第二绘图区的系列
                int[] series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
                boolean secondary = false;
                index = 0;
                if (series != null) {
                    if (series.length == 1) {
                        int typeAndAxis = AttrHelper.getSeriesTypeAndAxis(chart.isheet, chart.chartIndex, series[0]);
                        // This is the same single-series test that case 4 uses further down to
                        // refuse deletion. Here it instead sends the hide flag to the per-point
                        // 327680 set.
                        if (isSingleSeries(chart, series, typeAndAxis >> 16 & 0xffff, typeAndAxis & 0xffff)
                                || chart.getChartType() == 3 || chart.getChartType() == 6) {
                            // The series number goes in the high half and the legend entry in the
                            // low half. For example, series 3 and entry 2 give 196610.
                            index = (series[0] << 16) + dataIndex;
                            secondary = true;
                        }
                    } else if (AttrHelper.getGroupCount(chart.isheet, chart.chartIndex) == 1
                            && (chart.getChartType() == 3 || chart.getChartType() == 6)) {
                        index = (series[0] << 16) + dataIndex;
                        secondary = true;
                    }
                }
                if (!secondary) {
                    AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 655360, dataIndex, -181, 0);
                } else {
                    AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -459, 0);
                }
            }
            // This runs for every non-type-13 path, whether the entry was hidden per row, per
            // legend or per series point.
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 524288, dataIndex);
            break;
        }
        case 7: // 标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeTitle();
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 0);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 786432, 0, -187), false, 0);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 786432, 0, -187, flags);
            break;
        case 9: // X标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeXTitle();
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 1);
            break;
        case 8: // Y标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeYTitle();
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 2);
            break;
        case 23:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 4);
            break;
        case 16:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeYScaleTitle();
            flags = AttrHelper.setBit(AttrHelper.getAxisAttr(chart.isheet, chart.chartIndex, 131072, 1, 29, -140), false, 6);
            AttrHelper.setAxisAttr(chart.isheet, chart.chartIndex, 131072, 1, 29, -140, flags);
            break;
        case 25:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeSubYScaleTitle();
            flags = AttrHelper.setBit(AttrHelper.getAxisAttr(chart.isheet, chart.chartIndex, 131072, 3, 29, -140), false, 6);
            AttrHelper.setAxisAttr(chart.isheet, chart.chartIndex, 131072, 3, 29, -140, flags);
            break;
        case 24:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeSubXScaleTitle();
            flags = AttrHelper.setBit(AttrHelper.getAxisAttr(chart.isheet, chart.chartIndex, 131072, 2, 29, -140), false, 6);
            AttrHelper.setAxisAttr(chart.isheet, chart.chartIndex, 131072, 2, 29, -140, flags);
            break;
        case 15:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeXScaleTitle();
            flags = AttrHelper.setBit(AttrHelper.getAxisAttr(chart.isheet, chart.chartIndex, 131072, 0, 29, -140), false, 6);
            AttrHelper.setAxisAttr(chart.isheet, chart.chartIndex, 131072, 0, 29, -140, flags);
            break;
        case 6:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // Type 7 uses flag 58 in place of bit 4.
            if (chart.getChartType() != 7) {
                flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 4);
                AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            } else {
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 196608, 58, -460, 0);
            }
            break;
        case 5:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 5);
            AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        case 20:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // When there is no secondary X axis, or it is a radar axis, flag 59 is set instead of
            // bit 6.
            if (chart.getChartArea().getXAxes(1) != null && !chart.getChartArea().getXAxes(1).isRadar()) {
                flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 6);
                AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            } else {
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 196608, 59, -460, 0);
            }
            break;
        case 19:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 7);
            AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        case 1:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // 3D charts reset the pair 66/72, others the pair 19/27.
            if (chart.getChartArea().isDraw3D()) {
                ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 66, true);
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 66, -210, 1);
                ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 72, true);
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 72, -155, 1);
            } else {
                ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
                ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
                AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            }
            break;
        case 12:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 2);
            AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 393216, -1);
            break;
        case 13:
        case 4: {
            // For case 4, a lone series, or a one-group chart of type 3 or 6, returns before any
            // undo is taken. Because it returns rather than breaks, the refresh at the end is
            // skipped too.
            if (selectItem == 4) {
                int[] series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
                if (series != null) {
                    if (series.length == 1) {
                        int typeAndAxis = AttrHelper.getSeriesTypeAndAxis(chart.isheet, chart.chartIndex, series[0]);
                        if (isSingleSeries(chart, series, typeAndAxis >> 16 & 0xffff, typeAndAxis & 0xffff)
                                || chart.getChartType() == 3
                                || chart.getChartType() == 6) {
                            return;
                        }
                    } else if (AttrHelper.getGroupCount(chart.isheet, chart.chartIndex) == 1
                            && (chart.getChartType() == 3 || chart.getChartType() == 6)) {
                        return;
                    }
                }
            }
            int dataIndex = chart.getDataIndex();
            int seriesType = AttrHelper.getSeriesTypeAndAxis(chart.isheet, chart.chartIndex, dataIndex) >> 16 & 0xffff;
            int groupCount = AttrHelper.getGroupCount(chart.isheet, chart.chartIndex);
            // For type 9, only the message matching subtypes 0 to 3 is shown and nothing is
            // removed. Other subtypes show nothing. undo stays null, so no undo entry is recorded,
            // but the chart is still refreshed.
            if (chart.getChartType() == 9 && (selectItem != 4 || dataIndex >> 16 <= 0)) {
                int chartSubType = chart.getChartSubType();
                if (chartSubType == 0) {
                    MessageDialog.showOnUiThread("c10232");
                } else if (chartSubType == 1) {
                    MessageDialog.showOnUiThread("c10663");
                } else if (chartSubType == 2) {
                    MessageDialog.showOnUiThread("c10233");
                } else if (chartSubType == 3) {
                    MessageDialog.showOnUiThread("c10664");
                }
            } else if (selectItem != 4 || (seriesType != 3 && seriesType != 6) || groupCount > 1) {
                // The two-argument undo form is used on every path that removes a whole series or
                // resets the chart area.
                undo = EmoFormatHandler.getChartUndoEdit(chart, true);
                int position = chart.getDataIndex();
                int row;
                // row is only assigned when selectItem is 4. With a positive row, only the point's
                // format and its 524288 entry are dropped, not the series.
                if (selectItem == 4 && (row = position >> 16) > 0) {
                    ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 851968,
                            (row - 1 << 16) + (position & 0xffff));
                    ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 524288, position);
                } else {
                    if (selectItem == 13) {
                        // Case 13 turns the 1-based high half into a 0-based series number. For
                        // example, 0x00030000 gives 2.
                        position = (position >> 16) - 1;
                    }
                    // 标题覆盖在图表上时一并删除标题
                    int titleFlags = AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 786432, 0, -187);
                    if ((chart.getChartType() == 3 || AttrHelper.getCombinationFlag(chart.isheet, chart.chartIndex) == 1)
                            && titleFlags != Integer.MAX_VALUE && AttrHelper.isBitSet(titleFlags, 0)
                            && AttrHelper.getGroupCount(chart.isheet, chart.chartIndex) == 1) {
                        chart.disposeTitle();
                        ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 0);
                    }
                    // Labels are cleared while position still names this series, before
                    // removeSeries shifts the remaining ones.
                    EmoFormatHandler.setSeriesDataLableFlag(chart.isheet, chart.chartIndex, position, 0, 0);
                    ArrayUtil.removeSeries(chart.isheet, chart.chartIndex, position);
                }
                // The series-changed flag is set before refreshSeries rebuilds the chart's series.
                AttrHelper.setSeriesChanged(chart.isheet, chart.chartIndex, true);
                ArrayUtil.refreshSeries(chart);
            }
            break;
        }
        case 14: {
            undo = EmoFormatHandler.getChartUndoEdit(chart, true);
            // The high half is 1-based here as well. For example, 0x00020000 gives series 1.
            int seriesIndex = (chart.getDataIndex() >> 16) - 1;
            // 标题覆盖在图表上时一并删除标题
            int titleFlags = AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 786432, 0, -187);
            if ((chart.getChartType() == 3 || AttrHelper.getCombinationFlag(chart.isheet, chart.chartIndex) == 1)
                    && titleFlags != Integer.MAX_VALUE && AttrHelper.isBitSet(titleFlags, 0)
                    && AttrHelper.getGroupCount(chart.isheet, chart.chartIndex) == 1) {
                chart.disposeTitle();
                ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 786432, 0);
            }
            ArrayUtil.removeSeries(chart.isheet, chart.chartIndex, seriesIndex);
            AttrHelper.setSeriesChanged(chart.isheet, chart.chartIndex, true);
            ArrayUtil.refreshSeries(chart);
            break;
        }
        case 21: {
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            int point = dataIndex & 0xffff;
            // Both halves are made 0-based for 851968, but the 524288 key keeps the 1-based high
            // half. For example, 0x00020003 gives 0x00010002 and 0x00020002.
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 851968, ((dataIndex >> 16) - 1 << 16) + (point - 1));
            ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 524288, (dataIndex & ~0xffff) + point - 1);
            break;
        }
        case 10:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 1, -190), false, 1);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 1, -190, flags);
            break;
        case 30:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 1, -190), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 1, -190, flags);
            break;
        case 11:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 0, -190), false, 1);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 0, -190, flags);
            break;
        case 31:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 0, -190), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 0, -190, flags);
            break;
        case 45:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 3, -190), false, 1);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 3, -190, flags);
            break;
        case 47:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 3, -190), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 3, -190, flags);
            break;
        case 46:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 2, -190), false, 1);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 2, -190, flags);
            break;
        case 48:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setBit(AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 131072, 2, -190), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 131072, 2, -190, flags);
            break;
        case 41:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // The data index is passed negated to select the entry to remove.
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -121, true);
            break;
        case 44:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -122, true);
            break;
        case 0: {
            // Left and top are read before either branch and written back after it, so the chart
            // keeps its position through the reset.
            int savedLeft = AttrHelper.getExtAttr(chart.isheet, chart.chartIndex, 196608, 16197);
            int savedTop = AttrHelper.getExtAttr(chart.isheet, chart.chartIndex, 196608, 16198);
            if (chart.isSheetChart()) {
                // 重置图表区属性，保留部分设置
                int showFlags = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197);
                boolean showFlag1 = (showFlags >> 1 & 1) == 1;
                boolean showFlag8 = (showFlags >> 8 & 1) == 1;
                int savedExt = AttrHelper.getExtAttr(chart.isheet, chart.chartIndex, 196608, 16209);
                int width = AttrHelper.getSheetChartWidth(chart.isheet, chart.chartIndex);
                int height = AttrHelper.getSheetChartHeight(chart.isheet, chart.chartIndex);
                int option = AttrHelper.getSheetChartOption(chart.isheet, chart.chartIndex);
                // The undo snapshot is taken after the values to keep are read, but before
                // anything is removed, so it holds the full pre-reset state.
                undo = EmoFormatHandler.getChartUndoEdit(chart, true);
                ChartEditUtil.removeAttr(chart.isheet, chart.chartIndex, 196608, -1);
                // The extended value, width, height and option are put back one by one after the
                // wipe.
                AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16209, savedExt);
                AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16630, width);
                AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16629, height);
                AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16432, option);
                // Only bits 1 and 8 are restored; every other -197 bit stays as removeAttr left
                // it.
                flags = AttrHelper.setBit(AttrHelper.setBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197),
                        showFlag1, 1), showFlag8, 8);
                AttrHelper.setAttr(chart.isheet, chart.chartIndex, 196608, -197, flags);
                // A style is reapplied only when getStyleIndex returns a non-negative index.
                int style = ChartStyles.getStyleIndex(chart);
                if (style >= 0) {
                    ChartStyles.applyStyle(chart.isheet, chart.chartIndex, style);
                }
            } else {
                // A chart that is not a sheet chart changes no attributes here; only an object
                // undo is built.
                undo = new ChartObjectUndo((SheetView) chart.isheet.getSheetView(),
                        EmoFormatHandler.getSelectObject(), 0,
                        (CellChange) activeTable.getPivotValue(21, null));
            }
            AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16197, savedLeft);
            AttrHelper.setExtAttr(chart.isheet, chart.chartIndex, 196608, 16198, savedTop);
            break;
        }
        case 17: {
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            int groupCount = AttrHelper.getGroupCount(chart.isheet, chart.chartIndex);
            // Attribute 31 is removed chart-wide only for type 3 with a single group.
            if (chart.getChartType() == 3 && groupCount == 1) {
                ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 196608, -1, -1, 31, true);
            }
            int seriesIndex = (dataIndex >> 16) - 1;
            EmoFormatHandler.setSeriesDataLableFlag(chart.isheet, chart.chartIndex, seriesIndex, 0, 0);
            EmoFormatHandler.delSeriesDate(chart.isheet, chart.chartIndex, seriesIndex, false);
            break;
        }
        case 18: {
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            // Both halves are made 0-based. For example, 0x00020003 gives 0x00010002 (65538).
            index = ((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 31, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 32765, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 69, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 75, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, -173, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, -177, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 10, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 25, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 26, true);
            EmoFormatHandler.setPointDataLabelFlag(chart.isheet, chart.chartIndex, index, 0);
            break;
        }
        case 26:
        case 27:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -120, true);
            break;
        case 32:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // The same 0-based packing is used as in case 18.
            index = ((chart.getDataIndex() >> 16) - 1 << 16)
                    + ((chart.getDataIndex() & 0xffff) - 1);
            // Bits 4, 5 and 6 are cleared in one read-modify-write. The other bits of -172 are
            // kept.
            flags = AttrHelper.setBit(AttrHelper.setBit(AttrHelper.setBit(
                    AttrHelper.getIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -172),
                    false, 4), false, 5), false, 6);
            AttrHelper.setIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -172, flags);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 32763, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16232, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16233, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16230, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16231, false);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 10, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 68, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 74, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 26, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 25, true);
            ChartEditUtil.removeIndexedAttr(chart.isheet, chart.chartIndex, 851968, index, -1, -164, true);
            break;
        default:
            break;
        }

        // Selection and data index are reset so a stale index is not reused for the item just
        // removed.
        chart.setSelectedItem(0);
        chart.setDataIndex(0);
        // The data-changed and layout flags are set before recalc, so recalc rebuilds from the new
        // attributes. setRecalc(false) then clears the pending request.
        AttrHelper.setDataChanged(chart.isheet, chart.chartIndex, true); // 数据改变，下一步需要重新获得相关数据

        chart.dataChange();// 设置数据已改变
        chart.setNeedLayout(true);
        chart.setNeedRefreshData(true);// 重新获取数据
        chart.recalc();
        chart.setRecalc(false);

        chart.isheet.getSheetManager().refresh();
        chart.repaint();

        // An undo is recorded only when the caller asks for it and a case produced one.
        if (undo != null && recordUndo) {
            // A non-sheet chart inside a PivotModel uses the chart's own undo manager. All other
            // charts record through the workbook with its name and selection id.
            if (chart.getParent() instanceof PivotModel && !chart.isSheetChart()) {
                ApplicationUtil.fireUndo(chart.getUndoManager(), undo,
                        ChartWizardConstantsObj.CHART_FORMAT_UNDO[6]);
            } else {
                EditUndoHelper.recordRangeEditWithFlag(undo,
                        ChartWizardConstantsObj.CHART_FORMAT_UNDO[6],
                        book.getBookName(), book.getSelectID(), true, true,
                        true);
            }
        }
    }

}
