// Stand-in for Play Services analytics e-commerce ProductAction.
package com.google.android.gms.analytics.ecommerce;

public class ProductAction {
    private final String action;
    private String list;
    private String source;
    private String transactionId;

    public ProductAction(String action) {
        this.action = action;
    }

    public ProductAction setProductActionList(String list) {
        this.list = list;
        return this;
    }

    public ProductAction setProductListSource(String source) {
        this.source = source;
        return this;
    }

    public ProductAction setTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    @Override
    public String toString() {
        return action + " list=" + list + " source=" + source + " transaction=" + transactionId;
    }
}
