package com.teltenex.gardepro.activity;

import static com.teltenex.gardepro.activity.AccountFlow.click;
import static com.teltenex.gardepro.activity.AccountFlow.next;
import static com.teltenex.gardepro.activity.AccountFlow.openProfile;
import static com.teltenex.gardepro.activity.AccountFlow.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.host.HostStandIns;
import com.teltenex.gardepro.manage.DataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import zuo.biao.library.util.AESOperator;

@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    @Before
    @After
    public void signedOut() {
        AccountFlow.signOutStatics();
    }

    @Test
    public void clearsTokenAndUserAndShowsLogin() {
        HostStandIns.start().cloud.addAccount("signout@mail.example", AESOperator.getInstance().encrypt("secret1"));
        ProfileActivity profile = openProfile(signIn("signout@mail.example", "secret1"));
        assertTrue(MyApplication.getInstance().isLoggedIn());

        click(profile.findViewById(R.id.btn_logout));
        next(LoginActivity.class);
        assertTrue(profile.isFinishing());
        assertFalse(MyApplication.getInstance().isLoggedIn());
        assertNull(DataManager.getInstance().getToken());
        // 0 stands for "no user", in the app's memory and in its store
        assertEquals(0, MyApplication.getInstance().getCurrentUserId());
        assertEquals(0, DataManager.getInstance().getCurrentUserId());
    }
}
