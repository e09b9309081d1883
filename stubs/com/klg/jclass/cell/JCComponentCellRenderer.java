/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.awt.Component;

/**
 * A renderer that hands the table a component to paint the cell with.
 */
public interface JCComponentCellRenderer {

    /**
     * @return the component that shows the value
     */
    Component getRendererComponent(JCCellInfo cellInfo, Object value, boolean selected);
}
