package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** The flow nodes of a library (lib.xml). */
public class FlowNodesXML {
	public List<FlowNodeXML> flowNode;
}
