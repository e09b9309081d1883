/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.awt.Dimension;
import java.awt.Graphics;

/**
 * A renderer that paints a cell directly on the table's graphics.
 */
public interface JCLightCellRenderer {

    /**
     * Paints the value in the cell, the graphics translated to the cell's drawing area.
     */
    void draw(Graphics g, JCCellInfo cellInfo, Object value, boolean selected);

    /**
     * @return the size the value needs
     */
    Dimension getPreferredSize(Graphics g, JCCellInfo cellInfo, Object value);
}
