package emo.book.model;

import java.util.EventListener;

/**
 * TableChangeListener - told when a sheet model's table data changes.
 */
public interface TableChangeListener extends EventListener {
    void tableChanged(DataEvent event);
}
