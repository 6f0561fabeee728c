/*
 * A plain Dialog that neither the back key nor an outside touch can dismiss.
 */
package com.dorvatec.arlib;

import android.app.Dialog;
import android.content.Context;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }
}
