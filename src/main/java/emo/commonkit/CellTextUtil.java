/*
 * Static helpers for the spreadsheet view and its editors. They turn cell values and element text
 * into display strings, build A1 and R1C1 addresses, sum row and column sizes, map view
 * coordinates back to a cell, check sheet, file and defined names, and copy or dispose nested
 * containers. Most methods work only on the sheet, record or workbook passed to them. Several
 * return or fill the static buffers sharedBuffer, floatBuffer, rectBuffer and resultBuffer, and a
 * small font cache lives in static arrays. A result must therefore be copied or used before the
 * next call that touches the same buffer, and calls that fill one buffer must not overlap.
 */
package emo.commonkit;

import com.android.a.a.ai;
import com.android.a.a.g;

import emo.style.DoorRecord;
import emo.style.PictureObject;
import emo.style.ShapeStyle;
import emo.style.TextStyle;
import emo.editor.control.EditableObject;
import emo.book.model.AutoStatusHolder;
import emo.book.model.BaseTableView;
import emo.book.model.ConditionHolder;
import emo.book.model.ValueWrapper;
import emo.book.model.Workbook;
import app.table.action.TextEditor;
import emo.doc.model.Document2;
import emo.doc.model.Paragraph;
import emo.commonkit.font.CompatFont;
import emo.commonkit.font.FontMetricsFactory;
import emo.commonkit.font.FontNameUtil;
import emo.commonkit.format.CellFormatUtil;
import emo.commonkit.format.FormatterFactory;
import emo.commonkit.image.ImageToFile;
import emo.commonkit.media.MediaObject;
import app.doors.CellRange;
import app.doors.CellRangeUtils;
import app.doors.Copyable;
import app.doors.Disposable;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.codec.FileRef;
import emo.doors.object.FormulaCommonError;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.resource.object.LocalizationConstsObj;
import emo.resource.measure.ChangeHistoryStrings;
import emo.simpletext.control.ContentTypeUtil;
import emo.simpletext.control.STWordCache;
import emo.simpletext.layout.CharStyle;
import emo.simpletext.model.CodeClassifier;
import emo.simpletext.model.ComposeElement;
import emo.simpletext.model.STAttrStyleManager;
import emo.simpletext.model.TextLeafElement;
import emo.ss.filter2.FilterDoor;
import emo.ss.filter2.TableFunction;
import emo.ss.formula2.FormulaEvaluator;
import emo.ss.layout.SheetLayoutUtil;
import emo.ss.d.sorted.SortedTable;
import emo.ss.font.cache.FontCache;
import emo.sheet.data.Formula;
import emo.sheet.data.LongValue;
import emo.sheet.data.NumberValue;
import emo.system.MessageDialog;
import emo.system.StoragePaths;
import emo.wp.model.AttributeTextBuilder;

import java.io.File;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class CellTextUtil {
	public static int defaultIndex = -1;

	/**
	 * Characters that make isReservedName return false; it compares them after the name passes
	 * through CellFormatUtil.toHalfWidth.
	 */
	public static final char[] invalidSheetChars = {'`', '~', '!', '@', '#', '$', '%', '^', '&', '*', '(', ')', '-',
			'+', '=', '|', '[', ']', '{', '}', ':', ';', ',', '>', '<', '/', '?', '\'', '"'};
	/**
	 * Characters refused by isValidFileChar, and so by isValidSheetName; the last entry is the
	 * full-width question mark U+FF1F.
	 */
	public static final char[] invalidFileChars = {'?', '*', ':', '[', ']', '/', '\\', '\uff1f'};
	/**
	 * Characters that sanitizeName replaces with '_': ASCII punctuation, the space and full-width
	 * forms from the U+FF00 block.
	 */
	public static final char[] formulaSpecialChars = {'~', '!', '@', '$', '%', '^', '&', '*', '(', ')', '-', '+', '=',
			';', ']', '[', '\\', '{', '}', '#', '|', '/', '?', '\uff1f', ',', '<', '>', ' ', '\'', '\uff5e', '\uff01',
			'\uff05', '\uff08', '\uff09', '\uff0d', '\uff0b', '\uff1d', '\uff1b', '\uff03', '\uff0c', '\uff20',
			'\uff3e', '\uff06', '\uff0a', '\uff3b', '\uff3d', '\uff5b', '\uff5d', '\uff5c', '\uff0f', '\uff1c',
			'\uff1e', '\uff07'};

	/**
	 * Classifies a selection only by the differences between its ends. It gives 3 when the rows
	 * span 1048576 and the columns 16384, 1 when only the row span is complete, 2 when only the
	 * column span is complete, and 0 otherwise. Example: rows 0 to 1048575 with columns 2 to 4
	 * give 1.
	 */
	public static int getSelectionType(int row, int col, int endRow, int endCol) {
		if (endRow - row == 1048575) {
			if (endCol - col == 16383) {
				return 3;
			}
			return 1;
		} else if(endCol - col == 16383) {
			return 2;
		}
		
			return 0;
	}

	/**
	 * Adds the charWidth of each character one by one; an empty string gives 0.
	 */
	public static int getStringWidth(com.android.a.a.m fm, String str) {
		int width = 0;
		int length = str.length();
		for(int i = 0; i < length; ++i) {
			width += fm.charWidth(str.charAt(i));
		}
		return width;
	}

	/**
	 * Scans rows from the last one down, and within each row the columns from the last one down.
	 * It returns one past the first row that holds any non-null value, so the result is a row
	 * count, not an index. Example: values only in rows 0 and 4 give 5; an empty table gives 0.
	 */
	public static int getLastUsedRow(DoorsRecord table) {
		int i = table.getRowCount();
		while (--i >= 0) {
			int j = table.getColumnCount(i);
			while (--j >= 0) {
				if (table.getValue(i, j) != null) {
					return ++i;
				}
			}
		}
		return 0;
	}

	/**
	 * Same search within one row: one past the last non-null column, or 0 when the row is empty.
	 */
	public static int getLastUsedColumn(DoorsRecord sheet, int row) {
		int lastCol;
		lastCol = sheet.getColumnCount(row);
		--lastCol;
		while (lastCol >= 0) {
			if (sheet.getValue(row, lastCol) != null) {
				++lastCol;
				return lastCol;
			} else {
				--lastCol;
				continue;
			}
		}

		return 0;
	}

	/**
	 * Unscaled form, with rate and zoom both 1.
	 */
	public static int getRowHeight(BaseTableView sheet, int row) {
		return getRowHeight(sheet, row, 1.0F, 1.0F);
	}

	/**
	 * Gives 0 when there is no sheet, the sheet reports a zero height, or the row is hidden.
	 * Otherwise it scales the stored height by zoom and rate and rounds half up. Example: height
	 * 15, zoom 1.5 and rate 1 give (int)(22.5 + 0.5) = 23.
	 */
	public static int getRowHeight(BaseTableView sheet, int row, float rate, float zoom) {
		return sheet != null && sheet.getSheetHeight() != 0 && !sheet.isRowHidden(row)
				? (int) ((double) (sheet.getRowHeight(row) * zoom * rate) + 0.5D) : 0;
	}

	/**
	 * Measures the run of rows from row + 1 to the row before the next non-empty row in col. When
	 * that next row is row + 1 or earlier, the result is 0.
	 */
	public static int getRowSpanHeight(BaseTableView sheet, int col, int row, float rate) {
		int nextRow = SheetLayoutUtil.findNextNonEmptyRow((emo.book.model.SheetView) sheet, col, row); // choice: the table views passed here are sheet views (SheetView extends Sheet extends BaseTableView; the callers pass SheetView)
		int height = 0;
		if (nextRow > row + 1) {
			// When the next row found lies past 16383, the sum stops at row 16383.
			if (nextRow > 16383) {
				height = getRowsHeightScaled(sheet, row + 1, 16383, rate);
			} else {
				height = getRowsHeightScaled(sheet, row + 1, nextRow - 1, rate);
			}
		}

		return height;
	}

	/**
	 * Unscaled sum over start..end inclusive, each row taken through getRowHeight so hidden rows
	 * add 0; start > end gives 0.
	 */
	public static int getRowsHeight(BaseTableView sheet, int start, int end) {
		int height = 0;

		for (int i = start; i <= end; ++i) {
			height += getRowHeight(sheet, i, 1.0F, 1.0F);
		}

		return height;
	}

	public static int getRowsHeightScaled(BaseTableView sheet, int start, int end, float rate) {
		return sheet.getColumnsWidth(start, end, rate);
	}

	public static int getRangeHeight(BaseTableView sheet, int srow, int scol, int erow, int ecol, float rate) {
		int height = 0;

		// An end of -1 means a single row or column, the same as the start.
		if (srow >= 0 && erow == -1) {
			erow = srow;
		}

		if (scol >= 0 && ecol == -1) {
			ecol = scol;
		}

		// The gap stored at (203, 0) of the record is added to every row before scaling; it stays
		// 0 when the record or that value is absent.
		float vGap = 0.0F;
		DoorsRecord record = sheet.getRecord();
		if (record != null) {
			Object obj = record.getValue(203, 0);
			if (null != obj) {
				vGap = (Float) obj;
			}
		}

		CellRange[] mergeRanges;
		// Only a lone cell is widened to merged areas. Its row span grows to cover every merged
		// range that contains it, so a cell inside a three-row merge measures all three rows.
		if (srow == erow && scol == ecol) {
			mergeRanges = getIntersectingRanges(sheet, srow, scol, erow, ecol);
			if (mergeRanges != null && mergeRanges.length > 0) {
				int i = mergeRanges.length - 1;

				int miny = srow;
				for (; i >= 0; --i) {
					for (int x = srow; x <= erow; ++x) {
						for (int y = scol; y <= ecol; ++y) {
							if (mergeRanges[i].contains(x, y)) {
								if (mergeRanges[i].getStartRow() < miny) {
									miny = mergeRanges[i].getStartRow();
								}

								if (mergeRanges[i].getEndRow() > erow) {
									erow = mergeRanges[i].getEndRow();
								}
							}
						}
					}
				}

				srow = miny;
			}
		}

		int rowHeight;
		// Each row is rounded on its own, so the total can differ from rounding the whole sum.
		// Example: two rows of 20 with rate 1.5 and no gap give 30 + 30 = 60.
		for (; srow <= erow; ++srow) {
			rowHeight = sheet.isRowHidden(srow) ? 0 : sheet.getRowHeight(srow);
			height += (int) ((double) ((rowHeight + vGap) * rate) + 0.5D);
		}

		return height;
	}

	public static int indexOfShort(short[] refs, int value) {
		return CellRangeUtils.lookupRef(refs, value);
	}

	public static g getContext() {
		return ThemeColors.mutedText;
	}

	/**
	 * Rebuilds the font at a new zoom through the font cache. A CompatFont's size is first divided
	 * by MeasureUtil.pixelsPerPoint; other fonts keep their size. createScaledFont then multiplies
	 * by zoom. A null base gives null.
	 */
	public static com.android.a.a.k deriveFont(com.android.a.a.k base, float zoom) {
		if (base == null) {
			return null;
		}
		String name = base.d();
		int style = base.j();
		boolean isPt = base instanceof CompatFont;
		float size = base.k();
		return createScaledFont(name, style, isPt ? size / MeasureUtil.pixelsPerPoint : size, zoom);
	}

	public static com.android.a.a.k createFont(String name, int style, float size) {
		return FontCache.getFont(name, style, size);
	}

	/**
	 * Only multiplies basePt by zoom; createFont and FontCache do the lookup.
	 */
	public static com.android.a.a.k createScaledFont(String name, int style, float basePt,
			float zoom) {
		return createFont(name, style, basePt * zoom);
	}

	// Holds up to 128 fonts; the whole cache is cleared once it is full.
	private static int cacheCount = 0;
	/**
	 * Parallel to cacheFonts: slot i of both arrays describes one entry, and only the first
	 * cacheCount slots are live.
	 */
	private static int[] cacheHashes = new int[128];
	private static com.android.a.a.k[] cacheFonts = new com.android.a.a.k[128];

	/**
	 * Looks a font up by a hash of name, pt and style, newest entries first, and on a miss creates
	 * and stores a new one. Only the hash is compared, so two requests with equal hashes share one
	 * font. Example: pt 12 with style 1 mixes (12 << 2) + 1 = 49 into the name's hashCode. A null
	 * name returns null and is not cached.
	 */
	public static com.android.a.a.k getCachedFont(String name, int style, int pt) {
		if (name == null) {
			return null;
		}
		int hash = name.hashCode() ^ ((pt << 2) + style);
		for (int i = cacheCount; i > 0; i--) {
			if (hash == cacheHashes[i - 1]) {
				return cacheFonts[i - 1];
			}
		}
		if (cacheCount == 128) {
			clearFontCache();
			cacheCount = 0;
		}
		// The count is increased before the font is created, so cacheFonts[cacheCount - 1] is the
		// slot whose hash was just written.
		cacheHashes[cacheCount++] = hash;
		return cacheFonts[cacheCount - 1] = new com.android.a.a.k(name, style, pt);
	}

	/**
	 * Copies a value by type, checked in this order. Copyable objects and the d.n and d.q types
	 * use their own clone. Vector, Hashtable and HashMap are rebuilt with each key and element
	 * copied recursively. Arrays get a new array of the same component type. Any other value,
	 * including strings and boxed numbers, is returned as the same reference.
	 */
	public static Object deepClone(Object obj) {
		if (obj == null) {
			return null;
		}
		if (obj instanceof Copyable) {
			return ((Copyable) obj).clone();
		}
		if (obj instanceof Vector) {
			Object[] objs = ((Vector) obj).toArray();
			int size = objs.length;
			// The capacity is set to 1.5 times the element count.
			Vector vector = new Vector(size * 3 / 2);
			for (int i = 0; i < size; i++) {
				vector.add(deepClone(objs[i]));
			}
			return vector;
		}
		if (obj instanceof Hashtable) {
			Hashtable<Object, Object> table = (Hashtable) obj;
			Hashtable<Object, Object> newTable = new Hashtable<Object, Object>();

			Set<Map.Entry<Object, Object>> entries = table.entrySet();
			for (Map.Entry<Object, Object> entry : entries) {
				newTable.put(deepClone(entry.getKey()),
						deepClone(entry.getValue()));
			}

			return newTable;
		}
		if (obj instanceof HashMap) {
			HashMap hashMap = (HashMap) obj;
			HashMap newMap = new HashMap();

			Set entries = hashMap.entrySet();
			Iterator iter = entries.iterator();
			Map.Entry entry;
			while (iter.hasNext()) {
				entry = (Map.Entry) iter.next();
				newMap.put(deepClone(entry.getKey()),
						deepClone(entry.getValue()));
			}

			return newMap;
		}

		if (obj instanceof com.android.a.a.d.n) {
			return ((com.android.a.a.d.n) obj).clone();
		}

		if (obj instanceof com.android.a.a.d.q) {
			return ((com.android.a.a.d.q) obj).clone();
		}
		Class<?> componentType = obj.getClass().getComponentType();
		if (componentType != null) {
			int length = Array.getLength(obj);
			// An empty array is returned as itself.
			if (length == 0) {
				return obj;
			}
			Object array = Array.newInstance(componentType, length);
			// Primitive arrays are copied flat. Object arrays copy each element recursively, so
			// nested arrays also become new arrays.
			if (componentType.isPrimitive()) {
				System.arraycopy(obj, 0, array, 0, length);
			} else {
				for (int i = 0; i < length; i++) {
					Array.set(array, i, deepClone(Array.get(obj, i)));
				}
			}
			return array;
		}
		return obj;
	}

	/**
	 * Builds "R{row+1}C{col+1}" in R1C1 mode, or letters plus the row number in A1 mode, from
	 * zero-based row and col. Example: row 2, col 27 gives "AB3" or "R3C28". The text is built in
	 * sharedBuffer, which this call clears first.
	 */
	public static String formatCellAddress(int row, int col) {
		sharedBuffer.setLength(0);
		if (EditUndoHelper.isRCMode()) {
			sharedBuffer.append('R');
			sharedBuffer.append(row + 1);
			sharedBuffer.append('C');
			sharedBuffer.append(col + 1);
		} else {
			// appendColumnLetters adds to the buffer in place; toColumnLetters would clear
			// sharedBuffer itself.
			appendColumnLetters(sharedBuffer, col);
			sharedBuffer.append(row + 1);
		}
		return sharedBuffer.toString();
	}

	/**
	 * Same as the nine-argument form, with bRelativeAll used for both the row flag and the column
	 * flag.
	 */
	public static String formatRangeAddress(int anchorCol, int anchorRow, int startCol, int startRow, int widthCols,
			int endRow, boolean bRelativeAll, boolean bR1C1) {
		return formatRangeAddress(anchorCol, anchorRow, startCol, startRow, widthCols, endRow, bRelativeAll,
				bRelativeAll, bR1C1);
	}

	/**
	 * Builds a reference for a block that starts at (startCol, startRow) and spans widthCols
	 * columns and endRow rows. endRow is a row count, so the last row is startRow + endRow - 1. A
	 * count of 1048576 rows means whole columns, and 16384 columns means whole rows. With both
	 * flags false and bR1C1 set, the text gives bracketed offsets from the anchor cell; otherwise
	 * anchorCol and anchorRow are not used.
	 */
	public static String formatRangeAddress(int anchorCol, int anchorRow, int startCol, int startRow, int widthCols,
			int endRow, boolean bRelativeRow, boolean bRelativeCol, boolean bR1C1) {
		String sRC = String.valueOf('R');
		String sColumn = "C";
		if (!bRelativeRow && !bRelativeCol) {
			if (bR1C1) {
				// Whole sheet: the row offsets run from startRow to startRow + 1048575, relative
				// to the anchor. Example: startRow equal to anchorRow gives "R:R[1048575]".
				if (endRow == 1048576 && widthCols == 16384) {
					int dRow = startRow - anchorRow;
					String sRelativePosition = dRow == 0 ? "" : "[" + dRow + "]";
					int dEndRow = startRow + endRow - 1 - anchorRow;
					String sRelativeEndPosition = dEndRow == 0 ? "" : "[" + dEndRow + "]";
					return sRC + sRelativePosition + ":" + sRC + sRelativeEndPosition;
				} else if (endRow == 1048576 && widthCols != 16384) {
					int dCol = startCol - anchorCol;
					String sRelativePosition = dCol == 0 ? "" : "[" + dCol + "]";
					int dEndCol = startCol + widthCols - 1 - anchorCol;
					String sRelativeEndPosition = widthCols == 1 ? "" : ":" + sColumn + (dEndCol == 0 ? "" : "[" + dEndCol + "]"); // as CellRefFormatter.toRangeRef
					return sColumn + sRelativePosition + sRelativeEndPosition;
				} else if (widthCols == 16384 && endRow != 1048576) {
					int dRow = startRow - anchorRow;
					String sRelativePosition = dRow == 0 ? "" : "[" + dRow + "]";
					int dEndRow = startRow + endRow - 1 - anchorRow;
					String sRelativeEndPosition = endRow == 1 ? "" : ":" + sRC + (dEndRow == 0 ? "" : "[" + dEndRow + "]"); // as CellRefFormatter.toRangeRef
					return sRC + sRelativePosition + sRelativeEndPosition;
				}
				if (startCol == anchorCol && startRow == anchorRow && endRow == 1 && widthCols == 1) {
					return sRC + sColumn;
				} else if (endRow <= 1 && widthCols <= 1) {
					int dRow = startRow - anchorRow;
					int dCol = startCol - anchorCol;
					String sPosition = "";
					sPosition = dRow == 0 ? sPosition + sRC : sPosition + sRC + "[" + dRow + "]";
					sPosition += sColumn;
					return dCol == 0 ? sPosition : sPosition + "[" + dCol + "]";
				} else {
					int dRow = startRow - anchorRow;
					int dCol = startCol - anchorCol;
					String sPosition = "";
					sPosition = dRow == 0 ? sPosition + sRC : sPosition + sRC + "[" + dRow + "]";
					sPosition += sColumn;
					sPosition = dCol == 0 ? sPosition : sPosition + "[" + dCol + "]";
					sPosition = sPosition + ":" + sRC;
					dRow = startRow + endRow - 1 - anchorRow;
					sPosition = dRow == 0 ? sPosition : sPosition + "[" + dRow + "]";
					sPosition += sColumn;
					dCol = startCol + widthCols - 1 - anchorCol;
					return dCol == 0 ? sPosition : sPosition + "[" + dCol + "]";
				}
			}
			// Plain A1 with no '$': the whole sheet is "1:1048576", and a single cell is letters
			// plus row, so col 0 row 0 gives "A1".
			if (endRow == 1048576 && widthCols == 16384) {
				return "1:1048576";
			}
			if (endRow <= 1 && widthCols <= 1) {
				String sPosition = "";
				String sColumn1 = toColumnLetters(startCol);
				sPosition = sPosition + sColumn1;
				return sPosition + (1 + startRow);
			}
			// Columns are left out for whole-row spans, and row numbers for whole-column spans.
			// Example: startCol 0, startRow 0, 2 columns and 3 rows give "A1:B3"; 16384 columns
			// with startRow 4 and 2 rows give "5:6".
			String sPosition = "";
			sPosition = widthCols >= 16384 ? sPosition : sPosition + toColumnLetters(startCol);

			if (endRow < 1048576) {
				sPosition = sPosition + (1 + startRow);
			}

			sPosition = sPosition + ":";
			sPosition = widthCols >= 16384 ? sPosition : sPosition + toColumnLetters(startCol + widthCols - 1);

			if (endRow < 1048576) {
				sPosition = sPosition + (startRow + endRow);
			}

			return sPosition;
		} else if (bR1C1) {
			if (endRow == 1048576 && widthCols == 16384) {
				return sRC + 1 + ":" + sRC + 1048576;
			} else if (endRow == 1048576 && widthCols != 16384) {
				return sColumn + (startCol + 1) + ":" + sColumn + (startCol + widthCols);
			} else if (widthCols == 16384 && endRow != 1048576) {
				return sRC + (startRow + 1) + ":" + sRC + (startRow + endRow);
			} else {
				return endRow <= 1 && widthCols <= 1 ? sRC + (startRow + 1) + sColumn + (1 + startCol)
						: sRC + (startRow + 1) + sColumn + (startCol + 1) + ":" + sRC + (startRow + endRow) + sColumn
								+ (startCol + widthCols);
			}
		} else if (endRow == 1048576 && widthCols == 16384) {
			return "$1:$1048576";
		} else if (endRow <= 1 && widthCols <= 1) {
			String sPosition = "";
			sPosition = sPosition + (bRelativeCol ? "$" : "");
			sPosition = sPosition + toColumnLetters(startCol);
			sPosition = sPosition + (bRelativeRow ? "$" : "");
			return sPosition + (1 + startRow);
		} else {
			String sPosition = "";
			if (widthCols < 16384) {
				String sColumn1 = toColumnLetters(startCol);
				if (bRelativeCol) {
					sColumn1 = "$" + sColumn1;
				}
				sPosition = sPosition + sColumn1;
			}

			if (endRow < 1048576) {
				if (bRelativeRow) {
					sPosition = sPosition + "$";
				}

				sPosition = sPosition + (startRow + 1);
			}

			sPosition = sPosition + ":";
			if (widthCols < 16384) {
				if (bRelativeCol) {
					sPosition = sPosition + "$";
				}

				sPosition = sPosition + toColumnLetters(startCol + widthCols - 1);
			}

			if (endRow < 1048576) {
				if (bRelativeRow) {
					sPosition = sPosition + "$";
				}

				sPosition = sPosition + (startRow + endRow);
			}

			return sPosition;
		}
	}

	/**
	 * Returns the plain text of a leaf element or a composed element. It uses the document from
	 * the sheet's text editor to find runs in a symbol font. For a leaf, one trailing '\r' or '\n'
	 * is dropped. For a composed element, every leaf in its paragraph rows is joined. The result
	 * is null when there are no rows, no table or no text.
	 */
	public static String getElementText(DoorsRecord sheet, Paragraph elem) {
		Document2 doc = ContentTypeUtil.getManager().getTextEditor(sheet, 7).getDocument();
		STAttrStyleManager sm = doc.getAttributeStyleManager();
		String txt = null;
		// Element type 1 is read as a single leaf and getType(null) == 2 as a composed element;
		// any other element gives null.
		if (elem.getElementType() == 1) {
			TextLeafElement le = (TextLeafElement) elem;
			char[] cs = le.getChars();
			int len = cs.length;
			if (AttributeTextBuilder.hasAttribute(le, 109, doc) && FontNameUtil
					.isSymbolFont(sm.getReplaceFontName(le))) {
				// Code points above 0xF000 are shifted back down.
				for (int i = 0; i < len; ++i) {
					// The subtraction writes into cs, which then supplies the returned string;
					// 0xF041 becomes 0x41.
					int cp = Character.codePointAt(cs, i);
					if (cp > 61440) {
						cs[i] = (char) (cp - 61440);
					}
				}
			}

			int endIndex = cs[len - 1] != '\r' && cs[len - 1] != '\n' ? len : len - 1;
			txt = new String(cs, 0, endIndex);
		} else if (elem.getType(null) == 2) {
			StringBuffer buf = new StringBuffer();
			ComposeElement se = (ComposeElement) elem;
			int fr = se.getStartParaRow(null);
			int lr = se.getEndParaRow(null);
			DoorsRecord table = se.getSheet();
			// Equal start and end rows mean there are no paragraph rows to join.
			if (fr == lr) {
				return null;
			}

			if (table != null) {
				for (int i = fr; i < lr; ++i) {
					int n = CodeClassifier.getSuperRowAt(table, i);

					// Column 0 of each row is skipped; leaves are read from column 1 up to the
					// count that getSuperRowAt reports.
					for (int j = 1; j < n; ++j) {
						TextLeafElement le = (TextLeafElement) CodeClassifier.getValue(table, i, j);
						if (le != null) {
							buf.append(le.getChars());
							// The shift runs over the whole buffer gathered so far, not only the
							// leaf just appended.
							if (AttributeTextBuilder.hasAttribute(le, 109, doc) && FontNameUtil
									.isSymbolFont(sm.getReplaceFontName(le))) {
								int bLength = buf.length();

								for (int ix = 0; ix < bLength; ++ix) {
									int cp = buf.codePointAt(ix);
									if (cp > 61440) {
										buf.setCharAt(ix, (char) (cp - 61440));
									}
								}
							}
						}
					}
				}

				int bLength = buf.length();
				if (bLength == 0) {
					return null;
				}

				// As for a leaf, a single trailing line break is dropped.
				int endIndex = buf.charAt(bLength - 1) != '\r' && buf.charAt(bLength - 1) != '\n' ? bLength
						: bLength - 1;
				txt = buf.substring(0, endIndex);
			}
		}

		return txt;
	}

	/**
	 * Reads the raw value and formats it with the cell's style through formatValue.
	 */
	public static String getCellText(BaseTableView sheet, int row, int col) {
		Object o = sheet.getCellValue(row, col);
		return formatValue(sheet.getWorkbook(), o, sheet.getCellStyle(row, col, 1048576));
	}

	/**
	 * Renders the value through FormatterFactory with the given mode, param and pattern, the
	 * default font, the value 500 and the workbook's recalc setting. The result's name is returned
	 * as the text.
	 */
	public static String formatNumber(Workbook book, Object number, int mode, int param, String patt) {
		return FormatterFactory.renderObject(mode, number, param, patt, FormatterFactory.getDefaultFont(), 500,
				AppSettings.isRecalcOnChange(book.getParent())).getName();
	}

	/**
	 * Turns any cell value into display text, checking types in order. Null gives "" and strings
	 * pass through. Composed elements give their plain text, and wrappers are unwrapped
	 * recursively. Errors and booleans are upper-cased, and media, pictures and records give their
	 * names. Numbers are formatted; any other type gives "".
	 */
	public static String formatValue(Workbook book, Object value, TextStyle ss) {
		if (value == null) {
			return "";
		} else if (value instanceof String) {
			return (String) value;
		} else if (value instanceof ComposeElement) {
			return getPlainText((ComposeElement) value);
		} else if (value instanceof ValueWrapper) {
			return formatValue(book, ((ValueWrapper) value).getValue(), ss);
		} else if (value instanceof FormulaCommonError) {
			return value.toString().toUpperCase();
		} else if (value instanceof Boolean) {
			return value.toString().toUpperCase();
		} else if (value instanceof MediaObject) {
			String name = ((MediaObject) value).getResolvedFileName();
			return name != null ? name : "";
		} else if (value instanceof PictureObject) {
			return ((PictureObject) value).getDisplayText();
		} else if (value instanceof DoorRecord) {
			return ((DoorRecord) value).findName(book.getParent());
		} else {
			int mode;
			int param;
			String patt;
			// A style with a frame formats with its own frameType and frameText: mode 0 for Double
			// or NumberValue, mode 1 for Long, and "" for any other value such as LongValue.
			if (ss != null && ss.hasFrame) {
				param = ss.frameType;
				if (!(value instanceof Double) && !(value instanceof NumberValue)) {
					if (!(value instanceof Long)) {
						return "";
					}

					mode = 1;
				} else {
					mode = 0;
				}

				return formatNumber(book, value, mode, param, ss.frameText);
			} else if (!(value instanceof Double) && !(value instanceof NumberValue)) {
				// Without a frame, longs of up to 11 digits print as plain digits, and larger ones
				// go through the "General" pattern. Example: 123 gives "123", while 100000000000
				// is passed to formatNumber.
				if (value instanceof Long || value instanceof LongValue) {
					long num = ((Number) value).longValue();
					if (num <= 99999999999L && num >= -99999999999L) {
						return Long.toString(((Number) value).longValue());
					} else {
						mode = 1;
						param = 0;
						patt = "General";
						return formatNumber(book, value, mode, param, patt);
					}
				} else {
					return "";
				}
			} else {
				mode = 0;
				param = 0;
				patt = "General";
				return formatNumber(book, value, mode, param, patt);
			}
		}
	}

	/**
	 * True for strings, composed elements, errors, booleans and any Number, and for a wrapper
	 * whose inner value is one of these. False otherwise, including null.
	 */
	public static boolean isDisplayable(Object value) {
		return !(value instanceof String) && !(value instanceof ComposeElement) && !(value instanceof FormulaCommonError)
				&& !(value instanceof Boolean) && !(value instanceof Number) ? (value instanceof ValueWrapper
						? isDisplayable(((ValueWrapper) value).getValue())
						: false) : true;
	}

	/**
	 * Same text extraction as getElementText, without the symbol-font shift and without a sheet.
	 */
	public static String getPlainText(Paragraph elem) {
		String txt = null;
		if (elem.getElementType() == 1) {
			char[] cs = ((TextLeafElement) elem).getChars();
			int len = cs.length;
			int endIndex = cs[len - 1] != '\r' && cs[len - 1] != '\n' ? len : len - 1;
			txt = new String(cs, 0, endIndex);
		} else if (elem.getType(null) == 2) {
			StringBuffer buf = new StringBuffer();
			ComposeElement se = (ComposeElement) elem;
			int fr = se.getStartParaRow(null);
			int lr = se.getEndParaRow(null);
			DoorsRecord table = se.getSheet();
			if (fr == lr) {
				return null;
			}

			if (table != null) {
				for (int i = fr; i < lr; ++i) {
					int n = CodeClassifier.getSuperRowAt(table, i);

					for (int j = 1; j < n; ++j) {
						TextLeafElement le = (TextLeafElement) CodeClassifier.getValue(table, i, j);
						if (le != null) {
							buf.append(le.getChars());
						}
					}
				}

				int bLength = buf.length();
				if (bLength == 0) {
					return null;
				}

				int endIndex = buf.charAt(bLength - 1) != '\r' && buf.charAt(bLength - 1) != '\n' ? bLength
						: bLength - 1;
				txt = buf.substring(0, endIndex);
			}
		}

		return txt;
	}

	/**
	 * Takes a string or a composed element's text. The first character must be a digit, '+' or
	 * '-', so ".5" or " 1" are rejected before parsing. The rest is judged by
	 * FormulaEvaluator.calcNumber returning a non-NaN result. Null, other types and empty text
	 * give false.
	 */
	public static boolean isNumeric(Object value) {
		String s = null;
		if (value instanceof ComposeElement) {
			s = getPlainText((ComposeElement) value);
		} else if (value instanceof String) {
			s = (String) value;
		}

		if (s != null && s.length() != 0) {
			char c = s.charAt(0);
			if ((c < 48 || c > 57) && c != 43 && c != 45) {
				return false;
			} else {
				double result = FormulaEvaluator.calcNumber(s);
				return !Double.isNaN(result);
			}
		} else {
			return false;
		}
	}

	/**
	 * The full-width ASCII forms run from U+FF01 to U+FF5E.
	 */
	public static boolean isFullWidthAscii(char ch) {
		return ch >= '！' && ch <= '～';
	}

	/**
	 * Subtracting 65248 (0xFEE0) maps those forms to '!'..'~', so U+FF21 becomes 'A'. Char 65509
	 * (U+FFE5) becomes '$'; every other char is returned unchanged.
	 */
	public static char toHalfWidth(char ch) {
		if (isFullWidthAscii(ch)) {
			return (char) (ch - 65248);
		} else {
			return (char) (ch == 65509 ? '$' : ch);
		}
	}

	/**
	 * Walks the string from the end and copies it into a char array only at the first character
	 * that changes, so an unchanged string is returned as itself. Null and "" come back as given.
	 */
	public static String toHalfWidthString(String s) {
		if (s == null) {
			return null;
		} else {
			char[] array = null;
			int length = s.length();
			if (length == 0) {
				return s;
			} else {
				int i = length;

				// length is the loop bound and is set to i after each character, so the loop ends
				// once index 0 has been handled. Example: "a１" checks index 1, changes it to '1',
				// then checks index 0, and returns "a1".
				while (true) {
					--i;
					if (length <= 0) {
						return array != null ? String.valueOf(array) : s;
					}

					char ch = s.charAt(i);
					char hw = toHalfWidth(ch);
					if (hw != ch) {
						if (array == null) {
							array = s.toCharArray();
						}

						array[i] = hw;
					}

					length = i;
				}
			}
		}
	}

	/**
	 * Characters in the listed code-point ranges and the two single values return false without
	 * asking the font; all others go to FontNameUtil.isDoubleWidth with true.
	 */
	public static boolean isWideChar(char ch) {
		if ((ch < 166 || ch > 247) && ch != 331 && (ch < 596 || ch > 716)
				&& (ch < 913 || ch > 982) && ch != 1241 && (ch < 8226 || ch > 8260)
				&& (ch < 8450 || ch > 8501)
				&& (ch < 8592 || ch > 8661) && (ch < 8704 || ch > 8945)
				&& (ch < 9824 || ch > 9830)) {
			return FontNameUtil.isDoubleWidth(ch, true);
		} else {
			return false;
		}
	}

	/**
	 * Delegates to isValidSheetName, so the same length and character rules apply.
	 */
	public static boolean isValidName(String val) {
		return isValidSheetName(val);
	}

	/**
	 * Returns a copy of areas in which each area equal to one of the sheet's merged ranges becomes
	 * the single cell at that range's top-left corner. Other areas and null entries are kept. The
	 * returned vector is new, so the replacement does not change the caller's vector. Null areas
	 * give null.
	 */
	public static Vector<CellRange> dedupeMergeAreas(BaseTableView sheet, Vector<CellRange> areas) {
		if (areas == null) {
			return null;
		} else {
			Vector<CellRange> newAreas = (Vector) deepClone(areas);
			Vector<CellRange> ranges = sheet.getMergedRanges();
			CellRange tmp = null;
			if (ranges != null) {
				int rangeSize = ranges.size();
				if (rangeSize > 0) {
					int size = newAreas.size();

					for (int i = 0; i < size; ++i) {
						tmp = (CellRange) newAreas.get(i);
						if (tmp != null) {
							int srcStartRow = tmp.getStartRow();
							int srcStartCol = tmp.getStartColumn();
							int srcEndRow = tmp.getEndRow();
							int srcEndCol = tmp.getEndColumn();

							for (int j = 0; j < rangeSize; ++j) {
								tmp = ranges.get(j);
								if (tmp != null && srcStartRow == tmp.getStartRow() && srcEndRow == tmp.getEndRow()
										&& srcStartCol == tmp.getStartColumn() && srcEndCol == tmp.getEndColumn()) {
									CellRange dstRange = new CellRange(srcStartRow, srcStartCol, srcStartRow,
											srcStartCol);
									newAreas.setElementAt(dstRange, i);
									break;
								}
							}
						}
					}
				}
			}

			return newAreas;
		}
	}

	/**
	 * Copies the array's references into a new Vector in order; null gives null, and null entries
	 * are kept.
	 */
	public static Vector<CellRange> toVector(CellRange[] ranges) {
		if (ranges == null) {
			return null;
		} else {
			int len = ranges.length;
			Vector<CellRange> vec = new Vector(len * 4 / 3 + 1);

			for (int i = 0; i < len; ++i) {
				vec.add(ranges[i]);
			}

			return vec;
		}
	}

	/**
	 * unionRect returns resultBuffer, the int form of intersectRect returns rectBuffer, and
	 * locateCell fills floatBuffer, so each call overwrites the previous result.
	 */
	private static int[] resultBuffer = new int[4];
	private static int[] rectBuffer = new int[4];
	public static float[] floatBuffer = new float[4];
	/**
	 * Scratch buffer for the address and column-letter builders; each of them clears it before
	 * writing.
	 */
	public static StringBuffer sharedBuffer = new StringBuffer();

	/**
	 * Intersects x with y in place, treating a and b as the origin and c and d as the extents. The
	 * ends are summed in long so that large origins plus extents do not wrap. Without overlap, the
	 * extents come out zero or negative. Example: (0,0,10,10) with (5,5,10,10) leaves x as
	 * (5,5,5,5). A null argument leaves x unchanged.
	 */
	public static void intersectRect(com.android.a.a.ae x, com.android.a.a.ae y) {
		if (x != null && y != null) {
			int nx1 = x.a;
			int ny1 = x.b;
			int nx2 = y.a;
			int ny2 = y.b;
			long nl1 = (long) nx1 + (long) x.c;
			long nr1 = (long) ny1 + (long) x.d;
			long nl2 = (long) nx2 + (long) y.c;
			long nr2 = (long) ny2 + (long) y.d;
			if (nx1 < nx2) {
				nx1 = nx2;
			}

			if (ny1 < ny2) {
				ny1 = ny2;
			}

			long i2 = (nl1 > nl2 ? nl2 : nl1) - (long) nx1;
			long i1 = (nr1 > nr2 ? nr2 : nr1) - (long) ny1;
			// Negative extents are clamped at Integer.MIN_VALUE before the cast back to int.
			i1 = i1 < -2147483648L ? -2147483648L : i1;
			i2 = i2 < -2147483648L ? -2147483648L : i2;
			x.a = nx1;
			x.b = ny1;
			x.c = (int) i2;
			x.d = (int) i1;
		}
	}

	/**
	 * Same arithmetic on plain values, with the result in rectBuffer as {x, y, width, height}.
	 */
	public static int[] intersectRect(int nx1, int ny1, int w1, int h1, int nx2, int ny2,
			int w2, int h2) {
		long nl1 = (long) nx1 + (long) w1;
		long nr1 = (long) ny1 + (long) h1;
		long nl2 = (long) nx2 + (long) w2;
		long nr2 = (long) ny2 + (long) h2;
		if (nx1 < nx2) {
			nx1 = nx2;
		}

		if (ny1 < ny2) {
			ny1 = ny2;
		}

		long i2 = (nl1 > nl2 ? nl2 : nl1) - (long) nx1;
		long i1 = (nr1 > nr2 ? nr2 : nr1) - (long) ny1;
		i1 = i1 < -2147483648L ? -2147483648L : i1;
		i2 = i2 < -2147483648L ? -2147483648L : i2;
		rectBuffer[0] = nx1;
		rectBuffer[1] = ny1;
		rectBuffer[2] = (int) i2;
		rectBuffer[3] = (int) i1;
		return rectBuffer;
	}

	/**
	 * The comparisons are strict, so rectangles that only share an edge do not intersect:
	 * (0,0,10,10) and (10,0,5,5) give false.
	 */
	public static boolean intersectsRect(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		return h2 + y2 > y1 && w2 + x2 > x1 && y2 < y1 + h1 && x2 < x1 + w1;
	}

	public static void savePreviewImage(com.android.a.a.x bi, DoorsDocument openDoor) {
		String PATH_TEMP = StoragePaths.getPath(6) + File.separator + "Temp";
		File dir = new File(PATH_TEMP);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}

		String filename = openDoor.getFileName();
		filename = filename.substring(0, openDoor.getFileName().lastIndexOf("."));
		String fileName = PATH_TEMP.concat(File.separator + filename + "preview.png");
		ImageToFile.imageToFile(bi, fileName);
		openDoor.setCellValue(0, 0, 246, new FileRef(fileName));
	}

	/**
	 * Adds the letters for a zero-based column at the buffer's current end. It builds them right
	 * to left by inserting each new letter at the same position, in base 26 without a zero digit.
	 * Examples: 0 is "A", 25 is "Z", 26 is "AA", 27 is "AB" and 702 is "AAA". A negative column
	 * adds nothing.
	 */
	public static void appendColumnLetters(StringBuffer sb, int column) {
		for (int pos = sb.length(); column >= 0; column = column / 26 - 1) {
			sb.insert(pos, (char) (65 + column % 26));
		}
	}

	public static boolean isValidIndex(int i) {
		return CellRangeUtils.isValid(i);
	}

	/**
	 * Coordinates are inclusive: true when the box x..x+w-1, y..y+h-1 covers the whole box
	 * a..a+pageW-1, b..b+pageH-1.
	 */
	public static boolean containsRect(int a, int b, int pageW, int pageH, int x, int y, int w, int h) {
		return x <= a && x + w - 1 >= a + pageW - 1 && y <= b && y + h - 1 >= b + pageH - 1;
	}

	/**
	 * The products are taken in long, so large ranges do not overflow before the check.
	 */
	public static boolean hasEnoughMemory(int bytesPerCell, int rows, int cols, boolean warn) {
		return hasEnoughMemory((long) rows * (long) cols * (long) bytesPerCell, warn);
	}

	/**
	 * Sums the cell counts of all ranges, then multiplies by bytesPerCell once.
	 */
	public static boolean hasEnoughMemory(int bytesPerCell, Vector<CellRange> ranges, boolean warn) {
		int j = ranges.size() - 1;

		long size;
		CellRange range;
		for (size = 0L; j >= 0; --j) {
			range = (CellRange) ranges.get(j);
			size += (long) range.getRowCount() * (long) range.getColumnCount();
		}

		return hasEnoughMemory(size * (long) bytesPerCell, warn);
	}

	public static boolean hasEnoughMemory(int bytesPerCell, CellRange[] ranges, boolean warn) {
		int j = ranges.length - 1;

		long size;
		for (size = 0L; j >= 0; --j) {
			size += (long) ranges[j].getRowCount() * (long) ranges[j].getColumnCount();
		}

		return hasEnoughMemory(size * (long) bytesPerCell, warn);
	}

	/**
	 * Demands eight times the requested bytes of headroom, where the headroom is maxMemory minus
	 * the heap already claimed plus its free part. Example: 1000 rows by 10 columns at 16 bytes is
	 * 160000 bytes, so 1280000 bytes must be available. When memory is short and warn is set,
	 * message w11553 is shown on the UI thread.
	 */
	public static boolean hasEnoughMemory(long bytes, boolean warn) {
		Runtime rt = Runtime.getRuntime();
		if (bytes << 3 > rt.maxMemory() - rt.totalMemory() + rt.freeMemory()) {
			if (warn) {
				MessageDialog.showOnUiThread("w11553");
			}

			return false;
		} else {
			return true;
		}
	}

	/**
	 * Only the font slots are cleared; old hashes stay in cacheHashes but cannot be reached once
	 * cacheCount is 0.
	 */
	private static void clearFontCache() {
		int index = cacheCount;

		while (index-- > 0) {
			cacheFonts[index] = null;
		}

		cacheCount = 0;
	}

	/**
	 * True for frameType 9, and for frameType 11 when the first ';'-separated part of frameText
	 * contains '@'. False for null or frameless styles and for other types.
	 */
	public static boolean isLinkValue(TextStyle style) {

	if (style != null && style.hasFrame) {
		if (style.frameType == 9) {
			return true;
		}
		if (style.frameType == 11) {
			String[] link = style.frameText.split(";");
			return (link.length > 0 && link[0].indexOf("@") != -1);
		}

	}
	return false;
}

	/**
	 * Rejects a sheet whose name matches ChangeHistoryStrings.history, ignoring case, and shows
	 * w10289.
	 */
	public static boolean isUnreservedSheet(BaseTableView textTable) {
		if (textTable.getName().equalsIgnoreCase(ChangeHistoryStrings.history)) {
			MessageDialog.showOnUiThread("w10289");
			return false;
		} else {
			return true;
		}
	}

	public static boolean setSheetName(BaseTableView textTable, String name) {
		return setSheetName(textTable, name, true);
	}

	/**
	 * Applies a name after three checks; each failure returns false and, when warn is set, shows a
	 * message. The name must pass isValidName, must not equal the history sheet name, and must not
	 * equal any other sheet's label. The last two checks use equalsNormalized, so case and
	 * full-width forms do not make a name different. A null name gives false with no message.
	 */
	public static boolean setSheetName(BaseTableView textTable, String name, boolean warn) {
		if (name == null) {
			return false;
		} else {
			int length = name.length();
			char[] chars = new char[length];
			name.getChars(0, length, chars, 0);
			if (!isValidName(name)) {
				if (warn) {
					MessageDialog.showOnUiThread("w10143");
				}

				return false;
			} else if (equalsNormalized(name, ChangeHistoryStrings.history)) {
				if (warn) {
					MessageDialog.showOnUiThread("w10289");
				}

				return false;
			} else {
				Workbook sheetContent = textTable.getWorkbook();
				int textTableId = ((emo.book.model.SheetView) textTable).getSheetIndex(); // choice: the sheet passed in is a SheetView (SheetTabBar passes Workbook.getSheet()), whose record id this is
				ShapeStyle[] sheets = sheetContent.getSheetsProperty();

				// The sheet is matched to its own entry by comparing its sheet index with
				// getLevel(), so renaming it to its own name in another case is allowed.
				for (int i = sheets.length - 1; i >= 0; --i) {
					if (textTableId != sheets[i].getLevel() && equalsNormalized(sheets[i].getLabel(), name)) {
						if (warn) {
							MessageDialog.showOnUiThread("w10143");
						}

						return false;
					}
				}

				sheetContent.setSheetName((emo.book.model.SheetView) textTable, name);
				return true;
			}
		}
	}

	/**
	 * True when any of three sources has auto status set, checked in order. First come the sheet's
	 * own styles, then a doors filter in the sheet's extra range, then the filter data of each
	 * table that function 10 reports for the sheet. A null at any step moves on to the next
	 * source.
	 */
	public static boolean hasAutoStatus(Workbook model, BaseTableView textTable) {
		SortedTable statistics = null;
		AutoStatusHolder autoStatus = textTable.getSheetStyles();
		if (autoStatus != null && autoStatus.isAutoStatus()) {
			return true;
		} else {
			ConditionHolder conditionHolder = textTable.getSheetRef();

			if (conditionHolder != null) {
				statistics = conditionHolder.getExtraRange();
			}

			if (statistics != null && statistics.hasDoorsFilter(textTable)) {
				return true;
			} else {
				TableFunction tableFun = (TableFunction) model.getFunction(10);
				if (tableFun != null) {
					Collection<FilterDoor> smartTables = tableFun.getTables((emo.book.model.Sheet) textTable); // choice: the callers pass a SheetView or Sheet, both Sheets
					if (smartTables != null) {
						for (FilterDoor obj : smartTables) {
							if (obj == null) {
								continue;
							}
							autoStatus = obj.getFilterData();
							if (autoStatus != null && autoStatus.isAutoStatus()) {
								return true;
							}
						}
					}
				}

				return false;
			}
		}
	}

	/**
	 * Compares after toHalfWidthString and ignoring case, so "Ｓheet1" equals "SHEET1". Two nulls
	 * are equal; a null against a string is not.
	 */
	public static boolean equalsNormalized(String src, String tgt) {
		if (src == null) {
			return tgt == null;
		} else {
			String srcStr = toHalfWidthString(src);
			String tgtStr = toHalfWidthString(tgt);
			return srcStr.equalsIgnoreCase(tgtStr);
		}
	}

	/**
	 * Walks rows from 0, adding heights until the next row would pass ny, then walks the columns
	 * the same way for nx. floatBuffer receives {row, column, x within the cell, y within the
	 * cell}. The walk stops at row 1048575 and column 16383. Example: rows of 20 with ny 45 give
	 * row 2 with 5 left over.
	 */
	public static float[] locateCell(BaseTableView textTable, float nx, float ny) {
		int h = 0;

		int row;
		for (row = 0; h + textTable.getRowHeight(row) <= ny && row < 1048575; ++row) {
			h += textTable.getRowHeight(row);
		}

		floatBuffer[0] = (float) row;
		floatBuffer[3] = ny - (float) h;
		int w = 0;
		int col = 0;

		while (w + textTable.getColumnWidth(col, true) <= nx && col < 16383) {
			w += textTable.getColumnWidth(col, true);
			++col;
		}

		floatBuffer[1] = (float) col;
		floatBuffer[2] = nx - (float) w;
		return floatBuffer;
	}

	/**
	 * Takes the rotation and size from gobj and passes them to locateCellWithOffset.
	 */
	public static float[] locateCell(BaseTableView textTable, float x, float y, EditableObject gobj,
			boolean rev) {
		return locateCellWithOffset(textTable, x, y, gobj.getRotation(), gobj.getWidth(), gobj.getHeight(), rev);
	}

	/**
	 * Finds the cell under (x, y) and writes it to the shared floatBuffer in the same layout as
	 * locateCell. It does not walk from the first row; it guesses a start from the default row
	 * height and column width. It then steps forward or back one row or column at a time until the
	 * accumulated offset brackets the point.
	 */
	public static float[] locateCellWithOffset(BaseTableView textTable, float x, float y, float angle, float width,
			float height, boolean rev) {
		// Right-to-left sheets are mirrored, so x is measured from the far edge of the total
		// width.
		if (textTable.isRightToLeft()) {
			x = (float) textTable.getTotalWidth() - x;
		}

		// For a shape turned to vertical, the point is shifted so that width and height swap
		// around the same centre; rev picks the direction of the shift.
		if (ShapeUtils2.isRotatedVertical(angle)) {
			if (rev) {
				x = x + width / 2.0F - height / 2.0F;
				y = y + height / 2.0F - width / 2.0F;
			} else {
				x = x - width / 2.0F + height / 2.0F;
				y = y - height / 2.0F + width / 2.0F;
			}
		}

		// Example: y 100 with a default height of 20 gives the starting guess row 4.
		int row = (int) (y / (float) textTable.getDefaultRowHeight()) - 1;
		int firstCol = 0;
		int offset = textTable.getRowsHeight(0, row, 1.0F);
		int lastRow = 1048575;
		// If the rows up to the guess end at or above the point, the walk goes forward; otherwise
		// it goes back from the guess.
		if (offset <= y) {
			for (; textTable.isRowHidden(lastRow) && lastRow > -1; --lastRow) {
			}

			int i = row + 1;
			while (true) {
				int next = getRowHeight(textTable, i) + offset;
				if (!(next <= y) || i >= lastRow) {
					break;
				}
				++i;
				offset = next;
			}

			floatBuffer[0] = (float) i;
			// The remainder is the point's offset within the found row.
			floatBuffer[3] = y - offset;
		} else {
			int firstRow;
			for (firstRow = 0; textTable.isRowHidden(firstRow) && firstRow <= 1048575; ++firstRow) {
			}

			while (true) {
				int prev = offset - getRowHeight(textTable, row);
				if (!(prev > y) || row <= firstRow) {
					break;
				}
				--row;
				offset = prev;
			}

			floatBuffer[0] = (float) row;
			floatBuffer[3] = y - offset + getRowHeight(textTable, row);
		}

		// Columns use the same guess-and-walk.
		int col = (int) (x / (float) textTable.getDefaultColumnWidth()) - 1;
		offset = textTable.getColumnsWidth(0, col, 1.0F);
		int lastCol = 16383;
		if (offset <= x) {
			for (; textTable.isColumnVisible(lastCol) && lastCol > -1; --lastCol) {
			}

			int i = col + 1;
			while (true) {
				int next = getColumnWidth(textTable, i) + offset;
				if (!(next <= x) || i >= lastCol) {
					break;
				}
				++i;
				offset = next;
			}

			floatBuffer[1] = (float) i;
			floatBuffer[2] = x - offset;
		} else {
			for (; textTable.isColumnVisible(firstCol) && firstCol <= 16383; ++firstCol) {
			}

			while (true) {
				int prev = offset - getColumnWidth(textTable, col);
				if (!(prev > x) || col <= firstCol) {
					break;
				}
				--col;
				offset = prev;
			}

			floatBuffer[1] = (float) col;
			floatBuffer[2] = x - offset + getColumnWidth(textTable, col);
		}

		return floatBuffer;
	}

	/**
	 * Measures with the workbook's default font name and size.
	 */
	public static int[] getDefaultCellSize(Workbook model) {
		return measureDigitSize(model.getDefAttr().fontName, model.getDefAttr().fontSize);
	}

	/**
	 * The width is the average advance of the ten digits. The height is half the width rounded up,
	 * plus one, then raised to the next odd number if it is even. Example: width 6 gives 3 + 1 =
	 * 4, then 5; width 7 gives 4 + 1 = 5.
	 */
	public static int[] measureDigitSize(String font, float fontPoint) {
		com.android.a.a.k fn = createFont(font, 0, fontPoint);
		String template = "1234567890";
		int width = ai.i().a(fn).stringWidth(template) / 10;
		int height = (width % 2 == 0 ? width / 2 : (width + 1) / 2) + 1;
		height = height % 2 == 0 ? height + 1 : height;
		return new int[]{width, height};
	}

	/**
	 * 1 when AppSettings.getRowLimit() is 1 or 15, else 0; isTargetPlatform gives the same answer
	 * as a boolean.
	 */
	public static int getTargetPlatform() {
		int type = AppSettings.getRowLimit();
		return type != 1 && type != 15 ? 0 : 1;
	}

	public static boolean isTargetPlatform() {
		int type = AppSettings.getRowLimit();
		return type == 1 || type == 15;
	}

	/**
	 * Grows to exactly minCapacity and copies the old contents. A negative minCapacity, or an
	 * array that is already large enough, returns source itself.
	 */
	public static int[] ensureCapacity(int[] source, int minCapacity) {
		if (minCapacity < 0) {
			return source;
		} else if (source.length < minCapacity) {
			int[] grown = new int[minCapacity];
			System.arraycopy(source, 0, grown, 0, source.length);
			return grown;
		} else {
			return source;
		}
	}

	public static int getColumnWidth(BaseTableView sheet, int col) {
		return getColumnWidth(sheet, col, 1.0F, 1.0F);
	}

	/**
	 * Same rounding as getRowHeight, (int)(w * zoom * rate + 0.5), with 0 for a null sheet or a
	 * zero total width.
	 */
	public static int getColumnWidth(BaseTableView sheet, int col, float rate, float zoom) {
		return sheet != null && sheet.getTotalWidth() != 0 && !sheet.isColumnVisible(col)
				? (int) ((double) (sheet.getColumnWidth(col, true) * zoom * rate) + 0.5D) : 0;
	}

	/**
	 * Unscaled sum over start..end inclusive through getColumnWidth.
	 */
	public static int getColumnRangeWidth(BaseTableView sheet, int start, int end) {
		int width = 0;
		for (; start <= end; ++start) {
			width += getColumnWidth(sheet, start, 1.0F, 1.0F);
		}

		return width;
	}

	public static int getColumnRangeWidthScaled(BaseTableView sheet, int start, int end, float rate) {
		return sheet.getRowsHeight(start, end, rate);
	}

	/**
	 * Horizontal counterpart of getRangeHeight. A lone cell is widened to the column span of each
	 * merged range that contains it, the gap at (203, 0) is added to every column, and each column
	 * is rounded on its own.
	 */
	public static int getRangeWidth(BaseTableView sheet, int srow, int scol, int erow, int ecol, float rate) {
		int width = 0;
		if (srow >= 0 && erow == -1) {
			erow = srow;
		}

		if (scol >= 0 && ecol == -1) {
			ecol = scol;
		}

		float vGap = 0.0F;
		DoorsRecord record = sheet.getRecord();
		if (record != null) {
			Object obj = record.getValue(203, 0);
			if (null != obj) {
				vGap = (Float) obj;
			}
		}

		CellRange[] mergeRanges;
		if (srow == erow && scol == ecol) {
			mergeRanges = getIntersectingRanges(sheet, srow, scol, erow, ecol);
			if (mergeRanges != null && mergeRanges.length > 0) {
				int i = mergeRanges.length - 1;

				int minx = scol;
				for (; i >= 0; --i) {
					for (int x = srow; x <= erow; ++x) {
						for (int y = scol; y <= ecol; ++y) {
							if (mergeRanges[i].contains(srow, scol)) {
								if (mergeRanges[i].getStartColumn() < minx) {
									minx = mergeRanges[i].getStartColumn();
								}

								if (mergeRanges[i].getEndColumn() > ecol) {
									ecol = mergeRanges[i].getEndColumn();
								}
							}
						}
					}
				}

				scol = minx;
			}
		}

		int colWidth;
		for (; scol <= ecol; ++scol) {
			colWidth = sheet.isColumnVisible(scol) ? 0 : sheet.getColumnWidth(scol, true);
			width += (int) ((double) ((colWidth + vGap) * rate) + 0.5D);
		}

		return width;
	}

	/**
	 * Column letters as a new string, e.g. 0 gives "A" and 26 gives "AA"; sharedBuffer is cleared
	 * first.
	 */
	public static String toColumnLetters(int column) {
		sharedBuffer.setLength(0);
		appendColumnLetters(sharedBuffer, column);
		return sharedBuffer.toString();
	}

	/**
	 * Reference anchored at (0, 0) with both flags true, so A1 mode yields "$A$1" forms; R1C1
	 * output follows EditUndoHelper.isRCMode().
	 */
	public static String formatAbsoluteAddress(int column, int row, int widthCols, int heightRows) {
		return formatRangeAddress(0, 0, column, row, widthCols, heightRows, true, EditUndoHelper.isRCMode());
	}

	/**
	 * Releases an object graph. Disposable objects are disposed. Vector, Hashtable, HashMap and
	 * object arrays have each element, value and key disposed recursively and are then emptied.
	 * Disposable is checked first, so a collection that is also Disposable only gets its own
	 * dispose. Other values are left alone.
	 */
	public static void disposeObject(Object obj) {
		if (obj == null) {
			return;
		}
		// Records of type 1239 are left untouched.
		if (obj instanceof DoorsRecord && ((DoorsRecord) obj).resolveStyleId() == 1239) {
			return;
		}
		if (obj instanceof Disposable) {
			((Disposable) obj).dispose();
			return;
		}
		if (obj instanceof Vector) {
			Vector vector = (Vector) obj;
			// Vectors are walked from the end, then cleared.
			for (int i = vector.size() - 1; i >= 0; --i) {
				disposeObject(vector.get(i));
			}
			vector.clear();
			return;
		}
		if (obj instanceof Hashtable) {
			Hashtable table = (Hashtable) obj;
			Enumeration keys = table.keys();
			// Values are disposed before their keys, and the table is cleared after the walk.
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				disposeObject(table.get(key));
				disposeObject(key);
			}
			table.clear();
			return;
		}
		if (obj instanceof HashMap) {
			HashMap map = (HashMap) obj;
			Set keySet = map.keySet();
			// The keys are copied to an array first, so the walk does not run over the live key
			// set while values are disposed.
			Object[] keys = keySet.toArray();
			for (int i = keySet.size() - 1; i >= 0; --i) {
				disposeObject(map.get(keys[i]));
				disposeObject(keys[i]);
				keys[i] = null;
			}
			map.clear();
			return;
		}
		if (obj instanceof Object[]) {
			Object[] objs = (Object[]) obj;
			// Array slots are set to null after disposal; the array keeps its length.
			for (int i = objs.length - 1; i >= 0; --i) {
				disposeObject(objs[i]);
				objs[i] = null;
			}
		}
	}

	/**
	 * Checks for a leading ASCII apostrophe or a full-width apostrophe U+FF07; null gives false.
	 */
	public static boolean startsWithQuote(String s) {
		if (s == null) {
			return false;
		}
		return s.startsWith("'") || s.startsWith("\uff07");
	}

	/**
	 * Reduces a value to a plain form. A Formula is replaced by its value first. Numbers,
	 * booleans, strings and errors pass through, paragraphs become plain text and media objects
	 * are cloned. Anything else, including null, gives null.
	 */
	public static Object normalizeValue(Object value) {
		if (value instanceof Formula) {
			value = ((Formula) value).getValue();
		}

		if (value instanceof Number || value instanceof Boolean || value instanceof String
				|| value instanceof FormulaCommonError) {
			return value;
		} else if (value instanceof Paragraph) {
			return getPlainText((Paragraph) value);
		} else if (value instanceof MediaObject) {
			return ((MediaObject) value).clone();
		} else {
			return null;
		}
	}

	/**
	 * True only when value has 1 to 255 characters, contains no invalidSheetChars after half-width
	 * conversion, does not start with a digit or the decimal separator, and cannot be read as an R
	 * or C reference. An empty or longer value gives false.
	 */
	public static boolean isReservedName(String value) {
		int ll = value.length();
		if (ll != 0 && ll <= 255) {
			String ss = CellFormatUtil.toHalfWidth(value);

			for (int i = ll - 1; i >= 0; --i) {
				char c = ss.charAt(i);
				for (int j = invalidSheetChars.length - 1; j >= 0; --j) {
					if (c == invalidSheetChars[j]) {
						return false;
					}
				}
			}

			char firstChar = ss.charAt(0);
			if (!CellFormatUtil.isDigit(firstChar) && firstChar != CellFormatUtil.getDecimalSeparator()) {
				// A leading R or C rejects the name only when it is alone, or when digits follow
				// that form a row 1..1048576 or a column 1..16384. Examples: "R" and "R5" give
				// false, and "R12a" reads 12 and gives false. "Rx", "C20000" and, with '.' as the
				// separator, "R1.5" give true.
				if (firstChar != 'c' && firstChar != 'C' && firstChar != 'r' && firstChar != 'R') {
					return true;
				} else if (ll == 1) {
					return false;
				} else if (!CellFormatUtil.isDigit(ss.charAt(1))) {
					return true;
				} else {
					int j;

					for (j = 2; j < ll; ++j) {
						char ch = ss.charAt(j);
						if (ch == CellFormatUtil.getDecimalSeparator()) {
							j = -1;
							break;
						}

						if (!CellFormatUtil.isDigit(ch)) {
							break;
						}
					}

					if (j > 1) {
						try {
							int k = Integer.parseInt(ss.substring(1, j));
							return 1 <= k && k <= (firstChar == 'c' || firstChar == 'C' ? 16384 : 1048576) ? false
									: true;
						} catch (NumberFormatException e) {
							return true;
						}
					} else {
						return true;
					}
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Bounding box of two rectangles given as origin and size, returned in the shared resultBuffer
	 * as {x, y, width, height}. Example: (0,0,10,10) and (5,5,10,10) give (0,0,15,15).
	 */
	public static int[] unionRect(int nx1, int ny1, int w1, int h1, int nx2, int ny2, int w2, int h2) {
		int lx1 = nx1;
		int ux1 = nx1 + w1;
		int ly1 = ny1;
		int uy1 = ny1 + h1;
		nx1 = nx2;
		long lx2 = (long) (nx2 + w2);
		ny1 = ny2;
		long uy2 = (long) (ny2 + h2);
		int l = Math.min(lx1, nx1);
		int r = (int) Math.max(ux1, lx2);
		int t = Math.min(ly1, ny1);
		int b = (int) Math.max(uy1, uy2);
		resultBuffer[0] = l;
		resultBuffer[1] = t;
		resultBuffer[2] = r - l;
		resultBuffer[3] = b - t;
		return resultBuffer;
	}

	/**
	 * Takes the style manager from the document that getDocument2 finds for the sheet.
	 */
	public static STAttrStyleManager getAttributeStyleManager2(BaseTableView sheet) {
		return getDocument2(sheet).getAttributeStyleManager();
	}
	
	/**
	 * Writes an A1 range into sharedBuffer from zero-based inclusive indices. One cell gives "B3",
	 * rows 0..1048575 give "B:D", columns 0..16383 give "3:5", and any other block gives "B3:D5".
	 * The full-row check comes first.
	 */
	public static String formatCellRange(int row, int col, int endRow, int endCol) {
		sharedBuffer.setLength(0);

		if (row == endRow && col == endCol) {
			appendColumnLetters(sharedBuffer, col);
			sharedBuffer.append(row + 1);
			return sharedBuffer.toString();
		} else if (row == 0 && endRow == 1048575) {
			appendColumnLetters(sharedBuffer, col);
			sharedBuffer.append(':');
			appendColumnLetters(sharedBuffer, endCol);
			return sharedBuffer.toString();
		} else {
			if (col == 0 && endCol == 16383) {
				sharedBuffer.append(row + 1);
				sharedBuffer.append(':');
				sharedBuffer.append(endRow + 1);
			} else {
				appendColumnLetters(sharedBuffer, col);
				sharedBuffer.append(row + 1).append(':');
				appendColumnLetters(sharedBuffer, endCol);
				sharedBuffer.append(endRow + 1);
			}

			return sharedBuffer.toString();
		}
	}
	
	/**
	 * Returns a new array of the same component type holding the non-null items in order; null,
	 * empty or all-null input gives null.
	 */
	public static Object[] compactNonNull(Object[] items) {
		if (items == null) {
			return null;
		} else {
			int len = items.length;
			if (len == 0) {
				return null;
			}

			int size = 0;

			int storageSize;
			for (storageSize = 0; storageSize < len; ++storageSize) {
				if (items[storageSize] != null) {
					++size;
				}
			}

			if (size == 0) {
				return null;
			} else {
				Class<?> componentType = items.getClass().getComponentType();
				if (componentType == null) {
					return null;
				} else {
					Object storage = Array.newInstance(componentType, size);
					storageSize = 0;

					for (int i = 0; i < len; ++i) {
						if (items[i] != null) {
							((Object[]) storage)[storageSize] = items[i];
							++storageSize;
						}
					}

					return (Object[]) storage;
				}
			}
		}
	}

	/**
	 * Returns the sheet's merged ranges that overlap the rectangle. Each range is clamped to the
	 * rectangle and kept when something is left, and the original range objects are returned, not
	 * the clamped bounds. The corners may be given in either order. Null means the sheet has no
	 * merges; an empty array means none overlap.
	 */
	public static CellRange[] getIntersectingRanges(BaseTableView sheet, int scr, int scc, int ecr, int ecc) {
		Vector<CellRange> list = sheet.getMergedRanges();
		if (list != null) {
			int size = list.size();

			if (size > 0) {
				if (scr > ecr) {
					int tmp = scr;
					scr = ecr;
					ecr = tmp;
				}

				if (scc > ecc) {
					int tmp = scc;
					scc = ecc;
					ecc = tmp;
				}

				CellRange[] ranges = new CellRange[size];
				CellRange range = null;
				int idx = 0;

				for (int i = 0; i < size; ++i) {
					range = (CellRange) list.get(i);
					int sr = range.getStartRow();
					int sc = range.getStartColumn();
					int er = range.getEndRow();
					int ec = range.getEndColumn();

					if (sr < scr) {
						sr = scr;
					}

					if (er > ecr) {
						er = ecr;
					}

					if (sc < scc) {
						sc = scc;
					}

					if (ec > ecc) {
						ec = ecc;
					}

					if (sr <= er && sc <= ec) {
						ranges[idx] = range;
						++idx;
					}
				}

				// Trims the array to the number of ranges found.
				if (idx != size) {
					CellRange[] tmp = ranges;
					ranges = new CellRange[idx];
					System.arraycopy(tmp, 0, ranges, 0, idx);
				}

				return ranges;
			}
		}

		return null;
	}

	/**
	 * A sheet name must be 1 to 31 characters long, must neither start nor end with an apostrophe,
	 * and must contain no invalidFileChars. The characters are checked after
	 * CellFormatUtil.toHalfWidth.
	 */
	public static boolean isValidSheetName(String name) {
		int length = name.length();
		if (length != 0 && length <= 31) {
			String lname = CellFormatUtil.toHalfWidth(name);
			if (lname.charAt(0) != '\'' && lname.charAt(length - 1) != '\'') {
				int j = 0;

				for (int ll = length; j < ll; ++j) {
					if (!isValidFileChar(lname.charAt(j))) {
						return false;
					}
				}

				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Prepares a name for use in formulas. A leading digit gets "_" in front, a leading '.'
	 * becomes '_', and every formulaSpecialChars character becomes '_'. Example: "1a-b c" gives
	 * "_1a_b_c".
	 */
	public static String sanitizeName(String name) {
		if (Character.isDigit(name.charAt(0))) {
			name = "_" + name;
		}

		char[] chs = name.toCharArray();
		int len = chs.length;
		int k = 0;
		if (len >= 1 && chs[k] == '.') {
			chs[k] = '_';
		}

		for (; k < len; ++k) {
			char name1 = chs[k];

			for (int l = formulaSpecialChars.length - 1; l >= 0; --l) {
				if (name1 == formulaSpecialChars[l]) {
					chs[k] = '_';
					break;
				}
			}
		}
		return String.copyValueOf(chs);
	}

	/**
	 * Calls setRangeFromCol(sheet) on each TextEditor found in row 48 of the classifier table;
	 * other values are skipped.
	 */
	public static void updateRangesFromCol(DoorsRecord sheet) {
		int idx = CodeClassifier.getSuperRowAt(sheet, 48);

		Object o;
		for (int i = 0; i < idx; ++i) {
			o = CodeClassifier.getValue(sheet, 48, i);
			if (o instanceof TextEditor) {
				((TextEditor) o).setRangeFromCol(sheet);
			}
		}
	}

	/**
	 * Matches after half-width conversion and upper-casing, so full-width and lower-case spellings
	 * find the same entry; -1 when nothing matches.
	 */
	public static int getFunctionId(String name) {
		name = CellFormatUtil.toHalfWidth(name);
		name = name.toUpperCase();

		for (int i = LocalizationConstsObj.FUNCTION_NAME_ARRAY.length - 1; i >= 0; --i) {
			if (name.equals(LocalizationConstsObj.FUNCTION_NAME_ARRAY[i])) {
				return LocalizationConstsObj.FUNCTION_ID_ARRAY[i];
			}
		}

		return -1;
	}

	public static boolean isValidFileChar(char ch) {
		for (int i = invalidFileChars.length - 1; i >= 0; --i) {
			if (ch == invalidFileChars[i]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Reverse of getFunctionId, giving "" for an unknown id. Both lookups scan from the end, so
	 * with a repeated entry the higher index wins.
	 */
	public static String getFunctionName(int id) {
		int i = LocalizationConstsObj.FUNCTION_ID_ARRAY.length - 1;

		while (true) {
			if (i >= 0) {
				if (id != LocalizationConstsObj.FUNCTION_ID_ARRAY[i]) {
					--i;
					continue;
				}

				return LocalizationConstsObj.FUNCTION_NAME_ARRAY[i];
			}

			return "";
		}
	}

	/**
	 * Sorts an id into bands: up to 65536 gives 0, 65537..99999 gives 20, 465537..475536 gives 10,
	 * and any other value gives -1.
	 */
	public static byte getSpecialIdType(int id) {
		if (id <= 65536) {
			return 0;
		} else if (id <= 99999) {
			return 20;
		} else {
			return id >= 465537 && id <= 475536 ? (byte) 10 : -1;
		}
	}

	public static short[] copyShortRange(short[] a, int offset, int len) {
		return CellRangeUtils.setIntKeep(a, offset, len, false);
	}

	public static short[] removeShortElement(short[] array, int index) {
		return CellRangeUtils.removeRef(array, index);
	}

	/**
	 * Returns the one shared CharStyle, created on first use and reset on every call, so a caller
	 * must not keep it across another call.
	 */
	public static CharStyle getSharedSettings() {
		if (FormatterFactory.renderContext == null) {
			FormatterFactory.renderContext = new CharStyle();
		}

		// choice: the same reset of the shared render style as CellTextInfos.resolveParagraph does
		// for a null style (eight fields, mode = flagKind in both; null and false to the colour and flag)
		FormatterFactory.renderContext.textAlign = 0;
		FormatterFactory.renderContext.flagBit = false;
		FormatterFactory.renderContext.decoration = 0;
		FormatterFactory.renderContext.underline = 0;
		FormatterFactory.renderContext.flagKind = 0;
		FormatterFactory.renderContext.bgColor = null;
		FormatterFactory.renderContext.indent = 0;
		FormatterFactory.renderContext.align = 0;
		return FormatterFactory.renderContext;
	}

	/**
	 * Looks the document up in STWordCache by the sheet's record and the key 7.
	 */
	public static Document2 getDocument2(BaseTableView sheet) {
		return STWordCache.getOrCreateWord(sheet.getRecord(), 7).getDocument();
	}

	/**
	 * CompatFont goes through FontCache.getFontWrapper and other fonts through
	 * FontCache.getFontMetrics; getFontMetrics below uses FontMetricsFactory instead.
	 */
	public static com.android.a.a.m getCachedFontMetrics(com.android.a.a.k font) {
		return font instanceof CompatFont ? FontCache.getFontWrapper((CompatFont) font)
				: FontCache.getFontMetrics(font);
	}

	public static com.android.a.a.m getFontMetrics(com.android.a.a.k font) {
		if (font instanceof CompatFont) {
			return FontMetricsFactory.getCompatMetrics((CompatFont) font);
		}
		return FontMetricsFactory.getMetrics(font);
	}

	// Forms that the callers use, joined to the members above.

	/**
	 * Disposes every Disposable held by items: the elements of a Vector, the values of an
	 * IntHashtable2 or the entries of an array. Null items and other values are skipped.
	 */
	public static void disposeAll(Object items) {
		Object[] values;
		if (items instanceof java.util.Vector) {
			values = ((java.util.Vector<?>) items).toArray();
		} else if (items instanceof app.doors.IntHashtable2) {
			values = ((app.doors.IntHashtable2) items).values();
		} else if (items instanceof Object[]) {
			values = (Object[]) items;
		} else {
			return;
		}
		// Unlike disposeObject, only direct Disposable entries are disposed; nested containers are
		// not walked, and nothing is cleared or set to null.
		for (Object value : values) {
			if (value instanceof app.doors.Disposable) {
				((app.doors.Disposable) value).dispose();
			}
		}
	}
}
