/*
 * Checks the main menu, the background GPS service, the GPS setting and the two map screens, with
 * fine location granted and Robolectric's LocationManager shadow in place of the device. The GPS
 * mode stored in AppSession decides which provider and interval GPS_Service requests. Fixes the
 * service receives land in the application object's lat and lon, which LokasiActivity later shows.
 * MapsActivity reads its mode and point from the application object: SHOW draws one fixed marker
 * with no menu, while NEW places a draggable marker at the last network fix or at a default point
 * and returns the moved position as an activity result.
 */
package aiti.id.insects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import aiti.id.insects.activity.JobActivity;
import aiti.id.insects.activity.LokasiActivity;
import aiti.id.insects.activity.MainActivity;
import aiti.id.insects.activity.MapsActivity;
import aiti.id.insects.activity.ProfileActivity;
import aiti.id.insects.activity.SettingActivity;
import aiti.id.insects.app.AppController;
import aiti.id.insects.helper.GPS_Service;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.Menu;
import android.widget.RadioButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

public class MenuMapTest extends AppTest {
    /**
     * Shadow of the application's LocationManager, used both to feed fixes and to inspect which
     * location requests are registered.
     */
    private ShadowLocationManager locations;

    @Before
    public void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations = shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE));
    }

    private static Location fix(String provider, double lat, double lon) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        return location;
    }

    /**
     * The callback must run before getMapAsync returns for this to give the map; if it were
     * deferred, null would be returned and the caller would fail.
     */
    private static GoogleMap map(MapsActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapdlg)).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    /**
     * Builds the options menu on demand, so a test can count its items or pick one without a
     * toolbar.
     */
    private static Menu menu(MapsActivity activity) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void menuCardsOpenScreensAndExitAsks() {
        MainActivity main = launch(MainActivity.class, null);
        // Launching the main screen must also start GPS_Service.
        assertEquals(GPS_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        int[] cards = {R.id.cv_profile, R.id.cv_setting, R.id.cv_kegiatan, R.id.cv_lokasi};
        Class<?>[] screens = {ProfileActivity.class, SettingActivity.class, JobActivity.class, LokasiActivity.class};
        // Each card is clicked in turn and must start its matching screen, so the two arrays must
        // stay in the same order.
        for (int i = 0; i < cards.length; i++) {
            main.findViewById(cards[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen());
        }

        // Logout asks for confirmation first, and answering Ya must finish the main screen.
        main.findViewById(R.id.btnLogout).performClick();
        android.view.View dialog = awaitDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("Keluar dari aplikasi?"));
        click(dialog, "Ya");
        assertTrue(main.isFinishing());
    }

    @Test
    public void gpsServiceFollowsModeAndKeepsFix() {
        // Each row pairs a stored mode with the provider and the interval in milliseconds the
        // service must request: HIGH uses GPS every 5000, MEDIUM uses the network every 60000, and
        // LOW uses the network every 300000.
        String[][] modes = {{"HIGH", LocationManager.GPS_PROVIDER, "5000"}, {"MEDIUM", LocationManager.NETWORK_PROVIDER, "60000"},
                {"LOW", LocationManager.NETWORK_PROVIDER, "300000"}};
        for (String[] mode : modes) {
            AppController.AppSession.setGPSMode(mode[0]);
            // create() alone must register the request, and destroy() must remove it; MEDIUM and
            // LOW share the network provider, so a leftover request would make get(0) read the
            // previous interval.
            ServiceController<GPS_Service> service = Robolectric.buildService(GPS_Service.class).create();
            assertEquals(Long.parseLong(mode[2]), locations.getLocationRequests(mode[1]).get(0).getIntervalMillis());
            service.destroy();
            assertTrue(locations.getLocationRequests(mode[1]).isEmpty());
        }

        AppController.AppSession.setGPSMode("HIGH");
        Robolectric.buildService(GPS_Service.class).create();
        // The simulated GPS fix is delivered through the main looper, hence the idle before the
        // application's lat and lon are read.
        locations.simulateLocation(fix(LocationManager.GPS_PROVIDER, -6.2, 106.8));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(-6.2, app().getLat(), 1e-9);
        assertEquals(106.8, app().getLon(), 1e-9);
    }

    @Test
    public void settingShowsAndChangesGpsMode() {
        // A stored LOW must show as rbRendah checked. Choosing rbTinggi must store HIGH and
        // restart the service, stopped and then started, so it requests again under the new mode.
        AppController.AppSession.setGPSMode("LOW");
        SettingActivity setting = launch(SettingActivity.class, null);
        assertTrue(((RadioButton) setting.findViewById(R.id.rbRendah)).isChecked());

        setting.findViewById(R.id.rbTinggi).performClick();
        assertEquals("HIGH", AppController.AppSession.getModeGPS());
        assertEquals(GPS_Service.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(GPS_Service.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals("GPS Tinggi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapShowsStoredPointWithoutMenu() {
        // In SHOW mode the point and title come from the application object, and the map must hold
        // exactly that one marker, with the camera centred on it at zoom 10 and no menu items.
        app().setMap_for("SHOW");
        app().setMap_lat(-6.9);
        app().setMap_lon(107.6);
        app().setMap_deskripsi("Populasi wereng");
        MapsActivity maps = launch(MapsActivity.class, null);
        Marker marker = map(maps).getMarkers().get(0);
        assertEquals(1, map(maps).getMarkers().size());
        assertEquals(-6.9, marker.getPosition().latitude, 1e-9);
        assertEquals(107.6, marker.getPosition().longitude, 1e-9);
        assertEquals("Populasi wereng", marker.getTitle());
        assertEquals(10f, map(maps).getCamera().zoom, 0);
        assertEquals(-6.9, map(maps).getCamera().target.latitude, 1e-9);
        assertEquals(0, menu(maps).size());
    }

    @Test
    public void newPointStartsAtDeviceAndDraggedPointIsReturned() {
        // An enabled network provider with a last known fix gives the NEW marker its starting
        // point, and that marker must be draggable.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, -7.25, 112.75));
        app().setMap_for("NEW");
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        MapsActivity maps = controller.get();
        Marker marker = map(maps).getMarkers().get(0);
        assertEquals(-7.25, marker.getPosition().latitude, 1e-9);
        assertTrue(marker.isDraggable());

        // Moving the marker in code takes the place of a drag. The get-position item must then
        // return the marker's position as RESULT_OK extras, copy it into the application's map
        // fields, and finish.
        marker.setPosition(new LatLng(-7.3, 112.7));
        maps.onOptionsItemSelected(menu(maps).findItem(R.id.action_get_posisi));
        assertEquals(Activity.RESULT_OK, shadowOf(maps).getResultCode());
        assertEquals(-7.3, shadowOf(maps).getResultIntent().getDoubleExtra(MapsActivity.RESULT_EVENT_LAT, 0), 1e-9);
        assertEquals(112.7, shadowOf(maps).getResultIntent().getDoubleExtra(MapsActivity.RESULT_EVENT_LON, 0), 1e-9);
        assertEquals(-7.3, app().getMap_lat(), 1e-9);
        assertTrue(maps.isFinishing());
        // NEW mode keeps one network location request while the screen lives, and destroying the
        // screen must remove it.
        assertEquals(1, locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
        controller.destroy();
        assertTrue(locations.getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void newPointWithoutFixStartsAtDefault() {
        // With no last known fix, the NEW marker falls back to fixed coordinates, which are
        // asserted exactly.
        app().setMap_for("NEW");
        Marker marker = map(launch(MapsActivity.class, null)).getMarkers().get(0);
        assertEquals(-2.9642991, marker.getPosition().latitude, 1e-9);
        assertEquals(104.7374159, marker.getPosition().longitude, 1e-9);
    }

    @Test
    public void locationScreenShowsLastFix() {
        // LokasiActivity must draw the last fix stored in the application object, as GPS_Service
        // would have left it.
        app().setLat(-6.3);
        app().setLon(106.9);
        Marker marker = map(launch(LokasiActivity.class, null)).getMarkers().get(0);
        assertEquals(-6.3, marker.getPosition().latitude, 1e-9);
        assertEquals(106.9, marker.getPosition().longitude, 1e-9);
    }
}
