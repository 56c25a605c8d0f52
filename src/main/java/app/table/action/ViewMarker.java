/*
 * Declares no members; implementing it only marks a class as this type.
 */
package app.table.action;

public interface ViewMarker {
}
