package com.calsato.android.activities;

/**
 * The subscription pager opened while TaskDates.isInPromoWindow() holds: the same pages, and
 * PageThreeFragment offers the promo subscriptions instead of the regular ones.
 */
public class SubscriptionPromoActivity extends SubscriptionActivity {
}
