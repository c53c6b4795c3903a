/*
 * Holds the server base address, the endpoint addresses built from it for login, login check,
 * registration, password registration, logout and services, and the short service names kept as
 * string constants.
 */
package aiti.id.insects.app;

public class AppConfig {

    public static final String URL= "https://app.example/";
    public static final String URL_PHOTO_ORI= "https://app.example//doc_job/ori/";
    // Server user login url
    public static final String URL_LOGIN = URL + "con_login1.php";
    /**
     * Addresses ending in ? are query-string prefixes, so parameters can follow them directly.
     */
    public static final String URL_CEK_LOGIN = URL + "con_cek_login.php?";
    public static final String URL_REG = URL + "con_registrasi.php?";
    public static final String URL_REG_PSW = URL + "con_registrasi_psw.php?";
    public static final String URL_LOGOUT = URL + "/con_logout.php?";
    public static final String URL_SERVICES =URL + "services.php";

    public static final String SVC_LOGIN = "login";
    public static final String SVC_CEK_LOGIN = "cek_login";
    public static final String SVC_SIGNUP = "signup";
    public static final String SVC_SET_PSW = "set_psw";
    public static final String SVC_CEK_VERIFIKASI = "cek_verifikasi";


    public static final String SVC_LOGOUT = "logout";
}
