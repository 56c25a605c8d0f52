package emo.fc.html;

/**
 * Manager of the files that VmlShapeWriter writes beside an exported page.
 */
public class VmlFileManager {
}
