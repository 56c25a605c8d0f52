package emo.fc.html;

/**
 * Marker type for a laid-out document that the importers may be handed.
 */
public interface IDocumentLayout {
}
