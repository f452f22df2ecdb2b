package com.calsato.android.sync.requests;

/**
 * Body of `subscription`: a Play purchase for the server to register.
 */
public class UpdateSubscriptionRequest {
    public final String productId;
    public final String purchaseToken;

    public UpdateSubscriptionRequest(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
