/*
 * A broadcast receiver whose onReceive returns at once, taking no action on any intent.
 */
package com.elvoro.epontoserede;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

	}
}
