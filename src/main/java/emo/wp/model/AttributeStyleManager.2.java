package emo.wp.model;

import com.android.a.a.g;
import app.ui.widget.CharFormat;
import emo.commonkit.CharCodes;
import emo.commonkit.ConstantPool;
import emo.commonkit.FillAttrKit;
import emo.commonkit.link.FileLink;
import emo.doc.text.model.DocElement;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.spacing.ZoomData2;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.ElementCursor;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.TextRangeElement;
import emo.table.model.TableRow;
import java.util.Hashtable;

public class AttributeStyleManager extends STAttrStyleManager {
    private Paragraph composeRoot;

    private Hashtable<AttrRecord, CharStyle> styleCache;

    private AttrRecord cacheKey;

    /**
     * Pooling and the style cache are only set up for special content types. Otherwise styleCache
     * stays null, which is why clearCache checks it.
     */
    private void initPool() {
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

    public int getListLevel(DocElement tre, DocElement des) {
        // The list level is read and written under attribute -507.
        return getAttribute(tre, des, -507);
    }

    public final g getCharColor(DocElement e, DocElement des, boolean select,
                                boolean useGlobal, int cfg, boolean flag) {
        short[] attrs = e.getAttributes(doors);
        short[] desAttrs = des.getAttributes(doors);

        FileLink hyperlink = getHyperLink(e);

        g color = getRevisionColor(e, attrs, desAttrs,
                hyperlink != null && hyperlink.isModified(),
                select, useGlobal, cfg, flag);

        return color;
    }

    /**
     * A matching revision overrides the stored -303 colour, but only in view modes other than 1
     * and 3. Entries are scanned in order and the first one that qualifies decides. Insert and
     * delete colours are skipped while flag is true.
     */
    public g getRevisionColor(DocElement e, short[] attrs, short[] desAttrs,
                              boolean ishyper, boolean select, boolean useGlobal,
                              int cfg, boolean flag) {
        int[] values = getRevision(e);
        if (values != null && ((WPDocument) doors).getRevisionTracker().containsRevision(values)) {
            int[] ranges = ((WPDocument) doors).getRevisionTracker().getRevisionRanges();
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
                        return ((WPDocument) doors).getRevisionTracker()
                                .getAuthorColor(ranges[1], values[i * 4]);
                    } else if (delInterval != -1 && lastType == 2
                            && isShowRevisionInsertDelete((WPDocument) doors) && !flag) {
                        return ((WPDocument) doors).getRevisionTracker()
                                .getAuthorColor(ranges[3], values[i * 4]);
                    } else if (attrInterval != -1 && lastType == 12
                            && isShowRevisionAttribute((WPDocument) doors)) {
                        int author = values[i * 4];
                        // When several revisions overlap and ranges[5] is 0, the colour follows
                        // the first entry whose type is not 12. If every entry is 12, the
                        // attribute-change author is kept. Example: entries (author 7, type 12)
                        // then (author 3, type 1) give the colour of author 3.
                        if (count > 1 && ranges[5] == 0) {
                            for (int j = 0; j < count; j++) {
                                if (values[j * 4 + 1] != lastType) {
                                    author = values[j * 4];
                                    break;
                                }
                            }
                        }
                        return ((WPDocument) doors).getRevisionTracker()
                                .getAuthorColor(ranges[5], author);
                    }
                }
            }
        }

        int key = getAttribute(attrs, desAttrs, -303, ishyper);
        // Only the exact key Integer.MIN_VALUE + 1 takes this derived path. Every other key is
        // converted directly as an ARGB int. The checks run in a fixed order: the element's
        // shading, then the destination's shading, then paragraph shading (only when selected). An
        // unselected useGlobal returns g.a before cfg is looked at.
        if (key == -2147483647) {
            if (isNeedReverseColor(getCharShading(attrs))) return g.a;
            if (isNeedReverseColor(getCharShading(desAttrs))) return g.a;
            if (select) {
                if (isNeedReverseColor(getParaShading(desAttrs))) {
                    return g.a;
                }
            } else if (useGlobal) {
                return g.a;
            }

            if (cfg == 2) {
                return g.a;
            } else if (cfg == 1) {
                return ThemeColors.mutedText;
            } else {
                int refFill = getDocFill((DocElement) doors);
                if (refFill > 0) {
                    AttributeTable at = FloatView.getAttributeTable(doors);
                    int effectIndex = FillAttrKit.getFillEffectIndex(at, 268435479, refFill);
                    if (effectIndex == -1) {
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

        return ConstantPool.colorFromArgbInt(key);
    }

    public CharFormat getBorder(DocElement e) {
        int key = getAttribute(e, 144);
        // A negative key yields a fresh empty CharFormat, never null.
        return key < 0 ? new CharFormat() : (CharFormat) getObject(536870976, key);
    }

    public void clearCache() {
        if (styleCache != null) {
            styleCache.clear();
        }
    }

    public void setElementSource(Paragraph p) {
        this.composeRoot = p;
    }

    public void setListLevel(SimpleAttributeSet attrs, int value) {
        AttributeTextBuilder.setAttributeInt(attrs, -507, value);
    }

    public void setBorder(SimpleAttributeSet attrs, CharFormat border) {
        // A null border stores Integer.MIN_VALUE. Otherwise the border's library key is stored.
        int key = (border == null) ? Integer.MIN_VALUE
                : getLib().setValue(border, 536870976);
        AttributeTextBuilder.setAttributeInt(attrs, 144, key);
    }

    public void setFillInfo(SimpleAttributeSet attrs, ZoomData2 info) {
        // A null info stores Integer.MIN_VALUE. Otherwise the info's library key is stored under
        // 158.
        int key = info == null ? Integer.MIN_VALUE
                : getLib().setValue(info, 536870971);
        AttributeTextBuilder.setAttributeInt(attrs, 158, key);
    }

    public void setTabStops(SimpleAttributeSet attrs, PageSetup setup) {
        // A null setup stores Integer.MIN_VALUE under 32654.
        int index = Integer.MIN_VALUE;
        if (setup != null) {
            int[] values = setup.getValues();
            index = getLib().growArray(values, 536870967);
        }
        AttributeUtils.setAttrValue(attrs, 32654, index);
    }

    public void setNote(SimpleAttributeSet attrs, String v) {
        if (v == null) AttributeTextBuilder.setAttributeInt(attrs, 190, Integer.MIN_VALUE);
        int keyText = getLib().setValue(v, 536870966);
        AttributeTextBuilder.setAttributeInt(attrs, 190, keyText);
    }

    /**
     * Walks the leaf cursors from the row start until one starts at or after the row end. Returns
     * false at the first element that fails.
     */
    public boolean checkLeafAttrs(TableRow atrvl, LayoutContext context) {
        long startOffset, endOffset;
        startOffset = atrvl.getStartOffset();
        endOffset = atrvl.getEndOffset();
        ElementCursor cursor = ((WPDocument) doors).getLeafPath(startOffset);
        // the last non-null cursor is the one handed back for recycling
        ElementCursor c = cursor;
        while (cursor != null && cursor.getStartOffset2() < endOffset) {
            if (!checkLeafAttrs(cursor.getElement(), context)) {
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
        ElementCursor.recycle(c);
        return true;
    }

    /**
     * Attributes are (type, high, low) triples. An explicit -327 decides by its bit 0. For editor
     * types other than 8, 9, 10, 11 and 14, any -10 entry returns false. Otherwise the answer
     * comes from the paragraph style, or false when there is no -307.
     */
    public boolean isLeftIndentByChar(short[] attrs) {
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

        if (leftChar != Integer.MIN_VALUE) {
            return (leftChar & 1) != 0;
        }

        if (leftCharUnit == 1) {
            leftAbs = Integer.MIN_VALUE;
        }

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
        if (styleAttrs != null && !ContentTypeUtil.isEditorTypeEnabled(editorType)) {
            if (AttributeTextBuilder.hasAttribute(attrs, -312)) {
                int leftCharUnit1 = AttributeTextBuilder.getAttributeIndex(attrs, -312);
                if (leftCharUnit1 != Integer.MIN_VALUE) {
                    // The setter is given a clone, so the array returned by getStyle is not passed
                    // on.
                    styleAttrs = AttributeTextBuilder.
                            setAttributeIntValue(styleAttrs.clone(), -312, leftCharUnit1);
                }
            }
        }
        return isParaLeftIndentByChar(new SimpleAttributeSet(styleAttrs));
    }

    /**
     * Removes the four-int revision entry at index cur. Example: 12 ints with cur 1 keep ints 0..3
     * and 8..11. The result is null when values is null, when cur lies past the end, or when only
     * one entry exists.
     */
    public int[] removeRevisionAt(int[] values, int cur) {
        if (values == null || values.length < (cur + 1) * 4 || values.length <= 4) {
            return null;
        }
        int[] newValues = new int[values.length - 4];
        System.arraycopy(values, 0, newValues, 0, cur * 4);
        System.arraycopy(values, (cur + 1) * 4, newValues, cur * 4, newValues.length - cur * 4);
        return newValues;
    }

    /**
     * When the system sheet has no style IDs, {0, 10} is stored and used. The result is null when
     * the aux sheet holds no name array. Null names are dropped before sorting.
     */
    public String[] getStyleNames(boolean containFirst) {
        rongcuo();
        int[] styleIDs = (int[]) getData(doors.getSysSheet(), 19, 4);
        if (styleIDs == null) {
            styleIDs = new int[]{0, 10};
            dispatchEvent(doors, doors.getSysSheet(), 19, 4, styleIDs);
        }
        DoorsRecord aux = doors.getAuxSheet();
        if ((String[]) getData(aux, 50, 0) == null) return null;

        String[] styles = new String[styleIDs.length];
        int nullStyleIDs = 0;

        for (int i = 0; i < styleIDs.length; i++) {
            styles[i] = getStyleName(styleIDs[i]);
            if (styles[i] == null) nullStyleIDs++;
        }

        if (nullStyleIDs > 0) {
            String[] refreshStyles = new String[styles.length - nullStyleIDs];
            for (int i = 0, j = 0; i < styles.length; i++) {
                if (styles[i] != null) refreshStyles[j++] = styles[i];
            }

            CharCodes.sortNames(refreshStyles);
            return mergeStyleNames(refreshStyles, containFirst);
        } else {
            CharCodes.sortNames(styles);
            return mergeStyleNames(styles, containFirst);
        }
    }

    @Override
    public short[] addAttrToShortArrayForStyle(short[] orgs, DocElement e) {
        // A null list is treated as empty. An element value of Integer.MIN_VALUE removes that type
        // instead of setting it.
        if (orgs == null) orgs = new short[0];
        short[] attrs = e.getAttributes(doors);

        short[] newAtt = AttributeTextBuilder.copyAttrList(orgs);
        for (int i = 0; i < attrs.length; i += 3) {
            short type = attrs[i];
            int value = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            if (value == Integer.MIN_VALUE) {
                newAtt = AttributeTextBuilder.removeAttrFrom(newAtt, type);
                continue;
            }
            newAtt = setAttributeValue(newAtt, null, type, value);
        }

        return newAtt;
    }

    @Override
    public short[] addAttributes(Paragraph e, Paragraph desE, short[] attrs) {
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

            // An incoming Integer.MAX_VALUE is turned into Integer.MIN_VALUE here. Both values
            // therefore reach every branch below as the same value.
            if (v == Integer.MAX_VALUE) {
                value = Integer.MIN_VALUE;
            }

            // -9 rebuilds the attribute list from a kept subset and ends the merge
            if (type == -9) {
                short[] result;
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
                    int rv0 = PackedTable.lookup(e.getOtherAttr(), 32728);
                    // The listed types are always kept. -276 is reset to the default of -304. -307
                    // survives only when other-attribute 32728 is non-negative and the index
                    // equals getStyleIndexByID(85).
                    boolean keepNormalStyle = rv0 >= 0;
                    for (int i = 0; i < newAtt.length; i += 3) {

                        type = newAtt[i];
                        value = PackedTable.pack(newAtt[i + 1], newAtt[i + 2]);

                        if (type != -274 && type != -275 && type != 127 && type != -277 && type != -265
                                && type != 16040 && type != 16370 && type != 16369 && type != 109
                                && type != -278 && type != -282 && type != 152 && type != -6 && type != -11
                                && type != -141) {
                            if (type == -276) {
                                value = AttributeUtils.getDefaultValue(-304, -1, doors);
                            } else if (type != -307 || !keepNormalStyle
                                    || value != getStyleIndexByID(85)) {
                                continue;
                            }
                        }
                        result = AttributeUtils.setAttr(result, type, value);
                    }
                }
                newAtt = result;

                // The list sequence and 32735 are stripped, and 16428 too when present. An empty
                // result is stored as null rather than as an empty array.
                attrs = AttributeUtils.removeAttr(removeListSequenceOtherAttribute(e.getOtherAttr()), 32735);
                if (attrs == null || attrs.length == 0
                        || !AttributeUtils.hasAttrSafe(attrs, 16428)) {

                } else {
                    attrs = AttributeUtils.removeAttr(attrs, 16428);
                }

                if (attrs == null || attrs.length == 0) {
                    e.setOtherAttr(null);
                } else {
                    e.setOtherAttr(attrs);
                }
                break;
            }

            // -313 keeps only the paragraph style and the -48 / -311 entries and ends the merge
            if (type == -313) {
                // The style index goes into the low short and the high short stays 0. With no -307
                // present, style 0 is used.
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
                e.setOtherAttr(AttributeUtils.removeAttr(removeListSequenceOtherAttribute(e.getOtherAttr()), 32735));
                newAtt = result;
                break;
            }

            // The existing 145 record and the incoming one are merged and stored as a new table
            // entry. A null merge stores Integer.MIN_VALUE.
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
                // For a united char the value is mirrored into a paired type: 106 to 110, 107 to
                // 111, -304/-302 to -276 (non-empty values only), and -290 to -275.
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
                // A negative value is replaced by the key of an empty short array, so types 47 to
                // 50 never store a negative key.
                if (value < 0) {
                    value = getLib().setShortsAt(new short[0], 268435478);
                }
                newAtt = updateAttribute(newAtt, tempDes, type, value);
                continue;
            } else if (type == -328) {
                // When the paragraph style index lies in 1..9, it replaces the incoming value.
                // Example: -307 holding 3 stores 3 under -328.
                int v1 = PackedTable.lookup(newAtt, -307);
                if (v1 >= 1 && v1 <= 9) {
                    value = v1;
                }
            }
            newAtt = updateAttribute(newAtt, tempDes, type, value);


        }


        return newAtt;
    }

    /**
     * Any cached style state is dropped first. Names are stored with the type prefixed, so type 1
     * and "Heading" give "1Heading". A style's attributes sit at its index + 2 in row 50, so the
     * first style is at 2. Returns the new style's index.
     */
    @Override
    public int addStyle(short[] orgsAttributes, String name, int type) {
        clearCache();
        currentStyleIndex = -1;
        currentStyle = null;

        Object[] nameArray = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        if (nameArray == null) {
            String[] styleName = new String[1];
            styleName[0] = Integer.toString(type).concat(name);

            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, 0, styleName);
            FloatView.setAuxValue(doors, doors.getAuxSheet(), 50, 2, orgsAttributes);

            addStyleValid(0);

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

            // A style named by -12 is marked valid along with the new one.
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

}
