/* Plain stand-in for Google Maps (a renderer, and its served builds need androidx): it keeps what the app sets and draws nothing. */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
