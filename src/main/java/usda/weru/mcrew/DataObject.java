package usda.weru.mcrew;

import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

import usda.weru.mcrew.InputLimits.TableStatus;

/**
 * An object of a management row, an operation or a crop, made of actions whose parameters are
 * checked against their definitions.
 */
public abstract class DataObject implements Cloneable {

    private static final Logger LOGGER = Logger.getLogger(DataObject.class);

    /** The object's kind: "operation" or "crop". */
    protected String mObjectName;
    private Hashtable<String, TableStatus> mHash;
    private Hashtable<Identity, TableStatus> mActLim;

    /**
     * @param objectName the object's kind
     */
    protected DataObject(String objectName) {
        mObjectName = objectName;
    }

    /**
     * @return the object's kind: "operation" or "crop"
     */
    public String getObjectName() {
        return mObjectName;
    }

    /**
     * Reads the object from a database file.
     *
     * @param fileName the file's path
     * @return 0, or -1 when the file can't be read
     */
    public int readXMLFile(String fileName) {
        Document doc = XMLDoc.getDocument(fileName);
        if (doc == null) {
            LOGGER.warn("Unable to read " + mObjectName + " file " + fileName);
            return -1;
        }
        initialize(doc);
        return 0;
    }

    /**
     * Reads the object from its element, or from the document of its database file.
     *
     * @param node the element or the document
     */
    public abstract void initialize(Node node);

    /**
     * @return the actions the object is made of
     */
    public abstract List<Action> getAllActions();

    /**
     * Checks every parameter against its limits. A parameter with choices is CHOICE; an action is
     * as bad as its worst parameter that has no choices, and CHOICE when all of them have.
     *
     * @return the worst status of a parameter that has no choices, OKAY when none is out
     */
    public TableStatus checkData() {
        // Both tables are made new on every check, so nothing from an earlier check is left in
        // them.
        mHash = new Hashtable<>();
        mActLim = new Hashtable<>();
        TableStatus worst = TableStatus.OKAY;
        for (Action action : getAllActions()) {
            // Definitions always come from the operation metadata, for crops as well as
            // operations; with no definitions, status gives OKAY.
            ActionMeta meta = MCREWConfig.getObjectMeta("operation").getActionMeta(action.getIdentity());
            TableStatus actionStatus = null;
            for (String name : action.getParameterNames()) {
                TableStatus status = status(meta, name, action.getValue(name));
                TableStatus known = mHash.get(name);
                // Across all actions, a name's CHOICE gives way to any later status, while a limit
                // status gives way only to a worse limit status. A name stays CHOICE only when
                // every occurrence of it has choices.
                if (known == null || known == TableStatus.CHOICE || (status != TableStatus.CHOICE && known.lessThan(status))) {
                    mHash.put(name, status);
                }
                // The same rule within one action. actionStatus is still null until the first
                // parameter.
                if (actionStatus == null || actionStatus == TableStatus.CHOICE
                        || (status != TableStatus.CHOICE && actionStatus.lessThan(status))) {
                    actionStatus = status;
                }
                // CHOICE never counts toward the status returned.
                if (status != TableStatus.CHOICE && worst.lessThan(status)) {
                    worst = status;
                }
            }
            TableStatus known = mActLim.get(action.getIdentity());
            // An action with no parameters counts as OKAY.
            actionStatus = actionStatus != null ? actionStatus : TableStatus.OKAY;
            // When two actions share an identity, the table keeps the worse of their statuses.
            if (known == null || known.lessThan(actionStatus)) {
                mActLim.put(action.getIdentity(), actionStatus);
            }
        }
        return worst;
    }

    private static TableStatus status(ActionMeta meta, String name, String value) {
        ParameterMeta paramMeta = meta != null ? meta.getParameterMeta(name) : null;
        // A parameter with no definition, or with no value, passes as OKAY.
        if (paramMeta == null || value == null) {
            return TableStatus.OKAY;
        }
        if (paramMeta.getChoices() != null) {
            return TableStatus.CHOICE;
        }
        // The value is trimmed first, so surrounding spaces never change its status.
        return paramMeta.getLimits().evaluateInput(value.trim());
    }

    /**
     * @return the status of each parameter, by name, from the last checkData
     */
    public Hashtable<String, TableStatus> getHash() {
        // The first call checks. Later calls return the last check's result even when values have
        // changed since.
        if (mHash == null) {
            checkData();
        }
        return mHash;
    }

    /**
     * @return the status of each action, by identity, from the last checkData
     */
    public Hashtable<Identity, TableStatus> getActLim() {
        if (mActLim == null) {
            checkData();
        }
        return mActLim;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        DataObject copy = (DataObject) super.clone();
        // super.clone copies references, so without this the copy would share the original's
        // tables; cleared, they are rebuilt on the copy's first call.
        copy.mHash = null;
        copy.mActLim = null;
        return copy;
    }
}
