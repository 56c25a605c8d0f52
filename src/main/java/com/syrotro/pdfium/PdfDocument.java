/*
 * Holds the state of one opened document: a native document handle, plus native page handles and
 * per-page caches of page objects, images, text lines, annotations and sizes, all keyed by page
 * index. A page counts as present only when its native page handle is stored. The list getters
 * check that first and otherwise fall back to a fresh empty list, so they never return null.
 * Nested types carry bookmark trees, metadata strings and link rectangles with their targets.
 */
package com.syrotro.pdfium;

import android.graphics.RectF;
import android.os.ParcelFileDescriptor;
import android.util.ArrayMap;

import com.syrotro.pdfium.util.SizeF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 表示 PDF 文档。
 * 任何 PDF 页面的入口点。
 */
public class PdfDocument {

    long mNativeDocPtr;
    /**
     * Per-page maps keyed by page index; they are package-private, so only code in this package
     * can fill them. hasPage consults this map alone.
     */
    final Map<Integer, Long> mNativePagesPtr = new ArrayMap<>();
    final Map<Integer, Long> mNativeTextPagesPtr = new ArrayMap<>();
    final Map<Integer, List<PdfPageObject>> mPageObjectsMap = new ArrayMap<>();
    final Map<Integer, List<PdfImagePageObject>> mPageObjectsImageMap = new ArrayMap<>();
    final Map<Integer, List<PdfTextLine>> mPageTextLineMap = new ArrayMap<>();
    final Map<Integer, List<PdfAnnot>> mPageAnnotsMap = new ArrayMap<>();
    final Map<Integer, SizeF> mPageSize = new ArrayMap<>();

    public boolean isEncrypted = false;

    ParcelFileDescriptor parcelFileDescriptor;

    PdfDocument() {
    }

    /**
     * 书签数据结构
     */
    public static class Bookmark {

        long mNativePtr;

        long pageIdx;

        String title;

        /**
         * Starts empty, so getChildren never returns null and hasChildren is false for a leaf.
         */
        private List<Bookmark> children = new ArrayList<>();

        public List<Bookmark> getChildren() {
            return children;
        }

        public long getPageIdx() {
            return pageIdx;
        }

        public String getTitle() {
            return title;
        }

        public boolean hasChildren() {
            return !children.isEmpty();
        }
    }

    public static class Meta {
        String title;
        String author;
        String subject;
        String keywords;
        String creator;
        String producer;
        String creationDate;
        String modDate;

        public String getAuthor() {
            return author;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getCreator() {
            return creator;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getModDate() {
            return modDate;
        }

        public String getProducer() {
            return producer;
        }

        public String getSubject() {
            return subject;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * 链接数据结构
     */
    public static class Link {

        private RectF bounds;
        private Integer destPageIdx; // the index of the page where the link points to
        private String uri;

        public Link(RectF bounds, Integer destPageIdx, String uri) {
            this.bounds = bounds;
            this.destPageIdx = destPageIdx;
            this.uri = uri;
        }

        public RectF getBounds() {
            return bounds;
        }

        public Integer getDestPageIdx() {
            return destPageIdx;
        }

        public String getUri() {
            return uri;
        }
    }

    /**
     * Needs both a stored page handle and an annotation entry; otherwise it returns a new empty
     * list, so adding to that result stores nothing in the document.
     */
    public List<PdfAnnot> getPageAnnotList(int pageIndex) {
        if (hasPage(pageIndex) && mPageAnnotsMap.containsKey(pageIndex)) {
            return mPageAnnotsMap.get(pageIndex);
        } else {
            return new ArrayList<>();
        }
    }

    public List<PdfImagePageObject> getPageObjectImageList(int pageIndex) {
        if (hasPage(pageIndex) && mPageObjectsImageMap.containsKey(pageIndex)) {
            return mPageObjectsImageMap.get(pageIndex);
        } else {
            return new ArrayList<>();
        }
    }

    public List<PdfTextLine> getPageTextLineList(int pageIndex) {
        if (hasPage(pageIndex) && mPageTextLineMap.containsKey(pageIndex)) {
            return mPageTextLineMap.get(pageIndex);
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the stored native page handle, or -1 when the page was not opened.
     */
    public long getPageprtByIndex(int pageIndex) {
        if (hasPage(pageIndex)) {
            return mNativePagesPtr.get(pageIndex);
        }
        return -1L;
    }

    public ParcelFileDescriptor getParcelFileDescriptor() {
        return parcelFileDescriptor;
    }

    /**
     * Only the native page map decides presence, so cached lists for an index missing here are
     * never returned by the getters.
     */
    public boolean hasPage(int pageIndex) {
        return mNativePagesPtr.containsKey(pageIndex);
    }
}
