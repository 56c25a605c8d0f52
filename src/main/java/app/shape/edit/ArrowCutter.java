/*
 * Trims the two ends of an open path so that shapes drawn at its start and end (built by
 * ShapeFactory) do not overlap the stroke, and records the end positions and angles those shapes
 * are placed with. One lazily created shared instance keeps the start and end point and angle in
 * fields. recordEndpoints or recordEndpointsPair fills them, and getArrowShape and buildOutline
 * read them, so a record call must come first for each path. cutPath does not use those fields: it
 * walks the path's segments, intersects them with a circle around each end whose radius is the
 * arrow length, and joins the trimmed first piece, the untouched middle segments and the trimmed
 * last piece into a new path.
 */
package app.shape.edit;

import com.android.a.a.ag;
import com.android.a.a.d.e;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.d.n;
import com.android.a.a.d.o;
import emo.gradient.ShapeFactory;
import emo.elbow.ShapeObject;
import emo.shape.Geometry;
import emo.shape.Geometry.Circle;
import emo.shape.Geometry.Line;

import java.util.Vector;

// line cut
public class ArrowCutter {
	/**
	 * Shared instance returned by getInstance; every caller reads and overwrites the same endpoint
	 * fields.
	 */
	static ArrowCutter instance;
	/**
	 * Start point and start angle in degrees, written by setPoint and setAngle during a record
	 * call.
	 */
	private float startX, startY, startAngle;
	/**
	 * End point and end angle in degrees; kept from the previous record call when the new path
	 * gives no end segment.
	 */
	private float endX, endY, endAngle;
	double[] tmpValues = new double[1];

	/**
	 * Creates the instance on first use and returns the same object afterwards; there is no
	 * locking.
	 */
	public static ArrowCutter getInstance() {
		if (instance == null) {
			instance = new ArrowCutter();
		}
		return instance;
	}

	// 曲线端点的角度
	private void setAngle(double ex, double ey, boolean start) {
		// The result of angleBetween is treated as radians and turned into degrees, for example
		// PI/2 gives 90; the stored start or end point is the second point passed.
		float angle = (float) (Geometry.angleBetween(ex, ey, start ? startX
				: endX, start ? startY : endY) / Math.PI * 180);
		if (start)
			startAngle = angle;
		else
			endAngle = angle;

	}

	/**
	 * Only writes the coordinates; the angle is set separately by setAngle.
	 */
	private void setPoint(float x, float y, boolean start) {
		if (start) {
			startX = x;
			startY = y;
		} else {
			endX = x;
			endY = y;
		}
	}

	/**
	 * Falls back when ShapeFactory gives a length of 0: half the line width, so linew 4 gives 2,
	 * or 1 when the line width is also 0, so the cut radius is never 0.
	 */
	public double getArrowLength(int id, int width, float linew) {
		double l = ShapeFactory.computeLength(id, width, linew);
		if (l == 0) {
			if (linew == 0) {
				l = 1;
			} else {
				l = linew / 2.0;
			}

		}
		return l;
	}
 
	/**
	 * Uses the stored point and angle of the chosen end, so a record call must come before this;
	 * the angle is cut to an int, so 45.9 becomes 45.
	 */
	public ag getArrowShape(int id, int width, float linew, boolean start) {
		return ShapeFactory.createShape(id, width, linew, start ? startX
				: endX, start ? startY : endY, (int) (start ? startAngle
				: endAngle));
	}

	// 初始化箭头的外边缘
	public i buildOutline(ShapeObject elbowShape, float linewidth,
			i path) {
		// Reuses a caller's path after calling d() on it, otherwise allocates one; the same object
		// is returned.
		if (path == null) {
			path = new i();
		} else {
			path.d();
		}
		// Each shape is added only when getArrowShape returns non-null, so an end without a shape
		// leaves the path unchanged.
		ag arrowStart = getArrowShape(elbowShape.getStartIndex(),
				elbowShape.getLastIndex(), linewidth, false);
		if (arrowStart != null)
			path.a(arrowStart, false);
		ag arrowEnd = getArrowShape(elbowShape.getFillIndex(),
				elbowShape.getEndIndex(), linewidth, true);
		if (arrowEnd != null)
			path.a(arrowEnd, false);
		return path;
	}

	// 记录曲线的起点、终点以及两端的角度
	public void recordEndpoints(ag s) {
		// The start point is the first segment's first pair; the start angle comes from the second
		// segment's first pair; the end angle comes from the point just before the final endpoint.
		m pi = s.getPathIterator(null);
		float[] scratches = new float[6];
		int neg = 0;

		// An empty path leaves all six fields as they were from the previous call.
		if (!pi.isDone()) {
			neg = pi.currentSegment(scratches);
			setPoint(scratches[0], scratches[1], true);

			// 迭代到末尾，然后设置终点角度
			pi.next();
			// startPoint is updated in the loop but not read afterwards; curPoint ends as the
			// endpoint of the next-to-last segment.
			n curPoint = new n.b(scratches[0], scratches[1]);
			n startPoint = new n.b(scratches[0], scratches[1]);
			// With a single segment, scratches still hold the start point, so the start angle is
			// taken between the start and itself.
			if (! pi.isDone()) {
				neg = pi.currentSegment(scratches);
				pi.next();
			}
			setAngle(scratches[0], scratches[1], true);

			// Each pass stores the endpoint of the segment read on the previous pass and then
			// reads the next one, so curPoint trails the last read segment by one.
			while (!pi.isDone()) {
				startPoint.a(curPoint);
				switch (neg) {
				case 1: { // lineTo
					curPoint.a(scratches[0], scratches[1]);
					break;
				}
				case 2: { // quadTo
					curPoint.a(scratches[2], scratches[3]);
					break;
				}
				case 3: { // curveTo
					curPoint.a(scratches[4], scratches[5]);
					break;
				}
				}

				neg = pi.currentSegment(scratches);
				pi.next();
			}
			// End angle direction: for a line, from the previous endpoint; for a quad, from its
			// control point; for a cubic, from its second control point. A final moveTo sets
			// neither point nor angle.
			switch (neg) {
			case 1: // lineTo
				setPoint(scratches[0], scratches[1], false);
				setAngle(curPoint.a(), curPoint.b(), false);
				break;
			case 2: // quadTo
				setPoint(scratches[2], scratches[3], false);
				setAngle(scratches[0], scratches[1], false);
				break;

			case 3: // curveTo
				setPoint(scratches[4], scratches[5], false);
				setAngle(scratches[2], scratches[3], false);
				break;
			}

		}
	}

	// 用第一条路径记录起点和终点，用第二条路径记录两端的角度
	public void recordEndpointsPair(ag s1, ag s2) {
		// Without a second path both points and both angles come from the single path.
		if (s2 == null) {
			recordEndpoints(s1);
			return;
		}
		m pi = s1.getPathIterator(null);
		m pi2 = s2.getPathIterator(null);
		float[] scratches = new float[6];
		int neg = 0;

		// Only the first pair and the last segment's endpoint of s1 are used; points in between
		// are skipped.
		if (!pi.isDone()) {
			neg = pi.currentSegment(scratches);
			setPoint(scratches[0], scratches[1], true);

			while (true) {
				pi.next();
				if (pi.isDone())
					break;
				neg = pi.currentSegment(scratches);
			}
			// When s1 has only its first segment, neg stays 0 and the end point is not updated.
			switch (neg) {
			case 0: // moveTo
				break;
			case 1: { // lineTo
				setPoint(scratches[0], scratches[1], false);
				break;
			}
			case 2: { // quadTo
				setPoint(scratches[2], scratches[3], false);
				break;
			}
			case 3: { // curveTo
				setPoint(scratches[4], scratches[5], false);
				break;
			}
			}
		}

		// The angles are measured from s2's first pair and s2's final endpoint to the start and
		// end point just stored from s1.
		if (!pi2.isDone()) {
			neg = pi2.currentSegment(scratches);
			setAngle(scratches[0], scratches[1], true);
			while (true) {
				pi2.next();
				if (pi2.isDone())
					break;
				neg = pi2.currentSegment(scratches);
			}
			switch (neg) {
			case 0: // moveTo
				break;
			case 1: { // lineTo
				setAngle(scratches[0], scratches[1], false);
				break;
			}
			case 2: { // quadTo
				setAngle(scratches[2], scratches[3], false);
				break;
			}
			case 3: { // curveTo
				setAngle(scratches[4], scratches[5], false);
				break;
			}
			}
		}

	}

	// 按首尾箭头的长度裁掉曲线两端被箭头覆盖的部分
	public i cutPath(ShapeObject shapeobj, float linewidth, i path) {
		// A null path gives null instead of a new path.
		if (path == null)
			return null;
		i linePath = new i();
		double backOffset, frontOffset;

		// 获取首尾箭头的长度
		frontOffset = getArrowLength(shapeobj.getFillIndex(),
				shapeobj.getEndIndex(), linewidth);
		// Each end's cut radius comes from its own index pair; an index of 0 or below marks that
		// end as needing no cut.
		backOffset = getArrowLength(shapeobj.getStartIndex(),
				shapeobj.getLastIndex(), linewidth);
		boolean frontNull = shapeobj.getFillIndex() <= 0;
		boolean backNull = shapeobj.getStartIndex() <= 0;

		m pi = path.getPathIterator(null);// 取线的点
		float[] scratches = new float[6];
		int neg = 0;

		// The segments are copied into Segment objects so the coordinates survive later reuse of
		// scratches.
		Vector<Segment> segments = new Vector<Segment>();// 初始化线段集合
		while (!pi.isDone()) {
			neg = pi.currentSegment(scratches);
			Segment segment = new Segment(scratches, neg);
			segments.add(segment);// 循环获取当前线段scratches，循环增加到segments集合中
			pi.next();
		}

		// 曲线线段的终点
		n endPoint;

		// After the loop, neg and scratches hold the last segment, so its final pair becomes
		// endPoint; an empty path leaves neg at 0 and reads the untouched scratch array.
		switch (neg) {
		case 0: // moveTo
		case 1: // lineTo
			endPoint = new n.b(scratches[0], scratches[1]);
			break;
		case 2: // quadTo
			endPoint = new n.b(scratches[2], scratches[3]);
			break;
		case 3: // curveTo
			endPoint = new n.b(scratches[4], scratches[5]);
			break;
		// A path that ends with a close segment has no free end to trim, so it is rejected.
		case 4: // close
			throw new IllegalArgumentException("Shape is closed.Can't be cutted.");
		default:
			throw new IllegalArgumentException("End arrow type error: " + neg);
		}

		pi = path.getPathIterator(null);

		n startPoint = new n.b();
		n curPoint = new n.b();
		int lastIndex = segments.size();
		i arrowPath = new i();
		o qc = new o.a();
		e cc = new e.a();

		// cutedIndex is the segment where the front cut happened (-1 if none); lastIndex, which
		// starts at segments.size(), is the segment where the back cut happened.
		int cutedIndex = -1;
		int startConvertCut = -1;
		boolean isStartPoint = true;

		// 开始遍历曲线根据所有的点
		for (int i = 0; i < segments.size() && (!frontNull || !backNull); i++) {
			Segment segment = segments.get(i);
			neg = segment.type;
			float[] tmps = segment.coords;

			if (backNull && frontNull) {
				continue;
			}

			switch (neg) {
			case 0: // moveTo
				startPoint.a(tmps[0], tmps[1]);
				curPoint.a(tmps[0], tmps[1]);
				break;
			// The early exit skips a line once the front is done and the line does not cross into
			// the end circle. For example, with backOffset 10, endPoint (100,0) and a segment
			// ending at (50,0), 50 > 10, so only curPoint moves.
			case 1: { // lineTo
				// 直线处理
				if (frontNull && (backNull
						|| n.b(tmps[0], tmps[1], endPoint.a(), endPoint.b()) > backOffset
						|| n.b(curPoint.a(), curPoint.b(), endPoint.a(), endPoint.b()) <= backOffset)) {
					curPoint.a(tmps[0], tmps[1]);
					break;
				}
				Circle circle = new Circle();
				if (isStartPoint) {
					circle.centerY = startPoint.a();
					circle.centerX = startPoint.b();
					circle.radius = frontOffset;
				} else {
					circle.centerY = endPoint.a();
					circle.centerX = endPoint.b();
					circle.radius = backOffset;

					arrowPath.d();
					arrowPath.a((float) curPoint.a(), (float) curPoint.b());

				}

				// Candidate points are checked against the segment's bounding box; a point on the
				// infinite line lies on the segment only inside that box.
				Line line = new Line(curPoint.a(), curPoint.b(), tmps[0],
						tmps[1]);
				double[] result = circle.intersectLine(line);

				boolean hasPoint = true;// 有交点

				while (hasPoint) {
					if (result == null) {
						hasPoint = false;
						break;
					}
					boolean onLine;
					// The first candidate pair is used first; the second pair is read only when
					// the array holds more than three values. If neither lies on the segment,
					// curPoint jumps to the segment end.
					if (result[1] >= Math.min(tmps[1], curPoint.b())
							&& result[1] <= Math.max(tmps[1], curPoint.b())
							&& // 直线 y方向上连续
							result[0] >= Math.min(tmps[0], curPoint.a())
							&& result[0] <= Math.max(tmps[0], curPoint.a())) {
						curPoint.a(result[0], result[1]);
						onLine = true;
					}

					else if (result.length > 3
							&& result[2] >= Math.min(tmps[0], curPoint.a())
							&& result[2] <= Math.max(tmps[0], curPoint.a())
							&& // 直线 y方向上连续
							result[3] >= Math.min(tmps[1], curPoint.b())
							&& result[3] <= Math.max(tmps[1], curPoint.b())) {
						curPoint.a(result[2], result[3]);
						onLine = true;
					}

					else {
						curPoint.a(tmps[0], tmps[1]);
						onLine = false;
					}

					// Front cut on a line: linePath starts at the cut point and runs to the
					// segment end. With a back cut still needed, the same line, now starting at
					// the cut point, is intersected with the end circle on the next pass.
					if (onLine && !frontNull) {
						linePath.a((float) curPoint.a(), (float) curPoint
								.b());
						arrowPath.a((float) curPoint.a(), (float) curPoint
								.b());
						linePath.b(tmps[0], tmps[1]);

						if (backNull) {
							cutedIndex = i;
							hasPoint = false;
						} else {
							// 同一条直线上继续求与终点圆的交点
							line = new Line(curPoint.a(), curPoint.b(),
									tmps[0], tmps[1]);
							circle = new Circle();
							circle.centerY = endPoint.a();
							circle.centerX = endPoint.b();
							circle.radius = backOffset;
							result = circle.intersectLine(line);
							cutedIndex = i;
							hasPoint = true;
						}
						frontNull = true;
					} else {
						// A hit found after the front is done is the back cut: arrowPath gets the
						// point and the loop stops at this segment.
						if (onLine) {
							arrowPath.b((float) curPoint.a(), (float) curPoint.b());
							lastIndex = i;
							break;
						}
						hasPoint = false;
					}

				}
				curPoint.a(tmps[0], tmps[1]);
				break;
			}
			case 2: { // quadTo
				if (frontNull && (backNull
						|| n.b(tmps[2], tmps[3], endPoint.a(), endPoint.b()) > backOffset
						|| n.b(curPoint.a(), curPoint.b(), endPoint.a(), endPoint.b()) <= backOffset)) {
					curPoint.a(tmps[2], tmps[3]);
					break;
				}
				// qc is built from curPoint plus the quad's control point and end, and its
				// iterator output with flatness 0.001 is walked one point at a time.
				qc.a(curPoint.a(), curPoint.b(), tmps[0], tmps[1], tmps[2],
						tmps[3]);

				m pi2;
				// When the segment that held the front cut is processed again for the end side,
				// linePath is walked instead, so the back search starts after the front cut point.
				if (i == cutedIndex && !isStartPoint) {
					pi2 = linePath.getPathIterator(null, 0.001f);
				} else
					pi2 = qc.getPathIterator(null, 0.001f);
				if (pi2.isDone())
					break;
				float[] scratchessss = new float[6];
				pi2.currentSegment(scratchessss);
				if (!isStartPoint) {
					arrowPath.d();
					arrowPath.a(scratchessss[0], scratchessss[1]);
				}
				n.b p1 = new n.b(scratchessss[0], scratchessss[1]);
				n.b p2 = new n.b(scratchessss[0], scratchessss[1]);
				n.b p3 = new n.b(scratchessss[0], scratchessss[1]);
				boolean findPoint = true;
				boolean hasMapped = false;
				while (!pi2.isDone() && findPoint) {
					pi2.currentSegment(scratchessss);
					double distance = isStartPoint ? n.b(startPoint
							.a(), startPoint.b(), scratchessss[0],
							scratchessss[1]) : n.b(
							endPoint.a(), endPoint.b(),
							scratchessss[0], scratchessss[1]);
					// The first walked point at or beyond frontOffset marks the front cut: the
					// chord from the previous point is intersected with the start circle. i--
					// makes the loop process the same segment again for the end side.
					if (!frontNull && distance >= frontOffset) {//cuted
						if (distance > frontOffset) {
							Line line = new Line(p1.a(), p1.b(),
									scratchessss[0], scratchessss[1]);
							Circle circle = new Circle();
							circle.centerY = startPoint.a();
							circle.centerX = startPoint.b();
							circle.radius = frontOffset;
							double[] result = circle.intersectLine(line);
							if (result != null) {
								if (result.length >= 3
										&& (!(result[1] >= Math.min(scratchessss[1], p1.b))
												|| !(result[1] <= Math.max(scratchessss[1], p1.b))
												|| !(result[0] >= Math.min(scratchessss[0], p1.a))
												|| !(result[0] <= Math.max(scratchessss[0], p1.a))))
									p1.a(result[2], result[3]);
								else
									p1.a(result[0], result[1]);
								linePath.a(p1.a, p1.b);
								linePath.b(scratchessss[0],
										scratchessss[1]);
							}

						} else {
							linePath.d();
							linePath.a(scratchessss[0], scratchessss[1]);
						}
						cutedIndex = i;
						hasMapped = true;
						frontNull = true;
						// 回退一段，使当前线段再作为终点一侧处理一次
						i--;
					} else if (frontNull) {
						// After the front cut, the rest of the flattened quad goes into linePath
						// as points; hasMapped skips the point that produced the cut.
						if (isStartPoint) {
							if (hasMapped)
								hasMapped = false;
							else
								linePath.b(scratchessss[0],
										scratchessss[1]);
						} else if (!backNull) {
							// The first point within backOffset of endPoint ends the search; a
							// point strictly inside is moved onto the end circle along the last
							// chord.
							if (distance <= backOffset) {
								if (distance < backOffset) {// should cut
									Line line = new Line(p1.a(), p1
											.b(), scratchessss[0],
											scratchessss[1]);
									Circle circle = new Circle();
									circle.centerY = endPoint.a();
									circle.centerX = endPoint.b();
									circle.radius = backOffset;
									double[] result = circle
											.intersectLine(line);
									if (result != null) {
										if (result.length >= 3
												&& (!(result[1] >= Math.min(scratchessss[1], p1.b))
														|| !(result[1] <= Math.max(scratchessss[1], p1.b))
														|| !(result[0] >= Math.min(scratchessss[0], p1.a))
														|| !(result[0] <= Math.max(scratchessss[0], p1.a)))) {
											scratchessss[0] = (float) result[2];
											scratchessss[1] = (float) result[3];
										} else {
											scratchessss[0] = (float) result[0];
											scratchessss[1] = (float) result[1];
										}
									}
								}
								lastIndex = i;
								findPoint = false;
							}
							if (hasMapped)
								arrowPath.b(scratchessss[0], scratchessss[1]);
							else
								hasMapped = true;
							if (!findPoint)
								arrowPath.b(scratchessss[0], scratchessss[1]);
						}
					}
					p3.a(p2);
					p2.a(p1);
					p1.a(scratchessss[0], scratchessss[1]);
					pi2.next();
				}
				// During the front phase curPoint stays at the segment start, because i--
				// processes the same segment again from there.
				if (isStartPoint && frontNull)
					linePath.b(tmps[2], tmps[3]);
				else
					curPoint.a(tmps[2], tmps[3]);
				break;
			}
			// Cubics use the same front and back search as quads, but linePath and arrowPath
			// receive cubic pieces that reuse the original control points, ending at each walked
			// point.
			case 3: { // curveTo
				if (frontNull && (!(n.b(tmps[4], tmps[5], endPoint.a(), endPoint.b()) < backOffset)
						|| !(n.b(curPoint.a(), curPoint.b(), endPoint.a(), endPoint.b()) >= backOffset))) {
					curPoint.a(tmps[4], tmps[5]);
					break;
				}

				cc.a(curPoint.a(), curPoint.b(), tmps[0], tmps[1], tmps[2],
						tmps[3], tmps[4], tmps[5]);

				m pi2;
				if (i == cutedIndex && !isStartPoint) {
					pi2 = linePath.getPathIterator(null);
				} else
					pi2 = cc.getPathIterator(null, 0.001f);
				if (pi2.isDone())
					break;
				float[] bezierScratches = new float[6];
				pi2.currentSegment(bezierScratches);
				if (!isStartPoint) {
					arrowPath.d();
					arrowPath.a(bezierScratches[0], bezierScratches[1]);
				}
				n.b p1 = new n.b(bezierScratches[0], bezierScratches[1]);
				boolean findPoint = true;
				boolean hasMapped = false;
				while (!pi2.isDone() && findPoint) {
					pi2.currentSegment(bezierScratches);
					double distance = isStartPoint ? n.b(startPoint
							.a(), startPoint.b(), bezierScratches[0],
							bezierScratches[1]) : n.b(
							endPoint.a(), endPoint.b(),
							bezierScratches[0], bezierScratches[1]);
					// The curve from the front cut point keeps the original control points of the
					// whole segment.
					if (!frontNull && distance >= frontOffset) {//cuted
						if (distance >= frontOffset) {
							Line line = new Line(p1.a(), p1.b(),
									bezierScratches[0], bezierScratches[1]);
							Circle circle = new Circle();
							circle.centerY = startPoint.a();
							circle.centerX = startPoint.b();
							circle.radius = frontOffset;
							double[] result = circle.intersectLine(line);

							if (result != null) {
								if (result.length >= 3
										&& (!(result[1] >= Math.min(bezierScratches[1], p1.b))
												|| !(result[1] <= Math.max(bezierScratches[1], p1.b))
												|| !(result[0] >= Math.min(bezierScratches[0], p1.a))
												|| !(result[0] <= Math.max(bezierScratches[0], p1.a))))
									p1.a(result[2], result[3]);
								else
									p1.a(result[0], result[1]);
								linePath.a(p1.a, p1.b);
								linePath.a(tmps[0], tmps[1], tmps[2],
										tmps[3], tmps[4], tmps[5]);
							}

						} else {
							linePath.a(tmps[4], tmps[5]);
						}
						cutedIndex = i;
						// 回退一段，使当前线段再作为终点一侧处理一次
						i--;
						hasMapped = true;
						frontNull = true;

					} else if (frontNull) {
						if (isStartPoint) {
							if (hasMapped)
								hasMapped = false;
							else
								linePath.a(tmps[0], tmps[1], tmps[2], tmps[3],
										bezierScratches[0], bezierScratches[1]);
						} else if (!backNull) {
							// On reaching the end circle, the point is moved onto it, backNull is
							// set and the walk stops, so no later segment is cut again.
							if (distance <= backOffset) {// should cut
								Line line = new Line(p1.a(), p1.b(),
										bezierScratches[0],
										bezierScratches[1]);
								Circle circle = new Circle();
								circle.centerY = endPoint.a();
								circle.centerX = endPoint.b();
								circle.radius = backOffset;
								double[] result = circle
										.intersectLine(line);
								if (result != null) {
									if (result.length >= 3
											&& (!(result[1] >= Math.min(bezierScratches[1], p1.b))
													|| !(result[1] <= Math.max(bezierScratches[1], p1.b))
													|| !(result[0] >= Math.min(bezierScratches[0], p1.a))
													|| !(result[0] <= Math.max(bezierScratches[0], p1.a)))) {
										bezierScratches[0] = (float) result[2];
										bezierScratches[1] = (float) result[3];
									} else {
										bezierScratches[0] = (float) result[0];
										bezierScratches[1] = (float) result[1];
									}
								}
								lastIndex = i;
								backNull = true;
								findPoint = false;
							}
							if (hasMapped)
								arrowPath.a(tmps[0], tmps[1], tmps[2],
										tmps[3], bezierScratches[0],
										bezierScratches[1]);
							else
								hasMapped = true;
							if (!findPoint)
								arrowPath.a(tmps[0], tmps[1], tmps[2],
										tmps[3], bezierScratches[0],
										bezierScratches[1]);
						}

					}
					p1.a(bezierScratches[0], bezierScratches[1]);
					pi2.next();
				}
				// As with quads, curPoint keeps the segment start while the segment is queued to
				// be processed again after the front cut.
				if (!isStartPoint || !frontNull)
					curPoint.a(tmps[4], tmps[5]);
				break;
			}
			case 4: // close
				break;
			}
			// The switch to the end side happens only after the whole segment was handled, so a
			// later front cut cannot occur.
			if (isStartPoint && frontNull)
				isStartPoint = false;
		}

		// 拼接结果路径
		i newPath = new i();
		newPath.d();
		// Both cuts in one segment: arrowPath alone already spans from the front cut to the back
		// cut.
		if (cutedIndex == lastIndex) {
			newPath.a(arrowPath, true);
			return newPath;
		}
		if (cutedIndex >= 0) {
			newPath.a(linePath, true);
			startConvertCut = cutedIndex;
		}
		// An end that needs a cut but where none was found means that end's circle covers the
		// line, so the result collapses to a zero-length line at the midpoint of startPoint and
		// endPoint.
		if ((startConvertCut < 0 && shapeobj.getFillIndex() > 0)
				|| (lastIndex >= segments.size() && shapeobj.getStartIndex() > 0)) {
			newPath.d();
			newPath.a(
					(float) ((startPoint.a() + endPoint.a()) / 2),
					(float) ((startPoint.b() + endPoint.b()) / 2));
			newPath.b(
					(float) ((startPoint.a() + endPoint.a()) / 2),
					(float) ((startPoint.b() + endPoint.b()) / 2));
			return newPath;

		} else {
			// Segments strictly between the two cut segments are copied unchanged. With neither
			// end cut, startConvertCut is -1 and lastIndex is size, so every segment is copied.
			for (int i = startConvertCut + 1; i < lastIndex; i++) {
				Segment segment = segments.get(i);
				neg = segment.type;
				float[] tmps = segment.coords;
				switch (neg) {
				case 0: // moveTo
					newPath.a(tmps[0], tmps[1]);
					break;
				case 1: { // lineTo
					newPath.b(tmps[0], tmps[1]);
					break;
				}
				case 2: { // quadTo
					newPath.a(tmps[0], tmps[1], tmps[2], tmps[3]);
					break;
				}
				case 3: { // curveTo
					newPath.a(tmps[0], tmps[1], tmps[2], tmps[3], tmps[4],
							tmps[5]);
					break;
				}
				case 4: // close
					newPath.b();
					break;
				}
			}

		}

		// The back piece is appended only when a back cut was recorded.
		if (lastIndex < segments.size())
			newPath.a(arrowPath, true);
		return newPath;
	}

	/**
	 * Copy of one path segment: up to six coordinates and a segment type code.
	 */
	static class Segment {
		float[] coords = new float[6];
		/**
		 * Default type 4 matches the close code, but the constructor always overwrites it.
		 */
		int type = 4; // close

		/**
		 * Copies the first six values, so the source array must hold at least six elements.
		 */
		public Segment(float[] coords, int type) {
			for (int i = 0; i < this.coords.length; i++)
				this.coords[i] = coords[i];
			this.type = type;
		}

		@Override
		public String toString() {
			String orig = "";
			for (float f : coords)
				orig += f + "| ";
			orig = orig + "tpye:" + type;
			return orig;
		}
	}

}
