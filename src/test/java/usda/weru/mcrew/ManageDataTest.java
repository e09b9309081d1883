/*
 * Exercises ManageData on the shipped example management: reading and writing .man and .xml files,
 * files of older format versions under each configured default, archive output and header reads,
 * the checks made before saving, calibration checks, cell highlighting, crop intervals, date
 * lookups, row editing commands, the interval view and loading database objects into rows. read,
 * rows and db are also used by the other tests to load a file, build a selection and locate a
 * database record. setUp turns the out-of-date message off and tearDown restores both
 * configuration values and the old-man flag, since all of them are global and would otherwise
 * carry into later tests.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.klg.jclass.table.JCCellRange;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import usda.weru.mcrew.InputLimits.TableStatus;
import usda.weru.util.ConfigData;
import usda.weru.weps.Weps;

/**
 * A management read, checked, edited and written through ManageData as the program uses it.
 */
public class ManageDataTest {

    /**
     * Three-year example with 12 rows; the window tests open it as well.
     */
    static final String EXAMPLE = "examples/corn_wheat_3yr.man";
    /**
     * A version 1.5 file; old() also derives a 1.4 copy of it.
     */
    static final String OLD = "examples/wheat_old_1.5.man";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private ManageData data;

    static ManageData read(String file) {
        // The flag is static and outlives earlier reads, so it is cleared before each read; the
        // assertion makes any failed read stop the calling test.
        Weps.setOldMan(false);
        ManageData data = new ManageData();
        assertEquals(ManageData.kSuccess, data.readDataFile(file));
        return data;
    }

    static List<JCCellRange> rows(int start, int end) {
        // One range from start to end row, in a mutable list so a test can add further ranges to
        // the same selection.
        return new ArrayList<>(Arrays.asList(new JCCellRange(start, end)));
    }

    static String db(String kind, String name) {
        // Full path of a record in the configured database directory of the given kind.
        return MCREWConfig.getDirectoryName(kind) + "/" + name;
    }

    @Before
    public void setUp() {
        // Turns the out-of-date message off for the tests; tearDown sets it back to 1.
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_message_display", "0");
        data = read(EXAMPLE);
    }

    @After
    public void tearDown() {
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_message_display", "1");
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_default", "1");
        Weps.setOldMan(false);
    }

    @Test
    public void manAndXmlFilesRoundTrip() throws Exception {
        // 12 rows over 3 years, version 1.7, with notes and a fuel note taken from the shipped
        // database.
        assertEquals(12, data.size());
        assertEquals(3, data.getRotationYears());
        assertEquals(1.7, data.getVersion(), 0);
        assertTrue(data.getWepsManFileNotes().startsWith("Example rotation"));
        // Row 8 holds the chisel operation, whose user notes span two lines.
        Action chisel = ((OperationObject) data.getDataObject(8, "operation")).getOperationAction();
        assertEquals("Chisel in spring.\nKeep the depth shallow.", chisel.getValue("usernotes"));
        assertEquals("Fuel from the shipped database.", chisel.getValue("devnotes"));
        assertEquals("Corn_grain", data.getColumnValue(1, "crop", "cropname"));

        String man = tmp.newFile("copy.man").getPath();
        assertEquals(ManageData.kSuccess, data.writeDataFile(man));
        // The written copy must read back equal to the data it came from.
        assertEquals(data, read(man));

        ManageData xml = read("examples/corn_wheat_3yr.xml");
        // The XML form of the same management reads equal to the .man form.
        assertEquals(data, xml);
        String xmlCopy = tmp.newFile("copy.xml").getPath();
        // Accented letters and a degree sign check that XML writing and reading keep non-ASCII
        // text.
        xml.setWepsManFileNotes("Café, 5 °C");
        assertEquals(ManageData.kSuccess, xml.writeDataFile(xmlCopy));
        assertEquals(xml, read(xmlCopy));
    }

    private String old(String version) throws Exception {
        // Each call writes into a new folder, so every call gets its own file and its own backup.
        File file = new File(tmp.newFolder(), "old" + version + ".man");
        String text = new String(Files.readAllBytes(new File(OLD).toPath()), StandardCharsets.UTF_8);
        if (version.equals("1.4")) {
            // For 1.4 the version line is changed and the word diesel is dropped from the fuel
            // text.
            text = text.replace("Version: 1.5", "Version: 1.4").replace("+ 2 diesel", "+ 2");
        }
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    @Test
    public void outOfDateFilesFollowTheDefaultBehaviour() throws Exception {
        // Default 0 reads the old file as it stands and returns kSuccessOld; the fuel field of the
        // 1.4 copy comes through as a single space.
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_default", "0");
        ManageData asIs = new ManageData();
        assertEquals(ManageData.kSuccessOld, asIs.readDataFile(old("1.4")));
        assertEquals(2, asIs.size());
        assertEquals(" ", ((OperationObject) asIs.getDataObject(0, "operation")).getValue("ofuel"));

        Weps.setOldMan(false);
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_default", "2");
        // Default 2 refuses the old file with kFailureOld.
        assertEquals(ManageData.kFailureOld, new ManageData().readDataFile(old("1.5")));

        String file = old("1.5");
        Weps.setOldMan(false);
        // Default 1 updates the file: the version becomes current, the yield changes from 0.35 to
        // 0.4, the notes say it was updated, a backup is made with BACKUP_SUFFIX and the aux panel
        // is pointed at the file.
        ConfigData.getDefault().setData("CD-Out_of_date_mgt_default", "1");
        ManageData updated = new ManageData();
        assertEquals(ManageData.kSuccess, updated.readDataFile(file));
        assertEquals(ManageData.VERSION_CURRENT, updated.getVersion(), 0);
        assertEquals("0.4", updated.getColumnValue(1, "crop", "tgtyield"));
        assertTrue(updated.getWepsManFileNotes().contains("updated"));
        assertTrue(new File(file + XMLManagementUpdater.BACKUP_SUFFIX).exists());
        assertTrue(Weps.getInstance().getAuxPanel().getManageFile().endsWith("old1.5.man"));

        ManageData bypassed = new ManageData();
        // The extra true argument skips the update even under default 1, so the old yield of 0.35
        // is kept.
        assertEquals(ManageData.kSuccessOld, bypassed.readDataFile(old("1.5"), true));
        assertEquals("0.35", bypassed.getColumnValue(1, "crop", "tgtyield"));
    }

    @Test(timeout = 20000)
    public void writesTheArchiveVersionAndReadsHeaders() throws Exception {
        String file = tmp.newFile("archive.man").getPath();
        // writeOldFile writes the archive form: version 1.6, the same 3 rotation years, and no B|
        // lines.
        assertEquals(ManageData.kSuccess, data.writeOldFile(file));
        assertEquals(1.6, new ManageData().readVersion(file), 0);
        assertEquals(3, new ManageData().readRotationLength(file));
        assertFalse(new String(Files.readAllBytes(new File(file).toPath())).contains("B|"));

        // With this setting writeDataFile also writes version 1.6.
        data.setWriteVersionToOld(true);
        data.writeDataFile(file);
        assertEquals(1.6, new ManageData().readVersion(file), 0);
        // A missing file gives kFile_NotFound, and a file holding only the start of the years
        // section gives kUnknown_Error.
        assertEquals(ManageData.kFile_NotFound, new ManageData().readRotationLength(file + ".none"));
        Files.write(new File(file).toPath(), "*START years\n".getBytes(StandardCharsets.UTF_8));
        assertEquals(ManageData.kUnknown_Error, new ManageData().readRotationLength(file));
    }

    @Test
    public void checksBeforeSavingCollectTheirMessages() {
        List<String> msgs = new ArrayList<>();
        assertEquals(ManageData.CHECK_PASSED, data.checkAllConditions(msgs));
        assertTrue(msgs.isEmpty());

        // Each change breaks one check: version 1.8 isn't current, 2 years are set on a 3-year
        // management, row 5 moved to the front leaves the dates unsorted, an empty row is added at
        // index 12, and idc is removed from a crop action.
        data.version = 1.8;
        data.setRotationYears(2);
        data.getRows().add(0, data.getRows().remove(5));
        data.getRows().add(new RowInfo());
        // After the move, row 2 holds the Planter_row, and action 2 of its operation is the one
        // losing idc.
        Action crop = ((OperationObject) data.getDataObject(2, "operation")).getAction(2);
        crop.mParameterNames.remove("idc");
        assertEquals(ManageData.CHECK_FAILED, data.checkAllConditions(msgs));
        String all = String.join("\n", msgs);
        assertTrue(all, all.contains("current version is: 1.7"));
        // The added row 12 is reported both as undated and as empty.
        assertTrue(all, all.contains("rows with no dates in them.\n12"));
        assertTrue(all, all.contains("not sorted"));
        assertTrue(all, all.contains("empty rows in the management file as given below.\n12"));
        assertTrue(all, all.contains("rotation years is incorrectly set"));
        // The missing parameter message names the operation, then the action group with its
        // parameters.
        assertTrue(all, all.contains("Planter_row\n\tG 03: idc, tgtyield"));
    }

    @Test
    public void calibrationNeedsOneCalibratedHarvestPerCalibratedCrop() {
        List<String> msgs = new ArrayList<>();
        // With no crop flagged for calibration, the only message says none is selected.
        assertEquals(ManageData.CHECK_FAILED, data.checkCalibration(msgs));
        assertEquals(Arrays.asList("No crops selected for calibration."), msgs);

        // Row 4 is the wheat drilling; flagging its crop calls for a calibrated harvest of
        // Wheat_winter.
        data.getRow(4).set("crop", "cbaflag", "1", 0);
        msgs.clear();
        assertEquals(ManageData.CHECK_FAILED, data.checkCalibration(msgs));
        assertEquals(Arrays.asList("No harvest operation with the calibration flag enable found for Wheat_winter"), msgs);

        // The flag on row 5's harvest satisfies it, and flags on rows 2 and 10 as well still pass,
        // so further calibrated harvests are allowed.
        data.getRow(5).set("operation", "harv_calib_flg", "1", 0);
        msgs.clear();
        assertEquals(ManageData.CHECK_PASSED, data.checkCalibration(msgs));
        data.getRow(2).set("operation", "harv_calib_flg", "1", 0);
        data.getRow(10).set("operation", "harv_calib_flg", "1", 0);
        assertEquals(ManageData.CHECK_PASSED, data.checkCalibration(msgs));
    }

    private static boolean has(List<ManageData.Highlight> marks, int row, int column, TableStatus status) {
        // Only the first highlight on the given cell is looked at; a cell with no highlight gives
        // false.
        for (ManageData.Highlight mark : marks) {
            if (mark.getRow() == row && mark.getColumn() == column) {
                return mark.getColor() == status;
            }
        }
        return false;
    }

    @Test
    public void checkDataHighlightsCellsAndDecidesSaving() {
        // checkData returns the cell highlights and sets the save status, OKAY for the unedited
        // example.
        List<ManageData.Highlight> marks = data.checkData();
        assertEquals(TableStatus.OKAY, data.getSave());
        assertTrue(has(marks, 1, 3, TableStatus.OKAY));
        // Cell 3,4 carries no CHOICE highlight.
        assertFalse(has(marks, 3, 4, TableStatus.CHOICE));

        // A yield of 2 on row 1 marks columns 2 and 3 with WARNSAVE and lowers the save status to
        // WARNSAVE.
        data.getRow(1).set("crop", "tgtyield", "2", 0);
        marks = data.checkData();
        assertEquals(TableStatus.WARNSAVE, data.getSave());
        assertTrue(has(marks, 1, 2, TableStatus.WARNSAVE));
        assertTrue(has(marks, 1, 3, TableStatus.WARNSAVE));

        // A depth of 0 on row 0 marks column 1 with NOSAVE, and saving becomes NOSAVE.
        data.getRow(0).set("operation", "tdepth", "0", 0);
        marks = data.checkData();
        assertEquals(TableStatus.NOSAVE, data.getSave());
        assertTrue(has(marks, 0, 1, TableStatus.NOSAVE));
    }

    @Test
    public void cropIntervalsFollowPlantingsAndKills() {
        // Rows 0 to 3 are in series 0, the wheat from row 4 is series 1 and ends at row 6, row 7
        // is series 2; three intervals in all.
        assertEquals(0, data.getCropIntervalInfo(0).getSeriesNumb());
        assertEquals(1, data.getCropIntervalInfo(4).getSeriesNumb());
        assertEquals(2, data.getCropIntervalInfo(7).getSeriesNumb());
        assertEquals(6, data.getCropIntervalInfo(4).getEnd());
        assertEquals(3, data.intervalNumber());

        // kilflag 0 never ends the wheat, which then runs to the next planting.
        data.getRow(6).set("operation", "kilflag", "0", 0);
        assertEquals(9, data.getCropIntervalInfo(4).getEnd());
        // kilflag 1 does not end the corn (a summer crop), which runs to the wheat's planting.
        data.getRow(3).set("operation", "kilflag", "1", 0);
        assertEquals(4, data.getCropIntervalInfo(5).getStart());

        // Three intervals after the kill flag edits; the wheat one is numbered 2 and starts 2
        // October of year 1, the corn one starts 2 October of year 3.
        ManageData.CropInterval[] crops = data.calculateCropIntervals();
        assertEquals(3, crops.length);
        assertEquals("Corn_grain", crops[0].getCrop());
        assertEquals("Wheat_winter", crops[1].getCrop());
        assertEquals(2, crops[1].getNumber());
        assertEquals(new JulianCalendar(1, 9, 2).getTime(), crops[1].getStart());
        assertEquals(new JulianCalendar(3, 9, 2).getTime(), crops[0].getStart());
    }

    @Test
    public void dateLookupsFindAndPlaceRows() {
        // A found row gives its index; -1 and -2 are the two miss results this test reaches.
        assertEquals(0, data.decompose(1, 6, 0));
        assertEquals(4, data.decompose(1, 18, 2));
        assertEquals(-1, data.decompose(1, 5, 0));
        assertEquals(-2, data.decompose(4, 6, 0));
        assertEquals(2, data.decomposeForInsert(1, 18, 1));
        assertEquals(12, data.decomposeForInsert(2, 0, 1));
        // The lookup returns the row object itself, not a copy, and null when no row matches.
        assertSame(data.getRow(1), data.getRowFromDate(1, 4, 1, 0));
        assertNull(data.getRowFromDate(1, 4, 4, 0));

        RowInfo row = new RowInfo();
        // Each added row is the same object found afterwards at the index its date gives, 1 and 4
        // here.
        assertTrue(data.addRowFromDate(row, 20, 3, 1));
        assertSame(row, data.getRow(1));
        RowInfo same = new RowInfo(new JulianCalendar(1, 9, 1));
        assertTrue(data.addRowFromDate(same, 1, 9, 1, 1));
        assertSame(same, data.getRow(4));
    }

    @Test
    public void aTypedDateIsTakenOnlyWhenItIsADate() {
        // 31 April is not a date, so the typed text is dropped and row 2 keeps 1/10/1; 30 April is
        // taken.
        data.setTableDataItem("31/04/02", 2, 0);
        assertEquals("1/10/1", data.getDisplayDate(2).getDate());
        assertEquals("01/10/01", data.getTableDataItem(2, 0).toString());
        data.setTableDataItem("30/04/02", 2, 0);
        assertEquals("30/4/2", data.getDisplayDate(2).getDate());
    }

    @Test
    public void rowCommandsEditTheRows() throws Exception {
        List<RowInfo> original = new ArrayList<>(data.getRows());
        // A range given end first still removes two rows, and undo restores the list exactly.
        data.deleteSelectedRows(rows(3, 2));
        assertEquals(10, data.size());
        assertArrayEquals(new int[]{2, 2}, data.undoDeleteRows());
        assertEquals(original, data.getRows());
        // Two ranges of a selection: the second is taken after the rows of the first are gone.
        List<JCCellRange> two = rows(1, 1);
        two.add(new JCCellRange(4, 5));
        data.deleteSelectedRows(two);
        assertEquals(Arrays.asList(original.get(0), original.get(2), original.get(3), original.get(6)),
                data.getRows().subList(0, 4));
        data.undoDeleteRows();
        assertEquals(original, data.getRows());
        // The blank row after the data is left out of date changes and cuts.
        assertTrue(data.changeDates(rows(12, 12), Calendar.DAY_OF_MONTH, 3));
        // Of rows 11 and 12 only row 11 is cut, leaving 11 rows; pasting at 11 brings back the
        // original list.
        data.cutRows(rows(11, 12));
        assertEquals(11, data.size());
        data.pasteRows(11);
        assertEquals(original, data.getRows());

        // The pasted copy equals row 1 but is a separate object, and pasteRows returns the number
        // pasted.
        data.copyRows(rows(1, 1));
        assertEquals(1, data.pasteRows(5));
        assertEquals(data.getRow(1), data.getRow(5));
        assertNotSame(data.getRow(1), data.getRow(5));
        data.cutRows(rows(5, 5));
        // Pasting over a selection at row 0 puts the cut Planter_row copy there; the next line
        // removes it again.
        data.pasteRows(rows(0, 0));
        assertEquals("Planter_row", data.getColumnValue(0, "operation", "operationname"));
        data.deleteRows(Arrays.asList(0));

        data.insertRow(2);
        assertNull(data.getDataObject(2, "operation"));
        // The inserted row has no operation and gets the date 1 May of year 1.
        assertEquals("1/5/1", data.getDisplayDate(2).getDate());
        data.deleteRows(Arrays.asList(2));

        // Three days move 15 April to 18 April and 1 May to 4 May; a month then takes row 1 to 4
        // June.
        assertTrue(data.changeDates(rows(0, 1), Calendar.DAY_OF_MONTH, 3));
        assertEquals("18/4/1", data.getDate(0).getDate());
        assertTrue(data.changeDates(rows(1, 1), new DateChange(Calendar.MONTH, 1)));
        assertEquals("4/6/1", data.getDate(1).getDate());
        // Moving row 0 to 1 July breaks the order until sortData, after which Planter_row is first
        // again.
        data.changeDates(rows(0, 0), new JulianCalendar(1, 6, 1));
        assertEquals("1/7/1", data.getDate(0).getDate());
        assertFalse(data.checkSort());
        data.sortData();
        assertTrue(data.checkSort());
        assertEquals("Planter_row", data.getColumnValue(0, "operation", "operationname"));

        // cycleForward(3) moves row 0 into year 2 and the last row into year 1; cycleBackward(3)
        // undoes it, and row 11 is displayed in year 3.
        data.cycleForward(3);
        assertEquals(2, data.getDate(0).get(Calendar.YEAR));
        assertEquals(1, data.getDate(11).get(Calendar.YEAR));
        data.cycleBackward(3);
        assertEquals(1, data.getDate(0).get(Calendar.YEAR));
        assertEquals(3, data.getDisplayDate(11).get(Calendar.YEAR));
    }

    @Test
    public void intervalViewWrapsAtThePivot() throws Exception {
        List<RowInfo> original = new ArrayList<>(data.getRows());
        // With pivot 5 the interval view starts at the original row 5; wrapped rows show year 4
        // while keeping stored year 1.
        data.setPivot(5);
        data.rotToIntSort();
        assertTrue(data.intView());
        assertSame(original.get(5), data.getRow(0));
        assertEquals(4, data.getDisplayDate(7).get(Calendar.YEAR));
        assertEquals(1, data.getDate(7).get(Calendar.YEAR));
        assertTrue(data.inRotatedArea(7));
        // Back in rotation view the original order returns, the pivot stays 5 and row 0 displays
        // year 1.
        data.intToRotSort();
        assertFalse(data.intView());
        assertEquals(original, data.getRows());
        assertEquals(5, data.getPivot());
        assertEquals(1, data.getDisplayDate(0).get(Calendar.YEAR));
    }

    @Test
    public void readsDatabaseObjectsIntoRows() {
        // Loading a record replaces the operation of row 0.
        data.readDataObject(0, "operation", db("operation", "Chisel_plow.oprn"));
        assertEquals("Chisel_plow", data.getColumnValue(0, "operation", "operationname"));
        // Loading into the blank row 12 appends a row dated like row 11.
        data.readDataObject(12, "operation", db("operation", "Drill_grain.oprn"));
        assertEquals(13, data.size());
        assertEquals(data.getDate(11), data.getDate(12));
        data.readDataObject(12, "crop", db("crop", "Corn_grain.crop"));
        assertEquals("Corn_grain", data.getColumnValue(12, "crop", "cropname"));
        // Loading None.crop still leaves a crop object on the row.
        data.readDataObject(12, "crop", db("crop", "None.crop"));
        assertNotNull(data.getDataObject(12, "crop"));
        // A row with no operation yet has nothing to take a crop.
        data.insertRow(2);
        data.readDataObject(2, "crop", db("crop", "Corn_grain.crop"));
        assertNull(data.getDataObject(2, "crop"));
    }
}
