/*
 * Wraps a native PDF engine loaded from the jniPdfium library and keeps each open document's state
 * in a PdfDocument: native document, page and text-page pointers, plus per-page object, text-line
 * and annotation lists. A caller opens a document, opens pages, then renders, queries sizes,
 * links, bookmarks and search hits, and finally closes the document to release the page pointers.
 * Opening a single page also builds its object list and then its annotation list, and the
 * annotation step reads the image and text-line maps that the object step fills. Native calls are
 * serialized on one static lock shared by every instance. Coordinates are converted between the
 * engine's bottom-up page space and top-left, y-down rectangles through translateFromPdfium and
 * translateToPdfium.
 */
package com.syrotro.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Surface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.syrotro.pdfium.util.Size;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.pdfium.util.YozoAnnot;
import com.syrotro.pdfium.util.YozoRect;

import java.io.FileDescriptor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stateless towards documents except for the cached page count; every per-document value lives in
 * the PdfDocument passed in, so one instance can serve several documents.
 */
public class PdfiumCore {
    private static final String TAG = PdfiumCore.class.getName();
    /**
     * Screen density taken once at construction; every pixel-size query and every render call
     * passes it to native code as the DPI.
     */
    private int mCurrentDpi;

    static {
        // A load failure is only logged, so the class still loads and the first native call then
        // fails with an UnsatisfiedLinkError.
        try {
            System.loadLibrary("jniPdfium");
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "Native libraries failed to load - " + e);
        }
    }

    /**
     * Zero means not yet fetched; getPageCount fills it on first use and keeps it for the life of
     * this instance, whichever document is passed later.
     */
    private int mPageCount = 0;

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Native handles are returned as raw long values; a document handle is needed to load pages,
     * and page handles are needed for nearly every per-page call below.
     */
    private native long nativeOpenDocument(int fd, String password);

    private native long nativeOpenMemDocument(byte[] data, String password);

    private native long[] nativeLoadPages(long docPrt, int fromIndex, int toIndex);

    private native long nativeLoadPage(long docPrt, int pageIndex);

    private native long nativeLoadTextPage(long pagePtr, int pindex);

    private native long nativeLoadTextPageByPagePtr(long pagePtr);

    private native long[] nativeLoadTextPages(long docPtr, int fromIndex, int toIndex);

    private native void nativeClosePage(long pagePtr);

    private native void nativeClosePages(long[] pagePtrs);

    private native void nativeCloseDocument(long docPtr);

    private native void nativeCloseTextPage(long textPagePtr);

    private native void nativeCloseTextPages(long[] textPagesPtr);

    private native int nativeGetPageWidthPixel(long pagePtr, int dpi);

    private native int nativeGetPageHeightPixel(long pagePtr, int dpi);

    private native int nativeGetPageWidthPoint(long pagePtr);

    private native int nativeGetPageHeightPoint(long pagePtr);

    private native int nativeGetPageCount(long docPtr);

    private native Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi);

    private native SizeF nativeGetPagePointSizeByIndex(long docPtr, int pageIndex);

    private native void nativeRenderPage(long pagePtr, Surface surface, int dpi, int startX,
                                         int startY, int drawSizeX, int drawSizeY, boolean annotate);

    private native void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX,
                                               int startY, int drawSizeX, int drawSizeY, boolean annotate);

    private native boolean nativeSavePdfFile(long docPtr, int fd);

    private native String nativeGetDocumentMetaText(long docPtr, String tag);

    private native Long nativeGetFirstChildBookmark(long docPtr, Long bookmarkPtr);

    private native Long nativeGetSiblingBookmark(long docPtr, long bookmarkPtr);

    private native String nativeGetBookmarkTitle(long bookmarkPtr);

    private native long nativeGetBookmarkDestIndex(long docPtr, long bookmarkPtr);

    private native long[] nativeGetPageLinks(long pagePtr);

    private native Integer nativeGetDestPageIndex(long docPtr, long linkPtr);

    private native String nativeGetLinkURI(long docPtr, long linkPtr);

    private native RectF nativeGetLinkRect(long linkPtr);

    private native RectF nativeGetPageBoundingBox(long pagePtr);

    private native long nativeSearchStart(long textPagePtr, String query, boolean matchCase, boolean matchWholeWord);

    private native boolean nativeSearchNext(long searchHandlePtr);

    private native boolean nativeSearchPrev(long searchHandlePtr);

    private native int nativeCountSearchResult(long searchHandlePtr);

    private native void nativeSearchStop(long searchHandlePtr);

    private native int nativeGetPageRotation(long pagePtr);

    private native Point nativePageCoordsToDevice(long pagePtr, int startX, int startY,
                                                  int sizeX, int sizeY, int rotate,
                                                  double pageX, double pageY);

    private native int nativeTextCountRects(long textPagePtr, int startIndex, int count);

    private native double[] nativeTextGetRect(long textPagePtr, int rectIndex);

    private native String nativeTextGetPageText(long textPagePtr);

    private native int nativeTextCountChars(long textPagePtr);

    private native int nativeTextGetText(long textPagePtr, int startIndex, int count, short[] result);

    private native int nativeTextGetUnicode(long textPagePtr, int index);

    private native double[] nativeTextGetCharBox(long textPagePtr, int index);

    private native int nativeTextGetCharIndexAtPos(long textPagePtr, double x, double y, double xTolerance, double yTolerance);

    private native int nativeTextGetBoundedTextLength(long textPagePtr, double left, double top, double right, double bottom);

    private native int nativeTextGetBoundedText(long textPagePtr, double left, double top, double right, double bottom, short[] arr);

    private native int nativeGetCharIndexOfSearchResult(long searchHandlePtr);

    /**
     * Returns a Java object built natively; for text objects it is a PdfTextPageObject, which
     * initPageObjectList relies on for its instanceof check.
     */
    private native PdfPageObject nativeGetPageObject(long pagePtr, long textPagePtr, int pageObjectIndex);

    private native int nativeGetPageObjectCounts(long pagePtr);

    private native RectF nativeGetPageObjectBounds(long pageObjectPtr);

    private native RectF nativeGetPageObjectCharBound(long pageObjectPtr, long textPagePtr, int charIndex);

    private native boolean nativeRemovePageAnnot(long pagePtr, int pageIndex, int annotIndex, String types);

    private native boolean nativeHideAnnot(long pagePtr, long annotPtr);

    private native boolean nativeShowAnnot(long pagePtr, long annotPtr);

    private native String nativeGetPageAnnotData(long pagePtr, int pageIndex, String types);

    private native String nativeGetHighlightAnnotAttachmentRect(long annotPtr);

    private native int nativeWriteAnnotPdfFile(long docPtr, String type);

    /**
     * Looks up the page pointer recorded by openPage; a page that was never opened gives 0 rather
     * than an error, and the same holds for the height and pixel variants below.
     */
    public int getPageWidthPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(index);
            if (pagePtr != null)
                return nativeGetPageWidthPoint(pagePtr);
            else
                return 0;
        }
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(index);
            if (pagePtr != null)
                return nativeGetPageHeightPoint(pagePtr);
            else
                return 0;
        }
    }

    /**
     * Pixel width is computed natively from the page size at mCurrentDpi, so it differs from
     * getPageWidthPoint on any screen whose density is not the engine's point scale.
     */
    public int getPageWidth(PdfDocument doc, int index) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(index);
            if (pagePtr != null)
                return nativeGetPageWidthPixel(pagePtr, mCurrentDpi);
            else
                return 0;
        }
    }

    /**
     * The returned box is in the engine's own page coordinates; translateFromPdfium and
     * translateToPdfium use its left edge and smaller vertical edge as the origin offset.
     */
    public RectF getPageBoundingBox(PdfDocument doc, int index) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(index);
            //如果页面未被加载
            if (pagePtr == null) {
                return null;
            }
            RectF rectF = nativeGetPageBoundingBox(pagePtr);
            return rectF;
        }
    }

    public int getPageHeight(PdfDocument doc, int index) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(index);
            if (pagePtr != null)
                return nativeGetPageHeightPixel(pagePtr, mCurrentDpi);
            else
                return 0;
        }
    }

    /**
     * Works from the document pointer and page index, so it does not need the page to have been
     * opened first.
     */
    public Size getPageSize(PdfDocument doc, int index) {
        synchronized (lock) {
            return nativeGetPageSizeByIndex(doc.mNativeDocPtr, index, mCurrentDpi);
        }
    }

    /**
     * Results are cached per index in doc.mPageSize; the cache check runs outside the lock, and
     * the native query and cache write run inside it.
     */
    public SizeF getPagePointSize(PdfDocument doc, int index) {
        if (doc.mPageSize.containsKey(index)) {
            return doc.mPageSize.get(index);
        }
        synchronized (lock) {
            SizeF sizeF = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, index);
            doc.mPageSize.put(index, sizeF);
            return sizeF;
        }
    }

    /**
     * Reflection target used by getNumFd: the int field inside java.io.FileDescriptor that holds
     * the OS descriptor number.
     */
    private static final Class FD_CLASS = FileDescriptor.class;
    private static final String FD_FIELD_NAME = "descriptor";
    /**
     * Static, so every PdfiumCore instance shares it and native work from different instances on
     * different threads never overlaps.
     */
    protected static final Object lock = new Object();
    /**
     * Resolved lazily on the first getNumFd call and reused afterwards.
     */
    private static Field mFdField = null;

    /**
     * Returns the raw descriptor number behind the ParcelFileDescriptor by reading the private
     * field through reflection, or -1 if the field is missing or not accessible.
     */
    public static int getNumFd(ParcelFileDescriptor fdObj) {
        try {
            if (mFdField == null) {

                mFdField = FD_CLASS.getDeclaredField(FD_FIELD_NAME);
                mFdField.setAccessible(true);
            }
            FileDescriptor fd = fdObj.getFileDescriptor();
            int val = mFdField.getInt(fd);
            return val;
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The second argument is handed to the native open call as the password, and the document is
     * flagged encrypted exactly when it is non-empty; the descriptor is kept so closeDocument can
     * close it.
     */
    public PdfDocument newDocument(ParcelFileDescriptor fd, String type) throws IOException {
        PdfDocument doc = new PdfDocument();
        doc.parcelFileDescriptor = fd;
        synchronized (lock) {
            doc.mNativeDocPtr = nativeOpenDocument(getNumFd(fd), type);
            boolean encrypted = (type != null && type.length() > 0);
            doc.isEncrypted = encrypted;
        }
        return doc;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return newDocument(fd, null);
    }

    public PdfDocument newDocument(byte[] data) {
        return newDocument(data, null);
    }

    /**
     * Opens from an in-memory byte array; no descriptor is stored, so closeDocument skips the
     * descriptor step for these documents.
     */
    public PdfDocument newDocument(byte[] data, String password) {
        PdfDocument doc = new PdfDocument();
        synchronized (lock) {
            doc.mNativeDocPtr = nativeOpenMemDocument(data, password);
            if (password != null && password.length() > 0) {
                doc.isEncrypted = true;
            } else {
                doc.isEncrypted = false;
            }
        }
        return doc;
    }

    /**
     * Every page pointer in mNativePagesPtr is closed and the map cleared before the document
     * itself is closed; the descriptor is then closed with any IOException ignored and the field
     * nulled so a second close does not touch it.
     */
    public void closeDocument(PdfDocument doc) {
        synchronized (lock) {
            for (Integer index : doc.mNativePagesPtr.keySet()) {
                Long pagePtr = doc.mNativePagesPtr.get(index);
                nativeClosePage(pagePtr);
            }
            doc.mNativePagesPtr.clear();
            nativeCloseDocument(doc.mNativeDocPtr);

            if (doc.parcelFileDescriptor != null) {
                try {
                    doc.parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
                doc.parcelFileDescriptor = null;
            }
        }
    }

    /**
     * Native count is fetched only while the cached value is 0; a document whose count is 0 is
     * therefore queried again on each call.
     */
    public int getPageCount(PdfDocument doc) {
        synchronized (lock) {
            if (mPageCount == 0 && doc.mNativePagesPtr != null)
                mPageCount = nativeGetPageCount(doc.mNativeDocPtr);
            return mPageCount;
        }
    }

    /**
     * Uses ParcelFileDescriptor.getFd() directly, unlike newDocument, which goes through getNumFd.
     */
    public boolean savePdfFile(PdfDocument doc, ParcelFileDescriptor pfd) {
        synchronized (lock) {
            return nativeSavePdfFile(doc.mNativeDocPtr, pfd.getFd());
        }
    }

    //含有 U+155F 字符的文本视为乱码
    private static boolean isMess(final String cont) {

        for (int i = 0; i < cont.length(); i++) {
            String s = "\\u" + Integer.toHexString(cont.charAt(i));
            if (s.equals("\\u155f")) {
                return true;
            }
        }
        return false;

    }

    //获取页面中的对象，并把文本对象整理成文本行
    public boolean initPageObjectList(PdfDocument doc, int pageIndex) {

        // Needs both the page pointer and the text-page pointer stored by the single-page
        // openPage; pages loaded through the range overload have no text page and return false
        // here.
        Long pagePtr = doc.mNativePagesPtr.get(pageIndex);
        if (pagePtr == null)
            return false;
        Long textPagePtr = doc.mNativeTextPagesPtr.get(pageIndex);
        if (textPagePtr == null) {
            return false;
        }
        List<PdfPageObject> pgolist = new ArrayList<>();
        List<PdfImagePageObject> ipgolist = new ArrayList<>();

        List<PdfTextLine> textLineList = new ArrayList<>();
        // Each object index from 0 to count-1 is fetched once, and its bounds are converted into
        // top-left, y-down page space before the object is classified.
        int count = nativeGetPageObjectCounts(pagePtr);
        nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                PdfPageObject pgo = nativeGetPageObject(pagePtr, textPagePtr, i);
                RectF rectFTemp=nativeGetPageObjectBounds(pgo.getPageObjectNativePtr());
                pgo.setPageIndex(pageIndex);
                pgo.setRectF(translateFromPdfium(doc, pageIndex,rectFTemp));

                // Objects with type code 3 are wrapped as image objects; they still go into
                // pgolist at the end of the loop like every other object.
                if (pgo.getPageObjectType() == 3) {
                    ipgolist.add(new PdfImagePageObject(pgo));
                } else if (pgo instanceof PdfTextPageObject) {
                    PdfTextPageObject textPageObject = (PdfTextPageObject) pgo;
                    boolean mq = isMess(textPageObject.getText());

                    // Text is kept for line building only when it is not flagged by isMess and its
                    // converted box has positive width and height; other text objects are still
                    // listed in pgolist but get no char list and join no line.
                    if (!mq && pgo.getRectF() != null && pgo.getRectF().height() > 0 && pgo.getRectF().width() > 0) {
                        //查看字符位置
                        int charIndex = 0;
                        List<PdfTextChar> pdfTextCharList = new ArrayList<>();
                        String text = textPageObject.getText();
                        // One box per UTF-16 char: the same index is used as the native char index
                        // and as the substring position, so for text "ab" two PdfTextChar entries
                        // are made, at indexes 0 and 1.
                        while (charIndex < text.length()) {
                            RectF rectF = nativeGetPageObjectCharBound(pgo.getPageObjectNativePtr(), textPagePtr, charIndex);
                            rectF=translateFromPdfium(doc,pageIndex,rectF);
                            PdfTextChar pdfTextChar = new PdfTextChar(charIndex, pageIndex, rectF, text.substring(charIndex, charIndex + 1));
                            pdfTextCharList.add(pdfTextChar);
                            charIndex++;
                        }
                        PdfTextLine pdfTextLine;
                        textPageObject.setTextCharList(pdfTextCharList);
                        //开始处理文本行
                        if (textLineList.isEmpty()) {
                            pdfTextLine = new PdfTextLine(pageIndex);
                            pdfTextLine.appendTextPageObject(textPageObject);
                            textLineList.add(pdfTextLine);
                        } else {
                            //判断该文本是不是在之前的行内
                            //若不在之前的行内，则当作新的一行处理
                            pdfTextLine = textLineList.get(textLineList.size() - 1);
                            // A text object is compared only with the most recently added line,
                            // not all earlier lines, so lines are built in the order objects
                            // appear in the page content.
                            if (pdfTextLine.isInSameLine(textPageObject)) {
                                pdfTextLine.appendTextPageObject(textPageObject);
                            } else {
                                pdfTextLine = new PdfTextLine(pageIndex);
                                pdfTextLine.appendTextPageObject(textPageObject);
                                textLineList.add(pdfTextLine);
                            }
                        }
                    }
                }
                pgolist.add(pgo);
            }
        }
        // Sorting uses PdfTextLine's own ordering; line indexes are assigned afterwards, so they
        // reflect the sorted position, not the order of creation.
        Collections.sort(textLineList);
        for (int i = 0; i < textLineList.size(); i++) {
            PdfTextLine pdfTextLine = textLineList.get(i);
            pdfTextLine.setLineIndex(i);
        }
        // All three maps are overwritten for this page, which is what initPageAnnotList later
        // reads for images and text lines.
        doc.mPageTextLineMap.put(pageIndex, textLineList);
        doc.mPageObjectsMap.put(pageIndex, pgolist);
        doc.mPageObjectsImageMap.put(pageIndex, ipgolist);
        return true;
    }

    /**
     * Callers hold the lock (openPage and refreshPageAnnotList); it must run after
     * initPageObjectList for the same page, or highlights find no images or text to attach.
     */
    private boolean initPageAnnotList(PdfDocument doc, int pageIndex) {

        Long pagePtr = doc.mNativePagesPtr.get(pageIndex);
        if (pagePtr == null)
            return false;
        nativeGetPageRotation(pagePtr);
        nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);
        //高亮（9）与墨迹（15）注释
        List<Integer> typeList = new ArrayList<>();
        // The type codes are serialized with Gson, giving the JSON string "[9,15]" that the native
        // call receives as its filter.
        typeList.add(9);
        typeList.add(15);
        Gson gson = new Gson();
        String typeStr = gson.toJson(typeList);
        String annotStr = nativeGetPageAnnotData(pagePtr, pageIndex, typeStr);
        List<PdfAnnot> annotList = new ArrayList<>();
        // The reply is parsed only when it is non-empty and starts with '[' and ends with ']';
        // anything else leaves annotList empty, and the page's list is still replaced with that
        // empty list.
        if (annotStr != null && !annotStr.isEmpty() && annotStr.startsWith("[") && annotStr.endsWith("]")) {
            List<YozoAnnot> yozoAnnotList = gson.fromJson(annotStr, new TypeToken<List<YozoAnnot>>() {
            }.getType());
            for (YozoAnnot yozoAnnot : yozoAnnotList) {
                PdfAnnot annot = new PdfAnnot(yozoAnnot.type, pageIndex, yozoAnnot.getIndex());
                // A zero native pointer leaves the PdfAnnot without a pointer or hidden flag, so
                // later show and hide calls for it pass the default pointer.
                if (yozoAnnot.getAnnotPtr() != 0) {
                    annot.setNativeAnnotPtr(yozoAnnot.getAnnotPtr());
                    annot.setHidden(yozoAnnot.isHidden());
                }

                // Annotation rectangles come from the engine in its bottom-up space and are
                // converted like page-object bounds, so they can be compared with image and char
                // boxes directly.
                annot.setRectF(translateFromPdfium(doc, pageIndex, new RectF(yozoAnnot.left, yozoAnnot.top, yozoAnnot.right, yozoAnnot.bottom)));
                annotList.add(annot);
            }
        }
        // The old list is removed before rebuilding, so a refresh never mixes annotations from two
        // passes.
        doc.mPageAnnotsMap.remove(pageIndex);
        for (PdfAnnot annot : annotList) {
            // Only highlight annotations gather members; ink annotations keep just their
            // rectangle.
            if (annot.getAnnotType() == 9) {
                List<RectF> rectFList = new ArrayList<>();
                String attachMentStr = nativeGetHighlightAnnotAttachmentRect(annot.getNativeAnnotPtr());//根据文档的点坐标获取到的关联的文字以及图片
                // A reply needs at least the two bracket characters to be parsed; each attachment
                // rectangle is converted into top-left page space before use.
                if (attachMentStr != null && attachMentStr.length() >= 2 && attachMentStr.startsWith("[") && attachMentStr.endsWith("]")) {
                    List<YozoRect> yozoRects = gson.fromJson(attachMentStr, new TypeToken<List<YozoRect>>() {
                    }.getType());
                    for (YozoRect k : yozoRects) {
                        RectF kRectf = new RectF((float) k.getLeft(), (float) k.getTop(), (float) k.getRight(), (float) k.getBottom());//左上角，右下角的点坐标
                        rectFList.add(translateFromPdfium(doc, pageIndex, kRectf));
                    }
                }
                //关联区域少于两个时，查找第一个与之相交的图片
                if (rectFList.size() < 2) {
                    // With exactly one attachment rectangle that rectangle is used for the image
                    // test; with none, the annotation's own rectangle is used.
                    RectF annotRect = annot.getRectF();
                    if (rectFList.size() == 1) {
                        annotRect = rectFList.get(0);
                    }
                    List<PdfImagePageObject> imgList = doc.mPageObjectsImageMap.get(pageIndex);
                    if (imgList != null && imgList.size() > 0) {
                        for (PdfImagePageObject pdfImagePageObject : imgList) {

                            RectF imgRect = pdfImagePageObject.getRectF();
                            if (imgRect.intersects(annotRect.left, annotRect.top, annotRect.right,
                                    annotRect.bottom)) {
                                annot.addMember(pdfImagePageObject);

                                // Only the first intersecting image in page-object order is
                                // attached.
                                break;
                            }
                        }
                    }
                }

                //获取文本
                List<PdfTextLine> textLineList = doc.mPageTextLineMap.get(pageIndex);
                // Text members come only from attachment rectangles, so a highlight with no
                // attachment rectangles gets no text even when its own rectangle covers text.
                if (textLineList != null && textLineList.size() > 0) {

                    // Lines are tested first as a coarse filter, then each char of a matching
                    // line; a char that overlaps two attachment rectangles is added once per
                    // rectangle.
                    for (RectF kRectF : rectFList) {
                        //获取高亮区域内的文字
                        for (PdfTextLine textLine : textLineList) {
                            if (kRectF.intersects(textLine.getRectF().left, textLine.getRectF().top, textLine.getRectF().right,
                                    textLine.getRectF().bottom)) {
                                for (PdfTextChar pdfTextChar : textLine.getPdfTextCharList()) {
                                    if (kRectF.intersects(pdfTextChar.getRectF().left, pdfTextChar.getRectF().top, pdfTextChar.getRectF().right,
                                            pdfTextChar.getRectF().bottom)) {
                                        annot.addMember(pdfTextChar);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        doc.mPageAnnotsMap.put(pageIndex, annotList);
        return true;
    }

    /**
     * Returns false without a native call when the page was not opened; otherwise the native
     * result is returned under the lock.
     */
    public boolean removePageAnnot(PdfDocument doc, int pageIndex, String types) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(pageIndex);

            if (pagePtr == null) {
                return false;
            }
            return nativeRemovePageAnnot(pagePtr, -1, pageIndex, types);
        }
    }

    /**
     * Finds the first annotation in the cached list with the given index and hides it natively;
     * false when the page is not open, the list has not been built or no annotation has that
     * index.
     */
    public boolean hiddenInkAnnot(PdfDocument doc, int pageIndex, int annotIndex) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(pageIndex);
            if (pagePtr == null) {
                return false;
            }
            List<PdfAnnot> annotList = doc.mPageAnnotsMap.get(pageIndex);
            if (annotList != null) {
                for (PdfAnnot annot : annotList) {
                    if (annot.getAnnotIndex() == annotIndex) {
                        return nativeHideAnnot(pagePtr, annot.getNativeAnnotPtr());
                    }
                }
            }
            return false;
        }
    }

    /**
     * Mirror of hiddenInkAnnot, using the same lookup rules but calling the native show.
     */
    public boolean showInkAnnot(PdfDocument doc, int pageIndex, int annotIndex) {
        synchronized (lock) {
            Long pagePtr = doc.mNativePagesPtr.get(pageIndex);

            if (pagePtr == null) {
                return false;
            }
            List<PdfAnnot> annotList = doc.mPageAnnotsMap.get(pageIndex);
            if (annotList != null) {
                for (PdfAnnot annot : annotList) {
                    if (annot.getAnnotIndex() == annotIndex) {
                        return nativeShowAnnot(pagePtr, annot.getNativeAnnotPtr());
                    }
                }
            }
            return false;
        }
    }

    /**
     * Order matters: the page and text-page pointers must be stored before initPageObjectList,
     * which in turn must run before initPageAnnotList because the latter reads the image and
     * text-line maps.
     */
    public long openPage(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            long pagePtr = nativeLoadPage(doc.mNativeDocPtr, pageIndex);
            doc.mNativePagesPtr.put(pageIndex, pagePtr);
            long pageTextPtr = nativeLoadTextPageByPagePtr(pagePtr);
            doc.mNativeTextPagesPtr.put(pageIndex, pageTextPtr);
            // Both results are ignored, so a page whose object or annotation pass returns false is
            // still reported as opened.
            this.initPageObjectList(doc, pageIndex);
            this.initPageAnnotList(doc, pageIndex);
            return pagePtr;
        }
    }

    /**
     * Records only page pointers for the range; no text pages, object lists or annotation lists
     * are built for these pages.
     */
    public long[] openPage(PdfDocument doc, int fromIndex, int toIndex) {
        synchronized (lock) {
            long[] pagesPtr = nativeLoadPages(doc.mNativeDocPtr, fromIndex, toIndex);
            int pageIndex = fromIndex;
            for (long page : pagesPtr) {
                // Pointers are matched to indexes starting at fromIndex, and any extra pointers
                // beyond toIndex are not recorded; for 2 to 4 and five returned pointers, only
                // indexes 2, 3 and 4 are stored.
                if (pageIndex > toIndex) {
                    break;
                }
                doc.mNativePagesPtr.put(pageIndex, page);
                pageIndex++;
            }
            return pagesPtr;
        }
    }

    /**
     * Rebuilds the annotation list from the engine, for use after annotations on an open page
     * change.
     */
    public boolean refreshPageAnnotList(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            return initPageAnnotList(doc, pageIndex);
        }
    }

    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPage(doc, surface, pageIndex, startX, startY, drawSizeX, drawSizeY, false);
    }

    /**
     * An unopened page gives a null pointer whose unboxing throws a NullPointerException inside
     * the try, so the call logs and returns without drawing.
     */
    public void renderPage(PdfDocument doc, Surface surface, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean annotate) {
        synchronized (lock) {
            try {
                nativeRenderPage(doc.mNativePagesPtr.get(pageIndex), surface, mCurrentDpi, startX, startY, drawSizeX, drawSizeY, annotate);
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike renderPage, the short overload renders annotations by default.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        renderPageBitmap(doc, bitmap, pageIndex, startX, startY, drawSizeX, drawSizeY, true);
    }

    /**
     * Draws into the given bitmap at mCurrentDpi; failures, including an unopened page, are caught
     * and logged rather than rethrown.
     */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY, boolean renderAnnot) {
        synchronized (lock) {
            try {
                nativeRenderPageBitmap(doc.mNativePagesPtr.get(pageIndex), bitmap, mCurrentDpi, startX, startY, drawSizeX, drawSizeY, renderAnnot);
            } catch (NullPointerException e) {
                Log.e(TAG, "mContext may be null");
                e.printStackTrace();
            } catch (Exception e) {
                Log.e(TAG, "Exception throw from native");
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first walk: each node is added to tree, its children go into that node's own child
     * list, and its following sibling is handled by another recursive call on the same tree, so
     * recursion depth grows with the number of siblings as well as with nesting.
     */
    private void recursiveGetBookmark(List<PdfDocument.Bookmark> tree, PdfDocument doc, long bookmarkPtr) {
        PdfDocument.Bookmark bookmark = new PdfDocument.Bookmark();
        bookmark.mNativePtr = bookmarkPtr;
        bookmark.title = nativeGetBookmarkTitle(bookmarkPtr);
        bookmark.pageIdx = nativeGetBookmarkDestIndex(doc.mNativeDocPtr, bookmarkPtr);
        tree.add(bookmark);
        Long child = nativeGetFirstChildBookmark(doc.mNativeDocPtr, bookmarkPtr);
        if (child != null) {
            recursiveGetBookmark(bookmark.getChildren(), doc, child);
        }
        Long sibling = nativeGetSiblingBookmark(doc.mNativeDocPtr, bookmarkPtr);
        if (sibling != null) {
            recursiveGetBookmark(tree, doc, sibling);
        }
    }

    /**
     * Each field is read from the document information dictionary by its standard key name.
     */
    public PdfDocument.Meta getDocumentMeta(PdfDocument doc) {
        synchronized (lock) {
            PdfDocument.Meta meta = new PdfDocument.Meta();
            meta.title = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Title");
            meta.author = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Author");
            meta.subject = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Subject");
            meta.keywords = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Keywords");
            meta.creator = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Creator");
            meta.producer = nativeGetDocumentMetaText(doc.mNativeDocPtr, "Producer");
            meta.creationDate = nativeGetDocumentMetaText(doc.mNativeDocPtr, "CreationDate");
            meta.modDate = nativeGetDocumentMetaText(doc.mNativeDocPtr, "ModDate");

            return meta;
        }
    }

    /**
     * A null parent asks the engine for the first top-level bookmark; an outline with no bookmarks
     * yields an empty list.
     */
    public List<PdfDocument.Bookmark> getTableOfContents(PdfDocument doc) {
        synchronized (lock) {
            List<PdfDocument.Bookmark> topLevel = new ArrayList<>();
            Long first = nativeGetFirstChildBookmark(doc.mNativeDocPtr, null);
            if (first != null) {
                recursiveGetBookmark(topLevel, doc, first);
            }
            return topLevel;
        }
    }

    /**
     * Returns an empty list when the page was not opened.
     */
    public
    List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        synchronized (lock) {
            List<PdfDocument.Link> links = new ArrayList<>();
            Long ignore = doc.mNativePagesPtr.get(pageIndex);
            if (ignore == null) {
                return links;
            }
            long[] linkPtrs = nativeGetPageLinks(ignore);
            for (long linkPtr : linkPtrs) {
                Integer index = nativeGetDestPageIndex(doc.mNativeDocPtr, linkPtr);
                String uri = nativeGetLinkURI(doc.mNativeDocPtr, linkPtr);
                RectF rect = nativeGetLinkRect(linkPtr);
                // A link is kept only when it has a rectangle and at least one of a destination
                // page index or a URI; others are dropped.
                if (rect != null && (index != null || uri != null)) {
                    links.add(new PdfDocument.Link(rect, index, uri));
                }
            }
            return links;
        }
    }

    /**
     * Opens the page first if needed, so the page also gets its object and annotation lists; the
     * search then loads its own text page and closes it at the end, leaving the stored text page
     * untouched.
     */
    public List<RectF> searchPage(PdfDocument doc, int pageIndex, String query) {
        List<RectF> resultList = new ArrayList<>();
        if (doc.mNativePagesPtr.get(pageIndex) == null) {
            openPage(doc, pageIndex);
        }
        long pagePtr = doc.mNativePagesPtr.get(pageIndex);
        // The text page from this call is separate from the one in mNativeTextPagesPtr and is
        // released by nativeCloseTextPage after the loop.
        long pageTextPtr = nativeLoadTextPageByPagePtr(pagePtr);
        System.out.println("pageTextPtr = " + pageTextPtr);
        int textLength = nativeTextCountChars(pageTextPtr);
        System.out.println("text length = " + textLength);
        nativeTextGetPageText(pageTextPtr);
        // Searches with both match-case and whole-word set.
        long searchHandle = nativeSearchStart(pageTextPtr, query, true, true);
        nativeCountSearchResult(searchHandle);
        // Each successful step yields one result rectangle, built from the rects covering
        // query.length() chars starting at the hit's char index.
        while (nativeSearchNext(searchHandle)) {
            int rectCount = nativeTextCountRects(pageTextPtr, nativeGetCharIndexOfSearchResult(searchHandle), query.length());
            if (rectCount > 0) {
                double[] firstRect = nativeTextGetRect(pageTextPtr, 0);
                float pageHeight = nativeGetPageHeightPoint(pagePtr);
                // Element 0 and 2 are used as the x edges, and 1 and 3 as y values flipped against
                // the page height; with height 792 and a rect of 100, 700, 150, 688 the result is
                // left 100, top 92, right 150, bottom 104.
                RectF resultRect = new RectF((float) firstRect[0], (float) (pageHeight - firstRect[1]),
                        (float) firstRect[2], (float) (pageHeight - firstRect[3]));
                //把位于右侧的后续矩形合并到第一个矩形中
                for (int i = 1; i < rectCount; i++) {
                    double[] nextRect = nativeTextGetRect(pageTextPtr, i);
                    // Only a rect that starts at or after the current right edge extends it; with
                    // right at 150, a rect from 152 to 200 moves the right edge to 200, while one
                    // starting at 140 is skipped.
                    if ((float) nextRect[0] >= resultRect.right) {
                        resultRect.right = (float) nextRect[2];
                    }
                }
                resultList.add(resultRect);
            }
        }
        nativeCountSearchResult(searchHandle);
        nativeSearchStop(searchHandle);
        nativeCloseTextPage(pageTextPtr);
        return resultList;
    }

    /**
     * Not synchronized and passes the page pointer unboxed, so it needs the page to have been
     * opened.
     */
    public Point mapPageCoordsToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotation, double pageX, double pageY) {
        return nativePageCoordsToDevice(doc.mNativePagesPtr.get(pageIndex), startX, startY, sizeX, sizeY, rotation, pageX, pageY);
    }

    /**
     * Maps the top-left and bottom-right corners separately, so under rotation the returned
     * rectangle's edges may be swapped.
     */
    public RectF mapRectToDevice(PdfDocument doc, int pageIndex, int startX, int startY, int sizeX, int sizeY, int rotation, RectF coords) {
        Point pageLC = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotation, coords.left, coords.top);
        Point pageRB = mapPageCoordsToDevice(doc, pageIndex, startX, startY, sizeX, sizeY, rotation, coords.right, coords.bottom);
        return new RectF(pageLC.x, pageLC.y, pageRB.x, pageRB.y);
    }

    /**
     * The path string is passed straight to the native writer, which returns an int status.
     */
    public int writeAnnotPdfFile(PdfDocument doc, String filePath) {
        synchronized (lock) {
            return nativeWriteAnnotPdfFile(doc.mNativeDocPtr, filePath);
        }
    }

    /**
     * Converts a rectangle in the engine's bottom-up page space into a top-left, y-down rectangle
     * for the page's rotation; the passed rectangle is offset in place, so the caller's object
     * changes too.
     */
    public RectF translateFromPdfium(PdfDocument doc, int pageIndex, RectF coords) {
        Long pagePointer = doc.mNativePagesPtr.get(pageIndex);
        if (pagePointer == null) {
            return null;
        }
        // Rotation values are compared with Surface.ROTATION_ constants, so the native call is
        // expected to return 0 to 3.
        int rotation = nativeGetPageRotation(pagePointer);
        SizeF pageSize = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);

        RectF pageRect = nativeGetPageBoundingBox(pagePointer);
        float offX = pageRect.left;
        float offY = Math.min(pageRect.top, pageRect.bottom);

        // Shifts by the bounding box origin first, so a page whose box starts at 10, 20 maps a
        // point at 110, 220 to 100, 200 before flipping.
        coords.offset(-offX, -offY);

        RectF newRect = null;

        switch (rotation) {
            case Surface.ROTATION_90:
                newRect = new RectF(coords.top,
                        Math.min(coords.left, coords.right),
                        coords.bottom,
                        Math.max(coords.left, coords.right));
                break;
            case Surface.ROTATION_180:
                newRect = new RectF(Math.min(pageSize.getWidth() - coords.left, pageSize.getWidth() - coords.right),
                        Math.min(coords.top, coords.bottom),
                        Math.max(pageSize.getWidth() - coords.left, pageSize.getWidth() - coords.right),
                        Math.max(coords.top, coords.bottom));
                break;
            case Surface.ROTATION_270:
                newRect = new RectF(pageSize.getWidth() - coords.top,
                        Math.min(pageSize.getHeight() - coords.left, pageSize.getHeight() - coords.right),
                        pageSize.getWidth() - coords.bottom,
                        Math.max(pageSize.getHeight() - coords.left, pageSize.getHeight() - coords.right));
                break;
            default:
                // Unrotated pages flip y against the page height; with height 792, top 700 and
                // bottom 680 become top 92 and bottom 112.
                newRect = new RectF(coords.left,
                        Math.min(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom),
                        coords.right,
                        Math.max(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom));
        }

        // Normalizes so left is at most right and top at most bottom, whatever order the rotation
        // case produced.
        newRect.set(Math.min(newRect.left, newRect.right),
                Math.min(newRect.top, newRect.bottom),
                Math.max(newRect.left, newRect.right),
                Math.max(newRect.top, newRect.bottom));

        return newRect;
    }

    /**
     * Converts a single point back into engine space by rotation; unlike the rectangle overloads
     * it applies no bounding box offset.
     */
    public PointF translateToPdfium(PdfDocument doc, int pageIndex, PointF point) {
        Long pagePointer = doc.mNativePagesPtr.get(pageIndex);
        if (pagePointer == null) {
            return null;
        }
        int rotation = nativeGetPageRotation(pagePointer);
        SizeF pageSize = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);
        PointF newPoint = null;
        switch (rotation) {
            case Surface.ROTATION_0:
                newPoint = new PointF(point.x, pageSize.getHeight() - point.y);
                break;
            case Surface.ROTATION_90:
                newPoint = new PointF(point.y, point.x);
                break;
            case Surface.ROTATION_180:
                newPoint = new PointF(pageSize.getWidth() - point.x, point.y);
                break;
            case Surface.ROTATION_270:
                newPoint = new PointF(pageSize.getHeight() - point.y, pageSize.getWidth() - point.x);
                break;
            default:
                newPoint = new PointF(point.x, pageSize.getHeight() - point.y);
        }
        return newPoint;
    }

    /**
     * Inverse of translateFromPdfium for rectangles: with height 792 and no rotation, top 92 and
     * bottom 104 become y 688 to 700.
     */
    public RectF translateToPdfium(PdfDocument doc, int pageIndex, RectF coords) {

        Long pagePointer = doc.mNativePagesPtr.get(pageIndex);
        if (pagePointer == null) {
            return null;
        }
        int rotation = nativeGetPageRotation(pagePointer);
        SizeF pageSize = nativeGetPagePointSizeByIndex(doc.mNativeDocPtr, pageIndex);
        RectF pageRect = nativeGetPageBoundingBox(pagePointer);
        float offX = pageRect.left;
        float offY = Math.min(pageRect.top, pageRect.bottom);
        RectF newRect = null;
        switch (rotation) {
            case Surface.ROTATION_0:
                newRect = new RectF(coords.left,
                        Math.min(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom),
                        coords.right,
                        Math.max(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom));
                break;
            case Surface.ROTATION_90:
                newRect = new RectF(coords.top,
                        coords.left,
                        coords.bottom,
                        coords.right);
                break;
            case Surface.ROTATION_180:
                newRect = new RectF(pageSize.getWidth() - coords.left,
                        coords.top,
                        pageSize.getWidth() - coords.right,
                        coords.bottom);
                break;
            case Surface.ROTATION_270:
                newRect = new RectF(pageSize.getHeight() - coords.top,
                        pageSize.getWidth() - coords.left,
                        pageSize.getHeight() - coords.bottom,
                        pageSize.getWidth() - coords.right);
                break;
            default:
                newRect = new RectF(coords.left,
                        Math.min(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom),
                        coords.right,
                        Math.max(pageSize.getHeight() - coords.top, pageSize.getHeight() - coords.bottom));
        }
        newRect.set(Math.min(newRect.left, newRect.right),
                Math.min(newRect.top, newRect.bottom),
                Math.max(newRect.left, newRect.right),
                Math.max(newRect.top, newRect.bottom));
        // Adds back the bounding box origin that translateFromPdfium subtracts, after the edges
        // are normalized.
        newRect.offset(offX, offY);
        return newRect;
    }

}
