package aiti.id.insects.activity;

import aiti.id.insects.app.AppController;

import android.os.Bundle;

/** The map screen in SHOW mode at the member's last fix from the GPS service. */
public class LokasiActivity extends MapsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppController app = (AppController) getApplication();
        app.setMap_lat(app.getLat());
        app.setMap_lon(app.getLon());
        app.setMap_deskripsi("Lokasi anda");
        app.setMap_for("SHOW");
        app.setMap_judul("INSECTS Lokasi Saya");
        super.onCreate(savedInstanceState);
    }
}
