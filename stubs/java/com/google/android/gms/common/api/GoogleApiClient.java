// Stand-in for Play Services GoogleApiClient: only passed around as a parameter; fixes come from
// com.google.android.gms.location.FusedLocationProviderClient.
package com.google.android.gms.common.api;

public class GoogleApiClient {
}
