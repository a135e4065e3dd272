package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.nextIntent;
import static com.teltenex.gardepro.activity.AccountFlow.startToProfile;
import static com.teltenex.gardepro.activity.AccountFlow.text;
import static com.teltenex.gardepro.activity.AccountFlow.toLogin;
import static com.teltenex.gardepro.activity.AccountFlow.type;
import static com.teltenex.gardepro.activity.AccountFlow.waitFor;
import static com.teltenex.gardepro.activity.AccountFlow.waitForText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.host.HostStandIns;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    private LoginActivity login;
    private Intent toRegister;

    @Before
    @After
    public void signedOut() {
        AccountFlow.signOutStatics();
    }

    /**
     * Reaches the register screen the way a user would: login through the profile path, then a tap
     * on sign-up. Robolectric does not start the captured intent itself, so the screen is built
     * from it here.
     */
    private RegisterActivity openRegister() {
        login = toLogin(startToProfile());
        click(login.findViewById(R.id.tv_sign_up));
        toRegister = nextIntent(RegisterActivity.class);
        return Robolectric.buildActivity(RegisterActivity.class, toRegister).setup().get();
    }

    /** Types into the field, taps the button and waits for the error line to show the message. */
    private static void expect(RegisterActivity r, int field, String input, int button, int error, int message) {
        type(r, field, input);
        click(r.findViewById(button));
        waitForText(r, error, message);
    }

    @Test
    public void registersInFourStepsAndFillsInTheEmailOnLogin() {
        HostStandIns h = HostStandIns.start();
        RegisterActivity r = openRegister();
        // The empty address and the address without a full domain each get their own message in
        // tv_account_error.
        expect(r, R.id.et_register_account, "", R.id.btn_register_step1, R.id.tv_account_error, R.string.tips_email_empty_g5a6r7p8r9o);
        expect(r, R.id.et_register_account, "new.user@mail", R.id.btn_register_step1, R.id.tv_account_error, R.string.tips_email_format_incorrect_g5a6r7p8r9o);

        type(r, R.id.et_register_account, "new.user@mail.example");
        click(r.findViewById(R.id.btn_register_step1));
        waitFor(() -> h.cloud.lastEmailCode("new.user@mail.example") != null);
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_step_2).getVisibility());
        String code = h.cloud.lastEmailCode("new.user@mail.example");

        String wrong = code.equals("000000") ? "111111" : "000000";
        expect(r, R.id.et_verification_code, wrong, R.id.btn_register_step2, R.id.tv_code_error, R.string.em_verification_code_error_g5a6r7p8r9o);
        type(r, R.id.et_verification_code, code);
        click(r.findViewById(R.id.btn_register_step2));
        waitFor(() -> r.findViewById(R.id.ll_step_3).getVisibility() == View.VISIBLE);

        // The checks come in this order. An empty password is rejected first. Then the
        // five-character "abc12", even with a matching confirmation, gets the length message. Then
        // "abc123" against "abc124" gets the mismatch message. Finally, matching passwords still
        // stop until the privacy box is ticked.
        expect(r, R.id.et_register_password, "", R.id.btn_register_step3, R.id.tv_password_error, R.string.tips_password_empty_g5a6r7p8r9o);
        type(r, R.id.et_register_password, "abc12");
        expect(r, R.id.et_register_password_confirm, "abc12", R.id.btn_register_step3, R.id.tv_password_error, R.string.tips_password_less_length_g5a6r7p8r9o);
        type(r, R.id.et_register_password, "abc123");
        expect(r, R.id.et_register_password_confirm, "abc124", R.id.btn_register_step3, R.id.tv_password_error, R.string.tips_password_not_match_g5a6r7p8r9o);
        expect(r, R.id.et_register_password_confirm, "abc123", R.id.btn_register_step3, R.id.tv_password_error, R.string.tips_privacy_agree_g5a6r7p8r9o);

        r.findViewById(R.id.cb_privacy_agreement).performClick();
        click(r.findViewById(R.id.btn_register_step3));
        waitFor(() -> r.findViewById(R.id.ll_step_4).getVisibility() == View.VISIBLE);
        assertEquals(AESOperator.getInstance().encrypt("abc123"), h.cloud.accounts.get("new.user@mail.example").password);
        assertTrue(h.requests.contains("POST https://us.api.vendor.example/api/user/register/email"));

        // Step 4 finishes the screen with RESULT_OK. Robolectric does not route results between
        // activities, so the result intent is handed to the saved login screen with the original
        // request intent, and login's account field must then hold the new email.
        click(r.findViewById(R.id.btn_register_step4));
        assertTrue(r.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(r).getResultCode());
        shadowOf(login).receiveResult(toRegister, Activity.RESULT_OK, shadowOf(r).getResultIntent());
        assertEquals("new.user@mail.example", text(login, R.id.et_login_account));
    }

    @Test
    public void registeredEmailShowsItsMessage() {
        HostStandIns.start().cloud.addAccount("taken@mail.example", AESOperator.getInstance().encrypt("secret1"));
        RegisterActivity r = openRegister();
        expect(r, R.id.et_register_account, "taken@mail.example", R.id.btn_register_step1, R.id.tv_account_error, R.string.tips_email_registered_g5a6r7p8r9o);
        assertEquals(View.VISIBLE, r.findViewById(R.id.ll_step_1).getVisibility());
    }
}
