/*
 * An empty marker listener, used as the mediator type of ActionHandler.attach.
 */
package emo.editor.control;

import java.util.EventListener;

public interface BaseListener extends EventListener
{


}
