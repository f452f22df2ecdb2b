package billing;

import android.app.Activity;
import android.util.Log;
import android.view.it.YwKAITuCEgz;

import playbilling.ConnectionListener;
import playbilling.PurchasesListener;
import playbilling.PurchasesQuery;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.calsato.android.views.strings.LogStrings;

import java.util.List;

public class InAppPurchaseQuery implements PurchasesListener {
    private final PurchasesCallback listener;
    private final BillingClient billingClient;

    public InAppPurchaseQuery(Activity activity, PurchasesCallback listener) {
        this.listener = listener;

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .b()
                .build();
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        ConnectionListener billingClientStateListener = new ConnectionListener() {
            @Override
            public void onSetupFinished(BillingResult billingResult) {
                PurchasesQuery queryProductDetailsParams =
                        PurchasesQuery.newBuilder()
                                .setProductType("inapp")
                                .build();

                billingClient.queryPurchasesAsync(queryProductDetailsParams, (result, list) -> handleQueryResult(result, list));
            }

            private void handleQueryResult(BillingResult result, List productDetailsList) {
                for (Purchase item : (List<Purchase>) productDetailsList) {

                }

                listener.onPurchasesFetched(productDetailsList);
            }

            @Override
            public void onDisconnected() {
                Log.d(LogStrings.logTag, YwKAITuCEgz.odlH);
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {

    }

    public interface PurchasesCallback {
        void onPurchasesFetched(List purchases);
    }
}
