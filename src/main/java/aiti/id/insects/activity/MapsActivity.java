/*
 * Shows a Google map with one marker in a mode read from the AppController application object. In
 * SHOW mode a fixed marker sits at stored coordinates and carries a stored title. In NEW mode the
 * user drags a marker and picks its position through a menu action. That action writes the
 * position back to AppController and returns it to the caller as lat and lon extras with
 * RESULT_OK. In NEW mode the marker starts at the device's last known location, read in onMapReady
 * through getLocation, and the updates that call registers are removed in onDestroy.
 */
package aiti.id.insects.activity;

import aiti.id.insects.R;
import aiti.id.insects.app.AppController;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapsActivity extends AppCompatActivity implements OnMapReadyCallback, LocationListener {
    /**
     * Mode string from AppController. "SHOW" uses the stored point and "NEW" allows picking; any
     * other value gets the preset Lat/Lon in onCreate and a fixed marker in onMapReady.
     */
    String jenismap;
    double Lat;
    double Lon;
    String Judul;

    private GoogleMap mMap;
    /**
     * Minimum distance in metres between location updates, passed to requestLocationUpdates
     * together with time.
     */
    private static final float radius = 10;
    /**
     * Minimum interval between location updates in milliseconds: 6 * 1000 = 6000.
     */
    private static final long time = 6 * 1000;
    private boolean cancheck = true;
    private LocationManager locationmanager;
    /**
     * Start position for a NEW marker that is used when neither provider returns a last known
     * location.
     */
    private double longitude = 104.7374159;
    private double latitude = -2.9642991;
    private Boolean isGPSEnabled;
    private Boolean isNetworkEnabled;
    private Boolean canGetLocation;
    private Location location;
    // Enum flag untuk cek siapa penelfon di dialog
    private static final int INITIAL_REQUEST = 1337;
    /**
     * Request code sent with the permission request: 1337 + 3 = 1340. Only INITIAL_PERMS is passed
     * to requestPermissions.
     */
    private static final int LOCATION_REQUEST = INITIAL_REQUEST + 3;
    private static final String[] INITIAL_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    private static final String[] LOCATION_PERMS = {
            Manifest.permission.ACCESS_FINE_LOCATION
    };

    public static String RESULT_LATLON = "latlon";
    /**
     * Keys of the two double extras that carry the picked latitude and longitude in the result
     * intent.
     */
    public static String RESULT_EVENT_LAT = "lat";
    public static String RESULT_EVENT_LON = "lon";

    MarkerOptions Titik;
    /**
     * The marker on the map; in NEW mode its position follows the user's drag and is read when the
     * pick action runs.
     */
    private Marker mMarker;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);

        setTitle(((AppController)this.getApplication()).getMap_judul());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        jenismap = ((AppController) this.getApplication()).getMap_for();
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapdlg);
        // onMapReady runs later, after the rest of onCreate has set Lat, Lon and Judul, which it
        // reads.
        mapFragment.getMapAsync(this);


        boolean adatitik = false;

        // Example: "SHOW" sets adatitik to true and loads the stored point, while "NEW" or any
        // other value leaves it false and takes the preset point and hint title.
        if ("SHOW".equals(jenismap))
            adatitik = true;

        if ("NEW".equals(jenismap))
            adatitik = false;

        if (adatitik) {
            Lat = ((AppController) this.getApplication()).getMap_lat();
            Lon = ((AppController) this.getApplication()).getMap_lon();
            Judul = ((AppController) this.getApplication()).getMap_deskripsi();

        } else {
            // In NEW mode onMapReady does not use this position; it places the marker from
            // getLocation or the latitude/longitude fields instead.
            Lat = -6.21462;
            Lon = 106.84513;
            Judul = "Seret icon marker ke lokasi tujuan";
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * The LocationListener callbacks are empty, so later location updates do not move the marker;
     * only the last known location read in getLocation counts.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        // Add a marker and move the camera; a new point starts at the device location and is draggable
        LatLng markerPosition = new LatLng(Lat,Lon);
        if ("NEW".equals(jenismap))
        {
            // Runs here, once the map exists, and updates latitude/longitude before the marker is
            // placed.
            getLocation();
            markerPosition = new LatLng(latitude, longitude);
            Titik = new MarkerOptions().position(markerPosition).title(Judul);
            // Only a NEW marker is draggable, and only NEW mode has the menu action that reads its
            // final position.
            Titik.draggable(true);
        }
        else
            Titik = new MarkerOptions().position(markerPosition).title(Judul);
        mMarker = mMap.addMarker(Titik);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.setPadding(10, 10, 10, 10);
        // For moving and zooming camera

        float zoomLevel = 10.0f;
        // The camera centres on the marker at zoom 10, so the info window shown next is in view.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(markerPosition, zoomLevel));
        mMarker.showInfoWindow();

    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through the up button sets no result, so the caller gets RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else
        if (item.getItemId() == R.id.action_get_posisi) {
            ((AppController) this.getApplication()).setMap_lat(mMarker.getPosition().latitude);
            ((AppController) this.getApplication()).setMap_lon(mMarker.getPosition().longitude);

            // The same marker position is stored in AppController and returned in the result
            // intent, so the caller can read it either way.
            Intent returnIntent = new Intent();
            returnIntent.putExtra(RESULT_EVENT_LAT, mMarker.getPosition().latitude);
            returnIntent.putExtra(RESULT_EVENT_LON, mMarker.getPosition().longitude);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if ("NEW".equals(jenismap))
            getMenuInflater().inflate(R.menu.menu_map, menu);
        // The menu is inflated only in NEW mode; in other modes the action bar shows no pick
        // action.
        return true;
    }

    public Location  getLocation() {
        try {
            // requestPermissions returns at once, so the check below only sees permissions that
            // were already granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(INITIAL_PERMS, LOCATION_REQUEST);
            }

            // getting status
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                // getting GPS status
                locationmanager = (LocationManager) getSystemService(LOCATION_SERVICE);
                isGPSEnabled = locationmanager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                // getting network status
                isNetworkEnabled = locationmanager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

                // The network provider is asked first, and GPS is consulted only if the network
                // gave no last known location.
                if (isGPSEnabled || isNetworkEnabled) {
                    this.canGetLocation = true;
                    // First get location from Network Provider
                    if (isNetworkEnabled) {
                        locationmanager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                time,
                                radius, MapsActivity.this);
                        if (locationmanager != null) {
                            location = locationmanager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        }
                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                    // if GPS Enabled get lat/long using GPS Services
                    if (isGPSEnabled) {
                        if (location == null) {
                            locationmanager.requestLocationUpdates(
                                    LocationManager.GPS_PROVIDER,
                                    time,
                                    radius, MapsActivity.this);

                            if (locationmanager != null) {
                                location = locationmanager
                                        .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            }
                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception is only logged, so latitude and longitude keep their previous values
            // and the returned location may be null.
            e.printStackTrace();
        }

        return location;
    }

    @Override
    protected void onDestroy() {
        // Stops the updates that getLocation requested for this screen.
        if (locationmanager != null)
            locationmanager.removeUpdates(this);
        super.onDestroy();
    }

}
