/*
 * Declares no methods; serves only as an EventListener type.
 */
package emo.ss.model.event;

import java.util.EventListener;

public interface MarkerListener extends EventListener {
}
