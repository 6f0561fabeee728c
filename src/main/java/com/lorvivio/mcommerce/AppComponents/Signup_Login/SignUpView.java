/*
 * Hosts the registration and login forms in a ViewFlipper and acts as the listener for both.
 * Requests to switch forms are handled here by flipping between the two children with slide
 * animations. signUp, login, skip and close are passed straight to the outer listener given to the
 * constructor. Activity results and the Google client disconnect are forwarded to the login view.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.lorvivio.mcommerce.R;

public class SignUpView extends LinearLayout implements SignUpInterface {

    private Context context;
    private ViewFlipper flipper;
    private RegisterView registerView;
    private LoginView loginView;
    private Animation in_right, out_left, in_left, out_right;

    private SignUpInterface signUpInterface;


    public SignUpView(Context context, boolean isCloseOption, SignUpInterface signupInterface) {
        super(context);
        this.context = context;
        this.signUpInterface = signupInterface;

        // All four animations are forced to 700 ms, whatever durations their resources declare.
        // The right-slide pair comes from app resources and the left-slide pair from the platform.
        in_right = AnimationUtils.loadAnimation(context, R.anim.slide_in_right);
        in_right.setDuration(700);
        out_left = AnimationUtils.loadAnimation(context, R.anim.slide_out_left);
        out_left.setDuration(700);

        in_left = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        in_left.setDuration(700);
        out_right = AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right);
        out_right.setDuration(700);

        flipper = new ViewFlipper(context);

        registerView = new RegisterView(context, this, isCloseOption);
        loginView = new LoginView(context, this, isCloseOption);

        // Register sits at index 0 and login at index 1, the indices the two switch methods
        // display. The flipper starts on child 0, so the registration form shows first.
        flipper.addView(registerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        flipper.addView(loginView, 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(flipper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void swichToLogin() {
        // The animations are set before the child changes because the flipper uses whichever ones
        // are current at the switch. Going to login, the new form enters from the right and the
        // old one leaves to the left.
        flipper.setInAnimation(in_right);
        flipper.setOutAnimation(out_left);
        flipper.setDisplayedChild(1);
    }

    @Override
    public void swichToSignup() {
        flipper.setInAnimation(in_left);
        flipper.setOutAnimation(out_right);
        flipper.setDisplayedChild(0);
    }

    @Override
    public void signUp() {
        signUpInterface.signUp();
    }

    @Override
    public void login() {
        signUpInterface.login();
    }

    @Override
    public void skip() {
        signUpInterface.skip();
    }

    @Override
    public void close() {
        signUpInterface.close();
    }

    public void onActivityResultRecieved(int requestCode, int resultCode, Intent data) {
        loginView.onActivityResultRecieved(requestCode, resultCode, data);
    }

    public void disconnectGoogleClient() {
        loginView.disconnectGoogleClient();
    }
}
