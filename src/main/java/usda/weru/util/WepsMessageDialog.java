package usda.weru.util;

import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileWriter;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Window;
import java.io.IOException;
import java.io.Writer;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Shows a list of messages, which the user closes, saves to a log file, or cancels.
 */
public class WepsMessageDialog {

    private static final Logger LOGGER = Logger.getLogger(WepsMessageDialog.class);

    /** The user closed the list. */
    public static final int CLOSED = 1;
    /** The user saved the list to the log file. */
    public static final int SAVED = 2;
    /** The user cancelled. */
    public static final int CANCELLED = 4;

    private WepsMessageDialog() {
    }

    /**
     * Shows the messages in a modal dialog.
     *
     * @param parent the component the dialog belongs to
     * @param title the dialog's title
     * @param header the text above the list
     * @param logFilePath the file the messages are saved to
     * @param messages the messages
     * @return CLOSED, SAVED or CANCELLED
     */
    public static int showMessageList(Component parent, String title, String header, String logFilePath,
            List<WepsMessage> messages) {
        // The parent itself when it is a window, else the window that holds it.
        Window owner = parent instanceof Window ? (Window) parent : SwingUtilities.getWindowAncestor(parent);
        // Application-modal, so setVisible below blocks until the dialog closes and the result can
        // be returned right after.
        JDialog dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
        StringBuilder text = new StringBuilder();
        for (WepsMessage message : messages) {
            text.append(message).append('\n');
        }
        JTextArea list = new JTextArea(text.toString(), 12, 60);
        list.setEditable(false);
        // An array so the button actions can set it; closing the window without a button leaves
        // CANCELLED.
        int[] result = {CANCELLED};
        JPanel buttons = new JPanel();
        addButton(buttons, "Close", () -> result[0] = CLOSED, dialog);
        addButton(buttons, "Save to " + new TFile(logFilePath).getName(), () -> {
            // A failed save returns CANCELLED after an error message, and the dialog still closes.
            result[0] = save(logFilePath, header, messages) ? SAVED : CANCELLED;
            if (result[0] != SAVED) {
                JOptionPane.showMessageDialog(dialog, "Unable to write " + logFilePath, title, JOptionPane.ERROR_MESSAGE);
            }
        }, dialog);
        addButton(buttons, "Cancel", () -> result[0] = CANCELLED, dialog);
        dialog.getContentPane().add(new JLabel(header), BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(list), BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return result[0];
    }

    private static void addButton(JPanel panel, String text, Runnable action, JDialog dialog) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            // The action runs first, so the result is set and any error shows over the open dialog
            // before it closes.
            action.run();
            dialog.dispose();
        });
        panel.add(button);
    }

    private static boolean save(String logFilePath, String header, List<WepsMessage> messages) {
        try (Writer out = new TFileWriter(new TFile(logFilePath))) {
            // The header first, then one message per line, each by its toString.
            out.write(header + "\n");
            for (WepsMessage message : messages) {
                out.write(message + "\n");
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("Unable to write the messages to " + logFilePath, e);
            return false;
        }
    }
}
