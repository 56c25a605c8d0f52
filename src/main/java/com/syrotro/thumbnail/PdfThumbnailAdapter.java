package com.syrotro.thumbnail;

import android.content.Context;

import com.syrotro.d.PdfThumbAdapter;
import com.syrotro.pdfium.PdfDocument;
import com.syrotro.pdfium.PdfiumCore;

/**
 * The side list of page thumbnails under the name PDFActivity imports: the grid adapter of
 * com.syrotro.d (rows from grid_item, loads cancelled when a row leaves the window).
 */
public class PdfThumbnailAdapter extends PdfThumbAdapter {

    public PdfThumbnailAdapter(Context context, PdfiumCore core, PdfDocument document, String path) {
        super(context, core, document, path);
    }
}
