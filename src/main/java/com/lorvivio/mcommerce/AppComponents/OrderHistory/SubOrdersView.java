/*
 * Builds a vertical, read-only list of order rows from order data and sends taps to other order
 * screens. The first constructor makes one block per suborder of an order. Each block holds one
 * row per item, with image, name, delivery estimate, status, quantity, price, a touch-blocked
 * ComboSeekBar showing the item's progress, and track and cancel buttons. The second constructor
 * lays out a flat list of items with no suborder grouping. Both constructors cast the context to
 * Activity and to MainScreen, and use MainScreen to open SubOrderTracking, TrackOrderFrag or
 * CancelOrderFrag with the chosen order and item as parcelables.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItem;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItemDetailItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.infteh.comboseekbar.ComboSeekBar;

import java.util.List;

/**
 * All rows are built once, inside the constructors, so later changes to the order objects are not
 * reflected until a new view is created.
 */
public class SubOrdersView extends LinearLayout{
    /**
     * The context must be an Activity that is also a MainScreen, because it is cast to both for
     * image loading and for navigation.
     */
    public SubOrdersView(final Context context, Order order) {
        super(context);
        this.order = order;
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // setPadding takes raw pixels, so this 5 is not scaled by screen density, unlike the
        // dpToPx values used below.
        setPadding(5, 5, 5, 5);
        setOrientation(VERTICAL);
        for(final Order suborder : order.getSuborders()) {
            // Inflating with a null parent discards the root's layout params from XML, so the size
            // comes only from the params passed to addView when the block is added.
            LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.suborder_view, null);
            TextView id = (TextView) view.findViewById(R.id.suborder_id);
            TextView status = (TextView) view.findViewById(R.id.suborder_status);
            LinearLayout container = (LinearLayout) view.findViewById(R.id.itemContainer);
            LinearLayout text_status = (LinearLayout) view.findViewById(R.id.order_status);
            ImageButton cancelOrder= (ImageButton)view.findViewById(R.id.btnCancelOrder);
            // The order-level status row in the suborder layout is always hidden in this view.
            text_status.setVisibility(GONE);
            id.setText("Sub OrderId : " + suborder.getEntity_id());
            // The listener captures the final loop variable, so each block opens tracking for its
            // own suborder, not the last one built.
            status.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    SubOrderTracking subOrderTracking = new SubOrderTracking();
                    Bundle data = new Bundle();
                    data.putParcelable("suborder", suborder);
                    ((MainScreen) context).addFragment(subOrderTracking, data);
                }
            });

            // Each entry of the suborder's order_detail becomes one row inside that block's
            // itemContainer.
            for (final OrderItem item : suborder.getOrder_detail()) {
                LinearLayout itemview = (LinearLayout) mInflater.inflate(R.layout.suborder_itemview, null);
                ImageView img = (ImageView) itemview.findViewById(R.id.product_image);
                TextView name = (TextView) itemview.findViewById(R.id.product_name);
                TextView delivery = (TextView) itemview.findViewById(R.id.expected_delivery);
                TextView delivery_status = (TextView) itemview.findViewById(R.id.delivery_status);
                TextView price = (TextView) itemview.findViewById(R.id.product_price);
                TextView productQty = (TextView) itemview.findViewById(R.id.productQty);
                Button track = (Button) itemview.findViewById(R.id.btnTrack);
                Button cancel = (Button) itemview.findViewById(R.id.btnCancel);
                ComboSeekBar seekBar = (ComboSeekBar) itemview.findViewById(R.id.comboseekbar);
                // The product image is cropped into a 100 dp square, converted to pixels for the
                // current density.
                UIWidgets.loadImageCropInside((Activity) context, item.getProduct_images(), UIWidgets.dpToPx(context, 100), UIWidgets.dpToPx(context, 100), img);
                name.setText(item.getProduct_name());
                delivery.setText("Expected Delivery : " + "" + item.getEstimated_delivery() + " days");
                delivery_status.setText(item.getStatus());
                productQty.setText(item.getProduct_qty());
                price.setText(Constants.CURRENCY_SYM + item.getProduct_price());
                // The dots come from the item's state, and the bar is positioned at the matching
                // dot's index. For example, with dots A, B, C, D and state "c", the position is 2
                // and max is 4.
                final List<ComboSeekBar.Dot> dots = UIWidgets.getOrderStatues(item.getState());
                int position = getStatusPos(item.getState(),dots);
                seekBar.setMax(dots.size());
                seekBar.setAdapter(dots);
                seekBar.setProgress(position);
                // The seek bar only displays progress; swallow all touches
                seekBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        return true;
                    }
                });
                track.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        TrackOrderFrag trackOrderFrag = new TrackOrderFrag();
                        Bundle data = new Bundle();
                        data.putParcelable("order_item", item);
                        data.putParcelable("order", suborder);
                        // The bundle is set as the fragment's arguments, which TrackOrderFrag
                        // reads under the keys "order_item" and "order", and is also handed to
                        // addFragment.
                        trackOrderFrag.setArguments(data);
                        ((MainScreen) context).addFragment(trackOrderFrag,data);
                    }
                });
                cancel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CancelOrderFrag cancelOrderFrag = new CancelOrderFrag();
                        Bundle data = new Bundle();
                        data.putParcelable("order_item", item);
                        data.putParcelable("order", suborder);
                        cancelOrderFrag.setArguments(data);
                        ((MainScreen) context).addFragment(cancelOrderFrag,data);
                    }
                });


                // When getOrderState gives 0 for the item's state, the cancel button is disabled
                // and greyed with textcolor. Its listener stays attached, but a disabled button
                // does not receive clicks.
                if(UIWidgets.getOrderState(item.getState()) == 0)
                {
                    cancel.setEnabled(false);
                    cancel.setTextColor(ContextCompat.getColor(context, R.color.textcolor));
                }

                // Each item row is followed by a full-width divider 2 dp tall.
                container.addView(itemview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                View lineView = new View(context);
                lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.line_color));
                lineView.setPadding(UIWidgets.dpToPx(context, 5), 0, UIWidgets.dpToPx(context, 5), 0);
                container.addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(context, 2.0F)));
            }
            // The suborder block is added to this layout only after all of its item rows are in
            // place.
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Case-insensitive linear search over the dot labels; the first match wins. With no match or
     * an empty list it returns 0, so an unknown state shows at the first dot. For example,
     * "SHIPPED" against labels Placed, Shipped gives 1.
     */
    public int getStatusPos(String orderstate,List<ComboSeekBar.Dot> dots){
        int pos =0;
        for(ComboSeekBar.Dot dot : dots){
            if(dot.text.equalsIgnoreCase(orderstate)){
                pos = dots.indexOf(dot);
                break;
            }
        }
        return pos;
    }


    /**
     * Set by both constructors; the cancel handlers pass an order to CancelOrderFrag.
     */
    private Order order;
    private LayoutInflater mInflater;

    /**
     * Flat variant: the items are passed in directly, and each row plus its divider is added
     * straight to this layout instead of to a suborder block.
     */
    public SubOrdersView(final Context context, List<OrderItem> orderItems, Order order){
        super(context);
        mInflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
       this.order = order;
        setPadding(5, 5, 5, 5);
        setOrientation(VERTICAL);
        for(final OrderItem item : orderItems) {
            LinearLayout itemview = (LinearLayout) mInflater.inflate(R.layout.suborder_itemview, null);
            ImageView img = (ImageView) itemview.findViewById(R.id.product_image);
            TextView product_name = (TextView) itemview.findViewById(R.id.product_name);
            TextView delivery_status = (TextView) itemview.findViewById(R.id.delivery_status);
            TextView price = (TextView) itemview.findViewById(R.id.product_price);
            TextView productQty = (TextView) itemview.findViewById(R.id.productQty);
            Button track = (Button) itemview.findViewById(R.id.btnTrack);
            Button cancel = (Button) itemview.findViewById(R.id.btnCancel);
            UIWidgets.loadImageCropInside((Activity) context, item.getProduct_images(), UIWidgets.dpToPx(context, 100), UIWidgets.dpToPx(context, 100), img);
            product_name.setText(item.getProduct_name());
            StringBuilder sb = new StringBuilder();
            for (OrderItemDetailItem.Status state : item.getLifecycle()) {
              sb.append(state.getStatus() + " (" + state.getMessage() + ")");
              sb.append("\n");
            }
            // The status is upper-cased, so getStatus must not return null here.
            delivery_status.setText(item.getStatus().toUpperCase());
            productQty.setText(item.getProduct_qty());
            // Unlike the first constructor, the price goes through UIWidgets.ChangePrice before
            // the currency symbol is prepended.
            price.setText(Constants.CURRENCY_SYM +UIWidgets.ChangePrice(item.getProduct_price()));
            // The track button is hidden, so its listener only matters if the button is made
            // visible again.
            track.setVisibility(GONE);
            track.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TrackOrderFrag trackOrderFrag = new TrackOrderFrag();
                    Bundle data = new Bundle();
                    data.putParcelable("order_item", item);
                    trackOrderFrag.setArguments(data);
                    ((MainScreen) context).addFragment(trackOrderFrag,data);
                }
            });
            // Cancel here uses replaceFragment rather than addFragment, and passes the order given
            // to this constructor.
            cancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    CancelOrderFrag cancelOrderFrag = new CancelOrderFrag();
                    Bundle data = new Bundle();
                    data.putParcelable("order_item", item);
                    data.putParcelable("order", order);
                    cancelOrderFrag.setArguments(data);
                    ((MainScreen) context).replaceFragment(cancelOrderFrag,data);
                }
            });
            // Cancel stays visible only while the item's lifecycle has at most one entry; a
            // lifecycle of 2 or more hides it.
            if (item.getLifecycle().size() > 1){
                cancel.setVisibility(GONE);
            }
            addView(itemview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
              View lineView = new View(context);
                lineView.setBackgroundColor(ContextCompat.getColor(context, R.color.line_color));
                lineView.setPadding(UIWidgets.dpToPx(context, 5), 0, UIWidgets.dpToPx(context, 5), 0);
                addView(lineView, new LayoutParams(LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(context, 2.0F)));
            }
        }
}
