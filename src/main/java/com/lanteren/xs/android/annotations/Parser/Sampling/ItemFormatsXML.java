package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** The item formats of a library (lib.xml). */
public class ItemFormatsXML {
	public List<ItemFormatXML> itemFormat;
}
