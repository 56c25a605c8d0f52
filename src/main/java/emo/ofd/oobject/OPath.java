/*
 * Converts path geometry to and from a compact text of letter commands followed by coordinates,
 * and paints that geometry. parseAbbreviatedData reads text such as "M 10 20 L 30 40 C", passes
 * each coordinate through OfdDocument.toPoints and feeds it to the path. getShapeData walks a
 * shape into a byte array of segment codes 0–4 plus a flat float array of coordinates, and
 * getSegmentText writes such arrays back as text. An instance holds explicit segment and point
 * arrays or a path object, and the text getter prefers the arrays. paint scales to the ratio,
 * offsets by the bound, applies the clip area and its own transform, then strokes or fills the
 * path and restores the graphics state.
 */
package emo.ofd.oobject;

import com.android.a.a.ae;
import com.android.a.a.af;
import com.android.a.a.ag;
import com.android.a.a.d.a;
import com.android.a.a.d.i;
import com.android.a.a.d.m;
import com.android.a.a.d_2;
import com.android.a.a.g;
import com.android.a.a.p;
import com.android.a.a.q;
import com.android.internal.awt.AndroidGraphics2D;

import emo.commonkit.font.FontGraphics;
import emo.fc.ofd.OfdDocument;
import emo.fc.ofd.OfdExporter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class OPath extends GraphicUnit {
	/**
	 * The constructor builds and parses a path only when it is given type 0 with non-empty data.
	 */
	public static final byte ABBREVIATEDDATA = 0;
	public static final byte LINE = 1;

	/**
	 * These letters match the ones getSegmentText writes for codes 0–4. 'S' is accepted by the
	 * parser as a synonym for 'M' but is never written.
	 */
	public static final char SEG_CLOSE_C = 'C';
	public static final char SEG_CUBICTO_C = 'B';
	public static final char SEG_LINETO_C = 'L';
	public static final char SEG_MOVETO_C = 'M';
	public static final char SEG_QUADTO_C = 'Q';
	public static final char SEG_START_C = 'S';

	protected static final String SPACE = " ";

	/**
	 * Created on first use and shared by all calls. "#0.####" keeps at most four decimals and
	 * drops trailing zeros, so 12.50 becomes "12.5" and 3.0 becomes "3". Calls lock on it because
	 * DecimalFormat is not thread-safe.
	 */
	private static DecimalFormat format;

	/**
	 * Each code takes its coordinates from points in order: codes 0 and 1 take 2, code 2 takes 4,
	 * code 3 takes 6 and code 4 takes none. Each value goes through OfdExporter.toRoundedPt when r
	 * is true. For example, segments {0,1,4} with points {0,0,10,5} give "M 0 0 L 10 5 C". points
	 * must hold at least as many values as the codes consume, or the array index fails.
	 */
	public static String getSegmentText(byte[] segments, float[] points, boolean r) {
		if (format == null) {
			format = new DecimalFormat("#0.####");
		}
		StringBuilder buffer = new StringBuilder();
		double d;
		int size = 0, index = 0;
		synchronized (format) {
			while (index < segments.length) {
				switch (segments[index]) {
					case 0:
						buffer.append('M');
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[size++]) : points[size++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[size++]) : points[size++];
						buffer.append(format.format(d));
						break;
					case 1:
						buffer.append('L');
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[size++]) : points[size++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[size++]) : points[size++];
						buffer.append(format.format(d));
						break;
					case 2:
						buffer.append('Q');
						buffer.append(SPACE);
						int p = size;
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						size = p;
						break;
					case 3:
						buffer.append('B');
						buffer.append(SPACE);
						p = size;
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						buffer.append(SPACE);
						d = r ? OfdExporter.toRoundedPt(points[p++]) : points[p++];
						buffer.append(format.format(d));
						size = p;
						break;
					case 4:
						buffer.append('C');
						break;
					default:
						// unknown segment types are skipped without a separator
						index++;
						continue;
				}
				buffer.append(SPACE);
				index++;
			}
		}
		// Every handled segment is followed by a space, so trim removes the one left at the end.
		return buffer.toString().trim();
	}

	@SuppressWarnings("rawtypes")
	public static ArrayList getShapeData(ag shape, a trans) {
		// Six floats hold the largest segment, a cubic with three coordinate pairs.
		float[] point = new float[6];
		// first pass counts the segments and coordinates of the untransformed shape
		m pi = shape.getPathIterator(null);
		int index = 0, size = 0;
		while (!pi.isDone()) {
			switch (pi.currentSegment(point)) {
				case 0:
				case 1:
					index++;
					size += 2;
					break;
				case 2:
					index++;
					size += 4;
					break;
				case 3:
					index++;
					size += 6;
					break;
				case 4:
					index++;
			}
			pi.next();
		}
		byte[] segs = new byte[index];
		float[] pts = new float[size];
		// Only this second pass applies trans, so the stored coordinates are the transformed ones.
		pi = shape.getPathIterator(trans);
		index = 0;
		size = 0;
		while (!pi.isDone()) {
			switch (pi.currentSegment(point)) {
				case 0:
					segs[index++] = 0;
					pts[size++] = point[0];
					pts[size++] = point[1];
					break;
				case 1:
					segs[index++] = 1;
					pts[size++] = point[0];
					pts[size++] = point[1];
					break;
				case 2:
					segs[index++] = 2;
					pts[size++] = point[0];
					pts[size++] = point[1];
					pts[size++] = point[2];
					pts[size++] = point[3];
					break;
				case 3:
					segs[index++] = 3;
					pts[size++] = point[0];
					pts[size++] = point[1];
					pts[size++] = point[2];
					pts[size++] = point[3];
					pts[size++] = point[4];
					pts[size++] = point[5];
					break;
				case 4:
					segs[index++] = 4;
			}
			pi.next();
		}
		ArrayList list = new ArrayList();
		list.add(0, segs);
		list.add(1, pts);
		// The winding rule is read from the finished iterator and narrowed to a byte.
		list.add(2, Byte.valueOf((byte) pi.getWindingRule()));
		return list;
	}

	/**
	 * Consumes one token even when it is not a number, and yields 0 when the token does not parse
	 * or no token is left. A short or malformed list therefore never throws here.
	 */
	private static float getToken(StringTokenizer st) {
		if (st.hasMoreTokens()) {
			String token = st.nextToken().trim();
			try {
				return Float.parseFloat(token);
			} catch (NumberFormatException e) {
			}
		}

		return 0.0F;
	}

	/**
	 * Commands are matched on the upper-cased first character, so "m" works like "M". Tokens that
	 * match no command, including stray numbers, are skipped. Because getToken consumes whatever
	 * comes next, "M 5 L 1 2" calls path.a(5, 0) after conversion: the "L" is eaten as a zero. The
	 * leftover "1" and "2" are then skipped as unknown commands.
	 */
	public static void parseAbbreviatedData(i path, String abd) {
		StringTokenizer st = new StringTokenizer(abd, " ", false);
		while (st.hasMoreTokens()) {
			String token = st.nextToken().trim().toUpperCase();
			char ch = token.charAt(0);
			switch (ch) {
				case 'M':
				// 'S' takes the same two coordinates and the same call as 'M'.
				case SEG_START_C:
					path.a(OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)));
					break;
				case 'L':
					path.b(OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)));
					break;
				case 'Q':
					path.a(OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)),
							OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)));
					break;
				case 'B':
					path.a(OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)),
							OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)),
							OfdDocument.toPoints(getToken(st)), OfdDocument.toPoints(getToken(st)));
					break;
				case 'C':
					path.b();
			}
		}
	}

	/**
	 * Chooses between drawing the outline and filling in paint, and also gates the use of the
	 * stroke.
	 */
	protected boolean isStroke;

	/**
	 * Built by the text constructor or setAbbreviatedData, or set directly. When it is null, paint
	 * draws nothing.
	 */
	protected transient i path;

	/**
	 * Passed to path.a when setAbbreviatedData builds a new path, so it must be set before that
	 * call.
	 */
	private byte rule = 1;
	private byte type = 0;
	private transient byte[] segments;
	private transient float[] points;

	/**
	 * Leaves the path unset, so a later setPath or setAbbreviatedData is needed before anything
	 * paints.
	 */
	public OPath(int index) {
		setID(index);
	}

	/**
	 * The rule and type arguments are used only for this parse. The rule and type fields keep
	 * their defaults.
	 */
	public OPath(boolean stroke, byte rule, byte type, String data, int index) {
		this.isStroke = stroke;
		if (type == 0 && data != null && data.length() > 0) {
			this.path = new i();
			this.path.a(rule);
			parseAbbreviatedData(this.path, data);
		}
		setID(index);
	}

	/**
	 * After this, getSegmentText returns null and paint does nothing.
	 */
	@Override
	public void dispose() {
		super.dispose();
		this.segments = null;
		this.points = null;
		this.path = null;
	}

	public i getPath() {
		return this.path;
	}

	public float[] getPoints() {
		return this.points;
	}

	public byte getRule() {
		return this.rule;
	}

	/**
	 * Same code-to-letter mapping as the static getSegmentText. Any other code gives '\000'.
	 */
	public char getSegmentChar(int index) {
		switch (index) {
			case 0:
				return 'M';
			case 1:
				return 'L';
			case 2:
				return 'Q';
			case 3:
				return 'B';
			case 4:
				return 'C';
		}
		return '\000';
	}

	/**
	 * Inverse of getSegmentChar and case-insensitive. An unknown letter gives -128.
	 */
	public byte getSegmentID(char ch) {
		switch (Character.toUpperCase(ch)) {
			case 'M':
				return 0;
			case 'L':
				return 1;
			case 'Q':
				return 2;
			case 'B':
				return 3;
			case 'C':
				return 4;
		}
		return -128;
	}

	/**
	 * Uses the stored arrays only when both are set. Otherwise it extracts them from the path with
	 * a zero translation, so the coordinates stay as they are. Returns null when neither source
	 * exists.
	 */
	public String getSegmentText(boolean r) {
		String text = null;
		if (this.segments != null && this.points != null) {
			text = getSegmentText(this.segments, this.points, r);
		} else if (this.path != null) {
			ArrayList list = getShapeData(this.path, a.getTranslateInstance(0.0D, 0.0D));
			text = getSegmentText((byte[]) list.get(0), (float[]) list.get(1), r);
		}
		return text;
	}

	public byte[] getSegments() {
		return this.segments;
	}

	public byte getType() {
		return this.type;
	}

	public boolean isStroke() {
		return this.isStroke;
	}

	@Override
	public void paint(q g, float ratio) {
		if (isVisible() && this.path != null) {
			// The ratio is kept as a double so that the later rescales match the first scale.
			double dratio = ratio;

			a trans = g.getTransform();
			// The value d_2.a(g) returns is passed back to d_2.a at the end of paint. Its bounds
			// are used to re-apply a clip rectangle after each transform reset below.
			ag clip = (ag) d_2.a(g);

			ae bounds = clip.getBounds();

			g oc = g.getColor();
			g.scale(ratio, ratio);
			OBox box = getBound();
			if (box != null) {
				g.translate(box.getX(), box.getY());
			}

			i pead = null;
			if (getClip() != null) {
				if (getClip().getArea() != null) {
					OPath pa = getClip().getArea().getPath();
					if (pa != null) {
						a t = pa.getAffineTransform();
						if (t != null) {
							g.transform(t);
						}
						if (pa.getStroke() != null && pa.isStroke()) {
							g.setStroke(pa.getStroke());
						}
						pead = pa.getPath();

						// A stroked object hands the clip path to d_2.a before its own transform
						// is applied. It then resets to the saved transform and redoes the clip
						// rectangle, scale and bound offset so the clip area's transform does not
						// carry over.
						if (this.isStroke) {
							d_2.a(g, pead);
							g.setTransform(trans);
							g.clipRect(bounds.a, bounds.b, bounds.c, bounds.d);
							g.scale(dratio, dratio);
							if (box != null) {
								g.translate(box.getX(), box.getY());
							}
						}
					}
				}
			}

			a t = getAffineTransform();
			if (t != null) {
				g.transform(t);
			}

			if (getStroke() != null && this.isStroke) {
				g.setStroke(getStroke());
			}

			// A null colour keeps whatever colour g already has.
			g color = isStroke ? getStrokeColor() : getFillColor();
			if (color != null) {
				g.setColor(color);
			}

			// The previous hints are saved here and restored once drawing is done.
			af rk = g.getRenderingHints();
			g.setRenderingHint(af.b, af.c);

			i pat = getPath();
			paintFillColor(g);
			if (this.isStroke) {
				// On a FontGraphics the drawing goes to its delegate, which must be an
				// AndroidGraphics2D or the cast fails.
				if (!(g instanceof FontGraphics)) {
					g.draw(pat);
				} else {
					((AndroidGraphics2D) ((FontGraphics) g).getDelegate()).draw(pat);
				}
			} else {
				// a fill is clipped to the clip area's path
				if (pead != null) {
					d_2.a(g, pead);
					g.setTransform(trans);
					g.clipRect(bounds.a, bounds.b, bounds.c, bounds.d);
					g.scale(dratio, dratio);
					if (box != null) {
						g.translate(box.getX(), box.getY());
					}
				}

				// A non-stroked object with neither fill colour set paints nothing.
				if (getFillOColor() != null || getFillColor() != null) {
					if (!(g instanceof FontGraphics)) {
						g.fill(pat);
					} else {
						((AndroidGraphics2D) ((FontGraphics) g).getDelegate()).fill(pat);
					}
				}
			}

			// Through a FontGraphics, the delegate's mP has its shader cleared and its colour set
			// to -1 after drawing.
			if (g instanceof FontGraphics) {
				AndroidGraphics2D a2d = (AndroidGraphics2D) ((FontGraphics) g).getDelegate();
				a2d.mP.setShader(null);
				a2d.mP.setColor(-1);
			}

			// Hints, transform, the saved clip value and the colour are restored so that the next
			// object starts from the caller's state.
			g.setRenderingHints(rk);
			g.setTransform(trans);
			d_2.a((p) g, (Object) clip);
			g.setColor(oc);
		}
	}

	/**
	 * Null or empty data leaves the current path in place. Otherwise a new path is built with the
	 * current rule.
	 */
	public void setAbbreviatedData(String data) {
		if (data != null && data.length() > 0) {
			this.path = new i();
			this.path.a(this.rule);
			parseAbbreviatedData(this.path, data);
		}
	}

	public void setPath(i path) {
		this.path = path;
	}

	/**
	 * The array reference is stored as given. getSegmentText uses it only when segments is also
	 * set.
	 */
	public void setPoints(float[] points) {
		this.points = points;
	}

	public void setRule(byte rule) {
		this.rule = rule;
	}

	/**
	 * Read together with points. The codes must consume exactly as many values as points holds.
	 */
	public void setSegments(byte[] segments) {
		this.segments = segments;
	}

	public void setStroke(boolean b) {
		this.isStroke = b;
	}

	public void setType(byte type) {
		this.type = type;
	}
}
