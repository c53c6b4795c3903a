/*
 * Collects a new user's details and one photo, then uploads them together as a multipart signup
 * request. pathPhoto is the state shared by the photo picker, the clear button and the register
 * button: selectImage sets it, the clear button empties it, and the register handler proceeds only
 * when it and all five trimmed text fields are non-empty. registerUser shows a non-cancelable
 * progress dialog and sends the fields with the photo file. On a success flag it records the
 * returned id, nrp_nip and nama through AppController.AppSession and moves on to
 * VerificationActivity; failures leave the form filled for another try.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;
import aiti.id.insects.helper.SessionManager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.androidnetworking.interfaces.UploadProgressListener;
import com.bumptech.glide.Glide;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity {

    /**
     * The register click handler tests these same fields itself, trimming each value before
     * checking that it is empty.
     */
    @NotEmpty(messageId = R.string.errKosong, order = 1)
    private EditText inputNama;
    @NotEmpty(messageId = R.string.errKosong, order = 2)
    private EditText inputNrpNip;
    @NotEmpty(messageId = R.string.errKosong, order = 3)
    private EditText inputNoHP;
    @NotEmpty(messageId = R.string.errKosong, order = 4)
    private EditText inputNoWA;
    @NotEmpty(messageId = R.string.errKosong, order = 5)
    private EditText inputKodeRadio;
    /**
     * Whether a photo was chosen is judged from pathPhoto, not from this view, which only shows a
     * preview or the placeholder drawable.
     */
    @NotEmpty(messageId = R.string.errKosong, order = 6)
    private ImageView ivPhoto;

    private Button btnRegister;
    private Button btnLinkToLogin;
    private Button btnPickPhoto;
    private Button btnClearPhoto;

    private SessionManager session;
    private ProgressDialog pDialog;

    private static String[] CHOOSE_FILE = {"Photo", "Video", "File manager"};

    private MediaPlayer mMediaPlayer;

    private TextView tvKet;
    private File mFile;
    private Uri mOutputUri;
    /**
     * Local path of the chosen photo; the empty string means none is chosen, and registration is
     * refused while it stays empty.
     */
    private String pathPhoto = "";

    private ImageView mImage, mController;
    private TextView mResponse, mInfo;
    private Button mUpload, mAdd;
    private VideoView mVideo;
    private ProgressBar mProgress;
    private boolean mIsLoad = false;


    private JSONObject jsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle("INSECTS Registrasi");

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so once a registration is under way only hideDialog in the upload
        // callbacks closes it.
        pDialog.setCancelable(false);

        tvKet = findViewById(R.id.tvKet);

        inputNama = findViewById(R.id.nama);
        inputNrpNip = findViewById(R.id.nrp_nip);
        inputNoHP = findViewById(R.id.nohp);
        inputNoWA = findViewById(R.id.no_wa);
        inputKodeRadio = findViewById(R.id.kode_radio);
        btnRegister = findViewById(R.id.btnRegister);
        ivPhoto = findViewById(R.id.fotoReg1);
        btnLinkToLogin = findViewById(R.id.btnLinkToLoginScreen);
        btnPickPhoto = findViewById(R.id.btnPickPhoto);
        btnClearPhoto = findViewById(R.id.btnClearPhoto);

        // Link to Login Screen
        btnLinkToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the login screen and finishes this one, so back does not return to the
                // registration form.
                Intent i = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(i);
                finish();
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Values are trimmed here, and these trimmed strings are what gets sent, so
                // surrounding spaces never reach the server.
                String nama = inputNama.getText().toString().trim();
                String nrp_nip = inputNrpNip.getText().toString().trim();
                String nohp = inputNoHP.getText().toString().trim();
                String nowa = inputNoWA.getText().toString().trim();
                String koderadio = inputKodeRadio.getText().toString().trim();

                // All six checks must pass: a name typed as three spaces trims to an empty string,
                // so the toast appears instead of a request.
                if (!pathPhoto.isEmpty() && !nama.isEmpty() && !nrp_nip.isEmpty() && !nohp.isEmpty() && !nowa.isEmpty() && !koderadio.isEmpty()) {
                    registerUser(nama, nrp_nip, nohp, nowa, koderadio);
                } else {
                    Toast.makeText(getApplicationContext(),
                            "Silahkan lengkapi data anda!", Toast.LENGTH_LONG)
                            .show();
                }
            }
        });

        btnPickPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        btnClearPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing empties the path and restores the placeholder, so the register check
                // fails until another photo is picked.
                pathPhoto = "";
                ivPhoto.setImageResource(R.drawable.photo);
            }
        });

    }//onCreate

    private void selectImage() {
        // Opens the Album picker in multiple-choice mode capped at one item, with the camera
        // allowed, so at most one file comes back.
        Album.image(this)
                .multipleChoice()
                .columnCount(2)
                .selectCount(1)
                .camera(true)
                .columnCount(2)
                .widget(
                        Widget.newDarkBuilder(this)
                                .title("INSECTS Pilih Foto")
                                .build()
                )
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // Takes the first selected file, which under the cap of one is the only
                        // one; Glide previews it from its local path.
                        pathPhoto = result.get(0).getPath();
                        Glide.with(getApplicationContext()).load(pathPhoto).into(ivPhoto);
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(@NonNull String result) {
                        // Cancelling only shows a toast; pathPhoto keeps any photo picked earlier.
                        Toast.makeText(RegisterActivity.this, "Batal ambil foto", Toast.LENGTH_LONG).show();
                    }
                })
                .start();
    }

    /**
     * Uploads the five fields and the photo at pathPhoto; callers must make sure pathPhoto is
     * non-empty, which the register click handler checks before calling.
     */
    private void registerUser(final String nama, final String nrp_nip, String no_hp, String no_wa, String kode_radio) {
        pDialog.setMessage("Registering ...");
        showDialog();

        // Built from the stored path and attached below as the image part of the upload.
        File filePhoto = new File(pathPhoto);
        jsonObject = new JSONObject();
        try {
            jsonObject.put("nama", nama);
            jsonObject.put("nrp_nip", nrp_nip);
            jsonObject.put("no_hp", no_hp);
            jsonObject.put("no_wa", no_wa);
            jsonObject.put("kode_radio", kode_radio);
        } catch (JSONException e) {
            Log.e("JSONObject Here", e.toString());
        }

        // Sends service=signup, the five text fields as separate multipart parameters, and the
        // photo file under the part name image; the tag ties the request to this activity.
        AndroidNetworking.upload("https://insects.example/services.php")
                .setPriority(Priority.MEDIUM)
                .addMultipartParameter("service", "signup")
                .addMultipartParameter("nama", nama)
                .addMultipartParameter("nrp_nip", nrp_nip)
                .addMultipartParameter("no_hp", no_hp)
                .addMultipartParameter("no_wa", no_wa)
                .addMultipartParameter("kode_radio", kode_radio)
                .addMultipartFile("image", filePhoto)
                .setTag(this)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    // The analytics callback only logs timing and byte counts; it has no effect on
                    // the result.
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent,
                                           long bytesReceived, boolean isFromCache) {
                        Log.d(AppController.TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        Log.d(AppController.TAG, " bytesSent : " + bytesSent);
                        Log.d(AppController.TAG, " bytesReceived : " + bytesReceived);
                        Log.d(AppController.TAG, " isFromCache : " + isFromCache);
                    }
                })
                .setUploadProgressListener(new UploadProgressListener() {
                    // Progress is only logged, together with whether the callback runs on the main
                    // thread.
                    @Override
                    public void onProgress(long bytesUploaded, long totalBytes) {
                        Log.d(AppController.TAG, "bytesUploaded : " + bytesUploaded + " totalBytes : " + totalBytes);
                        Log.d(AppController.TAG, "setUploadProgressListener isMainThread : "
                                + String.valueOf(Looper.myLooper() == Looper.getMainLooper()));
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(AppController.TAG, "Responyaa:" + response.toString());
                        hideDialog();
                        try {
                            // Check for success flag in json
                            if (response.getBoolean("success")) {
                                // newid is read before anything is stored, so if it is missing,
                                // getInt throws, nothing is recorded and the connection-problem
                                // toast in the catch block is shown instead.
                                int noreg = response.getInt("newid");
                                // Stores the registration with nrp_nip, nama and the new id, then
                                // opens VerificationActivity and finishes, so back does not return
                                // to this form.
                                AppController.AppSession.setRegistered(nrp_nip, nama,noreg);
                                // Launch verification screen
                                Intent startMainScreen = new Intent(getApplicationContext(), VerificationActivity.class);
                                startActivity(startMainScreen);
                                finish();
                            } else {
                                // The server refused the signup; the form and the chosen photo
                                // stay as they are for another attempt.
                                Toast.makeText(getApplicationContext(),
                                        "Registrasi gagal. Silahkan coba lagi.", Toast.LENGTH_LONG)
                                        .show();
                            }
                        } catch (JSONException e) {

                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // The dialog is hidden and the same toast shown for every error; only the
                        // logging below differs, depending on whether the server answered with an
                        // error code.
                        hideDialog();
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        if (error.getErrorCode() != 0) {
                            // received error from server
                            Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(AppController.TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            // error.getErrorDetail() : connectionError, parseError, requestCancelledError
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                    }
                });
    }

    private void showDialog() {
        // Guarded by isShowing, so calling it twice does not show or dismiss the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Ignores every result; the photo picker reports back through the Album callbacks in
     * selectImage instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Shows an information dialog whose Close button finishes this activity and, when isexit is
     * true, also ends the whole process with System.exit(0).
     */
    private void showAlert(String msg, final boolean isexit) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Information").setMessage(msg)
                .setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RegisterActivity.this.finish();
                        if (isexit)
                            System.exit(0);
                    }
                });
        dialog.show();
    }
}
