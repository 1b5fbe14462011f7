package com.lanteren.xs.android.sensors.processing.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One node of a PipelineConfiguration: the node's id, the class to create (identifier) with its
 * field values (properties, set by ObjectCreator), and the ids of the nodes its output goes to.
 */
public class NodeConfiguration {
    public int id = -1;
    public String identifier;
    public HashMap<String, String> properties;
    public List<Integer> sinks = new ArrayList<>();
}
