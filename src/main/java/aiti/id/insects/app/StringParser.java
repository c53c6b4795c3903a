/*
 * Reads the kode and pesan fields from a JSON response string, returning an empty string when the
 * text is not a JSON object or the field is missing or unusable.
 */
package aiti.id.insects.app;

import org.json.JSONException;
import org.json.JSONObject;

public class StringParser {
    public static String getCode(String response) {
        JSONObject jsonObject;
        String code = null;

        try {
            jsonObject = new JSONObject(response);
            // The integer is turned into text, so a kode of 200 is returned as the string 200.
            code = String.valueOf(jsonObject.getInt("kode"));

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return code;
    }

    public static String getMessage(String response) {
        JSONObject jsonObject;
        String msg = null;

        try {
            jsonObject = new JSONObject(response);
            msg = jsonObject.getString("pesan");

        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }

        return msg;
    }
}
