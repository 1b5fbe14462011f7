package com.lanteren.xs.android.annotations.Parser.Sampling;

/** The description of a library: its flow nodes and item formats, written as JSON by Java2Spec. */
public class LibSpec {
	public String name;
	public Integer version;
	public Integer minAppVersion;
	public FlowNodesSpec flowNodes;
	public ItemFormatsSpec itemFormats;
}
