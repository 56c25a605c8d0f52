/*
 * Holds a parsed document together with the state its readers attach to it: a dispatcher of path
 * handlers, a style sheet, a file name and a property map. The dispatcher, style sheet and map are
 * made only on first use, so a document that never asks for them carries none. Head, body and
 * title are found among the direct children of the root, with names compared ignoring case.
 * dispose releases this state, and a later getDispatchHandler or getWStyleSheet builds a fresh,
 * empty one.
 */
package orge.dom4j.tree;

import java.util.HashMap;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.tree.DefaultDocument;

import orge.dom4j.ElementHandler;
import orge.dom4j.io.DispatchHandler;
import orge.html.css.WStyleSheet;

/**
 * The document of the HTML and UOF readers (see orge.dom4j.Document). HTML element names are
 * kept in upper case, as the readers' paths name them.
 */
public class DispatchDocument extends DefaultDocument implements orge.dom4j.Document {

    private DispatchHandler dispatchHandler;

    private WStyleSheet styleSheet;

    private String fileName;

    private HashMap<String, Object> properties;

    @Override
    public void addHandler(String path, ElementHandler handler) {
        getDispatchHandler().addHandler(path, handler);
    }

    @Override
    public ElementHandler removeHandler(String path) {
        // Reads the field rather than calling getDispatchHandler, so removing from a document that
        // has no handlers returns null without creating a dispatcher.
        return dispatchHandler == null ? null : dispatchHandler.removeHandler(path);
    }

    @Override
    public DispatchHandler getDispatchHandler() {
        if (dispatchHandler == null) {
            dispatchHandler = new DispatchHandler();
        }
        return dispatchHandler;
    }

    @Override
    public void setDispatchHandler(DispatchHandler handler) {
        this.dispatchHandler = handler;
    }

    @Override
    public Element getHead() {
        return child(getRootElement(), "HEAD");
    }

    @Override
    public Element getBody() {
        Element root = getRootElement();
        Element body = child(root, "BODY");
        // With no BODY child but a FRAMESET, the frameset is returned; with neither, null.
        return body != null ? body : child(root, "FRAMESET");
    }

    @Override
    public String getTitle() {
        // getHead may be null, and child returns null for a null parent, so a document without a
        // head or title gives a null title.
        Element title = child(getHead(), "TITLE");
        return title == null ? null : title.getText().trim();
    }

    @Override
    public WStyleSheet getWStyleSheet() {
        if (styleSheet == null) {
            styleSheet = new WStyleSheet();
        }
        return styleSheet;
    }

    @Override
    public String getFileName() {
        return fileName;
    }

    @Override
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    @Override
    public Object getProperty(String key) {
        return properties == null ? null : properties.get(key);
    }

    @Override
    public void setProperty(String key, Object value) {
        if (properties == null) {
            properties = new HashMap<>();
        }
        properties.put(key, value);
    }

    @Override
    public void dispose() {
        clearContent();
        if (dispatchHandler != null) {
            dispatchHandler.dispose();
            dispatchHandler = null;
        }
        if (styleSheet != null) {
            styleSheet.dispose();
            styleSheet = null;
        }
        // The map is emptied but kept, so a later setProperty reuses it.
        if (properties != null) {
            properties.clear();
        }
    }

    /** The first child element of the parent with the name, ignoring case (null when none). */
    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        // Content also holds text and comments, hence the instanceof test; the first match wins,
        // so of two BODY children the first is returned.
        List<Node> nodes = parent.content();
        for (Node node : nodes) {
            if (node instanceof Element && name.equalsIgnoreCase(node.getName())) {
                return (Element) node;
            }
        }
        return null;
    }
}
