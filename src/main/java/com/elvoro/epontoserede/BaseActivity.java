/*
 * Shared screen helpers that subclasses call from the UI thread and from AsyncTask callbacks: one
 * tracked progress dialog, alert and toast shortcuts, keyboard hiding, and a GPS check paired with
 * a dialog that leads to the location settings.
 */
package com.elvoro.epontoserede;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

/**
 * Base of every screen: the progress dialog, alerts and toasts, hiding the keyboard and the GPS
 * check the screens share.
 */
public class BaseActivity extends Activity {

    /**
     * The one progress dialog this screen tracks; null whenever none is open through these
     * helpers.
     */
    private ProgressDialog mProgressDialog;

    public void showProgress(String mensagem) {
        // Closes any dialog still open first, so two calls in a row leave a single dialog rather
        // than one that nothing can dismiss.
        dismissProgress();

        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(mensagem);
        // Not cancelable, so the back key can't close it while a task works; only dismissProgress
        // removes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void updateProgress(String mensagem) {
        // A no-op with no dialog, so a progress update that arrives after dismissal does nothing.
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mensagem);
        }
    }

    public void dismissProgress() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            // Cleared even if the dialog was already hidden, so updateProgress stops touching it
            // and the next showProgress starts fresh.
            mProgressDialog = null;
        }
    }

    public void showAlert(String mensagem) {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.titulo_dialog_padrao))
                .setMessage(mensagem)
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(R.drawable.ic_eponto).show();
    }

    public void showToast(String mensagem) {
        Toast.makeText(this, mensagem, Toast.LENGTH_LONG).show();
    }

    public void showMinToast(String mensagem) {
        Toast.makeText(this, mensagem, Toast.LENGTH_SHORT).show();
    }

    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public boolean isGPSEnabled() {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts; network location being on still gives false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Same dialog as LocationHelper.AlertMessageNoGps: the positive button opens the system
     * location settings.
     */
    public void AlertMessageNoGps() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.titulo_dialog_padrao))
                .setMessage(getString(R.string.padrao_gps_desabilitado))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only opens the settings; nothing rechecks GPS on return, so the user has
                        // to start the action again.
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setIcon(R.drawable.ic_eponto).show();
    }
}
