package emo.wp.model;

import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.i.i.document.ZoomController;
import emo.commonkit.link.FileLink;
import emo.doors.settings.AppSettings;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.spacing.ZoomData2;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.ElementFactory;
import emo.simpletext.model.SimpleAttributeSet;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import java.util.Hashtable;

/**
 * Keeps the style table in aux sheet record 50. Slot 0 holds the array of style names, and the
 * attributes of style i sit at slot i + 2. Each name is oldId in decimal followed by the style
 * name, so oldId 3 and "Heading" give "3Heading".
 */
public class AttributeStyleManager extends STAttrStyleManager {

    /**
     * Cached char styles keyed by attribute record. Every method that changes the style table
     * calls clearCache() first, so no entry outlives the table it was built from.
     */
    private Hashtable<AttrRecord, CharStyle> styleCache;

    private AttrRecord cacheKey;

    @Override
    public int addStyle(short[] attrs, String styleName, int oldId, int id) {
        clearCache();
        Object[] obj = (Object[]) getData(doors.getAuxSheet(), 50, 0);
        // A null name writes nothing. It returns 0 when there is no table and the current name
        // count otherwise.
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
        // The stored attributes carry id under key -271. addStyle2 stores attrs exactly as given.
        short[] appAttrs = AttributeTextBuilder.withAttribute(attrs, -271, id);
        // The current style is dropped because the table is about to change under it.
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
            // The name goes into the first empty slot of the array read above. Only that slot's
            // attribute record is written, and the name array itself is not written back.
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

            // No empty slot, so the array grows by one. With 4 names the new style gets index 4
            // and its attributes go to slot 6.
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
        short[] appAttrs = AttributeTextBuilder.withAttribute(attrs, -271, id);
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
            // An id inside the table overwrites that slot whether or not it is in use. Any larger
            // id appends at obj.length instead: with 5 names and id 9 the result is 5. A negative
            // id fails on the array store.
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
        short[] eattr = doors.getSharedAttrLib().getAttributes(getElementAttrType(element), element.getAttrsID());
        short[] appAttrs = null;
        // MIN_VALUE means no style. The element then gets a bare {-9, 0, 0} record, overridden by
        // any attrs passed in.
        if (oldStyleIndex == Integer.MIN_VALUE) {
            appAttrs = new short[]{-9, 0, 0};
            if (attrs != null) {
                appAttrs = AttributeTextBuilder.overrideAttributes(attrs.getAttributes(doors), appAttrs);
            }
            return addAttrToElement(element, null, new SimpleAttributeSet(appAttrs));
        }

        short[] styleAttr = getStyle(oldStyleIndex);

        // An unknown style index leaves the element as it is and returns its current attribute ID.
        if (styleAttr == null) {
            return element.getAttrsID();
        }
        // Edits are made on a copy, so the array returned by getStyle is not written through.
        styleAttr = styleAttr.clone();
        int styleID = getStyleID(styleAttr);
        styleAttr = AttributeTextBuilder.removeMarkedRecords(styleAttr);

        // Starts at 3 and is reduced by 3 below, so the array ends up 3 shorts per kept record.
        // Four kept records give length 15 and an array of 12.
        int length = 3;
        for (int i = 0; i < eattr.length; i += 3) {
            // This condition must keep the same records as the fill loop below. If the two
            // disagree, appAttrs is sized wrong and the fill either overruns it or leaves zeroed
            // triples at the end.
            if (element.getElementType() == 1 && isNormalTextAttribute(eattr[i])
                    && (styleID != 85 || eattr[i] == -303 || eattr[i] == -301)
                    || element.getElementType() == 111 && isNormalParaAttribute(eattr[i])
                    || element.getElementType() == 1 && eattr[i] == -276 && getAttr(styleAttr, -304) != Integer.MIN_VALUE) {
                length += 3;
            }
        }

        appAttrs = new short[length - 3];
        int index = 0;
        for (int i = 0; i < eattr.length; i += 3) {
            // For text elements only text attributes are kept, and when the style ID is 85 only
            // -303 and -301. Paragraph elements keep paragraph attributes. The value written is
            // always taken from the style, not the element, and is MIN_VALUE when the style lacks
            // the key.
            if (element.getElementType() == 1 && isNormalTextAttribute(eattr[i]) && (styleID != 85 || (eattr[i] == -303 || eattr[i] == -301))
                    || element.getElementType() == 111 && isNormalParaAttribute(eattr[i])) {
                int intValue = getAttr(styleAttr, eattr[i]);
                // If the style has no value for key 145, the record is written as key 104. Its
                // value is the id of a new Float.MIN_VALUE object.
                if (eattr[i] == 145) {
                    if (intValue == Integer.MIN_VALUE) {
                        intValue = getLib().addObject(new float[]{Float.MIN_VALUE}, 536870968);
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
        appAttrs = AttributeTextBuilder.withAttribute(appAttrs, -307, oldStyleIndex);
        if (attrs != null) {
            appAttrs = AttributeTextBuilder.overrideAttributes(attrs.getAttributes(doors), appAttrs);
        }

        SimpleAttributeSet set = new SimpleAttributeSet(appAttrs);
        // Negative indexes other than MIN_VALUE are applied but not marked as in use or valid.
        if (oldStyleIndex >= 0) {
            addStyleInUse(oldStyleIndex);
            addStyleValid(oldStyleIndex);
        }
        return addAttrToElement(element, null, set);

    }

    public ZoomData2 getBulletRef(AttributeSet2 attr) {
        // A negative or missing reference yields the shared hidden zoom data after defaults are
        // initialised.
        int i = getAttribute(attr, 158);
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
        // A null value stores MIN_VALUE, which the getters treat as absent because it is negative.
        if (data == null) {
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().addObject(data, 536870971);
        }
        // 设置属性项目符号对应ID
        AttributeTextBuilder.setAttributeInt(attrs, 160, id);
    }

    /**
     * 设置指定属性集合中的项目符号名称。
     */
    public void setBulletName(SimpleAttributeSet attrs, String data) {
        int id;
        if (data == null) {
            id = Integer.MIN_VALUE;
            AttributeTextBuilder.setAttributeInt(attrs, 191, id);
        }
        id = getLib().addObject(data, 536870966);
        // 设置属性项目符号名称对应ID
        AttributeTextBuilder.setAttributeInt(attrs, 191, id);
    }

    /**
     * 根据指定段落属性，判断其样式的特殊缩进是否以字符为单位。
     *
     * @param attrs 段落属性集合。
     * @return
     */
    public boolean isIndentResetNeeded(short[] attrs) {
        if (attrs == null || attrs.length == 0) {
            return false;
        }
        int shArg = -1;
        int lshArg = Integer.MIN_VALUE;
        int hsArg = Integer.MIN_VALUE;
        int bwhsArg = Integer.MIN_VALUE;
        // Records are triples of a key and two value shorts, packed into one int. An array whose
        // length is not a multiple of 3 fails on attrs[i + 1] or attrs[i + 2].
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

        // A -325 record decides alone, by its low bit. A value of 3 gives true and 2 gives false.
        if (lshArg != Integer.MIN_VALUE) {
            if ((lshArg & 0x1) != 0) {
                return true;
            }
            return false;
        }

        // A -312 value of 1 cancels the -10 value, so the check falls through to the style.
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

        // For editor types 8, 9, 10, 11 and 14, a non-negative -10 value does not end the check
        // here.
        if (flag && shArg >= 0) {
            return false;
        }

        if (hsArg == Integer.MIN_VALUE) {
            return false;
        }
        short[] indentAttrs = getStyle(hsArg);

        // A -312 value on the paragraph overrides the style's value, except for plain text types.
        // It is applied to a clone so the stored style stays as it is.
        if (indentAttrs != null && !ContentTypeUtil.isPlainTextType(editorType) && AttributeTextBuilder.hasAttribute(attrs, -312)) {
            int is = AttributeTextBuilder.getAttributeValue(attrs, -312);
            if (is != Integer.MIN_VALUE) {
                indentAttrs = indentAttrs.clone();
                indentAttrs = AttributeTextBuilder.withAttribute(indentAttrs, -312, is);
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
        // A negative index means no aux data and returns null. Otherwise the index selects an
        // entry of aux record 30.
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
        if (data == null) {
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().addObject(data, 536870971);
        }
        // 设置属性编号对应ID
        AttributeTextBuilder.setAttributeInt(attrs, 161, id);
    }

    /**
     * 字体大小写处理。
     */
    @Override
    public void changeCase(Document2 doc, TextLeafElement element, long start, int offset, int length, int type) {
        // Hidden field text is never converted.
        if (doc.getAttributeStyleManager().isFieldHidden(element)) {
            return;
        }
        char[] chars = element.getCharsRaw();
        // Locks the element's own buffer, so in-place edits do not interleave with other code
        // locking the same array.
        synchronized (chars) {
            char[] text = null;
            // Cases 5, 6 and 8 work through the document and element rather than the raw buffer.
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
                    WpTextUtils.toHalfWidthRange(doc, element, start, offset, length);
                    break;
                case 6:
                    // 半角切换全角
                    WpTextUtils.toFullWidthRange(doc, element, start, offset, length);
                    break;
                case 7:
                    // 平假名切到片假名
                    WpTextUtils.toKatakanaRange(offset, length, chars);
                    break;
                case 8:
                    // 片假名切到平假名
                    WpTextUtils.toHiraganaRangeOf(doc, element, start, offset, length);
                    break;
                case 20:
                case 21:
                    // 首字母(大写和小写)
                    text = ElementFactory.transformChars(offset, length, type == 20, chars);
                    // equals on arrays compares references, so setChars runs whenever
                    // transformChars returns a different array.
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
                // Unknown types leave the text unchanged.
                default:
                    break;
            }
        }
    }

    @Override
    public void changeIndexStyle(int indexLevel) {
        // Word splitting is on only for row limits 1 and 15.
        int rowlimit=AppSettings.getRowLimit();
        boolean splitWord = rowlimit == 1 || rowlimit==15;
        SimpleAttributeSet tAttr = AttributeTextBuilder.applyOutlineStyle(this, new SimpleAttributeSet(), indexLevel, splitWord);
        // Style 33 gets the outline set as built. Styles 10 to 18 then follow one per level, each
        // based on and followed by style 0.
        int switchx = 33;
        setStyleById(switchx, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(10, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);
        // The left indent grows by 21 per level: style 11 gets 21, style 13 gets 63 and style 18
        // gets 168.
        setParaLeftIndent(tAttr, 21f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(11, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        setParaLeftIndent(tAttr, 42f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(12, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);

        setParaLeftIndent(tAttr, 63f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(13, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);
        setParaLeftIndent(tAttr, 84f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(14, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);
        setParaLeftIndent(tAttr, 105f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(15, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);
        setParaLeftIndent(tAttr, 126f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(16, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);
        setParaLeftIndent(tAttr, 147f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(17, tAttr.getAttributes(null));

        AttributeTextBuilder.resetStyleEntry(tAttr);
        setParaLeftIndent(tAttr, 168f);
        setBasedStyle(tAttr, 0);
        setFollowStyle(tAttr, 0);
        setStyleById(18, tAttr.getAttributes(null));
    }

    @Override
    public void changeTOCStyle(int styleLevelRange) {
        int rowlimit=AppSettings.getRowLimit();
        boolean splitWord = rowlimit == 1 || rowlimit==15;
        SimpleAttributeSet tAttr = AttributeTextBuilder.applyHeadingStyle(this, new SimpleAttributeSet(), styleLevelRange, 0, splitWord);
        // Levels 0 to 8 go to style IDs 19 to 27. The same set is passed back in for each level
        // after it is reset.
        int switchx = 19;
        setStyleById(switchx, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 1, splitWord);
        setStyleById(20, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 2, splitWord);
        setStyleById(21, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 3, splitWord);
        setStyleById(22, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 4, splitWord);
        setStyleById(23, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 5, splitWord);
        setStyleById(24, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 6, splitWord);
        setStyleById(25, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 7, splitWord);
        setStyleById(26, tAttr.getAttributes(null));
        AttributeTextBuilder.resetStyleEntry(tAttr);

        tAttr = AttributeTextBuilder.applyHeadingStyle(this, tAttr, styleLevelRange, 8, splitWord);
        setStyleById(27, tAttr.getAttributes(null));
    }

    /**
     * 设置指定属性集合中的大纲引用对象。
     */
    public void setOutlineRef(SimpleAttributeSet attrs, ZoomData2 data) {
        int id;
        if (data == null) {
            id = Integer.MIN_VALUE;
        } else {
            id = getLib().addObject(data, 536870971);
        }
        // 设置属性大纲对应ID
        AttributeTextBuilder.setAttributeInt(attrs, 162, id);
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
        attrMemory = null;
        currentStyle = null;
        defaultFontAttrs = null;
        doors = null;
        lib = null;
        off = null;
        attrMemory = null;

        // clearCache() runs while styleCache is still set, and only then is the cache dropped.
        clearCache();
        styleCache = null;
        cacheKey = null;
    }

    public ZoomData2 getTabRef(AttributeSet2 attr) {
        int i = getAttribute(attr, 162);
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
}
