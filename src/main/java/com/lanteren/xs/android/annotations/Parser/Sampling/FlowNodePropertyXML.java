package com.lanteren.xs.android.annotations.Parser.Sampling;

/** One property of a flow node in the library description (lib.xml). */
public class FlowNodePropertyXML {
	public String name = "";
	public String type = "";
	public String label = "";
	public String description = "";
	public String helpUrl = "";
	public String visibility = "";
	public String validation = "";
	public String defaultValue = "";
	public String view = "";
}
