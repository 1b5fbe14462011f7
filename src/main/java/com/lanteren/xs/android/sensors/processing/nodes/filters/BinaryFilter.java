/*
 * Routes values from two inputs into separate slots, then runs process on each arrival and sends
 * its result on.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters;

import com.lanteren.xs.android.sensors.processing.Property;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;

public abstract class BinaryFilter<InputType, OutputType> extends Filter<InputType, OutputType> {
	@Property
	public Integer source1ID = -1;
	
	protected final int maxInDegree = 2;
	
	protected InputType source1;
	protected InputType source2;

	protected boolean source1Set = false;
	protected boolean source2Set = false;
	
	@Override
	public void receive(InputType value, ValueMetaInfo meta, int sender)
	{
	    // Only the sender whose id equals source1ID fills the first slot, and any other sender
	    // fills the second.
	    if (source1ID == sender)
	    {
	        source1 = value;
	        source1Set = true;
	    }
	    else
	    {
	        source2 = value;
	        source2Set = true;
	    }
		send(process(value, meta, sender), meta);
	}
}
