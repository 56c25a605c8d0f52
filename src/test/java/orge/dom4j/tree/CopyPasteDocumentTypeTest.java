package orge.dom4j.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.junit.Test;

import orge.dom4j.io.HTMLWriter;
import orge.dom4j.io.OutputFormat;

/**
 * A sheet or text range copied as HTML goes to the clipboard in the CF_HTML format: the
 * "Version:"/"StartHTML:"... header lines come first, and the exporter later overwrites them in
 * place with the real byte offsets, so the writer must put them out ahead of the document type.
 */
public class CopyPasteDocumentTypeTest {

    /** The header with zero offsets, as HtmlExporter3.fixHtmlOffsets rewrites it at offset 0. */
    private static final String HEADER = "Version:1.0\r\n"
            + "StartHTML:00000000000\r\n"
            + "EndHTML:00000000000\r\n"
            + "StartFragment:00000000000\r\n"
            + "EndFragment:00000000000\r\n";

    @Test
    public void clipboardHeaderIsWrittenBeforeTheDocumentType() throws Exception {
        // as HtmlExporter3.addDocType and HtmlExporter4 (docWriter.write(doc)) build and write it
        Document doc = DocumentHelper.createDocument();
        CopyPasteDocumentType docType = new CopyPasteDocumentType("HTML",
                "-//W3C//DTD HTML 4.0 Transitional//EN", "");
        docType.put("Version", "1.0");
        docType.put("StartHTML", "00000000000");
        docType.put("EndHTML", "00000000000");
        docType.put("StartFragment", "00000000000");
        docType.put("EndFragment", "00000000000");
        doc.setDocType(docType);
        doc.addElement("html").addElement("body").addComment("StartFragment");

        OutputFormat format = new OutputFormat("  ", true);
        format.setEncoding("UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        HTMLWriter writer = new HTMLWriter(out, format);
        writer.write(doc);
        writer.close();
        String html = out.toString("UTF-8");

        assertTrue(html, html.startsWith(HEADER
                + "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\">"));
        // the header is patched in place, so the markup must begin right after its bytes
        assertEquals(HEADER.getBytes("UTF-8").length, html.indexOf("<!DOCTYPE"));
    }
}
