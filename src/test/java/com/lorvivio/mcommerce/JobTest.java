package com.lorvivio.mcommerce;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: one backend replacement on a free loopback port for the whole run, started
 * before any app class reads Constants, and helpers that run the main looper until the app has what
 * a check waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final BackendServer backend = startBackend();

    private static BackendServer startBackend() {
        BackendServer server;
        try {
            server = BackendServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        String host = "http://127.0.0.1:" + server.port() + "/";
        System.setProperty("mcommerce.server_path", host);
        System.setProperty("mcommerce.service_portal", host + "Services/Service.aspx");
        System.setProperty("mcommerce.place_details", host + "maps/api/place/details/json?placeid=PLACE_ID&key=API_KEY");
        return server;
    }

    /** Runs the main looper (and its clock) until the condition holds, failing after 20 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (RuntimeException | AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts the activity that the last started intent names, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            return controller.setup().get();
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    protected static boolean shown(View view) {
        return view != null && view.isShown();
    }

    protected static Looper main() {
        return Looper.getMainLooper();
    }
}
