package usda.weru.util.gui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * The form of the About dialog: a message above the report, and a Close button.
 */
public class AboutDialog_n extends JDialog {

    private static final long serialVersionUID = 1L;

    /** The message above the report. */
    protected JLabel g_messageLabel = new JLabel();
    /** The report. */
    protected JTextArea g_aboutTextArea = new JTextArea(24, 70);

    /**
     * @param parent the frame the dialog belongs to
     */
    public AboutDialog_n(Frame parent) {
        super(parent, true);
        g_messageLabel.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        g_aboutTextArea.setEditable(false);
        JButton close = new JButton("Close");
        close.addActionListener(e -> dispose());
        JPanel buttons = new JPanel();
        buttons.add(close);
        getContentPane().add(g_messageLabel, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(g_aboutTextArea), BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        setLocationRelativeTo(parent);
    }
}
