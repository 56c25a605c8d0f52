/*
 * Holds one grid point's fixed bounds, derived center and number, and drives the state and style
 * of its PointView; GestureDrawline uses contains to hit-test touches and the number to build the
 * gesture code.
 */
package com.peldelia.emp.client.core.gesturepwd;

import android.content.Context;

/**
 * 九宫格中的一个点：所占区域、中心、编号与显示它的 PointView
 */
public class GesturePoint {

	private final int leftX;
	private final int rightX;
	private final int topY;
	private final int bottomY;
	private final int centerX;
	private final int centerY;
	private final PointView pointView;
	private final int num;

	public GesturePoint(Context context, int leftX, int rightX, int topY, int bottomY, PointView pointView, int num) {
		this.leftX = leftX;
		this.rightX = rightX;
		this.topY = topY;
		this.bottomY = bottomY;
		// Integer division: bounds 0 and 101 give a center of 50.
		this.centerX = (leftX + rightX) / 2;
		this.centerY = (topY + bottomY) / 2;
		this.pointView = pointView;
		this.num = num;
	}

	public boolean contains(float x, float y) {
		// Left and top edges count as inside, right and bottom as outside, so two points sharing
		// an edge never both claim a touch.
		return x >= leftX && x < rightX && y >= topY && y < bottomY;
	}

	/** Shows the point in the paints of the state (PointView.NORMAL_POINT, PRESSED_POINT or ERROR_POINT). */
	public void setPointState(int state) {
		pointView.setState(state);
		if (state == PointView.PRESSED_POINT) {
			pointView.setStyle(Constants.POINT_STATE_SELECTED);
		} else if (state == PointView.ERROR_POINT) {
			pointView.setStyle(Constants.POINT_STATE_WRONG);
		} else {
			// Any state other than pressed or error gets the normal style.
			pointView.setStyle(Constants.POINT_STATE_NORMAL);
		}
	}

	public int getLeftX() {
		return leftX;
	}

	public int getRightX() {
		return rightX;
	}

	public int getTopY() {
		return topY;
	}

	public int getBottomY() {
		return bottomY;
	}

	public int getCenterX() {
		return centerX;
	}

	public int getCenterY() {
		return centerY;
	}

	public PointView getPointView() {
		return pointView;
	}

	public int getNum() {
		return num;
	}
}
