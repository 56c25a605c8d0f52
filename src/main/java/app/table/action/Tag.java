/*
 * An empty marker type; ViewVisibility.show takes one as its argument.
 */
package app.table.action;

public interface Tag {

}
