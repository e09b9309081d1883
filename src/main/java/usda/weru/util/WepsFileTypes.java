package usda.weru.util;

import java.io.File;

/**
 * The kinds of file the program reads, known by their extension.
 */
public enum WepsFileTypes {

    /** A management file. */
    Management(".man"),
    /** A rotation file, in the management format. */
    Rotation(".rot");

    private final String c_extension;

    WepsFileTypes(String extension) {
        c_extension = extension;
    }

    /**
     * @param file a file
     * @return whether the file's name ends with this kind's extension, in any case
     */
    public boolean accept(File file) {
        // Lower-cased and with the dot, so "A.MAN" counts but "xman" doesn't; null gives false.
        return file != null && file.getName().toLowerCase().endsWith(c_extension);
    }
}
