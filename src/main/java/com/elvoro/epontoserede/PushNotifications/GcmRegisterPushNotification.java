/*
 * Gets a push registration id and caches it in the app's preferences together with the app version
 * code it was obtained under. getRegid compares that stored version with getAppVersionCode and
 * registers again only when the id is missing or the version changed. Both preference keys are
 * written together, so a kept id always belongs to a known version.
 */
package com.elvoro.epontoserede.PushNotifications;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.elvoro.epontoserede.Utils.Constantes;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/**
 * Registers the device for push notifications once and keeps the registration id in the app's
 * preferences, together with the app version it was registered for. getRegid contacts the
 * registration service, so it is called from a background thread.
 */
public class GcmRegisterPushNotification {

    /**
     * The sender (project) number the app registers under is not in the code; this is a
     * placeholder.
     */
    private static final String SENDER_ID = "000000000000";
    /**
     * Preferences key for the version code stored next to the id that Constantes.PUSH_NOTIFICATION
     * keys.
     */
    private static final String PROPERTY_APP_VERSION = "push_notification_app_version";

    /**
     * Used for the preferences, the package manager and the messaging instance.
     */
    private Context mContext;

    /**
     * The activity is accepted as Configurar passes it; registration needs only the context.
     */
    public GcmRegisterPushNotification(Context context, Activity activity) {
        mContext = context;
    }

    /**
     * The kept id if it was registered for the running app version; otherwise registers, keeps
     * the new id and returns it. Returns "" if registration fails.
     */
    public String getRegid() {
        SharedPreferences settings = mContext.getSharedPreferences(Constantes.PREFERENCES, Context.MODE_PRIVATE);
        String regid = settings.getString(Constantes.PUSH_NOTIFICATION, "");
        // With no stored version, MIN_VALUE is returned, so the comparison below fails and a first
        // run always registers, unless the app's version code is itself MIN_VALUE.
        int versaoRegistrada = settings.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int versaoAtual = getAppVersionCode();

        // Example: the id "abc" was stored under version 5 and the app now reports 6, so the code
        // registers again and stores the new id with 6.
        if (regid.isEmpty() || versaoRegistrada != versaoAtual) {
            try {
                regid = GoogleCloudMessaging.getInstance(mContext).register(SENDER_ID);

                SharedPreferences.Editor editor = settings.edit();
                editor.putString(Constantes.PUSH_NOTIFICATION, regid);
                editor.putInt(PROPERTY_APP_VERSION, versaoAtual);
                // commit writes synchronously; its boolean result is ignored, so a failed write
                // only means the next call registers again.
                editor.commit();
            } catch (IOException e) {
                e.printStackTrace();
                // Nothing is written on failure, so the stored values stay as they were and the
                // next call tries again, because the id or version still does not match.
                regid = "";
            }
        }

        return regid;
    }

    public int getAppVersionCode() {
        try {
            return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package is always installed.
            throw new RuntimeException(e);
        }
    }
}
