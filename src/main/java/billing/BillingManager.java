/*
 * Wraps a Play Billing client tied to an activity. On construction it connects, and once setup
 * reports OK it asks for product details of the given type; with no type it asks for both
 * subscription and SliderStrings.inAppType products, and each details list goes to the listener.
 * The caller passes a chosen ProductDetails to launchBillingFlow. The client reports results back
 * through onPurchasesUpdated, which sends each purchase to handlePurchase to consume it, notify
 * the listener, acknowledge it and set the supported flag in preferences. All callbacks share the
 * one client, activity and listener held in final fields.
 */
package billing;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.flask.colorpicker.slider.strings.SliderStrings;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.BillingUtils;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener, ProductDetailsResponseListener {

    private final BillingClient billingClient;
    private final Activity activity;
    private final BillingListener listener;


    public BillingManager(Activity activity, BillingListener listener, final String productType) {
        this.activity = activity;
        // The client builder requires pending purchases to be enabled; here only one-time products
        // may be pending.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        // Registering this object as the listener routes every purchase update from the client to
        // onPurchasesUpdated.
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Code 0 is BillingResponseCode.OK; on any other setup result no query is made and
                // the listener hears nothing.
                if (billingResult.getResponseCode() == 0) {
                    if (productType != null) {
                        queryPurchases(productType);
                    } else {
                        // Each query produces its own onProductDetailsResponse call, so with no
                        // type given the listener can be called twice, once per type.
                        queryPurchases("subs");
                        queryPurchases(SliderStrings.inAppType);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        this.listener = listener;
    }

    /**
     * Builds the product list for the type through BillingUtils and requests details
     * asynchronously; the answer arrives in onProductDetailsResponse on this object.
     */
    private void queryPurchases(String type) {
        QueryProductDetailsParams queryProductsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(BillingUtils.buildProductQueries(type))
                .build();
        billingClient.queryProductDetailsAsync(queryProductsParams, this);
    }

    /**
     * Requests consumption of the token for every non-null purchase. Only state 1 (PURCHASED)
     * notifies the listener, acknowledges the purchase if needed and stores the supported flag, so
     * pending purchases are not reported.
     */
    private void handlePurchase(com.android.billingclient.api.Purchase purchase) {
        if (purchase != null) {
            ConsumeResponseListener consumeListener = (result, token) -> onConsumed(result, token);
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.consumeAsync(consumeParams, consumeListener);
            if (purchase.getPurchaseState() == 1) {
                listener.onPurchaseAcknowledged(purchase);
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, result -> checkResult(result));
                }
                AppPreferences.setSupported(activity.getApplicationContext(), true);
            }
        }
    }

    /**
     * Sets the supported flag only when consumption returns OK; the token itself is not used.
     */
    private void onConsumed(BillingResult billingResult, String purchaseToken) {
        if (billingResult.getResponseCode() == 0) {
            AppPreferences.setSupported(activity.getApplicationContext(), true);
        }
    }

    private static void checkResult(BillingResult result) {
        result.getResponseCode();
    }



    /**
     * On OK the raw details list is forwarded unchanged, and only when a listener is set; on any
     * other code nothing is reported.
     */
    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List list) {
        if (billingResult.getResponseCode() == 0) {
            for (ProductDetails item : (List<ProductDetails>) list) {
            }
            if (listener != null)
                listener.onPurchasesReceived(list);
        }
    }

    /**
     * A non-OK code, for example a user cancel, or a null list leaves every purchase unhandled.
     */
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

    /**
     * Builds a one-item params list. A known product passes its details alone, while any other
     * product also gets the value from BillingUtils.getFirstProductId as its offer token. If that
     * value is null, the list stays empty.
     */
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

        // The user UUID from preferences is sent as the purchase's account id, which links the
        // purchase to this user.
        String uuid = AppPreferences.getUserUuid(activity.getApplicationContext());

        BillingFlowParams billingFlowParams
                = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList)
                .setObfuscatedAccountId(uuid)
                .build();
        BillingResult responseCode
                = billingClient.launchBillingFlow(activity, billingFlowParams);

    }

    /**
     * The owner receives one call per purchased purchase and one call per successful details
     * query; onPurchasesReceived is given the ProductDetails list.
     */
    public interface BillingListener {
        void onPurchaseAcknowledged(com.android.billingclient.api.Purchase purchase);

        void onPurchasesReceived(List purchases);


    }

}
