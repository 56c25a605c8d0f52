package emo.fc.html;

/**
 * Options of an HTML export that VmlShapeWriter keeps.
 */
public class ExportOptions {
}
