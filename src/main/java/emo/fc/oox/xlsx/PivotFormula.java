/*
 * Turns a field or item reference from a pivot formula into one long index, parsing it as a field
 * or an item according to setFieldFlage. For field lookups the caller must first supply the
 * name-to-id table; for item lookups it must supply the item names and the owning field id. In
 * both cases getIndex puts the field id in the high 32 bits of the result.
 */
package emo.fc.oox.xlsx;

import java.util.Hashtable;

/**
 * 解析数据透视表公式中字段和项的索引
 */
public class PivotFormula {
	// 字段名到字段号的哈希表
	private Hashtable<String, Integer> nameToId = null;

	// 存放字段的各项名字
	private String itemNames[];

	// 所在字段的id
	private long fieldId = 0L;

	// 是否按字段解析
	private boolean fieldFlage = false;

	public PivotFormula() {
		super();
	}

	/**
	 * 获取项的索引:高32位为字段id,低32位为项的下标
	 * */
	private long gerItemId(String expression) {
		if (itemNames == null || expression == null)
			return 0;
		// Keeps only the text between the first and the last single quote, then matches it
		// case-insensitively. For example, fieldId 2 and a match at position 3 give
		// 0x0000000200000003.
		expression = expression.substring(expression.indexOf("'") + 1,
				expression.lastIndexOf("'"));
		int length = itemNames.length;
		for (int i = 0; i < length; i++) {
			if (expression.equalsIgnoreCase(itemNames[i])) {
				return (fieldId << 32) | i;
			}
		}
		return fieldId << 32;// 未找到时低32位为0
	}

	/**
	 * 获取字段的索引:高32位为字段id,低32位全为1
	 * */
	private long getFieldId(String expression) {
		if (expression.charAt(0) == '\'') {
			expression = expression.substring(1, expression.length() - 1);
		}
		if (nameToId == null || expression == null)
			return -1;
		// The all-ones low half marks a whole field; for example, id 1 gives 0x00000001FFFFFFFF.
		return ((long) (nameToId.get(expression)) << 32) | 0xffffffffL;
	}

	/**
	 * 置空此对象
	 * */
	public void disPose() {
		if (nameToId != null) {
			nameToId.clear();
			nameToId = null;
		}
		itemNames = null;
	}

	/**
	 * 获取字段或项的索引
	 * */
	public long getIndex(String expression) {
		if (fieldFlage) {
			return getFieldId(expression);
		}
		return gerItemId(expression);
	}

	/**
	 * 为true时getIndex()按字段解析
	 * */
	public void setFieldFlage(boolean fieldFlage) {
		this.fieldFlage = fieldFlage;
	}

	/**
	 * 设置项所在字段的id
	 * */
	public void setFieldId(int fieldId) {
		this.fieldId = fieldId;
	}

	public void setItemNames(String[] itemNames) {
		this.itemNames = itemNames;
	}

	public void setNameToId(Hashtable<String, Integer> nameToId) {
		this.nameToId = nameToId;
	}

}
