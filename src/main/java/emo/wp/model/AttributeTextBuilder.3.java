package emo.wp.model;
import emo.ebeans.ThemeColors;
import emo.doc.model.AttributeSet2;
import emo.doc.model.Document2;
import emo.resource.label.ResourceStrings;
import emo.simpletext.model.AttributeUtils;
import emo.simpletext.model.SimpleAttributeSet;

public class AttributeTextBuilder extends AttributeUtils {

	public static void clearAttributes(SimpleAttributeSet set) {
		set.setAttributes(new short[0]);
	}

	public static boolean isSameBasedStyle(Document2 doc, AttributeSet2 set1,
			AttributeSet2 set2) {
		AttributeStyleManager manager = (AttributeStyleManager) doc
				.getAttributeStyleManager();
		int index1 = manager.getBasedStyle(set1);
		int index2 = manager.getBasedStyle(set2);

		return index1 == index2;
	}

	// A record takes three shorts: the scaled value in the first two, index and rule packed in the last.
	public static short[] buildAttributes(float lineSpace, int rule, int index) {
		short[] arrays = new short[3];

		// Multiplying by 10000 then dividing by 100 scales by 100 and truncates, so 1.5 stores
		// 150.
		setRecordValue(arrays, 0, (int)(lineSpace*10000/100));
		// The index sits above bit 8 and the rule below it, so a rule above 255 would spill into
		// the index bits.
		arrays[2] = (short)((index << 8) + rule);

		return arrays;
	}

	public static short[] appendAttributes(short[] arrays, float lineSpace,
			int rule, int index) {
		if (arrays == null || arrays.length == 0) {
			arrays = buildAttributes(lineSpace, rule, index);
		} else {
			int len = arrays.length + 3;
			short[] newArray = new short[len];
			System.arraycopy(arrays, 0, newArray, 0, arrays.length);
			setRecordValue(newArray, arrays.length, (int)(lineSpace*10000/100));
			// The new record is written at the old length, so its index is len / 3 - 1;
			// repositionRecord then moves that record, which is why the result replaces arrays.
			newArray[arrays.length+2] = (short)((index << 8) + rule);

			arrays = repositionRecord(newArray, len / 3 - 1);
		}

		return arrays;
	}

	public static short[] removeAttributes(short[] arrays, float[] lineSpaces) {
		if (arrays == null || arrays.length < 3 || lineSpaces == null
				|| lineSpaces.length == 0) {
			return arrays;
		}
		for (int j = 0; j < lineSpaces.length; j++) {
			// The count is re-read each pass because removeRecord shrinks the array; the break
			// removes only the first matching record for each requested line space.
			for (int i = 0; i < AttributeUtils.countAttrs(arrays); i++) {
				float lineSpace = AttributeUtils.getFloatAttr(arrays, i);
				if (lineSpace == lineSpaces[j]) {
					arrays = removeRecord(arrays, i * 3);
					break;
				}
			}
		}

		return arrays;
	}

	public static float computeItemSpacing(int columnsNumber, float textAreaWidth,
			float leftIndent, float rightIndent, float firstLineIndent, int spaceKind, float[] sizes) {
		// The first-line indent is taken off only when spaceKind is 1; with columnsNumber 3, width
		// 300, no indents and sizes[0] 15, each item gets (300 - 30) / 3 = 90.
		return (textAreaWidth - leftIndent - rightIndent - (spaceKind == 1 ? firstLineIndent : 0) - (columnsNumber - 1) * sizes[0]) / columnsNumber;
	}

	private static String getDefaultFontName() {
		return ThemeColors.dpiScaleX == 1 ? "Luxi Sans" : ResourceStrings.heading2FontEnglish;
	}

	private static String getFallbackFontName() {
		return ResourceStrings.heading2FontChinese;
	}

	public static boolean containsAttributes(SimpleAttributeSet ss1, SimpleAttributeSet ss2) {
		short[] orgs = ss1.getAttributes(null);
		short[] arrays = ss2.getAttributes(null);

		// A longer second set cannot be contained, so this returns early before any record is
		// compared.
		if (arrays.length > orgs.length) {
			return false;
		}

		for (int i = 0; i < arrays.length; i += 3) {
			boolean flag = false;
			for (int j = 0; j < orgs.length; j += 3) {
				if (orgs[j] == arrays[i]) {
					if (!(orgs[j + 1] == arrays[i + 1] && orgs[j + 2] == arrays[i + 2])) {
						return false;
					}
					flag =true;
				}
			}
			if (!flag) {
				return false;
			}
		}

		return true;
	}

}
