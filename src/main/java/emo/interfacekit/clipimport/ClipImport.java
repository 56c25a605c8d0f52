/*
 * Converts a clipboard item into a document clip by loading the given file as HTML and turning the
 * built document into either spreadsheet or word-processing content. This happens only when HTML
 * paste is enabled. The active binder is saved before loading and restored afterwards, and the
 * builder is finished and disposed whenever it was created. The remaining methods format a message
 * by id through an HtmlExporter3, and save or export a document through a writer chosen by file
 * type. They can switch a DBF writer to version 3, log any exception, show message w10256, and
 * always release and dispose the writer.
 */
package emo.interfacekit.clipimport;

import emo.i.build.BuildStore;
import emo.i.build.Builder;
import app.doors.DocumentRegistry;
import app.doors.DoorsDocument;
import emo.i.build.Builder;
import emo.fc.dbf.SheetDbfWriter;
import emo.fc.html.DocumentLoader;
import emo.fc.html.HtmlExporter3;
import emo.main.MainApp;
import emo.simpletext.control.ContentTypeUtil;
import emo.system.ErrorLog;
import emo.system.MessageDialog;
import emo.system.link.ClipBoard;
import emo.system.link.ClipItem;

import java.io.File;

public class ClipImport {

    /**
     * Returns the input unchanged when HTML paste is off. Otherwise it returns a new item, even
     * when loading fails: dt then stays -1, no case matches, and only the Unicode text is copied
     * in.
     */
    public static ClipItem importClip(ClipItem clipItem, File file) {
        if (!ClipBoard.isPasteWithHtml())
            return clipItem;

        // Loading builds a new document and may change the active one, so the previous binder is
        // kept and restored after conversion.
        DoorsDocument oldDocument = DocumentRegistry.getActiveBinder();
        String text = (String) clipItem.getText("Unicode String");
        // These sentinels stay at -1 and null when loading throws, which routes the switch to no
        // case.
        long timestamp = -1;
        long fileSize = -1;
        DoorsDocument document = null;
        Builder builder = null;
        int dt = -1;
        try {
            // The cast on the next line assumes the builder returned for this type is a
            // DocumentLoader; a ClassCastException would fall into the catch below.
            builder = emo.fileconvert.DocumentLoader.open(8, file, null);
            DocumentLoader loader = (DocumentLoader) builder;
            loader.setMhtmlMode(true);
            loader.setIgnoreCache(false);
            builder.prepare();
            // Set before buildFile so the build runs in clip mode; within this method it is reset
            // to false only when loading throws.
            MainApp.getInstance().getMainControl().setReadFileByHtmlClip(true);
            builder.buildFile(1);
            document = builder.getDocument();
            dt = builder.getFileType();
            // Timestamp and content length are forwarded to htmlToWP for the word-processing
            // conversions.
            timestamp = loader.getTimestamp();
            fileSize = loader.getContentLength();
        } catch (Exception e1) {
            // An exception carrying the cancel message is swallowed silently; any other is
            // printed, and conversion continues with whatever was built.
            MainApp.getInstance().getMainControl().setReadFileByHtmlClip(false);
            // 取消HTML解析时不输出异常
            if (!"cancel-html-user009-HTMLScanner".equals(e1.getMessage()))
                e1.printStackTrace();
        }
        // Created before the switch so a failed or unmatched load still returns a usable, empty
        // item.
        ClipItem result = ClipBoard.createClipItem();
        // 17 转换为表格文档，其余类型转换为文字文档
        switch (dt) {
            case 15:
            case 16:
                clipItem.getText("Image");
                clipItem.hasAttribute("text/html; class=java.io.Reader; charset=Unicode");
                if (document != null) {
                    ContentTypeUtil.getManager().htmlToWP(document, result, timestamp, fileSize);
                }
                break;
            case 17:
                // The spreadsheet case replaces the empty item with one built on the loaded
                // document and fills it with htmlToSS.
                result = new ClipItem(document);
                document.getWorkBook().htmlToSS(document, result);
                break;
            case 18:
                if (document != null) {
                    ContentTypeUtil.getManager().htmlToWP(document, result, timestamp, fileSize);
                }
                break;
        }
        if (builder != null) {
            // choice: close read as the builder's finish step, which Builder.load runs after buildFile
            builder.finish();
            builder.dispose();
        }
        DocumentRegistry.setActive(oldDocument);
        // The plain Unicode text of the original item is copied onto the result, so the text
        // survives alongside the converted content.
        result.putAttribute("Unicode String", clipItem.getText("Unicode String"));
        return result;
    }

    /**
     * 根据指定编号生成文本。
     *
     * @param messageId 编号
     * @param args 参数
     * @return 生成的文本
     */
    public static String formatMessage(int messageId, Object... args) {
        String str;
        // The exporter is built for the same id that export receives, together with the format
        // arguments.
        HtmlExporter3 exporter = new HtmlExporter3(messageId);
        str = exporter.export(messageId, args);
        return str;
    }

    /**
     * 保存文件
     *
     * @param document 要保存的文档内容
     * @param fileType 要保存的文件类型
     * @param path 要保存的文件路径
     * @return 是否保存成功
     */
    public static boolean saveFile(Object document, int fileType, File path, String filterIdx) {
        // An empty format description never matches the DBF 3 label, so no version override is
        // applied.
        return saveFileWithCharset(document, fileType, path, filterIdx, "");
    }

    public static boolean saveFileWithCharset(Object document, int fileType, File path, String filterIdx,
            String formatDesc) {
        BuildStore docBuilder = null;
        try {
            // The writer class depends on fileType; only the file name, not the full path, is
            // passed here.
            docBuilder = emo.fileconvert.DocumentLoader.createReader(fileType, path.getName());
            // Only a description beginning with the DBF 3 label triggers the cast and version 3; a
            // writer of another class would throw ClassCastException into the catch.
            if (formatDesc.startsWith("DBF 3\uff08dBase III\uff09")) {
                ((SheetDbfWriter) docBuilder).setVersion(3);
            }
            docBuilder.open();
            // The save result is returned directly; the finally block still releases and disposes
            // the writer first.
            return docBuilder.save(document, path, filterIdx);
        } catch (Exception e) {
            // Any failure is logged and reported to the user, and the method then returns false.
            ErrorLog.logException(e);
            MessageDialog.showOnUiThread("w10256");
        } finally {
            if (docBuilder != null) {
                docBuilder.release();
                docBuilder.dispose();
            }
        }
        return false;
    }

    public static byte[] exportBytes(Object document, int fileType, String path) {
        return exportBytesWithCharset(document, fileType, path, "");
    }

    public static byte[] exportBytesWithCharset(Object document, int fileType,
            String path, String formatDesc) {
        BuildStore writer = null;
        try {
            // The same path string serves as the writer name, the target File and the filter
            // argument on the save line.
            writer = emo.fileconvert.DocumentLoader.createReader(fileType, path);
            if (formatDesc.startsWith("DBF 3\uff08dBase III\uff09")) {
                ((SheetDbfWriter) writer).setVersion(3);
            }
            writer.open();
            writer.save(document, new File(path), path);
            // Bytes are read only after save has run; on any exception null is returned instead.
            byte[] bytes = writer.toBytes();
            return bytes;
        } catch (Exception e) {
            ErrorLog.logException(e);
            MessageDialog.showOnUiThread("w10256");
            return null;
        } finally {
            if (writer != null) {
                writer.release();
                writer.dispose();
            }
        }
    }

}
