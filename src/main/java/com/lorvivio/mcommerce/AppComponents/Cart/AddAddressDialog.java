/*
 * Collects a postal address in a form, either editing an Address passed in the intent or creating
 * a new one, and sends it to the server through Services. Countries and their states are fetched
 * once at start; the reply fills countryList and stateList and, through BuildList, the two
 * spinners, whose listeners copy the chosen names into txtCountry and txtState and the matching
 * ids into countryCode and stateCode. Leaving the mobile or pincode field starts a lookup whose
 * reply fills other fields, and tapping the frame opens place autocomplete, whose chosen place is
 * fetched and written into the fields. On submit the fields are validated and, for a billing
 * address, an OTP is generated and the add or update request is sent only from OTPDialog's
 * callback. The activity finishes with result 100 after a confirmed save and 500 on cancel or
 * close.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.AppComponents.Dialogs.OTPDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.Pojo.MyPlace;
import com.lorvivio.mcommerce.Pojo.Orders.Country;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The form's shared state is the pair of id fields countryCode and stateCode, which the spinner
 * listeners and state matching set and both submit paths read.
 */
public class AddAddressDialog extends BaseActivity implements View.OnClickListener, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Tapping this container opens the place autocomplete overlay.
     */
    FrameLayout frameLayout;
    /**
     * The country spinner carries a "Select Country" placeholder at position 0, so its position p
     * maps to countryList index p - 1; the state spinner has no placeholder, so its position
     * indexes stateList directly.
     */
    private Spinner spinnerCountry, spinnerState;
    /**
     * txtState and txtCountry hold the values that are submitted; the spinner listeners, the
     * lookups and the place picker all write into them. txtEmail is shown and filled, but both
     * submit paths take the email from Constants.customer instead.
     */
    private EditText txtFirstname, txtLastname, txtAddress1, txtAddress2, txtCity, txtPincode, txtState, txtCountry, txtMobile, txtEmail;
    private Button btnSubmit, btnCancel;
    private ImageButton btnClose;
    /**
     * Address being edited, read from the "address" extra; when non-null the form is in update
     * mode and this object is changed in place on submit.
     */
    private Address address;
    private boolean isUpdate;
    /**
     * Request code that marks the autocomplete result in onActivityResult.
     */
    int PLACE_AUTOCOMPLETE_REQUEST_CODE = 1;
    /**
     * countryList holds one entry per country in server order; stateList holds the states of every
     * country appended one after another, so it is not filtered by the selected country.
     */
    private List<Country> countryList, stateList;
    /**
     * Name lists backing the adapters; BuildList replaces both on each call, and country starts
     * with the placeholder.
     */
    List<String> country, state;
    /**
     * Stays null until BuildList builds the state spinner.
     */
    private ArrayAdapter<String> adapterState;
    /**
     * Set from the "isbilling" extra; a billing address goes through OTP confirmation before it is
     * sent, and a new one is marked default billing.
     */
    private boolean isBilling = false;
    /**
     * stateCode starts empty, so a submit without any state match sends an empty region id;
     * countryCode stays null until a country entry past the placeholder is handled.
     */
    private String stateCode = "", countryCode;
    private boolean firstAddress = false;
    /**
     * Set from the "isshipping" extra; used only to mark a new address as default shipping.
     */
    private boolean isShipping = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addaddress);
        // Orientation is fixed to portrait only below API 26 (Android 8.0); on later releases the
        // call is skipped and the requested orientation is left as it is.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Both lists must exist before the country request starts, because its success callback
        // appends to them and builds the spinner adapters from them.
        countryList = new ArrayList<>();
        stateList = new ArrayList<>();
        getAllCountries();
        // A missing "address" extra leaves address null, which selects add mode below; both flags
        // default to false.
        if (getIntent() != null) {
            address = getIntent().getParcelableExtra("address");
            isBilling = getIntent().getBooleanExtra("isbilling", false);
            isShipping = getIntent().getBooleanExtra("isshipping", false);
        }
        frameLayout = findViewById(R.id.frame_layout);
        spinnerCountry = findViewById(R.id.spinner_country);
        spinnerState = findViewById(R.id.spinner_state);
        txtFirstname = findViewById(R.id.txtFirstname);
        txtLastname = findViewById(R.id.txtLastname);
        txtAddress1 = findViewById(R.id.txtAddress1);
        txtAddress2 = findViewById(R.id.txtAddress2);
        txtCity = findViewById(R.id.txtCity);
        txtPincode = findViewById(R.id.txtPincode);
        txtState = findViewById(R.id.txtState);
        txtCountry = findViewById(R.id.txtCountry);
        txtMobile = findViewById(R.id.txtMobileNo);
        btnSubmit = findViewById(R.id.btnSubmit);
        btnCancel = findViewById(R.id.btnCancel);
        btnClose = findViewById(R.id.btnClose);
        txtEmail = findViewById(R.id.txtEmail);
        // Chooses how the state is entered: for India the state spinner is shown and its current
        // entry copied into txtState, for any other country a free-text state field replaces it.
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerCountry.getSelectedItem().toString().equalsIgnoreCase("India")) {
                    spinnerState.setVisibility(View.VISIBLE);
                    txtState.setVisibility(View.GONE);
                    txtCountry.setText(spinnerCountry.getSelectedItem().toString());
                    txtState.setText(spinnerState.getSelectedItem().toString());
                    // position - 1 skips the placeholder, so for example position 3 reads
                    // countryList index 2.
                    int positon = spinnerCountry.getSelectedItemPosition();
                    countryCode = countryList.get(positon - 1).getId();
                } else {
                    txtCountry.setText(spinnerCountry.getSelectedItem().toString());
                    // Non-India states are typed, so the state text is emptied each time a
                    // non-India entry is selected.
                    spinnerState.setVisibility(View.GONE);
                    txtState.setText("");
                    txtState.setVisibility(View.VISIBLE);
                    int positon = spinnerCountry.getSelectedItemPosition();
                    // A change from a chosen country to another one (or the placeholder) clears
                    // city and pincode; the selection made once countries load (countryCode still
                    // null), or a repeated report of it, keeps the values prefilled from the address.
                    if (countryCode != null && (positon <= 0 || !countryCode.equals(countryList.get(positon - 1).getId()))) {
                        txtCity.setText("");
                        txtPincode.setText("");
                    }
                    // position 0 is the "Select Country" placeholder, which has no entry in countryList
                    if (positon > 0) {
                        // At the placeholder countryCode keeps its previous value, so the last
                        // real country chosen is still the one submitted.
                        countryCode = countryList.get(positon - 1).getId();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Mirrors the chosen state into txtState and also rewrites txtCountry from the country
        // spinner's current entry.
        spinnerState.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                txtCountry.setText(String.valueOf(spinnerCountry.getSelectedItem()));
                txtState.setText(spinnerState.getSelectedItem().toString());
                if (stateList.size() > 0) {
                    // The spinner position is used directly as a stateList index, which lines up
                    // because the state adapter is built from stateList in order with no
                    // placeholder.
                    stateCode = stateList.get(spinnerState.getSelectedItemPosition()).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // All four views are handled in onClick, dispatched by view id.
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnClose.setOnClickListener(this);
        frameLayout.setOnClickListener(this);
        // When the mobile field loses focus with text in it, a ten-digit number is sent to
        // servicePortal and the reply prefills the form; any other text marks the field as wrong
        // and sends nothing. For example " 9876543210 " passes after trimming, while "98765 43210"
        // fails because the inner space remains.
        txtMobile.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && !txtMobile.getText().toString().trim().equalsIgnoreCase("")) {
                    if (txtMobile.getText().toString().trim().matches("[0-9]{10}")) {
                        try {
                            new Services().servicePortal(AddAddressDialog.this, txtMobile.getText().toString(), new ResultCallback() {
                                @Override
                                public void success(Object result) {
                                    // Only a JSONObject reply is used; any other result type
                                    // leaves the form unchanged.
                                    if (result instanceof JSONObject) {
                                        try {
                                            JSONObject jObj = (JSONObject) result;
                                            txtAddress2.setText(jObj.getString("Address"));
                                            txtCity.setText(jObj.getString("City"));
                                            txtFirstname.setText(jObj.getString("First Name"));
                                            txtLastname.setText(jObj.getString("Last Name"));
                                            txtPincode.setText(jObj.getString("Pincode"));
                                            txtState.setText(jObj.getString("State"));
                                            String state = jObj.getString("State");
                                            // Selects the matching state in the spinner and sets
                                            // stateCode, replacing the raw text with the list's
                                            // spelling when a name matches.
                                            checkandSetState(state);
                                            txtEmail.setText(jObj.getString("Email"));
                                            // Only the country text is set; the country spinner
                                            // and countryCode are left as they were.
                                            txtCountry.setText("India");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void fail(ErrorCodes errorCode, String message) {
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The field keeps its text with the error mark, and submit checks the same
                        // ten-digit rule again.
                        txtMobile.setError("Wrong Mobile number");
                    }
                }
            }
        });
        // When the pincode field loses focus with text in it, the pincode lookup fills city and
        // state, selects the state, and switches the country spinner to India; an unknown pincode
        // clears the field.
        txtPincode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && !txtPincode.getText().toString().trim().equalsIgnoreCase("")) {
                    try {
                        new Services().addressByPincode(AddAddressDialog.this, txtPincode.getText().toString(), new ResultCallback() {
                            @Override
                            public void success(Object result) {
                                // The reply is read as a JSONObject; a missing key throws and
                                // skips the remaining lines of this block.
                                JSONObject jObj = (JSONObject) result;
                                try {
                                    txtCity.setText(jObj.getString("city"));
                                    txtState.setText(jObj.getString("state"));
                                    String state = jObj.getString("state");
                                    checkandSetState(state);
                                    // The text is set in capitals here; if the spinner selection
                                    // below changes, the country listener then overwrites it with
                                    // the spinner's own spelling once the selection takes effect.
                                    txtCountry.setText("INDIA");
                                    // The spinner is moved only once the country request has
                                    // filled countryList.
                                    if (countryList != null && countryList.size() > 0) {
                                        // India's position among the spinner's names, wherever
                                        // the server lists it.
                                        spinnerCountry.setSelection(country.indexOf("India"));
                                    }
                                } catch (JSONException e) {
                                }
                            }

                            @Override
                            public void fail(ErrorCodes errorCode, String message) {
                                // A failed lookup clears the pincode, so the field fails the empty
                                // check on submit until a new one is entered.
                                Toast.makeText(AddAddressDialog.this, "Pincode not found", Toast.LENGTH_SHORT).show();
                                txtPincode.setText("");
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        // Edit mode prefills every field but email from the stored address; txtCountry gets the
        // stored country value as it is, and BuildList later selects the spinner entry by name or
        // id.
        if (address != null) {
            isUpdate = true;
            txtFirstname.setText(address.getFirstname());
            txtLastname.setText(address.getLastname());
            txtAddress1.setText(address.getAddress1());
            txtAddress2.setText(address.getAddress2());
            txtCity.setText(address.getCity());
            txtPincode.setText(address.getPostcode());
            txtMobile.setText(address.getTelephone());
            txtState.setText(address.getRegion());
            txtCountry.setText(address.getCountryId());
        } else {
            // Add mode starts from the names and email of Constants.customer when it is set.
            isUpdate = false;
            if (Constants.customer != null) {
                this.txtFirstname.setText(Constants.customer.getFirstname());
                this.txtLastname.setText(Constants.customer.getLastname());
                this.txtEmail.setText(Constants.customer.getEmail());
            }
        }
    }

    /**
     * Overrides the BaseActivity hook with an empty body, so nothing delivered through it changes
     * this form.
     */
    @Override
    public void getCallback(Object result) {

    }

    /**
     * Selects the state spinner entry whose trimmed name equals "india" ignoring case; when no
     * entry has that name, the selection is unchanged.
     */
    private void setCountryToState() {
        if (stateList != null && stateList.size() > 0) {
            for (Country item : stateList) {
                if (item.getName().trim().equalsIgnoreCase("india")) {
                    spinnerState.setSelection(adapterState.getPosition(item.getName()));
                }
            }
        }
    }

    /**
     * Matches a state name from a lookup against stateList, trimming both sides and ignoring case;
     * on a match it selects that name in the spinner, writes the list's spelling into txtState and
     * copies its id into stateCode. The loop does not stop at the first hit, so if a name occurs
     * more than once the last entry's id wins while getPosition selects the first occurrence. With
     * no match or a null name, txtState keeps the lookup's text and stateCode its previous value.
     */
    private void checkandSetState(String state) {
        if (stateList != null && stateList.size() > 0 && state != null) {
            for (Country item : stateList) {
                if (item.getName().trim().equalsIgnoreCase(state.trim())) {
                    spinnerState.setSelection(adapterState.getPosition(item.getName()));
                    txtState.setText(item.getName());
                    stateCode = item.getId();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Cancel and close both finish with result 500 and send nothing; submit dispatches on
        // isUpdate, which was fixed in onCreate.
        switch (view.getId()) {
            case R.id.btnCancel:
                setResult(500);
                finish();
                break;
            case R.id.btnClose:
                setResult(500);
                finish();
                break;
            case R.id.frame_layout:
                // Overlay mode shows the search over this form; the chosen place comes back in
                // onActivityResult under this request code.
                startActivityForResult(new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_OVERLAY).build(this), PLACE_AUTOCOMPLETE_REQUEST_CODE);
                break;
            case R.id.btnSubmit:
                if (isUpdate) {
                    try {
                        // A JSONException thrown out of updateAddress is only logged, and the form
                        // stays open.
                        updateAddress();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    saveAddress();
                }
                break;
        }
    }

    private void updateAddress() throws JSONException {
        if (txtFirstname.getText().toString().trim().isEmpty()) {
            txtFirstname.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtLastname.getText().toString().trim().isEmpty()) {
            txtLastname.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtCity.getText().toString().trim().isEmpty()) {
            txtCity.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtAddress1.getText().toString().trim().isEmpty()) {
            txtAddress1.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtPincode.getText().toString().trim().isEmpty()) {
            txtPincode.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtState.getText().toString().trim().isEmpty()) {
            txtState.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtCountry.getText().toString().trim().isEmpty()) {
            txtCountry.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtMobile.getText().toString().isEmpty()) {
            txtMobile.setError(getString(R.string.cannot_empty));
            return;
        } else if (!txtMobile.getText().toString().matches("[0-9]{10}")) {
            txtMobile.setError(getString(R.string.invalid_mobile));
            return;
        }
        // set Values from UI to Address
        address.setFirstname(txtFirstname.getText().toString())
                .setLastname(txtLastname.getText().toString())
                .setAddress1(txtAddress1.getText().toString())
                .setAddress2(txtAddress2.getText().toString())
                .setCity(txtCity.getText().toString())
                .setPostcode(txtPincode.getText().toString())
                .setRegionId(stateCode)
                .setRegion(txtState.getText().toString())
                .setCountryId(countryCode)
                .setTelephone(txtMobile.getText().toString())
                .setEmail(Constants.customer.getEmail())
                .setIsDefaultBilling(address.getIsDefaultBilling())
                .setIsDefaultShipping(address.getIsDefaultShipping());
        // For a billing address the update request is sent only from the OTPDialog callback, after
        // generateOtp succeeds; generateOtp is not wrapped here, so a JSONException it throws
        // reaches onClick.
        if (isBilling && !txtMobile.getText().toString().isEmpty()) {
            new Services().generateOtp(this, txtMobile.getText().toString(), new ResultCallback() {
                @Override
                public void success(Object result) {
                    // The OTP response text and the number go to OTPDialog; its callback runs the
                    // same update request as the non-billing branch.
                    OTPDialog otpDialog = new OTPDialog(AddAddressDialog.this, result.toString(), txtMobile.getText().toString(), new Callback() {
                        @Override
                        public void result(Object result) {
                            try {
                                new Services().updateAddress(AddAddressDialog.this, address, new ResultCallback() {
                                    @Override
                                    public void success(Object result) {
                                        new InfoDialog(AddAddressDialog.this, "Success", getString(R.string.update_address), true, new Callback() {
                                            @Override
                                            public void result(Object result) {
                                                // Result 100 tells the caller a save finished; it is
                                                // set only after the success dialog's callback runs.
                                                setResult(100);
                                                finish();
                                            }
                                        }).show();
                                    }

                                    @Override
                                    public void fail(ErrorCodes errorCode, String message) {
                                        // On failure the server message is shown and the activity
                                        // stays open, so the form can be corrected and submitted
                                        // again.
                                        new InfoDialog(AddAddressDialog.this, "Error", message, true, new Callback() {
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
                    otpDialog.show();
                }

                // If no OTP can be generated, nothing is shown and no update is sent.
                @Override
                public void fail(ErrorCodes errorCode, String message) {

                }
            });
        } else {
            try {
                // Non-billing addresses are updated at once, with the same success and failure
                // handling.
                new Services().updateAddress(AddAddressDialog.this, address, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        new InfoDialog(AddAddressDialog.this, "Success", getString(R.string.update_address), true, new Callback() {
                            @Override
                            public void result(Object result) {
                                setResult(100);
                                finish();
                            }
                        }).show();
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        new InfoDialog(AddAddressDialog.this, "Error", message, true, new Callback() {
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
    }

    /**
     * Runs the same checks as updateAddress plus one for the country placeholder, then builds a
     * new Address whose default flags come from the intent extras: isBilling true and isShipping
     * false give "1" and "0". The email again comes from Constants.customer, and the ids from
     * stateCode and countryCode.
     */
    private void saveAddress() {
        if (txtFirstname.getText().toString().trim().isEmpty()) {
            txtFirstname.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtLastname.getText().toString().trim().isEmpty()) {
            txtLastname.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtCity.getText().toString().trim().isEmpty()) {
            txtCity.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtAddress1.getText().toString().trim().isEmpty()) {
            txtAddress1.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtPincode.getText().toString().trim().isEmpty()) {
            txtPincode.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtState.getText().toString().trim().isEmpty()) {
            txtState.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtCountry.getText().toString().trim().isEmpty()) {
            txtCountry.setError(getString(R.string.cannot_empty));
            return;
        }
        // txtCountry holds "Select Country" when the spinner sits on its placeholder, since the
        // country listener copies the selected name; the text field is shown in place of the
        // spinner so the error mark is visible.
        if (txtCountry.getText().toString().trim().equalsIgnoreCase("Select Country")) {
            txtCountry.setVisibility(View.VISIBLE);
            spinnerCountry.setVisibility(View.GONE);
            txtCountry.setError(getString(R.string.cannot_empty));
            return;
        }
        if (txtMobile.getText().toString().isEmpty()) {
            txtMobile.setError(getString(R.string.cannot_empty));
            return;
        } else if (!txtMobile.getText().toString().matches("[0-9]{10}")) {
            txtMobile.setError(getString(R.string.invalid_mobile));
            return;
        }
        // A local final Address, captured by the callbacks below; the address field is left
        // untouched.
        final Address address = new Address().setFirstname(txtFirstname.getText().toString())
                .setLastname(txtLastname.getText().toString())
                .setAddress1(txtAddress1.getText().toString())
                .setAddress2(txtAddress2.getText().toString())
                .setCity(txtCity.getText().toString())
                .setRegionId(stateCode)
                .setRegion(txtState.getText().toString())
                .setCountryId(countryCode)
                .setTelephone(txtMobile.getText().toString())
                .setEmail(Constants.customer.getEmail())
                .setPostcode(txtPincode.getText().toString())
                .setIsDefaultBilling(isBilling ? "1" : "0")
                .setIsDefaultShipping(isShipping ? "1" : "0");
        // Billing addresses are added only after OTP confirmation, as in updateAddress.
        if (isBilling && !txtMobile.getText().toString().isEmpty()) {
            try {
                new Services().generateOtp(this, txtMobile.getText().toString(), new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        OTPDialog otpDialog = new OTPDialog(AddAddressDialog.this, result.toString(), txtMobile.getText().toString(), new Callback() {
                            @Override
                            public void result(Object result) {
                                try {
                                    new Services().addAddress(AddAddressDialog.this, address, new ResultCallback() {
                                        @Override
                                        public void success(Object result) {
                                            // Unlike the update path, the success message is the
                                            // server result's text.
                                            new InfoDialog(AddAddressDialog.this, "Success", result.toString(), true, new Callback() {
                                                @Override
                                                public void result(Object result) {
                                                    setResult(100);
                                                    finish();
                                                }
                                            }).show();
                                        }

                                        @Override
                                        public void fail(ErrorCodes errorCode, String message) {
                                            new InfoDialog(AddAddressDialog.this, "Error", message, true, new Callback() {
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
                        otpDialog.show();
                    }

                    // An OTP failure shows nothing and sends no address.
                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // Other addresses are sent directly.
                new Services().addAddress(AddAddressDialog.this, address, new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        new InfoDialog(AddAddressDialog.this, "Success", result.toString(), true, new Callback() {
                            @Override
                            public void result(Object result) {
                                setResult(100);
                                finish();
                            }
                        }).show();
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {
                        // The activity stays open on failure so the form can be submitted again.
                        new InfoDialog(AddAddressDialog.this, "Error", message, true, new Callback() {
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

    }

    private void showInViews(MyPlace geoPlace) {
        if (!geoPlace.getSublocality().isEmpty()) {
            txtAddress2.setText(geoPlace.getSublocality() + ", " + geoPlace.getLocality());
        } else {
            txtAddress2.setText(geoPlace.getLocality());
        }
        txtCity.setText(geoPlace.getAdministrative_area_level_2());
        txtState.setText(geoPlace.getAdministrative_area_level_1());
        txtCountry.setText(geoPlace.getCountryid());
        txtPincode.setText(geoPlace.getPostcode());
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, final Intent intent) {
        // Only the autocomplete request is handled; a cancelled search returns another result code
        // and changes nothing.
        if (requestCode == PLACE_AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, intent);

                // The Place from the overlay supplies only its id; the address components come
                // from a separate details request.
                new Services().getPlaceDetail(this, place.getId(), new ResultCallback() {
                    @Override
                    public void success(Object result) {
                        try {
                            // The reply's string form is parsed and its result.address_components
                            // array handed to MyPlace.build; a parse error leaves the form as it
                            // was.
                            JSONObject job = new JSONObject(result.toString());
                            MyPlace geoPlace = MyPlace.build(job.getJSONObject("result").getJSONArray("address_components"));
                            showInViews(geoPlace);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(ErrorCodes errorCode, String message) {

                    }
                });

            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An autocomplete error shows its status message in a dialog that does nothing
                // when closed.
                Status status = PlaceAutocomplete.getStatus(this, intent);
                new InfoDialog(AddAddressDialog.this, "Result", status.getStatusMessage(), true, new Callback() {
                    @Override
                    public void result(Object result) {

                    }
                }).show();
            }
        }
    }

    /**
     * Requests customer details by phone number; both callbacks are empty, so the reply changes
     * nothing on screen.
     */
    private void getUserDetail(String phone) {
        try {
            new Services().getUserDetailUsingPhone(AddAddressDialog.this, phone, new ResultCallback() {
                @Override
                public void success(Object result) {
                }

                @Override
                public void fail(ErrorCodes errorCode, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Empty body: a failed connection report is ignored.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Parses the "country" array: each entry becomes a Country in countryList and its "state"
     * array is appended to stateList. After each country with states the state spinner is rebuilt
     * from the whole stateList so far, and the country spinner is built once after the loop. For
     * example three countries with 2, 0 and 5 states rebuild the state spinner twice and end with
     * 7 names. An entry without a "state" key throws, stopping the loop before the country spinner
     * is built; an empty array builds neither.
     */
    private void getAllCountries() {
        try {
            new Services().getAllCountry(AddAddressDialog.this, new ResultCallback() {
                @Override
                public void success(Object result) {
                    try {
                        JSONObject jObj = new JSONObject(result.toString());
                        JSONArray jArray = jObj.getJSONArray("country");
                        if (jArray.length() > 0) {
                            for (int i = 0; i < jArray.length(); i++) {
                                countryList.add(Country.build(new Country(), jArray.getJSONObject(i)));
                                JSONArray state = jArray.getJSONObject(i).getJSONArray("state");
                                if (state.length() > 0) {
                                    for (int j = 0; j < state.length(); j++) {
                                        stateList.add(Country.buildState(new Country(), state.getJSONObject(j)));
                                    }
                                    BuildList(stateList, false);
                                }
                            }
                            BuildList(countryList, true);
                        }
                    } catch (final JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A failed request leaves both spinners empty.
                @Override
                public void fail(ErrorCodes errorCode, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds one spinner from a Country list: isCountry picks the country spinner, whose names
     * follow a "Select Country" placeholder, or the state spinner, whose names map one to one onto
     * the list. Both name lists are replaced on each call, so after a state build country holds
     * only the placeholder until the next country build.
     */
    private void BuildList(List<Country> array, boolean isCountry) {
        country = new ArrayList<>();
        state = new ArrayList<>();
        country.add("Select Country");
        ArrayAdapter<String> adapter = null;
        if (isCountry) {
            for (int i = 0; i < array.size(); i++) {
                country.add(array.get(i).getName());
            }
            adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, country);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // Setting the adapter and then the selection fires the country listener, which sets
            // countryCode and, for India, shows the state spinner.
            spinnerCountry.setAdapter(adapter);
            if (address != null) {
                // The stored country is a display name or a country id; -1 when neither matches.
                int position = adapter.getPosition(address.getCountryId());
                // Fallback search by id; i + 1 skips the placeholder, so with ids IN and US an
                // address holding "US" selects position 2.
                for (int i = 0; position < 0 && i < array.size(); i++)
                    if (array.get(i).getId().equalsIgnoreCase(address.getCountryId())) position = i + 1;
                spinnerCountry.setSelection(position);
            } else {
                // India, as in the pincode lookup, when no address is being edited.
                spinnerCountry.setSelection(adapter.getPosition("India"));
            }
        } else {
            for (int i = 0; i < array.size(); i++) {
                state.add(array.get(i).getName());
            }
            // adapterState is kept in the field because checkandSetState and setCountryToState
            // look positions up by name in it.
            adapterState = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, state);
            adapterState.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerState.setAdapter(adapterState);
            if (address != null) {
                // Edit mode selects the stored region by name; getPosition returns the first
                // matching index, or -1 when the region is not among the names.
                spinnerState.setSelection(adapterState.getPosition(address.getRegion()));
            }
        }
    }

}
