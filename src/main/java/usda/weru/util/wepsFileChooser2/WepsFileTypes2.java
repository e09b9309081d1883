package usda.weru.util.wepsFileChooser2;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * The kinds of file the program's file chooser offers, each with its filter.
 */
public enum WepsFileTypes2 {

    /** Any file or folder. */
    File("All files"),
    /** Management files: .man, .rot and .xml. */
    Management("Management files (*.man, *.rot, *.xml)", ".man", ".rot", ".xml"),
    /** Files to import: management skeletons and lmod JSON managements. */
    Import("Skeletons and JSON managements (*.skel, *.json)", ".skel", ".json"),
    /** Rotation JSON files. */
    Json("Rotation JSON files (*.json)", ".json"),
    /** Management skeletons. */
    Skeleton("Management skeletons (*.skel)", ".skel");

    private final String c_description;
    private final String[] c_extensions;

    WepsFileTypes2(String description, String... extensions) {
        c_description = description;
        c_extensions = extensions;
    }

    /**
     * @return the filter of this kind: folders, and files with one of its extensions
     */
    public FileFilter getFileFilter() {
        return new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory() || c_extensions.length == 0) {
                    return true;
                }
                for (String extension : c_extensions) {
                    if (file.getName().toLowerCase().endsWith(extension)) {
                        return true;
                    }
                }
                return false;
            }

            @Override
            public String getDescription() {
                return c_description;
            }
        };
    }
}
