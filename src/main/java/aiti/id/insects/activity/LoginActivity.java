/*
 * Collects an NRP/NIP and a password, validates them, and posts them to the login service.
 * FormValidator reads the @NotEmpty annotations and shows an error popup for an empty field. On
 * success, the returned session id and name are stored through AppController.AppSession before
 * MainActivity replaces this screen; a refused login relaunches this screen, and a JSON or network
 * failure leaves the form in place with a toast. A non-cancelable progress dialog stays up from
 * the start of the request until either callback runs.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity {
    /**
     * The order value sets which annotated field the validator checks first.
     */
    @NotEmpty(messageId = R.string.errKosong, order = 1)
    private EditText inputNrp;

    @NotEmpty(messageId = R.string.errKosong, order = 2)
    private EditText inputPassword;
    private ProgressDialog pDialog;
    private Button btnLogin;
    private Button btnLinkToRegister;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("INSECTS Login");
        setContentView(R.layout.activity_login);

        inputNrp = findViewById(R.id.nrp_nip);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);
        btnLinkToRegister = findViewById(R.id.btnLinkToRegisterScreen);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so it cannot be dismissed while a login request is still running.
        pDialog.setCancelable(false);

        // Link to Register Screen
        btnLinkToRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getApplicationContext(),
                        RegisterActivity.class);
                startActivity(i);
                // finish removes the login screen, so going back from registration does not return
                // here.
                finish();
            }
        });

        // Login button Click Event
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nrp = inputNrp.getText().toString().trim();
                String password = inputPassword.getText().toString().trim();
                // After the validator passes, the trimmed check below still rejects input that is
                // blank after trimming, showing a toast.
                boolean isValid = FormValidator.validate(LoginActivity.this, new SimpleErrorPopupCallback(view.getContext()));
                if (!isValid)
                    return;
                // Check for empty data in the form
                if (!nrp.isEmpty() && !password.isEmpty()) {
                    // login user
                    Login(nrp, password);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Silahkan isi data anda!", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });
    }
    /**
     * Shows the progress dialog, then posts the "login" service with the credentials. Both
     * callbacks hide the dialog before anything else, so it does not outlive the request.
     */
    private void Login(final String nrp, final String pass) {

        pDialog.setMessage("Login...");
        showDialog();

        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("service", "login")
                .addBodyParameter("nrp_nip", nrp)
                .addBodyParameter("pass", pass)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(AppController.TAG, "onResponse object received");
                        // Dismiss loading dialog
                        hideDialog();

                        try {
                            boolean success = response.getBoolean("success");
                            if (success) {
                                // Both sessionId and nama must be present; if either is missing,
                                // the JSONException path shows the connection toast instead of
                                // logging in.
                                String sess = response.getString("sessionId");
                                String nama = response.getString("nama");
                                Toast.makeText(LoginActivity.this, "Login sukses", Toast.LENGTH_LONG).show();
                                // The session is stored before MainActivity starts, so later
                                // requests can send it.
                                AppController.AppSession.setMemberLogin(nrp, nama, sess);

                                // Launching the activity
                                Intent startMainScreen = new Intent(LoginActivity.this.getApplicationContext(), MainActivity.class);
                                startActivity(startMainScreen);
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(),"Login gagal. Silahkan coba lagi.", Toast.LENGTH_LONG).show();
                                // A refused login starts a fresh instance of this activity and
                                // finishes the current one, which clears both fields.
                                Intent startMainScreen = new Intent(LoginActivity.this.getApplicationContext(), LoginActivity.class);
                                startActivity(startMainScreen);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // Dismiss loading dialog
                        hideDialog();
                        if (error.getErrorCode() != 0) {
                            Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(AppController.TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }
    private void showDialog() {
        // The guard avoids calling show on a dialog that is already visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        // The guard avoids dismissing a dialog that is not showing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
