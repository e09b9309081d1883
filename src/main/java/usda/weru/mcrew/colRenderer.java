package usda.weru.mcrew;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Draws the import's cells, those whose names were not found in red until they are replaced.
 * Clearing the marks for a new file also disables the buttons that apply the last change.
 */
class colRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;
    private static final Color HOTSPOT = new Color(255, 120, 120);

    private final Set<Point> c_hotspots = new HashSet<>();
    private final JButton c_replaceAll;
    private final JButton c_replaceLocal;

    colRenderer(JButton replaceAll, JButton replaceLocal) {
        c_replaceAll = replaceAll;
        c_replaceLocal = replaceLocal;
    }

    void setHotspot(int row, int column) {
        // Stored as (column, row), x being the column; lookups must use the same order.
        c_hotspots.add(new Point(column, row));
    }

    void removeAllHotspots() {
        c_hotspots.clear();
        c_replaceAll.setEnabled(false);
        c_replaceLocal.setEnabled(false);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus,
            int row, int column) {
        Component cell = super.getTableCellRendererComponent(table, value, selected, focus, row, column);
        // Red only while marked and the value still starts with "***"; a replaced value loses the
        // red though the mark stays.
        boolean unknown = c_hotspots.contains(new Point(column, row)) && value != null && value.toString().startsWith("***");
        // Set every call: one renderer draws all cells, so red would carry over to later ones.
        cell.setBackground(unknown ? HOTSPOT : selected ? table.getSelectionBackground() : table.getBackground());
        return cell;
    }
}
