package orge.dom4j.io;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentFactory;
import orge.dom4j.io.aelfred2.SAXDriver;
import orge.html.sax.IProcessor;
import org.dom4j.io.SAXReader;
import org.dom4j.ElementPath;

/** 
 * <p>定制 SAXReader解析具体业务</p> 
 * 
 *
 */
public class ESAXReader extends SAXReader {

	/**
	 * Parse types handed to the content handler by the four-argument reads; read(File) uses
	 * NORMAL_XML.
	 */
	public static final byte NORMAL_XML = (byte) 0x00;

	public static final byte UOF_XML = (byte) 0x01;

	/** 
	 * <p>当前文件文件解析字节码</p> 
	 * 
	 */
	private byte[] contents;

	/**
	 * File of the latest file read; content handlers created afterwards receive it when no byte
	 * array is held.
	 */
	private File currentFile;

	/**
	 * Result of the latest root check, written by the anonymous handler in the private read and
	 * returned by isUOFFile(File).
	 */
	private boolean isUOFFile;

	/**
	 * Processor of the last content handler whose parse finished without an exception.
	 */
	private IProcessor processor;

	public ESAXReader() {
		super();
	}

	/**
	 * @param xmlReaderClassName
	 * @throws SAXException
	 */
	public ESAXReader(String xmlReaderClassName) throws SAXException {
		super(xmlReaderClassName);
	}

	/**
	 * @param xmlReaderClassName
	 * @param validating
	 * @throws SAXException
	 */
	public ESAXReader(String xmlReaderClassName, boolean validating)
			throws SAXException {
		super(xmlReaderClassName, validating);
	}

	/**
	 * @param xmlReader
	 */
	public ESAXReader(XMLReader xmlReader) {
		super(xmlReader);
	}

	/**
	 * @param xmlReader
	 * @param validating
	 */
	public ESAXReader(XMLReader xmlReader, boolean validating) {
		super(xmlReader, validating);
	}

	/**
	 * @param factory
	 */
	public ESAXReader(DocumentFactory factory) {
		super(factory);
	}

	/**
	 * @param factory
	 * @param validating
	 */
	public ESAXReader(DocumentFactory factory, boolean validating) {
		super(factory, validating);
	}

	/**
	 * @param validating
	 */
	public ESAXReader(boolean validating) {
		super(validating);
	}

	private Document read(InputSource source, final boolean checkUOF)
			throws DocumentException {
		// Cleared first so a check that fails before any element is seen reports false.
		isUOFFile = false;
		SAXContentHandler localContentHandler = null;
		try {
			XMLReader xmlReader = installXMLFilter(getXMLReader());

			// configure SAXReader specific settings
			EntityResolver entityResolver = getEntityResolver();

			// A resolver created here is stored, so later reads on this instance reuse the one
			// built from this first source's system id.
			if (entityResolver == null) {
				entityResolver = createDefaultEntityResolver(source
						.getSystemId());
				setEntityResolver(entityResolver);
			}

			xmlReader.setEntityResolver(entityResolver);
		
			localContentHandler = createContentHandler(xmlReader);
			localContentHandler.setCurrentFile(getCurrentFile());
			localContentHandler.setEntityResolver(entityResolver);
			localContentHandler.setInputSource(source);
			localContentHandler
					.setIncludeInternalDTDDeclarations(isIncludeInternalDTDDeclarations());
			localContentHandler
					.setIncludeExternalDTDDeclarations(isIncludeExternalDTDDeclarations());
			localContentHandler.setMergeAdjacentText(isMergeAdjacentText());
			localContentHandler.setStripWhitespaceText(isStripWhitespaceText());
			localContentHandler.setIgnoreComments(isIgnoreComments());

			// In check mode content events go to the anonymous handler; the configured content
			// handler is still built for configureReader and the error path.
			if (checkUOF) {
				// 只检查根元素，检查完即抛异常中止解析
				xmlReader.setContentHandler(new DefaultHandler() {
					@Override
					public void startElement(String uri, String localName,
							String qName, Attributes attributes)
							throws SAXException {

						// Looked up under the element's own namespace URI, so on a namespaced root
						// an unprefixed locID is not found.
						String locID = attributes.getValue(uri, "locID");

						// The root counts as UOF when its local name is UOF in any case or its
						// locID is u0000; both branches throw to stop parsing at the first
						// element, so the caller always sees an exception and reads the flag
						// instead.
						if (!"UOF".equalsIgnoreCase(localName)
								&& !"u0000".equals(locID)) {
							isUOFFile = false;
							throw new SAXException("It's not a UOF file");
						} else {
							isUOFFile = true;
							throw new SAXException("It's a UOF file");
						}
					}

				});
			} else {
				xmlReader.setContentHandler(localContentHandler);
			}

			configureReader(xmlReader, localContentHandler);

			xmlReader.parse(source);
			// Reached only when parsing completes, so the processor of a failed parse is not
			// stored.
			setProcessor(localContentHandler.getProcessor());
			return localContentHandler.getDocument();
		} catch (Exception e) {
			// On any failure the content handler's processor, if there is one, is notified before
			// the exception is wrapped.
			if (localContentHandler != null) {
				IProcessor processor = localContentHandler.getProcessor();
				if (processor != null) {
					processor.handleError();
				}
			}
			throw new DocumentException(e.getMessage(), e);
		}

	}

	private void setCurrentFile(File currentFile) {
		this.currentFile = currentFile;
	}

	private void setProcessor(IProcessor processor) {
		this.processor = processor;
	}

	/**
	 * Adds a handler for the elements of the path; dom4j's dispatch calls it as each such
	 * element starts and ends.
	 */
	public void addHandler(String path, final orge.dom4j.ElementHandler handler) {
		// dom4j's handler methods return nothing and declare no checked exception, so onStart's
		// boolean result is dropped and onEnd's CloneNotSupportedException is rethrown as
		// IllegalStateException.
		super.addHandler(path, new org.dom4j.ElementHandler() {
			public void onStart(ElementPath elementPath) {
				handler.onStart(elementPath);
			}

			public void onEnd(ElementPath elementPath) {
				try {
					handler.onEnd(elementPath);
				} catch (CloneNotSupportedException e) {
					throw new IllegalStateException(e);
				}
			}
		});
	}

	/**
	 * Reads the stream with a handler for each path of the map.
	 */
	public Document read(InputStream in, HashMap<String, orge.dom4j.ElementHandler> handlers)
			throws DocumentException {
		// Nothing here removes the registrations, so they also apply to later reads on this
		// instance.
		for (Map.Entry<String, orge.dom4j.ElementHandler> entry : handlers.entrySet()) {
			addHandler(entry.getKey(), entry.getValue());
		}
		// The inherited read still builds its content handler through createContentHandler, but
		// sets no display name, parse type or mode on it.
		return read(in);
	}

	@Override
	protected SAXContentHandler createContentHandler(XMLReader reader) {
		// Each parse gets a new content handler but the same dispatch handler, which holds the
		// paths registered through addHandler.
		return new SAXContentHandler(getDocumentFactory(), getDispatchHandler());
	}

	@Override
	protected XMLReader createXMLReader() {
		// Used when no XMLReader was supplied, so the inherited getXMLReader builds an aelfred2
		// SAXDriver.
		return new SAXDriver();
	}

	public File getCurrentFile() {
		return currentFile;
	}

	public IProcessor getProcessor() {
		return this.processor;
	}

	public boolean isUOFFile(File file) {
		InputStream input = null;
		try {
			input = new FileInputStream(file);
			InputSource source = new InputSource(input);
			String absolutePath = file.getAbsolutePath();
			if (absolutePath != null) {

				StringBuffer url = new StringBuffer();
				url.append("file://");
				if (!absolutePath.startsWith(File.separator)) {
					url.append("/");
				}
				url.append(absolutePath.replace('\\', '/'));
				source.setSystemId(url.toString());
			}
			// The check always ends by throwing, so the flag is also what the catch block returns.
			read(source, true);
			return isUOFFile;
		} catch (Exception e) {
			return isUOFFile;
		} finally {
			if (input != null) {
				try {
					// A failure to close is ignored and cannot change the answer.
					input.close();
				} catch (Exception e) {
				}

			}
		}

	}

	/**
	 * 以文件绝对路径作为显示文件名字
	 * 
	 * @param file
	 * @return
	 */
	@Override
	public Document read(File file) {
		// The absolute path serves as the display name; the parse type NORMAL_XML and mode 1 are
		// fixed.
		return this.read(file, file.getAbsolutePath(), NORMAL_XML, 1);
	}

	public Document read(File file, String showName, byte parseType, int mode) {
		try {
			// Stored before parsing because read(InputSource, ...) passes the current file to the
			// content handler.
			setCurrentFile(file);
			try {
				InputSource source = new InputSource(new FileInputStream(file));
				String absolutePath = file.getAbsolutePath();
				if (absolutePath != null) {

					StringBuffer url = new StringBuffer();
					url.append("file://");
					if (!absolutePath.startsWith(File.separator)) {
						url.append("/");
					}
					url.append(absolutePath.replace('\\', '/'));
					source.setSystemId(url.toString());
				}
				return read(source, showName, parseType, mode);

			} catch (FileNotFoundException e) {
				throw new DocumentException(e.getMessage(), e);
			}
		} catch (Throwable t) {
			// Any Throwable, including the checked DocumentException, leaves unchanged though this
			// method declares none.
			throw ESAXReader.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * 
	 * 解释文档
	 * 
	 * @param source
	 *            解释源信息
	 * @param showName
	 *            解释文件的名字
	 * @param parseType
	 *            xml文件的解释类型 普通文件，UOF文件
	 * @param mode
	 *            获取文件的方式解释文件
	 * @return
	 * @throws DocumentException
	 */

	public Document read(InputSource source, String showName, byte parseType,
			int mode) throws DocumentException {

		SAXContentHandler localContentHandler = null;
		try {
			XMLReader xmlReader = installXMLFilter(getXMLReader());

			// configure SAXReader specific settings
			EntityResolver entityResolver = getEntityResolver();

			if (entityResolver == null) {
				entityResolver = createDefaultEntityResolver(source
						.getSystemId());
				setEntityResolver(entityResolver);
			}

			xmlReader.setEntityResolver(entityResolver);

			localContentHandler = createContentHandler(xmlReader);
			localContentHandler.setShowName(showName);
			localContentHandler.setMode(mode);
			localContentHandler.setParseType(parseType);
			// A byte array left by an earlier read(byte[], ...) takes precedence over the current
			// file.
			if (contents == null) {
				localContentHandler.setCurrentFile(getCurrentFile());
			} else {
				localContentHandler.setByteArray(contents);
			}

			localContentHandler.setEntityResolver(entityResolver);
			localContentHandler.setInputSource(source);
			localContentHandler
					.setIncludeInternalDTDDeclarations(isIncludeInternalDTDDeclarations());
			localContentHandler
					.setIncludeExternalDTDDeclarations(isIncludeExternalDTDDeclarations());
			localContentHandler.setMergeAdjacentText(isMergeAdjacentText());
			localContentHandler.setStripWhitespaceText(isStripWhitespaceText());
			localContentHandler.setIgnoreComments(isIgnoreComments());
			xmlReader.setContentHandler(localContentHandler);

			configureReader(xmlReader, localContentHandler);

			xmlReader.parse(source);
			setProcessor(localContentHandler.getProcessor());
			return localContentHandler.getDocument();
		} catch (Exception e) {
			if (localContentHandler != null) {
				IProcessor processor = localContentHandler.getProcessor();
				if (processor != null) {
					processor.handleError();
				}
			}
			if (!(e instanceof SAXParseException)) {
				throw new DocumentException(e.getMessage(), e);
			} else {
				SAXParseException parseException = (SAXParseException) e;
				String systemId = parseException.getSystemId();

				if (systemId == null) {
					systemId = "";
				}
				final String message = "Error on line "
						+ parseException.getLineNumber() + " of document "
						+ systemId + " : " + parseException.getMessage();
				throw new DocumentException(message, e);
			}
		}
	}

	/**
	 * 字节码源信息解释
	 * 
	 * @param bytes
	 * @param showName
	 * @param parseType
	 * @param mode
	 * @return
	 */
	public Document read(byte[] bytes, String showName, byte parseType, int mode) {
		try {
			// Nothing in this class clears the field, so later reads on this instance also pass
			// these bytes instead of a file.
			this.contents = bytes;
			try {
				InputSource source = new InputSource(new ByteArrayInputStream(bytes));

				// Without a display name the source gets no system id.
				if (showName != null) {
					StringBuffer url = new StringBuffer();
					url.append("file://");
					if (!showName.startsWith(File.separator)) {
						url.append("/");
					}
					url.append(showName.replace('\\', '/'));
					source.setSystemId(url.toString());
				}
				return read(source, showName, parseType, mode);

			} catch (Exception e) {
				// A DocumentException from the inner read is wrapped again in a new one here.
				throw new DocumentException(e.getMessage(), e);
			}
		} catch (Throwable t) {
			throw ESAXReader.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * 不声明 throws 地抛出受检异常
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the original throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw, and the method never
		// returns.
		throw (T) thrown;
	}

}
