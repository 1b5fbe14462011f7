/*
 * Emits the square root of each float, labelled sqrt(...) via decorateChannelDescription; negative
 * inputs give NaN.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters.math;

import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.nodes.filters.Filter;

public class SqrtFilter extends Filter<Float,Float>
{

	@Override
	public String[] getChannelDescription() {
		return decorateChannelDescription("sqrt(", ")", ", ");
	}

	@Override
	protected Float process(Float value, ValueMetaInfo meta, int sender) {
		// Math.sqrt works in double, so the result is narrowed back to float.
		return (float)Math.sqrt(value);
	}

}
