/*
 * Shows one saved address as a row inside AddressList, reading it by index from the shared
 * mCommerceCart.addresses list, with a checkbox for billing or shipping depending on the mode. It
 * keeps no selection state of its own and hands every action back to the host AddressList. A
 * changed checkbox reports the row's index through getCallback. A successful delete reports null
 * so the host reloads every address. Edit starts AddAddressDialog with request code 100 so the
 * host's onActivityResult can reload. The checkbox only mirrors the address's stored flag each
 * time the row is rebuilt.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import org.json.JSONException;

public class AddressItemView extends LinearLayout implements View.OnClickListener {
    LayoutInflater mInflater;
    Context context;
    Address address;
    private TextView customer_name, customer_address1, customer_address2, customer_city_pincode, customer_region, customer_phone_no, customer_country;
    private ImageButton btnEdit, btnDelete;
    private CheckBox btnSelect;
    private Button btnSave;

    /**
     * position indexes mCommerceCart.addresses, not the adapter's filtered list, and context must
     * be an AddressList because both the listener and onClick cast it to one; passing enabled as
     * false hides edit, select and delete for a read-only row.
     */
    public AddressItemView(final Context context, final int position, boolean enabled, final String mode) {
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        View v = mInflater.inflate(R.layout.address_view, null);
        customer_name = (TextView) v.findViewById(R.id.customer_name);
        customer_address1 = (TextView) v.findViewById(R.id.customer_address1);
        customer_address2 = (TextView) v.findViewById(R.id.customer_address2);
        customer_city_pincode = (TextView) v.findViewById(R.id.customer_city_pincode);
        customer_region = (TextView) v.findViewById(R.id.customer_region);
        customer_phone_no = (TextView) v.findViewById(R.id.customer_phone_no);
        customer_country = (TextView) v.findViewById(R.id.customer_country);
        btnEdit = (ImageButton) v.findViewById(R.id.address_edit);
        btnSelect = (CheckBox) v.findViewById(R.id.address_sel);
        btnDelete = (ImageButton) v.findViewById(R.id.address_del);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        address = mCommerceCart.addresses.get(position);
        // The listener is attached before the initial setChecked call below, so that call fires it
        // too; comparing the new state with the stored flag keeps that first call silent, because
        // checkbox and flag then agree.
        btnSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Any mode other than "billing" is treated as shipping. Unchecking an already
                // selected address also reports the index, but AddressList only changes flags for
                // an address not yet selected, so the rebuilt row shows it checked again.
                if (mode.equalsIgnoreCase("billing"))
                {
                    if(address.isBilling() != isChecked){
                        ((AddressList)context).getCallback(position);
                    }
                }
                else
                {
                    if(address.isShipping() != isChecked){
                        ((AddressList)context).getCallback(position);
                    }
                }

            }
        });
        if(mode.equalsIgnoreCase("billing"))
        {
            btnSelect.setChecked(address.isBilling());
        }
        else
        {
            btnSelect.setChecked(address.isShipping());
        }

        customer_name.setText(address.getFirstname() + " " + address.getLastname());
        customer_address1.setText(address.getAddress1());
        customer_address2.setText(address.getAddress2());
        customer_city_pincode.setText(address.getCity() + " - " + address.getPostcode());
        customer_region.setText(address.getRegion());
        customer_country.setText(address.getCountryId());
        customer_phone_no.setText("Phone no. : " + address.getTelephone());
        if (!enabled) {
            btnEdit.setVisibility(View.GONE);
            btnSelect.setVisibility(View.GONE);
            btnDelete.setVisibility(View.GONE);
        }
        addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case (R.id.address_edit): {
                // The address itself travels as an intent extra; request code 100 pairs with
                // AddressList.onActivityResult, which reloads only when the dialog also returns
                // result 100.
                Intent intent = new Intent(context, AddAddressDialog.class);
                intent.putExtra("address", address);
                ((AppCompatActivity) context).startActivityForResult(intent, 100);
                break;
            }
            case (R.id.address_del): {
                // The row is not removed locally: on success getCallback(null) makes AddressList
                // fetch the whole list again, and on failure a fixed error string is shown instead
                // of the server's message.
                try {
                    new Services().deleteAddress(context, address.getAddress_id(), new ResultCallback() {
                        @Override
                        public void success(Object data) {
                            ((AddressList)context).getCallback(null);
                        }

                        @Override
                        public void fail(ErrorCodes error, String message) {
                            new InfoDialog(context, "Error", context.getString(R.string.error_address_delete), true, new Callback() {
                                @Override
                                public void result(Object obj) {
                                }
                            }).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Toggling goes through the checkbox, so the change listener runs and reports the index just
     * as a tap would.
     */
    public void updateSelect() {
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
