package com.lanteren.xs.triggeralgorithm.algorithm.algorithms.spec;

import com.lanteren.movisensgattlib.helper.AbstractData;
import com.lanteren.movisensgattlib.helper.BufferedCharacteristic;
import com.lanteren.smartgattlib.helper.AbstractAttribute;
import com.lanteren.xs.triggeralgorithm.model.AlgorithmModel;

import java.util.Set;

/**
 * Diese Klasse definiert das Interface jeden Algorithmus
 */
public interface AlgorithmInterface {
    /**
     * Diese Funktion erhaelt die Daten fuer den Algorithmus
     *
     * @param data Daten, die zum Algorithmus gehoeren
     */
    void putData(AbstractData data);

    /**
     * Diese Funktion fordert den Algorithmus auf zu rechnen
     */
    void calculate(AlgorithmModel algorithmModel);

    /**
     * registriert einen TriggerReceiver beim Algorithmus
     *
     * @param triggerReceiver der TriggerReceiver
     * @return true wenn der TriggerReceiver registriert ist
     */
    public boolean registerTriggerReceiver(TriggerReceiver triggerReceiver);

    /**
     * entfernt einen TriggerReceiver wieder
     *
     * @param triggerReceiver der Receiver
     * @return true wenn der Receiver entfernt wurde
     */
    public boolean unregisterTriggerReceiver(TriggerReceiver triggerReceiver);

    /**
     * registriert einen ConditionReceiver beim Algorithmus
     *
     * @param conditionReceiver der ConditionReceiver
     * @return true wenn der ConditionReceiver registriert ist
     */
    public boolean registerConditionReceiver(ConditionReceiver conditionReceiver);

    /**
     * entfernt einen ConditionReceiver wieder
     *
     * @param conditionReceiver der Receiver
     * @return true wenn der Receiver entfernt wurde
     */
    public boolean unregisterConditionReceiver(ConditionReceiver conditionReceiver);

    /**
     * registriert einen NotValidReceiver beim Algorithmus
     *
     * @param notValidReceiver der NotValidReceiver
     * @return true wenn der Receiver registriert ist
     */
    public boolean registerNotValidReceiver(NotValidReceiver notValidReceiver);

    /**
     * entfernt einen NotValidReceiver wieder
     *
     * @param notValidReceiver der Receiver
     * @return true wenn der Receiver entfernt wurde
     */
    public boolean unregisterNotValidReceiver(NotValidReceiver notValidReceiver);

    /**
     * Diese methode muss die Daten zurueckgeben, die benoetigt werden, damit der Algorithmus rechnen kann.
     * sollte in der Regel auf ein Unmodifiable Set verweisen.
     *
     * @return Unmodifiable Set
     */
    public Set<BufferedCharacteristic<? extends AbstractAttribute, ? extends AbstractData>> necessaryAttributes();
}
