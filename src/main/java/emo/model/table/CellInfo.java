package emo.model.table;

/**
 * State of a table cell being read, held by AbstractDocumentLoader (currentCell, pendingCells). The loader calls no member on it, so the type carries no members of its own.
 */
public class CellInfo {
}
