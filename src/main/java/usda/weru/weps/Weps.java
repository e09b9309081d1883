package usda.weru.weps;

/**
 * What the editor needs of the parent program: the run's management name, the choice made about
 * out-of-date management files, and the run's input panel. When the editor runs on its own, this
 * is its own instance.
 */
public class Weps {

    /** Whether the program was started over the network; the editor never is. */
    public static boolean isWebstart = false;

    private static final Weps c_instance = new Weps();
    private static String c_manName;
    private static boolean c_oldMan = false;

    private final AuxPanel c_auxPanel = new AuxPanel();

    /**
     * @return the program's instance
     */
    public static Weps getInstance() {
        return c_instance;
    }

    /**
     * @return the panel of the run's inputs
     */
    public AuxPanel getAuxPanel() {
        return c_auxPanel;
    }

    /**
     * @param name the path of the management being loaded
     */
    public static void setManName(String name) {
        c_manName = name;
    }

    /**
     * @return whether out-of-date management files are loaded as they are, without asking
     */
    public static boolean checkOldMan() {
        return c_oldMan;
    }

    /**
     * @param oldMan whether out-of-date management files are loaded as they are
     */
    public static void setOldMan(boolean oldMan) {
        c_oldMan = oldMan;
    }
}
