package com.teldarel.mbta.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.teldarel.mbta.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

/**
 * Starts the app (not a test: surefire's includes do not match its name). With the stub server
 * up, it starts the launcher activity under Robolectric, lets the main looper run, follows each
 * activity the app starts, taps a screen that waits for a touch, and writes a screenshot of each
 * screen to target/screens/.
 *
 *   mvn -q test -Pstub -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // a device has an id; Robolectric's has none
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        int screen = 0;
        while (intent != null && screen < 10) {
            Activity activity = start(intent);
            settle();
            shoot(activity, ++screen);
            intent = shadowOf(app).getNextStartedActivity();
            if (intent == null && !activity.isFinishing()) {
                TestSupport.tap(activity.getWindow().getDecorView());
                settle();
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Runs the main looper until the app starts another activity or things stay quiet for a while. */
    private static void settle() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + Long.getLong("launch.settleMs", 4000L);
        while (System.currentTimeMillis() < end && shadowOf(app).peekNextStartedActivity() == null) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void shoot(Activity activity, int screen) throws Exception {
        String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
        Screenshots.write(activity.getWindow().getDecorView(), name + ".png");
        System.out.println("SCREEN " + name + ".png: " + activity.getClass().getName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            Screenshots.write(dialog.getWindow().getDecorView(), name + "-dialog.png");
            System.out.println("SCREEN " + name + "-dialog.png: dialog over " + activity.getClass().getSimpleName());
        }
    }
}
