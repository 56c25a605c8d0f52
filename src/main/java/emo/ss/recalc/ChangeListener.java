/*
 * Empty marker interface; its implementations are what listener registrations store.
 */
package emo.ss.recalc;

import java.util.EventListener;

public abstract interface ChangeListener extends EventListener
{
}
