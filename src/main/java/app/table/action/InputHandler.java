/*
 * Declares an input mode. install and uninstall run at its start and end, and dispose releases its
 * resources. It also supplies input attributes and mouse movement info, takes mouse type info and
 * builds shape views.
 */
package app.table.action;

import emo.editor.control.EditorController;
import emo.editor.control.ViewController;
import emo.simpletext.control.MVInfo;
import emo.simpletext.control.STWord;
import emo.doc.model.AttributeSet2;

public interface InputHandler {
	/**
	 * 获得输入模式类型
	 */
	public int getType();

	/**
	 * 模式开始时处理
	 */
	public void install();

	/**
	 * 模式结束时处理
	 */
	public void uninstall();

	/**
	 * 释放存在资源
	 */
	public void dispose();


	/**
	 * 返回鼠标移动
	 */
	public  MVInfo getMVInfo();


	public  AttributeSet2 getInputAttributes();

	public void  setMouseTypeInfo(com.android.a.a.ac MouseTypeInfo);

	/**
	 * Builds a ViewController for the given STWord with the given EditorController.
	 */
	public ViewController creatShapeView(STWord EWord, EditorController   mediator);

}
