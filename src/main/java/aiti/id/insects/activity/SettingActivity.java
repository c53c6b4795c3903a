/*
 * Lets the user choose the GPS accuracy mode and log out. onCreate reads the stored mode from
 * AppController.AppSession to check the matching radio button. Each radio click saves its mode,
 * then stops and restarts the GPS service through AppController. The logout button opens a
 * confirmation dialog whose first button calls Logout, which posts the logout service with the
 * session id. Only a success flag clears the session, stops the GPS service and returns to the
 * login screen.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends AppCompatActivity {
    private Button btnLogout;
    private ProgressDialog pDialog;
    /**
     * Checked once from the stored mode in onCreate; clicks then write the mode back.
     */
    private RadioButton rbGPSHigh, rbGPSMedium, rbGPSLow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        setTitle("INSECTS Setting");
        pDialog = new ProgressDialog(this);
        // Not cancelable, so only hideDialog in the logout callbacks closes it.
        pDialog.setCancelable(false);

        btnLogout = findViewById(R.id.btnLogoutSetting);
        rbGPSHigh = findViewById(R.id.rbTinggi);
        rbGPSMedium = findViewById(R.id.rbSedang);
        rbGPSLow = findViewById(R.id.rbRendah);

        String modeGPS = AppController.AppSession.getModeGPS();

        // A switch on a String throws NullPointerException if the stored mode is null, and any
        // value other than HIGH, MEDIUM or LOW leaves every button unchecked.
        switch (modeGPS) {
            case "HIGH":
                rbGPSHigh.setChecked(true);
                break;
            case "MEDIUM":
                rbGPSMedium.setChecked(true);
                break;
            case "LOW":
                rbGPSLow.setChecked(true);
                break;
        }

        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogShow();
            }
        });

        rbGPSHigh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is saved before the service is stopped and started again, so the
                // restart begins after the new value is stored; all three buttons use this order.
                // Clicking the already-checked button still saves the mode and restarts the
                // service.
                AppController.AppSession.setGPSMode("HIGH");
                AppController.getInstance().stopGPSService();
                AppController.getInstance().startGPSService();
                Toast.makeText(getApplicationContext(), "GPS Tinggi", Toast.LENGTH_LONG).show();
            }
        });

        rbGPSMedium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.AppSession.setGPSMode("MEDIUM");
                AppController.getInstance().stopGPSService();
                AppController.getInstance().startGPSService();
                Toast.makeText(getApplicationContext(), "GPS Sedang", Toast.LENGTH_LONG).show();
            }
        });

        rbGPSLow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppController.AppSession.setGPSMode("LOW");
                AppController.getInstance().stopGPSService();
                AppController.getInstance().startGPSService();
                Toast.makeText(getApplicationContext(), "GPS Rendah", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {// handle arrow click here
        // The up arrow enabled in onCreate arrives as android.R.id.home and finishes this screen;
        // other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish(); // close this activity and return to previous activity (if there is any)
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Posts the logout service with the current session id. The local session is cleared only if
     * the server reports success, so a failed or refused request leaves the user logged in.
     */
    private void Logout() {
        pDialog.setMessage("Logout...");
        showDialog();

        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("service", "logout")
                .addBodyParameter("sessionId", AppController.getSessionId())
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(AppController.TAG, "onResponse object : " + response.toString());
                        hideDialog();

                        try {
                            if (response.getBoolean("success")) {
                                // The session is cleared before the GPS service stops and the
                                // login screen opens; finishing this activity keeps back from
                                // returning to settings.
                                AppController.AppSession.setMemberLogout();
                                AppController.getInstance().stopGPSService();

                                Intent startMainScreen = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(startMainScreen);
                                finish();
                            } else {
                                // The server answered without success, so nothing local changes.
                                Toast.makeText(getApplicationContext(), "Logout gagal!", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                            // Reached when the success key is missing or is not a boolean; the
                            // session stays as it was.
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // Network or server errors only log and show a toast; the session is
                        // untouched.
                        hideDialog();
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(AppController.TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });

    }

    private void showDialog() {
        // Guarded by isShowing, so repeated calls do nothing extra.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Builds the confirmation dialog from NiftyDialogBuilder.getInstance for this activity.
     * Touching outside does not dismiss it; the first button starts Logout and the second only
     * dismisses the dialog.
     */
    public void dialogShow() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder
                .withTitle("Konfirmasi")
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage("Keluar dari sistem?")
                .withMessageColor("#FFFFFFFF")
                .withDialogColor("#FF2BC6A3")
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text("Ya")
                .withButton2Text("Tidak")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the logout request, and the progress dialog from Logout shows
                        // while it runs.
                        Logout();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

}
