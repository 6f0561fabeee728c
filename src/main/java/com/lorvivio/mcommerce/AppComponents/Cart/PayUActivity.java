package com.lorvivio.mcommerce.AppComponents.Cart;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fs.payumoney.PayURequestModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pays through PayU in a WebView. The request model comes in the "pay_request" extra (payment
 * screens) or "payu_request" (address screen), and its form is posted to the model's gateway URL.
 * The caller gets back the "Result" extra, a JSON text {"status": "1" when paid else "0",
 * "message"}, once the page reaches the success or failure URL, or when the user backs out.
 */
public class PayUActivity extends AppCompatActivity {

    WebView webView;
    String surl, furl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        setContentView(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return reached(Uri.parse(url));
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                reached(Uri.parse(url));
            }
        });
        try {
            pay();
        } catch (Exception e) {
            e.printStackTrace();
            result("0", "Cannot start the payment");
        }
    }

    /**
     * PayURequestModel.parameters puts the SHA-512 hash of its key|txnid|...|salt sequence in the
     * form.
     */
    protected void pay() throws Exception {
        PayURequestModel model = getIntent().getParcelableExtra(getIntent().hasExtra("pay_request") ? "pay_request" : "payu_request");
        surl = model.getSurl();
        furl = model.getFurl();
        webView.postUrl(model.getBaseurl(), PayURequestModel.parameters(model).getBytes());
    }

    /**
     * Returns true, and ends the screen, once the page is at surl (paid) or furl (not paid). The
     * gateway's "error_Message" answer field, when the URL carries it, becomes the message.
     */
    protected boolean reached(Uri uri) {
        String url = uri.toString();
        boolean paid = !surl.isEmpty() && url.startsWith(surl);
        if (!paid && (furl.isEmpty() || !url.startsWith(furl))) {
            return false;
        }
        String message = uri.getQueryParameter("error_Message");
        result(paid ? "1" : "0", message != null ? message : paid ? "Payment successful" : "Payment failed");
        return true;
    }

    protected void result(String status, String message) {
        if (isFinishing()) {
            return;
        }
        JSONObject result = new JSONObject();
        try {
            result.put("status", status).put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setResult(status.equals("1") ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra("Result", result.toString()));
        finish();
    }

    @Override
    public void onBackPressed() {
        result("0", "Payment cancelled");
    }
}
