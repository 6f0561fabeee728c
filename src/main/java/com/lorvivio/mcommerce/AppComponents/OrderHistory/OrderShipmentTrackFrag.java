/*
 * Shows the courier tracking of one shipment. onCreateView reads the shipment and AWB passed by
 * OrderShipmentFrag, binds the views and requests the detail for that AWB. Nothing is drawn until
 * a successful reply brings an OrderShipmentDetail. designLay then fills the header and current
 * status and sets a list adapter over the parsed lifecycle entries. A failed request shows the
 * network view, whose retry repeats the request.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Orders.OrderShipment;
import com.lorvivio.mcommerce.Pojo.Orders.OrderShipmentDetail;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class OrderShipmentTrackFrag extends Fragment {
    LayoutInflater mInflator;
    View rootView;
    TextView order_id, placed_on, awb_number, current_sta, current_dest, current_time, current_loc;
    ListView status_lst;

    /**
     * Replaced by the "order_shipment" argument in onCreateView. designLay reads only its shipment
     * number.
     */
    OrderShipment orderShipment = new OrderShipment();
    /**
     * Replaced by the reply before designLay reads it, since designLay is called only from
     * success.
     */
    OrderShipmentDetail orderShipmentDetail= new OrderShipmentDetail();
    String awb;
    LinearLayout networkView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.track_tracking_status, null);
        mInflator = inflater;

        orderShipment=getArguments().getParcelable("order_shipment");
        // The AWB chosen by OrderShipmentFrag from the shipment's first AWB entry. The same string
        // is sent in the request and shown in the header.
        awb=getArguments().getString("awb");

        initView();

        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootView;
    }

    private void callService() throws JSONException {
        new Services().getOrderShipmentDetail(getActivity(), awb, new ResultCallback()
        {
            @Override
            public void success(Object o)
            {
                // Any other result type is ignored, and the screen stays as inflated.
                if (o instanceof OrderShipmentDetail)
                {
                    orderShipmentDetail=(OrderShipmentDetail)o;
                    designLay();
                }
            }

            @Override
            public void fail(ErrorCodes codes, String message)
            {
                // The retry callback repeats the request with the same AWB, so each failure shows
                // the network view again.
                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, "Shipment Detail not found", new Callback() {
                    @Override
                    public void result(Object result)
                    {
                        try {
                            callService();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void designLay()
    {
        order_id.setText("Shipment Number : " + orderShipment.getShipment_no());
        // This screen shows a shipment rather than an order, so the placing-date row is hidden.
        placed_on.setVisibility(View.GONE);
        awb_number.setText("AWB  Number : " + awb);
        // getCurrent() must be non-null here, because each of the four current-status lines reads
        // it. The label part of each line is bolded through Html.fromHtml.
        current_sta.setText(Html.fromHtml("<b>Status : </b>" + orderShipmentDetail.getCurrent().getStatus()));
        current_dest.setText(Html.fromHtml("<b>Destination : </b>" + orderShipmentDetail.getCurrent().getDestination()));
        current_time.setText(Html.fromHtml("<b>Time : </b>" + UIWidgets.DateFormatter(orderShipmentDetail.getCurrent().getTime())));
        current_loc.setText(Html.fromHtml("<b>Location : </b>" + orderShipmentDetail.getCurrent().getLocation()));

        status_lst.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The row count follows the lifecycle list size each time the list asks, so an
                // empty list shows no rows.
                return orderShipmentDetail.getParsedLifecycle().size();
            }

            @Override
            public Object getItem(int i) {
                return orderShipmentDetail.getParsedLifecycle().get(i);
            }

            @Override
            public long getItemId(int i) {
                // Positions serve as ids, since the entries carry no id of their own here.
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {

                // A new row is inflated on every call and the recycled view is ignored, so each
                // visible row builds its layout afresh.
                View rootView = mInflator.inflate(R.layout.track_item, null);
                TextView status = (TextView) rootView.findViewById(R.id.status);
                TextView location = (TextView) rootView.findViewById(R.id.status_message);
                TextView date = (TextView) rootView.findViewById(R.id.status_date);

                OrderShipmentDetail.Lifecycle orderConsignmentLifecycle=orderShipmentDetail.getParsedLifecycle().get(i);
                status.setText(orderConsignmentLifecycle.getStatus());
                location.setText(orderConsignmentLifecycle.getLocation());
                // Each row's time goes through DateFormatter, the same formatter used for the
                // current-status time.
                date.setText(UIWidgets.DateFormatter(orderConsignmentLifecycle.getTime()));
                return rootView;
            }
        });
    }

    private void initView() {
        order_id = (TextView) rootView.findViewById(R.id.order_id);
        placed_on = (TextView) rootView.findViewById(R.id.placed_on);
        awb_number = (TextView) rootView.findViewById(R.id.awb_number);
        current_sta = (TextView) rootView.findViewById(R.id.current_sta);
        current_dest = (TextView) rootView.findViewById(R.id.current_dest);
        current_time = (TextView) rootView.findViewById(R.id.current_time);
        current_loc = (TextView) rootView.findViewById(R.id.current_loc);
        status_lst = (ListView) rootView.findViewById(R.id.status_lst);
        networkView=(LinearLayout)rootView.findViewById(R.id.view_network_issue);
    }
}
