package usda.weru.mcrew;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The main window's panel for one management: its rotation years and its notes, bound to the
 * management's data, and its table.
 */
public class TablePanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ManageData c_data;
    private final Table g_table;
    private final JSpinner g_rotationYears = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
    private final JTextArea g_notes = new JTextArea(3, 40);
    {
        g_notes.setLineWrap(true);
    }
    /**
     * True while showData fills the spinner and notes, so their listeners don't write the shown
     * values back into the data.
     */
    private boolean c_showing = false;

    /**
     * @param data the management the panel edits
     */
    public TablePanel(ManageData data) {
        super(new BorderLayout());
        c_data = data;
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Rotation years:"));
        top.add(g_rotationYears);
        top.add(new JLabel("Notes:"));
        top.add(new JScrollPane(g_notes));
        add(top, BorderLayout.NORTH);
        g_table = new Table(data);
        add(g_table, BorderLayout.CENTER);
        // A user's change moves rows at once; changes made by showData are skipped.
        g_rotationYears.addChangeListener(e -> {
            if (!c_showing) {
                setRotationYears((Integer) g_rotationYears.getValue());
            }
        });
        g_notes.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                notesChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                notesChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                notesChanged();
            }
        });
        showData();
    }

    private void notesChanged() {
        if (!c_showing) {
            c_data.setWepsManFileNotes(g_notes.getText());
        }
    }

    /**
     * @return the management the panel edits
     */
    public ManageData getData() {
        return c_data;
    }

    /**
     * @return the management's table
     */
    public Table getTable() {
        return g_table;
    }

    /**
     * Changes the management's rotation length, moving the rows that wrap past its end.
     *
     * @param years the rotation's years
     */
    public void setRotationYears(int years) {
        // Rows are moved before the new length is stored; listeners hear of it only after both.
        c_data.rotYearChange(years);
        c_data.setRotationYears(years);
        c_data.fireDataReset();
        showData();
    }

    /**
     * Shows the management's rotation years and notes again, after it was loaded or changed.
     */
    public final void showData() {
        c_showing = true;
        // Clamped to the spinner's range, e.g. a stored 0 shows as 1 and 150 as 99; the data keeps
        // its value.
        g_rotationYears.setValue(Math.max(1, Math.min(99, c_data.getRotationYears())));
        String notes = c_data.getWepsManFileNotes();
        // Skipped when equal, since setText replaces the document and resets the caret; null notes
        // show as empty.
        if (!g_notes.getText().equals(notes)) {
            g_notes.setText(notes != null ? notes : "");
        }
        c_showing = false;
    }
}
