/*
 * Keeps a shared static list of reference strings and removes the entries that point to a given
 * workbook. Each entry's workbook is found from the bracketed name before '!', and it is compared
 * with the workbook's name ignoring case.
 */
package emo.ss.cellref;

import emo.book.model.Workbook;

import java.util.Vector;

public class BookNameList {
	private static Vector<String> bookNames;

	/**
	 * 提取子字符串 识别引用的文档名称
	 *
	 * @param name 引用字符串，如 'D:\docs\[Book1]Sheet1'!A:A
	 * @return '!' 前方括号中的文档名称；没有找到时返回原字符串
	 */
	private static String extractBookName(String name) {//获取引用的文档的名称
		int indexA, indexBang = 0, indexB;
		String prefix;

		if(name != null){
			indexBang = name.indexOf('!');
		}
		else return name;

		if (indexBang >= 0) {
			prefix = name.substring(0, indexBang);//截取 '!' 之前的部分
		} else
			return name;

		indexA = prefix.indexOf('[');
		indexB = prefix.lastIndexOf(']');

		// At least one character must lie between '[' and the last ']'; for 'D:\docs\[]S'!A1 the
		// whole string is returned unchanged.
		if (indexA >= 0 && indexB > indexA + 1) {
			name = prefix.substring(indexA + 1, indexB);//截取Book1
		}

		return name;
	}

	public static void removeBookName(Workbook book) {
		int sum,i;
		if (book != null && bookNames != null) {
			sum = bookNames.size();
			if (sum > 0) {
				String bookName = book.getOnlyName();
				if (bookName != null) {
					bookName.length();
				}

				// After a removal both i and sum are decremented, so the element that shifted into
				// slot i is checked too and adjacent matches are all removed.
				for (i = 0; i < sum; i++) {//移除引用此文档的项
					String name = bookNames.get(i);
					name = extractBookName(name);
					if (bookName.equalsIgnoreCase(name)) {
						bookNames.remove(i);//移除项
						sum--;
						i--;
					}
				}
			}
		}
	}
}
