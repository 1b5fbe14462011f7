/*
 * Base class for algorithms that keeps three hash sets of receivers (trigger, condition and
 * not-valid) and sends results to them through protected helpers. instantiateAlgorithm builds a
 * subclass by reflection, passing the shared MutableValueInterface to its constructor. isDataFresh
 * stores lastDelta between calls, so each answer depends on the call before it, whatever
 * characteristic that call checked.
 */
package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.algorithm.synchronizer.AbstractSynchronizer;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public abstract class AbstractAlgorithm implements AlgorithmInterface {

    protected boolean isActive;
    protected AbstractSynchronizer synchronizer;
    protected MutableValueInterface mutableValueInterface;
    /**
     * Arrival time minus sample time from the previous isDataFresh call, kept in a single field
     * for all characteristics; it is null until the first call.
     */
    protected Long lastDelta;

    private Set<TriggerReceiver> triggerReceiverSet;
    private Set<ConditionReceiver> conditionReceiverSet;
    protected Set<NotValidReceiver> notValidReceiverSet;

    public AbstractAlgorithm(MutableValueInterface mutableValueInterface) {
        this.mutableValueInterface = mutableValueInterface;
        triggerReceiverSet = new HashSet<>();
        conditionReceiverSet = new HashSet<>();
        notValidReceiverSet = new HashSet<>();
    }

    /**
     * The subclass needs a public constructor with exactly one MutableValueInterface parameter, or
     * getConstructor throws NoSuchMethodException; exceptions thrown inside that constructor come
     * back wrapped in InvocationTargetException.
     */
    public static <T extends AbstractAlgorithm> T instantiateAlgorithm(Class<T> algorithmClass, MutableValueInterface mutableValueInterface) throws IllegalAccessException,
            InstantiationException, NoSuchMethodException, InvocationTargetException {
        return algorithmClass.getConstructor(MutableValueInterface.class).newInstance(mutableValueInterface);
    }

    public void setIsActive(boolean active) {
        isActive = active;
    }

    public void init() {

    }

    /**
     * Every register method returns false for a receiver that is already in its set, so a receiver
     * is notified only once per event.
     */
    @Override
    public boolean registerConditionReceiver(ConditionReceiver conditionReceiver) {
        return conditionReceiverSet.add(conditionReceiver);
    }

    @Override
    public boolean unregisterConditionReceiver(ConditionReceiver conditionReceiver) {
        return conditionReceiverSet.remove(conditionReceiver);
    }

    @Override
    public boolean registerTriggerReceiver(TriggerReceiver triggerReceiver) {
        return triggerReceiverSet.add(triggerReceiver);
    }

    @Override
    public boolean unregisterTriggerReceiver(TriggerReceiver triggerReceiver) {
        return triggerReceiverSet.remove(triggerReceiver);
    }

    @Override
    public boolean registerNotValidReceiver(NotValidReceiver notValidReceiver) {
        return notValidReceiverSet.add(notValidReceiver);
    }

    @Override
    public boolean unregisterNotValidReceiver(NotValidReceiver notValidReceiver) {
        return notValidReceiverSet.remove(notValidReceiver);
    }

    /**
     * Duplicate entries collapse into one, and calling with no arguments gives an empty set;
     * callers cannot modify the result.
     */
    protected Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> getUnmodifiableSet(BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>... bufferedCharacteristics) {
        ArrayList<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> arrayList = new ArrayList<>(Arrays.asList(bufferedCharacteristics));
        return Collections.unmodifiableSet(new HashSet<>(arrayList));
    }

    /**
     * Needs at least one value for bc in the model and reads only the first one. It reports fresh
     * when this delta is within 10000 of the previous one: previous 2000 and now 9000 differ by
     * 7000, so true. The first call always returns false.
     */
    protected boolean isDataFresh(AlgorithmModel model, BufferedCharacteristic<?, ?> bc) {
        long delta = ((AbstractData) model.getValuesForCharacteristic(bc).get(0)).getArivalTime() - ((AbstractData) model.getValuesForCharacteristic(bc).get(0)).getSampleTime();
        boolean isfresh = lastDelta != null && (Math.abs(lastDelta - delta) < 10000);
        // Stored after the comparison so that the next call compares against this delta.
        lastDelta = new Long(delta);
        return isfresh;
    }

    /**
     * Receivers are called in HashSet iteration order, which is unspecified.
     */
    protected void trigger(String namespace, String triggername){
        if(triggerReceiverSet != null){
            for(TriggerReceiver triggerReceiver : triggerReceiverSet){
                triggerReceiver.triggerMe(namespace, triggername);
            }
        }
    }

    protected void setConditionState(String namespace, String conditionname, boolean state){
        if(conditionReceiverSet != null){
            for(ConditionReceiver conditionReceiver : conditionReceiverSet){
                conditionReceiver.setState(namespace, conditionname, state);
            }
        }
    }

    /**
     * When state is true the trigger fires before the condition state is sent; when false, only
     * the condition state is updated.
     */
    protected void setConditionStateAndTrigger(String namespace, String name, boolean state){
        if(state){
            trigger(namespace, name);
        }
        setConditionState(namespace, name, state);
    }
}
