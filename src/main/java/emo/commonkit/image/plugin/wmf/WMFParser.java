/*
 * Parses a metafile into a header and a WMF renderer, and serves images and metadata from them.
 * getType reads the first int of the stream to pick type 1 or 2, and init rejects anything else.
 * init then builds an SmfHeader or PmfHeader read from offset 4, creates a WMF over the same
 * stream, and passes it the colour array from setChangeColor. That array must therefore be set
 * before init runs if it is to reach the renderer. Image requests delegate to the WMF instance,
 * and the synchronized file-based methods reset or replace the header before reading.
 */
package emo.commonkit.image.plugin.wmf;

import com.android.a.a.ae;
import com.android.a.a.e.e;
import com.android.a.a.g;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;

import java.io.File;
import java.io.IOException;

/**
 * The main wmf parser.
 */

public class WMFParser implements PictureParser {

	/**
	 * Static, so shared by every instance; written by isSupported and reset to 0 by resetVarible.
	 */
	private static int metaType;

	private g[] changeColor;

	MFHeader header;

	WMF parser;

	public WMFParser() {

	}

	public WMFParser(MetaFileInputStream in) {
		this(in, getType(in));
	}

	public WMFParser(MetaFileInputStream in, int type) {
		init(in, type);
	}

	public WMFParser(File f) throws IOException {
		this(new MetaFileInputStream(f, "r"));
	}

	public WMFParser(String name) throws IOException {
		this(new File(name));
	}

	private void checkType(int metaType) {
		if (metaType != 2 && metaType != 1)
			throw (new IllegalArgumentException("Only placeble and standard WMF file are supported!"));
	}

	public static int getType(MetaFileInputStream in) {
		// A read failure or an unrecognised first int yields -1, which checkType later rejects
		// with IllegalArgumentException.
		int res = -1;

		try {
			// Seeking to 0 first makes the result independent of the stream's current position.
			in.seek(0);
			int off = (int)in.readInt();
			switch (off) {
			case -1698247209:
				res = 2;
				break;
			case 589825:
				res = 1;
				break;
			default:
				res = -1;
			}
		} catch (Exception ignore) {
		}
		return res;
	}

	private void init(MetaFileInputStream in, int type) {
		checkType(type);
		processHeader(in, type);
		WMF p = null;
		switch (type) {
		case 1:
			p = new WMF(header, in);
			parser = p;
			break;
		case 2:
			p = new WMF(header, in);
			parser = p;
			break;
		}
		// Both accepted types set parser, so the colour array reaches each new renderer.
		if (parser != null) {
			parser.setChangeColor(changeColor);
		}
	}

	public static boolean isSupported(MetaFileInputStream in) {
		int id = -1;
		boolean res = false;

		try {
			// Unlike getType, this reads from the current position without seeking, so it expects
			// a freshly opened stream. On a match it also records the type in the static metaType.
			id = (int)in.readInt();
			if (id == 589825) {
				metaType = 1;
				return true;
			}
			if (id == -1698247209) {
				metaType = 2;
				return true;
			}
		} catch (Exception ignore) {}

		return res;
	}

	private void processHeader(MetaFileInputStream in, int type) {
		try {
			switch (type) {
			case 1:
				header = new SmfHeader();
				break;
			case 2:
				header = new PmfHeader();
				break;
			}
			// The first four bytes hold the type key already examined, so the header is read from
			// offset 4; read errors are ignored.
			in.seek(4);//don't read key again
			header.readHeader(in);
		} catch (Exception e) {}
	}

	private void resetVarible() {
		if (header != null) {
			header = null;
		}
		if (parser != null) {
			parser.dispose();
			parser = null;
		}

		metaType = 0;
	}

	@Override
	public void dispose() {
		if (header != null) {
			header = null;
		}
		if (parser != null) {
			parser.dispose();
			parser = null;
		}
	}

	public e getImage() {
		return parser.getImage();
	}

	public e getImage(int x, int y, int w, int h, double[] proportions) {
		return parser.getImage(x, y, w, h, proportions);
	}

	public e getImage(int w, int h, double[] proportions) {
		return getImage(0, 0, w, h, proportions);
	}

	@Override
	public synchronized e getImage(String fileName, int width, int height, int flags, double[] proportions) {
		MetaFileInputStream in = null;
		try {
			// Drops the previous header and renderer so each call starts from the named file. Any
			// failure is printed and null is returned, and the stream is closed in either case.
			resetVarible();
			in = new MetaFileInputStream(new File(fileName), "r");
			init(in, getType(in));
			return getImage(width, height, proportions);
		} catch (Exception ignore) {
			ignore.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return null;
	}

	@Override
	public synchronized IMetedata getMetedata(String fileName) {
		if (header != null) {
			header = null;
		}

		MetaFileInputStream in = null;
		try {
			in = new MetaFileInputStream(new File(fileName), "r");

			if (!isSupported(in))
				return null;

			processHeader(in, getType(in));

			ae rect;
			// Metadata is returned only when the header frame has non-zero width and height;
			// negative sizes are reported as absolute values.
			if ((rect = header.getMFFrame()) != null && rect.c != 0 && rect.d != 0) {
				return new PictureMetedata(12, Math.abs(rect.c), Math.abs(rect.d), new String[] { "wmf" }, true, false);
			}
		} catch (Exception ignore) {
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception ex) {

			}
		}
		return null;
	}

	@Override
	public IMetedata getMetedata(byte[] data) {
		return null;
	}

	public boolean isVectorGraph() {
		return true;
	}

	public void setChangeColor(g[] colorValues) {
		changeColor = colorValues;
	}
}
