package usda.weru.mcrew.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JPanel;

import usda.weru.util.tree.WepsTreeComboBox;

/**
 * The form of a file drop-down cell: the drop-down of files and the button of the drill-down
 * screen.
 */
public class FileDropDown_n extends JPanel {

    private static final long serialVersionUID = 1L;

    /** The drop-down whose popup is a tree of files. */
    protected WepsTreeComboBox g_dropdown = new WepsTreeComboBox();
    /** Opens the drill-down screen. */
    protected JButton g_drilldown = new JButton("...");

    /** Lays out the drop-down and the button. */
    public FileDropDown_n() {
        super(new BorderLayout());
        // Narrow side margins so "..." fits the 22-pixel width below.
        g_drilldown.setMargin(new java.awt.Insets(0, 2, 0, 2));
        // In BorderLayout.EAST only the width of 22 is kept; the height stretches to the
        // drop-down's.
        g_drilldown.setPreferredSize(new Dimension(22, 18));
        add(g_dropdown, BorderLayout.CENTER);
        add(g_drilldown, BorderLayout.EAST);
        // On the inner combo box, where the clicks land.
        g_dropdown.getComboBox().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                dropdownMouseClicked(evt);
            }
        });
        g_drilldown.addActionListener(this::drilldownActionPerformed);
    }

    /**
     * Called when the drop-down is clicked.
     *
     * @param evt the click
     */
    protected void dropdownMouseClicked(MouseEvent evt) {
        // Only a double click opens the tree; a single click is left to the combo box.
        if (evt.getClickCount() > 1) {
            g_dropdown.showPopup();
        }
    }

    /**
     * Called when the drill-down button is pressed.
     *
     * @param evt the press
     */
    protected void drilldownActionPerformed(ActionEvent evt) {
        g_dropdown.showPopup();
    }
}
