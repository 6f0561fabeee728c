/*
 * Drives the account menu of the main screen under Robolectric against the in-process backend.
 * Each test signs a customer in, starts the app and opens a row with menu. It then fills the
 * dialog or fragment that opens and checks the backend's records and the app's stored customer.
 * The static helpers menu, info and address are shared steps. address writes straight into the
 * backend's address map, so it must run before a screen lists addresses, or be followed by a
 * reload, as in the add-address step.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Cart.AddAddressDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.Signup_Login.LoginLaunchActivity;
import com.lorvivio.mcommerce.JobTest;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AccountMenuTest extends JobTest {

    /** Opens the account menu from the toolbar and taps the row with this text. */
    static void menu(MainScreen main, String row) {
        // The account button opens the right-hand menu. The loop looks only at rows already drawn
        // as children of the list, and casts each to TextView. The match is by exact text.
        click(root(main), R.id.accountBtn);
        RecyclerView list = (RecyclerView) main.findViewById(R.id.rightMenuList);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(row)) {
                list.getChildAt(i).performClick();
                // Idling lets whatever the row opened be shown before the caller looks for it.
                idle();
                return;
            }
        }
        fail("no menu row " + row);
    }

    /**
     * Waits for the newest dialog to be a showing InfoDialog and asserts that the first child of
     * its body holds exactly this message. Returns the dialog's decor view so the caller can press
     * its button. Unlike CatalogTest.info, it leaves the dialog open.
     */
    static View info(String message) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof InfoDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) ((ViewGroup) d.findViewById(R.id.dialog_body)).getChildAt(0)).getText().toString());
        return d.getWindow().getDecorView();
    }

    /** An address of this customer in the backend, as the add-address screen leaves it. */
    static BackendServer.Address address(String email, boolean isDefault) {
        BackendServer.Address a = new BackendServer.Address();
        // nanoTime gives each call a fresh id, so two addresses made in one test do not overwrite
        // each other in the map keyed by id.
        a.id = String.valueOf(System.nanoTime());
        a.email = email;
        a.firstname = "Test";
        a.lastname = "User";
        a.address1 = "1 Park Street";
        a.address2 = "";
        a.city = "Mumbai";
        a.region = "Maharashtra";
        a.postcode = "400001";
        a.telephone = "9000000000";
        // A default address is both the billing and the shipping one. The profile test relies on
        // this to find one row in the billing container and the other address among the rest.
        a.billing = a.shipping = isDefault;
        backend.addresses.put(a.id, a);
        return a;
    }

    @Test
    public void changePasswordFromTheAccountMenu() {
        BackendServer.Customer c = signedIn();
        MainScreen main = startApp();
        menu(main, "Change Password");
        View v = dialog().getWindow().getDecorView();
        assertEquals(c.email, text(v, R.id.txt_email_user));
        // secret123 is taken as the signed-in customer's current password; the new one is typed
        // twice to match.
        type(v, R.id.old_password, "secret123");
        type(v, R.id.new_password, "newpass1");
        type(v, R.id.confirm_password, "newpass1");
        click(v, R.id.btn_change_password_submit);
        click(info("Your password has been changed."), R.id.btnSubmit);
        assertEquals("newpass1", c.password);
        // After a successful change, the password dialog has been closed as well as the info
        // dialog.
        assertFalse(v.isAttachedToWindow());
    }

    @Test
    public void editProfileSavesTheNameAndManagesTheAddresses() {
        BackendServer.Customer c = signedIn();
        // One default address and one spare, so the billing container holds one row and the spare
        // is the first child of the other container.
        address(c.email, true);
        BackendServer.Address spare = address(c.email, false);
        MainScreen main = startApp();
        menu(main, "My Profile");
        View p = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        ViewGroup billing = (ViewGroup) p.findViewById(R.id.billing_address_container), others = (ViewGroup) p.findViewById(R.id.shipping_address_container);
        // The other addresses arrive asynchronously, so the test waits before counting.
        waitFor(() -> others.getChildCount() > 0);
        assertEquals(1, billing.getChildCount());

        type(p, R.id.edit_first_name, "Tara");
        click(p, R.id.edit_dob);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // DatePickerDialog months count from zero, so month 4 is May, which is why the backend's
        // date of birth reads 1991-05-20.
        picker.updateDate(1991, 4, 20);
        click(picker.getWindow().getDecorView(), android.R.id.button1);
        click(p, R.id.btn_submit_edit_profile);
        click(info("Your profile has been updated."), R.id.btnSubmit);
        assertEquals("Tara", c.firstname);
        assertEquals("1991-05-20", c.dob);
        // Besides the backend, the customer the app keeps locally also carries the new first name.
        assertEquals("Tara", UIWidgets.GetCustomer(main).getFirstname());

        click(others.getChildAt(0), R.id.address_edit);
        // The edit button starts an activity whose Parcelable address extra carries the spare's
        // id.
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(spare.id, ((Address) edit.getParcelableExtra("address")).getAddress_id());
        click(others.getChildAt(0), R.id.address_del);
        // Deleting asks for confirmation first, then reports the result in an info dialog.
        click(dialog().getWindow().getDecorView(), R.id.btnSubmit);
        click(info("Address deleted."), R.id.btnSubmit);
        assertFalse(backend.addresses.containsKey(spare.id));
        waitFor(() -> others.getChildCount() == 0);

        click(p, R.id.txtAddaddress);
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AddAddressDialog.class.getName(), add.getComponent().getClassName());
        // The new address is put in the backend before the result comes back, so the list that
        // fills again after result code 100 finds it.
        address(c.email, false);
        shadowOf(main).receiveResult(add, 100, null);
        waitFor(() -> others.getChildCount() > 0);
    }

    @Test
    public void logOutForgetsTheCustomerAndTheAppStartsAtLogin() {
        signedIn();
        MainScreen main = startApp();
        menu(main, "Log Out");
        View v = dialog().getWindow().getDecorView();
        assertEquals("Log Out", text(v, R.id.dialog_title));
        click(v, R.id.btnSubmit);
        // Confirming the dialog starts the login screen and finishes the main screen. The customer
        // is cleared from both the local store and Constants, so a fresh start also lands on
        // login.
        assertTrue(next(main) instanceof LoginLaunchActivity);
        assertTrue(main.isFinishing());
        assertNull(UIWidgets.GetCustomer(main));
        assertNull(Constants.customer);
        assertTrue(startApp() instanceof LoginLaunchActivity);
    }
}
