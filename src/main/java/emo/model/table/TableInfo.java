package emo.model.table;

/**
 * State of the table being read, held by AbstractDocumentLoader (its tableInfo field). The loader calls no member on it, so the type carries no members of its own.
 */
public class TableInfo {
}
