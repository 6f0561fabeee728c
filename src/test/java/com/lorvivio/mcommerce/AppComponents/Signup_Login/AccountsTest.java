/*
 * Drives the sign-in screens under Robolectric against the test backend: registering, logging in
 * by mobile or email, Facebook and Google results, a reset password, a guest tapping the wishlist,
 * the terms dialog, form checks and a refused login. The static helpers find the register and
 * login forms inside the screen's flipper, make unique emails and backend customers, and wait for
 * the next activity or info dialog. Each test starts the app, types and clicks, then checks the
 * started activity, `backend.customers`, the static `Constants.customer` and the latest toast.
 * Because `Constants.customer` is static, the sign-up test clears it before restarting to show
 * that the customer comes back from the device.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountsTest extends JobTest {

    /** The sign-in screen's flipper: the register form is child 0, the login form child 1. */
    static ViewFlipper flipper(Activity a) {
        // The flipper sits two levels below the first child of `R.id.container`, so changing that
        // nesting in the layout breaks every test here.
        return (ViewFlipper) ((ViewGroup) ((ViewGroup) a.findViewById(R.id.container)).getChildAt(0)).getChildAt(0);
    }

    /** Switches the sign-in screen to its login form, as the register form's log-in button does. */
    static View loginForm(Activity a) {
        // `btnLogin` on the register form flips to the login form, while the same id on the login
        // form submits it. The assert makes sure the flip happened before child 1 is returned.
        click(flipper(a).getChildAt(0), R.id.btnLogin);
        assertEquals(1, flipper(a).getDisplayedChild());
        return flipper(a).getChildAt(1);
    }

    static String email() {
        // `nanoTime` keeps each address distinct, so tests never reuse a key in
        // `backend.customers`, which is looked up by email.
        return "new." + System.nanoTime() + "@example.com";
    }

    /** A customer the backend knows but this device has not saved. */
    static BackendServer.Customer account() {
        // The mobile is 8000000000 plus `nanoTime` mod 10^9, a ten-digit number from 8000000000 to
        // 8999999999. For example, `nanoTime` 123456789012 gives 456789012, which makes the mobile
        // 8456789012.
        BackendServer.Customer c = backend.newCustomer(email(), "Lee", "Roy", String.valueOf(8000000000L + System.nanoTime() % 1000000000L));
        c.password = "secret123";
        return c;
    }

    static <T extends Activity> T signedInFrom(Activity a) {
        // `peek` leaves the intent queued. Once one is there, the sign-in screen must have
        // finished itself, and `next(a)` then hands back the started activity.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertTrue(a.isFinishing());
        return next(a);
    }

    static InfoDialog info() {
        // Requiring both `InfoDialog` and showing means another dialog, such as the
        // forgot-password one, is never taken for the reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
        return (InfoDialog) ShadowDialog.getLatestDialog();
    }

    static String message(Dialog d) {
        // The message is the first child of `dialog_body`.
        return ((TextView) ((ViewGroup) d.findViewById(R.id.dialog_body)).getChildAt(0)).getText().toString();
    }

    static String error(View root, int id) {
        CharSequence e = ((EditText) root.findViewById(id)).getError();
        // Returns null when the field has no error set.
        return e == null ? null : e.toString();
    }

    @Test
    public void signUpOpensHomeAndTheCustomerStaysSignedIn() {
        LoginLaunchActivity login = startApp();
        String email = email();
        View f = flipper(login).getChildAt(0);
        type(f, R.id.txt_first_name, "Mira");
        type(f, R.id.txt_last_name, "Das");
        type(f, R.id.txt_email, email);
        type(f, R.id.txtpassword, "secret1");
        type(f, R.id.txtconf_password, "secret1");
        ((CheckBox) f.findViewById(R.id.chkAgree)).setChecked(true);
        click(f, R.id.btnSignup);
        assertTrue(signedInFrom(login) instanceof MainScreen);
        // The backend stores the password as typed, so sign-up sent it unchanged.
        assertEquals("secret1", backend.customers.get(email).password);
        assertEquals("Mira", backend.customers.get(email).firstname);
        assertEquals("You are now logged in", ShadowToast.getTextOfLatestToast());
        // Clearing the static customer and starting again proves that MainScreen comes from the
        // customer saved on the device, not from memory.
        Constants.customer = null;
        assertTrue(startApp() instanceof MainScreen);
        assertEquals(email, Constants.customer.getEmail());
    }

    @Test
    public void logInWithMobileAndPasswordOpensHome() {
        BackendServer.Customer c = account();
        LoginLaunchActivity login = startApp();
        View f = loginForm(login);
        // The login field takes a mobile number as well as an email.
        type(f, R.id.txtmob_email, c.mobile);
        type(f, R.id.txtpassword, "secret123");
        click(f, R.id.btnLogin);
        assertTrue(signedInFrom(login) instanceof MainScreen);
        assertEquals(c.id, Constants.customer.getCustomer_id());
        // `GetCustomer` reads back what the login saved, so the login both signed in and stored
        // the customer.
        assertEquals(c.email, UIWidgets.GetCustomer(login).getEmail());
    }

    @Test
    public void facebookSignInCreatesTheCustomerAndOpensHome() {
        LoginLaunchActivity login = startApp();
        click(loginForm(login), R.id.fb);
        // `getNextStartedActivity` removes the Facebook intent from the queue, and `receiveResult`
        // then answers it as if that screen had returned `RESULT_OK` with these extras.
        Intent fb = shadowOf(login).getNextStartedActivity();
        assertEquals("com.facebook.stub.LOGIN", fb.getAction());
        String email = email(), id = "fb" + System.nanoTime();
        shadowOf(login).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("access_token", "token")
                .putExtra("user_id", id).putExtra("name", "Fay Book").putExtra("email", email));
        assertTrue(signedInFrom(login) instanceof MainScreen);
        assertEquals(id, backend.customers.get(email).fbId);
        // The whole display name "Fay Book" ends up as the first name.
        assertEquals("Fay Book", Constants.customer.getFirstname());
    }

    @Test
    public void googleSignInCreatesTheCustomerAndOpensHome() {
        LoginLaunchActivity login = startApp();
        click(loginForm(login), R.id.google);
        Intent google = shadowOf(login).getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", google.getAction());
        String email = email(), id = "g" + System.nanoTime();
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, new Intent().putExtra("id", id)
                .putExtra("email", email).putExtra("displayName", "Gia Ogle"));
        assertTrue(signedInFrom(login) instanceof MainScreen);
        assertEquals(id, backend.customers.get(email).gId);
        assertEquals(email, Constants.customer.getEmail());
    }

    @Test
    public void forgotPasswordResetsThePassword() {
        BackendServer.Customer c = account();
        LoginLaunchActivity login = startApp();
        click(loginForm(login), R.id.btnforgot_pass);
        Dialog forgot = dialog();
        type(forgot.getWindow().getDecorView(), R.id.txtmob_email, c.email);
        click(forgot.getWindow().getDecorView(), R.id.btnSubmit);
        InfoDialog info = info();
        assertEquals("A new password has been sent to " + c.email, message(info));
        // `c` is the backend's own record, so a reset shows up on it directly.
        assertNotEquals("secret123", c.password);
        click(info.getWindow().getDecorView(), R.id.btnSubmit);
        // Dismissing the info dialog also closes the forgot-password dialog beneath it.
        assertFalse(forgot.isShowing());
    }

    @Test
    public void aGuestSkipsToHomeAndSigningInFromAWishlistTapReturnsToTheAccountMenu() {
        LoginLaunchActivity login = startApp();
        click(flipper(login).getChildAt(0), R.id.txtskipreg);
        MainScreen main = next(login);
        // A guest has an empty customer id, not null.
        assertEquals("", Constants.customer.getCustomer_id());
        // The wishlist icon is only present after MainScreen has loaded, so the test waits for it.
        waitFor(() -> main.findViewById(R.id.img_fav) != null);
        main.findViewById(R.id.img_fav).performClick();
        // As a guest, the wishlist tap opens the dialog-style login activity on top of MainScreen.
        LoginLaunchDialog dialog = next(main);
        BackendServer.Customer c = account();
        View f = loginForm(dialog);
        type(f, R.id.txtmob_email, c.email);
        type(f, R.id.txtpassword, "secret123");
        click(f, R.id.btnLogin);
        waitFor(() -> shadowOf(dialog).peekNextStartedActivity() != null);
        Intent back = shadowOf(dialog).getNextStartedActivity();
        assertTrue(dialog.isFinishing());
        // MainScreen is singleTop: with CLEAR_TOP the one under the dialog gets the intent.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // Robolectric does not deliver the intent itself, so the test hands it to the existing
        // MainScreen.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(main, back);
        idle();
        // Back on MainScreen, the end drawer is open on the account menu, with the name built from
        // `account()`'s first and last names.
        assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));
        assertEquals("Lee Roy", text(root(main), R.id.txtCustomerName));
    }

    @Test
    public void termsOfUseOpenFromTheRegisterForm() {
        LoginLaunchActivity login = startApp();
        TextView agree = (TextView) flipper(login).getChildAt(0).findViewById(R.id.agreeTxt);
        ((Spanned) agree.getText()).getSpans(0, agree.length(), ClickableSpan.class)[0].onClick(agree);
        // Idling lets the fragment transaction commit before the fragment is looked up by its "TC"
        // tag.
        idle();
        DialogFragment terms = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag("TC");
        View v = terms.getView();
        assertEquals("Terms of use", text(v, R.id.title));
        assertEquals(backend.base + "html/terms.html", shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadedUrl());
        click(v, R.id.btnClose);
        assertNull(login.getSupportFragmentManager().findFragmentByTag("TC"));
    }

    @Test
    public void theFormsCheckTheirFieldsBeforeAskingTheServer() {
        // Counted before any clicks, so the last assert can show that no customer was created.
        int customers = backend.customers.size();
        LoginLaunchActivity login = startApp();
        View f = flipper(login).getChildAt(0);
        // On an empty form, the first-name field reports the error.
        click(f, R.id.btnSignup);
        assertEquals("This field cannot be empty", error(f, R.id.txt_first_name));
        type(f, R.id.txt_first_name, "Mira");
        type(f, R.id.txt_last_name, "Das");
        // An address with no dot in its domain part is rejected as an email.
        type(f, R.id.txt_email, "mira@example");
        click(f, R.id.btnSignup);
        assertEquals("Email is not valid", error(f, R.id.txt_email));
        type(f, R.id.txt_email, email());
        type(f, R.id.txtpassword, "secret1");
        type(f, R.id.txtconf_password, "secret1");
        // With every field valid but the box unticked, only a toast stops the sign-up.
        click(f, R.id.btnSignup);
        assertEquals("Please accept the terms of use", ShadowToast.getTextOfLatestToast());
        View l = loginForm(login);
        // Five digits count as neither a valid email nor a mobile number.
        type(l, R.id.txtmob_email, "98765");
        type(l, R.id.txtpassword, "secret123");
        click(l, R.id.btnLogin);
        assertEquals("Enter a valid email or mobile number", error(l, R.id.txtmob_email));
        // Idling first lets any queued request run, so a request that slipped through would show
        // in the count or as a started activity.
        idle();
        assertEquals(customers, backend.customers.size());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aRefusedLogInShowsTheServersMessage() {
        BackendServer.Customer c = account();
        LoginLaunchActivity login = startApp();
        View f = loginForm(login);
        type(f, R.id.txtmob_email, c.email);
        type(f, R.id.txtpassword, "wrong-one");
        click(f, R.id.btnLogin);
        waitFor(() -> "Invalid username or password".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal the password field is cleared, and the screen stays put.
        assertEquals("", text(f, R.id.txtpassword));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
