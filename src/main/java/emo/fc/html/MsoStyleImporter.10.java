package emo.fc.html;

import com.javax.swing.text.AttributeSet;
import emo.doc.attrs.common.DefaultAttrs;
import emo.fc.convert.ShapeUtil;
import emo.style.IntArrayList;
import emo.commonkit.font.FontDescriptor;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import emo.simpletext.table.TableHelper;
import emo.wp.funcs.list.BNUtility;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.PageSetup;
import emo.wp.model.WPDocument;
import app.doors.DoorsRecord;
import app.doors.IntHashtable2;
import java.util.Hashtable;
import java.util.Vector;

public class MsoStyleImporter {

    private DoorsRecord attributeStore;
    private AttributeStyleManager attrModifier;

    private WPDocument document;
    protected Vector<int[]> headerFooters;
    protected IntArrayList appliedStyles;
    protected boolean bulletApplied;
    protected boolean processing;
    private PageSetup docModel;
    /**
     * The outer key is the second int of a pendingEntries group. The inner map goes from original
     * list index to target, with key 0 as the fallback.
     */
    private Hashtable<Integer, Hashtable<Integer, Integer>> charSpacingMap = new Hashtable<Integer, Hashtable<Integer, Integer>>();
    /**
     * A flat list of four-int groups, consumed by remapEntries.
     */
    private IntArrayList pendingEntries;

    protected SimpleAttributeSet defaultStyle;
    /**
     * 字体名称与索引的映射
     */
    protected Vector<String> fontNames = new Vector<String>();
    protected Hashtable<String, FontDescriptor> fontByName = new Hashtable<String, FontDescriptor>();
    protected Hashtable<String, Boolean> cjkFontCache = new Hashtable<String, Boolean>();
    /**
     * Passed to BNUtility.adjustList when lists are renumbered.
     */
    protected boolean[] dirtyFlags = new boolean[7];
    protected SimpleAttributeSet baseStyle2 = new SimpleAttributeSet(DefaultAttrs.DEFAULT);
    /**
     * 当前样式
     */
    private StyleRun currentEntry = new StyleRun();
    /**
     * 样式名称与样式条目的映射
     */
    private Hashtable<String, StyleRun[]> entriesByName = new Hashtable<String, StyleRun[]>();

    /**
     * 已扫描的样式名称
     */
    private Vector<String> styleNames = new Vector<String>(100);
    /**
     * 已扫描的样式条目索引对应于 {@code styleNames} 的样式名称
     */
    private Vector<StyleRun> entryList = new Vector<StyleRun>(100);

    /**
     * 正在匹配的样式条目
     */
    private Vector<StyleRun> matchedRules = new Vector<StyleRun>();

    /**
     * 样式属性缓存
     */
    private Hashtable<String, AttributeSet> attrCache = new Hashtable<String, AttributeSet>(100);

    /**
     * 当前一系列样式属性
     */
    private Hashtable<String, SimpleAttributeSet> modelByName = new Hashtable<String, SimpleAttributeSet>();

    /**
     * 字体缓存
     */
    private short[] fontIndexes;
    /**
     * 用于缓存段落编号标号
     */
    protected IntArrayList indexBuffer = new IntArrayList();
    /**
     * 用于缓存段落编号信息的段落索引
     */
    protected IntArrayList numberBuffer = new IntArrayList();

    /**
     * 默认样式
     */
    private SimpleAttributeSet baseStyle = new SimpleAttributeSet(DefaultAttrs.DEFAULT);

    private IntHashtable2 indentValues = new IntHashtable2(12);
    private Hashtable<String, Integer> colorIndexes = new Hashtable<String, Integer>();
    /**
     * 忽略样式
     */
    private IntHashtable2 ignoredStyles = new IntHashtable2(12);
    private OffsetAware cacheIndex;

    private String baseName;

    private String baseDir;

    /**
     * Clears and drops every cache and reference. The other methods dereference these fields, so
     * the instance cannot be used after this.
     */
    protected void release() {
        fontIndexes = null;
        cacheIndex = null;

        if (ignoredStyles != null) {
            ignoredStyles.clear();
            ignoredStyles = null;
        }

        if (colorIndexes != null) {
            colorIndexes.clear();
            colorIndexes = null;
        }

        if (indentValues != null) {
            indentValues.clear();
            indentValues = null;
        }

        if (indexBuffer != null) {
            indexBuffer.clear();
            indexBuffer = null;
        }

        if (numberBuffer != null) {
            numberBuffer.clear();
            numberBuffer = null;
        }

        if (attrCache != null) {
            attrCache.clear();
            attrCache = null;
        }

        if (fontNames != null) {
            fontNames.clear();
            fontNames = null;
        }

        if (fontByName != null) {
            fontByName.clear();
            fontByName = null;
        }

        if (cjkFontCache != null) {
            cjkFontCache.clear();
            cjkFontCache = null;
        }

        defaultStyle = null;

        if (currentEntry != null) {
            currentEntry.release();
            currentEntry = null;
        }

        if (entriesByName != null) {
            entriesByName.clear();
            entriesByName = null;
        }

        if (styleNames != null) {
            styleNames.clear();
            styleNames = null;
        }

        if (entryList != null) {
            entryList.clear();
            entryList = null;
        }

        if (matchedRules != null) {
            matchedRules.clear();
            matchedRules = null;
        }

        if (modelByName != null) {
            modelByName.clear();
            modelByName = null;
        }
        baseStyle = null;
        baseStyle2 = null;

        attrModifier = null;
        document = null;
        if (appliedStyles != null) {
            appliedStyles.clear();
            appliedStyles = null;
        }

        attributeStore = null;
        if (headerFooters != null) {
            headerFooters.clear();
            headerFooters = null;
        }

        if (charSpacingMap != null) {
            charSpacingMap.clear();
            charSpacingMap = null;
        }

        if (pendingEntries != null) {
            pendingEntries.clear();
            pendingEntries = null;
        }

        baseDir = null;
        baseName = null;
        docModel = null;

        dirtyFlags = null;
    }

    protected int indexOf2(String s) {
        // Returns -1 for an unknown name. Hashtable rejects a null key.
        return colorIndexes.get(s) != null ? colorIndexes.get(s) : -1;
    }

    /**
     *   重构段落编号匹配.
     */

    protected void remapEntries() {
        try {
            // Nothing can be remapped without queued entries or a map to resolve them.
            if (pendingEntries == null || pendingEntries.size() == 0 || charSpacingMap == null) {
                return;
            }
            int count = pendingEntries.size();
            // Entries are read as groups of four ints: store index, key into charSpacingMap, level
            // count, original list index.
            for (int i = 0; i < count; i += 4) {
                int index = pendingEntries.at(i);
                int count2 = pendingEntries.at(i + 1);
                int count3 = pendingEntries.at(i + 2);
                int originIndex = pendingEntries.at(i + 3);
                short[] attr = (short[]) attributeStore.getObject(50, index);
                if (attr != null) {
                    Hashtable<Integer, Integer> t = charSpacingMap.get(count2);
                    if (t != null) {
                        // An exact match on the original list index wins; otherwise key 0 is the
                        // fallback target, and markStyleApplied is told which of the two applied.
                        if (t.get(originIndex) != null) {
                            int target = t.get(originIndex);
                            attr = AttributeTextBuilder.setIntAttribute(attr, -10, target);
                            // The stored level count is one less than the queued one, e.g. a
                            // queued 3 is written as 2.
                            count3 -= 1;
                            attr = AttributeTextBuilder.setIntAttribute(attr, -54, count3);
                            bulletApplied = true;
                            markStyleApplied(target, true);
                        } else if (t.get(0) != null){
                            int target = t.get(0);
                            attr = AttributeTextBuilder.setIntAttribute(attr, -10, target);
                            count3 -= 1;
                            attr = AttributeTextBuilder.setIntAttribute(attr, -54, count3);
                            bulletApplied = true;
                            markStyleApplied(target, false);
                        }
                        // The attribute array is written back whenever a map exists for the key,
                        // even if neither lookup matched.
                        attributeStore.setObject(50, index, attr);
                    }
                }
            }
        } catch (Exception e){
            ShapeUtil.logException(e);
        }
    }

    protected StyleRun findEntry(String str) {
        int index = styleNames.size();
        // styleNames and entryList are parallel, so index i in one matches index i in the other.
        // The first same-named entry with offset 1 is returned, and null if there is none.
        for (int i = 0; i < index; ++i) {
            if (str.equals(styleNames.get(i))) {
                StyleRun runStyle = entryList.get(i);
                if (runStyle.offset == 1) {
                    return runStyle;
                }
            }
        }
        return null;
    }

    /**
     *  MsoStyle 转换文档时，列表属性部分的特殊处理
     */

    protected void syncListAttributes() {

        try {
            // 针对被MsoStyle添加过的应用属性部分
            int index = attributeStore.getCount(52);
            for (int i = 0; i < index; ++i) {
                RangeStyle runStyle;
                Object obj = attributeStore.getObject(52, i);

                if (obj instanceof RangeStyle) {
                    runStyle = (RangeStyle) obj;
                } else {
                    // A slot holding anything other than a RangeStyle gets a placeholder keyed by
                    // its own index with a blank first level, so the checks below always see a
                    // RangeStyle.
                    runStyle = new RangeStyle();
                    runStyle.setListId(i);
                    runStyle.setPlaceholder(true);
                    attributeStore.setObject(52, i, runStyle);
                    TextStyle textStyle = new TextStyle();
                    textStyle.setText(new char[]{'\0'});
                    textStyle.setBytes(new byte[9]);
                    attributeStore.setObject(53, i, textStyle);
                }

                int type = runStyle.getListId();
                // 内置列表之外且未被引用的列表被移除
                if ((type < 268435324 || type > 268435331 && type != 268435336 && type != 268435337)
                        && appliedStyles != null && !appliedStyles.contains(i)) {
                    // Removal clears the list slot and all nine level slots, 53 through 61.
                    attributeStore.setObject(52, i, null);
                    for (int j = 0; j < 9; ++j) {
                        attributeStore.setObject(53 + j, i, null);
                    }
                } else {
                    // Every kept list loses the placeholder flag, including placeholders created
                    // just above.
                    runStyle.setPlaceholder(false);
                    for (int j = 0; j < 9; ++j) {
                        TextStyle textStyle;
                        Object obj2 = attributeStore.getObject(53 + j, i);
                        // A missing level copies the same level of the parent list. Without a
                        // parent, level 0 starts blank and each later level clones the one before
                        // it.
                        if (!(obj2 instanceof TextStyle)) {
                            if (runStyle.getParentIndex() != -1) {
                                textStyle = (TextStyle) ((TextStyle) attributeStore.getObject(53 + j, runStyle.getParentIndex())).clone();
                                if (textStyle == null) {
                                    textStyle = new TextStyle();
                                    textStyle.setText(new char[]{'\0'});
                                    textStyle.setBytes(new byte[9]);
                                    attributeStore.setObject(53 + j, runStyle.getParentIndex(), textStyle);
                                }
                            } else {
                                if (j == 0) {
                                    textStyle = new TextStyle();
                                    textStyle.setText(new char[]{'\0'});
                                    textStyle.setBytes(new byte[9]);
                                } else {
                                    TextStyle ts = (TextStyle) attributeStore.getObject(53 + j - 1, i);
                                    if (ts == null) {
                                        textStyle = new TextStyle();
                                        textStyle.setText(new char[]{'\0'});
                                        textStyle.setBytes(new byte[9]);
                                    } else {
                                        textStyle = (TextStyle) ts.clone();
                                    }
                                }
                            }
                            attributeStore.setObject(53 + j, i, textStyle);
                        } else {
                            textStyle = (TextStyle) obj2;
                        }

                        if (textStyle == null) {
                            textStyle = new TextStyle();
                            textStyle.setText(new char[]{'\0'});
                            textStyle.setBytes(new byte[9]);
                            attributeStore.setObject(53 + j, i, textStyle);
                        } else {
                            // A level that exists still takes its bytes and text from the parent's
                            // same level when its own are missing.
                            if (textStyle.getBytes() == null && runStyle.getParentIndex() != -1) {
                                byte[] data = ((TextStyle) attributeStore.getObject(53 + j, runStyle.getParentIndex())).getBytes();
                                if (data == null) {
                                    data = new byte[9];
                                }
                                textStyle.setBytes(data);
                            }
                            if (!textStyle.hasText() && runStyle.getParentIndex() != -1) {
                                char[] data = ((TextStyle) attributeStore.getObject(53 + j, runStyle.getParentIndex())).getText();
                                if (data == null) {
                                    data = new char[0];
                                }
                                textStyle.setText(data);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ShapeUtil.logException(e);
        }

        // 刷新列表编号
        if (bulletApplied) {
            // A separate try lets renumbering run even when the list loop above has thrown.
            try {
                TableHelper.setSuppressFlag(true);
                BNUtility.adjustList(document, dirtyFlags, 2);
            } catch (Exception e) {
                ShapeUtil.logException(e);
            }
        }
    }
}
