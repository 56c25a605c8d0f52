package orge.dom4j.tree;

import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.tree.DefaultAttribute;

import orge.dom4j.io.IValue;

/**
 * <p>
 * <code>DefaultIValue</code> is the value of a style attribute: an ordered list of properties
 * written as <code>name:value;name:value</code>. As a style sheet rule (CSS) each property ends
 * with a semicolon and stands on a line of its own.
 * </p>
 */
public class DefaultIValue implements IValue, Cloneable {

    /** The writer picks the quote. */
    public static final int QUOTE_DEFAULT = 0;

    /** The value is written between double quotes. */
    public static final int QUOTE_DOUBLE = 1;

    /** The value is written between single quotes, so double quotes inside need no escape. */
    public static final int QUOTE_SINGLE = 2;

    private List<Attribute> attributes = new ArrayList<Attribute>();

    private boolean css;

    private boolean escapeText = true;

    private int quoteStrategy = QUOTE_DEFAULT;

    public DefaultIValue() {
    }

    /**
     * @param css true for the body of a style sheet rule
     */
    public DefaultIValue(boolean css) {
        this.css = css;
    }

    /**
     * Copies the properties and settings of another value; the properties are copied, so
     * removing one from the copy leaves the original as it is.
     */
    public DefaultIValue(DefaultIValue other) {
        this.css = other.css;
        this.escapeText = other.escapeText;
        this.quoteStrategy = other.quoteStrategy;
        for (Attribute attr : other.attributes) {
            attributes.add(new DefaultAttribute(attr.getName(), attr.getValue()));
        }
    }

    /**
     * Appends a property; a null value is not written.
     */
    public void addAttribute(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        attributes.add(new DefaultAttribute(name, value));
    }

    /**
     * Sets the value of the first property of that name, or appends the property when there is
     * none.
     */
    public void replaceAttribute(String name, String value) {
        if (name == null) {
            return;
        }
        for (int i = 0; i < attributes.size(); i++) {
            if (name.equalsIgnoreCase(attributes.get(i).getName())) {
                if (value == null) {
                    attributes.remove(i);
                } else {
                    attributes.set(i, new DefaultAttribute(name, value));
                }
                return;
            }
        }
        addAttribute(name, value);
    }

    public Attribute getAttribute(int index) {
        return attributes.get(index);
    }

    /**
     * The value of the first property of that name (case ignored), or null.
     */
    public String getAttributeValue(String name) {
        for (Attribute attr : attributes) {
            if (attr.getName().equalsIgnoreCase(name)) {
                return attr.getValue();
            }
        }
        return null;
    }

    public boolean remove(Attribute attribute) {
        return attributes.remove(attribute);
    }

    public int size() {
        return attributes.size();
    }

    public boolean isCSS() {
        return css;
    }

    public void setCSS(boolean css) {
        this.css = css;
    }

    public boolean isEscapeText() {
        return escapeText;
    }

    public void setEscapeText(boolean escapeText) {
        this.escapeText = escapeText;
    }

    public int getQuoteStrategy() {
        return quoteStrategy;
    }

    public void setQuoteStrategy(int quoteStrategy) {
        this.quoteStrategy = quoteStrategy;
    }

    public String getValue(CharsetEncoder encoder) {
        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < attributes.size(); i++) {
            Attribute attr = attributes.get(i);
            if (css) {
                buffer.append(i == 0 ? "" : "\n\t").append(attr.getName()).append(':')
                        .append(valueText(attr.getValue(), encoder)).append(';');
            } else {
                if (i > 0) {
                    buffer.append(';');
                }
                buffer.append(attr.getName()).append(':')
                        .append(valueText(attr.getValue(), encoder));
            }
        }
        return buffer.toString();
    }

    /**
     * Characters that the encoder cannot hold become character references.
     */
    private String valueText(String value, CharsetEncoder encoder) {
        if (encoder == null) {
            return value;
        }
        StringBuilder buffer = null;
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!encoder.canEncode(c)) {
                if (buffer == null) {
                    buffer = new StringBuilder(value.substring(0, i));
                }
                buffer.append("&#").append((int) c).append(';');
            } else if (buffer != null) {
                buffer.append(c);
            }
        }
        return buffer == null ? value : buffer.toString();
    }

    public String toString() {
        return getValue(null);
    }

    public Object clone() {
        return new DefaultIValue(this);
    }

    public void dispose() {
        attributes.clear();
    }

    /**
     * Escapes the markup characters of an attribute text; with nonAscii, characters past ASCII
     * become numeric character references too.
     */
    public static String escapeAttributeEntities(String text, boolean nonAscii) {
        if (text == null) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(text.length() + 16);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '&':
                buffer.append("&amp;");
                break;
            case '<':
                buffer.append("&lt;");
                break;
            case '>':
                buffer.append("&gt;");
                break;
            case '"':
                buffer.append("&quot;");
                break;
            default:
                if (nonAscii && c > 127) {
                    buffer.append("&#").append((int) c).append(';');
                } else {
                    buffer.append(c);
                }
            }
        }
        return buffer.toString();
    }

    /**
     * True when the text names one font family rather than a comma separated list, so that it
     * can be quoted as a whole.
     */
    public static boolean isOneWord(String text) {
        return text != null && text.indexOf(',') < 0;
    }
}
