// Stand-in for Google Play Services' Place (places, not served here): the place the picker returned.
package com.google.android.gms.location.places;

public interface Place {
    String getId();
}
