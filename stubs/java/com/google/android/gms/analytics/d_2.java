// Stand-in for Play Services analytics HitBuilders.EventBuilder (obfuscated d_2).
package com.google.android.gms.analytics;

public class d_2 extends f<d_2> {

    public d_2() {
        set("type", "event");
    }

    public d_2 a(String action) {
        return set("action", action);
    }

    public d_2 b(String category) {
        return set("category", category);
    }

    public d_2 a(long value) {
        return set("value", String.valueOf(value));
    }
}
