package emo.graphics.common;

/**
 * 图形计算的工具方法。
 */
public class GUtilities {

	private GUtilities() {
	}

	/**
	 * 从点 (x1, y1) 指向点 (x2, y2) 的方向角，弧度，在 0 到 2π 之间，从 baseDegree 度的方向量起
	 * （0 为 x 轴正向）。
	 */
	public static double computAngleRad(double x1, double y1, double x2, double y2, int baseDegree) {
		double angle = Math.atan2(y2 - y1, x2 - x1) - Math.toRadians(baseDegree);
		double full = 2 * Math.PI;
		angle %= full;
		if (angle < 0) {
			angle += full;
		}
		return angle;
	}

	/**
	 * 以 A(x1, y1) 为顶点、B(x2, y2) 与 C(x3, y3) 为两边上的点的夹角∠BAC，弧度，在 0 到 π 之间；
	 * 结果加上 baseDegree 度。B 或 C 与 A 重合时夹角为 0。
	 */
	public static double computAngleRad(double x1, double y1, double x2, double y2, double x3, double y3,
			int baseDegree) {
		double bx = x2 - x1;
		double by = y2 - y1;
		double cx = x3 - x1;
		double cy = y3 - y1;
		double lb = Math.sqrt(bx * bx + by * by);
		double lc = Math.sqrt(cx * cx + cy * cy);
		double angle = 0;
		if (lb != 0 && lc != 0) {
			double cos = (bx * cx + by * cy) / (lb * lc);
			angle = Math.acos(Math.max(-1, Math.min(1, cos)));
		}
		return angle + Math.toRadians(baseDegree);
	}
}
