package usda.weru.mcrew;

import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The definitions of the actions an object (an operation) is made of, read from the actiondefn
 * elements of a definitions file.
 */
public class ObjectMeta {

    private final Hashtable<Identity, ActionMeta> mActions = new Hashtable<>();

    /**
     * Reads each actiondefn element of the document: its definition, then the paramlang and
     * paramdisplay elements it holds.
     *
     * @param doc the definitions, or null for none
     */
    public ObjectMeta(Document doc) {
        if (doc == null) {
            return;
        }
        // Only direct children of the root element are read, so actiondefn elements nested deeper
        // are skipped.
        for (Node node = doc.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeName().equals("actiondefn")) {
                ActionMeta meta = new ActionMeta();
                meta.initialize(node);
                // update runs second on the same node, adding to the definition that initialize
                // has just read.
                meta.update(node);
                // A later actiondefn with the same identity replaces an earlier one.
                mActions.put(meta.getIdentity(), meta);
            }
        }
    }

    /**
     * @param id an action's identity
     * @return its definition, or null when there is none
     */
    public ActionMeta getActionMeta(Identity id) {
        return mActions.get(id);
    }
}
