package com.elvoro.epontoserede.GPSLocation;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.elvoro.epontoserede.R;

/**
 * Shows a progress dialog that cannot be cancelled and waits up to 60 seconds for hasLocation to
 * become true. It then runs mExecPonto on the UI thread whether or not a location arrived.
 */
public class LocationControl extends AsyncTask<Context, Void, Void>{

    private ProgressDialog mDialog;
    private Context mContext = null;
    /**
     * Setting this to true ends the wait loop at its next check.
     */
    public boolean hasLocation = false;

    private ExecPonto mExecPonto;
    private LocationHelper mLocationHelper;
    private Activity mActivity;

    //constructor
    public LocationControl(Context context, Activity activity, ExecPonto execPonto, LocationHelper locHelper) {
        mContext = context;
        mExecPonto = execPonto;
        mLocationHelper = locHelper;
        mActivity = activity;
    }
    @Override
    protected void onPreExecute() {
        mDialog = new ProgressDialog(mContext);

        mDialog.setMessage(mContext.getString(R.string.padrao_obtendo_localizacao));
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    protected Void doInBackground(Context... params)
    {
        //wait until a location arrives or the countdown runs out
        int seg = 60; //esta configurado para aguardar um minuto(60 segundos)
        // Each pass sleeps about one second, so the wait is capped near 60 seconds.
        while((!hasLocation) && (seg > 0))
        {
            try{
                //update the dialog with the remaining seconds
                onProgressUpdate(mContext.getString(R.string.padrao_obtendo_localizacao) + " " + String.valueOf(seg) + " seg");

                //this will produce a wait of roughly a second
                Thread.sleep(1000);
                seg--;
            }
            catch(InterruptedException e)
            {
                e.printStackTrace();
                //interrupted when the task is cancelled: stop waiting
                break;
            }
        }

        return null;
    }

    //called from doInBackground
    protected void onProgressUpdate(final String msg)
    {
        //the dialog must be updated on the UI thread
        mActivity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                //we handed over the message and sets it in the Dialog
                mDialog.setMessage(msg);

            }

        });
    }

    @Override
    protected void onPostExecute(Void result) {
        if(mDialog.isShowing()){
            mDialog.dismiss();;
        }

        //at this point the location was found or the wait timed out
        //we exec. ponto here
        mExecPonto.gotProcessed();
    }

    /**
     * After cancellation AsyncTask skips onPostExecute, so gotProcessed does not run. Location
     * updates are stopped here instead.
     */
    @Override
    protected void onCancelled() {
        //if task was cancel we should cancel  LocationHelper updates as well
        mLocationHelper.stopLocationUpdates();
        mDialog.dismiss();
    }

    //code structure for EP
    public abstract static class ExecPonto{
        public abstract void gotProcessed();
    }
}
