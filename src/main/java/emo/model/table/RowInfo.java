package emo.model.table;

/**
 * State of a table row being read, held by AbstractDocumentLoader (currentRow). The loader calls no member on it, so the type carries no members of its own.
 */
public class RowInfo {
}
