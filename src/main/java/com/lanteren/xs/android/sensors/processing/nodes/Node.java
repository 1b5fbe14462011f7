/*
 * Base of every processing node. A node keeps lists of upstream sources and downstream sinks,
 * transforms each received value in process, and pushes the result to each sink synchronously, so
 * one receive call runs depth-first through the graph below it. Start and stop travel the other
 * way, from a node up through its sources, with a reference count so that a node shared by several
 * downstream nodes starts and stops its own work once. Input and output types are read at runtime
 * from the generic superclass declaration, which PipelineManager uses to check edges, and channel
 * names are merged from the sources.
 */
package com.lanteren.xs.android.sensors.processing.nodes;

import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.processing.ValueMetaInfo;
import com.lanteren.xs.android.sensors.processing.exceptions.NodeInitializationException;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedList;
import java.util.List;

import timber.log.Timber;

public abstract class Node<InputType, OutputType> {
    protected int id = -1;

    protected List<Node<Object, InputType>> sourceList;
    protected List<Node<OutputType, Object>> sinkList;
    protected final int maxInDegree;
    /**
     * Start calls minus stop calls; startThis fires only on the step from 0 to 1, and stopThis
     * only on the step from 1 to 0.
     */
    protected int activationCount;
    protected final String TAG = getClass().getSimpleName();

    public Node() {
        sourceList = new LinkedList<Node<Object, InputType>>();
        sinkList = new LinkedList<Node<OutputType, Object>>();
        maxInDegree = -1;
        this.activationCount = 0;
    }

    /**
     * Adds only the upstream link; connectOutputTo calls this so both directions stay in step.
     */
    public void connectInputTo( Node<Object, InputType> prevNode ) {
        sourceList.add( prevNode );
    }

    public void connectOutputTo( Node<OutputType, Object> next ) {
        sinkList.add( next );
        // The unchecked cast records this node as a source of next, so start and stop can walk
        // upstream.
        next.connectInputTo( (Node<Object, OutputType>) this );
    }

    public void destroy() {}

    /**
     * Merges the channel names of the given nodes position by position, joining with separator and
     * keeping the longer array's extra names as they are, then wraps each name with prefix and
     * postfix. Example with ", ": [x, y] then [a, b, c] give ["x, a", "y, b", "c"]. The list needs
     * at least one node, since act is read after the loop, and the arrays returned by
     * getChannelDescription are written into.
     */
    protected String[] decorateChannelDescription( String prefix, String postfix, String separator, List<Node> nodes ) {
        String[] act = null;
        List<Node> myNodes = nodes;

        int i = 0;
        for ( Node<?, ?> node : myNodes ) {
            if ( act == null ) {
                act = node.getChannelDescription();
            } else {
                String[] actPrev = node.getChannelDescription();
                // The longer array becomes the result so that no names are dropped.
                if ( actPrev.length > act.length ) {
                    for ( i = 0; i < act.length; i++ ) {
                        actPrev[i] = act[i] + separator + actPrev[i];
                    }
                    act = actPrev;
                } else {
                    for ( i = 0; i < actPrev.length; i++ ) {
                        act[i] = act[i] + separator + actPrev[i];
                    }
                }
            }
        }

        for ( i = 0; i < act.length; i++ ) {
            act[i] = prefix + act[i] + postfix;
        }

        return act;
    }

    public abstract String[] getChannelDescription();

    public int getID() {
        return id;
    }

    public void init() throws NodeInitializationException {}

    /**
     * The returned value is sent to every sink; subclasses that override receive may never have
     * this called.
     */
    protected abstract OutputType process( InputType input, ValueMetaInfo meta, int sourceNodeID );

    public List<Node<OutputType, Object>> getSinks() {
        return sinkList;
    }

    /**
     * Walks up from the runtime class until getGenericSuperclass yields a ParameterizedType (the
     * cast throws for a plain Class, which moves the search up one level), for at most 10 levels.
     * Returns that declaration's first type argument, or null if none is found. For SensorNode,
     * declared Node<Object, Float[]>, this gives Object.class.
     */
    public Type inputType() {
        Class<?> child = this.getClass();
        Type tOut = null;
        ParameterizedType generic = null;
        boolean found = false;
        for ( int i = 0; i < 10 && found == false; i++ ) {
            try {
                generic = (ParameterizedType) child.getGenericSuperclass();
                found = true;
            }
            catch ( Throwable e ) {
                child = child.getSuperclass();
                Timber.log( 3, "Search for generic types on level higher in Node hierarchy." );
            }
        }
        if ( found == false ) {
            return tOut;
        }

        tOut = generic.getActualTypeArguments()[0];
        return tOut;
    }

    /**
     * True while no sink is connected, so the result depends on wiring being finished.
     */
    public Boolean isEnd() {
        return sinkList.isEmpty();
    }

    /**
     * Same search as inputType but returns the second type argument: Float[].class for SensorNode,
     * Boolean.class for PipelineStateChangedListenerNode.
     */
    public Type outputType() {
        Class<?> child = this.getClass();
        Type tOut = null;
        ParameterizedType generic = null;
        boolean found = false;
        for ( int i = 0; i < 10 && found == false; i++ ) {
            try {
                generic = (ParameterizedType) child.getGenericSuperclass();
                found = true;
            }
            catch ( Throwable e ) {
                child = child.getSuperclass();
                Timber.log( 3, "Search for generic types on level higher in Node hierarchy." );
            }
        }
        if ( found == false ) {
            return tOut;
        }

        tOut = generic.getActualTypeArguments()[1];
        return tOut;
    }

    /**
     * Each sink runs inside this call in connection order, finishing its whole downstream branch
     * before the next sink starts.
     */
    public void receive( InputType data, ValueMetaInfo meta, int sourceNodeID ) {
        OutputType processedData = process( data, meta, sourceNodeID );
        send( processedData, meta );
    }

    protected void send( OutputType tmp, ValueMetaInfo meta ) {
        for ( Node<OutputType, Object> sink : sinkList ) {
            // Passes this node's own id so that a sink with several sources can tell them apart.
            sink.receive( tmp, meta, id );
        }
    }

    public void setID( int id ) {
        // -1 is the unset marker, so passing it keeps the current id.
        if ( id != -1 ) {
            this.id = id;
        }

    }

    public void start( int pipelineIteration ) {
        // Example: a source feeding two started sinks sees counts 1 and 2 but runs startThis once,
        // and stops its work only after both sinks have called stop.
        if ( ++activationCount == 1 ) {
            startThis( pipelineIteration );
        }
        // Starting the end node returned by createPipeline therefore starts the whole graph; a
        // source reached along two paths gets start twice, which the count absorbs.
        for ( Node<Object, InputType> source : sourceList ) {
            source.start( pipelineIteration );
        }
        // Logged on every start call, not only when startThis runs.
        UnisensLogger.appendEvent( UnisensLogger.getEventLog( "Pipeline" ), "Pipeline", "Node " + id + " of pipeline " + pipelineIteration + " started.");
        Timber.log( 3, "Node " + id + " of pipeline " + pipelineIteration + " started." );
    }

    /**
     * Hook for subclasses to begin their own work; empty by default.
     */
    protected void startThis( int pipelineIteration ) {

    }

    public void stop( int pipelineIteration ) {
        if ( --activationCount == 0 ) {
            stopThis( pipelineIteration );
        }
        // Stop walks upstream like start, so a source shared with a still-running branch keeps
        // working until its count reaches zero.
        for ( Node<Object, InputType> source : sourceList ) {
            source.stop( pipelineIteration );
        }
        UnisensLogger.appendEvent( UnisensLogger.getEventLog( "Pipeline" ), "Pipeline", "Node " + id + " of pipeline " + pipelineIteration + " stopped.");
        Timber.log( 3, "Node " + id + " of pipeline " + pipelineIteration + " stopped." );
    }

    protected void stopThis( int pipelineIteration ) {

    }

    /**
     * Channel names default to those of this node's own sources.
     */
    protected String[] decorateChannelDescription( String prefix, String postfix, String separator ) {
        return decorateChannelDescription( prefix, postfix, separator, (List) sourceList );
    }

    protected String[] decorateChannelDescription( String prefix, String postfix ) {
        return decorateChannelDescription( prefix, postfix, ", " );
    }

}
