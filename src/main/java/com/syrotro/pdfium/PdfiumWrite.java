/*
 * Converts ink strokes drawn in a view into PDFium annotations, and removes and saves them.
 * pasrsePoint walks each stroke's outline path and maps its points from view space into page space
 * through toPdfPoint and PdfiumCore, tracking a bounding box as it goes. It then serializes a
 * one-element YozoAnnot list with Gson and hands the JSON to the native writer. Accepted strokes
 * are recorded per page in the caller's map. saveToPdf deletes hidden annotations through
 * removeAnnot before writing the document to a freshly created file.
 */
package com.syrotro.pdfium;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.belbevan.java.awt.geom.AffineTransform;
import com.belbevan.java.awt.geom.GeneralPath;
import com.belbevan.java.awt.geom.PathIterator;
import com.github.barteksc.pdfviewer.isf.InkStroke;
import com.github.barteksc.pdfviewer.isf.StrokeList;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syrotro.pdfium.util.SizeF;
import com.syrotro.pdfium.util.YozoAnnot;
import com.syrotro.pdfium.util.YozoPoint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class PdfiumWrite {
    private Context mContext;
    private PdfiumCore mPdfiumCore;
    private PdfDocument mPdfDocument;

    public PdfiumWrite(Context context, PdfiumCore pdfiumCore, PdfDocument pdfDocument) {
        mPdfiumCore = pdfiumCore;
        mPdfDocument = pdfDocument;
        this.mContext = context;
    }

    /**
     * Deletes any existing file at the path and creates an empty one, so a save never writes over
     * part of an older, longer file; an IOException from createNewFile propagates to saveToPdf.
     */
    private File getOutFile(String name) throws IOException {
        File file = new File(name);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        return file;
    }


    /**
     * Turns a view coordinate into page space. The offset from the page box's left/top is
     * divided by the scale, then PDFium maps it. For example, with scale 2, left 10 and strokeX
     * 30, the page x is (30-10)/2 = 10.
     */
    private YozoPoint toPdfPoint(float scale, float leftX, float topY, float strokeX,
                               float strokeY, int type, int pageIndex ) {
        float toPdfLeftX = (strokeX - leftX) / scale;
        float toPdfTopY = (strokeY - topY) / scale;

        PointF pdfPoint = new PointF(toPdfLeftX, toPdfTopY);
        // PDFium does the final mapping into page coordinates; only its x and y are kept, paired
        // with the segment type code the caller passes (0 move, 1 line, 2 quad, 3 cubic, 4 close).
        PointF point = mPdfiumCore.translateToPdfium(mPdfDocument, pageIndex, pdfPoint);

        return new YozoPoint(point.x, point.y, type);
    }

    /**
     * A stroke is written only when its page has a native page pointer that is neither null nor 0;
     * strokes on other pages are skipped without error, and the method returns true either way.
     */
    public boolean pasrsePoint(List<InkStroke> inkStrokeList, Hashtable<Integer, StrokeList> mPdfiumAnnots, boolean isPdfFile) {

        // serializeSpecialFloatingPointValues lets NaN or infinite coordinates be written into the
        // JSON instead of making Gson throw.
        Gson gson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

        for (int size = 0; size < inkStrokeList.size(); size++) {

            List<YozoAnnot> annots = new ArrayList<>();
            InkStroke stroke = inkStrokeList.get(size);
            YozoAnnot mAnnot = new YozoAnnot();
            int strokeColor = stroke.getColor();
            // Highlighter strokes get alpha 0x80 and others 0xff; this replaces the alpha that
            // setColor takes from the stroke colour, because setAlpha is called after it.
            int alpha = 0xff;
            if (stroke.isHighlight()) {
                alpha = 0x80;
            }

            int pageIndex = stroke.getPageIndex();
            //ISF坐标
            RectF rectF = new RectF(stroke.getViewRect());
            //PDFium坐标
            SizeF pdfSize = mPdfiumCore.getPagePointSize(mPdfDocument, pageIndex);
            // This is the view-to-page scale. For example, a page box 1600 tall on a page 800
            // points tall gives f = 2.
            float f = rectF.height() / pdfSize.getHeight();

            GeneralPath path = stroke.getOutline();

            AffineTransform transform = new AffineTransform();

            List<YozoPoint> mList = new ArrayList<>();

            float minX = 0F;
            float minY = 0F;
            float maxX = 0F;
            float maxY = 0F;
            // The box starts from the first mapped point rather than from zero, so a stroke lying
            // far from the origin does not stretch its box back to 0,0.
            boolean hasPoint = false;
            for (PathIterator itor = path.getPathIterator(null); !itor.isDone(); itor.next()) {
                YozoPoint point = null;
                final float[] pa = new float[6];
                int type = itor.currentSegment(pa);
                switch (type) {
                    case PathIterator.SEG_MOVETO:
                        point = toPdfPoint(f, rectF.left, rectF.top, pa[0], pa[1], 0, pageIndex);
                        mList.add(point);
                        break;
                    case PathIterator.SEG_LINETO:
                        point = toPdfPoint(f, rectF.left, rectF.top, pa[0], pa[1], 1, pageIndex);
                        mList.add(point);
                        break;
                    case PathIterator.SEG_QUADTO:
                        // A quadratic segment keeps its control point in x1/y1 and its end point
                        // in x2/y2 of a single YozoPoint.
                        YozoPoint yozoPoint1 = toPdfPoint(f, rectF.left, rectF.top, pa[0], pa[1], 2, pageIndex);
                        point = new YozoPoint();
                        point.setX1(yozoPoint1.getX1());
                        point.setY1(yozoPoint1.getY1());
                        YozoPoint yozoPoint2 = toPdfPoint(f, rectF.left, rectF.top, pa[2], pa[3], 2, pageIndex);
                        point.setX2(yozoPoint2.getX1());
                        point.setY2(yozoPoint2.getY1());
                        point.setType(2);
                        mList.add(point);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        // cubic segments only contribute to the bounds
                        point = new YozoPoint();
                        for (int index = 0; index < 6; index += 2) {
                            YozoPoint mPoint = toPdfPoint(f, rectF.left, rectF.top, pa[index], pa[index + 1], 3, pageIndex);
                            switch (index) {
                                case 0:
                                    point.setX1(mPoint.getX1());
                                    point.setY1(mPoint.getY1());
                                    break;
                                case 2:
                                    point.setX2(mPoint.getX1());
                                    point.setY2(mPoint.getY1());
                                    break;
                                case 4:
                                    point.setX3(mPoint.getX1());
                                    point.setY3(mPoint.getY1());
                                    break;
                            }
                        }
                        point.setType(3);
                        break;
                    case PathIterator.SEG_CLOSE:
                        // SEG_CLOSE carries no coordinates, so pa is still zeros here and this
                        // maps the page box's top-left origin. The case then falls through to
                        // default.
                        point = toPdfPoint(f, rectF.left, rectF.top, pa[0], pa[1], 4, pageIndex);
                        mList.add(point);
                    default:
                        break;
                }
                // Only x1/y1 feed the bounds, so a quadratic contributes its control point but not
                // its end point, a cubic only its first control point, and SEG_CLOSE the mapped
                // page box origin.
                if (null != point) {
                    float currentX = point.x1;
                    if (!hasPoint) {
                        maxX = minX = currentX;
                        maxY = minY = point.y1;
                        hasPoint = true;
                    } else {
                        minX = Math.min(minX, currentX);
                        maxX = Math.max(maxX, point.x1);
                        maxY = Math.max(maxY, point.y1);
                        minY = Math.min(minY, point.y1);
                    }
                }
            }
            Long pagePtr = mPdfDocument.mNativePagesPtr.get(pageIndex);
            RectF bound = mPdfiumCore.getPageBoundingBox(mPdfDocument, pageIndex);
            float leftBound = bound.left;
            // Taking the smaller of top and bottom gives the same vertical offset whichever way
            // the box stores its y edges; e.g. top 792 and bottom 0 give 0.
            float hightBound = Math.min(bound.top, bound.bottom);

            mAnnot.setPage(pageIndex);
            mAnnot.setType(0);
            mAnnot.setColor(strokeColor);
            // The points and the bounds get the same left and vertical offsets, so the box stays
            // aligned with the points; top takes the largest y and bottom the smallest.
            for (YozoPoint yozoPoint : mList) {
                yozoPoint.offset(leftBound, hightBound);
            }
            mAnnot.setList(mList);
            mAnnot.setAlpha(alpha);
            mAnnot.setLineWidth(0.2f);
            mAnnot.setLeft(minX + leftBound);
            mAnnot.setRight(maxX + leftBound);
            mAnnot.setTop(maxY + hightBound);
            mAnnot.setBottom(minY + hightBound);

            if (null != pagePtr) {
                mAnnot.setPagePtr(pagePtr);
            }
            annots.add(mAnnot);

            // annots serializes as a one-element JSON array such as "[{...}]". An index of -1 from
            // the writer leaves the stroke out of the map, but the page list is still refreshed.
            if (null != pagePtr && pagePtr != 0) {
                int annotIndex = mPdfiumCore.writeAnnotPdfFile(mPdfDocument,
                        gson.toJson(annots));
                if (annotIndex != -1) {
                    stroke.setAnnotIndex(annotIndex);
                    //添加到Map
                    StrokeList strokeList = mPdfiumAnnots.get(pageIndex);
                    // The first recorded stroke on a page creates its StrokeList around an empty
                    // list with the isPdfFile flag; later strokes call setChanged with that flag
                    // instead. The stroke is then appended to the list getStrokes returns.
                    if (strokeList == null) {
                        List<InkStroke> strokes = new ArrayList<>();
                        strokeList = new StrokeList(new ArrayList<>(strokes), isPdfFile);
                        mPdfiumAnnots.put(pageIndex, strokeList);
                    } else {
                        strokeList.setChanged(isPdfFile);
                    }

                    List<InkStroke> strokes = strokeList.getStrokes();
                    strokes.add(stroke);
                }
                //更新批注列表
                mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);

                //手绘批注，在添加后隐藏
                if (stroke.isHidden()) {
                    // The hide call uses the index just returned by the writer, and the page list
                    // is refreshed again so it reflects the hidden state.
                    mPdfiumCore.hiddenInkAnnot(mPdfDocument, pageIndex, annotIndex);
                    mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);
                }
            }
        }
        return true;
    }


    /**
     * Removal takes a JSON array of indices, so index 3 is sent as "[3]". The index is a position
     * in the page's current list, and earlier removals on that page shift it.
     */
    public boolean removeAnnot(int pageIndex, int index) {
        List<Integer> indexs = new ArrayList<>();
        indexs.add(index);
        Gson gson = new Gson();
        return mPdfiumCore.removePageAnnot(mPdfDocument, pageIndex, gson.toJson(indexs));
    }

    /**
     * Returns false when the output file cannot be created or opened, and otherwise whatever
     * savePdfFile returns. Hidden annotations are removed from the loaded document itself, not
     * only from the saved file.
     */
    public boolean saveToPdf(String outPath) {
        try {
            File file = getOutFile(outPath);
            boolean result = false;
            ParcelFileDescriptor fd = mContext.getContentResolver().openFileDescriptor(Uri.fromFile(file), "rw");
            int pageCount = mPdfiumCore.getPageCount(mPdfDocument);
            {//删除隐藏的批注
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    List<PdfAnnot> annots = mPdfDocument.getPageAnnotList(pageIndex);
                    if (annots != null && annots.size() > 0) {
                        for (int i = 0, annotCount = annots.size(); i < annotCount; i++) {
                            PdfAnnot annot = annots.get(i);
                            if (annot.isHidden()) {
                                // Each removal moves later annotations down by one, so the list
                                // and count are fetched again and the scan begins again at 0; e.g.
                                // with hidden annotations at 1 and 3, removing 1 moves the other
                                // to 2, where the rescan finds it.
                                this.removeAnnot(pageIndex, i);
                                mPdfiumCore.refreshPageAnnotList(mPdfDocument, pageIndex);
                                annots = mPdfDocument.getPageAnnotList(pageIndex);
                                annotCount = annots.size();
                                // restart the scan from the first annotation
                                i = -1;
                            }
                        }
                    }
                }
            }
            result = mPdfiumCore.savePdfFile(mPdfDocument, fd);
            return result;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
