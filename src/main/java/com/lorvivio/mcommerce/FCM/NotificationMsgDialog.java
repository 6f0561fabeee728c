/*
 * Shows a pushed message in a dialog-styled activity and closes when its button is pressed. The
 * title and message come from the intent extras that MessageRecievedService puts on the launch
 * intent.
 */
package com.lorvivio.mcommerce.FCM;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvivio.mcommerce.AppComponents.BaseActivity;
import com.lorvivio.mcommerce.R;
import com.lorvivio.mcommerce.Utils.UIWidgets;

public class NotificationMsgDialog extends BaseActivity implements View.OnClickListener {

    TextView message;
    Button btnSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_dialog);
        UIWidgets.setMetrics(this);
        // Orientation is locked to portrait only below Android O; on O and later the activity
        // keeps the default orientation.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        String strMessage = getIntent().getStringExtra("message");
        String title = getIntent().getStringExtra("title");
        message = (TextView) findViewById(R.id.message);
        // The title is wrapped in bold and placed on its own line above the message, and the whole
        // string is parsed as HTML. A missing title leaves an empty bold tag.
        message.setText(Html.fromHtml("<b>" + (title == null ? "" : title) + "</b>" + "<br>" + strMessage));

        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void getCallback(Object object) {

    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
