/*
 * Stands in for com.itextpdf.text.pdf.ByteBuffer, the growable byte output stream of the PDF
 * library (iText is AGPL and not used; see com.itextpdf.text.PrintHelper): the XML exporter
 * writes a document into it and takes the bytes.
 */
package com.itextpdf.text.pdf;

import java.io.ByteArrayOutputStream;

public class ByteBuffer extends ByteArrayOutputStream {

    public ByteBuffer() {
        super(128);
    }

    public ByteBuffer(int size) {
        super(Math.max(size, 1));
    }
}
