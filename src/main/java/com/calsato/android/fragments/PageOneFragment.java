/*
 * Builds the first subscription page from the shared page layout, fills its text, and wires the
 * next button to the hosting activity. The cast means the fragment works only inside
 * SubscriptionActivity or a subclass such as SubscriptionPromoActivity.
 */
package com.calsato.android.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calsato.android.R;
import com.calsato.android.activities.SubscriptionActivity;

/**
 * First page of the subscription pager; its button moves the pager to the next page.
 */
public class PageOneFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_subscription_page, container, false);
        ((TextView) view.findViewById(R.id.subscription_page_text)).setText(R.string.subscription_page_one);
        // Pages count from 0, so 1 is the second page.
        view.findViewById(R.id.subscription_page_next).setOnClickListener(v -> ((SubscriptionActivity) requireActivity()).setPage(1));
        return view;
    }
}
