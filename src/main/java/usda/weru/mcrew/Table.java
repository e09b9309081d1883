package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellEditorListener;
import com.klg.jclass.cell.JCCellEditorSupport;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCKeyModifier;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import usda.weru.mcrew.InputLimits.TableStatus;

/**
 * The management table: a JCTable over a ManageData with the configured columns, the crop
 * intervals beside the rows, cells coloured by the checks of their values, and the row commands
 * of the keys (Delete, Ctrl+C, Ctrl+X, Ctrl+V) and the popup menu.
 */
public class Table extends JPanel implements KeyListener {

    private static final long serialVersionUID = 1L;
    private static final Logger LOGGER = Logger.getLogger(Table.class);

    private final ManageData c_data;
    private final JCTable c_jcTable = new JCTable();
    private final MyMouseAdapter c_mouseAdapter = new MyMouseAdapter();

    /**
     * @param data the management the table edits
     */
    public Table(ManageData data) {
        super(new BorderLayout());
        c_data = data;
        add(c_jcTable, BorderLayout.CENTER);
        c_jcTable.setRowLabelRenderer(new CropIntervalColorCellRenderer());
        TextCell renderer = new TextCell();
        for (int column = 0; column < MCREWConfig.getNumCols(); column++) {
            c_jcTable.setCellRenderer(column, renderer);
            if (column == 0 || column >= 3) {
                c_jcTable.setCellEditor(column, new TextEditor());
            }
        }
        c_jcTable.setDataSource(data);
        data.addTableDataListener((source, command, row, count) -> showChecks());
        c_jcTable.getTable().addKeyListener(this);
        c_jcTable.getTable().addMouseListener(c_mouseAdapter);
        showChecks();
    }

    /**
     * @return the table of the library that shows the data
     */
    public JCTable getJCTable() {
        return c_jcTable;
    }

    /**
     * @param status the check of a value
     * @return the background of a cell with that check, or null for the table's own
     */
    public static Color getStatusColor(TableStatus status) {
        switch (status) {
            case NOSAVE:
                return new Color(255, 140, 140);
            case WARNSAVE:
                return new Color(255, 240, 120);
            case INIT:
                return new Color(200, 220, 255);
            default:
                return null;
        }
    }

    /** Colours the cells by ManageData.checkData's highlights. */
    private void showChecks() {
        c_jcTable.clearCellBackgrounds();
        for (ManageData.Highlight mark : c_data.checkData()) {
            c_jcTable.setCellBackground(mark.getRow(), mark.getColumn(), getStatusColor(mark.getColor()));
        }
        c_jcTable.repaint();
    }

    /**
     * @return the selected rows; a range reaching past the data ends at its last row, unless the
     *         range is only the blank row after it
     */
    List<JCCellRange> selectedRanges() {
        List<JCCellRange> ranges = new ArrayList<>();
        for (JCCellRange range : c_jcTable.getSelectedCells()) {
            if (range.start_row < c_data.size()) {
                range.end_row = Math.min(range.end_row, c_data.size() - 1);
            }
            ranges.add(range);
        }
        return ranges;
    }

    private int firstSelectedRow() {
        int row = c_jcTable.getTable().getSelectedRow();
        return row < 0 ? c_data.size() : Math.min(row, c_data.size());
    }

    /** Inserts a row before the first selected one, dated like the row before it. */
    public void insertRow() {
        c_data.insertRow(firstSelectedRow());
    }

    /** Deletes the selected rows. */
    public void deleteRows() {
        c_data.deleteSelectedRows(selectedRanges());
    }

    /** Puts back the rows of the last delete. */
    public void undoDelete() {
        c_data.undoDeleteRows();
    }

    /** Moves the selected rows to the editor's clipboard. */
    public void cut() {
        c_data.cutRows(selectedRanges());
    }

    /** Copies the selected rows to the editor's clipboard. */
    public void copy() {
        c_data.copyRows(selectedRanges());
    }

    /** Inserts copies of the clipboard's rows at the first selected row. */
    public void paste() {
        c_data.pasteRows(firstSelectedRow());
    }

    /**
     * Shifts the dates of the selected rows.
     *
     * @param change the field and the amount
     * @return whether the dates were changed (no row left years 1 to 99)
     */
    public boolean changeDates(DateChange change) {
        return c_data.changeDates(selectedRanges(), change);
    }

    /**
     * Gives the selected rows one date.
     *
     * @param date the date
     */
    public void setDates(JulianCalendar date) {
        c_data.changeDates(selectedRanges(), date);
    }

    /** Makes the first selected row the pivot of the rotation. */
    public void setPivot() {
        c_data.setPivot(Math.min(firstSelectedRow(), Math.max(0, c_data.size() - 1)));
        c_data.fireDataReset();
    }

    /**
     * Asks how to change the dates of the selected rows: shift them by days, months or years, or
     * set one date; then does it.
     */
    public void changeDatesDialog() {
        JRadioButton shift = new JRadioButton("Shift by", true);
        JRadioButton set = new JRadioButton("Set to date (d/m/y)");
        ButtonGroup group = new ButtonGroup();
        group.add(shift);
        group.add(set);
        JSpinner amount = new JSpinner();
        amount.setValue(1);
        JComboBox<String> unit = new JComboBox<>(new String[]{"Days", "Months", "Years"});
        JTextField date = new JTextField(8);
        JPanel panel = new JPanel(new GridLayout(2, 3, 4, 4));
        panel.add(shift);
        panel.add(amount);
        panel.add(unit);
        panel.add(set);
        panel.add(date);
        panel.add(new JLabel());
        if (JOptionPane.showConfirmDialog(this, panel, "Change dates", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        if (shift.isSelected()) {
            int[] fields = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
            changeDates(new DateChange(fields[unit.getSelectedIndex()], (Integer) amount.getValue()));
            return;
        }
        try {
            JulianCalendar newDate = new JulianCalendar(1, 0, 1);
            newDate.setDate(date.getText().trim());
            newDate.getDate();
            setDates(newDate);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, "Not a date of the rotation (d/m/y): " + date.getText(),
                    "Change dates", JOptionPane.ERROR_MESSAGE);
        }
    }

    /** {@inheritDoc} Ctrl+C, Ctrl+X and Ctrl+V copy, cut and paste rows. */
    @Override
    public void keyPressed(KeyEvent e) {
        if (!e.isControlDown()) {
            return;
        }
        switch (e.getKeyCode()) {
            case KeyEvent.VK_C:
                copy();
                break;
            case KeyEvent.VK_X:
                cut();
                break;
            case KeyEvent.VK_V:
                paste();
                break;
            default:
                break;
        }
    }

    /** {@inheritDoc} Delete deletes the selected rows. */
    @Override
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_DELETE) {
            deleteRows();
        }
    }

    /** {@inheritDoc} Typed keys give no command. */
    @Override
    public void keyTyped(KeyEvent e) {
        LOGGER.debug("Key typed: " + e.getKeyChar());
    }

    /**
     * Opens the table's popup menu of row commands on a right click.
     */
    public class MyMouseAdapter extends MouseAdapter {

        /** {@inheritDoc} */
        @Override
        public void mousePressed(MouseEvent e) {
            if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
                return;
            }
            int row = c_jcTable.rowAtPoint(e.getPoint());
            if (row >= 0 && !c_jcTable.getTable().isRowSelected(row)) {
                c_jcTable.setSelectedRows(row, row);
            }
            JPopupMenu menu = new JPopupMenu();
            addItem(menu, "Insert row", Table.this::insertRow);
            addItem(menu, "Delete rows", Table.this::deleteRows);
            addItem(menu, "Undo delete", Table.this::undoDelete);
            menu.addSeparator();
            addItem(menu, "Cut", Table.this::cut);
            addItem(menu, "Copy", Table.this::copy);
            addItem(menu, "Paste", Table.this::paste);
            menu.addSeparator();
            addItem(menu, "Change dates...", Table.this::changeDatesDialog);
            addItem(menu, "Set pivot here", Table.this::setPivot);
            menu.show(e.getComponent(), e.getX(), e.getY());
        }

        private void addItem(JPopupMenu menu, String text, Runnable command) {
            JMenuItem item = new JMenuItem(text);
            item.addActionListener(event -> command.run());
            menu.add(item);
        }
    }

    /**
     * @return the text of a cell's value: names and numbers as they are, several values joined,
     *         dates as dd/mm/yy, nothing for an empty cell
     */
    static String text(Object value) {
        if (value == null || value == ManageData.EMPTY_OBJECT) {
            return "";
        }
        if (value instanceof String[]) {
            return String.join(", ", (String[]) value);
        }
        return value.toString();
    }

    /** Draws a cell's value as text; a cell the row has nothing for takes the disabled colour. */
    private static class TextCell extends JLabel implements JCComponentCellRenderer {

        private static final long serialVersionUID = 1L;

        TextCell() {
            setOpaque(true);
        }

        @Override
        public Component getRendererComponent(JCCellInfo info, Object value, boolean selected) {
            setText(text(value));
            Color background = value == null ? MCREWConfig.getDisabledColor() : info.getBackground();
            setBackground(selected ? info.getSelectedBackground() : background);
            setForeground(selected ? info.getSelectedForeground() : info.getForeground());
            return this;
        }
    }

    /** Edits a cell's value as text: a date as d/m/y, a parameter in the display unit. */
    private static class TextEditor extends JTextField implements JCCellEditor {

        private static final long serialVersionUID = 1L;
        private final transient JCCellEditorSupport c_support = new JCCellEditorSupport();
        private String c_initial = "";

        @Override
        public void initialize(AWTEvent event, JCCellInfo info, Object value) {
            c_initial = text(value);
            setText(c_initial);
        }

        @Override
        public Component getComponent() {
            return this;
        }

        @Override
        public Object getCellEditorValue() {
            return getText().trim();
        }

        @Override
        public boolean stopCellEditing() {
            c_support.fireStopEditing(this);
            return true;
        }

        @Override
        public boolean isModified() {
            return !getText().equals(c_initial);
        }

        @Override
        public void cancelCellEditing() {
            setText(c_initial);
            c_support.fireCancelEditing(this);
        }

        @Override
        public JCKeyModifier[] getReservedKeys() {
            return new JCKeyModifier[0];
        }

        @Override
        public void addCellEditorListener(JCCellEditorListener listener) {
            c_support.addCellEditorListener(listener);
        }

        @Override
        public void removeCellEditorListener(JCCellEditorListener listener) {
            c_support.removeCellEditorListener(listener);
        }
    }
}
