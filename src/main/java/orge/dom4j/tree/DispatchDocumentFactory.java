package orge.dom4j.tree;

import org.dom4j.DocumentFactory;

/**
 * The dom4j factory of the readers: the documents it makes are DispatchDocuments.
 */
public class DispatchDocumentFactory extends DocumentFactory {

    private static final DispatchDocumentFactory INSTANCE = new DispatchDocumentFactory();

    public static DispatchDocumentFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public org.dom4j.Document createDocument() {
        DispatchDocument document = new DispatchDocument();
        document.setDocumentFactory(this);
        return document;
    }
}
