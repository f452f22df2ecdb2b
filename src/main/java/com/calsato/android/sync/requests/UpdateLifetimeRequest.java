package com.calsato.android.sync.requests;

/**
 * Body of `lifetime`: a Play purchase for the server to register.
 */
public class UpdateLifetimeRequest {
    public final String productId;
    public final String purchaseToken;

    public UpdateLifetimeRequest(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
