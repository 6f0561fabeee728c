/*
 * Builds one selectable address row for AddressListBuyNow. It fills the row from the entry at the
 * given index of the shared mCommerceBuyNow.addresses list, and mode picks whether the checkbox
 * mirrors the billing or the shipping flag. Ticking, and deleting after a confirm, both report
 * back through the host activity's getCallback: a position asks it to select that address, and
 * null asks it to reload every address from the server. Edit opens AddAddressDialog with request
 * code 100, which the host handles in onActivityResult. The checkbox and delete paths cast the
 * context to AddressListBuyNow, so the row only works inside that activity.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Cart.AddAddressDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.ConfirmDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import org.json.JSONException;

/**
 * Custom view layout to display Addresses
 */

public class AddressItemViewBuyNow extends LinearLayout implements View.OnClickListener {

    private TextView customer_name;
    private TextView customer_address1;
    private TextView customer_address2;
    private TextView customer_city_pincode;
    private TextView customer_region;
    private TextView customer_phone_no;
    private TextView customer_country;
    private ImageButton btnEdit;
    private CheckBox btnSelect;
    private ImageButton btnDelete;
    private Button btnSave;

    LayoutInflater mInflater;
    Context context;

    Address address;

    /**
     * position indexes the full mCommerceBuyNow.addresses list, not the host's filtered list. A
     * mode of "billing" (any case) binds the checkbox to the billing flag, and any other value
     * binds it to the shipping flag. When isEditable is false, all three row controls are hidden.
     */
    public AddressItemViewBuyNow(final Context context, final int position, boolean isEditable, final String mode) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;

        // The layout is inflated without a parent, so the layout params passed to addView at the
        // end are the ones that apply.
        final View itemView = mInflater.inflate(R.layout.address_view, null);

        customer_name = (TextView) itemView.findViewById(R.id.customer_name);
        customer_address1 = (TextView) itemView.findViewById(R.id.customer_address1);
        customer_address2 = (TextView) itemView.findViewById(R.id.customer_address2);
        customer_city_pincode = (TextView) itemView.findViewById(R.id.customer_city_pincode);
        customer_region = (TextView) itemView.findViewById(R.id.customer_region);
        customer_phone_no = (TextView) itemView.findViewById(R.id.customer_phone_no);
        customer_country = (TextView) itemView.findViewById(R.id.customer_country);

        btnEdit = (ImageButton) itemView.findViewById(R.id.address_edit);
        btnSelect = (CheckBox) itemView.findViewById(R.id.address_sel);
        btnDelete = (ImageButton) itemView.findViewById(R.id.address_del);

        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        address = mCommerceBuyNow.addresses.get(position);


        // The listener is registered before the initial setChecked below, so it also fires for
        // that call. The flag comparison keeps it quiet there: with isBilling true,
        // setChecked(true) arrives with isChecked true and nothing is sent.
        btnSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(mode.equalsIgnoreCase("billing"))
                {
                    // Only a real user change reaches the host. Ticking an unflagged row (false vs
                    // true) sends the position. Unticking a flagged row also sends it, but the
                    // host changes nothing for an already-flagged address, and its list refresh
                    // rebuilds the row ticked again.
                    if(address.isBilling()!=isChecked) {
                        ((AddressListBuyNow) context).getCallback(position);
                    }
                }
                else {
                    if(address.isShipping()!=isChecked) {
                        ((AddressListBuyNow) context).getCallback(position);
                    }
                }
            }
        });

        if(mode.equalsIgnoreCase("billing"))
        {
            btnSelect.setChecked(address.isBilling());
        }
        else {
            btnSelect.setChecked(address.isShipping());
        }




        customer_name.setText(address.getFirstname()+" "+address.getLastname());
        customer_address1.setText(address.getAddress1());
        customer_address2.setText(address.getAddress2());
        customer_city_pincode.setText(address.getCity()+" - "+address.getPostcode());
        customer_region.setText(address.getRegion());
        customer_country.setText(address.getCountryId());
        customer_phone_no.setText("Phone no. : "+address.getTelephone());


        if(!isEditable)
        {
            btnEdit.setVisibility(GONE);
            btnSelect.setVisibility(GONE);
            btnDelete.setVisibility(GONE);
        }

        addView(itemView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.address_edit: {
                Intent i = new Intent(context, AddAddressDialog.class);
                // The host reloads the list only when the dialog finishes with result code 100,
                // because it checks this request code 100 against that result.
                i.putExtra("address", address);
                ((AppCompatActivity) context).startActivityForResult(i, 100);
                break;

            }
            case R.id.address_del: {
                // The status passed to the callback is not examined, so the delete request runs
                // whenever the dialog invokes it.
                new ConfirmDialog(getContext(), "Delete Address", "Are you sure?", new Callback() {
                    @Override
                    public void result(Object status) {
                        try {
                            // On success, getCallback(null) makes the host fetch the full address
                            // list again and rebuild its rows.
                            new Services().deleteAddress(context, address.getAddress_id(), new ResultCallback() {
                                @Override
                                public void success(Object obj) {

                                    ((AddressListBuyNow) context).getCallback(null);
                                }

                                @Override
                                public void fail(ErrorCodes error, String msg) {
                                    // The failure dialog's callback is empty, so the row and the
                                    // list stay as they were.
                                    new InfoDialog(context, "Error", context.getString(R.string.error_address_delete), true, new Callback() {
                                        @Override
                                        public void result(Object object) {

                                        }
                                    }).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }

                ).show();
                break;
            }

        }
    }

    /**
     * Toggling fires the checked-change listener, so this can call the host's getCallback just as
     * a user tap would.
     */
    public void updateSelect()
    {
        btnSelect.toggle();
    }

    /**
     * Overrides View.isSelected to report the checkbox state instead of the view's own selected
     * state.
     */
    @Override
    public boolean isSelected() {
        return btnSelect.isChecked();
    }
}
