package emo.fc.convert;

/**
 * Table of the resources (pictures, sounds) that DocumentWriter gathers for the file it writes.
 */
public class ResourceTable {
}
