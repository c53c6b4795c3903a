/*
 * Service that asks for location updates, if fine or coarse location permission is granted, and
 * copies each fix's latitude and longitude into the AppController instance. The session's GPS mode
 * picks the provider and interval: HIGH uses GPS every 5 s, LOW uses the network every 5 minutes,
 * and any other value uses the network every minute. onDestroy stops the updates, and the service
 * cannot be bound.
 */
package aiti.id.insects.helper;

import aiti.id.insects.app.AppController;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Tracks the device while it runs: location updates from the provider and at the interval of the
 * session's GPS mode, each fix kept in AppController.
 */
public class GPS_Service extends Service implements LocationListener {
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // With neither permission granted it returns before locationManager is set. No updates are
        // then requested, and onDestroy skips removing them.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        String provider;
        long interval;
        switch (AppController.AppSession.getModeGPS()) {
            case "HIGH":
                provider = LocationManager.GPS_PROVIDER;
                // 5 * 1000 = 5000 ms between updates.
                interval = 5 * 1000;
                break;
            case "LOW":
                provider = LocationManager.NETWORK_PROVIDER;
                // 5 * 60 * 1000 = 300000 ms, five minutes between updates.
                interval = 5 * 60 * 1000;
                break;
            default:
                provider = LocationManager.NETWORK_PROVIDER;
                // MEDIUM, the stored default, and any unknown value give 60000 ms.
                interval = 60 * 1000;
                break;
        }
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum distance of 0 means updates arrive by time alone, however little the device
        // moved.
        locationManager.requestLocationUpdates(provider, interval, 0, this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only the latest fix is kept; each update overwrites the previous coordinates.
        AppController.getInstance().setLat(location.getLatitude());
        AppController.getInstance().setLon(location.getLongitude());
    }

    @Override
    public void onDestroy() {
        if (locationManager != null)
            locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is only started and stopped.
        return null;
    }
}
