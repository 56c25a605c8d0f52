package com.syrotro.pdfium;

import static org.junit.Assert.assertEquals;

import android.graphics.PointF;
import android.graphics.RectF;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * The PDF viewer's outline list and its ink annotations rest on PdfiumCore: the outline comes back
 * as the file's tree of bookmarks in order, and a point on a turned page is mapped to the PDF's
 * own user space as the /Rotate entry of the PDF specification (ISO 32000-1, 7.7.3.3) says.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application.class)
public class PdfiumCoreTest {

    private static PDOutlineItem item(String title, PDPage page) {
        PDOutlineItem item = new PDOutlineItem();
        item.setTitle(title);
        item.setDestination(page);
        return item;
    }

    private static byte[] save(PDDocument doc) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.save(out);
        doc.close();
        return out.toByteArray();
    }

    @Test
    public void theOutlineComesBackAsTheFilesTreeInOrder() throws Exception {
        PDDocument doc = new PDDocument();
        PDPage[] pages = new PDPage[4];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = new PDPage();
            doc.addPage(pages[i]);
        }
        PDDocumentOutline outline = new PDDocumentOutline();
        PDOutlineItem one = item("One", pages[0]);
        PDOutlineItem two = item("Two", pages[2]);
        outline.addLast(one);
        outline.addLast(two);
        one.addLast(item("One.a", pages[1]));
        one.addLast(item("One.b", pages[3]));
        doc.getDocumentCatalog().setDocumentOutline(outline);

        PdfiumCore core = new PdfiumCore(RuntimeEnvironment.getApplication());
        PdfDocument pdf = core.newDocument(save(doc));
        List<PdfDocument.Bookmark> top = core.getTableOfContents(pdf);
        assertEquals(2, top.size());
        assertEquals("One", top.get(0).getTitle());
        assertEquals(0, top.get(0).getPageIdx());
        assertEquals("Two", top.get(1).getTitle());
        assertEquals(2, top.get(1).getPageIdx());
        assertEquals(0, top.get(1).getChildren().size());
        List<PdfDocument.Bookmark> children = top.get(0).getChildren();
        assertEquals(2, children.size());
        assertEquals("One.a", children.get(0).getTitle());
        assertEquals(1, children.get(0).getPageIdx());
        assertEquals("One.b", children.get(1).getTitle());
        assertEquals(3, children.get(1).getPageIdx());
        core.closeDocument(pdf);
    }

    @Test
    public void aPointOnATurnedPageMapsToThePdfsUserSpace() throws Exception {
        // A 200 x 100 page turned by 90 degrees is shown 100 wide and 200 high; its shown top-left
        // corner is the page's lower-left (0, 0), shown x runs up the page's y and shown y along x.
        PDDocument doc = new PDDocument();
        PDPage turned = new PDPage(new PDRectangle(200, 100));
        turned.setRotation(90);
        doc.addPage(turned);
        PDPage upright = new PDPage(new PDRectangle(200, 100));
        doc.addPage(upright);
        PdfiumCore core = new PdfiumCore(RuntimeEnvironment.getApplication());
        PdfDocument pdf = core.newDocument(save(doc));
        core.openPage(pdf, 0);
        core.openPage(pdf, 1);

        // shown (30, 150) on the turned page is page (150, 30)
        PointF p = core.translateToPdfium(pdf, 0, new PointF(30, 150));
        assertEquals(150f, p.x, 1e-4f);
        assertEquals(30f, p.y, 1e-4f);
        // upright, y is flipped against the height: shown (30, 20) is page (30, 80)
        p = core.translateToPdfium(pdf, 1, new PointF(30, 20));
        assertEquals(30f, p.x, 1e-4f);
        assertEquals(80f, p.y, 1e-4f);

        // and a page rectangle is shown where the inverse mapping puts it
        RectF shown = core.translateFromPdfium(pdf, 0, new RectF(150, 40, 170, 30));
        assertEquals(new RectF(30, 150, 40, 170), shown);
        core.closeDocument(pdf);
    }
}
