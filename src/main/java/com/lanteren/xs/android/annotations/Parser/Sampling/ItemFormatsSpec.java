package com.lanteren.xs.android.annotations.Parser.Sampling;

import java.util.List;

/** The item formats of a library (JSON). */
public class ItemFormatsSpec {
	public List<ItemFormatSpec> itemFormat;
}
