package emo.fc.convert;

/**
 * Helper state that RecordParser keeps while it reads the client records of a drawing.
 */
public class RecordHelper {
}
