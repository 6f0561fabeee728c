/*
 * Builds a reusable two-button dialog. The constructor inflates a fixed 300x200 dp frame with a
 * title, an empty body layout and Submit/Cancel buttons. Subclasses fill the body through
 * getBodyLay and set text and callbacks with the chained setters. Clicks land in onClick, which
 * sends Submit to the confirm callback and Cancel to dismissal followed by the cancel callback.
 * Both callbacks must be set before the buttons are pressed, since onClick invokes them without
 * checks.
 */
package com.lorvivio.mcommerce.AppComponents.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvivio.mcommerce.NetworkController.Callback;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class BaseDialog extends Dialog implements View.OnClickListener {


    TextView dialog_title;
    LinearLayout bodyLay;
    Button btnSubmit, btnCancel;
    Callback confirmCallback;
    Callback cancelCallback;
    View v;

    public BaseDialog(Context context) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.setCanceledOnTouchOutside(false);

        //Create the root views
        v = getLayoutInflater().inflate(R.layout.base_dialog, null);
        dialog_title = (TextView) v.findViewById(R.id.dialog_title);
        bodyLay = (LinearLayout) v.findViewById(R.id.dialog_body);
        btnSubmit = (Button) v.findViewById(R.id.btnSubmit);
        btnCancel = (Button) v.findViewById(R.id.btnCancel);

        //Set Listeners
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        //Add views to the dialog window
        ViewGroup.LayoutParams alp = new LinearLayout.LayoutParams(UIWidgets.dpToPx(context, 300), UIWidgets.dpToPx(context, 200));
        this.addContentView(v, alp);
    }

    public BaseDialog setTitle(String title) {
        dialog_title.setText(title);
        return this;
    }

    /**
     * Only hides the submit button; passing false leaves visibility as it is, so it never restores
     * a button hidden earlier.
     */
    public BaseDialog isSingleButton(boolean isSingle) {
        if (isSingle) {
            btnSubmit.setVisibility(View.GONE);
        }
        return this;
    }

    public BaseDialog setConfirmButtonText(String text) {
        btnSubmit.setText(text);
        return this;
    }

    public BaseDialog setCancelButtonText(String title) {
        btnCancel.setText(title);
        return this;
    }

    public BaseDialog setCancelCallback(Callback callback) {
        this.cancelCallback = callback;
        return this;
    }

    public BaseDialog setConfirmCallback(Callback callback) {
        this.confirmCallback = callback;
        return this;
    }

    public LinearLayout getBodyLay() {
        return bodyLay;
    }


    @Override

    public void onClick(View view) {
        switch (view.getId()) {
            // Submit leaves the dialog open, so a subclass's confirm callback can show field
            // errors and decide for itself when to dismiss.
            case R.id.btnSubmit: {
                confirmCallback.result(null);
                break;
            }
            case R.id.btnCancel: {
                BaseDialog.this.dismiss();
                cancelCallback.result(null);
                break;
            }
        }
    }
}
