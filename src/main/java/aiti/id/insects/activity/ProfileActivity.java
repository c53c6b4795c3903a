/*
 * Shows the current session's user profile as the server returns it. onCreate binds six text views
 * and the photo view, then calls getProfile, which posts the stored session id with the getProfile
 * service name. On a success flag the response callback copies the returned fields into the views
 * and has Glide load the photo from a fixed base address plus the returned value. A non-cancelable
 * progress dialog is shown before the request and hidden first thing in both the response and the
 * error callback, and the up arrow closes the screen.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    /**
     * Filled only by a successful profile response; until then, or if the request fails, they keep
     * whatever the layout gives them.
     */
    private TextView tvNama, tvNrp_nip, tvOrganisasi, tvNo_hp, tvNo_wa, tvKode_radio;
    private ImageView ivPhoto;
    private ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.profile);
        setTitle("INSECTS Profil Pengguna");

        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes this
        // activity.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while the request is in flight; only
        // hideDialog in the callbacks closes it.
        pDialog.setCancelable(false);

        tvNama = findViewById(R.id.prof_nama);
        tvNrp_nip = findViewById(R.id.prof_nrp);
        tvOrganisasi = findViewById(R.id.prof_organisasi);
        tvNo_hp = findViewById(R.id.prof_nohp);
        tvNo_wa = findViewById(R.id.prof_nowa);
        tvKode_radio = findViewById(R.id.prof_radio);
        ivPhoto = findViewById(R.id.prof_photo);

        // Runs on every onCreate, so the profile is fetched again each time the activity is
        // created.
        getProfile();
    }

    /**
     * The up arrow arrives as android.R.id.home and simply finishes the activity; any other item
     * goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating a menu resource, so no extra action items appear.
        return true;
    }

    private void getProfile() {
        pDialog.setMessage("Connecting ...");
        showDialog();

        // Sends sessionId and service as form body fields; tagging the request with this activity
        // lets the library cancel it by that tag.
        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("sessionId", AppController.getSessionId())
                .addBodyParameter("service", "getProfile")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before anything else, so the dialog closes whatever the response
                        // holds.
                        hideDialog();
                        Log.d("Constraints", "onResponse object : " + response.toString());
                        if (!response.toString().isEmpty()) {
                            try {
                                // A false success flag leaves the views untouched and shows no
                                // message. Fields are read one at a time, so a missing key throws
                                // JSONException partway: if no_wa were absent, nama, nrp_nip,
                                // organisasi and no_hp would already be shown, while no_wa,
                                // kode_radio and the photo stay unset.
                                if (response.getBoolean("success")) {
                                    tvNama.setText(response.getString("nama"));
                                    tvNrp_nip.setText(response.getString("nrp_nip"));
                                    tvOrganisasi.setText(response.getString("organisasi"));
                                    tvNo_hp.setText(response.getString("no_hp"));
                                    tvNo_wa.setText(response.getString("no_wa"));
                                    tvKode_radio.setText(response.getString("kode_radio"));

                                    // The photo_url value is appended to a fixed directory address
                                    // before Glide loads it into ivPhoto.
                                    String urlPhoto = response.getString("photo_url");
                                    Glide.with(getApplicationContext())
                                            .load("https://insects.example//doc_personal/ori/" + urlPhoto)
                                            .into(ivPhoto);
                                }
                            } catch (JSONException e) {
                                // JSON error
                                e.printStackTrace();
                            }

                        } else
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(ANError error) {
                        hideDialog();
                        // A non-zero code means the server replied with an error status, and its
                        // body is logged; both branches end in the same toast.
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d("Constraints", "onError errorCode : " + error.getErrorCode());
                            Log.d("Constraints", "onError errorBody : " + error.getErrorBody());
                            Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d("Constraints", "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void showDialog() {
        // Checking isShowing first makes repeated calls harmless.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
