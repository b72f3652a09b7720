/*
 * Sends a broadcast that carries a count for the app's launcher icon, naming the package and the
 * Main activity class it applies to.
 */
package com.elvoro.epontoserede.PushNotifications;

import android.content.Context;
import android.content.Intent;

import com.elvoro.epontoserede.Main;

public class GcmUtilities {

    /**
     * Shows the count on the app's launcher icon, for launchers that listen to the badge
     * broadcast.
     */
    public static void setBadge(Context context, int count) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The package and class name identify which icon the count is for.
        intent.putExtra("badge_count_class_name", Main.class.getName());
        context.sendBroadcast(intent);
    }
}
