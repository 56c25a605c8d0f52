package emo.fc.html;

import emo.api.doc.attributes.AttributeSet2;
import emo.wp.model.AttributeStyleManager;
import orge.dom4j.tree.DefaultIValue;

/**
 * 样式转换器
 * 
 * 把文档的样式属性转换为 HTML 的 css 样式
 * 
 */
public class CharStyleConverter {

	protected boolean inTable2;
	protected boolean autoSpacing;
	private short[] cachedAttrs;
	private AttributeStyleManager pageModel;
	/**
	 * Maps a border type to one of the standard CSS border-style keywords. Types CSS cannot draw
	 * fall back to "solid": 0, wave (17), dash-dot-stroked (19), and any value not listed.
	 */
	private String toBorderStyle(int borderType) { // {{{
		String result = "solid";
		switch (borderType) {
		// 直线
		case 0:
			break;

		// 点线
		case 1:
			result = "dotted";
			break;

		// 双线
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 18:
			result = "double";
			break;

		// 凹入，凸出
		case 22:
			result = "outset";
			break;

		case 23:
			result = "inset";
			break;

		case 20: // THREE_D_EMBOSS
			result = "ridge";
			break;
		case 21: // THREE_D_ENGRAVE
			result = "groove";
			break;

		// All dash variants become "dashed", because CSS has only one dash style.
		case 2: // DASH_SMALL_GAP
		case 3: // DASHED
		case 4: // DOT_DASH
		case 5: // DOT_DOT_DASH
			result = "dashed";
			break;

		case 17: // WAVE
			break;

		case 19: // DASH_DOT_STROKED
			break;
		}
		return result;
	} // }}}

	/**
	 * Unlike toBorderStyle, this keeps a separate name for each type, so values that CSS cannot
	 * show survive for readers that know these extended names. Unlisted types still give "solid".
	 */
	private String toExtendedBorderStyle(int borderType) { // {{{
		String result = "solid";
		switch (borderType) {
		// 直线
		case 0:
			break;

		// 点线
		case 1:
			result = "dotted";
			break;

		case 2:
			result = "dash-small-gap";
			break;
		case 3:
			result = "dashed";
			break;
		case 4:
			result = "dot-dash";
			break;
		case 5:
			result = "dot-dot-dash";
			break;
		case 6:
			result = "double";
			break;
		case 7:
			result = "triple";
			break;
		case 8:
			result = "thin-thick-small-gap";
			break;
		case 9:
			result = "thick-thin-small-gap";
			break;
		case 10:
			result = "thin-thick-thin-small-gap";
			break;
		case 11:
			result = "thin-thick-medium-gap";
			break;
		case 12:
			result = "thick-thin-medium-gap";
			break;
		case 13:
			result = "thin-thick-thin-medium-gap";
			break;
		case 14:
			result = "thin-thick-large-gap";
			break;
		case 15:
			result = "thick-thin-large-gap";
			break;
		case 16:
			result = "thin-thick-thin-large-gap";
			break;

		case 17: // WAVE
			result = "wave";
			break;

		case 18: // DOUBLE WAVE
			result = "double-wave";
			break;

		case 19: // DASH_DOT_STROKED
			result = "dash-dot-stroked";
			break;

		case 20: // THREE_D_EMBOSS
			result = "three-d-emboss";
			break;

		case 21: // THREE_D_ENGRAVE
			result = "three-d-engrave";
			break;

		// 凹入，凸出
		case 22:
			result = "outset";
			break;

		case 23:
			result = "inset";
			break;
		}
		return result;
	} // }}}

	/**
	 * Falls back to 12pt when there is no grid (type 0) or when the page line span is zero or
	 * negative, so callers never get a span that is not positive.
	 */
	private float getGridLineSpan() { // {{{
		int type = pageModel.getGridType(cachedAttrs);
		if (type == 0)
			return 12.0F;
		float span = pageModel.getPageLineSpan(cachedAttrs);
		return span <= 0 ? 12.0F : span;
	} // }}}

	/**
	 * Maps a list numbering format code to a style name; 0 and any unknown code give "arabic".
	 */
	private String toNumberingFormat(int format) { // {{{
		String res = "arabic";
		switch (format) {
		case 0:
			break;
		case 1:
			res = "roman-upper";
			break;
		case 2:
			res = "roman-lower";
			break;
		case 3:
			res = "alpha-upper";
			break;
		case 4:
			res = "alpha-lower";
			break;
		case 5:
			res = "decimal-full-width";
			break;
		case 6:
			res = "ideograph-traditional";
			break;
		case 7:
			res = "ideograph-zodiak";
			break;
		case 8:
			res = "chinese-legal-simplified";
			break;
		case 9:
			res = "chinese-counting-thousand";
			break;
		case 10:
			res = "num-in-dash";
			break;
		case 11:
			res = "japanese-counting";
			break;
		case 12:
			res = "japanese-legal";
			break;
		case 13:
			res = "decimal-enclosed-circle";
			break;
		}
		return res;
	} // }}}

	// 底纹图案对应的比例（千分之几）
	private int toShadingPercent(int pattern) { // {{{
		int res = 0;
		switch (pattern) {
		case 1:
			res = 1000;
			break;
		case 2:
			res = 50;
			break;
		case 3:
			res = 100;
			break;
		case 4:
			res = 125;
			break;
		case 5:
			res = 150;
			break;
		case 6:
			res = 200;
			break;
		case 7:
			res = 250;
			break;
		case 8:
			res = 300;
			break;
		case 9:
			res = 350;
			break;
		case 10:
			res = 375;
			break;
		case 11:
			res = 400;
			break;
		case 12:
			res = 450;
			break;
		case 13:
			res = 500;
			break;
		case 14:
			res = 550;
			break;
		case 15:
			res = 600;
			break;
		case 16:
			res = 625;
			break;
		case 17:
			res = 650;
			break;
		case 18:
			res = 700;
			break;
		case 19:
			res = 750;
			break;
		case 20:
			res = 800;
			break;
		case 21:
			res = 850;
			break;
		case 22:
			res = 875;
			break;
		case 23:
			res = 900;
			break;
		case 24:
			res = 950;
			break;
		// These eight patterns share 133 per mille, and the long list below shares 294, so
		// different patterns can map to the same density.
		case 25:
		case 26:
		case 31:
		case 32:
		case 37:
		case 38:
		case 39:
		case 40:
			res = 133;
			break;
		case 27:
		case 28:
		case 29:
		case 30:
		case 33:
		case 34:
		case 35:
		case 36:
		case 41:
		case 42:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 54:
		case 57:
		case 58:
		case 59:
		case 60:
			res = 294;
			break;
		case 53:
			res = 500;
			break;
		case 55:
		case 56:
			res = 250;
			break;
		}
		return res;
	} // }}}

	/**
	 * Writes page border lines, padding and page-border options into pageAttrs. Each padding
	 * defaults to 24pt and is replaced by the border distance only for sides that get a border.
	 */
	private void writePageBorder(AttributeSet2 attrs, DefaultIValue pageAttrs) { // {{{
		float leftMargin = 24;
		float rightMargin = 24;
		float topMargin = 24;
		float bottomMargin = 24;

		short[] border = pageModel.getBorderSetting(attrs);
		short[] art = pageModel.getSectAboveBorder(attrs);
		AttributeStyleManager man = pageModel;
		// Looks up the border setting a second time instead of reusing the border array; both
		// calls go through the same manager with the same attrs.
		boolean useShadow = man.getBorderHasShadow(man
				.getBorderSetting(attrs));
		// When there is a shadow and a top-border art array is present, one "border" shorthand is
		// written for all four sides and every padding comes from the border distances; otherwise
		// each side is written on its own below.
		if (useShadow && art != null && art.length > 0) {
			addBorderLine(art, pageAttrs, 6, 2, "border",
					"mso-border-alt", "mso-page-border-art");

			topMargin = pageModel.getBorderDistanceTop(border, false);
			leftMargin = pageModel.getBorderDistanceLeft(border, false);
			bottomMargin = pageModel.getBorderDistanceBottom(border, false);
			rightMargin = pageModel.getBorderDistanceRight(border, false);
		} else {
			// Each side only overrides its default 24pt padding when that side has a border array;
			// a side without one keeps 24pt.
			if (art != null) {
				addBorderLine(art, pageAttrs, 0, 2, "border-top",
						"mso-border-top-alt", "mso-page-border-top-art");
				topMargin = pageModel.getBorderDistanceTop(border, false);
			}
			// The art variable is reused here, so the top-border array is gone after this line and
			// each side is checked on its own result.
			art = pageModel.getSectLeftBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 1, 2, "border-left",
						"mso-border-left-alt", "mso-page-border-left-art");
				leftMargin = pageModel.getBorderDistanceLeft(border, false);
			}
			art = pageModel.getSectBelowBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 2, 2, "border-bottom",
						"mso-border-bottom-alt", "mso-page-border-bottom-art");
				bottomMargin = pageModel.getBorderDistanceBottom(border, false);
			}
			art = pageModel.getSectRightBorder(attrs);
			if (art != null) {
				addBorderLine(art, pageAttrs, 3, 2, "border-right",
						"mso-border-right-alt", "mso-page-border-right-art");
				rightMargin = pageModel.getBorderDistanceRight(border, false);
			}
		}

		String style = "padding";
		// The padding order is top, right, bottom, left, as CSS expects. For example, with
		// defaults and only a left border at 10pt it gives "24.0pt 24.0pt 24.0pt 10.0pt".
		String padding = Float.toString(topMargin) + "pt "
				+ Float.toString(rightMargin) + "pt "
				+ Float.toString(bottomMargin) + "pt "
				+ Float.toString(leftMargin) + "pt";
		pageAttrs.addAttribute(style, padding);

		// If both flags are set, the second addAttribute call runs after the first under the same
		// key, so the display value depends on how DefaultIValue treats a repeated key.
		if (pageModel.getBorderApplyToFirstPage(border))
			pageAttrs.addAttribute("mso-page-border-display", "first-page");
		if (pageModel.getBorderApplyToOtherPage(border))
			pageAttrs.addAttribute("mso-page-border-display",
					"all-pages-except-first");

		// A distance-from value of 0 is written as offset from text; any other value adds nothing,
		// which leaves the output's own default in place.
		if (pageModel.getBorderDistanceFrom(border) == 0)
			pageAttrs.addAttribute("mso-page-border-offset-from", "text");
		if (!pageModel.getBorderIsInFront(border))
			pageAttrs.addAttribute("mso-page-border-z-order", "in-back");
	} // }}}

	/**
	 * Any tab type not listed, including 0 and negative values, is treated as left. The case of
	 * "Decimal" and "Bar" is part of the output and must be kept as is.
	 */
	private String toTabAlignment(int tabType) { // {{{
		switch (tabType) {
		default:
			return "left";
		case 1:
			return "center";
		case 2:
			return "right";
		case 3:
			return "Decimal";
		case 4:
			return "Bar";
		}
	} // }}}

	private void writeColumns(AttributeSet2 attrs, DefaultIValue pageAttrs) { // {{{
		int count = pageModel.getColumnCount(attrs);
		String value = "";
		// A single column or a count of 0 writes no mso-columns or separator at all.
		if (count > 1) {
			value = Integer.toString(count) + " ";
			float[] width = pageModel.getColumnWidth(attrs);
			float[] space = pageModel.getColumnSpace(attrs);
			// If either array is null, only the count is written, for example "2 ".
			if (width != null && space != null) {
				if (pageModel.getColumnIsSameWidth(attrs)) {
					// Even columns use just the first spacing, giving for example "2 even 36.0pt";
					// an empty spacing array leaves only the count.
					if (space.length > 0)
						value += "even " + space[0] + "pt";
				} else {
					// Uneven columns list each width followed by its spacing, for example "2
					// not-even 200.0pt 36.0pt 200.0pt". The last column may have no spacing when
					// the spacing array is shorter.
					value += "not-even";
					int i = 0;
					for (int n = width.length; i < n; i++) {
						value += " " + width[i] + "pt";
						if (i < space.length)
							value += " " + space[i] + "pt";
					}
				}
			}
			pageAttrs.addAttribute("mso-columns", value);
			if (pageModel.getColumnHasLines(attrs))
				pageAttrs.addAttribute("mso-column-separator", "solid");
		}
	} // }}}

	/**
	 * Maps a numeric locale ID to a language tag written in upper case. An unknown ID gives an
	 * empty string, so callers should check for that before writing a language attribute.
	 */
	private String toLanguageTag(int localeId) { // {{{
		String tag = "";
		switch (localeId) {
		case 0x0809:
			tag = "EN-GB";
			break;
		case 0x080a:
			tag = "ES-MX";
			break;
		case 0x0813:
			tag = "NL-BE";
			break;
		case 0x0814:
			tag = "NO-NYN";
			break;
		case 0x0c09:
			tag = "EN-AU";
			break;
		case 0x0c0a:
			tag = "ES";
			break;
		case 0x1009:
			tag = "EN-CA";
			break;
		case 0x100a:
			tag = "ES-GT";
			break;
		case 0x1409:
			tag = "EN-NZ";
			break;
		case 0x140a:
			tag = "ES-CR";
			break;
		case 0x1809:
			tag = "EN-IE";
			break;
		case 0x180a:
			tag = "ES-PA";
			break;
		case 0x0401:
			tag = "AR-SA";
			break;
		case 0x0402:
			tag = "BG";
			break;
		case 0x0403:
			tag = "CA";
			break;
		case 0x0404:
			tag = "ZH-TW";
			break;
		case 0x0405:
			tag = "CS";
			break;
		case 0x0406:
			tag = "DA";
			break;
		case 0x0407:
			tag = "DE";
			break;
		case 0x0408:
			tag = "EL";
			break;
		case 0x0409:
			tag = "EN-US";
			break;
		case 0x040a:
			tag = "ES-TRAD";
			break;
		case 0x040b:
			tag = "FI";
			break;
		case 0x040c:
			tag = "FR";
			break;
		case 0x040d:
			tag = "HE";
			break;
		case 0x040e:
			tag = "HU";
			break;
		case 0x040f:
			tag = "IS";
			break;
		case 0x0410:
			tag = "IT";
			break;
		case 0x0411:
			tag = "JA";
			break;
		case 0x0412:
			tag = "KO";
			break;
		case 0x0413:
			tag = "NL";
			break;
		case 0x0414:
			tag = "NO-BOK";
			break;
		case 0x0415:
			tag = "PL";
			break;
		case 0x0416:
			tag = "PT-BR";
			break;
		case 0x0417:
			tag = "RM";
			break;
		case 0x0418:
			tag = "RO";
			break;
		case 0x0419:
			tag = "RU";
			break;
		case 0x041a:
			tag = "HR";
			break;
		case 0x041b:
			tag = "SK";
			break;
		case 0x041c:
			tag = "SQ";
			break;
		case 0x041d:
			tag = "SV";
			break;
		case 0x041e:
			tag = "TH";
			break;
		case 0x041f:
			tag = "TR";
			break;
		case 0x0420:
			tag = "ER";
			break;
		case 0x0421:
			tag = "IN";
			break;
		case 0x0422:
			tag = "UK";
			break;
		case 0x0423:
			tag = "BE";
			break;
		case 0x0424:
			tag = "SL";
			break;
		case 0x0425:
			tag = "ET";
			break;
		case 0x0426:
			tag = "LV";
			break;
		case 0x0427:
			tag = "LT";
			break;
		case 0x0428:
			tag = "TG";
			break;
		case 0x0429:
			tag = "FA";
			break;
		case 0x042a:
			tag = "VI";
			break;
		case 0x042b:
			tag = "HY";
			break;
		case 0x042c:
			tag = "AZ-LATIN";
			break;
		case 0x042d:
			tag = "EU";
			break;
		case 0x042e:
			tag = "SB";
			break;
		case 0x042f:
			tag = "MK";
			break;
		case 0x0430:
			tag = "SX";
			break;
		case 0x0431:
			tag = "TS";
			break;
		case 0x0432:
			tag = "TN";
			break;
		case 0x0433:
			tag = "VEN";
			break;
		case 0x0434:
			tag = "XH";
			break;
		case 0x0435:
			tag = "ZU";
			break;
		case 0x0436:
			tag = "AF";
			break;
		case 0x0437:
			// The backslash is escaped in Java, so the tag written is GEO\/KAT.
			tag = "GEO\\/KAT";
			break;
		case 0x0438:
			tag = "FO";
			break;
		case 0x0439:
			tag = "HI";
			break;
		case 0x043a:
			tag = "MT";
			break;
		case 0x043b:
			tag = "I-SAMI-NO";
			break;
		case 0x043c:
			tag = "GD";
			break;
		case 0x043e:
			tag = "MS";
			break;
		case 0x043f:
			tag = "KZ";
			break;
		case 0x0440:
			tag = "KY";
			break;
		case 0x0441:
			tag = "SW";
			break;
		case 0x0442:
			tag = "TK";
			break;
		case 0x0443:
			tag = "UZ";
			break;
		case 0x0444:
			tag = "TT";
			break;
		case 0x0445:
			tag = "BN";
			break;
		case 0x0446:
			tag = "PA";
			break;
		case 0x0447:
			tag = "GU";
			break;
		case 0x0448:
			tag = "OR";
			break;
		case 0x0449:
			tag = "TA";
			break;
		case 0x044a:
			tag = "TE";
			break;
		case 0x044b:
			tag = "KN";
			break;
		case 0x044c:
			tag = "ML";
			break;
		case 0x044d:
			tag = "AS";
			break;
		case 0x044e:
			tag = "MR";
			break;
		case 0x044f:
			tag = "SA";
			break;
		case 0x0450:
			tag = "MN";
			break;
		case 0x0451:
			tag = "BO";
			break;
		case 0x0452:
			tag = "CY";
			break;
		case 0x0453:
			tag = "KHM";
			break;
		case 0x0454:
			tag = "LAO";
			break;
		case 0x0455:
			tag = "MY";
			break;
		case 0x0456:
			tag = "GL";
			break;
		case 0x0457:
			tag = "KOK";
			break;
		case 0x0458:
			tag = "MNI";
			break;
		case 0x0459:
			tag = "SD";
			break;
		case 0x0460:
			tag = "KS";
			break;
		case 0x0461:
			tag = "NE";
			break;
		case 0x0462:
			tag = "FY";
			break;
		case 0x0801:
			tag = "AR-IQ";
			break;
		case 0x0804:
			tag = "ZH-CN";
			break;
		case 0x0807:
			tag = "DE-CH";
			break;
		case 0x080c:
			tag = "FR-BE";
			break;
		case 0x0810:
			tag = "IT-CH";
			break;
		case 0x0816:
			tag = "PT";
			break;
		case 0x0818:
			tag = "RO-MO";
			break;
		case 0x0819:
			tag = "RU-MO";
			break;
		case 0x081a:
			tag = "SR";
			break;
		case 0x081d:
			tag = "SV-FI";
			break;
		case 0x082c:
			tag = "AZ-CYR";
			break;
		case 0x083c:
			tag = "GA";
			break;
		case 0x083e:
			tag = "MS-BN";
			break;
		case 0x0843:
			tag = "UZ-CYR";
			break;
		case 0x0c01:
			tag = "AR-EG";
			break;
		case 0x0c04:
			tag = "ZH-HK";
			break;
		case 0x0c07:
			tag = "DE-AT";
			break;
		case 0x0c0c:
			tag = "FR-CA";
			break;
		case 0x0c1a:
			tag = "SR-CYR";
			break;
		case 0x1001:
			tag = "AR-LY";
			break;
		case 0x1004:
			tag = "ZH-SG";
			break;
		case 0x1007:
			tag = "DE-LU";
			break;
		case 0x100c:
			tag = "FR-CH";
			break;
		case 0x1401:
			tag = "AR-DZ";
			break;
		case 0x1404:
			tag = "ZH-MO";
			break;
		case 0x1407:
			tag = "DE-LI";
			break;
		case 0x140c:
			tag = "FR-LU";
			break;
		case 0x1801:
			tag = "AR-MA";
			break;
		case 0x180c:
			tag = "FR-MC";
			break;
		case 0x1c01:
			tag = "AR-TN";
			break;
		case 0x1c09:
			tag = "EN-ZA";
			break;
		case 0x1c0a:
			tag = "ES-DO";
			break;
		case 0x1c0c:
			tag = "FR-WINDIES";
			break;
		case 0x2001:
			tag = "AR-OM";
			break;
		case 0x2009:
			tag = "EN-JM";
			break;
		case 0x200a:
			tag = "ES-VE";
			break;
		case 0x200c:
			tag = "FR-RE";
			break;
		case 0x2401:
			tag = "AR-YE";
			break;
		case 0x2409:
			tag = "EN-CARRIBEAN";
			break;
		case 0x240a:
			tag = "ES-CO";
			break;
		case 0x240c:
			tag = "FR-CD";
			break;
		case 0x2801:
			tag = "AR-SY";
			break;
		case 0x2809:
			tag = "EN-BZ";
			break;
		case 0x280a:
			tag = "ES-PE";
			break;
		case 0x280c:
			tag = "FR-SN";
			break;
		case 0x2c01:
			tag = "AR-JO";
			break;
		case 0x2c09:
			tag = "EN-TT";
			break;
		case 0x2c0a:
			tag = "ES-AR";
			break;
		case 0x2c0c:
			tag = "FR-CM";
			break;
		case 0x3001:
			tag = "AR-LB";
			break;
		case 0x3009:
			tag = "EN-ZW";
			break;
		case 0x300a:
			tag = "ES-EC";
			break;
		case 0x300c:
			tag = "FR-CI";
			break;
		case 0x3401:
			tag = "AR-KW";
			break;
		case 0x3409:
			tag = "EN-PH";
			break;
		case 0x340a:
			tag = "ES-CL";
			break;
		case 0x340c:
			tag = "FR-ML";
			break;
		case 0x3801:
			tag = "AR-AE";
			break;
		case 0x380a:
			tag = "ES-UY";
			break;
		case 0x3c01:
			tag = "AR-BH";
			break;
		case 0x3c0a:
			tag = "ES-PY";
			break;
		case 0x4001:
			tag = "AR-QA";
			break;
		case 0x400a:
			tag = "ES-BO";
			break;
		case 0x440a:
			tag = "ES-SV";
			break;
		case 0x480a:
			tag = "ES-HN";
			break;
		case 0x4c0a:
			tag = "ES-NI";
			break;
		case 0x500a:
			tag = "ES-PR";
			break;
		}
		return tag;
	} // }}}
}
