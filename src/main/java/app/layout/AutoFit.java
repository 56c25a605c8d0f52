/*
 * Automatically resizes the font of a shape's text so that its laid-out text fits the shape's
 * inner text area along one axis, then copies the chosen size to the related text boxes of the
 * enclosing group. fitObject is the entry point: it checks global and per-object switches, then
 * calls fitFontSize. fitFontSize lays the text out again and again through layoutWithFontSize,
 * moving the size with stepFontSize between 8 and 65, and uses the static shrinking and enlarging
 * flags to remember which way it is moving. findTextBox and collectRelatedObjects pick the group
 * members that share the size, and applyFontToGroup writes it to them while the applying flag is
 * set. fitChildren runs the same fit on every child of a group.
 */
package app.layout;

import com.android.a.a.d.n;
import com.android.a.a.p;

import emo.commonkit.ChartAttributes;
import emo.drawing.shape.ObjectContainer;
import emo.editor.control.EditableObject;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.layout.LayoutUpdater;
import emo.layout.TextUtils2;
import emo.simpletext.model.SimpleAttributeSet;
import app.wp.control.TextObject;
import emo.wp.layout.FlowRootView;
import emo.wp.layout.ParaView;

import java.util.Vector;

/**
 * All state is static, so the direction flags and the applying guard are shared by every fit in
 * the process, including nested calls.
 */
public class AutoFit {
    /**
     * Direction of the current search, which persists between loop passes and between calls:
     * shrinking stops the search as soon as the text fits, and enlarging makes an overflow step
     * back once and stop.
     */
    private static boolean shrinking, enlarging;
    /**
     * True only while applyFontToGroup runs, so that fitObject starts no nested fit while other
     * boxes receive the new size.
     */
    private static boolean applying;

    /**
     * Returns the next font size in the chosen direction, always within 8..65; from 10 to 60 the
     * step is a tenth of the size, truncated. Increasing: 7→8, 9→10, 25→27, 59→64, 60→65.
     * Decreasing: 70→65, 63→60, 25→23, 10→9, 9→8, 8→8.
     */
    public static float stepFontSize(float fontSize, boolean increase) {
        if (increase) {
            if (fontSize < 8f) {
                return 8f;
            } else if (fontSize >= 8f && fontSize < 10f) {
                return fontSize + 1;
            } else if (fontSize >= 10f && fontSize < 60f) {
                return fontSize + (int) (fontSize / 10f);
            } else {
                return 65f;
            }
        } else {
            if (fontSize > 65f) {
                return 65f;
            } else if (fontSize > 60f && fontSize <= 65f) {
                return 60f;
            } else if (fontSize > 10f && fontSize <= 60f) {
                return fontSize - (int) (fontSize / 10f);
            } else if (fontSize > 8f && fontSize <= 10f) {
                return fontSize - 1;
            } else {
                return 8f;
            }
        }
    }

    /**
     * Writes the size into the document over the editor's whole range (length is end minus start),
     * then builds and lays out a new root view. Every trial therefore changes the stored text, not
     * just a preview, which is why fitFontSize lays out once more with the final size. The editor
     * must also be a TextObject, or the cast fails.
     */
    private static FlowRootView layoutWithFontSize(TextEditor editor, Document2 doc, float fontSize) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        doc.getAttributeStyleManager().setFontSize(attr, fontSize);
        doc.setLeafAttributes(editor.getStartOffset(), editor.getEndOffset() - editor.getStartOffset(), attr);

        FlowRootView rootView = ((TextObject) editor).createView(false);
        rootView.layoutAll();
        return rootView;
    }

    public static void refreshLayout(p g, EditableObject source, double maxWidth, double maxHeight, n pt) {
        if (pt != null) {
            pt.a();
        }

        if (pt != null) {
            pt.b();
        }

        com.android.a.a.d.p geo;
        if ((geo = source.getBounds()) != null) {
            geo.a();
            geo.b();
            geo.d();
            geo.c();
        } else {
            source.getX();
            source.getY();
            source.getHeight();
            source.getWidth();
        }
    }

    public static void fitObject(EditableObject source) {
        // Returns unless bit 1 or bit 2 of TextUtils2.autoFitFlags is set, or the object has auto
        // fit enabled.
        if ((TextUtils2.autoFitFlags & 1) == 0 && (TextUtils2.autoFitFlags & 2) == 0 && !source.isAutoFitEnabled()) {
            return;
        }

        // Skipped while a group update is being applied, or while SmartArtFacade reports an
        // update, so that writing a font into one box does not start another fit.
        if (!applying && !SmartArtFacade.isUpdating()) {
            fitFontSize(source, false);
        }
    }

    /**
     * srcMustFit is true only when called from fitChildren. Only shapes of type 4 or 6 whose
     * content is an editable TextEditor are fitted.
     */
    protected static void fitFontSize(EditableObject source, boolean srcMustFit) {
        int shapeType = source.getShapeType();
        if (shapeType != 4 && shapeType != 6) {
            return;
        }

        Object currentObject = source.getContent();
        if (!(currentObject instanceof TextEditor)) {
            return;
        }

        if (source.isReadOnly()) {
            return;
        }

        TextEditor editor = (TextEditor) currentObject;
        Document2 doc = editor.getEWord().getDocument();
        long start = editor.getRange().getStartOffset(doc);
        // The size of the leaf at the start of the range is taken as the starting size for the
        // whole text.
        float fontSize = doc.getAttributeStyleManager().getFontSize(doc.getLeaf(start));

        // 计算文本框区域
        com.android.a.a.d.p bounds = source.getBounds();
        // The object's text bounds, when present, replace its full bounds as the area to fill.
        if (source.hasTextBounds()) {
            bounds = source.getTextBounds();
        }
       // The usable extent is bounds.c() minus the gap and size attributes of the object's text
       // attribute sheet entry.
       float innerWidth = (float) bounds.c()
           - ChartAttributes.getGap(source.getAttrSheet(), source.getTextAttrKind(), source.getTextAttrIndex())
               - ChartAttributes.getSize(source.getAttrSheet(), source.getTextAttrKind(), source.getTextAttrIndex());
       // The other usable extent is bounds.d() minus the offset and spacing attributes of the same
       // entry.
       float innerHeight = (float) bounds.d()
           - ChartAttributes.getOffset(source.getAttrSheet(), source.getTextAttrKind(), source.getTextAttrIndex())
               - ChartAttributes.getSpacing(source.getAttrSheet(), source.getTextAttrKind(), source.getTextAttrIndex());
        String text = editor.getTextString();

        // 先布局一次
        FlowRootView rootView = layoutWithFontSize(editor, doc, fontSize), newView;

        if (rootView == null) {
            return;
        }

        // 记下原先的行数
        short line = 1;
        Object flowView = rootView.getChildView();
        if (flowView != null) {
            // The line count of the first child view is kept as a baseline, so that a later layout
            // that wraps into more lines can be spotted; it defaults to 1 when there is no child
            // view.
            line = ((ParaView) flowView).getLineCount();
        }

        // 调整字号大小，通过父容器（FlowRootView）的 getContentWidth/Height 计算文本所占用区域大小
        boolean fitWidth = TextUtils2.isCertainType(ChartAttributes.getLayout(source.getAttrSheet(), source.getTextAttrKind(), source.getTextAttrIndex())); // 竖排
        // The measured content width is compared with innerHeight when fitWidth is true; otherwise
        // the content height is compared with innerWidth.
        float contentSize = fitWidth ? rootView.getContentWidth() : rootView.getContentHeight();
        float limit = fitWidth ? innerHeight : innerWidth;
        float newSize = fontSize;
        newView = rootView;
        // Example with limit 100 and a start of 12: content 120 shrinks the text to 11 and relays
        // it out; if that gives 95, the pass ends with 11 because shrinking is set. If 12 gives
        // 80, the text grows to 13 (say 90), then 14 (say 105); that overflow while enlarging
        // steps back to 13 and stops without another layout.
        while (true) {
            if (contentSize > limit) {
                // The text overflowed right after growing, so one step down undoes the last
                // growth. No layout is done here; the final layout below applies the size.
                if (enlarging) {
                    newSize = stepFontSize(newSize, false);
                    enlarging = false;
                    break;
                } else {
                    shrinking = true;
                    // 缩小
                    newSize = stepFontSize(newSize, false);
                    newView = layoutWithFontSize(editor, doc, newSize);
                    // Stops at the lower bound of 8 and clears shrinking, so the next call starts
                    // without a direction.
                    if (newSize <= 8) {
                        shrinking = false;
                        newSize = 8;
                        break;
                    }
                }
            } else if (contentSize < limit) {
                if (shrinking) {
                    shrinking = false;
                    break;
                } else {
                    enlarging = true;
                    // 放大
                    newSize = stepFontSize(newSize, true);
                    newView = layoutWithFontSize(editor, doc, newSize);
                    // Stops at the upper bound of 65 and clears enlarging for the next call.
                    if (newSize >= 65) {
                        enlarging = false;
                        newSize = 65;
                        break;
                    }
                }
            }

            // Measures the view from the latest trial layout. When no branch above ran, newView is
            // still the first layout.
            if (fitWidth) {
                contentSize = newView.getContentWidth();
            } else {
                contentSize = newView.getContentHeight();
            }
            // 但有可能布局成文字换行的情况，这是不合理的结果，调整fontsize重新布局
            short newLine = 1;
            flowView = newView.getChildView();
            if (flowView != null) {
                newLine = ((ParaView) flowView).getLineCount();
            }
            // If the trial wrapped into more lines than the first layout and the text begins with
            // the fixed bracketed prefix, the size goes back one step and the search ends.
            if (newLine > line && text.startsWith("[\u6587\u672c]")) {
                newSize = stepFontSize(newSize, false);
                break;
            }
            // Empty content falls back to the smallest size, 8; a negative content size ends the
            // search with the current size.
            if (contentSize == 0f) {
                newSize = 8;
                break;
            }
            if (!(contentSize > 0f)) {
                break;
            }
        }

        ObjectContainer group;
        EditableObject[] all = null;
        boolean singleTxtBox = true;
        if ((group = findTextBox(source)) != null) {
            all = collectRelatedObjects(group, source);

            for (EditableObject d : all) {
                if (!d.equals(source)) {
                    if (d.getFitFontSize() < newSize) {
                        source.setFitFontSize(newSize);
                        newSize = d.getFitFontSize(); // 文本框组合对象之所以成组，对应的文本的字号必须大小一致。所以这里取最小值作为整体的字号大小
                        singleTxtBox = false;
                    }
                }
            }
        }

        // 调整源对象字号
        layoutWithFontSize(editor, doc, newSize);
        if (singleTxtBox) {
            source.setFitFontSize(newSize);
        }

        // 更新字号不一样时，及时更新所有的绑定文本框
        if (newSize != fontSize) {
            SimpleAttributeSet attr = new SimpleAttributeSet();
            doc.getAttributeStyleManager().setFontSize(attr, newSize);
            doc.setLeafAttributes(editor.getStartOffset(), editor.getEndOffset() - editor.getStartOffset(), attr);
            applying = true;
            applyFontToGroup(all, source, attr, srcMustFit);
            applying = false;
        }
    }

    /**
     * Does nothing when no group was found (all is null). Skips the source, checked by identity,
     * and any member that is read-only or whose content is not a TextEditor.
     */
    private static void applyFontToGroup(EditableObject[] all, EditableObject source, SimpleAttributeSet attr ,boolean srcMustFit) {
        if (all == null) {
            return;
        }
        for (EditableObject d : all) {
            if (d == source) {
                continue;
            }

            Object sel = d.getContent();
            if (sel instanceof TextEditor && !d.isReadOnly()) {
                TextEditor chs = (TextEditor) sel;
                Document2 d2 = chs.getEWord().getDocument();
                // 设置空间的字号
                d2.setLeafAttributes(chs.getStartOffset(), chs.getEndOffset() - chs.getStartOffset(), attr);
                // When called through fitChildren, where every child is fitted in turn, only the
                // attribute is written here. Otherwise the member is laid out again, and its shape
                // is updated when the source's layout type is 2.
                if (!srcMustFit) {
                    chs.dolayout();
                    // source 的布局类型为 2 时，需要更新其所关联的形状
                    if (source.getLayoutType() == 2) {
                        LayoutUpdater.layoutEditObject(d, null, 1);
                    }
                }
            }
        }
    }

    /**
     * Returns the group's children by default; each group type family below chooses bound text
     * boxes instead. For the first four families, a source whose group id equals the group's id
     * falls through to group.getElements() at the end.
     */
    private static EditableObject[] collectRelatedObjects(EditableObject group, EditableObject source) {
        EditableObject[] all = group.getChildren();
        int groupType = group.getGroupType();
        // 收集各元素中为 TextObject 的第一个绑定文本框
        if (groupType == 10 || groupType == 26 || groupType == 23 || groupType == 14) {
            // Takes the first bound text box of each element whose content is a TextObject. If
            // none qualifies, the group's children are kept.
            if (source.getGroupId() != group.getId()) {
                EditableObject[] elements = group.getElements();
                Vector<EditableObject> text = new Vector<>();
                for (int i = 0, size = elements.length; i < size; i++) {
                    EditableObject[] lk;
                    if ((lk = elements[i].getBoundTextBoxes()) != null && lk[0].getContent() instanceof TextObject) {
                        text.add(elements[i].getBoundTextBoxes()[0]);
                    }
                }
                if (text.size() > 0) {
                    all = new EditableObject[text.size()];
                    text.toArray(all);
                }
                return all;
            }
        }
        // 收集各元素的全部绑定文本框
        else if (groupType == 11 || groupType == 15 || groupType == 85) {
            // Takes every bound text box of every element, in element order.
            if (source.getGroupId() != group.getId()) {
                EditableObject[] elements = group.getElements();
                Vector<EditableObject> text = new Vector<>();
                for (EditableObject d : elements) {
                    EditableObject[] lk;
                    if ((lk = d.getBoundTextBoxes()) != null) {
                        for (EditableObject d2 : lk) {
                            text.add(d2);
                        }
                    }
                }
                all = new EditableObject[text.size()];
                text.toArray(all);
                return all;
            }
        }
        // 收集各元素的第二个绑定文本框
        else if (groupType == 9 || groupType == 127) {
            // Takes the second bound text box of each element that has at least two; elements with
            // fewer are left out.
            if (source.getGroupId() != group.getId()) {
                EditableObject[] elements = group.getElements();
                Vector<EditableObject> text = new Vector<>();
                for (int i = 0, size = elements.length; i < size; i++) {
                    EditableObject[] lk;
                    if ((lk = elements[i].getBoundTextBoxes()) != null) {
                        if (lk.length > 1) {
                            text.add(lk[1]);
                        }
                    }
                }
                all = new EditableObject[text.size()];
                text.toArray(all);
                return all;
            }
        }
        // 收集各元素的第一个绑定文本框
        else if (groupType == 116 || groupType == 117 || groupType == 37 || groupType == 86 || groupType == 79
                || groupType == 74 || groupType == 71 || groupType == 65 || groupType == 61 || groupType == 59
                || groupType == 56 || groupType == 83 || groupType == 28) {
            // Takes the first bound text box of each element that has any.
            if (source.getGroupId() != group.getId()) {
                EditableObject[] elements = group.getElements();
                Vector<EditableObject> text = new Vector<>();
                for (EditableObject d : elements) {
                    EditableObject[] lk;
                    if ((lk = d.getBoundTextBoxes()) != null) {
                        text.add(lk[0]);
                    }
                }
                all = new EditableObject[text.size()];
                text.toArray(all);
                return all;
            }
        } else if (groupType == 84) {
            Vector<EditableObject> text = new Vector<>();
            int[] ids = source.getLinkedIds();
            EditableObject[] elements = group.getElements();
            // Without linked ids, each bound box of each element contributes that box's own first
            // bound text box. With linked ids, each element is added followed by all of its bound
            // boxes.
            if (ids == null) {
                for (int i = 0; i < elements.length; i++) {
                    EditableObject[] lk = elements[i].getBoundTextBoxes();
                    if (lk != null) {
                        EditableObject[] copy = new EditableObject[lk.length];
                        for (int j = 0; j < lk.length; j++) {
                            text.add(lk[j].getBoundTextBoxes()[0]);
                        }
                    }
                }
            } else {
                for (int i = 0; i < elements.length; i++) {
                    text.add(elements[i]);
                    EditableObject[] lk = elements[i].getBoundTextBoxes();
                    if (lk != null) {
                        for (int j = 0; j < lk.length; j++) {
                            text.add(lk[j]);
                        }
                    }
                }
            }
            all = new EditableObject[text.size()];
            text.toArray(all);
            return all;
        } else if (groupType == 2) {
            Vector<EditableObject> text = new Vector<>();
            EditableObject[] elements = group.getElements();
            // With linked ids, each element and its first bound box are added. If the source is
            // its parent's first linked id, only the first bound boxes are added. Otherwise the
            // second box is added from each element that has exactly two.
            if (source.getLinkedIds() != null) {
                for (int i = 0; i < elements.length; i++) {
                    text.add(elements[i]);
                    text.add(elements[i].getBoundTextBoxes()[0]);
                }
            } else if (source.getParent().getLinkedIds()[0] == source.getId()) {
                for (int i = 0; i < elements.length; i++) {
                    text.add(elements[i].getBoundTextBoxes()[0]);
                }
            } else {
                for (int i = 0; i < elements.length; i++) {
                    EditableObject[] lk = elements[i].getBoundTextBoxes();
                    if (lk != null && lk.length == 2) {
                        text.add(lk[1]);
                    }
                }
            }
            all = new EditableObject[text.size()];
            text.toArray(all);
            return all;
        } else if (groupType == 47) {
            EditableObject parent = source.getParent();
            // With one linked id on the parent, the first bound box of each element is used. With
            // two, the index is 1 when the source is the parent's second linked id, else 0, and
            // that box is taken from every sub-element of every element.
            if (parent.getLinkedIds() != null && parent.getLinkedIds().length==1) {
                EditableObject[] source1 = group.getElements();
                if (source1 != null) {
                    int n = source1.length;
                    all = new EditableObject[n];
                    for (int i = 0; i < n; i++) {
                        all[i] = source1[i].getBoundTextBoxes()[0];
                    }
                }
                return all;
            } else if (parent.getLinkedIds() != null && parent.getLinkedIds().length==2) {
                int i = source.getId() == parent.getLinkedIds()[1] ? 1 : 0;
                Vector<EditableObject> text = new Vector<>();
                EditableObject[] source1 = group.getElements();
                EditableObject[] elements;
                if (source1 != null) {
                    for (int j = 0; j < source1.length; j++) {
                        elements = source1[j].getElements();
                        if (elements != null) {
                            for (EditableObject element : elements) {
                                text.add(element.getBoundTextBoxes()[i]);
                            }
                        }
                    }
                    all = new EditableObject[text.size()];
                    text.toArray(all);
                }
                return all;
            }
            return all;
        } else {
            return all;
        }
        return group.getElements();
    }

    /**
     * @param object , 参数可以组合对象的子元素，可以是组合对象的自身
     * @return 包含文本框的组合对象
     */
    public final static ObjectContainer findTextBox(EditableObject object) {
        // Walks from the object's parent up to the outermost ancestor. That root is returned when
        // its object type is 21 and its group type is not negative; this check comes first, so a
        // nested container inside such a group yields the root. Otherwise the object itself is
        // returned if it is a container, or else null.
        if (object != null) {
            // 防止 source 为一几组合，而寻找文本框容器时将自身返回的代码
            EditableObject parent = object.getParent(), group;
            if (parent != null) {
                for (group = parent; group.getParent() != null; group = group.getParent());
                if (group.getObjectType() == 21 && group.getGroupType() > -1) {
                    return (ObjectContainer) group;
                }
            }
            if (object instanceof ObjectContainer) { // 当 object 自身为组合时
                return (ObjectContainer) object;
            }
        }
        return null;
    }

    // 对组合对象的子元素逐个调整字号
    public static void fitChildren(EditableObject source) {
        // Each child is fitted with srcMustFit true, so the other members only receive the
        // attribute and are laid out when their own turn comes.
        EditableObject[] all = source.getChildren();
        if (all != null) {
            emo.layout.SelectionHelper.flatten(all);
            for (EditableObject d : all) {
                fitFontSize(d, true);
            }
        }
    }
}
