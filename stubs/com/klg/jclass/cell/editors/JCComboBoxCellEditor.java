/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell.editors;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellEditorListener;
import com.klg.jclass.cell.JCCellEditorSupport;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCKeyModifier;

import java.awt.AWTEvent;
import java.awt.Component;
import java.util.Objects;

import javax.swing.JComboBox;

/**
 * A combo box that edits a cell: it selects the cell's value among its items.
 */
public class JCComboBoxCellEditor extends JComboBox<Object> implements JCCellEditor {

    private static final long serialVersionUID = 1L;

    /** Tells the listeners of stopped and cancelled edits. */
    protected JCCellEditorSupport c_support = new JCCellEditorSupport();
    private Object c_initial;

    /** An editor with no items. */
    public JCComboBoxCellEditor() {
        super();
    }

    /** {@inheritDoc} */
    @Override
    public void initialize(AWTEvent event, JCCellInfo cellInfo, Object value) {
        c_initial = value;
        setSelectedItem(value);
    }

    /** {@inheritDoc} */
    @Override
    public Component getComponent() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public Object getCellEditorValue() {
        return getSelectedItem();
    }

    /** {@inheritDoc} */
    @Override
    public boolean stopCellEditing() {
        c_support.fireStopEditing(this);
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isModified() {
        return !Objects.equals(c_initial, getSelectedItem());
    }

    /** {@inheritDoc} */
    @Override
    public void cancelCellEditing() {
        setSelectedItem(c_initial);
        c_support.fireCancelEditing(this);
    }

    /** {@inheritDoc} */
    @Override
    public JCKeyModifier[] getReservedKeys() {
        return new JCKeyModifier[0];
    }

    /** {@inheritDoc} */
    @Override
    public void addCellEditorListener(JCCellEditorListener listener) {
        c_support.addCellEditorListener(listener);
    }

    /** {@inheritDoc} */
    @Override
    public void removeCellEditorListener(JCCellEditorListener listener) {
        c_support.removeCellEditorListener(listener);
    }
}
