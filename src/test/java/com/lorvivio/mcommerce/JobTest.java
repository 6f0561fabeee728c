package com.lorvivio.mcommerce;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: one backend replacement on a free loopback port for the whole run, started
 * before any app class reads Constants, and helpers that start the app from its launcher screen, drive
 * it and run the main looper until the app has what a check waits for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected static final BackendServer backend = startBackend();
    private static int customers;
    private final List<Runnable> requests = new ArrayList<>();
    private ThreadPoolExecutor pool;

    private static BackendServer startBackend() {
        BackendServer server;
        try {
            server = BackendServer.start(0);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        System.setProperty("mcommerce.server_path", server.base);
        System.setProperty("mcommerce.service_portal", server.base + "Services/Service.aspx");
        System.setProperty("mcommerce.place_details", server.base + "maps/api/place/details/json?placeid=PLACE_ID&key=API_KEY");
        return server;
    }

    /**
     * loopj 1.4.4 holds each response handler only weakly once its request has run, so a GC before
     * the paused main looper runs drops the answer; keep the requests reachable, as a device's main
     * looper answers at once.
     */
    @Before
    public void holdRequests() {
        Constants.asynClient.setThreadPool(pool = new ThreadPoolExecutor(10, 10, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>()) {
            @Override
            public Future<?> submit(Runnable task) {
                requests.add(task);
                return super.submit(task);
            }
        });
    }

    @After
    public void releaseRequests() {
        pool.shutdown();
    }

    /** A new customer in the backend, saved on the device the way the app saves a signed-in one. */
    protected static BackendServer.Customer signedIn() {
        customers++;
        BackendServer.Customer c = backend.newCustomer("user" + customers + "." + System.nanoTime() + "@example.com",
                "Test", "User" + customers, String.valueOf(7000000000L + System.nanoTime() % 1000000000L));
        c.password = "secret123";
        try {
            UIWidgets.SaveCustomer(RuntimeEnvironment.getApplication(), Customer.build(BackendServer.customerJson(c)));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return c;
    }

    /** Starts the app from the manifest's launcher screen and returns the screen the splash opens. */
    protected static <T extends Activity> T startApp() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return next(splash);
    }

    /** Starts the activity that the given one (or the application) last started, as the system would. */
    protected static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) fail("no activity was started");
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper (and its clock) until the condition holds, failing after 60 s. */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 60000;
        try {
            while (!Boolean.TRUE.equals(condition.call())) {
                if (System.currentTimeMillis() > end) fail("timed out waiting");
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(10);
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs what is due on the main looper now. */
    protected static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        if (view == null) fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        view.performClick();
        idle();
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The dialog shown last, once it is showing. */
    protected static Dialog dialog() {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
