package emo.chart.control;

import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.ReflectionHelper;
import app.doors.DoorsObject;
import app.shape.edit.SelectionAttrs;
import emo.interfaces.control.EditorHolder;
import app.wp.control.RecordUtil;
import emo.main.MainApp;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.system.ViewSettings;

import java.util.ArrayList;

/**
 * 图表公共类: 存放一些方法
 */
public class ChartCommage {

    /**
     * This style manager is shared by every call, so its lib is reset from the current sheet
     * before each use.
     */
    private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs("emo.simpletext.model.STAttrStyleManager", new Object[]{null, 19});

    /**
     * 根据选中区域的属性, 改变工具栏格式的状态
     *
     * @param cv 图表视图
     */
    public static void setFormatBarStates(VChart cv) {
        int type = cv.getSelectItem();
        // A negative value means no chart item is selected, and the toolbar is left as it is.
        if (type < 0) {
            return;
        }

        MainApp.getInstance().getMainControl().getAutoShapeManager();
        ((SelectionAttrs) EditorHolder.current).markHasPicture();
        if (type == 1
                || type == 13
                || type == 14
                || CellTextUtil.getSpecialIdType(cv.isheet.getBook().getId()) == 10) {
            return;
        }

        // This must run before the leaf takes an attribute index, so that indexes resolve against
        // this sheet's shared attributes.
        asm.setLib(cv.isheet.getSharedAttr().getLib());
        // leaf 存放字符对象
        TextLeafElement leaf = new TextLeafElement();
        // The leaf gets a single character so the text object has content that can carry the font
        // attributes.
        leaf.setChars(new char[]{'a'});
        // 文本对象为了获取字体属性
        RecordUtil textObj = (RecordUtil) ReflectionHelper.createInstanceWithArgs("emo.wp.control.TextObject", new Object[]{cv.isheet, 19, true});
        // -1 marks width and height as not found. It is the value left whenever no branch sets
        // them.
        int wId = -1;
        int hId = -1;
        // 1 表示已使用选中项自带的文本对象
        int nState = 0;
        int vdIndex = 10;
        try {
            if (type == 0) {
                // Each branch looks up the item's own font first, then the chart-wide font
                // (196608), then the sheet default. -1 means the level has no font set.
                int fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                }

                // Only the type 0 branch swaps in a font index scaled to the view when auto scale
                // is on.
                if (cv.getAutoScale() != 0) {
                    fontIndex = ChartCommage.getScaleFontIndex(cv, cv.getScale(), fontIndex);
                }

                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 2) {
                int fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 458752, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 3) {
                int dwIndex = cv.getDataIndex();
                int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 524288, dwIndex, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 458752, vdIndex);
                }
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 6 || type == 5 || type == 20 || type == 19 || type == 33) {
                // Maps 6, 5, 20, 33 and 19 to item indexes 0, 1, 2, 4 and 3. Every other value
                // reaching here is 19.
                int dwIndex = type == 6 ? 0 : type == 5 ? 1 : type == 20 ? 2 : type == 33 ? 4 : 3;
                int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 131072, dwIndex, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 12) {
                int fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 393216, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 7 || type == 9 || type == 8 || type == 15 || type == 16
                    || type == 24 || type == 25 || type == 22 || type == 23 || type == 34) {
                // Type 23 is the only one that reaches the final else, giving 4.
                int subId;
                if (type == 7) {
                    subId = 0;
                } else if (type == 9) {
                    subId = 1;
                } else if (type == 8) {
                    subId = 2;
                } else if (type == 15) {
                    subId = 5;
                } else if (type == 16) {
                    subId = 6;
                } else if (type == 24) {
                    subId = 7;
                } else if (type == 25) {
                    subId = 8;
                } else if (type == 22) {
                    subId = 3;
                } else if (type == 34) {
                    subId = 9;
                } else {
                    subId = 4;
                }
                DoorsObject doorObject = ChartEditUtil.getDoorsObject(cv.isheet, cv.chartIndex, 786432, subId);
                // Only a doors object of type 3670016 is cast to a text object. Any other type
                // falls through to the sample-leaf path below.
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    RecordUtil[] textObjs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (RecordUtil) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 786432, subId, 26, -259);
                    hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 786432, subId, 26, -258);
                    nState = 1;
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 786432, subId, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 786432, subId, 26, -259);
                    hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 786432, subId, 26, -258);
                }
            } else if (type == 17) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                // The data index packs the series in the high 16 bits and the point in the low 16
                // bits, both 1-based. For example, 0x00020003 gives series 1 and point 2, both
                // 0-based.
                int iDetailIndex = (dwIndex >> 16) - 1;
                int[] points = ChartEditUtil.getPointIndexes(cv.isheet, cv.chartIndex, iDetailIndex);
                if (points != null) {
                    int length = points.length;
                    for (int k = 0; k < length; k++) {
                        // The first point in the series that has a text object supplies the
                        // toolbar font. Its width and height still come from the series, not from
                        // that point.
                        DoorsObject doorObject = ChartEditUtil.getDoorsObject(cv.isheet, cv.chartIndex, 327680, (iDetailIndex << 16) + k);
                        if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                            RecordUtil[] textObjs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                            textObjs[0] = (RecordUtil) doorObject;
                            emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                            wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                            hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                            nState = 1;
                            break;
                        }
                    }
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 655360, iDetailIndex, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                    hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                }
            } else if (type == 18) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                int iDetailIndex = (dwIndex >> 16) - 1;
                // This builds a 0-based key with the series shifted into the high 16 bits and the
                // point in the low bits. For 0x00020003 it is (1 << 16) + 2 = 65538.
                int index = (dwIndex & 0xffff) - 1 + (iDetailIndex << 16);
                DoorsObject doorObject = ChartEditUtil.getDoorsObject(cv.isheet, cv.chartIndex, 327680, index);
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    RecordUtil[] textObjs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (RecordUtil) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    // 数据点未单独设置时取所在系列的值
                    wId = AttrHelper.getOwnAttrValue(cv.isheet, cv.chartIndex, 327680, index, 26, -259, false);
                    // Integer.MAX_VALUE means the point has no own width value, so the series
                    // value is used instead.
                    if (wId == Integer.MAX_VALUE) {
                        wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                    }
                    hId = AttrHelper.getOwnAttrValue(cv.isheet, cv.chartIndex, 327680, index, 26, -258, false);
                    if (hId == Integer.MAX_VALUE) {
                        hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                    }
                    nState = 1;
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 327680, index, vdIndex);
                    if (fontIndex == -1) {
                        // index >> 16 is the 0-based series, so this falls back to the series font
                        // when the point has none of its own.
                        fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 655360, index >> 16, vdIndex);
                    }
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    int ownWId = AttrHelper.getOwnAttrValue(cv.isheet, cv.chartIndex, 327680, index, 26, -259, false);
                    wId = ownWId == Integer.MAX_VALUE
                            ? AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259) : ownWId;
                    int ownHId = AttrHelper.getOwnAttrValue(cv.isheet, cv.chartIndex, 327680, index, 26, -258, false);
                    hId = ownHId == Integer.MAX_VALUE
                            ? AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258) : ownHId;
                }
            } else if (type == 32) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                // Same key as for type 18, since binary minus binds tighter than the shift.
                // 0x00020003 gives ((2 - 1) << 16) + 3 - 1 = 65538.
                int index = (dwIndex & 0xffff) - 1 + ((dwIndex >> 16) - 1 << 16);
                DoorsObject doorObject = ChartEditUtil.getDoorsObject(cv.isheet, cv.chartIndex, 851968, index);
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    RecordUtil[] textObjs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (RecordUtil) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                    hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                    // With no text object, nState becomes 1 even if no current trend line is
                    // found. In that case nothing is applied to the toolbar and wId and hId stay
                    // -1.
                    nState = 1;
                } else if (doorObject == null) {
                    // 没有文本对象时取当前趋势线的文本对象
                    ArrayList<VTrendLine> trendList = cv.getChartArea().getTrendList();
                    if (trendList != null) {
                        // The search runs from the end of the list, so the last current trend line
                        // wins.
                        for (int k = trendList.size() - 1; k >= 0; k--) {
                            VTrendLine line = trendList.get(k);
                            if (line.isCurrentTrendLine()) {
                                RecordUtil[] textObjs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                                textObjs[0] = line.getTextObjForToolBar();
                                emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                                wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                                hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                                break;
                            }
                        }
                    }
                    nState = 1;
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getItemAttrIndex(cv.isheet, cv.chartIndex, 851968, index, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getAttrIndex(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttrIndex(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                    hId = AttrHelper.getItemAttrValue(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                }
            }

            // The sample text object is applied only when no selection-owned text object was
            // applied above. It is then emptied and disposed because it is created anew on every
            // call.
            if (nState == 0) {
                RecordUtil[] objs = (RecordUtil[]) ReflectionHelper.createArray("emo.wp.control.TextObject", new int[]{1});
                objs[0] = textObj;
                emo.simpletext.control.SelectionStateControl.getInstance().applyItems(objs);

                leaf.clearContent();
                if (objs != null)
                    textObj.dispose();
            }
            // Width is stored one above wId while height is stored as is. When nothing was found,
            // the width index becomes 0 and the height index becomes -1.
            ViewSettings.widthIndex = wId + 1;
            ViewSettings.heightIndex = hId;
        } catch (Exception e) {
        }
    }
}
