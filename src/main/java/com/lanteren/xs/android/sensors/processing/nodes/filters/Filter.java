/*
 * Common base type for filter nodes, adding nothing to Node.
 */
package com.lanteren.xs.android.sensors.processing.nodes.filters;

import com.lanteren.xs.android.sensors.processing.nodes.Node;

public abstract class Filter<InputType, OutputType> extends Node<InputType,OutputType>
{

}
