/*
 * Entry screen shown as a dialog-styled activity that hosts a SignUpView at a device-derived
 * dialog width. Sign-up and login reopen MainScreen with an "operation" extra and close this
 * screen, while skip and close just close it. Activity results are passed on to the view, and the
 * view's Google client is disconnected when the activity is destroyed.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.DeviceInfo;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class LoginLaunchDialog extends BaseActivity implements View.OnClickListener {

    private SignUpView signUpView;
    LinearLayout containerLay;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A window feature has to be requested before setContentView, so this call must stay above
        // it.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_login_launch);

        // Portrait is locked only on releases before Android O; on O and later the orientation is
        // left to the system.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        UIWidgets.setMetrics(this);

        containerLay = (LinearLayout) findViewById(R.id.container);

        // The true flag tells the view it is shown as a dialog; only sign-up and login navigate,
        // and skip and close simply finish.
        signUpView = new SignUpView(this, true, new SignUpInterface() {
            @Override
            public void signUp() {
                // MainScreen reads the "operation" extra to decide what to show;
                // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing MainScreen in
                // the task instead of stacking a new one on top.
                Intent intent = new Intent(LoginLaunchDialog.this, MainScreen.class);
                intent.putExtra("operation", "rightpopup");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(LoginLaunchDialog.this, "You are now logged in", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void login() {
                Intent intent = new Intent(LoginLaunchDialog.this, MainScreen.class);
                intent.putExtra("operation", "rightpopup");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                Toast.makeText(LoginLaunchDialog.this, "You are now logged in", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void skip() {
                finish();
            }

            @Override
            public void close() {
                finish();
            }

            @Override
            public void swichToLogin() {

            }

            @Override
            public void swichToSignup() {

            }
        });

        // The width comes from DeviceInfo.getDialogWidth rather than matching the parent, so the
        // form keeps a dialog width while taking the full height.
        containerLay.addView(signUpView, new LinearLayout.LayoutParams(DeviceInfo.getDialogWidth(this), LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void getCallback(Object response) {

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results on so social sign-in flows started from this activity reach signUpView.
        signUpView.onActivityResultRecieved(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Google client held by the view once this screen is gone.
        signUpView.disconnectGoogleClient();
    }

}
