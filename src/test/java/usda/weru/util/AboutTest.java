/*
 * Checks that the MCREW About text, asked for with true, starts with the version and release
 * lines. It must also hold the build number and ID, the operations folder under weps.home, and a
 * Windgen index line.
 */
package usda.weru.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The About report from the shipped build properties and settings.
 */
public class AboutTest {

    @Test
    public void reportGivesVersionBuildAndDatabaseFolders() {
        String about = About.getAbout(Application.MCREW, true);
        assertTrue(about, about.startsWith("Product Version: MCREW 1.0.0\nProduct Release: development\n"));
        assertTrue(about, about.contains("\nBuild: 1\n"));
        assertTrue(about, about.contains("\nBuild ID: local\n"));
        assertTrue(about, about.contains("Operations Folder (parsed): " + Util.getProperty("weps.home") + "/db/operations"));
        assertTrue(about, about.contains("Windgen Index: "));
    }
}
