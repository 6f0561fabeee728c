/*
 * Dialog fragment that shows a SignUpView as its content, with no title bar, and dismisses itself
 * when the user signs up, logs in or closes. Activity results are passed on to the view, and the
 * view's Google client is disconnected when the fragment is destroyed.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.Toast;

public class RegisterDialogFragment extends DialogFragment {
    private SignUpView signUpView;
    LinearLayout containerLay;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // The no-title feature is requested on the new window before any content is set, which
        // Android requires.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Skip does nothing and leaves the dialog open; sign-up and login show a toast and
        // dismiss, and close dismisses without one.
        signUpView = new SignUpView(getActivity(), true, new SignUpInterface() {
            @Override
            public void signUp() {
                Toast.makeText(getActivity(), "You are now logged in", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void login() {
                Toast.makeText(getActivity(), "You are now logged in", Toast.LENGTH_SHORT).show();
                dismiss();
            }

            @Override
            public void skip() {

            }

            @Override
            public void close() {
                dismiss();
            }

            @Override
            public void swichToLogin() {

            }

            @Override
            public void swichToSignup() {

            }
        });

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // setPadding works in pixels, so the visible margin depends on the screen's density.
        signUpView.setPadding(15, 10, 15, 10);
        signUpView.setLayoutParams(layoutParams);

        return signUpView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results to the view so its social sign-in flows can finish when they come back
        // through this fragment.
        signUpView.onActivityResultRecieved(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view's Google client along with the fragment.
        signUpView.disconnectGoogleClient();
    }
}
