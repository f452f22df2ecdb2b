/*
 * Builds Play Billing product queries from the app's donation and subscription id lists, and reads
 * prices and offer tokens from returned ProductDetails. The lists are raw: queries hold
 * QueryProductDetailsParams.Product, and the offer helpers read SubscriptionOfferDetails. Several
 * helpers return null or the text Unknown when data is absent rather than failing.
 */
package com.calsato.android.utils;

import billing.ProductIds;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingUtils {

    /**
     * "inapp" queries the donation ids as one-time products. Any other value, null included,
     * queries the subscription ids with type "subs".
     */
    public static List buildProductQueries(String type) {
        List list = new ArrayList();

        if ("inapp".equals(type)) {
            for (String id : ProductIds.donateProductIds) {
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("inapp").build());
            }
        } else {
            for (String id : ProductIds.subscriptionProductIds) {
                list.add(QueryProductDetailsParams.Product.newBuilder().setProductId(id).setProductType("subs").build());
            }
        }

        return list;
    }


    /**
     * Checks only the donation id list, so a subscription product returns false. A null argument
     * throws NullPointerException.
     */
    public static boolean containsKnownProduct(ProductDetails productDetails) {
        String[] productIds = ProductIds.donateProductIds;
        int length = productIds.length;

        for (int i = 0; i < length; i++) {
            if (productIds[i].equals(productDetails.getProductId())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns the offer token of the first subscription offer, which is what a subscription
     * purchase flow needs. It is null for a null product, for a product with no subscription
     * offers, or for an empty offer list.
     */
    public static String getFirstProductId(ProductDetails productDetails) {
        String productId = null;

        if (productDetails != null) {
            List productDetailsList = productDetails.getSubscriptionOfferDetails();
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                productId = ((ProductDetails.SubscriptionOfferDetails) productDetailsList.get(0)).getOfferToken();
            }
        }

        return productId;
    }

    public static String getOfferLabel(ProductDetails.OneTimePurchaseOfferDetails billingFlowParams) {
        return billingFlowParams == null ? "Unknown" : billingFlowParams.getFormattedPrice();
    }


    /**
     * Expects the list of subscription offers. Reads the formatted price of the first pricing
     * phase of the first offer, such as an intro phase when the offer starts with one.
     */
    public static String getFirstOfferName(List paymentPhases) {
        if (paymentPhases == null) {
            return "Unknown";
        }

        if (!paymentPhases.isEmpty()) {
            List phases = ((ProductDetails.SubscriptionOfferDetails) paymentPhases.get(0)).getPricingPhases().getPricingPhaseList();
            if (!phases.isEmpty()) {
                return ((ProductDetails.PricingPhase) phases.get(0)).getFormattedPrice();
            }
        }

        return "Unknown";
    }
}
