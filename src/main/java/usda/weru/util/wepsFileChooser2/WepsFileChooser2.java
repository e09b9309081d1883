package usda.weru.util.wepsFileChooser2;

import de.schlichtherle.truezip.file.TFile;

import java.awt.Component;

import javax.swing.JFileChooser;

/**
 * The program's file chooser: a Swing file chooser that offers one kind of file and opens,
 * saves or selects.
 */
public class WepsFileChooser2 extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /** What the chooser is for. */
    public enum Action {
        /** Choose a file to read. */
        Open,
        /** Choose a file to write. */
        Save,
        /** Choose a file or a folder, with the approve button's own text. */
        Select
    }

    /** What can be chosen. */
    public enum SelectionType {
        /** Files only. */
        FILES_ONLY(JFileChooser.FILES_ONLY),
        /** Folders only. */
        DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY);

        private final int c_mode;

        SelectionType(int mode) {
            c_mode = mode;
        }
    }

    private final Action c_action;

    /**
     * @param type the kind of file offered
     * @param path the folder or file the chooser starts at, "" for the user's folder
     * @param action what the chooser is for
     */
    public WepsFileChooser2(WepsFileTypes2 type, String path, Action action) {
        super(path == null || path.isEmpty() ? null : new TFile(path));
        c_action = action;
        if (type != WepsFileTypes2.File) {
            setFileFilter(type.getFileFilter());
        }
    }

    /**
     * @param type what can be chosen
     */
    public void setFileSelectionMode(SelectionType type) {
        setFileSelectionMode(type.c_mode);
    }

    /**
     * Shows the chooser as its action wants.
     *
     * @param parent the window it belongs to
     * @return 0 (APPROVE_OPTION) when a choice was approved
     */
    public int showDialog(Component parent) {
        switch (c_action) {
            case Open:
                return showOpenDialog(parent);
            case Save:
                return showSaveDialog(parent);
            default:
                return showDialog(parent, getApproveButtonText());
        }
    }
}
