package usda.weru.mcrew;

import com.klg.jclass.cell.JCCellEditor;
import com.klg.jclass.cell.JCCellEditorListener;
import com.klg.jclass.cell.JCCellEditorSupport;
import com.klg.jclass.cell.JCCellInfo;
import com.klg.jclass.cell.JCComponentCellRenderer;
import com.klg.jclass.cell.JCKeyModifier;
import com.klg.jclass.table.JCCellRange;
import com.klg.jclass.table.JCTable;

import de.schlichtherle.truezip.file.TFile;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;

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
import javax.swing.JScrollPane;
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
        // The row labels show the crop intervals.
        c_jcTable.setRowLabelRenderer(new CropIntervalColorCellRenderer());
        TextCell renderer = new TextCell();
        // One action's choices serve both the kilflag column's renderer and its editor.
        Hashtable<String, String> killChoices = MCREWConfig.getObjectMeta("operation")
                .getActionMeta(new Identity(31, "P")).getParamChoices("kilflag");
        // Columns are set up by their configured tag; any other tag becomes a plain text column.
        for (int column = 0; column < MCREWConfig.getNumCols(); column++) {
            String tag = MCREWConfig.getTagName(column);
            if (tag.equals("operationname") || tag.equals("cropname")) {
                FileDropDown.FileType type = tag.equals("operationname") ? FileDropDown.FileType.Operation
                        : FileDropDown.FileType.Crop;
                // Separate drop-downs for drawing and for editing, so the cell being edited does
                // not change how the others are drawn.
                c_jcTable.setCellRenderer(column, fileDropDown(type));
                c_jcTable.setCellEditor(column, fileDropDown(type));
            } else if (tag.equals("kilflag")) {
                c_jcTable.setCellRenderer(column, new KillComboBoxCellRenderer(killChoices));
                c_jcTable.setCellEditor(column, new KillComboBoxCellEditor(killChoices));
            } else {
                // One renderer serves every text column; it is filled anew for each cell it draws.
                c_jcTable.setCellRenderer(column, renderer);
                c_jcTable.setCellEditor(column, new TextEditor());
            }
        }
        c_jcTable.setDataSource(data);
        // Every change, whatever its command, redraws all the check colours.
        data.addTableDataListener((source, command, row, count) -> showChecks());
        c_jcTable.getTable().addKeyListener(this);
        c_jcTable.getTable().addMouseListener(c_mouseAdapter);
        // The listener fires only on later changes, so the first colours are set here.
        showChecks();
    }

    private FileDropDown fileDropDown(FileDropDown.FileType type) {
        FileDropDown dropDown = new FileDropDown(type);
        dropDown.setTable(this);
        dropDown.setMouseAdapter(c_mouseAdapter);
        // The drop-down lists the directory configured for operations or for crops.
        dropDown.setFile(new TFile(MCREWConfig.getDirectoryName(type == FileDropDown.FileType.Operation ? "operation" : "crop")));
        return dropDown;
    }

    /**
     * @return the mouse adapter of the table's popup menu and drill-down screen
     */
    public MyMouseAdapter getMouseAdapter() {
        return c_mouseAdapter;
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
        // status must not be null: a switch on a null enum throws NullPointerException.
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
        // Cleared first, so a cell whose value now passes loses its old colour.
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
            // Data rows run from 0 to size-1; row size is the blank row for a new entry. With 5
            // rows, rows 3 to 7 become 3 to 4; a range starting at 5 is kept as it is.
            if (range.start_row < c_data.size()) {
                range.end_row = Math.min(range.end_row, c_data.size() - 1);
            }
            ranges.add(range);
        }
        return ranges;
    }

    private int firstSelectedRow() {
        int row = c_jcTable.getTable().getSelectedRow();
        // No selection, or one past the data, gives size, the blank row, so inserts and pastes
        // append. With 5 rows, row 8 gives 5.
        return row < 0 ? c_data.size() : Math.min(row, c_data.size());
    }

    /**
     * Loads the value of the cell being edited, a database file chosen in its drop-down, into the
     * cell's row.
     */
    public void addColumnData() {
        // Only a file chosen in a drop-down is loaded; typed text is not.
        if (c_jcTable.getTable().isEditing() && c_jcTable.getTable().getCellEditor().getCellEditorValue() instanceof TFile) {
            addColumnData((TFile) c_jcTable.getTable().getCellEditor().getCellEditorValue());
        }
    }

    /**
     * Loads a database file into the row being edited, or else the first selected row: an
     * operation file (a new row when the row is the blank one after the data), or a crop file
     * into a row whose operation carries a crop.
     *
     * @param file the operation (.oprn) or crop (.crop) file
     */
    public void addColumnData(TFile file) {
        // The row being edited wins over the selection, so a choice lands in the drop-down's own
        // row.
        int row = c_jcTable.getTable().isEditing() ? c_jcTable.getTable().getEditingRow() : firstSelectedRow();
        // Any name not ending in .oprn, in any case, is taken as a crop.
        String object = file.getName().toLowerCase().endsWith(".oprn") ? "operation" : "crop";
        // The blank row has no operation to carry a crop.
        if (object.equals("crop") && row >= c_data.size()) {
            LOGGER.warn("A crop needs a row with an operation: " + file);
            return;
        }
        c_data.readDataObject(row, object, file.getPath());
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
        // Keeps the pivot on a data row: with 5 rows and no selection, 5 becomes 4; an empty table
        // gives 0.
        c_data.setPivot(Math.min(firstSelectedRow(), Math.max(0, c_data.size() - 1)));
        // Listeners are told the whole data changed, not one row.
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
        // The spinner's default number model holds Integers, which the cast below relies on.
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
        // Cancel or closing the dialog changes nothing.
        if (JOptionPane.showConfirmDialog(this, panel, "Change dates", JOptionPane.OK_CANCEL_OPTION)
                != JOptionPane.OK_OPTION) {
            return;
        }
        if (shift.isSelected()) {
            // Must stay in the order of the unit combo's items.
            int[] fields = {Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR};
            changeDates(new DateChange(fields[unit.getSelectedIndex()], (Integer) amount.getValue()));
            return;
        }
        try {
            JulianCalendar newDate = new JulianCalendar(1, 0, 1);
            newDate.setDate(date.getText().trim());
            // Makes the calendar check its fields, so a day such as 31/04 throws here; any
            // RuntimeException shows the message and leaves the dates unchanged.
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
        // Only Ctrl chords give commands here; Delete is handled on release.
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
        // Logged only.
        LOGGER.debug("Key typed: " + e.getKeyChar());
    }

    /**
     * Opens the table's popup menu of row commands on a right click, and the drill-down screen of
     * a cell.
     */
    public class MyMouseAdapter extends MouseAdapter {

        /**
         * @param event a mouse event on a cell's editor
         * @return the same event on the table
         */
        public MouseEvent translateEvent(MouseEvent event) {
            // A press on an editor comes in the editor's coordinates; the table's are needed to
            // find the row.
            return SwingUtilities.convertMouseEvent(event.getComponent(), event, c_jcTable.getTable());
        }

        /**
         * Opens the drill-down screen of the selected cell's row: its crop for the crop columns,
         * else its operation.
         */
        public void openDrillDownScreen() {
            int row = c_jcTable.getTable().getSelectedRow();
            int column = c_jcTable.getTable().getSelectedColumn();
            // The blank row and rows without an operation have no drill-down.
            if (row < 0 || row >= c_data.size() || c_data.getDataObject(row, "operation") == null) {
                return;
            }
            // The crop screen needs a crop column and a row whose operation carries a crop;
            // otherwise the operation is shown.
            boolean crop = column >= 0 && MCREWConfig.getObjectName(column).equals("crop")
                    && c_data.getDataObject(row, "crop") != null;
            new DrillDown(SwingUtilities.getWindowAncestor(Table.this), c_data, row, crop).setVisible(true);
        }

        /** {@inheritDoc} */
        @Override
        public void mousePressed(MouseEvent e) {
            // The popup trigger comes on press on some platforms and on release on others; the
            // right-button test opens the menu on press everywhere.
            if (!e.isPopupTrigger() && !SwingUtilities.isRightMouseButton(e)) {
                return;
            }
            int row = c_jcTable.rowAtPoint(e.getPoint());
            // A right click outside the selection selects its row, so the commands act on it;
            // inside, the selection stays.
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
     * The drill-down screen of a row's operation, with each of its actions, or of its crop: each
     * parameter with its prompt, its value in the display unit, its unit, and a combo box where
     * it has choices. OK writes the values back into the row, in the primary unit.
     */
    static class DrillDown extends JDialog {

        private static final long serialVersionUID = 1L;

        private final transient ManageData c_data;
        private final int c_row;
        private final transient List<Object[]> c_fields = new ArrayList<>();

        /**
         * @param owner the window it belongs to
         * @param data the management
         * @param row the row
         * @param crop whether the row's crop is shown rather than its operation
         */
        DrillDown(java.awt.Window owner, ManageData data, int row, boolean crop) {
            super(owner);
            c_data = data;
            c_row = row;
            // The caller makes sure the row has an operation; the crop screen lists only the crop
            // actions.
            OperationObject operation = (OperationObject) data.getDataObject(row, "operation");
            setTitle(crop ? "Crop: " + operation.getCropName() : "Operation: " + operation.getOperationName());
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints at = new GridBagConstraints();
            at.insets = new Insets(2, 4, 2, 4);
            at.anchor = GridBagConstraints.WEST;
            at.gridy = 0;
            int unit = MCREWConfig.getDisplayUnit();
            for (Action action : operation.getAllActions()) {
                if (crop && !action.isCrop()) {
                    continue;
                }
                ActionMeta meta = MCREWConfig.getObjectMeta("operation").getActionMeta(action.getIdentity());
                at.gridx = 0;
                at.gridwidth = 3;
                JLabel title = new JLabel(action.getIdentity() + "  " + (action.getActionName() != null ? action.getActionName() : ""));
                title.setBorder(BorderFactory.createEmptyBorder(6, 0, 0, 0));
                panel.add(title, at);
                at.gridwidth = 1;
                at.gridy++;
                for (String name : action.getParameterNames()) {
                    Hashtable<String, String> choices = meta != null ? meta.getParamChoices(name) : null;
                    String value = action.getValue(name);
                    Component field;
                    // The shown text is kept for every field, combo boxes too, so ok() can tell an
                    // edited text from one left as is.
                    String text = OperationObject.toUnit(action, name, value, unit, true);
                    if (choices != null) {
                        // choices maps a stored value to its label; the combo lists the labels,
                        // and the trimmed stored value picks the one shown.
                        JComboBox<String> combo = new JComboBox<>(choices.values().toArray(new String[0]));
                        combo.setSelectedItem(choices.get(value != null ? value.trim() : null));
                        field = combo;
                    } else {
                        field = new JTextField(text, 14);
                    }
                    String prompt = meta != null ? meta.getParamPrompt(name) : null;
                    String unitName = meta != null ? meta.getParamUnit(name, unit) : null;
                    at.gridx = 0;
                    panel.add(new JLabel(prompt != null ? prompt : name), at);
                    at.gridx = 1;
                    panel.add(field, at);
                    at.gridx = 2;
                    panel.add(new JLabel(unitName != null ? unitName : ""), at);
                    at.gridy++;
                    // ok() reads these by index: action, parameter name, field, choices or null,
                    // shown text.
                    c_fields.add(new Object[]{action, name, field, choices, text});
                }
            }
            JButton ok = new JButton("OK");
            ok.addActionListener(e -> ok());
            JButton cancel = new JButton("Cancel");
            cancel.addActionListener(e -> dispose());
            JPanel buttons = new JPanel();
            buttons.add(ok);
            buttons.add(cancel);
            getContentPane().add(new JScrollPane(panel), BorderLayout.CENTER);
            getContentPane().add(buttons, BorderLayout.SOUTH);
            getRootPane().setDefaultButton(ok);
            pack();
            setLocationRelativeTo(owner);
        }

        /** Writes the values into the row, in the primary unit, and closes. */
        @SuppressWarnings("unchecked")
        void ok() {
            int unit = MCREWConfig.getDisplayUnit();
            for (Object[] entry : c_fields) {
                Action action = (Action) entry[0];
                String name = (String) entry[1];
                String value;
                if (entry[3] != null) {
                    value = null;
                    Object label = ((JComboBox<String>) entry[2]).getSelectedItem();
                    // The label is mapped back to its stored value; if labels repeat, the last key
                    // met wins. No selection leaves value null and the parameter unchanged.
                    for (Map.Entry<String, String> choice : ((Hashtable<String, String>) entry[3]).entrySet()) {
                        if (choice.getValue().equals(label)) {
                            value = choice.getKey();
                        }
                    }
                } else {
                    String text = ((JTextField) entry[2]).getText().trim();
                    // A field left as shown is skipped, so its stored value is not run through the
                    // unit conversion and back.
                    value = text.equals(entry[4]) ? null : OperationObject.toUnit(action, name, text, unit, false);
                }
                // Only values that differ are written.
                if (value != null && !value.equals(action.getValue(name))) {
                    action.changeParameterValue(name, value);
                }
            }
            // Listeners hear of the row once, after all its values are written.
            c_data.fireRowChanged(c_row);
            dispose();
        }
    }

    /**
     * @return the text of a cell's value: names and numbers as they are, several values joined,
     *         dates as dd/mm/yy, nothing for an empty cell
     */
    static String text(Object value) {
        // EMPTY_OBJECT is compared by identity and drawn blank.
        if (value == null || value == ManageData.EMPTY_OBJECT) {
            return "";
        }
        if (value instanceof String[]) {
            // A parameter found in several actions shows its values joined by commas.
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
            // Null, a column the row has nothing for, takes the disabled colour; EMPTY_OBJECT is
            // blank but keeps the usual background.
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
            // Kept for isModified and for cancelling.
            c_initial = text(value);
            setText(c_initial);
        }

        @Override
        public Component getComponent() {
            return this;
        }

        @Override
        public Object getCellEditorValue() {
            // Trimmed here, while isModified compares the untrimmed text, so adding only spaces
            // counts as a change.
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
