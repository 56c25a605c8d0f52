/*
 * A single callback that handles a link-shape request chosen by an int code.
 */
package emo.system.link.paste;

public interface LinkHandler2 {
	Object handleLinkShape(int i, Object... objects);
}
