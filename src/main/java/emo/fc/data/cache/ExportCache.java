package emo.fc.data.cache;

/**
 * Cache that an AbstractUofWriter creates for one export and drops when it is released.
 */
public class ExportCache {
}
