/*
 * Loads documents from a file or from a byte array, given a cache type, a version and extra
 * information. It writes or exports documents to files and offers save-as variants that take a
 * base64 string and a file name, with an optional format or extra options. The read methods return
 * object arrays or a Vector of objects, not a document.
 */
package emo.i.build;

import app.doors.DoorsDocument;
import app.doors.DoorsRecord;

import emo.style.FormulaException;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public abstract interface FileManager
{
  /**
   * Unlike loadBytes, this can also throw InterruptedException, besides formula and I/O errors.
   */
  public abstract DoorsDocument loadFile(File fromFile, int cacheType, int version, int exinfo)
    throws FormulaException, IOException, InterruptedException;
  
  public abstract DoorsDocument loadBytes(byte[] data, String name, int cacheType, int version, int exinfo)
    throws FormulaException, IOException;
  
  public abstract Vector listObjects(DoorsDocument doc, File targetFile, int mode, int version);
  
  public abstract boolean writeFile(Object st, File f, int mode);
  
  public abstract boolean writeFileWith(Object st, File f, DoorsRecord doc);
  
  public abstract boolean exportTo(DoorsDocument toDoor, File f);
  
  public abstract boolean saveAs(DoorsDocument toDoor, String base64, String fileName)
    throws IOException;
  
  public abstract boolean saveAsWithFormat(DoorsDocument toDoor, String base64, String fileName, int format)
    throws IOException;
  
  public abstract boolean saveAsWithOptions(DoorsDocument toDoor, String base64, String fileName, int param, boolean isPageÑData)
    throws IOException;
  
  public abstract Object[] readObjects(DoorsDocument doc, File targetFile, boolean fromBytes, boolean isdocx_b);
  
  public abstract Object[] readArray(File targetFile, int cacheType, int version, boolean fromBytes);
  
  public abstract Object[] readArrayEx(File targetFile, int cacheType, int i, boolean version, boolean fromBytes);
  
  public abstract Object[] readFromBytes(byte[] data, String name, int cacheType, int version);
  
  /**
   * Produces a document's bytes for a given file name and suffix.
   */
  public abstract byte[] encode(DoorsDocument doc, String fileName, String suffix)
    throws IOException;
}
