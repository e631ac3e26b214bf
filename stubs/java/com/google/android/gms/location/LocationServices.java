// Stand-in for Play Services LocationServices: API is the location API value.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api<Api.ApiOptions.NotRequiredOptions> API = new Api<>();
}
