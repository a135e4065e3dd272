/*
 * Covers leaving a session in two ways. Signing out from the profile clears the token, returns
 * MyApplication and DataManager to the guest user id and sends the user to LoginActivity. After
 * that, the profile opened from the same main screen shows the guest layout. A token the cloud
 * does not know makes the profile's user fetch fail, which opens TokenIncorrectWindow; its button
 * reopens the login screen, and signing in there restores the account.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.next;
import static com.teltenex.gardepro.activity.AccountFlow.nextIntent;
import static com.teltenex.gardepro.activity.AccountFlow.openProfile;
import static com.teltenex.gardepro.activity.AccountFlow.signIn;
import static com.teltenex.gardepro.activity.AccountFlow.type;
import static com.teltenex.gardepro.activity.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.DataManager;
import com.teltenex.gardepro.view.TokenIncorrectWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    @After
    public void signedOut() {
        // Static sign-in state is cleared before and after each test so that a session from one
        // test never reaches another.
        AccountFlow.signOutStatics();
    }

    @Test
    public void signOutLeavesTheGuestProfile() {
        HostStandIns.start().cloud.addAccount("signout@mail.example", AESOperator.getInstance().encrypt("secret1"));
        MainTabActivity main = signIn("signout@mail.example", "secret1");
        ProfileActivity profile = openProfile(main);
        // the profile's user fetch is answered before sign-out is tapped, as a reader of the profile waits
        HostStandIns.settle();
        assertTrue(MyApplication.getInstance().isLoggedIn());

        // Logout goes straight to the login screen and finishes the profile.
        click(profile.findViewById(R.id.btn_logout));
        next(LoginActivity.class);
        assertTrue(profile.isFinishing());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertNull(DataManager.getInstance().getToken());
        // the guest that SplashActivity saves, in the app's memory and in its store
        assertEquals(999999999L, MyApplication.getInstance().getCurrentUserId());
        // The same guest id must be in DataManager's store, not only in memory.
        assertEquals(999999999L, DataManager.getInstance().getCurrentUserId());

        // back on the main screen, the account button shows the guest profile
        ProfileActivity guest = openProfile(main);
        assertEquals(View.GONE, guest.findViewById(R.id.ll_user_profile).getVisibility());
        assertEquals(View.GONE, guest.findViewById(R.id.btn_logout).getVisibility());
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_click_to_login).getVisibility());
    }

    @Test
    public void refusedTokenOpensSessionExpiredWindowAndSignsInAgain() {
        CloudStandIn cloud = HostStandIns.start().cloud;
        cloud.addAccount("expired@mail.example", AESOperator.getInstance().encrypt("secret1"));
        MainTabActivity main = signIn("expired@mail.example", "secret1");
        // the cloud no longer knows the token the app keeps
        MyApplication.getInstance().saveToken("expired-token");

        // the profile asks the cloud for the user: refused, the session-expired window opens
        openProfile(main);
        // A one-element array carries the intent out of the lambda, which cannot assign to a local
        // variable.
        Intent[] started = new Intent[1];
        // The window is started from the application context, so the application's started intents
        // are polled. Each poll takes an intent off the queue, and the wait ends only at one
        // naming TokenIncorrectWindow.
        waitFor(() -> (started[0] = shadowOf(MyApplication.getInstance()).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(TokenIncorrectWindow.class.getName()));
        TokenIncorrectWindow window = Robolectric.buildActivity(TokenIncorrectWindow.class, started[0]).setup().get();
        // By the time the window opens, the app has dropped the token and fallen back to the guest
        // id.
        assertNull(MyApplication.getInstance().getToken());
        assertEquals(999999999L, MyApplication.getInstance().getCurrentUserId());

        click(window.findViewById(R.id.btn_login_again));
        Intent intent = nextIntent(LoginActivity.class);
        // The login intent must carry FLAG_ACTIVITY_CLEAR_TOP, checked as a bit in its flags.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(window.isFinishing());
        // The login screen is built from the intent the window started, so it is the one the
        // window asked for.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.et_login_account, "expired@mail.example");
        type(login, R.id.et_login_password, "secret1");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        // The id now matches the account the cloud keeps under this address.
        assertEquals(cloud.accounts.get("expired@mail.example").id, MyApplication.getInstance().getCurrentUserId());
        assertTrue(MyApplication.getInstance().isLoggedIn());
    }
}
