/*
 * IOException subtype with an optional message, which callers can catch separately.
 */
package com.syrotro.pdfium;

import java.io.IOException;

public class PdfPasswordException extends IOException {
    public PdfPasswordException() {

    }

    public PdfPasswordException(String message) {
        super(message);
    }
}
