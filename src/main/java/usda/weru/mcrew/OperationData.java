package usda.weru.mcrew;

/**
 * An operation of a rotation JSON file: its date (month/day/year), name, vegetation names (the
 * crop, then the residue), yield and residue added (g/m^2).
 */
public class OperationData {

    /**
     * The date is kept as the text read; nothing here parses or checks it.
     */
    private String date;
    private String name;
    private String[] veg_names;
    private Number yield;
    private Integer res_added;

    /**
     * @return the date, month/day/year
     */
    public String getDate() {
        return date;
    }

    /**
     * @return the operation's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return whether the operation names vegetation
     */
    public boolean hasVeg_names() {
        // This is true even when both entries of the array are null.
        return veg_names != null;
    }

    /**
     * @return the crop ([0]) and the residue ([1]); either may be null
     */
    public String[] getVeg_names() {
        // This returns the held array itself, not a copy.
        return veg_names;
    }

    /**
     * @return the yield, or null
     */
    public Number getYield() {
        return yield;
    }

    /**
     * @return the residue added in g/m^2, or null
     */
    public Integer getRes_added() {
        return res_added;
    }
}
