package usda.weru.mcrew;

/**
 * Kinds of operation, known by an action they hold.
 */
public enum OperationClassification {

    /** Holds the planting action, 51 P. */
    Planting(new Identity(51, "P")),
    /** Holds the harvest action, 41 P. */
    Harvest(new Identity(41, "P"));

    private final Identity c_action;

    OperationClassification(Identity action) {
        c_action = action;
    }

    /**
     * @param operation an operation
     * @return whether the operation is of this kind
     */
    public boolean is(OperationObject operation) {
        // This matches by Identity equality, so an operation holding both actions counts as both
        // Planting and Harvest.
        return operation.getAllIds().contains(c_action);
    }
}
