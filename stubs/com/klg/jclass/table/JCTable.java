/*
 * Stand-in for the JClass table library (com.klg.jclass), which no registry serves. Written from
 * the calls of this program, with only the members that it uses.
 */
package com.klg.jclass.table;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCLightCellRenderer;
import com.klg.jclass.table.data.AbstractDataSource;
import com.klg.jclass.table.data.JCTableDataListener;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.JTextComponent;

/**
 * A table over a TableDataModel, shown by a Swing JTable: the data's column labels head the
 * columns, its row labels are drawn beside the rows by a JCLightCellRenderer, and each column's
 * cells are drawn by a JCComponentCellRenderer or a JCLightCellRenderer and edited by a
 * JCCellEditor. An AbstractDataSource's changes reach the view.
 */
public class JCTable extends JPanel {

    private static final long serialVersionUID = 1L;
    private static final Insets BORDER = new Insets(1, 1, 1, 1);

    private transient TableDataModel c_dataSource;
    private final Map<Integer, Object> c_renderers = new HashMap<>();
    private final Map<Integer, JCCellEditor> c_editors = new HashMap<>();
    private final Map<Point, Color> c_backgrounds = new HashMap<>();
    private transient JCLightCellRenderer c_rowLabelRenderer;

    private final DataModel c_model = new DataModel();
    private final Editor c_cellEditor = new Editor();
    private final JTable g_table = new JTable(c_model) {
        private static final long serialVersionUID = 1L;

        /**
         * An editor gets the click that starts it through initialize. Swing passes the click on
         * to the editor's component only where that is a combo box or a text field, which take it
         * as their own (the list opens, the text gets the caret).
         */
        @Override
        public boolean editCellAt(int row, int column, EventObject event) {
            return super.editCellAt(row, column, event) && (!(event instanceof MouseEvent)
                    || getEditorComponent() instanceof JComboBox || getEditorComponent() instanceof JTextComponent);
        }
    };
    private final JTable g_rowLabels = new JTable(new RowLabelModel());
    private final transient JCTableDataListener c_listener = (source, command, row, count) -> dataChanged(command, row, count);

    /** An empty table. */
    public JCTable() {
        super(new BorderLayout());
        g_table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        g_table.putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
        g_table.setDefaultRenderer(Object.class, new Renderer(false));
        g_table.setDefaultEditor(Object.class, c_cellEditor);
        g_table.setRowHeight(22);
        g_table.setSurrendersFocusOnKeystroke(true);
        g_rowLabels.setRowHeight(22);
        g_rowLabels.setDefaultRenderer(Object.class, new Renderer(true));
        g_rowLabels.setFocusable(false);
        g_rowLabels.setRowSelectionAllowed(false);
        g_rowLabels.setPreferredScrollableViewportSize(new Dimension(25, 0));
        JScrollPane scroll = new JScrollPane(g_table);
        scroll.setRowHeaderView(g_rowLabels);
        add(scroll, BorderLayout.CENTER);
    }

    /** @return the Swing table that shows the data */
    public JTable getTable() {
        return g_table;
    }

    /** @return the data the table shows */
    public TableDataModel getDataSource() {
        return c_dataSource;
    }

    /**
     * Shows other data; an AbstractDataSource's changes are shown as they happen.
     *
     * @param dataSource the data
     */
    public void setDataSource(TableDataModel dataSource) {
        if (c_dataSource instanceof AbstractDataSource) {
            ((AbstractDataSource) c_dataSource).removeTableDataListener(c_listener);
        }
        c_dataSource = dataSource;
        if (dataSource instanceof AbstractDataSource) {
            ((AbstractDataSource) dataSource).addTableDataListener(c_listener);
        }
        c_model.fireTableStructureChanged();
        ((AbstractTableModel) g_rowLabels.getModel()).fireTableStructureChanged();
    }

    private void dataChanged(int command, int row, int count) {
        int rows = c_model.getRowCount();
        if (command == AbstractDataSource.ROWS_ADDED && row >= 0 && row + count <= rows) {
            c_model.fireTableRowsInserted(row, row + count - 1);
        } else if (command == AbstractDataSource.ROWS_DELETED && row >= 0) {
            c_model.fireTableRowsDeleted(row, row + count - 1);
        } else if (command == AbstractDataSource.ROW_CHANGED && row >= 0 && row < rows) {
            c_model.fireTableRowsUpdated(row, row);
        } else {
            c_model.fireTableDataChanged();
        }
        ((AbstractTableModel) g_rowLabels.getModel()).fireTableDataChanged();
    }

    /**
     * @param column a column
     * @param renderer the renderer of its cells, a component one
     */
    public void setCellRenderer(int column, JCComponentCellRenderer renderer) {
        c_renderers.put(column, renderer);
    }

    /**
     * @param column a column
     * @param renderer the renderer of its cells, a light one
     */
    public void setCellRenderer(int column, JCLightCellRenderer renderer) {
        c_renderers.put(column, renderer);
    }

    /**
     * @param column a column
     * @param editor the editor of its cells; a column without one is not edited
     */
    public void setCellEditor(int column, JCCellEditor editor) {
        c_editors.put(column, editor);
    }

    /**
     * @param renderer the renderer of the row labels
     */
    public void setRowLabelRenderer(JCLightCellRenderer renderer) {
        c_rowLabelRenderer = renderer;
    }

    /**
     * @param row a row
     * @param column a column
     * @param color the cell's background, or null for the table's
     */
    public void setCellBackground(int row, int column, Color color) {
        if (color == null) {
            c_backgrounds.remove(new Point(column, row));
        } else {
            c_backgrounds.put(new Point(column, row), color);
        }
    }

    /** Gives every cell the table's background again. */
    public void clearCellBackgrounds() {
        c_backgrounds.clear();
    }

    /**
     * @param row a row
     * @param column a column
     * @return the cell's own background, or null
     */
    public Color getCellBackground(int row, int column) {
        return c_backgrounds.get(new Point(column, row));
    }

    /**
     * @return the selected rows, as ranges of neighbouring rows in order
     */
    public List<JCCellRange> getSelectedCells() {
        List<JCCellRange> ranges = new ArrayList<>();
        for (int row : g_table.getSelectedRows()) {
            JCCellRange last = ranges.isEmpty() ? null : ranges.get(ranges.size() - 1);
            if (last != null && last.end_row == row - 1) {
                last.end_row = row;
            } else {
                ranges.add(new JCCellRange(row, row));
            }
        }
        return ranges;
    }

    /**
     * Selects rows.
     *
     * @param start the first row
     * @param end the last row
     */
    public void setSelectedRows(int start, int end) {
        g_table.getSelectionModel().setSelectionInterval(start, end);
    }

    /**
     * @return the row at a point of the table, or -1
     */
    public int rowAtPoint(Point point) {
        return g_table.rowAtPoint(point);
    }

    /**
     * Drops the edit in progress.
     *
     * @param cancelEditor whether the editor is told to cancel
     */
    public void cancelEdit(boolean cancelEditor) {
        if (g_table.isEditing()) {
            if (cancelEditor) {
                g_table.getCellEditor().cancelCellEditing();
            } else {
                g_table.removeEditor();
            }
        }
    }

    /**
     * Ends the edit in progress and stores the editor's value in the cell, when the editor
     * changed it.
     *
     * @param stopEditor whether the editor must agree to stop first
     * @return whether an edit was ended
     */
    public boolean commitEdit(boolean stopEditor) {
        if (!g_table.isEditing()) {
            return false;
        }
        if (stopEditor) {
            return g_table.getCellEditor().stopCellEditing();
        }
        Object value = g_table.getCellEditor().getCellEditorValue();
        int row = g_table.getEditingRow();
        int column = g_table.getEditingColumn();
        g_table.removeEditor();
        c_model.setValueAt(value, row, column);
        return true;
    }

    private JCTableCellInfo cellInfo(JTable table, int row, int column, int height, int width) {
        Color background = column >= 0 ? getCellBackground(row, column) : null;
        return new JCTableCellInfo(this, row, column, background != null ? background : table.getBackground(),
                table.getForeground(), table.getSelectionBackground(), table.getSelectionForeground(), BORDER,
                new Rectangle(0, 0, width, height));
    }

    /** The data as Swing sees it. */
    private class DataModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return c_dataSource != null ? c_dataSource.getNumRows() : 0;
        }

        @Override
        public int getColumnCount() {
            return c_dataSource != null ? c_dataSource.getNumColumns() : 0;
        }

        @Override
        public String getColumnName(int column) {
            Object label = c_dataSource.getTableColumnLabel(column);
            return label != null ? label.toString() : "";
        }

        @Override
        public Object getValueAt(int row, int column) {
            return c_dataSource.getTableDataItem(row, column);
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return c_editors.containsKey(column) && c_dataSource instanceof EditableTableDataModel;
        }

        /** Stores the value of an ended edit; an editor that changed nothing writes nothing. */
        @Override
        public void setValueAt(Object value, int row, int column) {
            if (c_cellEditor.c_editor != null && !c_cellEditor.c_editor.isModified()) {
                return;
            }
            ((EditableTableDataModel) c_dataSource).setTableDataItem(value, row, column);
        }
    }

    /** The row labels as Swing sees them: one column whose cells the row label renderer draws. */
    private class RowLabelModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        @Override
        public int getRowCount() {
            return c_model.getRowCount();
        }

        @Override
        public int getColumnCount() {
            return 1;
        }

        @Override
        public Object getValueAt(int row, int column) {
            return null;
        }
    }

    /** Draws a cell with a light renderer. */
    private static class LightComponent extends JComponent {

        private static final long serialVersionUID = 1L;
        private transient JCLightCellRenderer c_renderer;
        private transient JCTableCellInfo c_info;
        private transient Object c_value;
        private boolean c_selected;

        LightComponent set(JCLightCellRenderer renderer, JCTableCellInfo info, Object value, boolean selected) {
            c_renderer = renderer;
            c_info = info;
            c_value = value;
            c_selected = selected;
            return this;
        }

        @Override
        protected void paintComponent(Graphics g) {
            g.setColor(c_selected ? c_info.getSelectedBackground() : c_info.getBackground());
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(c_selected ? c_info.getSelectedForeground() : c_info.getForeground());
            c_renderer.draw(g, c_info, c_value, c_selected);
        }
    }

    /** Hands the drawing of a cell on to the column's renderer. */
    private class Renderer implements TableCellRenderer {

        private final boolean c_rowLabel;
        private final LightComponent g_light = new LightComponent();
        private final DefaultTableCellRenderer g_text = new DefaultTableCellRenderer();

        Renderer(boolean rowLabel) {
            c_rowLabel = rowLabel;
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
                int row, int column) {
            int modelColumn = c_rowLabel ? -1 : table.convertColumnIndexToModel(column);
            Rectangle cell = table.getCellRect(row, column, false);
            JCTableCellInfo info = cellInfo(table, row, modelColumn, cell.height, cell.width);
            Object renderer = c_rowLabel ? c_rowLabelRenderer : c_renderers.get(modelColumn);
            if (renderer instanceof JCComponentCellRenderer) {
                return ((JCComponentCellRenderer) renderer).getRendererComponent(info, value, selected);
            }
            if (renderer instanceof JCLightCellRenderer) {
                return g_light.set((JCLightCellRenderer) renderer, info, value, selected);
            }
            Component text = g_text.getTableCellRendererComponent(table, value, selected, focus, row, column);
            text.setBackground(selected ? info.getSelectedBackground() : info.getBackground());
            return text;
        }
    }

    /** Hands the editing of a cell on to the column's editor. */
    private class Editor extends AbstractCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 1L;
        private transient AWTEvent c_event;
        private transient JCCellEditor c_editor;

        /**
         * A text editor starts on a double click, any other editor on a single one.
         */
        @Override
        public boolean isCellEditable(EventObject event) {
            c_event = event instanceof AWTEvent ? (AWTEvent) event : null;
            if (!(event instanceof MouseEvent)) {
                return true;
            }
            MouseEvent mouse = (MouseEvent) event;
            JCCellEditor editor = c_editors.get(g_table.columnAtPoint(mouse.getPoint()));
            int clicks = editor != null && editor.getComponent() instanceof JTextComponent ? 2 : 1;
            return mouse.getClickCount() >= clicks;
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean selected, int row,
                int column) {
            Rectangle cell = table.getCellRect(row, column, false);
            c_editor = c_editors.get(table.convertColumnIndexToModel(column));
            c_editor.initialize(c_event, cellInfo(table, row, column, cell.height, cell.width), value);
            c_event = null;
            return c_editor.getComponent();
        }

        @Override
        public Object getCellEditorValue() {
            return c_editor.getCellEditorValue();
        }

        @Override
        public boolean stopCellEditing() {
            if (c_editor != null && !c_editor.stopCellEditing()) {
                return false;
            }
            return super.stopCellEditing();
        }

        @Override
        public void cancelCellEditing() {
            if (c_editor != null) {
                c_editor.cancelCellEditing();
            }
            super.cancelCellEditing();
        }
    }
}
