/*
 * Static helpers for chart editing: deleting the selected chart element, applying font and number
 * formats to it, refreshing toolbar state from it, drawing selection handles and legend symbols,
 * formatting label values, and rescaling the shapes drawn over a chart. The editing paths (delete,
 * setFontIndex, setFormatStyle, doAction) share one flow: read chart.getSelectItem() and the
 * packed chart.getDataIndex() to pick an attribute group and key, obtain an undo object before
 * writing, write through AttrHelper and ChartEditUtil, record the undo either on the chart's own
 * undo manager or at workbook level, then flag the chart as changed and repaint it. Several
 * statics carry state between calls. Each caller re-points asm at an attribute library, and the
 * font-scaling methods reuse fontAttr as scratch. getFormatValueForBar leaves numberCategory and
 * numberFormat for setFormatStyle to read, so it must run first.
 */
package emo.chart.control;
import android.graphics.drawable.Drawable;
import com.android.a.a.ae;
import com.android.a.a.g;
import com.syrotro.office.base.R;

import app.ui.widget.FormatAttributes;
import emo.chart.attr.ChartEditUtil;
import emo.commonkit.AttrHelper;
import emo.commonkit.ReflectionHelper;
import app.doors.DoorsRecord;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;
import emo.editor.control.SolidObjectEditor;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.CopyContext;
import emo.api.content.ContentHolder;
import emo.main.MainTool;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.util.ArrayList;
import emo.book.model.PivotModel;
import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.chart.attr.ChartStyles;
import emo.chart.edit.ArrayUtil;
import emo.chart.undo.ChartEditUndo;
import emo.commonkit.EditUndoHelper;
import emo.doors.undo.UndoEdit;
import emo.main.MainApp;
import emo.resource.object.graphics.ChartWizardConstantsObj;
import app.shape.edit.CellChange;
import android.graphics.Canvas;
import com.android.a.a.q;
import com.android.a.a.d_2;
import com.android.a.a.aa;
import com.android.a.a.ac;
import com.android.a.a.ag;
import emo.chart.pie.ChartUtils;
import emo.chart.pie.PieLabelUtil;
import emo.layout.ColorHelper;
import emo.commonkit.CellTextUtil;
import emo.commonkit.font.FontGraphics;
import app.doors.DoorsObject;
import emo.drawing.shape.ShapeObject;
import emo.gradient.TexturePatterns;
import emo.d.formula.FormulaConstants;
import emo.simpletext.model.TextLeafElement;
import com.android.a.a.p;
import com.android.a.a.d.b;
import emo.style.TextStyle;
import emo.chart.attr.ChartDataUtil;
import emo.commonkit.CellTextUtil;
import emo.commonkit.CellTextUtil;
import emo.commonkit.format.CellFormatInfo;
import emo.commonkit.format.FormatterFactory;
import app.doors.AttributeTable;
import emo.ebeans.ScreenInfo;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.layout.CharStyle;
import emo.commonkit.font.FontFileParseKit;
import emo.commonkit.ShapeUtils2;
import emo.commonkit.font.FontCache;
import emo.graphics.HitTester;
import app.shape.edit.CanvasLayout;
import emo.chart.view.ChartController;
import emo.simpletext.model.AttributeUtils;
import emo.system.ViewSettings;
import emo.chart.undo.ChartFormatUndo;
import app.doors.DoorsBaseObject;
import emo.simpletext.control.ContentTypeUtil;
import app.shape.edit.SelectionAttrs;
import emo.editor.control.ShapeAttributes;
import app.wp.control.TextObject;
import emo.commonkit.format.FormatTypeResolver;
import emo.commonkit.format.NumberFormatParser;
import emo.doors.settings.AppSettings;
import emo.book.model.Sheet;
import emo.simpletext.control.STWord;

/**
 * doAction is the only instance method; every other member is static. The editing entry points
 * delete, setFontIndex, setFormatStyle and setFormatBarStates all act on whatever the given VChart
 * currently reports as its selected item and data index, so those must be set before the call.
 */
public class ChartCommage {

    /**
     * Scratch format buffer shared by getScaleFontIndex and setScaleFontIndex. Each call rebuilds
     * it from a font index and reassigns the field, so its contents reflect only the latest call
     * and must not be held across calls.
     */
    public static FormatAttributes fontAttr = new FormatAttributes();
    private static com.android.a.a.g handlerColor1 = new com.android.a.a.g(212, 212, 212);

    /**
     * Handle image drawn at each of the eight handle points in drawChartHandler; its intrinsic
     * width and height set both the handle size and the clip margin. It is loaded during class
     * initialisation from MainTool's context, so that context must exist before this class is
     * first used.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    /**
     * Shared attribute-style manager made by reflection with arguments null and 19.
     * setESimpleAttributeSet writes each font change through it. setFontIndex, setFormatBarStates
     * and doAction call asm.setLib before using it, so it works on the library chosen by the most
     * recent of those calls.
     */
    private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs("emo.simpletext.model.STAttrStyleManager", new Object [] { null, 19 });

    /**
     * Shows message "w11127" and returns true at the first object of type 3. The search covers
     * each field, the children of a type-22 field, and the current objects of a type-21
     * ObjectContainer together with the children of any type-22 object among them; deeper nesting
     * is not searched. A null array, or a search that finds nothing, returns false without a
     * message.
     */
    public static boolean callErrorDialog(EditableObject[] fields) {
        if (fields != null) {
            int size = fields.length;
            for (int i = 0; i < size; i++) {
                if (fields[i].getObjectType() == 3) {
                    MessageDialog.showOnUiThread("w11127");
                    return true;
                } else if (fields[i].getObjectType() == 22) {
                    EditableObject[] objs = fields[i].getChildren();
                    if (objs != null) {
                        for (EditableObject obj : objs) {
                            if (obj.getObjectType() == 3) {
                                MessageDialog.showOnUiThread("w11127");
                                return true;
                            }
                        }
                    }
                } else if (fields[i].getObjectType() == 21) {
                    EditableObject[] objs = ((ObjectContainer) fields[i]).getCurrentObjects();
                    if (objs != null) {
                        int length = objs.length;
                        for (int k = 0; k < length; k++) {
                            if (objs[k].getObjectType() == 3) {
                                MessageDialog.showOnUiThread("w11127");
                                return true;
                            } else if (objs[k].getObjectType() == 22) {
                                EditableObject[] objs1 = objs[k].getChildren();
                                if (objs1 != null) {
                                    for (EditableObject obj : objs1) {
                                        if (obj.getObjectType() == 3) {
                                            MessageDialog.showOnUiThread("w11127");
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }
        return false;
    }

    /**
     * For each point code in column, applies type with true to the 327680 group, choosing the
     * second key by type: 75 for -155, -154, -153 and -151; -1 for 69, 75, -173, -176, 26 and 10;
     * 26 for -259, -258, -255 and -256. Any other type, or a null array, changes nothing. doAction
     * calls it with -173 over the points of a series.
     */
    private static void clearPoint(VChart chart, int[] column, int type) {
        if (column != null) {
            int size = column.length;
            for (int i = 0; i < size; i++) {
                if (type == -155 || type == -154 || type == -153 || type == -151) {
                    ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, column[i], 75, type, true);
                } else if (type == 69 || type == 75 || type == -173 || type == -176 || type == 26 || type == 10) {
                    ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, column[i], -1, type, true);
                } else if (type == -259 || type == -258 || type == -255 || type == -256) {
                    ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, column[i], 26, type, true);
                }
            }
        }
    }

    /**
     * Ten unit names, paired by position with CFFIC: LIST[3] goes with 1E3 and LIST[9] with 1E12.
     */
    public static final String[] LIST = new String[]{"无", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "兆"};

 //其实就是对应unit的次方数
    public static final double[] CFFIC = new double[]{1, 1E2, 1E3, 1E4, 1E5, 1E6, 1E7, 1E8, 1E9, 1E12};
    /**
     * LIST_EN has six names. TRANSFORM_CMB_EN gives, for each of LIST's ten positions, the LIST_EN
     * position to use, so position 0 maps to "None" and position 1 to "Hundreds".
     */
    public static final String[] LIST_EN = new String[]{"None", "Hundreds", "Throusands", "Millions", "Billions", "Trillions"};
    public static final int[] TRANSFORM_CMB_EN = new int[]{0,1,2,3,5,3,5,5,4,5};

    /**
     * Written by getFormatValueForBar on its series and point paths, which first clear them to 0
     * and null. setFormatStyle reads them for series and point labels that have no format record
     * of their own, so they hold only what the latest such call computed.
     */
    private static int numberCategory;
    private static String numberFormat;

    public static int LIMIT = 3;
    private static com.android.a.a.g handlerColor2 = new com.android.a.a.g(185, 185, 185);
    /**
     * Passed to setColor before each outline drawRect in drawHandler and drawHandler_1, and before
     * the box outline in drawHandler_2.
     */
    private static com.android.a.a.g handlerColor3 = new com.android.a.a.g(136, 136, 136);
    /**
     * handlerColor4 goes to setColor before each drawArc, and handlerColor5 before each fillRect,
     * in drawHandler2 and drawHandler_2.
     */
    private static com.android.a.a.g handlerColor4 = new com.android.a.a.g(87, 124, 164);
    private static com.android.a.a.g handlerColor5 = new com.android.a.a.g(157, 230, 230, 128);
    private static com.android.a.a.ae temp = new com.android.a.a.ae();

    // Copies the text box contents of the source objects, in order, into the text boxes of the target objects.
    public static void cloneTextBox(DoorsRecord source, int srcType, DoorsRecord target, int typeTarget) {
        // Any exception ends the method silently. Copies pasted before the failure stay in place,
        // and no undo record is made here.
        try {
            // Holds one CopyContext per text editor, in the order the source is walked. The second
            // pass consumes them in the same order, so the n-th source text lands in the n-th
            // target box only while both walks follow the same nesting rules.
            ArrayList<CopyContext> list = new ArrayList<CopyContext>();
            EditableObject[] fields = AttrHelper.getFieldArrayDefault(source, srcType);
            if (fields != null) {
                int size = fields.length;
                // Every copy is made into the document of this single clip item.
                ClipItem item = ClipBoard.createClipItem();

                for (int i = 0; i < size; i++) {
                    SolidObjectEditor editor = fields[i].getEditor();
                    // Content type 7 marks an editor that is cast to TextEditor. A field with such
                    // an editor is copied itself and its children are not examined, because the
                    // type-22 and type-21 checks are else-branches.
                    if (editor != null && editor.getContentType() == 7) {
                        TextEditor textEditor = (TextEditor) editor;
                        ComposeElement composeElement = textEditor.getRange();
                        CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getDocument(), composeElement);
                        list.add(cc);
                    } else if (fields[i].getObjectType() == 22) {
                        // A type-22 object contributes the text of each direct child that has a
                        // type-7 editor; grandchildren are not visited.
                        EditableObject[] objs = fields[i].getChildren();
                        if (objs != null) {
                            for (EditableObject obj : objs) {
                                SolidObjectEditor editor1 = obj.getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    TextEditor textEditor = (TextEditor) editor1;
                                    ComposeElement composeElement = textEditor.getRange();
                                    CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getDocument(), composeElement);
                                    list.add(cc);
                                }
                            }
                        }
                    } else if (fields[i].getObjectType() == 21) {
                        // A type-21 object is read through ObjectContainer.getCurrentObjects, and
                        // each of those objects is handled like a top-level field one level down,
                        // including its own type-22 children.
                        EditableObject[] objs = ((ObjectContainer) fields[i]).getCurrentObjects();
                        if (objs != null) {
                            int objSize = objs.length;
                            for (int objIndex = 0; objIndex < objSize; objIndex++) {
                                SolidObjectEditor editor1 = objs[objIndex].getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    TextEditor textEditor = (TextEditor) editor1;
                                    ComposeElement composeElement = textEditor.getRange();
                                    CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getDocument(), composeElement);
                                    list.add(cc);
                                } else if (objs[objIndex].getObjectType() == 22) {
                                    EditableObject[] objs1 = objs[objIndex].getChildren();
                                    if (objs1 != null) {
                                        for (EditableObject obj : objs1) {
                                            SolidObjectEditor editor2 = obj.getEditor();
                                            if (editor2 != null && editor2.getContentType() == 7) {
                                                TextEditor textEditor = (TextEditor) editor2;
                                                ComposeElement composeElement = textEditor.getRange();
                                                CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getDocument(), composeElement);
                                                list.add(cc);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Second pass: walks the target fields with the same nesting rules and pastes the
            // collected copies in order. Each paste is guarded by objIndex < list.size(), so
            // surplus target boxes keep their text and surplus copies are dropped.
            EditableObject[] eobjs = AttrHelper.getFieldArrayDefault(target, typeTarget);
            if (eobjs != null) {
                int size = eobjs.length;
                // objIndex is one counter for the whole target walk, nested objects included, so
                // it stays in step with the flat order in which the list was filled.
                int objIndex = 0;

                for (int i = 0; i < size; i++) {
                    SolidObjectEditor editor = eobjs[i].getEditor();
                    if (editor != null && editor.getContentType() == 7) {
                        if (objIndex < list.size()) {
                            TextEditor textEditor = (TextEditor) editor;
                            ComposeElement element = textEditor.getRange();
                            Document2 document2 = textEditor.getEWord().getDocument();
                            document2.setPrintConstructDoc(true);
                            document2.paste((ContentHolder) list.get(objIndex), element);
                            objIndex++;
                        }
                    } else if (eobjs[i].getObjectType() == 22) {
                        EditableObject[] objs = eobjs[i].getChildren();
                        if (objs != null) {
                            for (EditableObject obj : objs) {
                                SolidObjectEditor editor1 = obj.getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    if (objIndex < list.size()) {
                                        TextEditor textEditor = (TextEditor) editor1;
                                        ComposeElement element = textEditor.getRange();
                                        Document2 document2 = textEditor.getEWord().getDocument();
                                        document2.setPrintConstructDoc(true);
                                        document2.paste((ContentHolder) list.get(objIndex), element);
                                        objIndex++;
                                    }
                                }
                            }
                        }
                    } else if (eobjs[i].getObjectType() == 21) {
                        EditableObject[] objs = ((ObjectContainer) eobjs[i]).getCurrentObjects();
                        if (objs != null) {
                            int objSize = objs.length;
                            for (int objIndex1 = 0; objIndex1 < objSize; objIndex1++) {
                                SolidObjectEditor editor1 = objs[objIndex1].getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    if (objIndex < list.size()) {
                                        TextEditor textEditor = (TextEditor) editor1;
                                        ComposeElement element = textEditor.getRange();
                                        Document2 document2 = textEditor.getEWord().getDocument();
                                        document2.setPrintConstructDoc(true);
                                        document2.paste((ContentHolder) list.get(objIndex), element);
                                        objIndex++;
                                    }
                                } else if (objs[objIndex1].getObjectType() == 22) {
                                    EditableObject[] objs1 = objs[objIndex1].getChildren();
                                    if (objs1 != null) {
                                        for (EditableObject obj : objs1) {
                                            SolidObjectEditor editor2 = obj.getEditor();
                                            if (editor2 != null && editor2.getContentType() == 7) {
                                                if (objIndex < list.size()) {
                                                    TextEditor textEditor = (TextEditor) editor2;
                                                    ComposeElement element = textEditor.getRange();
                                                    Document2 document2 = textEditor.getEWord().getDocument();
                                                    document2.setPrintConstructDoc(true);
                                                    document2.paste((ContentHolder) list.get(objIndex), element);
                                                    objIndex++;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


        } catch (Exception e) {
        }

    }

    /**
     * Deletes the selected element and records its undo. The two-argument form with false still
     * deletes and repaints but records no undo.
     */
    public static void delete(VChart chart) {
        delete(chart, true);
    }

    /**
     * 删除选中的图表元素
     */
    public static void delete(VChart chart, boolean recordUndo) {
        // book is read before any check because the protection test and the final undo record both
        // use it. A protected sheet whose options lack bit 0x2000 only gets message "w11393".
        Workbook book = chart.isheet.getOwner().getWorkBook();

        // 工作表受保护且不允许编辑对象时只给出提示
        if (book != null && book.getSheet() != null && book.getSheet().isProtected()
                && (book.getSheet().getProtectOptions() & 0x2000) == 0) {
            MessageDialog.showOnUiThread("w11393");
            return;
        }

        // When the active table's value 23, cast to Workbook, is in track-change mode, delete
        // returns silently with no message and no change.
        PivotModel activeTable = MainApp.getInstance().getActiveTable();

        if (activeTable != null && ((Workbook) activeTable.getPivotValue(23, null)).isTrackChangeFlag()) {
            return;
        }

        // Nothing is deleted while the chart title, X title or Y title is in edit mode; the method
        // returns before any undo or redraw.
        if (((chart.getTitle() != null) && (chart.getTitle().isEditing()))
                || ((chart.getXTitle() != null) && (chart.getXTitle().isEditing()))
                || ((chart.getYTitle() != null) && (chart.getYTitle().isEditing()))) {
            return;
        }

        // undo stays null on the paths that change nothing: the type-9 message branch, the case-4
        // fall-through and the default case. The final record is skipped then. Paths that return
        // early also skip the common refresh at the end.
        UndoEdit undo = null;
        int flags;
        int index;
        int selectItem = chart.getSelectItem();
        // Each case obtains its undo object before its first write. Flag edits are
        // read-modify-write: setFlagBit(value, false, n) clears bit n and keeps the others, so a
        // value of 8 with bit 3 cleared becomes 0.
        switch (selectItem) {
        // Legend: clears bit 3 of the chart's -197 flags, removes the 458752 and 524288 entries
        // passed with index -1, then disposes the legend view.
        case 2: // 图例
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 3);
            AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 458752, -1);
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 524288, -1);
            chart.disposeLegend();
            break;
        // Case 38 writes both the 19/27 pair and the 69/75 pair; case 40 writes only 19/27 and
        // case 39 only 69/75, so 38 is the union of the two. In each pair applyChartAttr runs
        // first, then setIntAttrEx stores 1 under -210 for the first key and -155 for the second.
        case 38:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 69, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 69, -210, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 75, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 75, -155, 1);
            break;
        case 40:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            break;
        case 39:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 69, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 69, -210, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 75, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 75, -155, 1);
            break;
        // Same pair pattern on keys 68 and 74.
        case 37:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 68, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 68, -210, 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 74, true);
            AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 74, -155, 1);
            break;
        // Clears bit 9 of the -197 chart flags. Cases 12, 6, 5, 20 and 19 below clear bits 2, 4,
        // 5, 6 and 7 of the same value, and case 2 clears bit 3.
        case 33:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 9);
            AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        // Title slot 9, handled like case 7: the title is disposed, the 786432 entry removed, and
        // bit 0 of that slot's -187 value cleared. The flag write comes after the removal.
        case 34:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeTitle();
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 9);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 9, -187), false, 0);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, 9, -187, flags);
            break;
        // Cases 35 and 36 work on entry 4 of the 131072 group's -190 value: 35 clears bit 1 and 36
        // clears bit 6. Cases 10/30, 11/31, 45/47 and 46/48 further down repeat this on entries 1,
        // 0, 3 and 2.
        case 35:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 4, -190), false, 1);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 4, -190, flags);
            break;
        case 36:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 4, -190), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 4, -190, flags);
            break;
        case 3: {
            // A legend that reports isOneSize refuses the delete with message "w10280" before any
            // undo object exists, so nothing is recorded or redrawn.
            if (chart.getLegend().isOneSize()) {
                MessageDialog.showOnUiThread("w10280");
                return;
            }
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            // For chart type 13, the legend entry only gets attribute 16225 set to 1 and the case
            // ends, skipping the 524288 removal at the bottom of this case.
            if (chart.getChartType() == 13) {
                AttrHelper.setAttrFFull(chart.isheet, chart.chartIndex, 524288, dataIndex, 16225, 1);
                break;
            }
            // The high 16 bits of dataIndex hold a row. row - 1 << 16 parses as (row - 1) << 16,
            // since shifts bind looser than subtraction; with dataIndex 0x20005, row is 2 and
            // index becomes 0x10005.
            int row = dataIndex >> 16;
            if (row > 0) {
                index = (row - 1 << 16) + (dataIndex & 0xffff);
                flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, index, -172), false, 0);
                AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 851968, index, -172, flags);
            } else {
                // 判断图例项是否属于第二绘图区的系列
                int[] series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
                // secondary decides which record is hidden. The 327680 entry at (series[0] << 16)
                // + dataIndex gets -459 = 0 in two cases: a single series that passes
                // isSingleSeries or has type 3 or 6, or several series in one level with type 3 or
                // 6. Otherwise the 655360 entry at dataIndex gets -181 = 0.
                boolean secondary = false;
                index = 0;
                if (series != null) {
                    if (series.length == 1) {
                        // typeAndAxis packs two values, and its high and low 16-bit halves go to
                        // isSingleSeries as labelType and position.
                        int typeAndAxis = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, series[0], 16243);
                        if (isSingleSeries(chart, series, typeAndAxis >> 16 & 0xffff, typeAndAxis & 0xffff)
                                || chart.getChartType() == 3 || chart.getChartType() == 6) {
                            index = (series[0] << 16) + dataIndex;
                            secondary = true;
                        }
                    } else if (AttrHelper.countLevels(chart.isheet, chart.chartIndex) == 1
                            && (chart.getChartType() == 3 || chart.getChartType() == 6)) {
                        index = (series[0] << 16) + dataIndex;
                        secondary = true;
                    }
                }
                if (!secondary) {
                    AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 655360, dataIndex, -181, 0);
                } else {
                    AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 327680, index, -459, 0);
                }
            }
            // Both the row path and the series path end by removing the legend entry's own 524288
            // record at the unchanged dataIndex.
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 524288, dataIndex);
            break;
        }
        case 7: // 标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // The title view is disposed first, then slot 0 of 786432 is removed and bit 0 of that
            // slot's -187 value cleared. The X and Y titles below remove slots 1 and 2 with no
            // flag write.
            chart.disposeTitle();
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 0);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 0, -187), false, 0);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432, 0, -187, flags);
            break;
        case 9: // X标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeXTitle();
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 1);
            break;
        case 8: // Y标题
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeYTitle();
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 2);
            break;
        case 23:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 4);
            break;
        // Cases 16, 25, 24 and 15 each dispose one scale title and clear bit 6 of -140 under key
        // 29 of a 131072 entry: 15 uses entry 0, 16 entry 1, 24 entry 2 and 25 entry 3.
        case 16:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeYScaleTitle();
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 1, 29, -140), false, 6);
            AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 1, 29, -140, flags);
            break;
        case 25:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeSubYScaleTitle();
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 3, 29, -140), false, 6);
            AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 3, 29, -140, flags);
            break;
        case 24:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeSubXScaleTitle();
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 2, 29, -140), false, 6);
            AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 2, 29, -140, flags);
            break;
        case 15:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            chart.disposeXScaleTitle();
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrB(chart.isheet, chart.chartIndex, 131072, 0, 29, -140), false, 6);
            AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 131072, 0, 29, -140, flags);
            break;
        // For chart type 7, the item is hidden through -460 = 0 on key 58 instead of the chart
        // flag bit. Case 20 does the same with key 59 when the secondary X axis is absent or is
        // radar.
        case 6:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            if (chart.getChartType() != 7) {
                flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 4);
                AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            } else {
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 196608, 58, -460, 0);
            }
            break;
        case 5:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 5);
            AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        case 20:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            if (chart.getChartArea().getXAxes(1) != null && !chart.getChartArea().getXAxes(1).isRadar()) {
                flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 6);
                AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            } else {
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 196608, 59, -460, 0);
            }
            break;
        case 19:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 7);
            AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            break;
        // In a 3D chart area the 66/72 pair is written, otherwise the 19/27 pair, each with the
        // same -210 and -155 values as case 38.
        case 1:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            if (chart.getChartArea().isDraw3D()) {
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 66, true);
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 66, -210, 1);
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 72, true);
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 72, -155, 1);
            } else {
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 19, true);
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 19, -210, 1);
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 262144, -1, -1, 27, true);
                AttrHelper.setIntAttrEx(chart.isheet, chart.chartIndex, 262144, 27, -155, 1);
            }
            break;
        // Clears bit 2 of the chart flags and removes the 393216 entries passed with index -1.
        case 12:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197), false, 2);
            AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 393216, -1);
            break;
        case 13:
        case 4: {
            // For a series legend item (4), the same single-series test as case 3 ends the method
            // with no change, no undo and no redraw, because return leaves before the common tail.
            if (selectItem == 4) {
                int[] series = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
                if (series != null) {
                    if (series.length == 1) {
                        int typeAndAxis = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, series[0], 16243);
                        if (isSingleSeries(chart, series, typeAndAxis >> 16 & 0xffff, typeAndAxis & 0xffff)
                                || chart.getChartType() == 3
                                || chart.getChartType() == 6) {
                            return;
                        }
                    } else if (AttrHelper.countLevels(chart.isheet, chart.chartIndex) == 1
                            && (chart.getChartType() == 3 || chart.getChartType() == 6)) {
                        return;
                    }
                }
            }
            int dataIndex = chart.getDataIndex();
            // seriesType is the high half of the series' 16243 value and is tested below against 3
            // and 6. groupCount comes from countLevels.
            int seriesType = AttrHelper.getIntAttrG(chart.isheet, chart.chartIndex, 655360, dataIndex, 16243) >> 16 & 0xffff;
            int groupCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
            // Chart type 9 refuses the delete and shows one of four messages chosen by subtype 0
            // to 3; other subtypes show nothing. This branch always applies to case 13, and to
            // case 4 only when its row is 0.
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
                // The two-argument getChartUndoEdit(chart, true) is used here and in case 14 and
                // in case 0 for a sheet chart; every other case uses the one-argument form.
                undo = EmoFormatHandler.getChartUndoEdit(chart, true);
                int position = chart.getDataIndex();
                int row;
                // A case-4 item with a row above 0 removes the 851968 record at ((row - 1) << 16)
                // + low and the 524288 record at the raw position; for position 0x30002 these are
                // 0x20002 and 0x30002.
                if (selectItem == 4 && (row = position >> 16) > 0) {
                    ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 851968,
                            (row - 1 << 16) + (position & 0xffff));
                    ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 524288, position);
                } else {
                    // For case 13, the position becomes the 0-based series number, so 0x30000
                    // gives 2. Case 4 with row 0 keeps the raw position.
                    if (selectItem == 13) {
                        position = (position >> 16) - 1;
                    }
                    // 标题覆盖在图表上时一并删除标题
                    int titleFlags = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 0, -187);
                    // The title goes with the series only when all three hold: the chart is type 3
                    // or has combo flag 1, the title's -187 value is present (not
                    // Integer.MAX_VALUE) with bit 0 set, and the chart has a single level.
                    if ((chart.getChartType() == 3 || AttrHelper.getComboFlag(chart.isheet, chart.chartIndex) == 1)
                            && titleFlags != Integer.MAX_VALUE && AttrHelper.testBit(titleFlags, 0)
                            && AttrHelper.countLevels(chart.isheet, chart.chartIndex) == 1) {
                        chart.disposeTitle();
                        ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 0);
                    }
                    EmoFormatHandler.setSeriesDataLableFlag(chart.isheet, chart.chartIndex, position, 0, 0);
                    chart.getChartArea().removeSeries(position); // choice: VChartArea.removeSeries drops the 720896 and 655360 entries of the series at this list position
                }
                AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
                chart.dataChange(); // choice: after the series-changed flag the chart is marked changed, as the twin passage at 876-878
            }
            break;
        }
        // seriesIndex is (dataIndex >> 16) - 1, so 0x20000 names series 1. The same title check as
        // case 13 runs, but the series data-label flag reset of case 13 is not done here.
        case 14: {
            undo = EmoFormatHandler.getChartUndoEdit(chart, true);
            int seriesIndex = (chart.getDataIndex() >> 16) - 1;
            // 标题覆盖在图表上时一并删除标题
            int titleFlags = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, 0, -187);
            if ((chart.getChartType() == 3 || AttrHelper.getComboFlag(chart.isheet, chart.chartIndex) == 1)
                    && titleFlags != Integer.MAX_VALUE && AttrHelper.testBit(titleFlags, 0)
                    && AttrHelper.countLevels(chart.isheet, chart.chartIndex) == 1) {
                chart.disposeTitle();
                ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 786432, 0);
            }
            chart.getChartArea().removeSeries(seriesIndex); // choice: as at line 679
            AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true);
            chart.dataChange(); // choice: as at line 683
            break;
        }
        case 21: {
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // The low 16 bits are a 1-based point. The 851968 key subtracts one from both halves,
            // while the 524288 key keeps the high half: dataIndex 0x20004 gives 0x10003 and
            // 0x20003.
            int dataIndex = chart.getDataIndex();
            int point = dataIndex & 0xffff;
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 851968, ((dataIndex >> 16) - 1 << 16) + (point - 1));
            ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 524288, (dataIndex & ~0xffff) + point - 1);
            break;
        }
        case 10:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 1, -190), false, 1);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 1, -190, flags);
            break;
        case 30:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 1, -190), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 1, -190, flags);
            break;
        case 11:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 0, -190), false, 1);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 0, -190, flags);
            break;
        case 31:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 0, -190), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 0, -190, flags);
            break;
        case 45:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 3, -190), false, 1);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 3, -190, flags);
            break;
        case 47:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 3, -190), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 3, -190, flags);
            break;
        case 46:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 2, -190), false, 1);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 2, -190, flags);
            break;
        case 48:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            flags = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, 2, -190), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, 2, -190, flags);
            break;
        // Cases 41, 44 and 26/27 pass the negated dataIndex as the second key to applyChartAttr on
        // the 196608 group, with keys -121, -122 and -120.
        case 41:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -121, true);
            break;
        case 44:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -122, true);
            break;
        case 0: {
            // The chart's 16197 and 16198 values are saved before any reset and written back at
            // the end of both branches, so a whole-chart delete leaves them as they were.
            int savedLeft = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, 16197);
            int savedTop = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, 16198);
            // For a sheet chart the whole 196608 group is removed and rebuilt. First 16209, 16630,
            // 16629, 16432 and bits 1 and 8 of the chart flags are saved; after removeChartAttr
            // they are restored, and the chart style is reapplied when getChartTypeIndex returns 0
            // or more.
            if (chart.isSheetChart()) {
                // 重置图表区属性，保留部分设置
                int showFlags = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197);
                // With showFlags 258 (bits 1 and 8 set), both booleans are true and both bits are
                // set again by the nested setFlagBit below: the inner call sets bit 1, the outer
                // call bit 8.
                boolean showFlag1 = (showFlags >> 1 & 1) == 1;
                boolean showFlag8 = (showFlags >> 8 & 1) == 1;
                int savedExt = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, 16209);
                int width = AttrHelper.getAttr16630(chart.isheet, chart.chartIndex);
                int height = AttrHelper.getAttr16629(chart.isheet, chart.chartIndex);
                int option = AttrHelper.getAttr16432(chart.isheet, chart.chartIndex);
                // The undo object is taken after the values are read but before removeChartAttr,
                // the first write.
                undo = EmoFormatHandler.getChartUndoEdit(chart, true);
                ChartEditUtil.removeChartAttr(chart.isheet, chart.chartIndex, 196608, -1);
                AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16209, savedExt);
                AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16630, width);
                AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16629, height);
                AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16432, option);
                flags = AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, -197),
                        showFlag1, 1), showFlag8, 8);
                AttrHelper.setIntAttrDefault(chart.isheet, chart.chartIndex, 196608, -197, flags);
                int style = ChartStyles.getChartTypeIndex(chart);
                if (style >= 0) {
                    ChartStyles.applyChartStyle(chart.isheet, chart.chartIndex, style);
                }
            } else {
                // A chart that is not a sheet chart changes no attribute here besides the restored
                // 16197 and 16198. It only builds a ChartEditUndo from the sheet view, the
                // selected object and the CellChange given by the active table's value 21.
                undo = new ChartEditUndo((SheetView) chart.isheet.getSheetView(),
                        EmoFormatHandler.getSelectObject(), 0,
                        (CellChange) activeTable.getPivotValue(21, null));
            }
            AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16197, savedLeft);
            AttrHelper.setAttrF(chart.isheet, chart.chartIndex, 196608, 16198, savedTop);
            break;
        }
        case 17: {
            // Data labels of a series: for type 3 with a single group, chart-level key 31 on
            // 196608 is applied too. Then the 0-based series' label flag is set to 0,0 and
            // delSeriesDate runs with false.
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            int dataIndex = chart.getDataIndex();
            int groupCount = AttrHelper.countLevels(chart.isheet, chart.chartIndex);
            if (chart.getChartType() == 3 && groupCount == 1) {
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608, -1, -1, 31, true);
            }
            int seriesIndex = (dataIndex >> 16) - 1;
            EmoFormatHandler.setSeriesDataLableFlag(chart.isheet, chart.chartIndex, seriesIndex, 0, 0);
            EmoFormatHandler.delSeriesDate(chart.isheet, chart.chartIndex, seriesIndex, false);
            break;
        }
        case 18: {
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // Data label of one point: index is the point code with both halves made 0-based, as
            // getDoorsDataIndex computes. Nine keys are applied with true and 32765 with false,
            // then the point's label flag is set to 0.
            int dataIndex = chart.getDataIndex();
            index = ((dataIndex >> 16) - 1 << 16) + ((dataIndex & 0xffff) - 1);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 31, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 32765, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 69, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 75, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, -173, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, -177, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 10, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 25, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, index, -1, 26, true);
            EmoFormatHandler.setPointDataLabelFlag(chart.isheet, chart.chartIndex, index, 0);
            break;
        }
        case 26:
        case 27:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 196608, -1, -chart.getDataIndex(), -120, true);
            break;
        case 32:
            undo = EmoFormatHandler.getChartUndoEdit(chart);
            // Trend-line label: the nested setFlagBit clears bits 4, 5 and 6 of -172 in one write,
            // innermost bit 4 first, so 127 becomes 15. Keys 32763, 16232, 16233, 16230 and 16231
            // are applied with false, the rest with true.
            index = ((chart.getDataIndex() >> 16) - 1 << 16)
                    + ((chart.getDataIndex() & 0xffff) - 1);
            flags = AttrHelper.setFlagBit(AttrHelper.setFlagBit(AttrHelper.setFlagBit(
                    AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, index, -172),
                    false, 4), false, 5), false, 6);
            AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 851968, index, -172, flags);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 32763, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16232, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16233, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16230, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 16231, false);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 10, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 68, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 74, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 26, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, 25, true);
            ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 851968, index, -1, -164, true);
            break;
        default:
            break;
        }

        // Common tail for every case that did not return. The selection is reset to item 0 with
        // data index 0, then the chart is marked changed, flagged for layout and data refresh, and
        // recalculated. The sheet owner is refreshed before the repaint.
        chart.setSelectedItem(0);
        chart.setDataIndex(0);
        AttrHelper.setFlagAttrSecond(chart.isheet, chart.chartIndex, true); // 数据改变，下一步需要重新获得相关数据

        chart.dataChange();// 设置数据已改变
        chart.setNeedLayout(true);
        chart.setNeedRefreshData(true);// 重新获取数据
        chart.recalc();
        chart.setRecalc(false);

        chart.isheet.getOwner().refresh();
        chart.repaint();

        // Undo is recorded last, and only when a case produced one and recordUndo is true. A
        // non-sheet chart whose parent is a PivotModel records on its own undo manager; any other
        // chart records at workbook level, both under the name CHART_FORMAT_UNDO[6].
        if (undo != null && recordUndo) {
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

    /**
     * 清除图表中各文本对象的索引
     */
    private static void deleteChartTextIndex(VChart chart, int index) {
        // Resets key 10 in a fixed sweep over the text-bearing parts: the legend group, each
        // legend entry, 131072 entries 0 to 4, title slots 0 to 9 of 786432, each 851968 index
        // from getTitleIndexes, the 393216 group, and finally the series and the selected series'
        // points.
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 458752, -1, -1, 10, true);
        deleteLegendTextIndex(chart);
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 131072, 0, -1, 10, true);
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 131072, 1, -1, 10, true);
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 131072, 2, -1, 10, true);
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 131072, 3, -1, 10, true);
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 131072, 4, -1, 10, true);
        // Slots 0 to 9 are the same title slots that setFontIndex and doAction map selections
        // onto.
        for (int i = 0; i < 10; i++) {
            deleteChartTitleIndex(chart, 786432, index, i);
        }
        int[] titleIndexes = ChartEditUtil.getTitleIndexes(chart.isheet, chart.chartIndex);
        if (titleIndexes != null) {
            int length = titleIndexes.length;
            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    deleteChartTitleIndex(chart, 851968, index, titleIndexes[i]);
                }
            }
        }
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 393216, -1, -1, 10, true);
        // index is passed on, but the points touched are those of the series named by
        // chart.getDataIndex().
        deleteSeriesTextIndex(chart, index);
    }

    /**
     * The attribute is reset first. A text editor object then has its current text written back
     * with -1, and a leaf element takes index (the new font attribute index) as its own.
     */
    private static void deleteChartTitleIndex(VChart chart, int type, int index, int titleIndex) {
        ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, type, titleIndex, -1, 10, true);
        // getDoorsObjectAt may return null, in which case only the reset above applies; objects of
        // other types also get only the reset.
        DoorsObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, type, titleIndex);
        if (obj != null) {
            if (obj.getDoorsObjectType() == 3670016) {
                ChartEditUtil.updateText(chart.isheet, chart.chartIndex, type, titleIndex,
                        ((TextEditor) obj).getTextString(), -1);
            } else if (obj.getDoorsObjectType() == 4325376) {
                ((TextLeafElement) obj).setAttrIndex(index, chart.isheet);
            }
        }
    }

    private static void deleteDataPointTextIndex(VChart chart, int pointIndex) {
        // Only rewrites the text of a TextEditor point label with -1 and does not reset the
        // point's key 10. deleteLabelTextIndex and the series path of setFontIndex reset it right
        // after calling this.
        DoorsObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, pointIndex);
        if (obj != null && obj.getDoorsObjectType() == 3670016) {
            ChartEditUtil.updateText(chart.isheet, chart.chartIndex, 327680, pointIndex,
                    ((TextEditor) obj).getTextString(), -1);
        }
    }

    private static void deleteLabelTextIndex(VChart chart, int index) {
        // Works on the series named by chart.getDataIndex(), (dataIndex >> 16) - 1, so 0x30000
        // gives series 2. For each point of that series the text is rewritten first and key 10
        // reset second.
        int[] pointIndexes = ChartEditUtil.getBarIndexesOfSeries(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (pointIndexes != null) {
            int length = pointIndexes.length;
            for (int i = 0; i < length; i++) {
                deleteDataPointTextIndex(chart, pointIndexes[i]);
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], -1, 10, true);
            }
        }
    }

    private static void deleteLabelVHIndex(VChart chart, boolean vertical) {
        // Applies -259 when vertical, else -258, under key 26 to every point of the selected
        // series. setFontIndex calls it after storing the same setting on the series.
        int[] pointIndexes = ChartEditUtil.getBarIndexesOfSeries(chart.isheet, chart.chartIndex, (chart.getDataIndex() >> 16) - 1);
        if (pointIndexes != null) {
            int length = pointIndexes.length;
            for (int i = 0; i < length; i++) {
                if (vertical) {
                    ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], 26, -259, true);
                } else {
                    ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, pointIndexes[i], 26, -258, true);
                }
            }
        }
    }

    private static void deleteLegendTextIndex(VChart chart) {
        // The keys come from getAxisTitleIndexes and are used as 524288 legend-entry indexes; a
        // null result leaves the entries untouched.
        int[] legendIndexes = ChartEditUtil.getAxisTitleIndexes(chart.isheet, chart.chartIndex);
        if (legendIndexes != null) {
            int length = legendIndexes.length;
            for (int i = 0; i < length; i++) {
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 524288, legendIndexes[i], -1, 10, true);
            }
        }
    }

    private static void deleteSeriesTextIndex(VChart chart, int index) {
        // Resets the selected series' point labels first, then key 10 on every series entry in
        // 655360, not only the selected one.
        deleteLabelTextIndex(chart, index);
        int[] seriesIndexes = ChartEditUtil.getSeriesIndexes(chart.isheet, chart.chartIndex);
        if (seriesIndexes != null) {
            int length = seriesIndexes.length;
            for (int i = 0; i < length; i++) {
                ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 655360, seriesIndexes[i], -1, 10, true);
            }
        }
    }

    public static void drawHandler(com.android.a.a.p g, final com.android.a.a.ae r) {
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(handlerColor3);
        // The outline goes first, so the white squares are painted over its corners and midpoints.
        // The value from getColor at entry is put back at the end.
        g.drawRect(r.a, r.b, r.c, r.d);
        g.setColor(com.android.a.a.g.WHITE);
        g.fillRect(r.a - 3, r.b - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(r.a - 3, r.b - 3, 6, 6);

        // Each square is 6 by 6, and fillRect starts it 3 before its centre. A zero r.c or r.d
        // drops the squares that would coincide with ones already drawn: with both non-zero all
        // eight appear, with r.c zero only the three in the left column, and with both zero just
        // one. For r.a 10, r.b 20, r.c 100, r.d 50 the corners start at (7,17), (107,17), (7,67),
        // (107,67) and the midpoints at (57,17), (57,67), (7,42), (107,42).
        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }


        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c / 2 - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c / 2 - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c / 2 - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c / 2 - 3, r.b - 3, 6, 6);
        }
        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);
        }

        g.setColor(oldColor);
    }

    public static void drawHandler2(com.android.a.a.p graphics, int x, int y, int w, int h) {
        com.android.a.a.g oldColor = graphics.getColor();
        // Fills the box with handlerColor5, then draws a full 0-to-360 arc over the same box with
        // handlerColor4, and puts back the value getColor returned at entry.
        graphics.setColor(handlerColor5);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(handlerColor4);

        graphics.drawArc(x, y, w, h, 0, 360);

        graphics.setColor(oldColor);
    }

    /**
     * 在图表左右两端中部绘制宽度钮
     */
    public static void drawHandler3(com.android.a.a.p g, final com.android.a.a.ae r) {

        // XOR mode against white: painting the same two squares a second time restores the pixels,
        // so a second call erases the handles. The squares are centred on the left and right edge
        // midpoints, r.a and r.a + r.c at r.b + r.d / 2.
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        g.fillRect(r.a + r.c - 3, r.b + r.d / 2 - 3, 6, 6);
        g.fillRect(r.a - 3, r.b + r.d / 2 - 3, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }


    /**
     * 在图表四周绘制八个XOR句柄
     */
    public static void drawHandler4(com.android.a.a.p g, final VChart chart) {
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        // Positions sit inside the view with a one-pixel inset, using integer halves. For w 200
        // and h 100 the x values are 1, 97 and 193 and the y values 1, 47 and 93; the centre is
        // skipped, leaving eight squares.
        int w = chart.getViewWidth();
        int h = chart.getViewHeight();
        int x;
        int y;

        x = 1;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = 1 + (w - 2) / 2 - 3;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = 1;
        g.fillRect(x, y, 6, 6);

        x = 1;
        y = 1 + (h - 2) / 2 - 3;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = 1 + (h - 2) / 2 - 3;
        g.fillRect(x, y, 6, 6);

        x = 1;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        x = 1 + (w - 2) / 2 - 3;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        x = w - 6 - 1;
        y = h - 6 - 1;
        g.fillRect(x, y, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }

    public static void drawHandler5(com.android.a.a.p g, int x, int y, int w, int h) {

        // XOR variant with only the four corner squares, centred on (x, y) through (x + w, y + h).
        // Unlike drawHandler6, it draws all four even when w or h is 0.
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);

        g.fillRect(x - 3, y - 3, 6, 6);
        g.fillRect(x + w - 3, y - 3, 6, 6);

        g.fillRect(x - 3, y + h - 3, 6, 6);
        g.fillRect(x + w - 3, y + h - 3, 6, 6);

        g.setColor(oldColor);
        g.setPaintMode();
    }


    /**
     * XOR句柄
     */
    public static void drawHandler6(com.android.a.a.p g, com.android.a.a.ae r) {
        g.setXORMode(com.android.a.a.g.WHITE);
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(com.android.a.a.g.BLACK);
        // The four corner squares of drawHandler in XOR, with the same rule: an r.c or r.d of 0
        // suppresses the squares on the far side.
        g.fillRect(r.a - 3, r.b - 3, 6, 6);

        if ((r.c != 0) && (r.d != 0)) {
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }

        g.setColor(oldColor);
        g.setPaintMode();
    }

    public static void drawHandler_1(com.android.a.a.p g, com.android.a.a.ae r) {
        // Like drawHandler without the four midpoint squares: the outline plus up to four white
        // corner squares, each with its own outline.
        com.android.a.a.g oldColor = g.getColor();
        g.setColor(handlerColor3);
        g.drawRect(r.a, r.b, r.c, r.d);
        g.setColor(com.android.a.a.g.WHITE);
        g.fillRect(r.a - 3, r.b - 3, 6, 6);
        g.setColor(handlerColor3);
        g.drawRect(r.a - 3, r.b - 3, 6, 6);

        if ((r.c != 0) && (r.d != 0)) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
        }
        if (r.c != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a + r.c - 3, r.b - 3, 6, 6);
        }
        if (r.d != 0) {
            g.setColor(com.android.a.a.g.WHITE);
            g.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            g.setColor(handlerColor3);
            g.drawRect(r.a - 3, r.b + r.d - 3, 6, 6);
        }

        g.setColor(oldColor);
    }

    public static void drawHandler_2(com.android.a.a.p graphics, com.android.a.a.ae r) {
        // Corner-only variant: the outline uses handlerColor3, and each corner square is filled
        // with handlerColor5 and circled by a 6-by-6 drawArc in handlerColor4.
        com.android.a.a.g oldColor = graphics.getColor();
        graphics.setColor(handlerColor3);
        graphics.drawRect(r.a, r.b, r.c, r.d);
        graphics.setColor(handlerColor5);
        graphics.fillRect(r.a - 3, r.b - 3, 6, 6);
        graphics.setColor(handlerColor4);

        graphics.drawArc(r.a - 3, r.b - 3, 6, 6, 0, 360);

        if ((r.c != 0) && (r.d != 0)) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a + r.c - 3, r.b + r.d - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a + r.c - 3, r.b + r.d - 3, 6, 6, 0, 360);
        }
        if (r.c != 0) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a + r.c - 3, r.b - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a + r.c - 3, r.b - 3, 6, 6, 0, 360);
        }
        if (r.d != 0) {
            graphics.setColor(handlerColor5);
            graphics.fillRect(r.a - 3, r.b + r.d - 3, 6, 6);
            graphics.setColor(handlerColor4);

            graphics.drawArc(r.a - 3, r.b + r.d - 3, 6, 6, 0, 360);
        }

        graphics.setColor(oldColor);
    }

    public static void drawChartHandler(com.android.a.a.p g, VChart vchart) {
        // Draws the handles with no extra offset.
        drawChartHandler(g, vchart, 0, 0);
    }

    /*
     * 绘制图表句柄
     */
    public static void drawChartHandler(com.android.a.a.p g, VChart vchart, int dx, int dy) {
        ShapeObject obj = (ShapeObject) vchart.getApplicatinChart().getSolidObject();
        // A read-only or hidden shape gets no handles; a chart without a solid object still gets
        // them.
        if (obj != null && (obj.isReadOnly() || !obj.isVisible())) {
            return;
        }
        int handlerWidth = selectDrawable.getIntrinsicWidth();
        int handlerHeight = selectDrawable.getIntrinsicHeight();
        // The eight handle points span the view size minus the scaled chart line width, and the
        // translate by half that width shifts them inward to match. With view width 300 and line
        // width 2, scaleSize is 298, half is 149 and the shift is 1.
        int lineWidth = (int) ChartUtils.scaleLineWidth(ChartUtils
                .getLineWidth(vchart.isheet, -1, vchart.getShareLineStyleIndex()), vchart
                .getWidthScale());

        int scaleSize = vchart.getViewWidth() - lineWidth;
        int scaleHeight = vchart.getViewHeight() - lineWidth;
        int scaleLine = lineWidth / 2;
        int half = scaleSize / 2;
        int centerY = scaleHeight / 2;

        // The saved shape is restored at the end, after the translate is undone, so the caller
        // gets its clip and origin back on return.
        com.android.a.a.ag saveShape = (com.android.a.a.ag) com.android.a.a.d_2.saveShape(g);
        g.translate(scaleLine, scaleLine);
        // The clip is widened by half a handle plus 2 pixels on every side; a 20-pixel handle
        // gives a margin of 12 and adds 24 to each extent.
        com.android.a.a.ae r = saveShape.getBounds();
        int halfWidth = handlerWidth / 2;
        int marginX = halfWidth + 2;
        r.a = r.a - marginX;
        int halfHeight = handlerHeight / 2;
        int marginY = halfHeight + 2;
        r.b = r.b - marginY;
        r.c += marginX * 2;
        r.d += marginY * 2;

        // A chart with no parent moves the clip start in by 10 on each axis, but only where the
        // moved value stays positive.
        if (vchart.getParent() == null) {
            if (r.b + 10 > 0) {
                r.b = r.b + 10;
            }
            if (r.a + 10 > 0) {
                r.a = r.a + 10;
            }
        }
        // With a host view and app type 1, and the clip start above 0 and below the chart height
        // minus the extent plus 10, the clip start moves down 10 and its extent shrinks by 10.
        if (vchart.isheet.getHostView() != null && MainApp.getInstance().getAppType() == 1
                && r.b > 0 && r.b < vchart.getHeight() - r.d + 10) {
            r.b += 10;
            r.d -= 10;
        }

        // When the shape exists, the saved clip's own start wins wherever the shape's float bounds
        // sit at 0 or the saved clip starts above 0. A saved clip that starts at or past the
        // handle span on an axis gets a zero extent on that axis.
        if (obj != null) {
            com.android.a.a.d.p.b obr = obj.getFloatBounds();
            com.android.a.a.ae sr = saveShape.getBounds();
            if (obr.a == 0.0F) {
                r.a = sr.a;
            }
            if (obr.b == 0.0F) {
                r.b = sr.b;
            }

            if (sr.a > 0) {
                r.a = sr.a;
            }
            if (sr.b > 0) {
                r.b = sr.b;
            }
            if (sr.a >= scaleSize) {
                r.c = 0;
            }
            if (sr.b >= scaleHeight) {
                r.d = 0;
            }
        }

        com.android.a.a.d_2.clipRect(g, r.a, r.b, r.c, r.d);

        // The eight handle points run clockwise from the top-left corner: top middle, top-right,
        // right middle, bottom-right, bottom middle, bottom-left, left middle.
        com.android.a.a.ac[] p = {
                new com.android.a.a.ac(0, 0), new com.android.a.a.ac(half, 0), new com.android.a.a.ac(scaleSize, 0),
                new com.android.a.a.ac(scaleSize, centerY), new com.android.a.a.ac(scaleSize, scaleHeight),
                new com.android.a.a.ac(half, scaleHeight), new com.android.a.a.ac(0, scaleHeight),
                new com.android.a.a.ac(0, centerY)
        };

        // The drawable paints onto an Android Canvas, so handles appear only when the graphics is
        // a FontGraphics; other graphics still get the clip and translate with nothing drawn. dx
        // and dy shift each handle's bounds.
        if (g instanceof FontGraphics) {
            Canvas canvas = ((FontGraphics) g).getCanvas();
            for (int i = 0; i < p.length; i++) {
                selectDrawable.setBounds(p[i].x - halfWidth + dx, p[i].y - halfHeight + dy,
                        p[i].x + halfWidth + dx, p[i].y + halfHeight + dy);
                selectDrawable.draw(canvas);
            }
        }

        int trans = -scaleLine;
        g.translate(trans, trans);

        com.android.a.a.d_2.restoreShape(g, saveShape);
    }

    public static void drawLegendItemSymbol(com.android.a.a.p g, int x, int y,
                                            int row1, int col1, int lineIndex, int keyIndex, int seq,
                                            VChart chart, boolean isSelect, int areatype,
                                            int col, int row, int seriesRow, int seriesCol,
                                            int position, boolean reversePic, int symX, int symY,
                                            int symW, int symH, float widthScale,
                                            float heightScale, boolean isSelectedSymbol) {
        // g2 exists only for the scale calls in the outline step at the end.
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        // flag1, the -155 value of keyIndex under 268435487, later picks the final step: 1 adds
        // nothing, below 1 adds a label-style symbol, above 1 adds the stored stroke.
        int flag1 = AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, keyIndex, -155);
        int type = chart.getChartType();
        int subType = chart.getChartSubType();
        // lineIndex -1 means no stored fill, so the fill is picked from areatype. Any other value
        // lets fillRectWithAttr draw from the stored attributes.
        if (lineIndex == -1) {
            com.android.a.a.aa attr;
            if (areatype == 1) {
                attr = ColorHelper.toGrayscale(ChartUtils.getSeriesColor(seq, col, row, seriesRow, seriesCol));
            } else if (areatype == 2) {
                attr = com.android.a.a.g.BACKGROUND;
            } else {
                // Pattern fills cycle every 19 series. With reversePic false, seq % 19 of 0 is
                // transparent, 1 is the background, and other values index
                // FormulaConstants.inverseIndex. With reversePic true, 0 is the background, 18 is
                // transparent, and other values index forwardIndex. So seq 20 gives the background
                // unreversed and forwardIndex[1] reversed.
                if (areatype == CellTextUtil.defaultIndex) {
                    if (reversePic) {
                        if (seq % 19 != 0) {
                            if (seq % 19 == 18) {
                                attr = com.android.a.a.g.TRANSPARENT;
                            } else {
                                attr = TexturePatterns.getPatternPaint(FormulaConstants.forwardIndex[(seq % 19)], com.android.a.a.g.FOREGROUND, com.android.a.a.g.BACKGROUND);
                            }
                        } else {
                            attr = com.android.a.a.g.BACKGROUND;
                        }
                    } else {
                        if (seq % 19 != 0) {
                            if (seq % 19 != 1) {
                                attr = TexturePatterns.getPatternPaint(FormulaConstants.inverseIndex[(seq % 19)], com.android.a.a.g.FOREGROUND, com.android.a.a.g.BACKGROUND);
                            } else {
                                attr = com.android.a.a.g.BACKGROUND;
                            }
                        } else {
                            attr = com.android.a.a.g.TRANSPARENT;
                        }
                    }
                } else {
                    // Type 9 takes the series colour for seq 0 and col 0, so every symbol of that
                    // type starts from the same base; other types use seq and col.
                    if (type == 9) {
                        attr = PieLabelUtil.createStylePaint(position, ChartUtils.getSeriesColor(0, 0, row, seriesRow, seriesCol),
                                new com.android.a.a.ae((int) (symX * widthScale), (int) (symY * heightScale), (int) (symW * widthScale), (int) (symH * heightScale)), reversePic, type == 1);
                    } else {
                        attr = PieLabelUtil.createStylePaint(position, ChartUtils.getSeriesColor(seq, col, row, seriesRow, seriesCol),
                                new com.android.a.a.ae((int) (symX * widthScale), (int) (symY * heightScale), (int) (symW * widthScale), (int) (symH * heightScale)), reversePic, type == 1);
                    }
                }
            }
            // Type 13 ends here. Subtypes 0 and 2 get a plain fillRect and other subtypes a scaled
            // symbol; neither reaches the flag1 step below.
            if (type == 13) {
                if ((subType == 0) || (subType == 2)) {

                    ChartUtils.fillRect(seq, g, symX * widthScale, symY * heightScale, symW * widthScale, // choice: same fill call as DataLabelBase:592
                            symH * heightScale, -1, attr, areatype);
                } else {

                    ChartUtils.drawSymbolScaled(true, g, symX * widthScale, symY * heightScale, symW * widthScale,
                            symH * heightScale, isSelect, widthScale, areatype,
                            attr, 1.0F, PieLabelUtil.getLabelOffset(position));
                }
                return;
            }
            ChartUtils.fillRect(seq, g, symX * widthScale, symY * heightScale, symW * widthScale, // choice: same fill call as DataLabelBase:592
                    symH * heightScale, -1, attr, areatype);
        } else {
            ChartUtils.fillRectWithAttr(chart.isheet, seq, lineIndex, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, -1, isSelect, areatype, reversePic, false, isSelectedSymbol, col, row, seriesRow, seriesCol, null);
        }

        // A flag1 of 1 adds nothing more. Below 1, when row and seriesCol are both negative, the
        // symbol is drawn with a null fill. Otherwise a position of 0 or less, or a null label
        // fill, ends the method.
        if (flag1 <= 1) {
            if (flag1 != 1) {
                com.android.a.a.g fill;
                if (row < 0 && seriesCol < 0) {
                    fill = null;
                } else {
                    if (position <= 0) {
                        return;
                    }
                    fill = PieLabelUtil.createLabelFill(position, type == 9 ? ChartUtils.getSeriesColor(0, 0, row, seriesRow, seriesCol) : ChartUtils.getSeriesColor(seq, col, row, seriesRow, seriesCol), reversePic);
                    if (fill == null) {
                        return;
                    }
                }

                ChartUtils.drawSymbolScaled(true, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, isSelect, widthScale, areatype, fill, PieLabelUtil.getLabelScale(position), PieLabelUtil.getLabelOffset(position));
            }
        } else if ((row < 0 && seriesCol < 0) || AttrHelper.getIntAttrDSecond(chart.isheet, 268435487, keyIndex, -155) != 0) {
            // Above 1, the stored stroke of keyIndex is drawn over the symbol.
            boolean mustScaleSheetSymbol = ChartUtils.isLineScaled(chart.isheet, // choice: the written (sheet, line, scaling) scaled-line test
                    keyIndex, false);
            if (mustScaleSheetSymbol) {
                g2.scale(1.0, 1.0);
                heightScale *= 1.0F;
                widthScale *= 1.0F;
            }
            ChartUtils.strokeRectWithAttr(true, chart.isheet, -1, keyIndex, g, symX * widthScale, symY * heightScale, symW * widthScale, symH * heightScale, -1.0F, -1, null, -1, isSelect, areatype, widthScale);
            if (mustScaleSheetSymbol) {
                g2.scale(1.0, 1.0);
            }
        }
    }

    public static void drawLegendItemSymbol(com.android.a.a.p g, VChart vChart, int x, int y, int width, int height,
                                            int lseries, boolean bar, boolean lisseries, boolean shadow,
                                            int solid, int marker, int ncsa, int colour, int gradient,
                                            int pattern, int x1, int y1, int x2, int y2,
                                            float scaleX, float scaleY) {
        // Resolves the fill, line and marker records for one legend key, then draws it directly
        // (bar points, type 8, line-like types 2, 4 and 7) or through the long form. t and s come
        // from the series' 16243 value, falling back to the chart type and subtype when it is -1;
        // a value of (4 << 16) + 2 gives t 4 and s 2.
        int chartType = vChart.getChartType();
        int chartSubType = vChart.getChartSubType();
        int tp = AttrHelper.getIntAttrG(vChart.isheet, vChart.chartIndex, 655360, lseries, 16243);
        int t = tp == -1 ? chartType : tp >> 16;
        int s = tp == -1 ? chartSubType : tp & 65535;
        int temp;
        // A bar key with a point in its high half draws a horizontal line through the key's middle
        // and returns. The line is the default row when the point's master record has -155 below
        // 1, otherwise that record's stored line.
        if (bar && (lseries >> 16) > 0) {
            int seriesIndex = (lseries >> 16) - 1;
            int masterInfoID = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 851968,
                    (seriesIndex << 16) + (lseries & 65535), 76);
            temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, masterInfoID, -155);
            if (temp < 1) {
                y = y + height / 2;
                ChartUtils.drawSymbolRow(seriesIndex, g, x, y, x + width - 1, y, solid, marker, ncsa, colour, gradient, pattern, scaleX, t, true);
            } else {
                float rate = 1, width_rate = scaleX;
                com.android.a.a.q g2 = (com.android.a.a.q) g;
                boolean setGraphicsScale_ = false;
                // With a shadow and a dpiScaleX other than 1, the graphics is scaled by 1 / (72 /
                // screenDpi[0]) and the coordinates by the same rate; isLineScaled then has the
                // final say. scale(rate, rate) after drawing undoes the first scale, so the two
                // calls must stay paired.
                if (shadow && ScreenInfo.dpiScaleX != 1) {
                    rate = 72.0F / ContentTypeUtil.screenDpi[0];
                    setGraphicsScale_ = true;
                }
                setGraphicsScale_ = ChartUtils.isLineScaled(vChart.isheet, masterInfoID, setGraphicsScale_);
                if (setGraphicsScale_) {
                    double factor = 1.0F / rate;
                    g2.scale(factor, factor);
                    width_rate = scaleX * rate;
                    scaleY = scaleY * rate;
                }
                // y2 / 2 is integer division before scaling: y1 10 and y2 7 give (10 + 3) *
                // scaleY.
                int lineY = (int) ((y1 + y2 / 2) * scaleY);
                ChartUtils.drawLineWithAttr(true, vChart.isheet, -2, masterInfoID,
                        g, (int) (x1 * width_rate), lineY, (int) ((x1 + x2 - 1) * width_rate),
                        lineY, -1.0F, -1, null, -1,
                        shadow, solid, -1, -1, -1, -1, width_rate);

                if (setGraphicsScale_) {
                    g2.scale(rate, rate);
                }
            }
            return;
        }
        // Series-level defaults. ncsa_index (key 66) and p_idx (key 72) select the fill and line
        // records, and gg (key 30) the marker record. temp is the fill record's -210, and ret is
        // the line record's -155, with -1 promoted to 1 for type 4 subtype 0.
        int ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 66);
        int p_idx = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 72);
        int gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                vChart.chartIndex, 655360, lseries, 30);
        temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                ncsa_index, -210);
        int ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                p_idx, -155);
        if (ret == -1 && t == 4 && s == 0) {
            ret = 1;
        }
        // In a single-level chart, types 3 and 6, or a one-series legend that lists points
        // (lisseries), read point overrides at (ids[0] << 16) + lseries. An override of -1 keeps
        // the series value, and lseries may be replaced by ids[0].
        if (AttrHelper.countLevels(vChart.isheet, vChart.chartIndex) == 1) {
            int[] ids = ChartEditUtil.getSeriesIndexes(vChart.isheet, vChart.chartIndex, 0); // choice: the series (655360 keys) of level 0, as VChartArea:2345 and 4924 ask them
            if (t == 3 || t == 6 || (ids != null && ids.length == 1 && lisseries)) {
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ids[0], 66);
                int _ret1 = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ids[0], 72);
                ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + lseries, 68);
                ncsa_index = ncsa_index == -1 ? _ret : ncsa_index;
                p_idx = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        327680, (ids[0] << 16) + lseries, 74);
                p_idx = p_idx == -1 ? _ret1 : p_idx;
                temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                        ncsa_index, -210);
                ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                        p_idx, -155);
                if (ret == -1 && t == 4 && s == 0) {
                    ret = 1;
                }
                gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, ids[0], 30);
                int g_ = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, (ids[0] << 16) + lseries, 30);
                gg = g_ != -1 ? g_ : gg;
                if (t != 6 && !ChartEditUtil.checkChartFlag(vChart.isheet, vChart.chartIndex, true, t)) {
                    lseries = ids[0];
                }
            }
            // For non-bar types other than 3 and 6, the series is lseries >> 16 and the point is
            // lseries itself. A point's own 327680 value replaces the series value when it is not
            // -1.
            if (!bar && t != 3 && t != 6) {
                int seriesNo = lseries >> 16;
                ncsa_index = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 66);
                p_idx = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 72);
                int _ret = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 327680, lseries, 68);
                ncsa_index = _ret == -1 ? ncsa_index : _ret;
                int _ret1 = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 327680, lseries, 74);
                p_idx = _ret1 == -1 ? p_idx : _ret1;
                temp = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435479,
                        ncsa_index, -210);
                ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487,
                        p_idx, -155);
                if (ret == -1 && t == 4 && s == 0) {
                    ret = 1;
                }
                gg = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 655360, seriesNo, 30);
                int g_ = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, lseries, 30);
                gg = g_ != -1 ? g_ : gg;
            }
        } else {
            // With several levels, types 3 and 6 take their overrides from point 0 of series
            // lseries and then reset lseries to 0.
            if (t == 3 || t == 6) {
                int pointIndex = (lseries << 16) + 0;
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, pointIndex, 68);
                ncsa_index = _ret == -1 ? ncsa_index : _ret;
                int _ret1 = AttrHelper.getIntAttrDThird(vChart.isheet,
                        vChart.chartIndex, 327680, pointIndex, 74);
                p_idx = _ret1 != -1 ? _ret1 : p_idx;
                lseries = 0;
            }
        }
        // ind is the series number for non-bar types other than 3 and 6, and the raw key
        // otherwise. Type 2 with subtype 6 is drawn as type 0.
        int ind = !bar && t != 3 && t != 6 ? lseries >> 16 : lseries;
        int drawType = t == 2 && s == 6 ? 0 : t;
        boolean symbolFlag;
        boolean cantdraw;
        if (drawType != 2 && drawType != 4 && drawType != 7) {
            // Type 8 draws an arc from 0.0 to 360.0 and returns. Only below-1 and above-1 branches
            // exist, so a fill value of exactly 1 draws no fill and a line value of 1 draws no
            // outline.
            if (drawType == 8) {
                com.android.a.a.d.b arc = new com.android.a.a.d.b.a(x, y, width, height, 0.0, 360.0, 1);
                if (temp < 1) {
                    ChartUtils.fillShape(ind, g, arc, solid, marker, ncsa, colour, gradient, pattern, shadow);
                } else if (temp > 1) {
                    ChartUtils.fillShapeWithAttr(vChart.isheet, ind, ncsa_index, g, arc, null, null, -1,
                            shadow, solid, marker, ncsa, colour, gradient);
                }
                if (ret < 1) {
                    if (ncsa < 0 && gradient < 0) {
                        ChartUtils.drawDefaultOutline(g, arc, scaleX, solid);
                    } else if (gradient >= 0) {
                        ChartUtils.drawSweepLabel(g, arc, scaleX, solid, pattern,
                                PieLabelUtil.labelIndex(pattern, ChartUtils.getDrawIndex(ind, marker, ncsa, colour, gradient)),
                                PieLabelUtil.labelColor(pattern), PieLabelUtil.labelStyle(pattern)); // choice: the series position that picks the pattern colour is getDrawIndex (same colour attributes)
                    }
                } else if (ret > 1) {
                    ChartUtils.strokeShapeWithAttr(vChart.isheet, p_idx, g, arc, shadow, solid, scaleX);
                }
                return;
            }
            symbolFlag = ChartEditUtil.isValidChartType(t, s); // choice: symbolFlag reaches fillRectWithAttr's validType slot (via drawLegendItemSymbol reversePic), where DataLabelBase:1364 passes isValidChartType(type, subType)
            cantdraw = t == 10 || t == 11;
        } else {
            // Line-like types 2, 4 and 7 draw a line segment and a marker here and return. The
            // exception is type 7 subtype 2, which goes to the long form with both flags false.
            if (t != 7 || s != 2) {
                int lineSolid = solid;
                // te_data is key 58 when the series' -180 is 1, else 59. qualityCurve holds when
                // bit 0 of its -124 value is set and t is 2 or 4, or whenever t is 7, because &&
                // binds tighter than ||.
                int te_data = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                        655360, ind, -180) != 1 ? 59 : 58;
                int ln = AttrHelper.getIntAttrAlt(vChart.isheet, vChart.chartIndex,
                        196608, te_data, -124);
                boolean qualityCurve = (AttrHelper.testBit(ln, 0) ? true : false) && (t == 2 || t == 4) ||
                        t == 7;
                int _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435490,
                        gg, -163);
                // With a default solid, lineSolid becomes 2 unless the marker record's -163 is 1
                // or the pattern type is 2. An absent marker record (gg -1) counts as 1 for the
                // listed type and subtype pairs, and that forced 1 also suppresses the marker
                // below.
                if (solid == CellTextUtil.defaultIndex) {
                    int patternType = p_idx == -1 && t == 4 && s == 0 ? 1 : ret;
                    if (gg == -1 && ((t == 4 && (s == 2 || s == 4))
                            || (t == 2 && (s == 0 || s == 1 || s == 2)) || (t == 7 && s == 0))) {
                        _ret = 1;
                    }
                    if (_ret != 1 && patternType != 2) {
                        lineSolid = 2;
                    }
                }
                // A line value of exactly 1 draws no line. Below 1 the default line is drawn,
                // except for type 4 subtype 0; above 1 the stored line is drawn. Both need
                // qualityCurve.
                if (ret < 1 && !(t == 4 && s == 0) && qualityCurve) {
                    int rowY = y + height / 2;
                    ChartUtils.drawLine(ind, g, x, rowY, x + width - 1, rowY,
                            lineSolid, marker, ncsa, colour, gradient, pattern, scaleX, t);
                } else if (ret > 1 && qualityCurve) {
                    com.android.a.a.q g2 = (com.android.a.a.q) g;
                    boolean setGraphicsScale_ = false;
                    float rate = 1, height_rate = scaleX;
                    if (shadow && ScreenInfo.dpiScaleX != 1) {
                        rate = 72.0F / ContentTypeUtil.screenDpi[0];
                        setGraphicsScale_ = true;
                    }
                    setGraphicsScale_ = ChartUtils.isLineScaled(vChart.isheet, p_idx, setGraphicsScale_);
                    if (setGraphicsScale_) {
                        double factor = 1.0F / rate;
                        g2.scale(factor, factor);
                        height_rate = scaleX * rate;
                        scaleY = scaleY * rate;
                    }
                    int lineY = (int) ((y1 + y2 / 2) * scaleY);
                    ChartUtils.drawLineWithAttr(true, vChart.isheet, ind, p_idx,
                            g, (int) (x1 * height_rate), lineY, (int) ((x1 + x2 - 1) * height_rate),
                            lineY, -1.0F, -1, null, -1,
                            shadow, lineSolid, marker, ncsa, colour, gradient, height_rate);

                    if (setGraphicsScale_) {
                        g2.scale(rate, rate);
                    }
                }
                // Below 1, a default marker is drawn only for the listed type and subtype pairs or
                // for chart type 9; above 1, the stored marker of gg is drawn. Both are centred on
                // the key, with the marker style from the line record's -153, defaulting to 2. A
                // value of exactly 1 draws no marker.
                if (_ret < 1 && ((t == 2 && (s == 3 || s == 4 || s == 5)) ||
                        (t == 4 && (s == 0 || s == 1 || s == 3)) || (t == 7 && s == 1) ||
                        chartType == 9)) {
                    _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, p_idx, -153);
                    _ret = _ret == -1 ? 2 : _ret;
                    int cx = x + (width / 2);
                    int cy = y + (height / 2);
                    ChartUtils.drawMarker(ind, g, cx, cy, _ret,
                            scaleX, solid, marker, ncsa, colour, gradient,
                            pattern, bar);
                } else if (_ret > 1) {
                    _ret = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435487, p_idx, -153);
                    if (_ret == -1) {
                        _ret = 2;
                    }
                    int cx = x + (width / 2);
                    int cy = y + (height / 2);
                    ChartUtils.drawMarkerWithAttr(vChart.isheet, ind, gg, g, cx, cy, bar,
                            _ret, scaleX, solid, marker, ncsa, colour, gradient, pattern);
                }
                return;
            }
            symbolFlag = false;
            cantdraw = false;
        }
        // Arguments map into the long form as follows: width and height become row1 and col1,
        // ncsa_index lineIndex, p_idx keyIndex, and ind seq. Then shadow becomes isSelect, solid
        // areatype, marker col, ncsa row, colour seriesRow, gradient seriesCol and pattern
        // position. Finally x1 to y2 form the sym box, scaleX and scaleY the scales, and cantdraw
        // isSelectedSymbol.
        drawLegendItemSymbol(g, x, y, width, height, ncsa_index, p_idx, ind, vChart, shadow, solid, marker, ncsa,
                colour, gradient, pattern, symbolFlag, x1, y1, x2, y2, scaleX, scaleY, cantdraw);
    }

    public static void drawRubberBand(VChart vChart, com.android.a.a.ac start, com.android.a.a.ac end) {
    }

    public static void drawRubberLines(com.android.a.a.p g, VChart vChart, int x1, int y1,
                                       int x2, int y2) {
        // Draws one dashed XOR line, so drawing it again with the same points erases it. The x
        // values are clamped into [3, viewWidth - 3] and the y values raised to at least 3, while
        // the upper y clamp applies to copies. With view width 200, an x1 of 199 becomes 197.
        com.android.a.a.q g2 = (com.android.a.a.q) g;
        g2.setStroke(app.shape.edit.OverlayPainter.dashStroke); // choice: the shared public 1-pixel dashed overlay stroke; ChartUtils holds no stroke of its own for it
        g2.setXORMode(com.android.a.a.g.XOR_COLOR);
        double exttemp = 3;
        if (x1 < exttemp) {
            x1 = (int) exttemp;
        }
        if (x1 > vChart.getViewWidth() - exttemp) {
            x1 = (int) (vChart.getViewWidth() - exttemp);
        }
        if (x2 < exttemp) {
            x2 = (int) exttemp;
        }
        if (x2 > vChart.getViewWidth() - exttemp) {
            x2 = (int) (vChart.getViewWidth() - exttemp);
        }
        if (y1 < 3) {
            y1 = (int) exttemp;
        }
        if (y2 < 3) {
            y2 = (int) exttemp;
        }
        int tempY1 = y1;
        int tempY2 = y2;
        if (tempY1 > vChart.getViewHeight() - exttemp) {
            tempY1 = (int) (vChart.getViewHeight() - exttemp);
        }
        if (tempY2 > vChart.getViewHeight() - exttemp) {
            tempY2 = (int) (vChart.getViewHeight() - exttemp);
        }
        g2.drawLine(x1, tempY1, x2, tempY2);
        g2.setPaintMode();
    }

    /**
     * 获取当前的可视化图表引用
     **/
    public static VChart getActiveVChart() {
        return getActiveVChart(false);
    }

    /**
     * 获取当前的可视化图表引用
     **/
    public static VChart getActiveVChart(boolean isNER) {
        return getActiveVChart(isNER, false);
    }

    public static VChart getActiveVChart(boolean isNER, boolean isClick) {
        // The flags go straight to emo.commonkit.ChartUtils.findActiveChart; the shorter overloads
        // pass false for each flag they omit.
        return (VChart) emo.commonkit.ChartUtils.findActiveChart(isNER, isClick);
    }

    // 高16位与低16位各减1
    public static int getDoorsDataIndex(int uiIndex) {
        // Both halves drop by one: 0x00020003 (131075) becomes 0x00010002 (65538). A low half of 0
        // borrows from the high half, so 0x00020000 gives 0x0000FFFF.
        return (((uiIndex >> 16) - 1) << 16) + ((uiIndex & 0xFFFF) - 1);
    }

    private static SimpleAttributeSet getFontSet(int index, AttributeTable table) {
        // An absent shorts entry gives an empty set; otherwise the set wraps a clone, so edits to
        // the set leave the table's own array alone.
        short[] fontSet = table.getShorts(268435470, index);
        SimpleAttributeSet font = null;
        if (fontSet == null) {
            font = new SimpleAttributeSet();
        } else {
            font = new SimpleAttributeSet(fontSet.clone());
        }
        return font;
    }

    public static String getFormatValueForBar(VChart vChart) {
        // Formats, as text, the value shown for the selected label. A trend-line label (32) uses
        // the sample value of the current trend line; series and point labels use percentages,
        // category labels or Y values. Only the series and point paths refresh numberCategory and
        // numberFormat.
        int level = vChart.getDataIndex();
        double v = 0;
        String format = null;
        int index = -1, category = 0;
        CellFormatInfo ffo = null;
        if (vChart.getSelectItem() == 32) {
            ArrayList<VTrendLine> list = vChart.getChartArea().getTrendList();
            if (list != null) {
                // The list is searched from its end and the first current trend line wins. Without
                // one, index stays -1 and the value 0 is rendered with category 0 and no format.
                for (int i = vChart.getChartArea().getTrendList().size() - 1; i >= 0; i--) {
                    VTrendLine trendline = list.get(i);
                    if (trendline.isCurrentTrendLine()) {
                        v = trendline.getSampleValue();
                        index = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex,
                                851968, trendline.getTrendLineIndex(), 25);
                        break;
                    }
                }
            }

            if (index == -1) {
                ffo = FormatterFactory.renderNumber(category, v, format, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            }
            category = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, index, -260);
            format = AttrHelper.getTextAttrF(vChart.isheet, 268435485, index, 124);
            ffo = FormatterFactory.renderNumber(category, v, format, FormatterFactory.getDefaultFont(),
                    CharStyle.DEFAULT, 5000, false);
            return ffo.getName();
        } else {
            // level packs a 1-based series in its high half and a point in its low half, with 0
            // meaning the series itself. So 0x20003 gives id 1 and objIndex (1 << 16) + 2 = 65538,
            // while 0x20000 sets isCat with objIndex 1.
            int id = (level >> 16) - 1;
            int default_v = AttrHelper.getAttrOrDefault(vChart.isheet, vChart.chartIndex, id);
            int type = default_v >> 16;
            int subType = default_v & 0xFFFF;
            int pointIndex = level & 0xFFFF;
            boolean isCat = pointIndex == 0;
            int objIndex = isCat ? id : (id << 16) + (pointIndex - 1);
            int compute = getLabelInfoFlag(vChart.isheet, vChart.chartIndex, type, objIndex, isCat);
            // Bit 7 (128) of the label flags marks labels that differ across points, and then no
            // single value can be shown, so the method returns null.
            if ((compute >> 7 & 0x01) == 1) {
                return null;
            }
            // A label counts as showing values when its flags are 0 or have any of bits 0, 2, 3 or
            // 4.
            boolean isVisible = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                    || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
            if (isCat) {
                boolean isnext = type == 3 || type == 6;
                // Types 3 and 6 with bit 3 set and bit 8 clear show a percentage.
                if (isnext && (compute >> 3 & 1) == 1 && ((compute >> 8) & 1) != 1) {
                    v = vChart.getChartArea().getPercentage(level, 0);
                } else {
                    // When no value part is shown and categories are numeric, the first category
                    // label is parsed instead of the first Y value.
                    if (!isVisible && !vChart.isCategoryString()) {
                        v = 0;
                        String fValue[][] = vChart.getCategoryLabels();
                        if (fValue != null) {
                            if (fValue[0][0].length() != 0) {
                                v = Double.valueOf(fValue[0][0]).doubleValue();
                            }
                        }
                    } else {
                        double[] value = vChart.getYValues(id);
                        if (value != null && value.length > 0) {
                            v = value[0];
                        } else {
                            v = 0;
                        }
                    }
                }

                // The statics are cleared, then filled by priority: first the label's own
                // number-format record (key 25); then, for types 3 and 6 with bit 3, category 6
                // with "0%"; then the source cell's format. If none applies they stay 0 and null.
                numberCategory = 0;
                numberFormat = null;
                int _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360, objIndex, 25);
                boolean td_msa = AttrHelper.getIntAttrDThird(
                        vChart.isheet, vChart.chartIndex, 655360, objIndex, -180) == 1;
                boolean isTD = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                        || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
                TextStyle cells = ChartDataUtil.getCell(vChart.isheet, vChart.chartIndex, isTD,
                        td_msa, objIndex, true);
                if (_ret != -1) {
                    numberCategory = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, _ret, -260);
                    numberFormat = AttrHelper.getTextAttrF(vChart.isheet, 268435485, _ret, 124);
                } else if ((type == 3 || type == 6) && AttrHelper.testBit(compute, 3)) {
                    numberCategory = 6;
                    numberFormat = "0%";
                } else if (cells != null) {
                    numberCategory = cells.frameType;
                    numberFormat = cells.frameText;
                }
                category = numberCategory;
                ffo = FormatterFactory.renderNumber(category, v, numberFormat, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            } else {
                // Points use the 0-based i. On type 3 subtype 2 or 5, an index exactly one past
                // the Y values takes getOtherValues(level).
                int i = pointIndex - 1;
                String fValue[][] = vChart.getCategoryLabels();
                boolean isRate = type == 3 || type == 6;
                if ((isRate && (compute >> 3 & 1) == 1)) {
                    v = vChart.getChartArea().getPercentage(level, i);
                } else {
                    if (!isVisible && !vChart.isCategoryString() && fValue != null && i < fValue[0].length
                            && fValue[0][0].length() != 0) {
                        v = 0;
                        // A point label that fails to parse leaves v at 0.
                        try {
                            v = Double.valueOf(fValue[0][i]);
                        } catch (NumberFormatException ignored) {
                        }
                    } else {
                        double[] d = vChart.getYValues(id);
                        v = 0;
                        if (d != null && d.length > 0) {
                            if (i < d.length) {
                                v = d[i];
                            } else if (i == d.length && type == 3 && ((subType == 2) || (subType == 5))) {
                                v = vChart.getChartArea().getOtherValues(level);
                            }
                        }
                    }
                }
                numberCategory = 0;
                numberFormat = null;
                // Point hiding and the point's format record fall back to the series, where
                // Integer.MAX_VALUE from a point lookup means the point has no value. A hidden
                // point does not inherit the series format, and both -1 and Integer.MAX_VALUE then
                // count as no format.
                int g30Flag = AttrHelper.getIntAttrAltFlag(
                        vChart.isheet, vChart.chartIndex, 327680, objIndex, -177, false);
                boolean isG30 = (g30Flag == Integer.MAX_VALUE
                        ? AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360, objIndex >> 16, -175)
                        : g30Flag) == 1;
                int _ret = AttrHelper.getIntAttrAltFlag(vChart.isheet, vChart.chartIndex, 327680,
                        objIndex, 25, false);
                if (_ret == Integer.MAX_VALUE && !isG30) {
                    _ret = AttrHelper.getIntAttrDThird(vChart.isheet, vChart.chartIndex, 655360,
                            objIndex >> 16, 25);
                }

                boolean isTD = compute == 0 || (compute & 1) == 1 || (compute >> 2 & 1) == 1
                        || (compute >> 3 & 1) == 1 || (compute >> 4 & 1) == 1;
                TextStyle cells = ChartDataUtil.getCell(vChart.isheet, vChart.chartIndex, isTD, true,
                        objIndex, false);
                if (_ret != -1 && _ret != Integer.MAX_VALUE) {
                    numberCategory = AttrHelper.getIntAttrDSecond(vChart.isheet, 268435485, _ret, -260);
                    numberFormat = AttrHelper.getTextAttrF(vChart.isheet, 268435485, _ret, 124);
                } else if ((type == 3 || type == 6) && AttrHelper.testBit(compute, 3)) {
                    numberCategory = 6;
                    numberFormat = "0%";
                } else if (cells != null) {
                    numberCategory = cells.frameType;
                    numberFormat = cells.frameText;
                }
                category = numberCategory;
                ffo = FormatterFactory.renderNumber(category, v, numberFormat, FormatterFactory.getDefaultFont(),
                        CharStyle.DEFAULT, 5000, false);
                return ffo.getName();
            }
        }
    }

	/**
	 * Returns the label type flags; 128 marks labels that differ between
	 * points, 256 marks hidden labels.
	 */
	public static int getLabelInfoFlag(DoorsRecord chart, int id,
			int labelType, int pointIdx, boolean labelByCategory) {
		boolean isHide = false;
		// Category path: pointIdx is the series number here, as getFormatValueForBar passes it for
		// series labels. The series' label type falls back to the chart's 196608 value when the
		// series has none (Integer.MAX_VALUE).
		if (labelByCategory) {
			int labelIndex = AttrHelper.getAttrValue(chart, id, 655360, pointIdx, 25);
			isHide = AttrHelper.getAttrValue(chart, id, 655360, pointIdx, -175) == 1;

			int labelType0 = AttrHelper.getIntAttrEx(chart, id, 655360, pointIdx, 31,
					-134, false);
			if (labelType0 == Integer.MAX_VALUE) {
				labelType0 = AttrHelper.getIntAttrAlt(chart, id, 196608, 31, -134);
			}
			// labelByPoint, passed on to getCell, is true for type 0 or when any of bits 0, 2, 3
			// or 4 is set. A set percent bit 3 also cancels the series' hidden flag.
			boolean labelByPoint = labelType0 == 0;
			if (labelType0 != 0) {
				if (((labelType0 & 1) == 1) || (labelType0 >> 2 & 1) == 1
						|| (labelType0 >> 3 & 1) == 1 || (labelType0 >> 4 & 1) == 1) {
					labelByPoint = true;
				}
			}

			boolean isPercent = (labelType0 >> 3 & 1) == 1;
			if (isPercent) {
				isHide = false;
			}
			boolean patternChart = AttrHelper.getAttrValue(chart, id, 655360, pointIdx,
					-180) == 1;

			TextStyle style = ChartDataUtil.getCell(chart, id, labelByPoint,
					patternChart, pointIdx, true);
			// data0 and frameType0 are the series' effective number format, chosen with the same
			// priority as in getFormatValueForBar; each point is compared against them.
			String data0 = null;
			int frameType0 = 0;
			if (labelIndex != -1) {
				frameType0 = AttrHelper.getIntAttrDSecond(chart, 268435485, labelIndex, -260);
				data0 = AttrHelper.getTextAttrF(chart, 268435485, labelIndex, 124);
			} else if (((labelType == 3) || (labelType == 6))
					&& (AttrHelper.testBit(labelType0, 3))) {
				data0 = "0%";
				frameType0 = 6;
			} else if (style != null) {
				frameType0 = style.frameType;
				data0 = style.frameText;
			}

			boolean isLabelDiff = false;
			int[] pointIdxs = ChartEditUtil
					.getBarIndexesOfSeries(chart, id, pointIdx);
			if (pointIdxs != null) {
				int totalLabelType = labelType0;
				// Each point's own label type, unless absent (Integer.MAX_VALUE or -1), is merged
				// into totalLabelType, and a point without bit 6 (64) first inherits the series
				// bits. With series type 1, point type 4 becomes 5 while point type 68, which has
				// bit 6, stays 68. Merging those two gives 5 | 68 = 69.
				for (int p : pointIdxs) {
					int pointLabelType = AttrHelper.getIntAttrEx(chart, id, 327680, p, 31,
							-134, false);
					if ((pointLabelType == Integer.MAX_VALUE) || (pointLabelType == -1)) {
						pointLabelType = totalLabelType;
					} else {
						if ((pointLabelType >> 6 & 1) == 0) {
							pointLabelType |= labelType0;
						}
						totalLabelType |= pointLabelType;
					}

					// A point is hidden by its own -177 or, when that is absent, by the series'
					// -175. The percent bit cancels it again, and any hidden point makes the
					// result carry 256.
					int hideValue = AttrHelper.getIntAttrIndexed(chart, id, 327680, p, -177,
							false);
					boolean isHide1 = hideValue == Integer.MAX_VALUE ? AttrHelper.getAttrValue(chart,
							id, 655360, pointIdx, -175) == 1 : hideValue == 1;

					int percent = pointLabelType >> 3 & 1;
					if (percent == 1)
						isHide1 = false;
					isHide |= isHide1;
					// Each point whose type is neither 0 nor 64 is compared with the series format
					// until one differs; after that isLabelDiff stays true and no further
					// comparison runs.
					if (!isLabelDiff && pointLabelType != 0 && pointLabelType != 64) {
						int categoryIndex = AttrHelper.getAttrValue(chart, id, 327680, p,
								25);

						if ((categoryIndex == -1) && (!isHide1)) {
							categoryIndex = labelIndex;
						}
						int frameType1 = AttrHelper.getIntAttrDSecond(chart, 268435485,
								categoryIndex, -260);
						String data1 = AttrHelper.getTextAttrF(chart, 268435485,
								categoryIndex, 124);
						// A point with no format record of its own, and none inherited, is
						// compared as category 6 with "0%" for percent labels of types 3 and 6.
						// Otherwise it uses its source cell's format, or 0 and null when there is
						// no cell.
						if (categoryIndex == -1) {
							frameType1 = 6;
							if (((labelType == 3) || (labelType == 6))
									&& (percent == 1))
								data1 = "0%";
							else {
								TextStyle style1 = ChartDataUtil.getCell(
										chart, id, labelByPoint,
										patternChart, p, false);
								if (style1 != null) {
									frameType1 = style1.frameType;
									data1 = style1.frameText;
								} else {
									data1 = null;
									frameType1 = 0;
								}
							}
						}
						if (frameType0 != frameType1)
							isLabelDiff = true;
						else if ((data0 != null) && (!data0.equals(data1))) {
							isLabelDiff = true;
						}

					}

				}

				// The merged type of the series' points replaces the series type before bits 128
				// and 256 are added.
				labelType0 = totalLabelType;
			}

			boolean isDiff;
			// Types 3 and 6 whose final label type is 0 always count as differing.
			if (!(((labelType == 3) || (labelType == 6)) && (labelType0 == 0)))
				isDiff = isLabelDiff;
			else {
				isDiff = true;
			}
			if (isDiff)
				labelType0 |= 128;
			if (isHide)
				labelType0 |= 256;
			return labelType0;
		}
		// Point path: hidden comes from the point's -177, otherwise from the series' -175 at
		// pointIdx >> 16. The label type comes from the point, then the series, then the chart,
		// with Integer.MAX_VALUE meaning absent at each step.
		int labelIndex = AttrHelper.getIntAttrIndexed(chart, id, 327680, pointIdx, -177, false);

		boolean isHide0 = labelIndex == Integer.MAX_VALUE ? AttrHelper.getAttrValue(
				chart, id, 655360, pointIdx >> 16, -175) == 1 : labelIndex == 1;

		if (AttrHelper.getIntAttrIndexed(chart, id, 327680, pointIdx, 25, false) == Integer.MAX_VALUE
				&& !isHide0) {
			AttrHelper.getAttrValue(chart, id, 655360, pointIdx >> 16, 25);
		}

		int labelType0 = AttrHelper.getIntAttrEx(chart, id, 327680, pointIdx, 31, -134,
				false);
		if (labelType0 == Integer.MAX_VALUE) {
			labelType0 = AttrHelper.getIntAttrEx(chart, id, 655360, pointIdx >> 16, 31,
					-134, false);
			if (labelType0 == Integer.MAX_VALUE) {
				labelType0 = AttrHelper.getIntAttrAlt(chart, id, 196608, 31, -134);
			}
		}
		int isPercent = labelType0 >> 3 & 1;
		if (isPercent == 1)
			isHide0 = false;
		if (isHide0) {
			labelType0 |= 256;
		}
		return labelType0;
	}

	public static String getObjectName(EditableObject object) {
		return emo.commonkit.ChartUtils.chartLabel(object);
	}

	public static String getSampleString(VChart chart) {
		// Returns the last category label as a sample: the formatted one when categories are
		// strings, the raw one otherwise. Either array being null gives null, an absent label
		// gives an empty string, and a numeric label on numeric categories gives null.
		String[][] categoryLabels = chart.getCategoryLabels();
		String[][] formatCategoryLabels = chart.getFormatCategoryLabels();
		if ((categoryLabels == null) || (formatCategoryLabels == null)) {
			return null;
		}
		int labelCount = categoryLabels[0] != null ? categoryLabels[0].length
				: 0;
		int formatLabelCount = formatCategoryLabels[0] != null ? formatCategoryLabels[0].length
				: 0;
		String labelString = null;
		if ((formatCategoryLabels[0] != null) && (chart.isCategoryString()))
			labelString = formatCategoryLabels[0][(formatLabelCount - 1)];
		else if (categoryLabels[0] != null) {
			labelString = categoryLabels[0][(labelCount - 1)];
		}
		if (labelString == null)
			labelString = "";
		else {
			if ((!chart.isCategoryString())
					&& (ArrayUtil.isNumeric(labelString))) {
				labelString = null;
			}
		}
		return labelString;
	}

	public static int getScaleFontIndex(VChart chart, double scale,
			int fontIdx) {
		// Returns a font index whose point size and line spacing are multiplied by scale, so 10.5
		// points at scale 2 become 21. A non-positive size gives the sheet's default attribute
		// instead. The new style goes into the workbook's shared library and through replaceInt
		// with the sheet id. On an exception the index is returned as far as it was updated, and
		// the Latin font cache is reset only when none occurred.
		try {

			FormatAttributes fontAttr = AttributeUtils
					.buildStyleInto(fontIdx, chart.isheet.getWorkbook().getSharedAttrLib(),
							ChartCommage.fontAttr);
			// The built result is stored back into the shared fontAttr field.
			ChartCommage.fontAttr = fontAttr;
			float size = fontAttr.getPointSize();
			float lineSize = fontAttr.getLineSpacing();
			size = (float) (size * scale);
			lineSize = (float) (lineSize * scale);

			if (size > 0.0F) {
				fontAttr.setPointSizeExact(size * 1.0D);
				fontAttr.setLineSpacingExact(lineSize * 1.0D);
				AttributeUtils.enableAllFlags(fontAttr);
				int index = AttributeUtils.getStyleIndex(fontAttr, chart.isheet
						.getWorkbook().getSharedAttrLib());
				fontIdx = chart.isheet.getWorkbook().getSharedAttrLib().replaceInt(-1, -1, -1, 268435470,
						index, chart.isheet.getSheetId());
			} else {
				fontIdx = AttrHelper.getDefaultAttr(chart.isheet);
			}
			FontCache.resetLatinCache((STAttrStyleManager) null);
		} catch (Exception e) {
		}

		return fontIdx;
	}

	public static int getTextColorFont(VChart chart, int fontIdx,
			com.android.a.a.g color) {
		// Builds a fresh copy of fontIdx, passes color to setBackColor when it is non-null, and
		// returns the matching style index. A null color returns the index of an unchanged copy,
		// and an exception returns fontIdx as given.
		try {
			FormatAttributes fontAttr = AttributeUtils.buildStyleInto(fontIdx,
					chart.isheet.getWorkbook().getSharedAttrLib(), new FormatAttributes());
			if (color != null) {
				fontAttr.setBackColor(color);
			}
			AttributeUtils.enableAllFlags(fontAttr);
			fontIdx = AttributeUtils.getStyleIndex(fontAttr, chart.isheet.getWorkbook()
					.getSharedAttrLib());
		} catch (Exception e) {
		}
		return fontIdx;
	}

	public static boolean isAreaOuter(EditableObject[] objs, int w, int h,
			com.android.a.a.ae plotRect) {
		// True when the union bounds of objs reach outside plotRect on any side; null objs, a null
		// union or a null plotRect give false. With plotRect at 0,0 sized 100 by 100 and a union
		// at 90,10 sized 20 by 20, the right edge 110 passes 100 and the result is true. plotRect
		// is compared as given, without the chart-area offset that the five-argument setBounds
		// adds.
		if (objs == null) {
			return false;
		}
		com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);
		if (objsRect == null) {
			return false;
		}

		double rectX = objsRect.getX();
		double rectY = objsRect.getY();
		double rectW = objsRect.getWidth();
		double rectH = objsRect.getHeight();
		double x = 0.0D;
		double y = 0.0D;
		double width = 0.0D;
		double height = 0.0D;
		if (plotRect != null) {
			x = plotRect.getX();
			y = plotRect.getY();
			width = plotRect.getWidth();
			height = plotRect.getHeight();
		}

		return (plotRect != null)
				&& ((rectX < x) || (rectY < y)
						|| (rectX + rectW > x + width) || (rectY + rectH > y
						+ height));
	}

	public static boolean isChartShapeExist() {
		return emo.commonkit.ChartUtils.hasChartShapeSelection(); // choice: true when the active chart's shape model holds objects (getCurrentObjects is all its objects, getObjects(0)); the first-commit member with that job has no other caller
	}

	public static boolean isChartShapeSelected() {
		// True only when an active chart exists, has a mediator, and that mediator returns a
		// non-null selection array; an empty array still counts.
		VChart chart = getActiveVChart();
		if (chart == null) {
			return false;
		}
		ChartController chartMediator = chart.getChartMediator();
		return (chartMediator != null)
				&& (chartMediator.getSelectedObjects() != null);
	}

	public static final boolean isPaintLinkChart() {
		// Reads the flag that setPaintLinkChart writes in emo.commonkit.ChartUtils.
		return emo.commonkit.ChartUtils.isEditingEnabled();
	}

	public static boolean isSingleSeries(VChart chart, int[] indexs,
			int labelType, int position) {
		// Null indexs, labelType 5 or 7, or more than one series unless labelType is 6, give
		// false. A passing checkChartFlag gives true. Otherwise the result is true when any of the
		// getMaxPointNum points of indexs[0] has its own key 68 or 74 value that is not -1 and
		// differs from the series value; for labelType 2 or 4, key 30 is compared too.
		if ((indexs == null) || (labelType == 5) || (labelType == 7)
				|| ((indexs.length != 1) && (labelType != 6))) {
			return false;
		}
		boolean is3D = ChartEditUtil.checkChartFlag(chart.isheet,
				chart.chartIndex, true, labelType);
		if (is3D) {
			return true;
		}

		int pointCount = chart.getMaxPointNum();
		int lineType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 655360,
				indexs[0], 66);

		int markerType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex,
				655360, indexs[0], 72);

		int radarType = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 655360,
				indexs[0], 30);
		for (int i = 0; i < pointCount; i++) {
			int typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
					(indexs[0] << 16) + i, 68);
			if ((typeB != -1) && (lineType != typeB)) {
				return true;
			}
			typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
					(indexs[0] << 16) + i, 74);

			if (((typeB != -1) && (markerType != typeB))) {
				return true;
			}
			if ((labelType == 2) || (labelType == 4)
					|| ((labelType == 7) && ((position == 0) || (position == 1)))) {
				typeB = AttrHelper.getAttrValue(chart.isheet, chart.chartIndex, 327680,
						(indexs[0] << 16) + i, 30);

				if (((typeB != -1) && (radarType != typeB))) {
					return true;
				}

			}

		}

		return false;
	}

	public static boolean isTableAreaEnable(DoorsRecord projectID, int chartID) {
		// The result needs four things: bit 2 of the chart flags; a chart type from the high half
		// of 16209 that is below 3 or equal to 5, 9, 10, 11 or 12; isPlainChart; and a non-empty
		// list from getSeriesByAxisGroup. A flag value of 4 has bit 2 set, but a 16209 value of (3
		// << 16) gives type 3 and the result false.
		int style = AttrHelper.getIntAttr(projectID, chartID, 196608, -197);

		style >>= 2;
		boolean is3D = (style & 0x1) == 1;
		if (is3D) {
			int type = AttrHelper.getIntAttrNoDefault(projectID, chartID, 196608,
					16209);

			int chartType = type >> 16 & 0xFFFF;

			if ((chartType >= 3) && (chartType != 5) && (chartType != 9)
					&& (chartType != 10) && (chartType != 11)
					&& (chartType != 12))
				is3D = false;
			else {
				is3D = true;
			}
		}
		int[] v = ChartEditUtil.getSeriesByAxisGroup(projectID, chartID, true,
				true, true);
		return !((!is3D) || (!ChartEditUtil.isPlainChart(projectID, chartID))
				|| ((v == null) || (v.length == 0)));
	}

	public static void limitBounds(VChart chart) {
		// Passes each shape to nudgeIntoBounds with the model area inset by 3 on every side, so a
		// 400 by 300 model gives a 394 by 294 area at 3, 3. No shapes, or a zero width or height,
		// leaves them in place.
		EditableObject[] objs = AttrHelper.getFieldArrayDefault(chart.isheet, chart.chartIndex);
		if (objs != null) {
			int size = objs.length;
			if (chart.getModelWidth() * chart.getModelHeight() == 0) {
				return;
			}
			com.android.a.a.d.p areaRect = new com.android.a.a.d.p.b(3.0F, 3.0F,
					chart.getModelWidth() - 6, chart.getModelHeight() - 6);

			for (int k = 0; k < size; k++)
				CanvasLayout.nudgeIntoBounds(areaRect, objs[k]);
		}
	}

	private static void recaleBounds(EditableObject[] objs,
			com.android.a.a.d.p objsRect, com.android.a.a.ae rect1, com.android.a.a.ae rect2) {
		// Maps the union bounds proportionally from rect1 to rect2 (int fields divided into double
		// values, so the ratios are fractional) and moves the objects there. With rect1 at 0,0
		// sized 100 by 100, rect2 at 0,0 sized 200 by 50 and a union at 10,20 sized 30 by 40, the
		// ratios are 0.1, 0.2, 0.3 and 0.4 and the target is 20,10 sized 60 by 20.
		double objsRatioX = (objsRect.getX() - rect1.a) / rect1.c;
		double objsRatioY = (objsRect.getY() - rect1.b) / rect1.d;
		double objsRatioW = objsRect.getWidth() / rect1.c;
		double objsRatioH = objsRect.getHeight() / rect1.d;

		double x = rect2.a + rect2.c * objsRatioX;
		double y = rect2.b + rect2.d * objsRatioY;
		double w = rect2.c * objsRatioW;
		double h = rect2.d * objsRatioH;

		com.android.a.a.d.p.a desRect = new com.android.a.a.d.p.a(x, y, w, h);
		HitTester.transformObjects(objs, desRect, true);
	}

	public static final void setBounds(VChart chart, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2) {
		// Maps the chart's shapes from rect1 to rect2. A zero c * d product on either rect leaves
		// them alone, and any exception is swallowed.
		try {
			if ((rect1.c * rect1.d == 0) || (rect2.c * rect2.d == 0))
				return;
			EditableObject[] objs = AttrHelper.getFieldArrayDefault(chart.isheet,
					chart.chartIndex);
			if (objs != null) {
				com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

				recaleBounds(objs, objsRect, rect1, rect2);
			}
		} catch (Exception e) {
		}
	}

	public static final void setBounds(VChart chart, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2, com.android.a.a.ae rect3, com.android.a.a.ae rect4) {
		// Picks the mapping from where the shapes sit. When their union reaches outside the plot
		// rect shifted by the chart area's x and y, rect3 to rect4 is used, and skipped if either
		// has a zero product. Otherwise, including when there is no plot rect, rect1 to rect2 is
		// used.
		try {
			if ((rect1.c * rect1.d == 0) || (rect2.c * rect2.d == 0))
				return;
			EditableObject[] objs = AttrHelper.getFieldArrayDefault(chart.isheet,
					chart.chartIndex);
			if (objs != null) {
				com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

				double objsRectX = objsRect.getX();
				double objsRectY = objsRect.getY();
				double objsRectW = objsRect.getWidth();
				double objsRectH = objsRect.getHeight();

				VChartArea chartArea = chart.getChartArea();
				int x0 = chartArea.getX();
				int y0 = chartArea.getY();
				double rectX = 0.0D;
				double rectY = 0.0D;
				double rectW = 0.0D;
				double rectH = 0.0D;
				com.android.a.a.ae plotRect = chartArea.getPlotRect();

				if (plotRect != null) {
					rectX = plotRect.getX();
					rectY = plotRect.getY();
					rectW = plotRect.getWidth();
					rectH = plotRect.getHeight();
				}
				if ((plotRect != null)
						&& ((objsRectX < x0 + rectX)
								|| (objsRectY < y0 + rectY)
								|| (objsRectX + objsRectW > x0 + rectX
										+ rectW) || (objsRectY + objsRectH > y0
								+ rectY + rectH))) {
					if ((rect3.c * rect3.d == 0)
							|| (rect4.c * rect4.d == 0))
						return;
					recaleBounds(objs, objsRect, rect3, rect4);
				} else {
					recaleBounds(objs, objsRect, rect1, rect2);
				}
			}
		} catch (Exception e) {
		}
	}

	public static final void setBounds(EditableObject[] objs, com.android.a.a.ae rect1,
			com.android.a.a.ae rect2) {
		// Same proportional mapping as recaleBounds, but with no size check and no exception
		// handling, so rect1's c and d must be non-zero for finite results.
		if (objs != null) {
			com.android.a.a.d.p objsRect = ShapeUtils2.unionBounds(objs);

			double objsRatioX = (objsRect.getX() - rect1.a) / rect1.c;
			double objsRatioY = (objsRect.getY() - rect1.b) / rect1.d;
			double objsRatioW = objsRect.getWidth() / rect1.c;
			double objsRatioH = objsRect.getHeight() / rect1.d;

			double x = rect2.a + rect2.c * objsRatioX;
			double y = rect2.b + rect2.d * objsRatioY;
			double w = rect2.c * objsRatioW;
			double h = rect2.d * objsRatioH;

			com.android.a.a.d.p.a desRect = new com.android.a.a.d.p.a(x, y, w, h);
			HitTester.transformObjects(objs, desRect, true);
		}
	}

	private static void setESimpleAttributeSet(
			SimpleAttributeSet attr, String name, float size, boolean bold,
			int align, com.android.a.a.g color, int style) {
		// Applies one font change to attr, chosen by style; bold acts as the on/off switch and
		// align as the value for most cases. Styles 1 to 4 set the name, size, bold and italic.
		// The rest map as follows: 5 and 17 underline, 6 and 16 paragraph alignment (16 also font
		// colour), 7 section alignment, 8 strike, 9 and 10 script types 1 and 2, 11 shadow, 12 and
		// 13 decoration, 14 and 15 caps. Any other style leaves attr unchanged.
		switch (style) {
		case 16:
			asm.setFontColor(attr, color);
			// the font color also applies the paragraph alignment below
		case 6:
			// Only align values 0 to 4 change the paragraph alignment; any other value leaves it
			// as it was.
			if (align == 0)
				asm.setParaAlignType(attr, 0);
			else if (align == 1)
				asm.setParaAlignType(attr, 1);
			else if (align == 2)
				asm.setParaAlignType(attr, 2);
			else if (align == 3)
				asm.setParaAlignType(attr, 3);
			else if (align == 4)
				asm.setParaAlignType(attr, 4);
			break;
		case 7:
			// Section alignment takes four values, with align 3 and 4 both mapped to 3.
			if (align == 0)
				asm.setSectionAlignType(attr,
						0);
			else if (align == 1)
				asm.setSectionAlignType(attr,
						1);
			else if (align == 2)
				asm.setSectionAlignType(attr,
						2);
			else if ((align == 3) || (align == 4))
				asm.setSectionAlignType(attr,
						3);
			break;
		case 8:
			if (bold)
				asm.setStrikeType(attr, 2);
			else {
				asm.setStrikeType(attr, 0);
			}

			break;
		case 9:
			// Turning style 9 or 10 off writes script type 0, which also clears the other script
			// type.
			if (bold)
				asm.setScriptType(attr, 1);
			else {
				asm.setScriptType(attr, 0);
			}

			break;
		case 10:
			if (bold)
				asm.setScriptType(attr, 2);
			else {
				asm.setScriptType(attr, 0);
			}

			break;
		case 11:
			asm.setShadow(attr, bold);

			break;
		case 12:
			if (bold)
				asm.setDecorateType(attr, 4);
			else {
				asm.setDecorateType(attr, 0);
			}

			break;
		case 13:
			if (bold)
				asm.setDecorateType(attr, 8);
			else {
				asm.setDecorateType(attr, 0);
			}

			break;
		case 14:
			if (bold)
				asm.setCapsType(attr, 1);
			else {
				asm.setCapsType(attr, 0);
			}

			break;
		case 15:
			if (bold)
				asm.setCapsType(attr, 2);
			else {
				asm.setCapsType(attr, 0);
			}

			break;
		case 17:
		case 5:
			// An align of -1 keeps the current underline type, and the colour is written only for
			// style 5. ViewSettings.hasUnderline is then set from the resulting type, a global
			// side effect of this call.
			if (align != -1) {
				asm.setUnderlineType(attr, align);
			}
			if (style != 17) {
				asm.setUnderlineColor(attr, color);
			}
			int underlineType = asm.getUnderlineType(attr);
			ViewSettings.hasUnderline = underlineType > 0;
			break;
		case 1:
			// A CJK font name fills the Asian and Latin names; any other name fills the Latin and
			// complex-text names.
			if (FontFileParseKit.isCJKFont(name)) {
				asm.setAsiaName(attr, name);
				asm.setLatinName(attr, name);
			} else {
				asm.setLatinName(attr, name);
				asm.setComplexTextName(attr, name);
			}

			break;
		case 2:
			asm.setFontSize(attr, size);

			break;
		case 3:
			asm.setBold(attr, bold);

			break;
		case 4:
			asm.setItalic(attr, bold);
		}

	}

	public static void setFontIndex(VChart chart, float size, int style) {
		// Size-only change: no name, no colour, bold false and ds -1.
		setFontIndex(chart, null, size, false, -1, null, style);
	}
	
	
	/**
	 * 图表-设置图标上的文字：字号，字体颜色
	 * @param fontName 字体名
	 * @param fontSize 字号
	 */
	public static void setFontIndex(VChart chart, String fontName, float fontSize, boolean bold, int ds, com.android.a.a.g fontColor, int colorType){
		// The undo object is taken before the selection is read and before any write. The
		// element's font is then changed by copying its current attribute set, applying one change
		// through setESimpleAttributeSet, and storing the result as a new index through
		// setFontSet.
		ChartFormatUndo formatUndo = EmoFormatHandler.getChartUndoEdit(chart,false);
		int selectItem = chart.getSelectItem();
		int index;
		String undoName = null;
		// asm is pointed at the sheet owner's record cache, the same table the new index is stored
		// in.
		asm.setLib(chart.isheet.getOwner().getRecordCache());
		if(selectItem==0){//整个图表
			undoName = ChartWizardConstantsObj.CHART_FORMAT_UNDO[0];
			// Each element resolves its current index with fallbacks: its own key 10, then for
			// legend entries the legend's, then getShareTextAttIndex while it is still -1.
			int flag = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 196608, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getOwner().getRecordCache();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIntAttrDefault(chart.isheet,chart.chartIndex,196608,10,index);
			// After the chart-wide index is stored, the element-level key-10 entries are reset by
			// deleteChartTextIndex.
			deleteChartTextIndex(chart, index);
		} else if(selectItem==2){//图例
			undoName = ChartWizardConstantsObj.CHART_FORMAT_UNDO[4];
			int flag = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 458752, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getOwner().getRecordCache();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIntAttrDefault(chart.isheet,chart.chartIndex,458752,10,index);
			deleteLegendTextIndex(chart);
		} else if(selectItem==3){
			// A legend entry falls back first to the legend's index and then to the shared one; no
			// child entries are reset.
			undoName = "图例项格式";
			int dataIndex = chart.getDataIndex();
			int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 524288, dataIndex, 10);
			if(flag==-1){
				flag = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 458752, 10);
			}
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getOwner().getRecordCache();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIntAttrWithIndex(chart.isheet,chart.chartIndex,524288,dataIndex,10,index);
		} else if(selectItem==7||selectItem==9||selectItem==8||selectItem==15||selectItem==16||
				selectItem==24||selectItem==25||selectItem==22||selectItem==23||selectItem==34){//标题
			// Title selections map onto slots of 786432: 7 to 0, 9 to 1, 8 to 2, 22 to 3, 23 to 4,
			// 15 to 5, 16 to 6, 24 to 7, 25 to 8 and 34 to 9.
			int idx;
			if(selectItem==7){
				idx = 0;
				undoName = "图表标题格式";
			} else if(selectItem==9){
				idx = 1;
				undoName = "坐标轴标题格式";
			} else if(selectItem==8){
				undoName = "坐标轴标题格式";
				idx = 2;
			} else if(selectItem==15){
				undoName = "坐标轴标题格式";
				idx = 5;
			} else if(selectItem==16){
				undoName = "坐标轴标题格式";
				idx = 6;
			} else if(selectItem==24){
				undoName = "坐标轴标题格式";
				idx = 7;
			} else if(selectItem==25){
				undoName = "坐标轴标题格式";
				idx = 8;
			} else if(selectItem==34){
				undoName = "坐标轴标题格式";
				idx = 9;
			} else if(selectItem==22){
				undoName = "坐标轴标题格式";
				idx = 3;
			} else {
				undoName = "坐标轴标题格式";
				idx = 4;
			}
			
			// colorType 6 and 7 store ds under key 26 as -259 or -258 and apply it to a live text
			// editor with mode 1 or 2; they leave the stored font index alone.
			if(colorType==6){
				AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 786432, idx, 26, -259,ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
				}
			} else if(colorType==7){
				AttrHelper.setIntAttrTwo(chart.isheet, chart.chartIndex, 786432, idx, 26,-258, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
				}
			} else {
				// For other colorType values, a live text editor gets the attributes directly with
				// mode 0 and the stored index is left as it is; only without one is the stored
				// font changed.
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 786432, idx);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 786432, idx, 10);
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
					}
					AttributeTable table = chart.isheet.getOwner().getRecordCache();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					// deleteChartTitleIndex resets the slot's key 10 before the new index is
					// written, so swapping these two calls would erase the index just written.
					deleteChartTitleIndex(chart, 786432,index,idx);
					AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 786432,idx, 10,index);
				}
			}
		} else if(selectItem==6||selectItem==5||selectItem==20||selectItem==19||selectItem==33){//坐标轴
			// Axis selections map 6 to 0, 5 to 1, 20 to 2, 19 to 3 and 33 to 4 of 131072; radar
			// only feeds the undo name.
			int idx;
			boolean radar = false;
			if(selectItem==6){
				idx = 0;
			} else if(selectItem==5){
				idx = 1;
			} else if(selectItem==20){
				idx = 2;
			} else if(selectItem==33){
				idx = 4;
			} else {
				idx = 3;
			}
			if(selectItem==6){
				VAxis axis = chart.getChartArea().getXAxes(0);
				if(axis!=null && axis.invalidateRadar()){
					radar = true;
				}
			} else if(selectItem==20){
				VAxis axis = chart.getChartArea().getXAxes(1);
				if(axis!=null && axis.invalidateRadar()){
					radar = true;
				}
			}
			undoName = radar ? "分类标志格式" : "坐标轴格式";
			
			int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, idx, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getOwner().getRecordCache();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072,idx, 10,index);
		} else if(selectItem == 32){//数据节点标志
			// The trend-line label code subtracts one from each half of dataIndex, as
			// getDoorsDataIndex does, so 0x20003 gives 0x10002. The steps then follow the title
			// branch on group 851968.
			int dataIndex = chart.getDataIndex();
			//系列序号与点序号合并为一个索引
			int  attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
			if(colorType==6){
				AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 851968,attr, 26, -259, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
				}
			} else if(colorType==7){
				AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 851968,attr, 26, -258, ds);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
				}
			} else {
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 851968, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, attr, 10);
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);				
					}
					AttributeTable table = chart.isheet.getOwner().getRecordCache();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					deleteChartTitleIndex(chart, 851968,index,attr);
					AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 851968,attr, 10,index);
				}
			}
			// undoName is set after the branch, so it applies to all three colorType paths.
			undoName = "数据标志格式";
		} else if(selectItem==17 || selectItem==18){ //系列或数据点标志
			// Series (17) and point (18) labels. For colorType 6 or 7, a series stores ds on
			// 655360 and pushes it to each point with deleteLabelVHIndex, while a point stores it
			// on 327680 and applies it to its live editor.
			int dataIndex = chart.getDataIndex();
			undoName = "数据标志格式";
			if(colorType==6){
				if(selectItem==17){
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 655360,(dataIndex >> 16) - 1, 26, -259, ds);
					deleteLabelVHIndex(chart,true);
				} else {
					int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 327680,attr, 26, -259, ds);
					DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
					if(obj!=null && obj.getDoorsObjectType()==3670016){
						SimpleAttributeSet sa = new SimpleAttributeSet();
						setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
						ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 1);
					}
				}
			} else if(colorType==7){
				if(selectItem==17){
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 655360,(dataIndex >> 16) - 1, 26,-258, ds);
					deleteLabelVHIndex(chart,false);
				} else {
					int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
					AttrHelper.setIntAttrTwo(chart.isheet,chart.chartIndex, 327680,attr, 26,-258, ds);
					DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
					if(obj!=null && obj.getDoorsObjectType()==3670016){
						SimpleAttributeSet sa = new SimpleAttributeSet();
						setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
						ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 2);
					}
				}
			} else if(selectItem==17){
				// A series font change stores the new index on the series. Then each point with a
				// live editor gets the attributes directly, and every other point has its text
				// rewritten and its key 10 reset.
				int series = (dataIndex >> 16) - 1;
				int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, series, 10);
				if(flag==-1){
					flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
				}
				AttributeTable table = chart.isheet.getOwner().getRecordCache();
				SimpleAttributeSet attrSet = getFontSet(flag,table);
				setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
				//保存自定义的字体属性
				index = setFontSet(attrSet, table, chart.isheet.getDocId());
				AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 655360,series,10,index);
				//系列中各数据点的文字随系列设置
				int[] points = ChartEditUtil.getBarIndexesOfSeries(chart.isheet, chart.chartIndex, series);
				if(points!=null){
					for(int k=0;k<points.length;k++){
						DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, points[k]);
						if(obj!=null && obj.getDoorsObjectType()==3670016){
							SimpleAttributeSet sa = new SimpleAttributeSet();
							setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
							ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
						} else {
							deleteDataPointTextIndex(chart, points[k]);
							ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, points[k], -1, 10, true);
						}
					}
				}
			} else {
				int attr = (((dataIndex >> 16) - 1) << 16) + ((dataIndex & 0xFFFF) - 1);
				DoorsBaseObject obj = ChartEditUtil.getDoorsObjectAt(chart.isheet, chart.chartIndex, 327680, attr);
				if(obj!=null && obj.getDoorsObjectType()==3670016){
					SimpleAttributeSet sa = new SimpleAttributeSet();
					setESimpleAttributeSet(sa, fontName, fontSize, bold, ds, fontColor, colorType);
					ContentTypeUtil.applyTextAttributes((TextEditor)obj, sa, 0);
				} else {
					// A point without a live editor resolves its index from itself, then its
					// series (attr >> 16), then the shared index.
					int flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, attr, 10);
					//用系列标签的设置
					if(flag==-1){
						flag = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, attr>>16, 10);
					}
					if(flag==-1){
						flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
					}
					AttributeTable table = chart.isheet.getOwner().getRecordCache();
					SimpleAttributeSet attrSet = getFontSet(flag,table);
					setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
					//保存自定义的字体属性
					index = setFontSet(attrSet, table, chart.isheet.getDocId());
					AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 327680,attr,10,index);
				}
			}
		} else if(selectItem==12){ //数据表
			undoName = "数据表格式";
			// Data table: its own key 10, falling back to the shared index.
			int flag = AttrHelper.getAttr(chart.isheet, chart.chartIndex, 393216, 10);
			if(flag==-1){
				flag = chart.getShareTextAttIndex(true, 1.0F, true, selectItem);
			}
			AttributeTable table = chart.isheet.getOwner().getRecordCache();
			SimpleAttributeSet attrSet = getFontSet(flag,table);
			setESimpleAttributeSet(attrSet,fontName,fontSize,bold,ds,fontColor,colorType);
			//保存自定义的字体属性
			index = setFontSet(attrSet, table, chart.isheet.getDocId());
			AttrHelper.setIntAttrDefault(chart.isheet,chart.chartIndex,393216, 10, index);
		}
		// Undo is recorded before the flag, recalc and repaint steps: on the chart's own undo
		// manager for a non-sheet chart under a PivotModel, at workbook level otherwise. A
		// selection that matches no branch records with a null name.
		Workbook book = chart.isheet.getModel().getWorkBook(); // choice: first-commit twin passage ChartCommage.8:477 (now :3830)
		if(chart.getParent() instanceof PivotModel&&!chart.isSheetChart()){
			ApplicationUtil.fireUndo(chart.getUndoManager(), formatUndo, undoName);
		}else
			EditUndoHelper.recordRangeEditWithFlag(formatUndo,undoName,book.getBookName(),book.getSelectID(),true, true, true);
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		//重新计算值
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		chart.repaint();
		ApplicationUtil.repaintMTable(book,false);
		chart.isheet.getModel().refreshView(); // choice: first-commit twin passage ChartCommage.8:500 (now :3853) ends the same record and redraw sequence this way
	}
	
	/**
	 * 设置图表上文字的字体名
	 */
	public static void setFontIndex(VChart chart, String fontName, int colorType) {
		setFontIndex(chart, fontName, -1.0F, false, -1, null, colorType);
	}
	
	private static int setFontSet(SimpleAttributeSet attrSet, AttributeTable table, int docID) {
		// Adds the set's values to the table under 268435470 and passes the index from
		// addAttributes through replaceInt with docID; that result is what callers store under key
		// 10.
		return table.replaceInt(268435470, -1, docID, 268435470,table.addAttributes(attrSet.getAttributes(null), 268435470), docID);
	}

    /**
     * 根据选中区域的属性, 改变工具栏格式的状态
     *
     * @param cv 图表视图
     */
    public static void setFormatBarStates(VChart cv) {
        // A negative selection changes nothing. Selections 1, 13 and 14, or an owner whose special
        // id type is 10, return right after markHasPicture, leaving the font state untouched.
        int type = cv.getSelectItem();
        if (type < 0) {
            return;
        }

        MainApp.getInstance().getMainControl().getAutoShapeManager();
        ((SelectionAttrs) ShapeAttributes.manager).markHasPicture();
        if (type == 1
                || type == 13
                || type == 14
                || CellTextUtil.getSpecialIdType(cv.isheet.getOwner().getId()) == 10) {
            return;
        }

        asm.setLib(cv.isheet.getModel().getAttrLib()); // choice: first-commit twin passage ChartCommage.9:93 (now :3922) sets asm onto the sheet model's attribute library
        // leaf 存放字符对象
        TextLeafElement leaf = new TextLeafElement();
        leaf.setChars(new char[]{'a'});
        // 文本对象为了获取字体属性
        TextObject textObj = (TextObject) ReflectionHelper.createInstanceWithArgs("app.wp.control.TextObject", new Object[]{cv.isheet, 19, true});
        // wId and hId stay -1 unless the element stores values under key 26 (-259 and -258).
        // widthIndex is written as wId + 1, so -1 becomes 0.
        int wId = -1;
        int hId = -1;
        // 1 表示已使用选中项自带的文本对象
        int nState = 0;
        int vdIndex = 10;
        try {
            // Each branch resolves the element's key-10 font index with fallbacks ending at the
            // chart's 196608 value and then the sheet default, and loads it into the one-character
            // leaf of textObj.
            if (type == 0) {
                int fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                }

                // With auto scale on, the chart-wide font is first scaled by getScaleFontIndex,
                // which also overwrites the shared fontAttr.
                if (cv.getAutoScale() != 0) {
                    fontIndex = ChartCommage.getScaleFontIndex(cv, cv.getScale(), fontIndex);
                }

                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 2) {
                int fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 458752, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 3) {
                int dwIndex = cv.getDataIndex();
                int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 524288, dwIndex, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 458752, vdIndex);
                }
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 6 || type == 5 || type == 20 || type == 19 || type == 33) {
                // Axis selections use the same 0 to 4 mapping as setFontIndex.
                int dwIndex = type == 6 ? 0 : type == 5 ? 1 : type == 20 ? 2 : type == 33 ? 4 : 3;
                int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 131072, dwIndex, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 12) {
                int fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 393216, vdIndex);
                if (fontIndex == -1) {
                    fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                    }
                }
                leaf.setAttrIndex(fontIndex, cv.isheet);
                textObj.setTextObj(leaf, 480, 360, 0.0, false);
            } else if (type == 7 || type == 9 || type == 8 || type == 15 || type == 16
                    || type == 24 || type == 25 || type == 22 || type == 23 || type == 34) {
                // Titles use the same slot mapping as setFontIndex. A title with a live text
                // editor passes that editor to the selection state and skips the dummy text
                // object.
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
                DoorsObject doorObject = ChartEditUtil.getDoorsObjectAt(cv.isheet, cv.chartIndex, 786432, subId);
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    TextObject[] textObjs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (TextObject) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 786432, subId, 26, -259);
                    hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 786432, subId, 26, -258);
                    nState = 1;
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 786432, subId, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 786432, subId, 26, -259);
                    hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 786432, subId, 26, -258);
                }
            } else if (type == 17) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                int iDetailIndex = (dwIndex >> 16) - 1;
                // For a series, the first point code (series << 16) + k that has a live editor,
                // with k below the number of points returned, is used; the key-26 values then come
                // from the series.
                int[] points = ChartEditUtil.getBarIndexesOfSeries(cv.isheet, cv.chartIndex, iDetailIndex);
                if (points != null) {
                    int length = points.length;
                    for (int k = 0; k < length; k++) {
                        DoorsObject doorObject = ChartEditUtil.getDoorsObjectAt(cv.isheet, cv.chartIndex, 327680, (iDetailIndex << 16) + k);
                        if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                            TextObject[] textObjs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                            textObjs[0] = (TextObject) doorObject;
                            emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                            wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                            hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                            nState = 1;
                            break;
                        }
                    }
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 655360, iDetailIndex, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                    hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                }
            } else if (type == 18) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                int iDetailIndex = (dwIndex >> 16) - 1;
                int index = (dwIndex & 0xffff) - 1 + (iDetailIndex << 16);
                DoorsObject doorObject = ChartEditUtil.getDoorsObjectAt(cv.isheet, cv.chartIndex, 327680, index);
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    TextObject[] textObjs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (TextObject) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    // 数据点未单独设置时取所在系列的值
                    wId = AttrHelper.getIntAttrEx(cv.isheet, cv.chartIndex, 327680, index, 26, -259, false);
                    if (wId == Integer.MAX_VALUE) {
                        wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259);
                    }
                    hId = AttrHelper.getIntAttrEx(cv.isheet, cv.chartIndex, 327680, index, 26, -258, false);
                    if (hId == Integer.MAX_VALUE) {
                        hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258);
                    }
                    nState = 1;
                }
                // Without a live editor, a point's font falls back to its series, then the chart,
                // then the default, while its key-26 values fall back to the series when the point
                // has none (Integer.MAX_VALUE).
                if (nState == 0) {
                    int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 327680, index, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 655360, index >> 16, vdIndex);
                    }
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    int ownWId = AttrHelper.getIntAttrEx(cv.isheet, cv.chartIndex, 327680, index, 26, -259, false);
                    wId = ownWId == Integer.MAX_VALUE
                            ? AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -259) : ownWId;
                    int ownHId = AttrHelper.getIntAttrEx(cv.isheet, cv.chartIndex, 327680, index, 26, -258, false);
                    hId = ownHId == Integer.MAX_VALUE
                            ? AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 655360, iDetailIndex, 26, -258) : ownHId;
                }
            } else if (type == 32) {
                int dwIndex = cv.getDataIndex(); // 数据项索引
                int index = (dwIndex & 0xffff) - 1 + ((dwIndex >> 16) - 1 << 16);
                DoorsObject doorObject = ChartEditUtil.getDoorsObjectAt(cv.isheet, cv.chartIndex, 851968, index);
                if (doorObject != null && doorObject.getDoorsObjectType() == 3670016) {
                    TextObject[] textObjs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                    textObjs[0] = (TextObject) doorObject;
                    emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                    wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                    hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                    nState = 1;
                } else if (doorObject == null) {
                    // 没有文本对象时取当前趋势线的文本对象
                    ArrayList<VTrendLine> trendList = cv.getChartArea().getTrendList();
                    if (trendList != null) {
                        for (int k = trendList.size() - 1; k >= 0; k--) {
                            VTrendLine line = trendList.get(k);
                            if (line.isCurrentTrendLine()) {
                                TextObject[] textObjs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                                textObjs[0] = (TextObject) line.getTextObjForToolBar(); // choice: VChart.getTextObjectForTrend builds an app.wp.control.TextObject
                                emo.simpletext.control.SelectionStateControl.getInstance().applyItems(textObjs);
                                wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                                hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                                break;
                            }
                        }
                    }
                    nState = 1;
                }
                if (nState == 0) {
                    int fontIndex = AttrHelper.getIntAttrDThird(cv.isheet, cv.chartIndex, 851968, index, vdIndex);
                    if (fontIndex == -1) {
                        fontIndex = AttrHelper.getIntAttr(cv.isheet, cv.chartIndex, 196608, vdIndex);
                        if (fontIndex == -1) {
                            fontIndex = AttrHelper.getDefaultAttr(cv.isheet);
                        }
                    }
                    leaf.setAttrIndex(fontIndex, cv.isheet);
                    textObj.setTextObj(leaf, 480, 360, 0.0, false);
                    wId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -259);
                    hId = AttrHelper.getIntAttrB(cv.isheet, cv.chartIndex, 851968, index, 26, -258);
                }
            }

            // When no element editor was used, the dummy text object is applied so the selection
            // state reads its font, then the leaf is cleared and the object disposed.
            if (nState == 0) {
                TextObject[] objs = (TextObject[]) ReflectionHelper.newArray("app.wp.control.TextObject", new int[]{1});
                objs[0] = textObj;
                emo.simpletext.control.SelectionStateControl.getInstance().applyItems(objs);

                leaf.clearContent();
                if (objs != null)
                    textObj.dispose();
            }
            // Any exception above is swallowed before these writes, leaving widthIndex and
            // heightIndex at their previous values.
            ViewSettings.instance.widthIndex = wId + 1;
            ViewSettings.instance.heightIndex = hId;
        } catch (Exception e) {
        }
    }
	
	public static void setFormatStyle(VChart chart, int type, int index){
		// Changes the selected element's number format. Type 0 applies a preset or default format,
		// 1 percent, 2 a fixed string, 3 adds one decimal place and 4 removes one. The result is
		// stored as a record under key 25 of the axis (selections 6, 5, 20, 19, 33), trend-line
		// label (32), series label (17) or point label (18). Other selections store nothing but
		// still record undo and redraw.
		int selectitem = chart.getSelectItem();
		int formatType = 0;
		String formatString = null;
		if(type == 0){
			// Index 8 keeps the category and string from AppSettings. Every other index sets
			// category 3: indexes 0 to 6, 9 and 10 pick a fixed string, and the rest keep the
			// AppSettings string.
			formatType = AppSettings.getStartupMode();
			formatString = AppSettings.getDefaultTemplateName();
			if(index != 8){
				switch (index) {
				case 0:
					formatString = "_ [$\uFFE5-804]* #,##0.00_ ;_ [$\uFFE5-804]* -#,##0.00_ ;_ [$\uFFE5-804]* \"-\"??_ ;_ @_ ";
					break;
				case 1:
					formatString = "_-[$NT$-404]* #,##0.00_-;-[$NT$-404]* #,##0.00_-;_-[$NT$-404]* \"-\"??_-;_-@_-";
					break;
				case 2:
					formatString = "_-[$$-409]* #,##0.00_ ;_-[$$-409]* -#,##0.00 ;_-[$$-409]* \"-\"??_ ;_-@_ ";
					break;
				case 3:
					formatString = "_-[$\u00A5-411]* #,##0.00_-;-[$\u00A5-411]* #,##0.00_-;_-[$\u00A5-411]* \"-\"??_-;_-@_-";
					break;
				case 4:
					formatString = "_ [$SFr.-100C] * #,##0.00_ ;_ [$SFr.-100C] * -#,##0.00_ ;_ [$SFr.-100C] * \"-\"??_ ;_ @_ ";
					break;
				case 5:
					formatString = "_-[$\u00A3-809]* #,##0.00_-;-[$\u00A3-809]* #,##0.00_-;_-[$\u00A3-809]* \"-\"??_-;_-@_-";
					break;
				case 6:
					formatString = "_ [$\u20AC-2] * #,##0.00_ ;_ [$\u20AC-2] * -#,##0.00_ ;_ [$\u20AC-2] * \"-\"??_ ;_ @_ ";
					break;
				case 9:
					formatString = "_-[$\u00a5-804]* #,##0.00_-;-[$\u00a5-804]* #,##0.00_-;_-[$\u00a5-804]* \"-\"??_-;_-@_-";
					break;
				case 10:
					formatString = "_ * #,##0.00  [$\u20ac-1]_-;_ * #,##0.00  [$\u20ac-1]-;_ * \"-\"??[$\u20ac-1]_- ;_ @_";
					break;
				default:
					break;
				}
				formatType = 3;
			}
		}else if(type == 1){
			formatType = 6;
			formatString = "0%";
		}else if(type == 2){
			formatType = 3;
			formatString = "_ * #,##0.00_ ;_ * -#,##0.00_ ;_ * \"-\"??_ ;_ @_ ";
		}else if(type == 3){
			String formatstr = null;
			VAxis axis = null;
			if(selectitem == 6 || selectitem == 5
					|| selectitem == 20 || selectitem == 19 || selectitem == 33){
				// The axis index uses the same 0 to 4 mapping as setFontIndex. With no stored
				// record (-1) the axis supplies its own type and string, and formatstr is the
				// axis's displayed value text.
				int chartindex = 0;
				if(selectitem == 5){
					axis = chart.getChartArea().getYAxes(0);
					chartindex = 1;
				}else if(selectitem == 6){
					axis = chart.getChartArea().getXAxes(0);
					chartindex = 0;
				}else if(selectitem == 20){
					axis = chart.getChartArea().getXAxes(1);
					chartindex = 2;
				}else if(selectitem == 33){
					axis = chart.getChartArea().getZAxes(0);
					chartindex = 4;
				}else {
					axis = chart.getChartArea().getYAxes(1);
					chartindex = 3;
				}
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				if(num == -1){
					formatType = axis.getFormatTypeForTB();
					formatString = axis.getFormatStrForTB();
				}
				formatstr = axis.getFormatValueForBar();
			}else if(selectitem == 32){
				int dataindex = chart.getDataIndex();
				// row in the high 16 bits, column in the low 16 bits
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
			}else if(selectitem == 17){
				int col = (chart.getDataIndex() >> 16) - 1;
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				// A series or point label without a record takes the values that
				// getFormatValueForBar just left, so that call must stay before these reads.
				if(num == -1){
					formatType = numberCategory;
					formatString = numberFormat;
				}
			}else if(selectitem == 18){
				int dataindex = chart.getDataIndex();
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatType = numberCategory;
					formatString = numberFormat;
				}
			}
			// When getFormatValueForBar returns null for a series label, the method ends with no
			// change.
			if(selectitem == 17 && formatstr == null)
				return;
			// Categories 4, 5, 7, 9 and 10, and category 11 whose string parses to one of them,
			// end the method with no change.
			if (formatType != 0 && formatType != -1) {
				if (formatType == 4 ||
						formatType == 5 ||
						formatType == 7 ||
						formatType == 10 ||
						formatType == 9)
			           return;
				if (formatType == 11 &&
			    		formatString != null){
					int i = NumberFormatParser.getFormatType(formatString);
					if (i == 4 ||i == 5 ||
				    	i == 7 ||	i == 10 || i == 9)
						return;
				}
				StringBuffer str = new StringBuffer();
					
				// Each ';' section is handled on its own; a null split means a single section.
				String[] arr = FormatTypeResolver.splitFormatSections(formatString);
				if(arr == null)
					arr = new String[]{formatString};
				for(int i = 0; i<arr.length;i++){
					formatString = arr[i];
					
					// The search starts after the first ']', and indexOf from -1 starts at 0 when
					// there is none. "0E+00" becomes "0.0E+00". With no '.', each '0' found gets
					// ".0", so "#,##0" becomes "#,##0.0". With a '.', one '0' is added after it,
					// so "0.00" becomes "0.000".
					int pos = formatString.indexOf(']');
					int num1 = formatString.indexOf('0',pos);
					if(num1 != -1){// add one decimal place to this section
						str.setLength(0);
						if(formatString.equals("0E+00")){
							arr[i] = "0.0E+00";
							continue;
						}
						int num2 = formatString.indexOf('.', pos);
						if(num2 == -1){
							num1 = pos;
							while(true){
								num1 = formatString.indexOf('0', num1);
								if(num1 == -1)
									break;
								str.append(formatString.substring(0, num1+1).concat(".0"));
								formatString = formatString.substring(num1+1, formatString.length());
							}
						}else{
							num1 = pos;
							while(true){
								num1 = formatString.indexOf('.', num1);
								if(num1 == -1)
									break;
								str.append(formatString.substring(0, num1+1).concat("0"));
								formatString = formatString.substring(num1+1, formatString.length());
							}
						}
						str.append(formatString);
						arr[i] = str.toString();
					}
				}
				// Sections are joined back with ';'; only one to four sections are rejoined.
				switch(arr.length){
				case 1: formatString = arr[0];break;
				case 2: formatString = arr[0]+';'+arr[1];break;
				case 3: formatString = arr[0]+';'+arr[1]+';'+ arr[2];break;
				case 4: formatString = arr[0]+';'+arr[1]+';'+ arr[2]+ ';' + arr[3];break;
				}
			}else{
				// Category 0 or -1 builds the format from the displayed text. Scientific text gets
				// one more decimal than it shows, up to 10, with category 8, so "1.23E+05" gives
				// "0.000E+00". Other text becomes "0.0" plus one zero per shown decimal and "_ ",
				// with category 1, so "12.34" gives "0.000_ " and "12" gives "0.0".
				StringBuffer buf = new StringBuffer("0.0");
				if(formatstr != null)
					formatstr = formatstr.trim();
				if(formatstr != null && formatstr.contains("E")){
					buf.setLength(0);
					buf.append("0.0E+00");
					formatType = 8;
					if(formatstr.indexOf('.') != -1){
						int num =formatstr.indexOf('E') - formatstr.indexOf('.')-1;
						if(num>10)num=10;
						while(num-->0)
							buf.insert(formatstr.indexOf('.')+1, "0");
					}
					formatString = buf.toString();
				}else{
					if(formatstr != null && formatstr.indexOf('.') != -1){
						int num = formatstr.length()-formatstr.indexOf('.');
						if(num>10)num=10;
						for(int i=0;i<num-1;i++)
							buf.append("0");
						buf.append("_ ");
					}
					formatString = buf.toString();
					formatType = 1;
				}
			}
		}else if(type == 4){
			String formatstr = null;
			VAxis axis = null;
			StringBuffer formatbuf = new StringBuffer();
			if(selectitem == 6 || selectitem == 5
					|| selectitem == 20 || selectitem == 19 || selectitem == 33){
				int chartindex = 0;
				if(selectitem == 5){
					axis = chart.getChartArea().getYAxes(0);
					chartindex = 1;
				}
				else if(selectitem == 6){
					axis = chart.getChartArea().getXAxes(0);
					chartindex = 0;
				}else if(selectitem == 20){
					axis = chart.getChartArea().getXAxes(1);
					chartindex = 2;
				}else if(selectitem == 33){
					axis = chart.getChartArea().getZAxes(0);
					chartindex = 4;
				}else{
					axis = chart.getChartArea().getYAxes(1);
					chartindex = 3;
				}
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				if(num == -1){
					formatType = axis.getFormatTypeForTB();
					formatString = axis.getFormatStrForTB();
				}
				formatstr = axis.getFormatValueForBar();
			}else if(selectitem == 32){
				int dataindex = chart.getDataIndex();
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
			}else if(selectitem == 17){
				int col = (chart.getDataIndex() >> 16) - 1;
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatString = numberFormat;
					formatType = numberCategory;
				}
			}else if(selectitem == 18){
				int dataindex = chart.getDataIndex();
				int code = ((dataindex >> 16) - 1 << 16) + ((dataindex & 0xffff) - 1);
				int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
				formatType = AttrHelper.getIntAttrDSecond(chart.isheet, 268435485, num, -260);
				formatString = AttrHelper.getTextAttrF(chart.isheet, 268435485, num, 124);
				formatstr = getFormatValueForBar(chart);
				if(num == -1){
					formatString = numberFormat;
					formatType = numberCategory;
				}
			}
			if(selectitem == 17 && formatstr == null)
				return;
			// Type 4 needs a stored string containing ".0"; without one nothing changes.
			if(formatString != null){
				if (formatType == 4 ||
						formatType == 5 ||
						formatType == 7 ||
						formatType == 10 ||
						formatType == 9)
			           return;
				if (formatType == 11){
					int i = NumberFormatParser.getFormatType(formatString);
					if (i == 4 ||i == 5 ||
				    	i == 7 ||	i == 10 || i == 9)
						return;
				}
				if(formatString.indexOf(".0") == -1)
					return;
				String[] arr = FormatTypeResolver.splitFormatSections(formatString);
				if(arr == null)
					arr = new String[]{formatString};
				for(int i = 0; i<arr.length;i++){
					String section = arr[i];
					//当需要去除小数点位的样式末位含有小数点
					int num1 = section.indexOf('.', section.indexOf(']'));
					if(num1 != -1){
						// "0.0E+00" becomes "0E+00" with category 11 and stops the section loop. A
						// section with one ".0" and no ".00" loses it, so "0.0_ " gives "0_ ".
						// Otherwise one digit after the point is dropped, so "0.00" gives "0.0".
						if(num1 == 1 && section.equals("0.0E+00")){
							arr[i] = "0E+00";
							formatType = 11;
							break;
						}
						formatbuf.setLength(0);
						//判断是不是只有一个.0
						if(section.indexOf(".0") != -1 && section.indexOf(".00") == -1){
							for(; section.indexOf(".0") != -1; section = section.substring(num1+2, section.length()))
								formatbuf.append(section.substring(0, num1));
						}else{
							for(; section.indexOf(".0") != -1; section = section.substring(num1+2, section.length()))
								formatbuf.append(section.substring(0, num1+1));
						}
						formatbuf.append(section);
						arr[i] = formatbuf.toString();
					}
				}
				// More than four sections leave the string null.
				switch(arr.length){
				case 1: formatString = arr[0];break;
				case 2: formatString = arr[0]+';'+arr[1];break;
				case 3: formatString = arr[0]+';'+arr[1]+';'+ arr[2];break;
				case 4: formatString = arr[0]+';'+arr[1]+';'+ arr[2]+ ';' + arr[3];break;
				default: formatString = null;
				}
			}else{
				// From displayed text, a value with no point means no change. Scientific text with
				// one decimal becomes "0E+00", and with more it keeps one fewer, so "1.234E+05"
				// gives "0.00E+00". Plain text also keeps one fewer decimal: "12.34" gives "0.0_ "
				// and "12.3" gives "0_ ".
				if(formatstr != null)
					formatstr = formatstr.trim();
				if(formatstr == null || formatstr.indexOf('.') == -1)
					return;
				if(formatstr.contains("E")){
					int num2 = formatstr.indexOf('E')-formatstr.indexOf('.')-1;
					if(num2>10)num2=10;
					switch(num2){
					case 1: formatbuf.append("0E+00"); break;
					default:formatbuf.append("0.0E+00");
						int temp = formatstr.indexOf('.')+1;
						num2-=2;
						while(num2-->0)
							formatbuf.insert(temp, 0);
					}
				}else{
					if(formatstr.indexOf('.') == -1)
						return;
					int num2 = formatstr.length()-formatstr.indexOf('.');
					if(num2>10)num2=10;
					switch(num2){
					case 2: formatbuf.append("0_ ");break;
					default:formatbuf.append("0.");
						for(int i=0;i<num2-2;i++)
							formatbuf.append("0");
						formatbuf.append("_ ");
					}
				}
				formatString = formatbuf.toString();
				formatType = 1;
			}
		}
		ChartFormatUndo undo = null;
		String string = null;
		// Axes: findAttrI finds or makes the record for the category and findStringAttr for the
		// string. The record is stored under key 25, and bit 4 of the axis's -190 value is
		// cleared.
		if(selectitem == 6 || selectitem == 5
				|| selectitem == 20 || selectitem == 19|| selectitem == 33){
			string = ChartWizardConstantsObj.CHART_FORMAT_UNDO[3];
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int chartindex = 0;
			if(selectitem == 5)
				chartindex = 1;
			else if(selectitem == 6)
				chartindex = 0;
			else if(selectitem == 20)
				chartindex = 2;
			else if(selectitem == 33){
				chartindex = 4;
			}else {
				chartindex = 3;
			}
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, chartindex, 25, attr);
			int attrstyle = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 131072, chartindex, -190);
			int bit = 4;
			attrstyle = AttrHelper.setFlagBit(attrstyle, false, bit);									// false clears the flag bit
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 131072, chartindex, -190, attrstyle);
		}else if(selectitem == 32){
			// A trend-line label also passes the record through table.replaceInt after each
			// lookup, then clears bit 1 of the label's -172 value.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataindex = chart.getDataIndex();
			int code = (dataindex & 0xffff) - 1 + ((dataindex >> 16) - 1 << 16);
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			AttributeTable table = chart.isheet.getModel().getRecordCache();
			attr = table.replaceInt(268435485, -1, chart.isheet.getSheetID(), 268435485, attr, chart.isheet.getSheetID()); // choice: the (key, -1, sheet, key, index, sheet) reference take of AttributeTable.replaceInt, as ChartControl:661 and line 3067 of this class call it
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			attr = table.replaceInt(268435485, -1, chart.isheet.getSheetID(), 268435485, attr, chart.isheet.getSheetID());
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 851968, code, 25, attr);
			int attrstyle = AttrHelper.setFlagBit(AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 851968, code, -172), false, 1);
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 851968, code, -172, attrstyle);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}else if(selectitem == 17){
			// A series format takes over from the point-level ones: each point's 25 and -177
			// entries are applied with true, and the series' -175 is set to 0.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int col = (chart.getDataIndex() >> 16) - 1;
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 655360, col, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 655360, col, 25, attr);
			int[] indexss = ChartEditUtil.getBarIndexesOfSeries(chart.isheet, chart.chartIndex, col); // choice: its body returns the point codes (327680) whose high 16 bits are the series, the codes the loop below updates
			if(indexss != null){
				int size = indexss.length;
				for(int i=0;i<size;i++){
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, indexss[i], -1, 25, true);
					ChartEditUtil.applyChartAttr(chart.isheet, chart.chartIndex, 327680, indexss[i], -1, -177, true);
				}
			}
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 655360, col, -175, 0);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}else if(selectitem == 18){
			// A point stores its record and sets its own -177 to 0.
			undo = EmoFormatHandler.getChartUndoEdit(chart);
			int dataindex = chart.getDataIndex();
			int code = (dataindex & 0xffff) - 1 + ((dataindex >> 16) - 1 << 16);
			int num = AttrHelper.getIntAttrDThird(chart.isheet, chart.chartIndex, 327680, code, 25);
			int attr = AttrHelper.findAttrI(chart.isheet, 268435485, num, -260, formatType);
			attr = AttrHelper.findStringAttr(chart.isheet, 268435485, attr, 124, formatString);
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 327680, code, 25, attr);
			AttrHelper.setIntAttrWithIndex(chart.isheet, chart.chartIndex, 327680, code, -177, 0);
			string = "\u6570\u636e\u6807\u5fd7\u683c\u5f0f";
		}
		// Same undo and refresh tail as setFontIndex, plus setFormatBarStates so the toolbar state
		// is read again from the new format.
		Workbook book = chart.isheet.getModel().getWorkBook();
		if ((chart.getParent() instanceof PivotModel)
				&& !chart.isSheetChart()) {
			ApplicationUtil.fireUndo(
					chart.getUndoManager(), undo,
					string);
		} else {
			EditUndoHelper.recordRangeEditWithFlag(undo,
					string,
					book.getBookName(),
					book.getSelectID(), true, true,
					true);
		}
		AttrHelper.setFlagAttr(chart.isheet, chart.chartIndex, true);
		chart.dataChange();
		chart.setNeedLayout(true);
		chart.recalc();
		setFormatBarStates(chart);
		chart.repaint();
		ApplicationUtil.repaintMTable(book, false);
		chart.isheet.getModel().refreshView();	
	}

    static final void setPaintLinkChart(boolean flag) {
        // Writes the flag that isPaintLinkChart reads.
        emo.commonkit.ChartUtils.setEditingEnabled(flag);
    }

    public static void setRelativePlace(EditableObject comp, VChart vChart) {
        float x, y, w, h;
        // Stores the shape's edges as fractions of the chart's initial size, measuring a
        // vertically rotated shape by its rotated box. For x 10, y 20, w 40, h 10 rotated on a 100
        // by 200 chart, the box becomes 25, 5 sized 10 by 40, giving left 0.25, top 0.025, right
        // 0.35 and bottom 0.225.
        int chartWidth = vChart.getInitWidth();
        int chartHeight = vChart.getInitHeight();
        x = comp.getX();
        y = comp.getY();
        w = comp.getWidth();
        h = comp.getHeight();
        // a vertically rotated shape keeps its centre while width and height swap
        if (ShapeUtils2.isRotatedVertical(comp.getRotation())) {
            x = x + w / 2 - h / 2;
            y = y + h / 2 - w / 2;

            float temp = h;
            h = w;
            w = temp;
        }
        comp.setRelativeLeft(x / chartWidth);
        comp.setRelativeTop(y / chartHeight);
        comp.setRelativeRight((x + w) / chartWidth);
        comp.setRelativeBottom((y + h) / chartHeight);
    }

    public static int setScaleFontIndex(VChart vChart, double d, int curFontIndex) {
        // Divides the point size by d, the reverse of getScaleFontIndex, so 20 points with d 2
        // give 10. It uses the sheet model's attribute library, leaves line spacing alone, skips
        // replaceInt, has no exception handling, and falls back to the sheet default for a
        // non-positive size. The shared fontAttr is rebuilt and reassigned.
        int fontIndex = curFontIndex;
        fontAttr = AttributeUtils.buildStyleInto(fontIndex, vChart.isheet.getModel().getAttrLib(), fontAttr);
        float fontsize = (float) (fontAttr.getPointSize() / d);
        if (fontsize > 0) {
            fontAttr.setPointSizeExact(fontsize * 1.0);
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
        // Applies the given attributes to the active chart's selected element. While a title is in
        // edit mode, the font goes to that title's text through its STWord action manager, and no
        // chart undo is made here.
        VChart vChart = getActiveVChart();
        if (vChart.isTitleEdit()) {
            STWord stWord = vChart.getWord();
            stWord.getActionManager().formatFont(stWord, null, args);
        } else {
            // args must be a FormatAttributes on this path, since each branch casts it. The undo
            // object is taken first; a trend-line label (32) replaces it with
            // getChartUndoEdit(vChart) before its write.
            ChartFormatUndo undo = EmoFormatHandler.getChartUndoEdit(vChart, false);
            int titleIndex = vChart.getSelectItem();
            int index = 0;
            AttributeTable lib = vChart.isheet.getModel().getAttrLib();
            asm.setLib(vChart.isheet.getModel().getAttrLib());
            // Unlike setFontIndex, the given attributes become the index directly through
            // getStyleIndex in the sheet model's library; the element mapping is the same.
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
                AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 524288, index1, 10, attrIndex);
            } else if (titleIndex == 6 || titleIndex == 5 || titleIndex == 33 || titleIndex == 20
                    || titleIndex == 19) {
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
                AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 131072, index, 10, attrIndex);
            } else if (titleIndex == 12) {
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                AttrHelper.setIntAttrDefault(vChart.isheet, vChart.chartIndex, 393216, 10, attrIndex);
            } else if (titleIndex == 7 || titleIndex == 9 || titleIndex == 8 || titleIndex == 22
                    || titleIndex == 23 || titleIndex == 15 || titleIndex == 16 || titleIndex == 24
                    || titleIndex == 25 || titleIndex == 34) {
                // The title slot mapping matches setFontIndex. index starts at 7, so selection 24
                // keeps 7.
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
                deleteChartTitleIndex(vChart, 786432, attrIndex, index);
                AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 786432, index, 10, attrIndex);
            } else if (titleIndex == 17 || titleIndex == 18) {
                // the high and low 16 bits of the data index are 1-based
                int index1 = vChart.getDataIndex();
                // A series label also runs clearPoint with -173 over its points and resets their
                // labels. A point label stores its index, then has its text rewritten.
                if (titleIndex == 17) {
                    index = (index1 >> 16) - 1;
                    FormatAttributes attr = (FormatAttributes) args;
                    int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                    AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 655360, index, 10, attrIndex);
                    clearPoint(vChart, ChartEditUtil.getBarIndexesOfSeries(vChart.isheet, vChart.chartIndex, index),
                            -173);
                    deleteLabelTextIndex(vChart, attrIndex);
                } else {
                    index = ((index1 >> 16) - 1 << 16) + ((0xffff & index1) - 1);
                    FormatAttributes attr = (FormatAttributes) args;
                    int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                    AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 327680, index, 10, attrIndex);
                    deleteDataPointTextIndex(vChart, index);
                }
            } else if (titleIndex == 32) {
                int index1 = vChart.getDataIndex();
                index = (0xffff & index1) - 1 + ((index1 >> 16) - 1 << 16);
                undo = EmoFormatHandler.getChartUndoEdit(vChart);
                FormatAttributes attr = (FormatAttributes) args;
                int attrIndex = AttributeUtils.getStyleIndex(attr, lib);
                deleteChartTitleIndex(vChart, 851968, attrIndex, index);
                AttrHelper.setIntAttrWithIndex(vChart.isheet, vChart.chartIndex, 851968, index, 10, attrIndex);
            }
            // The toolbar state is refreshed before the undo is recorded. The chart is then
            // flagged and the table repainted, without the dataChange and recalc calls that
            // setFontIndex makes.
            setFormatBarStates(vChart);
            Workbook iBook = vChart.isheet.getModel().getWorkBook();
            if (vChart.getParent() instanceof PivotModel && !vChart.isSheetChart()) {
                ApplicationUtil.fireUndo(vChart.getUndoManager(), undo, "字体"); //$NON-NLS-1$
            } else {
                EditUndoHelper.recordRangeEditWithFlag(undo, "字体", iBook.getBookName(), iBook.getSelectID(), true, true, true); //$NON-NLS-1$
            }
            AttrHelper.setFlagAttr(vChart.isheet, vChart.chartIndex, true);
            ApplicationUtil.repaintMTable(iBook, false);
            vChart.isheet.getModel().refresh();
        }
        return null;
    }
}
