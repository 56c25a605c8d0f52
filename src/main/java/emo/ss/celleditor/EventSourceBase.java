package emo.ss.celleditor;

import com.javax.swing.event.EventListenerList;

import emo.book.model.ControlObject;
import emo.book.model.EventHandler;

public abstract class EventSourceBase implements ControlObject {
    protected EventListenerList listeners = new EventListenerList();

    @Override
    public void addListener(EventHandler eventHandler) {
        // Handlers are stored as (class, listener) pairs in one flat array.
        listeners.add(EventHandler.class, eventHandler);
    }

    public void fireEvent(Object... params) {
        // Guaranteed to return a non-null array
        Object[] lst = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = lst.length - 2; i >= 0; i -= 2) {
            if (lst[i] == EventHandler.class) {
                ((EventHandler) lst[i + 1]).onEventWith(params);
            }
        }
    }

	@Override
	public void update() {
		fireUpdated();
	}

	@Override
	public void removeListener(EventHandler listener) {
		listeners.remove(EventHandler.class, listener);
	}

	@Override
	public boolean notifyChange() {
		fireEvent();
		return true;
	}

	@Override
	public void dispose() {
		// After dispose the list is null, so fireEvent, fireUpdated and addListener on a disposed
		// instance throw NullPointerException.
		if(listeners==null)return;
		Object[] lst = listeners.getListenerList();
		// Remove the registered handlers last to first
		for(int i=lst.length - 2; i >= 0; i-=2) {
		    if(lst[i]==EventHandler.class) {
		        listeners.remove(EventHandler.class, (EventHandler)lst[i+1]);
		        // This clears the snapshot array only; removal itself goes through
		        // listeners.remove.
		        lst[i+1] = null;
		    }
		}
		listeners = null;
	}
	
    public void fireUpdated() {
        // Guaranteed to return a non-null array
        Object[] lst = listeners.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = lst.length - 2; i >= 0; i -= 2) {
            if (lst[i] == EventHandler.class) {
                ((EventHandler) lst[i + 1]).onEvent();
            }
        }
    }    
}
