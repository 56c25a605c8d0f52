package emo.fc.d.charfmt;

/**
 * One piece of the document text in the file: the stream offsets where it starts and ends and
 * whether its characters take one byte each (else two).
 */
public class OffsetAware {

    public int start;
    public int end;
    public boolean flag;
}
