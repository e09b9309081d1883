package usda.weru.mcrew;

/**
 * A shift of dates: so many units of a Calendar field.
 */
public class DateChange {

    /** The Calendar field, e.g. Calendar.DAY_OF_MONTH. */
    public final int type;
    /** The units added; negative to go back. */
    public final int delta;

    /**
     * @param type the Calendar field
     * @param delta the units added
     */
    public DateChange(int type, int delta) {
        // type is not checked against the Calendar fields.
        this.type = type;
        this.delta = delta;
    }
}
