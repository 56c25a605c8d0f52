package app.doors;

import emo.system.StoragePaths;

import java.io.File;

/**
 * The type tables of the attribute table and the helpers for labels and the template folder that
 * the records of this package use.
 */
final class FloatView {

	/** The type code of each property id (AttributeTable.typeCodes); its top bits give the kind. */
	static int[] propertyCodes;

	/** The attribute type codes, one for each attribute column (AttributeTable.sparseTypeCodes). */
	static int[] attributeTypes;

	/** The codes that name a whole row (sorted; CellRangeUtils.specialCodes). */
	static int[] sortedCodes;

	/** The reference type of each code from 32767 down (CellRangeUtils.kindTable). */
	static int[] refTypes;

	static {
		init();
	}

	private FloatView() {
	}

	/** Sets up the type tables once. */
	static synchronized void init() {
		if (propertyCodes == null) {
			propertyCodes = AttributeTable.typeCodes;
		}
		if (attributeTypes == null) {
			attributeTypes = AttributeTable.sparseTypeCodes;
		}
		if (sortedCodes == null) {
			sortedCodes = CellRangeUtils.specialCodes;
		}
		if (refTypes == null) {
			refTypes = CellRangeUtils.kindTable;
		}
	}

	/** The label as a record keeps it: without surrounding blanks, and "" for none. */
	static String normalizeLabel(String label) {
		// choice: labels are kept trimmed, and a missing one as ""
		return label == null ? "" : label.trim();
	}

	/** The folder that holds the templates (Normal.eit). */
	static String getTemplateDirectory() {
		return SheetCopier.getTemplateDir();
	}
}
