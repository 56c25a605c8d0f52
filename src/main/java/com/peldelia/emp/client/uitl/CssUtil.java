/*
 * Reads a whole style file as UTF-8, strips block comments and scans it rule by rule. The text
 * before each brace is a comma list of selectors, each with a leading dot dropped. Declarations
 * are split on semicolons and at the first colon.
 */
package com.peldelia.emp.client.uitl;

import com.peldelia.emp.client.manager.css.CssRule;
import com.peldelia.emp.client.manager.css.CssSheet;

import java.io.IOException;
import java.io.InputStream;

/**
 * 读取样式文件（本地或 assets:// 路径），把其中的规则 name { p: v; ... } 加入样式表
 */
public class CssUtil {

	public static void buildSheet(CssSheet sheet, String uri) throws IOException {
		String text;
		try (InputStream in = FileUtil.getFileInputStream(uri)) {
			text = new String(FileUtil.readAll(in), "UTF-8");
		}
		text = text.replaceAll("(?s)/\\*.*?\\*/", "");
		int pos = 0;
		while (true) {
			int open = text.indexOf('{', pos);
			if (open < 0) {
				break;
			}
			int close = text.indexOf('}', open);
			if (close < 0) {
				break;
			}
			// Example: ".a, .b { color: red; }" yields rules a and b, each with color set to red.
			String selectors = text.substring(pos, open).trim();
			String body = text.substring(open + 1, close);
			for (String selector : selectors.split(",")) {
				String name = selector.trim();
				if (name.startsWith(".")) {
					name = name.substring(1);
				}
				if (name.length() == 0) {
					continue;
				}
				CssRule rule = new CssRule(name);
				for (String decl : body.split(";")) {
					int colon = decl.indexOf(':');
					// Declarations with no colon, or with nothing before it, are skipped.
					if (colon > 0) {
						rule.setPropertyValue(decl.substring(0, colon).trim(), decl.substring(colon + 1).trim());
					}
				}
				sheet.setCssRule(name, rule);
			}
			pos = close + 1;
		}
	}
}
