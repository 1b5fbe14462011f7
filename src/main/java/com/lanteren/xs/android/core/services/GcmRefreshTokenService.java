/*
 * When the instance ID token is refreshed, fetches a new token for the configured sender and
 * scope, stores it locally and then reports the device to the server.
 */
package com.lanteren.xs.android.core.services;

import android.util.Log;

import timber.log.Timber;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.lanteren.xs.android.core.utils.GcmUtils;
import com.lanteren.xs.android.core.utils.WebUtil;

import java.io.IOException;

public class GcmRefreshTokenService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            String token = instanceID.getToken(GcmUtils.SENDER_ID, GcmUtils.SCOPE);

            GcmUtils.storeRegistrationId(this, token);
            WebUtil.updateDevice(this);
        } catch (IOException e) {
           // A failed token fetch is only logged; nothing is stored or sent.
           Timber.log(Log.ERROR, e);
        }
    }
}
