/*
 * Offers a static initialize hook whose body is empty, so calling it has no effect.
 */
package emo.simpletext.shared;

public class LayoutCache {

	public static void initialize() {
	}
}
