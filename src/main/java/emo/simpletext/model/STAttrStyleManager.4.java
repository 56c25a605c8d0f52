package emo.simpletext.model;

import emo.commonkit.ConstantPool;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontFileParseKit;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import app.doors.DefaultAttrs;
import emo.ebeans.ThemeColors;
import emo.interfacekit.lookup.PackedTable;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.layout.CharAttributes;
import emo.simpletext.layout.CharStyle;

/**
 * Reads attribute values from (id, high, low) triple arrays. A lookup checks the array itself,
 * then the chain of base styles, then the document default.
 */
public class STAttrStyleManager {
	// a temporal model to store attr temperorily
	public static TextModel attrFilter = new TextModel();
	/**
	 * Three-slot scratch array, cleared at the start of every fillParaAttrForView1 call.
	 */
	protected int[] off = new int[3];
	protected Document2 doors;
	protected int editorType;
	
	/**
	 * 获取段落属性
	 * @param perattr AttributeSet2 要查询的属性集
	 * @param style CharAttributes view使用的段落属性
	 */
	public void fillParaAttrForView1(AttributeSet2 perattr, CharAttributes style) {
		// style is reset first so no value from a previous paragraph survives an early return
		// below.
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
		
		// The filter flags decide whether the stored value or the editor default is used, even
		// when the array holds a value.
		if(attrFilter.hasList) {
			index = getAttributeFaster(attr, 145);
		}
		else {
			index = AttrUtil.getDefaultValue(145, editorType);
		}
		
		// A negative index means no list, and nothing is fetched.
		list = index < 0? null : (short[])getObject(536870969, index);
		// Without a list, the tab arrays are left null.
		if(list == null){
			style.tabCount = 0;
			if (style.tabCount > 0) {
				style.tabPositions = new float[] {-1*MeasureUtil.pixelsPerPoint};
				style.tabTypes = new int[] {6};
				style.tabLeaders = new int[] { olvl };
			} else {
				style.tabPositions = null;
				style.tabTypes = null;
				style.tabLeaders = null;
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
		return getAttribute(attr, -47)/100F;
	}

	/**
	 * 得到绝对属性集：把属性集的全部基样式的属性依次合并到属性集自身的属性中
	 */
	public short [] getAbsoluteAttribute(AttributeSet2 styleId)
	{
		short [] attr = styleId.getAttributes(doors);
		int [] baseStyle = getBasedStyles(attr, null);
		// With no parent styles, a copy is returned rather than the array from getAttributes.
		if (baseStyle == null)
		{
			short [] temp = new short[attr.length];
			System.arraycopy(attr, 0, temp, 0, attr.length);
			return temp;
		}
		
		// baseStyle lists parents from nearest to farthest. Merging starts at the last (farthest)
		// entry and works toward the first, and the array's own attributes are merged last.
		short [] aStyle = (short [])getStyle(baseStyle[baseStyle.length-1]);
		for (int i = baseStyle.length - 2; i >= 0; i--)
		{
			aStyle = AttrUtil.mergeAttrArray(aStyle, getStyle(baseStyle[i]));
		}
		
		aStyle = AttrUtil.mergeAttrArray(aStyle, attr);
		
		// 删除基样式引用(-307)和-12属性
		if(aStyle != null && aStyle.length >= 3) {
			// Each match drops its whole three-short entry, so the array shrinks by 3. index is
			// then reset to restart the scan on the new array.
			for( int index=0; index < aStyle.length; index+=3){
				if( aStyle[index] == -307 || aStyle[index] == -12) {
					short[] after = new short[aStyle.length-3];
					System.arraycopy(aStyle, 0, after, 0, index);
					System.arraycopy(aStyle, index+3, after, index, aStyle.length-3-index);
					
					aStyle = after;
					index = 0;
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
		String[] dataArray = (String[])getData(doors.getAuxSheet(), 
			50, 0);
		if (dataArray == null)
		{
			return null;
		}
		int length = dataArray.length;
		// Null slots are counted first so the result can be sized exactly, keeping non-null names
		// in their original order.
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
				// Each stored name carries one leading character, which is dropped here.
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
    	// A negative index means no East Asian font is set. Editor type 12 then uses the default
    	// Asian font name, and other types use the first theme font.
    	int index = getAttribute(attr, style, 107);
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
	 * @param attr 属性数组
     * @return 字体名称
     */
    public String getAsiaName(short[] attr)
    {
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

		// The stored name is returned without getRealFamily, so it keeps the exact name as saved.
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
		if (attr == null) {
			return Integer.MIN_VALUE;
		}
		if(attr.length == 0) {
			return Integer.MIN_VALUE;
		}
		// attr holds (id, high, low) triples sorted by id, which is what the binary search relies
		// on. A hit returns the two value shorts packed into one int.
		int index = binarySearch(attr, name, attr.length);
		if (index >= 0) { // 属性自身拥有
			return PackedTable.pack(attr[index + 1], attr[index + 2]);
		}
		
		// If the array lacks the attribute itself, the lookup moves to the style referenced by
		// -307 and recurses until a value is found or no parent is left.
		int baseStyle = PackedTable.lookup(attr, -307);
		if (baseStyle == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		// On system type 1, the parent is followed only if the aux sheet holds entry baseStyle +
		// 2. Otherwise the attribute counts as absent.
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
		if (attr == null) {
			return Integer.MIN_VALUE;
		}
		if(attr.length == 0) {
			return Integer.MIN_VALUE;
		}
		int index = binarySearch(attr, name, attr.length);
		if (index >= 0) { // 属性自身拥有
			int attrValue = PackedTable.pack(attr[index + 1], attr[index + 2]);
			// The array's own value is used only if it shares a bit with ignoreTileId. Otherwise
			// the lookup continues in the parent style as if the value were absent.
			if((attrValue & ignoreTileId) != 0) {
				return attrValue;
			}
		}
		
		int baseStyle = PackedTable.lookup(attr, -307);
		if (baseStyle == Integer.MIN_VALUE)
		{
			return Integer.MIN_VALUE;
		}
		
		// Unlike the two-argument form, this walk does not check the system type or the aux sheet
		// entry.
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
		
		// When isThe is set, a style with ID 86 takes precedence over the array's own -307
		// reference. Only if there is none does the lookup fall back to that reference.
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
		int value = getAttr(attr, name);
		
		// Integer.MIN_VALUE is the "not found" marker from every getAttr form, so only a true miss
		// falls back to the sheet default.
		if (value == Integer.MIN_VALUE) // 默认
		{
			value = AttrUtil.getDefaultValueForSheet(name, editorType, doors);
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
		int value = getAttr(attr, name, ignoreTileId);
		
		if (value == Integer.MIN_VALUE) // 默认
		{
			value = AttrUtil.getDefaultValueForSheet(name, editorType, doors);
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
		int value = getAttr(owned, name);
		
		if (value == Integer.MIN_VALUE)
		{
			int temp = Integer.MIN_VALUE;
			// The style's base reference is resolved with defaults, so a negative result means no
			// usable style. In that case the lookup goes straight to the document default.
			temp = getAttribute(style, -307);
			
			if (temp >= 0)
			{
				short [] aStyle = getStyle(temp);
				value = getAttr(aStyle, name);	
			}
			
			// 如果在样式中没有查到，只能去取拉文档默认值
			if (value == Integer.MIN_VALUE)
			{
				value = AttrUtil.getDefaultValueForSheet(name, editorType, doors);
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
				value = AttrUtil.getDefaultValueForSheet(name, editorType, doors);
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
		int index = getOtherAttribute(set, 32732);
		// Any negative lookup result is reported as -2, meaning "not set".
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
		int value = getAttr(attr, -54);
		if (value == Integer.MIN_VALUE)
		{
			// -1 means no level is stored. Stored values are narrowed to a byte.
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
    	// Only a sequence of exactly 9 entries, one per level, is returned. Any other length
    	// yields null.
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
		int baseStyleRef = getAttribute(attr, -307);
		
		// A base style that has no entry at baseStyleRef + 2 in the aux sheet falls back to style
		// 0, unless the editor type skips that check.
		if(!ContentTypeUtil.isStyleCheckSkipped(editorType) && baseStyleRef>=0) {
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
		if(attr==null)
		{
			return null;
		}
		if (attr.length < 3)
		{
			return null;
		}
		// Only an array whose first id is 0 adds a parent. Any other first id ends the walk and
		// returns what was collected so far.
		if (attr[0] != 0)
		{
			return baseStyle;
		}
		if (baseStyle == null)
		{
			// The parent id is packed from the two shorts after the id, using the same layout as
			// every other entry.
			return new int [] { PackedTable.pack(attr[1], attr[2])};
		}
		else
		{	
			int [] tempStyle = new int[baseStyle.length + 1];
			System.arraycopy(baseStyle, 0, tempStyle, 0, baseStyle.length);
			tempStyle[baseStyle.length] = PackedTable.pack(attr[1], attr[2]);
			// This is the only branch that recurses. The first call, with baseStyle null, returns
			// one entry without following that style's own parent.
			return getBasedStyles(getStyle(tempStyle[baseStyle.length]), tempStyle);
		}
	}
	
	/**
	 * 获取段落下间距
	 * @param attr 属性数组
	 * @return 返回段落下间距，单位是cm
	 */
	public float getBelowMargin(short[] attr) {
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
		int type = 0;
		type = getAttribute(attr, -306);
		int temp = getAttribute(attr, -305);
		// Bit 0 comes from -306 and bit 1 from -305. With both equal to 1, the type is 1 + (1 <<
		// 1) = 3.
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
		// Bit 0 comes from -284 and bit 1 from -283, the same layout as getBoldItalicType.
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
		int argb = PackedTable.lookup(attr, -204);
		// Integer.MIN_VALUE + 1 marks "no color", and the caller gets null.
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
		int distance;
		// When margin_ is set or the distance is measured from the text (0), inherited and default
		// values apply. Otherwise only a value stored on the array or its parent styles counts.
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
			// A missing setting gives an empty array here, whereas the getCharBorder methods
			// return null.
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
    	// This always returns null.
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
		// Own extra attributes come first, then the style's base style, then the default from
		// getDefault.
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
		int setting = getAttribute(attr, 51);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getAttrArray(268435478, setting);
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
		
		return getLib().getAttrArray(268435478, setting);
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
		
		return getLib().getAttrArray(268435478, setting);
	}
	
	/**
	 * 得到边框设置
	 * @param attr 段落属性式
	 * @return 边框设置数组
	 */
	public short[] getCharBorderTwo(AttributeSet2 attr)
	{
		int setting = getAttribute(attr, 150);
		if (setting < 0)
		{
			return null;
		}
		
		return getLib().getAttrArray(268435478, setting);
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
		
		return getLib().getAttrArray(268435478, setting);
	}

	public CharStyle getCharFontAttrsForView(AttributeSet2 attr, AttributeSet2 other, short[] attrs)
	{
		// The shared static filter decides which stored attributes are honored.
		return getCharFontAttrsForView(attrFilter, attr, other, attrs);
	}
}
