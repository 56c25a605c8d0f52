/*
 * Adds no members of its own; implementing it means implementing ViewListener.
 */
package emo.ss.model.h.api;

import emo.ss.model.event.ViewListener;

public interface FilterCallback extends ViewListener {
}
