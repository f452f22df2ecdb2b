package com.calsato.android.utils;

import billing.ProductIds;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingUtils {

    /**
     * "inapp" builds queries for the donation ids. Any other type, including null, builds "subs"
     * queries for the subscription ids.
     */
    public static List buildProductQueries(String type) {
        List list = new ArrayList();

        if ("inapp".equals(type)) {
            for (String id : ProductIds.donateProductIds) {
                list.add(com.android.billingclient.api.g_2.b_2.a().b(id).c("inapp").a());
            }
        } else {
            for (String id : ProductIds.subscriptionProductIds) {
                list.add(com.android.billingclient.api.g_2.b_2.a().b(id).c("subs").a());
            }
        }

        return list;
    }


    /**
     * Matches against donation ids only; subscription ids never count as known.
     */
    public static boolean containsKnownProduct(com.android.billingclient.api.f_2 productDetails) {
        String[] productIds = ProductIds.donateProductIds;
        int length = productIds.length;

        for (int i = 0; i < length; i++) {
            if (productIds[i].equals(productDetails.b())) {
                return true;
            }
        }

        return false;
    }


    /**
     * Returns null when the argument is null or its list is null or empty. Otherwise only the
     * first element is read.
     */
    public static String getFirstProductId(com.android.billingclient.api.f_2 productDetails) {
        String productId = null;

        if (productDetails != null) {
            List productDetailsList = productDetails.d();
            if (productDetailsList != null && !productDetailsList.isEmpty()) {
                productId = ((com.android.billingclient.api.f_2.e_2) productDetailsList.get(0)).a();
            }
        }

        return productId;
    }

    public static String getOfferLabel(com.android.billingclient.api.f_2.b_2 billingFlowParams) {
        return billingFlowParams == null ? "Unknown" : billingFlowParams.a();
    }


    /**
     * Returns "Unknown" for a null list, an empty list, or a first element with no phases. Only
     * the first phase of the first element is used.
     */
    public static String getFirstOfferName(List paymentPhases) {
        if (paymentPhases == null) {
            return "Unknown";
        }

        if (!paymentPhases.isEmpty()) {
            List phases = ((com.android.billingclient.api.f_2.e_2) paymentPhases.get(0)).b().a();
            if (!phases.isEmpty()) {
                return ((com.android.billingclient.api.f_2.c_2) phases.get(0)).a();
            }
        }

        return "Unknown";
    }
}
