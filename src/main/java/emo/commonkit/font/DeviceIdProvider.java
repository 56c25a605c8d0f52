/*
 * Supplies an integer identifier of the device through one getter.
 */
package emo.commonkit.font;

public interface DeviceIdProvider {
	public int getDeviceID();
	
}
