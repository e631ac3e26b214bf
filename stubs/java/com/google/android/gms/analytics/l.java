// Stand-in for Play Services analytics e-commerce Product (l.a_2) and ProductAction (l.b_2).
package com.google.android.gms.analytics;

public class l {

    public static class a_2 {
        private String id;
        private String name;
        private int quantity;

        public a_2 a(String id) {
            this.id = id;
            return this;
        }

        public a_2 b(String name) {
            this.name = name;
            return this;
        }

        public a_2 a(int quantity) {
            this.quantity = quantity;
            return this;
        }

        @Override
        public String toString() {
            return id + "/" + name + " x" + quantity;
        }
    }

    public static class b_2 {
        private final String action;
        private String list;
        private String source;
        private String transactionId;

        public b_2(String action) {
            this.action = action;
        }

        public b_2 a(String list) {
            this.list = list;
            return this;
        }

        public b_2 b(String source) {
            this.source = source;
            return this;
        }

        public b_2 c(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        @Override
        public String toString() {
            return action + " list=" + list + " source=" + source + " transaction=" + transactionId;
        }
    }
}
