package usda.weru.mcrew;

import java.util.Collections;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A crop or residue: the parameters of the crop group action (3 G) that a planting carries, read
 * from a crop file whose root element holds param elements, cropname among them.
 */
public class CropObject extends DataObject {

    /** The crop's name, the value of its cropname parameter. */
    public String mCropName;
    /**
     * The default action is a crop group action 3 G with no parameters; initialize adds to it, and
     * the package constructor replaces it.
     */
    private Action mAction = new Action(new Identity(3, "G"));

    /** An empty crop. */
    public CropObject() {
        this("crop");
    }

    /**
     * @param objectName the object's kind, "crop"
     */
    public CropObject(String objectName) {
        super(objectName);
    }

    /**
     * @param action the crop group action whose parameters the crop takes
     */
    CropObject(Action action) {
        // this() runs first so the kind is "crop", then the given action replaces the default one.
        this();
        mAction = action;
        mCropName = action.getValue("cropname");
    }

    /**
     * Reads the param elements of a crop file's root element (or of its document).
     *
     * @param node the root element or the document
     */
    @Override
    public void initialize(Node node) {
        // A document is swapped for its root element, so readXMLFile's document and a bare element
        // read the same way.
        if (node instanceof Document) {
            node = ((Document) node).getDocumentElement();
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("param")) {
                Parameter parameter = new Parameter();
                parameter.initialize(child);
                mAction.addParameter(parameter);
            }
        }
        // The name is read only after every param has been added.
        mCropName = mAction.getValue("cropname");
    }

    /**
     * @param name a parameter's name
     * @return the parameter, or null
     */
    public Parameter getParameter(String name) {
        return mAction.getParameter(name);
    }

    /**
     * @param name a parameter's name
     * @param value its new value
     * @param unit the unit of the value: 0 primary, 1 alternate
     */
    public void setValue(String name, String value, int unit) {
        OperationObject.setValue(mAction, name, value, unit);
        // The change may be to cropname itself, so the name is read again after every change.
        mCropName = mAction.getValue("cropname");
    }

    @Override
    public List<Action> getAllActions() {
        // The crop always has exactly this one action, and the list returned can't be changed.
        return Collections.singletonList(mAction);
    }
}
