/*
 * Shows tracking and summary details for one order item, taken from the "order_item" and "order"
 * argument parcelables. onCreateView binds the views, then asks Services for the item's detail. On
 * success, designLay fills the header and the AWB table, then sets up a two-tab ViewPager. On
 * failure, an info dialog leads back to the previous screen. The pager pages are built lazily by
 * SectionPagerAdapter from orderItemDetail and orderItemDetailItem, so the adapter is attached
 * only after the response has set them. setupPageStrip restyles the tab labels and the two
 * indicator views on every page change.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItem;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItemDetail;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItemDetailItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TrackOrderFrag extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept because designLay and the page builders inflate more layouts later,
        // after the network callback.
        this.inflater = inflater;
        v = inflater.inflate(R.layout.frag_track_order,null);
        // Both argument keys must be present: order and orderItem are dereferenced in callService
        // to build the request.
        orderItem = getArguments().getParcelable("order_item");
        order = getArguments().getParcelable("order");
        // initView must run first, because the success callback writes into the views it binds.
        initView();
        callService();
        return v;
    }

    //View

    View v;
    /**
     * Bound once in initView from the fragment's root view.
     */
    ImageView product_image;
    TextView   suborder_id,txtproduct_name,order_date,product_awb,product_shipment;
    LinearLayout awbTable;
    PagerSlidingTabStrip tabHost;
    ViewPager pager;
    View view_left, view_right;

    //Objects
    OrderItem orderItem;
    /**
     * Read from the arguments in onCreateView.
     */
    Order order;

    private LayoutInflater inflater;
    //Variables
    OrderItemDetail orderItemDetail;
    /**
     * orderItemDetail is set by the success callback, and orderItemDetailItem is its first entry,
     * picked in designLay. Both are read by the page builders and must be set before the adapter
     * asks for pages.
     */
    OrderItemDetailItem orderItemDetailItem;

    private SectionPagerAdapter mSectionsPagerAdapter;
    /**
     * Page titles; the adapter's count and titles read this list directly.
     */
    private List<String> tabs = new ArrayList<>();


    /*
    * Initialize and Find View By ids
    */
    private void initView() {
        product_image = (ImageView) v.findViewById(R.id.product_image);
        suborder_id = (TextView) v.findViewById(R.id.suborder_id);
        txtproduct_name = (TextView) v.findViewById(R.id.productName);
        order_date = (TextView) v.findViewById(R.id.order_date);
        product_awb = (TextView) v.findViewById(R.id.product_awb);
        product_shipment = (TextView) v.findViewById(R.id.product_shipment);
        awbTable = (LinearLayout) v.findViewById(R.id.awbTable);
        view_left = v.findViewById(R.id.view_left);
        view_right = v.findViewById(R.id.view_right);
        tabHost = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        pager = (ViewPager) v.findViewById(R.id.pager);
        // All tab labels start in textcolor until setupPageStrip highlights the selected one.
        tabHost.setTextColor(ContextCompat.getColor(getActivity(),R.color.textcolor));
    }

    /*
    * Get item Details
    */
    private void callService() {
        try {
            // The request is keyed by the order's entity id and the item's id. A JSONException is
            // only logged, which leaves the screen unpopulated with no dialog.
            new Services().getOrderItemDetail(getActivity(), order.getEntity_id(), orderItem.getItem_id(), new ResultCallback() {
                @Override
                public void success(Object object) {
                    // The success payload is cast to OrderItemDetail, and any other type fails
                    // here with a ClassCastException.
                    orderItemDetail = (OrderItemDetail) object;
                    designLay();
                }
                @Override
                public void fail(ErrorCodes error, String errorMsg) {
                    // Dismissing the error dialog triggers a back press, leaving this screen.
                    new InfoDialog(getActivity(), "Error", getString(R.string.no_order_detail), true, new Callback() {
                        @Override
                        public void result(Object object) {
                            getActivity().onBackPressed();
                        }
                    }).show();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
    * Design layout
    */
    private void designLay() {
        // Only the first detail item is shown; an empty list throws IndexOutOfBoundsException
        // here.
        orderItemDetailItem = orderItemDetail.getOrderItemDetailItems().get(0);
        //Order Detail
        suborder_id.setText("Order ID : "+ order.getOrder_no());
        // The first image is loaded; with none, an empty path is passed instead.
        UIWidgets.loadImageCropInside(getActivity(), (orderItemDetailItem.getProduct_images().size() > 0)?orderItemDetailItem.getProduct_images().get(0) : "", UIWidgets.dpToPx(getActivity(), 100),
                UIWidgets.dpToPx(getActivity(), 100), product_image);
        txtproduct_name.setText(orderItemDetailItem.getProduct_name());
        // The creation time is shown exactly as stored on the order, without formatting.
        order_date.setText("Placed On : " + order.getCreated_at());
        // These two fields are always hidden; the AWB data is shown in the table below instead.
        product_awb.setVisibility(View.GONE);
        product_shipment.setVisibility(View.GONE);
        // A header row is added only when there is at least one AWB, followed by one row per AWB
        // with "#" plus its number and the courier title. With no AWBs, the whole table is hidden.
        if (orderItemDetailItem.getAwb().size() > 0) {
            View view = inflater.inflate(R.layout.awb_header_row, null);
            awbTable.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            for (OrderItemDetailItem.AWB awb : orderItemDetailItem.getAwb()) {
                View awbRow = inflater.inflate(R.layout.awb_row, null);
                ((TextView) awbRow.findViewById(R.id.txtawb)).setText("#" + awb.getAwb());
                ((TextView) awbRow.findViewById(R.id.txtcourier)).setText(awb.getTitle());
                awbTable.addView(awbRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
        } else {
            awbTable.setVisibility(View.GONE);
        }
        // Only onPageSelected is used, to restyle the strip whenever the user swipes or taps a
        // tab.
        tabHost.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                setupPageStrip(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        //Tabs
        tabs.clear();
        // The list is cleared first, so it holds exactly two titles even if designLay runs again,
        // which keeps the count at 2.
        tabs.add(getString(R.string.tracking_status));
        tabs.add(getString(R.string.order_summary));
        // The adapter is created only now, because instantiateItem reads orderItemDetail, which
        // exists only after the response.
        mSectionsPagerAdapter = new SectionPagerAdapter();
        pager.setAdapter(mSectionsPagerAdapter);
        tabHost.setViewPager(pager);
        // Selecting the page already at index 0 is not a page change, so the strip is styled
        // directly for tab 0.
        pager.setCurrentItem(0, true);
        setupPageStrip(0);
    }

    /*
    * Set the Page Strip Adapter
    */
    class SectionPagerAdapter extends PagerAdapter {

        /**
         * Keeps the PagerAdapter default (POSITION_UNCHANGED), so notifyDataSetChanged would not
         * rebuild existing pages.
         */
        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

            // The object passed in is the page view that instantiateItem returned, so it can be
            // removed directly.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // This is 2 once designLay has filled tabs, and 0 before.
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are their own keys, so an identity check is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = null;
            // Position 0 is tracking status; every other position builds the order summary.
            if (position == 0) {
                page = getTrackOrderView();
            } else {
                page = getOrderSummaryView();
            }
            container.addView(page);
            return page;
        }
    }

    /*
    * Set up page strip of active index
    */
    private void setupPageStrip(int position) {
        // Assumes the strip's first child is a LinearLayout whose children are all TextView tabs;
        // anything else throws ClassCastException. Every tab gets weight 1 with match-parent size,
        // so two tabs each take half the width. Only the text colour marks the selected tab.
        LinearLayout layout = (LinearLayout) tabHost.getChildAt(0);
        for (int i = 0; i < layout.getChildCount(); i++) {
            TextView view = (TextView) layout.getChildAt(i);
            if (i == position) {
                view.setTextColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
                view.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(layoutParams);
            } else {
                view.setTextColor(ContextCompat.getColor(getActivity(), R.color.textcolor));
                view.setBackgroundColor(Color.WHITE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                view.setLayoutParams(layoutParams);
            }
            view.setTextSize(14f);
            view.setAllCaps(true);
        }
        // The left indicator is coloured for tab 0 and the right one for any other tab; the unused
        // side is set to white.
        if (position == 0) {
            view_left.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textcolor));
            view_right.setBackgroundColor(Color.WHITE);
        } else {
            view_right.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.textcolor));
            view_left.setBackgroundColor(Color.WHITE);
        }
    }

    /*
    * Get Tracking View
    */
    private View getTrackOrderView(){
        // This local v shadows the fragment's root view field.
        View v = inflater.inflate(R.layout.track_tracking_status,null);
        ((TextView) v.findViewById(R.id.current_status)).setText(getString(R.string.current_status) + " : " + orderItemDetail.getStatus().toUpperCase());
        ListView lst  = (ListView) v.findViewById(R.id.status_lst);
        lst.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // The rows come from the detail item's status list, in the order the service
                // returned them.
                return orderItemDetailItem.getStatues().size();
            }

            @Override
            public Object getItem(int position) {
                return orderItemDetailItem.getStatues().get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated for every call, ignoring convertView, so rows are never
                // recycled.
                View v = inflater.inflate(R.layout.track_item,null);
                TextView status = (TextView) v.findViewById(R.id.status);
                TextView status_msg = (TextView) v.findViewById(R.id.status_message);
                TextView status_date = (TextView) v.findViewById(R.id.status_date);
                OrderItemDetailItem.Status obj = orderItemDetailItem.getStatues().get(position);
                status.setText(obj.getStatus());
                status_msg.setText(obj.getMessage());
                status_date.setText(obj.getDate());
                return v;
            }
        });
        return v;
    }

    /*
    * Get Order Summary View
    */
    private View getOrderSummaryView(){
        View v = inflater.inflate(R.layout.track_order_summary,null);
        TextView customer_name = (TextView) v.findViewById(R.id.customer_name);
        TextView customer_email = (TextView) v.findViewById(R.id.customer_email);
        TextView customer_mobile = (TextView) v.findViewById(R.id.customer_mobile);
        TextView customer_address1 = (TextView) v.findViewById(R.id.customer_address1);
        TextView customer_address2 = (TextView) v.findViewById(R.id.customer_address2);
        TextView customer_city_pincode = (TextView) v.findViewById(R.id.customer_city_pincode);
        TextView customer_region = (TextView) v.findViewById(R.id.customer_region);
        TextView customer_country = (TextView) v.findViewById(R.id.customer_country);
        TextView customer_phone_no = (TextView) v.findViewById(R.id.customer_phone_no);
        TextView lblTotalItems = (TextView) v.findViewById(R.id.lblTotalItems);
        TextView txtTotalItems= (TextView) v.findViewById(R.id.txtTotalItems);
        TextView lblDiscount = (TextView) v.findViewById(R.id.lblDiscount);
        TextView txtDiscount = (TextView) v.findViewById(R.id.txtDiscount);
        TextView lblSubTotal = (TextView) v.findViewById(R.id.lblSub_total);
        TextView txtSubTotal = (TextView) v.findViewById(R.id.txtSub_total);
        TextView lblPaybackAmt = (TextView) v.findViewById(R.id.lblPaybackAmt);
        TextView txtPaybackAmt = (TextView) v.findViewById(R.id.txtPaybackAmt);
        TextView lblTotal = (TextView) v.findViewById(R.id.lbltotal);
        TextView txtTotal = (TextView) v.findViewById(R.id.txttotal);
        TextView lblShipping = (TextView) v.findViewById(R.id.lblShipping);
        TextView txtShipping = (TextView) v.findViewById(R.id.txtShipping);
        TextView lblTotalPayable = (TextView) v.findViewById(R.id.lblTotalPayble);
        TextView txtTotalPayable = (TextView) v.findViewById(R.id.txttotalPayble);
        LinearLayout layout = (LinearLayout) v.findViewById(R.id.order_items);
        LinearLayout paybackLay = (LinearLayout) v.findViewById(R.id.paybackLay);
        // The payback row is always hidden in this summary.
        paybackLay.setVisibility(View.GONE);
        float totalOrderAmt = 0.0f;
        // The items total is the sum of price × quantity over the order's lines. A line whose
        // price or quantity fails to parse is logged and left out. For example, 199.5×2 plus 50×1
        // gives 449.0, shown as "449.00".
        for(int i=0; i < order.getOrder_detail().size(); i++){
            try {
                totalOrderAmt += (Float.parseFloat(order.getOrder_detail().get(i).getProduct_price()) * Integer.parseInt(order.getOrder_detail().get(i).getProduct_qty()));
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
            }
        }
        // The count is the number of lines, not the sum of quantities: lines with quantity 2 and 1
        // show "Total Items (2)".
        lblTotalItems.setText("Total Items ("+order.getOrder_detail().size()+")");
        txtTotalItems.setText(": "+ Constants.CURRENCY_SYM + String.format("%.2f", totalOrderAmt));
        lblShipping.setText("+Shipping");
        // Shipping, subtotal, discount and grand total are shown as the service returned them, not
        // recomputed from the items total above.
        txtShipping.setText(": "+Constants.CURRENCY_SYM + orderItemDetail.getShipping());
        lblTotal.setText("Subtotal");
        txtTotal.setText(": "+Constants.CURRENCY_SYM + orderItemDetail.getSubtotal());
        lblDiscount.setText("-Discount");
        txtDiscount.setText(": "+Constants.CURRENCY_SYM + orderItemDetail.getDiscount());
        lblTotalPayable.setText("Total Payable ("+order.getOrder_detail().size()+")");
        txtTotalPayable.setText(": "+Constants.CURRENCY_SYM + orderItemDetail.getGrand_total());
        customer_name.setText(orderItemDetail.getAddress().getFirstname()+" "+orderItemDetail.getAddress().getLastname());
        // The email comes from the logged-in customer in Constants, not from the delivery address,
        // so Constants.customer must be set.
        customer_email.setText("Email : "+Constants.customer.getEmail());
        customer_mobile.setText("Telephone : "+orderItemDetail.getAddress().getTelephone());
        customer_address1.setText(orderItemDetail.getAddress().getAddress1());
        customer_address2.setText(orderItemDetail.getAddress().getAddress2());
        customer_city_pincode.setText(orderItemDetail.getAddress().getCity()+" - "+orderItemDetail.getAddress().getPostcode());
        customer_region.setText(orderItemDetail.getAddress().getRegion());
        customer_country.setText(orderItemDetail.getAddress().getCountryId());
        // The address telephone fills both this field and the "Telephone" line above.
        customer_phone_no.setText(orderItemDetail.getAddress().getTelephone());

        // The loop variable shadows the orderItem field. Every line of the whole order is listed,
        // each followed by an empty 5 dp spacer.
        for(OrderItem orderItem: order.getOrder_detail()){
            layout.addView(new OrderItemView(getActivity(),orderItem),new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            layout.addView(new View(getActivity()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(), 5)));
        }
        return v;
    }
}
