/*
 * Drives the account screens end to end under Robolectric, against the test server behind AppTest.
 * Covered are splash routing, login, registration with a photo, the verification poll, the
 * password step, the profile and logout. Each test starts real activities and types into fields
 * with setText. It then checks the next started screen, the latest toast or dialog, and the stored
 * app mode. Where it matters, it also asks the server directly through call(...) to confirm the
 * result.
 */
package aiti.id.insects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiti.id.insects.activity.LoginActivity;
import aiti.id.insects.activity.MainActivity;
import aiti.id.insects.activity.ProfileActivity;
import aiti.id.insects.activity.RegisterActivity;
import aiti.id.insects.activity.SettingActivity;
import aiti.id.insects.activity.SplashActivity;
import aiti.id.insects.activity.VerificationActivity;
import aiti.id.insects.app.AppController;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class AccountTest extends AppTest {

    /**
     * Sets the text directly, without key events or focus changes.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void splashSendsRegisteredMemberToVerification() {
        // Mode 2 is stored with no session, so routing is decided by the mode alone.
        AppController.AppSession.setRegistered("123", "Ani", 1);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(VerificationActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashOpensMenuOnLiveSession() throws Exception {
        loginMember();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashOpensLoginOnDeadSession() throws Exception {
        // The server ends the session while the stored mode stays 1. Only the server's answer
        // about the session then separates this case from the live one.
        String session = loginMember();
        call("service", "logout", "sessionId", session);
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(LoginActivity.class.getName(), nextScreen());
    }

    @Test
    public void splashRetriesWhenServerIsDown() throws Exception {
        loginMember();
        // Points requests at port 1 on the loopback address, so the splash check gets no answer
        // and shows the retry dialog.
        System.setProperty(AndroidNetworking.SERVER_PROPERTY, "http://127.0.0.1:1");
        Robolectric.buildActivity(SplashActivity.class).setup();
        View dialog = awaitDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Server sedang bermasalah."));

        // The server address must be restored before the retry click, or the second attempt would
        // hit the same dead address.
        System.setProperty(AndroidNetworking.SERVER_PROPERTY, server.url());
        click(dialog, "Coba Lagi");
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void loginWithEmptyFieldIsStoppedBeforeAnyRequest() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.password, PASS);
        login.findViewById(R.id.btnLogin).performClick();
        // The error appears on the nrp field only, while the filled password field keeps none.
        assertEquals(login.getString(R.string.errKosong), ((EditText) login.findViewById(R.id.nrp_nip)).getError().toString());
        assertNull(((EditText) login.findViewById(R.id.password)).getError());
        // No dialog means no progress dialog, and so no request was started.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void loginStoresSessionAndOpensMenu() throws Exception {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.nrp_nip, NRP);
        type(login, R.id.password, PASS);
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
        // 1 is the logged-in mode, and the server confirms the stored session id below.
        assertEquals(1, AppController.AppSession.getModeApp());
        assertTrue(call("service", "cek_login", "sessionId", AppController.getSessionId()).getBoolean("success"));
    }

    @Test
    public void wrongPasswordShowsToastAndLoginAgain() {
        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.nrp_nip, NRP);
        type(login, R.id.password, "salah");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals("Login gagal. Silahkan coba lagi.", ShadowToast.getTextOfLatestToast());
        // A refused login leaves the mode at 0.
        assertEquals(0, AppController.AppSession.getModeApp());
    }

    @Test
    public void registerWithoutPhotoIsRefused() {
        RegisterActivity register = launch(RegisterActivity.class, null);
        // Every text field is filled, so the missing photo is the only reason for the refusal.
        for (int id : new int[]{R.id.nama, R.id.nrp_nip, R.id.nohp, R.id.no_wa, R.id.kode_radio})
            type(register, id, "1");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Silahkan lengkapi data anda!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void registerUploadsPhotoAndWaitsForVerification() throws Exception {
        RegisterActivity register = launch(RegisterActivity.class, null);
        type(register, R.id.nama, "Ani");
        type(register, R.id.nrp_nip, "555");
        type(register, R.id.nohp, "0811");
        type(register, R.id.no_wa, "0812");
        type(register, R.id.kode_radio, "R2");
        register.findViewById(R.id.btnPickPhoto).performClick();
        assertEquals(AlbumActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());
        // A real three-byte file, so the multipart upload has a file to send.
        File photo = File.createTempFile("ani", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        AlbumFile picked = new AlbumFile();
        picked.setPath(photo.getPath());
        ArrayList<AlbumFile> result = new ArrayList<>();
        result.add(picked);
        // Passes the pick straight to the result listener given to the album screen, as if the
        // user had chosen that file.
        AlbumActivity.sResult.onAction(result);

        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(VerificationActivity.class.getName(), nextScreen());
        // 2 is the registered mode, and the noreg just stored is then checked with the server.
        assertEquals(2, AppController.AppSession.getModeApp());
        JSONObject check = call("service", "cek_verifikasi", "nrp_nip", "555", "noreg", AppController.AppSession.getUserDetails().get("noreg"));
        assertTrue(check.getBoolean("success"));
        // A status_reg of 0 is what the server reports for this registration right after sign-up.
        assertEquals(0, check.getInt("status_reg"));
    }

    @Test
    public void verificationPollsUntilVerified() throws Exception {
        // Registers through the server first, so the screen has a real noreg to poll.
        int noreg = register("555", "Ani");
        AppController.AppSession.setRegistered("555", "Ani", noreg);
        VerificationActivity verification = launch(VerificationActivity.class, null);
        View wait = verification.findViewById(R.id.verify_wait_layout), done = verification.findViewById(R.id.verify_done_layout);
        assertEquals(View.VISIBLE, wait.getVisibility());

        call("service", "admin_verify", "noreg", String.valueOf(noreg));
        // Moves the main looper clock ahead 10 seconds so the delayed poll runs, then waits for
        // the reply to show the done layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        await(() -> done.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, wait.getVisibility());
        // The poll's verified answer stores mode 4.
        assertEquals(4, AppController.AppSession.getModeApp());
    }

    /** Fills in the password form of a verified registration (mode 4), once its poll has answered, and sends it. */
    private VerificationActivity submitPassword(String nrp, String password1, String password2) throws Exception {
        int noreg = register("555", "Ani");
        // The member id comes from the verify reply and is later compared with the activity's own
        // field.
        int memberId = call("service", "admin_verify", "noreg", String.valueOf(noreg)).getInt("member_id");
        AppController.AppSession.setRegistered("555", "Ani", noreg);
        AppController.AppSession.setRegisterVerified("555", "Ani", memberId);
        VerificationActivity verification = launch(VerificationActivity.class, null);
        // Reads the private member_id field by reflection and waits until it holds the server's
        // id.
        await(() -> (int) ReflectionHelpers.getField(verification, "member_id") == memberId);
        type(verification, R.id.tv_nrpnip, nrp);
        type(verification, R.id.password1, password1);
        type(verification, R.id.password2, password2);
        verification.findViewById(R.id.btnFillPassword).performClick();
        return verification;
    }

    @Test
    public void differentPasswordsAreRefused() throws Exception {
        // Mismatched passwords are caught on the device with a toast.
        submitPassword("555", "satu", "dua");
        assertEquals("Password tidak sama. Silahkan ulang lagi.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherNrpGetsDialogAndSendsNothing() throws Exception {
        // "999" is not the stored "555".
        VerificationActivity verification = submitPassword("999", "baru", "baru");
        View dialog = awaitDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Data Nrp/Nip anda tidak sama dengan pada waktu registrasi!"));
        // Login with the new password is refused, so no password was set on the server.
        assertFalse(call("service", "login", "nrp_nip", "555", "pass", "baru").getBoolean("success"));

        // Retrying only closes the dialog; the form stays open and the mode remains 4.
        click(dialog, "Coba Lagi");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(verification.isFinishing());
        assertEquals(4, AppController.AppSession.getModeApp());
    }

    @Test
    public void emptyPasswordIsStoppedBeforeAnyRequest() throws Exception {
        // Empty passwords put an error on the first field, and with no dialog shown, nothing is
        // sent.
        VerificationActivity verification = submitPassword("555", "", "");
        assertEquals(verification.getString(R.string.errKosong), ((EditText) verification.findViewById(R.id.password1)).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void passwordIsSetThenMemberLogsIn() throws Exception {
        // Matching passwords set on the server; the "Lanjut" button then leads to login with mode
        // 0, where that password now works.
        submitPassword("555", "baru", "baru");
        View dialog = awaitDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Selamat! Anda telah tedaftar, silahkan login untuk memulai."));
        click(dialog, "Lanjut");
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(0, AppController.AppSession.getModeApp());

        LoginActivity login = launch(LoginActivity.class, null);
        type(login, R.id.nrp_nip, "555");
        type(login, R.id.password, "baru");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(MainActivity.class.getName(), nextScreen());
    }

    @Test
    public void profileShowsMemberFromServer() throws Exception {
        // The expected values are what the test server holds for the member logged in as NRP.
        loginMember();
        ProfileActivity profile = launch(ProfileActivity.class, null);
        await(() -> !text(profile, R.id.prof_nama).isEmpty());
        assertEquals("Budi Santoso", text(profile, R.id.prof_nama));
        assertEquals(NRP, text(profile, R.id.prof_nrp));
        assertEquals("Balai Karantina Pertanian", text(profile, R.id.prof_organisasi));
        assertEquals("BKP-01", text(profile, R.id.prof_radio));
    }

    @Test
    public void logoutFromSettingEndsSession() throws Exception {
        String session = loginMember();
        SettingActivity setting = launch(SettingActivity.class, null);
        setting.findViewById(R.id.btnLogoutSetting).performClick();
        // Confirming with "Ya" must lead to login and mode 0, and the old session must be refused
        // by the server.
        click(awaitDialog().getWindow().getDecorView(), "Ya");
        assertEquals(LoginActivity.class.getName(), nextScreen());
        assertEquals(0, AppController.AppSession.getModeApp());
        assertFalse(call("service", "cek_login", "sessionId", session).getBoolean("success"));
    }
}
