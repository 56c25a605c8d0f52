/*
 * Streams what the content resolver opens for a URI into the target file in 8 KB chunks;
 * copyUriToFile only forwards to copy.
 */
package com.syrotro.vivo.txtreader;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies what a content or file URI holds into a file, for sharing a copy under another name.
 */
public class FileCopier {

    public static void copy(Context context, Uri uri, File target) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // When the resolver yields no stream, this is reported as an IOException here rather than
        // as a failure later.
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        // Both streams close even when a write fails, and the input still closes if the target
        // file can't be opened.
        try (InputStream from = in; OutputStream to = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = from.read(buffer)) > 0) {
                to.write(buffer, 0, n);
            }
        }
    }

    public static void copyUriToFile(Context context, Uri uri, File target) throws IOException {
        copy(context, uri, target);
    }
}
