/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellInfo;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * A table cell as its renderer or editor sees it: the table, the row and column, the colours,
 * the border and the area to draw in.
 */
public class JCTableCellInfo implements JCCellInfo {

    private final JCTable c_table;
    private final int c_row;
    private final int c_column;
    private final Color c_background;
    private final Color c_foreground;
    private final Color c_selectedBackground;
    private final Color c_selectedForeground;
    private final Insets c_border;
    private final Rectangle c_area;

    /**
     * @param table the table
     * @param row the row, -1 for a column label
     * @param column the column, -1 for a row label
     * @param background the background
     * @param foreground the foreground
     * @param selectedBackground the background when selected
     * @param selectedForeground the foreground when selected
     * @param border the border around the drawing area
     * @param area the drawing area, at 0, 0
     */
    public JCTableCellInfo(JCTable table, int row, int column, Color background, Color foreground,
            Color selectedBackground, Color selectedForeground, Insets border, Rectangle area) {
        c_table = table;
        c_row = row;
        c_column = column;
        c_background = background;
        c_foreground = foreground;
        c_selectedBackground = selectedBackground;
        c_selectedForeground = selectedForeground;
        c_border = border;
        c_area = area;
    }

    /** @return the table */
    public JCTable getTable() {
        return c_table;
    }

    /** @return the row */
    public int getRow() {
        return c_row;
    }

    /** @return the column */
    public int getColumn() {
        return c_column;
    }

    /** @return the border around the drawing area */
    public Insets getBorderInsets() {
        return c_border;
    }

    /** @return the drawing area */
    public Rectangle getDrawingArea() {
        return c_area;
    }

    /** {@inheritDoc} */
    @Override
    public Color getBackground() {
        return c_background;
    }

    /** {@inheritDoc} */
    @Override
    public Color getForeground() {
        return c_foreground;
    }

    /** {@inheritDoc} */
    @Override
    public Color getSelectedBackground() {
        return c_selectedBackground;
    }

    /** {@inheritDoc} */
    @Override
    public Color getSelectedForeground() {
        return c_selectedForeground;
    }
}
