/*
 * Runs the screen shown while sampling is active. On create and on every resume, it applies window
 * flags from the lanterenXS singleton. The options menu shows its items according to that
 * singleton's prepared state, sampling state and config flags. Choosing an item opens the matching
 * activity or the system app-details page. The Back key is consumed, and the home button returns
 * to HomeScreenActivity only while sampling runs.
 */
package com.lanteren.xs.android.core.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.lanteren.xs.android.core.R;
import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.debuglog.DebugLogHostActivity;
import com.lanteren.xs.android.core.feature.editvariables.EditVariablesActivity;
import com.lanteren.xs.android.core.feature.formtester.FormTesterActivity;

public class ControlServiceActivity extends AppCompatActivity {
    private static final String TAG = "ControlServiceActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        timber.log.Timber.log(Log.INFO, "creating " + getClass());
        setContentView(R.layout.activity_control_service);

        // The title is set the same way whatever the current sampling state is.
        setTitle(R.string.sampling_running);

        lanterenXS.getInstance().setWindowFlags(this.getWindow());

        // The up arrow with the leave-study icon is enabled only in the SamplingRunning state;
        // otherwise this method adds no home button.
        if (lanterenXS.getInstance().getSamplingState() == lanterenXS.StateMachine.State.SamplingRunning) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_leave_study);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_control_service, menu);

        MenuItem menuItem = menu.findItem(R.id.action_debug_log);

        // The debug log item is only made visible here, never hidden, so in every other case its
        // visibility comes from the menu XML.
        if (lanterenXS.getInstance().isPrepared()) {
            menuItem.setVisible(true);
        }
        // Outside sampling, these two items keep their XML visibility; during sampling, each one
        // follows its own config flag.
        if (lanterenXS.getInstance().isSamplingRunning()) {

            menu.findItem(R.id.action_edit_variables).setVisible(
                    lanterenXS.getInstance().config.variableEditor);

            menu.findItem(R.id.action_form_tester).setVisible(
                    lanterenXS.getInstance().config.formTester);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes Back, so the activity is not finished by it; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        int itemId = item.getItemId();
        if (itemId == R.id.action_edit_variables) {
                startActivity(new Intent(this, EditVariablesActivity.class));
                return true;
        } else if (itemId == R.id.action_form_tester) {
                startActivity(new Intent(this, FormTesterActivity.class));
                return true;
        } else if (itemId == R.id.action_app_info) {
                // A package: URI built from this app's package name makes the settings action open
                // this app's details page.
                Uri packageUri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageUri);
                startActivity(intent);
                return true;
        } else if (itemId == R.id.action_debug_log) {
                // Prepared is checked again at click time, since the menu was built earlier; the
                // click counts as handled either way.
                if (lanterenXS.getInstance().isPrepared()) {
                    Intent intent1 = new Intent(getApplicationContext(), DebugLogHostActivity.class);
                    startActivity(intent1);
                }
                return true;
        } else if (itemId == android.R.id.home) {
                // When sampling is not running, the home press is consumed without navigating
                // anywhere.
                if (lanterenXS.getInstance().isSamplingRunning()) {
                    Intent startMain2 = new Intent(this, HomeScreenActivity.class);
                    // With CLEAR_TOP, if HomeScreenActivity is already in the task, the activities
                    // above it, this one included, are removed.
                    startMain2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(startMain2);
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Flags are reapplied on each resume, before the superclass resume runs.
        lanterenXS.getInstance().setWindowFlags(this.getWindow());
        super.onResume();
    }

}
