package usda.weru.mcrew;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A named value of an action, held in the primary unit.
 */
public class Parameter implements Cloneable {

    private String mName;
    private String mValue;

    /** A parameter with no name and no value. */
    public Parameter() {
    }

    /**
     * @param name the parameter's name
     * @param value its value
     */
    public Parameter(String name, String value) {
        initialize(name, value);
    }

    /**
     * Reads a param element, whose children are paramname and value.
     *
     * @param node the param element
     */
    public void initialize(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("paramname")) {
                // The name is trimmed but the value is not, so whitespace in a value is kept.
                mName = XMLDoc.getTextData(child).trim();
            } else if (child.getNodeName().equals("value")) {
                String value = XMLDoc.getTextData(child);
                // Missing text becomes "", so a value element always yields a non-null value. With
                // no value element, the value stays null.
                mValue = value != null ? value : "";
            }
        }
    }

    /**
     * @param name the parameter's name
     * @param value its value
     */
    public final void initialize(String name, String value) {
        mName = name;
        mValue = value;
    }

    /**
     * @return the parameter's name
     */
    public String getName() {
        return mName;
    }

    /**
     * @param key "paramname" or "value"
     * @return the name or the value; null for another key
     */
    public String get(String key) {
        switch (key) {
            case "paramname":
                return mName;
            case "value":
                return mValue;
            default:
                return null;
        }
    }

    /**
     * @return the value
     */
    public String getValue() {
        return mValue;
    }

    /**
     * Takes the other parameter's value.
     *
     * @param other the parameter whose value is taken
     */
    public void changeValue(Parameter other) {
        // Only the value is taken; this parameter keeps its own name.
        mValue = other.getValue();
    }

    /**
     * @param doc the document that will own the element
     * @return a param element with paramname and value
     */
    public Node getNode(Document doc) {
        Node paramNode = doc.createElement("param");
        XMLDoc.appendTextElement(paramNode, "paramname", mName, doc);
        // A null value is written as an empty value element.
        XMLDoc.appendTextElement(paramNode, "value", mValue != null ? mValue : "", doc);
        return paramNode;
    }

    @Override
    public Object clone() {
        try {
            // A shallow copy is enough, since both fields are Strings.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // This can't happen, because the class implements Cloneable.
            return null;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Parameter)) {
            return false;
        }
        Parameter other = (Parameter) obj;
        return java.util.Objects.equals(mName, other.mName) && java.util.Objects.equals(mValue, other.mValue);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mName, mValue);
    }
}
