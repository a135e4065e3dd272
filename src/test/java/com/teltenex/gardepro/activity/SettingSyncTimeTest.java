/*
 * Builds SettingSyncTimeActivity straight from its createIntent with a date-time string, presses
 * the top bar's first button as save, and checks that the screen returns RESULT_OK and finishes.
 */
package com.teltenex.gardepro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.teltenex.gardepro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SettingSyncTimeActivity, which no screen opens yet: its own createIntent, then save. */
@RunWith(RobolectricTestRunner.class)
public class SettingSyncTimeTest {

    @Test
    public void opensAndSaveReturnsOk() {
        Intent intent = SettingSyncTimeActivity.createIntent(RuntimeEnvironment.getApplication(), "2024-01-01 08:00:00");
        SettingSyncTimeActivity screen = Robolectric.buildActivity(SettingSyncTimeActivity.class, intent).setup().get();
        // The first top-bar button acts as save; no wait is needed because the result is checked
        // right after the click.
        screen.findViewById(R.id.btn_topbar_first).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
