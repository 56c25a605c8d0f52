package emo.fc.util;

/**
 * Storage state that RecordParser keeps for the streams of the compound file it reads.
 */
public class StorageContext {
}
