/*
 * Writes a spreadsheet, word-processing or presentation model out as a zipped package. save picks
 * a writer from the docType given to the constructor and writes each XML document that writer
 * built to a fixed file name under its docName directory. It then zips that directory, with
 * zipDirectory allocating the shared copy buffer and walking the tree through addToZip. In
 * byte-array mode the zip goes to a temporary file whose bytes toBytes returns; otherwise it goes
 * to the writer's entryName. dispose runs at the end of every save, dropping the buffer and
 * releasing the writer.
 */
package emo.fc.export2;

import emo.commonkit.FileFormatUtil;
import emo.fc.convert.ShapeUtil;
import emo.fc.i.docload.UofWordWriter;
import emo.fc.i.export2.SpreadsheetXmlWriter;
import emo.fc.i.presentation.PresentationExporter;
import emo.fc.para.FileUtil2;
import emo.i.build.BuildStore;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.sheet.WorkBook;
import emo.system.ErrorLog;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DocumentExporter implements BuildStore {

	/**
	 * Selects the writer in save: 0 builds from a WorkBook, 1 from a WPDocument, 2 from a
	 * PresentationModel; any other value makes save return false.
	 */
	private int docType;
	private AbstractUofWriter task;
	private int readCount;
	/**
	 * Allocated only by zipDirectory and nulled by dispose, so addToZip needs zipDirectory to have
	 * run first; readCount holds each read's byte count.
	 */
	private byte[] buffer;
	/**
	 * Filled only in byte-array mode, and dispose does not clear it, so toBytes keeps returning
	 * the last such result.
	 */
	private byte[] resultBytes;

	public DocumentExporter(int type) {
		docType = type;
	}

	@Override
	public void open() {
		FileFormatUtil.ensureDirectories();
	}

	/**
	 * Entry names are paths relative to rootPath with / separators: with root /w/doc, the file
	 * /w/doc/app/userdata.xml becomes app/userdata.xml.
	 */
	public void addToZip(File file, String rootPath, ZipOutputStream zos) throws IOException {

		String entryName = file.toString();

		// 计算相对于根的相对路径
		if (entryName.startsWith(rootPath)) {
			entryName = entryName.substring(rootPath.length());
			if (entryName.length() > 0) {
				// 去掉开头的分隔符，并将分隔符统一为 /
				entryName = entryName.substring(1).replace(File.separator, "/").replace("\\", "/");
			}
		}

		// The root directory maps to an empty name, so it gets no entry of its own and its
		// children sit at the top of the archive.
		if (file.isDirectory()) {
			// 创建目录条目(末尾加 /)
			if (entryName.length() > 0) {
				ZipEntry dirEntry = new ZipEntry(entryName + "/");
				zos.putNextEntry(dirEntry);
				zos.closeEntry();
			}

			// listFiles returns null on an I/O error, and such a directory is then skipped.
			File[] fs = file.listFiles();
			if (fs != null) {
				for (File f : fs) {
					if (f != null) {
						addToZip(f, rootPath, zos);
					}
				}
			}
		} else if (file.isFile()) {
			FileInputStream in = new FileInputStream(file);
			ZipEntry zp = new ZipEntry(entryName);
			zos.putNextEntry(zp);

			// read returns -1 at end of stream; data is copied in chunks of at most the buffer
			// length, 512 bytes when zipDirectory allocated it.
			while ((readCount = in.read(buffer)) > 0) {
				zos.write(buffer, 0, readCount);
			}

			zos.closeEntry();
			in.close();
		}
	}

	public void zipDirectory(String srcDirStr, String zipFileName) {
		try {
			buffer = new byte[512];

			File srcDir = new File(srcDirStr);
			// Any exception while zipping is caught and printed here and is not passed on to the
			// caller.
			ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipFileName));
			addToZip(srcDir, srcDirStr, zos);

			zos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean save(Object data, File file, String fileName) {
		boolean uof = false;
		// This return comes before the try, so dispose is called directly; every later return goes
		// through the finally block's dispose.
		if (data == null || file == null || fileName == null) {
			dispose();
			return false;
		}
		try {
			switch (docType) {
			case 0:
				WorkBook sheet = (WorkBook) data;
				if (sheet == null) {
					return false;
				}
				task = new SpreadsheetXmlWriter(docType, sheet, file, fileName);
				uof = task.usesExtension();
				break;
			case 2:
				PresentationModel graph = (PresentationModel) data;
				if (graph == null) {
					return false;
				}
				task = new PresentationExporter(docType, graph, file, fileName);
				uof = task.usesExtension();
				break;
			case 1:
				WPDocument doc = (WPDocument) data;
				if (doc == null || doc.getSysSheet() == null || doc.getAuxSheet() == null) {
					return false;
				}
				task = new UofWordWriter(docType, doc, file, fileName);
				uof = task.usesExtension();
				break;
			default:
				return false;
			}
			boolean succeeded = false;

			// When the writer's usesExtension is false, nothing is written and save returns false.
			if (uof) {
				// docName is the staging directory that receives the XML files and is the zip
				// source; entryName is the output zip path outside byte-array mode.
				if (task.docName == null || task.entryName == null) {
					return false;
				}
				if (task.settingsDocument != null) {
					task.saveXml(task.docName + File.separator + "uof.xml", task.settingsDocument);
				}
				if (task.rulesDocument != null) {
					task.saveXml(task.docName + File.separator + "rules.xml", task.rulesDocument);
				}
				if (task.bodyDocument != null) {
					task.saveXml(task.docName + File.separator + "styles.xml", task.bodyDocument);
				}
				if (task.bookmarkDocument != null) {
					task.saveXml(task.docName + File.separator + "bookmarks.xml", task.bookmarkDocument);
				}
				if (task.hyperlinkDocument != null) {
					task.saveXml(task.docName + File.separator + "hyperlinks.xml", task.hyperlinkDocument);
				}
				if (task.chartDocument != null) {
					task.saveXml(task.docName + File.separator + "theme.xml", task.chartDocument);
				}
				if (task.document != null) {
					task.saveXml(task.docName + File.separator + "extend.xml", task.document);
				}
				// userdata.xml is the only file placed in a subdirectory, so app is created before
				// saving it.
				if (task.styleDocument != null) {
					String appDir = task.docName + File.separator + "app";
					FileUtil2.ensureDirectory(appDir);
					task.saveXml(appDir + File.separator + "userdata.xml", task.styleDocument);
				}
				if (task.shapeDocument != null) {
					task.saveXml(task.docName + File.separator + "chart.xml", task.shapeDocument);
				}
				if (MainControl.isbyteArrayMode()) {
					// The temporary zip path is FileUtil2.fcDir followed by temp and the writer's
					// fileName.
					String zipFile = FileUtil2.fcDir + "temp" + task.fileName;
					zipDirectory(task.docName, zipFile);
					File zip = new File(zipFile);
					resultBytes = FileFormatUtil.readAllBytes(zip);
				} else {
					zipDirectory(task.docName, task.entryName);
				}
				succeeded = true;
			}
			return succeeded;
		} catch (Exception err) {
			// Failures are logged to both loggers and turn into a false result.
			ShapeUtil.logException(err);
			ErrorLog.logException(err);
			return false;
		} finally {
			dispose();
		}
	}

	@Override
	public void release() {
	}

	@Override
	public byte[] toBytes() {
		return resultBytes;
	}

	@Override
	public void dispose() {
		buffer = null;
		if (task != null) {
			task.release();
			task = null;
		}
	}
}
