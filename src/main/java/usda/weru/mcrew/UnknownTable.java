package usda.weru.mcrew;

import java.util.Objects;

import javax.swing.JButton;
import javax.swing.JTable;

/**
 * The table of an import's rows; a change of a cell enables the buttons that apply it to the
 * other rows and files.
 */
class UnknownTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final JButton c_replaceAll;
    private final JButton c_replaceLocal;

    UnknownTable(ImTableModel model, JButton replaceAll, JButton replaceLocal) {
        super(model);
        c_replaceAll = replaceAll;
        c_replaceLocal = replaceLocal;
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        // Read before the change so an edit that keeps the same value, null included, leaves the
        // buttons as they are. This class only ever enables them.
        Object old = getValueAt(row, column);
        super.setValueAt(value, row, column);
        if (!Objects.equals(old, value)) {
            c_replaceAll.setEnabled(true);
            c_replaceLocal.setEnabled(true);
        }
    }
}
