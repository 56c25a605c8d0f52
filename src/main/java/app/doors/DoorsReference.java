/*
 * Declares how a reference attaches a listener to a shared object and serializes itself to bytes.
 */
package app.doors;

import emo.doors.codec.SharedDoorsObject;

public interface DoorsReference {
    void bindListener(SharedDoorsObject object);

    byte[] toBytes();
}
