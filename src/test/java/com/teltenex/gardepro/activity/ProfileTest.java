/*
 * Checks the profile screen both signed out and signed in. With an account added to the
 * HostStandIns cloud and signed in through AccountFlow, the test opens the profile and counts the
 * GET requests for the user's info to prove there is a single fetch. It then edits name and sex in
 * ProfileEditWindow and feeds that window's result back into the profile screen.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.nextIntent;
import static com.teltenex.gardepro.activity.AccountFlow.openProfile;
import static com.teltenex.gardepro.activity.AccountFlow.signIn;
import static com.teltenex.gardepro.activity.AccountFlow.startToProfile;
import static com.teltenex.gardepro.activity.AccountFlow.text;
import static com.teltenex.gardepro.activity.AccountFlow.type;
import static com.teltenex.gardepro.activity.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.view.ProfileEditWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    @After
    public void signedOut() {
        AccountFlow.signOutStatics();
    }

    @Test
    public void guestSeesClickToLogIn() {
        ProfileActivity profile = startToProfile();
        // A guest gets the click-to-login row, while the user block and the logout button stay
        // hidden.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.ll_click_to_login).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_user_profile).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.btn_logout).getVisibility());
    }

    @Test
    public void showsTheUserFetchedOnceAndEditsNameAndSex() {
        HostStandIns h = HostStandIns.start();
        // The password is stored in the form AESOperator gives it, which is what the app sends at
        // sign-in.
        CloudStandIn.Account account = h.cloud.addAccount("grace.hopper@mail.example", AESOperator.getInstance().encrypt("secret1"));
        MainTabActivity main = signIn("grace.hopper@mail.example", "secret1");

        // The count taken before the profile opens is the baseline, so requests made during
        // sign-in are left out.
        int before = profileRequests(h, account);
        ProfileActivity profile = openProfile(main);
        // no name yet: the e-mail's local part stands for it
        assertEquals("grace.hopper", text(profile, R.id.tv_profile_name));
        assertEquals("grace.hopper@mail.example", text(profile, R.id.tv_profile_email));
        assertEquals(View.GONE, profile.findViewById(R.id.ll_click_to_login).getVisibility());
        // With no sex set on the new account, the male icon shows.
        assertEquals(R.drawable.sex_male, sexIcon(profile));
        // the profile is fetched once for the screen, not again on each reply
        waitFor(() -> profileRequests(h, account) > before);
        // After the first fetch appears, half a second more of idling gives any repeat fetch time
        // to show up before the exact count is checked.
        AccountFlow.idleFor(500);
        assertEquals(before + 1, profileRequests(h, account));

        click(profile.findViewById(R.id.btn_profile_edit));
        Intent edit = nextIntent(ProfileEditWindow.class);
        ProfileEditWindow window = Robolectric.buildActivity(ProfileEditWindow.class, edit).setup().get();
        // The spaces around the name are trimmed before it reaches the cloud, which stores Grace.
        type(window, R.id.et_profile_name, " Grace ");
        window.findViewById(R.id.rb_sex_female).performClick();
        click(window.findViewById(R.id.btn_profile_ok));
        waitFor(window::isFinishing);
        assertEquals("Grace", account.name);
        // Choosing female stores sex 2.
        assertEquals(2, account.sex);

        // Robolectric does not hand the window's result to the profile on its own, so
        // receiveResult delivers it together with the request intent.
        shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(window).getResultIntent());
        assertEquals("Grace", text(profile, R.id.tv_profile_name));
        assertEquals(R.drawable.sex_female, sexIcon(profile));
    }

    private static int sexIcon(ProfileActivity profile) {
        // Reads which drawable resource the sex icon was built from, through its shadow.
        return shadowOf(((ImageView) profile.findViewById(R.id.iv_profile_sex)).getDrawable()).getCreatedFromResId();
    }

    private static int profileRequests(HostStandIns h, CloudStandIn.Account account) {
        int n = 0;
        for (String r : h.requests) {
            // A request counts when it is a GET ending in the info path plus this account's id.
            // For example, "GET …/api/user/personal/info/7" adds 1 for id 7, and anything else
            // adds 0.
            n += r.startsWith("GET ") && r.endsWith("/api/user/personal/info/" + account.id) ? 1 : 0;
        }
        return n;
    }
}
