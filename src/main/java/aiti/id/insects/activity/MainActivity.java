/*
 * Shows the app's main menu: four cards each open another screen, and a floating button asks for
 * confirmation before closing the whole task. While the activity is alive it keeps itself in
 * AppController.mainActivity. It also asks the controller to start a GPS service on every start
 * and to stop it when the activity is destroyed. A separate logout routine posts the session id to
 * a web service behind a progress dialog. On any response that carries a readable "success" flag,
 * that routine clears the local session and replaces this screen with the login screen.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {

    private CardView btnProfile, btnSetting, btnKegiatan, btnLokasi;
    private FloatingActionButton btnLogout;
    /**
     * Created once in onCreate and shared by showDialog and hideDialog, so the logout request and
     * its callbacks always act on the same dialog instance.
     */
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("INSECTS Menu");

        pDialog = new ProgressDialog(this);
        // The user cannot dismiss the dialog, so it stays up until hideDialog runs from one of the
        // request callbacks.
        pDialog.setCancelable(false);

        btnLogout = findViewById(R.id.btnLogout);
        // The floating button does not call Logout directly; it only opens the confirmation dialog
        // built in dialogShow.
        btnLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialogShow();

            }
        });

        btnProfile = findViewById(R.id.cv_profile);
        btnSetting = findViewById(R.id.cv_setting);
        btnKegiatan= findViewById(R.id.cv_kegiatan);
        btnLokasi= findViewById(R.id.cv_lokasi);

        // The profile card builds its intent from the activity itself, while the other three cards
        // use the application context; each opens one screen and leaves this menu on the back
        // stack.
        btnProfile.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent startMainScreen = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(startMainScreen);
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent startMainScreen = new Intent(MainActivity.this.getApplicationContext(), SettingActivity.class);
                startActivity(startMainScreen);
            }
        });

        btnKegiatan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent startMainScreen = new Intent(MainActivity.this.getApplicationContext(), JobActivity.class);
                startActivity(startMainScreen);
            }
        });

        btnLokasi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent startMainScreen = new Intent(MainActivity.this.getApplicationContext(), LokasiActivity.class);
                startActivity(startMainScreen);
            }
        });


    }

    /**
     * Sets the dialog text, shows it, then posts the logout service name and the current session
     * id as form fields; both callbacks close the dialog before doing anything else.
     */
    private void Logout() {
        pDialog.setMessage("Logout...");
        showDialog();

        // Tagging the request with this activity lets it be cancelled by that tag through
        // AndroidNetworking.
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
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, so such a reply goes to the toast below and the session is
                            // left as it was.
                            if (response.getBoolean("success")) {
                                AppController.AppSession.setMemberLogout();
                                Intent startMainScreen = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
                                startActivity(startMainScreen);
                                // finish removes the menu, so pressing back on the login screen
                                // does not return to it.
                                finish();
                            } else {
                                // Logged out locally even when the server reports failure
                                AppController.AppSession.setMemberLogout();
                                Intent startMainScreen = new Intent(MainActivity.this.getApplicationContext(), LoginActivity.class);
                                startActivity(startMainScreen);
                                finish();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this.getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }

                    }

                    @Override
                    public void onError(ANError error) {
                        // An error code of 0 means no HTTP response arrived, so only the detail is
                        // logged; any other code comes from the server and its body is logged too.
                        hideDialog();
                        // handle error
                        if (error.getErrorCode() != 0) {
                            // received ANError from server
                            Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(AppController.TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        }

                        // On a network or server error the local session is not cleared and the
                        // user stays on this screen.
                        Toast.makeText(MainActivity.this.getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });

    }

    /**
     * The isShowing guards make repeated calls harmless: a second show or a second dismiss does
     * nothing.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the screen returns to the foreground, so the start call can
        // repeat while the activity is alive, but the stop call comes only from onDestroy.
        AppController.getInstance().startGPSService();
        // Static reference that lets other code reach this activity; onDestroy sets it back to
        // null.
        AppController.mainActivity=this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppController.getInstance().stopGPSService();
        AppController.mainActivity=null;
    }

    public void dialogShow() {
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        dialogBuilder.withTitle("Konfirmasi")
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage("Keluar dari aplikasi?")
                .withMessageColor("#FFFFFFFF")
                .withDialogColor("#FF2BC6A3")
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(Effectstype.Shake)
                .withButton1Text("Ya")
                .withButton2Text("Tidak")
                .setButton1Click(new View.OnClickListener() {
                    // finishAndRemoveTask exists only from API 21, and this annotation marks the
                    // confirm handler as needing that level.
                    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                    @Override
                    public void onClick(View v) {
                        // Closes this activity and removes its task from the recent list;
                        // onDestroy then stops the GPS service and clears the static reference.
                        finishAndRemoveTask();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The cancel button only closes the dialog, so the menu stays open.
                        dialogBuilder.dismiss();
                    }
                })
                .show();
    }

}
