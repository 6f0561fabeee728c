// Stand-in for Google Play Services' PlaceAutocomplete (places, not served here): IntentBuilder makes an
// intent with action ACTION_AUTOCOMPLETE (mode in EXTRA_MODE) to start for result; whoever answers returns
// RESULT_OK with the place id in EXTRA_PLACE_ID, or RESULT_ERROR with a
// com.google.android.gms.common.api.Status in EXTRA_STATUS, or RESULT_CANCELED.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {
    public static final String ACTION_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.stub.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PLACE_ID = "place_id";
    public static final String EXTRA_STATUS = "status";
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER;
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity) {
            return new Intent(ACTION_AUTOCOMPLETE).putExtra(EXTRA_MODE, mode);
        }
    }

    /** Returns null when the intent carries no place id. */
    public static Place getPlace(Context context, Intent intent) {
        final String id = intent.getStringExtra(EXTRA_PLACE_ID);
        return id == null ? null : new Place() {
            @Override
            public String getId() {
                return id;
            }
        };
    }

    public static Status getStatus(Context context, Intent intent) {
        return intent.getParcelableExtra(EXTRA_STATUS);
    }
}
