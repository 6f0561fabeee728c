/*
 * Checks where the splash goes and how the app draws its text: with no saved customer it opens the
 * login screen only after about three seconds, with a saved customer it opens MainScreen, and
 * labels use the bundled asset font.
 */
package com.lorvivio.mcommerce.AppComponents;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Signup_Login.LoginLaunchActivity;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashActivityTest extends JobTest {

    @Test
    public void withoutSavedCustomerTheSplashOpensLoginAfterThreeSeconds() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just under the three-second delay, so nothing may have started yet.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // `startAppFrom` idles 200 ms more, which brings the total to 3100 ms and past the delay.
        Activity next = startAppFrom(splash);
        assertTrue(next instanceof LoginLaunchActivity);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withSavedCustomerTheSplashOpensHome() {
        // `signedIn()` saves a customer on the device before the app starts.
        String email = signedIn().email;
        Activity next = startApp();
        assertTrue(next instanceof MainScreen);
        assertEquals(email, Constants.customer.getEmail());
    }

    @Test
    public void theAppsLabelsDrawWithTheAssetFont() {
        // App.onCreate put the asset font in place of the default faces; the theme's typeface names one.
        Activity login = startApp();
        Typeface font = Typeface.createFromAsset(login.getAssets(), "helvetica_neu.ttf");
        TextView label = (TextView) root(login).findViewById(R.id.btnforgot_pass);
        assertEquals(font, label.getTypeface());
        // The asset font must differ from a stock face, otherwise the first assert could pass
        // without the asset font being applied.
        assertNotEquals(Typeface.create("serif", Typeface.NORMAL), font);
    }

    private static Activity startAppFrom(SplashActivity splash) {
        // Only valid after the 2900 ms idle has already run; the extra 200 ms crosses the
        // three-second mark.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        return next(splash);
    }
}
