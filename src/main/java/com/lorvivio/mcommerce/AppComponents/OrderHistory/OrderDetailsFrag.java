/*
 * Shows the user's orders as collapsible cards in a scroll view, loaded one page at a time, with
 * pull-to-refresh and more loading when scrolled to the bottom. callService requests page `page`.
 * On success it passes the raw response to design, which after a 500 ms delay parses it as a JSON
 * array, appends the new orders to `orders`, and rebuilds every card through designLay. Tapping a
 * card's toggle fetches its sub-orders with getOrderDetail, stores them on that order, and
 * rebuilds the cards with that one expanded. isLoading and isEnd stop the scroll listener from
 * asking for more pages, and onRefresh starts over at page 1. Any other card action opens
 * OrderShipmentFrag through MainScreen.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lorvivio.mcommerce.AppComponents.CatalogScreens.MainScreen;
import com.lorvivio.mcommerce.AppComponents.Dialogs.LoadingDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;
import com.test.callapsablelayout.CollapsableView2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class OrderDetailsFrag extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    View v;
    private ScrollView scrollView;
    /**
     * Every order loaded so far, across all pages and in arrival order. designLay always rebuilds
     * the cards from this whole list.
     */
    private List<Order> orders = new ArrayList<>();
    private LinearLayout ordersCointainer;
    LinearLayout networkView;
    ProgressDialog progressDialog;
    /**
     * The page number sent to getOrders. It starts at 1, goes up by one for each load-more, and
     * onRefresh sets it back to 1.
     */
    int page = 1;
    /**
     * isEnd becomes true when a page adds no orders, and isLoading is true while a page request is
     * pending. Either one stops the scroll listener from asking for more.
     */
    boolean isEnd = false, isLoading = false, isScrollRequired = false;
    private LayoutInflater inflater;
    private SwipeRefreshLayout swipeRefresh;
    LoadingDialog loadingDialog;
    /**
     * Runs the delayed parse that design posts.
     */
    Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The loading dialog cannot be cancelled by back or an outside tap, so it stays up until
        // the parse or designLay dismisses it.
        loadingDialog = new LoadingDialog(getActivity());
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        v = inflater.inflate(R.layout.frag_orders_listing, null);
        networkView = (LinearLayout) v.findViewById(R.id.view_network_issue);
        initView();
        try {
            // The orders field outlives the view, so it is cleared here to stop a recreated view
            // from appending to a stale list.
            orders.clear();
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return v;
    }


    private void callService() throws JSONException {

        // Set before the request so scroll events arriving meanwhile do not ask for another page.
        isLoading = true;

        Services services = new Services();
        services.getOrders(getActivity(), page, new ResultCallback() {
            @Override
            public void success(Object response) {
                design(response);
                isLoading = false;
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void fail(ErrorCodes err, String msg) {
                isLoading = false;
                swipeRefresh.setRefreshing(false);

                // On failure the network view is shown with a callback that requests the same page again.
                UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, "No Orders Found", new Callback() {
                    @Override
                    public void result(Object response) {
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

    /**
     * Fetches one order's sub-orders and stores them on the order at `position`. It then rebuilds
     * all cards with the one matching `entity_id` expanded. On failure nothing changes, and the
     * card keeps its items view.
     */
    private void getOrderDetail(Order order, final int position, final String entity_id) throws JSONException {

        Services services = new Services();
        services.getOrderDetail(getActivity(), order.getEntity_id(), new ResultCallback() {
            @Override
            public void success(Object response) {
                // The response is taken as an untyped List of sub-orders.
                List subOrders = (List) response;

                orders.get(position).setSuborders(subOrders);
                designLay(entity_id);
            }

            @Override
            public void fail(ErrorCodes err, String msg) {

            }
        });

    }

    /**
     * Shows the loading dialog, then parses 500 ms later on the main thread. A page's orders are
     * appended to those already listed. An empty result sets isEnd; with nothing listed it shows a
     * view whose callback requests again.
     */
    public void design(final Object o) {

        if (loadingDialog != null) {
            loadingDialog.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The size before parsing lets isEnd tell whether this page added anything.
                    // For example, with 10 orders, an empty page leaves 10 and sets isEnd to true,
                    // while a page of 10 makes 20 and sets it to false.
                    int count = orders.size();
                    try {
                        // The response text must be a JSON array. If parsing fails partway, the
                        // error is logged and the orders parsed before it stay in the list.
                        JSONArray jsonArray = new JSONArray(o.toString());
                        for (int i = 0; i < jsonArray.length(); i++) {
                            orders.add(Order.build(jsonArray.getJSONObject(i)));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally {
                        // The dialog is dismissed in finally, so it closes even when parsing
                        // throws.
                        loadingDialog.dismiss();
                    }
                    // A screen left meanwhile has no activity to build the cards with.
                    if (getActivity() == null) return;
                    isEnd = orders.size() == count;

                    if (orders.size() > 0) {
                        // Looks up the views again, then rebuilds every card with none expanded.
                        initView();
                        designLay("");
                    } else {
                        isEnd = true;
                        UIWidgets.showNetworkView(networkView, true, R.drawable.internet_disconnect_icon, "No Orders Found", new Callback() {
                            @Override
                            public void result(Object response) {
                                try {
                                    callService();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }

                }
            }, 500);
        }
    }

    /**
     * Removes every card and rebuilds one card for each order in `orders`. Each card is followed
     * by a 10 dp white spacer. If `entity_id` matches an order, that card is expanded and scrolled
     * into view.
     */
    private void designLay(final String entity_id) {

        ordersCointainer.removeAllViews();

        for (final Order order : orders) {

            String orderNumber = "<b>" + "Order Number :" + "</b>" + " " + order.getOrder_no();

            String placedOn = "<b>" + "Placed on :" + "</b>" + " " + UIWidgets.DateTimeFormatter(order.getCreated_at());

            String itemCount = "<b>" + "No. of Items :" + "</b>" + " " + order.getTotalSuborders();

            String totalPayable = "<b>" + "Total payable :" + "</b>" + " " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(order.getTotalPrice());

            // A null status shows as empty, and any other status is shown in upper case.
            String status = order.getStatus() != null ? order.getStatus().toUpperCase() : "";

            // The card gets the order's id, its four labels, its status, its shipment flag and its
            // index in `orders`, plus resource colours and the plus and minus arrow drawables.
            final CollapsableView2 collapsableView = new CollapsableView2(getActivity(), order.getEntity_id(), orderNumber, placedOn, itemCount, totalPayable, status, order.getIs_shipment(), orders.indexOf(order), ContextCompat.getColor(getActivity(), R.color.line_color), ContextCompat.getColor(getActivity(), R.color.heading_textcolor), ContextCompat.getColor(getActivity(), R.color.cart_box_bg), ContextCompat.getColor(getActivity(), R.color.textcolor), ContextCompat.getDrawable(getActivity(), R.drawable.arrow_plus_round), ContextCompat.getDrawable(getActivity(), R.drawable.arraow_minus_round));

            // Each card starts with its items view already attached, or its sub-orders once fetched.
            collapsableView.getContainerLay().addView(order.getSuborders().isEmpty() ? new SubOrdersView(getActivity(), order.getOrder_detail(), order) : new SubOrdersView(getActivity(), order), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // The id is compared ignoring case. An empty `entity_id`, as passed from design,
            // expands no card.
            if (!entity_id.isEmpty() && entity_id.equalsIgnoreCase(order.getEntity_id())) {
                collapsableView.expand(new CollapsableView2.Callback() {
                    @Override
                    public void result(int index, int action) {
                        // After the card expands, the list scrolls to put the card's top at the
                        // top of the view.
                        scrollView.smoothScrollTo(0, collapsableView.getTop());
                    }
                });
            }

            collapsableView.setCallback(new CollapsableView2.Callback() {
                @Override
                public void result(int index, int action) {

                    // action 0 toggles the sub-orders, anything else opens the shipment screen
                    if (action == 0) {
                        // Orders with no item details ignore the toggle: nothing expands and no
                        // sub-orders are fetched.
                        if (order.getOrder_detail().size() > 0) {
                            // The items view is added only when the container is empty, which
                            // avoids adding a second copy.
                            if (collapsableView.getContainerLay().getChildCount() <= 0) {
                                collapsableView.getContainerLay().addView(new SubOrdersView(getActivity(), order.getOrder_detail(), order), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            }
                            collapsableView.expand(new CollapsableView2.Callback() {
                                @Override
                                public void result(int index, int flag) {
                                    scrollView.smoothScrollTo(0, collapsableView.getTop());
                                }
                            });
                            // Fetches the order's sub-orders; the cards are then rebuilt with this
                            // one expanded on them.
                            try {
                                getOrderDetail(order, orders.indexOf(order), order.getEntity_id());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // Any action other than 0 opens the shipment screen for this order. The
                        // host activity must be a MainScreen for the cast to work.
                        OrderShipmentFrag orderShipmentFrag = new OrderShipmentFrag();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("order", order);
                        orderShipmentFrag.setArguments(bundle);
                        ((MainScreen) getActivity()).addFragment(orderShipmentFrag, bundle);
                    }

                }
            });

            ordersCointainer.addView(collapsableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            View spacer = new View(getActivity());
            spacer.setBackgroundColor(Color.WHITE);
            // The spacer height is 10 dp converted to pixels.
            ordersCointainer.addView(spacer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UIWidgets.dpToPx(getActivity(), 10)));
        }

        // getOrderDetail also reaches designLay, so the loading dialog is dismissed here as well.
        if (loadingDialog != null)
            loadingDialog.dismiss();

    }

    /**
     * Looks up the container, the swipe layout and the scroll view inside `v`. It runs again on
     * every page load, so adding the scroll listener is guarded.
     */
    private void initView() {

        ordersCointainer = (LinearLayout) v.findViewById(R.id.orders_container);

        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(this);

        // On the first call scrollView is still null, so the listener is added. Later calls find
        // the same view in `v` and skip it.
        ScrollView listened = scrollView;
        scrollView = (ScrollView) v.findViewById(R.id.ordersScroll);
        scrollView.requestDisallowInterceptTouchEvent(true);

        // A scroll view listened to already keeps its one listener.
        if (scrollView != listened) scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {

                // Pull-to-refresh is enabled only when the view is scrolled to the very top, so a
                // downward drag elsewhere scrolls the list instead.
                swipeRefresh.setEnabled(scrollView.getScrollY() == 0); // pixels, not dp

                // diff is the bottom of the scroll view's last child minus the bottom of the
                // visible area. For example, a child bottom of 2400, a height of 1600 and scrollY
                // of 800 give 0, which means the view is scrolled to the end.
                View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView
                        .getHeight() + scrollView
                        .getScrollY()));

                // A new page is also requested only when the child's width times the order count
                // exceeds UIWidgets.height. For example, a width of 1080 with 3 orders gives 3240.
                if (view.getWidth() * orders.size() > UIWidgets.height && diff == 0 && !isEnd && !isLoading) {
                    // The page number goes up before the request. The failure view's retry then
                    // requests this same new page.
                    page++;
                    try {
                        callService();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onRefresh() {
        // Clears the current orders and requests the first page again.
        orders.clear();
        // With the list cleared and the page back at 1, design appends to an empty list, so the
        // rebuilt cards show only the first page. The refresh spinner stops in callService's
        // callbacks.
        page = 1;
        try {
            callService();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
