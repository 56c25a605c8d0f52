package orge.html.css;

import com.javax.swing.text.AttributeSet;
import com.javax.swing.text.MutableAttributeSet;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The declarations of one CSS rule or style attribute: property names (lower case) with their
 * values as written (trimmed, quotes kept).
 */
public class CssDeclaration implements MutableAttributeSet {

    private final Map<Object, Object> values = new LinkedHashMap<>();
    private AttributeSet parent;

    @Override
    public int getAttributeCount() {
        return values.size();
    }

    @Override
    public boolean isDefined(Object attrName) {
        return values.containsKey(key(attrName));
    }

    @Override
    public boolean isEqual(AttributeSet attr) {
        return attr != null && getAttributeCount() == attr.getAttributeCount() && containsAttributes(attr);
    }

    @Override
    public AttributeSet copyAttributes() {
        CssDeclaration copy = new CssDeclaration();
        copy.values.putAll(values);
        copy.parent = parent;
        return copy;
    }

    /** The value of a property, looked up in the resolve parent when this set has none. */
    @Override
    public Object getAttribute(Object name) {
        Object v = values.get(key(name));
        if (v == null && parent != null) {
            v = parent.getAttribute(name);
        }
        return v;
    }

    @Override
    public Enumeration<?> getAttributeNames() {
        return Collections.enumeration(values.keySet());
    }

    @Override
    public boolean containsAttribute(Object name, Object value) {
        return value != null && value.equals(getAttribute(name));
    }

    @Override
    public boolean containsAttributes(AttributeSet attributes) {
        Enumeration<?> names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object n = names.nextElement();
            if (!containsAttribute(n, attributes.getAttribute(n))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public AttributeSet getResolveParent() {
        return parent;
    }

    @Override
    public void addAttribute(Object name, Object value) {
        if (name != null && value != null) {
            values.put(key(name), value);
        }
    }

    @Override
    public void addAttributes(AttributeSet attributes) {
        Enumeration<?> names = attributes.getAttributeNames();
        while (names.hasMoreElements()) {
            Object n = names.nextElement();
            addAttribute(n, attributes.getAttribute(n));
        }
    }

    @Override
    public void removeAttribute(Object name) {
        values.remove(key(name));
    }

    @Override
    public void removeAttributes(Enumeration<?> names) {
        while (names.hasMoreElements()) {
            removeAttribute(names.nextElement());
        }
    }

    @Override
    public void removeAttributes(AttributeSet attributes) {
        removeAttributes(attributes.getAttributeNames());
    }

    @Override
    public void setResolveParent(AttributeSet parent) {
        this.parent = parent;
    }

    private static Object key(Object name) {
        return name instanceof String ? ((String) name).trim().toLowerCase() : name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : values.entrySet()) {
            sb.append(e.getKey()).append(':').append(e.getValue()).append(';');
        }
        return sb.toString();
    }
}
