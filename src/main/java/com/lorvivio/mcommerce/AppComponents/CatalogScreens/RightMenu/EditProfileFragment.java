/*
 * Shows and edits the signed-in customer's profile and lists their saved addresses. Names and date
 * of birth are prefilled from the shared Constants.customer, and saving sends them through
 * Services.editCustomer, then replaces and persists that shared customer. Addresses are fetched by
 * callService into listAddress and rendered by designLay as Edit_AddressItemView rows. Adding or
 * editing an address opens AddAddressDialog with request code 100, and a deletion is reported back
 * through result(); each of these triggers a fresh fetch so the containers are rebuilt.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.RightMenu;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Cart.AddAddressDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.Customer;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class EditProfileFragment extends Fragment implements View.OnClickListener,Callback {

    private Button btnSubmit;
    private EditText firstName, lastName, txtDOB;
    private LinearLayout addressesLay;
    private TextView txtAddAddress;
    private Context context;
    /**
     * Last address list returned by the server; its size also decides which flags the add-address
     * screen receives.
     */
    private List<Address> listAddress;

    /**
     * Created once per view with today's date as the initial selection; picking a date writes it
     * into txtDOB as dd/MM/yyyy.
     */
    DatePickerDialog datePickerDialog;
    private Calendar calendar;
    private SimpleDateFormat simpleDateFormat;

    private LinearLayout shippingAddressContainer,billingAddressContainer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, null);
        firstName = (EditText) view.findViewById(R.id.edit_first_name);
        lastName = (EditText) view.findViewById(R.id.edit_last_name);
        txtDOB = (EditText) view.findViewById(R.id.edit_dob);
        txtAddAddress = (TextView) view.findViewById(R.id.txtAddaddress);
        addressesLay = (LinearLayout) view.findViewById(R.id.addressesLay);
        billingAddressContainer = (LinearLayout)view.findViewById(R.id.billing_address_container);
        shippingAddressContainer =(LinearLayout) view.findViewById(R.id.shipping_address_container);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit_edit_profile);
        btnSubmit.setOnClickListener(this);
        txtAddAddress.setOnClickListener(this);

        listAddress = new ArrayList<>();

        firstName.setText(Constants.customer.getFirstname());
        lastName.setText(Constants.customer.getLastname());
        calendar = Calendar.getInstance();
        // The listener reads simpleDateFormat only when a date is picked, so assigning the
        // formatter just below is early enough.
        datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The month arrives zero-based from DatePicker, which is the same convention
                // Calendar.set expects.
                calendar.set(year, month, dayOfMonth);

                Date d = new Date(calendar.getTimeInMillis());
                txtDOB.setText(simpleDateFormat.format(d));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

        // An empty DOB leaves the field blank; otherwise the raw DOB string is formatted for
        // display by UIWidgets.IsoToSlashedDate.
        if (!Constants.customer.getDob().isEmpty()) {
            SimpleDateFormat simpleParseDate = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            Date date = new Date();
            try {
                date = simpleParseDate.parse(Constants.customer.getDob());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            txtDOB.setText(UIWidgets.IsoToSlashedDate(Constants.customer.getDob()));
        } else
            txtDOB.setText("");
        txtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });
        // The address fetch starts here, before the view is returned; its callback later fills the
        // containers bound above.
        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit_edit_profile: {
                // Only emptiness after trimming is checked; the first blank field gets the error
                // and nothing is sent. The names themselves are sent untrimmed.
                if (firstName.getText().toString().trim().isEmpty()) {
                    firstName.setError(getString(R.string.cannot_empty));
                    return;
                } else if (lastName.getText().toString().trim().isEmpty()) {
                    lastName.setError(getString(R.string.cannot_empty));
                    return;
                }
                try {
                    // The displayed dd/MM/yyyy date is turned back into the server format by
                    // UIWidgets.SlashedToIsoDate before sending.
                    new Services().editCustomer(getActivity(), firstName.getText().toString(), lastName.getText().toString(), UIWidgets.SlashedToIsoDate(txtDOB.getText().toString()), new ResultCallback() {
                        @Override
                        public void success(Object result) {
                            // Only a Customer result replaces the shared Constants.customer and is
                            // saved with UIWidgets.SaveCustomer; any other result type is ignored
                            // without feedback.
                            if (result instanceof Customer) {
                                Constants.customer = (Customer) result;
                                UIWidgets.SaveCustomer(getActivity(), Constants.customer);
                                new InfoDialog(getActivity(), "Success", getString(R.string.customer_updated), true, new Callback() {
                                    @Override
                                    public void result(Object result) {

                                    }
                                }).show();
                            }
                        }

                        @Override
                        public void fail(ErrorCodes code, String errorMsg) {
                            new InfoDialog(getActivity(), "Error", errorMsg, true, new Callback() {
                                @Override
                                public void result(Object result) {

                                }
                            }).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.txtAddaddress: {
                Intent intent = new Intent(getActivity(), AddAddressDialog.class);
                // With no addresses loaded, isbilling and isshipping are both passed as true; once
                // any exist, both are passed as false.
                if (listAddress != null && listAddress.size() > 0) {
                    intent.putExtra("isbilling", false);
                    intent.putExtra("isshipping", false);
                }
                else {
                    intent.putExtra("isbilling", true);
                    intent.putExtra("isshipping", true);
                }
                // Request code 100 is what onActivityResult matches to reload the list.
                startActivityForResult(intent,100);
                break;
            }
        }
    }

    /**
     * Loads all addresses asynchronously; the container fields must already be bound because
     * success calls designLay. A failure leaves the list and the views as they were.
     */
    private void callService() throws JSONException {
        new Services().getAllAddress(getActivity(), new ResultCallback() {
            @Override
            public void success(Object result) {
                // Clearing first keeps repeated loads, such as after an edit or delete, from
                // duplicating entries.
                listAddress.clear();
                listAddress.addAll((List<Address>) result);
                designLay();
            }

            @Override
            public void fail(ErrorCodes code, String errorMsg) {

            }
        });

    }


  /**
   * Billing is checked first, so an address flagged both billing and shipping lands only in the
   * billing container. Shipping and unflagged addresses go to the shipping container, each
   * followed by a 25 dp spacer, and only unflagged ones get a delete button. For example A
   * (billing and shipping), B (shipping), C (neither) gives billing: A; shipping: B, spacer, C,
   * spacer.
   */
  private void designLay() {
        // Clearing both containers first makes repeated calls replace rows rather than append to
        // them.
        billingAddressContainer.removeAllViews();
        shippingAddressContainer.removeAllViews();

        for (Address address : listAddress) {
            if(address.isBilling()) {
                // The fragment is passed both as the host for startActivityForResult and as the
                // Callback the row calls after a delete.
                Edit_AddressItemView addressItemView = new Edit_AddressItemView(getActivity(), this, address, this, false);
                billingAddressContainer.addView(addressItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            else if(address.isShipping()) {
                Edit_AddressItemView addressItemView = new Edit_AddressItemView(getActivity(), this, address, this, false);
                shippingAddressContainer.addView(addressItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view = new View(getActivity());
                shippingAddressContainer.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(),25)));
            }
            else{
                Edit_AddressItemView addressItemView = new Edit_AddressItemView(getActivity(), this, address, this, true);
                shippingAddressContainer.addView(addressItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                View view = new View(getActivity());
                shippingAddressContainer.addView(view,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(),25)));
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for result(), which builds its dialog from this stored context.
        this.context = context;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both the add button here and each row's edit button start AddAddressDialog from this
        // fragment with code 100; the list is refetched only when the dialog also returns result
        // code 100.
        if(requestCode==100 && resultCode==100){
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void result(Object result) {
        new InfoDialog(context, "Success", getString(R.string.del_address), true, new Callback() {
            @Override
            public void result(Object result) {
                try {
                    callService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).show();
    }
}
