/*
 * Adds no members to DocumentHolder; it only gives the same contract a separate type.
 */
package emo.i.i.document;

public interface ExtendedDocumentHolder extends DocumentHolder
{

}
