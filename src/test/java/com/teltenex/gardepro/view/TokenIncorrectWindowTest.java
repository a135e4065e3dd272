package com.teltenex.gardepro.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.activity.LoginActivity;
import com.teltenex.gardepro.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** TokenIncorrectWindow, which nothing opens yet: the session is dropped and "log in again" opens the login screen. */
@RunWith(RobolectricTestRunner.class)
public class TokenIncorrectWindowTest {

    @Test
    public void dropsTheTokenAndSignsInAgain() {
        MyApplication.getInstance().saveToken("expired-token");
        TokenIncorrectWindow window = Robolectric.buildActivity(TokenIncorrectWindow.class).setup().get();
        assertNull(MyApplication.getInstance().getToken());

        window.findViewById(R.id.btn_login_again).performClick();
        Intent login = shadowOf(window).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(window.isFinishing());
    }
}
