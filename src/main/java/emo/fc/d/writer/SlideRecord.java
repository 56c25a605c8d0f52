package emo.fc.d.writer;

/**
 * Record of one slide written by DocumentWriter, kept in its slideRecords list.
 */
public class SlideRecord {
}
