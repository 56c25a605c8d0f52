package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.ConstantPool;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.resource.label.ResourceStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextModel;
import emo.wp.funcs.list.BNUtility;

import java.util.ArrayList;
import java.util.Hashtable;
import com.android.a.a.g;
import app.ui.widget.CharFormat;
import emo.commonkit.CharCodes;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import emo.doc.model.AttributeSet2;
import app.doors.AttributeTable;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.TableRow;
import emo.i.i.document.ZoomController;
import emo.doors.settings.AppSettings;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.TextLeafElement;
import emo.commonkit.MeasureUtil;
import emo.style.BorderStyle;
import emo.simpletext.layout.ParagraphAttributes;
import app.wp.control.AttrApplier;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.LayoutUtil;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.TextLayoutUtil;
import emo.simpletext.style.TextStyle;
import emo.commonkit.MeasureUtil;
import emo.style2.ShapeStyle;
import emo.simpletext.style.TextStyle;
import emo.editor.control.EditableObject;
import emo.layout.TextUtils2;
import emo.book.model.SheetView;
import app.table.model.ElementContainer;
import app.table.model.RowElement;
import app.table.model.TableModel;
import emo.doc.model.Document2;
import emo.interfacekit.table.TableUtils;
import emo.simpletext.model.ElementTreeUtil;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.model.edit.StyleEdit;
import java.util.Arrays;

/**
 * Works on state inherited from STAttrStyleManager: doors (the document, cast to WPDocument
 * wherever revisions are read), editorType, the off position array, lib, currentStyle with
 * currentStyleIndex, and the cached defaultFontAttrs.
 */
public class AttributeStyleManager extends STAttrStyleManager {

    /**
     * Set only through setElementSource and read only by isComposeRevised; while it is null the
     * compose-element revision test always answers false.
     */
    private Paragraph composeRoot;
    /**
     * Created only by initPool for special content types and left null otherwise, which is why
     * clearCache and dispose check for null before using it.
     */
    private Hashtable<AttrRecord, CharStyle> styleCache;
    /**
     * A single mutable probe key reused by every pool lookup under its own lock; it is never
     * stored in styleCache, because the next lookup would change it in place.
     */
    private AttrRecord cacheKey;
    /**
     * Scratch list used only inside mergeStyleNames under its own lock and emptied before that
     * method returns, so it holds nothing between calls.
     */
    private ArrayList<String> styleNameList = new ArrayList<String>();

    public AttributeStyleManager(Document2 doc, int editorType) {
        super(doc, editorType);
        // Runs after the super constructor so doors and editorType are already set when the
        // pooling decision is made.
        initPool();
    }

    /**
     * Grows off to twice the requested index when that index is not yet valid, copying the old
     * positions, and returns the index unchanged; with off.length 4 and minCapacity 4 the array
     * becomes length 8 with the first four positions kept.
     */
    private int ensureOffCapacity(int minCapacity) {
        if (minCapacity >= off.length) {
            int[] arrOff = new int[minCapacity * 2];
            System.arraycopy(off, 0, arrOff, 0, off.length);
            off = arrOff;
        }
        return minCapacity;
    }

    /**
     * 返回考虑修订显示设置后的属性值
     */
    private final int getRevisionAwareAttribute(AttributeSet2 para,
                                                short[] attr,
                                                short[] ctrlPropsValueAttr,
                                                boolean onlyParagraphAttr,
                                                boolean excludeAllStyle) {
        // Starts from the stored -301 value, which getCharFontAttrsForView uses for the underline
        // field, and overrides it only when the run carries a revision that the revision editor
        // contains, the document is not SS and the view mode is neither 1 nor 3.
        int intValue = getAttribute(attr, ctrlPropsValueAttr, -301, onlyParagraphAttr);
        int[] flags = getRevision(para);
        if (flags == null || isSS() || !((WPDocument) doors).getRevisionEditor().containsRevision(flags)) {
            return intValue;
        }
        // ranges[0], [2] and [4] are the display settings for revision types 1, 2 and 12; settings
        // 3 and 4 map to the returned values 2 and 3, so a setting of 4 with a matching type-1
        // group yields 3.
        int[] ranges = ((WPDocument) doors).getRevisionEditor().getRevisionRanges();
        int insDel = ranges[0];
        int ins = ranges[2];
        int style = ranges[4];
        int mode = doors.getRevisionViewMode();
        if (mode == 1 || mode == 3)
            return intValue;

        // Groups are scanned in stored order and the first matching group wins; excludeAllStyle
        // suppresses the type 1 and 2 cases but not type 12, which only needs
        // isShowRevisionAttribute.
        for (int i = 0, size = flags.length / 4; i < size; i++) {
            int type = flags[i * 4 + 1];

            if ((insDel == 3 || insDel == 4)
                    && type == 1
                    && isShowRevisionInsertDelete((WPDocument) doors)
                    && !excludeAllStyle) {
                return insDel - 1;
            }
            if ((ins == 3 || ins == 4)
                    && type == 2
                    && isShowRevisionInsertDelete((WPDocument) doors)
                    && !excludeAllStyle) {
                return ins - 1;
            }
            if ((style == 3 || style == 4)
                    && type == 12
                    && isShowRevisionAttribute((WPDocument) doors)) {
                return style - 1;
            }
        }
        return intValue;
    }

    /**
     * Scans the triples of para for key starting at off[offIndex] and stores the position after
     * the hit, so the next call at the same depth resumes there; callers zero off and then ask for
     * keys in ascending order, as fillParaAttrForView does, since entries before the saved
     * position are not looked at again. Returns Integer.MIN_VALUE when neither para nor its style
     * chain has the key.
     */
    private int findStyleAttribute(short[] para, int key, int offIndex, short[] model) {
        // A null or empty array ends the search at once with the not-set marker; an empty array
        // has no -307 style reference to follow anyway.
        if (para == null) return Integer.MIN_VALUE;
        if (para.length == 0) return Integer.MIN_VALUE;
        for (int i = off[offIndex]; i < para.length; i += 3) {
            if (para[i] == key) {
                off[offIndex] = i + 3;
                return PackedTable.pack(para[i + 1], para[i + 2]);
            }
        }

        // Key -303 falls back to the value stored under -620 in the same array before any style is
        // consulted.
        if (key == -303 &&
                AttributeUtils.containsAttrSafe(para, -620)) {
            return getAttribute(para, -620);
        }

        // 未找到时继续在所引用的样式中查找
        int styleId = PackedTable.lookup(para, -307);
        if (styleId == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            // The style array replaces the model argument, which is otherwise not read, and each
            // level of the chain gets its own slot in off (0 for the paragraph, 1 for its style, 2
            // for that style's style), grown on demand.
            model = getStyle(styleId);
            offIndex = ensureOffCapacity(offIndex + 1);
            return findStyleAttribute(model, key, offIndex, null);
        }
    }

    /**
     * 获取指定属性值（包括所引用样式），若无则返回默认值
     */
    private int getAttributeOrDefault(short[] para, int key, short[] model) {
        // Searches at depth 0, the paragraph's own array, so the off slots for that depth and the
        // deeper style levels are the ones consulted.
        int value = findStyleAttribute(para, key, 0, model);
        if (value != Integer.MIN_VALUE)
            return value;
        // Only reached when neither the paragraph nor any style in its chain has the key, and
        // gives the editor's default for that key.
        return AttributeTextBuilder.getDefaultValueForSheet(key, editorType, doors);
    }

    private final com.android.a.a.g getRevisionAwareValue(AttributeSet2 para,
                                                          short[] attr,
                                                          short[] ctrlPropsValueAttr,
                                                          boolean onlyParagraphAttr,
                                                          boolean excludeAllStyle,
                                                          CharStyle cs) {
        // Reads -299; any stored value other than Integer.MIN_VALUE + 1 is turned straight into
        // the returned colour and leaves cs.visible false.
        int intValue = getAttribute(attr, ctrlPropsValueAttr, -299, onlyParagraphAttr);

        // cs.visible stays false for a stored or revision colour and is set true only when the
        // method falls through to getRevisionColor at the end.
        if (cs != null) cs.visible = false;
        if (intValue != -2147483647) {
            return ConstantPool.colorFromArgbInt(intValue);
        }

        int[] flags = getRevision(para);
        if (flags != null && ((WPDocument) doors).getRevisionEditor().containsRevision(flags)) {
            int[] ranges = ((WPDocument) doors).getRevisionEditor().getRevisionRanges();
            int insDel = ranges[0];
            int ins = ranges[2];
            int style = ranges[4];
            int mode = doors.getRevisionViewMode();
            if (mode != 1 && mode != 3) {
                // paraStyleStartInd is set only when the first group is of type 12 and ranges[4]
                // is not -1; a later type 1 or 2 match then takes its colour table from ranges[5]
                // and its author from the first group. With flags {a0, 12, x, x, a1, 1, x, x} and
                // setting 3 for type 1, the second group matches with table ranges[5] and author
                // flags[1 - 1] = a0.
                int paraStyleStartInd = -1;
                for (int i = 0, size = flags.length / 4; i < size; i++) {
                    int type = flags[i * 4 + 1];
                    if (i == 0 && style != -1 && type == 12) {
                        paraStyleStartInd = i * 4 + 1;
                    }

                    if ((insDel == 3 || insDel == 4)
                            && type == 1
                            && isShowRevisionInsertDelete((WPDocument) doors)
                            && !excludeAllStyle) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionEditor();
                        int index = ranges[1];
                        if (i > 0 && paraStyleStartInd != -1) index = ranges[5];
                        int authorIndex = flags[((i > 0 && paraStyleStartInd != -1) ? paraStyleStartInd : i * 4 + 1) - 1];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                    if ((ins == 3 || ins == 4)
                            && type == 2
                            && isShowRevisionInsertDelete((WPDocument) doors)
                            && !excludeAllStyle) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionEditor();
                        int index = ranges[3];
                        if (i > 0 && paraStyleStartInd != -1) index = ranges[5];
                        int authorIndex = flags[((i > 0 && paraStyleStartInd != -1) ? paraStyleStartInd : i * 4 + 1) - 1];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                    // A type-12 match always uses colour table ranges[5] and the author in its own
                    // group's first slot.
                    if ((style == 3 || style == 4)
                            && type == 12
                            && isShowRevisionAttribute((WPDocument) doors)) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionEditor();
                        int index = ranges[5];
                        int authorIndex = flags[i * 4];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                }
            }
        }

        if (cs != null) cs.visible = true;
        // Falls back with select true, useGlobal false and cfg 0, so shading and the page-fill
        // brightness test in getRevisionColor decide; a null result becomes ThemeColors.mutedText.
        com.android.a.a.g color = getRevisionColor(para, attr, ctrlPropsValueAttr,
                onlyParagraphAttr, true, false, 0, excludeAllStyle);
        return color == null ? ThemeColors.mutedText : color;
    }

    /**
     * 获取池中缓存的样式属性
     */
    private CharStyle getPooledAttrs(TextModel tm, AttributeSet2 para, AttributeSet2 charStyle,
                                     short[] ctrlPropsValueAttr) {
        // Pooling needs the pooling flag set by initPool, no control-property array, and both sets
        // being Paragraph elements, because the key is built from their two attribute IDs.
        final boolean canUse = canPoolFontAttr && ctrlPropsValueAttr == null
                && para instanceof Paragraph
                && charStyle instanceof Paragraph;

        if (canUse) {
            // cacheKey is one shared probe object, so it is updated and looked up under its own
            // lock; a hit is cloned so the caller can change the returned CharStyle without
            // altering the pooled copy.
            synchronized (cacheKey) {
                cacheKey.update(tm, ((Paragraph) para).getAttrsID(), ((Paragraph) charStyle).getAttrsID());
                CharStyle cs = styleCache.get(cacheKey);
                if (cs != null) {
                    return (CharStyle) cs.clone();
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Static helper that writes value into cell (row, column) of sheet only for sheet types 1, 2
     * and 3, leaving other sheets untouched; getStyleNames uses it to store the default style
     * index list.
     */
    public static void dispatchEvent(Document2 doc, DoorsRecord sheet, int row, int column,
                                     Object value) {
        if (sheet.getSheetType() == 1 || sheet.getSheetType() == 2 || sheet.getSheetType() == 3) {
            emo.simpletext.model.CodeClassifier.setRangeValue(doc, sheet, row, column, value); // choice: the sheet cell write of the twin ExportResources.setSheetProperty (same kinds 1-3 test, same (doc, sheet, row, col, value))
        }
    }

    /**
     * 将模型中字型属性放入池中
     */
    private void putPooledAttrs(TextModel tm, AttributeSet2 para, AttributeSet2 charStyle,
                                short[] ctrlPropsValueAttr, CharStyle cs) {
        // Uses the same conditions as getPooledAttrs, so an entry is stored only where a later
        // lookup with the same inputs can find it.
        final boolean canUse = canPoolFontAttr && ctrlPropsValueAttr == null
                && para instanceof Paragraph
                && charStyle instanceof Paragraph;

        if (canUse) {
            // A fresh AttrRecord is stored rather than cacheKey, since cacheKey is rewritten on
            // every lookup and would change a key already inside the table; the CharStyle is
            // cloned for the same reason.
            AttrRecord key = new AttrRecord(doors, tm, ((Paragraph) para).getAttrsID(),
                    ((Paragraph) charStyle).getAttrsID(), 268435470);
            styleCache.put(key, (CharStyle) cs.clone());
        }
    }

    /**
     * 组合元素的末段或当前段的修订标记不满足显示条件时返回true
     */
    private boolean isComposeRevised(AttributeSet2 para, AttributeSet2 charStyle, LayoutContext lc) {
        // Acts only when composeRoot is an element of type 0: it takes the child holding the last
        // character of charStyle and, when that child is a ComposeElement, examines the last cell
        // of its last paragraph row in the element's sheet.
        Document2 doc = doors;
        Paragraph fcfa = composeRoot;
        if (fcfa != null && fcfa.getType(doc) == 0) {
            Paragraph t = fcfa.getChild(doc, ((Paragraph) charStyle).getEndOffset(doc) - 1L);
            if (t instanceof ComposeElement) {
                ComposeElement ce = (ComposeElement) t;
                DoorsRecord sheet = ce.getSheet();
                // getEndParaRow counts past the last row, so subtracting one gives the last row,
                // and the cell is taken from that row's last column.
                int row = ce.getEndParaRow(doc) - 1;
                Paragraph p = (Paragraph) sheet.getCell(row, ce.getSheet().getColumnCount(row) - 1);
                // Answers true as soon as either that last cell or para itself fails
                // isRevisionVisibleIn; a child of any other kind, or a root of another type, gives
                // false.
                if (!isRevisionVisibleIn(p, lc)) {
                    return true;
                }

                if (!isRevisionVisibleIn(para, lc)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRevisionVisibleIn(AttributeSet2 para, LayoutContext lc) {
        // A run without revision flags gives false, and so does a revision index setting of 1 or 2
        // while the view mode is 0 or 2.
        int[] flags = getRevision(para);
        if (flags == null) return false;
        int[] ranges = ((WPDocument) doors).getRevisionEditor().getRevisionRanges();
        int setting = ((WPDocument) doors).getRevisionEditor().getRevisionIndexSetting();
        int mode = doors.getRevisionViewMode();
        if ((setting == 2 || setting == 1) && (mode == 0 || mode == 2)) {
            return false;
        }
        // A range value of 6 in ranges[0], [2] or [4] makes types 1, 2 or 12 match whatever the
        // view mode is.
        boolean visibleIns = ranges[0] == 6;
        boolean visibleDel = ranges[2] == 6;
        boolean delInsAttr = ranges[4] == 6;

        // While the layout context has a nonzero revisionState and revisionActive, view modes 1
        // and 3 are treated as 0 and 2 for the tests below.
        if (lc != null && lc.revisionState != 0
                && lc.revisionActive) {
            if (mode == 1) {
                mode = 0;
            } else if (mode == 3) {
                mode = 2;
            }
        }

        // Starts at flags.length - 3, the type slot (group start + 1) of the last group, and steps
        // back four at a time; for two groups (length 8) the types at index 5 and then 1 are read.
        for (int i = flags.length - 3; i >= 0; i -= 4) {
            int type = flags[i];

            // Type 1 matches when ranges[0] is 6 or the adjusted mode is 2 or 3; type 2 when
            // ranges[2] is 6 or the mode is 0 or 1; type 12 only when ranges[4] is 6.
            if ((visibleIns || mode == 2 || mode == 3) && type == 1) {
                return true;
            }
            if ((visibleDel || mode == 0 || mode == 1) && type == 2) {
                return true;
            }
            if (delInsAttr && type == 12) {
                return true;
            }
        }
        return false;
    }

    private String[] mergeStyleNames(String[] styleNames, boolean addFirst) {
        // Builds the ordered name list for style pickers, with styleNameEng0 before the given
        // names and styleNameEng50 last, each present once; a null or empty input returns null
        // without touching the scratch list.
        final boolean tryAdd = styleNames != null && styleNames.length > 0;
        if (tryAdd) {
            synchronized (styleNameList) {
                String[] paraStyleNameString = getCustomizedStyleNames();
                final boolean canAddCustomizedStyleNames = paraStyleNameString != null
                        && paraStyleNameString.length > 0 && addFirst;
                // With addFirst and at least one customized name, those names come first, then
                // styleNameEng0, then the given names; a given name already in the list is
                // skipped, which also drops a repeated styleNameEng0 or customized name.
                if (canAddCustomizedStyleNames) {
                    int len1 = paraStyleNameString.length;
                    for (int j = 0; j < len1; j++) {
                        styleNameList.add(paraStyleNameString[j]);
                    }
                    styleNameList.add(ResourceStrings.styleNameEng0);
                    for (int i = 0, len2 = styleNames.length; i < len2; i++) {
                        boolean containsTagStyle = styleNameList.contains(styleNames[i]);
                        boolean tagListStyle = ResourceStrings.styleNameEng50.equals(styleNames[i]);
                        if (containsTagStyle || tagListStyle) {
                            continue;
                        }
                        styleNameList.add(styleNames[i]);
                    }
                    styleNameList.add(ResourceStrings.styleNameEng50);

                } else {
                    // In the other order styleNameEng0 is placed first and both fixed names are
                    // filtered from the input: [A, Eng0, B] gives [Eng0, A, B, Eng50].
                    styleNameList.add(0, ResourceStrings.styleNameEng0);
                    for (int i = 0, len = styleNames.length; i < len; i++) {
                        if (ResourceStrings.styleNameEng0.equals(styleNames[i])
                                || ResourceStrings.styleNameEng50.equals(styleNames[i])) {
                            continue;
                        }
                        styleNameList.add(styleNames[i]);
                    }
                    styleNameList.add(ResourceStrings.styleNameEng50);
                }
                // The array is taken before the scratch list is cleared, so the caller keeps its
                // own copy.
                styleNames = styleNameList.toArray(new String[0]);
                styleNameList.clear();
                return styleNames;
            }
        }
        return null;
    }

    /**
     * 在指定的属性数组中设置对应属性项
     */
    private short[] updateAttribute(short[] paraAttr, short[] charAttr, int charAttrKey, int charAttrValue) {
        // Sets charAttrKey to charAttrValue in the paragraph-level array and returns the array to
        // keep, which may be paraAttr itself changed in place, a copy with one triple inserted, or
        // a copy with one removed. Values equal to the inherited one are normally not stored, so
        // direct formatting keeps only differences, and Integer.MIN_VALUE clears the key. charAttr
        // is the second set whose style supplies inherited values when paraAttr's own style has
        // none.
        if (paraAttr == null) paraAttr = new short[0];

        int styleValue; // 样式或默认属性中的当前值
        // For -325 and -327 the inherited value starts from the list level named by the
        // paragraph's list index and level, scaled like stored indents: points times 100, shifted
        // left by one so the low bit stays free for the by-character flag. An indent of 21 points
        // becomes 2100 << 1 = 4200, and a zero list indent counts as no list value.
        if (paraAttr.length != 0 && (charAttrKey == -325 || charAttrKey == -327)) {
            new SimpleAttributeSet(paraAttr);
            float f;
            if (charAttrKey == -325) {
                f = BNUtility.getListSpecialIndent(doors, getBNIndex(paraAttr), getBNLevel(paraAttr));
            } else if (charAttrKey == -327) {
                f = BNUtility.getListLeftIndent(doors, getBNIndex(paraAttr), getBNLevel(paraAttr));
            } else {
                f = 0.0F;
            }
            styleValue = f != 0.0F ? (int) (f * 100.0F) << 1 : Integer.MIN_VALUE;
        } else {
            styleValue = Integer.MIN_VALUE;
        }

        // The paragraph's own style fills the value next; for other keys its value replaces the
        // earlier one, while -325 and -327 take the style value only when the list gave nothing.
        if (paraAttr.length != 0) {
            int localStyleIndex = PackedTable.lookup(paraAttr, -307);
            if (localStyleIndex != Integer.MIN_VALUE) {
                short[] itemStyle = getStyle(localStyleIndex);
                if (charAttrKey == -325) {
                    if (styleValue == Integer.MIN_VALUE) {
                        float f = getParaSpecialIndentValue(new SimpleAttributeSet(itemStyle));
                        styleValue = (int) (f * 100.0F) << 1;
                    }
                } else if (charAttrKey != -327) {
                    styleValue = getAttr(itemStyle, charAttrKey);
                } else if (styleValue == Integer.MIN_VALUE) {
                    float indent = getParaLeftIndent(new SimpleAttributeSet(itemStyle));//取得左缩进值
                    styleValue = (int) (indent * 100.0F) << 1;
                }
            }
        }

        // Then the style referenced by charAttr is tried, and last the editor default, so
        // styleValue is normally a real value after this block.
        if (styleValue == Integer.MIN_VALUE && charAttr != null && charAttr.length != 0) {
            int globalStyleIndex = PackedTable.lookup(charAttr, -307);
            if (globalStyleIndex != Integer.MIN_VALUE) {
                short[] itemStyle = getStyle(globalStyleIndex);
                if (charAttrKey == -325) {
                    float f = getParaSpecialIndentValue(new SimpleAttributeSet(itemStyle));
                    styleValue = (int) (f * 100.0F) << 1;
                } else if (charAttrKey != -327) {
                    styleValue = getAttr(itemStyle, charAttrKey);
                } else {
                    float indent = getParaLeftIndent(new SimpleAttributeSet(itemStyle));
                    styleValue = (int) (indent * 100.0F) << 1;
                }
            }
        }

        if (styleValue == Integer.MIN_VALUE) {
            styleValue = AttributeTextBuilder.getDefaultValueForSheet(charAttrKey, editorType, doors);
        }

        // With isFc set the inherited value is the not-set marker, so a value is no longer dropped
        // for matching its style.
        if (isFc) {
            styleValue = Integer.MIN_VALUE;
        }

        // Because the array is sorted by key, the scan either finds the key, reaches the first
        // larger key (the insertion point), or runs off the end (append).
        for (int i = 0; i < paraAttr.length; i += 3) {
            if (paraAttr[i] == charAttrKey) {
                if (charAttrValue != Integer.MIN_VALUE) {
                    // For these keys the new value is combined with the value already stored,
                    // using AttributeTextBuilder.setBitRange, before any comparison.
                    if (charAttrKey == 16043
                            || charAttrKey == 16040
                            || charAttrKey == -320
                            || charAttrKey == -396
                            || charAttrKey == -319
                            || charAttrKey == -318
                            || charAttrKey == -365
                            || charAttrKey == -361
                            || charAttrKey == -359
                            || charAttrKey == -296) {

                        int definedVal = PackedTable.pack(paraAttr[i + 1], paraAttr[i + 2]);
                        int v = AttributeTextBuilder.getTypeSize(charAttrKey);
                        charAttrValue = AttributeTextBuilder.setBitRange(definedVal, charAttrValue, v);
                    }

                    // A new value is written in place when it differs from the inherited one;
                    // -307, -7 and, outside text editors, -54 are written even when equal.
                    if (styleValue != charAttrValue || charAttrKey == -307
                            || charAttrKey == -7
                            || charAttrKey == -54 && !ContentTypeUtil.isTextEditor(editorType)) {
                        AttributeTextBuilder.setRecordValue(paraAttr, i + 1, charAttrValue);
                        return paraAttr;
                    }
                }

                // 值被清除或与样式值相同时删除该属性项
                short[] attr = new short[paraAttr.length - 3];
                System.arraycopy(paraAttr, 0, attr, 0, i);
                System.arraycopy(paraAttr, i + 3, attr, i, paraAttr.length - 3 - i);
                return attr;
            }
            if (paraAttr[i] > charAttrKey) {
                // Clearing a key that is not present leaves the array as it is.
                if (charAttrValue == Integer.MIN_VALUE)
                    return paraAttr;

                // -325, -327 and -54 are inserted even when equal to the inherited value.
                // Inserting -325 into {-329,0,1, -320,0,4} stops at -320, the first larger key,
                // and gives {-329,0,1, -325,hi,lo, -320,0,4}.
                if (styleValue == charAttrValue && charAttrKey != -325 && charAttrKey != -327 && charAttrKey != -54) {
                    return paraAttr;
                }
                short[] attr = new short[paraAttr.length + 3];
                System.arraycopy(paraAttr, 0, attr, 0, i);
                attr[i] = (short) charAttrKey;

                AttributeTextBuilder.setRecordValue(attr, i + 1, charAttrValue);
                System.arraycopy(paraAttr, i, attr, i + 3, paraAttr.length - i);
                return attr;
            }
        }

        // Past the last key the same rules apply for appending: a cleared value returns paraAttr
        // unchanged, and a value equal to the inherited one is dropped unless the key is -54 or
        // -10.
        if (charAttrValue == Integer.MIN_VALUE && (charAttrValue != -2147483647 || charAttrKey != -303
                && charAttrKey != -299 && charAttrKey != -287)) {
            return paraAttr;
        }

        if (styleValue == charAttrValue && charAttrKey != -54 && charAttrKey != -10) return paraAttr;

        // The new triple goes after every stored key, which keeps the ascending order because no
        // stored key was larger.
        short[] attr = new short[paraAttr.length + 3];
        System.arraycopy(paraAttr, 0, attr, 0, paraAttr.length);
        attr[paraAttr.length] = (short) charAttrKey;
        AttributeTextBuilder.setRecordValue(attr, paraAttr.length + 1, charAttrValue);
        return attr;
    }

    /**
     * 查找获取修订值属性
     */
    private final int getRevisionChangeFlag(AttributeSet2 para,
                                            short[] attr,
                                            short[] ctrlPropsValueAttr,
                                            boolean onlyParagraphAttr,
                                            boolean excludeAllStyle) {
        // A nonzero stored -298 is returned as it is; getCharFontAttrsForView maps 1 and 2 to its
        // strike field and anything else to 0.
        int change = getAttribute(attr, ctrlPropsValueAttr, -298, onlyParagraphAttr);
        if (change != 0)
            return change;

        int[] flags = getRevision(para);
        if (flags == null || isSS() || !((WPDocument) doors).getRevisionEditor().containsRevision(flags)) {
            return 0;
        }
        int[] ranges = ((WPDocument) doors).getRevisionEditor().getRevisionRanges();
        int insDel = ranges[0];
        int ins = ranges[2];
        int style = ranges[4];
        int mode = doors.getRevisionViewMode();
        // Without a stored value, a setting of 5 in ranges[0], [2] or [4] together with a matching
        // type 1, 2 or 12 group gives 1; excludeAllStyle suppresses only the first two cases.
        if (mode != 1 && mode != 3) {
            for (int i = 0, size = flags.length / 4; i < size; i++) {
                int type = flags[i * 4 + 1];

                if (!excludeAllStyle && insDel == 5 && type == 1
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return 1;
                }
                if (!excludeAllStyle && ins == 5 && type == 2
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return 1;
                }
                if (style == 5 && type == 12
                        && isShowRevisionAttribute((WPDocument) doors)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    public static boolean isFlagEnabled() {
        // Reads the registry byte at (0, 84, 1), the same byte that holds the multipage flag in
        // bit 6 and the zoom in the low six bits. With bit 7 set the parsed byte is negative, and
        // the sign-extended shift still leaves 1 in the low bit; an absent value gives false.
        Object pandoraValue = DocumentRegistry.getSheetValue(0, 84, 1);
        if (pandoraValue == null)
            return false;
        byte data = Byte.valueOf(String.valueOf(pandoraValue));
        return ((data >> 7) & 0x01) == 1;
    }

    /**
     * 在指定的属性数组中设置对应属性项
     */
    private short[] setAttributeValue(short[] paraAttr, short[] charAttr, int charAttrKey, int charAttrValue) {
        // A variant of updateAttribute used through addAttrToShortArrayForStyle for style arrays:
        // the inherited value comes only from the styles of paraAttr and charAttr and the editor
        // default, without list indents and without the isFc override.
        if (paraAttr == null) paraAttr = new short[0];

        int styleValue; // 样式或默认属性中的当前值
        int localStyleIndex;
        if (paraAttr.length != 0 && (localStyleIndex = PackedTable.lookup(paraAttr, -307)) != Integer.MIN_VALUE) {
            short[] itemStyle = getStyle(localStyleIndex);

            if (charAttrKey == -325) {
                float f = getParaSpecialIndentValue(new SimpleAttributeSet(itemStyle));
                styleValue = (int) (f * 100.0F) << 1;
            } else if (charAttrKey != -327) {
                styleValue = getAttr(itemStyle, charAttrKey);
            } else {
                float indent = getParaLeftIndent(new SimpleAttributeSet(itemStyle));//取得左缩进值
                styleValue = (int) (indent * 100.0F) << 1;
            }
        } else {
            styleValue = Integer.MIN_VALUE;
        }

        if (styleValue == Integer.MIN_VALUE && charAttr != null && charAttr.length != 0) {
            int globalStyleIndex = PackedTable.lookup(charAttr, -307);
            if (globalStyleIndex != Integer.MIN_VALUE) {
                short[] itemStyle = getStyle(globalStyleIndex);

                if (charAttrKey == -325) {
                    float f = getParaSpecialIndentValue(new SimpleAttributeSet(itemStyle));
                    styleValue = (int) (f * 100.0F) << 1;
                } else if (charAttrKey != -327) {
                    styleValue = getAttr(itemStyle, charAttrKey);
                } else {
                    float indent = getParaLeftIndent(new SimpleAttributeSet(itemStyle));
                    styleValue = (int) (indent * 100.0F) << 1;
                }
            }
        }

        if (styleValue == Integer.MIN_VALUE) {
            styleValue = AttributeTextBuilder.getDefaultValueForSheet(charAttrKey, editorType, doors);
        }

        for (int i = 0; i < paraAttr.length; i += 3) {
            // An existing key is overwritten in place even with an equal or cleared value, after
            // the same bit-range merge for the flag keys listed below.
            if (paraAttr[i] == charAttrKey) {
                int value = charAttrValue;
                if (charAttrKey == 16043
                        || charAttrKey == 16040
                        || charAttrKey == -320
                        || charAttrKey == -396
                        || charAttrKey == -319
                        || charAttrKey == -318
                        || charAttrKey == -365
                        || charAttrKey == -361
                        || charAttrKey == -359
                        || charAttrKey == -296) {

                    int definedVal = PackedTable.pack(paraAttr[i + 1], paraAttr[i + 2]);
                    int v = AttributeTextBuilder.getTypeSize(charAttrKey);
                    value = AttributeTextBuilder.setBitRange(definedVal, charAttrValue, v);
                }

                AttributeTextBuilder.setRecordValue(paraAttr, i + 1, value);
                return paraAttr;
            }
            if (paraAttr[i] > charAttrKey) {
                // A missing key is inserted at its sorted position unless equal to the inherited
                // value; only -325 is inserted regardless.
                if (styleValue == charAttrValue && charAttrKey != -325) {
                    return paraAttr;
                }
                short[] attr = new short[paraAttr.length + 3];
                System.arraycopy(paraAttr, 0, attr, 0, i);
                attr[i] = (short) charAttrKey;

                AttributeTextBuilder.setRecordValue(attr, i + 1, charAttrValue);
                System.arraycopy(paraAttr, i, attr, i + 3, paraAttr.length - i);
                return attr;
            }
        }

        // Appending follows the same rule: cleared values leave the array unchanged and a value
        // equal to the inherited one is dropped.
        if (charAttrValue == Integer.MIN_VALUE && (charAttrValue != -2147483647 || charAttrKey != -303
                && charAttrKey != -299 && charAttrKey != -287)) {
            return paraAttr;
        }

        if (styleValue == charAttrValue) return paraAttr;

        short[] attr = new short[paraAttr.length + 3];
        System.arraycopy(paraAttr, 0, attr, 0, paraAttr.length);
        attr[paraAttr.length] = (short) charAttrKey;
        AttributeTextBuilder.setRecordValue(attr, paraAttr.length + 1, charAttrValue);
        return attr;
    }

    private void initPool() {
        // Pooling is switched on only for special content types; otherwise styleCache and cacheKey
        // stay null and both pooling flags are false, which every pool access checks first.
        if (doors != null && ContentTypeUtil.isSpecialContentType(doors.getContentType())) {
            canPoolAttr = true;
            canPoolFontAttr = true;
            styleCache = new Hashtable<AttrRecord, CharStyle>();
            cacheKey = new AttrRecord(doors, null, -1, -1, -1);
        } else {
            canPoolAttr = false;
            canPoolFontAttr = false;
        }
    }

    public int getListLevel(AttributeSet2 tre, AttributeSet2 des) {
        // Key -507 is read here as the list level and also by getBidiLanguageMark and
        // getOutlineLevel.
        return getAttribute(tre, des, -507);
    }

    public final g getCharColor(AttributeSet2 e, AttributeSet2 des, boolean select,
                                boolean useGlobal, int cfg, boolean flag) {
        // Reads both raw arrays once and passes a visited hyperlink (FileLink.isModified) on as
        // the flag that the array-based getAttribute takes.
        short[] attrs = e.getAttributes(doors);
        short[] desAttrs = des.getAttributes(doors);

        FileLink hyperlink = getHyperLink(e);

        g color = getRevisionColor(e, attrs, desAttrs,
                hyperlink != null && hyperlink.isModified(),
                select, useGlobal, cfg, flag);

        return color;
    }

    public g getRevisionColor(AttributeSet2 e, short[] attrs, short[] desAttrs,
                              boolean ishyper, boolean select, boolean useGlobal,
                              int cfg, boolean flag) {
        // Revision colouring is tried first: groups are checked in order, type 1 uses colour table
        // ranges[1] and type 2 ranges[3], both skipped when flag is set, and type 12 uses
        // ranges[5]; the author is the group's first slot.
        int[] values = getRevision(e);
        if (values != null && ((WPDocument) doors).getRevisionEditor().containsRevision(values)) {
            int[] ranges = ((WPDocument) doors).getRevisionEditor().getRevisionRanges();
            int insInterval = ranges[0];
            int delInterval = ranges[2];
            int attrInterval = ranges[4];
            int viewMode = doors.getRevisionViewMode();

            if (viewMode != 1 && viewMode != 3) {
                // each revision entry holds four ints: the author at +0 and the type at +1
                int count = values.length / 4;
                int lastType = -1;
                for (int i = 0; i < count; i++) {
                    lastType = values[i * 4 + 1];
                    if (insInterval != -1 && lastType == 1
                            && isShowRevisionInsertDelete((WPDocument) doors) && !flag) {
                        return ((WPDocument) doors).getRevisionEditor()
                                .getAuthorColor(ranges[1], values[i * 4]);
                    } else if (delInterval != -1 && lastType == 2
                            && isShowRevisionInsertDelete((WPDocument) doors) && !flag) {
                        return ((WPDocument) doors).getRevisionEditor()
                                .getAuthorColor(ranges[3], values[i * 4]);
                    } else if (attrInterval != -1 && lastType == 12
                            && isShowRevisionAttribute((WPDocument) doors)) {
                        int author = values[i * 4];
                        // For a type-12 match with more than one group and ranges[5] equal to 0,
                        // the author of the first group of another type is used instead of the
                        // matching group's author.
                        if (count > 1 && ranges[5] == 0) {
                            for (int j = 0; j < count; j++) {
                                if (values[j * 4 + 1] != lastType) {
                                    author = values[j * 4];
                                    break;
                                }
                            }
                        }
                        return ((WPDocument) doors).getRevisionEditor()
                                .getAuthorColor(ranges[5], author);
                    }
                }
            }
        }

        // Without a revision colour the stored -303 value is used; Integer.MIN_VALUE + 1 marks a
        // colour that is chosen from the surroundings below instead of a fixed one.
        int key = getAttribute(attrs, desAttrs, -303, ishyper);
        if (key == -2147483647) {
            // Character shading on either set, paragraph shading of des when select is set, or
            // useGlobal without select, return g.a.
            if (isNeedReverseColor(getCharShading(attrs))) return g.a;
            if (isNeedReverseColor(getCharShading(desAttrs))) return g.a;
            if (select) {
                if (isNeedReverseColor(getParaShading(desAttrs))) {
                    return g.a;
                }
            } else if (useGlobal) {
                return g.a;
            }

            // cfg 2 gives g.a and cfg 1 ThemeColors.mutedText; any other cfg checks the document's
            // page fill.
            if (cfg == 2) {
                return g.a;
            } else if (cfg == 1) {
                return ThemeColors.mutedText;
            } else {
                int refFill = getDocFill((AttributeSet2) doors);
                if (refFill > 0) {
                    AttributeTable at = FloatView.getAttributeTable(doors);
                    int effectIndex = FillAttrKit.getFillEffectIndex(at, 268435479, refFill);
                    if (effectIndex == -1) {
                        // Only a fill without an effect index is tested: c(), e() and f() all 0
                        // sum to 0, at most 515, and give g.a, while values of 100 each give 250 +
                        // 500 + 100 = 850 and fall through to mutedText.
                        g cl = FillAttrKit.getFillColorByRef(at, 268435479, refFill);
                        // weighted brightness of the page fill colour
                        if (cl.c() * 2.5 + cl.e() * 5 + cl.f() <= 515.0) {
                            return g.a;
                        }
                    }
                }
                return ThemeColors.mutedText;

            }
        }

        // A fixed stored colour is converted from its ARGB int.
        return ConstantPool.colorFromArgbInt(key);
    }

    public CharFormat getPageNumberFormat(AttributeSet2 e) {
        // Key 144 holds an index into the object table of type 536870976, the same key setBorder
        // writes; a negative index gives a new empty CharFormat.
        int key = getAttribute(e, 144);
        return key < 0 ? new CharFormat() : (CharFormat) getObject(536870976, key);
    }

    public void clearCache() {
        // Drops every pooled CharStyle; defaultFontAttrs is not touched here, setStyle,
        // setStyleById and updateStyle reset it themselves for style index 0.
        if (styleCache != null) {
            styleCache.clear();
        }
    }

    public void setElementSource(Paragraph p) {
        // The element installed here is the root that isComposeRevised searches for compose
        // elements.
        this.composeRoot = p;
    }

    public void setListLevel(SimpleAttributeSet attrs, int value) {
        // Writes the same -507 key that getListLevel reads.
        AttributeTextBuilder.setAttrValue(attrs, -507, value);
    }

    /**
     * The bidi (complex script) language mark of a run; the html exporters read it when the run
     * carries attribute -507, beside the -268 and -371 language marks.
     */
    // choice: key -507, from the exporters' hasAttribute(-507) guard before this read
    public int getBidiLanguageMark(AttributeSet2 attr) {
        return getAttribute(attr, -507);
    }

    public int getBidiLanguageMark(AttributeSet2 pg, AttributeSet2 leaf) {
        // Two-set form, so a value missing on pg is looked up through the second set as
        // getAttribute(AttributeSet2, AttributeSet2, int) does.
        return getAttribute(pg, leaf, -507);
    }

    // choice: the Arabic language mark of the uof loader is the bidi language mark (-507)
    public void setArabicLanguageMark(SimpleAttributeSet s, int language) {
        AttributeUtils.setAttrValue(s, -507, language);
    }

    public void setBorder(SimpleAttributeSet attrs, CharFormat border) {
        // Stores border in the shared object table and writes its index under 144; null writes
        // Integer.MIN_VALUE.
        int key = (border == null) ? Integer.MIN_VALUE
                : getLib().setValue(border, 536870976);
        AttributeTextBuilder.setAttrValue(attrs, 144, key);
    }

    // choice: the official document mark (公文标识) and type (公文种类) that the UOF loader reads are
    // kept as document strings under the free string-typed keys 122 and 123; null when unset.
    public String getDocMark(AttributeSet2 set) {
        // A negative index means unset and gives null; otherwise the string is read from the
        // object table of type 536870966.
        int idx = getAttribute(set, 122);
        return idx < 0 ? null : (String) getObject(536870966, idx);
    }

    public String getDocType(AttributeSet2 set) {
        int idx = getAttribute(set, 123);
        return idx < 0 ? null : (String) getObject(536870966, idx);
    }

    public void setDocMarker(SimpleAttributeSet attrSet, String value) {
        // A null value writes Integer.MIN_VALUE, anything else is stored in the string table and
        // its index written under 122.
        AttributeUtils.setAttrValue(attrSet, 122, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
    }

    public void setDocType(SimpleAttributeSet attrSet, String value) {
        AttributeUtils.setAttrValue(attrSet, 123, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
    }

    // choice: the zoom of each view is kept like the page view's (key 129) under the next zoom-typed
    // document keys, in view-type order: full 130, normal 131, web 132, write 133; null when unset.
    public ZoomData2 getFullViewZoom(AttributeSet2 set) {
        return getViewZoom(set, 130);
    }

    public ZoomData2 getNormalViewZoom(AttributeSet2 set) {
        return getViewZoom(set, 131);
    }

    public ZoomData2 getWebViewZoom(AttributeSet2 set) {
        return getViewZoom(set, 132);
    }

    public ZoomData2 getWriteViewZoom(AttributeSet2 set) {
        return getViewZoom(set, 133);
    }

    private ZoomData2 getViewZoom(AttributeSet2 set, int key) {
        // A negative index means unset and gives null, unlike getPageViewZoom, which returns the
        // shared hidden zoom data.
        int zoomID = getAttribute(set, key);
        return zoomID < 0 ? null : (ZoomData2) getObject(536870971, zoomID);
    }

    public void setFullViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
        setViewZoom(attrSet, 130, value);
    }

    public void setNormalViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
        setViewZoom(attrSet, 131, value);
    }

    public void setWebViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
        setViewZoom(attrSet, 132, value);
    }

    public void setWriteViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
        setViewZoom(attrSet, 133, value);
    }

    private void setViewZoom(SimpleAttributeSet attrSet, int key, ZoomData2 value) {
        // Shared by the four view setters; null writes Integer.MIN_VALUE under the view's key.
        AttributeUtils.setAttrValue(attrSet, key, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870971));
    }

    public void setFillInfo(SimpleAttributeSet attrs, ZoomData2 info) {
        // null writes Integer.MIN_VALUE under 158, otherwise the index of the stored object.
        int key = info == null ? Integer.MIN_VALUE
                : getLib().setValue(info, 536870971);
        AttributeTextBuilder.setAttrValue(attrs, 158, key);
    }

    public void setTabStops(SimpleAttributeSet attrs, PageSetup setup) {
        // Stores the PageSetup values as an int[] object under 32654, the key getOtherIntAttr
        // reads back from the other attributes for getPageSetup and getBlockView; a null setup
        // writes Integer.MIN_VALUE.
        int index = Integer.MIN_VALUE;
        if (setup != null) {
            int[] values = setup.getValues();
            index = getLib().setValue(values, 536870967);
        }
        AttributeUtils.setAttrValue(attrs, 32654, index);
    }

    public void setNote(SimpleAttributeSet attrs, String v) {
        if (v == null) AttributeTextBuilder.setAttrValue(attrs, 190, Integer.MIN_VALUE);
        // The text goes into the string table and its index under 190, the key getStringAttribute
        // reads.
        int keyText = getLib().setValue(v, 536870966);
        AttributeTextBuilder.setAttrValue(attrs, 190, keyText);
    }

    /**
     * Walks the leaf cursors from the row start until one starts at or after the row end. Returns
     * false at the first element that fails.
     * choice: a row is hidden when every leaf is hidden by the revision view (isRevisionVisibleIn,
     * the per-paragraph test isReversionHidden uses for table rows); name from CellMetrics' call.
     */
    public boolean isHiddenCell(TableRow atrvl, LayoutContext context) {
        long startOffset, endOffset;
        startOffset = atrvl.getStartOffset();
        endOffset = atrvl.getEndOffset();
        // The leaf cursor at the row's start offset begins the walk, and each following leaf is
        // tested until one begins at or after the row's end offset.
        ElementCursor cursor = ((WPDocument) doors).getLeafPath(startOffset);
        // the last non-null cursor is the one handed back for recycling
        ElementCursor c = cursor;
        while (cursor != null && cursor.getStartOffset2() < endOffset) {
            // The first leaf that fails isRevisionVisibleIn ends the walk with false, after
            // recycling the last cursor obtained.
            if (!isRevisionVisibleIn(cursor.getElement(), context)) {
                if (c != null) {
                    ElementCursor.recycle(c);
                }
                return false;
            }
            cursor = cursor.next();
            if (cursor != null) {
                c = cursor;
            }
        }
        // On a full walk the last non-null cursor is recycled before returning true; a row with no
        // leaves in range also returns true.
        ElementCursor.recycle(c);
        return true;
    }

    public boolean isLeftIndentByChar(short[] attrs) {
        // Collects the direct -327 left indent, the -307 style, and the -10 and -312 values in one
        // pass over the triples.
        int leftChar = Integer.MIN_VALUE, leftCharUnit = Integer.MIN_VALUE,
                leftAbs = Integer.MIN_VALUE, styleId = Integer.MIN_VALUE;
        boolean hasLeftAbs = false;
        if (attrs != null && attrs.length != 0) {
            for (int j = 0; j < attrs.length; j += 3) {
                if (attrs[j] == -327) {
                    leftChar = PackedTable.pack(attrs[j + 1], attrs[j + 2]);
                } else if (attrs[j] == -307) {
                    styleId = PackedTable.pack(attrs[j + 1], attrs[j + 2]);
                } else if (attrs[j] == -10) {
                    hasLeftAbs = true;
                    leftAbs = PackedTable.pack(attrs[j + 1], attrs[j + 2]);
                } else if (attrs[j] == -312) {
                    leftCharUnit = PackedTable.pack(attrs[j + 1], attrs[j + 2]);
                }
            }
        }

        // A direct left indent decides by its low bit: a stored 4201 is odd and means counted in
        // characters, 4200 does not.
        if (leftChar != Integer.MIN_VALUE) {
            return (leftChar & 1) != 0;
        }

        // -312 equal to 1 discards the -10 value, but hasLeftAbs stays set, so in the editors
        // checked below the answer is still false.
        if (leftCharUnit == 1) {
            leftAbs = Integer.MIN_VALUE;
        }

        // Except for editor types 8, 9, 10, 11 and 14, any -10 entry ends the check with false.
        boolean canEffectByAbs = (editorType != 8
                && editorType != 9 && editorType != 10
                && editorType != 11 && editorType != 14) ? true : false;
        if (canEffectByAbs) {
            if (leftAbs >= 0) {
                return false;
            } else if (hasLeftAbs) {
                return false;
            }
        }

        if (styleId == Integer.MIN_VALUE) {
            return false;
        }
        // fall back to the paragraph style, carrying over this paragraph's own -312 value
        short[] styleAttrs = getStyle(styleId);
        // The style array is cloned before the paragraph's -312 value is written into it, so the
        // stored style stays unchanged; the same test then runs on the style through
        // isParaLeftIndentByChar.
        if (styleAttrs != null && !ContentTypeUtil.isEditorTypeEnabled(editorType)) {
            if (AttributeTextBuilder.containsAttrSafe(attrs, -312)) {
                int leftCharUnit1 = AttributeTextBuilder.getAttrValue(attrs, -312);
                if (leftCharUnit1 != Integer.MIN_VALUE) {
                    styleAttrs = AttributeTextBuilder.
                            setAttr(styleAttrs.clone(), -312, leftCharUnit1);
                }
            }
        }
        return isParaLeftIndentByChar(new SimpleAttributeSet(styleAttrs));
    }

    public int[] removeRevisionAt(int[] values, int cur) {
        // Removes the four-int group at index cur; null when the array is null, too short for that
        // group, or holds only one group. With 12 ints and cur 1, ints 0 to 3 and 8 to 11 remain.
        if (values == null || values.length < (cur + 1) * 4 || values.length <= 4) {
            return null;
        }
        int[] newValues = new int[values.length - 4];
        System.arraycopy(values, 0, newValues, 0, cur * 4);
        System.arraycopy(values, (cur + 1) * 4, newValues, cur * 4, newValues.length - cur * 4);
        return newValues;
    }

    public String[] getStyleNames(boolean containFirst) {
        rongcuo();
        // The sys-sheet cell (19, 4) holds the style indices to offer; when it is absent it is set
        // to {0, 10} through dispatchEvent before use.
        int[] styleIDs = (int[]) getData(doors.getSysSheet(), 19, 4);
        if (styleIDs == null) {
            styleIDs = new int[]{0, 10};
            dispatchEvent(doors, doors.getSysSheet(), 19, 4, styleIDs);
        }
        DoorsRecord aux = doors.getAuxSheet();
        // Without a name array in the aux sheet there are no styles and null is returned.
        if ((String[]) getData(aux, 50, 0) == null) return null;

        String[] styles = new String[styleIDs.length];
        int nullStyleIDs = 0;

        for (int i = 0; i < styleIDs.length; i++) {
            // Indices whose name resolves to null are dropped before sorting, and the sorted names
            // go through mergeStyleNames, with containFirst choosing the customized-first order.
            styles[i] = getStyleName(styleIDs[i]);
            if (styles[i] == null) nullStyleIDs++;
        }

        if (nullStyleIDs > 0) {
            String[] refreshStyles = new String[styles.length - nullStyleIDs];
            for (int i = 0, j = 0; i < styles.length; i++) {
                if (styles[i] != null) refreshStyles[j++] = styles[i];
            }

            CharCodes.sort(refreshStyles);
            return mergeStyleNames(refreshStyles, containFirst);
        } else {
            CharCodes.sort(styles);
            return mergeStyleNames(styles, containFirst);
        }
    }

    @Override
    public short[] addAttrToShortArrayForStyle(short[] orgs, AttributeSet2 e) {
        // Applies every triple of e to a copy of orgs: Integer.MIN_VALUE removes the key and any
        // other value goes through setAttributeValue with no second set, so orgs itself is left as
        // it was.
        if (orgs == null) orgs = new short[0];
        short[] attrs = e.getAttributes(doors);

        short[] newAtt = AttributeTextBuilder.copyAttributes(orgs);
        for (int i = 0; i < attrs.length; i += 3) {
            short type = attrs[i];
            int value = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            if (value == Integer.MIN_VALUE) {
                newAtt = AttributeTextBuilder.removeAttr(newAtt, type);
                continue;
            }
            newAtt = setAttributeValue(newAtt, null, type, value);
        }

        return newAtt;
    }

    @Override
    public short[] addAttributes(Paragraph e, Paragraph desE, short[] attrs) {
        // Merges the triples of attrs into a copy of e's stored attribute array and returns the
        // result; desE's stored array is the second set whose style supplies inherited values to
        // updateAttribute.
        AttributeTable at = doors.getSharedAttrLib();
        short[] tempOrgs = at.getShorts(getElementAttrType(e), e.getAttrsID());


        short[] tempDes = null;

        tempOrgs = AttributeUtils.copyAttributes(
                tempOrgs == null ? new short[0] : tempOrgs);

        if (desE != null) {
            tempDes = at.getShorts(getElementAttrType(desE), desE.getAttrsID());
        }

        short[] newAtt = tempOrgs;

        for (int j = 0; j < attrs.length; j += 3) {

            short type = attrs[j];

            int value = PackedTable.pack(attrs[j + 1], attrs[j + 2]);


            int v = value;

            // Integer.MAX_VALUE in the incoming array is treated as a clear request and becomes
            // Integer.MIN_VALUE for the steps below.
            if (v == Integer.MAX_VALUE) {
                value = Integer.MIN_VALUE;
            }

            // -9 rebuilds the attribute list from a kept subset and ends the merge
            if (type == -9) {
                short[] result;
                // For a TextRangeElement in special content or editor type 12 only -48 and -311
                // survive, on top of a -307 entry whose value is 0.
                if (e instanceof TextRangeElement && (
                        ContentTypeUtil.isSpecialContentType(editorType)
                                || editorType == 12)) {

                    result = new short[]{-307, 0, 0};

                    for (int i = 0; i < newAtt.length; i += 3) {

                        type = newAtt[i];
                        value = PackedTable.pack(newAtt[i + 1], newAtt[i + 2]);


                        if (type == -48 || type == -311) {
                            result = AttributeUtils.setAttr(result, type, value);
                        }
                    }

                } else {
                    result = new short[0];
                    // In other cases a fixed set of keys is kept, -276 is reset to the default of
                    // -304, and a -307 entry survives only when the other attribute 32728 is set
                    // and the style is the one with ID 85.
                    int rv0 = PackedTable.lookup(e.getOtherAttr(), 32728);
                    boolean keepNormalStyle = rv0 >= 0;
                    for (int i = 0; i < newAtt.length; i += 3) {

                        type = newAtt[i];
                        value = PackedTable.pack(newAtt[i + 1], newAtt[i + 2]);

                        if (type != -274 && type != -275 && type != 127 && type != -277 && type != -265
                                && type != 16040 && type != 16370 && type != 16369 && type != 109
                                && type != -278 && type != -282 && type != 152 && type != -6 && type != -11
                                && type != -141) {
                            if (type == -276) {
                                value = AttributeUtils.getDefaultValueForSheet(-304, -1, doors);
                            } else if (type != -307 || !keepNormalStyle
                                    || value != getStyleIndexByID(85)) {
                                continue;
                            }
                        }
                        result = AttributeUtils.setAttr(result, type, value);
                    }
                }
                newAtt = result;

                // The other attributes lose their list-sequence entries, 32735 and 16428; an empty
                // result is stored as null rather than an empty array.
                attrs = AttributeUtils.removeAttr(removeListSequenceOtherAttribute(e.getOtherAttr()), 32735);
                if (attrs == null || attrs.length == 0
                        || !AttributeUtils.containsAttrSafe(attrs, 16428)) {

                } else {
                    attrs = AttributeUtils.removeAttr(attrs, 16428);
                }

                if (attrs == null || attrs.length == 0) {
                    e.setOtherAttr(null);
                } else {
                    e.setOtherAttr(attrs);
                }
                // break ends the merge, so triples after -9 in attrs are not applied.
                break;
            }

            // -313 keeps only the paragraph style and the -48 / -311 entries and ends the merge
            if (type == -313) {
                // Starts from a -307 entry of 0, replaced by the current style index when there is
                // one, so the style reference and the -48 and -311 entries are all that remain.
                short[] result = {-307, 0, 0};
                int styleIndex = PackedTable.lookup(newAtt, -307);
                if (styleIndex != Integer.MIN_VALUE) {
                    result = new short[]{-307, 0, (short) styleIndex};
                }
                for (int i = 0; i < newAtt.length; i += 3) {
                    type = newAtt[i];
                    value = PackedTable.pack(newAtt[i + 1], newAtt[i + 2]);
                    if (type == -48 || type == -311) {
                        result = AttributeUtils.setAttr(result, type, value);
                    }
                }
                // Here the other attributes lose only list-sequence entries and 32735, not 16428.
                e.setOtherAttr(AttributeUtils.removeAttr(removeListSequenceOtherAttribute(e.getOtherAttr()), 32735));
                newAtt = result;
                break;
            }

            // 145 values index short arrays in the object table of type 536870969, the tab arrays
            // fillParaAttrForView reads; the incoming array is merged over the current one with
            // mergeRecords and stored as a new object, so tabs accumulate rather than replace.
            if (type == 145) {
                int ch_styleid = getAttribute(newAtt, type);
                short[] styleEdit = ch_styleid < 0 ? null : (short[]) getObject(536870969, ch_styleid);

                short[] valueEdit = value < 0 ? null : (short[]) getObject(536870969, value);

                short[] result = AttributeTextBuilder.mergeRecords(styleEdit, valueEdit);
                value = result == null ? Integer.MIN_VALUE :
                        FloatView.getAttributeTable(doors).setValue((Object) result, 536870969);

                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == 104) {
                int ch_styleid = getAttribute(newAtt, 145);
                short[] styleEdit = ch_styleid < 0 ? null : (short[]) getObject(536870969, ch_styleid);

                float[] val = value < 0 ? null : (float[]) getObject(536870968, value);

                // 104 carries float values to remove from the 145 array; a null array or a first
                // element of Float.MIN_VALUE stores an empty array, which is the form
                // addStyleToElement writes to clear tabs.
                if (val == null || (val.length > 0 && val[0] == Float.MIN_VALUE)) {
                    value = FloatView.getAttributeTable(doors).setValue((Object) new short[0], 536870969);
                } else {

                    short[] rmAttrs = AttributeTextBuilder.removeAttributes(styleEdit, val);
                    if (rmAttrs == null) {
                        value = FloatView.getAttributeTable(doors).setValue((Object) new short[0], 536870969);
                    } else {
                        value = FloatView.getAttributeTable(doors).setValue((Object) rmAttrs, 536870969);
                    }
                }

                newAtt = updateAttribute(newAtt, tempDes, 145, value);
                continue;
            } else if (type == 106) {
                // For united characters (isUnitedChar) 106, 107, -304 and -302, and -290 are
                // mirrored to 110, 111, -276 and -275; the -304 and -302 pair is mirrored only
                // when the value is not cleared.
                boolean haveField = isUnitedChar(e);
                if (haveField) {
                    newAtt = updateAttribute(newAtt, tempDes, type, value);
                    newAtt = updateAttribute(newAtt, tempDes, 110, value);
                    continue;
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == 107) {
                boolean haveField = isUnitedChar(e);
                if (haveField) {
                    newAtt = updateAttribute(newAtt, tempDes, type, value);
                    newAtt = updateAttribute(newAtt, tempDes, 111, value);
                    continue;
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == -304 || type == -302) {
                boolean haveField = isUnitedChar(e);
                if (haveField && value != Integer.MIN_VALUE) {
                    newAtt = updateAttribute(newAtt, tempDes, type, value);
                    newAtt = updateAttribute(newAtt, tempDes, -276, value);
                    continue;
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == -290) {
                boolean haveField = isUnitedChar(e);
                if (haveField) {
                    newAtt = updateAttribute(newAtt, tempDes, type, value);
                    newAtt = updateAttribute(newAtt, tempDes, -275, value);
                    continue;
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == 47 || type == 48 || type == 49 || type == 50) {
                // A cleared 47 to 50 value is replaced by the index of a stored empty array, so
                // the key stays present rather than being removed.
                if (value < 0) {
                    value = getLib().setShortsAt(new short[0], 268435478);
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == -328) {
                // -328, which fillParaAttrForView reads as the outline level, takes the
                // paragraph's style index when that index is 1 to 9, and the incoming value
                // otherwise.
                int v1 = PackedTable.lookup(newAtt, -307);
                if (v1 >= 1 && v1 <= 9) {
                    value = v1;
                }
            }
            newAtt = updateAttribute(newAtt, tempDes, type, value);


        }


        return newAtt;
    }

    @Override
    public int addStyle(short[] orgsAttributes, String name, int type) {
        // Always appends: the stored name is the type number followed by the name, so type 1 and
        // "Body" give "1Body"; the returned index equals preAddStyle() before the call, and null
        // slots left by removeStyle are not reused here.
        clearCache();
        currentStyleIndex = -1;
        currentStyle = null;

        Object[] nameArray = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (nameArray == null) {
            String[] styleName = new String[1];
            styleName[0] = Integer.toString(type).concat(name);

            // The first style's attributes go to column 2, column 0 being the name array and
            // column 1 the in-use list.
            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, 0, styleName);
            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, 2, orgsAttributes);

            addStyleValid(0);

            // Both sheets are marked dirty only when the aux sheet exists.
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().markDirty(true);
                doors.getAuxSheet().markDirty(true);
            }

            return 0;
        } else {
            String[] styleName = new String[nameArray.length + 1];
            System.arraycopy(nameArray, 0, styleName, 0, nameArray.length);
            styleName[styleName.length - 1] = Integer.toString(type).concat(name);

            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, 0, styleName);
            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, nameArray.length + 2, orgsAttributes);

            addStyleValid(nameArray.length);

            // The follow (next) style named by -12 is marked valid along with the new one.
            int basedID = PackedTable.lookup(orgsAttributes, -12);
            if (basedID >= 0) {
                addStyleValid(basedID);
            }

            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().markDirty(true);
                doors.getAuxSheet().markDirty(true);
            }

            return nameArray.length;
        }
    }

    @Override
    public int addStyle(short[] attrs, String styleName, int oldId, int id) {
        // With a null name nothing is written and the next index is returned: 0 when there are no
        // styles, otherwise the current slot count.
        clearCache();
        Object[] obj = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (styleName == null) {
            if (obj == null) {
                if (doors.getAuxSheet() != null) {
                    doors.getSysSheet().setModified(true);
                    doors.getAuxSheet().setModified(true);
                }
                return 0;
            } else {
                String[] n = new String[obj.length + 1];
                System.arraycopy(obj, 0, n, 0, obj.length);
                if (doors.getAuxSheet() != null) {
                    doors.getSysSheet().setModified(true);
                    doors.getAuxSheet().setModified(true);
                }
                return obj.length;
            }
        }
        // The style ID id is stored in the attributes under -271, the key setStyleById writes as
        // well, while oldId becomes the one-character type prefix of the name.
        short[] appAttrs = AttributeTextBuilder.setAttr(attrs, -271, id);
        currentStyleIndex = -1;
        currentStyle = null;
        if (obj == null) {
            String[] n = new String[1];
            n[0] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, n);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 2, appAttrs);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return 0;
        } else {
            // The first null slot left by removeStyle is reused before the array grows; the name
            // is set in the array returned by getData and the attributes go to column i + 2.
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] == null) {
                    obj[i] = Integer.toString(oldId).concat(styleName);
                    AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, i + 2, appAttrs);
                    if (doors.getAuxSheet() != null) {
                        doors.getSysSheet().setModified(true);
                        doors.getAuxSheet().setModified(true);
                    }
                    return i;
                }
            }

            // With no free slot the name array grows by one and the style takes index obj.length.
            String[] newObj = new String[obj.length + 1];
            System.arraycopy(obj, 0, newObj, 0, obj.length);
            newObj[obj.length] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, newObj);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, obj.length + 2, appAttrs);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return obj.length;
        }
    }

    @Override
    public int addStyle(short[] attrs, String styleName, int oldId, int id, boolean isAdd) {
        // Follows the steps of the four-argument addStyle; isAdd is not read, and the append path
        // returns without setting the modified marks.
        clearCache();
        Object[] obj = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (styleName == null) {
            if (obj == null) {
                if (doors.getAuxSheet() != null) {
                    doors.getSysSheet().setModified(true);
                    doors.getAuxSheet().setModified(true);
                }
                return 0;
            } else {
                String[] n = new String[obj.length + 1];
                System.arraycopy(obj, 0, n, 0, obj.length);
                if (doors.getAuxSheet() != null) {
                    doors.getSysSheet().setModified(true);
                    doors.getAuxSheet().setModified(true);
                }
                return obj.length;
            }
        }
        short[] appAttrs = AttributeTextBuilder.setAttr(attrs, -271, id);
        currentStyleIndex = -1;
        currentStyle = null;
        if (obj == null) {
            String[] n = new String[1];
            n[0] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, n);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 2, appAttrs);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return 0;
        } else {
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] == null) {
                    obj[i] = Integer.toString(oldId).concat(styleName);
                    AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, i + 2, appAttrs);
                    if (doors.getAuxSheet() != null) {
                        doors.getSysSheet().setModified(true);
                        doors.getAuxSheet().setModified(true);
                    }
                    return i;
                }
            }

            String[] newObj = new String[obj.length + 1];
            System.arraycopy(obj, 0, newObj, 0, obj.length);
            newObj[obj.length] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, newObj);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, obj.length + 2, appAttrs);
            return obj.length;
        }
    }

    @Override
    public int addStyle2(short[] attrs, String styleName, int oldId) {
        // Like addStyle with an ID but without adding -271, and each written index is marked
        // valid; reusing a null slot returns before the modified marks are set.
        clearCache();
        currentStyleIndex = -1;
        currentStyle = null;
        Object[] obj = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (obj == null) {
            String[] n = new String[1];
            n[0] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, n);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 2, attrs);
            addStyleValid(0);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return 0;
        } else {
            for (int i = 0; i < obj.length; i++) {
                if (obj[i] == null) {
                    obj[i] = Integer.toString(oldId).concat(styleName);
                    AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, i + 2, attrs);
                    addStyleValid(i);
                    return i;
                }
            }

            String[] newObj = new String[obj.length + 1];
            System.arraycopy(obj, 0, newObj, 0, obj.length);
            newObj[obj.length] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, newObj);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, obj.length + 2, attrs);
            addStyleValid(obj.length);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return obj.length;
        }

    }

    @Override
    public int addStyle2(short[] attrs, String styleName, int oldId, int id) {
        // Writes into slot id when it exists, replacing whatever is there, and otherwise appends;
        // an id past the end does not pad the array, the style lands at obj.length.
        clearCache();
        currentStyleIndex = -1;
        currentStyle = null;
        Object[] obj = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (obj == null) {
            String[] n = new String[1];
            n[0] = Integer.toString(oldId).concat(styleName);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, n);
            AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 2, attrs);
            addStyleValid(0);
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
            return 0;
        } else {
            if (id < obj.length) {
                obj[id] = Integer.toString(oldId).concat(styleName);
                AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, id + 2, attrs);
                addStyleValid(id);
                return id;
            } else {
                String[] newObj = new String[obj.length + 1];
                System.arraycopy(obj, 0, newObj, 0, obj.length);
                newObj[obj.length] = Integer.toString(oldId).concat(styleName);
                AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, 0, newObj);
                AuxSheetUtil.writeAuxRecord(doors, doors.getAuxSheet(), 50, obj.length + 2, attrs);
                addStyleValid(obj.length);
                if (doors.getAuxSheet() != null) {
                    doors.getSysSheet().setModified(true);
                    doors.getAuxSheet().setModified(true);
                }
                return obj.length;
            }

        }

    }

    @Override
    public int addStyleToElement(Paragraph element, int oldStyleIndex, AttributeSet2 attrs) {
        // Reapplies a style to element: the element's values for keys the style controls are
        // replaced by the style's own values, the style index is set under -307 and attrs override
        // the result before addAttrToElement stores it and returns the attribute ID.
        short[] eattr = doors.getSharedAttrLib().getShorts(getElementAttrType(element), element.getAttrsID());
        short[] appAttrs = null;
        // Integer.MIN_VALUE as style index sends a -9 entry, the key addAttributes treats as a
        // reset to a kept subset, with attrs layered over it.
        if (oldStyleIndex == Integer.MIN_VALUE) {
            appAttrs = new short[]{-9, 0, 0};
            if (attrs != null) {
                appAttrs = AttributeTextBuilder.overrideAttributes(attrs.getAttributes(doors), appAttrs);
            }
            return addAttrToElement(element, null, new SimpleAttributeSet(appAttrs));
        }

        short[] styleAttr = getStyle(oldStyleIndex);

        // An unknown style leaves the element unchanged and returns its current attribute ID.
        if (styleAttr == null) {
            return element.getAttrsID();
        }
        // The style is cloned before removeMarkedRecords so the stored style array is not altered.
        styleAttr = styleAttr.clone();
        int styleID = getStyleID(styleAttr);
        styleAttr = AttributeTextBuilder.removeMarkedRecords(styleAttr);

        int length = 3;
        // The first pass only counts the entries to copy; its condition must match the second pass
        // exactly, including the extra -276 case, since appAttrs is sized from it. Text elements
        // (type 1) keep normal text keys, only -303 and -301 for style ID 85, and paragraph
        // elements (type 111) keep normal paragraph keys.
        for (int i = 0; i < eattr.length; i += 3) {
            if (element.getElementType() == 1 && isNormalTextAttribute(eattr[i])
                    && (styleID != 85 || eattr[i] == -303 || eattr[i] == -301)
                    || element.getElementType() == 111 && isNormalParaAttribute(eattr[i])
                    || element.getElementType() == 1 && eattr[i] == -276 && getAttr(styleAttr, -304) != Integer.MIN_VALUE) {
                length += 3;
            }
        }

        // length starts at 3 and is allocated minus 3, so an element with no matching keys gets an
        // empty array before -307 is added.
        appAttrs = new short[length - 3];
        int index = 0;
        for (int i = 0; i < eattr.length; i += 3) {
            if (element.getElementType() == 1 && isNormalTextAttribute(eattr[i]) && (styleID != 85 || (eattr[i] == -303 || eattr[i] == -301))
                    || element.getElementType() == 111 && isNormalParaAttribute(eattr[i])) {
                int intValue = getAttr(styleAttr, eattr[i]);
                // A 145 entry the style lacks becomes a 104 entry holding {Float.MIN_VALUE}, which
                // addAttributes handles by storing an empty 145 array.
                if (eattr[i] == 145) {
                    if (intValue == Integer.MIN_VALUE) {
                        intValue = getLib().setValue(new float[]{Float.MIN_VALUE}, 536870968);
                        appAttrs[index++] = 104;
                    } else {
                        appAttrs[index++] = eattr[i];
                    }
                } else {
                    appAttrs[index++] = eattr[i];
                }
                AttributeTextBuilder.setRecordValue(appAttrs, index, intValue);
                index += 2;
            } else if (element.getElementType() == 1 && eattr[i] == -276 && getAttr(styleAttr, -304) != Integer.MIN_VALUE) {
                appAttrs[index++] = eattr[i];
                AttributeTextBuilder.setRecordValue(appAttrs, index, getAttr(styleAttr, -304));
                index += 2;
            }

        }
        appAttrs = AttributeTextBuilder.setAttr(appAttrs, -307, oldStyleIndex);
        if (attrs != null) {
            appAttrs = AttributeTextBuilder.overrideAttributes(attrs.getAttributes(doors), appAttrs);
        }

        SimpleAttributeSet set = new SimpleAttributeSet(appAttrs);
        // Only a non-negative index is registered as in use and valid.
        if (oldStyleIndex >= 0) {
            addStyleInUse(oldStyleIndex);
            addStyleValid(oldStyleIndex);
        }
        return addAttrToElement(element, null, set);

    }

    public ZoomData2 getBulletRef(AttributeSet2 attr) {
        int i = getAttribute(attr, 158);
        // A negative index runs initDefaults and returns the shared hidden zoom data instead of
        // null.
        if (i < 0) {
            ContentTypeUtil.initDefaults();
            return ZoomController.hiddenZoomData;
        } else {
            return (ZoomData2) getObject(536870971, i);
        }
    }

    /**
     * 设置指定属性集合中的项目符号引用对象。
     */
    public void setBulletRef(SimpleAttributeSet attrs, ZoomData2 data) {
        int id;
        // null stores Integer.MIN_VALUE under 160, otherwise the index of the stored object.
        if (data == null) {
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().setValue(data, 536870971);
        }
        // 设置属性项目符号对应ID
        AttributeTextBuilder.setAttrValue(attrs, 160, id);
    }

    /**
     * 设置指定属性集合中的项目符号名称。
     */
    public void setBulletName(SimpleAttributeSet attrs, String data) {
        int id;
        if (data == null) {
            id = Integer.MIN_VALUE;
            AttributeTextBuilder.setAttrValue(attrs, 191, id);
        }
        // The name goes into the string table under 191, the key getParagraphName reads.
        id = getLib().setValue(data, 536870966);
        // 设置属性项目符号名称对应ID
        AttributeTextBuilder.setAttrValue(attrs, 191, id);
    }

    /**
     * 根据指定段落属性，判断其样式的特殊缩进是否以字符为单位。
     *
     * @param attrs 段落属性集合。
     * @return
     */
    public boolean isIndentResetNeeded(short[] attrs) {
        // Follows the order of isLeftIndentByChar for the special indent: a direct -325 decides by
        // its low bit, -312 equal to 1 discards -10, a non-negative -10 gives false outside editor
        // types 8, 9, 10, 11 and 14, and otherwise the style decides with the paragraph's -312
        // carried into a clone. fillParaAttrForView multiplies the special indent by the line
        // height when this is true.
        if (attrs == null || attrs.length == 0) {
            return false;
        }
        int shArg = -1;
        int lshArg = Integer.MIN_VALUE;
        int hsArg = Integer.MIN_VALUE;
        int bwhsArg = Integer.MIN_VALUE;
        for (int i = 0; i < attrs.length; i += 3) {
            short temp = attrs[i];
            if (temp == -325) {
                lshArg = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            } else if (temp == -307) {
                hsArg = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            } else if (temp == -10) {
                shArg = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            } else if (temp == -312) {
                bwhsArg = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            }
        }

        // A stored 1001 is odd and means counted in characters; 1000 is not.
        if (lshArg != Integer.MIN_VALUE) {
            if ((lshArg & 0x1) != 0) {
                return true;
            }
            return false;
        }

        if (bwhsArg == 1) {
            shArg = Integer.MIN_VALUE;
        }

        boolean flag = true;
        if (editorType == 8 ||
                editorType == 9 ||
                editorType == 10 ||
                editorType == 11 ||
                editorType == 14) {
            flag = false;
        }

        if (flag && shArg >= 0) {
            return false;
        }

        if (hsArg == Integer.MIN_VALUE) {
            return false;
        }
        short[] indentAttrs = getStyle(hsArg);

        if (indentAttrs != null && !ContentTypeUtil.isSimpleEditor(editorType) && AttributeTextBuilder.containsAttrSafe(attrs, -312)) {
            int is = AttributeTextBuilder.getAttrValue(attrs, -312);
            if (is != Integer.MIN_VALUE) {
                indentAttrs = indentAttrs.clone();
                indentAttrs = AttributeTextBuilder.setAttr(indentAttrs, -312, is);
            }
        }
        return isParaSpecialIndentByChar(new SimpleAttributeSet(indentAttrs));
    }

    /**
     * 根据指定属性集合，返回其对应的辅助数据索引属性所对应的辅助文件对象。
     *
     * @param attrs 属性。
     * @return
     */
    public FileLink getAuxData(short[] attrs) {
        // 32728 indexes row 30 of the aux sheet, where setHyperLink stores links; a negative index
        // gives null.
        int index = getAttr(attrs, 32728);
        if (index < 0) {
            return null;
        } else {
            return (FileLink) getData(doors.getAuxSheet(), 30, index);
        }
    }

    /**
     * 返回指定属性集合中的编号引用数据。
     *
     * @return {@code ZoomData2} 编号引用数据。
     */
    public ZoomData2 getNumberRef(AttributeSet2 attr) {
        int id = getAttribute(attr, 160);
        // A negative index runs initDefaults and returns the shared hidden zoom data instead of
        // null.
        if (id < 0) {
            ContentTypeUtil.initDefaults();
            return ZoomController.hiddenZoomData;
        } else {
            return (ZoomData2) getObject(536870971, id);
        }
    }

    /**
     * 设置指定属性集合中的编号引用对象。
     */
    public void setNumberRef(SimpleAttributeSet attrs, ZoomData2 data) {
        int id;
        // null stores Integer.MIN_VALUE under 161, otherwise the index of the stored object.
        if (data == null) {
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().setValue(data, 536870971);
        }
        // 设置属性编号对应ID
        AttributeTextBuilder.setAttrValue(attrs, 161, id);
    }

    /**
     * 字体大小写处理。
     */
    @Override
    public void changeCase(Document2 doc, Paragraph leaf, long start, int offset, int length, int type) {
        // The base method takes the leaf as a Paragraph; TextLeafElement.changeCase2 passes itself.
        TextLeafElement element = (TextLeafElement) leaf;
        // Field-hidden text keeps its characters.
        if (doc.getAttributeStyleManager().isFieldHidden(element)) {
            return;
        }
        // Most cases change the raw character array in place under its own lock; cases 5, 6 and 8
        // are handed the document, element and start offset instead of the array.
        char[] chars = element.getCharsRaw();
        synchronized (chars) {
            char[] text = null;
            switch (type) {

                case 1:
                    // 切换为小写
                    WpTextUtils.toLowerRange(offset, length, chars);
                    break;
                case 2:
                    // 切换为大写
                    WpTextUtils.toUpperRange(offset, length, chars);
                    break;
                case 4:
                    // 转置大小写
                    WpTextUtils.toggleCaseRange(offset, length, chars);
                    break;
                case 5:
                    // 全角切换半角
                    WpTextUtils.toHalfWidthKanaRange(doc, element, start, offset, length);
                    break;
                case 6:
                    // 半角切换全角
                    WpTextUtils.toFullWidthKanaRange(doc, element, start, offset, length);
                    break;
                case 7:
                    // 平假名切到片假名
                    WpTextUtils.toKatakanaRange(offset, length, chars);
                    break;
                case 8:
                    // 片假名切到平假名
                    WpTextUtils.toHiraganaRange(doc, element, start, offset, length);
                    break;
                case 20:
                case 21:
                    // 首字母(大写和小写)
                    text = ElementFactory.transformChars(offset, length, type == 20, chars);
                    // Array equals compares references, so setChars runs whenever transformChars
                    // returns an array other than the raw one.
                    if (text != null && !text.equals(chars)) {
                        element.setChars(text);
                    }
                    break;
                case 0:
                    WpTextUtils.capitalizeSentences(offset, length, chars);
                    break;
                case 3:
                    WpTextUtils.wordCaseConvert(offset, length, chars);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void changeIndexStyle(int indexLevel) {
        // splitWord is true for row limits 1 and 15 and is passed to the outline style builder.
        int rowlimit=AppSettings.getRowLimit();
        boolean splitWord = rowlimit == 1 || rowlimit==15;
        SimpleAttributeSet tAttr = AttributeTextBuilder.applyOutlineStyle(this, new SimpleAttributeSet(), indexLevel, splitWord);
        // Style ID 33 gets the outline attributes built for indexLevel; IDs 10 to 18 then get left
        // indents rising by 21 points per level, none for 10 and 21 * 8 = 168 for 18, each based
        // on and followed by style 0. getIndexStyleNames lists exactly IDs 10 to 18.
        int switchx = 33;
        setStyleById(switchx, tAttr.getAttributes(null));
        // tAttr is emptied between styles so no indent carries over from one ID to the next.
        AttributeTextBuilder.clearAttributes(tAttr);

        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(10, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 21f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(11, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        setParaLeftIndent(tAttr, 42f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(12, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);

        setParaLeftIndent(tAttr, 63f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(13, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 84f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(14, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 105f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(15, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 126f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(16, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 147f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(17, tAttr.getAttributes(null));

        AttributeTextBuilder.clearAttributes(tAttr);
        setParaLeftIndent(tAttr, 168f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(18, tAttr.getAttributes(null));
    }

    @Override
    public void changeTOCStyle(int styleLevelRange) {
        int rowlimit=AppSettings.getRowLimit();
        boolean splitWord = rowlimit == 1 || rowlimit==15;
        // IDs 19 to 27 get heading attributes for levels 0 to 8 of styleLevelRange, reusing tAttr
        // and clearing it between levels; getCatalogStyleNames lists exactly IDs 19 to 27.
        SimpleAttributeSet tAttr = AttributeTextBuilder.applyHeadingStyle(this, new SimpleAttributeSet(), styleLevelRange, 0, splitWord);
        int switchx = 19;
        setStyleById(switchx, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 1, splitWord);
        setStyleById(20, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 2, splitWord);
        setStyleById(21, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 3, splitWord);
        setStyleById(22, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 4, splitWord);
        setStyleById(23, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 5, splitWord);
        setStyleById(24, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 6, splitWord);
        setStyleById(25, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 7, splitWord);
        setStyleById(26, tAttr.getAttributes(null));
        AttributeTextBuilder.clearAttributes(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 8, splitWord);
        setStyleById(27, tAttr.getAttributes(null));
    }

    /**
     * 设置指定属性集合中的大纲引用对象。
     */
    public void setOutlineRef(SimpleAttributeSet attrs, ZoomData2 data) {
        int id;
        if (data == null) {
            // null stores Integer.MIN_VALUE under 162, otherwise the index of the stored object.
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().setValue(data, 536870971);
        }
        // 设置属性大纲对应ID
        AttributeTextBuilder.setAttrValue(attrs, 162, id);
    }

    public ZoomData2 getOutlineRef(AttributeSet2 attr) {
        int i = getAttribute(attr, 161);
        if (i < 0) {
            ContentTypeUtil.initDefaults();
            return ZoomController.hiddenZoomData;
        } else {
            return (ZoomData2) getObject(536870971, i);
        }
    }

    @Override
    public void dispose() {
        // Drops references so the document can be released; clearCache runs before styleCache is
        // nulled because it depends on styleCache. The manager is not usable afterwards, since
        // most methods read doors.
        attrMemory = null;
        currentStyle = null;
        defaultFontAttrs = null;
        doors = null;
        lib = null;
        off = null;
        attrMemory = null;

        clearCache();
        styleCache = null;
        cacheKey = null;
    }

    public ZoomData2 getTabRef(AttributeSet2 attr) {
        int i = getAttribute(attr, 162);
        // A negative index runs initDefaults and returns the shared hidden zoom data.
        if (i < 0) {
            ContentTypeUtil.initDefaults();
            return ZoomController.hiddenZoomData;
        } else {
            return (ZoomData2) getObject(536870971, i);
        }
    }

    /**
     * 返回指定属性集的大纲级别。
     *
     * @param attr 属性集。
     * @return {@code int} 大纲级别。
     */
    public int getOutlineLevel(AttributeSet2 attr) {
        return getAttribute(attr, -507);
    }
    @Override
    public void fillDocAttrForView(TextModel model, AttributeSet2 source, LayoutContext target)
    {

        // The target is reset first, so any field not set below keeps its reset value.
        target.reset();
        short[] attributes = source.getAttributes(doors);

        // The default tab is in points, the document's own value or the default -406 value divided
        // by 100, and is converted to pixels.
        float factory = model.useDocTab ? getDocTab(attributes)
                : AttributeTextBuilder.getDefaultAttrValue(-406, editorType)/100f;
        target.defaultTabStop = factory * MeasureUtil.pixelsPerPoint;

        target.syllableBreak = model.useSyllableBreak ? isSyllableBreak(attributes) :
                AttributeTextBuilder.getDefaultAttrValue(-13, editorType) == 1;
        target.printPreview = AppSettings.isPrintPreview();
        target.printBackground = AppSettings.isPrintBackground();
        target.tooltipEnabled = AppSettings.isTooltipEnabled();
        target.cellLimit = AppSettings.getCellLimit()+1;
        target.readOnlyMode = AppSettings.isReadOnlyMode();
        // For a WPDocument or Document2 source the show-all setting comes from
        // AppSettings.isAllTextShown for that document; other sources use the cloud sync flag.
        target.allTextShown = (source instanceof WPDocument || source instanceof Document2) ? AppSettings.isAllTextShown((WPDocument)source) :
                AppSettings.isCloudSyncEnabled();
        target.objectAnimation = true;
        target.showObjects = true;
        target.fullSelect = true;
        target.instantImageRefresh = AppSettings.getRefreshInterval() == 1;
        target.showBackground = isDocShowBackground(attributes);
        target.textDynamicRefresh = true;
        int revMode = doors.getRevisionViewMode();
        // Revision colours are drawn only in view modes 0 and 2.
        target.showRevisionColors = revMode == 0 || revMode == 2;
        // The default font size is that of style 0, converted to pixels.
        target.defaultFontSize = getFontSize(new SimpleAttributeSet(getStyle(0))) * MeasureUtil.pixelsPerPoint;
        target.gridHorizontalSpace = getGridHorizontalSpace(attributes) * MeasureUtil.pixelsPerPoint;
        target.gridVerticalSpace = getGridVerticalSpace(attributes) * MeasureUtil.pixelsPerPoint;
        target.gridFollowMargins = getAttribute(attributes, -402) == 1;
        // The grid origins are stored at 100 times the point value, so 1200 gives 12 points before
        // scaling to pixels.
        target.gridOriginX = getAttribute(attributes, -401) * MeasureUtil.pixelsPerPoint/100f;
        target.gridOriginY = getAttribute(attributes, -400) * MeasureUtil.pixelsPerPoint/100f;
        int showGridType = getAttribute(attributes, -399);
        // -399 is the grid display type (setShowGridType): 2 and 3 show the grid, 2 with the
        // character grid. Types 1 and 3 force the character grid span to 0, others read -397.
        target.charGridEnabled = showGridType == 3 || showGridType == 2;
        target.lineAndCharGrid = showGridType == 2;
        target.gridLineEvery = (byte)getAttribute(attributes, -398);
        if(showGridType == 3 || showGridType == 1) {
            target.gridCharEvery = 0;
        }else{
            target.gridCharEvery = (byte)getAttribute(attributes, -397);
        }
        target.docCharFater = isDocCharFater(attributes);
        target.fullAngleHalfAngle = isDocFullAngleHalfAngle(attributes);
        target.useHtmlParaAutoSpace = !isDocNotUseHtmlParaAutoSpace(attributes);
        target.addTabsetForHanging = !isDocNotAddTabsetForHanging(attributes);
        target.snapToTableRow = isDocSnapToTableRow(attributes);
        target.addUnderlineForEndSpace = isDocAddUnderlineForEndSpace(attributes);
        target.notChangeTableRowHeightToGrid = isDocNotChangeTableRowHeightToGrid(attributes);
        target.addNoSpaceForShift = isAddNoSpaceForShift(attributes);
        if (model.useEnglishPunctuationSpace) {
            target.adjustEnglishPunctuationSpace = isAdjustEnglishPunctuationSpace(attributes);
        }
        if (model.useCompressPunctuationSpace) {
            target.onlyCompressPunctuationSpace = isOnlyCompressPunctuationSpace(attributes);
        }
        target.endNotePositionType = getEndNotePositionType((AttributeSet2)doors);
        target.viewSetting = ViewUtil.getViewSetting(editorType);
        target.notAllowTableCrossPage = isDocNotAllowTableCrossPage((AttributeSet2)doors);
        target.hideSpace = isDocHideSpace((AttributeSet2)doors);
        target.splitPageBreakAndParaMark = isDocSplitPgBrkAndParaMark((AttributeSet2) doors);
        target.usePuncOver2003 = isDocUsePuncOver2003((AttributeSet2) doors);
        target.notUseHanging = isDocNotUseHanging((AttributeSet2) doors);

        if(target.hideProprietaryFormat){//隐藏特有格式,显示所有文本
            // These overrides run after everything else, so they win over the settings read above.
            target.hideSpace = false;
            target.printPreview = false;
            target.printBackground = false;
            target.tooltipEnabled = false;
            target.readOnlyMode = false;
            target.allTextShown = AppSettings.isAllTextShown((WPDocument)source);
        }
    }

    /**
     * 取得页属性。先从doors取默认值，再按model中的标志从source的属性取相关值。
     * @param model 标志哪些属性从source中取
     * @param source 属性来源
     * @param target 属性目标，需由外部传入
     */
    @Override
    public synchronized void fillPageAttrForView(TextModel model, AttributeSet2 source, ParagraphAttributes target)
    {

        // Defaults for section start, the -365 flags and alignment are filled before the null
        // checks, so a null source still yields them. -365 bit 0 marks a different first page and
        // bit 1 odd and even pages: 3 sets both.
        target.reset();
        target.sectionStart = (byte)AttributeTextBuilder.getDefaultValueForSheet(-363, editorType, doors);
        int temp = AttributeTextBuilder.getDefaultValueForSheet(-365, editorType, doors);
        target.firstPageDifferent = (temp&1) == 1;
        target.oddEvenPage = (temp&2) == 2;
        target.sectionAlignType = (byte)AttributeTextBuilder.getDefaultValueForSheet(-333, editorType, doors);

        if(source == null)
            return;

        short[] sht = source.getAttributes(doors);
        if(sht == null)
            return;

        //文档级页码
        if(model.oddEvenPage){
            // With the model flag the odd and even setting is taken from the document rather than
            // from the section.
            target.oddEvenPage = getSectionOddEvenPage((AttributeSet2)doors);
        }

        target.noEndNote = isNoEndNote(sht);

        short[] paperSetting = null;
        short[] marginSetting = null;
        short[] pageGridSetting = null;

        // 属性数组按三个一组存放：属性号、值的两个半部
        int i = 0;
        while(i < sht.length) {
            // Each case fills only the fields its model flag allows; paper, margin and grid
            // entries are just collected as object arrays for the getters after the loop.
            switch (sht[i])
            {
                case -351:
                {
                    if (model.columnType)
                    {
                        target.sectionAttrFlag = (PackedTable.pack(sht[i+1], sht[i+2])&0x1) == 1;
                    }
                }
                break;
                case -350:
                {
                    if (model.columnCount)
                    {
                        target.sectionAttrValue = PackedTable.pack(sht[i+1], sht[i+2]);
                    }
                }
                break;
                case -349:
                {
                    if (model.columnSplitWidth)
                    {
                        // -349 is stored at 100 times its value: 1500 gives 15.
                        target.sectionAttrDistance = PackedTable.pack(sht[i+1], sht[i+2]) / 100f;
                    }
                }
                break;
                case -348:
                {
                    if (model.columnSplit)
                    {
                        target.sectionAttrNumber = PackedTable.pack(sht[i+1], sht[i+2]);
                    }
                }
                break;
                case -361:
                {
                    if (!model.endnoteColumn) {
                        break;
                    }
                    // Only bit 0 of -361 is kept.
                    target.sectionOption = PackedTable.pack(sht[i + 1], sht[i + 2]) & 0x1;
                }
                break;
                case 101:
                {
                    if (model.imposeColumn)
                    {
                        int value = PackedTable.pack(sht[i+1], sht[i+2]);
                        if (value >= 0)
                        {
                            // 101 and 100 index float arrays in points, converted element by
                            // element to pixels for column spacings and widths; negative indices
                            // leave the fields unset.
                            float[] levelIndents = (float[])getObject(536870968, value);
                            float[] convertedIndents = new float[levelIndents.length];
                            for (int j = 0; j < levelIndents.length; j++) {
                                convertedIndents[j] = levelIndents[j] * MeasureUtil.pixelsPerPoint;
                            }
                            target.columnSpacings = convertedIndents;
                        }
                    }
                }
                break;
                case 100:
                {
                    if (model.splitColumn)
                    {
                        int value = PackedTable.pack(sht[i+1], sht[i+2]);
                        if (value >= 0)
                        {
                            float[] levelIndents = (float[])getObject(536870968, value);
                            float[] convertedIndents = new float[levelIndents.length];
                            for (int j = 0; j < levelIndents.length; j++) {
                                convertedIndents[j] = levelIndents[j] * MeasureUtil.pixelsPerPoint;
                            }
                            target.columnWidths = convertedIndents;
                        }
                    }
                }
                break;
                case 114:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        paperSetting = (short[])getObject(536870965, value);
                    }
                }
                break;
                case 113:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        marginSetting = (short[])getObject(536870964, value);
                    }
                }
                break;
                case 90:
                {
                    int value = PackedTable.pack(sht[i+1], sht[i+2]);
                    if(value >= 0)
                    {
                        pageGridSetting = (short[])getObject(536870963, value);
                    }
                }
                break;
                case -365:
                {
                        // In the section scan -365 changes only the first-page flag; the odd and
                        // even flag comes from the defaults or the document.
                        temp = PackedTable.pack(sht[i + 1], sht[i + 2]);
                        if (model.differentFirstPage) {
                            target.firstPageDifferent = (temp & 1) == 1;
                        }
                }
                break;
                case -357:
                {
                    temp = PackedTable.pack(sht[i+1], sht[i+2]);
                    // -357 packs the column count above two flag bits: 13 (binary 1101) gives 3
                    // columns, no separator (bit 1 clear) and equal widths (bit 0 set).
                    if (model.columnCount)
                        target.columnCount = (byte)(temp >> 2);
                    if (model.columnAreaOption)
                        target.columnSeparator = (temp&0x2) == 0x2;
                    if (model.columnAreaAlign)
                        target.equalColumnWidth = (temp&0x1) == 0x1;
                }
                break;
                case -363:
                {
                    if (model.sectionStart)
                    {
                        target.sectionStart = (byte)PackedTable.pack(sht[i + 1], sht[i + 2]);
                    }
                }
                break;
                default:
            }

            i += 3;
        }

        if (model.alignType) {
            target.sectionAlignType = (byte)getSectionAlignType(sht);
        }

        // Each getter given null returns its default, so a disabled model flag and a missing
        // setting both yield the default size.
        target.paperHeight = model.paperHeight ? getPaperHeight(paperSetting) * MeasureUtil.pixelsPerPoint : getPaperHeight(null) * MeasureUtil.pixelsPerPoint;
        target.paperWidth = model.paperWidth ? getPaperWidth(paperSetting) * MeasureUtil.pixelsPerPoint : getPaperWidth(null) * MeasureUtil.pixelsPerPoint;
        target.aboveMargin = model.topMargin ? getAboveMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getAboveMargin(null) * MeasureUtil.pixelsPerPoint;
        target.belowMargin = model.bottomMargin ? getBelowMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getBelowMargin(null) * MeasureUtil.pixelsPerPoint;
        target.leftMargin = model.leftMargin ? getLeftMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getLeftMargin(null) * MeasureUtil.pixelsPerPoint;
        target.rightMargin = model.rightMargin ? getRightMargin(marginSetting) * MeasureUtil.pixelsPerPoint : getRightMargin(null) * MeasureUtil.pixelsPerPoint;
        target.headerSpace = model.headerSpace ? getHeaderSpace(marginSetting) * MeasureUtil.pixelsPerPoint : getHeaderSpace(null) * MeasureUtil.pixelsPerPoint;
        target.footerSpace = model.footerSpace ? getFooterSpace(marginSetting) * MeasureUtil.pixelsPerPoint : getFooterSpace(null) * MeasureUtil.pixelsPerPoint;

        target.bindingLinePosition = model.bindingLinePosition ? (byte)getBindingLinePosition((AttributeSet2)doors) : (byte)AttributeTextBuilder.getDefaultValueForSheet(-42, editorType, doors);
        target.bindingLine = model.bindingLine ? getBindingLine(marginSetting) * MeasureUtil.pixelsPerPoint : getBindingLine(null) * MeasureUtil.pixelsPerPoint;

        target.multiPageType = model.multiPageType ? (byte)getMultiPageType((AttributeSet2)doors) : (byte)AttributeTextBuilder.getDefaultAttrValue(-38, editorType);

        target.volumePageCount = (byte)(model.volumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttributeTextBuilder.getDefaultAttrValue(-37, editorType));

        target.gridType = (byte)(model.gridType ? getGridType(pageGridSetting) : getGridType(null));
        target.lineCharSpan = model.lineCharSpan ? getLineCharSpan(pageGridSetting) * MeasureUtil.pixelsPerPoint : getLineCharSpan(null) * MeasureUtil.pixelsPerPoint;
        target.lineCharCount = (short)(model.lineCharCount ? getLineCharCount(pageGridSetting) : getLineCharCount(null));
        // A Float.MIN_VALUE line span from the grid setting falls back to the document's default
        // line span.
        if (model.pageLineSpan) {
            float f = getPageLineSpan(pageGridSetting);
                if (f == Float.MIN_VALUE) {
                    f = AttrApplier.getDefaultLineSpan(doors);
                    f *= MeasureUtil.pixelsPerPoint;
                } else
                    f *= MeasureUtil.pixelsPerPoint;
            target.pageLineSpan = f;
        } else {
            target.pageLineSpan = getPageLineSpan(null) * MeasureUtil.pixelsPerPoint;
        }
        target.pageLineCount = (short)(model.pageLineCount ? getPageLineCount(pageGridSetting) : getPageLineCount(null));

        target.marginDirection = (byte)(model.marginDirection ? getMarginDirection(marginSetting) : getMarginDirection(null));
        target.direction = (byte)(model.direction ? getDirection(sht) : AttributeTextBuilder.getDefaultValueForSheet(-8, editorType, doors));
        target.textDirection = (byte)(model.textDirection ? getTextDirection(sht) : AttributeTextBuilder.getDefaultValueForSheet(-362, editorType, doors));

        target.blankColumnNum = getAttribute((AttributeSet2)source, -386);
        target.blankColumnPos = getAttribute((AttributeSet2)source, -385);
        target.columnLayout = getAttribute((AttributeSet2)source, -384);
        target.columnSize = getAttribute((AttributeSet2)source, -382);

        // The border object is created only when at least one of the four section borders exists;
        // missing colours default to ThemeColors.defaultColor.
        if (model.sectionBorder && (getSectAboveBorder(sht) != null || getSectBelowBorder(sht) != null
                || getSectLeftBorder(sht) != null || getSectRightBorder(sht) != null)) {
            if (target.border == null) {
                target.border = new BorderStyle();
            }
            target.border.xValues = getSectAboveBorder(sht);
            target.border.yValues = getSectBelowBorder(sht);
            target.border.zValues = getSectLeftBorder(sht);
            target.border.indexValues = getSectRightBorder(sht);

            if (target.border.xValues != null) {
                target.border.line1Index = getBorderLineType(target.border.xValues);
                target.border.line1Color = getBorderColor(target.border.xValues);
                if (target.border.line1Color == null) {
                    target.border.line1Color = ThemeColors.defaultColor;
                }
                target.border.line1Width = getBorderWidth(target.border.xValues) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.yValues != null) {
                target.border.line2Style = getBorderLineType(target.border.yValues);
                target.border.line2Color = getBorderColor(target.border.yValues);
                if (target.border.line2Color == null) {
                    target.border.line2Color = ThemeColors.defaultColor;
                }
                target.border.line2Width = getBorderWidth(target.border.yValues) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.zValues != null) {
                target.border.line3Style = getBorderLineType(target.border.zValues);
                target.border.line3Color = getBorderColor(target.border.zValues);
                if (target.border.line3Color == null) {
                    target.border.line3Color = ThemeColors.defaultColor;
                }
                target.border.line3Width = getBorderWidth(target.border.zValues) * MeasureUtil.pixelsPerPoint;
            }
            if (target.border.indexValues != null) {
                target.border.line4Style = getBorderLineType(target.border.indexValues);
                target.border.line4Color = getBorderColor(target.border.indexValues);
                if (target.border.line4Color == null) {
                    target.border.line4Color = ThemeColors.defaultColor;
                }
                target.border.line4Width = getBorderWidth(target.border.indexValues) * MeasureUtil.pixelsPerPoint;
            }
            short[] settings = getBorderSetting(sht);
            if (settings != null) {
                target.border.distanceFrom = getBorderDistanceFrom(settings);
                target.border.offsetLeft = getBorderDistanceTop(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.offsetTop = getBorderDistanceBottom(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.offsetRight = getBorderDistanceLeft(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.offsetBottom = getBorderDistanceRight(settings, false) * MeasureUtil.pixelsPerPoint;
                target.border.applyToFirstPage = getBorderApplyToFirstPage(settings);
                target.border.applyToOtherPage = getBorderApplyToOtherPage(settings);
                target.border.inFront = getBorderIsInFront(settings);
                target.border.filled = getBorderHasShadow(settings);
            }
            target.border.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2) doors);
            target.border.surroundFooter = getBorderIsSurroundFooter((AttributeSet2) doors);
            target.border.surroundHeader = getBorderIsSurroundHeader((AttributeSet2) doors);
        }

        target.sectionTitlePosition = (byte)(model.sectionTitlePosition ? getSectionTitlePosition(sht) : AttributeTextBuilder.getDefaultAttrValue(-2, editorType));

        // 等宽多栏：每栏取相同的宽度
        if (target.blankColumnNum > 0) {
            // Blank columns force a single column. Otherwise equal-width sections get one computed
            // width for every column, measured across the paper width for text directions 0 and 4
            // and across the paper height for the others, with the vertical margins swapped for
            // direction 2.
            target.columnCount = 1;
        } else if (target.columnCount > 1 && target.equalColumnWidth) {
            float virtual_marginWidth = 0;
            if (target.textDirection == 0 || target.textDirection == 4) {
                virtual_marginWidth = AttributeTextBuilder.computeEvenSpacing(target.columnCount, target.paperWidth, target.leftMargin, target.rightMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else if (target.textDirection == 1 || target.textDirection == 3) {
                virtual_marginWidth = AttributeTextBuilder.computeItemSpacing(target.columnCount, target.paperHeight, target.aboveMargin, target.belowMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else if (target.textDirection == 2) {
                virtual_marginWidth = AttributeTextBuilder.computeItemSpacing(target.columnCount, target.paperHeight, target.belowMargin, target.aboveMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            } else {
                virtual_marginWidth = AttributeTextBuilder.computeItemSpacing(target.columnCount, target.paperHeight, target.leftMargin, target.rightMargin, target.bindingLine, target.bindingLinePosition, target.columnSpacings);
            }

            float[] indents = new float[target.columnCount];
            // Reuses the loop variable i of the attribute scan, which is finished by now.
            for (i = 0; i < target.columnCount; i++) {
                indents[i] = virtual_marginWidth;
            }
            target.columnWidths = indents;
        }
    }

    @Override
    public void fillParaAttrForView(TextModel model, AttributeSet2 para, CharAttributes attr) {
        // off is zeroed because every getAttributeOrDefault call below resumes from it; the calls
        // run in ascending key order (-329, -328, -326, -324, -323, -322, -321, -320, -319, -317,
        // 145) so resuming never skips a wanted entry.
        attr.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] attr1 = para.getAttributes(doors);
        // A paragraph without an attribute array keeps the reset values.
        if (attr1 == null) {
            return;
        }
        short[] attrOther = para.getOtherAttr();

        // The paragraph's start offset selects the section whose character or line span scales the
        // by-character values below.
        long sp = (para instanceof Paragraph) ?
                ((Paragraph) para).getStartOffset(doors) : 0;

        attr.alignment = (byte) (model.paraAlign ? getAttributeOrDefault(attr1, -329, attrOther) : WPAttributes.getDocDefaultAttribute(-329, editorType, doors));
        attr.noSpaceBetweenSamePara = isNoSpaceBetweenSamePara(attr1);
        int leftIndent = model.spaceBetweenText ? getAttributeOrDefault(attr1, -328, attrOther) : WPAttributes.getDefaultAttribute(-328, editorType);
        // -328 lands in outlineLevel; the variable named leftIndent is reused for each value that
        // follows.
        attr.outlineLevel = (byte) leftIndent;
        // Lengths are stored as points times 100 shifted left by one: >> 1 drops the flag bit and
        // / 100 gives points, so a stored 2400 gives 1200, then 12 points, then pixels.
        leftIndent = (model.hasRightIndent ? getAttributeOrDefault(attr1, -326, attrOther) : WPAttributes.getDefaultAttribute(-326, editorType)) >> 1;
        if (isParaRightIndentByChar(attr1)) {
            leftIndent = (int) (leftIndent * TextLayoutUtil.measureSectionSpan(doors, sp));
        }
        attr.rightIndent = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        boolean htmlAutoSpace = !isDocNotUseHtmlParaAutoSpace((AttributeSet2) doors);

        // -324
        if (model.spaceBefore) {
            attr.spaceBeforeAuto = getParaIsBeforeSpaceAuto(attr1);
            if (attr.spaceBeforeAuto) {
                // Automatic spacing is 14 points (1400) with HTML auto spacing and 5 points (500)
                // without; negative stored values are clamped to 0.
                leftIndent = htmlAutoSpace ? 14 * 100 : 5 * 100;
            } else {
                leftIndent = getAttributeOrDefault(attr1, -324, attrOther) >> 1;
                if (leftIndent < 0) {
                    leftIndent = 0;
                }
            }
        } else {
            leftIndent = WPAttributes.getDefaultAttribute(-324, editorType) >> 1;
        }
        // By-character spacing is a line count and is multiplied by the section's line span.
        if (!attr.spaceBeforeAuto && isParaBeforeSpaceByChar(attr1)) {
            leftIndent = (int) (leftIndent * ViewUtil.getSectionLineSpan(doors, sp));
        }
        attr.spaceBefore = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        // -323
        if (model.spaceAfter) {
            attr.spaceAfterAuto = getParaIsAfterSpaceAuto(attr1);
            if (attr.spaceAfterAuto) {
                leftIndent = htmlAutoSpace ? 14 * 100 : 5 * 100;
            } else {
                leftIndent = getAttributeOrDefault(attr1, -323, attrOther) >> 1;
                if (leftIndent < 0) {
                    leftIndent = 0;
                }
            }
        } else
            leftIndent = WPAttributes.getDefaultAttribute(-323, editorType) >> 1;
        if (!attr.spaceAfterAuto && isParaAfterSpaceByChar(attr1)) {
            leftIndent = (int) (leftIndent * ViewUtil.getSectionLineSpan(doors, sp));
        }
        attr.spaceAfter = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        attr.lineSpacingType = (byte) (model.lineSpaceType ? getAttributeOrDefault(attr1, -322, attrOther) : WPAttributes.getDefaultAttribute(-322, editorType));
        leftIndent = model.lineSpace ? getAttributeOrDefault(attr1, -321, attrOther) : WPAttributes.getDefaultAttribute(-321, editorType);
        // Line spacing type 5 keeps a plain multiple, so a stored 150 gives 1.5; other types are
        // lengths converted to pixels.
        if (attr.lineSpacingType != 5)
            attr.lineSpacing = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;
        else
            attr.lineSpacing = leftIndent / 100.0f;

        // -320
        leftIndent = getAttributeOrDefault(attr1, -320, attrOther);
        // Bit 2 of the -320 value adjusts the right indent to the grid and bit 4 is snap to grid. The default value is
        // used when the model does not carry the attribute.
        attr.autoFitRightIndentToGrid = (model.autoFitRightIndentToGrid ? (leftIndent & 2) == 2 : (WPAttributes.getDefaultAttribute(-320, editorType) & 2) == 2);
        // Reuses the -320 value read above for both flag bits.
        attr.snapToGrid = (model.paraSnapToGrid ? (leftIndent & 4) == 4 : (WPAttributes.getDefaultAttribute(-320, editorType) & 4) == 4);
        // forceParaSnapToGrid always turns snapping on, whatever the paragraph says.
        if (model.forceParaSnapToGrid) {
            boolean snapToGrid = true;
            attr.snapToGrid = snapToGrid;
        }

        // -319
        leftIndent = getAttributeOrDefault(attr1, -319, attrOther);
        // -319 is a bit set: 1 isolated-paragraph control, 2 keep lines together, 4 keep with
        // next, 8 page break before, 16 no line number, 32 no word split; without the model flag
        // the default value's bit is used.
        attr.pageBreakBefore = model.newPageBeforePara ? isNewPageBeforePara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 8) == 8;
        attr.noDispartWord = model.noDispartWord ? isNoDispartWord(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 32) == 32;
        attr.keepLinesTogether = model.noNewPageInPara ? isNoNewPageInPara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 2) == 2;
        attr.keepWithNext = model.inSamePageWithNextPara ? isInSamePageWithNextPara(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 4) == 4;
        attr.noLineNumber = model.noLineNumber ? isNoLinenumber(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 16) == 16;
        attr.isolatedParaControl = model.isolatedParaControl ? isIsolatedParaControl(attr1) : (WPAttributes.getDefaultAttribute(-319, editorType) & 1) == 1;

        attr.textAlignment = (byte) (model.alignType ? getAttributeOrDefault(attr1, -317, attrOther) : WPAttributes.getDefaultAttribute(-317, editorType));

        // get offset 开始
        int nmIndex = getShowBNIndex(attr1);
        byte level = getBNLevel(attr1);
        Float offs = null;
        if (nmIndex >= 0 && (level < 9) && (level >= 0)) {
            TextStyle style = BNUtility.getSysListLevel(doors, nmIndex, level);
            if (style != null && style.getKind() == 0
                    && !style.isFlagged()) {
                float[] tx = getDeletedTabset(attr1);
                float tf = style.getFirstLineIndentValue();
                offs = new Float(tf);
                if (tx != null) {
                    for (int i = 0; i < tx.length; i++) {
                        if (Math.abs(tf - tx[i]) < 1) {
                            offs = null;
                            break;
                        }
                    }
                }
            }
        }
        boolean f = offs != null;
        float offset = -1.0f;
        if (f) {
            offset = offs;
        }
        // get offset 结束
        int pattern;
        if (model.tabs) {
            // 145 indexes the paragraph's tab array in the object table of type 536870969.
            pattern = getAttributeOrDefault(attr1, 145, attrOther);
        } else {
            pattern = WPAttributes.getDefaultAttribute(145, editorType);
        }
        short[] bullet = null;
        if (pattern >= 0) {
            bullet = (short[]) this.getObject(536870969, pattern);
        }
        float[] offsets = null;
        int[] patterns = null, styles = null;
        // With both a tab array and a list stop, the list stop (pattern 6, style 0) is inserted
        // before the first tab farther right, and off becomes -1 so later slots read one tab back.
        // Tabs at 20 and 40 with a list stop at 30 give 20, 30, 40; a list stop at 50 fills the
        // last slot, giving 20, 40, 50.
        if (bullet != null) {
            int length = AttributeUtils.getTabCount(bullet);
            if (f) {
                length += 1;
            }

            int off = 0;
            offsets = new float[length];
            patterns = new int[length];
            styles = new int[length];
            for (int j = 0; j < length; j++) {
                if (f && off == 0 && j == length - 1) {
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    continue;
                }
                int i = j + off;
                float o = AttributeUtils.getFloatAttr(bullet, i);
                if (!f || off != 0 || !(offset < o)) {
                    offsets[j] = o * MeasureUtil.pixelsPerPoint;
                    patterns[j] = AttributeTextBuilder.getByteAttr(bullet, i);
                    styles[j] = AttributeTextBuilder.getHighByteAttr(bullet, i);
                } else {
                    //首行跟缩排
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    off--;
                }
            }
            attr.tabCount = length;
            attr.tabOffsets = offsets;
            attr.tabPatterns = patterns;
            attr.tabStyles = styles;
        } else {
            // Without a tab array the list stop, if there is one, is the only tab.
            attr.tabCount = f ? 1 : 0;
            if (attr.tabCount > 0) {
                attr.tabOffsets = new float[]{offset * MeasureUtil.pixelsPerPoint};
                attr.tabPatterns = new int[]{6};
                attr.tabStyles = new int[]{0};
            } else {
                attr.tabOffsets = null;
                attr.tabPatterns = null;
                attr.tabStyles = null;
            }
        }

        if (model.direction)
            attr.direction = (byte) getDirection(attr1);
        else {
            WPAttributes.getDocDefaultAttribute(-8, editorType, doors);
        }

        // The left indent is multiplied by the section span when isLeftIndentByChar says it is
        // counted in characters.
        attr.leftIndent = (model.hasLeftIndent ? getParaLeftIndent(attr1) : WPAttributes.getDefaultAttribute(-327, editorType) / 100.0f) * MeasureUtil.pixelsPerPoint;
        if (isLeftIndentByChar(attr1)) {
            attr.leftIndent *= TextLayoutUtil.measureSectionSpan(doors, sp);
        }
        attr.specialIndentType = model.hasSpecialIndentType ? (byte) getParaSpecialIndentType(attr1) : (byte) 0;
        if (model.hasSpecialIndentValue) {
            attr.specialIndentValue = getParaSpecialIndentValue(attr1) * MeasureUtil.pixelsPerPoint;
            // A by-character special indent is multiplied by the line height at the paragraph
            // start.
            if (isIndentResetNeeded(attr1)) {
                attr.specialIndentValue = attr.specialIndentValue * LayoutUtil.computeLineHeight(doors, sp);
            }
        } else {
            // Without the model flag only editor type 8 gets a value, from
            // getPGDefaulthangingSpace, in hundredths of a point.
            attr.specialIndentValue = (editorType == 8 ? getPGDefaulthangingSpace(attr1) : 0) / 100f * MeasureUtil.pixelsPerPoint;
        }
        // The border object is created only when one of the five paragraph borders exists; missing
        // colours default to ThemeColors.mutedText.
        if (model.paraBorder && (getParaAboveBorder(attr1) != null || getParaBelowBorder(attr1) != null
                || getParaLeftBorder(attr1) != null || getParaRightBorder(attr1) != null
                || getParaCentreBorder(attr1) != null)) {
            if (attr.border == null) {
                attr.border = new BorderStyle();
            }
            attr.border.xValues = getParaAboveBorder(attr1);
            attr.border.yValues = getParaBelowBorder(attr1);
            attr.border.zValues = getParaLeftBorder(attr1);
            attr.border.indexValues = getParaRightBorder(attr1);
            attr.border.orderValues = getParaCentreBorder(attr1);


            if (attr.border.xValues != null) {
                attr.border.line1Index = getBorderLineType(attr.border.xValues);
                attr.border.line1Color = getBorderColor(attr.border.xValues);
                if (attr.border.line1Color == null) attr.border.line1Color = ThemeColors.mutedText;
                attr.border.line1Width = getBorderWidth(attr.border.xValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.yValues != null) {
                attr.border.line1Style = getBorderLineType(attr.border.yValues);
                attr.border.line2Color = getBorderColor(attr.border.yValues);
                if (attr.border.line2Color == null) attr.border.line2Color = ThemeColors.mutedText;
                attr.border.line2Width = getBorderWidth(attr.border.yValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.zValues != null) {
                attr.border.line2Style = getBorderLineType(attr.border.zValues);
                attr.border.line3Color = getBorderColor(attr.border.zValues);
                if (attr.border.line3Color == null) attr.border.line3Color = ThemeColors.mutedText;
                attr.border.line3Width = getBorderWidth(attr.border.zValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.indexValues != null) {
                attr.border.line3Style = getBorderLineType(attr.border.indexValues);
                attr.border.line4Color = getBorderColor(attr.border.indexValues);
                if (attr.border.line4Color == null) attr.border.line4Color = ThemeColors.mutedText;
                attr.border.line4Width = getBorderWidth(attr.border.indexValues) * MeasureUtil.pixelsPerPoint;
            }
            if (attr.border.orderValues != null) {
                attr.border.line6Style = getBorderLineType(attr.border.orderValues);
                attr.border.line7Color = getBorderColor(attr.border.orderValues);
                if (attr.border.line7Color == null) attr.border.line7Color = ThemeColors.mutedText;
                attr.border.line7Width = getBorderWidth(attr.border.orderValues) * MeasureUtil.pixelsPerPoint;
            }
            short[] setting = getBorderSetting(attr1);
            if (setting != null) {
                attr.border.offsetLeft = getBorderDistanceTop(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetTop = getBorderDistanceBottom(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetRight = getBorderDistanceLeft(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.offsetBottom = getBorderDistanceRight(setting, true) * MeasureUtil.pixelsPerPoint;
                attr.border.filled = getBorderHasShadow(setting);
            }
        }

        // needReverseColor is reset first and set only from the shading's background, foreground
        // and index.
        attr.needReverseColor = false;
        attr.shading = model.paraShading ? getParaShading(attr1) : null;
        if (attr.shading != null) {
            attr.shadingBackground = getShadingBackground(attr.shading);
            attr.shadingForeground = getShadingForeground(attr.shading);
            attr.shadingIndex = getShadingIndex(attr.shading);
            attr.needReverseColor = isNeedReverseColor(attr.shadingBackground, attr.shadingForeground, attr.shadingIndex);
        }


        // -318 is a bit set as well: 2 English line break inside words, 4 punctuation overflow, 8
        // line-start punctuation compression, 16 Chinese and English spacing, 32 Chinese and
        // number spacing.
        attr.allowEnglishNewLineInWord = model.allowEnglishNewLineInWord ? isAllowEnglishNewLineInWord(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 2) == 2);
        attr.allowLineStartPunctuationCompress = model.lineStartPunctuationCompress ? isAllowLineStartPuncuationCompress(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 8) == 8);
        attr.allowPunctuationOverflow = model.punctuationOverflow ? isAllowPunctuationOverflow(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 4) == 4);
        attr.autoFitChineseNumberSpace = model.autoFitChineseNumberSpace ? isAutoFitChineseNumberSpace(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 32) == 32);
        attr.autoFitChineseEnglishSpace = model.autoFitChineseEnglishSpace ? isAutoFitChineseEnglishSpace(attr1) : ((WPAttributes.getDefaultAttribute(-318, editorType) & 16) == 16);

        if (model.controlStartEndChar) {
            attr.controlStartEndChar = isControlStartEndChar(attr1);
        }

        attr.needRaoPai = isNeedRaoPai(attr1);
    }

    @Override
    public void fillParaAttrForView1(AttributeSet2 para, CharAttributes attr) {
        // A reduced fill that sets only the right indent, tabs, and left and special indents,
        // using the attrFilter field in place of a model; off is zeroed for the same ascending
        // lookups (-326, then 145).
        attr.reset();
        for (int i = 0; i < off.length; i++) {
            off[i] = 0;
        }

        short[] attr1 = para.getAttributes(doors);
        if (attr1 == null) {
            return;
        }
        short[] attrOther = para.getOtherAttr();

        long sp = (para instanceof Paragraph) ?
                ((Paragraph) para).getStartOffset(doors) : 0;


        int leftIndent = (attrFilter.hasRightIndent ? getAttributeOrDefault(attr1, -326, attrOther) : WPAttributes.getDefaultAttribute(-326, editorType)) >> 1;
        if (isParaRightIndentByChar(attr1)) {
            leftIndent = (int) (leftIndent * TextLayoutUtil.measureSectionSpan(doors, sp));
        }
        attr.rightIndent = leftIndent / 100.0f * MeasureUtil.pixelsPerPoint;

        int front = getShowBNIndex(attr1);
        byte level = getBNLevel(attr1);
        Float offs = null;
        if (front >= 0 && (level < 9) && (level >= 0)) {
            TextStyle style = BNUtility.getSysListLevel(doors, front, level);
            if (style != null && style.getKind() == 0
                    && !style.isFlagged()) {
                float[] tx = getDeletedTabset(attr1);
                float tf = style.getFirstLineIndentValue();
                offs = new Float(tf);
                if (tx != null) {
                    for (int i = 0; i < tx.length; i++) {
                        if (Math.abs(tf - tx[i]) < 1) {
                            offs = null;
                            break;
                        }
                    }
                }
            }
        }
        boolean f = offs != null;
        float offset = -1.0f;
        if (f) {
            offset = offs;
        }
        // get offset 结束
        int pattern;
        if (attrFilter.tabs) {
            pattern = getAttributeOrDefault(attr1, 145, attrOther);
        } else {
            pattern = WPAttributes.getDefaultAttribute(145, editorType);
        }
        short[] bullet = null;
        if (pattern >= 0) {
            bullet = (short[]) this.getObject(536870969, pattern);
        }
        float[] offsets = null;
        int[] patterns = null, styles = null;
        if (bullet != null) {
            int length = AttributeUtils.getTabCount(bullet);
            if (f) {
                length += 1;
            }

            int off = 0;
            offsets = new float[length];
            patterns = new int[length];
            styles = new int[length];
            for (int j = 0; j < length; j++) {
                if (f && off == 0 && j == length - 1) {
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    continue;
                }
                int i = j + off;
                float o = AttributeUtils.getFloatAttr(bullet, i);
                if (!f || off != 0 || !(offset < o)) {
                    offsets[j] = o * MeasureUtil.pixelsPerPoint;
                    patterns[j] = AttributeTextBuilder.getByteAttr(bullet, i);
                    styles[j] = AttributeTextBuilder.getHighByteAttr(bullet, i);
                } else {
                    //首行跟缩排
                    offsets[j] = offset * MeasureUtil.pixelsPerPoint;
                    patterns[j] = 6;
                    styles[j] = 0;
                    off--;
                }
            }
            attr.tabCount = length;
            attr.tabOffsets = offsets;
            attr.tabPatterns = patterns;
            attr.tabStyles = styles;
        } else {
            attr.tabCount = f ? 1 : 0;
            if (attr.tabCount > 0) {
                attr.tabOffsets = new float[]{offset * MeasureUtil.pixelsPerPoint};
                attr.tabPatterns = new int[]{6};
                attr.tabStyles = new int[]{0};
            } else {
                attr.tabOffsets = null;
                attr.tabPatterns = null;
                attr.tabStyles = null;
            }
        }

        attr.leftIndent = (attrFilter.hasLeftIndent ? getParaLeftIndent(attr1) : WPAttributes.getDefaultAttribute(-327, editorType) / 100.0f) * MeasureUtil.pixelsPerPoint;
        if (isLeftIndentByChar(attr1)) {
            attr.leftIndent *= TextLayoutUtil.measureSectionSpan(doors, sp);
        }
        attr.specialIndentType =  attrFilter.hasSpecialIndentType? (byte) getParaSpecialIndentType(attr1) : (byte) 0;
        if (attrFilter.hasSpecialIndentValue) {
            attr.specialIndentValue = getParaSpecialIndentValue(attr1) * MeasureUtil.pixelsPerPoint;
            if (isIndentResetNeeded(attr1)) {
                attr.specialIndentValue = attr.specialIndentValue * LayoutUtil.computeLineHeight(doors, sp);
            }
        } else {
            attr.specialIndentValue = (editorType == 8? getPGDefaulthangingSpace(attr1) : 0) / 100f * MeasureUtil.pixelsPerPoint;
        }
    }

    // Returns the int[] object referenced by the paragraph's other attribute 32654, or null.
    public int[] getOtherIntAttr(AttributeSet2 para) {
        // A null paragraph gives null, as does a negative index under 32654.
        if (para == null)
            return null;
        int position = getAttr(para.getOtherAttr(), 32654);
        if (position < 0)
            return null;
        return (int[]) getObject(536870967, position);
    }

    /**
     * 取得当前段落的绝对属性
     * @param para  AttributeSet2
     * @return  short[]
     */
    @Override
	public short[] getAbsoluteAttribute(AttributeSet2 para){
    	// Flattens the style chain: getBasedStyles gives the style indices, the last one is the
    	// base and each earlier one is merged over it, and the paragraph's own attributes are
    	// merged last so they win.
    	short[] attr = para.getAttributes(doors);
		int[] ss = getBasedStyles(attr, null);
		// Without styles a copy of the paragraph array is returned, so the caller cannot change
		// the stored array through it.
		if (ss == null){
			short[] tmp = new short[attr.length];
			System.arraycopy(attr, 0, tmp, 0, attr.length);
			return tmp;
		}

		short[] tmp = getStyle(ss[ss.length - 1]);
		for (int i = ss.length - 2; i >= 0; i--)
			tmp = WPAttributes.mergeAttributes(tmp, getStyle(ss[i]));

		tmp = WPAttributes.mergeAttributes(tmp, attr);

		if (tmp == null || tmp.length < 3) return tmp;

		// 删除-307和-12
		for (int i = 0; i < tmp.length; i += 3) {
			if (tmp[i] == -307 || tmp[i] == -12) {
				short[] tmpStr = new short[tmp.length -3];
				System.arraycopy(tmp, 0, tmpStr, 0, i);
				System.arraycopy(tmp, i+3, tmpStr, i, tmp.length -3 -i);
				tmp = tmpStr;
				// After a removal i is set to -3, so the loop's i += 3 restarts at 0 over the
				// shorter array and every -307 and -12 entry is removed wherever it sits.
				i = -3;
			}
		}
		return tmp;
	}

	/**
	 * 取附表中的属性，用于所有样式名
	 */
	@Override
	public String[] getAllStyleNames() {
		DoorsRecord auxSheet = doors.getAuxSheet();
		// Null slots left by removed styles are skipped and the one-character type prefix is cut
		// off, so "1Body" is listed as "Body"; the result is sorted.
		String names[] = (String[]) getData(auxSheet, 50, 0);
		if (names == null)
			return null;

		int count = names.length;
		for (int i = 0; i < names.length; i++)
			if (names[i] == null)
				count--;

		String[] tmp = new String[count];
		for (int i = 0, j = 0; i < names.length; i++) {
			if (names[i] != null)
				tmp[j++] = names[i].substring(1);
		}
		CharCodes.sort(tmp);
		return tmp;
	}

    @Override
    public int getAttribute(AttributeSet2 a1, AttributeSet2 a2, int key){
    	// A visited hyperlink on a1 is passed on as the flag of the array-based getAttribute.
    	short[] ss = a1.getAttributes(doors);
		short[] ss1 = a2.getAttributes(doors);

		FileLink fv = getHyperLink(a1);
		boolean changed =fv == null ? false : fv.isModified();

		return getAttribute(ss, ss1, key, changed);
    }

    /**
	 * 取附表中的属性，用于所有内置样式名
     */
	@Override
	public String[] getCatalogStyleNames() {
		// Collects the names of styles whose ID is 19 to 27, the ones changeTOCStyle writes, in
		// slot order and without sorting.
		String[] name = (String[]) getData(doors.getAuxSheet(), 50, 0);
		java.util.ArrayList list = new java.util.ArrayList();
		for (int i = 0; i < name.length; i++) {
			if (name[i] != null) {
				int id = getStyleID(getStyle(i));
				if (id >= 19 && id <= 27)
					list.add(name[i].substring(1));
			}
		}
		String[] tmp = new String[list.size()];
		list.toArray(tmp);
		return tmp;
	}

	/**
	 * 获取用于显示的字符属性风格 {@code CharStyle}
	 * 
	 * @param amModel
	 *            指定需要计算哪些属性
	 * @param attr
	 *            文本属性集
	 * @param otherAttr
	 *            其他属性集
	 * @param charStyle
	 *            样式引用
	 * @return 字符属性风格 {@code CharStyle}
	 */
	@Override
	public CharStyle getCharFontAttrsForView(TextModel amModel, AttributeSet2 attr,
			AttributeSet2 otherAttr, short[] charStyle) {
		short[] attributes = attr.getAttributes(doors);
		short[] otherAttributes = otherAttr.getAttributes(doors);
		// A null attribute array gives a new empty CharStyle.
		if (attributes == null) {
			return new CharStyle();
		}
		// 没有任何属性时使用缓存的默认字符属性
		boolean isDefault = attributes.length == 0 && getAttr(otherAttributes, 0) == 0
				&& charStyle == null;
		// The default CharStyle is returned as the shared object, not a copy as pooled entries
		// are; setStyle, setStyleById and updateStyle on index 0 reset it.
		if (isDefault && defaultFontAttrs != null) {
			return defaultFontAttrs;
		}
		// charStyle is passed as the control-property array, so pooling applies only when it is
		// null.
		CharStyle found = getPooledAttrs(amModel, attr, otherAttr, charStyle);
		if (found != null) {
			return found;
		}
		if (attr != null && otherAttr != null) {
			FileLink hyperLink = getHyperLink(attr);
			boolean visitedLink = hyperLink != null && hyperLink.isModified();
			CharStyle charStyle2 = new CharStyle();
			int boldType;
			if (amModel.useStrike) {
				boldType = getRevisionChangeFlag(attr, attributes, otherAttributes, visitedLink, amModel.hideRevision); // key -298; choice: hideRevision, which TextRun sets for this lookup
			} else {
				boldType = AttributeTextBuilder.getDefaultValueForSheet(-298, editorType, doors);
			}
			// -298 values 1 and 2 are kept and anything else becomes 0.
			charStyle2.strike = boldType == 1 ? (byte) 1 : boldType == 2 ? (byte) 2 : (byte) 0;
			int scriptType;
			if (amModel.useScript) {
				scriptType = getScriptType(attributes, otherAttributes, visitedLink);
			} else {
				scriptType = AttributeTextBuilder.getDefaultValueForSheet(-297, editorType, doors);
			}
			charStyle2.strikeMode = scriptType == 1 ? (byte) 1 : scriptType == 2 ? (byte) 2 : (byte) 0;
			int decorateType;
			if (amModel.useDecorateType) {
				decorateType = getDecorateType(attributes, otherAttributes, visitedLink);
			} else {
				decorateType = AttributeTextBuilder.getDefaultValueForSheet(-296, editorType, doors);
			}
			// -296 decoration: 2 and 3 give effect 1, 4 gives 2, 8 gives 3, others 0; 1 and 3 also
			// set shadow, so 3 gives effect 1 with a shadow.
			charStyle2.effectType = decorateType != 2 && decorateType != 3
					? decorateType == 4 ? (byte) 2 : decorateType == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
			if (amModel.useDecorateFlag) {
				decorateType = getDecorateType(attributes, otherAttributes, visitedLink);
			}
			charStyle2.shadow = decorateType == 1 || decorateType == 3;
			int capsType;
			if (amModel.useCaps) {
				capsType = getCapsType(attributes, otherAttributes, visitedLink);
			} else {
				capsType = AttributeTextBuilder.getDefaultValueForSheet(-295, editorType, doors);
			}
			charStyle2.smallCaps = capsType == 2 ? (byte) 2 : capsType == 1 ? (byte) 1 : (byte) 0;
			charStyle2.hidden = amModel.useHidden ? isHidden(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultValueForSheet(-294, editorType, doors) == 1;
			charStyle2.fieldHidden = amModel.useFieldHidden ? isFieldHidden(attr)
					: (AttributeTextBuilder.getDefaultAttrValue(16043, editorType) & 2) == 2;
			charStyle2.inField = amModel.useField ? isField(attr)
					: (AttributeTextBuilder.getDefaultAttrValue(16043, editorType) & 1) == 1;
			if (amModel.useTarget) {
				charStyle2.hasBackground = getTarget(attr) != 0;
			}
			// The result is cast to byte, so indices above 127 wrap to negative.
			// choice: -301 (underline type) fills underline; fontIndex was read nowhere
			charStyle2.underline = (byte) (amModel.useUnderlineType
					? getRevisionAwareAttribute(attr, attributes, otherAttributes, visitedLink, amModel.hideRevision) // key -301
					: AttributeTextBuilder.getDefaultAttrValue(-301, editorType));
			if (amModel.useUnderlineColor) {
				// Passes charStyle2 so the colour lookup can set its visible flag.
				charStyle2.color = getRevisionAwareValue(attr, attributes, otherAttributes, visitedLink,
						amModel.hideRevision, charStyle2);
			} else {
				charStyle2.color = ConstantPool.colorFromRgb(0, 0, 0);
			}
			charStyle2.scale = amModel.useCharZoom ? getCharZoom(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultAttrValue(-290, editorType) / 100.0F;
			// Spacing and position are stored in hundredths and scaled by MeasureUtil.scale: 150
			// gives 1.5 times the scale.
			charStyle2.charSpace = (amModel.useCharSpacing
					? getAttribute(attributes, otherAttributes, -293, visitedLink)
					: AttributeTextBuilder.getDefaultAttrValue(-293, editorType)) / 100.0F * MeasureUtil.scale;
			charStyle2.charPosition = (amModel.useCharPosition
					? getAttribute(attributes, otherAttributes, -292, visitedLink)
					: AttributeTextBuilder.getDefaultAttrValue(-292, editorType)) / 100.0F * MeasureUtil.scale;
			float fontSize;
			if (amModel.useFontSize) {
				fontSize = getFontSize(attributes, otherAttributes, visitedLink);
			} else {
				fontSize = AttributeTextBuilder.getDefaultAttrValue(-304, editorType) / 100.0F;
			}
			// With limitFontSize set, sizes above maxFontSize are capped to it.
			if (amModel.limitFontSize && fontSize > amModel.maxFontSize) {
				fontSize = amModel.maxFontSize;
			}
			if (amModel.forceFitText) {
				charStyle2.autoFit = true;
			} else {
				charStyle2.autoFit = getAttribute(attributes, otherAttributes, -289, visitedLink) == 1;
			}
			if (amModel.useAutoSpaceFontSize) {
				charStyle2.autoSpaceFontSize = getAutoSpaceFontSize(attributes, otherAttributes, visitedLink);
			} else {
				charStyle2.autoSpaceFontSize = AttributeTextBuilder.getDefaultAttrValue(-288, editorType) / 100.0F;
			}
			// keepTogether holds when the auto-space size is positive and not above the font size:
			// 10.5 with a 12-point font gives true, 0 gives false.
			charStyle2.keepTogether = charStyle2.autoSpaceFontSize <= fontSize
					&& charStyle2.autoSpaceFontSize > 0.0F;
			charStyle2.size = amModel.useEmphasisMark
					? hasEmphasisMark(attributes, otherAttributes, visitedLink)
					: AttributeTextBuilder.getDefaultAttrValue(-279, editorType);
			// Font style order: 1 bold, 2 italic, 3 both.
			charStyle2.boldItalic = (byte) ((isBoldForView(attr, otherAttr) ? 1 : 0)
					| (isItalicForView(attr, otherAttr) ? 2 : 0));
			// The default entry is cached only after every field is filled, and putPooledAttrs
			// then stores a clone whenever pooling applies.
			if (isDefault) {
				defaultFontAttrs = charStyle2;
			}
			putPooledAttrs(amModel, attr, otherAttr, charStyle, charStyle2);
			return charStyle2;
		}
		return defaultFontAttrs;
	}

	/**
	 * 通用的外观特征的点击动作信息
	 * 
	 * @param attr
	 *            属性集
	 * 
	 * @return 外观特征的点击动作信息
	 */
	@Override
	public ShapeStyle getClickActionInfo(
			final AttributeSet2 attr) {
		// 32727 in the other attributes indexes row 29 of the aux sheet, where setClickActionInfo
		// stores the action; a negative index gives null.
		final int spID = getOtherAttribute(attr, 32727);
		if (spID < 0) {
			return null;
		}

		return (ShapeStyle) getData(this.doors.getAuxSheet(), 29, spID);
	}

	@Override
	public String[] getCustomizedStyleNames() {
		DoorsRecord aux = doors.getAuxSheet();
		// Customized styles are those whose style ID is 4094; their names are returned without the
		// type prefix and sorted, and null comes back when there is no name array.
		String[] result = (String[]) getData(aux, 50, 0);
		if (result == null)
			return null;

		ArrayList nameList = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null) {
				final short[] sts = getStyle(i);
				if (getStyleID(sts) == 4094) {
					nameList.add(result[i].substring(1));
				}
			}
		}

		String[] cusNames = new String[nameList.size()];
		nameList.toArray(cusNames);
		CharCodes.sort(cusNames);
		return cusNames;
	}

	/**
	 * 从属性集中获取字体颜色
	 * 
	 * @param attr
	 *            文本属性集
	 * @param attr2
	 *            其他属性集
	 * @return 字体颜色
	 */
	@Override
	public com.android.a.a.g getFontColor(AttributeSet2 attr, AttributeSet2 attr2) {
		int color = getAttribute(attr, attr2, -303);
		// Integer.MIN_VALUE + 1 has no fixed colour and gives null.
		if (color == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(color);
	}

	/**
	 * 返回属性集的对应字体颜色
	 * 
	 * @param attr
	 *            文本属性特征集
	 * @param attr2
	 *            其他属性特征集
	 * @return 文本的字体颜色
	 */
	@Override
	public com.android.a.a.g getFontColorForView(AttributeSet2 attr,
			AttributeSet2 attr2) {
		// Delegates with true and false for the last two flags.
		return getFontColorForView(attr, attr2, true, false);
	}

	/**
	 * 获取的此属性的颜色
	 * 
	 * @param a1
	 *            是文本属性集
	 * @param a2
	 *            是其他属性集
	 * @param useSystemColor
	 *            是否使用系统颜色
	 * @param isDrawBackground
	 *            是否绘制背景
	 * @param col
	 *            指定颜色
	 * @return 该属性的字体颜色
	 */
	@Override
	public final com.android.a.a.g getFontColorForView(AttributeSet2 a1,
			AttributeSet2 a2, boolean useSystemColor, boolean isDrawBackground,
			int col) {
		// useSystemColor becomes select and isDrawBackground becomes useGlobal in getCharColor,
		// col is the cfg choice, and the revision flag is false.
		return getCharColor(a1, a2, useSystemColor, isDrawBackground, col, false);
	}

	@Override
	public float getGridVerticalSpace(short[] attrs) {
		// An absent value gives half of the default line span; otherwise the stored hundredths, so
		// 1200 gives 12.
		int result_value = getAttribute(attrs, -403);
		return result_value == Integer.MIN_VALUE ? (float) AttrApplier.getDefaultLineSpan(doors) / 2
				: (float) result_value / 100;
	}

	/**
	 * 获取此属性集中附带的超链接信息
	 * 
	 * @param attr
	 *            此属性集
	 * @return 返回超链接,如果没有则为null 
	 */
	@Override
	public FileLink getHyperLink(AttributeSet2 attr) {
		// The link index lives in the other attributes, not the main array.
		short[] attrs = attr.getOtherAttr();
		return getAuxData(attrs);
	}

	@Override
	public String[] getIndexStyleNames() {
		// Collects the names of styles whose ID is 10 to 18, the ones changeIndexStyle writes,
		// without the prefix and sorted.
		String[] result = (String[]) getData(
				doors.getAuxSheet(), 50, 0);
		ArrayList nameList = new ArrayList();
		for (int i = 0; i < result.length; i++) {
			if (result[i] != null) {
				final short[] sts = getStyle(i);
				int styleId = getStyleID(sts);
				if ((styleId >= 10) && (styleId <= 18)) {
					nameList.add(result[i].substring(1));
				}
			}
		}

		String[] indexNames = new String[nameList.size()];
		nameList.toArray(indexNames);
		CharCodes.sort(indexNames);
		return indexNames;
	}

	/**
	 * 属性特征绝对化后的属性集
	 * @param attr
	 *            属性特征
	 * @param a2
	 *            其他属性特征
	 * @return 叶样式绝对属性数组
	 */
	@Override
	public short[] getLeafAbsoluteAttribute(AttributeSet2 attr,
			AttributeSet2 a2) {
		// The style chain of a2 is extended from the chain of attr's own styles, flattened from
		// last to first with mergeLeafAttributes, and attr's triples are merged last; style
		// references -307 and -12 are then removed as in getAbsoluteAttribute.
		short[] attributes = attr.getAttributes(doors);
		int[] stylesID = getBasedStyles(a2.getAttributes(doors),
				getBasedStyles(attributes, null));
		if (stylesID == null) {
			short[] attResult = new short[attributes.length];
			System.arraycopy(attributes, 0, attResult, 0, attributes.length);
			return attResult;
		}

		short[] styl = getStyle(stylesID[stylesID.length - 1]);
		for (int i = stylesID.length - 2; i >= 0; i--) {
			styl = AttributeTextBuilder.mergeLeafAttributes(styl, getStyle(stylesID[i]));
		}
		styl = AttributeTextBuilder.mergeLeafAttributes(styl, attributes);
		// 去掉样式引用等属性
		if (styl != null && styl.length >= 3) {
			for (int i = 0; i < styl.length; i += 3) {
				if (styl[i] == -307
						|| styl[i] == -12) {
					attributes = new short[styl.length - 3];
					System.arraycopy(styl, 0, attributes, 0, i);
					System.arraycopy(styl, i + 3, attributes, i, styl.length - 3
							- i);
					styl = attributes;
					i = -3;
				}
			}
		}
		return styl;
	}

	/**
	 * 返回所有叶样式的名称
	 * 
	 * @return 叶样式名
	 */
	@Override
	public String[] getLeafStyleNames() {
		DoorsRecord aux = doors.getAuxSheet();
		String[] result = (String[]) getData(aux, 50, 0);
		// Counts first so the array is exact; style types 0 and 2 are listed here and 1 and 3 in
		// getParaStyleNames, and both passes must use the same test for the array to be filled
		// exactly.
		int leafcount = 0;
		for (int i = 0; i < result.length; i++) {
			if ((result[i] != null)) {
				if (getStyleType(i) == 0
						|| getStyleType(i) == 2) {
					leafcount += 1;
				}
			}
		}
		String[] names = new String[leafcount];
		int index = 0;
		for (int i = 0; i < result.length; i++) {
			if ((result[i] != null)) {
				if (getStyleType(i) == 0
						|| getStyleType(i) == 2) {
					names[index] = result[i].substring(1);
					index += 1;
				}
			}
		}
		CharCodes.sort(names);
		return names;
	}

	/**
	 * 通用的外观特征的移动动作信息
	 * 
	 * @param attr
	 *            属性集
	 * 
	 * @return 外观特征的移动动作信息
	 */
	@Override
	public ShapeStyle getMoveActionInfo(
			final AttributeSet2 attr) {
		// 32726 in the other attributes indexes row 29 of the aux sheet, where setMoveActionInfo
		// stores the action.
		final int spID = getOtherAttribute(attr, 32726);
		if (spID < 0) {
			return null;
		}

		return (ShapeStyle) getData(this.doors.getAuxSheet(), 29, spID);
	}

	/**
	 * 获取行距
	 * 
	 * @param atts
	 *            样式/直接格式
	 */
	@Override
	public float getPageLineSpan(short[] atts) {
		// Stored in ten-thousandths, so 150000 gives 15; an absent value gives the default line
		// span.
		int result_value = getAttribute(atts, -32);
		return result_value == Integer.MIN_VALUE ? AttrApplier.getDefaultLineSpan(doors)
				: (float) result_value / 10000;
	}

	/**
	 * 返回属性集中的页面视图缩放
	 * 
	 * @param attr
	 *            其他属性特征
	 * @return 页面视图缩放
	 */
	@Override
	public ZoomData2 getPageViewZoom(AttributeSet2 attr) {
		// A negative index of 129 runs ContentTypeUtil.initialize and returns the hidden zoom
		// data.
		final int index = getAttribute(attr, 129);
		if (index < 0) {
			ContentTypeUtil.initialize();
			return ZoomController.hiddenZoomData;
		}

		return (ZoomData2) getObject(
				536870971, index);
	}

	/**
	 * 文本绝对化属性
	 * 
	 * @param attr
	 *            属性特征
	 * @return 文本的绝对属性数组 
	 */
	@Override
	public short[] getParaAbsoluteAttribute(AttributeSet2 attr) {
		// Same flattening as getAbsoluteAttribute, merging with mergeParaAttributes.
		short[] attributes = attr.getAttributes(doors);
		int[] stylesID = getBasedStyles(attributes, null);
		if (stylesID == null) {
			short[] attResult = new short[attributes.length];
			System.arraycopy(attributes, 0, attResult, 0, attributes.length);
			return attResult;
		}
		short sts[] = getStyle(stylesID[stylesID.length - 1]);
		for (int i = stylesID.length - 2; i >= 0; i--) {
			sts = AttributeTextBuilder.mergeParaAttributes(sts, getStyle(stylesID[i]));
		}
		sts = AttributeTextBuilder.mergeParaAttributes(sts, attributes);

		// 去掉样式引用等属性
		if (sts != null && sts.length >= 3) {
			for (int i = 0; i < sts.length; i += 3) {
				if (sts[i] == -307
						|| sts[i] == -12) {
					attributes = new short[sts.length - 3];
					System.arraycopy(sts, 0, attributes, 0, i);
					System
							.arraycopy(sts, i + 3, attributes, i, sts.length
									- 3 - i);
					sts = attributes;
					i = -3;
				}
			}
		}
		return sts;
	}

	/*
	 * 返回文本的缩进
	 */
	@Override
	public float getParaLeftIndent(AttributeSet2 elemAttr) {
		return getParaLeftIndent(elemAttr.getAttributes(doors));
	}

	@Override
	public float getParaLeftIndent(short[] attrs) {
		// Resolution order: a direct -327 wins; then, outside editor types 8, 9, 10, 11 and 14, a
		// list (-10) supplies the smaller of its level's left and first-line indent; then the
		// style, with the paragraph's -312 carried into a clone; then the editor default.
		int realLeftIndent = Integer.MIN_VALUE;
		int noProperty = Integer.MIN_VALUE;
		int listProperty = Integer.MIN_VALUE;
		byte listLevel = -1;
		int styID = Integer.MIN_VALUE;
		boolean haslist = false;
		if (attrs != null && attrs.length != 0) {
			for (int i = 0; i < attrs.length; i += 3) {
				if (attrs[i] == -327) {
					realLeftIndent = PackedTable.pack(attrs[i + 1],
							attrs[i + 2]);
				} else if (attrs[i] == -307) {
					styID = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
				} else if (attrs[i] == -10) {
					listProperty = PackedTable.pack(attrs[i + 1],
							attrs[i + 2]);
					haslist = true;
				} else if (attrs[i] == -54) {
					listLevel = (byte) PackedTable.pack(attrs[i + 1],
							attrs[i + 2]);
				} else if (attrs[i] == -312) {
					noProperty = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
				}
			}
		}
		if (realLeftIndent != Integer.MIN_VALUE) {
			// 4200 >> 1 = 2100, and 2100 / 100 = 21 points.
			return (realLeftIndent >> 1) / 100f;
		}
		// 如果没有列表
		if (noProperty == 1) {
			listProperty = Integer.MIN_VALUE;
		}

		// 以下编辑器类型不从列表取缩进
		boolean noneed = editorType != 8 && editorType != 9
				&& editorType != 10 && editorType != 11 && editorType != 14;
		if (noneed) {
			// Without a direct -54 level the paragraph's list level is used, and 0 when that is
			// negative.
			if (listProperty >= 0 && listLevel < 0) {
				byte layer = getBNLevel(attrs); // 列表层度
				listLevel = layer >= 0 ? layer : 0;
			}
			if (listProperty >= 0) {
				TextStyle textS = BNUtility
						.getSysListLevel(doors, listProperty, listLevel);
				// An unknown list level gives 0, and so does a -10 entry with a negative list
				// index.
				if (textS == null) {
					return 0;
				} else {
					return Math.min(textS.getLeftIndent(), textS.getFirstLineIndent());
				}
			} else if (haslist) {
				return 0;
			}
		}

		if (styID == Integer.MIN_VALUE) {
			return (AttributeTextBuilder.getDefaultAttrValue(-327, editorType) >> 1) / 100f;
		}
		short[] style = getStyle(styID);
		if (style != null && !ContentTypeUtil.isSimpleEditor(editorType)
				&& AttributeTextBuilder.containsAttrSafe(attrs, -312)) {
			int left = AttributeTextBuilder.getAttrValue(attrs, -312);
			if (left != Integer.MIN_VALUE) {
				style = AttributeTextBuilder.setAttribute((short[]) style.clone(),
						-312, left);
			}
		}
		// Recurses on the style's attributes; the chain ends at an array without -307.
		return getParaLeftIndent(new SimpleAttributeSet(style));
	}

	/**
	 * 获取段落的特殊缩进类型
	 * @param attr
	 *            属性特征
	 * @return 段落的特殊缩进类型
	 */
	@Override
	public int getParaSpecialIndentType(AttributeSet2 attr) {
		return getParaSpecialIndentType(attr.getAttributes(doors));
	}

	/*
	 * 段落的特殊缩进类型
	 */
	@Override
	public int getParaSpecialIndentType(short[] atts) {
		// Returns 0 for no special indent, 1 for a positive and 2 for a negative value, taken from
		// the direct -325, then the list's special indent, then the style, following the order and
		// exceptions of getParaLeftIndent; without a style the answer is 0.
		int firstIndent = Integer.MIN_VALUE; 
		int noProperty = Integer.MIN_VALUE;
		int listProperty = Integer.MIN_VALUE;
		byte listLevel = -1;
		int styID = Integer.MIN_VALUE;
		boolean haslist = false;
		if (atts != null && atts.length != 0) {
			for (int i = 0; i < atts.length; i += 3) {
				if (atts[i] == -325) {
					firstIndent = PackedTable.pack(atts[i + 1],
							atts[i + 2]); 
				} else if (atts[i] == -307) {
					styID = PackedTable.pack(atts[i + 1], atts[i + 2]);
				} else if (atts[i] == -10) {
					listProperty = PackedTable.pack(atts[i + 1],
							atts[i + 2]);
					haslist = true;
				} else if (atts[i] == -54) {
					listLevel = (byte) PackedTable.pack(atts[i + 1], atts[i + 2]);
				} else if (atts[i] == -312) {
					noProperty = PackedTable.pack(atts[i + 1], atts[i + 2]);
				}
			}
		}

		if (firstIndent != Integer.MIN_VALUE) { // 能找到首行缩进
			if (firstIndent == 0) {
				return 0;
			}
			if (firstIndent > 0) {
				return 1;
			} else {
				return 2;
			}
		}

		// 如果没有列表
		if (noProperty == 1) {
			listProperty = Integer.MIN_VALUE;
		}

		// 以下编辑器类型不从列表取缩进
		boolean noneed = editorType != 8 && editorType != 9
				&& editorType != 10 && editorType != 11 && editorType != 14;
		if (noneed) {
			if (listProperty >= 0 && listLevel < 0) {
				listLevel = getBNLevel(atts); // 列表层度
				if (listLevel < 0) {
					listLevel = 0;
				}
			}
			if (listProperty >= 0) {
				float specialIndent = BNUtility.getListSpecialIndent(doors,
						listProperty, listLevel);
				if (specialIndent == 0) {
					return 0; // 如果列表中是0的话，返回0
				}
				if (specialIndent > 0) {
					return 1;
				} else {
					return 2;
				}
			} else if (haslist) {
				return 0;
			}
		}

		if (styID == Integer.MIN_VALUE) {
			return 0;
		}
		short[] style = getStyle(styID);
		if (style != null && !ContentTypeUtil.isSimpleEditor(editorType)
				&& AttributeTextBuilder.containsAttrSafe(atts, -312)) {
			int left = AttributeTextBuilder.getAttrValue(atts, -312);
			if (left != Integer.MIN_VALUE) {
				style = AttributeTextBuilder.setAttribute((short[]) style.clone(),
						-312, left);
			}
		}

		return getParaSpecialIndentType(new SimpleAttributeSet(style));
	}

	/**
	 * 根据属性集获取段落的特殊缩进值
	 * @param attr
	 *            属性集
	 * @return 段落的特殊缩进值
	 */
	@Override
	public float getParaSpecialIndentValue(AttributeSet2 attr) {
		return getParaSpecialIndentValue(attr.getAttributes(doors));
	}

	@Override
	public float getParaSpecialIndentValue(short[] attr)
			{
		
		// Same resolution as the type, but returns the size in points: a direct -325 of -1000
		// gives (-1000 >> 1) / 100 = -5, returned as 5. getParaSpecialTrueValue keeps the sign.
		int firstIndent = Integer.MIN_VALUE;
		int hangingIndent = Integer.MIN_VALUE;
		int leftIndent = Integer.MIN_VALUE;
		byte listLevel = -1;
		
		int style = Integer.MIN_VALUE;

		boolean hasLeftIndent = false; // 标记是否有左缩进
		if(attr != null && attr.length != 0)
			for(int i = 0; i < attr.length; i += 3)
			{
  				if(attr[i] == -325)
				{
  					firstIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				// 在有样式的情况下，用样式里面的值
				else if(attr[i] == -307)
				{
					style = PackedTable.pack(attr[i + 1], attr[i + 2]);
					
				}
				else if(attr[i] == -10)
				{
					leftIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
					hasLeftIndent = true;
				}
				else if(attr[i] == -54)
				{
					listLevel = (byte) PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				else if(attr[i] == -312)
				{
					hangingIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
			}
   		
      	if (firstIndent!= Integer.MIN_VALUE) {
			return Math.abs((float) (firstIndent >> 1) / 100);
   		} else{
   			if (hangingIndent == 1) {
				leftIndent = Integer.MIN_VALUE;
			}
   			
     		// 部分编辑器类型不使用列表缩进
     		if (editorType != 8 && editorType != 9 && editorType != 10
     				&& editorType != 11 && editorType != 14) {
     			if (leftIndent >= 0 && listLevel < 0) {
     				byte bnlevel = getBNLevel(attr);
     				listLevel = bnlevel >= 0 ? bnlevel : 0;
     			}
     		   	if (leftIndent >= 0) {
     		   		return Math.abs(BNUtility.getListSpecialIndent(doors, leftIndent, listLevel));
     			} else if (hasLeftIndent) {// 有左缩进并且没有悬挂缩进或者首行缩进值
     				return 0;
     			}
   			}
   			
     		
			if(style == Integer.MIN_VALUE)
			{
				return Math.abs((float)(AttributeTextBuilder.getDefaultAttrValue(-325, editorType) >> 1) / 100);
			}
			
			short[] attr2 = getStyle(style);
			
			// The -312 carry-over is skipped here for special content types, where
			// getParaLeftIndent skips it for simple editors.
			if(attr2 != null && !ContentTypeUtil.isSpecialContentType(editorType) && AttributeTextBuilder.containsAttrSafe(attr, -312))
			{
				int hangingValue = AttributeTextBuilder.getAttrValue(attr, -312);
				if(hangingValue != Integer.MIN_VALUE)
				{
					attr2 = AttributeTextBuilder.setAttr(attr2.clone(), -312, hangingValue);
				}
			}
			return getParaSpecialIndentValue(new SimpleAttributeSet(attr2));
     	}
	}

	@Override
	public float getParaSpecialTrueValue(AttributeSet2 para)
			{
		short[] attr;
		// Mirrors getParaSpecialIndentValue step by step but never takes the absolute value, so a
		// hanging indent stays negative.
		attr = para.getAttributes(doors);

		int firstIndent = Integer.MIN_VALUE;
		int hangingIndent = Integer.MIN_VALUE;
		int leftIndent = Integer.MIN_VALUE;
		byte listLevel = -1;
		
		int style = Integer.MIN_VALUE;
		
		boolean hasLeftIndent = false; // 标记是否有左缩进
		if(attr != null && attr.length != 0)
			for(int i = 0; i < attr.length; i += 3)
			{
  				if(attr[i] == -325)
				{
  					firstIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				// 在有样式的情况下
				else if(attr[i] == -307)
				{
					style = PackedTable.pack(attr[i + 1], attr[i + 2]);
					
				}
				else if(attr[i] == -54)
				{
					listLevel = (byte) PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
				else if(attr[i] == -10)
				{
					leftIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
					hasLeftIndent = true;
				}
				else if(attr[i] == -312)
				{
					hangingIndent = PackedTable.pack(attr[i + 1], attr[i + 2]);
				}
			}
   		
      	if (firstIndent!= Integer.MIN_VALUE) {
			return (float) (firstIndent >> 1) / 100;
   		} else{
   			if (hangingIndent == 1) {
				leftIndent = Integer.MIN_VALUE;
			}
   			
    		// 部分编辑器类型不使用列表缩进
    		if (editorType != 8 && editorType != 9 && editorType != 10
    				&& editorType != 11 && editorType != 14) {
     			if (leftIndent >= 0 && listLevel < 0) {
     				byte bnlevel = getBNLevel(attr);
     				listLevel = bnlevel >= 0 ? bnlevel : 0;
     			}
     		   	if (leftIndent >= 0) {
     		   		return BNUtility.getListSpecialIndent(doors, leftIndent, listLevel);
     			} else if (hasLeftIndent) {// 有左缩进并且没有悬挂缩进或者首行缩进值
     				return 0;
     			}
   			}
   			
    		
			if(style == Integer.MIN_VALUE)
			{
				return (float)(AttributeTextBuilder.getDefaultAttrValue(-325, editorType) >> 1)
						/ 100;
			}
			
			
			short[] attr2 = getStyle(style);
			
			if(attr2 != null && !ContentTypeUtil.isSpecialContentType(editorType) && AttributeTextBuilder.containsAttrSafe(attr, -312))
			{
				int hangingValue = AttributeTextBuilder.getAttrValue(attr, -312);
				if(hangingValue != Integer.MIN_VALUE)
				{
					attr2 = AttributeTextBuilder.setAttr(attr2.clone(), -312, hangingValue);
				}
			}
			return getParaSpecialTrueValue(new SimpleAttributeSet(attr2));
    	}

	}

	@Override
	public String[] getParaStyleNames() {
		// Style types 1 and 3 are paragraph styles; counting and filling use the same test so the
		// array is filled exactly.
		String[] names = (String[]) getData(doors.getAuxSheet(),
				50, 0);

		int count = 0;

		for (int i = 0; i < names.length; i++) {
			if (names[i] != null
					&& (getStyleType(i) == 1 || getStyleType(i) == 3))
				count++;
		}

		String[] ret = new String[count];

		count = 0;

		for (int i = 0; i < names.length; i++) {
			if (names[i] != null
					&& (getStyleType(i) == 1 || getStyleType(i) == 3)) {
				ret[count++] = names[i].substring(1);
			}
		}
		
		CharCodes.sort(ret);

		return ret;
	}

	@Override
	public short[] getStyle(int id) {
		// Special content types read styles through TextUtils2, without the negative-index check
		// below.
		if (ContentTypeUtil.isSpecialContentType(editorType)) {
			return TextUtils2.getStyleArray(doors.getAuxSheet(), id);
		}
	    if ( id < 0 ) {
				return null;
		}   
		else {
			// Style i is kept at column i + 2 of row 50, after the name array at 0 and the in-use
			// list at 1.
			short[] attr = (short[]) getData(doors.getAuxSheet(),
					50, id + 2);
			
			// In sys-sheet mode 1 a missing style falls back to style 0 when that one exists.
			if (attr == null && doors.getSysSheet().getMode()==1) {
				if (getData(doors.getAuxSheet(),
						50, 2)!=null)
					attr = getStyle(0);
			}

			return attr;
		}
	}

	@Override
	public String[] getUsingStyleNames() {

		rongcuo1();
		// Column 1 of row 50 holds the style indices in use; when missing it is set to {0}, and
		// negative entries are skipped.
		int[] ids = (int[]) getData(doors.getAuxSheet(),
				50,
				1);

		if (ids == null) {
			ids = new int[] { 0 };
			AuxSheetUtil.setValue(doors, doors.getAuxSheet(),
					50,
					1, ids);
		}
		String[] para = (String[]) getData(doors.getAuxSheet(),
				50, 0);

		if (para == null) {
			return null;
		}

		ArrayList<String> names = new ArrayList<String>();

		for (int i = 0; i < ids.length; i++)
			if (ids[i] >= 0)
				names.add(getStyleName(ids[i]));

		String[] ret = new String[names.size()];
		names.toArray(ret);
		
		CharCodes.sort(ret);

		return ret;
	}

	@Override
	public String[] getValidStyleNames() {
		return this.getStyleNames(false);
	}
	
	@Override
	public int getZoomFont() {
		((WPDocument) doors).getSysSheet();

		// The low six bits of the registry byte hold the zoom divided by 10: 10, the value assumed
		// when nothing is stored, gives 100 and 15 gives 150.
		Object zoomSetting = DocumentRegistry.getSheetValue(0, 84, 1);
		byte result = zoomSetting == null ? 10 : Byte.valueOf(String.valueOf(zoomSetting));
		return (result & 0x3F) * 10;
	}

	/**
	 * 获取区块的视图描述, 没有时返回null.
	 * @param pos 位置
	 */
	public BlockView getBlockView(AttributeSet2 pos) {
		int[] v = getOtherIntAttr(pos); // choice: the block (frame) data is the int[] of attribute 32654, as getPageSetup reads it
		// The array is cloned so the BlockView cannot change the stored object.
		if (v == null) return null;
		return new BlockView((int[]) v.clone());
	}

	/**
	 * 获取指定位置的字符串属性值. <br>
	 * 该值没有默认值(是null)
	 * @param pos 位置
	 */
	public String getStringAttribute(AttributeSet2 pos) {
		// 190 is the key setNote writes; there is no default value.
		int index = getAttribute(pos, 190);
		if (index < 0) return null;
		return (String) getObject(536870966, index);
	}
	
    @Override
    public boolean isAllowMultipage() {
        ((WPDocument) doors).getSysSheet();

        // Bit 6 of the registry byte; true when nothing is stored.
        Object o = DocumentRegistry.getSheetValue(0, 84, 1);
        if (o == null) {
            return true;
        }
        
        return (Byte.valueOf(String.valueOf(o)) >> 6 & 1) == 1;
    }
	

	@Override
	public final boolean isBoldComplexTextForView(AttributeSet2 set, AttributeSet2 pos) {
        return isBoldComplexTextForView(set, pos, false);
	}

	@Override
	public final boolean isBoldComplexTextForView(AttributeSet2 set, AttributeSet2 pos, boolean isDelete) {
        // Bit 0 of -284 makes text bold; otherwise a shown revision can, when the mark format for
        // its type is 1 (getMarkFormats slots 0, 2 and 4 for types 1, 2 and 12).
        boolean value = (getAttribute(set, pos, -284) & 0x01) == 1;
        if (value) {
            return true;
        }
        
        int[] revision = getRevision(set);
        
        if (null != revision && !isSS()) {
            boolean enable = ((WPDocument) doors)
                    .getRevisionEditor().isRevisionShown(revision);
            if (!enable) {
                return false;
            }
            
            int[] revisionAtt = ((WPDocument) doors)
                    .getRevisionEditor().getMarkFormats();

            boolean insertFlag = revisionAtt[0] == 1;
            boolean deleteFlag = revisionAtt[2] == 1;
            boolean attFlag = revisionAtt[4] == 1;
            
            // View modes 1 and 3 show no revision formatting.
            int revisionViewMode = doors.getRevisionViewMode();
            if (revisionViewMode == 1 || revisionViewMode == 3) {
                return false;
            }
            
            int length = revision.length / 4;
            for (int i = 0; i < length; i ++) {
                int type = revision[i * 4 + 1];
                // isDelete suppresses the type 1 and 2 cases but not type 12.
                if(!isDelete && insertFlag && type == 1
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return true;
                } 
                if (!isDelete && deleteFlag && type == 2
                        && isShowRevisionInsertDelete((WPDocument) doors)) {
                    return true;
                }
                if (attFlag && type == 12
                        && isShowRevisionAttribute((WPDocument) doors)) {
                    return true;
                }
            }
        }

        return false;
	}

	@Override
	public final boolean isBoldForView(AttributeSet2 set, AttributeSet2 pos) {
		return isBoldForView(set, pos, false);
	}

	/**
	 * @param set 位置
	 * @param pos 位置集合
	 * @param dis 为true时不按插入、删除修订显示加粗
	 */
	@Override
	public final boolean isBoldForView(AttributeSet2 set, AttributeSet2 pos, boolean dis) {
		// Reads -306 instead of -284 and applies the same revision rule, with dis in the role of
		// isDelete.
		boolean value = (getAttribute(set, pos, -306) & 0x01) == 1;
		if (value) {
			return true;
		}
             int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionEditor().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionEditor().getMarkFormats();

			boolean insertFlag = revisionAtt[0] == 1;
			boolean deleteFlag = revisionAtt[2] == 1;
			boolean attFlag = revisionAtt[4] == 1;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

			int length = revision.length / 4;
			for(int i = 0; i < length; i ++){
				int type = revision[i * 4 + 1];
				if (!dis && insertFlag && type == 1 && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (!dis && deleteFlag && type == 2
						&& isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (attFlag && type == 12
						&& isShowRevisionAttribute((WPDocument) doors)) {
					return true;
				}
			}
		}

		return false;
	}

    @Override
	public boolean isHiddenForView(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		// One pass collects -141 (hides in every case), -273 (hides unless all text is shown) and
		// -267 (hides when printing).
		short[] attr = value.getAttributes(doors);
		
		boolean isHiddenText = false;
		boolean isHiddenText_Normal = false; // 打印时是否隐藏
		boolean isDissentField = false;
		
		for(int p = 0; p < attr.length; p+=3)
		{
  				short type = attr[p];
  				int value5 = PackedTable.pack(attr[p + 1], attr[p + 2]); 
  				if (type == -141) {
					isHiddenText = value5 == 1;
				} else if (type == -273) {
					isDissentField = value5 == 1;
				} else if (type == -267) {
					isHiddenText_Normal = value5 == 1;
				}
				
 		}
		
		boolean showAll = false;
		if (null != context) {
			showAll = context.allTextShown; // choice: fillDocAttrForView (another piece) writes show-all as allTextShown = AppSettings.isAllTextShown = isDocShowAll(doc), the same value this falls back to below; nothing writes showAll
		} else {
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		// -294 hides text unless all text is shown or read-only mode is on.
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
		if (isFieldHidden(value))		
			return true;
		
		if (isHiddenText) {
			return true;
		}
		
		
		if (!showAll && isDissentField) {
			return true;
		}
		
		// Outside the revision view compose-element revisions are tested; inside it
		// isReversionHidden decides.
		if (context != null && !context.reversionView && isComposeRevised(value, pos, context)) {
			return true;
		}
		
		if (context != null && context.reversionView && isReversionHidden(value, pos, context)) {
			return true;
		}
		
		// A run bound to an auto shape is hidden when autoShape is false, or when the shape's
		// layout type is not 6.
		int auto = getAutoshape(value);
		if (auto >= 0) {
			if (!autoShape) {
				return true;
			}
			EditableObject editableObject = (EditableObject) AuxSheetUtil.getValue(doors.getAuxSheet(), 49, auto);
			if (editableObject != null) {
				if (editableObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		if (isHiddenText_Normal && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}
		return false;
		
	}
    
    @Override
    public boolean isHiddenForView2(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		
		// Follows the order of isHiddenForView but uses isCommentHidden, isFieldSpecialHidden and
		// isPrintHidden in place of the scanned keys and does not look at auto shapes.
		boolean showAll = false;
		if (null != context) {
			showAll = context.allTextShown; // choice: fillDocAttrForView (another piece) writes show-all as allTextShown = AppSettings.isAllTextShown = isDocShowAll(doc), the same value this falls back to below; nothing writes showAll
		} else {
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
		if (isFieldHidden(value))		
			return true;
		
		if (isCommentHidden(value))
		    return true;
		
		if (!showAll && isFieldSpecialHidden(value)) {
			return true;
		}
		
		if (context != null && !context.reversionView && isComposeRevised(value, pos, context)) {
			return true;
		}
		
		if (context != null && context.reversionView && isReversionHidden(value, pos, context)) {
			return true;
		}
		
		if (isPrintHidden(value) && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}
		return false;
		
	}

    @Override
    public boolean isHiddenForView3(AttributeSet2 value, AttributeSet2 pos, LayoutContext context, boolean autoShape) {
		
		// Keeps only the -294, special-field and print tests, with no revision or field-hidden
		// checks.
		boolean showAll = false;
		if (null != context) {
			showAll = context.allTextShown; // choice: fillDocAttrForView (another piece) writes show-all as allTextShown = AppSettings.isAllTextShown = isDocShowAll(doc), the same value this falls back to below; nothing writes showAll
		} else {
			showAll = isDocShowAll((AttributeSet2)doors);
		}
		
		boolean readOnly = AppSettings.isReadOnlyMode();
		
		if((!showAll && !readOnly) && (getAttribute(value, pos, -294)==1))
		{
			return true;
		}
		
        if (!showAll && isFieldSpecialHidden(value)) {
            return true;
        }
		
		if (isPrintHidden(value) && context != null && context.options.printing) {
			//打印时隐藏该文本
			return true;
		}

		return false;
		
	}

	
	
	@Override
	public final boolean isItalicComplexTextForView(AttributeSet2 set, AttributeSet2 pos) {
        return isItalicComplexTextForView(set, pos, false);
	}

	@Override
	public final boolean isItalicComplexTextForView(AttributeSet2 set, AttributeSet2 pos, boolean isDel) {
		// Bit 0 of -283; revision mark formats count as italic when they equal 2, where the bold
		// tests use 1.
		boolean value = (getAttribute(set, pos, -283) & 0x01) == 1;
		if (value) {
			return true;
		}

                int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionEditor().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionEditor().getMarkFormats();

			boolean insertFlag = revisionAtt[0] == 2;
			boolean deleteFlag = revisionAtt[2] == 2;
			boolean attFlag = revisionAtt[4] == 2;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

			int length = revision.length / 4;
			for(int i = 0; i < length; i ++){
				int type = revision[i * 4 + 1];
				
				if (!isDel && type == 1 && insertFlag && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (!isDel && type == 2 && deleteFlag && isShowRevisionInsertDelete((WPDocument) doors)) {
					return true;
				} else if (attFlag && type == 12 && isShowRevisionAttribute((WPDocument) doors)) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public final boolean isItalicForView(AttributeSet2 set, AttributeSet2 pos) {
		return isItalicForView(set, pos, false);
	}

	/**
	 * @param set 位置
	 * @param pos 位置集合
	 * @param dis 为true时不按插入、删除修订显示倾斜
	 */
	@Override
	public final boolean isItalicForView(AttributeSet2 set, AttributeSet2 pos, boolean dis) {
		// Reads -305 and applies the same revision rule as isItalicComplexTextForView.
		boolean value = (getAttribute(set, pos, -305) & 0x01) == 1;
		if (value) {
			return true;
		}

                int[] revision = getRevision(set);

		if (null != revision && !isSS()) {
			boolean enable = ((WPDocument) doors)
					.getRevisionEditor().isRevisionShown(revision);
			if (!enable) {
				return false;
			}
			int[] revisionAtt = ((WPDocument) doors)
					.getRevisionEditor().getMarkFormats();
			boolean insertFlag = revisionAtt[0] == 2;
			boolean deleteFlag = revisionAtt[2] == 2;
			boolean attFlag = revisionAtt[4] == 2;
			int revisionViewMode = doors.getRevisionViewMode();
			if (revisionViewMode == 1 || revisionViewMode == 3) {
				return false;
			}

				int length = revision.length / 4;
				for (int i = 0; i < length; i++) {
					int type = revision[i * 4 + 1];

					if (!dis && type == 1 && insertFlag
							&& isShowRevisionInsertDelete((WPDocument) doors)) {
						return true;
					} else if (!dis && type == 2 && deleteFlag
							&& isShowRevisionInsertDelete((WPDocument) doors)) {
						return true;
					} else if (type == 12 && attFlag
							&& isShowRevisionAttribute((WPDocument) doors)) {
						return true;
					}
					
				}
		}

		return false;
	}

	@Override
	public boolean isParaLeftIndentByChar(AttributeSet2 para)
			{
		// Delegates to the array form, which decides by the low bit of the resolved left indent.
		return isLeftIndentByChar(para.getAttributes(doors));
	}

	@Override
	public boolean isParaSpecialIndentByChar(AttributeSet2 para) {
		// Delegates to isIndentResetNeeded on the element's stored array.
		return isIndentResetNeeded(para.getAttributes(doors));
	}

    @Override
    public boolean isReversionHidden(AttributeSet2 oldattr, AttributeSet2 newattr, LayoutContext cxt) {
        // Returns false at once in view modes 0 and 2 for SS documents and for content kinds 14
        // and 16, and whenever the document has no revisions.
        int reviMode = doors.getRevisionViewMode();
        if (isSS() && (reviMode == 0 || reviMode == 2)
                || cxt.textModel.contentKind == 14 && (reviMode == 0 || reviMode == 2)
                || cxt.textModel.contentKind == 16 && (reviMode == 0 || reviMode == 2)) {
            return false;
        }

        if (((WPDocument) doors).getRevisionEditor().getRevisions() == null) {
            return false;
        }

        Paragraph style = (Paragraph) newattr;
        Document2 doc = doors;

        // 16048 in the other attributes names a table model in aux row 89, whose rows decide for
        // the whole table.
        int tableID = PackedTable.lookup(newattr.getOtherAttr(), 16048);
        if (tableID != Integer.MIN_VALUE) {
            TableModel tm = (TableModel) doc.getAuxSheet().getRaw(89, tableID);

            SheetView tv = doc.getAuxSheet().getOwner().getWorkBook().getSheet(tm.getSheetID());
            int sr = tm.getStartRow();
            int er = tm.getEndRow();
            // 从末行往前，检查每行最后一个复合单元格的末段落，遇到未隐藏的即停止
            rows:
            while (er >= sr) {
                // Cells are scanned from the last column, and the inner break stops at the first
                // ComposeElement found; a row without one is passed over. If every row's last
                // paragraph passes isRevisionVisibleIn, er drops below sr and the table counts as
                // hidden.
                int count = AuxSheetUtil.getColumnCount(tv, er);
                while (count > 0) {
                    count--;
                    Object obj = AuxSheetUtil.getCellValue(tv, er, count);
                    if (obj instanceof ComposeElement) {
                        ComposeElement element = (ComposeElement) obj;
                        DoorsRecord sheet = element.getSheet();
                        int offset = element.getEndParaRow(doc);
                        Paragraph para = (Paragraph) sheet.getValueAt(offset - 1, sheet.getColumnCount(offset - 1) - 1);
                        if (!isRevisionVisibleIn(para, cxt)) {
                            break rows;
                        }
                        break;
                    }
                }
                er--;
            }
            if (er < sr) {
                return true;
            }

            // Otherwise the paragraph tested becomes the first-column cell of the last paragraph
            // row of the compose element spanning this paragraph; without such an element the
            // answer is false.
            long pos = style.getStartOffset(doc);
            Paragraph ele = ElementTreeUtil.commonElementOfRange(doc, pos, style.getEndOffset(doc) - pos);
            if (ele != null && ele.getElementType() == 10000) {
                ComposeElement element = (ComposeElement) ele;
                DoorsRecord sheet = element.getSheet();
                int offset = element.getEndParaRow(doc);
                style = (Paragraph) sheet.getValueAt(offset - 1, 0);
            } else {
                return false;
            }
        }

        // When the paragraph ends inside a table node (type 10000), the last cell of that row is
        // checked at its first paragraph row, and passing isRevisionVisibleIn there returns true
        // after recycling the cursor.
        ElementCursor cursor = doc.getParagraphPath(style.getEndOffset(doc) - 1L);
        if (cursor != null) {
            if (cursor.getNode().getElementType() == 10000) {
                TableModel table = TableUtils.getTableContaining(style.getEndOffset(doc) - 1L, doc);
                if (table != null) {
                    RowElement rowElement = table.getRow(style.getEndOffset(doc) - 1L, doc);
                    ElementContainer cell = rowElement.getCell(rowElement.getChildrenCount() - 1);
                    if (cell.isNotEmpty()) {
                        ComposeElement element = (ComposeElement) cell.getContent();
                        int offset = element.getStartParaRow(doc);
                        DoorsRecord sheet = TableUtils.getSheetRecord(cell.getSheetID(), doc);
                        Paragraph para = (Paragraph) sheet.getValueAt(offset, element.getSheet().getUsedColumnCount(offset) - 1);
                        if (isRevisionVisibleIn(para, cxt)) {
                            ElementCursor.recycle(cursor);
                            return true;

                        }
                    }
                }
            }
            ElementCursor.recycle(cursor);
        }

        // Otherwise oldattr's own revision flags decide.
        return isRevisionVisibleIn(oldattr, cxt);
    }

    /**
     * 判断图形在视图中是否隐藏
     */
    @Override
    public boolean isShapeHiddenForView(AttributeSet2 attr, LayoutContext cxt, boolean btext) {
        // Uses the same auto-shape rule as isHiddenForView: hidden without btext, or when the
        // shape's layout type is not 6.
        int autoshapeId = getAutoshape(attr);
        boolean bHidden = false;
        if (autoshapeId >= 0) {
            if (!btext) {
                bHidden = true;
            } else {
                EditableObject autoShape = (EditableObject) getData(doors.getAuxSheet(), 49, autoshapeId);
                if (autoShape != null && autoShape.getLayoutType() != 6) {
                    bHidden = true;
                }
            }
        }
        return bHidden;
    }


    /**
     * 根据段落格式获得段落名
     *
     * @param attr      属性集
     * @return 段落名
     */
    public String getParagraphName(AttributeSet2 attr) {
        // 191 is the key setBulletName writes; a negative index gives null.
        int id = getAttribute(attr, 191);
        if (id < 0) {
            return null;
        }
        return (String) getObject(536870966, id);
    }


    /**
     * 获得当前样式个数
     *
     * @return 当前样式数目
     */
    @Override
    public int preAddStyle() {
        // Counts slots including null ones left by removeStyle, which is the index
        // addStyle(short[], String, int) assigns next.
        Object[] names = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (names == null) {
            return 0;
        }
        return names.length;
    }

    /**
     * 删除样式
     *
     * @param styleName 要删除的样式名
     */
    @Override
    public void removeStyle(String styleName) {
        removeStyle(styleName, false);
    }

    /**
     * 删除样式
     *
     * @param styleName 要删除的样式名
     */
    @Override
    public void removeStyle(String styleName, boolean batch) {
        // Unknown names are ignored.
        int pos = getStyleIndex(styleName);
        if (pos == -1) {
            return;
        }
        clearCache();
        ListHandler handler = null;

        if (FUtilities.existHandler(5, doors)) {
            handler = (ListHandler) doors.getHandler(5);
        }
        ArrayList<Integer> staffs = null;
        // The undo edit is fired with the still-empty staffs list; BNUtility.removeStyle then
        // fills that same list object, so the edit and adjustAllBNSequence both see the affected
        // entries.
        if (handler != null) {
            staffs = new ArrayList<>();
            if (doors.getUndoFlag()) {
                doors.fireUndoableEditUpdate(new ListDataEdit(handler, staffs, (byte) 1, false, true));
            }
            BNUtility.removeStyle(doors, pos, staffs);
        }

        Object[] names = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        // The slot is nulled rather than removed so the indices of all other styles stay valid;
        // the addStyle variants with an ID and addStyle2 reuse such slots.
        names[pos] = null;
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, pos + 2, null);
        currentStyleIndex = -1;
        currentStyle = null;
        // Batch callers skip the in-use and valid bookkeeping.
        if (!batch) {
            removeStyleInUse(pos);
            removeStyleValid(pos);
        }
        if (handler != null) {
            handler.adjustAllBNSequence(staffs, false);
        }
    }

    /**
     * 设置文档文件显示文件方式
     *
     * @param aloowMulti 一页或者在页
     */
    @Override
    public void setAllowMultipage(boolean aloowMulti) {
        ((WPDocument) doors).getSysSheet();
        // Sets bit 6 and keeps the rest of the byte (mask 0xbf): the assumed 10 with multipage on
        // becomes 74, and getZoomFont still reads 74 & 0x3F = 10.
        Object value = DocumentRegistry.getSheetValue(0, 84, 1);
        DocumentRegistry.setSheetInt(0, 84, 1, (byte) ((aloowMulti ? 1 : 0) << 6 |
                (value == null ? (byte) 10 : Byte.valueOf(String.valueOf(value)).byteValue()) & 0xbf));
    }


    /**
     * 设置点击选择  按钮时执行的动作
     *
     * @param attr   标记属性集
     * @param action 动作
     */
    @Override
    public void setClickActionInfo(SimpleAttributeSet attr, ShapeStyle action) {
        int oldActionId = Integer.MIN_VALUE;
        if (action != null) {
            // Stored as a non-shared object in aux row 29; null writes Integer.MIN_VALUE under
            // 32727.
            oldActionId = setNoneSharedObject(doors.getAuxSheet(), 29, action);
        }
        AttributeUtils.setAttrValue(attr, 32727, oldActionId);
    }


    @Override
    public void setHyperLink(SimpleAttributeSet attr, FileLink link) {
        int linkId = Integer.MIN_VALUE;
        if (link != null) {
            // Stored in aux row 30 under 32728, the index getAuxData and getHyperLink read back.
            linkId = setNoneSharedObject(doors.getAuxSheet(), 30, link);
        }
        AttributeUtils.setAttrValue(attr, 32728, linkId);

    }

    /**
     * 设置鼠标移过时执行的动作
     *
     * @param attr   标记属性集
     * @param action 动作
     */
    @Override
    public void setMoveActionInfo(SimpleAttributeSet attr, ShapeStyle action) {
        int oldActionId = Integer.MIN_VALUE;
        if (action != null) {
            // Stored in aux row 29 under 32726, read back by getMoveActionInfo.
            oldActionId = setNoneSharedObject(doors.getAuxSheet(), 29, action);
        }
        AttributeUtils.setAttrValue(attr, 32726, oldActionId);

    }

    @Override
    public void setParaAlignType(SimpleAttributeSet attr, int type) {
        // -329 is the alignment key that fillParaAttrForView reads first.
        AttributeUtils.setAttrValue(attr, -329, type);
    }

    /**
     * 更新样式属性
     *
     * @param styleName  段落样式名
     * @param attributes 段落属性
     */
    @Override
    public void setStyle(String styleName, short[] attributes) {
        int pos = getStyleIndex(styleName);
        // Index 0 also drops the cached default CharStyle so getCharFontAttrsForView rebuilds it.
        if (pos == 0) {
            defaultFontAttrs = null;
        }
        clearCache();
        // The old array is read before the write so the undo edit can restore it; styleName is
        // looked up again for each access.
        short[] old = (short[]) getData(doors.getAuxSheet(), 50, getStyleIndex(styleName) + 2);
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, getStyleIndex(styleName) + 2, attributes);
        currentStyleIndex = -1;
        currentStyle = null;

        addStyleValid(pos);
        if (doors.getUndoFlag()) {
            //获得可重载自定义UndoableEdit，并将其提交
            StyleEdit edit = new StyleEdit(doors, 0,
                    null, styleName, -1, -1, old, attributes, null, null);
            doors.fireUndoableEditUpdate(edit);
        }
    }


    /**
     * 更新样式属性
     *
     * @param styleId    段落样式Id
     * @param attributes 段落属性
     */
    @Override
    public void setStyleById(int styleId, short[] attributes) {
        int pos = getStyleIndexByID(styleId);
        if (pos == 0) {
            defaultFontAttrs = null;
        }
        clearCache();
        short[] old = (short[]) getData(doors.getAuxSheet(), 50, pos + 2);
        // -271 is set to styleId in the stored attributes, as the addStyle variants with an ID do.
        short[] newhul = AttributeUtils.setAttr(attributes, -271, styleId);
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, pos + 2, newhul);
        currentStyleIndex = -1;
        currentStyle = null;

        addStyleValid(pos);
        if (doors.getUndoFlag()) {
            //获得可重载自定义UndoableEdit，并将其提交
            StyleEdit edit = new StyleEdit(doors, 0,
                    null, getStyleName(pos), -1, -1, old, newhul, null, null);
            doors.fireUndoableEditUpdate(edit);
        }
    }


    /**
     * 设置样式名
     *
     * @param styleIndex 样式id
     * @param styleName  要换的最新的样式名
     */
    @Override
    public void setStyleName(int styleIndex, String styleName) {
        // The undo edit is created first, from the current name and the new one.
        if (doors.getUndoFlag()) {
            StyleEdit edit = new StyleEdit(doors, 5, getStyleName(styleIndex),
                    styleName, -1, -1, null, null, null, null);
            doors.fireUndoableEditUpdate(edit);
        }

        if (styleIndex < 0) {
            return;
        }
        String[] names = (String[]) getData(doors.getAuxSheet(), 50,
                0);
        // The one-character type prefix is kept and only the rest replaced: "1Body" renamed to
        // "Text" becomes "1Text"; an unchanged name returns without writing.
        String newStyleName = names[styleIndex].substring(0, 1);
        newStyleName = newStyleName.concat(styleName);

        if (newStyleName.equals(names[styleIndex])) {
            return;
        }

        names[styleIndex] = newStyleName;
        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);
        addStyleValid(styleIndex);
    }

    /**
     * 设置样式名，特殊用途
     *
     * @param styleIndex 样式id
     * @param styleName  要换的最新的样式名
     */
    @Override
    public void setStyleName2(int styleIndex, String styleName) {
        // Behaves like setStyleName but records no undo edit and does not mark the style valid.
        if (styleIndex < 0) {
            return;
        }
        String[] names = (String[]) getData(doors.getAuxSheet(), 50,
                0);
        String newStyleName = names[styleIndex].substring(0, 1);
        newStyleName = newStyleName.concat(styleName);

        if (newStyleName.equals(names[styleIndex])) {
            return;
        }

        names[styleIndex] = newStyleName;

        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);

    }

    /**
     * 设置样式类型，
     *
     * @param styleIndex   样式索引
     * @param styleTypeNew 样式类型
     */
    @Override
    public void setStyleType(int styleIndex, int styleTypeNew) {
        if (doors.getUndoFlag()) {
            StyleEdit edit = new StyleEdit(doors, 6, null,
                    getStyleName(styleIndex), getStyleType(styleIndex), styleTypeNew, null, null, null, null);
            doors.fireUndoableEditUpdate(edit);
        }

        if (styleIndex < 0) {
            return;
        }
        clearCache();
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        String oldName = names[styleIndex];
        // Replaces the one-character prefix, so type 3 on "1Body" gives "3Body"; only single-digit
        // types fit the prefix that the name readers cut off.
        names[styleIndex] = Integer.toString(styleTypeNew).concat(oldName.substring(1));

        AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50, 0, names);
        addStyleValid(styleIndex);

    }
    
    
    
    @Override
    public void setZoomFont(int zoom) {
        ((WPDocument) doors).getSysSheet();
        Object value = DocumentRegistry.getSheetValue(0, 84, 1);
        // Keeps bits 6 and 7 (0xc0) and writes zoom / 10 into the low bits, so 150 becomes 15; six
        // bits hold up to 63, and the division truncates, so 155 is also stored as 15.
        byte flags = value == null ? (byte) 10 : Byte.valueOf(String.valueOf(value)).byteValue();
    	DocumentRegistry.setSheetInt(0, 84, 1, (byte) (zoom / 10 | flags & 0xc0));
    }
    
    
    @Override
    public String toString() {
        return "AttrStyleManager which based on WorkBook \""
                + doors.getSysSheet().getOwner().getBookName() + "\" ,Sheet \""
                + doors.getSysSheet().getName() + "\"";
    }

    /**
     * 更新段落样式
     *
     * @param styleIndex 样式id
     * @param value      对应段落格式
     * @param bnValue    段落自定序号格式
     */
    @Override
    public void updateStyle(int styleIndex, SimpleAttributeSet value, int[] bnValue) {
        // temp is the style's current array in row 50; a null or empty value does nothing.
        short[] temp = (short[]) getData(doors.getAuxSheet(), 50,
                styleIndex + 2);

        if (value != null && value.getCount() != 0) {

            clearCache();

            short[] revisedAttr = null;
            int updateMode = 0;
            if (styleIndex == 0) {
                // 默认样式，清除缺省字体属性
                defaultFontAttrs = null;
            }
            // newAttr is the style's entry in row 51.
            short[] newAttr = (short[]) getData(doors.getAuxSheet(), 51,
                    styleIndex + 2);
            // In revision view modes 2 and 3 the change goes to row 51 (mode 1), merged into the
            // existing row-51 array when there is one; in other modes a list value without a
            // row-51 array selects mode 2, which first copies the current style into row 51.
            switch (getRevisionViewMode((AttributeSet2) doors)) {
                case 2:
                case 3:
                    if (newAttr != null) {
                        revisedAttr = addAttrToShortArrayForStyle(newAttr, value);
                        updateMode = 1;
                    } else if (bnValue != null) {
                        updateMode = 1;
                    }
                    break;
                default:
                    if (newAttr == null && bnValue != null) {
                        updateMode = 2;
                    }
                    break;
            }

            short[] tempAttri = revisedAttr == null ? addAttrToShortArrayForStyle(temp, value) : revisedAttr;

            // An unchanged result returns without an undo edit, validity update or modified marks.
            if (Arrays.equals(tempAttri, temp)) {
                return;
            }

            String styleName = getStyleName(styleIndex);

            int[] oldValue = (int[]) getData(doors.getAuxSheet(), 51, styleIndex + 2);

            if (updateMode == 0) {// 修订模式没开启
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 0,
                            null, styleName, -1, -1, temp, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }
            } else if (updateMode == 1) {// 修订模式开启了
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 1,
                            null, styleName, -1, -1, newAttr, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }
            } else if (updateMode == 2) {// 修订模式没开启
                // 备份原来的样式属性
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, temp);
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 50,
                        styleIndex + 2, tempAttri);
                if (doors.getUndoFlag()) {
                    StyleEdit edit = new StyleEdit(doors, 2,
                            null, styleName, -1, -1, temp, tempAttri, bnValue, oldValue);
                    doors.fireUndoableEditUpdate(edit);
                }

            }

            // bnValue, when given, is written to row 51 after the mode writes above.
            if (bnValue != null) {
                AuxSheetUtil.setCellValue(doors, doors.getAuxSheet(), 51,
                        styleIndex + 2, bnValue);
            }

            addStyleValid(styleIndex);
            // If the result names a follow (next) style (key -12), that style is marked valid as well.
            int parentId = PackedTable.lookup(tempAttri, -12);
            if (parentId >= 0) {
                addStyleValid(parentId);
            }
            if (doors.getAuxSheet() != null) {
                doors.getSysSheet().setModified(true);
                doors.getAuxSheet().setModified(true);
            }
        }
    }


    @Override
    public void updateTemplate(String styleName, int styleIndex, short[] attributes) {
        // Works on a freshly reloaded sys sheet from DocumentRegistry and saves it on every path
        // that writes; names are compared to styleName as stored.
        clearCache();
        DoorsRecord sysSheet = DocumentRegistry.reloadSheet(((WPDocument) doors).getSysSheet());
        if (sysSheet == null) {
            return;
        }
        String[] names = (String[]) getData(sysSheet, 50, 0);
        int emptyIndex = -1;
        if (names != null) {
            for (int i = 0; i < names.length; i++) {
                if (names[i] == null) {
                    // The first null slot is remembered and used only when no name matches; with
                    // no free slot the style is appended.
                    if (emptyIndex == -1) {
                        emptyIndex = i;
                    }
                    continue;
                }
                if (names[i].equals(styleName)) {
                    AuxSheetUtil.setCellValue(doors, sysSheet, 50, i + 2, attributes);
                    names[i] = Integer.toString(styleIndex).concat(styleName);
                    AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
                    DocumentRegistry.saveSheet(sysSheet);
                    return;
                }
            }
            if (emptyIndex != -1) {
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, emptyIndex + 2, attributes);
                names[emptyIndex] = Integer.toString(styleIndex).concat(styleName);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
            } else {
                String[] newNames = new String[names.length + 1];
                System.arraycopy(names, 0, newNames, 0, names.length);
                newNames[names.length] = Integer.toString(styleIndex).concat(styleName);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, newNames);
                AuxSheetUtil.setCellValue(doors, sysSheet, 50, names.length + 2, attributes);
                DocumentRegistry.saveSheet(sysSheet);
                return;
            }
        } else {
            names = new String[1];
            names[0] = Integer.toString(styleIndex).concat(styleName);
            AuxSheetUtil.setCellValue(doors, sysSheet, 50, 2, attributes);
            AuxSheetUtil.setCellValue(doors, sysSheet, 50, 0, names);
        }
        DocumentRegistry.saveSheet(sysSheet);
    }

    /**
     * The frame (text frame) setup of a paragraph, kept in its other attribute 32654; null for a
     * paragraph that is not in a frame.
     */
    public PageSetup getPageSetup(AttributeSet2 para) {
        // The array is cloned so the PageSetup cannot change the stored object; a paragraph
        // without 32654 gives null.
        int[] values = getOtherIntAttr(para);
        return values == null ? null : new PageSetup((int[]) values.clone());
    }
}
