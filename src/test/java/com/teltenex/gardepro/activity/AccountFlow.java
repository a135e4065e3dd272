package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.Screens;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.HostStandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Steps the account tests share: the app's start to the account screen, taps, typing, waiting for replies. */
final class AccountFlow {

    private AccountFlow() {
    }

    /** MyApplication keeps the token and user in statics: no test starts signed in or leaves a user behind. */
    static void signOutStatics() {
        Screens.closeAll();
        MyApplication.getInstance().saveToken(null);
        MyApplication.getInstance().logout();
    }

    /** SplashActivity → MainTabActivity → account button → ProfileActivity. */
    static ProfileActivity startToProfile() {
        HostStandIns.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return openProfile(next(MainTabActivity.class));
    }

    static ProfileActivity openProfile(MainTabActivity main) {
        click(main.findViewById(R.id.ib_topbar_account));
        return next(ProfileActivity.class);
    }

    /** From the start as a guest: "click to log in", the e-mail and password typed, log in; returns the main screen. */
    static MainTabActivity signIn(String email, String password) {
        LoginActivity login = toLogin(startToProfile());
        type(login, R.id.et_login_account, email);
        type(login, R.id.et_login_password, password);
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        return next(MainTabActivity.class);
    }

    static LoginActivity toLogin(ProfileActivity profile) {
        click(profile.findViewById(R.id.ll_click_to_login));
        return next(LoginActivity.class);
    }

    /** The next screen of this class the app started (Robolectric keeps one queue for the whole app; others are skipped). */
    static Intent nextIntent(Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull(screen.getSimpleName() + " not started", intent);
        } while (!intent.getComponent().getClassName().equals(screen.getName()));
        return intent;
    }

    /** The next screen of this class the app started, created from its intent. */
    static <T extends Activity> T next(Class<T> screen) {
        return Robolectric.buildActivity(screen, nextIntent(screen)).setup().get();
    }

    /** A tap, after the half second within which the app drops a repeated tap on the same view. */
    static void click(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Runs the main looper, where the HTTP replies are posted, until the condition holds (5 s at most). */
    static void waitFor(BooleanSupplier condition) {
        assertTrue("timed out", until(condition, 5000));
    }

    /** Runs the main looper for a while, so that replies and the requests they lead to take place. */
    static void idleFor(long ms) {
        until(() -> false, ms);
    }

    /** Waits until the text view shows the string resource. */
    static void waitForText(Activity screen, int id, int stringRes) {
        String expected = screen.getString(stringRes);
        until(() -> text(screen, id).equals(expected), 5000);
        assertEquals(expected, text(screen, id));
    }

    private static boolean until(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return false;
    }
}
