/*
 * Orders JSON objects by their "_sortLetter" string: equal letters compare as 0, "@" sorts first,
 * "#" sorts last, and any other pair falls back to String.compareTo.
 */
package com.peldelia.emp.client.core.slider;

import com.alibaba.fastjson.JSONObject;

import java.util.Comparator;

public class PinyinComparator implements Comparator<JSONObject>{

	@Override
	public int compare(JSONObject o1, JSONObject o2) {
		//按 _sortLetter 排序，"@" 排在最前，"#" 排在最后
		if (o1.getString("_sortLetter").equals(o2.getString("_sortLetter"))) {
			return 0;
		}
		// Example: "@" against "A" returns -1, and "B" against "#" also returns -1, so both
		// special letters win over any ordinary letter.
		if (o1.getString("_sortLetter").equals("@")
				|| o2.getString("_sortLetter").equals("#")) {
			return -1;
		} else if (o1.getString("_sortLetter").equals("#")
				|| o2.getString("_sortLetter").equals("@")) {
			return 1;
		} else {
			return o1.getString("_sortLetter").compareTo(o2.getString("_sortLetter"));
		}
	}

}
