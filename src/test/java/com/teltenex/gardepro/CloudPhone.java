package com.teltenex.gardepro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.teltenex.gardepro.activity.LoginActivity;
import com.teltenex.gardepro.activity.MainTabActivity;
import com.teltenex.gardepro.activity.SplashActivity;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;

import zuo.biao.library.util.AESOperator;

/** Shared steps of the 4G camera tests: a signed-in user on the app's start, against the cloud stand-in. */
public final class CloudPhone {

    private static final AtomicLong SERIAL = new AtomicLong(System.nanoTime() % 100_000_000L);

    public static HostStandIns h;

    /** A new 15-digit camera SN, unused in this run. */
    public static String sn() {
        return String.format("8616%011d", SERIAL.incrementAndGet());
    }

    /** A new cloud account, signed in through LoginActivity. */
    public static CloudStandIn.Account signIn() {
        h = HostStandIns.start();
        String email = "u" + SERIAL.incrementAndGet() + "@mail.example";
        CloudStandIn.Account account = h.cloud.addAccount(email, AESOperator.getInstance().encrypt("secret12"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_login_account)).setText(email);
        ((EditText) login.findViewById(R.id.et_login_password)).setText("secret12");
        login.findViewById(R.id.btn_login).performClick();
        await(() -> MyApplication.getInstance().getCurrentUserId() == account.id);
        return account;
    }

    private static ActivityController<MainTabActivity> main;

    /** The app from its start: SplashActivity, then MainTabActivity. */
    public static MainTabActivity start() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        main = Robolectric.buildActivity(MainTabActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        return main.get();
    }

    /** Closes the main screen (so it and its tabs leave the event bus) and signs out: the app keeps both in statics. */
    public static void close() {
        if (main != null) {
            main.pause().stop().destroy();
            main = null;
        }
        MyApplication.getInstance().logout();
        MyApplication.getInstance().saveToken(null);
    }

    /** Runs the main looper, its clock 10 ms on per round, until cond holds (replies arrive on OkHttp threads); at most 10 s. */
    public static void await(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10_000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out " + h.requests, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity a started of class c (others started before it are skipped), or null. */
    public static Intent started(Activity a, Class<?> c) {
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            if (c.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    private CloudPhone() {
    }
}
