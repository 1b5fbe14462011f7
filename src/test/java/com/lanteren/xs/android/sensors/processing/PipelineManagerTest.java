/*
 * Builds sensor pipelines through PipelineManager from NodeConfiguration entries and feeds them
 * Robolectric accelerometer events. prepare() registers a shadow accelerometer, stores a study
 * with server id 42 and then loads the study scope module. The first test wires sensor, norm and a
 * greater-than-10 threshold, collects the listener's booleans and checks that an event after stop
 * adds nothing. The second feeds LogMovement2 sixty flat readings and expects no state change. The
 * third checks that a pipeline ending in a node that gives no boolean throws NoFinalNodeException.
 * tearDown destroys the manager before unloading the Koin modules.
 */
package com.lanteren.xs.android.sensors.processing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import androidx.test.core.app.ApplicationProvider;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Study;
import com.lanteren.xs.android.core.di.DependencyInjectionKt;
import com.lanteren.xs.android.sensors.processing.configuration.NodeConfiguration;
import com.lanteren.xs.android.sensors.processing.exceptions.NoFinalNodeException;
import com.lanteren.xs.android.sensors.processing.nodes.Node;
import com.lanteren.xs.android.sensors.processing.nodes.SensorNode;
import com.lanteren.xs.android.sensors.processing.nodes.filters.math.ThresholdFilter;
import com.lanteren.xs.android.sensors.processing.nodes.filters.math.vector.NormFilter;
import com.lanteren.xs.android.sensors.sampling.sensors.internal.InternalHardwareSensors;
import com.lanteren.xs.android.stdlib.sampling.logconditions.old.LogMovement2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.koin.core.context.GlobalContext;
import org.koin.java.KoinJavaComponent;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A pipeline built from its configuration: the phone's accelerometer, the vector norm, a threshold, the listener. */
@RunWith(RobolectricTestRunner.class)
public class PipelineManagerTest {
    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void tearDown() {
        PipelineManager.destroy();
        KoinJavaComponent.getKoin().unloadModules(java.util.Arrays.asList(
                DependencyInjectionKt.getDatabaseScopeModule(), DependencyInjectionKt.getStudyScopeModule()));
        GlobalContext.INSTANCE.stopKoin();
    }

    /**
     * identifier is the node class's full name, properties are copied into a mutable HashMap, and
     * sinks lists the ids of the nodes this node feeds.
     */
    private static NodeConfiguration node(int id, Class<?> type, Map<String, String> properties, Integer... sinks) {
        NodeConfiguration conf = new NodeConfiguration();
        conf.id = id;
        conf.identifier = type.getName();
        conf.properties = new HashMap<>(properties);
        conf.sinks = List.of(sinks);
        return conf;
    }

    private final SensorManager androidSensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    /**
     * ShadowSensor creates a Sensor of accelerometer type that the shadow SensorManager can hold
     * and send events for.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** The phone's accelerometer and a prepared study (whose Unisens log the nodes write to). */
    private void prepare() throws Exception {
        shadowOf(androidSensors).addSensor(accelerometer);
        Study study = new Study();
        study.serverId = 42;
        lanterenXS.getInstance().getDbHelper().getStudyDao().create(study);
        // The app loads the study scope (with the study's Unisens log, which nodes write to) once the study is prepared.
        KoinJavaComponent.getKoin().loadModules(List.of(DependencyInjectionKt.getStudyScopeModule()), true, false);
    }

    private void sense(float... values) {
        // Each event goes to every listener on the shadow SensorManager, stamped with the current
        // nanoTime.
        shadowOf(androidSensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(values).setTimestamp(System.nanoTime()).build());
    }

    @Test
    public void accelerometerValuesPassThroughTheConfiguredNodesToTheListener() throws Exception {
        prepare();

        PipelineConfiguration configuration = new PipelineConfiguration();
        // Node 1 reads the ACCELEROMETER tag from InternalHardwareSensors, with rate given as a
        // property string, and feeds node 2.
        configuration.addNodeConfiguration(node(1, SensorNode.class, Map.of("sensorCollectionName",
                InternalHardwareSensors.class.getName(), "sensorTag", "ACCELEROMETER", "rate", "20000"), 2));
        configuration.addNodeConfiguration(node(2, NormFilter.class, Map.of(), 3));
        // Node 3 lists no sinks, so it is the last node and its booleans go to the listener.
        configuration.addNodeConfiguration(node(3, ThresholdFilter.class, Map.of("comparator", "GREATER_THAN", "object", "10")));
        List<Boolean> states = new ArrayList<>();
        configuration.addListener(states::add);

        Node end = PipelineManager.getInstance(context).createPipeline(configuration);
        // createPipeline returns the final node, here the threshold with id 3.
        assertEquals(3, end.getID());
        end.start(0);
        // The norm of (0, 9.81, 0) is 9.81, not above 10, giving false; (6, 9, 3) gives the square
        // root of 126, about 11.22, giving true.
        sense(0f, 9.81f, 0f);
        sense(6f, 9f, 3f);
        end.stop(0);
        // The norm here is 20, above 10, yet after stop nothing more reaches the listener.
        sense(20f, 0f, 0f);

        assertEquals(List.of(false, true), states);
    }

    @Test
    public void aPhoneLyingFlatDoesNotMoveLogMovement() throws Exception {
        prepare();
        // LogMovement2 is set up by hand: context, init and listener, then the source state is
        // turned on and off around the readings.
        LogMovement2 movement = new LogMovement2();
        movement.setContext(context);
        movement.init();
        List<Boolean> states = new ArrayList<>();
        movement.setOnStateChangedListener((node, state, info) -> states.add(state));
        movement.onSourceStateChanged(null, true);
        for (int i = 0; i < 60; i++) {
            // All of gravity's 9.81 lies on the z axis, so the sixty identical readings must not
            // produce any state change.
            sense(0f, 0f, 9.81f);
        }
        movement.onSourceStateChanged(null, false);
        assertEquals(List.of(), states);
    }

    @Test
    public void aPipelineWhoseLastNodeGivesNoBooleanHasNoEnd() {
        PipelineConfiguration configuration = new PipelineConfiguration();
        // A lone NormFilter gives vectors, not booleans, so no node can end the pipeline.
        configuration.addNodeConfiguration(node(1, NormFilter.class, Map.of()));
        assertThrows(NoFinalNodeException.class, () -> PipelineManager.getInstance(context).createPipeline(configuration));
    }
}
