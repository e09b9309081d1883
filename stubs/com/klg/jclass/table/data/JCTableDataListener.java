/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table.data;

import java.util.EventListener;

/**
 * Told by an AbstractDataSource of each change of its data, so that a table can show it.
 */
public interface JCTableDataListener extends EventListener {

    /**
     * @param source the data that changed
     * @param command one of AbstractDataSource's RESET, ROWS_ADDED, ROW_CHANGED, ROWS_DELETED
     * @param row the first row concerned
     * @param count the number of rows concerned
     */
    void dataChanged(AbstractDataSource source, int command, int row, int count);
}
