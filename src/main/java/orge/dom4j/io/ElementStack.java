package orge.dom4j.io;

import java.util.ArrayList;

import org.dom4j.Element;
import org.dom4j.ElementHandler;
import org.dom4j.ElementPath;

/**
 * The open elements of a walk over a document, outermost first, as the path handlers see them.
 * Handlers that a handler adds through the path go to the dispatcher of the walk.
 */
public class ElementStack implements ElementPath {

    private final ArrayList<Element> elements = new ArrayList<>();

    private final DispatchHandler dispatcher;

    public ElementStack(DispatchHandler dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void push(Element element) {
        elements.add(element);
    }

    public Element pop() {
        return elements.remove(elements.size() - 1);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public Element getElement(int depth) {
        return depth >= 0 && depth < elements.size() ? elements.get(depth) : null;
    }

    @Override
    public String getPath() {
        StringBuilder path = new StringBuilder();
        for (Element element : elements) {
            path.append('/').append(element.getName());
        }
        return path.toString();
    }

    @Override
    public Element getCurrent() {
        return elements.isEmpty() ? null : elements.get(elements.size() - 1);
    }

    @Override
    public void addHandler(String path, final ElementHandler handler) {
        dispatcher.addHandler(path, new orge.dom4j.ElementHandler() {
            @Override
            public boolean onStart(ElementPath elementPath) {
                handler.onStart(elementPath);
                return false;
            }

            @Override
            public boolean onEnd(ElementPath elementPath) {
                handler.onEnd(elementPath);
                return false;
            }
        });
    }

    @Override
    public void removeHandler(String path) {
        dispatcher.removeHandler(path);
    }

    /**
     * Tells the dispatcher about each element of the built tree, in document order, as a reader
     * would while reading it; an element whose handler dealt with it is pruned.
     */
    public static void replay(orge.dom4j.Document document) throws CloneNotSupportedException {
        Element root = document.getRootElement();
        if (root == null) {
            return;
        }
        ElementStack path = new ElementStack(document.getDispatchHandler());
        visit(root, document.getDispatchHandler(), path);
    }

    private static void visit(Element element, DispatchHandler dispatcher, ElementStack path)
            throws CloneNotSupportedException {
        path.push(element);
        dispatcher.onStart(path);
        for (Element child : new ArrayList<>(element.elements())) {
            visit(child, dispatcher, path);
        }
        boolean handled = dispatcher.onEnd(path);
        path.pop();
        if (handled && element.getParent() != null) {
            element.detach();
        }
    }
}
