/*
 * Holds the permission name C2D_MESSAGE as a string constant under Manifest.permission.
 */
package com.elvoro.epontoserede;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String C2D_MESSAGE = "com.elvoro.epontoserede.PushNotifications.permission.C2D_MESSAGE";
	}
}
