/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell.renderers;

import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;

import java.awt.Component;

import javax.swing.JComboBox;

/**
 * A combo box that shows a cell's value as its selected item.
 */
public class JCComboBoxCellRenderer extends JComboBox<Object> implements JCComponentCellRenderer {

    private static final long serialVersionUID = 1L;

    /** {@inheritDoc} */
    @Override
    public Component getRendererComponent(JCCellInfo cellInfo, Object value, boolean selected) {
        setSelectedItem(value);
        setBackground(selected ? cellInfo.getSelectedBackground() : cellInfo.getBackground());
        setForeground(selected ? cellInfo.getSelectedForeground() : cellInfo.getForeground());
        return this;
    }
}
