// Stand-in for Google Play services' GoogleCloudMessaging: no messaging service here.
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

/**
 * Push messaging client. With no messaging service here, register and send always fail.
 */
public class GoogleCloudMessaging {

    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    public String register(String... senderIds) throws IOException {
        throw new IOException("no messaging service here");
    }

    public void send(String to, String msgId, Bundle data) throws IOException {
        throw new IOException("no messaging service here");
    }
}
