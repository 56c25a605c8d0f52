package emo.simpletext.model;

/**
 * The model of one kind of document part, made by type (15, 16, 17) in WpTextUtils.createModel;
 * RecordParser keeps one while it reads. The callers use it only as a type.
 */
public abstract class DocumentModel {
}
