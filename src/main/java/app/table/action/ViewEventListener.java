/*
 * An empty listener type; java.util.EventListener declares no methods either, so this interface
 * only tags listeners.
 */
package app.table.action;

import java.util.EventListener;

public interface ViewEventListener extends EventListener{

}
