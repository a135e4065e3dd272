/*
 * Walks the forgot-password screen's four steps. An unknown address is refused, a known one gets
 * an e-mailed code, the code unlocks the new-password step, and the last step closes the screen.
 * The login screen that opened it stays underneath and is then used to sign in with the new
 * password, which proves the cloud account changed.
 */
package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.next;
import static com.teltenex.gardepro.activity.AccountFlow.startToProfile;
import static com.teltenex.gardepro.activity.AccountFlow.toLogin;
import static com.teltenex.gardepro.activity.AccountFlow.type;
import static com.teltenex.gardepro.activity.AccountFlow.waitFor;
import static com.teltenex.gardepro.activity.AccountFlow.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.CloudStandIn;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.HttpRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {

    @Before
    @After
    public void signedOut() {
        AccountFlow.signOutStatics();
    }

    @Test
    public void setsANewPasswordThatThenSignsIn() {
        HostStandIns h = HostStandIns.start();
        CloudStandIn.Account account = h.cloud.addAccount("forgetful@mail.example", AESOperator.getInstance().encrypt("old123"));
        LoginActivity login = toLogin(startToProfile());
        click(login.findViewById(R.id.tv_forgot_password));
        ForgotPasswordActivity f = next(ForgotPasswordActivity.class);

        type(f, R.id.et_register_account, "nobody@mail.example");
        click(f.findViewById(R.id.btn_register_step1));
        // An address with no account shows the inexistence message under the field and stays on
        // step one.
        waitForText(f, R.id.tv_account_error, R.string.tips_forgot_password_email_inexistence_g5a6r7p8r9o);

        type(f, R.id.et_register_account, "forgetful@mail.example");
        click(f.findViewById(R.id.btn_register_step1));
        // The cloud recording a code for the address is the sign that step one succeeded.
        waitFor(() -> h.cloud.lastEmailCode("forgetful@mail.example") != null);
        assertEquals(View.VISIBLE, f.findViewById(R.id.ll_step_2).getVisibility());
        // The code typed is the one the cloud last sent to this address.
        type(f, R.id.et_verification_code, h.cloud.lastEmailCode("forgetful@mail.example"));
        click(f.findViewById(R.id.btn_register_step2));
        waitFor(() -> f.findViewById(R.id.ll_step_3).getVisibility() == View.VISIBLE);
        // The code is checked by the cloud, not in the app, before step three opens.
        assertTrue(h.requests.contains("POST https://api.vendor.example/api/user/check/email/code"));

        type(f, R.id.et_register_password, "new456");
        type(f, R.id.et_register_password_confirm, "new456");
        click(f.findViewById(R.id.btn_register_step3));
        waitFor(() -> f.findViewById(R.id.ll_step_4).getVisibility() == View.VISIBLE);
        // Step four appears only after the reset request has gone out.
        assertTrue(h.requests.contains("POST " + HttpRequest.URL_RESET_PASSWORD));
        click(f.findViewById(R.id.btn_register_step4));
        // The last step's button closes the screen at once, with no wait.
        assertTrue(f.isFinishing());

        type(login, R.id.et_login_account, "forgetful@mail.example");
        type(login, R.id.et_login_password, "new456");
        click(login.findViewById(R.id.btn_login));
        waitFor(login::isFinishing);
        next(MainTabActivity.class);
        // The signed-in user is the same account, now reached with the new password.
        assertEquals(account.id, MyApplication.getInstance().getCurrentUserId());
    }
}
