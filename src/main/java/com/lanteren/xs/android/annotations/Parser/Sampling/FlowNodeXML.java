/*
 * Mirrors FlowNodeSpec field for field but lists FlowNodePropertyXML entries; strings start empty,
 * weight at 0, and properties stays null until set.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** One flow node in the library description (lib.xml). */
public class FlowNodeXML {
	public String name = "";
	public String flowNodeType = "";
	public String type = "";
	public String label = "";
	public String category = "";
	public String description = "";
	public String helpUrl = "";
	public String visibility = "";
	public Integer weight = 0;
	public List<FlowNodePropertyXML> properties;
}
