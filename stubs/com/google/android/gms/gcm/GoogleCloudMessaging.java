// Stand-in for the Google Cloud Messaging service (a Google server, not reached here): it reads a
// message's type from its intent and registers only numeric sender ids, answering with an id made from
// the app's package name and the sender id.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }

    public String register(String... senderIds) throws IOException {
        // With no sender ids this returns the package name and a colon, while real GCM throws.
        for (String senderId : senderIds) {
            if (!senderId.matches("[0-9]+")) throw new IOException("INVALID_SENDER");
        }
        return context.getPackageName() + ":" + String.join(",", senderIds);
    }
}
