package orge.dom4j.io;

import java.io.File;

import org.dom4j.Document;
import org.dom4j.DocumentFactory;
import org.dom4j.ElementHandler;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import emo.fc.export.ProcessorFactory;
import orge.dom4j.tree.DispatchDocumentFactory;
import orge.html.sax.IProcessor;

/**
 * The content handler of ESAXReader: it builds the document as dom4j's handler does and, for a
 * UOF file, makes the processor of the application type that the root element names, passes it
 * the root's settings and, at the end, the document.
 */
public class SAXContentHandler extends org.dom4j.io.SAXContentHandler {

    /** Application types of ProcessorFactory. */
    private static final int SHEET_TYPE = 21;
    private static final int WORD_TYPE = 22;
    private static final int SLIDESHOW_TYPE = 23;

    private File currentFile;

    private byte[] byteArray;

    private String showName;

    private int mode;

    private byte parseType;

    private IProcessor processor;

    private boolean rootSeen;

    /**
     * The documents are made by a DispatchDocumentFactory (a given factory of another kind is
     * replaced), since the processor is handed them as orge.dom4j.Documents.
     */
    public SAXContentHandler(DocumentFactory documentFactory, ElementHandler elementHandler) {
        super(documentFactory instanceof DispatchDocumentFactory ? documentFactory
                : DispatchDocumentFactory.getInstance(), elementHandler);
    }

    public void startElement(String namespaceURI, String localName, String qualifiedName,
            Attributes attributes) throws SAXException {
        if (!rootSeen) {
            rootSeen = true;
            if (parseType == ESAXReader.UOF_XML) {
                createProcessor(attributes);
            }
        }
        if (processor != null && processor.stopParser()) {
            throw new SAXException("Parsing stopped by the processor");
        }
        super.startElement(namespaceURI, localName, qualifiedName, attributes);
    }

    public void endDocument() throws SAXException {
        super.endDocument();
        if (processor != null) {
            orge.dom4j.Document document = (orge.dom4j.Document) getDocument();
            if (parseType == ESAXReader.UOF_XML) {
                // UOF paths are made of the locID attributes of the elements.
                document.getDispatchHandler().setUOF(true);
            }
            processor.parser(document);
            // The handlers the processor added for paths are told about the elements of the
            // tree now, as they would have been while it was read.
            try {
                ElementStack.replay(document);
            } catch (CloneNotSupportedException ex) {
                throw new SAXException(ex);
            }
            processor.endDocument(document);
        }
    }

    /**
     * The root's mime type names the application (text, spreadsheet or presentation); every
     * attribute of the root is then handed to the processor by its local name.
     */
    private void createProcessor(Attributes attributes) throws SAXException {
        int appType = -1;
        for (int i = 0; i < attributes.getLength(); i++) {
            String name = localName(attributes, i);
            if ("mimetype".equalsIgnoreCase(name)) {
                String value = attributes.getValue(i).toLowerCase();
                if (value.indexOf("spreadsheet") >= 0) {
                    appType = SHEET_TYPE;
                } else if (value.indexOf("presentation") >= 0) {
                    appType = SLIDESHOW_TYPE;
                } else if (value.indexOf("text") >= 0) {
                    appType = WORD_TYPE;
                }
            }
        }
        if (appType < 0) {
            throw new SAXException("Unknown UOF application type");
        }
        processor = new ProcessorFactory().createProcessor(appType);
        for (int i = 0; i < attributes.getLength(); i++) {
            processor.setValue(localName(attributes, i), attributes.getValue(i));
        }
    }

    private static String localName(Attributes attributes, int index) {
        String name = attributes.getLocalName(index);
        if (name == null || name.length() == 0) {
            name = attributes.getQName(index);
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    public IProcessor getProcessor() {
        return processor;
    }

    public File getCurrentFile() {
        return currentFile;
    }

    public void setCurrentFile(File currentFile) {
        this.currentFile = currentFile;
    }

    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public byte getParseType() {
        return parseType;
    }

    public void setParseType(byte parseType) {
        this.parseType = parseType;
    }
}
