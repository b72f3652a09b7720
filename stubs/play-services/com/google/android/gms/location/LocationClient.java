// Stand-in for the removed Play Services location client, handing on to
// android.location.LocationManager's GPS provider. connect() calls onConnected(null) at once
// (there is no service to bind to); updates are fixes of the GPS provider delivered on the main
// looper; getLastLocation() is the provider's last known fix.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

    private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
    private LocationManager mLocationManager;
    private boolean mConnected = false;
    private Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<LocationListener, android.location.LocationListener>();

    public LocationClient(Context context,
                          GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
                          GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
        mConnectionCallbacks = connectionCallbacks;
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void connect() {
        mConnected = true;
        // Runs onConnected inside connect(); Play Services calls it later, after binding.
        mConnectionCallbacks.onConnected(null);
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void disconnect() {
        for (android.location.LocationListener gpsListener : mListeners.values()) {
            mLocationManager.removeUpdates(gpsListener);
        }
        mListeners.clear();
        mConnected = false;
    }

    public Location getLastLocation() {
        return mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /**
     * Needs no connect() first; Play Services' client throws IllegalStateException when not
     * connected.
     */
    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        android.location.LocationListener gpsListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        removeLocationUpdates(listener);
        mListeners.put(listener, gpsListener);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, gpsListener, Looper.getMainLooper());
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener gpsListener = mListeners.remove(listener);
        if (gpsListener != null) {
            mLocationManager.removeUpdates(gpsListener);
        }
    }
}
