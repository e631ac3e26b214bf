// Stand-in for Play Services analytics HitBuilders.TimingBuilder (obfuscated h).
package com.google.android.gms.analytics;

public class h extends f<h> {

    public h() {
        set("type", "timing");
    }

    public h a(String variable) {
        return set("variable", variable);
    }

    public h b(String category) {
        return set("category", category);
    }

    public h a(long ms) {
        return set("time", String.valueOf(ms));
    }
}
