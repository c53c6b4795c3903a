/*
 * Builds a report for one job and uploads it as a multipart request to the monitoring service. The
 * job id comes from the "job_id" extra. The document path is set by the Album picker, and lat and
 * lon come back from MapsActivity through onActivityResult. Before that screen is started, the map
 * mode "NEW" and a title are written into the application object. Sending needs a picked document
 * and a non-blank description, but no location. On a successful reply the application object is
 * told "1" through setIsUpdateJobReport and this screen closes; otherwise a toast leaves the form
 * open for another try.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/** A new report for the job of the "job_id" extra: a description, a photo or video and a point on the map. */
public class NewJobActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult matches to recognise the map screen's reply.
     */
    private static final int REQUEST_MAP = 1;

    private EditText etDeskripsi;
    private ImageView ivDoc;
    private TextView tvLokasi;
    /**
     * Made non-cancelable so it stays up while the upload runs. Both request callbacks dismiss it.
     */
    private ProgressDialog pDialog;

    private int jobid;
    /**
     * An empty string means no document has been picked yet. The send button uses this as its
     * guard.
     */
    private String pathDoc = "";
    /**
     * Both stay 0.0 until the map screen returns a point, and are sent as "0.0" if none was
     * picked.
     */
    private double lat, lon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_job);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("INSECTS Laporan Baru");

        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // Becomes -1 when the extra is missing, and that -1 is then sent as the "jobid" text.
        jobid = getIntent().getIntExtra("job_id", -1);
        etDeskripsi = findViewById(R.id.etDeskripsi);
        ivDoc = findViewById(R.id.ivDoc);
        tvLokasi = findViewById(R.id.tvLokasi);

        findViewById(R.id.btnPickDoc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectDoc();
            }
        });
        findViewById(R.id.btnPickLokasi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppController) getApplication()).setMap_for("NEW");
                ((AppController) getApplication()).setMap_judul("INSECTS Pilih Lokasi");
                // The result arrives in onActivityResult under REQUEST_MAP.
                startActivityForResult(new Intent(getApplicationContext(), MapsActivity.class), REQUEST_MAP);
            }
        });
        findViewById(R.id.btnKirim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming makes a description of only spaces count as empty, so it is refused
                // like a blank one.
                String deskripsi = etDeskripsi.getText().toString().trim();
                // Only the document and the description are checked here; the location is
                // optional.
                if (!pathDoc.isEmpty() && !deskripsi.isEmpty()) {
                    sendReport(deskripsi);
                } else {
                    Toast.makeText(getApplicationContext(), "Silahkan lengkapi data anda!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The picker allows camera capture and limits the choice to one file, even in multiple-choice
     * mode. Each new pick replaces pathDoc and the preview.
     */
    private void selectDoc() {
        Album.album(this)
                .multipleChoice()
                .columnCount(2)
                .selectCount(1)
                .camera(true)
                .widget(Widget.newDarkBuilder(this).title("INSECTS Pilih Dokumen").build())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<AlbumFile> result) {
                        // The first entry is the single selected file. Its local path is what gets
                        // uploaded later.
                        pathDoc = result.get(0).getPath();
                        // Loads the picked file into the preview through Glide, on the application
                        // context.
                        Glide.with(getApplicationContext()).load(pathDoc).into(ivDoc);
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled map screen does not return RESULT_OK, so any earlier lat, lon and label are
        // kept.
        if (requestCode == REQUEST_MAP && resultCode == Activity.RESULT_OK) {
            lat = data.getDoubleExtra(MapsActivity.RESULT_EVENT_LAT, 0);
            lon = data.getDoubleExtra(MapsActivity.RESULT_EVENT_LON, 0);
            // Double concatenation gives text such as "-6.2, 106.8", built from each value's
            // Double.toString form.
            tvLokasi.setText(lat + ", " + lon);
        }
    }

    /**
     * Shows the progress dialog first, then sends every field as multipart text. The file at
     * pathDoc goes under the "image" part, whether it is a photo or a video.
     */
    private void sendReport(String deskripsi) {
        pDialog.setMessage("Mengirim ...");
        pDialog.show();

        AndroidNetworking.upload("https://insects.example/services.php")
                .setPriority(Priority.MEDIUM)
                .addMultipartParameter("sessionId", AppController.getSessionId())
                .addMultipartParameter("moduleId", "mo-monitoring")
                .addMultipartParameter("method", "addMoHasilKegiatan")
                .addMultipartParameter("jobid", String.valueOf(jobid))
                .addMultipartParameter("deskripsi", deskripsi)
                .addMultipartParameter("lat", String.valueOf(lat))
                .addMultipartParameter("lon", String.valueOf(lon))
                .addMultipartFile("image", new File(pathDoc))
                .setTag(this)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissing before parsing ensures the dialog closes in every branch
                        // below.
                        pDialog.dismiss();
                        try {
                            // getBoolean throws JSONException when "success" is missing or not a
                            // boolean, which shows the toast in the catch.
                            if (response.getBoolean("success")) {
                                ((AppController) getApplication()).setIsUpdateJobReport("1");
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "Laporan gagal dikirim. Silahkan coba lagi.", Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        // On a network or server error the dialog closes and the form stays filled
                        // in, ready to resend.
                        pDialog.dismiss();
                        Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode() + " errorDetail : " + error.getErrorDetail());
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow just closes the form, and anything typed or picked is dropped.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
