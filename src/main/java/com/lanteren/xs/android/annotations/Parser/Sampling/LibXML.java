package com.lanteren.xs.android.annotations.Parser.Sampling;

import javax.xml.bind.annotation.XmlRootElement;

/** The description of a library, written as lib.xml by Java2XML and read back by XML2Java. */
@XmlRootElement
public class LibXML {
	public String name;
	public Integer version;
	public Integer minAppVersion;
	public FlowNodesXML flowNodes;
	public ItemFormatsXML itemFormats;
}
