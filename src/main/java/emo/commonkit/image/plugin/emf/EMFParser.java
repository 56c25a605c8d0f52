/*
 * Turns EMF files into images and metadata. getType reports 3 when the first int is 1, and init
 * rejects any other type. init then reads the header from offset 4 into an EmfHeader and builds an
 * EmfDrawer from the header, the stream and the color map. Because the map is captured during
 * init, setChangeColor must come before it. The file-based getImage resets state, opens the file,
 * initializes, draws and closes the stream, returning null on any failure.
 */
package emo.commonkit.image.plugin.emf;

import com.android.a.a.ae;
import com.android.a.a.e.e;
import com.android.a.a.g;

import emo.commonkit.image.IMetedata;
import emo.commonkit.image.PictureMetedata;
import emo.commonkit.image.PictureParser;
import emo.commonkit.image.plugin.wmf.MFHeader;
import emo.commonkit.image.plugin.wmf.MetaFileInputStream;

import java.io.File;
import java.io.IOException;

public class EMFParser implements PictureParser
{
	private MFHeader header;
	private MFDrawer mfDrawer;
	private g[] changeColor;

	public EMFParser()
	{
	}
	
	public EMFParser(MetaFileInputStream stream)
	{
		// A non-EMF stream gets type -1, which checkType rejects with IllegalArgumentException.
		this(stream, getType(stream));
	}
	public EMFParser(MetaFileInputStream stream, int metaType)
	{
		init(stream, metaType);
	}
	
	public EMFParser(File metaFile) throws IOException
	{
		this(new MetaFileInputStream(metaFile, "r"));
	}
	public EMFParser(String fileName) throws IOException
	{
		this(new File(fileName));
	}
	
	private void checkType(int metaType)
	{
		if(metaType != 3)
			throw new IllegalArgumentException("Only placeble and standard EMF file are supported!");
	}
	
	private synchronized e getImage(int maxSize, int maxColor, double[] zoom)
	{
		return mfDrawer.getImage(maxSize, maxColor, zoom);
	}

	public static int getType(MetaFileInputStream is)
	{
		int type = -1;
		try {
			// Seeks to 0 so the result does not depend on the current position; a read error
			// leaves -1.
			is.seek(0);
			int magic = is.readInt();
			if(magic == 1) // EMF
				type = 3;
		} catch (Exception e) {
		}

		return type;
	}

	private void init(MetaFileInputStream metaFile, int metaType)
	{
		checkType(metaType);
		processHeader(metaFile);
		// changeColor is read here, so later setChangeColor calls do not affect this drawer.
		mfDrawer = new EmfDrawer(header, metaFile, changeColor);
	}
	
	private void processHeader(MetaFileInputStream metaFile)
	{
		try
		{
			header = new EmfHeader();
			// Offset 4 skips the record type, so readHeader starts at the size field.
			metaFile.seek(4);
			header.readHeader(metaFile);
		}catch(Exception ex){
		}
	}
	
	private void resetVarible()
	{
		header = null;
		mfDrawer = null;
	}
	
	public void dispose()
	{
		header = null;
		if(mfDrawer != null)
		{
			mfDrawer = null;
		}
	}
	
	public e getImage(String fileName, int maxSize, int maxColor, int mType, double[] zoom)
	{
		resetVarible();
		MetaFileInputStream metaFile = null;
		try {
			metaFile = new MetaFileInputStream(new File(fileName), "r");
			init(metaFile, getType(metaFile));
			// Any exception, including the type rejection, yields null, and finally still closes
			// the stream.
			return getImage(maxSize, maxColor, zoom);
		}catch(Exception ee)
		{
			return null;
		}finally
		{
			if(metaFile != null)
				metaFile.close();
		}
	}
	
	public synchronized IMetedata getMetedata(String fileName)
	{
		if(this.header != null)
		{
			this.header = null;
		}
		int magic;
		MetaFileInputStream is = null;
		try {
			is = new MetaFileInputStream(new File(fileName), "r");
			magic = is.readInt();
			if(magic != 1) return null;
			processHeader(is);
			ae r = ((EmfHeader)this.header).getPicBounds();
			// Returns no metadata for a null frame or one whose c or d is zero.
			if(r == null || r.c == 0 || r.d == 0) return null;
			// The DPI values stay -1 when the header found no DPI record.
			return new PictureMetedata(11, r.c, r.d, new String[]{"emf"}, true, false,
					((EmfHeader)this.header).getDpiX(), ((EmfHeader)this.header).getDpiY());
		} catch (Exception e) {
			return null;
		}finally
		{
			try{if(is != null) is.close();}catch(Exception ex){};
		}
	}

	public IMetedata getMetedata(byte[] buf)
	{
		return null;
	}

	public void setChangeColor(g[] map)
	{
		this.changeColor = map;
	}
}
