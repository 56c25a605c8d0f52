package app.table.action;

/**
 * Marker interface with no members; used only as a type tag.
 */
public interface Marker2 {
	
}
