// Stand-in for the removed Play Services location client: the request that LocationClient hands
// on to android.location.LocationManager's GPS provider. Only the interval reaches the
// provider (as its minimum time between updates); the GPS provider is already the high-accuracy
// source and LocationManager has no fastest interval, so those two settings are accepted and
// not used.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    /**
     * Zero until setInterval is called, unlike Play Services' one-hour default.
     */
    private long mInterval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        // Negative values are kept; Play Services throws IllegalArgumentException.
        mInterval = millis;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }
}
