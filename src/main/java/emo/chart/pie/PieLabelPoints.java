package emo.chart.pie;

import com.android.shim.awt.Point2;

/* * 饼图标签的点*/
public class PieLabelPoints {

	/**
	 * Points start at the origin, so an unplaced label has non-null coordinates.
	 */
	PieLabelPoints() {
		this.index = 0;
		this.startPoint = new Point2(0, 0);
		this.endPoint = new Point2(0, 0);
		this.center = new Point2(0, 0);
	}

	protected int index; // 序号
	protected Point2 startPoint; // 开始点
	protected Point2 endPoint; // 结束点
	protected Point2 center; // 中心点

	public void clear() {
		this.startPoint = null;
		this.endPoint = null;
		this.center = null;
	}

}
