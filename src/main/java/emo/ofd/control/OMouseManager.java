package emo.ofd.control;

import emo.ofd.funcs.inkmark.PathMarkHandler;

/**
 * 鼠标事件 以及对光标的管理
 *
 */
public class OMouseManager {
	/**
	 * OWord
	 */
	private OWord oWord;
	
	
	/**
	 * 绘制墨迹标志
	 */
	private PathMarkHandler pathHandler;
	/**
	 * 是否获得焦点。
	 */
	private boolean isFocus;
	/**
	 * 拖动时的旧的x,y坐标。
	 */
	private int oldDraggedX,oldDraggedY;
	
	/**
	 * 构造函数
	 * @param oWord OWord
	 */
	public OMouseManager(OWord oWord) {
		this.oWord = oWord;
		// The handler must already exist on oWord when this runs; OWord creates it before building
		// this manager.
		pathHandler = oWord.getPathMarkHandler();
	}

	/**
	 * 设置光标类型。
	 */
	public void setCursorType(byte type){
		
	}
		
	/**
	 * References are only dropped here; isFocus stays as it was.
	 */
	public void dispose(){
		pathHandler=null;
		oWord = null;
	}
	
	/**
	 * 获取OWord
	 * @return OWord
	 */
	public OWord getOWord(){
		return oWord;
	}
	/**
	 * 
	 * @return isFocus.
	 */
	public boolean isFocus(){
		return isFocus;
	}

}
