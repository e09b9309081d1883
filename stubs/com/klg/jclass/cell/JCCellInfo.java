/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.awt.Color;

/**
 * What a cell renderer or editor is told about the cell it works on: its colours.
 */
public interface JCCellInfo {

    /** @return the cell's background colour */
    Color getBackground();

    /** @return the cell's foreground colour */
    Color getForeground();

    /** @return the background colour of a selected cell */
    Color getSelectedBackground();

    /** @return the foreground colour of a selected cell */
    Color getSelectedForeground();
}
