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

/**
 * Extends STAttrStyleManager with style-attribute lookup that follows -307 style references,
 * revision-aware attribute and colour values, and a pool of CharStyle results keyed by attribute
 * IDs.
 */
public class AttributeStyleManager extends STAttrStyleManager {

    private Paragraph composeRoot;
    private Hashtable<AttrRecord, CharStyle> styleCache;
    private AttrRecord cacheKey;
    /**
     * Scratch list used only inside mergeStyleNames under its own lock; it is cleared before each
     * return, so it is empty between calls.
     */
    private ArrayList<String> styleNameList = new ArrayList<String>();

    public AttributeStyleManager(Document2 doc, int editorType) {
        super(doc, editorType);
        initPool();
    }

    /**
     * Grows off to twice minCapacity once minCapacity reaches its length, so the index minCapacity
     * is always writable afterwards; with length 4 and minCapacity 4 the new array has length 8.
     * Copied entries keep their values, new ones start at zero. The argument is returned
     * unchanged.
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
        int intValue = getAttribute(attr, ctrlPropsValueAttr, -301, onlyParagraphAttr);
        int[] flags = getRevision(para);
        // The -301 value stands when the paragraph has no revision the tracker recognises, when
        // isSS() holds, or when the view mode is 1 or 3.
        if (flags == null || isSS() || !((WPDocument) doors).getRevisionTracker().containsRevision(flags)) {
            return intValue;
        }
        int[] ranges = ((WPDocument) doors).getRevisionTracker().getRevisionRanges();
        int insDel = ranges[0];
        int ins = ranges[2];
        int style = ranges[4];
        int mode = doors.getRevisionViewMode();
        if (mode == 1 || mode == 3)
            return intValue;

        // flags is read in groups of four ints, with the revision type at element 1 of each group.
        // The first group that matches decides the result. ranges[0], [2] and [4] are checked
        // against types 1, 2 and 12.
        for (int i = 0, size = flags.length / 4; i < size; i++) {
            int type = flags[i * 4 + 1];

            if ((insDel == 3 || insDel == 4)
                    && type == 1
                    && isShowRevisionInsertDelete((WPDocument) doors)
                    && !excludeAllStyle) {
                // A setting of 3 or 4 yields setting minus one, so the result is 2 or 3.
                // excludeAllStyle blocks types 1 and 2 but not type 12.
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
     * Integer.MIN_VALUE means not found. off[offIndex] is a cursor per nesting level. The scan
     * starts at the stored cursor, not at zero. A hit moves the cursor past that record, so a
     * later call at the same level resumes after it.
     */
    private int findStyleAttribute(short[] para, int key, int offIndex, short[] model) {
        if (para == null) return Integer.MIN_VALUE;
        if (para.length == 0) return Integer.MIN_VALUE;
        // Records are triples: a key followed by two shorts that PackedTable.pack joins into one
        // int.
        for (int i = off[offIndex]; i < para.length; i += 3) {
            if (para[i] == key) {
                off[offIndex] = i + 3;
                return PackedTable.pack(para[i + 1], para[i + 2]);
            }
        }

        // For key -303, an entry -620 in the same array is used before the referenced style is
        // searched.
        if (key == -303 &&
                AttributeUtils.hasAttrSafe(para, -620)) {
            return getAttribute(para, -620);
        }

        // 未找到时继续在所引用的样式中查找
        int styleId = PackedTable.lookup(para, -307);
        if (styleId == Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else {
            // The incoming model argument is ignored and replaced by the referenced style. The
            // recursion uses the next cursor slot, grown on demand, and passes null as model. It
            // ends at a style with no -307 entry.
            model = getStyle(styleId);
            offIndex = ensureOffCapacity(offIndex + 1);
            return findStyleAttribute(model, key, offIndex, null);
        }
    }

    /**
     * 获取指定属性值（包括所引用样式），若无则返回默认值
     */
    private int getAttributeOrDefault(short[] para, int key, short[] model) {
        // Starts at cursor slot 0. The fallback comes from AttributeTextBuilder only when neither
        // the array nor its style chain holds the key.
        int value = findStyleAttribute(para, key, 0, model);
        if (value != Integer.MIN_VALUE)
            return value;
        return AttributeTextBuilder.defaultAttrValue(key, editorType, doors);
    }

    /**
     * Returns a colour for the -299 attribute. cs.visible is left false when an explicit or author
     * revision colour is returned. It is set true only on the final fallback path.
     */
    private final com.android.a.a.g getRevisionAwareValue(AttributeSet2 para,
                                                          short[] attr,
                                                          short[] ctrlPropsValueAttr,
                                                          boolean onlyParagraphAttr,
                                                          boolean excludeAllStyle,
                                                          CharStyle cs) {
        int intValue = getAttribute(attr, ctrlPropsValueAttr, -299, onlyParagraphAttr);

        if (cs != null) cs.visible = false;
        // Any value other than -2147483647 is taken as an explicit ARGB colour and returned
        // without consulting revisions.
        if (intValue != -2147483647) {
            return ConstantPool.colorFromArgbInt(intValue);
        }

        int[] flags = getRevision(para);
        if (flags != null && ((WPDocument) doors).getRevisionTracker().containsRevision(flags)) {
            int[] ranges = ((WPDocument) doors).getRevisionTracker().getRevisionRanges();
            int insDel = ranges[0];
            int ins = ranges[2];
            int style = ranges[4];
            int mode = doors.getRevisionViewMode();
            if (mode != 1 && mode != 3) {
                int paraStyleStartInd = -1;
                for (int i = 0, size = flags.length / 4; i < size; i++) {
                    int type = flags[i * 4 + 1];
                    // Only when the first group is a type-12 revision (and ranges[4] is not -1) do
                    // later type-1 or type-2 groups take their colour index from ranges[5] and
                    // their author from that first group.
                    if (i == 0 && style != -1 && type == 12) {
                        paraStyleStartInd = i * 4 + 1;
                    }

                    if ((insDel == 3 || insDel == 4)
                            && type == 1
                            && isShowRevisionInsertDelete((WPDocument) doors)
                            && !excludeAllStyle) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionTracker();
                        int index = ranges[1];
                        if (i > 0 && paraStyleStartInd != -1) index = ranges[5];
                        // Element 0 of a group holds the author index, since i * 4 + 1 - 1 equals
                        // i * 4.
                        int authorIndex = flags[((i > 0 && paraStyleStartInd != -1) ? paraStyleStartInd : i * 4 + 1) - 1];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                    if ((ins == 3 || ins == 4)
                            && type == 2
                            && isShowRevisionInsertDelete((WPDocument) doors)
                            && !excludeAllStyle) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionTracker();
                        int index = ranges[3];
                        if (i > 0 && paraStyleStartInd != -1) index = ranges[5];
                        int authorIndex = flags[((i > 0 && paraStyleStartInd != -1) ? paraStyleStartInd : i * 4 + 1) - 1];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                    if ((style == 3 || style == 4)
                            && type == 12
                            && isShowRevisionAttribute((WPDocument) doors)) {

                        RevisionEditor redi = ((WPDocument) doors).getRevisionTracker();
                        int index = ranges[5];
                        int authorIndex = flags[i * 4];
                        com.android.a.a.g color = redi.getAuthorColor(index, authorIndex);
                        return color;
                    }
                }
            }
        }

        if (cs != null) cs.visible = true;
        com.android.a.a.g color = getRevisionColor(para, attr, ctrlPropsValueAttr,
                onlyParagraphAttr, true, false, 0, excludeAllStyle);
        // ThemeColors.mutedText is used when getRevisionColor yields null.
        return color == null ? ThemeColors.mutedText : color;
    }

    /**
     * 获取池中缓存的样式属性
     */
    private CharStyle getPooledAttrs(TextModel tm, AttributeSet2 para, AttributeSet2 charStyle,
                                     short[] ctrlPropsValueAttr) {
        // Pooling needs both sets to be Paragraphs, because the key is built from their attribute
        // IDs. Any control-property array disables it.
        final boolean canUse = canPoolFontAttr && ctrlPropsValueAttr == null
                && para instanceof Paragraph
                && charStyle instanceof Paragraph;

        if (canUse) {
            // cacheKey is one shared, mutable lookup key, so it is updated and used under its own
            // lock. A clone is returned so callers cannot alter the pooled entry.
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

    public static void dispatchEvent(Document2 doc, DoorsRecord sheet, int row, int column,
                                     Object value) {
        // Only sheet types 1, 2 and 3 are forwarded. Other types are ignored.
        if (sheet.getSheetType() == 1 || sheet.getSheetType() == 2 || sheet.getSheetType() == 3) {
            SheetCellUpdater.update(doc, sheet, row, column, value);
        }
    }

    /**
     * 将模型中字型属性放入池中
     */
    private void putPooledAttrs(TextModel tm, AttributeSet2 para, AttributeSet2 charStyle,
                                short[] ctrlPropsValueAttr, CharStyle cs) {
        final boolean canUse = canPoolFontAttr && ctrlPropsValueAttr == null
                && para instanceof Paragraph
                && charStyle instanceof Paragraph;

        if (canUse) {
            // A fresh AttrRecord is stored instead of cacheKey, because cacheKey is rewritten on
            // every lookup and would change a key already in the table. The stored CharStyle is a
            // clone of cs.
            AttrRecord key = new AttrRecord(doors, tm, ((Paragraph) para).getAttrsID(),
                    ((Paragraph) charStyle).getAttrsID(), 268435470);
            styleCache.put(key, (CharStyle) cs.clone());
        }
    }

    /**
     * 组合元素的末段或当前段的修订标记不满足显示条件时返回true
     */
    private boolean isComposeRevised(AttributeSet2 para, AttributeSet2 charStyle, LayoutContext lc) {
        Document2 doc = doors;
        Paragraph fcfa = composeRoot;
        // Applies only when composeRoot has type 0. charStyle must be a Paragraph. The child is
        // found at its last offset, end offset minus one.
        if (fcfa != null && fcfa.getType(doc) == 0) {
            Paragraph t = fcfa.getChild(doc, ((Paragraph) charStyle).getEndOffset(doc) - 1L);
            if (t instanceof ComposeElement) {
                ComposeElement ce = (ComposeElement) t;
                DoorsRecord sheet = ce.getSheet();
                int row = ce.getEndParaRow(doc) - 1;
                // Checks the last cell of the compose element's end row: row = end row - 1, column
                // = that row's column count - 1.
                Paragraph p = (Paragraph) sheet.getCell(row, ce.getSheet().getColumnCount(row) - 1);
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
        int[] flags = getRevision(para);
        // No revision flags, or index setting 1 or 2 combined with view mode 0 or 2, means not
        // visible.
        if (flags == null) return false;
        int[] ranges = ((WPDocument) doors).getRevisionTracker().getRevisionRanges();
        int setting = ((WPDocument) doors).getRevisionTracker().getRevisionIndexSetting();
        int mode = doors.getRevisionViewMode();
        if ((setting == 2 || setting == 1) && (mode == 0 || mode == 2)) {
            return false;
        }
        // A value of 6 in ranges[0], [2] or [4] makes revisions of type 1, 2 or 12 visible
        // regardless of mode.
        boolean visibleIns = ranges[0] == 6;
        boolean visibleDel = ranges[2] == 6;
        boolean delInsAttr = ranges[4] == 6;

        if (lc != null && lc.revisionState != 0
                && lc.revisionActive) {
            // With an active layout revision state, mode 1 is treated as 0 and mode 3 as 2.
            if (mode == 1) {
                mode = 0;
            } else if (mode == 3) {
                mode = 2;
            }
        }

        // Walks the type element of each four-int group from the last group back. For length 8 it
        // visits indexes 5 and then 1.
        for (int i = flags.length - 3; i >= 0; i -= 4) {
            int type = flags[i];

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
        // Null or empty input returns null.
        final boolean tryAdd = styleNames != null && styleNames.length > 0;
        if (tryAdd) {
            synchronized (styleNameList) {
                String[] paraStyleNameString = getCustomizedStyleNames();
                final boolean canAddCustomizedStyleNames = paraStyleNameString != null
                        && paraStyleNameString.length > 0 && addFirst;
                // With customized names and addFirst, the order is customized names,
                // styleNameEng0, the given names not already listed (styleNameEng50 excluded), and
                // styleNameEng50 last.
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
                    // Otherwise styleNameEng0 comes first and styleNameEng50 last. The given names
                    // keep their order, and duplicates among them are kept.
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
        // Precondition: attribute arrays are key/value triples sorted by ascending key; insertion
        // happens before the first larger key. The result may be the same array changed in place
        // or a new one, so callers must use the return value.
        if (paraAttr == null) paraAttr = new short[0];

        int styleValue; // 样式或默认属性中的当前值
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
            // Indents are stored as hundredths shifted left by one; for example 1.5 becomes 150
            // and then 300. A list indent of 0 counts as no value, so the style is consulted
            // instead.
            styleValue = f != 0.0F ? (int) (f * 100.0F) << 1 : Integer.MIN_VALUE;
        } else {
            styleValue = Integer.MIN_VALUE;
        }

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
            styleValue = AttributeTextBuilder.defaultAttrValue(charAttrKey, editorType, doors);
        }

        // With isFc set, no value other than Integer.MIN_VALUE equals styleValue, so equal values
        // are stored instead of dropped.
        if (isFc) {
            styleValue = Integer.MIN_VALUE;
        }

        for (int i = 0; i < paraAttr.length; i += 3) {
            if (paraAttr[i] == charAttrKey) {
                if (charAttrValue != Integer.MIN_VALUE) {
                    // For these keys the new value is combined with the value already stored,
                    // using AttributeTextBuilder.adjustByKind, before any comparison.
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
                        int v = AttributeTextBuilder.attrKind(charAttrKey);
                        charAttrValue = AttributeTextBuilder.adjustByKind(definedVal, charAttrValue, v);
                    }

                    // && binds tighter than ||, so -54 forces an in-place write only outside text
                    // editors. Keys -307 and -7 are always written.
                    if (styleValue != charAttrValue || charAttrKey == -307
                            || charAttrKey == -7
                            || charAttrKey == -54 && !ContentTypeUtil.isTextEditor(editorType)) {
                        AttributeTextBuilder.setRecordValue(paraAttr, i + 1, charAttrValue);
                        return paraAttr;
                    }
                }

                // 值被清除或与样式值相同时删除该属性项
                short[] attr = new short[paraAttr.length - 3];
                // Removing the triple at i from a length-9 array copies elements 0 to i-1, then
                // i+3 to 8, into a length-6 array.
                System.arraycopy(paraAttr, 0, attr, 0, i);
                System.arraycopy(paraAttr, i + 3, attr, i, paraAttr.length - 3 - i);
                return attr;
            }
            if (paraAttr[i] > charAttrKey) {
                if (charAttrValue == Integer.MIN_VALUE)
                    return paraAttr;

                // A value equal to the inherited one adds no entry, except for -325, -327 and -54.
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

        // A new value of Integer.MIN_VALUE never appends an entry.
        if (charAttrValue == Integer.MIN_VALUE && (charAttrValue != -2147483647 || charAttrKey != -303
                && charAttrKey != -299 && charAttrKey != -287)) {
            return paraAttr;
        }

        // Keys -54 and -10 are appended even when equal to the inherited value.
        if (styleValue == charAttrValue && charAttrKey != -54 && charAttrKey != -10) return paraAttr;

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
        // A non-zero -298 value is returned directly. Otherwise the result is 1 only for a
        // revision whose type setting is 5, and 0 in every other case.
        int change = getAttribute(attr, ctrlPropsValueAttr, -298, onlyParagraphAttr);
        if (change != 0)
            return change;

        int[] flags = getRevision(para);
        if (flags == null || isSS() || !((WPDocument) doors).getRevisionTracker().containsRevision(flags)) {
            return 0;
        }
        int[] ranges = ((WPDocument) doors).getRevisionTracker().getRevisionRanges();
        int insDel = ranges[0];
        int ins = ranges[2];
        int style = ranges[4];
        int mode = doors.getRevisionViewMode();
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
        Object pandoraValue = DocumentRegistry.getSheetValue(0, 84, 1);
        if (pandoraValue == null)
            return false;
        // Byte.valueOf throws NumberFormatException unless the text parses within -128..127. Bit 7
        // is the sign bit, so the result is true exactly when the value is negative; -1 >> 7 is
        // -1, and masking with 1 gives 1.
        byte data = Byte.valueOf(String.valueOf(pandoraValue));
        return ((data >> 7) & 0x01) == 1;
    }

    /**
     * 在指定的属性数组中设置对应属性项
     */
    private short[] setAttributeValue(short[] paraAttr, short[] charAttr, int charAttrKey, int charAttrValue) {
        // Like updateAttribute, but without list indents or isFc. An existing entry is always
        // overwritten in place, even with the inherited value or Integer.MIN_VALUE, and is never
        // removed.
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
            styleValue = AttributeTextBuilder.defaultAttrValue(charAttrKey, editorType, doors);
        }

        for (int i = 0; i < paraAttr.length; i += 3) {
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
                    int v = AttributeTextBuilder.attrKind(charAttrKey);
                    value = AttributeTextBuilder.adjustByKind(definedVal, charAttrValue, v);
                }

                AttributeTextBuilder.setRecordValue(paraAttr, i + 1, value);
                return paraAttr;
            }
            if (paraAttr[i] > charAttrKey) {
                // A value equal to the inherited one is not inserted, except for -325.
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

}
