/*
 * Shows one sub-order. onCreateView reads the Order from the "suborder" argument, initView builds
 * the five status dots and binds the views, and designLay lists the order's items and sets the
 * status bar. The bar's position comes from getStatusPos, which matches the sub-order status text
 * against the dot labels. The cancel and track controls are hidden and touches on the bar are
 * consumed, so the screen only displays.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.infteh.comboseekbar.ComboSeekBar;

import java.util.ArrayList;
import java.util.List;

public class SubOrderTracking extends Fragment
{
    private LayoutInflater inflater;
    private Order subOrder;
    private ComboSeekBar comboSeekBar;
    private LinearLayout itemLayout,order_status;
    /**
     * The dot labels also serve as the status names that getStatusPos searches.
     */
    private List<ComboSeekBar.Dot> statuses=new ArrayList<>();
    private TextView txtOrderId,txtOrderStatus;

    View rootView;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater=inflater;
        subOrder=getArguments().getParcelable("suborder");
        rootView=inflater.inflate(R.layout.suborder_view,null);

        // initView must run before designLay, because designLay uses the views and dots that
        // initView sets up.
        initView();
        designLay();
        return rootView;
    }

    private void initView()
    {
        // The order of these dots defines the status positions 0 to 4 that getStatusPos returns.
        // Labels are matched to the order status ignoring case. A rebuilt view starts from none.
        statuses.clear();
        statuses.add(new ComboSeekBar.Dot(0, 10, "Pending", false));
        statuses.add(new ComboSeekBar.Dot(1, 10, "Confirmed", false));
        statuses.add(new ComboSeekBar.Dot(2, 10, "Invoiced", false));
        statuses.add(new ComboSeekBar.Dot(3, 10, "Ready To Ship", false));
        statuses.add(new ComboSeekBar.Dot(4, 10, "Complete", false));

        txtOrderId=(TextView)rootView.findViewById(R.id.suborder_id);
        txtOrderStatus=(TextView)rootView.findViewById(R.id.suborder_status);
        itemLayout=(LinearLayout)rootView.findViewById(R.id.itemContainer);
        order_status=(LinearLayout)rootView.findViewById(R.id.order_status);
        comboSeekBar=(ComboSeekBar)rootView.findViewById(R.id.comboseekbar);
        ImageButton btnCancelOrder = (ImageButton) rootView.findViewById(R.id.btnCancelOrder);
        btnCancelOrder.setVisibility(View.GONE);
    }

    @SuppressLint("SetTextI18n")
    private void designLay()
    {
        // The placing date and total are shown as returned, without formatting.
        txtOrderId.setText("Sub OrderId : "+subOrder.getEntity_id()+"\nPlaced On : "+subOrder.getCreated_at()+
                "\nTotal : "+subOrder.getGrand_total());
        txtOrderStatus.setText("AWB : "+subOrder.getAwb());

        // Each item adds one row and a 0.5dp divider in the heading text color, so every item row,
        // including the last, is followed by a divider.
        for(OrderItem item:subOrder.getOrder_detail())
        {
            final LinearLayout subOrderView = (LinearLayout) inflater.inflate(R.layout.suborder_itemview, null);

            ImageView product_image = (ImageView) subOrderView.findViewById(R.id.product_image);
            TextView product_name = (TextView) subOrderView.findViewById(R.id.product_name);
            TextView product_sku = (TextView) subOrderView.findViewById(R.id.product_sku);

            ImageButton btnCancel = (ImageButton) subOrderView.findViewById(R.id.btnCancelOrder);
            // Tracking and cancelling an item are offered on the sub-order list, not here.
            subOrderView.findViewById(R.id.btnTrack).setVisibility(View.GONE);
            subOrderView.findViewById(R.id.btnCancel).setVisibility(View.GONE);

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {

                }
            });
            UIWidgets.loadImageCropInside(getActivity(), item.getProduct_images(),UIWidgets.dpToPx(getActivity(),100),UIWidgets.dpToPx(getActivity(),100), product_image);

            product_name.setText(item.getProduct_name());
            // getProduct_sku must be non-null because it is upper-cased directly.
            product_sku.setText("( " + item.getProduct_sku().toUpperCase()+" )");

            itemLayout.addView(subOrderView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View view=new View(getActivity());
            view.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.heading_textcolor));
            itemLayout.addView(view,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(),0.5f)));
        }

        int pos=getStatusPos(subOrder.getStatus());

        // The max is 5, the dot count, while status positions run from 0 to 4.
        comboSeekBar.setMax(statuses.size());
        comboSeekBar.setAdapter(statuses);
        // An unmatched status gives position 0, so the bar shows Pending.
        comboSeekBar.setProgress(pos);

        // Swallow touches so the status bar is display-only
        comboSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Returns the index of the first dot whose label equals status ignoring case; for example,
     * ready to ship gives 3. No match, including a null status, gives 0.
     */
    public int getStatusPos(String status)
    {
        for (ComboSeekBar.Dot dot:statuses)
        {
            if(dot.text.equalsIgnoreCase(status))
                return statuses.indexOf(dot);
        }
        return 0;
    }


}
