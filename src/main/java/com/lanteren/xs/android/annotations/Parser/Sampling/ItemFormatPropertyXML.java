package com.lanteren.xs.android.annotations.Parser.Sampling;

/**
 * One property of an item format in the library description (lib.xml). It extends the JSON form so
 * that the properties InheritanceVisitor finds serve both Java2Spec and Java2XML.
 */
public class ItemFormatPropertyXML extends ItemFormatPropertySpec {
	public String ios;
	public String android;
	public String web;
}
