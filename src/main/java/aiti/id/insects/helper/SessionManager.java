/*
 * Keeps member details, the session id, the app mode and the GPS mode in private preferences. Each
 * setter writes its keys in one editor and commits with apply. setMemberLogin sets mode 1, and
 * registration moves mode to 2, then 4. setMemberActive and setMemberLogout both return it to 0,
 * and logout also removes the session id.
 */
package aiti.id.insects.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * The member's session, kept in SharedPreferences. The app mode routes the splash screen: 0 no
 * member or logged out, 1 logged in, 2 registered and waiting for verification, 4 verified and
 * waiting for a password.
 */
public class SessionManager {
    private static final String PREF_NAME = "InsectsSession";
    private static final String KEY_MODE_APP = "modeApp";
    private static final String KEY_SESSIONID = "sessionId";
    private static final String KEY_NRP = "nrp_nip";
    private static final String KEY_NAMA = "nama";
    private static final String KEY_NOREG = "noreg";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final String KEY_MODE_GPS = "modeGPS";

    public static final int MODE_NONE = 0;
    public static final int MODE_LOGIN = 1;
    public static final int MODE_REGISTERED = 2;
    public static final int MODE_VERIFIED = 4;

    /**
     * Opened once in the constructor, under the "InsectsSession" name in private mode.
     */
    private final SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Strings that were never stored come back as null. member_id is stored as an int and returned
     * as text, so it reads "0" when absent. noreg is already stored as text by setRegistered.
     */
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<>();
        user.put(KEY_SESSIONID, pref.getString(KEY_SESSIONID, null));
        user.put(KEY_NRP, pref.getString(KEY_NRP, null));
        user.put(KEY_NAMA, pref.getString(KEY_NAMA, null));
        user.put(KEY_NOREG, pref.getString(KEY_NOREG, null));
        user.put(KEY_MEMBER_ID, String.valueOf(pref.getInt(KEY_MEMBER_ID, 0)));
        return user;
    }

    public int getModeApp() {
        return pref.getInt(KEY_MODE_APP, MODE_NONE);
    }

    /**
     * Gives "" rather than null when there is no session, unlike getUserDetails.
     */
    public String getKeySessionid() {
        return pref.getString(KEY_SESSIONID, "");
    }

    /**
     * Does not clear noreg or member_id from an earlier registration.
     */
    public void setMemberLogin(String nrp, String nama, String sessionId) {
        pref.edit().putString(KEY_NRP, nrp).putString(KEY_NAMA, nama).putString(KEY_SESSIONID, sessionId)
                .putInt(KEY_MODE_APP, MODE_LOGIN).apply();
    }

    /**
     * noreg arrives as an int but is stored as its string, for example 17 becomes "17".
     */
    public void setRegistered(String nrp, String nama, int noreg) {
        pref.edit().putString(KEY_NRP, nrp).putString(KEY_NAMA, nama).putString(KEY_NOREG, String.valueOf(noreg))
                .putInt(KEY_MODE_APP, MODE_REGISTERED).apply();
    }

    public void setRegisterVerified(String nrp, String nama, int memberId) {
        pref.edit().putString(KEY_NRP, nrp).putString(KEY_NAMA, nama).putInt(KEY_MEMBER_ID, memberId)
                .putInt(KEY_MODE_APP, MODE_VERIFIED).apply();
    }

    /** The registration is done: the member logs in from now on. */
    public void setMemberActive() {
        // Only the mode changes; nrp, name and member id stay stored.
        pref.edit().putInt(KEY_MODE_APP, MODE_NONE).apply();
    }

    public void setMemberLogout() {
        // Removes only the session id, so the name and nrp remain for the next login.
        pref.edit().remove(KEY_SESSIONID).putInt(KEY_MODE_APP, MODE_NONE).apply();
    }

    /** HIGH, MEDIUM (the default) or LOW. */
    public String getModeGPS() {
        return pref.getString(KEY_MODE_GPS, "MEDIUM");
    }

    /**
     * Stores the text as given, without checking it against HIGH, MEDIUM or LOW.
     */
    public void setGPSMode(String mode) {
        pref.edit().putString(KEY_MODE_GPS, mode).apply();
    }
}
