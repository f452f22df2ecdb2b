/*
 * Exercises the subscription screens under Robolectric: a three-page ViewPager whose last page,
 * PageThreeFragment, lists products that the tests feed in as ProductDetails built by reflection
 * from JSON. Purchases reach the app through BillingManager.onPurchasesUpdated or
 * PageThreeFragment.onPurchaseAcknowledged, called directly by the tests, and two tests start a
 * local SyncServer to watch the purchase the app registers. Saved sku, token, completion and
 * supporter flags in AppPreferences are checked after each step. An @After check runs for every
 * test and requires the license and premium checks to stay false.
 */
package com.calsato.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import billing.BillingManager;
import billing.InAppPurchaseQuery;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.calsato.android.R;
import com.calsato.android.fragments.PageOneFragment;
import com.calsato.android.fragments.PageThreeFragment;
import com.calsato.android.fragments.PageTwoFragment;
import com.calsato.android.utils.AppPreferences;
import com.calsato.android.utils.Utils;
import com.calsato.server.SyncServer;
import com.google.gson.JsonObject;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The subscription screens, the purchase through BillingManager and the supporter check. Play
 * Billing has no store here (it answers BILLING_UNAVAILABLE), so the app stays unpaid; where a
 * test needs the store to answer, it hands the store's answer to the app's listener itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Application context used for intents and for every AppPreferences read and write.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test, including those that feed a completed purchase into the app.
     */
    @After
    public void stillUnpaid() {
        assertFalse(Utils.isLicenseOk(context));
        assertFalse(Utils.isPremium(context));
    }

    /**
     * Null unless the test called startServer; stopServer uses that null to skip teardown.
     */
    private SyncServer server;

    /** Starts the replacement server and points the app and the sign-in stand-in at it. */
    private void startServer(String account) throws Exception {
        server = new SyncServer(0, 100);
        server.start();
        System.setProperty("sync.server.url", server.getUrl());
        System.setProperty("signin.account", account);
    }

    @After
    public void stopServer() {
        // Tests without a server skip this; otherwise it stops the server and clears both
        // properties.
        if (server == null) return;
        server.stop();
        System.clearProperty("sync.server.url");
        System.clearProperty("signin.account");
    }

    /** Waits for the purchase the app registers with the server, then for the app to take the answer. */
    private JsonObject sentPurchase(String account) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        // getUser is null while the account has never reached the server; both null and an empty
        // purchase list keep the loop waiting.
        while (server.getUser(account) == null || server.getUser(account).purchases.isEmpty()) {
            assertTrue("no purchase reached the server", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A fixed pause, not a signal: reply handling that takes longer than 200 ms would not be
        // seen by the checks that follow.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        return server.getUser(account).purchases.get(0);
    }

    /**
     * Generic over the screen type so SubscriptionPromoActivity opens by the same route; setup()
     * runs create, start and resume.
     */
    private <T extends SubscriptionActivity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, new Intent(context, type)).setup().get();
    }

    /**
     * Idles first so the pager's fragment transactions have run, then returns the first attached
     * fragment of the type, or fails naming the class.
     */
    private static <F extends Fragment> F page(FragmentActivity activity, Class<F> type) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return type.cast(fragment);
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    /**
     * Builds a subscription product with one offer, whose token is "offer-" plus the id, holding
     * one monthly pricing phase; for example product("x", "Monthly", "$1.99") gives productId x,
     * title and name Monthly and formattedPrice $1.99. Arguments are pasted in unescaped, so a
     * quote or backslash in them would break the JSON.
     */
    private static ProductDetails product(String id, String name, String price) throws Exception {
        return details("{\"productId\":\"" + id + "\",\"type\":\"subs\",\"title\":\"" + name
                + "\",\"name\":\"" + name + "\",\"subscriptionOfferDetails\":[{\"offerIdToken\":\"offer-" + id
                + "\",\"pricingPhases\":[{\"formattedPrice\":\"" + price + "\",\"billingPeriod\":\"P1M\"}]}]}");
    }

    /**
     * A one-time product: type inapp and only a formatted price in its purchase offer.
     */
    private static ProductDetails oneTime(String id, String name, String price) throws Exception {
        return details("{\"productId\":\"" + id + "\",\"type\":\"inapp\",\"name\":\"" + name
                + "\",\"oneTimePurchaseOfferDetails\":{\"formattedPrice\":\"" + price + "\"}}");
    }

    /**
     * Calls ProductDetails' declared constructor that takes a JSON string, made accessible by
     * reflection, because the tests have no store to hand them real objects.
     */
    private static ProductDetails details(String json) throws Exception {
        Constructor<ProductDetails> constructor = ProductDetails.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        return constructor.newInstance(json);
    }

    /**
     * Child 0 of this container is the heading, so product buttons start at index 1.
     */
    private static LinearLayout products(PageThreeFragment page) {
        return page.getView().findViewById(R.id.subscription_products);
    }

    /**
     * One regular and one promo subscription; each screen is expected to pick only its own.
     */
    private static List<ProductDetails> storeAnswer() throws Exception {
        return Arrays.asList(product("2023_monthly", "Monthly", "$1.99"),
                product("2023_monthly_promo", "Monthly promo", "$0.99"));
    }

    /**
     * Each page's next button advances the pager by one, from 0 to 1 to 2.
     */
    @Test
    public void pagesOpenAndPageThroughToTheProducts() {
        SubscriptionActivity activity = open(SubscriptionActivity.class);
        ViewPager pager = activity.findViewById(R.id.subscription_pager);
        assertEquals(0, pager.getCurrentItem());

        page(activity, PageOneFragment.class).getView().findViewById(R.id.subscription_page_next).performClick();
        assertEquals(1, pager.getCurrentItem());
        page(activity, PageTwoFragment.class).getView().findViewById(R.id.subscription_page_next).performClick();
        assertEquals(2, pager.getCurrentItem());

        // no store answered: the page holds its heading and no product
        assertEquals(1, products(page(activity, PageThreeFragment.class)).getChildCount());
        assertFalse(AppPreferences.isSupported(context));
    }

    /**
     * Both screens get the same two-product answer and each shows exactly one button, labelled
     * "name: price": the regular product on the regular screen, the promo product on the promo
     * screen.
     */
    @Test
    public void pricesShowWhereTheStoreAnswersEachScreenWithItsOwnProducts() throws Exception {
        SubscriptionActivity regular = open(SubscriptionActivity.class);
        ((ViewPager) regular.findViewById(R.id.subscription_pager)).setCurrentItem(2, false);
        PageThreeFragment page = page(regular, PageThreeFragment.class);
        page.onPurchasesReceived(storeAnswer());
        assertEquals(2, products(page).getChildCount());
        assertEquals("Monthly: $1.99", ((Button) products(page).getChildAt(1)).getText().toString());

        // Opened while the regular screen is still alive; each activity has its own fragment
        // manager, so page() finds each screen's own page.
        SubscriptionPromoActivity promo = open(SubscriptionPromoActivity.class);
        ((ViewPager) promo.findViewById(R.id.subscription_pager)).setCurrentItem(2, false);
        PageThreeFragment promoPage = page(promo, PageThreeFragment.class);
        promoPage.onPurchasesReceived(storeAnswer());
        assertEquals(2, products(promoPage).getChildCount());
        assertEquals("Monthly promo: $0.99", ((Button) products(promoPage).getChildAt(1)).getText().toString());
    }

    /**
     * Clicking a product button with no store behind it must store no sku or token and set no
     * supporter flag.
     */
    @Test
    public void startingAPurchaseWithoutAStoreLeavesTheUserUnpaid() throws Exception {
        SubscriptionActivity activity = open(SubscriptionActivity.class);
        ((ViewPager) activity.findViewById(R.id.subscription_pager)).setCurrentItem(2, false);
        PageThreeFragment page = page(activity, PageThreeFragment.class);
        page.onPurchasesReceived(storeAnswer());

        // Index 1 is the first product button, after the heading.
        products(page).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(AppPreferences.isSupported(context));
        assertNull(AppPreferences.getPurchaseSku(context));
        assertNull(AppPreferences.getPurchaseToken(context));
    }

    /**
     * A pending purchase stores nothing; a completed one stores sku and token and marks the user
     * supported, but not complete, because no server was started to register it.
     */
    @Test
    public void onlyACompletedPurchaseIsKeptForSignUp() throws Exception {
        SubscriptionActivity activity = open(SubscriptionActivity.class);
        ((ViewPager) activity.findViewById(R.id.subscription_pager)).setCurrentItem(2, false);
        // BillingManager is built by hand with the page as its listener and the subs product type,
        // so the test can call its store callback directly.
        BillingManager manager = new BillingManager(activity, page(activity, PageThreeFragment.class), "subs");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(0).build();
        // %d is filled with the purchaseState; the signature passed with each Purchase is empty.
        String json = "{\"productId\":\"2023_monthly\",\"purchaseToken\":\"token-1\",\"purchaseState\":%d,\"acknowledged\":false}";

        // a pending purchase (state 4 in the store's answer) is not paid yet
        manager.onPurchasesUpdated(ok, Arrays.asList(new Purchase(String.format(json, 4), "")));
        assertFalse(AppPreferences.isSupported(context));
        assertNull(AppPreferences.getPurchaseSku(context));

        // the store answering a completed purchase: set here by test code only
        manager.onPurchasesUpdated(ok, Arrays.asList(new Purchase(String.format(json, 0), "")));
        assertEquals("2023_monthly", AppPreferences.getPurchaseSku(context));
        assertEquals("token-1", AppPreferences.getPurchaseToken(context));
        // Stays false here: no server runs in this test, so nothing is registered.
        assertFalse(AppPreferences.isPurchaseComplete(context));
        assertTrue(AppPreferences.isSupported(context));
        // Clears the flag this test set, so it does not carry on to other tests.
        AppPreferences.setSupported(context, false);
    }

    /**
     * Stopping the screen registers a stored purchase only when it is not yet marked complete;
     * when the server refuses it, sku and token stay stored and the flag stays false.
     */
    @Test
    public void leavingTheScreenRetriesAnUnregisteredPurchaseOnly() throws Exception {
        startServer("ann@example.com");
        AppPreferences.setPurchaseSku(context, "2023_yearly");
        AppPreferences.setPurchaseToken(context, "token-2");
        AppPreferences.setPurchaseComplete(context, true);
        // Kept as a controller so the same screen can be stopped, restarted and stopped again.
        ActivityController<SubscriptionActivity> screen =
                Robolectric.buildActivity(SubscriptionActivity.class).setup();
        // Leaving the screen, pause then stop, is what sets off the check for an unregistered
        // purchase.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        // registered already: no sign-up
        assertTrue(AppPreferences.isPurchaseComplete(context));
        // No user entry means no request from this account reached the server.
        assertNull(server.getUser("ann@example.com"));

        AppPreferences.setPurchaseComplete(context, false);
        // Same screen brought back and left again, now with the flag cleared.
        screen.restart().resume().pause().stop();
        JsonObject sent = sentPurchase("ann@example.com");
        assertEquals("2023_yearly", sent.get("productId").getAsString());
        assertEquals("token-2", sent.get("purchaseToken").getAsString());
        // the server cannot verify the purchase: it stays kept for the next retry
        assertFalse(AppPreferences.isPurchaseComplete(context));
        assertEquals("2023_yearly", AppPreferences.getPurchaseSku(context));
        assertEquals("token-2", AppPreferences.getPurchaseToken(context));
    }

    /**
     * A one-time product is listed on the regular screen while the promo subscription is left out;
     * buying it sends a registration with call set to lifetime, which the server refuses.
     */
    @Test
    public void oneTimeProductsAreListedAndABoughtOneIsRegisteredAsLifetime() throws Exception {
        startServer("bob@example.com");
        SubscriptionActivity activity = open(SubscriptionActivity.class);
        ((ViewPager) activity.findViewById(R.id.subscription_pager)).setCurrentItem(2, false);
        PageThreeFragment page = page(activity, PageThreeFragment.class);
        // Two products handed in, yet only one button follows the heading.
        page.onPurchasesReceived(Arrays.asList(oneTime("tasks_lifetime", "Lifetime", "$9.99"),
                product("2023_monthly_promo", "Monthly promo", "$0.99")));
        assertEquals(2, products(page).getChildCount());
        assertEquals("Lifetime: $9.99", ((Button) products(page).getChildAt(1)).getText().toString());

        // the store answering a bought one-time product: handed in by test code only
        page.onPurchaseAcknowledged(new Purchase(
                "{\"productId\":\"tasks_lifetime\",\"purchaseToken\":\"token-3\",\"purchaseState\":0}", ""));
        // Waits for the registration that onPurchaseAcknowledged set off.
        JsonObject sent = sentPurchase("bob@example.com");
        assertEquals("tasks_lifetime", sent.get("productId").getAsString());
        assertEquals("lifetime", sent.get("call").getAsString());
        // refused by the server: kept, the right way round, for a retry; nothing unlocked
        assertFalse(AppPreferences.isPurchaseComplete(context));
        assertFalse(AppPreferences.isSupported(context));
        assertEquals("tasks_lifetime", AppPreferences.getPurchaseSku(context));
        assertEquals("token-3", AppPreferences.getPurchaseToken(context));
    }

    /**
     * The supporter check from the settings screen finds no purchase: InAppPurchaseQuery calls
     * back with an empty, non-null list.
     */
    @Test
    public void supporterCheckInSettingsFindsNoPurchase() {
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertFalse(AppPreferences.isSupported(settings));

        // A one-slot array lets the lambda store its result, since a lambda can only capture
        // effectively final locals.
        List<?>[] fetched = new List<?>[1];
        new InAppPurchaseQuery(settings, purchases -> fetched[0] = purchases);
        // The callback runs only once the main looper is idled, so fetched is read after this.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(fetched[0]);
        assertTrue(fetched[0].isEmpty());
    }
}
