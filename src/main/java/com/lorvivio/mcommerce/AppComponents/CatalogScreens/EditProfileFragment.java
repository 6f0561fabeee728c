/*
 * Inflates the edit-profile screen, keeps references to its name fields, submit button and
 * calendar image, and registers itself as the calendar image's click handler. The Context saved in
 * onAttach is passed to the Services address request, so onAttach has to run before GetAllAddress
 * is called. An inner BaseAdapter over a list of strings inflates address rows and caches their
 * text views in a ViewHolder.
 */
package com.lorvivio.mcommerce.AppComponents.CatalogScreens;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Address;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EditProfileFragment extends Fragment implements View.OnClickListener {
    private EditText firstName,lastName;
    private Button btnSubmit;
    /**
     * Null until onAttach runs, so Services calls that receive it must come after attachment.
     */
    private Context context;
    private ImageView calenderImage;
    private List<Address> listAddress;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout params on the XML root are not resolved against
        // the container.
        View view = inflater.inflate(R.layout.fragment_edit_profile, null);
        firstName = (EditText) view.findViewById(R.id.edit_first_name);
        lastName = (EditText) view.findViewById(R.id.edit_last_name);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit_edit_profile);
        calenderImage = (ImageView) view.findViewById(R.id.calender_image);
        calenderImage.setOnClickListener(this);
        // Recreated empty each time the view is built.
        listAddress = new ArrayList<>();
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the calendar image is the only view registered with
        // this listener.
        switch (v.getId()) {
        }
    }

    /**
     * A JSONException raised while building the request is caught and printed. The outcome arrives
     * through the success or fail method of the ResultCallback.
     */
    private void GetAllAddress(){
        try {
            new Services().getAllAddress(context, new ResultCallback() {
                @Override
                public void success(Object response) {

                }

                @Override
                public void fail(ErrorCodes errorCodes, String message) {

                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds a row's text views so they are looked up once, when the row is inflated.
     */
    private class ViewHolder {
        public TextView textName, textAddress, textState, textPhone;
        public LinearLayout linearLayout;

    }

    /**
     * Adapter over a list of strings whose item ids are just positions.
     */
    class AddressListAdapter extends BaseAdapter {

        LayoutInflater inflater;
        List<String> list;

        public AddressListAdapter(Context context, List<String> list) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows the list size, so a null list throws here.
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A null convertView means there is no row to reuse, so a new one is inflated and its
            // text views are found.
            if (convertView == null) {
                View itemView = inflater.inflate(R.layout.edit_profile_address_layout, null);
                // The holder is stored in the adapter field, so it refers to the most recently
                // inflated row, not to the row at this position.
                holder = new ViewHolder();
                holder.textName = (TextView) itemView.findViewById(R.id.txt_name);
                holder.textAddress = (TextView) itemView.findViewById(R.id.txt_address);
                holder.textState = (TextView) itemView.findViewById(R.id.txt_state);
                convertView = itemView;
            }
            return convertView;
        }

        ViewHolder holder;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for later Services calls and adapters that need a Context.
        this.context = context;
    }
}
