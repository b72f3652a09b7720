/*
 * Wraps a Play services LocationClient that asks for high-accuracy fixes every 5 seconds and no
 * faster than every second. The constructor builds the request and starts connecting. Once
 * onConnected runs, updates are requested, and each fix reaching onLocationChanged is passed to
 * the LocationResult stored by getLocation. A disconnect or failed connection calls
 * stopLocationUpdates. AlertMessageNoGps sends the user to the system location settings.
 */
package com.elvoro.epontoserede.GPSLocation;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

import com.elvoro.epontoserede.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationHelper implements  LocationListener,
                                        GooglePlayServicesClient.ConnectionCallbacks,
                                        GooglePlayServicesClient.OnConnectionFailedListener
{
    private Context mContext;

    public static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 ms times 5 seconds gives 5000 ms as the preferred update interval.
     */
    public static final long UPDATE_INTERVAL_IN_MILLISECONDS = MILLISECONDS_PER_SECOND* UPDATE_INTERVAL_IN_SECONDS;

    public static final int FAST_CEILING_IN_SECONDS = 1;
    /**
     * 1000 ms times 1 second gives 1000 ms as the floor on how often updates may arrive.
     */
    public static final long FAST_INTERVAL_CEILING_IN_MILLISECONDS = MILLISECONDS_PER_SECOND* FAST_CEILING_IN_SECONDS;

    private LocationRequest mLocationRequest;
    private LocationClient mLocationClient;

    public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

    public LocationHelper(Context context)
    {
        mContext = context;
        //create the struct. and set fp variables "our poll rate" and "the best accuracy"
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        // High accuracy asks the fused provider to prefer the most precise source, such as GPS,
        // over coarser ones.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(FAST_INTERVAL_CEILING_IN_MILLISECONDS);

        //build connection and connect
        mLocationClient = new LocationClient(mContext, this, this);
        // Connecting is asynchronous; updates are only requested in onConnected, so no fix reaches
        // the receiver before the connection completes.
        mLocationClient.connect();
    }

    public Location getLastLocation()
    {
        return mLocationClient.getLastLocation();
    }

    //receiver of location updates
    private LocationResult locationResult;

    boolean gpsEnabled = false;
    boolean networkEnabled = false;

    //stores the receiver and reports whether GPS is enabled
    public boolean getLocation(LocationResult result)
    {
        // The receiver is stored before the GPS check, so it stays registered and can still get
        // fused fixes even when this returns false.
        locationResult = result;
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider is checked; a false result is the caller's cue, for example to
        // call AlertMessageNoGps.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public void onConnected(Bundle dataBundle)
    {
        mLocationClient.requestLocationUpdates(mLocationRequest, this);
    }

    @Override
    public void onDisconnected()
    {
        stopLocationUpdates();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
        stopLocationUpdates();
    }

    @Override
    public void onLocationChanged(Location loc)
    {
        // Fixes that arrive before getLocation has stored a receiver are dropped.
        if(locationResult != null)
        {
            locationResult.gotLocation(loc);
        }
    }

    public void stopLocationUpdates()
    {
        // Updates can only be removed while connected; disconnect runs in every case, and nothing
        // in this class connects again afterwards.
        if(mLocationClient.isConnected())
        {
            mLocationClient.removeLocationUpdates(this);
        }

        mLocationClient.disconnect();
    }

    //Core-function
    public abstract static class LocationResult {
        public abstract void gotLocation(Location location);
    }

    /**
     * Needs a context that can show a dialog; the single positive button opens the system location
     * source settings, and there is no button to dismiss it.
     */
    public void AlertMessageNoGps() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(mContext.getString(R.string.titulo_dialog_padrao))
               .setMessage(mContext.getString(R.string.padrao_gps_desabilitado))
               .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                      @Override
                                      public void onClick(DialogInterface dialog, int which) {
                                          mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                      }
                                  }
            )
               .setIcon(R.drawable.ic_eponto);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
