/*
 * Starts the app with no account signed in and follows it from the splash screen to the main tab
 * screen, asserting no stored token, that the status tab is shown with its title, and that the
 * Wi-Fi gallery tab is visible and opens its fragment. It then counts the main screen's registered
 * network callbacks through pause/resume rounds and its destruction.
 */
package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.Screens;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.fragment.GalleryWifiFragment;
import com.teltenex.gardepro.fragment.StatusFragment;

import androidx.fragment.app.Fragment;
import com.teltenex.gardepro.host.HostStandIns;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Runs even when an assertion fails first, so a main screen left open mid-test still gets
     * paused, stopped and destroyed.
     */
    @After
    public void close() {
        Screens.closeAll();
    }

    @Test
    public void startsAsGuestOnTheStatusTab() {
        HostStandIns.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock 600 ms so the splash's posted work runs; only after
        // that has it started its next screen, which getNextStartedActivity then returns.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
        // With no sign-in, the current user's id is expected to be exactly this value and the
        // token null.
        assertEquals(999999999L, MyApplication.getInstance().getCurrentUser().getId());
        assertNull(MyApplication.getInstance().getToken());

        ActivityController<MainTabActivity> controller = Robolectric.buildActivity(MainTabActivity.class, next).setup();
        MainTabActivity main = controller.get();
        ShadowLooper.idleMainLooper();
        // If no fragment is visible, shown stays null and getClass below throws; if several are,
        // the last one in the manager's list wins.
        Fragment shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        assertEquals(StatusFragment.class, shown.getClass());
        assertEquals(main.getString(R.string.tab_status_g5a6r7p8r9o), ((TextView) main.findViewById(R.id.tvBaseTitle)).getText().toString());

        // with no camera both gallery tabs are shown; the Wi-Fi camera's one opens, empty
        View wifiGallery = main.findViewById(R.id.llBottomTabTab5);
        assertTrue(wifiGallery.isShown());
        wifiGallery.performClick();
        ShadowLooper.idleMainLooper();
        // shown is not reset, so if nothing is visible after the tap it still holds the status
        // fragment and the assertion fails.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) shown = f;
        }
        assertEquals(GalleryWifiFragment.class, shown.getClass());

        // the cellular network is asked for once, not again on each return to the screen, and let go with it
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The count after setup serves as the baseline, so the checks below test the change rather
        // than an absolute number.
        int requests = connectivity.getNetworkCallbacks().size();
        // Two pause/resume rounds must leave the count as it was: resuming registers no further
        // callback.
        controller.pause().resume().pause().resume();
        assertEquals(requests, connectivity.getNetworkCallbacks().size());
        controller.pause().stop().destroy();
        // Destroying removes exactly one callback: for example, 3 registered before gives 2 after.
        assertEquals(requests - 1, connectivity.getNetworkCallbacks().size());
    }
}
