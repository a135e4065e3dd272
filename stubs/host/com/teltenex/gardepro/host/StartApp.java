/*
 * Start command (not a test): starts the host stand-ins, launches SplashActivity under Robolectric the
 * way a phone would, follows it to MainTabActivity, prints the texts the screen shows and writes a
 * screenshot. Run it with the command in the README.
 */
package com.teltenex.gardepro.host;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltenex.gardepro.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Phone {
        @Test
        public void run() throws Exception {
            HostStandIns.start();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            View root = main.getWindow().getDecorView();
            System.out.println("Screen: " + main.getClass().getSimpleName());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshot-main.png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png);
        }

        private static void printTexts(View view) {
            if (!view.isShown()) {
                return;
            }
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printTexts(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
