/*
 * Shows one job's details, which arrive as Intent extras, then fetches that job's reports from the
 * monitoring service and lists them in a RecyclerView. Each successful LoadData replaces
 * jobReports and builds a new adapter, and only after that does initListener wire the row clicks,
 * so row positions index into that same list. A row click either opens the map, fills and shows a
 * reusable profile dialog, or fetches that report's documents into imageList through LoadDataDoc
 * and opens them in a gallery. The floating button opens NewJobActivity for this job, and onResume
 * restarts the screen when the application's update flag is set.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.adapter.JobDetailAdapter;
import aiti.id.insects.app.AppController;
import aiti.id.insects.model.JobReport;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.ItemAction;
import com.yanzhenjie.album.api.GalleryWrapper;
import com.yanzhenjie.album.api.widget.Widget;

import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailActivity extends AppCompatActivity{
    private TextView jdNamaJob, jdKodeJob, jdTipe, jdKoordinator, jdOwner, jdTglMulai, jdTglAkhir, jdStatus, jdSasaran;

    private JobDetailAdapter jobDetailAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Replaced wholesale by each successful LoadData response; the click handlers read rows from
     * it by position, so it must stay the same list the current adapter shows.
     */
    private List<JobReport> jobReports = new ArrayList<>();

    /**
     * Built once in onCreate and reused for every person click; its text views and photo are
     * overwritten before each show.
     */
    private Dialog profileDlg;
    private TextView txNama, txNrp, txOrganisasi, txNoHP, txNoWA, txKodeRadio, txtclose;
    private ImageView ivPhoto;

    /**
     * Job id from the "id" extra, or -1 when that extra is absent; mIdJob holds its string form,
     * which is sent as the jobid parameter.
     */
    private int jobid;
    private String mIdJob, mKodeJob, mNamaJob, mSasaran, mTglMulai, mTglAkhir, mTipe, mOwner, mKoordinator, mStatus;
    private String TAG = JobDetailActivity.class.getSimpleName();

    /**
     * Document URLs of the report most recently fetched by LoadDataDoc; cleared and refilled
     * before each gallery preview.
     */
    private ArrayList<String> imageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_detail);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("INSECTS Detail Kegiatan");

        profileDlg = new Dialog(this);
        // requestFeature must run before setContentView on the dialog's window, otherwise the
        // platform throws; the transparent background lets the layout draw its own edges.
        profileDlg.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        profileDlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        profileDlg.setContentView(R.layout.profile_user);
        txtclose = profileDlg.findViewById(R.id.txtclose);
        txNama = profileDlg.findViewById(R.id.puNama);
        txNrp = profileDlg.findViewById(R.id.puNrp);
        txOrganisasi = profileDlg.findViewById(R.id.puOrganisasi);
        txNoHP = profileDlg.findViewById(R.id.puNoHP);
        txNoWA = profileDlg.findViewById(R.id.puNoWA);
        txKodeRadio = profileDlg.findViewById(R.id.puRadio);
        ivPhoto = profileDlg.findViewById(R.id.puPhoto);

        txNoWA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turns the shown number into a chat link: a leading 0 becomes country code 62 and
                // a leading + is dropped, so "0812" and "+62812" both end as "62812". Empty text
                // does nothing.
                String nowa = txNoWA.getText().toString().trim();
                if(!nowa.isEmpty()){
                    if(nowa.startsWith("0"))
                    {
                        nowa=nowa.substring(1);
                        nowa="62"+nowa;
                    }
                    nowa =  nowa.startsWith("+") ? nowa.substring(1) : nowa;
                    nowa = "https://wa.me/"+nowa;
                    // setDataAndNormalize normalizes the parsed URI, for example by lowercasing
                    // the scheme, before the view intent is sent.
                    startActivity(new Intent(Intent.ACTION_VIEW).setDataAndNormalize(Uri.parse(nowa)));
                }
            }
        });
        txtclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profileDlg.dismiss();
            }
        });

        // Every value shown here comes from extras set by the launching screen; a missing string
        // extra is null and shows as empty text.
        Intent intent = getIntent();
        jobid = intent.getIntExtra("id", -1);
        mIdJob = String.valueOf(jobid);
        mNamaJob = intent.getStringExtra("nama");
        mKodeJob = intent.getStringExtra("kode");

        mSasaran = intent.getStringExtra("sasaran");
        mTglMulai = intent.getStringExtra("tgl_mulai");
        mTglAkhir = intent.getStringExtra("tgl_akhir");
        mTipe = intent.getStringExtra("tipe_job");

        mOwner = intent.getStringExtra("owner");
        mKoordinator = intent.getStringExtra("koordinator");
        mStatus = intent.getStringExtra("status_job");

        jdNamaJob = findViewById(R.id.jdNamaJob);
        jdKodeJob = findViewById(R.id.jdKodeJob);
        jdTipe = findViewById(R.id.jdTipe);
        jdKoordinator = findViewById(R.id.jdKoordinator);
        jdOwner = findViewById(R.id.jdOwnerJob);
        jdTglMulai = findViewById(R.id.jdTglMulai);
        jdTglAkhir = findViewById(R.id.jdTglAkhir);
        jdStatus = findViewById(R.id.jdStatusJob);
        jdSasaran = findViewById(R.id.jdSasaranJob);

        jdNamaJob.setText(mNamaJob);
        jdKodeJob.setText(mKodeJob);
        jdTipe.setText(mTipe);
        jdSasaran.setText(mSasaran);
        jdTglMulai.setText(mTglMulai);
        jdTglAkhir.setText(mTglAkhir);
        jdOwner.setText(mOwner);
        jdKoordinator.setText(mKoordinator);
        jdStatus.setText(mStatus);

        recyclerView = findViewById(R.id.rvJobReport);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // With nested scrolling off, the list no longer claims scroll gestures for itself.
        recyclerView.setNestedScrollingEnabled(false);
        // The request runs asynchronously; the list fills in later from the callback, after the
        // rest of onCreate has finished.
        LoadData();

        FloatingActionButton fab = findViewById(R.id.btnAddJob);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent startMainScreen = new Intent(JobDetailActivity.this.getApplicationContext(), NewJobActivity.class);
                // Passes this job's id to NewJobActivity under the "job_id" key.
                startMainScreen.putExtra("job_id", JobDetailActivity.this.jobid);
                startActivity(startMainScreen);
            }
        });
    }
    /**
     * Posts a session-tagged request for this job's activity results, asking for the first page of
     * at most 30 rows (start 0, limit 30). On success, Gson maps the "mo_hasil_kegiatan" array
     * into JobReport objects, a new adapter replaces the old one, and initListener attaches the
     * row clicks. A missing array or a network error only shows a toast, and the previous list
     * stays on screen.
     */
    public void LoadData(){
        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("sessionId", AppController.getSessionId())
                .addBodyParameter("moduleId", "mo-monitoring")
                .addBodyParameter("method", "viewMoHasilKegiatan")
                .addBodyParameter("start", "0")
                .addBodyParameter("limit", "30")
                .addBodyParameter("jobid", mIdJob)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse object : " + response.toString());
                        if(!response.toString().isEmpty()){
                            Gson gson = new Gson();
                            try {
                                JSONArray jobObj = response.getJSONArray("mo_hasil_kegiatan");
                                // TypeToken keeps the generic List<JobReport> type, which a plain
                                // class literal would lose to erasure.
                                Type jobType = new TypeToken<List<JobReport>>() {}.getType();
                                jobReports = gson.fromJson(jobObj.toString(), jobType);
                                jobDetailAdapter = new JobDetailAdapter(jobReports, JobDetailActivity.this);
                                recyclerView.setAdapter(jobDetailAdapter);

                                jobDetailAdapter.notifyDataSetChanged();
                                // Must follow the adapter swap, because the listener belongs to
                                // the new adapter and the previous one is discarded.
                                initListener();

                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        // A non-zero code means the server answered, so its code and body are
                        // logged as well; with code 0, only the detail is available.
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Fetches the documents of one report by its id. When the service reports success with a
     * non-zero totalCount, it rebuilds imageList as full URLs and opens the gallery. A zero count
     * returns before the list is touched, and a false success ends silently. A row that fails to
     * parse is skipped, and the remaining rows still load.
     */
    public void LoadDataDoc(int jobReportId){
        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("sessionId", AppController.getSessionId())
                .addBodyParameter("moduleId", "mo-monitoring")
                .addBodyParameter("method", "viewMoDocReport")
                .addBodyParameter("id", String.valueOf(jobReportId))
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse object : " + response.toString());
                        if(!response.toString().isEmpty()){
                            try {
                                boolean success = response.getBoolean("success");
                                if(success){
                                    JSONArray lst_doc = response.getJSONArray("rows");
                                    int total = response.getInt("totalCount");
                                    if(total == 0)
                                        return;
                                    imageList.clear();
                                    for(int j = 0; j < total; j++){
                                        try {
                                            JSONObject json = lst_doc.getJSONObject(j);
                                            String url = json.getString("doc_url");
                                            // The stored doc_url is appended to the fixed document
                                            // path to form the URL the gallery loads.
                                            url = "https://insects.example//doc_job/ori/"+url;
                                            imageList.add(url);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    previewImages();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        if (error.getErrorCode() != 0) {
                            Log.d(TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }
    /**
     * Opens a read-only dark gallery over imageList. checkable(false) turns off selection, so the
     * long-click and result callbacks are left empty. Tapping an item whose name guesses to a
     * video MIME type opens VideoPlayerActivity with that URL; other items get no extra action.
     */
    private void previewImages(){
        Album.gallery(this)
                .checkedList(imageList)
                .checkable(false)
                .widget(
                       Widget.newDarkBuilder(this)
                                .title("INSECTS Dokumen Kegiatan")
                                .build())
                .itemClick(new ItemAction<String>() {
                    @Override
                    public void onAction(Context context, String item) {
                        if(isVideoFile(item)){
                            Intent intent = new Intent(JobDetailActivity.this.getApplicationContext(), VideoPlayerActivity.class);
                            intent.putExtra("url", item);
                            startActivity(intent);
                        }
                    }
                })
                .itemLongClick(new ItemAction<String>() {
                    @Override
                    public void onAction(Context context, String item) {
                    }
                })
                .onResult(new Action<ArrayList<String>>() {
                    @Override
                    public void onAction(@NonNull ArrayList<String> result) {
                    }
                })
                .start();
    }
    /**
     * Routes the adapter's per-row callbacks; each one looks up jobReports by the given position,
     * so it relies on the adapter showing that same list.
     */
    private void initListener() {
        jobDetailAdapter.setOnItemClickListener(new JobDetailAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
            @Override
            public void onMapClick(View view, int position)
            {
                JobReport jobReport = jobReports.get(position);
                Intent newEventIntent = new Intent(JobDetailActivity.this.getApplicationContext(), MapsActivity.class);
                ((AppController) JobDetailActivity.this.getApplication()).setMap_lat(jobReport.getLat());
                ((AppController) JobDetailActivity.this.getApplication()).setMap_lon(jobReport.getLon());
                ((AppController) JobDetailActivity.this.getApplication()).setMap_deskripsi(jobReport.getDeskripsi());
                ((AppController) JobDetailActivity.this.getApplication()).setMap_for("SHOW");
                ((AppController) JobDetailActivity.this.getApplication()).setMap_judul("INSECTS Lokasi Kegiatan");
                startActivity(newEventIntent);
            }
            @Override
            public void onPersonClick(View view, int position)
            {
                JobReport jobReport = jobReports.get(position);
                txNama.setText(jobReport.getNama());
                txNrp.setText(jobReport.getNrp_nip());
                txOrganisasi.setText(jobReport.getOrganisasi());
                txNoHP.setText(jobReport.getNo_hp());
                txNoWA.setText(jobReport.getNo_wa());
                txKodeRadio.setText(jobReport.getKode_radio());

                // The photo URL is the fixed personal-document path plus the stored photo name;
                // Glide shows a half-size thumbnail first while the full image loads.
                Glide.with(getApplicationContext()).load("https://insects.example//doc_personal/ori/"+jobReport.getPhoto_url()).thumbnail(0.5f).into(ivPhoto);
                profileDlg.show();
            }
            @Override
            public void onPhotoClick(View view, int position) {
                JobReport jobReport = jobReports.get(position);
                // An empty photo_url skips the fetch; otherwise the report's documents are
                // requested by report id.
                if(!jobReport.getPhoto_url().equals("")){
                    LoadDataDoc(jobReport.getId());
                }
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // When the application's update flag is "1", the screen finishes and relaunches with its
        // original Intent, so every detail and the report list load again. Zero transition
        // animations hide the swap, and resetting the flag to "0" stops it repeating on the next
        // resume.
        String s = ((AppController) getApplication()).getIsUpdateJobReport();
        if (s != null && s.equals("1")) {
            finish();
            overridePendingTransition(0, 0);
            startActivity(getIntent());
            overridePendingTransition(0, 0);
            ((AppController) getApplication()).setIsUpdateJobReport("0");
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Guesses the MIME type from the file-name extension only; an unknown or missing extension
     * gives null and so returns false.
     */
    public static boolean isImageFile(String path){
        String mimeType= URLConnection.guessContentTypeFromName(path);
        return mimeType !=null && mimeType.startsWith("image");
    }
    /**
     * Same extension-based guess as isImageFile, matching the "video" prefix instead.
     */
    public static boolean isVideoFile(String path){
        String mimeType= URLConnection.guessContentTypeFromName(path);
        return mimeType !=null && mimeType.startsWith("video");
    }
}
