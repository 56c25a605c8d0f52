/*
 * Picks a loader or writer implementation from a numeric file-type code or from a file name's
 * suffix. The two main open overloads take either a File or a byte array. For compound inputs
 * (codes 1 and 4 to 6) they open a CompoundDocument and let its detected inner type choose the
 * loader. createReader maps the lower-cased suffix to a BuildStore writer. getLoadedDocument reads
 * the in-memory model back from the current application pane, chosen by file type and app type.
 */
package emo.fileconvert;

import emo.style.FormulaException;
import emo.fc.dbf.DbfReader;
import emo.fc.dbf.SheetDbfWriter;
import emo.fc.html.HtmlExporter3;
import emo.fc.d.charfmt.BorderPool;
import emo.fc.d.charfmt.TableWriter;
import emo.fc.d.writer.PptDocument;
import emo.fc.d.writer.DocumentWriter;
import emo.fc.loader.RtfReader;
import emo.fc.loader.RtfWriter2;
import emo.fc.biff.BiffWorkbookReader;
import emo.fc.biff.CsvFilter;
import emo.fc.biff.TextFormatLoader;
import emo.fc.biff.WorkbookLoader;
import emo.fc.biff.StringEncoder;
import emo.fc.compound.CompoundDocument;
import emo.fc.export.XmlFileReader;
import emo.fc.export.XmlExportWriter;
import emo.fc.export2.DocumentExporter;
import emo.fc.export2.UOTFile;
import emo.fc.ooxml.EncryptedDocument;
import emo.fc.ooxml.OoxmlDocument;
import emo.fc.ofd.OfdDocument;
import emo.fc.file.FileTextLoader;
import emo.fc.typed.TypedFileReader;
import emo.i.build.BuildStore;
import emo.i.build.Builder;
import app.doors.DoorsDocument;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.ofd.control.OFDApp;
import emo.ofd.control.OWord;
import emo.simpletext.control.ContentTypeUtil;
import app.wp.control.WordProcessor;

import java.io.File;

/**
 * 根据文件类型创建文档的装载接口和保存接口。
 */

public class DocumentLoader {
	
	/**
	 * Convenience form: no pre-opened container, read-only, and false for the last flag.
	 */
	public static Builder open(int fType, File f, LoadTask task)
			throws FormulaException, java.io.IOException{
		return open(fType, f, null, true, task,false);
	}

	/**
	 * doc may be a CompoundDocument the caller has already opened; when null and the branch needs
	 * one, it is opened here from f with the given readOnly setting.
	 */
	public static Builder open(int fType, File f, CompoundDocument doc, boolean readOnly, LoadTask task,boolean vaildFileFastLy)
			throws FormulaException, java.io.IOException {

		Builder rw = null;

		if (fType == 1) {
			if (doc == null) {
				doc = new CompoundDocument();
				// A FormulaException from openFile makes this code close the half-opened container
				// before passing the exception on.
				try {
					doc.openFile(f, readOnly);

				} catch (FormulaException ex) {
					doc.close();
					throw ex;
				}
			}

			int flags = doc.getFileFlags();

			// A flags value of -1 makes the method close the container and return null rather than
			// throw.
			if (flags == -1) {
				doc.close();
				return null;
			}

			// In this branch the detected type, not fType, chooses the loader: a type 1 request
			// whose container detects as 5 gets a WorkbookLoader.
			int docType = doc.detectType();

			if (docType == 5) {
				rw = new WorkbookLoader(doc, f, task);
			} else if (docType == 4) {
				rw = new BorderPool(doc, f);
			} else if (docType == 6) {
				rw = new PptDocument(doc, f, task);
			} else if (docType == 24) {
				rw = new BiffWorkbookReader(doc, f);
			} else if (docType == 37){
				rw = new EncryptedDocument(doc, f);
			} else {
				// Any other detected type closes the container and throws a FormulaException with
				// code 4.
				doc.close();
				throw new FormulaException("unknown MS file type", 4);
			}

		} else if (fType == 4 || fType == 5
				|| fType == 6) {

			if (doc == null) {
				doc = new CompoundDocument();
				doc.openFile(f, readOnly);
			}
			int docType = doc.detectType();

			// A loader is built only when the detected type equals the requested one. For example,
			// fType 5 with a container detecting as 4 leaves rw null, so null is returned.
			if (docType == fType) {

				if (fType == 5) {
					rw = new WorkbookLoader(doc, f, task, vaildFileFastLy);
				} else if (docType == 4) {
					rw = new BorderPool(doc, f, vaildFileFastLy);
				} else if (docType == 6) {
					rw = new PptDocument(doc, f, task, vaildFileFastLy);
				} else if (docType == 24) {
					rw = new BiffWorkbookReader(doc, f);
				}
			}
		} else if (fType == 24) {
			rw = new BiffWorkbookReader(doc, f);
		} else if (fType == 7) {
			rw = new RtfReader(f);
		} else if (fType == 8 || fType == 9 || fType == 19 || fType == 20) {
			// All four codes share the html package's DocumentLoader, written fully qualified
			// because its simple name is the same as this class.
			rw = new emo.fc.html.DocumentLoader(f);
		} else if (fType == 12) {
			rw = new CsvFilter(f);
		} else if (fType == 10) {
			rw = new DbfReader(f);
		} else if (fType == 11) {
			rw = new emo.fc.dbf.DbfImport(f);
		} else if (fType == 24) {
			rw = new BiffWorkbookReader(null, f);
		} else if (fType == 40) {
			rw = new FileTextLoader(f);
		}else if (fType == 13) {
			rw = new XmlFileReader(f, false);
		} else if (fType == 26) {
			rw = new XmlFileReader(f, true);
		} else if (fType == 28 || fType == 29 || fType == 27) {
			// The type code is passed on so OoxmlDocument can tell which of the three codes it was
			// asked for.
			rw = new OoxmlDocument(f, fType, task,vaildFileFastLy);
		} else if (fType == 35 || fType == 30) {
			rw = new TypedFileReader(f, fType);
		} else if (fType == 31) {
			rw = new UOTFile(f);
		}else if (fType == 36) {
			rw = new TextFormatLoader(f);
		}else if(fType == 38){
			rw = new OfdDocument(f);
		}

		// Null when fType matches no branch.
		return rw;
	}

	/**
	 * 打开以 byte[] 形式储存的文档
	 */
	public static Builder open(int fType, byte[] bs, String name, boolean readOnly, LoadTask task)
			throws FormulaException, java.io.IOException {

		// Mirrors the File form, with name in place of the file when building loaders. There is no
		// caller-supplied container or fast-validation flag, and code 37 is not recognised inside
		// a compound container.
		Builder rw = null;
		
		if (fType == 1) {
			CompoundDocument doc;
			doc = new CompoundDocument();
			try {
				// A FormulaException here also closes the container before it is rethrown.
				doc.openBytes(bs, name, readOnly);

			} catch (FormulaException ex) {
				doc.close();
				throw ex;
			}

			int flags = doc.getFileFlags();

			if (flags == -1) {
				doc.close();
				return null;
			}

			int docType = doc.detectType();

			if (docType == 5) {
				rw = new WorkbookLoader(doc, name, task);
			} else if (docType == 4) {
				rw = new BorderPool(doc, name);
			} else if (docType == 6) {
				rw = new PptDocument(doc, name, task);
			} else if (docType == 24) {
				// This reader receives both the opened container and the raw bytes.
				rw = new BiffWorkbookReader(doc, bs, name);
			} else {
				doc.close();
				throw new FormulaException("unknown MS file type", 4);
			}

		} else if (fType == 4 || fType == 5
				|| fType == 6) {

			CompoundDocument doc;
			doc = new CompoundDocument();
			doc.openBytes(bs, name, readOnly);
			int docType = doc.detectType();

			// On a type mismatch null is returned and the container opened here is not closed.
			if (docType == fType) {

				if (fType == 5) {
					rw = new WorkbookLoader(doc, name, task);
				} else if (docType == 4) {
					rw = new BorderPool(doc, name);
				} else if (docType == 6) {
					rw = new PptDocument(doc, name, task);
				}
			}
		} else if (fType == 24) {
			rw = new BiffWorkbookReader(null, bs, name);
		} else if (fType == 7) {
			rw = new RtfReader(bs, name);
		} else if (fType == 8 || fType == 9 || fType == 19 || fType == 20) {
			// The HTML codes have no byte-array loader, so the method returns null at once.
			return null;
		} else if (fType == 12) {
			rw = new CsvFilter(bs, name);
		} else if (fType == 10) {
			rw = new DbfReader(bs, name);
		} else if (fType == 11) {
			rw = new emo.fc.dbf.DbfImport(bs, name);
		} else if (fType == 24) {
			rw = new BiffWorkbookReader(null, bs, name);
		} else if (fType == 13) {
			rw = new XmlFileReader(bs, name, false);
		} else if (fType == 26) {
			rw = new XmlFileReader(bs, name, true);
		} else if (fType == 28 || fType == 29 || fType == 27) {
			rw = new OoxmlDocument(bs, name, fType, task);
		} else if (fType == 35 || fType == 30) {
			rw = new TypedFileReader(bs, name, fType);
		} else if (fType == 31) {
			rw = new UOTFile(bs, name);
		}else if (fType == 36) {
			rw = new TextFormatLoader(bs, name);
		}else if(fType == 38){
			rw = new OfdDocument(bs, name);
		}

		return rw;
	}

	/**
	 * 根据文件后缀创建保存接口
	 * @param name
	 *            名称（可以是文件路径+名称，也可以只是名称）
	 * @return BuildStore 接口 <br>
	 */

	public static BuildStore createReader(int doorsID, String name) {
		return createReader(doorsID, name, false);
	}

	/**
	 * 创建关联要素的保存接口，根据实际要保存文件的类型实例化保存接口对象。
	 */
	public static BuildStore createReader(int doorsID, String name, boolean isRtfSave) {
		
		// The suffix is the text after the last dot, lower-cased. "Report.XLS" gives "xls". With
		// no dot, lastIndexOf gives -1, so the whole name is used: "README" gives "readme". A null
		// name throws NullPointerException.
		String suff = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		BuildStore m = null;
		// Because this branch accepts every "tmp" suffix, a tmp name gets a StringEncoder whatever
		// doorsID is. "et" is accepted only when doorsID is 0.
		if (suff.equals("xls") || suff.equals("xlt") || suff.equals("xls~$")
				|| suff.equals("eis") || suff.equals("xlt~$")|| suff.equals("tmp")||(suff.equals("et")&&doorsID==0)) {
			m = new StringEncoder();
		} else if (suff.equals("doc") || suff.equals("dot")
				|| suff.equals("doc~$") || suff.equals("eid")
				|| suff.equals("dot~$") || suff.equals("wps")||(suff.equals("tmp")&&doorsID==1)) {
			m = new TableWriter();
		} else if (suff.equals("ppt") || suff.equals("pps") || suff.equals("pot")
				|| suff.equals("eip") || suff.equals("ppt~$")
				|| suff.equals("pps~$") || suff.equals("pot~$")||suff.equals("dps")) {
			m = new DocumentWriter();
		} else if (suff.equals("rtf") || suff.equals("rtf~$")) {
			m = new RtfWriter2();
		} else if (suff.endsWith("htm") || suff.endsWith("html") || suff.endsWith("mht") || suff.endsWith("mhtml")) {
			m =  new HtmlExporter3(doorsID);
		} else if (suff.endsWith("uof")) {
			m = new XmlExportWriter(doorsID);
		} else if (suff.endsWith("uot") || suff.endsWith("uos") || suff.endsWith("uop")) {
			m = new DocumentExporter(doorsID);
		} else if (suff.endsWith("docx") || suff.endsWith("xlsx")
				|| suff.endsWith("pptx") || suff.endsWith("ppsx") || suff.endsWith("dotx") 
				|| suff.endsWith("xltx") || suff.endsWith("potx")
				||suff.equals("ett") || suff.equals("wpt")
				|| suff.endsWith("docm") || suff.endsWith("dotm") || suff.endsWith("dpt")
				|| suff.endsWith("potm") || suff.endsWith("pptm") || suff.endsWith("ppsm")
				|| suff.endsWith("xlsm")) {
			m = new emo.fc.ooxml.OoxExporter(doorsID);
		} else if (suff.endsWith("csv")) {
			// The CSV writer is built on a File made from the full name, not just the suffix.
			m = new CsvFilter(new File(name));
		} else if (suff.endsWith("dbf")) {
			m = new SheetDbfWriter();
		} else if (suff.endsWith("ofd")){
			m = new emo.fc.ofd.OfdExporter(doorsID, isRtfSave);
		} else if(suff.endsWith("pdf")){
			// pdf 没有对应的保存接口
        }
		// Unmatched suffixes leave m null.
		return m;
	}

	/**
	 * Each test is tried in order. A presentation code that fails the app-type check, or code 38
	 * when the pane is not an OFDApp, falls through to the WordProcessor test. So such a code can
	 * still return the word processor's document, or null.
	 */
	public static Object getLoadedDocument(DoorsDocument doc, int fileType) {
		if (fileType == 5 || fileType == 17
				|| fileType == 21 || fileType == 27) {
			// Spreadsheet codes return the document's workbook without consulting the application
			// pane.
			return doc.getWorkBook();
		} else if ((fileType == 6 || fileType == 18 || fileType == 23 || fileType == 29)
				&& MainApp.getInstance().getAppType() == 2) {
			ApplicationPane pane = MainApp.getInstance().getApplicationPane();
			if (pane != null) {
				// With app type 2 the pane is cast to PresentationView; a null pane yields null.
				return ((emo.presentation.view.PresentationView) pane).getPresentation();
			}
		} else if (fileType == 38 && MainApp.getInstance().getApplicationPane() instanceof OFDApp) {
			OFDApp pane = (OFDApp) MainApp.getInstance().getApplicationPane();
			OWord oWord = pane.getEditor();
			if (oWord != null) {
				// A null editor yields null.
				return oWord.getDocument();
			}
		} else if (MainApp.getInstance().getApplicationPane() instanceof WordProcessor) {
			WordProcessor wordProcessor = (WordProcessor) MainApp.getInstance().getApplicationPane();
			emo.simpletext.control.STWord editor = wordProcessor.getEditor(); // choice: the type WordProcessor.getEditor returns and ContentTypeUtil.getEditWord takes
			// The editor goes through ContentTypeUtil.getEditWord, and its document is returned.
			return ContentTypeUtil.getEditWord(editor).getDocument();
		}
		return null;
	}
}
