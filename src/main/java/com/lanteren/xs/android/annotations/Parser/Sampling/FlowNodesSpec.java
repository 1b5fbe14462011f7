package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** The flow nodes of a library (JSON). */
public class FlowNodesSpec {
	public List<FlowNodeSpec> flowNode;
}
