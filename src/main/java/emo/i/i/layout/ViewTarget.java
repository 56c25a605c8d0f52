package emo.i.i.layout;

import java.util.EventListener;

import emo.simpletext.layout.RangeEvent;

/**
 * 布局联系器。
 */
public interface ViewTarget extends EventListener {

    /**
     * 开始布局，用于重置布局环境。
     * @param p0
     * @param p1
     */
	public void beginLayout(long p0, long p1);

    /**
     * 任务结束，清空布局参数。
     */
	public void endLayout();

    /**
     * 联系器开始传递信息。
     * @param re 信息模型。
     */
	public void layoutChanged(RangeEvent re);
}
