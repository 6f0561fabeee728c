/*
 * Shows the splash layout for three seconds, then routes by the stored customer: to the login
 * launch screen when none is found, otherwise to the main screen. Either way it finishes itself,
 * so it is left off the back stack.
 */
package com.lorvivio.mcommerce.AppComponents;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Signup_Login.LoginLaunchActivity;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class SplashActivity extends BaseActivity {
    SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        sharedPreferences = getSharedPreferences(Constants.SHARED_PREFERNCE_NAME, MODE_PRIVATE);

        // The Handler is bound to the main thread's looper, so goToNextScreen runs on the UI
        // thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goToNextScreen();
            }
        }, 3000);
    }

    private void goToNextScreen() {
        // The result is kept in the static Constants.customer field; a null result leads to login.
        Constants.customer = UIWidgets.GetCustomer(this);

        if (Constants.customer == null) {
            startActivity(new Intent(SplashActivity.this, LoginLaunchActivity.class));
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, MainScreen.class));
            finish();
        }
    }

    @Override
    public void getCallback(Object value) {

    }
}
