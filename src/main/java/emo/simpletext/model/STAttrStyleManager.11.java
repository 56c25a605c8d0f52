package emo.simpletext.model;
import com.android.a.a.g;
import emo.commonkit.link.HyperlinkInfo;
import app.doors.AttributeTable;
import app.doors.DoorsRecord;
import emo.interfacekit.lookup.PackedTable;
import emo.doc.model.Document2;
import emo.style2.ShapeStyle;

/**
 * Writes attribute values into a SimpleAttributeSet or a short[] attribute array under numeric
 * keys. Strings and arrays go into the object lib or the document's aux sheet, and only their
 * index is stored. Most setters store Integer.MIN_VALUE for a null input.
 */
public class STAttrStyleManager {
    /**object lib*/
    protected AttributeTable lib;

    /**
     * document
     */
    protected Document2 doors;

    /**
     * 编辑器类型
     */
    protected int editorType;

    /**
     * 原文档视图类型
     */
    protected int openDocViewType;

    /**
     * 是否为双行合一
     */
    protected boolean isDoubleline;

    /**
     * Null stores Integer.MIN_VALUE. Otherwise a new copy goes into the aux sheet, so later writes
     * to value do not reach the stored array. A non-null value requires setDocument first.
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
        AttributeUtil.setValue(s, 16526, index);
    }

    public void setChineseAlignType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -317, value);
    }

    public void setCircle(SimpleAttributeSet s, String name){
        int index = name == null ? Integer.MIN_VALUE : getLib().addString(name, 536870966);
        AttributeUtil.setValue(s, 152, index);
    }

    public void setCircleSize(SimpleAttributeSet s, float value){
        // Zero is stored as Integer.MIN_VALUE. Other sizes are stored times 1000 and truncated, so
        // 2.25 becomes 2250.
        int unitRate = value == 0.0F ? Integer.MIN_VALUE : (int)(value * 10000.0F / 10.0F);
        AttributeUtil.setValue(s, -11, unitRate);
    }

    public void setCircledCharStyle(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -282, value);
    }

    public void setCircledText(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 536870966);
        AttributeUtil.setValue(s, -6, index);
    }

    public void setClickActionInfo(SimpleAttributeSet s, ShapeStyle style){
    }

    /**
     * -357 packs bit 0 for same width, bit 1 for lines and bits 2 and up for the count. The low
     * two bits are kept, so info 0b11 with count 3 becomes 15.
     */
    public void setColumnCount(SimpleAttributeSet s, int value){
        int columnInfo = getAttribute(s, -357);
        columnInfo &= 3;
        columnInfo |= value << 2;
        AttributeUtil.setValue(s, -357, columnInfo);
    }

    public void setColumnHasLines(SimpleAttributeSet s, boolean value){
        int columnInfo = getAttribute(s, -357);
        boolean isSameWidth = (columnInfo & 1) == 1;
        // The shift pair clears bits 0-1 and keeps the count. The same-width bit is restored
        // below.
        columnInfo >>= 2;
        columnInfo <<= 2;

        columnInfo = value ? columnInfo | 2 : columnInfo;
        columnInfo = isSameWidth ? columnInfo | 1 : columnInfo;
        AttributeUtil.setValue(s, -357, columnInfo);
    }

    public void setColumnIsSameWidth(SimpleAttributeSet s, boolean value){
        int columnInfo = getAttribute(s, -357);
        boolean hasLine = (columnInfo & 2) == 2;
        // The shift pair clears bits 0-1 and keeps the count. The line bit is restored below.
        columnInfo >>= 2;
        columnInfo <<= 2;

        columnInfo = hasLine ? columnInfo | 2 : columnInfo;
        columnInfo = value ? columnInfo | 1 : columnInfo;

        AttributeUtil.setValue(s, -357, columnInfo);
    }

    /**
     * Null stores the default for key 101 under the current editorType, so setEditorType should
     * come first.
     */
    public void setColumnSpace(SimpleAttributeSet s, float[] value){
        int index;
        if(value == null){
            index = AttributeUtil.getDefaultValue(101, editorType);
        }
        else{
            float[] af = new float[value.length];
            System.arraycopy(value, 0, af, 0, value.length);
            index = getLib().addFloatArray(value, 536870968);
        }
        AttributeUtil.setValue(s, 101, index);
    }

    /**
     * Null stores the default for key 100 under the current editorType.
     */
    public void setColumnWidth(SimpleAttributeSet s, float[] value){
        int index;
        if(value == null){
            index = AttributeUtil.getDefaultValue(100, editorType);
        }
        else{
            float[] af = new float[value.length];
            System.arraycopy(value, 0, af, 0, value.length);
            index = getLib().addFloatArray(value, 536870968);
        }
        AttributeUtil.setValue(s, 100, index);
    }

    public void setCommentHidden(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -141, value ? 1 : 0);
    }

    /**
     * Null and empty names both store Integer.MIN_VALUE and add nothing to the lib. The other
     * string setters only skip null.
     */
    public void setComplexTextName(SimpleAttributeSet s, String value){
        int index = Integer.MIN_VALUE;
        if(value != null && value.length() != 0){
            index = getLib().addString(value, 0x2000003c);
        }
        AttributeUtil.setValue(s, 108, index);
    }

    /**
     * The index is stored as given, with no check against the lib.
     */
    public void setComplexTextNameIndex(SimpleAttributeSet s, int index){
        AttributeUtil.setValue(s, 108, index);
    }

    /**
     * Bit 6 is set in both branches and bit 0 holds the value. The clearing mask 0x7ffffffe also
     * clears bit 31.
     */
    public void setControlStartEndChar(SimpleAttributeSet s, boolean value){
        int flag = getAttribute(s, -318);
        if(value){
            flag = flag | 1 << 6 | 1;
        }else{
            flag = flag | 1 << 6;
            flag = flag & (0x7fff_fffe);
        }
        AttributeUtil.setValue(s, -318, flag);
    }

    /**
     * The low nibble keeps value & 0xf and the high nibble is always 0xf0, so value 4 gives 0xf4.
     * The whole -296 word is replaced, and decoration bits set earlier are lost.
     */
    public void setDecorateType(SimpleAttributeSet s, int value){
        int newVal = (value & 0xf) | 0xf0;
        AttributeUtil.setValue(s, -296, newVal);
    }

    /**
     * Null stores the default for key 155 under the current editorType.
     */
    public void setDeletedTabset(SimpleAttributeSet s, float[] value){
        int index = value == null ? AttributeUtil.getDefaultValue(155, editorType) : getLib().addFloatArray(value, 536870968);
        AttributeUtil.setValue(s, 155, index);
    }

    public void setDirection(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -8, value);
    }

    public void setDocAddUnderlineForEndSpace(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -1, value ? 1 : 0);
    }

    public void setDocCharCountHeaderFooter(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -367, value ? 1 : 0);
    }

    public void setDocCharFater(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -368, value ? 1 : 0);
    }

    public void setDocFC(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -169, value ? 1 : 0);
    }

    public void setDocFCPassword(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -142, value);
    }

    public void setDocFill(SimpleAttributeSet s, int value) {
        AttributeUtil.setValue(s, 61, value);
    }

    public void setDocFullAngleHalfAngle(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -372, value ? 1 : 0);
    }

    public void setDocHideSpace(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -476, value ? 1 : 0);
    }

    public void setDocLanguageType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -14, value);
    }

    public void setDocNotAddTabsetForHanging(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -376, value ? 1 : 0);
    }

    public void setDocNotAllowTableCrossPage(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -68, value ? 1 : 0);
    }

    public void setDocNotChangeTableRowHeightToGrid(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -373, value ? 1 : 0);
    }

    public void setDocNotUseHanging(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -634, value ? 1 : 0);
    }

    public void setDocNotUseHtmlParaAutoSpace(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -374, value ? 1 : 0);
    }

    /**
     * Null stores Integer.MIN_VALUE. Any other string, including an empty one, is added to the
     * lib, and its index is stored.
     */
    public void setDocProtectCode(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 0x20000036);
        AttributeUtil.setValue(s, 121, index);
    }

    public void setDocProtectHash(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 0x20000036);
        AttributeUtil.setValue(s, 189, index);
    }

    public void setDocProtectMode(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -388, value);
    }

    public void setDocProtectSalt(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 0x20000036);
        AttributeUtil.setValue(s, 188, index);
    }

    public void setDocProtectSpinCount(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -629, value);
    }

    public void setDocShowAll(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -461, value ? 1 : 0);
    }

    public void setDocShowBackground(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -65, value ? 1 : 0);
    }

    public void setDocShowConnectChar(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -463, value ? 1 : 0);
    }

    public void setDocShowEnter(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -462, value ? 1 : 0);
    }

    public void setDocShowFormat(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -366, value ? 1 : 0);
    }

    public void setDocShowHidden(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -466, value ? 1 : 0);
    }

    public void setDocShowSeperateChar(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -465, value ? 1 : 0);
    }

    public void setDocShowSpace(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -464, value ? 1 : 0);
    }

    public void setDocShowTabset(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -467, value ? 1 : 0);
    }

    public void setDocSnapToTableRow(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -375, value ? 1 : 0);
    }

    public void setDocSplitPgBrkAndParaMark(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -628, value ? 1 : 0);
    }

    /**
     * Stored times 100 and truncated, so 21.25 becomes 2125 and 0.999 becomes 99. The grid,
     * margin, header and footer setters use the same scale.
     */
    public void setDocTab(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtil.setValue(s, -406, unitRate);
    }

    /**
     * setChildren, the -319 lookups and setNoneSharedObject all read doors.
     */
    public void setDocument(Document2 doc){
        doors = doc;
    }

    public void setDocUsePuncOver2003(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -627, value ? 1 : 0);
    }

    public void setDocViewType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -387, value);
    }

    public void setDoubleline(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -487, value);
    }

    @Deprecated
    public void setDoublelineID(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -489, value);
    }

    public void setDraftColor(SimpleAttributeSet s, g value){
        // A null color stores Integer.MIN_VALUE + 1, the same as the font and grid colors.
        // setHighlightColor uses Integer.MIN_VALUE instead, so keep the two apart.
        int draftClr = value == null ? Integer.MIN_VALUE + 1 : value.d();
        AttributeUtil.setValue(s, -384, draftClr);
    }

    public void setDraftLineType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -382, value);
    }

    public void setDraftRowColumnType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -385, value);
    }

    public void setDraftType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -386, value);
    }

    /**
     * Chooses which defaults the column and tabset setters store for null arrays.
     */
    public void setEditorType(int value) {
        this.editorType = value;
    }

    /**
     * True goes through setDecorateType and so overwrites every other decoration bit. False only
     * sets bit 6 and clears bit 2, keeping the rest. Its mask also clears bit 31.
     */
    public void setEmboss(SimpleAttributeSet s, boolean value){
        if(value){
            setDecorateType(s, 4);
        }else{
            int oldVal = getAttribute(s, -296);
            oldVal = oldVal | 0x40;
            oldVal = oldVal & 0x7ffffffb;
            AttributeUtil.setValue(s, -296, oldVal);
        }
    }

    public void setEndNoteBeginNumber(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -358, value);
    }

    public void setEndNoteNumberFormat(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -331, value);
    }

    /**
     * Rebuilds -359 keeping bit 0 and bits 3 and up, forcing bits 4-5 on and writing value & 3
     * into bits 1-2. Higher bits of value are dropped. With numInfo 0 and value 2 the result is
     * 0x34.
     */
    public void setEndNoteNumberType(SimpleAttributeSet s, int value){
        int numInfo =  getAttribute(s, -359);
        int all = (numInfo | 0x30) >> 3;
        all = all << 2;
        all |= (value & 3);
        all = all << 1;

        int contRestart = numInfo & 0x01;
        all |= contRestart;
        AttributeUtil.setValue(s, -359, all);
    }

    /**
     * Bit 3 is set on every call. Bit 0 is set only when value is exactly 1; any other value
     * clears it. setEndNoteNumberType keeps this bit 0 as it is.
     */
    public void setEndNotePositionType(SimpleAttributeSet s, int value){
        int posInfo = getAttribute(s, -359);
        int start = posInfo | 0x8;
        if(value == 1){
            start |= 0x01;
        }else{
            start &= 0x7ffffffe;
        }
        AttributeUtil.setValue(s, -359, start);
    }

    public final void setEndPosition(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, 16528, value);
    }

    public void setEndPunctuation(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 0x20000036);
        AttributeUtil.setValue(s, 119, index);
    }

    /**
     * Like setEmboss, but with value bit 3 and bit 7. True gives 0xf8.
     */
    public void setEngrave(SimpleAttributeSet s, boolean value){
        if(value){
            setDecorateType(s, 8);
        }else{
            int oldVal = getAttribute(s, -296);
            oldVal = oldVal | 0x80;
            oldVal = oldVal & 0x7ffffff7;
            AttributeUtil.setValue(s, -296, oldVal);
        }
    }

    public void setFarEastScript(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -58, value ? 1 : 0);
    }

    /**
     * Bit 3 of 16043 is set on every call and bit 1 holds the value. setIsField uses bits 2 and 0
     * of the same word, so the two calls do not disturb each other.
     */
    public void setFieldHidden(SimpleAttributeSet s, boolean value){
        int flag = getAttribute(s, 16043);
        flag = flag | 0x08;
        flag = value ? flag | 0x02 : flag & 0x7ffffffd;
        AttributeUtil.setValue(s, 16043, flag);
    }

    public void setFieldSpecialHidden(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -273, value ? 1 : 0);
    }

    /**
     * Bits 5 and 2 of -396 are set, and false clears bit 2 again. setOnlyCompressPunctuationSpace
     * uses bits 4 and 1 of the same word.
     */
    public void setFirstCharCustom(SimpleAttributeSet s, boolean value){
        int flag = getAttribute(s, -396);
        flag = flag | 0x20 | 0x04;
        flag = value ? flag : flag & 0x7ffffffb;
        AttributeUtil.setValue(s, -396, flag);
    }

    /**
     * Any negative id, not only -1, is stored as Integer.MIN_VALUE.
     */
    public void setFollowStyle(SimpleAttributeSet s, int styleId){
        if(styleId < 0){
            AttributeUtil.setValue(s, -12, Integer.MIN_VALUE);
        }else{
            AttributeUtil.setValue(s, -12, styleId);
        }
    }

    public void setFontColor(SimpleAttributeSet s, g value){
        int clr = value == null ? Integer.MIN_VALUE + 1 : value.d();
        AttributeUtil.setValue(s, -303, clr);
    }

    public void setFontColorRGB(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -303, value);
    }

    public void setFontColorScheme(SimpleAttributeSet s, int scheme){
        AttributeUtil.setValue(s, -7, scheme);
    }

    /**
     * Sizes below 1, including 0 and negatives, become 1. The size is then stored times 1000 and
     * truncated, so 10.5 becomes 10500 and 0.5 becomes 1000.
     */
    public void setFontSize(SimpleAttributeSet s, float value){
        float fs = value < 1 ? 1 : value;
        int unitRate = (int)(10000.0F * fs / 10.0F);
        AttributeUtil.setValue(s, -304, unitRate);
    }

    /**
     * Unlike setFontSize there is no lower bound, so 0 is stored as 0.
     */
    public void setFontSizeComplexText(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 10.0F);
        AttributeUtil.setValue(s, -302, unitRate);
    }

    public void setFootNoteBeginNumber(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -360, value);
    }

    public void setFootNoteNumberFormat(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -332, value);
    }

    /**
     * Same layout as setEndNoteNumberType, but on -361.
     */
    public void setFootNoteNumberType(SimpleAttributeSet s, int value){
        int numInfo =  getAttribute(s, -361);
        int all = (numInfo | 0x30) >> 3;
        all = all << 2;
        all |= (value & 3);
        all = all << 1;

        int contRestart = numInfo & 0x01;
        all |= contRestart;
        AttributeUtil.setValue(s, -361, all);
    }

    /**
     * Same as setEndNotePositionType, but on -361, the word setFootNoteNumberType rebuilds.
     */
    public void setFootNotePositionType(SimpleAttributeSet s, int value){
        int posInfo = getAttribute(s, -361);
        int start = posInfo | 0x8;
        if(value == 1){
            start |= 0x01;
        }else{
            start &= 0x7ffffffe;
        }
        AttributeUtil.setValue(s, -361, start);
    }

    /**
     * The short[] setters return whatever AttributeUtil.setAttr returns. Callers should keep the
     * returned array rather than rely on attrs being changed in place.
     */
    public short[] setFooterSpace(short[] attrs, float space){
        int val = (int)(10000.0F * space / 100.0F);
        return AttributeUtil.setAttr(attrs, -40, val);
    }

    public void setFormula(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, 16658, value);
    }

    public short[] setGridColor(short[] a, g v){
        int clr = v == null ? Integer.MIN_VALUE + 1 : v.d();
        return AttributeUtil.setAttr(a, -485, clr);
    }

    public short[] setGridHidden(short[] a, boolean v){
        return AttributeUtil.setAttr(a, -484, v ? 1 : 0);
    }

    public void setGridHorizontalSpace(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtil.setValue(s, -404, unitRate);
    }

    public void setGridHorizontalSpan(SimpleAttributeSet s, int value){
        int intVal = value;
        AttributeUtil.setValue(s, -398, intVal);
    }

    public void setGridHorizontalStart(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtil.setValue(s, -401, unitRate);
    }

    public short[] setGridType(short[] a, int v){
        return AttributeUtil.setAttr(a, -36, v);
    }

    public void setGridUseMargin(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -402, value ? 1 : 0);
    }

    public void setGridVerticalSpace(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtil.setValue(s, -403, unitRate);
    }

    public void setGridVerticalSpan(SimpleAttributeSet s, int value){
        int intVal = value;
        AttributeUtil.setValue(s, -397, intVal);
    }

    public void setGridVerticalStart(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        AttributeUtil.setValue(s, -400, unitRate);
    }

    public void setHasLineNumber(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -351, value ? 1 : 0);
    }

    public short[] setHeaderSpace(short[] attrs, float value){
        int val = (int)(10000.0F * value / 100.0F);
        return AttributeUtil.setAttr(attrs, -41, val);
    }

    public void setHidden(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -294, value ? 1 : 0);
    }

    public void setHideBulletNumber(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -312, value ? 1 : 0);
    }

    /**
     * A null color stores Integer.MIN_VALUE, not the Integer.MIN_VALUE + 1 used by the font, draft
     * and grid colors.
     */
    public void setHighlightColor(SimpleAttributeSet s, g value){
        int highlightClr = Integer.MIN_VALUE;
        if(value != null){
            highlightClr = value.d();
        }
        AttributeUtil.setValue(s, -287, highlightClr);
    }

    /**
     * True clears the emboss and engrave bits (2 and 3) and sets 0xe2, which is bit 1 plus bits
     * 5-7. Hollow, emboss and engrave therefore exclude each other. False sets 0x20 and clears bit
     * 1.
     */
    public void setHollow(SimpleAttributeSet s, boolean value){
        int oldVal = getAttribute(s, -296);

        if(value){
            oldVal &= 0x7ffffff3;
            oldVal |= 0xe2;
        }else{
            oldVal = oldVal | 0x20;
            oldVal &= 0x7ffffffd;
        }
        AttributeUtil.setValue(s, -296, oldVal);
    }

    public void setHyperLink(SimpleAttributeSet s, HyperlinkInfo link){
    }

    public void setHyperlinkFontColorScheme(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -264, value);
    }

    public void setHyperlinkUnderlineColorScheme(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -263, value);
    }

    public void setInputUnderlineType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -478, value);
    }

    /**
     * Every -319 setter sets its own bit on both branches and sets or clears one value bit; here
     * these are 0x100 and 0x4. The value is read through s.getAttributes(doors), so setDocument
     * must have been called.
     */
    public void setInSamePageWithNextPara(SimpleAttributeSet s, boolean value){
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x104;
        }else{
            paraProp = paraProp | 0x100;
            paraProp = paraProp & 0x7ffffffb;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    public void setIsCircledChar(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -278, value ? 1 : 0);
    }

    /**
     * 设置是否是双行合一
     */
    public void setIsDobleline(boolean value){
        isDoubleline = value;
    }

    /**
     * Bit 2 is set on every call and bit 0 holds the value. Its mask also clears bit 31.
     */
    public void setIsField(SimpleAttributeSet s, boolean value){
        int flag = getAttribute(s, 16043);
        flag = flag | 0x04;
        flag = value ? flag | 0x01 : flag & 0x7ffffffe;
        AttributeUtil.setValue(s, 16043, flag);
    }

    /**
     * The -319 bits here are 0x40 and 0x1.
     */
    public void setIsolatedParaControl(SimpleAttributeSet s, boolean value){
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x41;
        }else{
            paraProp = paraProp | 0x40;
            paraProp = paraProp & 0x7ffffffe;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    public void setIsShowRevisionAttribute(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -391, value ? 1 : 0);
    }

    public void setIsShowRevisionComment(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -393, value ? 1 : 0);
    }

    public void setIsShowRevisionInsertDelete(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -392, value ? 1 : 0);
    }

    public void setIsTrackRevisions(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -395, value ? 1 : 0);
    }

    public void setIsUnitedChar(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -277, value ? 1 : 0);
    }

    public void setItalic(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -305, value ? 1 : 0);
    }

    public void setItalicComplexText(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -283, value ? 1 : 0);
    }

    public void setKuoHaoType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -488, value);
    }

    public void setLanguageMark(SimpleAttributeSet s, int language){
        AttributeUtil.setValue(s, -268, language);
    }

    public void setLBCOperand(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -630, value);
    }

    public void setLangScript(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -616, value);
    }

    /**
     * Null and empty names both store Integer.MIN_VALUE and add nothing to the lib.
     */
    public void setLatinName(SimpleAttributeSet s, String value){
        int index = Integer.MIN_VALUE;
        if(value != null && value.length() != 0){
            index = getLib().addString(value, 0x2000003c);
        }
        AttributeUtil.setValue(s, 106, index);
    }

    public void setLatinNameIndex(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, 106, value);
    }

    public void setLeafShowDfText(SimpleAttributeSet s, String value){
        int index = value == null ? Integer.MIN_VALUE : getLib().addString(value, 0x20000036);
        AttributeUtil.setValue(s, 187, index);
    }

    public void setLeafShowDfTextFlag(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -619, value);
    }

    public short[] setLeftMargin(short[] s, float value){
        int unitRate = (int)(10000.0F * value / 100.0F);
        return AttributeUtil.setAttr(s, -45, unitRate);
    }

    /**
     * 设置对象库
     */
    public void setLib(AttributeTable lib){
        this.lib = lib;
    }

    public short[] setLineCharCount(short[] a, int v){
        return AttributeUtil.setAttr(a, -35, v);
    }

    /**
     * Stored times 10000, so 1.5 becomes 15000.
     */
    public short[] setLineCharSpan(short[] attrs, float value){
        int unitRate = (int)(10000.0F * value);
        return AttributeUtil.setAttr(attrs, -34, unitRate);
    }

    /**
     * Stored times 10, so 3.75 becomes 37.
     */
    public void setLineNumberBetweenText(SimpleAttributeSet s, float value){
        int unitRate = (int)(10000.0F * value / 1000.0F);
        AttributeUtil.setValue(s, -349, unitRate);
    }

    public void setLineNumberSpace(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -348, value);
    }

    public void setLineNumberType(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -347, value);
    }

    public void setLinkrange(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -265, value);
    }

    public short[] setMarginDirection(short[] a, int v){
        return AttributeUtil.setAttr(a, -39, v);
    }

    public void setMoveActionInfo(SimpleAttributeSet s, ShapeStyle style){
    }

    public void setMultiPageType(SimpleAttributeSet attrs, int value) {
        AttributeUtil.setValue(attrs, -38, value);
    }

    public void setNeedRaoPai(SimpleAttributeSet s, boolean value){
        AttributeUtil.setValue(s, -310, value ? 1 : 0);
    }

    /**
     * The -319 bits here are 0x200 and 0x8.
     */
    public void setNewPageBeforePara(SimpleAttributeSet s, boolean value){
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x208;
        }else{
            paraProp = paraProp | 0x200;
            paraProp = paraProp & 0x7ffffff7;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    /**
     * The -319 bits here are 0x800 and 0x20. The word is read through getAttribute rather than the
     * doors lookup.
     */
    public void setNoDispartWord(SimpleAttributeSet s, boolean value){
        int paraProp = getAttribute(s, -319);
        if(value){
            paraProp = paraProp | 0x820;
        }else{
            paraProp = paraProp | 0x800;
            paraProp = paraProp &0x7fffffdf;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    public void setNoFareastLanguageMark(SimpleAttributeSet s, int value){
        AttributeUtil.setValue(s, -371, value);
    }

    /**
     * The -319 bits here are 0x400 and 0x10. The word is read through getAttribute.
     */
    public void setNoLinenumber(SimpleAttributeSet s, boolean value){
        int paraProp = getAttribute(s, -319);
        if(value){
            paraProp = paraProp | 0x410;
        }else{
            paraProp = paraProp | 0x400;
            paraProp = paraProp & 0x7fffffef;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    /**
     * The -319 bits here are 0x80 and 0x2.
     */
    public void setNoNewPageInPara(SimpleAttributeSet s, boolean value){
        int paraProp = PackedTable.lookup(s.getAttributes(doors), -319);
        if(value){
            paraProp = paraProp | 0x82;
        }else{
            paraProp = paraProp | 0x80;
            paraProp = paraProp & 0x7ffffffd;
        }
        AttributeUtil.setValue(s, -319, paraProp);
    }

    /**
     * Bit 3 of -320 is set on every call and bit 0 holds the value.
     */
    public void setNoSpaceBetweenSamePara(SimpleAttributeSet s, boolean value){
        int paraProp = getAttribute(s, -320);
        if(value){
            paraProp = paraProp | 0x8 | 0x01;
        }else{
            paraProp = paraProp | 0x8;
            paraProp = paraProp & 0x7ffffffe;
        }
        AttributeUtil.setValue(s, -320, paraProp);
    }

    public final void setNodeType(SimpleAttributeSet s, int nodeType){
        AttributeUtil.setValue(s, 16524, nodeType);
    }

    /**
     * Scans slots from 0 comparing by identity (==), not equals, so an equal but distinct object
     * gets its own slot. The first slot whose data is null receives the value. Slots after that
     * null are never examined, so an instance stored past a gap is stored again.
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
                CodeClassifier.putData(doors, object, sheet, index, value);
                return index;
            }
            index++;
        }
    }

    /**
     * Bits 2-3 of 16040 get value & 3 and bits 6-7 are forced on; bits 0-1 and bits 4 and up are
     * kept. From 0 with value 1 the result is 0xc4.
     */
    public void setNoteTextType(SimpleAttributeSet s, int value){
        int numInfo = getAttribute(s, 16040);
        numInfo = numInfo | 0xc0;
        int start = numInfo >> 4;
        start = start << 4;
        start |= numInfo & 0x03;

        numInfo = start | (value & 3) << 2;

        AttributeUtil.setValue(s, 16040, numInfo);
    }

    /**
     * Bits 0-1 get value & 3, bits 4-5 are forced on and the rest are kept. From 0 with value 2
     * the result is 0x32.
     */
    public void setNoteType(SimpleAttributeSet s, int value){
        int orgNoteType = getAttribute(s, 16040);
        int data = (orgNoteType | 0x30) >> 2;
        data <<= 2;
        data |= value & 3;
        AttributeUtil.setValue(s, 16040, data);
    }

    public void setObjectAlignType(SimpleAttributeSet s, int align){
        AttributeUtil.setValue(s, -405, align);
    }

    /**
     * Bits 4 and 1 of -396 are set, and false clears bit 1 again.
     */
    public void setOnlyCompressPunctuationSpace(SimpleAttributeSet s, boolean value) {
        int flag = getAttribute(s, -396);
        flag = flag | 0x10 | 0x02;
        flag = value ? flag : flag & 0x7ffffffd;
        AttributeUtil.setValue(s, -396, flag);
    }

    /**
     * 设置原文档视图类型
     */
    public void setOpenDocViewType(int vType){
        openDocViewType = vType;
    }

}
