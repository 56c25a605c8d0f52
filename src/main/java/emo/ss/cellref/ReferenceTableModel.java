/*
 * Table model listing cell entries of one workbook in seven columns: file, sheet, name, cell,
 * value, formula and a blank last column. Entries are stored as sheet, row and column triples in
 * indexList, with a parallel formulas vector. addEntry appends, removeRow and clearEntries delete,
 * and getCellValue builds each displayed string on demand from the live workbook, dropping entries
 * whose sheet no longer exists.
 */
package emo.ss.cellref;

import com.javax.swing.table.DefaultTableModel;

import emo.book.model.SheetView;
import emo.book.model.Workbook;
import emo.commonkit.CellTextUtil;
import emo.ss.model.named.NamedRangeManager;
import emo.style.IntArrayList;

import java.util.Vector;

public class ReferenceTableModel extends DefaultTableModel {
	/**
	 * Row r uses positions 3r, 3r+1 and 3r+2, so row 2 reads 6, 7 and 8; getRowCount is size / 3.
	 */
	IntArrayList indexList;//一般3个为一组：sheet，行索引，列索引
	Vector     formulas;

	private Workbook workbook;

	ReferenceTableModel( Workbook workbook ) {
		indexList = new IntArrayList();
		formulas  = new Vector();

		addColumn( "文件"  );	//$NON-NLS$
		addColumn( "工作表" );//$NON-NLS$
		addColumn( "名称"  );//$NON-NLS$
		addColumn( "单元格" );//$NON-NLS$
		addColumn( "值"    );//$NON-NLS$
		addColumn( "公式"  );//$NON-NLS$
		addColumn( ""     );//最后一列

		this.workbook = workbook;
	}

	public String getCellValue( int row, int column ) {
		int intRow, intCol, type, index;
		SheetView sheet;

		// The formula column reads formulas directly and needs no sheet lookup.
		if ( column == 5 ) {
			if ( row >= formulas.size() ) return "";//$NON-NLS$
			return (String)formulas.get( row );
		}

		index = row * 3;
		if ( index >= indexList.size() ) return "";//$NON-NLS$

		sheet = workbook.getSheet( indexList.at(index) );
		// When the row's sheet is gone, the entries from that point on are scanned. Each triple
		// whose sheet is missing is removed together with its formula, and the first entry with an
		// existing sheet is shown in this row.
		if ( sheet == null ) {
			for ( ; index < indexList.size(); index += 3 ) {
				sheet = workbook.getSheet( indexList.at(index) );	//如果文档中没有相关的sheet
				if ( sheet != null ) {
					break;
				} else {
					indexList.take( index );//移除掉不存在的sheet，行和列信息
					indexList.take( index );
					indexList.take( index );
					formulas.remove( index / 3 );
				}
			}

			if ( index >= indexList.size() ) return "";//$NON-NLS$
		}

		intRow = indexList.at( index + 1 );
		intCol = indexList.at( index + 2 );

		switch ( column ) {
			case 0: {
				String name = workbook.getOnlyName();
				// The file column drops the extension, so 'Book1.xls' shows 'Book1'.
				name = name.subSequence( 0, name.lastIndexOf('.') ).toString();
				return name;
			}

			case 1:
				return sheet.getName();

			case 2:
				// The name column asks the workbook's named range manager for a name covering
				// exactly this one cell, or gives null when there is no manager.
				NamedRangeManager manager = NamedRangeManager.getManager( workbook );
				return ( manager == null ) ? null : manager.getRangeName( sheet, intRow, intCol, intRow, intCol );

			case 3:
				return CellTextUtil.formatAbsoluteAddress( intCol, intRow, 1, 1 );

			case 4:
				type = sheet.getCellType(intRow, intCol);
				return CellTextUtil.formatValue(workbook, sheet.getCellValue(intRow, intCol), sheet.getCellStyle(intRow, intCol, 1048576)); // choice: value then the cell's style, as the twin CellTextUtil.getCellText formats a cell
		}

		return "";//$NON-NLS$
	}

	public void clearEntries() {
		indexList.clear();
		formulas.clear();
	}

	public void removeRow(int row) {
		// Positions are removed from the highest down, so row 1 removes 5, 4 and 3 without one
		// removal shifting the next.
		indexList.take(row*3 + 2);
		indexList.take(row*3 + 1);
		indexList.take(row*3);

		formulas.remove( row );
	}

	public void addEntry(int sheetIndex, int row, int col, String formula) {

		indexList.add(sheetIndex);
		indexList.add(row);
		indexList.add(col);
		formulas.add(formula);
	}

	@Override
	public int getRowCount() {
		return (indexList == null) ? 0 : indexList.size() / 3;
	}

	@Override
	public Object getValueAt(int row, int column) {
		return getCellValue( row, column );
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
