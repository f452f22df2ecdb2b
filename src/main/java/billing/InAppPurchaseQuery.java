/*
 * Fetches the user's existing one-time purchases once. The constructor builds a client and
 * connects, and when setup finishes it queries purchases of type inapp and passes the returned
 * list to the callback. Live purchase updates arrive in onPurchasesUpdated but are not acted on.
 */
package billing;

import android.app.Activity;
import android.util.Log;
import android.view.it.YwKAITuCEgz;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.calsato.android.views.strings.LogStrings;

import java.util.List;

public class InAppPurchaseQuery implements PurchasesUpdatedListener {
    private final PurchasesCallback listener;
    private final BillingClient billingClient;

    public InAppPurchaseQuery(Activity activity, PurchasesCallback listener) {
        this.listener = listener;

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build();
        this.billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases(pendingPurchasesParams)
                .setListener(this)
                .build();

        BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // The setup response code is not checked, so the query runs on every setup finish.
                QueryPurchasesParams queryProductDetailsParams =
                        QueryPurchasesParams.newBuilder()
                                .setProductType("inapp")
                                .build();

                billingClient.queryPurchasesAsync(queryProductDetailsParams, (result, list) -> handleQueryResult(result, list));
            }

            // The result code is not consulted; the list goes to the callback as the client
            // returned it.
            private void handleQueryResult(BillingResult result, List productDetailsList) {
                for (Purchase item : (List<Purchase>) productDetailsList) {

                }

                listener.onPurchasesFetched(productDetailsList);
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect only logs a debug message; there is no reconnect, so no further
                // queries follow.
                Log.d(LogStrings.logTag, YwKAITuCEgz.odlH);
            }
        };
        billingClient.startConnection(billingClientStateListener);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List list) {

    }

    /**
     * Receives the list of Purchase objects from the inapp query.
     */
    public interface PurchasesCallback {
        void onPurchasesFetched(List purchases);
    }
}
