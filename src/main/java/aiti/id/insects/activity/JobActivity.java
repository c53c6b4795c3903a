/*
 * Fetches the session's jobs from the monitoring service, shows them in a list, and opens a detail
 * screen for the job that is tapped. onCreate sets up the list and calls LoadData. LoadData posts
 * the session id, module and method, and its listener turns the "mo_kegiatan" array into Job
 * objects with Gson. It then builds a JobAdapter over that list and attaches it. A tap looks up
 * the job at the clicked position, and openJob copies its fields into extras for
 * JobDetailActivity.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.adapter.JobAdapter;
import aiti.id.insects.app.AppController;
import aiti.id.insects.model.Job;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The member's jobs; a click opens the job's detail. */
public class JobActivity extends AppCompatActivity {
    private RecyclerView recyclerView;
    /**
     * Starts empty and is replaced by each successful response. The adapter and the click listener
     * both use the list assigned in that same response, so a clicked position always indexes the
     * list the adapter shows.
     */
    private List<Job> jobs = new ArrayList<>();
    /**
     * Log tag for the request callbacks; it holds the plain class name.
     */
    private String TAG = JobActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job);
        // Shows the up arrow. Its tap arrives as android.R.id.home in onOptionsItemSelected, which
        // closes this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("INSECTS Kegiatan");

        recyclerView = findViewById(R.id.rvJob);
        // Only the layout manager is set here. The adapter is attached later, when the reply
        // arrives, so the list stays empty until then.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        LoadData();
    }

    /**
     * Sends a high-priority POST tagged with this activity and returns at once. Every outcome is
     * handled in the listener: on success the adapter is replaced, and on a parse or network error
     * a long toast is shown and the list is left as it was.
     */
    public void LoadData() {
        AndroidNetworking.post("https://insects.example/services.php")
                .setTag(this)
                .addBodyParameter("sessionId", AppController.getSessionId())
                .addBodyParameter("moduleId", "mo-monitoring")
                .addBodyParameter("method", "viewMoKegiatan")
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "onResponse object : " + response.toString());
                        try {
                            // Gson maps each element of the array to a Job by matching keys to
                            // field names, and an empty array gives an empty list. getJSONArray
                            // throws JSONException when the key is absent or is not an array,
                            // which leads to the toast in the catch.
                            jobs = new Gson().fromJson(response.getJSONArray("mo_kegiatan").toString(), new TypeToken<List<Job>>() {}.getType());
                            JobAdapter jobAdapter = new JobAdapter(jobs, JobActivity.this);
                            jobAdapter.setOnItemClickListener(new JobAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, int position) {
                                    // Reads the field rather than a captured list, so the job
                                    // matches the adapter built from the same assignment.
                                    openJob(jobs.get(position));
                                }
                            });
                            recyclerView.setAdapter(jobAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onError(ANError error) {
                        Log.d(TAG, "onError errorCode : " + error.getErrorCode() + " errorDetail : " + error.getErrorDetail());
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Extra keys mostly repeat the field names, but job_type travels as "tipe_job". The id is an
     * int extra and the rest are strings, so the detail screen must read them under these exact
     * names and types.
     */
    private void openJob(Job job) {
        Intent intent = new Intent(getApplicationContext(), JobDetailActivity.class);
        intent.putExtra("id", job.getId());
        intent.putExtra("nama", job.getNama());
        intent.putExtra("kode", job.getKode());
        intent.putExtra("sasaran", job.getSasaran());
        intent.putExtra("tgl_mulai", job.getTgl_mulai());
        intent.putExtra("tgl_akhir", job.getTgl_akhir());
        intent.putExtra("tipe_job", job.getJob_type());
        intent.putExtra("owner", job.getOwner());
        intent.putExtra("koordinator", job.getKoordinator());
        intent.putExtra("status_job", job.getStatus_job());
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen instead of going through the parent-activity navigation.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
