// Stand-in for Play Services GoogleApiClient (obfuscated f): only passed around as a parameter;
// fixes come from com.google.android.gms.location.FusedLocationProviderClient.
package com.google.android.gms.common.api;

public class f {
}
