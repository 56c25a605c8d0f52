package orge.dom4j.tree;

import org.dom4j.QName;

/**
 * <p>
 * <code>TextQName</code> is a name that is not an XML name, such as the selector of a style
 * sheet rule ("a:link, span.Title") or the "**" attribute that holds a rule's body. dom4j checks
 * every QName against the XML name rules, so the name stands under a valid placeholder and is
 * given back as written.
 * </p>
 */
public class TextQName extends QName {

    private static final long serialVersionUID = 1L;

    private final String text;

    public TextQName(String text) {
        super("text-name");
        this.text = text;
    }

    public String getName() {
        return text;
    }

    public String getQualifiedName() {
        return text;
    }

    public int hashCode() {
        return text.hashCode();
    }

    public boolean equals(Object object) {
        return object instanceof TextQName && text.equals(((TextQName) object).text);
    }
}
