package usda.weru.mcrew;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Reading of the columns of a JSON management file's parameters.
 */
public class WJSConstants {

    private WJSConstants() {
    }

    /**
     * @param params the file's param array
     * @param name a column's name, e.g. "OP_DATE"
     * @return the column object of that name, or null
     * @throws JSONException when an entry is not an object
     */
    public static JSONObject getColumn(JSONArray params, String name) throws JSONException {
        // Names match exactly, case included; the first match wins, so a later duplicate is never
        // returned. A null name throws NullPointerException.
        for (int i = 0; i < params.length(); i++) {
            JSONObject column = params.getJSONObject(i);
            if (name.equals(column.optString("name"))) {
                return column;
            }
        }
        return null;
    }
}
