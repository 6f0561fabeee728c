/*
 * Screen for cancelling a single item of an order. It reads an Order and an OrderItem from its
 * arguments and shows the order number, date, item image, name, price and quantity. It then sends
 * a cancel request built from the chosen reason and a required comment. initView must run before
 * designLay, because designLay fills the views that initView looks up and attaches the click
 * handler. A successful request shows the server's message and then goes back. A failed one shows
 * the error and keeps the form open.
 */
package com.lorvivio.mcommerce.AppComponents.OrderHistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.Dialogs.InfoDialog;
import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.NetworkController.ResultCallback;
import com.lorvivio.mcommerce.Pojo.Orders.Order;
import com.lorvivio.mcommerce.Pojo.Orders.OrderCancelType;
import com.lorvivio.mcommerce.Pojo.Orders.OrderItem;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Services;
import com.lorvivio.mcommerce.Utils.Constants;
import com.lorvivio.mcommerce.Utils.ErrorCodes;
import com.lorvivio.mcommerce.Utils.UIWidgets;

import org.json.JSONException;

public class CancelOrderFrag extends Fragment {
    View v;
    private TextView order_date;
    TextView txtproduct_qty, txtproduct_subtotal, txtproduct_name, suborder_id;
    ImageView product_image;
    Order order;
    OrderItem orderItem;
    Button btnCancelOrder;

    EditText txtComment;
    Spinner spinnerReason;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.frag_cancel_order, null);
        // The caller must put both parcelables under "order_item" and "order". designLay reads
        // them with no null checks.
        orderItem = getArguments().getParcelable("order_item");
        order = getArguments().getParcelable("order");
        initView();
        designLay();

        return v;
    }

    private void designLay() {
        suborder_id.setText("Order ID : " + order.getOrder_no());
        // The image is loaded into a 100 dp square, converted to pixels for the current screen
        // density.
        UIWidgets.loadImageCropInside(getActivity(), orderItem.getProduct_images(), UIWidgets.dpToPx(getActivity(), 100), UIWidgets.dpToPx(getActivity(), 100), product_image);
        txtproduct_name.setText(orderItem.getProduct_name());
        // The price is formatted by ChangePrice and prefixed with the app currency symbol.
        txtproduct_subtotal.setText("Price : " + Constants.CURRENCY_SYM + UIWidgets.ChangePrice(orderItem.getProduct_price()));

        txtproduct_qty.setText("Qty : " + orderItem.getProduct_qty());

        order_date.setText("Placed On : " + UIWidgets.DateTimeFormatter(order.getCreated_at()));

        btnCancelOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comment is trimmed, so a comment of only spaces counts as empty. It then
                // only sets an error on the field, and no request is sent.
                String comment = txtComment.getText().toString().trim();
                if (!comment.isEmpty()) {
                    // Spinner position 0 adds no prefix, so the first entry of
                    // cancellation_reasons is never sent. Any later choice is joined as reason,
                    // then ": ", then the comment; for example, reason R and comment "late" give
                    // "R: late".
                    try {
                        // Uses the ITEM cancel type. The order's entity id and the item id
                        // together pick the line to cancel; a chosen reason leads the comment.
                        new Services().cancelOrders(getActivity(), OrderCancelType.ITEM, "", order.getEntity_id(), orderItem.getItem_id(), (spinnerReason.getSelectedItemPosition() > 0 ? spinnerReason.getSelectedItem() + ": " : "") + comment, new ResultCallback() {
                            @Override
                            public void success(Object response) {
                                // The success dialog shows response.toString(). Closing it goes
                                // back, leaving the cancel form.
                                new InfoDialog(getActivity(), "Success", response.toString(), true, new Callback() {
                                    @Override
                                    public void result(Object response) {
                                        getActivity().onBackPressed();
                                    }
                                }).show();
                            }

                            @Override
                            public void fail(ErrorCodes err, String msg) {
                                // The failure callback does nothing, so the user stays on the form
                                // with the comment kept and can send again.
                                new InfoDialog(getActivity(), "Error", msg, true, new Callback() {
                                    @Override
                                    public void result(Object response) {

                                    }
                                }).show();
                            }
                        });
                    } catch (JSONException e) {
                        // A JSONException while the request is being built is only logged. The
                        // user sees no dialog in that case.
                        e.printStackTrace();
                    }
                } else
                    txtComment.setError(getString(R.string.cannot_empty));
            }
        });
    }

    /**
     * Looks up every view in `v` and fills the reason spinner. It must run after `v` is inflated.
     */
    private void initView() {
        product_image = (ImageView) v.findViewById(R.id.product_image);
        suborder_id = (TextView) v.findViewById(R.id.suborder_id);
        txtproduct_name = (TextView) v.findViewById(R.id.productName);
        txtproduct_qty = (TextView) v.findViewById(R.id.productQty);
        txtproduct_subtotal = (TextView) v.findViewById(R.id.product_subtotal);
        btnCancelOrder = (Button) v.findViewById(R.id.btnCancelOrder);
        order_date = (TextView) v.findViewById(R.id.order_date);

        txtComment = (EditText) v.findViewById(R.id.comment);
        spinnerReason = (Spinner) v.findViewById(R.id.spinner_reason);

        // The spinner items follow the order of the cancellation_reasons array, so position 0 is
        // the array's first entry.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.cancellation_reasons));
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerReason.setAdapter(dataAdapter);

    }
}
