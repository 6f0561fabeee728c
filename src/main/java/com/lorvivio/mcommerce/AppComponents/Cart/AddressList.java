/*
 * Lets the user pick a billing or shipping address from mCommerceCart.addresses, chosen by the
 * "mode" extra, and sends that choice to the server. Rows come from myAddresses, the addresses not
 * flagged as billing, and each row is built against its matching index in the full list. Rows
 * report back through getCallback. An index makes that address the only one flagged for the mode,
 * while null reloads all addresses from getAllAddress. Save calls selectAddresses and then
 * finishes with result 100 after a shipping choice or 200 after a billing choice. Back also
 * finishes with 200, and a shipping save finishes with 300 when billing and shipping ids already
 * match.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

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
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class AddressList extends BaseActivity implements View.OnClickListener {

    private Button btnSave;
    TextView txtShippingAddress;
    /**
     * Rebuilt only in onCreate and after a server reload, so flag changes made by getCallback
     * alter the checkboxes but not which rows are listed.
     */
    List<Address> myAddresses = new ArrayList<Address>();
    AddressAdapter addressAdapter;
    ListView lstAddresses;
    TextView txtheaderAddress;
    String mode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addresslist);
        // The starting intent must carry extras with a "mode" string, because getExtras is
        // dereferenced directly.
        mode = getIntent().getExtras().getString("mode");
        UIWidgets.changeTitleBar(AddressList.this,"Cart");
        UIWidgets.setMetrics(this);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_action_arrow_left_);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.heading_textcolor), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtShippingAddress = (TextView)findViewById(R.id.txtAddaddress);
        txtheaderAddress = (TextView)findViewById(R.id.txtheaderAddress);

        btnSave = (Button) findViewById(R.id.save_continue);
        lstAddresses = (ListView)findViewById(R.id.lstaddresses);
        btnSave.setOnClickListener(this);

        addressAdapter = new AddressAdapter();
        lstAddresses.setAdapter(addressAdapter);

        txtShippingAddress.setOnClickListener(this);

        if (mode.equalsIgnoreCase("billing")) {
            txtheaderAddress.setText(getString(R.string.billingAddresses));
        } else {
            txtheaderAddress.setText(getString(R.string.shipping_addresses));
        }

        // Same filter as in callService, so the first screen lists every address not currently
        // flagged as billing.
        for(Address address:mCommerceCart.addresses)
        {
            if(!address.isBilling())
            {
                myAddresses.add(address);
            }
        }
    }

    @Override
    public void getCallback(Object obj) {
        if(obj!=null)
        {
            // AddressItemView passes its row position, an index into mCommerceCart.addresses, and
            // it is recovered here by parsing its text.
            int index = Integer.parseInt(obj.toString());

            if (mode.equalsIgnoreCase("shipping")) {
                // Nothing changes when the address is already flagged, which is why unchecking a
                // selected row has no effect. Otherwise it is flagged and every other address is
                // cleared; for example, with three addresses and index 1, addresses 0 and 2 lose
                // the flag and only 1 keeps it.
                if (!mCommerceCart.addresses.get(index).isShipping()) {
                    mCommerceCart.addresses.get(index).setIsShipping(true);
                    for (int i = 0; i < mCommerceCart.addresses.size(); i++) {
                        if (i != index) {
                            mCommerceCart.addresses.get(i).setIsShipping(false);
                        }
                    }
                }
            } else if (mode.equalsIgnoreCase("billing")) {
                if (!mCommerceCart.addresses.get(index).isBilling()) {

                    mCommerceCart.addresses.get(index).setIsBilling(true);
                    for (int i = 0; i < mCommerceCart.addresses.size(); i++) {
                        if (i != index) {
                            mCommerceCart.addresses.get(i).setIsBilling(false);
                        }
                    }
                }
            }
        }
        else
        {
            try {
                callService();
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        // Runs on both paths, and because getView builds a fresh row each time, every checkbox is
        // redrawn from the updated flags; on the reload path it runs before the server replies,
        // and the success handler notifies again once data arrives.
        addressAdapter.notifyDataSetChanged();
    }

    private void callService() throws JSONException {
        new Services().getAllAddress(AddressList.this, new ResultCallback() {
            @Override
            public void success(Object data) {
                // Both lists are cleared and refilled from the reply so that the indexes rows hold
                // match the new contents; on failure the lists are left as they were.
                mCommerceCart.addresses.clear();
                myAddresses.clear();
                mCommerceCart.addresses.addAll((List) data);
                for(Address address:mCommerceCart.addresses)
                {
                    if(!address.isBilling())
                    {
                        myAddresses.add(address);
                    }
                }
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(ErrorCodes error, String message) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case (R.id.save_continue): {

                if (mode.equalsIgnoreCase("billing")) {
                    selectBilling();
                } else {
                    selectShipping();
                }
                break;
            }
            case (R.id.txtAddaddress):
            {
                Intent intent = new Intent(AddressList.this, AddAddressDialog.class);
                // Billing mode asks the dialog to flag the new address as billing, while shipping
                // mode sends both flags as false.
                if (mode.equalsIgnoreCase("billing")) {
                    intent.putExtra("isbilling", true);
                    intent.putExtra("isshipping", false);
                } else {
                    intent.putExtra("isbilling", false);
                    intent.putExtra("isshipping", false);
                }

                startActivityForResult(intent, 100);
                break;
            }
        }
    }

    private void selectShipping() {
        String billingAddressId = "";
        String shippingAddressId = "";
        // If more than one address carries a flag, the last one in list order supplies the id.
        for (Address address : mCommerceCart.addresses) {
            if (address.isBilling()) {
                billingAddressId = address.getAddress_id();
            }

            if (address.isShipping()) {
                shippingAddressId = address.getAddress_id();
            }
        }

        // Ids that match, compared ignoring case, finish with result 300 without calling
        // selectAddresses.
        if (billingAddressId.equalsIgnoreCase(shippingAddressId))
        {
            setResult(300);
            finish();
        } else
        {
            // With no shipping address flagged, a warning is shown and the activity stays open.
            if (!shippingAddressId.isEmpty())
            {
                try {
                    // The current billing id is resent alongside the chosen shipping id; only on
                    // success does the activity finish with 100, while failure shows the server's
                    // message.
                    new Services().selectAddresses(AddressList.this, billingAddressId, shippingAddressId, new ResultCallback() {
                        @Override
                        public void success(Object data) {
                            setResult(100);
                            finish();
                        }

                        @Override
                        public void fail(ErrorCodes error, String message) {
                            new InfoDialog(AddressList.this, "Error", message, true, new com.lorvivio.mcommerce.NetworkController.Callback() {
                                @Override
                                public void result(Object o) {

                                }
                            }).show();
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else
            {
                new InfoDialog(AddressList.this, "Warning", getString(R.string.warning_select_add), true, new com.lorvivio.mcommerce.NetworkController.Callback() {
                    @Override
                    public void result(Object o) {

                    }
                }).show();
            }
        }
    }

    private void selectBilling() {
        String addressId = "";
        for (Address address : mCommerceCart.addresses) {
            if (address.isBilling()) {
                addressId = address.getAddress_id();
            }
        }

        if (!addressId.isEmpty())
        {
            try {
                // The same id fills both the billing and shipping arguments; success finishes with
                // 200, and failure shows the server's message and keeps the screen open.
                new Services().selectAddresses(AddressList.this, addressId, addressId, new ResultCallback() {
                    @Override
                    public void success(Object data) {
                        setResult(200);
                        finish();

                    }

                    @Override
                    public void fail(ErrorCodes error, String message) {
                        new InfoDialog(AddressList.this, "Error", message, true, new com.lorvivio.mcommerce.NetworkController.Callback() {
                            @Override
                            public void result(Object o) {

                            }
                        }).show();
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            new InfoDialog(AddressList.this, "Warning", getString(R.string.warning_select_add), true, new com.lorvivio.mcommerce.NetworkController.Callback() {
                @Override
                public void result(Object o) {

                }
            }).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Uses the same code as a successful billing save, so the caller cannot tell the two apart
        // by result code.
        setResult(200);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Routes the toolbar up arrow through the same result and finish as the back key.
        onBackPressed();
        return true;
    }

    class AddressAdapter extends BaseAdapter
    {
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
            int indexLocation=0;
            // Finds where this row's address sits in the full list by id, compared ignoring case,
            // because AddressItemView indexes that list; the last match wins and 0 is used if none
            // matches. Example: full list [A billing, B, C] gives myAddresses [B, C], so position
            // 0 maps to index 1.
            for(Address address:mCommerceCart.addresses)
            {
                if(address.getAddress_id().equalsIgnoreCase(myAddresses.get(position).getAddress_id()))
                {
                    indexLocation=mCommerceCart.addresses.indexOf(address);
                }
            }

            // A new row is built on every call and convertView is not reused, so each redraw reads
            // the flags afresh.
            return new AddressItemView(AddressList.this, indexLocation, true, mode);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the add link here and edit in AddressItemView start the dialog with request 100;
        // only a result of 100 reloads all addresses through getCallback(null).
        if (requestCode == 100 && resultCode == 100) {
            getCallback(null);
        }
    }
}
