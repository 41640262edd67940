package com.teldarel.mbta.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.teldarel.mbta.app.activities.SplashScreenActivity;
import com.teldarel.mbta.app.application.TripsCoordinator;
import com.teldarel.mbta.app.net.PushNotificationManager;
import com.teldarel.mbta.app.settings.SharedPreferencesManager;
import com.teldarel.mbta.stub.StubServer;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Shared steps of the tests: the stub server, letting the main looper run, following activities. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Each test runs a new process of the app, but Robolectric keeps the app's static fields from
     * one test to the next: drops the trips, push and preferences singletons that a former test's
     * application (and files folder) left behind, a splash load task a former test did not finish,
     * and ButterKnife's click guard. Call it before the test starts the app. First waits for the
     * AsyncTasks a former test left running, which would otherwise reload the trip files into the
     * new trips singleton.
     */
    public static void freshProcess() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            for (int i = 0; i < 750 && (tasks.getActiveCount() > 0 || !tasks.getQueue().isEmpty()); i++) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.setStaticField(TripsCoordinator.class, "instance", null);
        ReflectionHelpers.setStaticField(PushNotificationManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SharedPreferencesManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SplashScreenActivity.class, "populateMbtaTask", null);
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    public static StubServer stubServer() {
        try {
            return StubServer.start();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper (and lets background work go on) until the condition holds. */
    public static void idleUntil(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
        } catch (AssertionError | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a while of real time, so background work can finish. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the app to start an activity of that class and starts it as the system would. */
    public static <T extends Activity> T follow(final Class<T> cls) {
        idleUntil(cls.getSimpleName() + " started",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Clicks like a user: ButterKnife's listeners ignore a second click until the main looper has
     * run, so the looper runs after each click.
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap of a finger in the middle of the view: down, then up. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The page shown in PageManagerActivity's page container. */
    public static Fragment page(FragmentActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.page_container);
    }
}
