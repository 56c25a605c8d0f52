package emo.fc.convert;

/**
 * Entry of an embedded object that RecordParser keeps by object id.
 */
public class ObjectEntry {
}
