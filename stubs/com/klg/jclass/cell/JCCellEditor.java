/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.awt.AWTEvent;
import java.awt.Component;

/**
 * An editor of one cell at a time.
 */
public interface JCCellEditor {

    /** Starts an edit of the value, after the event that began it. */
    void initialize(AWTEvent event, JCCellInfo cellInfo, Object value);

    /** @return the component that edits */
    Component getComponent();

    /** @return the edited value */
    Object getCellEditorValue();

    /** @return whether the edit may stop */
    boolean stopCellEditing();

    /** @return whether the value was changed */
    boolean isModified();

    /** Drops the edit. */
    void cancelCellEditing();

    /** @return the keys the editor keeps for itself */
    JCKeyModifier[] getReservedKeys();

    /** Adds a listener. */
    void addCellEditorListener(JCCellEditorListener listener);

    /** Removes a listener. */
    void removeCellEditorListener(JCCellEditorListener listener);
}
