package emo.fc.ooxml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * An OOXML package read from its zip file: its parts (entries) and their contents.
 */
public class OoxmlPackage {
    private final ZipFile zip;

    public OoxmlPackage(File file) throws IOException {
        this.zip = new ZipFile(file);
    }

    /** The parts of the package, in the order the zip file lists them. */
    public Enumeration<OoxmlEntry> entries() {
        final Enumeration<? extends ZipEntry> all = zip.entries();
        return new Enumeration<OoxmlEntry>() {
            @Override
            public boolean hasMoreElements() {
                return all.hasMoreElements();
            }

            @Override
            public OoxmlEntry nextElement() {
                return new OoxmlEntry(all.nextElement());
            }
        };
    }

    /** The part with this path, or null. */
    public OoxmlEntry getEntry(String name) {
        ZipEntry e = zip.getEntry(name);
        return e != null ? new OoxmlEntry(e) : null;
    }

    /** Reads the contents of a part; the caller closes the stream. */
    public InputStream openEntryStream(OoxmlEntry entry) throws IOException {
        return zip.getInputStream(entry.entry);
    }

    public void close() throws IOException {
        zip.close();
    }
}
