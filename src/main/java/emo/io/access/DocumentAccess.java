package emo.io.access;

/**
 * A document's access handle, as DocumentSaver declares a field of it. No first-commit code calls
 * a member of it, so it holds none.
 */
public class DocumentAccess {
}
