package usda.weru.mcrew;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Hashtable;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The definition of a parameter, read from a paramdefn element of the action definitions: its
 * name, type, primary unit (unit) and alternate unit (altunit) with the factor from the first to
 * the second, limits (absmin, absmax, recmin, recmax, each with included="false" when the bound
 * itself is out), choices, and qualifiers (the paramdefn's attributes). paramlang and
 * paramdisplay elements add the prompt and the preferred display unit (dispatt).
 */
public class ParameterMeta {

    /**
     * Six significant digits: 1 divided by a factor of 3 gives 0.333333.
     */
    private static final MathContext PRECISION = new MathContext(6);

    private final Hashtable<String, String> mData = new Hashtable<>();
    private final Hashtable<String, Boolean> mIncluded = new Hashtable<>();
    private final Hashtable<String, String> mAttributes = new Hashtable<>();
    private Hashtable<String, String> mChoices;
    private InputLimits mLimits;

    /** An empty definition, filled by initialize. */
    public ParameterMeta() {
    }

    /**
     * Reads a paramdefn element.
     *
     * @param node the paramdefn element
     */
    public void initialize(Node node) {
        NamedNodeMap attributes = node.getAttributes();
        // getAttributes gives null for nodes that are not elements; the check guards against that.
        for (int i = 0; attributes != null && i < attributes.getLength(); i++) {
            mAttributes.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
        }
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals("choices")) {
                // A second choices element replaces the first. A repeated key keeps the last
                // label.
                mChoices = new Hashtable<>();
                for (Node choice = child.getFirstChild(); choice != null; choice = choice.getNextSibling()) {
                    if (choice instanceof Element) {
                        mChoices.put(((Element) choice).getAttribute("key"), XMLDoc.getTextData(choice).trim());
                    }
                }
            } else if (child instanceof Element) {
                // Every other element, including paramname, type and the limits, is stored under
                // its element name. A repeat replaces the earlier value.
                readValue((Element) child);
            }
        }
    }

    /**
     * Adds the values of a paramlang or paramdisplay element, whose first child names the
     * parameter.
     *
     * @param node the paramlang or paramdisplay element
     */
    public void update(Node node) {
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            // paramname is skipped so the definition's name stays. Other values replace values of
            // the same name.
            if (child instanceof Element && !child.getNodeName().equals("paramname")) {
                readValue((Element) child);
            }
        }
    }

    private void readValue(Element element) {
        String text = XMLDoc.getTextData(element);
        // Hashtable can't hold null values, so missing text is stored as "".
        mData.put(element.getNodeName(), text != null ? text.trim() : "");
        if (element.hasAttribute("included")) {
            // Boolean.valueOf gives false for any text other than "true", ignoring case.
            mIncluded.put(element.getNodeName(), Boolean.valueOf(element.getAttribute("included")));
        }
        // The cached limits are dropped, so getLimits rebuilds them from the new values.
        mLimits = null;
    }

    /**
     * @param key the name of a value, e.g. "paramname", "type", "unit", "prompt"
     * @return the value, or null
     */
    public String get(String key) {
        return mData.get(key);
    }

    /**
     * @return the parameter's name
     */
    public String getName() {
        return get("paramname");
    }

    /**
     * @return the type: "int", "float" or "string"
     */
    public String getType() {
        String type = get("type");
        return type != null ? type : "string";
    }

    /**
     * @param unitId 0 for the primary unit, 1 for the alternate one
     * @return the unit's name, the primary one where there is no alternate; null when there is
     *         no unit
     */
    public String getUnit(int unitId) {
        if (unitId == 1 && get("altunit") != null) {
            return get("altunit");
        }
        return get("unit");
    }

    /**
     * @return the prompt, or the name where the definitions give none
     */
    public String getPrompt() {
        String prompt = get("prompt");
        return prompt != null ? prompt : getName();
    }

    /**
     * @return the preferred display unit, or null
     */
    public String getDispAtt() {
        return get("dispatt");
    }

    /**
     * @param name a qualifier's name
     * @return the qualifier, an attribute of the paramdefn element, or null
     */
    public String getAttribute(String name) {
        return mAttributes.get(name);
    }

    /**
     * @return the choices, value to label, or null when the parameter has none
     */
    public Hashtable<String, String> getChoices() {
        return mChoices;
    }

    /**
     * @return the limits of the parameter's values
     */
    public InputLimits getLimits() {
        if (mLimits == null) {
            // Missing bounds are passed as "". Included flags are null when the element had no
            // included attribute.
            mLimits = new InputLimits(bound("absmin"), bound("absmax"), bound("recmin"), bound("recmax"),
                    mIncluded.get("absmin"), mIncluded.get("absmax"), mIncluded.get("recmin"),
                    mIncluded.get("recmax"), getType());
        }
        return mLimits;
    }

    private String bound(String key) {
        String value = get(key);
        return value != null ? value : "";
    }

    /**
     * @param primaryValue a value in the primary unit
     * @return the value in the alternate unit; unchanged when it is not a number or the parameter
     *         has no conversion
     */
    public String convertToAlternateUnits(String primaryValue) {
        return convert(primaryValue, true);
    }

    /**
     * @param alternateValue a value in the alternate unit
     * @return the value in the primary unit; unchanged when it is not a number or the parameter
     *         has no conversion
     */
    public String convertToPrimaryUnits(String alternateValue) {
        return convert(alternateValue, false);
    }

    private String convert(String value, boolean toAlternate) {
        String factorText = get("factor");
        // With no factor there is no conversion, and the value comes back unchanged.
        if (factorText == null || value == null) {
            return value;
        }
        try {
            BigDecimal number = new BigDecimal(value.trim());
            BigDecimal factor = new BigDecimal(factorText);
            // Division needs the MathContext, or a non-terminating result like 1/3 throws. Example
            // with factor 0.3048: 10 to alternate gives 3.048, and 3.048 back to primary gives 10.
            BigDecimal result = toAlternate ? number.multiply(factor) : number.divide(factor, PRECISION);
            // Rounding then stripping gives 2.50000 → 2.5. toPlainString writes 100 rather than
            // 1E+2. An int type then rounds 3.048 to 3.
            return convertToProperType(result.round(PRECISION).stripTrailingZeros().toPlainString());
        } catch (NumberFormatException | ArithmeticException e) {
            // This also catches division by a zero factor, which throws ArithmeticException.
            return value;
        }
    }

    /**
     * @param value a value
     * @return the value written as the type wants: an int is rounded to a whole number, a float
     *         written plainly; text that is not a number comes back unchanged
     */
    public String convertToProperType(String value) {
        if (value == null) {
            return null;
        }
        try {
            switch (getType()) {
                case "int":
                    // Math.round rounds halves up: 2.5 gives 3 and -2.5 gives -2.
                    return Long.toString(Math.round(Double.parseDouble(value.trim())));
                case "float":
                    // "1.500" becomes "1.5", and "100" stays "100" because toPlainString undoes
                    // the exponent that stripTrailingZeros leaves.
                    return new BigDecimal(value.trim()).stripTrailingZeros().toPlainString();
                default:
                    return value;
            }
        } catch (NumberFormatException e) {
            return value;
        }
    }
}
