package usda.weru.mcrew;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Names an action by its code (O operation, P process, G group) and its number, e.g. 51 P.
 */
public class Identity {

    /** The action's number. */
    public int id;
    /** The action's code: "O", "P" or "G". */
    public String code;

    /** An identity with id 0 and an empty code. */
    public Identity() {
        this(0, "");
    }

    /**
     * @param id the number as text, e.g. "01"
     * @param code the code
     */
    public Identity(String id, String code) {
        // "01" and " 1 " both read as 1. Empty or non-numeric text throws NumberFormatException.
        this(Integer.parseInt(id.trim()), code);
    }

    /**
     * @param id the number
     * @param code the code
     */
    public Identity(int id, String code) {
        this.id = id;
        // A null code becomes "", so equals and hashCode never meet a null from this constructor.
        this.code = code != null ? code.trim() : "";
    }

    /**
     * Reads an identity element, whose children are the code and the id.
     *
     * @param node the identity element
     */
    public void initialize(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("code")) {
                code = XMLDoc.getTextData(child).trim();
            } else if (child.getNodeName().equals("id")) {
                // Non-numeric text throws NumberFormatException. A missing code or id child leaves
                // that field as it was.
                id = Integer.parseInt(XMLDoc.getTextData(child).trim());
            }
        }
    }

    /**
     * @param doc the document that will own the element
     * @return an identity element, the code before the id
     */
    public Node getNode(Document doc) {
        Node identityNode = doc.createElement("identity");
        XMLDoc.appendTextElement(identityNode, "code", code, doc);
        XMLDoc.appendTextElement(identityNode, "id", Integer.toString(id), doc);
        return identityNode;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Identity)) {
            return false;
        }
        Identity other = (Identity) obj;
        // Identities are Hashtable keys, in the formats and in the action statuses. id and code
        // must both match, and "O" differs from "o".
        return id == other.id && code.equals(other.code);
    }

    @Override
    public int hashCode() {
        // This must agree with equals: it uses the same two fields.
        return 31 * id + code.hashCode();
    }

    /**
     * @return the start of a management file's action line: the code, a space and the id in two
     *         digits, e.g. "O 01"
     */
    @Override
    public String toString() {
        // %02d pads to two digits: 1 gives "O 01". A number of three digits prints all three.
        return String.format("%s %02d", code, id);
    }
}
