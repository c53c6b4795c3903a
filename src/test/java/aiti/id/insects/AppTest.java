package aiti.id.insects;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiti.id.insects.app.AppController;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidnetworking.AndroidNetworking;

import insectsserver.InsectsServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Runs each test against a fresh server stand-in on this machine, through the app's own networking. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    public static final String NRP = "198001012005011001";
    public static final String PASS = "rahasia";

    protected InsectsServer server;

    @Before
    public void startServer() throws Exception {
        server = InsectsServer.start(0);
        System.setProperty(AndroidNetworking.SERVER_PROPERTY, server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty(AndroidNetworking.SERVER_PROPERTY);
    }

    protected static AppController app() {
        return (AppController) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, while requests finish on their own threads. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next screen of this app that it starts, waited for (the permission prompt is passed over). */
    protected static Intent nextStarted() {
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    protected static String nextScreen() {
        return nextStarted().getComponent().getClassName();
    }

    /** Starts the activity of an intent that the app sent, as the system would. */
    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Posts a form to the server stand-in directly, as the back office or a test setup would. */
    protected JSONObject call(String... keyValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < keyValues.length; i += 2)
            form.add(keyValues[i], keyValues[i + 1]);
        Request request = new Request.Builder().url(server.url() + "/services.php").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Registers a new member on the server stand-in with a photo, as RegisterActivity does; returns its noreg. */
    protected int register(String nrp, String nama) throws Exception {
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("service", "signup").addFormDataPart("nama", nama).addFormDataPart("nrp_nip", nrp)
                .addFormDataPart("no_hp", "0811").addFormDataPart("no_wa", "0812").addFormDataPart("kode_radio", "R1")
                .addFormDataPart("image", "me.jpg", RequestBody.create(MediaType.parse("image/jpeg"), new byte[]{1, 2, 3}));
        Request request = new Request.Builder().url(server.url() + "/services.php").post(form.build()).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string()).getInt("newid");
        }
    }

    /** Logs the seeded member in on the server and stores the session, as LoginActivity does. */
    protected String loginMember() throws Exception {
        JSONObject login = call("service", "login", "nrp_nip", NRP, "pass", PASS);
        AppController.AppSession.setMemberLogin(NRP, login.getString("nama"), login.getString("sessionId"));
        return login.getString("sessionId");
    }

    protected static Dialog awaitDialog() {
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** Every text shown in a view tree. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /** The view of a list item, after a layout pass of the list. */
    protected static View item(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Clicks the shown view that carries the given text. */
    protected static void click(View root, String text) {
        View target = find(root, text);
        assertTrue("no view shows " + text, target != null);
        target.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE)
            return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }
}
