package com.calsato.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.sync.SignInTask;
import app.sync.SignUpTask;

import billing.BillingManager;
import billing.ProductIds;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.calsato.android.R;
import com.calsato.android.activities.SubscriptionPromoActivity;
import com.calsato.android.utils.BillingUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Last page of the subscription pager: a button for each subscription and one-time product that
 * the store answers with, showing its price, starts its purchase through BillingManager. A
 * subscription is registered with the server by SignUpTask, a one-time purchase by SignInTask;
 * each keeps its sku and token until that succeeds. The promo screen offers the "_promo"
 * subscriptions, the regular screen the others.
 */
public class PageThreeFragment extends Fragment implements BillingManager.BillingListener {

    private BillingManager billingManager;
    private LinearLayout productList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_products, container, false);
        productList = view.findViewById(R.id.subscription_products);
        billingManager = new BillingManager(requireActivity(), this, null);
        return view;
    }

    @Override
    public void onPurchasesReceived(List products) {
        boolean promo = getActivity() instanceof SubscriptionPromoActivity;
        for (ProductDetails product : (List<ProductDetails>) products) {
            boolean subscription = "subs".equals(product.getProductType());
            if (subscription && product.getProductId().endsWith("_promo") != promo) continue;
            Button button = new Button(requireContext());
            button.setText(getString(R.string.subscription_product, product.getName(), subscription
                    ? BillingUtils.getFirstOfferName(product.getSubscriptionOfferDetails())
                    : BillingUtils.getOfferLabel(product.getOneTimePurchaseOfferDetails())));
            button.setOnClickListener(v -> billingManager.launchBillingFlow(product));
            requireActivity().runOnUiThread(() -> productList.addView(button));
        }
    }

    @Override
    public void onPurchaseAcknowledged(Purchase purchase) {
        String sku = purchase.getProducts().get(0);
        if (Arrays.asList(ProductIds.donateProductIds).contains(sku)) {
            new SignInTask(requireContext(), sku, purchase.getPurchaseToken(), null).start();
        } else {
            new SignUpTask(requireContext(), sku, purchase.getPurchaseToken(), null).start();
        }
    }
}
