/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Told when a cell editor stops or cancels its edit.
 */
public interface JCCellEditorListener extends EventListener {

    /** The editor's value is to be stored. */
    void editingStopped(EventObject event);

    /** The edit is dropped. */
    void editingCanceled(EventObject event);
}
