package usda.weru.mcrew;

/**
 * A rotation JSON file as Gson reads it: a top-level "rotation" object with its name, its
 * duration in years and its operations ("managements").
 */
public class RotationData {

    /**
     * Gson fills this from the "rotation" key by field name, as it does the fields below, so
     * renaming a field stops it being read.
     */
    private Rotation rotation;

    /** The "rotation" object. */
    private static class Rotation {
        private String name;
        private Integer duration;
        private OperationData[] managements;
    }

    /**
     * @return the rotation's name
     */
    public String getName() {
        return rotation.name;
    }

    /**
     * @return the rotation's years
     */
    public Integer getDuration() {
        return rotation.duration;
    }

    /**
     * @return the operations, in the file's order
     */
    public OperationData[] getOperationDataArray() {
        // A rotation without "managements" gives an empty array, so callers can loop without a
        // null check.
        return rotation.managements != null ? rotation.managements : new OperationData[0];
    }
}
