/*
 * Describes one action type as read from configuration XML: its Identity, display name, optional
 * group identities, and a ParameterMeta for each parameter definition, keyed by name and also
 * listed in definition order. initialize(Node) builds this from an action definition element.
 * update(Node) later applies language and display elements to ParameterMeta objects that must
 * already exist. The remaining methods look up a parameter's meta by name and pass the request on,
 * returning null for an unknown name, except the conversion methods, which expect the name to
 * exist.
 */
package usda.weru.mcrew;

import java.util.ArrayList;
import java.util.Hashtable;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public class ActionMeta {

    String mActionName;
    /**
     * Parameter names in definition order; Action.checkParameterConsistency compares an Action's
     * names with this list by position.
     */
    ArrayList<String> mParameterNames;
    Identity mActionId;
    /**
     * Stays null until a groupid element is read.
     */
    ArrayList<Identity> mGroupId;
    /**
     * ParameterMeta keyed by its "paramname" value; a repeated name replaces the earlier entry
     * while mParameterNames lists the name again.
     */
    private final Hashtable<String, ParameterMeta> mParameters;

    public ActionMeta() {
        mActionId = new Identity();
        mParameters = new Hashtable<>();
        mParameterNames = new ArrayList<>();
    }

    public ActionMeta(Identity pActionId) {
        mActionId = pActionId;
        mParameters = new Hashtable<>();
        mParameterNames = new ArrayList<>();
    }

    public ActionMeta(Identity pActionId, ParameterMeta pParameterMeta) {
        mActionId = pActionId;
        mParameters = new Hashtable<>();
        mParameters.put(pParameterMeta.getName(), pParameterMeta);
        mParameterNames = new ArrayList<>();
        mParameterNames.add(pParameterMeta.getName());
    }

    /**
     * Walks the children of an action definition; element names other than the four handled here
     * are skipped. SHOW_ALL includes text nodes, so the parts of each handled element are taken by
     * position.
     */
    public void initialize(Node pNode) {
        DocumentTraversal traversable;
        // A node without an owner document is itself the Document and is used as the traversal
        // factory.
        if (pNode.getOwnerDocument() == null) {
            traversable = (DocumentTraversal) pNode;
        } else {
            traversable = (DocumentTraversal) pNode.getOwnerDocument();
        }
        TreeWalker walker = traversable.createTreeWalker(pNode, NodeFilter.SHOW_ALL, null, false);
        for (Node nodeChild = walker.firstChild();
                nodeChild != null;
                nodeChild = walker.nextSibling()) {

            String nodeChildName = nodeChild.getNodeName();
            if (nodeChildName.equals("identity")) {
                // The first child is the code and its next sibling the id; returning to the parent
                // keeps the outer loop moving to the sibling after identity.
                Node code = walker.firstChild();
                String codeValue = XMLDoc.getTextData(code);
                Node id = walker.nextSibling();
                String idValue = XMLDoc.getTextData(id);
                mActionId = new Identity(idValue, codeValue);
                walker.parentNode();

            } else if (nodeChildName.equals("actionname")) {
                // The name is the node value of the first child, so the text is expected directly
                // inside actionname.
                mActionName = walker.firstChild().getNodeValue();
                walker.parentNode();

            } else if (nodeChildName.equals("paramdefn")) {
                // A ParameterMeta is built from the whole paramdefn element and keyed by its own
                // "paramname" value, not by position.
                ParameterMeta parameterMeta = new ParameterMeta();
                parameterMeta.initialize(nodeChild);
                String paramname = parameterMeta.get("paramname");
                mParameters.put(paramname, parameterMeta);
                mParameterNames.add(paramname);

            } else if (nodeChildName.equals("groupid")) {
                // Each child of groupid becomes one Identity; a later groupid element replaces the
                // earlier list rather than adding to it.
                ArrayList<Identity> groupId = new ArrayList<>();
                for (Node identityNode = walker.firstChild();
                        identityNode != null;
                        identityNode = walker.nextSibling()) {
                    Identity identity = new Identity();
                    identity.initialize(identityNode);
                    groupId.add(identity);
                }
                mGroupId = groupId;
                walker.parentNode();
            }
        }
    }

    /**
     * Applies paramlang and paramdisplay elements to parameters already defined by initialize, so
     * it must run after it; elements naming parameters not defined here are ignored.
     */
    public void update(Node pNode) {
        DocumentTraversal traversable;
        if (pNode.getOwnerDocument() == null) {
            traversable = (DocumentTraversal) pNode;
        } else {
            traversable = (DocumentTraversal) pNode.getOwnerDocument();
        }
        TreeWalker walker = traversable.createTreeWalker(pNode, NodeFilter.SHOW_ALL, null, false);
        for (Node nodeChild = walker.firstChild();
                nodeChild != null;
                nodeChild = walker.nextSibling()) {
            String nodeChildName = nodeChild.getNodeName();
            if (nodeChildName.equals("paramlang") || nodeChildName.equals("paramdisplay")) {
                // The element's first child supplies the parameter name; the whole element is then
                // passed to that ParameterMeta.
                Node paramnameNode = walker.firstChild();
                String paramname = XMLDoc.getTextData(paramnameNode);
                ParameterMeta parameterMeta = mParameters.get(paramname);
                if (parameterMeta != null) {
                    parameterMeta.update(nodeChild);
                }
                // Returning to the parent resets both the walker and nodeChild to this element, so
                // the loop's nextSibling moves on to the next element.
                nodeChild = walker.parentNode();
            }
        }
    }

    /**
     * Keys the meta by its "paramname" value and appends the name, mirroring the paramdefn case of
     * initialize.
     */
    public void addParameterMeta(ParameterMeta pMeta) {
        String paramname = pMeta.get("paramname");
        mParameters.put(paramname, pMeta);
        mParameterNames.add(paramname);
    }

    public Identity getIdentity() {
        return mActionId;
    }

    /**
     * Returns the stored list itself, so changes made by the caller affect this meta.
     */
    public ArrayList<String> getParameterNames() {
        return mParameterNames;
    }

    /**
     * Null when the definition had no groupid element.
     */
    public ArrayList<Identity> getGroupId() {
        return mGroupId;
    }

    public ParameterMeta getParameterMeta(String pParamName) {
        return mParameters.get(pParamName);
    }

    /**
     * Returns the named value from the named parameter's meta, or null when the parameter is
     * unknown.
     */
    public String get(String pParamName, String pValueName) {
        if (mParameters != null) {
            ParameterMeta parameterMeta = mParameters.get(pParamName);
            if (parameterMeta != null) {
                return parameterMeta.get(pValueName);
            }
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamType - get the type for a parameter
    //------------------------------------------------------------------------------
    public String getParamType(String pParamName) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getType();
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamUnit - get a unit for a parameter
    //------------------------------------------------------------------------------
    public String getParamUnit(String pParamName, int pUnitId) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getUnit(pUnitId);
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamPrompt - get the prompt for a parameter
    //------------------------------------------------------------------------------
    public String getParamPrompt(String pParamName) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getPrompt();
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamDisplayAttribute - get a preferred display unit for a parameter
    //------------------------------------------------------------------------------
    public String getParamDisplayAttribute(String pParamName) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getDispAtt();
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamAttribute - get a qualifier for a parameter
    //------------------------------------------------------------------------------
    public String getParamAttribute(String pParamName, String pAttributeName) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getAttribute(pAttributeName);
        }
        return null;
    }

    //------------------------------------------------------------------------------
    //	getParamChoices - get the choices attribute out of a ParameterMeta.
    // 		Choices may be NULL.
    //------------------------------------------------------------------------------
    public Hashtable<String, String> getParamChoices(String pParamName) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        if (paramMeta != null) {
            return paramMeta.getChoices();
        }
        return null;
    }

    /**
     * The name must be defined for this action: there is no null check, so an unknown name raises
     * NullPointerException, unlike the getters above, which return null.
     */
    public String convertToAlternateUnits(String pParamName, String pPrimaryValue) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        return paramMeta.convertToAlternateUnits(pPrimaryValue);
    }

    /**
     * Same precondition as convertToAlternateUnits: the parameter name must be defined here.
     */
    public String convertToPrimaryUnits(String pParamName, String pAlternateValue) {
        ParameterMeta paramMeta = mParameters.get(pParamName);
        return paramMeta.convertToPrimaryUnits(pAlternateValue);
    }

    //------------------------------------------------------------------------------
    //	convertToProperType - returns string value converted to proper type
    //------------------------------------------------------------------------------
    public String convertToProperType(String pParamName, String pValue) {
        // The parameter name must be defined here, or a NullPointerException is raised.
        ParameterMeta paramMeta = mParameters.get(pParamName);
        return paramMeta.convertToProperType(pValue);
    }

    public String getActionName() {
        return mActionName;
    }
}
