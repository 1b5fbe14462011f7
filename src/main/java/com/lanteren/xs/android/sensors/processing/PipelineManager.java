/*
 * Singleton that builds node graphs from a PipelineConfiguration and holds the static
 * SensorManager that sensor nodes read. getInstance(Context) must run first: it creates the
 * instance, and init stores the context and creates the SensorManager. getInstance() only returns
 * an existing instance, or null. createPipeline creates each node through getNode, wires edges
 * from the configured sink ids after a type check, attaches a listener node to the Boolean end
 * node, then initializes the nodes and returns the end node. destroy drops both the SensorManager
 * and the instance, so the next getInstance(Context) builds fresh ones.
 */
package com.lanteren.xs.android.sensors.processing;

import android.content.Context;

import com.lanteren.xs.android.core.application.lanterenXS;
import com.lanteren.xs.android.core.database.model.Lib;
import com.lanteren.xs.android.core.utils.ObjectCreator;
import com.lanteren.xs.android.sensors.processing.configuration.NodeConfiguration;
import com.lanteren.xs.android.sensors.processing.exceptions.IncompatibleNodeConnectionException;
import com.lanteren.xs.android.sensors.processing.exceptions.NoFinalNodeException;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;
import com.lanteren.xs.android.sensors.processing.nodes.Node;
import com.lanteren.xs.android.sensors.processing.nodes.PipelineStateChangedListenerNode;
import com.lanteren.xs.android.sensors.sampling.SensorManager;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class PipelineManager {
    private static PipelineManager managerInstance     = null;
    private static final String    TAG                = "PipelineManager";

    /**
     * Static so that SensorNode.init can reach it as PipelineManager.sensorManager; it is null
     * before init runs and after destroy.
     */
    public static SensorManager                sensorManager;

    private Context                context;
    /**
     * Every node created by this manager across all pipelines, in creation order; createPipeline
     * adds nodes here before wiring, so nodes of a pipeline that later throws stay listed.
     */
    private List<Node>             nodes;

    private PipelineManager() {
        context = null;
        nodes = new LinkedList<Node>();
    }

    /**
     * The SensorManager is destroyed before the instance is dropped; the stored context goes away
     * with the discarded instance.
     */
    public static void destroy() {
        if ( sensorManager != null ) {
            sensorManager.destroy();
            sensorManager = null;
        }
        if ( managerInstance != null ) {
            managerInstance = null;
        }
    }

    /**
     * Returns null, after logging, when getInstance(Context) has not run yet or destroy has run
     * since.
     */
    public static PipelineManager getInstance() {
        PipelineManager instance = managerInstance;
        if ( instance == null ) {
            Timber.log( 3, "PipelineManager not initialized!" );
        }
        return instance;
    }

    public Node createPipeline( PipelineConfiguration configuration ) throws NoFinalNodeException, IncompatibleNodeConnectionException, NodeInitializationException {
        // Maps configured id to node so sink ids can be resolved; with duplicate ids the later
        // node wins here, though both are still initialized.
        Map<Integer, Node> id2NodeMap = new HashMap<Integer, Node>();
        List<Node> pipelineNodes = new LinkedList<Node>();

        for ( NodeConfiguration nodeConf : configuration.getNodeConfigurations() ) {
            Node node = getNode( nodeConf );
            id2NodeMap.put( node.getID(), node );
            nodes.add( node );
            pipelineNodes.add( node );
        }
        Timber.log( 3, "Nodes for pipeline " + configuration.id + " created." );
        //       connect nodes

        Node sink;
        Node endNode = null;
        // A second pass is needed because sink ids may point at nodes configured later, which only
        // exist once the first loop is done.
        for ( NodeConfiguration nodeConf : configuration.getNodeConfigurations() ) {
            for ( int sinkID : nodeConf.sinks ) {
                Node source = id2NodeMap.get( nodeConf.id );
                sink = id2NodeMap.get( sinkID );

                // Unknown ids on either side are skipped without error.
                if ( sink == null || source == null ) {
                    continue;
                } else if ( sink.inputType().equals( Object.class ) == false && ( !source.inputType().equals( Object.class ) || !sink.outputType().equals( Object.class ) ) && sink.inputType() instanceof Class<?> sinkInput && source.outputType() instanceof Class<?> sourceOutput && sourceOutput != Object.class && sinkInput.isAssignableFrom( sourceOutput ) == false ) {
                    throw new IncompatibleNodeConnectionException( source.getID(), sink.getID() );
                }
                else {
                    source.connectOutputTo( sink );
                }
            }
            List<Integer> sinks = nodeConf.sinks;
            // A node with no configured sinks whose output type is Boolean becomes the end node;
            // if several qualify, the last in configuration order wins.
            if ( ( sinks == null || sinks.isEmpty() ) && id2NodeMap.get( nodeConf.id ).outputType() == Boolean.class ) {
                endNode = id2NodeMap.get( nodeConf.id );
            }
        }

        Timber.log( 3, "Nodes for pipeline " + configuration.id + " connected." );
        if ( endNode != null ) {
            // The end node's Boolean results reach the configured listener through this extra
            // node, which is not in pipelineNodes and so is not initialized below.
            endNode.connectOutputTo( new PipelineStateChangedListenerNode( configuration.getListener() ) );
        }
        else {
            Timber.log( 6, "Pipeline " + configuration.id + " does not contain a final node without outgoing edges." );
            throw new NoFinalNodeException();
        }

        // Init runs only after wiring and the end-node check, so a node's init sees its
        // connections; the first NodeInitializationException stops the remaining inits and
        // propagates.
        for ( Node nodeToInit : pipelineNodes ) {
            nodeToInit.init();
        }
        Timber.log( 3, "Nodes for pipeline " + configuration.id + " initialized." );
        // Callers start and stop the pipeline through this node, since Node.start and stop walk
        // upstream through the sources.
        return endNode;

    }

    public Context getContext() {
        return context;
    }

    /**
     * Builds the node named by nodeConf.identifier through ObjectCreator, using this manager's
     * context and nodeConf.properties; the unchecked cast throws ClassCastException if the created
     * object is not a Node.
     */
    public Node<Object,Object> getNode( NodeConfiguration nodeConf ) {
        Node<Object, Object> node = null;
        try {
            List<Lib> libs = lanterenXS.getInstance().getDbHelper().getLibDao().queryForAll();
            Lib.libsToString( libs );
        }
        catch ( SQLException e ) {
        }

        node = (Node<Object, Object>) ObjectCreator.Create( context, nodeConf.identifier, nodeConf.properties );
        // setID ignores -1, so a configuration without an id leaves the node's id at -1.
        node.setID( nodeConf.id );
        return node;
    }

    /**
     * Runs from getInstance(Context) on first creation, and must run before any SensorNode.init
     * because that reads sensorManager.
     */
    public void init( Context context ) {
        Timber.log( 3, "Initializing" );
        this.context = context;
        sensorManager = new SensorManager( context );
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static PipelineManager getInstance( Context context ) {
        if ( managerInstance == null ) {
            managerInstance = new PipelineManager();
            managerInstance.init( context );
        }
        return managerInstance;
    }
}
