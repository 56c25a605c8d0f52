/*
 * Formats zero-based row and column bounds as reference text. toAddress writes absolute A1 form,
 * toRange writes A1 form with per-part dollar flags from a CellSpan, and toRcRef writes R1C1 form;
 * toRangeRef writes R1C1 relative to a base cell. Every method clears and refills the same
 * CellTextUtil.sharedBuffer and returns its String, so calls must not overlap, for example from
 * two threads. Each method tests for a single cell first, then whole-row and whole-column spans,
 * then falls back to a two-corner range. The A1 methods test the row span before the column span,
 * and the R1C1 methods do the reverse.
 */
package emo.ss.layout;

import emo.commonkit.CellTextUtil;
import emo.style.CellSpan;

public final class CellRefFormatter {

	public static String toAddress(int startRow, int startColumn, int endRow, int endColumn) {
		StringBuffer buffer = CellTextUtil.sharedBuffer;
		buffer.setLength(0);

		// Rows are printed one-based, so startRow 0 appears as 1.
		if (startRow == endRow && startColumn == endColumn) {
			// 单元格.

			buffer.append('$');

			// 列.
			CellTextUtil.appendColumnLetters(buffer, startColumn);
			buffer.append('$');
			// 行.
			buffer.append(startRow + 1);

		} else if (startColumn == 0 && endColumn == 16383) {
			// 行范围.

			// 开始行.
			buffer.append('$');
			// A span of columns 0 to 16383 is written as a row-only reference; for example, rows 2
			// to 4 give $3:$5.
			buffer.append(startRow + 1);
			buffer.append(':');

			// 结束行.
			buffer.append('$');
			buffer.append(endRow + 1);

		} else if (startRow == 0 && endRow == 1048575) {
			// 列范围.

			// 开始列.
			buffer.append('$');
			// A span of rows 0 to 1048575 is written as a column-only reference.
			CellTextUtil.appendColumnLetters(buffer, startColumn);
			buffer.append(':');

			// 结束列.
			buffer.append('$');
			CellTextUtil.appendColumnLetters(buffer, endColumn);

		} else if ((endColumn == -1) && (endRow == -1)) {	// 结束行列为-1时按单个单元格引用输出
			// This branch is reached only when both ends are -1 and the start is not also -1,
			// since that case takes the first branch. Only the start cell is written.
			buffer.append('$');
			// 列.
			CellTextUtil.appendColumnLetters(buffer, startColumn);
			// 行.
			buffer.append('$');
			buffer.append(startRow + 1);
			return buffer.toString();
		} else {
			// 单元格范围.

			// 第一个单元格引用.
			// 列.
			buffer.append('$');
			CellTextUtil.appendColumnLetters(buffer, startColumn);
			// 行.
			buffer.append('$');
			buffer.append(startRow + 1);

			buffer.append(':');

			// 第二个单元格引用.

			// 列.
			buffer.append('$');
			CellTextUtil.appendColumnLetters(buffer, endColumn);
            // 行.
            buffer.append('$');
			buffer.append(endRow + 1);
		}

		return buffer.toString();
	}

	public static String toRangeRef(int startRow, int startColumn, int endRow, int endColumn, int relColumn, int relRow) {
		// 'R' prefixes the row part and 'C' the column part of each R1C1 reference.
		String rc_ref_mode = String.valueOf('R');
		StringBuffer buffer = CellTextUtil.sharedBuffer;
		buffer.setLength(0);
		
		if (startRow == endRow && startColumn == endColumn) {
			// 单元格.
			
			// 行.
			buffer.append(rc_ref_mode);
			// appendOffset writes the row's distance from relRow in brackets, or nothing when the
			// two are equal.
			appendOffset(buffer, startRow, relRow);
			
			// 列.
			buffer.append('C');
			appendOffset(buffer, startColumn, relColumn);
			
		} else if (startRow == 0 && endRow == 1048575) {
			// 列范围
			
			buffer.append('C');
			// Column spans are tested before row spans here, the reverse of toAddress, so a span
			// covering every row and column becomes a column reference. A single column collapses
			// to one C part.
			appendOffset(buffer, startColumn, relColumn);
			if (startColumn != endColumn) {
				buffer.append(':');
				buffer.append('C');
				appendOffset(buffer, endColumn, relColumn);
			}

		} else if (startColumn == 0 && endColumn == 16383) {
			// 行范围.
			
			// 开始行.
			buffer.append(rc_ref_mode);
        	appendOffset(buffer, startRow, relRow);
			// A single row is printed once, without a colon.
			if(startRow!=endRow){
				buffer.append(':');
				
				//结束行.
				buffer.append(rc_ref_mode);
				appendOffset(buffer, endRow,relRow);
			}
			
		} else {
			// 单元格范围.
			
			// 第一个单元格引用.
			
			// 行.
			buffer.append(rc_ref_mode);
			appendOffset(buffer, startRow, relRow);
			
			// 列.
			buffer.append('C');
			appendOffset(buffer, startColumn, relColumn);
			
			buffer.append(':');
			
			// 第二个单元格引用.
			
			// 行.
			buffer.append(rc_ref_mode);
			appendOffset(buffer, endRow, relRow);
			
			// 列.
			buffer.append('C');
			appendOffset(buffer, endColumn, relColumn);
			
		}
		return buffer.toString();
	}
	
	public static String toRange(CellSpan cellRange) {
		StringBuffer buffer = CellTextUtil.sharedBuffer;
		buffer.setLength(0);

		// The CellSpan fields map as follows: endRow to the start row, endCol to the end row,
		// sheetIndex to the start column and spanType to the end column.
		int startRow = cellRange.endRow;
		int endRow = cellRange.endCol;
		int startColumn = cellRange.sheetIndex;
		int endColumn = cellRange.spanType;

		if (startRow == endRow && startColumn == endColumn) {
			// 单元格.

			// 列.
			if(cellRange.flag3){
				buffer.append('$');
			}
			CellTextUtil.appendColumnLetters(buffer, startColumn);

			// 行.
			if(cellRange.flag1){
				buffer.append('$');
			}
			buffer.append(startRow + 1);

		} else if (startColumn == 0 && endColumn == 16383) {
			// 行范围.

			// 开始行.
			if(cellRange.flag1){
				buffer.append('$');
			}
			buffer.append(startRow + 1);
			buffer.append(':');

			// 结束行.
			if(cellRange.flag2){
				buffer.append('$');
			}
			buffer.append(endRow + 1);

		} else if (startRow == 0 && endRow == 1048575) {
			// 列范围.

			// 开始列.
			if(cellRange.flag3){
				buffer.append('$');
			}
			CellTextUtil.appendColumnLetters(buffer, startColumn);
			buffer.append(':');

			// 结束列.
			if(cellRange.flag4){
				buffer.append('$');
			}
			CellTextUtil.appendColumnLetters(buffer, endColumn);

		} else {
			// 单元格范围.

			// 第一个单元格引用.
			// 列.
			if(cellRange.flag3){
				buffer.append('$');
			}
			CellTextUtil.appendColumnLetters(buffer, startColumn);

			// 行.
			if(cellRange.flag1){
				buffer.append('$');
			}
			buffer.append(startRow + 1);

			buffer.append(':');

			// 第二个单元格引用.

			// 列.
			if(cellRange.flag4){
				buffer.append('$');
			}
			CellTextUtil.appendColumnLetters(buffer, endColumn);

			// 行.
			if(cellRange.flag2){
				buffer.append('$');
			}
			buffer.append(endRow + 1);
		}

		return buffer.toString();
	}
	
	public static String toRcRef(int startRow, int startColumn, int endRow, int endColumn){
		String rc_ref_mode = String.valueOf('R');
		StringBuffer buffer = CellTextUtil.sharedBuffer;
		buffer.setLength(0);
		
		// Every number here is absolute and one-based. For example, a cell at row 0, column 0
		// gives R1C1, and rows 0 to 1 with columns 0 to 2 give R1C1:R2C3.
		if (startRow == endRow && startColumn == endColumn) {
			// 单元格.
			
			// 行.
			buffer.append(rc_ref_mode);
			buffer.append(endRow + 1);
			
			// 列.
			buffer.append('C');
			buffer.append(endColumn + 1);
			
		} 
		else if (startRow == 0 && endRow == 1048575) {
			// 列范围 
			
			buffer.append('C');
			// For example, column 2 alone gives C3.
			if(startColumn==endColumn){
				buffer.append(startColumn+1);
			}else{
				buffer.append(startColumn+1);
				buffer.append(':');
				buffer.append('C');
				buffer.append(endColumn+1);
			}
			
		}
		else if (startColumn == 0 && endColumn == 16383) {
			// 行范围.
			
			// 开始行.
			buffer.append(rc_ref_mode);
			// For example, rows 4 to 6 give R5:R7, and row 4 alone gives R5.
			if(startRow != endRow){
				buffer.append(startRow + 1);
				buffer.append(':');
				buffer.append(rc_ref_mode);
				buffer.append(endRow + 1);
			}else{
				buffer.append(startRow + 1);
			}
			
		}
		else {
			// 单元格范围.
			
			// 第一个单元格引用.
			buffer.append(rc_ref_mode).append(startRow + 1)
			.append('C').append(startColumn + 1).append(':')
			.append(rc_ref_mode).append(endRow + 1).append('C')
			.append(endColumn + 1);
			
		}
		
		return buffer.toString();
	}
	
	// 相对偏移不为0时追加"[偏移]"
	private static String appendOffset(StringBuffer buffer,int index,int offset){
		// The value written is index minus offset. For example, index 5 with base 3 writes [2],
		// and index 3 with base 5 writes [-2]. Equal values write nothing, leaving a bare R or C
		// for the base's own row or column.
		offset = (offset-index)!=0?(index - offset):0;
		if(offset!=0){
			buffer.append('[');
			buffer.append(offset);
			buffer.append(']');
		}else{
			return "";
		}
		// Callers in this class ignore the returned string; only the text appended to the buffer
		// matters.
		return buffer.toString();
	}
}
