package usda.weru.weps;

/**
 * The parent program's panel of a run's inputs; the editor tells it which management file the
 * run uses.
 */
public class AuxPanel {

    private String c_manageFile;

    /**
     * @param fileName the management file of the run
     */
    public void setManageFile(String fileName) {
        c_manageFile = fileName;
    }

    /**
     * @return the management file of the run, or null
     */
    public String getManageFile() {
        return c_manageFile;
    }
}
