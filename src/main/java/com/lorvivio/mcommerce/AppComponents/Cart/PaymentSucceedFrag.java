/*
 * Shows the message passed in the "message" argument after a successful payment. It offers two
 * exits: closing the cart to keep shopping, or opening the order list on the main screen.
 */
package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class PaymentSucceedFrag extends Fragment implements View.OnClickListener {

    private Button btnAddmore, btnViewOrders;
    private TextView txtSuccessMessage;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_payment_success, null);
        btnAddmore = (Button) v.findViewById(R.id.btnAddmore);
        btnViewOrders = (Button) v.findViewById(R.id.btnOrders);
        txtSuccessMessage = (TextView) v.findViewById(R.id.successMsg);
        // getArguments must hold a "message" string; PaymentFragment puts it there before the
        // swap.
        txtSuccessMessage.setText(getArguments().getString("message"));
        btnAddmore.setOnClickListener(this);
        btnViewOrders.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAddmore:
                // The cart counter is refreshed before finishing, so the screen underneath shows
                // the updated count.
                UIWidgets.refreshCounter(getActivity());
                getActivity().finish();
                break;
            case R.id.btnOrders:
                Intent intent = new Intent(getActivity(), MainScreen.class);
                // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing MainScreen, and
                // the "open_orders" extra tells it which view to show.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("operation", "open_orders");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
