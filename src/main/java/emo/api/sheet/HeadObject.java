package emo.api.sheet;

/**
 * The head object of a source document that a chart's label refers to by its head index
 * (ChartEditUtil.getHeadObject returns the document's getHeadObject(sourceRef.getHeadIndex())).
 * Callers only test it for null, so it declares no members.
 */
public interface HeadObject {
}
