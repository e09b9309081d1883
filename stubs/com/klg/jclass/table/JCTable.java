/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellEditor;

import javax.swing.JPanel;

/**
 * A table over a TableDataModel. It keeps the cell editor of the edit in progress, whose value
 * commitEdit stores in the data.
 */
public class JCTable extends JPanel {

    private static final long serialVersionUID = 1L;

    private transient TableDataModel c_dataSource;
    private transient JCCellEditor c_editor;
    private int c_editRow = -1;
    private int c_editColumn = -1;

    /** @return the data the table shows */
    public TableDataModel getDataSource() {
        return c_dataSource;
    }

    /** Sets the data the table shows. */
    public void setDataSource(TableDataModel dataSource) {
        c_dataSource = dataSource;
    }

    /**
     * Starts an edit of a cell with the editor, which the caller has initialized.
     */
    protected void setEditing(JCCellEditor editor, int row, int column) {
        c_editor = editor;
        c_editRow = row;
        c_editColumn = column;
    }

    /** @return the editor of the edit in progress, or null */
    public JCCellEditor getEditor() {
        return c_editor;
    }

    /**
     * Drops the edit in progress.
     *
     * @param cancelEditor whether the editor is told to cancel too
     */
    public void cancelEdit(boolean cancelEditor) {
        JCCellEditor editor = c_editor;
        c_editor = null;
        if (editor != null && cancelEditor) {
            editor.cancelCellEditing();
        }
    }

    /**
     * Ends the edit in progress and stores the editor's value in the cell.
     *
     * @param stopEditor whether the editor must agree to stop first
     * @return whether the value was stored
     */
    public boolean commitEdit(boolean stopEditor) {
        JCCellEditor editor = c_editor;
        if (editor == null) {
            return false;
        }
        if (stopEditor && !editor.stopCellEditing()) {
            return false;
        }
        c_editor = null;
        if (c_dataSource instanceof EditableTableDataModel) {
            return ((EditableTableDataModel) c_dataSource).setTableDataItem(editor.getCellEditorValue(),
                    c_editRow, c_editColumn);
        }
        return false;
    }
}
