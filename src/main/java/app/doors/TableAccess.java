/*
 * Hands out option records by asking either the active binder or the secondary document to create
 * sheet 15; when there is no such document, null is returned.
 */
package app.doors;

public class TableAccess{
	public static final TableAccess INSTANCE = new TableAccess();
	private DoorsRecord getCurrentTable(int oid) {
		DoorsDocument document = DocumentRegistry.getActiveBinder();
		return document != null ? document.createSheet(15) : null;
	}
	
	/**
	 * 返回默认的表格选项信息.
	 */
	public static DoorsRecord getDefaultTable(){
		return INSTANCE.getCurrentTable(1000);		
	}
	
	/**
	 * 返回默认的第2个表格选项信息.
	 */
	public DoorsRecord getSecondaryTable(){
		DoorsDocument sDocument = DocumentRegistry.secondaryDocument();
		return sDocument != null ? sDocument.createSheet(15) : null;
	}
}
