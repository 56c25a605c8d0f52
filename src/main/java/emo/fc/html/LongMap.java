package emo.fc.html;

/**
 * Map of exported file paths that VmlShapeWriter keeps for a document; when present, file names are written relative to the files folder.
 */
public class LongMap {
}
