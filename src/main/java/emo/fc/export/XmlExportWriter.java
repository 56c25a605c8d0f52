/*
 * Saves a word, sheet or presentation model as UOF XML. It picks a writer by doc type, has it
 * build its dom4j document, and writes that as UTF-8 either to the file or, in byte-array mode, to
 * memory kept for toBytes. Failures are logged and reported as false, and the writer is released
 * in every case.
 */
package emo.fc.export;

import com.itextpdf.text.pdf.ByteBuffer;

import emo.commonkit.FileFormatUtil;
import emo.fc.convert.ShapeUtil;
import emo.i.build.BuildStore;
import emo.book.model.Workbook;
import emo.main.MainControl;
import emo.pg.model.PresentationModel;
import emo.system.ErrorLog;
import emo.wp.model.WPDocument;

import java.io.File;
import java.io.FileOutputStream;

import orge.dom4j.io.EXMLWriter;
import orge.dom4j.io.OutputFormat;

public class XmlExportWriter implements BuildStore {

	private int docType;
	
	private byte[] output;

	public XmlExportWriter(int kind) {
		docType = kind;
	}

	@Override
	public boolean save(Object e, File file, String path) {
		AbstractUofWriter theWriter = null;
		try {
			if (docType == 1) {
				WPDocument doc = (WPDocument) e;
				if (doc == null || doc.getSysSheet() == null
						|| doc.getAuxSheet() == null) {
					// A word document without both its system and auxiliary sheets is refused
					// rather than exported.
					return false;
				}
				theWriter = new DocumentXmlWriter(doc, path);
			} else if (docType == 0) {
				theWriter = new SheetXmlWriter((Workbook) e);
			} else if (docType == 2) {
				theWriter = new PresentationXmlExporter(
						(PresentationModel) e);
			} else {
				// Error is not an Exception, so this escapes the catch below and reaches the
				// caller; finally still runs.
				throw new Error("参数错误,目前只支持SS、WP、PG三个产品"
						+ docType);
			}
			theWriter.currentText = path; // choice: the document path field, as DocumentXmlWriter(wp, path) sets it
			theWriter.finish();

			// 流区操作
			ByteBuffer bo = new ByteBuffer(4096);
			EXMLWriter xmlEle = null;
			if (!MainControl.isbyteArrayMode()) {
				xmlEle = new EXMLWriter(new FileOutputStream(file), "UTF-8");
			} else {
				xmlEle = new EXMLWriter(bo, "UTF-8");
			}
			OutputFormat of = xmlEle.getOutputFormat();
			// With newlines off and text trimming off, text whitespace is written exactly as held.
			of.setNewlines(false);
			of.setTrimText(false);
			xmlEle.write(theWriter.getDocument4());
			if (MainControl.isbyteArrayMode()) {
				// Output is set only in byte-array mode; otherwise toBytes returns whatever an
				// earlier save left.
				output = bo.toByteArray();
			}
			xmlEle.close();
			return true;
		} catch (Exception ex) {
			ShapeUtil.logException(ex);
			ErrorLog.logException(ex);
			return false;
		}finally{
			if(theWriter != null){
				theWriter.release();
				theWriter = null;
			}
		}
	}

	@Override
	public void open() {
		FileFormatUtil.ensureDirectories();

	}

	@Override
	public byte[] toBytes() {
		return output;
	}

	@Override
	public void release() {
		
	}

    @Override
    public void dispose(){}

}
