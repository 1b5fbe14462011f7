/*
 * A developer-level flow action that triggers its successors each time its source node turns true.
 * Question name and expected answer are exposed as configurable properties. Initialisation does
 * nothing.
 */
package com.lanteren.xs.android.stdlib.sampling.actions;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.annotations.FlowNodePropertyAnnotation;
import com.lanteren.xs.android.annotations.Level;
import com.lanteren.xs.android.core.sampling.Action;
import com.lanteren.xs.android.core.sampling.FlowNode;
import com.lanteren.xs.android.core.sampling.variables.Variable;

@FlowNodeAnnotation(category = "Advanced",
		description = "This action compares the answer to a defined value and starts the next action if it is equal.",
		name = "Compare Anwer", visibility = Level.DEVELOPER, weight = "2010")
public class CompareAnswerAction extends Action {

	/**
	 * Set from the flow configuration, and empty by default.
	 */
	@FlowNodePropertyAnnotation(description = "Name of the question", name = "Question", visibility = Level.DEVELOPER)
	public String question = "";

	@FlowNodePropertyAnnotation(description = "Expected answer value", name = "Expected Answer", visibility = Level.DEVELOPER)
	public String compareAnwer = "";
	Variable var = null;

	@Override
	public void init() {
	}

	@Override
	public void onSourceStateChanged(FlowNode source, boolean newState) {
		// A false state is ignored, so only rising activations trigger.
		if (newState) {
			trigger();
		}
	}

}
