// Stand-in for Play Services analytics HitBuilders.HitBuilder (obfuscated f): collects a hit's
// fields in a Map.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class f<T extends f<T>> {

    private final Map<String, String> hit = new HashMap<>();
    private int products;
    private int impressions;

    @SuppressWarnings("unchecked")
    protected T set(String key, String value) {
        hit.put(key, value);
        return (T) this;
    }

    // setCustomDimension
    public T a(int index, String dimension) {
        return set("cd" + index, dimension);
    }

    // addProduct
    public T a(l.a_2 product) {
        return set("product" + (++products), product.toString());
    }

    // addImpression
    public T a(l.a_2 product, String list) {
        return set("impression" + (++impressions), list + ": " + product);
    }

    // setProductAction
    public T a(l.b_2 action) {
        return set("action", action.toString());
    }

    // build
    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
