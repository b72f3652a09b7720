// Stand-in for the removed Play Services location client: the listener that LocationClient
// feeds with the fixes of android.location.LocationManager's GPS provider.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
