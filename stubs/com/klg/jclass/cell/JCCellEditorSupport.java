/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.cell;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

/**
 * Keeps an editor's listeners and tells them of its stopped and cancelled edits.
 */
public class JCCellEditorSupport {

    private final List<JCCellEditorListener> c_listeners = new ArrayList<>();

    /** Adds a listener. */
    public synchronized void addCellEditorListener(JCCellEditorListener listener) {
        if (listener != null && !c_listeners.contains(listener)) {
            c_listeners.add(listener);
        }
    }

    /** Removes a listener. */
    public synchronized void removeCellEditorListener(JCCellEditorListener listener) {
        c_listeners.remove(listener);
    }

    /** Tells every listener that the edit of source stopped. */
    public void fireStopEditing(Object source) {
        for (JCCellEditorListener listener : new ArrayList<>(c_listeners)) {
            listener.editingStopped(new EventObject(source));
        }
    }

    /** Tells every listener that the edit of source was cancelled. */
    public void fireCancelEditing(Object source) {
        for (JCCellEditorListener listener : new ArrayList<>(c_listeners)) {
            listener.editingCanceled(new EventObject(source));
        }
    }
}
