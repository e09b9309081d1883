package usda.weru.mcrew;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A field operation: its name and its actions in order, the first its own operation (O) action.
 * A planting carries its crop in the crop group action (3 G). Read from an operation file, whose
 * root element (operationDB) holds operationname and actionvalue elements.
 */
public class OperationObject extends DataObject {

    /** The identities of the actions, in order. */
    public List<Identity> mActionIdVec = new ArrayList<>();
    /**
     * mActions and mActionIdVec stay parallel: index i of each is the same action. Only addAction
     * and clone add to them here, and both lists grow together.
     */
    private List<Action> mActions = new ArrayList<>();
    private String mOperationName;

    /** An empty operation. */
    public OperationObject() {
        this("operation");
    }

    /**
     * @param objectName the object's kind, "operation"
     */
    public OperationObject(String objectName) {
        super(objectName);
    }

    /**
     * Reads an operationDB element, or the document of an operation file.
     *
     * @param node the element or the document
     */
    @Override
    public void initialize(Node node) {
        // A Document is swapped for its root element, so either form is read the same way.
        if (node instanceof Document) {
            node = ((Document) node).getDocumentElement();
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("operationname")) {
                // If there are several operationname elements, the last one wins.
                mOperationName = XMLDoc.getTextData(child).trim();
            } else if (child.getNodeName().equals("actionvalue")) {
                Action action = new Action();
                action.initialize(child);
                // addAction keeps the identity list in step with the actions.
                addAction(action);
            }
        }
    }

    /**
     * @param doc the document that will own the element
     * @return an operationDB element that initialize reads back
     */
    public Node getNode(Document doc) {
        Node node = doc.createElement("operationDB");
        // A null name is written as an empty element, so operationname is always present.
        XMLDoc.appendTextElement(node, "operationname", mOperationName != null ? mOperationName : "", doc);
        for (Action action : mActions) {
            node.appendChild(action.getNode(doc));
        }
        return node;
    }

    /**
     * @param action the action added after the others
     */
    public void addAction(Action action) {
        mActions.add(action);
        mActionIdVec.add(action.getIdentity());
    }

    /**
     * @return the identities of the actions, in order
     */
    public List<Identity> getAllIds() {
        // This returns the live list, so changes to it reach this operation.
        return mActionIdVec;
    }

    @Override
    public List<Action> getAllActions() {
        return mActions;
    }

    /**
     * @param index the action's place
     * @return the action
     */
    public Action getAction(int index) {
        return mActions.get(index);
    }

    /**
     * @return the operation's own O action, or null
     */
    public Action getOperationAction() {
        // Only the first O action is returned, even if there are others.
        for (Action action : mActions) {
            if (action.isOperation()) {
                return action;
            }
        }
        return null;
    }

    /**
     * @return the operation's name
     */
    public String getOperationName() {
        return mOperationName;
    }

    /**
     * @param name the operation's name
     */
    public void setOperationName(String name) {
        mOperationName = name;
    }

    /**
     * @param name a parameter's name
     * @return its value in the first action that has it, in the primary unit, or null
     */
    public String getValue(String name) {
        // Actions are searched in order, so a parameter held by several actions gives the first
        // one's value.
        for (Action action : mActions) {
            String value = action.getValue(name);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    /**
     * Sets the parameter in every action that has it.
     *
     * @param name a parameter's name
     * @param value the new value
     * @param unit the unit of the value: 0 primary, 1 alternate
     */
    public void setValue(String name, String value, int unit) {
        for (Action action : mActions) {
            setValue(action, name, value, unit);
        }
    }

    /**
     * Sets a parameter of one action, converted to the primary unit, when the action has it.
     */
    static void setValue(Action action, String name, String value, int unit) {
        if (action.getParameter(name) != null) {
            // Passing false converts toward the primary unit, the unit parameters are held in.
            action.changeParameterValue(name, toUnit(action, name, value, unit, false));
        }
    }

    /**
     * @return the value converted between the primary unit and the given one, by the action's
     *         definition; unchanged for unit 0 or a parameter without a definition
     */
    static String toUnit(Action action, String name, String value, int unit, boolean toAlternate) {
        ActionMeta meta = MCREWConfig.getObjectMeta("operation").getActionMeta(action.getIdentity());
        // Unit 0 needs no conversion. Any other unit, not just 1, is treated as the alternate
        // unit.
        if (unit == 0 || meta == null || meta.getParameterMeta(name) == null) {
            return value;
        }
        return toAlternate ? meta.convertToAlternateUnits(name, value) : meta.convertToPrimaryUnits(name, value);
    }

    private Action getCropAction() {
        for (Action action : mActions) {
            if (action.isCrop()) {
                return action;
            }
        }
        return null;
    }

    /**
     * @return whether the operation carries a crop
     */
    public boolean hasCrop() {
        return getCropAction() != null;
    }

    /**
     * @return a copy of the crop the operation carries, or null
     */
    public CropObject getCrop() {
        Action action = getCropAction();
        // The clone is wrapped rather than the held action.
        return action != null ? new CropObject((Action) action.clone()) : null;
    }

    /**
     * @return the name of the crop the operation carries, or null
     */
    public String getCropName() {
        Action action = getCropAction();
        return action != null ? action.getValue("cropname") : null;
    }

    /**
     * Gives the operation's crop the values of another crop.
     *
     * @param crop the crop taken
     */
    public void changeCrop(CropObject crop) {
        Action action = getCropAction();
        if (action != null) {
            // Without a crop action this does nothing and reports nothing.
            action.changeAllParameterValues(crop);
        }
    }

    /**
     * @return the actions whose parameters don't follow their definitions, or null when none
     */
    public List<Action> checkParameterConsistency() {
        // This stays null, not an empty list, when every action is consistent, so callers must
        // check for null.
        List<Action> invalid = null;
        for (Action action : mActions) {
            if (action.checkParameterConsistency() != null) {
                if (invalid == null) {
                    invalid = new ArrayList<>();
                }
                invalid.add(action);
            }
        }
        return invalid;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        OperationObject copy = (OperationObject) super.clone();
        // super.clone copies the list references, so the copy would share both lists. Fresh lists
        // filled through addAction keep the copy apart and in step.
        copy.mActions = new ArrayList<>();
        copy.mActionIdVec = new ArrayList<>();
        for (Action action : mActions) {
            copy.addAction((Action) action.clone());
        }
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof OperationObject)) {
            return false;
        }
        OperationObject other = (OperationObject) obj;
        // List equality makes action order matter. mActionIdVec is not compared, since it follows
        // from the actions.
        return Objects.equals(mOperationName, other.mOperationName) && mActions.equals(other.mActions);
    }

    @Override
    public int hashCode() {
        // Only the name is hashed. This agrees with equals, because equal operations always have
        // equal names.
        return Objects.hashCode(mOperationName);
    }
}
