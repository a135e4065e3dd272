package com.teltenex.gardepro;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.test.platform.app.InstrumentationRegistry;

import com.blankj.utilcode.util.ActivityUtils;

/** Test support: the screens a test leaves open keep their EventBus subscriptions and timers, which outlive the test. */
public final class Screens {

    private Screens() {
    }

    /** Pauses, stops and destroys every screen still open. */
    public static void closeAll() {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        for (Activity activity : ActivityUtils.getActivityList()) {
            if (!(activity instanceof FragmentActivity)) {
                continue;
            }
            Lifecycle.State state = ((FragmentActivity) activity).getLifecycle().getCurrentState();
            if (state.isAtLeast(Lifecycle.State.RESUMED)) {
                instrumentation.callActivityOnPause(activity);
            }
            if (state.isAtLeast(Lifecycle.State.STARTED)) {
                instrumentation.callActivityOnStop(activity);
            }
            if (state.isAtLeast(Lifecycle.State.CREATED)) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
    }
}
