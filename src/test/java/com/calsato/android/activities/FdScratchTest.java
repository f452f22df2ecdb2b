package com.calsato.android.activities;

import android.content.Intent;
import com.calsato.android.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FdScratchTest {
    private void run(Class<? extends android.app.Activity> c, int theme) {
        AppPreferences.setTheme(RuntimeEnvironment.getApplication(), theme);
        try {
            Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c)).setup();
            System.err.println("FDRESULT " + c.getSimpleName() + " theme " + theme + " OK");
        } catch (Throwable t) {
            System.err.println("FDRESULT " + c.getSimpleName() + " theme " + theme + " FAIL " + t);
        }
    }
    @Test public void f1() { run(FilterListActivity.class, 1); }
    @Test public void f2() { run(FilterListActivity.class, 2); }
    @Test public void s1() { run(SharedListActivity.class, 1); }
    @Test public void s2() { run(SharedListActivity.class, 2); }
    @Test public void d1() { run(DeveloperActivity.class, 1); }
    @Test public void d2() { run(DeveloperActivity.class, 2); }
}
