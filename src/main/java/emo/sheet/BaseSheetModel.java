/*
 * Keeps three separate listener registries for a sheet model (sheet property changes, table data
 * handlers and auditing), each stored as flat class/listener pairs and notified from the last pair
 * to the first. Alongside them, funVec holds function handlers sorted by function id, and
 * registerFunListener, getFunction and unRegisterFunListener maintain it together. A single
 * DataEvent is reused: fireEvents and fireZoomChanged only update its sheet index before telling
 * the given view what changed. dispose empties and drops every registry and the shared state,
 * after which only the null-checked remove methods stay usable.
 */
package emo.sheet;

import com.javax.swing.event.EventListenerList;

import emo.book.model.DataEvent;
import emo.book.model.SheetChangeEvent;
import emo.book.model.SheetChangeListener;
import emo.book.model.SheetEvent;
import emo.book.model.SheetListener;
import emo.book.model.SheetView;
import emo.commonkit.CellTextUtil;

import java.io.Serializable;
import java.util.Vector;

abstract class BaseSheetModel implements Serializable {

    private EventListenerList sheetListenerList = new EventListenerList();// 记录关注数据的观察者

    protected EventListenerList tableListenerList = new EventListenerList();// 记录关注事件的观察者

    private EventListenerList auditingListenerList = new EventListenerList();// 关注审阅的观察者

    /**
     * Shared mutable event; fireEvents and fireZoomChanged overwrite its sheet index in place, so
     * a reader only sees the index from the most recent call.
     */
    protected DataEvent event = new DataEvent(this);

    boolean resetFlag = true;

    boolean lastUndoFlag;

    /**
     * Handlers kept in ascending getFunID order; it stays null until the first registerFunListener
     * call, and each lookup method treats null as an empty list.
     */
    Vector<FunctionHandler> funVec;

    private void fireChangeAuditing(SheetEvent event) {

        // Event list listeners get the event, each listener has an
        // associated event type,Event list 存储数据的格式:Class,Listener,
        // The event type is it's class The event list is a flat Array of the
        // form: <class><Listener><class><Listener>...

        Object[] listeners = auditingListenerList.getListenerList();

        // process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetListener.class) {
                // listener that was interested
                ((SheetListener) listeners[i + 1]).onModelChanged(event);
            }
        }
    }

    /**
     * 通知关注Sheet属性变化的观察者
     *
     * @param e
     *            Sheet属性变化事件
     */
    private void fireChangeSheetProperty(SheetChangeEvent e) {

        // Same reverse walk over class/listener pairs as fireChangeAuditing, delivering
        // onRangeChanged only to pairs registered under SheetChangeListener.class.
        Object[] listeners = sheetListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetChangeListener.class) {
                ((SheetChangeListener) listeners[i + 1]).onRangeChanged(e);
            }
        }
    }

    public void addAuditingListener(SheetListener l) {
        auditingListenerList.add(SheetListener.class, l);
    }

    public void addSheetListener(SheetChangeListener listener) {
        sheetListenerList.add(SheetChangeListener.class, listener);
    }

    public void addTableModelListener(emo.book.model.FunctionHandler listener) {
        tableListenerList.add(emo.book.model.FunctionHandler.class, listener);
    }

    /**
     * 释放所有资源,使用对象不再使用时,调用此方法回收资源
     *
     */
    void dispose() {
        // Each registry is emptied pair by pair before its field is set to null, and the matching
        // slot of the fetched array is cleared as well.
        Object[] listeners = tableListenerList.getListenerList();

        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == emo.book.model.FunctionHandler.class) {
                tableListenerList.remove(emo.book.model.FunctionHandler.class,
                        (emo.book.model.FunctionHandler) listeners[i + 1]);
                listeners[i + 1] = null;
            }
        }
        // After this point only the null-checked remove methods remain callable on this registry.
        tableListenerList = null;
        listeners = sheetListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetChangeListener.class) {
                sheetListenerList.remove(SheetChangeListener.class, (SheetChangeListener) listeners[i + 1]);
                listeners[i + 1] = null;
            }
        }
        sheetListenerList = null;
        listeners = auditingListenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == SheetListener.class) {
                auditingListenerList.remove(SheetListener.class, (SheetListener) listeners[i + 1]);
                listeners[i + 1] = null;
            }
        }
        auditingListenerList = null;
        // The shared event and the handler list are dropped too; getFunction and
        // unRegisterFunListener then behave as on an empty list, while registerFunListener starts
        // a fresh one.
        event = null;
        funVec = null;
    }

    public void fireChangeAuditing() {
        fireChangeAuditing(new SheetEvent(this));
    }

    public void fireChangeSheet(int sheetIndex, int type) {
        fireChangeSheetProperty(new SheetChangeEvent(this, sheetIndex, type));
    }

    /**
     * Records the sheet index on the shared event, then passes the change type straight to the
     * view; no registered listener is notified here.
     */
    public void fireEvents(SheetView source, int sheetIndex, long type) {
        event.setSheetIndex(sheetIndex);
        source.markChanged(type);
    }

    boolean fireTableChanged(DataEvent event) {

        // Event list listeners get the event, each listener has an
        // associated event type,Event list 存储数据的格式:Class,Listener,
        // The event type is it's class The event list is a flat Array of the
        // form: <class><Listener><class><Listener>...

        Object[] listeners = tableListenerList.getListenerList();
        // Reports whether at least one FunctionHandler pair received the event, so a caller can
        // tell an unheard change from a handled one.
        boolean handled = false;
        // process the listeners last to first, notifying those
        // that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == emo.book.model.FunctionHandler.class) {
                // listener that was interested
                ((emo.book.model.FunctionHandler) listeners[i + 1]).onTableChanged(event);
                handled = true;
            }
        }
        return handled;
    }

    /**
     * Same as fireEvents, with the fixed change type 2147483648L.
     */
    public void fireZoomChanged(SheetView source, int sheetIndex) {
        event.setSheetIndex(sheetIndex);
        source.markChanged(2147483648L);
    }

    /**
     * Header text comes entirely from CellTextUtil.toColumnLetters; this model keeps no column
     * names of its own.
     */
    public String getColumnName(int columnIndex) {
        return CellTextUtil.toColumnLetters(columnIndex);
    }

    /**
     * Scans from the end, so when several handlers share an id the one inserted last wins; returns
     * null when the list is missing or has no match.
     */
    public FunctionHandler getFunction(int id) {
        if (funVec != null) {
            for (int i = funVec.size() - 1; i >= 0; i--) {
                if (id == funVec.get(i).getFunID()) {
                    return funVec.get(i);
                }
            }
        }
        return null;
    }

    public boolean getLastUndoFlag() {
        return lastUndoFlag;
    }

    public boolean getResetFlag() {
        return resetFlag;
    }

    /**
     * Inserts after the last handler whose id is not greater, which keeps ascending order with
     * equal ids in arrival order; e.g. ids [2, 5, 9] plus a new 5 passes 9, stops at 5 and inserts
     * at index 2, giving [2, 5, 5, 9]. Always returns true.
     */
    public boolean registerFunListener(FunctionHandler fun) {
        int index;
        if (funVec != null) {
            index = fun.getFunID();
            for (int i = funVec.size() - 1; i >= 0; i--) {
                if (index >= funVec.get(i).getFunID()) {
                    funVec.insertElementAt(fun, i + 1);
                    return true;
                }
            }
            // Reached when every existing id is larger, so the new handler becomes the first
            // element.
            funVec.insertElementAt(fun, 0);
            return true;
        } else {
            funVec = new Vector<FunctionHandler>();
            funVec.add(fun);
            return true;
        }
    }

    public void removeAuditingListener(SheetListener l) {
        if (auditingListenerList != null) {
            auditingListenerList.remove(SheetListener.class, l);
        }
    }

    /**
     * Besides removing the given listener, when it is an embedded SheetView every other embedded
     * SheetView whose active sheet has the same sheet id is removed too, so all views of that
     * sheet detach together.
     */
    public void removeEmbedTableModelListener(emo.book.model.FunctionHandler listener) {

        if (tableListenerList != null) {
            tableListenerList.remove(emo.book.model.FunctionHandler.class, listener);
            if (listener instanceof emo.ss.embed.SheetView) {
                int flag = ((emo.ss.embed.SheetView) listener).getActiveSheet().getSheetID();
                Object[] listeners = tableListenerList.getListenerList();
                for (int i = listeners.length - 2; i >= 0; i -= 2) {
                    if (listeners[i] == emo.book.model.FunctionHandler.class
                            && listeners[i + 1] instanceof emo.ss.embed.SheetView
                            && flag == ((emo.ss.embed.SheetView) listeners[i + 1]).getActiveSheet()
                                    .getSheetID()) {
                        tableListenerList.remove(emo.book.model.FunctionHandler.class,
                                (emo.book.model.FunctionHandler) listeners[i + 1]);
                    }
                }
            }
        }
    }

    public void removeSheetListener(SheetChangeListener listener) {
        if (sheetListenerList != null) {
            sheetListenerList.remove(SheetChangeListener.class, listener);
        }
    }

    public void removeTableModelListener(emo.book.model.FunctionHandler listener) {

        if (tableListenerList != null) {
            tableListenerList.remove(emo.book.model.FunctionHandler.class, listener);
        }
    }

    public void setLastUndoFlag(boolean flag) {
        lastUndoFlag = flag;
    }

    /**
     * Removes only the last handler with that id, the same one getFunction would return; earlier
     * duplicates stay registered.
     */
    public void unRegisterFunListener(int id) {
        if (funVec != null) {
            for (int i = funVec.size() - 1; i >= 0; i--) {
                if (id == funVec.get(i).getFunID()) {
                    funVec.removeElementAt(i);
                    return;
                }
            }
        }
    }

    /**
     * Removes by equals rather than by id, and only the first match in list order.
     */
    public void unRegisterFunListener(FunctionHandler fun) {
        if (funVec != null) {
            funVec.remove(fun);
        }
    }
}
