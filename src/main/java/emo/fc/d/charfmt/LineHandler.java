package emo.fc.d.charfmt;

/**
 * Line handling state that BorderPool keeps while it reads a document.
 */
public class LineHandler {
}
