/*
 * Lets the customer pick a billing or shipping address during Buy Now, depending on the "mode"
 * intent extra. The activity lists the non-billing addresses from the shared
 * mCommerceBuyNow.addresses list, and each row is an AddressItemViewBuyNow that calls back into
 * getCallback. With a position, getCallback makes that address the only one holding the mode's
 * flag. With null, it re-fetches all addresses through callService. Save-and-continue sends the
 * flagged ids with Services.selectAddresses and finishes with a result code: 300 when billing and
 * shipping match with no request, 100 after shipping is saved, 200 after billing is saved, and 500
 * on back or up.
 */
package com.lorvivio.mcommerce.AppComponents.BuyNow;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.Cart.AddAddressDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * List all the shipping and billing addresses of customer
 */

public class AddressListBuyNow extends BaseActivity implements View.OnClickListener {

    TextView txtShippingAddress;
    TextView txtheaderAddress;

    private Button btnSave;


    ListView lstAddresses;

    /**
     * Compared case-insensitively with "billing" and "shipping" to choose headers, flag handling
     * and which save routine runs.
     */
    String mode;

    // Listings data
    List<Address> myAddresses = new ArrayList<>();

    AddressAdapter addressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_addresslist);

        mode = getIntent().getExtras().getString("mode");

        UIWidgets.changeTitleBar(this, "Buy Now");

        UIWidgets.setMetrics(this);

        // Tints the back-arrow drawable with the heading color before it is set as the action
        // bar's up indicator.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_left);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.heading_textcolor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtShippingAddress = (TextView) findViewById(R.id.txtAddaddress);
        txtheaderAddress = (TextView) findViewById(R.id.txtheaderAddress);

        btnSave = (Button) findViewById(R.id.save_continue);
        lstAddresses = (ListView) findViewById(R.id.lstaddresses);

        btnSave.setOnClickListener(this);

        addressAdapter = new AddressAdapter();
        lstAddresses.setAdapter(addressAdapter);

        txtShippingAddress.setOnClickListener(this);


        if(mode.equalsIgnoreCase("billing"))
        {
            txtheaderAddress.setText(getString(R.string.billingAddresses));
        }
        else {
            txtheaderAddress.setText(getString(R.string.shipping_addresses));
        }


        // Addresses flagged as billing are left out of the rows, whatever the mode.
        for (Address address : mCommerceBuyNow.addresses) {

            if (!address.isBilling()) {
                myAddresses.add(address);
            }
        }

    }

    /**
     * object is a row position whose toString parses to an index into the full shared list. For
     * example, with A, B and C where B is shipping, ticking C in shipping mode sets C's flag and
     * clears A and B. An address that already holds the flag changes nothing. A mode that is
     * neither "billing" nor "shipping" also changes nothing.
     */
    @Override
    public void getCallback(Object object) {
        if (object != null) {
            int pos = Integer.parseInt(object.toString());
            if (mode.equalsIgnoreCase("shipping") && !mCommerceBuyNow.addresses.get(pos).isShipping()) {
                if (!mCommerceBuyNow.addresses.get(pos).isShipping()) {

                    mCommerceBuyNow.addresses.get(pos).setIsShipping(true);

                    for (int i = 0; i < mCommerceBuyNow.addresses.size(); i++) {
                        if (i != pos) {
                            mCommerceBuyNow.addresses.get(i).setIsShipping(false);
                        }
                    }
                }
            } else  if (mode.equalsIgnoreCase("billing") && !mCommerceBuyNow.addresses.get(pos).isBilling()) {
                if (!mCommerceBuyNow.addresses.get(pos).isBilling()) {

                    mCommerceBuyNow.addresses.get(pos).setIsBilling(true);

                    for (int i = 0; i < mCommerceBuyNow.addresses.size(); i++) {
                        if (i != pos) {
                            mCommerceBuyNow.addresses.get(i).setIsBilling(false);
                        }
                    }
                }
            }
        } else {
            try {
                callService();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // This refresh runs before a reload started by callService can finish; that reload's
        // success handler refreshes again with the new data.
        addressAdapter.notifyDataSetChanged();
    }

    /**
     * On success, the shared list is replaced with the server's list and the filtered rows are
     * rebuilt from it. On failure, nothing is shown and both lists keep their old contents.
     */
    private void callService() throws JSONException {
        new Services().getAllAddress(this, new ResultCallback() {
            @Override
            public void success(Object obj) {
                mCommerceBuyNow.addresses.clear();
                myAddresses.clear();
                mCommerceBuyNow.addresses.addAll((List<Address>)obj);
                for (Address address : mCommerceBuyNow.addresses) {

                    if (!address.isBilling()) {
                        myAddresses.add(address);
                    }
                }

                addressAdapter.notifyDataSetChanged();

            }

            @Override
            public void fail(ErrorCodes error, String msg) {
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_continue:
                if(mode.equalsIgnoreCase("billing"))
                {
                    selectBilling();
                }
                else {
                    selectShipping();
                }

                break;
            case R.id.txtAddaddress:
                Intent i = new Intent(AddressListBuyNow.this, AddAddressDialog.class);
                // Request code 100 is matched in onActivityResult, so a newly added address
                // triggers a reload.
                startActivityForResult(i, 100);
                break;

        }
    }

    /**
     * If several addresses carry a flag, the last one in list order wins. Matching, non-empty
     * billing and shipping ids finish with result 300 and send no request. A differing, non-empty shipping id
     * is sent to the server and finishes with 100 once it succeeds. With no shipping address the
     * user gets a warning and stays on the screen.
     */
    private void selectShipping() {
        String billingID = "";
        String shippingID = "";
        // No break, so the last flagged address in list order sets each id. An id stays "" when no
        // address carries that flag.
        for (Address address : mCommerceBuyNow.addresses) {

            if (address.isBilling()) {
                billingID = address.getAddress_id();
            }
            if (address.isShipping()) {
                shippingID = address.getAddress_id();
            }

        }

        // The ids are compared ignoring case. An empty billing id never matches, so the request
        // path is taken.
        if(!billingID.isEmpty() && billingID.equalsIgnoreCase(shippingID))
        {
            setResult(300);
            finish();
        }
        else {
            if (!shippingID.isEmpty()) {
                try {
                    // Sends both ids together, and billingID may still be empty if no address is
                    // flagged as billing.
                    new Services().selectAddresses(this, billingID, shippingID, new ResultCallback() {
                        @Override
                        public void success(Object obj) {
                            setResult(100);
                            finish();

                        }

                        @Override
                        public void fail(ErrorCodes error, String msg) {
                            new InfoDialog(AddressListBuyNow.this, "Error", msg, true, new Callback() {
                                @Override
                                public void result(Object object) {

                                }
                            }).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                new InfoDialog(this, "Warning", getString(R.string.warning_select_add), true, new Callback() {
                    @Override
                    public void result(Object object) {

                    }
                }).show();
            }
        }
    }

    /**
     * Picks the last billing-flagged address and sends its id as both billing and shipping. It
     * finishes with 200 on success, shows the server message on failure, and warns the user if
     * none is flagged.
     */
    private void selectBilling() {
        String billingID = "";

        for (Address address : mCommerceBuyNow.addresses) {

            if (address.isBilling()) {
                billingID = address.getAddress_id();
            }

        }

        if (!billingID.isEmpty()) {
            try {
                new Services().selectAddresses(this, billingID, billingID, new ResultCallback() {
                    @Override
                    public void success(Object obj) {
                        setResult(200);
                        finish();

                    }

                    @Override
                    public void fail(ErrorCodes error, String msg) {
                        new InfoDialog(AddressListBuyNow.this, "Error", msg, true, new Callback() {
                            @Override
                            public void result(Object object) {

                            }
                        }).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            new InfoDialog(this, "Warning", getString(R.string.warning_select_add), true, new Callback() {
                @Override
                public void result(Object object) {

                }
            }).show();
        }
    }

    /**
     * Rows come from the filtered myAddresses, but each item view needs an index into the full
     * shared list.
     */
    class AddressAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return myAddresses.size();
        }

        @Override
        public Object getItem(int position) {
            return myAddresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Maps a filtered position to its full-list index by matching address ids without
            // regard to case, and the last match wins. With [A(billing), B, C] and rows [B, C],
            // position 1 finds C and passes 2. If no id matches, 0 is passed.
            int pos = 0;

            for (Address address : mCommerceBuyNow.addresses)
            {
                if (address.getAddress_id().equalsIgnoreCase(myAddresses.get(position).getAddress_id())) {

                    pos = mCommerceBuyNow.addresses.indexOf(address);
                }
            }


            // convertView is ignored, so a fresh row is built on every call and each row re-reads
            // its flags.
            return new AddressItemViewBuyNow(AddressListBuyNow.this, pos, true,mode);
        }
    }

    /**
     * Result 500 tells the caller that no address was confirmed.
     */
    @Override
    public void onBackPressed() {
        setResult(500);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Both the add-address link here and each row's edit button use request code 100. Only a
     * matching result of 100 triggers a reload.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 100) {
            getCallback(null);
        }
    }
}
