// Stand-in for Play Services Api (the code also spells it a_2): names an API a screen asks for.
// d_2 = ApiOptions, d_2.d_3 = ApiOptions.NotRequiredOptions.
package com.google.android.gms.common.api;

public final class Api<O extends Api.d_2> {

    public interface d_2 {

        interface d_3 extends d_2 {
        }
    }
}
