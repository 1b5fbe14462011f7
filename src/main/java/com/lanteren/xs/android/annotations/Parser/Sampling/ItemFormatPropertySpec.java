package com.lanteren.xs.android.annotations.Parser.Sampling;

/** One property of an item format in the library description (JSON). */
public class ItemFormatPropertySpec {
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
