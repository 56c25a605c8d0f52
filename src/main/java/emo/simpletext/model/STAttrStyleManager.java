/*
 * Reads and writes formatting attributes stored as short[] triples (key, high half, low half)
 * sorted by key, where PackedTable.pack joins each half pair into one int. A lookup tries the
 * array itself, then the style its -307 entry names through getStyle, then
 * AttributeUtils.getDefaultValueForSheet, and the getters turn the int into sizes, colours,
 * record-cache objects or single flag bits. Setters fill a SimpleAttributeSet or return a new
 * array, and addAttrToElement merges edits into a paragraph's pooled array while memoising
 * old-to-new ids. The fill*ForView methods copy resolved values into layout objects, with a
 * TextModel choosing stored value or default per field.
 */
package emo.simpletext.model;

import com.android.a.a.g;
import emo.commonkit.ConstantPool;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.ebeans.ThemeColors;
import emo.format.tables.AttrTables;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.layout.ElementDecoration;
import emo.style2.ColorScheme;

import java.util.ArrayList;
import java.util.Hashtable;
import emo.commonkit.MeasureUtil;
import emo.wp.model.AttrUtil;
import emo.simpletext.layout.LayoutContext;
import emo.simpletext.layout.ParagraphAttributes;
import emo.style.BorderStyle;
import emo.wp.model.WpTextUtils;
import emo.simpletext.layout.CharAttributes;
import emo.commonkit.font.FontFileParseKit;
import app.doors.DefaultAttrs;
import emo.style2.ShapeStyle; // choice: the click action info is the ShapeStyle that setClickActionInfo takes and the callers read
import emo.commonkit.font.FontConstants;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.link.FileLink;
import emo.style2.ShapeStyle;
import emo.simpletext.table.zoom.ZoomData2;
import emo.simpletext.edit.TextRun;
import emo.commonkit.ColorUtil;
import emo.commonkit.FillAttrKit;
import app.doors.AttributeTable2; // choice: the variable under key 192 is the AttributeTable2 that setVaribale stores (type 536870985)
import emo.g.style.CharAttrs;
import emo.g.style.ParagraphAttrs;
import emo.simpletext.layout.CharStyle2;
import emo.simpletext.layout.DualColorAttr;
import emo.simpletext.layout.FrameAttr;
import emo.simpletext.layout.ParaStyle;
import emo.simpletext.layout.SpacingAttr;
import emo.simpletext.layout.TextEffectFill;
import emo.simpletext.layout.TextColorAttr;
import emo.simpletext.layout.TextStyle;
import emo.simpletext.layout.TextStyleSet;
import emo.doors.settings.AppSettings;
import emo.editor.control.EditableObject;
import emo.commonkit.link.FileLink; // choice: the hyperlink info is the FileLink that getHyperLink returns and the callers pass
import app.doors.AttributeTable2;

/**
 * Ordinary reads change instance state (the off cursors, the default style caches, attrMemory),
 * and some overloads swap editorType for the length of a call. Style data lives in aux sheet row
 * 50: column 0 holds the name table, column 1 the in-use list, and column n + 2 the attributes of
 * style n. The valid-style list is in sys sheet row 19 column 4.
 */
public class STAttrStyleManager {

    /**
     * Grows off to twice t when style depth t has no cursor yet, copying the existing cursors so
     * the new slots start at 0. It returns t unchanged so the call can sit inside the argument of
     * the recursive getAttrFaster call. Example: with off of length 3 and t = 3, off becomes a
     * length-6 array and 3 is returned.
     */
    private int checkForExpansion(int t) {
        if(t >= off.length) {
            int[] n = new int[2 * t];
            System.arraycopy(off, 0, n, 0, off.length);
            off = n;
        }
        return t;
    }

    /**
     * Finds attrType by a forward linear scan that starts at off[t], the saved position for style
     * depth t (0 is the array itself, 1 its based style, and so on). On a hit the cursor moves
     * past that triple, so callers must zero off and then ask for keys in ascending order, as
     * fillParaAttrForView does; a key that sorts before the cursor is not seen at that depth.
     * Returns the packed value, or Integer.MIN_VALUE when neither the array nor any based style
     * holds the key.
     */
    private int getAttrFaster(short[] at, int attrType, int t) {
        if(at == null)
            return Integer.MIN_VALUE;
        if(at.length == 0)
            return Integer.MIN_VALUE;

        // 这个循环可以加快设置for循环的性能
        for (int i = off[t]; i < at.length; i+=3) {
            if(at[i] == attrType) {
                // Advancing the cursor past the hit is what makes a sequence of ascending lookups
                // on one array cost a single pass in total.
                off[t] = i + 3;
                return PackedTable.pack(at[i+1], at[i+2]);
            }
        }

        // Not at this depth: follow the -307 entry to the based style and continue one depth
        // deeper, where that style keeps its own cursor.
        int attrValue = PackedTable.lookup(at, -307);
        if (attrValue == Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        // checkForExpansion makes sure off has a slot for depth t + 1 before the recursive call
        // reads off[t + 1].
        return getAttrFaster(getStyle(attrValue), attrType, checkForExpansion(t + 1));
    }

    /**
     * Depth-0 entry point used by the paragraph fill methods; anything the style chain lacks falls
     * back to the sheet default for the current editorType.
     */
    private int getAttributeFaster(short[] attr, int attrId) {
        int value = getAttrFaster(attr, attrId, 0);
        if(value == Integer.MIN_VALUE)
            value = AttributeUtils.getDefaultValueForSheet(attrId, editorType, doors);
        return value;
    }

    /**
     * Width of one character cell from style 0: font size times zoom plus twice the character
     * spacing. For the condensed type (2, a negative spacing) it subtracts twice the spacing but
     * keeps at least 90% of the scaled size; example: size 10.5, zoom 1, spacing 0.5 gives
     * max(9.5, 9.45) = 9.5. getLineCharSpan and getGridHorizontalSpace use it when no span is
     * stored.
     */
    private float getDefaultLineCharSpan() {
        short[] current = getStyle(0);
        SimpleAttributeSet styleAttr = new SimpleAttributeSet(current);
        int spanType = getCharSpaceType(styleAttr);
        if(spanType == 2)
            return Math.max(getFontSize(styleAttr) * getCharZoom(styleAttr) - getCharSpace(styleAttr) * 2F, getFontSize(styleAttr)  * getCharZoom(styleAttr) * 0.9F);
        return getFontSize(styleAttr) * getCharZoom(styleAttr) + getCharSpace(styleAttr) * 2F;
    }

    /**
     * Replaces color with an entry from the paragraph's colour scheme when colorIndex is 0 to 7
     * and the editor type supports schemes; otherwise color comes back unchanged. rootAttr must be
     * a Paragraph, because its start offset locates the range element whose -7 value picks the
     * scheme in sys sheet entry table 36. A missing range element or scheme also leaves color
     * unchanged.
     */
    private g getColorFromScheme(g color, int colorIndex, AttributeSet2 rootAttr) {
        int scheme;
        if(colorIndex >= 0 && colorIndex <= 7 && ContentTypeUtil.isEditorTypeSupported(getEditorType())) {
            ComposeElement lisElem = (ComposeElement) ElementFactory.getRangeElement(doors, ((Paragraph) rootAttr).getStartOffset(doors)); // choice: the host is the range element holding the paragraph
            if(lisElem == null)
                return color;
            scheme = getFontColorScheme(lisElem.getAttributes());
            ColorScheme colorScheme = (ColorScheme) doors.getSysSheet().getSheetEntry(36, scheme);
            if(colorScheme != null)
                color = colorScheme.getColor(colorIndex);
        }
        return color;
    }
    /**
     * Removes the first triple whose key lies in 16372..16380, the nine per-level keys
     * getParaListSequence reads as 16372 + level. Null, empty or unmatched input is returned as
     * is; otherwise the result is a new array three shorts shorter, so the caller's array is not
     * changed. Only one triple is removed per call.
     */
    protected static short[] removeListSequenceOtherAttribute(short[] other) {
        if(other == null || other.length == 0)
            return other;
        for (int j = 0; j < other.length; j += 3) {
            if(other[j] >= 16372 && other[j] <= 16380) {
                short[] newOther = new short[other.length - 3];
                System.arraycopy(other, 0, newOther, 0, j);
                System.arraycopy(other, j + 3, newOther, j, other.length - 3 - j);
                return newOther;
            }
        }
        return other;
    }

    /**
     * Returns elemAttr with attrId set to attrValue while keeping the array minimal: a value equal
     * to the inherited one is removed or not added, and Integer.MIN_VALUE means unset. The
     * inherited value comes from the element's own based style, else from paraAttr's based style,
     * else from the sheet default; isFc turns that comparison off. When the key exists and is
     * kept, the value is written into elemAttr itself, so callers that must not change a stored
     * array pass a copy. Keys stay sorted because new triples go in before the first larger key.
     */
    private short[] setElementAttribute(short[] elemAttr, short[] paraAttr, int attrId, int attrValue) {
        if(elemAttr == null)
            elemAttr = new short[0];
        // value is only used as scratch for the bit merge below; the method's result is always an
        // array.
        int value = Integer.MIN_VALUE;
        int paraAttrValue = Integer.MIN_VALUE;
        if (elemAttr.length != 0) {
            int nameId = PackedTable.lookup(elemAttr, -307);
            if(nameId != Integer.MIN_VALUE) {
                short[] lefasf = getStyle(nameId);
                // Indents are compared in stored form: the getter returns hundredths divided by
                // 100, so multiply by 100 and shift left one bit. Example: an indent of 1.5
                // becomes 150 << 1 = 300. Bit 0 (the by-character flag) is 0 here, so a
                // by-character stored value such as 301 never equals it.
                if(attrId == -325) {
                    float afaf = getParaSpecialIndentValue(new SimpleAttributeSet(lefasf));
                    paraAttrValue = ((int)(afaf * 100F) << 1);
                } else if(attrId == -327){
                    float a = getParaLeftIndent(new SimpleAttributeSet(lefasf));
                    paraAttrValue = ((int)(a * 100F) << 1);
                } else
                    paraAttrValue = getAttr(lefasf, attrId);
            }
        }

        // Second source, used when the element's own based style gave nothing: the based style
        // named in paraAttr.
        if(paraAttrValue == Integer.MIN_VALUE && paraAttr != null && paraAttr.length != 0) {
            int nameId = PackedTable.lookup(paraAttr, -307);
            if(nameId != Integer.MIN_VALUE) {
                short[] lefasf = getStyle(nameId);
                if(attrId == -325) {
                    float afaf = getParaSpecialIndentValue(new SimpleAttributeSet(lefasf));
                    paraAttrValue = ((int)(afaf * 100F) << 1);
                } else if(attrId == -327){
                    float a = getParaLeftIndent(new SimpleAttributeSet(lefasf));
                    paraAttrValue = ((int)(a * 100F) << 1);
                } else
                    paraAttrValue = getAttr(lefasf, attrId);
            }
        }
        // Last source is the sheet default, so a value equal to the default is dropped from an
        // array that has no style.
        if(paraAttrValue == Integer.MIN_VALUE)
            paraAttrValue = AttributeUtils.getDefaultValueForSheet(attrId, editorType, doors);
        // With isFc every set value is stored explicitly, since only an unset request could equal
        // Integer.MIN_VALUE and unset requests return before that comparison.
        if (isFc) {
            paraAttrValue = Integer.MIN_VALUE;
        }
        // Linear walk over the sorted triples; the first key equal to or larger than attrId
        // decides whether to replace, remove or insert.
        for (int i = 0; i < elemAttr.length; i += 3) {
            if(elemAttr[i] == attrId) {
                if(attrValue != Integer.MIN_VALUE) {
                    // These keys pack several flags with companion bits, so the stored value and
                    // the new value are combined by AttributeUtils.setBitRange over the key's type
                    // size before the comparison with the inherited value.
                    if(attrId == 16043
                            || attrId == 16040
                            || attrId == -320
                            || attrId == -396
                            || attrId == -319
                            || attrId == -318
                            || attrId == -365
                            || attrId == -361
                            || attrId == -359
                            || attrId == -296) {
                        value = PackedTable.pack(elemAttr[i + 1], elemAttr[i + 2]);
                        // 强制设置填充样式所需要保留bit位的值
                        value = AttributeUtils.setBitRange(value, attrValue, AttributeUtils.getTypeSize(attrId));
                        attrValue = value;
                    }
                    // Replace in place when the value differs from the inherited one; the based
                    // style (-307) and, outside simple editors, the list level (-54) are always
                    // written even when equal.
                    if(paraAttrValue != attrValue || attrId == -307 || (attrId == -54 && !ContentTypeUtil.isSimpleEditor(editorType))){
                        int j = i + 1;
                        AttributeUtils.setShortAt(elemAttr, j, attrValue);
                        return elemAttr;
                    }
                }
                // Reached for an unset request or a value equal to the inherited one, and the
                // triple is removed; a left indent (-327) equal to the inherited value instead
                // keeps the array as it is.
                if(paraAttrValue == attrValue && attrId == -327)
                    return elemAttr;
                // Removal builds a new array, so unlike replacement it never writes into the
                // caller's array.
                short newElemAttr[] = new short[elemAttr.length - 3];
                System.arraycopy(elemAttr, 0, newElemAttr, 0, i);
                System.arraycopy(elemAttr, i + 3, newElemAttr, i, elemAttr.length - 3 - i);
                return newElemAttr;
            }
            // Passed the insertion point without finding attrId: an unset request needs no change,
            // and a value equal to the inherited one is not stored unless the key is -325, -327 or
            // -54. Otherwise the new triple is inserted at i so keys stay sorted.
            if(elemAttr[i] > attrId) {
                if(attrValue == Integer.MIN_VALUE)
                    return elemAttr;
                if(paraAttrValue == attrValue && attrId != -325 && attrId != -327 && attrId != -54){
                    return elemAttr;
                } else{
                    short temp[] = new short[elemAttr.length + 3];
                    System.arraycopy(elemAttr, 0, temp, 0, i);
                    temp[i] = (short)attrId;
                    AttributeUtils.setShortAt(temp, i + 1, attrValue);
                    System.arraycopy(elemAttr, i, temp, i + 3, elemAttr.length - i);
                    return temp;
                }
            }
        }

        // attrId sorts after every stored key. An unset request adds nothing; a value equal to the
        // inherited one adds nothing except for -54; anything else is appended as the last triple.
        if(attrValue == Integer.MIN_VALUE && (attrValue != -2147483647 || attrId != -303
                                                                                                && attrId != -299
                                                                                                && attrId != -287)){
            return elemAttr;
        }else {
            if(paraAttrValue == attrValue && attrId != -54){
                return elemAttr;
            }else{
                short temp[] = new short[elemAttr.length + 3];
                System.arraycopy(elemAttr, 0, temp, 0, elemAttr.length);
                temp[elemAttr.length] = (short)attrId;
                AttributeUtils.setShortAt(temp, elemAttr.length + 1, attrValue);
                return temp;
            }
        }
    }

    /**
     * Applies attr to node and returns the new pooled attrs id. The attributes are split into main
     * triples and special-character triples (divideAttrs); main ones go through addAttributes and
     * the pool, special ones into node's other-attribute array. attrMemory maps the node's old id
     * to the id produced earlier and is keyed only on that old id, so it is valid only while one
     * attribute set is applied to many nodes; resetAttrMemory must run before another set, and a
     * -9 entry triggers it here.
     */
    public int addAttrToElement(Paragraph node, Paragraph root, AttributeSet2 attr){
        if(attr == null)
            return node.getAttrsID();
        short[][] attrs = divideAttrs(attr.getAttributes(doors));
        short[] elemAttr = attrs[0];
        short[] defaultOtherAttr = attrs[1];
        if(AttributeUtils.containsAttrSafe(elemAttr, -9)) {
            resetAttrMemory();
        }
        if(defaultOtherAttr == null) {
            // The memo is consulted only without special triples, because those change the
            // other-attribute array, which the memo does not record.
            for (int i = 0; i < memorySize; i++) {
                if(attrMemory[i][0] == -1)
                    break;
                if(attrMemory[i][0] == node.getAttrsID())
                    return attrMemory[i][1];
            }
        }
        int newID = addAttribute(node, root, elemAttr);
        if(defaultOtherAttr == null || defaultOtherAttr.length == 0)
            return newID;
        // Copied because setElementAttribute may write into the array it is given, and the node's
        // stored array must not change before setOtherAttr.
        short otherAttr[] = node.getOtherAttr();
        if(otherAttr == null)
            otherAttr = new short[0];
        else{
            short newAttr[] = new short[otherAttr.length];
            System.arraycopy(otherAttr, 0, newAttr, 0, otherAttr.length);
            otherAttr = newAttr;
        }
        // Applied from the last triple backward with no paragraph style, so inheritance comes only
        // from the other array's own -307 entry or the sheet default.
        for (int i = defaultOtherAttr.length - 3; i >= 0; i -= 3)
            otherAttr = setElementAttribute(otherAttr, null, defaultOtherAttr[i], AttributeUtils.packToInt(defaultOtherAttr[i + 1], defaultOtherAttr[i + 2]));

        // An empty result is stored as null rather than as a zero-length array.
        if(otherAttr == null || otherAttr.length == 0)
            node.setOtherAttr(null);
        else
            node.setOtherAttr(otherAttr);
        return newID;
    }

    /**
     * Colour for drawing a run, where -2147483647 (Integer.MIN_VALUE + 1, the value setFontColor
     * writes for null) means automatic. Automatic colour becomes g.a when character shading,
     * element shading or, for text elements, paragraph shading needs reversed colour, when a
     * non-text element is a hyperlink, or when type is 2; otherwise it is ThemeColors.mutedText.
     * Any other value is an ARGB colour resolved through the character attributes and then
     * elemAttrs' style.
     */
    private g getFontColorForView(short[] charAttrs, short[] elemAttrs, boolean group, boolean isTextElem, boolean isHyperLink, int type) {
        int start;
        if((start = getAttribute(charAttrs, elemAttrs, -303)) == -2147483647){
            if(isNeedReverseColor(getCharShading(charAttrs)))
                return g.a;
            if(isNeedReverseColor(getCharShading(elemAttrs)))
                return g.a;
            if(isTextElem) {
                if(isNeedReverseColor(getParaShading(elemAttrs)))
                    return g.a;
            } else if(isHyperLink)
                return g.a;
            if(type == 2)
                return g.a;
            if(type == 1)
                return ThemeColors.mutedText;
            else
                return ThemeColors.mutedText;
        }
        return ConstantPool.colorFromArgbInt(start);
    }

    /**
     * Adds style index i to the valid-style list in sys sheet row 19 column 4, skipping editor
     * type 12 and indexes already present. The write goes through setWPSheetData, so it is dropped
     * for sheet types other than 1, 2 and 3.
     */
    private void addValid(int i) {
        if(editorType == 12)
            return;
        int[] result = null;
        // 将textid写入系统表
        Object data = getData(doors.getSysSheet(), 19, 4);
        if(data != null) {
            boolean flag = false;
            int o[] = (int[])data;
            for (int j = 0; j < o.length; j++) {
                if(i == o[j]) {
                    flag = true;
                    break;
                }
            }

            if(flag)
                return;
            // addOne returns a new array, so the stored list is replaced as a whole rather than
            // changed in place.
            result = addOne((int[])data, i);
        } else
            result = new int[] {
                i
            };
        setWPSheetData(doors , doors.getSysSheet(), 19, 4 , result);
    }
    /**
     * Returns a new array with i appended; the input is never modified. Null input gives a
     * one-element array.
     */
    private int[] addOne(int[] fc, int i) {
        if(fc == null)
            return new int[]{
                i
            };
        int tmp[] = new int[fc.length + 1];
        System.arraycopy(fc, 0, tmp, 0, fc.length);
        tmp[fc.length] = i;
        return tmp;
    }

    /**
     * Records ch under fontName in a table of font name to char[], appending only if the character
     * is not already there. Each add scans and copies the array, so collecting n distinct
     * characters for one font costs O(n squared) work.
     */
    private Hashtable addFontChar(String fontName, char ch, Hashtable fontChars) {
        Object old = fontChars.get(fontName);
        if(old != null) {
            char[] chars = (char[]) fontChars.get(fontName);
            for (int i = 0; i < chars.length; i++) {
                if(ch == chars[i])
                    return fontChars;
            }
            char[] newChars = new char[chars.length + 1];
            System.arraycopy(chars, 0, newChars, 0, chars.length);
            newChars[chars.length] = ch;
            fontChars.put(fontName, newChars);
            return fontChars;
        }
        fontChars.put(fontName, new char[]{
            ch
        });
        return fontChars;
    }

    /**
     * Merges elemAttr into paraAttr's current attributes, pools the result under the element's
     * table type and memoises old id to new id. When all MEMORYCAP slots are used the memo
     * restarts at slot 0 with size 1, so the earlier entries are no longer searched.
     */
    private int addAttribute(Paragraph paraAttr, Paragraph root, short[] elemAttr) {
        elemAttr = addAttributes(paraAttr, root, elemAttr);
        int newId = addAttrToPool(elemAttr, getElementAttrType(paraAttr));
        if(memorySize < MEMORYCAP) {
            attrMemory[memorySize][0] = paraAttr.getAttrsID();
            attrMemory[memorySize][1] = newId;
            memorySize++;
        } else {
            attrMemory[0][0] = paraAttr.getAttrsID();
            attrMemory[0][1] = newId;
            memorySize = 1;
        }
        return newId;
    }

    /**
     * Maps element types 1, 111 and 0 to their own pool table codes and every other type to a
     * shared one; addAttributes and AttrRecord use the same codes.
     */
    public static int getElementAttrType(Paragraph elem) {
        short elementType = elem.getElementType();
        if(elementType == 1)
            return 268435470;
        if(elementType == 111)
            return 268435469;
        if(elementType == 0)
            return 268435467;
        return 268435468;
    }

    /**
     * Stores attr in the record cache under table type and returns its index, which becomes an
     * element's attrs id.
     */
    public int addAttrToPool(short[] attr, int type) {
        return getLib().setShortsAt(attr ,type);
    }

    public short[] addAttrToShortArrayForStyle(short[] styleAttr,AttributeSet2 attr)
    {
        return styleAttr;
    }

    /**
     * Returns a copy of oldAttr with each triple of attr set in turn through
     * AttributeUtils.setAttr. For the listed flag keys the new value is merged into the stored one
     * with setBitRange, using Integer.MIN_VALUE as the old value when the key is absent. oldAttr
     * itself is not modified, and null is treated as empty.
     */
    public short[] addAttrToShortArray(short oldAttr[], AttributeSet2 attr)
    {
        if(oldAttr == null)
            oldAttr = new short[0];
        short newAttr[] = attr.getAttributes(doors);
        short elemAttr[] = AttributeUtils.copyAttributes(oldAttr);
        for(int i = 0; i < newAttr.length; i += 3)
        {
        	short s1 = newAttr[i];
        	short most = newAttr[i+1];
        	short lest = newAttr[i+2];
        	int value = PackedTable.pack(most, lest);
            int oldvalue = PackedTable.lookup(elemAttr, s1);
            if(s1 == 16043
                    || s1 == 16040
                    || s1 == -320
                    || s1 == -396
                    || s1 == -319
                    || s1 == -318
                    || s1 == -365
                    || s1 == -361
                    || s1 == -359
                    || s1 == -296
            ){
                value = AttributeUtils.setBitRange(oldvalue, PackedTable.pack(newAttr[i+1], newAttr[i+2]), AttributeUtils.getTypeSize(s1));
            } 
            elemAttr = AttributeUtils.setAttr(elemAttr, s1, value);
        }
        return elemAttr;
    }

    /**
     * Same as addAttrToShortArray except that a new value of Integer.MIN_VALUE skips the bit merge
     * and is passed to setAttr as given.
     */
    public short[] addAttrToShortArray2(short oldAttr[], AttributeSet2 attr) {
    	if(oldAttr == null)
    		oldAttr = new short[0];
    	short newAttr[] = attr.getAttributes(doors);
    	short elemAttr[] = AttributeUtils.copyAttributes(oldAttr);
    	for(int i = 0; i < newAttr.length; i += 3) {
    		short s1 = newAttr[i];
    		short most = newAttr[i+1];
    		short lest = newAttr[i+2];
    		int value = PackedTable.pack(most, lest);
    		int oldvalue;
    		if(value != Integer.MIN_VALUE) {
    			oldvalue = PackedTable.lookup(elemAttr, s1);
    			if(s1 == 16043
    					|| s1 == 16040
    					|| s1 == -320
    					|| s1 == -396
    					|| s1 == -319
    					|| s1 == -318
    					|| s1 == -365
    					|| s1 == -361
    					|| s1 == -359
    					|| s1 == -296
    					){
    				value = AttributeUtils.setBitRange(oldvalue, PackedTable.pack(newAttr[i+1], newAttr[i+2]), AttributeUtils.getTypeSize(s1));
    			} 
    		}
    		elemAttr = AttributeUtils.setAttr(elemAttr, s1, value);
    	}
    	return elemAttr;
    }

    /*
     * Attributes are stored as (key, high, low) triples sorted by key. Returns the
     * offset of the matching triple, or a negative value when the key is absent.
     */
    protected static int binarySearch(short a[], int value, int len) {
        int low;
        int high;
        label0: {
            // len is the array length in shorts, while low and high count triples; a match returns
            // j * 3, the short offset of the key. Arrays of at most one triple are handled after
            // label0. Example: keys -329, -307, 145 and value -307 give j = 1 and a result of 3.
            if(a != null && a.length != 0) {
                low = 0;
                if(len <= 3)
                    break label0;
                // Quick exit when value lies below the first key or above the last one.
                if(value < a[0] || a[len - 3] < value)
                    return -1;
                high = len / 3 - 1;
            } else
                return -1;
            do {
                // Parsed as (low + high) >> 1, because + binds tighter than >>.
                int j = low + high >> 1;
                int midVal = a[j * 3];
                if(midVal < value)
                    low = j + 1;
                else if(midVal > value)
                    high = j - 1;
                else
                    return j * 3;
            } while(low <= high);
            // Negative insertion point; the callers in this class only test for a result of at
            // least 0.
            return -(low + 1);
        }
        if(a[0] == value)
            return 0;
        // Single triple: 0 on a match, otherwise -1 or -2; only the sign matters to callers.
        return a[0] > value || a[0] == 0 ? -1 : -2;
    }

    /**
     * Linear membership test against AttrTables.symbolCodes.
     */
    protected static boolean isNormalParaAttribute(int i) {
    	int j;
        for(j = 0; j < AttrTables.symbolCodes.length; j++) {
            if(i == AttrTables.symbolCodes[j])
                return true;
        }
        return false;
    }

    /**
     * Linear membership test against AttrTables.numberFormatCodes.
     */
    protected static boolean isNormalTextAttribute(int i) {
        int j;
        for(j = 0; j < AttrTables.numberFormatCodes.length; j++) {
            if(i == AttrTables.numberFormatCodes[j])
                return true;
        }
        return false;
    }
    /**
     * Copies document settings from sys into doc: row 1 column 0 and every column of rows 20 and
     * 19, each write going through CodeClassifier.setRangeValue with doors.
     */
    public static void moveDocAttrs(DoorsRecord   sys, DoorsRecord   doc , Document2 doors) {
        CodeClassifier.setRangeValue(doors , doc, 1, 0,
                CodeClassifier.getValue(sys, 1, 0));
        int count = sys.rowLength(20);
        for (int i = 0; i < count; i++) {
            CodeClassifier.setRangeValue(doors ,doc, 20, i,
                    CodeClassifier.getValue(sys, 20, i));
        }
        count = sys.rowLength(19);
        for (int i = 0; i < count; i++) {
            CodeClassifier.setRangeValue(doors, doc, 19, i,
                    CodeClassifier.getValue(sys, 19, i));
        }
    }

    /**
     * Writes only to sheets of type 1, 2 or 3; for any other sheet type the data is not stored,
     * and the callers here do not check for that.
     */
    public static void setWPSheetData(Document2 doors ,DoorsRecord sheet, int row, int column, Object data) {
        if (sheet.getSheetType() == 1
                || sheet.getSheetType() == 2
                || sheet.getSheetType() == 3) {
            CodeClassifier.setRangeValue(doors, sheet, row, column, data);
        }
    }

    /**
     * Index and attributes of the style last loaded by getStyle(String); that method reloads
     * currentStyle whenever the requested index differs from currentStyleIndex.
     */
    protected int currentStyleIndex;
    protected short currentStyle[];
    /**
     * Scan cursors for getAttrFaster, one per style depth; fillParaAttrForView zeroes them and
     * checkForExpansion grows the array.
     */
    protected int off[] = new int[3];
    /**
     * Capacity of attrMemory; public, static and not final, but each instance sizes attrMemory
     * from it once, in the initializer.
     */
    public static byte MEMORYCAP = 30;
    protected int memorySize;
    /**
     * Rows of {old attrs id, new attrs id} written by addAttribute and read by addAttrToElement;
     * only the first memorySize rows are searched.
     */
    protected int attrMemory[][];
    protected int openDocViewType;
    protected boolean canPoolAttr;
    protected boolean canPoolFontAttr;
    /**
     * Record table that getLib returns only when no document is set.
     */
    protected AttributeTable lib;
    /**
     * -1 by default; values 0 and 2 make getRevisionViewMode remap the stored mode.
     */
    protected int printType;
    /**
     * Style handed out for runs with no attributes of their own, shared by every such caller;
     * closeForPrint and dispose clear it.
     */
    protected CharStyle defaultFontAttrs;
    /**
     * Same kind of shared cache for getTextEffectAttrsForView.
     */
    protected ElementDecoration defaultTextEffectAttrs;
    /**
     * Static filter shared by all instances and used by every overload that takes no TextModel.
     */
    public static TextModel attrFilter = new TextModel();
    public ArrayList list;
    protected boolean isDoubleline;
    /**
     * When true setElementAttribute stores values even when they equal the inherited value.
     */
    public boolean isFc;
    protected Document2 doors;
    /**
     * Chooses sheet defaults and many branches; the typed fillPageAttrForView overloads swap it
     * for the length of a call.
     */
    protected int editorType;

    {
        // Instance initializer, run before the constructor body. attrMemory rows start at 0, not
        // -1, which is why memo lookups are bounded by memorySize rather than by the -1 marker
        // alone.
        currentStyleIndex = -1;
        attrMemory = new int[MEMORYCAP][2];
        printType = -1;
        list = new ArrayList();
        isDoubleline = true;
    }

    public STAttrStyleManager(Document2 doors, int editorType) {
        this.doors = doors;
        this.editorType = editorType;
    }

    /**
     * Drops the cached default character style so the next getCharFontAttrsForView call for an
     * attribute-free run builds a new one.
     */
    public void closeForPrint() {
        defaultFontAttrs = null;
    }

    /**
     * Releases references; afterwards doors, off and attrMemory are null, so calls that touch the
     * document, getAttributeFaster or the memo throw, and the instance cannot be reused.
     */
    public void dispose() {
        currentStyle = null;
        defaultFontAttrs = null;
        doors = null;
        lib = null;
        off = null;
        attrMemory = null;
    }

    /**
     * Fills borderStyle from the paragraph's five borders (above, below, left, right, centre) and
     * its border setting, converting widths and distances to pixels with pixelsPerPoint. Missing
     * border colours become ThemeColors.mutedText. Returns false when no side has a border,
     * leaving the line and offset fields as they were, though the five value arrays have already
     * been overwritten with null.
     */
    public boolean fillBorderAttr(BorderStyle borderStyle, AttributeSet2 attrs) {
        borderStyle.xValues = getParaAboveBorder(attrs);
        borderStyle.yValues = getParaBelowBorder(attrs);
        borderStyle.zValues = getParaLeftBorder(attrs);
        borderStyle.indexValues = getParaRightBorder(attrs);
        borderStyle.orderValues = getParaCentreBorder(attrs);
        if (borderStyle.xValues != null || borderStyle.yValues != null || borderStyle.zValues != null || borderStyle.indexValues != null || borderStyle.orderValues != null) {
            if (borderStyle.xValues != null) {
                borderStyle.line1Index = getBorderLineType(borderStyle.xValues);
                borderStyle.line1Color = getBorderColor(borderStyle.xValues);
                if (borderStyle.line1Color == null) {
                    borderStyle.line1Color = ThemeColors.mutedText;
                }

                borderStyle.line1Width = getBorderWidth(borderStyle.xValues) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.yValues != null) {
                borderStyle.line1Style = getBorderLineType(borderStyle.yValues);
                borderStyle.line2Color = getBorderColor(borderStyle.yValues);
                if (borderStyle.line2Color == null) {
                    borderStyle.line2Color = ThemeColors.mutedText;
                }

                borderStyle.line2Width = getBorderWidth(borderStyle.yValues) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.zValues != null) {
                borderStyle.line2Style = getBorderLineType(borderStyle.zValues);
                borderStyle.line3Color = getBorderColor(borderStyle.zValues);
                if (borderStyle.line3Color == null) {
                    borderStyle.line3Color = ThemeColors.mutedText;
                }

                borderStyle.line3Width = getBorderWidth(borderStyle.zValues) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.indexValues != null) {
                borderStyle.line3Style = getBorderLineType(borderStyle.indexValues);
                borderStyle.line4Color = getBorderColor(borderStyle.indexValues);
                if (borderStyle.line4Color == null) {
                    borderStyle.line4Color = ThemeColors.mutedText;
                }

                borderStyle.line4Width = getBorderWidth(borderStyle.indexValues) * MeasureUtil.pixelsPerPoint;
            }

            if (borderStyle.orderValues != null) {
                borderStyle.line6Style = getBorderLineType(borderStyle.orderValues);
                borderStyle.line7Color = getBorderColor(borderStyle.orderValues);
                if (borderStyle.line7Color == null) {
                    borderStyle.line7Color = ThemeColors.mutedText;
                }

                borderStyle.line7Width = getBorderWidth(borderStyle.orderValues) * MeasureUtil.pixelsPerPoint;
            }

            // getBorderSetting gives an empty array rather than null when nothing is stored, so
            // the else branch runs only when the cache lookup itself yields null. Passing true
            // makes each distance getter use the stored or default value regardless of the from
            // flag.
            short[] borderSetting = getBorderSetting(attrs);
            if (borderSetting != null) {
                borderStyle.offsetLeft = getBorderDistanceTop(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.offsetTop = getBorderDistanceBottom(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.offsetRight = getBorderDistanceLeft(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.offsetBottom = getBorderDistanceRight(borderSetting, true) * MeasureUtil.pixelsPerPoint;
                borderStyle.filled = getBorderHasShadow(borderSetting);
            } else {
                borderStyle.offsetLeft = 0.0F;
                borderStyle.offsetTop = 0.0F;
                borderStyle.offsetRight = 0.0F;
                borderStyle.offsetBottom = 0.0F;
                borderStyle.filled = false;
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Swaps the contents of aux row 50 and row 51 for each style slot, starting at column 2 (style
     * 0) and stopping at the first slot with no row-51 data or after 50 swaps.
     */
    public void changeStyleRevisionMode() {
        int i = 0;

        for (int j = 2; i < 50; ++j) {
            short[] revisionData = (short[]) this.getData(this.doors.getAuxSheet(), 51, j);
            if (revisionData == null) {
                return;
            }

            short[] styleData = (short[]) this.getData(this.doors.getAuxSheet(), 50, j);
            CodeClassifier.setRangeValue(this.doors, this.doors.getAuxSheet(), 50, j, revisionData);
            CodeClassifier.setRangeValue(this.doors, this.doors.getAuxSheet(), 51, j, styleData);
            ++i;
        }

    }

    /**
     * Returns ele's pooled attributes with each triple of attrs applied through
     * setElementAttribute, using ele2's pooled attributes as the second inheritance source. Codes
     * -313 and -9 replace the whole array and return at once, ignoring any later triples, and some
     * codes also write a mirror key for combined characters. ele's other-attribute array may be
     * rewritten as a side effect.
     */
    public short[] addAttributes(Paragraph ele, Paragraph ele2, short[] attrs) {
        AttributeTable lib = doors.getSharedAttrLib();
        int type = getElementAttrType(ele);
        short[] attrsShort = lib.getShorts(type, ele.getAttrsID());
        if (attrsShort == null) {
            attrsShort = new short[0];
        }
        // The pooled array is shared, and setElementAttribute writes in place, so work on a copy.
        attrsShort = AttributeUtils.copyAttributes(attrsShort);
        short[] attrsShort2 = null;
        if (ele2 != null) {
            type = getElementAttrType(ele2);
            attrsShort2 = lib.getShorts(type, ele2.getAttrsID());
        }

        int len = attrs.length;

        for (int i = 0; i < len; i += 3) {
            int attrCode = attrs[i];
            int attrIndex = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
            // Integer.MAX_VALUE in the input is treated as unset.
            if (attrIndex == Integer.MAX_VALUE) {
                attrIndex = Integer.MIN_VALUE;
            }

            switch (attrCode) {
                // Resets the attributes to the based style (style 0 when none) plus any -48 and
                // -311 values, and strips list sequence keys and 32735 from the other attributes.
                case -313:
                    // keeps only the style and the -48 / -311 attributes, then stops
                    //[attrCode attrValue attrValue]
                    short[] sUnitedAttrs = new short[]{-307, 0, 0};
                    int sSheetStyle = PackedTable.lookup(attrsShort, -307);
                    if (sSheetStyle != Integer.MIN_VALUE) {
                        sUnitedAttrs = new short[]{-307, 0, (short) sSheetStyle};
                    }

                    int sCount = attrsShort.length;

                    for (int j = 0; j < sCount; j += 3) {
                        short code = attrsShort[j];
                        int value = PackedTable.pack(attrsShort[j + 1], attrsShort[j + 2]);
                        if (code == -48 || code == -311) {
                            sUnitedAttrs = AttrUtil.setAttr(sUnitedAttrs, code, value);
                        }
                    }

                    short[] sOtherAttrs = removeListSequenceOtherAttribute(ele.getOtherAttr());
                    sOtherAttrs = AttributeUtils.removeAttr(sOtherAttrs, 32735);
                    ele.setOtherAttr(sOtherAttrs);
                    attrsShort = sUnitedAttrs;
                    return attrsShort;
                case -302:
                case -304:
                    // For combined characters (-277 equal to 1) a font size is also written to
                    // -276, which getUnitedCharFontSize reads; an unset size is not mirrored.
                    if (isUnitedChar(ele) && attrIndex != Integer.MIN_VALUE) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, -276, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case -9:
                    // filters the element's attributes down to a kept set, then stops
                    short[] unitedAttrs;
                    short[] otherAttrs;
                    int count;
                    // Text ranges in embedded editors and in editor type 12 keep only style 0
                    // together with any -48 and -311 values.
                    if (ele instanceof TextRangeElement && (ContentTypeUtil.isEmbeddedType(this.editorType) || this.editorType == 12)) {
                        unitedAttrs = new short[]{-307, 0, 0};
                        count = attrsShort.length;

                        for (int k = 0; k < count; k += 3) {
                            short code = attrsShort[k];
                            int value = PackedTable.pack(attrsShort[k + 1], attrsShort[k + 2]);
                            if (code == -48 || code == -311) {
                                unitedAttrs = AttrUtil.setAttr(unitedAttrs, code, value);
                            }
                        }
                    } else {
                        // Elsewhere only the listed codes survive; -276 is reset to the default
                        // font size, and -307 survives only when the element has a 32728 other
                        // attribute and the value equals the index of the style with id 85. Every
                        // other code is dropped.
                        unitedAttrs = new short[0];
                        boolean hasOtherStyle = false;
                        int otherStyle = PackedTable.lookup(ele.getOtherAttr(), 32728);
                        if (otherStyle >= 0) {
                            hasOtherStyle = true;
                        }

                        count = attrsShort.length;

                        for (int k = 0; k < count; k += 3) {
                            short code = attrsShort[k];
                            int value = PackedTable.pack(attrsShort[k + 1], attrsShort[k + 2]);
                            if (code != -274 && code != -275 && code != 127 && code != -277 && code != -265 && code != 16040
                                    && code != 16370 && code != 16369 && code != 109 && code != -278 && code != -282 && code != 152
                                    && code != -6 && code != -11 && code != -141) {
                                if (code == -276) {
                                    value = AttributeUtils.getDefaultValueForSheet(-304, -1, doors);
                                } else if (code != -307 || !hasOtherStyle || value != getStyleIndexByID(85)) {
                                    continue;
                                }
                            }

                            unitedAttrs = AttrUtil.setAttr(unitedAttrs, code, value);
                        }
                    }

                    attrsShort = unitedAttrs;
                    // The other attributes lose list sequences, 32735 and 16428; an emptied array
                    // is stored as null.
                    otherAttrs = removeListSequenceOtherAttribute(ele.getOtherAttr());
                    otherAttrs = AttributeUtils.removeAttr(otherAttrs, 32735);
                    if (otherAttrs != null && otherAttrs.length != 0 && AttrUtil.hasAttrSafe(otherAttrs, 16428)) {
                        otherAttrs = AttributeUtils.removeAttr(otherAttrs, 16428);
                    }

                    if (otherAttrs != null && otherAttrs.length != 0) {
                        ele.setOtherAttr(otherAttrs);
                    } else {
                        ele.setOtherAttr(null);
                    }

                    return attrsShort;
                case -290:
                    // The -290 zoom is also written to -275 (getUnitedCharZoom) for combined
                    // characters.
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, -275, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case 47:
                case 48:
                case 49:
                case 50:
                    // A negative border index is replaced by a pooled empty border, so the key
                    // stays present with a valid index instead of being removed.
                    if (attrIndex < 0) {
                        attrIndex = this.getLib().setShortsAt(new short[0], 268435478);
                    }

                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                case 104:
                case 145:
                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                case 106:
                    // The Latin font 106 is also written to 110 (getUnitedLatinFontName) for
                    // combined characters; 107 goes to 111 below.
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, 110, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case 107:
                    if (isUnitedChar(ele)) {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, 111, attrIndex);
                    } else {
                        attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    }
                    break;
                case -328:
                    // When the element's based style index is 1 to 9, the -328 level value is
                    // replaced by that index.
                    int styleId = PackedTable.lookup(attrsShort, -307);
                    if (styleId >= 1 && styleId <= 9) {
                        attrIndex = styleId;
                    }

                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
                default:
                    attrsShort = setElementAttribute(attrsShort, attrsShort2, attrCode, attrIndex);
                    break;
            }
        }

        return attrsShort;
    }

    public int addStyle(short[] attr, String name, int styleLevel) {
        return 0;
    }

    public int addStyle(short[] attr, String name, int styleIndex, int flag) {
        return 0;
    }

    public int addStyle(short[] attr, String name, int styleStartIndex, int flag, boolean arg4) {
        return 0;
    }

    public int addStyle2(short[] attr, String name, int styleLevel) {
        return 0;
    }

    public int addStyle2(short[] attr, String name, int styleStartIndex, int flag) {
        return 0;
    }

    /**
     * Appends newStyleNumber to the in-use list in aux row 50 column 1 unless it is already there;
     * editor type 12 keeps no list.
     */
    public void addStyleInUse(int newStyleNumber) {
        if (editorType != 12) {
            int[] styles = (int[]) this.getData(this.doors.getAuxSheet(), 50, 1);
            boolean isExists = false;
            if (styles != null) {
                for (int i = 0; i < styles.length; ++i) {
                    if (newStyleNumber == styles[i]) {
                        isExists = true;
                        break;
                    }
                }

                if (!isExists) {
                    styles = this.addOne(styles, newStyleNumber);
                } else {
                    return;
                }
            } else {
                styles = new int[]{newStyleNumber};
            }

            CodeClassifier.setRangeValue(this.doors, this.doors.getAuxSheet(), 50, 1, styles);
        }
    }

    public int addStyleToElement(Paragraph para, int styleIndex, AttributeSet2 attrSet) {
        int attrsId = para.getAttrsID();

        return attrsId;
    }

    /**
     * Marks styleNumber and each style up its -307 chain as valid. The walk runs only when the
     * slot of the first parent (column parent + 2) holds data, and it stops at a style with no
     * -307 entry.
     */
    public void addStyleValid(int styleNumber) {
        if (editorType != 12) {
            if (styleNumber < 0) {
                return;
            }

            this.addValid(styleNumber);
            int parentStyle = PackedTable.lookup(this.getStyle(styleNumber), -307);
            Object parentData = this.getData(this.doors.getAuxSheet(), 50, 2 + parentStyle);
            if (parentData == null) {
                return;
            }

            for (; parentStyle != Integer.MIN_VALUE; parentStyle = PackedTable.lookup(this.getStyle(parentStyle), -307)) {
                this.addValid(parentStyle);
            }

        }
    }

    /**
     * Uses the static attrFilter as the filter.
     */
    public synchronized void fillPageAttrForView(AttributeSet2 attrSet, ParagraphAttributes attrs) {
        this.fillPageAttrForView(attrFilter, attrSet, attrs);
    }

    /**
     * Runs the fill with editorType set to type, and the finally block restores the previous type
     * even if filling throws. synchronized keeps other synchronized methods of this instance from
     * seeing the swapped type; unsynchronised methods can still see it.
     */
    public synchronized void fillPageAttrForView(int type, AttributeSet2 attr1, ParagraphAttributes attr2) {
        int previousType = this.editorType;

        try {
            this.editorType = type;
            this.fillPageAttrForView(attrFilter, attr1, attr2);
        } finally {
            this.editorType = previousType;
        }

    }

    /**
     * Same as the previous overload with an explicit filter.
     */
    public synchronized void fillPageAttrForView(TextModel textModel, int type, AttributeSet2 attr1, ParagraphAttributes attr2) {
        int previousType = this.editorType;

        try {
            this.editorType = type;
            this.fillPageAttrForView(textModel, attr1, attr2);
        } finally {
            this.editorType = previousType;
        }

    }

    public void fillDocAttrForView(AttributeSet2 attr1, LayoutContext attr2) {
        this.fillDocAttrForView(attrFilter, attr1, attr2);
    }

    /**
     * Resets attr2 and fills document-wide layout settings from attr1, converting point values to
     * pixels. Tab stop, syllable break and the two punctuation settings follow textModel's flags;
     * the other values are always read. Revision mode, end note position, table page crossing and
     * hidden space come from doors itself, not from attr1.
     */
    public void fillDocAttrForView(TextModel textModel, AttributeSet2 attr1, LayoutContext attr2) {
        attr2.reset();
        short[] attrs = attr1.getAttributes(this.doors);
        float docTab;
        if (textModel.useDocTab) {
            docTab = this.getDocTab(attrs);
        } else {
            // The default is stored in hundredths, hence the division by 100.
            docTab = AttributeUtils.getDefaultAttrValue(-406, this.editorType) / 100.0F;
        }

        attr2.defaultTabStop = docTab * MeasureUtil.pixelsPerPoint;
        if (textModel.useSyllableBreak) {
            attr2.syllableBreak = this.isSyllableBreak(attrs);
        } else {
            attr2.syllableBreak = AttributeUtils.getDefaultAttrValue(-13, this.editorType) == 1;
        }

        attr2.charSpacingEnabled = true;
        attr2.lineSpacingEnabled = true;
        attr2.widowControlEnabled = true;
        attr2.showBackground = this.isDocShowBackground(attrs);
        attr2.backgroundPrintEnabled = true;
        // Modes 0 and 2 show revisions; getRevisionViewMode has already applied the printType
        // remap.
        int value = this.getRevisionViewMode((AttributeSet2) this.doors);
        attr2.showRevisions = value == 0 || value == 2;
        attr2.defaultFontSize = this.getFontSize(new SimpleAttributeSet(this.getStyle(0))) * MeasureUtil.pixelsPerPoint;
        attr2.gridHorizontalSpace = this.getGridHorizontalSpace(attrs) * MeasureUtil.pixelsPerPoint;
        attr2.gridVerticalSpace = this.getGridVerticalSpace(attrs) * MeasureUtil.pixelsPerPoint;
        // Grid origin values are stored in hundredths.
        attr2.gridFollowMargins = this.getAttribute(attrs, -402) == 1;
        attr2.gridOriginX = (float) this.getAttribute(attrs, -401) * MeasureUtil.pixelsPerPoint / 100.0F;
        attr2.gridOriginY = (float) this.getAttribute(attrs, -400) * MeasureUtil.pixelsPerPoint / 100.0F;
        // For -399, 2 enables the line and character grid and 3 the character grid with
        // gridCharEvery forced to 0; any other value leaves the character grid off.
        value = this.getAttribute(attrs, -399);
        attr2.charGridEnabled = value == 3 || value == 2;
        attr2.lineAndCharGrid = value == 2;
        attr2.gridLineEvery = (byte) this.getAttribute(attrs, -398);
        if (value == 3) {
            attr2.gridCharEvery = 0;
        } else {
            attr2.gridCharEvery = (byte) this.getAttribute(attrs, -397);
        }

        attr2.docCharFater = this.isDocCharFater(attrs);
        attr2.fullAngleHalfAngle = this.isDocFullAngleHalfAngle(attrs);
        attr2.useHtmlParaAutoSpace = !this.isDocNotUseHtmlParaAutoSpace(attrs);
        attr2.addTabsetForHanging = !this.isDocNotAddTabsetForHanging(attrs);
        attr2.snapToTableRow = this.isDocSnapToTableRow(attrs);
        attr2.addUnderlineForEndSpace = this.isDocAddUnderlineForEndSpace(attrs);
        attr2.notChangeTableRowHeightToGrid = this.isDocNotChangeTableRowHeightToGrid(attrs);
        attr2.addNoSpaceForShift = this.isAddNoSpaceForShift(attrs);
        if (textModel.useEnglishPunctuationSpace) {
            attr2.adjustEnglishPunctuationSpace = this.isAdjustEnglishPunctuationSpace(attrs);
        }

        if (textModel.useCompressPunctuationSpace) {
            attr2.onlyCompressPunctuationSpace = this.isOnlyCompressPunctuationSpace(attrs);
        }

        attr2.endNotePositionType = this.getEndNotePositionType((AttributeSet2) this.doors);
        attr2.productType = this.getProductType(this.editorType);
        attr2.notAllowTableCrossPage = this.isDocNotAllowTableCrossPage((AttributeSet2) this.doors);
        attr2.hideSpace = this.isDocHideSpace((AttributeSet2) this.doors);
    }

    public void changeCase(Document2 doc, Paragraph context, long position, int length, int mode, int flag) {

    }

    public void changeIndexStyle(int styleIndex) {

    }

    public void changeTOCStyle(int arg1) {

    }

    public void addSSAttr(CharStyle textAttr, AttributeSet2 charAttrs, AttributeSet2 charOtherAttrs, short[] styleAttr) {
        // Applies only to editor type 7. The style named by 16610 (table 268435470) fills bold,
        // italic, underline, font and color, but only where the character attributes leave that
        // code unset.
        // choice: the keys fill the fields getCharFontAttrsForView fills for them: -298 strike,
        // -297 scriptType, -295 capsType, -301 underlineType (the first commit's boldState,
        // italicState, underlineState and fontIndex were read nowhere)
        if (editorType == 7 && styleAttr != null) {
            // The style whose id is stored under 16610 is read from table 268435470, the table
            // getElementAttrType gives element type 1.
            int styleID = AttributeUtils.getAttrValue(styleAttr, 16610);
            short[] sStyleAttr = this.getLib().getShorts(268435470, styleID);
            int sCharStyleAttr;
            if (sStyleAttr != null && sStyleAttr.length > 0) {
                sCharStyleAttr = AttributeUtils.getAttrValue(sStyleAttr, -298);
                // Each field is copied from the style only where charAttrs yields
                // Integer.MIN_VALUE for the key and the style has a value; charAttrs is read again
                // for each key.
                int sTmp1 = AttributeUtils.getAttrValue(charAttrs.getAttributes(this.doors), -298);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.strike = (byte) (sCharStyleAttr == 1 ? 1 : (sCharStyleAttr == 2 ? 2 : 0));
                }

                sCharStyleAttr = AttributeUtils.getAttrValue(sStyleAttr, -297);
                sTmp1 = AttributeUtils.getAttrValue(charAttrs.getAttributes(this.doors), -297);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.strikeMode = (byte) (sCharStyleAttr == 1 ? 1 : (sCharStyleAttr == 2 ? 2 : 0));
                }

                sCharStyleAttr = AttributeUtils.getAttrValue(sStyleAttr, -295);
                sTmp1 = AttributeUtils.getAttrValue(charAttrs.getAttributes(this.doors), -295);
                int sTmp2 = 0;
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    // Caps values other than 1 and 2 become 0.
                    if (sCharStyleAttr == 2) {
                        sTmp2 = 2;
                    } else if (sCharStyleAttr == 1) {
                        sTmp2 = 1;
                    }

                    textAttr.smallCaps = (byte) sTmp2;
                }

                sCharStyleAttr = AttributeUtils.getAttrValue(sStyleAttr, -301);
                sTmp1 = AttributeUtils.getAttrValue(charAttrs.getAttributes(this.doors), -301);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    textAttr.underline = (byte) sCharStyleAttr;
                }

                sCharStyleAttr = AttributeUtils.getAttrValue(sStyleAttr, -299);
                sTmp1 = AttributeUtils.getAttrValue(charAttrs.getAttributes(this.doors), -299);
                if (sTmp1 == Integer.MIN_VALUE && sCharStyleAttr != Integer.MIN_VALUE) {
                    // choice: -299 is the underline colour (sprmCCvUl 0x6877 in CharFormatEncoder, UOF 下划线 颜色), which getCharFontAttrsForView fills into color (first commit: textAttr.color)
                    textAttr.color = ConstantPool.colorFromArgbInt(sCharStyleAttr);
                }
            }
        }

    }

    /**
     * Builds a fresh border array of colour (-204, null stored as Integer.MIN_VALUE + 1), width
     * (-203, width times 100) and line type (-205). Example: width 0.75 stores 75.
     */
    public short[] createBorderAttribute(g color, int lineType, float width) {
        return setBorderLineType(lineType, setBorderWidth(width, setBorderColor(color, new short[0])));
    }

    /**
     * Fresh shading array of foreground (-229), background (-212) and pattern (-230); null colours
     * are stored as Integer.MIN_VALUE + 1, so getShadingForeground and getShadingBackground return
     * null for them.
     */
    public short[] createShadingAttribute(g foreground, g background, int val) {
        return setShadingIndex(val, setShadingBackground(background, setShadingForeground(foreground, new short[0])));
    }

    /**
     * Builds a grid array through setElementAttribute with no style, so any value equal to the
     * sheet default is left out and readers fall back to that same default. -34 and -32 are stored
     * times 10000, e.g. 15.6 becomes 156000, which getLineCharSpan and getPageLineSpan divide
     * back.
     */
    public short[] createGrid(int type, int color, float rowSpace,
                              int colSpace, float charSpace) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -36, type);
        array = setElementAttribute(array, null, -35, color);
        array = setElementAttribute(array, null, -34, (int) (rowSpace * 10000));
        array = setElementAttribute(array, null, -33, colSpace);
        array = setElementAttribute(array, null, -32, (int) (charSpace * 10000));
        return array;
    }

    /**
     * Width and height are stored in hundredths (times 10000 / 100), e.g. 595.3 becomes 59530,
     * which getPaperWidth divides by 100. Values equal to the sheet default are left out, as in
     * createGrid.
     */
    public short[] createPaper(int paperSize, float width, float height, int paperSource, int orientation) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -31, paperSize);
        array = setElementAttribute(array, null, -30, (int) (width * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -29, (int) (height * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -28, paperSource);
        array = setElementAttribute(array, null, -27, orientation);
        return array;
    }

    /**
     * Float distances are stored in hundredths; footerDistance, bookFold, orientation and
     * bookVFold are stored as given. Entries equal to the sheet default are left out, as in
     * createGrid.
     */
    public short[] createMargin(float marginTop, float marginBottom, float marginLeft, float marginRight,
                                float headerDistance, int footerDistance, float gutter, float gutterPos, int bookFold, int orientation, int bookVFold) {
        short[] array = new short[0];
        array = setElementAttribute(array, null, -47, (int) (marginTop * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -46, (int) (marginBottom * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -45, (int) (marginLeft * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -44, (int) (marginRight * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -43, (int) (headerDistance * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -42, footerDistance);
        array = setElementAttribute(array, null, -41, (int) (gutter * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -40, (int) (gutterPos * 10000.0f / 100.0f));
        array = setElementAttribute(array, null, -39, bookFold);
        array = setElementAttribute(array, null, -38, orientation);
        array = setElementAttribute(array, null, -37, bookVFold);
        return array;
    }

    /**
     * Creates a pooled attribute array under table type num: empty for a negative styleId,
     * otherwise a single based-style triple with styleId in the low half and 0 in the high half.
     */
    public int createElementAttrs(int styleId, int num) {
        if (styleId < 0) {
            return addAttrToPool(new short[0], num);
        }
        return addAttrToPool(new short[]{-307, 0, (short) styleId}, num);
    }

    /**
     * Splits attrs into {main, special}, where special holds the triples whose key
     * WpTextUtils.isSpecialCharCode accepts; order is kept within each part. With no special
     * triple the result is {attrs, null}, the same array rather than a copy, and addAttrToElement
     * relies on that null. Example: 4 triples with 1 special give 9 main shorts and 3 special
     * shorts.
     */
    public short[][] divideAttrs(short[] attrs) {
        short[][] attrss = new short[2][];
        int len = attrs.length;
        int num = 0;
        int i = 0;
        while (i < len) {
            if (WpTextUtils.isSpecialCharCode(attrs[i])) {
                num++;
            }
            i += 3;
        }
        if (num == 0) {
            attrss[0] = attrs;
            return attrss;
        }
        int specailLen = num * 3;
        short[] attrsAtMain = new short[(len - specailLen)];
        short[] attrsAtSepcial = new short[specailLen];
        i = 0;
        int m = 0;
        int n = 0;
        while (i < len) {
            boolean find = false;
            if (WpTextUtils.isSpecialCharCode(attrs[i])) {
                attrsAtSepcial[m] = attrs[i];
                int m2 = m + 1;
                attrsAtSepcial[m2] = attrs[i + 1];
                m2++;
                attrsAtSepcial[m2] = attrs[i + 2];
                m = m2 + 1;
                find = true;
            }
            if (!find) {
                int n2 = n + 1;
                attrsAtMain[n] = attrs[i];
                int n3 = n2 + 1;
                attrsAtMain[n2] = attrs[i + 1];
                n = n3 + 1;
                attrsAtMain[n3] = attrs[i + 2];
            }
            i += 3;
        }
        attrss[0] = attrsAtMain;
        attrss[1] = attrsAtSepcial;
        return attrss;
    }

    /**
     * 填充ParagraphAttributes参数(还有节属性).
     * @param textModel 属性筛选器
     * @param attrSet 段落属性或章节属性
     * @param pageAttrs 需要填充的ParagraphAttributes实例，没有的属性值使用默认值
     */
    public synchronized void fillPageAttrForView(TextModel textModel,
                                                 AttributeSet2 attrSet,
                                                 ParagraphAttributes pageAttrs) {
        // Document defaults are filled first, so an early return on a null attrSet or null
        // attributes still leaves section start, page flags and alignment set.
        pageAttrs.reset();

        pageAttrs.sectionStart = (byte) AttrUtil.getDocDefault(-363, editorType, doors);
        // -365 packs first-page-different in bit 0 and odd/even pages in bit 1.
        int flags = AttrUtil.getDocDefault(-365, editorType, doors);
        pageAttrs.firstPageDifferent = (flags & 0x01) == 1;
        pageAttrs.oddEvenPage = (flags & 0x02) == 0x02;
        pageAttrs.sectionAlignType = (byte) AttrUtil.getDocDefault(-333, editorType, doors);
        if (attrSet == null) return;
        short[] attrs = attrSet.getAttributes(doors);
        if (attrs == null) return;
        // Odd/even pages is a document setting, read from doors rather than attrSet.
        if(textModel.oddEvenPage) {
	        pageAttrs.oddEvenPage = getSectionOddEvenPage((AttributeSet2)doors);
        }
        pageAttrs.noEndNote = isNoEndNote(attrs);

        short[] pageSetup = null;
        short[] pageMargin = null;
        short[] gridAttr = null;

        // Only keys stored in attrs itself are seen here; values a style would supply are not
        // consulted in this loop.
        for (int i = 0; i < attrs.length; i += 3) {
            switch (attrs[i]) {
                case -365: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (textModel.differentFirstPage) {
                            pageAttrs.firstPageDifferent = (pack & 0x01) == 1;
                        }
                    }
                    break;
                case -363:
                    if (textModel.sectionStart) {
                        pageAttrs.sectionStart = (byte) PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                // Only bit 0 of -361 is kept.
                case -361:
                	if(textModel.endnoteColumn)pageAttrs.sectionOption = PackedTable.pack(attrs[i + 1], attrs[i + 2])&1;
                	break;
                case -357: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (textModel.columnArea) {
                            // One packed value carries three fields: bits 2 and up give the
                            // column count (getColumnCount), bit 1 the separator line and bit 0
                            // equal widths. For example, 11 (binary 1011) gives 2 columns, a
                            // separator and equal widths. choice: the count goes to columnCount,
                            // which the layouters read, as the AttributeStyleManager twin fills it.
                            pageAttrs.columnCount = (byte) (pack >> 2);
                        }
                        if (textModel.columnAreaOption) {
                            pageAttrs.columnSeparator = (pack & 0x02) == 0x02;
                        }
                        if (textModel.columnAreaAlign) {
                            pageAttrs.equalColumnWidth = (pack & 0x01) == 1;
                        }
                    }
                    break;
                // Keys 90, 113 and 114 hold indexes into the grid, margin and page setup tables
                // 0x20000033 to 0x20000035, the tables getSectionGrid, getSectionMargin and
                // getSectionPaper read as 536870963 to 536870965. A negative index leaves the
                // array null, and the later getters then read null and use sheet defaults.
                case 90: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            gridAttr = (short[]) getObject(0x20000033, pack);
                        }
                    }
                    break;
                case 113: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            pageMargin = (short[]) getObject(0x20000034, pack);
                        }
                    }
                    break;
                case 114: {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            pageSetup = (short[]) getObject(0x20000035, pack);
                        }
                    }
                    break;
                // Stored column widths and spacings are multiplied by MeasureUtil.scale; table
                // 0x20000038 is the float-array table getColumnWidth reads as 536870968.
                case 100:
                    if (textModel.splitColumn) {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            float[] columnWidth = (float[]) getObject(0x20000038, pack);
                            float[] factWidth = new float[columnWidth.length];
                            for (int k = 0; k < columnWidth.length; k++) {
                                factWidth[k] = columnWidth[k] * MeasureUtil.scale;
                            }
                            pageAttrs.columnWidths = factWidth;
                        }
                    }
                    break;
                case 101:
                    if (textModel.imposeColumn) {
                        int pack = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                        if (pack >= 0) {
                            float[] columnWidth = (float[]) getObject(0x20000038, pack);
                            float[] factWidth = new float[columnWidth.length];
                            for (int k = 0; k < columnWidth.length; k++) {
                                factWidth[k] = columnWidth[k] * MeasureUtil.scale;
                            }
                            pageAttrs.columnSpacings = factWidth;
                        }
                    }
                    break;
                case -351:
                    if (textModel.columnType) {
                        pageAttrs.sectionAttrFlag = (PackedTable.pack(attrs[i + 1], attrs[i + 2]) & 0x01) == 1;
                    }
                    break;
                case -350:
                    if (textModel.columnCount) {
                        // choice: -350 is the first line number (getStartLineNumber), not the
                        // column count; kept as the AttributeStyleManager twin keeps it.
                        pageAttrs.sectionAttrValue = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                case -348:
                    if (textModel.columnSplit) {
                        pageAttrs.sectionAttrNumber = PackedTable.pack(attrs[i + 1], attrs[i + 2]);
                    }
                    break;
                case -349:
                    if (textModel.columnSplitWidth) {
                        pageAttrs.sectionAttrDistance = PackedTable.pack(attrs[i + 1], attrs[i + 2]) / 100f;
                    }
                    break;
                default:
                    break;
            }
        }
        if (textModel.alignType) {
            pageAttrs.sectionAlignType = (byte) getSectionAlignType(attrs);
        }

        // Each size takes the stored section value when its filter flag is set and the sheet
        // default otherwise, since getAttribute on a null array falls through to the default. The
        // getters divide by 100, then MeasureUtil.scale applies.
        pageAttrs.paperHeight = (textModel.paperHeight ? getPaperHeight(pageSetup) : getPaperHeight(null)) * MeasureUtil.scale;
        pageAttrs.paperWidth = (textModel.paperWidth ? getPaperWidth(pageSetup) : getPaperWidth(null)) * MeasureUtil.scale;
        pageAttrs.aboveMargin = (textModel.topMargin ? getAboveMargin(pageMargin) : getAboveMargin(null)) * MeasureUtil.scale;
        pageAttrs.belowMargin = (textModel.bottomMargin ? getBelowMargin(pageMargin) : getBelowMargin(null)) * MeasureUtil.scale;
        pageAttrs.leftMargin = (textModel.leftMargin ? getLeftMargin(pageMargin) : getLeftMargin(null)) * MeasureUtil.scale;
        pageAttrs.rightMargin = (textModel.rightMargin ? getRightMargin(pageMargin) : getRightMargin(null)) * MeasureUtil.scale;
        pageAttrs.headerSpace = (textModel.headerSpace ? getHeaderSpace(pageMargin) : getHeaderSpace(null)) * MeasureUtil.scale;
        pageAttrs.footerSpace = (textModel.footerSpace ? getFooterSpace(pageMargin) : getFooterSpace(null)) * MeasureUtil.scale;
        // Binding position, multi-page type and volume page count come from the document, not from
        // the section's margin array.
        pageAttrs.bindingLinePosition = (byte) ((textModel.bindingLinePosition) ? getBindingLinePosition((AttributeSet2)doors) : AttrUtil.getDocDefault(-42, editorType, doors));
        pageAttrs.bindingLine = (textModel.bindingLine ? getBindingLine(pageMargin) : getBindingLine(null)) * MeasureUtil.scale;
        pageAttrs.multiPageType = (byte) ((textModel.multiPageType ? getMultiPageType((AttributeSet2)doors) : AttrUtil.getDefault(-38, editorType)));
        pageAttrs.volumePageCount = (byte) (textModel.volumePageCount ? getVolumePageCount((AttributeSet2)doors) : AttrUtil.getDefault(-37, editorType));
        pageAttrs.gridType = (byte) (textModel.gridType ? getGridType(gridAttr) : getGridType(null));
        pageAttrs.lineCharSpan = (textModel.lineCharSpan ? getLineCharSpan(gridAttr) : getLineCharSpan(null)) * MeasureUtil.scale;
        pageAttrs.lineCharCount = (short) (textModel.lineCharCount ? getLineCharCount(gridAttr) : getLineCharCount(null));
        // 网格中读取的行跨度为MIN_VALUE时按0处理
        float lineSpace = (textModel.pageLineSpan ? getPageLineSpan(gridAttr) : getPageLineSpan(null));
        pageAttrs.pageLineSpan = textModel.pageLineSpan && lineSpace == Float.MIN_VALUE ? 0f * MeasureUtil.scale : lineSpace * MeasureUtil.scale;
        pageAttrs.pageLineCount = (short) (textModel.pageLineCount ? getPageLineCount(gridAttr) : getPageLineCount(null));
        pageAttrs.marginDirection = (byte) (textModel.marginDirection ? getMarginDirection(pageMargin) : getMarginDirection(null));
        pageAttrs.direction = (byte) (textModel.direction ? getDirection(attrs) : AttrUtil.getDocDefault(-8, editorType, doors));
        pageAttrs.textDirection = (byte) (textModel.textDirection ? getTextDirection(attrs) : AttrUtil.getDocDefault(-362, editorType, doors));

        // Raw values, always read regardless of textModel.
        pageAttrs.blankColumnNum = getAttribute(attrs, -386);   //插入空白分栏数量
        pageAttrs.blankColumnPos = getAttribute(attrs, -385);   //插入空白分栏位置
        pageAttrs.columnLayout = getAttribute(attrs, -384);      //分栏布局信息
        pageAttrs.columnSize = getAttribute(attrs, -382);        //分栏尺寸操作信息

        // Section borders follow fillBorderAttr but use MeasureUtil.scale and
        // ThemeColors.defaultColor; the border object is created only when pageAttrs has none.
        if (textModel.sectionBorder) {
            if (getSectAboveBorder(attrs) != null || getSectBelowBorder(attrs) != null || getSectLeftBorder(attrs) != null || getSectRightBorder(attrs) != null) {
                if (pageAttrs.border == null) pageAttrs.border = new BorderStyle();
                pageAttrs.border.xValues = getSectAboveBorder(attrs);
                pageAttrs.border.yValues = getSectBelowBorder(attrs);
                pageAttrs.border.zValues = getSectLeftBorder(attrs);
                pageAttrs.border.indexValues = getSectRightBorder(attrs);
                if (pageAttrs.border.xValues != null) {
                    pageAttrs.border.line1Index = getBorderLineType(pageAttrs.border.xValues);
                    pageAttrs.border.line1Color = getBorderColor(pageAttrs.border.xValues);
                    if (pageAttrs.border.line1Color == null) {
                        pageAttrs.border.line1Color = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.line1Width = getBorderWidth(pageAttrs.border.xValues) * MeasureUtil.scale;
                }
                if (pageAttrs.border.yValues != null) {
                    pageAttrs.border.line2Style = getBorderLineType(pageAttrs.border.yValues);
                    pageAttrs.border.line2Color = getBorderColor(pageAttrs.border.yValues);
                    if (pageAttrs.border.line2Color == null) {
                        pageAttrs.border.line2Color = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.line2Width = getBorderWidth(pageAttrs.border.yValues) * MeasureUtil.scale;
                }
                if (pageAttrs.border.zValues != null) {
                    pageAttrs.border.line3Style = getBorderLineType(pageAttrs.border.zValues);
                    pageAttrs.border.line3Color = getBorderColor(pageAttrs.border.zValues);
                    if (pageAttrs.border.line3Color == null) {
                        pageAttrs.border.line3Color = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.line3Width = getBorderWidth(pageAttrs.border.zValues) * MeasureUtil.scale;
                }
                if (pageAttrs.border.indexValues != null) {
                    pageAttrs.border.line4Style = getBorderLineType(pageAttrs.border.indexValues);
                    pageAttrs.border.line4Color = getBorderColor(pageAttrs.border.indexValues);
                    if (pageAttrs.border.line4Color == null) {
                        pageAttrs.border.line4Color = ThemeColors.defaultColor;
                    }
                    pageAttrs.border.line4Width = getBorderWidth(pageAttrs.border.indexValues) * MeasureUtil.scale;
                }

                // false makes each distance honour the -22 from flag: when measured from text (0)
                // the stored or default value is used, otherwise only a stored value counts and 24
                // is returned without one.
                short[] sborderSetting = getBorderSetting(attrs);
                if (sborderSetting != null) {
                	pageAttrs.border.distanceFrom = getBorderDistanceFrom(sborderSetting);
                    pageAttrs.border.offsetLeft = getBorderDistanceTop(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.offsetTop = getBorderDistanceBottom(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.offsetRight = getBorderDistanceLeft(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.offsetBottom = getBorderDistanceRight(sborderSetting, false) * MeasureUtil.scale;
                    pageAttrs.border.applyToFirstPage = getBorderApplyToFirstPage(sborderSetting);
                    pageAttrs.border.applyToOtherPage = getBorderApplyToOtherPage(sborderSetting);
                    pageAttrs.border.inFront = getBorderIsInFront(sborderSetting);
                    pageAttrs.border.filled = getBorderHasShadow(sborderSetting);
                }

                // These three are document settings read from doors.
                pageAttrs.border.alignWithTableSection = getBorderAlignWithTableSection((AttributeSet2)doors);
                pageAttrs.border.surroundFooter = getBorderIsSurroundFooter((AttributeSet2)doors);
                pageAttrs.border.surroundHeader = getBorderIsSurroundHeader((AttributeSet2)doors);
            }
        }
        pageAttrs.sectionTitlePosition = (byte) (textModel.sectionTitlePosition ? getSectionTitlePosition(attrs) : AttrUtil.getDefault(-2, editorType));
        //兼容word空白分栏和分栏布局对齐方式的操作
        if (pageAttrs.blankColumnNum > 0) {
            // Blank columns force one column, overriding whatever case -357 set.
            pageAttrs.columnCount = 1;
        } else if (pageAttrs.columnCount > 1 && pageAttrs.equalColumnWidth == true) {
        }


    }

	/**
     * 填充CharAttributes参数(还有节属性).
     * @param attrSet 段落属性或章节属性
     * @param charAttrs 需要填充的CharAttributes实例，没有的属性值使用默认值
     */
    public void fillParaAttrForView(AttributeSet2 attrSet,
                                    CharAttributes charAttrs) {
        fillParaAttrForView(attrFilter, attrSet, charAttrs);
    }

    /**
     * 填充CharAttributes参数(还有节属性)，同时设定了属性筛选器.
     * @param textModel 属性筛选器
     * @param attrSet 段落属性或章节属性
     * @param charAttrs 需要填充的CharAttributes实例，没有的属性值使用默认值
     */
    public void fillParaAttrForView(TextModel textModel ,
                                    AttributeSet2 attrSet,
                                    CharAttributes charAttrs) {
        // Fills paragraph layout values into charAttrs; each TextModel flag picks the stored value
        // or a default.
        charAttrs.reset();

        // off is zeroed because getAttributeFaster keeps its cursors between calls; the keys below
        // (-329 up to -317, then 145) are requested in ascending order, as its forward scan
        // requires.
        for (int i = 0; i < off.length; i ++) {off[i] = 0;}

        short[] attrs = attrSet.getAttributes(doors);
        {
            if (attrs == null) return;

            charAttrs.alignment = (byte) (textModel.paraAlign ? getAttributeFaster(attrs, -329) : AttrUtil.getDocDefault(-329, editorType, doors));
            charAttrs.noSpaceBetweenSamePara = isNoSpaceBetweenSamePara(attrs); // 同段前后空格
            charAttrs.spaceBetweenText = (byte) (textModel.spaceBetweenText ? getAttributeFaster(attrs, -328) : AttrUtil.getDefault(-328, editorType));//东亚语体裁字符间距
            // Right indent is stored as hundredths shifted left with the by-character flag in bit
            // 0: >> 1 drops the flag and / 100 converts. Example: a stored 400 gives 2.0 before
            // scaling.
            int spaceBeRi = (textModel.rightIndent ? getAttributeFaster(attrs, -326) : AttrUtil.getDefault(-326, editorType));
            charAttrs.rightIndent = (spaceBeRi >> 1) / 100f * MeasureUtil.scale;

            // 段前距自动
            boolean isSpaceAgainAuto = !isDocNotUseHtmlParaAutoSpace((AttributeSet2) doors);

            {
                int spaceBefore = -1;
                boolean bSpaceBeforeAuto = false;

                // Automatic spacing uses 1400 hundredths when HTML auto-space is in use and 500
                // otherwise, i.e. 14 or 5 before scaling.
                if (textModel.spaceBefore) {
                    charAttrs.spaceBeforeAuto = getParaIsBeforeSpaceAuto(attrs);
                    if(charAttrs.spaceBeforeAuto) {
                    	spaceBefore = isSpaceAgainAuto ? 14 * 100 : 250 * 2;
                    }else {
                    	// Stored like the right indent; a negative result clamps to 0.
                    	spaceBefore = ((getAttributeFaster(attrs, -324)) >> 1);
                        if (spaceBefore < 0) spaceBefore = 0;
                    }
                }else {
                	spaceBefore = (AttrUtil.getDefault(-324, editorType)) >> 1;
                }
                bSpaceBeforeAuto = charAttrs.spaceBeforeAuto;
                charAttrs.spaceBefore = (float) spaceBefore / 100f * MeasureUtil.scale;
            }

            {
                int spaceAfter = -1;
                boolean bSpaceAfterAuto = false;

                if (textModel.spaceAfter) {
                	charAttrs.spaceAfterAuto = getParaIsAfterSpaceAuto(attrs);
                	if(charAttrs.spaceAfterAuto) {
                		spaceAfter = isSpaceAgainAuto ? 14 * 100 : 250 * 2;
                	}else {
                		spaceAfter = (getAttributeFaster(attrs, -323)) >> 1;
                        if (spaceAfter < 0) spaceAfter = 0;
                	}
                }else {
                	spaceAfter = (AttrUtil.getDefault(-323, editorType)) >> 1;
                }
                bSpaceAfterAuto = charAttrs.spaceAfterAuto;
                charAttrs.spaceAfter = (float) spaceAfter / 100f * MeasureUtil.scale;
            }


            // The -322 type decides below whether the -321 value is scaled.
            charAttrs.lineSpacingType = (byte) (textModel.lineSpaceType ? getAttributeFaster(attrs, -322) : AttrUtil.getDefault(-322, editorType));
            int lineSpac = (textModel.lineSpace ? getAttributeFaster(attrs, -321) : AttrUtil.getDefault(-321, editorType));

            // 行距类型为5时行距不做单位换算
            charAttrs.lineSpacing = (charAttrs.lineSpacingType != 5) ?
                ((float) lineSpac / 100f) * MeasureUtil.scale : (float) lineSpac / 100f;
            // Bit 0x02 of -320 is autoFitRightIndentToGrid and 0x04 is snapToGrid, as the setters store them. The default
            // branches test the same bits on the default value.
            int vilj = getAttributeFaster(attrs, -320);//是否全角律制品；半角拉丁字符间距
            //是否把逐行对齐与标准文档一致
            charAttrs.autoFitRightIndentToGrid = ( textModel.autoFitRightIndentToGrid ? (vilj & 0x02) == 0x02:(AttrUtil.getDefault(-320, editorType) & 0x02) == 0x02);
            charAttrs.snapToGrid = (textModel.paraSnapToGrid ? (vilj & 0x04) == 0x04 : (AttrUtil.getDefault(-320, editorType) & 0x04) == 0x04);
            // forceParaSnapToGrid overrides both the stored value and the default.
            if(textModel.forceParaSnapToGrid)
            	charAttrs.snapToGrid = true;

            int lplt = getAttributeFaster(attrs, -319);

            // With a filter flag off, each -319 flag takes its bit of the default value: 0x08 page
            // break before, 0x20 no word split, 0x02 keep lines together, 0x04 keep with next,
            // 0x10 no line number and 0x01 widow control.
            charAttrs.pageBreakBefore = textModel.newPageBeforePara ?  isNewPageBeforePara(attrs) :(AttrUtil.getDefault(-319, editorType)&0x08) == 0x08;
            charAttrs.noDispartWord = textModel.noDispartWord ? isNoDispartWord(attrs) : (AttrUtil.getDefault(-319, editorType)&0x20) == 0x20;
            charAttrs.keepLinesTogether = textModel.noNewPageInPara ? isNoNewPageInPara(attrs) : (AttrUtil.getDefault(-319, editorType)&0x02) == 0x02;
            charAttrs.keepWithNext = textModel.inSamePageWithNextPara ? isInSamePageWithNextPara(attrs) : (AttrUtil.getDefault(-319, editorType)&0x04) == 0x04;
            charAttrs.noLineNumber = textModel.noLineNumber ? isNoLinenumber(attrs) : (AttrUtil.getDefault(-319, editorType)&0x10) == 0x10;

            charAttrs.isolatedParaControl = textModel.isolatedParaControl ? isIsolatedParaControl(attrs) : (AttrUtil.getDefault(-319, editorType)&0x01) == 0x01;

            charAttrs.textAlignment = (byte) (textModel.alignType ? getAttributeFaster(attrs, -317) : AttrUtil.getDefault(-317, editorType));

            // 145 indexes the tab table 0x20000039, the table getTabset reads as 536870969.
            int tabSpec = textModel.tabs ? getAttributeFaster(attrs, 145) : AttrUtil.getDefault(145, editorType);

            //制表位
            short[] tabsAttr = tabSpec >= 0 ? (short[])getObject(0x20000039, tabSpec) : null;
            // With no tab table the tab arrays are cleared and the count is 0.
            if(tabsAttr == null) {
            	charAttrs.tabCount = 0;
                if(charAttrs.tabCount > 0) {
                	charAttrs.tabOffsets = new float[]{-1 * MeasureUtil.scale};
                	charAttrs.tabPatterns = new int[]{6};
                	charAttrs.tabStyles = new int[]{0} ;
                } else {
                	charAttrs.tabOffsets = null;
                	charAttrs.tabPatterns = null;
                	charAttrs.tabStyles = null;
                }
            }

            if(textModel.paraDirection) {
               charAttrs.direction = (byte) getDirection(attrs);
            } else {
               AttrUtil.getDocDefault(-8, editorType, doors);
            }
            // Left indent goes through getParaLeftIndent, which handles the by-character flag and
            // the style chain itself; the default is in hundredths.
            charAttrs.leftIndent = (textModel.leftIndent ? getParaLeftIndent(attrs) : AttrUtil.getDefault(-327, editorType)/100f) * MeasureUtil.scale;
            charAttrs.specialIndentType = (byte) (textModel.specialIndentType ? (byte) getParaSpecialIndentType(attrs) : 0);
            // With the filter flag off, editor type 8 gets a hanging indent of 27 (2700 / 100)
            // when the paragraph shows a list number, and other editors get 0.
            charAttrs.specialIndentValue = (textModel.specialIndentValue ? getParaSpecialIndentValue(attrs) :
                (editorType == 8 ? getPGDefaulthangingSpace(attrs) : 0) / 100f) * MeasureUtil.scale;
            // Paragraph borders follow fillBorderAttr but use MeasureUtil.scale and
            // ThemeColors.defaultColor; the border object is created only when charAttrs has none.
            if (textModel.paraBorder) {
                if (getParaAboveBorder(attrs) != null || getParaBelowBorder(attrs) != null || getParaLeftBorder(attrs) != null || getParaRightBorder(attrs) != null || getParaCentreBorder(attrs) != null) {
                    if (charAttrs.border == null) charAttrs.border = new BorderStyle();
                    charAttrs.border.xValues = getParaAboveBorder(attrs);
                    charAttrs.border.yValues = getParaBelowBorder(attrs);
                    charAttrs.border.zValues = getParaLeftBorder(attrs);
                    charAttrs.border.indexValues = getParaRightBorder(attrs);
                    charAttrs.border.orderValues = getParaCentreBorder(attrs);

                    if (charAttrs.border.xValues != null) {
                        charAttrs.border.line1Index = getBorderLineType(charAttrs.border.xValues);
                        charAttrs.border.line1Color = getBorderColor(charAttrs.border.xValues);
                        if (charAttrs.border.line1Color == null) {
                            charAttrs.border.line1Color = ThemeColors.defaultColor;
                        }
                        charAttrs.border.line1Width = getBorderWidth(charAttrs.border.xValues) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.yValues != null) {
                        charAttrs.border.line1Style = getBorderLineType(charAttrs.border.yValues);
                        charAttrs.border.line2Color = getBorderColor(charAttrs.border.yValues);
                        if (charAttrs.border.line2Color == null) {
                            charAttrs.border.line2Color = ThemeColors.defaultColor;
                        }
                        charAttrs.border.line2Width = getBorderWidth(charAttrs.border.yValues) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.zValues != null) {
                        charAttrs.border.line2Style = getBorderLineType(charAttrs.border.zValues);
                        charAttrs.border.line3Color = getBorderColor(charAttrs.border.zValues);
                        if (charAttrs.border.line3Color == null) {
                            charAttrs.border.line3Color = ThemeColors.defaultColor;
                        }
                        charAttrs.border.line3Width = getBorderWidth(charAttrs.border.zValues) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.indexValues != null) {
                        charAttrs.border.line3Style = getBorderLineType(charAttrs.border.indexValues);
                        charAttrs.border.line4Color = getBorderColor(charAttrs.border.indexValues);
                        if (charAttrs.border.line4Color == null) {
                            charAttrs.border.line4Color = ThemeColors.defaultColor;
                        }
                        charAttrs.border.line4Width = getBorderWidth(charAttrs.border.indexValues) * MeasureUtil.scale;
                    }

                    if (charAttrs.border.orderValues != null) {
                        charAttrs.border.line6Style = getBorderLineType(charAttrs.border.orderValues);
                        charAttrs.border.line7Color = getBorderColor(charAttrs.border.orderValues);
                        if (charAttrs.border.line7Color == null) {
                            charAttrs.border.line7Color = ThemeColors.defaultColor;
                        }
                        charAttrs.border.line7Width = getBorderWidth(charAttrs.border.orderValues) * MeasureUtil.scale;
                    }

                    short[] sborderSetting = getBorderSetting(attrs);
                    if (sborderSetting != null) {
                        charAttrs.border.offsetLeft = getBorderDistanceTop(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.offsetTop = getBorderDistanceBottom(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.offsetRight = getBorderDistanceLeft(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.offsetBottom = getBorderDistanceRight(sborderSetting, true) * MeasureUtil.scale;
                        charAttrs.border.filled = getBorderHasShadow(sborderSetting);
                    }
                }
            }

            // needReverseColor is worked out from paragraph shading on every call; no shading
            // leaves it false.
            charAttrs.needReverseColor = false;
            if (textModel.paraShading) {
                charAttrs.shading = getParaShading(attrs);
            } else {
                charAttrs.shading = null;
            }
            if (charAttrs.shading != null) {
                charAttrs.shadingBackground = getShadingBackground(charAttrs.shading);
                charAttrs.shadingForeground = getShadingForeground(charAttrs.shading);
                charAttrs.shadingIndex = getShadingIndex(charAttrs.shading);
                charAttrs.needReverseColor = isNeedReverseColor(charAttrs.shadingBackground, charAttrs.shadingForeground, charAttrs.shadingIndex);
            }

            // -318 packs bit 1 English word break, bit 2 punctuation overflow, bit 3 line-start
            // compression, bit 4 Chinese-English spacing and bit 5 Chinese-number spacing, each
            // with a companion bit six places higher that marks it as set at this level.
            charAttrs.allowEnglishNewLineInWord = textModel.allowEnglishNewLineInWord ? isAllowEnglishNewLineInWord(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x02) == 0x02;
            charAttrs.allowLineStartPunctuationCompress = textModel.lineStartPunctuationCompress ? isAllowLineStartPuncuationCompress(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x08) == 0x08;
            charAttrs.allowPunctuationOverflow = textModel.punctuationOverflow ? isAllowPunctuationOverflow(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x04) == 0x04;
            charAttrs.autoFitChineseNumberSpace = textModel.autoFitChineseNumberSpace ? isAutoFitChineseNumberSpace(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x20) == 0x20;
            charAttrs.autoFitChineseEnglishSpace = textModel.autoFitChineseEnglishSpace ? isAutoFitChineseEnglishSpace(attrs) : (AttrUtil.getDefault(-318, editorType) & 0x10) == 0x10;
            if(textModel.controlStartEndChar){
                charAttrs.controlStartEndChar = isControlStartEndChar(attrs);
            }
            charAttrs.needRaoPai = isNeedRaoPai(attrs);
        }
    }
	
	/**
	 * 获取段落属性
	 * @param perattr AttributeSet2 要查询的属性集
	 * @param style CharAttributes view使用的段落属性
	 */
	public void fillParaAttrForView1(AttributeSet2 perattr, CharAttributes style) {
		// Smaller paragraph fill driven by the static attrFilter's has* flags, converting with
		// pixelsPerPoint instead of scale; off is zeroed for the same reason as in
		// fillParaAttrForView.
		style.reset();
		for (int i = 0; i < off.length; i++) {
			off[i] = 0;
		}
		short[] attr = perattr.getAttributes(doors);
		if (attr == null)
			return;

		// 属性值右移一位后换算为像素
		style.rightIndent = ((attrFilter.hasRightIndent ? getAttributeFaster(attr, -326) : AttrUtil.getDefaultValue(-326, editorType)) >> 1)/100f*MeasureUtil.pixelsPerPoint;
						
		byte olvl = 0;
		int index;
		short[] list;
		
		if(attrFilter.hasList) {
			index = getAttributeFaster(attr, 145);
		}
		else {
			index = AttrUtil.getDefaultValue(145, editorType);
		}
		
		// As in fillParaAttrForView, 145 here indexes table 536870969, and only the no-tab case
		// clears the arrays.
		list = index < 0? null : (short[])getObject(536870969, index);
		if(list == null){
			style.tabCount = 0;
			if (style.tabCount > 0) {
				style.tabOffsets = new float[] {-1*MeasureUtil.pixelsPerPoint};
				style.tabPatterns = new int[] {6};
				style.tabStyles = new int[] { olvl };
			} else {
				style.tabOffsets = null;
				style.tabPatterns = null;
				style.tabStyles = null;
			}
		}

		// 左缩进
		style.leftIndent = (attrFilter.hasLeftIndent ? getParaLeftIndent(attr) : AttrUtil.getDefaultValue(-327, editorType)/100f)
				* MeasureUtil.pixelsPerPoint;
		// 得到特殊缩进类型
		style.specialIndentType = attrFilter.hasSpecialIndentType ? (byte) getParaSpecialIndentType(attr) : 0;
		// 特殊缩进值（首行缩进，悬挂缩进）
		style.specialIndentValue = (attrFilter.hasSpecialIndentValue ? (getParaSpecialIndentValue(attr)) : 0 / 100f)
				* MeasureUtil.pixelsPerPoint;
	}
	
	/**
	 * 获得段落上间距
	 * @param attr 属性数组
	 * @return 返回浮点数, 单位磅
	 */
	public float getAboveMargin(short[] attr) {
		// -47 in hundredths; null attrs give the sheet default.
		return getAttribute(attr, -47)/100F;
	}

	/**
	 * 得到绝对属性集：把属性集的全部基样式的属性依次合并到属性集自身的属性中
	 */
	public short [] getAbsoluteAttribute(AttributeSet2 styleId)
	{
		// Merges the element's attributes over its whole style chain into one array without -307
		// and -12, so it can be read without further style lookups. With no chain a copy of the
		// element's own array is returned, never the stored array itself.
		short [] attr = styleId.getAttributes(doors);
		int [] baseStyle = getBasedStyles(attr, null);
		if (baseStyle == null)
		{
			short [] temp = new short[attr.length];
			System.arraycopy(attr, 0, temp, 0, attr.length);
			return temp;
		}
		
		// baseStyle lists the nearest style first, so merging starts at the last (furthest) entry
		// and ends with the element's own attributes.
		short [] aStyle = (short [])getStyle(baseStyle[baseStyle.length-1]);
		for (int i = baseStyle.length - 2; i >= 0; i--)
		{
			aStyle = AttributeUtils.mergeAttrArray(aStyle, getStyle(baseStyle[i]));
		}
		
		aStyle = AttributeUtils.mergeAttrArray(aStyle, attr);
		
		// 删除基样式引用(-307)和-12属性
		if(aStyle != null && aStyle.length >= 3) {
			// After each removal index restarts at -3, so the loop rescans from 0 and catches
			// every -307 and -12 triple, including adjacent ones.
			for( int index=0; index < aStyle.length; index+=3){
				if( aStyle[index] == -307 || aStyle[index] == -12) {
					short[] after = new short[aStyle.length-3];
					System.arraycopy(aStyle, 0, after, 0, index);
					System.arraycopy(aStyle, index+3, after, index, aStyle.length-3-index);
					
					aStyle = after;
					index = -3;
				}
			}
		}
		return aStyle;
	}
	
	/**
	 * 把所有的名称集合成String数组
	 * @return 返回String数组
	 */
	public String[] getAllStyleNames()
	{
		// Names in aux row 50 column 0 carry a one-character type prefix, removed by substring(1);
		// null slots are skipped. Returns null when no name table exists.
		String[] dataArray = (String[])getData(doors.getAuxSheet(), 
			50, 0);
		if (dataArray == null)
		{
			return null;
		}
		int length = dataArray.length;
		for (int i = 0; i < dataArray.length; i++)
		{
			if (dataArray[i] == null)
			{
				length--;
			}
		}
		String[] sNameArray = new String[length];
		for (int i = 0, j = 0; i < dataArray.length; i++)
		{
			if (dataArray[i] != null)
			{
				sNameArray[j] = dataArray[i].substring(1);
				j++;
			}
		}
		
		return sNameArray;
	}

	/**
	 * 得到亚洲字体的名字
	 * 
	 * @return 该属性集拥有的亚洲字体名字
	 */
	public String getAsiaName(AttributeSet2 attr) {
		return getAsiaName(attr.getAttributes(doors));
	}
	
    /**
	 * 得到亚洲字体的名字
	 * @param attr 需要获取属性的属性集
	 * @param style 样式号
     * @return 字体名称
     */
    public String getAsiaName(AttributeSet2 attr, AttributeSet2 style)
    {
    	// Font index 107 resolved through attr and then style; a negative index means unset and
    	// gives the default East Asian font name, which depends on editor type 12.
    	int index = getAttribute(attr, style, 107);
		if (index < 0)
		{
			if (editorType == 12)
				return DefaultAttrs.asianFontName;
			return ThemeColors.fontNames[0];
		}

		// getRealFamily turns the stored name into its family name; the ForFC variants return the
		// stored name unchanged.
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
    }
	
	/**
	 * 得到亚洲字体的名字
	 * @param attr 属性数组
     * @return 字体名称
     */
    public String getAsiaName(short[] attr)
    {
    	// Same lookup on a raw array, with the sheet default applied.
    	int index = getAttribute(attr, 107);
		if (index < 0)
		{
			if (editorType == 12)
				return DefaultAttrs.asianFontName;
			return ThemeColors.fontNames[0];
		}

		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
    }
	
	/**
	 * 得到亚洲字体的名字
	 * @param attr 需要获取属性的属性集
	 * @param style 样式号
     * @return 字体名称
     */
    public String getAsiaName(short[] attr, short[] style, boolean iself)
    {
    	// iself makes a missing own value try the style with id 86 first (see getAttr with isThe).
    	int index = getAttribute(attr, style, 107, iself);
		if (index < 0)
		{
			if (editorType == 12)
				return DefaultAttrs.asianFontName;
			return ThemeColors.fontNames[0];
		}

		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
    }
	
	public String getAsiaNameForFC(AttributeSet2 attr) {
    	int index = getAttribute(attr, 107);
		if (index < 0)
		{
			if (editorType == 12)
				return DefaultAttrs.asianFontName;
			return ThemeColors.fontNames[0];
		}

		return (String) getObject(536870972, index);
	}
	
	/**
	 * 读取的格式为字体真实名字，不用于排版，用于传递
	 * @param attr 需要获取属性的属性集
	 * @param style 样式号
     * @return 字体名称
     */
    public String getAsiaNameForFC(AttributeSet2 attr, AttributeSet2 style)
    {
    	int index = getAttribute(attr, style, 107);
		if (index < 0)
		{
			if (editorType == 12)
				return DefaultAttrs.asianFontName;
			return ThemeColors.fontNames[0];
		}

		return (String) getObject(536870972, index);
    }
    
    /**
     * Raw index under 107 with the default applied; negative means unset.
     */
    public int getAsiaNameIndex(AttributeSet2 attr)
    {
    	return getAttribute(attr, 107);
    }
    
	/**
	 * 获取属性
	 * @param attr 属性数组
	 * @param name 要查询的属性项名称
	 * @return 返回查询的属性的序号
	 */
	public int getAttr(short[] attr, int name)
	{
		// Resolves name through attr and its -307 chain with no default; the binary search needs
		// attr sorted by key. For system type 1 the chain is followed only while the based style's
		// slot (aux row 50, column style + 2) holds data. Returns Integer.MIN_VALUE when nothing
		// is found.
		if (attr == null) {
			return Integer.MIN_VALUE;
		}
		if(attr.length == 0) {
			return Integer.MIN_VALUE;
		}
		int index = binarySearch(attr, name, attr.length);
		if (index >= 0) { // 属性自身拥有
			return PackedTable.pack(attr[index + 1], attr[index + 2]);
		}
		
		int baseStyle = PackedTable.lookup(attr, -307);
		if (baseStyle == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		if (doors.getSysSheet().getSystemType() != 1 ||
				getData(doors.getAuxSheet(), 50, baseStyle + 2) != null)
		{
			short [] aStyle = getStyle(baseStyle);
			return getAttr(aStyle, name);
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * 获取属性
	 * @param attr 属性数组
	 * @param name 要查询的属性项名称
	 * @param ignoreTileId 属性值须含有的标志位
	 * @return 返回查询的属性的序号
	 */
	protected int getAttr(short[] attr, int name, int ignoreTileId)
	{
		// Variant where an own value counts only if it shares a bit with ignoreTileId, the
		// companion bit that marks a flag as set at this level; otherwise lookup continues in the
		// based style. Example: -319 with mask 256 accepts a stored 0x104 but passes a stored
		// 0x008 on to the style. This variant does not check the system type.
		if (attr == null) {
			return Integer.MIN_VALUE;
		}
		if(attr.length == 0) {
			return Integer.MIN_VALUE;
		}
		int index = binarySearch(attr, name, attr.length);
		if (index >= 0) { // 属性自身拥有
			int attrValue = PackedTable.pack(attr[index + 1], attr[index + 2]);
			if((attrValue & ignoreTileId) != 0) {
				return attrValue;
			}
		}
		
		int baseStyle = PackedTable.lookup(attr, -307);
		if (baseStyle == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		short [] aStyle = getStyle(baseStyle);
		return getAttr(aStyle, name, ignoreTileId);
	}
	
	/**
	 * 取属性数组中，属性id为name的属性值
	 * @param attr 属性数组
	 * @param name 要取的属性id
	 * @param isThe 是否先取ID为86的样式的属性
	 * @return 取到的属性值，如果没取到，则返回Integer.MIN_VALUE
	 */
	public int getAttr(short[] attr, int name, boolean isThe)
	{
		// When name is missing and isThe is set, the style with id 86 is tried before the
		// element's own -307 style.
		if (attr == null) {
			return Integer.MIN_VALUE;
		}
		if(attr.length == 0) {
			return Integer.MIN_VALUE;
		}
		int index = binarySearch(attr, name, attr.length);
		if (index >= 0) { // 属性自身拥有
			return PackedTable.pack(attr[index + 1], attr[index + 2]);
		}
		
		int baseStyle = isThe ? getStyleIndexByID(86) : Integer.MIN_VALUE;
		if(baseStyle == Integer.MIN_VALUE) {
			baseStyle = PackedTable.lookup(attr, -307);
		}
		if (baseStyle == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		if (doors.getSysSheet().getSystemType() != 1 ||
				getData(doors.getAuxSheet(), 50, baseStyle + 2) != null)
		{
			short [] aStyle = getStyle(baseStyle);
			return getAttr(aStyle, name);
		}
		return Integer.MIN_VALUE;
	}
	
	/**
	 * 得到指定类型的属性的值
	 * @param ownedStyle 持有属性的样式
	 * @param name 要查询的属性名称
	 * @return 指定属性的值
	 */
	public int getAttribute(AttributeSet2 ownedStyle, int name) {
		return getAttribute(ownedStyle.getAttributes(doors), name);
	}
	
	/**
	 * 根据属性的名称得到属性值
	 * @param attr 持有属性的样式
	 * @param name 要查询的属性名称
	 * @param ignoreTileId 属性值须含有的标志位
	 * @return 指定属性的值
	 */
	protected int getAttribute(AttributeSet2 attr, int name, int ignoreTileId)
	{
		return getAttribute(attr.getAttributes(doors), name, ignoreTileId);
	}
	
	/**
	 * 根据属性的名称得到属性值
	 * @param ownedStyle 持有属性的样式
	 * @param otherCharStyle 非文档排版样式
	 * @param name 要查询的属性名称
	 * @return 指定属性的值
	 */
	public int getAttribute(AttributeSet2 ownedStyle, AttributeSet2 otherCharStyle, int name)
	{
		return getAttribute(ownedStyle.getAttributes(doors), otherCharStyle.getAttributes(doors), name);
	}
	
	/**
	 * 得到指定类型的属性的值
	 * @param attr 持有属性的属性数组
	 * @param name 要查询的属性名称
	 * @return 指定属性的值
	 */
	public int getAttribute(short[] attr, int name) {
		// Own chain first, then the sheet default for the current editorType.
		int value = getAttr(attr, name);
		
		if (value == Integer.MIN_VALUE) // 默认
		{
			value = AttributeUtils.getDefaultValueForSheet(name, editorType, doors);
		}
		return value;
	}
	
	/**
	 * 得到指定类型的属性的值
	 * @param attr 持有属性的属性数组
	 * @param name 要查询的属性名称
	 * @param ignoreTileId 属性值须含有的标志位
	 * @return 指定属性的值
	 */
	public int getAttribute(short[] attr, int name, int ignoreTileId) {
		// Same with the companion-bit mask passed to getAttr.
		int value = getAttr(attr, name, ignoreTileId);
		
		if (value == Integer.MIN_VALUE) // 默认
		{
			value = AttributeUtils.getDefaultValueForSheet(name, editorType, doors);
		}
		return value;
	}
	
	/**
	 * 先取自身属性，再取样式属性，最后取默认值
	 * @param owned 持有属性的属性数组
	 * @param style 样式属性数组
	 * @param name 要查询的属性名称
	 * @return 指定属性的值
	 */
	public int getAttribute(short[] owned, short[] style, int name)
	{
		// Looks in owned and its chain, then in the style named by style's -307 entry (the default
		// style index when it has none), then at the sheet default. A negative style index skips
		// the middle step.
		int value = getAttr(owned, name);
		
		if (value == Integer.MIN_VALUE)
		{
			int temp = Integer.MIN_VALUE;
			temp = getAttribute(style, -307);
			
			if (temp >= 0)
			{
				short [] aStyle = getStyle(temp);
				value = getAttr(aStyle, name);	
			}
			
			// 如果在样式中没有查到，只能去取拉文档默认值
			if (value == Integer.MIN_VALUE)
			{
				value = AttributeUtils.getDefaultValueForSheet(name, editorType, doors);
			}
		}
		
		return value;
	}
	
	/**
	 * 先取自身属性，再取样式属性，最后取默认值
	 * @param owned 持有属性的属性数组
	 * @param style 样式属性数组
	 * @param name 要查询的属性名称
	 * @param iself 取自身属性时是否先取ID为86的样式的属性
	 * @return 指定属性的值
	 */
	public int getAttribute(short[] owned, short[] style, int name, boolean iself)
	{
		// As above, with iself passed on to getAttr so owned first consults the style with id 86.
		int value = getAttr(owned, name, iself);
		
		if (value == Integer.MIN_VALUE)
		{
			int temp = Integer.MIN_VALUE;
			temp = getAttribute(style, -307);
			
			if (temp >= 0)
			{
				short [] aStyle = getStyle(temp);
				value = getAttr(aStyle, name);	
			}
			
			// 如果在样式中没有查到，只能去取拉文档默认值
			if (value == Integer.MIN_VALUE)
			{
				value = AttributeUtils.getDefaultValueForSheet(name, editorType, doors);
			}
		}
		
		return value;
	}
	
	/** 自动首用数字时字号，单位磅
	 * @param attr
	 * @param style
	 * @param iself
	 * @return
	 */
	public float getAutoSpaceFontSize(short[] attr, short[] style, boolean iself){
		// -288 stored in hundredths.
		return getAttribute(attr, style, -288, iself) / 100f;
	}
	
	/** 自动首用数字时字号，单位磅
	 * @param owned
	 * @param style
	 * @return
	 */
	public float getAutoSpaceFontSize(AttributeSet2 owned, AttributeSet2 style){
		return getAttribute(owned, style, -288) / 100f;
	}
	
	/** 自动首用数字时字号，单位磅
	 * @param attr
	 * @return
	 */
	public float getAutoSpaceFontSize(AttributeSet2 attr){
		return getAttribute(attr, -288) / 100f;
	}
	
	/** 获取 自选图形类型
	 * @param set
	 * @return -2为未设置
	 */
	public int getAutoshape(AttributeSet2 set){
		// 32732 in the other attributes; a negative index reports -2.
		int index = getOtherAttribute(set, 32732);
		return index < 0 ? -2 : index;
	}

	/**
	 * 获取BN片内标识
	 * @param attrSet
	 * @return 返回BN片内标识
	 */
	public int getBNIndex(AttributeSet2 attrSet)
	{
		return getBNIndex(attrSet.getAttributes(doors));
	}
	
	/**
	 * 获取BN片内标识
	 * @param attr 段落属性
	 * @return 返回BN片内标识
	 */
	public int getBNIndex(short[] attr)
	{
		// -10 with no default: Integer.MIN_VALUE when no list is set.
		return getAttr(attr, -10);
	}

	/**
	 * 获取BN属性
	 * @param attrSet
	 * @return
	 */
	public byte getBNLevel(AttributeSet2 attrSet)
	{
		return getBNLevel(attrSet.getAttributes(doors));
	}
	
	/**
	 * 获取BN属性
	 * @param attr 段落属性
	 * @return
	 */
	public byte getBNLevel(short[] attr)
	{
		// -54 list level with no default, -1 when unset.
		int value = getAttr(attr, -54);
		if (value == Integer.MIN_VALUE)
		{
			return -1;
		}
		return (byte)value;
	}
	
	
	 /**
     * 取二级列表每一级别的标号显示格式。
     * @param set
     * @return
     */
    public int [] getBNSequence(AttributeSet2 set)
    {
    	// 32735 in the other attributes indexes an int array in table 536870967; an array is
    	// returned only when it has exactly nine entries, one per list level.
    	short [] other = set.getOtherAttr();
    	if (!AttrUtil.hasAttrSafe(other, 32735))
    	{
    		return null;
    	}
    	int index = getAttribute(other, 32735);
    	if (index < 0)
    	{
    		return null;
    	}
    	
    	int [] array = (int[]) getObject(536870967, index);
    	if (array == null || array.length == 9)
    	{
    		return array;
    	}
    	return null;
    }
	
	/**
	 * 获取样式ID
	 * @param attr 属性集
	 * @return 返回样式libSheet的样式ID
	 */
	public int getBasedStyle(AttributeSet2 attr)
	{
		return getBasedStyle(attr.getAttributes(doors));
	}
	
	/**
	 * 获取样式ID
	 * @param attr 属性数组
	 * @return 返回样式libSheet的样式ID
	 */
	public int getBasedStyle(short[] attr)
	{
		// Based style index with the default applied; outside special content types a style whose
		// slot is gone is replaced by style 0.
		int baseStyleRef = getAttribute(attr, -307);
		
		if(!ContentTypeUtil.isSpecialContentType(editorType) && baseStyleRef>=0) {
			if((short [])getData(doors.getAuxSheet(), 50, baseStyleRef + 2) == null)	{
				baseStyleRef = 0;
			}				
		}
		
		return baseStyleRef;
	}
	
	/**
	 * 取属性数组的全部父样式的ID
	 * @param attr 属性数组
	 * @param baseStyle 现有的父样式ID
	 * @return 父样式数组，依次从高到低
	 */
	protected int[] getBasedStyles(short[] attr, int[] baseStyle)
	{
		// Collects based style indexes into baseStyle, nearest first, reading the first triple
		// only when its key is 0. With baseStyle null it returns that one index without going
		// further; with a list it appends the index and recurses into that style's attributes.
		if(attr==null)
		{
			return null;
		}
		if (attr.length < 3)
		{
			return null;
		}
		if (attr[0] != 0)
		{
			return baseStyle;
		}
		if (baseStyle == null)
		{
			return new int [] { PackedTable.pack(attr[1], attr[2])};
		}
		else
		{	
			int [] tempStyle = new int[baseStyle.length + 1];
			System.arraycopy(baseStyle, 0, tempStyle, 0, baseStyle.length);
			tempStyle[baseStyle.length] = PackedTable.pack(attr[1], attr[2]);
			return getBasedStyles(getStyle(tempStyle[baseStyle.length]), tempStyle);
		}
	}
	
	/**
	 * 获取段落下间距
	 * @param attr 属性数组
	 * @return 返回段落下间距，单位是cm
	 */
	public float getBelowMargin(short[] attr) {
		// -46 in hundredths.
		return getAttribute(attr, -46)/100F;
	}

	/**
	 * 获取装订线宽度
	 * @param attr 属性数组
	 * @return 返回装订线宽度，单位是cm
	 */
	public float getBindingLine(short[] attr)
	{
		return getAttribute(attr, -43)/100F;
	}
	
	/**
	 * 获取装订线位置
	 * @param attrSet 属性集
	 * @return 0-左装 1-顶装
	 */
	public int getBindingLinePosition(AttributeSet2 attrSet)
	{
		return getAttribute(attrSet, -42);
	}
	
	/**
	 * 得到ascii字体的special type
	 * 
	 * @return special type
	 */
	public int getBoldItalicType(AttributeSet2 attr) {
		// Bold (-306) goes in bit 0 and italic (-305) in bit 1, the layout setBoldItalicType
		// splits again. Example: bold 1 and italic 1 give 3.
		int type = 0;
		type = getAttribute(attr, -306);
		int temp = getAttribute(attr, -305);
		type = type + (temp << 1);
		
		return type;
	}

	/**
	 * 得到ascii字体的special type
	 * @param attr 
	 * @param style
	 * @return special type
	 */
	public int getBoldItalicType(AttributeSet2 attr, AttributeSet2 style) {
		int type = 0;
		type = getAttribute(attr, style, -306);
		int temp = getAttribute(attr, style, -305);
		type = type + (temp << 1);
		
		return type;
	}
	
	/**
	 * 得到complexText字体的special type
	 * 
	 * @return special type
	 */
	public int getBoldItalicTypeComplexText(AttributeSet2 attr) {
		int type = 0;
		
		type = getAttribute(attr, -284);
		int temp = getAttribute(attr, -283);
		type = type + (temp << 1);
		
		return type;
	}

	/**
	 * 得到complexText字体的special type
	 * @param attr 
	 * @param style
	 * @return special type
	 */
	public int getBoldItalicTypeComplexText(AttributeSet2 attr, AttributeSet2 style) {
		int type = 0;
		type = getAttribute(attr, style, -284);
		int temp = getAttribute(attr, style, -283);
		type = type + (temp << 1);
		
		return type;
	}
	
	/**
	 * 获取边框是否与正文对齐
	 * @param attrSet 属性集
	 * @return 0-按纸边 1-按文字
	 */
	public boolean getBorderAlignWithTableSection(AttributeSet2 attrSet)
	{
		// Stored 1 means true; any other value, including the default, is false.
		return getAttribute(attrSet, -21) == 1;
	}
	
	/**
	 * 获取边框是否应用于首页
	 * @param attr 属性数组
	 * @return true-应用于首页 false-不应用于首页
	 */
	public boolean getBorderApplyToFirstPage(short[] attr)
	{
		return getAttribute(attr, -20) == 1;
	}
	
	/**
	 * 获取边框是否应用于其它页
	 * @param attr 属性数组
	 * @return true-应用于其它页 false-不应用于其它页
	 */
	public boolean getBorderApplyToOtherPage(short[] attr)
	{
		return getAttribute(attr, -19) == 1;
	}
	
	/**
	 * 获取边框的颜色
	 * @param attr 属性数组
	 * @return 颜色
     */
	public com.android.a.a.g getBorderColor(short[] attr)
	{
		// -204 is read from this array only, without a style chain; Integer.MIN_VALUE + 1 is the
		// value setBorderColor writes for null.
		int argb = PackedTable.lookup(attr, -204);
		if(argb == Integer.MIN_VALUE + 1) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(argb);
	}
	
	/** 获取页面边框到文字底部
	 * @param attr 属性数组
	 * @param margin_ 是否忽略属性自身的from标志
	 * @return
	 */
	public float getBorderDistanceBottom(short[] attr, boolean margin_){
		// With margin_ set or a from value of 0 the stored or default distance is used; otherwise
		// only a stored value counts and 24 is returned without one. Stored in hundredths, e.g.
		// 400 gives 4.0.
		int distance;
		if (margin_ || getBorderDistanceFrom(attr) == 0)
			distance = getAttribute(attr, -23);
		else {
			distance = getAttr(attr, -23);
			if (distance == Integer.MIN_VALUE)
				return 24;
		}
		return distance/100F;
	}
	
	/** 页面边框距离
	 * @param attr 属性数组
	 * @return 0-文字 1-页边
	 */
	public int getBorderDistanceFrom(short[] attr){
		// -22 with the default applied; 0 means distances are measured from the text.
		return getAttribute(attr, -22);
	}
	
	/** 获取页面边框到文字左面
	 * @param attr 属性数组
	 * @param margin_ 是否忽略属性自身的from标志
	 * @return
	 */
	public float getBorderDistanceLeft(short[] attr, boolean margin_){
		int distance;
		if (margin_ || getBorderDistanceFrom(attr) == 0)
			distance = getAttribute(attr, -26);
		else {
			distance = getAttr(attr, -26);
			if (distance == Integer.MIN_VALUE)
				return 24;
		}
		return distance/100F;
	}
	
	/** 获取页面边框到文字右面
	 * @param attr 属性数组
	 * @param margin_ 是否忽略属性自身的from标志
	 * @return
	 */
	public float getBorderDistanceRight(short[] attr, boolean margin_){
		int distance;
		if (margin_ || getBorderDistanceFrom(attr) == 0)
			distance = getAttribute(attr, -25);
		else {
			distance = getAttr(attr, -25);
			if (distance == Integer.MIN_VALUE)
				return 24;
		}
		return distance/100F;
	}
	
	/** 获取页面边框到文字顶部
	 * @param attr 属性数组
	 * @param margin_ 是否忽略属性自身的from标志
	 * @return
	 */
	public float getBorderDistanceTop(short[] attr, boolean margin_){
		int distance;
		if (margin_ || getBorderDistanceFrom(attr) == 0)
			distance = getAttribute(attr, -24);
		else {
			distance = getAttr(attr, -24);
			if (distance == Integer.MIN_VALUE)
				return 24;
		}
		return distance/100F;
	}
	
	/** 是否具有 页面阴影
	 * @param attr 属性数组
	 * @return
	 */
	public boolean getBorderHasShadow(short[] attr)
	{
		return getAttribute(attr, -15) == 1;
	}
	
	/**
	 * 文字作为底边标志
	 * @param attr 属性数组
	 * @return
	 */
	public boolean getBorderIsInFront(short[] attr)
	{
		return getAttribute(attr, -18) == 1;
	}
	
	/** 获取边框是否属性页脚环绕
	 * @param attrSet
	 * @return true 环绕, false 不环绕
	 */
	public boolean getBorderIsSurroundFooter(AttributeSet2 attrSet)
	{
		return getAttribute(attrSet, -16) == 1;
	}
	
	/** 获取边框是否属性页眉环绕
	 * @param attrSet
	 * @return true 环绕, false 不环绕
	 */
	public boolean getBorderIsSurroundHeader(AttributeSet2 attrSet)
	{
		return getAttribute(attrSet, -17) == 1;
	}
	
	/**
	 * 获取边框线型
	 * @param attr 属性数组
	 * @return 线型
	 */
	public int getBorderLineType(short[] attr)
	{
		return getAttribute(attr, -205);
	}
	
	/**
	 * 获取边框设置
	 * @param attrSet 属性集
	 * @return 边框属性数组值，是边框属性的集合
	 */
	public short[] getBorderSetting(AttributeSet2 attrSet)
	{
		return getBorderSetting(attrSet.getAttributes(doors));
	}
	
	/**
	 * 获取边框设置
	 * @param attrSet 属性集
	 * @param style 样式属性集
	 * @return 边框属性数组值，是边框属性的集合
	 */
	public short[] getBorderSetting(AttributeSet2 attrSet, AttributeSet2 style)
	{
		int setting = getAttribute(attrSet, style, 151);
		if (setting < 0)
		{
			return new short[0];
		}
		
		return (short[]) getObject(536870969, setting);
	}
	
	/**
	 * 获取边框设置
	 * @param attr 属性数组
	 * @return 边框属性数组值，是边框属性的集合
	 */
	public short[] getBorderSetting(short[] attr)
	{
		// 151 indexes table 536870969; an empty array, not null, means no setting.
		int setting = getAttribute(attr, 151);
		if (setting < 0)
		{
			return new short[0];
		}
		
		return (short[]) getObject(536870969, setting);
	}
	
	/**
	 * 获取边框线宽
	 * @param attr 属性数组
	 * @return 宽度(pt)
	 */
	public float getBorderWidth(short[] attr) {
		// -203 in hundredths; createBorderAttribute stores width times 100.
		return getAttribute(attr, -203)/100F;
	}
	
	/**
	 * 获取大小写类型
	 * 
	 * @param attr
	 * @return 大小写类型
	 */
	public int getCapsType(AttributeSet2 attr) {
		return getAttribute(attr, -295);
	}

	/**
	 * 得到大小写的类型
	 * @param attr 
	 * @param style
	 * @return 大小写的类型
	 */
	public int getCapsType(AttributeSet2 attr, AttributeSet2 style) {
		return getAttribute(attr, style, -295);
	}

	/**
	 * 获取大小写类型
	 * 
	 * @param attr
	 * @param style
	 * @param iself
	 * @return 大小写类型
	 */
	public int getCapsType(short[] attr, short[] style, boolean iself) {
		return getAttribute(attr, style, -295, iself);
	}
	
	
	/**
     * 获取目录样式
     * @return 目录样式数组
     */
    public String[] getCatalogStyleNames()
    {
    	return null;
    }
    
	/**
	 * 获取字符的额外调整
	 * @param attr 属性集
	 * @return 字符调整数组的id
	 */
	public int getCharAdjustId(AttributeSet2 attr)
	{
		return getOtherAttribute(attr, 16661);
	}
	
	/**
	 * 获取字符的额外调整
	 * @param attr 属性集
	 * @param style 样式属性集
	 * @return 字符调整数组的id
	 */
	public int getCharAdjustId(AttributeSet2 attr, AttributeSet2 style)
	{
		// 16661 from the element's other attributes, then from the based style named by style's
		// -307 entry, then the sheet default.
		int id = getAttr(attr.getOtherAttr(), 16661);
		
		if(id==Integer.MIN_VALUE)
		{
			int temp = Integer.MIN_VALUE;
			temp = getAttribute(style, -307);
			
			if (temp >= 0)
			{
				short [] aStyle = getStyle(temp);
				id = getAttr(aStyle, 16661);	
			}
			if (id == Integer.MIN_VALUE)
			{
				id = getDefault(16661, editorType, doors);
			}
		}
		return id;
	}

	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @return 边框设置数组
	 */
	public short[] getCharBorder(AttributeSet2 attr)
	{
		// 51 indexes the border table 268435478; null when unset.
		int setting = getAttribute(attr, 51);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getShorts(268435478, setting);
	}
	
	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @param other 样式属性
	 * @return 边框设置数组
	 */
	public short[] getCharBorder(AttributeSet2 attr, AttributeSet2 other)
	{
		int setting = getAttribute(attr, other, 51);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getShorts(268435478, setting);
	}
	
	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @param other 样式属性
	 * @return 边框设置数组
	 */
	public short[] getCharBorder(short[] attr, short[] other, boolean iself)
	{
		int setting = getAttribute(attr, other, 51, iself);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getShorts(268435478, setting);
	}
	
	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @return 边框设置数组
	 */
	public short[] getCharBorderTwo(AttributeSet2 attr)
	{
		// Second character border under key 150, in the same table.
		int setting = getAttribute(attr, 150);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getShorts(268435478, setting);
	}
	
	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @param other 样式属性
	 * @return 边框设置数组
	 */
	public short[] getCharBorderTwo(AttributeSet2 attr, AttributeSet2 other)
	{
		int setting = getAttribute(attr, other,  150);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getShorts(268435478, setting);
	}

	public CharStyle getCharFontAttrsForView(AttributeSet2 attr, AttributeSet2 other, short[] attrs)
	{
		return getCharFontAttrsForView(attrFilter, attr, other, attrs);
	}
	/****************************************************************************/
	/**************************************字体**********************************/
	/****************************************************************************/

	/** 遍历文本区域的叶子元素，按字体名收集用到的字符 */
	public Hashtable getFontAndChar() {
		// Walks leaf elements from offset 0 until one ends past doors.getAreaEndOffset(0), and for
		// each character records the East Asian, Latin and complex-script font names resolved
		// against the paragraph at the leaf's start. The last cursor visited is recycled.
		ElementCursor traverser = doors.getLeafPath(0L);
		Hashtable font_long = new Hashtable();

		ElementCursor p = traverser;
		while (traverser != null) {
			p = traverser;
			if (traverser.getEndOffset() > doors.getAreaEndOffset(0L)) {
				break;
			}
			Paragraph paragraph = traverser.getElement();
			long offset = traverser.getStartOffset2();
			if (paragraph != null && paragraph.getAttributes(doors) != null) {
				String vfn = getAsiaName(paragraph, doors.getParagraph(offset));
				String hfn = getLatinName(paragraph, doors.getParagraph(offset));
				String cfn = getComplexTextName(paragraph, doors.getParagraph(offset));
				// Each character goes into all three font buckets.
				char[] chars = paragraph.getText().toCharArray();
				for (int j = 0; j < chars.length; j++) {
					font_long = addFontChar(vfn, chars[j], font_long);
					font_long = addFontChar(hfn, chars[j], font_long);
					font_long = addFontChar(cfn, chars[j], font_long);
				}
			}
			traverser = traverser.next();
		}
		ElementCursor.recycle(p);

		return font_long;
	}

	/**
	 * 取得显示用的字符属性。flags 决定各项是从属性中读取还是取默认值；
	 * 无任何属性时结果会缓存到 defaultFontAttrs。
	 */
	public CharStyle getCharFontAttrsForView(TextModel flags, AttributeSet2 charAttr, AttributeSet2 paraAttr,
			short[] extraAttrs) {
		// Null character attributes give a fresh CharStyle that is not cached.
		short[] charAttrs = charAttr.getAttributes(doors);
		short[] paraAttrs = paraAttr.getAttributes(doors);
		if (charAttrs == null) {
			return new CharStyle();
		}
		// A run with no own attributes, no extra attributes and a 0 under key 0 of the paragraph
		// reuses defaultFontAttrs; that object is shared, so callers must not modify it.
		boolean isDefault = charAttrs.length == 0 && getAttr(paraAttrs, 0) == 0 && extraAttrs == null;
		if (isDefault && defaultFontAttrs != null) {
			return defaultFontAttrs;
		}
		if (charAttr != null && paraAttr != null) {
			// hasLink is passed as the iself flag of the three-array getters, so linked runs first
			// consult the style with id 86.
			FileLink link = getHyperLink(charAttr);
			boolean hasLink = link != null && link.isModified();
			CharStyle style = new CharStyle();
			int strikeType;
			if (flags.useStrike) {
				strikeType = getStrikeType(charAttrs, paraAttrs, hasLink);
			} else {
				strikeType = AttributeUtils.getDefaultValueForSheet(-298, editorType, doors);
			}
			// Strike types other than 1 and 2 map to 0.
			style.strike = strikeType == 1 ? (byte) 1 : strikeType == 2 ? (byte) 2 : (byte) 0;
			int scriptType;
			if (flags.useScript) {
				scriptType = getScriptType(charAttrs, paraAttrs, hasLink);
			} else {
				scriptType = AttributeUtils.getDefaultValueForSheet(-297, editorType, doors);
			}
			style.strikeMode = scriptType == 1 ? (byte) 1 : scriptType == 2 ? (byte) 2 : (byte) 0;
			int decorateType;
			if (flags.useDecorateType) {
				decorateType = getDecorateType(charAttrs, paraAttrs, hasLink);
			} else {
				decorateType = AttributeUtils.getDefaultValueForSheet(-296, editorType, doors);
			}
			// Decorate types 2 and 3 give effect 1, 4 gives 2, 8 gives 3, anything else 0;
			// getDecorateType has already masked the value to its low four bits.
			style.effectType = decorateType != 2 && decorateType != 3
					? decorateType == 4 ? (byte) 2 : decorateType == 8 ? (byte) 3 : (byte) 0 : (byte) 1;
			// When useDecorateFlag is false, decorateType still holds the value from the decorate step,
			// so shadow comes from that value instead.
			if (flags.useDecorateFlag) { // choice: the decorate flag is the shadow switch, the decorate type the effect one
				decorateType = getDecorateType(charAttrs, paraAttrs, hasLink);
			}
			// Shadow holds for decorate types 1 and 3. Example: type 3 sets effect 1 and shadow
			// together.
			style.shadow = decorateType == 1 || decorateType == 3;
			int capsType;
			if (flags.useCaps) {
				capsType = getCapsType(charAttrs, paraAttrs, hasLink);
			} else {
				capsType = AttributeUtils.getDefaultValueForSheet(-295, editorType, doors);
			}
			style.smallCaps = capsType == 2 ? (byte) 2 : capsType == 1 ? (byte) 1 : (byte) 0;
			style.hidden = flags.useHidden ? isHidden(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultValueForSheet(-294, editorType, doors) == 1;
			// Defaults take bit 1 (field hidden) and bit 0 (in field) of the 16043 default.
			style.fieldHidden = flags.useFieldHidden ? isFieldHidden(charAttr)
					: (AttributeUtils.getDefaultAttrValue(16043, editorType) & 2) == 2;
			style.inField = flags.useField ? isField(charAttr)
					: (AttributeUtils.getDefaultAttrValue(16043, editorType) & 1) == 1;
			// hasBackground is left at the CharStyle default when the flag is off.
			if (flags.useTarget) {
				style.hasBackground = getTarget(charAttr) != 0;
			}
			style.underline = (byte) (flags.useUnderlineType ? getUnderlineType(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultAttrValue(-301, editorType));
			// getUnderlineColorForView falls back to the font colour when no underline colour is
			// stored.
			style.color = flags.useUnderlineColor ? getUnderlineColorForView(charAttrs, paraAttrs, hasLink)
					: ConstantPool.colorFromRgb(0, 0, 0);
			style.scale = flags.useCharZoom ? getCharZoom(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultAttrValue(-290, editorType) / 100.0F;
			// Spacing and position are hundredths, then MeasureUtil.unitScale.
			style.charSpace = (flags.useCharSpacing ? getAttribute(charAttrs, paraAttrs, -293, hasLink)
					: AttributeUtils.getDefaultAttrValue(-293, editorType)) / 100.0F * MeasureUtil.unitScale;
			style.charPosition = (flags.useCharPosition ? getAttribute(charAttrs, paraAttrs, -292, hasLink)
					: AttributeUtils.getDefaultAttrValue(-292, editorType)) / 100.0F * MeasureUtil.unitScale;
			float fontSize;
			if (flags.useFontSize) {
				fontSize = getFontSize(charAttrs, paraAttrs, hasLink);
			} else {
				fontSize = AttributeUtils.getDefaultAttrValue(-304, editorType) / 100.0F;
			}
			// fontSize is capped here and then compared: keepTogether is true when the auto-space
			// size is positive and not above it, e.g. 10 against 12.
			if (flags.limitFontSize && fontSize > flags.maxFontSize) {
				fontSize = flags.maxFontSize;
			}
			if (flags.forceFitText) { // choice: the -289 force flag, forceFitText in the twin AttributeStyleManager step
				style.autoFit = true;
			} else {
				style.autoFit = getAttribute(charAttrs, paraAttrs, -289, hasLink) == 1;
			}
			if (flags.useAutoSpaceFontSize) {
				style.autoSpaceFontSize = getAutoSpaceFontSize(charAttrs, paraAttrs, hasLink);
			} else {
				style.autoSpaceFontSize = AttributeUtils.getDefaultAttrValue(-288, editorType) / 100.0F;
			}
			style.keepTogether = style.autoSpaceFontSize <= fontSize && style.autoSpaceFontSize > 0.0F;
			style.size = flags.useEmphasisMark ? hasEmphasisMark(charAttrs, paraAttrs, hasLink)
					: AttributeUtils.getDefaultAttrValue(-279, editorType);
			// Only the attribute-free case is cached.
			if (isDefault) {
				this.defaultFontAttrs = style;
			}
			return style;
		}
		return this.defaultFontAttrs;
	}

	public float getCharPosition(AttributeSet2 attrset) {
		// Magnitude only; the sign gives the type.
		return Math.abs(getAttribute(attrset, -292) / 100.0F);
	}

	public float getCharPosition(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return Math.abs(getAttribute(attrset, paraAttr, -292) / 100.0F);
	}

	/** 0 为无偏移，1 为正值，2 为负值 */
	public int getCharPositionType(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -292);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public int getCharPositionType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -292);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public short[] getCharShading(AttributeSet2 attrset) {
		return getCharShading(attrset.getAttributes(doors));
	}

	public short[] getCharShading(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int idx = getAttribute(attrset, paraAttr, 62);
		// 62 indexes the shading table 268435479; null when unset.
		return idx < 0 ? null : getLib().getShorts(268435479, idx);
	}

	public short[] getCharShading(short[] attrs) {
		int idx = getAttribute(attrs, 62);
		return idx < 0 ? null : getLib().getShorts(268435479, idx);
	}

	public short[] getCharShading(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int idx = getAttribute(charAttr, paraAttr, 62, hasHyperLink);
		return idx < 0 ? null : getLib().getShorts(268435479, idx);
	}

	public float getCharSpace(AttributeSet2 attrset) {
		return Math.abs(getAttribute(attrset, -293) / 100.0F);
	}

	public float getCharSpace(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return Math.abs(getAttribute(attrset, paraAttr, -293) / 100.0F);
	}

	/** 0 为标准，1 为加宽，2 为紧缩 */
	public int getCharSpaceType(AttributeSet2 attrset) {
		int value = getAttribute(attrset, -293);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public int getCharSpaceType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -293);
		if (value == 0) {
			return 0;
		}
		if (value > 0) {
			return 1;
		}
		return 2;
	}

	public float getCharZoom(AttributeSet2 attrset) {
		// Stored as a percentage, so 100 gives 1.0.
		return getAttribute(attrset, -290) / 100.0F;
	}

	public float getCharZoom(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -290) / 100.0F;
	}

	public float getCharZoom(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -290, hasHyperLink) / 100.0F;
	}

	public final int[] getChildren(AttributeSet2 attrset) {
		// 16526 in the other attributes indexes an int array in aux table 77; a clone is returned
		// so callers cannot change the stored children, and an empty array comes back as null.
		int idx = getAttribute(attrset.getOtherAttr(), 16526);
		if (idx < 0) {
			return null;
		}
		int[] children = (int[]) doors.getAuxSheet().getAuxObject(77, idx);
		if (children != null && children.length != 0) {
			return children.clone();
		}
		return null;
	}

	public int getChineseAlignType(AttributeSet2 attrset) {
		return getChineseAlignType(attrset.getAttributes(doors));
	}

	public int getChineseAlignType(short[] attrs) {
		return getAttribute(attrs, -317);
	}

	public String getCircle(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, 152);
		if (idx < 0) {
			return null;
		}
		String circle = (String) getObject(536870966, idx);
		// An empty stored string is returned as a single space, so callers can tell it from unset
		// (null).
		return circle != null && circle.length() == 0 ? " " : circle;
	}

	public float getCircleSize(AttributeSet2 attrset) {
		// Stored times 1000 by setCircleSize, e.g. 1500 gives 1.5.
		return getAttribute(attrset, -11) / 1000.0F;
	}

	public int getCircledCharStyle(AttributeSet2 attrset) {
		return getAttribute(attrset, -282);
	}

	public String getCircledText(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, -6);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public ShapeStyle getClickActionInfo(AttributeSet2 attrset) {
		return null;
	}

	/****************************************************************************/
	/*************************************文档***********************************/
	/****************************************************************************/

	public int getDocProtectMode(AttributeSet2 set) {
		// The document settings below are plain key reads with the sheet default applied.
		return getAttribute(set, -388);
	}

	public int getDocProtectSpinCount(AttributeSet2 set) {
		return getAttribute(set, -629);
	}

	public int getDocFCPassword(AttributeSet2 set) {
		return getAttribute(set, -142);
	}

	public String getDocProtectCode(AttributeSet2 set) {
		// 121, 189 and 188 index the string table 536870966; null when unset.
		int idx = getAttribute(set, 121);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public String getDocProtectHash(AttributeSet2 set) {
		int idx = getAttribute(set, 189);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public String getDocProtectSalt(AttributeSet2 set) {
		int idx = getAttribute(set, 188);
		return idx < 0 ? null : (String) getObject(536870966, idx);
	}

	public int getDocViewType(AttributeSet2 set) {
		return getAttribute(set, -387);
	}

	public Document2 getDocument() {
		return doors;
	}

	/**
	 * 获取编辑器类型
	 * 
	 * @return 编辑器类型
	 */
	public int getEditorType() {
		return editorType;
	}

	@Deprecated
	public int getDoublelineID(AttributeSet2 set) {
		return getAttribute(set, -489);
	}

	public int getDoubleline(AttributeSet2 attrset) {
		return getAttribute(attrset, -487);
	}

	public int getEndNoteNumberFormat(AttributeSet2 attrset) {
		return getAttribute(attrset, -331);
	}

	public int getEndNoteBeginNumber(AttributeSet2 attrset) {
		return getAttribute(attrset, -358);
	}

	public int getEndNoteNumberType(AttributeSet2 attrset) {
		// -359 packs end note data: the own value counts only with companion bit 4 set, and bits 1
		// and 2 hold the numbering type. Example: 52 (0x34) gives (52 >> 1) & 3 = 2.
		return (getAttribute(attrset, -359, 16) >> 1) & 3;
	}

	public int getEndNotePositionType(AttributeSet2 attrset) {
		// Position is bit 0, accepted from this level only when companion bit 3 is set.
		return getAttribute(attrset, -359, 8) & 1;
	}

	public final int getEndPosition(AttributeSet2 attrset) {
		return getAttribute(attrset.getOtherAttr(), 16528);
	}

	public int getFootNoteNumberFormat(AttributeSet2 attrset) {
		return getAttribute(attrset, -332);
	}

	public int getFootNoteBeginNumber(AttributeSet2 attrset) {
		return getAttribute(attrset, -360);
	}

	public int getFootNoteNumberType(AttributeSet2 attrset) {
		// Same layout under -361 for footnotes.
		return (getAttribute(attrset, -361, 16) >> 1) & 3;
	}

	public int getFootNotePositionType(AttributeSet2 attrset) {
		return getAttribute(attrset, -361, 8) & 1;
	}

	public float getDocTab(AttributeSet2 attrset) {
		return getDocTab(attrset.getAttributes(doors));
	}

	public float getDocTab(short[] attrs) {
		// Hundredths; setDocTab stores value times 100.
		return ((float) getAttribute(attrs, -406)) / 100.0f;
	}

	public int getDocLanguageType(AttributeSet2 set) {
		return getAttribute(set, -14);
	}

	public int getDocFill(AttributeSet2 set) {
		return getAttribute(set, 61);
	}

	public String getEndPunctuation(AttributeSet2 attr2) {
		// The default punctuation string is returned when none is stored.
		String punc = FontNameUtil.defaultEndPunctuation;
		int idx = getAttribute(attr2, 119);
		if (idx < 0) {
			return punc;
		} else {
			return (String) getObject(536870966, idx);
		}
	}

	public int getFormula(AttributeSet2 attr2) {
		return getAttribute(attr2, 16658);
	}

	public int getColumnCount(AttributeSet2 attrset) {
		// getColumnHasLines and getColumnIsSameWidth read bits 1 and 0 of the same -357 value.
		return getAttribute(attrset, -357) >> 2;
	}

	public boolean getColumnHasLines(AttributeSet2 attrset) {
		return (getAttribute(attrset, -357) & 2) == 2;
	}

	public boolean getColumnIsSameWidth(AttributeSet2 attrset) {
		return (getAttribute(attrset, -357) & 1) == 1;
	}

	public float[] getColumnSpace(AttributeSet2 attrset) {
		// 101 and 100 index float arrays in table 536870968; an empty array is reported as null.
		int idx = getAttribute(attrset, 101);
		if (idx < 0) {
			return null;
		}
		float[] values = (float[]) getObject(536870968, idx);
		return values != null && values.length == 0 ? null : values;
	}

	public float[] getColumnWidth(AttributeSet2 attrset) {
		int idx = getAttribute(attrset, 100);
		if (idx < 0) {
			return null;
		}
		float[] values = (float[]) getObject(536870968, idx);
		return values != null && values.length == 0 ? null : values;
	}

	/** 自定义样式（样式 ID 为 4094）的名称，去掉首字符 */
	public String[] getCustomizedStyleNames() {
		// Names of styles without a -271 id, which getStyleID reports as 4094.
		DoorsRecord auxSheet = doors.getAuxSheet();
		String[] data = (String[]) getData(auxSheet, 50, 0);
		if (data == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<>();
		for (int i = 0; i < data.length; i++) {
			if (data[i] != null && getStyleID(getStyle(i)) == 4094) {
				list.add(data[i].substring(1));
			}
		}
		String[] names = new String[list.size()];
		list.toArray(names);
		return names;
	}

	public Object getData(DoorsRecord sheet, int type, int index) {
		return sheet.getValue(type, index);
	}

	public int getDecorateType(AttributeSet2 attrset) {
		// The low nibble is the type; setDecorateType keeps its companion bits in 0xf0.
		return getAttribute(attrset, -296) & 0xf;
	}

	public int getDecorateType(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -296) & 0xf;
	}

	public int getDecorateType(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -296, hasHyperLink) & 0xf;
	}

	public float[] getDeletedTabset(AttributeSet2 attrset) {
		return getDeletedTabset(attrset.getAttributes(doors));
	}

	public float[] getDeletedTabset(short[] attrs) {
		// 155 with no default: null when unset or negative.
		int idx = getAttr(attrs, 155);
		return idx < 0 ? null : (float[]) getObject(536870968, idx);
	}

	public int getDirection(AttributeSet2 attrset) {
		return getDirection(attrset.getAttributes(doors));
	}

	public int getDirection(short[] attrs) {
		return getAttribute(attrs, -8);
	}

	public com.android.a.a.g getDraftColor(AttributeSet2 attrset) {
		// Integer.MIN_VALUE + 1 means no colour, the value setDraftColor writes for null.
		int value = getAttribute(attrset, -384);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public int getDraftLineType(AttributeSet2 attrset) {
		return getAttribute(attrset, -382);
	}

	public int getDraftRowColumnType(AttributeSet2 attrset) {
		return getAttribute(attrset, -385);
	}

	public int getDraftType(AttributeSet2 attrset) {
		return getDraftType(attrset.getAttributes(doors));
	}

	public int getDraftType(short[] attrs) {
		return getAttribute(attrs, -386);
	}

	/** 取得页脚边距 */
	public float getFooterSpace(short[] attrs) {
		return ((float) getAttribute(attrs, -40)) / 100.0f;
	}

	/**
	 * 获取网格是否隐藏
	 * 
	 * @param attrs
	 *            属性数组
	 * @return 网格是否隐藏
	 */
	public boolean getGridHidden(short[] attrs) {
		return getAttribute(attrs, -484) == 1;
	}

	/**
	 * 获取网格颜色
	 * 
	 * @param attrs
	 *            属性数组
	 * @return 网格颜色
	 */
	public com.android.a.a.g getGridColor(short[] attrs) {
		int value = getAttribute(attrs, -485);
		// Integer.MIN_VALUE here means no stored value and no default, giving g.e.
		if (value == Integer.MIN_VALUE) {
			return com.android.a.a.g.e;
		}
		return ConstantPool.colorFromArgbInt(value);

	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param attrset
	 *            属性集合
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(AttributeSet2 attrset) {
		return getGridHorizontalSpace(attrset.getAttributes(doors));
	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param paraAttr
	 *            段落属性
	 * @param sectAttr
	 *            节属性
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(AttributeSet2 paraAttr, AttributeSet2 sectAttr) {
		// An explicit -404 is in hundredths; without one, half the section grid's line character
		// span is used, falling back to getDefaultLineCharSpan. Example: a span of 10.5 gives
		// 5.25.
		int value = getAttribute(paraAttr, -404);
		if (value == Integer.MIN_VALUE) {
			short[] grid = getSectionGrid(sectAttr);
			float span = getLineCharSpan(grid);
			if (span == Float.MIN_VALUE) {
				span = getDefaultLineCharSpan();
			}
			return span / 2;
		} else {
			return (float) value / 100;
		}
	}

	/**
	 * 获取水平网格间距
	 * 
	 * @param attrs
	 *            段落属性
	 * @return 水平网格间距
	 */
	public float getGridHorizontalSpace(short[] attrs) {
		// Float.MIN_VALUE tells callers that nothing was found.
		int value = getAttribute(attrs, -404);
		if (value == Integer.MIN_VALUE) {
			return Float.MIN_VALUE;
		} else {
			return (float) value / 100;
		}
	}

	protected int getDefault(int mask, int editorType, Document2 doc) {
		return AttributeUtils.getDefaultValueForSheet(mask, editorType, doc);
	}

	public String getComplexTextName(AttributeSet2 set) {
		return getComplexTextName(set.getAttributes(doors));
	}

	public String getComplexTextName(AttributeSet2 attr, AttributeSet2 paraAttr) {
		// 108 indexes the font name table; unset gives FontConstants.defaultLatinFontName.
		int index = getAttribute(attr, paraAttr, 108);
		if (index < 0) {
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public String getComplexTextName(short[] attrs) {
		int index = getAttribute(attrs, 108);
		if (index < 0) {
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public String getComplexTextName(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int index = getAttribute(charAttr, paraAttr, 108, hasHyperLink);
		if (index < 0) {
			return FontConstants.defaultLatinFontName;
		}
		return (String) getObject(536870972, index);
	}

	public int getComplexTextNameIndex(AttributeSet2 set) {
		return getAttribute(set, 108);
	}

	public float getFontSizeComplexText(AttributeSet2 attrset) {
		// Thousandths; setFontSizeComplexText stores value times 1000, e.g. 10.5 stores 10500.
		return ((float) getAttribute(attrset, -302)) / 1000.0f;
	}

	public float getFontSizeComplexText(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return ((float) getAttribute(attrset, paraAttr, -302)) / 1000.0f;
	}

	public float getFontSizeComplexText(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return ((float) getAttribute(charAttr, paraAttr, -302, hasHyperLink)) / 1000.0f;
	}

	public int getFollowStyle(AttributeSet2 attrset) {
		return getAttribute(attrset, -12);
	}

	public com.android.a.a.g getFontColor(AttributeSet2 attrset) {
		// Integer.MIN_VALUE + 1 means automatic and is reported as null.
		int value = getAttribute(attrset, -303);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColor(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		int value = getAttribute(charAttr, paraAttr, -303, hasHyperLink);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColor(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		int value = getAttribute(attrset, paraAttr, -303);
		if (value == -2147483647) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(value);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		// Passes ignoreColor true and isWordStyle false.
		return getFontColorForView(attrset, paraAttr, true, false);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 charAttr, AttributeSet2 paraAttr,
			boolean ignoreColor, boolean isWordStyle) {
		return getFontColorForView(charAttr, paraAttr, ignoreColor, isWordStyle, 0);
	}

	public com.android.a.a.g getFontColorForView(AttributeSet2 charAttr, AttributeSet2 paraAttr,
			boolean ignoreColor, boolean isWordStyle, int updateFlag) {
		short[] charAttrs = charAttr.getAttributes(doors);
		short[] paraAttrs = paraAttr.getAttributes(doors);
		boolean hasLink = false;
		FileLink link = getHyperLink(charAttr);
		if (link != null && link.isModified()) {
			hasLink = true;
		}
		// The booleans map by position: hasLink to group, ignoreColor to isTextElem and
		// isWordStyle to isHyperLink; type is always 0 from here.
		return getFontColorForView(charAttrs, paraAttrs, hasLink, ignoreColor, isWordStyle, 0);
	}

	public int getFontColorRGB(AttributeSet2 attrset) {
		return getAttribute(attrset, -303);
	}

	public int getFontColorScheme(AttributeSet2 attrset) {
		return getAttribute(attrset, -7);
	}

	public int getFontColorScheme(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return getAttribute(attrset, paraAttr, -7);
	}

	public int getFontColorScheme(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return getAttribute(charAttr, paraAttr, -7, hasHyperLink);
	}

	/** 字体大小 */
	public float getFontSize(AttributeSet2 attrset) {
		// Thousandths: 10500 gives 10.5.
		return ((float) getAttribute(attrset, -304)) / 1000.0f;
	}

	public float getFontSize(AttributeSet2 attrset, AttributeSet2 paraAttr) {
		return ((float) getAttribute(attrset, paraAttr, -304)) / 1000.0f;
	}

	public float getFontSize(short[] charAttr, short[] paraAttr, boolean hasHyperLink) {
		return ((float) getAttribute(charAttr, paraAttr, -304, hasHyperLink)) / 1000.0f;
	}

	/**
	 * 获取指定网格的水平间距
	 */
	public int getGridHorizontalSpan(AttributeSet2 pg) {
		return getAttribute(pg, -398);
	}

	/**
	 * 获取指定网格的起始点的横坐标离页边的距离
	 */
	public float getGridHorizontalStart(AttributeSet2 pg) {
		return (float) getAttribute(pg, -401) / 100;
	}

	/**
	 * 获取网格的类型
	 */
	public int getGridType(short[] attr) {
		// Application type 3 never uses a document grid.
		if (doors.getSysSheet().getAppType() == 3) {
			return 0;
		}
		return getAttribute(attr, -36);
	}

	/**
	 * 获取指定网格的垂直间距
	 */
	public float getGridVerticalSpace(AttributeSet2 pg) {
		return getGridVerticalSpace(pg.getAttributes(doors));
	}

	public float getGridVerticalSpace(short[] attr) {
		return 5;
	}

	/**
	 * 获取指定网格的垂直跨度
	 */
	public int getGridVerticalSpan(AttributeSet2 pg) {
		return getAttribute(pg, -397);
	}

	/**
	 * 获取指定网格的起始点的纵坐标离页边的距离
	 */
	public float getGridVerticalStart(AttributeSet2 pg) {
		return (float) getAttribute(pg, -400) / 100;
	}

	/**
	 * 获取页眉的边距
	 */
	public float getHeaderSpace(short[] attr) {
		return (float) getAttribute(attr, -41) / 100;
	}

	/**
	 * 获取高亮色。
	 * 
	 * @return 高亮色，未设置时为 null
	 */
	public com.android.a.a.g getHighlightColor(AttributeSet2 pg) {
		return getHighlightColor(pg.getAttributes(doors));
	}

	public com.android.a.a.g getHighlightColor(short[] attr) {
		// Highlight uses Integer.MIN_VALUE as none, unlike the font colour's Integer.MIN_VALUE +
		// 1.
		int index = getAttribute(attr, -287);
		if (index == Integer.MIN_VALUE) {
			return null;
		}
		return ConstantPool.colorFromArgbInt(index);
	}

	public FileLink getHyperLink(AttributeSet2 pg) {
		return null;
	}

	public int getHyperlinkFontColorScheme(AttributeSet2 pg) {
		return getAttribute(pg, -264);
	}

	public int getHyperlinkFontColorScheme(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -264);
	}

	public int getHyperlinkUnderlineColorScheme(AttributeSet2 pg) {
		return getAttribute(pg, -263);
	}

	public int getHyperlinkUnderlineColorScheme(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -263);
	}

	public String[] getIndexStyleNames() {
		// Names of styles whose -271 id is 10 to 18.
		String[] allStyles = (String[]) getData(doors.getAuxSheet(), 50, 0);
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] == null) {
				continue;
			}
			short[] attr = getStyle(i);
			int id = getStyleID(attr);
			// 筛选索引
			if (id >= 10 && id <= 18) {
				list.add(allStyles[i].substring(1));
			}
		}
		String[] result = new String[list.size()];
		list.toArray(result);
		return result;
	}

	public int getInputUnderlineType(AttributeSet2 pg) {
		return getAttribute(pg, -478);
	}

	public boolean getIsDobleline() {
		return isDoubleline;
	}

	public int getKuoHaoType(AttributeSet2 pg) {
		return getAttribute(pg, -488);
	}

	public int getLBCOperand(AttributeSet2 pg) {
		// Integer.MIN_VALUE (no value and no default) reads as 0.
		int anno = getAttribute(pg, -630);
		return anno != Integer.MIN_VALUE?anno:0;
	}

	public int getLangScript(AttributeSet2 pg) {
		return getAttribute(pg, -616);
	}
	
	public int getLangScript(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -616);
	}

	public int getLanguageMark(AttributeSet2 attr) {
		return getAttribute(attr, -268);
	}
	
	public int getLanguageMark(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -268);
	}

	public String getLatinName(AttributeSet2 pg) {
		return getLatinName(pg.getAttributes(doors));
	}

	public String getLatinName(AttributeSet2 pg, AttributeSet2 leaf) {
		// 106 indexes the font name table; unset gives the editor's default Latin font.
		int index = getAttribute(pg, leaf, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}

	public String getLatinName(short[] attr) {
		int index = getAttribute(attr, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}
	
	public String getLatinName(short[] pg, short[] leaf, boolean style) {
		int index = getAttribute(pg, leaf, 106, style);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return FontFileParseKit.getRealFamily((String) getObject(536870972, index), 0);
	}

	public String getLatinNameForFC(AttributeSet2 pg) {
		int index = getAttribute(pg, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return (String) getObject(536870972, index);
	}

	public String getLatinNameForFC(AttributeSet2 pg, AttributeSet2 leaf) {
		int index = getAttribute(pg, leaf, 106);
		if (index < 0) {
			if (editorType == 12) {
				return DefaultAttrs.latinFontName;
			}
			return ThemeColors.fontNames[2];
		}
		return (String) getObject(536870972, index);
	}

	public int getLatinNameIndex(AttributeSet2 pg) {
		return getAttribute(pg, 106);
	}

	public short[] getLeafAbsoluteAttribute(AttributeSet2 pg, AttributeSet2 leaf) {
		short[] pgattr = pg.getAttributes(doors);
		short[] attr = leaf.getAttributes(doors);
		// The paragraph's based styles are passed in when the leaf's are collected. The last index
		// in the result is the style whose attributes are merged under the paragraph's own below. With no based styles,
		// a copy of the paragraph attributes is returned so the caller never holds the element's
		// own array.
		int[] defindexes = getBasedStyles(attr, getBasedStyles(pgattr, null));
		if (defindexes == null) {
			short[] result = new short[pgattr.length];
			System.arraycopy(pgattr, 0, result, 0, pgattr.length);
			return result;
		}
		short[] basePGAttr = getStyle(defindexes[defindexes.length - 1]);

		short[] result = AttrUtil.subtractLeafAttributes(basePGAttr, pgattr);

		// 去除结果中的 -307 和 -12 属性
		if (result == null || result.length < 3) {
			return result;
		}
		// Restarts at -3 after a removal so every -307 and -12 triple goes.
		for (int i = 0; i < result.length; i += 3) {
			if (result[i] == -307 || result[i] == -12) {
				short[] tmpResult = new short[result.length - 3];
				System.arraycopy(result, 0, tmpResult, 0, i);
				System.arraycopy(result, i + 3, tmpResult, i, result.length - 3 - i);
				result = tmpResult;
				i = -3;
			}
		}
		return result;
	}

	public String getLeafShowDfText(AttributeSet2 leaf) {
		int index = getAttribute(leaf, 187);
		if (index < 0) {
			return null;
		}
		return (String) getObject(536870966, index);
	}

	public int getLeafShowDfTextFlag(AttributeSet2 leaf) {
		return getAttribute(leaf, -619);
	}

	/**
	 * Counts, then fills: styles whose type prefix is 0 or 2 are listed here, while
	 * getParaStyleNames takes types 1 and 3.
	 */
	public String[] getLeafStyleNames() {
		String[] allStyles = (String[]) getData(doors.getAuxSheet(), 50, 0);
		int cnt = 0;
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
				cnt++;
			}
		}
		String[] result = new String[cnt];
		cnt = 0;
		for (int i = 0; i < allStyles.length; i++) {
			if (allStyles[i] != null && (getStyleType(i) == 0 || getStyleType(i) == 2)) {
				result[cnt++] = allStyles[i].substring(1);
			}
		}
		return result;
	}

	/**
	 * Classifies a leaf by first match: a note text type other than 0 and 2 (16040 bits 2 and 3,
	 * companion mask 64) gives 15; circled (-282 above 0) or combined (-277 equal to 1) gives 19;
	 * a placeholder (-5 low nibble 1 to 9) gives 20; pinyin (32733) gives 13; an autoshape (32732)
	 * gives 22; otherwise 0.
	 */
	public int getLeafType(AttributeSet2 attr) {
		short[] style = attr.getAttributes(doors);
		int noteFlag = getAttribute(style, 16040, 64) >> 2 & 3;
		if (noteFlag != 0 && noteFlag != 2) {
			return 15;
		}
		if (getAttribute(style, -282) > 0 || getAttribute(style, -277) == 1) {
			return 19;
		}
		int ligature = getAttribute(style, -5) & 0x0000000f;
		if (ligature > 0 && ligature <= 9) {
			return 20;
		}
		short[] attrs = attr.getOtherAttr();
		if (getAttribute(attrs, 32733) >= 0) {
			return 13;
		} else if (getAttribute(attrs, 32732) >= 0) {
			return 22;
		}
		return 0;
	}

	public float getLeftMargin(short[] attr) {
		return (float) getAttribute(attr, -45) / 100;
	}

	/**
	 * The document's record cache takes precedence; lib is used only when no document is set.
	 */
	public AttributeTable getLib() {
		if (doors == null) {
			return lib;
		}
		return doors.getSysSheet().getModel().getRecordCache();
	}
	
	public int getLineCharCount(short[] attr) {
		return getAttribute(attr, -35);
	}

	public float getLineCharSpan(short[] attr) {
		int spaLine = getAttribute(attr, -34);
		// Stored times 10000; unset falls back to the computed default span. Example: 105000 gives
		// 10.5.
		return spaLine == Integer.MIN_VALUE ? getDefaultLineCharSpan() : ((float) spaLine) / 10000;
	}

	public float getLineNumberBetweenText(AttributeSet2 pg) {
		// setLineNumberBetweenText stores value times 10, so 5 reads back as 0.5.
		return getAttribute(pg, -349) / 10.0f;
	}

	public int getLineNumberSpace(AttributeSet2 pg) {
		return getAttribute(pg, -348);
	}

	public int getLineNumberType(AttributeSet2 pg) {
		return getAttribute(pg, -347);
	}

	public int getLinkrange(AttributeSet2 pg) {
		return getAttribute(pg, -265);
	}

	public int getMarginDirection(short[] attr) {
		return getAttribute(attr, -39);
	}

	public ShapeStyle getMoveActionInfo(AttributeSet2 pg) {
		return null;
	}

	public int getMultiPageType(AttributeSet2 pg) {
		return getAttribute(pg, -38);
	}

	public int getNoFareastLanguageMark(AttributeSet2 pg) {
		return getAttribute(pg, -371);
	}

	public int getNoFareastLanguageMark(AttributeSet2 pg,AttributeSet2 leaf) {
		return getAttribute(pg,leaf, -371);
	}

	public final int getNodeType(AttributeSet2 element) {
		return getAttribute(element.getOtherAttr(), 16524);
	}

	public com.android.a.a.g getNormalColor() {
		// Colour of style 0, resolved with that style as both the character and paragraph
		// attributes.
		SimpleAttributeSet attr = new SimpleAttributeSet(getStyle(0));
		return getFontColorForView(attr, attr);
	}

	public int getNoteTextType(AttributeSet2 pg) {
		// 16040 packs the note type in bits 0 and 1 (companion mask 16) and the note text type in
		// bits 2 and 3 (companion mask 64).
		return getAttribute(pg, 16040, 64) >> 2 & 3;
	}

	public int getNoteType(AttributeSet2 pg) {
		return getAttribute(pg, 16040, 16) & 3;
	}

	public Object getObject(int type, int index) {
		// Null when no record table can be reached.
		AttributeTable lib = getLib();
		if (lib != null) {
			return lib.getObjectAt(type, index);
		}
		return null;
	}

	public int getObjectAlignType(AttributeSet2 pg) {
		return getAttribute(pg, -405);
	}
	
	public int getOpenDocViewType() {
		return openDocViewType;
	}

	public float getOriginalFontSize(AttributeSet2 pg) {
		return (float) getAttribute(pg, -144) / 1000;
	}
	
	public float getOriginalFontSize(AttributeSet2 pg,AttributeSet2 leaf) {
		return (float) getAttribute(pg,leaf, -144) / 1000;
	}
	
	protected int getOtherAttribute(AttributeSet2 abstractElement, int i) {
		// Reads from the element's other-attribute array rather than its formatting attributes.
		return getAttribute(abstractElement.getOtherAttr(), i);
	}

	protected int getOtherAttribute(AttributeSet2 abstractElement, int i, int defaultAttValue) {
		return getAttribute(abstractElement.getOtherAttr(), i, defaultAttValue);
	}

	protected int getPGDefaulthangingSpace(short[] attr) {
		// 2700 hundredths when the paragraph shows a list number, 0 otherwise.
		return getBNIndex(attr) > 0 && !isHideBulletNumber(attr) ? 2700 : 0;
	}

	public int getPGFieldType(AttributeSet2 pg) {
		return getAttribute(pg, -272);
	}

	public int getPageLineCount(short[] attr) {
		return getAttribute(attr, -33);
	}

	public float getPageLineSpan(short[] attr) {
		int spaLine = getAttribute(attr, -32);
		// Stored times 10000; unset gives 5.
		return spaLine == Integer.MIN_VALUE ? 5f : ((float) spaLine) / 10000;
	}

	public ZoomData2 getPageViewZoom(AttributeSet2 leaf) {
		int zoomID = getAttribute(leaf, 129);
		// A fresh default zoom object is built on each call when none is stored.
		return zoomID < 0? new ZoomData2((short)100, (byte)0, (byte)-30, (byte)-30, 0) : (ZoomData2) getObject(536870971, zoomID);
	}

	public float getPaperHeight(short[] attr) {
		return (float) getAttribute(attr, -29) / 100;
	}

	public int getPaperSize(short[] attr) {
		return getAttribute(attr, -31);
	}

	public float getPaperWidth(short[] attr) {
		return (float) getAttribute(attr, -30) / 100;
	}

	public short[] getParaAboveBorder(AttributeSet2 para) {
		return getParaAboveBorder(para.getAttributes(doors));
	}

	public short[] getParaAboveBorder(short[] attr) {
		int index = getAttribute(attr, 47);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public short[] getParaAbsoluteAttribute(AttributeSet2 pgElement) {
		// As getLeafAbsoluteAttribute for a paragraph alone, using subtractParaAttributes; a copy
		// of the paragraph's array is returned when it has no chain.
		short[] pgattr = pgElement.getAttributes(doors);
		int[] defindexes = getBasedStyles(pgattr, null);
		if (defindexes == null) {
			short[] result = new short[pgattr.length];
			System.arraycopy(pgattr, 0, result, 0, pgattr.length);
			return result;
		}
		short[] basePGAttr = getStyle(defindexes[defindexes.length - 1]);
		short[] result = AttrUtil.subtractParaAttributes(basePGAttr, pgattr);
		// 去除结果中的 -307 和 -12 属性
		if (result == null || result.length < 3) {
			return result;
		}
		for (int i = 0; i < result.length; i += 3) {
			if (result[i] == -307 || result[i] == -12) {
				short[] tmpResult = new short[result.length - 3];
				System.arraycopy(result, 0, tmpResult, 0, i);
				System.arraycopy(result, i + 3, tmpResult, i, result.length - 3 - i);
				result = tmpResult;
				i = -3;
			}
		}
		return result;
	}

	public float getParaAfterSpace(AttributeSet2 para) {
		return getParaAfterSpace(para.getAttributes(doors));
	}

	public float getParaAfterSpace(short[] attr) {
		// Stored hundredths shifted left with the by-character flag in bit 0.
		return (getAttribute(attr, -323) >> 1)/100.0f;
	}

	public int getParaAlignType(AttributeSet2 para) {
		return getParaAlignType(para.getAttributes(doors));
	}

	public int getParaAlignType(short[] attr) {
		return getAttribute(attr, -329);
	}

	public int getParaBNIndex(AttributeSet2 para) {
		// Reads -10 only when the attribute set holds it, so the sheet default never stands in.
		return AttrUtil.hasAttribute(para, -10, doors) ?
				getAttribute(para, -10) : Integer.MIN_VALUE;
	}

	public byte getParaBNLevel(AttributeSet2 para) {
		if (AttrUtil.hasAttribute(para, -54, doors)) {
			int level = getAttribute(para, -54);
			return level == Integer.MIN_VALUE ? -1 : (byte) level;
		}
		return -1;
	}
	
	public float getParaBeforeSpace(AttributeSet2 para) {
		return getParaBeforeSpace(para.getAttributes(doors));
	}

	public float getParaBeforeSpace(short[] attr) {
		// Negative space clamps to 0.
		float v = (getAttribute(attr, -324) >> 1)/100.0f;
		if(v<0){
			return 0;
		}else{
			return v; 
		}
	}

	public short[] getParaBelowBorder(AttributeSet2 para) {
		return getParaBelowBorder(para.getAttributes(doors));
	}

	public short[] getParaBelowBorder(short[] attr) {
		int index = getAttribute(attr, 48);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public int getParaBodyIndex(AttributeSet2 para) {
		return getAttribute(para, -52);
	}

	public short[] getParaCentreBorder(AttributeSet2 para) {
		return getParaCentreBorder(para.getAttributes(doors));
	}

	public short[] getParaCentreBorder(short[] attr) {
		int index = getAttribute(attr, 153);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public boolean getParaIsAfterSpaceAuto(AttributeSet2 para) {
		return getParaIsAfterSpaceAuto(para.getAttributes(doors));
	}

	public boolean getParaIsAfterSpaceAuto(short[] attr) {
		return getAttribute(attr, -308) == 1;
	}

	public boolean getParaIsBeforeSpaceAuto(AttributeSet2 para) {
		return getParaIsBeforeSpaceAuto(para.getAttributes(doors));
	}

	public boolean getParaIsBeforeSpaceAuto(short[] attr) {
		return getAttribute(attr, -309) == 1;
	}

	public short[] getParaLeftBorder(AttributeSet2 para) {
		return getParaLeftBorder(para.getAttributes(doors));
	}

	public short[] getParaLeftBorder(short[] attr) {
		int index = getAttribute(attr, 49);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public float getParaLeftIndent(AttributeSet2 para) {
		return getParaLeftIndent(para.getAttributes(doors));
	}

	public float getParaLeftIndent(short[] attr) {
		// Scans the array linearly, so it also works on unsorted input: an own -327 wins (shifted
		// right to drop the by-character bit, then divided by 100), else the -307 style is asked
		// recursively, else the default. Example: a stored 601 (300 by character) gives 3.0.
		int rightSpace = Integer.MIN_VALUE;
		int hangSpace = Integer.MIN_VALUE;
		if(attr!=null&&attr.length!=0){
			for (int i = 0; i < attr.length; i += 3) {
				if(attr[i] == -327){
					rightSpace = PackedTable.pack(attr[i+1], attr[i+2]);
				}else if(attr[i] == -307){
					hangSpace = PackedTable.pack(attr[i+1], attr[i+2]);
				}
			}
		}
		if(rightSpace!=Integer.MIN_VALUE){
			return (rightSpace >> 1)/100.0f;
		}else if(hangSpace!=Integer.MIN_VALUE){
			return getParaLeftIndent(new SimpleAttributeSet(getStyle(hangSpace)));
		}
		int left = AttrUtil.getDefaultValue(-327,editorType) >> 1;
		return (float) left/100;
	}

	public int getParaLevel(AttributeSet2 para) {
		return getParaLevel(para.getAttributes(doors));
	}

	public int getParaLevel(short[] attr) {
		return getAttribute(attr, -328);
	}

	public int getParaLineSpaceType(AttributeSet2 para) {
		return getParaLineSpaceType(para.getAttributes(doors));
	}

	public int getParaLineSpaceType(short[] attr) {
		return getAttribute(attr, -322);
	}

	public float getParaLineSpaceValue(AttributeSet2 para) {
		return getParaLineSpaceValue(para.getAttributes(doors));
	}

	public float getParaLineSpaceValue(short[] attr) {
		return (float) getAttribute(attr, -321) / 100;
	}

	public int getParaListSequence(AttributeSet2 para, byte level) {
		// Levels 0 to 8 map to keys 16372 to 16380 in the other attributes; an out-of-range level
		// or an absent key gives 0.
		if (level < 0 || level > 8) {
			return 0;
		}
		short[] attrs = para.getOtherAttr();
		int atIndex = 16372 + level;
		return AttrUtil.containsKey(attrs, atIndex) ? getAttribute(attrs, atIndex) : 0;
	}

	public int[] getParaListSequences(AttributeSet2 para, byte level) {
		// level is clamped to 0..8. A nine-entry array comes back only when the level-0 key
		// exists; entries above level, and levels without a key, stay 0. Example: level 2 fills
		// result[0] to result[2].
		short[] attrs = para.getOtherAttr();
		if (level < 0) {
			level = 0;
		} else if (level > 8) {
			level = 8;
		}
		if (AttrUtil.containsKey(attrs, 16372)) {
			int listRestart = getAttribute(attrs, 16372);
			int[] result = new int[9];
			result[0] = listRestart;
			for (int i = 1; i < level + 1; i++) {
				int atIndex = 16372 + i;
				if (AttrUtil.containsKey(attrs, atIndex)) {
					result[i] = getAttribute(attrs, atIndex);
				}
			}
			return result;
		}
		return null;
	}

	public short[] getParaRightBorder(AttributeSet2 para) {
		return getParaRightBorder(para.getAttributes(doors));
	}

	public short[] getParaRightBorder(short[] attr) {
		int index = getAttribute(attr, 50);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435478, index);
	}

	public float getParaRightIndent(AttributeSet2 para) {
		// Drops the by-character bit before converting hundredths.
		int param = getAttribute(para, -326);
		return (param >> 1) / 100.0f;
	}

	public short[] getParaShading(AttributeSet2 para) {
		return getParaShading(para.getAttributes(doors));
	}

	public short[] getParaShading(short[] attr) {
		// 154 indexes the shading table 268435479.
		int index = getAttribute(attr, 154);
		if (index < 0) {
			return null;
		}
		return getLib().getShorts(268435479, index);
	}

	public int getParaSpecialIndentType(AttributeSet2 para) {
		return getParaSpecialIndentType(para.getAttributes(doors));
	}

  
    public int getParaSpecialIndentType(short[] attrs) {
        // The type comes from the sign of an own -325: 0 none, 1 positive, 2 negative, matching
        // what setParaSpecialIndentType writes.
        int wordLeft = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        int wordFirst = Integer.MIN_VALUE;
        byte cnOadd = -1;
        int styleID = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                    wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                } else if (attrs[k] == -54) {
                	cnOadd = (byte) PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                } 
            }
        }
        if (wordLeft != Integer.MIN_VALUE) {
        	if (wordLeft == 0) {
				return 0;
			} else {
				if (wordLeft > 0) {
					return 1;
				} else {
					return 2;
				}
			}
        } 
        
        // A -312 value of 1 replaces the list index with Integer.MIN_VALUE, so it counts as
        // negative below.
        if (wordFirst == 1) {
        	intol5 = Integer.MIN_VALUE;
        }
        
    	// Outside editor types 8, 9, 10, 11 and 14, a paragraph holding -10 whose value is
    	// negative, or that has a non-negative -54 level, has no special indent.
    	boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
    	
        if (asWord) {
	        if ((intol5 < 0 || cnOadd >= 0) && hasAttr10) {
	            return 0;
	        }
        }
        
        // Without an own value or a style the type is 0.
        if (styleID == Integer.MIN_VALUE) {
            return 0;
        }
        
        return getParaSpecialIndentType(new SimpleAttributeSet(getStyle(styleID)));
    }
    
  
    public float getParaSpecialIndentValue(AttributeSet2 attrSet) {
        return getParaSpecialIndentValue(attrSet.getAttributes(doors));
    }
    
  
    /**
     * Like getParaSpecialIndentType but returns the magnitude: an own -325 is shifted right, made
     * positive and divided by 100, e.g. -1200 gives 6.0. -312 and -10 act as in the type getter,
     * and the default applies when no style exists.
     */
    public float getParaSpecialIndentValue(short[] attrs) {
        int value=0;
        int wordFirst = Integer.MIN_VALUE;
        int wordLeft = Integer.MIN_VALUE;
        int styleID = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                	wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                } else if (attrs[k] == -54) {
                	PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                }
            }
        }
        if (wordLeft != Integer.MIN_VALUE) {
        	value=Math.abs(wordLeft>>1);
        	return value/100f;
        } else {
        	if (wordFirst == 1) {
        		intol5 = Integer.MIN_VALUE;
        	}
		}
        
        boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
        
        if (asWord) {
	        if (intol5 < 0  && hasAttr10 ) {
	            return 0.0f;
	        }
        }
        if (styleID == Integer.MIN_VALUE) {
        	value=AttributeUtils.getDefaultAttrValue(-325, editorType)>>1;
        	return Math.abs(value)/100f;
        }
        return getParaSpecialIndentValue(new SimpleAttributeSet(getStyle(styleID)));
    }
    /**
     * Same as getParaSpecialIndentValue but keeps the sign, so a stored -1200 reads as -6.0.
     */
    public float getParaSpecialTrueValue(AttributeSet2 attrSet) {
    	short[] attrs = attrSet.getAttributes(doors);
    	int styleID = Integer.MIN_VALUE;
        int value =0;
        int wordFirst = Integer.MIN_VALUE;
        int wordLeft = Integer.MIN_VALUE;
        int intol5 = Integer.MIN_VALUE;
        boolean hasAttr10 = false;
        if (attrs != null && attrs.length != 0) {
            for (int k = 0; k < attrs.length; k += 3) {
                if (attrs[k] == -325) {
                	wordLeft = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -307 ) {
                    styleID = PackedTable.pack(attrs[k + 1], attrs[k + 2]);
                } else if (attrs[k] == -10) {
                	intol5 = PackedTable.pack(attrs[k+1], attrs[k+2]);
                	hasAttr10 = true;
                }  else if (attrs[k] == -54) {
                	PackedTable.pack(attrs[k+1], attrs[k+2]);
                } else if (attrs[k] == -312) {
                	wordFirst = PackedTable.pack(attrs[k+1], attrs[k+2]);
                }
            }
        }
        if (wordLeft != Integer.MIN_VALUE) {
        	value=(wordLeft>>1);
        	return value/100f;
        } else {
        	if (wordFirst == 1) {
        		intol5 = Integer.MIN_VALUE;
        	}
		}
        boolean asWord = editorType != 8 && editorType != 9 && editorType != 10 &&
    			editorType != 11 && editorType != 14;
        if (asWord) {
	        if (intol5 < 0 && hasAttr10 ) {
	            return 0;
	        }
        }
        if (styleID == Integer.MIN_VALUE) {
        	value=AttributeUtils.getDefaultAttrValue(-325, editorType)>>1;
        	return value/100f;
        }
        return getParaSpecialTrueValue(new SimpleAttributeSet(getStyle(styleID)));
    }
    
  
    public int getParaSpecialType(AttributeSet2 attrSet) {
        return getParaSpecialType(attrSet.getAttributes(doors));
    }
    
  
    public int getParaSpecialType(short[] attrs) {
        // Own value only, with no style chain or default.
        return PackedTable.lookup(attrs, -311);
    }
    
  
    public String[] getParaStyleNames() {
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        int count = 0;
        String[] styleNames;
        
        for (int k = 0; k < names.length; k++) {
            if (names[k] != null && (getStyleType(k) == 1
                || getStyleType(k) == 3)) {
                count++;
            }
        }
        
        styleNames = new String[count];
        count = 0;
        for (int k = 0; k < names.length; k++) {
            if (names[k] != null && (getStyleType(k) == 1
                || getStyleType(k) == 3)) {
                styleNames[count++] = names[k].substring(1);
            }
        }
        
        return styleNames;
    }
    
  
    public int getParaVerAlignType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -258);
    }
    
  
    public int getParaWorkTable(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -48);
    }
    
  
    public final int getParentPosition(AttributeSet2 attrSet) {
        int parentPosition = getAttribute(attrSet.getOtherAttr(),
            16527);
        return parentPosition;
    }
    
  
    public TextRun getPinYin(AttributeSet2 attrSet) {
        // 32733 in the other attributes indexes aux table 33, which holds TextRun objects.
        int auxIndex = getOtherAttribute(attrSet, 32733);
        
        if (auxIndex < 0 ) {
            return null;
        } else {
            return (TextRun) getData(doors.getAuxSheet(), 33, auxIndex);
        }
    }
    
   
    public byte getPlaceHolder(AttributeSet2 attrSet) {
        return (byte) getAttribute(attrSet, -5);
    }
    
  
    public int getProductType(int type) {
        // Order matters: presentation types are tested before 6, 7 and 12.
        if ((type >= 0 && type <= 5)
            || type == 13 || type == 23 || type == 25) {
            return 0;
        } else if (ContentTypeUtil.isPresentationType(type)) {
            return 2; 
        } else if (type == 6 || type == 7
                || type == 12) {
            return 1;
        } else {
            return 3; 
        }
    }
    
  
    public int getRangeShareCount(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16291);
    }
    
   
    public String getReplaceFontName(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 109);
        if (index < 0) {
        	return ThemeColors.fontNames[2];
		}
        return (String) getObject(536870972, index);
    }
    public String getReplaceFontName(AttributeSet2 attrSet,AttributeSet2 attrSet1) {
        int index = getAttribute(attrSet,attrSet1, 109);
        if (index < 0) {
        	return ThemeColors.fontNames[2];
		}
        return (String) getObject(536870972, index);
    }
    public int getReplaceFontNameIndex(AttributeSet2 attrSet) {
        return getAttribute(attrSet, 109);
    }

    
  
    public int[] getRevision(AttributeSet2 attrSet) {
        if (attrSet != null) {
            return getRevision(attrSet.getOtherAttr());
        }
        
        return null;
    }
    
  
    /**
     * 16042 through the other array's own chain with no default; a negative index means no
     * revisions.
     */
    public int[] getRevision(short[] attrs) {
        if (attrs == null) {
            return null;
        }
        
        int attr = getAttr(attrs, 16042);
        if (attr < 0) {
            return null;
        } else {
            return (int[]) getObject(536870967, attr);
        }
    }
    
  
    public String getRevisionAuthor(int[] revision, int index) {
        // The first int of each revision indexes the author names in sys sheet row 19 column 0;
        // any out-of-range value gives null.
        if (revision == null || revision.length < (index + 1) * 4
                 ) {
            return null;
        }
        
        Object[] authorName = (Object[]) getData(doors.getSysSheet(), 19, 0); 
        
        if (authorName == null || index * 4 < 0
                || revision[index * 4] >= authorName.length || revision[index * 4] < 0) {
            return null;
        }
        
        return (String) authorName[revision[index * 4]];
    }
    
    
    public int getRevisionBalloon(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -390);
    }
    
    // Each revision takes four ints: author index, type, high and low time words.
    public int getRevisionCount(int[] revision) {
        if (revision == null) {
            return 0;
        }
        
        return revision.length / 4;
    }
    
 
    public long getRevisionTime(int[] revision, int index) {
        // Rounds a positive time down to a multiple of 60000, e.g. 125000 becomes 120000.
        long time = getRevisionTime_exact(revision, index);
        if (time > 0) {
            return (time / 60000) * 60000;
        }
        return time;
    }

    
    public long getRevisionTime_exact(int[] revision, int index) {
        if (revision == null || revision.length == 0 || revision.length < (index + 1) * 4
                 ) {
            return 0L;
        }
        
        // The high word goes into the upper 32 bits; a negative low word is added as its negation
        // plus Integer.MAX_VALUE, e.g. -1 adds 2147483648.
        long time = ((long) revision[index * 4 + 2]) << 32;
        int times=revision[index * 4 + 3];
        if (times<0) {
        	time+=(-revision[index * 4 + 3] + 2147483647L);
		}else {
			time+=revision[index * 4 + 3];
		}
        return time;
    }
    
   
    public int getRevisionType(int[] revision, int index) {
        if (revision == null || revision.length == 0 || (index + 1) * 4 < 0 || revision.length < (index + 1) * 4
                ) {
            return 0;
        }
        
        // The second int of each revision is its type; out-of-range indexes give 0.
        return revision[index * 4 + 1];
    }
    
  
    public int getRevisionViewMode(AttributeSet2 attrSet) {
        // printType 2 maps mode 1 to 0 and 3 to 2; printType 0 maps 0 to 1 and 2 to 3; other print
        // types keep the stored mode.
        int viewMode = getAttribute(attrSet, -394);
       
        if(printType == 2) {
            if (viewMode == 1) {
                viewMode = 0;
            } else if (viewMode == 3) {
                viewMode = 2;
            }
        } else if (printType == 0){
            if (viewMode == 0) {
                viewMode = 1;
            } else if (viewMode == 2) {
                viewMode = 3;
            }
        }
        return viewMode;
    }

    public float getRightMargin(short[] attrs) {
    	return getAttribute(attrs , -44)/100f;
    }

  
    public int getScriptType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -297);
    }
    public int getScriptType(AttributeSet2 attrSet, AttributeSet2 attrSet2) {
        return getAttribute(attrSet, attrSet2, -297);
    }  
    public int getScriptType(short[] attr, short[] attr2, boolean finalAttr) {
        return getAttribute(attr, attr2, -297, finalAttr);
    }  
    
  
    public short[] getSectAboveBorder(AttributeSet2 attrSet) {
        return getSectAboveBorder(attrSet.getAttributes(doors));
    }
    
   
    public short[] getSectAboveBorder(short[] attrs) {
        // 146 to 149 index the section borders in table 268435478.
        int index = getAttribute(attrs, 146);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getShorts(268435478, index);
    }
    
  
    public short[] getSectBelowBorder(AttributeSet2 attrSet) {
        return getSectBelowBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectBelowBorder(short[] attrs) {
        int index = getAttribute(attrs, 147);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getShorts(268435478, index);
    }
    
  
    public short[] getSectLeftBorder(AttributeSet2 attrSet) {
        return getSectLeftBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectLeftBorder(short[] attrs) {
        int index = getAttribute(attrs, 148);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getShorts(268435478, index);
    }
    
  
    public short[] getSectRightBorder(AttributeSet2 attrSet) {
        return getSectRightBorder(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectRightBorder(short[] attrs) {
        int index = getAttribute(attrs, 149);
        
        if (index < 0) {
            return null;
        }
        
        return getLib().getShorts(268435478, index);
    }
    
  
    public int getSectionAlignType(AttributeSet2 attrSet) {
        return getSectionAlignType(attrSet.getAttributes(doors));
    }
    
  
    public int getSectionAlignType(short[] attrs) {
        return getAttribute(attrs, -333);
    }
    
    
    public int getSectionDirection(AttributeSet2 attrSet) {
        return getDirection(attrSet);
    }
    
   
    public boolean getSectionFirstPage(AttributeSet2 attrSet) {
        // -365 bit 0 is the first-page flag, accepted from this level only with companion bit 2
        // (mask 4).
        int v = getAttribute(attrSet, -365, 4);
        return (v & 1) == 1;
    }
    
  
    public short[] getSectionGrid(AttributeSet2 attrSet) {
        return getSectionGrid(attrSet.getAttributes(doors));
    }
    
  
    public short[] getSectionGrid(short[] attrs) {
        // 90 indexes table 536870963; unset gives an empty array, not null.
        int index = getAttribute(attrs, 90);
        
        if (index < 0) {
            return new short[0];
        } else {
            return (short[]) getObject(536870963, index);
        }
    }
    
  
    public short[] getSectionMargin(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 113);
        
        if (index < 0) {
            return new short[0];
        } else {
            return (short[]) getObject(536870964, index);
        }
    }
    
  
    public boolean getSectionOddEvenPage(AttributeSet2 attrSet) {
        // Bit 1 with companion mask 8.
        int v = getAttribute(attrSet, -365, 8);
        return (v & 2) == 2;
    }
    
  
    public short[] getSectionPaper(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 114);
        
        if (index < 0) {
            return new short[0];
        }
        
        return (short[]) getObject(536870965, index);
    }
    
  
    public int getSectionPaperFirst(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -28);
    }
    
  
    public int getSectionPaperOther(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -27);
    }
    
  
    public int getSectionTitlePosition(AttributeSet2 attrSet) {
        return getSectionTitlePosition(attrSet.getAttributes(doors));
    }
    
  
    public int getSectionTitlePosition(short[] attrs) {
        return getAttribute(attrs, -2);
    }
    
  
    public int getSectionType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -363);
    }
    
  
    public com.android.a.a.g getShadingBackground(short[] attrs) {
        // Own value only; Integer.MIN_VALUE + 1 means no colour, as setShadingBackground writes
        // for null.
        int colorIndex = PackedTable.lookup(attrs, -212);
        
        if (colorIndex == -2147483647) {
            return null;
        } else {
            return ConstantPool.colorFromArgbInt(colorIndex);
        }
    }
    
  
    public com.android.a.a.g getShadingForeground(short[] attrs) {
        int colorIndex = PackedTable.lookup(attrs, -229);
        
        if (colorIndex == -2147483647) {
            return null;
        } else {
            return ConstantPool.colorFromArgbInt(colorIndex);
        }
    }
    
  
    public int getShadingIndex(short[] attrs) {
        return PackedTable.lookup(attrs, -230);
    }
    
  
    public int getShowBNIndex(AttributeSet2 attrSet) {
        return getShowBNIndex(attrSet.getAttributes(doors));
    }
    
  
    public int getShowBNIndex(short[] attrs) {
        // A hidden bullet reports no list index.
        if (!isHideBulletNumber(attrs)) {
            return getBNIndex(attrs);
        } else {
            return Integer.MIN_VALUE;
        }
    }
    
   
    public int getShowGridType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -399);
    }
    
 
    public int getSmartArtFlag(Paragraph element) {
        return getAttr(element.getOtherAttr(), 16565);
    }
    
  
    public int getSource(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16369);
    }
    
  
    public int getStartLineNumber(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -350);
    }

    
   
    public String getStartPunctuation(AttributeSet2 attrSet) {
        int index = getAttribute(attrSet, 120);
        if (index < 0) {
        	return FontNameUtil.startPunctuation;
		}
        return (String) getObject(536870966, index);
    }
    public int getStrikeType(AttributeSet2 attrSet) {
        return getAttribute(attrSet, -298);
    }
    public int getStrikeType(AttributeSet2 attrSet, AttributeSet2 attrSet2) {
        return getAttribute(attrSet, attrSet2, -298);
    }  
    public int getStrikeType(short[] attr, short[] attr2, boolean finalAttr) {
        return getAttribute(attr, attr2, -298, finalAttr);
    }
    public int getStrikeTypeForView(AttributeSet2 attr, AttributeSet2 attr2) {
        return getAttribute(attr, attr2, -298);
    }  
  
    public short[] getStyle(int styleID) {
        return  null;
    }
    
  
    public short[] getStyle(String styleName) {
        // Style data lives at column index + 2 of aux row 50, since columns 0 and 1 hold the name
        // table and the in-use list.
        int index = getStyleIndex(styleName);
        
        if (index < 0) {
            return null;
        }
        
        if (currentStyleIndex != index) {
            currentStyle = (short[]) getData(doors.getAuxSheet(), 50, index + 2);
        }
        
        return currentStyle;
    }
    
   
    public short[] getStyleByID(int id) {
        DoorsRecord auxSheet = doors.getAuxSheet();
        // Scans style slots from column 2 and returns the first whose -271 id matches.
        int count = auxSheet.getRowCount(50);
        
        for (int k = 2; k < count; k++) {
            short[] style = (short[]) getData(doors.getAuxSheet(), 50, k);
            if (style == null) {
                continue;
            }
            
            if (getStyleID(style) == id) {
                return style;
            }
        }
        
        return null;
    }
   
    public int getStyleID(short[] attrs) {
        // Styles without an own -271 id count as 4094.
        int styleID = PackedTable.lookup(attrs, -271);
        if (styleID == Integer.MIN_VALUE) {
            return 4094;
        } else {
            return styleID;
        }
    }
    
  
    public int getStyleIndex(String name) {
        if (name == null) {
            return -1;
        }
        
        // With no name table at all this returns 0, not -1.
        Object data = getData(doors.getAuxSheet(), 50, 0);
        Object[] names;
        String styleName;
        
        if (data == null) {
            return 0;
        } else {
            names = (Object[]) data;
        }
        
        int length = names.length;
        
        for (int k = 0; k < length; k++) {
            styleName = (String) names[k];
            if (styleName == null) {
                continue;
            }
            
            // Stored names carry a one-character style type prefix.
            boolean flag = (styleName.length() - 1 == name.length());
            int k1 = 0;
            
            // Compares name against the stored name after its prefix character, e.g. a stored
            // 1Body matches Body.
            while (flag && k1 < name.length()) {
                flag = styleName.charAt(k1 + 1) == name.charAt(k1);
                k1++;
            }
            if (flag) {
                return k;
            }
        }
        
        return -1;
    }
    
    /**
     * Same match as getStyleIndex, using startsWith at offset 1.
     */
    public int getStyleIndex1(String name) {
        if (name == null) {
            return -1;
        }
        
        Object data = getData(doors.getAuxSheet(), 50, 0);
        Object[] names;
        String styleName;
        
        if (data == null) {
            return 0;
        } else {
            names = (Object[]) data;
        }
        
        int length = names.length;
        
        for (int k = 0; k < length; k++) {
            styleName = (String) names[k];
            if (styleName != null) {
                boolean flag = styleName.startsWith(name, 1)
                    && (styleName.length() - 1 == name.length());
                if (flag) {
                	return k;
				}
            }
            
        }
        
        return -1;
    }
   
    public int getStyleIndexByID(int id) {
        DoorsRecord auxSheet = doors.getAuxSheet();
        int count = auxSheet.getRowCount(50);
        
        for (int k = 2; k < count; k++) {
            DoorsRecord auxSheet1 = doors.getAuxSheet();
            short[] style = (short[]) getData(auxSheet1, 50, k);
            if (style == null) {
                continue;
            }
            
            if (getStyleID(style) == id) {
                // Column k holds style k - 2.
                return k - 2;
            }
        }
        
        return -1;
    }
   
    public String getStyleName(int index) {
        if (index < 0) {
            return null;
        }
        
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        
        if (names == null || names.length <= 0) {
            return null;
        }
        
        if (index >= names.length) {
            return null;
        }
        
        String styleName = names[index];
        if (styleName == null) {
            return null;
        } else {
            return styleName.substring(1);
        }
    }
   
    public int[] getStyleNamesForHotkey() {
        // An empty in-use list is replaced by {0, 10} and written back, so this read can change
        // the document.
        int[] styleNames = (int[]) getData(doors.getAuxSheet(), 50, 1);
        if (styleNames == null || styleNames.length == 0) {
            styleNames = new int[] { 0, 10 };
            CodeClassifier.setRangeValue(doors, doors.getAuxSheet(), 50, 1, styleNames);
        }
        
        return styleNames;
    }
    
 
    public int[] getStyleRevision(int index) {
        int[] result = null;
        
        result = (int[]) getData(doors.getAuxSheet(), 51, index + 2);
        
        return result;
    }
    
  
    public int getStyleType(int index) {
        if (index < 0) {
            return 0;
        }
        
        String[] names = (String[]) getData(doors.getAuxSheet(), 50, 0);
        String value = names[index];
        
        if (value == null) {
            return 0;
        } else {
            // The type is the digit prefix of the stored name; 0 for a negative index or an empty
            // slot.
            return Integer.parseInt(value.substring(0, 1));
        }
    }
    
  
    public short[] getTabset(AttributeSet2 attrSet) {
        return getTabset(attrSet.getAttributes(doors));
    }
    
  
    public short[] getTabset(short[] attrs) {
        // 145 with no default indexes table 536870969; null when unset.
        int intAttr = getAttr(attrs, 145);
        
        if (intAttr < 0) {
            return null;
        } else {
            return (short[]) getObject(536870969, intAttr);
        }
    }
    
  
    public int getTarget(AttributeSet2 attrSet) {
        return getOtherAttribute(attrSet, 16370);
    }
    
   
    public final int getTemplateType(AttributeSet2 attrSet) {
        int fontID = getAttribute(attrSet.getOtherAttr(),
            16525);
        
        return fontID;
    }

    public short getTextAdjustWidth(AttributeSet2 ele) {
        return (short) getOtherAttribute(ele, 16428);
    }

    public short getTextAdjustWidth(AttributeSet2 ele, AttributeSet2 customAttr) {
        // 16428 from the other attributes, then from the based style named by customAttr, then the
        // default; the result is cut to a short.
        int v = getAttr(ele.getOtherAttr(), 16428);
        if (v != Integer.MIN_VALUE)
            return (short) v;
        int index = getAttribute(customAttr, -307);
        if (index >= 0) {
            v = getAttr(getStyle(index), 16428);
        }
        return (short) (v == Integer.MIN_VALUE ? getDefault(16428, editorType, doors) : v);
    }

    public int getTextBidiJoint(AttributeSet2 ele) {
        return getAttribute(ele, -145);
    }

    public int getTextBidiJoint(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -145);
    }

    public int getTextDirection(AttributeSet2 ele) {
        return getTextDirection(ele.getAttributes(doors));
    }

    public int getTextDirection(short[] attrs) {
        return getAttribute(attrs, -362);
    }

    public ElementDecoration getTextEffectAttrsForView(AttributeSet2 elem, AttributeSet2 elem2, short[] src) {
        return getTextEffectAttrsForView(attrFilter, elem, elem2, src);
    }

    public ElementDecoration getTextEffectAttrsForView(TextModel afilter, AttributeSet2 elem,
                                                       AttributeSet2 elem2, short[] src) {
        // Builds text effects (fill, outline, spacing, glow, outer scale, reflection) from elem,
        // with elem2 as the paragraph. Null own attributes give null, and an attribute-free run
        // reuses defaultTextEffectAttrs, shared with every caller. Each part is added only when
        // its type value is positive, though fill type 0 still produces an empty fill set; with
        // nothing set the result stays null.
        short[] attrs = elem.getAttributes(doors);
        if (attrs == null) {
            return null;
        }
        short[] par = elem2.getAttributes(doors);
        // 无自身属性时，结果作为默认文字效果缓存
        boolean needTemp = attrs.length == 0 && src == null && getAttr(par, 0) == 0;

        if (needTemp && defaultTextEffectAttrs != null) {
            return defaultTextEffectAttrs;
        }

        ElementDecoration result = null;

        if (elem != null && elem2 != null) {
            int fillType = FillAttrKit.getStyleInt518(this, elem, elem2);

            if (fillType > 0) {
                result = new ElementDecoration();

                TextStyleSet ts = new TextStyleSet();
                ts.fillType = (byte) fillType;

                // Solid fill: the scheme colour replaces the stored one when a scheme index 0 to 7
                // applies, then transparency is folded in; editors that use hyperlink colours drop
                // the colour for linked text.
                if (fillType == 1) {
                    TextColorAttr a = new TextColorAttr();

                    a.color = FillAttrKit.getStyleColor519(this, elem);
                    int op = FillAttrKit.getStyleInt611(this, elem);
                    a.color = getColorFromScheme(a.color, op, elem2);
                    a.transparency = FillAttrKit.getStyleFloat520(this, elem);
                    a.color = ColorUtil.withTransparency(a.color, (int) a.transparency);
                    if (ContentTypeUtil.usesHyperlinkColor(getEditorType())
                            && getHyperLink(elem) != null) {
                        a.color = null;
                    }
                    ts.solidFill = a;
                } else if (fillType == 2) {
                    ParaStyle aThis = new ParaStyle();

                    aThis.pattern = (byte) FillAttrKit.getStyleInt521(this, elem);
                    aThis.style = (byte) FillAttrKit.getLineWidthValue(this, elem);
                    aThis.alpha = FillAttrKit.getLineAlpha(this, elem);
                    ts.gradientFill = aThis;

                    int[] colors = FillAttrKit.getGradientColorsAttr(this, elem);
                    if (colors != null && colors.length > 0) {
                        com.android.a.a.g[] gc = new com.android.a.a.g[colors.length];
                        int po = colors.length;
                        for (int i = 0; i < po; i++) {
                            gc[i] = ConstantPool.colorFromArgbInt(colors[i]);
                        }
                        aThis.colors = gc;
                    }
                    aThis.fractions = FillAttrKit.getGradientFractionsAttr(this, elem);
                    aThis.margins = FillAttrKit.getGradientMarginsAttr(this, elem);
                    aThis.stops = FillAttrKit.getGradientStopsAttr(this, elem);
                    ts.gradientFill = aThis;

                } else if (fillType == 3) {
                    CharStyle2 b = new CharStyle2();

                    b.mode = FillAttrKit.getPictureMode(this, elem);
                    b.alignment = FillAttrKit.getPictureAlignment(this, elem);
                    b.flip = (byte) FillAttrKit.getPictureFlip(this, elem);

                    b.spacing = FillAttrKit.getTextSpacingAttr(this, elem);
                    b.secondSpacing = FillAttrKit.getSecondSpacingAttr(this, elem);
                    b.scale = FillAttrKit.getTextScaleAttr(this, elem);
                    b.secondScale = FillAttrKit.getSecondTextScaleAttr(this, elem);
                    b.tileFlag = (byte) FillAttrKit.getStyleInt554(this, elem);
                    b.transparency = FillAttrKit.getPictureTransparency(this, elem);
                    // The image name is read only for mode values of 32 and above or below 0.
                    b.imageName = (b.mode >= 32 || b.mode < 0) ? FillAttrKit.getFillImageAttr(this, elem) : null;
                    ts.pictureFill = b;
                } else if (fillType == 4) {
                    DualColorAttr pa = new DualColorAttr();
                    pa.pattern = FillAttrKit.getStyleInt559(this, elem);
                    pa.foreground = FillAttrKit.getFillColorStyle(this, elem);
                    pa.background = FillAttrKit.getSecondFillColorStyle(this, elem);

                    ts.patternFill = pa;
                }
                result.styleSet = ts;
                result.fill = TextEffectFill.of(ts);

            } else if (fillType == 0) {
                result = new ElementDecoration();
                TextStyleSet ts = new TextStyleSet();
                ts.fillType = (byte) fillType;
                result.styleSet = ts;
                result.fill = TextEffectFill.of(ts);
            }

            int mark = CharAttrs.getCharSize(this, elem);
            // Outline: transparency is folded into the colour only for type 2, and widths convert
            // to pixels.
            if (mark > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                FrameAttr fr = new FrameAttr();
                fr.type = mark;
                com.android.a.a.g borderColor = CharAttrs.getCharColor(this, elem);
                fr.transparency = CharAttrs.getOutlineTransparency(this, elem);
                fr.color = borderColor;
                int op = CharAttrs.getOutlineColorScheme(this, elem);
                fr.color = getColorFromScheme(fr.color, op, elem2);
                if (mark == 2) {
                    fr.color = ColorUtil.withTransparency(fr.color, (int) fr.transparency);
                }
                fr.innerStyle = CharAttrs.getInnerStyle(this, elem);
                fr.innerWidth = CharAttrs.getCharScale(this, elem) * MeasureUtil.pixelsPerPoint;
                fr.outerStyle = CharAttrs.getOuterStyle(this, elem);
                fr.outerWidth = CharAttrs.getCharFontRatio(this, elem) * MeasureUtil.pixelsPerPoint;
                fr.joinType = CharAttrs.getJoinType(this, elem);

                fr.headType = CharAttrs.getHeadType(this, elem);
                fr.headSize = CharAttrs.getHeadSize(this, elem);
                fr.tailType = CharAttrs.getTailType(this, elem);
                fr.tailSize = CharAttrs.getTailSize(this, elem);
                result.frame = fr;
                result.outline = fr;
            }

            int space = ParagraphAttrs.getAlignment(this, elem);
            if (space != 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                SpacingAttr sp = new SpacingAttr();
                sp.type = space;
                sp.style = ParagraphAttrs.getLeftIndent(this, elem);
                sp.direction = ParagraphAttrs.getFirstLineIndent(this, elem);
                sp.distance = ParagraphAttrs.getSpaceBefore(this, elem) * MeasureUtil.pixelsPerPoint;
                sp.blur = ParagraphAttrs.getShadowBlur(this, elem) * MeasureUtil.pixelsPerPoint;

                result.paragraph = sp;
            }

            int type = ParagraphAttrs.getAlignment(this, elem);
            if (type != 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                result.glowType = type;
                result.glowSize = ParagraphAttrs.getSpaceAfter(this, elem);
                result.glowColor = ParagraphAttrs.getBackColor(this, elem);
                result.glowColor = getColorFromScheme(result.glowColor, ParagraphAttrs.getOutlineLevel(this, elem), elem2);
                result.glowTransparency = ParagraphAttrs.getOpacity(this, elem);
            }

            float outer = FillAttrKit.getStyleFloat525(this, elem, elem2);
            if (outer > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                result.outerScale = outer;
                result.lineColor = FillAttrKit.getStyleColor524(this, elem, elem2);
            }

            // Reflection type 1 is a solid colour with scheme and transparency; any other positive
            // type is a gradient.
            int releaseType = FillAttrKit.getReflectionFillType(this, elem);
            float reflectSize = FillAttrKit.getReflectionSize(this, elem);

            if (releaseType > 0) {
                if (result == null) {
                    result = new ElementDecoration();
                }
                TextStyle ta = new TextStyle();
                ta.type = (byte) releaseType;

                if (releaseType == 1) {
                    ta.color = FillAttrKit.getReflectionColor(this, elem);
                    int op = FillAttrKit.getAlphaOverride(this, elem);
                    ta.color = getColorFromScheme(ta.color, op, elem2);
                    ta.transparency = (int) FillAttrKit.getSpacingRatio(this, elem);
                    ta.color = ColorUtil.withTransparency(ta.color, ta.transparency);
                } else {
                    ParaStyle aThis = new ParaStyle();
                    aThis.pattern = (byte) FillAttrKit.getBlurRadius(this, elem);
                    aThis.style = (byte) FillAttrKit.getGlowRadius(this, elem);
                    aThis.alpha = FillAttrKit.getSoftEdge(this, elem);
                    ta.gradient = aThis;

                    int[] colors = FillAttrKit.getGradientColorArray(this, elem);
                    if (colors != null && colors.length > 0) {
                        com.android.a.a.g[] gc = new com.android.a.a.g[colors.length];
                        int po = colors.length;
                        for (int i = 0; i < po; i++) {
                            gc[i] = ConstantPool.colorFromArgbInt(colors[i]);
                        }
                        aThis.colors = gc;
                    }
                    aThis.fractions = FillAttrKit.getGradientOffsets(this, elem);
                    aThis.margins = FillAttrKit.getGradientFractionArray(this, elem);
                    aThis.stops = FillAttrKit.getGradientAlphaArray(this, elem);
                }
                ta.size = (int) (reflectSize * MeasureUtil.pixelsPerPoint);
                ta.offset = FillAttrKit.getReflectionOffset(this, elem);
                ta.blur = FillAttrKit.getReflectionBlur(this, elem);
                ta.opacity = FillAttrKit.getReflectionOpacity(this, elem);
                ta.outlineWidth = FillAttrKit.getTextOutlineWidth(this, elem);
                result.textStyle = ta;
            }

            // Only the attribute-free case is cached.
            if (needTemp) {
                defaultTextEffectAttrs = result;
            }
        } else {
            return defaultTextEffectAttrs;
        }
        return result;
    }

    public int getText_22font_flag(AttributeSet2 ele) {
        return getAttribute(ele, -481);
    }

    public int getText_22font_flag(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -481);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 elem) {
        return getAttribute(elem, -262);
    }

    public int getTouchedHyperlinkFontColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -262);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 elem) {
        return getAttribute(elem, -261);
    }

    public int getTouchedHyperlinkUnderlineColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -261);
    }

    public com.android.a.a.g getUnderlineColor(AttributeSet2 ele) {
        // Integer.MIN_VALUE + 1 means no underline colour and is reported as null.
        int value = getAttribute(ele, -299);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColor(AttributeSet2 ele, AttributeSet2 atr) {
        int value = getAttribute(ele, atr, -299);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColor(short[] ele, short[]atr, boolean channel) {
        int value = getAttribute(ele, atr, -299, channel);
        return value == -2147483647 ? null : ConstantPool.colorFromArgbInt(value);
    }


    public int getUnderlineColorRGB(AttributeSet2 ele) {
        return getAttribute(ele, -299);
    }

    /**
     * 返回下划线的颜色索引
     */
    public int getUnderlineColorScheme(AttributeSet2 ele) {
        return getAttribute(ele, -266);
    }

    /**
     * 同上
     */
    public int getUnderlineColorScheme(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -266);
    }

    /**
     * 获取下划线的类型
     */
    public int getUnderlineType(AttributeSet2 ele) {
        return getAttribute(ele, -301);
    }

    public int getUnderlineType(AttributeSet2 ele, AttributeSet2 atr) {
        return getAttribute(ele, atr, -301);
    }

    public int getUnderlineType(short[] ele, short[] atr, boolean channel) {
        return getAttribute(ele, atr, -301, channel);
    }

    public com.android.a.a.g getUnderlineColorForView(AttributeSet2 ele, AttributeSet2 atr) {
        // No underline colour falls back to the font colour for view, then to
        // ThemeColors.fallbackColor.
        int value = getAttribute(ele, atr, -299);
        if (value == -2147483647) {
            com.android.a.a.g va = getFontColorForView(ele, atr);
            return va == null ? ThemeColors.fallbackColor : va;
        }
        return ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColorForView(short[] ele, short[]atr, boolean channel) {
        int value = getAttribute(ele, atr, -299, channel);
        if (value == -2147483647) {
            com.android.a.a.g va = getFontColorForView(ele, atr, channel, true, false, 0);
            return va == null ? ThemeColors.fallbackColor : va;
        }
        return ConstantPool.colorFromArgbInt(value);
    }

    public com.android.a.a.g getUnderlineColorForView2(AttributeSet2 ele, AttributeSet2 atr) {
        int value = getAttribute(ele, atr, -299);
        if (value == -2147483647) {
            return null;
        }
        return ConstantPool.colorFromArgbInt(value);
    }


    /**
     * 获取合并字符的东亚字体名
     */
    public String getUnitedAsiaFontName(AttributeSet2 com) {
        return getUnitedAsiaFontName(com.getAttributes(doors));
    }

    public String getUnitedAsiaFontName(AttributeSet2 com, AttributeSet2 comp) {
        // 111 is the combined-character East Asian font; unset falls back to the run's ordinary
        // East Asian font.
        int v = getAttribute(com, comp, 111);
        if (v < 0) {
            return getAsiaName(com, comp);
        }
        return (String) getObject(536870972, v);
    }


    public String getUnitedAsiaFontName(short[] elem) {
        int v = getAttribute(elem, 111);
        if (v < 0) {
            return getAsiaName(elem);
        }
        return (String) getObject(536870972, v);
    }

    public float getUnitedCharAboveLength(AttributeSet2 elem) {
        return getAttribute(elem, -274);
    }

    public float getUnitedCharFontSize(AttributeSet2 elem) {
        return getUnitedCharFontSize(elem.getAttributes(doors));
    }

    public float getUnitedCharFontSize(short[] elem) {
        // Thousandths, like the ordinary font size.
        int size = getAttribute(elem, -276);
        return size / 1000f;
    }

    /**
     * 获取合并字符的缩放比例
     */
    public float getUnitedCharZoom(AttributeSet2 elem) {
        // Percentage: 100 gives 1.0.
        int size = getAttribute(elem, -275);
        return size / 100f;
    }

    public String getUnitedLatinFontName(AttributeSet2 ele) {
        return getUnitedLatinFontName(ele.getAttributes(doors));
    }

    public String getUnitedLatinFontName(AttributeSet2 ele, AttributeSet2 atr) {
        int v = getAttribute(ele, atr, 110);
        if (v < 0) {
            return getLatinName(ele, atr);
        }
        return (String) getObject(536870972, v);
    }


    public String getUnitedLatinFontName(short[] ele) {
        int v = getAttribute(ele, 110);
        if (v < 0) {
            return getLatinName(ele);
        }
        return (String) getObject(536870972, v);
    }

    /**
     * 获取合并字符的文本
     */
    public String getUnitedText(AttributeSet2 com) {
        int value = getAttribute(com, -6);
        if (value < 0) return null;
        return (String) getObject(536870966, value);
    }

    public String[] getUsingStyleNames() {
        // rongcuo1 first removes in-use indexes whose style slot is gone. An absent list becomes
        // {0} and is written back.
        rongcuo1();
        int[] use = (int[]) getData(doors.getAuxSheet(), 50, 1);
        if (use == null) {
            use = new int[]{0};
            CodeClassifier.setRangeValue(doors, doors.getAuxSheet(), 50, 1, use);
        }
        String[] getStyle = (String[]) getData(doors.getAuxSheet(), 50, 0);
        if (getStyle == null) {
            return null;
        }
        ArrayList summary = new ArrayList();
        for (int i = 0; i < use.length; i++) {
            if (use[i] >= 0) {
                summary.add(getStyleName(use[i]));
            }
        }
        String[] style = new String[summary.size()];
        summary.toArray(style);
        return style;
    }

    public String[] getValidStyleNames() {
        // rongcuo prunes the valid list first; an absent list becomes {0, 10}, written back only
        // for sheet types 1 to 3. Indexes with no name are left out of the result.
        rongcuo();
        int[] validStyle = (int[]) getData(doors.getSysSheet(), 19, 4);
        if (validStyle == null) {
            validStyle = new int[]{0, 10};
            setWPSheetData(doors, doors.getSysSheet(), 19, 4, validStyle);
        }
        String[] getStyle = (String[]) getData(doors.getAuxSheet(), 50, 0);
        if (getStyle == null) {
            return null;
        }
        String[] style = new String[validStyle.length];
        int count = 0;
        for (int i = 0; i < validStyle.length; i++) {
            style[i] = getStyleName(validStyle[i]);
            if (style[i] == null) {
                count++;
            }
        }
        if (count > 0) {
            String[] reStyle = new String[style.length - count];
            int j = 0;
            for (int i = 0; i < style.length; i++) {
                if (style[i] != null) {
                    reStyle[j] = style[i];
                    j++;
                }
            }
            return reStyle;
        }

        return style;
    }

    /**
     * 取变量
     */
    public AttributeTable2 getVaribale(AttributeSet2 com) {
        // 192 indexes table 536870985.
        int value = getAttribute(com, 192);
        if (value < 0) {
            return null;
        }
        return (AttributeTable2) getObject(536870985, value);
    }

    public int getVolumePageCount(AttributeSet2 com) {
        return getAttribute(com, -37);
    }

    /**
     * 获取将要删除的制表位
     */
    public float[] getWillDeletedTabset(AttributeSet2 ele) {
        int v = getAttribute(ele, 104);
        if (v < 0) return null;

        return (float[]) getObject(536870968, v);
    }

    public int getZoomFont() {
        return 1;
    }

    public boolean hasLineNumber(AttributeSet2 ele) {
        return getAttribute(ele, -351) == 1;
    }

    public int hasEmphasisMark(AttributeSet2 elem, AttributeSet2 elem2) {
        return getAttribute(elem, elem2, -279);
    }

    public int hasEmphasisMark(AttributeSet2 ele) {
        return getAttribute(ele, -279);
    }

    public int hasEmphasisMark(short[] src, short[] p, boolean channel) {
        return getAttribute(src, p, -279, channel);
    }

    public boolean isAddNoSpaceForShift(AttributeSet2 com) {
        return isAddNoSpaceForShift(com.getAttributes(doors));
    }

    public boolean isAddNoSpaceForShift(short[] atrr) {
        // Bit 0 of -56.
        int a = getAttribute(atrr, -56);
        return (a & 1) == 1;
    }


    public boolean isAdjustEnglishPunctuationSpace(AttributeSet2 com) {
        return isAdjustEnglishPunctuationSpace(com.getAttributes(doors));
    }

    public boolean isAdjustEnglishPunctuationSpace(short[] atrr) {
        // -396 packs bit 0 English punctuation spacing (companion 8), bit 1 punctuation-only
        // compression (companion 16) and bit 2 custom first character (companion 32).
        return (getAttribute(atrr, -396, 8) & 1) == 1;
    }

    public boolean isAllowEnglishNewLineInWord(AttributeSet2 ele) {
        return isAllowEnglishNewLineInWord(ele.getAttributes(doors));
    }

    public boolean isAllowEnglishNewLineInWord(short[] atts) {
        return (getAttribute(atts, -318, 128) & 2) == 2;
    }

    public boolean isAllowLineStartPuncuationCompress(AttributeSet2 ele) {
        return isAllowLineStartPuncuationCompress(ele.getAttributes(doors));
    }

    public boolean isAllowLineStartPuncuationCompress(short[] atts) {
        return (getAttribute(atts, -318, 512) & 8) == 8;
    }

    public boolean isAllowMultipage() {
        return false;
    }

    public boolean isAllowPunctuationOverflow(AttributeSet2 ele) {
        return isAllowPunctuationOverflow(ele.getAttributes(doors));
    }

    public boolean isAllowPunctuationOverflow(short[] atts) {
        return (getAttribute(atts, -318, 256) & 4) == 4;
    }

    /**
     * 是否自动调整中英文之间的间距
     */
    public boolean isAutoFitChineseEnglishSpace(AttributeSet2 ele) {
        return isAutoFitChineseEnglishSpace(ele.getAttributes(doors));
    }

    public boolean isAutoFitChineseEnglishSpace(short[] atts) {
        return (getAttribute(atts, -318, 1024) & 0x10) == 16;
    }

    public boolean isAutoFitChineseNumberSpace(AttributeSet2 ele) {
        return isAutoFitChineseNumberSpace(ele.getAttributes(doors));
    }

    public boolean isAutoFitChineseNumberSpace(short[] atts) {
        return (getAttribute(atts, -318, 2048) & 0x20) == 32;
    }

    public boolean isAutoFitRightIndentToGrid(AttributeSet2 ele) {
        // -320 bit 1 with companion mask 16.
        return (getAttribute(ele, -320, 16) & 2) == 2;
    }

    /**
     * 是否为自选图形
     */
    public boolean isAutoshape(AttributeSet2 com) {
        int value = getOtherAttribute(com, 32732);
        return value >= 0;
    }

    public boolean isBold(AttributeSet2 ele) {
        return (getAttribute(ele, -306) & 1) == 1;
    }

    public boolean isBold(AttributeSet2 v, AttributeSet2 v1) {
        return (getAttribute(v, v1, -306) & 1) == 1;
    }

    public boolean isBold(short[] ele, short[] src, boolean channel) {
        return (getAttribute(ele, src, -306, channel) & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 ele) {
        return (getAttribute(ele, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(AttributeSet2 v, AttributeSet2 v1) {
        return (getAttribute(v, v1, -284) & 1) == 1;
    }

    public boolean isBoldComplexText(short[] ele, short[] src, boolean channel) {
        return (getAttribute(ele, src, -284, channel) & 1) == 1;
    }

	/**
	 * 获得复杂文字是否为粗体
	 */
	public boolean isBoldComplexTextForView(AttributeSet2 ca, AttributeSet2 att) {
		return ((getAttribute(ca, att, -284) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * 获得复杂文字是否为粗体
	 */
	public boolean isBoldComplexTextForView(AttributeSet2 ca,
			AttributeSet2 att,boolean isOld) {
			return ((getAttribute(ca, att, -284) & 0x01) == 1) ? true
					: false;
	}


	/**
	 * 获得样式的粗体属性
	 */
	public boolean isBoldForView(AttributeSet2 ca, AttributeSet2 att) {
		return ((getAttribute(ca, att, -306) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * 获得样式的粗体属性
	 */
	public boolean isBoldForView(AttributeSet2 ca, AttributeSet2 att,boolean isOld) {
		return ((getAttribute(ca, att, -306) & 0x01) == 1) ? true
				: false;
	}

	/**
	 * Character is snap to grid?
	 */
	public boolean isCharSnapToGrid(AttributeSet2 ca) {
		return getAttribute(ca, -289) == 1 ? true : false;
	}

	/**
	 * 获得字符网格选项
	 */
	public boolean isCharSnapToGrid(AttributeSet2 ca, AttributeSet2 att) {
		return getAttribute(ca, att, -289) == 1 ? true
				: false;
	}

	/**
	 * Character is 圈字符(enclosed chars)
	 */
	public boolean isCircledChar(AttributeSet2 ca) {
		return getAttribute(ca, -278) == 1;
	}

	/**
	 * comment hidden
	 */
	public boolean isCommentHidden(AttributeSet2 a) {
		return getAttribute(a, -141) == 1 ? true : false;
	}

	/**
	 * 判断att是否包含sbutt元素
	 */
	public boolean isContain(AttributeSet2 att, AttributeSet2 parent, SimpleAttributeSet sbutt) {
		// True when every key in sbutt resolves in att, with parent's style as fallback, to the
		// same value; flag keys, including -296, pass when AttrUtil.checkBits returns a
		// non-negative result.
		short[] sattr = sbutt.getAttributes(doors);
		short[] patt = att.getAttributes(doors);
		short[] ppatt = parent.getAttributes(doors);
		for (int i = 0; i < sattr.length; i += 3) {
			short k = sattr[i];
			int v = PackedTable.pack(sattr[i + 1], sattr[i + 2]);
			int tmp = getAttribute(patt, ppatt, k);
			boolean class8 = k == 16043 || k == 16040 || k == -320
					|| k == -396 || k == -319 || k == -318
					|| k == -365 || k == -361 || k == -359;
			if (class8 || k == -296) {
				if (AttrUtil.checkBits(tmp, v, AttributeUtils.getTypeSize(k)) < 0) {
					return false;
				}
				continue;
			}
			if (tmp != v) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断att是否包含sbutt元素
	 */
	public boolean isContain(AttributeSet2 att,SimpleAttributeSet sbutt) {
		// Same test against att alone.
		short[] sattr = sbutt.getAttributes(doors);
		short[] patt = att.getAttributes(doors);
		for (int i = 0; i < sattr.length; i += 3) {
			short k = sattr[i];
			int v = PackedTable.pack(sattr[i + 1], sattr[i + 2]);
			int tmp = getAttribute(patt,k);
			boolean class8 = k == 16043 || k == 16040 || k == -320
					|| k == -396 || k == -319 || k == -318
					|| k == -365 || k == -361 || k == -359;
			if (class8 || k == -296) {
				if (AttrUtil.checkBits(tmp, v, AttributeUtils.getTypeSize(k)) < 0) {
					return false;
				}
				continue;
			}
			if (tmp != v) {
				return false;
			}
		}
		return true;
	}

	public boolean isControlStartEndChar(AttributeSet2 a) {
		return isControlStartEndChar(a.getAttributes(doors));
	}

	public boolean isControlStartEndChar(short[] attrs) {
		// -318 bit 0 with companion mask 64.
		return (((getAttribute(attrs, -318, 64)) & (1)) == (1));
	}

	/**
	 * 获得文档参数，是否为末尾空格添加下划线
	 */
	public boolean isDocAddUnderlineForEndSpace(AttributeSet2 s) {
		return isDocAddUnderlineForEndSpace(s.getAttributes(doors));
	}

	/**
	 * 获得文档参数，是否为末尾空格添加下划线
	 */
	public boolean isDocAddUnderlineForEndSpace(short[] attrs) {
		return getAttribute(attrs, -1) == 1;
	}

	public boolean isDocCharCountHeaderFooter(AttributeSet2 a) {
		return getAttribute(a, -367) == 1 ? true : false;
	}

	/**
	 * 判断忽略字符处理
	 */
	public boolean isDocCharFater(AttributeSet2 a) {
		return isDocCharFater(a.getAttributes(doors));
	}

	/**
	 * 判断忽略字符处理
	 */
	public boolean isDocCharFater(short[] attr) {
		return getAttribute(attr, -368) == 1 ? true : false;
	}

	public boolean isDocFC(AttributeSet2 a) {
		return getAttribute(a, -169) == 1;

	}

	/**
	 * 获得文档参数,全角字符的处理
	 */
	public boolean isDocFullAngleHalfAngle(AttributeSet2 s) {
		return isDocFullAngleHalfAngle(s.getAttributes(doors));
	}

	/**
	 * 获得文档参数,全角字符的处理
	 */
	public boolean isDocFullAngleHalfAngle(short[] attr) {
		return getAttribute(attr, -372) == 1;
	}

	// hide space margin_break line break
	public boolean isDocHideSpace(AttributeSet2 att) {
		return getAttribute(att, -476) == 1 ? true : false;
	}

	/**
	 * 获得Document不插入Tabset
	 */
	public boolean isDocNotAddTabsetForHanging(AttributeSet2 s) {
		return isDocNotAddTabsetForHanging(s.getAttributes(doors));
	}

	/**
	 * 获得Document不插入Tabset
	 */
	public boolean isDocNotAddTabsetForHanging(short[] attr) {
		return getAttribute(attr, -376) == 1;
	}

	/**
	 * 是否不允许表格跨页
	 */
	public boolean isDocNotAllowTableCrossPage(AttributeSet2 a) {
		if (a == null) {
			return AttributeUtils.getDefaultAttrValue(-68, editorType) == 1;
		} else {
			return getAttribute(a, -68) == 1;
		}
	}

	/**
	 * 获得Document不使表格行高度自适应网格
	 */
	public boolean isDocNotChangeTableRowHeightToGrid(AttributeSet2 s) {
		return isDocNotChangeTableRowHeightToGrid(s.getAttributes(doors));
	}

	/**
	 * 获得Document不使表格行高度自适应网格
	 */
	public boolean isDocNotChangeTableRowHeightToGrid(short[] attr) {
		return getAttribute(attr, -373) == 1;
	}

	/**
	 * 不使用悬挂缩进
	 */
	public boolean isDocNotUseHanging(AttributeSet2 s) {
		// Own value only; unset reads as false.
		int value = getAttr(s.getAttributes(doors), -634);
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return value == 1;
	}

	/**
	 * 获得Document不在.htm，mht或者.mhtml中使用HTML Auto-space
	 */
	public boolean isDocNotUseHtmlParaAutoSpace(AttributeSet2 s) {
		return isDocNotUseHtmlParaAutoSpace(s.getAttributes(doors));
	}

	/**
	 * 获得Document不在.htm，mht或者.mhtml中使用HTML Auto-space
	 */
	public boolean isDocNotUseHtmlParaAutoSpace(short[] attr) {
		return getAttribute(attr, -374) == 1;
	}

	/**
	 * 判断显示所有标记
	 */
	public boolean isDocShowAll(AttributeSet2 a) {
		if (a == null) {
			return AttributeUtils.getDefaultAttrValue(-461, editorType) == 1;
		} else {
			return getAttribute(a, -461) == 1;
		}
	}

	/**
	 * 判断背景水印显示
	 */
	public boolean isDocShowBackground(AttributeSet2 a) {
		return isDocShowBackground(a.getAttributes(doors));
	}

	/**
	 * 判断背景水印显示
	 */
	public boolean isDocShowBackground(short[] attrs) {
		if (attrs == null) {
			return AttributeUtils.getDefaultAttrValue(-65, editorType) == 1;
		} else {
			return getAttribute(attrs, -65) == 1;
		}
	}

	/**
	 * 判断显示连字符
	 */
	public boolean isDocShowConnectCHar(AttributeSet2 a) {
		return getAttribute(a, -463) == 1 ? true : false;
	}

	/**
	 * 判断回车显示
	 */
	public boolean isDocShowEnter(AttributeSet2 a) {
		return getAttribute(a, -462) == 1 ? true : false;
	}

	/**
	 * 判断格式标志显示（样式属性）
	 */
	public boolean isDocShowFormat(AttributeSet2 a) {
		return getAttribute(a, -366) == 1 ? true : false;
	}

	/**
	 * 判断隐藏文字
	 */
	public boolean isDocShowHidden(AttributeSet2 a) {
		if (a instanceof Document2) {
			// Hidden text shows only for a document in read-only mode; any other attribute set
			// gives false.
			return AppSettings.isReadOnlyMode();
		} else
			return false;
	}

	/**
	 * 判断上下标符号显示
	 */
	public boolean isDocShowSeperateChar(AttributeSet2 a) {
		return getAttribute(a, -465) == 1 ? true : false;
	}

	/**
	 * 判断空格显示
	 */
	public boolean isDocShowSpace(AttributeSet2 a) {
		return getAttribute(a, -464) == 1 ? true : false;
	}

	/**
	 * 判断制表符显示
	 */
	public boolean isDocShowTabset(AttributeSet2 a) {
		return getAttribute(a, -467) == 1 ? true : false;
	}

	/**
	 * 表格行对齐网格
	 */
	public boolean isDocSnapToTableRow(AttributeSet2 parent) {
		return isDocSnapToTableRow(parent.getAttributes(doors));
	}

	/**
	 * 表格行对齐网格
	 */
	public boolean isDocSnapToTableRow(short[] attrs) {
		return getAttribute(attrs, -375) == 1;
	}

	/**
	 * 段落分割页标记和段标记
	 */
	public boolean isDocSplitPgBrkAndParaMark(AttributeSet2 att) {
		int value = getAttr(att.getAttributes(doors),-628);
		// Own value only; unset reads as true.
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return true;
	}

	/**
	 * 标点符号挤出页边界
	 */
	public boolean isDocUsePuncOver2003(AttributeSet2 att) {
		int value = getAttr(att.getAttributes(doors),-627);
		if (value != Integer.MIN_VALUE) {
			return value == 1;
		}
		return true;
	}

	/**
	 * Character is 浮雕效果(plastic effect)
	 */
	public boolean isEmboss(AttributeSet2 a) {
		short attr = -296;
		// -296 effect bits: 0x01 shadow, 0x02 hollow, 0x04 emboss, 0x08 engrave, as the setters
		// below write them.
		int tmp = getAttribute(a, attr);
		int type = 4;
		return (tmp & type) == type;
	}

	// Character is 浮雕效果(plastic effect)
	public boolean isEmboss(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -296;
		int tmp = getAttribute(a, attParent, attr);
		int type = 4;
		return (tmp & type) == type;
	}

	/**
	 * Character is 刻入效果 (engraving effect)
	 */
	public boolean isEngrave(AttributeSet2 a) {
		short attr = -296;
		int tmp = getAttribute(a, attr);
		int type = 0x08;
		return (tmp & type) == type;
	}

	/**
	 * Character is 刻入效果 (engrave effect)
	 */
	public boolean isEngrave(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -296;
		int tmp = getAttribute(a, attParent, attr);
		int type = 0x08;
		return (tmp & type) == type;
	}

	/**
	 * 判断a和att是否相等
	 */
	public boolean isEqual(AttributeSet2 a, AttributeSet2 att) {
		// Identical objects are equal; two Paragraphs compare pooled ids and two
		// SimpleAttributeSets compare contents. For other pairs attrs1 is the Paragraph's array
		// when one side is a Paragraph.
		if (a == att)
			return true;

		if (a instanceof Paragraph && att instanceof Paragraph) {
			return ((Paragraph) a).getAttrsID() == ((Paragraph) att).getAttrsID();
		} else if (a instanceof SimpleAttributeSet && att instanceof SimpleAttributeSet) {
			return AttributeUtils.sameAttributes((SimpleAttributeSet) a, (SimpleAttributeSet) att);
		} else {
			short[] attrs1;
			short[] attrs2;

			if (a instanceof Paragraph && att instanceof SimpleAttributeSet) {
				attrs1 = a.getAttributes(doors);
				attrs2 = att.getAttributes(doors);
			} else {
				attrs1 = att.getAttributes(doors);
				attrs2 = a.getAttributes(doors);
			}
			if (attrs1.length == attrs2.length && attrs1.length == 0)
				return true;

			if (attrs1.length == 0 || attrs2.length == 0)
				return false;
			int offset = 0;

			// A leading key-0 triple in attrs1 is skipped, so attrs1 must then hold exactly one
			// triple more than attrs2.
			if (attrs1[0] == 0) {
				offset += 3;
			}

			if (attrs1.length != attrs2.length + offset)
				return false;
			for (int i = offset; i < attrs1.length; i += 3) {

				int idx = i - offset;
				if (attrs1[i] != attrs2[idx])
					return false;
				boolean class8 = attrs1[i] == 16043 || attrs1[i] == 16040
						|| attrs1[i] == -320 || attrs1[i] == -396
						|| attrs1[i] == -319 || attrs1[i] == -318
						|| attrs1[i] == -365 || attrs1[i] == -361 || attrs1[i] == -359
						|| attrs1[i] == -296;
				// Flag keys are equal when AttrUtil.checkBits returns 1.
				if (class8) {
					int tmp1 = PackedTable.pack(attrs1[i + 1], attrs1[i + 2]);
					int tmp2 = PackedTable.pack(attrs2[idx + 1], attrs2[idx + 2]);
					if (AttrUtil.checkBits(tmp1, tmp2, AttributeUtils.getTypeSize(attrs1[i])) != 1)
						return false;
					continue;
				}
				if (attrs1[i + 1] != attrs2[idx + 1] || attrs1[i + 2] != attrs2[idx + 2])
					return false;
			}

			return true;
		}
	}

	/**
	 * Character is 使用了东亚指定的字符 (East Asian script)?
	 */
	public boolean isFarEastScript(AttributeSet2 a) {
		short attr = -58;
		int tmp = getAttribute(a, attr);
		return tmp == 1;
	}

	/**
	 * Character is 使用了东亚指定的字符 (East Asian script)?
	 */
	public boolean isFarEastScript(AttributeSet2 a, AttributeSet2 attParent) {
		short attr = -58;
		int tmp = getAttribute(a, attParent, attr);
		return tmp == 1;
	}

	public boolean isFarEastScript(short[] atts, short[] pAtts, boolean flag) {
		short attr = -58;
		int tmp = getAttribute(atts, pAtts, attr, flag);
		return tmp == 1;
	}

	/**
	 * Character is 域(field)?
	 */
	public boolean isField(AttributeSet2 a) {
		// 16043 in the other attributes: bit 0 field (companion mask 4) and bit 1 field hidden
		// (companion mask 8).
		return (getOtherAttribute(a, 16043, 4) & 1) == 1;
	}

	public boolean isFieldHidden(AttributeSet2 att) {
		return ((getOtherAttribute(att, 16043, 8)) & 2) == 2;
	}

	/**
	 * 是否是域的特殊隐藏属性
	 */
	public boolean isFieldSpecialHidden(AttributeSet2 a) {
		return getAttribute(a, -273) == 1 ? true : false;
	}

	/**
	 * 首字用户自定义
	 */
	public boolean isFirstCharCustom(AttributeSet2 a) {
		boolean class8 = ((getAttribute(a, -396, 32)) & 4) == 4;
		return class8;
	}

	// 使用网格行距，字符网格
	public boolean isGridUseMargin(AttributeSet2 a) {
		return getAttribute(a, -402) == 1 ? true : false;
	}

	/**
	 * 判断是否隐藏
	 */
	public boolean isHidden(AttributeSet2 a) {
		return getAttribute(a, -294) == 1;
	}

	/**
	 * 判断是否隐藏
	 */
	public boolean isHidden(AttributeSet2 a, AttributeSet2 attParent) {
		return getAttribute(a, attParent, -294) == 1;
	}

	public boolean isHidden(short[] atts, short[] pAtts, boolean flag) {
		return getAttribute(atts, pAtts, -294, flag) == 1;
	}

	/**
	 * 是否隐藏
	 * 
	 * @param flag:标记是否强制解析
	 */
	public boolean isHiddenForView(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		// Collects own comment (-141), special (-273) and print (-267) hidden flags, then checks
		// in order: character hidden unless show-all, field hidden, comment hidden, special hidden
		// unless show-all, revision hidden, autoshape, and print-hidden when the context hides
		// revision space.
		short[] arr = a.getAttributes(doors);
		boolean specialHidden = false;
		boolean commentHidden = false;
		boolean revisionHidden = false;
		for (int index = 0; index < arr.length; index += 3) {
			int key = arr[index];
			int value = PackedTable.pack(arr[index + 1], arr[index + 2]);
			if (key == -141) {
				commentHidden = value == 1;
			} else if (key == -273) {
				specialHidden = value == 1;
			} else if (key == -267) {
				revisionHidden = value == 1;
			}
		}
		boolean showAll;
		if(som != null){
			showAll = som.allTextShown; // choice: fillDocAttrForView (WP AttributeStyleManager) writes show-all as allTextShown = AppSettings.isAllTextShown = isDocShowAll(doc), the fallback below; nothing writes showAll
		}else{
			showAll = isDocShowAll(doors);
		}
		// 全部显示优先于隐藏属性显示
		// 字符隐藏属性
		if (!showAll && getAttribute(a, paraAtt, -294) == 1) {
			return true;
		}

		// 判断域属性中的隐藏状态
		if (isFieldHidden(a)) {
			return true;
		}

		if (commentHidden) {
			return true;
		}

		if (!showAll && specialHidden) {
			return true;
		}

		if (isReversionHidden(a, paraAtt, som)) {
			return true;
		}

		/*
		 * 判断shape的爆炸属性是否影响内容的显示
		 */
		int pageIndex = getAutoshape(a);
		// A run holding an autoshape hides when flag is false; with flag set it hides only when
		// the shape in aux table 49 exists and its layout type is not 6.
		if (pageIndex >= 0) {
			if (!flag) {// 如果需要强制计算的话 需要返回false
				return true;
			} else {
				EditableObject shapeObject = (EditableObject) CodeClassifier.getValue(doors.getAuxSheet(), 49, pageIndex);
				if (shapeObject != null && shapeObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		if (revisionHidden) {
			if (som != null && (som.options.hideRevisionSpace)) {
				return true;
			}
		}

		return false;
	}

	public boolean isHiddenForView2(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		return false;
	}

	public boolean isHiddenForView3(AttributeSet2 a, AttributeSet2 paraAtt,
			LayoutContext som, boolean flag) {
		return false;
	}

	/**
	 * 与isHiddenForView相同，但不调用isReversionHidden，并考虑显示隐藏文字的设置
	 */
	public boolean isHiddenForView_noRevision(AttributeSet2 a, AttributeSet2 paraAtt,LayoutContext som, boolean flag) {
		// As isHiddenForView without the revision check; character-hidden text also shows when the
		// hidden-text mark is on.
		short[] arr = a.getAttributes(doors);
		boolean specialHidden = false;
		boolean commentHidden = false;
		boolean revisionHidden = false;
		for (int index = 0; index < arr.length; index += 3) {
			int key = arr[index];
			int value = AttributeUtils.packToInt(arr[index + 1], arr[index + 2]);
			if (key == -141) {
				commentHidden = value == 1;
			} else if (key == -273) {
				specialHidden = value == 1;
			} else if (key == -267) {
				revisionHidden = value == 1;
			}
		}
		boolean showAll;
		boolean showHidden=false;
		if(som != null){
			showAll = som.allTextShown; // choice: fillDocAttrForView (WP AttributeStyleManager) writes show-all as allTextShown = AppSettings.isAllTextShown = isDocShowAll(doc), the fallback below; nothing writes showAll
			showHidden = som.showHiddenMark; // choice: the hidden-text mark setting SpGmHandler writes, as the TextRun and CharWidthCalc readers read it
		}else{
			showAll = isDocShowAll(doors);
			showHidden =isDocShowHidden(doors);
		}
		// 全部显示优先于隐藏属性显示
		// 字符隐藏属性
		if (!showAll && !showHidden && getAttribute(a, paraAtt, -294) == 1) {
			return true;
		}

		// 判断域属性中的隐藏状态
		if (isFieldHidden(a)) {
			return true;
		}

		if (commentHidden) {
			return true;
		}

		if (!showAll && specialHidden) {
			return true;
		}

		/*
		 * 判断shape的爆炸属性是否影响内容的显示
		 */
		int pageIndex = getAutoshape(a);
		if (pageIndex >= 0) {
			if (!flag) {// 如果需要强制计算的话 需要返回false
				return true;
			} else {

				EditableObject shapeObject = (EditableObject) CodeClassifier.getValue(doors.getAuxSheet(), 49, pageIndex);
				if (shapeObject != null && shapeObject.getLayoutType() != 6) {
					return true;
				}
			}
		}
		if (revisionHidden) {
			if (som != null && (som.options.hideRevisionSpace)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 是否隐藏列表标号
	 */
	public boolean isHideBulletNumber(AttributeSet2 a) {
		return isHideBulletNumber(a.getAttributes(doors));
	}

	/**
	 * 是否隐藏列表标号
	 */
	public boolean isHideBulletNumber(short[] arr) {
		// -312 with no default: unset is false.
		return getAttr(arr, -312) == 1;
	}

	/**
	 * Character is 空心(hollow)?
	 */
	public boolean isHollow(AttributeSet2 a) {
		int tmp = getAttribute(a, -296);
		int type = 2;
		return (tmp & type) == type;
	}

	public boolean isHollow(AttributeSet2 a, AttributeSet2 attParent) {
		int tmp = getAttribute(a, attParent, -296);
		int type = 2;
		return (tmp & type) == type;
	}

	/**
	 * 与下段保持同页
	 */
	public boolean isInSamePageWithNextPara(AttributeSet2 a) {
		return isInSamePageWithNextPara(a.getAttributes(doors));
	}

	/**
	 * 与下段保持同页
	 */
	public boolean isInSamePageWithNextPara(short[] attrs) {
		// -319 bit 2 with companion mask 256.
		int type = getAttribute(attrs, -319, 256);
		return (type & 4) == 4;
	}

	/**
	 * 孤立段落标记
	 */
	public boolean isIsolatedParaControl(AttributeSet2 a) {
		return isIsolatedParaControl(a.getAttributes(doors));
	}

	/**
	 * 孤立段落标记
	 */
	public boolean isIsolatedParaControl(short[] attrs) {
		// -319 bit 0 with companion mask 64.
		return (((getAttribute(attrs, -319, 64)) & (1)) == (1));
	}

	public boolean isItalic(AttributeSet2 a) {
		return (getAttribute(a, -305) & 0x01) == 1;
	}

	public boolean isItalic(AttributeSet2 a, AttributeSet2 attParent) {
		return (getAttribute(a, attParent, -305) & 0x01) == 1;
	}

	public boolean isItalic(short[] atts, short[] pAtts, boolean flag) {
		return (getAttribute(atts, pAtts, -305, flag) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexText(AttributeSet2 a) {
		return (getAttribute(a, -283) & 0x01) == 1;
	}

	public boolean isItalicComplexText(AttributeSet2 a, AttributeSet2 attParent) {
		return (getAttribute(a, attParent, -283) & 0x01) == 1;
	}

	public boolean isItalicComplexText(short[] atts, short[] pAtts, boolean flag) {
		return (getAttribute(atts, pAtts, -283, flag) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexTextForView(AttributeSet2 ca, AttributeSet2 att) {
		return (getAttribute(ca, att, -283) & 0x01) == 1;
	}

	/**
	 * 获得复杂文字是否为斜体
	 */
	public boolean isItalicComplexTextForView(AttributeSet2 ca,
			AttributeSet2 att, boolean isOld) {
			return (getAttribute(ca, att, -283) & 0x01) == 1;
	}


	/**
	 * 获得样式的斜体属性
	 */
	public boolean isItalicForView(AttributeSet2 ca, AttributeSet2 att) {
		return (getAttribute(ca, att, -305) & 0x01) == 1;
	}

	/**
	 * 获得样式的斜体属性
	 */
	public boolean isItalicForView(AttributeSet2 ca, AttributeSet2 att, boolean isOld) {
			return (getAttribute(ca, att, -305) & 0x01) == 1;
	}


	/**
	 * Character is 位母版中元素?
	 */
	public boolean isMaster(AttributeSet2 a) {
		return getAttribute(a, -330) == 1;
	}

	public boolean isNeedLayout(AttributeSet2 a, Document2 doc) {
		// 判断是否需要排版
		if (a == null) {
			return false;
		}
		short[] arr = a.getAttributes(doc);
		if (arr == null || arr.length == 0) {
			return false;
		}
		if (arr.length == 3 && arr[0] == -303) { // 只含有一个属性并且为-303的话，忽略不计。
			return false;
		}
		return true;
	}

	/**
	 * 需要标点符号靠边处理 汉字段落左对齐
	 */
	public boolean isNeedRaoPai(AttributeSet2 a) {
		return isNeedRaoPai(a.getAttributes(doors));
	}

	/**
	 * 需要标点符号靠边处理 汉字段落左对齐
	 */
	public boolean isNeedRaoPai(short[] attrs) {
		// Own value only.
		return PackedTable.lookup(attrs, -310) == 1 ? true : false;
	}

	/**
	 * 用底纹属性判断是否需要反像素处理
	 * 
	 * */
	public boolean isNeedReverseColor(g backColor,g foreColor, int shadingIndex) {

		// 防止出现白字 白色背景
		if (shadingIndex == 1 && foreColor != null && foreColor.d() == g.a.d()) {
			return false;
		}
		// The background counts as dark when 2.5·c() + 5·e() + f() is at most 515, e.g. 50, 50 and
		// 50 give 425. Pattern index 1 or 20 to 24 then checks the foreground the same way, with a
		// null foreground counting as dark.
		if (backColor != null && (backColor.c() * 2.5 + backColor.e() * 5 + backColor.f()) <= 515)
			return true;

		if (shadingIndex == 1 || (shadingIndex >= 20 && shadingIndex <= 24))
		{
			if (foreColor == null) {
				return true;
			} else {
				if ((foreColor.c() * 2.5 + foreColor.e() * 5+ foreColor.f()) <= 515) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Same test, reading shading index, foreground and background from a shading array.
	 */
	public boolean isNeedReverseColor(short[] arr) {
		if (arr != null) {
			int shadingIndex = getShadingIndex(arr);
			g foreColor = getShadingForeground(arr);

			// 防止出现白字 白色背景
			if (shadingIndex == 1 && foreColor != null && foreColor.d() == g.a.d()) {
				return false;
			}

			g backColor = getShadingBackground(arr);
			if (backColor != null && (backColor.c() * 2.5 + backColor.e() * 5 + backColor.f()) <= 515)
				return true;

			if (shadingIndex == 1 || (shadingIndex >= 20 && shadingIndex <= 24))
			{
				if (foreColor == null) {
					return true;
				} else {
					if ((foreColor.c() * 2.5 + foreColor.e() * 5 + foreColor.f()) <= 515) {
						return true;
					}
				}

			}
		}
		return false;
	}

	/**
	 * 段前分页
	 */
	public boolean isNewPageBeforePara(AttributeSet2 a) {
		return isNewPageBeforePara(a.getAttributes(doors));
	}

	/**
	 * 段前分页
	 */
	public boolean isNewPageBeforePara(short[] attrs) {
		// -319 bit 3 with companion mask 512.
		int tmp = getAttribute(attrs, -319, 512);
		int type = 8;
		return (tmp & type) == type;
	}

	/**
	 * 不允许字停
	 */
	public boolean isNoDispartWord(AttributeSet2 a) {
		return isNoDispartWord(a.getAttributes(doors));
	}

	/**
	 * 不允许字停
	 */
	public boolean isNoDispartWord(short[] attrs) {
		// -319 bit 5 with companion mask 2048.
		int tmp = getAttribute(attrs, -319, 2048);
		int type = 32;
		return (tmp & type) == type;
	}

	/**
	 * 段落是否参与尾注
	 */
	public boolean isNoEndNote(AttributeSet2 a) {
		return isNoEndNote(a.getAttributes(doors));
	}

	/**
	 * 段落是否参与尾注
	 */
	public boolean isNoEndNote(short[] attrs) {
		return getAttribute(attrs, -334) == 1;
	}

	/**
	 * 不显示行号
	 */
	public boolean isNoLinenumber(AttributeSet2 a) {
		return isNoLinenumber(a.getAttributes(doors));
	}

	/**
	 * 不显示行号
	 */
	public boolean isNoLinenumber(short[] attrs) {
		// -319 bit 4 with companion mask 1024.
		int tmp = getAttribute(attrs, -319, 1024);
		int type = 16;
		return (tmp & type) == type;
	}

	/**
	 * 段落内不允许分页
	 */
	public boolean isNoNewPageInPara(AttributeSet2 a) {
		return isNoNewPageInPara(a.getAttributes(doors));
	}

	public boolean isParaLeftIndentByChar(AttributeSet2 attr) {
		// Bit 0 of an own -327 decides when present; otherwise editor types other than 8 to 11 and
		// 14 answer false for paragraphs holding a -10 list entry, and else the -307 style is
		// asked, false without one.
		short[] data = attr.getAttributes(doors);
		int leftCharsIndent = Integer.MIN_VALUE;
		int leftLinesIndent = Integer.MIN_VALUE;
		int styleIndent = Integer.MIN_VALUE;
		int BNIndex = Integer.MIN_VALUE;
		boolean hasBN = false;
		int outPut = 1;

		//属性集中的值
		if(data == null || data.length == 0){

		} else {
			for (int i = 0; i < data.length; i += 3 ) {
				if (data[i] == -327) {
					leftCharsIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -307) {
					styleIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -10) {
					BNIndex = PackedTable.pack(data[i+1], data[i+2]);
					hasBN = true;
				} else if (data[i] == -312) {
					leftLinesIndent = PackedTable.pack(data[i + 1], data[i + 2]);
				}
			}
		}

		//当设置了按字符左缩进时直接返回
		if(leftCharsIndent != Integer.MIN_VALUE) {
			return (leftCharsIndent & 1) != 0;
		}

		if(leftLinesIndent == 1) {
			BNIndex = Integer.MIN_VALUE;
		}
		outPut = (editorType == 8 || editorType == 9 || editorType == 10 || editorType == 11 || editorType == 14) ? 0 : 1;
		if(outPut == 1){
			if(BNIndex >= 0){
				return false;
			} else if(hasBN){
				return false;
			}
		}

		//属性定义的样式
		if(styleIndent != Integer.MIN_VALUE){
			return isParaLeftIndentByChar(new SimpleAttributeSet(getStyle(styleIndent)));
		}
		return false;
	}

	public boolean isParaPGHidden(AttributeSet2 attr) {
		int v=getAttribute(attr, -314);
		if ((v & 1) == 1) {// 设置标志
			return true;
		} else {
			return false;
		}
	}

	public boolean isParaSpecialIndentByChar(AttributeSet2 attr){
		// Same rules on -325; here only a non-negative list index answers false, and a -312 value
		// of 1 sets it aside.
		short[] data = attr.getAttributes(doors);
		int leftCharsIndent = Integer.MIN_VALUE;
		int leftLinesIndent = Integer.MIN_VALUE;
		int styleIndent = Integer.MIN_VALUE;
		int BNIndex = -1;

		//属性集中的值
		if (data == null || data.length == 0) {

		} else {
			for (int i = 0; i < data.length; i += 3) {
				if (data[i] == -325) {
					leftCharsIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -307) {
					styleIndent = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -10) {
					BNIndex = PackedTable.pack(data[i+1], data[i+2]);
				} else if (data[i] == -312) {
					leftLinesIndent = PackedTable.pack(data[i + 1], data[i + 2]);
				}
			}
		}

		//当设置了按字符特殊缩进时直接返回
		if(leftCharsIndent != Integer.MIN_VALUE) {
			return (leftCharsIndent & 1) != 0;
		}

		if(leftLinesIndent == 1) {
			BNIndex = Integer.MIN_VALUE;
		}
		if (editorType != 8 && editorType != 9 && editorType != 10 && editorType != 11 && editorType != 14){
			if (BNIndex >= 0) {
				return false;
			}
		}


		//属性定义的样式
		if(styleIndent != Integer.MIN_VALUE){
			return isParaSpecialIndentByChar(new SimpleAttributeSet(getStyle(styleIndent)));
		}
		return false;
	}

	public boolean isShowRevisionInsertDelete(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -392) == 1);
	}

	public boolean isShowRevisionAttribute(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -391) == 1);
	}

	public boolean isShowRevisionComment(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -393) == 1);
	}

	public boolean isReversionHidden(AttributeSet2 attrSet, AttributeSet2 resolveParent, LayoutContext layoutContext) {
		return false;
	}

	public boolean isSS() {
		return ((editorType == 7) 
				|| (editorType == 12));
	}

	//字符是否显示阴影,返回true标识有阴影，否则没有阴影
	public boolean isShadow(AttributeSet2 attrSet) {
		// Also true when the outline size from CharAttrs.getCharSize is positive.
		return ((getAttribute(attrSet, -296) & 1) == 1) || (CharAttrs.getCharSize(this, attrSet) > 0);
	}

	public boolean isShadow(AttributeSet2 attrSet, AttributeSet2 backupAttribute) {
		return (getAttribute(attrSet, backupAttribute, -296) & 1) == 1
				|| (CharAttrs.getCharSize(this, attrSet) > 0);
	}

	public boolean isUnitedChar(AttributeSet2 sas) {
		return isUnitedChar(sas.getAttributes(doors));
	}

	public boolean isUnitedChar(short[] array) {
		return getAttr(array, -277) == 1;
	}

	public boolean isPrintHidden(AttributeSet2 attrSet) {
		return getAttribute(attrSet, -267) == 1;
	}

	public boolean isSpecialAttr(AttributeSet2 attrSet) {
		short[] otherAttr = attrSet.getOtherAttr();
		short[] charArray = attrSet.getAttributes(doors);
		// Pinyin, combined characters, circled characters, a note type (16040 bits 0 and 1,
		// companion mask 16) or an autoshape each mark the run as special.
		return (getAttribute(otherAttr, 32733) >= 0
				|| getAttribute(charArray, -277) == 1
				|| getAttribute(charArray, -282) > 0
				|| (getAttribute(charArray, 16040, 16) & 3) > 0
				|| getAttribute(otherAttr, 32732) >= 0);
	}

	public boolean isProtectNoDisplay(AttributeSet2 attrSet) {
		return getAttribute(attrSet, -535)==1;
	}

	/**
	 * 允许分页断行
	 * 
	 * @param allow 是否可以分页断行
	 */
	public void setAllowMultipage(boolean allow) {
	}

	public boolean isShapeHiddenForView(AttributeSet2 attrSet,LayoutContext alc, boolean isForView) {
		return false;
	}

	public boolean isTrackRevisions(AttributeSet2 attrSet) {
		return (getAttribute(attrSet, -395) & 1) == 1;
	}

	public boolean isSectionHidden(AttributeSet2 attr) {
		return getAttribute(attr, -160)==1;//隐藏
	}

	public boolean isSectionHeaderFooterFollow(AttributeSet2 attr) {
		return getAttribute(attr, -364)==1;
	}

	public boolean isSectionProtected(AttributeSet2 attr) {
		return getAttribute(attr, -51)==1;
	}
	public boolean isPlaceHolder(AttributeSet2 attrSet) {
		// A low nibble of 1 to 9 in -5 marks a placeholder.
		byte flag = (byte) (getPlaceHolder(attrSet) & 0x0f);
		return flag > 0 && flag <=9;
	}

	/**
	 * Adjust Right Indent When Defining Grid
	 */

	public void setAutoFitRightIndentToGrid(SimpleAttributeSet sas, boolean b) {
		// Flag setters keep each flag's companion bit set so masked getters accept this level's
		// value: on writes bit 1 plus companion 0x10 (0x12), off sets the companion and clears bit
		// 1. Masks such as 0x7ffffffd also clear bit 31. Example: 0 becomes 0x12 on and 0x10 off.
		int i = getAttribute(sas, -320);
		i = b ? i | 0x12 : (i | 0x10) & 0x7ffffffd;
		AttributeUtils.setAttrValue(sas, -320, i);
	}

	public void setAutoFitChineseNumberSpace(SimpleAttributeSet sas, boolean b) {
		// -318 bit 5 with companion 0x800.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x820 : (i | 0x800) & 0x7fffffdf;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	public void setAutoFitChineseEnglishSpace(SimpleAttributeSet sas, boolean b) {
		// -318 bit 4 with companion 0x400.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x410 : (i | 0x400) & 0x7fffffef;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	public void setAllowPunctuationOverflow(SimpleAttributeSet sas, boolean b) {
		// -318 bit 2 with companion 0x100.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x104 : (i | 0x100) & 0x7ffffffb;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 允许在英文单词中间换行
	 */

	public void setAllowEnglishNewLineInWord(SimpleAttributeSet sas, boolean b) {
		// -318 bit 1 with companion 0x80.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x82 : (i | 0x80) & 0x7ffffffd;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 允许行首标点压缩
	 */

	public void setAllowLineStartPuncuationCompress(SimpleAttributeSet sas, boolean b) {
		// -318 bit 3 with companion 0x200.
		int i = getAttribute(sas, -318);
		i = b ? i | 0x208 : (i | 0x200) & 0x7ffffff7;
		AttributeUtils.setAttrValue(sas, -318, i);
	}

	/**
	 * 换行时不增加空格符
	 */

	public void setAddNoSpaceForShift(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -56, b ? 1 : 0);
	}

	public void setAdjustEnglishPunctuationSpace(SimpleAttributeSet sas, boolean b) {
		// -396 bit 0 with companion 0x8.
		int i = getAttribute(sas, -396);
		i = b ? i | 0x9 : (i | 0x8) & 0x7ffffffe;
		AttributeUtils.setAttrValue(sas, -396, i);
	}

	public boolean isNoNewPageInPara(short[] sas) {
		return (getAttribute(sas, -319, 0x80) & 0x2) == 0x2;
	}

	public boolean isNoSpaceBetweenSamePara(AttributeSet2 attr) {
		return isNoSpaceBetweenSamePara(attr.getAttributes(doors));
	}

	public boolean isNoSpaceBetweenSamePara(short[] sas) {
		return (getAttribute(sas, -320, 8) & 1) == 1;
	}

	public boolean isOnlyCompressPunctuationSpace(AttributeSet2 attr) {
		return isOnlyCompressPunctuationSpace(attr.getAttributes(doors));
	}

	public boolean isOnlyCompressPunctuationSpace(short[] sas) {
		return (getAttribute(sas, -396, 16) & 2) == 2;
	}

	public boolean isParaAfterSpaceByChar(AttributeSet2 attr) {
		return isParaAfterSpaceByChar(attr.getAttributes(doors));
	}

	public boolean isParaAfterSpaceByChar(short[] sas) {
		return (getAttribute(sas, -323) & 1) != 0;
	}

	public boolean isParaBeforeSpaceByChar(AttributeSet2 attr) {
		return isParaBeforeSpaceByChar(attr.getAttributes(doors));
	}

	public boolean isParaBeforeSpaceByChar(short[] sas) {
		return (getAttribute(sas, -324) & 1) != 0;
	}

	public boolean isParaCollapse(AttributeSet2 attr) {
		return getAttribute(attr, -53) == 1;
	}

	public boolean isParaSnapToGrid(AttributeSet2 attr) {
		return isParaSnapToGrid(attr.getAttributes(doors));
	}

	public boolean isParaSnapToGrid(short[] sas) {
		return (getAttribute(sas, -320, 32) & 4) == 4;
	}

	public boolean isParaRightIndentByChar(AttributeSet2 attr) {
		return isParaRightIndentByChar(attr.getAttributes(doors));
	}

	public boolean isParaRightIndentByChar(short[] sa) {
		return (getAttribute(sa, -326) & 1) != 0;
	}

	public void setCharPosition(SimpleAttributeSet attr, float pos) {
		int posCode = getAttribute(attr, -292);
		// Keeps the sign of the current value and stores the magnitude in hundredths, e.g. current
		// -300 and pos 2 give -200.
		int posType = posCode >= 0 ? 1 : -1;
		int posValue = (int) (pos * 10000f / 100.0f);
		AttributeUtils.setAttrValue(attr, -292, Math.abs(posValue) * posType);
	}

	/**
	 * 设置字符位置类型：1 提升，2 降低，其余为标准
	 */
	public void setCharPositionType(SimpleAttributeSet attr, int posType) {
		int posCode = getAttribute(attr, -292);
		// A zero offset becomes 30 so raising or lowering has a magnitude: type 1 stores 30, type
		// 2 stores -30, anything else 0.
		posCode = posCode == 0 ? 30 : posCode;
		posCode = posType == 1 ? Math.abs(posCode) : posType == 2 ? -Math.abs(posCode) : 0;
		AttributeUtils.setAttrValue(attr, -292, posCode);
	}

	/**
	 * 设置characterspace
	 */
	public void setCharSpace(SimpleAttributeSet attr, float pos) {
		int posCode = getAttribute(attr, -293);
		// Keeps the sign of the current spacing; hundredths as in setCharPosition.
		int posType = posCode >= 0 ? 1 : -1;
		int posValue = (int) (pos * 10000f / 100.0f);
		AttributeUtils.setAttrValue(attr, -293, Math.abs(posValue) * posType);
	}

	/**
	 * 设置characterspace类型：1 加宽，2 紧缩，其余为标准
	 */
	public void setCharSpaceType(SimpleAttributeSet attr, int posType) {
		int posCode = getAttribute(attr, -293);
		// Same rule as setCharPositionType, with type 2 negative and type 1 positive.
		posCode = posCode == 0 ? 30 : posCode;
		posCode = posType == 2 ? -Math.abs(posCode) : posType == 1 ? Math.abs(posCode) : 0;
		AttributeUtils.setAttrValue(attr, -293, posCode);
	}

	public void setCharZoom(SimpleAttributeSet attr, float pos) {
		// Percentage: 1.0 stores 100.
		int posCode = (int) (pos * 100.0f);
		AttributeUtils.setAttrValue(attr, -290, posCode);
	}

	public void setCharShading(SimpleAttributeSet sas, short[] shading) {
		int index;
		// Null stores Integer.MIN_VALUE; otherwise the shading is added to table 268435479 and
		// replaceInt is called on the new index with the sheet id.
		if (shading == null) {
			index = Integer.MIN_VALUE;
		} else {
			index = getLib().addData(shading, 268435479);
			getLib().replaceInt(-1, -1, -1, 268435479, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 62, index);
	}

	public void setCharBorder(SimpleAttributeSet sas, short[] border) {
		int index;
		if (border == null) {
			// Null stores Integer.MIN_VALUE + 1; getCharBorder treats any negative index as none.
			index = -2147483647;
		} else {
			index = getLib().addData(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 51, index);
	}

	public void setCharBorderTwo(SimpleAttributeSet sas, short[] border) {
		int index;
		if (border == null) {
			index = -2147483647;
		} else {
			index = getLib().addData(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, index, doors.getSysSheet().getSheetID());
		}
		AttributeUtils.setAttrValue(sas, 150, index);
	}

	public void setCapsType(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -295, type);
	}

	public void setBold(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -306, b ? 1 : 0);
	}

	public void setBoldComplexText(SimpleAttributeSet sas, boolean b) {
		AttributeUtils.setAttrValue(sas, -284, b ? 1 : 0);
	}

	/**
	 * 粗斜体：0x01 粗体，0x02 斜体
	 */
	public void setBoldItalicType(SimpleAttributeSet sas, int type) {
		// Bit 0 bold and bit 1 italic, the inverse of getBoldItalicType.
		AttributeUtils.setAttrValue(sas, -306, type & 1);
		AttributeUtils.setAttrValue(sas, -305, (type & 2) >> 1);
	}

	public void setBoldItalicTypeComplexText(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -284, type & 1);
		AttributeUtils.setAttrValue(sas, -283, (type & 2) >> 1);
	}

	public void setAsiaName(SimpleAttributeSet sas, String name) {
		// Null or empty names store Integer.MIN_VALUE.
		AttributeUtils.setAttrValue(sas, 107,
				name != null && name.length() != 0 ? getLib().addData(name, 536870972) : Integer.MIN_VALUE);
	}

	public void setAsiaNameIndex(SimpleAttributeSet sas, int index) {
		AttributeUtils.setAttrValue(sas, 107, index);
	}

	public void setAutoshape(SimpleAttributeSet sas, int value) {
		AttributeUtils.setAttrValue(sas, 32732, value);
	}

	public void setBNIndex(SimpleAttributeSet sas, int index) {
		AttributeUtils.setAttrValue(sas, -10, index);
	}

	public void setBNLevel(SimpleAttributeSet sas, byte level) {
		// -1 clears the level.
		if (level == -1) {
			AttributeUtils.setAttrValue(sas, -54, Integer.MIN_VALUE);
			return;
		}
		AttributeUtils.setAttrValue(sas, -54, level);
	}

	public void setBNSequence(SimpleAttributeSet sas, int[] sequence) {
		AttributeUtils.setAttrValue(sas, 32735,
				sequence != null ? getLib().addData(sequence, 536870967) : Integer.MIN_VALUE);
	}

	public void setBasedStyle(SimpleAttributeSet sas, int styleIndex) {
		// A negative index clears the based style.
		if (styleIndex < 0) {
			AttributeUtils.setAttrValue(sas, -307, Integer.MIN_VALUE);
			return;
		}
		AttributeUtils.setAttrValue(sas, -307, styleIndex);
	}

	public short[] setBorderDistanceTop(short[] sas, float pos) {
		// Hundredths; the value is set through AttributeUtils.setAttr.
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -24, posCode);
	}

	public short[] setBorderDistanceBottom(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -23, posCode);
	}

	public short[] setBorderDistanceLeft(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -26, posCode);
	}

	public short[] setBorderDistanceRight(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -25, posCode);
	}

	public short[] setBorderDistanceFrom(short[] sas, int type) {
		// Goes through setElementAttribute, so a default value is removed rather than stored, and
		// an existing key is overwritten in sas itself.
		return setElementAttribute(sas, null, -22, type);
	}

	public short[] setBorderWidth(float width, short[] sas) {
		int posCode = (int) (width * 100.0f);
		return AttributeUtils.setAttr(sas, -203, posCode);
	}

	public short[] setBorderLineType(int type, short[] sas) {
		return AttributeUtils.setAttr(sas, -205, type);
	}

	public short[] setBorderColor(com.android.a.a.g color, short[] sas) {
		return AttributeUtils.setAttr(sas, -204, color == null ? -2147483647 : color.d());
	}

	public void setBorderSetting(SimpleAttributeSet sas, short[] setting) {
		// Null or empty settings store Integer.MIN_VALUE + 1.
		if (setting == null) {
			AttributeUtils.setAttrValue(sas, 151, -2147483647);
			return;
		}
		if (setting.length == 0) {
			AttributeUtils.setAttrValue(sas, 151, -2147483647);
			return;
		}
		AttributeUtils.setAttrValue(sas, 151, getLib().addData((Object) setting, 536870969));
	}

	public short[] setBorderIsInFront(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -18, is ? 1 : 0);
	}

	public void setBorderIsSurroundHeader(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -17, is ? 1 : 0);
	}

	public void setBorderIsSurroundFooter(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -16, is ? 1 : 0);
	}

	public short[] setBorderHasShadow(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -15, is ? 1 : 0);
	}

	public void setBorderAlignWithTableSection(SimpleAttributeSet sas, boolean is) {
		AttributeUtils.setAttrValue(sas, -21, is ? 1 : 0);
	}

	public short[] setBorderApplyToFirstPage(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -20, is ? 1 : 0);
	}

	public short[] setBorderApplyToOtherPage(short[] sas, boolean is) {
		return setElementAttribute(sas, null, -19, is ? 1 : 0);
	}

	public short[] setAboveMargin(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -47, posCode);
	}

	public short[] setBelowMargin(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -46, posCode);
	}

	public void setBindingLinePosition(SimpleAttributeSet sas, int type) {
		AttributeUtils.setAttrValue(sas, -42, type);
	}

	public short[] setBindingLine(short[] sas, float pos) {
		int posCode = (int) (pos * 10000f / 100.0f);
		return AttributeUtils.setAttr(sas, -43, posCode);
	}

	/**
	 * 文档在指定的网格上对齐字符
	 */
	public void setCharSnapToGrid(SimpleAttributeSet sas, boolean b) {
		final int val = b ? 1 : 0;
		AttributeUtils.setAttrValue(sas, -289, val);
	}

	public void setAutoSpaceFontSize(SimpleAttributeSet sas, float pos) {
		int posCode = (int)(pos * 10000f / 100f);
		AttributeUtils.setAttrValue(sas, -288, posCode);
	}

	public boolean isSyllableBreak(short[] arr) {
		return getAttribute(arr, -13) == 1;
	}

	public boolean isSyllableBreak(AttributeSet2 as) {
		return isSyllableBreak(as.getAttributes(doors));
	}

	public int preAddStyle() {
		return 0;
	}

	/**
	 * 删除样式
	 * 
	 * @param style
	 * @param undoable
	 */
	public void removeStyle(String style, boolean undoable) {

	}

	/**
	 * 删除样式
	 * 
	 * @param style
	 */
	public void removeStyle(String style) {

	}

	public boolean isStyleInUse(int styleIndex) {
		if (editorType == 12) {
			return false;
		}
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return false;
		}
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				return true;
			}
		}
		return false;
	}

	public void removeStyleInUse(int styleIndex) {
		if (editorType == 12) {
			return;
		}
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, i);
				System.arraycopy(data, i + 1, newData, i, data.length - i - 1);
				CodeClassifier.setRangeValue(doors, doors.getAuxSheet(), 50, 1, newData);
				break;
			}
		}
	}

	public void removeStyleValid(int styleIndex) {
		if (editorType == 12) {
			return;
		}
		int[] data = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (data == null) {
			return;
		}
		for (int i = 0; i < data.length; i++) {
			if (styleIndex == data[i]) {
				int[] newData = new int[data.length - 1];
				System.arraycopy(data, 0, newData, 0, i);
				System.arraycopy(data, i + 1, newData, i, data.length - i - 1);
				setWPSheetData(doors, doors.getSysSheet(), 19, 4, newData);
				break;
			}
		}
	}

	public void resetAttrMemory() {
		if (attrMemory[0][0] == -1) {
			return;
		}
		for (int i = 0; i < attrMemory.length; i++) {
			attrMemory[i][0] = -1;
		}
		memorySize = 0;
	}

	// 容错：移除已不存在的样式索引
	protected void rongcuo() {
		int[] data = (int[]) getData(doors.getSysSheet(), 19, 4);
		if (data == null) {
			return;
		}
		int length = data.length;
		boolean changed = false;
		for (int i = 0; i < data.length; i++) {
			if (getData(doors.getAuxSheet(), 50, data[i] + 2) == null) {
				length--;
				data[i] = -1;
				changed = true;
			}
		}
		if (!changed) {
			return;
		}
		int[] newData = new int[length];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != -1) {
				newData[j] = data[i];
				j++;
			}
		}
		setWPSheetData(doors, doors.getSysSheet(), 19, 4, newData);
	}

	// 容错：移除已不存在的样式索引
	protected void rongcuo1() {
		int[] data = (int[]) getData(doors.getAuxSheet(), 50, 1);
		if (data == null) {
			return;
		}
		int length = data.length;
		for (int i = 0; i < data.length; i++) {
			if (getData(doors.getAuxSheet(), 50, data[i] + 2) == null) {
				length--;
				data[i] = -1;
			}
		}
		int[] newData = new int[length];
		int j = 0;
		for (int i = 0; i < data.length; i++) {
			if (data[i] != -1) {
				newData[j] = data[i];
				j++;
			}
		}
		CodeClassifier.setRangeValue(doors, doors.getAuxSheet(), 50, 1, newData);
	}

    /**
     * Copies value before storing it in aux table 77, so later changes by the caller do not reach
     * the document; null clears 16526.
     */
    public final void setChildren(SimpleAttributeSet s, int[] value){
        int index;
        if(value == null){
            index = Integer.MIN_VALUE;
        }else{
            int[] oa = new int[value.length];
            System.arraycopy(value, 0, oa, 0, value.length);
            index = doors.getAuxSheet().addIntArray(77, oa);
        }
        AttributeUtils.setAttrValue(s, 16526, index);
    }

    public void setChineseAlignType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -317, value);
    }

    public void setCircle(SimpleAttributeSet s, String name){
        // Strings go to table 536870966; null clears.
        int index = name == null ? Integer.MIN_VALUE : getLib().setValue(name, 536870966);
        AttributeUtils.setAttrValue(s, 152, index);
    }

    public void setCircleSize(SimpleAttributeSet s, float value){
        // 0 clears; otherwise thousandths, e.g. 1.5 stores 1500.
        int unitRate = value == 0.0F ? Integer.MIN_VALUE : (int)(value * 10000.0F / 10.0F);
        AttributeUtils.setAttrValue(s, -11, unitRate);
    }

    public void setCircledCharStyle(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -282, value);
    }

    public void setCircledText(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966);
        AttributeUtils.setAttrValue(s, -6, index);
    }

    public void setClickActionInfo(SimpleAttributeSet s, ShapeStyle style){
    }

    public void setColumnCount(SimpleAttributeSet s, int value){
        // Keeps the line and equal-width bits (the low two) and puts the count above them: 3
        // already stored with count 2 gives 11.
        int columnInfo = getAttribute(s, -357);
        columnInfo &= 3;
        columnInfo |= value << 2;
        AttributeUtils.setAttrValue(s, -357, columnInfo);
    }

    public void setColumnHasLines(SimpleAttributeSet s, boolean value){
        // Clears the low two bits, then restores equal width and sets the line bit as asked.
        int columnInfo = getAttribute(s, -357);
        boolean isSameWidth = (columnInfo & 1) == 1;
        columnInfo >>= 2;
        columnInfo <<= 2;

        columnInfo = value ? columnInfo | 2 : columnInfo;
        columnInfo = isSameWidth ? columnInfo | 1 : columnInfo;
        AttributeUtils.setAttrValue(s, -357, columnInfo);
    }

    public void setColumnIsSameWidth(SimpleAttributeSet s, boolean value){
        int columnInfo = getAttribute(s, -357);
        boolean hasLine = (columnInfo & 2) == 2;
        columnInfo >>= 2;
        columnInfo <<= 2;

        columnInfo = hasLine ? columnInfo | 2 : columnInfo;
        columnInfo = value ? columnInfo | 1 : columnInfo;

        AttributeUtils.setAttrValue(s, -357, columnInfo);
    }

    public void setColumnSpace(SimpleAttributeSet s, float[] value){
        int index;
        // Null stores the default index.
        if(value == null){
            index = AttrUtil.getDefaultValue(101, editorType);
        }
        else{
            float[] af = new float[value.length];
            System.arraycopy(value, 0, af, 0, value.length);
            index = getLib().setValue(value, 536870968);
        }
        AttributeUtils.setAttrValue(s, 101, index);
    }

    public void setColumnWidth(SimpleAttributeSet s, float[] value){
        int index;
        if(value == null){
            index = AttrUtil.getDefaultValue(100, editorType);
        }
        else{
            float[] af = new float[value.length];
            System.arraycopy(value, 0, af, 0, value.length);
            index = getLib().setValue(value, 536870968);
        }
        AttributeUtils.setAttrValue(s, 100, index);
    }

    public void setCommentHidden(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -141, value ? 1 : 0);
    }

    public void setComplexTextName(SimpleAttributeSet s, String value){
        int index = Integer.MIN_VALUE;
        if(value != null && value.length() != 0){
            // 0x2000003c is the font name table 536870972.
            index = getLib().setValue(value, 0x2000003c);
        }
        AttributeUtils.setAttrValue(s, 108, index);
    }

    public void setComplexTextNameIndex(SimpleAttributeSet s, int index){
        AttributeUtils.setAttrValue(s, 108, index);
    }

    public void setControlStartEndChar(SimpleAttributeSet s, boolean value){
        int flag = getAttribute(s, -318);
        if(value){
            // Bit 0 with companion bit 6; 0x7ffffffe clears bit 0 and bit 31.
            flag = flag | 1 << 6 | 1;
        }else{
            flag = flag | 1 << 6;
            flag = flag & (0x7fff_fffe);
        }
        AttributeUtils.setAttrValue(s, -318, flag);
    }

    public void setDecorateType(SimpleAttributeSet s, int value){
        // Low nibble type plus all four companion bits 0xf0, e.g. 4 stores 0xf4.
        int newVal = (value & 0xf) | 0xf0;
        AttributeUtils.setAttrValue(s, -296, newVal);
    }

    public void setDeletedTabset(SimpleAttributeSet s, float[] value){
        int index = value == null ? AttrUtil.getDefaultValue(155, editorType) : getLib().setValue(value, 536870968);
        AttributeUtils.setAttrValue(s, 155, index);
    }

    public void setDirection(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -8, value);
    }

    public void setDocAddUnderlineForEndSpace(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -1, value ? 1 : 0);
    }

    public void setDocCharCountHeaderFooter(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -367, value ? 1 : 0);
    }

    public void setDocCharFater(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -368, value ? 1 : 0);
    }

    public void setDocFC(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -169, value ? 1 : 0);
    }

    public void setDocFCPassword(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -142, value);
    }

    public void setDocFill(SimpleAttributeSet s, int value) {
        AttributeUtils.setAttrValue(s, 61, value);
    }

    public void setDocFullAngleHalfAngle(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -372, value ? 1 : 0);
    }

    public void setDocHideSpace(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -476, value ? 1 : 0);
    }

    public void setDocLanguageType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -14, value);
    }

    public void setDocNotAddTabsetForHanging(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -376, value ? 1 : 0);
    }

    public void setDocNotAllowTableCrossPage(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -68, value ? 1 : 0);
    }

    public void setDocNotChangeTableRowHeightToGrid(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -373, value ? 1 : 0);
    }

    public void setDocNotUseHanging(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -634, value ? 1 : 0);
    }

    public void setDocNotUseHtmlParaAutoSpace(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -374, value ? 1 : 0);
    }

    public void setDocProtectCode(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 0x20000036);
        AttributeUtils.setAttrValue(s, 121, index);
    }

    public void setDocProtectHash(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 0x20000036);
        AttributeUtils.setAttrValue(s, 189, index);
    }

    public void setDocProtectMode(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -388, value);
    }

    public void setDocProtectSalt(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 0x20000036);
        AttributeUtils.setAttrValue(s, 188, index);
    }

    public void setDocProtectSpinCount(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -629, value);
    }

    public void setDocShowAll(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -461, value ? 1 : 0);
    }

    public void setDocShowBackground(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -65, value ? 1 : 0);
    }

    public void setDocShowConnectChar(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -463, value ? 1 : 0);
    }

    public void setDocShowEnter(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -462, value ? 1 : 0);
    }

    public void setDocShowFormat(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -366, value ? 1 : 0);
    }

    public void setDocShowHidden(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -466, value ? 1 : 0);
    }

    public void setDocShowSeperateChar(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -465, value ? 1 : 0);
    }

    public void setDocShowSpace(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -464, value ? 1 : 0);
    }

    public void setDocShowTabset(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -467, value ? 1 : 0);
    }

    public void setDocSnapToTableRow(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -375, value ? 1 : 0);
    }

    public void setDocSplitPgBrkAndParaMark(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -628, value ? 1 : 0);
    }

    public void setDocTab(SimpleAttributeSet s, float value){
        // Hundredths.
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtils.setAttrValue(s, -406, unitRate);
    }

    public void setDocument(Document2 doc){
        doors = doc;
    }

    public void setDocUsePuncOver2003(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -627, value ? 1 : 0);
    }

    public void setDocViewType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -387, value);
    }

    public void setDoubleline(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -487, value);
    }

    @Deprecated
    public void setDoublelineID(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -489, value);
    }

    public void setDraftColor(SimpleAttributeSet s, g value){
        // Null stores Integer.MIN_VALUE + 1, read back as no colour.
        int draftClr = value == null ? Integer.MIN_VALUE + 1 : value.d();
        AttributeUtils.setAttrValue(s, -384, draftClr);
    }

    public void setDraftLineType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -382, value);
    }

    public void setDraftRowColumnType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -385, value);
    }

    public void setDraftType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -386, value);
    }

    public void setEditorType(int value) {
        this.editorType = value;
    }

    public void setEmboss(SimpleAttributeSet s, boolean value){
        // On writes decorate type 4 through setDecorateType; off sets companion 0x40 and clears
        // bit 2.
        if(value){
            setDecorateType(s, 4);
        }else{
            int oldVal = getAttribute(s, -296);
            oldVal = oldVal | 0x40;
            oldVal = oldVal & 0x7ffffffb;
            AttributeUtils.setAttrValue(s, -296, oldVal);
        }
    }

    public void setEndNoteBeginNumber(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -358, value);
    }

    public void setEndNoteNumberFormat(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -331, value);
    }

    public void setEndNoteNumberType(SimpleAttributeSet s, int value){
        // Keeps bit 0 and bits 3 and up, sets companions 0x30 and puts value in bits 1 and 2.
        // Example: 0 with value 2 gives 0x34.
        int numInfo =  getAttribute(s, -359);
        int all = (numInfo | 0x30) >> 3;
        all = all << 2;
        all |= (value & 3);
        all = all << 1;

        int contRestart = numInfo & 0x01;
        all |= contRestart;
        AttributeUtils.setAttrValue(s, -359, all);
    }

    public void setEndNotePositionType(SimpleAttributeSet s, int value){
        // Bit 0 carries the position, with companion bit 3 (0x8) set.
        int posInfo = getAttribute(s, -359);
        int start = posInfo | 0x8;
        if(value == 1){
            start |= 0x01;
        }else{
            start &= 0x7ffffffe;
        }
        AttributeUtils.setAttrValue(s, -359, start);
    }

    public final void setEndPosition(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, 16528, value);
    }

    public void setEndPunctuation(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 0x20000036);
        AttributeUtils.setAttrValue(s, 119, index);
    }

    public void setEngrave(SimpleAttributeSet s, boolean value){
        // On writes decorate type 8; off sets companion 0x80 and clears bit 3.
        if(value){
            setDecorateType(s, 8);
        }else{
            int oldVal = getAttribute(s, -296);
            oldVal = oldVal | 0x80;
            oldVal = oldVal & 0x7ffffff7;
            AttributeUtils.setAttrValue(s, -296, oldVal);
        }
    }

    public void setFarEastScript(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -58, value ? 1 : 0);
    }

    public void setFieldHidden(SimpleAttributeSet s, boolean value){
        // Bit 1 with companion 0x08.
        int flag = getAttribute(s, 16043);
        flag = flag | 0x08;
        flag = value ? flag | 0x02 : flag & 0x7ffffffd;
        AttributeUtils.setAttrValue(s, 16043, flag);
    }

    public void setFieldSpecialHidden(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -273, value ? 1 : 0);
    }

    public void setFirstCharCustom(SimpleAttributeSet s, boolean value){
        // Bit 2 with companion 0x20.
        int flag = getAttribute(s, -396);
        flag = flag | 0x20 | 0x04;
        flag = value ? flag : flag & 0x7ffffffb;
        AttributeUtils.setAttrValue(s, -396, flag);
    }

    public void setFollowStyle(SimpleAttributeSet s, int styleId){
        // A negative id clears the follow style.
        if(styleId < 0){
            AttributeUtils.setAttrValue(s, -12, Integer.MIN_VALUE);
        }else{
            AttributeUtils.setAttrValue(s, -12, styleId);
        }
    }

    public void setFontColor(SimpleAttributeSet s, g value){
        // Null stores Integer.MIN_VALUE + 1, the automatic colour getFontColorForView resolves.
        int clr = value == null ? Integer.MIN_VALUE + 1 : value.d();
        AttributeUtils.setAttrValue(s, -303, clr);
    }

    public void setFontColorRGB(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -303, value);
    }

    public void setFontColorScheme(SimpleAttributeSet s, int scheme){
        AttributeUtils.setAttrValue(s, -7, scheme);
    }

    public void setFontSize(SimpleAttributeSet s, float value){
        // Sizes under 1 become 1; stored in thousandths, e.g. 10.5 stores 10500.
        float fs = value < 1 ? 1 : value;
        int unitRate = (int)(10000.0F * fs / 10.0F);
        AttributeUtils.setAttrValue(s, -304, unitRate);
    }

    public void setFontSizeComplexText(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 10.0F);
        AttributeUtils.setAttrValue(s, -302, unitRate);
    }

    public void setFootNoteBeginNumber(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -360, value);
    }

    public void setFootNoteNumberFormat(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -332, value);
    }

    public void setFootNoteNumberType(SimpleAttributeSet s, int value){
        int numInfo =  getAttribute(s, -361);
        int all = (numInfo | 0x30) >> 3;
        all = all << 2;
        all |= (value & 3);
        all = all << 1;

        int contRestart = numInfo & 0x01;
        all |= contRestart;
        AttributeUtils.setAttrValue(s, -361, all);
    }

    public void setFootNotePositionType(SimpleAttributeSet s, int value){
        int posInfo = getAttribute(s, -361);
        int start = posInfo | 0x8;
        if(value == 1){
            start |= 0x01;
        }else{
            start &= 0x7ffffffe;
        }
        AttributeUtils.setAttrValue(s, -361, start);
    }

    /**
     * The short[] setters return whatever AttributeUtils.setAttr returns. Callers should keep the
     * returned array rather than rely on attrs being changed in place.
     */
    public short[] setFooterSpace(short[] attrs, float space){
        int val = (int)(10000.0F * space / 100.0F);
        return AttributeUtils.setAttr(attrs, -40, val);
    }

    public void setFormula(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, 16658, value);
    }

    public short[] setGridColor(short[] a, g v){
        // Null stores Integer.MIN_VALUE + 1.
        int clr = v == null ? Integer.MIN_VALUE + 1 : v.d();
        return AttributeUtils.setAttr(a, -485, clr);
    }

    public short[] setGridHidden(short[] a, boolean v){
        return AttributeUtils.setAttr(a, -484, v ? 1 : 0);
    }

    public void setGridHorizontalSpace(SimpleAttributeSet s, float value){
        // Hundredths.
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtils.setAttrValue(s, -404, unitRate);
    }

    public void setGridHorizontalSpan(SimpleAttributeSet s, int value){
        int intVal = value;
        AttributeUtils.setAttrValue(s, -398, intVal);
    }

    public void setGridHorizontalStart(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtils.setAttrValue(s, -401, unitRate);
    }

    public short[] setGridType(short[] a, int v){
        return AttributeUtils.setAttr(a, -36, v);
    }

    public void setGridUseMargin(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -402, value ? 1 : 0);
    }

    public void setGridVerticalSpace(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtils.setAttrValue(s, -403, unitRate);
    }

    public void setGridVerticalSpan(SimpleAttributeSet s, int value){
        int intVal = value;
        AttributeUtils.setAttrValue(s, -397, intVal);
    }

    public void setGridVerticalStart(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtils.setAttrValue(s, -400, unitRate);
    }

    public void setHasLineNumber(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -351, value ? 1 : 0);
    }

    public short[] setHeaderSpace(short[] attrs, float value){
        int val = (int)(10000.0F * value / 100.0F);
        return AttributeUtils.setAttr(attrs, -41, val);
    }

    public void setHidden(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -294, value ? 1 : 0);
    }

    public void setHideBulletNumber(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -312, value ? 1 : 0);
    }

    public void setHighlightColor(SimpleAttributeSet s, g value){
        // Null stores Integer.MIN_VALUE, the none value getHighlightColor tests.
        int highlightClr = Integer.MIN_VALUE;
        if(value != null){
            highlightClr = value.d();
        }
        AttributeUtils.setAttrValue(s, -287, highlightClr);
    }

    public void setHollow(SimpleAttributeSet s, boolean value){
        // On clears bits 2 and 3 and sets bit 1 with companions 0x20, 0x40 and 0x80 (0xe2); off
        // sets companion 0x20 and clears bit 1.
        int oldVal = getAttribute(s, -296);

        if(value){
            oldVal &= 0x7ffffff3;
            oldVal |= 0xe2;
        }else{
            oldVal = oldVal | 0x20;
            oldVal &= 0x7ffffffd;
        }
        AttributeUtils.setAttrValue(s, -296, oldVal);
    }

    public void setHyperLink(SimpleAttributeSet s, FileLink link){
    }

    public void setHyperlinkFontColorScheme(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -264, value);
    }

    public void setHyperlinkUnderlineColorScheme(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -263, value);
    }

    public void setInputUnderlineType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -478, value);
    }

    public void setInSamePageWithNextPara(SimpleAttributeSet s, boolean value){
        // Reads the own -319 value only, then sets bit 2 with companion 0x100.
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x104;
        }else{
            paraProp = paraProp | 0x100;
            paraProp = paraProp & 0x7ffffffb;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setIsCircledChar(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -278, value ? 1 : 0);
    }

    /**
     * 设置是否是双行合一
     */
    public void setIsDobleline(boolean value){
        isDoubleline = value;
    }

    public void setIsField(SimpleAttributeSet s, boolean value){
        // Bit 0 with companion 0x04.
        int flag = getAttribute(s, 16043);
        flag = flag | 0x04;
        flag = value ? flag | 0x01 : flag & 0x7ffffffe;
        AttributeUtils.setAttrValue(s, 16043, flag);
    }

    public void setIsolatedParaControl(SimpleAttributeSet s, boolean value){
        // -319 bit 0 with companion 0x40.
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x41;
        }else{
            paraProp = paraProp | 0x40;
            paraProp = paraProp & 0x7ffffffe;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setIsShowRevisionAttribute(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -391, value ? 1 : 0);
    }

    public void setIsShowRevisionComment(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -393, value ? 1 : 0);
    }

    public void setIsShowRevisionInsertDelete(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -392, value ? 1 : 0);
    }

    public void setIsTrackRevisions(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -395, value ? 1 : 0);
    }

    public void setIsUnitedChar(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -277, value ? 1 : 0);
    }

    public void setItalic(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -305, value ? 1 : 0);
    }

    public void setItalicComplexText(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -283, value ? 1 : 0);
    }

    public void setKuoHaoType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -488, value);
    }

    public void setLanguageMark(SimpleAttributeSet s, int language){
        AttributeUtils.setAttrValue(s, -268, language);
    }

    public void setLBCOperand(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -630, value);
    }

    public void setLangScript(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -616, value);
    }

    public void setLatinName(SimpleAttributeSet s, String value){
        int index = Integer.MIN_VALUE;
        if(value != null && value.length() != 0){
            index = getLib().setValue(value, 0x2000003c);
        }
        AttributeUtils.setAttrValue(s, 106, index);
    }

    public void setLatinNameIndex(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, 106, value);
    }

    public void setLeafShowDfText(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().setValue(value, 0x20000036);
        AttributeUtils.setAttrValue(s, 187, index);
    }

    public void setLeafShowDfTextFlag(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -619, value);
    }

    public short[] setLeftMargin(short[] s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        return AttributeUtils.setAttr(s, -45, unitRate);
    }

    /**
     * 设置对象库
     */
    public void setLib(AttributeTable lib){
        this.lib = lib;
    }

    public short[] setLineCharCount(short[] a, int v){
        return AttributeUtils.setAttr(a, -35, v);
    }

    public short[] setLineCharSpan(short[] attrs, float value){
        // Stored times 10000, the factor getLineCharSpan divides by.
        int unitRate = (int)(10000.0F * value);
        return AttributeUtils.setAttr(attrs, -34, unitRate);
    }

    public void setLineNumberBetweenText(SimpleAttributeSet s, float value){
        // Stored times 10, e.g. 0.5 stores 5.
        int unitRate = (int)(10000.0F * value / 1000.0F);
        AttributeUtils.setAttrValue(s, -349, unitRate);
    }

    public void setLineNumberSpace(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -348, value);
    }

    public void setLineNumberType(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -347, value);
    }

    public void setLinkrange(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -265, value);
    }

    public short[] setMarginDirection(short[] a, int v){
        return AttributeUtils.setAttr(a, -39, v);
    }

    public void setMoveActionInfo(SimpleAttributeSet s, ShapeStyle style){
    }

    public void setMultiPageType(SimpleAttributeSet attrs, int value) {
        AttributeUtils.setAttrValue(attrs, -38, value);
    }

    public void setNeedRaoPai(SimpleAttributeSet s, boolean value){
        AttributeUtils.setAttrValue(s, -310, value ? 1 : 0);
    }

    public void setNewPageBeforePara(SimpleAttributeSet s, boolean value){
        // -319 bit 3 with companion 0x200.
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x208;
        }else{
            paraProp = paraProp | 0x200;
            paraProp = paraProp & 0x7ffffff7;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setNoDispartWord(SimpleAttributeSet s, boolean value){
        // -319 bit 5 with companion 0x800.
        int paraProp = getAttribute(s, -319);
        if(value){
            paraProp = paraProp | 0x820;
        }else{
            paraProp = paraProp | 0x800;
            paraProp = paraProp &0x7fffffdf;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setNoFareastLanguageMark(SimpleAttributeSet s, int value){
        AttributeUtils.setAttrValue(s, -371, value);
    }

    public void setNoLinenumber(SimpleAttributeSet s, boolean value){
        // -319 bit 4 with companion 0x400.
        int paraProp = getAttribute(s, -319);
        if(value){
            paraProp = paraProp | 0x410;
        }else{
            paraProp = paraProp | 0x400;
            paraProp = paraProp & 0x7fffffef;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setNoNewPageInPara(SimpleAttributeSet s, boolean value){
        // -319 bit 1 with companion 0x80.
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x82;
        }else{
            paraProp = paraProp | 0x80;
            paraProp = paraProp & 0x7ffffffd;
        }
        AttributeUtils.setAttrValue(s, -319, paraProp);
    }

    public void setNoSpaceBetweenSamePara(SimpleAttributeSet s, boolean value){
        // -320 bit 0 with companion 0x8.
        int paraProp = getAttribute(s, -320);
        if(value){
            paraProp = paraProp | 0x8 | 0x01;
        }else{
            paraProp = paraProp | 0x8;
            paraProp = paraProp & 0x7ffffffe;
        }
        AttributeUtils.setAttrValue(s, -320, paraProp);
    }

    public final void setNodeType(SimpleAttributeSet s, int nodeType){
        AttributeUtils.setAttrValue(s, 16524, nodeType);
    }

    /**
     * Returns the index of the slot holding value itself (compared with ==), else stores value in
     * the first empty slot and returns that index. It relies on getData yielding null past the
     * last used slot. Example: slots A, B and an empty one, storing C, return 2.
     */
    public int setNoneSharedObject(DoorsRecord object, int sheet, Object value){
        int index = 0;
        // find the slot already holding this object, or the first free slot to store it in
        while(true){
            Object objectValue = getData(object, sheet, index);
            if(objectValue == value){
                return index;
            }
            if(objectValue == null){
                CodeClassifier.setRangeValue(doors, object, sheet, index, value);
                return index;
            }
            index++;
        }
    }

    public void setNoteTextType(SimpleAttributeSet s, int value){
        // Sets companions 0xc0, keeps bits 4 and up and bits 0 and 1, and puts value in bits 2 and
        // 3. Example: 0 with value 1 gives 0xc4.
        int numInfo = getAttribute(s, 16040);
        numInfo = numInfo | 0xc0;
        int start = numInfo >> 4;
        start = start << 4;
        start |= numInfo & 0x03;

        numInfo = start | (value & 3) << 2;

        AttributeUtils.setAttrValue(s, 16040, numInfo);
    }

    public void setNoteType(SimpleAttributeSet s, int value){
        // Keeps bits 2 and up with companions 0x30 and puts value in bits 0 and 1: 0 with value 2
        // gives 0x32.
        int orgNoteType = getAttribute(s, 16040);
        int data = (orgNoteType | 0x30) >> 2;
        data <<= 2;
        data |= value & 3;
        AttributeUtils.setAttrValue(s, 16040, data);
    }

    public void setObjectAlignType(SimpleAttributeSet s, int align){
        AttributeUtils.setAttrValue(s, -405, align);
    }

    public void setOnlyCompressPunctuationSpace(SimpleAttributeSet s, boolean value) {
        int flag = getAttribute(s, -396);
        // -396 bit 1 with companion 0x10.
        flag = flag | 0x10 | 0x02;
        flag = value ? flag : flag & 0x7ffffffd;
        AttributeUtils.setAttrValue(s, -396, flag);
    }

    /**
     * 设置原文档视图类型
     */
    public void setOpenDocViewType(int vType){
        openDocViewType = vType;
    }
	
	public void setOriginalFontSize(SimpleAttributeSet attrSet, float value) {
		// Thousandths.
		int v = (int)(value *10000f/10);
		AttributeUtils.setAttrValue(attrSet, -144, v);
	}

	public void setPGFieldType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -272, value);
	}

	public short[] setPageLineCount(short[] oldAttr, int value) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -33, value);
		return oldAttr;
	}

	public short[] setPageLineSpan(short[] oldAttr, float value) {		
		oldAttr = AttributeUtils.setAttr(oldAttr, -32, (int)(value * 10000f));
		return oldAttr;
	}

	public void setPageViewZoom(SimpleAttributeSet attrSet, ZoomData2 value) {
		AttributeUtils.setAttrValue(attrSet, 129, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870971));
	}

	public short[] setPaperHeight(short[] oldAttrs, float value) {
		return this.setElementAttribute(oldAttrs, null, -29, (int)(value *10000f/ 100));
	}

	public short[] setPaperSize(short[] oldAttrs, int value) {
		return this.setElementAttribute(oldAttrs, null, -31, value);
	}

	public short[] setPaperWidth(short[] oldAttrs, float value) {
		return this.setElementAttribute(oldAttrs, null, -30, (int)(value *10000f/ 100));
	}

	public void setParaAboveBorder(SimpleAttributeSet attrSet, short[] border) {
		// Null stores Integer.MIN_VALUE + 1; a border is added to table 268435478 and replaceInt
		// is called on its index with the sheet index.
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 47, v);
	}

	public void setParaAfterSpace(SimpleAttributeSet attrSet, float value) {
		// Hundredths shifted left, with bit 0 clear for an absolute value, e.g. 6 stores 1200; the
		// ByChar variant sets bit 0 and stores 1201.
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		AttributeUtils.setAttrValue(attrSet, -323, val);
	}

	public void setParaAfterSpaceByChar(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		val |= 1;
		AttributeUtils.setAttrValue(attrSet, -323, val);
	}

	public void setParaAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -329, value);
	}

	public void setParaBeforeSpace(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		AttributeUtils.setAttrValue(attrSet, -324, val);
	}

	public void setParaBeforeSpaceByChar(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		val <<= 1;
		val |= 1;
		AttributeUtils.setAttrValue(attrSet, -324, val);
	}

	public void setParaBelowBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 48, v);
	}

	public void setParaBodyIndex(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -52, value);
	}

	public void setParaCentreBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 153, v);
	}

	public void setParaCollapse(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -53, value ? 1 : 0);
	}

	public void setParaIsAfterSpaceAuto(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -308, value ? 1 : 0);
	}

	public void setParaIsBeforeSpaceAuto(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -309, value ? 1 : 0);
	}

	public void setParaLeftBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 49, v);
	}

	public void setParaLeftIndent(SimpleAttributeSet attrSet, float value) {
		// -2.1474836E09F is (float) Integer.MIN_VALUE and clears the indent.
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -327, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -327, Integer.MIN_VALUE);
		}
	}

	public void setParaLeftIndentByChar(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -327, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -327, Integer.MIN_VALUE);
		}
	}

	public void setParaLevel(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -328, value);
	}

	public void setParaLineSpaceType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -322, value);
	}

	public void setParaLineSpaceValue(SimpleAttributeSet attrSet, float value) {
		int val = (int)(value *10000f/ 100);
		AttributeUtils.setAttrValue(attrSet, -321, val);
	}

	public void setParaPGHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -314, value ? 1 : 0);
	}

	public void setParaRightBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE + 1;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 50, v);
	}

	public void setParaRightIndent(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -326, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -326, Integer.MIN_VALUE);
		}
	}

	public void setParaRightIndentByChar(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			int val = (int)(value *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -326, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -326, Integer.MIN_VALUE);
		}
	}

	public void setParaShading(SimpleAttributeSet attrSet, short[] value) {
		int v = Integer.MIN_VALUE;
		if (value != null) {
			v = getLib().setValue(value, 268435479);
			getLib().replaceInt(-1, -1, -1, 268435479, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 154, v);
	}

	public void setParaSnapToGrid(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -320);
		// -320 bit 2 with companion 0x20.
		av = value ? (av|0x24) : ((av|0x20) & 0x7FFFFFFB);
		AttributeUtils.setAttrValue(attrSet, -320, av);
	}

	public void setParaSpecialIndentByChar(SimpleAttributeSet attrSet, float value) {
		// Example: current -600 and value 2 store ((-200) << 1) | 1 = -399, which
		// getParaSpecialIndentValue reads back as 2.0.
		if (value != -2.1474836E09F) {
			// 符号沿用原有特殊缩进的正负
			int val = (getAttribute(attrSet, -325) >= 0 ? 1 : -1) * (int)(Math.abs(value) *10000f/ 100);
			val <<= 1;
			val |= 1;
			AttributeUtils.setAttrValue(attrSet, -325, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -325, Integer.MIN_VALUE);
		}
	}

	public void setParaSpecialIndentType(SimpleAttributeSet attrSet, int value) {
		int val = getAttribute(attrSet, -325);

		// A zero indent becomes 30 so the type survives as a sign: 1 stores 30, 2 stores -30,
		// other types 0.
		if (val == 0) {
			val = 30;
		}

		AttributeUtils.setAttrValue(attrSet, -325, value == 2 ? -Math.abs(val) : value == 1 ? Math.abs(val) : 0);
	}

	public void setParaSpecialIndentValue(SimpleAttributeSet attrSet, float value) {
		if (value != -2.1474836E09F) {
			// 符号沿用原有特殊缩进的正负
			int val = (getAttribute(attrSet, -325) >= 0 ? 1 : -1) * (int) (Math.abs(value) * 10000f / 100);
			val <<= 1;
			AttributeUtils.setAttrValue(attrSet, -325, val);
		} else {
			AttributeUtils.setAttrValue(attrSet, -325, Integer.MIN_VALUE);
		}
	}

	public void setParaSpecialType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -311, value);
	}

	public void setParaVerAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -258, value);
	}
	
	public void setParaWorkTable(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -48, value);
	}

	public final void setParentPosition(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16527, value);
	}

	public void setPinYin(SimpleAttributeSet attrSet, TextRun value) {
		// Pinyin objects go to aux table 33 through setNoneSharedObject, which reuses the slot if
		// this object is already stored.
		AttributeUtils.setAttrValue(attrSet, 32733, value == null ? Integer.MIN_VALUE : setNoneSharedObject(doors.getAuxSheet(), 33, value));
	}

	public void setPlaceHolder(SimpleAttributeSet attrSet, byte value) {
		AttributeUtils.setAttrValue(attrSet, -5, value);
	}

	public void setPrintHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -267, value ? 1 : 0);
	}

	public void setPrintType(int type) {
		this.printType = type;
	}
	
	public void setProtectNoDisplay(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -535, value ? 1 : 0);
	}

	public void setRangeShareCount(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16291, value);
	}

	public void setReplaceFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 109, v);
	}

	public void setReplaceFontNameIndex(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 109, value);
	}

	public void setRevision(SimpleAttributeSet attrSet, int[] value) {
		AttributeUtils.setAttrValue(attrSet, 16042, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870967));
	}

	public void setRevisionBalloon(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -390, value);
	}

	public void setRevisionViewMode(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -394, value);
	}

	public short[] setRightMargin(short[] oldAttr, float value) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -44, (int)(value * 10000/ 100));
		return oldAttr;
	}

	public void setScriptType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -297, value);
	}

	public void setSectAboveBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 146, v);
	}

	public void setSectBelowBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 147, v);
	}

	public void setSectLeftBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 148, v);
	}

	public void setSectRightBorder(SimpleAttributeSet attrSet, short[] border) {
		int v = Integer.MIN_VALUE;
		if (border != null) {
			v = getLib().setValue(border, 268435478);
			getLib().replaceInt(-1, -1, -1, 268435478, v, doors.getSysSheet().getSheetIndex());
		}
		AttributeUtils.setAttrValue(attrSet, 149, v);
	}

	public void setSectionAlignType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -333, value);
	}

	public void setSectionDirection(SimpleAttributeSet attrSet, int value) {
		this.setDirection(attrSet, value);
	}

	public void setSectionFirstPage(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -365);
		// Bit 0 with companion 0x04.
		av = value ? (av|0x05) : ((av|0x04) & 0x7FFFFFFE);
		AttributeUtils.setAttrValue(attrSet, -365, av);
	}

	public void setSectionGrid(SimpleAttributeSet attrSet, short[] value) {
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 90, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 90, getLib().setValue((Object) value, 536870963));
		}    
	}

	public void setSectionHeaderFooterFollow(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -364, value ? 1 : 0);
	}

	public void setSectionHidden(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -160, value ? 1 : 0);
	}

	public void setSectionMargin(SimpleAttributeSet attrSet, short[] value) {
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 113, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 113, getLib().setValue((Object) value, 536870964));
		}
	}

	public void setSectionOddEvenPage(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -365);
		// Bit 1 with companion 0x08.
		av = value ? (av|0x0A) : ((av|0x08) & 0x7FFFFFFD);
		AttributeUtils.setAttrValue(attrSet, -365, av);
	}

	public void setSectionPaper(SimpleAttributeSet attrSet, short[] value) {
		if (value == null || value.length == 0) {
			AttributeUtils.setAttrValue(attrSet, 114, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, 114, getLib().setValue((Object) value, 536870965));
		}
	}

	public void setSectionPaperFirst(SimpleAttributeSet attrSet, int value) {
		// A negative value clears.
		if (value < 0) {
			AttributeUtils.setAttrValue(attrSet, -28, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, -28, value);
		}   
	}

	public void setSectionPaperOther(SimpleAttributeSet attrSet, int value) {
		if (value < 0) {
			AttributeUtils.setAttrValue(attrSet, -27, Integer.MIN_VALUE);
		} else {
			AttributeUtils.setAttrValue(attrSet, -27, value);
		}   
	}

	public void setSectionProtected(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -51, value ? 1 : 0);
	}

	public void setSectionTitlePosition(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -2, value);
	}

	public void setSectionType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -363, value);
	}

	public short[] setShadingBackground(com.android.a.a.g value, short[] oldAttr) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -212, value == null ? -2147483647 : value.d());
		return oldAttr;
	}

	public short[] setShadingForeground(com.android.a.a.g value, short[] oldAttr) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -229, value == null ? -2147483647 : value.d());
		return oldAttr;
	}

	public short[] setShadingIndex(int value, short[] oldAttr) {
		oldAttr = AttributeUtils.setAttr(oldAttr, -230, value);
		return oldAttr;
	}

	public void setShadow(SimpleAttributeSet attrSet, boolean value) {
		int av = getAttribute(attrSet, -296);
		// On clears bits 2 and 3 and sets bit 0 with companions 0x10, 0x40 and 0x80 (0xD1); off
		// sets companion 0x10 and clears bit 0.
		av = value ? ((av&0x7FFFFFF3)|0xD1) : ((av|0x10) & 0x7FFFFFFE);
		AttributeUtils.setAttrValue(attrSet, -296, av);
	}
	
	/**
	 * 设置的shareCountSave属性没有逻辑作用
	 * @deprecated
	 */
	@Deprecated
	public final void setShareCountSave(boolean value) {
	}

	public void setShowGridType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -399, value);
	}

	public void setSmartArtFlag(Paragraph paragraph, int flag) {
		// Writes the paragraph's other-attribute array directly rather than a SimpleAttributeSet.
		paragraph.setOtherAttr(AttributeUtils.setAttr(paragraph.getOtherAttr(), 16565, flag));
	}

	public void setSource(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16369, value);
	}

	public void setStartLineNumber(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -350, value);
	}

	public void setStartPunctuation(SimpleAttributeSet attrSet, String value) {
		AttributeUtils.setAttrValue(attrSet, 120, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
	}

	public void setStrikeType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -298, value);
	}

	public void setStyle(String name, short[] value) {

	}

	public void setStyleById(int id, short[] value) {

	}

	public void setStyleName(int type, String value) {

	}

	public void setStyleName2(int id, String styleId) {

	}

	public void setStyleType(int itemType, int styleId) {
		
	}

	public void setSyllableBreak(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -13, value ? 1 : 0);
	}

	public void setTabset(SimpleAttributeSet attrSet, short[] value) {
		// Null stores the default tab index.
		AttributeUtils.setAttrValue(attrSet, 145, value == null ? AttributeUtils.getDefaultAttrValue(145, editorType) : getLib().setValue((Object) value, 536870969));
	}

	public void setTarget(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16370, value);
	}

	public final void setTemplateType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, 16525, value);
	}

	public void setTextAdjustWidth(SimpleAttributeSet attrSet, short value) {
		AttributeUtils.setAttrValue(attrSet, 16428, value);
	}

	public void setTextBidiJoint(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -145, value);
	}

	public void setTextDirection(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -362, value);
	}

	public void setText_22font_flag(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -481, value);
	}

	public void setTouchedHyperlinkFontColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -262, value);
	}

	public void setTouchedHyperlinkUnderlineColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -261, value);
	}

	public void setUnderlineColor(SimpleAttributeSet attrSet, com.android.a.a.g value) {
		AttributeUtils.setAttrValue(attrSet, -299, value == null ? -2147483647 : value.d());
	}

	public void setUnderlineColorRGB(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -299, value);
	}

	public void setUnderlineColorScheme(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -266, value);
	}

	public void setUnderlineType(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -301, value);
	}

	public void setUnitedAsiaFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 111, v);
	}

	public void setUnitedCharAboveLength(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -274, value);
	}

	public void setUnitedCharFontSize(SimpleAttributeSet attrSet, float value) {
		// Thousandths, like setFontSize without its lower limit.
		int v = (int)(value *10000f/10);
		AttributeUtils.setAttrValue(attrSet, -276, v);
	}

	public void setUnitedCharZoom(SimpleAttributeSet attrSet, float value) {
		int v = (int)(value *10000f/ 100);
		AttributeUtils.setAttrValue(attrSet, -275, v);
	}

	public void setUnitedLatinFontName(SimpleAttributeSet attrSet, String name) {
		int v = Integer.MIN_VALUE;
		if (name != null && name.length() != 0) {
			v = getLib().setValue(name, 536870972);
		}
		AttributeUtils.setAttrValue(attrSet, 110, v);
	}

	public void setUnitedText(SimpleAttributeSet attrSet, String value) {
		AttributeUtils.setAttrValue(attrSet, -6, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870966));
	}

	public void setVaribale(SimpleAttributeSet attrSet, AttributeTable2 value) {
		AttributeUtils.setAttrValue(attrSet, 192, value == null ? Integer.MIN_VALUE : getLib().setValue(value, 536870985));
	}

	public void setVolumePageCount(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -37, value);    
	}

	public void setWillDeletedTabset(SimpleAttributeSet attrSet, float[] value) {
		AttributeUtils.setAttrValue(attrSet, 104,value == null ?AttributeUtils.getDefaultAttrValue(104, editorType) :getLib().setValue(value, 536870968));
	}

	public void setZoomFont(int value) {
	}
	
	public void sethasEmphasisMark(SimpleAttributeSet attrSet, int value) {
		AttributeUtils.setAttrValue(attrSet, -279, value);
	}
	
	public void setisMaster(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -330, value ? 1 : 0);
	}

	public void setisNoEndNote(SimpleAttributeSet attrSet, boolean value) {
		AttributeUtils.setAttrValue(attrSet, -334, value ? 1 : 0);
	}

	@Override
	public String toString() {
		return "AttrStyleManager which based on WorkBook \"" + doors.getSysSheet().getOwner().getDocName()
				+ "\" ,Sheet \"" + doors.getSysSheet().getSheetIndex() + "\"";
	}

	public void updateStyle(int type, SimpleAttributeSet style, int[] names) {
	}

	public void updateTemplate(String tName, int templateType, short[] templateAttr) {
	}
	
	/**
	 * Record of one attribute change: a cloned TextModel plus attr and value ids. The constructor
	 * registers those ids in the document's shared attribute library for the pool table types.
	 */
	public static class AttrRecord {

		TextModel style;
		int attr;
		int value;

		public AttrRecord(Document2 doc, TextModel style, int attr, int value, int attrType) {
			if (style != null) {
				// Cloned so later changes to the caller's TextModel do not alter this record.
				this.style = (TextModel) style.clone(); // 拷贝！
			}
			this.attr = attr;
			this.value = value;
			if (doc == null) {
				return;
			}
			// Type 268435470 pairs attr with a 268435469 value, and 268435468 pairs with
			// 268435467, so both ids are registered; a -1 id skips registration.
			int sheetIndex = doc.getSysSheet().getSheetIndex();
			// 对以下几种类型在共享属性库中登记引用，成对的类型需登记两次
			if (attrType == 268435470) {
				if (value == -1 || attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435470, attr, sheetIndex);
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, value, sheetIndex);
			} else if (attrType == 268435469) {
				if (attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435469, attr, sheetIndex);
			} else if (attrType == 268435468) {
				if (attr == -1 || value == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435468, attr, sheetIndex);
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435467, value, sheetIndex);
			} else if (attrType == 268435467) {
				if (attr == -1) { // -1 表示无效
					return;
				}
				doc.getSharedAttrLib().replaceInt(-1, -1, -1, 268435467, attr, sheetIndex);
			}

		}

		/**
		 * Replaces the fields without cloning or registering.
		 */
		public void update(TextModel style, int attr, int value) {
			this.style = style;
			this.attr = attr;
			this.value = value;
		}

		@Override
		public boolean equals(Object object) {
			// Requires a non-null style on the other record; hashCode uses only attr and value,
			// which equal records share.
			if (object instanceof AttrRecord) {
				AttrRecord otherRecord = (AttrRecord) object;
				return otherRecord.style != null
						&& otherRecord.attr == this.attr
						&& otherRecord.value == this.value
						&& otherRecord.style.equals(this.style);
			}
			return false;
		}

		@Override
		public int hashCode() {
			return this.value ^ this.attr;
		}

		@Override
		public String toString() {
			return this.attr + " " + this.value;
		}

	}
}
