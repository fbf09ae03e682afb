// Stand-in for the old Google Maps add-on (com.google.android.maps.MyLocationOverlay): the layer
// showing the device's own place; with no map it shows nothing.
package com.google.android.maps;

public class MyLocationOverlay extends Overlay {
}
