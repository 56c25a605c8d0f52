/*
 * Picks the reader to use for a stored document by opening it, seeking past the fixed header and
 * comparing the next fixed string with the marker that DocumentHeader.writeHeader writes; a match
 * gives a ZipFactory and any other string a PlainFactory.
 */
package emo.autosave;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import emo.commonkit.FileFormatUtil;
import emo.system.ErrorLog;

public abstract class DocumentReader {
    public abstract CacheFormat readDocument();

    public static DocumentReader open(Object object) {
        if (object == null) {
            return null;
        }
        RecordStream stream = null;
        try {
            try {
                stream = FileFormatUtil.openReader(object);
                stream.seek(DocumentHeader.getHeaderSize());
                if (DocumentHeader.readFixedString(30, stream).equals("1.2-0000-100")) {
                    return new ZipFactory();
                } else {
                    return new PlainFactory();
                }
            } catch (FileNotFoundException notFound) {
                // A not-found error on a file that does exist retries the whole open; every other
                // not-found case falls back to a ZipFactory.
                if (object instanceof File && ((File) object).exists()) {
                    return open(object);
                }
                return new ZipFactory();
            } catch (IOException ex) {
                ErrorLog.logException(ex);
                return null;
            }
        } finally {
            // The probe stream is closed on every return path, and errors from close are dropped.
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
