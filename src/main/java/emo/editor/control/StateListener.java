package emo.editor.control;

import java.util.EventListener;

/**
 * 改变状态的监听
 */
public interface StateListener extends EventListener
{
	/**
	 * 触发状态改变事件的处理动作
	 */
	public void stateChanged(Object obj);
}
