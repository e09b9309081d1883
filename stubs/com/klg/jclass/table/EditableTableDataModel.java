/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

/**
 * Table data whose cells can be changed.
 */
public interface EditableTableDataModel extends TableDataModel {

    /** @return whether the value was stored in the cell */
    boolean setTableDataItem(Object value, int row, int column);
}
