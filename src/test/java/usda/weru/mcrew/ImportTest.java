/*
 * Checks the conversions that produce management files: a management skeleton through
 * SkelImportPanel.skel2man, an lmod JSON management through wepp2man, and a rotation JSON through
 * JSONUpdater into either a skeleton file or a temporary file that skel2man then converts. Each
 * test gets its panel from panel(), which points it at the configured operation and crop databases
 * and records it so tearDown can dispose it. Results are read back with ManageDataTest.read and
 * compared by their sequence of operation names, dates and single cell values, and every output
 * goes into a per-test temporary folder.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Skeletons, lmod JSON managements and rotation JSON files turned into managements.
 */
public class ImportTest {

    /**
     * JUnit makes a fresh folder before each test and deletes it afterwards, so output files of
     * one test never meet those of another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Every panel built by panel() during the current test, kept so tearDown can dispose them even
     * when an assertion fails partway.
     */
    private final List<SkelImportPanel> panels = new ArrayList<>();

    private SkelImportPanel panel() {
        SkelImportPanel panel = new SkelImportPanel(null, "Import", false, ManageData.WriteFileMode.NORMAL);
        // The assertion stops the test at once if the configured operation and crop directories
        // can't be set, before any conversion runs.
        assertTrue(panel.setDatabases(MCREWConfig.getDirectoryName("operation"), MCREWConfig.getDirectoryName("crop")));
        panels.add(panel);
        return panel;
    }

    @After
    public void tearDown() {
        // Runs after each test whether it passed or failed, releasing the window resources of each
        // panel it made.
        panels.forEach(SkelImportPanel::dispose);
    }

    /**
     * Gives the operation name of each row in row order, so a whole management can be compared
     * against one expected list.
     */
    private static List<String> operations(ManageData data) {
        List<String> names = new ArrayList<>();
        for (int row = 0; row < data.size(); row++) {
            names.add((String) data.getColumnValue(row, "operation", "operationname"));
        }
        return names;
    }

    @Test
    public void skeletonBecomesAManagementThroughTheTranslationTable() throws Exception {
        // Here the destination is a full file path, while the lmod and rotation tests pass only a
        // directory.
        String man = new File(tmp.getRoot(), "corn_wheat.man").getPath();
        SkelImportPanel panel = panel();
        assertTrue(panel.skel2man(MCREWConfig.getDirectoryName("management_skeleton") + "/corn_wheat.skel", man));
        // The conversion runs without showing the panel, and getDestFile reports exactly the path
        // that was written.
        assertFalse(panel.isVisible());
        assertEquals(man, panel.getDestFile());

        ManageData data = ManageDataTest.read(man);
        assertEquals(2, data.getRotationYears());
        // "Tandem disk" renamed, "Fertilizer application" deleted, "Harvest, grain" renamed.
        assertEquals(Arrays.asList("Disk_tandem", "Planter_row", "Harvest_grain", "Kill_crop", "Drill_grain",
                "Harvest_grain", "Kill_crop", "Add_residue"), operations(data));
        // Dates read day/month/year, so this is 15 April of rotation year 1.
        assertEquals("15/4/1", data.getDate(0).getDate());
        // Row 1 is the Planter_row in the list above; its crop holds the yield taken from the
        // skeleton.
        assertEquals("0.9", data.getColumnValue(1, "crop", "tgtyield"));
        assertEquals("0.3", data.getColumnValue(7, "operation", "rflatmass"));
        assertTrue(data.getWepsManFileNotes().startsWith("Corn then winter wheat"));
    }

    /** A one-year skeleton of one drilling; veg is the rest of its op from inside its veg element. */
    private File skeleton(String name, String veg) throws Exception {
        File skel = tmp.newFile(name);
        // The veg text is spliced in right after the opening veg tag, so it must close veg itself
        // and may add further op children; for example
        // <name>Wheat_winter</name></veg><yield>0.7</yield> gives a winter wheat drilling with
        // yield 0.7.
        Files.write(skel.toPath(), ("<management_skeleton><rotationyears>1</rotationyears><operations>"
                + "<op><date>10/10/1</date><name>Drill_grain</name><veg>" + veg + "</op>"
                + "</operations></management_skeleton>").getBytes(StandardCharsets.UTF_8));
        return skel;
    }

    @Test
    public void skeletonsOfOneBatchKeepTheirOwnYields() throws Exception {
        // Converting this skeleton first leaves a yield of 0.7 behind on the panel; the second
        // conversion must not carry it over.
        File other = skeleton("other.skel", "<name>Wheat_winter</name></veg><yield>0.7</yield>");
        SkelImportPanel panel = panel();
        assertTrue(panel.skel2man(other.getPath(), new File(tmp.getRoot(), "other.man").getPath()));
        String man = new File(tmp.getRoot(), "corn_wheat.man").getPath();
        assertTrue(panel.skel2man(MCREWConfig.getDirectoryName("management_skeleton") + "/corn_wheat.skel", man));
        // Row 4 is the Drill_grain of the wheat, and 0.4 is the yield from corn_wheat.skel rather
        // than the earlier 0.7.
        assertEquals("0.4", ManageDataTest.read(man).getColumnValue(4, "crop", "tgtyield"));
    }

    @Test
    public void lmodJsonManagementBecomesAManagement() throws Exception {
        SkelImportPanel panel = panel();
        // wepp2man takes a destination directory and names the output after the input, so
        // lmod_corn.json gives lmod_corn.man.
        assertTrue(panel.wepp2man("examples/lmod_corn.json", tmp.getRoot().getPath()));
        ManageData data = ManageDataTest.read(panel.getDestFile());
        assertEquals(new File(tmp.getRoot(), "lmod_corn.man").getPath(), panel.getDestFile());
        assertEquals(Arrays.asList("Disk_tandem", "Planter_row", "Harvest_grain", "Kill_crop"), operations(data));
        assertEquals("Corn_grain", data.getColumnValue(1, "crop", "cropname"));
        assertEquals("1/10/1", data.getDate(2).getDate());
    }

    @Test
    public void unknownCropIsReportedAndNothingWritten() throws Exception {
        File skel = skeleton("unknown.skel", "<name>Mystery_crop</name></veg>");
        String man = new File(tmp.getRoot(), "unknown.man").getPath();
        SkelImportPanel panel = panel();
        // The conversion fails as a whole: the unknown crop name is kept on the panel for
        // reporting and no output file is created.
        assertFalse(panel.skel2man(skel.getPath(), man));
        assertTrue(panel.hadUnknownCrop());
        assertEquals(Arrays.asList("Mystery_crop"), panel.getUnknownCrops());
        assertFalse(new File(man).exists());
    }

    @Test
    public void rotationJsonBecomesASkeletonAndAManagement() throws Exception {
        JSONUpdater updater = new JSONUpdater(null);
        String skel = new File(tmp.getRoot(), "wheat.skel").getPath();
        // write_to_XML writes the rotation as a skeleton, which is parsed back as a DOM to check
        // its structure.
        assertTrue(updater.write_to_XML("examples/rotation_wheat.json", skel));
        Document doc = XMLDoc.getDocument(skel);
        assertEquals("2", XMLDoc.getTextData(doc.getElementsByTagName("rotationyears").item(0)));
        NodeList ops = doc.getElementsByTagName("op");
        assertEquals(5, ops.getLength());
        // The test reads the second child node of an op as its operation name.
        assertEquals("Chisel_plow", XMLDoc.getTextData(ops.item(0).getChildNodes().item(1)));
        assertEquals("Add_residue", XMLDoc.getTextData(ops.item(4).getChildNodes().item(1)));
        // Only the first res_added element is checked, compared with a tolerance because the value
        // passes through text.
        double residue = Double.parseDouble(XMLDoc.getTextData(doc.getElementsByTagName("res_added").item(0)));
        assertEquals(0.5, residue, 0.001);

        // write_to_MAN returns a temporary skeleton file, not a management; skel2man below
        // finishes the conversion.
        File temporary = updater.write_to_MAN("examples/rotation_wheat.json");
        assertNotNull(temporary);
        SkelImportPanel panel = panel();
        // With this setting skel2man takes its second argument as a directory and names the output
        // from this string, so wheat_rotation.man is written there.
        panel.setWEPPconversion(true, "wheat_rotation");
        assertTrue(panel.skel2man(temporary.getPath(), tmp.getRoot().getPath()));
        ManageData data = ManageDataTest.read(new File(tmp.getRoot(), "wheat_rotation.man").getPath());
        // Five rows, one for each op found in the skeleton above.
        assertEquals(5, data.size());
        assertEquals("0.45", data.getColumnValue(1, "crop", "tgtyield"));
        // Row 4 is the Add_residue, carrying the 0.5 residue from the JSON.
        assertEquals(0.5, Double.parseDouble((String) data.getColumnValue(4, "operation", "rflatmass")), 0.001);
    }

    @Test
    public void fileThatIsNotARotationJsonIsRefused() throws Exception {
        // Two kinds of refusal: JSON with no rotation at all, and a rotation with a duration but
        // no managements.
        File other = tmp.newFile("other.json");
        Files.write(other.toPath(), "{\"other\": 1}".getBytes(StandardCharsets.UTF_8));
        File noManagements = tmp.newFile("short.json");
        Files.write(noManagements.toPath(), "{\"rotation\": {\"duration\": 1}}".getBytes(StandardCharsets.UTF_8));
        JSONUpdater updater = new JSONUpdater(null);
        assertFalse(updater.write_to_XML(other.getPath(), new File(tmp.getRoot(), "a.skel").getPath()));
        assertFalse(updater.write_to_XML(noManagements.getPath(), new File(tmp.getRoot(), "b.skel").getPath()));
        // write_to_MAN reports a refusal with null instead of false.
        assertEquals(null, updater.write_to_MAN(other.getPath()));
    }
}
