// Stand-in for Play Services analytics HitBuilders.ScreenViewBuilder (obfuscated g).
package com.google.android.gms.analytics;

public class g extends f<g> {

    public g() {
        set("type", "screenview");
    }
}
