package app.doors;

/**
 * The shared attribute library of a document (DoorsDocument.getSharedAttrLib): AttributeTable
 * under the name that the exporters give it.
 */
public interface SharedAttrLib {
}
