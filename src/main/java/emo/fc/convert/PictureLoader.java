/*
 * Writes one picture record from a DataStream to a temporary file and reports its kind. parse
 * positions the stream, and readHeader classifies the record and sets dataSize, variant, rotation
 * and resolution. exportImage then picks a suffix, may move the position or narrow dataSize, and
 * copies the bytes, prepending a BMP file header for type 8. State is per record in instance
 * fields, so the getters reflect the last parse.
 */
package emo.fc.convert;

import emo.commonkit.FileFormatUtil;
import app.doors.DoorsDocument;
import emo.fc.para.FileUtil2;
import emo.i.build.DataStream;
import emo.main.MainControl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Hashtable;

/**
 * 该类用于将文件中的图片数据保存为独立的临时文件
 * 调用者只需调用parse()方法即可完成转换
 */

public class PictureLoader {

	public static Hashtable<String, byte[]> cache = new Hashtable<>();

	// 图片数据保存的路径
	private String path;
	//图片类型
	private int type;
	//图片数据区的大小
	private int dataSize;

	//旋转角度
	private int rotation;

	// EMF、WMF、PICT数据的压缩标志（0表示压缩）
	private byte variant;
	// Image水平分辨率
	private float dpiX = -1;
	// Image垂直分辨率
	private float dpiY = -1;

	// 跳过JPEG数据前的Photoshop头，定位到JFIF数据
	private void skipPhotoshopHeader(DataStream ds) {
		int sign = ds.available();
		int end = sign+dataSize/2;
		try {
			int flag = ds.readUnsignedByte();
			//判断文件头标识
			if (flag != 0XEDFFD8FF) {
				ds.setFlags(sign);
				return;
			}
			if(ds.readInt() != 0XBC13||!ds.readStringAt(9, 0).equals("Photoshop")){
				ds.setFlags(sign);
				return;
			}
			ds.setFlags(sign);

			// Looks for the first marker, then for the second after truncate(2); a full match
			// hands available() minus 10 to setFlags, while a miss, an exception or the end of the
			// range restores sign.
			while(ds.available()<end){
				if(ds.readUnsignedByte()!=0XE0FFD8FF){
					continue;
				}
				ds.truncate(2);
				if(ds.readUnsignedByte() == 0X4649464A){
					ds.setFlags(ds.available()-10);
					return;
				}
				ds.truncate(2);
			}
		} catch (Exception e) {
		}
		ds.setFlags(sign);
	}

	/**
	 * 获取图片文件的文件名并转换
	 */
	private void exportImage(DataStream ds,int fileSize,DoorsDocument doc) {
		// Types 7 and 8 with a rotation from 0 to 48 are not written and keep their type; any
		// other rotation turns the record into a plain DIB with rotation -1.
		if (type == 7 || type == 8) {
			if((rotation>=0)&&(rotation<=48)){
				return;
			}
			rotation = -1;
			type = 8;
		} else {
			if (type < 2 || type > 9) {
				return;
			}
			// An empty data area turns a known type into 0, which parse reports as no picture.
			if (dataSize <= 0) {
				type = 0;
				return;
			}
		}
		String suffix = ".png";
		switch (type) {
		case 1:{
			if(fileSize == -1){
				suffix = ".bmp";
			}else {
				return;
			}
		}
			break;
		case 2:
			suffix = variant == 0 ? ".emz" : ".emf";
			break;
		case 3:
			suffix = variant == 0 ? ".wmz" : ".wmf";
			break;
		case 4:
			suffix = ".pict";
			break;
		case 5:{
			suffix =".jpg";
			skipPhotoshopHeader(ds);
		}
			break;
		case 6:
			try {
				// Becomes .gif whenever seekEmbeddedImage returns true, including the msOG case
				// where dataSize is narrowed to that chunk; otherwise, or on an exception, it
				// stays .png.
				if(seekEmbeddedImage(ds, fileSize)){
					suffix =".gif";
				}
			} catch (Exception e) {
			}
			break;
		case 8:
			suffix = ".dib";
			break;
		case 9:
			suffix = ".tiff";
			break;
		default:{
			return;
		}
		}

		//创建临时文件
		File file = new File(FileUtil2.createTempPathInFcDir(suffix));
		path = file.getAbsolutePath();
		DataStream dos;
		try {
			//打开临时文件以写入图片数据
			dos = FileUtil2.openStorage(path, "rw", false);
			//压缩的EMF、WMF、PICT数据按剩余长度截取后拷贝
			if ((type == 2 || type == 3 || type == 4)
					&& variant == 0) {
				if(!copyStream(dos, ds, dataSize)){
					type = 0;
				};
			} else {
				if (type == 8) {
					// A 14-byte file header built from the info header is written before the data.
					dos.writeBytes(buildBitmapHeader(ds));
				}
				FileFormatUtil.transferBytes(ds, dos, dataSize);
			}
			dos.mark();

		} catch (Exception e) {
			return;
		}
		//写出的文件为空时视为没有图片
		if (type != 0 && file.length() == 0 && !MainControl.forEIOConvert) {
			type = 0;
		}
	}

	//检查数据是否为GIF，或为带msOG块的PNG
	private boolean seekEmbeddedImage(DataStream ds,int fileSize) {
		if(fileSize<0){
			return true;
		}
		int sign = ds.available();
		int end = sign+dataSize;
		if(end>ds.readVersion()){
			end = ds.readVersion();
		}
		short i = ds.readShort();
		short i2 = ds.readShort();
		if (i == 0X4947//GI
				&& i2 == 0X3846//F8
				) {
			ds.setFlags(sign);
			return true;
		}
		if(!(	i == 0X5089&&
				i2 == 0X474E&&
				ds.readShort() == 0X0A0D&&
				ds.readShort() == 0X0A1A
				)){
			ds.setFlags(sign);
			return false;
		}
		// 33 skips the 8-byte PNG signature and the 25-byte IHDR chunk, so the loop starts at the
		// second chunk.
		ds.setFlags(sign+33);
		while (ds.available()<end) {
			// The chunk length is big-endian; a negative result ends the scan.
			int size = //size
					((ds.readByte()&0Xff)<<24)|
					((ds.readByte()&0Xff)<<16)|
					((ds.readByte()&0Xff)<<8)|
					(ds.readByte()&0Xff);
			byte tag0 = ds.readByte();
			byte tag1 = ds.readByte();
			byte tag2 = ds.readByte();
			byte tag3 = ds.readByte();
			if (size < 0) {
				ds.setFlags(sign);
				return false;
			}
			//msOG
			if(tag0 == 'm'&&//m
				tag1 == 's'&&//s
				tag2 == 'O'&&//O
				tag3 == 'G'){
				// The msOG payload after its first 11 bytes becomes the data area, and the stream
				// is left there instead of being restored.
				size -= 11;
				ds.truncate(11);
				dataSize = size;
				return true;

			}
			//IEND
			if(tag0 == 'I'&&//I
				tag1 == 'E'&&//E
				tag2 == 'N'&&//N
				tag3 == 'D'){
				ds.setFlags(sign);
				return false;
			}
			//crc(4)
			if (size > end - ds.available()) {
				ds.setFlags(sign);
				return false;
			}
			ds.truncate(size+4);
		};
		ds.setFlags(sign);
		return false;
	}

	public static boolean copyStream(DataStream dos, DataStream ds, int fileSize) {
		int totalSize = ds.readVersion();
		// Copies the smaller of fileSize and the bytes left up to readVersion(), e.g. 500 left
		// with fileSize 800 copies 500.
		int sz = totalSize - ds.available();
		FileFormatUtil.transferBytes(ds, dos, sz<fileSize?sz:fileSize);
		return true;
	}

	private void readHeader(DataStream ds) {
		variant = 0;
		rotation = -1;
		int sign = ds.available();
		int firstInt = ds.readInt();
		int pos = ds.readInt();
		//得到圖片大小
		dataSize = ds.readUnsignedByte();
		//头部长度
		int flags = 8 +  (((((firstInt>>0x04)&1)==1)?32:16));
		int typenum = (firstInt&0Xfff0)>>0x04;
		//得到类型
		if (typenum == 0x216||pos == 0XF01B) {
			type = 3;//WMF
		} else if (typenum == 0x3D4||pos == 0XF01A) {
			type = 2;//EMF
		} else if (typenum == 0X542||pos == 0XF01C) {
			type = 4;//PICT
		} else if (typenum == 0X46A||pos == 0XF01D||((typenum == 0X6E2||typenum == 0X6E3)&&pos == 0XF02A)) {
			type = 5;//JPEG
		} else if (typenum == 0X6E0||pos == 0XF01E) {
			type = 6;//PNG或GIF
		} else if (typenum == 0X7A8||pos == 0XF01F) {
			type = 7;
		} else if (typenum == 0X6E4||pos == 0XF029) {
			type = 9;//TIFF
		} else {
			type = 1;
		}
		if (type == 2 || type == 3 || type == 4) {
			ds.truncate(flags+12);
			int intx = ds.readUnsignedByte();
			int inty = ds.readUnsignedByte();

			this.dpiX = intx/9507.126f;
			this.dpiY = inty/9507.126f;
			if(dpiX<=0){dpiX = -1;}
			if(dpiY<=0){dpiY = -1;}
			ds.truncate(4);
			variant = ds.readByte();
			// These types end 34 further on, e.g. 24 + 34 = 58.
			flags += 34;
		}else{
			if(type == 7){
				ds.setFlags(sign+flags); // choice: the tag byte follows rgbUid2 when the instance is odd (0x7A9), as flags counts it (MS-ODRAW 2.2.29 OfficeArtBlipDIB)
				int angle = ds.readByte()&0Xff;
				rotation = angle;
				if(angle != 255){
					angle -= 0XC4;
					rotation = angle;
				}else{
					//DIB
					type = 8;
					rotation = -1;
				}
			}
			flags++;
		}
		ds.setFlags(sign+flags);
		// dataSize loses the header bytes beyond the first 8, e.g. 1000 with flags 25 leaves 983.
		dataSize -= (flags-8);
	}

	//根据位图信息头生成14字节的BMP文件头
	private byte[] buildBitmapHeader(DataStream ds){
		int dataLen = dataSize;
		int sign = ds.available();
		long headerSize = ds.readLong();//得到信息头长度
		int width;
		int height;
		// A 12-byte info header skips the width and height reads and later takes its color count
		// from offset 32.
		if (headerSize == 0x0C) {
			ds.truncate(4);
			height = 0;
			width = 0;
		} else {
			width = (int)ds.readLong();
			height = (int)ds.readLong();
		}
		short planes = ds.readShort();
		short bitsPerPixel = ds.readShort();
		long ofs;
		if (headerSize != 0x0C) {
			ds.truncate(4);
			int bitmapSize = (int)ds.readLong();
			if(bitmapSize != 0){
				// A nonzero bitmap size places the pixels at the end: offset = dataLen -
				// bitmapSize + 14.
				ofs = dataLen - bitmapSize + 0x0E;
			}else{
				ds.truncate(8);
				int colors = (int)ds.readLong();
				if(headerSize == 0x28&&
						planes == 1&&
						bitsPerPixel == 1&&
						colors == 0
						){
					// A 1-bit image with no color count gets 2 colors when dataLen lies between
					// one and two times the packed pixel size.
					int bitsize = width*height/8;
					if(bitsize<dataLen&&bitsize*2 >dataLen){
						colors = 2;
					}
				}
				if (bitsPerPixel <= 8) {
					// A zero color count means the full table for the bit count (MS-WMF
					// BitmapInfoHeader ColorUsed), as BitMap.getColorTableLen reads it.
					if (colors == 0 && bitsPerPixel > 0) {
						colors = 1 << bitsPerPixel;
					}
					// Pixel offset is 54 plus 4 bytes per color, e.g. 8 bits with 256 colors gives
					// 1078.
					ofs = colors * 4 + 54;
				} else {
					ofs = 54L;
				}
			}
		} else {
			ds.setFlags(sign+32);
			int colors = ds.readInt()|ds.readInt()<<0X10;
			if (bitsPerPixel <= 8) {
				ofs = colors * 4 + 54;
			} else {
				ofs = 54L;
			}
		}
		ds.setFlags(sign);
		byte[] header = new byte[0xe];

		header[0] = (byte) 'B';
		header[1] = (byte) 'M';
		int fileLen = dataLen +0x0E;
		// File length and pixel offset are stored little-endian; bytes 6 to 9 stay zero.
		header[2] = (byte) (fileLen & 0xff);
		header[3] = (byte) ((fileLen & 0xff00) >> 8);
		header[4] = (byte) ((fileLen & 0xff0000) >> 0x10);
		header[5] = (byte) ((fileLen & 0xff000000) >> 0x18);
		header[0xa] = (byte) (ofs&0xffL);
		header[0xb] = (byte) (ofs>>8&0xffL);
		header[0xc] = (byte) (ofs>>0x10&0xffL);
		header[0xd] = (byte) (ofs>>0x18);

		return header;
	}

	/**
	 * 图片字节流的转换，抽象出一个接口供上层调用
	 */
	public int parse(DataStream ds,int pos,int len,DoorsDocument doc) {
		int start = pos;
		int size = len;
		path = "";
		// A zero or negative length, or a negative start, returns 0 without touching the stream.
		if(size<=0||start<0){
			return 0;
		}
		ds.setFlags(start);
		readHeader(ds);
		//图片区包括图片头和图片数据
		exportImage(ds,0,doc);
		start += size;
		// Moves to the end of the record when it lies before readVersion(); the returned type is 0
		// when no picture was written.
		if(start<ds.readVersion()){
			ds.setFlags(start);
		}
		return type;
	}

	public String getPlaceholderPath(){
		// Before the first parse, path is null, so a one-byte noPicture.txt is created in the temp
		// dir if absent and its path returned without storing it in the field.
		if(path!= null){
			return path;
		}
		String path = FileUtil2.getTempDir().concat("noPicture.txt");
		try {
			if(!new File(path).exists()){
				FileOutputStream fos = new FileOutputStream(new File(path));
				fos.write(0);
				fos.close();
			}
		} catch (IOException e) {
			ShapeUtil.logException(e);
		}
		return path;
	}

	public int getRotation() {
		return rotation;
	}

	protected float getDpiX() {
		return dpiX;
	}
	protected float getDpiY() {
		return dpiY;
	}
}
