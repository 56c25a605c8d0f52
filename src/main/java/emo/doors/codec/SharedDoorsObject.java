/*
 * Marker interface that adds no members to DoorsObject.
 */
package emo.doors.codec;

import app.doors.DoorsObject;

public interface SharedDoorsObject extends DoorsObject {
}
