/*
 * Keeps two lists of package content types as parallel key/value vectors: type entries keyed by
 * file extension and alt entries keyed by part name. Callers fill them with addType and addAlt and
 * can read the live vectors through the getters; ImagePartHelper, for example, checks
 * getTypeKeys() before adding an image extension. getContentType resolves a part by trying alt
 * entries before type entries. release empties and drops all four vectors, so no other method may
 * be called after it.
 */
package emo.fc.ooxml;

import java.util.Vector;

public class ContentTypeRegistry
{
    /**
     * Each value sits at the same index as its key in the matching key vector; both add methods
     * append one element to each vector, which keeps those indexes aligned.
     */
    private Vector<String> typeValues;
    private Vector<String> typeKeys;
    private Vector<String> altValues;
    private Vector<String> altKeys;

    public ContentTypeRegistry() {
        this.typeValues = new Vector<String>();
        this.typeKeys = new Vector<String>();
        this.altValues = new Vector<String>();
        this.altKeys = new Vector<String>();
    }

    protected String lookupAlt(final String s) {
        // Exact, case-sensitive match, unlike getContentType; with duplicate keys the first entry
        // added wins.
        final int index = this.altKeys.indexOf(s);
        String s2 = null;
        if (index != -1) {
            s2 = this.altValues.get(index);
        }
        return s2;
    }

    public Vector<String> getTypeValues() {
        return this.typeValues;
    }

    public void addType(final String s, final String s2) {
        this.typeValues.addElement(s2);
        this.typeKeys.addElement(s);
    }

    public Vector<String> getTypeKeys() {
        return this.typeKeys;
    }

    public void addAlt(final String s, final String s2) {
        this.altValues.addElement(s2);
        this.altKeys.addElement(s);
    }

    public Vector<String> getAltValues() {
        return this.altValues;
    }

    public Vector<String> getAltKeys() {
        return this.altKeys;
    }

    public void release() {
        if (this.typeValues != null) {
            this.typeValues.clear();
            this.typeValues = null;
        }
        if (this.typeKeys != null) {
            this.typeKeys.clear();
            this.typeKeys = null;
        }
        if (this.altValues != null) {
            this.altValues.clear();
            this.altValues = null;
        }
        if (this.altKeys != null) {
            this.altKeys.clear();
            this.altKeys = null;
        }
    }

    /**
     * The content type of a package part: an Override for the part name wins, else the Default
     * for its extension (part names and extensions compare case-insensitively, as OPC requires). The part name
     * may start with '/'. Returns null when neither is listed.
     */
    public String getContentType(final String partName) {
        if (partName == null) {
            return null;
        }
        // Example: "\word\media\pimg1.PNG" becomes "word/media/pimg1.PNG"; with no alt match, the
        // extension "PNG" still matches a "png" type key.
        String name = partName.replace('\\', '/');
        if (name.startsWith("/")) {
            name = name.substring(1);
        }
        // Override part names compare case-insensitively (ECMA-376 Part 2, [M2.9]).
        for (int i = 0; i < this.altKeys.size(); i++) {
            if (name.equalsIgnoreCase(this.altKeys.get(i))) {
                return this.altValues.get(i);
            }
        }
        // A dot before the last '/' lies in a folder name, so the part has no extension: for
        // "a.b/c" the dot is at 1 and the slash at 3, giving null.
        int dot = name.lastIndexOf('.');
        if (dot < 0 || dot < name.lastIndexOf('/')) {
            return null;
        }
        String ext = name.substring(dot + 1);
        for (int i = 0; i < this.typeKeys.size(); i++) {
            if (ext.equalsIgnoreCase(this.typeKeys.get(i))) {
                return this.typeValues.get(i);
            }
        }
        return null;
    }
}
