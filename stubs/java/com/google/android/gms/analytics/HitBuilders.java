// Stand-in for Play Services analytics HitBuilders: each builder collects a hit's fields in a Map.
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> hit = new HashMap<>();
        private int products;
        private int impressions;

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            hit.put(key, value);
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return set("cd" + index, dimension);
        }

        public T addProduct(Product product) {
            return set("product" + (++products), product.toString());
        }

        public T addImpression(Product product, String impressionList) {
            return set("impression" + (++impressions), impressionList + ": " + product);
        }

        public T setProductAction(ProductAction action) {
            // This uses the same key, "action", as EventBuilder.setAction, so whichever is set
            // last wins. The real builder keeps the event action and the product action apart.
            return set("action", action.toString());
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("type", "event");
        }

        public EventBuilder setAction(String action) {
            return set("action", action);
        }

        public EventBuilder setCategory(String category) {
            return set("category", category);
        }

        public EventBuilder setValue(long value) {
            return set("value", String.valueOf(value));
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {

        public ScreenViewBuilder() {
            set("type", "screenview");
        }
    }

    public static class TimingBuilder extends HitBuilder<TimingBuilder> {

        public TimingBuilder() {
            set("type", "timing");
        }

        public TimingBuilder setVariable(String variable) {
            return set("variable", variable);
        }

        public TimingBuilder setCategory(String category) {
            return set("category", category);
        }

        public TimingBuilder setValue(long ms) {
            return set("time", String.valueOf(ms));
        }
    }
}
