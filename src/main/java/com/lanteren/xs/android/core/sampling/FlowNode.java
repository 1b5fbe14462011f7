package com.lanteren.xs.android.core.sampling;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import com.lanteren.xs.android.annotations.FlowNodeAnnotation;
import com.lanteren.xs.android.core.services.SamplingService;
import com.lanteren.xs.android.core.database.StudyDatabaseHelper;
import com.lanteren.xs.android.core.listeners.FlowNodeStateChangedListener;
import com.lanteren.xs.android.core.utils.AndroidVersionUtil;
import com.lanteren.xs.android.core.utils.Config;
import com.lanteren.xs.android.core.utils.PendingIntentUtil;
import com.lanteren.xs.android.core.utils.PermissionUtil;
import com.lanteren.xs.android.sensors.logging.UnisensDataType;
import com.lanteren.xs.android.sensors.logging.UnisensLogger;
import com.lanteren.xs.android.sensors.logging.UnisensValuesEntry;
import com.lanteren.xs.android.stdlib.sampling.conditions.LogicAndCondition;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.ConditionReceiver;
import com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec.TriggerReceiver;

import java.util.stream.Collectors;
import java.util.stream.Stream;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.koin.java.KoinJavaComponent;

import timber.log.Timber;

/**
 * Superclass for a FlowNode.
 *
 * This class implements IFlowNode and adds handling for the
 * different sources and sinks. As soon as the combined state of the sources
 * changes, onSourceStateChanged(source, state) is called. The logic of the
 * FlowNode should be implemented in this method.
 *
 * The node whose id a study algorithm names (Algorithm.flowNodeId) receives that algorithm's
 * triggers and conditions.
 */
public abstract class FlowNode implements FlowNodeStateChangedListener,IFlowNode, TriggerReceiver, ConditionReceiver {


    /**
     * The runtime subclass name, so every subclass logs and names its wake lock under its own
     * class.
     */
    protected final String TAG = getClass().getSimpleName();

    public StudyDatabaseHelper dbHelper;
    

    protected Context context;

    /**
     * Starts false, so a first setState(false) neither logs nor notifies.
     */
    private Boolean currentState = false;

    private int ID = -1;

    private UnisensValuesEntry log = null;
    private Integer intState = 0;
    private TriggerInfo triggerInfo = null;
    public List<FlowNode> sourceList = new LinkedList<FlowNode>();
    protected List<FlowNode> sinkList = new LinkedList<FlowNode>();
    /**
     * Last combined value of the sources. It starts false, so the first notification with any true
     * source gets through.
     */
    private Boolean sourceState  = false;
    private int triggerCounter = 0;
    protected ArrayList<FlowNodeStateChangedListener> arrOnStateChangedListener = new ArrayList<FlowNodeStateChangedListener>();

    public static final String TRIGGER_NAME = "Trigger";
    public static final String TRIGGER_COUNTER = "TriggerCounter";
    public static final String TRIGGER_DATETIME = "TriggerDateTime";
    public static final String TRIGGER_TIMEZONE = "TriggerTimeZone";

    /**
     * Static: one lock shared by every node. The first node to acquire it fixes its name and
     * level, and later levels are ignored.
     */
    private static PowerManager.WakeLock mWakeLock;

    protected void aquireWakelock() {
        aquireWakelock(PowerManager.PARTIAL_WAKE_LOCK);
    }

    /**
     * Acquired without a timeout; it stays held until releaseWakelock runs.
     */
    protected void aquireWakelock(int level) {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(level, getName());
        }
        mWakeLock.acquire();
        Timber.log(Log.DEBUG, getName() + " aquired Wakelog");
    }

    protected void releaseWakelock() {
        // Releasing a lock that is not held throws, hence the isHeld check.
        if (mWakeLock != null && mWakeLock.isHeld()){
            mWakeLock.release();
            Timber.log(Log.DEBUG, getName() + " released Wakelog");
        }

    }

    @Override
    public void connectInputTo(FlowNode i) {
        sourceList.add(i);
    }

    /**
     * Wires both directions: this node's sink list, its listener list and the sink's source list.
     * Duplicates are not checked, so connecting twice notifies twice.
     */
    @Override
    public void connectOutputTo(FlowNode i) {
        sinkList.add(i);
        this.setOnStateChangedListener(i);
        i.connectInputTo(this);
    }

    @Override
    public void destroy() {

    }

    @Override
    public Context getContext() {
        return context;
    }

    /**
     * For example "FooCondition_-1" before setID. This name is the wake lock tag and the Unisens
     * channel name.
     */
    protected String getName() {
        return TAG + "_" + ID;
    }

    @Override
    public Boolean getState() {
        return currentState;
    }

    public PendingIntent getPendingIntent(){
        return PendingIntentUtil.INSTANCE.getService(getContext(), ID, new Intent(getContext(), SamplingService.class).putExtra("destination", ID), PendingIntent.FLAG_CANCEL_CURRENT, false);
    }

    @Override
    public Integer getId() {
        return ID;
    }

    public List<FlowNode> getSinks() {
        return sinkList;
    }

    /**
     * Always returns a new mutable list, which hasPermissions then edits. The list is empty when
     * there is no annotation.
     */
    public List<String> getPermissionsOfFlowNode(){
        final FlowNodeAnnotation permissionAnnotation = this.getClass().getAnnotation(
                FlowNodeAnnotation.class);
        if(permissionAnnotation != null && permissionAnnotation.androidPermissions() != null && permissionAnnotation.androidPermissions().length > 0) {
            return Stream.of(
                    permissionAnnotation.androidPermissions()).collect(Collectors.toCollection(ArrayList::new));
        }
        return new ArrayList<>();
    }

    public boolean hasPermissions(){
        PermissionUtil permissionUtil = KoinJavaComponent.get(PermissionUtil.class);
        List<String> needed_permissions = getPermissionsOfFlowNode();
        if(AndroidVersionUtil.isLower(Build.VERSION_CODES.Q))// ACCESS_BACKGROUND_LOCATION only for Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            needed_permissions.remove("android.permission.ACCESS_BACKGROUND_LOCATION");
        // With nothing needed, PermissionUtil is not consulted.
        return needed_permissions.isEmpty() || permissionUtil.hasPermissions(needed_permissions, context);
    }



    public Boolean isEnd() {
        return sinkList.isEmpty();
    }

    public Boolean isRoot() {
        return sourceList.isEmpty();
    }

    /**
     * This method handles the new incoming states. onSourceStateChanged(source, state)
     * is only called, when the combined state of the sources changed.
     *
     * @param state new state of the source
     */
    @Override
    public void onSourceStateChanged(FlowNode source,boolean state,TriggerInfo info) {
        // Stored even when the combined state does not change, so the next setState forwards the
        // latest trigger info.
        setTriggerInfo(info);
        //Prevent triggering in case source state did not change
        //Exception: LogicAndCondition, which is true, if all other Nodes are true.

        final boolean previouslyTrue = sourceState;
        // The sender updates its own state before notifying, so this OR already sees the new
        // value.
        final boolean newPreviouslyTrue = sourceStateIsTrue();

        // LogicAndCondition gets every notification, because the OR can stay true while one of its
        // inputs flips.
        if (previouslyTrue == newPreviouslyTrue && !(this instanceof LogicAndCondition)) return;
        sourceState = newPreviouslyTrue;
        onSourceStateChanged(source,newPreviouslyTrue);
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * sets the state of this node to a new value.
     *
     * @param currentState new state of this node
     */
    @Override
    public void setState(Boolean currentState) {
        if (this.currentState != currentState) {
            this.currentState = currentState;
            Timber.log(Log.DEBUG, "ID " + ID + " has the new state " + currentState);
            // The value log is created on the first logged change and records 1 or 0 as INT32.
            if (KoinJavaComponent.<Config>get(Config.class).UnisensLogging) {
                if (log == null) {
                    String[] channelNames = {getName()};
                    log = UnisensLogger.getValueLog(getName(),channelNames,UnisensDataType.INT32);
                }
                intState = currentState?1:0;
                UnisensLogger.appendValue(log,intState);
            }
            if (arrOnStateChangedListener != null) {
                // A throwing listener is logged and skipped, so the remaining listeners still run.
                for (int i = 0; i < arrOnStateChangedListener.size(); i++) {
                    try {
                        FlowNodeStateChangedListener local_arrOnStateChangedListener = arrOnStateChangedListener.get(i);
                        local_arrOnStateChangedListener.onSourceStateChanged(this, currentState, triggerInfo);
                    } catch (Exception e) {
                        Timber.log(Log.ERROR, e, "Exception during FlowNode onStateChanged!");
                    }
                }
            }
        }
    }

    /** The node fires: a pulse to the sinks with a new TriggerInfo for reason. */
    protected void pulse(String reason) {
        setTriggerInfo(new TriggerInfo(reason, ++triggerCounter, new Date(), ZoneId.systemDefault()));
        setState(true);
        setState(false);
    }

    /**
     * An algorithm's trigger fires this node, with the algorithm's namespace and trigger name as the
     * reason.
     */
    @Override
    public void triggerMe(String namespace, String triggername) {
        pulse(namespace + " " + triggername);
    }

    /**
     * An algorithm's condition is this node's state.
     */
    @Override
    public void setState(String namespace, String conditionname, boolean state) {
        setState(state);
    }

    /**
     * Sets the state of this node and notifies only the listener
     * with the same id as the given node.
     * @param newState new state of this node
     */
    protected void setStateOfFlowNode(boolean newState, FlowNode previousFlowNode) {
        // Every registered listener must be a FlowNode, since the cast sits outside the try.
        // previousFlowNode must be non-null. All listeners sharing its id are notified; if none
        // match, the state still changes and is logged.
        if (this.currentState != newState) {
            this.currentState = newState;
            Timber.log(Log.DEBUG, "ID " + ID + " has the new state " + newState);
            if (KoinJavaComponent.<Config>get(Config.class).UnisensLogging) {
                if (log == null) {
                    String[] channelNames = {getName()};
                    log = UnisensLogger.getValueLog(getName(),channelNames,UnisensDataType.INT32);
                }
                intState = newState?1:0;
                UnisensLogger.appendValue(log,intState);
            }
            if (arrOnStateChangedListener != null) {
                for (FlowNodeStateChangedListener local_FlowNodeStateChangedListener : arrOnStateChangedListener) {
                    FlowNode local_Node = (FlowNode) local_FlowNodeStateChangedListener;
                    if (local_Node.getId().equals(previousFlowNode.getId())) {
                        try {
                            local_Node.onSourceStateChanged(this, newState, triggerInfo);
                        } catch (Exception e) {
                            Timber.log(Log.ERROR, e, "Exception during FlowNode onStateChanged!");
                        }
                    }
                }
            }
        }
    }





    /**
     * sets the id of this node
     *
     * @param id ID of the node
     */
    public void setID(int id) {
        ID = id;
    }

    /**
     * Sets a listener, which will be called when the state of this node changed
     *
     * @param i listener, which will be notified, when the state changed
     */
    public void setOnStateChangedListener(FlowNodeStateChangedListener i) {
        arrOnStateChangedListener.add(i);
    }

    /**
     * Clears a listener
     *
     * @param i listener, which will not be notified, when the state changed
     */
    public void clearOnStateChangedListener(FlowNodeStateChangedListener i) {
        arrOnStateChangedListener.remove(i);
    }

    public void setTriggerInfo(TriggerInfo i) {
        triggerInfo = i;
    }

    public TriggerInfo getTriggerInfo() {
        return triggerInfo;
    }

    // true for a root node, otherwise true as soon as one source is true
    public boolean sourceStateIsTrue(){

        // A root has no sources and counts as true.
        if(isRoot()) return true;

        boolean result = false;
        // No early exit: all sources are read. For example, false, true, false gives true.
        for (final FlowNode node:sourceList) {
            if (result || node.getState()) {
                result = true;
            }
        }
        return result;

    }
}
