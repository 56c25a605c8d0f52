/*
 * Counts how often reference items are used in a document and merges those counts, as maxima, into
 * the document's option record 600002. collectRefs is the entry point. It scans each record, its
 * sub-host and each workbook sheet view for references, encoded as flat triples of type key, item
 * index and count, and adds them through addCounts. It then adds the references found in the
 * record cache through countFormulaRefs and finally calls applyMaxCounts. The static refCounts map
 * holds the counts between these steps, keyed by document.
 */
package app.doors;

import emo.book.model.SheetView;
import emo.interfacekit.lookup.PackedTable;

import java.util.Hashtable;
import java.util.Vector;

public class FormulaRefCounter {
	/**
	 * Per-document counts, indexed first by AttributeTable.keyIndex of a type and then by item
	 * index. Hashtable synchronizes each get and put on its own.
	 */
	private static Hashtable<DoorsDocument, int[][]> refCounts = new Hashtable<DoorsDocument, int[][]>();

	public static void collectRefs(DoorsDocument document) {
		// Documents whose flags equal 1 are skipped entirely.
		if(document == null || document.getFlags() == 1){
			return;
		}
		
		Vector<DoorsRecord> hosts = document.getRecords();
		for (int ti = hosts.size() - 1; ti >= 0; ti--) {
			DoorsRecord host = hosts.get(ti);
			// Only records of kind 1 or 3 add their single formula index; every record also adds
			// the sheet formulas of its sub-host.
			if (host.getKind() == 1 || host.getKind() == 3) {
				int[] formulas = formulaIndexes(host);
				if (formulas != null)
					addCounts(document, formulas);
			}
			int[] formulas = sheetFormulaIndexes(host.getSubHost());
			if (formulas != null)
				addCounts(document, formulas);
		}
		if (document.getWorkBook() != null) {
			Vector<SheetView> views = document.getWorkBook().getSheetVector();
			for (int vi = views.size() - 1; vi >= 0; vi--) {
				DoorsRecord host = views.get(vi).getHost();
				int[] formulas = sheetFormulaIndexes(host);
				if (formulas != null)
					addCounts(document, formulas);
			}
		}
		countFormulaRefs(document);
		applyMaxCounts(document);
	}

	private static void addCounts(DoorsDocument document, int[] references) {
		int[][] doc = refCounts.get(document);
		if (doc == null) {
			// The outer array has one slot more than the key index of the last
			// DocumentRegistry.refTypeCodes entry.
			doc = new int[1
					+ AttributeTable
							.keyIndex(DocumentRegistry.refTypeCodes[DocumentRegistry.refTypeCodes.length - 1])][];
		}

		// references is walked as triples (type key, index, count). For {t, 5, 2},
		// doc[keyIndex(t)][5] grows by 2; the row is first widened through growArray if it is null
		// or has length 5 or less.
		for (int ri = 0, size = references.length; ri < size; ri += 3) {
			int ti = AttributeTable.keyIndex(references[ri]);
			int ci = references[ri + 1];

			int[] counts = doc[ti];
			if (counts == null || counts.length <= ci) {
				counts = AttributeTable.growArray(counts, ci);
				doc[ti] = counts;
			}

			counts[ci] += references[ri + 2];
		}
		refCounts.put(document, doc);
	}

	private static int[] formulaIndexes(DoorsRecord table) {
		// Only a non-negative Integer at column 1, row 0 yields a reference; any other value gives
		// null.
		Object formulaIndex = table.getValue(1, 0);
		if (formulaIndex == null)
			return null;
		if (formulaIndex instanceof Integer) {
			int index = ((Integer) formulaIndex).intValue();
			if (index < 0) {
				return null;
			}
			return appendIndex(null, 268435467, index);
		}
		return null;
	}

	/**
	 * Keeps (key, index) pairs unique. A repeated pair bumps its count in place and returns the
	 * same array; a new pair returns a copy three longer that ends in (key, index, 1). E.g. adding
	 * (k, 9) to {k, 9, 1} gives {k, 9, 2}.
	 */
	private static int[] appendIndex(int[] array, int key, int indexIn) {
		if (array == null)
			array = new int[0];
		int s = array.length;

		for (int i = 0; i < s; i += 3) {
			if (array[i] == key && array[i + 1] == indexIn) {
				array[i += 2]++;
				return array;
			}
		}

		var newArray = new int[s + 3];
		System.arraycopy(array, 0, newArray, 0, s);
		newArray[s] = key;
		newArray[s + 1] = indexIn;
		s += 2;
		newArray[s] = 1;
		return newArray;
	}

	private static void countFormulaRefs(DoorsDocument document) {
		AttributeTable attrs = document.getRecordCache();
		int[][] counts = refCounts.get(document);
		if (counts == null) {
			counts = new int[1
					+ AttributeTable
							.keyIndex(DocumentRegistry.refTypeCodes[DocumentRegistry.refTypeCodes.length - 1])][];
		}

		for (int i = 0, size = DocumentRegistry.refTypeCodes.length; i < size; i++) {
			int typeIndex = DocumentRegistry.refTypeCodes[i];
			if (!AttributeTable.isTypeB(typeIndex)) {
				int s = attrs.countOf(typeIndex);
				// Row 0 of each type that is not isTypeB is skipped. Each later row's short
				// triples are walked from the end, and a triple counts only when its key is
				// positive, propValue maps it to a positive type, and the packed index holds
				// non-null data in the cache.
				for (int ii = 1; ii < s; ii++) {
					short[] refs = attrs.getShorts(typeIndex, ii);
					if (refs != null && refs.length > 0) {
						for (int ti = refs.length - 3; ti >= 0; ti -= 3) {
							short key = refs[ti];
							if (key > 0) {
								int ti2 = AttributeTable.propValue(key);
								if (ti2 > 0) {
									int index = CellRangeUtils.packRef(refs[ti + 1], refs[ti + 2]);
									if (attrs.getShorts(ti2, index) != null) {
										int esi = AttributeTable.keyIndex(ti2);
										int[] keyRefs = counts[esi];
										if (keyRefs == null || keyRefs.length <= index) {
											keyRefs = AttributeTable.growArray(keyRefs, index);
											counts[esi] = keyRefs;
										}
										keyRefs[index]++;
									}
								}
							}
						}
					}
				}
			}
		}
		refCounts.put(document, counts);
	}

	private static int[] sheetFormulaIndexes(DoorsRecord table) {
		// Column 50 rows may hold short[] triples (code, two halves of a packed index). Codes 62
		// and 154 count as type 268435479 and the other listed codes as 268435478; any other code,
		// or a negative packed index, is skipped.
		int r = table.rowLength(50);
		int[] formulas = null;
		for (int ri = 0; ri < r; ri++) {
			Object value = table.getObject(50, ri);
			if (value != null && value instanceof short[]) {
				short[] offsets = (short[]) value;
				for (int si = 0, size = offsets.length; si < size; si += 3) {
					int index;
					int type;
					switch (offsets[si]) {
					case 62:
					case 154:
						index = PackedTable.pack(offsets[si + 1], offsets[si + 2]);
						if (index < 0) {
							continue;
						}
						type = 268435479;
						break;
					case 51:
					case 150:
					case 47:
					case 48:
					case 49:
					case 50:
					case 153:
					case 146:
					case 147:
					case 148:
					case 149:
						index = PackedTable.pack(offsets[si + 1], offsets[si + 2]);
						if (index < 0) {
							continue;
						}
						type = 268435478;
						break;
					default:
						continue;
					}
					formulas = appendIndex(formulas, type, index);
				}
			}
		}
		return formulas;
	}

	private static void applyMaxCounts(DoorsDocument document) {
		int[][] counts = refCounts.get(document);

		DoorsRecord optTable = document.getHost(600002);
		// Without host 600002 the method returns before reading or changing anything.
		if (optTable == null)
			return;

		if (counts != null) {
			for (int i = 0, size = DocumentRegistry.refTypeCodes.length; i < size; i++) {
				int typeIndex = DocumentRegistry.refTypeCodes[i];
				// Only structural types are merged. Row 0 of column esi holds the int[] of stored
				// maxima, and rows from 1 up are compared with it.
				if (AttributeTable.isStructural(typeIndex)) {
					int esi = AttributeTable.keyIndex(typeIndex);

					int[] currCounts = counts[esi];
					if (currCounts != null) {
						Object val = optTable.getValue(esi, 0);
						if (val != null) {
							int[] maxs = (int[]) val;
							int s = optTable.rowLength(esi);
							for (int ri = 1; ri < s; ri++) {
								if (optTable.getValue(esi, ri) == null
										|| (ri >= currCounts.length) || currCounts[ri] == 0)
									continue;
								// maxs is widened to currCounts.length and stored back in row 0;
								// ri is below currCounts.length here, so the new array reaches ri.
								if (ri >= maxs.length) {
									int[] newMaxs = new int[currCounts.length];
									System.arraycopy(maxs, 0, newMaxs, 0, maxs.length);
									optTable.setValue(esi, 0, newMaxs);
									maxs = newMaxs;
								}
								// Only the low 29 bits of a stored entry are compared. The slot is
								// overwritten only when the current count is larger: low bits 3
								// against a count of 5 stores 5.
								int ovalue = maxs[ri] & 0x1FFFFFFF;
								int max = Math.max(currCounts[ri], ovalue);
								if (max == 0 || max == ovalue)
									continue;

								maxs[ri] = max;
							}
						}
					}
				}
			}
		}
		// Drops this document's counts, so the next collectRefs call starts from zero.
		refCounts.remove(document);
	}
}
