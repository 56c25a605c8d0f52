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

public class STAttrStyleManager {

    /**
     * Doubles off once t reaches its length. For example, t = 3 with length 3 gives a new array of
     * 6, and the cached offsets are kept.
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
     * Looks up attrType in a triple array and then up the style chain through each style's -307
     * entry. Each chain depth t scans from off[t], so a key that sits before that cached offset is
     * not found at that depth, and the search moves on to the parent style instead.
     */
    private int getAttrFaster(short[] at, int attrType, int t) {
        if(at == null)
            return Integer.MIN_VALUE;
        if(at.length == 0)
            return Integer.MIN_VALUE;

        // 这个循环可以加快设置for循环的性能
        for (int i = off[t]; i < at.length; i+=3) {
            if(at[i] == attrType) {
                // Caches the offset just past the match, so the next lookup at this depth starts
                // there rather than at 0.
                off[t] = i + 3;
                return PackedTable.pack(at[i+1], at[i+2]);
            }
        }

        int attrValue = PackedTable.lookup(at, -307);
        if (attrValue == Integer.MIN_VALUE)
            return Integer.MIN_VALUE;
        // Each step up the chain uses the next slot of off, which is grown first so that deep
        // chains cannot index past its end.
        return getAttrFaster(getStyle(attrValue), attrType, checkForExpansion(t + 1));
    }

    private int getAttributeFaster(short[] attr, int attrId) {
        int value = getAttrFaster(attr, attrId, 0);
        if(value == Integer.MIN_VALUE)
            value = AttributeUtils.getDefaultValue(attrId, editorType, doors);
        return value;
    }

    /**
     * Uses style 0. With type 2 the span shrinks by twice the char space, but not below 90% of the
     * scaled font. For example, font 10, zoom 1, space 2 gives max(6, 9) = 9; other types give 10
     * + 4 = 14.
     */
    private float getDefaultLineCharSpan() {
        short[] current = getStyle(0);
        SimpleAttributeSet styleAttr = new SimpleAttributeSet(current);
        int spanType = getCharSpaceType(styleAttr);
        if(spanType == 2)
            return Math.max(getFontSize(styleAttr) * getCharZoom(styleAttr) - getCharSpace(styleAttr) * 2F, getFontSize(styleAttr)  * getCharZoom(styleAttr) * 0.9F);
        return getFontSize(styleAttr) * getCharZoom(styleAttr) + getCharSpace(styleAttr) * 2F;
    }

    private g getColorFromScheme(g color, int colorIndex, AttributeSet2 rootAttr) {
        int scheme;
        // Only indices 0..7 come from the scheme, and rootAttr must be a Paragraph. Without a host
        // element, or without a scheme entry in sheet table 36, the passed color is kept.
        if(colorIndex >= 0 && colorIndex <= 7 && ContentTypeUtil.isEditorTypeSupported(getEditorType())) {
            ComposeElement lisElem = (ComposeElement) Host.getHostElement(doors, ((Paragraph) rootAttr).getStartOffset(doors));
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
     * Removes only the first triple whose key is in 16372..16380. For example, a match at offset 3
     * of a 9-short array returns 6 shorts.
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
     * Returns elemAttr with attrId set to attrValue, or with it removed when it matches the
     * inherited value. The inherited value comes from the style named by elemAttr's -307, then
     * paraAttr's -307, then the default. A match is overwritten in place in the caller's array;
     * insertions and removals return a new array.
     */
    private short[] setElementAttribute(short[] elemAttr, short[] paraAttr, int attrId, int attrValue) {
        if(elemAttr == null)
            elemAttr = new short[0];
        int value = Integer.MIN_VALUE;
        int paraAttrValue = Integer.MIN_VALUE;
        if (elemAttr.length != 0) {
            int nameId = PackedTable.lookup(elemAttr, -307);
            if(nameId != Integer.MIN_VALUE) {
                short[] lefasf = getStyle(nameId);
                if(attrId == -325) {
                    float afaf = getParaSpecialIndentValue(new SimpleAttributeSet(lefasf));
                    // Indents are compared as the float ×100 shifted left one bit. For example,
                    // 1.5 becomes 150 << 1 = 300.
                    paraAttrValue = ((int)(afaf * 100F) << 1);
                } else if(attrId == -327){
                    float a = getParaLeftIndent(new SimpleAttributeSet(lefasf));
                    paraAttrValue = ((int)(a * 100F) << 1);
                } else
                    paraAttrValue = getAttr(lefasf, attrId);
            }
        }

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
        if(paraAttrValue == Integer.MIN_VALUE)
            paraAttrValue = AttributeUtils.getDefaultValue(attrId, editorType, doors);
        // With isFc the inherited value is never a real value, so a set value is always written or
        // inserted instead of being dropped as redundant.
        if (isFc) {
            paraAttrValue = Integer.MIN_VALUE;
        }
        for (int i = 0; i < elemAttr.length; i += 3) {
            if(elemAttr[i] == attrId) {
                if(attrValue != Integer.MIN_VALUE) {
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
                    if(paraAttrValue != attrValue || attrId == -307 || (attrId == -54 && !ContentTypeUtil.isLegacyEditor(editorType))){
                        int j = i + 1;
                        AttributeUtils.setShortAt(elemAttr, j, attrValue);
                        return elemAttr;
                    }
                }
                // An explicit left indent equal to the inherited one is kept rather than removed.
                if(paraAttrValue == attrValue && attrId == -327)
                    return elemAttr;
                short newElemAttr[] = new short[elemAttr.length - 3];
                System.arraycopy(elemAttr, 0, newElemAttr, 0, i);
                System.arraycopy(elemAttr, i + 3, newElemAttr, i, elemAttr.length - 3 - i);
                return newElemAttr;
            }
            // Keys are sorted, so the first larger key is the insertion point that keeps the
            // order.
            if(elemAttr[i] > attrId) {
                if(attrValue == Integer.MIN_VALUE)
                    return elemAttr;
                // Indents and -54 are stored even when they equal the inherited value.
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
     * Applies attr to node and returns the pooled attribute id. The element triples go through the
     * memo and the pool; the other triples are merged into node's other attributes.
     */
    public int addAttrToElement(Paragraph node, Paragraph root, AttributeSet2 attr){
        if(attr == null)
            return node.getAttrsID();
        short[][] attrs = divideAttrs(attr.getAttributes(doors));
        short[] elemAttr = attrs[0];
        short[] defaultOtherAttr = attrs[1];
        // A -9 entry makes earlier memo results invalid.
        if(AttributeUtils.hasAttrSafe(elemAttr, -9)) {
            resetAttrMemory();
        }
        if(defaultOtherAttr == null) {
            // The memo is only used when there are no other attributes, because those must still
            // be merged into node. The scan stops at the first slot whose key is -1.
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
        short otherAttr[] = node.getOtherAttr();
        if(otherAttr == null)
            otherAttr = new short[0];
        else{
            // Copies first because setElementAttribute can overwrite the array in place, and
            // node's own array must not change until setOtherAttr.
            short newAttr[] = new short[otherAttr.length];
            System.arraycopy(otherAttr, 0, newAttr, 0, otherAttr.length);
            otherAttr = newAttr;
        }
        // Applied from the last triple to the first.
        for (int i = defaultOtherAttr.length - 3; i >= 0; i -= 3)
            otherAttr = setElementAttribute(otherAttr, null, defaultOtherAttr[i], AttributeUtils.packToInt(defaultOtherAttr[i + 1], defaultOtherAttr[i + 2]));

        if(otherAttr == null || otherAttr.length == 0)
            node.setOtherAttr(null);
        else
            node.setOtherAttr(otherAttr);
        return newID;
    }

    private g getFontColorForView(short[] charAttrs, short[] elemAttrs, boolean group, boolean isTextElem, boolean isHyperLink, int type) {
        int start;
        // When -303 holds -2147483647, the color is chosen here instead of being decoded.
        // Character shading is checked first, then element shading, then paragraph shading for
        // text elements only.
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
     * Adds i once to the int list at sys sheet row 19, column 4. Nothing is stored for editor type
     * 12, or for sheets of any type other than 1–3.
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
            result = addOne((int[])data, i);
        } else
            result = new int[] {
                i
            };
        setWPSheetData(doors , doors.getSysSheet(), 19, 4 , result);
    }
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
     * Keeps each font's characters without duplicates, growing the array by one per new character.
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

    private int addAttribute(Paragraph paraAttr, Paragraph root, short[] elemAttr) {
        elemAttr = addAttributes(paraAttr, root, elemAttr);
        int newId = addAttrToPool(elemAttr, getElementAttrType(paraAttr));
        // Memo of old id → pooled id. When full, writing restarts at slot 0 with size 1, so older
        // slots are ignored until they are overwritten.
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
     * Types 1, 111 and 0 each have their own pool type; every other element type shares 268435468.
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

    public int addAttrToPool(short[] attr, int type) {
        return getLib().setShortsAt(attr ,type);
    }

    public short[] addAttrToShortArrayForStyle(short[] styleAttr,AttributeSet2 attr)
    {
        return styleAttr;
    }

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
                // Bit-field ids merge the new bits into the current value instead of replacing it.
                value = AttributeUtils.setBitRange(oldvalue, PackedTable.pack(newAttr[i+1], newAttr[i+2]), AttributeUtils.getTypeSize(s1));
            } 
            elemAttr = AttributeUtils.setAttr(elemAttr, s1, value);
        }
        return elemAttr;
    }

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
    		// Triples whose packed value is Integer.MIN_VALUE skip the merge and are passed on
    		// unchanged.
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
            if(a != null && a.length != 0) {
                low = 0;
                if(len <= 3)
                    break label0;
                if(value < a[0] || a[len - 3] < value)
                    return -1;
                high = len / 3 - 1;
            } else
                return -1;
            do {
                // + binds before >>, so this is (low + high) / 2.
                int j = low + high >> 1;
                int midVal = a[j * 3];
                if(midVal < value)
                    low = j + 1;
                else if(midVal > value)
                    high = j - 1;
                else
                    return j * 3;
            } while(low <= high);
            // Encodes the triple index where value would be inserted, as -(index + 1).
            return -(low + 1);
        }
        // With a single triple, -1 means value sorts first or the key is 0, and -2 means value
        // sorts after it.
        if(a[0] == value)
            return 0;
        return a[0] > value || a[0] == 0 ? -1 : -2;
    }

    protected static boolean isNormalParaAttribute(int i) {
    	int j;
        for(j = 0; j < AttrTables.symbolCodes.length; j++) {
            if(i == AttrTables.symbolCodes[j])
                return true;
        }
        return false;
    }

    protected static boolean isNormalTextAttribute(int i) {
        int j;
        for(j = 0; j < AttrTables.numberFormatCodes.length; j++) {
            if(i == AttrTables.numberFormatCodes[j])
                return true;
        }
        return false;
    }
    public static void moveDocAttrs(DoorsRecord   sys, DoorsRecord   doc , Document2 doors) {
        // Row counts come from sys; only block (1,0) and rows 20 and 19 are copied.
        SheetBlocks.setBlockValue(doors , doc, 1, 0,
                SheetBlocks.getBlockValue(sys, 1, 0));
        int count = sys.getCount(20);
        for (int i = 0; i < count; i++) {
            SheetBlocks.setBlockValue(doors ,doc, 20, i,
                    SheetBlocks.getBlockValue(sys, 20, i));
        }
        count = sys.getCount(19);
        for (int i = 0; i < count; i++) {
            SheetBlocks.setBlockValue(doors, doc, 19, i,
                    SheetBlocks.getBlockValue(sys, 19, i));
        }
    }

    public static void setWPSheetData(Document2 doors ,DoorsRecord sheet, int row, int column, Object data) {
        if (sheet.getSheetType() == 1
                || sheet.getSheetType() == 2
                || sheet.getSheetType() == 3) {
            SheetBlocks.setBlockValue(doors, sheet, row, column, data);
        }
    }

    protected int currentStyleIndex;
    protected short currentStyle[];
    protected int off[] = new int[3];
    public static byte MEMORYCAP = 30;
    protected int memorySize;
    protected int attrMemory[][];
    protected int openDocViewType;
    protected boolean canPoolAttr;
    protected boolean canPoolFontAttr;
    protected AttributeTable lib;
    protected int printType;
    protected CharStyle defaultFontAttrs;
    protected ElementDecoration defaultTextEffectAttrs;
    public static TextModel attrFilter = new TextModel();
    public ArrayList list;
    protected boolean isDoubleline;
    public boolean isFc;
    protected Document2 doors;
    protected int editorType;

    {
        currentStyleIndex = -1;
        // Sized from MEMORYCAP at construction, while addAttribute indexes it against the current
        // MEMORYCAP, so the two must agree.
        attrMemory = new int[MEMORYCAP][2];
        printType = -1;
        list = new ArrayList();
        isDoubleline = true;
    }

    public STAttrStyleManager(Document2 doors, int editorType) {
        this.doors = doors;
        this.editorType = editorType;
    }
}
