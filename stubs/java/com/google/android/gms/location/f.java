// Stand-in for Play Services LocationServices (obfuscated f): c is the location API value.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class f {

    public static final Api<Api.d_2.d_3> c = new Api<>();
}
