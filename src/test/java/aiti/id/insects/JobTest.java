/*
 * Drives the job screens end to end against the test server after logging in the seeded member.
 * The job list opens a detail screen by job id. The detail's report rows pass a point to the map
 * screen through fields of the application object and a reporter to a dialog that links to
 * WhatsApp, and documents open the album gallery and the video player. A new report goes from
 * NewJobActivity through the upload back into a reloaded detail list. The tests rely on the
 * server's seed data for job 7 with one report, so changing that data changes the expected counts
 * and texts.
 */
package aiti.id.insects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiti.id.insects.activity.JobActivity;
import aiti.id.insects.activity.JobDetailActivity;
import aiti.id.insects.activity.MapsActivity;
import aiti.id.insects.activity.NewJobActivity;
import aiti.id.insects.activity.VideoPlayerActivity;
import aiti.id.insects.adapter.JobDetailAdapter;
import aiti.id.insects.model.JobReport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.app.album.AlbumActivity;
import com.yanzhenjie.album.app.gallery.GalleryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class JobTest extends AppTest {
    /**
     * The assertions compare whole URL strings, so this base must match the app's joining of
     * document URLs exactly, doubled slash included.
     */
    private static final String DOCS = "https://insects.example//doc_job/ori/";

    /**
     * Every test here needs a stored member session, so the login runs on the server and into
     * AppSession before any screen is launched.
     */
    @Before
    public void login() throws Exception {
        loginMember();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The adapter is filled when the server's answer arrives, so this waits until it holds exactly
     * count items; a count that never matches ends in await's 15-second timeout rather than a
     * hang.
     */
    private static RecyclerView loaded(Activity activity, int id, int count) {
        RecyclerView list = activity.findViewById(id);
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count);
        return list;
    }

    /**
     * Opens the detail screen for job 7 directly, without going through the job list.
     */
    private static JobDetailActivity detailOfJob7() {
        return launch(JobDetailActivity.class, new Intent().putExtra("id", 7).putExtra("nama", "Pengamatan Wereng Batang Coklat"));
    }

    @Test
    public void jobListOpensDetailWithJobFields() {
        JobActivity jobs = launch(JobActivity.class, null);
        // Two jobs are expected from the seed data; item() forces a layout pass so the first row's
        // views exist before their texts are read.
        View first = item(loaded(jobs, R.id.rvJob, 2), 0);
        assertEquals("KGT-007", text(first, R.id.kode_job));
        assertEquals("Pengamatan Wereng Batang Coklat", text(first, R.id.nama_job));

        // The row click must send an intent carrying job id 7, and that same intent is then
        // launched to check the detail fields.
        first.performClick();
        Intent open = nextStarted();
        assertEquals(JobDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(7, open.getIntExtra("id", -1));
        JobDetailActivity detail = launch(JobDetailActivity.class, open);
        assertEquals("Pengamatan Wereng Batang Coklat", text(detail.getWindow().getDecorView(), R.id.jdNamaJob));
        assertEquals("KGT-007", text(detail.getWindow().getDecorView(), R.id.jdKodeJob));
        assertEquals("Sawah Desa Sukamaju", text(detail.getWindow().getDecorView(), R.id.jdSasaranJob));
        assertEquals("Monitoring", text(detail.getWindow().getDecorView(), R.id.jdTipe));
    }

    @Test
    public void detailShowsReportsMapAndReporter() {
        JobDetailActivity detail = detailOfJob7();
        View report = item(loaded(detail, R.id.rvJobReport, 1), 0);
        assertEquals("Populasi wereng tinggi di petak 3", text(report, R.id.jrDesc));

        // The map button passes its point to MapsActivity through the application object, not
        // through intent extras, so the fields are read from app() once the screen has started;
        // SHOW is the mode for an existing point.
        report.findViewById(R.id.btnjrMap).performClick();
        assertEquals(MapsActivity.class.getName(), nextScreen());
        assertEquals("SHOW", app().getMap_for());
        assertEquals(-6.9175, app().getMap_lat(), 1e-9);
        assertEquals(107.6191, app().getMap_lon(), 1e-9);
        assertEquals("Populasi wereng tinggi di petak 3", app().getMap_deskripsi());

        // The reporter dialog is expected to be showing right after the click, with no await;
        // tapping the WhatsApp number must give a view intent for the wa.me link of the reporter's
        // number.
        report.findViewById(R.id.btnJrPerson).performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Budi Santoso", text(dialog, R.id.puNama));
        assertEquals("BKP-01", text(dialog, R.id.puRadio));
        dialog.findViewById(R.id.puNoWA).performClick();
        Intent wa = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, wa.getAction());
        assertEquals("https://wa.me/6281234567890", wa.getDataString());
    }

    @Test
    public void recycledRowOfReportWithoutDocumentDropsEarlierPhoto() {
        // A report with no document fields is bound into a row whose image still shows an earlier
        // picture (the red drawable); binding must reset the image to R.drawable.photo, or a
        // recycled row would keep another report's photo.
        JobReport report = new Gson().fromJson("{\"id\":32,\"deskripsi\":\"Tanpa dokumen\"}", JobReport.class);
        JobDetailAdapter adapter = new JobDetailAdapter(Arrays.asList(report), detailOfJob7());
        // createViewHolder and bindViewHolder are called directly with a throwaway parent, so no
        // RecyclerView layout is involved.
        RecyclerView.ViewHolder row = adapter.createViewHolder(new FrameLayout(app()), 0);
        ImageView photo = row.itemView.findViewById(R.id.jdImage);
        photo.setImageDrawable(new ColorDrawable(Color.RED));
        adapter.bindViewHolder((JobDetailAdapter.JobDetailViewHolder) row, 0);
        assertEquals(R.drawable.photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void documentsOpenGalleryAndVideoPlays() {
        JobDetailActivity detail = detailOfJob7();
        // Tapping the report image must open the album gallery with every document URL of the
        // report as its checked list, the picture first and the video second.
        item(loaded(detail, R.id.rvJobReport, 1), 0).findViewById(R.id.jdImage).performClick();
        Intent gallery = nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList(DOCS + "r31_petak3.jpg", DOCS + "r31_petak3.mp4"),
                gallery.getStringArrayListExtra(Album.KEY_INPUT_CHECKED_LIST));

        // GalleryActivity.sClick is the callback the app registered for taps inside the gallery: a
        // picture tap must start nothing, while a video tap must start the player on that URL.
        GalleryActivity.sClick.onAction(detail, DOCS + "r31_petak3.jpg");
        assertNull(shadowOf(app()).getNextStartedActivity());
        GalleryActivity.sClick.onAction(detail, DOCS + "r31_petak3.mp4");
        Intent video = nextStarted();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        VideoView view = launch(VideoPlayerActivity.class, video).findViewById(R.id.videoView);
        assertEquals(DOCS + "r31_petak3.mp4", shadowOf(view).getVideoURIString());
    }

    @Test
    public void newReportIsUploadedAndListed() throws Exception {
        // Built with a controller rather than launch() so the detail screen can be paused while
        // the new-report screen runs and then resumed; after the resume it is expected to start a
        // detail screen again, which is launched to find the new report.
        ActivityController<JobDetailActivity> detail = Robolectric.buildActivity(JobDetailActivity.class, new Intent().putExtra("id", 7)).setup();
        loaded(detail.get(), R.id.rvJobReport, 1);
        detail.get().findViewById(R.id.btnAddJob).performClick();
        Intent add = nextStarted();
        assertEquals(7, add.getIntExtra("job_id", -1));
        detail.pause();

        NewJobActivity newJob = launch(NewJobActivity.class, add);
        ((EditText) newJob.findViewById(R.id.etDeskripsi)).setText("Telur wereng di petak 5");
        // The picker button opens the album, and its result is then delivered by calling
        // AlbumActivity.sResult directly with one temporary JPEG, in place of a user choosing a
        // file.
        newJob.findViewById(R.id.btnPickDoc).performClick();
        File doc = File.createTempFile("petak5", ".jpg");
        Files.write(doc.toPath(), new byte[]{4, 5, 6});
        AlbumFile picked = new AlbumFile();
        picked.setPath(doc.getPath());
        AlbumActivity.sResult.onAction(new ArrayList<>(Arrays.asList(picked)));
        // The location button must set the map mode to NEW and start MapsActivity for a result;
        // that result is fed back with coordinates under MapsActivity's extra keys.
        newJob.findViewById(R.id.btnPickLokasi).performClick();
        Intent map = shadowOf(newJob).getNextStartedActivity();
        assertEquals("NEW", app().getMap_for());
        shadowOf(newJob).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra(MapsActivity.RESULT_EVENT_LAT, -6.5).putExtra(MapsActivity.RESULT_EVENT_LON, 107.5));
        newJob.findViewById(R.id.btnKirim).performClick();
        // The screen finishes only after the upload answer arrives, so await polls isFinishing
        // while the request runs on its own thread.
        await(newJob::isFinishing);

        detail.resume();
        JobDetailActivity reloaded = launch(JobDetailActivity.class, nextStarted());
        // The new report must be the second of two rows, and its map button must carry the picked
        // coordinates back from the server.
        View added = item(loaded(reloaded, R.id.rvJobReport, 2), 1);
        assertEquals("Telur wereng di petak 5", text(added, R.id.jrDesc));
        added.findViewById(R.id.btnjrMap).performClick();
        assertEquals(-6.5, app().getMap_lat(), 1e-9);
        assertEquals(107.5, app().getMap_lon(), 1e-9);
    }

    @Test
    public void reportWithoutDescriptionSendsNothing() {
        // With no description, the send button must stop at a toast: no dialog is shown and the
        // screen stays open.
        NewJobActivity newJob = launch(NewJobActivity.class, new Intent().putExtra("job_id", 7));
        newJob.findViewById(R.id.btnKirim).performClick();
        assertEquals("Silahkan lengkapi data anda!", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(!newJob.isFinishing());
    }
}
