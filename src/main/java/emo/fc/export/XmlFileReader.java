/*
 * Parses a UOF XML file, or the same content held as bytes, with a SAX reader. The reader keeps
 * the importer it used. finish completes the import, getDocument returns the importer's document,
 * and dispose resets the importer. buildFile has to run before getFileType, finish or getDocument
 * can give a result.
 */
package emo.fc.export;

import java.io.File;

import emo.commonkit.FileFormatUtil;
import app.doors.DoorsDocument;
import emo.i.build.AbstractBuilder;
import emo.i.build.Builder;
import orge.dom4j.io.ESAXReader;
import orge.html.sax.IProcessor;

/**
 * 从文件或字节数组中读取文档数据。
 * 
 */
public class XmlFileReader extends AbstractBuilder implements Builder {

    // 文件路径
    private String path;

    private File file;

    // 解析器
    private IProcessor processor;
    
    private byte[] data;
    
    private boolean readDisabled;
    
	/**
	 * 根据文件创建一个创建器对象
	 * 
	 * @param file
	 * @param readDisabled
	 */
	public XmlFileReader(File file, boolean readDisabled) {
		this.file = file;
		// The file constructor uses the absolute path; the byte constructor keeps the path exactly
		// as passed.
		path = file.getAbsolutePath();
		this.readDisabled = readDisabled;
	}

	/**
	 * 根据字节数组创建一个创建器对象
	 */
	public XmlFileReader(byte[] data, String path, boolean readDisabled) {
		this.data = data;
		this.path = path;
		this.readDisabled = readDisabled;

	}

	@Override
	public void buildFile(int pageCount) {
		ESAXReader xmlReader = new ESAXReader();
        try {
        	// When reading is disabled nothing is parsed, and the processor keeps its old value.
        	if(readDisabled) return;
        	// A file wins over bytes; with neither set, read is skipped and the processor is taken
        	// from the unused reader.
        	if(file != null){
        		xmlReader.read(file, path, (byte)1, pageCount);
        	}else if(data != null){
        		xmlReader.read(data, path, (byte)1, pageCount);
        	}
    		processor = xmlReader.getProcessor();
        } catch (Exception ex) {
            throw ex;
        }
	}

	@Override
	public int getFileType() {
		// Dereferences the processor, so this needs a buildFile that set it.
		return processor.getParsingFileType();
	}

	@Override
	public void prepare() {
		FileFormatUtil.ensureDirectories();
	}

	@Override
	public void finish() {
		if (processor != null) {
			((AbstractDocumentImporter) processor).onParseComplete();
			DoorsDocument doc = ((AbstractDocumentImporter) processor).getDocumentContext();
			if(readDisabled){
				if(doc != null) doc.setFilePath(path);
			}
		}
	}

	@Override
	public app.doors.DoorsDocument getDocument() {
		return processor == null ? null : ((AbstractDocumentImporter) processor).getDocumentContext();
	}

	@Override
	public void dispose() {
		if (file != null) {
			file = null;
		}
		if (data != null) {
			data = null;
		}
		// The importer is reset before the reference is dropped, so its parsed state is cleared
		// too.
		if (processor != null) {
			((AbstractDocumentImporter) processor).reset();
			processor = null;
		}
		path = null;
	}

}
