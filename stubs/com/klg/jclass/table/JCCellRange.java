/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

/**
 * A range of rows; start_row may be after end_row when the selection was made upward.
 */
public class JCCellRange {

    /** The first row of the range. */
    public int start_row;
    /** The last row of the range. */
    public int end_row;

    /**
     * @param start_row the first row
     * @param end_row the last row
     */
    public JCCellRange(int start_row, int end_row) {
        this.start_row = start_row;
        this.end_row = end_row;
    }
}
