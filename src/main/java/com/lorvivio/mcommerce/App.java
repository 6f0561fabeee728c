/*
 * Sets up process-wide behaviour when the app starts: multidex loading, a lazily created analytics
 * tracker, the same font asset for the default typeface families, a local listener that forwards
 * push tokens to the server, and a crash handler that relaunches the app at the splash screen. The
 * crash handler is installed in the constructor, so it is in place before onCreate runs. The
 * constructor also keeps the earlier default handler in defaultUEH.
 */
package com.lorvivio.mcommerce;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.lorvivio.mcommerce.AppComponents.SplashActivity;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.FontsOverride;

import org.json.JSONException;

public class App extends MultiDexApplication {

    private Tracker mTracker;
    /**
     * Synchronized so that concurrent first calls build only one Tracker; later calls return the
     * same instance held in mTracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // To enable debug logging use: adb shell setprop log.tag.GAv4 DEBUG
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        return mTracker;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // The same font asset is passed for all four typeface family names.
        FontsOverride.setDefaultFont(App.this, "DEFAULT", "helvetica_neu.ttf");
        FontsOverride.setDefaultFont(App.this, "MONOSPACE", "helvetica_neu.ttf");
        FontsOverride.setDefaultFont(App.this, "SERIF", "helvetica_neu.ttf");
        FontsOverride.setDefaultFont(App.this, "SANS_SERIF", "helvetica_neu.ttf");

        // GCMRegister and FCMRegister hand a new push token on here; it is saved on the main thread.
        LocalBroadcastManager.getInstance(this).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The server's answer is ignored in both callbacks; a JSONException thrown
                    // while building the request is only printed.
                    new Services().saveGCMId(App.this, intent.getStringExtra("token"), new ResultCallback() {
                        @Override
                        public void success(Object object) {
                        }

                        @Override
                        public void fail(ErrorCodes errorCode, String msg) {
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new IntentFilter(Constants.REGISTRATION_COMPLETE));

    }

    // Restarts the app from the splash screen after a crash
    private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable e) {
            Intent _intent = new Intent(getApplicationContext(), SplashActivity.class);

            // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
            // discards the existing task so the relaunch starts fresh at the splash screen.
            _intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            PendingIntent _pendingIntent = PendingIntent.getActivity(getApplicationContext(), 192837, _intent, PendingIntent.FLAG_ONE_SHOT);

            AlarmManager _mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // The alarm fires one second from now on the elapsed-time clock, waking the device if
            // needed, and starts the splash screen after the process below has been killed.
            _mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000, _pendingIntent);

            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(2);
            defaultUEH.uncaughtException(thread, e);
        }
    };

    private Thread.UncaughtExceptionHandler defaultUEH;


    /**
     * Field initializers run before this body, so _unCaughtExceptionHandler already exists when it
     * becomes the default handler for every thread.
     */
    public App() {
        defaultUEH = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
