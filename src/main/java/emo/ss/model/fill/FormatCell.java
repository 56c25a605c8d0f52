/*
 * Fills cells with text taken from a sheet-backed list. Each cell carries key/value pairs naming a
 * list and a position in it. fillObjects picks the last source's first key, reads the list length
 * from the sheet, collects each source's position for that key and derives a step. createValue
 * then advances lastValue by that step, wraps it by the list length, reads the text and applies
 * case and prefix. Mode 6 instead cycles positions 1..5, folding 0 and 6 onto the ends.
 * isSameSeries narrows two cells to their shared keys.
 */
package emo.ss.model.fill;

import app.doors.DocumentRegistry;
import emo.doors.settings.AppSettings;

public class FormatCell extends SeriesBase {
	/**
	 * Alternating key and position shorts. pairCount serves as this array's length until
	 * fillObjects replaces it with the list length.
	 */
	protected short[] pairs;
	private short currentKey;
	private short pairCount;
	/**
	 * Negative lowercases the text, positive uppercases it, and 0 leaves it as read.
	 */
	private byte caseMode;
	
	/**
	 * Wraps a backward difference by 5: from 4 to 1 gives 2.
	 */
	private int stepDistance(int from, int to) {
		int step = to - from;
		return (step < 0) ? step + 5 : step;
	}
	
	/**
	 * 在模式 6 下按周期 5 计算各单元格的填充索引。
	 */
	private void layoutRun(Object[] values, byte[] flags, int[] endLevels, int[] indices, int start, int end) {
		int length = indices.length;
		if (length < 2) {
			resolveIndex((int) lastValue, (int) step);
			return;
		}

		// Smallest gap between source positions; the step is scaled by it below.
		int maxCycles = Integer.MAX_VALUE;
		boolean digitSeen = false;
		for (int i = 0; i < length; ++i) {
			int value = endLevels[i];
			if (value==6 || value==0)
				digitSeen = true;
			if (i > 0) {
				int cycles = (indices[i] - indices[i - 1]);
				if (maxCycles > cycles) {
					maxCycles = cycles;
				}
			}
		}
		
		int remainderStep;
		// When any level is 0 or 6, the integer step is rescaled onto the 5-cycle; otherwise
		// computeStep compares wrapped distances.
		if (digitSeen == true) {
			remainderStep = computeStepInt(endLevels, indices);
			if (remainderStep != Integer.MIN_VALUE) {
				int mod = remainderStep & 7;
				remainderStep = ((remainderStep/7) * 5) + ((mod == 6) ? 5 : mod);
			}
		}else {
			remainderStep = computeStep(endLevels, indices);
		}

		if (remainderStep == 0) {
			step = 0;
			markIndexes(values, flags, indices, start);
			return;
		}

		if (remainderStep == Integer.MIN_VALUE) {
			clearRange(values, flags, start, end);
			return;
		}

		// Starts from the last source level, so the first cell takes the level that follows it.
		int value = endLevels[length - 1];
		// Sources at offsets 0 and 2 with step 1 give 2*1/2 + 1 = 2 for each cell's step.
		int rowInStep = (end - start) * remainderStep / maxCycles + remainderStep;
		for (int i = 0, prevRow = 0; i < length; ++i) {
			int row = indices[i] + start;
			FormatCell cell = (FormatCell) values[row];
			value = cell.resolveIndex(value, i==0 ? remainderStep : (row - prevRow) * remainderStep / maxCycles);
			cell.step = rowInStep;
			prevRow = row;
		}
	}

	/**
	 * 在 1～5 的循环内按 diff 移动索引（0 和 6 先归到循环端点），并记录为 lastValue。
	 */
	private int resolveIndex(final int value, final int diff) {
		// Moves within 1..5. Value 4 with diff 3 gives 2, value 2 with diff -3 gives 4, and value
		// 0 with diff 1 gives 1.
		int result = value;
		if (diff==0) {
			if (result==0 || result==6)
				result = 1;
		} else if (diff > 0) {
			int steps = diff;
			if (result==0 || result==6) {
				--steps;
				result = 1;
			}
			result = result + steps % 5;
			if (result >= 6) {
				result = result - 5;
			}
		} else {
			int steps = -diff;
			if (result==0 || result==6) {
				--steps;
				result = 5;
			}
			result = result - steps % 5;
			if (result <= 0) {
				result = result + 5;
			}
		}
		lastValue = result;
		return result;
	}

	/**
	 * 计算索引序列的公共步长：相邻索引差与位置间隔不成比例时返回 Integer.MIN_VALUE，
	 * 否则返回相邻索引差中的最小值。
	 */
	private int computeStep(final int[] endLevels, final int[] indices) {
		// Needs at least two indices. Positions 0, 2, 4 with levels 1, 3, 5 pass the ratio check
		// and return 2.
		int diffFirst = indices[1] - indices[0];
		int diffSecond = stepDistance(endLevels[0], endLevels[1]);
		int remainderStep = diffSecond;

		for (int i = 2; i < indices.length; i++) {
			int diffTwo = (indices[i] - indices[i - 1]) * diffSecond;
			int diffNext = stepDistance(endLevels[i - 1], endLevels[i]);
			if (diffTwo != diffFirst * diffNext) {
				remainderStep = Integer.MIN_VALUE;
				break;
			}
			if (remainderStep > diffNext) {
				remainderStep = diffNext;
			}
		}
		return remainderStep;
	}

	protected FormatCell(String prefix, short[] pairData, short count, byte mode) {
		this.pairs = pairData;
		this.cachedObject = prefix;
		this.pairCount = count;
		this.caseMode = mode;
	}

	@Override
	protected int adjustInt(int result) {

		// 负索引从末尾回绕
		if (result < 0)
			result += pairCount;
		return result;
	}

	@Override
	protected Object createValue(boolean isSource, Object saveArray, int saveIndex) {
		final int count = pairCount;
		int result = (int) lastValue;
		int diff = (int) step;

		if (FillOperation.mode == 6) {
			// 模式 6 下只推进索引，本次仍使用推进前的值
			resolveIndex(result, diff);
		} else {
			if (saveArray == null) {
				// With count 7, lastValue 5 and diff 3, the sum 8 wraps to 1.
				result = (int) (lastValue += diff) % count;
			} else {
				double[] list = (double[]) saveArray;
				result = (int) (list[saveIndex] += diff) % count;
			}
			if (result < 0)
				result += count;
		}

		// The row is the default sheet index plus key plus 1, and the column is the position plus
		// 2; column 1 of the same row holds the list length read by fillObjects.
		String text = (String) DocumentRegistry.getSheetValue(2,
				AppSettings.getDefaultSheetIndex() + currentKey + 1, result + 2);
		if (caseMode != 0) {
			if (caseMode < 0)
				text = text.toLowerCase();
			else
				text = text.toUpperCase();
		}
		return cachedObject == null ? text : ((String)cachedObject).concat(text);
	}

	/**
	 * 以最后一个单元格的首个键为准，读取各单元格对应的索引并确定填充方式。
	 */
	@Override
	protected void fillObjects(Object[] values, byte[] flags, int start, int end) {
		final int[] indices = collectIndexes(flags, start, end);
		int length = indices.length;
		final int[] endLevels = new int[length];
		final int finalIndex = start + indices[length - 1];

		FormatCell cell = (FormatCell) values[finalIndex];
		short key = cell.pairs[0];
		cell.currentKey = key;
		short count = cell.pairCount = ((Number)DocumentRegistry.getSheetValue(2,
				AppSettings.getDefaultSheetIndex() + 1 + key, 1)).shortValue();
		endLevels[length - 1] = (int) (cell.lastValue = cell.pairs[1]);

		for (int i = 0; i < length - 1; ++i) {
			FormatCell checkCell = (FormatCell) values[start + indices[i]];
			short[] keys = checkCell.pairs;
			// A source without the key keeps its previous lastValue and leaves 0 in endLevels.
			for (int j = 0; j < checkCell.pairCount; j += 2) {
				if (key == keys[j]) {
					FormatCell tempCell = checkCell;
					tempCell.lastValue = endLevels[i] = keys[j + 1];
					break;
				}
			}
			checkCell.currentKey = key;
			checkCell.pairCount = count;
		}

		// 模式 6 单独处理
		if (FillOperation.mode == 6) {
			layoutRun(values, flags, endLevels, indices, start, finalIndex);
			return;
		}
		// 只有一个单元格时不设置序列
		if (length - 1 == 0)
			return;

		int remainderStep = computeStepInt(endLevels, indices);

		if (remainderStep == Integer.MIN_VALUE) {
			clearRange(values, flags, start, finalIndex);
			return;
		}
		if (remainderStep == 0) {
			markIndexes(values, flags, indices, start);
			return;
		}

		// Gapped sources go through fillFromIndexes; a contiguous run starts from the first level.
		if (length - 1 != finalIndex - start) {
			fillFromIndexes(values, flags, indices, start, lastSum);
			return;
		}
		fillSeriesRange(values, flags, start, finalIndex, endLevels[0], remainderStep);
	}

	@Override
	protected boolean isSameSeries(SeriesBase object) {
		FormatCell cell = (FormatCell) object;
		final short[] keys = cell.pairs;
		short count = 0;

		// Both arrays are scanned in decreasing key order, and matches are compacted to the front.
		// Keys {5,3} against {4,3} leave both holding only key 3.
		for (int i = 0, j = 0; i < pairCount; i += 2) {
			int key = pairs[i];

			while (j < keys.length) {
				if (keys[j] > key) {
					j += 2;
				} else {
					if (keys[j] == key) {
						if (count != i) {
							pairs[count] = (short) key;
							pairs[count + 1] = pairs[i + 1];
						}
						if (count != j) {
							keys[count] = (short) key;
							keys[count + 1] = keys[j + 1];
						}
						count += 2;
						j += 2;
					}
					break;
				}
			}
		}

		// No shared key means a different series; otherwise arrays that lost pairs are cut to the
		// shared count.
		if (count == 0)
			return false;
		if (count != pairCount) {
			short[] oldPairs = pairs;
			pairs = new short[count];
			pairCount = count;
			System.arraycopy(oldPairs, 0, pairs, 0, count);
		}
		if (count != keys.length) {
			cell.pairs = new short[count];
			cell.pairCount = count;
			System.arraycopy(keys, 0, cell.pairs, 0, count);
		}
		return true;
	}

}
