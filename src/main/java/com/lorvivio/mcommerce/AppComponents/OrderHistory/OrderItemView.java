/*
 * Builds a self-contained row for one ordered product. The constructor inflates the
 * order_item_view layout and fills the name, SKU, unit price and quantity from the OrderItem. It
 * then computes the line total through calculatePrice and loads the product image. All of this
 * happens once in the constructor, and nothing updates the row afterwards.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Orders.OrderItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class OrderItemView extends LinearLayout
{
    private OrderItem orderItem;
    private Context context;
    View rootView;
    private TextView productTitle,product_subtitle;
    private TextView product_sku;
    private TextView product_price;
    private ImageView product_image;
    private TextView cal_product_price;
    private TextView product_qty;

    /**
     * Parsed from the item's strings. Both stay 0 when the price fails to parse, and only qty
     * stays 0 when just the quantity fails.
     */
    private int qty;
    private float price;
    private float payablePrice=0;

    @SuppressLint("SetTextI18n")
    public OrderItemView(Context context, OrderItem order)
    {
        super(context);
        this.context = context;
        this.orderItem=order;
        rootView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.order_item_view,null);

        productTitle = (TextView) rootView.findViewById(R.id.product_title);
        product_sku = (TextView) rootView.findViewById(R.id.product_sku);
        product_subtitle = (TextView) rootView.findViewById(R.id.product_subtitle);
        product_price = (TextView) rootView.findViewById(R.id.product_price);
        product_image = (ImageView) rootView.findViewById(R.id.product_image);
        cal_product_price = (TextView) rootView.findViewById(R.id.cal_product_price);
        product_qty = (TextView) rootView.findViewById(R.id.txtQty);

        product_subtitle.setText("");
        productTitle.setText(order.getProduct_name());
        product_qty.setBackgroundColor(Color.TRANSPARENT);
        // getProduct_sku must be non-null because it is upper-cased directly; a SKU of ab12 shows
        // as ( AB12 ).
        product_sku.setText("( " + order.getProduct_sku().toUpperCase()+" )");

        try
        {
            // If the price parses but the quantity does not, price keeps its value and qty stays
            // 0. The catch then overwrites the shown price with 0.00, and the total also comes out
            // as 0.00.
            price = Float.parseFloat(order.getProduct_price());
            qty = Integer.parseInt(order.getProduct_qty());

            // The unit price uses Float's own text, so 12.5 stays 12.5, unlike the total, which
            // always has two decimals.
            product_price.setText(Constants.CURRENCY_SYM+price);
            product_qty.setText(String.valueOf(qty));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            product_price.setText(Constants.CURRENCY_SYM+"0.00");
        }

        calculatePrice();
        // The context must be an Activity for this cast. The image is requested at 100dp by 100dp.
        UIWidgets.loadImageCropCenter((Activity) context,order.getProduct_images(),UIWidgets.dpToPx(context,100),UIWidgets.dpToPx(context,100),product_image);
        addView(rootView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }




    private void calculatePrice() {
        // For price 12.5 and qty 2 the total is 25.0, shown as the currency symbol followed by
        // 25.00.
        payablePrice=(price*qty);
        cal_product_price.setText(Constants.CURRENCY_SYM+String.format("%.2f",payablePrice));
    }
}
