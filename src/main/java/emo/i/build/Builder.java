package emo.i.build;

import app.doors.DoorsDocument;

import emo.style.FormulaException;

import java.io.IOException;

import org.xml.sax.SAXParseException;

import org.dom4j.DocumentException;

/**
 * A document builder with progress, cancel and finish hooks around part-by-part building.
 */
public abstract interface Builder
  extends BuildOptions
{
  public abstract int getProgress();
  
  /**
   * Builds one part; any of these parse or I/O exceptions passes up to the caller.
   */
  public abstract void buildFile(int part)
    throws FormulaException, IOException, CloneNotSupportedException, SAXParseException, DocumentException;
  
  public abstract void prepare();
  
  public abstract void cancel();
  
  public abstract void finish();
  
  public abstract DoorsDocument getDocument();

  /** The format code of the file this builder reads (the same codes as the loaders' file types). */
  public abstract int getFileType();

  /** Releases the data held for building; the builder is not used afterwards. */
  public abstract void dispose();

  /**
   * Builds the whole document on the calling thread: prepare, build, finish, as the loader's
   * background task does; a failure is logged.
   */
  public default void load() {
    try {
      prepare();
      buildFile(1); // choice: part 1, the full-load mode the loaders pass for an opened file
      finish();
    } catch (Exception ex) {
      emo.system.ErrorLog.logException(ex);
    }
  }
}
