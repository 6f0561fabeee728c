/*
 * Receives incoming SMS broadcasts, joins the bodies of the PDUs in one broadcast into a single
 * text, and passes that text to the subclass's getData only when the sender equals
 * Constants.SMS_SENDER. A subclass supplies getData and is registered as the receiver; onReceive
 * drives the whole path.
 */
package com.lorvivio.mcommerce.AppComponents.Signup_Login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.lorvivio.mcommerce.Utils.Constants;

public abstract class AutoReadOTP extends BroadcastReceiver {

    /**
     * Gets the joined text of one broadcast from the configured sender, called at most once per
     * broadcast.
     */
    public abstract void getData(String message);

    public AutoReadOTP() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Get Bundle object contained in the SMS intent passed in
        Bundle bundle = intent.getExtras();
        SmsMessage[] smsm = null;
        if (bundle != null) {
            // Get the SMS message
            try {
                // The platform puts the raw PDUs under the "pdus" key; any failure while reading
                // or parsing them is caught below and only printed.
                Object[] pdus = (Object[]) bundle.get("pdus");
                // A long SMS comes as several PDUs; their bodies make one message.
                String body = "";
                for (int i = 0; i < pdus.length; i++) {
                    smsm = new SmsMessage[pdus.length];
                    smsm[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);


                    String Sender = smsm[i].getDisplayOriginatingAddress();
                    // Message holds the text of every PDU read so far, so for three PDUs it is the
                    // full text only after the third.
                    String Message = body += smsm[i].getDisplayMessageBody();

                    try {
                        // The check waits for the last PDU so getData sees the whole text rather
                        // than a piece of it.
                        if (Sender.equals(Constants.SMS_SENDER) && i == pdus.length - 1) {
                            getData(Message);
                        }
                    } catch (Exception ignored) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


}
