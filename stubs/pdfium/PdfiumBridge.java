/*
 * Stands in for libjniPdfium, the native PDFium renderer of the PDF viewer (com.syrotro.pdfium),
 * which cannot be had. jniPdfium.c beside this file is built into libjniPdfium and hands each
 * native method of PdfiumCore on to the static method of the same name here, which does the work
 * with Apache PDFBox: opening, page count and sizes, rendering into an Android Bitmap, document
 * information, outline, page text and text search, saving. Page objects, annotations and links
 * are not read: their methods answer with none.
 * Handles ("pointers") are numbers: a document's id, and for a page id << 20 | page + 1.
 */
package pdfium;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.Surface;

import com.syrotro.pdfium.PdfPageObject;
import com.syrotro.pdfium.PdfPasswordException;
import com.syrotro.pdfium.util.Size;
import com.syrotro.pdfium.util.SizeF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PdfiumBridge {

    private static final long PAGE_SHIFT = 20;
    private static final long TEXT_FLAG = 1L << 60;

    private static final Map<Long, PDDocument> documents = new HashMap<Long, PDDocument>();
    private static final Map<Long, PDOutlineItem> bookmarks = new HashMap<Long, PDOutlineItem>();
    private static final Map<Long, String> pageTexts = new HashMap<Long, String>();
    private static final Map<Long, Search> searches = new HashMap<Long, Search>();
    private static long nextId = 1;

    private PdfiumBridge() {
    }

    private static final class Search {
        final List<Integer> hits = new ArrayList<Integer>();
        final int length;
        int current = -1;

        Search(int length) {
            this.length = length;
        }
    }

    private static synchronized long register(PDDocument doc) {
        long id = nextId++;
        documents.put(id, doc);
        return id;
    }

    private static PDDocument doc(long docPtr) {
        return documents.get(docPtr);
    }

    private static long docOf(long pagePtr) {
        return (pagePtr & ~TEXT_FLAG) >>> PAGE_SHIFT;
    }

    private static int indexOf(long pagePtr) {
        return (int) ((pagePtr & ((1L << PAGE_SHIFT) - 1)) - 1);
    }

    private static PDPage page(long pagePtr) {
        PDDocument d = doc(docOf(pagePtr));
        int i = indexOf(pagePtr);
        return d == null || i < 0 || i >= d.getNumberOfPages() ? null : d.getPage(i);
    }

    /**
     * The file behind a descriptor. On a host JVM PdfiumCore cannot read the descriptor's number
     * (-1): the newest descriptor this process holds on a .pdf file is taken instead, that is one
     * not opened before (descriptor numbers are reused), else the one opened last.
     */
    private static final Map<Integer, Path> OPENED = new HashMap<>();
    private static int lastFd = -1;


    private static File fileOf(int fd) throws IOException {
        if (fd >= 0) {
            return Paths.get("/proc/self/fd/" + fd).toRealPath().toFile();
        }
        Map<Integer, Path> open = new HashMap<>();
        File[] fds = new File("/proc/self/fd").listFiles();
        if (fds != null) {
            for (File f : fds) {
                try {
                    Path target = Files.readSymbolicLink(f.toPath());
                    if (target.toString().toLowerCase().endsWith(".pdf")) {
                        open.put(Integer.parseInt(f.getName()), target);
                    }
                } catch (IOException | NumberFormatException | UnsupportedOperationException e) {
                    // not a file descriptor of a file
                }
            }
        }
        int bestFd = -1;
        for (Map.Entry<Integer, Path> e : open.entrySet()) {
            if (!e.getValue().equals(OPENED.get(e.getKey())) && e.getKey() > bestFd) {
                bestFd = e.getKey();
            }
        }
        if (bestFd < 0) {
            bestFd = open.containsKey(lastFd) ? lastFd
                    : open.keySet().stream().max(Integer::compare).orElse(-1);
        }
        if (bestFd < 0) {
            throw new IOException("no PDF file open");
        }
        OPENED.put(bestFd, open.get(bestFd));
        lastFd = bestFd;
        return open.get(bestFd).toFile();
    }

    private static long open(byte[] data, String password) throws IOException {
        try {
            return register(Loader.loadPDF(data, password == null ? "" : password));
        } catch (InvalidPasswordException e) {
            throw new PdfPasswordException(e.getMessage());
        }
    }

    public static long nativeOpenDocument(int fd, String password) throws IOException {
        // Unlike the native library, which reads the document through the descriptor as it needs
        // bytes, the whole file is read into memory here, by the path the descriptor leads to.
        return open(Files.readAllBytes(fileOf(fd).toPath()), password);
    }

    public static long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        return open(data, password);
    }

    public static long[] nativeLoadPages(long docPtr, int fromIndex, int toIndex) {
        long[] pages = new long[Math.max(0, toIndex - fromIndex + 1)];
        for (int i = 0; i < pages.length; i++) {
            pages[i] = nativeLoadPage(docPtr, fromIndex + i);
        }
        return pages;
    }

    /**
     * No page is loaded here, unlike PDFium's page load: the handle is only computed, so an index
     * outside the document is not refused and later gives null pages and zero sizes.
     */
    public static long nativeLoadPage(long docPtr, int pageIndex) {
        return (docPtr << PAGE_SHIFT) | (pageIndex + 1);
    }

    public static long nativeLoadTextPage(long docPtr, int pageIndex) {
        return nativeLoadPage(docPtr, pageIndex) | TEXT_FLAG;
    }

    public static long nativeLoadTextPageByPagePtr(long pagePtr) {
        return pagePtr | TEXT_FLAG;
    }

    public static long[] nativeLoadTextPages(long docPtr, int fromIndex, int toIndex) {
        long[] pages = nativeLoadPages(docPtr, fromIndex, toIndex);
        for (int i = 0; i < pages.length; i++) {
            pages[i] |= TEXT_FLAG;
        }
        return pages;
    }

    /**
     * Nothing is freed but the page's cached text, as no page was loaded; PDFium closes the page
     * it loaded.
     */
    public static void nativeClosePage(long pagePtr) {
        pageTexts.remove(pagePtr | TEXT_FLAG);
    }

    public static void nativeClosePages(long[] pagePtrs) {
        for (long p : pagePtrs) {
            nativeClosePage(p);
        }
    }

    public static void nativeCloseDocument(long docPtr) {
        PDDocument d = documents.remove(docPtr);
        if (d != null) {
            try {
                d.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    public static void nativeCloseTextPage(long textPagePtr) {
        pageTexts.remove(textPagePtr);
    }

    public static void nativeCloseTextPages(long[] textPagesPtr) {
        for (long p : textPagesPtr) {
            nativeCloseTextPage(p);
        }
    }

    /** The page's size in points, turned by its rotation. */
    private static float[] pointSize(PDPage p) {
        if (p == null) {
            return new float[]{0, 0};
        }
        PDRectangle box = p.getCropBox();
        boolean turned = (p.getRotation() / 90) % 2 != 0;
        return turned ? new float[]{box.getHeight(), box.getWidth()} : new float[]{box.getWidth(), box.getHeight()};
    }

    public static int nativeGetPageWidthPixel(long pagePtr, int dpi) {
        return (int) (pointSize(page(pagePtr))[0] * dpi / 72);
    }

    public static int nativeGetPageHeightPixel(long pagePtr, int dpi) {
        return (int) (pointSize(page(pagePtr))[1] * dpi / 72);
    }

    public static int nativeGetPageWidthPoint(long pagePtr) {
        return (int) pointSize(page(pagePtr))[0];
    }

    public static int nativeGetPageHeightPoint(long pagePtr) {
        return (int) pointSize(page(pagePtr))[1];
    }

    public static int nativeGetPageCount(long docPtr) {
        PDDocument d = doc(docPtr);
        return d == null ? 0 : d.getNumberOfPages();
    }

    public static Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        float[] s = pointSize(page(nativeLoadPage(docPtr, pageIndex)));
        return new Size((int) (s[0] * dpi / 72), (int) (s[1] * dpi / 72));
    }

    public static SizeF nativeGetPagePointSizeByIndex(long docPtr, int pageIndex) {
        float[] s = pointSize(page(nativeLoadPage(docPtr, pageIndex)));
        return new SizeF(s[0], s[1]);
    }

    public static void nativeRenderPage(long pagePtr, Surface surface, int dpi, int startX, int startY,
                                        int drawSizeX, int drawSizeY, boolean annotate) {
        // no surface to draw on off a device: pages are drawn through nativeRenderPageBitmap
    }

    /**
     * Draws the page scaled to drawSizeX x drawSizeY with its top-left at (startX, startY) of
     * the bitmap, over the bitmap's own pixels.
     */
    public static void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY,
                                              int drawSizeX, int drawSizeY, boolean annotate) throws IOException {
        PDDocument d = doc(docOf(pagePtr));
        PDPage p = page(pagePtr);
        if (d == null || p == null || bitmap == null) {
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        Graphics2D g = image.createGraphics();
        try {
            float[] size = pointSize(p);
            g.translate(startX, startY);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, drawSizeX, drawSizeY);
            // The annotate flag is ignored: PDFBox draws the annotations' appearances here either
            // way, where PDFium draws annotations only when the flag is set.
            new PDFRenderer(d).renderPageToGraphics(indexOf(pagePtr), g,
                    drawSizeX / size[0], drawSizeY / size[1]);
        } finally {
            g.dispose();
        }
        image.getRGB(0, 0, w, h, pixels, 0, w);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    public static boolean nativeSavePdfFile(long docPtr, int fd) {
        PDDocument d = doc(docPtr);
        if (d == null || fd < 0) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream("/proc/self/fd/" + fd)) {
            d.save(out);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static String nativeGetDocumentMetaText(long docPtr, String tag) {
        PDDocument d = doc(docPtr);
        if (d == null) {
            return "";
        }
        PDDocumentInformation info = d.getDocumentInformation();
        String value = info.getCOSObject().getString(tag);
        return value == null ? "" : value;
    }

    private static synchronized Long bookmark(PDOutlineItem item) {
        if (item == null) {
            return null;
        }
        long id = nextId++;
        bookmarks.put(id, item);
        return id;
    }

    public static Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr) {
        PDDocument d = doc(docPtr);
        if (d == null) {
            return null;
        }
        PDOutlineNode parent = bookmarkPtr == null ? d.getDocumentCatalog().getDocumentOutline() : bookmarks.get(bookmarkPtr);
        return parent == null ? null : bookmark(parent.getFirstChild());
    }

    public static Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr) {
        PDOutlineItem item = bookmarks.get(bookmarkPtr);
        return item == null ? null : bookmark(item.getNextSibling());
    }

    public static String nativeGetBookmarkTitle(long bookmarkPtr) {
        PDOutlineItem item = bookmarks.get(bookmarkPtr);
        return item == null ? null : item.getTitle();
    }

    public static long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr) throws IOException {
        PDDocument d = doc(docPtr);
        PDOutlineItem item = bookmarks.get(bookmarkPtr);
        if (d == null || item == null) {
            return -1;
        }
        PDPage target = item.findDestinationPage(d);
        return target == null ? -1 : d.getPages().indexOf(target);
    }

    public static long[] nativeGetPageLinks(long pagePtr) {
        return new long[0];
    }

    public static Integer nativeGetDestPageIndex(long docPtr, long linkPtr) {
        return null;
    }

    public static String nativeGetLinkURI(long docPtr, long linkPtr) {
        return null;
    }

    public static RectF nativeGetLinkRect(long linkPtr) {
        return null;
    }

    /** The crop box in PDF space: left, top (the larger y), right, bottom. */
    public static RectF nativeGetPageBoundingBox(long pagePtr) {
        PDPage p = page(pagePtr);
        if (p == null) {
            return new RectF();
        }
        PDRectangle box = p.getCropBox();
        return new RectF(box.getLowerLeftX(), box.getUpperRightY(), box.getUpperRightX(), box.getLowerLeftY());
    }

    /** The page's text as PDFBox reads it, kept per text page. */
    private static String text(long textPagePtr) {
        String t = pageTexts.get(textPagePtr);
        if (t == null) {
            PDDocument d = doc(docOf(textPagePtr));
            int i = indexOf(textPagePtr);
            t = "";
            if (d != null && i >= 0) {
                try {
                    PDFTextStripper stripper = new PDFTextStripper();
                    stripper.setStartPage(i + 1);
                    stripper.setEndPage(i + 1);
                    t = stripper.getText(d);
                } catch (IOException e) {
                    t = "";
                }
            }
            pageTexts.put(textPagePtr, t);
        }
        return t;
    }

    public static long nativeSearchStart(long textPagePtr, String query, boolean matchCase, boolean matchWholeWord) {
        String t = text(textPagePtr);
        String q = query == null ? "" : query;
        if (!matchCase) {
            t = t.toLowerCase();
            q = q.toLowerCase();
        }
        Search s = new Search(q.length());
        for (int at = q.isEmpty() ? -1 : t.indexOf(q); at >= 0; at = t.indexOf(q, at + 1)) {
            boolean wordStart = at == 0 || !Character.isLetterOrDigit(t.charAt(at - 1));
            int end = at + q.length();
            boolean wordEnd = end >= t.length() || !Character.isLetterOrDigit(t.charAt(end));
            if (!matchWholeWord || (wordStart && wordEnd)) {
                s.hits.add(at);
            }
        }
        synchronized (PdfiumBridge.class) {
            long id = nextId++;
            searches.put(id, s);
            return id;
        }
    }

    public static boolean nativeSearchNext(long searchHandlePtr) {
        Search s = searches.get(searchHandlePtr);
        if (s == null || s.current + 1 >= s.hits.size()) {
            return false;
        }
        s.current++;
        return true;
    }

    public static boolean nativeSearchPrev(long searchHandlePtr) {
        Search s = searches.get(searchHandlePtr);
        if (s == null || s.current <= 0) {
            return false;
        }
        s.current--;
        return true;
    }

    public static int nativeCountSearchResult(long searchHandlePtr) {
        Search s = searches.get(searchHandlePtr);
        return s == null || s.current < 0 ? 0 : s.length;
    }

    public static void nativeSearchStop(long searchHandlePtr) {
        searches.remove(searchHandlePtr);
    }

    public static int nativeGetCharIndexOfSearchResult(long searchHandlePtr) {
        Search s = searches.get(searchHandlePtr);
        return s == null || s.current < 0 ? -1 : s.hits.get(s.current);
    }

    public static int nativeGetPageRotation(long pagePtr) {
        PDPage p = page(pagePtr);
        return p == null ? 0 : ((p.getRotation() / 90) % 4 + 4) % 4;
    }

    /** Maps a point in page space (origin bottom-left) to the device rectangle given. */
    public static Point nativePageCoordsToDevice(long pagePtr, int startX, int startY, int sizeX, int sizeY,
                                                 int rotate, double pageX, double pageY) {
        float[] s = pointSize(page(pagePtr));
        if (s[0] == 0 || s[1] == 0) {
            return new Point(startX, startY);
        }
        double u = pageX / s[0];
        double v = 1 - pageY / s[1];
        double x;
        double y;
        switch (rotate) {
            case 1:
                x = 1 - v;
                y = u;
                break;
            case 2:
                x = 1 - u;
                y = 1 - v;
                break;
            case 3:
                x = v;
                y = 1 - u;
                break;
            default:
                x = u;
                y = v;
                break;
        }
        return new Point((int) Math.round(startX + x * sizeX), (int) Math.round(startY + y * sizeY));
    }

    /**
     * No character rectangles are read: the count is always 0 and nativeTextGetRect gives null,
     * where PDFium gives the rectangles that cover the chars of the range.
     */
    public static int nativeTextCountRects(long textPagePtr, int startIndex, int count) {
        return 0;
    }

    public static double[] nativeTextGetRect(long textPagePtr, int rectIndex) {
        return null;
    }

    public static String nativeTextGetPageText(long textPagePtr) {
        return text(textPagePtr);
    }

    public static int nativeTextCountChars(long textPagePtr) {
        return text(textPagePtr).length();
    }

    public static int nativeTextGetText(long textPagePtr, int startIndex, int count, short[] result) {
        String t = text(textPagePtr);
        int n = 0;
        for (int i = startIndex; i < t.length() && n < count && n < result.length; i++, n++) {
            result[n] = (short) t.charAt(i);
        }
        return n;
    }

    public static int nativeTextGetUnicode(long textPagePtr, int index) {
        String t = text(textPagePtr);
        return index >= 0 && index < t.length() ? t.charAt(index) : 0;
    }

    /**
     * Char boxes are not read here, so every index gives null, unlike PDFium, which gives the box
     * of the char.
     */
    public static double[] nativeTextGetCharBox(long textPagePtr, int index) {
        return null;
    }

    /**
     * Always -1, as if no char lay at the point, where PDFium finds the char within the
     * tolerances.
     */
    public static int nativeTextGetCharIndexAtPos(long textPagePtr, double x, double y, double xTolerance, double yTolerance) {
        return -1;
    }

    /**
     * Text inside a rectangle is not read: the length and the count copied are always 0, where
     * PDFium gives the text within the bounds.
     */
    public static int nativeTextGetBoundedTextLength(long textPagePtr, double left, double top, double right, double bottom) {
        return 0;
    }

    public static int nativeTextGetBoundedText(long textPagePtr, double left, double top, double right, double bottom, short[] arr) {
        return 0;
    }

    public static PdfPageObject nativeGetPageObject(long pagePtr, long textPagePtr, int pageObjectIndex) {
        return null;
    }

    public static int nativeGetPageObjectCounts(long pagePtr) {
        return 0;
    }

    public static RectF nativeGetPageObjectBounds(long pageObjectPtr) {
        return null;
    }

    public static RectF nativeGetPageObjectCharBound(long pageObjectPtr, long textPagePtr, int charIndex) {
        return null;
    }

    public static boolean nativeRemovePageAnnot(long pagePtr, int pageIndex, int annotIndex, String types) {
        return false;
    }

    public static boolean nativeHideAnnot(long pagePtr, long annotPtr) {
        return false;
    }

    public static boolean nativeShowAnnot(long pagePtr, long annotPtr) {
        return false;
    }

    public static String nativeGetPageAnnotData(long pagePtr, int pageIndex, String types) {
        return "[]";
    }

    public static String nativeGetHighlightAnnotAttachmentRect(long annotPtr) {
        return "[]";
    }

    public static int nativeWriteAnnotPdfFile(long docPtr, String type) {
        return -1;
    }
}
