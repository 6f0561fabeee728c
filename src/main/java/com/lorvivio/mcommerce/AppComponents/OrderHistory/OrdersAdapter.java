/*
 * Supplies a RecyclerView with one category_lay row per Order, showing the order's entity id as
 * the title. setOrders replaces the held list. A tap on a row's image is reported through the
 * listener with that row's position.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.R;
import com.test.gallerywithlist.OnRecyclerViewItemClick;

import java.util.ArrayList;
import java.util.List;

public class OrdersAdapter extends RecyclerView.Adapter<OrdersAdapter.OrdersViewHolder>
{
    private Activity activity;
    private OnRecyclerViewItemClick itemClickListener;
    /**
     * Owned by the adapter. setOrders copies the given orders into it, so later adds or removes on
     * the caller's list do not reach it.
     */
    private ArrayList<Order> orders=new ArrayList<>();

    class OrdersViewHolder extends RecyclerView.ViewHolder
    {
        public ImageView catImage;
        public TextView catTitle;

        public OrdersViewHolder(View itemView)
        {
            super(itemView);
            catImage = (ImageView) itemView.findViewById(R.id.catImage);
            catTitle = (TextView) itemView.findViewById(R.id.catTitle);
        }
    }

    public OrdersAdapter(Activity activity, String Cat_Id)
    {
        this.activity=activity;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClick itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * No change notice is sent from here, so the RecyclerView sees the new items only after the
     * caller notifies it.
     */
    public void setOrders(List<Order> orders)
    {
        this.orders.clear();
        this.orders.addAll(orders);
    }

    @Override
    public OrdersViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // Match-parent width is set on the row directly, because inflating with a null parent
        // applies no layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_lay, null);
        itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new OrdersViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(OrdersViewHolder holder, final int position)
    {
        Order order=orders.get(position);
        holder.catTitle.setText(order.getEntity_id());
        holder.catImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when the row was bound. A listener must be set
                // before any tap, since it is called without a check.
                itemClickListener.onItemClick(v,position);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return orders.size();
    }
}
