package orge.dom4j.io;

/**
 * <p>
 * <code>OutputFormat</code> adds to dom4j's output settings the two modes of the file formats:
 * CSS, in which style sheet rules are written in their block form, and OOXML, in which the XML
 * declaration says that the part stands alone.
 * </p>
 */
public class OutputFormat extends org.dom4j.io.OutputFormat {

    private boolean css;

    private boolean ooxml;

    public OutputFormat() {
        super();
    }

    public OutputFormat(String indent) {
        super(indent);
    }

    public OutputFormat(String indent, boolean newlines) {
        super(indent, newlines);
    }

    public OutputFormat(String indent, boolean newlines, String encoding) {
        super(indent, newlines, encoding);
    }

    public boolean isCSS() {
        return css;
    }

    public void setCSS(boolean css) {
        this.css = css;
    }

    public boolean isOOXML() {
        return ooxml;
    }

    public void setOOXML(boolean ooxml) {
        this.ooxml = ooxml;
    }
}
