// Stand-in for J2V8's com.eclipsesource.v8.V8Array: the arguments of a call from script into Java.
package com.eclipsesource.v8;

public class V8Array extends V8Object {
    private final Object[] items;

    V8Array(Object[] items) {
        super(items);
        this.items = items;
    }

    public int length() {
        return items.length;
    }

    /** The item at index as a Java value: String, Double, Boolean, or a V8Object for others; null past the end. */
    public Object get(int index) {
        if (index < 0 || index >= items.length) {
            return null;
        }
        Object v = items[index];
        if (v == null || v instanceof org.mozilla.javascript.Undefined) {
            return null;
        }
        if (v instanceof CharSequence) {
            return v.toString();
        }
        if (v instanceof Number || v instanceof Boolean) {
            return v;
        }
        return new V8Object(v);
    }
}
