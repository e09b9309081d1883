package usda.weru.mcrew;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The rows of a management being imported: column 0 the row's number (where the delete popup
 * opens), 1 its date, 2 its operation, 3 its crop ("0" for none). Names not found in the database
 * start with "***". It remembers the last change of an operation or crop, which the import can
 * apply to the other rows and files.
 */
class ImTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;
    private static final String[] COLUMNS = {"", "Date", "Operation", "Crop"};
    /**
     * The stored value of a row with no crop; getValueAt shows it as an empty cell.
     */
    static final String NO_CROP = "0";

    private final Vector<String> c_dates = new Vector<>();
    private final Vector<String> c_ops = new Vector<>();
    private final Vector<String> c_crops = new Vector<>();
    private transient SkelImportPanel c_parent;
    private transient colRenderer c_renderer;
    /**
     * -1 until a cell is edited, and again after setContent.
     */
    private int c_lastRow = -1;
    private int c_lastCol = -1;
    private String c_prevOp;
    private String c_newOp;
    private String c_prevCrop;
    private String c_newCrop;

    void setSkelParent(SkelImportPanel parent) {
        c_parent = parent;
    }

    void setMyRender(colRenderer renderer) {
        c_renderer = renderer;
    }

    /**
     * Shows new rows.
     */
    void setContent(Vector<String> dates, Vector<String> ops, Vector<String> crops, int rotationYears) {
        c_dates.clear();
        c_ops.clear();
        c_crops.clear();
        c_dates.addAll(dates);
        c_ops.addAll(ops);
        c_crops.addAll(crops);
        // Reset so that a replace limited to the last row can't hit a row of the new content; with
        // -1, it matches no row.
        c_lastRow = -1;
        c_lastCol = -1;
        fireTableDataChanged();
    }

    /**
     * Copies the rows, as they are now, into the vectors.
     */
    void copyContent(Vector<String> dates, Vector<String> ops, Vector<String> crops) {
        dates.clear();
        ops.clear();
        crops.clear();
        dates.addAll(c_dates);
        ops.addAll(c_ops);
        crops.addAll(c_crops);
    }

    @Override
    public int getRowCount() {
        return c_dates.size();
    }

    @Override
    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    @Override
    public Object getValueAt(int row, int column) {
        switch (column) {
            case 0:
                // Row numbers are shown counting from 1.
                return Integer.toString(row + 1);
            case 1:
                return c_dates.get(row);
            case 2:
                return c_ops.get(row);
            default:
                return NO_CROP.equals(c_crops.get(row)) ? "" : c_crops.get(row);
        }
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        // Only the operation and crop columns can be edited.
        return column >= 2;
    }

    /**
     * Changes an operation or a crop and remembers the change. A new operation gets its own
     * default crop, or none when it carries no crop.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        // A null value is stored as "".
        String text = value != null ? value.toString() : "";
        c_lastRow = row;
        c_lastCol = column;
        if (column == 2) {
            // The old operation is kept before setOp overwrites it.
            c_prevOp = c_ops.get(row);
            c_newOp = text;
            setOp(text, row);
            // The crop is reset only when there is a parent to ask and the operation really
            // changed. Entering the same name again keeps the row's crop.
            if (c_parent != null && !text.equals(c_prevOp)) {
                setCrop(c_parent.requiresCrop(text) ? c_parent.getDefaultCrop(text) : NO_CROP, row);
            }
        } else if (column == 3) {
            // Read through getValueAt, so a row with no crop is remembered as "", not "0".
            c_prevCrop = (String) getValueAt(row, 3);
            c_newCrop = text;
            setCrop(text, row);
        }
    }

    void setOp(String op, int row) {
        c_ops.set(row, op);
        fireTableCellUpdated(row, 2);
    }

    void setCrop(String crop, int row) {
        c_crops.set(row, crop);
        fireTableCellUpdated(row, 3);
    }

    /**
     * Deletes a row.
     */
    void removeRow(int row) {
        // All three vectors lose the same index, keeping each row's date, operation and crop
        // together.
        c_dates.remove(row);
        c_ops.remove(row);
        c_crops.remove(row);
        fireTableDataChanged();
    }

    /**
     * @return whether every operation and crop is known: none starts with "***"
     */
    boolean verify() {
        for (int row = 0; row < getRowCount(); row++) {
            // Crops are checked as stored, so a row with NO_CROP passes.
            if (c_ops.get(row).startsWith("***") || c_crops.get(row).startsWith("***")) {
                return false;
            }
        }
        return true;
    }

    /**
     * Replaces a name in a column: in every row, or only in the row last changed.
     */
    void doReplace(String oldName, String newName, boolean allRows, int column) {
        // Any column other than 2 works on the crops.
        Vector<String> names = column == 2 ? c_ops : c_crops;
        for (int row = 0; row < getRowCount(); row++) {
            // Matching goes through getValueAt, so an oldName of "" finds the crop column's
            // NO_CROP rows. With allRows false, only c_lastRow can match, and none when it is -1.
            if ((allRows || row == c_lastRow) && oldName.equals(getValueAt(row, column))) {
                names.set(row, newName);
                fireTableCellUpdated(row, column);
            }
        }
        // A whole-table refresh is fired only when a renderer has been set.
        if (c_renderer != null) {
            fireTableDataChanged();
        }
    }

    int getLastRow() {
        return c_lastRow;
    }

    int getLastCol() {
        return c_lastCol;
    }

    String getPrevOp() {
        return c_prevOp;
    }

    String getNewOp() {
        return c_newOp;
    }

    String getPrevCrop() {
        return c_prevCrop;
    }

    String getNewCrop() {
        return c_newCrop;
    }
}
