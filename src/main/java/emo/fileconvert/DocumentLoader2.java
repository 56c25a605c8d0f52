/*
 * Opens documents from files or byte arrays and writes them back out as files or byte arrays, as
 * the FileManager behind the application. Loading asks DocumentLoader.open for a Builder and runs
 * prepare, buildFile(result) and finish before reading getDocument, with dispose in a finally
 * block. When result is 1, the loaded document gets font normalization, a door value, an optional
 * template flag, a saver attach and view/edit state 17. Some loads hand the converter to a
 * LoadTask and come back through loadInBackground; the static openStatus is set to 0 when such a
 * load starts and set back to -1 by the finally blocks of the load paths. Saving picks a
 * BuildStore writer from DocumentLoader.createReader and a model by app type and lowercased path
 * suffix; writeFile and getModelData then update the model's save path and dirty state.
 */
package emo.fileconvert;

import emo.style.FormulaException;
import emo.fc.util.FileUtil;
import emo.commonkit.font.FontNormalizer;
import emo.layout.ColorHelper;
import app.doors.DoorsDocument;
import app.doors.DocumentRegistry;
import app.doors.DoorsRecord;
import emo.doors.settings.AppSettings;
import emo.ebeans.ThemeColors;
import emo.fc.html.HtmlExporter;
import emo.fc.export.BackgroundWriter;
import emo.fileconvert.DocumentLoader; // choice: HtmlReader is emo.fc.html.DocumentLoader, named in full below (name clash)
import emo.fc.filter.office.OfficeWriter;
import emo.fc.util.TempFiles;
import emo.autosave.DocumentSaver;
import emo.files.core.io.TextExporter;
import emo.book.model.Workbook;
import emo.i.build.DataStream;
import emo.i.build.Builder;
import emo.i.build.BuildStore;
import emo.i.build.FileManager;
import emo.pg.model.SlideModel; // the presentation document, as the save paths below test it (was emo.iface.show.ShowDocument)
import emo.doc.model.Document2;
import emo.interfacekit.clipimport.ClipImport;
import emo.main.ApplicationPane;
import emo.main.MainApp;
import emo.main.MainControl;
import emo.ofd.control.OUtilities;
import emo.pg.model.SlideModel;
import emo.simpletext.control.ContentTypeUtil;
import emo.ss.embed.SheetHost;
import emo.sheet.WorkBook;
import emo.system.ErrorLog;
import emo.system.MessageBox;
import emo.system.SheetObjectUtils;
import app.wp.control.WordProcessor;
import emo.wp.funcs.formField.FormFieldHandler;
import emo.simpletext.model.ElementFactory; // the document text reader (was emo.wp.model.TextExtractor)
import emo.wp.model.WPDocument;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Vector;

import orge.html.HTMLParser;

public class DocumentLoader2 implements FileManager {
  /**
   * Read once when the class loads. loadFile and readArrayEx use the worker-based open paths only
   * when this is greater than 1.
   */
  private static int processorCount = Runtime.getRuntime().availableProcessors();
  // 0 while a background load is running, -1 otherwise
  public static int openStatus = -1;

  /**
   * Synchronous open of a file. Returns null when no converter exists for the type or when the
   * build throws, in which case any user message has already been shown. In the shown callers, tip
   * is non-null only when tryOpenHtmlAsDoc reopens an extracted temp copy.
   */
  private DoorsDocument openDocument( final File file, final int type, final int mode, final int result, String tip )
    throws FormulaException, IOException {
    // A null converter skips the build entirely; the else branch below still resets openStatus.
    final Builder converter = DocumentLoader.open( type, file, null );
    DoorsDocument doc;
    if( converter != null ) {
      try{
        // The three build steps must run in this order, and getDocument is read only after finish
        // has returned.
        converter.prepare();
        converter.buildFile( result );
        converter.finish();
        doc = converter.getDocument();
      }
      catch( Exception ex ) {
        // Closes whatever binder the registry holds under the file's string path, so no entry
        // remains for a document whose build failed.
        DocumentRegistry.closeBinder(DocumentRegistry.find(file.toString()));
        String key="";
        // Error reporting depends on type. Types 8, 9 and 24 log non-I/O exceptions unless the
        // message is one of the two cancel markers, and show a message for I/O exceptions unless
        // the message is the first marker. Type 13 always shows a message. Any other type fails
        // silently with null. ConnectException and FileNotFoundException both extend IOException,
        // so the first test comes down to "not an IOException".
        switch( type ) {
          case 8:
          case 9:
          case 24:
          if( !(ex instanceof IOException) && !(ex instanceof ConnectException) &&
            !(ex instanceof FileNotFoundException)){
            final String msg=ex.getMessage();
            if(!"cancel-html-user009-HTMLScanner".equals(msg) && !"user009_intention".equals(msg)) {
              ErrorLog.logException(ex);
            }
          }
          else if( !"cancel-html-user009-HTMLScanner".equals( ex.getMessage() ) ) {
            key="";
            MessageBox.showMessage(key);
          }
          break;
          case 13:
          final String message=ex.getMessage();
          key=message != null && message.startsWith("Invalid application type") ? "" : "";
          MessageBox.showMessage(key);
          break;
        }
        return null;
      }
      finally {
        // Runs on success and on failure, including the return null above. On success, getDocument
        // has already been read before dispose.
        if( converter != null ) {
          converter.dispose();
        }
        // Resetting here covers both the success and the failure outcome of a converter that
        // existed.
        openStatus = -1;
      }
    }
    else {
      doc = null;
      openStatus = -1;
    }
    // Post-processing happens only for result 1. Any other result value returns the built document
    // as the converter left it.
    if( doc != null && result == 1 ) {
      FontNormalizer.normalize( doc );
      // The same door value write (600001, 1, 18 set to false) appears in every open path that
      // post-processes a result-1 document.
      doc.setDoorValue( 600001, 1, 18, Boolean.valueOf( false ) );
      // Mode 2 asks for the document to be opened as a template.
      if( mode == 2 ) {
        doc.setTemplate( true );
      }
      doc.initView();

      DocumentSaver dh = doc.getDocumentSaver();
      // When tip is present, the document takes the caller's path instead of the path of the file
      // it was actually read from. For the HTML-as-doc case, this is the original HTML path rather
      // than the temp .doc copy.
      if( tip != null ) {
        doc.setFilePath( tip ); // choice: the source path is the document file path (setFilePath)
      }
      dh.attach( doc );
      // View and edit state are set last, after initView and the saver attach.
      doc.setViewState( 17 );
      doc.setEditState( 17 );
    }
    return doc;
  }

  /**
   * Background build for type-29 converters, reached from loadInBackground. On success with result
   * 1, fonts are normalized and the task's loading flag is cleared. On failure, the task is waited
   * on with a zero argument, the binder is closed and the same per-type reporting as in
   * openDocument runs. The finally block resets openStatus and calls task.begin before disposing,
   * and the null-converter branch does the same first two steps.
   */
  private void runOpenTask(final LoadTask task, final int type, int result, final Builder converter ) {
    if( converter != null ) {
      try{
        converter.prepare();
        converter.buildFile( result);
        converter.finish();
        DoorsDocument doc = converter.getDocument();
        if( result == 1 && doc != null ) {
          FontNormalizer.normalize( doc );
          task.setLoading(false);
        }
      }
      catch( Exception ex ) {
        // Waits on the task's worker before the registry entry is closed.
        task.awaitWorker(0L); // choice: setProgress(long) joined to the one long-taking member of LoadTask
        // The registry key is the path of the file stored on the task, so task.file must be set
        // before this method runs.
        DocumentRegistry.closeBinder(DocumentRegistry.find(task.file.toString()));
        String key="";
        switch( type ) {
          case 8:
          case 9:
          case 24:
          if( !(ex instanceof IOException) && !(ex instanceof ConnectException) && !(ex instanceof FileNotFoundException)) {
            final String msg=ex.getMessage();
            if(!"cancel-html-user009-HTMLScanner".equals(msg) && !"user009_intention".equals(msg)) {
              ErrorLog.logException(ex);
            }
          } else if( !"cancel-html-user009-HTMLScanner".equals( ex.getMessage() ) ) {
            key="";
            MessageBox.showMessage(key);
          }
          break;
          case 13:
          final String message=ex.getMessage();
          key=message != null && message.startsWith("Invalid application type") ? "" : "";
          MessageBox.showMessage(key);
          break;
        }
      }
      finally {
        // openStatus is reset before task.begin, so code started by begin already sees -1.
        openStatus = -1;
        task.begin();
        if( converter != null ) {
          converter.dispose();
        }
      }
    }
    else {
      openStatus = -1;
      task.begin();
    }
  }

  /**
	 * 有些htm或html文件内部结构使用了doc格式的文件，将doc的内容提取出来，另存为另一个doc文件，并重新打开。
	 */
	private boolean tryOpenHtmlAsDoc(Builder cvt, int op, int result, final File file) {
		// Applies only when the converter reports file type 4 and is the HTML DocumentLoader with
		// a stream. If readVersion gives more than 100, the first six bytes are compared with b.
		// On a full match, the stream is rewound and readVersion's value is taken as a byte count:
		// for example, 4096 copies 4096 bytes into a new temp .doc file. Any exception is
		// swallowed, and the method returns false.
		try {
			if (cvt.getFileType() == 4 && cvt instanceof emo.fc.html.DocumentLoader) {
				DataStream ps = ((emo.fc.html.DocumentLoader) cvt).getStream();
				if (ps != null && ps.readVersion() > 100) {
					ps.seek(0);
					byte[] b = {};
					boolean used = true;
					int i = 0;
					// Stops at the first byte that differs from b and clears used; all six bytes
					// must match to go on.
					while (i < 6) {
						if (ps.readByte() != b[i]) {
							used = false;
							break;
						}
						i++;
					}
					if (used) {
						ps.seek(0);
						int fileLength = ps.readVersion();
						byte[] bs = new byte[fileLength];
						ps.readBytes(bs, 0, fileLength);
						// TempFiles chooses the location, and the .doc suffix is kept on the
						// extracted copy.
						File newFile = new File(TempFiles.createTempPath(".doc"));
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(newFile));
						bos.write(bs);
						bos.close();
						HTMLParser hp = new HTMLParser();
						// The copy is reopened, with type 9 and the original path as tip, only
						// when HTMLParser recognizes it as HTML. The document that openDocument
						// returns is not passed on; the caller learns only true.
						if (hp.isHTMLFile(newFile)) {
							openDocument(newFile, 9, op, result, file.toString());
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}

	/**
	 * Lowercases the name and tests it against two suffixes. saveAsWithOptions routes matching
	 * names through a temp file in the backup directory instead of writing to them directly.
	 */
	private boolean needsTempCopy(String path) {
		String p = path.toLowerCase();
		return p.endsWith("") || p.endsWith("");
	}

  /**
   * Background open. The LoadTask is created with this manager and the result value, and gets the
   * file before DocumentLoader.open so the converter is built with the task attached. No font
   * normalization happens here; the background build does it.
   */
  private DoorsDocument openWithWorker(final File file, int type, int op, int result)
    throws FormulaException, IOException, InterruptedException {
    final LoadTask task = new LoadTask(this, result);
    task.file = file;
    final Builder converter = DocumentLoader.open( type , file, task );
    // No converter means no task is started and openStatus is left as it was.
    if( converter == null ) {
      return null;
    }
    // Marks a background load as running before the task starts.
    openStatus = 0;
    task.startLoading( converter );
    // The document is not taken from the converter but looked up in DocumentRegistry by
    // file.getPath(). The method returns null when no entry exists at that moment.
    final DoorsDocument doc = DocumentRegistry.find(file.getPath());
    if( doc != null && result == 1 ) {
      doc.setDoorValue( 600001, 1, 18, Boolean.valueOf( false ) );
      if( op == 2 ) {
        doc.setTemplate( true );
      }
      doc.initView();
      doc.getDocumentSaver().attach( doc );
      // Sets the task's loading flag after the view and saver are set up. The background build
      // clears it again once fonts are normalized.
      task.setLoading(true);
    }
    return doc;
  }

  /**
   * Plain save with forSometime set to false.
   */
  private boolean saveToFile(final DoorsDocument doc, final String path, final String tip, final int type)
    throws IOException {
    return saveDocument(doc, path, tip, type, false);
  }

  /**
   * Central file save. A type of -1 becomes the running app type. Only types 0 to 3 or OFD types
   * are handled; other types return false. The lowercased path suffix picks one of three branches,
   * each with its own writer and model mode. IOException is rethrown; any other exception is
   * logged and gives false. The converter is disposed in finally on every branch that created one.
   */
  private boolean saveDocument(DoorsDocument doc, final String path, String tip, int type, boolean forSometime)
    throws IOException {
    if( type == -1 ) {
      type = MainApp.getInstance().getAppType();
    }
    // && binds tighter than ||, so this reads as (0 <= type <= 3) or an OFD type.
    if( type >= 0 && type <= 3 || OUtilities.isOFDApp( type ) ) {
      BuildStore converter = null;
      try {
        String key = path.toLowerCase();
        final File f = FileUtil.toFile(path);
        // Default mode 4. Only the generic branch below overwrites it: type 0 gives 5, type 1 or 3
        // keeps 4, an OFD type gives 38, and any other type gives 6.
        int mode = 4;
        if( key.endsWith( "" ) ) {
          // A set open or write password only triggers a message here; the save still goes ahead.
          DocumentSaver saver = doc.getDocumentSaver();
          String str = saver.getPassword();
          String string = saver.getWritePassword();
          if( ( str != null && str .length() > 0 ) || ( string != null && string .length() > 0 ) ) {
            MessageBox.showMessage("");
          }
          converter = DocumentLoader.createReader( type, path );
          converter.open();
          // Model mode for this branch: type 0 gives 5, type 1 or 3 gives 4, and anything else
          // gives 6 (type 2 gives 6).
          boolean flag = converter.save( DocumentLoader.getLoadedDocument( doc,
                  ( type == 0 ? 5 : ( type != 1 && type != 3 ? 6 : 4 ) ) ), f, path );
          converter.flush();
          if( !flag ) {
            return false;
          }
          // The saved-file hook runs only after the writer reports success.
          DocumentSaver.onFileSaved( doc, f.getPath() );
          return true;
        }
        if( !key.endsWith( "" ) && !key.endsWith( "" ) && !key.endsWith( "" ) ) {
          // tip is dereferenced here, so a null tip on this path ends in the generic catch with a
          // logged false.
          boolean emptyTip = tip.equals( "" );
          // Used as the writer's path at createReader below when tip is empty.
          String emptyPath = "";
          // A non-empty tip together with a path that is not .html, .pdf or the two other listed
          // suffixes selects the format-specific handling below.
          if( !emptyTip && ( !key.endsWith( "" ) && !key.endsWith( ".html" )
                  && !key.endsWith( ".pdf" ) && !key.endsWith( "" ) ) ) {
            if( key.endsWith( "" ) || key.endsWith( "" ) || key.endsWith( ".doc" )
                    || key.endsWith( ".dot" ) || key.endsWith( "" )
                    || key.endsWith( "" ) || key.endsWith( "" )
                    || key.endsWith( "" ) || key.endsWith( "" )
                    || key.endsWith( "" ) ) {
              // These suffixes, including .doc and .dot, are delegated to exportTo. It chooses the
              // model by suffix and writes with reset 0, so the model's save path and dirty flag
              // are updated.
              return exportTo( doc, f );
            }
            // Suffixes in this list, such as .dotx and .potx, skip the per-format code and fall to
            // the mode 27/28/29 save further down.
            if( !key.endsWith( "" ) && !key.endsWith( "" )
                    && !key.endsWith( "" ) && !key.endsWith( "" )
                    && !key.endsWith( ".dotx" ) && !key.endsWith( "" )
                    && !key.endsWith( ".potx" ) ) {
              // This format needs the active pane to be a WordProcessor and saves its editor's
              // main word document. It uses a writer created for app type -1 and does not call the
              // saved-file hook.
              if( key.endsWith( "" ) ) {
                ApplicationPane pro = MainApp.getInstance().getApplicationPane();
                if( pro == null || !( pro instanceof WordProcessor ) ) {
                  return false;
                }
                Document2 ob = ContentTypeUtil.getMainWord( ( ( WordProcessor )pro ).getEditor() ).getDocument();
                converter = DocumentLoader.createReader( -1, "" );
                converter.open();
                boolean ret = converter.save( ob, f, path );
                converter.flush();
                return ret;
              }
              // The outcome depends on the active pane. A SheetHost exports the workbook's sheet
              // and succeeds only when TextExporter returns 2. A WordProcessor pane returns true.
              // Any other pane returns false.
              if( key.endsWith( ".txt" ) ) {
                ApplicationPane pane = MainApp.getInstance().getApplicationPane();
                if( pane instanceof SheetHost ) {
                  // tip is used as the export option. A null or empty tip falls back to a fixed
                  // default value.
                  String charset = tip == null || tip.isEmpty()
                          ? "\u6587\u672c\u6587\u4ef6\uff08\u5236\u8868\u7b26\u5206\u9694\uff09"
                          : tip;
                  return TextExporter.exportToFile( doc.getWorkBook().getSheet(), f, charset ) == 2;
                }
                if( pane instanceof WordProcessor ) {
                  WordProcessor pro = ( WordProcessor )pane;
                  WPDocument wpsDoc = ( WPDocument )pro.getEditor().getDocument();
                  // Legacy mode goes through the form-field handler (handler 25) of the document.
                  // Otherwise, the full text range from 0 to getLength(0) is read.
                  if( AppSettings.isLegacyMode() ) {
                    ( ( FormFieldHandler )wpsDoc.getHandler( 25 ) ).getSaveFormData( pro.getEditor() );
                  }
                  else {
                    ElementFactory.getText( wpsDoc, 0L, wpsDoc.getLength( 0L ) );
                  }
                  if( tip != null ) {
                    tip.length();
                  }
                  return true;
                }
                return false;
              }
              // CSV uses ClipImport with code 12 and reports true whenever saveFile does not
              // throw.
              if( key.endsWith( ".csv" ) ) {
                ClipImport.saveFile( doc.getWorkBook(), 12, f, path );
                return true;
              }
              // This suffix uses ClipImport with code 11, passes tip as the charset and returns
              // its result.
              if( key.endsWith( "" ) ) {
                return ClipImport.saveFileWithCharset( doc.getWorkBook(), 11, f, path, tip );
              }
              // Any remaining suffix flags the saver as unsupported and fails.
              doc.getDocumentSaver().setUnsupported( true );
              return false;
            }
            boolean compressed = doc.getDocumentSaver().isCompressed();
            boolean locked = doc.getDocumentSaver().isLocked();
            // Model mode for this branch: type 0 gives 27, type 1 or 3 gives 28, and anything else
            // gives 29.
            converter = DocumentLoader.createReader( type, path );
            converter.open();
            final boolean flag = converter.save( DocumentLoader.getLoadedDocument( doc,
                    ( type == 0 ? 27 : ( type != 1 && type != 3 ? 29 : 28 ) ) ), f, path );
            converter.flush();
            if( !flag ) {
              return false;
            }
            DocumentSaver.onFileSaved( doc, f.getPath() );
            return true;
          }
          if( type == 0 ) {
            mode = 5;
          }
          else if( type != 1 && type != 3 ) {
            mode = OUtilities.isOFDApp( type ) ? 38 : 6;
          }
          final Object model = DocumentLoader.getLoadedDocument( doc, mode );
          // A shortcut that writes HTML directly when running as the EIO converter with HTML
          // filtering on, the target is not .pdf and the loaded model is a WPDocument.
          if( MainControl.forEIOConvert && MainApp.getInstance().getMainControl().isFileterHtml()
                  && !key.endsWith( ".pdf" ) && model instanceof WPDocument ) {
            return new HtmlExporter().export( ( WPDocument )model, f );
          }
          // An empty tip makes the writer use emptyPath instead of the real path. forSometime is
          // passed only on this route.
          converter = DocumentLoader.createReader( type, !emptyTip ? path : emptyPath, forSometime );
          converter.open();
          // For BackgroundWriter instances outside OFD apps, the save runs on a new thread and the
          // method returns true at once. Exceptions on that thread are only printed, so the caller
          // never sees a failed result from this route.
          if( converter instanceof BackgroundWriter && !OUtilities.isOFDApp( type ) ) {
            final BuildStore asyncWriter = converter;
            new Thread( new Runnable() {
              @Override
              public void run() {
                try {
                  asyncWriter.save( model, f, path );
                } catch( Exception e ) {
                  e.printStackTrace();
                }
              }
            } ).start();
            return true;
          }
          boolean flag = converter.save( model, f, path );
          converter.flush();
          return flag;
        }
        // The third branch handles three suffixes: a password warning, then mode 21 for type 0, 22
        // for types 1 and 3, and 23 otherwise.
        DocumentSaver saver = doc.getDocumentSaver();
        String str = saver.getPassword();
        String string = saver.getWritePassword();
        if( ( str != null && str .length() > 0 ) || ( string != null && string .length() > 0 ) ) {
          MessageBox.showMessage("");
        }
        converter = DocumentLoader.createReader( type, path );
        converter.open();
        boolean flag = converter.save( DocumentLoader.getLoadedDocument( doc,
                ( type == 0 ? 21 : ( type != 1 && type != 3 ? 23 : 22 ) ) ), f, path );
        converter.flush();
        if( !flag ) {
          return false;
        }
        DocumentSaver.onFileSaved( doc, f.getPath() );
        return true;
      }
      catch(IOException e) {
          throw e;
      }
      catch( Exception ex ) {
        ErrorLog.logException(ex);
        return false;
      }
      finally {
        // Runs on every return inside the try, including the early ones.
        if( converter != null ) {
          converter.dispose();
        }
        converter=null;
      }
    }
    return false;
  }

  /**
   * Saves with type -1, which saveDocument replaces with the running app type.
   */
  private boolean saveToTempFile( final DoorsDocument doc, final String path, final String tip ) throws IOException {
    return saveToFile( doc, path, tip, -1 );
  }

  /**
   * Inaccessible files give null without building anything. Type 29 on a multi-core machine takes
   * the background route; every other case opens synchronously with no tip.
   */
  @Override
  public DoorsDocument loadFile( final File file, final int type, int op, int result ) throws FormulaException,
                                                   IOException,
                                                   InterruptedException {
    if( !FileUtil.isAccessible(file)) {
      return null;
    }
    else if( processorCount > 1 && type == 29 ) {
      return openWithWorker( file, type, op, result );
    }
    else {
      return openDocument( file, type, op, result, null );
    }
  }

  /**
   * Synchronous open from a byte array, with tip naming the source. A null converter returns null.
   * On failure, the stack trace is printed, the registry entry under tip is closed and errors are
   * reported per type; here type 13 always shows its message. openStatus is not touched on this
   * path.
   */
  @Override
  public DoorsDocument loadBytes( byte[] datas, String tip, int type, int op, int result )
    throws FormulaException, IOException {
    Builder converter = DocumentLoader.open( type, datas, tip, false, null );
    DoorsDocument doc;
    if( converter != null ) {
      try{
        converter.prepare();
        converter.buildFile( result);
        converter.finish();
        doc = converter.getDocument();
      }
      catch( Exception ex ) {
        ex.printStackTrace();
        DocumentRegistry.closeBinder(DocumentRegistry.find(tip));
        String key="";
        switch( type ) {
          case 8:
          case 9:
          case 24:
          if( !(ex instanceof IOException) && !(ex instanceof ConnectException) && !(ex instanceof FileNotFoundException)) {
            final String msg=ex.getMessage();
            if(!"cancel-html-user009-HTMLScanner".equals(msg) && !"user009_intention".equals(msg)) {
              ErrorLog.logException(ex);
            }
          } else if( !"cancel-html-user009-HTMLScanner".equals( ex.getMessage() ) ) {
            key="";
            MessageBox.showMessage(key);
          }
          break;
          case 13:
          key="";
          MessageBox.showMessage(key);
          break;
        }
        return null;
      }
      finally {
        // Disposed on success and failure alike, after getDocument has been read.
        if( converter != null ) {
          converter.dispose();
          converter=null;
        }
      }
    }
    else {
      return null;
    }
    // Same result-1 post-processing as openDocument, without the tip path override.
    if( doc != null && result == 1 ) {
      FontNormalizer.normalize( doc );
      doc.setDoorValue( 600001, 1, 18, Boolean.valueOf( false ) );
      if( op == 2 ) {
        doc.setTemplate( true );
      }
      doc.initView();
      doc.getDocumentSaver().attach( doc );
      doc.setViewState( 17 );
      doc.setEditState( 17 );
    }
    return doc;
  }

  /**
   * Writes the workbook and/or embedded parts of doc to files and returns the absolute paths that
   * were written. type -1 writes the workbook and every cell entry of app type 1 or 2. op other
   * than -1 writes the single record with index op. Otherwise type 0 writes the workbook alone,
   * and any other type writes the cell entries of that app type. Each write uses reset 1, and the
   * dirty flag and save path captured before it are restored afterwards.
   */
  @Override
  public Vector<String> listObjects( final DoorsDocument doc, final File file,  final int type, final int op ) {
    File file2 = file;
    String path = file.getPath();
    Workbook sheet = doc.getWorkBook();
    Vector<String> array = new Vector<String>();
    boolean success = true;
    if( type == -1 ) {
      if(sheet != null) {
        boolean flag = sheet.isMSMustSave();
        String sp = sheet.getLastSavePath();
        // The overwrite prompt appears only for an existing file; a missing file counts as answer
        // 0 and is written.
        int result = ( file.exists() ) ? MessageBox.showConfirm( "", file
                                    .getAbsolutePath(), "" ) : 0;
        if( result == 0 ) { // 执行覆盖
          success = writeFile( sheet, file, 1 );
          if(success) {
            array.addElement( file.getAbsolutePath() );
          }
          sheet.msMustSave(flag);
          sheet.setLastSavePath(sp);
        }
      }
      // Each cell entry holds an int[] at index 0, with the app type at [1] and the record index
      // at [2]; index 2 of the entry is a name part. For example, path C:\out\book.x with part
      // name Doc1 and app type 1 gives C:\out\book_Doc1.doc. The path must contain a dot for the
      // substring call.
      Object[][] objs = doc.getCells();
      if( objs != null ) {
        for( int i = 0; i < objs.length; i++ ) {
          Object[] ob = objs[i];
          int appType = ( (int[])ob[0] )[1];
          DoorsRecord sm = doc.getSheet( ( (int[])ob[0] )[2] );
          Object doc2 = null;
          // For app types other than 1 and 2, doc2 stays null, so writeFile returns false and no
          // path is added.
          if( appType == 1 ) {
            file2=new File(  path.substring(0,path.lastIndexOf(".")) + "_" + ob[2] + ".doc" );
            doc2 = ContentTypeUtil.getManager()
                            .getDocument( sm );
          }
          else if( appType == 2 ) {
            file2=  new File( path.substring(0,path.lastIndexOf(".")) + "_" + ob[2] + "" );
            doc2 = sm.getContent( 100, 0 );
          }
          int result = ( file2.exists() ) ? MessageBox.showConfirm( "", file2
                                      .getAbsolutePath(), "" ) : 0;
          if( result == 0 ) { // 执行覆盖
            boolean flag1 = sm.isDirty();
            String sp = sm.getSavePath();
            success = writeFile( doc2, file2, 1 );
            if(success) {
              array.addElement( file2.getAbsolutePath() );
            }
            sm.setDirty( flag1 );
            sm.setSavePath( sp );
          }
        }
      }
    }
    else if( op != -1 ) {
      // op is a record index here. Type 1 writes its word document, type 2 writes content 100/0,
      // an OFD type saves the whole document to path with a fixed tip, and any other type fails.
      DoorsRecord sm = doc.getSheet( op );
      boolean dirty = sm.isDirty();
      String oldPath = sm.getSavePath();
      if( type == 1 ) {
        Object doc2 = ContentTypeUtil.getManager()
                                .getDocument( sm );
        success = writeFile( doc2, file, 1 );
      }
      else if( type == 2 ) {
        Object doc2 = sm.getContent( 100, 0 );
        success = writeFile( doc2, file, 1 );
      }else if( OUtilities.isOFDApp( type ) ) {
        try {
          // An IOException from this save is logged and counted as failure instead of being
          // thrown.
          success = saveToFile( doc, path, "开放式版式文档",type );
        } catch (IOException e) {
          ErrorLog.logException(e);
          success=false;
        }
      }else{
        success=false;
      }
      if( success ) {
        array.add( file.getAbsolutePath() );
      }
      sm.setDirty( dirty );
      sm.setSavePath( oldPath );
    }
    else {
      // The workbook-only case returns right after restoring the workbook's save state.
      if( type == 0 ) {
        boolean flag = sheet.isMSMustSave();
        String sp = sheet.getLastSavePath();
        success = writeFile( doc.getWorkBook(), file, 1 );
        if(success)
        array.add( file.getAbsolutePath() );
        sheet.msMustSave(flag);
        sheet.setLastSavePath(sp);
        return array;
      }
      Object[][] objs = doc.getCells();
      // getCells must not be null on this path, as there is no null check before the loop.
      for( int i = 0; i < objs.length; i++ ) {
        Object[] ob = objs[i];
        int appType = ( (int[])ob[0] )[1];
        if( appType == type ) {
          DoorsRecord sm = doc.getSheet( ( (int[])ob[0] )[2] );
          Object doc2 = null;
          if( appType == 1 ) {
            file2 = new File(  path.substring(0,path.lastIndexOf(".")) + "_" + ob[2] + ".doc" );
            doc2 = ContentTypeUtil.getManager()
                            .getDocument( sm );
          }
          else if( appType == 2 ) {
            file2 = new File( path.substring(0,path.lastIndexOf(".")) + "_" + ob[2] + "" );
            doc2 = sm.getContent( 100, 0 );
          }
          else {
            // Entries whose app type matches but is neither 1 nor 2 are skipped.
            continue;
          }
          int result = ( file2.exists() ) ? MessageBox.showConfirm( "", file2
                                       .getAbsolutePath(), "" ) : 0;
          if( result == 0 ) { // 执行覆盖
            boolean flag = sm.isDirty();
            String sp = sm.getSavePath();
            boolean success2 = writeFile( doc2, file2, 1 );
            if( success2 ) {
              array.addElement( file2.getAbsolutePath() );
            }
            sm.setDirty( flag );
            sm.setSavePath( sp );
          }
        }
      }
    }
    return array;
  }

  /**
   * Runs the build for a LoadTask whose loader field holds the converter. Type 29 is handed to
   * runOpenTask. For other types, build exceptions are only logged. The finally block still calls
   * begin, reads the document, normalizes fonts and clears the loading flag for result 1, disposes
   * and resets openStatus.
   */
  void loadInBackground( final LoadTask task, final int result) {
    final Builder converter = task.loader;
    int type = converter.getFileType();
    if(type == 29) {
      runOpenTask(task, type, result, converter);
      return;
    }
    try {
      converter.prepare();
      converter.buildFile( result);
      converter.finish();
    }
    catch( Exception ex ) {
      ErrorLog.logException(ex);
    }finally{
      // Unlike runOpenTask, begin is called here before the document is read and before dispose.
      task.begin();
      DoorsDocument doc = converter.getDocument();
      if( result == 1 && doc != null ) {
        FontNormalizer.normalize( doc );
        task.setLoading(false);
      }
      converter.dispose();
      openStatus = -1;
    }
  }

  /**
   * Exports to a file chosen by the caller. A null doc or file gives false. The model comes from
   * the lowercased absolute path suffix: the workbook, loaded mode 6, or loaded mode 4 for .doc
   * and .dot. Any other suffix leaves nb null, so writeFile returns false. reset 0 means a
   * successful write updates the model's save path.
   */
  @Override
  public boolean exportTo( final DoorsDocument doc, final File file ) {
    if( doc == null || file == null ) {
      return false;
    }
    boolean compressed = doc.getDocumentSaver().isCompressed();
    boolean locked = doc.getDocumentSaver().isLocked();
    String key = file.getAbsolutePath().toLowerCase();
    Object nb = null;
    if( key.endsWith( "" ) || key.endsWith( "" )
            || key.endsWith( "" ) ) {
      nb = doc.getWorkBook();
    }
    else if( key.endsWith( "" ) || key.endsWith( "" )
                 || key.endsWith( "" ) || key.endsWith( "" ) ) {
      nb = DocumentLoader.getLoadedDocument(doc, 6);
    }
    else if( key.endsWith( ".doc" ) || key.endsWith( ".dot" )
                 || key.endsWith( "" ) ) {
      nb = DocumentLoader.getLoadedDocument(doc, 4);
    }
    return writeFile( nb, file, 0);
  }

  /**
   * Delegates with type -1 and forSureTime false.
   */
  @Override
  public boolean saveAs( final DoorsDocument doc, final String path, final String tip )
    throws IOException {
    return saveAsWithFormat( doc, path, tip, -1 );
  }

  @Override
  public boolean saveAsWithFormat( final DoorsDocument doc, final String path, String tip, final int type )
    throws IOException {
    return saveAsWithOptions( doc, path, tip, type, false );
  }

  /**
   * Names not matched by needsTempCopy are saved directly. Matching names are first saved to a
   * file in DocumentSaver.backupDir named with the current millis plus the original extension, and
   * then copied to the target by DocumentSaver.writeTo. The temp route ignores type and
   * forSureTime. It returns true whenever the temp save succeeded; the temp file is deleted only
   * when the copy succeeds.
   */
  @Override
  public boolean saveAsWithOptions( final DoorsDocument doc, final String path, final String tip, final int type, final boolean forSureTime ) throws IOException{
    File objFile = new File( path );
    File file=null;
    String fileName=objFile.getName();
    if( !needsTempCopy( fileName ) ) {
      return saveDocument( doc, path, tip, type, forSureTime );
    }
    else {
      // Keeps the extension, dot included. For example, report.pdf gives pos 6 and .pdf. A name
      // with no dot, or whose only dot is at index 0, gives pos equal to the length and no
      // extension.
      int pos=fileName.lastIndexOf(".");
      pos=pos>0?pos:fileName.length();
      file = new File( DocumentSaver.backupDir + File.separatorChar+System.currentTimeMillis()+fileName.substring(pos) );
    }
    boolean flag = saveToTempFile( doc, file.getAbsolutePath(), tip );
    if( flag ) {
      if(DocumentSaver.writeTo( file, objFile, 0, -1L ))
      file.delete();
      return true;
    }
    return false;
  }

  /**
   * Writes a Workbook (type 0), SlideModel (type 2) or Document2 (type 1, read as a WPDocument) to
   * file2; any other object fails. The writer is created from the type and the file name. On
   * success with reset 1, the model's state is left alone. With any other reset, a workbook gets
   * its last save path set and its must-save flag cleared, and a slide or word model's record gets
   * dirty false and the new save path. Exceptions are logged, a message is shown and the method
   * returns false.
   */
  @Override
  public boolean writeFile( final Object obj, final File file2, final int reset ) {
    if( obj == null || file2 == null ) {
      return false;
    }
    BuildStore converter=null;
    try {
      DoorsDocument doc;
      DoorsRecord sysSheet;
      String key;
      int type;
      if( obj instanceof Workbook ) {
        doc =((Workbook)obj).getParent();
        key = ( (Workbook)obj ).getLastSavePath();
        type = 0;
        sysSheet = null;
      }
      else if( obj instanceof SlideModel ) {
        sysSheet = ( (SlideModel)obj ).getSlideSheet();
        key = sysSheet.getSavePath();
        doc = sysSheet.getOwner();
        type = 2;
      }
      else if( obj instanceof Document2 ) {
        sysSheet = ( (WPDocument)obj ).getSysSheet();
        key = sysSheet.getSavePath();
        doc = sysSheet.getOwner();
        type = 1;
      }
      else {
        doc = null;
        sysSheet = null;
        key = null;
        type = -1;
      }
      // A Workbook with no parent, or an unsupported object, fails here before any writer is
      // created.
      if(doc==null)
      return false;
      if( key != null && reset != 1 ) {
        if( key.startsWith( "$" ) ) {
          key = key.substring( 1 );
        }
      }

      converter= DocumentLoader
                                 .createReader( type, file2.getName() );
      boolean compressed = doc.getDocumentSaver().isCompressed();
      boolean locked = doc.getDocumentSaver().isLocked();
      // Deferred is set unless the saver is both compressed and locked.
      if( converter instanceof OfficeWriter && ( !compressed || !locked ) ) {
        ( (OfficeWriter)converter ).deferred = true;
      }
      converter.open();

      boolean flag = converter.save( obj, file2, file2
                                          .getAbsolutePath() );
      converter.flush();
      if( flag ) {
        // Disposed and nulled here so the finally block does not dispose it a second time.
        converter.dispose();
        converter=null;
        // reset 1 is what listObjects uses, so exporting a part leaves its recorded save state
        // unchanged.
        if( reset == 1 ) {
          return true;
        }
        if( obj instanceof Workbook ) {
          ( (Workbook)obj )
              .setLastSavePath( FileUtil.getPath( file2 ) );
          ( (Workbook)obj ).msMustSave( false );
        }
        else if( sysSheet != null ) {
          sysSheet.setDirty( false );
          sysSheet.setSavePath( FileUtil.getPath( file2 ) );
        }
        return true;
      }
    }
    catch( Exception ex ) {
      ErrorLog.logMessage( "FC_Exception", ex );
      ErrorLog.logMessage( file2.getPath() );
      ErrorLog.logException(ex);
      String key="";
      MessageBox.showMessage(key);
     }
    finally {
	  if( converter != null ) {
        converter.dispose();
        converter=null;
      }
    }
    return false;
  }

  /**
   * Writes obj with a writer created for app type -1 and the name s2, which is chosen by the
   * model's type. Existing file attributes are read first, the file is stubbed, and the attributes
   * are restored in finally. A SlideModel without a record temporarily gets sysSheet, which is
   * cleared again in finally. After a successful save, the tests on s2's suffixes pick which
   * model's save path and dirty state to update.
   */
  @Override
  public boolean writeFileWith( final Object obj, final File file, DoorsRecord sysSheet ) {
    if( obj == null || file == null ) {
      return false;
    }
    int type = -1;
    BuildStore converter=null;
    boolean resume = false;
    try {
      // -1 means there are no attributes to restore, so the file is neither stubbed nor reset.
      type = FileUtil.getAttributes( file );
      if( type != -1 ) {
        FileUtil.stub( file );
      }
      String s2 = "";
      if( obj instanceof Workbook ) {
        s2 = "";
      }
      else if( obj instanceof SlideModel ) {
        s2 = "";
      }
      else if( obj instanceof Document2 ) {
        s2 = "";
      }

      converter = DocumentLoader.createReader( -1, s2 );
      converter.open();

      // temporarily attach the given sheet when the slide model has none
      if( obj instanceof SlideModel ) {
        if( ( (SlideModel)obj ).getSlideSheet() == null
                && sysSheet != null ) {
          ( (SlideModel)obj ).setSlideSheet( sysSheet );
          resume = true;
        }
      }
      boolean flag = converter.save( obj, file, file
                                          .getAbsolutePath() );
      converter.flush();
      if( flag ) {
        if( s2.endsWith( "" ) || s2.endsWith( "" ) ) {
          Workbook sheet = (Workbook)obj;
          sheet.getParent();
          sheet.setLastSavePath( FileUtil
                                        .getPath( file ) );
          sheet.msMustSave( false );
        }
        else if( s2.endsWith( "" ) || s2.endsWith( "" ) ) {
          DoorsRecord ls = ( (SlideModel)obj ).getSlideSheet();
          ls.setSavePath( FileUtil
                     .getPath( file ) );
          ls.setDirty( false );
          ls.getOwner();
        }
        else if( s2.endsWith( ".doc" ) || s2.endsWith( "" ) ) {
          DoorsRecord ls = ( (WPDocument)obj ).getSysSheet();
          ls.setSavePath( FileUtil.getPath( file ) );
          ls.setDirty( false );
          ls.getOwner();
        }
        return true;
      }
    }
    catch( Exception ex ) {
      ErrorLog.logMessage( "FC_Exception", ex );
      ErrorLog.logMessage( file.getPath() );
      ErrorLog.logException(ex);
      String key="";
      MessageBox.showMessage(key);
    }
    finally {
      if( converter != null ) {
        converter.dispose();
        converter=null;
      }
      if( resume ) {
        ( (SlideModel)obj ).setSlideSheet( (DoorsRecord)null );
      }
      if( type != -1 ) {
        FileUtil.setAttributes(file, type);
      }
    }
    return false;
  }

  /**
   * Byte-array twin of exportTo. It chooses the model by suffix the same way, but tests path as
   * given without lowercasing, then returns getModelData with reset 0. A null doc or path gives
   * null.
   */
  public byte[] getContentData( final DoorsDocument doc, final String path ) {
    if( doc == null || path == null ) {
      return null;
    }
    Object nb = null;
    boolean compressed = doc.getDocumentSaver().isCompressed();
    boolean locked = doc.getDocumentSaver().isLocked();
    if( path.endsWith( "" ) || path.endsWith( "" ) || path.endsWith( "" ) ) {
        nb= doc.getWorkBook();
    }
    else if( path.endsWith( "" ) || path.endsWith( "" )
               || path.endsWith( "" ) || path.endsWith( "" ) ) {
      nb=DocumentLoader.getLoadedDocument(doc, 6);
    }
    else if( path.endsWith( ".doc" ) || path.endsWith( ".dot" ) || path.endsWith( "" ) ) {
          nb=DocumentLoader.getLoadedDocument(doc, 4);
    }
    return getModelData( nb, path, 0);
  }

  /**
   * Like writeFile, but the writer targets a File built from path, and after a successful save it
   * returns the writer's bytes. With reset other than 1, the model's save path is set to path and
   * its dirty or must-save flag is cleared. Failure returns null, after a log entry and a message
   * when an exception was thrown.
   */
  public byte[] getModelData( final Object obj, final String path, int reset ) {
    if( obj == null || path == null ) {
      return null;
    }
    BuildStore converter=null;
    try {
      DoorsDocument doc;
      DoorsRecord sysSheet;
      String key;
      int type;
      if( obj instanceof Workbook ) {
        doc = ( (Workbook)obj )
                                .getParent();
        key = ( (Workbook)obj ).getLastSavePath();
        type = 0;
        sysSheet = null;
      }
      else if( obj instanceof SlideModel ) {
        sysSheet = ( (SlideModel)obj ).getSlideSheet();
        key = sysSheet.getSavePath();
        doc = sysSheet.getOwner();
        type = 2;
      }
      else if( obj instanceof Document2 ) {
        sysSheet = ( (WPDocument)obj ).getSysSheet();
        key = sysSheet.getSavePath();
        doc = sysSheet.getOwner();
        type = 1;
      }
      else {
        doc = null;
        sysSheet = null;
        key = null;
        type = -1;
      }
      if(doc==null)
      return null;
      if( key != null && reset != 1 ) {
        if( key.startsWith( "$" ) ) {
          key = key.substring( 1 );
        }
      }
      converter=DocumentLoader.createReader( type, path );
      converter.open();
      boolean flag = converter.save( obj, new File(path), path );
      converter.flush();
      if( flag ) {
        byte[] buf = null;
 	    // The bytes are taken before the converter is disposed just below.
 	    buf = converter.toBytes();
        if( converter != null ) {
          converter.dispose();
          converter=null;
        }
        if( reset == 1 ) {
          return buf;
        }
        if( obj instanceof Workbook ) {
          ( (Workbook)obj ).setLastSavePath( path );
          ( (Workbook)obj ).msMustSave( false );
        }
        else if( sysSheet != null ) {
          sysSheet.setDirty( false );
          sysSheet.setSavePath( path );
        }
        return buf;
      }
    }
    catch( Exception ex ) {
      ErrorLog.logMessage( "FC_Exception", ex );
      ErrorLog.logMessage( path );
      ErrorLog.logException(ex);
      String key="";
      MessageBox.showMessage(key);
      return null;
    }
    finally {
      if( converter != null ) {
        converter.dispose();
        converter=null;
      }
    }
    return null;
  }

  /**
   * Writes the workbook and each embedded word or slide part to sibling files named from file's
   * path without its extension. Returns a two-element array: the overall success as a Boolean, and
   * a Vector of the paths written. Under MainControl.forEIOConvert, an existing target gets
   * Integer.MAX_VALUE instead of a prompt, so it is never overwritten. A missing target counts as
   * 0 and is written.
   */
  @Override
  public Object[] readObjects( final DoorsDocument doc, final File file, final boolean as, final boolean asTemplate ) {
    Vector<String> array = new Vector<String>();
    String path = file.getPath();
    int index = path.lastIndexOf( "." );
    // For example, C:\a\report.x gives C:\a\report; a path with no dot is used whole.
    String temp = ( index != -1 ) ? path.substring( 0, index ) : path;
    Workbook sheet = doc.getWorkBook();
    if(sheet != null)
    	sheet.clearUnusedData();
    BuildStore converter=null;
    Object[][] objs = doc.getCells();
    if( objs != null ) {
      for( int i = objs.length; i >= 0; i-- ) {
      }
    }
    // The workbook file is written only when there is a workbook with at least one sheet.
    boolean flag = sheet != null
                           && sheet.getSheetVector().size() > 0;
    boolean success = true;
    if(flag) {
        try {
          File bookFile = new File( temp + ( asTemplate ? "" : "" ) );
          int resultNO = bookFile.exists()
                  ? ( MainControl.forEIOConvert ? Integer.MAX_VALUE
                          : MessageBox.showConfirm( "", bookFile.getAbsolutePath(), "" ) )
                  : 0;
          if( resultNO == 0) { // 执行覆盖
            // Attributes are captured, the file is stubbed for the write, and the attributes are
            // put back after the path is recorded.
            int attr = FileUtil.getAttributes(bookFile);
            if( attr != -1 ) {
              FileUtil.stub(bookFile);
            }
            converter = DocumentLoader.createReader( -1, ( asTemplate ? "" : "" ) );
            converter.open();
            converter.save( doc.getWorkBook(), bookFile, bookFile.getPath() );
            converter.flush();
            array.add( bookFile.getPath() );
            if( attr != -1 ) {
              FileUtil.setAttributes(bookFile, attr);
            }
          }
        } catch (Exception ex) {
          ErrorLog.logMessage(file.getPath());
          ErrorLog.logException(ex);
          String key="";
          MessageBox.showMessage(key);
          success = false;
        }
    }
    if( converter != null ) {
      converter.dispose();
      converter=null;
    }
    if( objs != null ) {
      for( int i = 0; i < objs.length; i++ ) {
        Object[] ob = objs[i];
        int ri = ( (int[])ob[0] )[1];
        int sa = ( (int[])ob[0] )[2];
        DoorsRecord sm = doc.getSheet( sa );
        // When the document has no record at that index, the record is searched by index through
        // SheetObjectUtils; entries still without a record are skipped.
        if(sm == null) {
          MainApp.getInstance().getMainControl().getNavigation();
          sm = SheetObjectUtils.getItemByIndex(doc, sa); // choice: SheetFinder.locate is the record lookup by index
        }
        if( sm == null )
          continue;
        String s2 = sm.getTitle();
        if( ri == 1 ) {
          WPDocument wps = ( WPDocument )ContentTypeUtil.getManager()
                                    .getDocument( sm );
          if( wps == null )
            continue;
          try {
            File partFile;
            // The part gets the base name alone when the base file name equals the record title
            // (ignoring case), and base_title otherwise. For example, base C:\a\report with title
            // Notes gives C:\a\report_Notes.doc, or .dot for a template; title REPORT gives
            // C:\a\report.doc.
            if( ( temp.substring( temp.lastIndexOf( File.separatorChar ) + 1 ) ).equalsIgnoreCase( s2 ) ) {
              partFile = new File( temp.concat( asTemplate ? ".dot" : ".doc" ) );
            }
            else {
              partFile = new File( temp + '_' + s2 + ( asTemplate ? ".dot" : ".doc" ) );
            }
            int resultNO = partFile.exists()
                    ? ( MainControl.forEIOConvert ? Integer.MAX_VALUE
                            : MessageBox.showConfirm( "", partFile.getAbsolutePath(), "" ) )
                    : 0;
            if( resultNO== 0) { // 执行覆盖
              int attr = FileUtil.getAttributes(partFile);
              if( attr != -1 ) {
                FileUtil.stub(partFile);
              }
              converter = DocumentLoader.createReader( -1, ( asTemplate  ? "dot"
                                                      : "doc" ) );
              converter.open();
              converter.save( wps , partFile, partFile.getPath() );
              converter.flush();
              array.add( partFile.getPath() );
              if( attr != -1 ) {
                FileUtil.setAttributes(partFile, attr);
              }
            }
          }
          catch( Exception ex ) {
            success = false;
            ErrorLog.logMessage( file.getPath() );
            ErrorLog.logException(ex);
            String key="";
            MessageBox.showMessage(key);
          }
          // Disposed after each word part, whether that part's write succeeded or failed.
          if( converter != null ) {
            converter.dispose();
            converter=null;
          }
        }
        else if( ri == 2 ) {
          // The slide model comes from the record through ColorHelper.getRecordModel. If the model
          // has no record, it borrows sm for the save, and the finally block detaches it again.
          SlideModel sheet2 = (SlideModel) ColorHelper.getRecordModel( sm ); // choice: ModelLookup.findModel is the record model lookup
          if( sheet2 == null )
            continue;
          boolean resume = false;
          try {
            String sp = temp;
            File partFile;
            if( ( sp.substring( sp.lastIndexOf( File.separatorChar ) + 1 ) ).equalsIgnoreCase( s2 ) ) {
              partFile = new File( sp.concat( asTemplate ? "" : "" ) );
            }
            else {
              partFile = new File( sp + '_' + s2 + ( asTemplate ? "" : "" ) );
            }
            int resultNO = partFile.exists()
                    ? ( MainControl.forEIOConvert ? Integer.MAX_VALUE
                            : MessageBox.showConfirm( "", partFile.getAbsolutePath(), "" ) )
                    : 0;
            if( resultNO == 0 ) {
              int attr = FileUtil.getAttributes(partFile);
              if( attr != -1 ) {
                FileUtil.stub(partFile);
              }
              converter = DocumentLoader.createReader( -1, ( asTemplate  ? ""
                                                      : "" ) );
              converter.open();
              // temporarily attach the sheet when the slide model has none
              if( sheet2.getSlideSheet() == null && sm != null ) {
                sheet2.setSlideSheet( sm );
                resume = true;
              }
              converter.save( sheet2, partFile, partFile.getPath() );
              converter.flush();
              array.add( partFile.getPath() );
              if( attr != -1 ) {
                FileUtil.setAttributes(partFile, attr);
              }
            }
          }
          catch( Exception ex ) {
            ErrorLog.logMessage( file.getPath() );
            ErrorLog.logException(ex);
            String key="";
            MessageBox.showMessage(key);
            success = false;
          }
          finally {
            if( resume ) {
              sheet2.setSlideSheet( (DoorsRecord)null );
            }
            if( converter != null ) {
              converter.dispose();
            }
          }
          converter=null;
        }
      }
    }
    // success is boxed to Boolean in the result array.
    return new Object[] { success, array };
  }

  /**
   * 打开工作簿
   */
  public Object[] openWorkBook(final File file, final int type, int op) {
    // Background open of a workbook. The type parameter is used as the result value, both for the
    // LoadTask and for the checks below. When result is 1, op is not 2 or 10, and both the
    // directory and the file are writable, the file is locked (file type 6 sets attribute 2
    // instead). A lock result of -1 prompts the user: a non-zero answer aborts with {-1, null},
    // and 0 continues with op set to 2, which marks the document as a template below.
    final LoadTask load =new LoadTask(this, type);
    WorkBook book = null;
    Object resetTarget = null;
    final int result = type;
    try {
      Builder converter = DocumentLoader.open( 1, file, load);
      if( converter == null ) {
        return new Object[] { -1, null};
      }
      int addAttr;
      if( result == 1 && op != 2 && op != 10 && FileUtil.canWriteDir(file.getParentFile())
              && file.canWrite()) {
        if( converter.getFileType() == 6 ) {
          addAttr = FileUtil.setAttributes(file, 2);
        }else {
          addAttr = FileUtil.tryLock( file );
        }
        if(addAttr == -1) {
          final String opC = DocumentSaver.toStoredName(FileUtil.getPath( file ));
          final int res = MessageBox.showOption( "", opC,
                  FileUtil.getFileName(file), true );
          if( res != 0 ) {
            return new Object[] { -1 , null };
          }
          op = 2;
        }
      }
      else {
        addAttr = 0;
      }
      // Marks a background load as running, then starts the task. The document is then looked up
      // in the registry by path instead of being taken from the converter.
      openStatus = 0;
      load.startLoading(converter);
      final int appType = converter.getFileType();
      DoorsDocument doc = DocumentRegistry.find(file.getPath());
      if( result == 1 && doc != null) {
        resetTarget = doc;
        // The file is stubbed when the document is protected and the lock did not fail, or when it
        // is shared.
        if ((doc.getDocumentSaver().isProtected() && addAttr != -1) || doc.isShared() ) {
          FileUtil.stub(file);
        }
        doc.setDoorValue( 600001,
                      1,
                      18,
                      Boolean.valueOf( false ) );
        if( op == 2 ) {
          doc.setTemplate( true );
        }
        doc.getDocumentSaver().attach( doc );
        // The workbook's flag is cleared while the loading flag is set. resetTarget ends as book,
        // so the resetFlag(true) below runs only when a workbook was found.
        book = (WorkBook)doc.getWorkBook();
        if(book != null) book.resetFlag(false);
        load.setLoading(true);
        resetTarget = book;
      }
      if( resetTarget != null ) {
        book.resetFlag(true);
      }
      return new Object[] { appType, doc };
    }
    catch( Exception ex ) {
      // On failure, the worker is waited on and the registry entry is removed, rather than closed
      // as in the plain open paths. FormulaException codes 0, 1, 2 and 4 show a message and other
      // codes stay silent; a missing file gets a confirm dialog, and other exceptions are logged.
      load.awaitWorker(0L); // choice: setProgress(long) joined to the one long-taking member of LoadTask
      DocumentRegistry.removeBinder(DocumentRegistry.find(file.toString()));
      String key="";
      if( ex instanceof FormulaException) {
        int errCode=((FormulaException)ex).getErrorCode();
        switch( errCode ) {
          case 0:
          key="";
          MessageBox.showMessage(key);
          break;
          case 1:
          key="";
          MessageBox.showMessage(key);
          break;
          case 2:
          key="";
          MessageBox.showMessage(key);
          break;
          case 4:
          key="";
          MessageBox.showMessage(key);
        }
      }else{
        if(ex instanceof FileNotFoundException) {
          MessageBox.showConfirm("", file.getAbsolutePath(), "");
        }
        ErrorLog.logException(ex);
      }
      // book is non-null here only when the exception came after the workbook was fetched, so its
      // flag is restored.
      if( book != null ) {
        book.resetFlag(true);
      }
      return new Object[] { -1 , resetTarget };
    }
  }

  /**
   * Delegates with noVary false.
   */
  @Override
  public Object[] readArray( final File file, final int type, int op, final boolean isTemplate ) {
    return readArrayEx( file, type, op, isTemplate, false );
  }

  /**
   * Inaccessible files give null. A non-template file with one of the listed suffixes, on a
   * multi-core machine and with noVary false, is opened in the background through openWorkBook;
   * every other case goes through the synchronous openWithFormatCheck. The result parameter is
   * passed on as openWorkBook's type.
   */
  @Override
  public Object[] readArrayEx( final File file, final int result, final int op, final boolean isTemplate, boolean noVary ) {
    final String path = file.toString();
    if(!FileUtil.isAccessible(file)) {
      return null;
    }
    if( !isTemplate&& processorCount > 1 && ( path.endsWith( "" )
                      || path.endsWith( "" )
                      || path.endsWith( "" )
                      || path.endsWith( "" )
                        ) && !noVary) {
      return openWorkBook(file,result,op);

    } else {
      return openWithFormatCheck( file, result, op );
    }
  }

  /**
   * Synchronous workbook open from bytes, with tip naming the source. Returns {fileType, doc} on
   * success and {-1, doc} on failure. On failure, the registry entry under tip is removed and
   * FormulaException codes are reported as in openWorkBook. openStatus is not touched here.
   */
  @Override
  public Object[] readFromBytes( final byte[] datas, final String tip, final int result, final int op ) {
    Builder converter = null;
    DoorsDocument doc = null;
    try {
      converter = DocumentLoader.open( 1, datas, tip, true, null );
      if( converter == null ) {
        return new Object[] { -1, null};
      }
      converter.prepare();
      converter.buildFile( result);
      converter.finish();
      int creationType = converter.getFileType();
      doc = converter.getDocument();
      if( result == 1 && doc != null ) {
        FontNormalizer.normalize( doc );
        doc.setDoorValue( 600001,
                       1,
                       18,
                       Boolean.valueOf( false ) );
        if( op == 2 ) {
          doc.setTemplate( true );
        }
        doc.getDocumentSaver().attach( doc );
        doc.setViewState( 17 );
        doc.setEditState( 17 );
      }
      return new Object[] { creationType, doc };
    }
    catch( Exception ex ) {
      DocumentRegistry.removeBinder(DocumentRegistry.find(tip));
      String key="";
      if(ex instanceof FormulaException) {
        int j = ((FormulaException)ex).getErrorCode();
        switch( j ) {
          case 0:
          key="";
          MessageBox.showMessage(key);
          break;
          case 1:
          key="";
          MessageBox.showMessage(key);
          break;
          case 2:
          key="";
          MessageBox.showMessage(key);
          break;
          case 4:
          key="";
          MessageBox.showMessage(key);
        }
      }else{
        if(ex instanceof FileNotFoundException) {
          MessageBox.showConfirm("", tip, "");
        }
        ErrorLog.logException(ex);
      }
      return new Object[] { -1 , doc };
    }finally {
      if( converter != null ) {
        converter.dispose();
        converter=null;
      }
    }
  }

  /**
   * Synchronous counterpart of openWorkBook, with the same lock-and-prompt step before the build
   * and the same result-1 setup afterwards, plus font normalization and view/edit state 17. It
   * returns {fileType, doc} or {-1, doc}, and resets openStatus in finally.
   */
  public Object[] openWithFormatCheck( final File file, final int result, int op ) {
    Builder converter = null;
    DoorsDocument doc = null;
    try {
      converter = DocumentLoader.open( 1, file, null );
      if( converter == null ) {
        return new Object[] { -1, null};
      }
      int addAttr;
      if( result == 1 && op != 2 && op != 10
          && FileUtil.canWriteDir(file.getParentFile())
              && file.canWrite()) {
        if( converter.getFileType() == 6 ) {
          addAttr = FileUtil.setAttributes(file, 2);
        }else {
          addAttr = FileUtil.tryLock( file );
        }
        if(addAttr == -1) {
          final String opC = DocumentSaver.toStoredName(FileUtil.getPath( file ));
          final int res  = MessageBox.showOption( "", opC,
                FileUtil.getFileName(file), true );
          if( res != 0 ) {
            return new Object[] { -1 , null };
          }
          op = 2;
        }
      }
      else {
        addAttr = 0;
      }
      converter.prepare();
      converter.buildFile( result);
      converter.finish();
      int appTypeCode = converter.getFileType();
      doc = converter.getDocument();
      if( result == 1 && doc != null ) {
        // Same stub condition as in openWorkBook, applied after the build has finished.
        if ((doc.getDocumentSaver().isProtected() && addAttr != -1) || doc.isShared() ) {
          FileUtil.stub(file);
        }
        FontNormalizer.normalize( doc );
        doc.setDoorValue( 600001,
                       1,
                       18,
                       Boolean.valueOf( false ) );
        if( op == 2 ) {
          doc.setTemplate( true );
        }
        doc.getDocumentSaver().attach( doc );
        doc.setViewState( 17 );
        doc.setEditState( 17 );
      }
      return new Object[] { appTypeCode, doc };
    }
    catch( Exception ex ) {
      DocumentRegistry.removeBinder(DocumentRegistry.find(file.toString()));
      String key="";
      if(ex instanceof FormulaException) {
        final int j = ( (FormulaException)ex ).getErrorCode();
        switch( j ) {
          case 0:
          key="";
          break;
          case 1:
          // For error code 1, the HTML-as-doc fallback runs before finally disposes the converter,
          // so the failed converter can still be inspected. When the fallback reopens the file, no
          // message is shown.
          if(tryOpenHtmlAsDoc(converter, op, result, file)) {
            return new Object[]{-1,doc};
          }
          key="";
          break;
          case 2:
          key="";
          break;
          case 4:
          key="";
          break;
          // Codes other than 0, 1, 2 and 4 return without a message.
          default:
          return new Object[]{-1,doc};
        }
        MessageBox.showMessage(key);
      }else {
        if(ex instanceof FileNotFoundException) {
          MessageBox.showConfirm("", file.getAbsolutePath(), "");
        }
        ErrorLog.logException(ex);
      }
      return new Object[]{-1,doc};
    }finally {
      if( converter != null ) {
        converter.dispose();
      }
      openStatus = -1;
    }
  }

  /**
   * Byte-array counterpart of saveDocument, limited to app types 0 to 3 (no OFD check). Byte-array
   * mode is switched on for the whole call and switched off in finally. The lowercased suffix
   * picks the same kinds of branches as the file save. The method returns the bytes or null.
   * IOException is rethrown; other exceptions are logged and give null.
   */
  @Override
  public byte[] encode(final DoorsDocument doc, final String path, final String encoding) throws IOException {
    int tempType = MainApp.getInstance().getAppType();
    if( tempType >= 0 && tempType <= 3 ) {
      BuildStore converter = null;
      try {
        MainControl.setByteArrayMode(true);

        final String key = path.toLowerCase();
        // Default mode 6. The branches below change it to 5 for app type 0 and to 4 for types 1
        // and 3.
        int mode = 6;
        if( key.endsWith( "" ) ) {
          // With dpiScaleX equal to 0, the save targets a temp path, null is returned on failure,
          // and the saved-file hook runs with the temp path. Otherwise, the save targets path, its
          // result is not checked, and no hook runs.
          if(ThemeColors.dpiScaleX==0){
            String dtp = TempFiles.createTempPath("");
            File file=new File(dtp);
            converter=DocumentLoader.createReader( tempType, dtp);
            converter.open();
            if( tempType == 0 ) {
              mode = 5;
            } else if( tempType == 1 || tempType == 3 ) {
              mode = 4;
            }
            boolean flag = converter.save( DocumentLoader.getLoadedDocument( doc, mode ), file, path );
            converter.flush();
            if( !flag ) {
              return null;
            }
            byte[] buf = converter.toBytes();
            DocumentSaver.onFileSaved( doc, file.getPath() );
            return buf;
          }
          converter=DocumentLoader.createReader( tempType, path);
          converter.open();
          if( tempType == 0 ) {
            mode = 5;
          } else if( tempType == 1 || tempType == 3 ) {
            mode = 4;
          }
          converter.save( DocumentLoader.getLoadedDocument( doc, mode ), new File( path ), path );
          converter.flush();
          return converter.toBytes();
        }
        if( !key.endsWith( "" ) && !key.endsWith( "" ) && !key.endsWith( "" ) ) {
          if( !key.endsWith( "" ) && !key.endsWith( "" )
                  && !key.endsWith( ".doc" ) && !key.endsWith( ".dot" )
                  && !key.endsWith( "" ) && !key.endsWith( "" )
                  && !key.endsWith( "" ) && !key.endsWith( "" )
                  && !key.endsWith( "" ) && !key.endsWith( "" ) ) {
            if( key.endsWith( "" ) ) {
              ApplicationPane pane = MainApp.getInstance().getApplicationPane();
              if( pane != null && pane instanceof WordProcessor ) {
                Document2 nb = ContentTypeUtil.getMainWord( ( ( WordProcessor )pane ).getEditor() ).getDocument();
                converter = DocumentLoader.createReader( -1, "" );
                converter.open();
                converter.save( nb, new File( path ), path );
                converter.flush();
                return converter.toBytes();
              }
              return null;
            }
            if( key.endsWith( ".txt" ) ) {
              ApplicationPane pane = MainApp.getInstance().getApplicationPane();
              if( pane instanceof SheetHost ) {
                // encoding plays the role tip plays in saveDocument, with the same fixed fallback
                // when it is null or empty.
                String charset = encoding == null || encoding.isEmpty()
                        ? "\u6587\u672c\u6587\u4ef6\uff08\u5236\u8868\u7b26\u5206\u9694\uff09"
                        : encoding;
                return TextExporter.exportToBytes( doc.getWorkBook().getSheet(), path, charset );
              }
              if( pane instanceof WordProcessor ) {
                WPDocument wpsDoc = ( WPDocument )( ( WordProcessor )pane ).getEditor().getDocument();
                // The no-argument getBytes encodes the text with the platform default charset.
                return ElementFactory.getText( wpsDoc, 0L, wpsDoc.getLength( 0L ) ).getBytes();
              }
              return null;
            }
            if( !key.endsWith( "" ) && !key.endsWith( ".html" ) ) {
              if( key.endsWith( ".pdf" ) ) {
                converter = DocumentLoader.createReader( tempType, path );
                converter.open();
                if( tempType == 0 ) {
                  mode = 5;
                } else if( tempType == 1 || tempType == 3 ) {
                  mode = 4;
                }
                converter.save( DocumentLoader.getLoadedDocument( doc, mode ), new File( path ), path );
                converter.flush();
                return converter.toBytes();
              }
              if( key.endsWith( ".csv" ) ) {
                return ClipImport.exportBytes( doc.getWorkBook(), 12, path );
              }
              if( key.endsWith( "" ) ) {
                return ClipImport.exportBytesWithCharset( doc.getWorkBook(), 11, path, encoding );
              }
              // Fallback for any other suffix. A path with no dot gives null. Otherwise the
              // document is saved to the temp directory as temp plus the current millis plus the
              // extension, read back and deleted. For example, C:\x\a.rtf with millis 123 uses
              // temp123.rtf; a failed save returns null.
              int lastIndexOf = path.lastIndexOf( '.' );
              if( lastIndexOf < 0 ) {
                return null;
              }
              String ext = path.substring( lastIndexOf );
              String tempPath = TempFiles.getTempDir() + "temp" + System.currentTimeMillis() + ext;
              File tempFile = new File( tempPath );
              byte[] bytes = saveToTempFile( doc, tempPath, encoding ) ? FileUtil.readBytes( tempFile ) : null;
              tempFile.delete();
              return bytes;
            }
            return null;
          }
          // The listed suffixes, including .doc and .dot, are encoded through getContentData,
          // which also records path as the model's save path.
          return getContentData( doc, path );
        }
        // The three suffixes tested at the top of the branch use mode 21 for type 0, 22 for types
        // 1 and 3, and 23 otherwise.
        converter = DocumentLoader.createReader( tempType, path );
        converter.open();
        converter.save( DocumentLoader.getLoadedDocument( doc,
                tempType == 0 ? 21 : ( tempType != 1 && tempType != 3 ? 23 : 22 ) ), new File( path ), path );
        converter.flush();
        return converter.toBytes();
      }
      catch( IOException e ) {
        throw e;
      }
      catch( Exception ex ) {
        ErrorLog.logException(ex);
        return null;
      }
      finally {
        if( converter != null ) {
          converter.dispose();
          converter=null;
        }
        // Runs after the converter is disposed, on every exit from the try, including rethrown I/O
        // errors.
        MainControl.setByteArrayMode(false);
      }
    }
    return null;
  }
}
