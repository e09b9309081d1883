package usda.weru.mcrew;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

/**
 * The popup menu of an import's rows: it deletes the row it was opened on.
 */
class TablePopup extends JPopupMenu {

    private static final long serialVersionUID = 1L;

    private int c_row = -1;

    TablePopup(JTable table, ImTableModel model) {
        JMenuItem delete = new JMenuItem("Delete row");
        delete.addActionListener(e -> {
            // Skips -1 (setRow never called) and rows gone since the menu opened.
            if (c_row >= 0 && c_row < model.getRowCount()) {
                if (table.isEditing()) {
                    // Cancelled so a pending edit isn't written into the row that moves up.
                    table.getCellEditor().cancelCellEditing();
                }
                model.removeRow(c_row);
            }
        });
        add(delete);
    }

    void setRow(int row) {
        c_row = row;
    }
}
