/*
 * Finds and reads the data of picture objects; kinds 0–3 are LabelProvider instances. A picture
 * path is either a plain file path or a combined path of container file, byte offset and length
 * joined by Delimiters.SEPARATOR. fileExists rejects combined paths, which steers each method into
 * parsing them. Missing plain files fall back to a temp-directory copy, then to
 * Delimiters.resolveFile. Each call overwrites the static fileName, filePath and buffer.
 */
package emo.commonkit;

import emo.api.LabelProvider;
import emo.i.build.DataStream;
import emo.commonkit.format.NumberParser2;
import emo.doors.codec.Delimiters;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ImageFileHelper {
	private static String fileName, filePath;
	/**
	 * Allocated at 4096 bytes on first read and reused by every later read.
	 */
	private static byte[] buffer;

	/**
	 * 获取图片对象对应的图片路径
	 * 
	 * @param pic 图片对象
	 * @param id 类别，只处理0到3
	 * @return 图片的路径，null为没找到图片对象
	 */
	public static String getImagePath(Object pic, int id) {
		String str = null;
		if (pic == null) {
			return null;
		} else if (id == 0 || id == 1 || id == 2 || id == 3) {
			LabelProvider lp = (LabelProvider) pic;
			fileName = lp.getFileName();
			filePath = lp.getPicturePath();

			if (fileExists(filePath)) {
				str = filePath;
			} else {
				// Only the last segment of the file name is looked for in the temp directory. A
				// missing or empty temp copy defers to resolveFile, whose result is returned as
				// is.
				int index = fileName == null ? -1 : fileName.lastIndexOf(File.separator);
				if (index != -1) {
					fileName = fileName.substring(index + 1);
				}
				str = Delimiters.getTempDir() + fileName;
				File f = new File(str);
				if (f.exists() && f.length() > 0) {

				} else {
					str = Delimiters.resolveFile(fileName, filePath);
				}
			}
		}
		return str;
	}

	/**
	 * 读取图片对象对应的图片数据，写入数据流
	 * 
	 * @param pic 图片对象
	 * @param ds 传出数据的流
	 * @param id 类别，只处理0到3
	 * @return 是否获取数据成功标识
	 * @throws IOException
	 */
	public static boolean readImageData(Object pic, DataStream ds, int id) throws IOException {
		if (pic == null || ds == null) {
			return false;
		}
		if (id == 0 || id == 1 || id == 2 || id == 3) {
			LabelProvider lp = (LabelProvider) pic;
			fileName = lp.getFileName();
			filePath = lp.getPicturePath();
			boolean b = false;
			// Captured before any bytes are written and passed back to setFlags if copying fails.
			int flags = ds.available();
			if (fileExists(filePath)) {
				b = true;
			} else {
				String str = Delimiters.getTempDir() + fileName;
				File f = new File(str);
				if (f.exists() && f.length() > 0) {
					filePath = str;
					b = true;
				}
			}
			if (b) {
				final File file = new File(filePath);
				if (!file.exists()) {
					return false;
				}
				RandomAccessFile raf = null;
				try {
					raf = new RandomAccessFile(file, "r"); // 以只读方式打开
					if (buffer == null) {
						buffer = new byte[4096];
					}
					int n = 0;
					// Copies the whole file in chunks of up to 4096 bytes until read reports no
					// more.
					while ((n = raf.read(buffer)) > 0) {
						ds.writeBytesRange(buffer, 0, n);
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ds.setFlags(flags);
					return false;
				} finally {
					if (raf != null) {
						raf.close();
					}
				}
			} else {
				String str = filePath;
				// With no stored path, resolveFile supplies one, which is then parsed as a
				// combined path.
				if (str == null || str.length() == 0) {
					filePath = Delimiters.resolveFile(fileName, filePath);
				}
				if (filePath == null || filePath.length() == 0) {
					return false;
				}
				// 合并路径：文件名、起始位置、长度，以分隔符隔开
				filePath = filePath.trim();
				// Example: a combined path of "box.dat", "100" and "2048" seeks to byte 100 of
				// box.dat and copies 2048 bytes; a path with no separator returns false.
				int index = filePath.indexOf(Delimiters.SEPARATOR);
				int index2 = filePath.indexOf(Delimiters.SEPARATOR, index + 1);
				if (index == -1) {
					return false;
				}
				String name = filePath.substring(0, index);
				int len = Integer.parseInt(filePath.substring(index + 1, index2));
				int size = Integer.parseInt(filePath.substring(index2 + 1, filePath.length()));
				RandomAccessFile raf = null;
				try {
					final File file = new File(name);
					if (!file.exists()) {
						return false;
					}
					raf = new RandomAccessFile(file, "r");
					// The container must hold offset plus length bytes, else nothing is written.
					if (raf.length() < len + size) {
						return false;
					}
					raf.seek(len);
					if (buffer == null) {
						buffer = new byte[4096];
					}
					int countRead = 0;
					// Each pass asks for at most 4096 bytes and subtracts the count actually read.
					while (size > 0) {
						int bufferLen = 4096;
						if (size <= 4096) {
							bufferLen = size;
						}
						countRead = raf.read(buffer, 0, bufferLen);
						ds.writeBytesRange(buffer, 0, countRead);
						size -= countRead;
					}
				} catch (Exception ex) {
					ex.printStackTrace();
					ds.setFlags(flags);
					return false;
				} finally {
					if (raf != null) {
						raf.close();
					}
				}

			}
			// Reached only when one of the two copies finished without an exception.
			return true;
		}
		return false;
	}

	/**
	 * 检验文件的存在性，合并路径返回false
	 */
	public static boolean fileExists(String path) {
		// Any path containing the separator counts as combined and reports false without touching
		// the disk.
		return path != null && path.indexOf(Delimiters.SEPARATOR) == -1 ? new File(path).exists()
				: false;
	}

	/**
	 * 检验文件的大小
	 * 
	 * @param pic 图片对象（类别0到3），或路径字符串（类别4）
	 * @param id 类别
	 * @return 文件或合并路径中数据的长度，失败返回0
	 */
	public static long getImageSize(Object pic, int id) {
		// Kind 4 takes pic itself as the path string; kinds other than 0–4 give 0. A plain
		// existing file returns its length. A combined path returns its declared length when the
		// container exists, the offset is above 0 and the file is long enough. For example,
		// "box.dat", "100", "2048" with a 5000-byte box.dat gives 2048, while offset 0 gives 0.
		if (pic == null) {
			return 0;
		}
		String str = null;
		if (id == 0 || id == 1 || id == 2 || id == 3) {
			LabelProvider lp = (LabelProvider) pic;
			fileName = lp.getFileName();
			str = lp.getPicturePath();
		} else if (id == 4) {
			str = (String) pic;
		} else {
			return 0;
		}
		filePath = str;
		if (fileExists(filePath)) {
			return new File(filePath).length();
		} else {
			String str2 = filePath;
			if (str2 == null || str2.length() == 0) {
				filePath = Delimiters.resolveFile(fileName, filePath);
			}
			if (filePath == null || filePath.length() == 0) {
				return 0;
			}
			filePath = filePath.trim();
			int index = filePath.indexOf(Delimiters.SEPARATOR);
			int index2 = filePath.indexOf(Delimiters.SEPARATOR, index + 1);
			if (index == -1 || index2 == -1) {
				return 0;
			}
			String name = filePath.substring(0, index);
			int len = NumberParser2.parseInt(filePath.substring(index + 1, index2));
			int size = NumberParser2.parseInt(filePath.substring(index2 + 1));
			File f = new File(name);
			if (!f.exists()) {
				return 0;
			}
			if (len <= 0 || f.length() < len + size) {
				return 0;
			}
			return size;
		}
	}

	/**
	 * 针对之前的路径获得临时路径(将路径最后一个字符替换为f)
	 * 
	 * @param path 原路径
	 * @return 临时路径
	 */
	public static String getTempPath(String path) {
		// Example: "pic.png" has no separator, so it becomes the temp directory plus "pic.pnf".
		String newPath = path;
		if (newPath.lastIndexOf(File.separator) == -1) {
			newPath = Delimiters.getTempDir() + newPath;// 添加图片路径。
		}
		return newPath.substring(0, newPath.length() - 1) + "f";
	}

	/**
	 * 根据路径检测图片的种类：<br>
	 * <code>GIF   = 32</code><br>
	 * <code>EMF   = 2</code><br>
	 * <code>WMF   = 3</code><br>
	 * <code>PNG   = 6</code><br>
	 * <code>PIC   = 4</code><br>
	 * <code>JPG   = 5</code><br>
	 * <code>BMP   = 8</code><br>
	 * <code>DIB   = 7</code><br>
	 * <code>OTHER = 1</code><br>
	 * <code>FILE_NOT_EXIST = -1</code><br>
	 * 
	 * @param path 图片的路径
	 * @return 图片种类对应的整数值
	 */
	public static byte detectImageType(final String path) {
		// Combined paths are read from their offset. The first two bytes are matched against the
		// GIF, PNG, JPEG and BMP signatures. Other kinds come from the lower-cased path's
		// extension, and a readable file matching none is 1.
		byte kind = -1;
		String filePath = path;
		int offset = 0;
		if (filePath.indexOf(Delimiters.SEPARATOR) != -1) {// 对合并路径中的文件路径进行分解
			int count1 = filePath.indexOf(Delimiters.SEPARATOR);
			int count2 = filePath.indexOf(Delimiters.SEPARATOR, count1 + 1);
			if (count1 == -1 || count2 == -1) {
				filePath = null;
			} else {
				String filePathTemp = filePath.substring(0, count1);
				offset = NumberParser2.parseInt(filePath.substring(count1 + 1, count2));
				filePath = filePathTemp;
			}
		}
		if (!FileFormatUtil.isExistingFile(filePath)) {
			return -1;
		}
		RandomAccessFile randomAccessFile = null;
		try { // 读取文件头判断种类
			randomAccessFile = new RandomAccessFile(filePath, "r");
			randomAccessFile.seek(offset);
			// For a combined path this is the container's name, so the extension checks look at it
			// rather than at the picture.
			final String check = filePath.toLowerCase();
			int firstbyte = randomAccessFile.readByte() & 0xff;
			int secondbyte = randomAccessFile.readByte() & 0xff;
			if (firstbyte == 0x47 && secondbyte == 0x49) {
				kind = 32;
			} else if (firstbyte == 0x89 && secondbyte == 0x50) {
				kind = 6;
			} else if (firstbyte == 0xFF && secondbyte == 0xD8) {
				kind = 5;
			} else if (firstbyte == 0x42 && secondbyte == 0x4d) {
				kind = 8;
			} else if (check.endsWith("emf") || check.endsWith("emz")) {
				kind = 2;
			} else if (check.endsWith("wmf") || check.endsWith("wmz")) {
				kind = 3;
			} else if (check.endsWith(".pict") || check.endsWith(".pct") || check.endsWith(".picz")
					|| check.endsWith(".pctz")) {
				kind = 4;
			} else if (check.endsWith("dib")) {
				kind = 7;
			} else {
				kind = 1;
			}
			randomAccessFile.close();
		} catch (Exception e) {
			// A file with fewer than two bytes after the offset makes readByte throw EOFException,
			// leaving kind at -1.
			if (randomAccessFile != null) {
				try {
					randomAccessFile.close();
				} catch (Exception e2) {
				}
			}
		}
		return kind;
	}

	/** True when the path names an existing picture of a known kind (see detectImageType). */
	public static boolean isImageFile(String path) {
		return path != null && path.length() != 0 && detectImageType(path) != -1;
	}

	// Names the picture writer uses, joined to the members above.

	/**
	 * The picture file of a picture bullet (see getImagePath), for a bullet whose stored name is
	 * no readable image.
	 */
	public static String createBulletImage(Object pic, int id) {
		// choice: the bullet's picture is looked up like any picture object, not drawn anew
		return getImagePath(pic, id);
	}

}
