/*
 * Shows a list of Notification objects as RecyclerView rows built from notification_item_lay,
 * filling in the title, description and elapsed-days text for each. The adapter keeps its own
 * list. setNotifications refills that list but does not refresh the rows, so the caller must call
 * notifyDataSetChanged afterwards. A tap on a row goes to the listener from
 * setOnItemClickListener, together with the position the row was bound at.
 */
package com.lorvivio.mcommerce.AppComponents.Notification;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.Pojo.Notification;
import com.lorvivio.mcommerce.R;
import com.test.gallerywithlist.OnRecyclerViewItemClick;

import java.util.ArrayList;
import java.util.List;

public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {
    /**
     * The adapter owns this list, which starts empty. setNotifications copies the entries in, so
     * later edits to the caller's list show up only after another set.
     */
    private ArrayList<Notification> notifications;
    private OnRecyclerViewItemClick itemClickListener;

    private Activity activity;

    public NotificationAdapter(Activity activity) {
        notifications = new ArrayList<>();
        this.activity=activity;
    }
    public void setOnItemClickListener(OnRecyclerViewItemClick listener) {
        this.itemClickListener = listener;
    }

    /**
     * Clears and refills the list without notifying the RecyclerView. An empty input leaves zero
     * rows once the caller notifies.
     */
    public void setNotifications(List<Notification> notifications) {
        this.notifications.clear();
        this.notifications.addAll(notifications);
    }

    @Override
    public NotificationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with a null parent, so it has no layout params from the XML. The
        // next line gives it full width and wraps its height.
        View lay = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item_lay, null);
        lay.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new NotificationViewHolder(lay);
    }

    @Override
    public void onBindViewHolder(NotificationViewHolder holder, final int position) {
        final Notification notification = notifications.get(position);
        holder.notTitle.setText(notification.getNotification_title());
        holder.notDesp.setText(notification.getNotification_desc());
        holder.notTimeElapsed.setText(notification.getNotification_days_elapsed());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A listener must be set before any row is tapped, because it is called here
                // without a check. The position is the one captured when the row was bound.
                itemClickListener.onItemClick(v, position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Holds the three TextViews, which are looked up once for each inflated row and reused on
     * every bind.
     */
    class NotificationViewHolder extends RecyclerView.ViewHolder {
        public TextView notTitle, notDesp, notTimeElapsed;
        public View itemView;

        public NotificationViewHolder(View itemV) {
            super(itemV);
            notTitle = (TextView) itemV.findViewById(R.id.notTitle);
            notTimeElapsed = (TextView) itemV.findViewById(R.id.notTimeElapsed);
            notDesp = (TextView) itemV.findViewById(R.id.notDesp);
            itemView = itemV;
        }
    }
}
