/*
 * Full-screen entry screen that hosts a SignUpView inside the container layout and sends the user
 * to MainScreen once they sign up, log in or skip. Activity results are passed on to the view, and
 * leaving by the back key also opens MainScreen.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class LoginLaunchActivity extends BaseActivity implements View.OnClickListener {

    private SignUpView signUpView;
    LinearLayout containerLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login_launch);
        UIWidgets.setMetrics(this);

        containerLay = (LinearLayout) findViewById(R.id.container);

        // Sign-up, login and skip all lead to MainScreen, the first two with a toast; close and
        // the switch callbacks do nothing here.
        signUpView = new SignUpView(this, false, new SignUpInterface() {
            @Override
            public void signUp() {
                Toast.makeText(LoginLaunchActivity.this, "You are now logged in", Toast.LENGTH_SHORT).show();
                goToMain();
            }

            @Override
            public void login() {
                Toast.makeText(LoginLaunchActivity.this, "You are now logged in", Toast.LENGTH_SHORT).show();
                goToMain();
            }

            @Override
            public void skip() {
                goToMain();
            }

            @Override
            public void close() {

            }

            @Override
            public void swichToLogin() {

            }

            @Override
            public void swichToSignup() {

            }
        });

        // The sign-up view fills the container in both directions.
        containerLay.addView(signUpView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Finishing after the start removes this screen from the back stack, so pressing back in
     * MainScreen does not return here.
     */
    private void goToMain() {
        startActivity(new Intent(this, MainScreen.class));
        finish();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands every result to signUpView so that flows it started through this activity get
        // their results; without this they would never complete.
        signUpView.onActivityResultRecieved(requestCode, resultCode, data);
    }

    @Override
    public void getCallback(Object response) {

    }

    @Override
    public void onBackPressed() {
        // Back opens MainScreen instead of only closing this screen.
        goToMain();
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {

    }
}
