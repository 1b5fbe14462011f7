/*
 * Debug screen whose buttons start or stop sampling through the application singleton or open a
 * log-sending activity by its action name.
 */
package com.lanteren.xs.android.core.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;

import timber.log.Timber;

public class DebugActivity extends Activity {

    /**
     * Uses the runtime class, so a subclass logs under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.tag(TAG).log(Log.INFO, "creating " + getClass());
        setContentView(R.layout.debug_layout);
        lanterenXS.getInstance().setWindowFlags(getWindow());

    }

    public void onNavButtonClick(View view) {
        // if/else rather than switch: the resource ids are not constants in this build.
        int id = view.getId();
        if (id == R.id.start_sampling) {
                lanterenXS.getInstance().startSampling();
        } else if (id == R.id.stop_sampling) {
                lanterenXS.getInstance().stopSampling();
        } else if (id == R.id.send_log) {
                // The activity is matched by action string alone; if none matches, startActivity
                // throws ActivityNotFoundException.
                Intent intent = new Intent("com.lanteren.core.Activities.SendLogActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
    }

}
