// Stand-in for the removed Play Services location client: the class exists so that
// OnConnectionFailedListener keeps its signature. LocationClient hands on to
// android.location.LocationManager's GPS provider and never fails to connect, so it never
// makes one.
package com.google.android.gms.common;

/**
 * Empty; Play Services' ConnectionResult carries an error code and resolution.
 */
public class ConnectionResult {
}
