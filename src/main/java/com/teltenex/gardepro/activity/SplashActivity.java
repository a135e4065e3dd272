/*
 * Waits 500 ms on the main looper and then opens MainTabActivity and closes itself. When no login
 * is recorded, it first saves a User with no email and id 999999999 as the current user, so both
 * branches reach the same tab screen.
 */
package com.teltenex.gardepro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.teltenex.gardepro.R;
import com.teltenex.gardepro.application.MyApplication;
import com.teltenex.gardepro.model.User;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if(MyApplication.getInstance().isLoggedIn()) {
                    startActivity(MainTabActivity.createIntent(SplashActivity.this));
                }
                else{
                    User user = new User();
                    user.setEmail(null);
                    user.setId(999999999L);
                    MyApplication.getInstance().saveCurrentUser(user);
                    startActivity(MainTabActivity.createIntent(SplashActivity.this));
                }

                finish();
            }

        }, 500);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish() so the fade-over-hold animation replaces the default exit
        // transition of this closing activity.
        this.overridePendingTransition(R.anim.fade, R.anim.hold);
    }


}
