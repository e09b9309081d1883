/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table.data;

import com.klg.jclass.table.TableDataModel;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of a table's data that tells its listeners, the tables that show it, of every change.
 */
public abstract class AbstractDataSource implements TableDataModel {

    /** All the data may have changed. */
    public static final int RESET = 0;
    /** Rows were inserted. */
    public static final int ROWS_ADDED = 1;
    /** One row changed. */
    public static final int ROW_CHANGED = 2;
    /** Rows were removed. */
    public static final int ROWS_DELETED = 3;

    private final transient List<JCTableDataListener> c_listeners = new CopyOnWriteArrayList<>();

    /** Adds a listener. */
    public void addTableDataListener(JCTableDataListener listener) {
        c_listeners.add(listener);
    }

    /** Removes a listener. */
    public void removeTableDataListener(JCTableDataListener listener) {
        c_listeners.remove(listener);
    }

    private void fire(int command, int row, int count) {
        for (JCTableDataListener listener : c_listeners) {
            listener.dataChanged(this, command, row, count);
        }
    }

    /** Tells the listeners that all the data may have changed. */
    public void fireDataReset() {
        fire(RESET, 0, getNumRows());
    }

    /** Tells the listeners that count rows were inserted at start. */
    public void fireRowsAdded(int start, int count) {
        fire(ROWS_ADDED, start, count);
    }

    /** Tells the listeners that a row changed. */
    public void fireRowChanged(int row) {
        fire(ROW_CHANGED, row, 1);
    }

    /** Tells the listeners that count rows were removed at start. */
    public void fireRowDeleted(int start, int count) {
        fire(ROWS_DELETED, start, count);
    }
}
