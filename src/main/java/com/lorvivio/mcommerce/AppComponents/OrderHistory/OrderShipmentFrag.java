/*
 * Shows the shipments of one order. onCreateView takes the Order from the "order" argument, binds
 * the views, starts the shipment request and draws the header at once with an empty shipment list.
 * On success the shipments are copied into orderShipments and designLay rebuilds the blocks. On
 * failure the network view is shown, and its retry repeats the request. Each shipment block has a
 * Track button that opens OrderShipmentTrackFrag with that shipment and its first AWB.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderShipment;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

public class OrderShipmentFrag extends Fragment
{
    // Data Members
    Order order;
    /**
     * Filled only by a successful reply. designLay reads it, so the first draw in onCreateView has
     * no shipment blocks.
     */
    List<OrderShipment> orderShipments=new ArrayList<>();

    // View Refs
    LayoutInflater mInflator;
    TextView suborder_id, order_date;
    LinearLayout shipment_container, networkView;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.frag_order_shipment, null);
        mInflator=inflater;
        // The caller must put a Parcelable Order under "order". With no arguments, getArguments()
        // returns null and this line throws.
        order=getArguments().getParcelable("order");

        initView();

        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs before any reply, so the order number and date appear while shipments load. The
        // reply calls designLay again.
        designLay();

        return rootView;
    }

    private void callService() throws JSONException
    {
        new Services().getOrderShipment(getActivity(), order.getEntity_id(), new ResultCallback() {
            @Override
            public void success(Object result)
            {
                // A screen left before the answer has no activity to build views with.
                if (getActivity() == null) return;
                // A result that is not a List leaves the previous shipments in place, and the
                // redraw below shows them unchanged.
                if (result instanceof List)
                {
                    orderShipments.clear();
                    orderShipments.addAll((Collection<? extends OrderShipment>) result);
                }
                // designLay replaces the blocks in shipment_container with one block per shipment in
                // the list.
                designLay();
            }

            @Override
            public void fail(ErrorCodes code, String message)
            {
                // The retry callback calls callService again with the same order id, so each
                // failure shows the network view again with a new retry.
                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, "No Shipment Found", new Callback() {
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

    @SuppressLint("SetTextI18n")
    private void designLay()
    {
        suborder_id.setText("Order Number : "+order.getOrder_no());
        order_date.setText("Placed On : "+UIWidgets.DateTimeFormatter(order.getCreated_at()));
        // Clearing first keeps repeated calls from stacking duplicate blocks. The two header lines
        // above are simply rewritten each time.
        shipment_container.removeAllViews();

        for (OrderShipment orderShipment: orderShipments)
        {
            View parentView=mInflator.inflate(R.layout.view_order_shipment,null);
            // This id is looked up inside the inflated shipment block, so it finds that block's
            // own item container, not the fragment's shipment_container field.
            final LinearLayout view_container=(LinearLayout)parentView.findViewById(R.id.shipment_container);
            final TextView awb=(TextView)parentView.findViewById(R.id.order_awb);
            final TextView shipment_method=(TextView)parentView.findViewById(R.id.order_shipping_method);
            final Button track=(Button)parentView.findViewById(R.id.track);

            track.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    OrderShipmentTrackFrag fragment=new OrderShipmentTrackFrag();
                    Bundle mBundle=new Bundle();
                    mBundle.putParcelable("order_shipment",orderShipment);
                    // Only the first AWB entry is used, here and in the two labels below. A
                    // shipment with an empty AWB list passes an empty string.
                    mBundle.putString("awb",orderShipment.getAwbList().size()>0?orderShipment.getAwbList().get(0).getAwb():"");
                    fragment.setArguments(mBundle);
                    ((MainScreen)getActivity()).addFragment(fragment,mBundle);
                }
            });

            // Html.fromHtml parses the whole string, so the bold tag in the AWB label below
            // renders as bold text rather than showing literally.
            shipment_method.setText(Html.fromHtml("Shipment Method : " +
                    (orderShipment.getAwbList().size()>0?orderShipment.getAwbList().get(0).getName():"")));
            awb.setText(Html.fromHtml("<b>AWB : </b>" +
                    (orderShipment.getAwbList().size()>0?orderShipment.getAwbList().get(0).getAwb():"")));

            // Each item adds a product row followed by a 10dp transparent spacer, so a shipment
            // with n items adds 2n children to its container.
            for (OrderShipment.ShipmentItem item : orderShipment.getShipmentItems())
            {
                View shipment_item_view=mInflator.inflate(R.layout.view_shipment_product,null);
                TextView name=(TextView)shipment_item_view.findViewById(R.id.productName);
                TextView sku=(TextView)shipment_item_view.findViewById(R.id.productSKU);
                TextView qty=(TextView)shipment_item_view.findViewById(R.id.productQty);
                TextView price=(TextView)shipment_item_view.findViewById(R.id.productPrice);

                name.setText(item.getName());
                sku.setText("("+item.getSku()+")");
                qty.setText(Html.fromHtml("Qty :  " + UIWidgets.ChangePrice(item.getQty())));
                price.setText(Html.fromHtml("Price : " + Constants.CURRENCY_SYM+UIWidgets.ChangePrice(item.getPrice())));
                view_container.addView(shipment_item_view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                View view=new View(getActivity());
                view.setBackgroundColor(Color.TRANSPARENT);
                view_container.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(),10)));
            }

            shipment_container.addView(parentView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void initView()
    {
        suborder_id=(TextView)rootView.findViewById(R.id.suborder_id);
        shipment_container=(LinearLayout)rootView.findViewById(R.id.shipment_container);
        order_date=(TextView)rootView.findViewById(R.id.order_date);
        networkView=(LinearLayout)rootView.findViewById(R.id.view_network_issue);
    }
}
