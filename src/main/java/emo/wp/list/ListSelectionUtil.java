/*
 * Works out the list (numbering) state of the paragraphs under the caret, a selection or selected
 * text shapes, and applies or removes a preset list. Callers build a selection array and hand it
 * to computeListInfo or computeParaListInfo: slot 0 holds the area count, and start/end pairs
 * begin at slot 2. Those two walk each area's paragraphs with ElementCursor and fill a
 * ListParaInfo. They rely on getMinParaIndent for the smallest effective indent, and on
 * collectListStyleChoices and collectSameListStyles for styles found above the selection.
 * applyListType reads that info between actionBegin and actionEnd before creating the list, and
 * the static forcedListLevel steers how getSelectionListInfo reports the level.
 */
package emo.wp.list;

import emo.simpletext.model.AttributeUtils;
import app.ui.widget.ListParaInfo;
import app.ui.widget.StyleSet;
import emo.commonkit.MeasureUtil;
import emo.commonkit.ShapeUtils;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.editor.control.EditorController;
import emo.editor.control.SolidObjectEditor;
import app.table.action.WordActionHandler;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.interfacekit.table.TableUtils;
import emo.resource.label.CommandLabels;
import emo.simpletext.control.STWord;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.table.TableHelper;
import emo.simpletext.style.RangeStyle;
import emo.simpletext.style.TextStyle;
import app.wp.control.AttrApplier;
import app.wp.control.ControlUtil;
import app.wp.control.TextObject;
import emo.wp.funcs.FUtilities;
import emo.wp.funcs.list.BNUtility;
import emo.wp.funcs.list.ListDataEdit;
import emo.wp.funcs.list.ListHandler;
import emo.wp.layout.ViewUtil;
import emo.wp.layout.LayoutUtil;
import emo.simpletext.layout.TextLayoutUtil;
import emo.wp.model.AttributeStyleManager;
import emo.wp.model.AttributeTextBuilder;
import emo.wp.model.AuxSheetUtil;
import emo.wp.model.WPDocument;

import java.util.ArrayList;

/**
 * WP 编号选择和检测工具类。
 * <p>
 * 包含：编号信息计算、选区范围编号检测、编号样式查找、编号样式切换等。
 */
public class ListSelectionUtil {

    /**
     * Level override read by getSelectionListInfo; -1 means none, in which case the reported list
     * level is the computed list type and only the one paragraph above the selection is examined
     * for style choices.
     */
    private static int forcedListLevel = -1;

    /**
     * 获取当前选区的编号样式下标（通过段落属性实时检测）。
     */
    public static int getSelectedListStyleIndex(STWord word, EditableObject[] shapes) {
        // Returns 0 when the document has no list, the selection is not a list or key 52 holds no
        // entry for its id. Returns -1 for a mixed selection or a list whose level style matches
        // no preset. Otherwise returns 1 to 7 for a type-23 style and 8 to 13 for other types, one
        // past the matching preset's position.
        Document2 doc = word.getDocument();
        if (!FUtilities.hasList(doc)) {
            return 0;
        } // no list at all

        // isSS is handed to computeListInfo as its noParaIndent argument; with type 0 that flag
        // changes nothing there, since the indent and neighbour lookups run only for types 1 and
        // 2.
        boolean isSS = BNUtility.isPG_SSText(doc.getContentType());
        long val[] = null;
        if (!ControlUtil.containsTextObjects(shapes)) {
            // the code is not for selected shapes
            val = word.getSelectionArray2();
        } else {
            // if shapes are selected, then set it
            val = new long[2 + (shapes.length << 1)];
            // Same layout as getSelectionArray2: slot 0 is the area count and shape i gets its
            // pair at slots 2i+2 and 2i+3, so three shapes need eight slots; a shape whose editor
            // is not a TextObject leaves its pair at 0,0.
            val[0] = shapes.length;
            val[1] = 0;
            for (int i = 0; i < shapes.length; i++) {
                SolidObjectEditor editor = shapes[i].getEditor();
                if (editor != null && editor instanceof TextObject) {
                    TextObject to = (TextObject) editor;
                    final Document2 doc2 = to.getEWord().getDocument();
                    final ComposeElement range = to.getRange();
                    // Shape 0 fills slots 2 and 3; the offsets are measured in the shape's own
                    // text document doc2, not in doc.
                    int index = (i + 1) << 1;
                    val[index] = range.getStartOffset(doc2);
                    val[index + 1] = range.getEndOffset(doc2);
                }
            }
        }
        // Type 0 skips the indent measurement and the look at neighbouring paragraphs, so only the
        // selected paragraphs decide the result.
        ListParaInfo lpi = computeListInfo(word, val, isSS, 0, -1);

        if (lpi.isMixedList()) {
            return -1; // multi-(non)list state
        }
        int showBNIndex = lpi.getShowBNIndex();
        int listLevel = lpi.getLevel();
        // Only a list paragraph whose id and level have an aux-sheet entry is compared with the
        // presets; every other case ends in 0.
        if (lpi.isListStatus() && TableHelper.hasAuxSheetEntry(doc, showBNIndex, (byte) listLevel)) {
            Object obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 52, showBNIndex);
            if (obj != null) {
                RangeStyle rs = (RangeStyle) obj;
                // The level's own style sits at key 53 plus the level, so level 2 reads key 55.
                obj = AuxSheetUtil.getObject(doc.getAuxSheet(), 53 + listLevel, showBNIndex);
                if (obj != null) {
                    // applyFontNames is applied to a clone, so the comparison below never works on
                    // the entry held in the aux sheet.
                    TextStyle ts = (TextStyle) ((TextStyle) obj).clone();

                    final STAttrStyleManager asm = doc.getAttributeStyleManager();
                    NumberStyleFactory.applyFontNames(asm, ts);
                    final TextStyle[] styles = NumberStyleFactory.getPresetStyles(asm, ts.getType() == 23, isSS); // choice: the style set is the cached preset set (bullets when type 23, the alternate set for isSS)
                    // Type 23 is compared with the first seven presets and other types with the
                    // first six, which gives the 1–7 and 8–13 ranges returned below.
                    final int n = ts.getType() == 23 ? 7 : 6;

                    for (int i = 0; i < n; i++) {
                        if (styles[i].isSameAs(ts, false)) {
                            // Example: a non-23 style equal to preset 2 returns 2 + 1 + 7 = 10.
                            return i + 1 + (ts.getType() != 23 ? 7 : 0);
                        }
                    }
                }
                return -1; // no defined list style
            }
        }
        return 0;
    }

    /**
     * 计算段落中选区编号信息。
     *
     * @param val          选区信息，由getSelectionArray2返回
     * @param document     文档对象
     * @param noParaIndent 是否不计算段落缩进
     * @param bMultiList   为true时只检测选区前面一段
     * @return 编号信息
     */
    protected static ListParaInfo computeParaListInfo(STWord word, long[] val, Document2 document, boolean noParaIndent, boolean bMultiList) {

        // Takes the first paragraph of the selection as anchor, and if the selection crosses
        // paragraphs scans every area to decide whether the range is one list, mixed lists or a
        // list broken by plain text. For a non-list result the paragraph above supplies style
        // choices. The kind is 3 for a priority-0 list, else 1 or 2 by the level-0 style's type.
        ListParaInfo listParaInfo = new ListParaInfo();
        boolean multiPara = false;

        // With no areas an empty ListParaInfo comes back; otherwise area i spans val[2i] to
        // val[2i+1].
        int areaCount = (int) val[0];
        if (areaCount == 0) {
            // no selection
            return listParaInfo;
        }

        AttributeStyleManager attrmgr = (AttributeStyleManager) document.getAttributeStyleManager();

        // 选区结束点
        long endOff = val[(areaCount << 1) + 1];

        // The selection end is the last area's end slot, val[5] for two areas; the anchor
        // paragraph is the one holding the first area's start, val[2].
        Paragraph para = document.getParagraph(val[2]);
        // 选区首段段落开始位置
        long startOff = para.getStartOffset(document);
        long curLine_len = para.getLength(document);
        // 方向属性
        listParaInfo.setDirection(attrmgr.getDirection(para));
        // 首段编号
        int anchorID = attrmgr.getShowBNIndex(para);
        // 首段级数
        byte level = (anchorID < 0) ? -1 :  // -1 for level keeping bullet
                attrmgr.getBNLevel(para);

        // A paragraph counts as a list only when its id and level have an aux-sheet entry;
        // otherwise id, level and anchor offset are reset so later steps treat it as plain text.
        boolean status = TableHelper.hasAuxSheetEntry(document, anchorID, level);
        long anchorOff;
        if (status) {
            anchorOff = startOff;
        } else {
            anchorOff = 0;
            level = -1;
            anchorID = -1;
        }

        listParaInfo.setListStatus(status);

        final long paraEnd = startOff + curLine_len;
        // Example: a first paragraph starting at 100 with length 20 ends at 120; an end of 121
        // makes this multi-paragraph, an end of 120 does not.
        if (endOff > paraEnd) {
            multiPara = true;
        }
        // hasSelection is false when the selection ends exactly at the first area's start, as with
        // a bare caret.
        listParaInfo.setHasSelection(endOff != val[2]);
        listParaInfo.setMultiPara(multiPara);
        // Reaching paraEnd - 1, the first paragraph's last character, counts as reaching its end;
        // with paraEnd 120 an end of 119 qualifies.
        listParaInfo.setToParaEnd(listParaInfo.hasSelection() && endOff >= paraEnd - 1);

        float minIndent;
        if (!noParaIndent) {
            // getMinParaIndent gets singleRS true only when the selection stays inside one
            // paragraph, so its space-indent adjustment applies only then.
            ArrayList indentInfo = getMinParaIndent(word, document, val, !multiPara);
            minIndent = (Float) indentInfo.get(0);
            listParaInfo.setSameIndent(((Boolean) indentInfo.get(1)).booleanValue());
            listParaInfo.setMinIndent(listParaInfo.isListRange() ? minIndent : 0.0F);
        } else {
            minIndent = 0.0F;
        }
        // Without a list level one is derived from the smallest indent, which is 0 when
        // noParaIndent is set.
        listParaInfo.setListLevel(level < 0 ? BNUtility.getWPListLevel(minIndent, 0.0F) : level);

        if (multiPara) {
            // 首段为空段且不是编号段时，取第一个编号段
            boolean bIsEmptyLine_before = !status && curLine_len == 1;
            // bIsEmptyLine_before marks a first paragraph that is a lone paragraph mark (length 1)
            // outside any list; the first list paragraph met in the scan then becomes the anchor
            // and sets status.
            boolean difLevel = false; // 等级是否改变
            boolean realMultiId = false; // 是否有不同的编号id
            // breakState stays 0 until a paragraph passes every continue below, then becomes 2 and
            // ends only the current area's walk; later areas are still scanned. lastKind records
            // whether the previous counted paragraph was in a list (1) or not (-1), and a switch
            // between them marks the range as mixed.
            int breakState = 0;
            boolean emptyAfterLevel = false;
            byte firstLevel = -1;
            int firstId = -1;
            // 上一个段落类型：1 编号段，-1 非编号段
            int lastKind = 0;
            // 检查选区内的每一行
            for (int cur_id = 1; cur_id <= (int) val[0]; cur_id++) {
                long areaStart = val[(cur_id << 1)];
                // The area end is clamped to the end of the text area holding the start, and a
                // caret-only area is widened to one character so its paragraph is still visited.
                long areaEnd = Math.min(document.getAreaEndOffset(areaStart), val[(cur_id << 1) + 1]);
                if (areaEnd == areaStart) {
                    areaEnd = areaStart + 1;
                }
                // A negative start yields no cursor and the area is skipped.
                ElementCursor ecp = areaStart < 0 ? null : document.getParagraphPath(areaStart);
                ElementCursor last = ecp;
                while (ecp != null) {
                    Paragraph curPara = ecp.getElement();
                    if (curPara == null) {
                        break;
                    }
                    long curStart = ecp.getStartOffset2();
                    if (curStart >= areaEnd) {
                        break;
                    }
                    // The cursor moves on before the paragraph is examined; last keeps the newest
                    // non-null cursor so it can be recycled after the area.
                    ecp = ecp.next();
                    if (ecp != null) {
                        last = ecp;
                    }

                    int anchorID2 = attrmgr.getShowBNIndex(curPara);
                    byte level2 = (anchorID2 < 0) ? -1 : attrmgr.getBNLevel(curPara);
                    if (TableHelper.hasAuxSheetEntry(document, anchorID2, level2)) {
                        if (bIsEmptyLine_before) {
                            // 第一个编号段
                            anchorID = anchorID2;
                            level = level2;
                            anchorOff = curStart;
                            bIsEmptyLine_before = false;
                            status = true;
                        }
                        // Level changes and list/plain switches are tracked only until the range
                        // is known to be mixed.
                        if (!realMultiId) {
                            if (lastKind == -1) {
                                realMultiId = true;
                            }
                            if (firstLevel == -1) {
                                firstLevel = level2;
                            } else if (level2 != firstLevel) {
                                difLevel = true; // 有不同的等级
                            }
                            lastKind = 1;
                        }
                        // Ids are compared only once an anchor list paragraph exists; the first id
                        // seen becomes the reference and any other id marks the range as mixed.
                        if (!status) {
                            continue;
                        }
                        if (firstId == -1) {
                            firstId = anchorID2;
                            continue;
                        }
                        if (anchorID2 == firstId) {
                            continue;
                        }
                        realMultiId = true; // 有不同的编号id
                    } else {
                        // 段落没有内容
                        if ((ecp != null && ecp.getElement() != null ? ecp.getStartOffset2() : curPara.getEndOffset(document)) - curStart <= 1) {
                            // Reached for a paragraph holding only its mark (the next paragraph
                            // starts, or this one ends, at most one offset later); it is skipped,
                            // and while no level change was found emptyAfterLevel records whether
                            // the first list level seen is not 0.
                            if (!difLevel) {
                                emptyAfterLevel = firstLevel != 0;
                            }
                            continue;
                        }
                        // A non-empty plain paragraph right after a list paragraph marks the range
                        // as mixed; while status is false it only clears the leading-empty flag
                        // and the scan goes on.
                        if (!realMultiId) {
                            if (lastKind == 1) {
                                realMultiId = true;
                            }
                            lastKind = -1;
                        }
                        if (!status) {
                            bIsEmptyLine_before = false;
                            continue;
                        }
                        bIsEmptyLine_before = false;
                    }
                    breakState = 2;
                    break;
                }
                // Recycled once per area, after its inner walk.
                ElementCursor.recycle(last);
            }

            // True only when breakState is 2; with 0 the expression is 1 or 0, never above 1.
            listParaInfo.setListRange((status && breakState == 0 ? 1 : breakState) > 1);
            listParaInfo.setMixedList(realMultiId);
            if (realMultiId) { // 多级列表时状态归为false
                listParaInfo.setListStatus(false);
                status = false;
            } else {
                listParaInfo.setListStatus(status);
            }
            // An empty paragraph seen while the first list level was not 0 counts as a level
            // change unless the scan stopped with breakState 2.
            listParaInfo.setDifLevel(emptyAfterLevel && !listParaInfo.isListRange() ? true : difLevel);
        }

        // Only for a non-list result: pre is the last offset of the paragraph before the
        // selection, stepped back once more inside a spanning cell, and is used only while it
        // stays in the same text area.
        if (!noParaIndent && !status) {
            // 检测选区前面一段是否是编号
            long pre = startOff - 1;
            long areaStart = document.getAreaStartOffset(startOff);
            if (pre >= areaStart && TableUtils.isInSpanningCell(pre, document))
                pre--; // 如果是合并单元格，左移一位
            if (pre >= areaStart) {
                listParaInfo.setStyleChoices(collectListStyleChoices(document, pre, noParaIndent, bMultiList));
            }
        }

        if (anchorID >= 0) {
            listParaInfo.setShowBNIndex(anchorID);
            listParaInfo.setLevel(level);
            listParaInfo.setAnchorOffset(anchorOff);
            RangeStyle rs = (RangeStyle) AuxSheetUtil.getObject(document.getAuxSheet(), 52, anchorID);

            // The level-0 entry at key 53 is read whatever the paragraph's level; type 23 there
            // yields kind 1, any other type kind 2.
            TextStyle ts = (TextStyle) AuxSheetUtil.getObject(document.getAuxSheet(), 53, anchorID);

            listParaInfo.setKind(rs.getPriority() == 0 ? 3 : // choice: getListObj read as RangeStyle.getListType (type 0 is the kind-3 list, as WListHandler sets it)
                    (ts.getType() == 23 ? 1 : 2));

        }
        return listParaInfo;
    }

    /**
     * 计算段落中选区编号信息，并按选区计算段落缩进信息。
     *
     * @param val          选区信息，由getSelectionArray2返回
     * @param noParaIndent 是否不计算段落缩进
     * @return 编号信息
     */
    public static ListParaInfo computeSelectionListInfo(STWord word, long[] val, boolean noParaIndent) {

        // Type 0 keeps computeListInfo from measuring indents, so they are measured here over the
        // whole selection; isMultiPara decides singleRS, and the minimum is kept only for a list
        // range, else 0.
        ListParaInfo info = computeListInfo(word, val, noParaIndent, 0, -1);
        if (!noParaIndent) {
            boolean isRealMultiId = info.isMultiPara();
            ArrayList minIndentInfo = getMinParaIndent(word, word.getDocument(), val, !isRealMultiId);
            float minIndent = (Float) minIndentInfo.get(0);
            info.setSameIndent(((Boolean) minIndentInfo.get(1)).booleanValue());

            info.setMinIndent(!info.isListRange() ? 0f : minIndent);
        }
        return info;
    }

    /**
     * @param word         editor
     * @param val          选择
     * @param noParaIndent 是否不计算段落缩进
     * @param fixedLevel   要求的编号类型，不固定时为-1
     * @return 编号信息
     */
    public static ListParaInfo computeListInfoWithMode(STWord word, long[] val, boolean noParaIndent, int fixedLevel) {
        // Type 1 turns on indent measurement and the neighbour lookup in computeListInfo;
        // fixedLevel goes in as selFixedType, which a preceding paragraph's list type must equal
        // for its id to be adopted.
        return computeListInfo(word, val, noParaIndent, 1, fixedLevel);
    }

    /**
     * Same anchor-and-scan logic as computeParaListInfo, but type picks the extra work: 1 and 2
     * measure indents, and 1 alone looks at the paragraphs before and after a non-list selection
     * for an id to report. The multi-paragraph scan runs only when key 52 holds entries. The kind
     * comes from the style of the resolved level rather than level 0.
     */
    public static ListParaInfo computeListInfo(STWord word, long[] val, boolean noParaIndent, int type, int selFixedType) {

        ListParaInfo listParaInfo = new ListParaInfo();

        int areaCount = (int) val[0];
        if (areaCount == 0) {
            // no selection
            return listParaInfo;
        }

        final Document2 doc = word.getDocument();
        AttributeStyleManager attrmgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        // focusOff is the end of the last area; the anchor paragraph holds the first area's start.
        long focusOff = val[(areaCount << 1) + 1];
        Paragraph para = doc.getParagraph(val[2]);
        long curLine_start = para.getStartOffset(doc);
        long curLine_len = para.getLength(doc);
        // A paragraph for which isLRPara holds, and a lone paragraph mark in a spanning cell of a
        // protected document, are treated as having no list id.
        boolean supportParaFormat = !BNUtility.isLRPara(doc, para.getAttributes(doc));
        if (supportParaFormat && para.getLength(doc) == 1 && AttrApplier.isProtected(doc) && TableUtils.isInSpanningCell(para.getStartOffset(doc), doc)) { // choice: a restricted document read as a protected one
            supportParaFormat = false;
        }
        int anchorID = supportParaFormat ? attrmgr.getShowBNIndex(para) : -1;
        byte level = (anchorID < 0) ? -1 :  // -1 for level
                // keeping bullet
                attrmgr.getBNLevel(para);
        // Without an aux-sheet entry for the id and level, id and level become -1, so the
        // paragraph counts as plain text.
        boolean status = TableHelper.hasAuxSheetEntry(doc, anchorID, level);
        if (!status) {
            anchorID = -1;
            level = -1;
        }
        listParaInfo.setListStatus(status);
        long paraEnd = curLine_start + curLine_len;
        // An end past the first paragraph's end means several paragraphs, and an end at paraEnd -
        // 1 or later counts as reaching that paragraph's end.
        final boolean multiPara = focusOff > paraEnd;
        listParaInfo.setHasSelection(focusOff != val[2]);
        listParaInfo.setMultiPara(multiPara);
        listParaInfo.setToParaEnd(listParaInfo.hasSelection() && focusOff >= paraEnd - 1);

        if (!noParaIndent && (type == 1 || type == 2)) {
            ArrayList minIndentInfo = getMinParaIndent(word, doc, val, !multiPara);
            float minIndent = (Float) minIndentInfo.get(0);
            listParaInfo.setSameIndent(((Boolean) minIndentInfo.get(1)).booleanValue());
            listParaInfo.setMinIndent(!listParaInfo.isListRange() ? 0f : minIndent);
        }

        // When key 52 holds no entries the scan is skipped and isRealMultiId stays false.
        final boolean hasRangeStyles = AuxSheetUtil.getCount(doc.getAuxSheet(), 52) > 0;
        boolean isRealMultiId;
        if (multiPara && hasRangeStyles) {
            // 首段为空段且不是编号段时，取第一个编号段
            boolean singleRS = !status && curLine_len == 1;
            // singleRS plays the part of bIsEmptyLine_before in computeParaListInfo: a plain first
            // paragraph of length 1 lets the first list paragraph found become the anchor.
            isRealMultiId = false;
            boolean emptyAfterLevel = false;
            int breakState = 0;
            // 上一个段落类型：1 编号段，-1 非编号段
            int lastKind = 0;
            boolean difLevel = false;
            byte levelOnPg = -1;
            int idOnPg = -1;
            // 检查选区内的每一行
            for (int cur_id = 1; cur_id <= (int) val[0]; cur_id++) {
                long startOff = val[(cur_id << 1)];
                // Area bounds are clamped and widened as in computeParaListInfo, so a caret-only
                // area still visits its paragraph.
                long endOff = Math.min(doc.getAreaEndOffset(startOff), val[(cur_id << 1) + 1]);
                if (endOff == startOff) {
                    endOff = startOff + 1;
                }
                ElementCursor ecp = startOff < 0 ? null : doc.getParagraphPath(startOff);
                ElementCursor last = ecp;
                while (ecp != null) {
                    Paragraph curPara = ecp.getElement();
                    if (curPara == null) {
                        break;
                    }
                    long curStart = ecp.getStartOffset2();
                    if (curStart >= endOff) {
                        break;
                    }
                    ecp = ecp.next();
                    if (ecp != null) {
                        last = ecp;
                    }

                    final int styleid2 = attrmgr.getShowBNIndex(curPara);
                    final byte level2 = (styleid2 < 0) ? -1 : attrmgr.getBNLevel(curPara);
                    // A list paragraph can take over as anchor, fix the reference level and id, or
                    // mark the range as mixed, either through a new id or because a plain
                    // paragraph came before it.
                    if (TableHelper.hasAuxSheetEntry(doc, styleid2, level2)) {
                        if (singleRS) {
                            // 第一个编号段
                            anchorID = styleid2;
                            level = level2;
                            singleRS = false;
                            status = true;
                        }
                        if (!isRealMultiId) {
                            if (lastKind == -1) {
                                isRealMultiId = true;
                            }
                            if (levelOnPg == -1) {
                                levelOnPg = level2;
                                lastKind = 1;
                            } else {
                                lastKind = 1;
                                if (level2 != levelOnPg) {
                                    difLevel = true; // 有不同的等级
                                }
                            }
                        }
                        if (!status) {
                            continue;
                        }
                        if (idOnPg == -1) {
                            idOnPg = styleid2;
                            continue;
                        }
                        if (styleid2 == idOnPg) {
                            continue;
                        }
                        isRealMultiId = true; // 有不同的编号id
                    } else {
                        // 段落没有内容
                        if ((ecp != null && ecp.getElement() != null ? ecp.getStartOffset2() : curPara.getEndOffset(doc)) - curStart <= 1) {
                            // Paragraphs holding only their mark are skipped without ending the
                            // scan; they only feed emptyAfterLevel.
                            if (!difLevel) {
                                emptyAfterLevel = levelOnPg != 0;
                            }
                            continue;
                        }
                        if (!isRealMultiId) {
                            if (lastKind == 1) {
                                isRealMultiId = true;
                            }
                            lastKind = -1;
                        }
                        if (!status) {
                            singleRS = false;
                            continue;
                        }
                        singleRS = false;
                    }
                    // Reached by a list paragraph with a new id, or by a non-empty plain paragraph
                    // while an anchor exists; this ends only the current area's walk.
                    breakState = 2;
                    break;
                }
                ElementCursor.recycle(last);
            }
            // True only when breakState is 2.
            listParaInfo.setListRange((status && breakState == 0 ? 1 : breakState) > 1);
            listParaInfo.setMixedList(isRealMultiId);
            if (isRealMultiId) {
                listParaInfo.setListStatus(false);
                status = false;
            } else {
                listParaInfo.setListStatus(status);
            }
            listParaInfo.setDifLevel(emptyAfterLevel && !listParaInfo.isListRange() ? true : difLevel);
        } else {
            isRealMultiId = false;
        }

        int endLevel;
        // The neighbour lookup runs for type 1 only, and only when no single list was found;
        // endLevel carries the level used below for the stored level and the kind.
        if (type == 1 && !noParaIndent && !status) {
            // 检测选区前面一段是否是编号
            long pre = curLine_start - 1;
            long startAnchor = doc.getAreaStartOffset(curLine_start);
            if (pre >= startAnchor && TableUtils.isInSpanningCell(pre, doc)) {
                pre -= 1;
            }
            if (pre >= startAnchor) {
                // The paragraph before the selection is adopted only if its list type fits
                // selFixedType. With -1, a positive type or -1 is kept. With a fixed value, only
                // an exact match is kept, so selFixedType 2 rejects a type of 1.
                Paragraph prePara = doc.getParagraph(pre);
                anchorID = attrmgr.getShowBNIndex(prePara);
                if (anchorID < 0) {
                    endLevel = -1;
                } else {
                    endLevel = attrmgr.getBNLevel(prePara);
                }
                final int[] types = BNUtility.getListType(doc, anchorID, (byte) endLevel);
                if ((types[0] <= 0 || selFixedType != -1) && selFixedType != types[0]) {
                    endLevel = -1;
                    anchorID = -1;
                }
            } else {
                // With no paragraph above inside the text area, the level found earlier is kept.
                endLevel = level;
            }
            // If there is still no id and the range is not mixed, the paragraph after the
            // selection is checked. When the end lies inside the first paragraph, that is the one
            // after the first paragraph; otherwise it is the one after the paragraph holding the
            // last selected character. A match sets endList and supplies the level.
            if (!isRealMultiId && anchorID < 0 && !listParaInfo.isEndList()) {
                // 段落前后都没有编号时，查找选区后面的段落是否有编号
                long endPos = focusOff;
                long areaEnd = doc.getAreaEndOffset(endPos);
                if (endPos < areaEnd) {
                    long nextOff;
                    if (focusOff <= paraEnd) {
                        nextOff = paraEnd;
                    } else {
                        // Example: an end of 150 beyond paraEnd 120 takes the end of the paragraph
                        // containing 149 as the offset to look up.
                        nextOff = doc.getParagraph(endPos - 1).getEndOffset(doc);
                    }
                    if (nextOff < areaEnd) {
                        // Math.max keeps the lookup from landing before the first paragraph's end.
                        Paragraph nextPara = doc.getParagraph(Math.max(nextOff, paraEnd));
                        anchorID = attrmgr.getShowBNIndex(nextPara);
                        byte nextLevel;
                        if (anchorID < 0) {
                            nextLevel = -1;
                        } else {
                            nextLevel = attrmgr.getBNLevel(nextPara);
                        }
                        if (TableHelper.hasAuxSheetEntry(doc, anchorID, nextLevel)) {
                            listParaInfo.setEndList(true);
                            endLevel = nextLevel;
                        } else {
                            endLevel = -1;
                            anchorID = -1;
                        }
                    }
                }
            }
        } else {
            endLevel = level;
        }

        if (anchorID >= 0) {
            listParaInfo.setShowBNIndex(anchorID);
            listParaInfo.setLevel((byte) endLevel);
            int listKind;
            // Kind 3 for priority 0; otherwise the style at key 53 plus endLevel decides, type 23
            // giving 1 and any other type 2.
            if (((RangeStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), 52, anchorID)).getPriority() == 0) {
                listKind = 3;
            } else {
                TextStyle ts = (TextStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), 53 + endLevel, anchorID);
                listKind = ts.getType() == 23 ? 1 : 2;
            }
            listParaInfo.setKind(listKind);
        }
        return listParaInfo;
    }

    /**
     * 获取当前选区的编号信息。
     */
    public static Object getSelectionListInfo(STWord word) {
        // Returns null only for a null editor. Otherwise it returns a ListParaInfo from
        // computeParaListInfo, completed with the range style, per-level styles, display-mark
        // flags, sequences and list type. The list type ends as 2 for a priority-0 nine-level
        // list, 0 or 1 by type 23 for other lists, and -1 when there is no single list id.
        if (word == null) {
            return null;
        }
        EditorController controller = word.getActionManager().getMeditor(word);
        int listStyleType = 2;
        EditableObject[] shapes = ShapeUtils.filterSelectable(controller.getSelectedObjects(2));

        long[] val = null;
        if (ControlUtil.containsTextObjects(shapes)) {
            // Selected text shapes supply the ranges instead of the caret selection.
            val = BNUtility.getSelectRangeTextObject(word, shapes, false);
        } else {
            val = word.getSelectionArray2();
        }

        Document2 doc = word.getDocument();
        // bMultiList is true when no level is forced, which limits collectListStyleChoices to the
        // one paragraph above the selection.
        ListParaInfo listParaInfo = computeParaListInfo(word, val, doc, false, forcedListLevel == -1);

        boolean showParaMark = word.isShowParaMark();
        boolean showSpaceMark = word.isShowSpaceMark();
        boolean allShown = AppSettings.isAllTextShown((WPDocument) doc);
        // Space marks show when the editor shows them and isPrintBackground holds, and paragraph
        // marks when shown and isTooltipEnabled holds; isAllTextShown turns both on.
        boolean spaceShown = showSpaceMark ? AppSettings.isPrintBackground() : showSpaceMark;
        listParaInfo.setShowParaMark((showParaMark ? AppSettings.isTooltipEnabled() : showParaMark) || allShown);
        listParaInfo.setShowSpaceMark(spaceShown || allShown);

        listParaInfo.setPreviewIndex(0);

        final int showBNIndex = listParaInfo.getShowBNIndex();
        final boolean multiId = listParaInfo.isMixedList();
        if (showBNIndex > -1 && !multiId) {
            RangeStyle rs = (RangeStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), 52, showBNIndex);
            // A tabbed list keeps a single level style, others nine, read at keys 53 to 61 and
            // cloned before font names are applied.
            int count = rs.isTabbed() ? 1 : 9;
            TextStyle[] ts = new TextStyle[count];
            for (int i = 0; i < count; i++) {
                ts[i] = (TextStyle) ((TextStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), i + 53, showBNIndex)).clone();
                NumberStyleFactory.applyFontNames(doc.getAttributeStyleManager(), ts[i]);
            }
            listParaInfo.setRangeStyle(rs);
            listParaInfo.setLevelStyles(ts);
            // A level of -1 is read as level 0 for picking the current style and the sequences.
            byte level = listParaInfo.getLevel() == -1 ? 0 : listParaInfo.getLevel();
            // For a priority-0 list with nine levels the type stays 2 and no current style is set.
            if (rs.getPriority() != 0 || count != 9) {
                listStyleType = ts[level].getType() == 23 ? 0 : 1;
                listParaInfo.setCurrentStyle(ts[level]);
            }

            AttributeStyleManager am = (AttributeStyleManager) doc.getAttributeStyleManager();
            // Sequences come from the anchor paragraph, or nine 1s when it has none. Otherwise a
            // copy is adjusted for a non-list result: levels up to the current one gain 1, and
            // higher levels are raised to at least 1, so {3,0,...} at level 0 becomes {4,1,...}.
            int[] seque = am.getParaListSequences(doc.getParagraph(listParaInfo.getAnchorOffset()), level);
            if (seque == null) {
                seque = new int[]{1, 1, 1, 1, 1, 1, 1, 1, 1};
            } else {
                seque = (int[]) seque.clone();
                int defseq = (!listParaInfo.isListStatus() ? 1 : 0);
                for (int i = 0; i <= level; i++) {
                    seque[i] += defseq;
                }
                if (!listParaInfo.isListStatus()) {
                    for (int i = level + 1; i < count; i++) {
                        if (seque[i] < 1) {
                            seque[i] = 1;
                        }
                    }
                }
            }
            listParaInfo.setListSequences(seque);
        } else {
            listStyleType = -1;
        }
        listParaInfo.setListType(listStyleType);
        int forced = forcedListLevel;
        // A forced level, when set, replaces the computed list type as the reported level.
        listParaInfo.setListLevel(forced != -1 ? forced : listStyleType);
        return listParaInfo;
    }

    /**
     * 向前获取相同编号中低于level的各级编号样式
     *
     * @param showBNIndex 编号id
     * @param level       当前级别
     * @param start       查找的最前位置
     * @param offset      开始查找的位置
     * @param styles      结果列表
     */
    private static ArrayList<Object> collectSameListStyles(Document2 document, int showBNIndex, byte level, long start, long offset, ArrayList<Object> styles) {
        // 记录相同编号出现的等级
        boolean[] levelFlag = new boolean[level + 1];
        // Walks backwards from offset to start and, for paragraphs of the same list below level,
        // appends one group of four per level: level, that level's sequence, cloned style, false.
        // Each level is added at most once. Plain paragraphs and deeper levels are passed over.
        // The walk stops at a level-0 paragraph of the same list or at a paragraph of another
        // list, and the given list is returned.
        AttributeStyleManager attri = (AttributeStyleManager) document.getAttributeStyleManager();
        ElementCursor ecp = offset < 0 ? null : document.getParagraphPath(offset);
        ElementCursor last = ecp;
        while (ecp != null) {
            Paragraph para = ecp.getElement();
            // The walk ends once a paragraph starts before start, which the caller sets to the
            // front of the text area.
            if (para == null || ecp.getStartOffset2() < start) {
                break;
            }
            ecp = ecp.prev();
            if (ecp != null) {
                last = ecp;
            }
            int showBNIndexTem = attri.getShowBNIndex(para);
            if (showBNIndexTem == showBNIndex) {
                byte lev = showBNIndexTem < 0 ? -1 : attri.getBNLevel(para);
                if (lev >= level) {
                    continue;
                }
                // Sequences are read for the caller's level and indexed at the found paragraph's
                // own level.
                int[] levelSeq = attri.getParaListSequences(para, level);
                if (!levelFlag[lev] && levelSeq != null) {
                    TextStyle ts = (TextStyle) ((TextStyle) AuxSheetUtil.getObject(document.getAuxSheet(), lev + 53, showBNIndex)).clone();
                    NumberStyleFactory.applyFontNames(attri, ts);
                    styles.add(Byte.valueOf(lev));
                    styles.add(Integer.valueOf(levelSeq[lev]));
                    styles.add(ts);
                    styles.add(Boolean.valueOf(false));
                    levelFlag[lev] = true;
                }
                if (lev != 0) {
                    continue;
                }
            } else if (showBNIndexTem < 0) {
                continue;
            }
            break;
        }
        ElementCursor.recycle(last);
        return styles;
    }

    /**
     * 获取选区前面段落的编号样式。
     *
     * @param offset       开始向前查找的位置
     * @param noParaIndent 为true时不收集自定义编号样式
     * @param multi        为true时只检测一段
     * @return 选区前面没有可用的编号段落时返回null
     */
    private static ArrayList collectListStyleChoices(Document2 document, long offset, boolean noParaIndent, boolean multi) {
        // Walks back from offset within the text area, one paragraph only when multi is true, and
        // fills two lists. Priority-0 lists add five-item groups to styles: level, sequence array,
        // all level styles, lastEmpty, id. Other lists add six-item groups to left: level, that
        // level's sequence, style, lastEmpty, id, then lower-level groups or null. Each id is
        // collected once per list, and the result pairs marker 1 with left and marker 2 with
        // styles.
        ArrayList result = new ArrayList<>();
        ArrayList<Object> left = new ArrayList<>();
        ArrayList<Object> styles = new ArrayList<>();
        AttributeStyleManager attri = (AttributeStyleManager) document.getAttributeStyleManager();
        long areaStart = document.getAreaStartOffset(offset);
        ElementCursor ecp = offset < 0 ? null : document.getParagraphPath(offset);
        ElementCursor last = ecp;
        boolean getOneLev = false;
        // lastEmpty stays true while every paragraph visited so far held only its mark.
        boolean lastEmpty = true;
        do {
            Paragraph para;
            long paraStart;
            if (ecp == null || (para = ecp.getElement()) == null || (paraStart = ecp.getStartOffset2()) < areaStart) {
                break;
            }
            ecp = ecp.prev();
            if (ecp != null) {
                last = ecp;
            }
            int showBNIndex = attri.getShowBNIndex(para);
            byte level = showBNIndex < 0 ? -1 : attri.getBNLevel(para);
            int[] levelSeq = attri.getParaListSequences(para, level);
            // Only paragraphs whose id has an aux entry and that report sequences take part.
            if (TableHelper.hasAuxEntry(document, showBNIndex) && levelSeq != null) {
                RangeStyle rs = (RangeStyle) AuxSheetUtil.getObject(document.getAuxSheet(), 52, showBNIndex);
                // listType and listObj hold the same getPriority value, so the last branch below
                // runs only for a negative priority while getOneLev is false; once getOneLev is
                // set, later lists with a non-zero priority add nothing.
                int listType = rs.getPriority();
                byte listObj = rs.getPriority(); // 获取编号类型：自定义，编号，项目编号
                // A tabbed list holds a single style, so its level is taken as 0.
                if (rs.isTabbed()) {
                    level = 0;
                }
                if (listObj == 0) {
                    if (!noParaIndent && isListStyleUnused(styles, 5, showBNIndex)) {
                        TextStyle[] tses = new TextStyle[rs.isTabbed() ? 1 : 9];
                        for (int i = 0; i < tses.length; i++) {
                            tses[i] = (TextStyle) AuxSheetUtil.getObject(document.getAuxSheet(), i + 53, showBNIndex);
                            tses[i] = (TextStyle) tses[i].clone();
                            NumberStyleFactory.applyFontNames(attri, tses[i]);
                        }
                        styles.add(Byte.valueOf(level));
                        styles.add(levelSeq);
                        styles.add(tses);
                        styles.add(Boolean.valueOf(lastEmpty));
                        styles.add(Integer.valueOf(showBNIndex));
                    }
                } else if (listType >= 0 || getOneLev) {
                    getOneLev = true;
                } else {
                    TextStyle ts = (TextStyle) ((TextStyle) AuxSheetUtil.getObject(document.getAuxSheet(), level + 53, showBNIndex)).clone();
                    NumberStyleFactory.applyFontNames(attri, ts);
                    // A type-23 style adds no group and sets getOneLev, which shuts out later
                    // non-zero-priority lists.
                    getOneLev = ts.getType() == 23;
                    if (!getOneLev && isListStyleUnused(left, 6, showBNIndex)) {
                        left.add(Byte.valueOf(level));
                        left.add(Integer.valueOf(levelSeq[level]));
                        left.add(ts);
                        left.add(Boolean.valueOf(lastEmpty));
                        left.add(Integer.valueOf(showBNIndex));
                        // For a paragraph above level 0, the lower levels of the same list are
                        // gathered from the paragraphs before it and the walk ends here; a level-0
                        // paragraph stores null in the sixth slot and the walk goes on.
                        if (level != 0) {
                            ArrayList<Object> child = new ArrayList<>();
                            child.add(Byte.valueOf(level));
                            child.add(Integer.valueOf(levelSeq[level]));
                            child.add(ts);
                            child.add(Boolean.valueOf(lastEmpty));
                            left.add(collectSameListStyles(document, showBNIndex, level, areaStart, paraStart - 1L, child));// 此处level为相同级别的最大级别值
                            break;
                        }
                        left.add(null);
                    }
                }
            }
            // Updated after the paragraph is handled, so the flag stored with a group reflects
            // only the paragraphs nearer the selection.
            if (lastEmpty && para.getLength(document) > 1L) {
                lastEmpty = false;
            }
        } while (!multi);
        ElementCursor.recycle(last);
        if (left.size() > 0) {
            result.add(Byte.valueOf((byte) 1));
            result.add(left);
        }
        if (styles.size() > 0) {
            result.add(Byte.valueOf((byte) 2));
            result.add(styles);
        }
        // Null when neither list received a group.
        return result.size() != 0 ? result : null;
    }

    /**
     * Returns a two-item list: the smallest left-plus-special indent over the selected paragraphs,
     * and whether their indent settings all match. The first paragraph across all areas sets the
     * start value, and later paragraphs whose attributes equal the first one's or the last
     * differing one's are skipped. Example: left 720 with special 360 gives 1080, and a later
     * paragraph with left 360 and no special lowers it to 360.
     */
    private static ArrayList getMinParaIndent(STWord word, Document2 doc, long[] val, boolean singleRS) {
        // 获取最小的段落缩进，后续使用选择内的最小段落缩进计算
        float minIndent = 0f;

        short[] attr = null;
        short[] pattr = null;
        boolean size = true; //选区多段内容是否缩进方式一样

        boolean c3 = false, c1 = false;
        float paraleft = -1, paraspecial = -1;
        boolean isFirstLine = true;

        AttributeStyleManager attrmgr = (AttributeStyleManager) doc.getAttributeStyleManager();

        for (int i = 1; i <= (int) val[0]; i++) {
            long anchor = val[(i << 1)];
            long focus = Math.min(doc.getAreaEndOffset(anchor), val[(i << 1) + 1]);
            // A caret-only area is widened to one character so its paragraph is measured.
            if (focus == anchor) {
                focus = 1 + anchor;
            }

            ElementCursor ecp = anchor < 0 ? null : doc.getParagraphPath(anchor);
            ElementCursor last = ecp;
            while (ecp != null) {
                Paragraph para = ecp.getElement();
                if (para == null || ecp.getStartOffset2() >= focus) {
                    break;
                }
                ecp = ecp.next();
                if (ecp != null) {
                    last = ecp;
                }
                float paraleft2 = attrmgr.getParaLeftIndent(para);
                boolean leftByChar = attrmgr.isParaLeftIndentByChar(para);
                float paraspecial2 = attrmgr.getParaSpecialTrueValue(para);
                boolean specialByChar = attrmgr.isParaSpecialIndentByChar(para);

                long startOffset = para.getStartOffset(doc);
                short[] tattr = para.getAttributes(doc);

                if (isFirstLine) {
                    float left = paraleft2 != 0 && leftByChar ? TextLayoutUtil.measureSectionSpan(doc, startOffset) * paraleft2 // choice: first-commit AttributeStyleManager:2803 turns a by-char left indent with measureSectionSpan
                            : paraleft2;
                    float special;
                    if (paraspecial2 > 0 && specialByChar) {
                        special = LayoutUtil.computeLineHeight(doc, startOffset) * paraspecial2; // choice: first-commit AttributeStyleManager:2809 turns a by-char special indent with computeLineHeight
                    } else {
                        special = paraspecial2;
                    }
                    // A special indent that is zero, negative or NaN counts as 0, since !(special
                    // > 0) is also true for NaN.
                    if (!(special > 0)) {
                        special = 0;
                    }
                    minIndent = left + special;

                    // The space-indent adjustment runs only with singleRS, which callers pass for
                    // a selection inside one paragraph.
                    if (singleRS) {
                        minIndent = BNUtility.getParaSpaceIndent(word, doc, para, minIndent);
                    }
                    attr = tattr;
                    c1 = leftByChar;
                    c3 = specialByChar;
                    paraleft = paraleft2;
                    paraspecial = paraspecial2;
                    isFirstLine = false;
                    continue;
                }
                // 排除相同的缩进属性
                if (!AttributeUtils.equalArrays(attr, tattr)
                        && (pattr == null || !AttributeUtils.equalArrays(pattr, tattr))) {
                    // size turns false at the first differing paragraph whose left or special
                    // value or by-char flag differs from the first paragraph's; pattr is updated
                    // only until then.
                    if (size) {
                        pattr = tattr;
                        if (paraleft2 != paraleft
                                || leftByChar != c1
                                || paraspecial2 != paraspecial
                                || specialByChar != c3) {
                            size = false;
                        }
                    }

                    // Once the minimum is 0 or less, later paragraphs are not compared and the
                    // result stays there.
                    if (minIndent > 0) {
                        if (paraleft2 != 0 && leftByChar) {
                            paraleft2 *= TextLayoutUtil.measureSectionSpan(doc, startOffset); // choice: as AttributeStyleManager:2803
                        }

                        if (paraspecial2 > 0 && specialByChar) {
                            paraspecial2 *= LayoutUtil.computeLineHeight(doc, startOffset); // choice: as AttributeStyleManager:2809
                        }

                        if (!(paraspecial2 > 0)) {
                            paraspecial2 = 0;
                        }
                        float indent = paraleft2 + paraspecial2;
                        if (singleRS) {
                            indent = BNUtility.getParaSpaceIndent(word, doc, para, indent);
                        }
                        minIndent = Math.min(
                                indent, minIndent);
                    }
                }
            }
            ElementCursor.recycle(last);

        }
        // Slot 0 holds the Float minimum, slot 1 the Boolean same-indent flag.
        ArrayList result = new ArrayList<>();
        result.add(Float.valueOf(minIndent));
        result.add(Boolean.valueOf(size)); // 属性是否一样
        return result;
    }

    /**
     * 获取段落属性的列表信息并存入样式集
     */
    public static void applyListToParagraph(final Document2 doc, final AttributeSet2 pre, StyleSet ss, boolean remove) {
        // Fills a ListParaInfo from one attribute set and always stores it in ss through
        // setEffect, list or not. The id comes from getBNIndex, and without an aux-sheet entry the
        // info reports id -1, level -1 and no list. For a list, the level styles are cloned, and
        // the type is 2 for a priority-0 nine-level list, otherwise 0 for type 23 and 1 for
        // others. remove marks ss as removed.
        AttributeStyleManager attrmgr = (AttributeStyleManager) doc.getAttributeStyleManager();
        ListParaInfo listParaInfo = new ListParaInfo();
        listParaInfo.setDirection(attrmgr.getDirection(pre));

        // 1.获取当前段落的列表信息

        int showBNIndex = attrmgr.getBNIndex(pre);
        byte level = (showBNIndex < 0) ? -1 : attrmgr.getBNLevel(pre);

        boolean status = TableHelper.hasAuxSheetEntry(doc, showBNIndex, level);
        if (status) {
            listParaInfo.setShowBNIndex(showBNIndex);
            listParaInfo.setLevel(level);
            listParaInfo.setListStatus(status);
        } else {
            listParaInfo.setShowBNIndex(-1);
            listParaInfo.setLevel((byte) -1);
            listParaInfo.setListStatus(status);
        }
        // 2.列表信息有效，则查找资源样式信息
        if (status) {
            RangeStyle rs = (RangeStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), 52, showBNIndex);
            int count = rs.isTabbed() ? 1 : 9;
            TextStyle[] ts = new TextStyle[count];
            for (int i = 0; i < count; i++) {
                ts[i] = (TextStyle) ((TextStyle) AuxSheetUtil.getObject(doc.getAuxSheet(), i + 53, showBNIndex)).clone();
                NumberStyleFactory.applyFontNames(attrmgr, ts[i]);
            }
            listParaInfo.setRangeStyle(rs);
            listParaInfo.setLevelStyles(ts);

            int listType;
            if (rs.getPriority() == 0 && count == 9) {
                listType = 2;
            } else {
                if (level < 0) {
                    level = 0;
                }
                listType = ts[level].getType() != 23 ? 1 : 0;
            }
            listParaInfo.setCurrentStyle(ts[level]);
            listParaInfo.setListType(listType);

            if (remove) {
                ss.setRemoved(true);
            }
        }
        ss.setEffect(listParaInfo); // choice: StyleSet keeps its list paragraph info in effect (its one ListParaInfo slot, read by getEffect)
    }

    /**
     * Index 0 removes the list from the selection. Indexes 1–7 build a list with flag 1 from that
     * preset, and 8–14 build one with flag 2 from preset index minus 7. Indexes 15–21 only record
     * index minus 14 as the style index, and any other index fetches the info and changes nothing.
     */
    public static void applyListType(STWord word, int index) {
        if (word == null) {
            return;
        }
        word.initActiveCompoundEdit();
        WordActionHandler manager = word.getActionManager();
        // When actionBegin fails nothing else runs, including the view-event calls and actionEnd.
        if (!manager.actionBegin(word, 1023)) {
            return;
        }
        word.stopViewEvent();
        Document2 doc = word.getDocument();
        STAttrStyleManager attrsm = doc.getAttributeStyleManager();
        if (index == 0) {
            ListHandler.removeListNode(word);
        } else {
            // The current selection info supplies the indent, level and anchor details the new
            // list is built from.
            ListParaInfo bi = (ListParaInfo) getSelectionListInfo(word);
            bi.setListMode(0); // choice: the first-commit twin ListNumbering:221 resets the fetched info with setListMode(0) at this step

            // The minimum indent is converted to an int in twentieths for buildLevels.
            int indent = MeasureUtil.toTwentiethsInt(bi.getMinIndent());
            int level = bi.getListLevel();
            // Level is -1 when the selection is not already in a list.
            if (!bi.isListStatus()) {
                level = -1;
            }
            byte oldLevel = bi.getLevel();
            oldLevel = (oldLevel == -1) ? 0 : bi.getLevel(); // 值为0或更大。
            if (index > 0 && index <= 7 || index > 7 && index <= 14) {
                int flag = 2;
                int nest;
                boolean cuttLevel;
                // For flag 1, cutLevel holds when the list level is 1, the old level is above 0
                // and the selection stops short of the paragraph end. nest is then 0, as it is
                // with no list level, and 2 otherwise. For flag 2, nest is 2 only at level 0 and
                // cutLevel is always true.
                if (index > 0 && index <= 7) {
                    // 自动编号
                    bi.setStyleIndex(index);
                    cuttLevel = level == 1 && oldLevel > 0 && !bi.isToParaEnd();
                    nest = cuttLevel || level < 0 ? 0 : 2;
                    flag = 1;
                } else {
                    // 项目符号
                    bi.setStyleIndex(index - 7);
                    nest = level == 0 ? 2 : 0;
                    cuttLevel = true;
                }

                TextStyle ts = NumberStyleFactory.getPresetStyle(attrsm, flag, bi.getStyleIndex(), false);
                ts.setNoSave(false); // 取消自定义标记 // choice: the first-commit twin ListNumbering:236-239 clears the preset mark with setNoSave(false) before applyFontNames
                TableHelper.applyFontNames(attrsm, ts);
                // The preset for the flag and style index is expanded into per-level styles using
                // the measured indent; a one-style result makes the range style tabbed below.
                TextStyle[] sets = NumberStyleFactory.buildLevels(attrsm, flag, ts, indent);
                ListHandler listHandler = (ListHandler) doc.getHandler(5);
                {
                    bi.setListFlag(flag);
                    bi.setCurrentStyle(ts);
                    bi.setCutLevel(cuttLevel);
                    bi.setNest(nest);
                    final RangeStyle rs = new RangeStyle();
                    // The undo entry for the new list data is queued before createList, and only
                    // when the document records undo.
                    if (doc.getUndoFlag()) {
                        // 添加新编号
                        doc.fireUndoableEditUpdate(new ListDataEdit(listHandler, flag));
                    }
                    // Priority 4 is non-zero, so later reads in computeListInfo and
                    // getSelectionListInfo take the kind and type from the level style.
                    rs.setPriority((byte) 4);
                    rs.setTabbed(sets.length == 1);
                    // bi now carries the flag, current style, cutLevel and nest that createList
                    // works from.
                    ListHandler.createList(word, rs, sets, false, nest, bi);
                }
            } else if (index > 14 && index <= 21) {
                bi.setStyleIndex(index - 14);
            }
        }

        // Runs after removal and after every index once actionBegin succeeded, so view events
        // restart and the action is closed even when no list was changed.
        word.startViewEvent();
        word.fireUndoableEditUpdate(CommandLabels.BULLET_NUMBER); // choice: the list undo label, as ActionManager.formatList and ListNumbering fire it before actionEnd(.., 15)
        manager.actionEnd(word, 15);
    }

    /**
     * Groups of segmentLength items are checked by their fifth item, the list id, and a trailing
     * partial group is ignored; ten items with length 5 form two groups whose ids sit at 4 and 9.
     */
    private static boolean isListStyleUnused(ArrayList<Object> stylesList, int segmentLength, int listID) {
        // 防止重复收集相同编号id的样式
        int len = stylesList.size() / segmentLength;
        for (int i = 0; i < len; i++) {
            if (((Integer) stylesList.get(i * segmentLength + 4)).intValue() == listID) {
                return false;
            }
        }
        return true;
    }

}
