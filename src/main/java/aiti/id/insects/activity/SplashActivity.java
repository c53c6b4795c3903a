/*
 * Shows an animated splash, asks for location permission, and after a fixed delay sends the user
 * to a screen chosen from the session mode kept by AppController. A background thread only waits,
 * and the routing runs on the UI thread. For any mode other than the three named ones, the code
 * first asks the server whether the stored session id is still logged in. Network or parse
 * failures open a dialog that offers to retry that check or fall back to LoginActivity. Every
 * navigation away from the splash calls keluar afterwards, and the activity is reachable through
 * AppController.splashActivity while it exists.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;
import aiti.id.insects.helper.SessionManager;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.AnalyticsListener;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {
    private ImageView iv;
    private LinearLayout mRootView;

    private ProgressDialog pDialog;
    /**
     * Reused by each routing branch in the welcome thread; it holds only the most recent target.
     */
    private Intent intent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before setContentView, so when the isclose flag is already set no layout is
        // inflated and the process is ended the same way keluar ends it.
        if(AppController.getInstance().isclose) {
            finishAffinity();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
        setContentView(R.layout.activity_splash);
        this.setTitle("INSECTS");
        mRootView = findViewById(R.id.SplashLayout);

        // Asked for before the delay starts, so the system prompt can appear over the splash while
        // the welcome thread waits; routing does not wait for the answer.
        runtime_permissions();
        iv = findViewById(R.id.splash_img);
        iv.startAnimation(AnimationUtils.loadAnimation(this, R.anim.myanim));

        // Not cancelable, so the back key cannot dismiss it while the checkLogin request is
        // pending; only hideDialog removes it.
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        // show the splash for a moment, then route by app mode
        Thread welcomeThread  = new Thread() {
            int wait = 0;
            @Override
            public void run() {
                try {
                    super.run();

                    // The counter grows by 100 for each 150 ms sleep, so the 3000 limit is reached
                    // after 30 sleeps, about 4.5 seconds rather than 3.
                    while (wait < 3000) {
                        sleep(150);
                        wait += 100;
                    }
                }catch (Exception e) {
                    // An interruption ends the wait early and is only printed; routing still
                    // happens in the finally block.
                    System.out.println("EXc=" + e);
                }finally {
                    // Routing must run on the UI thread because it starts activities and, on the
                    // default path, shows the progress dialog.
                    SplashActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            switch (AppController.AppSession.getModeApp()) {
                                // Registered and verified users both go to VerificationActivity,
                                // which chooses its layout from the same mode.
                                case SessionManager.MODE_REGISTERED:
                                    intent = new Intent(getApplicationContext(), VerificationActivity.class);
                                    startActivity(intent);
                                    keluar();
                                    break;
                                case SessionManager.MODE_VERIFIED:
                                    intent = new Intent(getApplicationContext(), VerificationActivity.class);
                                    startActivity(intent);
                                    keluar();
                                    break;
                                // Any mode other than the three named cases is confirmed with the
                                // server before entering; placing default before MODE_NONE does
                                // not change which values reach it.
                                default:
                                    checkLogin(AppController.AppSession.getKeySessionid());
                                    break;
                                case SessionManager.MODE_NONE:
                                    intent = new Intent(getApplicationContext(), LoginActivity.class);
                                    startActivity(intent);
                                    keluar();
                                    break;

                            }
                        }
                    });

                }
            }
        };
        welcomeThread.start();
    }
    /**
     * Posts the cek_login service with the stored session id and routes on the boolean success
     * field: true opens MainActivity and false opens LoginActivity. A response without that field,
     * or a network error, keeps the user on the splash and shows the retry dialog, whose retry
     * button calls this method again.
     */
    private void checkLogin(String sessionId) {
        pDialog.setMessage("Connecting ...");
        showDialog();

        AndroidNetworking.post("https://app.example/services.php")
                .setTag(this)
                .addBodyParameter("service", "cek_login")
                .addBodyParameter("sessionId", sessionId)
                .setPriority(Priority.HIGH)
                .build()
                .setAnalyticsListener(new AnalyticsListener() {
                    @Override
                    public void onReceived(long timeTakenInMillis, long bytesSent, long bytesReceived, boolean isFromCache) {
                        Log.d(AppController.TAG, " timeTakenInMillis : " + timeTakenInMillis);
                        Log.d(AppController.TAG, " bytesSent : " + bytesSent);
                        Log.d(AppController.TAG, " bytesReceived : " + bytesReceived);
                        Log.d(AppController.TAG, " isFromCache : " + isFromCache);
                    }
                })
                .getAsJSONObject(new JSONObjectRequestListener() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Dismissed first so the progress dialog never stays over the next
                        // activity or over the retry dialog.
                        hideDialog();
                        Log.d(AppController.TAG, "onResponse object : " + response.toString());
                        try {
                            if (response.getBoolean("success")) {
                                Intent startMainScreen = new Intent(getApplicationContext(), MainActivity.class);
                                startActivity(startMainScreen);
                                keluar();
                            } else {
                                Intent startMainScreen = new Intent(getApplicationContext(), LoginActivity.class);
                                startActivity(startMainScreen);
                                keluar();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialogShow(mRootView);
                        }
                    }
                    @Override
                    public void onError(ANError error) {
                        hideDialog();
                        // A non-zero code comes with a server body worth logging; with code 0 only
                        // the detail is logged.
                        if (error.getErrorCode() != 0) {
                            Log.d(AppController.TAG, "onError errorCode : " + error.getErrorCode());
                            Log.d(AppController.TAG, "onError errorBody : " + error.getErrorBody());
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        } else {
                            Log.d(AppController.TAG, "onError errorDetail : " + error.getErrorDetail());
                        }
                        // The toast and the retry dialog appear together, so the user sees the
                        // connection hint while choosing whether to retry.
                        Toast.makeText(getApplicationContext(), "Respon bermasalah. Periksa koneksi anda.", Toast.LENGTH_LONG).show();
                        dialogShow(mRootView);
                    }

                });
    }
    /**
     * The isShowing guards make repeated calls harmless, for example when the retry button runs
     * checkLogin again.
     */
    private void showDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
    /**
     * Close runs keluar first; System.exit(0) then ends the process only when isexit is true.
     */
    private void showAlert(String msg, final boolean isexit){
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Information")
                .setMessage(msg)
                .setPositiveButton(
                        "Close",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                keluar();
                                if(isexit) {
                                    System.exit(0);
                                }
                            }
                        });
        dialog.show();
    }
    /**
     * Requests both location permissions with code 100 only on API 23 and above, and only when
     * neither is granted; if coarse alone is granted nothing is asked. Returns true when a request
     * was made.
     */
    private boolean runtime_permissions() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},100);

            return true;
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results with fewer than two entries are ignored, for example when the prompt is
        // interrupted and the arrays come back empty. If either location permission is denied, the
        // request is made again, unless the user chose not to be asked again.
        if(requestCode == 100 && grantResults.length >= 2){
            // Index 0 is fine and index 1 is coarse location, in the same order
            // runtime_permissions requests them.
            if((grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) && shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)){
                runtime_permissions();
            }
        }
    }
    /**
     * Coba Lagi reruns checkLogin with the session id, which shows the progress dialog again;
     * Berhenti opens LoginActivity through keluar. Touching outside the dialog does not close it.
     */
    public void dialogShow(View v){
        NiftyDialogBuilder dialogBuilder = NiftyDialogBuilder.getInstance(this);

        dialogBuilder
                .withTitle("Konfirmasi")
                .withTitleColor("#FFFFFF")
                .withDividerColor("#11000000")
                .withMessage("Server sedang bermasalah.")
                .withMessageColor("#FFFFFFFF")
                .withDialogColor("#FF2BC6A3")
                .isCancelableOnTouchOutside(false)
                .withDuration(700)
                .withEffect(Effectstype.Newspager)
                .withButton1Text("Coba Lagi")
                .withButton2Text("Berhenti")
                .setButton1Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkLogin(AppController.AppSession.getKeySessionid());
                        Toast.makeText(v.getContext(),"Coba lagi",Toast.LENGTH_SHORT).show();
                    }
                })
                .setButton2Click(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent startMainScreen = new Intent(getApplicationContext(), LoginActivity.class);
                        startActivity(startMainScreen);
                        keluar();
                    }
                }).show();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set in onStart and cleared in onDestroy, so code reading AppController.splashActivity
        // gets null once this activity is gone.
        AppController.splashActivity = this;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        AppController.splashActivity = null;
    }

    /**
     * finishAffinity removes this activity and those below it in the task, so back does not return
     * to the splash; when isclose is set, the whole process is ended instead.
     */
    private void  keluar() {
        if(AppController.getInstance().isclose) {
            finishAffinity();
            moveTaskToBack(true);
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        } else {
            finishAffinity();
        }
    }
}
