package billing;

import android.app.Activity;

import playbilling.AcknowledgeRequest;
import playbilling.ConnectionListener;
import playbilling.ConsumeListener;
import playbilling.ConsumeRequest;
import playbilling.ProductDetailsListener;
import playbilling.PurchasesListener;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.flask.colorpicker.slider.strings.OfvhJfQsXfLJx;
import com.calsato.android.utils.AppSettings;
import com.calsato.android.utils.BillingUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesListener, ProductDetailsListener {

    private final BillingClient billingClient;
    private final Activity activity;
    private final BillingListener listener;


    public BillingManager(Activity activity, BillingListener listener, final String productType) {
        this.activity = activity;
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .b()
                .build();
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        billingClient.startConnection(new ConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    if (productType != null) {
                        queryPurchases(productType);
                    } else {
                        queryPurchases("subs");
                        queryPurchases(OfvhJfQsXfLJx.uqGmAGdRh);
                    }
                }
            }

            @Override
            public void onDisconnected() {
            }
        });
        this.listener = listener;
    }

    private void queryPurchases(String type) {
        QueryProductDetailsParams queryProductsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(BillingUtils.buildProductQueries(type))
                .build();
        billingClient.queryProductDetailsAsync(queryProductsParams, this);
    }

    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        if (purchase != null) {
            ConsumeListener consumeListener = (result, token) -> onConsumed(result, token);
            ConsumeRequest consumeParams = ConsumeRequest.newBuilder()
                    .setPurchaseToken(purchase.d())
                    .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            if (purchase.c() == 1) {
                listener.onPurchaseAcknowledged(purchase);
                if (!purchase.f()) {
                    AcknowledgeRequest acknowledgePurchaseParams =
                            AcknowledgeRequest.newBuilder()
                                    .setPurchaseToken(purchase.d())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> checkResult(result));
                }
                AppSettings.setSupported(activity.getApplicationContext(), true);
            }
        }
    }

    private void onConsumed(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            AppSettings.setSupported(activity.getApplicationContext(), true);
        }
    }

    private static void checkResult(BillingResult result) {
        result.getResponseCode();
    }



    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            for (ProductDetails item : (List<ProductDetails>) list) {
            }
            if (listener != null)
                listener.onPurchasesReceived(list);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0
                && list != null) {
            for (com.android.billingclient.api.Purchase purchase : (List<Purchase>) list) {
                handlePurchase(purchase);
            }
        } else {
            int code = billingResult.getResponseCode();
        }
    }

    public void launchBillingFlow(ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList
                = new ArrayList<>();

        if (BillingUtils.containsKnownProduct(productDetails)) {
            productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails)
                    .build());
        } else {
            String productId = BillingUtils.getFirstProductId(productDetails);
            if (productId != null) {
                productDetailsParamsList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setOfferToken(productId)
                        .setProductDetails(productDetails)
                        .build());
            }
        }

        String uuid = AppSettings.getUserUuid(activity.getApplicationContext());

        BillingFlowParams billingFlowParams
                = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .b(uuid)
                .build();
        BillingResult responseCode
                = billingClient.launchBillingFlow(activity, billingFlowParams);

    }

    public interface BillingListener {
        void onPurchaseAcknowledged(com.android.billingclient.api.Purchase purchase);

        void onPurchasesReceived(List purchases);


    }

}
