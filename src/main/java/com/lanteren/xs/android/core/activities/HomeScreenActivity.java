/*
 * Rebuilds its whole card list whenever something it watches changes. onResume registers as an
 * Observer of the alarm, form and trigger registries and binds the Bluetooth service; registry
 * updates post showCards to the UI thread, and each sensor state is stored in sensorStates before
 * showCards runs. onPause undoes all of this, so a paused screen holds no registrations or
 * subscription. When onCreate redirects to coupling, binding stays null, which onResume and
 * onPause check first.
 */
package com.lanteren.xs.android.core.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.bluetooth.model.ConnectionStateModel;
import com.lanteren.xs.android.core.bluetooth.service.BluetoothService;
import com.lanteren.xs.android.core.database.model.algorithm.LanterenSensor;
import com.lanteren.xs.android.core.database.model.StudyWarning;
import com.lanteren.xs.android.core.databinding.HomescreenBinding;
import com.lanteren.xs.android.core.sampling.alarm.Alarms;
import com.lanteren.xs.android.core.sampling.form.Forms;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggerButton;
import com.lanteren.xs.android.core.sampling.subjecttriggered.SubjectTriggers;
import com.lanteren.xs.android.core.ui.Cards;
import com.lanteren.xs.android.core.ui.expandableview.MaterialExpandableView;
import com.lanteren.xs.android.stdlib.sampling.actions.AlarmAction;
import com.lanteren.xs.android.stdlib.sampling.actions.FormAction;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import timber.log.Timber;

/**
 * The launcher and the screen every "go home" intent opens. Without a coupled study it sends the
 * user to coupling; otherwise it shows the study's cards (ui.Cards): sampling not running, the
 * ringing alarms, the pending forms, the participant's trigger buttons and the study's warnings,
 * kept up to date while the alarms, forms and buttons change; while the Bluetooth service runs, a
 * card per coupled sensor with its connection states. An alarm's notification intent
 * (extras Notification and Status) is answered in AlarmActivity.
 */
public class HomeScreenActivity extends AppCompatActivity implements Observer {

    private HomescreenBinding binding;
    /**
     * Insertion-ordered: sensor cards keep the order in which each sensor's first state arrived,
     * and a newer state replaces the old one in place.
     */
    private final Map<LanterenSensor, ConnectionStateModel> sensorStates = new LinkedHashMap<>();
    /**
     * The single live subscription to the service's states; it is replaced on each connection and
     * disposed in onPause.
     */
    private Disposable sensorStatesDisposable;

    /**
     * Bound without creating the service, so it connects only while the service runs (a host that
     * connects it without a binder shows no sensors).
     */
    private final ServiceConnection bluetoothConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A binder whose service reports it has not been started is skipped as well, so a
            // bound but idle service adds no sensor cards.
            if (service instanceof BluetoothService.BluetoothBinder binder && binder.getServiceStarted()) {
                // Without this, a second connection before onPause would leave the earlier
                // subscription running beside the new one.
                if (sensorStatesDisposable != null) {
                    sensorStatesDisposable.dispose();
                }
                // switchMap drops the previous map's per-sensor streams whenever the service emits
                // a new map; flatMap merges each sensor's state stream into sensor-state pairs.
                // With two sensors, pairs from both streams arrive interleaved as they come.
                sensorStatesDisposable = binder.getConnectionStateObservable()
                        .switchMap(sensors -> io.reactivex.Observable.fromIterable(new ArrayList<>(sensors.entrySet()))
                                .flatMap(sensor -> sensor.getValue().map(state -> Pair.create(sensor.getKey(), state))))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(state -> {
                            // Runs on the main thread because of observeOn, so the map and the
                            // views are only touched there.
                            sensorStates.put(state.first, state.second);
                            showCards();
                        });
            }
        }

        // The subscription and sensor states are left as they are here; onPause releases them.
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On this path the intent's alarm extras are not forwarded.
        if (!lanterenXS.getInstance().isCoupledOrPrepared()) {
            startActivity(new Intent(this, CoupleActivity.class));
            finish();
            return;
        }
        binding = HomescreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // The messages button opens the study's messages when the study uses messaging.
        binding.message.setVisibility(lanterenXS.getInstance().config.MessagingEnabled ? View.VISIBLE : View.GONE);
        binding.message.setOnClickListener(v -> startActivity(new Intent(this, MessageActivity.class)));
        showAlarm(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showAlarm(intent);
    }

    private void showAlarm(Intent intent) {
        // putExtras copies every extra of the incoming intent, not just the bundle, into the
        // intent for AlarmActivity.
        if (intent.hasExtra(AlarmAction.KEY_NOTIFICATION_BUNDLE)) {
            startActivity(new Intent(this, AlarmActivity.class).putExtras(intent));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (binding == null) {
            return;
        }
        Alarms.getInstance().addObserver(this);
        Forms.getInstance().addObserver(this);
        SubjectTriggers.getInstance().addObserver(this);
        // The cards are shown at once below without sensors; sensor cards appear when the
        // service's first states arrive.
        bindService(new Intent(this, BluetoothService.class), bluetoothConnection, 0);
        showCards();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Alarms.getInstance().deleteObserver(this);
        Forms.getInstance().deleteObserver(this);
        SubjectTriggers.getInstance().deleteObserver(this);
        // Unbinding only when bound: onResume skips bindService when binding is null, and
        // unbindService throws for a connection that was never registered.
        if (binding != null) {
            unbindService(bluetoothConnection);
            if (sensorStatesDisposable != null) {
                sensorStatesDisposable.dispose();
            }
            sensorStates.clear();
        }
    }

    @Override
    public void update(Observable observable, Object key) {
        // update runs on whichever thread notified, so the rebuild is posted to the UI thread; the
        // key is ignored because every card is rebuilt.
        runOnUiThread(this::showCards);
    }

    private void showCards() {
        ViewGroup container = binding.uiContainer;
        // A sensor card the participant opened stays open when the cards are built again.
        Set<String> expanded = new HashSet<>();
        for (LanterenSensor sensor : sensorStates.keySet()) {
            // Each sensor's card is looked up by the sensor name as its tag. Example: if A's card
            // is expanded and B's is not, only A goes into the set, so only A is rebuilt expanded.
            if (container.findViewWithTag(sensor.getSensorName()) instanceof MaterialExpandableView<?, ?, ?> shown && shown.isExpanded()) {
                expanded.add(sensor.getSensorName());
            }
        }
        // Cards are rebuilt in a fixed order: not-running notice, sensors, alarms, forms, buttons,
        // warnings.
        container.removeAllViews();
        if (!lanterenXS.getInstance().isSamplingRunning()) {
            container.addView(Cards.getSamplingNotRunningCard(this));
        }
        for (Map.Entry<LanterenSensor, ConnectionStateModel> sensor : sensorStates.entrySet()) {
            CardView card = Cards.getSensorExpandableCard(this, sensor.getKey().getSensorName(), sensor.getValue(),
                    expanded.contains(sensor.getKey().getSensorName()));
            Cards.updateSensorCard(sensor.getKey(), card, sensor.getValue());
            container.addView(card);
        }
        for (AlarmAction alarm : new ArrayList<>(Alarms.getInstance().values())) {
            container.addView(Cards.getAlarmCard(this, alarm));
        }
        for (FormAction form : new ArrayList<>(Forms.getInstance().values())) {
            container.addView(Cards.getFormCard(this, form));
        }
        for (SubjectTriggerButton button : new ArrayList<>(SubjectTriggers.getInstance().values())) {
            // A button with a null or empty group id gets its own card, which marks it clicked and
            // starts its flow node; each grouped button adds a group card instead.
            if (button.getGroupId() == null || button.getGroupId().isEmpty()) {
                CardView card = Cards.getButtonCard(this, button);
                card.setOnClickListener(v -> {
                    button.setWasClicked(true);
                    startService(lanterenXS.getInstance().getIntentToFlowNode(this, button.getId()));
                });
                container.addView(card);
            } else {
                container.addView(Cards.getGroupButtonCard(this, false, button));
            }
        }
        List<StudyWarning> warnings = new ArrayList<>();
        // On a failed query the error is logged and no warnings card is shown, while the other
        // cards still appear.
        try {
            for (StudyWarning warning : lanterenXS.getInstance().getDbHelper().getWarningDao().queryForAll()) {
                if (!warning.isHidden) {
                    warnings.add(warning);
                }
            }
        } catch (SQLException e) {
            Timber.log(Log.ERROR, e);
        }
        if (!warnings.isEmpty()) {
            // showCards is passed so that the warnings card can make the whole list rebuild.
            container.addView(Cards.getWarningsCard(this, false, warnings, this::showCards));
        }
    }
}
