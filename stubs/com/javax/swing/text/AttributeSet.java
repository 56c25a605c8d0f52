package com.javax.swing.text;

import java.util.Enumeration;

/* Stands in for the Swing port's attribute set (javax.swing.text.AttributeSet): read-only name/value attributes with a resolving parent. */
public interface AttributeSet {

    Object NameAttribute = "name";
    Object ResolveAttribute = "resolver";

    int getAttributeCount();

    boolean isDefined(Object attrName);

    boolean isEqual(AttributeSet attr);

    AttributeSet copyAttributes();

    Object getAttribute(Object key);

    Enumeration<?> getAttributeNames();

    boolean containsAttribute(Object name, Object value);

    boolean containsAttributes(AttributeSet attributes);

    AttributeSet getResolveParent();
}
