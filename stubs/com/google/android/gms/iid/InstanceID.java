// Stand-in for GCM's InstanceID (play-services-iid is not served): a token per app instance, kept in its
// preferences; deleteToken() forgets it so the next getToken() makes a new one.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences prefs;

    private InstanceID(Context context) {
        prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    public String getToken(String authorizedEntity, String scope) throws IOException {
        String key = authorizedEntity + "|" + scope;
        String token = prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString(key, token).apply();
        }
        return token;
    }

    public void deleteToken(String authorizedEntity, String scope) throws IOException {
        prefs.edit().remove(authorizedEntity + "|" + scope).apply();
    }
}
