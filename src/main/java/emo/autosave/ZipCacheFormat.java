/*
 * Packs data as one raw 10248-byte header block with byte 10239 set to 2, followed by a zip stream
 * holding the rest of the input in a single entry named "zip". save reverses this, writing the
 * header with byte 10239 set to 0 and the unzipped rest, and isValid tests that byte.
 */
package emo.autosave;

import emo.commonkit.FileFormatUtil;
import emo.system.ErrorLog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipCacheFormat implements CacheFormat {

	@Override
	public byte[] toBytes(Object data) {
		if (null == data) {
			return null;
		}

		File newFile = null;
		InputStream zin = null;
		ZipOutputStream out = null;

		try {

			// 创建临时文件
			String filePath = DocumentSaver.backupDir + File.separatorChar + "111111";
			newFile = new File(filePath);
			byte[] bytes = new byte[10248];

			// 创建文件输入流
			if (data instanceof File)
				zin = new FileInputStream((File) data);
			else if (data instanceof byte[])
				zin = new ByteArrayInputStream((byte[]) data);

			// 创建临时文件输出流
			FileOutputStream fileOutputStream = new FileOutputStream(newFile);

			// 创建分类标记,写入临时文件
			zin.read(bytes);
			// The header block stays uncompressed so isValid can seek straight to 10239; the whole
			// array is written whatever the first read filled.
			bytes[10239] = 2;
			fileOutputStream.write(bytes);

			// 将输入流内容以ZipEntry的形式写入临时文件
			out = new ZipOutputStream(fileOutputStream);
			out.putNextEntry(new ZipEntry("zip"));
			int length;
			while ((length = zin.read(bytes)) != -1) {
				out.write(bytes, 0, length);
			}

			// 关闭流
			zin.close();
			out.closeEntry();
			out.close();
			fileOutputStream.close();

			// 将文件转换为字节或者文件
			byte[] newBytes = null;
			if (data instanceof File) {
				DocumentSaver.writeTo(newFile, (File) data, 0, -1L);
			} else if (data instanceof byte[]) {
				FileInputStream fin = new FileInputStream(newFile);
				newBytes = new byte[(int) newFile.length()];
				fin.read(newBytes);
				fin.close();
			}

			// 删除多余的临时文件
			newFile.delete();

			return newBytes;
		} catch (IOException e) {
			// 删除临时文件
			if (newFile.exists()) {
				newFile.delete();
			}
			ErrorLog.logException(e);
		}

		return null;
	}

	@Override
	public boolean save(Object data, File file) {
		if (null == data) {
			return false;
		}

		File newFile = null;

		try {
			// 创建新文件对象，将data的内容写入临时文件
			newFile = new File(FileFormatUtil.getCanonicalPathOrEmpty(file) + "1");
			DocumentSaver.writeTo(data, newFile, 0, -1L);
			byte[] bytes = new byte[10248];

			// 创建临时文件输入流
			FileInputStream fin = new FileInputStream(newFile);
			// 创建文件输出流
			FileOutputStream out = new FileOutputStream(file);

			// 创建分类标记,写入文件
			fin.read(bytes);
			bytes[10239] = 0;
			out.write(bytes);

			// 创建zip输入流
			ZipInputStream zin = new ZipInputStream(fin);
			if (zin.getNextEntry() == null) {
				return false;
			}

			// 将zip临时文件的内容(一个ZipEntry)写入新的文件中
			int length;
			while ((length = zin.read(bytes)) != -1) {
				out.write(bytes, 0, length);
			}
			// 关闭流
			zin.closeEntry();
			zin.close();
			fin.close();
			out.close();

			// 删除临时文件
			newFile.delete();
			return true;
		} catch (IOException e) {
			if (file.exists()) {
				// 删除目标文件
				file.delete();
			}
			if (newFile != null) {
				// 删除临时文件
				newFile.delete();
			}
			ErrorLog.logException(e);
		}

		return false;
	}

	// 判断文件是否为zip格式
	@Override
	public boolean isValid(Object data) throws IOException {
		// True only when the byte at 10239 is 2, the value toBytes stamps; a source openReader
		// cannot open gives false.
		RecordStream in = FileFormatUtil.openReader(data);
		if (in == null) {
			return false;
		}
		in.seek(10239);
		boolean isValid = in.readByte() == 2;
		in.close();
		return isValid;
	}
}
