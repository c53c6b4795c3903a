/*
 * Application subclass created once per process. onCreate records the instance in static fields,
 * builds the session manager, and sets up the networking library, the album picker and a default
 * uncaught-exception handler. getInstance and getContext expose the instance statically. It keeps
 * map coordinates, titles and flags in plain getter/setter fields with no persistence, so these
 * values last only as long as the process. It also holds static tracking preferences and activity
 * references, checks connectivity, and starts or stops the GPS service.
 */
package aiti.id.insects.app;

import aiti.id.insects.helper.GPS_Service;
import aiti.id.insects.helper.SessionManager;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.ConnectionQuality;
import com.androidnetworking.interfaces.ConnectionQualityChangeListener;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumConfig;

import java.util.HashMap;
import java.util.Locale;

public class AppController extends Application {
    public static final String TAG = AppController.class.getSimpleName();


    /**
     * Created in onCreate and set to null in onTerminate; getSessionId reads through it, so it may
     * only be used while it is set.
     */
    public static SessionManager AppSession;

    public static boolean trackingOn = false;
    public static int prefInterval = 0;
    public static int prefTimeout = 0;
    /**
     * These defaults hold until onPreferenceChange copies the stored preferences into
     * prefInterval, prefTimeout and prefThreshold.
     */
    public static double prefThreshold = 0.3;

    private static AppController appInstance = null;
    protected static AppController mInstance;
    protected static SharedPreferences sharedPreferences;

    /**
     * Static activity references; close finishes through whichever of mainActivity and
     * splashActivity is non-null.
     */
    public static Activity splashActivity, mainActivity, activity3;

    private String user_session, isUpdateJobReport;
    private String map_for, showMap, judulMarker;

    private boolean  isLokasiEvent, isLokasiProyek;
    private double lat, lon, map_lat, map_lon;
    private String map_judul, map_deskripsi;

    /**
     * Returns true only when an active network exists and reports that it is connected; unlike
     * isOnline, it shows no message.
     */
    public boolean isInternetOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        return false;
    }

    public String getJudulMarker() {
        return judulMarker;
    }

    public void setJudulMarker(String judulMarker) {
        this.judulMarker = judulMarker;
    }

    public String getShowMap() {
        return showMap;
    }

    public void setShowMap(String showMap) {
        this.showMap = showMap;
    }


    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        appInstance = this;
        // getSessionId depends on this being assigned, so session lookups work only after this
        // step.
        AppSession = new SessionManager(getApplicationContext());
        AndroidNetworking.initialize(getApplicationContext());
        Album.initialize(AlbumConfig.newBuilder(this)
                .setAlbumLoader(new MediaLoader())
                .setLocale(Locale.getDefault())
                .build());

        BitmapFactory.Options options = new BitmapFactory.Options();
        // These decode options apply to bitmaps that the networking library decodes.
        options.inPurgeable = true;
        AndroidNetworking.setBitmapDecodeOptions(options);

        AndroidNetworking.enableLogging();

        // Quality and bandwidth changes are only logged; nothing else reacts to them.
        AndroidNetworking.setConnectionQualityChangeListener(new ConnectionQualityChangeListener() {
            @Override
            public void onChange(ConnectionQuality currentConnectionQuality, int currentBandwidth) {
                Log.d(TAG, "onChange: currentConnectionQuality : " + currentConnectionQuality + " currentBandwidth : " + currentBandwidth);
            }
        });

        // Passes in the handler that was the default until now, so the new default handler for
        // uncaught exceptions on every thread receives the previous one.
        Thread.setDefaultUncaughtExceptionHandler (new LocalFileUncaughtExceptionHandler(this, Thread.getDefaultUncaughtExceptionHandler()));

    }



    public static synchronized AppController getInstance() {
        return appInstance;
    }

    public static Context getContext() {
        return mInstance;
    }

    /**
     * Looks up the sessionId entry in the map from SessionManager.getUserDetails; HashMap.get
     * returns null if that key is absent.
     */
    public static String getSessionId() {
        HashMap<String, String> user = AppSession.getUserDetails();
        return user.get("sessionId");
    }

    public String getIsUpdateJobReport() {
        return isUpdateJobReport;
    }

    public void setIsUpdateJobReport(String isUpdateJobReport) {
        this.isUpdateJobReport = isUpdateJobReport;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();

        AppSession = null;
        // Also stops the GPS service that startGPSService started.
        stopGPSService();
    }


    /**
     * DEBUG TOOLS
     */

    public static void Debug(String str) {
        Log.d("MainActivity", str);
    }


    public static SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    /**
     * Reads pref_interval, pref_timeout and pref_threshold, which are stored as strings, and
     * parses them, using 2, 30 and 0.30 when a key is absent. A stored interval such as 2.5 makes
     * Integer.parseInt throw NumberFormatException. Example: stored strings 5, 60 and 0.5 give
     * prefInterval 5, prefTimeout 60 and prefThreshold 0.5.
     */
    public static void onPreferenceChange()
    {
        boolean onoff = sharedPreferences.getBoolean("pref_onoff",false);
        int interval = Integer.parseInt(sharedPreferences.getString("pref_interval","2"));
        int timeout = Integer.parseInt(sharedPreferences.getString("pref_timeout","30"));
        double threshold = Double.parseDouble(sharedPreferences.getString("pref_threshold","0.30"));

        prefInterval = interval;
        prefTimeout = timeout;
        prefThreshold = threshold;
    }

    /**
     * Makes the same check as isInternetOnline, but when offline it also shows a short toast
     * before returning false.
     */
    public boolean isOnline() {
        ConnectivityManager
                cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }
        Toast.makeText(getApplicationContext(),"Koneksi bermasalah.",Toast.LENGTH_SHORT).show();
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder iBinder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {

        }
    };

    /**
     * Calling startService on a service that is already running creates no second instance; the
     * service receives another start request instead.
     */
    public void startGPSService()
    {
        Intent i = new Intent(getApplicationContext(), GPS_Service.class);
        startService(i);
    }

    public void stopGPSService()
    {
        Intent i = new Intent(getApplicationContext(), GPS_Service.class);
        stopService(i);
    }


    public boolean isclose = false ;

    public double getMap_lat() {
        return map_lat;
    }

    public void setMap_lat(double map_lat) {
        this.map_lat = map_lat;
    }

    public double getMap_lon() {
        return map_lon;
    }

    public void setMap_lon(double map_lon) {
        this.map_lon = map_lon;
    }

    public String getMap_judul() {
        return map_judul;
    }

    public void setMap_judul(String map_judul) {
        this.map_judul = map_judul;
    }

    public String getMap_deskripsi() {
        return map_deskripsi;
    }

    public void setMap_deskripsi(String map_deskripsi) {
        this.map_deskripsi = map_deskripsi;
    }

    public String getMap_for() {
        return map_for;
    }

    public void setMap_for(String map_for) {
        this.map_for = map_for;
    }

    /**
     * finishAffinity finishes the given activity and the activities below it in the same task that
     * share its affinity; each reference is checked for null first.
     */
    public static void close(){
        if (mainActivity != null ) {
            mainActivity.finishAffinity();
        }
        if (splashActivity != null) {
            splashActivity.finishAffinity();
        }

    }
}
