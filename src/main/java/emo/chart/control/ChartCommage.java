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

/**
 * Static helpers for charts: a check of selected objects, chart attribute resets, copying of text
 * box contents, and the number unit tables.
 */
public class ChartCommage {

    public static FormatAttributes fontAttr = new FormatAttributes();
    private static com.android.a.a.g handlerColor1 = new com.android.a.a.g(212, 212, 212);

    /**
     * Loaded when the class is first used, so MainTool.getContext() must already return a context
     * by then.
     */
    static Drawable selectDrawable = MainTool.getContext().getResources().getDrawable(R.drawable.yozo_ui_icon_object_select_handle);

    private static STAttrStyleManager asm = (STAttrStyleManager) ReflectionHelper.createInstanceWithArgs("emo.simpletext.model.STAttrStyleManager", new Object [] { null, 19 });

    /**
     * Shows message w11127 once and returns true at the first object of type 3 found; a null
     * array, or one with no such object, returns false. Groups (type 22) are searched one level
     * deep. Containers (type 21) are searched for their own type 3 objects and inside their
     * groups, but no deeper.
     */
    public static boolean callErrorDialog(EditableObject[] fields) {
        if (fields != null) {
            int size = fields.length;
            for (int i = 0; i < size; i++) {
                if (fields[i].getObjectType() == 3) {
                    MessageDialog.showOnUiThread("w11127");
                    return true;
                } else if (fields[i].getObjectType() == 22) {
                    EditableObject[] objs = fields[i].getGroupObjects();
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
                                EditableObject[] objs1 = objs[k].getGroupObjects();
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
     * Applies the attribute once for each entry of column, on the chart's sheet and chart index. A
     * null column does nothing.
     */
    private static void clearPoint(VChart chart, int[] column, int type) {
        if (column != null) {
            int size = column.length;
            for (int i = 0; i < size; i++) {
                // Only the listed type codes act. Each set passes its own fixed value to
                // applyChartAttr (75, -1 or 26), and any other type leaves the chart unchanged.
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
     * LIST and CFFIC are read by the same index, so CFFIC[i] is the multiplier for LIST[i]. For
     * example, index 3 gives 1E4 and the last index gives 1E12. Both arrays must keep the same
     * length and order.
     */
    public static final String[] LIST = new String[]{"无", "百", "千", "万", "十万", "百万", "千万", "亿", "十亿", "兆"};

 //其实就是对应unit的次方数
    public static final double[] CFFIC = new double[]{1, 1E2, 1E3, 1E4, 1E5, 1E6, 1E7, 1E8, 1E9, 1E12};
    public static final String[] LIST_EN = new String[]{"None", "Hundreds", "Throusands", "Millions", "Billions", "Trillions"};
    /**
     * Indexed like LIST, with one value per LIST entry. Each value picks an entry of LIST_EN, so
     * every value must stay below six, the length of LIST_EN.
     */
    public static final int[] TRANSFORM_CMB_EN = new int[]{0,1,2,3,5,3,5,5,4,5};

    private static int numberCategory;
    private static String numberFormat;

    public static int LIMIT = 3;
    private static com.android.a.a.g handlerColor2 = new com.android.a.a.g(185, 185, 185);
    private static com.android.a.a.g handlerColor3 = new com.android.a.a.g(136, 136, 136);
    private static com.android.a.a.g handlerColor4 = new com.android.a.a.g(87, 124, 164);
    private static com.android.a.a.g handlerColor5 = new com.android.a.a.g(157, 230, 230, 128);
    private static com.android.a.a.ae temp = new com.android.a.a.ae();

    // Copies the text box contents of the source objects, in order, into the text boxes of the target objects.
    public static void cloneTextBox(DoorsRecord source, int srcType, DoorsRecord target, int typeTarget) {
        // Any exception is swallowed here. A failure part way through leaves the targets that were
        // already pasted as they are.
        try {
            ArrayList<CopyContext> list = new ArrayList<CopyContext>();
            EditableObject[] fields = AttrHelper.getFieldArrayDefault(source, srcType);
            if (fields != null) {
                int size = fields.length;
                // One clip item receives the data of every copy made below.
                ClipItem item = ClipBoard.createClipItem();

                for (int i = 0; i < size; i++) {
                    SolidObjectEditor editor = fields[i].getEditor();
                    // An object whose editor has content type 7 counts as a text box before its
                    // object type is checked. Such an object is copied as one box, and its group
                    // members are not visited.
                    if (editor != null && editor.getContentType() == 7) {
                        TextEditor textEditor = (TextEditor) editor;
                        ComposeElement composeElement = textEditor.getRange();
                        CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getClipData(), composeElement);
                        list.add(cc);
                    } else if (fields[i].getObjectType() == 22) {
                        EditableObject[] objs = fields[i].getGroupObjects();
                        if (objs != null) {
                            for (EditableObject obj : objs) {
                                SolidObjectEditor editor1 = obj.getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    TextEditor textEditor = (TextEditor) editor1;
                                    ComposeElement composeElement = textEditor.getRange();
                                    CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getClipData(), composeElement);
                                    list.add(cc);
                                }
                            }
                        }
                    } else if (fields[i].getObjectType() == 21) {
                        EditableObject[] objs = ((ObjectContainer) fields[i]).getCurrentObjects();
                        if (objs != null) {
                            int objSize = objs.length;
                            for (int objIndex = 0; objIndex < objSize; objIndex++) {
                                SolidObjectEditor editor1 = objs[objIndex].getEditor();
                                if (editor1 != null && editor1.getContentType() == 7) {
                                    TextEditor textEditor = (TextEditor) editor1;
                                    ComposeElement composeElement = textEditor.getRange();
                                    CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getClipData(), composeElement);
                                    list.add(cc);
                                } else if (objs[objIndex].getObjectType() == 22) {
                                    EditableObject[] objs1 = objs[objIndex].getGroupObjects();
                                    if (objs1 != null) {
                                        for (EditableObject obj : objs1) {
                                            SolidObjectEditor editor2 = obj.getEditor();
                                            if (editor2 != null && editor2.getContentType() == 7) {
                                                TextEditor textEditor = (TextEditor) editor2;
                                                ComposeElement composeElement = textEditor.getRange();
                                                CopyContext cc = (CopyContext) textEditor.getEWord().getDocument().copy(item.getClipData(), composeElement);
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
            // Targets are walked in the same order as the sources, so the n-th copied text box is
            // pasted into the n-th target text box. If the source gives no fields, the list is
            // empty and nothing is pasted.
            EditableObject[] eobjs = AttrHelper.getFieldArrayDefault(target, typeTarget);
            if (eobjs != null) {
                int size = eobjs.length;
                // Counts the copies used across all targets, including nested ones. It is separate
                // from the per-array loop index objIndex1, which restarts for each container.
                int objIndex = 0;

                for (int i = 0; i < size; i++) {
                    SolidObjectEditor editor = eobjs[i].getEditor();
                    if (editor != null && editor.getContentType() == 7) {
                        // Target boxes beyond the number of copies are left unchanged, and surplus
                        // copies are never pasted.
                        if (objIndex < list.size()) {
                            TextEditor textEditor = (TextEditor) editor;
                            ComposeElement element = textEditor.getRange();
                            Document2 document2 = textEditor.getEWord().getDocument();
                            document2.setPrintConstructDoc(true);
                            document2.paste((ContentHolder) list.get(objIndex), element);
                            objIndex++;
                        }
                    } else if (eobjs[i].getObjectType() == 22) {
                        EditableObject[] objs = eobjs[i].getGroupObjects();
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
                                    EditableObject[] objs1 = objs[objIndex1].getGroupObjects();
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

    public static void delete(VChart chart) {
        delete(chart, true);
    }
}
