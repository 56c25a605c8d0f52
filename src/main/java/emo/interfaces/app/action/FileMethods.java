package emo.interfaces.app.action;

import app.doors.DoorsDocument;
import emo.style.FormulaException;

import java.io.File;
import java.io.IOException;

/**
 * The file operations of the application (open, convert, save as, write) that the main control
 * hands out as its fileMethods: the ones other classes call on it.
 */
public interface FileMethods {
    /** Converts an office file of a fixed format to the system's format. */
    Object[] processMSFile(File f, int type, boolean is_previewImport);

    /** Opens a file of any supported type. */
    DoorsDocument processOtherFile(File f, int file_type, int versionType, int viewId) throws FormulaException, IOException, InterruptedException;

    /** Saves the document as the given format. */
    boolean saveAs(DoorsDocument doc, int formatId);

    /** The document written as bytes of the named file in the given encoding. */
    byte[] writeContents(DoorsDocument app, String fName, String encoding) throws IOException;

    /** Writes the document to the path as the given type. */
    boolean writeFile(DoorsDocument app, String fPath, String type) throws IOException;
}
