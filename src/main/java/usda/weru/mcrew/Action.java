/*
 * Holds one management action as an Identity plus named Parameter values. The values are kept both
 * in a name-keyed Hashtable for lookup and in an ordered name list that fixes output order. An
 * Action is filled from an XML element by initialize(Node), or from a text data line by
 * initialize(String, int); the latter needs the identity set beforehand because the line format is
 * looked up by it. Values are then read or replaced by name, checked against the ActionMeta of the
 * same identity from MCREWConfig, and written back to XML by getNode.
 */
package usda.weru.mcrew;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class Action implements Cloneable {

    private Identity mActionId;
    /**
     * Lookup table from parameter name to Parameter; it keeps no order, so mParameterNames is
     * maintained alongside it.
     */
    Hashtable<String, Parameter> mParameters;
    /**
     * Parameter names in the order they were added; getNode and checkParameterConsistency rely on
     * this order.
     */
    List<String> mParameterNames;

    public Action() {
        mActionId = new Identity();
        mParameters = new Hashtable<>();
        mParameterNames = new ArrayList<>();
    }

    public Action(String pId, String pCode) {
        mActionId = new Identity(pId, pCode);
        mParameters = new Hashtable<>();
        mParameterNames = new ArrayList<>();
    }

    public Action(Identity pActionId) {
        mActionId = pActionId;
        mParameters = new Hashtable<>();
        mParameterNames = new ArrayList<>();
    }

    public Action(Identity pActionId, Parameter pParameter) {
        mActionId = pActionId;
        mParameters = new Hashtable<>();
        mParameters.put(pParameter.getName(), pParameter);
        mParameterNames = new ArrayList<>();
        mParameterNames.add(pParameter.getName());
    }

    /**
     * Adds to both collections; a repeated name replaces the earlier Parameter in the table while
     * the name list receives the name a second time.
     */
    public void addParameter(Parameter pParameter) {
        if (mParameters == null) {
            mParameters = new Hashtable<>();
        }
        mParameters.put(pParameter.getName(), pParameter);
        mParameterNames.add(pParameter.getName());
    }

    /**
     * Puts in a fresh Parameter built from the name and value instead of editing the old object,
     * so anyone still holding the old Parameter keeps the old value; the name list is left
     * unchanged.
     */
    public void changeParameterValue(String pName, String pValue) {
        if (mParameters != null) {
            mParameters.remove(pName);
            Parameter parameter = new Parameter();
            parameter.initialize(pName, pValue);
            mParameters.put(pName, parameter);
        }
    }

    /**
     * For each parameter, looks up the crop's parameter with the same "paramname" value and copies
     * its value in place; parameters the crop lacks keep their current value.
     */
    public void changeAllParameterValues(CropObject pCrop) {
        if (mParameters != null) {
            Enumeration<Parameter> e = mParameters.elements();
            while (e.hasMoreElements()) {
                Parameter oldParameter = e.nextElement();
                Parameter newParameter = pCrop.getParameter(oldParameter.get("paramname"));
                if (newParameter != null) {
                    oldParameter.changeValue(newParameter);
                }
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Action other = (Action) obj;
        if (this.mActionId != other.mActionId && (this.mActionId == null || !this.mActionId.equals(other.mActionId))) {
            return false;
        }
        if (this.mParameters != other.mParameters && (this.mParameters == null || !this.mParameters.equals(other.mParameters))) {
            return false;
        }
        if (this.mParameterNames != other.mParameterNames && (this.mParameterNames == null || !this.mParameterNames.equals(other.mParameterNames))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 19 * hash + (this.mActionId != null ? this.mActionId.hashCode() : 0);
        return hash;
    }

    /**
     * Reads the children of an action element; child elements other than identity and param are
     * skipped.
     */
    public void initialize(Node pNode) {
        DocumentTraversal traversable;
        // A node with no owner document is itself the Document, so it serves as the traversal
        // factory.
        if (pNode.getOwnerDocument() == null) {
            traversable = (DocumentTraversal) pNode;
        } else {
            traversable = (DocumentTraversal) pNode.getOwnerDocument();
        }
        // SHOW_ALL means text and comment nodes are walked too; children are matched by name, and
        // the identity's parts are taken by position.
        TreeWalker walker = traversable.createTreeWalker(pNode, NodeFilter.SHOW_ALL, null, false);
        for (Node nodeChild = walker.firstChild();
                nodeChild != null;
                nodeChild = walker.nextSibling()) {
            String nodeChildName = nodeChild.getNodeName();
            if (nodeChildName.equals("identity")) {
                // The first child of identity is read as the code and its next sibling as the id,
                // and Identity takes them in (id, code) order. Stepping back to the parent lets
                // nextSibling continue with the element after identity.
                Node code = walker.firstChild();
                String codeValue = XMLDoc.getTextData(code);
                Node id = walker.nextSibling();
                String idValue = XMLDoc.getTextData(id);
                mActionId = new Identity(idValue, codeValue);
                walker.parentNode();
            } else if (nodeChildName.equals("param")) {
                Parameter parameter = new Parameter();
                parameter.initialize(nodeChild);
                addParameter(parameter);
            }
        }
    }

    /**
     * The format for this line is looked up from the current identity, so the identity must be set
     * before this call; when no format exists for the line the call does nothing.
     */
    public void initialize(String pDataLine, int pLineNum) {
        String delimeter = " ";
        List<String> paramFormatLine = MCREWConfig.getManFileFormat(mActionId, pLineNum);
        if (paramFormatLine == null) {
            return;
        }
        int numParams = paramFormatLine.size();
        // With a single format name the whole line, spaces included, becomes that one value;
        // otherwise space-separated tokens are matched to names by position, e.g. format [a, b]
        // and line "1 2" give a=1 and b=2.
        if (numParams == 1) {
            String paramName = paramFormatLine.get(0);
            Parameter parameter = new Parameter(paramName, pDataLine);
            addParameter(parameter);
        } else {
            int paramCount = 0;
            StringTokenizer tokenizer = new StringTokenizer(pDataLine, delimeter);
            while (tokenizer.hasMoreElements()) {
                String token = tokenizer.nextToken();
                try {
                    String paramName = paramFormatLine.get(paramCount++);
                    Parameter parameter = new Parameter(paramName, token);
                    addParameter(parameter);
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public Identity getIdentity() {
        return mActionId;
    }

    public List<String> getParameterNames() {
        return mParameterNames;
    }

    public Parameter getParameter(String pName) {
        if (mParameters != null) {
            return mParameters.get(pName);
        }
        return null;
    }

    /**
     * The display name comes from the "operation" ActionMeta for this identity; null when no such
     * meta exists.
     */
    public String getActionName() {
        String actionName = null;
        ActionMeta actionMeta = MCREWConfig.getObjectMeta("operation").getActionMeta(mActionId);
        if (actionMeta != null) {
            actionName = actionMeta.getActionName();
        }
        return actionName;
    }

    /**
     * Compares the whole identity with Identity(3, "G"), whereas isOperation checks only the code
     * part.
     */
    public boolean isCrop() {
        return mActionId.equals(new Identity(3, "G"));
    }

    public boolean isOperation() {
        if (mActionId.code.equals("O")) {
            return true;
        }
        return false;
    }

    public String getValue(String pParamName) {
        if (mParameters != null) {
            Parameter parameter = mParameters.get(pParamName);
            if (parameter != null) {
                return parameter.get("value");
            }
        }
        return null;
    }

    /**
     * Writes the identity first and then one element per parameter in mParameterNames order, so
     * output follows insertion order rather than the table's order.
     */
    public Node getNode(Document doc) {
        Node actionvalueNode = doc.createElement("actionvalue");
        Node identityNode = mActionId.getNode(doc);
        actionvalueNode.appendChild(identityNode);
        for (String paramName : mParameterNames) {
            Parameter parameter = mParameters.get(paramName);
            Node paramNode = parameter.getNode(doc);
            actionvalueNode.appendChild(paramNode);
        }
        return actionvalueNode;
    }

    @Override
    public Object clone() {
        try {
            Action copy = (Action) super.clone();
            copy.mParameters = new Hashtable<>();
            Enumeration<String> e = mParameters.keys();
            while (e.hasMoreElements()) {
                String key = e.nextElement();
                Parameter parameter = mParameters.get(key);
                Parameter parameterCopy = (Parameter) parameter.clone();
                copy.mParameters.put(key, parameterCopy);
            }
            copy.mParameterNames = new ArrayList<>();
            ListIterator<String> le = mParameterNames.listIterator();
            while (le.hasNext()) {
                String paramName = le.next();
                copy.mParameterNames.add(paramName);
            }
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    /**
     * Returns the meta parameter names that differ by position from this action's names. It
     * returns null when there is no meta, when both lists have the same length, or when nothing
     * differs. Positions past the end of this action's list are skipped by the caught exception:
     * meta [a, b, c] against [a, c] gives [b], and c is not reported.
     */
    public List<String> checkParameterConsistency() {
        List<String> invalidParams = null;
        ActionMeta actionMeta = MCREWConfig.getObjectMeta("operation").getActionMeta(mActionId);
        if (actionMeta == null) {
            return null;
        }

        List<String> metaParameters = actionMeta.getParameterNames();
        if (metaParameters.size() == mParameterNames.size()) {
            return null;
        }

        int metaSize = metaParameters.size();
        for (int i = 0; i < metaSize; i++) {
            try {
                String metaParamName = metaParameters.get(i);
                String existingParamName = mParameterNames.get(i);
                if (!metaParamName.equals(existingParamName)) {
                    if (invalidParams == null) {
                        invalidParams = new ArrayList<>();
                    }
                    invalidParams.add(metaParamName);
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return invalidParams;
    }
}
