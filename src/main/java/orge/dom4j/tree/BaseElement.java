package orge.dom4j.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dom4j.Attribute;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.tree.ContentListFacade;
import org.dom4j.tree.AbstractElement;

public class BaseElement extends AbstractElement {

    /**
     * Element's content and attributes
     */
    protected List content;

    protected List attributes;

    private QName qname;

    private Branch parentBranch;

    /**
     * Construct element with a specified name.
     * 
     * @param name
     *            is the name of the element
     */
    public BaseElement(String name) {
        this.qname = getDocumentFactory().createQName(name);
    }

    /**
     * Construct element with a specified name and namespace.
     * 
     * @param name
     *            is the name of the element
     * @param namespace
     *            is the namespace of the element
     */
    public BaseElement(String name, Namespace namespace) {
        this.qname = getDocumentFactory().createQName(name, namespace);
    }

    /**
     * Construct element with a specified qname.
     * 
     * @param qname
     *            is the qualified name of the element
     */
    public BaseElement(QName qname) {
        this.qname = qname;
    }

    public List attributeList() {
        return attributeList(true);
    }

    /**
     * The size hint only applies when the list is first created; an existing list is returned
     * unchanged.
     */
    public List attributeList(int arraySizeHint) {
        if (attributes == null) {
            attributes = createAttributeList(arraySizeHint);
        }

        return attributes;
    }

    public List attributeList(boolean useList) {
        if (attributes == null && useList) {
            attributes = createAttributeList();
        }

        return attributes;
    }

    public void clearContent() {
        contentList().clear();
    }

    /**
     * Unlike contentList(), this may return null when no content has been created.
     */
    public List content() {
        return this.content;
    }

    protected List contentList() {
        if (content == null) {
            content = createContentList();
        }

        return content;
    }

    protected List contentList(boolean useList) {
        if (useList && content == null) {
            content = createContentList();
        }

        return content;
    }

    /**
     * Detaches from the parent first so the parent no longer holds this element, then disposes
     * children and attributes; the element is unusable afterwards because qname is null.
     */
    public void dispose() {
        // detach from the parent before releasing children
        Element parent = getParent();
        if (parent != null) {
            parent.remove(this);
        }

        removeAllChild();

        content = null;
        attributes = null;
        qname = null;
        parentBranch = null;

    }

    /**
     * @return the Document if it is available or null if the Element is not
     *         assigned to a Document
     */
    public Document getDocument() {
        // A parent Element is followed recursively up to the owning Document; null when no
        // Document is reached.
        Branch parentBranch = this.parentBranch;
        if (parentBranch instanceof Document) {
            return (Document) parentBranch;
        } else if (parentBranch instanceof Element) {
            return ((Element) parentBranch).getDocument();
        }

        return null;
    }

    /**
     * @return the parent Element or null if no parent is available (or if its
     *         part of a Document).
     */
    public Element getParent() {
        Branch parentBranch = this.parentBranch;
        return (parentBranch instanceof Element) ? (Element) parentBranch
                : null;
    }

    public QName getQName() {
        return qname;
    }

    public int nodeCount() {
        // Checks the field first so counting never allocates a content list.
        return (content == null) ? 0 : contentList().size();
    }

    /**
     * Disposes every child node and attribute, then empties both lists; non-Node entries are
     * dropped without disposal.
     */
    public void removeAllChild() {
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                Object node = content.get(i);
                if (node instanceof Node) {
                    dispose((Node) node);
                }
            }
            content.clear();
        }
        if (attributes != null) {
            for (int i = 0; i < attributes.size(); i++) {
                Object node = attributes.get(i);
                if (node instanceof Node) {
                    dispose((Node) node);
                }
            }
            attributes.clear();
        }
    }

    /**
     * Releases a removed child: an element of this kind empties itself in turn, a compound
     * attribute drops its value object, any other element is emptied.
     */
    private static void dispose(Node node) {
        if (node instanceof BaseElement) {
            ((BaseElement) node).removeAllChild();
        } else if (node instanceof CompoundAttribute) {
            ((CompoundAttribute) node).dispose();
        } else if (node instanceof Element) {
            ((Element) node).clearContent();
        }
    }

    /**
     * Removes only the first attribute whose name matches; when attributeNamesLowerCase is true
     * the given name is lowercased with the English locale, so stored names must already be
     * lowercase to match. Returns null if nothing matched.
     */
    public String removeAttribute(String attName, boolean attributeNamesLowerCase) {
        // Passing false avoids creating an empty attribute list just to search it.
        List localAttributes = attributeList(false);
        String value = null;
        if (localAttributes != null) {
            String attributeName = attributeNamesLowerCase ? attName
                    .toLowerCase(Locale.ENGLISH)
                    : attName;

            for (int i = 0, size = localAttributes.size(); i < size; i++) {
                Attribute attribute = (Attribute) localAttributes.get(i);
                if (attributeName.equals(attribute.getName())) {
                    localAttributes.remove(i);
                    value = attribute.getValue();
                    break;
                }
            }
        }

        return value;
    }

    protected void setAttributeList(List attributeList) {
        this.attributes = attributeList;
    }

    /**
     * A facade is unwrapped so the element stores the backing list itself, not the wrapper.
     */
    public void setAttributes(List attributes) {
        this.attributes = attributes;
        if (attributes instanceof ContentListFacade) {
            this.attributes = new ArrayList((ContentListFacade) attributes);
        }
    }

    public void setContent(List content) {
        this.content = content;
        if (content instanceof ContentListFacade) {
            this.content = new ArrayList((ContentListFacade) content);
        }
    }

    /**
     * Sets the parent Document that owns this node. This method should only be
     * called by the internal DOM4J logic.
     * 
     * @param document
     *            is the parent Document
     */
    public void setDocument(Document document) {
        // A null document only clears the link when the current parent is a Document, so an
        // Element parent is never dropped by setDocument(null).
        if (this.parentBranch instanceof Document || document != null) {
            this.parentBranch = document;
        }
    }

    /**
     * Sets the parent Element that owns this node. This method should only be
     * called by the internal DOM4J logic.
     * 
     * @param parent
     *            is the parent Element
     */
    public void setParent(Element parent) {
        // A null parent only clears the link when the current parent is an Element, so a Document
        // owner survives setParent(null).
        if (this.parentBranch instanceof Element || parent != null) {
            this.parentBranch = parent;
        }
    }

    /**
     * sets the QName of this element. This method should only be called by the
     * internal DOM4J logic.
     * 
     * @param qname
     *            is the new QName to be assigned
     */
    public void setQName(QName qname) {
        this.qname = qname;
    }

    public boolean supportsParent() {
        return true;
    }

}
