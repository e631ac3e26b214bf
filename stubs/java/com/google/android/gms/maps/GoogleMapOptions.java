// Stand-in for Play Services Maps GoogleMapOptions: only a constructor parameter of MapView.
package com.google.android.gms.maps;

/**
 * Empty here, while the Play Services class sets camera, map type and controls.
 */
public final class GoogleMapOptions {
}
