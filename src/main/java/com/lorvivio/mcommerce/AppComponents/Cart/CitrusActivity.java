package com.lorvivio.mcommerce.AppComponents.Cart;

import android.net.Uri;

import com.lorvivio.mcommerce.Pojo.Cart.CitrusRequestModel;

/**
 * Pays through Citrus as PayUActivity does through PayU: posts the form of the "citrus_request"
 * model, signature included, to the Citrus page. Citrus comes back to its return URL (surl) paid
 * or not, so its "TxStatus" answer field decides there; furl is never paid.
 */
public class CitrusActivity extends PayUActivity {

    @Override
    protected void pay() throws Exception {
        CitrusRequestModel model = getIntent().getParcelableExtra("citrus_request");
        surl = model.getSurl();
        furl = model.getFurl();
        webView.postUrl(model.getStgBaseUrl(), CitrusRequestModel.parameters(model).getBytes());
    }

    @Override
    protected boolean reached(Uri uri) {
        String url = uri.toString();
        boolean back = !surl.isEmpty() && url.startsWith(surl);
        if (!back && (furl.isEmpty() || !url.startsWith(furl))) {
            return false;
        }
        boolean paid = back && "SUCCESS".equalsIgnoreCase(uri.getQueryParameter("TxStatus"));
        String message = uri.getQueryParameter("TxMsg");
        result(paid ? "1" : "0", message != null ? message : paid ? "Payment successful" : "Payment failed");
        return true;
    }
}
