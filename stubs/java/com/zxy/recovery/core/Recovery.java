// Stand-in for com.zxy.recovery.core.Recovery, written from this app's calls:
// Recovery.getInstance().debug(b).recoverInBackground(b).recoverStack(b).mainPage(cls).recoverEnabled(b)
// .callback(cb).silent(b, SilentMode.RESTART).init(context).
// init installs a default uncaught-exception handler. It reports each crash to the callback (and to logcat
// in debug mode); then, when recovery is enabled and silent RESTART is chosen, it starts the main page in a
// fresh task and ends the process, unless the app is in the background and recoverInBackground is off.
// Otherwise the crash goes on to the handler that was installed before. recoverStack has no part in a
// silent restart, which always starts at the main page.
package com.zxy.recovery.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;

import com.zxy.recovery.callback.RecoveryCallback;

public class Recovery {

    public enum SilentMode {
        RESTART
    }

    private static final Recovery INSTANCE = new Recovery();

    private boolean debug;
    private boolean recoverInBackground;
    private Class<? extends Activity> mainPage;
    private boolean recoverEnabled;
    private RecoveryCallback callback;
    private boolean silent;
    private SilentMode silentMode;
    private int startedActivities;

    public static Recovery getInstance() {
        return INSTANCE;
    }

    public Recovery debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public Recovery recoverInBackground(boolean recoverInBackground) {
        this.recoverInBackground = recoverInBackground;
        return this;
    }

    public Recovery recoverStack(boolean recoverStack) {
        return this;
    }

    public Recovery mainPage(Class<? extends Activity> mainPage) {
        this.mainPage = mainPage;
        return this;
    }

    public Recovery recoverEnabled(boolean recoverEnabled) {
        this.recoverEnabled = recoverEnabled;
        return this;
    }

    public Recovery callback(RecoveryCallback callback) {
        this.callback = callback;
        return this;
    }

    public Recovery silent(boolean silent, SilentMode mode) {
        this.silent = silent;
        this.silentMode = mode;
        return this;
    }

    public void init(Context context) {
        final Context app = context.getApplicationContext();
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }
            @Override public void onActivityStarted(Activity activity) { startedActivities++; }
            @Override public void onActivityResumed(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { startedActivities--; }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        });
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                report(e);
                if (recoverEnabled && silent && silentMode == SilentMode.RESTART
                        && (recoverInBackground || startedActivities > 0)) {
                    app.startActivity(new Intent(app, mainPage)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                    Process.killProcess(Process.myPid());
                } else if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private void report(Throwable e) {
        String stackTrace = Log.getStackTraceString(e);
        if (debug) {
            Log.e("Recovery", stackTrace);
        }
        Throwable root = e;
        while (root.getCause() != null) {
            root = root.getCause();
        }
        callback.stackTrace(stackTrace);
        callback.cause(root.toString());
        StackTraceElement[] frames = root.getStackTrace();
        if (frames.length > 0) {
            callback.exception(root.getClass().getName(), frames[0].getClassName(), frames[0].getMethodName(),
                    frames[0].getLineNumber());
        }
        callback.throwable(e);
    }
}
