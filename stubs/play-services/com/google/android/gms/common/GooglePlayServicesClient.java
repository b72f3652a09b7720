// Stand-in for the removed Play Services location client: the callback interfaces that
// LocationClient takes. LocationClient hands on to android.location.LocationManager's GPS
// provider; it calls onConnected from connect() and calls neither of the others.
package com.google.android.gms.common;

import android.os.Bundle;

/**
 * No methods; Play Services' interface declares connect() and disconnect().
 */
public interface GooglePlayServicesClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onDisconnected();
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }
}
