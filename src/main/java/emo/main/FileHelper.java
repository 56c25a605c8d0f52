/*
 * Static helpers that load, save and export documents for the spreadsheet, presentation and
 * word-processing views. Loading drives a DocumentLoader builder through prepare, buildFile and
 * finish. Saving routes a model object to a BuildStore chosen by a format code. PDF and PNG export
 * paints slides, pages or sheet regions onto android PdfDocument pages or bitmaps. The spreadsheet
 * exporters share one walk: measure the content extent, turn it into view pixels, then step
 * through page-sized tiles snapped to cell edges, keeping tiles where hasDataInRect finds content.
 * These walks change the shared view's zoom, scroll, selected sheet and freeze state, plus
 * MainApp's save-as-PDF flag and EditUndoHelper.formatPaintingLocked, and restore them on the
 * normal exit.
 */
package emo.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.util.Log;
import android.view.View;

import com.android.a.a.j;
import com.android.a.a.ae;
import com.android.a.a.e.e;
import android.os.AsyncTask;
import com.cyvelia.OfdDocumentView;

import emo.i.build.BuildOptions;
import emo.i.build.BuildStore;
import emo.i.build.Builder;
import emo.editor.control.EditableObject;
import emo.book.model.Sheet;
import emo.book.model.Workbook;
import emo.doc.model.Document2;
import emo.i.i.layout.LayoutView;
import emo.i.i.layout.RootView;
import emo.style.FormulaException;
import emo.commonkit.EditUndoHelper;
import emo.commonkit.FileFormatUtil;
import emo.commonkit.MeasureUtil;
import emo.commonkit.font.FontCanvasHolder;
import emo.commonkit.font.FontGraphics;
import emo.commonkit.font.FontNameUtil;
import app.doors.CellRange;
import app.doors.DoorsDocument;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.fileconvert.DocumentLoader;
import emo.fc.compound.CompoundDocument;
import emo.fc.export2.UOTFile;
import emo.fc.para.FileUtil2;
import emo.graphics.ObjectEditView;
import app.shape.edit.CellChange;
import emo.drawing.shape.ShapeObject;
import emo.ofd.control.OWord;
import emo.pg.model.PresentationModel;
import emo.pg.model.SlideHelper;
import emo.pg.model.shape.SlideObject;
import emo.pg.model.group.Slide;
import emo.presentation.view.PresentationView;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.embed.SheetView;
import emo.sheet.SheetModel;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.StoragePaths;
import app.wp.control.EWord;
import app.wp.control.PageThumbnailer;
import emo.wp.layout.DocumentView;
import emo.wp.layout.LayoutInfo;
import emo.wp.layout.PageView;
import emo.wp.model.WPDocument;
import emo.wp.model.WPDocumentTextUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Vector;

import org.xml.sax.SAXParseException;

import org.dom4j.DocumentException;

public class FileHelper {

	private static boolean isClick;

	public static boolean isShowingW60231Dlg;

	public static boolean isSaveTime;

	// 保存文件自动添加扩展名
	public static String getFileName(DoorsDocument binder, File frame, String name) {

		// The extension test runs on a lower-cased copy, so "A.DOC" also matches. Whatever is
		// returned keeps the caller's original casing.
		String filename = name.toLowerCase();
		// A name that already ends in one of these seven extensions is returned untouched. Any
		// other name gets the extension of the bound document's current name appended.
		if (filename.endsWith(".ppt") || filename.endsWith(".xls") || filename.endsWith(".doc")
				|| filename.endsWith(".xlt") || filename.endsWith(".dot") || filename.endsWith(".pot")
				|| filename.endsWith(".txt"))
			return name;

		String path = frame.getAbsolutePath();
		if (path == null || path.length() == 0) {
			binder.getDocName();
		}
		// The extension is everything from the last dot of the document name, dot included.
		// Document "report.xls" with name "budget" gives "budget.xls", and "budget.pdf" becomes
		// "budget.pdf.xls". A document name with no dot leaves name as it is.
		int size = binder.getDocName().lastIndexOf('.');
		if (size < 0)
			return name;

		return name + binder.getDocName().substring(size);
	}

	/**
	 * Reduces an exception to an integer code. A FormulaException supplies its own error code,
	 * FileNotFoundException maps to -2, and every other exception maps to 3.
	 */
	public static int getExceptionType(Exception e) {
		if (e instanceof FormulaException) {
			FormulaException fe = (FormulaException) e;

			return fe.getErrorCode();
		} else if (e instanceof FileNotFoundException) {
			return -2;
		} else {
			return 3;
		}
	}

	/**
	 * Creates path and any missing parent directories unless it already is a directory. The
	 * returned flag is true whenever no exception escapes, whatever mkdirs itself reports.
	 */
	public static boolean mkDir(String path) {
		boolean b = false;
		File file = new File(path);
		try {
			if (!file.isDirectory()) {
				file.mkdirs();
			}
			b = true;
		} catch (Exception e) {
		}
		return b;
	}

	/**
	 * 获取默认保存路径
	 */
	public static String getDefaultSavePath() {
		return StoragePaths.getPath(0);
	}

	/**
	 * Returns the directory part of the frame's absolute path, keeping the trailing separator:
	 * "/data/docs/a.doc" gives "/data/docs/". An empty path falls back to the default save path,
	 * and a path with no separator is returned whole.
	 */
	public static String getFilePath(File frame) {
		String path = frame.getAbsolutePath();
		if (path == null || path.length() == 0) {
			return getDefaultSavePath();
		}
		int i = path.lastIndexOf(File.separator);
		if (i != -1) {
			path = path.substring(0, i + 1);
		}
		return path;
	}

	// 是否可修改
	public static boolean isEdit(DoorsDocument binder) {
		// A null binder is never editable. Save mode 0 makes the document editable regardless of
		// isEditable; any other mode defers to isEditable.
		return binder != null && (binder.getDocumentSaver().getSaveMode() == 0 || binder.isEditable());
	}

	/**
	 * Replaces fileName with a PNG encoding of image at quality 100, then fires application action
	 * 449 on the application singleton. Any failure, in the write or in the action, is printed and
	 * swallowed, so callers cannot tell whether the file was written.
	 */
	public static void saveImageFile(Bitmap image, String fileName) {
		try {
			File f = new File(fileName);
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();
			YozoApplication.getInstance().performActionFromApplication(449, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 把输入流的内容写入文件
	public static void createFile(InputStream is, File file) throws IOException {

		// Copies the whole stream in 1 KB chunks. Only the output stream is closed here; the
		// caller keeps ownership of is and must close it. Open, read and write failures propagate
		// as IOException, while a failure while closing the output is ignored. The loop stops on a
		// read of 0 as well as at end of stream.
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = is;
			out = new FileOutputStream(file);
			byte buffer[] = new byte[1024];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e2) {
				}
			}
		}
	}

	public static File getFile(String fileName) {
		return new File(fileName);

	}

	public static String getTempFilePath() {
		return StoragePaths.getPath(6);
	}

	/**
	 * 把Asset中的文件复制到temp目录下
	 * 
	 * @param context
	 * @param rFileName
	 *            目标文件名
	 * @param fileNName
	 *            源文件路径
	 * @return 复制后的文件路径，失败时为 null
	 */
	public static String getTempFilePath(Context context, String rFileName, String fileNName) {
		// A file that already lies inside the app's private files directory needs no copy, so its
		// path is returned as is.
		if (context != null && context.getFilesDir() != null
				&& fileNName.startsWith(context.getFilesDir().getAbsolutePath())) {
			return fileNName;
		}
		// A named target is built only when the source path has a separator past position 0.
		// Otherwise tName stays equal to the temp directory itself.
		int a = fileNName.lastIndexOf(java.io.File.separator);
		String fName = rFileName;
		String tempDir = FileUtil2.getTempDir();
		String tName = tempDir;
		if (a > 0)
		{
			// A null or empty rFileName is replaced by "empty". The supplied name becomes the
			// whole file name, with no extension copied from the source.
			tName = tempDir + (fName == null || fName.length() < 1 ? "empty" : fName);
			// Template extensions on the source become their document counterparts on the copy.
			// With rFileName "memo" and source ".../letter.dot", the copy is tempDir + "memo.doc".
			// Sources with any other extension get no extension appended.
			if (fileNName.endsWith(".dot")) {
				tName += ".doc";
			} else if (fileNName.endsWith(".pot")) {
				tName += ".ppt";
			} else if (fileNName.endsWith(".xlt")) {
				tName += ".xls";
			}
		}
		// A stale copy is removed and an empty file is created, with its parent directories,
		// before any bytes are read. The target therefore exists even if the copy below fails.
		File tempFile = new File(tName);
		if (tempFile.exists())
			tempFile.delete();
		try {
			tempFile.getParentFile().mkdirs();
			tempFile.createNewFile();
			// Paths starting with "template" are read from the app assets through context; every
			// other path is opened as a regular file. context is dereferenced here only on the
			// asset branch.
			if (fileNName.startsWith("template")) {
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
				InputStream in = context.getAssets().open(fileNName);
				createFile(in, tempFile);
			} else {
				File oldFile = new File(fileNName);
				InputStream in = new FileInputStream(oldFile);
				createFile(in, tempFile);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The result depends only on whether the temp file exists, so null comes back only when it
		// could not be created.
		if (tempFile.exists())
			return tempFile.getAbsolutePath();
		else
			return null;
	}

	/**
	 * Copies the template to the temp directory with no target name, opens the copy without crypt
	 * mode and returns its first record. It returns null when loading yields no document or the
	 * document has no records.
	 */
	public static DoorsRecord getPGTemplateSheet(Context context, String fileNName) {
		String tempFile = getTempFilePath(context, null, fileNName);
		OpenFileResult r = openTempFile(new File(tempFile), false);
		if (r != null && r.binder != null) {
			Vector<DoorsRecord> sheets = r.binder.getRecords();
			if (sheets != null && sheets.size() > 0) {
				return sheets.get(0);
			}
		}
		return null;
	}

	/**
	 * Outcome of openFileHead, openFileDirectly and openTempFile. result keeps its initial 0 even
	 * on the early returns where the builder or its document is null, so a null binder is what
	 * marks a failed load. fileType starts at -1 and is overwritten with the requested or remapped
	 * type. reader is filled only by openFileHead.
	 */
	public static class OpenFileResult {
		public int result = 0;
		public int mSheetIndex;
		public int fileType = -1;
		public DoorsDocument binder = null;
		public String fileName = "";
		public Object obj;
		public BuildOptions reader = null;

		public OpenFileResult() {
		}

		public OpenFileResult(int result, int fileType, DoorsDocument binder) {
			this.result = result;
			this.fileType = fileType;
			this.binder = binder;
		}
	}

	/**
	 * Loads in through a DocumentLoader builder opened with both loader flags false. Unlike
	 * openFileDirectly, it keeps that builder in r.reader without disposing it, so the caller
	 * holds the live builder.
	 */
	public static OpenFileResult openFileHead(File in, CompoundDocument doc, int type, boolean cryptMode, UOTFile uotFile)
			throws FormulaException, IOException, CloneNotSupportedException, SAXParseException, DocumentException {
		OpenFileResult r = new OpenFileResult();
		r.fileType = type;
		Builder reader = DocumentLoader.open(type, in, doc, false, null, false);
		if (reader == null)
			return r;
		r.reader = reader;
		// The three builder calls run in this order before getDocument is read. buildFile receives
		// 1 when cryptMode is set and 2 otherwise.
		reader.prepare();
		reader.buildFile(cryptMode ? 1 : 2);
		reader.finish();
		if (reader.getDocument() == null)
			return r;
		r.binder = reader.getDocument();
		r.result = 0;
		// Requested type 40 is reported to callers as type 4; every other requested type is passed
		// through unchanged.
		if (r.fileType == 40)
			r.fileType = 4;
		// Only in crypt mode do the font names go through FontNameUtil.apply, door value
		// 600001/1/18 get set to false and the document saver get attached to the binder. Plain
		// opens skip all three steps.
		if (cryptMode) {
			FontNameUtil.apply(r.binder);

			r.binder.setDoorValue(600001, 1, 18, Boolean.valueOf(false));
			r.binder.getDocumentSaver().attach(r.binder);
		}
		return r;
	}

	/**
	 * Uses the same builder sequence as openFileHead, but the loader is opened with both flags
	 * true. The builder is disposed once its document and detected type have been read, so
	 * r.reader stays null.
	 */
	public static OpenFileResult openFileDirectly(File in, CompoundDocument doc, int type, boolean cryptMode, UOTFile uotFile)
			throws FormulaException, IOException, CloneNotSupportedException, SAXParseException, DocumentException {
		OpenFileResult r = new OpenFileResult();
		r.fileType = type;
		Builder reader = DocumentLoader.open(type, in, doc, true, null, true);
		if (reader == null)
			return r;
		reader.prepare();
		reader.buildFile(cryptMode ? 1 : 2);
		reader.finish();
		if (reader.getDocument() == null)
			return r;
		r.binder = reader.getDocument();

		r.result = 0;
		int mapped = 5;
		// Requested type 8 is resolved from the type the builder detected: 15 or 16 give 4, 17
		// gives 5, 18 gives 6, and anything else gives 8. For example, a detected 16 returns
		// fileType 4 and a detected 20 returns 8.
		if (r.fileType == 8) {
			r.fileType = reader.getFileType();
			if (r.fileType == 15 || r.fileType == 16) {
				mapped = 4;
			} else if (r.fileType != 17) {
				mapped = r.fileType == 18 ? 6 : 8;
			}
			r.fileType = mapped;
		} else if (r.fileType == 40 || r.fileType == 7) {
			r.fileType = 4;
		} else if (r.fileType == 12) {
			r.fileType = mapped;
		}
		// The builder is released only after its last query above, getFileType included. r.binder
		// keeps the document reference.
		reader.dispose();
		if (cryptMode) {
			FontNameUtil.apply(r.binder);

			r.binder.setDoorValue(600001, 1, 18, Boolean.valueOf(false));
			r.binder.getDocumentSaver().attach(r.binder);
		}
		return r;
	}

	/**
	 * Opens a detected file for temporary use, attempting only detected types 1, 27, 28 and 29.
	 * Type 1 is a compound container whose inner document type is read from the container, and -1
	 * from that probe means unrecognised. Every other outcome, including any exception, yields
	 * null.
	 */
	public static OpenFileResult openTempFile(File in, boolean cryptMode) {
		int b = FileFormatUtil.detectFileType(in);
		if (b == 1 || b == 28 || b == 29 || b == 27) {
			try {
				CompoundDocument doc = null;
				int type = b;
				if (type == 1) {
					doc = new CompoundDocument();
					doc.openFile(in, false);
					type = doc.detectType();
				}
				if (type == -1) {
					return null;
				}
				OpenFileResult r = openFileDirectly(in, doc, type, cryptMode, null);
				// Crypt-mode opens record in as the saver's target file; plain opens set binder
				// flag 1073741824 instead.
				if (r.result == 0) {
					if (cryptMode)
						r.binder.getDocumentSaver().setFile(in);
					else
						r.binder.setFlag(1073741824);
					return r;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Marks a document as unmodified by clearing three things: the workbook's must-save flag, each
	 * record's modified flag and the binder's dirty flag. It is synchronized on the FileHelper
	 * class, and a null binder is ignored.
	 */
	static synchronized void resetFlag(DoorsDocument binder) {
		if (binder == null) {
			return;
		}
		Workbook workbook = binder.getWorkBook();
		if (workbook != null) {
			workbook.mustSave(false);
		}
		Vector<DoorsRecord> records = binder.getRecords();
		if (records != null) {
			int size = records.size();
			for (int i = 0; i < size; i++) {
				DoorsRecord record = records.elementAt(i);
				if (record != null && record.isModified()) {
					record.setModified(false);
				}
			}
		}
		binder.setDirty(false);
	}

	/**
	 * Exports the viewer's slides as vector PDF pages of the slide's own size, looping up to the
	 * larger of getPage and getSlideCount. It returns false when the viewer is not a presentation
	 * view or filePath is null. Any Throwable deletes the partial file and returns false.
	 */
	public static boolean savePptToPdf(Object mContentViewer, File filePath, AsyncTask task) {
		FileOutputStream fos = null;

		if (mContentViewer != null && filePath != null && mContentViewer instanceof PresentationView) {

			try {
				PresentationView pView = (PresentationView) mContentViewer;
				PresentationModel presentation = pView.getPresentation();
				// The slide size is read once, and its a and b fields become the width and height
				// of every page.
				com.android.a.a.j size = presentation.getSlideSize();
				int PCount = Math.max(presentation.getPage(), presentation.getSlideCount());
				String name = filePath.getAbsolutePath();

				File pdfFile = new File(name);
				if (pdfFile.exists()) // 检查文件是否存在
				{
					pdfFile.delete();
				}
				PdfDocument document = new PdfDocument();

				fos = new FileOutputStream(name);

				for (int i = 0; i < PCount; i++) {
					// Cancellation is checked before each slide. On cancel the loop stops, but the
					// pages already finished are still written out and true is returned.
					if (task != null && task.isCancelled()) {
						task.cancel(true);
						break;
					}
					Slide slide = presentation.getSlide(i);
					SlideObject slideObject = new SlideObject();
					slideObject.setSlide(slide);
					int pptWidth = size.a;
					int pptHeight = size.b;

					new LayoutInfo().setPrintMode(true);
					// PDF page numbers follow the slide index i, starting at 0.
					PdfDocument.Page pdfPage = document.startPage(new PdfDocument.PageInfo.Builder(pptWidth, pptHeight, i).create());
					Canvas canvas = pdfPage.getCanvas();
					// Each slide paints through a FontGraphics that wraps this page's canvas with
					// device id 1, rather than through the screen canvas.
					FontGraphics fg = FontCanvasHolder.obtain(MainTool.getContext(), canvas);
					fg.setDeviceID(1);
					float drawHeight = pptHeight;
					slideObject.paintForInkEdit(fg, 0.0F, 0.0F, pptWidth, drawHeight, drawHeight, -1, 1.0F, 1.0F, true, 0, false);
					document.finishPage(pdfPage);

				}

				// 将pdf装入文件中
				OutputStream outputStream = new FileOutputStream(name);
				// The document is serialized only after every page has been finished; PdfDocument
				// does not write while a page is still open.
				document.writeTo(outputStream);
				// 关闭文件流
				outputStream.close();
				// 关闭pdf对象
				document.close();
				fos.flush();
				fos.close();
				return true;
			} catch (Throwable e) {
				new File(filePath.getAbsolutePath()).delete();
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Print variant of savePptToPdf that walks the same slide range but emits only slides whose
	 * zero-based index is in list. Each emitted page keeps its original slide index as the page
	 * number.
	 */
	public static boolean savePPttpdfForPrint(Object mContentViewer, File filePath, AsyncTask task,
			ArrayList<Integer> list, boolean prPrint, String clipsName) {
		FileOutputStream fos = null;

		if (mContentViewer != null && filePath != null && mContentViewer instanceof PresentationView) {
			try {
				PresentationView pView = (PresentationView) mContentViewer;
				PresentationModel presentation = pView.getPresentation();
				com.android.a.a.j size = presentation.getSlideSize();
				int PCount = Math.max(presentation.getPage(), presentation.getSlideCount());
				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();
				// 创建一个pdf对象
				PdfDocument document = new PdfDocument();
				fos = new FileOutputStream(name);
				for (int i = 0; i < PCount; i++) {

					if (task != null && task.isCancelled()) {
						task.cancel(true);
						break;
					}
					// list is compared with the boxed loop index, so it must hold zero-based slide
					// indices. A slide missing from list produces no page.
					if (!list.contains(i))
						continue;

					Slide slide = presentation.getSlide(i);
					SlideObject slideObject = new SlideObject();
					slideObject.setSlide(slide);
					int pptWidth = size.a;
					int pptHeight = size.b;

					new LayoutInfo().setPrintMode(true);
					PdfDocument.Page pdfPage = document.startPage(new PdfDocument.PageInfo.Builder(pptWidth, pptHeight, i).create());
					Canvas canvas = pdfPage.getCanvas();
					FontGraphics fg = FontCanvasHolder.obtain(MainTool.getContext(), canvas);
					fg.setDeviceID(1);
					// The page is exactly the slide size, so both centering offsets evaluate to 0
					// and the slide fills the page.
					slideObject.paintForInkEdit(fg, (pptWidth - size.a) / 2, (pptHeight - size.b) / 2, size.a,
							size.b, pptHeight, -1, 1.0F, 1.0F, true, 0, false);
					document.finishPage(pdfPage);
				}
				OutputStream outputStream = new FileOutputStream(name);
				document.writeTo(outputStream);
				outputStream.close();
				document.close();
				fos.flush();
				fos.close();
				return true;

			} catch (Throwable e) {
				new File(filePath.getAbsolutePath()).delete();
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Writes every slide as an image of slide size into a folder named StoragePaths.storageRoot
	 * followed directly by format. Files are named format plus slide number plus suffix, numbered
	 * from the presentation's first index: format "png" with first index 1 puts the first slide at
	 * root + "png/png1.png". On success a message with the folder path is shown on the UI thread;
	 * exceptions are logged and false returned.
	 */
	protected static boolean savePGToImage(PresentationView pView, String format) {
		String suffix = "." + format;
		String dirPath = StoragePaths.storageRoot + "/AppFiles/example.viewer";
		File dir = new File(StoragePaths.storageRoot + format);
		boolean saved = false;
		try {
			if (!dir.exists()) {
				dir.mkdir();
				Runtime.getRuntime().exec("chmod 777 " + dirPath);
			}
			PresentationModel presentation = pView.getPresentation();
			com.android.a.a.j size = presentation.getSlideSize();
			int pptWidth = size.a;
			int pptHeight = size.b;
			// A single slide-sized image buffer is created once and handed to SlideHelper for
			// every slide.
			com.android.a.a.e.e image = new com.android.a.a.e.e(pptWidth, pptHeight, 1);
			int count = presentation.getSlideCount();
			String prefix = dir.getCanonicalPath() + "/" + format;
			int startNumber = presentation.getFirstIndex();
			for (int i = 0; i < count; i++) {
				// 文件编号从起始页码开始
				SlideHelper.saveSlideImage(presentation.getSlide(i), pptWidth, pptHeight, image,
						new File(prefix + (i + startNumber) + suffix).getCanonicalPath());
			}
			MessageDialog.showOnUiThread("c10677", dir.getPath(), "");
			saved = true;
		} catch (Exception e) {
			ErrorLog.logException(e);
		}
		return saved;
	}

	/**
	 * Picks the model object to save from the lower-cased target extension and falls back to the
	 * viewer's type when the extension gives none. The object then goes to saveAppToMSFile, except
	 * for .txt targets, which are written here as text.
	 */
	public static boolean saveToMSFile(DoorsDocument binder, File file, View mContentViewer) {
		if (binder == null || file == null)
			return false;

		Object obj = null;
		String name = file.getAbsolutePath();

		name = name.toLowerCase();

		// Spreadsheet extensions take the workbook from the binder. Presentation and text
		// extensions take their model from the viewer only when the viewer has the matching type.
		if (name.endsWith(".xls") || name.endsWith(".xlt"))
			obj = binder.getWorkBook();
		else if (name.endsWith(".ppt") || name.endsWith(".pot")) {
			if (mContentViewer instanceof PresentationView)
				obj = ((PresentationView) mContentViewer).getPresentation();
		} else if (name.endsWith(".doc") || name.endsWith(".dot") || name.endsWith(".txt")) {

			if (mContentViewer instanceof EWord)
				obj = ((EWord) mContentViewer).getDocument();
			// The text is taken with its line breaks from offset 0 to the document length and
			// written in the binder's encoding.
			if (name.endsWith(".txt")) {
				WPDocument document = (WPDocument) obj;
				String text = WPDocumentTextUtil.getPlainTextWithBreaks(document, 0L, document.getLength(0L)).toString();
				String chars = binder.getEncoding(); // getEncoding gives the charset name itself
				return writeSourceStr(file.getAbsolutePath(), chars, '\uFEFF' + text); // the byte-order mark FileUtil2.detectFileEncoding needs to read it back

			}
		} else if (name.toLowerCase().endsWith(".ofd")) {
			obj = MainApp.getInstance().getOfdDocumentView().getOWord();
		}
		// When the extension matched nothing, or matched a viewer of another type, the viewer's
		// own class decides the object. An unknown viewer leaves obj null, and the save then
		// returns false.
		if (obj == null) {
			if (mContentViewer instanceof PresentationView) {
				obj = ((PresentationView) mContentViewer).getPresentation();
			} else if (mContentViewer instanceof EWord) {
				obj = ((EWord) mContentViewer).getDocument();
			} else if (mContentViewer instanceof SheetView) {
				obj = binder.getWorkBook();
			} else if (mContentViewer instanceof OfdDocumentView) {
				obj = ((OfdDocumentView) mContentViewer).getOWord();
			}
		}
		return saveAppToMSFile(obj, file);
	}

	/**
	 *
	 * @param obj  Workbook、PresentationModel、WPDocument 或 OWord 文档对象
	 * @param file 保存文件
	 */
	private static boolean saveAppToMSFile(Object obj, File file) {
		// Saves a model object through the BuildStore for its format code: Workbook 0, Document2
		// 1, PresentationModel 2, OWord 38. After a successful save, the binder is marked saved
		// and the must-save flag and save path are updated. Exceptions are swallowed and reported
		// as false, and the reader is closed on every path.
		if (obj == null || file == null)
			return false;

		BuildStore reader = null;
		try {
			DoorsDocument binder = null;
			int format = -1;
			DoorsRecord sysSheet = null;
			String path = null;
			if (obj instanceof Workbook) {
				Workbook app = (Workbook) obj;
				binder = app.getParent();
				format = 0;
				path = app.getLastSavePath();
			} else if (obj instanceof PresentationModel) {
				PresentationModel world = (PresentationModel) obj;
				sysSheet = world.getModel();
				binder = sysSheet.getOwner();
				format = 2;
			} else if (obj instanceof Document2) {
				WPDocument document = (WPDocument) obj;
				sysSheet = document.getSysSheet();
				binder = sysSheet.getOwner();
				format = 1;
			} else if (obj instanceof OWord) {
				binder = ((OWord) obj).getBinder();
				sysSheet = ((OWord) obj).getSheet();
				format = 38;
			}
			if (binder == null)
			{
				return false;
			}
			// A stored last save path may carry a leading "$", which is removed before the
			// comparison with the target path.
			if (path != null && path.startsWith("$")) {
				path = path.substring(1);
			}
			String fn = file.getName();
			// True when the file is the workbook's last save path (stored below as getAbsolutePath).
			FileUtil2.enabled = file.getAbsolutePath().equals(path);
			// The reader is chosen by format code and bare file name, then opened, given the
			// object and flushed. The finally block closes it even when save returns false.
			reader = DocumentLoader.createReader(format, fn);
			reader.open();
			boolean r = reader.save(obj, file, file.getAbsolutePath());
			reader.flush();
			// On a failed save none of the saved-state bookkeeping below runs, so the document
			// still counts as needing a save.
			if (!r)
				return false;
			if (binder != null) {
				binder.getDocumentSaver().markSaved();
			}
			// Workbooks record the new path and clear their must-save flag. Presentation, text and
			// .ofd documents do the same on their record.
			if (obj instanceof Workbook) {
				((Workbook) obj).setLastSavePath(file.getAbsolutePath());
				((Workbook) obj).msMustSave(false);
			} else if (sysSheet != null) {
				sysSheet.setMsMustSave(false);
				sysSheet.setSavePath(file.getAbsolutePath());
			}
			return true;
		} catch (Exception e) {
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException ee) {
			}

		}
		return false;
	}

	/**
	 * Builds a new opaque-white fill paint; the static field below holds one instance made at
	 * class load.
	 */
	public static Paint fillPaint() {
		Paint mBackgroundPaint = new Paint();
		mBackgroundPaint.setColor(0xffffffff);
		mBackgroundPaint.setStyle(Paint.Style.FILL);
		return mBackgroundPaint;
	}

	/**
	 * Maps each accepted paper name to 1.2. savessTopdfForPrint and getSSPages look up clipsName
	 * here and unbox the result, so clipsName must be one of these twelve keys. Any other name
	 * makes the unboxing throw, which those methods catch as a failed export.
	 */
	private static HashMap<String, Float> pageSize = new HashMap<String, Float>();
	/**
	 * Shared white paint used to clear the PNG compositing bitmap in getAllBitMapToDir.
	 */
	private static final Paint fillPaint;
	static {
		pageSize.put("A4", 1.2f);
		pageSize.put("A0", 1.2f);
		pageSize.put("A1", 1.2f);
		pageSize.put("A2", 1.2f);
		pageSize.put("A3", 1.2f);
		pageSize.put("A5", 1.2f);
		pageSize.put("A6", 1.2f);
		pageSize.put("A7", 1.2f);
		pageSize.put("A8", 1.2f);
		pageSize.put("A9", 1.2f);
		pageSize.put("B0", 1.2f);
		pageSize.put("B1", 1.2f);
		isSaveTime = false;
		fillPaint = fillPaint();
	}

	/**
	 * Exports spreadsheet content as vector PDF pages drawn straight from the view. area 0 covers
	 * every visible sheet, 1 the active sheet and 2 the first selected range of the active sheet.
	 * Returns false when no page was drawn, the viewer is not a sheet view or filePath is null.
	 */
	public static boolean saveXlsToPdf(Object mContentViewer, File filePath, int area, AsyncTask task) {
		if (mContentViewer != null && filePath != null && mContentViewer instanceof SheetView) {
			FileOutputStream fos = null;
			try {
				// The save-as-PDF flag stays set for the whole export and is cleared on both the
				// normal exit and the exception exit.
				MainApp.getInstance().setSaveasPdf(true);
				SheetView workArea = (SheetView) mContentViewer;
				Workbook app = workArea.getModel();
				Vector<? extends Sheet> list = app.getSheetVector();
				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.isFile() && pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();
				filePath.createNewFile();
				// The current scroll position is saved so the view can be scrolled back after
				// every sheet has been drawn.
				int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
				int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());
				fos = new FileOutputStream(name);
				// Tile size comes from 21.0 and 29.7, each passed through inchToCm and
				// toPixelsInt, rounded and doubled. The sheet itself is drawn at zoom 0.5 below.
				int maxPageW = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
				int maxPageH = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;
				PdfDocument document = new PdfDocument();
				// This bitmap is never painted here. It only carries the clamped tile size for
				// area 2 and the view size for chart sheets.
				Bitmap currentBitmap = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);
				Sheet activeSheet = workArea.getActiveSheet();
				// Remembered so the original sheet can be reactivated at the end when the workbook
				// has several sheets.
				int indexOf = list.indexOf(app.getSheet());
				// Areas 1 and 2 run the loop once, always on the active sheet.
				int sheetEnd = area != 0 ? 1 : list.size();
				int pageNum = 0;
				boolean isChecked = false;
				for (int n = 0; n < sheetEnd; n++) {
					if (task != null && task.isCancelled())
						break;
					Sheet sheet = list.get(n);
					if (area == 1 || area == 2)
						sheet = workArea.getActiveSheet();
					if (sheet == null || sheet.isHidden())
						continue;
					if (list.size() > 1) {
						sheet.getName().endsWith(activeSheet.getName());
						if (area == 1 || area == 2) {
							sheet = workArea.getActiveSheet();
						} else {
							// For area 0 each sheet is selected in the view, and the thread sleeps
							// one second before the sheet is measured and drawn.
							workArea.selectSheet(n);
							try {
								Thread.sleep(1000L);
							} catch (Exception e1) {
							}
						}
					}
					workArea.setZoom(0.5F);
					// When action 346 reports a value above -1, action 346 is sent false and the
					// view goes to the origin. After drawing, the freeze column and row read next
					// are reapplied through the freeze divider and the saved scroll is restored.
					boolean time = ((Integer) MainApp.getInstance().getActionValue(346)).intValue() > -1;
					int time1 = workArea.getSheetViewModel().getFreezeColumn();
					int time2 = workArea.getSheetViewModel().getFreezeRow();
					int mScrollX = workArea.getScrollX(workArea.getActiveRegionViewID());
					int mScrollY = workArea.getScrollY(workArea.getActiveRegionViewID());
					if (time) {
						MainApp.getInstance().actionEvent(346, false);
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					}
					// All pixel coordinates below are measured from the sheet's top-left, so the
					// view is scrolled to the origin and the thread sleeps one second before
					// measuring.
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					try {
						Thread.sleep(1000L);
					} catch (Exception e1) {
					}
					CellChange eidtor = workArea.getMediator();
					// The content extent starts at the used area and, except for area 2, is
					// refined. rowNum becomes the largest last row over columns 0 to columnNum
					// inclusive, columnNum the largest last column over rows 0 to rowNum-1, and
					// drawing objects raise both to their start cell. Example: last rows 5, 9, 2,
					// 0 in columns 0-3 give rowNum 9, and a shape starting at row 12 lifts it to
					// 12.
					int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
					int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();
					EditableObject[] inks = ((ObjectEditView) eidtor.getView()).getCurrentObjects();
					ArrayList<Integer> rowFindList = new ArrayList<Integer>();
					ArrayList<Integer> columnFindList = new ArrayList<Integer>();
					rowFindList.clear();
					if (area != 2) {
						for (int i = 0; i <= columnNum; i++) {
							rowFindList.add(sheet.getLastRowInColumn(i));
						}
						if (rowFindList.size() > 0)
							rowNum = Collections.max(rowFindList);
						for (int i = 0; i < rowNum; i++) {
							columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
						}
						if (columnFindList.size() > 0)
							columnNum = Collections.max(columnFindList);
						columnFindList.clear();
						if (inks != null) {
							for (int i = 0; i < inks.length; i++) {
								rowNum = Math.max(inks[i].getStartRow(), rowNum);
								columnNum = Math.max(inks[i].getStartColumn(), columnNum);
							}
						}
						for (int i = 1; i < rowNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1) != null) {
								columnNum = workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1).getEndRow() + 1;
								break;
							}
						}
						for (int i = 1; i < columnNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1) != null) {
								rowNum = workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1).getEndColumn() + 1;
								break;
							}
						}
						// A sheet with no cells, no drawing objects and no chart is skipped; for
						// area 1 this ends the export at once with false.
						if (rowNum <= 0 && columnNum <= 0 && inks == null && !sheet.isChartSheet()) {
							if (area == 1)
								return false;
							continue;
						}
					}
					// The bottom-right corner of the last used cell gives the pixel extent that
					// the tile walk must cover.
					ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
					int labelStartx = (int) (r2.getX() + r2.getWidth());
					int labelStarty = (int) (r2.getY() + r2.getHeight());
					int labelStartx1;
					int startRow;
					// Area 2 replaces the extent with the first selected range. Its start is the
					// left and top of the first cell, moved back one pixel when above 1. Its end
					// is the left and top of the cell just past the range.
					if (area == 2) {
						CellRange cell = (CellRange) workArea.getSelectVector().get(0);
						startRow = cell.getStartRow();
						int columns = cell.getStartColumn();
						labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns, false);
						int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);
						if (labelStartx1 > 1)
							labelStartx1--;
						if (pAreaY > 1)
							pAreaY--;
						int row1 = cell.getEndRow();
						int columns1 = cell.getEndColumn();
						labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns1 + 1, false);
						labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
						int pWidth = labelStartx - labelStartx1 + 1;
						int pHeight = labelStarty - pAreaY + 1;
						// The tile bitmap shrinks to the selection in each dimension where the
						// selection is smaller and keeps its size where it is larger. Example: a
						// 301x5001 selection against a 1200x1700 bitmap gives 301x1700.
						if (pWidth < currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
						}
						if (pWidth < currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, currentBitmap.getHeight(), Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), pHeight, Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
									Bitmap.Config.RGB_565);
						}
					} else {
						labelStartx1 = 0;
						startRow = 0;
					}
					int width;
					int height;
					if (area == 2) {
						width = currentBitmap.getWidth();
						height = currentBitmap.getHeight();
					} else {
						width = maxPageW;
						height = maxPageH;
					}
					// Chart sheets use the whole view size as the extent. Below, every tile on
					// them counts as content and takes the full tile size.
					if (sheet.isChartSheet()) {
						labelStartx = workArea.getViewWidth();
						labelStarty = workArea.getViewHeight();
						currentBitmap = Bitmap.createBitmap(labelStartx, labelStarty, Bitmap.Config.RGB_565);
					}
					// Tiles run down each column strip before moving right. The outer step uses
					// the width of the last tile computed in that strip.
					while (labelStartx1 < labelStartx) { // x方向
						int labelStarty1 = area == 2
								? workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false) : 0;
						int stepX = 0;
						while (labelStarty1 < labelStarty) { // y方向
							EditUndoHelper.formatPaintingLocked = true;
							// Tile start and end pixels are turned into cell indices. The end
							// index is the cell under the start plus the tile size.
							int startRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1, false);
							int startColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1, false);
							int endRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1 + height, false);
							int endColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1 + width, false);
							// Only tiles where hasDataInRect finds a cell, a drawing object or a
							// merged range with content become pages.
							boolean hasInk = hasDataInRect(workArea, startRowIndex, startColumnIndex, endRowIndex, endColumnIndex, inks);
							if (sheet.isChartSheet())
								hasInk = true;
							// Each step runs to the far edge of the end cell, so a column or row
							// cut by the tile boundary moves wholly into this tile and the next
							// tile begins on a cell edge. Example: with tile width 1000, 150 px
							// columns and start 0, the column under 1000 spans 900-1050, so stepX
							// is 1050.
							stepX = workArea.getColumnRight(workArea.getActiveRegionViewID(), endColumnIndex, false) - labelStartx1;
							int stepY = workArea.getRowBottom(workArea.getActiveRegionViewID(), endRowIndex, false) - labelStarty1;
							// A non-positive step is replaced by the full tile width or height, so
							// the walk always advances.
							if (stepX <= 0) {
								workArea.getColumnLeft(workArea.getActiveRegionViewID(), endColumnIndex + 1, false);
								stepX = width;
							}
							if (stepY <= 0) {
								workArea.getRowY(workArea.getActiveRegionViewID(), endRowIndex + 1, false);
								stepY = height;
							}
							if (sheet.isChartSheet()) {
								stepY = height;
								stepX = width;
							}
							int nextY = labelStarty1 + stepY;
							Rect rect = new Rect(labelStartx1, labelStarty1, labelStartx1 + stepX, nextY);
							// A page is the doubled tile size plus 100 on each axis, with the
							// canvas shifted 50 right and down before drawRegion paints this
							// tile's rectangle of the view.
							if (hasInk) {
								Log.i("wpppp", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
								PdfDocument.Page newPage = document.startPage(new PdfDocument.PageInfo.Builder(maxPageW + 100,
										maxPageH + 100, pageNum).create());
								newPage.getCanvas().translate(50.0F, 50.0F);
								workArea.drawRegion(newPage.getCanvas(), rect);
								document.finishPage(newPage);
								pageNum++;
								isChecked = true;
							}
							labelStarty1 = nextY;
						}
						labelStartx1 += stepX;
					}
					if (time) {
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), mScrollX, mScrollY);
						try {
							Thread.sleep(500L);
						} catch (Exception e1) {
						}
						workArea.getFreezeDivider().setFreeze(time1, time2);
					}
				}
				if (currentBitmap != null)
					currentBitmap.recycle();
				// When no tile produced a page, the empty file is deleted and false returned.
				if (pageNum == 0) {
					if (filePath.exists())
						filePath.delete();
					return false;
				}
				document.writeTo(fos);
				document.close();
				fos.flush();
				fos.close();
				MainApp.getInstance().setSaveasPdf(false);
				// Reactivates the original sheet, unlocks format painting and scrolls back to the
				// saved position before reporting success.
				if (list.size() > 1)
					workArea.activateSheet(indexOf);
				EditUndoHelper.formatPaintingLocked = false;
				workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
				return isChecked;
			} catch (Exception e) {
			}
			MainApp.getInstance().setSaveasPdf(false);
			new File(filePath.getAbsolutePath()).delete();
			EditUndoHelper.formatPaintingLocked = false;
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Same sheet walk as saveXlsToPdf, but each tile is rendered into its own bitmap and scaled
	 * onto a page sized to that tile, so pages differ in size.
	 */
	public static boolean saveXlsToPdfByImage(Object mContentViewer, File filePath, int area, AsyncTask task) {
		if (mContentViewer != null && filePath != null && mContentViewer instanceof SheetView) {
			FileOutputStream fos = null;
			try {
				MainApp.getInstance().setSaveasPdf(true);
				SheetView workArea = (SheetView) mContentViewer;
				Workbook app = workArea.getModel();
				Vector<? extends Sheet> list = app.getSheetVector();
				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.isFile() && pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();
				filePath.createNewFile();
				int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
				int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());
				fos = new FileOutputStream(name);
				int maxPageW = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
				int maxPageH = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;
				PdfDocument document = new PdfDocument();
				Bitmap currentBitmap = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);
				Sheet activeSheet = workArea.getActiveSheet();
				int indexOf = list.indexOf(app.getSheet());
				int sheetEnd = area != 0 ? 1 : list.size();
				int pageNum = 0;
				boolean isChecked = false;
				for (int n = 0; n < sheetEnd; n++) {
					if (task != null && task.isCancelled())
						break;
					Sheet sheet = list.get(n);
					if (area == 1 || area == 2)
						sheet = workArea.getActiveSheet();
					if (sheet == null || sheet.isHidden())
						continue;
					if (list.size() > 1) {
						sheet.getName().endsWith(activeSheet.getName());
						if (area == 1 || area == 2) {
							sheet = workArea.getActiveSheet();
						} else {
							workArea.selectSheet(n);
							try {
								Thread.sleep(1000L);
							} catch (Exception e1) {
							}
						}
					}
					workArea.setZoom(0.5F);
					boolean time = ((Integer) MainApp.getInstance().getActionValue(346)).intValue() > -1;
					int time1 = workArea.getSheetViewModel().getFreezeColumn();
					int time2 = workArea.getSheetViewModel().getFreezeRow();
					int mScrollX = workArea.getScrollX(workArea.getActiveRegionViewID());
					int mScrollY = workArea.getScrollY(workArea.getActiveRegionViewID());
					if (time) {
						MainApp.getInstance().actionEvent(346, false);
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					}
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					try {
						Thread.sleep(1000L);
					} catch (Exception e1) {
					}
					CellChange eidtor = workArea.getMediator();
					int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
					int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();
					EditableObject[] inks = ((ObjectEditView) eidtor.getView()).getCurrentObjects();
					ArrayList<Integer> rowFindList = new ArrayList<Integer>();
					ArrayList<Integer> columnFindList = new ArrayList<Integer>();
					rowFindList.clear();
					if (area != 2) {
						for (int i = 0; i <= columnNum; i++) {
							rowFindList.add(sheet.getLastRowInColumn(i));
						}
						if (rowFindList.size() > 0)
							rowNum = Collections.max(rowFindList);
						for (int i = 0; i < rowNum; i++) {
							columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
						}
						if (columnFindList.size() > 0)
							columnNum = Collections.max(columnFindList);
						columnFindList.clear();
						if (inks != null) {
							for (int i = 0; i < inks.length; i++) {
								rowNum = Math.max(inks[i].getStartRow(), rowNum);
								columnNum = Math.max(inks[i].getStartColumn(), columnNum);
							}
						}
						for (int i = 1; i < rowNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1) != null) {
								columnNum = workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1).getEndRow() + 1;
								break;
							}
						}
						for (int i = 1; i < columnNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1) != null) {
								rowNum = workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1).getEndColumn() + 1;
								break;
							}
						}
						if (rowNum <= 0 && columnNum <= 0 && inks == null && !sheet.isChartSheet()) {
							if (area == 1)
								return false;
							continue;
						}
					}
					com.android.a.a.ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
					int labelStartx = (int) (r2.getX() + r2.getWidth());
					int labelStarty = (int) (r2.getY() + r2.getHeight());
					int labelStartx1;
					int startRow;
					if (area == 2) {
						CellRange cell = (CellRange) workArea.getSelectVector().get(0);
						startRow = cell.getStartRow();
						int columns = cell.getStartColumn();
						labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns, false);
						int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);
						if (labelStartx1 > 1)
							labelStartx1--;
						if (pAreaY > 1)
							pAreaY--;
						int row1 = cell.getEndRow();
						int columns1 = cell.getEndColumn();
						labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns1 + 1, false);
						labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
						int pWidth = labelStartx - labelStartx1 + 1;
						int pHeight = labelStarty - pAreaY + 1;
						if (pWidth < currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
						}
						if (pWidth < currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, currentBitmap.getHeight(), Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), pHeight, Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
									Bitmap.Config.RGB_565);
						}
					} else {
						labelStartx1 = 0;
						startRow = 0;
					}
					int width;
					int height;
					if (area == 2) {
						width = currentBitmap.getWidth();
						height = currentBitmap.getHeight();
					} else {
						height = maxPageH;
						width = maxPageW;
					}
					if (sheet.isChartSheet()) {
						labelStartx = workArea.getViewWidth();
						labelStarty = workArea.getViewHeight();
						currentBitmap = Bitmap.createBitmap(labelStartx, labelStarty, Bitmap.Config.RGB_565);
					}
					while (labelStartx1 < labelStartx) { // x方向
						int labelStarty1 = area == 2
								? workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false) : 0;
						int stepX = 0;
						while (labelStarty1 < labelStarty) { // y方向
							EditUndoHelper.formatPaintingLocked = true;
							int startRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1, false);
							int startColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1, false);
							int endRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1 + height, false);
							int endColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1 + width, false);
							boolean hasInk = hasDataInRect(workArea, startRowIndex, startColumnIndex, endRowIndex, endColumnIndex, inks);
							if (sheet.isChartSheet())
								hasInk = true;
							stepX = workArea.getColumnRight(workArea.getActiveRegionViewID(), endColumnIndex, false) - labelStartx1;
							int stepY = workArea.getRowBottom(workArea.getActiveRegionViewID(), endRowIndex, false) - labelStarty1;
							if (stepX <= 0) {
								workArea.getColumnLeft(workArea.getActiveRegionViewID(), endColumnIndex + 1, false);
								stepX = width;
							}
							if (stepY <= 0) {
								workArea.getRowY(workArea.getActiveRegionViewID(), endRowIndex + 1, false);
								stepY = height;
							}
							if (sheet.isChartSheet()) {
								stepY = height;
								stepX = width;
							}
							int nextY = labelStarty1 + stepY;
							Rect rect = new Rect(labelStartx1, labelStarty1, labelStartx1 + stepX, nextY);
							// This tile's bitmap is exactly the snapped step size.
							Bitmap regionBitmap = Bitmap.createBitmap(stepX, stepY, Bitmap.Config.RGB_565);
							if (hasInk) {
								Log.i("wpppp", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
								// The page is the tile plus 100 in each direction, and the bitmap
								// is stretched to fill it with no margin: a 1050x1800 tile lands
								// on a 1150x1900 page. The walk advances by nextY, which was
								// computed before stepY grew, so the added 100 does not move the
								// next tile.
								int pageWidth = stepX + 100;
								stepY += 100;
								PdfDocument.Page newPage = document.startPage(new PdfDocument.PageInfo.Builder(pageWidth,
										stepY, pageNum).create());
								workArea.drawRegionToBitmap(regionBitmap, rect);
								// b1.get() returns regionBitmap itself, because the local variable
								// still holds a strong reference.
								WeakReference<Bitmap> b1 = new WeakReference<Bitmap>(regionBitmap);
								Bitmap pageBitmap = b1.get();
								Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
								Rect pageRect = new Rect(0, 0, pageWidth, stepY);
								newPage.getCanvas().drawBitmap(pageBitmap, null, pageRect, paint);
								// Both the tile bitmap and currentBitmap are recycled after each
								// page. Recycling an already recycled bitmap again at the end has
								// no effect.
								pageBitmap.recycle();
								b1.clear();
								currentBitmap.recycle();
								document.finishPage(newPage);
								pageNum++;
								isChecked = true;
							}
							labelStarty1 = nextY;
						}
						labelStartx1 += stepX;
					}
					if (time) {
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), mScrollX, mScrollY);
						try {
							Thread.sleep(500L);
						} catch (Exception e1) {
						}
						workArea.getFreezeDivider().setFreeze(time1, time2);
					}
				}
				if (currentBitmap != null)
					currentBitmap.recycle();
				if (pageNum == 0) {
					if (filePath.exists())
						filePath.delete();
					return false;
				}
				document.writeTo(fos);
				document.close();
				fos.flush();
				fos.close();
				MainApp.getInstance().setSaveasPdf(false);
				if (list.size() > 1)
					workArea.activateSheet(indexOf);
				EditUndoHelper.formatPaintingLocked = false;
				workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
				return isChecked;
			} catch (Exception e) {
			}
			MainApp.getInstance().setSaveasPdf(false);
			new File(filePath.getAbsolutePath()).delete();
			EditUndoHelper.formatPaintingLocked = false;
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Print export of spreadsheet content that returns the number of pages written, or 0 when
	 * nothing was drawn. prPrint false swaps tile width and height. notes picks a header and
	 * number a footer: 1 sheet name, 2 file name, 3 page number. clipsName must be a key of
	 * pageSize, and pages are numbered from 1.
	 */
	public static int savessTopdfForPrint(Object mContentViewer, File filePath, AsyncTask task,
			boolean prPrint, String clipsName, int area, int notes, int number) {
		if (mContentViewer != null && filePath != null && mContentViewer instanceof SheetView) {
			FileOutputStream fos = null;
			int page = 0;
			try {
				MainApp.getInstance().setSaveasPdf(true);
				SheetView workArea = (SheetView) mContentViewer;
				Workbook app = workArea.getModel();
				Vector<? extends Sheet> list = app.getSheetVector();
				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.isFile() && pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();
				// Unboxing the paper entry throws for an unknown clipsName, and the outer catch
				// turns that into a deleted file.
				pageSize.get(clipsName).floatValue();
				filePath.createNewFile();

				int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
				int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());
				FileOutputStream os = new FileOutputStream(name);
				fos = os;
				int printW1 = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
				int printW2 = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;
				// 横向打印时宽高对调
				int maxPageW = prPrint ? printW1 : printW2;
				int maxPageH = prPrint ? printW2 : printW1;
				PdfDocument document = new PdfDocument();

				Paint mPaint = new Paint();

				// Header and footer text is drawn at size 40 with this paint.
				mPaint.setTextSize(40.0F);

				Bitmap currentBitmap = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);

				Sheet activeSheet = workArea.getActiveSheet();
				int indexOf = list.indexOf(app.getSheet());
				int sheetEnd = area == 0 ? list.size() : 1;
				boolean isChecked = false;

				// This loop has no exit condition of its own. Reaching sheetEnd or a cancelled
				// task runs the finishing block, which writes the document, restores the view and
				// returns the page count.
				for (int n = 0;; n++) {
					if (n >= sheetEnd || task != null && task.isCancelled()) {
						if (currentBitmap != null)
							currentBitmap.recycle();
						if (page == 0) {
							if (filePath.exists())
								filePath.delete();
							return 0;
						}
						// Pages are written only here, so a cancelled export still keeps the pages
						// finished before the cancellation.
						document.writeTo(os);
						document.close();
						os.flush();
						os.close();
						MainApp.getInstance().setSaveasPdf(false);
						if (list.size() > 1)
							workArea.activateSheet(indexOf);
						EditUndoHelper.formatPaintingLocked = false;
						workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
						if (!isChecked)
							return 0;
						return page;
					}
					Sheet sheet = list.get(n);
					if (area == 1 || area == 2)
					{
						sheet = workArea.getActiveSheet();
					}

					if (sheet == null || sheet.isHidden())
						continue;
					if (list.size() > 1) {
						sheet.getName().endsWith(activeSheet.getName());
						if (area != 1 && area != 2) {
							workArea.selectSheet(n);
							try {
								Thread.sleep(1000L);
							} catch (Exception e1) {
							}
						} else {
							sheet = workArea.getActiveSheet();
						}
					}
					workArea.setZoom(0.5f);
					boolean time = ((Integer) MainApp.getInstance().getActionValue(346)).intValue() > -1;

					int time1 = workArea.getSheetViewModel().getFreezeColumn();
					int time2 = workArea.getSheetViewModel().getFreezeRow();
					int mScrollX = workArea.getScrollX(workArea.getActiveRegionViewID());
					int mScrollY = workArea.getScrollY(workArea.getActiveRegionViewID());

					if (time) {
						MainApp.getInstance().actionEvent(346, false);
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					}
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					try {
						Thread.sleep(1000L);
					} catch (Exception e1) {
					}

					CellChange eidtor = workArea.getMediator();
					int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
					int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();
					EditableObject[] inks = ((ObjectEditView) eidtor.getView()).getCurrentObjects();
					ArrayList<Integer> rowFindList = new ArrayList<Integer>();
					ArrayList<Integer> columnFindList = new ArrayList<Integer>();

					rowFindList.clear();
					if (area != 2) {
						for (int i = 0; i <= columnNum; i++) {
							rowFindList.add(sheet.getLastRowInColumn(i));
						}
						if (rowFindList.size() > 0)
							rowNum = Collections.max(rowFindList);

						for (int i = 0; i < rowNum; i++) {
							columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
						}
						if (columnFindList.size() > 0)
							columnNum = Collections.max(columnFindList);

						columnFindList.clear();

						if (inks != null) {
							for (int k = 0; k < inks.length; k++) {
								rowNum = Math.max(inks[k].getStartRow(), rowNum);
								columnNum = Math.max(inks[k].getStartColumn(), columnNum);
							}
						}
						for (int i = 1; i < rowNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1) != null) {
								columnNum = workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1).getEndRow() + 1;
								break;
							}
						}
						for (int i = 1; i < columnNum; i++) {
							if (workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1) != null) {
								rowNum = workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1).getEndColumn() + 1;
								break;
							}
						}
						if (rowNum <= 0 && columnNum <= 0 && inks == null && !sheet.isChartSheet())
							if (area == 1)
								return 0;
							else
								continue;
					}
					com.android.a.a.ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
					int labelStartx = (int) (r2.getX() + r2.getWidth());
					int labelStarty = (int) (r2.getY() + r2.getHeight());
					int labelStartx1;
					int startRow;
					if (area == 2) {
						CellRange cell = (CellRange) workArea.getSelectVector().get(0);
						startRow = cell.getStartRow();
						int columns = cell.getStartColumn();
						labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns, false);
						int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);
						labelStartx1 = labelStartx1 > 1 ? labelStartx1 - 1 : labelStartx1;
						pAreaY = pAreaY > 1 ? pAreaY - 1 : pAreaY;

						int row1 = cell.getEndRow();
						int columns1 = cell.getEndColumn();
						labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns1 + 1, false);
						labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
						int pWidth = labelStartx - labelStartx1 + 1;
						int pHeight = labelStarty - pAreaY + 1;
						if (pWidth < currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
						}
						if (pWidth < currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, currentBitmap.getHeight(),
									Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), pHeight,
									Bitmap.Config.RGB_565);
						}
						if (pWidth > currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(),
									currentBitmap.getHeight(), Bitmap.Config.RGB_565);
						}
					} else {
						labelStartx1 = 0;
						startRow = 0;
					}
					if (sheet.isChartSheet()) {
						labelStartx = workArea.getViewWidth();
						labelStarty = workArea.getViewHeight();
						// Chart sheets get a bitmap 40 wider and 30 taller than the view, and its
						// height also places the footer.
						currentBitmap = Bitmap.createBitmap(labelStartx + 40, labelStarty + 30, Bitmap.Config.RGB_565);
					}
					int maxPageW11;
					int maxPageH11;
					// Area 2 tiles match the clamped selection bitmap; other areas use the full
					// page, possibly swapped.
					if (area == 2) {
						maxPageW11 = currentBitmap.getWidth();
						maxPageH11 = currentBitmap.getHeight();
					} else {
						maxPageH11 = maxPageH;
						maxPageW11 = maxPageW;
					}
					while (labelStartx1 < labelStartx) { // x方向
						int labelStarty1 = area == 2
								? workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false) : 0;
						int stepX = 0;
						while (labelStarty1 < labelStarty) { // y方向
							EditUndoHelper.formatPaintingLocked = true;

							int startRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1, false);
							int startColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1,
									false);
							int endRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(),
									labelStarty1 + maxPageH11, false);
							int endColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(),
									labelStartx1 + maxPageW11, false);

							boolean hasInk = hasDataInRect(workArea, startRowIndex, startColumnIndex, endRowIndex,
									endColumnIndex, inks);
							if (sheet.isChartSheet()) {
								hasInk = true;
							}
							stepX = workArea.getColumnRight(workArea.getActiveRegionViewID(), endColumnIndex, false)
									- labelStartx1;
							int stepY = workArea.getRowBottom(workArea.getActiveRegionViewID(), endRowIndex, false)
									- labelStarty1;
							if (stepX <= 0) {
								stepX = maxPageW11;
							}
							if (stepY <= 0) {
								stepY = maxPageH11;
							}
							if (sheet.isChartSheet()) {
								stepX = maxPageW11;
								stepY = maxPageH11;
							}
							Rect rect = new Rect(labelStartx1, labelStarty1, labelStartx1 + stepX, labelStarty1 + stepY);
							// The next tile's top is advanced here, after this tile's rectangle
							// has been captured.
							labelStarty1 += stepY;
							if (sheet.isChartSheet()) {
								hasInk = true;
							}
							if (hasInk) {
								Log.i("wpppp2", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
								// page is incremented before the page is started, so the first PDF
								// page number and the first printed number are both 1.
								page++;
								// Every page is the page size plus 200 in each direction. The
								// canvas is shifted 50 right and 150 down, leaving room above the
								// content where the header is drawn at y -20.
								PdfDocument.Page newPage = document.startPage(new PdfDocument.PageInfo.Builder(maxPageW + 200,
										maxPageH + 200, page).create());

								newPage.getCanvas().translate(50.0F, 150.0F);
								// notes 1 draws the sheet name, 2 the target file's name and 3
								// "第N页" with the running page number; any other value draws no
								// header.
								switch (notes) {
								case 1:
									newPage.getCanvas().drawText(sheet.getName(),
											(maxPageW - sheet.getName().length()) / 2, -20.0F, mPaint);
									break;
								case 2:
									newPage.getCanvas().drawText(filePath.getName(),
											(maxPageW - MainApp.getInstance().getFName().length()) / 2, -20.0F,
											mPaint);
									break;
								case 3:
									newPage.getCanvas().drawText("第" + page + "页", maxPageW / 2, -20.0F, mPaint);
									break;
								default:
									break;
								}
								newPage.getCanvas().drawText(" ", maxPageW / 2, 40.0F, mPaint);
								workArea.drawRegion(newPage.getCanvas(), rect);
								// The footer offers the same choices as the header, keyed by
								// number. Its baseline sits 40 below currentBitmap's height, which
								// equals the page height except for area 2 and chart sheets.
								switch (number) {
								case 1:
									newPage.getCanvas().drawText(sheet.getName(),
											(maxPageW - sheet.getName().length()) / 2, currentBitmap.getHeight() + 40,
											mPaint);
									break;
								case 2:
									newPage.getCanvas().drawText(filePath.getName(),
											(maxPageW - MainApp.getInstance().getFName().length()) / 2,
											currentBitmap.getHeight() + 40, mPaint);
									break;
								case 3:
									newPage.getCanvas().drawText("第" + page + "页", maxPageW / 2,
											currentBitmap.getHeight() + 40, mPaint);
									break;
								default:
									break;
								}

								document.finishPage(newPage);
								isChecked = true;
							}
						} // y方向
						labelStartx1 += stepX;
					}

					if (time) {
						workArea.setOffsetX(0);
						workArea.setOffsetY(0);
						workArea.scrollTo(workArea.getActiveRegionViewID(), mScrollX, mScrollY);
						try {
							Thread.sleep(500L);
						} catch (Exception e1) {
						}
						workArea.getFreezeDivider().setFreeze(time1, time2);
					}
				} // sheet
			} catch (Exception e) {
			}
			MainApp.getInstance().setSaveasPdf(false);
			new File(filePath.getAbsolutePath()).delete();
			EditUndoHelper.formatPaintingLocked = false;

			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}

			return page;
		}

		return 0;
	}

	/**
	 * Writes string to filePath in the named charset, returning false before opening the file when
	 * the charset is unsupported. tag advances as each step starts, so the logged error names the
	 * step reached: opening the file, creating the writer or writing.
	 */
	private static boolean writeSourceStr(String filePath, String hashChars, String string) {
		boolean isSupportEncode = Charset.isSupported(hashChars);
		if (!isSupportEncode) {
			return false;
		}
		String tag = "WP026004";
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(filePath);
			tag = "WP026005";
			OutputStreamWriter writer = new OutputStreamWriter(os, hashChars);
			BufferedWriter bufferedWriter = new BufferedWriter(writer);
			tag = "WP026006";
			bufferedWriter.write(string);
			// Closing the buffered writer flushes it and closes the wrapped writer and the file
			// stream in turn.
			bufferedWriter.close();
			return true;
		} catch (FileNotFoundException e1) {
			ErrorLog.logError(tag, e1);
		} catch (UnsupportedEncodingException e2) {
			ErrorLog.logError(tag, e2);
		} catch (IOException e3) {
			ErrorLog.logError(tag, e3);
		}
		return false;
	}

	/**
	 * Pixel width from sX to the right edge of endColumn: the widths of startColumn through
	 * endColumn inclusive, minus how far sX lies past startColumn's left edge. Example: with 100
	 * px columns, startColumn 2 at left 200, sX 230 and endColumn 4, the result is 300 - 30 = 270.
	 */
	private static int getAllWidth(SheetView workArea, int startColumn, int endColumn, int sX) {
		int allWidth = 0;
		int f1 = workArea.getActiveRegionViewID();
		int temp = sX - workArea.getColumnLeft(f1, startColumn, false);
		int startC = startColumn;
		int endC = endColumn;
		while (startC <= endC) {
			allWidth = allWidth + workArea.getColumnWidth(startC);
			startC++;
		}
		allWidth = allWidth - temp;
		return allWidth;
	}

	/**
	 * Tests every drawing object, each cast to ShapeObject. It is true when startRow lies between
	 * the object's getStartIndex and getStartColumn values and endRow between its getEndIndex and
	 * getStartRow values, bounds inclusive. hasDataInRect passes a cell's row and column as
	 * startRow and endRow. A null array gives false.
	 */
	public static boolean hasIntersect(EditableObject[] inks, int startRow, int endRow, SheetView workArea) {
		if (inks != null) {
			for (int k = 0; k < inks.length; k++) {
				ShapeObject shapeObject = (ShapeObject) inks[k];
				int pInkStartRow = shapeObject.getStartIndex();
				int pInkEndRow = shapeObject.getStartColumn();
				int pInkStartc = shapeObject.getEndIndex();
				int pInkEndc = shapeObject.getStartRow();
				if (startRow >= pInkStartRow && startRow <= pInkEndRow && endRow >= pInkStartc
						&& endRow <= pInkEndc)
					return true;
			}
		}
		return false;
	}

	/**
	 * Row counterpart of getAllWidth: the height from sY to the bottom of endRow, summing startRow
	 * through endRow and subtracting sY's offset into startRow.
	 */
	private static int getAllHeight(SheetView workArea, int startRow, int endRow, int sY) {
		int allHeight = 0;
		int f1 = workArea.getActiveRegionViewID();
		int temp = sY - workArea.getRowY(f1, startRow, false);
		int startR = startRow;
		int endR = endRow;
		while (startR <= endR) {
			allHeight = allHeight + workArea.getRowHeight(startR);
			startR++;
		}
		allHeight = allHeight - temp;
		return allHeight;
	}

	/**
	 * Finds the last column reached by a tile of width maxPageW starting at pixel pSubX. Starting
	 * from the visible part of the first column, it adds one column width at a time until the
	 * total reaches maxPageW, stopping at index 16383. Example: with 100 px columns, pSubX on a
	 * column edge and maxPageW 350, the totals run 100, 200, 300, 400, so it returns three columns
	 * past the start.
	 */
	private static int getEndColumnIndex(SheetView workArea, int columnIndex, int maxPageW, int pSubX) {
		int temp = pSubX - workArea.getColumnLeft(workArea.getActiveRegionViewID(), columnIndex, false);
		int endColumn = workArea.getColumnWidth(columnIndex) - temp;
		while (endColumn < maxPageW) {
			columnIndex = columnIndex + 1;
			endColumn = endColumn + workArea.getColumnWidth(columnIndex);
			if (columnIndex >= 16383)
				break;
		}
		return columnIndex;
	}

	/**
	 * Row counterpart of getEndColumnIndex, accumulating row heights up to maxPageH and stopping
	 * at index 1048575.
	 */
	private static int getEndRowIndex(SheetView workArea, int rowIndex, int maxPageH, int pSubY) {
		int temp = pSubY - workArea.getRowY(workArea.getActiveRegionViewID(), rowIndex, false);
		int endRow = workArea.getRowHeight(rowIndex) - temp;
		while (endRow < maxPageH) {
			rowIndex = rowIndex + 1;
			endRow = endRow + workArea.getRowHeight(rowIndex);
			if (rowIndex >= 1048575)
				break;
		}
		return rowIndex;
	}

	/**
	 * Exports sheet content as PNG files into the directory file, created when missing, and
	 * returns the files written. It returns null on an exception or when the viewer is not a sheet
	 * view. Unlike the PDF exporters, tiles here are fixed bitmap-sized steps not snapped to cell
	 * edges, and hidden sheets are not skipped.
	 */
	public static ArrayList<File> getAllBitMapToDir(Object mContentViewer, File file, int area) {
		ArrayList<File> fileList = new ArrayList<File>();
		if (mContentViewer != null && file != null && mContentViewer instanceof SheetView) {
			try {
				MainApp.getInstance().setSaveasPdf(true);

				SheetView workArea = (SheetView) mContentViewer;
				Workbook app = workArea.getModel();
				Vector<? extends Sheet> list = app.getSheetVector();

				String name = file.getAbsolutePath();
				File pdfFile = new File(name);
				if (!pdfFile.exists()) // 检查目录是否存在
				{
					pdfFile.mkdir();
				}

				int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
				int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());
				workArea.setZoom(0.5f);

				workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
				int maxPageW = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
				int maxPageH = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;

				Bitmap currentBitmap = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);
				// Tiles are rendered into currentBitmap and then copied onto currentBitmap2 over a
				// white fill. Only the composited bitmap is encoded.
				Bitmap currentBitmap2 = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);

				Sheet activeSheet = workArea.getActiveSheet();
				int indexOf = list.indexOf(app.getSheet());
				int sheetEnd = area == 0 ? list.size() : 1;
				for (int n = 0; n < sheetEnd; n++) {

					Sheet sheet = list.get(n);
					if (sheet == null)
						continue;
					if (list.size() > 1) {
						sheet.getName().endsWith(activeSheet.getName());
						if (area != 1 && area != 2) {
							workArea.selectSheet(n);
						} else {
							sheet = workArea.getActiveSheet();
						}
					}
					try {
						Thread.sleep(500L);
					} catch (Exception e1) {
					}
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
					workArea.setZoom(0.5f);
					try {
						Thread.sleep(500L);
					} catch (Exception e1) {
					}
					CellChange eidtor = workArea.getMediator();

					int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
					int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();

					ArrayList<Integer> rowFindList = new ArrayList<Integer>();
					ArrayList<Integer> columnFindList = new ArrayList<Integer>();
					rowFindList.clear();
					for (int i = 0; i <= columnNum; i++) {
						rowFindList.add(sheet.getLastRowInColumn(i));
					}
					if (rowFindList.size() > 0)
						rowNum = Collections.max(rowFindList);

					for (int i = 0; i < rowNum; i++) {
						columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
					}
					if (columnFindList.size() > 0)
						columnNum = Collections.max(columnFindList);

					columnFindList.clear();

					EditableObject[] inks = ((ObjectEditView) eidtor.getView()).getCurrentObjects();
					if (inks != null) {
						for (int k = 0; k < inks.length; k++) {
							rowNum = Math.max(inks[k].getStartRow(), rowNum);
							columnNum = Math.max(inks[k].getStartColumn(), columnNum);
						}
					}
					// A sheet with no rows, no columns and no drawing objects produces no files.
					if (rowNum == 0 && columnNum == 0 && inks == null)
						continue;

					com.android.a.a.ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
					int labelStartx = (int) (r2.getX() + r2.getWidth());
					int labelStarty = (int) (r2.getY() + r2.getHeight());
					int labelStartx1 = 0;
					int startRow = 0;
					int startColumn = 0;
					int endColumn = 0;

					if (area == 2) {
						CellRange cell = (CellRange) workArea.getSelectVector().get(0);

						startRow = cell.getStartRow();
						startColumn = cell.getStartColumn();
						labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), startColumn, false);
						int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);

						int row1 = cell.getEndRow();
						endColumn = cell.getEndColumn();
						labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), endColumn + 1, false);
						labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
						int pWidth = labelStartx - labelStartx1;
						int pHeight = labelStarty - pAreaY;
						// For area 2 both bitmaps are replaced by ones exactly the selection's
						// size when it is smaller than the page in either dimension.
						if (pWidth < currentBitmap.getWidth() || pHeight < currentBitmap.getHeight()) {
							currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
							currentBitmap2 = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);
						}
					}

					while (labelStartx1 < labelStartx) { // x方向
						int labelStarty1 = 0;
						if (area == 2) {
							labelStarty1 = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);
						}
						int stepX = 0;
						while (labelStarty1 < labelStarty) { // y方向
							EditUndoHelper.formatPaintingLocked = true;
							workArea.drawRegionToBitmap(currentBitmap, new Rect(labelStartx1, labelStarty1,
									labelStartx1 + currentBitmap.getWidth(), labelStarty1 + currentBitmap.getHeight()));

							// rowIndex and columnIndex are the cells under the tile's top-left
							// corner. The end indices come from getEndRowIndex and
							// getEndColumnIndex for the tile size.
							int rowIndex = workArea.getRowAt(labelStarty1);
							int columnIndex = workArea.getColumnAt(labelStartx1);
							int endRowIndex = getEndRowIndex(workArea, startRow, currentBitmap.getHeight(), labelStarty1);
							endColumn = getEndColumnIndex(workArea, startColumn, currentBitmap.getWidth(), labelStartx1);

							// The file name records the sheet and the tile's cell span. For
							// example, sheet "S1" with rows 0 to 40 and columns 0 to 12 gives
							// "S1中0到40行和0到12列内容.png".
							String fName = sheet.getName() + "中" + rowIndex + "到" + endRowIndex + "行和" + columnIndex + "到"
									+ endColumn + "列内容.png";
							// A tile counts as having content when any cell in its span exists.
							// When inks is non-null, it also counts as soon as the span holds at
							// least one position.
							boolean hasInk = false;
							for (int r = rowIndex; r <= endRowIndex; r++) {
								for (int c = columnIndex; c < endColumn; c++) {
									if (workArea.getCell(r, c) != null || inks != null) {
										hasInk = true;
									}
								}
							}
							stepX = currentBitmap.getWidth();
							int stepY = currentBitmap.getHeight();
							// 白色背景上合成截图
							Canvas testCanvus = new Canvas(currentBitmap2);
							testCanvus.drawPaint(fillPaint);
							// The white fill clears whatever the previous tile left in
							// currentBitmap2, and the clip limits the copy to the tile size.
							testCanvus.clipRect(new Rect(0, 0, stepX, stepY));
							testCanvus.drawBitmap(currentBitmap, 0.0F, 0.0F, null);
							if (hasInk) {
								File imageFile = new File(name, fName);
								fileList.add(imageFile);
								FileOutputStream fos = null;
								try {
									imageFile.createNewFile();
									fos = new FileOutputStream(imageFile);
									currentBitmap2.compress(Bitmap.CompressFormat.PNG, 100, fos);
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									fos.close();
								}
							}
							labelStarty1 += stepY;
						} // y方向
						labelStartx1 += stepX;
						// The next column strip starts its end-column search after the last column
						// of this one.
						startColumn = endColumn + 1;
					}
				} // sheet
				if (currentBitmap != null)
					currentBitmap.recycle();
				if (currentBitmap2 != null)
					currentBitmap2.recycle();

				// The original sheet is restored here with selectSheet rather than activateSheet.
				if (list.size() > 1)
					workArea.selectSheet(indexOf);

				MainApp.getInstance().setSaveasPdf(false);

				EditUndoHelper.formatPaintingLocked = false;
				workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
				return fileList;
			} catch (Exception e) {
				EditUndoHelper.formatPaintingLocked = false;
				MainApp.getInstance().setSaveasPdf(false);
				// On failure the directory is deleted, which File.delete does only when the
				// directory is empty.
				new File(file.getAbsolutePath()).delete();
				return null;
			}
		}
		return null;
	}

	/**
	 * Counts the tiles the PDF walk would produce without drawing anything. It returns {strips,
	 * pages}, where strips counts column strips and pages counts tiles with content. It returns
	 * {0, 100} once more than 1000 tiles are visited or more than 100 pages found. otureProport
	 * picks zoom 0.5, otherwise 0.3. Only areas 1 and 2 produce an array; area 0 returns null
	 * after measuring the first non-null sheet.
	 */
	public static int[] getSSCutType(Object mContentViewer, int area, boolean otureProport) {
		try {
			MainApp.getInstance().setSaveasPdf(true);
			SheetView workArea = (SheetView) mContentViewer;
			Workbook app = workArea.getModel();
			Vector<? extends Sheet> list = app.getSheetVector();

			int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
			int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());

			int maxPageW = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
			int maxPageH = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;

			Bitmap currentBitmap = Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);
			Bitmap.createBitmap(maxPageW, maxPageH, Bitmap.Config.RGB_565);

			Sheet activeSheet = workArea.getActiveSheet();
			list.indexOf(app.getSheet());
			int sheetEnd = area == 0 ? list.size() : 1;
			int n = 0;
			while (n < sheetEnd) {

				Sheet sheet = list.get(n);
				if (area == 1 || area == 2)
				{
					sheet = workArea.getActiveSheet();
				}
				if (sheet == null) {
					n++;
					continue;
				}
				if (list.size() > 1) {
					sheet.getName().endsWith(activeSheet.getName());
					if (area != 1 && area != 2) {
						workArea.selectSheet(n);
					} else {
						sheet = workArea.getActiveSheet();
					}
				}
				try {
					Thread.sleep(500L);
				} catch (Exception e1) {
				}
				if (otureProport)
					workArea.setZoom(0.5f);
				else
					workArea.setZoom(0.3f);

				boolean time = ((Integer) MainApp.getInstance().getActionValue(346)).intValue() > -1;

				workArea.getSheetViewModel().getFreezeColumn();
				workArea.getSheetViewModel().getFreezeRow();
				workArea.getScrollX(workArea.getActiveRegionViewID());
				workArea.getScrollY(workArea.getActiveRegionViewID());

				if (time) {
					MainApp.getInstance().actionEvent(346, false);
					workArea.setOffsetX(0);
					workArea.setOffsetY(0);
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
				}

				EditableObject[] inks = ((ObjectEditView) workArea.getMediator().getView()).getCurrentObjects();
				int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
				int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();
				ArrayList<Integer> rowFindList = new ArrayList<Integer>();
				ArrayList<Integer> columnFindList = new ArrayList<Integer>();
				// Area 2 keeps the used-area counts, because the selected range replaces the
				// extent just below.
				if (area != 2) {
					rowFindList.clear();
					for (int i = 0; i <= columnNum; i++) {
						rowFindList.add(sheet.getLastRowInColumn(i));
					}
					if (rowFindList.size() > 0)
						rowNum = Collections.max(rowFindList);

					for (int i = 0; i < rowNum; i++) {
						columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
					}
					if (columnFindList.size() > 0)
						columnNum = Collections.max(columnFindList);

					columnFindList.clear();

					if (inks != null) {
						for (int i = 0; i < inks.length; i++) {
							rowNum = Math.max(inks[i].getStartRow(), rowNum);
							columnNum = Math.max(inks[i].getStartColumn(), columnNum);
						}
					}
				}
				com.android.a.a.ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
				int labelStartx = (int) (r2.getX() + r2.getWidth());
				int labelStarty = (int) (r2.getY() + r2.getHeight());
				int labelStartx1;
				int startRow;
				if (area == 2) {
					CellRange cell = (CellRange) workArea.getSelectVector().get(0);

					startRow = cell.getStartRow();
					int columns = cell.getStartColumn();
					labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns, false);
					int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);

					int row1 = cell.getEndRow();
					int columns1 = cell.getEndColumn();
					labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns1 + 1, false);
					labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
					int pWidth = labelStartx - labelStartx1;
					int pHeight = labelStarty - pAreaY;
					if (pWidth < currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);

					}
					if (pWidth < currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(pWidth, currentBitmap.getHeight(), Bitmap.Config.RGB_565);
					}
					if (pWidth > currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), pHeight, Bitmap.Config.RGB_565);
					}
					if (pWidth > currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
								Bitmap.Config.RGB_565);
					}
				} else {
					startRow = 0;
					labelStartx1 = 0;
				}
				// Area 2 tiles take the clamped selection size.
				if (area == 2) {
					maxPageW = currentBitmap.getWidth();
					maxPageH = currentBitmap.getHeight();
				}
				if (sheet.isChartSheet()) {
					labelStartx = workArea.getViewWidth();
					labelStarty = workArea.getViewHeight();
					currentBitmap = Bitmap.createBitmap(labelStartx, labelStarty, Bitmap.Config.RGB_565);
				}
				int columnPages = 0;
				int dataPages = 0;
				int loopCount = 0;
				while (labelStartx1 < labelStartx) { // x方向
					columnPages++;
					int labelStarty1 = area == 2
							? workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false) : 0;
					int stepX = 0;
					while (labelStarty1 < labelStarty) { // y方向
						loopCount++;
						// 区域过大时直接按上限返回
						if (loopCount > 1000) {
							return new int[] { 0, 100 };
						}
						EditUndoHelper.formatPaintingLocked = true;

						int startRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1, false);
						int startColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1, false);
						int endRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1 + maxPageH, false);
						int endColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1 + maxPageW,
								false);

						boolean hasInk = hasDataInRect(workArea, startRowIndex, startColumnIndex, endRowIndex, endColumnIndex,
								inks);
						if (sheet.isChartSheet()) {
							hasInk = true;
						}
						stepX = workArea.getColumnRight(workArea.getActiveRegionViewID(), endColumnIndex, false) - labelStartx1;
						int stepY = workArea.getRowBottom(workArea.getActiveRegionViewID(), endRowIndex, false) - labelStarty1;
						if (stepX <= 0) {
							workArea.getColumnLeft(workArea.getActiveRegionViewID(), endColumnIndex + 1, false);
							stepX = maxPageW;
						}
						if (stepY <= 0) {
							workArea.getRowY(workArea.getActiveRegionViewID(), endRowIndex + 1, false);
							stepY = maxPageH;
						}
						if (sheet.isChartSheet()) {
							stepX = maxPageW;
							stepY = maxPageH;
						}
						// Counting stops past 100 content pages and reports the same {0, 100} as
						// the visit limit.
						if (hasInk) {
							dataPages++;
							if (dataPages > 100) {
								return new int[] { 0, 100 };
							}
						}
						labelStarty1 += stepY;
					} // y方向
					labelStartx1 += stepX;
				}
				int[] result = new int[] { columnPages, dataPages };
				MainApp.getInstance().setSaveasPdf(false);
				workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
				EditUndoHelper.formatPaintingLocked = false;
				// The view and flags are restored before returning; for area 0 the counts are
				// discarded and null returned.
				if (area != 1 && area != 2) {
					if (currentBitmap != null)
						currentBitmap.recycle();
					return null;
				}
				if (currentBitmap != null)
					currentBitmap.recycle();
				return result;
			} // sheet

		} catch (Exception e) {
			EditUndoHelper.formatPaintingLocked = false;
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * Plans print pages without drawing them, using the same snapped walk as the PDF exporters. It
	 * maps each 1-based page number to {sheet name, Rect in view pixels} for every tile with
	 * content. otureProport false swaps tile width and height. Cancellation is checked before each
	 * sheet, and any exception returns null.
	 */
	public static HashMap<Integer, Object[]> getSSPages(Object mContentViewer, int area, boolean otureProport, String clipsName,
			AsyncTask task) {
		HashMap<Integer, Object[]> result = new HashMap<Integer, Object[]>();
		try {
			MainApp.getInstance().setSaveasPdf(true);
			SheetView workArea = (SheetView) mContentViewer;
			// The active sheet index is recorded so that sheet can be selected again after all
			// sheets are planned.
			int activeID = workArea.getActiveSheetIndex();
			pageSize.get(clipsName).floatValue();
			Workbook app = workArea.getModel();
			Vector<? extends Sheet> list = app.getSheetVector();

			int openpageW = workArea.getScrollX(workArea.getActiveRegionViewID());
			int openpageH = workArea.getScrollY(workArea.getActiveRegionViewID());
			workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);

			int maxPageW = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(21.0F))) * 2;
			int maxPageH = Math.round(MeasureUtil.toPixelsInt(MeasureUtil.inchToCm(29.7F))) * 2;
			// 横向时宽高对调
			int width = otureProport ? maxPageW : maxPageH, height = otureProport ? maxPageH : maxPageW;

			Bitmap currentBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);

			Sheet activeSheet = workArea.getActiveSheet();
			int indexOf = list.indexOf(app.getSheet());
			int sheetEnd = area == 0 ? list.size() : 1;
			int page = 0;

			for (int n = 0; n < sheetEnd && (task == null || !task.isCancelled()); n++) {
				Sheet sheet = list.get(n);
				if (area == 1 || area == 2)
				{
					sheet = workArea.getActiveSheet();
				}
				if (sheet.isHidden() || sheet == null)
					continue;
				if (list.size() > 1) {
					sheet.getName().endsWith(activeSheet.getName());
					if (area != 1 && area != 2) {
						workArea.selectSheet(n);
					} else {
						sheet = workArea.getActiveSheet();
					}
				}
				try {
					Thread.sleep(500L);
				} catch (Exception e1) {

				}
				workArea.setZoom(0.5f);

				boolean time = ((Integer) MainApp.getInstance().getActionValue(346)).intValue() > -1;

				int time1 = workArea.getSheetViewModel().getFreezeColumn();
				int time2 = workArea.getSheetViewModel().getFreezeRow();
				int mScrollX = workArea.getScrollX(workArea.getActiveRegionViewID());
				int mScrollY = workArea.getScrollY(workArea.getActiveRegionViewID());

				if (time) {
					MainApp.getInstance().actionEvent(346, false);
					workArea.setOffsetX(0);
					workArea.setOffsetY(0);
					workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
				}
				workArea.scrollTo(workArea.getActiveRegionViewID(), 0, 0);
				try {
					Thread.sleep(1000L);
				} catch (Exception e1) {

				}
				EditableObject[] inks = ((ObjectEditView) workArea.getMediator().getView()).getCurrentObjects();
				int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
				int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();

				ArrayList<Integer> rowFindList = new ArrayList<Integer>();
				ArrayList<Integer> columnFindList = new ArrayList<Integer>();
				if (area != 2) {
					rowFindList.clear();
					for (int i = 0; i <= columnNum; i++) {
						rowFindList.add(sheet.getLastRowInColumn(i));
					}
					if (rowFindList.size() > 0)
						rowNum = Collections.max(rowFindList);

					for (int i = 0; i < rowNum; i++) {
						columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
					}
					if (columnFindList.size() > 0)
						columnNum = Collections.max(columnFindList);

					columnFindList.clear();

					if (inks != null) {
						for (int i = 0; i < inks.length; i++) {
							rowNum = Math.max(inks[i].getStartRow(), rowNum);
							columnNum = Math.max(inks[i].getStartColumn(), columnNum);
						}
					}
				}
				com.android.a.a.ae r2 = workArea.getCellBounds(workArea.getActiveRegionViewID(), columnNum - 1, rowNum - 1, false);
				int labelStartx = (int) (r2.getX() + r2.getWidth());
				int labelStarty = (int) (r2.getY() + r2.getHeight());
				int labelStartx1;
				int startRow;
				if (area == 2) {
					CellRange cell = (CellRange) workArea.getSelectVector().get(0);

					startRow = cell.getStartRow();
					int columns = cell.getStartColumn();
					labelStartx1 = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns, false);
					int pAreaY = workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false);

					int row1 = cell.getEndRow();
					int columns1 = cell.getEndColumn();
					labelStartx = workArea.getColumnLeft(workArea.getActiveRegionViewID(), columns1 + 1, false);
					labelStarty = workArea.getRowY(workArea.getActiveRegionViewID(), row1 + 1, false);
					int pWidth = labelStartx - labelStartx1;
					int pHeight = labelStarty - pAreaY;
					if (pWidth < currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(pWidth, pHeight, Bitmap.Config.RGB_565);

					}
					if (pWidth < currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(pWidth, currentBitmap.getHeight(), Bitmap.Config.RGB_565);
					}
					if (pWidth > currentBitmap.getWidth() && pHeight <= currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), pHeight, Bitmap.Config.RGB_565);
					}
					if (pWidth > currentBitmap.getWidth() && pHeight > currentBitmap.getHeight()) {
						currentBitmap = Bitmap.createBitmap(currentBitmap.getWidth(), currentBitmap.getHeight(),
								Bitmap.Config.RGB_565);
					}
				} else {
					labelStartx1 = 0;
					startRow = 0;
				}
				int pageW11;
				int pageH11;
				if (area == 2) {
					pageW11 = currentBitmap.getWidth();
					pageH11 = currentBitmap.getHeight();
				} else {
					pageH11 = height;
					pageW11 = width;
				}
				while (labelStartx1 < labelStartx) { // x方向
					int labelStarty1 = area == 2
							? workArea.getRowY(workArea.getActiveRegionViewID(), startRow, false) : 0;
					int stepX = 0;
					while (labelStarty1 < labelStarty) { // y方向
						EditUndoHelper.formatPaintingLocked = true;

						int startRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1, false);
						int startColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1, false);
						int endRowIndex = workArea.getRowIndexAt(workArea.getActiveRegionViewID(), labelStarty1 + pageH11, false);
						int endColumnIndex = workArea.getColumnIndexAt(workArea.getActiveRegionViewID(), labelStartx1 + pageW11,
								false);

						boolean hasInk = hasDataInRect(workArea, startRowIndex, startColumnIndex, endRowIndex, endColumnIndex,
								inks);
						if (sheet.isChartSheet())
						{
							hasInk = true;
						}
						stepX = workArea.getColumnRight(workArea.getActiveRegionViewID(), endColumnIndex, false) - labelStartx1;
						int stepY = workArea.getRowBottom(workArea.getActiveRegionViewID(), endRowIndex, false) - labelStarty1;
						if (stepX <= 0) {
							workArea.getColumnLeft(workArea.getActiveRegionViewID(), endColumnIndex + 1, false);
							stepX = pageW11;
						}
						if (stepY <= 0) {
							workArea.getRowY(workArea.getActiveRegionViewID(), endRowIndex + 1, false);
							stepY = pageH11;
						}
						if (sheet.isChartSheet()) {
							stepX = pageW11;
							stepY = pageH11;
						}
						Rect rect = new Rect(labelStartx1, labelStarty1, labelStartx1 + stepX, labelStarty1 + stepY);
						labelStarty1 += stepY;
						// In area 2 every tile of the selection becomes a page, even an empty one.
						if (area == 2) {
							hasInk = true;
						}
						Log.i("wpppp1", rect.left + "," + rect.top + "," + rect.right + "," + rect.bottom);
						if (hasInk) {
							page++;
							// Page numbers continue across sheets: two sheets with 3 and 2 content
							// tiles give keys 1 to 5.
							result.put(page, new Object[] { sheet.getName(), rect });
						}
					} // y方向
					labelStartx1 += stepX;
				}
				MainApp.getInstance().setSaveasPdf(false);
				workArea.scrollTo(workArea.getActiveRegionViewID(), openpageW, openpageH);
				// After each sheet, the sheet remembered at the start is selected again; the next
				// iteration then selects its own sheet.
				workArea.selectSheet(indexOf);
				EditUndoHelper.formatPaintingLocked = false;
				if (currentBitmap != null) {
					currentBitmap.recycle();
				}
				if (time) {
					workArea.setOffsetX(0);
					workArea.setOffsetY(0);
					workArea.scrollTo(workArea.getActiveRegionViewID(), mScrollX, mScrollY);
					try {
						Thread.sleep(500L);
					} catch (Exception e1) {
					}
					workArea.getFreezeDivider().setFreeze(time1, time2);
				}
			} // sheet

			// Finally the sheet active at the start is selected again, and the thread sleeps half
			// a second before returning.
			workArea.selectSheet(activeID);
			try {
				Thread.sleep(500L);
			} catch (Exception e1) {
			}

			if (result.size() < 0) {
				return null;
			}
			Log.i("wppp", "" + result.size());
			return result;

		} catch (Exception e) {
			EditUndoHelper.formatPaintingLocked = false;
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Prefers the absolute path for display and falls back to the bare name only when that path is
	 * empty.
	 */
	public static String getShowFileName(File file) {
		String name = file.getAbsolutePath();
		if (name == null || name.length() == 0) {
			name = file.getName();
		}
		return name;
	}

	/**
	 * Reports an extent pair for the export area. Area 0 selects each sheet in turn with a
	 * half-second wait, sums the per-sheet pairs and reselects the original sheet. Area 1 measures
	 * the active sheet. Area 2 returns end minus start of the first selected range when printArea
	 * is set, else {0, 0}.
	 */
	public static int[] getSSMaxRowAndMaxCol(Object mContentViewer, int area, boolean printArea) {
		int[] result = new int[2];

		SheetView workArea = (SheetView) mContentViewer;

		Workbook app = workArea.getModel();
		if (area == 0) {
			int a = workArea.getActiveSheetIndex();
			Vector<? extends Sheet> list = app.getSheetVector();
			int rowCount = 0;
			int columnCount = 0;
			for (int i = 0; i < list.size(); i++) {
				Sheet sheet = list.get(i);
				workArea.selectSheet(i);
				try {
					Thread.sleep(500);
				} catch (Exception e1) {
				}

				int[] rowColumn = getCurrentSheetMaxRowAndCol(mContentViewer, sheet);
				// Element 0 of each per-sheet pair is added to rowCount and element 1 to
				// columnCount.
				rowCount += rowColumn[0];
				columnCount += rowColumn[1];
			}
			workArea.selectSheet(a);
			result = new int[] { rowCount, columnCount };
		} else if (area == 1) {
			int rowCount = 0;
			int columnCount = 0;
			int[] rowColumn = getCurrentSheetMaxRowAndCol(mContentViewer, workArea.getActiveSheet());
			rowCount += rowColumn[0];
			columnCount += rowColumn[1];
			result = new int[] { rowCount, columnCount };
		} else {
			if (printArea) {
				CellRange cell = (CellRange) workArea.getSelectVector().get(0);
				int row = cell.getStartRow();
				int columns = cell.getStartColumn();
				int row1 = cell.getEndRow();
				int columns1 = cell.getEndColumn();
				// The differences exclude one end, so a range over rows 2 to 5 gives 3.
				int rowCount = row1 - row;
				int columnCount = columns1 - columns;
				result = new int[] { rowCount, columnCount };
			} else {
				result = new int[] { 0, 0 };
			}
		}
		return result;
	}

	/**
	 * Measures one sheet with the same extent rules as the exporters. The used area, mediator and
	 * merged ranges come from the view's active sheet, so the caller selects sheet first. The
	 * result is ordered {columns, rows}.
	 */
	private static int[] getCurrentSheetMaxRowAndCol(Object mContentViewer, Sheet sheet) {
		SheetView workArea = (SheetView) mContentViewer;

		CellChange eidtor = workArea.getMediator();

		int rowNum = workArea.getActiveSheet().getUsedArea().getRowCount();
		int columnNum = workArea.getActiveSheet().getUsedArea().getColumnCount();
		ArrayList<Integer> rowFindList = new ArrayList<Integer>();
		ArrayList<Integer> columnFindList = new ArrayList<Integer>();
		rowFindList.clear();
		for (int i = 0; i <= columnNum; i++) {
			rowFindList.add(sheet.getLastRowInColumn(i));
		}
		if (rowFindList.size() > 0)
			rowNum = Collections.max(rowFindList);
		for (int i = 0; i < rowNum; i++) {
			columnFindList.add(((SheetModel) sheet).getLastColumnInRow(i));
		}
		if (columnFindList.size() > 0)
			columnNum = Collections.max(columnFindList);
		columnFindList.clear();

		// 图形对象可能超出单元格的已用区域，以图形位置为准
		EditableObject[] inks = ((ObjectEditView) eidtor.getView()).getCurrentObjects();
		if (inks != null) {
			for (int i = 0; i < inks.length; i++) {
				rowNum = Math.max(inks[i].getStartRow() + 1, rowNum);
				columnNum = Math.max(inks[i].getStartColumn() + 1, columnNum);
			}
		}
		for (int i = 1; i < rowNum; i++) {
			if (workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1) != null) {
				columnNum = workArea.getActiveSheet().getMergedRange(columnNum - 1, i - 1).getEndRow() + 1;
				break;
			}
		}
		for (int i = 1; i < columnNum; i++) {
			if (workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1) != null) {
				rowNum = workArea.getActiveSheet().getMergedRange(i - 1, rowNum - 1).getEndColumn() + 1;
				break;
			}
		}
		// The sheet's offsets are subtracted at the end: offsets[0] from the column count and
		// offsets[1] from the row count.
		int[] offsets = workArea.getActiveSheet().getOffsets();
		if (offsets != null) {
			columnNum -= offsets[0];
			rowNum -= offsets[1];
		}
		int[] result = new int[] { columnNum, rowNum };
		return result;
	}

	/**
	 * Tests rect against the object's left, top, leftEdge and rightEdge values, in that argument
	 * order. When they overlap, Rect.intersect also shrinks rect to the overlap, so the caller's
	 * rect is changed.
	 */
	public static boolean intersect(EditableObject inkObject, Rect rect, SheetView workArea) {
		if (rect.intersect((int) inkObject.getLeft(), (int) inkObject.getTop(), (int) inkObject.getLeftEdge(),
				(int) inkObject.getRightEdge()))
			return true;
		return false;
	}

	/**
	 * Scans a cell rectangle for content and returns at the first hit. The start row and column
	 * are lowered by one first, so the row and column before the range are scanned too, and
	 * negative indices are skipped. Example: rows 10-40 and columns 3-8 scan rows 9-40 and columns
	 * 2-8, 224 positions.
	 */
	public static boolean hasDataInRect(SheetView workArea, int startRow, int startColumn, int endRow, int endColumn,
			EditableObject[] objects) {
		startRow--;
		startColumn--;
		for (int r = startRow; r <= endRow; r++) {
			for (int c = startColumn; c <= endColumn; c++) {
				if (r < 0 || c < 0)
					continue;
				// A position counts when it holds a cell or when hasIntersect matches a drawing
				// object at it.
				if (workArea.getCell(r, c) != null || hasIntersect(objects, r, c, workArea)) {
					return true;
				}
				// A merged range at this position counts when any cell from its start minus one up
				// to its end minus one exists.
				if (workArea.getMergedRange(r, c) != null) {

					CellRange range = workArea.getMergedRange(r, c);
					int startR = range.getStartRow();
					int endR = range.getEndRow();
					int startC = range.getStartColumn();
					int endC = range.getEndColumn();
					for (int i = startR - 1; i < endR; i++) {
						for (int j = startC - 1; j < endC; j++) {
							if (workArea.getCell(i, j) != null)
								return true;
						}
					}
				}
			}
		}

		return false;
	}

	/**
	 * Probes write access by opening a stream in read-write mode, and treats a null file as
	 * writable. For a directory, a new probe file named $test, then $test2, $test3 and so on is
	 * created, closed and deleted. For a file that did not exist beforehand, the file the probe
	 * created is deleted again. Any IOException means not writable.
	 */
	public static boolean canWrite(File file) {
		if (file == null) {
			return true;
		}
		boolean flag = true;
		emo.autosave.RecordStream dest = null;
		try {
			if (file.isDirectory()) {
				String loc = file.getPath() + File.separatorChar + "$test";
				file = new File(loc);
				int cnt = 2;
				while (file.exists()) {
					file = new File(loc + cnt++);
				}
				dest = new emo.autosave.RecordStream(file, "rw");
				dest.close();
				file.delete();
			} else {
				boolean b = file.exists();
				dest = new emo.autosave.RecordStream(file, "rw");
				if (!b)
					file.delete();
			}
		} catch (IOException e) {
			flag = false;
		} finally {
			try {
				if (dest != null)
					dest.close();
			} catch (IOException e) {
			}
		}
		return flag;
	}

	/**
	 * Exports each slide as a bitmap at 2.5 times the slide size, drawn onto a page of that size:
	 * a 960x540 slide becomes a 2400x1350 page. Cancellation and failure handling match
	 * savePptToPdf.
	 */
	public static boolean savePptToPdfByImage(Object mContentViewer, File filePath, AsyncTask task) {
		FileOutputStream fos = null;

		if (mContentViewer != null && filePath != null && mContentViewer instanceof PresentationView) {

			try {
				PresentationView pView = (PresentationView) mContentViewer;
				PresentationModel presentation = pView.getPresentation();
				com.android.a.a.j size = presentation.getSlideSize();
				int PCount = Math.max(presentation.getPage(), presentation.getSlideCount());
				String name = filePath.getAbsolutePath();

				File pdfFile = new File(name);
				if (pdfFile.exists()) // 检查文件是否存在
				{
					pdfFile.delete();
				}
				// 创建一个pdf对象
				PdfDocument document = new PdfDocument();
				// 创建pdf输出流
				fos = new FileOutputStream(name);

				for (int i = 0; i < PCount; i++) {
					if (task != null && task.isCancelled()) {
						task.cancel(true);
						break;
					}

					Bitmap bitmap = Bitmap.createBitmap((int) (size.a * 2.5f), (int) (size.b * 2.5f),
							Bitmap.Config.RGB_565);
					SlideHelper.paintSlideToBitmap(bitmap, presentation, i);
					WeakReference<Bitmap> b1 = new WeakReference<Bitmap>(bitmap);

					Bitmap currentBitmap = b1.get();

					PdfDocument.PageInfo.Builder builder = new PdfDocument.PageInfo.Builder((int) (size.a * 2.5f),
							(int) (size.b * 2.5f), i);
					PdfDocument.PageInfo info = builder.create();
					PdfDocument.Page newPage = document.startPage(info);

					Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

					Rect rect = new Rect(0, 0, (int) (size.a * 2.5f), (int) (size.b * 2.5f));

					newPage.getCanvas().drawBitmap(currentBitmap, null, rect, paint);
					// currentBitmap and bitmap are the same object, so the second recycle has no
					// further effect.
					currentBitmap.recycle();

					b1.clear();
					bitmap.recycle();

					document.finishPage(newPage);
				}

				// 将pdf装入文件中
				OutputStream outputStream = new FileOutputStream(name);
				document.writeTo(outputStream);
				// 关闭文件流
				outputStream.close();
				// 关闭pdf对象
				document.close();
				fos.flush();
				fos.close();
				return true;
			} catch (Throwable e) {
				new File(filePath.getAbsolutePath()).delete();
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Exports every laid-out page of the text document as a bitmap at 1.5 times its size,
	 * following the page chain from page 0 through getNextView. It returns false when the viewer
	 * is not a text view, filePath is null or anything is thrown, and the partial file is then
	 * deleted.
	 */
	public static boolean SaveWordToPdfByImage(Object mContentViewer, File filePath, AsyncTask task) {
		if (mContentViewer != null && filePath != null && mContentViewer instanceof EWord) {
			PdfDocument document = new PdfDocument();
			FileOutputStream fos = null;
			try {
				EWord host = (EWord) mContentViewer;
				LayoutView rootView = (LayoutView) ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				if (rootView != null) {
					DocumentView mDocument = (DocumentView) rootView;
					try {
						// Polls every 100 ms until the layout reports finished; the export blocks
						// with no upper bound on the wait.
						while (!mDocument.isLayoutFinished())
							Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				PageThumbnailer pThumbnailer = new PageThumbnailer(host);

				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();

				fos = new FileOutputStream(name);

				PointF pageSizeTwips = new PointF(1152.0F, 1536.0F);
				int printW1 = (int) pageSizeTwips.x;
				int printW2 = (int) pageSizeTwips.y;
				int maxPageW = printW2 > printW1 ? Math.min(1536, printW2) : Math.min(1536, printW1);

				RootView root = ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				// AppSettings is disabled while the pages render, and its earlier state is
				// restored after the document is written.
				boolean isCrypting = AppSettings.isEnabled();
				AppSettings.setEnabled(false);
				if (root != null) {
					// The layout context's view mode is 2 while rendering and is set back to 0
					// once the document is written.
					root.getLayoutContext().viewMode = 2;
					PageView page1 = (PageView) ((DocumentView) root).getPageView(0);
					int page = 0;
					while (page1 != null) {
						if (task != null && task.isCancelled()) {
							task.cancel(true);
							break;
						}
						// Example: an 816x1056 page renders into a 1224x1584 bitmap and page.
						int pageWidth = (int) (page1.getWidth() * 1.5F);
						int pageHeight = (int) (page1.getHeight() * 1.5F);
						Bitmap bitmap = Bitmap.createBitmap(pageWidth, pageHeight, Bitmap.Config.RGB_565);
						// PageThumbnailer draws page index page, which advances in step with the
						// page chain.
						pThumbnailer.drawPageToBitmap(bitmap, page);
						WeakReference<Bitmap> b1 = new WeakReference<Bitmap>(bitmap);
						Bitmap currentBitmap = b1.get();
						PdfDocument.Page pdfPage = document
								.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, page).create());
						Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
						Rect rect = new Rect(0, 0, pageWidth, pageHeight);
						pdfPage.getCanvas().drawBitmap(currentBitmap, null, rect, paint);
						document.finishPage(pdfPage);
						page++;
						page1 = (PageView) page1.getNextView();
						currentBitmap.recycle();
						b1.clear();
						bitmap.recycle();
					}
				}
				document.writeTo(new FileOutputStream(name));
				DocumentView document2 = (DocumentView) rootView;
				AppSettings.setEnabled(isCrypting);
				document2.getLayoutContext().viewMode = 0;
				fos.flush();
				fos.close();
				return true;
			} catch (Throwable e) {
			}
			new File(filePath.getAbsolutePath()).delete();
			if (fos != null) {
				try {
					fos.flush();
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		}
		return false;
	}

	/**
	 * Vector variant: each page in the chain is painted through a FontGraphics onto a PDF page
	 * contentRate, that is twice, its size.
	 */
	public static boolean saveWordToPdf(Object mContentViewer, File filePath, AsyncTask task) {
		FileOutputStream fos = null;
		if (mContentViewer != null && filePath != null && mContentViewer instanceof EWord) {
			PdfDocument document = new PdfDocument();
			try {
				EWord host = (EWord) mContentViewer;
				LayoutView rootView = (LayoutView) ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				if (rootView != null) {
					DocumentView mDocument = (DocumentView) rootView;
					try {
						while (!mDocument.isLayoutFinished())
							Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
				new PageThumbnailer(host);

				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);
				if (pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();

				FileOutputStream os = new FileOutputStream(name);

				fos = os;
				PointF pageSizeTwips = new PointF(1152.0F, 1536.0F);
				int printW1 = (int) pageSizeTwips.x;
				int printW2 = (int) pageSizeTwips.y;
				int maxPageW = printW2 > printW1 ? Math.min(1536, printW2) : Math.min(1536, printW1);

				RootView root = ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				boolean isCrypting = AppSettings.isEnabled();
				AppSettings.setEnabled(false);
				float contentRate = 2.0f;
				if (root != null) {
					root.getLayoutContext().viewMode = 2;
					DocumentView document2 = (DocumentView) root;
					float scrollY = 0;
					int page = 0;
					for (PageView page1 = (PageView) document2.getPageView(0); page1 != null; page1 = (PageView) page1
							.getNextView()) {
						if (task != null && task.isCancelled()) {
							task.cancel(true);
							break;
						}

						int pageWidth = (int) (page1.getWidth() * contentRate);
						int pageHeight = (int) (page1.getHeight() * contentRate);
						LayoutInfo state = new LayoutInfo();
						state.setPrintMode(true);
						PdfDocument.Page pdfPage = document
								.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, page).create());
						Canvas canvas = pdfPage.getCanvas();
						// The canvas is shifted up by the summed heights of the earlier pages:
						// with 1056-high pages, the third page is painted with a -2112
						// translation.
						canvas.translate(0f, -scrollY);
						FontGraphics fg = FontCanvasHolder.obtain(MainTool.getContext(), canvas);
						fg.setDeviceID(1);
						// The page is painted at scale contentRate, the same factor used for the
						// page size.
						page1.paint(canvas, fg, state, 0.0F, 0.0F, contentRate);
						document.finishPage(pdfPage);
						scrollY += page1.getHeight();
						page++;
					}
				}
				document.writeTo(new FileOutputStream(name));
				DocumentView document2 = (DocumentView) rootView;
				AppSettings.setEnabled(isCrypting);
				document2.getLayoutContext().viewMode = 0;
				fos.flush();
				fos.close();
				return true;

			} catch (Throwable e) {
				new File(filePath.getAbsolutePath()).delete();
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

	/**
	 * Print variant of saveWordToPdf. It walks page indices up to MainApp's page count, emits only
	 * those in list, paints at scale 1 and numbers the emitted pages consecutively from 0.
	 */
	public static boolean saveWordToPdfForPrint(Object mContentViewer, File filePath, AsyncTask task,
			ArrayList<Integer> list, boolean prPrint, String clipsName) {
		FileOutputStream fos = null;
		if (mContentViewer != null && filePath != null && mContentViewer instanceof EWord) {
			PdfDocument document = new PdfDocument();
			try {
				EWord host = (EWord) mContentViewer;
				LayoutView rootView = (LayoutView) ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				if (rootView != null) {
					DocumentView mDocument = (DocumentView) rootView;
					try {
						while (!mDocument.isLayoutFinished())
							Thread.sleep(100);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}

				new PageThumbnailer(host);
				String name = filePath.getAbsolutePath();
				File pdfFile = new File(name);

				if (pdfFile.exists()) // 检查文件是否存在
					pdfFile.delete();

				FileOutputStream os = new FileOutputStream(name);

				fos = os;
				PointF pageSizeTwips = new PointF(1152.0F, 1536.0F);
				int printW1 = (int) pageSizeTwips.x;
				int printW2 = (int) pageSizeTwips.y;
				int maxPageW = printW2 > printW1 ? Math.min(1536, printW2) : Math.min(1536, printW1);
				RootView root = ContentTypeUtil.getManager().getIRoot(host.getDocument(), 10);
				boolean isCrypting = AppSettings.isEnabled();
				AppSettings.setEnabled(false);
				if (root != null) {
					float scrollY = 0;
					int page = 0;
					for (int i = 0; i < MainApp.getInstance().getPageCount(); i++) {
						if (task != null && task.isCancelled()) {
							task.cancel(true);
							break;
						}
						root.getLayoutContext().viewMode = 2;
						DocumentView document2 = (DocumentView) root;
						PageView pv = (PageView) document2.getPageView(i);
						int pageWidth = (int) pv.getWidth();
						int pageHeight = (int) pv.getHeight();
						// Without prPrint, the page is made 1.5 times as wide as it is tall and
						// the content is centred horizontally: an 816x1056 page gets width 1584
						// and a 384 offset.
						if (!prPrint)
							pageWidth = (int) (pageHeight * 1.5f);
						// Skipped pages still add their height to scrollY, so the translation for
						// later pages still lines up with their position.
						if (!list.contains(i)) {
							scrollY += pv.getHeight();
							continue;
						}
						LayoutInfo state = new LayoutInfo();
						state.setPrintMode(true);
						PdfDocument.Page newPage = document
								.startPage(new PdfDocument.PageInfo.Builder(pageWidth, pageHeight, page).create());
						Canvas canvas = newPage.getCanvas();
						if (!prPrint) {
							canvas.translate((pageWidth - pv.getWidth()) / 2.0F, -scrollY);
						} else {
							canvas.translate(0f, -scrollY);
						}

						FontGraphics fg = FontCanvasHolder.obtain(MainTool.getContext(), canvas);
						fg.setDeviceID(1);
						pv.paint(canvas, fg, state, 0.0F, 0.0F, 1.0F);
						document.finishPage(newPage);
						scrollY += pv.getHeight();
						page++;
					}
				}
				document.writeTo(new FileOutputStream(name));
				AppSettings.setEnabled(isCrypting);
				fos.flush();
				fos.close();
				return true;
			} catch (Throwable e) {
				new File(filePath.getAbsolutePath()).delete();
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			}
		}
		return false;
	}

}
