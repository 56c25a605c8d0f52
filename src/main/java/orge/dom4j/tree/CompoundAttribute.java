package orge.dom4j.tree;

import java.nio.charset.CharsetEncoder;

import org.dom4j.QName;
import orge.dom4j.io.IValue;
import org.dom4j.tree.AbstractAttribute;

/**
 * <p>
 * <code>CompoundAttribute</code> represents an XML attribute whose value is
 * held by an <code>IValue</code>.
 * </p>
 */
public class CompoundAttribute extends AbstractAttribute {

    /** The value object of this attribute */
    protected Object data;

    private QName qname;

    /**
     * Creates an attribute with the given name and value object.
     */
    public CompoundAttribute(String name, IValue data) {
        this.qname = new TextQName(name);
        setData(data);
    }

    /**
     * Only DefaultIValue data is disposed; other value objects are simply released. Afterwards
     * getValue returns an empty string.
     */
    public void dispose() {
        qname = null;
        if (data != null) {
            if (data instanceof DefaultIValue) {
                ((DefaultIValue) data).dispose();
            }
            data = null;
        }
    }

    public Object getData() {
        return data;
    }

    public QName getQName() {
        return qname;
    }

    public String getValue() {
        return getValue(null);
    }

    /**
     * The encoder is passed to the IValue; with null data the value is an empty string, never
     * null.
     */
    public String getValue(CharsetEncoder encoder) {
        if (data != null) {
            return ((IValue) getData()).getValue(encoder);
        }
        return "";
    }

    public void removeAllChild() {
        // nothing to remove here
    }

    /**
     * Accepts any object, but getValue casts it to IValue, so other types fail on read.
     */
    public void setData(Object data) {
        this.data = data;
    }

}
