package orge.dom4j;

import orge.dom4j.tree.DispatchDocument;

/**
 * Makes the documents of the HTML and UOF readers (dom4j's DocumentHelper makes plain ones).
 */
public final class DocumentHelper {

    private DocumentHelper() {
    }

    public static Document createDocument() {
        return new DispatchDocument();
    }
}
