package usda.weru.mcrew.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import usda.weru.mcrew.MCREWConfig;

/**
 * The form of the table's column configuration: the columns, with OK and Cancel buttons.
 */
public class ConfigFrame_n extends JFrame {

    private static final long serialVersionUID = 1L;

    /** Lays out the columns and the buttons. */
    public ConfigFrame_n() {
        super("Table columns");
        // The labels are read once, when the frame is built; later changes show only in a new
        // frame.
        JLabel columns = new JLabel("<html>Columns: " + String.join(", ", MCREWConfig.getColumnLabels()) + "</html>");
        columns.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        JButton ok = new JButton("OK");
        ok.addActionListener(this::JB_OK_actionPerformed);
        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(this::JB_cancel_actionPerformed);
        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(columns, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Sized to its content; the constructor doesn't show it.
        pack();
    }

    /**
     * Called by the OK button.
     *
     * @param evt the press
     */
    public void JB_OK_actionPerformed(ActionEvent evt) {
        // OK and Cancel both only close the frame; neither writes anything.
        dispose();
    }

    /**
     * Called by the Cancel button.
     *
     * @param evt the press
     */
    public void JB_cancel_actionPerformed(ActionEvent evt) {
        dispose();
    }
}
