/*
 * Counts movement from the accelerometer through a processing pipeline and mirrors that pipeline's
 * state as this condition's state. init builds a chain from the accelerometer sensor node to a
 * step filter, then a resetting moving average, then an endpoint. The endpoint reports state
 * changes back through onPipelineStateChanged. A true source state takes a wakelock and starts the
 * pipeline from the endpoint; a false state stops it and releases the wakelock. destroy tears down
 * the manager and the endpoint.
 */
package com.lanteren.xs.android.stdlib.sampling.logconditions.old;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.LogCondition;
import com.lanteren.xs.android.sensors.processing.PipelineManager;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.listeners.PipelineStateChangedListener;
import com.lanteren.xs.android.sensors.processing.nodes.Node;
import com.lanteren.xs.android.sensors.processing.nodes.PipelineStateChangedListenerNode;
import com.lanteren.xs.android.sensors.processing.nodes.SensorNode;
import com.lanteren.xs.android.sensors.processing.nodes.filters.math.ResettingMovingAverageFilter;
import com.lanteren.xs.android.sensors.processing.nodes.filters.signal.StepFilter;
import com.lanteren.xs.android.sensors.sampling.sensors.internal.InternalHardwareSensors;

@FlowNodeAnnotation(name = "Log Movement", category = "Logging", description = "This logs the movement measured by the acceleration sensor.", weight="20", visibility=Level.DEVELOPER)
public class LogMovement2 extends LogCondition implements PipelineStateChangedListener {

	private Node pipelineEndpoint = null;

	@Override
	public void init() {
		// Called only so the singleton exists before any node is built; the returned instance is
		// not kept.
		PipelineManager.getInstance(context);

		//pipeline start declaration	
		SensorNode sensor1 = new SensorNode();
		sensor1.sensorTag = "ACCELEROMETER";
		sensor1.rate = 35000; 
		sensor1.sensorCollectionName = InternalHardwareSensors.class.getName();
		
		
		//first filter for counting steps
		StepFilter stepFilter = new StepFilter();
		stepFilter.sensitivity = 6.66f;
		
		//second filter for integrating step counts
		ResettingMovingAverageFilter resetMAVG = new ResettingMovingAverageFilter();
		resetMAVG.windowSize = 120;
		resetMAVG.threshold = 0.033f;
		
		//pipeline end declaration
		pipelineEndpoint = new PipelineStateChangedListenerNode(this);
		
		//connect nodes
		((Node) sensor1).connectOutputTo(stepFilter);
		((Node) stepFilter).connectOutputTo(resetMAVG);
		// The endpoint receives the averaged step output and calls back into this object whenever
		// the pipeline's state changes.
		resetMAVG.connectOutputTo(pipelineEndpoint);
		
		// Nodes are initialized in data-flow order. If one throws, the trace is printed, the nodes
		// after it stay uninitialized and init still returns normally.
		try {
			//init nodes manually
			sensor1.init();
			stepFilter.init();
			resetMAVG.init();
			pipelineEndpoint.init();
		} catch (NodeInitializationException e) {
			e.printStackTrace();
		}


	}
	
	@Override
	public void onSourceStateChanged(FlowNode source, boolean state) {
		if (state) {
			// The wakelock is taken before sampling starts so the device stays awake while the
			// pipeline runs.
			aquireWakelock();
			pipelineEndpoint.start(0);
		} else {
			pipelineEndpoint.stop(0);
			// The lock is released only after the pipeline has stopped.
			releaseWakelock();
		}
	}

	@Override
	public void onPipelineStateChanged(boolean state) {
		// The pipeline's state passes through unchanged as this condition's state.
		setState(state);
	}

	@Override
	public void destroy() {
		PipelineManager.destroy();
		pipelineEndpoint.destroy();
		// The wakelock is released here too, so teardown without a prior false state does not
		// leave it held.
		releaseWakelock();
	}
}
