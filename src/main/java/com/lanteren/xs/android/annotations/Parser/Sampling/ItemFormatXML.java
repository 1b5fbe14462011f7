/*
 * Carries the JSON form's fields plus ios, android and web; unlike the other strings, those three
 * start null. Its properties list holds ItemFormatPropertyXML, the subclass of the JSON property
 * type.
 */
package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** One item format in the library description (lib.xml). */
public class ItemFormatXML {
	public String name = "";
	public String type = "";
	public String label = "";
	public String category = "";
	public String description = "";
	public String control = "";
	public String helpUrl = "";
	public String datatype = "";
	public String appearance = "";
	public String visibility = "";
	public String mediatype = "";
	public String readonly = "";
	public Integer weight = 0;
	public String ios;
	public String android;
	public String web;
	public List<ItemFormatPropertyXML> properties;
}
