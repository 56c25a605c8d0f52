package emo.commonkit.image.plugin.emf.writer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import emo.commonkit.image.plugin.common.MetaFileStream;
import emo.system.ErrorLog;

/**
 * Writes one EMF record at a time to the stream, by its record type, from the values in the tag
 * info and the state of the graphics (its stroke, color, paint and font). Coordinates are EMF units,
 * two to a pixel. The records written:
 * 5 POLYBEZIERTO, 9 SETWINDOWEXTEX, 10 SETWINDOWORGEX, 11 SETVIEWPORTEXTEX, 12 SETVIEWPORTORGEX,
 * 17 SETMAPMODE, 18 SETBKMODE, 19 SETPOLYFILLMODE, 22 SETTEXTALIGN, 24 SETTEXTCOLOR, 27 MOVETOEX,
 * 33 SAVEDC, 34 RESTOREDC, 35 SETWORLDTRANSFORM, 36 MODIFYWORLDTRANSFORM, 37 SELECTOBJECT,
 * 39 CREATEBRUSHINDIRECT, 54 LINETO, 59 BEGINPATH, 60 ENDPATH, 61 CLOSEFIGURE, 62 FILLPATH,
 * 64 STROKEPATH, 67 SELECTCLIPPATH, 82 EXTCREATEFONTINDIRECTW, 84 EXTTEXTOUTW, 95 EXTCREATEPEN,
 * 114 ALPHABLEND.
 */
public class EMFTag {
	/** The next free object index of the metafile (index 0 is reserved). */
	public static int gdiIndex;

	private final EMFTagInfo info;
	private final MetaFileStream stream;
	private final EMFGraphics2D graphics;
	/** Records written so far by all the tags of the metafile, child graphics included. */
	static int tagCount;
	private int penIndex = -1;
	private int brushIndex = -1;
	private com.android.a.a.e.e brushImage;
	private GdiFont gdiFont;
	private int fontIndex = -1;
	/** Bounds of the path being written, in EMF units. */
	private int left;
	private int top;
	private int right;
	private int bottom;

	/** The GDI font that text records are written with. */
	public static class GdiFont {
		final String name;
		final int height;
		final boolean bold;
		final boolean italic;
		final boolean transformed;

		GdiFont(com.android.a.a.k font) {
			this.name = font != null && font.getName() != null ? font.getName() : "SimSun";
			this.height = font != null ? Math.round(font.getSize2D() * 2) : 24;
			this.bold = font != null && font.isBold();
			this.italic = font != null && font.isItalic();
			this.transformed = font != null && font.isTransformed();
		}

		/** Whether the font carries a transform, which text must be drawn under. */
		public boolean needTranslate() {
			return transformed;
		}

		boolean sameAs(GdiFont o) {
			return o != null && o.name.equals(name) && o.height == height && o.bold == bold && o.italic == italic;
		}
	}

	public EMFTag(EMFTagInfo info, MetaFileStream stream, EMFGraphics2D graphics) {
		this.info = info;
		this.stream = stream;
		this.graphics = graphics;
		resetBounds();
	}

	public int getPenIndex() {
		return penIndex;
	}

	/** The brush made by the last record 39, or -1 when the paint is not one color. */
	public int getBrushIndex() {
		return brushIndex;
	}

	/** The picture of a texture paint met by the last record 39, else null. */
	public com.android.a.a.e.e getBrushImage() {
		return brushImage;
	}

	/** The font of the graphics as the next text will be written with. */
	public GdiFont getGdiFont() {
		return new GdiFont(graphics.getFont());
	}

	public int getTagCount() {
		return tagCount;
	}

	public void write(int type) {
		try {
			Record r = new Record(type);
			switch (type) {
			case 5: {
				int[] p = info.getIntValues();
				r.rect(boundsOf(p));
				r.i32(p.length / 2);
				for (int v : p) {
					r.i32(v);
				}
				extend(p);
				break;
			}
			case 9:
			case 10:
			case 11:
			case 12: {
				int[] p = info.getIntValues();
				r.i32(p[0]);
				r.i32(p[1]);
				break;
			}
			case 17:
			case 18:
			case 19:
			case 22:
			case 34:
			case 37:
			case 67:
				r.i32(info.getIntValue());
				break;
			case 24:
				r.i32(colorRef(info.getIntValue()));
				break;
			case 27:
			case 54: {
				int[] p = info.getIntValues();
				r.i32(p[0]);
				r.i32(p[1]);
				extend(p);
				break;
			}
			case 33:
			case 60:
			case 61:
				break;
			case 59:
				resetBounds();
				break;
			case 35:
				r.xform((com.android.a.a.d.a) info.getObject());
				break;
			case 36:
				r.xform((com.android.a.a.d.a) info.getObject());
				r.i32(info.getIntValue());
				break;
			case 39:
				if (!writeBrush(r)) {
					return;
				}
				break;
			case 62:
			case 64:
				r.rect(new int[] { left, top, right, bottom });
				break;
			case 84:
				writeText(r);
				break;
			case 95:
				writePen(r);
				break;
			case 114:
				writeImage(r);
				break;
			default:
				return;
			}
			stream.write(r.finish());
			tagCount++;
		} catch (IOException e) {
			ErrorLog.logError("write emf record " + type, e);
		}
	}

	private boolean writeBrush(Record r) {
		com.android.a.a.aa paint = graphics.getPaint();
		brushImage = null;
		if (paint instanceof com.java.awt.TexturePaint) {
			brushImage = ((com.java.awt.TexturePaint) paint).getImage();
		}
		if (paint != null && !(paint instanceof com.android.a.a.g)) {
			brushIndex = -1;
			return false;
		}
		com.android.a.a.g color = paint != null ? (com.android.a.a.g) paint : graphics.getColor();
		brushIndex = ++gdiIndex;
		r.i32(brushIndex);
		r.i32(0); // BS_SOLID
		r.i32(colorRef(color.getRGB()));
		r.i32(0);
		return true;
	}

	private void writePen(Record r) {
		com.android.a.a.ah s = graphics.getStroke();
		float width = 1;
		int cap = 2;
		int join = 0;
		float[] dash = null;
		if (s instanceof com.android.a.a.e_2) {
			com.android.a.a.e_2 bs = (com.android.a.a.e_2) s;
			width = bs.getLineWidth();
			cap = bs.getEndCap();
			join = bs.getLineJoin();
			dash = bs.getDashArray();
		}
		// AWT caps butt/round/square and joins miter/round/bevel as GDI pen style bits.
		int style = 0x10000; // PS_GEOMETRIC
		style |= cap == 0 ? 0x200 : cap == 1 ? 0 : 0x100;
		style |= join == 0 ? 0x2000 : join == 1 ? 0 : 0x1000;
		boolean dashed = dash != null && dash.length > 0;
		if (dashed) {
			style |= 7; // PS_USERSTYLE
		}
		penIndex = ++gdiIndex;
		r.i32(penIndex);
		r.i32(0);
		r.i32(0);
		r.i32(0);
		r.i32(0);
		r.i32(style);
		r.i32(Math.max(1, Math.round(width * 2)));
		r.i32(0); // BS_SOLID
		com.android.a.a.g color = graphics.getColor();
		r.i32(colorRef(color != null ? color.getRGB() : 0));
		r.i32(0);
		r.i32(dashed ? dash.length : 0);
		if (dashed) {
			for (float d : dash) {
				r.i32(Math.max(1, Math.round(d * 2)));
			}
		}
	}

	private void selectFont() throws IOException {
		GdiFont font = getGdiFont();
		if (font.sameAs(gdiFont) && fontIndex >= 0) {
			return;
		}
		// A transformed text selects its font inside the 33/34 pair that drawString writes, and
		// record 34 takes that selection back, so such a font is not kept as the selected one.
		gdiFont = font.transformed ? null : font;
		fontIndex = ++gdiIndex;
		Record r = new Record(82);
		r.i32(fontIndex);
		r.i32(-font.height);
		r.i32(0);
		r.i32(0);
		r.i32(0);
		r.i32(font.bold ? 700 : 400);
		r.u8(font.italic ? 1 : 0);
		r.u8(0);
		r.u8(0);
		r.u8(1); // DEFAULT_CHARSET
		r.u8(0);
		r.u8(0);
		r.u8(0);
		r.u8(0);
		for (int i = 0; i < 32; i++) {
			r.u16(i < font.name.length() && i < 31 ? font.name.charAt(i) : 0);
		}
		stream.write(r.finish());
		tagCount++;
		Record select = new Record(37);
		select.i32(fontIndex);
		stream.write(select.finish());
		tagCount++;
	}

	private void writeText(Record r) throws IOException {
		Object[] values = (Object[]) info.getObject();
		String text = (String) values[0];
		float x = ((Number) values[1]).floatValue();
		float y = ((Number) values[2]).floatValue();
		selectFont();
		int n = text.length();
		float[] widths = new float[n];
		android.graphics.Paint paint = new android.graphics.Paint();
		com.android.a.a.k font = graphics.getFont();
		if (font != null) {
			font.applyTo(paint);
		}
		paint.getTextWidths(text, widths);
		int refX = Math.round(x * 2);
		int refY = Math.round(y * 2);
		int stringOffset = 76;
		int stringBytes = (n * 2 + 3) & ~3;
		r.rect(new int[] { 0, 0, -1, -1 });
		r.i32(1); // GM_COMPATIBLE
		r.f32(1);
		r.f32(1);
		r.i32(refX);
		r.i32(refY);
		r.i32(n);
		r.i32(stringOffset);
		r.i32(0);
		r.rect(new int[] { 0, 0, -1, -1 });
		r.i32(stringOffset + stringBytes);
		for (int i = 0; i < n; i++) {
			r.u16(text.charAt(i));
		}
		for (int i = n * 2; i < stringBytes; i++) {
			r.u8(0);
		}
		for (int i = 0; i < n; i++) {
			r.i32(Math.round(widths[i] * 2));
		}
	}

	private void writeImage(Record r) {
		com.android.a.a.e.e img = (com.android.a.a.e.e) info.getObject();
		int w = img.getWidth();
		int h = img.getHeight();
		int[] argb = img.getRGB(0, 0, w, h, null, 0, w);
		int bmiSize = 40;
		int bitsSize = w * h * 4;
		int headerSize = 108;
		r.rect(new int[] { 0, 0, w * 2, h * 2 });
		r.i32(0);
		r.i32(0);
		r.i32(w * 2);
		r.i32(h * 2);
		// BLENDFUNCTION: source-over, constant alpha 255, per-pixel alpha.
		r.u8(0);
		r.u8(0);
		r.u8(255);
		r.u8(1);
		r.i32(0);
		r.i32(0);
		r.xform(new com.android.a.a.d.a());
		r.i32(colorRef(info.getIntValue()));
		r.i32(0); // DIB_RGB_COLORS
		r.i32(headerSize);
		r.i32(bmiSize);
		r.i32(headerSize + bmiSize);
		r.i32(bitsSize);
		r.i32(w);
		r.i32(h);
		// BITMAPINFOHEADER of a 32-bit bottom-up picture. The rows go top row first: the world
		// transform written before this record turns the picture over.
		r.i32(40);
		r.i32(w);
		r.i32(h);
		r.u16(1);
		r.u16(32);
		r.i32(0);
		r.i32(bitsSize);
		r.i32(0);
		r.i32(0);
		r.i32(0);
		r.i32(0);
		for (int i = 0; i < w * h; i++) {
			int c = argb[i];
			int a = c >>> 24;
			// AC_SRC_ALPHA wants premultiplied color.
			r.u8(((c & 0xFF) * a + 127) / 255);
			r.u8((((c >> 8) & 0xFF) * a + 127) / 255);
			r.u8((((c >> 16) & 0xFF) * a + 127) / 255);
			r.u8(a);
		}
	}

	private void resetBounds() {
		left = Integer.MAX_VALUE;
		top = Integer.MAX_VALUE;
		right = Integer.MIN_VALUE;
		bottom = Integer.MIN_VALUE;
	}

	private void extend(int[] points) {
		for (int i = 0; i + 1 < points.length; i += 2) {
			left = Math.min(left, points[i]);
			right = Math.max(right, points[i]);
			top = Math.min(top, points[i + 1]);
			bottom = Math.max(bottom, points[i + 1]);
		}
	}

	private static int[] boundsOf(int[] points) {
		int l = Integer.MAX_VALUE, t = Integer.MAX_VALUE, rr = Integer.MIN_VALUE, b = Integer.MIN_VALUE;
		for (int i = 0; i + 1 < points.length; i += 2) {
			l = Math.min(l, points[i]);
			rr = Math.max(rr, points[i]);
			t = Math.min(t, points[i + 1]);
			b = Math.max(b, points[i + 1]);
		}
		return new int[] { l, t, rr, b };
	}

	/** An ARGB color as a GDI COLORREF, 0x00BBGGRR. */
	private static int colorRef(int argb) {
		return ((argb & 0xFF) << 16) | (argb & 0xFF00) | ((argb >> 16) & 0xFF);
	}

	/** One record, little-endian; finish() fills in the type and the size. */
	private static final class Record {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream(64);

		Record(int type) {
			i32(type);
			i32(0);
		}

		void u8(int v) {
			out.write(v & 0xFF);
		}

		void u16(int v) {
			u8(v);
			u8(v >> 8);
		}

		void i32(int v) {
			u16(v);
			u16(v >> 16);
		}

		void f32(float v) {
			i32(Float.floatToIntBits(v));
		}

		void rect(int[] r) {
			for (int v : r) {
				i32(v);
			}
		}

		void xform(com.android.a.a.d.a t) {
			if (t == null) {
				t = new com.android.a.a.d.a();
			}
			f32((float) t.getScaleX());
			f32((float) t.getShearY());
			f32((float) t.getShearX());
			f32((float) t.getScaleY());
			f32((float) t.getTranslateX());
			f32((float) t.getTranslateY());
		}

		byte[] finish() {
			byte[] b = out.toByteArray();
			int size = b.length;
			b[4] = (byte) size;
			b[5] = (byte) (size >> 8);
			b[6] = (byte) (size >> 16);
			b[7] = (byte) (size >> 24);
			return b;
		}
	}
}
