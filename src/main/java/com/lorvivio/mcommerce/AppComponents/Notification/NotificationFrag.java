/*
 * Fetches the user's notifications through Services and swaps the content of the fragment's root
 * between a list and a "nothing found" message. onCreateView returns the retry layout as the root
 * and starts a request. A successful request replaces the root's children with the listing layout
 * `v` when there are items, or with `nothing_found` when there are none. A failed request shows an
 * error dialog that goes back. Tapping retry repeats the same request. Each successful request
 * wires a fresh adapter to the RecyclerView and gives it the stored list.
 */
package com.lorvivio.mcommerce.AppComponents.Notification;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Notification;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.test.gallerywithlist.OnRecyclerViewItemClick;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class NotificationFrag extends Fragment {
    View retryLay, retryView;
    private RecyclerView recyclerView;
    private NotificationAdapter notificationAdapter;
    private List<Notification> notifications = new ArrayList<>();
    /**
     * `v` holds the listing layout with the RecyclerView, and `nothing_found` holds the
     * empty-state message. Both are detached views that get added into the root later.
     */
    View v, nothing_found;
    private LayoutInflater inflater;
    TextView txtRetry, txtNothingMsg;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater is kept so getRetryView can inflate its layout later, outside onCreateView.
        this.inflater = inflater;
        // All three layouts are inflated up front with no parent, so success can move either of
        // the first two into the root.
        nothing_found = inflater.inflate(R.layout.nothing_found, null);
        retryView = inflater.inflate(R.layout.start_network_lay, null);
        v = inflater.inflate(R.layout.frag_notification_listing, null);
        txtNothingMsg = (TextView) nothing_found.findViewById(R.id.txtMsg);
        // Must run after `v` is inflated, because it looks up the RecyclerView inside `v`.
        initView();

        txtRetry = (TextView) retryView.findViewById(R.id.retry);
        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The retry layout becomes the root. getView() later returns it, and its children are
        // replaced with the result, which is why it is cast to ViewGroup there.
        return retryView;
    }


    /**
     * Each call makes a new Services object and a new request. Every answer that arrives rebuilds
     * the content independently of the others.
     */
    private void callService() throws JSONException {
        Services services = new Services();
        services.getNotifications(getActivity(), new ResultCallback() {
            @Override
            public void success(Object response) {
                // A screen left before the answer has no view to fill.
                if (getView() == null) return;
                // The response must be a List<Notification>. It replaces what earlier calls
                // returned, so a rebuilt view or a second call shows each item once.
                notifications.clear();
                notifications.addAll((List<Notification>) response);
                if (notifications.size() > 0) {

                    ((ViewGroup) getView()).removeAllViewsInLayout();
                    ((ViewGroup) getView()).addView(v);
                    // Builds a new adapter and sets it on the RecyclerView, so the list refill
                    // that follows goes into an adapter with no old rows.
                    initView();
                    designLay();
                    notificationAdapter.setNotifications(notifications);
                    notificationAdapter.notifyDataSetChanged();

                } else {
                    // An empty response shows the "No Notifications" message in place of the list.
                    txtNothingMsg.setText("No Notifications");
                    ((ViewGroup) getView()).removeAllViewsInLayout();
                    ((ViewGroup) getView()).addView(nothing_found);
                }
            }

            @Override
            public void fail(ErrorCodes err, String msg) {
                if (getView() == null) return;
                // The error text comes from the service. Closing the dialog leaves the screen
                // through the activity's back action.
                InfoDialog errorDialog = new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                    @Override
                    public void result(Object response) {
                        getActivity().onBackPressed();
                    }
                });
                errorDialog.show();
            }
        });
    }

    private void designLay() {

    }

    /**
     * Inflates a new retry layout, wires its retry tap to repeat the request, makes its retry
     * panel visible and returns it.
     */
    private View getRetryView() {
        retryView = inflater.inflate(R.layout.start_network_lay, null);
        txtRetry = (TextView) retryView.findViewById(R.id.retry);
        retryLay = (LinearLayout) retryView.findViewById(R.id.retryLay);
        txtRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    callService();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        retryLay.setVisibility(View.VISIBLE);
        return retryView;

    }

    private void initView() {
        recyclerView = (RecyclerView) v.findViewById(R.id.notListing);
        notificationAdapter = new NotificationAdapter(getActivity());
        // A no-op listener is still set, because the adapter calls its listener on every row tap
        // without a null check.
        notificationAdapter.setOnItemClickListener(new OnRecyclerViewItemClick() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        lm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(lm);
        recyclerView.setAdapter(notificationAdapter);
    }

}
