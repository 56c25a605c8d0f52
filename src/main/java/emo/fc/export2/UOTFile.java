/*
 * Loads a zipped UOF package into an application document. buildFile unpacks the source, given as
 * a path or as bytes with a path, into a fresh temporary directory. It reads uof.xml there to set
 * formatType, and if the running application type allows that format, it creates the matching
 * loader and runs it. getDocument then asks that loader for the document. dispose deletes the
 * extracted files and clears the loader, so getDocument returns null after it.
 */
package emo.fc.export2;

import emo.commonkit.FileFormatUtil;
import app.doors.DoorsDocument;
import emo.fc.convert.ShapeUtil;
import emo.fc.export.UofConstants;
import emo.fc.i.docload.DocumentSettingsLoader;
import emo.fc.i.export2.WorkbookXmlLoader;
import emo.fc.i.presentation.SlideXmlLoader;
import emo.fc.para.FileUtil2;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import emo.main.MainApp;
import emo.system.MessageDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.dom4j.Element;
import orge.dom4j.io.ESAXReader;

public class UOTFile extends AbstractBuilder implements Builder {

	private DoorsDocument document;
	/** 需要加载的临时目录 */
	public String extractDir;
	private String sourcePath;
	private byte[] sourceBytes;
	/**
	 * Stays -1 until detectFormat recognises the package; it then becomes 32, 33 or 34 for the
	 * first, second or third entry of UofConstants.mimeSubtypes.
	 */
	private int formatType = -1;
	private AbstractDocumentLoader converter;

	public UOTFile() {
	}

	public UOTFile(File file) {
		this.sourcePath = file.getPath();
	}

	public UOTFile(byte[] bs, String path) {
		this.sourceBytes = bs;
		this.sourcePath = path;
	}

	/**
	 * Returns null for any failure, whether the file is missing or the XML cannot be parsed;
	 * detectFormat treats that as an unrecognised package.
	 */
	private Element readRootElement(String path) {
		try {
			ESAXReader xmlReader = new ESAXReader();
			return xmlReader.read(new FileInputStream(path)).getRootElement();
		} catch (Exception ex) {
			return null;
		}
	}

	private void detectFormat() {
		Element root = readRootElement(extractDir + "uof.xml");
		if (root == null) {
			return;
		}

		String attr = root.attributeValue("version_0003");
		// Only packages whose version attribute trims to 2.0 are recognised; anything else leaves
		// formatType at -1.
		if (attr == null || !"2.0".equals(attr.trim())) {
			return;
		}

		attr = root.attributeValue("mimetype_0001");
		if (UofConstants.mimeSubtypes[0].equalsIgnoreCase(attr)) {
			formatType = 32;
		} else if (UofConstants.mimeSubtypes[1].equalsIgnoreCase(attr)) {
			formatType = 33;
		} else if (UofConstants.mimeSubtypes[2].equalsIgnoreCase(attr)) {
			formatType = 34;
		}
	}

	/**
	 * Directories named data, in any letter case, are not descended into. Because File.delete does
	 * not remove a non-empty directory, such a directory with contents and each directory above it
	 * stay on disk.
	 */
	private void deleteRecursive(File target) {
		if (target.exists()) {
			if (target.isDirectory() && !target.getName().equalsIgnoreCase("data")) {
				File[] entries = target.listFiles();
				if (entries != null) {
					for (File entry : entries) {
						deleteRecursive(entry);
					}
				}
			}
			target.delete();
		}
	}

	@Override
	public void buildFile(int type) {
		try {
			if (sourcePath == null) {
				return;
			}
			String path = FileUtil2.getFcDir();
			int n = (int) (Math.random() * 1000000000);
			long ltime = System.currentTimeMillis();
			// The random number and current millis are concatenated, then the source file name is
			// added. For example, source /in/a.uot with n 42 gives fcDir + 42<millis>/a.uot/. The
			// trailing separator lets detectFormat append uof.xml directly.
			extractDir = path + n + ltime + File.separator + sourcePath.substring(sourcePath.lastIndexOf(File.separator) + 1) + File.separator;
			if (sourceBytes == null) {
				FileFormatUtil.extractZipFile(sourcePath, extractDir);
			} else {
				FileFormatUtil.extractZip(sourceBytes == null ? new FileInputStream(sourcePath) : new ByteArrayInputStream(this.sourceBytes), extractDir);
			}
			detectFormat();
			if (formatType == -1) {
				return;
			}
			int bf = MainApp.getInstance().getAppType();
			switch (formatType) {
			case 32:
				// A negative app type accepts every format; otherwise the app type must match (1
				// here, 0 for 33, 2 for 34). Otherwise a message is shown and converter stays
				// null, so getDocument returns null.
				if (bf < 0 || bf == 1) {
					converter = new DocumentSettingsLoader(sourcePath, extractDir, formatType);
					converter.onProgress(type);
				} else {
					MessageDialog.showOnUiThread("w10418");
				}
				break;
			case 33:
				if (bf < 0 || bf == 0) {
					converter = new WorkbookXmlLoader(sourcePath, extractDir, formatType);
					converter.onProgress(type);
				} else {
					MessageDialog.showOnUiThread("w10418");
				}
				break;
			case 34:
				if (bf < 0 || bf == 2) {
					converter = new SlideXmlLoader(sourcePath, extractDir, formatType);
					converter.onProgress(type);
				} else {
					MessageDialog.showOnUiThread("w10418");
				}

				break;
			}
		} catch (Exception e) {
			ShapeUtil.logException(e);
		}
	}

	@Override
	public int getFileType() {
		return formatType;
	}

	@Override
	public DoorsDocument getDocument() {
		if (converter == null) {
			return null;
		}
		// Delegates to the loader on each call; nothing is cached here.
		return converter.createContext();
	}

	@Override
	public void dispose() {
		if (extractDir != null) {
			deleteRecursive(new File(extractDir));
		}
		document = null;
		sourcePath = null;
		extractDir = null;
		sourceBytes = null;
		converter = null;
	}

	@Override
	public void prepare() {

	}

	@Override
	public void finish() {

	}
}
