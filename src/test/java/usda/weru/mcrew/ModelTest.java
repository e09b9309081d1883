/*
 * Tests read operation and crop files from the configured database folders, check their
 * identities, crop and values, and swap in another crop. They also round-trip a row through an XML
 * document, clone it, and keep the shown year apart from the actual one. The last tests rate
 * parameters with table statuses and convert values between two unit systems. The operation helper
 * is shared by several tests.
 */
package usda.weru.mcrew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;
import org.w3c.dom.Document;

import usda.weru.mcrew.InputLimits.TableStatus;

/**
 * Operations, crops and rows read from the shipped database, checked and converted.
 */
public class ModelTest {

    /**
     * The path is the configured "operation" folder, the name and ".oprn"; a read result other
     * than 0 fails the calling test here.
     */
    static OperationObject operation(String name) {
        OperationObject op = new OperationObject();
        assertEquals(0, op.readXMLFile(MCREWConfig.getDirectoryName("operation") + "/" + name + ".oprn"));
        return op;
    }

    @Test
    public void readsAPlantingWithItsCropAndACropFile() {
        OperationObject drill = operation("Drill_grain");
        assertEquals("Drill_grain", drill.getOperationName());
        assertEquals(new Identity(1, "O"), drill.getOperationAction().getIdentity());
        assertTrue(drill.getAllIds().contains(new Identity(51, "P")));
        assertTrue(drill.hasCrop());
        assertEquals("Wheat_winter", drill.getCropName());
        assertEquals("1", drill.getCrop().getParameter("idc").getValue());

        CropObject corn = new CropObject();
        assertEquals(0, corn.readXMLFile(MCREWConfig.getDirectoryName("crop") + "/Corn_grain.crop"));
        assertEquals("Corn_grain", corn.mCropName);
        // After changeCrop the crop name and the "idc" value follow the new crop, so "idc" goes
        // from "1" to "3".
        drill.changeCrop(corn);
        assertEquals("Corn_grain", drill.getCropName());
        assertEquals("3", drill.getValue("idc"));
        assertFalse(operation("Disk_tandem").hasCrop());
        // An unreadable path gives -1 rather than an exception.
        assertEquals(-1, new CropObject().readXMLFile("no/such.crop"));
    }

    @Test
    public void rowRoundTripsThroughXmlAndClones() throws Exception {
        RowInfo row = new RowInfo();
        row.initialize(XMLDoc.getDocument(MCREWConfig.getDirectoryName("operation") + "/Planter_row.oprn"));
        row.setDate("15/4/2");
        Document doc = XMLDoc.createDocument("management_template");
        RowInfo back = new RowInfo();
        // getNode builds the row's node inside doc, and a fresh row initialized from it must equal
        // the original, date included.
        back.initialize(row.getNode(doc));
        assertEquals(row, back);
        assertEquals("15/4/2", back.getDisplayDate().getDate());
        // A crop data object that is not a CropObject yields null, which fails the assert.
        assertEquals("Corn_grain", back.getDataObject("crop") instanceof CropObject
                ? ((CropObject) back.getDataObject("crop")).mCropName : null);

        // The clone's values and date are separate objects: tgtyield set to "2" on the copy leaves
        // the original's "1.0".
        RowInfo copy = (RowInfo) row.clone();
        copy.set("crop", "tgtyield", "2", 0);
        assertEquals("1.0", row.getValues("crop", "tgtyield", 0)[0]);
        assertEquals("2", copy.getValues("crop", "tgtyield", 0)[0]);
        assertNotSame(row.getDate(), copy.getDate());
    }

    @Test
    public void yearOffsetSeparatesTheShownDate() {
        RowInfo row = new RowInfo(new JulianCalendar(3, 4, 1));
        // An offset of 2 on year 3 puts the actual date in year 1 (3 - 2), while the shown date
        // keeps year 3 until enforceActualDate sets it to the actual year.
        row.setYearOffset(2);
        assertEquals(1, row.getDate().get(Calendar.YEAR));
        assertEquals(3, row.getDisplayDate().get(Calendar.YEAR));
        row.enforceActualDate();
        assertEquals(1, row.getDisplayDate().get(Calendar.YEAR));
        assertEquals(0, new RowInfo().getDate().get(Calendar.ERA));
    }

    @Test
    public void checkDataRatesEachParameterAndAction() {
        OperationObject disk = operation("Disk_tandem");
        assertEquals(TableStatus.OKAY, disk.checkData());
        // Statuses worsen with the value: 0.4 only warns, and 0 blocks saving. The overall result
        // takes the worst parameter, and each action is rated apart, so action (1, "O") stays
        // OKAY.
        disk.setValue("tdepth", "0.4", 0);
        assertEquals(TableStatus.WARNSAVE, disk.checkData());
        assertEquals(TableStatus.WARNSAVE, disk.getHash().get("tdepth"));
        disk.setValue("tdepth", "0", 0);
        assertEquals(TableStatus.NOSAVE, disk.checkData());
        assertEquals(TableStatus.NOSAVE, disk.getActLim().get(new Identity(21, "P")));
        assertEquals(TableStatus.OKAY, disk.getActLim().get(new Identity(1, "O")));

        OperationObject kill = operation("Kill_crop");
        // A CHOICE rating on kilflag and its action still leaves the overall result OKAY.
        assertEquals(TableStatus.OKAY, kill.checkData());
        assertEquals(TableStatus.CHOICE, kill.getHash().get("kilflag"));
        assertEquals(TableStatus.CHOICE, kill.getActLim().get(new Identity(31, "P")));
    }

    @Test
    public void valuesConvertBetweenUnitsBothWays() {
        ActionMeta crop = MCREWConfig.getObjectMeta("operation").getActionMeta(new Identity(3, "G"));
        // Index 0 is the primary unit and index 1 the alternate one ("lb/ac"); a factor of 8921.79
        // is applied each way. A non-numeric value passes through unchanged, and "idc" is rounded
        // to a whole number: 1.6 gives "2".
        assertEquals("8921.79", crop.convertToAlternateUnits("tgtyield", "1"));
        assertEquals("1", crop.convertToPrimaryUnits("tgtyield", "8921.79"));
        assertEquals("text", crop.convertToAlternateUnits("tgtyield", "text"));
        assertEquals("2", crop.convertToProperType("idc", "1.6"));
        assertEquals("lb/ac", crop.getParamUnit("tgtyield", 1));
        assertNull(crop.getParamChoices("idc"));

        RowInfo row = new RowInfo();
        row.initialize(XMLDoc.getDocument(MCREWConfig.getDirectoryName("operation") + "/Drill_grain.oprn"));
        // Setting 4460.895 in the alternate unit stores 4460.895 / 8921.79 = 0.5 in the primary
        // one, and it reads back rounded to 4460.9.
        row.set("crop", "tgtyield", "4460.895", 1);
        assertArrayEquals(new String[]{"0.5"}, row.getValues("crop", "tgtyield", 0));
        assertArrayEquals(new String[]{"4460.9"}, row.getValues("crop", "tgtyield", 1));
    }
}
