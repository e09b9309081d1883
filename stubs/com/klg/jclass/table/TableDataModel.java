/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

/**
 * The data a table shows: its cells and its row and column labels.
 */
public interface TableDataModel {

    /** @return the value of a cell, or null */
    Object getTableDataItem(int row, int column);

    /** @return the number of rows */
    int getNumRows();

    /** @return the number of columns */
    int getNumColumns();

    /** @return the label of a row, or null */
    Object getTableRowLabel(int row);

    /** @return the label of a column, or null */
    Object getTableColumnLabel(int column);
}
