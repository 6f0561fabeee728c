/*
 * Renders one saved address as a card in the profile screen and handles its edit and delete
 * buttons. The constructor inflates address_view, fills its text fields from the Address, hides
 * the selection checkbox and shows the delete button only when isDeleteable is true. Edit reopens
 * AddAddressDialog through the hosting fragment, and delete asks for confirmation, calls
 * Services.deleteAddress, and reports success to the caller's Callback.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens.RightMenu;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class Edit_AddressItemView extends LinearLayout implements View.OnClickListener {

    /**
     * Notified with null once the server confirms a delete; the caller decides how to refresh.
     */
    private Callback callback;

    Address address;
    private TextView customer_name,customer_address1,customer_address2,customer_city_pincode,customer_region,customer_phone_no,customer_country;
    private CheckBox btnSelect;
    private ImageButton btnDelete,btnEdit;
    private Button btnSave;
    Context context;
    /**
     * Kept as a field so the delete success handler can dismiss the confirmation dialog it was
     * started from.
     */
    ConfirmDialog dialog;
    /**
     * Used to launch the edit screen so its result is delivered to that fragment's
     * onActivityResult.
     */
    private Fragment fragment;
    LayoutInflater mInflater;

    public Edit_AddressItemView(Context context, Fragment fragment, Address address, Callback callback,boolean isDeleteable) {
        super(context);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.address = address;
        this.callback = callback;
        this.fragment = fragment;
        View view = mInflater.inflate(
                R.layout.address_view, null);
        customer_name = (TextView) view.findViewById(R.id.customer_name);
        customer_address1 = (TextView) view.findViewById(R.id.customer_address1);
        customer_address2 = (TextView) view.findViewById(R.id.customer_address2);
        customer_city_pincode = (TextView) view.findViewById(R.id.customer_city_pincode);
        customer_region = (TextView) view.findViewById(R.id.customer_region);
        customer_phone_no= (TextView) view.findViewById(R.id.customer_phone_no);
        customer_country = (TextView) view.findViewById(R.id.customer_country);

        btnEdit = (ImageButton) view.findViewById(R.id.address_edit);
        btnSelect = (CheckBox) view.findViewById(R.id.address_sel);
        btnDelete = (ImageButton) view.findViewById(R.id.address_del);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        customer_name.setText(address.getFirstname()+" "+address.getLastname());
        customer_address1.setText(address.getAddress1());
        customer_address2.setText(address.getAddress2());
        // City and postcode share one line, e.g. "Springfield" and "12345" show as "Springfield -
        // 12345".
        customer_city_pincode.setText(address.getCity()+" - "+address.getPostcode());
        customer_region.setText(address.getRegion());
        customer_country.setText(address.getCountryId());
        customer_phone_no.setText("Phone no. : "+address.getTelephone());

        // The checkbox is hidden in every row created by this class; only the delete button's
        // visibility varies.
        btnSelect.setVisibility(View.GONE);
        if(!isDeleteable)
            btnDelete.setVisibility(View.GONE);
        else
            btnDelete.setVisibility(View.VISIBLE);

        // The inflated layout was created without a parent, so it is added here as this layout's
        // child at full width.
        this.addView(view, new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.address_edit:{
                Intent intent = new Intent(context, AddAddressDialog.class);
                // Passing the existing address lets the dialog edit it; request code 100 matches
                // what the fragment checks for.
                intent.putExtra("address",address);
                fragment.startActivityForResult(intent,100);
                break;
            }
            case R.id.address_del:{
                // The delete request is sent only from the confirm dialog's callback.
                dialog = new ConfirmDialog(context, "Are you sure?", "You want to delete address?", new Callback() {
                    @Override
                    public void result(Object result) {
                        try {
                            new Services().deleteAddress(context, address.getAddress_id(), new ResultCallback() {
                                @Override
                                public void success(Object result) {
                                    // The confirmation dialog is closed first, then the caller is
                                    // notified so it can refresh.
                                    dialog.dismiss();
                                    callback.result(null);
                                }

                                @Override
                                public void fail(ErrorCodes code, String errorMsg) {
                                    // A failed delete shows a fixed error string rather than the
                                    // server message, and the row stays in place.
                                    new InfoDialog(context, "Error", context.getString(R.string.error_address_delete), true, new Callback() {
                                        @Override
                                        public void result(Object result) {

                                        }
                                    }).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                dialog.show();
                break;
            }
        }
    }
}
