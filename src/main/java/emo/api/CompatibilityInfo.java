/*
 * One int-returning query that implementers answer; no state or defaults.
 */
package emo.api;

public interface CompatibilityInfo {

	public int getUnCompatibleAttributeWithMSOffice();
	
}
