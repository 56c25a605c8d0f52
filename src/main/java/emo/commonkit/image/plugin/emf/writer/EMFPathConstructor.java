package emo.commonkit.image.plugin.emf.writer;

/**
 * Writes the segments of a shape as EMF path records (move to, line to, Bézier to, close figure)
 * between the begin-path and end-path records that EMFGraphics2D writes. Coordinates are written
 * in EMF units, two to a pixel; quadratic curves are written as the equal cubic ones.
 */
public class EMFPathConstructor {
	private final EMFGraphics2D graphics;

	public EMFPathConstructor(EMFGraphics2D graphics) {
		this.graphics = graphics;
	}

	public void writePath(com.android.a.a.ag shape) {
		EMFTag tag = graphics.getTag();
		EMFTagInfo info = graphics.getTagInfo();
		com.android.a.a.d.m it = shape.getPathIterator(null);
		float[] c = new float[6];
		float lastX = 0;
		float lastY = 0;
		while (!it.isDone()) {
			int type = it.currentSegment(c);
			switch (type) {
			case com.android.a.a.d.m.SEG_MOVETO:
				info.setIntValues(new int[] { units(c[0]), units(c[1]) });
				tag.write(27);
				lastX = c[0];
				lastY = c[1];
				break;
			case com.android.a.a.d.m.SEG_LINETO:
				info.setIntValues(new int[] { units(c[0]), units(c[1]) });
				tag.write(54);
				lastX = c[0];
				lastY = c[1];
				break;
			case com.android.a.a.d.m.SEG_QUADTO: {
				float c1x = lastX + 2f / 3f * (c[0] - lastX);
				float c1y = lastY + 2f / 3f * (c[1] - lastY);
				float c2x = c[2] + 2f / 3f * (c[0] - c[2]);
				float c2y = c[3] + 2f / 3f * (c[1] - c[3]);
				info.setIntValues(new int[] { units(c1x), units(c1y), units(c2x), units(c2y), units(c[2]), units(c[3]) });
				tag.write(5);
				lastX = c[2];
				lastY = c[3];
				break;
			}
			case com.android.a.a.d.m.SEG_CUBICTO:
				info.setIntValues(new int[] { units(c[0]), units(c[1]), units(c[2]), units(c[3]), units(c[4]), units(c[5]) });
				tag.write(5);
				lastX = c[4];
				lastY = c[5];
				break;
			case com.android.a.a.d.m.SEG_CLOSE:
				tag.write(61);
				break;
			default:
				break;
			}
			it.next();
		}
	}

	/** A polygon (closed) or polyline (open) through the given points. */
	public com.android.a.a.ag createShape(int[] xPoints, int[] yPoints, int nPoints, boolean close) {
		com.android.a.a.d.i path = new com.android.a.a.d.i();
		for (int i = 0; i < nPoints; i++) {
			if (i == 0) {
				path.moveTo(xPoints[i], yPoints[i]);
			} else {
				path.lineTo(xPoints[i], yPoints[i]);
			}
		}
		if (close && nPoints > 0) {
			path.closePath();
		}
		return path;
	}

	private static int units(float pixels) {
		return Math.round(pixels * 2);
	}
}
