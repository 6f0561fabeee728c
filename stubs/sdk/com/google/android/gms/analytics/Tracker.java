// Stand-in for Google Play Services analytics' Tracker (analytics, not served here): the app calls no
// member of it, and nothing is recorded.
package com.google.android.gms.analytics;

public class Tracker {
}
