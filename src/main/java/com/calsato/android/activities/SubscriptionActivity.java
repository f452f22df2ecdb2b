/*
 * Shows a three-page subscription flow in a ViewPager and retries an unfinished purchase sign-up
 * whenever the screen stops. Hosted pages can move the pager through setPage, and onStop starts a
 * SignUpTask with the stored sku and purchase token.
 */
package com.calsato.android.activities;

import app.sync.SignUpTask;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.calsato.android.R;
import com.calsato.android.fragments.PageOneFragment;
import com.calsato.android.fragments.PageThreeFragment;
import com.calsato.android.fragments.PageTwoFragment;
import com.calsato.android.utils.AppPreferences;

public class SubscriptionActivity extends AppCompatActivity {

    private FirebaseAnalytics analytics;
    private ViewPager pager;

    /**
     * Public so hosted pages can move the pager, with a smooth scroll; pager is set in onCreate,
     * so it must not be called earlier.
     */
    public void setPage(int position) {
        pager.setCurrentItem(position, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Theme value 1 selects AppThemeDark, 2 selects AppTheme and anything else AppThemeBlue;
        // set before setContentView so the layout inflates with it.
        switch (AppPreferences.getTheme(this)) {
            case 1:
                setTheme(R.style.AppThemeDark);
                break;
            case 2:
                setTheme(R.style.AppTheme);
                break;
            default:
                setTheme(R.style.AppThemeBlue);
        }
        setContentView(R.layout.activity_subscription);

        analytics = FirebaseAnalytics.getInstance(this);

        pager = findViewById(R.id.subscription_pager);
        SubscriptionPagerAdapter pagerAdapter = new SubscriptionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Runs on every stop while the purchase is unfinished; if either the sku or the token is
        // missing, no retry starts.
        if (!AppPreferences.isPurchaseComplete(this)) {
            String sku = AppPreferences.getPurchaseSku(this);
            String purchaseToken = AppPreferences.getPurchaseToken(this);

            if (sku != null && purchaseToken != null) {
                analytics.logEvent("on_stop_subscription_retry", null);
                SignUpTask signUpTask = new SignUpTask(this, sku, purchaseToken, null);
                signUpTask.start();
            }
        }
    }

    private static class SubscriptionPagerAdapter extends FragmentPagerAdapter {

        SubscriptionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at three pages: getItem maps position 1 and 2 to the second and third pages,
            // and any other position, including 0, to the first.
            return 3;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return new PageTwoFragment();
                case 2:
                    return new PageThreeFragment();
                default:
                    return new PageOneFragment();
            }
        }
    }
}
