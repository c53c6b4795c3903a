/*
 * Shows a newly registered user's details from the session and, while the session mode is
 * registered, polls the server every 10 seconds until the account is verified, then lets the user
 * set a password. A Handler reposts runCekVerifikasi after each cekVerifikasi call; onPause and
 * onDestroy remove it and onResume posts it again. When a successful poll leaves the session in
 * verified mode, the waiting layout is swapped for the password form and polling stops. The form
 * is checked by annotations, then setPassword sends the password with member_id. A success dialog
 * marks the member active and moves on to LoginActivity.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;
import aiti.id.insects.helper.SessionManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class VerificationActivity extends Activity {

    private RelativeLayout mRootView;
    /**
     * Display-only views, filled once from the session in onCreate.
     */
    private TextView tvNama, tvNama1, tvNrp;
    /**
     * The order values rank these three required fields for FormValidator: the NRP/NIP entry
     * first, then both password entries.
     */
    @NotEmpty(messageId = R.string.errKosong, order = 1)
    private TextView tvNrp1;
    @NotEmpty(messageId = R.string.errKosong, order = 2)
    private TextView tvPassword1;
    @NotEmpty(messageId = R.string.errKosong, order = 3)
    private TextView tvPassword2;
    private LinearLayout waitLayout, doneLayout;
    private Button btnFillPassword;


    /**
     * Session user details; the nrp, nama and noreg taken from it go with every poll and with the
     * password request.
     */
    HashMap<String, String> user;
    String nrp, nama, noreg, psw;
    int member_id;

    /**
     * Milliseconds between polls: 10000 gives one cek_verifikasi request every 10 seconds while
     * the runnable is posted.
     */
    private int interval_ambil_data = 10000;
    /**
     * Set only after set_psw succeeds; the one-button dialog reads it to choose between simply
     * closing and moving on to LoginActivity.
     */
    private boolean isVerify = false;
    /**
     * Created with the activity on the main thread, so the poll runs there and its callbacks can
     * change views directly.
     */
    final Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        this.setTitle("INSECTS Verifikasi");
        mRootView = findViewById(R.id.verifikasi_layout);

        tvNama = findViewById(R.id.ver_nama2);
        tvNrp = findViewById(R.id.ver_nrp_nip2);
        tvNama1 = findViewById(R.id.ver_nama3);
        tvNrp1 = findViewById(R.id.tv_nrpnip);
        tvPassword1 = findViewById(R.id.password1);
        tvPassword2 = findViewById(R.id.password2);

        waitLayout = findViewById(R.id.verify_wait_layout);
        doneLayout = findViewById(R.id.verify_done_layout);

        // ambil data user dari session
        user = AppController.AppSession.getUserDetails();
        nrp = user.get("nrp_nip");
        nama = user.get("nama");
        noreg = user.get("noreg");
        // Integer.parseInt throws if member_id is missing or not numeric, so onCreate needs the
        // session to hold a numeric value.
        member_id = Integer.parseInt(user.get("member_id"));

        tvNama.setText(nama);
        tvNrp.setText(nrp);
        tvNama1.setText(nama);


        // Only the two named modes set the layouts. Any other mode leaves both as the layout file
        // defines them, and this switch starts no poll for it.
        switch (AppController.AppSession.getModeApp()) {
            case SessionManager.MODE_REGISTERED:
                doneLayout.setVisibility(View.GONE);
                waitLayout.setVisibility(View.VISIBLE);

                // check verifikasi
                handler.post(runCekVerifikasi);
                break;
            case SessionManager.MODE_VERIFIED:
                doneLayout.setVisibility(View.VISIBLE);
                waitLayout.setVisibility(View.GONE);
                break;
        }
        btnFillPassword = findViewById(R.id.btnFillPassword);
        btnFillPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both entries are trimmed before comparing, and the trimmed text is what gets
                // sent. An empty field stops here with its error shown.
                if (!FormValidator.validate(VerificationActivity.this, new SimpleErrorPopupCallback(view.getContext())))
                    return;
                if (!tvPassword1.getText().toString().trim().equals(tvPassword2.getText().toString().trim())) {
                    Toast.makeText(getApplicationContext(), "Password tidak sama. Silahkan ulang lagi.", Toast.LENGTH_LONG).show();
                } else {
                    psw = tvPassword1.getText().toString().trim();
                    setPassword();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the poll while the screen is hidden, so no requests or toasts arrive in the
        // background.
        if (runCekVerifikasi != null)
            handler.removeCallbacks(runCekVerifikasi);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the poll on every resume, whatever the mode; in verified mode the next
        // successful response removes it again.
        if (runCekVerifikasi != null)
            handler.post(runCekVerifikasi);
    }

    @Override
    public void onDestroy() {
        // Removed before super.onDestroy so that no queued run calls cekVerifikasi on a destroyed
        // activity.
        if (runCekVerifikasi != null)
            handler.removeCallbacks(runCekVerifikasi);

        super.onDestroy();

    }

    /**
     * Initialized with the instance, so the null checks in the lifecycle methods always find it
     * set. Each run sends one request and schedules the next without waiting for the reply, so
     * replies from a slow server can overlap.
     */
    private Runnable runCekVerifikasi = new Runnable() {
        @Override
        public void run() {
            cekVerifikasi();
            handler.postDelayed(this, interval_ambil_data);
        }
    };

    /**
     * Posts cek_verifikasi with the user's identity. Worked case: success true, status_reg 1 and
     * member_id 42 in registered mode call setRegisterVerified(nrp, nama, 42); if the mode then
     * reads verified, the form is shown and polling stops. With success false nothing changes and
     * the next poll tries again.
     */
    private void cekVerifikasi() {
        AndroidNetworking.post("https://app.example/services.php")
                .setTag(this)
                .addBodyParameter("service", "cek_verifikasi")
                .addBodyParameter("nrp_nip", nrp)
                .addBodyParameter("nama", nama)
                .addBodyParameter("noreg", noreg)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d("Constraints", "onResponse object : " + response.toString());
                        if (!response.toString().isEmpty()) {
                            try {
                                if (response.getBoolean("success")) {
                                    int statusreg = response.getInt("status_reg");
                                    // Stored even when status_reg is not 1. setPassword later
                                    // sends whatever value the last successful poll left here,
                                    // else the one kept in the session. A missing key throws
                                    // and leaves the layouts unchanged.
                                    member_id = response.getInt("member_id");
                                    // Only status 1 with a positive member_id, and only from
                                    // registered mode, upgrades the session; other statuses go
                                    // straight to the layout check below.
                                    switch (statusreg) {
                                        case 1:
                                            // jika sudah berhak masuk isi session dulu
                                            if (member_id > 0) {
                                                switch (AppController.AppSession.getModeApp()) {
                                                    case SessionManager.MODE_REGISTERED:
                                                        AppController.AppSession.setRegisterVerified(nrp, nama, member_id);
                                                        break;
                                                }
                                            }
                                    }

                                    // The layout follows the session mode read after any upgrade
                                    // above, not status_reg itself, so an already verified session
                                    // shows the form even when status_reg is not 1.
                                    if (AppController.AppSession.getModeApp() == SessionManager.MODE_VERIFIED) {
                                        doneLayout.setVisibility(View.VISIBLE);
                                        waitLayout.setVisibility(View.GONE);

                                        if (runCekVerifikasi != null)
                                            handler.removeCallbacks(runCekVerifikasi);
                                    } else {
                                        doneLayout.setVisibility(View.GONE);
                                        waitLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Respon server bermasalah.", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d("Constraints", "onError errorCode : " + error.getErrorCode());
                            Log.d("Constraints", "onError errorBody : " + error.getErrorBody());
                            Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                        }
                        // Every failed poll shows a toast, so an unreachable server produces one
                        // toast per interval until the screen pauses.
                        Toast.makeText(getApplicationContext(), "Json error: " + error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * The typed NRP/NIP must equal the one from the session, compared after trimming; otherwise
     * nothing is sent. The password request carries member_id from the last verification poll,
     * or else from the session.
     */
    private void setPassword() {
        // A mismatch opens the one-button error dialog, whose button only closes it because
        // isVerify is still false.
        String strNrp = tvNrp1.getText().toString().trim();
        if (!strNrp.equals(nrp)) {
            dialogShow("Data Nrp/Nip anda tidak sama dengan pada waktu registrasi!", "Coba Lagi", "");
        } else {
            AndroidNetworking.post("https://app.example/services.php")
                    .setTag(this)
                    .addBodyParameter("service", "set_psw")
                    .addBodyParameter("nrp_nip", nrp)
                    .addBodyParameter("nama", nama)
                    .addBodyParameter("noreg", noreg)
                    .addBodyParameter("member_id", String.valueOf(member_id))
                    .addBodyParameter("psw", psw)
                    .setPriority(Priority.HIGH)
                    .build()
                    .getAsJSONObject(new JSONObjectRequestListener() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.d("Constraints", "onResponse object : " + response.toString());
                            if (!response.toString().isEmpty()) {
                                try {
                                    // isVerify is set before the dialog is built, so its button
                                    // leads on to LoginActivity. A false result leaves isVerify
                                    // unchanged and shows the retry dialog, with the raw response
                                    // added to the toast.
                                    if (response.getBoolean("success")) {
                                        isVerify = true;
                                        dialogShow("Selamat! Anda telah tedaftar, silahkan login untuk memulai.", "Lanjut", "");
                                    }else {
                                        dialogShow("Data anda ada yang salah!", "Coba Lagi", "");
                                        Toast.makeText(getApplicationContext(),"Respon bermasalah. Periksa koneksi anda." +response.toString(), Toast.LENGTH_LONG).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Toast.makeText(getApplicationContext(),"Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                                }
                            }else {
                                Toast.makeText(getApplicationContext(),"Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                            }
                        }
                        @Override
                        public void onError(ANError error) {
                            if (error.getErrorCode() != 0) {
                                Log.d("Constraints", "onError errorCode : " + error.getErrorCode());
                                Log.d("Constraints", "onError errorBody : " + error.getErrorBody());
                                Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                            } else {
                                Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                            }
                            Toast.makeText(getApplicationContext(),"Server bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }
    /**
     * An empty strBtn2 selects the one-button dialog, and every call in this class passes "", so
     * that branch is the one used. In the two-button form the first button does nothing and the
     * second only dismisses.
     */
    public void dialogShow(String msg, String strBtn1, String strBtn2){
        final NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);
        if (strBtn2!="") {
            dialogBuilder
                    .withTitle("Konfirmasi")
                    .withTitleColor("#FFFFFF")
                    .withDividerColor("#11000000")
                    .withMessage(msg)
                    .withMessageColor("#FFFFFFFF")
                    .withDialogColor("#FF2BC6A3")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Shake)
                    .withButton1Text(strBtn1)
                    .withButton2Text(strBtn2)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .setButton2Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogBuilder.dismiss();
                        }
                    }).show();
        }else {
            dialogBuilder
                    .withTitle("Konfirmasi")
                    .withTitleColor("#FFFFFF")
                    .withDividerColor("#11000000")
                    .withMessage(msg)
                    .withMessageColor("#FFFFFFFF")
                    .withDialogColor("#FF2BC6A3")
                    .isCancelableOnTouchOutside(false)
                    .withDuration(700)
                    .withEffect(Effectstype.Shake)
                    .withButton1Text(strBtn1)
                    .setButton1Click(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // An error message ("Coba Lagi") only closes, so the user can try
                            // again. Once the password is set, the member is marked active and
                            // moves to LoginActivity.
                            if (!isVerify) {
                                dialogBuilder.dismiss();
                                return;
                            }
                            // The member is marked active in the session before LoginActivity
                            // starts.
                            AppController.AppSession.setMemberActive();

                            Intent startMainScreen = new Intent(getApplicationContext(), LoginActivity.class);
                            startActivity(startMainScreen);

                            dialogBuilder.dismiss();
                            // finish closes this screen, so back from LoginActivity does not
                            // return to verification.
                            VerificationActivity.this.finish();
                        }
                    }).show();
        }
    }
}
