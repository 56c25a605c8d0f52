package orge.dom4j;

/**
 * An attribute of the exporters: when its text is already in its written form (markup or
 * entities made by the program), the writers put its value out as it is.
 */
public interface Attribute extends org.dom4j.Attribute {

    /** Whether the writers escape the markup characters of the value (true by default). */
    boolean isEscapeText();

    void setEscapeText(boolean escapeText);
}
