/*
 * Common contract for page items that can return their text content.
 */
package com.syrotro.pdfium;

public interface IPdfText {
    String getText();
}
