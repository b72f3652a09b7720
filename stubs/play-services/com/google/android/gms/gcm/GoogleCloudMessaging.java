// Stand-in for Play Services' GCM registration, which is a device/sign-in service and is not
// rebuilt here: register() contacts nothing and returns an id made from the sender id and a
// random UUID.
package com.google.android.gms.gcm;

import android.content.Context;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        // Uses senderIds[0] only; Play Services' register can throw IOException.
        return senderIds[0] + "-" + UUID.randomUUID().toString();
    }
}
