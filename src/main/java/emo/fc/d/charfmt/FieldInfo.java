package emo.fc.d.charfmt;

/**
 * A field of a text range that TableWriter collects while it writes the range.
 */
public class FieldInfo {
}
