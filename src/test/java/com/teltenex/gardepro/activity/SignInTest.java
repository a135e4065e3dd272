/*
 * Signs in from the login screen reached through the profile, against an account whose password
 * the cloud keeps AESOperator-encrypted. The test checks when the login button enables and that a
 * wrong password leaves the user signed out on the same screen. It then checks that the right
 * password finishes the screen, opens the main screen, and stores the same token and user in
 * MyApplication and DataManager.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.next;
import static com.teltenex.gardepro.activity.AccountFlow.startToProfile;
import static com.teltenex.gardepro.activity.AccountFlow.toLogin;
import static com.teltenex.gardepro.activity.AccountFlow.type;
import static com.teltenex.gardepro.activity.AccountFlow.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    @Before
    @After
    public void signedOut() {
        AccountFlow.signOutStatics();
    }

    @Test
    public void signsInWithTheEncryptedPasswordAndOpensTheMainScreen() {
        // the cloud keeps the password as the app sends it: it matches only when it travels AESOperator-encrypted
        CloudStandIn.Account account = HostStandIns.start().cloud.addAccount("signin@mail.example",
                AESOperator.getInstance().encrypt("secret1"));
        LoginActivity login = toLogin(startToProfile());
        View button = login.findViewById(R.id.btn_login);

        type(login, R.id.et_login_account, "signin@mail.example");
        // An account with no password keeps the button disabled, and a password of only spaces
        // does too, so whitespace counts as empty.
        assertFalse(button.isEnabled());
        type(login, R.id.et_login_password, "   ");
        assertFalse(button.isEnabled());
        type(login, R.id.et_login_password, "wrong12");
        // Any non-blank password enables the button; whether it is correct is decided by the
        // cloud.
        assertTrue(button.isEnabled());

        click(button);
        String incorrect = login.getString(R.string.em_account_or_email_incorrect_g5a6r7p8r9o);
        // A refused sign-in shows as a toast with the incorrect-account text, and the wait ends
        // once that toast is the latest.
        waitFor(() -> incorrect.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(MyApplication.getInstance().getToken());
        assertFalse(login.isFinishing());

        type(login, R.id.et_login_password, "secret1");
        click(button);
        waitFor(login::isFinishing);
        next(MainTabActivity.class);
        // After success both stores hold the same token.
        assertEquals(DataManager.getInstance().getToken(), MyApplication.getInstance().getToken());
        assertTrue(MyApplication.getInstance().isLoggedIn());
        assertEquals(account.id, DataManager.getInstance().getCurrentUser().getId());
        assertEquals("signin@mail.example", MyApplication.getInstance().getCurrentUser().getEmail());
        // the address and password travel encrypted (TLS)
        assertTrue(HostStandIns.get().requests.contains("POST https://api.vendor.example/api/user/login/email"));
    }
}
