/*
 * Builds the table controller, model, view, handler and touch handler by naming their
 * implementation classes as strings and creating them through ReflectionHelper, so this class
 * depends only on the interface types it casts each result to. Constructor arguments are passed as
 * an Object array in the order the target class expects.
 */
package emo.interfacekit.table;

import app.table.state.TableEditorHost;
import app.table.model.TableModel;
import app.table.view.node.TableView;
import emo.doc.model.Document2;
import emo.doc.model.ObjectHandler;
import emo.doc.model.Paragraph;
import emo.commonkit.ReflectionHelper;
import emo.simpletext.control.STWord;

/**
 * 
 * <p>
 * 表格工厂。
 * 
 */
public class TableFactory {

	/**
	 * 获取表格控制器对象。
	 *
	 * @param word
	 *            需要服务的文档。
	 */
	public static TableEditorHost createTableManager(STWord word) {
		// The document control is the only constructor argument; a created class that is not a
		// TableEditorHost fails at this cast.
		return (TableEditorHost)ReflectionHelper.createInstanceWithArgs("emo.table.control.TableManager", new Object[] { word });
	}

	/**
	 * 
	 * 获取一个表格模型对象。
	 */
	public static TableModel createTableModel() {
		return (TableModel)ReflectionHelper.createInstance("emo.table.model.FTModel");
	}

	/**
	 * 获取一个表格视觉结构对象。
	 *
	 * @param paragraph
	 * 	          表格所在的段落。
	 * @param table
	 *            表格模型。
	 */
	public static TableView createTableView(Paragraph paragraph, TableModel table) {
		return (TableView)ReflectionHelper.createInstanceWithArgs("emo.table.view.FTView", new Object[] { paragraph, table });
	}

	/**
	 * 使用指定标志获取一个表格视觉结构对象。
	 */
	public static TableView createTableViewWithFlag(Paragraph paragraph, TableModel table, boolean updateModel) {
		// Same view class as createTableView, with the flag boxed as a third argument so that a
		// three-argument constructor is the one looked up.
		return (TableView)ReflectionHelper.createInstanceWithArgs("emo.table.view.FTView", new Object[] { paragraph, table, updateModel });
	}

	/**
	 * 获取表格处理对象。
	 */
	public static ObjectHandler createTableHandler(Document2 doc) {
		return (ObjectHandler)ReflectionHelper.createInstanceWithArgs("emo.table.model.FTHandler", new Object[] { doc });
	}

	/**
	 * 获取表格鼠标操作工具对象。
	 *
	 * @param word
	 *            所创建的鼠标操作的数据源。
	 */
	public static Object createTableMouse(STWord word) {
		// the table mouse is the touch handler WPTouchController keeps under "freeTableMouse" (no FTMouse class exists)
		return ReflectionHelper.createInstanceWithArgs("emo.table.control.touch.TableTouchHandler", new Object[] { word });
	}
	
}
