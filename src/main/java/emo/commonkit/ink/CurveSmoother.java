/*
 * Turns a stream of pen points into stroke geometry in one of two modes chosen by setSmooth. The
 * smooth mode draws a centre line as quadratic curves through midpoints; the outline mode offsets
 * each point to both sides by the stroke width and joins the edges. Calls must run start, then
 * addPoint for each point, then finish. finish releases the working path and sets it to null, so
 * start must run again before the next stroke. Every field except the smooth flag is static, so
 * all instances share one stroke's state.
 */
package emo.commonkit.ink;

class CurveSmoother
{
	private static float midY;
	private static float strokeWidth;
	private static float lastAngle;
	private static float angle;
	private static float averageAngle;
	/**
	 * Side code of the latest left offset relative to the previous segment; -2 means it is not yet
	 * known.
	 */
	private static int side;
	private static int lastSide;
	private static boolean started;
	private static StrokePath path;
	private static float lastX;
	private static float lastY;
	private static float lastLeftX;
	private static float lastLeftY;
	private static float lastRightX;
	private static float lastRightY;
	private static float offsetX;
	private static float offsetY;
	private static float currentX;
	private static float currentY;
	private static float leftX;
	private static float leftY;
	private static float rightX;
	private static float rightY;
	private static float lastLeftMidX;
	private static float lastLeftMidY;
	private static float lastRightMidX;
	private static float lastRightMidY;
	private static float lastMidX;
	private static float lastMidY;
	private static float leftMidX;
	private static float leftMidY;
	private static float rightMidX;
	private static float rightMidY;
	private static float midX;
	private boolean smooth;
	
	static
	{
		lastSide = -2;
	}
	
	CurveSmoother()
	{
		path = new StrokePath();
	}
	
	/**
	 * Extends the working path to (x, y) and copies it into output. Returns at once if either path
	 * is null.
	 */
	private void addSegment(StrokePath output, float x, float y, float width, boolean skipEnd)
	{
		if ((output == null) || (path == null))
			return;
		if (smooth)
		{
			currentX = x;
			currentY = y;
			// The curve uses the previous point as its control and ends halfway to the new one.
			// For example, last (0,0) and new (4,2) give the end point (2,1).
			midX = (lastX + x) / (float) 2.0;
			midY = (lastY + y) / (float) 2.0;
			path.quadTo(lastX, lastY, midX, midY);
			lastX = currentX;
			lastY = currentY;
			lastMidX = midX;
			lastMidY = midY;
			output.addPath(path);
			if (skipEnd)
				return;
			// Unless skipEnd is set, output gets a provisional tail that runs on from the new
			// midpoint to the real point.
			output.quadTo((lastMidX + x) / (float) 2.0, (lastMidY + y) / (float) 2.0, x, y);
		} else
		{
			// Outline mode: offset the current point to both sides of the stroke along the averaged direction
			angle = StrokeRenderer.angleBetween(currentX, currentY, x, y);
			// The point offset here is the previous input point (currentX, currentY), not the new
			// one. Its normal is the mean of the incoming and outgoing angles.
			averageAngle = (lastAngle + angle) / (float) 2.0;
			offsetX = StrokeRenderer.offsetX(currentX, strokeWidth, averageAngle);
			offsetY = StrokeRenderer.offsetY(currentY, strokeWidth, averageAngle);
			side = StrokeRenderer.sideOfLine(lastX, lastY, currentX, currentY, offsetX, offsetY);
			if (lastSide == -2)
				lastSide = StrokeRenderer.sideOfLine(lastX, lastY, currentX, currentY, lastLeftX, lastLeftY);
			// If the side code is the negation of lastSide, the offset falls on the right edge and
			// lastSide keeps its value. This keeps the left edge on one side when the direction
			// turns.
			if (lastSide + side == 0)
			{
				rightX = offsetX;
				rightY = offsetY;
				averageAngle = (float) (averageAngle + Math.PI);
				leftX = StrokeRenderer.offsetX(currentX, strokeWidth, averageAngle);
				leftY = StrokeRenderer.offsetY(currentY, strokeWidth, averageAngle);
				lastSide = -side;
			} else
			{
				leftX = offsetX;
				leftY = offsetY;
				averageAngle = (float) (averageAngle + Math.PI);
				rightX = StrokeRenderer.offsetX(currentX, strokeWidth, averageAngle);
				rightY = StrokeRenderer.offsetY(currentY, strokeWidth, averageAngle);
				lastSide = side;
			}
			leftMidX = (lastLeftX + leftX) / (float) 2.0;
			leftMidY = (lastLeftY + leftY) / (float) 2.0;
			rightMidX = (lastRightX + rightX) / (float) 2.0;
			rightMidY = (lastRightY + rightY) / (float) 2.0;
			// Builds one closed band between the previous and new edge midpoints.
			path.moveTo(lastLeftMidX, lastLeftMidY);
			path.quadTo(lastLeftX, lastLeftY, leftMidX, leftMidY);
			path.lineTo(rightMidX, rightMidY);
			path.quadTo(lastRightX, lastRightY, lastRightMidX, lastRightMidY);
			lastX = currentX;
			lastY = currentY;
			lastLeftX = leftX;
			lastLeftY = leftY;
			lastRightX = rightX;
			lastRightY = rightY;
			lastLeftMidX = leftMidX;
			lastLeftMidY = leftMidY;
			lastRightMidX = rightMidX;
			lastRightMidY = rightMidY;
			lastAngle = StrokeRenderer.angleBetween(x, y, lastX, lastY);
			currentX = x;
			currentY = y;
			// The width from this call is used only when the next segment is offset.
			strokeWidth = width;
			output.addPath(path);
		}
	}
	
	protected void start(float x, float y)
	{
		if (path == null)
			path = new StrokePath();
		else
			path.reset();
		started = false;
		if (smooth)
		{
			lastMidX = x;
			lastX = x;
			lastMidY = y;
			lastY = y;
			path.moveTo(x, y);
		} else
		{
			// Every edge coordinate starts at the first point, so the first outline band begins
			// with zero width.
			lastRightMidX = x;
			lastLeftMidX = x;
			lastRightX = x;
			lastLeftX = x;
			lastX = x;
			lastRightMidY = y;
			lastLeftMidY = y;
			lastRightY = y;
			lastLeftY = y;
			lastY = y;
			lastSide = -2;
		}
	}
	
	protected void finish(StrokePath output, float x, float y)
	{
		if ((output == null) || (path == null))
			return;
		addSegment(output, x, y, strokeWidth, false);
		if (smooth)
		{
			// Smooth mode ends with a curve to the final point. Outline mode draws an end cap from
			// the left edge through (x, y) to the right edge.
			output.quadTo(lastX, lastY, x, y);
		} else
		{
			output.moveTo(lastLeftMidX, lastLeftMidY);
			output.quadTo(lastLeftX, lastLeftY, x, y);
			output.quadTo(lastRightX, lastRightY, lastRightMidX, lastRightMidY);
		}
		path.release();
		path = null;
	}
	
	protected void setSmooth(boolean smooth)
	{
		this.smooth = smooth;
	}
	
	/**
	 * Returns false only for the first point in outline mode, which stores width and angle but
	 * draws nothing.
	 */
	protected boolean addPoint(StrokePath output, float x, float y, float width, boolean skipEnd)
	{
		if (!started)
		{
			currentX = x;
			currentY = y;
			started = true;
			if (smooth)
			{
				midX = (x + lastX) / (float) 2.0;
				midY = (y + lastY) / (float) 2.0;
				path.quadTo(lastX, lastY, midX, midY);
				lastX = currentX;
				lastY = currentY;
				lastMidX = midX;
				lastMidY = midY;
				output.addPath(path);
				return true;
			}
			strokeWidth = width;
			lastAngle = StrokeRenderer.angleBetween(x, y, lastX, lastY);
			return false;
		}
		addSegment(output, x, y, width, skipEnd);
		return true;
	}
}
