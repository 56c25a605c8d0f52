/*
 * Wraps a DefaultTableModel built from row vectors and column names, and refuses editing for every
 * cell.
 */
package emo.ss.model.data;

import com.javax.swing.table.DefaultTableModel;

import java.util.Vector;

public class ReadOnlyTableModel extends DefaultTableModel{

	public ReadOnlyTableModel(Vector<Vector<String>> v,Vector<String> field) {
		super(v,field);
	}
	
	/**
	 * 默认表格模型不可编辑
	 */
	@Override
	public boolean isCellEditable(int row, int column){
		return false;
	}

}
