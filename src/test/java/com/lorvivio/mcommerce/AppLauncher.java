package com.lorvivio.mcommerce;

import android.app.Activity;
import android.content.Intent;

import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher would, against the backend that
 * -Dmcommerce.server_path names, and prints the screen it reaches after the splash (README: "Start
 * the app"). With -Dlaunch.user and -Dlaunch.password it then signs that customer in and saves them,
 * as the login screen does, and starts the app again. Not a test: surefire runs it only when asked
 * for with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    private Object signedIn;

    @Test
    public void launch() throws Exception {
        Activity screen = launchApp();
        String user = System.getProperty("launch.user");
        if (user == null) {
            return;
        }
        new Services().login(screen, user, System.getProperty("launch.password", ""), new ResultCallback() {
            @Override
            public void success(Object customer) {
                signedIn = customer;
                UIWidgets.SaveCustomer(RuntimeEnvironment.getApplication(), (Customer) customer);
            }

            @Override
            public void fail(ErrorCodes errorCode, String message) {
                signedIn = message;
            }
        });
        for (int i = 0; i < 200 && signedIn == null; i++) run(100);
        System.out.println("sign-in: " + (signedIn instanceof Customer ? ((Customer) signedIn).getEmail() : signedIn));
        launchApp();
    }

    private static Activity launchApp() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(intent);
        System.out.println("started: " + splash.getClass().getSimpleName());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Activity screen = start(shadowOf(splash).getNextStartedActivity());
        for (int i = 0; i < 30; i++) run(100);
        System.out.println("reached: " + screen.getClass().getSimpleName());
        return screen;
    }

    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void run(long millis) throws InterruptedException {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        Thread.sleep(20);
    }
}
