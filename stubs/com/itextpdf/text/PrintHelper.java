/*
 * Stands in for com.itextpdf.text.PrintHelper, the print helper the document screen imports from
 * the PDF library (iText is AGPL and not used): it hands a PDF file to Android's print service.
 */
package com.itextpdf.text;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrintHelper {

    private final Context context;

    public PrintHelper(Context context) {
        this.context = context;
    }

    /**
     * Starts a print job of the PDF at path; the waiting dialog is closed once the job is handed
     * over (or when there is no print service).
     */
    public void print(final String path, Dialog waiting) {
        PrintManager manager = (PrintManager) context.getSystemService(Context.PRINT_SERVICE);
        if (manager != null) {
            final String name = new File(path).getName();
            manager.print(name, new PrintDocumentAdapter() {
                @Override
                public void onLayout(PrintAttributes oldAttributes, PrintAttributes newAttributes,
                                     CancellationSignal cancel, LayoutResultCallback callback, Bundle extras) {
                    if (cancel.isCanceled()) {
                        callback.onLayoutCancelled();
                        return;
                    }
                    callback.onLayoutFinished(new PrintDocumentInfo.Builder(name)
                            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT).build(), true);
                }

                @Override
                public void onWrite(PageRange[] pages, ParcelFileDescriptor destination,
                                    CancellationSignal cancel, WriteResultCallback callback) {
                    try (InputStream in = new FileInputStream(path);
                         OutputStream out = new FileOutputStream(destination.getFileDescriptor())) {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                        callback.onWriteFinished(new PageRange[]{PageRange.ALL_PAGES});
                    } catch (IOException e) {
                        callback.onWriteFailed(e.getMessage());
                    }
                }
            }, null);
        }
        if (waiting != null && waiting.isShowing()) {
            waiting.dismiss();
        }
    }
}
