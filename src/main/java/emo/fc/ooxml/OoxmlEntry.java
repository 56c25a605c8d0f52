package emo.fc.ooxml;

import java.util.zip.ZipEntry;

/**
 * One part (or folder) of an OOXML package: an entry of the zip file that holds the document.
 */
public class OoxmlEntry {
    final ZipEntry entry;

    OoxmlEntry(ZipEntry entry) {
        this.entry = entry;
    }

    /** The part's path inside the package, e.g. "word/document.xml". */
    public String getName() {
        return entry.getName();
    }

    public boolean isDirectory() {
        return entry.isDirectory();
    }

    public long getSize() {
        return entry.getSize();
    }
}
